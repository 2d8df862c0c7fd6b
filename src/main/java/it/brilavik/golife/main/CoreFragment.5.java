package it.brilavik.golife.main;

import android.content.Context;
import android.graphics.Typeface;
import android.location.LocationListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.hookedonplay.decoviewlib.DecoView;
import com.hookedonplay.decoviewlib.charts.SeriesItem;
import com.hookedonplay.decoviewlib.events.DecoEvent;

import database.DatabaseAdapter;
import database.DayData;

import it.brilavik.golife.Fonts;
import it.brilavik.golife.R;
import java.util.Locale;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;
import org.joda.time.Minutes;
import rx.subjects.PublishSubject;

import utils.DateTimeManager;

public class CoreFragment extends Fragment implements OnMapReadyCallback, LocationListener {

    PublishSubject<LocalDate> dateOb; //rxjava
    LocalDate dateOpen;

    private Context context;
    private DatabaseAdapter mDatabaseAdapter;
    private TextView oreDiSonnoTextView;
    private EditText inizioSonnoEditText;
    private EditText fineSonnoEditText;
    private LinearLayout timePickerLayout;
    private NumberPicker numberPickerHours;
    private NumberPicker numberPickerMinutes;

    //Layout Minuti Dormiti
    private float valueSleep = 0;
    private float valueGoalSleep;
    private LinearLayout verticalLinearLayoutSleep1;
    private TextView textValueDecoViewSleep1;
    private TextView textValueDecoViewSleep2;
    private TextView textTotalDecoViewSleep1;
    private TextView textTotalDecoViewSleep2;
    private LinearLayout layoutDecoViewSleep1;
    private LinearLayout layoutDecoViewSleep2;

    private ConstraintLayout layoutUpActivityNutrition;

    LocalTime currentTimeInizioSonno = new LocalTime(23,0);
    LocalTime currentTimeFineSonno = new LocalTime(7,0);
    private String editTextDaModificare;

    private int indexBackgroundSleepActual;
    private int indexBackgroundTarget;
    private int indexTarget;

    // Sleep
    private DecoView decoViewSleep1;
    private DecoView decoViewSleep2;

    DayData dataDay=null;
    private LocalDateTime hourStartSleep;
    private LocalDateTime hourEndSleep;
    private LinearLayout layoutSleepQuality;
    private LinearLayout layoutTextQualitySleep;
    private ConstraintLayout layoutDownToClose;
    private TextView textStartSleep;
    private TextView textEndSleep;
    private TextView textValueLightSleep;
    private TextView textValueDeepSleep;

    private void setDecoViewSleep() {

        //Create background track
        SeriesItem seriesItemSleep = new SeriesItem.Builder(ContextCompat.getColor(context, R.color.colorGlobalLightGrey))
                .setRange(0, 100, 0)
                .setInitialVisibility(false)
                .setCapRounded(false)
                .setLineWidth(getDimension(16))
                .build();
        indexBackgroundTarget = decoViewSleep1.addSeries(seriesItemSleep);

        seriesItemSleep = new SeriesItem.Builder(ContextCompat.getColor(context, R.color.colorSleepDark))
                .setRange(0, 60*24, 0)
                .setInitialVisibility(false)
                .setCapRounded(false)
                .setLineWidth(getDimension(16))
                .build();
        indexTarget = decoViewSleep1.addSeries(seriesItemSleep);

        seriesItemSleep = new SeriesItem.Builder(ContextCompat.getColor(context, R.color.colorSleepDark))
                .setRange(0, 100, 0)
                .setInitialVisibility(false)
                .setCapRounded(false)
                .setLineWidth(getDimension(16))
                .build();
        indexBackgroundSleepActual = decoViewSleep2.addSeries(seriesItemSleep);

        setValueDecoViewSleep();
    }

