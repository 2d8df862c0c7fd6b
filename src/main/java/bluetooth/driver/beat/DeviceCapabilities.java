/*
 * Names device features as an index paired with a bit mask; the indices run from 0 to 14 and every
 * mask fits in 8 bits. Constants with the same index differ by bit, so several features are tested
 * against the same position. The index and mask fields are package-private, so only code in this
 * package reads them.
 */
package bluetooth.driver.beat;

public enum DeviceCapabilities {


    /**
     * Index 0 holds general functions at bits 0 to 6; no constant uses index 1.
     */
    kBWFuncPedometer(0, 0x01<<0),
    kBWFuncSleep(0, 0x01<<1),
    kBWFuncSingleMove(0, 0x01<<2),
    kBWFuncRealTimeData(0, 0x01<<3),
    kBWFuncUpgrade(0, 0x01<<4),
    kBWFuncHRMonitor(0, 0x01<<5),
    kBWFuncNotifications(0, 0x01<<6),
    /**
     * The alarm kinds share index 2, at bits 0 to 6.
     */
    kBWFuncAlarmWakeup(2, 0x01<<0),
    kBWFuncAlarmSleep(2, 0x01<<1),
    kBWFuncAlarmExercise(2, 0x01<<2),
    kBWFuncAlarmMedication(2, 0x01<<3),
    kBWFuncAlarmDating(2, 0x01<<4),
    kBWFuncAlarmParty(2, 0x01<<5),
    kBWFuncAlarmMeeting(2, 0x01<<6),

    kBWFuncCameraRemote(3, 0x01<<0),
    kBWFuncMusic(3, 0x01<<1),
    kBWFuncHidCameraRemote(3, 0x01<<2),

    /**
     * Unlike the rest, this mask has four bits set: 2 + 4 + 8 + 32 = 0x2E, covering bits 1, 2, 3
     * and 5 of index 3. It therefore includes the bits also given to kBWFuncMusic and
     * kBWFuncHidCameraRemote.
     */
    kBWFuncSetSportShortCut(3, (0x01<<1) | (0x01<<2) | (0x01<<3) | (0x01<<5)),

    kBWFuncCallNotify(4, 0x01<<0),
    kBWFuncCallNotifyName(4, 0x01<<1),
    kBWFuncCallNotifyID(4, 0x01<<2),

    kBWFuncNotifySMS(5,0x01<<0),
    kBWFuncNotifyEmail(5,0x01<<1),
    kBWFuncNotifyQQ(5,0x01<<2),
    kBWFuncNotifyWechat(5,0x01<<3),
    kBWFuncNotifySina(5,0x01<<4),
    kBWFuncNotifyFacebook(5,0x01<<5),
    kBWFuncNotifyTwitter(5,0x01<<6),
    kBWFuncNotifyOther(5,0x01<<7),

    kBWFuncSedentaryAlert(6, 0x01<<0),
    kBWFuncAntiLostAlert(6, 0x01<<1),
    kBWFuncSos(6,0x01<<2),
    kBWFuncFindPhone(6, 0x01<<3),
    kBWFuncFindDevice(6, 0x01<<4),
    kBWFuncWristSense(6,0x01<<5),
    kBWFuncWristSenseSmart(6,0x01<<6),
    kBWFuncOnKeyReset(6,0x01<<5),
    kBWFuncWeather(6,0x01<<7),

    kBWFuncNotifySMSName(7,0x01<<0),
    kBWFuncNotifySMSId(7,0x01<<1),
    kBWFuncNotifySMSContent(7,0x01<<2),

    kBWFuncNotifyWhatsapp(8,0x01<<0),
    kBWFuncNotifyMessenger(8,0x01<<1),
    kBWFuncNotifyInstagram(8,0x01<<2),
    kBWFuncNotifyLinkedIn(8,0x01<<3),
    kBWFuncNotifyCalendarEvent(8,0x01<<4),
    kBWFuncNotifySkype(8,0x01<<5),
    kBWFuncNotifyAlarmClockEvent(8,0x01<<6),
    kBWFuncNotifyPokeman(8,0x01<<7),

    kBWFuncStaticHeartRate(9,0x01<<0),
    kBWFuncDNDMode(9,0x01<<1),
    kBWFuncDisplayMode(9,0x01<<2),

    kBWFuncHeartRateMonitor(9,0x01<<3),
    kBWFuncBiDirectionalAntiLost(9,0x01<<4),
    kBWFuncAllSmartReminders(9,0x01<<5),
    kBWFunc180overturnDisplay(9,0x01<<6),

    /**
     * Indices 10 to 13 list sport types, eight per index except index 13, which uses only bits 0
     * to 4.
     */
    kBWSportsWalk(10,0x01<<0),
    kBWSportsRun(10,0x01<<1),
    kBWSportsCycling(10,0x01<<2),
    kBWSportsHiking(10,0x01<<3),
    kBWSportsSwimming(10,0x01<<4),
    kBWSportsMountainClimbing(10,0x01<<5),
    kBWSportsBadminton(10,0x01<<6),
    kBWSportsOthers(10,0x01<<7),

    kBWSportsFitness(11,0x01<<0),
    kBWSportsSpinning(11,0x01<<1),
    kBWSportsEllipsoid(11,0x01<<2),
    kBWSportsRunningMachine(11,0x01<<3),
    kBWSportsSitUp(11,0x01<<4),
    kBWSportsPushUp(11,0x01<<5),
    kBWSportsDumbBell(11,0x01<<6),
    kBWSportsWeightLift(11,0x01<<7),

    kBWSportsBodyBuilding(12,0x01<<0),
    kBWSportsYoga(12,0x01<<1),
    kBWSportsRopeSkipping(12,0x01<<2),
    kBWSportsTableTennis(12,0x01<<3),
    kBWSportsBasketBall(12,0x01<<4),
    kBWSportsSoccer(12,0x01<<5),
    kBWSportsVolleyBall(12,0x01<<6),
    kBWSportsTennis(12,0x01<<7),

    kBWSportsGolf(13,0x01<<0),
    kBWSportsBaseball(13,0x01<<1),
    kBWSportsSki(13,0x01<<2),
    kBWSportsSkidding(13,0x01<<3),
    kBWSportsDance(13,0x01<<4),

    /**
     * Index 14 uses bits 0 to 4.
     */
    kBWFuncLoginSetting(14,0x01<<0),
    kBWFuncHid(14,0x01<<1),
    kBWFuncDialPlate(14,0x01<<2),
    kBWFuncShortcutkey(14,0x01<<3),
    kBWFuncSeparateUnit(14,0x01<<4)
    ;

    /**
     * Holds the constructor's offset argument; it is not unique per constant, since many constants
     * share each value.
     */
    final int index;
    /**
     * The bits to test at that index; a single bit for every constant except
     * kBWFuncSetSportShortCut.
     */
    final int mask;

    DeviceCapabilities(int offset, int mask){
        this.index = offset;
        this.mask = mask;
    }

}
