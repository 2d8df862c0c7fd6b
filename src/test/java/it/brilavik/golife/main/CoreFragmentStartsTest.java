/*
 * Before each test, profile() saves the profile, marks the terms update as seen, opens a new
 * database and creates today's day serial. Two tests pick a sport: one through the list and the
 * start and plus buttons, the other through a view intent after a cycling workout is written to
 * the database. The camera tests set device features and permissions, then measure feeds generated
 * preview frames until the screen releases the camera and reads back its text. The rating tests
 * move the stored feedback date back before each opening of the home and read the results from the
 * app's shared preferences.
 */
package it.brilavik.golife.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import database.DatabaseAdapter;

import it.brilavik.golife.AppRun;
import it.brilavik.golife.R;
import it.brilavik.golife.hrcamera.HRCameraWelcomeActivity;
import it.brilavik.golife.menu.UserProfile;
import it.brilavik.golife.workoutnew.AddNewWorkout;
import it.brilavik.golife.workoutnew.InProgressWorkout;
import it.brilavik.golife.workoutnew.SensorPod;
import it.brilavik.golife.workoutnew.WorkoutDescriptor;

import java.time.Duration;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.function.DoubleUnaryOperator;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

/** What the today screen starts: a workout, the camera heart rate, the rating prompt. */
@RunWith(RobolectricTestRunner.class)
public class CoreFragmentStartsTest {

    private DatabaseAdapter db;
    private int serial;

    @Before
    public void profile() {
        AppRun.saveProfile();
        new UserProfile().setUpdateTos122018(AppRun.app(), true);
        db = AppRun.newDatabase();
        // The serial of today's row, created if missing; the add-workout intent must carry it.
        serial = db.getSerialForDateCreateIfNeeded(new LocalDate().toDate());
    }

    @Test
    public void theChosenSportStartsAWorkoutAndPlusAddsOne() {
        // SensorPod is a singleton holding the chosen workout across tests, so it starts
        // disconnected.
        SensorPod.instance().disconnectPod();
        CoreActivity core = AppRun.home();
        core.findViewById(R.id.core_activity_layout_selection_sport).performClick();
        ShadowLooper.idleMainLooper();
        ListView list = core.findViewById(R.id.view_selection_list);
        int position = 1;
        while (!"Cycling".equals(((WorkoutDescriptor) list.getItemAtPosition(position)).getTitle())) position++;
        // setSelection scrolls Cycling into view; a second of looper time lets the list lay out
        // before its child is read.
        list.setSelection(position);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // getChildAt counts only the visible rows, so the position is offset by the first visible
        // one.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
        ShadowLooper.idleMainLooper();
        assertEquals("Cycling", ((TextView) core.findViewById(R.id.core_activity_sport_selected)).getText().toString());

        core.findViewById(R.id.core_activity_btn_start_workout).performClick();
        Intent started = AppRun.nextStarted();
        assertEquals(InProgressWorkout.class.getName(), started.getComponent().getClassName());
        // A start from the button carries no startW extra, unlike the view intent in the next
        // test.
        assertFalse(started.hasExtra("startW"));
        // Cycling has activity id 23, the same id the next test writes into the database.
        assertEquals(23, SensorPod.instance().getWorkoutChosen().getAid());

        core.findViewById(R.id.core_activity_btn_more).performClick();
        started = AppRun.nextStarted();
        assertEquals(AddNewWorkout.class.getName(), started.getComponent().getClassName());
        assertEquals(new LocalDate().toString(), started.getStringExtra("date_to_add"));
        // The add-workout intent carries today's date and the serial created in profile().
        assertEquals(serial, started.getIntExtra("day_serial", 0));
    }

    @Test
    public void aViewIntentStartsTheLastSportAtOnce() {
        SensorPod.instance().disconnectPod();
        // A workout with id 23 saved today makes cycling the last sport.
        db.insertExerciseAddWorkout(serial, 0, new LocalDateTime().toString(), 23, 30, 200);
        AppRun.open(new Intent(Intent.ACTION_VIEW).setClass(AppRun.app(), CoreActivity.class));
        // The workout starts after a delay, so half a second of looper time runs before the intent
        // is read.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        Intent started = AppRun.nextStarted();
        assertEquals(InProgressWorkout.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("startW", false));
        assertEquals(23, SensorPod.instance().getWorkoutChosen().getAid());
    }

