/*
 * Reassembles the byte arrays a device sends back into a single Response for a Request. Each
 * transformer feeds the arrays through takeUntil into collect, where a per-subscription
 * ResponseState appends the useful bytes of each array to a buffer; collect emits once the stream
 * completes, and the Response carries the request's operation. The termination flag lives in a
 * strategy object owned by the transformer: ResponseState.append sets it and the takeUntil
 * predicate reads it. MultiPartResponseTransformer reads one length-prefixed reply, while
 * SyncResponseTransformer gathers a counted run of packets derived from the request's id range.
 */
package bluetooth.driver.beatgpscolhr;

import android.util.Log;

import com.google.common.math.IntMath;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.RoundingMode;
import java.util.Arrays;

import name.velmevik.ble.Utils;

import rx.Observable;

import timber.log.Timber;

interface ResponseTransformer extends Observable.Transformer<byte[], Response> {
    final static String TAG = "ResponseTransformer";

    class MultiPartResponseTransformer implements ResponseTransformer {

        String TAG = "MPartResponseTransformer";
        private final Request request;
        private final int numberOfBlocksByteIndex;
        private CommonSyncResponseHandlerStrategy syncResponseHandlerStrategy;

        MultiPartResponseTransformer(Request request, int numberOfBlocksByteIndex) {
            this.request = request;
            this.numberOfBlocksByteIndex = numberOfBlocksByteIndex;
            this.syncResponseHandlerStrategy = new CommonSyncResponseHandlerStrategy();
        }

        class ResponseState {
            Operation operation;
            ByteArrayOutputStream packetDataOutputStream = new ByteArrayOutputStream();
            private int numberOfBytes;
            private int bytesLeft;
            int serial = 0;


            /**
             * An empty buffer marks the first array, which sets the operation and the byte count
             * from bytes 2 and 3; each later array only advances serial.
             */
            void append(byte[] data) {
                if (packetDataOutputStream.size() == 0) {
                    operation = Operation.fromByteCommand(data[2]);
                    numberOfBytes = data[3] & 0xFF;
                    bytesLeft = numberOfBytes;
                    serial = 0;
                } else {
                    serial++;
                }
                Timber.d("OPERATION: %s SERIAL: %s", operation, serial);
                // Packet 0 skips its 4 header bytes and both cases are capped by bytesLeft: with a
                // length byte of 30 and 20-byte arrays, packet 0 keeps bytes 4-19 (16), leaving
                // 14, and packet 1 keeps its first 14, reaching 0.
                byte[] chunk = Arrays.copyOfRange(data, syncResponseHandlerStrategy.getValidPacketStartPoint(serial), syncResponseHandlerStrategy.getValidPacketEndPoint(data.length, bytesLeft, serial));
                Timber.d("APPEND: %s", Utils.toHex(chunk));
                try {
                    packetDataOutputStream.write(chunk);
                    bytesLeft -= chunk.length;
                    // Sets the flag the takeUntil predicate reads; closing a ByteArrayOutputStream
                    // has no effect, so toByteArray still works afterwards.
                    if (syncResponseHandlerStrategy.isResponseTerminated(bytesLeft)) {
                        Timber.d("END OF RESPONSE");
                        packetDataOutputStream.close();
                    }
                } catch (IOException e) {
                    Timber.e("Error: %s", Log.getStackTraceString(e));
                }
            }

            Response toResponse() {
                Timber.d("  TO RESPONSE");
                // Uses the request's operation; the one parsed from byte 2 only appears in the
                // log.
                return new Response(request.operation, packetDataOutputStream.toByteArray());
            }
        }

        @Override
        public Observable<Response> call(Observable<byte[]> observable) {
            // RxJava's takeUntil(predicate) passes each array downstream before testing it, so
            // append has already updated the flag for that array; the flatMap only logs and
            // re-emits.
            return observable.takeUntil((s) -> syncResponseHandlerStrategy.isResponseTerminated())
                    .flatMap(s -> {
                        Timber.d("OPERATION: %s DATA: %s", request.operation, Utils.toHex(s));
                        return Observable.just(s);
                    }).collect(ResponseState::new, ResponseState::append).map(ResponseState::toResponse);
        }
    }

