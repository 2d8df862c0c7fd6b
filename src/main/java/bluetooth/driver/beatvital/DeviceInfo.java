/*
 * Holds device details in public final fields: a numeric id, the firmware version string, and the
 * battery mode and energy as raw bytes. toString joins all four into one line for logging.
 */
package bluetooth.driver.beatvital;

public class DeviceInfo {
  public final int deviceId;
  public final String firmwareVersion;
  /**
   * Java bytes are signed, so raw values above 127 in either battery field print as negative
   * numbers.
   */
  public final byte batteryMode;
  public final byte batteryEnergy;

  public DeviceInfo(int deviceId,
                    String firmwareVersion,
                    byte batteryMode,
                    byte batteryEnergy) {
    this.deviceId = deviceId;
    this.firmwareVersion = firmwareVersion;
    this.batteryMode = batteryMode;
    this.batteryEnergy = batteryEnergy;
  }

  @Override
  public String toString() {
    return "deviceID : " + deviceId +
        ", firmware version " + firmwareVersion +
        ", battery mode " + batteryMode +
        ", battery energy " + batteryEnergy;
  }
}
