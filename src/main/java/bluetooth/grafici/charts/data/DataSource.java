/*
 * Read-only contract a chart pulls its data from: series count and titles, values per series, y
 * values by x index, axis labels, per-series bounds and a target value.
 */
package bluetooth.grafici.charts.data;

public interface DataSource {
    float getTargetValue();

    int getNumberOfValuesInSeries(int series);

    float getYValueForX(int x, int series);

    String getLabelForX(int x);

    String getLabelForYInSeries(float y, int series);

    String getLabelForYByXInSeries(int x, int series);

    float getMaximumValueForSeries(int series);

    float getMinimumValueForSeries(int series);

    int getNumberOfSeries();

    String getTitleForSeries(int series);
}
