/*
 * Simulates an SBS Next watch that receives requests written to one characteristic and sends its
 * answers as notifications on another, then checks what pairing and saved settings write and what
 * a sync stores. Answers live in a map from command byte to 20-byte blocks, and the watch replays
 * them each time a write carries that command. Any answer must be registered before the write that
 * triggers it; the 0x92 answer is added before saving the settings for this reason. The helpers
 * build AB-framed packets. The second test checks request framing, multi-part splitting and the
 * reassembly of data answers on their own.
 */
package bluetooth.driver;

import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_NOTIFY;
import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE;
import static name.velmevik.ble.Utils.toHex;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import bluetooth.driver.beatnextwatch.Operation;
import bluetooth.driver.beatnextwatch.Request;
import bluetooth.driver.beatnextwatch.Response;

import database.DatabaseAdapter;

import device.BeatHRActivity;

import host.ble.BlePeripheral;

import it.brilavik.golife.AppRun;
import it.brilavik.golife.main.CoreActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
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
public class BeatNextWatchSyncTest {

    static final UUID SERVICE = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    static final UUID REQUESTS = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    static final UUID RESPONSES = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");

    final LocalDate today = LocalDate.now();
    // what the watch answers to a request (its command byte after FF)
    final Map<Integer, List<byte[]>> answers = new HashMap<>();

    BlePeripheral watch() {
        BlePeripheral watch = new BlePeripheral("41:00:00:00:00:01", "SBS Next")
                .characteristic(SERVICE, REQUESTS, PROPERTY_WRITE).characteristic(SERVICE, RESPONSES, PROPERTY_NOTIFY);
        // Byte 4 of a request is its command, after AB, two length bytes and FF. A write whose
        // command has no entry gets no notification.
        watch.onWrite((c, w) -> answers.getOrDefault(w[4] & 0xFF, new ArrayList<>()).forEach(p -> watch.notification(RESPONSES, p)));
        return watch;
    }

    // each packet in blocks of at most 20 bytes
    void answer(int command, byte[]... packets) {
        // Each packet is cut into notifications of at most 20 bytes. A 25-byte steps packet
        // becomes one block of 20 and one of 5, so the driver has to join them.
        List<byte[]> blocks = new ArrayList<>();
        for (byte[] packet : packets) {
            for (int i = 0; i < packet.length; i += 20) {
                blocks.add(Arrays.copyOfRange(packet, i, Math.min(packet.length, i + 20)));
            }
        }
        answers.put(command, blocks);
    }

    // AB, length, FF, the command, the data
    static byte[] packet(int command, int... data) {
        byte[] packet = new byte[5 + data.length];
        packet[0] = (byte) 0xAB;
        // The length counts FF, the command and the data. For two data bytes that gives 4, as in
        // "AB 00 04 FF 7C 80 01". Byte 1 stays zero.
        packet[2] = (byte) (data.length + 2);
        packet[3] = (byte) 0xFF;
        packet[4] = (byte) command;
        for (int i = 0; i < data.length; i++) {
            // The cast keeps only the low 8 bits, so passing steps >> 16, steps >> 8 and steps
            // gives a big-endian 3-byte count: 8000 becomes 00 1F 40.
            packet[5 + i] = (byte) data[i];
        }
        return packet;
    }

    // the steps counted from midnight to the hour: type 20, year, month, day, hour, steps (3 bytes), calories (3 bytes), hr, sleep
    static byte[] steps(LocalDateTime hour, int steps) {
        // The 20 data bytes make a 25-byte packet. The calories field carries steps / 20 only in
        // its low byte: 2000 steps give 100.
        return packet(0x51, 0x20, hour.getYearOfCentury(), hour.getMonthOfYear(), hour.getDayOfMonth(), hour.getHourOfDay(),
                steps >> 16, steps >> 8, steps, 0, 0, steps / 20, 0, 0, 0, 0, 0, 0, 0, 0, 0);
    }

