/*
 * Wraps one Android BLE ScanResult in final fields: the constructor takes the device, its address
 * and its advertised service UUIDs, and hands the raw advertisement to the nested ScanRecord.
 * ScanRecord keeps the advertised name and cuts the manufacturer specific payload out of the raw
 * bytes. A result without a scan record gives an empty UUID list and a null name and payload
 * rather than an exception.
 */
package name.velmevik.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;
import android.os.ParcelUuid;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// A device seen by the BleDeviceScanner, with what it advertised
public class DiscoveredBleDevice {

    public static class ScanRecord {
        public final String name_2;
        // payload of the manufacturer specific AD structure (company id first)
        public final byte[] manufacturerData;

        ScanRecord(android.bluetooth.le.ScanRecord record) {
            name_2 = record != null ? record.getDeviceName() : null;
            manufacturerData = record != null ? adStructure(record.getBytes(), 0xFF) : null;
        }

        /**
         * Walks the length-type-value AD structures. bytes[i] is a structure's length counting its
         * type byte, so the next structure starts at i + length + 1, and a zero length ends the
         * walk. For bytes {03, FF, 12, 34} and type 0xFF, the match is at i = 0 and the copy spans
         * indices 2 to 3, the two bytes after the type. The end is clamped to the array, so a
         * truncated last structure gives the bytes it has. No match returns null.
         */
        private static byte[] adStructure(byte[] bytes, int type) {
            for (int i = 0; i + 1 < bytes.length && bytes[i] != 0; i += (bytes[i] & 0xFF) + 1) {
                if ((bytes[i + 1] & 0xFF) == type) {
                    return Arrays.copyOfRange(bytes, i + 2, Math.min(bytes.length, i + 1 + (bytes[i] & 0xFF)));
                }
            }
            return null;
        }
    }

    public final BluetoothDevice bluetoothDevice;
    public final String address;
    public final List<ParcelUuid> serviceUuids;
    public final ScanRecord scanRecord;

    public DiscoveredBleDevice(ScanResult result) {
        bluetoothDevice = result.getDevice();
        address = bluetoothDevice.getAddress();
        android.bluetooth.le.ScanRecord record = result.getScanRecord();
        // getServiceUuids returns null when no UUIDs were advertised, so an empty list keeps
        // serviceUuids non-null for callers.
        serviceUuids = record != null && record.getServiceUuids() != null ? record.getServiceUuids() : new ArrayList<>();
        scanRecord = new ScanRecord(record);
    }

    @Override
    public String toString() {
        return scanRecord.name_2 + " [" + address + "]";
    }
}
