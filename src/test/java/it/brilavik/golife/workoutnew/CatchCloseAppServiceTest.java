/*
 * Starts the service that watches for the app's task being removed, as InProgressWorkout would
 * start it. The test then removes the task from the workout screen and checks three things: the
 * interrupted notification, that the notification leads to the home, and that the service stops
 * itself.
 */
package it.brilavik.golife.workoutnew;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import it.brilavik.golife.AppRun;
import it.brilavik.golife.main.CoreActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CatchCloseAppServiceTest {

    @Test
    public void closingTheAppMidWorkoutPostsTheInterruptedNotification() {
        // started by InProgressWorkout when the workout begins, it outlives the task
        CatchCloseAppService service = Robolectric.buildService(CatchCloseAppService.class,
                new Intent(AppRun.app(), CatchCloseAppService.class)).create().startCommand(0, 1).get();
        // onTaskRemoved is called directly with the intent of the workout screen, as if that task
        // had been swept away.
        service.onTaskRemoved(new Intent(AppRun.app(), InProgressWorkout.class));

        // The notification under test is taken as the first notification posted.
        Notification notification = shadowOf((NotificationManager) AppRun.app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("The workout has stopped", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(CoreActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // The next stopped service being this one shows that the service stops itself after it
        // posts the notification.
        assertEquals(CatchCloseAppService.class.getName(), shadowOf(AppRun.app()).getNextStoppedService().getComponent().getClassName());
    }
}
