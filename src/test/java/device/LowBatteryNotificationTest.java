/*
 * Pairs a simulated Beat Air, which pairing routes to BeatHRActivity, and checks that no
 * notification exists until the battery level characteristic reports 15. One notification must
 * then be posted, with the low-battery title and a content intent that opens CoreActivity.
 */
package device;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import host.ble.BlePeripheral;

import it.brilavik.golife.AppRun;
import it.brilavik.golife.R;
import it.brilavik.golife.hardware.GHardwareManager;
import it.brilavik.golife.main.CoreActivity;

import name.velmevik.ble.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class LowBatteryNotificationTest {

    // a paired Beat Air whose battery falls under 20% raises the "battery low" notification, which opens the home
    @Test
    public void aLowBatteryIsNotified() {
        AppRun.saveProfile();
        BlePeripheral air = AppRun.beatAir("38:00:00:00:00:01", 80);
        assertEquals(BeatHRActivity.class.getName(), AppRun.pair(air).getComponent().getClassName());
        ShadowNotificationManager notifications = shadowOf((NotificationManager) AppRun.app().getSystemService(Context.NOTIFICATION_SERVICE));
        assertEquals(0, notifications.size());

        // Reports 15 % on the standard Battery Level characteristic.
        air.notification(Utils.uuid(0x2A19), (byte) 15);
        BlePeripheral.settle();
        // Index 0 is the low-battery notification because none existed before this report.
        Notification low = notifications.getAllNotifications().get(0);
        assertEquals(AppRun.app().getString(R.string.battery_level_message), shadowOf(low).getContentTitle());
        // The pending intent's saved intent names the activity a tap would open.
        assertEquals(CoreActivity.class.getName(), shadowOf(low.contentIntent).getSavedIntent().getComponent().getClassName());

        air.outOfRange();
        GHardwareManager.instance().unPairDevice(GHardwareManager.instance().deviceWithMac(air.address));
        BlePeripheral.settle();
    }
}
