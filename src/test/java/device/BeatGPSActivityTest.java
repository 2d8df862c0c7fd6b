/*
 * Pairs a simulated Beat GPS watch from the devices screen, then changes two settings on the
 * screen that pairing opens and saves them. It then checks the frames written to the watch, the
 * stored activity choice, and that the home screen opens next.
 */
package device;

import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_NOTIFY;
import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE;
import static name.velmevik.ble.Utils.uuid;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import host.ble.BlePeripheral;

import it.brilavik.golife.AppRun;
import it.brilavik.golife.R;
import it.brilavik.golife.hardware.GHardwareManager;
import it.brilavik.golife.main.DeviceManager;
import it.brilavik.golife.menu.DevicesActivity;
import it.brilavik.golife.menu.UserProfile;

import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BeatGPSActivityTest {
    static final UUID SERVICE = uuid(0xFFE0), DATA = uuid(0xFFE1);

    // pairing a Beat GPS opens its settings; the chime switched on and cycling chosen are saved and written to
    // the watch (after its clock), then the home opens
    @Test
    public void settingsReachTheWatch() {
        AppRun.saveProfile();
        BlePeripheral.bluetoothOn();
        BlePeripheral watch = new BlePeripheral("C0:11:22:33:50:02", "BEATGPS-2")
                .characteristic(SERVICE, DATA, PROPERTY_WRITE | PROPERTY_NOTIFY);
        // Answers each write with its first two bytes and a 0, so the app gets a reply to every
        // command.
        watch.onWrite((c, v) -> watch.notification(DATA, new byte[]{v[0], v[1], 0}));
        ActivityController<DevicesActivity> devices = Robolectric.buildActivity(DevicesActivity.class).setup();
        watch.inRange();
        BlePeripheral.settle();
        new DeviceManager(devices.get()).engageDevice(watch.address);
        // Waits up to 300 rounds of 100 ms for pairing to start the settings activity.
        for (int i = 0; i < 300 && shadowOf(AppRun.app()).peekNextStartedActivity() == null; i++) AppRun.ble(100);
        BeatGPSActivity screen = AppRun.open(AppRun.nextStarted());

        screen.findViewById(R.id.beat_gps_hourly_chime_switch).performClick();
        screen.findViewById(R.id.beat_gps_cycling_radiobutton).performClick();
        screen.findViewById(R.id.device_beat_gps_save_btn).performClick();
        // After save, waits the same way for the next activity, which is checked below.
        for (int i = 0; i < 300 && shadowOf(AppRun.app()).peekNextStartedActivity() == null; i++) AppRun.ble(100);
        List<byte[]> written = watch.written(DATA);
        // The clock frame comes first, before the settings frame.
        assertEquals("ST", new String(written.get(0), 0, 2));
        byte[] settings = written.get(1);
        assertEquals("SS", new String(settings, 0, 2));
        assertEquals(1, settings[12]); // hourly chime
        assertEquals(1, settings[13]); // cycling
        // The cycling choice is also stored in the profile as 1.
        assertEquals(1, new UserProfile().getBeatGpsSelectedActivity(AppRun.app()));
        assertEquals("it.brilavik.golife.main.CoreActivity", AppRun.nextStarted().getComponent().getClassName());

        // Leaves range, unpairs, then closes both screens. The last settle runs the disconnect
        // work.
        watch.outOfRange();
        GHardwareManager.instance().unPairDevice(GHardwareManager.instance().deviceWithMac(watch.address));
        screen.finish();
        devices.pause().stop().destroy();
        BlePeripheral.settle();
    }
}
