/*
 * Reads daily rows from the "days" table and turns them into fixed-length lists of pedometer,
 * sleep and activity totals, one entry per day, week or month, ordered oldest to newest. Each
 * public method pre-fills a StatsList with zeroed entries and calls dataDaysFromToday for the
 * newest rows. It then works out each row's distance from today in days, weeks or months, adds the
 * row into that bucket, and reverses the list so today's bucket comes last. For activity stats,
 * weekly and monthly sums are grouped in SQL; for pedometer and sleep, daily rows are summed in
 * Java. The stats classes have private setters, so only this reader fills them.
 */
package database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;

import org.joda.time.DateTimeConstants;
import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.joda.time.Months;
import org.joda.time.Weeks;

import timber.log.Timber;

import utils.DateTimeManager;
import utils.Measurements.Distance;

/**
 * Contains methods for getting statistics from database.
 */
public class StatsReader {

    private Context context;
    /**
     * Readable database from the shared DatabaseHelper instance, fetched once in the constructor
     * and used by every query here.
     */
    private SQLiteDatabase db;

    /**
     * Picks which columns dataDaysFromToday copies into each row map and, for Activity, whether
     * rows are grouped in SQL.
     */
    private enum StatsType {
        Pedometer, SleepMonitor, Activity
    }

    public StatsReader(Context context) {
        this.context = context;
        db = DatabaseHelper.instance().getReadableDatabase();
    }

    /**
     * Safely copies value from cursor column with column name {@code columnName} to the Map {@code map} using key {@code key}.
     * (Sets value to 0 if the column doesn't exist or is null)
     */
    private void safeValueCopyInt(HashMap<String, Object> map, String key, String columnName, Cursor cursor) {
        int columnIndex = cursor.getColumnIndex(columnName);
        if (columnIndex != -1 && !cursor.isNull(columnIndex)) {
            map.put(key, cursor.getInt(columnIndex));
        } else {
            map.put(key, 0);
        }
    }

