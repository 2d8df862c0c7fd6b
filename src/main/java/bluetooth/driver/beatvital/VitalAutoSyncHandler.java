/*
 * Turns auto sync on and schedules the receiver's next run with an exact wake-up alarm.
 */
package bluetooth.driver.beatvital;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import it.brilavik.golife.menu.UserProfile;

public class VitalAutoSyncHandler {
	public static void enableAutoSync(Context context, boolean force) {
		// If auto sync is already enabled, nothing is done unless force is set.
		if (!UserProfile.isAutoSyncEnabled(context) || force) {
			UserProfile.setAutoSyncEnabled(context, true);
			setAutoSyncAlarm(context);
		}
	}

	static void setAutoSyncAlarm(Context context) {
		Intent myIntent = new Intent(context, VitalAutoSyncBroadcastReceiver.class);
		PendingIntent pending = PendingIntent.getBroadcast(context, 0, myIntent, PendingIntent.FLAG_MUTABLE);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		if (am != null) {
			// Cancelling first replaces any pending alarm for the same intent, so only one is
			// queued; 7200000 ms is 2 h.
			am.cancel(pending);
			// next sync in two hours
			am.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 7200000L, pending);
		}
		UserProfile.setAutoSyncEnabled(context, true);
	}
}
