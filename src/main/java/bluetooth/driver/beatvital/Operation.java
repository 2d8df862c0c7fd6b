/*
 * Lists every device command the driver knows, each with a string id used to match replies to
 * requests, a family number and a command byte. Header writes the family and command into each
 * frame, and Response reads them back from bytes 8 and 10. fromByteCommand maps such a pair back
 * to a constant. Some entries, such as kWOpBattery and kWOpFirmwareVersion, are reply ids that
 * Endpoint pairs with their query operations.
 */
package bluetooth.driver.beatvital;

import com.annimon.stream.Stream;

public enum Operation {

    kWOpSetTime("vital_SetTime",  2, 0x20),
    kWOpSetLanguage("vital_SetLanguage", 2, 0x27),
    kWOpSetUnit("vital_SetUnits",  2, 0x01),
    kWOpSetPeriodicHr("vital_SetHrMonitor",  9, 0x92),
    kWOpSetWristSense("vital_WristSense",  4, 0x4A),
    kWOpSetProfile("vital_SetProfile",  2, 0x23),

    kWOpSyncHealth("vital_SyncHealth",  10, 0xA0),
    kWOpSyncSteps("vital_SyncSteps",  10, 0xA3),
    kWOpSyncHr("vital_SyncHr",  10, 0xA4),
    kWOpSyncSleep("vital_SyncSleep",  10, 0xA2),
    kWOpRealHr("vital_realHr",  10, 0xAB),
    kWOpGetBattery("vital_Battery",  4, 0x40),
    kWOpBattery("vital_BatteryUpdate",  4, 0x41),
    kWOpGetFirmwareVersion("vital_Firmware",  1, 0x12),
    kWOpFirmwareVersion("vital_FirmwareResponse",  1, 0x13),
    kWOpFindDevice("vital_FindDevice",  5, 0x50),
    kWOpFindPhone("vital_FindPhone",  5, 0x51),
    kWOpReboot("vital_Reboot",  12, 0xC7),

    kWOpSetAlarms("vital_SetAlarms",  2, 0x21),
    kWOpSetSedentaryReminder("set_SedentaryReminder", 2, 0x25),
    kWOpSetDoNotDisturb("vital_SetDoNotDisturb",  6, 0x64),
    kWOpSendWeather("vital_SendWeather",  3, 0x30),
    kWOpSetDrink("vital_SetDrink",  2, 0x28),
    kWOpSendMessage("vital_SendMessage",  6, 0x60),
    ;

    final byte command;
    final String operationId;
    final Byte family;

    /**
     * Both numbers are narrowed to bytes, so commands such as 0xA3 are stored as negative values,
     * which still compare equal to wire bytes because both sides are bytes.
     */
    Operation(String opId, int family, int command) {
        this.command = (byte) command;
        this.operationId = opId;
        this.family = (byte) family;
    }

    public byte getCommand() {
        return command;
    }

    /**
     * Returns the first constant in declaration order whose command and family both match, or null
     * if none does; for example, command 0xA3 with family 10 gives kWOpSyncSteps.
     */
    public static Operation fromByteCommand(byte b, byte family) {
        return Stream.of(Operation.values())
          .filter(value -> value.command == b)
          .filter(value -> value.family == family)
          .findFirst()
          .orElse(null);
    }
}
