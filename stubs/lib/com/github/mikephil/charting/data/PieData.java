// Stand-in for MPAndroidChart's PieData (com.github.PhilJay:MPAndroidChart, not served): the data set of a pie.
package com.github.mikephil.charting.data;

public class PieData {
    private final PieDataSet dataSet;
    private boolean drawValues = true;

    public PieData(PieDataSet dataSet) {
        this.dataSet = dataSet;
    }

    public void setDrawValues(boolean drawValues) {
        this.drawValues = drawValues;
    }

    public PieDataSet getDataSet() {
        return dataSet;
    }
}
