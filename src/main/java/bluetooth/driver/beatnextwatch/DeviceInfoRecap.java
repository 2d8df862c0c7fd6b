/*
 * Parses a device-info packet. Bytes 1 and 2 are copied out, and Response helpers turn them into a
 * firmware version string and a numeric version index.
 */
package bluetooth.driver.beatnextwatch;

import java.util.Arrays;

public class DeviceInfoRecap {
    public String firmwareVersion;
    public long firmwareVersionIndex;
    public boolean wearingWristSx;

    public DeviceInfoRecap(byte[] data) {
        byte[] version = Arrays.copyOfRange(data, 1, 3);
        setFirmwareVersion(version);
    }

    @Override
    public String toString() {
        return " fw version:" + firmwareVersion;
    }

    private void setFirmwareVersion(byte[] version) {
        firmwareVersion = Response.unsignedByteArrayToString(version);
        firmwareVersionIndex = Response.unsignedByteArrayToIndex(version);
    }
}
