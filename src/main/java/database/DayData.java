/*
 * Loads one row of the SQLite "days" table into an object that holds a day's activity, sleep,
 * swim, nutrition, water and goal totals, and runs queries around that day. The static openDay
 * finds the row for a calendar date, creating it when asked. When any nutrition, water or BMR goal
 * is not positive, it has DatabaseAdapter update the row and then reads it again. Navigation
 * methods compare day_index to reach neighbouring rows, optionally only days with heart-rate
 * history or swim time. Other methods use the day's serial to read its sleep, heart-rate and
 * workout rows, or to write swim sessions and stroke totals back to the exercise,
 * swim_history_laps and days tables.
 */
package database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import bluetooth.grafici.charts.CandlestickChartViewData;
import bluetooth.grafici.charts.data.DataSource;

import device.BeatHRActivity;

import it.brilavik.golife.GoLifeApplication;
import it.brilavik.golife.R;
import it.brilavik.golife.workoutnew.WorkoutDescriptor;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;
import org.joda.time.Minutes;

import rx.functions.Action2;
import rx.functions.Action6;

import timber.log.Timber;

import utils.DateTimeManager;
import utils.Measurements.Distance;
import utils.UnitLocale;

public class DayData {
    private static final String TAG = "DayData";
    /**
     * Primary key of this day's row in "days". Every query for sleep, heart-rate, exercise or swim
     * rows binds it as day_serial, and addBeatSwimStrokes uses it to target the UPDATE.
     */
    private int serial;
    private LocalDate date;
    private int year;
    private int month;
    private int week;
    /**
     * Ordering key of the row. The navigation and has* methods compare this value, not the date,
     * so neighbours are found in index order even when days are missing in between.
     */
    private int day_index;
    private LocalDateTime sleepTime;
    private LocalDateTime wakeupTime;
    private long sleepMinutes;
    private long exercise;
    private long exerciseGoal;
    private long calories;
    private long caloriesGoal;
    private long pedometerSteps;
    private long pedometerDistance;
    private long pedometerCalories;
    private long pedometerActiveMinutes;
    private LocalDateTime sleepMonitorSleepTime;
    private LocalDateTime sleepMonitorWakeupTime;
    private long sleepMonitorSleepMinutes;
    private long sleepMonitorDeepSleepMinutes;
    private long sleepMonitorLightSleepMinutes;
    private long swimSeconds;
    private long swimCalories;
    private long swimStrokes;
    private long swimUnknownStrokes;
    private long swimFreestyleStrokes;
    private long swimBackstrokeStrokes;
    private long swimFrogStrokes;
    private long swimButterflyStrokes;
    private long bmrValue;
    private long bmrGoal;
    private long eatenCalorie;
    private long eatenCalorieGoal;
    private long eatenCarbohydrate;
    private long eatenCarbohydrateGoal;
    private long eatenProtein;
    private long eatenProteinGoal;
    private long eatenFat;
    private long eatenFatGoal;
    private long drinkedWater;
    private long drinkedWaterGoal;
    private long sleepGoal;
    private float avgWeight;
    private float weightFactor;
    private float proteinFactor;
    private float dietingFactor;
    /**
     * Context captured at construction and handed on to every DayData built by the navigation
     * methods.
     */
    private Context context;

    /**
     * SleepData is a non-static inner class and needs an enclosing DayData, so callers outside
     * this class can build one through this method.
     */
    public SleepData getNewSleepData(int _status, int _duration) {
        SleepData sdata = new SleepData();
        sdata.setStatus(_status);
        sdata.setDuration(_duration);
        return sdata;
    }

    /**
     * Copies every column of the cursor's current row into the fields. The caller must have
     * positioned the cursor with moveToFirst or moveToNext and still owns it, so the caller closes
     * it. The query must select the full set of "days" columns, as each query here does with * or
     * a.*. Time columns go through DateTimeManager, so their string format must match what that
     * parser accepts.
     */
    private DayData(Context context, Cursor dayCursor) {
        // Logs the raw day string before it is parsed, so a value that fails to convert can still
        // be seen in the log.
        Timber.d("Day: %s", dayCursor.getString(dayCursor.getColumnIndex("day")));
        this.context = context;
        serial = dayCursor.getInt(dayCursor.getColumnIndex("serial"));
        this
                .setDate(DateTimeManager.convertStringToLocalDate(
                        dayCursor.getString(dayCursor.getColumnIndex("day"))))
                .setMonth(dayCursor.getInt(dayCursor.getColumnIndex("month")))
                .setYear(dayCursor.getInt(dayCursor.getColumnIndex("year")))
                .setDay_index(dayCursor.getInt(dayCursor.getColumnIndex("day_index")))
                .setWeek(dayCursor.getInt(dayCursor.getColumnIndex("week")))
                .setSleepTime(DateTimeManager.convertStringToLocalDateTime(dayCursor.getString(dayCursor.getColumnIndex("sleep_start"))))
                .setWakeupTime(DateTimeManager.convertStringToLocalDateTime(dayCursor.getString(dayCursor.getColumnIndex("sleep_end"))))
                .setSleepMinutes(dayCursor.getLong(dayCursor.getColumnIndex("sleep_total")))
                .setExercise(dayCursor.getLong(dayCursor.getColumnIndex("exercise")))
                .setExerciseGoal(dayCursor.getLong(dayCursor.getColumnIndex("exercise_goal")))
                .setCalories(dayCursor.getLong(dayCursor.getColumnIndex("calories")))
                .setCaloriesGoal(dayCursor.getLong(dayCursor.getColumnIndex("calories_goal")))
                .setPedometerSteps(dayCursor.getLong(dayCursor.getColumnIndex("pedometer_steps")))
                .setPedometerDistance(dayCursor.getLong(dayCursor.getColumnIndex("pedometer_distance")))
                .setPedometerCalories(dayCursor.getLong(dayCursor.getColumnIndex("pedometer_calories")))
                .setPedometerActiveMinutes(dayCursor.getLong(dayCursor.getColumnIndex("pedometer_active")))
                .setSleepMonitorSleepTime(DateTimeManager.convertStringToLocalDateTime(dayCursor.getString(dayCursor.getColumnIndex("sleepm_sleep"))))
                .setSleepMonitorWakeupTime(DateTimeManager.convertStringToLocalDateTime(dayCursor.getString(dayCursor.getColumnIndex("sleepm_wakeup"))))
                .setSleepMonitorSleepMinutes(dayCursor.getLong(dayCursor.getColumnIndex("sleepm_sleep_minutes")))
                .setSleepMonitorDeepSleepMinutes(dayCursor.getLong(dayCursor.getColumnIndex("sleepm_sleep_deep")))
                .setSleepMonitorLightSleepMinutes(dayCursor.getLong(dayCursor.getColumnIndex("sleepm_sleep_light")))
                .setSwimSeconds(dayCursor.getLong(dayCursor.getColumnIndex("swim_seconds")))
                .setSwimCalories(dayCursor.getLong(dayCursor.getColumnIndex("swim_calories")))
                .setSwimStrokes(dayCursor.getLong(dayCursor.getColumnIndex("swim_strokes")))
                .setSwimUnknownStrokes(dayCursor.getLong(dayCursor.getColumnIndex("swim_style_unk_strokes")))
                .setSwimFreestyleStrokes(dayCursor.getLong(dayCursor.getColumnIndex("swim_style_free_strokes")))
                .setSwimBackstrokeStrokes(dayCursor.getLong(dayCursor.getColumnIndex("swim_style_back_strokes")))
                .setSwimFrogStrokes(dayCursor.getLong(dayCursor.getColumnIndex("swim_style_frog_strokes")))
                .setSwimButterflyStrokes(dayCursor.getLong(dayCursor.getColumnIndex("swim_style_bfly_strokes")))
                .setBmrGoal(dayCursor.getLong(dayCursor.getColumnIndex("bmr_calories_goal")))
                .setBmrValue(dayCursor.getLong(dayCursor.getColumnIndex("bmr_calories")))
                .setEatenCalorie(dayCursor.getLong(dayCursor.getColumnIndex("eaten_calories")))
                .setEatenCalorieGoal(dayCursor.getLong(dayCursor.getColumnIndex("eaten_calories_goal")))
                .setEatenCarbohydrate(dayCursor.getLong(dayCursor.getColumnIndex("eaten_carbohydrates")))
                .setEatenCarbohydrateGoal(dayCursor.getLong(dayCursor.getColumnIndex("eaten_carbohydrates_goal")))
                .setEatenProtein(dayCursor.getLong(dayCursor.getColumnIndex("eaten_protein")))
                .setEatenProteinGoal(dayCursor.getLong(dayCursor.getColumnIndex("eaten_protein_goal")))
                .setEatenFat(dayCursor.getLong(dayCursor.getColumnIndex("eaten_fat")))
                .setEatenFatGoal(dayCursor.getLong(dayCursor.getColumnIndex("eaten_fat_goal")))
                .setDrinkedWater(dayCursor.getLong(dayCursor.getColumnIndex("drinked_water")))
                .setDrinkedWaterGoal(dayCursor.getLong(dayCursor.getColumnIndex("drinked_water_goal")))
                .setSleepGoal(dayCursor.getLong(dayCursor.getColumnIndex("sleep_goal")))
                .setAvgWeight(dayCursor.getFloat(dayCursor.getColumnIndex("avg_weight")))
                .setWeightFactor(dayCursor.getFloat(dayCursor.getColumnIndex("weight_factor")))
                .setProteinFactor(dayCursor.getFloat(dayCursor.getColumnIndex("protein_factor")))
                .setDietingFactor(dayCursor.getFloat(dayCursor.getColumnIndex("dieting_factor")));
    }

