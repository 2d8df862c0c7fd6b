/*
 * Turns the stream of raw device notifications into Response objects, in one of two ways chosen by
 * Request.createTransformer. SimpleTransformer parses each notification and stops at the first
 * whose opcode matches the request. DataSyncRequestTransformer feeds every notification into a
 * ResponseState, which rebuilds multi-block packets into one byte stream. It ends after five
 * seconds without a notification and emits that stream as a single Response.
 */
package bluetooth.driver.beatnextwatch;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import name.velmevik.ble.Utils;

import rx.Observable;
import rx.schedulers.Schedulers;

import timber.log.Timber;

interface ResponseTransformer extends Observable.Transformer<byte[], Response> {

    class SimpleTransformer implements ResponseTransformer {
        private final Request request;

        SimpleTransformer(Request request) {
            this.request = request;
        }

        @Override
        public Observable<Response> call(Observable<byte[]> responseObservable) {
            // Unparseable packets and replies to other commands are skipped; first() emits the
            // match and unsubscribes, and it signals an error if the source completes without one.
            return responseObservable
                    .map(Response::fromData)
                    .filter(r -> r != null && r.operation.equals(request.operation))
                    .first();
        }
    }

    class DataSyncRequestTransformer implements ResponseTransformer {
        private final Request request;

        DataSyncRequestTransformer(Request request) {
            this.request = request;
        }

        @Override
        public Observable<Response> call(Observable<byte[]> responseObservable) {
            // The timer restarts with each notification; after five silent seconds one empty array
            // is emitted, takeUntil passes it and completes, append ignores it, and collect then
            // hands the state to toResponse once.
            return responseObservable
                    .timeout(5, TimeUnit.SECONDS, Observable.just(new byte[]{}), Schedulers.computation())
                    .takeUntil(bytes -> bytes.length == 0)
                    .collect(ResponseState::new, ResponseState::append)
                    .map(ResponseState::toResponse);
        }

        /**
         * Accumulates a sync reply: a block starting with 0xab opens a packet whose header gives
         * its length, and following blocks are appended until that length is reached. Headers and
         * payloads of all packets end up back to back in packetDataOutputStream.
         */
        class ResponseState {
            ByteArrayOutputStream packetDataOutputStream;
            /**
             * Bytes still expected for the open packet; at zero, continuation blocks are dropped.
             */
            private int bytesLeftForPacket;
            private int numberOfBytes;
            private byte responseHeaderByte;
            private int serial;

            private int blockCounter;

            ResponseState() {
                packetDataOutputStream = new ByteArrayOutputStream();
                responseHeaderByte = (byte) 0xab;
                serial = blockCounter = 0;
            }

            void append(byte[] block) {
                if (block.length == 0) {
                    return;
                }

                if (responseHeaderByte == block[0]) {
                    /**
                     * A new packet started before the previous one was complete,
                     * so the missing blocks are padded with zeros.
                     */
                    if (bytesLeftForPacket > 0) {
                        try {
                            Timber.d("FILLING missing packet block with 0's for packet and block : %s - %s", serial, blockCounter + 1);
                            // This makes the cut-short packet still fill its declared length, so
                            // the packets after it stay at the offsets their headers imply.
                            packetDataOutputStream.write(new byte[bytesLeftForPacket]);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    // Counts every header block, including those of other operations, which return
                    // just below.
                    serial++;
                    Operation operation = Operation.fromByteCommand(new ArrayList<Byte>() {{
                        add(block[3]);
                        add(block[4]);
                    }});
                    if (operation != request.operation) {
                        return;
                    }
                    /**
                     * NOTE:
                     * +3 to the expected number of bytes is to account for header which
                     * is not included for each packet by device, but is included as one of
                     * the response payloads. This keeps consistency with how responses
                     * are received and processed.
                     */
                    numberOfBytes = ((block[1] & 0xff) << 8) | (block[2] & 0xff);
                    // A header length of 40 means 43 bytes: a 20-byte first block, a 20-byte
                    // second block and the first 3 bytes of a third are kept.
                    bytesLeftForPacket = numberOfBytes + 3;
                    blockCounter = 0;
                } else if (bytesLeftForPacket == 0) {
                    return;
                } else {
                    blockCounter++;
                }

                Timber.d("OPERATION: %s PACKET SERIAL: %s BLOCK NUMBER: %s", request.operation, serial, blockCounter);
                /**
                 * Bytes left for packet block can be greater because of response transmitted
                 * by device is non-uniform for specific packet blocks
                 */
                int endIndex = Math.min(bytesLeftForPacket, block.length);

                // Bytes past the packet's end within a block are discarded rather than carried
                // into the next packet.
                byte[] buffer2 = Arrays.copyOfRange(block, 0, endIndex);
                Timber.d("APPEND: %s", Utils.toHex(buffer2));
                try {
                    packetDataOutputStream.write(buffer2);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                bytesLeftForPacket -= buffer2.length;
            }

            /**
             * Runs once after collection ends; closing a ByteArrayOutputStream leaves its contents
             * readable, and if nothing was appended the Response has an empty payload.
             */
            Response toResponse() {
                Timber.d("TO RESPONSE");
                try {
                    packetDataOutputStream.close();
                } catch (IOException e) {
                    Timber.e("Error: %s", Log.getStackTraceString(e));
                }
                return new Response(request.operation, packetDataOutputStream.toByteArray());
            }
        }
    }
}
