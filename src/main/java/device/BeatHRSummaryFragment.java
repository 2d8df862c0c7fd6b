/*
 * Shows one day's summary for a wearable: steps, distance and calories against the user's goals,
 * sleep totals with a chart, fatigue readings, and an on-demand heart-rate measurement. The host
 * activity creates one fragment per day through newInstance, passing the date as an argument, and
 * the arrows swap in a fragment for the neighbouring day. onCreateView only binds views, fonts and
 * listeners; onResume reloads the day from storage and refills every section, so data refreshes
 * each time the fragment returns. A tap starts a measurement through the host's device container,
 * and the reading arrives as a broadcast caught by a receiver registered in onResume and removed
 * in onPause.
 */
package device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import bluetooth.grafici.charts.SleepChartDataSource;
import bluetooth.grafici.charts.SleepChartView;
import bluetooth.grafici.charts.SleepChartViewData;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;

import database.DatabaseAdapter;
import database.DayData;

import it.brilavik.golife.Fonts;
import it.brilavik.golife.GoLifeApplication;
import it.brilavik.golife.R;
import it.brilavik.golife.fatigue.FatigueActivity;
import it.brilavik.golife.fatigue.FatigueItem;
import it.brilavik.golife.menu.UserProfile;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;

import timber.log.Timber;

import utils.DateTimeManager;
import utils.Measurements.Distance;
import utils.UnitLocale;

/**
 * Must be hosted by BeatHRActivity: several methods cast getActivity() to it, which throws
 * ClassCastException under any other host.
 */
public class BeatHRSummaryFragment extends Fragment {

    private static final String TAG = "SummarySleep";

    private TextView titleData;
    private TextView titleLeftArrow;
    private TextView titleRightArrow;
    private TextView passiIcon;
    private TextView passiText;
    private TextView passiValue;
    private TextView distanzaIcon;
    private TextView distanzaText;
    private TextView distanzaValue;
    private TextView calorieIcon;
    private TextView calorieText;
    private TextView calorieValue;
    private TextView sonnoIcon;
    private TextView sonnoText;
    private TextView sonnoValue;
    private TextView passiObiettivoRaggiunto;
    private RoundCornerProgressBar passiProgressBar;
    private View passiProgressBarFissa;
    private RoundCornerProgressBar sonnoProgressBar;
    private View sonnoProgressBarFissa;
    private TextView sonnoObiettivoRaggiunto;
    private TextView sonnoDa;
    private TextView sonnoFinoA;
    private TextView sonnoLeggeroText;
    private TextView sonnoLeggeroValue;
    private TextView sonnoProfondoText;
    private TextView sonnoProfondoValue;
    private TextView awakeText;
    private TextView awakeValue;
    private RelativeLayout graficoSonnoLayout;
    private TextView goalTextView;
    private View goalLine;
    private LinearLayout heartRateMeasureLayout;
    private Button buttonMeasureHR;
    private TextView heartIcon;
    private TextView hrText;
    private ProgressBar progressBarHeartRate;
    private TextView measureHrTextValue;

    /**
     * Source of the step and sleep goals; its getters are read with the application context.
     */
    private UserProfile userProfile;
    /**
     * Opened and closed around each query rather than held open for the fragment's life.
     */
    private DatabaseAdapter mDatabaseAdapter;
    /**
     * Application context captured in onCreateView; used for colours, goals, fatigue-row inflation
     * and opening the day.
     */
    private Context context;

    /**
     * The day being shown; reopened in every onResume and read by the navigation, value and sleep
     * methods, which therefore must run after it is set.
     */
    DayData dataDay = null;

    /**
     * Reset to false when a measurement starts and set to true once a heart-rate broadcast
     * delivers a value.
     */
    private boolean isHeartRateMeasure = false;

    /**
     * Intent extra key under which a tapped fatigue row's item is handed to FatigueActivity.
     */
    public static final String FATIGUE_ITEM = "fatigue_item";

