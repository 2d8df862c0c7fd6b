/*
 * Holds one downsampled point for drawing charts: lap number, time values, speed and lap speed,
 * altitude with its segment and lap deltas, distance step, segment index and heart rate. Each
 * setter stores its value and, except setSegment, returns the same object, so a sample can be
 * built in one chain. Getters this class does not override, such as getDistance or getLat, fall
 * through to SamplesContainer and throw UnsupportedOperationException.
 */
package utils.track_downsampling;

public class SampleCharts extends SamplesContainer {
    protected short lapNumber;
    protected double timePeriod;
    protected double speed;
    protected double lapSpeed;
    protected double altitude;
    protected double segmentDeltaAltitude;
    protected double lapDeltaAltitude;
    protected double deltaDistance;
    protected double timeFromStart;
    protected int segment;
    protected int heartRate;

    @Override
    public short getLapNumber() { return lapNumber; }
    public SampleCharts setLapNumber(short lapNumber) {
        this.lapNumber = lapNumber;
        return this;
    }

    @Override
    public double getTimeFromStart() { return timeFromStart; }
    public SampleCharts setTimeFromStart(double timeFromStart) {
        this.timeFromStart = timeFromStart;
        return this;
    }

    @Override
    public double getTimePeriod() { return timePeriod; }
    public SampleCharts setTimePeriod(double timePeriod) {
        this.timePeriod = timePeriod;
        return this;
    }

    @Override
    public double getSpeed() { return speed; }
    public SampleCharts setSpeed(double speed) {
        this.speed = speed;
        return this;
    }

    @Override
    public double getLapSpeed() {
        return lapSpeed;
    }
    public SampleCharts setLapSpeed(double lapSpeed) {
        this.lapSpeed = lapSpeed;
        return this;
    }

    @Override
    public double getAltitude() { return altitude; }
    public SampleCharts setAltitude(double altitude) {
        this.altitude = altitude;
        return this;
    }

    @Override
    public int getHeartRate() { return heartRate; }
    public SampleCharts setHeartRate(int heartRate) {
        this.heartRate = heartRate;
        return this;
    }

    @Override
    public double getSegmentDeltaAltitude() {
        return segmentDeltaAltitude;
    }
    public SampleCharts setSegmentDeltaAltitude(double deltaAltitude) {
        this.segmentDeltaAltitude = deltaAltitude;
        return this;
    }

    @Override
    public double getLapDeltaAltitude() {
        return lapDeltaAltitude;
    }
    public SampleCharts setLapDeltaAltitude(double deltaAltitude) {
        this.lapDeltaAltitude = deltaAltitude;
        return this;
    }

    @Override
    public double getDeltaDistance() {
        return deltaDistance;
    }
    public SampleCharts setDeltaDistance(double deltaDistance) {
        this.deltaDistance = deltaDistance;
        return this;
    }

    @Override
    public int getSegment() {
        return segment;
    }
    /**
     * Returns void, unlike the other setters, so it cannot sit inside a setter chain and has to be
     * called as its own statement.
     */
    public void setSegment(int segment) {
        this.segment = segment;
    }

    /**
     * True only when altitude, lap delta altitude, delta distance, lap speed, segment delta
     * altitude and speed all equal zero exactly. Heart rate, segment, lap number and the time
     * fields are not checked, so a sample with only heartRate 120 set still counts as empty. A NaN
     * in any checked field makes the result false.
     */
    public boolean hasNoData() {
        return (getAltitude() == 0 &&
                getLapDeltaAltitude() == 0 &&
                getDeltaDistance() == 0 &&
                lapSpeed == 0 &&
                segmentDeltaAltitude == 0 &&
                speed == 0);
    }
}
