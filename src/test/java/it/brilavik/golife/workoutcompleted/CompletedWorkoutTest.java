/*
 * Checks the completed-workout screen for the hill run from `AppRun` in metric units against a
 * fresh database. The summary test puts two earlier runs into the database so the screen has
 * comparison figures. The map, speed chart and heart-rate chart tests each open the result and
 * wait until its view is clickable. They click it, open the activity that click started, and check
 * what that activity shows or caches. A fifth test leaves a result before its chart data is ready.
 */
package it.brilavik.golife.workoutcompleted;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import database.DatabaseAdapter;

import it.brilavik.golife.AppRun;
import it.brilavik.golife.R;
import it.brilavik.golife.menu.UserProfile;

import java.io.File;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.joda.time.LocalDateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import utils.Utility;
import utils.track_downsampling.SampleInteractiveMap;

@RunWith(RobolectricTestRunner.class)
public class CompletedWorkoutTest {

    private DatabaseAdapter db;

    /**
     * Runs before each test: the metric override makes the expected strings use km, km/h and m,
     * and each test gets a new database.
     */
    @Before
    public void metricProfile() {
        AppRun.saveProfile();
        new UserProfile().setMetricOverride(AppRun.app(), true);
        db = AppRun.newDatabase();
    }

    /** The result of the hill run, opened as InProgressWorkout opens it when the run is stopped. */
    private static CompletedWorkout result() throws Exception {
        return AppRun.open(new Intent(AppRun.app(), CompletedWorkout.class).putExtra("exerciseId", AppRun.hillRun()));
    }

    /** The screen a view of the result opens once the result has downsampled the run. */
    private static <T extends Activity> T opens(CompletedWorkout result, int view) {
        // A click before the listener is set would start nothing, so `nextStarted()` would have no
        // intent to open.
        AppRun.until(() -> result.findViewById(view) != null && result.findViewById(view).hasOnClickListeners());
        result.findViewById(view).performClick();
        return AppRun.open(AppRun.nextStarted());
    }

    @Test
    public void theResultShowsTheRunComparedToTheLastRunOrTheAverage() throws Exception {
        // The two runs dated yesterday give the screen a last workout and an average to compare
        // today's hill run with.
        int serial = db.getSerialForDateCreateIfNeeded(new Date());
        String yesterday = LocalDateTime.now().minusDays(1).toString();
        db.createCompleteExercise(serial, 1, yesterday, 25, 20, 250, null, 1, 3, 9, 8, 10, 1, 140, 160, 100, 0, 0, 0, 0, 0, 0, 0, 0, 10, 100, 110, null);
        db.createCompleteExercise(serial, 1, yesterday, 25, 10, 100, null, 1, 3, 11, 10, 12, 1, 130, 150, 100, 0, 0, 0, 0, 0, 0, 0, 0, 40, 100, 140, null);
        List<String> texts = AppRun.texts(result().getWindow().getDecorView());
        // The list runs from the first "Time" label through the value after the last "Elevation
        // gain". The figures agree with each other: 2.5 km at 12.0 km/h takes 2.5 / 12 h = 12.5
        // minutes, shown as 0:12:30.
        assertEquals(Arrays.asList("Time", "0:12:30", "Calories", "150", "Distance", "2.5 km", "Average speed", "12.0 km/h", "Elevation gain", "30 m",
                "Average heart rate", "137", "Compared with your previous workouts", "Calories", "+33% vs last workout", "Time", "+17% vs last workout",
                "Distance", "-17% vs last workout", "Average speed", "+8% vs last workout", "Average heart rate", "+5% vs last workout",
                "Elevation gain", "+17% vs your average"), texts.subList(texts.indexOf("Time"), texts.lastIndexOf("Elevation gain") + 2));
    }

