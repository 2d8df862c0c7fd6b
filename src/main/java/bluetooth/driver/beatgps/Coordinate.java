/*
 * Holds one GPS point, parsed from a device record or built from known coordinates, with a heart
 * rate and timestamp set afterwards, and turns it into an Android Location.
 */
package bluetooth.driver.beatgps;

import android.location.Location;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.joda.time.DateTime;

/**
 * One 12 byte GPS record: latitude and longitude (int32, millionths of degree), altitude (int16, meters), speed (uint16, 0.1 km/h).
 */
public class Coordinate {

    private final double lattitude;
    private final double longitude;
    private final double altitude;
    private final float speed;
    private short heartRate;
    private DateTime timestamp;

    /**
     * Reads the first 12 bytes little endian: a latitude of 45123456 becomes 45.123456, and a raw
     * speed of 123 becomes 12.3 km/h.
     */
    public Coordinate(byte[] block) {
        ByteBuffer buffer = ByteBuffer.wrap(block).order(ByteOrder.LITTLE_ENDIAN);
        lattitude = buffer.getInt() / 1e6;
        longitude = buffer.getInt() / 1e6;
        altitude = buffer.getShort();
        speed = (buffer.getShort() & 0xFFFF) / 10f;
    }

    /**
     * Points built this way have speed 0.
     */
    public Coordinate(double lattitude, double longitude, double altitude) {
        this.lattitude = lattitude;
        this.longitude = longitude;
        this.altitude = altitude;
        this.speed = 0;
    }

    public double getLattitude() {
        return lattitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * Heart rate defaults to 0, so only a positive value set later counts.
     */
    public boolean hasHeartRate() {
        return heartRate > 0;
    }

    public short getHeartRate() {
        return heartRate;
    }

    public void setHeartRate(short heartRate) {
        this.heartRate = heartRate;
    }

    public DateTime getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(DateTime timestamp) {
        this.timestamp = timestamp;
    }

    public Location toLocation() {
        Location location = new Location("BeatGPS");
        location.setLatitude(lattitude);
        location.setLongitude(longitude);
        location.setAltitude(altitude);
        // Location expects metres per second, so km/h is divided by 3.6, and 12.3 km/h gives about
        // 3.42. The time is left unset when there is no timestamp.
        location.setSpeed(speed / 3.6f);
        if (timestamp != null) location.setTime(timestamp.getMillis());
        return location;
    }
}
