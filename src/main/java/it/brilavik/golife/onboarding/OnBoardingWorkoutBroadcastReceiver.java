/*
 * Works like the water reminder, but for workouts: on a broadcast it posts a notification only if
 * workout onboarding is still pending, its stored due time in epoch milliseconds is already past,
 * and the database reports no workout added. The database is opened only after the two cheaper
 * checks pass, and it is closed before any notification work begins. The notification opens
 * CoreActivity with a workout-specific extra, and completion is recorded only after posting.
 */
package it.brilavik.golife.onboarding;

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

public class OnBoardingWorkoutBroadcastReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
        if (!OnBoardingHandler.onBoardingWorkoutShouldBeShown(context)){
            return;
        }

        long milliseconds = UserProfile.getOnBoardingWorkoutMilliseconds(context);
        // A due time equal to or later than now returns early and leaves onboarding pending, so a
        // later broadcast can still post the notification.
        if(milliseconds >= Calendar.getInstance().getTimeInMillis()){
            return;
        }
        Timber.d("now -> %s , milliseconds -> %s ", Calendar.getInstance().getTimeInMillis(), UserProfile.getOnBoardingWorkoutMilliseconds(context));


        DatabaseAdapter db = new DatabaseAdapter(context);
        db.open();
        boolean userAddedWorkout = db.userAddedWorkout();
        db.close();

        if (userAddedWorkout){
            return;
        }

        NotificationManager notificationManager = (NotificationManager) GoLifeApplication.instance().getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "Some Channel";
            // This receiver shares the channel id with the water receiver but asks for high rather
            // than maximum importance. Whichever receiver runs first creates the channel.
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel("some_channel_id", name, importance);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        String firstText = context.getString(R.string.on_boarding_workout_notification_title);
        String secondText = context.getString(R.string.on_boarding_workout_notification_content);

        NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
        bigText.bigText(secondText);

        Intent openIntent = new Intent(context, CoreActivity.class);
        openIntent.putExtra("started_open_workout_notification", true);

        // Request code 4 keeps this pending intent apart from the water one, because matching
        // ignores extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 4,
                openIntent, PendingIntent.FLAG_IMMUTABLE);


        // Notification id 2 is also the water receiver's id, so posting this one replaces a water
        // notification that is still on screen.
        notificationManager.notify(2, new NotificationCompat.Builder(GoLifeApplication.instance(), "some_channel_id")
                .setSmallIcon(R.drawable.ic_logo_branded_launch)
                .setContentTitle(firstText)
                .setStyle(bigText)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setVibrate(new long[]{1000, 1000, 1000})
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .build());

        OnBoardingHandler.setWorkoutOnBoardingCompleted(context);

    }
}
