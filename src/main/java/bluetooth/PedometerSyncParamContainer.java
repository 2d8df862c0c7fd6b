/*
 * Gathers everything a pedometer sync needs for one device address: the user profile, the
 * per-category last-sync dates passed in, display preferences, and a RunMateSync cursor restored
 * from the profile. Sync code reads these values, advances the dates and RunMate start/end ids
 * through the setters, and then calls saveRunMateSync to persist the RunMate state. Each instance
 * reads the profile and locale once, in the constructor.
 */
package bluetooth;

import android.text.format.DateFormat;

import bluetooth.driver.beatgpscolhr.RunMateSync;
import bluetooth.others.GUserProfile;

import it.brilavik.golife.GoLifeApplication;
import it.brilavik.golife.hardware.GHardwareManager;
import it.brilavik.golife.menu.UserProfile;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

import utils.UnitLocale;

public class PedometerSyncParamContainer {
    GoLifeApplication instance = GoLifeApplication.instance();
    private UserProfile userProfile = new UserProfile();
    private LocalDateTime lastSync;
    private String driverAddress;
    private boolean is24Hours;
    private boolean isMetric;

    private LocalDateTime lastPedometerSyncDate;
    private LocalDateTime lastHeartRateSyncDate;
    private LocalDateTime lastSleepSyncDate;
    private LocalDateTime lastGPSSyncDate;
    private LocalDateTime lastFatigueSyncDate;

    private RunMateSync runMateSync;

    public PedometerSyncParamContainer(String driverAddress, LocalDateTime lastPedometerSyncDate, LocalDateTime lastHeartRateSyncDate, LocalDateTime lastSleepSyncDate, LocalDateTime lastGPSSyncDate, LocalDateTime lastFatigueSyncDate, LocalDateTime lastECGSyncDate) {
        this.driverAddress = driverAddress;
        // lastSync comes from the profile stored under driverAddress, not from the dates passed
        // in, so the two can differ.
        lastSync = userProfile.getLastSyncDateTime(instance, driverAddress);

        this.lastPedometerSyncDate = lastPedometerSyncDate;
        this.lastHeartRateSyncDate = lastHeartRateSyncDate;
        this.lastSleepSyncDate = lastSleepSyncDate;
        this.lastGPSSyncDate = lastGPSSyncDate;
        this.lastFatigueSyncDate = lastFatigueSyncDate;

        // A stored string means an earlier sync saved its RunMate state for this address; without
        // one, a fresh RunMateSync is built.
        String runMateSyncInitializationString = userProfile.getLastRunMateHealthSyncForDeviceWithAddress(instance, driverAddress);
        if (runMateSyncInitializationString == null) {
            // first run
            runMateSync = new RunMateSync();
        } else {
            runMateSync = new RunMateSync(runMateSyncInitializationString);
        }
        // The health, GPS and ECG dates of the restored RunMateSync are replaced by the dates
        // passed in. The pedometer, GPS and ECG arguments must therefore be non-null, or these
        // calls throw a NullPointerException.
        runMateSync.setHealthDate(this.lastPedometerSyncDate.toLocalDate());
        runMateSync.setGPSDate(this.lastGPSSyncDate.toLocalDate());
        // The ECG date is kept as text, in the form LocalDateTime.toString produces;
        // getRunMateLastECGDateTime parses it back.
        runMateSync.setEcgDate(lastECGSyncDate.toString());

        // Both display flags are read once here, so a locale or clock-format change made during a
        // sync is not seen.
        is24Hours = DateFormat.is24HourFormat(GHardwareManager.getContext());
        isMetric = UnitLocale.isMetric(null);
    }

    public GoLifeApplication getInstance() {
        return instance;
    }

    public UserProfile getUserProfile() {
        return userProfile;
    }

    /**
     * A new GUserProfile is built on every call from the application context and the shared
     * userProfile.
     */
    public GUserProfile getGUserprofile() {
        return new GUserProfile(instance.getApplicationContext(), userProfile);
    }

    public double getUserWeight() {
        return userProfile.getPeso(instance);
    }

