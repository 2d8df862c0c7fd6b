/*
 * Presents sleep heart-rate samples as one chart series. Y values are each item's bpm, x labels
 * are the sample's local clock time, and the target value is the sleep minutes. The constructor
 * scans all samples once for the bpm range, ignoring non-positive bpm for the minimum, then widens
 * that range by 5% each way.
 */
package bluetooth.grafici.charts;

import bluetooth.grafici.charts.data.DataSource;

import java.util.Date;

import org.joda.time.LocalDateTime;

public class SleepChartDataSource implements DataSource {

    private final SleepChartViewData sleepChartViewData;

    private int minBpm = Integer.MAX_VALUE;

    private int maxBpm = 0;

    public SleepChartDataSource(SleepChartViewData sleepChartViewData) {
        super();
        this.sleepChartViewData = sleepChartViewData;
        for (SleepChartViewData.SleepDataItem item : sleepChartViewData.getSleepDataItems()) {
            final int bpm = item.getBpm();
            if (bpm < minBpm && bpm > 0) {
                minBpm = bpm;
            }
            if (bpm > maxBpm) {
                maxBpm = bpm;
            }
        }

        // Compound assignment casts the float product back to int, truncating it: a range of
        // 60..90 becomes 57..94, since 90 * 1.05 = 94.5.
        minBpm *= 0.95f;
        maxBpm *= 1.05f;
    }

    @Override
    public int getNumberOfSeries() {
        // We display just one series of data.
        return 1;
    }

    @Override
    public float getMinimumValueForSeries(int series) {
        return minBpm;
    }

    @Override
    public float getMaximumValueForSeries(int seriesIndex) {
        return maxBpm;
    }

    @Override
    public float getTargetValue() {
        return (float) sleepChartViewData.getSleepMinutes();
    }

    @Override
    public int getNumberOfValuesInSeries(int seriesIndex) {
        return sleepChartViewData.getSleepDataItems().size();
    }

    @Override
    public float getYValueForX(int x, int seriesIndex) {
        // x indexes the item list directly, so it must lie in 0..size-1.
        return sleepChartViewData.getSleepDataItems().get(x).getBpm();
    }

    @Override
    public String getLabelForX(int x) {
        final long epochTime = sleepChartViewData.getSleepDataItems().get(x).getHrEpochTime();
        final Date sleepDate = new Date(epochTime);

        LocalDateTime ldt = new LocalDateTime(sleepDate);

        String hour = String.valueOf(ldt.getHourOfDay());
        String min = String.valueOf(ldt.getMinuteOfHour());

        // Pads the hour and minute to two digits, so 7 hours and 5 minutes becomes "07:05".
        return String.format("%s:%s", (hour.length()==1) ? "0"+hour : hour,
                (min.length()==1) ? "0"+min : min);
    }

    @Override
    public String getLabelForYInSeries(float x, int seriesIndex) {
        return String.valueOf(Math.round(x));
    }

    @Override
    public String getLabelForYByXInSeries(int x, int seriesIndex) {
        // Every x gets an empty label.
        return "";
    }

    @Override
    public String getTitleForSeries(int seriesIndex) {
        return "";
    }

}
