package bluetooth.driver.beatspirit;

import android.util.Log;

public class Response {
    
    private static final String TAG = "BeatSpiritResponse";

    /**
     * Operation id response.
     */
    public Operation operation;

    /**
     * Byte response contents.
     */
    public byte[] payload;


    public Response(Operation operation, byte[] body) {
        this.operation = operation;
        this.payload = body;
    }

    /**
     * Leaves operation and payload null.
     */
    public Response() {
    }

    /**
     * Keeps the whole packet, header included, as payload. Returns null for null or short data,
     * and operation is null for an unknown opcode.
     */
    public static Response fromData(byte[] data) {
        // The opcode is at index 4, so at least 5 bytes are required.
        if (data == null || data.length < 5) {
            Log.e(TAG, "Malformed packet");
            return null;
        }

        byte cmdId = data[4];
        Operation op = Operation.fromByteCommand(cmdId);

        return new Response(
            op,
            data
        );
    }
}
