/*
 * Tests sync over a framed 0x23 0xFF protocol that uses one write and one indicate characteristic
 * on a simulated band. Helpers build the band's answers (dated records, day tables and
 * little-endian payload blocks), and send splits each answer into 20-byte notifications. The first
 * test pairs a band on an old firmware and checks what one sync stores in the database. The second
 * pairs one on a current firmware and drives its vibration setting and manual prompt. The third
 * feeds the request transformers directly and checks record counting, table reassembly and paging.
 */
package bluetooth.driver;

import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_INDICATE;
import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE;
import static name.velmevik.ble.Utils.uuid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.widget.ListView;

import bluetooth.driver.beatgpscolhr.Operation;
import bluetooth.driver.beatgpscolhr.Request;
import bluetooth.driver.beatgpscolhr.Response;
import bluetooth.driver.beatgpscolhr.SyncData;
import bluetooth.driver.beatgpscolhr.SyncDataTable;

import database.DatabaseAdapter;

import device.BeatHRActivity;
import device.DeviceManualActivity;

import host.ble.BlePeripheral;

import it.brilavik.golife.AppRun;
import it.brilavik.golife.R;
import it.brilavik.golife.main.CoreActivity;
import it.brilavik.golife.main.FirmwareUpgradeActivity;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import name.velmevik.ble.Utils;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import rx.Observable;

@RunWith(RobolectricTestRunner.class)
public class RunMateSyncTest {
    /**
     * Requests are written to OUT and every answer comes back on IN.
     */
    static final UUID SERVICE = uuid(0xFF20), OUT = uuid(0xFF21), IN = uuid(0xFF23);

    // an answer: 23 FF command length, then control, sequence, year - 2000, month, day, hour, minute and the data
    static byte[] record(int command, int sequence, LocalDateTime time, int flags, byte... data) {
        // The frame header is 4 bytes and the record header 9 more: control, two sequence bytes
        // low first, five date bytes and flags. So the length byte is 9 plus the data length and
        // the buffer is 13 plus it. Sequence 258, for example, goes as 02 01. Every field here is
        // a single byte, so the buffer's default byte order does not matter.
        return ByteBuffer.allocate(13 + data.length).put((byte) 0x23).put((byte) 0xFF).put((byte) command).put((byte) (9 + data.length))
                .put((byte) 0).put((byte) sequence).put((byte) (sequence >> 8)).put((byte) (time.getYear() - 2000))
                .put((byte) time.getMonthOfYear()).put((byte) time.getDayOfMonth()).put((byte) time.getHourOfDay())
                .put((byte) time.getMinuteOfHour()).put((byte) flags).put(data).array();
    }

