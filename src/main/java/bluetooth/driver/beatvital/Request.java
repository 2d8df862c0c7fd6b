/*
 * Wraps one operation and its payload and turns them into bytes for the device. createMessage puts
 * a 13-byte Header built for the given sequence in front of the payload, and build returns that
 * message as a single packet. createTransformer gives the parser Endpoint installs for the same
 * sequence number.
 */
package bluetooth.driver.beatvital;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.List;

public class Request {

  private static final int kPartSize = 20;
  protected Operation operation;
  protected byte[] payload;
  public final Type type;


  public Request(Operation operation, byte[] payload, Type type) {
    this.operation = operation;
    this.payload = payload;
    this.type = type;
  }

  private byte[] createMessage(int sequence) {
    byte[] header = new Header(
        payload.length,
        operation.family,
        operation.getCommand(),
        payload,
        sequence)
        .createHeader();
    return ByteBuffer.allocate(header.length + payload.length).put(header).put(payload).array();
  }

  public List<byte[]> build(int sequence) {
    byte[] msg = createMessage(sequence);
    // Always a one-element list; the Endpoint sender later splits this message into writes of at
    // most 20 bytes.
    return Collections.singletonList(ByteBuffer.allocate(msg.length).put(msg).array());
  }

  public ResponseTransformer createTransformer(int sequence) {
    return new ResponseTransformer.SimpleResponseTransformer(this, sequence);
  }

  public enum Type {
    Simple, MultiPartRequest
  }
}
