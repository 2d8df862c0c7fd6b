/*
 * Keeps a mutable snapshot of live sensor readings in public fields: GPS position, speed and
 * altitude, bike cadence, skipping rope, dumbbell and heart rate. It also serialises a subset of
 * those fields as one fixed-size row of the tape format. write emits segment, timestamp and
 * calories followed by the sensor fields in a fixed order. readFromStream reads the same order
 * back into a new instance and passes it to a callback. Fields outside the row, such as speeds,
 * altitude extremes, gradient and averages, keep their constructor defaults after reading.
 */
package utils.track;

import android.location.Location;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import rx.functions.Action4;

import utils.Measurements.Altitude;
import utils.Measurements.Distance;
import utils.Measurements.Speed;

public class SensorState {
    public boolean gpsAvailable;

    public boolean gpsIsMoving;
    public Location gpsLocation;
    public Distance gpsDistance;
    public Speed gpsCurrentSpeed;
    public Speed gpsAvgSpeed;

    public Speed gpsSplitSpeed;
    public Speed gpsSpeedMax;
    public Speed gpsSpeedMin;

    public Altitude gpsAltitude;
    public Altitude gpsAltitudeMax;
    public Altitude gpsAltitudeMin;
    public Altitude gpsElevationGain;
    public float gpsGradient;

    public boolean bikeAvailable;
    public int bikeCrunkRotationsPerMinute;
    public int bikeWheelRotationsPerMinute;
    public int bikeAverageCrunkRotationsPerMinute;

    public boolean skipropeAvailable;
    public int skipTotalJumps;
    public int skipJumpsPerMinute;

    public boolean dumbbellAvailable;
    public int dumbbellMoves;

    public boolean heartRateAvailable;
    public short heartRateCurrent;
    public short heartRateAverage;
    public short heartRateMax;
    public short heartRateMin;

    public SensorState() {
        gpsAvailable = false;
        gpsIsMoving = false;
        gpsDistance = new Distance();
        gpsCurrentSpeed = new Speed();
        gpsAvgSpeed = new Speed();

        gpsSplitSpeed = new Speed();
        gpsSpeedMax = new Speed();
        // The minimum starts at Float.MAX_VALUE so that any real reading compares lower; the
        // maximum starts at the default.
        gpsSpeedMin = new Speed((double) Float.MAX_VALUE);

        gpsAltitude = new Altitude();
        gpsAltitudeMax = new Altitude();
        // Same starting high value for the altitude minimum.
        gpsAltitudeMin = new Altitude(Float.MAX_VALUE);
        gpsElevationGain = new Altitude();
        gpsGradient = 0;

        bikeAvailable = false;
        bikeCrunkRotationsPerMinute = 0;
        bikeWheelRotationsPerMinute = 0;
        bikeAverageCrunkRotationsPerMinute = 0;

        skipropeAvailable = false;
        skipTotalJumps = 0;
        skipJumpsPerMinute = 0;

        dumbbellAvailable = false;
        dumbbellMoves = 0;

        heartRateAvailable = false;
        heartRateCurrent = 0;
        heartRateAverage = 0;
        heartRateMax = 0;
        // The heart rate minimum starts at 255, above the starting maximum of 0, so the first real
        // reading can replace both.
        heartRateMin = (short)255;
    }

    /**
     * Row size is 4+8+4 (segment, timestamp, calories) + 1+24 (GPS flag, three doubles) + 1+2 +
     * 1+4 + 1+4 + 1+4+4 + 1+4 (padding) = 68 bytes, which must match the row size used by the
     * reader. A null stream throws IOException.
     */
    public void write(DataOutputStream out, int segment, long timestamp, int calories) throws IOException {
        if (out == null)
            throw new IOException();

        out.writeInt(segment);
        out.writeLong(timestamp);
        out.writeInt(calories);


        out.writeBoolean(gpsAvailable);
        // Coordinates are written only when a location exists and GPS is flagged available;
        // otherwise three 0.0 doubles fill the same 24 bytes, keeping the row length fixed.
        if (null != gpsLocation && gpsAvailable) {
            out.writeDouble(gpsLocation.getLatitude());
            out.writeDouble(gpsLocation.getLongitude());
            out.writeDouble(gpsLocation.getAltitude());
        }
        else{
            out.writeDouble(0.0);
            out.writeDouble(0.0);
            out.writeDouble(0.0);
        }
        out.writeBoolean(heartRateAvailable);
        out.writeShort(heartRateCurrent);
        out.writeBoolean(skipropeAvailable);
        out.writeInt(skipTotalJumps);
        out.writeBoolean(dumbbellAvailable);
        out.writeInt(dumbbellMoves);
        out.writeBoolean(bikeAvailable);
        out.writeInt(bikeCrunkRotationsPerMinute);
        out.writeInt(bikeWheelRotationsPerMinute);

        // campi di riempimento del formato tape
        out.writeBoolean(false);
        // Padding: a boolean and an int (5 bytes) that complete the 68-byte row.
        out.writeInt(0);
    }

    /**
     * Reads fields in exactly the order write emits them; reading past the end throws an
     * IOException to the caller. When no exception occurs the result is always true.
     */
    public static boolean readFromStream(DataInputStream in, Action4<Integer, Long, Integer, SensorState> callback) throws IOException {
        SensorState state = new SensorState();

        int segment = in.readInt();
        long timestamp = in.readLong();
        int calories = in.readInt();

        state.gpsAvailable = in.readBoolean();
        // A Location is created even when gpsAvailable is false, so a row written without GPS
        // decodes to coordinates 0,0,0 rather than a null location. Its time is taken from the
        // row's timestamp.
        state.gpsLocation = new Location("");
        state.gpsLocation.setLatitude(in.readDouble());
        state.gpsLocation.setLongitude(in.readDouble());
        state.gpsLocation.setAltitude(in.readDouble());
        state.gpsLocation.setTime(timestamp);

        state.heartRateAvailable = in.readBoolean();
        state.heartRateCurrent = in.readShort();
        state.skipropeAvailable = in.readBoolean();
        state.skipTotalJumps = in.readInt();
        state.dumbbellAvailable = in.readBoolean();
        state.dumbbellMoves = in.readInt();
        state.bikeAvailable = in.readBoolean();
        state.bikeCrunkRotationsPerMinute = in.readInt();
        state.bikeWheelRotationsPerMinute = in.readInt();

        // campi di riempimento del formato tape
        in.readBoolean();
        // The padding is read and discarded so the stream position matches the writer.
        in.readInt();

        // The callback runs synchronously, before this method returns.
        callback.call(segment, timestamp, calories, state);

        return true;
    }

}