    /**
     * Payload blocks are little-endian, so their shorts and ints go low byte first.
     */
    static ByteBuffer le(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    // pedometer block: calories x 10, steps, distance x 10, activity type
    static ByteBuffer steps(ByteBuffer b, int calories, int steps, int meters, int type) {
        // Four shorts, 8 bytes: calories 250 become 2500 and 2400 m becomes 24000. A scaled value
        // above 32767 wraps in the short cast.
        return b.putShort((short) (calories * 10)).putShort((short) steps).putShort((short) (meters * 10)).putShort((short) type);
    }

    // a GPS point 45°27'(s)" N 9°11'(s)" E, 120.5 m
    static ByteBuffer point(ByteBuffer b, int seconds) {
        // 14 bytes: longitude degrees, minutes, the seconds byte and two zeros; the same five for
        // latitude; two more zeros; then the altitude in tenths of a metre, 1205. Points differ
        // only in their seconds, taken from the loop index.
        return b.put(new byte[]{9, 11, (byte) seconds, 0, 0, 45, 27, (byte) seconds, 0, 0, 0, 0}).putShort((short) 1205);
    }

    /**
     * The last piece may be shorter. A 5-byte answer goes as one notification; the 223-byte first
     * GPS record goes as twelve, eleven full pieces and one of 3 bytes.
     */
    static void send(BlePeripheral band, byte[] message) {
        for (int i = 0; i < message.length; i += 20) band.notification(IN, Arrays.copyOfRange(message, i, Math.min(message.length, i + 20)));
    }

    // the table of stored days: entries of year - 2000, month, day, first and end sequence
    static byte[] table(int command, Object... entries) {
        // Entries come in triples of day, first sequence and end sequence. Each takes 7 bytes
        // (three date bytes and two little-endian shorts), so two days give a length byte of 14.
        // The length is one byte, so more than 36 entries would wrap it.
        ByteBuffer b = le(4 + entries.length / 3 * 7).put((byte) 0x23).put((byte) 0xFF).put((byte) command).put((byte) (entries.length / 3 * 7));
        for (int i = 0; i < entries.length; i += 3) {
            LocalDate day = (LocalDate) entries[i];
            b.put((byte) (day.getYear() - 2000)).put((byte) day.getMonthOfYear()).put((byte) day.getDayOfMonth()).putShort(((Integer) entries[i + 1]).shortValue())
                    .putShort(((Integer) entries[i + 2]).shortValue());
        }
        return b.array();
    }

    // a RunMate with an old firmware is paired from the home, which opens the firmware upgrade; the sync button
    // stores its morning run's GPS track, the day's steps and an evening workout with its heart rate, the night's sleep
    // through the iWown analysis, the fatigue measured at night and an ECG record
    @Test
    public void syncStoresHealthTracksAndEcg() {
        // Starts from an empty database so the counts asserted below come only from this sync.
        AppRun.noDatabase();
        ActivityController<CoreActivity> home = WearableRun.home();
        BlePeripheral band = new BlePeripheral("C0:11:22:33:49:01", "RunMate-1")
                .characteristic(SERVICE, OUT, PROPERTY_WRITE).characteristic(SERVICE, IN, PROPERTY_INDICATE);
        // The records span yesterday and today, so the per-date queries, the day tables and the
        // night that crosses midnight are all exercised.
        LocalDate today = LocalDate.now(), yesterday = today.minusDays(1);
        List<byte[]> health = new ArrayList<>(), gps = new ArrayList<>(), ecg = new ArrayList<>();
        // Sequence 0, flags 5, yesterday at 18:00: a pedometer block (250 cal, 3000 steps, 2400 m,
        // type 7), then the shorts 100, 160 and 140. The workout asserted below has 3000 steps and
        // an average heart rate of 140.
        health.add(record(0x61, 0, yesterday.toLocalDateTime(new LocalTime(18, 0)), 0x05,
                steps(le(14), 250, 3000, 2400, 7).putShort((short) 100).putShort((short) 160).putShort((short) 140).array()));
        // Records with flags 2 and the single byte 4, at 23:00 and at 05:00, bracket the night.
        // The 480 sleep minutes asserted below come from the app's analysis of the night's
        // records.
        health.add(record(0x61, 1, yesterday.toLocalDateTime(new LocalTime(23, 0)), 0x02, (byte) 4));
        // Flags 0x0A at 01:00: a 15-byte block of byte 3, short 45, ints 38 and 12, and shorts 900
        // and 30. The fatigue check below expects an SDNN of 45.
        health.add(record(0x61, 2, today.toLocalDateTime(new LocalTime(1, 0)), 0x0A,
                le(15).put((byte) 3).putShort((short) 45).putInt(38).putInt(12).putShort((short) 900).putShort((short) 30).array()));
        health.add(record(0x61, 3, today.toLocalDateTime(new LocalTime(5, 0)), 0x02, (byte) 4));
        // Sequence 4, flags 3, today at 07:00: a pedometer block with 500 steps and one extra
        // byte, so today's steps come to 500.
        health.add(record(0x61, 4, today.toLocalDateTime(new LocalTime(7, 0)), 0x03, steps(le(9), 20, 500, 400, 1).put((byte) 1).array()));
        // Twenty GPS points are split 15 and 5 over two records, each block led by its point
        // count: 1 + 15 × 14 = 211 bytes and 1 + 5 × 14 = 71 bytes.
        ByteBuffer first = le(1 + 15 * 14).put((byte) 15), second = le(1 + 5 * 14).put((byte) 5);
        for (int i = 0; i < 20; i++) point(i < 15 ? first : second, i);
        gps.add(record(0x62, 0, yesterday.toLocalDateTime(new LocalTime(7, 0)), 0, first.array()));
        // The second record is built with a full 15-point block, so its length byte reads 9 + 211
        // = 220. It is then cut to 14 + 70 = 84 bytes: the 13-byte header, the count byte and five
        // points.
        byte[] last = record(0x62, 1, yesterday.toLocalDateTime(new LocalTime(7, 2)), 0, Arrays.copyOf(second.array(), 1 + 15 * 14));
        gps.add(Arrays.copyOf(last, 14 + 5 * 14)); // the band sends only the points it has
        // Eight ECG records at 10:00, each holding 120 little-endian samples that climb from 0 to
        // 39 three times. They end up as one stored entry keyed by that time.
        for (int p = 0; p < 8; p++) {
            ByteBuffer samples = le(240);
            for (int i = 0; i < 120; i++) samples.putShort((short) (i % 40));
            ecg.add(record(0x64, p, today.toLocalDateTime(new LocalTime(10, 0)), 0, samples.array()));
        }
        band.onWrite((c, v) -> {
            // The command byte, index 2, picks the list to answer from; any other command gets
            // null and only the fixed answers below.
            List<byte[]> records = v[2] == 0x61 ? health : v[2] == 0x62 ? gps : v[2] == 0x64 ? ecg : null;
            // Command 0 answers with a 12-byte block ending 1, 0, 4, 70, an old firmware, and
            // command 1 answers with the single byte 80.
            if (v[2] == 0x00) send(band, new byte[]{0x23, (byte) 0xFF, 0x00, 12, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 4, 70}); // firmware 1.0.4.70
            else if (v[2] == 0x01) send(band, new byte[]{0x23, (byte) 0xFF, 0x01, 1, 80});
            else if (records != null && v[4] == 0) {
                // A zero at byte 4 asks for the table. Health has two days, yesterday 0 to 2 and
                // today 2 to 5; GPS and ECG have one day each, running from 0 to the list's size.
                send(band, v[2] == 0x61 ? table(0x61, yesterday, 0, 2, today, 2, 5) : table(v[2], v[2] == 0x62 ? yesterday : today, 0, records.size()));
            } else if (records != null) {
                // Otherwise bytes 8 and 10 are the low bytes of the first and end sequence. Each
                // record whose low sequence byte falls in [first, end) is sent, which is enough
                // for these few records.
                for (byte[] r : records) if (r[5] >= v[8] && r[5] < v[10]) send(band, r);
            }
        });
        // The old firmware makes pairing open the firmware upgrade instead of the device screen.
        assertEquals(FirmwareUpgradeActivity.class.getName(), WearableRun.pairFromHome(home.get(), band).getComponent().getClassName());

        // Waiting for today's ECG entry and an idle device queue lets the sync finish before the
        // database is read.
        WearableRun.syncFromHome(home.get(), () -> !new DatabaseAdapter(AppRun.app()).open().selectECGEntriesForDate(today.toString()).isEmpty());
        DatabaseAdapter db = new DatabaseAdapter(AppRun.app()).open();
        // Steps are stored per date: 3000 yesterday from the workout's pedometer block, 500 today.
        assertEquals(3000, db.getPedometerStepsForDate(yesterday.toDate()));
        assertEquals(500, db.getPedometerStepsForDate(today.toDate()));
        assertEquals(480, db.getSleepMinutesForDate(today.toDate()));
        // The heart rate is read from epoch time on, and bpm comes back as a string.
        assertEquals("140", db.getAllHrFromDate(new LocalDateTime(0)).get(0).get("bpm"));
        assertEquals(45, db.getFatigueMeasurements(db.getSerialForDateCreateIfNeeded(today.toDate())).get(0).getSdnn());
        // Exercise 1 is the GPS run from yesterday at 07:00, flagged has_gps; exercise 2 is the
        // evening workout.
        Cursor run = db.getExercise(1);
        assertTrue(run.moveToFirst());
        assertEquals(yesterday + "T07:00:00.000 1", run.getString(run.getColumnIndex("datetime")) + " " + run.getInt(run.getColumnIndex("has_gps")));
        Cursor workout = db.getExercise(2);
        assertTrue(workout.moveToFirst());
        assertEquals(yesterday + "T18:00:00.000 25 60 140 3000", workout.getString(workout.getColumnIndex("datetime")) + " " + workout.getInt(workout.getColumnIndex("activity"))
                + " " + workout.getInt(workout.getColumnIndex("duration")) + " " + workout.getInt(workout.getColumnIndex("average_hr")) + " " + workout.getInt(workout.getColumnIndex("steps")));
        Map<LocalDateTime, String> ecgs = db.selectECGEntriesForDate(today.toString());
        assertEquals(today.toLocalDateTime(new LocalTime(10, 0)), ecgs.keySet().iterator().next());
        // The ECG entry's value is a file name, read back through SyncData and filtered.
        assertEquals(335, SyncData.Builder.getECGDataFromFileName(ecgs.values().iterator().next()).getFilteredValues().size());

        // Unpairs the band and closes the home so the next test starts with no device.
        WearableRun.forget(band, home);
    }

    // a RunMate with a current firmware paired from the home opens its screen; a vibration style picked
    // there is tried on the band and saved to it with the settings; then the app offers the RunMate's manual and opens it
    @Test
    public void pairingOffersTheManual() {
        ActivityController<CoreActivity> home = WearableRun.home();
        BlePeripheral band = new BlePeripheral("C0:11:22:33:35:01", "RunMate-2")
                .characteristic(SERVICE, OUT, PROPERTY_WRITE).characteristic(SERVICE, IN, PROPERTY_INDICATE);
        band.onWrite((c, v) -> {
            // Any command other than 0 is answered with its own command byte and one data byte,
            // 80.
            if (v[2] == 0x00) send(band, new byte[]{0x23, (byte) 0xFF, 0x00, 12, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 4, 80}); // firmware 1.0.4.80
            else send(band, new byte[]{0x23, (byte) 0xFF, v[2], 1, 80});
        });
        // The device screen is built from the pairing intent and is used once its bottom
        // navigation has items.
        ActivityController<BeatHRActivity> screen = Robolectric.buildActivity(BeatHRActivity.class, WearableRun.pairFromHome(home.get(), band)).setup();
        WearableRun.await(() -> screen.get().bottomNavigation.getItemsCount() > 0);
        // Opening the vibration settings and clicking the third row, position 2, tries that style
        // on the band. Going back then saves it; each step settles the BLE traffic before the
        // next.
        screen.get().findViewById(R.id.device_settings_vibrate_ll).performClick();
        BlePeripheral.settle();
        ListView styles = screen.get().findViewById(R.id.fragment_vibrate_list);
        styles.performItemClick(styles.getChildAt(2), 2, 2);
        BlePeripheral.settle();
        screen.get().onBackPressed();
        BlePeripheral.settle();

        screen.get().bt.performClick();
        // The wait holds until the latest dialog carries the manual text, not merely until some
        // dialog is shown.
        WearableRun.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && screen.get().getString(R.string.device_manual_text_alert)
                .equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        BlePeripheral.settle();
        // The positive button starts the manual screen, whose intent carries the manual's address
        // as an extra.
        Intent manual = AppRun.nextStarted();
        assertEquals(DeviceManualActivity.class.getName(), manual.getComponent().getClassName());
        assertEquals("https://www.shop-landing.example/apps/golife/manuals/runmate/", manual.getStringExtra(DeviceManualActivity.EXTRA_URL_LINK_MANUAL));
        // Seven bytes in hex with spaces take 20 characters, so only each frame's first seven
        // bytes are compared.
        List<String> written = band.written(OUT).stream().map(w -> Utils.toHex(w).substring(0, 20)).collect(Collectors.toList());
        assertTrue(written.containsAll(Arrays.asList("21 FF 41 03 02 06 01", "21 FF 41 02 01 06 00"))); // the style tried, then saved
        WearableRun.forget(band, home, screen);
    }

    // a data answer counts the records asked (end - first sequence) and skips those without a date; a table answer
    // is reassembled from its notifications by its length; records are asked in pages
    @SuppressWarnings("unchecked")
    @Test
    public void recordsAreCountedAndUndatedOnesSkipped() {
        LocalDateTime time = new LocalDateTime(2024, 5, 6, 7, 8);
        // Setting bytes 7 to 11, the five date bytes, to 0xFF makes the copy undated.
        byte[] undated = record(0x61, 5, time, 0, (byte) 1);
        Arrays.fill(undated, 7, 12, (byte) 0xFF);
        // Command 8 with the parameters 1, 24, 5, 6, then first sequence 5 and end sequence 7 as
        // little-endian shorts, so two records are asked.
        Observable.Transformer<byte[], Response> data = (Observable.Transformer<byte[], Response>) (Object)
                new Request(Operation.kWGOpHealthDataSync, (byte) 8, new byte[]{1, 24, 5, 6, 5, 0, 7, 0}, Request.Type.Simple, true).createTransformer();
        // Four records go in: 5, the undated copy, 6 and 7. The undated one is skipped and the
        // response completes after two dated records, 28 bytes of two 14-byte records. Its last
        // byte, 2, is record 6's data, so record 7 is left out.
        byte[] answer = Observable.just(record(0x61, 5, time, 0, (byte) 1), undated, record(0x61, 6, time, 0, (byte) 2), record(0x61, 7, time, 0, (byte) 3))
                .compose(data).toBlocking().single().payload;
        assertEquals(28, answer.length);
        assertEquals(2, answer[27]);

        Observable.Transformer<byte[], Response> table = (Observable.Transformer<byte[], Response>) (Object)
                new Request(Operation.kWGOpHealthDataSync, (byte) 1, new byte[]{0}, Request.Type.Simple, true).createTransformer();
        // A one-day health table is 11 bytes. Copied to 25 bytes with a length byte of 21, it
        // reads as a 4-byte header plus 21 bytes, sent as a 20-byte and a 5-byte notification.
        byte[] tables = Arrays.copyOf(table(0x61, time.toLocalDate(), 0, 2), 25);
        tables[3] = 21;
        // Both notifications must be joined by the length byte; the payload is the 21 bytes after
        // the header.
        assertEquals(21, Observable.just(Arrays.copyOf(tables, 20), Arrays.copyOfRange(tables, 20, 25)).compose(table).toBlocking().single().payload.length);

        List<String> pages = new ArrayList<>(); // a table is asked 100 records at a time
        // The last page stops at the table's end, 250, instead of taking a full 100.
        new SyncDataTable(time, SyncDataTable.TYPE.HEALTH, 10, 250).getSequenceIterator().forEachRemaining(p -> pages.add(p.start + "-" + p.end));
        assertEquals("[10-110, 110-210, 210-250]", pages.toString());
    }
}
