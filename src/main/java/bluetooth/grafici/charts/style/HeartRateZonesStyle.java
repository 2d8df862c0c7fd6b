/*
 * Static lookup of label text and colour ints for the heart-rate zone bands, each keyed by a band
 * index from 0 to BAND_COUNT - 1. The colour methods return 0 for an index outside that range, and
 * the label method returns an empty string for an index past the end of its array.
 */
package bluetooth.grafici.charts.style;

import android.content.Context;

import it.brilavik.golife.R;

public class HeartRateZonesStyle {
    /**
     * Matches the six cases in each colour switch below, while the label array's length is checked
     * at runtime instead.
     */
    public static final int BAND_COUNT = 6;

    public static String getBandText(Context context, int bandIndex){
        String[] hr_zones = context.getResources().getStringArray(R.array.hr_zones);
        // The hr_zones array is read from resources on every call, so an index past its end, such
        // as 6 with six entries, gives an empty string rather than an exception; the index must
        // not be negative.
        if (hr_zones.length > bandIndex){
            return hr_zones[bandIndex].toUpperCase();
        }
        return "";
    }

    public static int getBandColor(int bandIndex, boolean highlight){
        // Only band 0 differs between the two palettes; bands 1 to 5 return the same value whether
        // highlight is set or not.
        if(highlight){
            switch (bandIndex){
                case 0:
                    return 0xFFE1E1F5;
                case 1:
                    return 0xFFA9D9C6;
                case 2:
                    return 0xFFCDDD68;
                case 3:
                    return 0xFFE7E74D;
                case 4:
                    return 0xFFF0845F;
                case 5:
                    return 0xFFE55054;
            }
        } else {
            switch (bandIndex){
                case 0:
                    return 0xFFD8D7D7;
                case 1:
                    return 0xFFA9D9C6;
                case 2:
                    return 0xFFCDDD68;
                case 3:
                    return 0xFFE7E74D;
                case 4:
                    return 0xFFF0845F;
                case 5:
                    return 0xFFE55054;
            }
        }
        // Reached for any index outside 0 to 5 in either palette.
        return 0;
    }

    public static int getBandTextColor(int bandIndex){
        switch (bandIndex){
            case 0:
                return 0xFF888888;
            case 1:
                return 0xFF37AAE1;
            case 2:
                return 0xFF008E36;
            case 3:
                return 0xFFB0A403;
            case 4:
                return 0xFFE94F1B;
            case 5:
                return 0xFFD30310;
        }
        return 0;
    }

    /**
     * Bands 1 to 4 share the values of getBandTextColor, while bands 0 and 5 get a different
     * stroke value.
     */
    public static int getBandTextStrokeColor(int bandIndex){
        switch (bandIndex){
            case 0:
                return 0xFF9E9D9D;
            case 1:
                return 0xFF37AAE1;
            case 2:
                return 0xFF008E36;
            case 3:
                return 0xFFB0A403;
            case 4:
                return 0xFFE94F1B;
            case 5:
                return 0xFFA83B3D;
        }
        return 0;
    }

}
