/*
 * Parses one notification into an operation and payload, and offers helpers that render raw bytes
 * as text or a number. fromData() takes the command from byte 2 and a length from byte 3, and
 * returns null when the data is null, shorter than 2 bytes or names no known Operation.
 */
package bluetooth.driver.beatgpscolhr;

import java.nio.ByteBuffer;
import java.util.Arrays;

import name.velmevik.ble.Utils;

import timber.log.Timber;

@SuppressWarnings("WeakerAccess")
public class Response {
    private static final String TAG = "BeatGPSColHR/Response";
    public final Operation operation;
    public final byte[] payload;

    public Response(Operation operation, byte[] payload) {
        this.operation = operation;
        this.payload = payload;
    }

    public static Response fromData(byte[] data) {
        if (data == null || data.length < 2) {
            Timber.e("Malformed packet");
            return null;
        } else {
            ByteBuffer buf = ByteBuffer.wrap(data);
            byte command = buf.get(2);
            int end = buf.get(3) & 0xFF;


            // Copies end + 1 bytes starting at index 4, so a length byte of 3 yields bytes 4-7;
            // copyOfRange pads with zeros past the end of data.
            byte[] payload = Arrays.copyOfRange(data, 4, end + 5);

            Operation operation = Operation.fromByteCommand(command);
            if (operation != null) {
                return new Response(operation, payload);
            } else {
                Timber.e("Unknown command from data: %s", Utils.toHex(data));
                return null;
            }
        }
    }

    @Override
    public String toString() {
        return "RESP {" + operation + "} [" + Utils.toHex(payload) + "]";
    }

    public static String payloadToString(byte[] payload) {
        String out = "";
        try {
            // Any failure, including a null payload, leaves the empty string.
            out = new String(payload, "UTF-8");
        } catch (Exception e) {
        }

        return out;
    }

    public static String unsignedByteArrayToString(byte[] bytes) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            // Unsigned values joined by dots: {1, (byte) 0xFF} gives "1.255".
            sb.append(bytes[i] & 0xFF);
            if (i < bytes.length - 1) {
                sb.append(".");
            }
        }
        return sb.toString();
    }

    public static long unsignedByteArrayToIndex(byte[] bytes) {
        long total = 0L;
        // Weights run 10^9, 10^6, 10^3, 1, then 0 by integer division, so only the first four
        // bytes count: {1, 2, 3} gives 1002003000.
        long weight = 1000 * 1000 * 1000;
        for (int i = 0; i < bytes.length; i++) {
            total += (bytes[i] & 0xFF) * weight;
            weight /= 1000;
        }
        return total;
    }
}
