/*
 * Turns one operation and its payload into 20-byte packets and picks the transformer that reduces
 * the reply packets to a Response. Every packet starts with the operation's command and key bytes.
 * The Type decides whether the payload is split into numbered parts and which ResponseTransformer
 * createTransformer returns.
 */
package bluetooth.driver.beat;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import name.velmevik.ble.Utils;

public class Request {

    public enum Type {
        Simple,
        MultiPartRequest,
        MultiPartResponse
    }

    /**
     * Eighteen zero bytes, exactly the room left in a 20-byte packet after command and key.
     */
    public static final byte[] kPayloadZero = new byte[]{
            0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00,
            0x00, 0x00,
    };

    private static final int kPartSize = 16;

    public final Operation operation;
    public final byte[] payload;
    public final Type type;

    public Request(Operation operation, byte[] payload, Type type) {
        this.operation = operation;
        this.payload = payload;
        this.type = type;
    }

    /**
     * Simple and MultiPartResponse types produce one packet. A payload over 18 bytes overflows the
     * 20-byte buffer with BufferOverflowException, and a shorter one is zero-padded.
     */
    public List<byte[]> build() {
        switch (type) {
            case MultiPartRequest:
                // each packet carries the part count and its 1-based index before the payload slice
                int total = (int) Math.ceil((float) payload.length / kPartSize);
                return Stream.ofRange(0, total).map(index -> {
                    int bofs = index * kPartSize;
                    int eofs = bofs + kPartSize;
                    // Clamps the last slice to the payload end; the unused tail of that 20-byte
                    // packet stays zero.
                    if (payload.length < eofs) eofs = payload.length;
                    return ByteBuffer.allocate(20).put(operation.command).put(operation.key).put((byte) total).put((byte) (index + 1)).put(Arrays.copyOfRange(payload, bofs, eofs)).array();
                }).collect(Collectors.toList());
            default:
                return Collections.singletonList(ByteBuffer.allocate(20).put(operation.command).put(operation.key).put(payload).array());
        }
    }

    /**
     * For MultiPartResponse, the block count is read at byte 13 with the common strategy. Movement
     * syncs read it at byte 12, and last-workouts reads it at byte 15 with the workout strategy.
     * All other operations keep 13.
     */
    public ResponseTransformer createTransformer() {
        switch (type) {
            case MultiPartRequest:
                return new ResponseTransformer.MultiPartRequestTransformer();
            case MultiPartResponse:
                int bi = 13;
                boolean c = true;
                switch (operation) {
                    case kWSyncOpTodayMovement:
                    case kWSyncOpHistoryMovement:
                        bi = 12;
                        break;
                    case kWSyncOpLastWorkouts:
                        c = false;
                        bi = 15;
                        break;
                }
                return new ResponseTransformer.MultiPartResponseTransformer(this, bi, c);
            default:
                return new ResponseTransformer.SimpleResponseTransformer();
        }
    }

    @Override
    public String toString() {
        return "REQ {" + operation + "} classType:" + type + " payload:[" + Utils.toHex(payload) + "]";
    }

}
