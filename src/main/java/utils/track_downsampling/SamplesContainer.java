/*
 * Gives every sample kind one common type that can be passed around, with each getter defaulting
 * to an exception. A subclass answers only the getters it overrides, so a caller must know which
 * kind of sample it holds, or catch the exception, before reading a value. The throws clauses name
 * an unchecked exception, so the compiler never forces callers to handle it.
 */
package utils.track_downsampling;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

/**
 * Базовый класс-контейнер; каждый дочерний класс транслирует определенные поля, из которых и состоит его содержимое,
 * остальные методы бросают UnsupportedOperationException
 */

public abstract class SamplesContainer {
    // Track summary
    public int getCalories() throws UnsupportedOperationException {throw new UnsupportedOperationException();}
    /**
     * SampleTrackSummary overrides all five summary getters; calling them on SampleCharts,
     * SampleStaticMap or SampleInteractiveMap throws.
     */
    public double getMinSpeed() throws UnsupportedOperationException {throw new UnsupportedOperationException();}
    public double getMaxSpeed() throws UnsupportedOperationException {throw new UnsupportedOperationException();}
    public double getMinAltitude() throws UnsupportedOperationException {throw new UnsupportedOperationException();}
    public double getMaxAltitude() throws UnsupportedOperationException {throw new UnsupportedOperationException();}

    // Static map
    public double getLat() throws UnsupportedOperationException {throw new UnsupportedOperationException();}
    /**
     * getLat and getLng read SampleStaticMap fields, so they also work on SampleInteractiveMap; on
     * SampleCharts and SampleTrackSummary they throw.
     */
    public double getLng() throws UnsupportedOperationException {throw new UnsupportedOperationException();}
    public LatLng getLatLng() throws UnsupportedOperationException {throw new UnsupportedOperationException();}
    /**
     * Under this heading, a plain SampleStaticMap answers only getLat, getLng and getLatLng.
     * getLocation needs SampleInteractiveMap, and getTimeStamp needs SampleInteractiveMap or
     * SampleTrackSummary.
     */
    public Location getLocation() throws UnsupportedOperationException {throw new UnsupportedOperationException();}
    public String getTimeStamp() throws UnsupportedOperationException {throw new UnsupportedOperationException();}
    public double getTimePeriod() throws UnsupportedOperationException {throw new UnsupportedOperationException();}
    /**
     * Answered by SampleCharts, SampleInteractiveMap and SampleTrackSummary; a plain
     * SampleStaticMap throws.
     */
    public double getTimeFromStart() throws UnsupportedOperationException {throw new UnsupportedOperationException();}
    public double getDistance() throws UnsupportedOperationException {throw new UnsupportedOperationException();}

    public double getSpeed() throws UnsupportedOperationException {throw new UnsupportedOperationException();}
    public double getLapSpeed() throws UnsupportedOperationException {throw new UnsupportedOperationException();}

    public double getAltitude() throws UnsupportedOperationException {throw new UnsupportedOperationException();}
    public int getHeartRate() throws UnsupportedOperationException {throw new UnsupportedOperationException();}
    public int getPedalRotations() throws UnsupportedOperationException {throw new UnsupportedOperationException();}
    public int getNumberOfSteps() throws UnsupportedOperationException {throw new UnsupportedOperationException();}
    public int getSegment() throws UnsupportedOperationException {throw new UnsupportedOperationException();}

    /**
     * SampleCharts returns its segmentDeltaAltitude field here, while SampleInteractiveMap returns
     * its deltaAltitude field.
     */
    public double getSegmentDeltaAltitude() throws UnsupportedOperationException {throw new UnsupportedOperationException();}

    /**
     * Lap values, including getLapSpeed and getLapNumber, are overridden by SampleCharts; the map
     * and summary samples throw.
     */
    public double getLapDeltaAltitude() throws UnsupportedOperationException {throw new UnsupportedOperationException();}

    public double getDeltaDistance() throws UnsupportedOperationException {throw new UnsupportedOperationException();}
    public long getDeltaTime() throws UnsupportedOperationException {throw new UnsupportedOperationException();}
    public short getLapNumber() throws UnsupportedOperationException {throw new UnsupportedOperationException();}
    public double getAccuracy() throws UnsupportedOperationException {throw new UnsupportedOperationException();}
    public double getGpsSpeed() throws UnsupportedOperationException {throw new UnsupportedOperationException();}
    public boolean isUsedInRealTime() throws UnsupportedOperationException {throw new UnsupportedOperationException();}


    public double getDeltaAltitudeFromStart() throws UnsupportedOperationException {throw new UnsupportedOperationException();}
}
