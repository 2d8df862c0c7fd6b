/*
 * Reads a workout's recorded sensor tape off the main thread and reduces it to sample objects for
 * maps and charts. Callers configure the sampler with downSampleCoordinates, whenReady and
 * whenError, then call start. start loads the rows through readTape on an IO worker; downSample
 * builds cumulative time, distance, altitude and climb arrays and cuts them into spans, either one
 * per lap or into equal row counts. createSample turns each span into an instance of the requested
 * class and fills fields according to the sample types it matches. Static helpers also cache
 * rendered bitmaps as PNG files.
 */
package utils.track_downsampling;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;

import database.DatabaseAdapter;

import it.brilavik.golife.GoLifeApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.commons.io.FilenameUtils;
import org.joda.time.LocalDateTime;

import rx.Scheduler;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import timber.log.Timber;

import utils.Measurements.Distance;
import utils.track.SensorStateExtended;
import utils.track.SensorStateReader;

/**
 * Reduces the tape of a workout to the samples read by the maps and the charts:
 * numSamples samples evenly spread over the tape, or one sample per lap when a lap length is given.
 */
public class TapeDownSampler<A> {

    /**
     * Needs an accessible no-argument constructor, because createSample builds every sample
     * through it reflectively; if that fails, the run ends in onError.
     */
    private final Class<A> sampleClass;
    private int exerciseId;
    private int numSamples;
    /**
     * When non-null, lap mode is used and numSamples is ignored.
     */
    private Distance lapLength;
    private Action1<ArrayList<A>> onReady;
    private Action0 onError;

    // values of each tape row
    private double[] time, distance, altitude, elevationGain;
    /**
     * Altitude of the first GPS fix with a non-zero altitude. Spans that start before any altitude
     * is known use it as their starting height. It stays 0 if no fix has an altitude.
     */
    private double firstAltitude;
    /**
     * For each row, the index of the latest row at or before it with a usable GPS fix, or -1 if
     * there is none yet. This gives a sample a position even when its own last row has no fix.
     */
    private int[] lastGps;
    /**
     * start sets this before downSample runs; downSample and createSample read it.
     */
    private ArrayList<SensorStateExtended> rows;

    public TapeDownSampler(Class<A> sampleClass) {
        this.sampleClass = sampleClass;
    }

    /**
     * Only stores the parameters, which nothing reads until start. Returns this so the calls can
     * be chained.
     */
    public TapeDownSampler<A> downSampleCoordinates(int exerciseId, int numSamples, Distance lapLength) {
        this.exerciseId = exerciseId;
        this.numSamples = numSamples;
        this.lapLength = lapLength;
        return this;
    }

    public TapeDownSampler<A> whenReady(Action1<ArrayList<A>> onReady) {
        this.onReady = onReady;
        return this;
    }

    public TapeDownSampler<A> whenError(Action0 onError) {
        this.onError = onError;
        return this;
    }

    /**
     * The whole read and reduction runs on one io() worker. Any exception, including a reflective
     * failure while creating samples, is logged and reported as an error. At most one callback
     * runs, on the main thread: a missing or unreadable tape gives onError, while an empty tape
     * gives onReady an empty list. The worker is unsubscribed after posting.
     */
    public void start() {
        Scheduler.Worker worker = Schedulers.io().createWorker();
        worker.schedule(() -> {
            ArrayList<A> samples = null;
            try {
                rows = readTape(exerciseId);
                if (rows != null) samples = downSample();
            } catch (Exception e) {
                Timber.e(e, "Downsampling exercise %d", exerciseId);
            }
            // samples is reassigned above, so it is not effectively final; the lambda needs this
            // final copy to capture.
            ArrayList<A> result = samples;
            // the callers get the samples on the main thread
            new Handler(Looper.getMainLooper()).post(() -> {
                if (result == null) {
                    if (onError != null) onError.call();
                } else if (onReady != null) {
                    onReady.call(result);
                }
            });
            worker.unsubscribe();
        });
    }

