package bluetooth.driver;

import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_NOTIFY;
import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE;
import static name.velmevik.ble.Utils.uuid;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import bluetooth.driver.beatpro.Operation;
import bluetooth.driver.beatpro.Request;
import bluetooth.driver.beatpro.Response;
import bluetooth.driver.beatpro.SyncData;

import database.DatabaseAdapter;

import device.BeatHRActivity;

import host.ble.BlePeripheral;

import it.brilavik.golife.AppRun;
import it.brilavik.golife.main.CoreActivity;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import rx.Observable;

@RunWith(RobolectricTestRunner.class)
public class BeatProSyncTest {

    static final UUID SERVICE = uuid(0xFEE7), REQUESTS = uuid(0xFEC7), RESPONSES = uuid(0xFEC8);

    final List<String> commands = new ArrayList<>();
    // the answer to a command ("AT+PACE"), or to a command with its payload ("AT+DATA=2"); else the command with ":OK"
    final Map<String, byte[][]> answers = new HashMap<>();

    // a band that reads text commands ending in CR LF, in pieces of 20 bytes, and answers each with its parts in pieces of 20 bytes
    BlePeripheral band(String address, String name) {
        BlePeripheral band = new BlePeripheral(address, name)
                .characteristic(SERVICE, REQUESTS, PROPERTY_WRITE).characteristic(SERVICE, RESPONSES, PROPERTY_NOTIFY);
        // Commands arrive in pieces of up to 20 bytes, so the bytes gather here until CR LF ends a
        // line.
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        band.onWrite((c, w) -> {
            line.writeBytes(w);
            String command = line.toString(StandardCharsets.UTF_8);
            if (command.endsWith("\r\n")) {
                line.reset();
                // trim drops the CR LF before the command is matched.
                command = command.trim();
                commands.add(command);
                // The lookup tries the whole command first, then its name before "=", then answers
                // "name:OK". E.g. "AT+DATA=2" matches exactly, while "AT+UNITS=1" gets
                // "AT+UNITS:OK".
                for (byte[] part : answers.getOrDefault(command, answers.getOrDefault(command.split("=")[0], text(command.split("=")[0] + ":OK")))) {
                    for (int i = 0; i < part.length; i += 20) {
                        band.notification(RESPONSES, Arrays.copyOfRange(part, i, Math.min(part.length, i + 20)));
                    }
                }
            }
        });
        return band;
    }

    static byte[][] text(String line) {
        // The CR LF ends the answer line as the driver reads it.
        return new byte[][]{(line + "\r\n").getBytes(StandardCharsets.UTF_8)};
    }

    // block of records of a type (0 steps, 3 heart rate, 7 sleep): "AT+DATA:type,bytes,bytes,block,blocks,0,0" CR LF, then 6 bytes a record:
    // seconds from 2010 (4 bytes), value (2 bytes)
    static byte[][] block(int type, int block, int blocks, Object... timeAndValue) {
        // Each time-value pair takes 6 bytes, so 3 pairs make 18.
        ByteBuffer records = ByteBuffer.allocate(timeAndValue.length * 3);
        // Both times are taken as UTC, so the seconds count wall-clock time from 2010 with no zone
        // offset.
        long epoch = new LocalDateTime(2010, 1, 1, 0, 0).toDateTime(DateTimeZone.UTC).getMillis();
        for (int i = 0; i < timeAndValue.length; i += 2) {
            // ByteBuffer's default order makes the seconds and the value big-endian. The double
            // cast unboxes an Integer before narrowing.
            records.putInt((int) ((((LocalDateTime) timeAndValue[i]).toDateTime(DateTimeZone.UTC).getMillis() - epoch) / 1000)).putShort((short) (int) timeAndValue[i + 1]);
        }
        int bytes = records.capacity();
        // The prelude line and the records are separate parts, and both byte counts equal the
        // records' size.
        return new byte[][]{text("AT+DATA:" + type + "," + bytes + "," + bytes + "," + block + "," + blocks + ",0,0")[0], records.array()};
    }

