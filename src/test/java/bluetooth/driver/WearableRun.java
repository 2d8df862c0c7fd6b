package bluetooth.driver;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import device.BeatDeviceContainer;
import device.BeatHRActivity;

import host.ble.BlePeripheral;

import it.brilavik.golife.AppRun;
import it.brilavik.golife.R;
import it.brilavik.golife.hardware.GHWDeviceHandle;
import it.brilavik.golife.hardware.GHardwareManager;
import it.brilavik.golife.main.CoreActivity;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** What the wearable tests do as a user does: a band found from the home, paired, synced with the home's button. */
final class WearableRun {

    /**
     * This class only holds static helpers.
     */
    private WearableRun() {
    }

    /** Lets the app's loopers run, and its Rx threads in real time, until done holds; fails after 30 s. */
    static void await(BooleanSupplier done) {
        // The deadline uses the wall clock because the Rx threads run in real time.
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // Loopers get 50 units to settle, and the short sleep lets the background threads run
            // between rounds.
            BlePeripheral.settle(50);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // An interrupt is rethrown unchecked so callers need not declare it.
                throw new IllegalStateException(e);
            }
        }
    }

    /** The home of a user with a saved profile, an empty database and Bluetooth on. */
    static ActivityController<CoreActivity> home() {
        // The database, profile and Bluetooth state are all in place before the home is set up.
        AppRun.noDatabase();
        AppRun.saveProfile();
        BlePeripheral.bluetoothOn();
        return Robolectric.buildActivity(CoreActivity.class).setup();
    }

    /** The band in range, engaged as the home's ribbon does; the screen that pairing opens. */
    static Intent pairFromHome(CoreActivity home, BlePeripheral band) {
        // The band must be in range and seen before it is engaged by its address.
        band.inRange();
        BlePeripheral.settle();
        home.deviceManager.engageDevice(band.address);
        await(() -> shadowOf(AppRun.app()).peekNextStartedActivity() != null);
        // The started intent is taken off the queue, so the next await sees only later starts.
        return AppRun.nextStarted();
    }

    /** The screen of the paired band, opened from the home as its ribbon does, once it has read the band. */
    static ActivityController<BeatHRActivity> deviceScreen(CoreActivity home, BlePeripheral band) {
        Intent opened = pairFromHome(home, band);
        ActivityController<BeatHRActivity> screen = Robolectric.buildActivity(BeatHRActivity.class, opened).setup();
        await(() -> screen.get().bottomNavigation.getItemsCount() > 0);
        return screen;
    }

    /** The home's sync button, until done holds and the app has no more device work queued; then the home has refreshed. */
    static void syncFromHome(CoreActivity home, BooleanSupplier done) {
        home.findViewById(R.id.core_activity_btn_sync).performClick();
        // Waiting on done alone could return while the sync still has device work subscribed.
        await(() -> done.getAsBoolean() && !GHardwareManager.instance().getExecutionQueue().hasSubscriptions());
        BlePeripheral.settle();
    }

    /** The band's settings as its device screen gets them, changed and saved as the screen's save button does. */
    @SuppressWarnings("unchecked")
    static void saveSettings(BlePeripheral band, Consumer<BeatDeviceContainer.BeatWearableSettings> change) {
        BeatDeviceContainer<BeatDeviceContainer.BeatWearableSettings, ?> container = BeatDeviceContainer.ContainerInitializer
                .containerWithDriver(GHardwareManager.instance().deviceWithMac(band.address).connectedDriver());
        // A one-element array lets the callback set the flag.
        boolean[] saved = new boolean[1];
        // Settings are changed inside the read callback, so the save starts from what was read.
        container.getSettings((read, settings) -> {
            change.accept(settings);
            container.saveSettings(settings, done -> saved[0] = done);
        });
        await(() -> saved[0]);
    }

    /** Out of range, unpaired, its screens closed: nothing left for the next test. */
    static void forget(BlePeripheral band, ActivityController<?>... screens) {
        band.outOfRange();
        GHWDeviceHandle handle = GHardwareManager.instance().deviceWithMac(band.address);
        // The handle is null when the band was never paired.
        if (handle != null) {
            GHardwareManager.instance().unPairDevice(handle);
        }
        for (ActivityController<?> screen : screens) {
            // Each controller goes through pause, stop and destroy in order.
            screen.pause().stop().destroy();
        }
        BlePeripheral.settle();
    }
}