    private void setValueDecoViewSleep(){

        decoViewSleep1.addEvent(new DecoEvent.Builder(100).setIndex(indexBackgroundTarget).setDelay(0).setDuration(100).build());

        if(valueSleep > 0 && valueSleep <= (60*24)){
            decoViewSleep1.addEvent(new DecoEvent.Builder(valueSleep).setIndex(indexTarget).setDelay(100).setDuration(500).build());
            int minuti = (int) DateTimeManager.getMinutesFromLocalTime(hourStartSleep.toLocalTime()) ;
            float oreAngle = (float) minuti*0.25f;
            decoViewSleep1.configureAngles(360,(int) oreAngle);
        }
        int valuePercentage = (int) ((valueSleep*100)/valueGoalSleep);
        decoViewSleep2.addEvent(new DecoEvent.Builder(100).setIndex(indexBackgroundSleepActual).setDelay(0).setDuration(100).build());

        for(int positionPercentage = valuePercentage; positionPercentage >= 0; positionPercentage--){
            SeriesItem seriesItemSleep = new SeriesItem.Builder(ContextCompat.getColor(context, R.color.colorSleepLight))
                    .setRange(0, 200, 0)
                    .setInitialVisibility(false)
                    .setCapRounded(false)
                    .setLineWidth(getDimension(16))
                    .build();
            int indexArcSleep = decoViewSleep2.addSeries(seriesItemSleep);
            int valueAnimation = positionPercentage + positionPercentage;
            decoViewSleep2.addEvent(new DecoEvent.Builder(valueAnimation).setIndex(indexArcSleep).setDuration(500).build());

            seriesItemSleep = new SeriesItem.Builder(ContextCompat.getColor(context, R.color.colorSleepDark))
                    .setRange(0, 200, 0)
                    .setInitialVisibility(false)
                    .setCapRounded(false)
                    .setLineWidth(getDimension(16))
                    .build();
            int indexArcBackgroundSleep = decoViewSleep2.addSeries(seriesItemSleep);
            int valueBackgroundAnimation = valueAnimation-1;
            decoViewSleep2.addEvent(new DecoEvent.Builder(valueBackgroundAnimation).setIndex(indexArcBackgroundSleep).setDuration(500).build());
        }

    }

    private void createTextCenterSleep(){
        int width = layoutUpActivityNutrition.getWidth() / 2;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams layoutParamsContent = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        Typeface typefaceLatoBold = Fonts.getMediumFont();

        verticalLinearLayoutSleep1 = new LinearLayout(context);
        verticalLinearLayoutSleep1.setOrientation(LinearLayout.VERTICAL);
        verticalLinearLayoutSleep1.setGravity(Gravity.CENTER_HORIZONTAL);
        verticalLinearLayoutSleep1.setLayoutParams(layoutParams);

        LinearLayout linearLayoutContent1 = new LinearLayout(context);
        linearLayoutContent1.setLayoutParams(layoutParamsContent);
        linearLayoutContent1.setBackgroundResource(R.drawable.background_dotted);
        LinearLayout linearLayoutContent2 = new LinearLayout(context);
        linearLayoutContent2.setLayoutParams(layoutParamsContent);

        textValueDecoViewSleep1 = new TextView(context);
        textValueDecoViewSleep1.setAllCaps(true);
        textValueDecoViewSleep1.setTextColor(ContextCompat.getColor(context, R.color.colorSleepLight));
        textValueDecoViewSleep1.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        textValueDecoViewSleep1.setTextSize(14f);
        textValueDecoViewSleep1.setTypeface(typefaceLatoBold);
        textValueDecoViewSleep1.setPadding(5,5,5,5);

        textTotalDecoViewSleep1 = new TextView(context);
        textTotalDecoViewSleep1.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        textTotalDecoViewSleep1.setAllCaps(true);
        textTotalDecoViewSleep1.setTextSize(14f);
        textTotalDecoViewSleep1.setTextColor(ContextCompat.getColor(context, R.color.colorSleepDark));
        textTotalDecoViewSleep1.setTypeface(typefaceLatoBold);
        textTotalDecoViewSleep1.setPadding(5,5,5,5);

        verticalLinearLayoutSleep1.addView(linearLayoutContent1);
        verticalLinearLayoutSleep1.addView(linearLayoutContent2);

        layoutDecoViewSleep1.addView(verticalLinearLayoutSleep1);

        linearLayoutContent1.addView(textValueDecoViewSleep1);
        linearLayoutContent2.addView(textTotalDecoViewSleep1);

        LinearLayout verticalLinearLayoutSleep2 = new LinearLayout(context);
        verticalLinearLayoutSleep2.setOrientation(LinearLayout.VERTICAL);
        verticalLinearLayoutSleep2.setGravity(Gravity.CENTER_HORIZONTAL);
        verticalLinearLayoutSleep2.setLayoutParams(layoutParams);

        LinearLayout linearLayoutContent3 = new LinearLayout(context);
        linearLayoutContent3.setLayoutParams(layoutParamsContent);
        linearLayoutContent3.setBackgroundResource(R.drawable.background_dotted);
        LinearLayout linearLayoutContent4 = new LinearLayout(context);
        linearLayoutContent4.setLayoutParams(layoutParamsContent);

        textValueDecoViewSleep2 = new TextView(context);
        textValueDecoViewSleep2.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        textValueDecoViewSleep2.setAllCaps(true);
        textValueDecoViewSleep2.setTextSize(14f);
        textValueDecoViewSleep2.setTextColor(ContextCompat.getColor(context, R.color.colorSleepLight));
        textValueDecoViewSleep2.setTypeface(typefaceLatoBold);
        textValueDecoViewSleep2.setPadding(5,5,5,5);
        textValueDecoViewSleep2.setBackgroundResource(R.drawable.background_dotted);

        textTotalDecoViewSleep2 = new TextView(context);
        textTotalDecoViewSleep2.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        textTotalDecoViewSleep2.setTextColor(ContextCompat.getColor(context, R.color.colorSleepDark));
        textTotalDecoViewSleep2.setAllCaps(true);
        textTotalDecoViewSleep2.setTextSize(14f);
        textTotalDecoViewSleep2.setTypeface(typefaceLatoBold);
        textTotalDecoViewSleep2.setPadding(5,5,5,5);

        verticalLinearLayoutSleep2.addView(linearLayoutContent3);
        verticalLinearLayoutSleep2.addView(linearLayoutContent4);

        layoutDecoViewSleep2.addView(verticalLinearLayoutSleep2);

        linearLayoutContent3.addView(textValueDecoViewSleep2);
        linearLayoutContent4.addView(textTotalDecoViewSleep2);

    }

