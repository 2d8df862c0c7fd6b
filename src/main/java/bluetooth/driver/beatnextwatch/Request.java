/*
 * Turns a command and its payload into the byte packets written to the device, and picks the
 * transformer that reassembles the device's reply. build frames the opcode behind a three-byte
 * header. Multi-part requests split the payload into 15-byte chunks, and only the first chunk
 * carries the header. Every other type goes out as one packet. createTransformer pairs
 * MultiPartResponse with the collecting transformer and every other type with the single-reply
 * one.
 */
package bluetooth.driver.beatnextwatch;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import name.velmevik.ble.Utils;

import rx.Observable;

import timber.log.Timber;

public class Request {
    private final boolean responseRequired;
    /**
     * Written as header byte 2; in the single-packet case it also sizes the buffer, so it must
     * equal the two opcode bytes plus the payload length.
     */
    private byte requestRelevantBytes;

    public enum Type {
        Simple,
        MultiPartRequest,
        MultiPartResponse
    }
    /**
     * The header is the 0xab marker, a zero byte, the length byte and the two opcode bytes; with
     * 20-byte packets this leaves 15 payload bytes per chunk.
     */
    private static final int headerSize = 5;
    private static final int fullPacketSize = 20;
    public final Operation operation;
    public final byte[] payload;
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
                requests = new ArrayList<>();
                // Observable.just emits synchronously on subscribe, so the list is complete before
                // the return below.
                Observable.just(payload)
                        .subscribe(input -> {
                            int index = 0;
                            // An empty payload skips the loop and yields an empty list, so nothing
                            // is sent.
                            while (index < input.length) {
                                // A 32-byte payload gives chunks 0 to 15, 15 to 30 and 30 to 32;
                                // only the last chunk may be shorter than 15.
                                int endIndex = index + fullPacketSize - headerSize;
                                if (endIndex > input.length) {
                                    endIndex = input.length;
                                }
                                byte[] packetContents = Arrays.copyOfRange(input, index, endIndex);
                                index = endIndex;
                                ByteBuffer requestBuilder;
                                // Only the first packet gets the header, so it is at most 20
                                // bytes; later packets carry bare payload bytes.
                                if (requests.isEmpty()) {
                                    requestBuilder = ByteBuffer.allocate(packetContents.length + headerSize);
                                    requestBuilder.put((byte) 0xab)
                                            .put((byte) 0x00)
                                            .put(requestRelevantBytes)
                                            .put(operation.getCommand().array());
                                } else {
                                    requestBuilder = ByteBuffer.allocate(packetContents.length);
                                }
                                Timber.d("Adding %s to request", Utils.toHex(packetContents));
                                requestBuilder.put(packetContents);
                                // Every chunk carries the same responseRequired flag.
                                requests.add(new RequestPayload(requestBuilder.array(), responseRequired));
                            }
                        });
                return requests;
            // A 4-byte payload needs requestRelevantBytes of 6, giving a 9-byte packet: 0xab, 0,
            // 6, two opcode bytes, four payload bytes.
            default:
                // Simple and MultiPartResponse requests are sent as a single packet
                return Collections.singletonList(new RequestPayload(
                        ByteBuffer.allocate(requestRelevantBytes + 3)
                                .put((byte) 0xab)
                                .put((byte) 0x00)
                                .put(requestRelevantBytes)
                                .put(operation.getCommand().array())
                                .put(payload)
                                .array(),
                        responseRequired));
        }
    }

    /**
     * MultiPartResponse replies arrive as several notifications that have to be stitched together;
     * all other types finish on the first matching packet.
     */
    public ResponseTransformer createTransformer() {
        if (type.equals(Type.MultiPartResponse)) {
            return new ResponseTransformer.DataSyncRequestTransformer(this);
        } else {
            return new ResponseTransformer.SimpleTransformer(this);
        }
    }

    /**
     * Non-static inner class, so each instance keeps a reference to the Request that built it.
     */
    public class RequestPayload {
        public final byte[] data;
        final boolean requiresResponse;
        
        RequestPayload(byte[] data, boolean requiresResponse) {
            this.data = data;
            this.requiresResponse = requiresResponse;
        }
    }

    @Override
    public String toString() {
        return "REQ {" + operation + "} classType:" + type + " payload:[" + Utils.toHex(payload) + "]";
    }
}
