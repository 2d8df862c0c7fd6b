/*
 * Shows a finished workout's altitude and speed chart, its summary figures and a per-lap table for
 * one exercise id passed in the launching intent. Chart points and lap rows come from downsampled
 * track samples cached as JSON files in the app cache directory. When a cache file is missing, a
 * downsampler builds the samples, saves them and hands them back through a callback. Summary
 * figures, chart ranges and lap length are read from the exercise's database row. The activity
 * itself is the chart's data source, serving values from the chart sample list and from range
 * fields that loadGraphData fills in before it gives the chart this source.
 */
package it.brilavik.golife.workoutcompleted;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bluetooth.grafici.charts.ChartView;
import bluetooth.grafici.charts.data.DataSource;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import database.DatabaseAdapter;

import it.brilavik.golife.Fonts;
import it.brilavik.golife.GoLifeApplication;
import it.brilavik.golife.R;
import it.brilavik.golife.menu.UserProfile;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalTime;

import rx.functions.Action1;

import timber.log.Timber;

import utils.DateTimeManager;
import utils.Measurements.Altitude;
import utils.Measurements.Distance;
import utils.Measurements.Speed;
import utils.UnitLocale;
import utils.Utility;
import utils.track_downsampling.SampleCharts;
import utils.track_downsampling.TapeDownSampler;
import utils.ui.GoLifeCompatActivity;

/**
 * Stats chart Altitude and Speed
 * Big Activity
 **/
public class StatsAltSpeedBigActivity extends GoLifeCompatActivity implements DataSource {

    private static final String TAG = "AltSpeedBigActivity";

    /**
     * Exercise row id read from the intent extra. The value -1 skips all loading and leaves only
     * the toolbar and fonts set up.
     */
    private int exerciseId;

    private static final String EXTRA_EXERCISE_ID = "exercise_id";

    private TextView mDistanceImage;
    private TextView mDistanceTv;

    private TextView mVelocitaAvgImage;
    private TextView mVelocitaAvgTv;

    private TextView mVelocitaMaxImage;
    private TextView mVelocitaMaxTv;

    private TextView mElGainImage;
    private TextView mElGainTv;

    private TextView mAltitudeMinImage;
    private TextView mAltitudeMinTv;

    private TextView mAltitudeMaxImage;
    private TextView mAltitudeMaxTv;

    private TextView mToolbarLogoIcon;
    private TextView mToolbarTitle;

    private TextView rvIconDistance;
    private TextView rvIconTime;
    private TextView rvIconSpeed;
    private TextView rvIconAltitude;

    private TextView labelAltitudeBlackTv;
    private TextView labelSpeedGreenTv;

    private RecyclerView rvStatsAltSpeed;

    private Toolbar mToolbar;
    private UserProfile userProfile;
    private Context context;
    private ItemStatsAltSpeedAdapter adapter;
    /**
     * Lap rows for the table, already stripped of samples that report no data.
     */
    private ArrayList<SampleCharts> samplesArrayForLaps;
    /**
     * Chart points, filtered the same way. Its size sets the chart's X point count and bounds
     * every xIndex the chart asks for.
     */
    private ArrayList<SampleCharts> samplesArrayForChart;
    private DatabaseAdapter mDatabaseHelper;

    private ChartView chartViewStats;

    /**
     * Y ranges for the two chart series. loadGraphData sets them, and getMaximumValueForSeries and
     * getMinimumValueForSeries read them.
     */
    double maxSpeed;
    double maxAltitude;
    double minAltitude;
    double minSpeed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the layout draw behind the system bars. The insets listener below adds back the
        // toolbar margin and bottom padding it needs.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        setContentView(R.layout.activity_stats_alt_speed_big);

        WindowInsetsControllerCompat windowInsetsController = WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
        if (windowInsetsController != null) {
            // Light status bar appearance means the status bar icons are drawn dark.
            windowInsetsController.setAppearanceLightStatusBars(true);
        }

        context = getApplicationContext();
        userProfile = new UserProfile();
        mDatabaseHelper = new DatabaseAdapter(this);