    /**
     * Returns up to n_results rows, newest first, as maps keyed by "day" plus the stat names for
     * statsType. It takes the newest rows by day_index, not a date range, so days missing from the
     * table are not counted and older rows can be returned; callers place rows by date and stop
     * once a row falls outside their list.
     */
    private ArrayList<HashMap<String, Object>> dataDaysFromToday(int n_results, StatsType statsType) {

        ArrayList<HashMap<String, Object>> result = new ArrayList<>();

        String selectQuery = "SELECT * FROM \"days\" ORDER BY day_index DESC";
        // Remembers which grouped query was chosen, so the date can be rebuilt below when the
        // "day" column is absent.
        int maxResults = n_results;
        if (statsType == StatsType.Activity) {
            // Only Activity turns the 49 and 365 requests into weekly and monthly SQL sums (7 and
            // 12 rows). Pedometer and sleep callers asking for 49 or 365 get that many daily rows
            // and sum them themselves.
            if (n_results == 49) {
                selectQuery = "SELECT \"week\", \"year\", SUM(\"calories\") AS \"calories\", SUM(\"exercise\") AS \"exercise\" FROM \"days\" GROUP BY (\"week\" || \"year\") ORDER BY \"day_index\" DESC";
                n_results = 7;
                maxResults = 7;
            } else if (n_results == 365) {
                selectQuery = "SELECT \"month\", \"year\", SUM(\"calories\") AS \"calories\", SUM(\"exercise\") AS \"exercise\" FROM \"days\" GROUP BY (\"month\" || \"year\") ORDER BY \"day_index\" DESC";
                n_results = 12;
                maxResults = 12;
            }
        }

        // No selection arguments are needed because both query strings are fixed.
        Cursor c = db.rawQuery(selectQuery,null);

        // An empty table skips the loop and returns an empty list, which leaves every caller's
        // entries at zero.
        if (c.moveToFirst()) {
            do {
                HashMap<String, Object> map = new HashMap<>();

                // Put the day itself
                if (c.getColumnIndex("day") != -1) {
                    // Daily queries select "*", so the stored day string is parsed directly into a
                    // LocalDate.
                    map.put("day", DateTimeManager.convertStringToLocalDate(c.getString(c.getColumnIndex("day"))));
                } else if (maxResults == 7) {
                    // Weekly grouped rows carry only year and week, so a date inside that week is
                    // built instead.
                    int year = c.getInt(c.getColumnIndex("year"));
                    int week = c.getInt(c.getColumnIndex("week"));
                    // The Calendar starts at the current moment, so only year and week are
                    // replaced; the day of week stays today's.
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(Calendar.YEAR, year);
                    calendar.set(Calendar.WEEK_OF_YEAR, week);
                    map.put("day", LocalDate.fromDateFields(calendar.getTime()));
                } else if (maxResults == 12) {
                    int year = c.getInt(c.getColumnIndex("year"));
                    int month = c.getInt(c.getColumnIndex("month"));
                    Calendar calendar = Calendar.getInstance();
                    // Setting the day to 1 before the month avoids rollover, e.g. today being the
                    // 31st and the target month having 30 days.
                    calendar.set(Calendar.DAY_OF_MONTH, 1);
                    calendar.set(Calendar.YEAR, year);
                    calendar.set(Calendar.MONTH, month-1);
                    map.put("day", LocalDate.fromDateFields(calendar.getTime()));
                }

                // Put other parameters
                switch (statsType) {
                    // Each copy falls back to 0 when the column is missing or null, so callers can
                    // unbox every value without a null check.
                    case Pedometer:
                        safeValueCopyInt(map, "steps", "pedometer_steps", c);
                        safeValueCopyInt(map, "calories", "pedometer_calories", c);
                        safeValueCopyInt(map, "distance", "pedometer_distance", c);
                        break;
                    case SleepMonitor:
                        safeValueCopyInt(map, "minutes", "sleepm_sleep_minutes", c);
                        safeValueCopyInt(map, "light", "sleepm_sleep_light", c);
                        safeValueCopyInt(map, "deep", "sleepm_sleep_deep", c);
                        break;
                    // Grouped rows expose the sums under the aliases "calories" and "exercise",
                    // which match the daily column names, so one mapping serves all three query
                    // shapes.
                    case Activity:
                        safeValueCopyInt(map, "calories", "calories", c);
                        safeValueCopyInt(map, "exercise", "exercise", c);
                        break;
                }

                result.add(map);
            } while (result.size() < n_results && c.moveToNext());
        }
        // The cursor is closed before returning because the maps hold copies of the values.
        c.close();
        return result;
    }

    /**
     * Returns array of pedometer stats from last 7 days. The order of days is from oldest to newest.
     || Not existing data represents as pedometerStats with zero values.
     */
    public StatsList<PedometerStats> dayByDayPedometerStats() {

        // Seven zeroed entries, index 0 for today through index 6 for six days ago, so days
        // without rows stay at zero.
        StatsList<PedometerStats> stats = new StatsList<PedometerStats>() {{
            for (int i = 0; i < 7; i++) {
                add(new PedometerStats());
            }
        }};

        ArrayList<HashMap<String, Object>> daysData = dataDaysFromToday(7, StatsType.Pedometer);

        LocalDate dateNow = LocalDate.now();
        int effectiveValues = 0;
        for (HashMap<String, Object> dayData : daysData) {
            // Index is the number of days from today, e.g. a row from two days ago goes to index
            // 2, and to position 4 after the reverse below.
            int fillIndex = Math.abs(Days.daysBetween(dateNow, ((LocalDate) dayData.get("day"))).getDays());

            // Rows come newest first, so once one lies seven or more days back, all later rows do
            // too.
            if (fillIndex >= stats.size())
                break;

            // setMeters replaces the distance rather than adding to it, matching the
            // one-row-per-day assignment above.
            stats.get(fillIndex)
                    .setCalories(((Integer) dayData.get("calories")))
                    .setSteps(((Integer) dayData.get("steps")))
                    .getDistance().setMeters(((Integer) dayData.get("distance")));

            // Counts rows placed in the list, not distinct non-zero entries.
            effectiveValues++;
        }
        stats.numberOfEffectiveValues = effectiveValues;
        // Turns today-first order into oldest-first, so today is the last entry.
        Collections.reverse(stats);
        return stats;
    }

