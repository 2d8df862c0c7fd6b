/*
 * Holds one workout's metrics as float fields and compares a workout with a previous one and an
 * average one. compareWorkouts walks a fixed table of field names and reads each field from the
 * three objects by reflection. For each metric it picks whether to report the change against the
 * last or the average workout, then computes that change with percentageFromData as a signed
 * fraction. Results come back as one ComparisonResult per readable field, in table order. Most
 * setters return the same object, so values can be filled in a chain after construction.
 */
package it.brilavik.golife.workoutcompleted;

import android.util.Pair;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class WorkoutData {
    private float calories;
    private float duration;
    private float distance;
    private float speed;
    private float min_speed;
    private float max_speed;
    private float average_hr;
    private float min_hr;
    private float max_hr;
    private float skiprope_moves;
    private float skiprope_avg_rpm;
    private float dumbbell_moves;
    private float cadence_crunk;
    private float cadence_crunk_average;
    private float elevation_gain;
    private float elevation_max;
    private float elevation_min;
    private float steps;

    /**
     * One line of a comparison: which metric, which reference workout (source) the percentage was
     * taken against, and the signed fraction. source stays 0 when no branch in compareWorkouts
     * sets it.
     */
    static class ComparisonResult {
        public static final int COMPARED_TO_LAST = 1;
        public static final int COMPARED_TO_AVERAGE = 2;

        public final String fieldName;
        public int source;
        public float percentage;

        public ComparisonResult(String fieldName) {
            this.fieldName = fieldName;
        }
    }

    @SuppressWarnings("unchecked")
    private static int compareData(Object d1, Object d2) {
        // Unchecked cast: both values must be mutually comparable objects, such as the boxed Float
        // values read from the fields. Otherwise a ClassCastException is thrown, which
        // compareWorkouts does not catch, because it calls this outside its try block.
        return ((Comparable)d1).compareTo(d2);
    }

    /**
     * Gives the change of d1 relative to d2 as a fraction, not times 100. It is positive and
     * measured against d1 when d1 is larger, and zero or negative and measured against d2
     * otherwise. Example: d1=120, d2=100 gives 1-100/120 ≈ 0.167, while d1=80, d2=100 gives 0.8-1
     * = -0.2. Anything that is not a Number gives 0.
     */
    private static float percentageFromData(Object d1, Object d2) {
        if (d1 instanceof Number && d2 instanceof Number) {
            Number d1Num = (Number) d1, d2Num = (Number) d2;
            final float d1Float = d1Num.floatValue();
            final float d2Float = d2Num.floatValue();

            // If both values are 0 the else branch divides 0 by 0, so the result is NaN.
            if (d1Float > d2Float)
                return 1 - (d2Float / d1Float);
            else
                return (d1Float / d2Float) - 1;
        }
        return 0f;
    }

    /**
     * wl is the workout being judged, wp the previous one and wa the average. A null argument
     * makes every reflective read below throw inside the try, so each field is skipped and the
     * list comes back empty.
     */
    public static ArrayList<ComparisonResult> compareWorkouts(WorkoutData wl, WorkoutData wp, WorkoutData wa) {
        final ArrayList<ComparisonResult> results = new ArrayList<>();
        // Each entry pairs a field name with a direction: positive means higher is better,
        // negative means lower is better. A zero weight on a field that is not tied falls through
        // both branches and leaves source and percentage at 0.
        final Pair<String, Integer>[] fields = new Pair[] {
                new Pair<>("calories", 1),
                new Pair<>("duration", 1),
                new Pair<>("distance", 1),
                new Pair<>("speed", 1),
                new Pair<>("min_speed", 1),
                new Pair<>("max_speed", 1),
                new Pair<>("average_hr", 1),
                new Pair<>("min_hr", 1),
                new Pair<>("max_hr", 1),
                new Pair<>("skiprope_moves", 1),
                new Pair<>("skiprope_avg_rpm", 1),
                new Pair<>("dumbbell_moves", 1),
                new Pair<>("cadence_crunk", 1),
                new Pair<>("cadence_crunk_average", 1),
                new Pair<>("elevation_gain", 1),
                new Pair<>("elevation_max", 1),
                new Pair<>("elevation_min", 1),
                new Pair<>("steps", 1)};

        for (Pair<String, Integer> fieldsPair: fields) {
            Object l, p, a;
            try {
                // The name is looked up on wl's runtime class. If it is missing or any read fails,
                // the field is skipped and adds no result.
                Field field = wl.getClass().getDeclaredField(fieldsPair.first);
                l = field.get(wl);
                p = field.get(wp);
                a = field.get(wa);
            } catch (Exception e)
            {
                continue;
            }

            // ccl and cca hold the sign of comparing this workout with the last and with the
            // average workout. A null value counts as equal.
            final int ccl = l != null && p != null ? compareData(l, p) : 0;
            final int cca = l != null && a != null ? compareData(l, a) : 0;
            final ComparisonResult result = new ComparisonResult(fieldsPair.first);

            if (ccl == 0 && cca == 0) {
                // all equals -> just show the difference with the last data
                result.source = ComparisonResult.COMPARED_TO_LAST;
                result.percentage = percentageFromData(l, p);
            }
            else if (fieldsPair.second > 0) {
                // the higher the better
                if (ccl > cca && ccl > 0) {
                    // Reached when l beats the last workout and the comparison with the average is
                    // lower. Example: l=110, p=100, a=120 gives ccl=1, cca=-1 and a percentage of
                    // 1-100/110 ≈ 0.091.
                    result.source = ComparisonResult.COMPARED_TO_LAST;
                    result.percentage = percentageFromData(l, p);
                }
                else {
                    // Here ccl and cca share a nonzero sign, since the full tie was handled above,
                    // and each of the three sub-branches reports against the last workout. The
                    // float casts unbox the values and need them to be Float objects.
                    if (ccl == cca) {
                        if ((float) p > (float) a) {
                            result.source = ComparisonResult.COMPARED_TO_LAST;
                            result.percentage = percentageFromData(l, p);
                        }
                        else if ((float)p == (float)a) {
                            result.source = ComparisonResult.COMPARED_TO_LAST;
                            result.percentage = percentageFromData(l, p);
                        }
                        else if ((float) p < (float) a) {
                            result.source = ComparisonResult.COMPARED_TO_LAST;
                            result.percentage = percentageFromData(l, p);
                        }
                    }
                    else {
                        // Reached when the signs differ and l is not above the last workout.
                        // Example: l=100, p=100, a=120 gives ccl=0, cca=-1, so the change is
                        // 100/120-1 ≈ -0.167 against the average.
                        result.source = ComparisonResult.COMPARED_TO_AVERAGE;
                        result.percentage = percentageFromData(l, a);
                    }
                }
            }
            else if (fieldsPair.second < 0) {
                // the lower the better
                if (cca < ccl && cca < 0) {
                    // For lower-is-better fields the average is reported only when l is below it
                    // and that comparison is strictly lower than the one with the last workout.
                    // Every other case reports against the last workout.
                    result.source = ComparisonResult.COMPARED_TO_AVERAGE;
                    result.percentage = percentageFromData(l, a);
                }
                else {
                    result.source = ComparisonResult.COMPARED_TO_LAST;
                    result.percentage = percentageFromData(l, p);
                }
            }
            // Added even when no branch set source, so the list has one entry for every field that
            // was read.
            results.add(result);
        }

        return results;
    }

    // the sixth argument is not stored and max_hr is left unset
    public WorkoutData(float calories, float duration, float distance, float speed, float min_speed, float unused,
                       float average_hr, float min_hr, float max_speed, float skiprope_moves,
                       float skiprope_avg_rpm, float dumbbell_moves, float cadence_crunk,
                       float cadence_crunk_average, float elevation_gain, float elevation_max, float elevation_min, float steps) {
        // Parameters follow a different order than the fields: max_speed comes ninth, after
        // min_hr, so callers must pass values by position with care.
        this.calories = calories;
        this.duration = duration;
        this.distance = distance;
        this.speed = speed;
        this.min_speed = min_speed;
        this.average_hr = average_hr;
        this.min_hr = min_hr;
        this.max_speed = max_speed;
        this.skiprope_moves = skiprope_moves;
        this.skiprope_avg_rpm = skiprope_avg_rpm;
        this.dumbbell_moves = dumbbell_moves;
        this.cadence_crunk = cadence_crunk;
        this.cadence_crunk_average = cadence_crunk_average;
        this.elevation_gain = elevation_gain;
        this.elevation_max = elevation_max;
        this.elevation_min = elevation_min;
        this.steps = steps;
    }

    public float getCalories() {
        return calories;
    }

    /**
     * Returns this so calls can be chained after construction.
     */
    public WorkoutData setCalories(float calories) {
        this.calories = calories;
        return this;
    }

    public float getDuration() {
        return duration;
    }

    public WorkoutData setDuration(float duration) {
        this.duration = duration;
        return this;
    }

    public float getDistance() {
        return distance;
    }

    public WorkoutData setDistance(float distance) {
        this.distance = distance;
        return this;
    }

    public float getSpeed() {
        return speed;
    }

    public WorkoutData setSpeed(float speed) {
        this.speed = speed;
        return this;
    }

    public float getMin_speed() {
        return min_speed;
    }

    public WorkoutData setMin_speed(float min_speed) {
        this.min_speed = min_speed;
        return this;
    }

    public float getMax_speed() {
        return max_speed;
    }

    public WorkoutData setMax_speed(float max_speed) {
        this.max_speed = max_speed;
        return this;
    }

    public float getAverage_hr() {
        return average_hr;
    }

    public WorkoutData setAverage_hr(float average_hr) {
        this.average_hr = average_hr;
        return this;
    }

    public float getMin_hr() {
        return min_hr;
    }

    public WorkoutData setMin_hr(float min_hr) {
        this.min_hr = min_hr;
        return this;
    }

    public float getMax_hr() {
        return max_hr;
    }

    /**
     * The only way to give max_hr a value other than its default 0, since the constructor never
     * assigns it.
     */
    public WorkoutData setMax_hr(float max_hr) {
        this.max_hr = max_hr;
        return this;
    }

    public float getSkiprope_moves() {
        return skiprope_moves;
    }

    public WorkoutData setSkiprope_moves(float skiprope_moves) {
        this.skiprope_moves = skiprope_moves;
        return this;
    }

    public float getSkiprope_avg_rpm() {
        return skiprope_avg_rpm;
    }

    public WorkoutData setSkiprope_avg_rpm(float skiprope_avg_rpm) {
        this.skiprope_avg_rpm = skiprope_avg_rpm;
        return this;
    }

    public float getDumbbell_moves() {
        return dumbbell_moves;
    }

    public WorkoutData setDumbbell_moves(float dumbbell_moves) {
        this.dumbbell_moves = dumbbell_moves;
        return this;
    }

    public float getCadence_crunk() {
        return cadence_crunk;
    }

    public WorkoutData setCadence_crunk(float cadence_crunk) {
        this.cadence_crunk = cadence_crunk;
        return this;
    }

    public float getCadence_crunk_average() {
        return cadence_crunk_average;
    }

    public WorkoutData setCadence_crunk_average(float cadence_crunk_average) {
        this.cadence_crunk_average = cadence_crunk_average;
        return this;
    }

    public float getElevation_gain() {
        return elevation_gain;
    }

    public WorkoutData setElevation_gain(float elevation_gain) {
        this.elevation_gain = elevation_gain;
        return this;
    }

    public float getElevation_max() {
        return elevation_max;
    }

    public WorkoutData setElevation_max(float elevation_max) {
        this.elevation_max = elevation_max;
        return this;
    }

    public float getElevation_min() {
        return elevation_min;
    }

    public WorkoutData setElevation_min(float elevation_min) {
        this.elevation_min = elevation_min;
        return this;
    }

    public float getSteps() {
        return steps;
    }

    /**
     * Unlike the other setters it returns void, so it can only end a chain of calls.
     */
    public void setSteps(float steps) {
        this.steps = steps;
    }
}
