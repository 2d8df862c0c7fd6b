package bluetooth.driver.beatsqrd;

import com.annimon.stream.Stream;

/**
 * Command ids are sent as the first request byte and matched against replies. 0xAB, 0x12 and 0x1F
 * are shared, so a lookup by id returns the earliest constant, for example kWOpSetAlarms for 0xAB.
 */
public enum Operation {
    kWOpSetTime((byte) 0xA3),   // sync time
    kWOpSetAlarms((byte) 0xAB),   // sync alarm clock
    kWOpSetUserDailyStepGoal((byte) 0x3F),   // step target
    kWOpSetUserProfile((byte) 0xA9),   // synchronous user profile
    kWOpSetSedentaryReminder((byte) 0xD3),   // long sitting remind
    kWOpSetReminderTurnOnScreen((byte) 0x12),
    kWOpSetStartPairing((byte) 0x12, (byte) 0x0A),
    kWOpSetFindDevice((byte) 0xAB),
    kWOpSetBind(((byte) 0x13)),
    kWOpSetNotify((byte) 0xD2),
    kWOpSetBT3((byte) 0x38),   // additional information displayed on the reminder
    kWOpSetPhoneMessagePush((byte) 0xC5),// phone information pushed
    kWOpSetSyncContacts((byte) 0x12, (byte) 0x13),//sync contact
    kWOpSetDoNotDisturb((byte) 0xD7),
    kWOpSetLanguage((byte) 0xAF),
    kWOpSetWeather((byte) 0xCB),
    kWOpSyncBattery((byte) 0xA2), // battery
    kWOpWatchUpgradeFile((byte) 0x1f, (byte) 0x01),
    kWOpStartUpgrade((byte) 0x1f, (byte) 0x01),
    kWOpEndUpgrade((byte) 0x1f, (byte) 0x01),  // upgrade
    kWOpSyncSleep((byte) 0x31),   // sleep sync
    kWOpSyncSleepIN((byte) 0x32),   // synchronous sleep (sleep)
    kWOpSyncHr((byte) 0xF7),   // heart rate sync
    kWOpSyncSteps((byte) 0xB2),   // step sync

    kwOpReset(((byte) 0x1d));


    final byte commandId;
    /**
     * Null for constants built without a key. getKey unboxes it and throws for them, so test
     * hasKey first.
     */
    Byte key;

    Operation(byte commandId, byte key) {
        this.commandId = commandId;
        this.key = key;
    }

    Operation(byte commandId) {
        this.commandId = commandId;
    }

    public byte getCommandId() {
        return commandId;
    }

    public byte getKey() {
        return key;
    }

    public boolean hasKey() {
        return key != null;
    }



    /**
     * Returns the first constant in declaration order with this id, or null when none matches.
     */
    public static Operation fromByteCommand(byte b) {
        return Stream.of(Operation.values())
                .filter(op -> op.commandId == b)
                .findFirst()
                .orElse(null);
    }
}