    /**
     * Returns the week-to-week analysis in order from the oldest to the newest
     */
    public StatsList<PedometerStats> weekByWeekPedometerStats() {

        // Seven weekly buckets, index 0 for the current Monday-based week.
        StatsList<PedometerStats> stats = new StatsList<PedometerStats>() {{
            for (int i = 0; i < 7; i++) {
                add(new PedometerStats());
            }
        }};

        // Pedometer rows are not grouped in SQL, so up to 49 daily rows arrive and are summed into
        // weeks here.
        ArrayList<HashMap<String, Object>> daysData = dataDaysFromToday(49, StatsType.Pedometer);

        int offset = 0;
        LocalDate dateNow = LocalDate.now();
        for (HashMap dayData : daysData) {

            LocalDate date = (LocalDate) dayData.get("day");

            // Both dates snap to their Monday before counting weeks, so calendar weeks are
            // compared. For example, if today is Wednesday, last Sunday's Monday is nine days
            // before today's Monday, which gives week 1.
            int n = Math.abs(Weeks.weeksBetween(date.withDayOfWeek(DateTimeConstants.MONDAY), dateNow.withDayOfWeek(DateTimeConstants.MONDAY)).getWeeks());
            Math.floor(n / 7);
            if (n > stats.size() - 1) break; // stop once the index is outside of the array
            PedometerStats statistic = stats.get(n);
            // Adds rather than sets, because several daily rows fall into the same week.
            statistic.calories += (int) dayData.get("calories");
            statistic.steps += (int) dayData.get("steps");
            statistic.getDistance().addMeters((int) dayData.get("distance"));

            Timber.d("DAY: %s, CALORIES: %s, STEPS: %s", date.toString(), dayData.get("calories"), dayData.get("steps"));

            // Despite the name, this counts rows summed into a bucket and becomes
            // numberOfEffectiveValues.
            offset++;
        }

        stats.numberOfEffectiveValues = offset;
        Collections.reverse(stats);
        return stats;
    }

    /**
     * Returns the month-to-month analysis in order from the oldest to the newest
     */
    public StatsList<PedometerStats> monthByMonthPedometerStats() {

        StatsList<PedometerStats> stats = new StatsList<PedometerStats>() {{
            for (int i = 0; i < 12; i++) {
                add(new PedometerStats());
            }
        }};

        // Month lengths indexed 0 to 11; February is patched to 29 below when needed.
        int[] days_in_month = new int[] { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };
        // Gregorian leap-year rule for the current year: divisible by 4 and not by 100, or
        // divisible by 400.
        int days_in_year = (LocalDate.now().getYear() % 100 != 0 && LocalDate.now().getYear() % 4 == 0) || LocalDate.now().getYear() % 400 == 0 ? 366 : 365;

        int dayDiff = 0;
        // Starts at the current month, 0-based, and steps backwards, wrapping from January to
        // December.
        int monthIndex = LocalDate.now().getMonthOfYear()-1;
        // February gets 29 days only when the current month is later than February and the current
        // year is a leap year.
        if (monthIndex > 1 && days_in_year > 365) {
            days_in_month[1] = 29;
        }
        // Asks for a year's worth of daily rows, 365 or 366, which are summed into months here.
        ArrayList<HashMap<String, Object>> daysData = dataDaysFromToday(days_in_year, StatsType.Pedometer);

        int offset = 0;
        int effectiveValues = 0;
        LocalDate lastDate = LocalDate.now();
        int totalDays = 0;
        // totalDays counts days back from the end of the month at monthIndex. It starts as the
        // days left in this month, so reaching that month's length means the walk has crossed into
        // the previous month.
        totalDays += days_in_month[monthIndex] - lastDate.dayOfMonth().get();
        for (HashMap dayData : daysData) {

            LocalDate date = (LocalDate) dayData.get("day");
            // Adds the gap from the previous row's date, so days with no rows still move the
            // counter forward.
            dayDiff = Math.abs(Days.daysBetween(lastDate, date).getDays());
            totalDays += dayDiff;

            // Trace with today as 10 March in a non-leap year: totalDays starts at 21. 1 March
            // gives 30, which stays in bucket 0. 28 February gives 31, so the month changes and
            // totalDays becomes 0 in bucket 1. 1 February gives 27, still bucket 1. 31 January
            // gives 28, which is bucket 2.
            while (totalDays >= days_in_month[monthIndex]) {
                totalDays -= days_in_month[monthIndex];
                monthIndex--;
                offset++;
                if (monthIndex < 0) monthIndex = 11;
            }
            // Also ends the walk after twelve months, since all later rows are older.
            if(offset >= stats.size()) break; // stop once the index is outside of the array

            PedometerStats statistic = stats.get(offset);
            statistic.calories += (int) dayData.get("calories");
            statistic.steps += (int) dayData.get("steps");
            statistic.getDistance().addMeters((int) dayData.get("distance"));
            effectiveValues++;
            // The next row's gap is measured from this row's date, not from today.
            lastDate = date;
        }

        // Rows that reached a bucket, before the list is reversed to oldest-first order.
        stats.numberOfEffectiveValues = effectiveValues;
        Collections.reverse(stats);
        return stats;
    }

