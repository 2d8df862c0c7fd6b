/*
 * Holds the result of one location-update segment: a flag, a distance and an altitude value; each
 * setter returns the same object, so calls can be chained.
 */
package it.brilavik.golife.workoutnew;

//information about the segment added from location updates
public class GeoAddedSegment {
    private boolean bool;
    private double altitude;
    private double distance;

    public GeoAddedSegment()
    {

    }

    public GeoAddedSegment(boolean bool)
    {
        this.bool = bool;
    }
    public boolean isBool() {
        return bool;
    }

    public GeoAddedSegment setBool(boolean bool) {
        this.bool = bool;
        return this;
    }

    public double getAltitude() {
        return altitude;
    }

    /**
     * Stores the given gain in the altitude field, which getAltitude then returns unchanged.
     */
    public GeoAddedSegment setAltitudeGain(double altitudeGain) {
        this.altitude = altitudeGain;
        return this;
    }

    public double getDistance() {
        return distance;
    }

    public GeoAddedSegment setDistance(double distance) {
        this.distance = distance;
        return this;
    }
}
