/*
 * Maps each operation to a one-byte command code. fromByteCommand maps back, returning the first
 * constant in declaration order whose code matches, or null.
 */
package bluetooth.driver.beatgpscolhr;

import com.annimon.stream.Stream;

public enum Operation {
    kWOpHandshake(0x09),
    kWOpGetDevInfo(0x00),
    kWOpGetBLEParams(0x13),
    kWOpSetBLEParams(0x12),
    kWOpGetTime(0x11),
    kWOpSetTime(0x10),
    kWOpGetPersonalParam(0x00),
    kWOpSetPersonalParam(0x20),
    kWOpGetTargets(0x67),
    kWOpSetTargets(0x66),
    kWOpSetOptions(0x18),
    kWOpGetOptions(0x19),
    kWOpSetAlarms(0x14),
    kWOpSetSedentary(0x16),

    kWOpReboot(0x02),
    kWOpGetBatteryLevel(0x01),


    //Sync---------------------
    kWGOpHealthDataSync(0x61),
    kWGOpGPSDataSync(0x62),
    kWGOpECGDataSync(0x64),

    kWOpSyncRealTimeHealthData(0x60),
    kWOpSyncRealTimeGPSData(0x63),
    kWOpSyncRealTimeECGData(0x64),

    kWOpSetDnd(0x06),
    kWOpVibrationSetting(0x41),
    kWOpSendNotificationAlert(0x31),
    kWOpEndPhoneCall(0x40),

    kWOpSetWeather(0x07);

    final byte command;

    Operation(int command) {
        // The cast keeps only the low 8 bits of the code.
        this.command = (byte) command;
    }

    public byte getCommand() {
        return command;
    }

    public static Operation fromByteCommand(byte byteCommand)  {
        // Codes are not unique: 0x00 is shared by kWOpGetDevInfo and kWOpGetPersonalParam, and
        // 0x64 by kWGOpECGDataSync and kWOpSyncRealTimeECGData. A lookup of either code returns
        // the constant declared first, kWOpGetDevInfo or kWGOpECGDataSync.
        return Stream.of(Operation.values()).filter (operation -> operation.command == byteCommand).findFirst().orElse(null);
    }
}
