/*
 * Holds a device's id, firmware version and battery level, all final and set in the constructor;
 * toString joins them for logging.
 */
package bluetooth.driver.beatsqrd;

public class DeviceInfo {

    public final int deviceId;
    public final String firmwareVersion;
    /**
     * This is a signed byte, so raw values above 127 read as negative.
     */
    public final byte batteryEnergy;

    public DeviceInfo(int deviceId, String firmwareVersion, byte batteryEnergy) {
        this.deviceId = deviceId;
        this.firmwareVersion = firmwareVersion;
        this.batteryEnergy = batteryEnergy;
    }

    @Override
    public String toString() {
        return "deviceID : " + deviceId +
                ", firmware version " + firmwareVersion +
                ", battery energy " + batteryEnergy;
    }
}