    class SyncResponseTransformer implements ResponseTransformer {

        private String TAG = "SyncResponseTransformer";
        private final Request request;
        private final int numberOfBytesForPacketIndex;
        private DataSyncResponseHandlerStrategy syncResponseHandlerStrategy;

        SyncResponseTransformer(Request request, int numberOfBytesForPacketIndex) {
            this.request = request;
            this.numberOfBytesForPacketIndex = numberOfBytesForPacketIndex;
            // Start and end ids are little-endian 16-bit values in payload bytes 4-5 and 6-7.
            int sid = (((int) request.payload[5] & 0xFF) << 8) | ((int) request.payload[4] & 0xFF);
            int eid = (((int) request.payload[7] & 0xFF) << 8) | ((int) request.payload[6] & 0xFF);
            // An end id at or below the start wraps by 4096: start 4090 and end 5 give 4101 - 4090
            // = 11 packets, and equal ids give 4096.
            eid = eid <= sid ? eid + 4096 : eid;
            this.syncResponseHandlerStrategy = new DataSyncResponseHandlerStrategy(eid - sid);
        }

        class ResponseState {
            Operation operation = request.operation;
            /**
             * Arrays starting 0x23 0xFF open a packet; any other array is treated as a
             * continuation block of the current packet.
             */
            private byte[] responseHeader = {(byte) 0x23, (byte) 0xFF};
            private byte[] invalidDate = {(byte) 0x23, (byte) 0x23, (byte) 0x23, (byte) 0x23, (byte) 0x23};
            private byte[] invalidDateF = {(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF};
            ByteArrayOutputStream packetDataOutputStream = new ByteArrayOutputStream();
            private int numberOfBytes;
            private int bytesLeftForPacket;
            private int blockCounter = 0;
            int serial = 0;


            void append(byte[] data) {
                if (Arrays.equals(responseHeader, Arrays.copyOfRange(data, 0, 2))) {
                    byte[] dateBlock = Arrays.copyOfRange(data, 7, 12);
                    // A packet is accepted only for the request's operation and when bytes 7-11
                    // are neither all 0x23 nor all 0xFF; a rejected packet is not counted against
                    // the packets left.
                    if (Operation.fromByteCommand(data[2]) == operation && !(Arrays.equals(invalidDate, dateBlock) || Arrays.equals(invalidDateF, dateBlock))) {
                        numberOfBytes = data[numberOfBytesForPacketIndex] & 0xFF;
                        if (operation == Operation.kWGOpGPSDataSync) {
                            // For GPS the length drops by 14 for each step byte 13 is below 15:
                            // length 224 with byte 13 = 10 gives 224 - 70 = 154.
                            numberOfBytes = numberOfBytes - (14 * (15 - (data[13] & 0xff)));
                        }
                        bytesLeftForPacket = numberOfBytes + 4; //0x4 -> header
                        // Packet serial, little-endian in bytes 5-6, is used only in the log.
                        serial = (((int) data[6] & 0xFF) << 8) | ((int) data[5] & 0xFF);
                        blockCounter = 0;
                        syncResponseHandlerStrategy.decreasePacketsLeft();
                    } else {
                        return;
                    }
                } else if (bytesLeftForPacket != 0) {
                    blockCounter++;
                } else {
                    return;
                }
                Timber.d("OPERATION: %s PACKET SERIAL: %s BLOCK NUMBER: %s  PACKETS LEFT: %s", operation, serial, blockCounter, syncResponseHandlerStrategy.leftPacketCounter);
                // Copies from index 0, so each packet keeps its 4 header bytes in the output; a
                // length of 30 means 34 bytes, 20 from the first array and 14 from the next.
                byte[] chunk = Arrays.copyOfRange(data, 0, syncResponseHandlerStrategy.getValidPacketEndPoint(data.length, bytesLeftForPacket));

                try {
                    Timber.d("APPEND: %s", Utils.toHex(chunk));
                    packetDataOutputStream.write(chunk);
                    bytesLeftForPacket -= chunk.length;
                    // True only when this packet is complete and no counted packets remain.
                    if (syncResponseHandlerStrategy.isResponseTerminated(bytesLeftForPacket)) {
                        Timber.d("END OF RESPONSE");
                        packetDataOutputStream.close();
                    }
                } catch (IOException e) {
                    Timber.e("Error: %s", Log.getStackTraceString(e));
                }
            }

            Response toResponse() {
                Timber.d("  TO RESPONSE");
                return new Response(request.operation, packetDataOutputStream.toByteArray());
            }
        }

