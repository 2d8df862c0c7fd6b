/*
 * Seeds activity on today and on the days 1, 20 and 60 days ago, then checks that the statistics
 * screen sums them by day, week and month. The totals show 600 kcal and 75 minutes per seeded day.
 * The daily view counts two days: 1200 kcal and 02:30. The weekly view also takes in the day 20
 * days ago, giving 1800. The monthly view takes in all four days, giving 2400 kcal and 05:00.
 */
package it.brilavik.golife.menu;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import database.DatabaseAdapter;

import it.brilavik.golife.AppRun;
import it.brilavik.golife.R;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StatsActivityTest {

    private static String[] totals(StatsActivity stats) {
        return new String[]{((TextView) stats.findViewById(R.id.stats_total_calories_burned_value)).getText().toString(),
                ((TextView) stats.findViewById(R.id.stats_total_time_active_value)).getText().toString()};
    }

    @Test
    public void theChartsAddUpTheActivityOfTheStoredDaysByDayWeekAndMonth() {
        AppRun.saveProfile();
        DatabaseAdapter db = AppRun.newDatabase();
        LocalDate today = LocalDate.now();
        for (int daysAgo : new int[]{0, 1, 20, 60}) {
            AppRun.aDay(db, today.minusDays(daysAgo));
        }
        StatsActivity stats = AppRun.fromDrawer(R.id.core_nav_drawer_statistics_layout);
        String kcal = " " + stats.getString(R.string.workout_in_progress_kcal), hours = " " + stats.getString(R.string.tts_workout_time_hours);

        // x 6 holds one seeded day's 600 kcal and x 4 holds none, so each day stays in its own
        // bar.
        assertEquals(600f, stats.getYValueForX(6, 0), 0);
        assertEquals(0f, stats.getYValueForX(4, 0), 0);
        assertEquals("1200" + kcal, totals(stats)[0]);
        assertEquals("02:30" + hours, totals(stats)[1]);
        // Average over the two active days: 1200 / 2 = 600.
        assertEquals("600" + kcal, ((TextView) stats.findViewById(R.id.stats_average_calories_burned_value)).getText().toString());

        stats.findViewById(R.id.stats_weeks_radiobutton).performClick();
        assertEquals("1800" + kcal, totals(stats)[0]);
        stats.findViewById(R.id.stats_months_radiobutton).performClick();
        assertEquals("2400" + kcal, totals(stats)[0]);
        assertEquals("05:00" + hours, totals(stats)[1]);
    }
}
