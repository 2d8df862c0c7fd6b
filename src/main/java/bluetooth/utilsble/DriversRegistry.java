/*
 * Keeps an ordered list of driver classes and picks the one for a scanned BLE device.
 * getBluetoothDriver resolves the device's name once, then returns the first class whose
 * BluetoothDeviceInfo hardwareIds either equal that name or, for ids containing '*', are found in
 * it as a regular expression. The annotation getters map that same match to the class's other
 * annotations. A lazily created singleton holds the list, and drivers can also be found by
 * canonical class name or visited in order.
 */
package bluetooth.utilsble;

import android.os.ParcelUuid;

import bluetooth.driver.GHWBluetoothDriver;
import bluetooth.driver.GHWDriver;
import bluetooth.driver.GHWDriverBeatAir;
import bluetooth.driver.GHWDriverBeatElite;
import bluetooth.driver.GHWDriverBeatGPS;
import bluetooth.driver.GHWDriverBeatGPSColHR;
import bluetooth.driver.GHWDriverBeatHR;
import bluetooth.driver.GHWDriverBeatLux;
import bluetooth.driver.GHWDriverBeatNextWatch;
import bluetooth.driver.GHWDriverBeatPro;
import bluetooth.driver.GHWDriverBeatRound;
import bluetooth.driver.GHWDriverBeatSleep;
import bluetooth.driver.GHWDriverBeatSmart;
import bluetooth.driver.GHWDriverBeatSnapFit;
import bluetooth.driver.GHWDriverBeatSpiritFit;
import bluetooth.driver.GHWDriverBeatSquareK;
import bluetooth.driver.GHWDriverBeatSquareP;
import bluetooth.driver.GHWDriverBeatStyle;
import bluetooth.driver.GHWDriverBeatVital;
import bluetooth.driver.GHWDriverBeatVital2;
import bluetooth.driver.GHWDriverBeatVoiceWatch;
import bluetooth.driver.GHWDriverBroadcastScales;
import bluetooth.driver.GHWDriverCadenceMeter;
import bluetooth.driver.GHWDriverChromaFit;
import bluetooth.driver.GHWDriverDumbBell;
import bluetooth.driver.GHWDriverEarsetHR;
import bluetooth.driver.GHWDriverGoLifeWatch;
import bluetooth.driver.GHWDriverGoLifeWatchHR;
import bluetooth.driver.GHWDriverHeartRateChestStrap;
import bluetooth.driver.GHWDriverNutrionScales;
import bluetooth.driver.GHWDriverScales;
import bluetooth.driver.GHWDriverSkippingRope;
import bluetooth.driver.annotations.BluetoothDeviceInfo;
import bluetooth.driver.annotations.DeviceProfileId;
import bluetooth.driver.annotations.DeviceRepresentation;

import com.annimon.stream.Optional;
import com.annimon.stream.Stream;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.regex.Pattern;

import name.velmevik.ble.DiscoveredBleDevice;
import name.velmevik.ble.Utils;

import rx.functions.Action1;

import timber.log.Timber;

public class DriversRegistry {


    private static final String TAG = "DriversRegistry";

    /**
     * Created by init(), either directly or on the first instance() call while it is still null.
     */
    private static DriversRegistry _instance;
    private final List<Class<? extends GHWBluetoothDriver>> drivers;

    private DriversRegistry() {
        // Order decides matches: findFirst returns the earliest suitable class, so a broad pattern
        // placed early would take devices that would otherwise match a later driver.
        drivers = Arrays.asList(
                GHWDriverScales.class,
                GHWDriverBroadcastScales.class,
                GHWDriverBeatHR.class,
                GHWDriverBeatSleep.class,
                GHWDriverHeartRateChestStrap.class,
                GHWDriverCadenceMeter.class,
                GHWDriverSkippingRope.class,
                GHWDriverDumbBell.class,
                GHWDriverBeatGPS.class,
                GHWDriverBeatPro.class,
                GHWDriverBeatLux.class,
                GHWDriverBeatSnapFit.class,
                GHWDriverBeatElite.class,
                GHWDriverBeatStyle.class,
                GHWDriverNutrionScales.class,
                GHWDriverBeatSmart.class,
                GHWDriverGoLifeWatch.class,
                GHWDriverGoLifeWatchHR.class,
                GHWDriverBeatGPSColHR.class,
                GHWDriverEarsetHR.class,
                GHWDriverChromaFit.class,
                GHWDriverBeatVital.class,
                GHWDriverBeatSpiritFit.class,
                GHWDriverBeatNextWatch.class,
                GHWDriverBeatVital2.class,
                GHWDriverBeatVoiceWatch.class,
                GHWDriverBeatAir.class,
                GHWDriverBeatSquareK.class,
                GHWDriverBeatSquareP.class,
                GHWDriverBeatRound.class

        );
    }

    /**
     * Every call builds a new registry and replaces the previous instance.
     */
    public static void init() {
        _instance = new DriversRegistry();
    }

