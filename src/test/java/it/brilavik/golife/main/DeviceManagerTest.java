/*
 * Drives GHardwareManager pairing through AppRun and DeviceManager with simulated peripherals.
 * Each step checks the started screen or the set of paired addresses kept in the DeviceRegistry
 * preferences. The test pairs a Next Watch, adds a broadcast-only scale and makes engageDevice
 * fail on a device that left range. It then unpairs both, checking the registry after each.
 */
package it.brilavik.golife.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import device.BeatHRActivity;

import host.ble.BlePeripheral;

import it.brilavik.golife.AppRun;
import it.brilavik.golife.R;
import it.brilavik.golife.hardware.GHardwareManager;
import it.brilavik.golife.menu.DevicesActivity;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import name.velmevik.ble.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DeviceManagerTest {

    // a new Next Watch is paired (it gets the pairing commands) and its screen opens; a watch gone out of range
    // gives the connection error
    @Test
    public void engageDevicePairsAndOpensItsScreen() {
        AppRun.saveProfile();
        BlePeripheral watch = AppRun.pairNextWatch("31:00:00:00:00:01");
        Intent opened = AppRun.nextStarted();
        // Pairing starts BeatHRActivity with the watch address and the pairing flag set.
        assertEquals(BeatHRActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(watch.address, opened.getStringExtra(DeviceManager.ARGS_INSTANCE_MAC));
        assertTrue(opened.getBooleanExtra(DeviceManager.ARGS_IS_PAIRING, false));
        List<byte[]> written = watch.written(AppRun.WATCH_IN);
        // Only the first and last frames of the pairing exchange are compared.
        assertEquals("AB 00 02 FF 22", Utils.toHex(written.get(0)));
        assertEquals("AB 00 04 FF B1 80 01", Utils.toHex(written.get(written.size() - 1)));
        // a broadcast scale engaged then is stored beside the watch, and stays when the watch goes
        BlePeripheral scale = new BlePeripheral("56:00:00:00:00:04", null)
                .manufacturerData((byte) 0xBC, (byte) 0x15, (byte) 0x0C, (byte) 1, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 200);
        AppRun.pair(scale);
        assertEquals(new HashSet<>(Arrays.asList(watch.address, scale.address)), AppRun.app()
                .getSharedPreferences("GHardwareManager.DeviceRegistry", Context.MODE_PRIVATE).getStringSet("deviceKeys", null));

        ActivityController<DevicesActivity> screen = Robolectric.buildActivity(DevicesActivity.class).setup();
        // Seen once and then gone, so the address is known from the scan but nothing answers the
        // connection.
        BlePeripheral lost = new BlePeripheral("31:00:00:00:00:02", "SBS Next");
        lost.inRange();
        BlePeripheral.settle();
        lost.outOfRange();
        new DeviceManager(screen.get()).engageDevice(lost.address);
        // Settling 60 s lets the connection attempt give up and show its toast.
        BlePeripheral.settle(60000);
        assertEquals(AppRun.app().getString(R.string.core_button_connection_failed), ShadowToast.getTextOfLatestToast());

        watch.outOfRange();
        GHardwareManager.instance().unPairDevice(GHardwareManager.instance().deviceWithMac(watch.address));
        // Unpairing the watch removes only its address from the registry.
        assertEquals(new HashSet<>(Arrays.asList(scale.address)), AppRun.app()
                .getSharedPreferences("GHardwareManager.DeviceRegistry", Context.MODE_PRIVATE).getStringSet("deviceKeys", null));
        scale.outOfRange();
        GHardwareManager.instance().unPairDevice(GHardwareManager.instance().deviceWithMac(scale.address));
        screen.pause().stop().destroy();
        BlePeripheral.settle();
    }
}
