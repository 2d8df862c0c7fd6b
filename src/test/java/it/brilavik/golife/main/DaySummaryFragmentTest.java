/*
 * Opens the home on its summary tab over a day that AppRun.aDay builds for today. It checks the
 * summary's texts, the screens its rows open, how it reacts when another date is pushed, and that
 * a long press deletes a workout. touch() sends a press of a chosen length to one workout row and
 * idles the looper in between, so the long-press timeout can fire.
 */
package it.brilavik.golife.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import database.DayData;

import it.brilavik.golife.AppRun;
import it.brilavik.golife.R;
import it.brilavik.golife.menu.UserProfile;
import it.brilavik.golife.workoutcompleted.CompletedWorkout;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.joda.time.LocalDate;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DaySummaryFragmentTest {

    /**
     * The exercise id that aDay returns; the workout screen opened from the summary must carry it.
     */
    private int run;
    private CoreActivity core;
    private RecyclerView workouts;

    @Before
    public void aDayOpenOnTheSummaryTab() {
        AppRun.saveProfile();
        new UserProfile().setUpdateTos122018(AppRun.app(), true);
        // Builds today's day with its sleep, workouts, food, water and weight before the home is
        // opened.
        run = AppRun.aDay(AppRun.newDatabase(), new LocalDate());
        core = AppRun.home();
        core.viewPager.setCurrentItem(0);
        ShadowLooper.idleMainLooper();
        workouts = core.findViewById(R.id.riepilogo_rv);
    }

    /**
     * A hold of 0 is a tap and 1000 ms a long press; both events fall 1 px inside the row's
     * top-left corner, and the up event's time is the down time plus the hold.
     */
    private void touch(int position, long hold) {
        View item = workouts.getChildAt(position);
        long time = SystemClock.uptimeMillis();
        workouts.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, item.getX() + 1, item.getY() + 1, 0));
        ShadowLooper.idleMainLooper(hold, TimeUnit.MILLISECONDS);
        workouts.dispatchTouchEvent(MotionEvent.obtain(time, time + hold, MotionEvent.ACTION_UP, item.getX() + 1, item.getY() + 1, 0));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void theDayShowsItsSleepWorkoutsFoodWaterAndWeightAndOpensThem() {
        List<String> texts = AppRun.texts(core.findViewById(R.id.riepilogo_title_textview).getRootView());
        assertTrue(texts.containsAll(Arrays.asList("Slept 07:30", "Woke up at 07:00", "00:45 Running at 18:30", "00:30 Cycling", "8000 steps",
                "600 kcal burned", "500 Calories eaten", "1.5l of water", "61.5 kg")));

        shadowOf(AppRun.app()).clearNextStartedActivities();
        // A tap on row 0 must open CompletedWorkout for the run's id, with fromArchive set.
        touch(0, 0);
        Intent started = AppRun.nextStarted();
        assertEquals(CompletedWorkout.class.getName(), started.getComponent().getClassName());
        assertEquals(run, started.getIntExtra("exerciseId", 0));
        assertTrue(started.getBooleanExtra("fromArchive", false));

        core.findViewById(R.id.riepilogo_food_intake_ll).performClick();
        started = AppRun.nextStarted();
        assertEquals(SummaryNutritionActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(new LocalDate(), started.getSerializableExtra("dateView"));

        // Once yesterday is pushed through dateOb, the summary must no longer show any of today's
        // texts.
        CoreActivity.dateOb.onNext(new LocalDate().minusDays(1)); // the calendar's pick: a day without data
        texts = AppRun.texts(workouts.getRootView());
        assertFalse(texts.contains("Slept 07:30") || texts.contains("8000 steps") || texts.contains("61.5 kg") || texts.contains("00:30 Cycling"));
    }

    @Test
    public void aLongPressDeletesAWorkoutAndItsCaloriesFromTheDay() {
        // A long press on row 1 followed by a confirmation deletes the cycling workout. Burned
        // energy falls from 600 to 400 kcal and exercise from 75 to 45 minutes, so the deleted
        // workout took away 200 kcal and 30 minutes.
        touch(1, 1000);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        DayData day = DayData.openDay(new LocalDate().toDate(), AppRun.app(), false);
        assertEquals(1, day.getWorkouts(AppRun.app()).size());
        assertEquals(400, day.getCalories());
        assertEquals(45, day.getExercise());
        List<String> texts = AppRun.texts(workouts.getRootView());
        assertTrue(texts.contains("400 kcal burned"));
        assertFalse(texts.contains("00:30 Cycling"));
    }
}
