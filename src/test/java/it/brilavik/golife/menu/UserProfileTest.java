/*
 * Saves the standard profile, opens the home screen so the goals are generated, and reads every
 * stored field and derived goal back through UserProfile.
 */
package it.brilavik.golife.menu;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import it.brilavik.golife.AppRun;

import java.util.Arrays;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserProfileTest {

    @Test
    public void theSavedProfileIsReadBackAndTheHomeGeneratesItsGoals() {
        AppRun.saveProfile();
        AppRun.newDatabase();
        AppRun.home();
        UserProfile profile = new UserProfile();
        Context app = AppRun.app();
        // The eight fields AppRun.saveProfile writes, with the birth date 35 years back.
        assertEquals(Arrays.asList("Anna", LocalDate.now().minusYears(35).toString(), "Female", 60.0, 168, "Regular", true, false),
                Arrays.asList(profile.getNome(app), profile.getDataDiNascita(app), profile.getSesso(app), profile.getPeso(app), profile.getAltezza(app),
                        profile.getLivelloFitness(app), profile.getObiettivo1(app), profile.getObiettivo2(app)));
        // regular level, first goal: 40 minutes of 5.5 MET a day, 231 kcal kept to a multiple of 50; Harris-Benedict BMR; 220 - age
        assertEquals(Arrays.asList(0, 40, 200, 8, 0, 1373, 185, 2000, 10000, 69), Arrays.asList(profile.getWorkoutGoalHours(app),
                profile.getWorkoutGoalMinutes(app), profile.getCaloriesGoal(app), profile.getSleepGoalHours(app), profile.getSleepGoalMinutes(app),
                profile.getBmrGoal(app), profile.getMaxHeartRate(app), profile.getWaterGoal(app), profile.getStepsGoal(app), profile.getStrideLengthCm()));
    }
}
