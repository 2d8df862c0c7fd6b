/*
 * Lists protocol operations, each identified by a command byte and a key byte. Request.build
 * writes these two bytes at the start of every packet. Response.fromData reads them back from
 * bytes 0 and 1 and maps them to a constant through fromCommandAndKey.
 */
package bluetooth.driver.beat;

import com.annimon.stream.Stream;

public enum Operation {
    kWOpGetDevInfo(2, 1),
    kWOpGetSupportedFunctions(2, 2),
    kWOpGetTime(2, 3),
    kWOpGetNotificationsStatus(2, 16),
    kWOpResetToDefaults(0, 0),
    kWOpSetTime(3, 1),
    kWOpSetAlarm(3, 2),
    kWOpSetSportShortCut(3, 46),
    kWOpOpenANCS(6, 48),
    kWOpCloseANCS(6, 49),
    kWOpSetHRMode(3, 37),
    kWOpSetHRZones(3, 36),
    kWOpSetSedentaryReminder(3, 32),
    kWOpSetDoNotDisturbeAlarm(3, 41),
    kWOpPairDevice(4, 1),
    kWOpUnPairDevice(4, 2),
    kWOpConfigureNotifications(3, 48),
    kWOpReboot(240, 1),
    kWOpSportControl(6, 3),
    kWOpOneKeyReset(3, 39),
    kWOpWristSense(3, 40),
    kWOpAntilostAlarm(3, 33),
    kWOpFindPhoneOn(3, 38),
    kWOpGoalSetting(3, 3),
    kWOpUserProfileSetting(3, 16),
    kWOpUnitSetting(3, 17),
    kWOpHRZonesSetting(3, 36),
    kWOpSetOS(3, 35),
    kWOpSetNotifications(3, 48),
    kwOpSetEnableWeather(3, 45),
    kwOpSetWeather(10, 1),
    kWOpCallAlert(5, 1),
    kWOpCallAlertStatus(5, 2),
    kWOpMessageAlert(5, 3),
    kWOpUnreadMessagesAlert(5, 4),
    kWSyncOpStart(8, 1),
    kWSyncOpEndBlock(0, 0),
    kWSyncOpFinish(8, 2),
    kWSyncOpTodayMovement(8, 3),
    kWSyncOpTodaySleep(8, 4),
    kWSyncOpTodayHeartRate(8, 7),
    kWSyncOpHistoryMovement(8, 5),
    kWSyncOpHistorySleep(8, 6),
    kWSyncOpHistoryHeartRate(8, 8),
    kWOpRealTimeData(2, 160),
    kWSyncOpLastWorkouts(9, 6),
    kWMusicControlEnable(3, 42),
    kWMusicControlActive(6, 1);

    /**
     * Constructor ints are narrowed to signed bytes, so 240 is stored as -16. Incoming packet
     * bytes are signed too, so the equality checks in the lookup still match.
     */
    final byte command;
    final byte key;

    Operation(int command, int key) {
        this.command = (byte) command;
        this.key = (byte) key;
    }

    /**
     * Returns the first constant in declaration order that matches both bytes, or null if none
     * does. Some pairs are shared: (3,36) by kWOpSetHRZones and kWOpHRZonesSetting, (3,48) by
     * kWOpConfigureNotifications and kWOpSetNotifications, and (0,0) by kWOpResetToDefaults and
     * kWSyncOpEndBlock. A lookup always gets the earlier one, so reordering constants changes
     * results.
     */
    public static Operation fromCommandAndKey(byte command, byte key) {
        return Stream.of(values()).filter(it -> it.command == command).filter(it -> it.key == key).findFirst().orElse(null);
    }
}
