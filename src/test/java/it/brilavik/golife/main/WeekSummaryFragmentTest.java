/*
 * Checks the weekly summary page of CoreActivity against days written straight into a fresh
 * database. It covers the totals and averages, the weights chart and its colours, the workout list
 * and where a tap on a workout leads, a week that straddles a new year, and a carbohydrate sum too
 * large for an int. Each test seeds the database first and then opens the page for a chosen day
 * with weekOf. It then reads views by id through text and colour, which both read the week field
 * that the test sets just before.
 */
package it.brilavik.golife.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import database.DatabaseAdapter;

import it.brilavik.golife.AppRun;
import it.brilavik.golife.R;
import it.brilavik.golife.menu.UserProfile;
import it.brilavik.golife.workoutcompleted.CompletedWorkout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class WeekSummaryFragmentTest {

    /**
     * Every test builds its week around this Monday; twoDays fills it and the Wednesday two days
     * later, which the chart labels in its second and fourth slots.
     */
    private static final LocalDate MONDAY = new LocalDate(2025, 3, 3);

    /**
     * Starts CoreActivity for the given day through its localdate extra and moves the pager to
     * page 2. It then idles the main looper 100 ms so the page's posted work has drawn it. The
     * parent of the summary title stands for the whole week, so the lookups by id stay within this
     * page.
     */
    private View weekOf(LocalDate day) {
        CoreActivity core = AppRun.open(new Intent(AppRun.app(), CoreActivity.class).putExtra("localdate", day));
        core.viewPager.setCurrentItem(2);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return (View) core.findViewById(R.id.weekly_summary_title).getParent();
    }

    private View week;
    /**
     * Id that AppRun.aDay returns for the Wednesday; a tap on that day's running row must hand it
     * to CompletedWorkout as exerciseId.
     */
    private int run;

    private String text(int id) {
        return ((TextView) week.findViewById(id)).getText().toString();
    }

    /**
     * Works only for views whose background is a plain ColorDrawable; any other background throws
     * ClassCastException here.
     */
    private int colour(int id) {
        return ((ColorDrawable) week.findViewById(id).getBackground()).getColor();
    }

    /**
     * Saves a profile, marks the update terms as accepted and records a day on the Monday and on
     * the Wednesday, so the week's figures add up two days.
     */
    private DatabaseAdapter twoDays() {
        AppRun.saveProfile();
        new UserProfile().setUpdateTos122018(AppRun.app(), true);
        DatabaseAdapter db = AppRun.newDatabase();
        AppRun.aDay(db, MONDAY);
        run = AppRun.aDay(db, MONDAY.plusDays(2));
        return db;
    }

    @Test
    public void theWeekSumsItsDaysChartsItsWeightsAndListsItsWorkouts() {
        twoDays();
        week = weekOf(MONDAY.plusDays(2));
        // With two recorded days, the 16000 steps average to 8000, and both days weigh 61.5 kg,
        // which is also their average.
        assertEquals(Arrays.asList("16000", "8000", "1200", "02:30", "1000", "120", "40", "30", "3", "07:30", "61.5 kg"), Arrays.asList(
                text(R.id.weekly_summary_value_steps), text(R.id.weekly_summary_step_value_average), text(R.id.weekly_summary_value_exercise),
                text(R.id.weekly_summary_value_activity), text(R.id.weekly_summary_value_food_intake), text(R.id.weekly_summary_value_carbohydrate),
                text(R.id.weekly_summary_value_protein), text(R.id.weekly_summary_value_fat), text(R.id.weekly_summary_value_water),
                text(R.id.weekly_summary_sleep_value_average), text(R.id.weekly_summary_weight_value_average)));
        assertEquals("9611", text(R.id.weekly_summary_total_bmr));
        assertEquals(Arrays.asList("M", "61.5", "W", "61.5"), Arrays.asList(text(R.id.weekly_summary_second_day_text),
                text(R.id.weekly_summary_second_day_value), text(R.id.weekly_summary_fourth_day_text), text(R.id.weekly_summary_fourth_day_value)));
        assertEquals(ContextCompat.getColor(AppRun.app(), R.color.colorGreenNutrition), colour(R.id.weekly_summary_second_day_value_ll));
        // Each sport totals its sessions: 2 × 00:30 = 01:00 for cycling and 2 × 00:45 = 01:30 for
        // running. The list also shows each session with its weekday and day/month.
        assertTrue(AppRun.texts(week).containsAll(Arrays.asList("Cycling", "01:00", "00:30 Monday 03/03", "00:30 Wednesday 05/03",
                "Running", "01:30", "00:45 Monday 03/03", "00:45 Wednesday 05/03")));

        // The clickable row is the parent of the matched text. Clearing the started activities
        // first makes nextStarted return the activity that this click starts.
        ArrayList<View> found = new ArrayList<>();
        week.findViewsWithText(found, "00:45 Wednesday 05/03", View.FIND_VIEWS_WITH_TEXT);
        shadowOf(AppRun.app()).clearNextStartedActivities();
        ((View) found.get(0).getParent()).performClick();
        Intent started = AppRun.nextStarted();
        assertEquals(CompletedWorkout.class.getName(), started.getComponent().getClassName());
        assertEquals(run, started.getIntExtra("exerciseId", 0));
    }

    @Test
    public void aWeekAcrossNewYearListsTheWorkoutsOfItsOwnDaysOnly() {
        AppRun.saveProfile();
        new UserProfile().setUpdateTos122018(AppRun.app(), true);
        DatabaseAdapter db = AppRun.newDatabase();
        // Both Mondays fall in week 1 by ISO week numbering, so the list has to tell the week's
        // days apart by date: only the Monday inside the chosen week may appear.
        AppRun.aDay(db, new LocalDate(2024, 1, 1));
        AppRun.aDay(db, new LocalDate(2024, 12, 30));
        week = weekOf(new LocalDate(2024, 12, 31));
        assertTrue(AppRun.texts(week).contains("00:45 Monday 30/12"));
        assertFalse(AppRun.texts(week).contains("00:45 Monday 01/01"));
    }

    // seven days of 310 g of carbohydrates, kept in micrograms, sum past the range of an int
    @Test
    public void aWeekOfLargeCarbohydrateGoalsTotalsThem() {
        AppRun.saveProfile();
        new UserProfile().setUpdateTos122018(AppRun.app(), true);
        DatabaseAdapter db = AppRun.newDatabase();
        // 7 × 310000000 = 2170000000, which is above Integer.MAX_VALUE (2147483647); an int sum
        // would wrap negative instead of showing 2170 g.
        for (int i = 0; i < 7; i++) {
            db.updateDayWithGoals(db.getSerialForDateCreateIfNeeded(MONDAY.plusDays(i).toDate()), 60, 500, 2000, 480, 2500, 100000000, 80000000, 310000000, 0, 1f);
        }
        week = weekOf(MONDAY.plusDays(6));
        assertEquals("2170", text(R.id.weekly_summary_total_carbohydrate));
    }

    @Test
    public void theWeekSumsTheDaysUpToTheChosenOneAndColoursAnOverweightDayRed() {
        DatabaseAdapter db = twoDays();
        // Adds an 80 kg scale reading on the Tuesday morning and makes it that day's weight and
        // daily average, so the week gains a third weighed day.
        LocalDateTime tuesday = MONDAY.plusDays(1).toLocalDateTime(new LocalTime(8, 0));
        int serial = db.getSerialForDateCreateIfNeeded(tuesday.toDate());
        db.insertScalesMisurazione(tuesday, 4, 3, 2025, 80, 28.3f, 1600, 30, 12, 6, 38, 14, 50, 3, 480);
        db.updateWeight(serial, 80);
        db.updateDailyAvgWeight(serial, tuesday);
        week = weekOf(MONDAY.plusDays(1));
        // With the Tuesday chosen, the Wednesday's steps drop out: 8000 come from the Monday alone
        // and average to 4000 over the Monday and Tuesday.
        assertEquals("8000", text(R.id.weekly_summary_value_steps));
        assertEquals("4000", text(R.id.weekly_summary_step_value_average));
        // 67.7 matches (61.5 + 80 + 61.5) / 3 rounded to one decimal, so the weight average takes
        // the Wednesday in as well.
        assertEquals("67.7 kg", text(R.id.weekly_summary_weight_value_average));
        // The 80 kg Tuesday turns red, while the 61.5 kg Wednesday keeps the same green as the
        // Monday.
        assertEquals(ContextCompat.getColor(AppRun.app(), R.color.colorGlobalRed), colour(R.id.weekly_summary_third_day_value_ll));
        assertEquals(ContextCompat.getColor(AppRun.app(), R.color.colorGreenNutrition), colour(R.id.weekly_summary_fourth_day_value_ll));
    }
}
