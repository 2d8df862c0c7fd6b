/*
 * Turns sync packets read from the watch into per-day activity, sleep and heart-rate summaries. A
 * Builder is created with the user's height, weight and optional per-type history thresholds. It
 * is then fed one packet at a time through parsePacket, which decodes the records, drops ones
 * dated in the future or before the threshold, and files the rest by calendar day in three maps.
 * build then walks each map in day order, passing every record to a type-specific handler that
 * updates a running state object. It packs the three results and today's step count into a
 * SyncData whose fields are final.
 */
package bluetooth.driver.beatpro;

import android.util.Log;

import bluetooth.utilsble.blepersistancemanagement.BlePacketManager;

import com.annimon.stream.Stream;

import it.brilavik.golife.GoLifeApplication;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.Minutes;

import rx.functions.Action2;

import timber.log.Timber;

/**
 * Result of a sync: for each of the three record kinds, a map from day to that day's summary, plus
 * the step count the caller passes to build. Instances come only from Builder.build, because the
 * constructor is private.
 */
public class SyncData {

    private static String TAG = "beatpro/SyncData";

    /**
     * Collects decoded records across packets. The three history maps are its shared state:
     * parsePacket writes them and build reads them, so every packet must be parsed before build is
     * called for its records to appear in the result.
     */
    public static class Builder {

        /**
         * Metric walking factor.
         */
        private static final double METRIC_WALKING_FACTOR = 0.708;

        /**
         * User height in cm.
         */
        private int heightCms = 0;

        /**
         * User weight in kg
         */
        private int weightKg = 0;

        /**
         * Number of expected blocks.
         */
        private int expectedBlocks = -1;

        /**
         * Whether the device has a display or not.
         */
        private boolean hasDisplay = true;

        /**
         * Sync session identifier.
         */
        private String identifier = UUID.randomUUID().toString();

        private LocalDateTime lastSync;

        /**
         * Step records strictly before this time are dropped by parsePacket, and a null value
         * keeps every past record. The heart-rate and sleep thresholds work the same way for their
         * kinds. Only the six-argument constructor sets the thresholds; the other constructors
         * leave all three null.
         */
        private LocalDateTime pedometerHistoryThreshold;

        private LocalDateTime heartRateHistoryThreshold;

        private LocalDateTime sleepRateHistoryThreshold;

        /**
         * Sync data persistence manager.
         */
        private BlePacketManager<Response> blePacketManager = BlePacketManager
                .getBlePacketManagerInstance();

        /**
         * Activity history records.
         * Each day is mapped to an array or records.
         */
        Map<LocalDate, ArrayList<SyncRecord>> activityHistory = new HashMap<>();

        /**
         * Sleep history records.
         * Each day is mapped to an array or records.
         */
        Map<LocalDate, ArrayList<SyncRecord>> sleepHistory = new HashMap<>();

        /**
         * Heart rate history records.
         * Each day is mapped to an array or records.
         */
        Map<LocalDate, ArrayList<SyncRecord>> heartRateHistory = new HashMap<>();

        /**
         * Sync data will be dumped here.
         */
        private final String saveInto = "/data/data/" +
                GoLifeApplication.getContext().getPackageName() + "/foo.ser";

        /**
         * Estimated number of steps per active minute.
         */
        private int STEPS_PER_MINUTE = 75;

        /**
         * Weight is rounded up to whole kilograms, so 70.2 becomes 71. The thresholds stay null,
         * so no lower date bound is applied.
         */
        public Builder(LocalDateTime lastSync, int heightCms, double weight) {
            this.lastSync = lastSync;
            this.heightCms = heightCms;
            this.weightKg = (int) Math.ceil(weight);
            this.hasDisplay = true;
        }

        public Builder(LocalDateTime lastSync, int heightCms, double weight,
                       LocalDateTime pedometerHistoryThreshold,
                       LocalDateTime heartRateHistoryThreshold,
                       LocalDateTime sleepRateHistoryThreshold) {
            this.lastSync = lastSync;
            this.heightCms = heightCms;
            this.weightKg = (int) Math.ceil(weight);
            this.hasDisplay = true;
            this.pedometerHistoryThreshold = pedometerHistoryThreshold;
            this.heartRateHistoryThreshold = heartRateHistoryThreshold;
            this.sleepRateHistoryThreshold = sleepRateHistoryThreshold;
        }