    /**
     * Returns null when the database is unavailable, when no row exists and createIfNeeded is
     * false, when creation reports -1, or when any exception is thrown. The context argument is
     * used only in the creation branch. An existing row is built with
     * GoLifeApplication.getContext() instead.
     */
    static public DayData openDay(Date date, Context context, boolean createIfNeeded) {
        // Recupero il database
        SQLiteDatabase db = DatabaseHelper.instance().getReadableDatabase();
        if (db == null) {
            return null;
        }

        // fromDateFields keeps only the calendar date, so any instant within the same local day
        // looks up the same row.
        LocalDate localDate = LocalDate.fromDateFields(date);
        // Apro il giorno con la data indicata
        try {
            // The date is bound as a parameter, and its string form from DateTimeManager must
            // match the format stored in the day column, or no row is found.
            Cursor dayCursor = db.rawQuery("SELECT * FROM \"days\" WHERE day = ?",
                    new String[]{
                            DateTimeManager.convertLocalDateToString(localDate)
                    });

            DayData returnDayData = null;
            // moveToFirst is false when no row matches, which leads to the creation branch or to a
            // null result.
            if (dayCursor.moveToFirst()) {
                // These goal columns are read before the full object is built, so the goal check
                // can decide whether the row needs updating first.
                int eatenCaloriesTarget = dayCursor.getInt(dayCursor.getColumnIndex("eaten_calories_goal"));
                int eatenCarbohydratesTarget = dayCursor.getInt(dayCursor.getColumnIndex("eaten_carbohydrates_goal"));
                int eatenProteinTarget = dayCursor.getInt(dayCursor.getColumnIndex("eaten_protein_goal"));
                int eatenFatTarget = dayCursor.getInt(dayCursor.getColumnIndex("eaten_fat_goal"));
                int waterTarget = dayCursor.getInt(dayCursor.getColumnIndex("drinked_water_goal"));
                int bmrTarget = dayCursor.getInt(dayCursor.getColumnIndex("bmr_calories_goal"));
                int serial = dayCursor.getInt(dayCursor.getColumnIndex("serial"));

                // All six goals must be above zero. For example, a drinked_water_goal of 0 alone
                // sends the row to the update branch. Exercise, calories and sleep goals are not
                // part of this check.
                if(eatenCaloriesTarget > 0 && eatenProteinTarget > 0 && eatenFatTarget > 0 && eatenCarbohydratesTarget > 0 && waterTarget > 0 && bmrTarget > 0)
                    returnDayData = new DayData(GoLifeApplication.getContext(), dayCursor);
                else {
                    // Obiettivi mancanti: aggiorno il giorno e lo riapro
                    DatabaseAdapter adapter = new DatabaseAdapter(GoLifeApplication.getContext());
                    // The adapter is opened, used and closed around a single update of this
                    // serial's row.
                    adapter.open();
                    // The row is reread after the update with createIfNeeded false. That reread
                    // goes through this same check, so a DayData comes back only once all six
                    // goals read as positive.
                    adapter.updateDayInPast(serial);
                    adapter.close();
                    returnDayData = openDay(date, GoLifeApplication.getContext(), false);
                }
            } else if (createIfNeeded) {
                // Prima di andare in busta questo giorno serve crearlo
                DatabaseAdapter adapter = new DatabaseAdapter(context);
                adapter.open();
                // getSerialForDateCreateIfNeeded gives -1 when it cannot produce a row. Otherwise
                // the row now exists and is reread without asking for creation again. The adapter
                // is closed only after that reread.
                returnDayData = (adapter.getSerialForDateCreateIfNeeded(date) != -1) ?
                        openDay(date, context, false) : null;
                adapter.close();

            }
            // The cursor is closed on the normal path only. The catch block logs the exception and
            // returns null.
            dayCursor.close();
            return returnDayData;
        } catch (Exception e) {
            Timber.e(e);
            return null;
        }
    }

    /**
     * Returns the row with the largest day_index below this one, or null when there is none or the
     * database is unavailable. For example, with rows indexed 10, 12 and 15, calling this on 15
     * returns 12.
     */
    public DayData previousDay() {
        SQLiteDatabase db = DatabaseHelper.instance().getReadableDatabase();
        if (db == null) {
            return null;
        }

        // DESC with LIMIT 1 picks the closest smaller index rather than the first day stored.
        Cursor myCursor = db.rawQuery("SELECT * FROM \"days\" WHERE day_index < ? ORDER BY day_index DESC LIMIT 1", new String[]{
                Integer.toString(this.day_index)
        });

        DayData returnData = null;
        if (myCursor.moveToFirst()) {
            returnData = new DayData(this.context, myCursor);
        }
        myCursor.close();
        return returnData;
    }

    /**
     * The inner join keeps only days that have at least one heart-rate history row. A day with
     * many readings yields many joined rows, but LIMIT 1 keeps a single one, and a.* hands the
     * constructor only the "days" columns. Returns null when no earlier day has readings.
     */
    public DayData getPreviousHRDay() {
        SQLiteDatabase db = DatabaseHelper.instance().getReadableDatabase();

        if (db == null) {
            return null;
        }

        final String query = "SELECT a.*" +
                "FROM " + "days AS a INNER JOIN heartm_hr_history AS b ON a.serial = b.day_serial " +
                "WHERE a.day_index < ? " +
                "ORDER BY a.day_index DESC LIMIT 1";

        final String[] queryArgs = {
                String.valueOf(this.day_index)
        };

        Cursor myCursor = db.rawQuery(query, queryArgs);
        DayData returnData = null;

        if (myCursor.moveToFirst()) {
            returnData = new DayData(this.context, myCursor);
        }

        myCursor.close();

        return returnData;
    }

