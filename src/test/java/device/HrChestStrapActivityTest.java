/*
 * Pairs two simulated heart-rate devices through AppRun and checks HrChestStrapActivity and a
 * live-workout SensorPod against notifications on the Heart Rate Measurement characteristic
 * 0x2A37. The chest strap also has the Battery Level characteristic 0x2A19. The earset has a
 * second service, FF20, which the app writes to on FF21 and which answers on FF23. Each test takes
 * the device out of range, unpairs it and tears the activity down.
 */
package device;

import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_NOTIFY;
import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_READ;
import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE;
import static name.velmevik.ble.Utils.uuid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.TextView;

import host.ble.BlePeripheral;

import it.brilavik.golife.AppRun;
import it.brilavik.golife.R;
import it.brilavik.golife.hardware.GHardwareManager;
import it.brilavik.golife.workoutnew.SensorPod;

import java.util.List;

import name.velmevik.ble.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HrChestStrapActivityTest {

    // a paired chest strap shows its live BPM (8 bit, with RR intervals) and battery, and gives a live workout its
    // heart rate (16 bit)
    @Test
    public void strapShowsLiveBpmAndBatteryAndFeedsTheWorkout() {
        AppRun.saveProfile();
        BlePeripheral strap = new BlePeripheral("52:00:00:00:00:01", "Heart Rate Sensor")
                .characteristic(uuid(0x180D), uuid(0x2A37), PROPERTY_NOTIFY)
                .characteristic(uuid(0x180F), uuid(0x2A19), PROPERTY_READ | PROPERTY_NOTIFY);
        // Battery level 65 %, shown below as the battery3 icon.
        strap.setValue(uuid(0x2A19), (byte) 65);
        Intent opened = AppRun.pair(strap);
        assertEquals(HrChestStrapActivity.class.getName(), opened.getComponent().getClassName());
        ActivityController<HrChestStrapActivity> controller = Robolectric.buildActivity(HrChestStrapActivity.class, opened).setup();
        BlePeripheral.settle(1000);
        HrChestStrapActivity screen = controller.get();
        // Flags 0x16: bit 0 clear gives an 8-bit value (72), bits 1–2 report sensor contact, and
        // bit 4 adds an RR interval, 40 03 = 832 in 1/1024 s units.
        strap.notification(uuid(0x2A37), (byte) 0x16, (byte) 72, (byte) 0x40, (byte) 0x03);
        BlePeripheral.settle();
        assertEquals("72", ((TextView) screen.findViewById(R.id.device_hr_chest_strap_fcattuale_value)).getText().toString());
        assertEquals(screen.getString(R.string.iconic_font_ss_battery3),
                ((TextView) screen.findViewById(R.id.device_hr_chest_strap_toolbar_battery_icon)).getText().toString());

        SensorPod pod = AppRun.liveWorkout(1);
        // Flags 1 selects a 16-bit value: 131 + 0 × 256 = 131.
        strap.notification(uuid(0x2A37), (byte) 1, (byte) 131, (byte) 0);
        BlePeripheral.settle();
        assertEquals(131, pod.getActualSensorState().heartRateCurrent);
        pod.disconnectPod();

        strap.outOfRange();
        GHardwareManager.instance().unPairDevice(GHardwareManager.instance().deviceWithMac(strap.address));
        controller.pause().stop().destroy();
        BlePeripheral.settle();
    }

    // an earset gets the user's personal data, then shows the BPM and its battery on the same screen
    @Test
    public void earsetGetsThePersonalDataAndShowsBpm() {
        AppRun.saveProfile();
        BlePeripheral earset = new BlePeripheral("52:00:00:00:00:02", "SBS HR Runner-7")
                .characteristic(uuid(0x180D), uuid(0x2A37), PROPERTY_NOTIFY)
                .characteristic(uuid(0xFF20), uuid(0xFF21), PROPERTY_WRITE)
                .characteristic(uuid(0xFF20), uuid(0xFF23), PROPERTY_NOTIFY);
        ActivityController<HrChestStrapActivity> controller = Robolectric.buildActivity(HrChestStrapActivity.class, AppRun.pair(earset)).setup();
        BlePeripheral.settle(1000);
        HrChestStrapActivity screen = controller.get();
        List<byte[]> written = earset.written(uuid(0xFF21));
        // Five frames are written to FF21 after connecting; only the last is compared byte for
        // byte.
        assertEquals(5, written.size());
        assertEquals("21 FF 20 06 A8 3C 01 23 FF FF", Utils.toHex(written.get(4)));
        earset.notification(uuid(0xFF23), (byte) 0x21, (byte) 0xFF, (byte) 0x01, (byte) 0x01, (byte) 15);
        // Flags 0 with value 0, then 95; the screen must show the later 95.
        earset.notification(uuid(0x2A37), (byte) 0, (byte) 0);
        earset.notification(uuid(0x2A37), (byte) 0, (byte) 95);
        BlePeripheral.settle();
        // The title names the device as earphones rather than a chest strap.
        assertEquals(screen.getString(R.string.device_hr_earphones), ((TextView) screen.findViewById(R.id.device_hr_chest_strap_toolbar_title)).getText().toString());
        assertEquals("95", ((TextView) screen.findViewById(R.id.device_hr_chest_strap_fcattuale_value)).getText().toString());
        assertEquals(screen.getString(R.string.iconic_font_ee_battery),
                ((TextView) screen.findViewById(R.id.device_hr_chest_strap_toolbar_battery_icon)).getText().toString());
        controller.pause();
        BlePeripheral.settle();
        // Pausing the screen disconnects the earset.
        assertFalse(earset.isConnected());

        earset.outOfRange();
        GHardwareManager.instance().unPairDevice(GHardwareManager.instance().deviceWithMac(earset.address));
        controller.stop().destroy();
        BlePeripheral.settle();
    }
}
