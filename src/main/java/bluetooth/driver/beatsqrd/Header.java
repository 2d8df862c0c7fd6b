/*
 * Serializes a packet header from a total length and a command id around fixed marker bytes, in a
 * request form and an acknowledgement form.
 */
package bluetooth.driver.beatsqrd;

import java.nio.ByteBuffer;

public class Header {
    private final static byte fixedCd = (byte) 0xCD;
    private final static byte fixedDc = (byte) 0xDC;
    private final static byte fixedProtocolVersion = 0x01;

    private int totalLength;
    private int commandId;

    public Header(int totalLength, int commandId) {
        this.totalLength = totalLength;
        this.commandId = commandId;
    }

    public Header() {
    }


    /**
     * The header is five bytes: 0xCD, the length as a big-endian short, the command and version 1.
     * For example, length 6 with command 0xA3 gives CD 00 06 A3 01.
     */
    byte[] createHeader() {
        return ByteBuffer
                .allocate(5)
                .put(fixedCd)
                .putShort((short) totalLength)
                .put((byte) commandId)
                .put(fixedProtocolVersion)
                .array();
    }

    /**
     * The acknowledgement header is four bytes: 0xDC and the same length and command, with no
     * version byte. Both forms keep only the low 16 bits of totalLength.
     */
    byte[] createACKHeader() {
        return ByteBuffer
                .allocate(3 + 1)
                .put(fixedDc)
                .putShort((short) totalLength)
                .put((byte) commandId)
                .array();
    }
}
