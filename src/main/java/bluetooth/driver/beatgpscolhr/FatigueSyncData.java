/*
 * Decodes one fatigue record. Its fields are unsigned little-endian values read from
 * content[count+13] onward. The packet sequence number always comes from bytes 5 and 6, whatever
 * count is.
 */
package bluetooth.driver.beatgpscolhr;

public class FatigueSyncData {
    public final int packetSequenceNumber;
    public final int sdnn;
    public final int rmssd;
    public final int pnn50;
    public final int mean_hrv;
    public final int fatigue;

    public FatigueSyncData(byte[] content, int count) {
        // Bytes 0x10, 0x02 give 0x0210, which is 528; content needs count+27 bytes.
        sdnn = (content[count + 13] & 0xFF) | (content[count + 14] & 0xFF) << 8;
        rmssd = (content[count + 15] & 0xFF) | (content[count + 16] & 0xFF) << 8 | (content[count + 17] & 0xFF) << 8 | (content[count + 18] & 0xFF) << 8;
        pnn50 = (content[count + 19] & 0xFF) | (content[count + 20] & 0xFF) << 8 | (content[count + 21] & 0xFF) << 8 | (content[count + 22] & 0xFF) << 8;
        mean_hrv = (content[count + 23] & 0xFF) | (content[count + 24] & 0xFF) << 8;
        fatigue = (content[count + 25] & 0xFF) | (content[count + 26] & 0xFF) << 8;

        packetSequenceNumber = (content[5] & 0xFF) | (content[6] & 0xFF) << 8;
    }

    public String toString() {
        return "sdnn:" + sdnn + " rmssd:" + rmssd + " pnn50:" + pnn50 + " mean_hrv:" + mean_hrv +
                " fatigue:" + fatigue + " packetSequenceNumber: " + packetSequenceNumber;
    }
}
