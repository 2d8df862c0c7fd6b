/*
 * Stores and reads the app's SQLite data: one row per calendar day in days, keyed by a serial,
 * with exercises, device sync history (pedometer, sleep, heart rate, fatigue, ECG), body
 * composition measurements, and eaten dishes and favourites. Almost every write resolves its day
 * through getSerialForDateCreateIfNeeded, which creates a missing day row and fills its goals from
 * the current user profile through updateDayInPast. The single db handle is set by open() and
 * shared by every method, so open() must run before any other call. The private helpers query,
 * intValue, insert and rows bind the arguments and close their cursors. Nutrition totals are
 * computed in SQL by multiplying per-gram values by serving weight and quantity, and the days row
 * keeps a copy of them.
 */
package database;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import bluetooth.driver.beat.ActivitySyncData;
import bluetooth.driver.beatgps.Filename;
import bluetooth.driver.beatvital.HeartRateSyncData;
import bluetooth.driver.beatvital.PedometerSyncData;
import bluetooth.driver.beatvital.SleepSyncData;

import it.brilavik.golife.clientbackend.Dish;
import it.brilavik.golife.fatigue.FatigueItem;
import it.brilavik.golife.menu.NutritionGoal;
import it.brilavik.golife.menu.UserProfile;
import it.brilavik.golife.nutrition.FavouriteRow;
import it.brilavik.golife.nutrition.NutritionHistoryRow;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

import utils.DateTimeManager;

/**
 * Reads and writes the GoLife database (see DatabaseHelper and DatabaseContract).
 * Nutrition rows hold the values per gram (kcal, micrograms) of a serving of serving_weight x serving_quantity.
 */
public class DatabaseAdapter {
    /**
     * Dish columns shared by the INSERT ... SELECT copies between nutrition_history and
     * nutrition_favourites. Both sides use the same list, so a column added here must exist in
     * both tables.
     */
    private static final String DISH = "dish_id, dish_name, dish_name_locale, calories, carbohydrates, protein, fat, serving_weight, serving_desc, dish_description, serving_quantity, serving_unit, serving_type";
    /**
     * Per-row totals: kcal is the per-gram calories times the total grams, and grams is
     * serving_weight times serving_quantity. With 2.5 kcal/g, weight 100 and quantity 2, this
     * gives 500 kcal and 200 grams.
     */
    private static final String TOTALS = "calories * serving_weight * serving_quantity AS kcal, serving_weight * serving_quantity AS grams";
    /**
     * Sums of the per-gram values times grams over the selected rows, in the order calories,
     * carbohydrates, protein, fat. nutritionValues reads these four columns by position.
     */
    private static final String SUMS = "SUM(calories * serving_weight * serving_quantity), SUM(carbohydrates * serving_weight * serving_quantity), SUM(protein * serving_weight * serving_quantity), SUM(fat * serving_weight * serving_quantity)";
    /**
     * Meal names by meal number minus one, so meal 1 is breakfast and meal 4 is snacks.
     * getValueOfMeals depends on this order.
     */
    private static final String[] MEALS = {"breakfast", "lunch", "dinner", "snacks"};
    /**
     * Used to read the user profile and to build BodyComposition objects.
     */
    private final Context context;
    /**
     * Null until open() runs. Every query and update goes through it.
     */
    private SQLiteDatabase db;

    public DatabaseAdapter(Context context) {
        this.context = context;
    }

    /**
     * Takes the writable database from the DatabaseHelper singleton. Without this call, db stays
     * null and any other method throws a NullPointerException.
     */
    public DatabaseAdapter open() {
        db = DatabaseHelper.instance().getWritableDatabase();
        return this;
    }

    // the connection is shared by the whole app (DayData, StatsReader, other adapters): it stays open
    public void close() {
    }

