/*
 * Keeps a rolling, newest-first window of GPS fixes as GeoSegments, each holding a fix plus the
 * distance in meters and time in milliseconds from the fix that was newest before it. Both append
 * methods reject a fix that did not move, push the rest to the front, update running totals and
 * drop the oldest segments until the total distance fits the maximum. Speed and slope readers walk
 * the list from newest to oldest. Both append methods write the altimetry reference point, but
 * only appendLocationGeoAddedSegment reads it and keeps the averaged reference altitude.
 */
package it.brilavik.golife.workoutnew;

import android.location.Location;

import java.util.ArrayList;

import rx.functions.Action2;

public class GeoPath {

    private static String TAG = GeoPath.class.getSimpleName();

    /**
     * Index 0 is the newest segment and the last index the oldest; appends insert at 0 and
     * trimming removes from the end.
     */
    private ArrayList<GeoSegment> path;
    private float maximumDistance;
    private float totalDistance;
    private long totalDuration;
    private Location latestAltimetryReferencePoint; //valid (GPS) reference point for elevation
    private double latestAltitudeReference; //value of latest elevation reference
    /**
     * Most recently accepted segment, null until the first accepted append; trimming never clears
     * it.
     */
    GeoSegment lastSegment;

    public GeoPath(float maximumLenght) {
        this.path = new ArrayList<GeoSegment>();
        this.totalDistance = 0.0f;
        this.totalDuration = 0;
        this.maximumDistance = maximumLenght;
        this.latestAltimetryReferencePoint = null;
        this.latestAltitudeReference = 0.0;
        lastSegment=null;
    }

    public float getTotalDistance() {
        return totalDistance;
    }

    public long getTotalDuration() {
        return totalDuration;
    }

    public Location getNewestLocation() {
        if (path.size() < 1) {
            return null;
        }
        return path.get(0).getCoordinates();
    }

    public Location getPenultimateLocation() {
        if (path.size() < 2) {
            return null;
        }
        return path.get(1).getCoordinates();
    }

    public Location getOldestLocation() {
        if (path.size() < 1) {
            return null;
        }
        return path.get(path.size()-1).getCoordinates();
    }

    /**
     * calculate the current speed, based on last 30 seconds travelled path, it is in km/h. GPS accuracy is not checked at this moment
     */
    public float getCurrentSpeed() {
        if (path.size() < 2) {
            return 0.0f;
        }
        Location newest = getNewestLocation();
        float distanceTravelled=0;
        // Walks back from the newest fix, adding the hop between each pair of neighbours, until it
        // reaches the first fix at least 30 seconds older than the newest.
        for (int i=1; i<path.size(); i++) {
            Location candidate = path.get(i).getCoordinates();
            long timeDiff = newest.getTime() - candidate.getTime();
            float additionalDistance = candidate.distanceTo(path.get(i-1).getCoordinates()); //distanceJourney between the older candidate and the newer one
            distanceTravelled += additionalDistance; //so that speed at each iteration is computed on a larger distance
            if (timeDiff >= 30000) { //30 seconds
                // Meters per second scaled to km/h: 250 m over 30000 ms gives 250 * 3600 / 30 /
                // 1000 = 30 km/h.
                return ( (float) (distanceTravelled * (3600.0 / ((double) timeDiff / 1000.0)) / 1000.0) );
            }
        }
        return 0.0f;
    }

    public Location getLatestAltimetryReferencePoint() {
        return this.latestAltimetryReferencePoint;
    }

    /**
     * Takes the newest fix's altitude as base, then checks each older fix up to index 15, so at
     * most 16 fixes. Once the path length back to the fix reaches 20 m, the first nonzero altitude
     * difference goes to the callback as (rise to the newest fix, distance) and the method returns
     * true. Otherwise it returns false.
     */
    public boolean getSlopeRun(Action2<Float, Float> onSlopeFound) {
        final float ALTITUDE_STEP = 2f; //metri
        boolean maybeAround1=false;
        float distance_C_next_to_Last_Coordinate = 0;
        float altitude_last_coordinate = 0;
        float altitude = 0;
        for(int i = 0; i < path.size(); i++){
            GeoSegment actuallyCoordinate = path.get(i);
            if(maybeAround1) {
                altitude = (float) actuallyCoordinate.getCoordinates().getAltitude() - altitude_last_coordinate;
            }
            if(!maybeAround1) {
                altitude_last_coordinate = (float) actuallyCoordinate.getCoordinates().getAltitude();
            }
            // ALTITUDE_STEP * 10 gives the 20 m minimum; the distance tested is the sum of
            // segments newer than the current fix, that is the path length from it to the newest
            // fix.
            if (distance_C_next_to_Last_Coordinate >= (ALTITUDE_STEP * 10) && altitude!=0) {
                // Negated so the value is base minus older altitude: newest at 105 m and an older
                // fix at 100 m give 5.
                onSlopeFound.call(altitude*-1, distance_C_next_to_Last_Coordinate);
                return true;
            }
            distance_C_next_to_Last_Coordinate += actuallyCoordinate.getDistance();
            if(i>=15){
                return false;
            }
            maybeAround1=true;
        }
        return false;
    }

