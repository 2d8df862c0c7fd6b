/*
 * Gathers device details from several replies into one mutable object. The constructor reads the
 * firmware version from the first reply. The setters each read another reply and return this, so
 * they can be chained.
 */
package bluetooth.driver.beatgpscolhr;

import java.util.Arrays;

public class DeviceInfoRecap {
    public int deviceId;
    public byte mode;
    public String firmwareVersion;
    public long firmwareVersionIndex;
    public byte batteryEnergy;
    public boolean wearingWristSx;

    public DeviceInfoRecap(byte[] data) {
        // Bytes 8 to 11 are copied, so data must hold at least 12 bytes or copyOfRange throws.
        this.setFirmwareVersion(Arrays.copyOfRange(data, 8, 12));
    }

    public String toString() {
        return ("id:" + deviceId + " fw version:" + firmwareVersion + " u1:" + mode + " u2:" + batteryEnergy);
    }

    public DeviceInfoRecap setDeviceSerialNumber(byte[] data) {
        String payload = Response.payloadToString(data);
        if (payload != null) {
            try {
                // A payload that does not parse as an integer is ignored, and deviceId keeps its
                // earlier value, which is 0 if it was never set.
                this.deviceId = Integer.valueOf(payload);
            } catch (Exception e) {
            }
        }
        return this;
    }

    public DeviceInfoRecap setBatteryStatus(byte[] data) {
        this.batteryEnergy = data[0];
        return this;
    }

    public DeviceInfoRecap setFirmwareVersion(byte[] data) {
        this.firmwareVersion = Response.unsignedByteArrayToString(data);
        this.firmwareVersionIndex = Response.unsignedByteArrayToIndex(data);
        return this;
    }

    public DeviceInfoRecap setWearingWristSx (byte[] data) {
        // A zero at byte 15 sets the flag and any other value clears it; data needs at least 16
        // bytes.
        if ((int)data[15] == 0) {
            this.wearingWristSx = true;
        } else {
            this.wearingWristSx = false;
        }
        return this;
    }
}
