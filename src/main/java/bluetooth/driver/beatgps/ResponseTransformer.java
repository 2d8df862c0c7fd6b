package bluetooth.driver.beatgps;

import android.util.Log;
import android.util.Pair;

import com.annimon.stream.Stream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import name.velmevik.ble.Utils;

import rx.Observable;

import timber.log.Timber;

/**
 * Extends base class to collect Responses and perform base decoding (i.e. one transform gathers
 * and decoded File Block responses, the other one gathers BT Stick responses, etc. etc.)
 */
public interface ResponseTransformer extends Observable.Transformer<byte[], Response> {

    String TAG = "gps_ResponseTransformer";


    /**
     * Gathers all responses to the specific command and re-assembles them. Responses are numbered in each packet
     * and so can be re-ordered.
     */
    public class PacketsResponseTransformer implements ResponseTransformer {

        protected final Request request; // reference to the request, for the Operation
        protected final int serialWidth; // size of the serial number
        protected final int headPadding; // header padding
        protected final int blockSize;  // size of each block excluding serial number
        protected final int expectedBlocks; // total number of blocks to be read, known in advance, used to calculate when we can stop reading

        protected int numberOfBlocks;

        /**
         * Constructor
         *
         * @param request        Reference to the Request to which the response is coming
         * @param headPadding    Padding length, if any, before the 'DataPayload' (Some APIs have a couple of extra
         *                       response count or other response metadata before the actual data)
         * @param serialWidth    size of the serial number inside each block: it can be 1 (order up to 255), or 2 (order up to 65535)
         * @param blockSize      number of bytes inside each block apart from serial number
         * @param expectedBlocks total number of blocks that we're expecting to read
         */
        public PacketsResponseTransformer(Request request, int headPadding, int serialWidth, int blockSize, int expectedBlocks) {
            this.request = request;
            this.serialWidth = serialWidth;
            this.headPadding = headPadding;
            this.expectedBlocks = expectedBlocks;
            this.blockSize = blockSize;
            this.numberOfBlocks = 0;
        }

        /**
         * Collects packets keyed by their serial number, so blocks that arrive out of order are
         * put back in sequence. A repeated serial replaces the earlier payload.
         */
        class ResponseBuffer {
            private Map<Integer, byte[]> parts = new HashMap<>();

            void append(byte[] packet) {
                Timber.d("  APPEND: %s", Utils.toHex(packet));
                int order = 0;
                if (serialWidth == 1)
                    order = packet[headPadding] & 0xFF;
                else if (serialWidth == 2) {
                    // Two-byte serials are little-endian: bytes 0x34, 0x12 give 0x1234 (4660). Any
                    // other serialWidth leaves every key at 0.
                    order = (packet[headPadding] & 0xFF) | (packet[headPadding + 1] << 8 & 0xFF00);
                }
                // This counts packets received, not distinct serials, so a duplicate still counts
                // toward expectedBlocks. The counter lives on the transformer and is only zeroed
                // in the constructor.
                numberOfBlocks++;
                // build the key and save only the payload, without serial# and without the head padding
                parts.put(order, Arrays.copyOfRange(packet, serialWidth + headPadding, packet.length));
            }

            /**
             * Concatenates the payloads for serials 0 to numberOfBlocks - 1. A missing serial is
             * only logged and skipped, so the result gets shorter instead of being padded. Serials
             * outside that range are dropped.
             */
            Response toResponse() {
                Timber.d("  TO RESPONSE");
                return new Response(
                        request.operation,
                        Stream.ofRange(0, numberOfBlocks)
                                .map(integer -> new Pair<>(integer, parts.get(integer)))
                                .collect(
                                        ByteArrayOutputStream::new,
                                        (stream, pair) -> {
                                            int idx = pair.first;
                                            byte[] part = pair.second;
                                            if (part == null) {
                                                Timber.e("Part # %s  is missing", idx);
                                            } else {
                                                try {
                                                    stream.write(part);
                                                } catch (IOException e) {
                                                    Timber.e(e);
                                                }
                                            }
                                        }
                                )
                                .toByteArray()

                );
            }
        }

        @Override
        public Observable<Response> call(Observable<byte[]> source) {
            // takeUntil passes each packet on, appending it, before it tests the count, so the
            // packet that reaches expectedBlocks is included. With 3 expected, the third packet is
            // kept and then the stream completes. collect emits only on completion, so a source
            // that never completes and sends too few packets yields no response.
            return source
                    .takeUntil(block -> this.numberOfBlocks >= this.expectedBlocks)
                    .collect(ResponseBuffer::new, ResponseBuffer::append)
                    .map(ResponseBuffer::toResponse);
        }

    }


