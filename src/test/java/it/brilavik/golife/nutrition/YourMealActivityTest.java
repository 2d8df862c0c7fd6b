/*
 * Builds the lunch screen that every nutrition test starts from and checks its own list. The tests
 * cover the dishes with their totals, a favourite added again, a dish deleted, and what happens
 * across a rotation. lunchWithPasta seeds a fresh database, goes through the home's meal chooser
 * and returns the opened YourMealActivity. Its overload first starts the back end and waits for
 * the token. top gives the view of whichever fragment is on top.
 */
package it.brilavik.golife.nutrition;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import database.DatabaseAdapter;
import database.DayData;

import host.backend.GoLifeBackend;

import it.brilavik.golife.AppRun;
import it.brilavik.golife.R;
import it.brilavik.golife.clientbackend.HandlerToken;
import it.brilavik.golife.main.CoreActivity;

import java.util.concurrent.TimeUnit;
import java.util.Arrays;
import java.util.Date;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class YourMealActivityTest {

    /** Lunch, opened from the home's meal button and ChooseMealFragment, on a day with a 500 kcal pasta of 200 g for lunch. */
    static YourMealActivity lunchWithPasta() {
        AppRun.saveProfile();
        DatabaseAdapter db = AppRun.newDatabase();
        int serial = db.getSerialForDateCreateIfNeeded(new Date());
        // Inserts one pasta dish for today, of 500 kcal and 200 in the gr unit, then recalculates
        // the day's nutrition totals. The adapter is closed before the screens read the data.
        db.insertDishbyName("Pasta", 500, serial, 2, 200, 300000, 100000, 75000, 1, new LocalDate().toString(), "gr", "w");
        db.updateNutritionValuesOfDay(serial);
        db.close();
        CoreActivity home = AppRun.home();
        home.findViewById(R.id.core_activity_btn_meal).performClick();
        // Idling lets the meal chooser show. Clearing the started activities makes nextStarted
        // return the one started by choose_meal_ll_2, which is lunch.
        ShadowLooper.idleMainLooper();
        shadowOf(AppRun.app()).clearNextStartedActivities();
        home.findViewById(R.id.choose_meal_ll_2).performClick();
        YourMealActivity meal = AppRun.open(AppRun.nextStarted());
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        return meal;
    }

    /** The same, with the back end stand-in started before the home registers the device with it. */
    static YourMealActivity lunchWithPasta(GoLifeBackend[] backend) throws java.io.IOException {
        // The back end has to be listening before lunchWithPasta opens the home, and the wait ends
        // once the device holds a token.
        backend[0] = GoLifeBackend.start(AppRun.app());
        YourMealActivity meal = lunchWithPasta();
        AppRun.until(() -> HandlerToken.instance().doesTokenExist());
        return meal;
    }

    /** The view of the screen's top fragment. */
    static View top(android.app.Activity screen) {
        // Idles first so that pending fragment transactions are committed before the top fragment
        // is looked up.
        ShadowLooper.idleMainLooper();
        return screen.getFragmentManager().findFragmentById(R.id.your_meal_activity_layout_fragment).getView();
    }

    @Test
    public void theMealListsItsDishesAddsAFavouriteAgainDeletesOneAndTotalsTheDay() {
        YourMealActivity meal = lunchWithPasta();
        ViewGroup dishes = meal.findViewById(R.id.your_meal_layout_dish_meal);
        assertEquals(Arrays.asList("Pasta", "200 gr", "500 kcal"), AppRun.texts(dishes).subList(0, 3));
        assertEquals(": 500kcal", DetailDishChooseFragmentTest.text(meal.getWindow().getDecorView(), R.id.your_meal_activity_value_energy));

        meal.findViewById(R.id.your_meal_dish_is_favorite).performClick();
        ShadowLooper.idleMainLooper();
        // Marking the pasta as a favourite and tapping its plus adds it a second time, giving two
        // rows and 2 × 500 = 1000 kcal for the day.
        meal.findViewById(R.id.your_meal_favourite_plus).performClick();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals(2, dishes.getChildCount());
        assertEquals(1000, DayData.openDay(new Date(), AppRun.app(), false).getEatenCalorie());

        // Long-pressing the first row and confirming deletes it, which brings both the day and the
        // screen's total back to 500 kcal.
        dishes.getChildAt(0).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals(1, dishes.getChildCount());
        assertEquals(500, DayData.openDay(new Date(), AppRun.app(), false).getEatenCalorie());
        assertEquals(": 500kcal", DetailDishChooseFragmentTest.text(meal.getWindow().getDecorView(), R.id.your_meal_activity_value_energy));
    }

    // after a rotation the lunch still lists its dish; once its screen is gone, a refresh reaches it no more
    @Test
    public void theMealOutlivesARotationAndItsRefreshEndsWithIt() {
        // setup followed by recreate rebuilds the activity from the lunch's intent, and the
        // rebuilt screen must list the same pasta.
        ActivityController<YourMealActivity> controller = Robolectric.buildActivity(YourMealActivity.class, lunchWithPasta().getIntent()).setup().recreate();
        assertEquals(Arrays.asList("Pasta", "200 gr", "500 kcal"), AppRun.texts(top(controller.get()).findViewById(R.id.your_meal_layout_dish_meal)).subList(0, 3));
        // The pop is idled through before refreshData emits, so the emission comes after the top
        // fragment has been removed.
        controller.get().getFragmentManager().popBackStack();
        ShadowLooper.idleMainLooper();
        controller.get().refreshData.onNext(true);
    }
}
