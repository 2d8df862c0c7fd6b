package bluetooth.grafici.charts;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;

import bluetooth.grafici.charts.data.UserProfile;
import bluetooth.grafici.charts.style.HeartRateZonesStyle;

import it.brilavik.golife.R;
import it.brilavik.golife.workoutnew.InProgressWorkout;

/**
 * Displays a heart rate line chart drawn over colored heart rate zone bands,
 * with the zone boundary values in the right column.
 */
public class HeartRateZonesChart extends ChartView {

    /**
     * Integer.MIN_VALUE is 0x80000000 as ARGB, half-transparent black; drawBackground replaces it
     * with each band's own text color.
     */
    private static final int DEFAULT_BG_TEXT_COLOR = Integer.MIN_VALUE;

    /**
     * Number of source samples per x-axis point; 1 maps each sample to one point.
     */
    private float xScale = 1.f;

    private UserProfile userProfile;
    private boolean mStartRestZoneFromZero;

    private Paint bgTextPaint;
    private int bgTextHeight;

    public HeartRateZonesChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public HeartRateZonesChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeartRateZonesChart(Context context) {
        super(context);
    }

    @Override
    protected void initAttributes(AttributeSet attrs, int defStyle) {
        super.initAttributes(attrs, defStyle);

        // load attributes defined in the custom xml attributes
        final TypedArray styledAttributes = getContext().obtainStyledAttributes(attrs,
                R.styleable.HeartRateZonesChart, defStyle, 0);

        // Index 0 of the HeartRateZonesChart styleable array; without the attribute the field's
        // current value (false) is kept.
        mStartRestZoneFromZero = styledAttributes.getBoolean(
                                           0,
                                           mStartRestZoneFromZero);

        styledAttributes.recycle();
    }

    @Override
    protected void initPaint() {
        super.initPaint();
        bgPaint.setAntiAlias(true);

        bgTextPaint = new TextPaint();
        bgTextPaint.setAntiAlias(true);
        bgTextPaint.setTextSize(mYAxisTextSize);
        bgTextPaint.setTextAlign(Paint.Align.RIGHT);
        bgTextPaint.setColor(DEFAULT_BG_TEXT_COLOR);

        graph1Paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        graph1Paint.setStrokeWidth(2 * ONE_DIP);
        graph1Paint.setStrokeCap(Paint.Cap.ROUND);
        graph1Paint.setStyle(Paint.Style.STROKE);
        graph1Paint.setColor(mChartColor);

        Rect r = new Rect();
        // Measuring a capital and a descender gives a text height used to center the zone names
        // vertically in their band.
        bgTextPaint.getTextBounds("AQ", 0, 2, r);
        bgTextHeight = r.height();

    }

    @Override
    protected void updateBgBounds() {
        // full width of the view, between the top and the bottom rows
        bgBounds = new Rect(0,
                getTopRowHeight(),
                getWidth(),
                getHeight() - getBottomRowHeight());

    }

    @Override
    protected void updateGraphBounds() {
        super.updateGraphBounds();

        // Paths and transformYValue use the lines area, so the curve lines up with the boundary
        // labels in the right column.
        graphBounds = new Rect(linesBounds);
    }

    @Override
    protected void drawBackground(Canvas canvas) {

        // Six bands of equal height, drawn bottom-up, whatever their bpm widths are.
        final float zoneHeight = bgBounds.height() / 6.0F;
        float barTop = bgBounds.bottom;

        for (int i = 0; i < 6; i++) {
            // draw background under other objects
            bgPaint.setColor(HeartRateZonesStyle.getBandColor(i, false));

            float topPos ;
            // Bands 0-4 lose ONE_DIP at the top to leave a gap; the top band instead stretches up
            // to linesBounds.top.
            if (i < 5) {
                // Leave a little gap at the top
                topPos = barTop - zoneHeight + ONE_DIP;
            } else {
                topPos = linesBounds.top;
            }
            canvas.drawRect(
                    bgBounds.left,
                    topPos,
                    bgBounds.right,
                    barTop,
                    bgPaint);

            // Draw zone text.

            String zoneText = HeartRateZonesStyle.getBandText(this.getContext(), i);

            bgTextPaint.setColor(HeartRateZonesStyle.getBandTextColor(i));
            // Baseline at the band middle plus half the text height, e.g. topPos + 30 + 7 for a 60
            // px band and 15 px text (integer halving).
            canvas.drawText(zoneText,
                    linesBounds.right,
                    topPos + zoneHeight / 2 + bgTextHeight / 2,
                    bgTextPaint);

            // Moves by a full band height, so the ONE_DIP gaps don't accumulate.
            barTop -= zoneHeight;
        }
    }

