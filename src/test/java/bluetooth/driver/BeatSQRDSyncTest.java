package bluetooth.driver;

import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_NOTIFY;
import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE;
import static name.velmevik.ble.Utils.toHex;
import static name.velmevik.ble.Utils.uuid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import bluetooth.driver.beatsqrd.Operation;
import bluetooth.driver.beatsqrd.Request;
import bluetooth.driver.beatsqrd.Response;

import database.DatabaseAdapter;

import device.BeatHRActivity;

import host.ble.BlePeripheral;

import it.brilavik.golife.AppRun;
import it.brilavik.golife.main.CoreActivity;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import rx.Observable;

@RunWith(RobolectricTestRunner.class)
public class BeatSQRDSyncTest {

    static final UUID SERVICE = uuid(0x55FF), REQUESTS = uuid(0x33F1), RESPONSES = uuid(0x33F2);

    final LocalDate today = LocalDate.now();
    // the frames a data command (its first byte) gets before the answer
    final Map<Integer, List<byte[]>> frames = new HashMap<>();

    // answers the battery (A2) with 80 %, a data command with its frames and then the command
    BlePeripheral band() {
        BlePeripheral band = new BlePeripheral("44:00:00:00:00:01", "T56")
                .characteristic(SERVICE, REQUESTS, PROPERTY_WRITE).characteristic(SERVICE, RESPONSES, PROPERTY_NOTIFY);
        band.onWrite((c, w) -> {
            // Masked to 0..255 so bytes such as A2 or B2 equal the int keys of frames. A signed
            // byte would be negative and never match.
            int command = w[0] & 0xFF;
            // Any other write, the settings included, gets no notification at all.
            if (command == 0xA2 || frames.containsKey(command)) {
                // The data frames always go out before the packet that answers the command. That
                // packet is the command byte followed by 80.
                frames.getOrDefault(command, new ArrayList<>()).forEach(f -> band.notification(RESPONSES, f));
                band.notification(RESPONSES, w[0], (byte) 80);
            }
        });
        return band;
    }

    // CD, length, the command, version 1, the day (year, month, day), its items
    static byte[] frame(int command, LocalDate day, ByteBuffer items) {
        // The 16-bit length counts the six bytes after it plus the items. For example, 16 bytes of
        // items make a 25-byte frame with a length of 22.
        return ByteBuffer.allocate(9 + items.capacity()).put((byte) 0xCD).putShort((short) (6 + items.capacity())).put((byte) command).put((byte) 1)
                .putShort((short) day.getYear()).put((byte) day.getMonthOfYear()).put((byte) day.getDayOfMonth()).put(items.array()).array();
    }

