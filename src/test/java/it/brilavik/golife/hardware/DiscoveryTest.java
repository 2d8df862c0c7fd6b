/*
 * Checks that every BLE driver in the registry recognises a peripheral advertising one of its
 * declared hardware ids. It also checks that the hardware manager's handle for that peripheral
 * survives being written to and read back from shared preferences. The test builds one simulated
 * peripheral per id and brings them all into range while the devices screen is open. It then
 * checks each handle and collects every mismatch before asserting, so one failure lists all the
 * wrong drivers. At the end the peripherals leave range and the screen is destroyed, because the
 * manager singleton outlives the test.
 */
package it.brilavik.golife.hardware;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;

import bluetooth.driver.annotations.BluetoothDeviceInfo;
import bluetooth.utilsble.DriversRegistry;

import host.ble.BlePeripheral;

import it.brilavik.golife.AppRun;
import it.brilavik.golife.menu.DevicesActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import name.velmevik.ble.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DiscoveryTest {

    // every name a driver declares, advertised near the devices screen, is matched to that driver and listed as
    // found; the handles persisted as the registry does come back from the preferences with the same driver
    @Test
    public void advertisedNamesFindTheirDrivers() {
        AppRun.saveProfile();
        BlePeripheral.bluetoothOn();
        ActivityController<DevicesActivity> screen = Robolectric.buildActivity(DevicesActivity.class).setup();
        // A LinkedHashMap keeps insertion order, so each peripheral's address follows the number
        // of entries put before it.
        Map<BlePeripheral, Class<?>> nearby = new LinkedHashMap<>();
        DriversRegistry.instance().iterateAvailableDrivers(driver -> {
            for (String id : ((BluetoothDeviceInfo) driver.getAnnotation(BluetoothDeviceInfo.class)).hardwareIds()) {
                // The count is split over the last two bytes: the 300th peripheral, with 299
                // before it, gets 30:00:00:00:01:2B.
                String address = String.format("30:00:00:00:%02X:%02X", nearby.size() / 256, nearby.size() % 256);
                // For the bm15 id the peripheral gets manufacturer data and a null name instead of
                // an advertised name.
                BlePeripheral device = id.equals("bm15") ? new BlePeripheral(address, null).manufacturerData((byte) 0xBC, (byte) 0x15, (byte) 0x0C)
                        : new BlePeripheral(address, id.replace("(food)", "").replace(".*", "-7").replace("*", ""));
                // The SWAN peripheral also advertises the 0xD618 service UUID.
                nearby.put(id.equals("SWAN") ? device.serviceUuids(Utils.uuid(0xD618)) : device, driver);
            }
        });
        nearby.keySet().forEach(BlePeripheral::inRange);
        // settle runs after the range changes, before the checks read the manager's state.
        BlePeripheral.settle();

        // This is the preferences file the registry persists to, so handles are written here as
        // the registry would write them.
        SharedPreferences registry = AppRun.app().getSharedPreferences("GHardwareManager.DeviceRegistry", Context.MODE_PRIVATE);
        List<String> wrong = new ArrayList<>();
        nearby.forEach((device, driver) -> {
            GHWDeviceHandle handle = GHardwareManager.instance().deviceWithMac(device.address);
            SharedPreferences.Editor editor = registry.edit();
            handle.persistDevice(AppRun.app(), editor);
            editor.commit();
            // The handle is rebuilt from the preferences alone, with null as the last argument.
            GHWDeviceHandle reloaded = GHWDeviceHandle.handleWithPersistentData(device.address, registry, null);
            // The reloaded handle must carry the same driver, be owned, and return the very same
            // device representation object, compared by reference.
            if (handle.getDriverClass() != driver || !GHardwareManager.instance().getDevicesInRange().contains(handle)
                    || reloaded.getDriverClass() != driver || !reloaded.isOwned()
                    || reloaded.deviceRepresentation() != handle.deviceRepresentation()) {
                wrong.add(device.address + " " + driver.getSimpleName() + " -> " + handle.getDriverClass().getSimpleName());
            }
        });
        // Comparing with an empty list makes the failure message print every mismatched address
        // and driver.
        assertEquals(new ArrayList<>(), wrong);

        // The peripherals leave range and the screen is torn down, so later tests start without
        // these devices.
        nearby.keySet().forEach(BlePeripheral::outOfRange);
        screen.pause().stop().destroy();
        BlePeripheral.settle();
    }
}
