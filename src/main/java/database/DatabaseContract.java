/*
 * Gathers the SQLite table, column and index name strings used by the app's database code, grouped
 * by table into nested classes that each implement Android's BaseColumns. No class here holds
 * state or runs code. Every member is a compile-time String constant, read through its class, as
 * in DatabaseContract.DaysTable.COLUMN_NAME_DAY, and javac inlines the value wherever it is used.
 * Each name is spelled once here. SQLite sees the string value, not the constant's Java name, so
 * renaming a constant leaves the schema alone while editing a value changes the column the code
 * asks for.
 */
package database;

import android.provider.BaseColumns;

/**
 * Declared final so it cannot be subclassed; it has no members of its own beyond the nested
 * classes and acts only as a namespace for them.
 */
public final class DatabaseContract {

    /**
     * Column names for the days table. Through BaseColumns it also inherits _ID ("_id") and _COUNT
     * ("_count"), which are separate names from every column declared below.
     */
    public static abstract class DaysTable implements BaseColumns {
        /**
         * TABLE_NAME is the string to pass as the table argument of SQLiteDatabase calls such as
         * query or insert, or to use in raw SQL.
         */
        public static final String TABLE_NAME = "days";
        /**
         * The value is "serial", while the history tables below name their per-day column
         * "day_serial". Because the strings differ, SQL that compares the two must spell out both,
         * for example days.serial = exercise.day_serial.
         */
        public static final String COLUMN_NAME_SERIAL = "serial"; //- index for checking
        /**
         * Unlike its neighbours this carries an INDEX_ prefix. Passing it as a column name in a
         * projection or ContentValues would ask SQLite for a column "days_day" that this class
         * does not declare.
         */
        public static final String INDEX_DAYS_DAY = "days_day";
        /**
         * With zero-padded parts, plain string comparison in SQL follows date order: month "09"
         * sorts before "10" because '0' < '1'. Without the padding, "9" would sort after "10".
         */
        public static final String COLUMN_NAME_DAY = "day"; //yyyy-mm-dd
        /**
         * year, month and week sit beside the day string. Nothing here keeps them in step with it,
         * so code that writes a row must fill them together.
         */
        public static final String COLUMN_NAME_YEAR = "year";
        public static final String COLUMN_NAME_MONTH = "month";
        public static final String COLUMN_NAME_WEEK = "week";
        public static final String COLUMN_NAME_DAY_INDEX = "day_index";
        /**
         * The sleepm_ columns here and the sleep_ columns further down are distinct strings. They
         * are separate columns, and writing one group leaves the other unchanged.
         */
        public static final String COLUMN_NAME_SLEEPM_SLEEP = "sleepm_sleep";
        public static final String COLUMN_NAME_SLEEPM_SLEEP_DEEP = "sleepm_sleep_deep";
        public static final String COLUMN_NAME_SLEEPM_SLEEP_LIGHT = "sleepm_sleep_light";
        public static final String COLUMN_NAME_SLEEPM_SLEEP_MINUTES = "sleepm_sleep_minutes";
        public static final String COLUMN_NAME_SLEEPM_WAKEUP = "sleepm_wakeup";
        /**
         * From here to calories_goal, each value column has a _goal column with the same prefix,
         * so a value and its target come from the same row.
         */
        public static final String COLUMN_NAME_DRINKED_WATER = "drinked_water";
        public static final String COLUMN_NAME_DRINKED_WATER_GOAL = "drinked_water_goal";
        public static final String COLUMN_NAME_EATEN_CALORIES = "eaten_calories";
        public static final String COLUMN_NAME_EATEN_CALORIES_GOAL = "eaten_calories_goal";
        public static final String COLUMN_NAME_EATEN_CARBOHYDRATES = "eaten_carbohydrates";
        public static final String COLUMN_NAME_EATEN_CARBOHYDRATES_GOAL = "eaten_carbohydrates_goal";
        public static final String COLUMN_NAME_EATEN_PROTEIN = "eaten_protein";
        public static final String COLUMN_NAME_EATEN_PROTEIN_GOAL = "eaten_protein_goal";
        public static final String COLUMN_NAME_EATEN_FAT = "eaten_fat";
        public static final String COLUMN_NAME_EATEN_FAT_GOAL = "eaten_fat_goal";
        public static final String COLUMN_NAME_EXERCISE = "exercise"; //calories exercising
        public static final String COLUMN_NAME_EXERCISE_GOAL = "exercise_goal"; //calories exercising
        public static final String COLUMN_NAME_BMR_CALORIES = "bmr_calories";
        public static final String COLUMN_NAME_BMR_CALORIES_GOAL = "bmr_calories_goal";
        /**
         * The string "calories" is also a column in ExerciseTable, so SQL that joins the two
         * tables must qualify it by table, or SQLite reports an ambiguous column name.
         */
        public static final String COLUMN_NAME_CALORIES = "calories";
        public static final String COLUMN_NAME_CALORIES_GOAL = "calories_goal";

