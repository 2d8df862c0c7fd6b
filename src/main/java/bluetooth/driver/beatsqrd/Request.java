/*
 * Builds the bytes written for one operation: the command id, followed by the payload when one is
 * given. Endpoint writes that single packet, installs the transformer created here to collect the
 * reply, and uses Type to decide whether a reply is awaited.
 */
package bluetooth.driver.beatsqrd;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.List;

import name.velmevik.ble.Utils;

import timber.log.Timber;

public class Request {

    protected Operation operation;
    protected byte[] payload;
    public final Type type;

    public Request(Operation operation, byte[] payload, Type type) {
        this.operation = operation;
        this.payload = payload;
        this.type = type;
    }

    private byte[] createMessage() {
        byte command = operation.getCommandId();

        // A null or empty payload yields the one-byte message. For example, command 0xA3 with
        // payload 01 02 becomes A3 01 02.
        if (payload != null && payload.length != 0) {
            // Comando seguito dal payload
            byte[] result = ByteBuffer.allocate(payload.length + 1).put(command).put(payload).array();
            Timber.d("Richiesta: %s", Utils.toHex(result));
            return result;
        }
        // Senza payload il messaggio è il solo comando
        return new byte[]{command};
    }

    public List<byte[]> build() {
        // The result is always a one-element list, so the writer sends the whole message as one
        // packet.
        return Collections.singletonList(createMessage());
    }

    public byte[] getData(){
        return createMessage();
    }

    public ResponseTransformer createTransformer() {
        return new ResponseTransformer.SimpleResponseTransformer(this);
    }

    /**
     * Endpoint treats every value other than NoResponse alike: it installs a transformer and waits
     * for a reply.
     */
    public static enum Type {
        Simple,
        MultiPartRequest,
        ACK,
        NoResponse
    }
}
