/*
 * Pairs a simulated dumbbell that reports its move count on notify characteristic FFF4. It checks
 * that DumbBellActivity shows the count and drops the connection when paused. Then it checks that
 * a live-workout SensorPod counts moves relative to the first notification it gets.
 */
package device;

import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_NOTIFY;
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DumbBellActivityTest {

    // the dumbbell shows its live moves, and a workout counts the moves made from its start (the first one counted)
    @Test
    public void showsLiveMovesAndFeedsTheWorkout() {
        AppRun.saveProfile();
        BlePeripheral dumbbell = new BlePeripheral("55:00:00:00:00:01", "DumbBell-1").characteristic(uuid(0xFFF0), uuid(0xFFF4), PROPERTY_NOTIFY);
        Intent opened = AppRun.pair(dumbbell);
        assertEquals(DumbBellActivity.class.getName(), opened.getComponent().getClassName());
        ActivityController<DumbBellActivity> controller = Robolectric.buildActivity(DumbBellActivity.class, opened).setup();
        BlePeripheral.settle(1000);
        // Bytes 44, 1 read as 44 + 1 × 256 = 300, the count shown below.
        dumbbell.notification(uuid(0xFFF4), (byte) 44, (byte) 1);
        BlePeripheral.settle();
        assertEquals("300", ((TextView) controller.get().findViewById(R.id.device_dumbbell_numero_movimenti_value)).getText().toString());
        controller.pause();
        BlePeripheral.settle();
        // Pausing the screen drops the connection.
        assertFalse(dumbbell.isConnected());
        controller.stop().destroy();

        SensorPod pod = AppRun.liveWorkout(1);
        dumbbell.notification(uuid(0xFFF4), (byte) 44, (byte) 1);
        dumbbell.notification(uuid(0xFFF4), (byte) 62, (byte) 1);
        BlePeripheral.settle();
        // 62, 1 is 318; 318 − 300 = 18 moves, plus the first one counted, gives 19.
        assertEquals(19, pod.getActualSensorState().dumbbellMoves);
        pod.disconnectPod();

        dumbbell.outOfRange();
        GHardwareManager.instance().unPairDevice(GHardwareManager.instance().deviceWithMac(dumbbell.address));
        BlePeripheral.settle();
    }
}