        public static final String COLUMN_NAME_DIETING_FACTOR = "dieting_factor";
        public static final String COLUMN_NAME_PROTEIN_FACTOR = "protein_factor";
        public static final String COLUMN_NAME_WEIGHT_FACTOR = "weight_factor";
        public static final String COLUMN_NAME_AVG_WEIGHT = "avg_weight";
        public static final String COLUMN_NAME_SLEEP_START = "sleep_start";
        public static final String COLUMN_NAME_SLEEP_END = "sleep_end";
        public static final String COLUMN_NAME_SLEEP_TOTAL = "sleep_total";
        public static final String COLUMN_NAME_SLEEP_GOAL = "sleep_goal";

        /**
         * The constants are spelled SWIMM, but the stored strings begin with swim_. Searching SQL
         * text or a schema dump therefore needs the string values, not the Java names.
         */
        public static final String COLUMN_NAME_SWIMM_SWIM_SECONDS = "swim_seconds";
        public static final String COLUMN_NAME_SWIMM_SWIM_STROKES = "swim_strokes";
        public static final String COLUMN_NAME_SWIMM_SWIM_CALORIES = "swim_calories";
        /**
         * Five per-style stroke columns. Their strings follow the pattern swim_style_..._strokes,
         * while the constant names end in three-letter suffixes.
         */
        public static final String COLUMN_NAME_SWIMM_SWIM_STROKES_FRG ="swim_style_frog_strokes";
        public static final String COLUMN_NAME_SWIMM_SWIM_STROKES_FRE ="swim_style_free_strokes";
        public static final String COLUMN_NAME_SWIMM_SWIM_STROKES_BAK ="swim_style_back_strokes";
        public static final String COLUMN_NAME_SWIMM_SWIM_STROKES_BFL ="swim_style_bfly_strokes";
        public static final String COLUMN_NAME_SWIMM_SWIM_STROKES_UNK ="swim_style_unk_strokes";

        /**
         * PedometerActivityHistoryTable uses the bare strings steps, calories and distance instead
         * of these pedometer_ prefixed ones, so the two tables cannot share one column constant.
         */
        public static final String COLUMN_NAME_PEDOMETER_ACTIVE = "pedometer_active";
        public static final String COLUMN_NAME_PEDOMETER_STEPS = "pedometer_steps";
        public static final String COLUMN_NAME_PEDOMETER_CALORIES = "pedometer_calories";
        public static final String COLUMN_NAME_PEDOMETER_DISTANCE = "pedometer_distance";

    }


