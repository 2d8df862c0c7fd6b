/*
 * Reads back, through DayData, StatsReader and BodyComposition, what the adapter and AppRun.aDay
 * wrote. The data is two synced days, two days apart, plus an evening weighing on today that is
 * folded into that day's average weight.
 */
package database;

import static org.junit.Assert.assertEquals;

import it.brilavik.golife.AppRun;

import java.util.ArrayList;
import java.util.Arrays;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DayDataTest {

    @Test
    public void dayDataStatsAndBodyCompositionReadWhatTheAdapterWrote() {
        AppRun.saveProfile();
        DatabaseAdapter db = AppRun.newDatabase();
        LocalDate today = new LocalDate();
        AppRun.aDay(db, today.minusDays(2));
        AppRun.aDay(db, today);
        LocalDateTime evening = today.toLocalDateTime(new LocalTime(20, 0));
        db.insertScalesMisurazione(evening, today.getDayOfMonth(), today.getMonthOfYear(), today.getYear(), 62.5f, 22.1f, 1360, 26, 11, 5, 40, 15, 55, 3, 500);
        // The day's average weight is recalculated only through this call, after the weighing has
        // been inserted.
        db.updateDailyAvgWeight(db.getSerialForDateCreateIfNeeded(today.toDate()), evening);

        DayData day = DayData.openDay(today.toDate(), AppRun.app(), false);
        assertEquals(Arrays.asList(8000L, 450L, 600L, 75L, 500L, 1500L), Arrays.asList(day.getPedometerSteps(), day.getSleepMinutes(),
                day.getCalories(), day.getExercise(), day.getEatenCalorie(), day.getDrinkedWater()));
        assertEquals(62f, day.getAvgWeight(), 0);
        assertEquals(Arrays.asList("Running", "Cycling"), Arrays.asList(day.getWorkouts(AppRun.app()).get(0).getActivityType().getTitle(),
                day.getWorkouts(AppRun.app()).get(1).getActivityType().getTitle()));
        assertEquals(today.minusDays(2), day.previousDay().getDate());

        StatsReader stats = new StatsReader(AppRun.app());
        StatsReader.StatsList<StatsReader.PedometerStats> steps = stats.dayByDayPedometerStats();
        // The seven entries end with today at index 6, so the day two days ago is at index 4. Days
        // without data show 0 steps.
        assertEquals(Arrays.asList(0, 0, 0, 0, 8000, 0, 8000), Arrays.asList(steps.get(0).getSteps(), steps.get(1).getSteps(), steps.get(2).getSteps(),
                steps.get(3).getSteps(), steps.get(4).getSteps(), steps.get(5).getSteps(), steps.get(6).getSteps()));
        // Only the two days with steps count as effective values.
        assertEquals(2, steps.getNumberOfEffectiveValues());
        // Today's 75 exercise minutes become 1.25 hours.
        assertEquals(1.25f, stats.dayByDayActivityStats().get(6).getHours(), 0);

        ArrayList<BodyComposition> weighings = BodyComposition.measurementsInMonths(AppRun.app(), today.getMonthOfYear(), today.getYear());
        // Averages only the last two of the month's weighings.
        BodyComposition average = BodyComposition.averageFromRecords(new ArrayList<>(weighings.subList(weighings.size() - 2, weighings.size())), evening);
        assertEquals(62f, average.getWeight(), 0.001);
        assertEquals(21.95f, average.getBmi(), 0.001);
        // Three weighings exist in total; records lists the evening one of 62.5 kg first.
        assertEquals(3, BodyComposition.records().size());
        assertEquals(62.5f, BodyComposition.records().get(0).getWeight(), 0);
    }
}
