package bluetooth.driver;

import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_NOTIFY;
import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_READ;
import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE;
import static name.velmevik.ble.Utils.toHex;
import static name.velmevik.ble.Utils.uuid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import bluetooth.driver.beatvital2.Operation;
import bluetooth.driver.beatvital2.Request;
import bluetooth.driver.beatvital2.Response;

import database.DatabaseAdapter;

import device.BeatHRActivity;

import host.ble.BlePeripheral;

import it.brilavik.golife.AppRun;
import it.brilavik.golife.firstaccess.UserModel;
import it.brilavik.golife.main.CoreActivity;
import it.brilavik.golife.menu.UserProfile;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import rx.Observable;

@RunWith(RobolectricTestRunner.class)
public class BeatVoiceWatchSyncTest {

    static final UUID SERVICE = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9d");
    static final UUID REQUESTS = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9d");
    static final UUID RESPONSES = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9d");

    /**
     * A watch of the Vital 2 protocol: it acknowledges every command (DC, length, command, key) and after the
     * acknowledgement sends the data packets queued for the request (all its bytes, as hex).
     */
    static BlePeripheral watch(String address, String name, Map<String, List<byte[]>> data) {
        // Besides the request and response pair, the standard Battery Level (0x2A19) and the
        // Device Information firmware (0x2A26) and software (0x2A28) revision characteristics.
        BlePeripheral watch = new BlePeripheral(address, name)
                .characteristic(SERVICE, REQUESTS, PROPERTY_WRITE).characteristic(SERVICE, RESPONSES, PROPERTY_NOTIFY)
                .characteristic(uuid(0x180F), uuid(0x2A19), PROPERTY_READ | PROPERTY_NOTIFY)
                .characteristic(uuid(0x180A), uuid(0x2A26), PROPERTY_READ).characteristic(uuid(0x180A), uuid(0x2A28), PROPERTY_READ);
        // Battery level 80.
        watch.setValue(uuid(0x2A19), (byte) 80);
        watch.setValue(uuid(0x2A26), "1.0".getBytes());
        watch.setValue(uuid(0x2A28), (byte) 1);
        watch.onWrite((c, w) -> {
            // Only CD frames longer than five bytes are acknowledged; anything else is ignored.
            if (w[0] == (byte) 0xCD && w.length > 5) {
                // The acknowledgement carries the command (byte 3), the key (byte 5) and the
                // request's length. For example, the 8-byte request(0x15, 0x0D) gets DC 00 05 15
                // 0D 00 08 01.
                watch.notification(RESPONSES, new byte[]{(byte) 0xDC, 0, 5, w[3], w[5], 0, (byte) w.length, 1});
                // Data is looked up by the request's exact hex, so a request with any other byte
                // gets only its acknowledgement.
                data.getOrDefault(toHex(w), new ArrayList<>()).forEach(p -> watch.notification(RESPONSES, p));
            }
        });
        return watch;
    }

    // CD, length, command, protocol version 1, key, data length, data
    static byte[] packet(int command, int key, byte[] data) {
        // The length counts command, version, key and the two length bytes (5 in all), plus the
        // data. The header is 8 bytes.
        return ByteBuffer.allocate(8 + data.length).put((byte) 0xCD).putShort((short) (data.length + 5)).put((byte) command).put((byte) 1)
                .put((byte) key).putShort((short) data.length).put(data).array();
    }

    // the request the app sends for a command with a key and its data
    static String request(int command, int key, int... data) {
        // Same layout as packet, built as hex so it compares directly with what the watch
        // received.
        ByteBuffer request = ByteBuffer.allocate(8 + data.length).put((byte) 0xCD).putShort((short) (data.length + 5)).put((byte) command)
                .put((byte) 1).put((byte) key).putShort((short) data.length);
        for (int d : data) {
            request.put((byte) d);
        }
        return toHex(request.array());
    }

