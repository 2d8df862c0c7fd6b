/*
 * Adapts a CandlestickChartViewData into a single-series DataSource that holds one min, max and
 * average heart-rate item per x index, with x labelled as an hour. The y range is widened below
 * and above the data so the candles keep a margin, and the generic y-value, target and title
 * methods return fixed placeholders.
 */
package bluetooth.grafici.charts;

import bluetooth.grafici.charts.data.DataSource;

import java.util.ArrayList;

public class CandlestickChartDataSource implements DataSource {

    private ArrayList<CandlestickChartViewData.CandlestickDataItem> values;
    private int minValue;
    private int maxValue;

    public CandlestickChartDataSource() {
    }

    public CandlestickChartDataSource(CandlestickChartViewData data) {
        values = data.getCandlestickDataItems();
        // Widens the range with truncating casts: a data minimum of 80 gives 60, and the maximum
        // is scaled by 1.15 and then truncated.
        minValue = (int) (data.getMinValue() * 0.75);
        maxValue = (int) (data.getMaxValue() * 1.15);
    }

    @Override
    public int getNumberOfValuesInSeries(int nSeries) {
        return values.size();
    }

    @Override
    public int getNumberOfSeries() {
        return 1;
    }

    @Override
    public float getYValueForX(int nX, int nSeries) {
        return 0;
    }

    @Override
    public float getTargetValue() {
        return 0;
    }

    public int getMinYValueForX(int nX) {
        // An index at or past the item count yields 0 instead of throwing; the same guard applies
        // to the max and average getters below.
        return nX < values.size() ? values.get(nX).getMinBpm() : 0;
    }

    public int getMaxYValueForX(int nX) {
        return nX < values.size() ? values.get(nX).getMaxBpm() : 0;
    }

    public int getAvgYValueForX(int nX) {
        return nX < values.size() ? values.get(nX).getAvgBpm() : 0;
    }

    /**
     * No range check here, so nX must be below the item count.
     */
    public boolean getHasAbsoluteMinForX(int nX) {
        return values.get(nX).hasAbsoluteMin();
    }

    public boolean getHasAbsoluteMaxForX(int nX) {
        return values.get(nX).hasAbsoluteMax();
    }

    @Override
    public String getLabelForX(int x) {
        // Formats the index as a two-digit hour, so 7 gives "07:00" and 13 gives "13:00".
        return String.format("%02d:00", x);
    }

    @Override
    public String getTitleForSeries(int nSeries) {
        return "";
    }

    @Override
    public String getLabelForYByXInSeries(int x, int series) {
        // Because getYValueForX returns 0, any in-range x is labelled "0" and any later x "--".
        if (x < getNumberOfValuesInSeries(series)) {
            return String.valueOf(Math.round(getYValueForX(x, series)));
        }
        else {
            return "--";
        }
    }

    @Override
    public String getLabelForYInSeries(float y, int series) {
        return "";
    }

    @Override
    public float getMinimumValueForSeries(int series) {
        return minValue;
    }

    @Override
    public float getMaximumValueForSeries(int series) {
        return maxValue;
    }
}
