/*
 * Gives ChartView a filled look. initPaint builds every paint from the color and size fields it
 * inherits and measures text heights, and getPathForSeries turns one data series into a path. The
 * path is built in data units, with x as the item index and y as the raw value, and is then
 * transformed by the matrix from getTransformMatrixForSeries. Series 0 is closed into an area down
 * to y = 0, while other series stay open lines.
 */
package bluetooth.grafici.charts;

import android.content.Context;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;

/**
 * A {@link ChartView} that extends ChartView with some aesthetic features, like fill color and filled path.
 */
public class ChartViewFilled extends ChartView {

    /**
     * Grey with alpha 0xB3, which is 179 of 255, or about 70% opaque.
     */
    private static final int DEFAULT_CHART_COLOR_NEW = 0xB36F6F6F;
    protected int mChartColorNew = DEFAULT_CHART_COLOR_NEW;

    public ChartViewFilled(Context context) {
        super(context);
        init(null, 0);
    }

    public ChartViewFilled(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public ChartViewFilled(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    @Override protected void initPaint() {
        bgPaint = new Paint();
        bgPaint.setColor(Color.argb(128, 0, 0, 0));

        bgLinesPaint = new Paint();
        bgLinesPaint.setStrokeWidth(ONE_DIP / 2.0f);
        bgLinesPaint.setPathEffect(new DashPathEffect(new float[]{6f * ONE_DIP, 2.5f * ONE_DIP}, 0));
        bgLinesPaint.setColor(mBgLinesColor);
        bgLinesPaint.setStyle(Paint.Style.STROKE);

        targetLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        targetLinePaint.setStrokeWidth(ONE_DIP * 2.0f);
        targetLinePaint.setPathEffect(new DashPathEffect(new float[]{6f * ONE_DIP, 2.5f * ONE_DIP}, 0));
        targetLinePaint.setColor(mChartTargetColor);
        targetLinePaint.setStyle(Paint.Style.STROKE);

        // Fill-and-stroke, so the closed series 0 path is painted as a solid area.
        graph1Paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        graph1Paint.setStrokeWidth(2.0f * ONE_DIP);
        graph1Paint.setStrokeCap(Paint.Cap.ROUND);
        graph1Paint.setStyle(Paint.Style.FILL_AND_STROKE);
        graph1Paint.setColor(mChartColorNew);

        // Copies graph1Paint's stroke width and round cap but only strokes, in the accent color.
        graph2Paint = new Paint(graph1Paint);
        graph2Paint.setStyle(Paint.Style.STROKE);
        graph2Paint.setColor(mChartAccentColor);

        topRowPaint = new Paint();
        topRowPaint.setColor(mBgXAxisColor);

        detailsRowPaint = new Paint();
        detailsRowPaint.setColor(mBgDetailsColor);

        detailsLinePaint = new Paint();
        detailsLinePaint.setStrokeWidth(2.0f * ONE_DIP);
        detailsLinePaint.setColor(mDetailsLineColor);
        detailsLinePaint.setStyle(Paint.Style.STROKE);

        bottomRowPaint = new Paint();
        bottomRowPaint.setColor(mBgLegendColor);

        leftColPaint = new Paint();
        leftColPaint.setColor(mBgYAxisColor);

        // Uses the left column color; as a separate copy, later changes to one paint leave the
        // other unchanged.
        rightColPaint = new Paint(leftColPaint);

        xAxisTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        xAxisTextPaint.setTextSize(mXAxisTextSize);
        xAxisTextPaint.setColor(mXAxisTextColor);
        xAxisTextPaint.setTextAlign(Paint.Align.LEFT);

        detailsTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        detailsTextPaint.setTextSize(mDetailsTextSize);
        detailsTextPaint.setColor(mDetailsTextColor);

        yAxisTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        yAxisTextPaint.setTextSize(mYAxisTextSize);
        yAxisTextPaint.setColor(mYAxisTextColor);

        legendTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        legendTextPaint.setTextSize(mLegendTextSize);
        legendTextPaint.setColor(mChartColor);

        // One Rect is reused for all three measurements. The digits give the height of numeric
        // labels, and "Aq" adds a capital and a descender so the details height covers both.
        Rect tmpRect = new Rect();
        yAxisTextPaint.getTextBounds("0123456789", 0, 10, tmpRect);
        yAxisTextHeight = tmpRect.height();

        legendTextPaint.getTextBounds("0123456789", 0, 10, tmpRect);
        legendTextHeight = tmpRect.height();

        detailsTextPaint.getTextBounds("Aq", 0, 2, tmpRect);
        detailsTextHeight = tmpRect.height();
    }

    @Override
    protected Path getPathForSeries(final int series, Path tmpPath) {
        // Reuses the caller's path when one is given, so repeated draws need not allocate a new
        // one.
        if (tmpPath == null) {
            tmpPath = new Path();
        } else {
            tmpPath.reset();
        }

        final int seriesNumberOfItems = dataSource.getNumberOfValuesInSeries(series);

        Matrix matrix;

        // A line needs at least two x-axis points and two values; anything less falls back to a
        // dot.
        if (mNumberOfXAxisPoints > 1 && seriesNumberOfItems > 1) {

            //moveTo first point value
            tmpPath.moveTo(0, dataSource.getYValueForX(0, series));

            int index = 1;
            // Draws no more points than both the axis and the series allow: 10 axis points and 7
            // values give x = 0..6.
            for (; index < Math.min(mNumberOfXAxisPoints, seriesNumberOfItems); index += 1) {
                tmpPath.lineTo(index, dataSource.getYValueForX(index, series));
            }

            // Closed path
            if (series == 0) {
                // After the loop, index equals the number of points drawn, so the fill's edge
                // drops at one unit past the last point: points at x 0, 1, 2 close through (3, 0)
                // and (0, 0).
                tmpPath.lineTo(index, 0);
                tmpPath.lineTo(0, 0);
                tmpPath.close();
            }

            matrix = getTransformMatrixForSeries(series);

        } else {
            // A circle of one dip radius at the origin, before the matrix is applied.
            tmpPath.addCircle(0, 0, ONE_DIP, Path.Direction.CW); // single dot instead of a line
            // A single value is moved into place by the single-point matrix; with no values or no
            // axis points, the identity matrix leaves the dot at (0, 0).
            if (mNumberOfXAxisPoints >0 && seriesNumberOfItems == 1) {
                matrix = getTransformMatrixForSinglePoint(0, series);
            } else {
                matrix = new Matrix();
            }
        }

        // Transforms the path in place, so the returned path is already transformed.
        tmpPath.transform(matrix);
        return tmpPath;
    }

}
