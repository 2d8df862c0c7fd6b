/*
 * Displays one day of heart-rate history: a candlestick chart, the time spent in each of six
 * heart-rate zones, and a list of ECG recording previews that open a full ECG screen when tapped.
 * The day arrives as a date string in the fragment arguments. onCreateView builds the views and
 * loads the ECG previews. onResume reopens the day and refreshes the title, arrows, chart and zone
 * totals. The arrows replace this fragment in the host container with a new instance for the
 * previous or next day that has heart-rate data, and onResume casts the host activity to
 * BeatHRActivity.
 */
package device;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import bluetooth.driver.beatgpscolhr.ECGSyncData;
import bluetooth.driver.beatgpscolhr.SyncData;
import bluetooth.grafici.charts.CandlestickChartDataSource;
import bluetooth.grafici.charts.CandlestickChartView;
import bluetooth.grafici.charts.CandlestickChartViewData;
import bluetooth.grafici.charts.ECGChartView;

import database.DatabaseAdapter;
import database.DayData;
import database.StatsReader;

import it.brilavik.golife.Fonts;
import it.brilavik.golife.GoLifeApplication;
import it.brilavik.golife.R;
import it.brilavik.golife.ecg.ECGActivity;
import it.brilavik.golife.menu.UserProfile;

import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.joda.time.LocalDateTime;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import utils.DateTimeManager;

public class BeatHRHeartRateFragment extends Fragment {

    public static final String ARGS_INSTANCE_DATA = "data";

    /**
     * Day opened in onResume, used for arrow navigation and the today-index check; null when
     * DayData.openDay finds nothing for the date.
     */
    DayData dataDay = null;

    private TextView titleData;
    /**
     * The argument date string and its Date form, both re-read from the arguments on every resume.
     */
    private String mDataString = null;
    private Date mDataDate = null;
    private TextView titleLeftArrow;
    private TextView titleRightArrow;
    /**
     * Neighbouring days found by setArrowsNavigation; the arrow click listeners read them at click
     * time, so a tap uses whatever the last resume found.
     */
    private DayData previousDayData;
    private DayData nextDayData;
    private LinearLayout riposoLayout;
    private LinearLayout riscaldamentoLayout;
    private LinearLayout bruciagrassiLayout;
    private LinearLayout aerobicaLayout;
    private LinearLayout anaerobicaLayout;
    private LinearLayout maxLayout;
    private TextView riposoText;
    private TextView riscaldamentoText;
    private TextView bruciagrassiText;
    private TextView aerobicaText;
    private TextView anaerobicaText;
    private TextView maxText;
    private TextView riposoValue;
    private TextView riscaldamentoValue;
    private TextView bruciagrassiValue;
    private TextView aerobicaValue;
    private TextView anaerobicaValue;
    private TextView maxValue;

    private UserProfile userProfile;
    private Context context;
    private CandlestickChartView candlestickChartView;
    /**
     * Starts as an empty source and is replaced by the day's samples each time getZone runs.
     */
    private DayData.HeartRateDataSource heartRateDataSource = new DayData.HeartRateDataSource();
    /**
     * Lookup table from a heart rate in bpm, used as the index 0 to 255, to a zone number 0 to 5;
     * getZone rebuilds it on each resume, so any rate used as an index must be below 256.
     */
    byte[] zone = new byte[256];
    StatsReader statsReader;
    StatsReader.StatsList<StatsReader.ActivityStats> dataSeries;
    private DatabaseAdapter mDatabaseHelper;

    /**
     * The date string is stored under ARGS_INSTANCE_DATA and read back by both onCreateView and
     * onResume, so it must be a string that DateTimeManager.convertStringToLocalDate parses.
     */
    public static BeatHRHeartRateFragment newInstance(String data) {
        // newInstance constructor for creating fragment with arguments
        BeatHRHeartRateFragment fragmentFirst = new BeatHRHeartRateFragment();
        Bundle args = new Bundle();
        args.putString(ARGS_INSTANCE_DATA, data);
        fragmentFirst.setArguments(args);
        return fragmentFirst;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_beat_hr_heart_rate, container, false);

