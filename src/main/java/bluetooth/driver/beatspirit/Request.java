/*
 * Pairs an operation with its payload. It produces the byte parts to write and the transformer
 * that parses the reply.
 */
package bluetooth.driver.beatspirit;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.List;

public class Request {

  public enum Type {
    Simple,
    MultiPartRequest
  }

  protected Operation operation;
  protected byte[] payload;

  public Request(Operation op, byte[] payload) {
    this.operation = op;
    this.payload = payload;
  }

  /**
   * Copies the payload into a new array and returns it as a single part.
   */
  public List<byte[]> build() {
    byte[] buffer = ByteBuffer.allocate(payload.length).put(payload).array();
    return Collections.singletonList(buffer);
  }

  public ResponseTransformer createTransformer() {
    return new ResponseTransformer.SimpleResponseTransformer(this);
  }
}
