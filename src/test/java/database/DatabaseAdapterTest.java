/*
 * Tests the database adapter in both directions. The first test writes a tracker sync (pedometer
 * totals with hourly entries, a night's sleep with its phases, heart rate samples) and reads it
 * back through the adapter's queries and DayData. The second checks that a day's nutrition goals
 * come from the saved profile, rise with a workout and return to their old values when the workout
 * is deleted. Each test starts from AppRun.saveProfile and a new database from AppRun.newDatabase.
 */
package database;

import static org.junit.Assert.assertEquals;

import bluetooth.driver.beat.ActivitySyncData;
import bluetooth.driver.beat.HeartRateSyncData;
import bluetooth.driver.beat.SleepSyncData;

import it.brilavik.golife.AppRun;
import it.brilavik.golife.menu.NutritionGoal;

import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DatabaseAdapterTest {

    private static final LocalDate DAY = new LocalDate(2025, 3, 3);

    @Test
    public void aTrackerSyncIsStoredWithItsHistoriesAndReadBack() {
        AppRun.saveProfile();
        DatabaseAdapter db = AppRun.newDatabase();
        Date midnight = DAY.toDate();
        // As the assertion below shows, entry n is stored at hour n-1 after midnight: entry 1 at
        // 00:00 with 1000 steps, entry 2 at 01:00 with 2000.
        db.updatePedometerStats(midnight, 3000, 2100, 120, 25, 20, 150, Arrays.asList(
                new ActivitySyncData.Entry(1, 1000, 10, 40, 700, 60), new ActivitySyncData.Entry(2, 2000, 15, 80, 1400, 60)));
        // Sleep starts at 23:00 on the day before the synced day.
        LocalDateTime sleep = DAY.minusDays(1).toLocalDateTime(new LocalTime(23, 0));
        db.updateSleepMonitorStats(midnight, sleep.toDate(), sleep.plusMinutes(420).toDate(), 420, 120, 300, Arrays.asList(
                new SleepSyncData.Entry(1, 300), new SleepSyncData.Entry(2, 120)));
        // The first value adds minutes to the previous sample's time: 5 gives 00:05, then 10 more
        // gives 00:15.
        db.updateHeartRateHistory(midnight, Arrays.asList(new HeartRateSyncData.Entry(5, 60), new HeartRateSyncData.Entry(10, 90)));

        assertEquals(3000, db.getPedometerStepsForDate(midnight));
        assertEquals(420, db.getSleepMinutesForDate(midnight));
        assertEquals("[{date=2025-03-03T00:00:00.000, minutes=10, steps=1000}, {date=2025-03-03T01:00:00.000, minutes=15, steps=2000}]",
                db.getAllStepsFromDate(sleep).toString());
        // The last pedometer history record is the 01:00 hourly entry.
        assertEquals(DAY.toLocalDateTime(new LocalTime(1, 0)), db.getLastPedometerHistoryRecordByDate());
        // Phases follow each other from 23:00: the 300-minute phase, then the 120-minute one
        // starting at 04:00, which is the last record.
        assertEquals(sleep.plusMinutes(300), db.getLastSleepHistoryRecordByDate());
        // The window from 23:00 to 07:00 covers both heart rate samples.
        assertEquals("[{date=2025-03-03T00:05:00.000, bpm=60}, {date=2025-03-03T00:15:00.000, bpm=90}]",
                db.getAllHRForSleep(sleep, DAY.toLocalDateTime(new LocalTime(7, 0))).toString());
        DayData day = DayData.openDay(midnight, AppRun.app(), false);
        assertEquals(20, day.getExercise());
        assertEquals(150, day.getCalories());
        assertEquals(sleep.plusMinutes(420), day.getWakeupTime());
        assertEquals(2, day.sleepData().size());
    }

    /**
     * Protein, fat and carbohydrate goals are read in millionths of a gram, so dividing by 1e6
     * prints grams.
     */
    private static String goals(DayData day) {
        return String.format(Locale.ROOT, "%d kcal, %.2f g protein, %.2f g fat, %.2f g carbohydrates, %d ml", day.getEatenCalorieGoal(),
                day.getEatenProteinGoal() / 1e6, day.getEatenFatGoal() / 1e6, day.getEatenCarbohydrateGoal() / 1e6, day.getDrinkedWaterGoal());
    }

    @Test
    public void theDaysGoalsComeFromTheProfileAndFollowItsWorkouts() {
        AppRun.saveProfile();
        DatabaseAdapter db = AppRun.newDatabase();
        int serial = db.getSerialForDateCreateIfNeeded(DAY.toDate());
        DayData day = DayData.openDay(DAY.toDate(), AppRun.app(), false);
        // a 35-year-old woman of 168 cm and 60 kg at the regular level: 1576.8 kcal, 1 g of protein a kg, a quarter of the energy from fat
        assertEquals("1577 kcal, 60.00 g protein, 43.80 g fat, 235.65 g carbohydrates, 2000 ml", goals(day));
        assertEquals(Arrays.asList(1373L, 480L), Arrays.asList(day.getBmrGoal(), day.getSleepGoal()));

        int workout = (int) db.insertExerciseAddWorkout(serial, 0, DAY.toLocalDateTime(new LocalTime(18, 0)).toString(), 25, 45, 400);
        db.updateDayWithExerciseInfos(serial, 45, 400);
        new NutritionGoal().updateDailyGoals(400, serial, 60); // as AddNewWorkout: the day's protein need
        // The workout's 400 kcal raise the energy goal from 1576.8 to 1976.8 (shown as 1977), and
        // water rises by 500 ml.
        assertEquals("1977 kcal, 75.22 g protein, 49.36 g fat, 307.93 g carbohydrates, 2500 ml", goals(DayData.openDay(DAY.toDate(), AppRun.app(), false)));

        // Runs while the workout row still exists, because it is given only the workout's id and
        // not its calories.
        db.updateNutritionGoalAfterDeleteWorkout(serial, workout);
        DayData.deleteWorkoutWithId(workout);
        day = DayData.openDay(DAY.toDate(), AppRun.app(), false);
        assertEquals("1577 kcal, 60.00 g protein, 43.80 g fat, 235.65 g carbohydrates, 2000 ml", goals(day));
        // Removing the workout also resets the day's burned calories and exercise minutes to zero.
        assertEquals(Arrays.asList(0L, 0L), Arrays.asList(day.getCalories(), day.getExercise()));
    }
}
