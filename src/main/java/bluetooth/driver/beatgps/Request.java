/*
 * Describes one outgoing command: an operation, its payload, and layout values that depend on
 * which constructor chose the type. createTransformer maps that type to the matching
 * ResponseTransformer and hands it the layout values. build turns the request into the packet that
 * the endpoint writes.
 */
package bluetooth.driver.beatgps;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.List;

import name.velmevik.ble.Utils;

public class Request {

    public enum Type {
        Simple,
        FileList,
        Packets
    }

    protected Type requestType;
    protected Operation operation;
    protected byte[] payload;

    protected int numberOfPacketsExpected;
    protected int headPadding;
    protected int serialWidth;
    protected int tailPadding;
    protected int blockSize;

    public ResponseTransformer createTransformer() {
        ResponseTransformer transformer;
        switch (requestType) {
            case Simple:
                transformer = new ResponseTransformer.SimpleResponseTransformer();
                break;
            case FileList:
                // FileList transformers also receive tailPadding, which Packets transformers do
                // not.
                transformer = new ResponseTransformer.FileListResponseTransformer(this, headPadding, serialWidth, tailPadding, blockSize, numberOfPacketsExpected);
                break;
            case Packets:
                transformer = new ResponseTransformer.PacketsResponseTransformer(this, headPadding, serialWidth, blockSize, numberOfPacketsExpected);
                break;
            default:
                transformer = null;
                break;
        }

        return transformer;
    }


    public Request(Operation operation, byte[] payload) {
        this.operation = operation;
        this.payload = payload;
        this.requestType = Type.Simple;
    }

    public Request(Operation operation, byte[] payload, int headPadding, int serialWidth, int tailPadding, int blockSize, int numFiles) {
        this.operation = operation;
        this.payload = payload;
        this.requestType = Type.FileList;
        this.serialWidth = serialWidth;
        this.headPadding = headPadding;
        this.tailPadding = tailPadding;
        this.blockSize = blockSize;
        this.numberOfPacketsExpected = numFiles;
    }

    public Request(Operation operation, byte[] payload, int numPackets) {
        this.operation = operation;
        this.payload = payload;
        this.requestType = Type.Packets;
        this.numberOfPacketsExpected = numPackets;
        // Default layout for Packets requests; setBPMRequest may replace these values afterwards.
        this.serialWidth = 2;
        this.headPadding = 1;
        this.tailPadding = 0;
        this.blockSize = 12;
    }

    /**
     * Only makes sense on a Packets request, because only that type's transformer reads these
     * values.
     */
    public void setBPMRequest() {
        this.serialWidth = 1;
        this.headPadding = 1;
        this.tailPadding = 0;
        this.blockSize = 1;
    }


    /**
     * The buffer is zero-filled, so command bytes plus payload must total at most 20 or ByteBuffer
     * throws. For example, a 2-byte command with a 4-byte payload leaves 14 trailing zero bytes.
     */
    public List<byte[]> build() {
        // One 20-byte packet: command followed by payload
        return Collections.singletonList(ByteBuffer.allocate(20)
                .put(operation.command.getBytes())
                .put(payload)
                .array());
    }

    @Override
    public String toString() {
        return "REQ {" + operation + "} classType:" + requestType + " payload:[" + Utils.toHex(payload) + "]";
    }
}
