/*
 * Holds one lap's number and its already formatted distance, time, speed and altitude strings.
 * They are set once in the constructor and read by ItemStatsAltSpeedAdapter when it binds a row.
 */
package it.brilavik.golife.workoutcompleted;

/**
 * One lap of the speed and altitude statistics
 */
class ItemStatsAltSpeedModel {
    private short lap;
    private String distance, time, speed, altitude;

    ItemStatsAltSpeedModel(short lap, String distance, String time, String speed, String altitude) {
        this.lap = lap;
        this.distance = distance;
        this.time = time;
        this.speed = speed;
        this.altitude = altitude;
    }

    public short getLap() { return lap; }

    public String getDistance() { return distance; }

    public String getTime() { return time; }

    public String getSpeed() { return speed; }

    public String getAltitude() { return altitude; }
}