    /**
     * This class has both the inherited _ID ("_id") and its own COLUMN_NAME_ID ("id"). They name
     * different columns, so using one where the other is meant selects the wrong column or fails
     * with "no such column".
     */
    public static abstract class ExerciseTable implements BaseColumns {
        public static final String TABLE_NAME = "exercise";
        public static final String COLUMN_NAME_ID = "id";
        public static final String COLUMN_NAME_DATETIME = "datetime";
        /**
         * Like INDEX_DAYS_DAY, this is not a COLUMN_NAME_ constant and does not belong in
         * projections or ContentValues.
         */
        public static final String INDEX_EXERCISE_DAY = "exercise_day";
        public static final String COLUMN_NAME_DAY_SERIAL = "day_serial";
        public static final String COLUMN_NAME_ACTIVITY = "activity";
        public static final String COLUMN_NAME_EXTENDED = "extended";
        public static final String COLUMN_NAME_DURATION = "duration";
        public static final String COLUMN_NAME_DISTANCE = "distance";
        /**
         * COLUMN_NAME_CALORIES is declared in several classes here. Statically importing more than
         * one makes unqualified uses ambiguous, which fails to compile, so refer to it through its
         * class.
         */
        public static final String COLUMN_NAME_CALORIES = "calories";
        public static final String COLUMN_NAME_ELEVATION_GAIN = "elevation_gain";
        public static final String COLUMN_NAME_ELEVATION_MAX = "elevation_max";
        public static final String COLUMN_NAME_ELEVATION_MIN = "elevation_min";
        public static final String COLUMN_NAME_HAS_GPS = "has_gps";
        public static final String COLUMN_NAME_HAS_HR = "has_hr";
        //reserved for dumbbell and skiprope to detect presence when parsing
        public static final String COLUMN_NAME_HAS_DUMBBELL = "has_dumbbell";
        public static final String COLUMN_NAME_HAS_SKIPROPE = "has_skiprope";
        public static final String COLUMN_NAME_HAS_CADENCE = "has_cadence";
        /**
         * The constant name ends in SWIMM, but the stored column is has_swim.
         */
        public static final String COLUMN_NAME_HAS_SWIMM = "has_swim";
        /**
         * The strings average_hr, min_hr and max_hr are repeated in ExerciseLapsTable, so a join
         * of exercise and lap rows needs table-qualified names.
         */
        public static final String COLUMN_NAME_AVERAGE_HR = "average_hr";
        public static final String COLUMN_NAME_MIN_HR = "min_hr";
        public static final String COLUMN_NAME_MAX_HR = "max_hr";
        public static final String COLUMN_NAME_MIN_SPEED = "min_speed";
        public static final String COLUMN_NAME_MAX_SPEED = "max_speed";
        public static final String COLUMN_NAME_SPEED = "speed";
        public static final String COLUMN_NAME_STEPS = "steps";
        public static final String COLUMN_NAME_CADENCE_CRUNK = "cadence_crunk";
        public static final String COLUMN_NAME_CADENCE_CRUNK_AVERAGE = "cadence_crunk_average";
        public static final String COLUMN_NAME_DUMBBELL_MOVES = "dumbbell_moves";
        public static final String COLUMN_NAME_SKIPROPE_MOVES = "skiprope_moves";
        public static final String COLUMN_NAME_SKIPROPE_AVG_RPM = "skiprope_avg_rpm";
        public static final String COLUMN_NAME_INGESTION = "ingestion";
        public static final String COLUMN_NAME_TAPE = "tape";
        public static final String COLUMN_NAME_SWIMM_TOTAL_STROKES = "swim_total_strokes";
        public static final String COLUMN_NAME_SWIMM_POOLS_DONE = "swim_pools_done";
        public static final String COLUMN_NAME_SWIMM_POOL_SIZE = "swim_pool_size";
        public static final String COLUMN_NAME_SWIMM_TOTAL_LAPS = "swim_total_laps";
        public static final String COLUMN_NAME_STRAVA_ID = "strava_id"; //strava ID

        public static final String COLUMN_NAME_SWIMM_MAIN_STYLE= "swim_main_style";
        public static final String COLUMN_NAME_SWIMM_WORKOUT_MODE = "swim_workout_mode";

