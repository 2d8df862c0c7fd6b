// Stand-in for MPAndroidChart's PieChart (com.github.PhilJay:MPAndroidChart, not served): a View drawing the entries
// as pie slices in the data set's colours, from the rotation angle clockwise; the no-data text when there is no data.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

public class PieChart extends View {
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private PieData data;
    private String noDataText = "No chart data available.";
    private float rotationAngle = 270, offsetLeft, offsetTop, offsetRight, offsetBottom;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(PieData data) {
        this.data = data;
        invalidate();
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    /**
     * MPAndroidChart converts these four offsets from dp to pixels, but this stub stores them as
     * given and uses them as raw pixels in onDraw.
     */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        offsetLeft = left;
        offsetTop = top;
        offsetRight = right;
        offsetBottom = bottom;
    }

    public void setRotationAngle(float angle) {
        rotationAngle = angle;
    }

    // labels, values, centre text, hole and touch are not part of the stand-in: nothing to switch
    public void setUsePercentValues(boolean enabled) {
    }

    public void setDrawSliceText(boolean enabled) {
    }

    public void setDrawCenterText(boolean enabled) {
    }

    public void setDrawEntryLabels(boolean enabled) {
    }

    public void setDrawSlicesUnderHole(boolean enabled) {
    }

    public void setDrawHoleEnabled(boolean enabled) {
    }

    public void setRotationEnabled(boolean enabled) {
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
    }

    public void setDragDecelerationFrictionCoef(float coef) {
    }

    /**
     * Unlike MPAndroidChart, this stub draws only the no-data text or solid wedges. It draws no
     * hole, labels, description or legend, whatever the setters or getters were given. Entries
     * with a total of zero or less draw nothing at all.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null) {
            paint.setColor(0xFF000000);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        PieDataSet dataSet = data.getDataSet();
        float total = 0;
        for (int i = 0; i < dataSet.getEntries().size(); i++)
            total += dataSet.getEntries().get(i).getValue();
        float width = getWidth() - offsetLeft - offsetRight, height = getHeight() - offsetTop - offsetBottom;
        float size = Math.min(width, height);
        float left = offsetLeft + (width - size) / 2, top = offsetTop + (height - size) / 2;
        RectF oval = new RectF(left, top, left + size, top + size);
        float angle = rotationAngle;
        for (int i = 0; i < dataSet.getEntries().size() && total > 0; i++) {
            float sweep = 360f * dataSet.getEntries().get(i).getValue() / total;
            paint.setColor(dataSet.getColor(i));
            canvas.drawArc(oval, angle, sweep, true, paint);
            angle += sweep;
        }
    }
}
