/*
 * Builds the 13-byte frame header for a request. Byte 0 is the start byte, bytes 1–2 the subtype
 * and 3–4 the total length, both little-endian shorts, and byte 5 the checksum. Bytes 6–7, 8–9 and
 * 10–11 hold the sequence, family and command, also little-endian shorts, and byte 12 the low byte
 * of the payload length. The full constructor computes every value up front, and createHeader only
 * lays them out; the no-argument constructor leaves all fields but sequence at their defaults.
 */
package bluetooth.driver.beatvital;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Header {
  private byte startByte;
  private byte subType;
  private int totalLength;
  private byte checksum;
  private int sequence;
  private int family;
  private int command;
  private int packetLength;

  public Header() {
    sequence = 0;
  }

  public Header(int packetLength, int family, int command, byte[] payload, int sequence) {
    this.startByte = (byte) 0xBA;
    this.subType = (byte) 0x20;
    // Payload length plus 5; a 4-byte payload gives 9.
    this.totalLength = packetLength + 5;
    this.checksum = createChecksum(payload, (short) family, (short) command, totalLength);
    this.sequence = sequence;
    this.family = family;
    this.command = command;
    this.packetLength = packetLength;
  }

  byte[] createHeader() {
    ByteBuffer subTypeAndSize = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN)
        .putShort((short) subType).putShort((short) totalLength);
    ByteBuffer idFamilyAndCommand = ByteBuffer.allocate(6).order(ByteOrder.LITTLE_ENDIAN)
        .putShort((short) sequence).putShort((short) family).putShort((short) command);
    return ByteBuffer.allocate(13).put(startByte)
        .put(subTypeAndSize.array())
        .put(checksum)
        .put(idFamilyAndCommand.array())
        .put((byte) (packetLength & 0xff))
        .array();
  }

  private byte createChecksum(byte[] payload, short family, short command, int packetSize) {
    ByteBuffer checksumBuffer = ByteBuffer.allocate(5);
    checksumBuffer.order(ByteOrder.LITTLE_ENDIAN);
    checksumBuffer.putShort(family).putShort(command).put((byte) (packetSize & 0xff));
    // The buffer holds totalLength + 5 bytes, which is the payload length plus 10, so after the 5
    // prefix bytes and the payload five zero bytes remain and are also fed into the checksum.
    ByteBuffer messageBuffer = ByteBuffer.allocate(packetSize + 5).put(checksumBuffer.array());
    if (payload.length > 0) {
      messageBuffer.put(payload);
    }
    byte[] message = messageBuffer.array();
    int size = message.length;
    // A bitwise right-shifting CRC-8 starting at 255: each byte is XORed in, then eight times the
    // value shifts right and is XORed with 184 whenever the bit shifted out was 1; there is no
    // final XOR.
    int checksum = 255;
    for (int i = 0; i < size; i++) {
      checksum ^= message[i] & 255;
      for (int j = 0; j < 8; j++) {
        if ((checksum & 1) != 0) {
          checksum = (checksum >> 1) ^ 184;
        } else {
          checksum >>= 1;
        }
      }
    }
    return (byte) (checksum);
  }
}
