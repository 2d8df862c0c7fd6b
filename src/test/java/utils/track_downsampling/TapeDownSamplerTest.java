/*
 * Downsamples the hill run that AppRun stores. samples starts a TapeDownSampler, collects its
 * single result, or null on an error, and polls until something arrives. The test checks the
 * averages of five samples, the laps that StatsAltSpeedBigActivity builds in miles, and that a
 * manual workout with no tape gives null. No metric override is set here, so the profile's own
 * units, miles, decide the laps.
 */
package utils.track_downsampling;

import static org.junit.Assert.assertEquals;

import database.DatabaseAdapter;

import it.brilavik.golife.AppRun;
import it.brilavik.golife.workoutcompleted.StatsAltSpeedBigActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.joda.time.LocalDateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TapeDownSamplerTest {

    @SuppressWarnings("unchecked")
    private static List<SampleCharts> samples(TapeDownSampler<SampleCharts> sampler) {
        List<Object> got = new ArrayList<>();
        // The error callback adds null, so the wait still ends and the caller receives null
        // instead of waiting forever.
        sampler.whenReady(got::add).whenError(() -> got.add(null)).start();
        AppRun.until(() -> !got.isEmpty());
        // The sampler was built for SampleCharts, so its result can be cast to a list of them.
        return (List<SampleCharts>) got.get(0);
    }

    @Test
    public void samplesAverageTheirRowsLapsFollowTheUnitsAndAWorkoutWithoutTapeHasNone() throws Exception {
        AppRun.saveProfile();
        DatabaseAdapter db = AppRun.newDatabase();
        int run = AppRun.hillRun();

        // 26 rows in 5 samples: rows 0-4 ... 20-25
        List<SampleCharts> five = samples(new TapeDownSampler<>(SampleCharts.class).downSampleCoordinates(run, 5, null));
        assertEquals(5, five.size());
        assertEquals(Arrays.asList(106, 167), Arrays.asList(five.get(0).getHeartRate(), five.get(4).getHeartRate()));
        // The first sample is at 120 s and the last at 750 s, which is 12:30, the run's whole
        // time.
        assertEquals(Arrays.asList(120.0, 750.0), Arrays.asList(five.get(0).getTimeFromStart(), five.get(4).getTimeFromStart()));
        assertEquals(12, five.get(1).getSpeed(), 0.01);
        // The last averaged sample descends 12 m.
        assertEquals(-12, five.get(4).getSegmentDeltaAltitude(), 0);

        // laps of a mile where miles are used: the first ends at the first fix past it
        List<Object> got = new ArrayList<>();
        StatsAltSpeedBigActivity.preDownsampleExerciseLaps(run, got::add);
        AppRun.until(() -> !got.isEmpty());
        List<SampleCharts> laps = (List<SampleCharts>) got.get(0);
        // 2.5 km is about 1.55 miles, so there are two laps: one full mile and the remainder.
        assertEquals(2, laps.size());
        assertEquals(Arrays.asList((short) 1, (short) 2), Arrays.asList(laps.get(0).getLapNumber(), laps.get(1).getLapNumber()));
        assertEquals(1701, laps.get(0).getDeltaDistance(), 1);
        // The first lap runs 1701 m because it ends at the first fix past 1609 m, a mile, and with
        // the remaining 801 m the laps cover the whole run of about 2.5 km.
        assertEquals(801, laps.get(1).getDeltaDistance(), 1);

        // A workout added by hand is stored without a GPS tape, so downsampling it gives null.
        int manual = (int) db.insertExerciseAddWorkout(db.getSerialForDateCreateIfNeeded(new Date()), 0, LocalDateTime.now().toString(), 23, 30, 200);
        assertEquals(null, samples(new TapeDownSampler<>(SampleCharts.class).downSampleCoordinates(manual, 5, null)));
    }
}
