/*
 * Lists the Beat GPS commands together with the key that marks their answers, and maps raw answer
 * bytes back to a command.
 */
package bluetooth.driver.beatgps;

import com.annimon.stream.Stream;

import java.util.Arrays;

/**
 * Beat GPS commands: an ASCII command, answered by packets starting with the response key.
 */
public enum Operation {
    kWGOpSetTime("ST", "ST"),
    kWGOpSetSettings("SS", "SS"),
    kWGOpCountFiles("CF", "CF"),
    kWGOpListFiles("LF", "LF"),
    kWGOpFileSize("FS", "FS"),
    kWGOpListData("LD", "LD");

    // file types for kWGOpCountFiles/kWGOpListFiles
    public static final byte kFileBPM = 0;
    public static final byte kFileSteps = 1;
    public static final byte kFileGPS = 2;

    final String command;
    final String responseKey;

    Operation(String command, String responseKey) {
        this.command = command;
        this.responseKey = responseKey;
    }

    /**
     * Returns the first command in declaration order whose key is a prefix of the data, or null
     * when none matches. Data shorter than a key can never match that key.
     */
    public static Operation operationFromResponseBytes(byte[] data) {
        return Stream.of(values())
                .filter(op -> data.length >= op.responseKey.length()
                        && Arrays.equals(Arrays.copyOf(data, op.responseKey.length()), op.responseKey.getBytes()))
                .findFirst()
                .orElse(null);
    }
}