    /**
     * Binds every argument as its String.valueOf text. A null argument becomes the text "null",
     * not an SQL NULL.
     */
    private Cursor query(String sql, Object... args) {
        String[] strings = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            strings[i] = String.valueOf(args[i]);
        }
        return db.rawQuery(sql, strings);
    }

    /**
     * Returns the first column of the first row, or 0 when the query returns no row. Callers use 0
     * to mean "not found".
     */
    private int intValue(String sql, Object... args) {
        Cursor c = query(sql, args);
        int value = c.moveToFirst() ? c.getInt(0) : 0;
        c.close();
        return value;
    }

    /**
     * Builds one "?" placeholder per value, so the column list must name exactly as many columns
     * as values are passed. bindObjectToProgram binds each value by its Java type, so a byte[]
     * goes in as a blob. The result is the new row id, or -1 if the insert fails.
     */
    private long insert(String table, String columns, Object... values) {
        SQLiteStatement statement = db.compileStatement("INSERT INTO " + table + " (" + columns + ") VALUES ("
                + TextUtils.join(",", Collections.nCopies(values.length, "?")) + ")");
        for (int i = 0; i < values.length; i++) {
            DatabaseUtils.bindObjectToProgram(statement, i + 1, values[i]);
        }
        long id = statement.executeInsert();
        statement.close();
        return id;
    }

    /**
     * Maps the selected columns by position to the given keys, with every value read as a string.
     * The query must select at least as many columns as there are keys.
     */
    private ArrayList<HashMap<String, String>> rows(String sql, Object[] args, String... keys) {
        ArrayList<HashMap<String, String>> list = new ArrayList<>();
        Cursor c = query(sql, args);
        while (c.moveToNext()) {
            HashMap<String, String> row = new HashMap<>();
            for (int i = 0; i < keys.length; i++) {
                row.put(keys[i], c.getString(i));
            }
            list.add(row);
        }
        c.close();
        return list;
    }

    /**
     * The argument is placed after FROM, so it can carry a WHERE clause. MAX works on the stored
     * datetime text, which finds the latest only if the strings sort in time order. Returns null
     * when no row matches.
     */
    private LocalDateTime lastDateTime(String from) {
        Cursor c = db.rawQuery("SELECT MAX(datetime) FROM " + from, null);
        LocalDateTime last = c.moveToFirst() && !c.isNull(0) ? DateTimeManager.convertStringToLocalDateTime(c.getString(0)) : null;
        c.close();
        return last;
    }

    /**
     * Formats the local calendar date of the Date, dropping the time, as the day column stores it.
     */
    private static String day(Date date) {
        return DateTimeManager.convertLocalDateToString(LocalDate.fromDateFields(date));
    }

    //// DAYS

    public int getSerialForDateCreateIfNeeded(Date date) {
        // Looks up the day's serial. A day with no row gives 0, and only then is the row created,
        // with its week, month, year and index from the reference date. weight_factor starts at
        // the profile's current weight. The new row id becomes the serial, and the new day's goals
        // are filled at once.
        LocalDate day = LocalDate.fromDateFields(date);
        int serial = intValue("SELECT serial FROM days WHERE day = ?", day(date));
        if (serial == 0) {
            serial = (int) insert("days", "day, week, month, year, day_index, weight_factor", day(date), day.getWeekOfWeekyear(),
                    day.getMonthOfYear(), day.getYear(), DatabaseHelper.daysSinceReferenceDate(day), new UserProfile().getPeso(context));
            updateDayInPast(serial);
        }
        return serial;
    }

    public int getLastSerialFromDays() {
        // Latest day by day_index rather than by insertion order. Returns 0 when days is empty.
        return intValue("SELECT serial FROM days ORDER BY day_index DESC LIMIT 1");
    }

    // nutrition and water goals of the day from the user profile, raised by the needs of the day's workout calories
    private void updateNutritionGoals(int serial, int workoutCalories) {
        // The dieting goal is a percentage turned into a fraction, so 20 becomes 0.2. Fat depends
        // on the calories, and carbohydrates on calories, protein and fat, so these steps must run
        // in this order.
        UserProfile profile = new UserProfile();
        NutritionGoal goal = new NutritionGoal();
        double weight = profile.getPeso(context);
        float dieting = profile.getDietingGoal(context) / 100f;
        float calories = goal.getCaloricNeeds(goal.getTdee(profile.getLivelloFitness(context), profile.getSesso(context), weight,
                profile.getAltezza(context), goal.getAge(profile.getDataDiNascita(context))), dieting);
        float protein = goal.getProteinNeed(weight, goal.getProteinCorrection(profile.getProteinGoal(context)));
        float fat = goal.getFatNeed(calories);
        float carbohydrates = goal.getCarbohydrateNeed(calories, protein, fat);
        int water = profile.getWaterGoal(context);
        // Workout needs are added on top of the base goals. Extra water is the fluid need with the
        // workout calories minus the need without them, rounded to whole glasses with at least one
        // glass. With a 250 ml glass, 600 extra gives round(2.4) = 2 glasses, so 500 is added,
        // while 100 extra gives 250.
        if (workoutCalories > 0) {
            float workout = goal.getCalorieNeedAfterWorkout(workoutCalories, dieting);
            float workoutProtein = goal.getProteinNeedAfterWorkout(workout, protein, calories);
            float workoutFat = goal.getFatNeedAfterWorkout(workout);
            carbohydrates += goal.getCarbohydrateNeedAfterWorkout(workout, workoutProtein, workoutFat);
            calories += workout;
            protein += workoutProtein;
            fat += workoutFat;
            float fluids = goal.getTotalFluidNeed(profile.getAltezza(context), weight, profile.getBmrGoal(context), workoutCalories, false, false, profile.getSesso(context))
                    - goal.getTotalFluidNeed(profile.getAltezza(context), weight, profile.getBmrGoal(context), 0, false, false, profile.getSesso(context));
            int glass = profile.getGlassWater(context);
            water += fluids <= glass ? glass : Math.round(fluids / glass) * glass;
        }
        // Calories are stored as whole kcal rounded up. Protein, fat and carbohydrates are stored
        // in micrograms, so 85.2 g becomes 85200000.
        db.execSQL("UPDATE days SET eaten_calories_goal = ?, eaten_protein_goal = ?, eaten_fat_goal = ?, eaten_carbohydrates_goal = ?, drinked_water_goal = ? WHERE serial = ?",
                new Object[]{(int) Math.ceil(calories), (int) Math.ceil(protein * 1000000), (int) Math.ceil(fat * 1000000),
                        (int) Math.ceil(carbohydrates * 1000000), water, serial});
    }

    /**
     * Recomputes every goal of the day from the current profile. Nutrition and water goals include
     * the day's workout calories. Exercise and sleep goals are stored in minutes, so 1 h 30 min
     * becomes 90.
     */
    public void updateDayInPast(int serial) {
        UserProfile profile = new UserProfile();
        updateNutritionGoals(serial, getWorkoutCaloriesDay(serial));
        db.execSQL("UPDATE days SET bmr_calories_goal = ?, exercise_goal = ?, calories_goal = ?, sleep_goal = ?, dieting_factor = ?, protein_factor = ? WHERE serial = ?",
                new Object[]{profile.getBmrGoal(context), profile.getWorkoutGoalHours(context) * 60 + profile.getWorkoutGoalMinutes(context),
                        profile.getCaloriesGoal(context), profile.getSleepGoalHours(context) * 60 + profile.getSleepGoalMinutes(context),
                        profile.getDietingGoal(context), new NutritionGoal().getProteinCorrection(profile.getProteinGoal(context)), serial});
    }

    /**
     * Overwrites the goal columns with the given values. bmr_calories_goal is left unchanged.
     */
    public void updateDayWithGoals(int serial, int exerciseGoal, int caloriesGoal, int waterGoal, int sleepGoal, int eatenCaloriesGoal,
                                   int proteinGoal, int fatGoal, int carbohydratesGoal, int dietingFactor, float proteinFactor) {
        db.execSQL("UPDATE days SET exercise_goal = ?, calories_goal = ?, drinked_water_goal = ?, sleep_goal = ?, eaten_calories_goal = ?, eaten_protein_goal = ?, eaten_fat_goal = ?, eaten_carbohydrates_goal = ?, dieting_factor = ?, protein_factor = ? WHERE serial = ?",
                new Object[]{exerciseGoal, caloriesGoal, waterGoal, sleepGoal, eatenCaloriesGoal, proteinGoal, fatGoal, carbohydratesGoal, dietingFactor, proteinFactor, serial});
    }

    /**
     * Adds to the current goals instead of replacing them. IFNULL treats a goal that was never set
     * as 0, so calling this twice adds the amounts twice.
     */
    public void updateNutritionGoalAfterWorkout(int serial, int calories, int carbohydrates, int protein, int fat, int water) {
        db.execSQL("UPDATE days SET eaten_calories_goal = IFNULL(eaten_calories_goal, 0) + ?, eaten_carbohydrates_goal = IFNULL(eaten_carbohydrates_goal, 0) + ?, eaten_protein_goal = IFNULL(eaten_protein_goal, 0) + ?, eaten_fat_goal = IFNULL(eaten_fat_goal, 0) + ?, drinked_water_goal = IFNULL(drinked_water_goal, 0) + ? WHERE serial = ?",
                new Object[]{calories, carbohydrates, protein, fat, water, serial});
    }

    // called before the exercise is deleted: the goals keep the needs of the day's other workouts
    public void updateNutritionGoalAfterDeleteWorkout(int serial, int exerciseId) {
        // IFNULL gives 0 when the day has no other exercise, so the goals go back to the base
        // profile needs.
        updateNutritionGoals(serial, intValue("SELECT IFNULL(SUM(calories), 0) FROM exercise WHERE day_serial = ? AND id <> ?", serial, exerciseId));
    }

    /**
     * Adds the minutes and calories to the day's totals. Each call adds again, so totals are not
     * recomputed from the exercise table.
     */
    public void updateDayWithExerciseInfos(int serial, int minutes, int calories) {
        db.execSQL("UPDATE days SET exercise = IFNULL(exercise, 0) + ?, calories = IFNULL(calories, 0) + ? WHERE serial = ?", new Object[]{minutes, calories, serial});
    }

    public void updateDayWithSleep(int serial, String sleepStart, String sleepEnd, int minutes) {
        db.execSQL("UPDATE days SET sleep_start = ?, sleep_end = ?, sleep_total = ? WHERE serial = ?", new Object[]{sleepStart, sleepEnd, minutes, serial});
    }

    public void updateDayBmr(int serial, int bmr) {
        db.execSQL("UPDATE days SET bmr_calories = ? WHERE serial = ?", new Object[]{bmr, serial});
    }

    public void updateDayWaterDrank(int serial, int water) {
        db.execSQL("UPDATE days SET drinked_water = ? WHERE serial = ?", new Object[]{water, serial});
    }

    public void updateWaterGoal(int serial, int waterGoal) {
        db.execSQL("UPDATE days SET drinked_water_goal = ? WHERE serial = ?", new Object[]{waterGoal, serial});
    }

    public void updateWeight(int serial, double weight) {
        db.execSQL("UPDATE days SET weight_factor = ? WHERE serial = ?", new Object[]{weight, serial});
    }

    /**
     * Averages the weights measured on the same day, month and year as date. The average is NULL
     * when that day has no measurement.
     */
    public void updateDailyAvgWeight(int serial, LocalDateTime date) {
        db.execSQL("UPDATE days SET avg_weight = (SELECT AVG(weight) FROM body_composition_history WHERE day = ? AND month = ? AND year = ?) WHERE serial = ?",
                new Object[]{date.getDayOfMonth(), date.getMonthOfYear(), date.getYear(), serial});
    }

    public int getMonthlyWorkoutDuration(Date date) {
        LocalDate day = LocalDate.fromDateFields(date);
        // Sums the stored exercise minutes of every day row in the same month and year as date.
        return intValue("SELECT SUM(exercise) FROM days WHERE month = ? AND year = ?", day.getMonthOfYear(), day.getYear());
    }

    /**
     * The keys match the selected columns by position (18 each), starting with the day count. Days
     * after date are left out even when they fall within the week. The map stays empty when no day
     * row is in range.
     */
    public HashMap<String, Long> getWeeklyData(LocalDate startWeek, LocalDate endWeek, LocalDate date) {
        String[] keys = {"daysNumber", "weeklySteps", "weeklyCalories", "weeklyExercise", "weeklyEatenCalories", "weeklyEatenCarbs",
                "weeklyEatenProtein", "weeklyEatenFat", "weeklyWater", "weeklySleep", "bmrCaloriesGoal", "weeklyCaloriesGoal", "weeklyExerciseGoal",
                "weeklyEatenCaloriesGoal", "weeklyEatenCarbsGoal", "weeklyEatenProteinGoal", "weeklyEatenFatGoal", "weeklyWaterGoal"};
        HashMap<String, Long> result = new HashMap<>();
        Cursor c = query("SELECT COUNT(*), SUM(pedometer_steps), SUM(calories), SUM(exercise), SUM(eaten_calories), SUM(eaten_carbohydrates), SUM(eaten_protein), SUM(eaten_fat), SUM(drinked_water), SUM(sleep_total), "
                        + "SUM(bmr_calories_goal), SUM(calories_goal), SUM(exercise_goal), SUM(eaten_calories_goal), SUM(eaten_carbohydrates_goal), SUM(eaten_protein_goal), SUM(eaten_fat_goal), SUM(drinked_water_goal) "
                        + "FROM days WHERE day BETWEEN ? AND ? AND day <= ?",
                DateTimeManager.convertLocalDateToString(startWeek), DateTimeManager.convertLocalDateToString(endWeek), DateTimeManager.convertLocalDateToString(date));
        // A count of 0 means no day was found, and the map is returned empty instead of filled
        // with zeros.
        if (c.moveToFirst() && c.getInt(0) > 0) {
            for (int i = 0; i < keys.length; i++) {
                result.put(keys[i], c.getLong(i));
            }
        }
        c.close();
        return result;
    }

    // one entry per day of the week, from the locale's first day of the week as the chart labels them
    public ArrayList<HashMap<String, Object>> getWeeklyWeight(LocalDate startWeek, LocalDate endWeek) {
        // Seven slots start at 0, so days without a row or without an average weight show 0.
        ArrayList<HashMap<String, Object>> result = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("avg", 0f);
            result.add(map);
        }
        Cursor c = query("SELECT day, IFNULL(avg_weight, 0) FROM days WHERE day BETWEEN ? AND ?",
                DateTimeManager.convertLocalDateToString(startWeek), DateTimeManager.convertLocalDateToString(endWeek));
        while (c.moveToNext()) {
            // Joda numbers Monday 1 to Sunday 7. The % 7 + 1 turns this into Calendar numbering
            // (Sunday 1, Monday 2). With Monday as the first day of the week, Monday goes to slot
            // 0 and Sunday to (1 - 2 + 7) % 7 = 6.
            int day = DateTimeManager.convertStringToLocalDate(c.getString(0)).getDayOfWeek() % 7 + 1;
            result.get((day - Calendar.getInstance().getFirstDayOfWeek() + 7) % 7).put("avg", c.getFloat(1));
        }
        c.close();
        return result;
    }

    public ArrayList<HashMap<String, String>> getWeeklyWorkouts(LocalDate startWeek, LocalDate endWeek) {
        // Duration is cast to a whole number and a missing ingestion reads as 0. The keys follow
        // the selected columns in order, "datatime" holding the day string.
        return rows("SELECT e.id, e.activity, CAST(e.duration AS INTEGER), d.day, IFNULL(e.ingestion, 0) FROM exercise e INNER JOIN days d ON d.serial = e.day_serial WHERE d.day BETWEEN ? AND ? ORDER BY e.datetime",
                new Object[]{DateTimeManager.convertLocalDateToString(startWeek), DateTimeManager.convertLocalDateToString(endWeek)}, "exerciseId", "activityId", "duration", "datatime", "ingestion");
    }

    public boolean userAddedWater() {
        // True once any day has water above zero.
        return intValue("SELECT COUNT(*) FROM days WHERE drinked_water > 0") > 0;
    }

    //// EXERCISES

    public long insertExerciseAddWorkout(int serial, int ingestion, String datetime, int activity, double duration, int calories) {
        // Returns the new exercise id, or -1 if the insert fails. Heart-rate, GPS and other device
        // columns are left to their table defaults.
        return insert("exercise", "day_serial, ingestion, datetime, activity, duration, calories", serial, ingestion, datetime, activity, duration, calories);
    }

    public long insertExerciseAddWorkoutWithHRDataAndSteps(int serial, int hasHr, int ingestion, String datetime, int activity, double duration, int calories,
                                                           int averageHr, int maxHr, int minHr, String tape, int steps) {
        // The same as a plain workout insert, plus heart-rate summary, tape and step count.
        return insert("exercise", "day_serial, has_hr, ingestion, datetime, activity, duration, calories, average_hr, max_hr, min_hr, tape, steps",
                serial, hasHr, ingestion, datetime, activity, duration, calories, averageHr, maxHr, minHr, tape, steps);
    }

    public long insertExerciseStartWorkoutWithGps(int serial, int ingestion, String datetime, int activity, double duration, int calories, String tape,
                                                  int hasGps, double distance, double speed, double minSpeed, double maxSpeed,
                                                  double elevationGain, double elevationMin, double elevationMax, int hasHr, int averageHr, int maxHr, int minHr) {
        // Stores the GPS distance, speed and elevation summaries together with heart-rate data.
        // Skip-rope, dumbbell and cadence columns are not set.
        return insert("exercise", "day_serial, ingestion, datetime, activity, duration, calories, tape, has_gps, distance, speed, min_speed, max_speed, elevation_gain, elevation_min, elevation_max, has_hr, average_hr, max_hr, min_hr",
                serial, ingestion, datetime, activity, duration, calories, tape, hasGps, distance, speed, minSpeed, maxSpeed,
                elevationGain, elevationMin, elevationMax, hasHr, averageHr, maxHr, minHr);
    }

    public long createCompleteExercise(int serial, int ingestion, String datetime, int activity, double duration, int calories, String tape,
                                       int hasGps, double distance, double speed, double minSpeed, double maxSpeed,
                                       int hasHr, int averageHr, int maxHr, int minHr, int hasSkiprope, int skipropeMoves, int skipropeAvgRpm,
                                       int hasDumbbell, int dumbbellMoves, int hasCadence, int cadenceCrunk, int cadenceCrunkAverage,
                                       double elevationGain, double elevationMin, double elevationMax, byte[] extended) {
        // Sets every exercise column this class writes. The extended byte array is stored as a
        // blob.
        return insert("exercise", "day_serial, ingestion, datetime, activity, duration, calories, tape, has_gps, distance, speed, min_speed, max_speed, "
                        + "has_hr, average_hr, max_hr, min_hr, has_skiprope, skiprope_moves, skiprope_avg_rpm, has_dumbbell, dumbbell_moves, "
                        + "has_cadence, cadence_crunk, cadence_crunk_average, elevation_gain, elevation_min, elevation_max, extended",
                serial, ingestion, datetime, activity, duration, calories, tape, hasGps, distance, speed, minSpeed, maxSpeed,
                hasHr, averageHr, maxHr, minHr, hasSkiprope, skipropeMoves, skipropeAvgRpm, hasDumbbell, dumbbellMoves,
                hasCadence, cadenceCrunk, cadenceCrunkAverage, elevationGain, elevationMin, elevationMax, extended);
    }

    public void gpsAddWorkoutAndFilename(Filename filename, int exerciseId) {
        // Links an exercise to its GPS track file. getLastGPSHistoryRecordByDate finds exercises
        // through these links.
        insert("gps_history_tracks", "exercise_id, filename", exerciseId, filename.toString());
    }

    public void updateStravaId(int exerciseId, long stravaId) {
        // Sets the exercise's strava_id column to the given value.
        db.execSQL("UPDATE exercise SET strava_id = ? WHERE id = ?", new Object[]{stravaId, exerciseId});
    }

    public boolean checkExerciseExistBetweenStartAndEndTime(long start, long end) {
        // The millisecond instants become local date-times in the default time zone. Their text is
        // compared with the stored datetime, counting both ends.
        return intValue("SELECT COUNT(*) FROM exercise WHERE datetime BETWEEN ? AND ?", new LocalDateTime(start).toString(), new LocalDateTime(end).toString()) > 0;
    }

    public Cursor getExercise(int exerciseId) {
        // The caller owns the returned cursor and must close it.
        return query("SELECT * FROM exercise WHERE id = ?", exerciseId);
    }

    public Cursor getDataPreviousWorkout(int activity, int exerciseId) {
        // The latest earlier exercise of the same activity, judged by id. The cursor is empty when
        // there is none.
        return query("SELECT * FROM exercise WHERE activity = ? AND id < ? ORDER BY id DESC LIMIT 1", activity, exerciseId);
    }

    // averages of the earlier workouts of the same activity
    public Cursor getAvgWorkout(int activity, int exerciseId) {
        // One row of averages, each NULL when there is no earlier workout of the activity. The
        // caller closes the cursor.
        return query("SELECT AVG(calories), AVG(duration), AVG(distance), AVG(speed), AVG(min_speed), AVG(max_speed), AVG(average_hr), AVG(min_hr), AVG(max_hr), "
                + "AVG(skiprope_moves), AVG(skiprope_avg_rpm), AVG(dumbbell_moves), AVG(cadence_crunk), AVG(cadence_crunk_average), "
                + "AVG(elevation_gain), AVG(elevation_max), AVG(elevation_min), AVG(steps) FROM exercise WHERE activity = ? AND id < ?", activity, exerciseId);
    }

    public int getIdActivityLastWorkout() {
        // The activity of the exercise with the highest id. Returns 0 when there is no exercise.
        return intValue("SELECT activity FROM exercise ORDER BY id DESC LIMIT 1");
    }

    // activities by number of workouts, most done first
    public ArrayList<Integer> getOrderWorkout() {
        ArrayList<Integer> list = new ArrayList<>();
        // Activities with equal counts come out in no set order.
        Cursor c = db.rawQuery("SELECT activity FROM exercise GROUP BY activity ORDER BY COUNT(*) DESC", null);
        while (c.moveToNext()) {
            list.add(c.getInt(0));
        }
        c.close();
        return list;
    }

    public int getWorkoutCaloriesDay(int serial) {
        // Totals the calories of every exercise on the day with the given serial.
        return intValue("SELECT SUM(calories) FROM exercise WHERE day_serial = ?", serial);
    }

    public boolean userAddedWorkout() {
        return intValue("SELECT COUNT(*) FROM exercise") > 0;
    }

    //// DEVICE HISTORY

    private int pedometerDay(Date date, int steps, int distance, int calories, int activeMinutes, boolean clearHistory) {
        // Overwrites the day's pedometer totals. Clearing deletes every earlier history row of
        // that day, so a full re-sync does not duplicate entries. Without clearing, new entries
        // are added to the old ones.
        int serial = getSerialForDateCreateIfNeeded(date);
        db.execSQL("UPDATE days SET pedometer_steps = ?, pedometer_distance = ?, pedometer_calories = ?, pedometer_active = ? WHERE serial = ?",
                new Object[]{steps, distance, calories, activeMinutes, serial});
        if (clearHistory) {
            db.execSQL("DELETE FROM pedometer_activity_history WHERE day_serial = ?", new Object[]{serial});
        }
        return serial;
    }

    private void pedometerEntry(int serial, LocalDateTime datetime, int mode, int steps, int minutes, int calories, int distance) {
        // Stores one history entry with its datetime text. Later lookups compare and take the
        // maximum on that text.
        insert("pedometer_activity_history", "day_serial, datetime, mode, steps, minutes, calories, distance", serial, datetime.toString(), mode, steps, minutes, calories, distance);
    }

    // the entries follow one another from the start of the day; exercise minutes and calories are added to the day
    public void updatePedometerStats(Date date, int steps, int distance, int calories, int activeMinutes, long exerciseMinutes, long exerciseCalories, List<ActivitySyncData.Entry> history) {
        // History for this device is always cleared before rewriting, and its exercise minutes and
        // calories are added to the day.
        int serial = pedometerDay(date, steps, distance, calories, activeMinutes, true);
        updateDayWithExerciseInfos(serial, (int) exerciseMinutes, (int) exerciseCalories);
        LocalDateTime datetime = new LocalDateTime(date);
        for (ActivitySyncData.Entry entry : history) {
            pedometerEntry(serial, datetime, entry.mode, entry.steps, entry.active, entry.calories, entry.distance);
            // Each entry is stamped with the start of its interval, and then the time moves
            // forward. With 15-minute intervals from midnight, the entries fall at 00:00, 00:15,
            // 00:30.
            datetime = datetime.plusMinutes(entry.intervalDuration);
        }
    }

    public void updatePedometerStatsPro(Date date, int steps, int distance, int calories, int activeMinutes, List<bluetooth.driver.beatpro.ActivitySyncData.Entry> history, boolean clearHistory) {
        int serial = pedometerDay(date, steps, distance, calories, activeMinutes, clearHistory);
        for (bluetooth.driver.beatpro.ActivitySyncData.Entry entry : history) {
            // Each entry has its own timestamp and mode 0. Active seconds become whole minutes
            // (150 s gives 2), and the distance loses its fraction.
            pedometerEntry(serial, entry.timestamp, 0, entry.steps, entry.active / 60, entry.calories, (int) entry.distance);
        }
    }

    public void updatePedometerHistoryVitalFit(PedometerSyncData data) {
        // The day's active time comes in seconds and is stored in whole minutes. Each history item
        // already holds minutes and its own date.
        int serial = pedometerDay(data.getDate(), data.getSteps(), data.getDistance(), data.getCalories(), data.getActiveSeconds() / 60, true);
        for (PedometerSyncData.Item item : data.getHistory()) {
            pedometerEntry(serial, new LocalDateTime(item.date), item.mode, item.steps, item.active, item.calories, item.distance);
        }
    }

    public void updateStatsForTodayPro(int steps, long distance, int calories) {
        // The day serial is resolved, creating today's row if needed, before the update runs.
        // Active minutes are left unchanged.
        db.execSQL("UPDATE days SET pedometer_steps = ?, pedometer_distance = ?, pedometer_calories = ? WHERE serial = ?",
                new Object[]{steps, distance, calories, getSerialForDateCreateIfNeeded(new Date())});
    }

    public int getPedometerStepsForDate(Date date) {
        // Returns 0 when the date has no day row.
        return intValue("SELECT pedometer_steps FROM days WHERE day = ?", day(date));
    }

    public LocalDateTime getLastPedometerHistoryRecordByDate() {
        return lastDateTime("pedometer_activity_history");
    }

    public ArrayList<HashMap<String, String>> getAllStepsFromDate(LocalDateTime date) {
        // Returns only entries strictly after date, in time order, under the keys date, steps and
        // minutes.
        return rows("SELECT datetime, steps, minutes FROM pedometer_activity_history WHERE datetime > ? ORDER BY datetime", new Object[]{date.toString()}, "date", "steps", "minutes");
    }

    // the sleep monitor values are also the day's sleep
    private int sleepDay(Date date, Date sleep, Date wakeup, int minutes, int deepMinutes, int lightMinutes) {
        // The same start, end and minutes go to both the sleepm_ columns and the sleep_ columns.
        // The day's sleep history is always deleted, so the caller must then write the full
        // history again.
        int serial = getSerialForDateCreateIfNeeded(date);
        String start = new LocalDateTime(sleep).toString();
        String end = new LocalDateTime(wakeup).toString();
        db.execSQL("UPDATE days SET sleepm_sleep = ?, sleepm_wakeup = ?, sleepm_sleep_minutes = ?, sleepm_sleep_deep = ?, sleepm_sleep_light = ?, sleep_start = ?, sleep_end = ?, sleep_total = ? WHERE serial = ?",
                new Object[]{start, end, minutes, deepMinutes, lightMinutes, start, end, minutes, serial});
        db.execSQL("DELETE FROM sleepm_sleep_history WHERE day_serial = ?", new Object[]{serial});
        return serial;
    }

    private void sleepEntry(int serial, LocalDateTime datetime, int status, int minutes) {
        // Stores one sleep phase with its status and length in minutes.
        insert("sleepm_sleep_history", "day_serial, datetime, sleep_status, sleep_duration", serial, datetime.toString(), status, minutes);
    }

    // the entries follow one another from the sleep time
    public void updateSleepMonitorStats(Date date, Date sleep, Date wakeup, int minutes, int deepMinutes, int lightMinutes, List<bluetooth.driver.beat.SleepSyncData.Entry> history) {
        int serial = sleepDay(date, sleep, wakeup, minutes, deepMinutes, lightMinutes);
        LocalDateTime datetime = new LocalDateTime(sleep);
        for (bluetooth.driver.beat.SleepSyncData.Entry entry : history) {
            sleepEntry(serial, datetime, entry.sleepStatus, entry.sleepMinutes);
            // With sleep at 23:00 and entries of 30 and 45 minutes, the entries are stamped 23:00
            // and 23:30.
            datetime = datetime.plusMinutes(entry.sleepMinutes);
        }
    }

    public void updateSleepHistoryVitalFit(SleepSyncData data) {
        int serial = sleepDay(data.date, data.sleepStart, data.sleepEnd, data.sleepMinutes, data.deepSleepMinutes, data.lightSleepMinutes);
        LocalDateTime datetime = new LocalDateTime(data.sleepStart);
        for (SleepSyncData.Item item : data.history) {
            sleepEntry(serial, datetime, item.sleepStatus, item.sleepMinutes);
            // Timestamps build up from sleepStart the same way: each item starts where the
            // previous one ended.
            datetime = datetime.plusMinutes(item.sleepMinutes);
        }
    }

    public void updateSleepMonitorStatsPro(Date date, Date sleep, Date wakeup, int minutes, int deepMinutes, int lightMinutes, List<? extends bluetooth.driver.beatpro.SleepSyncData.Entry> history) {
        int serial = sleepDay(date, sleep, wakeup, minutes, deepMinutes, lightMinutes);
        for (bluetooth.driver.beatpro.SleepSyncData.Entry entry : history) {
            // Each entry carries its own timestamp, so nothing is built up here.
            sleepEntry(serial, entry.timestamp, entry.sleepStatus, entry.sleepMinutes);
        }
    }

    public void updateSleepMonitorStatsRunMate(Date date, Date sleep, Date wakeup, int minutes, int deepMinutes, int lightMinutes, List<bluetooth.driver.beatgpscolhr.SleepSyncDataEntry> history) {
        int serial = sleepDay(date, sleep, wakeup, minutes, deepMinutes, lightMinutes);
        for (bluetooth.driver.beatgpscolhr.SleepSyncDataEntry entry : history) {
            // Like the Pro variant, each entry keeps its own timestamp.
            sleepEntry(serial, entry.timestamp, entry.sleepStatus, entry.sleepMinutes);
        }
    }

    public int getSleepMinutesForDate(Date date) {
        // Reads the sleepm_ minutes, not sleep_total. Returns 0 when the date has no day row.
        return intValue("SELECT sleepm_sleep_minutes FROM days WHERE day = ?", day(date));
    }

    public LocalDateTime getLastSleepHistoryRecordByDate() {
        return lastDateTime("sleepm_sleep_history");
    }

    private void heartRateEntry(int serial, LocalDateTime datetime, int bpm) {
        insert("heartm_hr_history", "day_serial, datetime, hrm", serial, datetime.toString(), bpm);
    }

    public void updateHrHistoryVitalFit(Date date, List<HeartRateSyncData> history) {
        // Every entry goes under the serial of date, whatever its own date. Nothing is deleted
        // first, so syncing the same data twice stores it twice.
        int serial = getSerialForDateCreateIfNeeded(date);
        for (HeartRateSyncData item : history) {
            heartRateEntry(serial, new LocalDateTime(item.getDate()), item.getBpm());
        }
    }

    // each entry comes lastMinutes after the previous one, from the start of the day
    public void updateHeartRateHistory(Date date, List<bluetooth.driver.beat.HeartRateSyncData.Entry> history) {
        int serial = getSerialForDateCreateIfNeeded(date);
        // The day's earlier readings are removed, so each sync replaces the whole day.
        db.execSQL("DELETE FROM heartm_hr_history WHERE day_serial = ?", new Object[]{serial});
        LocalDateTime datetime = new LocalDateTime(date);
        for (bluetooth.driver.beat.HeartRateSyncData.Entry entry : history) {
            // The time moves forward before the insert, so no entry sits at the start time itself.
            // With gaps of 10 and 10 from midnight, readings fall at 00:10 and 00:20.
            datetime = datetime.plusMinutes(entry.lastMinutes);
            heartRateEntry(serial, datetime, entry.heartRate);
        }
    }

    public LocalDateTime getLastHeartRateHistoryRecordByDate() {
        return lastDateTime("heartm_hr_history");
    }

    public ArrayList<HashMap<String, String>> getAllHrFromDate(LocalDateTime date) {
        // Returns readings strictly after date, in time order, under the keys date and bpm.
        return rows("SELECT datetime, hrm FROM heartm_hr_history WHERE datetime > ? ORDER BY datetime", new Object[]{date.toString()}, "date", "bpm");
    }

    public ArrayList<HashMap<String, String>> getAllHRForSleep(LocalDateTime sleepTime, LocalDateTime wakeupTime) {
        // Both ends are included, so readings at exactly the sleep or wakeup time are returned.
        return rows("SELECT datetime, hrm FROM heartm_hr_history WHERE datetime BETWEEN ? AND ? ORDER BY datetime",
                new Object[]{sleepTime.toString(), wakeupTime.toString()}, "date", "bpm");
    }

    public ArrayList<FatigueItem> getFatigueMeasurements(int serial) {
        ArrayList<FatigueItem> list = new ArrayList<>();
        // Columns are read by position into FatigueItem, in the order datetime, SDNN, RMSSD,
        // PNN50, mean_hrv, fatigue.
        Cursor c = query("SELECT datetime, SDNN, RMSSD, PNN50, mean_hrv, fatigue FROM heart_viability_history WHERE day_serial = ? ORDER BY datetime", serial);
        while (c.moveToNext()) {
            list.add(new FatigueItem(DateTimeManager.convertStringToLocalDateTime(c.getString(0)), c.getInt(1), c.getInt(2), c.getInt(3), c.getInt(4), c.getInt(5)));
        }
        c.close();
        return list;
    }

    public void insertFatigueMeasurement(LocalDateTime datetime, int sdnn, int rmssd, int pnn50, int meanHrv, int fatigue) {
        // The measurement goes to its own calendar day, which is created if it is missing.
        insert("heart_viability_history", "day_serial, datetime, SDNN, RMSSD, PNN50, mean_hrv, fatigue",
                getSerialForDateCreateIfNeeded(datetime.toDate()), datetime.toString(), sdnn, rmssd, pnn50, meanHrv, fatigue);
    }

    public LocalDateTime getLastFatigueHistoryRecordByDate() {
        return lastDateTime("heart_viability_history");
    }

    public Map<LocalDateTime, String> selectECGEntriesForDate(String date) {
        // The LinkedHashMap keeps time order. Two entries with the same datetime keep only the
        // later filename.
        Map<LocalDateTime, String> map = new LinkedHashMap<>();
        Cursor c = query("SELECT e.datetime, e.filename FROM ecg_history e INNER JOIN days d ON d.serial = e.day_serial WHERE d.day = ? ORDER BY e.datetime", date);
        while (c.moveToNext()) {
            map.put(DateTimeManager.convertStringToLocalDateTime(c.getString(0)), c.getString(1));
        }
        c.close();
        return map;
    }

    public void insertECG(LocalDateTime datetime, String filename, int avgBpm) {
        // Like fatigue, the ECG entry is filed under the day of its own datetime.
        insert("ecg_history", "day_serial, datetime, filename, avg_bpm", getSerialForDateCreateIfNeeded(datetime.toDate()), datetime.toString(), filename, avgBpm);
    }

    public LocalDateTime getLastECGHistoryRecordByDate() {
        return lastDateTime("ecg_history");
    }

    public LocalDateTime getLastGPSHistoryRecordByDate() {
        // Passes a WHERE clause through lastDateTime. The result is the latest start time among
        // exercises that have a GPS track.
        return lastDateTime("exercise WHERE id IN (SELECT exercise_id FROM gps_history_tracks)");
    }

    //// BODY COMPOSITION

    public void insertScalesMisurazione(LocalDateTime date, int day, int month, int year, float weight, float bmi, float bmr, float totalFat, float subcFat,
                                        float abdFat, float muscle, float protein, float water, float boneMass, float impendance) {
        // Day, month and year are stored apart from the datetime text, and updateDailyAvgWeight
        // matches on them.
        insert("body_composition_history", "date, day, month, year, weight, bmi, bmr, total_fat, subc_fat, abd_fat, muscle, protein, water, bone_mass, impendance",
                date.toString(), day, month, year, weight, bmi, bmr, totalFat, subcFat, abdFat, muscle, protein, water, boneMass, impendance);
    }

    // the last two measurements, newest first
    public ArrayList<BodyComposition> getLastsBodyCompositionMeasurement() {
        ArrayList<BodyComposition> list = new ArrayList<>();
        // Ordered by id, so the order is the order of insertion. The list has fewer than two items
        // when fewer measurements exist.
        Cursor c = db.rawQuery("SELECT * FROM body_composition_history ORDER BY id DESC LIMIT 2", null);
        while (c.moveToNext()) {
            list.add(new BodyComposition(context, c));
        }
        c.close();
        return list;
    }

    public LocalDateTime getDateLastWeight() {
        Cursor c = db.rawQuery("SELECT date FROM body_composition_history ORDER BY id DESC LIMIT 1", null);
        // Null when no measurement exists.
        LocalDateTime date = c.moveToFirst() ? DateTimeManager.convertStringToLocalDateTime(c.getString(0)) : null;
        c.close();
        return date;
    }

    //// NUTRITION

    private void insertHistoryDish(int serial, String date, int meal, int dishId, String name, float caloriesPerGram, float carbohydratesPerGram,
                                   float proteinPerGram, float fatPerGram, float weight, float quantity, String unit, String type) {
        // Carbohydrates, protein and fat per gram are stored as whole numbers, and any fraction is
        // dropped. Calories per gram keep their fraction.
        insert("nutrition_history", "day_serial, datetime, meal, dish_id, dish_name, calories, carbohydrates, protein, fat, serving_weight, serving_quantity, serving_unit, serving_type",
                serial, date, meal, dishId, name, caloriesPerGram, (int) carbohydratesPerGram, (int) proteinPerGram, (int) fatPerGram, weight, quantity, unit, type);
    }

    public void insertNewDish(int serial, String date, int meal, int dishId, String name, float caloriesPerGram, int carbohydratesPerGram,
                              int proteinPerGram, int fatPerGram, float weight, int quantity, String unit, String type) {
        // The integer nutrient values widen to float and go through the shared insert unchanged.
        insertHistoryDish(serial, date, meal, dishId, name, caloriesPerGram, carbohydratesPerGram, proteinPerGram, fatPerGram, weight, quantity, unit, type);
    }

    // a dish typed in by the user: its energy is for the whole weight
    public void insertDishbyName(String name, int calories, int serial, int meal, int weight, float carbohydratesPerGram, float proteinPerGram,
                                 float fatPerGram, int quantity, String date, String unit, String type) {
        // Dish id 0 marks a typed-in dish. Calories become per gram: 250 kcal for 100 g gives 2.5.
        // getNutritionHistory treats a dish_id of 0 as not from the catalogue.
        insertHistoryDish(serial, date, meal, 0, name, (float) calories / weight, carbohydratesPerGram, proteinPerGram, fatPerGram, weight, quantity, unit, type);
    }

    // the scale weighs in kilograms
    public void insertHistoryDishFromScale(Dish dish, float weight, int meal, int serial, String date) {
        // Kilograms become grams: 0.25 becomes 250, with quantity 1, unit "gr" and serving type
        // "w".
        insertHistoryDish(serial, date, meal, dish.getId(), dish.getLocalisedName(), dish.getCaloriesPerGram(), dish.getCarbohydratePerGram(),
                dish.getProteinPerGram(), dish.getFatPerGram(), weight * 1000, 1, "gr", "w");
    }

    public void insertFavouriteDishFromScale(Dish dish, float weight) {
        // Stored with meal 0, so getFavoriteDish lists it under every meal.
        insert("nutrition_favourites", "meal, dish_id, dish_name, calories, carbohydrates, protein, fat, serving_weight, serving_quantity, serving_unit, serving_type",
                0, dish.getId(), dish.getLocalisedName(), dish.getCaloriesPerGram(), dish.getCarbohydratePerGram(), dish.getProteinPerGram(),
                dish.getFatPerGram(), weight * 1000, 1, "gr", "w");
    }

    public void insertDishInHistoryFromFavourite(int favouriteId, int meal, int serial, String date) {
        // Copies the dish columns of the favourite into a new history row for the given day, time
        // and meal. If no favourite has that id, nothing is inserted.
        db.execSQL("INSERT INTO nutrition_history (day_serial, datetime, meal, " + DISH + ") SELECT ?, ?, ?, " + DISH + " FROM nutrition_favourites WHERE id = ?",
                new Object[]{serial, date, meal, favouriteId});
    }

    public void insertDishInHistoryFromHistory(int historyId, int meal, int serial, String date) {
        // The same copy, taken from an earlier history row, so a past dish can be eaten again at a
        // new time.
        db.execSQL("INSERT INTO nutrition_history (day_serial, datetime, meal, " + DISH + ") SELECT ?, ?, ?, " + DISH + " FROM nutrition_history WHERE id = ?",
                new Object[]{serial, date, meal, historyId});
    }

    public void insertFavouriteDishes(int historyId) {
        // The favourite keeps the meal of the history row it comes from.
        db.execSQL("INSERT INTO nutrition_favourites (meal, " + DISH + ") SELECT meal, " + DISH + " FROM nutrition_history WHERE id = ?", new Object[]{historyId});
    }

    public void updateFavouriteMeal(int favouriteId, int meal) {
        db.execSQL("UPDATE nutrition_favourites SET meal = ? WHERE id = ?", new Object[]{meal, favouriteId});
    }

    public void deleteFavouriteDishes(int favouriteId) {
        db.execSQL("DELETE FROM nutrition_favourites WHERE id = ?", new Object[]{favouriteId});
    }

    public void deleteHistoryDish(int historyId) {
        db.execSQL("DELETE FROM nutrition_history WHERE id = ?", new Object[]{historyId});
    }

    /**
     * Rows are kept in insertion order. TOTALS gives kcal in column 4 and grams in column 5.
     */
    public ArrayList<NutritionHistoryRow> getNutritionHistory(int serial, int meal) {
        ArrayList<NutritionHistoryRow> list = new ArrayList<>();
        // A dish is a favourite when a favourite has the same dish_id and name. The first match
        // gives the favourite id, and NULL means it is not a favourite. With 2.5 kcal/g, weight
        // 100 and quantity 2, the row shows 500 kcal and 200 g.
        Cursor c = query("SELECT id, dish_id, dish_name, serving_unit, " + TOTALS + ", (SELECT f.id FROM nutrition_favourites f WHERE f.dish_id = h.dish_id AND f.dish_name = h.dish_name) AS favourite "
                + "FROM nutrition_history h WHERE day_serial = ? AND meal = ? ORDER BY id", serial, meal);
        while (c.moveToNext()) {
            list.add(new NutritionHistoryRow(c.getString(2), Math.round(c.getFloat(4)), c.getFloat(5), c.getString(3), !c.isNull(6), c.getInt(0), c.getInt(1) > 0, c.getInt(6)));
        }
        c.close();
        return list;
    }

    /**
     * The argument is the table name followed by any WHERE, ORDER and LIMIT clauses. Column 3 is
     * the meal, and columns 4 and 5 are the TOTALS kcal and grams.
     */
    private ArrayList<FavouriteRow> favouriteRows(String sql, Object... args) {
        ArrayList<FavouriteRow> list = new ArrayList<>();
        Cursor c = query("SELECT id, dish_id, dish_name, meal, " + TOTALS + " FROM " + sql, args);
        while (c.moveToNext()) {
            list.add(new FavouriteRow(c.getString(2), Math.round(c.getFloat(4)), c.getFloat(5), c.getInt(0), c.getInt(1) > 0, c.getInt(1), c.getInt(3)));
        }
        c.close();
        return list;
    }

    // meal -1: all the favourites; a favourite with meal 0 belongs to no meal yet
    public ArrayList<FavouriteRow> getFavoriteDish(int meal) {
        return meal == -1 ? favouriteRows("nutrition_favourites ORDER BY id")
                : favouriteRows("nutrition_favourites WHERE meal = ? OR meal = 0 ORDER BY id", meal);
    }

    // the latest entry of the last dishes eaten
    public ArrayList<FavouriteRow> getRecentDish() {
        // Each dish_id and name pair counts once, through its newest row. At most 20 dishes are
        // returned, newest first.
        return favouriteRows("nutrition_history WHERE id IN (SELECT MAX(id) FROM nutrition_history GROUP BY dish_id, dish_name) ORDER BY id DESC LIMIT 20");
    }

    // calories (kcal) and carbohydrates, protein, fat (micrograms) of the rows
    private HashMap<String, Integer> nutritionValues(String from, Object... args) {
        HashMap<String, Integer> values = new HashMap<>();
        // An aggregate without GROUP BY always returns one row, so the moveToFirst result can be
        // ignored. Values are rounded to whole units: 150000 µg/g of carbohydrates times 100 g
        // gives 15000000.
        Cursor c = query("SELECT " + SUMS + " FROM " + from, args);
        c.moveToFirst();
        values.put("calories", (int) Math.round(c.getDouble(0)));
        values.put("carb", (int) Math.round(c.getDouble(1)));
        values.put("protein", (int) Math.round(c.getDouble(2)));
        values.put("fat", (int) Math.round(c.getDouble(3)));
        c.close();
        return values;
    }

    public HashMap<String, Integer> getNutritionInfo(int favouriteId) {
        // Totals for one favourite, for its full weight and quantity.
        return nutritionValues("nutrition_favourites WHERE id = ?", favouriteId);
    }

    public HashMap<String, Integer> getNutrionInfoFromHistory(int historyId) {
        // Totals for one history row, in the same units.
        return nutritionValues("nutrition_history WHERE id = ?", historyId);
    }

    public HashMap<String, Integer> getValueOfMeal(int serial, int meal) {
        // Totals of one meal of the day, using meal numbers as stored in nutrition_history.
        return nutritionValues("nutrition_history WHERE day_serial = ? AND meal = ?", serial, meal);
    }

    public HashMap<String, Integer> getValueOfDay(int serial) {
        // Totals of every dish on the day, whatever its meal.
        return nutritionValues("nutrition_history WHERE day_serial = ?", serial);
    }

    public HashMap<String, Float> getValueOfMeals(int serial) {
        HashMap<String, Float> values = new HashMap<>();
        // Each meal starts at 0, so meals with nothing eaten still have a key.
        for (String meal : MEALS) {
            values.put(meal, 0f);
        }
        // Only meals 1 to 4 are read, and the number minus one picks the name from MEALS. Calories
        // stay unrounded floats.
        Cursor c = query("SELECT meal, SUM(calories * serving_weight * serving_quantity) FROM nutrition_history WHERE day_serial = ? AND meal BETWEEN 1 AND 4 GROUP BY meal", serial);
        while (c.moveToNext()) {
            values.put(MEALS[c.getInt(0) - 1], c.getFloat(1));
        }
        c.close();
        return values;
    }

    public void updateNutritionValuesOfDay(int serial) {
        // The days row keeps a copy of the history sums, refreshed only when this runs after
        // dishes are added or removed.
        HashMap<String, Integer> values = getValueOfDay(serial);
        db.execSQL("UPDATE days SET eaten_calories = ?, eaten_carbohydrates = ?, eaten_protein = ?, eaten_fat = ? WHERE serial = ?",
                new Object[]{values.get("calories"), values.get("carb"), values.get("protein"), values.get("fat"), serial});
    }

    public boolean userAddedFood() {
        // True once any dish has been recorded.
        return intValue("SELECT COUNT(*) FROM nutrition_history") > 0;
    }
}
