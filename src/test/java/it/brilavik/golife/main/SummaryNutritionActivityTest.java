/*
 * Seeds three dishes on one fixed date with different meal numbers, then checks the nutrition
 * summary screen. The screen must show a total of 500 kcal (80 + 300 + 120) and each dish under
 * its meal with its weight and kcal, in the order Breakfast, Dinner, Snack.
 */
package it.brilavik.golife.main;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import database.DatabaseAdapter;

import it.brilavik.golife.AppRun;

import java.util.Arrays;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SummaryNutritionActivityTest {

    @Test
    public void theDishesOfTheDayStandUnderTheirMeals() {
        AppRun.saveProfile();
        DatabaseAdapter db = AppRun.newDatabase();
        LocalDate day = new LocalDate(2025, 3, 3);
        int serial = db.getSerialForDateCreateIfNeeded(day.toDate());
        // The fourth argument is the meal; by the expected listing, 1 shows as Breakfast, 3 as
        // Dinner and 4 as Snack.
        db.insertDishbyName("Apple", 80, serial, 4, 150, 0, 0, 0, 1, day.toString(), "gr", "w");
        db.insertDishbyName("Porridge", 300, serial, 1, 250, 0, 0, 0, 1, day.toString(), "gr", "w");
        db.insertDishbyName("Soup", 120, serial, 3, 300, 0, 0, 0, 1, day.toString(), "gr", "w");
        db.updateNutritionValuesOfDay(serial);

        // The date goes in the dateView extra, the same extra the day summary puts on this screen.
        SummaryNutritionActivity screen = AppRun.open(new Intent(AppRun.app(), SummaryNutritionActivity.class).putExtra("dateView", day));
        assertEquals(Arrays.asList("Calories eaten:", "500kcal", "Breakfast", "Porridge", "250 gr", "300 kcal", "Dinner", "Soup", "300 gr", "120 kcal",
                "Snack", "Apple", "150 gr", "80 kcal"), AppRun.texts(screen.findViewById(android.R.id.content)));
    }
}
