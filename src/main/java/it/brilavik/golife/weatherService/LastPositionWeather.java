/*
 * Immutable holder for a latitude, a longitude and a time. The constructor sets them once and the
 * getters only read them afterwards. The unit of the long date is not fixed here.
 */
package it.brilavik.golife.weatherService;

/**
 * Position and time of the last weather forecast request
 */
public class LastPositionWeather {

    private double latitude;
    private double longitude;
    private long date;

    public LastPositionWeather(double latitude, double longitude, long date) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.date = date;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public long getDate() {
        return date;
    }
}