    // a sleep phase from this minute: type, year, month, day, hour, minute, phase (1 light, 2 deep), minutes
    static byte[] sleep(LocalDateTime from, int phase, int minutes) {
        // Minutes go big-endian in two bytes: 270 gives 01 0E.
        return packet(0x52, 1, from.getYearOfCentury(), from.getMonthOfYear(), from.getDayOfMonth(), from.getHourOfDay(),
                from.getMinuteOfHour(), phase, minutes >> 8, minutes);
    }

    @Test
    public void aNextWatchPairedFromTheHomeGetsTheTimeAndItsSyncShowsOnTheHome() {
        ActivityController<CoreActivity> home = WearableRun.home();
        BlePeripheral watch = watch();
        // Counting from 10:00 yesterday, +13 h is 23:00, +16 h is 2:00 and +1230 min is 6:30. The
        // phases of 180, 270 and 30 minutes add up to the 480 awaited below. The last steps packet
        // carries 0x0010E1 = 4321 steps and 216 kcal.
        LocalDateTime yesterday = today.minusDays(1).toLocalDateTime(new org.joda.time.LocalTime(10, 0));
        // yesterday's steps at 10:00 and 18:00, today's total of 4321 steps
        answer(0x51, steps(yesterday, 2000), steps(yesterday.plusHours(8), 8000), packet(0x51, 0x08, 0, 0x10, 0xE1, 0, 0, 216, 0, 0, 0, 0, 0));
        // 23:00 light, 2:00 deep, 6:30 light for half an hour
        answer(0x52, sleep(yesterday.plusHours(13), 1, 180), sleep(yesterday.plusHours(16), 2, 270), sleep(yesterday.plusMinutes(1230), 1, 30));

        Intent opened = WearableRun.pairFromHome(home.get(), watch);
        assertEquals(BeatHRActivity.class.getName(), opened.getComponent().getClassName());
        List<byte[]> written = watch.written(REQUESTS);
        // handshake, time (year, month, day ...), 12 h format, vibration
        assertEquals("AB 00 02 FF 22", toHex(written.get(0)));
        // The time request has length 0x0B, then 80 00, then the year in two big-endian bytes, the
        // month and the day.
        assertTrue(toHex(written.get(1)).startsWith("AB 00 0B FF 93 80 00 " + toHex(new byte[]{(byte) (today.getYear() >> 8), (byte) today.getYear(),
                (byte) today.getMonthOfYear(), (byte) today.getDayOfMonth()})));
        assertEquals("AB 00 04 FF 7C 80 01|AB 00 04 FF B1 80 01", toHex(written.get(2)) + "|" + toHex(written.get(3)));

        // The device-information answer has to exist before saving, because saving writes the 0x92
        // request.
        answer(0x92, packet(0x92, 0x80, 1, 2));
        WearableRun.saveSettings(watch, settings -> {
            settings.getSetting(1).setNumber(12000);
            settings.getSetting(401).setBoolean(true);
            settings.getSetting(201).setAlarms(new ArrayList<>(List.of(settings.new Alarm("0730111F"))));
        });
        // The first four writes come from pairing and are skipped.
        List<String> sent = watch.written(REQUESTS).subList(4, watch.written(REQUESTS).size()).stream().map(w -> toHex(w)).collect(Collectors.toList());
        // firmware asked, wrist sense on, time and its format, profile (stride, 35 years, 168 cm, 60 kg, imperial, 12 thousand steps), 8 alarms
        assertEquals(List.of("AB 00 03 FF 92 80", "AB 00 04 FF 77 80 01"), sent.subList(0, 2));
        // Entries 2 and 3 carry the clock and are not checked. The profile ends with 0x23 = 35
        // years, 0xA8 = 168 cm, 0x3C = 60 kg and 0x0C = 12 thousand steps.
        assertTrue(sent.get(4).startsWith("AB 00 0B FF 74 80") && sent.get(4).endsWith("23 A8 3C 00 00 00 0C"));
        // Alarm 0 is on at 07 1E (7:30), with day byte 1F taken from "0730111F". Alarm 1 is all
        // zeros.
        assertEquals(List.of("AB 00 08 FF 73 80 00 01 07 1E 1F", "AB 00 08 FF 73 80 01 00 00 00 00"), sent.subList(5, 7));

        WearableRun.syncFromHome(home.get(), () -> db().getSleepMinutesForDate(today.toDate()) == 480);
        DatabaseAdapter db = db();
        assertEquals(4321, db.getPedometerStepsForDate(today.toDate()));
        // Yesterday's total is 8000 rather than 2000 + 8000, because each hourly count runs from
        // midnight.
        assertEquals(8000, db.getPedometerStepsForDate(today.minusDays(1).toDate()));
        assertTrue(AppRun.texts(home.get().findViewById(android.R.id.content)).contains("4321 steps"));
        ActivityController<BeatHRActivity> screen = WearableRun.deviceScreen(home.get(), watch);
        // the device screen: today's steps, the night's 8 hours
        assertTrue(AppRun.texts(screen.get().findViewById(android.R.id.content)).containsAll(List.of("4321", "08:00")));
        WearableRun.forget(watch, home, screen);
    }