    private void setValueSleep(){
        if(textValueDecoViewSleep1 != null){
            setValueSleepUpdate();

            if(valueSleep == 0){
                showSleepDialog();
            }
        }
    }

    private void setValueSleepQuality(){
        if(dataDay.getSleepTime() != null && dataDay.getSleepMonitorSleepTime() != null){

            if (dataDay.getSleepTime().isEqual(dataDay.getSleepMonitorSleepTime()) &&
                    dataDay.getWakeupTime().isEqual(dataDay.getSleepMonitorWakeupTime())) {

                layoutTextQualitySleep.setVisibility(View.VISIBLE);
                layoutSleepQuality.setVisibility(View.VISIBLE);

                if(dataDay.getSleepMonitorSleepTime() != null && dataDay.getSleepMonitorWakeupTime() != null){
                    layoutTextQualitySleep.setVisibility(View.VISIBLE);
                    layoutSleepQuality.setVisibility(View.VISIBLE);

                    if((dataDay.getSleepMonitorSleepTime() != null) || (dataDay.getSleepMonitorWakeupTime() != null)){
                        textStartSleep.setText(String.format(Locale.getDefault(), "%s %02d:%02d", getString(R.string.bottom_bar_sleep_da), dataDay.getSleepTime().toLocalTime().getHourOfDay(), dataDay.getSleepTime().toLocalTime().getMinuteOfHour()));
                        textEndSleep.setText(String.format(Locale.getDefault(), "%s %02d:%02d", getString(R.string.bottom_bar_sleep_fino_a), dataDay.getWakeupTime().toLocalTime().getHourOfDay(), dataDay.getWakeupTime().toLocalTime().getMinuteOfHour()));
                    }

                    if(dataDay.getSleepMonitorLightSleepMinutes() > 0 && dataDay.getSleepMonitorLightSleepMinutes() < 1440){
                        LocalTime lightHour = DateTimeManager.getLocalTimeFromMinutes((int) dataDay.getSleepMonitorLightSleepMinutes());
                        String hourLightFormat = String.format(Locale.getDefault(), "%02d:%02d", lightHour.getHourOfDay(), lightHour.getMinuteOfHour());
                        textValueLightSleep.setText(hourLightFormat);
                    }

                    if(dataDay.getSleepMonitorDeepSleepMinutes() > 0 && dataDay.getSleepMonitorDeepSleepMinutes() < 1440){
                        LocalTime deepHour = DateTimeManager.getLocalTimeFromMinutes((int) dataDay.getSleepMonitorDeepSleepMinutes());
                        String hourDeepFormat = String.format(Locale.getDefault(), "%02d:%02d", deepHour.getHourOfDay(), deepHour.getMinuteOfHour());
                        textValueDeepSleep.setText(hourDeepFormat);
                    }

                }else{
                    layoutTextQualitySleep.setVisibility(View.GONE);
                    layoutSleepQuality.setVisibility(View.GONE);
                }

            }else{
                layoutTextQualitySleep.setVisibility(View.GONE);
                layoutSleepQuality.setVisibility(View.GONE);
            }
        }else{
            layoutTextQualitySleep.setVisibility(View.GONE);
            layoutSleepQuality.setVisibility(View.GONE);
        }
    }

