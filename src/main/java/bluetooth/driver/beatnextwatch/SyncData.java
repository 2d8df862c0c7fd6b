/*
 * Holds the result of a sync: heart-rate records keyed by timestamp, and sleep and activity
 * histories keyed by day, each day pairing a total with its entries. It also carries current
 * distance, steps and calories. The constructor wraps each non-null map in an unmodifiable view
 * and keeps null as null, so every map getter may return null. Those views still show later
 * changes made to the maps passed in.
 */
package bluetooth.driver.beatnextwatch;

import android.util.Pair;

import bluetooth.driver.beatpro.ActivitySyncData;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

public class SyncData {
    private final Map<LocalDate, Pair<PedometerTotal, List<ActivitySyncData.Entry>>> activityHistoryMap;

    private final Map<LocalDate, Pair<SleepTotal, List<SleepSyncDataEntry>>> sleepEntryHistory;

    private final Map<LocalDateTime, HeartRateSyncData> heartRateHistory;

    private final double currentDistance;
    private final int currentSteps;
    private final int currentCalories;

    /**
     * Protected, so only this package and subclasses can build instances.
     */
    protected SyncData(Map<LocalDateTime, HeartRateSyncData> heartRateMap,
                       Map<LocalDate, Pair<SleepTotal, List<SleepSyncDataEntry>>> sleepMap,
                       Map<LocalDate, Pair<PedometerTotal, List<ActivitySyncData.Entry>>> activityMap,
                       double currentDistance,
                       int currentSteps,
                       int currentCalories) {
        heartRateHistory = heartRateMap != null ? Collections.unmodifiableMap(heartRateMap) : null;
        sleepEntryHistory = sleepMap != null ? Collections.unmodifiableMap(sleepMap) : null;
        activityHistoryMap = activityMap != null ? Collections.unmodifiableMap(activityMap) : null;
        this.currentDistance = currentDistance;
        this.currentSteps = currentSteps;
        this.currentCalories = currentCalories;
    }

    public double getCurrentDistance() {
        return currentDistance;
    }

    public int getCurrentSteps() {
        return currentSteps;
    }

    public int getCurrentCalories() {
        return currentCalories;
    }

    public Map<LocalDate, Pair<SleepTotal, List<SleepSyncDataEntry>>> getSleepEntryHistory() {
        return sleepEntryHistory;
    }

    public Map<LocalDateTime, HeartRateSyncData> getHeartRateHistory() {
        return heartRateHistory;
    }

    public Map<LocalDate, Pair<PedometerTotal, List<ActivitySyncData.Entry>>> getActivityHistoryMap() {
        return activityHistoryMap;
    }

    /**
     * One constant for each kind of history held above: pedometer activity, heart rate and sleep.
     */
    public enum SyncDataType {
        PEDOMETER,
        HEARTRATE,
        SLEEP
    }
}
