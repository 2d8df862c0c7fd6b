/*
 * Holds one distance in meters and converts it to feet, kilometers or miles. Formats it as text in
 * kilometers or miles, depending on `UnitLocale.isMetric`, with fewer decimals as the value grows.
 * Setters and `addMeters` change the instance in place and return `this`. `averageBy` and
 * `distanceFromKm` build new instances instead. Other classes use the public constants, for
 * example `Speed` and `UnitsConverter` use `C_METERS_TO_MILES` for mile conversions.
 */
package utils.Measurements;

import android.content.Context;

import it.brilavik.golife.GoLifeApplication;
import it.brilavik.golife.R;

import utils.UnitLocale;

public class Distance  {
    private float realMeters;
    private Context context = GoLifeApplication.getContext();
    public static float C_FEET_TO_METER = 0.3048f; // 1 foot = 0.3048 m
    public static float C_METERS_TO_MILES = 1609.34f; // 1 mile = 1609.34 m
    public static float MT_PER_CM_PER_STEP = 0.0052f;

    /**
     * `singleKm` and `singleMile` are shared static instances. Setters and `addMeters` change the
     * object they are called on, so calling them on these constants would alter them for every
     * caller.
     */
    public static final Distance singleKm = new Distance(1000.0f);
    public static final Distance singleMile = new Distance(C_METERS_TO_MILES);

    //region init
    public Distance(){
        realMeters = 0;
    }

    public Distance(float meters){
        this.realMeters = meters;
    }
    //endregion

    //region getter/setter
    public float getMeters(){
        // Floors the stored meters, so 1234.9 m returns 1234.
        return (float) Math.floor(realMeters);
    }

    public Distance setMeters(float realMeters){
        this.realMeters = realMeters;
        return this;
    }


    public float getFeet() {
        // Rounds up rather than down, unlike `Altitude.getFeet`, so 10 m is 32.81 ft and returns
        // 33.
        return (float) Math.ceil((double) realMeters / C_FEET_TO_METER);
    }

    public Distance setFeet(float feet) {
        this.realMeters =  feet * C_FEET_TO_METER;
        return this;
    }

    public float getKm(){
        // Returns the unrounded value. Rounding happens only in the print methods.
        return realMeters / 1000;
    }

    public Distance setKm(float km){
        this.realMeters = km*1000;
        return this;
    }

    public float getMiles(){
        return realMeters / C_METERS_TO_MILES;
    }

    public Distance setMiles(float miles){
        this.realMeters = miles * C_METERS_TO_MILES;
        return this;
    }
    //endregion

    //region helper set
    public Distance addMeters(float add_meters) {
        this.realMeters += add_meters;
        return this;
    }

    public Distance averageBy(int n_samples) {
        // Returns `null` instead of dividing by zero, so callers must check the result.
        if(n_samples == 0)
            return null;

        Distance new_distance = new Distance();
        // Writes into a new object and leaves this one unchanged. For example, 5000 m averaged
        // over 4 samples gives 1250 m.
        new_distance.realMeters = this.realMeters / n_samples;
        return new_distance;
    }
    //endregion

    //region static getter/setters
    public static Distance distanceFromKm(float distance_in_km){
        Distance of_distance = new Distance();
        of_distance.realMeters = distance_in_km * 1000;
        return of_distance;
    }
    //endregion

    //region print
    public String getLocalizedTextRepresentation() {
        String out = "";
        if(UnitLocale.isMetric(null)) {
            float value_km = getKm();
            // Picks precision from the size of the value: under 1 km gives two decimals (0.5
            // becomes "0.50"), from 1 up to 10 gives one, and 10 or more gives none (12.4 becomes
            // "12").
            if(value_km < 1.0f) {
                out = String.format("%.2f", value_km);
            }
            else if (value_km >= 1.0f && value_km < 10.0f)
                out = String.format("%.1f", value_km);
            else
                out = String.format("%.0f", value_km);
        }
        else {
            float value_miles = getMiles();
            // The imperial branch uses the same three ranges, applied to miles.
            if(value_miles < 1) {
                out = String.format("%.2f", value_miles);
            }
            else if(value_miles >= 1 && value_miles < 10)
                out = String.format("%.1f", value_miles);
            else
                out = String.format("%.0f", value_miles);
        }
        return out;
    }

    public String getLocalizedDistanceForMap()
    {
        String out = "";
        if(UnitLocale.isMetric(null)) {
            float value_km = getKm();
            // Unlike the plain text form, values of 1 or more always keep one decimal, so 12.4 km
            // prints "12.4".
            if(value_km < 1.0f) {
                out = String.format("%.2f", value_km);
            }
            else
                out = String.format("%.1f", value_km);
        }
        else {
            float value_miles = getMiles();
            if(value_miles < 1) {
                out = String.format("%.2f", value_miles);
            }else
                out = String.format("%.1f", value_miles);
        }
        return out;
    }

    public String getLocalizedTextRepresentationWithUnits()
    {
        String distanceWithUnits = "";
        if(UnitLocale.isMetric(null)) {
            float value_km = getKm();
            if(value_km < 1.0f) {
                // Values under 1 get two decimals before the unit string. All other values get one
                // decimal.
                distanceWithUnits = String.format("%.2f %s", value_km, context.getString(R.string.workout_in_progress_km));
            }
            else {
                distanceWithUnits = String.format("%.1f %s", value_km, context.getString(R.string.workout_in_progress_km));
            }
        }
        else {
            float value_miles = getMiles();
            if(value_miles < 1) {
               distanceWithUnits = String.format("%.2f %s", value_miles, context.getString(R.string.workout_in_progress_m));
            }
            else {
                distanceWithUnits = String.format("%.1f %s", value_miles, context.getString(R.string.workout_in_progress_m));
            }
        }
        return distanceWithUnits;
    }

    public String getLocalizedTextRepresentationForSliders() {
        String out = "";
        if(UnitLocale.isMetric(null)) {
            // Prints whole meters from the floored `getMeters`, or whole feet from the rounded-up
            // `getFeet`, instead of kilometers or miles.
            out = String.format("%.0f", getMeters());
        }
        else {
            out = String.format("%.0f", getFeet());
        }

        return out;
    }

    public float getLocalizedComparableValue(){
        // Returns kilometers or miles unrounded, in the same unit the print methods use, so values
        // can be compared or summed in that unit.
        if(UnitLocale.isMetric(null)) {
            return getKm();
        }

        return getMiles();
    }
    //endregion

}