    /**
     * A day qualifies when it has swim_seconds above zero or when it is today. Today is taken from
     * new LocalDate() in the default time zone, so today can always be reached while stepping back
     * from a later row. The filter is the same as in hasPreviousSwimDay, so the two methods agree.
     */
    public DayData previousSwimDay() {
        SQLiteDatabase db = DatabaseHelper.instance().getReadableDatabase();
        if (db == null) {
            return null;
        }

        // Two parameters are bound: this day's index and today's date string in the stored format.
        Cursor myCursor = db.rawQuery("SELECT * FROM days WHERE day_index < ? AND (day = ? OR swim_seconds > 0)" +
                        " ORDER BY day_index DESC LIMIT 1",
                new String[]{Integer.toString(this.day_index), DateTimeManager.convertLocalDateToString(new LocalDate())});
        DayData returnData = null;
        if (myCursor.moveToFirst()) {
            returnData = new DayData(this.context, myCursor);
        }
        myCursor.close();

        return returnData;
    }

    /**
     * Mirror of previousDay. It returns the row with the smallest day_index above this one, or
     * null.
     */
    public DayData nextDay() {
        SQLiteDatabase db = DatabaseHelper.instance().getReadableDatabase();

        if (db == null) {
            return null;
        }

        Cursor myCursor = db.rawQuery("SELECT * FROM \"days\" WHERE day_index > ? ORDER BY day_index ASC LIMIT 1", new String[]{
                Integer.toString(this.day_index)
        });

        DayData returnData = null;
        if (myCursor.moveToFirst()) {
            returnData = new DayData(this.context, myCursor);
        }

        myCursor.close();
        return returnData;
    }

    /**
     * Returns the next later day that has heart-rate rows. When none exists and this day lies
     * before today, it falls back to today's row even without readings, so forward stepping can
     * always end on today. For example, from index 40 with no later readings and today at 45, it
     * returns the row for 45.
     */
    public DayData getNextHRDay() {
        SQLiteDatabase db = DatabaseHelper.instance().getReadableDatabase();

        if (db == null) {
            return null;
        }

        final String query = "SELECT a.*" +
                "FROM " + "days AS a INNER JOIN heartm_hr_history AS b ON a.serial = b.day_serial " +
                "WHERE a.day_index > ? " +
                "ORDER BY a.day_index ASC LIMIT 1";

        final String[] queryArgs = {
                String.valueOf(this.day_index)
        };

        Cursor myCursor = db.rawQuery(query, queryArgs);

        DayData returnData = null;

        if (myCursor.moveToFirst()) {
            returnData = new DayData(this.context, myCursor);
        } else {
            // The fallback applies only when this day lies before today's index as reported by
            // BeatHRActivity. On today or later, the result stays null.
            if (day_index < BeatHRActivity.getTodayDayIndex()) {
                // In SQLite "==" compares the same way as "=", so this selects the single row
                // whose index equals today's.
                myCursor = db.rawQuery("SELECT * FROM days WHERE day_index == ?",
                        new String[]{String.valueOf(BeatHRActivity.getTodayDayIndex())});
                if (myCursor.moveToFirst()) {
                    returnData = new DayData(context, myCursor);
                }
            }
        }

        myCursor.close();

        return returnData;
    }

    /**
     * Mirror of previousSwimDay. It returns the first later day that either has swim time or is
     * today.
     */
    public DayData nextSwimDay() {
        SQLiteDatabase db = DatabaseHelper.instance().getReadableDatabase();
        if (db == null) {
            return null;
        }
        Cursor myCursor = db.rawQuery("SELECT * FROM \"days\" WHERE day_index > ?" +
                        " AND (\"day\" = ? OR \"swim_seconds\" > 0)" +
                        " ORDER BY \"day_index\" ASC LIMIT 1",
                new String[]{
                        Integer.toString(this.day_index),
                        DateTimeManager.convertLocalDateToString(new LocalDate())}
        );

        DayData returnData = null;
        if (myCursor.moveToFirst()) {
            returnData = new DayData(this.context, myCursor);
        }
        myCursor.close();
        return returnData;
    }

    /**
     * Counts the rows instead of fetching one, so the answer matches whether previousDay would
     * return a row. A COUNT query always yields one row, so a zero count is what leads to false.
     */
    public boolean hasPreviousDay() {
        Cursor myCursor = DatabaseHelper.instance().getReadableDatabase().rawQuery("SELECT COUNT(*) AS C FROM \"days\" WHERE day_index < ?", new String[]{
                Integer.toString(this.day_index)
        });
        if (myCursor.moveToFirst()) {
            int count = myCursor.getInt(myCursor.getColumnIndex("C"));
            myCursor.close();
            if (count > 0) {
                return true;
            }
        }

        myCursor.close();
        return false;
    }

    /**
     * Mirror of hasPreviousDay. It is true exactly when nextDay would find a row with a larger
     * index.
     */
    public boolean hasNextDay() {
        Cursor myCursor = DatabaseHelper.instance().getReadableDatabase().rawQuery("SELECT COUNT(*) AS C FROM \"days\" WHERE day_index > ?", new String[]{
                Integer.toString(this.day_index)
        });
        if (myCursor.moveToFirst()) {
            int count = myCursor.getInt(myCursor.getColumnIndex("C"));
            myCursor.close();
            if (count > 0) {
                return true;
            }
        }

        myCursor.close();
        return false;
    }

    /**
     * Uses the same filter as previousSwimDay, so it is true exactly when that method would return
     * a row.
     */
    public boolean hasPreviousSwimDay() {
        Cursor myCursor = DatabaseHelper.instance().getReadableDatabase()
                .rawQuery("SELECT COUNT(*) AS C FROM \"days\" WHERE day_index < ? " +
                                "AND (day = ? OR swim_seconds > 0)",
                        new String[]{
                                Integer.toString(this.day_index),
                                DateTimeManager.convertLocalDateToString(new LocalDate())
                        });
        if (myCursor.moveToFirst()) {
            int count = myCursor.getInt(myCursor.getColumnIndex("C"));
            myCursor.close();
            if (count > 0) {
                return true;
            }
        }

        myCursor.close();
        return false;
    }

    /**
     * Uses the same filter as nextSwimDay, today's date included, so a day before today always
     * reports a next swim day.
     */
    public boolean hasNextSwimDay() {
        Cursor myCursor = DatabaseHelper.instance().getReadableDatabase().rawQuery("SELECT COUNT(*) AS C FROM \"days\" " +
                        "WHERE day_index > ?" +
                        " AND (\"day\" = ? OR \"swim_seconds\" > 0)",
                new String[]{
                        Integer.toString(this.day_index),
                        DateTimeManager.convertLocalDateToString(new LocalDate())});
        // Logs this day's own date, not the today string bound into the query.
        Timber.d("QQ: %s", DateTimeManager.convertLocalDateToString(getDate()));
        if (myCursor.moveToFirst()) {
            int count = myCursor.getInt(myCursor.getColumnIndex("C"));
            myCursor.close();
            if (count > 0) {
                return true;
            }
        }

        myCursor.close();
        return false;
    }

    /**
     * Returns one SleepData per sleepm_sleep_history row for this day, and an empty list when
     * there are none. With no ORDER BY, the order is whatever SQLite returns.
     */
    public List<SleepData> sleepData() {
        List<SleepData> sleepData = new ArrayList<>();

        Cursor cursor = DatabaseHelper.instance().getReadableDatabase()
                .rawQuery("SELECT * FROM \"sleepm_sleep_history\" " +
                                "WHERE day_serial = ?",
                        new String[]{
                                Integer.toString(serial)
                        });

        if (cursor.moveToFirst()) {
            do {
                sleepData.add(new SleepData()
                        .setDuration(cursor.getInt(cursor.getColumnIndex("sleep_duration")))
                        .setStatus(cursor.getInt(cursor.getColumnIndex("sleep_status"))));
            } while (cursor.moveToNext());
        }

        cursor.close();

        return sleepData;
    }