        Fonts.init(getResources());

        // View fields are looked up before the insets listener, the toolbar setup and setFonts,
        // because all of them dereference these fields.
        getViewsReferences();
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, windowInsets) -> {
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) mToolbar.getLayoutParams();
            // Pushes the toolbar below the top system bar inset and pads the content above the
            // bottom one. Returning CONSUMED stops the insets from reaching child views.
            mlp.topMargin = insets.top;
            mToolbar.setLayoutParams(mlp);
            v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), insets.bottom);

            return WindowInsetsCompat.CONSUMED;
        });
        setToolbar();
        setToolbarTitle();
        setFonts();

        // getInt returns 0 when the key is missing, so only an explicit -1 turns loading off.
        // getExtras() must be non-null, so the intent has to carry extras.
        exerciseId = getIntent().getExtras().getInt(EXTRA_EXERCISE_ID);
        if (exerciseId != -1) {
            String cacheFilenameChart = generateFilenameForExerciseChart(exerciseId);
            String filePath = context.getCacheDir().getAbsolutePath() + File.separator + cacheFilenameChart;
            File file = new File(filePath);

            // Both lists exist before any load starts, so the downsampling callbacks and the cache
            // branches only append to them.
            samplesArrayForChart = new ArrayList<>();
            samplesArrayForLaps = new ArrayList<>();
            if (!file.exists()) {
                // No cache file, so downsample now. The callback drops samples with no data,
                // appends the rest and rebuilds the views. A null result, from an error, leaves
                // the list as it is.
                preDownsampleExerciseChart(exerciseId, (Action1) samples -> {
                    if (samples != null) {
                        final ArrayList<SampleCharts> filteredArray =
                                new Utility.Filter<SampleCharts>().filterArray((ArrayList<SampleCharts>) samples, sampleCharts -> !sampleCharts.hasNoData());

                        samplesArrayForChart.addAll(filteredArray);
                        populateViewsIfReady();
                    }
                });
            } else {
                // Cache hit. The saved samples are read and filtered synchronously, and the call
                // at the end of this block builds the views.
                final ArrayList<SampleCharts> filteredArray =
                        new Utility.Filter<SampleCharts>().filterArray(loadSamplesFromCache(generateFilenameForExerciseChart(exerciseId)), sampleCharts -> !sampleCharts.hasNoData());

                samplesArrayForChart.addAll(filteredArray);
            }

            // Same steps for the lap samples, whose cache name also depends on the unit system.
            cacheFilenameChart = generateFilenameForExerciseLaps(exerciseId);
            filePath = context.getCacheDir().getAbsolutePath() + File.separator + cacheFilenameChart;
            file = new File(filePath);
            if (!file.exists()) {
                preDownsampleExerciseLaps(exerciseId, (Action1) samples -> {
                    if (samples != null) {
                        final ArrayList<SampleCharts> filteredArray =
                                new Utility.Filter<SampleCharts>().filterArray((ArrayList<SampleCharts>) samples, sampleCharts -> !sampleCharts.hasNoData());

                        samplesArrayForLaps.addAll(filteredArray);
                        populateViewsIfReady();
                    }
                });
            } else {
                final ArrayList<SampleCharts> filteredArray =
                        new Utility.Filter<SampleCharts>().filterArray(loadSamplesFromCache(generateFilenameForExerciseLaps(exerciseId)), sampleCharts -> !sampleCharts.hasNoData());

                samplesArrayForLaps.addAll(filteredArray);
            }
            // Labels and summary figures come from the database, independent of the sample lists.
            // populateViewsIfReady then draws the chart and lap table from whatever samples are
            // already in place.
            populateLabels();
            updateExerciseData();
            populateViewsIfReady();
        }

    }

    /**
     * Serialises the samples as JSON with an explicit list TypeToken so Gson keeps the element
     * type, then writes the JSON under the given cache file name.
     */
    protected static void saveSamplesInCache(List<SampleCharts> samples, String cacheFilename) {
        Gson gson = new Gson();
        Type type = new TypeToken<List<SampleCharts>>() {
        }.getType();
        String json = gson.toJson(samples, type);
        Utility.saveFileInCache(cacheFilename, json);
    }

    protected ArrayList<SampleCharts> loadSamplesFromCache(String cacheFilename) {
        String json = Utility.getJsonFromCache(cacheFilename);

        Gson gson = new Gson();
        Type listType = new TypeToken<List<SampleCharts>>() {
        }.getType();

        // Gson builds an ArrayList for a List target type, which makes the cast hold. The caller
        // filters the result straight away.
        return (ArrayList<SampleCharts>) gson.fromJson(json, listType);
    }

    /**
     * Runs at the end of onCreate and again from each downsampling callback. Each time it re-reads
     * the chart ranges and rebuilds the lap adapter from the current list contents.
     */
    protected void populateViewsIfReady() {
        if (samplesArrayForLaps != null && samplesArrayForChart != null) {
            loadGraphData();
            populateRecyclerView();
            unlockUiOnUiThread();
        } else lockUiOnUiThread();
    }

    @Override
    protected String progressDialogTitle() {
        // Title text the base activity requests for its progress dialog.
        return getString(R.string.device_scales_lockui_rilevazione_dati_in_corso);
    }

    public static String generateFilenameForExerciseChart(int exerciseId) {
        // Example: exercise 42 caches its chart as ChartsArray2_42.dat.
        return "ChartsArray2_" + exerciseId + ".dat";
    }

    public static String generateFilenameForExerciseLaps(int exerciseId) {
        // The unit system is part of the lap cache name because lap length depends on it. Exercise
        // 42 becomes LapsArray2_MM42.dat in metric and LapsArray2_IM42.dat otherwise, so after a
        // unit switch laps are computed again instead of reusing the old file.
        String prefix = "IM";
        if (UnitLocale.isMetric(null)) {
            prefix = "MM";
        }
        return "LapsArray2_" + prefix + exerciseId + ".dat";
    }

    /**
     * Runs the downsampler for one exercise and reports through callback once. It passes the
     * samples after saving them to the cache, or null on a reported error or a thrown exception.
     */
    public static void preDownsampleExercise(int exerciseId, int numSamples, Distance samplesDistance, String cacheFilename, final Action1 callback) {
        try {
            new TapeDownSampler<>(SampleCharts.class)
                    .downSampleCoordinates(exerciseId, numSamples, samplesDistance)
                    .whenReady(samples -> {
                        // Saving comes before the callback, so a later open finds the file and
                        // takes the cache branch in onCreate.
                        saveSamplesInCache(samples, cacheFilename);
                        callback.call(samples);
                    })
                    .whenError(() -> {
                        Timber.e("Error downsampling");
                        callback.call(null);
                    })
                    .start();
        } catch (Exception exception) {
            Timber.e("Exception while downsampling: %s", exception.getMessage());
            callback.call(null);
        }
    }

    public static void preDownsampleExerciseChart(int exerciseId, final Action1 callback) {
        // Chart samples use a fixed count of 300 points and no distance step.
        preDownsampleExercise(exerciseId, 300, null, generateFilenameForExerciseChart(exerciseId), callback);
    }

    public static void preDownsampleExerciseLaps(int exerciseId, final Action1 callback) {
        // Lap samples use count 0 with a distance step of one lap length. populateRecyclerView
        // reads them back as one sample per lap.
        preDownsampleExercise(exerciseId, 0, getLapLength(exerciseId), generateFilenameForExerciseLaps(exerciseId), callback);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logs the screen view each time the activity comes to the foreground.
        GoLifeApplication.sendFireBaseAnalyticsScreen(StatsAltSpeedBigActivity.this, "WRK.Workout.Summary.Speed", null);
    }

    // update exercise data on view
    private void updateExerciseData() {
        // Opens the activity's adapter for this one query and closes it at the end, after the
        // cursor.
        mDatabaseHelper.open();
        Cursor exerciseCursor = mDatabaseHelper.getExercise(exerciseId);
        Speed speed, tSpeed;
        Altitude altitude, altitudeMin, altitudeMax;
        Distance distance;
        if (exerciseCursor != null) {
            if (exerciseCursor.moveToFirst()) {
                // Distanza misurata in Km. Converto in metri
                float distanceInMetric = exerciseCursor.getFloat(exerciseCursor.getColumnIndex("distance")) * 1000.0f;
                // Example: a stored 12.5 becomes 12500 before Distance formats it in the user's
                // units.
                distance = new Distance(distanceInMetric);
                mDistanceTv.setText(String.valueOf(distance.getLocalizedTextRepresentationWithUnits()));

                // Velocita' media
                final double speedInKph = exerciseCursor.getDouble(exerciseCursor.getColumnIndex("speed"));
                // Speeds are stored in km/h and passed to Speed unconverted.
                speed = new Speed(speedInKph);
                // Velocita' massima
                final double topSpeedInKph = exerciseCursor.getDouble(exerciseCursor.getColumnIndex("max_speed"));
                tSpeed = new Speed(topSpeedInKph);

                mVelocitaAvgTv.setText(String.valueOf(speed.getLocalizedSpeedWithUnits()));
                mVelocitaMaxTv.setText(String.valueOf(tSpeed.getLocalizedSpeedWithUnits()));

                // Dislivello
                final float elevationGainInMt = exerciseCursor.getFloat(exerciseCursor.getColumnIndex("elevation_gain"));
                // Elevation values go to Altitude in metres as stored.
                altitude = new Altitude(elevationGainInMt);
                mElGainTv.setText(String.valueOf(altitude.getLocalizedAltitudeWithUnits()));

                // Altitudine minima
                final float altMinInMt = exerciseCursor.getFloat(exerciseCursor.getColumnIndex("elevation_min"));
                altitudeMin = new Altitude(altMinInMt);
                // Altitudine massima
                final float altMaxInMt = exerciseCursor.getFloat(exerciseCursor.getColumnIndex("elevation_max"));
                altitudeMax = new Altitude(altMaxInMt);
                mAltitudeMinTv.setText(String.valueOf(altitudeMin.getLocalizedAltitudeWithUnits()));
                mAltitudeMaxTv.setText(String.valueOf(altitudeMax.getLocalizedAltitudeWithUnits()));

            }
            // close cursor
            exerciseCursor.close();
        }
        mDatabaseHelper.close();
    }

    // activity types 23 and 24 get 5 km / 5 mi laps on workouts longer than 20
    private static Distance getLapLength(int exerciseId) {
        // Starts at 1000 m. For activity types 23 and 24, a total above 20 km raises it to 5 km.
        Distance lapLength = new Distance(1000.f);
        final int activityType = getIntValueFromDb(exerciseId, "activity");
        // Activity type and total distance each trigger their own database query. Distance is
        // stored in km and scaled to metres here.
        Distance totDistance = new Distance((float) getDoubleValueFromDb(exerciseId, "distance") * 1000);
        if (activityType == 23 || activityType == 24) {
            if (totDistance.getKm() > 20f) lapLength.setKm(5f);
        }
        // Imperial replaces any metric result with 1 mile, then applies the 20-mile rule. A 30 km
        // workout of type 23 therefore gets 5 km laps in metric but 1-mile laps in imperial, since
        // 30 km is under 20 miles.
        if (UnitLocale.getDefault() == UnitLocale.Imperial) {
            lapLength.setMiles(1f);
            if (activityType == 23 || activityType == 24) {
                if (totDistance.getMiles() > 20f) lapLength.setMiles(5f);
            }
        }
        return lapLength;
    }

    private void populateLabels() {
        String altLabel, velLabel;

        if (UnitLocale.isMetric(null)) {
            // Unit labels for the chart, matching the units getLabelForYInSeries uses for the axis
            // values.
            altLabel = getString(R.string.workout_in_progress_m).toUpperCase();
            velLabel = getString(R.string.workout_in_progress_kmh).toUpperCase();
        } else {
            altLabel = getString(R.string.workout_in_progress_ft).toUpperCase();
            velLabel = getString(R.string.workout_in_progress_mph).toUpperCase();
        }
        labelAltitudeBlackTv.setText(altLabel);
        labelSpeedGreenTv.setText(velLabel);
    }

    private void loadGraphData() {
        // Ranges are re-read from the database on each call, one query per column.
        minSpeed = getDoubleValueFromDb(exerciseId, "min_speed");
        maxSpeed = getDoubleValueFromDb(exerciseId, "max_speed");
        minAltitude = getDoubleValueFromDb(exerciseId, "elevation_min");
        maxAltitude = getDoubleValueFromDb(exerciseId, "elevation_max");
        // Puts the speeds in order: a stored min of 25 and max of 0 become 0 and 25. Equal values
        // stay as they are.
        if (minSpeed >= maxSpeed) {
            double temp = minSpeed;
            minSpeed = maxSpeed;
            maxSpeed = temp;
        }
        // With a stored maximum altitude of 0, the altitude axis uses a fixed range of 300 to 600
        // instead of the stored values.
        if (maxAltitude == 0) {
            minAltitude = 300;
            maxAltitude = 600;
        }

        // The X point count is set before the data source, so the chart knows how many chart
        // samples it may index.
        chartViewStats.setNumberOfXAxisPoints(samplesArrayForChart.size());
        chartViewStats.setDataSource(this);
    }

    // populate recycler view
    private void populateRecyclerView() {

        ArrayList<ItemStatsAltSpeedModel> mModels = new ArrayList<>();

        // The loop variable shadows the field of the same name. Inside the loop it is a single lap
        // sample.
        for (SampleCharts samplesArrayForLaps : samplesArrayForLaps) {
            final short lap = samplesArrayForLaps.getLapNumber();
            final Distance dist = new Distance((float) samplesArrayForLaps.getDeltaDistance());
            String distText = dist.getLocalizedTextRepresentationWithUnits();

            // Lap time shows as mm:ss under an hour and H:mm:ss from one hour on. For example,
            // 3725 s shows 1:02:05 and 125 s shows 02:05.
            final LocalTime localTimeFromSeconds = DateTimeManager.getLocalTimeFromSeconds((long) samplesArrayForLaps.getTimePeriod());
            String localTimeHrFormat = "mm:ss";
            if (localTimeFromSeconds.getHourOfDay() >= 1) {
                localTimeHrFormat = "H:mm:ss";
            }
            final String timePeriodText = localTimeFromSeconds.toString(localTimeHrFormat);
            final Speed speed = new Speed(samplesArrayForLaps.getLapSpeed());
            final String speedText = speed.getLocalizedSpeedWithUnits();
            final Altitude deltaAltitude = new Altitude((float) samplesArrayForLaps.getLapDeltaAltitude());
            final String deltaAltitudeText = deltaAltitude.getLocalizedAltitudeWithUnits();
            mModels.add(new ItemStatsAltSpeedModel(lap, distText, timePeriodText, speedText, deltaAltitudeText));
        }

        // A fresh adapter replaces any previous one each time populateViewsIfReady runs.
        adapter = new ItemStatsAltSpeedAdapter(context, mModels);
        rvStatsAltSpeed.setAdapter(adapter);
        rvStatsAltSpeed.setLayoutManager(new LinearLayoutManager(context));
        // Turning nested scrolling off leaves scrolling to an enclosing scrolling parent.
        rvStatsAltSpeed.setNestedScrollingEnabled(false);
        adapter.notifyDataSetChanged();
    }

    /**
     * Each call runs a fresh query through getWorkoutRow and reads one column from its first row.
     */
    private static double getDoubleValueFromDb(int exerciseId, String column) {
        final Cursor exercise = getWorkoutRow(exerciseId);
        return exercise.getDouble(exercise.getColumnIndex(column));
    }

    private static int getIntValueFromDb(int exerciseId, String column) {
        final Cursor exercise = getWorkoutRow(exerciseId);
        return exercise.getInt(exercise.getColumnIndex(column));
    }

    /**
     * Uses the application context, so static callers such as getLapLength need no activity. The
     * adapter is closed before the cursor is returned. Null comes back when the query yields no
     * cursor or no row.
     */
    private static Cursor getWorkoutRow(int exerciseId) {
        DatabaseAdapter mDbAdapter = new DatabaseAdapter(GoLifeApplication.getContext());
        mDbAdapter.open();
        final Cursor exercise = mDbAdapter.getExercise(exerciseId);
        if (exercise != null) {
            if (exercise.moveToFirst()) {
                mDbAdapter.close();
                return exercise;
            }
        }
        return null;
    }

    @Override
    public float getYValueForX(int xIndex, int series) {
        // Series 0 is altitude and any other series is speed. xIndex must be below the chart list
        // size.
        if (series == 0) {
            return (float) samplesArrayForChart.get(xIndex).getAltitude();
        } else
            return (float) samplesArrayForChart.get(xIndex).getSpeed();
    }

    @Override
    public int getNumberOfValuesInSeries(int series) {
        return samplesArrayForChart.size();
    }

    @Override
    public float getMaximumValueForSeries(int series) {
        return (float) (series == 0 ? maxAltitude : maxSpeed);
    }

    @Override
    public float getMinimumValueForSeries(int series) {
        float minV = (float) (series == 0 ? minAltitude : minSpeed);
        return minV;
    }

    @Override
    public float getTargetValue() {
        // No target line value; it returns 0.
        return 0;
    }

    @Override
    public int getNumberOfSeries() {
        // Two series: altitude as 0 and speed as 1.
        return 2;
    }

    @Override
    public String getLabelForYInSeries(float yValue, int series) {
        if (series == 0) {
            Altitude mAltitude = new Altitude(yValue);
            if (UnitLocale.isMetric(null)) {
                // Axis labels show whole metres or feet for altitude and one decimal of km/h or
                // mph for speed, without units. The units appear in the labels set by
                // populateLabels.
                return String.format("%.0f", mAltitude.getMeters());
            } else return String.format("%.0f", mAltitude.getFeet());
        } else {
            Speed mSpeed = new Speed(yValue);
            if (UnitLocale.isMetric(null)) {
                return String.format("%.1f", mSpeed.getKmsPerHour());
            } else return String.format("%.1f", mSpeed.getMilesPerHour());
        }
    }

    @Override
    public String getLabelForX(int xIndex) {
        // Time from start is formatted like the lap times: mm:ss, or H:mm:ss once an hour is
        // reached.
        final LocalTime localTimeFromSeconds = DateTimeManager.getLocalTimeFromSeconds((long) samplesArrayForChart.get(xIndex).getTimeFromStart());
        String localTimeHrFormat = "mm:ss";
        if (localTimeFromSeconds.getHourOfDay() >= 1) {
            localTimeHrFormat = "H:mm:ss";
        }
        return localTimeFromSeconds.toString(localTimeHrFormat);
    }

    @Override
    public String getLabelForYByXInSeries(int xIndex, int series) {
        // Per-point labels include units, unlike the axis labels.
        final Altitude mAltitude = new Altitude((float) samplesArrayForChart.get(xIndex).getAltitude());
        final Speed mSpeed = new Speed((float) samplesArrayForChart.get(xIndex).getSpeed());
        if (series == 0) {
            return String.format("%s", mAltitude.getLocalizedAltitudeWithUnits());
        } else {
            return String.format("%s", mSpeed.getLocalizedSpeedWithUnits());
        }
    }

    @Override
    public String getTitleForSeries(int series) {
        // Series have no title text.
        return "";
    }

    // set toolbar
    private void setToolbar() {
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            // The default title is hidden, and setToolbarTitle writes the title into the toolbar's
            // own TextView.
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setIcon(android.R.color.transparent);
        }
    }

    // set toolbar title
    public void setToolbarTitle() {
        mToolbarTitle.setText(getString(R.string.workout_completed_allenamento).toUpperCase());
    }

    // set typefaces
    private void setFonts() {
        // The icon font goes on every icon TextView and the medium font on values and unit labels.
        // The regular font is used only for the toolbar title.
        Typeface icn = Fonts.getIconicFont();
        Typeface rgl = Fonts.getRegularFont();
        Typeface md = Fonts.getMediumFont();

        mToolbarTitle.setTypeface(rgl);
        mToolbarLogoIcon.setTypeface(icn);

        labelAltitudeBlackTv.setTypeface(md);
        labelSpeedGreenTv.setTypeface(md);

        mDistanceImage.setTypeface(icn);
        mDistanceTv.setTypeface(md);

        mVelocitaMaxImage.setTypeface(icn);
        mVelocitaMaxTv.setTypeface(md);

        mVelocitaAvgImage.setTypeface(icn);
        mVelocitaAvgTv.setTypeface(md);

        mElGainImage.setTypeface(icn);
        mElGainTv.setTypeface(md);

        mAltitudeMinImage.setTypeface(icn);
        mAltitudeMinTv.setTypeface(md);

        mAltitudeMaxImage.setTypeface(icn);
        mAltitudeMaxTv.setTypeface(md);

        rvIconDistance.setTypeface(icn);
        rvIconTime.setTypeface(icn);
        rvIconSpeed.setTypeface(icn);
        rvIconAltitude.setTypeface(icn);
    }

    private void getViewsReferences() {
        // All views come from activity_stats_alt_speed_big. This must run after setContentView and
        // before any method that touches these fields.
        mToolbar = findViewById(R.id.stats_alt_speed_big_toolbar);
        mToolbarTitle = findViewById(R.id.stats_alt_speed_big_toolbar_title);
        mToolbarLogoIcon = findViewById(R.id.stats_alt_speed_big_logo_icon);

        chartViewStats = findViewById(R.id.stats_alt_speed_big_chart_view);

        labelAltitudeBlackTv = findViewById(R.id.stats_alt_speed_big_label_black_altitude);
        labelSpeedGreenTv = findViewById(R.id.stats_alt_speed_big_label_green_speed);

        mDistanceImage = findViewById(R.id.stats_alt_speed_big_distance_left_icon);
        mDistanceTv = findViewById(R.id.stats_alt_speed_big_distance_text);

        mVelocitaAvgImage = findViewById(R.id.stats_alt_speed_big_speed_avg_left_icon);
        mVelocitaAvgTv = findViewById(R.id.stats_alt_speed_big_speed_avg_text);

        mVelocitaMaxImage = findViewById(R.id.stats_alt_speed_big_speed_max_left_icon);
        mVelocitaMaxTv = findViewById(R.id.stats_alt_speed_big_speed_max_text);

        mElGainImage = findViewById(R.id.stats_alt_speed_big_el_gain_left_icon);
        mElGainTv = findViewById(R.id.stats_alt_speed_big_el_gain_text);

        mAltitudeMinImage = findViewById(R.id.stats_alt_speed_big_altitude_min_left_icon);
        mAltitudeMinTv = findViewById(R.id.stats_alt_speed_big_altitude_min_text);

        mAltitudeMaxImage = findViewById(R.id.stats_alt_speed_big_altitude_max_left_icon);
        mAltitudeMaxTv = findViewById(R.id.stats_alt_speed_big_altitude_max_text);

        rvIconDistance = findViewById(R.id.stats_alt_speed_big_header_distance_icon);
        rvIconTime = findViewById(R.id.stats_alt_speed_big_header_time_icon);
        rvIconSpeed = findViewById(R.id.stats_alt_speed_big_header_speed_icon);
        rvIconAltitude = findViewById(R.id.stats_alt_speed_big_header_altitude_icon);

        rvStatsAltSpeed = findViewById(R.id.stats_alt_speed_big_recyclerview);

    }

}
