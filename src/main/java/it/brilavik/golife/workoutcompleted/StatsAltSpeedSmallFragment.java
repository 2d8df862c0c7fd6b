/*
 * Shows a small altitude and speed chart for one completed workout and opens the full-size chart
 * when it is tapped. onCreateView reads the exercise id and loads downsampled samples from a JSON
 * cache file if one exists; otherwise preDownsampleExercise computes them, writes that file and
 * calls back. Samples without data are filtered out, then visualizeChart sets the unit labels,
 * reads the min/max bounds from the workout's database row and makes this fragment the chart's
 * DataSource. The drawn chart is then swapped for a bitmap snapshot, which is cached per exercise.
 * samplesArray and the bound fields are shared state that the DataSource methods read, so they
 * must be filled before the chart draws.
 */
package it.brilavik.golife.workoutcompleted;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import bluetooth.grafici.charts.ChartViewFilled;
import bluetooth.grafici.charts.data.DataSource;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import database.DatabaseAdapter;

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
import utils.UnitLocale;
import utils.Utility;
import utils.track_downsampling.SampleCharts;
import utils.track_downsampling.TapeDownSampler;

/**
 * The fragment is its own chart DataSource: series 0 is altitude, any other series index is speed,
 * and each x is a position in samplesArray.
 */
public class StatsAltSpeedSmallFragment extends Fragment implements DataSource {

    private static final String ARG_EXERCISE_ID = "exercise_id";
    /**
     * Holds the same key string as ARG_EXERCISE_ID; this one names the intent extra sent to
     * StatsAltSpeedBigActivity.
     */
    private static final String EXTRA_EXERCISE_ID = "exercise_id";

    /**
     * Only an argument value of -1 skips loading, because Bundle.getInt returns 0, not -1, when
     * the key is absent.
     */
    private int exerciseId = -1;
    private double minAltitude;
    private double maxAltitude;
    private double minSpeed;
    private double maxSpeed;
    private Context context;
    private UserProfile userProfile;
    private static final String TAG = "StatsAltSpeedSmall";
    /**
     * Holds only samples that have data; it is appended to from the downsampling callback and
     * replaced in the cache branch.
     */
    private ArrayList<SampleCharts> samplesArray = new ArrayList<>();
    private ChartViewFilled chartViewFilled;
    private ImageView chartImageView;

    public StatsAltSpeedSmallFragment() {
        // Required empty public constructor
    }

    /**
     * Arguments survive when Android recreates the fragment through the empty constructor, so the
     * id is passed this way and not as a field.
     */
    public static StatsAltSpeedSmallFragment newInstance(int exercise_id) {
        StatsAltSpeedSmallFragment fragment = new StatsAltSpeedSmallFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_EXERCISE_ID, exercise_id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_stats_small, container, false);

        context = getActivity();
        userProfile = new UserProfile();

