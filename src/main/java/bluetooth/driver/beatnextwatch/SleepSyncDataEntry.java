/*
 * Adds nothing to its parent entry; the constructor passes timestamp, sleep id and duration
 * straight through.
 */
package bluetooth.driver.beatnextwatch;

import org.joda.time.LocalDateTime;

/**
 * Reuses the beatpro sleep entry.
 */
public class SleepSyncDataEntry extends bluetooth.driver.beatpro.SleepSyncData.Entry{
    public SleepSyncDataEntry(LocalDateTime datetime, int sleepId, int duration) {
        super(datetime, sleepId, duration);
    }
}
