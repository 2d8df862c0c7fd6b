/*
 * Holds one sleep sync result: a date, sleep and wake-up times, minute totals, phase counts and a
 * list of per-segment entries. Values are gathered in the nested Builder through its public fields
 * or fluent setters, and build() passes them to the private constructor in one call. The outer
 * object's fields are final and its history cannot be modified through it.
 */
package bluetooth.driver.beat;

import java.util.Collections;
import java.util.Date;
import java.util.List;

public class SleepSyncData {

    public final Date date;
    public final Date sleep;
    public final Date wakeup;
    public final int sleepMinutes;
    public final int lightSleepMinutes;
    public final int deepSleepMinutes;
    public final int lightCount;
    public final int deepCount;
    public final int awakeCount;
    /**
     * Segments in the order the builder's list held them; add and set calls through this view
     * throw UnsupportedOperationException.
     */
    public final List<Entry> history;

    /**
     * Reachable only through Builder.build(). history must be non-null, because
     * Collections.unmodifiableList throws NullPointerException on null.
     */
    private SleepSyncData(Date date, Date sleep, Date wakeup, int sleepMinutes, int lightSleepMinutes, int deepSleepMinutes, int lightCount, int deepCount, int awakeCount, List<Entry> history) {
        this.date = date;
        this.sleep = sleep;
        this.wakeup = wakeup;
        this.sleepMinutes = sleepMinutes;
        this.lightSleepMinutes = lightSleepMinutes;
        this.deepSleepMinutes = deepSleepMinutes;
        this.lightCount = lightCount;
        this.deepCount = deepCount;
        this.awakeCount = awakeCount;
        // This is a view over the builder's list rather than a copy, so later changes to that list
        // still appear here.
        this.history = Collections.unmodifiableList(history);
    }

    @Override
    public String toString() {
        // Labels use snake_case, and history prints through Entry.toString, e.g. "classType:2
        // time:30".
        return "date:" + date
                + " sleep:" + sleep
                + " wakeup:" + wakeup
                + " sleep_minutes:" + sleepMinutes
                + " light_sleep_minutes:" + lightSleepMinutes
                + " deep_sleep_minutes:" + deepSleepMinutes
                + " light_count:" + lightCount
                + " deep_count:" + deepCount
                + " awake_count:" + awakeCount
                + " history:" + history;
    }

    /**
     * Unset ints stay 0 and unset dates and history stay null; build() with a null history throws.
     * The setters return this, so calls can be chained.
     */
    public static class Builder {

        public Date date;
        public Date sleep;
        public Date wakeup;
        public int sleepMinutes;
        public int lightSleepMinutes;
        public int deepSleepMinutes;
        public int lightCount;
        public int deepCount;
        public int awakeCount;
        public List<Entry> history;

        public Date getDate() {
            return date;
        }

        public Builder setDate(Date date) {
            this.date = date;
            return this;
        }

        public Date getSleep() {
            return sleep;
        }

        public Builder setSleep(Date sleep) {
            this.sleep = sleep;
            return this;
        }

        public Date getWakeup() {
            return wakeup;
        }

        public Builder setWakeup(Date wakeup) {
            this.wakeup = wakeup;
            return this;
        }

        public int getSleepMinutes() {
            return sleepMinutes;
        }

        public Builder setSleepMinutes(int sleepMinutes) {
            this.sleepMinutes = sleepMinutes;
            return this;
        }

        public int getLightSleepMinutes() {
            return lightSleepMinutes;
        }

        public Builder setLightSleepMinutes(int lightSleepMinutes) {
            this.lightSleepMinutes = lightSleepMinutes;
            return this;
        }

        public int getDeepSleepMinutes() {
            return deepSleepMinutes;
        }

        public Builder setDeepSleepMinutes(int deepSleepMinutes) {
            this.deepSleepMinutes = deepSleepMinutes;
            return this;
        }

        public int getLightCount() {
            return lightCount;
        }

        public Builder setLightCount(int lightCount) {
            this.lightCount = lightCount;
            return this;
        }

        public int getDeepCount() {
            return deepCount;
        }

        public Builder setDeepCount(int deepCount) {
            this.deepCount = deepCount;
            return this;
        }

        public int getAwakeCount() {
            return awakeCount;
        }

        public Builder setAwakeCount(int awakeCount) {
            this.awakeCount = awakeCount;
            return this;
        }

        public List<Entry> getHistory() {
            return history;
        }

        public Builder setHistory(List<Entry> history) {
            this.history = history;
            return this;
        }

        /**
         * The arguments follow the constructor's parameter order exactly. The three Dates, and the
         * six ints between them and history, could be swapped without a compile error, storing
         * values in the wrong fields.
         */
        public SleepSyncData build() {
            return new SleepSyncData(
                    getDate(),
                    getSleep(),
                    getWakeup(),
                    getSleepMinutes(),
                    getLightSleepMinutes(),
                    getDeepSleepMinutes(),
                    getLightCount(),
                    getDeepCount(),
                    getAwakeCount(),
                    getHistory()
            );
        }

    }

    /**
     * One sleep segment: a status value and a minute count.
     */
    public static class Entry {

        public final int sleepStatus;
        public final int sleepMinutes;

        /**
         * The first argument is stored as sleepStatus and the second as sleepMinutes, whatever the
         * parameter names say, so callers pass status first.
         */
        public Entry(int sleepMinutes, int sleepTime) {
            this.sleepStatus = sleepMinutes;
            this.sleepMinutes = sleepTime;
        }

        @Override
        public String toString() {
            // Prints sleepStatus under the label classType and sleepMinutes under time.
            return "classType:" + sleepStatus + " time:" + sleepMinutes;
        }

    }

}