        public static final String COLUMN_NAME_SWIMM_IS_SWIMMING = "swim_is_swimming";
    }
    /**
     * Its id, duration, distance, speed and elevation_gain strings match ExerciseTable's. Its
     * exercise_id string matches GpsHistoryTracks and SwimHistoryLaps. Queries spanning these
     * tables therefore need table qualifiers.
     */
    public static abstract class ExerciseLapsTable implements BaseColumns {
        public static final String COLUMN_NAME_ID = "id";
        public static final String COLUMN_NAME_EXERCISE_ID = "exercise_id";
        public static final String COLUMN_NAME_LAP_NUMBER = "lap_number";
        public static final String COLUMN_NAME_DURATION = "duration";
        public static final String COLUMN_NAME_DISTANCE = "distance";
        public static final String COLUMN_NAME_AVERAGE_HR = "average_hr";
        public static final String COLUMN_NAME_MIN_HR = "min_hr";
        public static final String COLUMN_NAME_MAX_HR = "max_hr";
        public static final String COLUMN_NAME_SPEED = "speed";
        public static final String COLUMN_NAME_ELEVATION_GAIN = "elevation_gain";
        public static final String COLUMN_NAME_ELEVATION_DELTA = "elevation_delta";
    }
    /**
     * A generic key/value table. Besides the inherited BaseColumns names it declares only these
     * two columns, so each stored entry is one row found by its key string.
     */
    public static abstract class MetadataTable implements BaseColumns {
        public static final String TABLE_NAME = "metadata";
        public static final String COLUMN_NAME_VALUE = "value";
        public static final String COLUMN_NAME_KEY = "key";
    }

    /**
     * minutes and mode appear in no other class here, so they need no qualifier when this table is
     * joined with another.
     */
    public static abstract class PedometerActivityHistoryTable implements BaseColumns {
        public static final String TABLE_NAME = "pedometer_activity_history";
        public static final String COLUMN_NAME_DAY_SERIAL = "day_serial";
        public static final String COLUMN_NAME_DATETIME = "datetime";
        public static final String COLUMN_NAME_STEPS = "steps";
        public static final String COLUMN_NAME_MINUTES = "minutes";
        public static final String COLUMN_NAME_MODE = "mode";
        public static final String COLUMN_NAME_CALORIES = "calories";
        public static final String COLUMN_NAME_DISTANCE = "distance";
    }

    /**
     * sleep_status and sleep_duration are unique to this class. DaysTable uses sleep_total and the
     * sleepm_ columns instead, so none of these names line up across the two tables.
     */
    public static abstract class SleepmSleepHistoryTable implements BaseColumns {
        public static final String TABLE_NAME = "sleepm_sleep_history";
        public static final String COLUMN_NAME_DAY_SERIAL = "day_serial";
        public static final String COLUMN_NAME_DATETIME = "datetime";
        public static final String COLUMN_NAME_SLEEP_STATUS = "sleep_status";
        public static final String COLUMN_NAME_SLEEP_DURATION = "sleep_duration";
    }

    /**
     * Like the sleep and pedometer history tables, rows carry day_serial and datetime beside the
     * measurement, so they can be filtered by day or by time.
     */
    public static abstract class HeartmHrHistoryTable implements BaseColumns {
        public static final String TABLE_NAME = "heartm_hr_history";
        public static final String COLUMN_NAME_DAY_SERIAL = "day_serial";
        public static final String COLUMN_NAME_DATETIME = "datetime";
        public static final String COLUMN_NAME_HRM = "hrm";
    }


