/*
 * Handles the sync onboarding alarm; the sync reminder is only ever shown after the sleep reminder
 * has completed. If sleep is done, it posts notification id 1, which opens the core activity with
 * a sync extra, and marks sync completed. If sleep is still pending, it re-arms the sync alarm
 * instead, which pushes the reminder to a later day.
 */
package it.brilavik.golife.onboarding;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import it.brilavik.golife.GoLifeApplication;
import it.brilavik.golife.R;
import it.brilavik.golife.main.CoreActivity;

public class OnBoardingSyncBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (OnBoardingHandler.onBoardingSyncShouldBeShown(context)) {
            // The required order: sync waits for sleep completion, which the sleep receiver or
            // testSleepNotification records.
            if (OnBoardingHandler.onBoardingSleepCompleted(context)) {
                NotificationManager mNotificationManager = (NotificationManager) GoLifeApplication.instance().getSystemService(Context.NOTIFICATION_SERVICE);

                if (mNotificationManager != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        NotificationChannel notificationChannel = new NotificationChannel("some_channel_id", "Some Channel", NotificationManager.IMPORTANCE_MAX);
                        mNotificationManager.createNotificationChannel(notificationChannel);
                    }

                    String notificationTitle = context.getString(R.string.on_boarding_sync_notification_title);
                    String notificationMessage = context.getString(R.string.on_boarding_sync_notification_content);

                    Intent notificationIntent = new Intent(context, CoreActivity.class);
                    notificationIntent.putExtra("started_by_sync_notification", true);

                    // Request code 1 is shared with testSyncNotification. Without
                    // FLAG_UPDATE_CURRENT here, an existing PendingIntent with this code keeps the
                    // extras it was first created with.
                    PendingIntent contentIntent = PendingIntent.getActivity(context, 1, notificationIntent, PendingIntent.FLAG_MUTABLE);

                    Notification notification = new NotificationCompat.Builder(GoLifeApplication.instance(), "some_channel_id")
                            .setSmallIcon(R.drawable.ic_logo_branded_launch)
                            .setContentTitle(notificationTitle)
                            .setContentText(notificationMessage)
                            .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                            .setVibrate(new long[]{1000, 1000, 1000})
                            .setPriority(Notification.PRIORITY_MAX)
                            .setAutoCancel(true)
                            .setContentIntent(contentIntent)
                            .build();

                    // Id 1 is the same id testSyncNotification uses, so either notification
                    // replaces the other.
                    mNotificationManager.notify(1, notification);
                    OnBoardingHandler.setSyncOnBoardingCompleted(context);
                }
            } else {
                // Example: fired at 10:00 with sleep pending, the rescheduler computes 10:00:00
                // today. Since now is at or past that time and sleep is incomplete, it adds a day,
                // giving tomorrow at 10:00. The pending flag is also set again.
                OnBoardingHandler.setOnBoardingSyncAlarm(context);
            }
        }
    }
}
