/*
 * Reads a fixed little-endian layout: four 32-bit ints at offsets 0, 4, 8 and 12, then one
 * unsigned byte at 16.
 */
package bluetooth.driver.beat;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class RealtimeData {

    public final int steps;
    public final int calories;
    public final int distance;
    public final int activity;
    public final int heartRate;

    /**
     * data must hold at least 17 bytes, or the absolute reads throw IndexOutOfBoundsException.
     */
    public RealtimeData(byte[] data) {

        ByteBuffer buf = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);

        steps = buf.getInt(0);
        calories = buf.getInt(4);
        distance = buf.getInt(8);
        activity = buf.getInt(12);
        // The mask keeps the value in 0 to 255, so byte 0xB4 reads as 180, not -76.
        heartRate = (int) buf.get(16) & 0xff;

    }

    @Override
    public String toString() {
        return "steps:" + steps + " calories:" + calories + " distance:" + distance + " activity:" + activity + " hr:" + heartRate;
    }

}
