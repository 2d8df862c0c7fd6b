/*
 * Checks the onboarding reminders: five alarms, each aimed at its own broadcast receiver, that
 * post a notification opening the home. The helpers find an alarm by the receiver its
 * PendingIntent targets, fire it, and read the notification posted under that receiver's id. One
 * test fires all five and checks their titles and the extra each tap carries. The other shows that
 * a reminder posts nothing while its turn has not come or what it asks for is already done.
 */
package it.brilavik.golife.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import it.brilavik.golife.AppRun;
import it.brilavik.golife.main.CoreActivity;
import it.brilavik.golife.menu.UserProfile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class OnBoardingHandlerTest {

    private final Context app = AppRun.app();
    /**
     * The shadow lets the tests list and fire alarms without waiting for their trigger times.
     */
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    // the reminders of the home (water, food, workout) and of the device screen (sleep, sync), their days come
    private void scheduled() {
        AppRun.saveProfile();
        AppRun.home();
        OnBoardingHandler.checkOnBoardingStatusWhenPairing(app); // as BeatHRActivity does when a device's screen opens
        // 60000 ms puts the three stored times one minute before now.
        long past = System.currentTimeMillis() - 60000;
        UserProfile.setOnBoardingWaterMilliseconds(app, past);
        UserProfile.setOnBoardingFoodMilliseconds(app, past);
        UserProfile.setOnBoardingWorkoutMilliseconds(app, past);
    }

    private ShadowAlarmManager.ScheduledAlarm alarm(Class<?> receiver) {
        // Matches the class name of the component in the intent saved by each alarm's
        // PendingIntent; get() throws if no alarm targets the receiver, so scheduled() must run
        // first.
        return alarms.getScheduledAlarms().stream().filter(a -> shadowOf(a.operation).getSavedIntent().getComponent().getClassName()
                .equals(receiver.getName())).findFirst().get();
    }

    // fires the alarm set for the receiver; the notification it posted under its id (sleep 0, sync 1, the others 2), or null
    private Notification fire(Class<?> receiver, int id) {
        alarms.fireAlarm(alarm(receiver));
        // Runs the receiver's work before the notification is read.
        ShadowLooper.idleMainLooper();
        return shadowOf(notifications).getNotification(id);
    }

    @Test
    public void eachReminderIsPostedWhenItsAlarmFires() {
        scheduled();
        Calendar sleepAt = Calendar.getInstance();
        sleepAt.setTimeInMillis(alarm(OnBoardingSleepBroadcastReceiver.class).triggerAtTime);
        // The sleep reminder is set at hour 22 of the local day.
        assertEquals(22, sleepAt.get(Calendar.HOUR_OF_DAY));

        List<String> titles = new ArrayList<>();
        List<Class<?>> receivers = Arrays.asList(OnBoardingSleepBroadcastReceiver.class, OnBoardingSyncBroadcastReceiver.class,
                OnBoardingWaterBroadcastReceiver.class, OnBoardingFoodBroadcastReceiver.class, OnBoardingWorkoutBroadcastReceiver.class);
        List<String> opens = Arrays.asList("started_sleep_monitor_notification", "started_by_sync_notification",
                "started_open_water_notification", "started_open_food_notification", "started_open_workout_notification");
        for (int i = 0; i < receivers.size(); i++) {
            // Math.min(i, 2) maps the loop index to the notification ids: sleep 0, sync 1, and
            // water, food and workout all 2, each read right after its own alarm fires.
            Notification notification = fire(receivers.get(i), Math.min(i, 2));
            titles.add(notification.extras.getString(Notification.EXTRA_TITLE));
            Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
            assertEquals(CoreActivity.class.getName(), opened.getComponent().getClassName());
            // The message names the extra, so a failing assertion tells which reminder lacked it.
            assertTrue(opens.get(i), opened.getBooleanExtra(opens.get(i), false));
        }
        assertEquals(Arrays.asList("Good morning!", "Sync your device", "Time to drink", "What did you eat today?", "Ready for a workout?"), titles);
    }

    @Test
    public void remindersWaitForWhatTheUserHasNotDoneYet() {
        scheduled();
        assertEquals(null, fire(OnBoardingSyncBroadcastReceiver.class, 1)); // the sync reminder comes after the sleep one
        assertTrue(fire(OnBoardingSleepBroadcastReceiver.class, 0) != null);
        AppRun.aDay(AppRun.newDatabase(), LocalDate.now()); // water drunk, a meal and workouts logged
        // With the day's water, meal and workouts logged by aDay, none of these three alarms posts
        // a notification.
        assertEquals(null, fire(OnBoardingWaterBroadcastReceiver.class, 2));
        assertEquals(null, fire(OnBoardingFoodBroadcastReceiver.class, 2));
        assertEquals(null, fire(OnBoardingWorkoutBroadcastReceiver.class, 2));
        // Once the sleep reminder has been posted, the same sync alarm now posts its own.
        assertTrue(fire(OnBoardingSyncBroadcastReceiver.class, 1) != null);
    }
}
