/*
 * Parses reassembled reply data into an Operation and a payload. fromData returns null, and logs
 * why, when the input is null or its command byte matches no Operation.
 */
package bluetooth.driver.beatsqrd;

import java.nio.ByteBuffer;
import java.util.Arrays;

import name.velmevik.ble.Utils;

import timber.log.Timber;

public class Response {

    private final static String TAG = "ResponseVital2";

    private final static byte fixedCD = (byte) 0xCD;
    private final static byte fixedDC = (byte) 0xDC;

    public Operation operation;
    public byte[] payload;


    public Response(Operation operation, byte[] payload) {
        this.operation = operation;
        this.payload = payload;
    }

    public Response() {
    }

    public static Response fromData(byte[] data) {

        if (data == null ) {
            Timber.e("Malformed packet");
            return null;
        }

        // data must hold at least five bytes; otherwise get(3) or get(4) throws
        // IndexOutOfBoundsException.
        ByteBuffer bb = ByteBuffer.wrap(data);

        // command at index 3, key at index 4
        byte command = bb.get(3);
        // key is read only for the error log.
        byte key = bb.get(4);
        // The payload starts at the command byte, so it keeps the command and key. For example,
        // ten bytes of data give a seven-byte payload.
        byte[] payload = Arrays.copyOfRange(data, 3, data.length);

        Operation op = Operation.fromByteCommand(command);
        if (op == null) {
            Timber.e("Unknown command: %s , key: %s , payload: %s",
                    Utils.toHex(new byte[]{command}),
                    Utils.toHex(new byte[]{key}),
                    Utils.toHex(payload)
            );
            return null;
        }

        return new Response(op, payload);
    }
}
