/*
 * Schedules and tracks five onboarding reminders (sleep, sync, water, food and workout) using
 * AlarmManager and flags stored in UserProfile. Each reminder has a "completed" flag and a "should
 * be shown" (pending) flag. Arming an alarm sets the pending flag to true, while the set*Completed
 * methods set completed to true and pending to false; the receivers check the pending flag before
 * posting anything. Water, food and workout fire at a time read back from UserProfile, so that
 * time must be stored before their alarm is set, whereas sleep and sync compute their own time of
 * day. Three entry points decide what to arm: pairing, app access and reboot.
 */
package it.brilavik.golife.onboarding;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import it.brilavik.golife.GoLifeApplication;
import it.brilavik.golife.R;
import it.brilavik.golife.main.CoreActivity;
import it.brilavik.golife.menu.UserProfile;

import java.util.Calendar;

public class OnBoardingHandler {

    /**
     * Arms every reminder that is not completed. Water, food and workout move their stored time
     * two days forward, or two days from now when nothing is stored (0). For example, pairing on
     * Monday at 09:00 with no stored water time gives Wednesday at 09:00. Pairing again adds two
     * more days to whatever time is already stored.
     */
    public static void checkOnBoardingStatusWhenPairing(Context context) {
        if (!UserProfile.onBoardingSleepCompleted(context)) {
            setOnBoardingSleepAlarm(context, false);
        }

        if (!UserProfile.onBoardingSyncCompleted(context)) {
            setOnBoardingSyncAlarm(context);
        }

        if (!UserProfile.onBoardingWaterCompleted(context)) {
            Calendar waterCalendar = Calendar.getInstance();
            // A stored value of 0 means no time has been set yet, so the base time stays at now.
            if (UserProfile.getOnBoardingWaterMilliseconds(context) != 0) {
                waterCalendar.setTimeInMillis(UserProfile.getOnBoardingWaterMilliseconds(context));
            }
            waterCalendar.add(Calendar.DAY_OF_MONTH, 2);
            UserProfile.setOnBoardingWaterMilliseconds(context, waterCalendar.getTimeInMillis());
            setOnBoardingWaterAlarm(context);
        }

        if (!UserProfile.onBoardingFoodCompleted(context)) {
            Calendar foodCalendar = Calendar.getInstance();
            if (UserProfile.getOnBoardingFoodMilliseconds(context) != 0) {
                foodCalendar.setTimeInMillis(UserProfile.getOnBoardingFoodMilliseconds(context));
            }
            foodCalendar.add(Calendar.DAY_OF_MONTH, 2);
            UserProfile.setOnBoardingFoodMilliseconds(context, foodCalendar.getTimeInMillis());
            setOnBoardingFoodAlarm(context);
        }

        if (!UserProfile.onBoardingWorkoutCompleted(context)) {
            Calendar workoutCalendar = Calendar.getInstance();
            if (UserProfile.getOnBoardingWorkoutMilliseconds(context) != 0) {
                workoutCalendar.setTimeInMillis(UserProfile.getOnBoardingWorkoutMilliseconds(context));
            }
            workoutCalendar.add(Calendar.DAY_OF_MONTH, 2);
            UserProfile.setOnBoardingWorkoutMilliseconds(context, workoutCalendar.getTimeInMillis());
            setOnBoardingWorkoutAlarm(context);
        }
    }

    /**
     * For each of water, food and workout that is neither completed nor already pending, stores a
     * fixed slot and arms the alarm: water next day at 16:00, food in two days at 13:00, workout
     * in three days at 18:30. The pending check keeps an existing schedule from being overwritten
     * on every access.
     */
    public static void checkOnBoardingStatusWhenAccess(Context context) {
        if (!UserProfile.onBoardingWaterCompleted(context) && !UserProfile.onBoardingWaterShouldBeShown(context)) {
            UserProfile.setOnBoardingWaterMilliseconds(context, getMilliseconds(1, 16, 0));
            OnBoardingHandler.setOnBoardingWaterAlarm(context);
        }

        if (!UserProfile.onBoardingFoodCompleted(context) && !UserProfile.onBoardingFoodShouldBeShown(context)) {
            UserProfile.setOnBoardingFoodMilliseconds(context, getMilliseconds(2, 13, 0));
            OnBoardingHandler.setOnBoardingFoodAlarm(context);
        }

        if (!UserProfile.onBoardingWorkoutCompleted(context) && !UserProfile.onBoardingWorkoutShouldBeShown(context)) {
            UserProfile.setOnBoardingWorkoutMilliseconds(context, getMilliseconds(3, 18, 30));
            OnBoardingHandler.setOnBoardingWorkoutAlarm(context);
        }
    }