        // The application context is kept in a field because the Rx subscriber and the preview
        // click listener use it after onCreateView returns.
        context = getActivity().getApplicationContext();
        userProfile = new UserProfile();
        mDatabaseHelper = new DatabaseAdapter(getActivity());

        // Fonts must be initialised before setFonts reads typefaces from it.
        Fonts.init(getResources());

        // View lookups must come first, since setFonts and setListener dereference the fields they
        // fill.
        getViewsReferences(view);
        setFonts();
        setListener();

        final LinearLayout layout = (LinearLayout) view.findViewById(R.id.ecg_chart_ll);
        // The database is opened before the query, which runs on the calling thread; map keys are
        // recording times and values are the file names handed to the ECG loader.
        mDatabaseHelper.open();
        Map<LocalDateTime, String> map = mDatabaseHelper.selectECGEntriesForDate(getArguments().getString(ARGS_INSTANCE_DATA));

        // Each recording is loaded on the computation scheduler, off the main thread; observeOn
        // moves results back to the main thread because inflating views and calling addView must
        // happen there. Previews are appended in the order results arrive.
        Observable.from(map.entrySet())
                .subscribeOn(Schedulers.computation())
                .flatMap(entry -> {
                    Map.Entry<LocalDateTime, String> entry1 = entry;
                    ECGSyncData ecgSyncData = SyncData.Builder.getECGDataFromFileName(entry.getValue());

                    // The entry is paired with its loaded data so the subscriber still has the
                    // timestamp for the title and the click extras.
                    return Observable.just(new Pair<>(entry1, ecgSyncData));
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(pair -> {
                    Map.Entry<LocalDateTime, String> entry = pair.first;
                    ECGSyncData ecgSyncData = pair.second;

                    // Inflated without attaching to the container; it is added to the ECG list
                    // layout explicitly at the end of this callback.
                    LinearLayout ecgPreviewLayout = (LinearLayout) inflater.inflate(R.layout.ecg_preview, container, false);
                    ImageView imageView = (ImageView) ecgPreviewLayout.findViewById(R.id.ecg_imageView);
                    TextView titleTextView = (TextView) ecgPreviewLayout.findViewById(R.id.ecg_title_datetime);

                    titleTextView.setText(entry.getKey().toString("dd/MM/yyyy HH:mm"));

                    // Drawing height is the image view's layout height multiplied by screen
                    // density, for example 100 at density 2.0 gives 200.
                    int h = (int) (imageView.getLayoutParams().height * context.getResources().getDisplayMetrics().density);
                    ECGChartView ecgChartView = new ECGChartView(h, ecgSyncData.getFilteredValues(), true);
                    ecgChartView.setPreviewBpmTextString(ecgSyncData.getAvgBpm() + " bpm");
                    ecgChartView.drawEcgGraphOnImageView(imageView);
                    imageView.setAdjustViewBounds(true);

                    imageView.setOnClickListener(view12 -> {
                                Intent intent = new Intent(context, ECGActivity.class);
                                // The ECG screen receives the raw values as a serialized string
                                // rather than the loaded object, plus the same formatted timestamp
                                // shown in the preview title.
                                intent.putExtra("ECGSyncData", ecgSyncData.getSerializedRawECGValueString());
                                intent.putExtra("ECGSyncData_date", entry.getKey().toString("dd/MM/yyyy HH:mm"));
                                startActivity(intent);
                            }
                    );

                    layout.addView(ecgPreviewLayout);
                });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reports the screen to analytics on every resume, not just on first display.
        GoLifeApplication.sendFireBaseAnalyticsScreen(getActivity(), "DEV.BeatFit.History.HR", null);

        ((BeatHRActivity)getActivity()).setToolbarTitle();

        // get current date and open day
        mDataString = getArguments().getString(ARGS_INSTANCE_DATA);
        // String to LocalDate to Date, the form DayData.openDay takes.
        mDataDate = DateTimeManager.convertStringToLocalDate(mDataString).toDate();
        dataDay = DayData.openDay(mDataDate, context, true);

        // valido la data
        if(dataDay != null) {
            // The activity's stored today index is raised to this day's index when this day is
            // later, so this code only ever increases it.
            int dayIndex = dataDay.getDayIndex();
            int todayIndex = BeatHRActivity.getTodayDayIndex();

            // se l'indice del giorno è maggiore di quello di oggi
            if(dayIndex > todayIndex) {
                BeatHRActivity.setTodayDayIndex(dayIndex);
            }
        }

        setTitleData(mDataString);
        setArrowsNavigation();

        // The chart receives the user's zone profile on every resume, even when no data is found
        // for the day.
        candlestickChartView.setUserProfile(userProfile.getHeartRateZonesUserProfile(context));

        // A second DayData is opened for the chart and zone totals; when it is null, the chart and
        // zone rows keep whatever they showed before.
        DayData dayData = DayData.openDay(mDataDate, context, true);

        if (dayData != null) {
            CandlestickChartViewData candlestickChartViewData = dayData.getCandlestickDataStructure();
            // A null candlestick structure leaves the chart's earlier data source in place.
            if (candlestickChartViewData != null) {
                CandlestickChartDataSource dataSource = new CandlestickChartDataSource(candlestickChartViewData);
                candlestickChartView.setDataSource(dataSource);
            }
            getZone(dayData);
        }
    }

    /**
     * Rebuilds the bpm-to-zone table from the user's zone bounds, classifies every sample of the
     * day through it, shows a row with the total for each zone that has samples, and returns the
     * zone field array itself.
     */
    public byte[] getZone(DayData dayData) {
        // Each zone's upper bound comes from the profile; the loops below assume the bounds rise
        // from zone 0 to zone 4 and stay below 255.
        int restingHRMAX = userProfile.getHeartRateZonesUserProfile(context).getHRZoneMaxValue(0);
        int warmUpHRMAX = userProfile.getHeartRateZonesUserProfile(context).getHRZoneMaxValue(1);
        int fatBurningHRMAX = userProfile.getHeartRateZonesUserProfile(context).getHRZoneMaxValue(2);
        int aerobicHRMAX = userProfile.getHeartRateZonesUserProfile(context).getHRZoneMaxValue(3);
        int anaerobicHRMAX = userProfile.getHeartRateZonesUserProfile(context).getHRZoneMaxValue(4);
        int maximumHRMAX = userProfile.getHeartRateZonesUserProfile(context).getHRZoneMaxValue(5);
        int k;
        // Each loop fills the indices above the previous bound up to its own bound; with bounds
        // 60, 100, 120, 140, 160, a rate of 45 maps to 0, 110 to 2 (101 to 120) and 170 to 5.
        for (k = 0; k < restingHRMAX; k++) {
            zone[k] = 0;
        }
        for (k = (restingHRMAX + 1); k < (warmUpHRMAX + 1); k++) {
            zone[k] = 1;
        }
        for (k = (warmUpHRMAX + 1); k < (fatBurningHRMAX + 1); k++) {
            zone[k] = 2;
        }
        for (k = (fatBurningHRMAX + 1); k < (aerobicHRMAX + 1); k++) {
            zone[k] = 3;
        }
        for (k = (aerobicHRMAX + 1); k < (anaerobicHRMAX + 1); k++) {
            zone[k] = 4;
        }
        // Every index above the anaerobic bound, up to 255, is zone 5.
        for (k = (anaerobicHRMAX + 1); k < zone.length; k++) {
            zone[k] = 5;
        }
        heartRateDataSource = dayData.heartRateData();
        int riposoCount = 0;
        int riscaldamentoCount = 0;
        int bruciagrassiCount = 0;
        int aerobicaCount = 0;
        int anaerobicaCount = 0;
        int maxCount = 0;
        // Each sample's short value indexes the table directly, so a sample outside 0 to 255 would
        // fall outside the array; each sample adds one to exactly one counter.
        for (k = 0; k < heartRateDataSource.values.size(); k++) {
            int value = zone[heartRateDataSource.values.get(k).shortValue()];
            if (value == 0) {
                riposoCount++;
            } else if (value == 1) {
                riscaldamentoCount++;
            } else if (value == 2) {
                bruciagrassiCount++;
            } else if (value == 3) {
                aerobicaCount++;
            } else if (value == 4) {
                anaerobicaCount++;
            } else if (value == 5) {
                maxCount++;
            }
        }
        // A row is made visible only when its zone has samples; a zero count leaves that row's
        // visibility and text as they were.
        if (riposoCount > 0) {
            riposoLayout.setVisibility(View.VISIBLE);
            // The sample count is passed as minutes, so each sample counts as one minute of time
            // in the zone.
            riposoValue.setText(getFormatMinutes(riposoCount));
        }
        if (riscaldamentoCount > 0) {
            riscaldamentoLayout.setVisibility(View.VISIBLE);
            riscaldamentoValue.setText(getFormatMinutes(riscaldamentoCount));
        }
        if (bruciagrassiCount > 0) {
            bruciagrassiLayout.setVisibility(View.VISIBLE);
            bruciagrassiValue.setText(getFormatMinutes(bruciagrassiCount));
        }
        if (aerobicaCount > 0) {
            aerobicaLayout.setVisibility(View.VISIBLE);
            aerobicaValue.setText(getFormatMinutes(aerobicaCount));
        }
        if (anaerobicaCount > 0) {
            anaerobicaLayout.setVisibility(View.VISIBLE);
            anaerobicaValue.setText(getFormatMinutes(anaerobicaCount));
        }
        if (maxCount > 0) {
            maxLayout.setVisibility(View.VISIBLE);
            maxValue.setText(getFormatMinutes(maxCount));
        }
        return zone;
    }


    /**
     * Splits a minute total into hours and remaining minutes, each padded to two digits: 125 gives
     * 2 and 5, so "02:05"; hours are not capped, so 1500 gives "25:00".
     */
    public static String getFormatMinutes(int minutesTot) {
        int hours = minutesTot / 60; //since both are ints, you get an int
        int minutes = minutesTot % 60;
        return String.format(Locale.getDefault(), "%02d:%02d", hours, minutes);
    }

    // setto la data
    private void setTitleData(String data) {
        // The formatted date is upper-cased before it is shown as the title.
        String formattedData = DateTimeManager.formatDataFromString(data).toUpperCase();
        titleData.setText(formattedData);
    }

    private void setArrowsNavigation() {
        // faccio la ricerca del giorno successivo e precedente alla data corrente
        previousDayData = dataDay != null ? dataDay.getPreviousHRDay() : null;
        nextDayData = dataDay != null ? dataDay.getNextHRDay() : null;

        // se esistono sia quella precedente che quella successiva
        if(previousDayData != null && nextDayData != null) {
            titleLeftArrow.setVisibility(View.VISIBLE);
            titleRightArrow.setVisibility(View.VISIBLE);
        } else {

            // se non esiste la data precedente
            if(previousDayData == null) {
                titleLeftArrow.setVisibility(View.INVISIBLE);
            }

            // se non esiste la data successiva
            if(nextDayData == null) {
                titleRightArrow.setVisibility(View.INVISIBLE);
            }
        }
    }


    private void setListener() {

        // listener frecce
        titleLeftArrow.setOnClickListener(v -> {
            // Swaps this fragment in the host container for a new instance built from the previous
            // day's date string, so that instance runs onCreateView and onResume for the new date.
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.fragment_container_device_beat_hr, BeatHRHeartRateFragment.newInstance(previousDayData.getDate().toString()));
            fragmentTransaction.commit();
        });

        // Same as the left arrow, using the next day found at the last resume.
        titleRightArrow.setOnClickListener(v -> {
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.fragment_container_device_beat_hr, BeatHRHeartRateFragment.newInstance(nextDayData.getDate().toString()));
            fragmentTransaction.commit();
        });
    }


    /**
     * The arrows use the iconic font, the zone labels the light font, and the title and zone
     * values the medium font.
     */
    private void setFonts() {
        Typeface iconicTypeface = Fonts.getIconicFont();
        Typeface mediumTypeface = Fonts.getMediumFont();
        Typeface lightTypeface = Fonts.getLightFont();

        titleData.setTypeface(mediumTypeface);
        titleLeftArrow.setTypeface(iconicTypeface);
        titleRightArrow.setTypeface(iconicTypeface);

        riposoText.setTypeface(lightTypeface);
        riscaldamentoText.setTypeface(lightTypeface);
        bruciagrassiText.setTypeface(lightTypeface);
        aerobicaText.setTypeface(lightTypeface);
        anaerobicaText.setTypeface(lightTypeface);
        maxText.setTypeface(lightTypeface);

        riposoValue.setTypeface(mediumTypeface);
        riscaldamentoValue.setTypeface(mediumTypeface);
        bruciagrassiValue.setTypeface(mediumTypeface);
        aerobicaValue.setTypeface(mediumTypeface);
        anaerobicaValue.setTypeface(mediumTypeface);
        maxValue.setTypeface(mediumTypeface);
    }


    /**
     * Resolves ids from the fragment_beat_hr_heart_rate layout; must run before any method that
     * touches these fields.
     */
    private void getViewsReferences(View v) {

        // TextView titolo data
        titleData = (TextView) v.findViewById(R.id.device_beat_hr_heartrate_title_data);

        titleLeftArrow = (TextView) v.findViewById(R.id.device_beat_hr_heartrate_left_arrow);
        titleRightArrow = (TextView) v.findViewById(R.id.device_beat_hr_heartrate_right_arrow);

        // candlestickChartView
        candlestickChartView = (CandlestickChartView) v.findViewById(R.id.device_candlestick_chart_view);

        // Six zone rows, zones 0 to 5 in order; each has a container whose visibility getZone
        // sets, a label and a value text.
        riposoLayout = (LinearLayout) v.findViewById(R.id.heartrate_riposo_layout);
        riscaldamentoLayout = (LinearLayout) v.findViewById(R.id.heartrate_riscaldamento_layout);
        bruciagrassiLayout = (LinearLayout) v.findViewById(R.id.heartrate_bruciagrassi_layout);
        aerobicaLayout = (LinearLayout) v.findViewById(R.id.heartrate_aerobica_layout);
        anaerobicaLayout = (LinearLayout) v.findViewById(R.id.heartrate_anaerobica_layout);
        maxLayout = (LinearLayout) v.findViewById(R.id.heartrate_max_layout);
        riposoText = (TextView) v.findViewById(R.id.heartrate_riposo_text);
        riscaldamentoText = (TextView) v.findViewById(R.id.heartrate_riscaldamento_text);
        bruciagrassiText = (TextView) v.findViewById(R.id.heartrate_bruciagrassi_text);
        aerobicaText = (TextView) v.findViewById(R.id.heartrate_aerobica_text);
        anaerobicaText = (TextView) v.findViewById(R.id.heartrate_anaerobica_text);
        maxText = (TextView) v.findViewById(R.id.heartrate_max_text);
        riposoValue = (TextView) v.findViewById(R.id.heartrate_riposo_value);
        riscaldamentoValue = (TextView) v.findViewById(R.id.heartrate_riscaldamento_value);
        bruciagrassiValue = (TextView) v.findViewById(R.id.heartrate_bruciagrassi_value);
        aerobicaValue = (TextView) v.findViewById(R.id.heartrate_aerobica_value);
        anaerobicaValue = (TextView) v.findViewById(R.id.heartrate_anaerobica_value);
        maxValue = (TextView) v.findViewById(R.id.heartrate_max_value);
    }
}
