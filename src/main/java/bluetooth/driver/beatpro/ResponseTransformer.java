/*
 * Turns a stream of arbitrarily sized chunks received from the device into one Response. Each
 * transformer stops taking chunks once its completion condition holds, collects them into a
 * buffer, and emits a single Response when the stream ends. The simple variant ends at a trailing
 * CRLF and parses the whole text, while the data variant first reads a CRLF-terminated CSV prelude
 * whose third field gives the byte count of the binary attachment that follows. Completion state
 * lives in instance fields that are never reset, so each instance serves one reply.
 */
package bluetooth.driver.beatpro;

import com.annimon.stream.Stream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import name.velmevik.ble.Utils;

import rx.Observable;

import timber.log.Timber;

//Dynamic behaviour is implemented as Transformers working on a stream of byte arrays as received from the device

//as the response points seem to arrive at arbitrary sizes, we implement transformers for buffering them


public interface ResponseTransformer extends Observable.Transformer<byte[], Response> {


    class SimpleResponseTransformer implements ResponseTransformer{
        /**
         * An instance field used as the collect seed, so chunks from an earlier call would still
         * be in it.
         */
        private ResponseBuffer buffer = new ResponseBuffer();

        public Observable<Response> call(Observable<byte[]> inputDataObservable){
            return inputDataObservable
                    .takeUntil(
                            curData -> Response.endsWithCrLf(buffer.toByteArray())
                    ).collect( () -> buffer, (buffer, dataChunk) ->  buffer.append(dataChunk))
                    .map(buffer -> buffer.toResponse());
        }
    }



    //Data is transfered as:
    // <prelude>\r\n<data>
    // the prelude is comma separated; its third field is the size of the data chunk

    class DataResponseTransformer implements ResponseTransformer{
        /**
         * Shared by the takeUntil predicate and DataResponseBuffer.append, which is the only place
         * that sets it.
         */
        private boolean transferFinished = false;

        public Observable<Response> call(Observable<byte[]> bytes){
            return bytes
                    .takeUntil(
                            dataChunk -> transferFinished
                    )
                    .collect(
                            () -> new DataResponseBuffer(),
                            (buffer, dataChunk) -> buffer.append(dataChunk)
                    ).map(
                            DataResponseBuffer::toResponse
                    );
        }

        class DataResponseBuffer{
            private static final String TAG = "beatpro.dataBuffer";
            private byte[] prelude, attachment;
            /**
             * Flips once, when the prelude's CRLF arrives, and never goes back.
             */
            private boolean isInAttachmentPhase = false;
            private int expectedBytes = 0;

            private byte[] appendBytes(byte[] left, byte[] right){
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                try{
                    if(left != null)
                        baos.write(left);
                    if(right != null)
                        baos.write(right);
                }catch (IOException e){
                    // If the write fails, left is returned unchanged and right is dropped.
                    return left;
                }
                return baos.toByteArray();
            }

            public void append(byte[] chunk){
                if(isInAttachmentPhase){
                    //Until the prelude hasn't been received, collect everything into the prelude buffer
                    //Once the prelude has been completed, everything else goes to the raw data buffer

                    attachment = appendBytes(attachment, chunk);

                    Timber.d("-> attached %s (still expected: %s )", chunk.length, expectedBytes - attachment.length);

                    // Bytes beyond the expected count are kept in the attachment.
                    if(attachment.length >= expectedBytes) {
                        Timber.d("-> finished: %s", attachment.length);
                        transferFinished = true;
                    }
                }else{
                    prelude = appendBytes(prelude, chunk);

                    // The check runs on the accumulated prelude, so a CR and LF that arrive in
                    // separate chunks are still found.
                    if(Response.endsWithCrLf(prelude)){
                        prelude = Response.stripCrLf(prelude);

                        isInAttachmentPhase = true;

                        Timber.d("Prelude received: %s", Response.payloadToString(prelude));

                        // For the prelude "X,4,8", pairs is 4 and expectedBytes is 8, so the next
                        // phase waits for 8 attachment bytes. With fewer than three fields
                        // expectedBytes stays 0, and the first attachment chunk ends the transfer.
                        String[] parts = Response.parseCsv(prelude);
                        if(parts.length >= 3){
                            int pairs = Integer.valueOf(parts[1]);
                            expectedBytes = Integer.valueOf(parts[2]);

                            // A zero or negative count finishes at once, leaving attachment null
                            // for toResponse.
                            if(expectedBytes <= 0 || pairs <= 0){
                                transferFinished = true; //done, got no raw data

                                Timber.d("No raw data");
                            }
                        }

                    }
                }
            }

            public Response toResponse(){
                return Response.fromData(prelude, attachment);
            }
        }
    }

    class ResponseBuffer{
        private static final String TAG = "beatpro.responseBuffer";

        /**
         * Chunks are kept in arrival order and joined again on every toByteArray call.
         */
        ArrayList<byte[]> blocks = new ArrayList<>();

        public void append(byte[] bytes){
            Timber.d(" in: %s", Utils.toHex(bytes));
            blocks.add(bytes);
        }

        public byte[] toByteArray(){
            return Stream.of(blocks).collect(() -> new ByteArrayOutputStream(), (baos, bytes) -> {
                try{
                    baos.write(bytes);
                }catch(IOException e){}
            }).toByteArray();
        }

        public Response toResponse(){
            // The CRLF is removed before parsing, so the payload excludes the terminator.
            return Response.fromData(
                    Response.stripCrLf(toByteArray())
            );
        }
    }
}
