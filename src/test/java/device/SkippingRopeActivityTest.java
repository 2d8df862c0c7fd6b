/*
 * Pairs a simulated skipping rope and checks the jump count and jumps per minute its screen shows
 * after two notifications six seconds apart. A live workout is then started, and its sensor pod
 * must count the jumps from two later notifications, before the rope is unpaired.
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
public class SkippingRopeActivityTest {

    // the skipping rope shows its live jumps and jumps per minute, and a workout counts the jumps made during it
    @Test
    public void showsLiveJumpsAndFeedsTheWorkout() {
        AppRun.saveProfile();
        BlePeripheral rope = new BlePeripheral("54:00:00:00:00:01", "Skipping Rope-1").characteristic(uuid(0xFFF0), uuid(0xFFF4), PROPERTY_NOTIFY);
        Intent opened = AppRun.pair(rope);
        assertEquals(SkippingRopeActivity.class.getName(), opened.getComponent().getClassName());
        ActivityController<SkippingRopeActivity> controller = Robolectric.buildActivity(SkippingRopeActivity.class, opened).setup();
        BlePeripheral.settle(1000);
        // The count is little endian, 10 + 256 = 266; six seconds of settling pass before the next
        // one.
        rope.notification(uuid(0xFFF4), (byte) 10, (byte) 1);
        BlePeripheral.settle(6000);
        // 276 is 20 + 256, and 10 jumps over those 6 s give 10 × 60 / 6 = 100 per minute.
        rope.notification(uuid(0xFFF4), (byte) 20, (byte) 1);
        BlePeripheral.settle();
        SkippingRopeActivity screen = controller.get();
        assertEquals("276", ((TextView) screen.findViewById(R.id.skipping_rope_jumps_value)).getText().toString());
        assertEquals("100", ((TextView) screen.findViewById(R.id.skipping_rope_jumps_per_minute_value)).getText().toString());
        controller.pause().stop().destroy();

        SensorPod pod = AppRun.liveWorkout(1);
        // Counts 286 then 301 during the workout: 301 - 286 = 15 jumps, and the pod reports 16,
        // counting the first notification's jump too.
        rope.notification(uuid(0xFFF4), (byte) 30, (byte) 1);
        rope.notification(uuid(0xFFF4), (byte) 45, (byte) 1);
        BlePeripheral.settle();
        assertEquals(16, pod.getActualSensorState().skipTotalJumps);
        pod.disconnectPod();

        rope.outOfRange();
        GHardwareManager.instance().unPairDevice(GHardwareManager.instance().deviceWithMac(rope.address));
        BlePeripheral.settle();
    }
}
