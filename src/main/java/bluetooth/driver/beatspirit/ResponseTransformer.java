/*
 * Reassembles a reply that arrives as several notification packets into one Response. Each
 * SimpleResponseTransformer is composed onto the raw packet stream. takeUntil completes the stream
 * once isMessageTerminated is set, collect feeds every packet to one ResponseData, and map turns
 * the collected bytes into a Response. The first packet's fourth byte gives the expected total
 * length, which sizes the buffer. Later packets are appended until the received byte count reaches
 * that length.
 */
package bluetooth.driver.beatspirit;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

import rx.Observable;

public interface ResponseTransformer extends Observable.Transformer<byte[], Response> {

    class SimpleResponseTransformer implements ResponseTransformer {
        private ByteBuffer finalData;
        /**
         * Set inside createCollect. takeUntil checks it after passing each packet on, so the
         * packet that completes the message is still collected.
         */
        boolean isMessageTerminated = false;
        int countTotal = 0;
        int lengthData = 0;
        Request request;

        SimpleResponseTransformer(Request request) {
            this.request = request;
        }


        class ResponseData {
            Operation operation;
            int count = 0;
            int totalLength = 0;

            void createCollect(byte[] responsePacket) {
                // A first packet of three bytes or fewer leaves finalData null, so later packets
                // are ignored and the Response carries an empty payload.
                if (count == 0 && responsePacket.length > 3) {
                    lengthData = responsePacket.length;

                    // the fourth byte holds the total message length
                    byte byteLenght = responsePacket[3];
                    // The mask reads the byte as unsigned, so 0xC8 gives 200 rather than -56.
                    totalLength = byteLenght & 0xFF;

                    if (totalLength > 20)  countTotal = totalLength / 20;
                    // The buffer is at least as large as the first packet, so this put always
                    // fits. For example, a length byte of 45 and a 20-byte first packet allocate
                    // 45 bytes.
                    finalData = ByteBuffer.allocate(Math.max(totalLength, responsePacket.length));
                    finalData.put(responsePacket);
                }

                if (count > 0) {
                    int length = responsePacket.length;
                    if (length > 0 && finalData != null) {
                        try {
                            finalData.put(responsePacket);

                            lengthData+=responsePacket.length;
                        } catch (BufferOverflowException b) {
                            b.printStackTrace();
                        }

                    }

                }

                count++;
                // For example, a total of 45 with packets of 20, 20 and 5 bytes ends on the third
                // packet, when lengthData reaches 45.
                if(finalData != null && lengthData >= totalLength) {
                    isMessageTerminated = true;
                }

            }

            Response toResponse() {
                // array() returns the whole backing array, including any unfilled tail.
                return new Response(operation, finalData != null ? finalData.array() : new byte[0]);
            }
        }


        @Override
        public Observable<Response> call(Observable<byte[]> observable) {
            return observable
                    .takeUntil(dataRecevied -> isMessageTerminated)
                    .collect(ResponseData::new, ResponseData::createCollect)
                    .map(ResponseData::toResponse)
                    .doOnError(Throwable::printStackTrace)
                    ;
        }
    }
}