    // Setta il valore del sonno
    private void setValueSleepUpdate(){
        // Ora di inizio sonno
        if(hourStartSleep == null){
            textValueDecoViewSleep1.setText("00:00");
        }else{
            int hours1 = hourStartSleep.getHourOfDay();
            int minutes1 = hourStartSleep.getMinuteOfHour();
            String timeFormat1 = String.format(Locale.getDefault(), "%02d:%02d", hours1, minutes1);
            textValueDecoViewSleep1.setText(timeFormat1);
        }

        // Ora di fine sonno
        if(hourEndSleep == null){
            textTotalDecoViewSleep1.setText("00:00");
        }else{
            int hours2 = hourEndSleep.getHourOfDay();
            int minutes2 = hourEndSleep.getMinuteOfHour();
            String timeFormat2 = String.format(Locale.getDefault(), "%02d:%02d", hours2, minutes2);
            textTotalDecoViewSleep1.setText(timeFormat2);
        }

        int hours1 = (int) valueSleep / 60;
        int minutes1 = ((int) valueSleep - hours1 * 60);
        String timeFormat1 = String.format(Locale.getDefault(), "%02d:%02d", hours1, minutes1);
        textValueDecoViewSleep2.setText(timeFormat1);

        int hours2 = (int) valueGoalSleep / 60;
        int minutes2 = ((int) valueGoalSleep - hours2 * 60);
        String timeFormat2 = String.format(Locale.getDefault(), "%02d:%02d", hours2, minutes2);
        textTotalDecoViewSleep2.setText(timeFormat2);

        setValueDecoViewSleep();
    }

