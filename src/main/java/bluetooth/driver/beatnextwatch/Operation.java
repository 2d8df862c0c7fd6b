/*
 * Lists the device commands, each holding its two-byte opcode as a list of bytes. Requests copy an
 * opcode into outgoing packets through getCommand, and incoming packets are mapped back to a
 * constant by passing their two opcode bytes to fromByteCommand.
 */
package bluetooth.driver.beatnextwatch;

import com.annimon.stream.Stream;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public enum Operation {
    kWOpHandshake(0xff, 0x22),
    kWOpGetDevInfo(0xff, 0x92),
    kWOpFindDevice(0xff, 0x71),
    kWOpGetBatteryLevel(0xff, 0x91),
    kWOpSetLanguage(0xff, 0x7b),
    kWOpSetTime(0xff, 0x93),
    kWOPSetTimeFormat(0xff, 0x7c),
    kWOpVibrationSetting(0xff, 0xb1),
    kWOpSendNotificationAlert(0xff, 0x72),
    kWOpSetPersonalParam(0xff, 0x74),
    kWOpSetWristSense(0xff, 0x77),
    kWOpSetHRLiveData(0xff, 0x31),
    kWOpSetAlarm(0xff, 0x73),
    kWOpSetSedentaryAlarm(0xff, 0x75),
    kWOpGetData(0xff, 0x51),
    kWOpGetSleepData(0xff, 0x52),
    kWOpSetDnd(0xff, 0x76),
    kWOpClearData(0xff, 0x23);

    /**
     * Filled once by the constructor in argument order; fromByteCommand compares these Byte values
     * element by element through List.equals.
     */
    List<Byte> command = new ArrayList<>();

    Operation(int ...bytes) {
        for (int i : bytes) {
            // The cast keeps the low eight bits, so 0xff is stored as the byte -1, and lookup
            // lists must be built from raw packet bytes for equals to match.
            command.add((byte) i);
        }
    }

    /**
     * Returns the first constant whose opcode list equals the argument, or null when none matches;
     * Response.fromData treats that null as an unknown command.
     */
    public static Operation fromByteCommand(List<Byte> command) {
        return Stream.of(Operation.values())
                .filter(operation -> operation.command.equals(command))
                .findFirst()
                .orElse(null);
    }

    /**
     * After the puts the buffer's position is at its end, so callers take array() instead of
     * reading from it.
     */
    public ByteBuffer getCommand() {
        ByteBuffer buffer = ByteBuffer.allocate(command.size());
        for (Byte b : command) {
            buffer.put(b.byteValue());
        }
        return buffer;
    }

    /**
     * Equals the opcode list size, which is two for every constant declared here.
     */
    public int getCommandLength() {
        ByteBuffer buffer = ByteBuffer.allocate(command.size());
        for (Byte b : command) {
            buffer.put(b.byteValue());
        }
        return buffer.array().length;
    }
}
