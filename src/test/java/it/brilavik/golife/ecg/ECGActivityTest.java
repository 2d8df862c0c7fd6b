/*
 * Stores an ECG recording in a fresh database, then pairs a Beat Air with 80% battery and opens
 * the screen that pairing starts. It waits for a preview to appear and clicks it. The ECG screen
 * it opens must show the recording time formatted as dd/MM/yyyy HH:mm and the stored 60 bpm.
 * Teardown takes the band out of range, unpairs it and destroys the screen.
 */
package it.brilavik.golife.ecg;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import bluetooth.driver.beatgpscolhr.SyncData;

import database.DatabaseAdapter;

import device.BeatHRActivity;

import host.ble.BlePeripheral;

import it.brilavik.golife.AppRun;
import it.brilavik.golife.R;
import it.brilavik.golife.hardware.GHardwareManager;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.joda.time.LocalDateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ECGActivityTest {

    // an ECG recorded today (10 s at 250 Hz, a beat a second) is previewed on the heart rate tab of the watch's
    // screen; its preview opens the ECG screen with its time and its 60 bpm average
    @Test
    public void ecgRecordOpensFromTheHeartRateTab() throws InterruptedException {
        AppRun.saveProfile();
        List<Integer> samples = new ArrayList<>();
        // Each 250-sample second has one spike of 100 at index 6, giving 10 spikes in the 2500
        // samples.
        for (int i = 0; i < 2500; i++) {
            samples.add(i % 250 == 6 ? 100 : 0);
        }
        LocalDateTime recorded = LocalDate.now().toLocalDateTime(new LocalTime(9, 15));
        DatabaseAdapter db = AppRun.newDatabase();
        // The file key is "77_" followed by the recording time, so 09:15 today ends in "091500".
        // The last argument stores 60 as the average bpm.
        db.insertECG(recorded, new SyncData.Builder().writeToSyncFileWithDateForDeviceId(recorded.toLocalDate(),
                "77_" + recorded.toString("yyyyMMddHHmmss"), samples.toString(), false), 60);
        db.close();
        BlePeripheral air = AppRun.beatAir("36:00:00:00:00:01", 80);
        ActivityController<BeatHRActivity> controller = Robolectric.buildActivity(BeatHRActivity.class, AppRun.pair(air)).setup();
        BlePeripheral.settle();
        // Index 3 is the fourth bottom tab.
        controller.get().bottomNavigation.setCurrentItem(3);
        ViewGroup previews = controller.get().findViewById(R.id.ecg_chart_ll);
        // The preview loads in the background. The loop polls up to 1500 times, 20 ms apart,
        // settling BLE work between tries, and stops as soon as a preview is added.
        for (int i = 0; i < 1500 && previews.getChildCount() == 0; i++) {
            Thread.sleep(20);
            BlePeripheral.settle();
        }
        previews.findViewById(R.id.ecg_imageView).performClick();

        Activity ecg = AppRun.open(AppRun.nextStarted());
        assertEquals(recorded.toString("dd/MM/yyyy HH:mm"), ((TextView) ecg.findViewById(R.id.ecg_activity_datetime)).getText().toString());
        assertEquals(ecg.getString(R.string.ecg_recap_bpm, 60), ((TextView) ecg.findViewById(R.id.ecg_activity_bpm)).getText().toString());

        // Taking the band out of range before unpairing it and destroying the screen follows the
        // same order as the other device tests.
        air.outOfRange();
        GHardwareManager.instance().unPairDevice(GHardwareManager.instance().deviceWithMac(air.address));
        controller.pause().stop().destroy();
        BlePeripheral.settle();
    }
}
