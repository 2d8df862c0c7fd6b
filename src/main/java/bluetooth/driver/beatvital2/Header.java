/*
 * Builds frame headers. A command header is 0xcd, a two-byte big-endian total length, the command
 * id and protocol version 1. An ACK header is 4 bytes: 0xdc, the length and the command id.
 */
package bluetooth.driver.beatvital2;

import java.nio.ByteBuffer;

public class Header {
    private int totalLength;
    private int commandId;

    private static final byte fixedProtocolVersion = (byte) 1;
    private static final byte fixedCd = (byte) 0xcd;
    private static final byte fixedDc = (byte) 0xdc;

    public Header(int totalLength, int commandId){
        this.totalLength = totalLength;
        this.commandId = commandId;
    }

    /**
     * The no-argument form leaves length and command id at 0.
     */
    public Header(){

    }

    byte[] createHeader(){
        return ByteBuffer
                .allocate(5)
                .put(fixedCd)
                .putShort((short) this.totalLength)
                .put((byte) this.commandId)
                .put(fixedProtocolVersion)
                .array();
    }

    byte[] createACKHeader(){
        return ByteBuffer
                .allocate(5 - 1)
                .put(fixedDc)
                .putShort((short) this.totalLength)
                .put((byte) this.commandId)
                .array();
    }
}
