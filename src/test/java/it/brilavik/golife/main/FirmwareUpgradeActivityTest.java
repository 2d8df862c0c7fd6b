/*
 * Tests the firmware upgrade screen with a simulated peripheral that answers the app's information
 * requests with a fixed firmware version and a battery level chosen per test. Pairing it through
 * AppRun.pair returns the intent that opens FirmwareUpgradeActivity, and the activity is then
 * built from that intent against the same peripheral. end() takes the device away, unpairs it,
 * destroys the activity and settles, in that order.
 */
package it.brilavik.golife.main;

import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_NOTIFY;
import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import host.ble.BlePeripheral;

import it.brilavik.golife.AppRun;
import it.brilavik.golife.R;
import it.brilavik.golife.hardware.GHardwareManager;

import name.velmevik.ble.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FirmwareUpgradeActivityTest {

    // pairing a RunMate on firmware 1.0.4.79 leads to the upgrade screen, which sends the bundled firmware
    // through the FOTA SDK and shows it completed
    @Test
    public void oldRunMateFirmwareIsUpgraded() throws InterruptedException {
        // A battery level of 90 is above the limit, so the upgrade is offered.
        BlePeripheral runMate = runMate("37:00:00:00:00:01", 90);
        Intent upgrade = AppRun.pair(runMate);
        assertEquals(FirmwareUpgradeActivity.class.getName(), upgrade.getComponent().getClassName());
        // Built from the pairing intent, so the screen receives the extras that the pairing put on
        // it.
        ActivityController<FirmwareUpgradeActivity> controller = Robolectric.buildActivity(FirmwareUpgradeActivity.class, upgrade).setup();
        BlePeripheral.settle();
        FirmwareUpgradeActivity screen = controller.get();
        screen.findViewById(R.id.firmware_upgrade_positive_btn).performClick();
        TextView title = screen.findViewById(R.id.firmware_upgrade_title);
        // Polls up to 1500 times, sleeping 20 ms and settling BLE each round (about 30 s in all),
        // until the title reads completed.
        for (int i = 0; i < 1500 && !title.getText().toString().equals(screen.getString(R.string.firmware_upgrade_completed)); i++) {
            Thread.sleep(20);
            BlePeripheral.settle();
        }
        assertEquals(screen.getString(R.string.firmware_upgrade_completed), title.getText().toString());
        // After completion, the same positive button must lead back to CoreActivity.
        screen.findViewById(R.id.firmware_upgrade_positive_btn).performClick();
        assertEquals(CoreActivity.class.getName(), AppRun.nextStarted().getComponent().getClassName());
        end(runMate, controller);
    }

    // under 50% of battery the upgrade is not offered
    @Test
    public void lowBatteryStopsTheUpgrade() {
        // A battery level of 30 is under the limit, so the low-battery text shows and the positive
        // button is GONE.
        BlePeripheral runMate = runMate("37:00:00:00:00:02", 30);
        ActivityController<FirmwareUpgradeActivity> controller = Robolectric.buildActivity(FirmwareUpgradeActivity.class, AppRun.pair(runMate)).setup();
        BlePeripheral.settle();
        assertEquals(controller.get().getString(R.string.firmware_upgrade_battery_low),
                ((TextView) controller.get().findViewById(R.id.firmware_upgrade_text)).getText().toString());
        assertEquals(View.GONE, controller.get().findViewById(R.id.firmware_upgrade_positive_btn).getVisibility());
        end(runMate, controller);
    }

    // a RunMate on firmware 1.0.4.79 with this battery level, answering the device information requests
    private static BlePeripheral runMate(String address, int battery) {
        AppRun.saveProfile();
        BlePeripheral runMate = new BlePeripheral(address, "RunMate-01")
                .characteristic(Utils.uuid(0xFF20), Utils.uuid(0xFF21), PROPERTY_WRITE).characteristic(Utils.uuid(0xFF20), Utils.uuid(0xFF23), PROPERTY_NOTIFY);
        // Answers each write by its third byte: 0x00 gets the device information notification and
        // 0x01 the battery notification, whose last byte is the level; other requests get no
        // answer.
        runMate.onWrite((c, request) -> {
            if (request[2] == 0x00) { // device information: the firmware version in bytes 8-11
                runMate.notification(Utils.uuid(0xFF23), (byte) 0x23, (byte) 0xFF, (byte) 0, (byte) 12, (byte) 0, (byte) 0, (byte) 0, (byte) 0,
                        (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 1, (byte) 0, (byte) 4, (byte) 79);
            } else if (request[2] == 0x01) {
                runMate.notification(Utils.uuid(0xFF23), (byte) 0x23, (byte) 0xFF, (byte) 1, (byte) 1, (byte) battery);
            }
        });
        return runMate;
    }

    /**
     * Removes the peripheral and its pairing before destroying the activity, then settles so
     * pending BLE callbacks run.
     */
    private static void end(BlePeripheral runMate, ActivityController<FirmwareUpgradeActivity> controller) {
        runMate.outOfRange();
        GHardwareManager.instance().unPairDevice(GHardwareManager.instance().deviceWithMac(runMate.address));
        controller.pause().stop().destroy();
        BlePeripheral.settle();
    }
}
