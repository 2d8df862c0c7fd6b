/*
 * Pairs a recognised operation with its reply payload. fromData parses raw notification bytes into
 * a Response, or returns null for input it cannot parse.
 */
package bluetooth.driver.beatgps;

import java.util.Arrays;

import name.velmevik.ble.Utils;

import timber.log.Timber;

public class Response {

    private static String TAG = "beatgps.Response";

    public final Operation operation;
    public final byte[] payload;

    public Response(Operation operation, byte[] payload) {
        this.operation = operation;
        this.payload = payload;
    }

    public static Response fromData(byte[] data) {
        // Rejects input shorter than 2 bytes before the operation lookup reads it.
        if (data == null || data.length < 2) {
            Timber.e("Malformed packet");
            return null;
        }

        Operation operation = Operation.operationFromResponseBytes(data);

        if (operation == null) {
            Timber.e("Unknown response in raw message: %s", Utils.toHex(data));
            return null;
        }

        // Drops as many leading bytes as responseKey has characters. For example, a 5-byte packet
        // with a 2-character key leaves a 3-byte payload.
        byte[] payload = Arrays.copyOfRange(data, operation.responseKey.length(), data.length);

       return new Response(operation, payload);
    }

    @Override
    public String toString() {
        return "RESP {" + operation + "} [" + Utils.toHex(payload) + "]";
    }

}
