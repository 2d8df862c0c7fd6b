/*
 * Draws a night of sleep as coloured bands, one per interval between consecutive sleep items, with
 * a heart-rate line over them and a left column of bpm labels when heart-rate data exists.
 * setStructure supplies the items and the x-point count, and it must come before setDataSource,
 * which reads the structure to size the left column. updateGraphBounds derives the layout
 * rectangles plus chartTopY and goalXCoordinate. drawBackground paints the bands and
 * getPathForSeries builds the bpm line, adding a heart icon once to the layout passed to
 * setContainingLayout and positioning it after layout.
 */
package bluetooth.grafici.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import bluetooth.grafici.charts.data.DataSource;

import it.brilavik.golife.Fonts;
import it.brilavik.golife.GoLifeApplication;
import it.brilavik.golife.R;
import it.brilavik.golife.menu.UserProfile;

import java.util.ArrayList;

public class SleepChartView extends ChartView
{

    /**
     * Defaults to false, so touches are ignored by the parent's handling until
     * setOnTouchEnabled(true) is called.
     */
    private boolean onTouchEnabled;
    private SleepChartViewData sleepChartViewData;
    /**
     * Created in getPathForSeries, added to containingLayout, and removed again by setDataSource
     * so each data set gets its own icon.
     */
    private TextView heartIcon;
    private RelativeLayout containingLayout;
    /**
     * Top row height plus this view's Y inside its parent, so it is expressed in the parent's
     * coordinates; updated in updateGraphBounds.
     */
    private int chartTopY;
    /**
     * Pixel x of the goal-plus-awake minutes, scaled to the longest of sleep and goal and shifted
     * right by the left column width.
     */
    private int goalXCoordinate;
    /**
     * Guards against adding a new heart icon on every redraw; only setDataSource clears it.
     */
    private boolean heartIconAdded;

    public void setOnTouchEnabled(boolean onTouchEnabled)
    {
        this.onTouchEnabled = onTouchEnabled;
    }

    public SleepChartView(Context context)
    {
        super(context);
        init(null, 0);
    }