    // today's totals: steps, metres, kcal
    static byte[] exercise(int steps, int metres, int kcal) {
        // Bytes 0 and 1 stay zero; steps sit at offset 2, metres at 6 and kcal at 10.
        return packet(0x15, 0x0D, ByteBuffer.allocate(12).putInt(2, steps).putInt(6, metres).putShort(10, (short) kcal).array());
    }

    // the night of a day: 16 bits of date (year since 2000, month, day), then minute of the day and phase (1 deep, 2 light)
    static byte[] sleep(LocalDate day, int... minuteAndPhase) {
        // The day goes in the low 5 bits, the month in the next 4 and the year of century above
        // them. Bytes 2 and 3 stay zero.
        ByteBuffer data = ByteBuffer.allocate(4 + minuteAndPhase.length * 2)
                .putShort((short) ((day.getYearOfCentury() << 9) | (day.getMonthOfYear() << 5) | day.getDayOfMonth())).position(4);
        for (int value : minuteAndPhase) {
            data.putShort((short) value);
        }
        return packet(0x15, 0x03, data.array());
    }

    static Map<String, List<byte[]>> night(LocalDate today) {
        Map<String, List<byte[]>> data = new HashMap<>();
        // asked for sleep: asleep at 1:00, deep sleep from 1:00 to 4:00, light from 4:00 to 7:00; then a heart rate of 64
        data.put(request(0x15, 0x0D), List.of(sleep(today, 60, 2, 240, 1, 420, 2), packet(0x15, 0x04, new byte[]{64})));
        // asked for today's exercise
        data.put(request(0x15, 0x0D, 1), List.of(exercise(4321, 3024, 216)));
        return data;
    }

    @Test
    public void theFirstSyncOfAVoiceWatchSetsTimeLanguageWeatherAndStoresTheDay() {
        ActivityController<CoreActivity> home = WearableRun.home();
        LocalDate today = LocalDate.now();
        // The weather is stored before the sync, which sends 15 and 24 from temp_min and temp_max.
        new UserProfile().setLastWeatherConditions(AppRun.app(), "[{\"temp\":21,\"temp_min\":15,\"temp_max\":24,\"weather_id\":800}]");
        BlePeripheral watch = watch("42:00:00:00:00:01", "VOICEWATCH", night(today));

        Intent opened = WearableRun.pairFromHome(home.get(), watch);
        assertEquals(BeatHRActivity.class.getName(), opened.getComponent().getClassName());

        assertEquals(0, watch.written(REQUESTS).size());
        WearableRun.saveSettings(watch, settings -> {
            settings.getSetting(401).setBoolean(true);
            settings.getSetting(101).setBoolean(true);
            settings.getSetting(201).setAlarms(new ArrayList<>(List.of(settings.new Alarm("0730111F"))));
        });
        // Only CD frames count. Index 0 is the time, whose bytes follow the clock.
        List<String> sent = watch.written(REQUESTS).stream().map(w -> toHex(w)).filter(w -> w.startsWith("CD")).collect(Collectors.toList());
        // time, a goal of 10000 steps, Celsius, wrist lift on from 8:00 to 22:00, English, profile, notifications on, the alarm
        assertEquals(List.of(request(0x12, 0x03, 0, 0, 0x27, 0x10), request(0x12, 0x21, 0), request(0x12, 0x09, 1, 0x01, 0xE0, 0x05, 0x28),
                request(0x12, 0x15, 2)), sent.subList(1, 5));
        assertEquals(request(0x12, 0x07, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0), sent.get(6));
        // Only the 8 header bytes are compared, which is 24 hex characters with their spaces.
        assertTrue(sent.get(7).startsWith(request(0x12, 0x02, 0, 0, 0, 0, 0).substring(0, 24)));

        WearableRun.syncFromHome(home.get(), () -> db().getSleepMinutesForDate(today.toDate()) == 360);
        // Skips the frames already written by the settings.
        sent = watch.written(REQUESTS).stream().map(w -> toHex(w)).filter(w -> w.startsWith("CD")).skip(sent.size()).collect(Collectors.toList());
        // the time in 32 bits, English, 15 to 24 degrees of clear sky, sleep, today's exercise
        assertTrue(sent.get(0).startsWith(request(0x12, 0x01, 0, 0, 0, 0).substring(0, 24)));
        // The weather goes out as 15 to 24, with weather_id 800 sent as 1. Then come the two data
        // requests that the mock answers.
        assertEquals(List.of(request(0x12, 0x15, 2), request(0x12, 0x20, 15, 24, 1, 0), request(0x15, 0x0D), request(0x15, 0x0D, 1)),
                sent.subList(1, sent.size()));
        DatabaseAdapter db = db();
        assertEquals(4321, db.getPedometerStepsForDate(today.toDate()));
        // The 64 of the key 4 packet.
        assertEquals("64", db.getAllHrFromDate(today.toLocalDateTime(org.joda.time.LocalTime.MIDNIGHT)).get(0).get("bpm"));
        assertTrue(AppRun.texts(home.get().findViewById(android.R.id.content)).contains("4321 steps"));
        ActivityController<BeatHRActivity> screen = WearableRun.deviceScreen(home.get(), watch);
        // the device screen: today's steps, the night's 6 hours
        assertTrue(AppRun.texts(screen.get().findViewById(android.R.id.content)).containsAll(List.of("4321", "06:00")));
        WearableRun.forget(watch, home, screen);
    }