        /**
         * hasDisplay picks which formula caloriesFromDistance uses.
         */
        public Builder(LocalDateTime lastSync, int heightCms, double weight, boolean hasDisplay) {
            this.lastSync = lastSync;
            this.heightCms = heightCms;
            this.weightKg = (int) Math.ceil(weight);
            this.hasDisplay = hasDisplay;
        }

        /**
         * True while the given count does not exceed the total announced by the first data packet.
         * Before any such packet expectedBlocks is -1, so any count of zero or more returns false.
         */
        public boolean hasMoreBlocks(int totalBlock) {
            return totalBlock <= this.expectedBlocks;
        }

        /**
         * The CSV payload must hold exactly seven fields: field 0 is the record type, field 1 the
         * data length and field 4 the total block count. A packet with a data length of zero or
         * less adds nothing, and records of a type other than the three known kinds are dropped. A
         * number that fails to parse, or a decode error, is logged and the packet is skipped. The
         * builder is returned in every case so calls can be chained.
         */
        public Builder parsePacket(int blockIndex, Response response) {
            String[] split = Response.parseCsv(response.payload);
            if (split.length != 7) {
                Timber.e("Invalid sync packet – only  %s prelude fields", split.length);
                return this;
            }

            try {
                int type = Integer.valueOf(split[0]);
                int dataLength = Integer.valueOf(split[1]);
                if (dataLength > 0) {
                    int totalBlocks = Integer.valueOf(split[4]);

                    // Only the first packet carrying data sets the expected total; field 4 of
                    // later packets is ignored.
                    if (expectedBlocks == -1) {
                        expectedBlocks = totalBlocks;
                    }

                    // The record count is the data length divided by six, truncated: a length of
                    // 36 gives 6 records, and so does 40.
                    List<SyncRecord> records = Response.deocdeSyncPacket(
                            type,
                            response.attachment,
                            dataLength / 6); // 6 = Special constant for sync records

                    if (type == SyncRecord.RECORD_STEPS) {
                        Stream.of(records)
                                .filter(r -> isValidDate(r.getRecordTime(),
                                        pedometerHistoryThreshold))
                                .forEach(c -> placeIn(activityHistory, c));
                    } else if (type == SyncRecord.RECORD_HR) {
                        Stream.of(records)
                                .filter(r -> isValidDate(r.getRecordTime(),
                                        heartRateHistoryThreshold))
                                .forEach(c -> placeIn(heartRateHistory, c));
                    } else if (type == SyncRecord.RECORD_SLEEP) {
                        Stream.of(records)
                                .filter(r -> isValidDate(r.getRecordTime(),
                                        sleepRateHistoryThreshold))
                                .forEach(c -> placeIn(sleepHistory, c));
                    }
                }
            } catch (Exception e) {
                Timber.e("Error parsing packet: %s", e.getMessage());
            }

            return this;
        }

        /**
         * Stores a packet under this builder's random session identifier, which
         * readCurrentSessionData uses to read the session's packets back. A failed write is only
         * logged.
         */
        private void storePersistentPacket(int packetIndex, Response value) {

            if (blePacketManager.writePersistentPacketForSession(packetIndex,
                    value, identifier)) {
                Timber.d("Packet saved in session with ID %s", identifier);
            } else {
                Timber.e("Error saving packet in session with ID %s", identifier);
            }
        }

        private List<Response> readCurrentSessionData() {
            return blePacketManager.getStoredPacketsForSession(Response.class, identifier);
        }


        /**
         * Accepts a record unless it lies after the current time or strictly before the threshold,
         * so a record exactly at the threshold is kept. A null threshold leaves only the future
         * check. Each caller passes the threshold for its own record kind, whatever the parameter
         * name says.
         */
        private boolean isValidDate(LocalDateTime recordTime,
                                    LocalDateTime pedometerHistoryThreshold) {

            boolean isAfter = recordTime.isAfter(LocalDateTime.now());
            boolean isBeforeBoundary = pedometerHistoryThreshold == null ?
                    false : recordTime.isBefore(pedometerHistoryThreshold);

            return !isAfter && !isBeforeBoundary;
        }