    private void showSleepDialog(){
        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View masterView = inflater.inflate(R.layout.time_picker_doppio, null);

        NumberPicker.Formatter formatter = i -> String.format(Locale.getDefault(), "%02d", i);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        builder.setTitle(getResources().getString(R.string.core_button_sleep_dialog_title));
        builder.setView(masterView)
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.core_button_sleep_dialog_positive_btn), (dialog, isChecked) -> {
                    decoViewSleep2.executeReset();
                    decoViewSleep1.executeReset();

                    LocalDateTime startSleep = currentTimeInizioSonno.toDateTimeToday().toLocalDateTime();
                    LocalDateTime endSleep = currentTimeFineSonno.toDateTimeToday().toLocalDateTime();

                    if(startSleep.compareTo(endSleep) >= 0){
                        startSleep = startSleep.minusDays(1);
                    }

                    int minutes = Minutes.minutesBetween(startSleep, endSleep).getMinutes();

                    mDatabaseAdapter.open();
                    mDatabaseAdapter.updateDayWithSleep(dataDay.getSerial(), startSleep.toString(), endSleep.toString(), minutes);
                    mDatabaseAdapter.close();

                    getActivity().runOnUiThread(() ->{
                        dateOb.onNext(dateOpen); //cambiamento data
                        setValueSleepUpdate();
                        setValueSleepQuality();
                    });

                    layoutDownToClose.setClickable(false);

                })
                .setNegativeButton(getResources().getString(R.string.core_button_sleep_dialog_negative_btn), (dialog, isChecked) -> {
                })
                .show();

        getViewsReferencesDialog(masterView);

        if(hourStartSleep != null && hourEndSleep != null){
            inizioSonnoEditText.setText(DateTimeManager.formatHourFromLocalTimeMins(hourStartSleep.toLocalTime()));
            fineSonnoEditText.setText(DateTimeManager.formatHourFromLocalTimeMins(hourEndSleep.toLocalTime()));
            LocalTime totalHours = DateTimeManager.differenceBetweenLocalTimes(hourStartSleep.toLocalTime(), hourEndSleep.toLocalTime());
            oreDiSonnoTextView.setText(DateTimeManager.formatHourFromLocalTimeMins(totalHours));
        }else{
            inizioSonnoEditText.setText(DateTimeManager.formatHourFromLocalTimeMins(currentTimeInizioSonno));
            fineSonnoEditText.setText(DateTimeManager.formatHourFromLocalTimeMins(currentTimeFineSonno));
            LocalTime totalHours = DateTimeManager.differenceBetweenLocalTimes(currentTimeInizioSonno, currentTimeFineSonno);
            oreDiSonnoTextView.setText(DateTimeManager.formatHourFromLocalTimeMins(totalHours));
            hourStartSleep = new LocalDateTime(currentTimeInizioSonno.toDateTimeToday().toLocalDateTime());
            hourEndSleep = new LocalDateTime(currentTimeFineSonno.toDateTimeToday().toLocalDateTime());
        }

        inizioSonnoEditText.setOnClickListener(view -> {
            if(timePickerLayout.getVisibility() == View.GONE){
                timePickerLayout.setVisibility(View.VISIBLE);
                inizioSonnoEditText.setText(DateTimeManager.formatHourFromLocalTimeMins(hourStartSleep.toLocalTime()));
                fineSonnoEditText.setText(DateTimeManager.formatHourFromLocalTimeMins(hourEndSleep.toLocalTime()));
            }

            editTextDaModificare = "Left";
            numberPickerHours.setValue(hourStartSleep.toLocalTime().getHourOfDay());
            numberPickerMinutes.setValue(hourStartSleep.toLocalTime().getMinuteOfHour());

            LocalTime totalHours = DateTimeManager.differenceBetweenLocalTimes(hourStartSleep.toLocalTime(), hourEndSleep.toLocalTime());
            oreDiSonnoTextView.setText(DateTimeManager.formatHourFromLocalTimeMins(totalHours));

        });

        fineSonnoEditText.setOnClickListener(view -> {
            if(timePickerLayout.getVisibility() == View.GONE){
                timePickerLayout.setVisibility(View.VISIBLE);
                inizioSonnoEditText.setText(DateTimeManager.formatHourFromLocalTimeMins(hourStartSleep.toLocalTime()));
                fineSonnoEditText.setText(DateTimeManager.formatHourFromLocalTimeMins(hourEndSleep.toLocalTime()));
            }

            editTextDaModificare = "Right";
            numberPickerHours.setValue(hourEndSleep.toLocalTime().getHourOfDay());
            numberPickerMinutes.setValue(hourEndSleep.toLocalTime().getMinuteOfHour());

            LocalTime totalHours = DateTimeManager.differenceBetweenLocalTimes(hourStartSleep.toLocalTime(), hourEndSleep.toLocalTime());
            oreDiSonnoTextView.setText(DateTimeManager.formatHourFromLocalTimeMins(totalHours));
        });

        numberPickerHours.setMaxValue(23);
        numberPickerHours.setMinValue(0);
        numberPickerHours.setFormatter(formatter);
        numberPickerHours.setClickable(false);
        numberPickerMinutes.setMaxValue(59);
        numberPickerMinutes.setMinValue(0);
        numberPickerMinutes.setFormatter(formatter);
        numberPickerMinutes.setClickable(false);


        numberPickerHours.setOnValueChangedListener((picker, oldVal, newVal) -> {

            if(editTextDaModificare.equals("Left")){
                currentTimeInizioSonno = new LocalTime(numberPickerHours.getValue(), numberPickerMinutes.getValue());
                inizioSonnoEditText.setText(DateTimeManager.formatHourFromLocalTimeMins(currentTimeInizioSonno));
            }else if(editTextDaModificare.equals("Right")){
                currentTimeFineSonno = new LocalTime(numberPickerHours.getValue(), numberPickerMinutes.getValue());
                fineSonnoEditText.setText(DateTimeManager.formatHourFromLocalTimeMins(currentTimeFineSonno));
            }

            LocalTime totalHours = DateTimeManager.differenceBetweenLocalTimes(currentTimeInizioSonno, currentTimeFineSonno);
            oreDiSonnoTextView.setText(DateTimeManager.formatHourFromLocalTimeMins(totalHours));

        });

        numberPickerMinutes.setOnValueChangedListener((picker, oldVal, newVal) -> {

            if(editTextDaModificare.equals("Left")){
                currentTimeInizioSonno = new LocalTime(numberPickerHours.getValue(), numberPickerMinutes.getValue());
                inizioSonnoEditText.setText(DateTimeManager.formatHourFromLocalTimeMins(currentTimeInizioSonno));
            }else if(editTextDaModificare.equals("Right")){
                currentTimeFineSonno = new LocalTime(numberPickerHours.getValue(), numberPickerMinutes.getValue());
                fineSonnoEditText.setText(DateTimeManager.formatHourFromLocalTimeMins(currentTimeFineSonno));
            }

            LocalTime totalHours = DateTimeManager.differenceBetweenLocalTimes(currentTimeInizioSonno, currentTimeFineSonno);
            oreDiSonnoTextView.setText(DateTimeManager.formatHourFromLocalTimeMins(totalHours));

        });

    }

}