    /**
     * Returns the value at the corresponding zone boundary:
     * boundary 0 is the lower bound of the first zone (or 0 when the rest zone
     * starts from zero), boundary n is the upper bound of zone n - 1.
     * Returns 0 when no user profile is set.
     */
    private int getHRBoundaryValue(int zone) {
        // Boundaries 0..6 frame six zones, so boundary 6 reads zone 5's maximum. Without a profile
        // every boundary is 0.
        if (userProfile != null) {
            if (zone == 0) {
                return mStartRestZoneFromZero ? 0 : userProfile.getHRZoneMinValue(0);
            }
            return userProfile.getHRZoneMaxValue(zone - 1);
        }
        return 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // updateXScale reads dataSource, so it is skipped until one is set.
        if (dataSource != null) {
            updateXScale();
        }

        super.onDraw(canvas);
    }

    public void updateXScale() {
      // During an in-progress workout every sample keeps its own x point.
      if (activity!=null && activity instanceof InProgressWorkout) {
          xScale=1.0f;
      } else  {
          // Float division, e.g. 600 samples over 100 axis points gives 6.
          xScale = 1.f * dataSource.getNumberOfValuesInSeries(0) / mNumberOfXAxisPoints;
      }
    }

    public Activity activity;

    /**
     * Draw the columns areas
     */
    @Override
    protected void drawCols(Canvas canvas) {
        // draw the right column
        canvas.drawRect(rightColBounds, rightColPaint);

        // Paint is set up on every draw because the halo below changes its style and color.
        yAxisTextPaint.setTextAlign(Paint.Align.RIGHT);
        yAxisTextPaint.setStrokeWidth(0.25f*ONE_DIP);
        yAxisTextPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

        float x = rightColBounds.right - getPaddingRight() / 2;
        // Starts half a text height below the bottom edge so the first boundary label is centered
        // on it; each label then moves up one band.
        float y = rightColBounds.bottom  + yAxisTextHeight / 2.0F;

        final float labelHeight = rightColBounds.height() / 6.0F;
        // Seven labels, one per boundary, hence <= 6.
        for (int i = 0; i <= 6; ++i) {
            int num = getHRBoundaryValue(i);

            yAxisTextPaint.setStyle(Paint.Style.FILL);
            yAxisTextPaint.setColor(mYAxisTextColor);
            canvas.drawText(String.valueOf(num), x, y, yAxisTextPaint);

            // draw a "halo" to make text visible when drawn on underlying bars
            if (i == 0) {
                yAxisTextPaint.setStyle(Paint.Style.STROKE);
                yAxisTextPaint.setColor(HeartRateZonesStyle.getBandTextStrokeColor(i));
                canvas.drawText(String.valueOf(num), x, y, yAxisTextPaint);
            }
            if (i == 6) {
                yAxisTextPaint.setStyle(Paint.Style.STROKE);
                // Band 5 is the top band; there is no band 6, so the top label uses its stroke
                // color.
                yAxisTextPaint.setColor(HeartRateZonesStyle.getBandTextStrokeColor(i-1));
                canvas.drawText(String.valueOf(num), x, y, yAxisTextPaint);
            }
            y -= labelHeight;
        }
    }

