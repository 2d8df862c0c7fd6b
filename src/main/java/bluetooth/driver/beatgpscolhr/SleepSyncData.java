/*
 * Immutable sleep summary: the day, sleep and wake-up times, total, light and deep minutes, and a
 * list of history entries.
 */
package bluetooth.driver.beatgpscolhr;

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
    public final List<SleepSyncDataEntry> history;

    public SleepSyncData(Date date, Date sleep, Date wakeup, int sleepMinutes, int lightSleep, int deepSleepMinutes, List<SleepSyncDataEntry> history) {
        this.date = date;
        this.sleep = sleep;
        this.wakeup = wakeup;
        this.sleepMinutes = sleepMinutes;
        this.lightSleepMinutes = lightSleep;
        this.deepSleepMinutes = deepSleepMinutes;
        // Exposed as a read-only view of the given list, so later changes to that list still show
        // through, and a null list throws.
        this.history = Collections.unmodifiableList(history);
    }
}