    /**
     * Returns array of sleep monitor stats from last 7 days. The order of days is from oldest to newest.
     || Not existing data represents as sleepMonitorStats with zero values.
     */
    public StatsList<SleepMonitorStats> dayByDaySleepMonitorStats() {

        StatsList<SleepMonitorStats> stats = new StatsList<SleepMonitorStats>() {{
            for (int i = 0; i < 7; i++) {
                add(new SleepMonitorStats());
            }
        }};

        ArrayList<HashMap<String, Object>> daysData = dataDaysFromToday(7, StatsType.SleepMonitor);

        LocalDate dateNow = LocalDate.now();
        int effectiveValues = 0;
        for (HashMap<String, Object> dayData : daysData) {
            // Same day-offset placement as the daily pedometer list: 0 is today, and the list is
            // reversed afterwards.
            int fillIndex = Math.abs(Days.daysBetween(dateNow, ((LocalDate) dayData.get("day"))).getDays());

            if (fillIndex >= stats.size())
                break;

            stats.get(fillIndex)
                    .setMinutes(((Integer) dayData.get("minutes")))
                    .setDeep(((Integer) dayData.get("deep")))
                    .setLight(((Integer) dayData.get("light")));

            effectiveValues++;
        }
        stats.numberOfEffectiveValues = effectiveValues;
        Collections.reverse(stats);
        return stats;
    }

    /**
     * Returns the week-to-week analysis in order from the oldest to the newest
     */
    public StatsList<SleepMonitorStats> weekByWeekSleepMonitorStats() {

        StatsList<SleepMonitorStats> stats = new StatsList<SleepMonitorStats>() {{
            for (int i = 0; i < 7; i++) {
                add(new SleepMonitorStats());
            }
        }};

        ArrayList<HashMap<String, Object>> daysData = dataDaysFromToday(49, StatsType.SleepMonitor);

        int offset = 0;
        LocalDate dateNow = LocalDate.now();
        for (HashMap dayData : daysData) {

            LocalDate date = (LocalDate) dayData.get("day");

            // Same Monday-aligned week count as the weekly pedometer list, with sleep minutes
            // summed per week.
            int n = Math.abs(Weeks.weeksBetween(date.withDayOfWeek(DateTimeConstants.MONDAY), dateNow.withDayOfWeek(DateTimeConstants.MONDAY)).getWeeks());
            Math.floor(n / 7);
            if(n > stats.size() - 1) break; // stop once the index is outside of the array

            SleepMonitorStats statistic = stats.get(n);
            statistic.minutes += (int) dayData.get("minutes");
            statistic.light += (int) dayData.get("light");
            statistic.deep += (int) dayData.get("deep");

            offset++;
        }

        stats.numberOfEffectiveValues = offset;
        Collections.reverse(stats);
        return stats;
    }