    /**
     * Returns {@link Path} by a given series index
     *
     * @param index Series index
     * @param path  Path to apply result to
     * @return {@link Path} for a given series index
     */
    @Override
    protected Path getPathForSeries(int index, Path path) {
        final Path p;
        if (path == null) {
            p = new Path();
        } else {
            // Reuses the caller's path, cleared first.
            p = path;
            p.reset();
        }

        int size = dataSource.getNumberOfValuesInSeries(index);
        int numberOfXAxisPoints = getNumberOfXAxisPoints();
        Matrix transformMatrix = null;

        // A line needs at least one full step of samples; otherwise a dot is drawn.
        if (numberOfXAxisPoints > 1 &&
                size > xScale) {

            p.moveTo(0, transformYValue(dataSource.getYValueForX(0, index)));

            // Path x is in step units and the matrix scales it to the view. E.g. 600 samples at
            // xScale 6 give steps 0..99 reading samples 0, 6, ..., 594.
            int stepsNum = (int) (1.f * size / xScale);
            for (int i = 1; i < stepsNum; ++i) {

                float y = dataSource.getYValueForX((int) (i * xScale), index);

                float yTransformed = transformYValue(y);
                // A zero or negative reading breaks the line instead of dropping it to the bottom.
                if (y > 0) {
                    p.lineTo(i, yTransformed); // line to next point
                } else {
                    p.moveTo(i, yTransformed); // move to next point
                }
            }
            transformMatrix = getTransformMatrixForDetails();
        } else {

            // draw a dot
            p.addCircle(0, 0, ONE_DIP, Path.Direction.CW);
            // Only a single sample gets a positioned dot; in other cases the identity matrix
            // leaves it at the origin.
            if (numberOfXAxisPoints > 0 && size == 1) {
                transformMatrix = getTransformMatrixForSinglePoint(0, index);

            } else {
                transformMatrix = new Matrix();
            }
        }

        // apply matrix and scale graphic to fill the view
        p.transform(transformMatrix);

        return p;
    }

    @Override
    protected String getXLabelForX(int x) {
        // Maps the axis point back to the sample index with the same scale as the path.
        return super.getXLabelForX((int) (x * xScale));
    }

    @Override
    protected String getYLabelForX(int x, int seriesIndex) {
        return dataSource.getLabelForYByXInSeries((int) (x * xScale), seriesIndex);
    }

    /**
     * Transform the y coordinate of a bpm value so that it looks good for the chart paths.
     * @param y bpm value
     * @return vertical position in the graph bounds
     */
    private float transformYValue(float y) {

        // Find the zone of the given bpm value
        for (int i = 0; i < 6; ++i) {

            // Equal boundaries never match, so a zero-width zone is skipped and never divided by.
            if (y >= getHRBoundaryValue(i) && y < getHRBoundaryValue(i+1)) {
              final float zoneHeight = graphBounds.height() / 6.0F;

              final float zoneHeightInValues = getHRBoundaryValue(i + 1) -
                  getHRBoundaryValue(i);
              // Linear within the zone: boundaries 120-140 with a 100 px band put 130 at 50 px
              // above the zone's bottom.
              float x = (y - getHRBoundaryValue(i)) / zoneHeightInValues * zoneHeight;

              return graphBounds.bottom -
                  zoneHeight * i -
                  x;
            }
        }

        // Below resting zone.
        if (y < getHRBoundaryValue(0)) {
            // Without a profile all boundaries are 0, so only negative values land here; 0 and
            // above go to the top.
            return graphBounds.bottom;
        }

        // Above the high performance zone.
        return graphBounds.top;
    }


    @Override
    protected boolean hasLegend() {
        return true;
    }

    /**
     * Right column width in pixels
     *
     * @return column width
     */
    @Override
    public int getRightColumnWidth() {
        return mRightColumnWidth;
    }

    @Override
    public int getLeftColumnWidth() {
        return 0;
    }

    @Override
    protected boolean hasLegendText() {
        return false;
    }

    /**
     * Tells whether the rest zone starts from zero.
     *
     * @return true if the rest zone starts from zero, false if it starts from the
     *         minimum value of the first zone
     */
    public boolean isStartRestZoneFromZero() {
        return mStartRestZoneFromZero;
    }

    /**
     * Sets whether the rest zone starts from zero.
     *
     * @param startRestZoneFromZero true if the rest zone should start from zero,
     *                              false otherwise
     */
    public void setStartRestZoneFromZero(boolean startRestZoneFromZero) {
        this.mStartRestZoneFromZero = startRestZoneFromZero;
        // Boundaries changed; redraw.
        invalidate();
    }

    /**
     * Get a currently used user profile that is used to calculate the zones.
     * @return A user profile.
     */
    public UserProfile getUserProfile() {
        return userProfile;
    }

    /**
     * Set the user profile from which the zones are calculated.
     * @param up The user profile.
     */
    public void setUserProfile(UserProfile up) {
        userProfile = up;
        // Zones depend on the profile; redraw.
        invalidate();
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }
}
