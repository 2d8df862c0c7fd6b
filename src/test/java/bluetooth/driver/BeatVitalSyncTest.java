/*
 * Drives a simulated Beat Vital band under Robolectric. A fake BLE peripheral answers each request
 * the app writes to OUT with a framed reply on IN, built by send from the request's sequence and
 * family bytes. The first test pairs the band through the devices screen and fires the auto-sync
 * alarm. It then checks the steps, sleep and heart rate stored in the database, and that a boot
 * broadcast and a sync with Bluetooth off each leave an alarm armed. The second test checks
 * request bytes and the Response parser on hand-built frames.
 */
package bluetooth.driver;

import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_NOTIFY;
import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE;
import static name.velmevik.ble.Utils.toHex;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;

import bluetooth.driver.beatvital.Operation;
import bluetooth.driver.beatvital.Request;
import bluetooth.driver.beatvital.Response;
import bluetooth.driver.beatvital.VitalAutoSyncBroadcastReceiver;

import database.DatabaseAdapter;

import device.BeatHRActivity;

import host.ble.BlePeripheral;

import it.brilavik.golife.AppRun;
import it.brilavik.golife.main.DeviceManager;
import it.brilavik.golife.menu.DevicesActivity;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.UUID;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import rx.Observable;

import utils.Utility;

@RunWith(RobolectricTestRunner.class)
public class BeatVitalSyncTest {
    /**
     * Requests go to OUT and answers come back on IN, matching the write-only and notify-only
     * characteristics the first test gives the peripheral.
     */
    static final UUID SERVICE = Utility.createUuid(0xFE50, "EndpointVital"), OUT = Utility.createUuid(0xFE51, "EndpointVital"),
            IN = Utility.createUuid(0xFE52, "EndpointVital");

    // a message: BA 20 00 size(2) crc sequence(2) family(2) command(2) length payload, in notifications of 20 bytes
    static void send(BlePeripheral band, byte[] request, int command, ByteBuffer payload) {
        // Only the bytes written so far count, so a buffer from le(0) gives an empty payload and a
        // header with length 0.
        byte[] data = Arrays.copyOf(payload.array(), payload.position());
        // The 13-byte header copies bytes 6 and 7 (sequence) and byte 8 (family) from the request
        // so the answer matches it. Size is the payload plus 5 for family, command and length,
        // e.g. 29 for the 24-byte 0xA3 reply. The CRC byte is left 0.
        byte[] message = ByteBuffer.allocate(13 + data.length).order(ByteOrder.LITTLE_ENDIAN).put((byte) 0xBA).put((byte) 0x20).put((byte) 0)
                .putShort((short) (data.length + 5)).put((byte) 0).put(request[6]).put(request[7]).putShort(request[8]).putShort((short) command)
                .put((byte) data.length).put(data).array();
        // A 37-byte message (24-byte payload) goes out as notifications of 20 and 17 bytes; the
        // last slice is cut at the message end.
        for (int i = 0; i < message.length; i += 20) band.notification(IN, Arrays.copyOfRange(message, i, Math.min(message.length, i + 20)));
    }

