package bluetooth.grafici.data;

import bluetooth.grafici.charts.data.DataSource;

import java.util.ArrayList;

import timber.log.Timber;

/**
 * Single heart-rate series with one stored value per second of x position. The chart reads it
 * through chartResolution, which only ever grows.
 */
public class DataSourceHR implements DataSource {
    private static String TAG = "DataSourceHR";
    private ArrayList<Integer> values = new ArrayList<>();
    public long chartResolution = 1; //number of stored values (seconds) per chart x point
    private long numberOfXAxisPoints = 240;

    public DataSourceHR() {

    }

    /**
     * @return True when chartResolution changed, so you can resize accordingly in your chart view objects
     * */
    public boolean appendValue(short hrValue , long chartXPosition){
        Timber.d("Adding %s for %s", hrValue, chartXPosition);
        // Positions already filled are ignored, so a repeated or older position only re-runs the
        // resolution check below.
        if(chartXPosition >= values.size()){
            // A distance of 2 to 15 is filled by interpolation, and a larger distance with -1
            // markers. A distance of 0 or 1 just appends the value.
            long distanceToNewIndex = chartXPosition - values.size();

            //Now seems safe to generate additional HR updates in case a second or so is missing
            if(distanceToNewIndex > 1 && distanceToNewIndex <= 15) {
                long countDown = distanceToNewIndex;

                // With an empty list, interpolation starts from 0.
                float lastValue = values.size() > 0 ? values.get(values.size() - 1).shortValue() : 0;
                float yDistance = (float)hrValue - lastValue;
                // countDown is at least 2 here, so the divisor is never 0. Example: last 100, new
                // 120, distance 4: step 20/3 adds 107, 113, 120, then 120 is appended.
                float yDistancePerMissingIndex = yDistance / (countDown-1);
                while(countDown > 1) {
                    lastValue += yDistancePerMissingIndex; //linear interpolation towards the new value
                    short missing = (short) Math.round(lastValue);
                    values.add(Integer.valueOf(missing));
                    countDown--;
                }
            } else if(distanceToNewIndex > 15){
                //bigger gaps are filled with -1
                long countDown = distanceToNewIndex;
                // Adds distance-1 markers of -1, which getYValueForX later returns unchanged.
                while(countDown > 1) {
                    values.add(Integer.valueOf(-1));
                    countDown--;
                }
            }
            values.add(Integer.valueOf(hrValue));
        }

        //validate number of seconds allowed within a chart's width, if no enough, just change resolution
        if( (values.size() / chartResolution) >= (numberOfXAxisPoints - 30L)){
            //e.g : resolution goes 1 -> 2 -> 3 -> 4 -> 5 -> 10 -> 15 -> 20 ...
            chartResolution = chartResolution < 5 ? chartResolution + 1 : chartResolution + 5;
            Timber.d("Chart resolution grows!");
            return true;
        }
        return false;
    }

    @Override
    public int getNumberOfValuesInSeries(int serie) {
        return values.size();
    }

    @Override
    public String getLabelForX(int indexX) {

        // x index times resolution gives elapsed seconds. Example: index 50 at resolution 2 is 100
        // s and shows "00:01.40"; index 90 is 180 s and shows "00:03".
        long seconds = indexX * chartResolution;
        long minutes = seconds / 60;
        long hours = minutes / 60;
        if(hours >= 24){
            hours = 0;
        }
        minutes = minutes % 60; //keep minutes within the hour

        Timber.d("H:%s  M:%s S:%s", hours, minutes, seconds);

        // The minute is taken within the hour, so seconds are shown again at the start of every
        // hour.
        if (minutes <= 1){//speeding up seconds
            return String.format("%02d:%02d.%02d", hours, minutes, seconds % 60);
        }
        return String.format("%02d:%02d", hours, minutes);
    }

    @Override
    public String getTitleForSeries(int seriesIndex) {
        return "BPM";
    }

    @Override
    public float getYValueForX(int indexX, int seriesIndex) {
        // Samples one stored value per resolution step, with no averaging. Indexes past the data
        // give 0.
        int index = indexX * (int)chartResolution;

        if(values.size() > index) {
            return (float) values.get(index);
        }
        return 0;
    }

    @Override
    public String getLabelForYInSeries(float bpm, int indexSeries) {
        return String.valueOf(Math.round(bpm)); //Y value is the BPM number
    }

    @Override
    public String getLabelForYByXInSeries(int indexX, int indexSeries) {
        return String.format("%d", Math.round(getYValueForX(indexX, indexSeries)));
    }

    @Override
    public float getMaximumValueForSeries(int indexSeries) {
        // Bounds and target are always 0 for this source.
        return 0;
    }

    @Override
    public float getMinimumValueForSeries(int indexSeries) {
        return 0;
    }

    @Override
    public int getNumberOfSeries() {
        return 1;
    }

    @Override
    public float getTargetValue() {
        return 0;
    }
}