    public static abstract class BodyCompositionHistoryTable implements BaseColumns {
        public static final String TABLE_NAME = "body_composition_history";
        public static final String COLUMN_NAME_ID = "id";
        /**
         * Here "day" is a separate column from "date", and the existing comment marks date, not
         * day, as yyyy-mm-dd. DaysTable uses "day" for the yyyy-mm-dd string, so the same column
         * name need not hold the same format in both tables.
         */
        public static final String COLUMN_NAME_DAY = "day";
        public static final String COLUMN_NAME_YEAR = "year";
        public static final String COLUMN_NAME_MONTH = "month";
        public static final String COLUMN_NAME_DATE = "date"; //yyyy-mm-dd
        public static final String COLUMN_NAME_TOTAL_FAT = "total_fat";
        public static final String COLUMN_NAME_SUBC_FAT = "subc_fat";
        public static final String COLUMN_NAME_ABD_FAT = "abd_fat";
        public static final String COLUMN_NAME_BMI = "bmi";
        public static final String COLUMN_NAME_BMR = "bmr";
        public static final String COLUMN_NAME_BONE_MASS = "bone_mass";
        public static final String COLUMN_NAME_IMPENDANCE = "impendance";
        public static final String COLUMN_NAME_MUSCLE = "muscle";
        public static final String COLUMN_NAME_PROTEIN = "protein";
        public static final String COLUMN_NAME_WATER = "water";
        public static final String COLUMN_NAME_WEIGHT = "weight";
    }

    public abstract static class HeartViabilityHistoryTable implements BaseColumns {
        public static final String TABLE_NAME = "heart_viability_history";
        public static final String COLUMN_NAME_ID = "id";
        public static final String COLUMN_NAME_DATETIME = "datetime";
        public static final String COLUMN_NAME_MEAN_HRV = "mean_hrv";
        public static final String COLUMN_NAME_SORTER = "sorter";
        public static final String COLUMN_NAME_FATIGUE = "fatigue";
        /**
         * These three are the only upper-case column strings in the contract. SQLite matches
         * identifiers case-insensitively in SQL, but Java code that compares column names as
         * strings must use these exact constants.
         */
        public static final String COLUMN_NAME_SDNN = "SDNN";
        public static final String COLUMN_NAME_PNN50 = "PNN50";
        public static final String COLUMN_NAME_RMSSD = "RMSSD";
        public static final String COLUMN_NAME_DAY_SERIAL = "day_serial";
    }

    /**
     * No track points are kept in this table. Each row ties an exercise_id to a filename string.
     */
    public static abstract class GpsHistoryTracks implements BaseColumns {
        public static final String TABLE_NAME = "gps_history_tracks";
        public static final String COLUMN_NAME_ID = "id";
        public static final String COLUMN_NAME_EXERCISE_ID = "exercise_id";
        public static final String COLUMN_NAME_FILENAME = "filename";
    }


    /**
     * Like GpsHistoryTracks, rows hold a filename string, here alongside avg_bpm, datetime and
     * day_serial.
     */
    public static abstract class ECGHistoryTable implements BaseColumns {
        public static final String TABLE_NAME = "ecg_history";
        public static final String COLUMN_NAME_ID = "id";
        public static final String COLUMN_NAME_DATETIME = "datetime";
        public static final String COLUMN_NAME_AVG_BPM = "avg_bpm";
        public static final String COLUMN_NAME_FILENAME = "filename";
        public static final String COLUMN_NAME_DAY_SERIAL = "day_serial";
    }

