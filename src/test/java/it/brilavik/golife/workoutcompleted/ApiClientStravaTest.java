/*
 * Uploads a recorded GPS run to a Strava server started for the test through the completed workout
 * screen, carrying the authorization round trip by hand. TRACK is an eight-point loop that the map
 * test shares. The test checks the button state, the uploaded points and the id stored with the
 * exercise, and stops the server in finally even when an assertion fails.
 */
package it.brilavik.golife.workoutcompleted;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.Button;

import database.DatabaseAdapter;
import host.backend.Strava;
import it.brilavik.golife.AppRun;
import it.brilavik.golife.R;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ApiClientStravaTest {

    static final double[][] TRACK = {{45.4725, 9.1745}, {45.4741, 9.1768}, {45.4760, 9.1781}, {45.4779, 9.1770},
            {45.4790, 9.1742}, {45.4776, 9.1714}, {45.4752, 9.1712}, {45.4731, 9.1726}};

    @Test
    public void aWorkoutIsAuthorizedAndUploadedToStrava() throws Exception {
        Strava strava = Strava.start(AppRun.app(), AppRun.app().getString(R.string.strava_client_id), AppRun.app().getString(R.string.strava_client_secret));
        try {
            AppRun.saveProfile();
            // gpsRun stores a workout along TRACK and returns its exercise id.
            int run = AppRun.gpsRun(TRACK);
            ActivityController<CompletedWorkout> result = Robolectric.buildActivity(CompletedWorkout.class,
                    new Intent(AppRun.app(), CompletedWorkout.class).putExtra("exerciseId", run).putExtra("fromArchive", true)).setup();
            Button upload = result.get().findViewById(R.id.completed_workout_strava_btn);
            upload.performClick();

            // the browser shows Strava's authorization page, which sends it back to the app with a code
            HttpURLConnection page = (HttpURLConnection) new URL(AppRun.nextStarted().getDataString()).openConnection();
            // With redirects off, the page's Location header holds the app's return URI with the
            // code, which reaches the screen through newIntent.
            page.setInstanceFollowRedirects(false);
            result.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(page.getHeaderField("Location"))));

            // The button is disabled once the upload has finished.
            AppRun.until(() -> !upload.isEnabled());
            assertEquals(AppRun.app().getString(R.string.completed_workout_strava_uploaded), upload.getText().toString());
            // The uploaded points keep TRACK's order, so the fourth point's latitude matches
            // within 1e-7.
            List<double[]> uploaded = strava.activities.get(0).getValue();
            assertEquals(TRACK.length, uploaded.size());
            assertEquals(TRACK[3][0], uploaded.get(3)[0], 1e-7);
            DatabaseAdapter db = new DatabaseAdapter(AppRun.app()).open();
            try (Cursor exercise = db.getExercise(run)) {
                exercise.moveToFirst();
                // The id the server gave the upload is stored in the exercise's strava_id column.
                assertEquals(1, exercise.getLong(exercise.getColumnIndex("strava_id")));
            }
            db.close();
        } finally {
            strava.stop();
        }
    }
}