    /**
     * The rows of the tape of a workout, null if the workout has no readable tape
     */
    public static ArrayList<SensorStateExtended> readTape(int exerciseId) {
        Context context = GoLifeApplication.getContext();
        DatabaseAdapter db = new DatabaseAdapter(context);
        db.open();
        Cursor cursor = db.getExercise(exerciseId);
        String tape = null;
        if (cursor != null) {
            // Only the first row's "tape" column is used. It holds the tape's file name relative
            // to the app's external files directory.
            if (cursor.moveToFirst()) tape = cursor.getString(cursor.getColumnIndex("tape"));
            cursor.close();
        }
        db.close();
        if (tape == null || tape.isEmpty()) return null;
        // A stored name without the ".z" extension gets it appended, so names with and without it
        // reach the same file.
        if (!FilenameUtils.isExtension(tape, "z")) tape = tape + ".z";

        SensorStateReader reader = SensorStateReader.createReaderForTape(new File(context.getExternalFilesDir(null), tape).getAbsolutePath());
        // When no reader can be created, the tape counts as unreadable and null is returned, the
        // same as for a missing name.
        if (reader == null) return null;
        ArrayList<SensorStateExtended> states = new ArrayList<>();
        for (int i = 0; i < reader.numberOfItems(); i++) {
            SensorStateExtended state = reader.getSensorStateAtIndex(i);
            // Items the reader can't return are skipped, so positions in the result may not match
            // positions in the tape.
            if (state != null) states.add(state);
        }
        return states;
    }

    /**
     * A fix at exactly 0,0 latitude and longitude counts as no fix, the same as a missing
     * location.
     */
    private static boolean hasGps(SensorStateExtended state) {
        return state.gpsAvailable && state.gpsLocation != null
                && (state.gpsLocation.getLatitude() != 0 || state.gpsLocation.getLongitude() != 0);
    }

