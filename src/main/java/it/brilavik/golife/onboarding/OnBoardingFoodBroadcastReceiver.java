/*
 * Handles the food onboarding alarm by posting a high-priority reminder that opens the core
 * activity. It posts only when three things hold: the food reminder is still flagged pending, its
 * stored due time has passed, and the database shows the user has never added food. After posting,
 * it marks food onboarding completed so later alarms do nothing.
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

import database.DatabaseAdapter;

import it.brilavik.golife.GoLifeApplication;
import it.brilavik.golife.R;
import it.brilavik.golife.main.CoreActivity;
import it.brilavik.golife.menu.UserProfile;

import java.util.Calendar;

import timber.log.Timber;

public class OnBoardingFoodBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (OnBoardingHandler.onBoardingFoodShouldBeShown(context)) {
            // Strict comparison against the stored due time: with 13:00 stored, a delivery at
            // 12:59 does nothing and schedules nothing, and the pending flag stays set.
            if (UserProfile.getOnBoardingFoodMilliseconds(context) < Calendar.getInstance().getTimeInMillis()) {

                Timber.d("now - > %s , milliseconds -> %s ", Calendar.getInstance().getTimeInMillis(), UserProfile.getOnBoardingFoodMilliseconds(context));

                // The database is opened only for this single query and closed before any
                // notification work, so it stays open only briefly.
                DatabaseAdapter db = new DatabaseAdapter(context);
                db.open();
                boolean userAddedFood = db.userAddedFood();
                db.close();

                // When food was already added, no notification is posted and completion is not
                // recorded, so the pending flag stays true.
                if (!userAddedFood) {
                    NotificationManager mNotificationManager = (NotificationManager) GoLifeApplication.instance().getSystemService(Context.NOTIFICATION_SERVICE);

                    if (mNotificationManager != null) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            // Creating a channel whose id already exists has no harmful effect on
                            // Android, so this runs on every delivery rather than being tracked.
                            NotificationChannel notificationChannel = new NotificationChannel("some_channel_id", "Some Channel", NotificationManager.IMPORTANCE_MAX);
                            mNotificationManager.createNotificationChannel(notificationChannel);
                        }

                        String notificationTitle = context.getString(R.string.on_boarding_food_notification_title);
                        String notificationMessage = context.getString(R.string.on_boarding_food_notification_content);

                        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
                        style.bigText(notificationMessage);

                        Intent notificationIntent = new Intent(context, CoreActivity.class);
                        // The extra lets the core activity tell it was opened from the food
                        // reminder. Request code 3 keeps this PendingIntent apart from the sleep
                        // (0) and sync (1) ones that also target the core activity.
                        notificationIntent.putExtra("started_open_food_notification", true);

                        PendingIntent contentIntent = PendingIntent.getActivity(context, 3, notificationIntent, PendingIntent.FLAG_MUTABLE);

                        Notification notification = new NotificationCompat.Builder(GoLifeApplication.instance(), "some_channel_id")
                                .setSmallIcon(R.drawable.ic_logo_branded_launch)
                                .setContentTitle(notificationTitle)
                                .setStyle(style)
                                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                                .setVibrate(new long[]{1000, 1000, 1000})
                                .setPriority(Notification.PRIORITY_MAX)
                                .setAutoCancel(true)
                                .setContentIntent(contentIntent)
                                .build();

                        // Notification id 2 differs from sleep (0) and sync (1), so this
                        // notification does not replace theirs in the shade.
                        mNotificationManager.notify(2, notification);
                        // Completion is recorded only after posting, so a missing notification
                        // manager leaves the reminder pending for a later delivery.
                        OnBoardingHandler.setFoodOnBoardingCompleted(context);
                    }
                }
            }
        }
    }
}
