/*
 * Fills the database with one synced day, pairs a watch, opens its screen and goes through the
 * bottom tabs, checking the values they show. Between the tabs it plays watch notifications for
 * the battery level and for a live heart rate measurement.
 */
package device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import bluetooth.driver.beatnextwatch.SleepSyncDataEntry;
import bluetooth.driver.beatpro.ActivitySyncData;

import database.DatabaseAdapter;

import host.ble.BlePeripheral;

import it.brilavik.golife.AppRun;
import it.brilavik.golife.R;
import it.brilavik.golife.hardware.GHardwareManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import name.velmevik.ble.Utils;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BeatHRActivityTest {

    // the paired watch's screen shows the synced day on its tabs, its battery, and the live heart rate
    @Test
    public void tabsShowTheSyncedDayAndTheLiveHeartRate() {
        AppRun.saveProfile();
        DatabaseAdapter db = AppRun.newDatabase();
        LocalDateTime woke = LocalDate.now().toLocalDateTime(new LocalTime(7, 0));
        // 07:00 minus 450 minutes is 23:30 on the previous day. The tabs show the total as 07:30
        // and the two phases as 04:10 (250 min) and 03:20 (200 min).
        LocalDateTime slept = woke.minusMinutes(450);
        db.updatePedometerStatsPro(new Date(), 8000, 6000, 300, 50,
                Collections.singletonList(new ActivitySyncData.Entry(woke.plusHours(2), 8000, 3000, 300, 6000)), true);
        db.updateSleepMonitorStatsPro(new Date(), slept.toDate(), woke.toDate(), 450, 200, 250,
                Arrays.asList(new SleepSyncDataEntry(slept, 2, 250), new SleepSyncDataEntry(slept.plusMinutes(250), 3, 200)));
        // Closed before pairing, so the screen reads the day through its own connection.
        db.close();
        BlePeripheral watch = AppRun.pairNextWatch("32:00:00:00:00:01");
        ActivityController<BeatHRActivity> controller = Robolectric.buildActivity(BeatHRActivity.class, AppRun.nextStarted()).setup();
        BlePeripheral.settle();
        BeatHRActivity screen = controller.get();
        // After this notification the toolbar shows the battery icon asserted next.
        watch.notification(AppRun.WATCH_OUT, (byte) 0xAB, (byte) 0, (byte) 5, (byte) 0xFF, (byte) 0x91, (byte) 0x80, (byte) 0, (byte) 15);
        BlePeripheral.settle();
        assertEquals(screen.getString(R.string.iconic_font_ee_battery), ((TextView) screen.findViewById(R.id.device_beat_hr_toolbar_battery_icon)).getText().toString());

        screen.bottomNavigation.setCurrentItem(0);
        BlePeripheral.settle();
        assertTrue(AppRun.texts(screen.containerLayout).containsAll(Arrays.asList("8000", "300", "07:30", "04:10", "03:20")));
        screen.findViewById(R.id.button_measure_heart_rate).performClick();
        BlePeripheral.settle();
        // Clicking measure makes the request frame the latest write to the watch.
        assertEquals("AB 00 04 FF 31 0A 01", Utils.toHex(watch.written(AppRun.WATCH_IN).get(watch.written(AppRun.WATCH_IN).size() - 1)));
        watch.notification(AppRun.WATCH_OUT, (byte) 0xAB, (byte) 0, (byte) 5, (byte) 0xFF, (byte) 0x31, (byte) 0x0A, (byte) 72, (byte) 0);
        BlePeripheral.settle();
        assertEquals("72", ((TextView) screen.findViewById(R.id.text_measure_hr_value)).getText().toString());
        // As a signed byte, 150 is -106, so the screen showing "150" shows the value is read
        // unsigned.
        watch.notification(AppRun.WATCH_OUT, (byte) 0xAB, (byte) 0, (byte) 5, (byte) 0xFF, (byte) 0x31, (byte) 0x0A, (byte) 150, (byte) 0);
        BlePeripheral.settle();
        assertEquals("150", ((TextView) screen.findViewById(R.id.text_measure_hr_value)).getText().toString());

        screen.bottomNavigation.setCurrentItem(1);
        BlePeripheral.settle();
        assertTrue(AppRun.texts(screen.containerLayout).containsAll(Arrays.asList("8000", "300")));
        screen.bottomNavigation.setCurrentItem(2);
        BlePeripheral.settle();
        // The statistics tab shows exactly its three period labels and each duration twice, in
        // this order.
        assertEquals(Arrays.asList("Days", "Weeks", "Months", "07:30", "07:30", "03:20", "03:20", "04:10", "04:10"), AppRun.texts(screen.containerLayout));

        watch.outOfRange();
        GHardwareManager.instance().unPairDevice(GHardwareManager.instance().deviceWithMac(watch.address));
        controller.pause().stop().destroy();
        BlePeripheral.settle();
    }
}