    // what a sync rests on: the AB framing of requests and answers, long requests in parts, a data answer made of packets of
    // the operation asked, a packet cut short filled with zeros, a packet of another operation left out
    @Test
    public void answersAreFramedByTheirLengthAndAPacketCutShortIsFilledWithZeros() {
        // This request's length byte, 4, is passed in explicitly and is written straight into the
        // header.
        assertEquals("AB 00 04 FF 7C 80 01", toHex(new Request(Operation.kWOPSetTimeFormat, (byte) 4, new byte[]{(byte) 0x80, 1}, Request.Type.Simple, false)
                .build().get(0).data));
        List<Request.RequestPayload> parts = new Request(Operation.kWOpSendNotificationAlert, (byte) 22, new byte[20], Request.Type.MultiPartRequest, false).build();
        // Twenty payload bytes plus the 5-byte header make 25 bytes, which split into 20 and 5.
        // The length 0x16 = 22 covers FF, the command and the 20 bytes.
        assertEquals("AB 00 16 FF 72|5", toHex(Arrays.copyOf(parts.get(0).data, 5)) + "|" + parts.get(1).data.length);
        // Length 4 covers FF, 92 and two payload bytes, so the trailing 09 09 are not part of the
        // payload.
        Response info = Response.fromData(new byte[]{(byte) 0xAB, 0, 4, (byte) 0xFF, (byte) 0x92, (byte) 0x80, 1, 9, 9});
        assertEquals(Operation.kWOpGetDevInfo + " 80 01", info.operation + " " + toHex(info.payload));
        // This frame is expected to give no response.
        assertNull(Response.fromData(new byte[]{(byte) 0xAB, 0, 2, (byte) 0xFF, 0x01}));

        byte[] day = steps(LocalDateTime.now(), 100);
        // A 17-byte packet that carries today's total of 4321 steps.
        byte[] now = packet(0x51, 0x08, 0, 0x10, 0xE1, 0, 0, 216, 0, 0, 0, 0, 0);
        Response data = Observable.just(Arrays.copyOf(day, 20), now, packet(0x52, 1, 2, 3)).compose(new Request(Operation.kWOpGetData, (byte) 6,
                new byte[4], Request.Type.MultiPartResponse, true).createTransformer()).toBlocking().single();
        // The steps packet, cut to 20 of its 25 bytes, is padded with 5 zero bytes. Today's packet
        // follows whole. The 0x52 packet belongs to another operation and is dropped.
        assertEquals(toHex(Arrays.copyOf(day, 20)) + " 00 00 00 00 00 " + toHex(now), toHex(data.payload));
    }

    /**
     * Each call opens a new adapter on the app's database.
     */
    static DatabaseAdapter db() {
        return new DatabaseAdapter(AppRun.app()).open();
    }
}