    private ArrayList<A> downSample() throws ReflectiveOperationException {
        int n = rows.size();
        time = new double[n];
        distance = new double[n];
        altitude = new double[n];
        elevationGain = new double[n];
        lastGps = new int[n];

        // Index of the last row with a usable fix, -1 before the first one.
        int gps = -1;
        for (int i = 0; i < n; i++) {
            SensorStateExtended row = rows.get(i);
            SensorStateExtended prev = i > 0 ? rows.get(i - 1) : null;
            // Time only adds up between rows of the same segment, so pauses between segments add
            // nothing. Two rows 1000 ms apart in one segment add 1.0 s; the first row of a new
            // segment adds 0.
            boolean sameSegment = prev != null && prev.segment == row.segment;
            time[i] = (i > 0 ? time[i - 1] : 0) + (sameSegment ? (row.timestamp - prev.timestamp) / 1000.0 : 0);
            // Each row starts from the previous row's totals, so rows without GPS carry them
            // forward unchanged.
            distance[i] = i > 0 ? distance[i - 1] : 0;
            elevationGain[i] = i > 0 ? elevationGain[i - 1] : 0;
            altitude[i] = i > 0 ? altitude[i - 1] : 0;
            if (hasGps(row)) {
                if (gps >= 0) {
                    Location from = rows.get(gps).gpsLocation;
                    // Distance is added only when the previous fix is in the same segment, so the
                    // jump across a pause is not counted. Elevation gain counts rises even across
                    // segments, but only when the earlier fix had a non-zero altitude.
                    if (rows.get(gps).segment == row.segment) distance[i] += from.distanceTo(row.gpsLocation);
                    if (from.getAltitude() != 0 && row.gpsLocation.getAltitude() > from.getAltitude())
                        elevationGain[i] += row.gpsLocation.getAltitude() - from.getAltitude();
                }
                // A zero altitude is treated as unknown, and the row keeps the altitude carried
                // forward.
                if (row.gpsLocation.getAltitude() != 0) {
                    altitude[i] = row.gpsLocation.getAltitude();
                    if (firstAltitude == 0) firstAltitude = altitude[i];
                }
                gps = i;
            }
            lastGps[i] = gps;
        }

        ArrayList<A> samples = new ArrayList<>();
        // An empty tape gives an empty list, not an error.
        if (n == 0) return samples;

        if (lapLength != null) {
            // Lap mode: a sample closes at the first row whose distance reaches lap * lapMeters.
            // The final row also closes a trailing partial lap if it moved past the last cut, so a
            // tape that never moves gives no samples. After each cut, lap becomes floor(distance /
            // lapMeters) + 1. With 1000 m laps and a row at 2300 m, that sample is lap 1 and the
            // next target is 3000 m as lap 3, so jumps skip numbers rather than emit empty laps.
            double lapMeters = lapLength.getMeters();
            int from = -1;
            short lap = 1;
            for (int i = 0; i < n; i++) {
                if (distance[i] >= lap * lapMeters || (i == n - 1 && distance[i] > at(distance, from))) {
                    samples.add(createSample(from, i, lap));
                    from = i;
                    lap = (short) (Math.floor(distance[i] / lapMeters) + 1);
                }
            }
        } else {
            // Cuts the n rows into count spans ending at row k*n/count - 1. With n = 10 and
            // numSamples = 4, the spans end at rows 1, 4, 6 and 9 and hold 2, 3, 2 and 3 rows; the
            // last span always ends on the final row. The long cast keeps k*n from overflowing. A
            // numSamples of 0 or less gives no samples. Lap number 0 marks these spans as not per
            // lap.
            int count = Math.min(numSamples, n);
            int from = -1;
            for (int k = 1; k <= count; k++) {
                int to = (int) ((long) k * n / count) - 1;
                samples.add(createSample(from, to, (short) 0));
                from = to;
            }
        }
        return samples;
    }

    /**
     * Index -1 stands for the point before the first row, where every cumulative value is 0.
     */
    private static double at(double[] values, int index) {
        return index < 0 ? 0 : values[index];
    }

