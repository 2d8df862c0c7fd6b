/*
 * Static helpers for BLE code: they build full 128-bit UUIDs from short UUIDs, format bytes as
 * hex, read 16-bit fields out of byte arrays, and turn GATT status and connection state codes into
 * labels for logs. The methods share no state and can be called in any order.
 */
package name.velmevik.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;

import java.util.UUID;

public class Utils {

    // Bluetooth base UUID 00000000-0000-1000-8000-00805F9B34FB
    private static final long BASE_UUID_MSB = 0x0000000000001000L;
    private static final long BASE_UUID_LSB = 0x800000805F9B34FBL;

    /**
     * Puts the short UUID in the top 32 bits of the most significant half and ORs in the base.
     * Masking with 0xFFFFFFFFL stops a negative int from sign-extending into the low bits. For
     * 0x180D the result is 0000180D-0000-1000-8000-00805F9B34FB.
     */
    public static UUID uuid(int shortUuid) {
        return new UUID(((shortUuid & 0xFFFFFFFFL) << 32) | BASE_UUID_MSB, BASE_UUID_LSB);
    }

    /**
     * Writes two uppercase digits per byte, separated by spaces: {0x0A, 0xFF} gives "0A FF". The
     * mask turns each byte into its unsigned value 0 to 255. An empty array gives an empty string.
     */
    public static String toHex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            if (sb.length() > 0) sb.append(' ');
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

    // big-endian signed 16-bit value
    public static short readShort(byte[] data, int offset) {
        // Example: bytes {0xFF, 0xFE} combine to 0xFFFE, which the cast turns into -2.
        return (short) (((data[offset] & 0xFF) << 8) | (data[offset + 1] & 0xFF));
    }

    // little-endian unsigned 16-bit value
    public static int readShortIntLE(byte[] data, int offset) {
        // Example: bytes {0x34, 0x12} give 0x1234, which is 4660. The result is never negative
        // because the int is not narrowed.
        return (data[offset] & 0xFF) | ((data[offset + 1] & 0xFF) << 8);
    }

    /**
     * Labels the platform GATT status codes and the BleDevice error codes, so both can appear in
     * one log line, e.g. "GATT_SUCCESS (0)". Values with no case become "UNKNOWN", but the number
     * is always appended. The BleDevice constants must be compile-time constants that differ from
     * every other case, or the switch won't compile.
     */
    public static String dumpGattStatus(int status) {
        String name;
        switch (status) {
            case BluetoothGatt.GATT_SUCCESS: name = "GATT_SUCCESS"; break;
            case BluetoothGatt.GATT_READ_NOT_PERMITTED: name = "GATT_READ_NOT_PERMITTED"; break;
            case BluetoothGatt.GATT_WRITE_NOT_PERMITTED: name = "GATT_WRITE_NOT_PERMITTED"; break;
            case BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION: name = "GATT_INSUFFICIENT_AUTHENTICATION"; break;
            case BluetoothGatt.GATT_REQUEST_NOT_SUPPORTED: name = "GATT_REQUEST_NOT_SUPPORTED"; break;
            case BluetoothGatt.GATT_INVALID_OFFSET: name = "GATT_INVALID_OFFSET"; break;
            case BluetoothGatt.GATT_INVALID_ATTRIBUTE_LENGTH: name = "GATT_INVALID_ATTRIBUTE_LENGTH"; break;
            case BluetoothGatt.GATT_INSUFFICIENT_ENCRYPTION: name = "GATT_INSUFFICIENT_ENCRYPTION"; break;
            case 133: name = "GATT_ERROR"; break;
            case BluetoothGatt.GATT_CONNECTION_CONGESTED: name = "GATT_CONNECTION_CONGESTED"; break;
            case BluetoothGatt.GATT_FAILURE: name = "GATT_FAILURE"; break;
            case BleDevice.ERROR_NOT_CONNECTED: name = "ERROR_NOT_CONNECTED"; break;
            case BleDevice.ERROR_SERVICE_NOT_FOUND: name = "ERROR_SERVICE_NOT_FOUND"; break;
            case BleDevice.ERROR_CHARACTERISTIC_NOT_FOUND: name = "ERROR_CHARACTERISTIC_NOT_FOUND"; break;
            default: name = "UNKNOWN"; break;
        }
        return name + " (" + status + ")";
    }

    /**
     * Unlike dumpGattStatus, known states come back without their number; only unknown ones
     * include it.
     */
    public static String dumpConnectionState(int state) {
        switch (state) {
            case BluetoothProfile.STATE_DISCONNECTED: return "STATE_DISCONNECTED";
            case BluetoothProfile.STATE_CONNECTING: return "STATE_CONNECTING";
            case BluetoothProfile.STATE_CONNECTED: return "STATE_CONNECTED";
            case BluetoothProfile.STATE_DISCONNECTING: return "STATE_DISCONNECTING";
        }
        return "UNKNOWN (" + state + ")";
    }
}