    /**
     * AlarmManager alarms do not survive a reboot, so this re-arms only the reminders still
     * flagged pending. A stored time still in the future is reused unchanged. A past time on an
     * uncompleted reminder moves to tomorrow at its fixed slot: food due yesterday at 13:00
     * becomes tomorrow at 13:00. A stored time exactly equal to now matches neither branch.
     */
    public static void checkOnBoardingStatusAfterReboot(Context context) {
        long now = Calendar.getInstance().getTimeInMillis();

        if (onBoardingSleepShouldBeShown(context)) {
            // The sleep alarm is recomputed as 22:00 today rather than read from storage.
            setOnBoardingSleepAlarm(context, true);
        }

        if (onBoardingSyncShouldBeShown(context)) {
            setOnBoardingSyncAlarm(context);
        }

        if (onBoardingWaterShouldBeShown(context)) {
            if (UserProfile.getOnBoardingWaterMilliseconds(context) > now) {
                setOnBoardingWaterAlarm(context);
            } else if (!UserProfile.onBoardingWaterCompleted(context) && UserProfile.getOnBoardingWaterMilliseconds(context) < now) {
                UserProfile.setOnBoardingWaterMilliseconds(context,getMilliseconds(1, 16, 0));
                setOnBoardingWaterAlarm(context);
            }
        }

        if (onBoardingFoodShouldBeShown(context)) {
            if (UserProfile.getOnBoardingFoodMilliseconds(context) > now) {
                setOnBoardingFoodAlarm(context);
            } else if (!UserProfile.onBoardingFoodCompleted(context) && UserProfile.getOnBoardingFoodMilliseconds(context) < now) {
                UserProfile.setOnBoardingFoodMilliseconds(context,getMilliseconds(1, 13, 0));
                setOnBoardingFoodAlarm(context);
            }
        }

        if (onBoardingWorkoutShouldBeShown(context)) {
            if (UserProfile.getOnBoardingWorkoutMilliseconds(context) > now) {
                setOnBoardingWorkoutAlarm(context);
            } else if (!UserProfile.onBoardingWorkoutCompleted(context) && UserProfile.getOnBoardingWorkoutMilliseconds(context) < now) {
                UserProfile.setOnBoardingWorkoutMilliseconds(context,getMilliseconds(1, 18, 30));
                setOnBoardingWorkoutAlarm(context);
            }
        }
    }

    /**
     * Targets 22:00:00 today without adding a day, so when called after 22:00 the trigger time is
     * already past and AlarmManager delivers it right away. The millisecond field keeps its
     * current value.
     */
    private static void setOnBoardingSleepAlarm(Context context, boolean isLongTerm) {
        Intent intentSleepReceiver = new Intent(context, OnBoardingSleepBroadcastReceiver.class);
        // All four alarm PendingIntents use request code 0 but target different receiver classes,
        // so they stay distinct. cancel() clears any earlier alarm for the same receiver, which
        // leaves at most one alarm scheduled per reminder.
        PendingIntent pendingIntentSleepReceiver = PendingIntent.getBroadcast(context, 0, intentSleepReceiver, PendingIntent.FLAG_MUTABLE);

        AlarmManager alarmManagerSleep = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());