        @Override
        public Observable<Response> call(Observable<byte[]> observable) {
            return observable.takeUntil((s) -> syncResponseHandlerStrategy.isResponseTerminated())
                    .collect(ResponseState::new, ResponseState::append).map(ResponseState::toResponse);
        }
    }

    interface ResponseHandlerStrategy<T> {
        boolean isResponseTerminated();
    }

    class CommonSyncResponseHandlerStrategy implements ResponseHandlerStrategy {
        private boolean responseIsTerminated = false;

        /**
         * First block holds 16 bytes after the header and each further block 20: a length byte of
         * 50 gives 1 + ceil(34 / 20) = 3 blocks.
         */
        public int getNumberOfBlocksForResponse(byte[] data, int numberOfBytesForPacketIndex) {
            int value = (data[numberOfBytesForPacketIndex] & 0xFF);
            int numberOfByteLeftToFetch = value - 16;
            int numberOfBlocksForAddition = 0;
            boolean isAdditionalPacketsRequired = numberOfByteLeftToFetch > 0;
            if (isAdditionalPacketsRequired) {
                numberOfBlocksForAddition = IntMath.divide(numberOfByteLeftToFetch, 20, RoundingMode.CEILING);
            }
            return 1 + numberOfBlocksForAddition;
        }

        public boolean isResponseTerminated(int bytesLeft) {
            // Assigns as well as returns, so every call updates the flag that the no-argument
            // overload reports.
            return responseIsTerminated = bytesLeft <= 0;
        }

        @Override
        public boolean isResponseTerminated() {
            return responseIsTerminated;
        }

        public int getValidPacketStartPoint(int packetSerial) {
            return packetSerial == 0 ? 4 : 0;
        }

        /**
         * Packet 0's end includes the 4 header bytes it skips, so either way at most bytesLeft
         * payload bytes are copied.
         */
        public int getValidPacketEndPoint(int packetSize, int bytesLeft, int packetSerial) {
            if (packetSerial == 0) {
                int size = bytesLeft + 4; //0x4 -> header
                return packetSize > size ? size : packetSize;
            }

            return packetSize > bytesLeft ? bytesLeft : packetSize;
        }
    }

    class DataSyncResponseHandlerStrategy implements ResponseHandlerStrategy {
        private int leftPacketCounter;
        private boolean responseIsTerminated = false;

        /**
         * Starts at the count from the request's id range; each accepted packet header lowers it
         * by one.
         */
        public DataSyncResponseHandlerStrategy(int packetNumber) {
            this.leftPacketCounter = packetNumber;
        }

        public int getNumberOfBlocksForResponse(int packetSize) {
            int firstBlockOffset = 16;
            int length = packetSize - firstBlockOffset;
            // Same arithmetic as the common strategy: 16 or fewer bytes fit in one block.
            return length > 0 ? 1 + IntMath.divide(length, 20, RoundingMode.CEILING) : 1;
        }

        public void decreasePacketsLeft() {
            this.leftPacketCounter--;
        }

        public boolean isResponseTerminated(int bytesLeft) {
            // Needs an exact zero; chunks are clipped to bytesLeft, so it never goes below zero.
            boolean res = bytesLeft == 0 && leftPacketCounter == 0;
            responseIsTerminated = res;
            return res;
        }

        @Override
        public boolean isResponseTerminated() {
            return responseIsTerminated;
        }

        public int getValidPacketEndPoint(int packetSize, int bytesLeft) {
            return packetSize >= bytesLeft ? bytesLeft : packetSize;
        }

        public int getValidPacketStartPoint(int packetSerial) {
            return packetSerial == 0 ? 4 : 0;
        }
    }

}