        /**
         * Groups records by the calendar day of their timestamp. It creates the day's list on
         * first use and appends records in arrival order.
         */
        private static void placeIn(Map<LocalDate, ArrayList<SyncRecord>> target, SyncRecord record) {
            if (target.get(record.getRecordTime().toLocalDate()) == null) {
                target.put(record.getRecordTime().toLocalDate(), new ArrayList<SyncRecord>());
            }

            target.get(record.getRecordTime().toLocalDate()).add(record);
        }

        /**
         * Writes the three maps in the order activity, heart rate, sleep. restoreSyncData reads
         * them back in that same order, so the two methods must change together. Errors are only
         * logged.
         */
        private void dumpSyncData() {
            try {
                ObjectOutputStream oos = new ObjectOutputStream(
                        new FileOutputStream(this.saveInto)
                );

                oos.writeObject(activityHistory);
                oos.writeObject(heartRateHistory);
                oos.writeObject(sleepHistory);
                oos.flush();
                oos.close();
            } catch (Exception e) {
                Timber.e("oops: %s",
                        Log.getStackTraceString(e));
            }
        }

        private void restoreSyncData() {
            try {
                ObjectInputStream ois = new ObjectInputStream(
                        new FileInputStream(this.saveInto)
                );

                // Each map is replaced as soon as it is read. If a later read fails, the maps
                // already read stay restored and the rest keep their previous contents.
                activityHistory = (Map<LocalDate, ArrayList<SyncRecord>>)
                        ois.readObject();
                heartRateHistory = (Map<LocalDate, ArrayList<SyncRecord>>)
                        ois.readObject();
                sleepHistory = (Map<LocalDate, ArrayList<SyncRecord>>)
                        ois.readObject();
                ois.close();
            } catch (Exception e) {
                Timber.e("oops: %s",
                        Log.getStackTraceString(e));
            }
        }

        /**
         * Visits days in ascending order and each day's records in insertion order, skipping
         * records whose super type is RECORD_INVALID. The same state object is passed to every
         * call and then returned, so the handlers accumulate into it.
         */
        private <T> T iterateRecords(Map<LocalDate, ArrayList<SyncRecord>> records,
                                     Action2<T, SyncRecord> fn, T state) {
            Stream.of(records.keySet()).sorted((a, b) -> {
                if (a.isBefore(b))
                    return -1;
                else
                    return 1;
            }).flatMap(e -> Stream.of(records.get(e)))
                    .filter(r -> r.getSuperType() != SyncRecord.RECORD_INVALID)
                    .forEach(e -> fn.call(state, e));


            return state;
        }

        /**
         * Returns the distance in meters resulting from the supplied number of steps.
         *
         * @param steps The number of steps taken.
         * @return The distance in meters.
         */
        public double distanceFromSteps(int steps) {
            // Stride is taken as a third of the height: 180 cm gives 0.6 m per step, so 1000 steps
            // give 600 m.
            return (double) ((heightCms / 3F) / 100) * steps;
        }

        /**
         * Returns the number of kcal worked off by traveling a supplied distance.
         *
         * @param distance The supplied distance.
         * @param steps    The walked steps.
         * @return The number of kcal.
         */
        public double caloriesFromDistance(double distance, int steps) {
            // Without a display the result depends on steps alone. At 70 kg each step costs (70 -
            // 15) * 0.000693 + 0.005895 = 0.04401 kcal, so 1000 steps give about 44 kcal. With a
            // display the result depends on distance: 70 kg over 600 m gives 70 * 0.708 * 0.6,
            // about 29.7 kcal.
            if (!hasDisplay) {
                return ((weightKg - 15) * 0.000693 + 0.005895) * steps;
            } else {
                double kg = weightKg;
                return kg * METRIC_WALKING_FACTOR * distance / 1000;
            }
        }

        private int secondsActiveFromSteps(int steps) {
            // At 75 steps per minute, 50 steps give 40 seconds, while 400 steps give 320 seconds,
            // which is capped to 300.
            float res = ((float) steps / STEPS_PER_MINUTE) * 60F;
            if (res > 300) {
                // 5 minutes -> max active time.
                return 300;
            } else {
                return (int) Math.floor(res);
            }
        }

