/*
 * Shows that a finished GPS workout displays a static map image of its track, fetched from a map
 * server started for the test, and that tapping the image opens the full-screen map. The server
 * records each requested path, so the test compares its ends with ApiClientStravaTest.TRACK.
 */
package it.brilavik.golife.workoutcompleted;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ImageView;

import host.backend.StaticMaps;
import it.brilavik.golife.AppRun;
import it.brilavik.golife.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CompletedWorkoutMapTest {

    @Test
    public void theResultOfAWorkoutShowsTheStaticMapOfItsTrack() throws Exception {
        StaticMaps maps = StaticMaps.start(AppRun.app());
        try {
            AppRun.saveProfile();
            int run = AppRun.gpsRun(ApiClientStravaTest.TRACK);
            CompletedWorkout result = AppRun.open(new Intent(AppRun.app(), CompletedWorkout.class).putExtra("exerciseId", run).putExtra("fromArchive", true));
            ImageView map = result.findViewById(R.id.completed_workout_map);
            // The image loads asynchronously, so the wait ends when a drawable is set.
            AppRun.until(() -> map.getDrawable() != null);
            List<double[]> path = maps.paths.get(0);
            // The path's ends match the track within 1e-5 degrees: the first latitude and the last
            // longitude.
            assertEquals(ApiClientStravaTest.TRACK[0][0], path.get(0)[0], 1e-5);
            assertEquals(ApiClientStravaTest.TRACK[7][1], path.get(path.size() - 1)[1], 1e-5);


            map.performClick();
            Intent interactive = AppRun.nextStarted();
            assertEquals(InteractiveMapActivity.class.getName(), interactive.getComponent().getClassName());
            // with no Play services here, the map view of the full screen map says so
            InteractiveMapActivity full = AppRun.open(interactive);
            assertTrue(AppRun.texts(full.findViewById(R.id.interactive_map)).get(0).contains("Google Play services"));
        } finally {
            // Stopped in finally, so a failed assertion does not leave the server running.
            maps.stop();
        }
    }
}
