/*
 * Assembles the byte chunks of one device reply into a single Response for the pending Request.
 * The first chunk's header sets the expected length and the operation; each chunk whose operation
 * matches the request is appended to one shared buffer. The stream is cut off once the buffer is
 * full, and the collected bytes become the Response.
 */
package bluetooth.driver.beatvital2;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

import name.velmevik.ble.Utils;

import rx.Observable;

import timber.log.Timber;

public interface ResponseTransformer extends Observable.Transformer<byte[], Response> {

    class SimpleResponseTransformer implements ResponseTransformer {
        /**
         * Set inside createCollect and read by takeUntil, so a filled buffer ends the source
         * stream.
         */
        boolean isMessageTerminated = false;
        Request request;
        short lengthPayload = 0;
        int lengthData = 0;
        int countTotal = 0;
        private ByteBuffer finalData;

        SimpleResponseTransformer(Request request) {
            this.request = request;
        }

        @Override
        public Observable<Response> call(Observable<byte[]> source) {

            // takeUntil tests its predicate after passing each chunk on, so the chunk that fills
            // the buffer is still collected.
            return source
                    .takeUntil(bytes -> isMessageTerminated)
                    .collect(ResponseData::new, ResponseData::createCollect)
                    .map(ResponseData::toResponse)
                    .doOnError(Throwable::printStackTrace);
        }

        class ResponseData {
            Operation operation;
            int count = 0;

            void createCollect(byte[] data) {

                if (count == 0) {

                    ByteBuffer bb = ByteBuffer.wrap(data);

                    Timber.d("Real data is: %s", Utils.toHex(data));

                    // The header holds the payload length as a short at offset 1, and the operator
                    // id and key at offsets 3 and 4.
                    byte operatorId = bb.get(3);

                    byte key = bb.get(4);

                    lengthPayload = bb.getShort(1);

                    operation = Operation.fromByteCommand(operatorId, key);

                    // Sized for the three leading bytes plus the payload: a payload length of 20
                    // gives a 23-byte buffer that holds the whole message.
                    finalData = ByteBuffer.allocate(3 + lengthPayload);

                }

                // Chunks for other operations are ignored, and count then stays 0, so the next
                // chunk is read as a header again.
                if (operation == request.operation) {

                    if (data.length > 0) {

                        try{
                            finalData.put(data);
                            lengthData += data.length;

                        } catch (BufferOverflowException e){
                            e.printStackTrace();
                        }

                        if (count == countTotal) {
                            isMessageTerminated = true;
                        }

                        // The message is complete once the stored bytes equal the buffer's
                        // capacity.
                        if (finalData.array().length == lengthData) {
                            isMessageTerminated = true;
                        }

                        count++;
                    }
                }


            }

            Response toResponse() {

                lengthPayload = 0;
                countTotal = 0;

                return new Response(operation, finalData.array());
            }

        }
    }
}
