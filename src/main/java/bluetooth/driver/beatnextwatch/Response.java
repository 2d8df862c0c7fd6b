/*
 * Parses one notification from the device into an opcode and payload. fromData reads the 16-bit
 * length and the opcode out of the five-byte header and looks up the Operation. It returns null
 * for packets shorter than five bytes or with unknown opcodes, and the transformers filter those
 * out. Two helpers render byte arrays as dotted decimal text or as a base-1000 number.
 */
package bluetooth.driver.beatnextwatch;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import name.velmevik.ble.Utils;

import timber.log.Timber;

public class Response {
    public final Operation operation;
    public final byte[] payload;

    public Response(Operation operation, byte[] payload) {
        this.operation = operation;
        this.payload = payload;
    }

    public static Response fromData(byte[] data) {
        if (data == null || data.length < 5) {
            Timber.e("Malformed packet");
            return null;
        }

        ByteBuffer b = ByteBuffer.wrap(data);
        List<Byte> command = new ArrayList<>();
        command.add(b.get(3));
        command.add(b.get(4));
        // The big-endian length counts the two opcode bytes plus the payload, so the payload ends
        // at index length + 3: a length of 6 selects bytes 5 to 8. If fewer bytes arrived,
        // copyOfRange pads the payload with zeros.
        int length = ((b.get(1) & 0xff) << 8) | (b.get(2) & 0xff);

        byte[] payload = data.length > 5 ? Arrays.copyOfRange(data, 5, length + 3) : new byte[]{};

        Operation o = Operation.fromByteCommand(command);
        if (o == null) {
            Timber.e("Unknown command from data: %s", Utils.toHex(data));
            return null;
        }
        return new Response(o, payload);
    }

    @Override
    public String toString() {
        return "RESP {" + operation + "} [" + Utils.toHex(payload) + "]";
    }

    /**
     * Prints each byte unsigned and joins them with dots: {1, 200, 3} gives 1.200.3.
     */
    static String unsignedByteArrayToString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            sb.append(bytes[i] & 0xff);
            if (i < bytes.length - 1) {
                sb.append(".");
            }
        }
        return sb.toString();
    }

    /**
     * Weights bytes by 10^9, 10^6, 10^3 and 1 in turn, so {1, 2, 3, 4} gives 1002003004.
     */
    static long unsignedByteArrayToIndex(byte[] bytes) {
        long multiplier = 1000000000;
        int res = 0;
        for (byte b: bytes) {
            res += (b & 0xff) * multiplier;
            multiplier /= 1000;
        }
        return res;
    }
}