    public SleepChartView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(attrs, 0);
    }

    public SleepChartView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    public void setStructure(SleepChartViewData sleepChartViewData)
    {
        this.sleepChartViewData = sleepChartViewData;
        // Each sleep item is one x-axis point, so the path and the details index both use item
        // indexes as x values.
        this.mNumberOfXAxisPoints = this.sleepChartViewData.getSleepDataItems().size();
    }

    public void setContainingLayout(RelativeLayout containingLayout)
    {
        this.containingLayout = containingLayout;
    }

    public int getChartTopY()
    {
        return this.chartTopY;
    }

    public int getGoalXCoordinate()
    {
        return this.goalXCoordinate;
    }

    @Override
    protected void initAttributes(AttributeSet attrs, int defStyle)
    {
        super.initAttributes(attrs, defStyle);
        // Text sizes are given in dp and converted to pixels for the current screen density.
        mXAxisTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        mYAxisTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        mDetailsTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 11, getResources().getDisplayMetrics());
        mChartColor = ContextCompat.getColor(getContext(), R.color.colorGlobalRed);
        // A colour of 0 is fully transparent ARGB, so the axis backgrounds are not visibly
        // painted.
        mBgXAxisColor = 0;
        mBgYAxisColor = 0;
        mBgLinesColor = 0xAAE4E4E4;
        mXLabelMaxCount = 6;
        // Three y labels give minimum, middle and maximum in drawCols.
        mYLabelCount = 3;
    }

    @Override
    public void setDataSource(DataSource dataSource)
    {
        // Removes the icon of the previous data set so the next path build can add one matching
        // the new data.
        if (heartIconAdded && heartIcon != null && containingLayout != null) {
            containingLayout.removeView(heartIcon);
            heartIconAdded = false;
        }
        // Dereferences the structure, so setStructure must be called first. Without heart-rate
        // data there is no bpm column at all.
        if (!sleepChartViewData.hasHrData()) {
            mLeftColumnWidth = 0;
        } else {
            // A maximum below 100 fits two-digit labels in 17dp; three-digit values need 19dp.
            if (dataSource.getMaximumValueForSeries(0X0) < 100) {
                mLeftColumnWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 17, getResources().getDisplayMetrics());
            } else {
                mLeftColumnWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 19, getResources().getDisplayMetrics());
            }
        }
        super.setDataSource(dataSource);
    }

    @Override
    protected void initPaint()
    {
        super.initPaint();
        graph1Paint.setStrokeWidth(ONE_DIP);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Runs for every touch event, whether or not touch handling is enabled.
        this.performClick();
        // Short-circuit: when disabled the parent never sees the event and false is returned.
        return onTouchEnabled && super.onTouchEvent(event);
    }

    @Override
    public boolean performClick()
    {
        return super.performClick();
    }

    @Override
    protected void drawDetails(Canvas canvas)
    {
        // Nothing is drawn while the details overlay is hidden or there is no data.
        if (!detailsVisible || !hasData()) {
            return;
        }

        detailsLinePath.reset();
        // The line is built in data coordinates, x being the item index, and mapped to screen by
        // the details matrix.
        detailsLinePath.moveTo(lastDetailX, linesBounds.top);
        detailsLinePath.lineTo(lastDetailX, linesBounds.bottom);

        Matrix detailsMatrix = getTransformMatrixForDetails();
        detailsLinePath.transform(detailsMatrix);
        canvas.drawPath(detailsLinePath, detailsLinePaint);

        canvas.drawRect(topRowBounds, detailsRowPaint);

        /*
         * Testo di dettaglio: data, fase del sonno e, se presente, il battito cardiaco
         */
        detailsEdit.clear();
        // Always 0 after clear, so the two spans below cover the whole text.
        int detailsEditLength        = detailsEdit.length();
        String justDate              = getXLabelForX(lastDetailX);
        // lastDetailX is used directly as an item index, so it must stay within the item list.
        int status                   = sleepChartViewData.getSleepDataItems().get(lastDetailX).getStatus();
        String actualToggledTypeText = "";
        // Status 1 maps to the awake string, 2 to light sleep and 3 to deep sleep; any other value
        // leaves the phase empty, giving just the date and a dash.
        switch (status) {
            case 1:
                actualToggledTypeText = getResources().getString(R.string.bottom_bar_awake);
                break;
            case 2:
                actualToggledTypeText = getResources().getString(R.string.bottom_bar_sleep_sonno_leggero);
                break;
            case 3:
                actualToggledTypeText = getResources().getString(R.string.bottom_bar_sleep_sonno_profondo);
                break;
        }
        String viewText = justDate + " - " + actualToggledTypeText;
        int bpm         = sleepChartViewData.getSleepDataItems().get(lastDetailX).getBpm();
        // Zero (no reading) and -1 (filler record) are both left out of the text.
        if (bpm > 0) {
            viewText += " - " + bpm + getResources().getString(R.string.workout_in_progress_bpm).toUpperCase();
        }
        detailsEdit.append(viewText);
        detailsEdit.setSpan(new StyleSpan(Typeface.BOLD), detailsEditLength, detailsEdit.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        detailsEdit.setSpan(new ForegroundColorSpan(Color.WHITE), detailsEditLength, detailsEdit.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        canvas.save();
        // Centres the text vertically in the top row: a 40px row with 14px text shifts it down
        // 13px.
        float translateY = (topRowBounds.height() - detailsTextHeight) / 2.0F;
        canvas.translate(0, translateY);
        detailsTextLayout.draw(canvas);
        canvas.restore();
    }

    @Override
    protected void updateColBounds()
    {
        // The left column rectangle is 10px wider than the configured column width.
        leftColBounds  = new Rect(0, getTopRowHeight(), getLeftColumnWidth() + 10, getHeight() - getBottomRowHeight());
        rightColBounds = new Rect(getWidth() - getRightColumnWidth(),
                                  getTopRowHeight(),
                                  getWidth(),
                                  getHeight() - getBottomRowHeight()
        );
    }

    @Override
    protected void drawCols(Canvas canvas)
    {
        // STD_PADDING is shared and reset on each draw: 6dp here, while drawRows sets 4dp before
        // its own use.
        STD_PADDING = 6 * ONE_DIP;
        canvas.drawRect(leftColBounds, leftColPaint);
        if (hasData()) {
            float labelInc;int j;float value;int j1;float colX;float baseY;
            // Vertical distance between labels: a 200px graph with three labels places them 100px
            // apart.
            labelInc = (float) graphBounds.height() / (mYLabelCount - 1);

            for (j = 0; j < dataSource.getNumberOfSeries(); j++) {
                colX = 0;
                // Series 0 labels are right-aligned against the left column's right edge minus the
                // padding.
                if (j == 0) {
                                                          yAxisTextPaint.setTextAlign(Paint.Align.RIGHT);
                                                          colX = leftColBounds.right - STD_PADDING;
                      }

                value     = dataSource.getMinimumValueForSeries(j);
                // Value step per label: minimum 50 and maximum 90 produce 50, 70 and 90 from
                // bottom to top.
                float inc = (dataSource.getMaximumValueForSeries(j) - value) / (mYLabelCount - 1);
                // Half the text height is added so each label is vertically centred on its y
                // position.
                baseY     = graphBounds.bottom + yAxisTextHeight / 2.0F;
                for (j1 = 0; j1 < mYLabelCount; j1++) {
                    canvas.drawText(String.valueOf(dataSource.getLabelForYInSeries(value, j)), colX, baseY, yAxisTextPaint);
                    baseY -= labelInc;
                    value += inc;
                }
                // The loop stops after index 1, so at most two series are labelled.
                if (j > 0) {break;}
            }
        }

        // Placeholder labels let the layout preview show the column with no data loaded.
        if (isInEditMode()) {
              yAxisTextPaint.setTextAlign(Paint.Align.RIGHT);
              float colX = leftColBounds.right - STD_PADDING;
              canvas.drawText("555", colX, graphBounds.top + yAxisTextHeight / 2.0F, yAxisTextPaint);
              canvas.drawText("555", colX, graphBounds.centerY() + yAxisTextHeight / 2.0F, yAxisTextPaint);
              canvas.drawText("555", colX, graphBounds.bottom + yAxisTextHeight / 2.0F, yAxisTextPaint);
          }
    }

    @Override
    protected void drawRows(Canvas canvas)
    {
        STD_PADDING = 4 * ONE_DIP;
        canvas.drawRect(topRowBounds, topRowPaint);
        if (hasLegend()) {
            canvas.drawRect(bottomRowBounds, bottomRowPaint);
        }

        if (hasData()) {
            xAxisTextPaint.setTextAlign(Paint.Align.LEFT);
            // Stride between labelled columns: 20 columns with at most 6 labels gives ceil(3.33) =
            // 4, labelling columns 0, 4, 8, 12 and 16.
            int skippedDivisions = (int) Math.ceil(mNumberOfBgColumns / (float) mXLabelMaxCount);
            float xe             = (float) linesBounds.width() / getNumberOfBgColumns();
            float dy             = topRowBounds.bottom - STD_PADDING;

            for (int i = 0; i < mNumberOfBgColumns; i = i + skippedDivisions) {
                float baseX               = linesBounds.left;
                // Maps a background column to an item index: column 8 of 20 with 40 points gives
                // ratio 0.4 and index 16.
                float ratio               = i / (float) mNumberOfBgColumns;
                int nearestInt            = (int) Math.floor(getNumberOfXAxisPoints() * ratio);
                String label              = getXLabelForX(nearestInt);
                canvas.save();
                canvas.drawText(label, baseX + i * xe, dy, xAxisTextPaint);
                canvas.restore();

            }
        }

        if (isInEditMode()) {
              float baseX = linesBounds.left;
              float dy    = topRowBounds.bottom - STD_PADDING;
              canvas.save();
              canvas.drawText("01/01/01", baseX, dy, xAxisTextPaint);
              canvas.restore();
              float legX = leftColBounds.right - getPaddingLeft() / 2.0F;
              float legY = bottomRowBounds.centerY() + legendTextHeight / 2.0F;
              legendTextPaint.setColor(mChartColor);
              legendTextPaint.setTextAlign(Paint.Align.RIGHT);
              canvas.drawText("Legend", legX, legY, legendTextPaint);
          }
    }

    @Override
    protected void updateGraphBounds()
    {
        // Before setStructure nothing is computed and the bounds keep whatever the parent set.
        if (sleepChartViewData == null) {return;}
        Context context   = GoLifeApplication.getContext();
        UserProfile profile = new UserProfile();
        // The profile stores the goal as hours plus minutes; both are folded into total minutes.
        int actualGoalMinutes = profile.getSleepGoalHours(context) * 60 + profile.getSleepGoalMinutes(context);
        ArrayList<SleepChartViewData.SleepDataItem> items = sleepChartViewData.getSleepDataItems();
        if (items.size() > 0) {
            int sleepMinutes    = sleepChartViewData.getSleepMinutes();
            int leftColWidth    = this.getLeftColumnWidth();
            int n               = this.getWidth();
            // The scale uses the longer of sleep and goal so both fit in the view width.
            int longestTimeline = sleepMinutes > actualGoalMinutes ? sleepMinutes : actualGoalMinutes;
            // Pixels per minute: a 600px view over a 480-minute timeline gives 1.25.
            float t             = (float) n / longestTimeline;
            int theGoalPlusAwakeMin = sleepChartViewData.getGoalPlusAwakeMinutes();
            int chartTopHeight  = this.getTopRowHeight();
            int chartY          = (int) this.getY();
            // Read by callers to place overlays above the chart.
            this.chartTopY = chartTopHeight + chartY;
            // With t = 1.25 and 500 goal-plus-awake minutes this is 625px, before adding the left
            // column width.
            int goalXCoordinate = (int) (theGoalPlusAwakeMin * t);
            this.goalXCoordinate = leftColWidth + goalXCoordinate;
            for (int i = 0; i < items.size() - 1; i++) {
                int status  = items.get(i).getStatus();
                long start  = items.get(i).getHrEpochTime();
                long end    = items.get(i + 1).getHrEpochTime();
                int duration = (int) (end - start);
                duration = duration / 1000 / 60;
                int status2 = items.get(i + 1).getStatus();
                boolean isLast = (i == items.size() - 2);
                if (status2 != status) {
                } else if (isLast) {
                }
            }

            // linesBounds spans the full height between top and bottom rows, while graphBounds
            // also subtracts top and bottom padding; both keep half the horizontal padding on each
            // side.
            this.linesBounds = new Rect(
                    getLeftColumnWidth() + getPaddingLeft() / 2,
                    getTopRowHeight(),
                    getWidth() - getRightColumnWidth() - getPaddingRight() / 2,
                    getHeight() - getBottomRowHeight()
            );
            this.graphBounds = new Rect(
                    getLeftColumnWidth() + getPaddingLeft() / 2,
                    getTopRowHeight() + getPaddingTop(),
                    getWidth() - getRightColumnWidth() - getPaddingRight() / 2,
                    getHeight() - getBottomRowHeight() - getPaddingBottom()
            );
        }
    }

    @Override
    protected void drawGraph(Canvas canvas)
    {
        // Only the first series, the bpm line, is drawn.
        if (hasData()) {
            graph1Path = getPathForSeries(0, graph1Path);
            canvas.drawPath(graph1Path, graph1Paint);
        }
    }

    @Override
    protected Path getPathForSeries(int seriesIndex, Path seriesPath)
    {
        // Fonts must be initialised before the iconic font is read for the heart icon.
        Fonts.init(getResources());
        Matrix transformMatrix;
        // Reuses the caller's path object when one is given to avoid allocating on each draw.
        if (seriesPath == null) {seriesPath = new Path();} else {seriesPath.reset();}
        // Despite its name this holds the number of values in the series.
        int skippedDivisions = dataSource.getNumberOfValuesInSeries(seriesIndex);
        // A line needs at least two x points and two values; otherwise a single dot is drawn.
        if (mNumberOfXAxisPoints > 1 && skippedDivisions > 1) {
            int minimumValueX = 0;
            float minimumValueY = dataSource.getYValueForX(minimumValueX, seriesIndex);
            // Skips leading values of zero or below, missing or filler readings, so the line
            // starts at the first real bpm; it stops at the last index if none is positive.
            while ((dataSource.getYValueForX(minimumValueX, seriesIndex) <= 0) &&
                    (minimumValueX < dataSource.getNumberOfValuesInSeries(seriesIndex) - 1)) {
                minimumValueX++;
                minimumValueY = dataSource.getYValueForX(minimumValueX, seriesIndex);
            }
            seriesPath.moveTo(minimumValueX, minimumValueY);
            int previousBPM = 0;
            int heartX = 0;
            while (minimumValueX < skippedDivisions) {
                float y = dataSource.getYValueForX(minimumValueX, seriesIndex);

                /*
                 * Ogni volta che trovo ad un certo X un coordinata Y valida devo disegnare il battito cardiaco
                 */
                if (y > 0) {
                    previousBPM = (int) y;
                    seriesPath.lineTo(minimumValueX, y);
                    // After the loop heartX is the index of the last positive reading and
                    // previousBPM its value.
                    heartX = minimumValueX;
                }

                minimumValueX++;
            }
            // The icon is added only when the last reading sits beyond index 0, and only once
            // until setDataSource clears the flag; containingLayout must be set by then.
            if (!heartIconAdded && heartX > 0) {
                Context context = GoLifeApplication.getContext();
                heartIcon       = new TextView(context);
                heartIcon.setText(getResources().getString(R.string.iconic_font_o_heart_full));
                heartIcon.setTextColor(ContextCompat.getColor(context, R.color.colorGlobalRed));
                heartIcon.setTypeface(Fonts.getIconicFont());
                heartIcon.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                containingLayout.addView(heartIcon);
                int finalPreviousBPM = previousBPM;
                int finalHeartX      = heartX;
                // Positioning waits for layout because the icon's height is unknown until it is
                // measured; the listener removes itself so it runs once.
                heartIcon.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout()
                    {
                        heartIcon.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        float axisSpan = dataSource.getMaximumValueForSeries(0) - dataSource.getMinimumValueForSeries(0);
                        // Pixels per item step: a 500px graph with 11 items gives 50px, so a
                        // reading at index 6 sits 300px from the graph's left edge plus the column
                        // width.
                        float xAxisSpan = (float) graphBounds.width() / (sleepChartViewData.getSleepDataItems().size() - 1);
                        // A flat series, where maximum equals minimum, yields 0 to avoid dividing
                        // by zero, which puts the icon at the baseline.
                        float yAxisSpan = axisSpan > 0 ? (graphBounds.bottom - graphBounds.top) / axisSpan : 0;
                        float yAxisCoordinate =
                                (finalPreviousBPM - dataSource.getMinimumValueForSeries(0)) * yAxisSpan;
                        heartIcon.setX(graphBounds.left + getLeftColumnWidth() + finalHeartX * xAxisSpan);
                        // The bpm height is measured upward from the graph bottom and then
                        // converted into the containing layout's coordinates.
                        heartIcon.setY(graphBounds.bottom + graphBounds.top - yAxisCoordinate - getTopRowHeight() + heartIcon.getHeight() / 2.0F);
                    }
                });
                heartIconAdded = true;
            }
            transformMatrix = getTransformMatrixForSeries(seriesIndex);
        } else {
            // Fallback shape: a 1dp circle at the origin.
            seriesPath.addCircle(0, 0, 1 * ONE_DIP, Path.Direction.CW);
            // A single value is placed with the single-point matrix; with no points the identity
            // matrix leaves the circle at the origin.
            if ((mNumberOfXAxisPoints > 0) && (skippedDivisions == 1)) {
                transformMatrix = getTransformMatrixForSinglePoint(0, seriesIndex);
            } else {
                transformMatrix = new Matrix();
            }
        }
        seriesPath.transform(transformMatrix);
        return seriesPath;
    }

    @Override
    protected void drawBackground(Canvas canvas)
    {
        // The three band paints are rebuilt on every draw.
        Context context        = GoLifeApplication.getContext();
        Paint awakeAreaColor  = new Paint();
        Paint signalAreaColor = new Paint();
        Paint blockAreaColor  = new Paint();
        blockAreaColor.setColor(ContextCompat.getColor(context, R.color.colorGreyLight));
        awakeAreaColor.setColor(ContextCompat.getColor(context, R.color.colorSleepLight));
        signalAreaColor.setColor(ContextCompat.getColor(context, R.color.colorSleepDark));
        if (sleepChartViewData == null) {return;}
        ArrayList<SleepChartViewData.SleepDataItem> items = sleepChartViewData.getSleepDataItems();
        if (items.size() > 0) {
            // Holds the pixel width of one item step, graph width divided by the number of gaps
            // between items.
            float longestTimeline         = (float) graphBounds.width() / (sleepChartViewData.getSleepDataItems().size() - 1);
            // Con uno stato sconosciuto si mantiene il colore dell'intervallo precedente
            Paint xAreaColor = new Paint();
            // The band offset matches setDataSource, which only reserves a left column when
            // heart-rate data exists.
            int leftColWidth = sleepChartViewData.hasHrData() ? this.getLeftColumnWidth() : 0;
            for (int i = 0; i < items.size() - 1; i++) {
                float leftCoords     = leftColWidth + i * longestTimeline;
                float rightCoords    = leftColWidth + (i + 1) * longestTimeline;
                float duration       = rightCoords - leftCoords;
                int status1          = items.get(i).getStatus();
                // The band from item i to i+1 takes its status from item i but its bpm from item
                // i+1.
                int bpm              = items.get(i + 1).getBpm();
                // Filler records (-1) and charts without heart-rate data use the status colour; a
                // bpm of 0 in a heart-rate chart is drawn as the grey block.
                if (bpm > 0 || bpm == -1 || !sleepChartViewData.hasHrData()) { //se non esiste una frequenza cardiaca dell'ora non dormo
                    if (status1 == 2) {
                        xAreaColor = awakeAreaColor;
                    }
                    if (status1 == 3) {
                        xAreaColor = signalAreaColor;
                    }
                    if (status1 == 1) {
                        xAreaColor = blockAreaColor;
                    }
                } else {
                    xAreaColor = blockAreaColor;
                }
                // Each band is widened by 1px so integer truncation leaves no gap between
                // neighbours; bands run from below the top row to the canvas bottom.
                canvas.drawRect(new Rect(
                        (int) leftCoords,
                        getTopRowHeight(),
                        (int) duration + (int) leftCoords + 1,
                        canvas.getHeight()
                ), xAreaColor);
            }
        }
    }
}
