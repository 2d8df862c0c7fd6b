/*
 * Frames a command for the device into fixed-size write packets and picks the transformer that
 * will reassemble the reply. Each request begins with a 4-byte header: 33, 0xFF, the operation's
 * command byte and requestRelevantBytes. build() spreads a MultiPartRequest payload over as many
 * 20-byte packets as needed, with the header only in the first; other types go out as one 21-byte
 * packet. createTransformer() chooses between the two ResponseTransformer implementations from the
 * operation and the first payload byte.
 */
package bluetooth.driver.beatgpscolhr;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import name.velmevik.ble.Utils;

import timber.log.Timber;

@SuppressWarnings("WeakerAccess")
public class Request {
    /**
     * Header length; the first multi-part packet has room for only fullPacketSize - headerSize =
     * 16 payload bytes.
     */
    private static final int headerSize = 4;
    private static final int fullPacketSize = 20;
    public static final byte[] kPayloadZero = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};


    public byte requestRelevantBytes;

    public class RequestPayload {
        public final byte[] data;
        public final boolean requiresResponse;

        public RequestPayload(byte[] data, boolean requiresResponse) {
            this.data = data;
            this.requiresResponse = requiresResponse;
        }
    }

    public enum Type {
        Simple,
        MultiPartRequest,
        MultiPartResponse;
    }

    public final Operation operation;
    public final byte[] payload;
    public final boolean responseRequired;

    public final Type type;

    public Request(Operation operation, byte requestRelevantBytes, byte[] payload, Type type, boolean responseRequired) {
        this.operation = operation;
        this.payload = payload;
        this.type = type;
        this.responseRequired = responseRequired;
        this.requestRelevantBytes = requestRelevantBytes;
    }

    public List<RequestPayload> build() {
        List<RequestPayload> requests;
        switch (type) {
            case MultiPartRequest:
                // Header plus payload divided into 20-byte packets and rounded up: a 40-byte
                // payload gives ceil(44 / 20) = 3 packets.
                int numberOfPackets = (int) Math.ceil(((float) (payload.length + headerSize)) / ((float) fullPacketSize));
                requests = Stream.ofRange(0, numberOfPackets).map(packetSerial -> {
                    int totalPacketLength = packetSerial == 0 ? fullPacketSize - headerSize : fullPacketSize;
                    // Packet 0 starts at payload offset 0 and packet n after it at 16 + 20 * (n -
                    // 1), so 40 bytes are sliced 0-16, 16-36 and 36-40.
                    int offset = packetSerial == 0 ? 0 : totalPacketLength * (packetSerial - 1) + fullPacketSize - headerSize;
                    int startOfData = offset;
                    // Clipped to the payload length, so the last slice can be short; the rest of
                    // its 20-byte buffer stays zero, because array() returns the whole backing
                    // array.
                    int endOfData = startOfData + totalPacketLength < payload.length ? startOfData + totalPacketLength : payload.length;


                    ByteBuffer buf = ByteBuffer.allocate(fullPacketSize);

                    if (packetSerial == 0) {
                        buf.put((byte) 33).put((byte) 0xff).put(operation.command).put(requestRelevantBytes);
                    }

                    Timber.d(" start: %s end: %s partSize: %s", startOfData, endOfData, totalPacketLength);
                    buf.put(Arrays.copyOfRange(payload, startOfData, endOfData));

                    return new RequestPayload(buf.array(), responseRequired);
                }).collect(Collectors.toList());

                break;
            case Simple:
            case MultiPartResponse:
            default:
                // 4 header bytes plus at most 17 payload bytes; a longer payload makes put throw
                // BufferOverflowException, and a shorter one leaves zero padding.
                int size = 21;
                ByteBuffer buf = ByteBuffer.allocate(size);
                requests = Collections.singletonList(new RequestPayload(buf.put((byte) 33).put((byte) 0xff).put(operation.command).put(requestRelevantBytes).put(payload).array(), responseRequired));
        }
        return requests;
    }

    public ResponseTransformer createTransformer() {

        // payload[0] is read only for the three sync operations because of short-circuit
        // evaluation; the sync transformer also needs payload bytes 4 to 7.
        if ((operation == Operation.kWGOpHealthDataSync || operation == Operation.kWGOpGPSDataSync || operation == Operation.kWGOpECGDataSync) && (payload[0] == 1)) {
            return new ResponseTransformer.SyncResponseTransformer(this, 3);
        } else {
            return new ResponseTransformer.MultiPartResponseTransformer(this, 3);
        }
    }


    @Override
    public String toString() {
        return "REQ {" + operation + "} classType:" + type + " payload:[" + Utils.toHex(payload) + "]";
    }
}
