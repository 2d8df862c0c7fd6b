/*
 * Groups timestamped activity samples into per-day summaries. ActivityState takes samples through
 * addEntry and adds them to running totals and a history list for the current calendar day. When a
 * sample falls on a different day, pushDay freezes the totals into an ActivitySyncData, stores it
 * in syncData under that day and clears the running state. The last day stays open until pushDay
 * is called again, so callers flush it with a final pushDay after the last sample.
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

public class ActivitySyncData
{
    private static final String TAG = ActivitySyncData.class.getSimpleName();

    public static class Entry
    {
        public final LocalDateTime timestamp;
        public final int steps;
        public final double distance;
        public final int calories;
        public final int active;

        /**
         * The parameter order (steps, active, calories, distance) differs from the order the
         * fields are declared in, and addEntry passes its values in this parameter order.
         */
        public Entry(LocalDateTime timestamp, int steps, int active, int calories, double distance)
        {
            this.timestamp = timestamp;
            this.steps = steps;
            this.active = active;
            this.calories = calories;
            this.distance = distance;
        }

        public String toString()
        {
            return "When:" + timestamp +  " steps:" + steps + " active:" + active + " calories:" + calories + " distance:" + distance;
        }
    }

    public final Date date;
    public final int steps;
    public final int activeSeconds;
    public final int calories;
    public final int distance;

    public final List<Entry> history;

    /**
     * Only ActivityState.pushDay builds these. It wraps history in an unmodifiable view and then
     * drops its own reference to the backing list, so later entries go into a fresh list and not
     * this one.
     */
    private ActivitySyncData(Date date, int steps, int calories, int distance, int activeSeconds, List<Entry> entries)
    {
        this.date = date;
        this.steps = steps;
        this.calories = calories;
        this.distance = distance;
        this.activeSeconds = activeSeconds;
        this.history = Collections.unmodifiableList(entries);
    }

    public String toString()
    {
        return "date:" + this.date + " steps:" + this.steps + " calories:" + this.calories +
                       " distance:" + this.distance + " activeSeconds:" + this.activeSeconds + " history:" + this.history;
    }

    public static class ActivityState
    {
        public int steps;
        public double distance;
        public double calories;
        public int activeSeconds;

        public ArrayList<Entry> history;

        public Map<LocalDate, ActivitySyncData> syncData;

        public LocalDateTime lastStepEvent = null;
        public LocalDate currentDay = null;

        public void pushDay()
        {
            if (currentDay != null)
            {
                if (syncData == null)
                {
                    syncData = new HashMap<>();
                }

                // Calories and distance are summed as doubles and rounded only here. Three samples
                // of 0.4 give 1.2, stored as 1, where rounding each sample would give 0. A second
                // push for the same day replaces the earlier map entry.
                syncData.put(currentDay,
                        new ActivitySyncData(
                                currentDay.toDate(),
                                steps,
                                (int)Math.round(calories),
                                (int)Math.round(distance),
                                activeSeconds,
                                history));

                currentDay = null;
                steps = 0;
                calories = 0;
                distance = 0;
                activeSeconds = 0;
                history = null;
            }
        }

        public void addEntry(LocalDateTime timestamp, int active, int steps, double distance, double calories)
        {
            LocalDate timestampDay = timestamp.toLocalDate();

            if (currentDay == null)
            {
                currentDay = timestampDay;
            }
            else if (!currentDay.equals(timestampDay))
            {
                // pushDay sets currentDay to null, so the new day has to be assigned after it.
                pushDay();
                currentDay = timestampDay;
            }

            this.steps += steps;
            this.calories += calories;
            this.distance += distance;
            this.activeSeconds += active;

            if (history == null)
            {
                history = new ArrayList<>();
            }

            // Each entry keeps its own calories rounded to an int, while distance stays a double.
            history.add(new Entry(timestamp, steps, active,(int)Math.round(calories), distance));
        }
    }
}
