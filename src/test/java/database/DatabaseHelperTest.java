/*
 * Checks the upgrade from a version 1 database. A fresh database first gives the reference list of
 * tables and columns. A version 1 schema with two days, a workout and two weighings is then
 * written in its place. Opening it through DatabaseHelper must upgrade it to version 21, with the
 * same columns as the fresh one, while keeping the rows.
 */
package database;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import it.brilavik.golife.AppRun;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    /**
     * Turns any query into one string per row, with the columns joined by single spaces. A NULL in
     * a column after the first shows as "null".
     */
    private static List<String> rows(String sql) {
        List<String> rows = new ArrayList<>();
        try (Cursor c = DatabaseHelper.instance().getReadableDatabase().rawQuery(sql, null)) {
            while (c.moveToNext()) {
                StringBuilder row = new StringBuilder(c.getString(0));
                for (int i = 1; i < c.getColumnCount(); i++) row.append(' ').append(c.getString(i));
                rows.add(row.toString());
            }
        }
        return rows;
    }

    /**
     * Lists one row per app table with its column names. The internal sqlite tables and
     * android_metadata are excluded, and ordering by name makes two schemas comparable as lists.
     */
    private static final String COLUMNS = "SELECT m.name, group_concat(p.name) FROM sqlite_master m, pragma_table_info(m.name) p "
            + "WHERE m.type = 'table' AND m.name NOT LIKE 'sqlite%' AND m.name NOT LIKE 'android%' GROUP BY m.name ORDER BY m.name";

    @Test
    public void aVersion1DatabaseIsUpgradedToTheNewSchemaKeepingItsDaysWorkoutsAndWeights() {
        AppRun.saveProfile();
        AppRun.newDatabase();
        List<String> fresh = rows(COLUMNS);
        assertEquals(13, fresh.size());
        // Builds the old schema at the path that DatabaseHelper opens next, as the later
        // assertions on its rows show.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(AppRun.noDatabase(), null);
        old.execSQL("CREATE TABLE days (serial INTEGER PRIMARY KEY AUTOINCREMENT, day TEXT, week INTEGER, month INTEGER, year INTEGER, sleep_start TEXT, "
                + "sleep_end TEXT, sleep_total INTEGER, exercise INTEGER, exercise_goal INTEGER, calories INTEGER, calories_goal INTEGER, pedometer_steps INTEGER, "
                + "pedometer_distance INTEGER, pedometer_calories INTEGER, pedometer_active INTEGER, sleepm_sleep TEXT, sleepm_wakeup TEXT, "
                + "sleepm_sleep_minutes TEXT, sleepm_sleep_deep INTEGER, sleepm_sleep_light INTEGER)");
        old.execSQL("CREATE TABLE exercise (id INTEGER PRIMARY KEY AUTOINCREMENT, day_serial INTEGER, ingestion INTEGER, datetime TEXT, activity INTEGER, "
                + "duration REAL, calories INTEGER, tape TEXT, has_gps INTEGER, distance REAL, spees REAL, min_speed REAL, max_speed REAL, has_hr INTEGER, "
                + "average_hr INTEGER, min_hr INTEGER, max_hr INTEGER, has_skiprope INTEGER, skiprope_moves INTEGER, skiprope_avg_rpm INTEGER, "
                + "has_dumbell INTEGER, dumbbell_moves INTEGER, has_cadence INTEGER, cadence_crunk INTEGER, cadence_crunk_average INTEGER, extended BLOB)");
        old.execSQL("CREATE TABLE metadata (key TEXT, value TEXT)");
        old.execSQL("CREATE TABLE pedometer_activity_history (datetime TEXT, mode INTEGER, steps INTEGER, minutes INTEGER, calories INTEGER, distance INTEGER, day_serial INTEGER)");
        old.execSQL("CREATE TABLE sleepm_sleep_history (day_serial INTEGER, datetime TEXT, sleep_status INTEGER, sleep_duration INTEGER)");
        old.execSQL("CREATE TABLE heartm_hr_history (day_serial INTEGER, datetime TEXT, hrm INTEGER)");
        old.execSQL("CREATE TABLE body_composition_history (id INTEGER PRIMARY KEY AUTOINCREMENT, date TEXT, day INTEGER, month INTEGER, year INTEGER, "
                + "weight REAL, bmi REAL, bmr REAL, total_fat REAL, subc_fat REAL, abd_fat REAL, muscle REAL, protein REAL, water REAL, bone_mass REAL, impendance INTEGER)");
        old.execSQL("INSERT INTO days (day, week, month, year, sleep_total, exercise, calories, pedometer_steps, sleepm_sleep_deep) "
                + "VALUES ('2015-06-10', 0, 6, 2015, 420, 45, 400, 9000, 90), ('2015-06-11', 0, 6, 2015, 400, 0, 0, 7000, 80)");
        old.execSQL("INSERT INTO exercise (day_serial, ingestion, datetime, activity, duration, calories, has_gps, distance, spees, has_dumbell) "
                + "VALUES (1, 1, '2015-06-10T18:30:00.000', 25, 45, 400, 1, 7.5, 10, 0)");
        old.execSQL("INSERT INTO body_composition_history (date, day, month, year, weight) VALUES ('2015-06-10T08:00:00.000', 10, 6, 2015, 70), "
                + "('2015-06-10T20:00:00.000', 10, 6, 2015, 71)");
        // Marking the file as version 1 makes the helper's open run the upgrade from 1 to 21. The
        // file is closed first so the helper opens it anew.
        old.setVersion(1);
        old.close();

        assertEquals(21, DatabaseHelper.instance().getReadableDatabase().getVersion());
        assertEquals(fresh, rows(COLUMNS));
        // The stored week 0 is recalculated: 2015-06-10 falls in week 24. Consecutive days get
        // consecutive day_index values. The first day averages its two weighings, 70 and 71, to
        // 70.5. The second day has no weighing, so its avg_weight is 0, but it keeps 70.5 as
        // weight_factor.
        assertEquals("[1 2015-06-10 24 5273 420 9000 0 70.5 70.5, 2 2015-06-11 24 5274 400 7000 0 0 70.5]",
                rows("SELECT serial, day, week, day_index, sleep_total, pedometer_steps, sleepm_sleep_deep, avg_weight, weight_factor FROM days").toString());
        // The old spees value now sits in the speed column, and the new strava_id column reads 0.
        assertEquals("[1 1 25 45 400 7.5 10 0]", rows("SELECT id, day_serial, activity, duration, calories, distance, speed, strava_id FROM exercise").toString());
        // The upgrade records its key with the date it ran, so the expected value uses today's
        // date.
        assertEquals("[updateToV2 " + new LocalDate() + "]", rows("SELECT key, value FROM metadata").toString());

        DayData day = DayData.openDay(new LocalDate(2015, 6, 10).toDate(), AppRun.app(), false);
        // Activity 25 of the old row maps to the Running type.
        assertEquals("Running", day.getWorkouts(AppRun.app()).get(0).getActivityType().getTitle());
        assertEquals(70.5f, day.getAvgWeight(), 0);
    }
}