        // getArguments() is null unless arguments were set, so the fragment has to be built
        // through newInstance.
        exerciseId = getArguments().getInt(ARG_EXERCISE_ID);
        if (exerciseId != -1) {

            // check if items are already saved in file
            final String filenameCacheFileCharts = generateFilenameForExercise(exerciseId);

            // Whether this cache file exists decides between downsampling now and reading the
            // saved JSON.
            File fCheckChartArray = new File(context.getCacheDir().getAbsolutePath() + File.separator + filenameCacheFileCharts);

            if (!fCheckChartArray.exists()) {
                // A null response (downsampling error or exception) adds no samples and draws
                // nothing.
                Action1<ArrayList<SampleCharts>> chartsCB = new Action1<ArrayList<SampleCharts>>() {
                    @Override
                    public void call(ArrayList<SampleCharts> response) {
                        if (response != null) {
                            Utility.Filter<SampleCharts> filter = new Utility.Filter<>();
                            // filter out samples with no valid data
                            ArrayList<SampleCharts> filtered = filter.filterArray(response, new Utility.IFilter<SampleCharts>() {
                                @Override
                                public boolean predicate(SampleCharts element) {
                                    return !element.hasNoData();
                                }
                            });
                            samplesArray.addAll(filtered);

                            // the chart must be drawn on the main thread
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    // The fragment can be detached before the post runs, and
                                    // visualizeChart calls getString, which needs an attached
                                    // fragment.
                                    if (getActivity() != null) visualizeChart(view);
                                }
                            });
                        }
                    }
                };

                preDownsampleExercise(exerciseId, chartsCB);
            } else {
                Gson gson = new Gson();
                // The TypeToken keeps the generic element type that erasure would drop, so Gson
                // builds SampleCharts objects and not maps.
                Type chartsType = new TypeToken<List<SampleCharts>>(){}.getType();
                samplesArray = new ArrayList<>();

                Utility.Filter<SampleCharts> filter = new Utility.Filter<>();
                ArrayList<SampleCharts> fromFile = gson.fromJson(Utility.getJsonFromCache(filenameCacheFileCharts), chartsType);

                // filter out samples with no valid data
                ArrayList<SampleCharts> filtered = filter.filterArray(fromFile, new Utility.IFilter<SampleCharts>() {
                    @Override
                    public boolean predicate(SampleCharts element) {
                        return !element.hasNoData();
                    }
                });
                samplesArray.addAll(filtered);

                // In this branch the chart is set up synchronously, before the view is returned.
                visualizeChart(view);

            }

        }

        return view;
    }

    /**
     * Labels are always set; the chart, snapshot and click handler are set up only when at least
     * one sample is left after filtering.
     */
    private void visualizeChart(View fragmentView) {
        populateLabels(fragmentView);

        chartViewFilled = (ChartViewFilled)fragmentView.findViewById(R.id.completed_workout_chart_alt_speed_chart_view);
        if (samplesArray.size() > 0) {
            loadGraphData();

            chartImageView = (ImageView)fragmentView.findViewById(R.id.completed_workout_chart_alt_speed_image);
            // The posted runnable runs after layout, so the chart has a size when it is captured.
            // A cached bitmap for this exercise is reused before any new capture. The live chart
            // is made INVISIBLE, which keeps its layout space.
            chartImageView.post(new Runnable() {
                @Override
                public void run() {
                    String cacheName = "altspeed_chart2";
                    Bitmap chartBitmap = TapeDownSampler.getBitmapFromCache(exerciseId, cacheName);
                    if (chartBitmap == null) {
                        chartBitmap = TapeDownSampler.getBitmapFromView(chartViewFilled);
                        TapeDownSampler.saveBitmapToCache(chartBitmap, exerciseId, cacheName);
                    }

                    chartImageView.setImageBitmap(chartBitmap);
                    chartViewFilled.setVisibility(View.INVISIBLE);
                }
            });

            chartImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intActivity = new Intent(context, StatsAltSpeedBigActivity.class);
                    intActivity.putExtra(EXTRA_EXERCISE_ID, exerciseId);
                    startActivity(intActivity);

                }
            });
        }
    }

    /**
     * For id 42 this gives "ChartsArray2_42.dat".
     */
    public static String generateFilenameForExercise(int id) {
        return "ChartsArray2_" + id + ".dat";
    }

    /**
     * On success the downsampled list is serialized to JSON and saved in the cache before chartsCB
     * is called. On an error callback or a thrown exception, chartsCB receives null, so every
     * caller must accept a null argument.
     */
    public static void preDownsampleExercise(int id, final Action1 chartsCB) {
        try {

            TapeDownSampler<SampleCharts> samplesDownsampler = new TapeDownSampler<>(SampleCharts.class);
            samplesDownsampler
                    .downSampleCoordinates(id, 1100, null)
                    .whenReady(callResponse -> {
                        String chartsString;
                        Gson gsonModel = new Gson();
                        Type listType = new TypeToken<List<SampleCharts>>() {
                        }.getType();
                        chartsString = gsonModel.toJson(callResponse, listType);

                        final String filenameCacheFileCharts = generateFilenameForExercise(id);
                        Utility.saveFileInCache(filenameCacheFileCharts, chartsString);

                        chartsCB.call(callResponse);
                    })
                    .whenError(() -> {
                        Timber.e("Error downsampling");
                        chartsCB.call(null);
                    })
                    .start();
        } catch (Exception ex) {
            Timber.e("Exception while downsampling: %s", ex.getMessage());
            chartsCB.call(null);
        }
    }

    private void populateLabels(View fragmentView) {
        // manage different unit of measurements
        String altitudeString;
        String speedString;
        // Labels use m and km/h for metric locales, otherwise ft and mph.
        if (UnitLocale.isMetric(null)) {
            altitudeString = getString(R.string.workout_in_progress_m).toUpperCase();
            speedString = getString(R.string.workout_in_progress_kmh).toUpperCase();
        }
        else {
            altitudeString = getString(R.string.workout_in_progress_ft).toUpperCase();
            speedString = getString(R.string.workout_in_progress_mph).toUpperCase();
        }

        TextView tvAltitude = (TextView)fragmentView.findViewById(R.id.stats_alt_speed_big_label_black_altitude);
        TextView tvSpeed = (TextView)fragmentView.findViewById(R.id.stats_alt_speed_big_label_green_speed);

        // set labels
        tvAltitude.setText(altitudeString);
        tvSpeed.setText(speedString);
    }

    // load data that will be displayed on the graph
    private void loadGraphData() {
        // load altitude and speed
        minSpeed = getDoubleValueFromDb(exerciseId, "min_speed");
        maxSpeed = getDoubleValueFromDb(exerciseId, "max_speed");
        minAltitude = getDoubleValueFromDb(exerciseId, "elevation_min");
        maxAltitude = getDoubleValueFromDb(exerciseId, "elevation_max");

        // swap the speed bounds when they are inverted
        if (minSpeed >= maxSpeed) {
            double swap = minSpeed;
            minSpeed = maxSpeed;
            maxSpeed = swap;
        }

        // The chart is sized to the sample count before it is given this fragment as its data
        // source.
        chartViewFilled.setNumberOfXAxisPoints(samplesArray.size());
        chartViewFilled.setDataSource(this);
    }

    // retrieve a column of a workout row identified by its exercise id
    private double getDoubleValueFromDb(int exerciseId, String columnNameInDB) {
        // getWorkoutRow returns null when no row exists for the id, and the cursor is used
        // directly here, so the row has to exist.
        Cursor cursor = getWorkoutRow(exerciseId);
        int col = cursor.getColumnIndex(columnNameInDB);
        return cursor.getDouble(col);
    }

    // retrieve a workout row identified by its exercise id
    private Cursor getWorkoutRow (int exerciseId) {
        DatabaseAdapter dataBaseAdapter;
        dataBaseAdapter = new DatabaseAdapter(context);
        dataBaseAdapter.open();
        Cursor cursor = dataBaseAdapter.getExercise(exerciseId);

        if (cursor != null) {
            if(cursor.moveToFirst()) {
                dataBaseAdapter.close();
                return cursor;
            }
        }
        return null;
    }

    @Override
    public int getNumberOfSeries() {
        // Two series: altitude and speed.
        return 2;
    }

    @Override
    public float getYValueForX(int x, int y) {
        float valueToReturn;
        // y is the series index, not a coordinate: 0 reads altitude, anything else reads speed.
        if (y == 0) {
            valueToReturn = (float) samplesArray.get(x).getAltitude();
        }
        else {
            valueToReturn = (float) samplesArray.get(x).getSpeed();
        }

        return valueToReturn;
    }

    @Override
    public int getNumberOfValuesInSeries(int y) {
        return samplesArray.size();
    }

    @Override
    public float getMaximumValueForSeries(int y) {
        float valueToReturn;
        if (y == 0) {
            // Bounds come from the database row, not from the filtered samples, so individual
            // samples can fall outside them.
            valueToReturn = (float) maxAltitude;
        }
        else {
            valueToReturn = (float) maxSpeed;
        }
        return valueToReturn;
    }

    @Override
    public float getMinimumValueForSeries(int y) {
        float valueToReturn;
        if (y == 0) {
            valueToReturn = (float) minAltitude;
        }
        else {
            valueToReturn = (float) minSpeed;
        }
        return valueToReturn;
    }

    @Override
    public String getLabelForYInSeries(float y, int series) {
        String labelToReturn;
        if (series == 0) {
            // Both series show whole numbers; 123.6 becomes "124".
            labelToReturn = String.format("%.0f", y);
        }
        else {
            labelToReturn = String.format("%.0f", y);
        }
        return labelToReturn;
    }

    @Override
    public String getLabelForX(int x) {
        // display hours, minutes & seconds if the time is at least one hour, minutes & seconds otherwise
        String timeFormat;

        // Seconds from start are turned into a time of day: 3725 s gives 1:02:05, while 125 s has
        // hour 0 and gives 02:05.
        LocalTime time = DateTimeManager.getLocalTimeFromSeconds((long) samplesArray.get(x).getTimeFromStart());

        if (time.getHourOfDay() >= 1) {
            timeFormat = "H:mm:ss";
        } else {
            timeFormat = "mm:ss";
        }

        return time.toString(timeFormat);
    }

    @Override
    public String getLabelForYByXInSeries(int x, int series) {
        String labelToReturn;
        if (series == 0) {
            // "%f" prints six decimals in the default locale, so 12.5 becomes "12.500000",
            // possibly with a comma as separator.
            labelToReturn = String.format("%f", (float) samplesArray.get(x).getAltitude());
        }
        else {
            labelToReturn = String.format("%f", (float) samplesArray.get(x).getSpeed());
        }
        return labelToReturn;
    }

    @Override
    public String getTitleForSeries(int i) {
        return "";
    }

    @Override
    public float getTargetValue() {
        // A fixed target of 1000, whatever the data.
        return 1000;
    }
}
