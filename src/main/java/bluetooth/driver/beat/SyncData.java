/*
 * Immutable result of a sync: today's activity, sleep and heart rate, plus per-date history maps
 * for each of them and for workouts. Values are gathered in the Builder and copied into the final
 * fields when build() is called. Any part never set stays null, and the maps are kept as passed.
 */
package bluetooth.driver.beat;

import bluetooth.driver.beatgpscolhr.WorkoutSyncData;

import java.util.Date;
import java.util.Map;

public class SyncData {
    public final ActivitySyncData activityToday;
    public final SleepSyncData sleepToday;
    public final HeartRateSyncData heartRateToday;
    public final Map<Date, ActivitySyncData> activityHistory;
    public final Map<Date, SleepSyncData> sleepHistory;
    public final Map<Date, HeartRateSyncData> heartRateHistory;
    public final Map<Date, WorkoutSyncData> workoutHistory;

    /**
     * Private, so instances come only from Builder.build.
     */
    private SyncData(Builder b) {
        activityToday = b.activityToday;
        sleepToday = b.sleepToday;
        heartRateToday = b.heartRateToday;
        activityHistory = b.activityHistory;
        sleepHistory = b.sleepHistory;
        heartRateHistory = b.heartRateHistory;
        workoutHistory = b.workoutHistory;
    }

    /**
     * The history setters take a raw Map and assign it to typed fields, which is why unchecked
     * warnings are suppressed. Nothing checks that the keys are Date or that the values have the
     * expected type.
     */
    @SuppressWarnings("unchecked")
    public static class Builder {
        private ActivitySyncData activityToday;
        private SleepSyncData sleepToday;
        private HeartRateSyncData heartRateToday;
        private Map<Date, ActivitySyncData> activityHistory;
        private Map<Date, SleepSyncData> sleepHistory;
        private Map<Date, HeartRateSyncData> heartRateHistory;
        private Map<Date, WorkoutSyncData> workoutHistory;

        public Builder setActivityToday(ActivitySyncData activityToday) {
            this.activityToday = activityToday;
            return this;
        }

        public Builder setSleepToday(SleepSyncData sleepToday) {
            this.sleepToday = sleepToday;
            return this;
        }

        public Builder setHeartRateToday(HeartRateSyncData heartRateToday) {
            this.heartRateToday = heartRateToday;
            return this;
        }

        public Builder setActivityHistory(Map activityHistory) {
            this.activityHistory = activityHistory;
            return this;
        }

        public Builder setSleepHistory(Map sleepHistory) {
            this.sleepHistory = sleepHistory;
            return this;
        }

        public Builder setHeartRateHistory(Map heartRateHistory) {
            this.heartRateHistory = heartRateHistory;
            return this;
        }

        public Builder setWorkoutHistory(Map workoutHistory) {
            this.workoutHistory = workoutHistory;
            return this;
        }

        /**
         * Each call makes a new SyncData from the builder's current values, so the builder can be
         * changed and built again.
         */
        public SyncData build() {
            return new SyncData(this);
        }
    }
}
