/*
 * Pairs an operation decoded from a packet's first two bytes with the remaining bytes as its
 * payload.
 */
package bluetooth.driver.beat;

import java.nio.ByteBuffer;
import java.util.Arrays;

import name.velmevik.ble.Utils;

import timber.log.Timber;

public class Response {

    private static final String TAG = "GHWDriverBeatIWearable";

    public final Operation operation;
    public final byte[] payload;

    public Response(Operation operation, byte[] payload) {
        this.operation = operation;
        this.payload = payload;
    }

    /**
     * Returns null instead of throwing for null input, input shorter than 2 bytes, or an unknown
     * command/key pair; the transformers filter these nulls out. A 2-byte packet yields an empty
     * payload.
     */
    public static Response fromData(byte[] data) {
        if (data == null || data.length < 2) {
            Timber.e("Malformed packet");
            return null;
        }
        ByteBuffer buffer = ByteBuffer.wrap(data);
        byte command = buffer.get(0);
        byte key = buffer.get(1);
        byte[] payload = Arrays.copyOfRange(data, 2, data.length);
        Operation operation = Operation.fromCommandAndKey(command, key);
        if (operation == null) {
            Timber.e("Unknown command: %s key: %s payload: %s", command, key, Utils.toHex(payload));
            return null;
        }
        return new Response(operation, payload);
    }

    @Override
    public String toString() {
        return "RESP {" + operation + "} [" + Utils.toHex(payload) + "]";
    }

}
