/*
 * Groups timestamped heart-rate readings into per-day lists. HeartRateState.addEntry appends each
 * reading to the current day's history. A reading on another calendar day first makes pushDay
 * store the finished list as a HeartRateSyncData in syncData under that day and clear the state.
 * The last open day is stored only when pushDay is called again.
 */
package bluetooth.driver.beatpro;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

public class HeartRateSyncData
{
    public static class Entry
    {
        public final LocalDateTime timestamp;
        public final int lastMinutes;
        public final int heartRate;

        public Entry(LocalDateTime timestamp, int lastMinutes, int heartRate)
        {
            this.timestamp = timestamp;
            this.lastMinutes = lastMinutes;
            this.heartRate = heartRate;
        }

        public String toString()
        {
            return "lm:" + lastMinutes + " hr:" + heartRate;
        }
    }

    public final Date date;
    public final List<Entry> history;

    /**
     * Only pushDay creates these, and it drops its own reference to the list right after, so new
     * readings go into a fresh list.
     */
    private HeartRateSyncData(Date date, List<Entry> entries)
    {
        this.date = date;

        this.history = Collections.unmodifiableList(entries);
    }

    public String toString()
    {
        return "date:" + this.date + " history:" + this.history;
    }

    public static class HeartRateState
    {
        public ArrayList<Entry> history;

        public Map<LocalDate, HeartRateSyncData> syncData;

        public LocalDateTime lastHREvent = null;
        public LocalDate currentDay = null;

        public void pushDay()
        {
            if (currentDay != null)
            {
                if (syncData == null)
                {
                    syncData = new HashMap<>();
                }

                // A second push for the same day replaces the earlier entry instead of merging
                // with it.
                syncData.put(currentDay, new HeartRateSyncData(currentDay.toDate(), history));

                currentDay = null;
                history = null;
            }
        }

        public void addEntry(LocalDateTime timestamp, int lastMinutes, int hr)
        {
            LocalDate timestampDay = timestamp.toLocalDate();

            if (currentDay == null)
            {
                currentDay = timestampDay;
            }
            else if (!currentDay.equals(timestampDay))
            {
                // pushDay resets currentDay, so the new day is set after it.
                pushDay();
                currentDay = timestampDay;
            }

            if (history == null)
            {
                history = new ArrayList<>();
            }

            history.add(new Entry(timestamp, lastMinutes, hr));
        }
    }
}
