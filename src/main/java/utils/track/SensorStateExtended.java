/*
 * Adds a tape row's segment, timestamp and calories to SensorState, so one decoded row fits in one
 * object. copyState copies only the fields a tape row carries, and shares the source's Location
 * reference rather than duplicating it.
 */
package utils.track;

public class SensorStateExtended extends SensorState {
    public int segment;
    public long timestamp;
    public int calories;

    public SensorStateExtended() {
        super();

        segment = 0;
        timestamp = 0;
        calories = 0;
    }

    public int getSegment() {
        return segment;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getCalories() {
        return calories;
    }

    /**
     * Fields outside the tape row keep this object's constructor defaults.
     */
    public void copyState(SensorState state) {
        gpsAvailable = state.gpsAvailable;
        gpsLocation = state.gpsLocation;
        heartRateAvailable = state.heartRateAvailable;
        heartRateCurrent = state.heartRateCurrent;
        skipropeAvailable = state.skipropeAvailable;
        skipTotalJumps = state.skipTotalJumps;
        dumbbellAvailable = state.dumbbellAvailable;
        dumbbellMoves = state.dumbbellMoves;
        bikeAvailable = state.bikeAvailable;
        bikeCrunkRotationsPerMinute = state.bikeCrunkRotationsPerMinute;
        bikeWheelRotationsPerMinute = state.bikeWheelRotationsPerMinute;
    }
}