    @Test
    public void aLuxPairedFromTheHomeGetsTheProfileAndItsSyncShowsOnTheHome() {
        ActivityController<CoreActivity> home = WearableRun.home();
        BlePeripheral band = band("40:00:00:00:00:01", "SBSFTLUX");
        LocalDateTime yesterday = LocalDate.now().minusDays(1).toLocalDateTime(new org.joda.time.LocalTime(10, 0));
        // Today's steps come only from this answer; the data blocks hold earlier days.
        answers.put("AT+PACE", text("AT+PACE:4321"));
        // steps of the day before yesterday and yesterday, a night to 6:00 yesterday, yesterday's heart rate at 12:00 and 12:15
        answers.put("AT+DATA=1", block(0, 1, 3, yesterday.minusDays(1), 2000, yesterday, 3000, yesterday.plusHours(8), 5000));
        // These are 23:00 two days ago, 2:00, 6:00 and 7:00 yesterday. The 420 minutes asserted
        // below span 23:00 to 6:00.
        answers.put("AT+DATA=2", block(7, 2, 3, yesterday.minusHours(11), 11, yesterday.minusHours(8), 12, yesterday.minusHours(4), 11,
                yesterday.minusHours(3), 0));
        answers.put("AT+DATA=3", block(3, 3, 3, yesterday.plusHours(2), 70, yesterday.plusMinutes(135), 90));

        Intent opened = WearableRun.pairFromHome(home.get(), band);
        assertEquals(BeatHRActivity.class.getName(), opened.getComponent().getClassName());
        // syncing, activation, a device id, language, imperial units, steps reset, pace on, the profile, three vibrations, time format, time
        assertEquals(List.of("AT+SYN=1", "AT+ACT=", "AT+SN", "AT+LAN=0", "AT+UNITS=1", "AT+STEPSTORE=", "AT+PACE=0", "AT+STEPSTORE=", "AT+TOPACE=1",
                "AT+USER=Anna,10000,168,60", "AT+FINDBT=", "AT+FINDBT=", "AT+FINDBT=", "AT+SYN=0", "AT+TIMEFORMAT=0", "AT+DT"),
                List.of(commands.stream().map(c -> c.startsWith("AT+SN=") || c.startsWith("AT+DT=") ? c.split("=")[0] : c).toArray()));
        // Only the date prefix is checked because the time part follows the clock.
        assertTrue(commands.get(15).startsWith("AT+DT=" + LocalDate.now().toString("yyyyMMdd")));

        answers.put("AT+VER", text("AT+VER:2.1"));
        answers.put("AT+BATT", text("AT+BATT:80"));
        answers.put("AT+SN", text("AT+SN:1234567890"));
        // Cleared so only the commands sent while saving are compared.
        commands.clear();
        WearableRun.saveSettings(band, settings -> {
            settings.getSetting(1).setNumber(12000);
            settings.getSetting(401).setBoolean(true);
            settings.getSetting(201).setAlarms(new ArrayList<>(List.of(settings.new Alarm("0730111F"))));
        });
        // firmware, battery, serial; then goal, name, height, weight, wrist sense on, the 7:30 alarm (enabled, Monday to Friday), units, sedentary off
        assertEquals(List.of("AT+VER=", "AT+BATT=", "AT+SN=", "AT+SYN=1", "AT+TIMEFORMAT=0", "AT+DT", "AT+DEST=12000", "AT+NAME=Anna", "AT+HEIGHT=168",
                "AT+WEIGHT=60", "AT+ANTI_LOST=0", "AT+HANDSUP=1", "AT+FINDPHONE=0", "AT+ALARM=0107307D", "AT+ALARM=02000000", "AT+UNITS=1", "AT+UNITS=1",
                "AT+SIT=0,0,0000,0000", "AT+SYN=0"), List.of(commands.stream().map(c -> c.startsWith("AT+DT=") ? "AT+DT" : c).toArray()));

        // The sync waits only for today's pace; the other days are checked after it.
        WearableRun.syncFromHome(home.get(), () -> db().getPedometerStepsForDate(LocalDate.now().toDate()) == 4321);
        DatabaseAdapter db = db();
        // Yesterday's 3000 and 5000 add up to 8000.
        assertEquals(8000, db.getPedometerStepsForDate(yesterday.toDate()));
        assertEquals(2000, db.getPedometerStepsForDate(yesterday.minusDays(1).toDate()));
        assertEquals(420, db.getSleepMinutesForDate(yesterday.toDate()));
        assertEquals("[{date=" + yesterday.plusHours(2) + ", bpm=70}, {date=" + yesterday.plusMinutes(135) + ", bpm=90}]",
                db.getAllHrFromDate(new LocalDateTime(0)).toString());
        assertTrue(AppRun.texts(home.get().findViewById(android.R.id.content)).contains("4321 steps"));
        ActivityController<BeatHRActivity> screen = WearableRun.deviceScreen(home.get(), band);
        // the device screen: today's steps
        assertTrue(AppRun.texts(screen.get().findViewById(android.R.id.content)).containsAll(List.of("4321")));
        WearableRun.forget(band, home, screen);
    }

