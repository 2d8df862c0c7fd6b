/*
 * Supplies the minimum and maximum heart-rate value for each zone index.
 */
package bluetooth.grafici.charts.data;

public interface UserProfile {

    int getHRZoneMinValue(int zone);
    int getHRZoneMaxValue(int zone);

}
