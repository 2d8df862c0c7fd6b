/*
 * Declares the command set a band protocol family implements, in two kinds: byte[] methods build a
 * frame and leave sending to the caller, while void methods return no frame. Subclasses must
 * implement every abstract method. The concrete methods near the end are defaults that return null
 * or do nothing, so a family overrides only what its bands support. Callers of any byte[] method
 * must therefore handle a null result.
 */
package com.melsavia.blemidautumn.bluetooth.cmdimpl;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;

import java.util.ArrayList;
import java.util.Map;

/**
 * The commands of the 0x21 0xFF protocol family. The byte[] methods build a frame for the caller to send, the void
 * ones queue theirs on BackgroundThreadManager. A command a family lacks does nothing here (null frame).
 */
public abstract class BaseSendBluetoothCmdImpl {

    public abstract byte[] getFirmwareInformation();

    /**
     * Both setTime overloads are abstract. This one takes no values, while the overload below
     * takes each date and time field plus lang.
     */
    public abstract byte[] setTime();

    public abstract void writeAlarmClock(Context context, int id, int hour, int minute, int repeat, String text);

    public abstract void getAlarmClock(Context context, int id);

    /**
     * setSchedule and closeSchedule take the same year-to-minute fields; closeSchedule has no
     * text.
     */
    public abstract void setSchedule(Context context, int year, int month, int day, int hour, int minute, String text);

    public abstract void closeSchedule(Context context, int year, int month, int day, int hour, int minute);

    public abstract void clearAllSchedule(Context context);

    public abstract void readScheduleInfo(Context context);

    public abstract byte[] getTime();

    public abstract byte[] setTime(int year, int month, int day, int hour, int minute, int second, int lang);

    public abstract byte[] getBattery();

    public abstract byte[] setUnbind();

    /**
     * Quiet mode comes in three forms: four time values, a single switcher, and clearQuietMode
     * with no arguments. All three are abstract, so every family must supply each one.
     */
    public abstract byte[] setQuietMode(int sh, int sm, int bh, int bm);

    public abstract byte[] setQuietMode(int switcher);

    public abstract byte[] clearQuietMode();

    public abstract byte[] getQuietModeInfo();

    public abstract byte[] setWeather(int wea, int sh, int locate, int deg);

    public abstract byte[] setBle();

    public abstract byte[] setWristBandBle(int i0, int i1, int i2, int i3, int i4, int i5);

    public abstract byte[] getBle();

    public abstract byte[] setSedentary(int sh, int sm, int bh, int bm, int times, int step);

    public abstract byte[] getSedentary();

    /**
     * The three overloads add reset, then gesture, dtif1 and dtif2. Each one is abstract in its
     * own right.
     */
    public abstract byte[] setWristBandGestureAndLight(SparseBooleanArray array, int timeoutS, int lightLevel);

    public abstract byte[] setWristBandGestureAndLight(SparseBooleanArray array, int timeoutS, int lightLevel, int reset);

    public abstract byte[] setWristBandGestureAndLight(SparseBooleanArray array, int timeoutS, int lightLevel, int reset, int gesture, int dtif1, int dtif2);

    public abstract byte[] setRestart();

    public abstract byte[] getDeviceStateDate();

    public abstract byte[] setUserProfile(int height, int weight, boolean local, int age, int step);

    public abstract byte[] getUserProfile();

    public abstract byte[] setHeartRateWarming(boolean enable, int sh, int sm, int bh, int bm);

    public abstract byte[] getHeartRateWarming();

    public abstract byte[] setWristBandSelfie(boolean status);

    public abstract byte[] setShakeMode(int mode, int time, int period, ArrayList<Map<String, Integer>> list);

    public abstract byte[] showConnectionTipIcon();

    public abstract byte[] showExceptionTipIcon(int action);

    public abstract byte[] switchFindPhoneFunc(boolean state);

    public abstract byte[] setGestureSensitivity(int sensitivity);

    public abstract byte[] readCustomDevSettings();

    public abstract void writeAlertFontLibrary(Context context, int type, String title);

    public abstract byte[] setHeartBeat(int time);

    public abstract byte[] setHeartRateParams(int i0, int i1, int i2);

    /**
     * From here on every method has a body. The byte[] defaults return null and the void ones do
     * nothing, so a family that doesn't override a command produces no frame for it.
     */
    public byte[] syncHeartRateHourData(int date) {
        return null;
    }

    public byte[] syncHeartRateSegmentData(int interval) {
        return null;
    }

    /**
     * closeAlarm takes id before context, unlike the abstract alarm methods, which put context
     * first.
     */
    public void closeAlarm(int id, Context context) {
    }

    public byte[] setUpgrade() {
        return null;
    }

    public byte[] setSportGole(ArrayList<Byte> sportGole) {
        return null;
    }

    public byte[] getSportGoles(int sportId) {
        return null;
    }

    public void clearAllSport(Context context) {
    }

    public byte[] getSportType() {
        return null;
    }

    public byte[] readDataInfoStored() {
        return null;
    }

    public byte[] getDataAccordingIndex(int index, int n) {
        return null;
    }

    public byte[] setDialydata28(int value, boolean flag, int step) {
        return null;
    }

    public byte[] setDialydata29(int minute) {
        return null;
    }

    /**
     * These are void counterparts of setWristBandGestureAndLight and setShakeMode, and they return
     * no frame.
     */
    public void setWristBandGestureAndLight2(SparseIntArray gestureSettingArray) {
    }

    public void setShakeMode2(int model, int callVoice, int callVibrate, ArrayList<Map<String, Integer>> list) {
    }

    /**
     * Called with no arguments, the varargs parameter is an empty array, not null.
     */
    public void getIndexTableAccordingType(int... types) {
    }

    /**
     * Takes a date, a start and end index, and the data type to read.
     */
    public void getDetailDataAsIndex(int year, int month, int day, int startIndex, int endIndex, int dataType) {
    }

    public void stopSyncDetailData(int... types) {
    }

    public void dailyHealthDataSwitch(boolean isBegin) {
    }

    public void realTimeLocationDataSwitch(boolean isBegin) {
    }

    public void writeGnssParams(int cmdValue, String value1, String value2, int value3) {
    }

    public void writeEpo() {
    }

    public byte[] writeP1Target(int setPlan, int sysAchi) {
        return null;
    }

    public void writeR1Data() {
    }

    /**
     * writeR1Data has a no-argument form and this one taking a date plus timeHead and timeTail;
     * both default to doing nothing.
     */
    public void writeR1Data(int year, int month, int day, int timeHead, int timeTail) {
    }
}
