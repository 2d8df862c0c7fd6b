/*
 * Drives the swim watch over a simulated headset line through two sessions. In the first, the
 * devices screen finds the watch, engaging it opens BeatSwimActivity, and the test checks the user
 * data the app played to the watch. In the second, with a receiver waiting for the sync-done
 * broadcast, the watch answers with dated record and lap packets. BeatSwimActivity is then built
 * from the intent captured in the first session, and its summary, its second tab and the laps
 * stored for today are checked.
 */
package device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;

import database.DayData;

import host.ble.BlePeripheral;
import host.swim.HeadsetLine;

import it.brilavik.golife.AppRun;
import it.brilavik.golife.R;
import it.brilavik.golife.hardware.GHardwareManager;
import it.brilavik.golife.main.DeviceManager;
import it.brilavik.golife.menu.DevicesActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import name.velmevik.ble.Utils;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BeatSwimActivityTest {

    /** A packet of the watch: 0x5A, length, command, data, checksum (sum of command and data). */
    private static byte[] packet(int... commandAndData) {
        // Three bytes more than the input, for header, length and checksum; for example
        // packet(0x80, 0) gives 5A 03 80 00 80.
        byte[] packet = new byte[commandAndData.length + 3];
        packet[0] = 0x5A;
        // The length counts command, data and checksum, so it is one more than the number of
        // inputs.
        packet[1] = (byte) (commandAndData.length + 1);
        for (int i = 0; i < commandAndData.length; i++) {
            packet[i + 2] = (byte) commandAndData[i];
            // The checksum byte starts at zero and adds each input byte; byte arithmetic wraps, so
            // the sum is kept modulo 256.
            packet[packet.length - 1] += (byte) commandAndData[i];
        }
        return packet;
    }

    /**
     * Packs a two-digit number as BCD, tens in the high nibble and units in the low: 24 gives 2 <<
     * 4 | 4 = 0x24. The division and remainder bind tighter than the shift, which binds tighter
     * than the or. Only 0 to 99 fit.
     */
    private static int bcd(int value) {
        return value / 10 << 4 | value % 10;
    }

    private static final byte[] HELLO = packet(0x91, 0);
    private static final byte[] ACK = packet(0x80, 0);
    /**
     * The ten characters after the command byte; UDID below is the same ten characters as two hex
     * digits each, the key the hardware manager knows the watch by.
     */
    private static final byte[] ID = packet(0x88, 'S', 'W', 'I', 'M', '0', '0', '0', '0', '0', '1');
    private static final String UDID = "5357494d303030303031";

    /**
     * Polls the condition, running pending main-looper work and sleeping 10 ms between tries, and
     * fails the test once 30 s of wall-clock time pass without it holding.
     */
    private static void waitFor(BooleanSupplier condition) {
        for (long end = System.currentTimeMillis() + 30000; !condition.getAsBoolean(); ) {
            assertTrue("Not reached in 30 s", System.currentTimeMillis() < end);
            // Idling the main looper lets work the app posted to the main thread run between
            // polls.
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt fails the test rather than being swallowed.
                throw new AssertionError(e);
            }
        }
    }

    // the watch on the headset line is found and registered with the user's data; plugged in again it hands
    // over its records and laps, which its screen shows
    @Test
    public void registersTheUserThenReadsAndShowsTheSwims() {
        AppRun.saveProfile();
        BlePeripheral.bluetoothOn();
        shadowOf(AppRun.app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ActivityController<DevicesActivity> devices = Robolectric.buildActivity(DevicesActivity.class).setup();
        devices.get().findViewById(R.id.device_swim_linear_layout).performClick();
        HeadsetLine line = new HeadsetLine().plug();
        // The watch's replies in order: its identity, then six acknowledgements; the greeting is
        // sent only after they are queued.
        line.answer(ID, ACK, ACK, ACK, ACK, ACK, ACK);
        line.say(HELLO);
        // Waits until the hardware manager holds the watch under its hex identity; only then is it
        // engaged.
        waitFor(() -> GHardwareManager.instance().deviceWithMac(UDID) != null);
        new DeviceManager(devices.get()).engageDevice(UDID);
        Intent[] opened = new Intent[1];
        // Started intents are taken one at a time until one for BeatSwimActivity appears, and
        // earlier ones are dropped. The one-element array lets the lambda keep that intent, as a
        // lambda can only capture effectively final locals.
        waitFor(() -> (opened[0] = AppRun.nextStarted()) != null && opened[0].getComponent().getClassName().equals(BeatSwimActivity.class.getName()));
        LocalDate born = LocalDate.now().minusYears(35);
        // Utils.toHex writes each byte as two hex digits and a space, so substring(45, 92) is the
        // 16 bytes from byte 15 of the fifth played packet, without the trailing space. The birth
        // year goes out as year / 100 and year % 100 in hex: 1990 gives 13 5A.
        assertEquals(String.format("5A 15 02 00 02 58 06 90 %02X %02X %02X %02X 01 00 00 00", born.getYear() / 100, born.getYear() % 100,
                born.getMonthOfYear(), born.getDayOfMonth()), Utils.toHex(line.played().get(4)).substring(45, 92));
        line.unplug();

        LocalDate today = LocalDate.now();
        // Today's date in BCD, so the packets below fall on the day the later queries open.
        int[] day = {bcd(today.getYearOfCentury()), bcd(today.getMonthOfYear()), bcd(today.getDayOfMonth())};
        boolean[] synced = {false};
        // The receiver only raises a flag; the array makes it writable from the anonymous class.
        LocalBroadcastManager.getInstance(AppRun.app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                synced[0] = true;
            }
        }, new IntentFilter(GHardwareManager.AutomaticSyncDone));
        line = new HeadsetLine().plug();
        // After the identity and four acknowledgements come packets of commands 0xC4 and 0x84,
        // then 0xC5, 0xC5 and 0x85, all carrying today's BCD date, and a closing acknowledgement.
        line.answer(ID, ACK, ACK, ACK, ACK,
                packet(0xC4, day[0], day[1], day[2], 0x07, 0x30, 0, 420 >> 8, 420 & 0xFF, 1, 0, 150, 1800 >> 8, 1800 & 0xFF, 1),
                packet(0x84, day[0], day[1], day[2], 0x18, 0, 0, 0, 100, 2, 0, 50, 600 >> 8, 600 & 0xFF, 1),
                packet(0xC5, 0, 1, 0, 1, day[0], day[1], day[2], 0x08, 0, 0, 2, 0, 25, 0, 20, 3),
                packet(0xC5, 1, 0, 20, 0, 10, 0, 40, 1),
                packet(0x85, 2, 0, 22, 0, 10, 0, 45, 1),
                ACK);
        line.say(HELLO);
        // The wait ends on the AutomaticSyncDone local broadcast, not on the line itself.
        waitFor(() -> synced[0]);
        line.unplug();

        // The screen is built only after the sync, from the intent captured in the first session,
        // so it reads the stored swims.
        ActivityController<BeatSwimActivity> controller = Robolectric.buildActivity(BeatSwimActivity.class, opened[0]).setup();
        BeatSwimActivity screen = controller.get();
        assertTrue(AppRun.texts(screen.findViewById(R.id.device_beat_swim_fragment_container)).containsAll(Arrays.asList("200", "00:40:00", "520")));
        ((AHBottomNavigation) screen.findViewById(R.id.device_beat_swim_bottom_bar)).setCurrentItem(1);
        // Idling runs the tab change's queued work before the texts are read.
        ShadowLooper.idleMainLooper();
        assertTrue(AppRun.texts(screen.findViewById(R.id.device_beat_swim_fragment_container)).contains("Freestyle 2 x 25"));
        List<Integer> laps = new ArrayList<>();
        // Walks each of today's workouts and its laps through callbacks, keeping only each lap's
        // stroke count; two laps, 20 then 22, are expected.
        DayData.openDay(new Date(), AppRun.app(), false).getBeatSwimWorkouts((id, type, swimming, start, duration, title) ->
                DayData.getBeatSweamWorkoutDetails(id, (t, description) -> { }, (lap, seconds, name, style, calories, strokes) -> laps.add(strokes)));
        assertEquals(Arrays.asList(20, 22), laps);

        // Unpairing and tearing down both activities keep the watch and the screens from
        // outlasting the test.
        GHardwareManager.instance().unPairDevice(GHardwareManager.instance().deviceWithMac(UDID));
        controller.pause().stop().destroy();
        devices.pause().stop().destroy();
    }
}