    //views for fatigue
    private TextView titleFatigue;

    /**
     * Fatigue readings for the shown day, replaced by a fresh query on each resume.
     */
    public ArrayList<FatigueItem> fatigueItems;
    /**
     * Receives one inflated row per fatigue reading; emptied before refilling so rows do not pile
     * up across resumes.
     */
    private LinearLayout layoutFatigueItems;
    /**
     * Whole fatigue section, hidden when the day has no readings.
     */
    private LinearLayout layoutFatigue;


    /**
     * Draws sleep periods and heart rate between the monitored sleep and wake times, and supplies
     * the coordinates used to place the goal label and line.
     */
    SleepChartView sleepChartView;
    /**
     * Stores the date string under the dateNow argument, which onResume parses with
     * DateTimeManager.convertStringToLocalDate; fragment arguments are kept by the framework when
     * the fragment is recreated.
     */
    public static BeatHRSummaryFragment newInstance(String dateNow) {

        Bundle args = new Bundle();
        args.putString("dateNow",dateNow);
        BeatHRSummaryFragment fragment = new BeatHRSummaryFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Binds views and listeners only; data is filled in onResume. getViewsReferences must run
     * before setFonts, setListener and getHeartRateMeasure because they use the fields it assigns,
     * and Fonts.init must precede setFonts.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_beat_hr_summary, container, false);

        context = getActivity().getApplicationContext();

        userProfile = new UserProfile();

        mDatabaseAdapter = new DatabaseAdapter(getActivity());

        fatigueItems = new ArrayList<>();

        Fonts.init(getResources());

        getViewsReferences(view);

        setFonts();

        setListener();

        // The measure button is shown only when the host activity reports live heart-rate support.
        if (getHasHeartRateLiveMeasurement()) {

            buttonMeasureHR.setVisibility(View.VISIBLE);
        } else {

            buttonMeasureHR.setVisibility(View.GONE);
        }

        getHeartRateMeasure();

