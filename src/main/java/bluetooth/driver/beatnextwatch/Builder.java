/*
 * Accumulates raw sync packets from the watch and turns them into the daily summaries carried by a
 * SyncData. addPacketToHistory parses each packet by type and files it into per-day lists
 * (pedometer, sleep) or a timestamp-keyed map (heart rate), and setCurrentData decodes the live
 * totals packet. build() then runs the two prepare steps, which sort each day's samples and derive
 * per-interval entries plus totals, before packaging everything. Distances are derived from step
 * counts and the stride length given at construction rather than taken from the packets.
 */
package bluetooth.driver.beatnextwatch;

import android.util.Pair;

import bluetooth.driver.beatpro.ActivitySyncData;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.TreeMap;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.Minutes;

import timber.log.Timber;

public class Builder {

    //current data
    private double currentDistance;
    private int currentSteps;
    private int currentCalories;
    private int currLightSleepHours;
    private int currLightSleepMinutes;
    private int currDeepHours;
    private int currDeepMinutes;
    private int wakeUpOcc;

    //history data
    private Map<LocalDate, List<PedometerSyncData>> pedometerHistory = new TreeMap<>();
    private Map<LocalDateTime, HeartRateSyncData> heartRateHistory = new TreeMap<>();
    /**
     * Like pedometerHistory, this map is keyed by calendar day in a TreeMap, so days iterate in
     * ascending order. Each list holds that day's raw samples in arrival order until its prepare
     * step sorts it.
     */
    private Map<LocalDate, List<SleepSyncData>> sleepHistory = new TreeMap<>();
    private Map<LocalDate, Pair<SleepTotal, List<SleepSyncDataEntry>>> sleepEntryHistory = new TreeMap<>();
    /**
     * Unlike the other history maps this one is a HashMap, so iterating it gives no date order.
     */
    private Map<LocalDate, Pair<PedometerTotal, List<ActivitySyncData.Entry>>> pedometerEntryHistory = new HashMap<>();

    private final int strideLengthCm;

    /**
     * Stored rounded up to a whole kilogram, so 70.2 becomes 71.
     */
    private final int weightKg;

    public Builder(int strideLengthCm, double weightKg) {
        this.strideLengthCm = strideLengthCm;
        this.weightKg = (int) Math.ceil(weightKg);
    }

    /**
     * The prepare steps must run before the getters are read, because they fill the entry maps
     * from the raw histories. currentDistance, currentSteps and currentCalories come from the last
     * setCurrentData call and stay 0 if it never ran.
     */
    public SyncData build() {
        prepareSleepHistory();
        preparePedometerHistory();
        return new SyncData(
                getHeartRateHistory(),
                getSleepEntryHistory(),
                getPedometerEntryHistory(),
                currentDistance,
                currentSteps,
                currentCalories
        );
    }

    private Map<LocalDate, Pair<SleepTotal, List<SleepSyncDataEntry>>> getSleepEntryHistory() {
        return sleepEntryHistory;
    }

    private Map<LocalDate, Pair<PedometerTotal, List<ActivitySyncData.Entry>>> getPedometerEntryHistory() {
        return pedometerEntryHistory;
    }

    private void preparePedometerHistory() {
        if (pedometerHistory.isEmpty()) {
            return;
        }

        for (List<PedometerSyncData> pedometerSyncDataList : pedometerHistory.values()) {

            if (pedometerSyncDataList.isEmpty())
                continue;

            // Sorts the stored list in place, because the delta logic below relies on
            // chronological order.
            Collections.sort(pedometerSyncDataList, (entry1, entry2) ->
                    entry1.getDateTime().compareTo(entry2.getDateTime()));

            int activeSeconds = 0;

            // The date is taken from the last sample; every sample in the list shares that day
            // because addPacketToHistory groups them by date.
            PedometerTotal pedometerTotal = new PedometerTotal();

            //preparing entry
            pedometerTotal.date = pedometerSyncDataList.get(pedometerSyncDataList.size() - 1).getDateTime().toLocalDate();

            List<ActivitySyncData.Entry> currentDayActivitySyncDataList = new ArrayList<>();
            PedometerSyncData lastData = null;

            for (PedometerSyncData currData : pedometerSyncDataList) {
                int steps;
                int calories;
                int distance;
                int activitySeconds;

                // Samples carry running totals for the day. The first sample counts in full and
                // each later one adds only its increase over the previous sample. Example:
                // readings of 100, 250 and 250 steps yield entries of 100 and 150. The third has
                // zero steps and gets no entry, though its calorie, distance and seconds deltas
                // still go into the totals.
                if (lastData == null) {
                    //first step of the day need to be set
                    steps = currData.getSteps();
                    calories = currData.getCalories();
                    distance = currData.getDistance();
                    activitySeconds = currData.getActivitySeconds();
                } else {
                    // subtract amounts from previous sample
                    steps = currData.getSteps() - lastData.getSteps();
                    calories = currData.getCalories() - lastData.getCalories();
                    distance = currData.getDistance() - lastData.getDistance();
                    activitySeconds = currData.getActivitySeconds() - lastData.getActivitySeconds();
                }

                pedometerTotal.steps += steps;
                pedometerTotal.calories += calories;
                pedometerTotal.distance += distance;
                activeSeconds += activitySeconds;

                if (steps != 0) {
                    currentDayActivitySyncDataList.add(new ActivitySyncData.Entry(
                            currData.getDateTime(),
                            steps,
                            activitySeconds,
                            calories,
                            distance));
                }

                lastData = currData;
            }

            // Integer division truncates, so 119 active seconds count as 1 minute.
            pedometerTotal.activeMinutes = activeSeconds / 60;

            // Days equal to today's local date are not stored in pedometerEntryHistory; their raw
            // samples stay in pedometerHistory.
            if (!pedometerTotal.date.isEqual(LocalDate.now())) {
                // if date is not today put it into histories
                pedometerEntryHistory.put(pedometerTotal.date, new Pair<>(pedometerTotal, currentDayActivitySyncDataList));
            }
        }
    }

