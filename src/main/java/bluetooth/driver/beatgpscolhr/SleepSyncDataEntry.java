/*
 * Immutable history sample holding a timestamp, a sleep status code and a minute count, which
 * toString() prints in one line.
 */
package bluetooth.driver.beatgpscolhr;

import org.joda.time.LocalDateTime;

public class SleepSyncDataEntry {
    public final LocalDateTime timestamp;
    public final int sleepStatus;
    public final int sleepMinutes;

    public SleepSyncDataEntry(LocalDateTime timestamp, int sleepStatus, int sleepMinutes) {
        this.timestamp = timestamp;
        this.sleepStatus = sleepStatus;
        this.sleepMinutes = sleepMinutes;
    }

    @Override
    public String toString() {
        return "whence: " + this.timestamp + " status: " + this.sleepStatus + " time: " + this.sleepMinutes;
    }
}
