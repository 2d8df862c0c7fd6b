/*
 * Turns the byte packets of one device reply into a single Response. Each packet goes to
 * ResponseData, which reads the header of the first packet, sizes a buffer, appends packets whose
 * sequence matches the request, and raises isMessageTerminated. takeUntil watches that flag, so
 * collect can finish and map the buffer to a Response. Packet state lives in the transformer's
 * fields, which are shared across all packets of a reply.
 */
package bluetooth.driver.beatvital;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

import rx.Observable;

public interface  ResponseTransformer extends Observable.Transformer<byte[],Response> {

    class SimpleResponseTransformer implements ResponseTransformer {
        Request request;



        int sequenceRequest;
        boolean isMessageTerminated = false;
        //temp values
        byte lengthPayload = 0;
        int lengthData = 0;
        private ByteBuffer finalData;
        byte sequencePacket =-1;
        int countTotal = 0;


        SimpleResponseTransformer(Request request, int sequenceRequest) {
            this.request = request;
            this.sequenceRequest = sequenceRequest;
        }


        @Override
        public Observable<Response> call(Observable<byte[]> responseObservable) {
            return responseObservable
                    .takeUntil(p -> isMessageTerminated)
                    .collect(ResponseData::new,ResponseData::createCollect)
                    .map(ResponseData::toResponse)
                    .doOnError(Throwable::printStackTrace);
        }


        class ResponseData {
            Operation operation;
            int count = 0;

            void createCollect(byte[] resp) {
                if (count == 0) {

                    ByteBuffer tmp = ByteBuffer.wrap(resp);
                    byte commandId = (byte) (tmp.get(8) & 0xFF);
                    byte commandType = (byte) (tmp.get(10) & 0xFF);
                    sequencePacket = (byte) (tmp.get(6) & 0xFF);
                    operation = Operation.fromByteCommand(commandType, commandId);
                    lengthPayload = tmp.get(12);
                    final int val = (int) lengthPayload & 0xff;
                    // The buffer holds 13 header bytes plus the payload. For example, a payload of
                    // 30 gives 43 bytes, and 43/20 makes countTotal 2, so the third packet (count
                    // 2) ends the reply. At 20 bytes or less, countTotal stays 0 and the first
                    // packet ends it.
                    final int size = val + 13;
                    finalData = ByteBuffer.allocate(size);
                    if (size > 20) countTotal = size / 20;
                }
                // A packet with another sequence is dropped without raising count, so the next
                // packet is again read as a header.
                if (((sequencePacket & 0xFF) == (sequenceRequest & 0xFF)) && resp.length > 0) {

                        try {
                            finalData.put(resp);
                            lengthData += resp.length;
                        } catch (BufferOverflowException e) {
                            e.printStackTrace();
                        }


                    if (count == countTotal) {
                        isMessageTerminated = true;
                    }

                    if (finalData.array().length == lengthData)
                        isMessageTerminated = true;
                    count++;
                }
            }

        Response toResponse() {
            lengthPayload = 0;
            sequencePacket = -1;
            countTotal= 0;
            return new Response(operation,finalData.array());
         }

    }


}
}
