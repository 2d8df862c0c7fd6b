package bluetooth.driver;

import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_NOTIFY;
import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE;
import static name.velmevik.ble.Utils.uuid;
import static name.velmevik.ble.Utils.toHex;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import bluetooth.driver.beatgps.Filename;
import bluetooth.driver.beatgps.Operation;
import bluetooth.driver.beatgps.Request;
import bluetooth.driver.beatgps.Response;

import database.DatabaseAdapter;

import device.BeatGPSActivity;

import host.ble.BlePeripheral;

import it.brilavik.golife.AppRun;
import it.brilavik.golife.main.CoreActivity;
import it.brilavik.golife.workoutcompleted.InteractiveMapActivity;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.UUID;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import rx.Observable;

import utils.Utility;

@RunWith(RobolectricTestRunner.class)
public class BeatGPSSyncTest {
    static final UUID SERVICE = uuid(0xFFE0), DATA = uuid(0xFFE1);

    // the Beat GPS answers: the command's ASCII key, then its data; files come as numbered packets
    static void answer(BlePeripheral watch, LocalDate day, int points) {
        // Track start bytes are year minus 2000, month, day, hour 9, minute 30, then a zero zone
        // offset and a zero byte. This gives the "T09:30:00.000" asserted below.
        byte[] track = {(byte) (day.getYear() - 2000), (byte) day.getMonthOfYear(), (byte) day.getDayOfMonth(), 9, 30, 0, 0};
        watch.onWrite((c, v) -> {
            // The command key is the first two written bytes read as text, e.g. "LD".
            String key = new String(v, 0, 2);
            // CF answers 1 only when the third written byte is 2, and 0 otherwise.
            if (key.equals("CF")) watch.notification(DATA, new byte[]{'C', 'F', (byte) (v[2] == 2 ? 1 : 0)});
            else if (key.equals("LF")) watch.notification(DATA, ByteBuffer.allocate(9).put((byte) 'L').put((byte) 1).put(track).array());
            else if (key.equals("FS")) watch.notification(DATA, new byte[]{'F', 'S', (byte) points, 0});
            else if (key.equals("LD")) for (int i = 0; i < points; i++) {
                // Each point is 15 little-endian bytes: 'D', a short serial, two ints, two shorts.
                // The first point's 45_464_000 is what the map check finds as "45.46".
                watch.notification(DATA, ByteBuffer.allocate(15).order(ByteOrder.LITTLE_ENDIAN).put((byte) 'D').putShort((short) i)
                        .putInt(45_464_000 + i * 300).putInt(9_190_000 + i * 200).putShort((short) (120 + i)).putShort((short) 110).array());
            }
            else watch.notification(DATA, new byte[]{v[0], v[1], 0});
        });
    }

    // a Beat GPS paired from the home opens its settings; the sync button downloads its GPS track and stores it
    // as a run with its GPS tape, downsampled for the map
    @Test
    public void trackBecomesRun() {
        // Exercise 1 is read below, so no earlier exercise may exist.
        AppRun.noDatabase();
        ActivityController<CoreActivity> home = WearableRun.home();
        BlePeripheral watch = new BlePeripheral("C0:11:22:33:50:01", "BEATGPS-1")
                .characteristic(SERVICE, DATA, PROPERTY_WRITE | PROPERTY_NOTIFY);
        LocalDate day = LocalDate.now().minusDays(1);
        answer(watch, day, 30);
        assertEquals(BeatGPSActivity.class.getName(), WearableRun.pairFromHome(home.get(), watch).getComponent().getClassName());

        String map = InteractiveMapActivity.generateFilenameForExercise(1);
        // The sync counts as finished once exercise 1's map JSON is in the cache.
        WearableRun.syncFromHome(home.get(), () -> Utility.getJsonFromCache(map) != null);
        Cursor run = new DatabaseAdapter(AppRun.app()).open().getExercise(1);
        assertTrue(run.moveToFirst());
        assertEquals(day + "T09:30:00.000 25 1", run.getString(run.getColumnIndex("datetime")) + " " + run.getInt(run.getColumnIndex("activity"))
                + " " + run.getInt(run.getColumnIndex("has_gps")));
        assertTrue(Utility.getJsonFromCache(map).contains("45.46"));
        WearableRun.forget(watch, home);
    }

    // an answer starts with its command's key (too short or unknown: none); file blocks are put back in the order of
    // their serial; a track file is named by its local start and zone offset
    @Test
    public void framing() {
        assertNull(Response.fromData(new byte[]{'F'}));
        assertNull(Response.fromData(new byte[]{'X', 'Y', 1}));
        // The block with serial 1 arrives before serial 0, yet the payload still reads 01 02 03
        // 04.
        assertEquals("01 02 03 04", toHex(Observable.just(new byte[]{'D', 1, 0, 3, 4}, new byte[]{'D', 0, 0, 1, 2})
                .compose(new Request(Operation.kWGOpListData, new byte[0], 2).createTransformer()).toBlocking().single().payload));
        // Bytes 24, 5, 6, 7, 8 give 2024-05-06T07:08, and the offset byte 60 gives "+0060".
        assertEquals("2024-05-06T07:08+0060", Filename.GPSFilename(new byte[]{24, 5, 6, 7, 8, 60, 0}).toString());
    }
}
