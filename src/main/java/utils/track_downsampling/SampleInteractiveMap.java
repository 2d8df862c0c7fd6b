/*
 * Holds one point for the interactive map: the coordinates and accuracy kept by SampleStaticMap,
 * plus a Location, timestamp, time values, distance, speed, altitude, heart rate, pedal rotations,
 * step count, altitude deltas, distance step and segment index. Values go in through setters that
 * return this and come out through overrides of SamplesContainer getters. Lap getters such as
 * getLapSpeed, getLapDeltaAltitude and getLapNumber are not overridden here and still throw
 * UnsupportedOperationException.
 */
package utils.track_downsampling;

import android.location.Location;

public class SampleInteractiveMap extends SampleStaticMap {

    /**
     * Marked transient, so serialization that honours the modifier leaves it out, and a restored
     * sample then returns null from getLocation.
     */
    protected transient Location location;
    protected String timeStamp;
    protected double timePeriod;
    protected double timeFromStart;
    protected double distance;
    protected double speed;
    protected double altitude;
    protected int heartRate;
    protected int pedalRotations;
    protected int numberOfSteps;
    protected double deltaAltitude;
    protected double deltaAltitudeFromStart;
    protected double deltaDistance;
    protected int segment;


    @Override
    public Location getLocation() {
        return location;
    }
    /**
     * Setters in this class return SampleInteractiveMap, but the inherited setLat, setLng,
     * setLatLng and setAccuracy return SampleStaticMap. In a chain, call those last or cast back
     * before using the setters declared here.
     */
    public SampleInteractiveMap setLocation(Location location) {
        this.location = location;
        return this;
    }

    @Override
    public String getTimeStamp() { return timeStamp; }
    public SampleInteractiveMap setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
        return this;
    }

    @Override
    public double getTimePeriod() { return timePeriod; }
    public SampleInteractiveMap setTimePeriod(double timePeriod) {
        this.timePeriod = timePeriod;
        return this;
    }

    @Override
    public double getTimeFromStart() { return timeFromStart; }
    public SampleInteractiveMap setTimeFromStart(double timeFromStart) {
        this.timeFromStart = timeFromStart;
        return this;
    }

    @Override
    public double getDistance() { return distance; }
    public SampleInteractiveMap setDistance(double distance) {
        this.distance = distance;
        return this;
    }

    @Override
    public double getSpeed() { return speed; }
    public SampleInteractiveMap setSpeed(double speed) {
        this.speed = speed;
        return this;
    }

    @Override
    public double getAltitude() { return altitude; }
    public SampleInteractiveMap setAltitude(double altitude) {
        this.altitude = altitude;
        return this;
    }

    @Override
    public int getHeartRate() { return heartRate; }
    public SampleInteractiveMap setHeartRate(int heartRate) {
        this.heartRate = heartRate;
        return this;
    }

    @Override
    public int getPedalRotations() { return pedalRotations; }
    public SampleInteractiveMap setPedalRotations(int pedalRotations) {
        this.pedalRotations = pedalRotations;
        return this;
    }

    @Override
    public int getNumberOfSteps() { return numberOfSteps; }
    public SampleInteractiveMap setNumberOfSteps(int numberOfSteps) {
        this.numberOfSteps = numberOfSteps;
        return this;
    }

    /**
     * Answers the base getSegmentDeltaAltitude from the deltaAltitude field, which is the same
     * field that setDeltaAltitude writes.
     */
    @Override
    public double getSegmentDeltaAltitude() {
        return deltaAltitude;
    }
    public SampleInteractiveMap setDeltaAltitude(double deltaAltitude) {
        this.deltaAltitude = deltaAltitude;
        return this;
    }

    @Override
    public double getDeltaAltitudeFromStart() {
        return deltaAltitudeFromStart;
    }
    public SampleInteractiveMap setDeltaAltitudeFromStart(double deltaAltitudeFromStart) {
        this.deltaAltitudeFromStart = deltaAltitudeFromStart;
        return this;
    }

    @Override
    public double getDeltaDistance() {
        return deltaDistance;
    }
    public SampleInteractiveMap setDeltaDistance(double deltaDistance) {
        this.deltaDistance = deltaDistance;
        return this;
    }

    /**
     * Not an override; it reads the same field as getSegmentDeltaAltitude, so the two always
     * return the same value.
     */
    public double getDeltaAltitude() {
        return deltaAltitude;
    }

    @Override
    public int getSegment() {
        return segment;
    }
    public SampleInteractiveMap setSegment(int segment) {
        this.segment = segment;
        return this;
    }

}
