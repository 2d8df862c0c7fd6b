/*
 * Holds the band's GPS sport settings as a mutable value object: speed and heart-rate bracket
 * arrays with their enable flags, a lap distance, hourly-chime, phone-alert and alarm flags, an
 * alarm-clock int array and a current sport code. Each setter assigns its field and returns the
 * same instance, so an object made with the no-argument constructor can be filled by chained
 * calls. The full constructor sets all ten values at once. No value is checked, copied or
 * defaulted beyond Java's zero, false and null.
 */
package device;

import java.util.Arrays;

import utils.Measurements.Distance;
import utils.Measurements.Speed;

/**
 * This class represents the GPS settings of the band.
 */

@SuppressWarnings("unused")
public class BeatGPSSettings {

    /**
     * These are the codes for currentSport, but setCurrentSport and the constructor accept any
     * int.
     */
    public static final int Running = 0;
    public static final int Cycling = 1;

    private boolean isSpeedEnabled;
    private Speed[] speedBrackets;
    private boolean isHeartRateEnabled;
    private int[] heartRateBrackets;
    private Distance lapDistance;
    private boolean hourlyChime;
    private int currentSport;
    private boolean phoneAlert;
    private boolean isAlarmEnabled;
    private int[] alarmClock;


    /**
     * All fields keep Java defaults: the flags are false, currentSport is 0 (equal to Running),
     * and the arrays and lapDistance are null.
     */
    public BeatGPSSettings() {

    }

    /**
     * The arrays and the Distance and Speed objects are stored by reference, so the caller and
     * this object share them.
     */
    public BeatGPSSettings(boolean speedEnabled, Speed[] speedBrackets, boolean heartRateEnabled, int[] heartRateBrackets, Distance lapDistance, boolean hourlyChime, int currentSport, boolean phoneAlert, boolean isAlarmEnabled, int[] alarmClock) {
        this.isSpeedEnabled = speedEnabled;
        this.speedBrackets = speedBrackets;
        this.isHeartRateEnabled = heartRateEnabled;
        this.heartRateBrackets = heartRateBrackets;
        this.lapDistance = lapDistance;
        this.hourlyChime = hourlyChime;
        this.currentSport = currentSport;
        this.phoneAlert = phoneAlert;
        this.isAlarmEnabled = isAlarmEnabled;
        this.alarmClock = alarmClock;
    }

    public boolean isSpeedEnabled() {
        return isSpeedEnabled;
    }

    public BeatGPSSettings setSpeedEnabled(boolean speedEnabled) {
        isSpeedEnabled = speedEnabled;
        return this;
    }

    /**
     * Returns the stored array itself, so writing to its elements changes these settings without
     * calling a setter.
     */
    public Speed[] getSpeedBrackets() {
        return speedBrackets;
    }

    public BeatGPSSettings setSpeedBrackets(Speed[] speedBrackets) {
        this.speedBrackets = speedBrackets;
        return this;
    }

    public boolean isHeartRateEnabled() {
        return isHeartRateEnabled;
    }

    public BeatGPSSettings setHeartRateEnabled(boolean heartRateEnabled) {
        isHeartRateEnabled = heartRateEnabled;
        return this;
    }

    public int[] getHeartRateBrackets() {
        return heartRateBrackets;
    }

    public BeatGPSSettings setHeartRateBrackets(int[] heartRateBrackets) {
        this.heartRateBrackets = heartRateBrackets;
        return this;
    }

    public Distance getLapDistance() {
        return lapDistance;
    }

    public BeatGPSSettings setLapDistance(Distance lapDistance) {
        this.lapDistance = lapDistance;
        return this;
    }

    public boolean isHourlyChime() {
        return hourlyChime;
    }

    public BeatGPSSettings setHourlyChime(boolean hourlyChime) {
        this.hourlyChime = hourlyChime;
        return this;
    }

    public int getCurrentSport() {
        return currentSport;
    }

    /**
     * Chaining works because each setter returns this. For example, new
     * BeatGPSSettings().setCurrentSport(Cycling).setHourlyChime(true) leaves currentSport at 1 and
     * hourlyChime true.
     */
    public BeatGPSSettings setCurrentSport(int currentSport) {
        this.currentSport = currentSport;
        return this;
    }

    public boolean isPhoneAlert() {
        return phoneAlert;
    }

    public BeatGPSSettings setPhoneAlert(boolean phoneAlert) {
        this.phoneAlert = phoneAlert;
        return this;
    }

    public boolean isAlarmEnabled() {
        return isAlarmEnabled;
    }

    public BeatGPSSettings setAlarmEnabled(boolean alarmEnabled) {
        isAlarmEnabled = alarmEnabled;
        return this;
    }

    public int[] getAlarmClock() {
        return alarmClock;
    }

    public BeatGPSSettings setAlarmClock(int[] alarmClock) {
        this.alarmClock = alarmClock;
        return this;
    }

    /**
     * Arrays.toString prints "null" for a null array and, for example, "[120, 150]" for
     * heartRateBrackets {120, 150}. lapDistance is shown as its getMeters value, or null when
     * unset, which avoids calling getMeters on null.
     */
    @Override
    public String toString() {
        return "BeatGPSSettings{" +
                "isSpeedEnabled=" + isSpeedEnabled +
                ", speedBrackets=" + Arrays.toString(speedBrackets) +
                ", isHeartRateEnabled=" + isHeartRateEnabled +
                ", heartRateBrackets=" + Arrays.toString(heartRateBrackets) +
                ", lapDistance=" + (lapDistance == null ? null : lapDistance.getMeters()) +
                ", hourlyChime=" + hourlyChime +
                ", currentSport=" + currentSport +
                ", phoneAlert=" + phoneAlert +
                ", isAlarmEnabled=" + isAlarmEnabled +
                ", alarmClock=" + Arrays.toString(alarmClock) +
                '}';
    }
}
