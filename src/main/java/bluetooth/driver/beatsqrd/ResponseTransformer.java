/*
 * Gathers notification packets for one request into a single Response through a takeUntil, collect
 * and map chain on the raw packet stream. A new ResponseData classifies a packet by its first byte
 * as an Operation. Packets are copied into an eight-byte buffer only when that operation equals
 * the request's. isMessageTerminated, set inside createCollect, makes takeUntil complete the
 * stream so that collect emits.
 */
package bluetooth.driver.beatsqrd;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

import name.velmevik.ble.Utils;

import rx.Observable;

import timber.log.Timber;

public interface ResponseTransformer extends Observable.Transformer<byte[], Response> {
    class SimpleResponseTransformer implements ResponseTransformer {
        private ByteBuffer finalData;
        boolean isMessageTerminated = false;
        int lengthData = 0;
        int countTotal=0;
        Request request;

        SimpleResponseTransformer(Request request) {
            this.request = request;
        }


        class ResponseData {
            Operation operation;
            int count = 0;

            void createCollect(byte[] responsePacket) {
                // count advances only on a matching packet, so until a packet matches, each new
                // packet is reclassified and the buffer reallocated.
                if (count == 0) {

                    ByteBuffer buffer = ByteBuffer.wrap(responsePacket);

                    Timber.d("Real data is: %s" , Utils.toHex(responsePacket));

                    byte b = buffer.get(0);

                    operation = Operation.fromByteCommand(b);

                    finalData = ByteBuffer.allocate(8);
                }

                if(operation==request.operation) {
                    int length = responsePacket.length;
                    if (length > 0) {
                        try {
                            finalData.put(responsePacket);

                            lengthData+=responsePacket.length;
                        } catch (BufferOverflowException b) {
                            b.printStackTrace();
                        }

                        // While countTotal is 0, the first matching packet (count 0) ends the
                        // message, whatever its length.
                        if(count==countTotal) {
                            isMessageTerminated = true;
                        }
                        // The message also ends once exactly eight bytes are stored, for example a
                        // five-byte packet followed by a three-byte packet.
                        if(finalData.array().length == lengthData) {
                            isMessageTerminated = true;
                        }

                        count++;
                    }

                }
            }

            Response toResponse() {
                countTotal=0;
                // The payload is the full eight-byte array, with zeros after the bytes received.
                return new Response(operation, finalData.array());
            }
        }


        @Override
        public Observable<Response> call(Observable<byte[]> observable) {
            return observable
                    .takeUntil(dataRecevied -> isMessageTerminated )
                    .collect(ResponseData::new, ResponseData::createCollect)
                    .map(ResponseData::toResponse)
                    .doOnError(Throwable::printStackTrace)
                    ;
        }
    }
}
