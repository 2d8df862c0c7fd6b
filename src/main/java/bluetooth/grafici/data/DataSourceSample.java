/*
 * Fixed demo data for a two-series chart: ten x points per series with hard-coded y values,
 * titles, per-series bounds and a target of 170. Any series or index outside the hard-coded table
 * is answered from a shared Random, so repeated reads there can return different values.
 */
package bluetooth.grafici.data;

import bluetooth.grafici.charts.data.DataSource;

import java.util.Random;

public class DataSourceSample implements DataSource {

    public DataSourceSample(){

    }
    /**
     * Shared by every call that falls outside the fixed table.
     */
    Random random = new Random();
    @Override
    public float getYValueForX(int indexX, int seriesIndex) {
        // Series 0 and 1 cover indexes 0 to 9, matching getNumberOfValuesInSeries; anything else,
        // such as series 2 or index 10, drops through to the random value.
        if (seriesIndex == 0){
            switch (indexX){
                case 0:
                    return 150;
                case 1:
                    return 100;
                case 2:
                    return 160.5f;
                case 3:
                    return 200.2f;
                case 4:
                    return 200;
                case 5:
                    return 30;
                case 6:
                    return 30;
                case 7:
                    return 20;
                case 8:
                    return 150;
                case 9:
                    return 100;
            }
        } else if (seriesIndex == 1) {
            switch (indexX){
                case 0:
                    return 10;
                case 1:
                    return 30;
                case 2:
                    return 5;
                case 3:
                    return 10;
                case 4:
                    return 25;
                case 5:
                    return 22;
                case 6:
                    return 19;
                case 7:
                    return 15;
                case 8:
                    return 9;
                case 9:
                    return 11;
            }
        }
        return Math.abs(random.nextInt()) % 99;
    }

    @Override
    public String getLabelForYInSeries(float indexX, int indexSeries) {
        return String.valueOf(Math.round(indexX));
    }

    @Override
    public String getLabelForX(int indexX) {
        // A literal 0 is prepended regardless of width: index 3 gives 03/03/03, index 12 gives
        // 012/012/012.
        return "0"+indexX+"/0"+indexX+"/0"+indexX;
    }

    @Override
    public String getLabelForYByXInSeries(int indexX, int indexSeries) {
        // Indexes 0 to 9 print the float form, for example 150.0 or 160.5; index 10 or above
        // prints --.
        if(indexX < getNumberOfValuesInSeries(indexSeries)) {
            return String.valueOf(getYValueForX(indexX, indexSeries));
        } else{
            return "--";
        }
    }

    @Override
    public String getTitleForSeries(int indexSeries) {
        // Any index other than 0 gets the second title, not only index 1.
        if(indexSeries == 0){
            //steps
            return "Steps";
        }
        return "Miles";
    }

    @Override
    public float getMaximumValueForSeries(int indexSeries) {
        // Series 0 spans 20 to 200 and series 1 spans 5 to 30; any other series reports 0 for both
        // bounds.
        if (indexSeries == 0) {//steps
            return 200;
        } else if (indexSeries == 1){
            return 30;
        } else
            return 0;
    }

    @Override
    public float getMinimumValueForSeries(int indexSeries) {
        if (indexSeries == 0) {//steps
            return 20;
        } else if (indexSeries == 1){
            return 5;
        } else
            return 0;
    }

    @Override
    public int getNumberOfSeries() {
        return 2;
    }

    @Override
    public int getNumberOfValuesInSeries(int indexSeries) {
        // Returns the same count for every series index, including ones past getNumberOfSeries.
        return 10;
    }

    @Override
    public float getTargetValue() {
        return 170;
    }
}
