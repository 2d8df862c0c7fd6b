/*
 * Holds the serial number, battery level and firmware version decoded from device response
 * payloads, with setters that return the same object so calls can be chained.
 */
package bluetooth.driver.beatpro;

public class DeviceInformation
{
    public int deviceSerialNumber = 0;
    public byte batteryStatus = 0;
    public String firmwareVersion = "";

    /**
     * A payload that is null or does not parse as an int leaves the previous value, which is 0 by
     * default.
     */
    public DeviceInformation setDeviceSerialNumber(byte[] v)
    {
        String s = Response.payloadToString(v);

        if (s != null)
        {
            try
            {
                this.deviceSerialNumber = Integer.valueOf(s);
            }
            catch (Exception ignored)
            {
            }
        }

        return this;
    }

    /**
     * Byte.valueOf only accepts -128 to 127, so a payload such as 150 is ignored and the old value
     * kept.
     */
    public DeviceInformation setBatteryStatus(byte[] v)
    {
        String s = Response.payloadToString(v);

        if (s != null)
        {
            try
            {
                this.batteryStatus = Byte.valueOf(s);
            }
            catch (Exception ignored)
            {
            }
        }

        return this;
    }

    public DeviceInformation setFirmwareVersion(byte[] v)
    {
        this.firmwareVersion = Response.payloadToString(v);
        return this;
    }
}
