/*
 * Stateless static helpers for conversions. They turn centimeters or meters into a whole-feet
 * count plus leftover inches and back, format those as text, and convert pounds and kilograms.
 * They also round km/h and kilometers to whole miles. The two feet-and-inches methods share one
 * calculation, so a fraction that rounds up to 12 inches adds one foot in `cmToFeet` and becomes 0
 * inches in `cmToInches`.
 */
package utils.Measurements;

public class UnitsConverter {

    private static double CM_TO_FEET = 0.0328084;
    private static double FEET_TO_CM = 2.54;
    /**
     * Used as the number of inches in a foot.
     */
    private static int CM_INCHES = 12;
    private static double POUND_KG = 0.45359237;
    //region lengths

    //returns feet rounded
    //parameter must be in centimeters
    public static int cmToFeet(int centimetri){

        int feet = (int) (centimetri * CM_TO_FEET);
        //se i decimali dell'inches sono 12 allora arrotondiamo l'altezza in feet a +1 e inches a 0
        if(Math.round((centimetri * CM_TO_FEET - (int)(centimetri * CM_TO_FEET)) * CM_INCHES) == 12 )
            feet = feet + 1;

        return feet;

    }

    //return inches remaining after conversion in feet
    public static int cmToInches (int centimetri) {
        // For example, 180 cm is 5.9055 ft, and the fraction gives 0.9055 × 12 = 10.87, which
        // rounds to 11 inches.
        int inches = (int) Math.round((centimetri * CM_TO_FEET - (int) (centimetri * CM_TO_FEET)) * CM_INCHES);
        if(inches == 12) {
            inches = 0;
        }
        return inches;
    }


    public static int mToFeet(int meters) {
        // Takes whole meters only, so anything below one meter cannot be expressed.
        return cmToFeet(meters * 100);
    }

    public static int mToInches(int meters) {
        return cmToInches(meters * 100);
    }


    public static int feetInchesToCm(int feet, int inches) {
        // Converts to total inches, then multiplies by 2.54. For example, 5 ft 10 in is 70 × 2.54
        // = 177.8, which returns 178 cm.
        int value = (int)Math.round((feet * CM_INCHES + inches) * FEET_TO_CM);
        return value;
    }

    public static String getFormattedFeetInchesDistance(int meters) {
        // Both parts come from the same meter value, so 2 m prints 6' 7".
        return String.format("%d\' %d\"", UnitsConverter.mToFeet(meters), UnitsConverter.mToInches(meters));
    }

    public static String getFormattedFeetDistance(int meters) {
        return String.format("%d\'", UnitsConverter.mToFeet(meters));
    }

    //endregion

    //region weights

    public static int poundsToKgInt(int pounds) {
        return (int)Math.round(pounds * POUND_KG);
    }

    public static double poundsToKgDouble(int pounds) {
        return pounds * POUND_KG;
    }

    public static int kgToPoundsInt(int kg) {
        return (int)Math.round(kg / POUND_KG);
    }

    public static int kgToPoundsDouble(double kg) {
        return (int)Math.round(kg / POUND_KG);
    }

    public static int kgToPoundsInt(float kg) {
        return (int)Math.round(kg / POUND_KG);
    }

    public static float kmHrToMph(float kmhr) {
        // Rounds to the nearest whole number but returns a float. For example, 10 km/h gives 6.21,
        // which returns 6.0.
        return Math.round(kmhr * 1000 / Distance.C_METERS_TO_MILES) ;
    }
    public static float kmToMiles(float kmhr) {
        // Uses the same formula as `kmHrToMph`, applied to a distance: 10 km gives 6.0 miles.
        return Math.round(kmhr * 1000 / Distance.C_METERS_TO_MILES) ;
    }
    //endregion

}
