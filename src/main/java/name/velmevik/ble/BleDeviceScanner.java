/*
 * Wraps the platform BLE scanner. scanForServiceIDs starts a low-latency scan, optionally filtered
 * to devices advertising any of the given service UUIDs, and reports each result as a
 * DiscoveredBleDevice; stop ends the scan. Results and errors both go through deliver. The scanner
 * field is non-null only while a scan started here is running, and stop relies on that.
 */
package name.velmevik.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.ParcelUuid;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import timber.log.Timber;

public class BleDeviceScanner {

    public interface DiscoveredDeviceCallback {
        void call(DiscoveredBleDevice device);
    }

    public interface ScanErrorCallback {
        void call(Exception exception);
    }

    private final DiscoveredDeviceCallback discoveredDeviceCallback;
    private final ScanErrorCallback scanErrorCallback;
    private final Handler handler;
    private BluetoothLeScanner scanner;

    /**
     * A single callback instance, so stopScan receives the same object that startScan was given.
     */
    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            deliver(() -> discoveredDeviceCallback.call(new DiscoveredBleDevice(result)));
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            // Batch results are unpacked and reported one at a time, exactly like single results.
            for (ScanResult result : results) {
                onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            Timber.e("onScanFailed: %s", errorCode);
            // Cleared so that a later stop does nothing for the failed scan.
            scanner = null;
            onError(new Exception("BLE scan failed with error " + errorCode));
        }
    };

    // callbacks are posted to the handler when one is given
    public BleDeviceScanner(DiscoveredDeviceCallback discoveredDeviceCallback, ScanErrorCallback scanErrorCallback, Handler handler) {
        this.discoveredDeviceCallback = discoveredDeviceCallback;
        this.scanErrorCallback = scanErrorCallback;
        this.handler = handler;
    }

    public boolean scan() {
        return scanForServiceIDs(null);
    }

    public boolean scanForServiceIDs(UUID[] serviceIds) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // No adapter, or no LE scanner as when Bluetooth is off, is reported through the error
        // callback and makes the method return false.
        BluetoothLeScanner leScanner = adapter != null ? adapter.getBluetoothLeScanner() : null;
        if (leScanner == null) {
            onError(new Exception("Bluetooth is not available"));
            return false;
        }
        List<ScanFilter> filters = new ArrayList<>();
        // A null array leaves the filter list empty, so the scan reports every device it sees.
        if (serviceIds != null) {
            for (UUID serviceId : serviceIds) {
                filters.add(new ScanFilter.Builder().setServiceUuid(new ParcelUuid(serviceId)).build());
            }
        }
        ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
        try {
            leScanner.startScan(filters, settings, scanCallback);
        } catch (SecurityException e) {
            onError(e);
            return false;
        }
        scanner = leScanner;
        Timber.d("scan started");
        return true;
    }

    public void stop() {
        // Nothing to do when no scan was started or the scan was already stopped or failed.
        if (scanner == null) {
            return;
        }
        try {
            scanner.stopScan(scanCallback);
        } catch (SecurityException | IllegalStateException e) {
            Timber.e(e, "stop");
        }
        scanner = null;
        Timber.d("scan stopped");
    }

    private void onError(Exception exception) {
        deliver(() -> scanErrorCallback.call(exception));
    }

    private void deliver(Runnable runnable) {
        // With a handler, callbacks run on its thread. Without one, they run on whichever thread
        // reports them, such as the scan callback thread or the caller of scanForServiceIDs.
        if (handler != null) {
            handler.post(runnable);
        } else {
            runnable.run();
        }
    }
}
