package bluetooth.driver;

import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_NOTIFY;
import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE;
import static name.velmevik.ble.Utils.toHex;
import static name.velmevik.ble.Utils.uuid;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import bluetooth.driver.beat.Operation;
import bluetooth.driver.beat.Request;
import bluetooth.driver.beat.Response;

import database.DatabaseAdapter;

import device.BeatHRActivity;

import host.ble.BlePeripheral;

import it.brilavik.golife.AppRun;
import it.brilavik.golife.main.CoreActivity;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import rx.Observable;

@RunWith(RobolectricTestRunner.class)
public class BeatIWearableSyncTest {

    /**
     * The band's two pairs of characteristics: requests are written to DATA_OUT and CONFIG_OUT,
     * and answers come back on DATA_IN and CONFIG_IN.
     */
    static final UUID SERVICE = uuid(0x0AF0), DATA_OUT = uuid(0x0AF1), DATA_IN = uuid(0x0AF2), CONFIG_OUT = uuid(0x0AF6), CONFIG_IN = uuid(0x0AF7);

    final LocalDate today = LocalDate.now();
    // what the band sends for a sync request (command, key, 1): the record in packets, then the end packet
    final Map<String, Queue<byte[]>> records = new HashMap<>();

    // answers every config request (with its functions to the one that asks for them), and every data request with the queued
    // record or, once there is none, with no data
    BlePeripheral band(String name) {
        BlePeripheral band = new BlePeripheral("39:00:00:00:00:01", name)
                .characteristic(SERVICE, DATA_OUT, PROPERTY_WRITE).characteristic(SERVICE, DATA_IN, PROPERTY_NOTIFY)
                .characteristic(SERVICE, CONFIG_OUT, PROPERTY_WRITE).characteristic(SERVICE, CONFIG_IN, PROPERTY_NOTIFY);
        band.onWrite((c, w) -> {
            // Records are keyed by the first three bytes of the request, e.g. "08 03 01". An
            // unknown key gets a fresh empty queue that is never stored, so it falls through to
            // the no-data answer.
            Queue<byte[]> record = records.getOrDefault(toHex(Arrays.copyOf(w, 3)), new ArrayDeque<>());
            // Only the config request 02 02 gets the functions list; every other config write is
            // echoed below.
            if (c.equals(CONFIG_OUT) && w[0] == 2 && w[1] == 2) {
                // supported functions: 2 alarms, wake up alarm, anti-lost, find phone, wrist sense
                band.notification(CONFIG_IN, Arrays.copyOf(new byte[]{2, 2, 0, 2, 1, 0, 0, 0, 0x2A}, 20));
            } else if (c.equals(CONFIG_OUT) || w[2] != 1 || w[1] < 3) {
                // The echo keeps just the command and key and pads them with zeros to 20 bytes.
                // This covers every config write and every data request whose third byte is not 1
                // or whose key is below 3.
                band.notification(c.equals(CONFIG_OUT) ? CONFIG_IN : DATA_IN, Arrays.copyOf(Arrays.copyOf(w, 2), 20));
            } else if (record.isEmpty()) {
                // 0xEE in the key position tells the driver there is no more data for this
                // command.
                band.notification(DATA_IN, Arrays.copyOf(new byte[]{w[0], (byte) 0xEE}, 20));
            } else {
                // Each request takes one queued record, so a key with several records is answered
                // once per request until its queue is empty.
                packets(w[0], w[1], record.poll()).forEach(p -> band.notification(DATA_IN, p));
            }
        });
        return band;
    }

    /**
     * Records are requested as "08 key 01" and answered in the order given. Calling this again for
     * the same key replaces its queue.
     */
    void record(int key, byte[]... days) {
        records.put(toHex(new byte[]{8, (byte) key, 1}), new ArrayDeque<>(Arrays.asList(days)));
    }

    // the record in packets of 20 bytes (command, key, serial, length, 16 of data), then the end packet (key 0xEE)
    static Queue<byte[]> packets(byte command, byte key, byte[] record) {
        Queue<byte[]> packets = new ArrayDeque<>();
        // This gives ceil(length / 16) data packets, e.g. a 42-byte record yields packets of 16,
        // 16 and 10 bytes with serials 1 to 3.
        for (int i = 0; i * 16 < record.length; i++) {
            int length = Math.min(16, record.length - i * 16);
            // allocate(20) is zero-filled, so the last, shorter packet is padded with zeros after
            // its data.
            packets.add(ByteBuffer.allocate(20).put(command).put(key).put((byte) (i + 1)).put((byte) length).put(record, i * 16, length).array());
        }
        packets.add(Arrays.copyOf(new byte[]{command, (byte) 0xEE}, 20));
        return packets;
    }

