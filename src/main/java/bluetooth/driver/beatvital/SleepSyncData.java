/*
 * Holds one sleep record as final fields: its date, start and end times, minute totals, and a list
 * of Item segments, each giving a status code with its minutes.
 */
package bluetooth.driver.beatvital;

import java.util.Date;
import java.util.List;

public class SleepSyncData {
    public final Date date;
    public final Date sleepStart;
    public final Date sleepEnd;
    public final int  sleepMinutes; //total sleep time in minutes
    public final int  lightSleepMinutes; //total light sleep time in minutes
    public final int  deepSleepMinutes; //total deep sleep time in minutes
    /**
     * Keeps the list passed to the constructor, so later changes to that list show here.
     */
    public final List<Item> history;

    public SleepSyncData(Date date, Date sleepStart, Date sleepEnd, int sleepMinutes, int lightSleepMinutes, int deepSleepMinutes, List<Item> history) {
        this.date = date;
        this.sleepStart = sleepStart;
        this.sleepEnd = sleepEnd;
        this.sleepMinutes = sleepMinutes;
        this.lightSleepMinutes = lightSleepMinutes;
        this.deepSleepMinutes = deepSleepMinutes;
        this.history = history;
    }

    /**
     * One segment of the history: a status code and how many minutes it lasted.
     */
    public static class Item {
        public final int sleepStatus;
        public final int sleepMinutes;

        public Item(int sleepStatus, int sleepMinutes) {
            this.sleepStatus = sleepStatus;
            this.sleepMinutes = sleepMinutes;
        }

        @Override
        public String toString() {
            return "classType:" + sleepStatus + " time:" + sleepMinutes;
        }
    }
}
