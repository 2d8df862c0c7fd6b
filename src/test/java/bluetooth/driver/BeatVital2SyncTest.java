package bluetooth.driver;

import static org.junit.Assert.assertEquals;

import database.DatabaseAdapter;

import device.BeatHRActivity;

import host.ble.BlePeripheral;

import it.brilavik.golife.AppRun;
import it.brilavik.golife.main.CoreActivity;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BeatVital2SyncTest {

    // a Beat Vital 2 (the Vital 2 protocol of the Voice Watch and Beat Air) paired from the home opens the
    // wearable screen; the sync button stores the night and today's steps
    @Test
    public void syncStoresSleepAndSteps() {
        AppRun.noDatabase();
        ActivityController<CoreActivity> home = WearableRun.home();
        LocalDate today = LocalDate.now();
        // This band uses the Voice Watch peripheral and night, since it speaks the same protocol.
        // That gives 360 minutes of sleep and 4321 steps.
        BlePeripheral band = BeatVoiceWatchSyncTest.watch("46:00:00:00:00:01", "BEATVITAL2", BeatVoiceWatchSyncTest.night(today));

        assertEquals(BeatHRActivity.class.getName(), WearableRun.pairFromHome(home.get(), band).getComponent().getClassName());
        // Sleep is the condition: deep from 1:00 to 4:00 and light from 4:00 to 7:00 make 360
        // minutes.
        WearableRun.syncFromHome(home.get(), () -> new DatabaseAdapter(AppRun.app()).open().getSleepMinutesForDate(today.toDate()) == 360);
        assertEquals(4321, new DatabaseAdapter(AppRun.app()).open().getPedometerStepsForDate(today.toDate()));
        WearableRun.forget(band, home);
    }
}
