/*
 * Holds the summary of one synced workout as a value object with public fields. It is filled
 * either through the seventeen-argument constructor or through the nested Builder, whose chained
 * setters collect values and whose build() passes them to that constructor in the order it
 * requires. Date, steps, the three heart-rate figures, duration, calories, distance and sportType
 * are final once built. The heart-rate bookkeeping counters, zone minutes, hrList and tapeFileName
 * stay writable, so code holding the object can still adjust them. toString renders a one-line
 * summary for logging.
 */
package bluetooth.driver.beatgpscolhr;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WorkoutSyncData {


    public final Date date;
    public final int steps;
    public final int averageHeartRate;
    public final int maxHeartRate;
    public final int minHeartRate;
    public final int duration;
    public final int calories;
    public final int distance;
    /**
     * These six counters are not final, so unlike the summary values above they can be changed
     * after construction.
     */
    public int hrItemsCount;
    public int hrInterval;
    public int totalPackets;
    public int minutesFat;
    public int minutesAerobic;
    public int minutesMax;
    public final int sportType;
    /**
     * The empty list here lasts only until the constructor runs, which replaces it with the hrList
     * argument, so the field ends up null if null is passed in.
     */
    public List<Integer> hrList = new ArrayList<>();
    public String tapeFileName;

    /**
     * Arguments are stored exactly as given with no checks. Here hrItemsCount comes before
     * hrInterval, so callers passing positional ints must keep that order or the two values swap
     * without any error.
     */
    public WorkoutSyncData(Date date,
                           int steps,
                           int averageHeartRate,
                           int maxHeartRate,
                           int minHeartRate,
                           int duration,
                           int calories,
                           int distance,
                           int hrItemsCount,
                           int hrInterval,
                           int totalPackets,
                           int minutesFat,
                           int minutesAerobic,
                           int minutesMax,
                           int sportType,
                           List<Integer> hrList,
                           String tapeFileName) {
        this.date = date;
        this.steps = steps;
        this.averageHeartRate = averageHeartRate;
        this.maxHeartRate = maxHeartRate;
        this.minHeartRate = minHeartRate;
        this.duration = duration;
        this.calories = calories;
        this.distance = distance;
        this.hrItemsCount = hrItemsCount;
        this.hrInterval = hrInterval;
        this.totalPackets = totalPackets;
        this.minutesFat = minutesFat;
        this.minutesAerobic = minutesAerobic;
        this.minutesMax = minutesMax;
        this.sportType = sportType;
        // The list is stored by reference and not copied, so whoever built it shares it with this
        // object.
        this.hrList = hrList;
        this.tapeFileName = tapeFileName;
    }

    /**
     * hrList is checked for null because the constructor may have stored a null list, and calling
     * toString on it would otherwise throw.
     */
    @Override
    public String toString() {
        return "date:" + date +
                " steps:" + steps +
                " average hear rate" + averageHeartRate +
                " max heart rate" + maxHeartRate +
                " duration " + duration +
                " calories:" + calories +
                " distance:" + distance +
                " HR items count:" + hrItemsCount +
                " HR items interval" + hrInterval +
                " total packets:" + totalPackets +
                " minutes fat:" + minutesFat +
                " minutes aerobic:" + minutesAerobic +
                " minutes max:" + minutesMax +
                " sportType:" + sportType +
                " HR List:" + (hrList != null ? hrList.toString() : "<null>");
    }

    /**
     * Mutable staging area for a WorkoutSyncData. Every field starts at Java's default (0 for
     * ints, null for date, hrList and tapeFileName), each setter returns this so calls can be
     * chained, and nothing is validated before build().
     */
    public static class Builder {
        public Date date;
        public int steps;
        public int calories;
        public int distance;
        public int duration;
        public int averageHeartRate;
        public int maxHeartRate;
        public int minHeartRate;
        public int hrInterval;
        public int hrItemsCount;
        public int minutesFat;
        public int minutesAerobic;
        public int minutesMax;
        public int totalPackets;
        public int sportType;
        /**
         * Stays null unless setHrList is called, in which case the built object gets a null
         * hrList.
         */
        public List<Integer> hrList;
        public String tapeFileName;

        public Date getDate() {
            return date;
        }

        public Builder setDate(Date date) {
            this.date = date;
            return this;
        }


        public int getSteps() {
            return steps;
        }

        public Builder setSteps(int steps) {
            this.steps = steps;
            return this;
        }

        public int getAverageHeartRate() {
            return averageHeartRate;
        }

        public Builder setAverageHeartRate(int averageHeartRate) {
            this.averageHeartRate = averageHeartRate;
            return this;
        }

        public int getMaxHeartRate() {
            return maxHeartRate;
        }

        public Builder setMaxHeartRate(int maxHeartRate) {
            this.maxHeartRate = maxHeartRate;
            return this;
        }

        public int getMinHeartRate() {
            return minHeartRate;
        }

        public Builder setMinHeartRate(int minHeartRate) {
            this.minHeartRate = minHeartRate;
            return this;
        }

        public int getDuration() {
            return duration;
        }

        public Builder setDuration(int duration) {
            this.duration = duration;
            return this;
        }

        public int getCalories() {
            return calories;
        }

        public Builder setCalories(int calories) {
            this.calories = calories;
            return this;
        }

        public int getDistance() {
            return distance;
        }

        public Builder setDistance(int distance) {
            this.distance = distance;
            return this;
        }

        public int getHrInterval() {
            return hrInterval;
        }

        public Builder setHrInterval(int hrInterval) {
            this.hrInterval = hrInterval;
            return this;
        }

        public int getHrItemsCount() {
            return hrItemsCount;
        }

        public Builder setHrItemsCount(int hrItemsCount) {
            this.hrItemsCount = hrItemsCount;
            return this;
        }

        public int getTotalPackets() {
            return totalPackets;
        }

        public Builder setTotalPackets(int totalPackets) {
            this.totalPackets = totalPackets;
            return this;
        }

        public int getMinutesFat() {
            return minutesFat;
        }

        public Builder setMinutesFat(int minutesFat) {
            this.minutesFat = minutesFat;
            return this;
        }

        public int getMinutesAerobic() {
            return minutesAerobic;
        }

        public Builder setMinutesAerobic(int minutesAerobic) {
            this.minutesAerobic = minutesAerobic;
            return this;
        }

        public int getMinutesMax() {
            return minutesMax;
        }

        public Builder setMinutesMax(int minutesMax) {
            this.minutesMax = minutesMax;
            return this;
        }

        public int getSportType() {
            return sportType;
        }

        public Builder setSportType(int sportType) {
            this.sportType = sportType;
            return this;
        }

        public List<Integer> getHrList() {
            return hrList;
        }

        /**
         * Keeps the caller's list as is; build() passes the same instance on into the finished
         * object.
         */
        public Builder setHrList(List<Integer> hrList) {
            this.hrList = hrList;
            return this;
        }

        public String getTapeFileName() {
            return tapeFileName;
        }

        public Builder setTapeFileName(String tapeFileName) {
            this.tapeFileName = tapeFileName;
            return this;
        }

        /**
         * Reads every value through its getter and passes them in the constructor's parameter
         * order, which for hrItemsCount and hrInterval differs from this class's field order.
         * Calling build() again gives a new object that shares the same Date and hrList instances.
         */
        public WorkoutSyncData build() {
            return new WorkoutSyncData(
                    getDate(),
                    getSteps(),
                    getAverageHeartRate(),
                    getMaxHeartRate(),
                    getMinHeartRate(),
                    getDuration(),
                    getCalories(),
                    getDistance(),
                    getHrItemsCount(),
                    getHrInterval(),
                    getTotalPackets(),
                    getMinutesFat(),
                    getMinutesAerobic(),
                    getMinutesMax(),
                    getSportType(),
                    getHrList(),
                    getTapeFileName()
            );
        }


    }
}