    /**
     * Little-endian like the header; send reads the buffer only up to its position, so the
     * capacity need not be filled.
     */
    static ByteBuffer le(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    /**
     * Finds the first scheduled alarm whose PendingIntent targets VitalAutoSyncBroadcastReceiver,
     * or null when none is armed, so the test can poll for it and compare instances before and
     * after a sync.
     */
    static ShadowAlarmManager.ScheduledAlarm autoSyncAlarm() {
        return shadowOf((AlarmManager) AppRun.app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().stream()
                .filter(a -> shadowOf(a.operation).getSavedIntent().getComponent().getClassName().equals(VitalAutoSyncBroadcastReceiver.class.getName()))
                .findFirst().orElse(null);
    }

    // pairing a Beat Vital and opening its screen arms the auto-sync alarm (2 h); the alarm syncs in the
    // background today's steps by hour, last night's sleep and heart rate, and arms the next one; after a reboot
    // the boot broadcast arms it again
    @Test
    public void autoSyncStoresTheDay() throws Exception {
        AppRun.noDatabase();
        AppRun.saveProfile();
        BlePeripheral.bluetoothOn();
        BlePeripheral band = new BlePeripheral("C0:11:22:33:45:01", "BEATVITAL")
                .characteristic(SERVICE, OUT, PROPERTY_WRITE).characteristic(SERVICE, IN, PROPERTY_NOTIFY);
        band.onWrite((c, v) -> {
            // Byte 13 is the first payload byte after the 13-byte header; only requests whose
            // payload starts with 0 get data back, all others get empty replies.
            boolean today = v.length > 13 && v[13] == 0;
            // Byte 10 is the low byte of the command; 0xA2 to 0xA4 need the cast because they are
            // negative as Java bytes.
            switch (v[10]) {
                // 0x12 is answered under command 0x13 and 0x40 under 0x41; the three data commands
                // answer under their own command.
                case 0x12: send(band, v, 0x13, le(3).put((byte) 1).put((byte) 2).put((byte) 7)); break;
                case 0x40: send(band, v, 0x41, le(2).put((byte) 80).put((byte) 0)); break;
                // 24 bytes: four ints, then 9, 1, 3000, 30, 120, 2100 in 1+1+2+1+1+2 bytes; the
                // stored hour row checked later reads 09:00, 3000 steps, 30 minutes.
                case (byte) 0xA3: send(band, v, 0xA3, today ? le(24).putInt(3000).putInt(120).putInt(2100).putInt(1800)
                        .put((byte) 9).put((byte) 1).putShort((short) 3000).put((byte) 30).put((byte) 120).putShort((short) 2100) : le(0)); break;
                case (byte) 0xA2: send(band, v, 0xA2, today ? le(11).put((byte) 23).put((byte) 0).put((byte) 2).putShort((short) 200)
                        .put((byte) 3).putShort((short) 220).put((byte) 1).putShort((short) 20) : le(0)); break;
                case (byte) 0xA4: send(band, v, 0xA4, today ? le(6).put((byte) 9).put((byte) 15).put((byte) 95).put((byte) 9).put((byte) 30).put((byte) 101) : le(0)); break;
                // Any other command gets an empty answer under its own command byte, so no request
                // goes unanswered.
                default: send(band, v, v[10], le(0));
            }
        });
        ActivityController<DevicesActivity> devices = Robolectric.buildActivity(DevicesActivity.class).setup();
        // The band must be seen in range and the scan settled before engageDevice is given its
        // address.
        band.inRange();
        BlePeripheral.settle();
        new DeviceManager(devices.get()).engageDevice(band.address);
        WearableRun.await(() -> shadowOf(AppRun.app()).peekNextStartedActivity() != null);
        BeatHRActivity screen = AppRun.open(AppRun.nextStarted());
        // The alarm is armed only once the band's screen is open, so the test waits for it rather
        // than checking at once.
        WearableRun.await(() -> autoSyncAlarm() != null);
        ShadowAlarmManager.ScheduledAlarm alarm = autoSyncAlarm();
        // 7200000 ms is 2 hours; the 60000 ms tolerance absorbs the time passed since the alarm
        // was set.
        assertEquals(System.currentTimeMillis() + 7200000L, alarm.triggerAtTime, 60000);

        // Sending the PendingIntent runs the receiver as the alarm would; two stored heart-rate
        // rows are taken as the sign that the sync has finished.
        alarm.operation.send();
        WearableRun.await(() -> new DatabaseAdapter(AppRun.app()).open().getAllHrFromDate(new LocalDateTime(0)).size() == 2);
        DatabaseAdapter db = new DatabaseAdapter(AppRun.app()).open();
        LocalDate today = LocalDate.now();
        // 3000 is the first int of the 0xA3 reply.
        assertEquals(3000, db.getPedometerStepsForDate(today.toDate()));
        HashMap<String, String> hour = db.getAllStepsFromDate(new LocalDateTime(0)).get(0);
        assertEquals(today + "T09:00:00.000 3000 30", hour.get("date") + " " + hour.get("steps") + " " + hour.get("minutes"));
        assertEquals(420, db.getSleepMinutesForDate(today.toDate()));
        // A different instance means the sync armed the next alarm.
        assertNotSame(alarm, autoSyncAlarm());

        ((AlarmManager) AppRun.app().getSystemService(Context.ALARM_SERVICE)).cancel(autoSyncAlarm().operation); // a reboot clears the alarms
        // No auto-sync alarm is left, so the one found after the boot broadcast was armed by it.
        assertNull(autoSyncAlarm());
        AppRun.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        BlePeripheral.settle();
        assertNotNull(autoSyncAlarm());

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false); // with Bluetooth off the next one is armed all the same
        alarm = autoSyncAlarm();
        alarm.operation.send();
        // Settle rather than await: the sync cannot reach the band, and only the replacement of
        // the fired alarm is checked.
        BlePeripheral.settle();
        assertNotSame(alarm, autoSyncAlarm());
        BlePeripheral.bluetoothOn();

        screen.finish();
        WearableRun.forget(band, devices);
    }

    // a request: BA 20, size, CRC-8 (reflected 0x1D, from FF) of family, command, size and payload, sequence, family,
    // command, length, payload; a notification shorter than the 13 byte header, or of an unknown command, is no answer
    @Test
    public void framing() {
        // Sequence 3 lands in bytes 6–7 as 03 00. Size 06 is the 1-byte payload plus 5. Command
        // 0x50 sits in bytes 10–11, before length 01 and payload 01.
        assertEquals("BA 20 00 06 00 B9 03 00 05 00 50 00 01 01", toHex(new Request(Operation.kWOpFindDevice, new byte[]{1}, Request.Type.Simple).build(3).get(0)));
        // Twelve bytes, one short of the header.
        assertNull(Response.fromData(new byte[]{(byte) 0xBA, 0x20, 0, 5, 0, 0, 1, 0, 10, 0, (byte) 0xA3, 0}));
        // A full header, but command 0xEE is not one the parser knows.
        assertNull(Response.fromData(new byte[]{(byte) 0xBA, 0x20, 0, 5, 0, 0, 1, 0, 10, 0, (byte) 0xEE, 0, 0}));
        // Length byte 3 selects the three bytes 9, 15, 95 after the header.
        assertEquals(3, Response.fromData(new byte[]{(byte) 0xBA, 0x20, 0, 8, 0, 0, 1, 0, 10, 0, (byte) 0xA4, 0, 3, 9, 15, 95}).payload.length);
        // from the 128th request on, the sequence byte still matches its answer
        Request find = new Request(Operation.kWOpFindDevice, new byte[]{1}, Request.Type.Simple);
        // The request's own bytes are fed back as its answer; single() throws unless exactly one
        // item passes the transformer, so a dropped answer fails the test too.
        assertEquals(0xBA, Observable.just(find.build(128).get(0)).compose(find.createTransformer(128)).toBlocking().single().payload[0] & 0xFF);
    }
}
