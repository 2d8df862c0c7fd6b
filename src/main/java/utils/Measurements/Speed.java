/*
 * Holds a speed in kilometers per hour. Derives miles per hour and pace (minutes per kilometer or
 * mile) from it. Formats each as text, choosing units with `UnitLocale.isMetric`. Mile conversions
 * reuse `Distance.C_METERS_TO_MILES`. Several print methods return a zero value when the speed
 * equals the largest float value.
 */
package utils.Measurements;

import android.content.Context;

import it.brilavik.golife.GoLifeApplication;
import it.brilavik.golife.R;

import utils.UnitLocale;

public class Speed {
    private double kmsPerHour = 0;
    private Context context = GoLifeApplication.getContext();

    public double getKmsPerHour() {
        return kmsPerHour;
    }

    public void setKmsPerHour(double kmsPerHour) {
        this.kmsPerHour = kmsPerHour;
    }

    public double getMilesPerHour() {
        // Converts km/h to meters per hour, then divides by meters per mile. For example, 10 km/h
        // gives about 6.21 mph.
        return kmsPerHour * 1000 / Distance.C_METERS_TO_MILES;
    }

    public void setMilesPerHour(double milesPerHour) {
        this.kmsPerHour = milesPerHour * Distance.C_METERS_TO_MILES / 1000;
    }

    public float minutesPerKm() {
        // A zero speed returns 0 instead of dividing by zero.
        if (this.kmsPerHour == 0) {
            return 0.0f;
        }
        // For example, 12 km/h gives 60 / 12 = 5.0 minutes per kilometer.
        return (float) (60 / this.kmsPerHour);
    }

    public float minutesPerMile() {
        if (this.kmsPerHour == 0) {
            return 0.0f;
        }

        return (float) (60 / this.getMilesPerHour());
    }

    public Speed(){}

    public Speed(double v){
        this.kmsPerHour = v;
    }

    @Override
    public String toString (){
        return "kmh: " + kmsPerHour;
    }

    //region print-utils
    public String getLocalizedSpeed() {

        String out = "";
        // This value equals the largest float widened to double. A speed equal to it prints as
        // "0.00".
        if(this.kmsPerHour == 3.4028234663852886E38){
            return String.format("%.2f", 0.0f);
        }

        if(UnitLocale.isMetric(null)) {

            double v = this.kmsPerHour;
            // Metric precision: up to 10 gives two decimals, above 10 and under 30 gives one, and
            // 30 or more gives none.
            if (v <= 10){
                out = String.format("%.2f", v);
            }
            else if(v > 10 && v < 30)
                out = String.format("%.1f", v);
            else
                out = String.format("%.0f", v);
        }
        else {

            double value_miles = getMilesPerHour();
            // Imperial precision uses a lower middle range: above 10 and under 20 gives one
            // decimal, and 20 or more gives none.
            if(value_miles <= 10) {
                out = String.format("%.2f", value_miles);
            }
            else if(value_miles > 10 && value_miles < 20)
                out = String.format("%.1f", value_miles);
            else
                out = String.format("%.0f", value_miles);
        }
        return out;

    }

    public String getLocalizedSpeedForMap()
    {
        if(this.kmsPerHour == 3.4028234663852886E38){
            return String.format("%.2f", 0.0f);
        }

        String out = "0";
        if(UnitLocale.isMetric(null))
            out = String.format("%.1f", this.kmsPerHour);
        else {
            double value_miles = getMilesPerHour();
            out = String.format("%.1f", value_miles);
        }

        return out;
    }

    public String getLocalizedSpeedWithUnits()
    {
        String speedWithUnits = "0";
        if(this.kmsPerHour == 3.4028234663852886E38){
            return String.format("%.2f", 0.0f);
        }

        if(UnitLocale.isMetric(null)) {
            double v = this.kmsPerHour;
            // Up to 10 keeps two decimals and anything faster keeps one, followed by the unit
            // string.
            if (v <= 10){
                speedWithUnits = String.format("%.2f %s", v, context.getString(R.string.workout_in_progress_kmh));
            }
            else {
                speedWithUnits = String.format("%.1f %s", v, context.getString(R.string.workout_in_progress_kmh));
            }
        }
        else {

            double value_miles = getMilesPerHour();
            if(value_miles <= 10) {
                speedWithUnits = String.format("%.2f %s", value_miles, context.getString(R.string.workout_in_progress_mph));
            }
            else {
                speedWithUnits = String.format("%.1f %s", value_miles, context.getString(R.string.workout_in_progress_mph));
            }
        }

        return speedWithUnits;
    }

    public String getLocalizedPace() {

        String out = "";
        if(this.kmsPerHour == 3.4028234663852886E38){
            return "0'0\"";
        }

        // Uses minutes per kilometer for metric and minutes per mile otherwise. The zero-speed
        // guard in those methods makes a stopped speed print as 0'0".
        float minutes = UnitLocale.isMetric(null) ? minutesPerKm() : minutesPerMile();
        float total = minutes * 60.0f; //seconds

        int min = (int)Math.floor(total / 60.0f);
        // The cast applies before `%`, so the seconds are truncated to whole seconds. For example,
        // 5.5 minutes gives 330 s, which prints as 5'30".
        int sec = (int)total % 60;
        // Both branches up to 59 minutes print the same format, and seconds are not zero-padded (5
        // min 5 s prints 5'5"). At 60 minutes or more only whole hours show, for example 95
        // minutes prints "1H".
        if (min > 10) {
            if (min < 60)
                out = String.format("%d'%d\"", min, sec);
            else
                out = String.format("%dH", min / 60);
        } else {
            out = String.format("%d'%d\"", min, sec);
        }
        return out;

    }

    public String getLocalizedPaceForMessaging() {

        String out = "";

        // Same formatting as `getLocalizedPace` but without the largest-float check.
        float time = (UnitLocale.isMetric(null) ? minutesPerKm() : minutesPerMile());
        float seconds = time * 60;

        int min = (int)Math.floor(seconds / 60.0f);
        int sec = (int)seconds % 60;
        if (min > 10) {
            if (min < 60)
                out = String.format("%d'%d\"", min, sec);
            else
                out = String.format("%dH", min / 60);
        } else {
            out = String.format("%d'%d\"", min, sec);
        }

        return out;
    }

    //endregion

    public void setIfMore (Speed other){
        // Reads `other` directly, so it must not be null. Keeps the faster of the two speeds.
        if (this.kmsPerHour < other.kmsPerHour){
            this.kmsPerHour = other.kmsPerHour;
        }
    }

    public void setIfLess (Speed other){
        if (this.kmsPerHour > other.kmsPerHour){
            this.kmsPerHour = other.kmsPerHour;
        }
    }


}
