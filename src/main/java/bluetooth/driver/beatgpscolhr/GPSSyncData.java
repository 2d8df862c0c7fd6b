package bluetooth.driver.beatgpscolhr;

/**
 * Decodes a GPS position from fixed offsets: longitude in bytes 0 to 4, latitude in bytes 5 to 9,
 * altitude in bytes 12 and 13.
 */
public class GPSSyncData {
    public final float longDegrees;
    public final int longDirection;
    public final float latDegrees;
    public final int latDirection;
    public final double altitude;
    public final int packetSequenceNumber;
    public final int longPrecision;
    public final int latPrecision;

    public GPSSyncData(byte[] content) {
        longPrecision = content[3] & 0xFF;
        // Degrees, minutes and seconds are added, with the precision byte in hundredths of a
        // second. Bytes 12, 30, 0, 50 give 12 + 0.5 + 50/360000, about 12.50014.
        longDegrees = (content[0] & 0xFF) + (content[1] & 0xFF)/60F + (content[2] & 0xFF)/3600F + longPrecision/360000F;
        // The degree values stay positive, and the sign is kept apart: 0 gives +1 and any other
        // byte gives -1.
        longDirection = (content[4] & 0xFF)== 0 ? 1 : -1;

        latPrecision = content[8] & 0xFF;
        latDegrees = (content[5] & 0xFF) + (content[6] & 0xFF)/60F + (content[7] & 0xFF)/3600F + latPrecision/360000F;
        latDirection = (content[9] & 0xFF)== 0 ? 1: -1;

        // Altitude is in tenths: bytes 0xE8, 0x03 give 1000, which is 100.0.
        altitude = ((double)((content[12] & 0xFF) | (content[13] & 0xFF) << 8))/ 10.0d;

        packetSequenceNumber = (content[5] & 0xFF) | (content[6] & 0xFF) << 8;
    }

    public String toString() {
        return "longPrecision:" + longPrecision + " longDegrees:" + longDegrees + " longDirection:" + longDirection + " latPrecision:" + latPrecision + " latDegrees:" + latDegrees + " latDirection:" + latDirection + " altitude:" + altitude + " packetSequenceNumber: "+packetSequenceNumber;
    }
}
