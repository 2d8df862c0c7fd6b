/*
 * Pairs a simulated scale with the standard weight and body composition characteristics and feeds
 * ScalesActivity one measurement of each, checking the shown weight, BMI, BMR and percentage.
 * Saving must open the history screen, store one body composition and set the day's average
 * weight, and the history must show the weight.
 */
package device;

import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_INDICATE;
import static name.velmevik.ble.Utils.uuid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import database.BodyComposition;
import database.DatabaseAdapter;
import database.DayData;

import host.ble.BlePeripheral;

import it.brilavik.golife.AppRun;
import it.brilavik.golife.R;
import it.brilavik.golife.hardware.GHardwareManager;

import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rIE")
public class ScalesActivityTest {

    /** A measurement: its flags (flagBytes long), then little endian uint16 fields. */
    static byte[] measurement(int flags, int flagBytes, int... fields) {
        // flagBytes flag bytes, then two per field; only one or two flag bytes are filled.
        byte[] bytes = new byte[flagBytes + fields.length * 2];
        bytes[0] = (byte) flags;
        if (flagBytes > 1) bytes[1] = (byte) (flags >> 8);
        for (int i = 0; i < fields.length; i++) {
            bytes[flagBytes + 2 * i] = (byte) fields[i];
            bytes[flagBytes + 2 * i + 1] = (byte) (fields[i] >> 8);
        }
        return bytes;
    }

    // the BLE scale weighs through ScalesActivity (standard weight and body composition measurements); saving
    // stores the body composition and the day's weight, and opens the history
    @Test
    public void weighsStoresTheMeasurementAndOpensTheHistory() {
        AppRun.saveProfile();
        AppRun.newDatabase().close();
        DayData.openDay(new Date(), AppRun.app(), true);
        BlePeripheral scale = new BlePeripheral("56:00:00:00:00:01", "SWAN").serviceUuids(uuid(0xD618))
                .characteristic(uuid(0x181D), uuid(0x2A9D), PROPERTY_INDICATE)
                .characteristic(uuid(0x181B), uuid(0x2A9C), PROPERTY_INDICATE);
        Intent opened = AppRun.pair(scale);
        assertEquals(ScalesActivity.class.getName(), opened.getComponent().getClassName());
        ActivityController<ScalesActivity> controller = Robolectric.buildActivity(ScalesActivity.class, opened).setup();
        BlePeripheral.settle(1000);
        ScalesActivity screen = controller.get();
        // Weight Measurement flags 0x08: SI units with BMI and height present. Weight 12300 ×
        // 0.005 kg = 61.5 kg, BMI 218 × 0.1 = 21.8, height 1680 × 0.001 m = 1.68 m.
        scale.notification(uuid(0x2A9D), measurement(0x08, 1, 12300, 218, 1680));
        BlePeripheral.settle();
        assertEquals("61.5 kg", ((TextView) screen.findViewById(R.id.scales_activity_weight_value)).getText().toString());
        // body fat 22.5 %, BMR 5800 kJ, muscle 35 %, water 33 kg, impedance 500 ohm, weight 61.5 kg, height 1.68 m
        scale.notification(uuid(0x2A9C), measurement(0x0F18, 2, 225, 5800, 350, 6600, 5000, 12300, 1680));
        // Flags 0x0F18 set bits 3, 4, 8, 9, 10 and 11 of the Body Composition Measurement, so BMR,
        // muscle percentage, body water, impedance, weight and height follow the body fat, in that
        // order.
        BlePeripheral.settle();
        List<String> shown = AppRun.texts(screen.findViewById(R.id.scales_activity_fragment));
        // BMR 5800 kJ / 4.184 = 1386 kcal; BMI 61.5 / 1.68² = 21.8.
        assertTrue(shown.contains("BMI - 21.8 / BMR - 1386 KCal"));
        // 53.7% is the 33 kg of water over the 61.5 kg weight.
        assertTrue(shown.contains("53.7%"));
        screen.findViewById(R.id.measurement_fragment_scales_salvamisurazione_btn).performClick();
        assertEquals(ScalesHistoryActivity.class.getName(), AppRun.nextStarted().getComponent().getClassName());

        DatabaseAdapter db = new DatabaseAdapter(AppRun.app()).open();
        List<BodyComposition> saved = db.getLastsBodyCompositionMeasurement();
        db.close();
        assertEquals(1, saved.size());
        assertEquals(61.5f, saved.get(0).getWeight(), 0.01f);
        assertEquals(22.5f, saved.get(0).getTotalFat(), 0.01f);
        // The day's average weight, read back with the flag false, is the saved weight.
        assertEquals(61.5f, DayData.openDay(new Date(), AppRun.app(), false).getAvgWeight(), 0.01f);
        ScalesHistoryActivity history = Robolectric.buildActivity(ScalesHistoryActivity.class).setup().get();
        // The history is built fresh and must list the saved weight.
        assertTrue(AppRun.texts(history.getWindow().getDecorView()).contains("61.5"));

        scale.outOfRange();
        GHardwareManager.instance().unPairDevice(GHardwareManager.instance().deviceWithMac(scale.address));
        controller.pause().stop().destroy();
        BlePeripheral.settle();
    }
}