        //set alarm at 10pm
        calendar.set(Calendar.HOUR_OF_DAY, 22);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);

        if (alarmManagerSleep != null) {
            alarmManagerSleep.cancel(pendingIntentSleepReceiver);
            alarmManagerSleep.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntentSleepReceiver);
        }
        // The pending flag is set even when no AlarmManager was obtained.
        UserProfile.setOnBoardingSleepShouldBeShown(context, true);
    }

    /**
     * Targets 10:00 today. If 10:00 has already passed and sleep is not completed, it moves to
     * tomorrow: called at 15:00 with sleep pending, it gives tomorrow at 10:00, while called at
     * 08:00 it gives today at 10:00. If 10:00 has passed but sleep is completed, the past time
     * fires at once. The sync receiver calls this again while sleep is pending, so sync keeps
     * rolling forward one day at a time.
     */
    public static void setOnBoardingSyncAlarm(Context context) {
        Intent intentSyncReceiver = new Intent(context, OnBoardingSyncBroadcastReceiver.class);
        PendingIntent pendingIntentSyncReceiver = PendingIntent.getBroadcast(context, 0, intentSyncReceiver, PendingIntent.FLAG_MUTABLE);

        AlarmManager alarmManagerSync = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());

        calendar.set(Calendar.HOUR_OF_DAY, 10);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);

        if(System.currentTimeMillis() >= calendar.getTimeInMillis() && !onBoardingSleepCompleted(context)) {
            //Sync notification should be delayed if sleep notification is not already completed
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }

        if (alarmManagerSync != null) {
            alarmManagerSync.cancel(pendingIntentSyncReceiver);
            alarmManagerSync.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntentSyncReceiver);
        }
        UserProfile.setOnBoardingSyncShouldBeShown(context, true);
    }

    /**
     * Fires at whatever water time is stored, so callers write that time before calling this.
     */
    private static void setOnBoardingWaterAlarm(Context context) {
        Intent intentSyncReceiver = new Intent(context, OnBoardingWaterBroadcastReceiver.class);
        PendingIntent pendingIntentSyncReceiver = PendingIntent.getBroadcast(context, 0, intentSyncReceiver, PendingIntent.FLAG_MUTABLE);

        AlarmManager alarmManagerOnBoardingWater = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        if (alarmManagerOnBoardingWater != null) {
            alarmManagerOnBoardingWater.cancel(pendingIntentSyncReceiver);
            alarmManagerOnBoardingWater.set(AlarmManager.RTC_WAKEUP, UserProfile.getOnBoardingWaterMilliseconds(context), pendingIntentSyncReceiver);
        }

        UserProfile.setOnBoardingWaterShouldBeShown(context, true);
    }

    /**
     * Same pattern as water: the food time must already be stored in UserProfile.
     */
    private static void setOnBoardingFoodAlarm(Context context) {
        Intent intentSyncReceiver = new Intent(context, OnBoardingFoodBroadcastReceiver.class);
        PendingIntent pendingIntentSyncReceiver = PendingIntent.getBroadcast(context, 0, intentSyncReceiver, PendingIntent.FLAG_MUTABLE);

        AlarmManager alarmManagerOnBoardingFood = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        if (alarmManagerOnBoardingFood != null) {
            alarmManagerOnBoardingFood.cancel(pendingIntentSyncReceiver);
            alarmManagerOnBoardingFood.set(AlarmManager.RTC_WAKEUP, UserProfile.getOnBoardingFoodMilliseconds(context), pendingIntentSyncReceiver);
        }

        UserProfile.setOnBoardingFoodShouldBeShown(context, true);
    }

    /**
     * Same pattern as water: the workout time must already be stored in UserProfile.
     */
    private static void setOnBoardingWorkoutAlarm(Context context) {
        Intent intentSyncReceiver = new Intent(context, OnBoardingWorkoutBroadcastReceiver.class);
        PendingIntent pendingIntentSyncReceiver = PendingIntent.getBroadcast(context, 0, intentSyncReceiver, PendingIntent.FLAG_MUTABLE);

        AlarmManager alarmManagerOnBoardingWorkout = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        if (alarmManagerOnBoardingWorkout != null) {
            alarmManagerOnBoardingWorkout.cancel(pendingIntentSyncReceiver);
            alarmManagerOnBoardingWorkout.set(AlarmManager.RTC_WAKEUP, UserProfile.getOnBoardingWorkoutMilliseconds(context), pendingIntentSyncReceiver);
        }

        UserProfile.setOnBoardingWorkoutShouldBeShown(context, true);
    }

    /**
     * Both flags change together. Clearing the pending flag is what makes a later alarm delivery
     * to the sleep receiver do nothing.
     */
    public static void setSleepOnBoardingCompleted(Context context) {
        UserProfile.setOnBoardingSleepCompleted(context, true);
        UserProfile.setOnBoardingSleepShouldBeShown(context, false);
    }

    public static void setSyncOnBoardingCompleted(Context context) {
        UserProfile.setOnBoardingSyncCompleted(context, true);
        UserProfile.setOnBoardingSyncShouldBeShown(context, false);
    }

    public static void setWaterOnBoardingCompleted(Context context) {
        UserProfile.setOnBoardingWaterCompleted(context, true);
        UserProfile.setOnBoardingWaterShouldBeShown(context, false);
    }

    public static void setFoodOnBoardingCompleted(Context context) {
        UserProfile.setOnBoardingFoodCompleted(context, true);
        UserProfile.setOnBoardingFoodShouldBeShown(context, false);
    }

    public static void setWorkoutOnBoardingCompleted(Context context) {
        UserProfile.setOnBoardingWorkoutCompleted(context, true);
        UserProfile.setOnBoardingWorkoutShouldBeShown(context, false);
    }

    public static boolean onBoardingSleepCompleted(Context context) {
        return UserProfile.onBoardingSleepCompleted(context);
    }

    public static boolean onBoardingSleepShouldBeShown(Context context) {
        return UserProfile.onBoardingSleepShouldBeShown(context);
    }

    public static boolean onBoardingSyncShouldBeShown(Context context) {
        return UserProfile.onBoardingSyncShouldBeShown(context);
    }

    public static boolean onBoardingWaterShouldBeShown(Context context) {
        return UserProfile.onBoardingWaterShouldBeShown(context);
    }

    public static boolean onBoardingFoodShouldBeShown(Context context) {
        return UserProfile.onBoardingFoodShouldBeShown(context);
    }

    public static boolean onBoardingWorkoutShouldBeShown(Context context) {
        return UserProfile.onBoardingWorkoutShouldBeShown(context);
    }

    /**
     * Clears only the sleep and sync pending flags. Completed flags and scheduled alarms are left
     * as they are, so an alarm that fires later finds the flag false and posts nothing.
     */
    public static void resetOnBoarding(Context context) {
        UserProfile.setOnBoardingSleepShouldBeShown(context, false);
        UserProfile.setOnBoardingSyncShouldBeShown(context, false);
    }

    /**
     * Marks water, food and workout pending again when they are not completed, without arming
     * alarms or touching their stored times.
     */
    public static void resetApplicationOnBoardingAfterParingDevice(Context context) {
        if (!UserProfile.onBoardingWaterCompleted(context)) {
            UserProfile.setOnBoardingWaterShouldBeShown(context, true);
        }
        if (!UserProfile.onBoardingFoodCompleted(context)) {
            UserProfile.setOnBoardingFoodShouldBeShown(context, true);
        }
        if (!UserProfile.onBoardingWorkoutCompleted(context)) {
            UserProfile.setOnBoardingWorkoutShouldBeShown(context, true);
        }
    }

    /**
     * Posts the sleep reminder immediately and marks sleep completed. Notification id 0 matches
     * the sleep receiver's id, so one replaces the other. Unlike the receiver, the content intent
     * carries no extra.
     */
    public static void testSleepNotification(Context context) {
        NotificationManager mNotificationManager = (NotificationManager) GoLifeApplication.instance().getSystemService(Context.NOTIFICATION_SERVICE);

        if (mNotificationManager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel("some_channel_id", "Some Channel", NotificationManager.IMPORTANCE_MAX);
                mNotificationManager.createNotificationChannel(notificationChannel);
            }

            String notificationTitle = context.getString(R.string.on_boarding_sleep_notification_title);
            String notificationMessage = context.getString(R.string.on_boarding_sleep_notification_content);

            NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
            style.bigText(notificationMessage);

            Intent notificationIntent = new Intent(context, CoreActivity.class);

            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_MUTABLE);

            Notification notification = new NotificationCompat.Builder(GoLifeApplication.instance(), "some_channel_id")
                    .setSmallIcon(R.drawable.ic_logo_branded_launch)
                    .setContentTitle(notificationTitle)
                    .setStyle(style)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setVibrate(new long[]{1000, 1000, 1000})
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setAutoCancel(true)
                    .setContentIntent(contentIntent)
                    .build();

            mNotificationManager.notify(0, notification);

            setSleepOnBoardingCompleted(context);
        }
    }

    /**
     * Posts the sync reminder immediately and marks sync completed, without checking whether sleep
     * is done. FLAG_UPDATE_CURRENT makes the request-code-1 PendingIntent carry this intent's
     * extras even if one already exists.
     */
    public static void testSyncNotification(Context context) {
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

            PendingIntent contentIntent = PendingIntent.getActivity(context, 1, notificationIntent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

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

            mNotificationManager.notify(1, notification);

            setSyncOnBoardingCompleted(context);
        }
    }

    /**
     * Sets today's time to hour:minutes:00 and then adds the days, letting Calendar handle month
     * rollover. For example, (2, 13, 0) called on Monday at 20:00 gives Wednesday at 13:00. The
     * millisecond field keeps its current value.
     */
    private static long getMilliseconds(int days, int hour, int minutes) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minutes);
        calendar.set(Calendar.SECOND, 0);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTimeInMillis();
    }
}
