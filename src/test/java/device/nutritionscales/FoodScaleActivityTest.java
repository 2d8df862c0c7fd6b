/*
 * Drives the food scale screen against a BlePeripheral set up as a SWAN scale. scale() builds the
 * peripheral, connect() pairs it from the devices screen and opens the screen that pairing starts,
 * and weigh() pushes a weight frame and lets BLE work run. leave() backs out of the screen and
 * unpairs the scale. The test checks the connected state, the first poll the app writes, and the
 * weight text in grams, ounces, and pounds with ounces. A frame one byte short is also sent, and
 * the shown weight must stay as it was.
 */
package device.nutritionscales;

import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_NOTIFY;
import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import device.nutritionscales.FoodScaleActivity.NutritionScalesHandler.NutritionScalesUIState;

import host.ble.BlePeripheral;

import it.brilavik.golife.AppRun;
import it.brilavik.golife.R;
import it.brilavik.golife.hardware.GHardwareManager;

import java.util.UUID;

import name.velmevik.ble.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class FoodScaleActivityTest {

    /**
     * Utils.uuid builds all three UUIDs from 16-bit numbers. scale() declares them and weigh()
     * notifies on WEIGHT, so the peripheral and the frames always agree.
     */
    public static final UUID SERVICE = Utils.uuid(0xFEE0), WEIGHT = Utils.uuid(0xFEE1), POLL = Utils.uuid(0xFEE2);

    /** A SWAN food scale as GHWDriverNutrionScales reads it: 0xFEE2 takes the app's polls, 0xFEE1 notifies the weight. */
    public static BlePeripheral scale(String address) {
        return new BlePeripheral(address, "SWAN").characteristic(SERVICE, POLL, PROPERTY_WRITE).characteristic(SERVICE, WEIGHT, PROPERTY_NOTIFY);
    }

    /** A SWAN frame: the weight, a short at byte 3, in the unit of byte 5 (0 grams, 0x32 and 0x22 tenths of an ounce). */
    public static void weigh(BlePeripheral scale, int value, int unit) {
        // The weight is split big-endian over bytes 3 and 4, so 150 becomes 0x00 then 0x96. The
        // casts keep only the low 8 bits of each part.
        scale.notification(WEIGHT, (byte) 0xAC, (byte) 0x02, (byte) 0xFF, (byte) (value >> 8), (byte) value, (byte) unit, (byte) 0);
        // This gives the driver's Rx thread time to parse the frame and the UI time to show it
        // before the caller asserts.
        AppRun.ble(300);
    }

    /** The scale paired from the devices screen, and the food scale screen it opens, connected to it. */
    public static ActivityController<FoodScaleActivity> connect(BlePeripheral scale) {
        // The pairing must start FoodScaleActivity itself, or the assertion below fails before any
        // screen is built.
        Intent opened = AppRun.pair(scale);
        assertEquals(FoodScaleActivity.class.getName(), opened.getComponent().getClassName());
        // setup() takes the activity through create, start and resume with the pairing intent, so
        // it connects as if opened by the app.
        ActivityController<FoodScaleActivity> screen = Robolectric.buildActivity(FoodScaleActivity.class, opened).setup();
        // This leaves 1.5 s of BLE work for the connection to finish, so the "Scale connected"
        // check that follows can hold.
        AppRun.ble(1500);
        return screen;
    }

    /** Back to the weighing and out, as the user leaves: the screen disconnects the scale; then the scale is unpaired. */
    public static void leave(ActivityController<FoodScaleActivity> screen, BlePeripheral scale) {
        // Each back press steps the screen back one stage. The loop stops on the weighing or
        // turn-on state, and idling the main looper lets each transition land before the state is
        // read again.
        while (FoodScaleActivity.getScalesHandler().getUIState() != NutritionScalesUIState.NutritionScalesUIPleaseWeigh
                && FoodScaleActivity.getScalesHandler().getUIState() != NutritionScalesUIState.NutritionScalesUITurnOn) {
            screen.get().onBackPressed();
            ShadowLooper.idleMainLooper();
        }
        // One more back press from the weighing state leaves the screen, which disconnects the
        // scale.
        screen.get().onBackPressed();
        scale.outOfRange();
        GHardwareManager.instance().unPairDevice(GHardwareManager.instance().deviceWithMac(scale.address));
        screen.pause().stop().destroy();
        BlePeripheral.settle();
    }

    private static String text(FoodScaleActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void theScaleConnectsAndItsWeightIsShownInGramsOuncesAndPounds() {
        AppRun.saveProfile();
        BlePeripheral scale = scale("77:00:00:00:00:01");
        ActivityController<FoodScaleActivity> screen = connect(scale);
        assertEquals("Scale connected", text(screen.get(), R.id.food_scale_weight_state));
        assertTrue(screen.get().getFragmentIsOpen() instanceof FragmentFoodScaleOn);
        // BLE work keeps running 100 ms at a time until the app has written its first poll.
        // AppRun.until fails after 30 s.
        AppRun.until(() -> {
            AppRun.ble(100);
            return !scale.written(POLL).isEmpty();
        });
        assertEquals("AC 02 FF 00 00 00 CF CE", Utils.toHex(scale.written(POLL).get(0)));

        weigh(scale, 150, 0);
        assertEquals("150 g", text(screen.get(), R.id.food_scale_weight_value));
        // Once a weight arrives, the open fragment changes from the scale-on one to tool choice.
        assertTrue(screen.get().getFragmentIsOpen() instanceof FragmentFoodScaleChooseTool);
        weigh(scale, 53, 0x32);
        // Unit 0x32 reads the value as tenths of an ounce, so 53 shows as 5.3 oz.
        assertEquals("5.3 oz", text(screen.get(), R.id.food_scale_weight_value));
        weigh(scale, 53, 0x22);
        // With unit 0x22 the same 53 tenths show in pounds and ounces: 5.3 oz is under a pound, so
        // "0 lb 5.3 oz".
        assertEquals("0 lb 5.3 oz", text(screen.get(), R.id.food_scale_weight_value));
        // This frame has six bytes, one fewer than weigh() sends.
        scale.notification(WEIGHT, (byte) 0xAC, (byte) 0x02, (byte) 0xFF, (byte) 0, (byte) 100, (byte) 0);
        AppRun.ble(300);
        assertEquals("0 lb 5.3 oz", text(screen.get(), R.id.food_scale_weight_value));
        leave(screen, scale);
    }
}
