/*
 * Bound service whose binder runs one BLE scan for the bound client and passes on only
 * advertisements whose manufacturer data for company 0x15BC starts with 0x0C. Each match goes to
 * the listener as a BroadData with the device address, type 15 and the bytes after the 0x0C
 * marker. Scan failures go straight to the listener. startScan first stops any scan it started
 * earlier, and unbinding stops the scan, so scanner and scanCallback describe at most one running
 * scan.
 */
package zalvotia.net.cn.iweightlibrary.wby;

import android.app.Service;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.Arrays;

import zalvotia.net.cn.iweightlibrary.entity.BroadData;

/**
 * 体脂秤服务: scans the scales' advertisements for the bound activity
 */
public class WBYService extends Service {
    private final WBYBinder binder = new WBYBinder();
    private BluetoothLeScanner scanner;
    private ScanCallback scanCallback;

    public interface OnBroadDataListener {
        void onBroadData(BroadData broadData);

        void onScanFailed(int errorCode);
    }

    public class WBYBinder extends Binder {

        public void startScan(final OnBroadDataListener listener) {
            // Stops the previous callback's scan before scanner and scanCallback are replaced, so
            // an earlier callback is not left registered.
            stopScan();
            scanner = ((BluetoothManager) getSystemService(BLUETOOTH_SERVICE)).getAdapter().getBluetoothLeScanner();
            // getBluetoothLeScanner gives null while Bluetooth is off; the listener then gets
            // neither data nor a failure.
            if (scanner == null) {
                return;
            }
            scanCallback = new ScanCallback() {
                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    if (result.getScanRecord() == null) {
                        return;
                    }
                    // BM15 scales (device type 15): company 0x15BC, 0x0C, then their specific data
                    byte[] data = result.getScanRecord().getManufacturerSpecificData(0x15BC);
                    // The length check comes before data[0] is read; copyOfRange then drops the
                    // marker, so manufacturer data {0x0C, a, b} reaches the listener as {a, b}.
                    if (data == null || data.length < 1 || data[0] != 0x0C) {
                        return;
                    }
                    listener.onBroadData(new BroadData(result.getDevice().getAddress(), 15, Arrays.copyOfRange(data, 1, data.length)));
                }

                @Override
                public void onScanFailed(int errorCode) {
                    listener.onScanFailed(errorCode);
                }
            };
            scanner.startScan(scanCallback);
        }

        public void stopScan() {
            if (scanner != null && scanCallback != null) {
                scanner.stopScan(scanCallback);
            }
            // Cleared even when there was no scanner, so a repeated stopScan does nothing.
            scanCallback = null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Ends the scan when the client unbinds, so the callback stops calling that client's
        // listener.
        binder.stopScan();
        return super.onUnbind(intent);
    }
}
