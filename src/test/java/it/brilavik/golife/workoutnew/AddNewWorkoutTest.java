/*
 * Drives the manual workout form that the home's "more" button opens. calories picks a sport by
 * its title in the spinner, sets the intensity and duration seek bars, and reads the calories
 * counter. One test saves a workout and checks what the day stores, and the other checks how
 * intensity and duration change the figure.
 */
package it.brilavik.golife.workoutnew;

import static org.junit.Assert.assertEquals;

import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import database.DayData;

import it.brilavik.golife.AppRun;
import it.brilavik.golife.R;
import it.brilavik.golife.main.CoreActivity;
import it.brilavik.golife.menu.UserProfile;

import java.util.Arrays;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AddNewWorkoutTest {

    /**
     * Each test sets this field before calling calories, which reads every view from it.
     */
    private AddNewWorkout screen;

    private String calories(String sport, int intensity, int fiveMinutes) {
        Spinner spinner = screen.findViewById(R.id.workout_add_activity_type_spinner);
        int position = 0;
        while (!sport.equals(((WorkoutDescriptor) spinner.getItemAtPosition(position)).getTitle())) position++;
        spinner.setSelection(position);
        // Lets the new selection reach the screen before the seek bars are moved, so the counter
        // is worked out for the chosen sport.
        ShadowLooper.idleMainLooper();
        ((SeekBar) screen.findViewById(R.id.workout_add_intensity_seekbar)).setProgress(intensity);
        ((SeekBar) screen.findViewById(R.id.workout_add_duration_seekbar)).setProgress(fiveMinutes);
        return ((TextView) screen.findViewById(R.id.workout_add_calories_counter)).getText().toString();
    }

    @Test
    public void aManualWorkoutIsStoredWithItsCaloriesAndRaisesTheDayGoals() {
        AppRun.saveProfile();
        new UserProfile().setDietingGoal(AppRun.app(), 0); // the calories burnt are eaten back
        AppRun.newDatabase();
        AppRun.home().findViewById(R.id.core_activity_btn_more).performClick();
        screen = AppRun.open(AppRun.nextStarted());
        // Read before saving so that the eaten-calorie goal can be compared after the workout is
        // added.
        DayData before = DayData.openDay(new Date(), AppRun.app(), false);

        assertEquals("520", calories("Running", 1, 9));
        screen.findViewById(R.id.workout_add_button).performClick();

        // Saving returns to the home screen.
        assertEquals(CoreActivity.class.getName(), AppRun.nextStarted().getComponent().getClassName());
        DayData day = DayData.openDay(new Date(), AppRun.app(), false);
        // The day stores the 45 minutes and the 520 kcal that the counter showed before saving.
        assertEquals(Arrays.asList(45L, 520L), Arrays.asList(day.getExercise(), day.getCalories()));
        assertEquals("Running", day.getWorkouts(AppRun.app()).get(0).getActivityType().getTitle());
        // With a dieting goal of 0, the whole 520 kcal is added to the eaten goal.
        assertEquals(before.getEatenCalorieGoal() + 520, day.getEatenCalorieGoal());
    }

    // Running: 6, 10.5 and 19 MET; 45 min for a 60 kg woman of 35
    @Test
    public void theIntensityPicksTheLowMidOrHighMetOfTheSport() {
        AppRun.saveProfile();
        AppRun.newDatabase();
        AppRun.home().findViewById(R.id.core_activity_btn_more).performClick();
        screen = AppRun.open(AppRun.nextStarted());
        // Calories scale with MET: 297 / 6, 520 / 10.5 and 941 / 19 each come to about 49.5 kcal
        // for 45 minutes, which is 1.1 kcal per MET-minute. A duration of 0 gives 0.
        assertEquals(Arrays.asList("297", "520", "941", "0"), Arrays.asList(calories("Running", 0, 9), calories("Running", 1, 9),
                calories("Running", 2, 9), calories("Running", 2, 0)));
    }
}
