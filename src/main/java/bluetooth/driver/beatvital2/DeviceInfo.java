/*
 * Immutable holder for a device's id, firmware version string and battery energy byte, with a
 * toString that prints all three for logging.
 */
package bluetooth.driver.beatvital2;

public class DeviceInfo {

    public final byte batteryEnergy;
    public final String firmwareVersion;
    public final int deviceId;

    public DeviceInfo(int deviceId, String firmwareVersion, byte batteryEnergy) {
        this.deviceId = deviceId;
        this.firmwareVersion = firmwareVersion;
        this.batteryEnergy = batteryEnergy;
    }

    @Override
    public String toString() {
        return "deviceID : " + deviceId + ", firmware version " + firmwareVersion + ", battery energy " + batteryEnergy;
    }
}
