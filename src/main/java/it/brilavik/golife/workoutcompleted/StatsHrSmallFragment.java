/*
 * Shows a small heart-rate chart for one exercise as a cached bitmap that opens StatsHrBigActivity
 * when tapped. onCreateView reads the exercise id from the arguments and gets the downsampled
 * samples as the activity does: from the shared cache file, or through
 * StatsHrBigActivity.preDownsampleExercise. visualizeChart feeds the samples to a
 * HeartRateZonesChart through this fragment's DataSource methods. It then snapshots the chart into
 * an image cached per exercise and resting heart rate, and hides the live chart.
 */
package it.brilavik.golife.workoutcompleted;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import bluetooth.grafici.charts.HeartRateZonesChart;
import bluetooth.grafici.charts.data.DataSource;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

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
import utils.Utility;
import utils.track_downsampling.SampleCharts;
import utils.track_downsampling.TapeDownSampler;

public class StatsHrSmallFragment extends Fragment implements DataSource {

    private static final String TAG = "StatsHrSmallFragment";

    private Context context;

    /**
     * -1 means no exercise, and nothing is loaded in that case.
     */
    private int exerciseId = -1;

    private HeartRateZonesChart heartRateChart;
    private ImageView chartImageView;

    private static final String EXTRA_EXERCISE_ID = "exercise_id";
    /**
     * Same text as EXTRA_EXERCISE_ID, so newInstance writes the argument that onCreateView reads.
     */
    private static final String ARG_EXERCISE_ID = "exercise_id";

    /**
     * Starts empty rather than null, so DataSource calls made before loading report no values.
     */
    ArrayList<SampleCharts> samplesArray = new ArrayList<>();
    private UserProfile userProfile;

    public StatsHrSmallFragment() {
        // Required empty public constructor
    }

    /**
     * Stores the id in the fragment's arguments, where onCreateView reads it; arguments survive
     * the system recreating the fragment.
     */
    public static StatsHrSmallFragment newInstance(int exerciseId) {
        StatsHrSmallFragment fragment = new StatsHrSmallFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_EXERCISE_ID, exerciseId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v =  inflater.inflate(R.layout.fragment_stats_hr_small, container, false);

        // The activity context serves the cache directory, the profile lookups and the intent to
        // the big screen.
        context = getActivity();
        userProfile = new UserProfile();

        exerciseId = getArguments().getInt(EXTRA_EXERCISE_ID);

        if(exerciseId != -1) {

            String filename = StatsHrBigActivity.generateFilenameForExercise(exerciseId);
            String pathFileString = context.getCacheDir().getAbsolutePath() + File.separator + filename;
            File chartFile = new File(pathFileString);

            if(!chartFile.exists()) {
                // On success the chart is built on the main looper; on a null result the view is
                // returned without a chart.
                StatsHrBigActivity.preDownsampleExercise(exerciseId, new Action1() {
                    @Override
                    public void call(Object result) {
                        if(result != null) {     //valido
                            samplesArray  = (ArrayList<SampleCharts>) result;
                            //load graphics
                            new Handler(Looper.getMainLooper()).post(() -> {
                                // fill the chart
                                visualizeChart(v);
                            });

                        }
                    }
                });
            } else
            {
                Gson g = new Gson();
                Type type = new TypeToken<List<SampleCharts>>() {}.getType();

                String filenameForExercise = StatsHrBigActivity.generateFilenameForExercise(exerciseId);
                String jsonDownsampledFromCache = Utility.getJsonFromCache(filenameForExercise);
                // Gson creates an ArrayList for the List type, which lets this cast hold.
                samplesArray = (ArrayList<SampleCharts>) g.fromJson(jsonDownsampledFromCache, type);
                visualizeChart(v);
            }
        }

        return v;
    }

    /**
     * Must run after samplesArray is set. The chart gets its data first; the post defers the
     * capture to a later turn of the UI thread instead of doing it while the view is being
     * created.
     */
    private void visualizeChart(View view) {
        heartRateChart = view.findViewById(R.id.completed_workout_heartrate_chart_view);
        loadGraphData();

        // Chart Image View
        chartImageView = view.findViewById(R.id.completed_workout_chart_hr_image);
        chartImageView.post(() -> {
            //Nome dell'immagine
            String chartImageName = "hr_chart_" + userProfile.getRestHeartRate(context);
            Bitmap chartImage = TapeDownSampler.getBitmapFromCache(exerciseId, chartImageName);
            //Controllo se è stata trovata l'immagine
            if (chartImage == null) {
                Timber.d("immagine non trovata");
                chartImage = TapeDownSampler.getBitmapFromView(heartRateChart);
                TapeDownSampler.saveBitmapToCache(chartImage, exerciseId, chartImageName);
            }
            chartImageView.setImageBitmap(chartImage);
            // INVISIBLE keeps the chart's space in the layout while only the image is seen.
            heartRateChart.setVisibility(View.INVISIBLE);
        });

        chartImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On Click start big activity
                Intent intent = new Intent(context, StatsHrBigActivity.class);
                // Sent under the key StatsHrBigActivity reads in onCreate.
                intent.putExtra(EXTRA_EXERCISE_ID, exerciseId);
                startActivity(intent);
            }
        });
    }


    private void loadGraphData() {

        heartRateChart.setDataSource(this);
        heartRateChart.setUserProfile(userProfile.getHeartRateZonesUserProfile(context));
        // Same x-axis sizing as StatsHrBigActivity.loadGraphData: the samples fill about 80% of
        // the axis, and the extra positions plot as 0.
        heartRateChart.setNumberOfXAxisPoints((int) ((float) samplesArray.size() / (float) 0.8) + 1);
        heartRateChart.updateXScale();
    }

    @Override
    public int getNumberOfSeries() {
        return 1;
    }

    @Override
    public int getNumberOfValuesInSeries(int seriesIndex) {
        return samplesArray.size();
    }

    @Override
    public float getTargetValue() {
        return 0;
    }

    @Override
    public String getLabelForX(int xPosition) {
        if (xPosition < samplesArray.size()) {
            LocalTime time = DateTimeManager.getLocalTimeFromSeconds(samplesArray.get(xPosition).getTimeFromStart());

            return time.toString(time.getHourOfDay() >= 1 ? "H:mm:ss" : "mm:ss");
        }
        return "";
    }

    @Override
    public String getTitleForSeries(int seriesIndex) {
        return "BPM";
    }

    @Override
    public float getYValueForX(int xPosition, int seriesIndex) {
        if (xPosition >= samplesArray.size())
        {
            return 0;
        }

        return samplesArray.get(xPosition).getHeartRate();
    }

    @Override
    public String getLabelForYByXInSeries(int position, int seriesIndex) {
        if (position < getNumberOfValuesInSeries(seriesIndex))
        {
            return String.valueOf(Math.round(getYValueForX(position, seriesIndex)));
        } else
        {
            return "--";
        }
    }

    @Override
    public String getLabelForYInSeries(float height, int seriesIndex) {
        return "";
    }

    @Override
    public float getMinimumValueForSeries(int seriesIndex) {
        return 0;
    }

    @Override
    public float getMaximumValueForSeries(int seriesIndex) {
        return 0;
    }
}
