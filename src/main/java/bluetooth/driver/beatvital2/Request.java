/*
 * Holds one outgoing command and serializes it into a single framed packet for Endpoint's writer,
 * choosing a command or ACK header by type; it also supplies the transformer that decodes its
 * reply. Only the command id goes into the header, not the operation's key.
 */
package bluetooth.driver.beatvital2;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.List;

import name.velmevik.ble.Utils;

import timber.log.Timber;

public class Request {

    public enum Type {
        Simple,
        MultiPartRequest,
        ACK
    }

    public final Type type;
    protected Operation operation;
    protected byte[] payload;

    public Request(Operation operation, byte[] payload, Type type) {
        this.operation = operation;
        this.payload = payload;
        this.type = type;
    }

    private byte[] createMessage() {
        byte[] response;
        byte[] headerResp;

        // With no payload only the 5-byte header is sent, with its length field set to 2.
        if (this.payload == null) {
            headerResp = new Header(2, operation.getCommandId()).createHeader();

            response = ByteBuffer.allocate(5).put(headerResp).array();
            return response;
        }

        if (type != Type.ACK) {
            Timber.d("header");
            // The length field counts the payload plus 2; example: a 3-byte payload gives length 5
            // and an 8-byte packet cd 00 05 id 01 followed by the payload.
            headerResp = (new Header(1 + payload.length + 1, operation.getCommandId())).createHeader();
            response = ByteBuffer.allocate(5 + payload.length ).put(headerResp).put(payload).array();
        } else {
            Timber.d("ack header");
            // ACK frames count the payload plus 1 and use the 4-byte header; example: a 3-byte
            // payload gives length 4 and a 7-byte packet.
            headerResp = (new Header(this.payload.length + 1, operation.getCommandId())).createACKHeader();
            response = ByteBuffer.allocate(4 + payload.length ).put(headerResp).put(payload).array();
        }

        Timber.d("Richiesta: %s" , Utils.toHex(response));

        return response;
    }

    public List<byte[]> build() {
        byte[] packet = createMessage();
        return Collections.singletonList( ByteBuffer.allocate(packet.length).put(packet).array());
    }

    public byte[] getData(){

        byte[] data = this.createMessage();
        byte[] nextData = ByteBuffer.allocate(data.length).put(data).array();

        return nextData;
    }

    public ResponseTransformer createTransformer() {

        return new ResponseTransformer.SimpleResponseTransformer(this);
    }

}
