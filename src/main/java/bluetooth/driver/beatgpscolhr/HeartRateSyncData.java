/*
 * Reads a little-endian average heart rate from content[count+17..18], and the sequence number
 * from bytes 5 and 6 whatever count is.
 */
package bluetooth.driver.beatgpscolhr;

public class HeartRateSyncData {
    public final int packetSequenceNumber;
    public final int averageHeartRate;

    public HeartRateSyncData(byte[] content, int count) {
        averageHeartRate = (content[count + 17] & 0xFF) | (content[count + 18] & 0xFF) << 8;

        packetSequenceNumber = (content[5] & 0xFF) | (content[6] & 0xFF) << 8;
    }

    public String toString() {
        return "averageHeartRate:" + averageHeartRate + " packetSequenceNumber:" + packetSequenceNumber;
    }
}