    /**
     * Groups this day's heart-rate readings by the hour of their datetime (0 to 23) and computes
     * min, max and rounded average BPM for each hour. Hours with no readings produce no row. The
     * cursor is closed as soon as the CandlestickChartViewData constructor returns, so that
     * constructor is the only place the rows can be read.
     */
    public CandlestickChartViewData getCandlestickDataStructure() {
        Cursor cursor = DatabaseHelper.instance().getReadableDatabase()
                .rawQuery("SELECT *, " +
                                "CAST (strftime('%H', datetime) as INT) as hour, " +
                                "min(hrm) as minBpm, " +
                                "max(hrm) as maxBpm, " +
                                "round(avg(hrm)) as avgBpm " +
                                "FROM " + "heartm_hr_history" +
                                " WHERE day_serial = ?" +
                                " GROUP BY hour",
                        new String[]{Integer.toString(serial)});
        CandlestickChartViewData candlestickDataStruct = new CandlestickChartViewData(cursor);

        cursor.close();

        return candlestickDataStruct;
    }

    /**
     * Builds one value per minute since this day's midnight from readings averaged into 5-minute
     * buckets. The SQL floors each minute to a multiple of five, so readings at 14:37 and 14:39
     * both fall in the "14:35:00" bucket, and their average is rounded to an integer. The group
     * key uses a space where the output uses "T", but both describe the same bucket, and rows are
     * ordered by the output time.
     */
    public HeartRateDataSource heartRateData() {
        List<Short> values = new ArrayList<>();

        Cursor cursor = DatabaseHelper.instance().getReadableDatabase()
                .rawQuery("SELECT     strftime('%Y-%m-%dT%H:', datetime) || printf('%02d', (CAST(strftime('%M', datetime) AS INTEGER) / 5) * 5) || ':00' AS datetime,     CAST(ROUND(AVG(hrm)) AS INTEGER) AS hrm FROM     \"heartm_hr_history\" WHERE     day_serial = ? GROUP BY     strftime('%Y-%m-%d %H:', datetime) || printf('%02d', (CAST(strftime('%M', datetime) AS INTEGER) / 5) * 5) ORDER BY     datetime ASC",
                        new String[]{
                                Integer.toString(serial)
                        });

        // The walk starts at midnight with a value of 0, so every minute before the first bucket
        // is filled with zeros.
        LocalDateTime last = date.toLocalDateTime(LocalTime.MIDNIGHT);
        short lastValue = 0;

        if (cursor.moveToFirst()) {
            do {
                LocalDateTime localDateTime = DateTimeManager.convertStringToLocalDateTime(cursor.getString(cursor.getColumnIndex("datetime")));
                short hr = cursor.getShort(cursor.getColumnIndex("hrm"));
                // A bucket whose time string does not parse is skipped without moving the last
                // time or value, so its minutes are filled by the surrounding buckets.
                if (localDateTime != null) {
                    // For each bucket, the previous bucket's value is repeated once per minute up
                    // to this bucket's start. With buckets at 00:10 (avg 70) and 00:15 (avg 80),
                    // the list gets ten zeros and then five 70s. The last bucket's own value is
                    // not appended, because no later bucket follows it.
                    int minutesBetween = Minutes.minutesBetween(last, localDateTime).getMinutes();
                    while (minutesBetween-- > 0) {
                        values.add(lastValue);
                    }

                    last = localDateTime;
                    lastValue = hr;
                }
            } while (cursor.moveToNext());
        }

        cursor.close();

        // The list is handed over directly as the public values field. Index x of the list is
        // minute x after midnight.
        HeartRateDataSource dataSource = new HeartRateDataSource();
        dataSource.values = values;

        return dataSource;
    }


    /**
     * Returns this day's exercise rows ordered by id. A row counts as registered only when its
     * ingestion flag is exactly 1. Swim sessions written by addBeatSwimSession store 2, so they
     * come back as not registered. The activity code is resolved to a descriptor through
     * WorkoutDescriptor.
     */
    public List<WorkoutData> getWorkouts(Context context) {
        List<WorkoutData> list = new ArrayList<>();

        String selectQuery = "SELECT * FROM \"exercise\" WHERE day_serial = ? ORDER BY \"id\" ASC";

        Cursor cursor = DatabaseHelper.instance().getReadableDatabase().rawQuery(selectQuery, new String[]{Integer.toString(serial)});

        date.toLocalDateTime(LocalTime.MIDNIGHT);

        WorkoutDescriptor.allWorkouts();

        if (cursor.moveToFirst()) {
            do {
                WorkoutData data = new WorkoutData()
                        .setWorkoutId(cursor.getInt(cursor.getColumnIndex("id")))
                        .setActivityType(WorkoutDescriptor.getWorkoutDescriptor(cursor.getInt(cursor.getColumnIndex("activity"))))
                        .setDatetime(DateTimeManager.convertStringToLocalDateTime(cursor.getString(cursor.getColumnIndex("datetime"))))
                        .setDurationMinutes(cursor.getInt(cursor.getColumnIndex("duration")));
                // Only the value 1 maps to true, and every other stored value maps to false.
                final int ingestionFlag = cursor.getInt(cursor.getColumnIndex("ingestion"));
                list.add(data.setRegsitered(ingestionFlag == 1));
            } while (cursor.moveToNext());
        }

        cursor.close();

        return list;
    }

    ////// SET/GET

    public int getSerial() {
        // Read-only outside this class. It is set only from the cursor, and other tables refer to
        // it.
        return serial;
    }

    public LocalDate getDate() {
        return date;
    }

    private DayData setDate(LocalDate _date) {
        date = _date;
        return this;
    }

    /**
     * Imperial locale gives a year/month/day string, and any other locale gives day/month/year.
     */
    public String getLocalizedDate() {
        if (UnitLocale.getDefault() == UnitLocale.Imperial) {
            return date.toString("yyyy/MM/dd");
        }
        return date.toString("dd/MM/yyyy");
    }

    public LocalDateTime getSleepTime() {
        return sleepTime;
    }

    public DayData setSleepTime(LocalDateTime _sleepTime) {
        sleepTime = _sleepTime;
        return this;
    }

    public LocalDateTime getWakeupTime() {
        return wakeupTime;
    }

    public DayData setWakeupTime(LocalDateTime _wakeupTime) {
        wakeupTime = _wakeupTime;
        return this;
    }

    public long getSleepMinutes() {
        return sleepMinutes;
    }

    public DayData setSleepMinutes(long _sleepMinutes) {
        sleepMinutes = _sleepMinutes;
        return this;
    }

    public long getExercise() {
        return exercise;
    }

    public DayData setExercise(long _exercise) {
        exercise = _exercise;
        return this;
    }

    public long getExerciseGoal() {
        return exerciseGoal;
    }

    public DayData setExerciseGoal(long exerciseGoal) {
        this.exerciseGoal = exerciseGoal;
        return this;
    }

    public long getCalories() {
        return calories;
    }

    public DayData setCalories(long _calories) {
        calories = _calories;
        return this;
    }

    public long getCaloriesGoal() {
        return caloriesGoal;
    }

    public DayData setCaloriesGoal(long _caloriesGoal) {
        caloriesGoal = _caloriesGoal;
        return this;
    }

    public long getPedometerSteps() {
        return pedometerSteps;
    }

    public DayData setPedometerSteps(long pedometerSteps) {
        this.pedometerSteps = pedometerSteps;
        return this;
    }

    public long getPedometerDistance() {
        return pedometerDistance;
    }

    public DayData setPedometerDistance(long pedometerDistance) {
        this.pedometerDistance = pedometerDistance;
        return this;
    }

    public long getPedometerCalories() {
        return pedometerCalories;
    }

    public DayData setPedometerCalories(long pedometerCalories) {
        this.pedometerCalories = pedometerCalories;
        return this;
    }

    public long getPedometerActiveMinutes() {
        return pedometerActiveMinutes;
    }

    public DayData setPedometerActiveMinutes(long pedometerActiveMinutes) {
        this.pedometerActiveMinutes = pedometerActiveMinutes;
        return this;
    }

    public LocalDateTime getSleepMonitorSleepTime() {
        return sleepMonitorSleepTime;
    }

    public DayData setSleepMonitorSleepTime(LocalDateTime sleepMonitorSleepTime) {
        this.sleepMonitorSleepTime = sleepMonitorSleepTime;
        return this;
    }