    public static DriversRegistry instance() {
        if (_instance == null)
            init();
        return _instance;
    }

    /**
     * Returns null when no driver matches the device or the matched class carries no
     * DeviceRepresentation. The two methods below behave the same way for their own annotations.
     */
    public DeviceRepresentation getDeviceRepresentation(DiscoveredBleDevice bd) {
        return getBluetoothDriver(bd)
                .map(c -> c.getAnnotation(DeviceRepresentation.class))
                .orElse(null);
    }

    public BluetoothDeviceInfo getBluetoothDeviceInfo(DiscoveredBleDevice bd) {
        return getBluetoothDriver(bd)
                .map(c -> c.getAnnotation(BluetoothDeviceInfo.class))
                .orElse(null);
    }

    public DeviceProfileId getDeviceProfileId(DiscoveredBleDevice bd) {
        return getBluetoothDriver(bd)
                .map(c -> c.getAnnotation(DeviceProfileId.class))
                .orElse(null);
    }


    public String getBleDeviceName(DiscoveredBleDevice bd) {
        // The name from the scan record takes precedence; the name reported by BluetoothDevice is
        // used only when the record has none.
        String name = bd.scanRecord.name_2;
        if (name == null) {
            name = bd.bluetoothDevice.getName();
        }

        // A SWAN device that advertises the service UUID built by Utils.uuid(0xd618) keeps its
        // name. Any other SWAN becomes "SWAN(food)", so the two can match different hardware ids.
        if (Objects.equals(name, "SWAN")) {
            for (ParcelUuid parcelUuid : bd.serviceUuids) {
                if (parcelUuid.getUuid().equals(Utils.uuid(0xd618))) {
                    return name;
                }
            }
            name = "SWAN(food)";
        } else if (name == null && isBm15Manufacturer(bd.scanRecord.manufacturerData)) {
            Timber.tag("UUIDS").d(Utils.toHex(bd.scanRecord.manufacturerData));
            name = "bm15";
        }

        return name;
    }

    /**
     * Needs at least three bytes and compares only the first three. The (byte) cast on 0xbc is
     * required because the int 0xbc is 188 while the array byte reads as -68, so without the cast
     * the test never passes.
     */
    private boolean isBm15Manufacturer(byte[] manuacturerData) {
        if (manuacturerData == null || manuacturerData.length < 3) {
            return false;
        }
        return manuacturerData[0] == (byte) 0xbc
                && manuacturerData[1] == 0x15
                && manuacturerData[2] == 0x0c;
    }

    public Optional<Class<? extends GHWBluetoothDriver>> getBluetoothDriver(DiscoveredBleDevice bd) {
        // Computed once before streaming, so name resolution and its logging are not repeated for
        // each driver.
        final String bleDeviceName = getBleDeviceName(bd);
        Optional<Class<? extends GHWBluetoothDriver>> driver = Stream.of(drivers).filter(
                c -> isBluetoothDriverSuitable(c, bleDeviceName)).findFirst();

        return driver;
    }

    public boolean isBluetoothDriverSuitable(Class<? extends GHWDriver> driverClass, final String name) {
        if (driverClass == null || name == null) {
            return false;
        }
        // getAnnotation returns null for a class without BluetoothDeviceInfo, and that single null
        // element is filtered out, so such drivers never match.
        return Stream.of(driverClass.getAnnotation(BluetoothDeviceInfo.class))
                .filter(a -> a != null)
                .map(a -> a.hardwareIds())
                .filter(a -> a != null)
                .flatMap(ids -> Stream.of(ids))
                .anyMatch(id -> {
                    // Exact equality is tried first, so an id without '*' is only ever compared
                    // literally, even if it holds other regex characters such as '.'.
                    if (id.equals(name))
                        return true;
                    // ids containing '*' are treated as regular expressions
                    if (id.contains("*")) {
                        // The pattern is compiled on every check, and find() matches anywhere in
                        // the name, so an id such as "HR.*" accepts "XHR1". An id with '*' that is
                        // not a valid regex throws PatternSyntaxException.
                        Pattern p = Pattern.compile(id);
                        if (p != null && p.matcher(name).find()) {
                            return true;
                        }
                    }
                    return false;
                });
    }

    /**
     * Compares against the full canonical name, such as "bluetooth.driver.GHWDriverScales", so a
     * simple class name finds nothing and an empty Optional comes back.
     */
    public Optional<Class<? extends GHWBluetoothDriver>> getBluetoothDriverByName(final String name) {
        return Stream.of(drivers).filter(d -> isDriverNamed(d, name)).findFirst();
    }

    public boolean isDriverNamed(Class<? extends GHWDriver> driverClass, final String name) {
        if (driverClass == null || name == null) {
            return false;
        }
        return driverClass.getCanonicalName().equals(name);
    }

    /**
     * Visits drivers in registration order, passing each as a raw Class.
     */
    public void iterateAvailableDrivers(Action1<Class> iterator) {
        for (Class c : drivers) {
            iterator.call(c);
        }
    }
}