    /**
     * Returns the month-to-month analysis in order from the oldest to the newest
     */
    public StatsList<SleepMonitorStats> monthByMonthSleepMonitorStats() {

        StatsList<SleepMonitorStats> stats = new StatsList<SleepMonitorStats>() {{
            for (int i = 0; i < 12; i++) {
                add(new SleepMonitorStats());
            }
        }};

        int[] days_in_month = new int[] { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };
        int days_in_year = (LocalDate.now().getYear() % 100 != 0 && LocalDate.now().getYear() % 4 == 0) || LocalDate.now().getYear() % 400 == 0 ? 366 : 365;

        int dayDiff = 0;
        int monthIndex = LocalDate.now().getMonthOfYear()-1;
        if (monthIndex > 1 && days_in_year > 365) {
            days_in_month[1] = 29;
        }
        ArrayList<HashMap<String, Object>> daysData = dataDaysFromToday(days_in_year, StatsType.SleepMonitor);

        int offset = 0;
        int effectiveValues = 0;
        LocalDate lastDate = LocalDate.now();
        int totalDays = 0;
        // Same month walk as the monthly pedometer list: totalDays counts back from the end of the
        // current month.
        totalDays += days_in_month[monthIndex] - lastDate.dayOfMonth().get();
        for (HashMap dayData : daysData) {

            LocalDate date = (LocalDate) dayData.get("day");
            dayDiff = Math.abs(Days.daysBetween(lastDate, date).getDays());
            totalDays += dayDiff;

            // Each time a whole month's length has been passed, the row belongs one bucket further
            // back, wrapping from January to December.
            while (totalDays >= days_in_month[monthIndex]) {
                totalDays -= days_in_month[monthIndex];
                monthIndex--;
                offset++;
                if(monthIndex < 0) monthIndex=11;
            }

            if(offset >= stats.size()) break; // stop once the index is outside of the array

            SleepMonitorStats statistic = stats.get(offset);
            statistic.minutes += (int) dayData.get("minutes");
            statistic.light += (int) dayData.get("light");
            statistic.deep += (int) dayData.get("deep");
            effectiveValues++;
            lastDate = date;
        }

        stats.numberOfEffectiveValues = effectiveValues;
        Collections.reverse(stats);
        return stats;
    }

    /**
     * Returns array of activity stats from last 7 days. The order of days is from oldest to newest.
     || Not existing data represents as activityStats with zero values.
     */
    public StatsList<ActivityStats> dayByDayActivityStats() {

        StatsList<ActivityStats> stats = new StatsList<ActivityStats>() {{
            for (int i = 0; i < 7; i++) {
                add(new ActivityStats());
            }
        }};

        ArrayList<HashMap<String, Object>> daysData = dataDaysFromToday(7, StatsType.Activity);

        LocalDate dateNow = LocalDate.now();
        int effectiveValues = 0;
        for (HashMap<String, Object> dayData : daysData) {
            int fillIndex = Math.abs(Days.daysBetween(dateNow, ((LocalDate) dayData.get("day"))).getDays());

            if (fillIndex >= stats.size())
                break;

            // Exercise is stored in minutes, so 90 becomes 1.5 hours.
            stats.get(fillIndex)
                    .setCalories(((Integer) dayData.get("calories")))
                    .setHours((Integer) dayData.get("exercise")/60f);

            effectiveValues++;
        }
        stats.numberOfEffectiveValues = effectiveValues;
        Collections.reverse(stats);
        return stats;
    }

    /**
     * Returns array of activity stats from last 7 weeks. The order of days is from oldest to newest.
     || Not existing data represents as activityStats with zero values.
     */
    public StatsList<ActivityStats> weekByWeekActivityStats(){

        StatsList<ActivityStats> stats = new StatsList<ActivityStats>() {{
            for (int i = 0; i < 7; i++) {
                add(new ActivityStats());
            }
        }};

        // For Activity, 49 selects the SQL-grouped weekly query, so each row is already a week's
        // total.
        ArrayList<HashMap<String, Object>> daysData = dataDaysFromToday(49, StatsType.Activity);

        LocalDate dateNow = LocalDate.now();
        int effectiveValues = 0;
        for (HashMap<String, Object> dayData : daysData) {
            // The grouped row's date falls on today's weekday within its week, so weeksBetween
            // from today gives whole weeks back, with 0 for the current week.
            int fillIndex = Math.abs(Weeks.weeksBetween(dateNow, ((LocalDate) dayData.get("day"))).getWeeks());

            if (fillIndex >= stats.size())
                break;

            ActivityStats statistic = stats.get(fillIndex);

            // Weekly exercise minutes summed in SQL, converted to hours.
            float hours = (Integer) dayData.get("exercise")/60f;

            if (hours > 24 * 7 * 60 * 60)
                hours = 0;

            statistic.calories += (int) dayData.get("calories");
            statistic.hours += hours;

            effectiveValues++;
        }

        stats.numberOfEffectiveValues = effectiveValues;
        Collections.reverse(stats);
        return stats;
    }