    @Test
    public void theMapOfTheResultOpensTheRouteReplayOnTheDownsampledRun() throws Exception {
        CompletedWorkout result = result();
        InteractiveMapActivity map = opens(result, R.id.completed_workout_map);
        // The cache file name comes from the exercise id the map was started with, so the test
        // reads the same file the map writes.
        String cache = InteractiveMapActivity.generateFilenameForExercise(map.getIntent().getIntExtra("exercise_id", 0));
        // Downsampling writes the cache in the background; reading before the file exists would
        // find no samples.
        AppRun.until(() -> new File(AppRun.app().getCacheDir(), cache).exists());
        List<SampleInteractiveMap> samples = new Gson().fromJson(Utility.getJsonFromCache(cache), new TypeToken<List<SampleInteractiveMap>>() {}.getType());
        assertEquals(26, samples.size());
        // Sample 15 is the top of the hill: altitude 130 m, which is 30 m above the 100 m start,
        // matching its delta-altitude value.
        SampleInteractiveMap top = samples.get(15);
        assertEquals(45.4835, top.getLat(), 1e-7);
        assertEquals(130, top.getAltitude(), 0);
        assertEquals(30, top.getDeltaAltitudeFromStart(), 0);
        assertEquals(145, top.getHeartRate());
        // The last sample carries the whole run: 2500 m within 5 m, and 12 km/h within 0.1.
        assertEquals(2500, samples.get(25).getDistance(), 5);
        assertEquals(12, samples.get(25).getSpeed(), 0.1);
        // without Play services the map says so; a second visit reads the samples back
        assertTrue(AppRun.texts(AppRun.open(map.getIntent()).findViewById(R.id.interactive_map)).get(0).contains("Google Play services"));
    }

    @Test
    public void theSpeedChartOpensTheChartsWithOneLapAKilometre() throws Exception {
        StatsAltSpeedBigActivity charts = opens(result(), R.id.completed_workout_chart_alt_speed_image);
        RecyclerView laps = charts.findViewById(R.id.stats_alt_speed_big_recyclerview);
        // The adapter reaches three items once the 2.5 km run is split into laps of 1 km, 1 km and
        // 0.5 km.
        AppRun.until(() -> laps.getAdapter().getItemCount() == 3);
        // Runs main-thread tasks posted up to 100 ms ahead so the chart texts are in place before
        // they are read.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // The 21 texts are six totals followed by five per lap. Each lap time follows from 12
        // km/h: 1 km takes 05:00 and 0.5 km takes 02:30. The lap gains of 20, 0 and -10 m add to
        // the 30 m total.
        assertEquals(Arrays.asList("2.5 km", "12.0 km/h", "14.0 km/h", "30 m", "100 m", "130 m", "1", "1.0 km", "05:00", "12.0 km/h", "20 m",
                "2", "1.0 km", "05:00", "12.0 km/h", "0 m", "3", "0.50 km", "02:30", "12.0 km/h", "-10 m"), AppRun.texts(charts.getWindow().getDecorView()).subList(3, 24));
    }

    // a result left before its speed chart is ready closes without drawing it
    @Test
    public void aResultLeftBeforeItsSpeedChartIsReadyCloses() throws Exception {
        int run = AppRun.hillRun();
        // The activity is created, started, stopped and destroyed at once, before its background
        // work has finished.
        Robolectric.buildActivity(CompletedWorkout.class, new Intent(AppRun.app(), CompletedWorkout.class).putExtra("exerciseId", run)).create().start().stop().destroy();
        // The chart's cache file appearing shows the background work went on after the activity
        // was gone.
        AppRun.until(() -> new File(AppRun.app().getCacheDir(), StatsAltSpeedSmallFragment.generateFilenameForExercise(run)).exists());
        // Gives that work time to post its result, and the idle then runs it on the main looper;
        // the test passes if nothing throws.
        Thread.sleep(100);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void theHeartRateChartOpensTheTimeInEachZone() throws Exception {
        StatsHrBigActivity zones = opens(result(), R.id.completed_workout_chart_hr_image);
        AppRun.until(() -> zones.findViewById(R.id.heartrate_maximum_layout).isShown());
        // the 26 samples from 100 to 175 bpm in the zones of a 35-year-old: rest, warm-up, weight loss, aerobic, anaerobic, maximum
        assertEquals(Arrays.asList("137", "100", "175", "15%", "23%", "23%", "19%", "15%", "4%"), AppRun.texts(zones.getWindow().getDecorView()).subList(1, 10));
    }
}