    private void prepareSleepHistory() {
        if (sleepHistory.isEmpty()) {
            return;
        }

        for (List<SleepSyncData> sleepSyncDataList : sleepHistory.values()) {

            if (sleepSyncDataList.isEmpty()) {
                continue;
            }

            Collections.sort(sleepSyncDataList, (entry1, entry2) ->
                    entry1.getDateTime().compareTo(entry2.getDateTime()));

            SleepSyncData currData;
            ListIterator<SleepSyncData> sleepIterator = sleepSyncDataList.listIterator();

            SleepTotal sleepTotal = new SleepTotal();

            // Start and end come from the first and last sorted samples, so the end is the time of
            // the last reading, not that reading plus its duration.
            sleepTotal.sleepStartTime = sleepSyncDataList.get(0).getDateTime();
            sleepTotal.sleepEndTime = sleepSyncDataList.get(sleepSyncDataList.size() - 1).getDateTime();

            List<SleepSyncDataEntry> currentDaySleepSyncDataList = new ArrayList<>();

            while (sleepIterator.hasNext()) {
                currData = sleepIterator.next();

                //calculating sleep duration
                if (sleepIterator.hasNext()) {
                    // Peeks at the following sample to set the current one's duration to the whole
                    // minutes between the two. previous() then steps the iterator back so the next
                    // loop pass still visits that sample. The final sample has no successor and
                    // keeps the duration its SleepSyncData already holds.
                    SleepSyncData nextData = sleepIterator.next();
                    currData.setDuration(Minutes.minutesBetween(currData.getDateTime(), nextData.getDateTime()).getMinutes());
                    sleepIterator.previous();
                }

                // sleepId is shifted up by one. Type 2 (sleepId 1) counts as light sleep and any
                // other value as deep sleep, while every duration also goes into totalMinutes.
                int sleepType = currData.getSleepId() + 1;
                int duration = currData.getDuration();

                if (sleepType == 2)
                    sleepTotal.totalLightSleepMinutes += duration;
                else
                    sleepTotal.totalDeepSleepMinutes += duration;

                sleepTotal.totalMinutes += duration;

                //build entry
                currentDaySleepSyncDataList.add(new SleepSyncDataEntry(
                        currData.getDateTime(),
                        sleepType,
                        duration));
            }

            // Stored under the date of the first sample, which can differ from the sleepHistory
            // key. A night whose first reading is at 23:00 is grouped under the next day but
            // stored here under the day it began.
            sleepEntryHistory.put(sleepTotal.sleepStartTime.toLocalDate(), new Pair<SleepTotal, List<SleepSyncDataEntry>>(sleepTotal, currentDaySleepSyncDataList));
        }
    }