    @Test
    public void aTrackRoundPairedFromTheHomeGetsTheProfileAndItsSyncShowsOnTheHome() {
        ActivityController<CoreActivity> home = WearableRun.home();
        BlePeripheral band = band();
        // 8 bytes a quarter: steps (16 bits), then the minute of the day in the 10 high bits of the third short
        frames.put(0xB2, List.of(frame(0xB2, today, ByteBuffer.allocate(16).putShort(0, (short) 1000).putShort(4, (short) (600 << 6))
                .putShort(8, (short) 3321).putShort(12, (short) (900 << 6)))));
        // minute of the day and phase (1 deep, 2 light, since the previous item): asleep at 1:00, deep to 4:00, light to 7:00
        frames.put(0x31, List.of(frame(0x31, today, ByteBuffer.allocate(12).putShort(0, (short) 60).putShort(2, (short) 2)
                .putShort(4, (short) 240).putShort(6, (short) 1).putShort(8, (short) 420).putShort(10, (short) 2))));
        // second of the day, oxygen, blood pressure, heart rate
        frames.put(0xF7, List.of(frame(0xF7, today, ByteBuffer.allocate(8).putInt(3600).put((byte) 98).put((byte) 80).put((byte) 120).put((byte) 66))));

        Intent opened = WearableRun.pairFromHome(home.get(), band);
        assertEquals(BeatHRActivity.class.getName(), opened.getComponent().getClassName());
        // Pairing alone writes nothing; the requests below come from saving the settings.
        assertEquals(0, band.written(REQUESTS).size());
        WearableRun.saveSettings(band, settings -> {
            settings.getSetting(401).setBoolean(true);
            settings.getSetting(101).setBoolean(true);
            settings.getSetting(201).setAlarms(new ArrayList<>(List.of(settings.new Alarm("0730111F"))));
        });
        List<String> sent = band.written(REQUESTS).stream().map(w -> toHex(w)).collect(Collectors.toList());
        // the battery asked, the time, a 35 years old woman of 168 cm and 60 kg, a goal of 10000 steps, wrist lift and notifications on,
        // alarm 0 on at 7:30 from Monday to Friday
        assertTrue(sent.get(1).startsWith("A3 " + toHex(new byte[]{(byte) today.getYearOfCentury(), (byte) today.getMonthOfYear(), (byte) today.getDayOfMonth()})));
        // The time request is dropped after its date is checked, since its remaining bytes follow
        // the clock.
        sent.remove(1);
        // 0x23 is 35, 0xA8 is 168, 0x3C is 60 and 0x2710 is 10000. In the alarm, 07 1E is 7:30 and
        // 1F holds the weekday bits.
        assertEquals(List.of("A2", "A9 00 23 A8 3C", "3F 00 27 10", "12 01", "D2 01", "AB 00 01 07 1E 1F"), sent);
        WearableRun.syncFromHome(home.get(), () -> db().getSleepMinutesForDate(today.toDate()) == 360);
        DatabaseAdapter db = db();
        assertEquals(4321, db.getPedometerStepsForDate(today.toDate()));
        // The two quarters land on minutes 600 and 900, so the rows are at 10:00 and 15:00.
        assertEquals("[{date=" + today.toLocalDateTime(new LocalTime(10, 0)) + ", minutes=0, steps=1000}, {date=" + today.toLocalDateTime(new LocalTime(15, 0))
                + ", minutes=0, steps=3321}]", db.getAllStepsFromDate(today.toLocalDateTime(LocalTime.MIDNIGHT).minusMinutes(1)).toString());
        assertEquals("[{date=" + today.toLocalDateTime(new LocalTime(1, 0)) + ", bpm=66}]", db.getAllHrFromDate(today.toLocalDateTime(LocalTime.MIDNIGHT)).toString());
        assertTrue(AppRun.texts(home.get().findViewById(android.R.id.content)).contains("4321 steps"));
        ActivityController<BeatHRActivity> screen = WearableRun.deviceScreen(home.get(), band);
        // the device screen: today's steps, the night's 6 hours
        assertTrue(AppRun.texts(screen.get().findViewById(android.R.id.content)).containsAll(List.of("4321", "06:00")));
        WearableRun.forget(band, home, screen);
    }

    // what a sync rests on: a command is its byte and its payload; it is answered by the first packet that starts with it, the
    // CD data frames before it being read by their command
    @Test
    public void commandsAreAnsweredByThePacketThatStartsWithThem() {
        // A Simple request is the bare command byte; a payload follows the command byte unchanged.
        assertEquals("A2|AB 00 01 07 1E 1F", toHex(new Request(Operation.kWOpSyncBattery, null, Request.Type.Simple).build().get(0)) + "|"
                + toHex(new Request(Operation.kWOpSetAlarms, new byte[]{0, 1, 7, 30, 0x1F}, Request.Type.NoResponse).build().get(0)));
        byte[] frame = frame(0xB2, today, ByteBuffer.allocate(8));
        // The data frame comes first and is passed over; only the packet starting with A2 answers.
        Response answer = Observable.just(frame, new byte[]{(byte) 0xA2, 80}).compose(new Request(Operation.kWOpSyncBattery, null, Request.Type.Simple)
                .createTransformer()).toBlocking().single();
        // The payload shows as 8 bytes: the two received, A2 and 0x50 (80), then zeros.
        assertEquals("A2 50 00 00 00 00 00 00", toHex(answer.payload));
        Response data = Response.fromData(frame);
        // The frame's command byte B2 names the operation, and the payload starts at that byte,
        // after CD and the two length bytes.
        assertEquals(Operation.kWOpSyncSteps + " B2 01", data.operation + " " + toHex(Arrays.copyOf(data.payload, 2)));
    }

    static DatabaseAdapter db() {
        return new DatabaseAdapter(AppRun.app()).open();
    }
}