        return view;
    }

    /**
     * Delegates to the host activity, so it can only be called while attached to a BeatHRActivity.
     */
    public boolean getHasHeartRateLiveMeasurement() {
        return (((BeatHRActivity) getActivity()).hasHeartRateLiveMeasurement());
    }


    /**
     * Reloads the day and rebuilds every section. dataDay is opened first because the navigation,
     * value and sleep methods read it, and the receiver is registered here to pair with the
     * unregister in onPause.
     */
    @Override
    public void onResume() {
        super.onResume();

        GoLifeApplication.sendFireBaseAnalyticsScreen(getActivity(), "DEV.BeatFit.History.Summary", null);

        ((BeatHRActivity) getActivity()).setToolbarTitle();

        Bundle args = getArguments();
        String date = args.getString("dateNow");

        dataDay = DayData.openDay(DateTimeManager.convertStringToLocalDate(date).toDate(), context, true);

        setTitleData(date);

        setArrowsNavigation();

        getValuesFromDatabase();

        updateSleepValues();

        // The chart is built only when there is recorded sleep and both monitor bounds exist;
        // otherwise the chart section keeps whatever visibility updateSleepValues set.
        if (dataDay.getSleepMinutes() > 0L) {

            final LocalDateTime sleepTime = dataDay.getSleepMonitorSleepTime();
            final LocalDateTime wakeupTime = dataDay.getSleepMonitorWakeupTime();

            if (sleepTime != null && wakeupTime != null) {

                final List<DayData.SleepData> sleepPeriods = dataDay.sleepData();

                // Heart-rate rows inside the sleep window feed the chart alongside the sleep
                // periods.
                mDatabaseAdapter.open();
                final ArrayList<HashMap<String, String>> hrData = mDatabaseAdapter.getAllHRForSleep(sleepTime, wakeupTime);
                mDatabaseAdapter.close();

                final SleepChartViewData sleepData = new SleepChartViewData(sleepTime,
                        wakeupTime,
                        hrData,
                        sleepPeriods);

                sleepChartView.setStructure(sleepData);

                // Awake minutes are shown as zero-padded hours and minutes: 75 gives 01:15 and 605
                // gives 10:05. Hours of three or more digits are left unpadded.
                int rem = sleepData.getAwakeMinutes();
                String hh = String.valueOf(rem / 60);
                String mm = String.valueOf(rem % 60);
                if (hh.length() == 1) {
                    hh = "0" + hh;
                }
                if (mm.length() == 1) {
                    mm = "0" + mm;
                }
                awakeValue.setText(String.format("%s:%s", hh, mm));

                sleepChartView.setContainingLayout(graficoSonnoLayout);

                final SleepChartDataSource dataSource = new SleepChartDataSource(sleepData);
                sleepChartView.setDataSource(dataSource);

                // Only the minutes are padded: a goal of 8 hours 5 minutes reads 8:05 after the
                // sleep string.
                String tvGoal = String.valueOf(userProfile.getSleepGoalHours(context));
                String tvGoal2 = String.valueOf(userProfile.getSleepGoalMinutes(context));
                if (tvGoal2.length() == 1) {
                    tvGoal2 = "0" + tvGoal2;
                }

                goalTextView.setText(String.format("%s %s:%s", getString(R.string.core_activity_sleep_actual), tvGoal, tvGoal2));
                // Placement needs measured widths, which are zero until layout completes, so it
                // waits for the first global layout; the listener removes itself so it runs once.
                graficoSonnoLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {

                        graficoSonnoLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                        final int goalX;
                        // If the goal was reached, the label's right edge is put at the goal's x
                        // on the chart, shifted by the chart's left column width; otherwise the
                        // label is right-aligned to the chart's right edge.
                        if (sleepData.hasReachedGoal()) {
                            goalX = sleepChartView.getGoalXCoordinate() - goalTextView.getWidth() + sleepChartView.getLeftColumnWidth();
                        } else {
                            goalX = ((int) sleepChartView.getX() + sleepChartView.getWidth() - goalTextView.getWidth());
                        }
                        goalTextView.setX(goalX);

                        // The goal line starts at the label's right edge and runs from the chart's
                        // top to the label's bottom; a top of 40 and a label bottom of 300 give a
                        // height of 260 px.
                        final int lineX, lineY;
                        lineY = sleepChartView.getChartTopY();
                        final int bottom = (int) goalTextView.getY() + goalTextView.getHeight();

                        lineX = (int) goalTextView.getX() + goalTextView.getWidth();
                        goalLine.setX(lineX);
                        goalLine.setY(lineY);
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) goalLine.getLayoutParams();

                        lp.height = bottom - lineY;
                        goalLine.setLayoutParams(lp);

                        // Lifts the wake-time label's z so it draws above overlapping siblings
                        // such as the goal line.
                        ViewCompat.setTranslationZ(sonnoFinoA, 10);
                    }
                });
            }
        }

        // Heart-rate readings are expected on this action, with the value in the hr.frequency
        // extra.
        final IntentFilter filter = new IntentFilter();
        filter.addAction("beat.wearable.hr");

        // The overload with an export flag exists only from API 33; RECEIVER_EXPORTED lets
        // broadcasts from outside this app reach the receiver, while older versions use the
        // two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){

            getContext().registerReceiver(mHRUpdateReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {

            getContext().registerReceiver(mHRUpdateReceiver, filter);
        }

        // addLayout appends rows, so rows from a previous resume are removed before reloading.
        if (fatigueItems.size() > 0) {
            fatigueItems.clear();
            layoutFatigueItems.removeAllViews();
        }

        // Readings are queried by the day's serial.
        mDatabaseAdapter.open();
        fatigueItems = mDatabaseAdapter.getFatigueMeasurements(dataDay.getSerial());
        mDatabaseAdapter.close();

        // With no readings the whole section is hidden instead of showing a title over an empty
        // list.
        if (fatigueItems.size() > 0) {

            addLayout(fatigueItems);
        } else {

            layoutFatigue.setVisibility(View.GONE);
        }
    }

    /**
     * Inflates one row per fatigue reading into layoutFatigueItems, showing the score, its band
     * text, a progress bar and the time, and makes the row open FatigueActivity with that reading.
     * An empty list adds nothing.
     */
    private void addLayout(ArrayList<FatigueItem> arrayList) {

        final Typeface bold = Fonts.getBoldFont();
        final Typeface iconic = Fonts.getIconicFont();
        final Typeface regular = Fonts.getRegularFont();

        if (arrayList.size() > 0) {

            for (int i = 0; i < arrayList.size(); i++) {

                final FatigueItem item = arrayList.get(i);

                View v = LayoutInflater.from(context).inflate(R.layout.rv_fatigue_item, null);

                TextView measurementTextView = v.findViewById(R.id.item_fatigue_measurement);
                TextView resultTextView = v.findViewById(R.id.item_fatigue_result);
                TextView timeTextView = v.findViewById(R.id.item_fatigue_time);
                TextView arrowTextView = v.findViewById(R.id.item_fatigue_arrow);
                ConstraintLayout constraintLayout = v.findViewById(R.id.item_fatigue_ll);
                ProgressBar progressBar = v.findViewById(R.id.item_fatigue_progress);

                arrowTextView.setTypeface(iconic);
                measurementTextView.setTypeface(bold);
                resultTextView.setTypeface(regular);
                timeTextView.setTypeface(regular);

                // Times are shown in 24-hour form, such as 14:05, in the device locale.
                SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

                measurementTextView.setText(String.valueOf(item.getMeasure()));
                timeTextView.setText(dateFormat.format(item.getTime().toDate()));
                progressBar.setProgress(item.getMeasure());

                // Score bands are upper-inclusive: 50 or less is exhausted, 51 to 65 tired, 66 to
                // 80 normal, 81 to 100 good and above 100 excellent. A score of 72 reads normal;
                // negative scores fall in the first band.
                int measure = item.getMeasure();

                if (measure <= 50) {

                    resultTextView.setText(getString(R.string.fatigue_score_exhausted));

                } else if (measure <= 65) {

                    resultTextView.setText(getString(R.string.fatigue_score_tired));

                } else if (measure <= 80) {

                    resultTextView.setText(getString(R.string.fatigue_score_normal));

                } else if (measure <= 100) {

                    resultTextView.setText(getString(R.string.fatigue_score_good));

                } else {

                    resultTextView.setText(getString(R.string.fatigue_score_excellent));
                }

                // Each listener captures its own item, so a tap opens that row's reading; passing
                // it as an extra requires FatigueItem to be Serializable or Parcelable.
                constraintLayout.setOnClickListener((view) -> {

                    Intent intent = new Intent(getActivity(), FatigueActivity.class);
                    intent.putExtra(FATIGUE_ITEM, item);
                    startActivity(intent);
                });

                layoutFatigueItems.addView(v);
            }
        }
    }

    /**
     * Undoes the registration made in onResume; the two calls must stay paired, since
     * unregistering a receiver that is not registered throws IllegalArgumentException.
     */
    @Override
    public void onPause() {
        super.onPause();

        getContext().unregisterReceiver(mHRUpdateReceiver);
    }

    /**
     * Fills the from/to, light and deep sleep texts when the sleep monitor has both a sleep and a
     * wake time, and hides the chart section when either is missing. Values failing their range
     * checks leave the layout's existing text.
     */
    private void updateSleepValues() {

        // Debug logging of each sleep period's duration and status.
        for (DayData.SleepData data : dataDay.sleepData()) {
            Timber.d("Slept for %s minutes, quality %s", data.getDuration(), data.getStatus());
        }

        if (dataDay.getSleepMonitorSleepTime() != null && dataDay.getSleepMonitorWakeupTime() != null) {

            // "da" and "fino a"
            if (dataDay.getSleepMonitorSleepTime() != null || dataDay.getSleepMonitorWakeupTime() != null) {
                sonnoDa.setText(String.format(Locale.getDefault(),
                        "%s %02d:%02d",
                        getString(R.string.bottom_bar_sleep_da),
                        dataDay.getSleepTime().toLocalTime().getHourOfDay(),
                        dataDay.getSleepTime().toLocalTime().getMinuteOfHour()));

                sonnoFinoA.setText(String.format(Locale.getDefault(),
                        "%s %02d:%02d",
                        getString(R.string.bottom_bar_sleep_fino_a),
                        dataDay.getWakeupTime().toLocalTime().getHourOfDay(),
                        dataDay.getWakeupTime().toLocalTime().getMinuteOfHour()));
            }

            // light sleep
            if (dataDay.getSleepMonitorLightSleepMinutes() > 0L && dataDay.getSleepMonitorLightSleepMinutes() < 24 * 60) {
                // Minutes are shown by turning them into a time of day, so only 1 to 1439 minutes
                // pass the check above; 95 minutes becomes 01:35.
                final LocalTime lightSleepLocalTime = DateTimeManager.getLocalTimeFromMinutes(
                        (int) dataDay.getSleepMonitorLightSleepMinutes());
                final String timeInterval = String.format(Locale.getDefault(),
                        "%02d:%02d",
                        lightSleepLocalTime.getHourOfDay(),
                        lightSleepLocalTime.getMinuteOfHour());
                sonnoLeggeroValue.setText(timeInterval);
            }

            // deep sleep
            if (dataDay.getSleepMonitorDeepSleepMinutes() > 0L && dataDay.getSleepMonitorDeepSleepMinutes() < 24 * 60) {
                // Same conversion and range as light sleep: 480 minutes reads 08:00.
                final LocalTime deepSleepLocalTime = DateTimeManager.getLocalTimeFromMinutes(
                        (int) dataDay.getSleepMonitorDeepSleepMinutes());
                final String timeInterval = String.format(Locale.getDefault(),
                        "%02d:%02d",
                        deepSleepLocalTime.getHourOfDay(),
                        deepSleepLocalTime.getMinuteOfHour());
                sonnoProfondoValue.setText(timeInterval);
            }
        } else {

            // Without both bounds there is nothing to chart, so the section is removed from the
            // layout.
            graficoSonnoLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Fills steps, distance, calories and sleep totals from dataDay and compares steps and sleep
     * with the user's goals. Each progress is a percentage of the goal capped at 100; the
     * goal-reached label and green colour show only when the uncapped value is above 100.
     */
    private void getValuesFromDatabase() {

        //PASSI STEPS && DISTANZA DISTANCE

        int steps = (int) dataDay.getPedometerSteps();

        // Float division: 5000 steps against a 10000 goal gives 0.5, then 50. 12000 steps gives
        // 120, capped to 100 and marked reached. Exactly meeting the goal gives 100 and stays in
        // the black, not-reached state. A zero goal with any steps gives infinity, which is also
        // capped.
        float progress = (float) steps * 1.0f / (float) userProfile.getStepsGoal(context);
        progress = progress * 100f;

        if (progress > 100f) {

            progress = 100f;
            passiObiettivoRaggiunto.setVisibility(View.VISIBLE);
            passiProgressBar.setProgressColor(ContextCompat.getColor(context, R.color.colorGlobalGreen));
            passiProgressBarFissa.setBackgroundColor(ContextCompat.getColor(context, R.color.colorGlobalGreen));
        } else {

            passiObiettivoRaggiunto.setVisibility(View.INVISIBLE);
            passiProgressBar.setProgressColor(ContextCompat.getColor(context, R.color.black));
            passiProgressBarFissa.setBackgroundColor(ContextCompat.getColor(context, R.color.black));
        }

        passiValue.setText(String.valueOf(steps));
        passiProgressBar.setProgress(progress);

        // The stored distance is divided by 1000 before being treated as kilometres, so 2500
        // becomes 2.5; the unit label is chosen separately through UnitLocale.isMetric.
        Distance distance = Distance.distanceFromKm(dataDay.getPedometerDistance() / 1000.0f);
        String unit = getString(R.string.workout_in_progress_km);
        if (!UnitLocale.isMetric(null)) {
            unit = getString(R.string.workout_in_progress_m);
        }
        String distanceText = distance.getLocalizedTextRepresentation() + " " + unit;
        distanzaValue.setText(distanceText);

        //CALORIE CALORIES
        int calories = (int) dataDay.getPedometerCalories();
        calorieValue.setText(String.valueOf(calories));

        //SLEEP
        int sleepMinutes = (int) dataDay.getSleepMonitorSleepMinutes();
        // The first two entries are passed on as hours and minutes for the sleep text.
        int[] timeInterval = DateTimeManager.getTimeIntervalFromMinutes(sleepMinutes);

        // Same percentage rule as steps, with the goal converted to minutes: 420 minutes slept
        // against an 8-hour goal of 480 gives 87.5.
        progress = (float) sleepMinutes * 1.0f / (int) DateTimeManager.getMinutesFromHoursMinutes(userProfile.getSleepGoalHours(context), userProfile.getSleepGoalMinutes(context));
        progress = progress * 100f;

        if (progress > 100f) {

            progress = 100f;
            sonnoObiettivoRaggiunto.setVisibility(View.VISIBLE);
            sonnoProgressBar.setProgressColor(ContextCompat.getColor(context, R.color.colorGlobalGreen));
            sonnoProgressBarFissa.setBackgroundColor(ContextCompat.getColor(context, R.color.colorGlobalGreen));
        } else {

            sonnoObiettivoRaggiunto.setVisibility(View.INVISIBLE);
            sonnoProgressBar.setProgressColor(ContextCompat.getColor(context, R.color.black));
            sonnoProgressBarFissa.setBackgroundColor(ContextCompat.getColor(context, R.color.black));
        }

        sonnoProgressBar.setProgress(progress);

        sonnoValue.setText(DateTimeManager.formatHourFromHoursMinutes(timeInterval[0], timeInterval[1]));
    }

    /**
     * Shows the date in upper case, as formatted by DateTimeManager.
     */
    private void setTitleData(String date) {

        String titleText = DateTimeManager.formatDataFromString(date).toUpperCase();

        titleData.setText(titleText);
    }

    /**
     * An arrow is made INVISIBLE, keeping its space in the layout, when there is no day on that
     * side.
     */
    private void setArrowsNavigation() {

        if (dataDay.hasPreviousDay() && dataDay.hasNextDay()) {

            titleLeftArrow.setVisibility(View.VISIBLE);
            titleRightArrow.setVisibility(View.VISIBLE);
        } else {

            if (!dataDay.hasPreviousDay()) {
                titleLeftArrow.setVisibility(View.INVISIBLE);
            }
            if (!dataDay.hasNextDay()) {
                titleRightArrow.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Wires the measure button. A tap swaps the button for the measuring layout and asks the
     * device container to start; success is not handled here because the value comes through the
     * broadcast receiver. On failure the button returns with a toast.
     */
    private void getHeartRateMeasure() {

        buttonMeasureHR.setOnClickListener((v) -> {

            final BeatHRActivity activity = (BeatHRActivity) getActivity();

            isHeartRateMeasure = false;

            buttonMeasureHR.setVisibility(View.GONE);

            heartRateMeasureLayout.setVisibility(View.VISIBLE);

            activity.getDeviceContainer().startMeasuringHeartRate(success -> {

                // The callback's result arrives as an object and is unboxed as a Boolean.
                if (!(Boolean) success) {

                    // Skips the UI update once the fragment is no longer attached to a
                    // BeatHRActivity, since getActivity() then returns null and instanceof fails.
                    if (getActivity() instanceof BeatHRActivity) {

                        // View changes are posted to the UI thread because this code does not fix
                        // which thread runs the callback.
                        activity.runOnUiThread(() -> {

                            Toast.makeText(activity, getString(R.string.core_button_connection_failed), Toast.LENGTH_SHORT).show();
                            buttonMeasureHR.setVisibility(View.VISIBLE);

                            heartRateMeasureLayout.setVisibility(View.GONE);
                        });

                    }
                }
            });
        });
    }

    /**
     * Each arrow replaces this fragment in the container with a new one for the adjacent day. The
     * date goes out through getDate().toString() and comes back through convertStringToLocalDate
     * in onResume, so those formats must agree.
     */
    private void setListener() {

        titleLeftArrow.setOnClickListener((view) -> {

            DayData prevDay = dataDay.previousDay();
            getFragmentManager().beginTransaction().replace(R.id.fragment_container_device_beat_hr, BeatHRSummaryFragment.newInstance(prevDay.getDate().toString())).commit();
        });

        titleRightArrow.setOnClickListener((view) -> {

            DayData nextDay = dataDay.nextDay();
            getFragmentManager().beginTransaction().replace(R.id.fragment_container_device_beat_hr, BeatHRSummaryFragment.newInstance(nextDay.getDate().toString())).commit();
        });
    }

    /**
     * Relies on Fonts.init and on every view field being bound. Icon and arrow views get the
     * iconic face, labels the light face and values the medium face.
     */
    private void setFonts() {

        Typeface iconicFont = Fonts.getIconicFont();
        Typeface mediumFont = Fonts.getMediumFont();
        Typeface lightFont = Fonts.getLightFont();
        Typeface boldFont = Fonts.getBoldFont();

        titleData.setTypeface(mediumFont);
        titleLeftArrow.setTypeface(iconicFont);
        titleRightArrow.setTypeface(iconicFont);
        passiIcon.setTypeface(iconicFont);
        passiText.setTypeface(lightFont);
        passiValue.setTypeface(mediumFont);
        distanzaIcon.setTypeface(iconicFont);
        distanzaText.setTypeface(lightFont);
        distanzaValue.setTypeface(mediumFont);
        calorieIcon.setTypeface(iconicFont);
        calorieText.setTypeface(lightFont);
        calorieValue.setTypeface(mediumFont);
        sonnoIcon.setTypeface(iconicFont);
        sonnoText.setTypeface(lightFont);
        sonnoValue.setTypeface(mediumFont);
        sonnoDa.setTypeface(lightFont);
        sonnoFinoA.setTypeface(lightFont);
        sonnoLeggeroText.setTypeface(lightFont);
        sonnoProfondoText.setTypeface(lightFont);
        sonnoLeggeroValue.setTypeface(mediumFont);
        sonnoProfondoValue.setTypeface(mediumFont);
        awakeText.setTypeface(lightFont);
        awakeValue.setTypeface(mediumFont);
        hrText.setTypeface(lightFont);
        measureHrTextValue.setTypeface(mediumFont);
        titleFatigue.setTypeface(lightFont);
        heartIcon.setTypeface(iconicFont);
        goalTextView.setTypeface(boldFont);
    }

    /**
     * Looks up every view by id in the inflated layout; must run before any method that touches
     * these fields.
     */
    private void getViewsReferences(View view) {

        titleData = view.findViewById(R.id.device_beat_hr_summary_title_data);
        titleLeftArrow = view.findViewById(R.id.device_beat_hr_summary_left_arrow);
        titleRightArrow = view.findViewById(R.id.device_beat_hr_summary_right_arrow);
        passiIcon = view.findViewById(R.id.summary_passi_icon);
        passiText = view.findViewById(R.id.summary_passi_text);
        passiValue = view.findViewById(R.id.summary_passi_value);
        passiObiettivoRaggiunto = view.findViewById(R.id.summary_passi_obiettivo_raggiunto);
        distanzaIcon = view.findViewById(R.id.summary_distanza_icon);
        distanzaText = view.findViewById(R.id.summary_distanza_text);
        distanzaValue = view.findViewById(R.id.summary_distanza_value);
        calorieIcon = view.findViewById(R.id.summary_calorie_icon);
        calorieText = view.findViewById(R.id.summary_calorie_text);
        calorieValue = view.findViewById(R.id.summary_calorie_value);
        sonnoIcon = view.findViewById(R.id.summary_sonno_icon);
        sonnoText = view.findViewById(R.id.summary_sonno_text);
        sonnoValue = view.findViewById(R.id.summary_sonno_value);
        sonnoObiettivoRaggiunto = view.findViewById(R.id.summary_sonno_obiettivo_raggiunto);
        passiProgressBar = view.findViewById(R.id.summary_passi_progressbar);
        passiProgressBarFissa = view.findViewById(R.id.summary_passi_progressbar_fissa);
        sonnoProgressBar = view.findViewById(R.id.summary_sonno_progressbar);
        sonnoProgressBarFissa = view.findViewById(R.id.summary_sonno_progressbar_fissa);
        graficoSonnoLayout = view.findViewById(R.id.summary_sonno_chart_layout);
        sonnoDa = view.findViewById(R.id.sleep_from_label);
        sonnoFinoA = view.findViewById(R.id.sleep_to_label);
        sonnoLeggeroText = view.findViewById(R.id.summary_sonno_leggero_text);
        sonnoLeggeroValue = view.findViewById(R.id.light_sleep_value);
        sonnoProfondoText = view.findViewById(R.id.summary_sonno_profondo_text);
        sonnoProfondoValue = view.findViewById(R.id.deep_sleep_value);
        awakeText = view.findViewById(R.id.awake_label);
        awakeValue = view.findViewById(R.id.awake_value);
        goalTextView = view.findViewById(R.id.goal_text_view);
        goalLine = view.findViewById(R.id.goal_line_view);
        heartRateMeasureLayout = view.findViewById(R.id.measure_heart_rate_ll);
        buttonMeasureHR = view.findViewById(R.id.button_measure_heart_rate);
        heartIcon = view.findViewById(R.id.heart_icon);
        hrText = view.findViewById(R.id.hr_text);
        progressBarHeartRate = view.findViewById(R.id.progress_bar_heart_rate);
        measureHrTextValue = view.findViewById(R.id.text_measure_hr_value);
        sleepChartView = (SleepChartView) view.findViewById(R.id.sleep_chart_view);
        titleFatigue = view.findViewById(R.id.summary_fatigue_title);
        layoutFatigueItems = view.findViewById(R.id.summary_fatigue_items_ll);
        layoutFatigue = view.findViewById(R.id.summary_fatigue_ll);

    }

    /**
     * Handles heart-rate broadcasts while the fragment is resumed, replacing the spinner with the
     * value. Runs on the main thread, as registerReceiver without a handler delivers there, so
     * touching views is allowed.
     */
    private final BroadcastReceiver mHRUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            // -1 marks a missing extra, so any value of 0 or more is shown, including 0.
            final int hrCurrent = intent.getIntExtra("hr.frequency", -1);

            if (hrCurrent > -1) {

                progressBarHeartRate.setVisibility(View.GONE);
                measureHrTextValue.setVisibility(View.VISIBLE);
                measureHrTextValue.setText(String.valueOf(hrCurrent));
                isHeartRateMeasure = true;

                Timber.d("Current HR: %s", hrCurrent);
            }
        }
    };
}
