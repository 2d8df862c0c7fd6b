package it.brilavik.golife.workoutnew;

import static org.junit.Assert.assertEquals;

import it.brilavik.golife.AppRun;
import it.brilavik.golife.menu.UserProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SensorPodTest {

    // the intensity of a run grows as the square root of the speed between 8 and 25 km/h, with the slope, up to 1
    @Test
    public void gpsCaloriesFollowTheSpeedBracketsAndTheSlopeOrElseTheFitnessLevel() {
        AppRun.saveProfile();
        UserProfile profile = new UserProfile();
        assertEquals(0, SensorPod.getCaloriesIntensityWithActivityAid(profile, AppRun.app(), 25, 8, 0), 0); // not 0/0
        // 16.5 km/h is the middle of the 8–25 bracket, just as 7 km/h is the middle of walking's
        // 5–9, and both give 0.943.
        assertEquals(0.943, SensorPod.getCaloriesIntensityWithActivityAid(profile, AppRun.app(), 25, 16.5f, 0), 0.001);
        // A slope of -10 halves the intensity: 0.943 / 2 = 0.471.
        assertEquals(0.471, SensorPod.getCaloriesIntensityWithActivityAid(profile, AppRun.app(), 25, 16.5f, -10), 0.001);
        // A climb of 5 raises it past 1, so it is capped at 1.
        assertEquals(1, SensorPod.getCaloriesIntensityWithActivityAid(profile, AppRun.app(), 25, 16.5f, 5), 0);
        assertEquals(1, SensorPod.getCaloriesIntensityWithActivityAid(profile, AppRun.app(), 25, 30, 0), 0);
        assertEquals(0.943, SensorPod.getCaloriesIntensityWithActivityAid(profile, AppRun.app(), 18, 7, 0), 0.001); // walking: 5 to 9 km/h
        assertEquals(0.5, SensorPod.getCaloriesIntensityWithActivityAid(profile, AppRun.app(), 1, 30, 0), 0); // aerobics: a regular user
        // 10 min at the top of the bracket: 19 MET, 20 kcal a minute for a 60 kg woman
        assertEquals(200, SensorPod.calculateCaloriesFractionWithSpeed(profile, AppRun.app(), 25, 0, 600, 30), 0);
    }
}