    @Test
    public void theHeartRateButtonMeasuresThePulseWithTheBackCameraAndItsFlash() {
        // Camera, flash and autofocus are all declared so the heart rate button shows; the last
        // camera test shows it is gone without the flash.
        for (String feature : new String[]{PackageManager.FEATURE_CAMERA, PackageManager.FEATURE_CAMERA_FLASH, PackageManager.FEATURE_CAMERA_AUTOFOCUS}) {
            shadowOf(AppRun.app().getPackageManager()).setSystemFeature(feature, true);
        }
        shadowOf(AppRun.app()).grantPermissions(Manifest.permission.CAMERA);
        View button = AppRun.home().findViewById(R.id.core_devices_hr_camera_click);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        HRCameraWelcomeActivity screen = Robolectric.buildActivity(HRCameraWelcomeActivity.class, AppRun.nextStarted()).setup().get();

        // 54 beats a minute: a sharp rise, then a slow fall, under the noise of each pixel
        String pulse = measure(screen, seconds -> 110 + 3 * Math.exp(-5 * (seconds * 54 / 60 % 1)), 2);
        // The number before the first space must be within 2 of 54.
        assertEquals(54, Integer.parseInt(pulse.split(" ")[0]), 2);
        // A steady level with no noise has no pulse to find, so the screen shows its no-pulse
        // text.
        assertEquals(screen.getString(R.string.hr_camera_no_pulse), measure(screen, seconds -> 150, 0));
    }

    // Continue, then 16x12 NV21 frames every 33-34 ms (each luma at the level plus uniform noise of -noise..noise from a
    // seeded Random, V at 190 and U at 128) until the screen releases the camera
    private static String measure(HRCameraWelcomeActivity screen, DoubleUnaryOperator luma, double noise) {
        screen.findViewById(R.id.hr_camera_button).performClick();
        // The screen's private camera field is read to drive the shadow camera.
        Camera camera = ReflectionHelpers.getField(screen, "camera");
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        // A fixed seed makes the noise, and so the reading, the same on every run.
        Random random = new Random(19);
        // 16x12 gives 192 luma bytes, and NV21 adds half as many chroma bytes, 96, for 288 in all.
        byte[] frame = new byte[288];
        // The chroma bytes stay the same for every frame, so they are filled once.
        for (int i = 192; i < 288; i += 2) {
            frame[i] = (byte) 190;
            frame[i + 1] = (byte) 128;
        }
        // The loop ends only when the screen releases the camera.
        for (int n = 0; !shadowOf(camera).isReleased(); n++) {
            for (int i = 0; i < 192; i++) {
                // Frame n is taken at n/30 seconds; for the pulse curve the values stay between
                // 108 and 115, and 150 casts to a negative byte that still reads as 150 unsigned.
                frame[i] = (byte) Math.round(luma.applyAsDouble(n / 30.0) + noise * (2 * random.nextDouble() - 1));
            }
            shadowOf(camera).invokePreviewCallback(frame);
            // Integer division spreads 100 ms over three frames as 33, 33 and 34 ms, so the clock
            // keeps pace with n/30 s without drift.
            ShadowSystemClock.advanceBy(Duration.ofMillis((n + 1) * 100 / 3 - n * 100 / 3));
        }
        return ((TextView) screen.findViewById(R.id.hr_camera_explanation)).getText().toString();
    }

    @Test
    public void withoutAFlashTheHeartRateButtonIsGone() {
        // Camera and autofocus only, with no flash.
        shadowOf(AppRun.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(AppRun.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS, true);
        assertEquals(View.GONE, AppRun.home().findViewById(R.id.core_devices_hr_camera_click).getVisibility());
    }

    private SharedPreferences prefs() {
        // The shared preferences file that holds the rating prompt's state.
        return AppRun.app().getSharedPreferences("it.brilavik.golife.shared_init", Context.MODE_PRIVATE);
    }

    private void answerTheRatingAfterSixDays(int button) {
        // Six days is 518,400,000 ms; the stored feedback date is moved that far back before the
        // home opens.
        prefs().edit().putLong("date_feedback", System.currentTimeMillis() - 6 * 86400000L).apply();
        AppRun.home();
        // Drops what the home started while opening, so the next started intent is the one the
        // answer sends.
        shadowOf(AppRun.app()).clearNextStartedActivities();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void theRatingPromptSendsToTheStoreAndAsksNoMore() {
        answerTheRatingAfterSixDays(AlertDialog.BUTTON_POSITIVE);
        Intent started = AppRun.nextStarted();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("market://details?id=it.brilavik.golife", started.getDataString());
        // The positive answer opens the store page, stores version 1 and sets the date to -1.
        assertEquals(1, prefs().getInt("version_feedback", -1));
        assertEquals(-1L, prefs().getLong("date_feedback", 0));
    }

    @Test
    public void theRatingPromptComesAfterFiveDaysOfAbsenceAndNoStopsIt() {
        AppRun.home();
        // On a first visit no prompt shows; the home only stores a positive feedback date.
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(prefs().getLong("date_feedback", 0) > 0);

        long later = System.currentTimeMillis();
        answerTheRatingAfterSixDays(AlertDialog.BUTTON_NEUTRAL);
        // The neutral answer writes a new date no earlier than the moment before the prompt was
        // answered.
        assertTrue(prefs().getLong("date_feedback", 0) >= later);

        answerTheRatingAfterSixDays(AlertDialog.BUTTON_NEGATIVE);
        // The negative answer sets the feed_back flag.
        assertTrue(prefs().getBoolean("feed_back", false));
    }
}