    public void addPacketToHistory(SyncData.SyncDataType type, byte[] packet) {

        switch (type) {
            case PEDOMETER:
                // The packet's distance is replaced by one derived from steps and stride and
                // truncated to an int. For example, a stride of 75 and 1000 steps give 750.
                PedometerSyncData pedometerSyncData = new PedometerSyncData(packet);
                pedometerSyncData.setDistance((int) getDistanceByStep(pedometerSyncData.getSteps()));

                Timber.d("PedometerSyncData : %s", pedometerSyncData);

                LocalDate dateRef = pedometerSyncData.getDateTime().toLocalDate();
                List<PedometerSyncData> pedometerSyncDataList = pedometerHistory.get(dateRef);
                // A day's list is created on first use and put back into the map every time, which
                // is what stores a newly created list.
                if (pedometerSyncDataList == null) {
                    pedometerSyncDataList = new ArrayList<PedometerSyncData>();
                }
                pedometerSyncDataList.add(pedometerSyncData);
                pedometerHistory.put(dateRef, pedometerSyncDataList);
                break;
            case HEARTRATE:
                HeartRateSyncData heartRateSyncData = new HeartRateSyncData(packet);
                Timber.d("HeartRateSyncData : %s", heartRateSyncData);
                // A later packet with the same timestamp replaces the earlier one.
                heartRateHistory.put(heartRateSyncData.getDateTime(), heartRateSyncData);
                break;
            case SLEEP:
                SleepSyncData sleepSyncData = new SleepSyncData(packet);
                Timber.d("SleepSyncData : %s", sleepSyncData);

                LocalDate date;
                // Samples whose hour is above 12 (13:00 or later) are filed under the next day, so
                // readings at 22:00 and at 06:00 the following morning land in the same list.
                // Anything up to 12:59 stays on its own date.
                if (sleepSyncData.getDateTime().getHourOfDay() > 12) {
                    date = sleepSyncData.getDateTime().plusDays(1).toLocalDate();
                } else {
                    date = sleepSyncData.getDateTime().toLocalDate();
                }
                List<SleepSyncData> sleepSyncDataList = sleepHistory.get(date);
                if (sleepSyncDataList == null) {
                    sleepSyncDataList = new ArrayList<SleepSyncData>();
                }
                sleepSyncDataList.add(sleepSyncData);
                sleepHistory.put(date, sleepSyncDataList);
                break;
        }
    }

    private Map<LocalDateTime, HeartRateSyncData> getHeartRateHistory() {
        return heartRateHistory;
    }

    /**
     * Expects at least 17 bytes. Reading starts at index 6 with two 3-byte big-endian values
     * (steps, then calories), followed by five single bytes. A shorter array makes ByteBuffer
     * throw BufferUnderflowException.
     */
    public void setCurrentData(byte[] currentDataValue) {
        ByteBuffer buffer = ByteBuffer.wrap(currentDataValue);

        // Calling position through Buffer binds to Buffer.position(int), which exists with that
        // return type on every Java version, instead of the ByteBuffer override added in Java 9.
        int i = 6;
        ((Buffer) buffer).position(i);

        byte[] stepsBuff = new byte[3];
        buffer.get(stepsBuff);
        // Example: bytes 0x00 0x01 0x2C give (1 << 8) | 44 = 300 steps. Masking with 0xFF keeps
        // Java's signed bytes from spreading sign bits into the result.
        currentSteps = ((stepsBuff[0] & 0xFF) << 16) | ((stepsBuff[1] & 0xFF) << 8) | (stepsBuff[2] & 0xFF);
        byte[] caloriesBuff = new byte[3];
        buffer.get(caloriesBuff);
        currentCalories = ((caloriesBuff[0] & 0xFF) << 16) | ((caloriesBuff[1] & 0xFF) << 8) | (caloriesBuff[2] & 0xFF);

        // set distance based on steps
        currentDistance = getDistanceByStep(currentSteps);

        // Each byte is read as an unsigned value from 0 to 255.
        currLightSleepHours = buffer.get() & 0xFF;
        currLightSleepMinutes = buffer.get() & 0xFF;
        currDeepHours = buffer.get() & 0xFF;
        currDeepMinutes = buffer.get() & 0xFF;
        wakeUpOcc = buffer.get() & 0xFF;
    }

    @Override
    public String toString() {
        return "Builder{" +
                "currentDistance=" + currentDistance +
                ", currentSteps=" + currentSteps +
                ", currentCalories=" + currentCalories +
                ", currLightSleepHours=" + currLightSleepHours +
                ", currLightSleepMinutes=" + currLightSleepMinutes +
                ", currDeepHours=" + currDeepHours +
                ", currDeepMinutes=" + currDeepMinutes +
                ", wakeUpOcc=" + wakeUpOcc +
                ", pedometerHistory=" + pedometerHistory +
                ", heartRateHistory=" + heartRateHistory +
                ", sleepHistory=" + sleepHistory +
                ", pedometerEntryHistory=" + pedometerEntryHistory +
                '}';
    }

    private double getCaloriesByStep(int steps) {
        return (0.005895 + 0.000693 * (weightKg - 15)) * steps;
    }

    /**
     * Stride length divided by 100, times steps, as a double. For example, a stride of 70 and 1000
     * steps give 700.0.
     */
    private double getDistanceByStep(int steps) {
        return (strideLengthCm / 100.0 * steps);
    }

}