    // builds the sample for the rows after "from" up to "to"
    private A createSample(int from, int to, short lap) throws ReflectiveOperationException {
        A sample = sampleClass.getDeclaredConstructor().newInstance();
        SensorStateExtended row = rows.get(to);

        double timePeriod = time[to] - at(time, from);
        double deltaDistance = distance[to] - at(distance, from);
        // Metres per second times 3.6 gives km/h, so 500 m over 120 s is 15 km/h. A span with zero
        // time, such as one lying wholly across a segment break, gives 0 instead of a division by
        // zero.
        double speed = timePeriod > 0 ? deltaDistance / timePeriod * 3.6 : 0;
        // The span starts from the altitude at the previous cut, or from firstAltitude when that
        // altitude is 0 or there is no previous cut. The change is 0 when the span's own end
        // altitude is unknown.
        double startAltitude = at(altitude, from) != 0 ? altitude[from] : firstAltitude;
        double deltaAltitude = altitude[to] != 0 ? altitude[to] - startAltitude : 0;
        int hrSum = 0, hrCount = 0, rpmSum = 0, rpmCount = 0;
        // Heart rate averages only rows that report a positive value; cadence averages every row
        // with the bike sensor, zeros included. Both use integer division, so a heart-rate sum of
        // 437 over 3 rows gives 145.
        for (int i = from + 1; i <= to; i++) {
            SensorStateExtended r = rows.get(i);
            if (r.heartRateAvailable && r.heartRateCurrent > 0) {
                hrSum += r.heartRateCurrent;
                hrCount++;
            }
            if (r.bikeAvailable) {
                rpmSum += r.bikeCrunkRotationsPerMinute;
                rpmCount++;
            }
        }
        int heartRate = hrCount > 0 ? hrSum / hrCount : 0;

        // A sample class may match several sample types, and each matching block fills its own
        // fields; a class matching none comes back as its constructor left it. Lap-only fields are
        // 0 in equal-spacing mode, where lap is 0.
        if (sample instanceof SampleCharts) {
            SampleCharts charts = (SampleCharts) sample;
            charts.setLapNumber(lap)
                    .setTimeFromStart(time[to])
                    .setTimePeriod(timePeriod)
                    .setSpeed(speed)
                    .setLapSpeed(lap > 0 ? speed : 0)
                    .setAltitude(altitude[to])
                    .setSegmentDeltaAltitude(deltaAltitude)
                    .setLapDeltaAltitude(lap > 0 ? deltaAltitude : 0)
                    .setDeltaDistance(deltaDistance)
                    .setHeartRate(heartRate)
                    .setSegment(row.segment);
        }
        if (sample instanceof SampleStaticMap) {
            // With no fix up to this row, the location keeps its default 0,0, and the map gets
            // that point.
            Location location = new Location("");
            if (lastGps[to] >= 0) {
                Location gpsLocation = rows.get(lastGps[to]).gpsLocation;
                location.setLatitude(gpsLocation.getLatitude());
                location.setLongitude(gpsLocation.getLongitude());
                location.setAltitude(gpsLocation.getAltitude());
                location.setTime(gpsLocation.getTime());
            }
            ((SampleStaticMap) sample).setLatLng(new LatLng(location.getLatitude(), location.getLongitude()));
            // This check sits inside the static-map block, so an interactive sample is filled only
            // if it is also a SampleStaticMap.
            if (sample instanceof SampleInteractiveMap) {
                ((SampleInteractiveMap) sample).setLocation(location)
                        .setTimeStamp(new LocalDateTime(row.timestamp).toString())
                        .setTimePeriod(timePeriod)
                        .setTimeFromStart(time[to])
                        .setDistance(distance[to])
                        .setSpeed(speed)
                        .setAltitude(altitude[to])
                        .setHeartRate(heartRate)
                        .setPedalRotations(rpmCount > 0 ? rpmSum / rpmCount : 0)
                        .setDeltaAltitude(deltaAltitude)
                        .setDeltaAltitudeFromStart(elevationGain[to])
                        .setDeltaDistance(deltaDistance)
                        .setSegment(row.segment);
            }
        }
        return sample;
    }

    /**
     * Gives the positions of the samples to the callback on the main thread
     */
    public static void getArrayListOfPoints(ArrayList<? extends SamplesContainer> samples, Action1<ArrayList<LatLng>> callback) {
        ArrayList<LatLng> points = new ArrayList<>();
        for (SamplesContainer sample : samples) {
            points.add(sample.getLatLng());
        }
        // The list is built on the calling thread and only the callback is posted, so it runs
        // after the current main-thread task even when called from the main thread.
        new Handler(Looper.getMainLooper()).post(() -> callback.call(points));
    }

    private static File cacheFile(int exerciseId, String name) {
        // Files are named name_exerciseId.png in the app cache directory, e.g. map_42.png; the
        // read and save methods share this method, so they agree on the path.
        return new File(GoLifeApplication.getContext().getCacheDir(), name + "_" + exerciseId + ".png");
    }

    public static Bitmap getBitmapFromCache(int exerciseId, String name) {
        File file = cacheFile(exerciseId, name);
        // A missing file returns null, a cache miss; the system may clear the cache directory at
        // any time.
        return file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
    }

    public static Bitmap getBitmapFromView(View view) {
        // The view must already be laid out, because a zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static void saveBitmapToCache(Bitmap bitmap, int exerciseId, String name) {
        try (FileOutputStream out = new FileOutputStream(cacheFile(exerciseId, name))) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Timber.e(e.getMessage());
        }
    }
}
