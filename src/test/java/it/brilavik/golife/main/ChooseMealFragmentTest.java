/*
 * Checks the meal button of the home screen. It opens the meal chooser fragment, with lunch in the
 * second slot alongside breakfast, dinner and snack. A tap on lunch starts YourMealActivity for
 * today. The profile, the terms flag and a new database are set up before the home opens.
 */
package it.brilavik.golife.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import it.brilavik.golife.AppRun;
import it.brilavik.golife.R;
import it.brilavik.golife.menu.UserProfile;
import it.brilavik.golife.nutrition.YourMealActivity;

import java.util.Arrays;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ChooseMealFragmentTest {

    @Test
    public void theMealButtonOffersTheFourMealsAndOpensTheChosenOne() {
        AppRun.saveProfile();
        // With the terms update marked as seen, the home does not open its terms dialog over the
        // chooser.
        new UserProfile().setUpdateTos122018(AppRun.app(), true);
        AppRun.newDatabase();
        CoreActivity core = AppRun.home();
        core.findViewById(R.id.core_activity_btn_meal).performClick();
        // Runs the fragment transaction posted by the click, so the chooser is in place before it
        // is read.
        ShadowLooper.idleMainLooper();
        assertTrue(core.fragmentChooseMeal);
        assertEquals(Arrays.asList("Lunch", "h"), AppRun.texts(core.findViewById(R.id.choose_meal_ll_2)));
        assertTrue(AppRun.texts((View) core.findViewById(R.id.choose_meal_ll_2).getParent()).containsAll(Arrays.asList("Breakfast", "Dinner", "Snack")));

        // Drops the activities the home started while opening, so the next started intent is the
        // meal's.
        shadowOf(AppRun.app()).clearNextStartedActivities();
        core.findViewById(R.id.choose_meal_ll_2).performClick();
        Intent started = AppRun.nextStarted();
        assertEquals(YourMealActivity.class.getName(), started.getComponent().getClassName());
        // Lunch is passed as meal number 2, together with today's date.
        assertEquals(2, started.getIntExtra("meal_choose", 0));
        assertEquals(new LocalDate(), started.getSerializableExtra("localdate"));
    }
}
