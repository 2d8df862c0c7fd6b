/*
 * Pairs a simulated cycling speed and cadence sensor and checks that CadenceMeterActivity turns
 * two measurements into crank and wheel revolutions per minute. It then checks that a live
 * workout's sensor pod gets the rates from two later measurements, and finally takes the sensor
 * out of range and unpairs it.
 */
package device;

import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_NOTIFY;
import static name.velmevik.ble.Utils.uuid;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import host.ble.BlePeripheral;

import it.brilavik.golife.AppRun;
import it.brilavik.golife.R;
import it.brilavik.golife.hardware.GHardwareManager;
import it.brilavik.golife.workoutnew.SensorPod;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CadenceMeterActivityTest {

    /** A CSC measurement: wheel and crank data present, cumulative revolutions and last event times in 1/1024 s. */
    private static byte[] measurement(int wheelRevolutions, int wheelTime, int crankRevolutions, int crankTime) {
        // Flags 3 set both the wheel and crank bits. The wheel count takes four bytes with only
        // the low two filled; the event times and the crank count take two bytes each, little
        // endian.
        return new byte[]{3, (byte) wheelRevolutions, (byte) (wheelRevolutions >> 8), 0, 0, (byte) wheelTime, (byte) (wheelTime >> 8),
                (byte) crankRevolutions, (byte) (crankRevolutions >> 8), (byte) crankTime, (byte) (crankTime >> 8)};
    }

    // the cadence meter shows live crank and wheel revolutions per minute, and gives a ride its cadence
    @Test
    public void showsLiveRevolutionsAndFeedsTheRide() {
        AppRun.saveProfile();
        BlePeripheral meter = new BlePeripheral("53:00:00:00:00:01", "Cadence-1").characteristic(uuid(0x1816), uuid(0x2A5B), PROPERTY_NOTIFY);
        Intent opened = AppRun.pair(meter);
        assertEquals(CadenceMeterActivity.class.getName(), opened.getComponent().getClassName());
        ActivityController<CadenceMeterActivity> controller = Robolectric.buildActivity(CadenceMeterActivity.class, opened).setup();
        BlePeripheral.settle(1000);
        // From this pair the crank count goes 65530 to 65531 while the time wraps from 0xFC00 to
        // 0: 0x10000 - 0xFC00 = 1024 ticks, one second, so one turn is 60 rpm. The wheel turns 304
        // - 300 = 4 times in that second, 240 rpm.
        meter.notification(uuid(0x2A5B), measurement(300, 0xFC00, 65530, 0xFC00));
        meter.notification(uuid(0x2A5B), measurement(304, 0x0000, 65531, 0x0000));
        BlePeripheral.settle();
        CadenceMeterActivity screen = controller.get();
        assertEquals("60", ((TextView) screen.findViewById(R.id.device_cadence_crunk_value)).getText().toString());
        assertEquals("240", ((TextView) screen.findViewById(R.id.device_cadence_wheel_value)).getText().toString());
        controller.pause().stop().destroy();

        SensorPod pod = AppRun.liveWorkout(23);
        // Here one crank turn takes 2560 - 2048 = 512 ticks, half a second, so 120 rpm; two wheel
        // turns take 1024 ticks, one second, also 120 rpm.
        meter.notification(uuid(0x2A5B), measurement(304, 2048, 10, 2048));
        meter.notification(uuid(0x2A5B), measurement(306, 3072, 11, 2560));
        BlePeripheral.settle();
        assertEquals(120, pod.getActualSensorState().bikeCrunkRotationsPerMinute);
        assertEquals(120, pod.getActualSensorState().bikeWheelRotationsPerMinute);
        pod.disconnectPod();

        // Going out of range, then unpairing, leaves no device paired for later tests.
        meter.outOfRange();
        GHardwareManager.instance().unPairDevice(GHardwareManager.instance().deviceWithMac(meter.address));
        BlePeripheral.settle();
    }
}
