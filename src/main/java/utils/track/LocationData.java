/*
 * Holds one time segment of a workout record: workout type, local date-time text, calories, a GPS
 * position with altitude, and readings from heart rate, skipping rope, dumbbell, cadence and
 * pedometer sensors. Each sensor group is paired with a has-flag. Every field is set once by the
 * constructor and exposed only through getters, so in this code an instance never changes after
 * construction. toString dumps all fields for logging.
 */
package utils.track;

/**
 * Classe che astrae i dati relativi ad ogni segmento temporale.
 */
public class LocationData {

    private String workoutType;
    private String localDateTime;
    private int calories;
    /**
     * Each has* flag is stored next to its readings exactly as passed in; nothing here checks or
     * zeroes the readings when a flag is false.
     */
    private boolean hasGpsData;
    private double latitude;
    private double longitude;
    private double altitude;
    private boolean hasHr;
    private int heartRate;
    private boolean hasSkippingRope;
    private int skippingRopeMoves;
    private boolean hasDumbbell;
    private int dumbbellMoves;
    private boolean hasCadence;
    private int pedalRotations;
    private int wheelRotations;
    private boolean hasPedometer;
    private int numberOfSteps;

    /**
     * Parameters are positional, and many neighbours share a type (int, int for pedal and wheel
     * rotations; several boolean/int pairs), so swapped arguments compile without error and
     * silently store values in the wrong fields.
     */
    public LocationData(String workoutType, String localDateTime, int calories,
                        boolean hasGpsData, double latitude, double longitude, double altitude,
                        boolean hasHr, int heartRate,
                        boolean hasSkippingRope, int skippingRopeMoves,
                        boolean hasDumbbell, int dumbbellMoves,
                        boolean hasCadence, int pedalRotations, int wheelRotations,
                        boolean hasPedometer, int numberOfSteps) {


        this.workoutType = workoutType;
        this.localDateTime = localDateTime;
        this.calories = calories;

        this.hasGpsData = hasGpsData;
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;

        this.hasHr = hasHr;
        this.heartRate = heartRate;

        this.hasSkippingRope = hasSkippingRope;
        this.skippingRopeMoves = skippingRopeMoves;

        this.hasDumbbell = hasDumbbell;
        this.dumbbellMoves = dumbbellMoves;

        this.hasCadence = hasCadence;
        this.pedalRotations = pedalRotations;
        this.wheelRotations = wheelRotations;

        this.hasPedometer = hasPedometer;
        this.numberOfSteps = numberOfSteps;

    }

    public String getWorkoutType() {
        return workoutType;
    }

    public String getLocalDateTime() {
        return localDateTime;
    }

    public int getCalories() {
        return calories;
    }

    public boolean isHasGpsData() {
        return hasGpsData;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getAltitude() {
        return altitude;
    }

    public boolean isHasHr() {
        return hasHr;
    }

    public int getHeartRate() {
        return heartRate;
    }

    public boolean isHasSkippingRope() {
        return hasSkippingRope;
    }

    public int getSkippingRopeMoves() {
        return skippingRopeMoves;
    }

    public boolean isHasDumbbell() {
        return hasDumbbell;
    }

    public int getDumbbellMoves() {
        return dumbbellMoves;
    }

    public boolean isHasCadence() {
        return hasCadence;
    }

    public int getPedalRotations() {
        return pedalRotations;
    }

    public int getWheelRotations() {
        return wheelRotations;
    }

    public boolean isHasPedometer() {
        return hasPedometer;
    }

    public int getNumberOfSteps() {
        return numberOfSteps;
    }

    @Override
    public String toString() {
        // One field per line, tab-indented; latitude and longitude appear under the shorter labels
        // lat and lng.
        return "LocationData[" +
                "\n\tworkoutType='" + workoutType +
                "\n\tlocalDateTime='" + localDateTime + "'" +
                "\n\tcalories=" + calories +
                "\n\thasGpsData=" + hasGpsData +
                "\n\tlat=" + latitude +
                "\n\tlng=" + longitude +
                "\n\taltitude=" + altitude +
                "\n\thasHr=" + hasHr +
                "\n\theartRate=" + heartRate +
                "\n\thasSkippingRope=" + hasSkippingRope +
                "\n\tskippingRopeMoves=" + skippingRopeMoves +
                "\n\thasDumbbell=" + hasDumbbell +
                "\n\tdumbbellMoves=" + dumbbellMoves +
                "\n\thasCadence=" + hasCadence +
                "\n\tpedalRotations=" + pedalRotations +
                "\n\twheelRotations=" + wheelRotations +
                "\n\thasPedometer=" + hasPedometer +
                "\n\tnumberOfSteps=" + numberOfSteps +
                ']';
    }
}