    public LocalDateTime getSleepMonitorWakeupTime() {
        return sleepMonitorWakeupTime;
    }

    public DayData setSleepMonitorWakeupTime(LocalDateTime sleepMonitorWakeupTime) {
        this.sleepMonitorWakeupTime = sleepMonitorWakeupTime;
        return this;
    }

    public long getSleepMonitorSleepMinutes() {
        return sleepMonitorSleepMinutes;
    }

    public DayData setSleepMonitorSleepMinutes(long sleepMonitorSleepMinutes) {
        this.sleepMonitorSleepMinutes = sleepMonitorSleepMinutes;
        return this;
    }

    public long getSleepMonitorDeepSleepMinutes() {
        return sleepMonitorDeepSleepMinutes;
    }

    public DayData setSleepMonitorDeepSleepMinutes(long sleepMonitorDeepSleepMinutes) {
        this.sleepMonitorDeepSleepMinutes = sleepMonitorDeepSleepMinutes;
        return this;
    }

    public long getSleepMonitorLightSleepMinutes() {
        return sleepMonitorLightSleepMinutes;
    }

    public DayData setSleepMonitorLightSleepMinutes(long sleepMonitorLightSleepMinutes) {
        this.sleepMonitorLightSleepMinutes = sleepMonitorLightSleepMinutes;
        return this;
    }

    public int getYear() {
        return year;
    }

    /**
     * Year, month, week and day_index have private setters because they come only from the stored
     * row and drive the navigation queries.
     */
    private DayData setYear(int year) {
        this.year = year;
        return this;
    }

    public int getMonth() {
        return month;
    }

    private DayData setMonth(int month) {
        this.month = month;
        return this;
    }

    public int getWeek() {
        return week;
    }

    private DayData setWeek(int week) {
        this.week = week;
        return this;
    }

    public int getDayIndex() {
        return day_index;
    }

    private DayData setDay_index(int day_index) {
        this.day_index = day_index;
        return this;
    }

    public long getSwimSeconds() {
        return swimSeconds;
    }

    public DayData setSwimSeconds(long swimSeconds) {
        this.swimSeconds = swimSeconds;
        return this;
    }

    public long getSwimCalories() {
        return swimCalories;
    }

    public DayData setSwimCalories(long swimCalories) {
        this.swimCalories = swimCalories;
        return this;
    }

    public long getSwimStrokes() {
        return swimStrokes;
    }

    public DayData setSwimStrokes(long swimStrokes) {
        this.swimStrokes = swimStrokes;
        return this;
    }

    public long getSwimUnknownStrokes() {
        return swimUnknownStrokes;
    }

    public DayData setSwimUnknownStrokes(long swimUnknownStrokes) {
        this.swimUnknownStrokes = swimUnknownStrokes;
        return this;
    }

    public long getSwimFreestyleStrokes() {
        return swimFreestyleStrokes;
    }

    public DayData setSwimFreestyleStrokes(long swimFreestyleStrokes) {
        this.swimFreestyleStrokes = swimFreestyleStrokes;
        return this;
    }

    public long getSwimBackstrokeStrokes() {
        return swimBackstrokeStrokes;
    }

    public DayData setSwimBackstrokeStrokes(long swimBackstrokeStrokes) {
        this.swimBackstrokeStrokes = swimBackstrokeStrokes;
        return this;
    }

    public long getSwimFrogStrokes() {
        return swimFrogStrokes;
    }

    public DayData setSwimFrogStrokes(long swimFrogStrokes) {
        this.swimFrogStrokes = swimFrogStrokes;
        return this;
    }

    public long getSwimButterflyStrokes() {
        return swimButterflyStrokes;
    }

    public DayData setSwimButterflyStrokes(long swimButterflyStrokes) {
        this.swimButterflyStrokes = swimButterflyStrokes;
        return this;
    }

    public long getBmrValue() {
        return bmrValue;
    }

    public DayData setBmrValue(long bmrValue) {
        this.bmrValue = bmrValue;
        return this;
    }

    public long getBmrGoal() {
        return bmrGoal;
    }

    public DayData setBmrGoal(long bmrGoal) {
        this.bmrGoal = bmrGoal;
        return this;
    }

    public long getEatenCalorie() {
        return eatenCalorie;
    }

    public DayData setEatenCalorie(long eatenCalorie) {
        this.eatenCalorie = eatenCalorie;
        return this;
    }

    public long getEatenCalorieGoal() {
        return eatenCalorieGoal;
    }

    public DayData setEatenCalorieGoal(long eatenCalorieGoal) {
        this.eatenCalorieGoal = eatenCalorieGoal;
        return this;
    }

    public long getEatenCarbohydrate() {
        return eatenCarbohydrate;
    }

    public DayData setEatenCarbohydrate(long eatenCarbohydrate) {
        this.eatenCarbohydrate = eatenCarbohydrate;
        return this;
    }

    public long getEatenCarbohydrateGoal() {
        return eatenCarbohydrateGoal;
    }

    public DayData setEatenCarbohydrateGoal(long eatenCarbohydrateGoal) {
        this.eatenCarbohydrateGoal = eatenCarbohydrateGoal;
        return this;
    }

    public long getEatenProtein() {
        return eatenProtein;
    }

    public DayData setEatenProtein(long eatenProtein) {
        this.eatenProtein = eatenProtein;
        return this;
    }

    public long getEatenProteinGoal() {
        return eatenProteinGoal;
    }

    public DayData setEatenProteinGoal(long eatenProteinGoal) {
        this.eatenProteinGoal = eatenProteinGoal;
        return this;
    }

    public long getEatenFat() {
        return eatenFat;
    }

    public DayData setEatenFat(long eatenFat) {
        this.eatenFat = eatenFat;
        return this;
    }

    public long getEatenFatGoal() {
        return eatenFatGoal;
    }

    public DayData setEatenFatGoal(long eatenFatGoal) {
        this.eatenFatGoal = eatenFatGoal;
        return this;
    }

    public long getDrinkedWater() {
        return drinkedWater;
    }

    public DayData setDrinkedWater(long drinkedWater) {
        this.drinkedWater = drinkedWater;
        return this;
    }

    public long getDrinkedWaterGoal() {
        return drinkedWaterGoal;
    }

    public float getProteinFactor() {
        return proteinFactor;
    }

    public DayData setProteinFactor(float proteinFactor) {
        this.proteinFactor = proteinFactor;
        return this;
    }

    public float getDietingFactor() {
        return dietingFactor;
    }

    public DayData setDietingFactor(float dietingFactor) {
        this.dietingFactor = dietingFactor;
        return this;
    }

    public float getWeightFactor() {
        return weightFactor;
    }

    public DayData setWeightFactor(float weightFactor) {
        this.weightFactor = weightFactor;
        return this;
    }

    public float getAvgWeight() {
        return avgWeight;
    }

    public DayData setAvgWeight(float avgWeight) {
        this.avgWeight = avgWeight;
        return this;
    }

    public long getSleepGoal() {
        return sleepGoal;
    }

    public DayData setSleepGoal(long sleepGoal) {
        this.sleepGoal = sleepGoal;
        return this;
    }

    public DayData setDrinkedWaterGoal(long drinkedWaterGoal) {
        this.drinkedWaterGoal = drinkedWaterGoal;
        return this;
    }


    /**
     * BeatSwimLap is an inner class, so callers outside DayData create laps here before passing
     * them to addBeatSwimSession.
     */
    public BeatSwimLap newLap() {
        return new BeatSwimLap();
    }

