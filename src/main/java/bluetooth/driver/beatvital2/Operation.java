/*
 * Lists device operations as a command id byte plus an optional key byte, and maps a received
 * command/key pair back to an entry. Both values are narrowed to byte, so keys from 0x80 up are
 * stored and compared as negative bytes, matching the signed bytes read from packets.
 */
package bluetooth.driver.beatvital2;

import com.annimon.stream.Stream;

public enum Operation {

    kWOpSetTime(0x12,0x01),
    kWOpSetAlarms(0x12,0x02),
    kWOpSetUserDailyStepGoal(0x12,0x03),
    kWOpSetUserProfile(0x12,0x04),
    kWOpSetSedentaryReminder(0x12,0x05),
    kWOpSetLeftOrRightHand(0x12,0x06),
    kWOpSetMessagePushSwitch(0x12,0x07),
    kWOpSetPowerSaving(0x12,0x08),
    kWOpSetReminderTurnOnScreen(0x12,0x09),
    kWOpSetStartPairing(0x12,0x0A),
    kWOpSetFindDevice(0x12,0x0B),
    /**
     * Has no key, so fromByteCommand matches this entry for any key sent with command id 0x13.
     */
    kWOpSetBind(0x13),
    kWOpSetStartCamera(0x12,0x0C),
    kWOpSetToggleHeartRate(0x12,0x0D),
    kWOpSetToggleBloodPressure(0x12,0x0E),
    kWOpSetSleepSwitch(0x12,0x0F),
    kWOpSetPhoneCallPush(0x12,0x11),
    kWOpSetPhoneMessagePush(0x12,0x12),
    kWOpSetSyncContacts(0x12,0x13),
    kWOpSetDoNotDisturb(0x12,0x14),
    kWOpSetLanguage(0x12,0x15),
    kWOpSetDeleteContacts(0x12,0x17),
    kWOpSetHeartBloodPressureAndOxygenTest(0x12,0x18),
    kWOpSetOTAMode(0x12,0x19),
    kWOpSetECGStatus(0x12,0x1A),
    kWOpSetWeather(0x12,0x20),
    kWOpSetTemperatureUnit(0x12,0x21),
    kWOpSetExerciseTargetTime(0x12,0x22),
    kWOpSetStandingGoal(0x12,0x23),
    kWOpSetModifyBluetoothName(0x12,0xFB),
    kWOpSetShutdownCmd2(0x12,0xFC),
    kWOpSetShutdownCmd1(0x12,0xFD),
    kWOpSetHeartbeatCmd(0x12,0xFE),
    kWOpSetMarkAndroidSystem(0x12,0xFF),
    /**
     * These three entries share the same command id and key, so a lookup always returns the first
     * of them.
     */
    kWOpWatchUpgradeFile(0x1F,0x01),
    kWOpStartUpgrade(0x1F,0x01),
    kWOpEndUpgrade(0x1F,0x01),
    kWOpStartRequestMotionData(0x15,0x01),
    kWOpSportDataReturn(0x15,0x02),
    kWOpSyncSleep(0x15,0x03),
    kWOpSyncHr(0x15,0x04),
    kWOpSyncBloodPressure(0x15,0x05),
    kWOpAppForegroundOrBackGround(0x15,0x06),
    kWOpHistoricalDataStartUpload(0x15,0x07),
    kWOpHistoricalDataEndUpload(0x15,0x08),
    kWOpSyncSteps(0x15,0x0B),
    kWOpSyncOneDayExercise(0x15,0x0D),
    kWOpSyncHeartRateBloodPressureAndOxygen(0x15,0x0E),
    kWOpSyncTemperature(0x15,0x11),
    kWOpHeartbeatStarts(0x15,0x12),
    kWOpECGEnd(0x15,0x13),
    kWOpFindPhone(0x1C,0x01),
    kWOpPhotograph(0x1C,0x02),
    kWOpOpenPhoneCamera(0x1C,0x03),
    kWOpClosePhoneCamera(0x1C,0x04),
    kWOpExitHRMeasurement(0x1C,0x05),
    kWOpExitBPMeasurement(0x1C,0x06),
    kWOpHangUpPhone(0x1C,0x07),
    kWOpExitHRBPBOMeasurement(0x1C,0x08),
    kWOpAnswerPhoneCall(0x1C,0x09),
    kWOpMusicPreviousTrack(0x1C,0x0A),
    kWOpMusicPause(0x1C,0x0B),
    kWOpMusicNextTrack(0x1C,0x0C),
    kWOpGetPersonalInfo(0x1A,0x01),
    kWOpGetMovementTargetValue(0x1A,0x02),
    kWOpGetSedentaryReminder(0x1A,0x03),
    kWOpGetMessagePush(0x1A,0x04),
    kWOpGetSleepSwitch(0x1A,0x05),
    kWOpGetOtherStates(0x1A,0x06),
    kWOpGetTurnWristBrightScreen(0x1A,0x07),
    kWOpGetHRAutomaticMeasurement(0x1A,0x08),
    kWOpGetDNDMode(0x1A,0x09),
    kWOpGetAudioBluetoothMAC(0x1A,0x0A),
    kWOpGetAudioBluetoothNameCode(0x1A,0x0C),
    kWOpGetContactsNumberAndMaxContactsNumber(0x1A,0x0D),
    kWOpGetOTAUpgradeAddress(0x1A,0x0E),
    kWOpGetTemperatureUnit(0x1A,0x0F),
    kWOpGetHardwareInfo(0x1A,0x10),
    kWOpGetMovementTimeTarget(0x1A,0x11),
    kWOpGetStandingTime(0x1A,0x12),
    kWOpGetAudioBluetoothName(0x1A,0x13),
    kwOpReset(0x1D);

    final byte commandId;
    /**
     * Boxed so that null can mark entries built with the one-argument constructor.
     */
    Byte key; //opcode

    Operation(int commandId, int key) {
        this.commandId = (byte) commandId;
        this.key = (byte) key;
    }

    Operation(int commandId){
        this.commandId = (byte) commandId;
    }

    public byte getCommandId(){
        return commandId;
    }

    /**
     * Unboxes key, so on an entry without a key it throws NullPointerException; check hasKey
     * first.
     */
    public byte getKey(){
        return key;
    }

    public boolean hasKey(){
        return this.key != null;
    }

    /**
     * Scans values in declaration order and returns the first entry with this command id whose key
     * is absent or equal, or null when none matches. Example: (0x12, 0x0B) gives
     * kWOpSetFindDevice, and (0x13, any key) gives kWOpSetBind.
     */
    public static Operation fromByteCommand(byte commandId, byte key){
        return Stream.of(Operation.values()).filter(op -> op.commandId == commandId)
                .filter(op -> !op.hasKey() || op.key == key)
                .findFirst()
                .orElse(null);
    }
}
