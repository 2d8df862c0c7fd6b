/*
 * Decodes one received frame into its operation and payload, returning null for null input or for
 * an unknown command/key pair.
 */
package bluetooth.driver.beatvital2;

import java.nio.ByteBuffer;
import java.util.Arrays;

import name.velmevik.ble.Utils;

import timber.log.Timber;

public class Response {
    private static final String TAG = "ResponseVital2";
    private static final byte fixedCD = (byte) 0xcd;
    private static final byte fixedDC = (byte) 0xdc;
    public Operation operation;
    public byte[] payload;


    public Response(Operation operation, byte[] payload) {
        this.operation = operation;
        this.payload = payload;
    }

    public Response() {
    }

    public static Response fromData(byte[] data) {


        if (data == null) {
            Timber.e("Malformed packet");
            return null;
        }

        ByteBuffer response = ByteBuffer.wrap(data);
        // Bytes 3 and 4 hold the command id and key; frames shorter than 5 bytes throw
        // IndexOutOfBoundsException.
        byte operatorId = response.get(3);
        byte key = response.get(4);

        // The kept payload starts at byte 3, so it still includes the command id and key.
        byte[] payload = Arrays.copyOfRange(data, 3, data.length);

        Operation op = Operation.fromByteCommand(operatorId, key);

        if (op == null) {

            Timber.e("Unknown command: %s , key: %s , payload: %s", Utils.toHex(new byte[]{operatorId}), Utils.toHex(new byte[]{key}), Utils.toHex(payload));
            return null;
        }
        return new Response(op, payload);
    }
}