    /**
     * Gathers all responses to the File List command and re-assembles them. Responses are numbered in each packet
     * and so can be re-ordered.
     * This can't be merged with the other generic mechanism because of specific requirements of the File List:
     * block numbering starts from 1 and there's also a trailing/padding byte
     */
    public class FileListResponseTransformer implements ResponseTransformer {

        protected final Request request; // reference to the request, for the Operation
        protected final int serialWidth; // size of the serial number
        protected final int headPadding; // header padding
        protected final int tailPadding; // tail padding
        protected final int blockSize;  // size of each block excluding serial number
        protected final int expectedBlocks; // total number of blocks to be read, known in advance, used to calculate when we can stop reading

        /**
         * Left at Java's default of 0, as no constructor assignment sets it.
         */
        protected int numberOfBlocks;

        public FileListResponseTransformer(Request request, int headPadding, int serialWidth, int tailPadding, int blockSize, int expectedBlocks) {
            this.request = request;
            this.serialWidth = serialWidth;
            this.headPadding = headPadding;
            this.tailPadding = tailPadding;
            this.blockSize = blockSize;
            this.expectedBlocks = expectedBlocks;
        }

        class ResponseBuffer {
            private Map<Integer, byte[]> parts = new HashMap<>();

            void append(byte[] packet) {
                Timber.d("  APPEND: %s", Utils.toHex(packet));
                int order = 0;
                if (serialWidth == 1) {
                    order = packet[headPadding] & 0xFF;
                    Timber.d("Serial is %s  (from  %s)", order, packet[headPadding]);
                } else if (serialWidth == 2) {
                    order = (packet[headPadding] & 0xFF) | (packet[headPadding + 1] << 8 & 0xFF00);
                    Timber.d("Serial is %s (from %s,%s) ", order, packet[headPadding], packet[headPadding + 1]);
                }
                numberOfBlocks++;
                // build the key and save only the payload, without serial# and without any padding
                parts.put(order, Arrays.copyOfRange(packet, serialWidth + headPadding, packet.length - tailPadding));
            }

            /**
             * File List serials start at 1, so serials 1 to numberOfBlocks are joined and a block
             * numbered 0 is never used.
             */
            Response toResponse() {
                Timber.d("  TO RESPONSE");
                return new Response(
                        request.operation,
                        Stream.ofRange(1, numberOfBlocks + 1)
                                .map(integer -> new Pair<>(integer, parts.get(integer)))
                                .collect(
                                        ByteArrayOutputStream::new,
                                        (stream, pair) -> {
                                            int idx = pair.first;
                                            byte[] part = pair.second;
                                            if (part == null) {
                                                Timber.e("Part #%s is missing", idx);
                                            } else {
                                                try {
                                                    stream.write(part);
                                                } catch (IOException e) {
                                                    Timber.e(Log.getStackTraceString(e));
                                                }
                                            }
                                        }
                                )
                                .toByteArray()

                );
            }
        }

        @Override
        public Observable<Response> call(Observable<byte[]> source) {
            return source
                    .takeUntil(block -> this.numberOfBlocks >= this.expectedBlocks)
                    .collect(ResponseBuffer::new, ResponseBuffer::append)
                    .map(ResponseBuffer::toResponse);
        }

    }

    /**
     * Some static utilities used by multiple transformers
     */
    public class TransformerUtilities {


        /**
         * For each data packet, extracts its inner blocks, given the total data block size
         *
         * @return the list of blocks
         */
        public static ArrayList<byte[]> extractPayloadBlocks(byte[] payload, int datastart, int head_pad, int tail_pad, int block_size) {

            // Takes the bytes after datastart + head_pad as consecutive block_size slices and
            // leaves tail_pad bytes at the end. For example, length 25, datastart 2, head_pad 1,
            // tail_pad 2 and block_size 4 give (25 - 5) / 4 = 5 blocks, starting at index 3.
            ArrayList<byte[]> result = new ArrayList<>();
            int total_size = payload.length;
            // Integer division drops a trailing partial block. A negative count yields an empty
            // list, and a block_size of 0 throws ArithmeticException.
            int void_segments = (total_size - (datastart + head_pad + tail_pad)) / block_size;

            int blockidx = datastart + head_pad;
            for (int i = 0; i < void_segments; ++i) {
                result.add(Arrays.copyOfRange(payload, blockidx, blockidx + block_size));
                blockidx += block_size;
            }

            return result;
        }

    }


    /**
     * Emits the first packet that maps to a non-null Response and then unsubscribes. first()
     * signals NoSuchElementException if the source completes before any such packet arrives.
     */
    public class SimpleResponseTransformer implements ResponseTransformer {


        @Override
        public Observable<Response> call(Observable<byte[]> source) {
            return source
                    .map(Response::fromData)
                    .filter(response -> response != null)
                    .first();
        }
    }


}
