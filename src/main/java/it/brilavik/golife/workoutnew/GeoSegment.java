/*
 * Holds one point of a GeoPath: the fix plus the distance and duration since the previous point,
 * both zero until set. Setters return the segment itself, so GeoPath chains them when it builds a
 * segment.
 */
package it.brilavik.golife.workoutnew;

import android.location.Location;

public class GeoSegment {

    private Location coordinates;
    private float distance = 0.0f;
    private long duration = 0;

    public Location getCoordinates() {
        return coordinates;
    }
    public GeoSegment setCoordinates(Location coords) {
        this.coordinates = coords;
        return this;
    }
    public float getDistance() {
        return distance;
    }
    public GeoSegment setDistance(float distance) {
        this.distance = distance;
        return this;
    }
    public long getDuration() {
        return duration;
    }
    public GeoSegment setDuration(long duration) {
        this.duration = duration;
        return this;
    }

}