        /**
         * Derives active seconds, distance and calories from the record's step count, adds them as
         * one entry, and keeps the timestamp as the latest step event.
         */
        private void handleActivityRecord(ActivitySyncData.ActivityState state,
                                          final SyncRecord rec) {
            int steps = rec.getData();

            int active = this.secondsActiveFromSteps(steps);
            double distance = this.distanceFromSteps(steps);
            double calories = this.caloriesFromDistance(distance, steps);

            state.addEntry(rec.getRecordTime(), active, steps, distance, calories);
            state.lastStepEvent = rec.getRecordTime();
        }

        private void handleSleepRecord(SleepSyncData.SleepState state,
                                       final SyncRecord rec) {

            int minutesAsleep = 10; // default when there is no previous sleep event
            if (state.lastSleepEvent != null) {
                // Otherwise the entry spans the whole minutes since the previous light or deep
                // entry: 23:00 followed by 23:25 gives 25.
                minutesAsleep = Minutes.minutesBetween(state.lastSleepEvent,
                        rec.getRecordTime()).getMinutes();
            }

            if (rec.getData() == 0) {
                // 0 is used to mark the beginning/end of a sleep cycle.
                state.finishCycle();
                // Clearing the last event makes the first entry after a boundary fall back to the
                // ten-minute default.
                state.lastSleepEvent = null;
                Timber.d("Sleep: end/start");
            } else if (rec.getData() == 11) {
                // Data 11 stores level 2 and data 12 stores level 3. Any other non-zero value is
                // ignored and leaves lastSleepEvent unchanged, so the next entry's span also
                // covers the ignored record.
                state.addEntry(rec.getRecordTime(), minutesAsleep, 2);
                state.lastSleepEvent = rec.getRecordTime();
                Timber.d("Sleep (light): %s", rec.getRecordTime());
            } else if (rec.getData() == 12) {
                state.addEntry(rec.getRecordTime(), minutesAsleep, 3);
                state.lastSleepEvent = rec.getRecordTime();
                Timber.d("Sleep (deep): %s", rec.getRecordTime());
            }
        }

        private void handleHeartRateRecord(HeartRateSyncData.HeartRateState state,
                                           final SyncRecord rec) {
            int hr = rec.getData();
            // The first heart-rate entry is given a 15-minute span. Each later entry gets the
            // whole minutes since the previous entry.
            int minutes = 15;

            if (state.lastHREvent != null) {
                minutes = Minutes.minutesBetween(state.lastHREvent, rec.getRecordTime())
                        .getMinutes();
            }

            state.addEntry(rec.getRecordTime(), minutes, hr);
            state.lastHREvent = rec.getRecordTime();
        }

        /**
         * Runs the three passes in turn, each with fresh state. After the activity and heart-rate
         * passes, the day still held in currentDay is pushed when there is one. Sleep instead has
         * its cycles reduced to daily records. todaySteps is passed through unchanged.
         */
        public SyncData build(int todaySteps) {
            // Init building state.
            ActivitySyncData.ActivityState activityState = this.iterateRecords(activityHistory,
                    this::handleActivityRecord,
                    new ActivitySyncData.ActivityState());

            // Push last day.
            if (activityState.currentDay != null)
                activityState.pushDay();

            SleepSyncData.SleepState sleepState = this.iterateRecords(sleepHistory,
                    this::handleSleepRecord,
                    new SleepSyncData.SleepState());

            // Reduce internal cycles to daily sleep record.
            sleepState.reduceCycles();

            HeartRateSyncData.HeartRateState hrState = this.iterateRecords(heartRateHistory,
                    this::handleHeartRateRecord,
                    new HeartRateSyncData.HeartRateState());

            // Push last day.
            if (hrState.currentDay != null)
                hrState.pushDay();

            return new SyncData(activityState.syncData, sleepState.syncData,
                    hrState.syncData, todaySteps);
        }
    }

    public final Map<LocalDate, ActivitySyncData> activityHistory;

    public final Map<LocalDate, SleepSyncData> sleepHistory;

    public final Map<LocalDate, HeartRateSyncData> heartRateHistory;

    public final int todaySteps;

    private SyncData(
            Map<LocalDate, ActivitySyncData> activityHistory,
            Map<LocalDate, SleepSyncData> sleepHistory,
            Map<LocalDate, HeartRateSyncData> heartRateHistory,
            int todaySteps) {
        this.activityHistory = activityHistory;
        this.sleepHistory = sleepHistory;
        this.heartRateHistory = heartRateHistory;
        this.todaySteps = todaySteps;
    }
}
