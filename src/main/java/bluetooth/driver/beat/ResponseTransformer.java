/*
 * Rx transformers that each reduce a stream of raw packets to one Response;
 * Request.createTransformer picks the one to use. Simple replies take the first packet that
 * decodes. Multi-part requests wait for a packet whose bytes 2 and 3 are equal. Multi-part
 * responses collect numbered parts until the chosen strategy reports the end, then join the parts
 * in serial order.
 */
package bluetooth.driver.beat;

import android.util.Pair;

import com.annimon.stream.Stream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import name.velmevik.ble.Utils;

import rx.Observable;

import timber.log.Timber;

interface ResponseTransformer extends Observable.Transformer<byte[], Response> {

    String TAG = "ResponseTransformer";

    /**
     * getValidPacketStartPoint is a fixed offset, and getValidPacketEndPoint is a length counted
     * from that offset, not an absolute end index.
     */
    interface ResponseHandlerStrategy<T> {

        boolean isResponseTerminated(byte[] bytes);

        int getNumberOfBlocksForResponse(byte[] bytes, int numberOfBlocksByteIndex);

        int getValidPacketStartPoint();

        int getValidPacketEndPoint(byte[] bytes);

    }

    class SimpleResponseTransformer implements ResponseTransformer {

        @Override
        public Observable<Response> call(Observable<byte[]> observable) {
            // Takes the first packet that decodes; if the source completes before one arrives,
            // first() signals NoSuchElementException.
            return observable.map(Response::fromData).filter(it -> it != null).first();
        }

    }

    class MultiPartRequestTransformer implements ResponseTransformer {

        @Override
        public Observable<Response> call(Observable<byte[]> observable) {
            // Packets shorter than four bytes always pass; longer ones pass only when bytes 2 and
            // 3 are equal. For example, 3 and 3 passes, while 3 and 1 is dropped.
            return observable.filter(data -> data.length < 4 || data[2] == data[3]).map(Response::fromData).filter(it -> it != null).first();
        }

    }

    class MultiPartResponseTransformer implements ResponseTransformer {

        private final Request request;
        private final int numberOfBlocksByteIndex;
        /**
         * Set only by the three-argument constructor, which Request.createTransformer uses.
         */
        private ResponseHandlerStrategy syncResponseHandlerStrategy;

        MultiPartResponseTransformer(Request request, int numberOfBlocksByteIndex) {
            this.request = request;
            this.numberOfBlocksByteIndex = numberOfBlocksByteIndex;
        }

        MultiPartResponseTransformer(Request request, int numberOfBlocksByteIndex, boolean common) {
            this.request = request;
            this.numberOfBlocksByteIndex = numberOfBlocksByteIndex;
            syncResponseHandlerStrategy = common ? new CommonSyncResponseHandlerStrategy() : new WorkoutSyncResponseHandlerStrategy();
        }

        @Override
        public Observable<Response> call(Observable<byte[]> observable) {
            // takeUntil also emits the terminating packet, so append sees it and logs the end
            // instead of storing it. collect emits one Response only once the stream completes.
            return observable
                    .takeUntil(data -> syncResponseHandlerStrategy.isResponseTerminated(data))
                    .collect(ResponseState::new, ResponseState::append)
                    .map(ResponseState::toResponse);
        }

        /**
         * Parts are keyed by serial number, so a repeated serial overwrites the earlier part.
         */
        class ResponseState {

            private int numberOfBlocks;
            private Map<Integer, byte[]> parts = new HashMap<>();

            void append(byte[] data) {
                Timber.d("APPEND: %s", Utils.toHex(data));
                byte command = data[0];
                byte key = data[1];
                // Masked to 0 to 255, so serials above 127 do not turn negative.
                int serial = (int) data[2] & 255;
                int length = (int) data[3] & 255;
                Timber.d("SERIAL: %s LENGTH: %s", serial, length);
                if (syncResponseHandlerStrategy.isResponseTerminated(data)) {
                    Timber.d("END OF RESPONSE");
                } else {
                    Timber.d("   OPERATION: %s", Operation.fromCommandAndKey(command, key));
                    // The block count is read only from serial 1. If that part never arrives,
                    // numberOfBlocks stays 0 and toResponse returns an empty payload.
                    if (serial == 1) {
                        numberOfBlocks = syncResponseHandlerStrategy.getNumberOfBlocksForResponse(data, numberOfBlocksByteIndex);
                        Timber.d("   NUMBER OF BLOCKS: %s", numberOfBlocks);
                    }
                    // With the common strategy, a packet whose byte 3 is 16 contributes bytes 4 to
                    // 19. The workout strategy always takes bytes 3 to 19. copyOfRange zero-fills
                    // past the array end.
                    parts.put(serial, Arrays.copyOfRange(data, syncResponseHandlerStrategy.getValidPacketStartPoint(), (syncResponseHandlerStrategy.getValidPacketStartPoint() + syncResponseHandlerStrategy.getValidPacketEndPoint(data))));
                }
            }

            Response toResponse() {
                Timber.d("  TO RESPONSE");
                // Walks serials 1 to numberOfBlocks in order. A missing part is logged and
                // skipped, which shortens the payload, and parts numbered above the block count
                // are dropped.
                return new Response(request.operation, Stream.ofRange(1, numberOfBlocks + 1).map(it -> new Pair<>(it, parts.get(it))).collect(ByteArrayOutputStream::new, (bytes, pair) -> {
                    int serial = pair.first;
                    byte[] payload = pair.second;
                    if (payload == null) {
                        Timber.e("Part #%s is missing", serial);
                    } else {
                        try {
                            Timber.d("ACCUMULATOR WRITES: %s", Utils.toHex(payload));
                            bytes.write(payload);
                        } catch (IOException e) {
                            Timber.e(e);
                        }
                    }
                }).toByteArray());
            }

        }

    }

    class CommonSyncResponseHandlerStrategy implements ResponseHandlerStrategy {

        // a key byte of 0xEE marks the end of the response
        @Override
        public boolean isResponseTerminated(byte[] bytes) {
            return bytes[1] == -18;
        }

        @Override
        public int getNumberOfBlocksForResponse(byte[] bytes, int numberOfBlocksByteIndex) {
            // A single unsigned byte, so at most 255 blocks.
            return (int) bytes[numberOfBlocksByteIndex] & 255;
        }

        @Override
        public int getValidPacketStartPoint() {
            return 4;
        }

        @Override
        public int getValidPacketEndPoint(byte[] bytes) {
            // Byte 3 gives how many payload bytes follow the four header bytes.
            return (int) bytes[3] & 255;
        }

    }

    class WorkoutSyncResponseHandlerStrategy implements ResponseHandlerStrategy {

        @Override
        public boolean isResponseTerminated(byte[] bytes) {
            // A serial byte of 0 ends a workout response.
            return bytes[2] == 0;
        }

        // block count is a little-endian 16-bit value
        @Override
        public int getNumberOfBlocksForResponse(byte[] bytes, int numberOfBlocksByteIndex) {
            // Bytes 0x34 and 0x01 give 0x0134, which is 308 blocks.
            return ((int) bytes[numberOfBlocksByteIndex] & 255) | ((int) bytes[numberOfBlocksByteIndex + 1] << 8 & 65280);
        }

        @Override
        public int getValidPacketStartPoint() {
            return 3;
        }

        @Override
        public int getValidPacketEndPoint(byte[] bytes) {
            // A fixed 17 bytes is taken from every packet, regardless of its content.
            return 17;
        }

    }

}
