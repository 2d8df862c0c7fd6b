/*
 * Mutable sleep summary whose public fields callers fill in: total, light and deep minutes plus
 * start and end times. It computes nothing; toString only formats the fields.
 */
package bluetooth.driver.beatnextwatch;

import org.joda.time.LocalDateTime;

public class SleepTotal {
    public int totalMinutes;
    public int totalLightSleepMinutes;
    public int totalDeepSleepMinutes;
    public LocalDateTime sleepStartTime;
    public LocalDateTime sleepEndTime;

    @Override
    public String toString() {
        return "SleepTotal{" +
                "totalMinutes=" + totalMinutes +
                ", totalLightSleepMinutes=" + totalLightSleepMinutes +
                ", totalDeepSleepMinutes=" + totalDeepSleepMinutes +
                ", sleepStartTime=" + sleepStartTime +
                ", sleepEndTime=" + sleepEndTime +
                '}';
    }
}