    // the steps goal saved on the settings tab of an Elite (AT+DEST) and of a Beat Style (AT16) is written to the band
    @Test
    public void theStepsGoalSavedForAnEliteOrAStyleReachesTheBand() {
        ActivityController<CoreActivity> home = WearableRun.home();
        // The Style names its version, battery and serial commands differently, so the answers are
        // keyed by each model's names.
        assertTrue(savedGoal(home.get(), band("40:00:00:00:00:02", "SBSEFTH"), 11500, "AT+VER", "AT+BATT", "AT+SN").contains("AT+DEST=11500"));
        assertTrue(savedGoal(home.get(), band("40:00:00:00:00:03", "SBSSTYLE"), 9400, "AT01", "AT21", "AT11").contains("AT16=9400"));
        // The home is torn down here because savedGoal forgets only the band.
        home.pause().stop().destroy();
    }

    // the commands written when a goal is saved for a band paired from the home that tells its firmware, battery and serial
    List<String> savedGoal(CoreActivity home, BlePeripheral band, int goal, String version, String battery, String serial) {
        answers.put(version, text(version + ":2.1"));
        answers.put(battery, text(battery + ":80"));
        answers.put(serial, text(serial + ":1234567890"));
        WearableRun.pairFromHome(home, band);
        commands.clear();
        WearableRun.saveSettings(band, settings -> settings.getSetting(1).setNumber(goal));
        WearableRun.forget(band);
        // A copy, so a later clear does not change the returned list.
        return new ArrayList<>(commands);
    }

    // what a sync rests on: text commands and answers, a data block whose prelude line and records come in pieces,
    // its records read by day and the blocks paged by the count of the first; a prelude of another shape or a record from the future ignored
    @Test
    public void dataBlocksAreReadAcrossPiecesAndPagedByTheirCount() {
        // A built request is the name, "=", the payload and CR LF.
        assertEquals("AT+DT=20261210120000\r\n", new String(new Request(Operation.kOperationSetTime, "20261210120000", "=", Request.Type.Simple).build().get(0)));
        assertEquals("AT02=1\r\n", new String(new Request(Operation.kStyleOperationSetTime, "1", "=", Request.Type.Simple).build().get(0)));
        Response version = Response.fromData("AT+VER:2.1".getBytes());
        assertEquals(Operation.kOperationGetVersion + " 2.1", version.operation + " " + new String(version.payload));
        assertNull(Response.fromData("XX+VER:2.1".getBytes()));

        LocalDateTime yesterday = LocalDate.now().minusDays(1).toLocalDateTime(new org.joda.time.LocalTime(10, 0));
        // The third record lies an hour ahead and must not be counted. Nine values make 18 record
        // bytes, and this is block 1 of 2.
        byte[][] block = block(0, 1, 2, yesterday, 3000, yesterday.plusHours(2), 500, LocalDateTime.now().plusHours(1), 900);
        List<byte[]> pieces = new ArrayList<>();
        for (byte[] part : block) {
            // 7-byte pieces split both the prelude line and the records mid-way.
            for (int i = 0; i < part.length; i += 7) {
                pieces.add(Arrays.copyOfRange(part, i, Math.min(part.length, i + 7)));
            }
        }
        Response data = Observable.from(pieces).compose(new Request(Operation.kOperationGetData, "1", "=", Request.Type.Simple).createTransformer())
                .toBlocking().single();
        // The attachment holds only the records, without the prelude line.
        assertArrayEquals(block[1], data.attachment);

        // The second prelude has six fields instead of seven.
        SyncData.Builder builder = new SyncData.Builder(null, 168, 60, null, null, null).parsePacket(1, data)
                .parsePacket(2, Response.fromData("AT+DATA:0,12,12,2,2,0".getBytes()));
        // Paging follows the first block's count of 2: block 2 is still to come, block 3 is not.
        assertTrue(builder.hasMoreBlocks(2));
        assertFalse(builder.hasMoreBlocks(3));
        // 3000 + 500 makes 3500; the future 900 is ignored.
        assertEquals("[" + yesterday.toLocalDate() + "=3500]", builder.build(0).activityHistory.entrySet().stream()
                .map(day -> day.getKey() + "=" + day.getValue().steps).collect(Collectors.toList()).toString());
        assertEquals(83, builder.build(0).activityHistory.get(yesterday.toLocalDate()).calories); // 60 kg walking the 3500 steps' distance
    }

    static DatabaseAdapter db() {
        return new DatabaseAdapter(AppRun.app()).open();
    }
}
