/*
 * Opens the nutrition analysis of a found apple from its detail and checks it against the day's
 * goals, and also checks that the analysis survives a rotation. The back end is started by
 * lunchWithPasta and stopped after each test.
 */
package it.brilavik.golife.nutrition;

import static it.brilavik.golife.nutrition.DetailDishChooseFragmentTest.text;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;

import database.DayData;

import host.backend.GoLifeBackend;

import it.brilavik.golife.AppRun;
import it.brilavik.golife.R;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DetailNutritionDataFragmentTest {

    private final GoLifeBackend[] backend = new GoLifeBackend[1];

    @After
    public void stopTheBackend() {
        backend[0].stop();
    }

    /**
     * Reads one grid row's seven texts in the order the assertions list them: title, today, meal,
     * dish, residue, value and goal.
     */
    private static List<String> figures(View element) {
        return Arrays.asList(text(element, R.id.detail_dish_activity_title), text(element, R.id.detail_dish_text_today), text(element, R.id.detail_dish_text_meal),
                text(element, R.id.detail_dish_text_dish), text(element, R.id.detail_dish_text_residue), text(element, R.id.detail_dish_activity_text_value),
                text(element, R.id.detail_dish_activity_text_goal));
    }

    @Test
    public void theDishIsShownAgainstTheMealAndTheGoalsOfTheDay() throws Exception {
        YourMealActivity meal = YourMealActivityTest.lunchWithPasta(backend);
        DetailDishChooseFragmentTest.detailFromLunch(meal, "apple").findViewById(R.id.detail_dish_activity_button_nutrition_analysis).performClick();
        View facts = YourMealActivityTest.top(meal);
        DayData day = DayData.openDay(new Date(), AppRun.app(), false);
        // The goals come from today's DayData. The carbohydrate goal is kept in micrograms, so
        // dividing by 1e6 and rounding up gives whole grams.
        int kcal = (int) day.getEatenCalorieGoal(), carbs = (int) Math.ceil(day.getEatenCarbohydrateGoal() / 1e6);

        assertEquals("Apple", text(facts, R.id.detail_nutrition_data_dish_title));
        ViewGroup grid = facts.findViewById(R.id.detail_nutrition_data_grid_layout);
        assertEquals(4, grid.getChildCount());
        // Energy: the lunch's 500 kcal and the apple's 95 make a value of 595, and the residue is
        // the goal less that value.
        assertEquals(Arrays.asList("Energy", "0kcal", "500kcal", "95kcal", (kcal - 595) + "kcal", "595kcal", kcal + "kcal"), figures(grid.getChildAt(0)));
        // Carbohydrates follow the same sums: 60 g from the lunch plus 26 g from the apple make 86
        // g.
        assertEquals(Arrays.asList("Carbohydrates", "0g", "60g", "26g", (carbs - 86) + "g", "86g", carbs + "g"), figures(grid.getChildAt(1)));
    }

    // the dish's detail and its analysis still show the dish after a rotation
    @Test
    public void theDishIsShownAgainAfterARotation() throws Exception {
        ActivityController<YourMealActivity> controller = Robolectric.buildActivity(YourMealActivity.class, YourMealActivityTest.lunchWithPasta(backend).getIntent()).setup();
        DetailDishChooseFragmentTest.detailFromLunch(controller.get(), "apple").findViewById(R.id.detail_dish_activity_button_nutrition_analysis).performClick();
        // recreate destroys and rebuilds the activity; the analysis must still be the top fragment
        // and still show the apple.
        assertEquals("Apple", text(YourMealActivityTest.top(controller.recreate().get()), R.id.detail_nutrition_data_dish_title));
    }
}
