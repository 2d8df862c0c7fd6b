/*
 * Draws a day of heart rate as 24 hourly candles over coloured heart-rate zone bands, with y-axis
 * labels in a right-hand column and a details row for a selected hour. It overrides ChartView's
 * drawing hooks: onDraw stores the canvas and ensures a data source, drawBackground paints zone
 * bands taken from the UserProfile, drawCols writes the y labels, and getPathForSeries draws the
 * candles straight onto the stored canvas. transformYValue is the shared mapping from bpm to pixel
 * rows, based on the data source's widened min and max. The data source must be a
 * CandlestickChartDataSource, and a UserProfile must be set before the background is drawn.
 */
package bluetooth.grafici.charts;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;

import bluetooth.grafici.charts.data.UserProfile;
import bluetooth.grafici.charts.style.HeartRateZonesStyle;

import it.brilavik.golife.R;

public class CandlestickChartView extends ChartView {

    private static final int DEFAULT_BG_TEXT_COLOR = 0x80000000;
    /**
     * Stays 1 because updateXScale resets it on every draw, so the x-label methods pass x through
     * unchanged and the candle test needs more than one value.
     */
    private float xScale = 1;

    private Paint bgTextPaint;
    /**
     * Read from the HeartRateZonesChart attributes; defaults to false when the attribute is
     * absent.
     */
    private boolean mStartRestZoneFromZero;
    /**
     * Pixel height of sample text, measured once in initPaint and used to decide whether a zone
     * band is tall enough for its label.
     */
    private int bgTextHeight;

    private UserProfile userProfile;
    public Activity activity = null;

    private Canvas canvas;

    public CandlestickChartView(Context context) {
        super(context);
    }

    public CandlestickChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CandlestickChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Runs the base setup first and then replaces its sizes: 35dp for the right column, 18sp for
     * the details text, 24 background columns and 25 x-axis points, one point more than there are
     * columns.
     */
    @Override
    protected void initAttributes(AttributeSet attrs, int defStyleAttr) {
        super.initAttributes(attrs, defStyleAttr);

        TypedArray ta = getContext().obtainStyledAttributes(
                attrs,
                R.styleable.HeartRateZonesChart,
                defStyleAttr,
                0
        );

        // Index 0 of the obtained styleable array; the field's current value, false, is the
        // default.
        mStartRestZoneFromZero = ta.getBoolean(0, mStartRestZoneFromZero);

        // The TypedArray has to be recycled once read, so it goes back to the system pool.
        ta.recycle();

        // applyDimension converts 35dp into pixels using the screen density, so at density 2.0 the
        // column is 70 px wide.
        mRightColumnWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35, getResources().getDisplayMetrics());

        mDetailsTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics());

        mNumberOfBgColumns = 24;
        mNumberOfXAxisPoints = 25;
        isCandlestickChartView = true;
    }

    @Override
    protected void initPaint() {
        // Base paints are created first; bgPaint, bgTextPaint and graph1Paint are then adjusted or
        // replaced for this chart.
        super.initPaint();

        bgPaint.setAntiAlias(true);

        bgTextPaint = new TextPaint();
        bgTextPaint.setAntiAlias(true);
        bgTextPaint.setTextSize(mYAxisTextSize);
        bgTextPaint.setTextAlign(Paint.Align.LEFT);
        bgTextPaint.setColor(DEFAULT_BG_TEXT_COLOR);

        // Replaces the base series paint with a round-capped stroke two dips wide in the chart
        // colour.
        graph1Paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        graph1Paint.setStrokeWidth(ONE_DIP * 2);
        graph1Paint.setStrokeCap(Paint.Cap.ROUND);
        graph1Paint.setStyle(Paint.Style.STROKE);
        graph1Paint.setColor(mChartColor);

        Rect rect = new Rect();
        // Measuring "AQ" gives a height covering capitals and the tail of the Q, which is the text
        // height the band-label check in drawBackground relies on.
        bgTextPaint.getTextBounds("AQ", 0, 2, rect);
        bgTextHeight = rect.height();
    }

    @Override
    protected void updateBgBounds() {
        // The background spans the full view width, between the bottom of the top row and the top
        // of the bottom row.
        bgBounds = new Rect(
                0,
                getTopRowHeight(),
                getWidth(),
                getHeight() - getBottomRowHeight()
        );
    }

    @Override
    protected void updateGraphBounds() {
        super.updateGraphBounds();
        // The plotting area is made a copy of linesBounds after the base class has computed them,
        // so bands, candles and y mapping all share one rectangle.
        graphBounds = new Rect(
                linesBounds
        );
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The canvas is kept in a field because getPathForSeries draws candles directly on it;
        // that only works while this onDraw call is running.
        updateXScale();
        this.canvas = canvas;
        // Falls back to a CandlestickChartDataSource made with the no-argument constructor when
        // none has been set, so the casts in the drawing methods do not meet a null.
        if (dataSource == null) dataSource = new CandlestickChartDataSource();
        super.onDraw(canvas);
    }

    public void updateXScale() {
        xScale = 1;
    }

    @Override
    protected void drawDetails(Canvas canvas) {
        // Nothing is drawn when details are hidden or the chart has no data.
        if (!detailsVisible || !hasData()) {
            return;
        }

        // x holds the hour's minimum bpm, read together with the maximum and average for the
        // selected column lastDetailX.
        int x = ((CandlestickChartDataSource) dataSource).getMinYValueForX(lastDetailX);
        int max = ((CandlestickChartDataSource) dataSource).getMaxYValueForX(lastDetailX);
        int avg = ((CandlestickChartDataSource) dataSource).getAvgYValueForX(lastDetailX);

        String labelMax = getResources().getString(R.string.beat_hr_heart_rate_details_max).concat(":");
        String labelMin = getResources().getString(R.string.beat_hr_heart_rate_details_min).concat(":");
        String labelAvg = getResources().getString(R.string.beat_hr_heart_rate_details_avg).concat(":");
        String labelFrom = getResources().getString(R.string.beat_hr_heart_rate_details_from);
        String labelTo = getResources().getString(R.string.beat_hr_heart_rate_details_to);

        // For lastDetailX 9 this reads as the "from" label, 9:00, the "to" label and 10:00, with
        // each label taken from string resources.
        String timeText = labelFrom + " " + lastDetailX + ":00" + " " + labelTo + " " + (lastDetailX + 1) + ":00";

        String text;

        boolean isAnyDataAvailable = false;
        int labelLength = 0;
        // A value of -1 in any of the three marks an hour with no reading, so only the time range
        // is shown.
        if (x == -1 || max == -1 || avg == -1) {
            text = timeText;
        } else {
            isAnyDataAvailable = true;
            text = labelMin + " " + x + "   " + labelMax + " " + max + "   " + labelAvg + " " + avg;
            // labelLength is taken before the time line is appended, so the bold span below covers
            // only the first line with the values.
            labelLength = text.length();
            text += "\n" + timeText;
        }

        detailsLinePath.reset();
        // The line sits at x + 0.5 in column units, the middle of the hour's column, and the
        // details transform then maps it to pixels.
        detailsLinePath.moveTo(lastDetailX + 0.5f, linesBounds.top);
        detailsLinePath.lineTo(lastDetailX + 0.5f, linesBounds.bottom);

        Matrix m = getTransformMatrixForDetails();
        detailsLinePath.transform(m);

        canvas.drawPath(detailsLinePath, detailsLinePaint);

        //background scritte
        canvas.drawRect(topRowBounds, detailsRowPaint);

        detailsEdit.clear();
        detailsEdit.append(text);
        if (isAnyDataAvailable) {
            detailsEdit.setSpan(new StyleSpan(Typeface.BOLD), 0, labelLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // The white colour span runs over the whole text, both lines included.
        detailsEdit.setSpan(new ForegroundColorSpan(Color.WHITE), 0, detailsEdit.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Save and restore keep the translation from reaching anything drawn after the details.
        canvas.save();
        canvas.translate(0,
                (float) (topRowBounds.height() - detailsTextHeight) / (isAnyDataAvailable ? 8 : 2));
        detailsTextLayout.draw(canvas);
        canvas.restore();
    }


    @Override
    protected void drawBackground(Canvas canvas) {

        // Because the data source's maximum is 115% of the data maximum, the first band can reach
        // a zone above the highest measured value.
        int highestBpm = (int) dataSource.getMaximumValueForSeries(1);
        int firstZoneType;
        int min = userProfile.getHRZoneMaxValue(4);
        int zone4 = userProfile.getHRZoneMaxValue(3);
        int zone3 = userProfile.getHRZoneMaxValue(2);
        int zone2 = userProfile.getHRZoneMaxValue(1);
        int zone1 = userProfile.getHRZoneMaxValue(0);
        // Picks the highest zone whose lower edge the chart maximum reaches: with zone maxima of
        // 140 at index 2 and 160 at index 3, a chart maximum of 150 gives firstZoneType 3.
        if (highestBpm >= min) {
            firstZoneType = 5;
        } else if (highestBpm >= zone4) {
            firstZoneType = 4;
        } else if (highestBpm >= zone3) {
            firstZoneType = 3;
        } else if (highestBpm >= zone2) {
            firstZoneType = 2;
        } else if (highestBpm >= zone1) {
            firstZoneType = 1;
        } else {
            firstZoneType = 0;
        }

        boolean isFirstZone = true;
        int lastVisibleZone = firstZoneType;
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());

        // Bands are drawn from that zone down to zone 0; the first band reaches the top of the
        // graph whatever its zone maximum, so the area above the data is coloured too.
        for (int zoneType = lastVisibleZone; zoneType >= 0; zoneType--) {
            int top;
            if (isFirstZone) {
                top = graphBounds.top;
                isFirstZone = false;
            } else {
                // Lower zones start at their own maximum, converted to a pixel row by
                // transformYValue.
                int maxValue = userProfile.getHRZoneMaxValue(zoneType);
                float maxYValue = transformYValue(maxValue);
                top = (int) maxYValue;
            }

            int bottom;
            if (zoneType > 0) {
                int minValue = userProfile.getHRZoneMinValue(zoneType);
                float minYValue = transformYValue(minValue);
                bottom = (int) minYValue;
            } else {
                bottom = graphBounds.bottom;
            }

            Rect bgRect = new Rect(bgBounds.left, top, bgBounds.right, bottom);
            bgPaint.setColor(HeartRateZonesStyle.getBandColor(zoneType, true));
            canvas.drawRect(bgRect, bgPaint);
            // The label is drawn only when the band is taller than the text plus 5dp of padding
            // above and below, and its baseline sits one padding above the band's bottom edge.
            if (bottom - top > bgTextHeight + padding * 2) {
                String bandText = HeartRateZonesStyle.getBandText(getContext(), zoneType);
                bgTextPaint.setColor(HeartRateZonesStyle.getBandTextColor(zoneType));
                canvas.drawText(bandText, linesBounds.left, bottom - padding, bgTextPaint);
            }
        }
    }

    @Override
    protected void drawCols(Canvas canvas) {

        // The base class's shared y-axis paint is changed to bold, right-aligned text in the
        // zone-0 text colour, and these settings stay on that paint after this call.
        CandlestickChartView.super.yAxisTextPaint.setTextAlign(Paint.Align.RIGHT);
        CandlestickChartView.super.yAxisTextPaint.setStrokeWidth(ONE_DIP * 0.25f);
        CandlestickChartView.super.yAxisTextPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        CandlestickChartView.super.yAxisTextPaint.setColor(HeartRateZonesStyle.getBandTextColor(0));

        // Labels align on the right column's right edge, pulled in by half the right padding.
        float x = (float) rightColBounds.right - getPaddingRight() / 2.0f;
        // Labels are spread over the column height less two text heights; with mYLabelCount 4
        // there are three equal gaps.
        float yStep = ((float) (rightColBounds.height() - yAxisTextHeight * 2)) / (mYLabelCount - 1);

        float startValue = dataSource.getMinimumValueForSeries(1);
        // Values step evenly from the widened minimum to the widened maximum: with 45 and 207 and
        // four labels, the step is 54, giving 45, 99, 153 and 207.
        float valueStep = (dataSource.getMaximumValueForSeries(1) - startValue) / (mYLabelCount - 1);

        // The first label is lifted half a text height above the graph bottom, except when the
        // text height is zero.
        float y = (yAxisTextHeight == 0) ? (graphBounds.bottom) : ((float) graphBounds.bottom - ((float) yAxisTextHeight / 2));

        for (int i = 0; i < mYLabelCount; i++) {
            // The running value is truncated to an int only for display, so steps with fractions
            // do not add up rounding errors.
            canvas.drawText(String.valueOf((int) startValue), x, y, CandlestickChartView.super.yAxisTextPaint);
            y -= yStep;
            startValue += valueStep;
        }
    }

    @Override
    protected Path getPathForSeries(int series, Path path) {
        if (path == null) {
            path = new Path();
        } else {
            path.reset();
        }

        // Candles are drawn onto the stored canvas as a side effect, and the returned path stays
        // empty in that branch; only the fallback branch puts a dot into it.
        int points = dataSource.getNumberOfValuesInSeries(series);
        int xPoints = getNumberOfXAxisPoints();

        // With xScale at 1, candles are drawn only when there are at least two x-axis points and
        // more than one value.
        boolean userData = xPoints > 1 && points > xScale;
        Matrix matrix;

        /*
         * they're scaled stretched to fill the space, don't use number of points here
         * */
        float xStep = linesBounds.width() / 24.0f;
        float onePx = (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));
        float twoPx = onePx * 2;
        // The bar is two dips thinner than its column so neighbouring candles keep a gap: 480 px
        // at density 2 gives xStep 20, onePx 2 and strokeWidth 16.
        float strokeWidth = xStep - twoPx;

        Paint lineInside = new Paint(Paint.ANTI_ALIAS_FLAG);
        Paint lineStroke = new Paint(Paint.ANTI_ALIAS_FLAG);

        lineInside.setColor(ContextCompat.getColor(getContext(), R.color.colorToolbarMenu));
        // lineStroke keeps the default fill style, so the average box and the min/max circles are
        // painted as filled white shapes.
        lineStroke.setColor(ContextCompat.getColor(getContext(), R.color.white));

        lineInside.setStrokeWidth(strokeWidth);
        lineInside.setStyle(Paint.Style.STROKE);
        lineInside.setStrokeCap(Paint.Cap.ROUND);
        lineInside.setStrokeJoin(Paint.Join.ROUND);

        float fontSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics());

        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(fontSize);
        textPaint.setColor(ContextCompat.getColor(getContext(), R.color.colorToolbarMenu));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setStrokeWidth(ONE_DIP * 0.25f);
        textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

        if (userData) {
            float hrAvgBoxHalfHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
            float hrAvgRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
            float marginLeft = xStep / 2;
            float minMaxOffset = onePx * 2.5f;
            // min/max marker radius: half a column minus the offset
            float circleRadius = marginLeft - minMaxOffset;

            float ptX, ptY, maxY, avgY;
            for (int i = 0; i < dataSource.getNumberOfValuesInSeries(1); i++) {
                int min = ((CandlestickChartDataSource) dataSource).getMinYValueForX(i);
                int max = ((CandlestickChartDataSource) dataSource).getMaxYValueForX(i);
                int avg = ((CandlestickChartDataSource) dataSource).getAvgYValueForX(i);
                boolean hasAbsoluteMin = ((CandlestickChartDataSource) dataSource).getHasAbsoluteMinForX(i);
                boolean hasAbsoluteMax = ((CandlestickChartDataSource) dataSource).getHasAbsoluteMaxForX(i);

                // Hours whose minimum is -1 have no reading and are skipped, which leaves their
                // column empty.
                if (min != -1) {
                    maxY = transformYValue(max);
                    ptY = transformYValue(min);
                    avgY = transformYValue(avg);

                    ptX = linesBounds.left + i * xStep;
                    // ptUpX and ptDwX are the column's left and right edges, each pulled in by one
                    // dip.
                    float ptUpX = linesBounds.left + i * xStep + onePx;
                    float ptDwX = linesBounds.left + (i + 1) * xStep - onePx;

                    // Moves ptX from the column's left edge to its middle, where the vertical bar
                    // is drawn.
                    ptX = ptX + marginLeft;

                    Path p = new Path();
                    // Below API level 24 the bar is lengthened by one pixel at each end.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        maxY -= 1;
                        ptY += 1;
                    }

                    p.moveTo(ptX, maxY);
                    p.lineTo(ptX, ptY);
                    p.close();


                    float avgBoxInset = onePx * 1.5f;
                    // The average marker is a rounded box four dips tall, centred on the average
                    // row and inset a further 1.5 dips from the column edges.
                    RectF rectF = new RectF(ptUpX + avgBoxInset, avgY - hrAvgBoxHalfHeight, ptDwX - avgBoxInset, avgY + hrAvgBoxHalfHeight);

                    canvas.drawPath(p, lineInside);

                    canvas.drawRoundRect(rectF, hrAvgRadius, hrAvgRadius, lineStroke);

                    if (hasAbsoluteMin) {
                        Rect bounds = new Rect();
                        String text = String.valueOf(min);
                        textPaint.getTextBounds(text, 0, text.length(), bounds);
                        int textHeight = bounds.height();

                        // The label baseline lies below the minimum point by the circle radius,
                        // the text height and two gaps of two dips, so the text clears the circle.
                        float margin = twoPx + textHeight + circleRadius + twoPx;

                        // minMaxOffset plus circleRadius equals half a column, so this recomputes
                        // the same centre x used for the bar.
                        ptX = linesBounds.left + i * xStep + minMaxOffset + circleRadius;
                        canvas.drawCircle(ptX, ptY, circleRadius, lineStroke);
                        canvas.drawText(String.valueOf(min), ptX, ptY + margin, textPaint);
                    }
                    if (hasAbsoluteMax) {
                        ptX = linesBounds.left + i * xStep + minMaxOffset + circleRadius;
                        canvas.drawCircle(ptX, maxY, circleRadius, lineStroke);
                        // The maximum's label baseline sits the circle radius plus two two-dip
                        // gaps above the maximum point.
                        canvas.drawText(String.valueOf(max), ptX, maxY - twoPx - circleRadius - twoPx, textPaint);
                    }
                }
            }
            // The details transform is applied to the still-empty path, so the caller gets a path
            // already in pixel space.
            matrix = getTransformMatrixForDetails();
        } else {
            // Fallback: a dot of one-dip radius at the origin, moved to the lone value by the
            // single-point transform, or left untransformed when there is not exactly one value.
            path.addCircle(0, 0, ONE_DIP, Path.Direction.CW);
            if (xPoints > 0 && points == 1) {
                matrix = getTransformMatrixForSinglePoint(0, series);
            } else {
                matrix = new Matrix();
            }
        }

        path.transform(matrix);

        return path;
    }

    @Override
    protected String getXLabelForX(int x) {
        // x is scaled by xScale before the lookup; while xScale is 1 the index is unchanged.
        return super.getXLabelForX((int) (x * xScale));
    }

    @Override
    protected String getYLabelForX(int x, int series) {
        return dataSource.getLabelForYByXInSeries((int) (x * xScale), series);
    }

    /**
     * Maps a bpm value to a pixel row, with the widened minimum at the graph bottom and the
     * maximum at the top: with height 300, range 45 to 207 and value 126, the value term is 81 *
     * 300 / 162 = 150, so the result is 150 plus the top row height.
     */
    private float transformYValue(float yValue) {
        float maxY = dataSource.getMaximumValueForSeries(1);
        float minY = dataSource.getMinimumValueForSeries(1);

        float maxH = graphBounds.bottom - graphBounds.top;
        float ptHeight = maxH - (yValue - minY) * (maxH / (maxY - minY));

        return ptHeight + getTopRowHeight();
    }

    @Override
    public int getRightColumnWidth() {
        return mRightColumnWidth;
    }

    public UserProfile getUserProfile() {
        return userProfile;
    }

    /**
     * invalidate schedules a redraw so the zone bands follow the new profile.
     */
    public void setUserProfile(UserProfile userProfile) {
        this.userProfile = userProfile;
        invalidate();
    }

    @Override
    public int getLeftColumnWidth() {
        // The left column has no width, since all y labels are drawn in the right column.
        return 0;
    }

    @Override
    protected boolean hasLegend() {
        return true;
    }

    @Override
    protected boolean hasLegendText() {
        return false;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }
}