    /**
     * Inserts one exercise row for a swim session on this day, with ingestion 2, activity 47,
     * has_swim 1 and the other has_* flags at 0. It then inserts one swim_history_laps row per lap
     * under the new id. Duration is stored in whole minutes by integer division, so 125 seconds
     * become 2. This does not touch the day totals, which addBeatSwimStrokes updates. It always
     * returns true, and SQL errors propagate as exceptions.
     */
    public boolean addBeatSwimSession(DataDayWorkoutType workoutType, LocalDateTime localDateTime, boolean wasSwimming, DataDaySwimmingStyle mainSwimmingStyle, int poolSize, int poolsDone, int totalLaps, int totalStrokes, long totalSeconds, int totalCalories, ArrayList<BeatSwimLap> laps) {
        final SQLiteDatabase sqLiteDatabase = DatabaseHelper.instance().getReadableDatabase();
        Timber.d("addBeatSwimSession on %s", localDateTime.toString());
        sqLiteDatabase.execSQL("INSERT INTO \"exercise\" (\"day_serial\", \"ingestion\", \"datetime\", \"activity\", \"duration\", \"calories\", \"has_gps\", \"has_hr\", \"has_skiprope\", \"has_dumbbell\", \"has_cadence\", \"has_swim\", \"swim_workout_mode\", \"swim_is_swimming\", \"swim_main_style\", \"swim_pool_size\", \"swim_pools_done\", \"swim_total_laps\", \"swim_total_strokes\") VALUES( ?, 2, ?, 47, ?, ?, 0, 0, 0, 0, 0, 1, ?, ?, ?, ?, ?, ?, ? )",
                new Object[]{serial, localDateTime.toString(), totalSeconds / 60, totalCalories, workoutType.getValue(), wasSwimming ? 1 : 0, mainSwimmingStyle.getValue(), poolSize, poolsDone, totalLaps, totalStrokes});
        // last_insert_rowid() returns the id of the most recent insert on this connection. It must
        // run straight after the exercise insert, before any other insert, so the laps point to
        // the right row.
        final Cursor cursor = sqLiteDatabase.rawQuery("SELECT last_insert_rowid() AS id", new String[]{});
        // When no id row comes back, the laps are not stored, but the exercise row stays.
        if (cursor.moveToFirst()) {
            final int exercise_id = cursor.getInt(cursor.getColumnIndex("id"));
            for (BeatSwimLap lap : laps) {
                // Each lap's style must be set, since its getValue() is bound here. Duration is
                // bound unchanged, in the same unit the lap holds.
                sqLiteDatabase.execSQL("INSERT INTO \"swim_history_laps\" (\"exercise_id\", \"lap_number\", \"lap_style\", \"lap_calories\", \"lap_strokes\", \"lap_seconds\") VALUES( ?, ?, ?, ?, ?, ? )",
                        new Object[]{exercise_id, lap.getLap(), lap.getStyle().getValue(), lap.getCalories(), lap.getStrokes(), lap.getDuration()});
            }
        }
        cursor.close();
        return true;
    }

    /**
     * Adds one batch of strokes to the in-memory totals and then writes all ten affected columns
     * of this day's row as absolute values. The object must therefore hold the row's current
     * totals, or changes made to the row since it was read are overwritten. Always returns true.
     */
    public boolean addBeatSwimStrokes(int strokes, int calories, long seconds, DataDaySwimmingStyle style) {
        // Exercise grows by whole minutes per call, truncated. Two calls of 90 seconds add 1 + 1 =
        // 2 minutes to exercise while swimSeconds grows by 180.
        this.exercise += seconds / 60;
        this.calories += calories;
        this.swimStrokes += strokes;
        this.swimCalories += calories;
        this.swimSeconds += seconds;

        // Medley has no case and no per-style column, so its strokes count only toward
        // swimStrokes. A null style throws NullPointerException at the switch.
        switch (style) {
            case SwimmingStyleUnknown:
                this.swimUnknownStrokes += strokes;
                break;
            case SwimmingFreeStyle:
                this.swimFreestyleStrokes += strokes;
                break;
            case SwimmingBackstroke:
                this.swimBackstrokeStrokes += strokes;
                break;
            case SwimmingFrog:
                this.swimFrogStrokes += strokes;
                break;
            case SwimmingButterfly:
                this.swimButterflyStrokes += strokes;
                break;
        }

        // The UPDATE binds the fields in column order, with the serial last for the WHERE clause.
        final SQLiteDatabase sqLiteDatabase = DatabaseHelper.instance().getReadableDatabase();
        sqLiteDatabase.execSQL("UPDATE \"days\" SET \"exercise\" = ?, \"calories\" = ?, \"swim_seconds\" = ?, \"swim_calories\" = ?, \"swim_strokes\" = ?, \"swim_style_unk_strokes\" = ?, \"swim_style_free_strokes\" = ?, \"swim_style_back_strokes\" = ?, \"swim_style_frog_strokes\" = ?, \"swim_style_bfly_strokes\" = ? WHERE serial = ?",
                new Object[]{
                        this.exercise,
                        this.calories,
                        this.swimSeconds,
                        this.swimCalories,
                        this.swimStrokes,
                        this.swimUnknownStrokes,
                        this.swimFreestyleStrokes,
                        this.swimBackstrokeStrokes,
                        this.swimFrogStrokes,
                        this.swimButterflyStrokes,
                        this.serial
                });
        return true;
    }

    /**
     * Maps each of the six styles to its localized label from the application resources. The
     * unknown label is the starting value, so it is also the result for any style without a case.
     * A null style throws NullPointerException at the switch.
     */
    public static String stringFromSwimmingStyle(DataDaySwimmingStyle style) {
        String ret = GoLifeApplication.instance().getApplicationContext().getString(R.string.swimming_style_unknown);
        switch (style) {
            case SwimmingStyleUnknown:
                ret = GoLifeApplication.instance().getApplicationContext().getString(R.string.swimming_style_unknown);
                break;
            case SwimmingFreeStyle:
                ret = GoLifeApplication.instance().getApplicationContext().getString(R.string.swimming_style_crawl);
                break;
            case SwimmingBackstroke:
                ret = GoLifeApplication.instance().getApplicationContext().getString(R.string.swimming_style_backstroke);
                break;
            case SwimmingFrog:
                ret = GoLifeApplication.instance().getApplicationContext().getString(R.string.swimming_style_breaststroke);
                break;
            case SwimmingButterfly:
                ret = GoLifeApplication.instance().getApplicationContext().getString(R.string.swimming_style_butterfly);
                break;
            case SwimmingMedley:
                ret = GoLifeApplication.instance().getApplicationContext().getString(R.string.swimming_style_medley);
                break;
        }

        return ret;
    }

    /**
     * Reverses stringFromSwimmingStyle by comparing against the labels for the current locale, so
     * a label saved under another language maps to SwimmingStyleUnknown. The unknown label itself
     * also lands on the fallback. A null argument throws NullPointerException.
     */
    public DataDaySwimmingStyle styleFromString(String string) {
        if (string.equals(stringFromSwimmingStyle(DataDaySwimmingStyle.SwimmingFreeStyle))) {
            return DataDaySwimmingStyle.SwimmingFreeStyle;
        }
        if (string.equals(stringFromSwimmingStyle(DataDaySwimmingStyle.SwimmingBackstroke))) {
            return DataDaySwimmingStyle.SwimmingBackstroke;
        }
        if (string.equals(stringFromSwimmingStyle(DataDaySwimmingStyle.SwimmingFrog))) {
            return DataDaySwimmingStyle.SwimmingFrog;
        }
        if (string.equals(stringFromSwimmingStyle(DataDaySwimmingStyle.SwimmingButterfly))) {
            return DataDaySwimmingStyle.SwimmingButterfly;
        }
        if (string.equals(stringFromSwimmingStyle(DataDaySwimmingStyle.SwimmingMedley))) {
            return DataDaySwimmingStyle.SwimmingMedley;
        }
        return DataDaySwimmingStyle.SwimmingStyleUnknown; // fall back
    }