    public  GeoSegment getLastSegment(){
        if(lastSegment==null){
            return null;
        }else{
            return  lastSegment;
        }
    }


    public boolean appendLocation(Location loc) {
        GeoSegment segment = new GeoSegment().setCoordinates(loc);
        GeoSegment previousLocation=null;
        if (this.path.size()>0) {
             previousLocation = this.path.get(0);
            segment.setDistance(loc.distanceTo(previousLocation.getCoordinates())).setDuration(loc.getTime() - previousLocation.getCoordinates().getTime());
            // A fix at the same place as the newest one is dropped; the very first fix skips this
            // test and enters with distance and duration 0.
            if (segment.getDistance() <= 0.0) {
                return false;
            }
        }

        lastSegment=segment;
        totalDistance += segment.getDistance();
        totalDuration += segment.getDuration();
        path.add(0, segment);
        // With a maximum of 1000 m and a total of 1030 m after the append, oldest segments are
        // removed until the total is at most 1000 m; the break ends the loop once the list is
        // empty.
        while ( totalDistance > maximumDistance ) { //drop the oldest segments beyond the maximum distance
            GeoSegment toRemove = path.get(path.size()-1);
            totalDistance -= toRemove.getDistance();
            totalDuration -= toRemove.getDuration();
            path.remove(path.size()-1);
            if (path.size()<=0) {
                break; //defense
            }
        }

        // The reference point moves to the previous newest fix, not the new one, and only if its
        // accuracy is in [0, 50) m and its altitude is nonzero.
        if (previousLocation!=null)
            if (previousLocation.getCoordinates().getAccuracy() >= 0.0) {
                if (previousLocation.getCoordinates().getAccuracy() < 50.0) {
                    if(previousLocation.getCoordinates().getAltitude()!=0){
                        this.latestAltimetryReferencePoint = previousLocation.getCoordinates();
                    }

                }
            }

        return true; /* finished */
    }

    /**
     * Same append and trimming as appendLocation, but returns a GeoAddedSegment with the segment
     * distance and, when a new elevation reference is taken, the altitude gain; a fix that did not
     * move returns GeoAddedSegment(false).
     */
    public GeoAddedSegment appendLocationGeoAddedSegment(Location loc) {
        GeoAddedSegment addedSegment= new GeoAddedSegment(true);
        GeoSegment segment = new GeoSegment().setCoordinates(loc);

        if (this.path.size() > 0) {
            final GeoSegment previousLocation = this.path.get(0);
            segment.setDistance(loc.distanceTo(previousLocation.getCoordinates())).setDuration(loc.getTime() - previousLocation.getCoordinates().getTime());
            if (segment.getDistance() <= 0.0) {
                return new GeoAddedSegment(false); //as there has been no movement, do not add anything to path
            }
        }

        lastSegment=segment;
        addedSegment.setDistance(segment.getDistance());



        //elevation
        if (this.latestAltimetryReferencePoint == null) { //first segment containing altitude, reference set but no difference yet
            // Taken without any accuracy check, so the first accepted fix sets the reference
            // whatever its quality.
            this.latestAltimetryReferencePoint = segment.getCoordinates();
            this.latestAltitudeReference = segment.getCoordinates().getAltitude();
        } else {
            if (segment.getCoordinates().getAccuracy() >= 0.0) {
                if (segment.getCoordinates().getAccuracy() < 20.0) {
                    final float DIST_REF_TO_LATEST_MIN = 10f;
                    // A new reference is taken only for fixes with accuracy in [0, 20) m that lie
                    // at least 10 m from the current reference point.
                    if (latestAltimetryReferencePoint.distanceTo(segment.getCoordinates()) >= DIST_REF_TO_LATEST_MIN) {
                        //average altitude of the latest (up to 5) points
                        double newalt = 0.0;
                        // Runs before the new segment is inserted, so it averages up to five of
                        // the newest stored fixes, not the new one: stored altitudes 100, 102 and
                        // 104 give 102.
                        for (int i = 0; i < (path.size() < 5 ? path.size() : 5); i++) {
                            newalt += path.get(i).getCoordinates().getAltitude();
                        }
                        if (path.size() > 0) {
                            newalt /= (path.size() < 5 ? path.size() : 5);
                        }
                        // Gain is the new average minus the previous reference: 102 after a
                        // reference of 99 gives 3, and the average then becomes the reference.
                        addedSegment.setAltitudeGain(newalt - this.latestAltitudeReference);
                        this.latestAltitudeReference = newalt;
                        this.latestAltimetryReferencePoint = segment.getCoordinates(); //MUST BE SET AFTER SETTING LATEST REF!
                    }

                }
            }
        }


        totalDistance += segment.getDistance();
        totalDuration += segment.getDuration();
        path.add(0, segment);
        while ( totalDistance > maximumDistance ) {
            GeoSegment toRemove = path.get(path.size()-1);
            totalDistance -= toRemove.getDistance();
            totalDuration -= toRemove.getDuration();
            path.remove(path.size()-1);
            if (path.size()<=0) {
                break;
            }
        }

        return addedSegment;
    }

}