    // a girl under 16: the first four bits of her profile (sex, age) are zero, and it is still sent whole
    @Test
    public void theProfileOfAGirlUnderSixteenIsSentWhole() {
        ActivityController<CoreActivity> home = WearableRun.home();
        // Twelve years old, female, 40 kg and 150 cm.
        UserModel.getInstance().setDataDiNascita(LocalDate.now().minusYears(12)).setSesso("Female").setPeso(40).setAltezza(150)
                .saveSharePreferences(AppRun.app());
        BlePeripheral watch = watch("42:00:00:00:00:02", "VOICEWATCH", new HashMap<>());
        WearableRun.pairFromHome(home.get(), watch);
        WearableRun.saveSettings(watch, settings -> settings.getSetting(401).setBoolean(true));
        // The whole four-byte payload must be written, starting with 0x0C, whose high four bits
        // are zero.
        assertTrue(watch.written(REQUESTS).stream().anyMatch(w -> toHex(w).equals(request(0x12, 0x04, 0x0C, 0x4B, 0x05, 0x01))));
        WearableRun.forget(watch, home);
    }

    // what a sync rests on: commands framed by CD, acknowledgements by DC; a command answered by the acknowledgement of its command
    // and key, the data frames before it left to the data decoders
    @Test
    public void commandsAreAnsweredByTheAcknowledgementOfTheirKey() {
        // The Request payload is the key, a 16-bit data length and the data; build adds CD, the
        // length, the command and the version.
        assertEquals(request(0x12, 0x21, 0), toHex(new Request(Operation.kWOpSetTemperatureUnit, new byte[]{0x21, 0, 1, 0}, Request.Type.Simple).build().get(0)));
        // An ACK request's data is DC 00 05 and the command 15, followed by the given bytes.
        assertEquals("DC 00 05 15 01 00 10 01", toHex(new Request(Operation.kWOpStartRequestMotionData, new byte[]{1, 0, 0x10, 1}, Request.Type.ACK).getData()));
        // The exercise frame comes first and is passed over; the DC with command 15 and key 0D
        // answers.
        Response answer = Observable.just(exercise(4321, 3024, 216), new byte[]{(byte) 0xDC, 0, 5, 0x15, 0x0D, 0, 9, 1})
                .compose(new Request(Operation.kWOpSyncOneDayExercise, new byte[]{0x0D, 0, 1, 1}, Request.Type.Simple).createTransformer())
                .toBlocking().single();
        assertEquals(Operation.kWOpSyncOneDayExercise, answer.operation);
        // Five bytes with the unknown command 0x77 give no response.
        assertNull(Response.fromData(new byte[]{(byte) 0xCD, 0, 5, 0x77, 1}));
    }

    static DatabaseAdapter db() {
        return new DatabaseAdapter(AppRun.app()).open();
    }
}
