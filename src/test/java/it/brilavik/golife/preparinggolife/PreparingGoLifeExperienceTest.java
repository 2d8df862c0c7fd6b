/*
 * Runs the screen shown after registration, which looks for a supported device while a progress
 * bar fills, against a simulated heart rate strap. Rx computation work runs on a test clock that
 * moves only in waitSeconds, and I/O work runs at once, so the screen's timeouts are stepped
 * second by second. The tests cover pairing an offered device, refusing it, and starting with
 * Bluetooth off. release() then undoes any pairing, so the app's device list is as before for the
 * next test.
 */
package it.brilavik.golife.preparinggolife;

import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_NOTIFY;
import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_READ;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import static name.velmevik.ble.Utils.uuid;

import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;

import device.HrChestStrapActivity;

import host.ble.BlePeripheral;

import it.brilavik.golife.AppRun;
import it.brilavik.golife.R;
import it.brilavik.golife.firstaccess.ContrattoActivityTest;
import it.brilavik.golife.hardware.GHWDeviceHandle;
import it.brilavik.golife.hardware.GHardwareManager;
import it.brilavik.golife.main.CoreActivity;
import it.brilavik.golife.main.SystemRequirementsActivity;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;
import rx.schedulers.TestScheduler;

@RunWith(RobolectricTestRunner.class)
public class PreparingGoLifeExperienceTest {

    /**
     * Replaces the computation scheduler from open() on, so time passes only when advanceTimeBy is
     * called.
     */
    private final TestScheduler clock = new TestScheduler();
    /**
     * The strap exposes the standard Heart Rate Measurement characteristic (0x2A37 in service
     * 0x180D) with notify, and Battery Level (0x2A19 in 0x180F) with read and notify.
     */
    private final BlePeripheral strap = new BlePeripheral("C0:08:00:00:00:01", "Heart Rate Sensor")
            .characteristic(uuid(0x180D), uuid(0x2A37), PROPERTY_NOTIFY)
            .characteristic(uuid(0x180F), uuid(0x2A19), PROPERTY_READ | PROPERTY_NOTIFY);
    private ActivityController<PreparingGoLifeExperience> screen;

    /** The screen as the requirements screen opens it at the end of the registration, its seconds on our clock. */
    private PreparingGoLifeExperience open(boolean bluetooth) {
        // The hooks are set before any screen opens, so every scheduler the app asks for
        // afterwards is the test one.
        RxJavaHooks.setOnComputationScheduler(s -> clock);
        RxJavaHooks.setOnIOScheduler(s -> Schedulers.immediate());
        Intent requirements = ContrattoActivityTest.registered();
        BlePeripheral.bluetoothOn();
        AppRun.open(requirements);
        // Set after the requirements screen has run with Bluetooth on, so the given state applies
        // only to the screen built next.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(bluetooth);
        // Built from the intent the requirements screen started; setup() takes it through create,
        // start and resume.
        screen = Robolectric.buildActivity(PreparingGoLifeExperience.class, AppRun.nextStarted()).setup();
        return screen.get();
    }

    private void waitSeconds(int seconds) {
        // One second per step with the main looper idled in between, so the work each tick posts
        // runs before the next tick: waitSeconds(10) is ten ticks and ten idles.
        for (int i = 0; i < seconds; i++) {
            clock.advanceTimeBy(1, TimeUnit.SECONDS);
            ShadowLooper.idleMainLooper();
        }
    }

    private int progress() {
        return ((ProgressBar) screen.get().findViewById(R.id.preparing_go_life_progressbar)).getProgress();
    }

    /** Leaves the app's device list as it was: the strap unpaired, out of range and, 30 s later, forgotten. */
    @After
    public void release() {
        strap.outOfRange();
        screen.pause().stop().destroy();
        GHWDeviceHandle handle = GHardwareManager.instance().deviceWithMac(strap.address);
        // Only a strap the manager has seen leaves anything to undo.
        if (handle != null) {
            if (handle.isOwned())
                GHardwareManager.instance().unPairDevice(handle);
            GHardwareManager.ScannerEgagement scanner = GHardwareManager.instance().engageScanner();
            // The scanner stays engaged while 36 s pass, more than the 30 s after which the
            // out-of-range strap is forgotten.
            ShadowLooper.idleMainLooper(36, TimeUnit.SECONDS);
            scanner.release();
        }
        BlePeripheral.settle();
        // Puts the real schedulers back for the tests that follow.
        RxJavaHooks.reset();
    }

    @Test
    public void theSupportedDeviceFoundIsOfferedAndPaired() {
        open(true);
        waitSeconds(10);
        // Ten seconds of searching with nothing in range leave the bar at 30.
        assertEquals(30, progress());
        strap.inRange();
        BlePeripheral.settle();
        // The strap coming in range ends the search at 99 and raises the dialog offering it.
        assertEquals(99, progress());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive answer pairs the strap, and settle(3000) lets that exchange finish before
        // ownership is checked.
        BlePeripheral.settle(3000);

        assertTrue(GHardwareManager.instance().deviceWithMac(strap.address).isOwned());
        assertEquals(HrChestStrapActivity.class.getName(), AppRun.nextStarted().getComponent().getClassName());
        // Thirty more seconds start nothing, so after pairing the search timeout no longer sends
        // the user on.
        waitSeconds(30);
        assertEquals(null, AppRun.nextStarted());
    }

    @Test
    public void refusingTheDeviceOpensTheHome() {
        open(true);
        strap.inRange();
        BlePeripheral.settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The refusal opens the home and leaves the strap unowned.
        ShadowLooper.idleMainLooper();

        assertEquals(CoreActivity.class.getName(), AppRun.nextStarted().getComponent().getClassName());
        assertFalse(GHardwareManager.instance().deviceWithMac(strap.address).isOwned());
    }

    @Test
    public void withBluetoothOffAgainItAsksForItAndAfterItsTimeOpensTheHome() {
        open(false);
        Intent requirements = AppRun.nextStarted();
        assertEquals(SystemRequirementsActivity.class.getName(), requirements.getComponent().getClassName());
        // The default of true makes this fail unless the extra is present and set to false.
        assertFalse(requirements.getBooleanExtra(SystemRequirementsActivity.FIRST_ACCESS, true));

        // The home comes on the 33rd tick: nothing has been started after 32.
        waitSeconds(32);
        assertEquals(null, AppRun.nextStarted());
        waitSeconds(1);
        Intent home = AppRun.nextStarted();
        assertEquals(CoreActivity.class.getName(), home.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK means the home replaces the whole back stack.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }
}
