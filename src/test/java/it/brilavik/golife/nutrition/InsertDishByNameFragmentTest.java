/*
 * Tests the form that adds a hand-typed dish to lunch, reached through the search screen's kcal
 * button. One test fills every field and checks the dish row, the day's eaten calories and the
 * lunch macro totals. The other checks the refusal messages for empty fields and for
 * macronutrients heavier than the dish, then adds the dish once corrected.
 */
package it.brilavik.golife.nutrition;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import database.DayData;

import it.brilavik.golife.AppRun;
import it.brilavik.golife.R;

import java.util.Arrays;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class InsertDishByNameFragmentTest {

    /**
     * Set by insertFromLunch so each test can reach lunch again after adding.
     */
    private YourMealActivity meal;

    private View insertFromLunch() {
        meal = YourMealActivityTest.lunchWithPasta();
        meal.findViewById(R.id.your_meal_activity_button_added_dish).performClick();
        YourMealActivityTest.top(meal).findViewById(R.id.search_dish_fragment_choose_kcal).performClick();
        return YourMealActivityTest.top(meal);
    }

    private static void type(View screen, int field, String text) {
        ((TextView) screen.findViewById(field)).setText(text);
    }

    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String shownMessage() {
        // Index 1 of the latest dialog's texts is the message these tests compare.
        return AppRun.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).get(1);
    }

    @Test
    public void aDishTypedInIsAddedToTheMealAndToTheDay() {
        View insert = insertFromLunch();
        type(insert, R.id.insert_dish_text_name_value, "Soup");
        type(insert, R.id.insert_dish_text_energy_value, "150");
        type(insert, R.id.insert_dish_text_weight_value, "300");
        type(insert, R.id.insert_dish_text_carbo_value, "20");
        type(insert, R.id.insert_dish_text_protein_value, "10");
        type(insert, R.id.insert_dish_text_fat_value, "5");
        insert.findViewById(R.id.insert_dish_button_add).performClick();

        View lunch = YourMealActivityTest.top(meal);
        assertEquals(Arrays.asList("Soup", "300 gr", "150 kcal"), AppRun.texts(lunch.findViewById(R.id.your_meal_layout_dish_meal)).subList(3, 6));
        // The 500 kcal of pasta already in the day plus 150.
        assertEquals(650, DayData.openDay(new Date(), AppRun.app(), false).getEatenCalorie());
        assertEquals(": 650kcal", text(lunch, R.id.your_meal_activity_value_energy));
        // The soup adds 20, 10 and 5 g to the pasta's 60, 20 and 15 g.
        assertEquals(Arrays.asList("80g", "30g", "20g"), Arrays.asList(text(lunch, R.id.your_meal_activity_carb_text_value),
                text(lunch, R.id.your_meal_activity_protein_text_value), text(lunch, R.id.your_meal_activity_fat_text_value)));
    }

    @Test
    public void theEmptyFieldsAndMacronutrientsHeavierThanTheDishAreRefused() {
        View insert = insertFromLunch();
        type(insert, R.id.insert_dish_text_name_value, "Soup");
        type(insert, R.id.insert_dish_text_weight_value, "300");
        // Energy and the macronutrients are still empty, so the add is refused.
        insert.findViewById(R.id.insert_dish_button_add).performClick();
        assertEquals("Please fill in all the fields", shownMessage());

        type(insert, R.id.insert_dish_text_carbo_value, "250");
        // 250 + 60 = 310 g of macronutrients is more than the 300 g dish. The message appears as
        // the fat is typed, without an add click, and the fat field is cleared.
        type(insert, R.id.insert_dish_text_fat_value, "60");
        assertEquals("The macronutrients weigh more than the dish", shownMessage());
        assertEquals("", text(insert, R.id.insert_dish_text_fat_value));
        // 250 + 50 = 300 g equals the dish weight and is accepted; protein is left empty and the
        // dish is still added.
        type(insert, R.id.insert_dish_text_fat_value, "50");
        type(insert, R.id.insert_dish_text_energy_value, "150");
        insert.findViewById(R.id.insert_dish_button_add).performClick();
        assertEquals(500 + 150, DayData.openDay(new Date(), AppRun.app(), false).getEatenCalorie());
    }
}
