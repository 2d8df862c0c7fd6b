/*
 * Drives the devices screen under Robolectric with a simulated BLE watch. It opens the screen from
 * the home drawer, brings the watch into range, and taps it in the found list to pair it. It then
 * long-presses it in the own list to unpair it, and takes it out of range. The two helpers read
 * the row texts of a RecyclerView and send synthetic touches to its first row.
 * BlePeripheral.settle runs between steps so scanning and pairing have happened before each
 * assertion.
 */
package it.brilavik.golife.menu;

import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_NOTIFY;
import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import device.BeatHRActivity;

import host.ble.BlePeripheral;

import it.brilavik.golife.AppRun;
import it.brilavik.golife.R;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DevicesActivityTest {

    /**
     * Returns the texts AppRun.texts collects under the RecyclerView with this id; the assertions
     * treat an empty result as a list with no rows shown.
     */
    private static List<String> names(DevicesActivity screen, int list) {
        return AppRun.texts(screen.findViewById(list));
    }

    /** A finger on the first row of a list: a tap, or held for a second. */
    private static void touch(DevicesActivity screen, int list, boolean hold) {
        RecyclerView rows = screen.findViewById(list);
        View row = rows.getChildAt(0);
        // Both events share this down time, and the up event takes the current time. After the
        // one-second idle of a hold, the gesture spans a second and the list sees a long press.
        long down = SystemClock.uptimeMillis();
        // The touch lands at the centre of the row in the RecyclerView's coordinates, which is why
        // the row's top offset is added; the last 0 is the meta state.
        rows.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, row.getWidth() / 2f, row.getTop() + row.getHeight() / 2f, 0));
        if (hold) {
            // Advancing the paused main looper by a second lets the long-press callback posted on
            // ACTION_DOWN fire before the finger lifts.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        rows.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, row.getWidth() / 2f, row.getTop() + row.getHeight() / 2f, 0));
    }

    @Test
    public void aFoundWatchIsPairedFromTheListAndUnpairedWithALongPress() {
        AppRun.saveProfile();
        AppRun.home().findViewById(R.id.core_nav_drawer_devices_layout).performClick();
        Intent opened = null;
        // Drains all started intents and keeps the last one, the one the drawer click produced.
        // The queue is then empty when pairing later starts the device activity, which is read
        // with nextStarted.
        for (Intent next; (next = AppRun.nextStarted()) != null; ) opened = next;
        BlePeripheral.bluetoothOn(); // now: the home, left running here, would keep the scanner on after the test
        // setup runs create, start, resume and visible, so the screen is resumed before the watch
        // comes into range.
        ActivityController<DevicesActivity> controller = Robolectric.buildActivity(DevicesActivity.class, opened).setup();
        DevicesActivity screen = controller.get();
        BlePeripheral.settle(35000); // devices that earlier tests left in the app's registry go out of range
        // The watch offers a writable input characteristic and a notifying output characteristic,
        // both under the watch service.
        BlePeripheral watch = new BlePeripheral("24:00:00:00:00:01", "SBS Next")
                .characteristic(AppRun.WATCH_SERVICE, AppRun.WATCH_IN, PROPERTY_WRITE).characteristic(AppRun.WATCH_SERVICE, AppRun.WATCH_OUT, PROPERTY_NOTIFY);
        watch.inRange();
        BlePeripheral.settle();
        // Each row reads as the device label followed by an icon-font glyph: the add glyph in the
        // found list and the arrow glyph in the own list.
        List<String> found = Arrays.asList(screen.getString(R.string.device_fitness_tracker_next), screen.getString(R.string.iconic_font_i_device_add));
        List<String> mine = Arrays.asList(found.get(0), screen.getString(R.string.iconic_font_h_right_arrow));
        assertEquals(found, names(screen, R.id.rv_devices_found));

        touch(screen, R.id.rv_devices_found, false);
        // Three simulated seconds let the connection finish before the device activity is expected
        // to have started.
        BlePeripheral.settle(3000);
        Intent device = AppRun.nextStarted();
        assertEquals(BeatHRActivity.class.getName(), device.getComponent().getClassName());
        assertEquals("devices", device.getStringExtra("come_from_devices"));
        assertEquals(mine, names(screen, R.id.rv_devices_own));
        assertTrue(names(screen, R.id.rv_devices_found).isEmpty());

        // A held touch opens a confirm dialog; its negative button is the one that unpairs here.
        touch(screen, R.id.rv_devices_own, true);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        BlePeripheral.settle();
        assertTrue(names(screen, R.id.rv_devices_own).isEmpty());
        // Once unpaired, the watch is still in range and is listed as found again.
        assertEquals(found, names(screen, R.id.rv_devices_found));

        watch.outOfRange();
        // The same 35-second wait used for stale devices lets the registry drop the watch once it
        // is out of range.
        BlePeripheral.settle(35000);
        assertTrue(names(screen, R.id.rv_devices_found).isEmpty());
        // Destroys the screen and settles, so no scan or connection runs on into the next test.
        controller.pause().stop().destroy();
        BlePeripheral.settle();
    }
}
