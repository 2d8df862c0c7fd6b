/*
 * Holds whole-track summary values: timestamp, elapsed time, distance, speed and altitude
 * extremes, calories and altitude change from start. Each setter stores its value and returns this
 * for chaining, and each getter overrides a SamplesContainer method that would otherwise throw.
 * Per-point getters such as getSpeed, getAltitude or getLat are not overridden here and throw
 * UnsupportedOperationException.
 */
package utils.track_downsampling;

public class SampleTrackSummary extends SamplesContainer {
    protected String timeStamp;
    protected double timeFromStart;
    protected double distance;
    /**
     * Minimum and maximum values are stored exactly as given. No setter checks that minSpeed is at
     * most maxSpeed or that minAltitude is at most maxAltitude, so the caller must pass them the
     * right way round.
     */
    protected double maxSpeed;
    protected double minSpeed;
    protected double maxAltitude;
    protected double minAltitude;
    /**
     * Stored as a whole number, so any fractional calorie value has to be rounded or truncated by
     * the caller before setCalories.
     */
    protected int calories;
    protected double deltaAltitudeFromStart;

    @Override
    public int getCalories() {
        return calories;
    }
    public SampleTrackSummary setCalories(int calories) {
        this.calories = calories;
        return this;
    }

    @Override
    public double getMaxSpeed() { return maxSpeed; }
    public SampleTrackSummary setMaxSpeed(double maxSpeed) {
        this.maxSpeed = maxSpeed;
        return this;
    }

    @Override
    public double getMinSpeed() { return minSpeed; }
    public SampleTrackSummary setMinSpeed(double minSpeed) {
        this.minSpeed = minSpeed;
        return this;
    }

    @Override
    public double getMaxAltitude() { return maxAltitude; }
    public SampleTrackSummary setMaxAltitude(double maxAltitude) {
        this.maxAltitude = maxAltitude;
        return this;
    }

    @Override
    public double getMinAltitude() { return minAltitude; }
    public SampleTrackSummary setMinAltitude(double minAltitude) {
        this.minAltitude = minAltitude;
        return this;
    }

    @Override
    public String getTimeStamp() { return timeStamp; }
    public SampleTrackSummary setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
        return this;
    }

    @Override
    public double getTimeFromStart() { return timeFromStart; }
    public SampleTrackSummary setTimeFromStart(double timeFromStart) {
        this.timeFromStart = timeFromStart;
        return this;
    }

    @Override
    public double getDistance() { return distance; }
    public SampleTrackSummary setDistance(double distance) {
        this.distance = distance;
        return this;
    }

    @Override
    public double getDeltaAltitudeFromStart() {
        return deltaAltitudeFromStart;
    }
    public SampleTrackSummary setDeltaAltitudeFromStart(double deltaAltitudeFromStart) {
        this.deltaAltitudeFromStart = deltaAltitudeFromStart;
        return this;
    }
}
