package bluetooth.notifications;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.provider.Settings;

import device.BeatHRActivity;
import device.BeatHRSettingsFragment;

import host.ble.BlePeripheral;

import it.brilavik.golife.AppRun;
import it.brilavik.golife.hardware.GHardwareManager;
import it.brilavik.golife.main.DeviceManager;
import it.brilavik.golife.menu.DevicesActivity;

import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import name.velmevik.ble.Utils;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** A Smart Fit paired as a user does, with the notification switches of its settings screen turned on and saved. */
final class SmartFitRun {

    private SmartFitRun() {
    }

    /** Phone, SMS and notification access granted, the band paired from the devices screen, these switches clicked on its settings screen, saved. */
    static BlePeripheral paired(String address, int... switches) {
        AppRun.saveProfile();
        // Permissions and notification access are set before any screen is built.
        shadowOf(AppRun.app()).grantPermissions(BeatHRSettingsFragment.manifestPermissionPhone);
        shadowOf(AppRun.app()).grantPermissions(BeatHRSettingsFragment.manifestPermissionSms);
        shadowOf(AppRun.app()).grantPermissions(Manifest.permission.BROADCAST_SMS); // held by the system, the SMS sender
        // This setting lists the listener component as enabled for notification access.
        Settings.Secure.putString(AppRun.app().getContentResolver(), "enabled_notification_listeners",
                new ComponentName(AppRun.app(), NotificationListener.class).flattenToString());
        BlePeripheral band = AppRun.smartFit(address);
        BlePeripheral.bluetoothOn();
        ActivityController<DevicesActivity> devices = Robolectric.buildActivity(DevicesActivity.class).setup();
        band.inRange();
        BlePeripheral.settle();
        new DeviceManager(devices.get()).engageDevice(band.address);
        until(() -> shadowOf(AppRun.app()).peekNextStartedActivity() != null);
        // The devices screen is closed before the device screen is built from the intent it
        // started.
        devices.pause().stop().destroy();
        ActivityController<BeatHRActivity> screen = Robolectric.buildActivity(BeatHRActivity.class, AppRun.nextStarted()).setup();
        // The wait uses the first switch, so at least one switch id is required.
        until(() -> screen.get().findViewById(switches[0]) != null && screen.get().findViewById(switches[0]).isShown());
        for (int id : switches) {
            screen.get().findViewById(id).performClick();
        }
        screen.get().bt.performClick();
        // The save is confirmed by the home being started.
        until(() -> shadowOf(AppRun.app()).peekNextStartedActivity() != null); // saved, the home opens
        screen.pause().stop().destroy();
        return band;
    }

    /** Lets the app's BLE work run until the condition holds, at most 30 s. */
    static void until(BooleanSupplier condition) {
        // Three hundred rounds of 100 make up the 30 s, and the condition is checked once more
        // after the last round.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            AppRun.ble(100);
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("Not reached in 30 s");
        }
    }

    /** The alert packets (command 5) the band got, in hex, after 3 s. */
    static List<String> alerts(BlePeripheral band) {
        // The full 3 s always runs, so alerts that must not appear have time to do so.
        AppRun.ble(3000);
        // Only writes whose first byte is 5 count as alerts.
        return band.written(AppRun.BAND_CONFIG_OUT).stream().filter(w -> w[0] == 5).map(Utils::toHex).collect(Collectors.toList());
    }

    static void forget(BlePeripheral band) {
        band.outOfRange();
        // There is no null check here, so the band must be paired.
        GHardwareManager.instance().unPairDevice(GHardwareManager.instance().deviceWithMac(band.address));
        BlePeripheral.settle();
    }
}
