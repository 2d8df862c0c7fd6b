/*
 * Parses a reply of at least six bytes into a device id, a firmware version and three single-byte
 * fields.
 */
package bluetooth.driver.beat;

import name.velmevik.ble.Utils;

public class DeviceInfo {
    public final int deviceId;
    public final byte firmwareVersion;
    public final byte mode;
    public final byte batteryMode;
    public final byte batteryEnergy;
    
    public DeviceInfo(byte[] data) {
        // Bytes 0 and 1 form the id through Utils.readShort; bytes 2 to 5 are copied as signed
        // bytes.
        deviceId = Utils.readShort(data, 0);
        firmwareVersion = data[2];
        mode = data[3];
        batteryMode = data[4];
        batteryEnergy = data[5];
    }

    public String toString() {
        return "id:" + deviceId + " fw version:" + firmwareVersion + " u1:" + mode + " u2:" + batteryMode + " u3:" + batteryEnergy;
    }
}
