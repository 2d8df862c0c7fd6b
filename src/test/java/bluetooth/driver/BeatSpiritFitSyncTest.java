/*
 * Pairs a simulated watch from the home screen, then taps sync and checks what lands in the
 * database. The watch answers each query opcode with a canned message, framed by `send` and split
 * into 20-byte notifications; setters get no answer. The checks cover steps for today and
 * yesterday, the night's sleep minutes and today's two heart-rate rows. The last check is that the
 * first write was the clock command, 0x31.
 */
package bluetooth.driver;

import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_NOTIFY;
import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE;
import static name.velmevik.ble.Utils.toHex;
import static name.velmevik.ble.Utils.uuid;
import static org.junit.Assert.assertEquals;

import database.DatabaseAdapter;

import device.BeatHRActivity;

import host.ble.BlePeripheral;

import it.brilavik.golife.AppRun;
import it.brilavik.golife.main.CoreActivity;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.UUID;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BeatSpiritFitSyncTest {
    static final UUID SERVICE = uuid(0xFEEA), OUT = uuid(0xFEE2), IN = uuid(0xFEE3);

    /**
     * Each int keeps only its low byte, so multi-byte values are passed already split, e.g. 10000
     * as 10000 and 10000 >> 8, giving 0x10 0x27.
     */
    static byte[] b(int... values) {
        byte[] bytes = new byte[values.length];
        for (int i = 0; i < values.length; i++) bytes[i] = (byte) values[i];
        return bytes;
    }

    // a watch message: FE EA 10 length opcode payload, in notifications of 20 bytes
    static void send(BlePeripheral watch, int opcode, byte[] payload) {
        // The length byte counts the five header bytes too. The 97-byte heart-rate payload gives
        // 102 bytes, sent as five notifications of 20 and a last one of 2.
        byte[] message = ByteBuffer.allocate(5 + payload.length).put((byte) 0xFE).put((byte) 0xEA).put((byte) 0x10)
                .put((byte) (5 + payload.length)).put((byte) opcode).put(payload).array();
        for (int i = 0; i < message.length; i += 20) watch.notification(IN, Arrays.copyOfRange(message, i, Math.min(message.length, i + 20)));
    }

    // a Spirit Fit paired from the home; the sync button stores the steps of today and the two days before,
    // last night's sleep and today's heart rate (the watch answers only queries: setters get no answer)
    @Test
    public void syncStoresStepsSleepAndHeartRate() {
        AppRun.noDatabase();
        ActivityController<CoreActivity> home = WearableRun.home();
        BlePeripheral watch = new BlePeripheral("C0:11:22:33:47:01", "SpiritFit-1")
                .characteristic(SERVICE, OUT, PROPERTY_WRITE).characteristic(SERVICE, IN, PROPERTY_NOTIFY);
        // Byte 0 is overwritten with the requested day. By the assertion below, slot 1 holds the
        // 00:00 reading and slot 13 the 01:00 one.
        byte[] heartRates = new byte[97];
        heartRates[1] = 58; // 00:00
        heartRates[13] = 61; // 01:00
        watch.onWrite((c, v) -> {
            // Byte 4 of a write is the opcode and byte 5 the first payload byte, used here as the
            // day asked for, 0 being today.
            switch (v[4]) {
                case 0x33: // steps of a day: 3 bytes each of steps, distance, calories
                    // Steps are three bytes low first, so 10000 for today and 8000 for earlier
                    // days. Distance 0xA0 0x0F 0 is 4000 and calories are 200.
                    int steps = v[5] == 0 ? 10000 : 8000;
                    send(watch, 0x33, b(v[5], steps, steps >> 8, 0, 0xA0, 0x0F, 0, 200, 0, 0));
                    break;
                case 0x32: // 23:30 light, 01:00 deep, 03:00 light, 06:45 awake
                    // Each entry is phase, hour, minute. The night from 23:30 to 06:45 is 7 h 15
                    // min, the 435 minutes asserted below.
                    send(watch, 0x32, b(1, 23, 30, 2, 1, 0, 1, 3, 0, 0, 6, 45));
                    break;
                case 0x35:
                    heartRates[0] = v[5];
                    // Only today gets readings, so exactly two heart-rate rows are stored.
                    send(watch, 0x35, v[5] == 0 ? heartRates : new byte[97]);
                    break;
            }
        });
        assertEquals(BeatHRActivity.class.getName(), WearableRun.pairFromHome(home.get(), watch).getComponent().getClassName());

        LocalDate today = LocalDate.now();
        // The wait ends on the heart-rate rows, since with this watch they are the last data
        // stored.
        WearableRun.syncFromHome(home.get(), () -> new DatabaseAdapter(AppRun.app()).open().getAllHrFromDate(new LocalDateTime(0)).size() == 2);
        DatabaseAdapter db = new DatabaseAdapter(AppRun.app()).open();
        assertEquals(10000, db.getPedometerStepsForDate(today.toDate()));
        assertEquals(8000, db.getPedometerStepsForDate(today.minusDays(1).toDate()));
        assertEquals(435, db.getSleepMinutesForDate(today.toDate()));
        assertEquals("[{date=" + today + "T00:00:00.000, bpm=58}, {date=" + today + "T01:00:00.000, bpm=61}]",
                db.getAllHrFromDate(new LocalDateTime(0)).toString());
        // Length 0x0B means the clock command carries six payload bytes.
        assertEquals("FE EA 10 0B 31", toHex(Arrays.copyOf(watch.written(OUT).get(0), 5))); // the clock first

        WearableRun.forget(watch, home);
    }
}
