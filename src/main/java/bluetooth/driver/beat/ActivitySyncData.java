/*
 * Holds one activity sync result: daily totals plus a list of interval entries. The data is
 * gathered in the mutable Builder and then fixed into final fields by build(). The constructor is
 * private, so Builder.build() is the only way to create an instance, while Entry objects are built
 * directly and placed in the history list.
 */
package bluetooth.driver.beat;

import java.util.Collections;
import java.util.Date;
import java.util.List;

public class ActivitySyncData {
    public final Date date;
    public final int steps;
    public final int calories;
    public final int distance;
    public final int activeSeconds;
    /**
     * A read-only view over the list handed in; unmodifiableList wraps rather than copies, so
     * changes made to that list afterwards still show through here.
     */
    public final List<Entry> history;

    /**
     * The Date is stored as given, not copied.
     */
    private ActivitySyncData(Date date, int steps, int calories, int distance, int activeSeconds, List<Entry> history) {
        this.date = date;
        this.steps = steps;
        this.calories = calories;
        this.distance = distance;
        this.activeSeconds = activeSeconds;
        this.history = Collections.unmodifiableList(history);
    }

    public String toString() {
        return "date:" + date + " steps:" + steps + " calories:" + calories + " distance:" + distance + " activeSeconds:" + activeSeconds + " history:" + history;
    }

    /**
     * One interval of the history; the constructor passes all six values straight through with no
     * range checks.
     */
    public static class Entry {

        public final int mode;
        public final int steps;
        public final int active;
        public final int calories;
        public final int distance;
        public final int intervalDuration;

        public Entry(int mode, int steps, int active, int calories, int distance, int intervalDuration) {
            this.mode = mode;
            this.steps = steps;
            this.active = active;
            this.calories = calories;
            this.distance = distance;
            this.intervalDuration = intervalDuration;
        }

        /**
         * Prints every field except intervalDuration.
         */
        public String toString() {
            return "mode:" + mode + " steps:" + steps + " active:" + active + " calories:" + calories + " distance:" + distance;
        }
    }

    /**
     * A mutable collector whose setters return this for chaining; the fields are public, so they
     * can also be assigned directly. Unset ints stay 0 and unset references stay null.
     */
    public static class Builder {
        public Date date;
        public int steps;
        public int calories;
        public int distance;
        public int activeSeconds;
        public List<Entry> history;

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

        public int getActiveSeconds() {
            return activeSeconds;
        }

        public Builder setActiveSeconds(int activeSeconds) {
            this.activeSeconds = activeSeconds;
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
         * history must be set first, because Collections.unmodifiableList throws
         * NullPointerException on null; a null date passes through unchanged.
         */
        public ActivitySyncData build() {
            return new ActivitySyncData(getDate(), getSteps(), getCalories(), getDistance(), getActiveSeconds(), getHistory());
        }
    }
}