    /**
     * Returns array of activity stats from last 12 months. The order of days is from oldest to newest.
     || Not existing data represents as activityStats with zero values.
     */
    public StatsList<ActivityStats> monthByMonthActivityStats() {

        StatsList<ActivityStats> stats = new StatsList<ActivityStats>() {{
            for (int i = 0; i < 12; i++) {
                add(new ActivityStats());
            }
        }};

        // For Activity, 365 selects the monthly grouped query; each row's date is the first of its
        // month.
        ArrayList<HashMap<String, Object>> daysData = dataDaysFromToday(365, StatsType.Activity);

        LocalDate dateNow = LocalDate.now();
        int effectiveValues = 0;
        for (HashMap<String, Object> dayData : daysData) {
            // Counts whole months from today, e.g. today as 10 March puts 1 March at 0 and 1
            // February at 1.
            int fillIndex = Math.abs(Months.monthsBetween(dateNow, ((LocalDate) dayData.get("day"))).getMonths());

            if (fillIndex >= stats.size())
                break;

            ActivityStats statistic = stats.get(fillIndex);

            float hours = (Integer) dayData.get("exercise")/60f;

            if (hours > 24 * 31 * 60 * 60)
                hours = 0;

            statistic.calories += (int) dayData.get("calories");
            statistic.hours += hours;

            effectiveValues++;
        }

        stats.numberOfEffectiveValues = effectiveValues;
        Collections.reverse(stats);
        return stats;
    }

    /**
     * Totals for one day, week or month. It is an inner class, so instances are made within this
     * reader; its setters return this so they can be chained.
     */
    public class PedometerStats{
        private int steps = 0;
        private int calories = 0;
        /**
         * Starts as an empty Distance; the daily list sets its meters and the weekly and monthly
         * lists add to them.
         */
        private Distance distance = new Distance();

        public int getSteps() {
            return steps;
        }

        private PedometerStats setSteps(int steps) {
            this.steps = steps;
            return this;
        }

        public int getCalories() {
            return calories;
        }

        private PedometerStats setCalories(int calories) {
            this.calories = calories;
            return this;
        }

        public Distance getDistance() {
            return distance;
        }

        private PedometerStats setDistance(Distance distance) {
            this.distance = distance;
            return this;
        }
    }

    /**
     * Sleep minutes split into light and deep parts, as read from the sleepm_ columns, with zero
     * when there is no data.
     */
    public class SleepMonitorStats{
        private int minutes = 0;
        private int light = 0;
        private int deep = 0;

        public int getMinutes() {
            return minutes;
        }

        private SleepMonitorStats setMinutes(int minutes) {
            this.minutes = minutes;
            return this;
        }

        public int getLight() {
            return light;
        }

        private SleepMonitorStats setLight(int light) {
            this.light = light;
            return this;
        }

        public int getDeep() {
            return deep;
        }

        private SleepMonitorStats setDeep(int deep) {
            this.deep = deep;
            return this;
        }
    }

    /**
     * Calories and exercise time in hours, converted from the stored minutes.
     */
    public class ActivityStats {
        private int calories = 0;
        private float hours = 0;

        public int getCalories() {
            return calories;
        }

        private ActivityStats setCalories(int calories) {
            this.calories = calories;
            return this;
        }

        public float getHours() {
            return hours;
        }

        private ActivityStats setHours(float hours) {
            this.hours = hours;
            return this;
        }
    }

    /**
     * An ArrayList with a fixed number of buckets plus a count of how many database rows were
     * added to them.
     */
    public class StatsList<T> extends ArrayList<T> {
        /**
         * Written directly by the outer class's methods, since outer code can reach an inner
         * class's private fields; callers only read it.
         */
        private int numberOfEffectiveValues = 0;

        public int getNumberOfEffectiveValues() {
            return numberOfEffectiveValues;
        }
    }
}