    public int getUserHeight() {
        return userProfile.getAltezza(instance);
    }

    public LocalDateTime getLastSync() {
        return lastSync;
    }


    public boolean is24Hours() {
        return is24Hours;
    }

    public boolean isMetric() {
        return isMetric;
    }

    public String getDriverAddress() {
        return driverAddress;
    }

    public LocalDateTime getLastPedometerSyncDate() {
        return lastPedometerSyncDate;
    }

    public void setLastPedometerSyncDate(LocalDateTime lastPedometerSyncDate) {
        this.lastPedometerSyncDate = lastPedometerSyncDate;
    }

    public LocalDateTime getLastHeartRateSyncDate() {
        return lastHeartRateSyncDate;
    }

    public void setLastHeartRateSyncDate(LocalDateTime lastHeartRateSyncDate) {
        this.lastHeartRateSyncDate = lastHeartRateSyncDate;
    }

    public LocalDateTime getLastGPSSyncDate() {
        return lastGPSSyncDate;
    }

    public void setLastGPSSyncDate(LocalDateTime lastGPSSyncDate) {
        this.lastGPSSyncDate = lastGPSSyncDate;
    }

    public LocalDateTime getLastSleepSyncDate() {
        return lastSleepSyncDate;
    }

    public void setLastSleepSyncDate(LocalDateTime lastSleepSyncDate) {
        this.lastSleepSyncDate = lastSleepSyncDate;
    }

    public LocalDateTime getLastFatigueSyncDate() {
        return lastFatigueSyncDate;
    }

    public void setLastFatigueSyncDate(LocalDateTime lastFatigueSyncDate) {
        this.lastFatigueSyncDate = lastFatigueSyncDate;
    }

    public LocalDate getRunMateSyncHealthDate() {
        return runMateSync.getHealthDate();
    }

    public LocalDate getRunMateSyncGPSDate() {
        return runMateSync.getGPSDate();
    }

    /**
     * The RunMate setters only change the in-memory runMateSync; nothing is stored until
     * saveRunMateSync runs.
     */
    public void setRunMateSyncHealthDate(LocalDate date) {
        runMateSync.setHealthDate(date);
    }

    public void setRunMateEndSyncHealthId(Integer id) {
        runMateSync.setLastEndHealthId(id);
    }

    public void setRunMateStartSyncHealthId(Integer id) {
        runMateSync.setLastStartHealthId(id);
    }

    public void setRunMateSyncGPSDate(LocalDate date) {
        runMateSync.setGPSDate(date);
    }

    /**
     * The whole RunMate state is written as its toString form under this device address, so a
     * later container for the same address can restore it.
     */
    public void saveRunMateSync() {
        userProfile.setLastRunMateSyncForDeviceWithAddress(instance, driverAddress, runMateSync.toString());
    }

    public int getRunMateLastHealthStartId() {
        return runMateSync.getLastStartHealthId();
    }

    public int getRunMateLastGPSStartId() {
        return runMateSync.getLastStartGPSId();
    }

    public int getRunMateLastHealthEndId() {
        return runMateSync.getLastEndHealthId();
    }

    public int getRunMateLastGPSEndId() {
        return runMateSync.getLastEndGPSId();
    }

    public int getRunMateLastECGStartId() {
        return runMateSync.getLastStartECGId();
    }

    public int getRunMateLastECGEndId() {
        return runMateSync.getLastEndECGId();
    }

    public void setRunMateLastECGStartId(Integer id) { runMateSync.setLastStartECGId(id);}

    public void setRunMateLastECGEndId(Integer id) {
        runMateSync.setLastEndECGId(id);
    }

    /**
     * The date is stored as ISO text, for example 2020-01-05T10:30:00.000, which
     * LocalDateTime.parse in the getter below reads back unchanged.
     */
    public void setRunMateLastECGDateTime(LocalDateTime dateTime) {
        runMateSync.setEcgDate(dateTime.toString());
    }

    public LocalDateTime getRunMateLastECGDateTime() {
        return LocalDateTime.parse(runMateSync.getEcgDate());
    }
}
