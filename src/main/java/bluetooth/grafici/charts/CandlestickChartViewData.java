/*
 * Turns a cursor of per-hour heart-rate rows (columns hour, minBpm, maxBpm, avgBpm) into a list of
 * candlestick items whose list index equals the hour, together with the lowest and highest bpm
 * seen. Everything is computed once in the constructor, which reads the cursor forward to its end.
 * When the cursor has no rows, the range comes from the user's heart-rate zones instead of from
 * data.
 */
package bluetooth.grafici.charts;

import android.database.Cursor;

import bluetooth.grafici.charts.data.UserProfile;

import it.brilavik.golife.GoLifeApplication;

import java.util.ArrayList;

/**
 * Helper class to parse bpm values in the format needed by CandlestickChartView
 */
public class CandlestickChartViewData {

    /**
     * Indexed by hour and padded with -1 placeholders, so it holds at least 24 items after
     * construction.
     */
    private ArrayList<CandlestickDataItem> candlestickDataItems;

    /**
     * Chart range: taken from the data, or from the heart-rate zones when there is no data.
     */
    private int minValue;
    private int maxValue;

    public CandlestickChartViewData(Cursor cursor) {
        super();
        candlestickDataItems = new ArrayList<>();
        populateCandleStickDataItems(cursor);
    }

    ArrayList<CandlestickDataItem> getCandlestickDataItems() {
        return candlestickDataItems;
    }

    int getMinValue() {
        return minValue;
    }

    int getMaxValue() {
        return maxValue;
    }

    private void populateCandleStickDataItems(Cursor cursor) {
        // With rows, both start at the opposite extreme so the first real row replaces them.
        // Without rows, the upper bound is the top of zone 4 and the lower bound is 80% of zone
        // 0's top, truncated: a zone 0 top of 103 gives 82.
        if (cursor.getCount() > 0) {
            maxValue = 0;
            minValue = Integer.MAX_VALUE;
        } else {
            UserProfile userProfile = new it.brilavik.golife.menu.UserProfile()
                    .getHeartRateZonesUserProfile(GoLifeApplication.getContext());
            maxValue = userProfile.getHRZoneMaxValue(4);
            minValue = (int) (0.8f * userProfile.getHRZoneMaxValue(0));
        }

        int hourIndex = 0;

        int columnIndexHour = cursor.getColumnIndex("hour");
        int columnIndexMinBpm = cursor.getColumnIndex("minBpm");
        int columnIndexMaxBpm = cursor.getColumnIndex("maxBpm");
        int columnIndexAvgBpm = cursor.getColumnIndex("avgBpm");

        while (cursor.moveToNext()) {
            int hour = cursor.getInt(columnIndexHour);
            int minBpm = cursor.getInt(columnIndexMinBpm);
            int maxBpm = cursor.getInt(columnIndexMaxBpm);
            int avgBpm = cursor.getInt(columnIndexAvgBpm);

            //add empty dataItems to match index/hour
            while (hourIndex < hour) {
                // Skipped hours get placeholders so the index keeps matching the hour: rows for
                // hours 0 and 3 put placeholders at indices 1 and 2.
                candlestickDataItems.add(new CandlestickDataItem(-1, -1, -1));
                hourIndex++;
            }
            // A zero in any of the three values turns the whole hour into a placeholder.
            if (minBpm == 0 || maxBpm == 0 || avgBpm == 0) {
                candlestickDataItems.add(new CandlestickDataItem(-1, -1, -1));
            } else {
                candlestickDataItems.add(new CandlestickDataItem(minBpm, maxBpm, avgBpm));
            }
            hourIndex++;

            // Zero minima are ignored, so they never become the lowest value.
            if (minBpm > 0 && minBpm < minValue) {
                minValue = minBpm;
            }
            if (maxBpm > maxValue) {
                maxValue = maxBpm;
            }
        }
        // Every item whose min or max equals the overall extreme is flagged, so ties flag several
        // hours; the -1 check skips placeholders.
        for (CandlestickDataItem cdi : candlestickDataItems) {
            if (cdi.getMinBpm() != -1 && cdi.getMinBpm() == minValue) {
                cdi.setAsAbsoluteMin();
            }
            if (cdi.getMaxBpm() != -1 && cdi.getMaxBpm() == maxValue) {
                cdi.setAsAbsoluteMax();
            }
        }
        // Pads to a full day; more than 24 rows are kept as they are.
        while (candlestickDataItems.size() < 24) {
            candlestickDataItems.add(new CandlestickDataItem(-1, -1, -1));
        }
    }

    /**
     * Holds the bpm values of a single hour; -1 marks a missing value
     */
    class CandlestickDataItem {

        private final int minBpm;

        private final int maxBpm;

        private final int avgBpm;

        /**
         * Set only after construction, by the flagging pass in the outer class.
         */
        private boolean hasAbsoluteMin;

        private boolean hasAbsoluteMax;

        CandlestickDataItem(final int minBpm, final int maxBpm, final int avgBpm) {
            super();
            this.minBpm = minBpm;
            this.maxBpm = maxBpm;
            this.avgBpm = avgBpm;
        }

        void setAsAbsoluteMin() {
            hasAbsoluteMin = true;
        }

        void setAsAbsoluteMax() {
            hasAbsoluteMax = true;
        }

        boolean hasAbsoluteMin() {
            return hasAbsoluteMin;
        }

        boolean hasAbsoluteMax() {
            return hasAbsoluteMax;
        }

        int getMinBpm() {
            return minBpm;
        }

        int getMaxBpm() {
            return maxBpm;
        }

        int getAvgBpm() {
            return avgBpm;
        }
    }

}