    /**
     * Declares every column string of NutritionFavouriteTable plus day_serial and datetime.
     * ContentValues built with one class's constants therefore fit the other's shared columns, for
     * example when copying a favourite into history.
     */
    public static abstract class NutritionHistoryTable implements BaseColumns {
        public static final String TABLE_NAME = "nutrition_history";
        public static final String COLUMN_NAME_ID = "id";
        public static final String COLUMN_NAME_DAY_SERIAL = "day_serial";
        public static final String COLUMN_NAME_DATETIME = "datetime";
        public static final String COLUMN_NAME_DISH_ID = "dish_id";
        public static final String COLUMN_NAME_DISH_NAME = "dish_name";
        public static final String COLUMN_NAME_DISH_NAME_LOCALE = "dish_name_locale";
        /**
         * The constant ends in DESCRIPTOR, but the column string is dish_description, in both
         * nutrition tables.
         */
        public static final String COLUMN_NAME_DISH_DESCRIPTOR = "dish_description";
        public static final String COLUMN_NAME_SERVING_DESC = "serving_desc"; //300kcal or 200 grams etc
        public static final String COLUMN_NAME_SERVING_QUANTITY = "serving_quantity"; //number of servings
        public static final String COLUMN_NAME_SERVING_UNIT = "serving_unit"; //g or kcal or glass etc
        public static final String COLUMN_NAME_SERVING_TYPE = "serving_type"; // 1=gramm, datatype is 2
        public static final String COLUMN_NAME_MEAL = "meal"; //requested meal for item. can be 0 1 2 3
        public static final String COLUMN_NAME_CALORIES = "calories";
        public static final String COLUMN_NAME_PROTEIN = "protein";
        public static final String COLUMN_NAME_CARBOHYDRATES = "carbohydrates";
        public static final String COLUMN_NAME_FAT = "fat";
        public static final String COLUMN_NAME_SERVING_WEIGHT = "serving_weight";
    }

    /**
     * Same column strings as NutritionHistoryTable without day_serial and datetime, so a favourite
     * row carries no day or time of its own.
     */
    public static abstract class NutritionFavouriteTable implements BaseColumns {
        public static final String TABLE_NAME = "nutrition_favourites";
        public static final String COLUMN_NAME_ID = "id";
        public static final String COLUMN_NAME_DISH_ID = "dish_id";
        public static final String COLUMN_NAME_DISH_NAME = "dish_name";
        public static final String COLUMN_NAME_DISH_NAME_LOCALE = "dish_name_locale";
        public static final String COLUMN_NAME_DISH_DESCRIPTOR = "dish_description";
        public static final String COLUMN_NAME_SERVING_DESC = "serving_desc"; //300kcal or 200 grams etc
        public static final String COLUMN_NAME_SERVING_QUANTITY = "serving_quantity"; //number of servings
        public static final String COLUMN_NAME_SERVING_UNIT = "serving_unit"; //g or kcal or glass etc
        public static final String COLUMN_NAME_SERVING_TYPE = "serving_type"; // 1=gramm, datatype is 2
        public static final String COLUMN_NAME_MEAL = "meal"; //requested meal for item. can be 0 1 2 3
        public static final String COLUMN_NAME_CALORIES = "calories";
        public static final String COLUMN_NAME_PROTEIN = "protein";
        public static final String COLUMN_NAME_CARBOHYDRATES = "carbohydrates";
        public static final String COLUMN_NAME_FAT = "fat";
        public static final String COLUMN_NAME_SERVING_WEIGHT = "serving_weight";
    }
    /**
     * Per-lap swim rows carrying exercise_id and lap_number. Its other columns take a lap_ prefix
     * (lap_calories, lap_seconds, lap_strokes, lap_style), so it shares only id, exercise_id and
     * lap_number with ExerciseLapsTable.
     */
    public static abstract class SwimHistoryLaps implements BaseColumns {
        public static final String TABLE_NAME = "swim_history_laps";
        public static final String COLUMN_NAME_ID = "id";
        public static final String COLUMN_NAME_EXERCISE_ID = "exercise_id";
        public static final String COLUMN_NAME_LAP_NUMBER = "lap_number";
        public static final String COLUMN_NAME_LAP_CALORIES = "lap_calories";
        public static final String COLUMN_NAME_LAP_SECONDS = "lap_seconds";
        public static final String COLUMN_NAME_LAP_STROKES = "lap_strokes";
        public static final String COLUMN_NAME_LAP_STYLE= "lap_style";
    }
}
