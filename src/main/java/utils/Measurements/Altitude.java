/*
 * Holds one altitude in meters and shows it in meters or feet, depending on `UnitLocale.isMetric`.
 * Setters and `addMeters` change the value in place and return `this`, so calls can be chained.
 * `setIfMore` and `setIfLess` let one instance keep a running maximum or minimum.
 */
package utils.Measurements;

import android.content.Context;

import it.brilavik.golife.GoLifeApplication;
import it.brilavik.golife.R;

import utils.UnitLocale;

public class Altitude {
    private float realMeters = 0;
    /**
     * Captured once when the object is built. It supplies the unit suffix strings used by
     * `getLocalizedAltitudeWithUnits`.
     */
    private Context context = GoLifeApplication.getContext();
    private static float C_FEET_TO_METER = 0.3048f; // 1 feet = 0.3048 m
    private static float C_METERS_TO_MILES = 1609.34f; // 1 mile = 1609.34 m

    //region init
    public Altitude(){}

    public Altitude(float meters){
        this.realMeters = meters;
    }
    //endregion

    //region getter/setter
    public float getMeters() {
        // Truncates toward negative infinity, so 99.7 m returns 99 while the print methods round
        // it to "100".
        return (float) Math.floor(realMeters);
    }

    public Altitude setMeters(float realMeters) {
        this.realMeters = realMeters;
        return this;
    }

    public float getFeet() {
        // Divides by 0.3048 and floors, so 100 m gives 328.08 and returns 328 ft.
        return (float) Math.floor((double) realMeters / C_FEET_TO_METER);
    }

    public Altitude setFeet(float feet) {

        this.realMeters =  feet * C_FEET_TO_METER;
        return this;
    }
    //endregion

    //region helper set
    public Altitude addMeters(float add_meters) {
        this.realMeters += add_meters;
        return this;
    }
    //endregion

    //region print
    public String getLocalizedTextRepresentation() {
        String out = "";
        if(UnitLocale.isMetric(null)) {
            out = String.format("%.0f", realMeters);
        }
        else {
            out = String.format("%.0f", getFeet());
        }
        return out;
    }

    public String getLocalizedTextRepresentationForMap()
    {
        String out = "";
        if(UnitLocale.isMetric(null)) {
            // Whole values go through `%d`, for example 250.0 prints "250", and any other value is
            // rounded with no decimals. Either way the map shows no decimal point.
            out = realMeters == (long)realMeters ? String.format("%d", (long)realMeters) : String.format("%.0f", realMeters);
        }
        else {
            out = String.format("%.0f", getFeet());
        }
        return out;
    }

    public String getLocalizedAltitudeWithUnits()
    {
        String altitudeWithUnits = "";
        if(UnitLocale.isMetric(null)) {
            altitudeWithUnits = String.format("%.0f %s", realMeters, context.getString(R.string.workout_in_progress_m));
        }
        else {
            altitudeWithUnits = String.format("%.0f %s", getFeet(), context.getString(R.string.workout_in_progress_ft));
        }

        return altitudeWithUnits;
    }
    //endregion

    public void setIfMore (Altitude other){
        // Reads `other.realMeters` directly, so `other` must not be null. An equal value leaves
        // this one unchanged.
        if (this.realMeters < other.realMeters){
            this.realMeters = other.realMeters;
        }
    }

    public void setIfLess (Altitude other){
        // Keeps the smaller of the two values. As in `setIfMore`, `other` must not be null.
        if (this.realMeters > other.realMeters){
            this.realMeters = other.realMeters;
        }
    }


}
