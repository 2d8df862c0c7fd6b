/*
 * Parses one raw notification into an Operation and a payload: the family comes from byte 8, the
 * command from byte 10 and the payload from byte 13 onward. Packets shorter than the header, and
 * unknown family and command pairs, are logged and give null.
 */
package bluetooth.driver.beatvital;

import java.nio.ByteBuffer;
import java.util.Arrays;

import name.velmevik.ble.Utils;

import timber.log.Timber;

public class Response {
  private static final String TAG = "ResponseVital";
  public Operation operation;
  public byte[] payload;

  public Response(Operation operation, byte[] payload) {
    this.operation = operation;
    this.payload = payload;
  }

  /**
   * Leaves both fields null.
   */
  public Response() {}

  public static Response fromData(byte[] data) {

    // the 13-byte header must be complete before family and command can be read
    if (data == null || data.length < 13) {
      Timber.e("Malformed packet");
      return null;
    }
    ByteBuffer buf = ByteBuffer.wrap(data);
    byte family = buf.get(8);
    byte command = buf.get(10);
    // A 13-byte, header-only packet yields an empty payload, as with the fallback packets Endpoint
    // synthesizes after a timeout.
    byte[] payload = Arrays.copyOfRange(data, 13, data.length);
    Operation operation = Operation.fromByteCommand(command, family);
    if (operation == null) {
      Timber.e("Unknown command: %s , family: %s , payload: %s", Utils.toHex(new byte[]{command}), Utils.toHex(new byte[]{family}), Utils.toHex(payload));
      return null;
    }


    // Logs each payload byte for step syncs only, for debugging; it does not change the result.
    if (payload.length > 0) {
      if (operation == Operation.kWOpSyncSteps) {
        for (int i = 0; i < payload.length; i++) {
          Timber.d("payload [%s] %s", i, Utils.toHex(new byte[]{payload[i]}));
        }
      }
    }
    return new Response(operation, payload);
  }
}
