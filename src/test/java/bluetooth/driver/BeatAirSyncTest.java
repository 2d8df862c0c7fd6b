/*
 * Pairs a simulated Beat Air from the home screen, syncs it, asks it for a heart-rate measurement
 * and checks what lands in the database, on the home screen and on the device screen. The
 * peripheral answers each written request from a map keyed by the request's hex, built from the
 * night data of the voice-watch test plus one heart-rate answer. The steps depend on order:
 * pairing, then a sync that waits for 360 stored sleep minutes, then the measurement, then the
 * device screen, and finally forget, which closes both activities.
 */
package bluetooth.driver;

import static bluetooth.driver.BeatVoiceWatchSyncTest.REQUESTS;
import static bluetooth.driver.BeatVoiceWatchSyncTest.db;
import static bluetooth.driver.BeatVoiceWatchSyncTest.packet;
import static bluetooth.driver.BeatVoiceWatchSyncTest.request;
import static name.velmevik.ble.Utils.toHex;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import device.BeatDeviceContainer;
import device.BeatHRActivity;

import host.ble.BlePeripheral;

import it.brilavik.golife.AppRun;
import it.brilavik.golife.hardware.GHardwareManager;
import it.brilavik.golife.main.CoreActivity;

import java.util.List;
import java.util.Map;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BeatAirSyncTest {

    @Test
    public void aBeatAirSyncsItsDayAndMeasuresTheHeartRateOnRequest() {
        ActivityController<CoreActivity> home = WearableRun.home();
        LocalDate today = LocalDate.now();
        // A mutable copy, so that the put below can add the heart-rate answer.
        Map<String, List<byte[]>> data = new java.util.HashMap<>(BeatVoiceWatchSyncTest.night(today));
        // asked to measure: the measured heart rate of 77
        data.put(request(0x12, 0x1A, 1), List.of(packet(0x15, 0x13, new byte[]{77})));
        BlePeripheral air = BeatVoiceWatchSyncTest.watch("43:00:00:00:00:01", "BEATAIR", data);
        WearableRun.pairFromHome(home.get(), air);

        // The sync is done once six hours (360 minutes) of sleep are stored for today.
        WearableRun.syncFromHome(home.get(), () -> db().getSleepMinutesForDate(today.toDate()) == 360);
        assertEquals(4321, db().getPedometerStepsForDate(today.toDate()));
        assertTrue(AppRun.texts(home.get().findViewById(android.R.id.content)).contains("4321 steps"));

        // A one-element array, because the callback lambda can only capture an effectively final
        // local but must still record the result.
        boolean[] measured = new boolean[1];
        BeatDeviceContainer.ContainerInitializer.containerWithDriver(GHardwareManager.instance().deviceWithMac(air.address).connectedDriver())
                .startMeasuringHeartRate(started -> measured[0] = (Boolean) started);
        // Waits until a reading of 77 bpm from today's midnight onward is stored, so the callback
        // has run by the time measured is checked.
        WearableRun.await(() -> db().getAllHrFromDate(today.toLocalDateTime(org.joda.time.LocalTime.MIDNIGHT)).toString().contains("bpm=77"));
        assertTrue(measured[0]);
        // The exact measure request must have been written to REQUESTS, compared through its hex
        // form.
        assertTrue(air.written(REQUESTS).stream().anyMatch(w -> toHex(w).equals(request(0x12, 0x1A, 1))));
        ActivityController<BeatHRActivity> screen = WearableRun.deviceScreen(home.get(), air);
        // the device screen: today's steps, the night's 6 hours
        assertTrue(AppRun.texts(screen.get().findViewById(android.R.id.content)).containsAll(List.of("4321", "06:00")));
        WearableRun.forget(air, home, screen);
    }
}