    // a day's record: year, month, day, the entry count at countAt, the packet count at packetsAt, the entries from 32
    static ByteBuffer day(LocalDate day, int countAt, int packetsAt, int entries, int entrySize) {
        // The byte casts wrap above 255. A 42-byte record stores (42 + 15) / 16 = 3 as its packet
        // count.
        int size = 32 + entries * entrySize;
        // The absolute puts leave the position after the 4 date bytes; callers write only at
        // absolute offsets, in little-endian order.
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN).put(date(day)).put(countAt, (byte) entries).put(packetsAt, (byte) ((size + 15) / 16));
    }

    static byte[] date(LocalDate day) {
        // The year is written low byte first, so its first two bytes in hex are the year alone.
        return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putShort((short) day.getYear()).put((byte) day.getMonthOfYear()).put((byte) day.getDayOfMonth()).array();
    }

    // steps, calories, distance, active seconds; per 15 minutes 5 bits-packed bytes: mode 2, steps 12, active minutes 4, calories 10, distance 12
    static byte[] activity(LocalDate date, int steps, int... entrySteps) {
        // For 4321 steps this writes 216 kcal (4321 / 20) and a distance of 3024 (4321 * 7 / 10).
        // These are the 216 and 1.9 the device screen is expected to show.
        ByteBuffer b = day(date, 7, 8, entrySteps.length, 5).put(6, (byte) 15).putInt(16, steps).putInt(20, steps / 20).putInt(24, steps * 7 / 10).putInt(28, 3600);
        for (int i = 0; i < entrySteps.length; i++) {
            // The fields sit at bits 0, 2, 14, 18 and 28, filling 40 bits. Entry steps over 4095
            // would spill into the next field. The long casts keep the distance, shifted past bit
            // 31, from overflowing; e.g. 500 steps gives 25 kcal and 350 distance.
            long e = 1 | (long) entrySteps[i] << 2 | 10L << 14 | (long) (entrySteps[i] / 20) << 18 | (long) (entrySteps[i] * 7 / 10) << 28;
            for (int j = 0; j < 5; j++) {
                // The entry is written low byte first.
                b.put(32 + 5 * i + j, (byte) (e >> (8 * j)));
            }
        }
        return b.array();
    }

    // woke up at 7:00 after 450 minutes: 300 light then 150 deep
    static byte[] sleep(LocalDate date) {
        // The shorts at 19 and 21 are unaligned and little-endian. Two 2-byte entries make a
        // 36-byte record, sent as 3 packets.
        return day(date, 8, 9, 2, 2).put(4, (byte) 7).putShort(6, (short) 450).putShort(19, (short) 300).putShort(21, (short) 150)
                .put(32, (byte) 2).put(33, (byte) 44).put(34, (byte) 3).put(35, (byte) 150).array();
    }

    // 72 bpm at 1:00, 110 bpm five minutes later
    static byte[] heartRate(LocalDate date) {
        // Each entry is a minute offset and a bpm: 60 minutes is 1:00 and 5 more is 1:05, the
        // times asserted in the first test.
        return day(date, 7, 9, 2, 2).put(32, (byte) 60).put(33, (byte) 72).put(34, (byte) 5).put(35, (byte) 110).array();
    }

    @Test
    public void aTrackerPairedFromTheHomeGetsTheProfileAndItsSyncShowsOnTheHome() {
        // Records are keyed by request: 3 is today's activity, 5 the history (yesterday's 8000), 4
        // sleep and 7 heart rate, matching the database checks below.
        ActivityController<CoreActivity> home = WearableRun.home();
        BlePeripheral band = band("SBSFTH");
        record(3, activity(today, 4321, 300, 500));
        record(5, activity(today.minusDays(1), 8000, 1000));
        record(4, sleep(today));
        record(7, heartRate(today));

        Intent opened = WearableRun.pairFromHome(home.get(), band);
        assertEquals(BeatHRActivity.class.getName(), opened.getComponent().getClassName());
        // Only the first 8 bytes of each 20-byte write are compared; the rest is padding.
        List<String> config = band.written(CONFIG_OUT).stream().map(w -> toHex(Arrays.copyOf(w, 8))).collect(Collectors.toList());
        // Only the first two hex bytes of the birth date, its little-endian year, are expected in
        // the profile.
        LocalDate born = today.minusYears(35);
        // unpair, pair, time, goals (10000 steps, 8 h of sleep), 168 cm 60.00 kg woman born 35 years ago, imperial units 12 h, automatic HR
        assertEquals(Arrays.asList("04 02 55 AA 55 AA 00 00", "04 01 02 23 55 AA 00 00", config.get(2), "03 03 00 10 27 00 00 08",
                "03 10 A8 70 17 01 " + toHex(date(born)).substring(0, 5),
                "03 11 02 02 02 00 02 02", "03 25 88 00 00 00 00 00"), config);
        // The time write is taken whole from config.get(2) above because the clock varies, so only
        // its leading date is checked here.
        assertTrue(config.get(2).startsWith("03 01 " + toHex(date(today))));

        // Writes from pairing are counted so that the check below sees only those from saving
        // settings. 12000 is 0x2EE0, sent as "E0 2E", and 7:30 is sent as "07 1E".
        int paired = config.size();
        WearableRun.saveSettings(band, settings -> {
            settings.getSetting(1).setNumber(12000);
            settings.getSetting(301).setBoolean(true);
            settings.getSetting(302).setBoolean(true);
            settings.getSetting(401).setBoolean(true);
            settings.getSetting(201).setAlarms(new ArrayList<>(List.of(settings.new Alarm("0730111F"))));
        });
        config = band.written(CONFIG_OUT).stream().map(w -> toHex(Arrays.copyOf(w, 8))).collect(Collectors.toList());
        // device information, functions, goal of 12000 steps, anti-lost on, 7:30 alarm on Monday to Friday, second alarm off, wrist sense on, find phone on
        assertEquals(List.of("02 01 00 00 00 00 00 00", "02 02 00 00 00 00 00 00", "03 03 00 E0 2E 00 00 08", "03 21 03 00 00 00 00 00",
                "03 02 01 55 00 07 1E 3F", "03 02 02 AA 00 00 00 00", "03 28 AA 07 00 00 00 00", "03 26 AA 00 00 00 00 00"),
                config.subList(paired, config.size()));

        // The sync waits only until today's 4321 steps are stored; the other days are checked
        // after it.
        WearableRun.syncFromHome(home.get(), () -> db().getPedometerStepsForDate(today.toDate()) == 4321);
        DatabaseAdapter db = db();
        assertEquals(8000, db.getPedometerStepsForDate(today.minusDays(1).toDate()));
        assertEquals(450, db.getSleepMinutesForDate(today.toDate()));
        assertEquals("[{date=" + today.toLocalDateTime(new org.joda.time.LocalTime(1, 0)) + ", bpm=72}, {date="
                + today.toLocalDateTime(new org.joda.time.LocalTime(1, 5)) + ", bpm=110}]", db.getAllHrFromDate(new LocalDateTime(0)).toString());
        assertTrue(AppRun.texts(home.get().findViewById(android.R.id.content)).contains("4321 steps"));
        ActivityController<BeatHRActivity> screen = WearableRun.deviceScreen(home.get(), band);
        // the day's steps, distance in miles, kcal; the night's 7:30 hours
        assertTrue(AppRun.texts(screen.get().findViewById(android.R.id.content)).containsAll(List.of("4321", "1.9 m", "216", "07:30")));
        WearableRun.forget(band, home, screen);
    }

    // what a sync rests on: the parts of an answer joined by their serial, a record short of its entries rejected, the records
    // of a history read one after the other until one can not be read, the parts of a long request
    @Test
    public void syncAnswersAreJoinedByTheirSerialAndShortRecordsAreRejected() {
        // Two 5-byte entries make a 42-byte record: serials 1 to 3 plus the end packet.
        byte[] record = activity(today, 4321, 300, 500);
        List<byte[]> parts = new ArrayList<>(packets((byte) 8, (byte) 3, record));
        // The swapped answer still joins to the record, so parts are ordered by serial, not by
        // arrival.
        Collections.swap(parts, 0, 1);
        assertArrayEquals(record, answer(parts));
        // After the swap, index 2 is serial 3. Without its 10 bytes the record is 32 bytes, short
        // of its two entries.
        parts.remove(2);
        BlePeripheral.bluetoothOn();
        GHWDriverBeatHR driver = new GHWDriverBeatHR(AppRun.app(), "39:00:00:00:00:02");
        assertNull(driver.readActivitySyncData(answer(parts)));
        // 31 bytes is shorter than the 32-byte header.
        assertNull(driver.readActivitySyncData(Arrays.copyOf(record, 31)));
        // 35 of 36 bytes cuts the second heart-rate entry short.
        assertNull(driver.readHeartRateSyncData(Arrays.copyOf(heartRate(today), 35)));

        // The history holds 42 + 32 bytes of two whole records, then 20 bytes of a third. Only the
        // two whole days are read.
        ByteBuffer history = ByteBuffer.allocate(42 + 32 + 20).put(activity(today.minusDays(1), 8000, 1000, 500))
                .put(activity(today.minusDays(2), 6000)).put(activity(today.minusDays(3), 5000), 0, 20);
        assertEquals(Set.of(today.minusDays(1).toDate(), today.minusDays(2).toDate()), driver.readActivityHistorySyncData(history.array()).keySet());

        assertNull(Response.fromData(new byte[]{8}));
        assertNull(Response.fromData(new byte[]{9, 9}));
        // A 20-byte payload is split into two parts, serials 01 and 02 in the fourth byte.
        List<byte[]> request = new Request(Operation.kWOpCallAlert, new byte[20], Request.Type.MultiPartRequest).build();
        assertEquals(List.of("05 01 02 01", "05 01 02 02"), request.stream().map(r -> toHex(Arrays.copyOf(r, 4))).collect(Collectors.toList()));
    }

    static byte[] answer(List<byte[]> parts) {
        // single() fails unless the parts produce exactly one response.
        return Observable.from(parts).compose(new Request(Operation.kWSyncOpTodayMovement, Request.kPayloadZero,
                Request.Type.MultiPartResponse).createTransformer()).toBlocking().single().payload;
    }

    static DatabaseAdapter db() {
        return new DatabaseAdapter(AppRun.app()).open();
    }
}
