/*
 * Creates, opens and migrates the app's SQLite database of daily health records: a days table with
 * one row per date, plus tables for workouts, pedometer, sleep, heart rate, body composition,
 * nutrition, swim laps, GPS tracks, heart viability and ECG rows. Callers get the one shared
 * helper through instance(). On a new database onCreate builds every table at the current schema,
 * and on an older one onUpgrade walks one version step at a time up to DATABASE_VERSION. Most
 * steps rename a table, create it again from the current statement and copy the rows back, and
 * some then fill derived columns row by row with the private helper methods.
 */
package database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import it.brilavik.golife.GoLifeApplication;
import it.brilavik.golife.menu.NutritionGoal;
import it.brilavik.golife.menu.UserProfile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

import timber.log.Timber;

import utils.DateTimeManager;

/**
 * Extends SQLiteOpenHelper, so the framework decides which callback runs. onCreate runs when the
 * file has no version yet, onUpgrade when the stored version is lower than DATABASE_VERSION, and
 * onDowngrade when it is higher. The constructor is private, so in the shown code the only way to
 * get an instance is instance().
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Holds the one shared helper that instance() creates lazily. It stays null until the first
     * call and then keeps the same object for the life of the process, so every caller works with
     * the same SQLiteOpenHelper.
     */
    private static DatabaseHelper _helper = null;
    /**
     * File name handed to SQLiteOpenHelper, which places the file in the app's databases
     * directory. The version 4 step builds the same path by hand from the package name and this
     * name so it can copy the file, so a change of name affects both places.
     */
    private static final String DATABASE_NAME = "GoLifeDatabase.db";
    /**
     * Target schema version handed to the framework. Raising it makes onUpgrade run with the
     * stored version as oldVersion and this value as newVersion. The while loop there has a branch
     * for each version from 1 to 20, so a new version needs a new branch that raises
     * upgradeToVersion to the next number, or the loop never ends.
     */
    private static final int DATABASE_VERSION = 21;
    // reference to the first day of 2001, used for calculating the day indexes
    private static final LocalDate referenceDate = new LocalDate(2001, 1, 1);

    /**
     * One row per calendar day, holding that day's totals and goals. serial is the AUTOINCREMENT
     * key, day is the date text that the unique index days_day covers, and day_index is filled
     * from daysSinceReferenceDate. Every upgrade step that rebuilds days creates it from this
     * statement, so the rebuilt table always has the full current column list. The INSERT in each
     * such step names only the columns it copies or fills, and any column it leaves out stays
     * NULL.
     */
    private static final String DATABASE_CREATE_TABLE_DAYS = "CREATE TABLE IF NOT EXISTS days (" +
            "serial INTEGER PRIMARY KEY AUTOINCREMENT," +
            "day TEXT," +
            "week INTEGER," +
            "month INTEGER," +
            "year INTEGER," +
            "day_index INTEGER," + // this is the number of days between a reference date and the "day" column.
            "sleep_start TEXT," +
            "sleep_end TEXT," +
            "sleep_total INTEGER," +
            "exercise INTEGER," +
            "exercise_goal INTEGER," +
            "calories INTEGER," +
            "calories_goal INTEGER," +
            "pedometer_steps INTEGER," +
            "pedometer_distance INTEGER," +
            "pedometer_calories INTEGER," +
            "pedometer_active INTEGER," +
            "sleepm_sleep TEXT," +
            "sleepm_wakeup TEXT," +
            "sleepm_sleep_minutes TEXT," +
            "sleepm_sleep_deep INTEGER," +
            "sleepm_sleep_light INTEGER," +
            "swim_seconds INTEGER," +
            "swim_calories INTEGER," +
            "swim_strokes INTEGER," +
            "swim_style_unk_strokes INTEGER," +
            "swim_style_free_strokes INTEGER," +
            "swim_style_back_strokes INTEGER," +
            "swim_style_frog_strokes INTEGER," +
            "swim_style_bfly_strokes INTEGER," +
            "eaten_calories INTEGER," +
            "eaten_carbohydrates INTEGER," +
            "eaten_protein INTEGER," +
            "eaten_fat INTEGER," +
            "eaten_calories_goal INTEGER," +
            "eaten_carbohydrates_goal INTEGER," +
            "eaten_protein_goal INTEGER," +
            "eaten_fat_goal INTEGER," +
            "bmr_calories_goal INTEGER," +
            "drinked_water INTEGER," +
            "drinked_water_goal INTEGER," +
            "bmr_calories INTEGER," +
            "sleep_goal INTEGER," +
            "avg_weight REAL," + // average of the body composition weights of the day
            "weight_factor REAL," + // body composition weight if available, nearest known weight or profile weight
            "dieting_factor REAL," + // dieting goal from the user profile
            "protein_factor REAL" + // correction derived from the protein goal
            " )";
    private static final String DATABASE_DELETE_TABLE_DAYS = "DROP TABLE IF EXISTS days";

    /**
     * One row per recorded workout. Columns with a DEFAULT keep that default when a copy leaves
     * them out, so strava_id, has_gps, has_hr and has_skiprope become 0, while columns with
     * DEFAULT NULL or with no default become NULL. The upgrade steps for versions 2, 4, 8 and 10
     * rebuild this table from this statement and copy the old rows into it.
     */
    private static final String DATABASE_CREATE_TABLE_EXERCISE = "CREATE TABLE IF NOT EXISTS exercise (" +
            "id INTEGER PRIMARY KEY AUTOINCREMENT DEFAULT NULL," +
            "day_serial INTEGER," +
            "ingestion INTEGER," +
            "strava_id INTEGER DEFAULT 0," +
            "datetime TEXT DEFAULT NULL," +
            "activity INTEGER DEFAULT NULL," +
            "duration REAL DEFAULT NULL," +
            "calories INTEGER DEFAULT NULL," +
            "tape TEXT DEFAULT NULL," +
            "has_gps INTEGER DEFAULT 0," +
            "distance REAL DEFAULT NULL," +
            "speed REAL DEFAULT NULL," +
            "min_speed REAL DEFAULT NULL," +
            "max_speed REAL DEFAULT NULL," +
            "elevation_gain REAL DEFAULT NULL," +
            "elevation_max REAL DEFAULT NULL," +
            "elevation_min REAL DEFAULT NULL," +
            "has_hr INTEGER DEFAULT 0," +
            "average_hr INTEGER DEFAULT NULL," +
            "min_hr INTEGER DEFAULT NULL," +
            "max_hr INTEGER DEFAULT NULL," +

            "has_skiprope INTEGER DEFAULT 0," +
            "skiprope_moves INTEGER DEFAULT NULL," +
            "skiprope_avg_rpm INTEGER DEFAULT NULL," +
            "has_dumbbell INTEGER DEFAULT NULL," +
            "dumbbell_moves INTEGER DEFAULT NULL," +
            "has_cadence INTEGER DEFAULT NULL," +
            "cadence_crunk INTEGER DEFAULT NULL," +
            "cadence_crunk_average INTEGER DEFAULT NULL," +
            "has_swim INTEGER DEFAULT NULL," +
            "swim_workout_mode INTEGER DEFAULT NULL," +
            "swim_is_swimming INTEGER DEFAULT NULL," +
            "swim_main_style INTEGER DEFAULT NULL," +
            "swim_pool_size INTEGER DEFAULT NULL," +
            "swim_pools_done INTEGER DEFAULT NULL," +
            "swim_total_laps INTEGER DEFAULT NULL," +
            "swim_total_strokes INTEGER DEFAULT NULL," +
            "extended BLOB DEFAULT NULL," +
            "steps INTEGER DEFAULT NULL" +
            " )";
    private static final String DATABASE_DELETE_TABLE_EXERCISE = "DROP TABLE IF EXISTS exercise";

    /**
     * Index on exercise.day_serial for queries that filter on that column. It is created in
     * onCreate without IF NOT EXISTS, so it must run once, after the exercise table exists.
     */
    private static final String DATABASE_CREATE_INDEX_EXERCISE = "CREATE INDEX exercise_day ON exercise (day_serial)";

    private static final String DATABASE_CREATE_TABLE_EXERCISE_LAPS = "CREATE TABLE IF NOT EXISTS exercise (" +
            "id INTEGER PRIMARY KEY AUTOINCREMENT DEFAULT NULL," +
            "exercise_id INTEGER," +
            "lap_number INTEGER," +
            "duration REAL DEFAULT NULL," +
            "distance REAL DEFAULT NULL," +
            "speed REAL DEFAULT NULL," +
            "elevation_gain REAL DEFAULT NULL," +
            "elevation_delta REAL DEFAULT NULL," +
            "average_hr INTEGER DEFAULT NULL," +
            "min_hr REAL DEFAULT NULL," +
            "max_hr REAL DEFAULT NULL" +
            " )";

    /**
     * Free key/value store with no key constraint, so writing the same key twice adds a second
     * row. The version 18 step writes one row with key updateToV2 and today's date in ISO form as
     * its value.
     */
    private static final String DATABASE_CREATE_TABLE_METADATA = "CREATE TABLE IF NOT EXISTS metadata (" +
            "key TEXT," +
            "value TEXT" +
            // key = "updateToVx", value = date of the update
            " )";
    private static final String DATABASE_DELETE_TABLE_METADATA =  "DROP TABLE IF EXISTS metadata";

    /**
     * Pedometer samples per timestamp and mode, each with a day_serial column.
     */
    private static final String DATABASE_CREATE_TABLE_PEDOMETER_ACTIVITY_HISTORY = "CREATE TABLE IF NOT EXISTS pedometer_activity_history (" +
            "datetime TEXT," +
            "mode INTEGER," +
            "steps INTEGER," +
            "minutes INTEGER," +
            "calories INTEGER," +
            "distance INTEGER," +
            "day_serial INTEGER" +
            " )";
    /**
     * DROP TABLE IF EXISTS statement run by the version 9 step just before the table is
     * re-created. IF EXISTS lets the step work even when the table is missing.
     */
    private static final String DATABASE_DELETE_TABLE_PEDOMETER_ACTIVITY_HISTORY = "DROP TABLE IF EXISTS pedometer_activity_history";

    /**
     * Sleep monitor samples with a status and a duration for each timestamp. The version 1 step
     * deletes all of its rows at the same time as it zeroes the deep and light sleep totals in
     * days, so the history and the daily totals are cleared together.
     */
    private static final String DATABASE_CREATE_TABLE_SLEEPM_SLEEP_HISTORY = "CREATE TABLE IF NOT EXISTS sleepm_sleep_history (" +
            "day_serial INTEGER," +
            "datetime TEXT," +
            "sleep_status INTEGER," +
            "sleep_duration INTEGER" +
            " )";
    private static final String DATABASE_DELETE_TABLE_SLEEPM_SLEEP_HISTORY = "DROP TABLE IF EXISTS sleepm_sleep_history";

    /**
     * Heart rate readings, one hrm value per timestamp, with the same day_serial column as the
     * other history tables.
     */
    private static final String DATABASE_CREATE_TABLE_HEARTM_HR_HISTORY = "CREATE TABLE IF NOT EXISTS heartm_hr_history (" +
            "day_serial INTEGER," +
            "datetime TEXT," +
            "hrm INTEGER" +
            " )";
    private static final String DATABASE_DELETE_TABLE_HEARTM_HR_HISTORY = "DROP TABLE IF EXISTS heartm_hr_history";

    /**
     * Body composition measurements. date holds a date-time string that addedAvgWeight parses with
     * DateTimeManager.convertStringToLocalDateTime. day, month and year split the calendar date
     * into integers, and addedAvgWeight groups on those three columns to average the weight of
     * each day.
     */
    private static final String DATABASE_CREATE_TABLE_BODY_COMPOSITION_HISTORY = "CREATE TABLE IF NOT EXISTS body_composition_history (" +
            "id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "date TEXT," +
            "day INTEGER," +
            "month INTEGER," +
            "year INTEGER," +
            "weight REAL," +
            "bmi REAL," +
            "bmr REAL," +
            "total_fat REAL," +
            "subc_fat REAL," +
            "abd_fat REAL," +
            "muscle REAL," +
            "protein REAL," +
            "water REAL," +
            "bone_mass REAL," +
            "impendance INTEGER" +
            " )";
    private static final String DATABASE_DELETE_TABLE_BODY_COMPOSITION_HISTORY = "DROP TABLE IF EXISTS body_composition_history";
    /**
     * Eaten dishes per meal with their nutrients and serving details. The version 11 and 16 steps
     * drop and re-create this table, which discards its rows. The version 17 step keeps the rows
     * by copying them and fills the newer serving columns with empty text or 0.
     */
    private static final String DATABASE_CREATE_TABLE_NUTRITION_HISTORY = "CREATE TABLE IF NOT EXISTS nutrition_history (" +
            "id INTEGER PRIMARY KEY AUTOINCREMENT DEFAULT NULL," +
            "day_serial INTEGER," +
            "datetime TEXT DEFAULT NULL," +
            "meal INTEGER," +
            "dish_id INTEGER," +
            "dish_name TEXT DEFAULT NULL," +
            "dish_name_locale TEXT DEFAULT NULL," +
            "calories REAL," +
            "carbohydrates INTEGER," +
            "protein INTEGER," +
            "fat INTEGER," +
            "serving_weight REAL," +
            "serving_desc TEXT," +
            "dish_description TEXT," +
            "serving_quantity REAL," +
            "serving_unit TEXT," +
            "serving_type TEXT" +
            " )";

    /**
     * Saved dishes with the same nutrient and serving columns as nutrition_history but without
     * day_serial or datetime. It is rebuilt in the same steps as nutrition_history, and the same
     * rules decide whether its rows are dropped or copied.
     */
    private static final String DATABASE_CREATE_TABLE_NUTRITION_FAVOURITE = "CREATE TABLE IF NOT EXISTS nutrition_favourites (" +
            "id INTEGER PRIMARY KEY AUTOINCREMENT DEFAULT NULL,"+
            "dish_id INTEGER,"+
            "dish_name TEXT,"+
            "dish_name_locale TEXT,"+
            "calories REAL,"+
            "carbohydrates INTEGER,"+
            "protein INTEGER,"+
            "fat INTEGER,"+
            "serving_weight REAL," +
            "serving_desc TEXT," +
            "dish_description TEXT," +
            "serving_quantity REAL," +
            "serving_unit TEXT," +
            "serving_type TEXT," +
            "meal INTEGER"+
            " )";

    /**
     * Laps of a swim workout, keyed by exercise_id and lap_number. Because of IF NOT EXISTS,
     * running this when the table is already there does nothing. The version 2 step drops the
     * table before creating it, and the version 3 step creates it only if it is still missing. It
     * is protected rather than private, so the package and subclasses can read the statement.
     */
    protected static final String DATABASE_CREATE_TABLE_SWIM_HISTORY_LAPS = "CREATE TABLE IF NOT EXISTS swim_history_laps (" +
            "id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "exercise_id INTEGER," +
            "lap_number INTEGER," +
            "lap_style INTEGER," +
            "lap_calories INTEGER," +
            "lap_strokes INTEGER," +
            "lap_seconds INTEGER" +
            " )";
    /**
     * Links an exercise_id to a file name. The step shared by versions 5 and 6 creates this table.
     * Like the swim laps statement, it is protected.
     */
    protected static final String DATABASE_CREATE_TABLE_GPS_HISTORY_TRACKS = "CREATE TABLE IF NOT EXISTS gps_history_tracks (" +
            "id INTEGER PRIMARY KEY AUTOINCREMENT DEFAULT NULL, " +
            "exercise_id INTEGER," +
            "filename TEXT" +
            " )";

    /**
     * Rows of SDNN, RMSSD, PNN50, mean_hrv and fatigue values per timestamp, each with day_serial
     * and a sorter column. The version 19 step drops and re-creates this table.
     */
    private static final String DATABASE_CREATE_TABLE_HEART_VIABILITY_HISTORY = "CREATE TABLE IF NOT EXISTS heart_viability_history (" +
            "id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "day_serial INTEGER," +
            "sorter INTEGER," +
            "datetime TEXT," +
            "SDNN INTEGER," +
            "RMSSD INTEGER," +
            "PNN50 INTEGER," +
            "mean_hrv INTEGER," +
            "fatigue INTEGER" +
            " )";

    /**
     * Rows with a file name and an average bpm per timestamp, each with a day_serial column. The
     * version 20 step drops and re-creates this table.
     */
    private static final String DATABASE_CREATE_TABLE_ECG_HISTORY = "CREATE TABLE IF NOT EXISTS ecg_history (" +
            "id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "day_serial INTEGER," +
            "datetime TEXT," +
            "filename TEXT," +
            "avg_bpm INTEGER" +
            " )";

    /**
     * Unique index on days.day. On a database built by onCreate, inserting a second row with the
     * same date text fails.
     */
    private static final String DATABASE_CREATE_INDEX_DAYS = "CREATE UNIQUE INDEX days_day ON days (day)";
    /**
     * Placed between the quoted column names when the upgrade steps assemble their INSERT ...
     * SELECT statements. Each statement needs the same number of entries before SELECT as after
     * it, in the same order, because SQLite pairs the two lists by position, not by name.
     */
    private static final String SEP_COMMA = ",";
    private static final String TYPE_INTEGER = " INTEGER";
    private static final String TYPE_TEXT = " TEXT";
    private static final String DEFAULT_NULL = " DEFAULT NULL";
    private static final String DEFAULT = " DEFAULT";
    private static final String TYPE_REAL = " REAL";
    private static final String TYPE_BLOB = " BLOB";

    /**
     * Opens GoLifeDatabase.db at DATABASE_VERSION with the default cursor factory (null). The
     * framework opens the file lazily, on the first request for a database, and that is when
     * onCreate, onUpgrade or onDowngrade runs.
     */
    private DatabaseHelper(Context context) {
        super(
            context,
            DATABASE_NAME,
            null,
            DATABASE_VERSION
        );
    }

    /**
     * Returns the shared helper. The first call creates it with the context from
     * GoLifeApplication.getContext(), and every later call returns the same object, so the
     * database it opens is shared by all callers.
     */
    public static DatabaseHelper instance() {
        if (DatabaseHelper._helper == null) {
            DatabaseHelper._helper = new DatabaseHelper(GoLifeApplication.getContext());
        }
        return DatabaseHelper._helper;
    }

    /**
     * Counts whole days from the fixed reference date, the first day of 2001, to the given date
     * with Joda's Days.daysBetween. The reference day gives 0, the next day gives 1, the last day
     * of 2001 gives 364, and earlier dates give negative numbers. The parameter has the same name
     * as the static field, so the method reads the fixed date through the class prefix.
     */
    public static int daysSinceReferenceDate(LocalDate referenceDate) {
        return Days.daysBetween(DatabaseHelper.referenceDate, referenceDate).getDays();
    }

    /**
     * Recomputes days.week for every row from its day text, using Joda's ISO week of the
     * week-year. Only the version 7 step runs it. All rows are read first and the UPDATE
     * statements are collected in a list, so nothing is written while the cursor is still walking
     * the table. The cursor is closed before the writes begin.
     */
    private void fixWeekNumber(SQLiteDatabase db) {
        // reads all Days entries
        String sql = "SELECT \"serial\", \"day\" FROM \"days\"";
        Cursor findDays = db.rawQuery(sql, null);
        // prepares the queries to update weeks
        ArrayList<String> queries = new ArrayList<>();
        // moveToFirst returns false on an empty table, so no statement is queued and nothing is
        // updated.
        if (findDays.moveToFirst()) {
            do {
                String dateLabel = findDays.getString(findDays.getColumnIndex("day"));
                LocalDate date = DateTimeManager.convertStringToLocalDate(dateLabel);
                // ISO weeks start on Monday, and week 1 is the week that holds the first Thursday
                // of the year. The first days of January can therefore fall in week 52 or 53 of
                // the previous week-year, and the last days of December in week 1. Only the week
                // number is stored, while month and year keep their calendar values.
                int weekN = date.getWeekOfWeekyear();
                int serial = findDays.getInt(findDays.getColumnIndex("serial"));
                // %d with int arguments writes plain digits, so the statement needs no quoting.
                // serial is the primary key, so each statement changes at most one row.
                String query = String.format("UPDATE \"days\" SET \"week\" = %d WHERE \"serial\" = %d", weekN, serial);
                queries.add(query);
            } while (findDays.moveToNext());
        }
        findDays.close();
        // executes all update queries
        if (queries.size() > 0) {
            for (String query: queries) {
                db.execSQL(query);
            }
        }
    }

    /**
     * Fills days.avg_weight with the average weight of each calendar day in
     * body_composition_history. Only the version 15 step runs it, after days was rebuilt with
     * avg_weight set to 0, so days without any measurement keep 0. Like the other fill methods, it
     * reads all groups first and runs the collected UPDATE statements afterwards.
     */
    private void addedAvgWeight(SQLiteDatabase db) {
        // reads the average weights per date from the body composition history
        String sql = "SELECT \"date\",\"day\", \"month\", \"year\", AVG(\"weight\") AS avg_weight FROM \"body_composition_history\" GROUP BY \"day\", \"month\", \"year\" ORDER BY \"id\" ASC";
        // Groups by the integer day, month and year columns, so several measurements on one day
        // give one row with their average; for example, weights of 80.0 and 81.0 on the same day
        // give 80.5. date is not grouped, so SQLite takes it from one of the group's rows, and
        // only its date part is used below.
        Cursor findDays = db.rawQuery(sql, null);
        // prepares the queries to copy average weights
        ArrayList<String> queries = new ArrayList<>();
        if (findDays.moveToFirst()) {
            do {
                String datetimeStr = findDays.getString(findDays.getColumnIndex("date"));
                // Parses the stored text as a date-time and keeps only the date. The date's
                // toString gives the ISO yyyy-MM-dd text that the lookup below compares with
                // days.day.
                LocalDateTime datetime = DateTimeManager.convertStringToLocalDateTime(datetimeStr);
                LocalDate date = datetime.toLocalDate();
                // Finds the days row by exact text equality on day. A measurement date with no
                // days row gives no match.
                sql = "SELECT \"serial\" FROM \"days\" WHERE \"day\" = \'" + date.toString() + "\'";
                Cursor findMatch = db.rawQuery(sql, null);
                // Stays 0 when no days row matches. The UPDATE below then targets serial 0, which
                // matches no row unless some days row has that serial, because AUTOINCREMENT
                // numbering starts at 1.
                int matchSerial = 0;
                if (findMatch.moveToFirst()) {
                    matchSerial = findMatch.getInt(findMatch.getColumnIndex("serial"));
                }
                // Reads the REAL average as a float. Java's float-to-string conversion then writes
                // it into the SQL text, for example 80.5.
                float avgWeight = findDays.getFloat(findDays.getColumnIndex("avg_weight"));
                String query = "UPDATE \"days\" SET \"avg_weight\" = " + avgWeight + " WHERE \"serial\" = " + matchSerial;
                queries.add(query);
            } while (findDays.moveToNext());
        }
        // executes all update queries
        if (queries.size() > 0) {
            for (String query: queries) {
                db.execSQL(query);
            }
        }
    }

    /**
     * First of the two weight passes run by the version 18 step. It copies avg_weight into
     * weight_factor for every day whose average is positive. Days with an average of 0 keep
     * weight_factor 0 for addedWeightFromDefault to fill afterwards.
     */
    private void addedWeight(SQLiteDatabase db) {
        // reads existing Days entries to copy average weight (if not zero)
        String sql = "SELECT \"serial\", \"avg_weight\" FROM \"days\" ";
        Cursor findDays = db.rawQuery(sql, null);
        // prepares the queries to copy average weights
        ArrayList<String> queries = new ArrayList<>();
        if (findDays.moveToFirst()) {
            do {
                int serial = findDays.getInt(findDays.getColumnIndex("serial"));
                float avgWeight = findDays.getFloat(findDays.getColumnIndex("avg_weight"));
                // Only positive averages are copied: an average of 80.5 becomes that day's
                // weight_factor, and an average of 0 leaves the row out of the list.
                if (avgWeight > 0f) {
                    String query = "UPDATE \"days\" SET \"weight_factor\" = " + avgWeight + " WHERE \"serial\" = " + serial;
                    queries.add(query);
                }
            } while (findDays.moveToNext());
        }
        // executes all update queries
        if (queries.size() > 0) {
            for (String query: queries) {
                db.execSQL(query);
            }
        }
    }

    /**
     * Second weight pass of the version 18 step, giving each days row a weight_factor. A row
     * already above 0 keeps its value. A row at 0 takes the weight_factor of the row nearest in
     * day_index that has a positive one, and if no row has one, it takes the profile weight from
     * UserProfile.getPeso. The updates run only after the cursor loop, so the neighbour search
     * sees only the weights addedWeight set, and filled values never spread to further rows.
     */
    private void addedWeightFromDefault(SQLiteDatabase db) {
        // reads the weight factors of all Days entries
        String sql = "SELECT \"serial\", \"weight_factor\", \"day_index\" FROM  \"days\" ";
        Cursor findDays = db.rawQuery(sql, null);
        // prepares the queries
        ArrayList<String> queries = new ArrayList<>();
        // Profile data is read through the application context. getPeso is called again for every
        // row inside the loop, so each row starts from the profile weight as its fallback.
        UserProfile userProfile = new UserProfile();
        Context context = GoLifeApplication.getContext();
        if (findDays.moveToFirst()) {
            do {
                double defaultWeightFactor = userProfile.getPeso(context);
                int serial = findDays.getInt(findDays.getColumnIndex("serial"));
                float weightFactor = findDays.getFloat(findDays.getColumnIndex("weight_factor"));
                int dayIndex = findDays.getInt(findDays.getColumnIndex("day_index"));
                // A weight_factor of 0 or below means addedWeight copied no measured weight for
                // that day, so the code looks for a neighbour.
                if (weightFactor <= 0f) {
                    // searches a neighbour record with an existing value
                    sql = "SELECT *, abs(\"day_index\" - " + dayIndex + ") AS diff FROM \"days\" WHERE \"weight_factor\" > 0 ORDER BY diff LIMIT 1";
                    // Sorts every day with a positive weight_factor by its distance abs(day_index
                    // - dayIndex) and keeps the closest. With weights on day indexes 100 and 112
                    // and the empty day at 105, the distances are 5 and 7, so the weight from
                    // index 100 is used. Equal distances have no further ordering. If no day has a
                    // weight, the cursor is empty and the profile weight stays as the fallback.
                    Cursor findNeighbour = db.rawQuery(sql, null);
                    if (findNeighbour.moveToFirst()) {
                        defaultWeightFactor = findNeighbour.getFloat(findNeighbour.getColumnIndex("weight_factor"));
                    }
                }
                // A row with a positive value is rewritten with the same value, so only rows at 0
                // change, to the neighbour's weight or the profile weight.
                String query = "UPDATE \"days\" SET \"weight_factor\" = " + (weightFactor > 0f ? weightFactor : defaultWeightFactor) + " WHERE \"serial\" = " + serial;
                queries.add(query);
            } while (findDays.moveToNext());
            // executes all update queries
            if (queries.size() > 0) {
                for (String query: queries) {
                    // Each UPDATE runs in its own try block, so a failing statement is logged
                    // through Timber and the remaining rows are still updated.
                    try {
                        db.execSQL(query);
                    } catch (Exception e) {
                        Timber.e(e.getMessage());
                    }
                }
            }
        }
    }

    /**
     * Builds every table at the current schema in one pass on a new database. No upgrade step runs
     * afterwards, because the framework records DATABASE_VERSION right after this method returns.
     * The indexes come last because each needs its table to exist, and neither index statement
     * uses IF NOT EXISTS.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(DATABASE_CREATE_TABLE_DAYS);
        db.execSQL(DATABASE_CREATE_TABLE_EXERCISE);
        db.execSQL(DATABASE_CREATE_TABLE_METADATA);
        db.execSQL(DATABASE_CREATE_TABLE_PEDOMETER_ACTIVITY_HISTORY);
        db.execSQL(DATABASE_CREATE_TABLE_SLEEPM_SLEEP_HISTORY);
        db.execSQL(DATABASE_CREATE_TABLE_HEARTM_HR_HISTORY);
        db.execSQL(DATABASE_CREATE_TABLE_BODY_COMPOSITION_HISTORY);
        db.execSQL(DATABASE_CREATE_TABLE_SWIM_HISTORY_LAPS);
        db.execSQL(DATABASE_CREATE_TABLE_GPS_HISTORY_TRACKS);
        db.execSQL(DATABASE_CREATE_TABLE_NUTRITION_FAVOURITE);
        db.execSQL(DATABASE_CREATE_TABLE_NUTRITION_HISTORY);
        db.execSQL(DATABASE_CREATE_TABLE_HEART_VIABILITY_HISTORY);
        db.execSQL(DATABASE_CREATE_TABLE_ECG_HISTORY);
        db.execSQL(DATABASE_CREATE_INDEX_DAYS);
        db.execSQL(DATABASE_CREATE_INDEX_EXERCISE);
    }

    /**
     * Brings an older database up to newVersion one step at a time. upgradeToVersion starts at the
     * stored version, each branch applies one step and sets the version that step reaches, and the
     * loop repeats until that number equals newVersion; starting from 16, for example, the steps
     * for 16, 17, 18, 19 and 20 run in that order. The framework runs this method inside one
     * transaction, so an exception that escapes a step rolls back every step of the run and the
     * old version stays recorded.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Placed in front of an underscore and a table name, giving temporary names such as
        // old_days and old_exercise. These names must not clash with live tables.
        String TEMP_TABLE_SUFFIX = "old";
        int upgradeToVersion = oldVersion;
        // Each value from 1 to 20 has a branch, and every branch raises upgradeToVersion, so the
        // loop ends for any oldVersion below newVersion. Versions 5 and 6 share one branch that
        // jumps straight to 7.
        while (upgradeToVersion < newVersion) {
            // Version 1 step: rebuilds days so that it gains day_index, fills day_index, and
            // resets the sleep phase data. The renamed old_days table is not dropped here; the
            // version 2 step removes it.
            if (upgradeToVersion == 1) {
                // adds a day index
                db.execSQL("ALTER TABLE \"days\" RENAME TO \"" + TEMP_TABLE_SUFFIX + "_days\"");
                db.execSQL(DATABASE_CREATE_TABLE_DAYS);
                // Copies the columns the earlier table had and writes 0 into day_index, because
                // the real value has to be computed in Java from the date text afterwards. Columns
                // of the new schema that this list leaves out stay NULL.
                String sql = "INSERT INTO \"days\" (" +
                        "\"serial\"" + SEP_COMMA +
                        "\"day\"" + SEP_COMMA +
                        "\"week\"" + SEP_COMMA +
                        "\"month\"" + SEP_COMMA +
                        "\"year\"" + SEP_COMMA +
                        "\"day_index\"" + SEP_COMMA +
                        "\"sleep_start\"" + SEP_COMMA +
                        "\"sleep_end\"" + SEP_COMMA +
                        "\"sleep_total\"" + SEP_COMMA +
                        "\"exercise\"" + SEP_COMMA +
                        "\"exercise_goal\"" + SEP_COMMA +
                        "\"calories\"" + SEP_COMMA +
                        "\"calories_goal\"" + SEP_COMMA +
                        "\"pedometer_steps\"" + SEP_COMMA +
                        "\"pedometer_distance\"" + SEP_COMMA +
                        "\"pedometer_calories\"" + SEP_COMMA +
                        "\"pedometer_active\"" + SEP_COMMA +
                        "\"sleepm_sleep\"" + SEP_COMMA +
                        "\"sleepm_wakeup\"" + SEP_COMMA +
                        "\"sleepm_sleep_minutes\"" + SEP_COMMA +
                        "\"sleepm_sleep_deep\"" + SEP_COMMA +
                        "\"sleepm_sleep_light\"" +
                        ") SELECT " +
                        "\"serial\""+ SEP_COMMA +
                        "\"day\""+ SEP_COMMA +
                        "\"week\""+ SEP_COMMA +
                        "\"month\""+ SEP_COMMA +
                        "\"year\""+ SEP_COMMA +
                        "0 AS \"day_index\""+ SEP_COMMA +
                        "\"sleep_start\""+ SEP_COMMA +
                        "\"sleep_end\""+ SEP_COMMA +
                        "\"sleep_total\""+ SEP_COMMA +
                        "\"exercise\""+ SEP_COMMA +
                        "\"exercise_goal\""+ SEP_COMMA +
                        "\"calories\""+ SEP_COMMA +
                        "\"calories_goal\""+ SEP_COMMA +
                        "\"pedometer_steps\""+ SEP_COMMA +
                        "\"pedometer_distance\""+ SEP_COMMA +
                        "\"pedometer_calories\""+ SEP_COMMA +
                        "\"pedometer_active\""+ SEP_COMMA +
                        "\"sleepm_sleep\""+ SEP_COMMA +
                        "\"sleepm_wakeup\""+ SEP_COMMA +
                        "\"sleepm_sleep_minutes\""+ SEP_COMMA +
                        "\"sleepm_sleep_deep\""+ SEP_COMMA +
                        "\"sleepm_sleep_light\" " +
                        "FROM \"" + TEMP_TABLE_SUFFIX + "_days\"";
                // The serial values are copied explicitly, so each day keeps its existing key
                // instead of getting a new AUTOINCREMENT number.
                db.execSQL(sql);
                // fills up day_index with correct values
                Cursor findDays = db.rawQuery("SELECT * FROM \"days\"", new String[0]);
                // Reads every copied row and queues one UPDATE per row. The statements run only
                // after the cursor is closed, the same pattern fixWeekNumber uses.
                ArrayList<String> queries = new ArrayList<>();
                if (findDays.moveToFirst()) {
                    do {
                        String dateLabel = findDays.getString(findDays.getColumnIndex("day"));
                        LocalDate date = DateTimeManager.convertStringToLocalDate(dateLabel);
                        // day_index is the number of days since the reference date, so two dates a
                        // week apart differ by 7. addedWeightFromDefault relies on this when it
                        // sorts days by distance.
                        int dayIndex = DatabaseHelper.daysSinceReferenceDate(date);
                        int serial = findDays.getInt(findDays.getColumnIndex("serial"));
                        String query = String.format("UPDATE \"days\" SET \"day_index\" = %d WHERE \"serial\" = %d", dayIndex, serial);
                        queries.add(query);
                    } while (findDays.moveToNext());
                }
                findDays.close();
                for (String query: queries) {
                    db.execSQL(query);
                }
                // resets the sleep phases and clears the sleep history
                sql = "UPDATE \"days\" SET \"sleepm_sleep_deep\" = 0, \"sleepm_sleep_light\" = 0";
                // Sets the deep and light sleep totals to 0 on every day and then empties
                // sleepm_sleep_history, so neither keeps values from before this step.
                db.execSQL(sql);
                sql = "DELETE FROM sleepm_sleep_history";
                db.execSQL(sql);
                // sets upgraded version to 2
                upgradeToVersion = 2;
            } else if (upgradeToVersion == 2) {
                // renames Days table to a temporary name
                db.execSQL("ALTER TABLE \"days\" RENAME TO \"" + TEMP_TABLE_SUFFIX + "_days2\"");
                // renames Exercise table to a temporary name
                db.execSQL("ALTER TABLE \"exercise\" RENAME TO \"" + TEMP_TABLE_SUFFIX + "_exercise\"");
                // Version 2 step: rebuilds days and exercise from the current statements and
                // re-creates swim_history_laps empty. Dropping swim_history_laps first discards
                // any laps, so the create that follows always builds it from the current
                // statement.
                db.execSQL("DROP TABLE IF EXISTS \"swim_history_laps\" ");
                // creates Days table
                db.execSQL(DATABASE_CREATE_TABLE_DAYS);
                // creates Exercise table
                db.execSQL(DATABASE_CREATE_TABLE_EXERCISE);
                // creates Swim Laps table
                db.execSQL(DATABASE_CREATE_TABLE_SWIM_HISTORY_LAPS);

                // copies Days data
                String sql = "INSERT INTO \"days\" (" +
                        "\"serial\"" + SEP_COMMA +
                        "\"day\"" + SEP_COMMA +
                        "\"week\"" + SEP_COMMA +
                        "\"month\"" + SEP_COMMA +
                        "\"year\"" + SEP_COMMA +
                        "\"day_index\"" + SEP_COMMA +
                        "\"sleep_start\"" + SEP_COMMA +
                        "\"sleep_end\"" + SEP_COMMA +
                        "\"sleep_total\"" + SEP_COMMA +
                        "\"exercise\"" + SEP_COMMA +
                        "\"exercise_goal\"" + SEP_COMMA +
                        "\"calories\"" + SEP_COMMA +
                        "\"calories_goal\"" + SEP_COMMA +
                        "\"pedometer_steps\"" + SEP_COMMA +
                        "\"pedometer_distance\"" + SEP_COMMA +
                        "\"pedometer_calories\"" + SEP_COMMA +
                        "\"pedometer_active\"" + SEP_COMMA +
                        "\"sleepm_sleep\"" + SEP_COMMA +
                        "\"sleepm_wakeup\"" + SEP_COMMA +
                        "\"sleepm_sleep_minutes\"" + SEP_COMMA +
                        "\"sleepm_sleep_deep\"" + SEP_COMMA +
                        "\"sleepm_sleep_light\"" +
                        ") SELECT " +
                        "\"serial\""+ SEP_COMMA +
                        "\"day\""+ SEP_COMMA +
                        "\"week\""+ SEP_COMMA +
                        "\"month\""+ SEP_COMMA +
                        "\"year\""+ SEP_COMMA +
                        "\"day_index\"" + SEP_COMMA +
                        "\"sleep_start\"" + SEP_COMMA +
                        "\"sleep_end\"" + SEP_COMMA +
                        "\"sleep_total\"" + SEP_COMMA +
                        "\"exercise\"" + SEP_COMMA +
                        "\"exercise_goal\"" + SEP_COMMA +
                        "\"calories\"" + SEP_COMMA +
                        "\"calories_goal\"" + SEP_COMMA +
                        "\"pedometer_steps\"" + SEP_COMMA +
                        "\"pedometer_distance\"" + SEP_COMMA +
                        "\"pedometer_calories\"" + SEP_COMMA +
                        "\"pedometer_active\"" + SEP_COMMA +
                        "\"sleepm_sleep\"" + SEP_COMMA +
                        "\"sleepm_wakeup\"" + SEP_COMMA +
                        "\"sleepm_sleep_minutes\"" + SEP_COMMA +
                        "\"sleepm_sleep_deep\"" + SEP_COMMA +
                        "\"sleepm_sleep_light\" " +
                        "FROM \"" + TEMP_TABLE_SUFFIX + "_days2\"";
                // Copies days, including the day_index values the version 1 step computed, and
                // leaves the newer columns NULL. This copy and the exercise copy below are not in
                // try blocks, so an SQL error escapes onUpgrade and the framework rolls back the
                // whole run.
                db.execSQL(sql);
                // copies Exercises data
                sql = "INSERT INTO \"exercise\" (" +
                        "\"id\"" + SEP_COMMA +
                        "\"day_serial\"" + SEP_COMMA +
                        "\"ingestion\"" + SEP_COMMA +
                        "\"datetime\"" + SEP_COMMA +
                        "\"activity\"" + SEP_COMMA +
                        "\"duration\"" + SEP_COMMA +
                        "\"calories\"" + SEP_COMMA +
                        "\"tape\"" + SEP_COMMA +
                        "\"has_gps\"" + SEP_COMMA +
                        "\"distance\"" + SEP_COMMA +
                        "\"speed\"" + SEP_COMMA +
                        "\"min_speed\"" + SEP_COMMA +
                        "\"max_speed\"" + SEP_COMMA +
                        "\"has_hr\"" + SEP_COMMA +
                        "\"average_hr\"" + SEP_COMMA +
                        "\"min_hr\"" + SEP_COMMA +
                        "\"max_hr\"" + SEP_COMMA +
                        "\"has_skiprope\"" + SEP_COMMA +
                        "\"skiprope_moves\"" + SEP_COMMA +
                        "\"skiprope_avg_rpm\"" + SEP_COMMA +
                        "\"has_dumbbell\"" + SEP_COMMA +
                        "\"dumbbell_moves\"" + SEP_COMMA +
                        "\"has_cadence\"" + SEP_COMMA +
                        "\"cadence_crunk\"" + SEP_COMMA +
                        "\"cadence_crunk_average\"" + SEP_COMMA +
                        "\"extended\"" +
                        ") SELECT " +
                        "\"id\"" + SEP_COMMA +
                        "\"day_serial\"" + SEP_COMMA +
                        "\"ingestion\"" + SEP_COMMA +
                        "\"datetime\"" + SEP_COMMA +
                        "\"activity\"" + SEP_COMMA +
                        "\"duration\"" + SEP_COMMA +
                        "\"calories\"" + SEP_COMMA +
                        "\"tape\"" + SEP_COMMA +
                        "\"has_gps\"" + SEP_COMMA +
                        "\"distance\"" + SEP_COMMA +
                        "\"spees\"" + SEP_COMMA +
                        "\"min_speed\"" + SEP_COMMA +
                        "\"max_speed\"" + SEP_COMMA +
                        "\"has_hr\"" + SEP_COMMA +
                        "\"average_hr\"" + SEP_COMMA +
                        "\"min_hr\"" + SEP_COMMA +
                        "\"max_hr\"" + SEP_COMMA +
                        "\"has_skiprope\"" + SEP_COMMA +
                        "\"skiprope_moves\"" + SEP_COMMA +
                        "\"skiprope_avg_rpm\"" + SEP_COMMA +
                        "\"has_dumbell\"" + SEP_COMMA + // renamed in upgrade
                        "\"dumbbell_moves\"" + SEP_COMMA +
                        "\"has_cadence\"" + SEP_COMMA +
                        "\"cadence_crunk\"" + SEP_COMMA +
                        "\"cadence_crunk_average\"" + SEP_COMMA +
                        "\"extended\"" +
                        " FROM \"" + TEMP_TABLE_SUFFIX + "_exercise\"";
                // The SELECT reads the old column names spees and has_dumbell, and the INSERT
                // stores them as speed and has_dumbbell because SQLite pairs the two lists by
                // position. The SELECT list therefore has to use the names the old table really
                // has. Elevation, swim and steps columns are not copied and take their defaults.
                db.execSQL(sql);
                // drops temporary tables
                db.execSQL("DROP TABLE IF EXISTS \"" + TEMP_TABLE_SUFFIX + "_days\" ");
                db.execSQL("DROP TABLE IF EXISTS \"" + TEMP_TABLE_SUFFIX + "_days2\" ");
                db.execSQL("DROP TABLE IF EXISTS \"" + TEMP_TABLE_SUFFIX + "_exercise\" ");
                // sets upgraded version to 3
                upgradeToVersion = 3;
            } else if (upgradeToVersion == 3) {
                // Version 3 step: creates swim_history_laps. Because of IF NOT EXISTS, nothing
                // happens when the version 2 step in the same run has already created it.
                db.execSQL(DATABASE_CREATE_TABLE_SWIM_HISTORY_LAPS);
                upgradeToVersion = 4;
            } else if (upgradeToVersion == 4) {
                // *** exercise table changes ***
                // renames Exercise table to a temporary name
                db.execSQL("ALTER TABLE \"exercise\" RENAME TO \"" + TEMP_TABLE_SUFFIX + "_exercise\"");
                // creates Exercise table
                db.execSQL(DATABASE_CREATE_TABLE_EXERCISE);
                // creates Exercise Laps table
                db.execSQL(DATABASE_CREATE_TABLE_EXERCISE_LAPS);
                // copies Exercises data
                String sql = "INSERT INTO \"exercise\" (" +
                        "\"id\"" + SEP_COMMA +
                        "\"day_serial\"" + SEP_COMMA +
                        "\"ingestion\"" + SEP_COMMA +
                        "\"datetime\"" + SEP_COMMA +
                        "\"activity\"" + SEP_COMMA +
                        "\"duration\"" + SEP_COMMA +
                        "\"calories\"" + SEP_COMMA +
                        "\"tape\"" + SEP_COMMA +
                        "\"has_gps\"" + SEP_COMMA +
                        "\"distance\"" + SEP_COMMA +
                        "\"speed\"" + SEP_COMMA +
                        "\"min_speed\"" + SEP_COMMA +
                        "\"max_speed\"" + SEP_COMMA +
                        "\"has_hr\"" + SEP_COMMA +
                        "\"average_hr\"" + SEP_COMMA +
                        "\"min_hr\"" + SEP_COMMA +
                        "\"max_hr\"" + SEP_COMMA +
                        "\"has_skiprope\"" + SEP_COMMA +
                        "\"skiprope_moves\"" + SEP_COMMA +
                        "\"skiprope_avg_rpm\"" + SEP_COMMA +
                        "\"has_dumbbell\"" + SEP_COMMA +
                        "\"dumbbell_moves\"" + SEP_COMMA +
                        "\"has_cadence\"" + SEP_COMMA +
                        "\"cadence_crunk\"" + SEP_COMMA +
                        "\"cadence_crunk_average\"" + SEP_COMMA +
                        "\"has_swim\"" + SEP_COMMA +
                        "\"swim_workout_mode\"" + SEP_COMMA +
                        "\"swim_is_swimming\"" + SEP_COMMA +
                        "\"swim_main_style\"" + SEP_COMMA +
                        "\"swim_pool_size\"" + SEP_COMMA +
                        "\"swim_pools_done\"" + SEP_COMMA +
                        "\"swim_total_laps\"" + SEP_COMMA +
                        "\"swim_total_strokes\"" + SEP_COMMA +
                        "\"extended\"" +
                        ") SELECT " +
                        "\"id\"" + SEP_COMMA +
                        "\"day_serial\"" + SEP_COMMA +
                        "\"ingestion\"" + SEP_COMMA +
                        "\"datetime\"" + SEP_COMMA +
                        "\"activity\"" + SEP_COMMA +
                        "\"duration\"" + SEP_COMMA +
                        "\"calories\"" + SEP_COMMA +
                        "\"tape\"" + SEP_COMMA +
                        "\"has_gps\"" + SEP_COMMA +
                        "\"distance\"" + SEP_COMMA +
                        "\"speed\"" + SEP_COMMA +
                        "\"min_speed\"" + SEP_COMMA +
                        "\"max_speed\"" + SEP_COMMA +
                        "\"has_hr\"" + SEP_COMMA +
                        "\"average_hr\"" + SEP_COMMA +
                        "\"min_hr\"" + SEP_COMMA +
                        "\"max_hr\"" + SEP_COMMA +
                        "\"has_skiprope\"" + SEP_COMMA +
                        "\"skiprope_moves\"" + SEP_COMMA +
                        "\"skiprope_avg_rpm\"" + SEP_COMMA +
                        "\"has_dumbbell\"" + SEP_COMMA +
                        "\"dumbbell_moves\"" + SEP_COMMA +
                        "\"has_cadence\"" + SEP_COMMA +
                        "\"cadence_crunk\"" + SEP_COMMA +
                        "\"cadence_crunk_average\"" + SEP_COMMA +
                        "\"has_swim\"" + SEP_COMMA +
                        "\"swim_workout_mode\"" + SEP_COMMA +
                        "\"swim_is_swimming\"" + SEP_COMMA +
                        "\"swim_main_style\"" + SEP_COMMA +
                        "\"swim_pool_size\"" + SEP_COMMA +
                        "\"swim_pools_done\"" + SEP_COMMA +
                        "\"swim_total_laps\"" + SEP_COMMA +
                        "\"swim_total_strokes\"" + SEP_COMMA +
                        "\"extended\"" +
                        " FROM \"" + TEMP_TABLE_SUFFIX + "_exercise\"";
                // Version 4 step copy: the named columns, including the swim fields, are read from
                // old_exercise, so that table must already have them, as it does when an earlier
                // step of this run built exercise from the current statement. The copy is not in a
                // try block, so an error here rolls back the whole upgrade.
                db.execSQL(sql);
                // drops old Exercises temporary table
                db.execSQL("DROP TABLE IF EXISTS \"" + TEMP_TABLE_SUFFIX + "_exercise\" ");
                // sets upgraded version to 5
                upgradeToVersion = 5;
                // copies the database file to the application's private storage
                try {
                    // After the exercise rebuild, the database file is copied into the app's files
                    // directory as backupname.db. getFilesDir and canWrite decide whether a copy
                    // is attempted at all.
                    File sd = GoLifeApplication.getContext().getFilesDir();
                    File data = Environment.getDataDirectory();
                    if (sd.canWrite()) {
                        // The source path is built by hand from /data/data, the package name and
                        // DATABASE_NAME, and the copy runs only if a file exists at that path.
                        String currentDBPath = "/data/data/" + GoLifeApplication.getContext().getPackageName() + "/databases/" + DATABASE_NAME;
                        String backupDBPath = "backupname.db";
                        File currentDB = new File(currentDBPath);
                        File backupDB = new File(sd, backupDBPath);

                        if (currentDB.exists()) {
                            FileInputStream fis = new FileInputStream(currentDB);
                            FileChannel src = fis.getChannel();
                            FileOutputStream fos = new FileOutputStream(backupDB);
                            FileChannel dst = fos.getChannel();
                            // FileOutputStream creates backupname.db or truncates an existing one,
                            // so an earlier backup is replaced. transferFrom then writes
                            // src.size() bytes starting at position 0. Any exception from this
                            // block is caught and ignored, so the upgrade goes on whether or not
                            // the copy was made.
                            dst.transferFrom(src, 0, src.size());

                            src.close();
                            dst.close();
                        }
                    }
                } catch (Exception e) {
                }
            } else if ((upgradeToVersion == 5) || (upgradeToVersion == 6)) {
                // creates the Gps history tracks table
                db.execSQL(DATABASE_CREATE_TABLE_GPS_HISTORY_TRACKS);
                // Step for versions 5 and 6: creates gps_history_tracks and moves straight to 7,
                // so version 6 has no separate work.
                upgradeToVersion = 7;
            } else if (upgradeToVersion == 7) {
                // fixes Week identifiers
               this.fixWeekNumber(db);
               upgradeToVersion = 8;
            } else if (upgradeToVersion == 8) {
                // *** exercise table changes ***
                // renames Exercise table to a temporary name
                db.execSQL("ALTER TABLE \"exercise\" RENAME TO \"" + TEMP_TABLE_SUFFIX + "_exercise\"");
                // creates Exercise table
                db.execSQL(DATABASE_CREATE_TABLE_EXERCISE);
                // copies Exercises data
                try {
                    // Version 8 step: rebuilds exercise, copies every column and writes 0 into
                    // strava_id. Unlike the earlier exercise copies, this one sits in a try block.
                    // A failed INSERT is logged, the step goes on, and the DROP below still
                    // removes old_exercise.
                    String sql = "INSERT INTO \"exercise\" (" +
                            "\"id\"" + SEP_COMMA +
                            "\"day_serial\"" + SEP_COMMA +
                            "\"ingestion\"" + SEP_COMMA +
                            "\"strava_id\"" + SEP_COMMA +
                            "\"datetime\"" + SEP_COMMA +
                            "\"activity\"" + SEP_COMMA +
                            "\"duration\"" + SEP_COMMA +
                            "\"calories\"" + SEP_COMMA +
                            "\"tape\"" + SEP_COMMA +
                            "\"has_gps\"" + SEP_COMMA +
                            "\"distance\"" + SEP_COMMA +
                            "\"speed\"" + SEP_COMMA +
                            "\"min_speed\"" + SEP_COMMA +
                            "\"max_speed\"" + SEP_COMMA +
                            "\"elevation_gain\"" + SEP_COMMA +
                            "\"elevation_max\"" + SEP_COMMA +
                            "\"elevation_min\"" + SEP_COMMA +
                            "\"has_hr\"" + SEP_COMMA +
                            "\"average_hr\"" + SEP_COMMA +
                            "\"min_hr\"" + SEP_COMMA +
                            "\"max_hr\"" + SEP_COMMA +
                            "\"has_skiprope\"" + SEP_COMMA +
                            "\"skiprope_moves\"" + SEP_COMMA +
                            "\"skiprope_avg_rpm\"" + SEP_COMMA +
                            "\"has_dumbbell\"" + SEP_COMMA +
                            "\"dumbbell_moves\"" + SEP_COMMA +
                            "\"has_cadence\"" + SEP_COMMA +
                            "\"cadence_crunk\"" + SEP_COMMA +
                            "\"cadence_crunk_average\"" + SEP_COMMA +
                            "\"has_swim\"" + SEP_COMMA +
                            "\"swim_workout_mode\"" + SEP_COMMA +
                            "\"swim_is_swimming\"" + SEP_COMMA +
                            "\"swim_main_style\"" + SEP_COMMA +
                            "\"swim_pool_size\"" + SEP_COMMA +
                            "\"swim_pools_done\"" + SEP_COMMA +
                            "\"swim_total_laps\"" + SEP_COMMA +
                            "\"swim_total_strokes\"" + SEP_COMMA +
                            "\"extended\"" +
                            " ) SELECT " +
                            "\"id\"" + SEP_COMMA +
                            "\"day_serial\"" + SEP_COMMA +
                            "\"ingestion\"" + SEP_COMMA +
                            "0 AS \"strava_id\"" + SEP_COMMA +
                            "\"datetime\"" + SEP_COMMA +
                            "\"activity\"" + SEP_COMMA +
                            "\"duration\"" + SEP_COMMA +
                            "\"calories\"" + SEP_COMMA +
                            "\"tape\"" + SEP_COMMA +
                            "\"has_gps\"" + SEP_COMMA +
                            "\"distance\"" + SEP_COMMA +
                            "\"speed\"" + SEP_COMMA +
                            "\"min_speed\"" + SEP_COMMA +
                            "\"max_speed\"" + SEP_COMMA +
                            "\"elevation_gain\"" + SEP_COMMA +
                            "\"elevation_max\"" + SEP_COMMA +
                            "\"elevation_min\"" + SEP_COMMA +
                            "\"has_hr\"" + SEP_COMMA +
                            "\"average_hr\"" + SEP_COMMA +
                            "\"min_hr\"" + SEP_COMMA +
                            "\"max_hr\"" + SEP_COMMA +
                            "\"has_skiprope\"" + SEP_COMMA +
                            "\"skiprope_moves\"" + SEP_COMMA +
                            "\"skiprope_avg_rpm\"" + SEP_COMMA +
                            "\"has_dumbbell\"" + SEP_COMMA +
                            "\"dumbbell_moves\"" + SEP_COMMA +
                            "\"has_cadence\"" + SEP_COMMA +
                            "\"cadence_crunk\"" + SEP_COMMA +
                            "\"cadence_crunk_average\"" + SEP_COMMA +
                            "\"has_swim\"" + SEP_COMMA +
                            "\"swim_workout_mode\"" + SEP_COMMA +
                            "\"swim_is_swimming\"" + SEP_COMMA +
                            "\"swim_main_style\"" + SEP_COMMA +
                            "\"swim_pool_size\"" + SEP_COMMA +
                            "\"swim_pools_done\"" + SEP_COMMA +
                            "\"swim_total_laps\"" + SEP_COMMA +
                            "\"swim_total_strokes\"" + SEP_COMMA +
                            "\"extended\"" +
                            " FROM \"" + TEMP_TABLE_SUFFIX + "_exercise\"";
                    db.execSQL(sql);
                } catch (Exception e) {
                    Timber.e(e);
                }
                // drops old Exercises temporary table
                db.execSQL("DROP TABLE \"" + TEMP_TABLE_SUFFIX + "_exercise\"");
                upgradeToVersion = 9;
            } else if (upgradeToVersion == 9) {
                // re-creates Pedometer Activity table
                db.execSQL(DATABASE_DELETE_TABLE_PEDOMETER_ACTIVITY_HISTORY);
                // Version 9 step: re-creates pedometer_activity_history from the current statement
                // right after it was dropped, so the table starts empty.
                db.execSQL(DATABASE_CREATE_TABLE_PEDOMETER_ACTIVITY_HISTORY);
                upgradeToVersion = 10;
            } else if (upgradeToVersion == 10) {
                // *** exercise table changes ***
                // renames Exercise table to a temporary name
                db.execSQL("ALTER TABLE \"exercise\" RENAME TO \"" + TEMP_TABLE_SUFFIX + "_exercise\"");
                // creates Exercise table
                db.execSQL(DATABASE_CREATE_TABLE_EXERCISE);
                // copies Exercises data
                try {
                    // Version 10 step: the same rebuild as version 8, this time writing 0 into
                    // steps and carrying strava_id over from the old table. A failed copy is
                    // logged and the step continues.
                    String sql = "INSERT INTO \"exercise\" (" +
                            "\"id\"" + SEP_COMMA +
                            "\"day_serial\"" + SEP_COMMA +
                            "\"ingestion\"" + SEP_COMMA +
                            "\"steps\"" + SEP_COMMA +
                            "\"strava_id\"" + SEP_COMMA +
                            "\"datetime\"" + SEP_COMMA +
                            "\"activity\"" + SEP_COMMA +
                            "\"duration\"" + SEP_COMMA +
                            "\"calories\"" + SEP_COMMA +
                            "\"tape\"" + SEP_COMMA +
                            "\"has_gps\"" + SEP_COMMA +
                            "\"distance\"" + SEP_COMMA +
                            "\"speed\"" + SEP_COMMA +
                            "\"min_speed\"" + SEP_COMMA +
                            "\"max_speed\"" + SEP_COMMA +
                            "\"elevation_gain\"" + SEP_COMMA +
                            "\"elevation_max\"" + SEP_COMMA +
                            "\"elevation_min\"" + SEP_COMMA +
                            "\"has_hr\"" + SEP_COMMA +
                            "\"average_hr\"" + SEP_COMMA +
                            "\"min_hr\"" + SEP_COMMA +
                            "\"max_hr\"" + SEP_COMMA +
                            "\"has_skiprope\"" + SEP_COMMA +
                            "\"skiprope_moves\"" + SEP_COMMA +
                            "\"skiprope_avg_rpm\"" + SEP_COMMA +
                            "\"has_dumbbell\"" + SEP_COMMA +
                            "\"dumbbell_moves\"" + SEP_COMMA +
                            "\"has_cadence\"" + SEP_COMMA +
                            "\"cadence_crunk\"" + SEP_COMMA +
                            "\"cadence_crunk_average\"" + SEP_COMMA +
                            "\"has_swim\"" + SEP_COMMA +
                            "\"swim_workout_mode\"" + SEP_COMMA +
                            "\"swim_is_swimming\"" + SEP_COMMA +
                            "\"swim_main_style\"" + SEP_COMMA +
                            "\"swim_pool_size\"" + SEP_COMMA +
                            "\"swim_pools_done\"" + SEP_COMMA +
                            "\"swim_total_laps\"" + SEP_COMMA +
                            "\"swim_total_strokes\"" + SEP_COMMA +
                            "\"extended\"" +
                            " ) SELECT " +
                            "\"id\"" + SEP_COMMA +
                            "\"day_serial\"" + SEP_COMMA +
                            "\"ingestion\"" + SEP_COMMA +
                            "0 AS \"steps\"" + SEP_COMMA +
                            "\"strava_id\"" + SEP_COMMA +
                            "\"datetime\"" + SEP_COMMA +
                            "\"activity\"" + SEP_COMMA +
                            "\"duration\"" + SEP_COMMA +
                            "\"calories\"" + SEP_COMMA +
                            "\"tape\"" + SEP_COMMA +
                            "\"has_gps\"" + SEP_COMMA +
                            "\"distance\"" + SEP_COMMA +
                            "\"speed\"" + SEP_COMMA +
                            "\"min_speed\"" + SEP_COMMA +
                            "\"max_speed\"" + SEP_COMMA +
                            "\"elevation_gain\"" + SEP_COMMA +
                            "\"elevation_max\"" + SEP_COMMA +
                            "\"elevation_min\"" + SEP_COMMA +
                            "\"has_hr\"" + SEP_COMMA +
                            "\"average_hr\"" + SEP_COMMA +
                            "\"min_hr\"" + SEP_COMMA +
                            "\"max_hr\"" + SEP_COMMA +
                            "\"has_skiprope\"" + SEP_COMMA +
                            "\"skiprope_moves\"" + SEP_COMMA +
                            "\"skiprope_avg_rpm\"" + SEP_COMMA +
                            "\"has_dumbbell\"" + SEP_COMMA +
                            "\"dumbbell_moves\"" + SEP_COMMA +
                            "\"has_cadence\"" + SEP_COMMA +
                            "\"cadence_crunk\"" + SEP_COMMA +
                            "\"cadence_crunk_average\"" + SEP_COMMA +
                            "\"has_swim\"" + SEP_COMMA +
                            "\"swim_workout_mode\"" + SEP_COMMA +
                            "\"swim_is_swimming\"" + SEP_COMMA +
                            "\"swim_main_style\"" + SEP_COMMA +
                            "\"swim_pool_size\"" + SEP_COMMA +
                            "\"swim_pools_done\"" + SEP_COMMA +
                            "\"swim_total_laps\"" + SEP_COMMA +
                            "\"swim_total_strokes\"" + SEP_COMMA +
                            "\"extended\"" +
                            " FROM \"" + TEMP_TABLE_SUFFIX + "_exercise\"";
                    db.execSQL(sql);
                } catch (Exception e) {
                    Timber.e(e);
                }
                // drops old Exercises temporary table
                db.execSQL("DROP TABLE \"" + TEMP_TABLE_SUFFIX + "_exercise\"");
                upgradeToVersion = 11;
            } else if (upgradeToVersion == 11) {
                // re-creates Nutrition History table
                db.execSQL("DROP TABLE IF EXISTS \"nutrition_history\"");
                // Version 11 step: replaces both nutrition tables with empty ones built from the
                // current statements, then rebuilds days.
                db.execSQL(DATABASE_CREATE_TABLE_NUTRITION_HISTORY);
                // re-creates Nutrition Favourite table
                String sql = "DROP TABLE IF EXISTS \"nutrition_favourites\"";
                db.execSQL(sql);
                sql = DATABASE_CREATE_TABLE_NUTRITION_FAVOURITE;
                db.execSQL(sql);
                // *** days table changes ***
                // renames Days table to a temporary name
                db.execSQL("ALTER TABLE \"days\" RENAME TO \"" + TEMP_TABLE_SUFFIX + "_days\"");
                // creates Days table
                db.execSQL(DATABASE_CREATE_TABLE_DAYS);
                // copies Days data
                try {
                    // Copies days with every swim column kept and writes 0 into the eight eaten_*
                    // columns and bmr_calories_goal. drinked_water, bmr_calories and the later
                    // columns stay NULL. A failed copy is logged, and old_days is still dropped
                    // below.
                    String sql2 = "INSERT INTO \"days\" (" +
                            "\"serial\"" + SEP_COMMA +
                            "\"day\"" + SEP_COMMA +
                            "\"week\"" + SEP_COMMA +
                            "\"month\"" + SEP_COMMA +
                            "\"year\"" + SEP_COMMA +
                            "\"day_index\"" + SEP_COMMA +
                            "\"sleep_start\"" + SEP_COMMA +
                            "\"sleep_end\"" + SEP_COMMA +
                            "\"sleep_total\"" + SEP_COMMA +
                            "\"exercise\"" + SEP_COMMA +
                            "\"exercise_goal\"" + SEP_COMMA +
                            "\"calories\"" + SEP_COMMA +
                            "\"calories_goal\"" + SEP_COMMA +
                            "\"pedometer_steps\"" + SEP_COMMA +
                            "\"pedometer_distance\"" + SEP_COMMA +
                            "\"pedometer_calories\"" + SEP_COMMA +
                            "\"pedometer_active\"" + SEP_COMMA +
                            "\"sleepm_sleep\"" + SEP_COMMA +
                            "\"sleepm_wakeup\"" + SEP_COMMA +
                            "\"sleepm_sleep_minutes\"" + SEP_COMMA +
                            "\"sleepm_sleep_deep\"" + SEP_COMMA +
                            "\"sleepm_sleep_light\"" + SEP_COMMA +
                            "\"swim_seconds\"" + SEP_COMMA +
                            "\"swim_calories\"" + SEP_COMMA +
                            "\"swim_strokes\"" + SEP_COMMA +
                            "\"swim_style_unk_strokes\"" + SEP_COMMA +
                            "\"swim_style_free_strokes\"" + SEP_COMMA +
                            "\"swim_style_back_strokes\"" + SEP_COMMA +
                            "\"swim_style_frog_strokes\"" + SEP_COMMA +
                            "\"swim_style_bfly_strokes\"" + SEP_COMMA +
                            "\"eaten_calories\"" + SEP_COMMA +
                            "\"eaten_carbohydrates\"" + SEP_COMMA +
                            "\"eaten_protein\"" + SEP_COMMA +
                            "\"eaten_fat\"" + SEP_COMMA +
                            "\"eaten_calories_goal\"" + SEP_COMMA +
                            "\"eaten_carbohydrates_goal\"" + SEP_COMMA +
                            "\"eaten_protein_goal\"" + SEP_COMMA +
                            "\"eaten_fat_goal\"" + SEP_COMMA +
                            "\"bmr_calories_goal\"" +
                            ") SELECT " +
                            "\"serial\"" + SEP_COMMA +
                            "\"day\"" + SEP_COMMA +
                            "\"week\"" + SEP_COMMA +
                            "\"month\"" + SEP_COMMA +
                            "\"year\"" + SEP_COMMA +
                            "\"day_index\"" + SEP_COMMA +
                            "\"sleep_start\"" + SEP_COMMA +
                            "\"sleep_end\"" + SEP_COMMA +
                            "\"sleep_total\"" + SEP_COMMA +
                            "\"exercise\"" + SEP_COMMA +
                            "\"exercise_goal\"" + SEP_COMMA +
                            "\"calories\"" + SEP_COMMA +
                            "\"calories_goal\"" + SEP_COMMA +
                            "\"pedometer_steps\"" + SEP_COMMA +
                            "\"pedometer_distance\"" + SEP_COMMA +
                            "\"pedometer_calories\"" + SEP_COMMA +
                            "\"pedometer_active\"" + SEP_COMMA +
                            "\"sleepm_sleep\"" + SEP_COMMA +
                            "\"sleepm_wakeup\"" + SEP_COMMA +
                            "\"sleepm_sleep_minutes\"" + SEP_COMMA +
                            "\"sleepm_sleep_deep\"" + SEP_COMMA +
                            "\"sleepm_sleep_light\"" + SEP_COMMA +
                            "\"swim_seconds\"" + SEP_COMMA +
                            "\"swim_calories\"" + SEP_COMMA +
                            "\"swim_strokes\"" + SEP_COMMA +
                            "\"swim_style_unk_strokes\"" + SEP_COMMA +
                            "\"swim_style_free_strokes\"" + SEP_COMMA +
                            "\"swim_style_back_strokes\"" + SEP_COMMA +
                            "\"swim_style_frog_strokes\"" + SEP_COMMA +
                            "\"swim_style_bfly_strokes\"" + SEP_COMMA +
                            "0 AS \"eaten_calories\"" + SEP_COMMA +
                            "0 AS \"eaten_carbohydrates\"" + SEP_COMMA +
                            "0 AS \"eaten_protein\"" + SEP_COMMA +
                            "0 AS \"eaten_fat\"" + SEP_COMMA +
                            "0 AS \"eaten_calories_goal\"" + SEP_COMMA +
                            "0 AS \"eaten_carbohydrates_goal\"" + SEP_COMMA +
                            "0 AS \"eaten_protein_goal\"" + SEP_COMMA +
                            "0 AS \"eaten_fat_goal\"" + SEP_COMMA +
                            "0 AS \"bmr_calories_goal\"" +
                            " FROM \"" + TEMP_TABLE_SUFFIX + "_days\"";
                    db.execSQL(sql2);
                } catch (Exception e) {
                    Timber.e(e);
                }
                // drops old Days temporary table
                db.execSQL("DROP TABLE IF EXISTS \"" + TEMP_TABLE_SUFFIX + "_days\"");
                upgradeToVersion = 12;
            } else if (upgradeToVersion == 12) {
                // *** days table changes ***
                // renames Days table to a temporary name
                db.execSQL("ALTER TABLE \"days\" RENAME TO \"" + TEMP_TABLE_SUFFIX + "_days\"");
                // creates Days table
                db.execSQL(DATABASE_CREATE_TABLE_DAYS);
                // copies Days data
                try {
                    // Version 12 step: rebuilds days, copies every column up to bmr_calories_goal,
                    // and writes 0 into drinked_water and drinked_water_goal.
                    String sql = "INSERT INTO \"days\" (" +
                            "\"serial\"" + SEP_COMMA +
                            "\"day\"" + SEP_COMMA +
                            "\"week\"" + SEP_COMMA +
                            "\"month\"" + SEP_COMMA +
                            "\"year\"" + SEP_COMMA +
                            "\"day_index\"" + SEP_COMMA +
                            "\"sleep_start\"" + SEP_COMMA +
                            "\"sleep_end\"" + SEP_COMMA +
                            "\"sleep_total\"" + SEP_COMMA +
                            "\"exercise\"" + SEP_COMMA +
                            "\"exercise_goal\"" + SEP_COMMA +
                            "\"calories\"" + SEP_COMMA +
                            "\"calories_goal\"" + SEP_COMMA +
                            "\"pedometer_steps\"" + SEP_COMMA +
                            "\"pedometer_distance\"" + SEP_COMMA +
                            "\"pedometer_calories\"" + SEP_COMMA +
                            "\"pedometer_active\"" + SEP_COMMA +
                            "\"sleepm_sleep\"" + SEP_COMMA +
                            "\"sleepm_wakeup\"" + SEP_COMMA +
                            "\"sleepm_sleep_minutes\"" + SEP_COMMA +
                            "\"sleepm_sleep_deep\"" + SEP_COMMA +
                            "\"sleepm_sleep_light\"" + SEP_COMMA +
                            "\"swim_seconds\"" + SEP_COMMA +
                            "\"swim_calories\"" + SEP_COMMA +
                            "\"swim_strokes\"" + SEP_COMMA +
                            "\"swim_style_unk_strokes\"" + SEP_COMMA +
                            "\"swim_style_free_strokes\"" + SEP_COMMA +
                            "\"swim_style_back_strokes\"" + SEP_COMMA +
                            "\"swim_style_frog_strokes\"" + SEP_COMMA +
                            "\"swim_style_bfly_strokes\"" + SEP_COMMA +
                            "\"eaten_calories\"" + SEP_COMMA +
                            "\"eaten_carbohydrates\"" + SEP_COMMA +
                            "\"eaten_protein\"" + SEP_COMMA +
                            "\"eaten_fat\"" + SEP_COMMA +
                            "\"eaten_calories_goal\"" + SEP_COMMA +
                            "\"eaten_carbohydrates_goal\"" + SEP_COMMA +
                            "\"eaten_protein_goal\"" + SEP_COMMA +
                            "\"eaten_fat_goal\"" + SEP_COMMA +
                            "\"bmr_calories_goal\"" + SEP_COMMA +
                            "\"drinked_water\"" + SEP_COMMA +
                            "\"drinked_water_goal\"" +
                            ") SELECT " +
                            "\"serial\"" + SEP_COMMA +
                            "\"day\"" + SEP_COMMA +
                            "\"week\"" + SEP_COMMA +
                            "\"month\"" + SEP_COMMA +
                            "\"year\"" + SEP_COMMA +
                            "\"day_index\"" + SEP_COMMA +
                            "\"sleep_start\"" + SEP_COMMA +
                            "\"sleep_end\"" + SEP_COMMA +
                            "\"sleep_total\"" + SEP_COMMA +
                            "\"exercise\"" + SEP_COMMA +
                            "\"exercise_goal\"" + SEP_COMMA +
                            "\"calories\"" + SEP_COMMA +
                            "\"calories_goal\"" + SEP_COMMA +
                            "\"pedometer_steps\"" + SEP_COMMA +
                            "\"pedometer_distance\"" + SEP_COMMA +
                            "\"pedometer_calories\"" + SEP_COMMA +
                            "\"pedometer_active\"" + SEP_COMMA +
                            "\"sleepm_sleep\"" + SEP_COMMA +
                            "\"sleepm_wakeup\"" + SEP_COMMA +
                            "\"sleepm_sleep_minutes\"" + SEP_COMMA +
                            "\"sleepm_sleep_deep\"" + SEP_COMMA +
                            "\"sleepm_sleep_light\"" + SEP_COMMA +
                            "\"swim_seconds\"" + SEP_COMMA +
                            "\"swim_calories\"" + SEP_COMMA +
                            "\"swim_strokes\"" + SEP_COMMA +
                            "\"swim_style_unk_strokes\"" + SEP_COMMA +
                            "\"swim_style_free_strokes\"" + SEP_COMMA +
                            "\"swim_style_back_strokes\"" + SEP_COMMA +
                            "\"swim_style_frog_strokes\"" + SEP_COMMA +
                            "\"swim_style_bfly_strokes\"" + SEP_COMMA +
                            "\"eaten_calories\"" + SEP_COMMA +
                            "\"eaten_carbohydrates\"" + SEP_COMMA +
                            "\"eaten_protein\"" + SEP_COMMA +
                            "\"eaten_fat\"" + SEP_COMMA +
                            "\"eaten_calories_goal\"" + SEP_COMMA +
                            "\"eaten_carbohydrates_goal\"" + SEP_COMMA +
                            "\"eaten_protein_goal\"" + SEP_COMMA +
                            "\"eaten_fat_goal\"" + SEP_COMMA +
                            "\"bmr_calories_goal\"" + SEP_COMMA +
                            "0 AS \"drinked_water\"" + SEP_COMMA +
                            "0 AS \"drinked_water_goal\"" +
                            " FROM \"" + TEMP_TABLE_SUFFIX + "_days\"";
                    db.execSQL(sql);
                } catch (Exception e) {
                    Timber.e(e);
                }
                // drops old Days temporary table
                db.execSQL("DROP TABLE IF EXISTS \"" + TEMP_TABLE_SUFFIX + "_days\"");
                upgradeToVersion = 13;
            } else if (upgradeToVersion == 13) {
                // *** days table changes ***
                // renames Days table to a temporary name
                db.execSQL("ALTER TABLE \"days\" RENAME TO \"" + TEMP_TABLE_SUFFIX + "_days\"");
                // creates Days table
                db.execSQL(DATABASE_CREATE_TABLE_DAYS);
                // copies Days data
                try {
                    // Version 13 step: the same rebuild, now also carrying the water columns and
                    // writing 0 into bmr_calories.
                    String sql = "INSERT INTO \"days\" (" +
                            "\"serial\"" + SEP_COMMA +
                            "\"day\"" + SEP_COMMA +
                            "\"week\"" + SEP_COMMA +
                            "\"month\"" + SEP_COMMA +
                            "\"year\"" + SEP_COMMA +
                            "\"day_index\"" + SEP_COMMA +
                            "\"sleep_start\"" + SEP_COMMA +
                            "\"sleep_end\"" + SEP_COMMA +
                            "\"sleep_total\"" + SEP_COMMA +
                            "\"exercise\"" + SEP_COMMA +
                            "\"exercise_goal\"" + SEP_COMMA +
                            "\"calories\"" + SEP_COMMA +
                            "\"calories_goal\"" + SEP_COMMA +
                            "\"pedometer_steps\"" + SEP_COMMA +
                            "\"pedometer_distance\"" + SEP_COMMA +
                            "\"pedometer_calories\"" + SEP_COMMA +
                            "\"pedometer_active\"" + SEP_COMMA +
                            "\"sleepm_sleep\"" + SEP_COMMA +
                            "\"sleepm_wakeup\"" + SEP_COMMA +
                            "\"sleepm_sleep_minutes\"" + SEP_COMMA +
                            "\"sleepm_sleep_deep\"" + SEP_COMMA +
                            "\"sleepm_sleep_light\"" + SEP_COMMA +
                            "\"swim_seconds\"" + SEP_COMMA +
                            "\"swim_calories\"" + SEP_COMMA +
                            "\"swim_strokes\"" + SEP_COMMA +
                            "\"swim_style_unk_strokes\"" + SEP_COMMA +
                            "\"swim_style_free_strokes\"" + SEP_COMMA +
                            "\"swim_style_back_strokes\"" + SEP_COMMA +
                            "\"swim_style_frog_strokes\"" + SEP_COMMA +
                            "\"swim_style_bfly_strokes\"" + SEP_COMMA +
                            "\"eaten_calories\"" + SEP_COMMA +
                            "\"eaten_carbohydrates\"" + SEP_COMMA +
                            "\"eaten_protein\"" + SEP_COMMA +
                            "\"eaten_fat\"" + SEP_COMMA +
                            "\"eaten_calories_goal\"" + SEP_COMMA +
                            "\"eaten_carbohydrates_goal\"" + SEP_COMMA +
                            "\"eaten_protein_goal\"" + SEP_COMMA +
                            "\"eaten_fat_goal\"" + SEP_COMMA +
                            "\"bmr_calories_goal\"" + SEP_COMMA +
                            "\"drinked_water\"" + SEP_COMMA +
                            "\"drinked_water_goal\"" + SEP_COMMA +
                            "\"bmr_calories\"" +
                            ") SELECT " +
                            "\"serial\"" + SEP_COMMA +
                            "\"day\"" + SEP_COMMA +
                            "\"week\"" + SEP_COMMA +
                            "\"month\"" + SEP_COMMA +
                            "\"year\"" + SEP_COMMA +
                            "\"day_index\"" + SEP_COMMA +
                            "\"sleep_start\"" + SEP_COMMA +
                            "\"sleep_end\"" + SEP_COMMA +
                            "\"sleep_total\"" + SEP_COMMA +
                            "\"exercise\"" + SEP_COMMA +
                            "\"exercise_goal\"" + SEP_COMMA +
                            "\"calories\"" + SEP_COMMA +
                            "\"calories_goal\"" + SEP_COMMA +
                            "\"pedometer_steps\"" + SEP_COMMA +
                            "\"pedometer_distance\"" + SEP_COMMA +
                            "\"pedometer_calories\"" + SEP_COMMA +
                            "\"pedometer_active\"" + SEP_COMMA +
                            "\"sleepm_sleep\"" + SEP_COMMA +
                            "\"sleepm_wakeup\"" + SEP_COMMA +
                            "\"sleepm_sleep_minutes\"" + SEP_COMMA +
                            "\"sleepm_sleep_deep\"" + SEP_COMMA +
                            "\"sleepm_sleep_light\"" + SEP_COMMA +
                            "\"swim_seconds\"" + SEP_COMMA +
                            "\"swim_calories\"" + SEP_COMMA +
                            "\"swim_strokes\"" + SEP_COMMA +
                            "\"swim_style_unk_strokes\"" + SEP_COMMA +
                            "\"swim_style_free_strokes\"" + SEP_COMMA +
                            "\"swim_style_back_strokes\"" + SEP_COMMA +
                            "\"swim_style_frog_strokes\"" + SEP_COMMA +
                            "\"swim_style_bfly_strokes\"" + SEP_COMMA +
                            "\"eaten_calories\"" + SEP_COMMA +
                            "\"eaten_carbohydrates\"" + SEP_COMMA +
                            "\"eaten_protein\"" + SEP_COMMA +
                            "\"eaten_fat\"" + SEP_COMMA +
                            "\"eaten_calories_goal\"" + SEP_COMMA +
                            "\"eaten_carbohydrates_goal\"" + SEP_COMMA +
                            "\"eaten_protein_goal\"" + SEP_COMMA +
                            "\"eaten_fat_goal\"" + SEP_COMMA +
                            "\"bmr_calories_goal\"" + SEP_COMMA +
                            "\"drinked_water\"" + SEP_COMMA +
                            "\"drinked_water_goal\"" + SEP_COMMA +
                            "0 AS \"bmr_calories\"" +
                            " FROM \"" + TEMP_TABLE_SUFFIX + "_days\"";
                    db.execSQL(sql);
                } catch (Exception e) {
                    Timber.e(e);
                }
                // drops old Days temporary table
                db.execSQL("DROP TABLE IF EXISTS \"" + TEMP_TABLE_SUFFIX + "_days\"");
                upgradeToVersion = 14;
            } else if (upgradeToVersion == 14) {
                // *** days table changes ***
                // renames Days table to a temporary name
                db.execSQL("ALTER TABLE \"days\" RENAME TO \"" + TEMP_TABLE_SUFFIX + "_days\"");
                // creates Days table
                db.execSQL(DATABASE_CREATE_TABLE_DAYS);
                // copies Days data
                Context context = GoLifeApplication.getContext();
                // Version 14 step reads the sleep goal from the user profile once, before the
                // copy, so every day gets the same goal as stored in the profile at that moment
                // rather than a value of its own.
                UserProfile userProfile = new UserProfile();
                int sleepGoalHours, sleepGoalMinutes;
                int sleepGoal;
                sleepGoalHours = userProfile.getSleepGoalHours(context);
                sleepGoalMinutes = userProfile.getSleepGoalMinutes(context);
                // Total minutes: a goal of 7 hours and 30 minutes gives 7 * 60 + 30 = 450.
                sleepGoal = sleepGoalHours * 60 + sleepGoalMinutes;
                try {
                    // The int sleepGoal is joined into the SELECT as a literal, such as 450 AS
                    // sleep_goal, so the same number lands on every copied row.
                    String sql = "INSERT INTO \"days\" (" +
                            "\"serial\"" + SEP_COMMA +
                            "\"day\"" + SEP_COMMA +
                            "\"week\"" + SEP_COMMA +
                            "\"month\"" + SEP_COMMA +
                            "\"year\"" + SEP_COMMA +
                            "\"day_index\"" + SEP_COMMA +
                            "\"sleep_start\"" + SEP_COMMA +
                            "\"sleep_end\"" + SEP_COMMA +
                            "\"sleep_total\"" + SEP_COMMA +
                            "\"exercise\"" + SEP_COMMA +
                            "\"exercise_goal\"" + SEP_COMMA +
                            "\"calories\"" + SEP_COMMA +
                            "\"calories_goal\"" + SEP_COMMA +
                            "\"pedometer_steps\"" + SEP_COMMA +
                            "\"pedometer_distance\"" + SEP_COMMA +
                            "\"pedometer_calories\"" + SEP_COMMA +
                            "\"pedometer_active\"" + SEP_COMMA +
                            "\"sleepm_sleep\"" + SEP_COMMA +
                            "\"sleepm_wakeup\"" + SEP_COMMA +
                            "\"sleepm_sleep_minutes\"" + SEP_COMMA +
                            "\"sleepm_sleep_deep\"" + SEP_COMMA +
                            "\"sleepm_sleep_light\"" + SEP_COMMA +
                            "\"swim_seconds\"" + SEP_COMMA +
                            "\"swim_calories\"" + SEP_COMMA +
                            "\"swim_strokes\"" + SEP_COMMA +
                            "\"swim_style_unk_strokes\"" + SEP_COMMA +
                            "\"swim_style_free_strokes\"" + SEP_COMMA +
                            "\"swim_style_back_strokes\"" + SEP_COMMA +
                            "\"swim_style_frog_strokes\"" + SEP_COMMA +
                            "\"swim_style_bfly_strokes\"" + SEP_COMMA +
                            "\"eaten_calories\"" + SEP_COMMA +
                            "\"eaten_carbohydrates\"" + SEP_COMMA +
                            "\"eaten_protein\"" + SEP_COMMA +
                            "\"eaten_fat\"" + SEP_COMMA +
                            "\"eaten_calories_goal\"" + SEP_COMMA +
                            "\"eaten_carbohydrates_goal\"" + SEP_COMMA +
                            "\"eaten_protein_goal\"" + SEP_COMMA +
                            "\"eaten_fat_goal\"" + SEP_COMMA +
                            "\"bmr_calories_goal\"" + SEP_COMMA +
                            "\"drinked_water\"" + SEP_COMMA +
                            "\"drinked_water_goal\"" + SEP_COMMA +
                            "\"bmr_calories\"" + SEP_COMMA +
                            "\"sleep_goal\"" +
                            ") SELECT " +
                            "\"serial\"" + SEP_COMMA +
                            "\"day\"" + SEP_COMMA +
                            "\"week\"" + SEP_COMMA +
                            "\"month\"" + SEP_COMMA +
                            "\"year\"" + SEP_COMMA +
                            "\"day_index\"" + SEP_COMMA +
                            "\"sleep_start\"" + SEP_COMMA +
                            "\"sleep_end\"" + SEP_COMMA +
                            "\"sleep_total\"" + SEP_COMMA +
                            "\"exercise\"" + SEP_COMMA +
                            "\"exercise_goal\"" + SEP_COMMA +
                            "\"calories\"" + SEP_COMMA +
                            "\"calories_goal\"" + SEP_COMMA +
                            "\"pedometer_steps\"" + SEP_COMMA +
                            "\"pedometer_distance\"" + SEP_COMMA +
                            "\"pedometer_calories\"" + SEP_COMMA +
                            "\"pedometer_active\"" + SEP_COMMA +
                            "\"sleepm_sleep\"" + SEP_COMMA +
                            "\"sleepm_wakeup\"" + SEP_COMMA +
                            "\"sleepm_sleep_minutes\"" + SEP_COMMA +
                            "\"sleepm_sleep_deep\"" + SEP_COMMA +
                            "\"sleepm_sleep_light\"" + SEP_COMMA +
                            "\"swim_seconds\"" + SEP_COMMA +
                            "\"swim_calories\"" + SEP_COMMA +
                            "\"swim_strokes\"" + SEP_COMMA +
                            "\"swim_style_unk_strokes\"" + SEP_COMMA +
                            "\"swim_style_free_strokes\"" + SEP_COMMA +
                            "\"swim_style_back_strokes\"" + SEP_COMMA +
                            "\"swim_style_frog_strokes\"" + SEP_COMMA +
                            "\"swim_style_bfly_strokes\"" + SEP_COMMA +
                            "\"eaten_calories\"" + SEP_COMMA +
                            "\"eaten_carbohydrates\"" + SEP_COMMA +
                            "\"eaten_protein\"" + SEP_COMMA +
                            "\"eaten_fat\"" + SEP_COMMA +
                            "\"eaten_calories_goal\"" + SEP_COMMA +
                            "\"eaten_carbohydrates_goal\"" + SEP_COMMA +
                            "\"eaten_protein_goal\"" + SEP_COMMA +
                            "\"eaten_fat_goal\"" + SEP_COMMA +
                            "\"bmr_calories_goal\"" + SEP_COMMA +
                            "\"drinked_water\"" + SEP_COMMA +
                            "\"drinked_water_goal\"" + SEP_COMMA +
                            "\"bmr_calories\"" + SEP_COMMA +
                            sleepGoal + " AS \"sleep_goal\"" +
                            " FROM \"" + TEMP_TABLE_SUFFIX + "_days\"";
                    db.execSQL(sql);
                } catch (Exception e) {
                    // Only the exception message is logged here, not the whole throwable, and the
                    // step goes on to drop old_days.
                    Timber.e(e.getMessage());
                }
                // drops old Days temporary table
                db.execSQL("DROP TABLE IF EXISTS \"" + TEMP_TABLE_SUFFIX + "_days\"");
                upgradeToVersion = 15;
            } else if (upgradeToVersion == 15) {
                // *** days table changes ***
                // renames Days table to a temporary name
                db.execSQL("ALTER TABLE \"days\" RENAME TO \"" + TEMP_TABLE_SUFFIX + "_days\"");
                // creates Days table
                db.execSQL(DATABASE_CREATE_TABLE_DAYS);
                // copies Days data
                try {
                    // Version 15 step: rebuilds days and writes 0 into avg_weight for every row.
                    // addedAvgWeight then replaces the 0 with real averages where measurements
                    // exist.
                    String sql = "INSERT INTO \"days\" (" +
                            "\"serial\"" + SEP_COMMA +
                            "\"day\"" + SEP_COMMA +
                            "\"week\"" + SEP_COMMA +
                            "\"month\"" + SEP_COMMA +
                            "\"year\"" + SEP_COMMA +
                            "\"day_index\"" + SEP_COMMA +
                            "\"sleep_start\"" + SEP_COMMA +
                            "\"sleep_end\"" + SEP_COMMA +
                            "\"sleep_total\"" + SEP_COMMA +
                            "\"exercise\"" + SEP_COMMA +
                            "\"exercise_goal\"" + SEP_COMMA +
                            "\"calories\"" + SEP_COMMA +
                            "\"calories_goal\"" + SEP_COMMA +
                            "\"pedometer_steps\"" + SEP_COMMA +
                            "\"pedometer_distance\"" + SEP_COMMA +
                            "\"pedometer_calories\"" + SEP_COMMA +
                            "\"pedometer_active\"" + SEP_COMMA +
                            "\"sleepm_sleep\"" + SEP_COMMA +
                            "\"sleepm_wakeup\"" + SEP_COMMA +
                            "\"sleepm_sleep_minutes\"" + SEP_COMMA +
                            "\"sleepm_sleep_deep\"" + SEP_COMMA +
                            "\"sleepm_sleep_light\"" + SEP_COMMA +
                            "\"swim_seconds\"" + SEP_COMMA +
                            "\"swim_calories\"" + SEP_COMMA +
                            "\"swim_strokes\"" + SEP_COMMA +
                            "\"swim_style_unk_strokes\"" + SEP_COMMA +
                            "\"swim_style_free_strokes\"" + SEP_COMMA +
                            "\"swim_style_back_strokes\"" + SEP_COMMA +
                            "\"swim_style_frog_strokes\"" + SEP_COMMA +
                            "\"swim_style_bfly_strokes\"" + SEP_COMMA +
                            "\"eaten_calories\"" + SEP_COMMA +
                            "\"eaten_carbohydrates\"" + SEP_COMMA +
                            "\"eaten_protein\"" + SEP_COMMA +
                            "\"eaten_fat\"" + SEP_COMMA +
                            "\"eaten_calories_goal\"" + SEP_COMMA +
                            "\"eaten_carbohydrates_goal\"" + SEP_COMMA +
                            "\"eaten_protein_goal\"" + SEP_COMMA +
                            "\"eaten_fat_goal\"" + SEP_COMMA +
                            "\"bmr_calories_goal\"" + SEP_COMMA +
                            "\"drinked_water\"" + SEP_COMMA +
                            "\"drinked_water_goal\"" + SEP_COMMA +
                            "\"bmr_calories\"" + SEP_COMMA +
                            "\"sleep_goal\"" + SEP_COMMA +
                            "\"avg_weight\"" +
                            ") SELECT " +
                            "\"serial\"" + SEP_COMMA +
                            "\"day\"" + SEP_COMMA +
                            "\"week\"" + SEP_COMMA +
                            "\"month\"" + SEP_COMMA +
                            "\"year\"" + SEP_COMMA +
                            "\"day_index\"" + SEP_COMMA +
                            "\"sleep_start\"" + SEP_COMMA +
                            "\"sleep_end\"" + SEP_COMMA +
                            "\"sleep_total\"" + SEP_COMMA +
                            "\"exercise\"" + SEP_COMMA +
                            "\"exercise_goal\"" + SEP_COMMA +
                            "\"calories\"" + SEP_COMMA +
                            "\"calories_goal\"" + SEP_COMMA +
                            "\"pedometer_steps\"" + SEP_COMMA +
                            "\"pedometer_distance\"" + SEP_COMMA +
                            "\"pedometer_calories\"" + SEP_COMMA +
                            "\"pedometer_active\"" + SEP_COMMA +
                            "\"sleepm_sleep\"" + SEP_COMMA +
                            "\"sleepm_wakeup\"" + SEP_COMMA +
                            "\"sleepm_sleep_minutes\"" + SEP_COMMA +
                            "\"sleepm_sleep_deep\"" + SEP_COMMA +
                            "\"sleepm_sleep_light\"" + SEP_COMMA +
                            "\"swim_seconds\"" + SEP_COMMA +
                            "\"swim_calories\"" + SEP_COMMA +
                            "\"swim_strokes\"" + SEP_COMMA +
                            "\"swim_style_unk_strokes\"" + SEP_COMMA +
                            "\"swim_style_free_strokes\"" + SEP_COMMA +
                            "\"swim_style_back_strokes\"" + SEP_COMMA +
                            "\"swim_style_frog_strokes\"" + SEP_COMMA +
                            "\"swim_style_bfly_strokes\"" + SEP_COMMA +
                            "\"eaten_calories\"" + SEP_COMMA +
                            "\"eaten_carbohydrates\"" + SEP_COMMA +
                            "\"eaten_protein\"" + SEP_COMMA +
                            "\"eaten_fat\"" + SEP_COMMA +
                            "\"eaten_calories_goal\"" + SEP_COMMA +
                            "\"eaten_carbohydrates_goal\"" + SEP_COMMA +
                            "\"eaten_protein_goal\"" + SEP_COMMA +
                            "\"eaten_fat_goal\"" + SEP_COMMA +
                            "\"bmr_calories_goal\"" + SEP_COMMA +
                            "\"drinked_water\"" + SEP_COMMA +
                            "\"drinked_water_goal\"" + SEP_COMMA +
                            "\"bmr_calories\"" + SEP_COMMA +
                            "\"sleep_goal\"" + SEP_COMMA +
                            "0 AS \"avg_weight\"" +
                            " FROM \"" + TEMP_TABLE_SUFFIX + "_days\"";
                    db.execSQL(sql);
                } catch (Exception e) {
                    Timber.e(e);
                }
                // drops old Days temporary table
                db.execSQL("DROP TABLE IF EXISTS \"" + TEMP_TABLE_SUFFIX + "_days\"");
                // Runs after the copy and after old_days is dropped, so its UPDATE statements
                // reach the rebuilt days table and overwrite the zeros written just above.
                this.addedAvgWeight(db);
                upgradeToVersion = 16;
            } else if (upgradeToVersion == 16) {
                // re-creates Nutrition History table
                db.execSQL("DROP TABLE IF EXISTS \"nutrition_history\"");
                // Version 16 step: drops both nutrition tables and re-creates them from the
                // current statements, discarding their rows once more.
                db.execSQL(DATABASE_CREATE_TABLE_NUTRITION_HISTORY);
                // re-creates Nutrition Favourite table
                String sql = "DROP TABLE IF EXISTS \"nutrition_favourites\"";
                db.execSQL(sql);
                sql = DATABASE_CREATE_TABLE_NUTRITION_FAVOURITE;
                db.execSQL(sql);
                upgradeToVersion = 17;
            } else if (upgradeToVersion == 17) {
                // *** nutrition history table changes ***
                // renames nutrition history table to a temporary name
                db.execSQL("ALTER TABLE \"nutrition_history\" RENAME TO \"" + TEMP_TABLE_SUFFIX + "_nutrition_history\"");
                // renames nutrition favourite table to a temporary name
                db.execSQL("ALTER TABLE \"nutrition_favourites\" RENAME TO \"" + TEMP_TABLE_SUFFIX + "_nutrition_favourites\"");
                // re-creates Nutrition History table
                db.execSQL(DATABASE_CREATE_TABLE_NUTRITION_HISTORY);
                // re-creates Nutrition Favourite table
                db.execSQL(DATABASE_CREATE_TABLE_NUTRITION_FAVOURITE);
                // copies Nutrition History data
                try {
                    // Version 17 step, history copy: existing rows keep their id, their nutrients,
                    // serving_weight and serving_desc. dish_description, serving_unit and
                    // serving_type get empty text and serving_quantity gets 0.
                    // old_nutrition_history must have every named column, and if the INSERT fails,
                    // the error is logged and the table is still dropped below.
                    String sql = "INSERT INTO \"nutrition_history\" (" +
                            "\"id\"" + SEP_COMMA +
                            "\"day_serial\"" + SEP_COMMA +
                            "\"datetime\"" + SEP_COMMA +
                            "\"meal\"" + SEP_COMMA +
                            "\"dish_id\"" + SEP_COMMA +
                            "\"dish_name\"" + SEP_COMMA +
                            "\"dish_name_locale\"" + SEP_COMMA +
                            "\"calories\"" + SEP_COMMA +
                            "\"carbohydrates\"" + SEP_COMMA +
                            "\"protein\"" + SEP_COMMA +
                            "\"fat\"" + SEP_COMMA +
                            "\"serving_weight\"" + SEP_COMMA +
                            "\"serving_desc\"" + SEP_COMMA +
                            " \"dish_description\"" + SEP_COMMA +
                            " \"serving_quantity\"" + SEP_COMMA +
                            " \"serving_unit\"" + SEP_COMMA +
                            " \"serving_type\"" +
                            " ) SELECT " +
                            "\"id\"" + SEP_COMMA +
                            "\"day_serial\"" + SEP_COMMA +
                            "\"datetime\"" + SEP_COMMA +
                            "\"meal\"" + SEP_COMMA +
                            "\"dish_id\"" + SEP_COMMA +
                            "\"dish_name\"" + SEP_COMMA +
                            "\"dish_name_locale\"" + SEP_COMMA +
                            "\"calories\"" + SEP_COMMA +
                            "\"carbohydrates\"" + SEP_COMMA +
                            "\"protein\"" + SEP_COMMA +
                            "\"fat\"" + SEP_COMMA +
                            "\"serving_weight\"" + SEP_COMMA +
                            "\"serving_desc\"" + SEP_COMMA +
                            " '' AS \"dish_description\"" + SEP_COMMA +
                            " 0 AS \"serving_quantity\"" + SEP_COMMA +
                            " '' AS \"serving_unit\"" + SEP_COMMA +
                            " '' AS \"serving_type\"" +
                            " FROM \"" + TEMP_TABLE_SUFFIX + "_nutrition_history\"";
                    db.execSQL(sql);
                } catch (Exception e) {
                    Timber.e(e);
                }
                // copies Nutrition Favourites data
                try {
                    // The same copy for favourites: meal and the dish fields are kept, and the
                    // four newer serving columns get '' or 0.
                    String sql = "INSERT INTO \"nutrition_favourites\" (" +
                            "\"id\"" + SEP_COMMA +
                            "\"meal\"" + SEP_COMMA +
                            "\"dish_id\"" + SEP_COMMA +
                            "\"dish_name\"" + SEP_COMMA +
                            "\"dish_name_locale\"" + SEP_COMMA +
                            "\"calories\"" + SEP_COMMA +
                            "\"carbohydrates\"" + SEP_COMMA +
                            "\"protein\"" + SEP_COMMA +
                            "\"fat\"" + SEP_COMMA +
                            "\"serving_weight\"" + SEP_COMMA +
                            "\"serving_desc\"" + SEP_COMMA +
                            " \"dish_description\"" + SEP_COMMA +
                            " \"serving_quantity\"" + SEP_COMMA +
                            " \"serving_unit\"" + SEP_COMMA +
                            " \"serving_type\"" +
                            " ) SELECT " +
                            "\"id\"" + SEP_COMMA +
                            "\"meal\"" + SEP_COMMA +
                            "\"dish_id\"" + SEP_COMMA +
                            "\"dish_name\"" + SEP_COMMA +
                            "\"dish_name_locale\"" + SEP_COMMA +
                            "\"calories\"" + SEP_COMMA +
                            "\"carbohydrates\"" + SEP_COMMA +
                            "\"protein\"" + SEP_COMMA +
                            "\"fat\"" + SEP_COMMA +
                            "\"serving_weight\"" + SEP_COMMA +
                            "\"serving_desc\"" + SEP_COMMA +
                            " '' AS \"dish_description\"" + SEP_COMMA +
                            " 0 AS \"serving_quantity\"" + SEP_COMMA +
                            " '' AS \"serving_unit\"" + SEP_COMMA +
                            " '' AS \"serving_type\"" +
                            " FROM \"" + TEMP_TABLE_SUFFIX + "_nutrition_favourites\"";
                    db.execSQL(sql);
                } catch (Exception e) {
                    Timber.e(e);
                }
                // deletes temporary tables
                db.execSQL("DROP TABLE IF EXISTS \"" + TEMP_TABLE_SUFFIX + "_nutrition_history\"");
                // Both temporary nutrition tables are removed whether or not their copies
                // succeeded.
                db.execSQL("DROP TABLE IF EXISTS \"" + TEMP_TABLE_SUFFIX + "_nutrition_favourites\"");
                upgradeToVersion = 18;
            } else if (upgradeToVersion == 18) {
                // *** days table changes ***
                // renames Days table to a temporary name
                db.execSQL("ALTER TABLE \"days\" RENAME TO \"" + TEMP_TABLE_SUFFIX + "_days\"");
                // creates Days table
                db.execSQL(DATABASE_CREATE_TABLE_DAYS);
                // Version 18 step reads the dieting goal and the protein correction once from the
                // profile. Like the sleep goal in the version 14 step, each is written as the same
                // literal on every day.
                Context context = GoLifeApplication.getContext();
                UserProfile userProfile = new UserProfile();
                NutritionGoal nutritionGoal = new NutritionGoal();
                // retrieves dieting factor from user profile
                int dietingFactor = userProfile.getDietingGoal(context);
                // NutritionGoal.getProteinCorrection turns the profile's protein goal into a
                // float, which is joined into the SQL text through Java's float-to-string
                // conversion.
                float proteinCorrection = nutritionGoal.getProteinCorrection(userProfile.getProteinGoal(context));
                // copies Days data
                try {
                    // Copies days with weight_factor set to 0 on every row, so addedWeight and
                    // addedWeightFromDefault can recognise unfilled rows by that 0.
                    String sql = "INSERT INTO \"days\" (" +
                            "\"serial\"" + SEP_COMMA +
                            "\"day\"" + SEP_COMMA +
                            "\"week\"" + SEP_COMMA +
                            "\"month\"" + SEP_COMMA +
                            "\"year\"" + SEP_COMMA +
                            "\"day_index\"" + SEP_COMMA +
                            "\"sleep_start\"" + SEP_COMMA +
                            "\"sleep_end\"" + SEP_COMMA +
                            "\"sleep_total\"" + SEP_COMMA +
                            "\"exercise\"" + SEP_COMMA +
                            "\"exercise_goal\"" + SEP_COMMA +
                            "\"calories\"" + SEP_COMMA +
                            "\"calories_goal\"" + SEP_COMMA +
                            "\"pedometer_steps\"" + SEP_COMMA +
                            "\"pedometer_distance\"" + SEP_COMMA +
                            "\"pedometer_calories\"" + SEP_COMMA +
                            "\"pedometer_active\"" + SEP_COMMA +
                            "\"sleepm_sleep\"" + SEP_COMMA +
                            "\"sleepm_wakeup\"" + SEP_COMMA +
                            "\"sleepm_sleep_minutes\"" + SEP_COMMA +
                            "\"sleepm_sleep_deep\"" + SEP_COMMA +
                            "\"sleepm_sleep_light\"" + SEP_COMMA +
                            "\"swim_seconds\"" + SEP_COMMA +
                            "\"swim_calories\"" + SEP_COMMA +
                            "\"swim_strokes\"" + SEP_COMMA +
                            "\"swim_style_unk_strokes\"" + SEP_COMMA +
                            "\"swim_style_free_strokes\"" + SEP_COMMA +
                            "\"swim_style_back_strokes\"" + SEP_COMMA +
                            "\"swim_style_frog_strokes\"" + SEP_COMMA +
                            "\"swim_style_bfly_strokes\"" + SEP_COMMA +
                            "\"eaten_calories\"" + SEP_COMMA +
                            "\"eaten_carbohydrates\"" + SEP_COMMA +
                            "\"eaten_protein\"" + SEP_COMMA +
                            "\"eaten_fat\"" + SEP_COMMA +
                            "\"eaten_calories_goal\"" + SEP_COMMA +
                            "\"eaten_carbohydrates_goal\"" + SEP_COMMA +
                            "\"eaten_protein_goal\"" + SEP_COMMA +
                            "\"eaten_fat_goal\"" + SEP_COMMA +
                            "\"bmr_calories_goal\"" + SEP_COMMA +
                            "\"drinked_water\"" + SEP_COMMA +
                            "\"drinked_water_goal\"" + SEP_COMMA +
                            "\"bmr_calories\"" + SEP_COMMA +
                            "\"sleep_goal\"" + SEP_COMMA +
                            "\"avg_weight\"" + SEP_COMMA +
                            "\"weight_factor\"" + SEP_COMMA +
                            "\"dieting_factor\"" + SEP_COMMA +
                            "\"protein_factor\"" +
                            ") SELECT " +
                            "\"serial\"" + SEP_COMMA +
                            "\"day\"" + SEP_COMMA +
                            "\"week\"" + SEP_COMMA +
                            "\"month\"" + SEP_COMMA +
                            "\"year\"" + SEP_COMMA +
                            "\"day_index\"" + SEP_COMMA +
                            "\"sleep_start\"" + SEP_COMMA +
                            "\"sleep_end\"" + SEP_COMMA +
                            "\"sleep_total\"" + SEP_COMMA +
                            "\"exercise\"" + SEP_COMMA +
                            "\"exercise_goal\"" + SEP_COMMA +
                            "\"calories\"" + SEP_COMMA +
                            "\"calories_goal\"" + SEP_COMMA +
                            "\"pedometer_steps\"" + SEP_COMMA +
                            "\"pedometer_distance\"" + SEP_COMMA +
                            "\"pedometer_calories\"" + SEP_COMMA +
                            "\"pedometer_active\"" + SEP_COMMA +
                            "\"sleepm_sleep\"" + SEP_COMMA +
                            "\"sleepm_wakeup\"" + SEP_COMMA +
                            "\"sleepm_sleep_minutes\"" + SEP_COMMA +
                            "\"sleepm_sleep_deep\"" + SEP_COMMA +
                            "\"sleepm_sleep_light\"" + SEP_COMMA +
                            "\"swim_seconds\"" + SEP_COMMA +
                            "\"swim_calories\"" + SEP_COMMA +
                            "\"swim_strokes\"" + SEP_COMMA +
                            "\"swim_style_unk_strokes\"" + SEP_COMMA +
                            "\"swim_style_free_strokes\"" + SEP_COMMA +
                            "\"swim_style_back_strokes\"" + SEP_COMMA +
                            "\"swim_style_frog_strokes\"" + SEP_COMMA +
                            "\"swim_style_bfly_strokes\"" + SEP_COMMA +
                            "\"eaten_calories\"" + SEP_COMMA +
                            "\"eaten_carbohydrates\"" + SEP_COMMA +
                            "\"eaten_protein\"" + SEP_COMMA +
                            "\"eaten_fat\"" + SEP_COMMA +
                            "\"eaten_calories_goal\"" + SEP_COMMA +
                            "\"eaten_carbohydrates_goal\"" + SEP_COMMA +
                            "\"eaten_protein_goal\"" + SEP_COMMA +
                            "\"eaten_fat_goal\"" + SEP_COMMA +
                            "\"bmr_calories_goal\"" + SEP_COMMA +
                            "\"drinked_water\"" + SEP_COMMA +
                            "\"drinked_water_goal\"" + SEP_COMMA +
                            "\"bmr_calories\"" + SEP_COMMA +
                            "\"sleep_goal\"" + SEP_COMMA +
                            "\"avg_weight\"" + SEP_COMMA +
                            "0 AS \"weight_factor\"" + SEP_COMMA +
                            dietingFactor + " AS  \"dieting_factor\"" + SEP_COMMA +
                            proteinCorrection + " AS  \"protein_factor\"" +
                            " FROM \"" + TEMP_TABLE_SUFFIX + "_days\"";
                    db.execSQL(sql);
                } catch (Exception e) {
                    Timber.e(e);
                }
                // drops old Days temporary table
                db.execSQL("DROP TABLE IF EXISTS \"" + TEMP_TABLE_SUFFIX + "_days\"");
                // The order of the two passes matters. addedWeight first sets weight_factor from
                // each day's average weight, and only then can addedWeightFromDefault find
                // neighbours with a positive value. In the reverse order, every day without a
                // measurement would fall back to the profile weight.
                this.addedWeight(db);
                this.addedWeightFromDefault(db);

                // saves marker date for update
                LocalDate today = new LocalDate();
                // Records this step in metadata under the key updateToV2, with today's date as
                // yyyy-MM-dd text from LocalDate.toString.
                ContentValues contentValues = new ContentValues();
                contentValues.put("key", "updateToV2");
                contentValues.put("value", today.toString());
                // db.insert reports a failure by returning -1 instead of throwing, so a marker
                // that cannot be written does not stop the step.
                db.insert("metadata", null, contentValues);

                upgradeToVersion = 19;
            } else if (upgradeToVersion == 19) {
                // re-creates Daily Heart Viability History table
                db.execSQL("DROP TABLE IF EXISTS \"heart_viability_history\"");
                // Version 19 step: replaces heart_viability_history with an empty table built from
                // the current statement.
                db.execSQL(DATABASE_CREATE_TABLE_HEART_VIABILITY_HISTORY);
                upgradeToVersion = 20;
            } else if (upgradeToVersion == 20) {
                // re-creates ECG History table
                db.execSQL("DROP TABLE IF EXISTS \"ecg_history\"");
                // Version 20 step: replaces ecg_history the same way and reaches version 21, the
                // current DATABASE_VERSION, which ends the loop.
                db.execSQL(DATABASE_CREATE_TABLE_ECG_HISTORY);
                upgradeToVersion = 21;
            }
        }
    }

    /**
     * Replaces the framework method with an empty body, so opening a file whose stored version is
     * higher than DATABASE_VERSION leaves every table as it is and records the lower version. The
     * framework's own implementation would throw instead.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