    /**
     * Calls setter once per swim exercise row of this day, newest id first, passing id, workout
     * mode, swimming flag, start time, stored duration in minutes and a title. It returns how many
     * rows were passed, which is 0 when there are none.
     */
    public int getBeatSwimWorkouts(Action6<Integer, DataDayWorkoutType, Boolean, LocalDateTime, Long, String> setter) {
        final SQLiteDatabase sqLiteDatabase = DatabaseHelper.instance().getReadableDatabase();
        final Cursor myCursor = sqLiteDatabase.rawQuery("SELECT * FROM \"exercise\" WHERE \"has_swim\" = 1 AND \"day_serial\" = ? ORDER BY \"id\" DESC",
                new String[]{
                        Integer.toString(this.serial)
                });

        int i = 0;
        if (myCursor.moveToFirst()) {
            do {
                final int swimming_main_style = myCursor.getInt(myCursor.getColumnIndex("swim_main_style"));
                String title2 = "";
                // Only the five named styles get a label prefix followed by a space. Unknown or
                // unmatched codes leave the title with just the pool part.
                if (swimming_main_style == DataDaySwimmingStyle.SwimmingFreeStyle.getValue()) {
                    title2 = stringFromSwimmingStyle(DataDaySwimmingStyle.SwimmingFreeStyle) + " ";
                } else if (swimming_main_style == DataDaySwimmingStyle.SwimmingBackstroke.getValue()) {
                    title2 = stringFromSwimmingStyle(DataDaySwimmingStyle.SwimmingBackstroke) + " ";
                } else if (swimming_main_style == DataDaySwimmingStyle.SwimmingButterfly.getValue()) {
                    title2 = stringFromSwimmingStyle(DataDaySwimmingStyle.SwimmingButterfly) + " ";
                } else if (swimming_main_style == DataDaySwimmingStyle.SwimmingFrog.getValue()) {
                    title2 = stringFromSwimmingStyle(DataDaySwimmingStyle.SwimmingFrog) + " ";
                } else if (swimming_main_style == DataDaySwimmingStyle.SwimmingMedley.getValue()) {
                    title2 = stringFromSwimmingStyle(DataDaySwimmingStyle.SwimmingMedley) + " ";
                }
                // The title ends with "pools done x pool size". A freestyle session of 20 pools in
                // a 25 pool gives the freestyle label followed by "20 x 25".
                title2 = title2 + String.format("%d x %d", myCursor.getInt(myCursor.getColumnIndex("swim_pools_done")), myCursor.getInt(myCursor.getColumnIndex("swim_pool_size")));

                final boolean wasSwimming = myCursor.getInt(myCursor.getColumnIndex("swim_is_swimming")) == 1;

                // Only the stored value equal to Chrono's (0) maps to Chrono. Every other value is
                // read as Track.
                DataDayWorkoutType workoutType = (myCursor.getInt(myCursor.getColumnIndex("swim_workout_mode")) == DataDayWorkoutType.WorkoutTypeChrono.getValue()) ? DataDayWorkoutType.WorkoutTypeChrono : DataDayWorkoutType.WorkoutTypeTrack;

                setter.call(myCursor.getInt(myCursor.getColumnIndex("id")),
                        workoutType,
                        wasSwimming,
                        DateTimeManager.convertStringToLocalDateTime(myCursor.getString(myCursor.getColumnIndex("datetime"))),
                        myCursor.getLong(myCursor.getColumnIndex("duration")),
                        title2
                );
                ++i;
            } while (myCursor.moveToNext());
        }
        myCursor.close();

        return i;
    }

    /**
     * Reports one exercise and its laps through two callbacks: setter once with the mode and a
     * header line, and lapsSetter once per lap. The inner join returns no rows for an exercise
     * without laps, and then neither callback runs. The method still returns true in every case.
     */
    public static boolean getBeatSweamWorkoutDetails(int exercise_id, Action2<DataDayWorkoutType, String> setter, Action6<Integer, Long, String, DataDaySwimmingStyle, Integer, Integer> lapsSetter) {
        final SQLiteDatabase sqLiteDatabase = DatabaseHelper.instance().getReadableDatabase();
        final Cursor myCursor = sqLiteDatabase.rawQuery("SELECT * " +
                        "FROM \"exercise\" e " +
                        "INNER JOIN \"swim_history_laps\" l ON l.\"exercise_id\" = e.\"id\" " +
                        "WHERE e.\"id\" = ?",
                new String[]{
                        Integer.toString(exercise_id)
                });

        if (myCursor.moveToFirst()) {
            // The exercise columns repeat on every joined row, so the header is built only from
            // the first row.
            boolean firstPass = true;
            do {
                if (firstPass == true) {
                    DataDayWorkoutType workoutType = (myCursor.getInt(myCursor.getColumnIndex("swim_workout_mode")) == DataDayWorkoutType.WorkoutTypeChrono.getValue()) ? DataDayWorkoutType.WorkoutTypeChrono : DataDayWorkoutType.WorkoutTypeTrack;
                    Distance poolSize = new Distance();
                    // The pool size is stored in meters and turned into a Distance, so the header
                    // shows it in the user's unit through
                    // getLocalizedTextRepresentationForSliders.
                    poolSize.setMeters(myCursor.getInt(myCursor.getColumnIndex("swim_pool_size")));
                    LocalDateTime datetime = DateTimeManager.convertStringToLocalDateTime(myCursor.getString(myCursor.getColumnIndex("datetime")));
                    LocalTime time = datetime.toLocalTime();
                    // The header has the form "day month year, HH:mm - pool size label: size",
                    // with the date and time taken from the exercise's stored datetime.
                    setter.call(workoutType, String.format("%s, %s - %s: %s",
                            datetime.toLocalDate().toString("dd MMM yyyy"),
                            time.toString("HH:mm"),
                            GoLifeApplication.instance().getApplicationContext().getString(R.string.swimming_pool_size),
                            poolSize.getLocalizedTextRepresentationForSliders()));
                    firstPass = false;
                }
                // Codes that match none of the five named styles stay SwimmingStyleUnknown, so
                // they get the unknown label.
                DataDaySwimmingStyle lapStyle = DataDaySwimmingStyle.SwimmingStyleUnknown;
                int swim_lap_style = myCursor.getInt(myCursor.getColumnIndex("lap_style"));

                if (swim_lap_style == DataDaySwimmingStyle.SwimmingFreeStyle.getValue()) {
                    lapStyle = DataDaySwimmingStyle.SwimmingFreeStyle;
                } else if (swim_lap_style == DataDaySwimmingStyle.SwimmingFrog.getValue()) {
                    lapStyle = DataDaySwimmingStyle.SwimmingFrog;
                } else if (swim_lap_style == DataDaySwimmingStyle.SwimmingButterfly.getValue()) {
                    lapStyle = DataDaySwimmingStyle.SwimmingButterfly;
                } else if (swim_lap_style == DataDaySwimmingStyle.SwimmingBackstroke.getValue()) {
                    lapStyle = DataDaySwimmingStyle.SwimmingBackstroke;
                } else if (swim_lap_style == DataDaySwimmingStyle.SwimmingMedley.getValue()) {
                    lapStyle = DataDaySwimmingStyle.SwimmingMedley;
                }

                // Lap fields are passed in the order the Action6 declares: number, seconds, label,
                // style, calories, strokes.
                lapsSetter.call(myCursor.getInt(myCursor.getColumnIndex("lap_number")),
                        myCursor.getLong(myCursor.getColumnIndex("lap_seconds")),
                        stringFromSwimmingStyle(lapStyle),
                        lapStyle,
                        myCursor.getInt(myCursor.getColumnIndex("lap_calories")),
                        myCursor.getInt(myCursor.getColumnIndex("lap_strokes"))
                );
            } while (myCursor.moveToNext());
        }
        myCursor.close();
        return true;
    }

    /**
     * For a non-swim exercise, deletes the row, subtracts its calories and duration from the day's
     * totals, and removes its tape file if one is recorded. Nothing happens when the id matches no
     * row. The subtraction uses the values stored on the exercise row, so the day totals drop by
     * exactly what that workout contributed.
     */
    public static void deleteWorkoutWithId(int exerciseId) {
        final SQLiteDatabase sqLiteDatabase = DatabaseHelper.instance().getWritableDatabase();
        final Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM \"exercise\" WHERE \"id\" = ?", new String[]{
                Integer.toString(exerciseId)
        });

