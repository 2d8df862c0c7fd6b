/*
 * Holds the device details reported by the watch. Each constructor fills a different subset of
 * fields, and the fields it does not set keep their zero or null defaults.
 */
package bluetooth.driver.beatspirit;

public class DeviceInfo {

    /**
     * Device ID
     */
    public int deviceId;

    /**
     * Firmware version
     */
    public String firmwareVersion;

    /**
     * Battery mode
     */
    public byte batteryMode;

    /**
     * Battery percentage
     */
    public byte batteryEnergy;

    /**
     * Dial ID
     */
    public int idDial;

    /**
     * Time system ID
     */
    public int idTimeSystem;

    /**
     * Leaves idDial and idTimeSystem at zero.
     */
    public DeviceInfo(int deviceId, String firmwareVersion, byte batteryMode, byte batteryEnergy) {
        this.deviceId = deviceId;
        this.firmwareVersion = firmwareVersion;
        this.batteryMode = batteryMode;
        this.batteryEnergy = batteryEnergy;
    }

    /**
     * Leaves the identity and battery fields at zero, and firmwareVersion at null.
     */
    public DeviceInfo(int idDial, int idTimeSystem) {
        this.idDial = idDial;
        this.idTimeSystem = idTimeSystem;
    }

    public DeviceInfo(int deviceId, String firmwareVersion, byte batteryMode, byte batteryEnergy,
                      int idDial, int idTimeSystem) {
        this.deviceId = deviceId;
        this.firmwareVersion = firmwareVersion;
        this.batteryMode = batteryMode;
        this.batteryEnergy = batteryEnergy;
        this.idDial = idDial;
        this.idTimeSystem = idTimeSystem;
    }
}