        if (cursor.moveToFirst()) {
            int calories = cursor.getInt(cursor.getColumnIndex("calories"));
            int duration = cursor.getInt(cursor.getColumnIndex("duration"));
            int serial = cursor.getInt(cursor.getColumnIndex("day_serial"));
            boolean isSwim = cursor.getInt(cursor.getColumnIndex("has_swim")) != 0;
            String tape = cursor.getString(cursor.getColumnIndex("tape"));
            // Swim workouts are not deleted
            if(!isSwim) {
                // The values formatted into these statements are ints read from the database or
                // passed as an int, so %d yields plain numbers.
                sqLiteDatabase.execSQL(String.format("DELETE FROM \"exercise\" WHERE \"id\" = %d", exerciseId));
                sqLiteDatabase.execSQL(String.format("UPDATE \"days\" SET \"calories\" = (\"calories\" - %d), \"exercise\" = (\"exercise\" - %d) WHERE \"serial\" = %d", calories, duration, serial));
                if (tape != null) {
                	
                	// add .z extension if necessary
	                if (!FilenameUtils.isExtension(tape, "z")) {
                        // A tape name without a "z" extension gets ".z" appended, so "run123"
                        // becomes "run123.z", and the file is looked up in the app's external
                        // files directory.
                        tape = tape + ".z";
                    }
	                
                    String filename = new File(GoLifeApplication.getContext().getExternalFilesDir(null), tape).getAbsolutePath();
                    try {
                        File file = new File(filename);
                        // The file is deleted only when it exists. A missing file is not an error,
                        // and any exception here is logged without undoing the database changes
                        // above.
                        if (file.exists()) {
                            file.getCanonicalFile().delete();
                        }
                    } catch (Exception e) {
                        Timber.e("Exception while mangling tapes: %s", e.getMessage());
                    }
                }
            }
        }
    }

    //// SUBCLASSES

    public static class HeartRateDataSource implements DataSource {
        /**
         * Filled directly by heartRateData with one value per minute since midnight. It must be
         * set before any chart method runs, since size() is called on it.
         */
        public List<Short> values;

        public int getNumberOfValuesInSeries(int seriesIdx) {
            return values.size();
        }

        /**
         * Splits an index into two zero-padded parts. x = 75 gives "01:15", which for
         * heartRateData's per-minute list reads as hour 01, minute 15.
         */
        public String getLabelForX(int x) {
            int minutes = x / 60;
            int seconds = x % 60;
            return (String.format("%02d:%02d", minutes, seconds));
        }

        public String getTitleForSeries(int seriesIdx) {
            return "BPM";
        }

        /**
         * Indexes past the end return 0 instead of throwing. The series index is ignored because
         * there is only one series.
         */
        public float getYValueForX(int x, int seriesIdx) {
            if (x >= values.size())
                return 0;
            return (float) values.get(x);
        }

        @Override
        public String getLabelForYByXInSeries(int x, int seriesIdx) {
            // Past the end the label is "--". Otherwise it is the value rounded to a whole number.
            return x < getNumberOfValuesInSeries(seriesIdx) ? String.valueOf(Math.round(getYValueForX(x, seriesIdx))) : "--";
        }

        @Override
        public String getLabelForYInSeries(float y, int seriesIdx) {

            return "";
        }

        /**
         * Minimum, maximum and target are all reported as 0.
         */
        public float getMaximumValueForSeries(int seriesIdx) {
            return 0;
        }

        public float getMinimumValueForSeries(int seriesIdx) {
            return 0;
        }

        public float getTargetValue() {
            return 0;
        }

        public int getNumberOfSeries() {
            return 1;
        }
    }

    /**
     * One exercise row as returned by getWorkouts. Most setters are private, but as an inner class
     * it can still be filled by DayData, so outside code can only read these objects.
     */
    public class WorkoutData {
        private int workoutId;
        private LocalDateTime datetime;
        private WorkoutDescriptor activityType;
        private boolean isRegsitered;
        private int durationMinutes;

        public int getWorkoutId() {
            return workoutId;
        }

        public WorkoutData setWorkoutId(int workoutId) {
            this.workoutId = workoutId;
            return this;
        }

        public LocalDateTime getDatetime() {
            return datetime;
        }

        private WorkoutData setDatetime(LocalDateTime datetime) {
            this.datetime = datetime;
            return this;
        }

        public WorkoutDescriptor getActivityType() {
            return activityType;
        }

        private WorkoutData setActivityType(WorkoutDescriptor activityType) {
            this.activityType = activityType;
            return this;
        }

        public boolean isRegistered() {
            return isRegsitered;
        }

        private WorkoutData setRegsitered(boolean regsitered) {
            isRegsitered = regsitered;
            return this;
        }

        public int getDurationMinutes() {
            return durationMinutes;
        }

        private WorkoutData setDurationMinutes(int durationMinutes) {
            this.durationMinutes = durationMinutes;
            return this;
        }
    }

    /**
     * One sleepm_sleep_history row, holding its sleep_status and sleep_duration integers as
     * stored.
     */
    public class SleepData {
        private int status;
        private int duration;

        public int getStatus() {
            return status;
        }

        public SleepData setStatus(int status) {
            this.status = status;
            return this;
        }

        public int getDuration() {
            return duration;
        }

        public SleepData setDuration(int duration) {
            this.duration = duration;
            return this;
        }
    }

    /**
     * Pairs a timestamp with a heart-rate reading, using fluent setters that return the same
     * instance.
     */
    public class HeartRateData {
        private LocalDateTime datetime;
        private short heartRate;

        public LocalDateTime getDatetime() {
            return datetime;
        }

        public HeartRateData setDatetime(LocalDateTime datetime) {
            this.datetime = datetime;
            return this;
        }

        public short getHeartRate() {
            return heartRate;
        }

        public HeartRateData setHeartRate(short heartRate) {
            this.heartRate = heartRate;
            return this;
        }
    }

    /**
     * The value is what swim_workout_mode stores. Readers map 0 to Chrono and any other number to
     * Track.
     */
    public enum DataDayWorkoutType {
        WorkoutTypeChrono(0),
        WorkoutTypeTrack(1);

        private final int value;

        private DataDayWorkoutType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * The values are stored in swim_main_style and lap_style and compared as ints when read back,
     * so renumbering a constant changes how existing rows are read.
     */
    public enum DataDaySwimmingStyle {
        SwimmingStyleUnknown(0),
        SwimmingFreeStyle(1),
        SwimmingBackstroke(2),
        SwimmingFrog(3),
        SwimmingButterfly(4),
        SwimmingMedley(5);

        private final int value;

        private DataDaySwimmingStyle(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    // helper class
    public class BeatSwimLap {

        /**
         * One lap of a swim session. addBeatSwimSession stores lap, style value, calories, strokes
         * and duration as a row of swim_history_laps.
         */
        private int lap;
        private DataDaySwimmingStyle style;
        private int calories;
        private int strokes;
        private long duration;

        public int getLap() {
            return lap;
        }

        public BeatSwimLap setLap(int lap) {
            this.lap = lap;
            return this;
        }

        public DataDaySwimmingStyle getStyle() {
            return style;
        }

        public BeatSwimLap setStyle(DataDaySwimmingStyle style) {
            this.style = style;
            return this;
        }

        public int getCalories() {
            return calories;
        }

        public BeatSwimLap setCalories(int calories) {
            this.calories = calories;
            return this;
        }

        public int getStrokes() {
            return strokes;
        }

        public BeatSwimLap setStrokes(int strokes) {
            this.strokes = strokes;
            return this;
        }

        public long getDuration() {
            return duration;
        }

        public BeatSwimLap setDuration(long duration) {
            this.duration = duration;
            return this;
        }
    }
}
