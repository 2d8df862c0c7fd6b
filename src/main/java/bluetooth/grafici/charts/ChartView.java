/*
 * Draws up to two data series from a DataSource as line charts inside a framed area, with Y-axis
 * label columns at the sides, a top row of rotated X labels, an optional legend row, dashed
 * vertical grid lines and an optional target line. Layout rectangles are computed in onLayout and
 * again by invalidateBounds; onDraw then paints the columns, grid, series paths, rows and touch
 * details in that order, so later layers cover earlier ones. Series paths are built in data units
 * (x index, raw value) and mapped to pixels with a Matrix. Touch gestures set lastDetailX and
 * detailsVisible, and the next draw turns them into a vertical marker and a text line in the top
 * row.
 */
package bluetooth.grafici.charts;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.DynamicLayout;
import android.text.Editable;
import android.text.Layout;
import android.text.Layout.Alignment;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import bluetooth.grafici.charts.data.DataSource;

import it.brilavik.golife.R;
import it.brilavik.golife.workoutnew.InProgressWorkout;

public class ChartView extends View {

	private static final String TAG = ChartView.class.getSimpleName();

	private static final int DEFAULT_CHART_COLOR = 0xDE000000;
	private static final int DEFAULT_CHART_ACCENT_COLOR = 0xFFB8CF26;
	private static final int DEFAULT_CHART_TARGET_COLOR = 0xFFFF0000;

	private static final int DEFAULT_BG_LINES_COLOR = 0x1F000000;
	private static final int DEFAULT_BG_LEGEND_COLOR = 0x48FFFFFF;
	private static final int DEFAULT_BG_X_AXIS_COLOR = 0x11FF0000;
	private static final int DEFAULT_BG_Y_AXIS_COLOR = 0x200000FF;
	private static final int DEFAULT_BG_DETAILS_COLOR = 0xFF9E9E9E;

	private static final int DEFAULT_X_AXIS_TEXT_COLOR = 0x8A000000;
	private static final int DEFAULT_Y_AXIS_TEXT_COLOR = 0xDE000000;
	private static final int DEFAULT_DETAILS_TEXT_COLOR = 0xDEFFFFFF;

	protected static final int DEFAULT_BG_COLOR = 0x80000000;

	private static final int DAFAULT_SIZE = 48;
	private static final int DEFAULT_COLUMNS_NUMBER = 20;
	private static final int DEFAULT_X_POINTS_NUMBER = 10;

	private static final int DEFAULT_X_LABEL_COUNT = 5;
	private static final int DEFAULT_Y_LABEL_COUNT = 5;

	private static final int DEFAULT_TEXT_SIZE = 15;

	/**
	 * Source of series values, ranges and labels; when null, hasData is false and every
	 * data-dependent drawing step is skipped.
	 */
	protected DataSource dataSource;
	/**
	 * When true, touch handling caps the detail x index at 23.
	 */
	protected boolean isCandlestickChartView;

	/**
	 * Stored pixel sizes of the frame; the right column and bottom row are only used through
	 * getters that return 0 when there is a single series or no legend.
	 */
	protected int mLeftColumnWidth = DAFAULT_SIZE;
	protected int mRightColumnWidth = DAFAULT_SIZE;
	protected int mTopRowHeight = DAFAULT_SIZE;
	protected int mBottomRowHeight = DAFAULT_SIZE;

	protected int mNumberOfBgColumns = DEFAULT_COLUMNS_NUMBER;
	protected int mNumberOfXAxisPoints = DEFAULT_X_POINTS_NUMBER;

	protected boolean mShowLegend = false;

	protected int mXLabelMaxCount = DEFAULT_X_LABEL_COUNT;
	protected int mYLabelCount = DEFAULT_Y_LABEL_COUNT;

	protected float mXAxisTextSize = DEFAULT_TEXT_SIZE;
	protected float mYAxisTextSize = DEFAULT_TEXT_SIZE;
	protected float mLegendTextSize = DEFAULT_TEXT_SIZE;
	protected float mDetailsTextSize = DEFAULT_TEXT_SIZE;

	protected int mChartColor = DEFAULT_CHART_COLOR;
	protected int mChartAccentColor = DEFAULT_CHART_ACCENT_COLOR;
	protected int mChartTargetColor = DEFAULT_CHART_TARGET_COLOR;
	protected int mBgLinesColor = DEFAULT_BG_LINES_COLOR;
	protected int mBgLegendColor = DEFAULT_BG_LEGEND_COLOR;
	protected int mBgXAxisColor = DEFAULT_BG_X_AXIS_COLOR;
	protected int mBgYAxisColor = DEFAULT_BG_Y_AXIS_COLOR;
	protected int mBgDetailsColor = DEFAULT_BG_DETAILS_COLOR;
	protected int mXAxisTextColor = DEFAULT_X_AXIS_TEXT_COLOR;
	protected int mYAxisTextColor = DEFAULT_Y_AXIS_TEXT_COLOR;
	protected int mDetailsTextColor = DEFAULT_DETAILS_TEXT_COLOR;
	protected int mDetailsLineColor = DEFAULT_BG_DETAILS_COLOR;

	/**
	 * Pixel size of one dip, read from a dimension resource in init; stroke widths, dash lengths
	 * and STD_PADDING (8 dips) are all multiples of it.
	 */
	protected float ONE_DIP;
	protected float STD_PADDING;

	protected Paint bgPaint;
	protected Paint bgLinesPaint;
	protected Paint targetLinePaint;
	protected Paint graph1Paint;
	protected Paint graph2Paint;
	protected Paint detailsLinePaint;
	protected Paint topRowPaint;
	protected Paint detailsRowPaint;
	protected Paint bottomRowPaint;
	protected Paint leftColPaint;
	protected Paint rightColPaint;
	protected TextPaint xAxisTextPaint;
	protected TextPaint detailsTextPaint;
	protected TextPaint yAxisTextPaint;
	protected TextPaint legendTextPaint;

	/**
	 * Text heights measured once in initPaint and used to center text vertically on a gridline or
	 * within a row.
	 */
	protected int yAxisTextHeight;
	protected int legendTextHeight;
	protected int detailsTextHeight;

	/**
	 * Cached paths: the grid and target paths are rebuilt only when empty, so resetPaths must run
	 * whenever bounds or data change or stale pixel geometry is drawn.
	 */
	protected Path bgLinesPath = new Path();
	protected Path targetLinePath = new Path();
	protected Path graph1Path = new Path();
	private Path graph2Path = new Path();
	protected Path detailsLinePath = new Path();

	/**
	 * Backing text of detailsTextLayout; because the layout is dynamic, editing this Editable
	 * reflows the text without building a new layout.
	 */
	protected Editable detailsEdit;
	protected Layout detailsTextLayout;

	protected Rect bgBounds;
	/**
	 * linesBounds spans from the top row to the bottom row and holds the grid lines; graphBounds
	 * is the same rectangle inset by top and bottom padding, and it is where series values are
	 * mapped. Both are inset by half the left and right padding.
	 */
	protected Rect graphBounds;
	protected Rect linesBounds;
	protected Rect leftColBounds;
	protected Rect rightColBounds;
	protected Rect topRowBounds;
	protected Rect bottomRowBounds;

	protected boolean detailsVisible = false;
	/**
	 * X index (not pixel) of the point under the finger, valid only while detailsVisible is true.
	 */
	protected int lastDetailX;

	public ChartView(Context context) {
		super(context);
		init(null, 0);
	}

	public ChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs, 0);
	}

	public ChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs, defStyle);
	}

	/**
	 * Order matters: initPaint reads the colors and sizes that initAttributes loads, and the dash
	 * and stroke widths need ONE_DIP.
	 */
	protected void init(AttributeSet attrs, int defStyle) {
		ONE_DIP = getResources().getDimension(R.dimen.one_dip);

		STD_PADDING = 8 * ONE_DIP;

		initAttributes(attrs, defStyle);

		initPaint();
	}

	/**
	 * Each attribute falls back to the field's current value, so the DEFAULT_ constants apply when
	 * the XML omits it; the TypedArray must be recycled after reading.
	 */
	protected void initAttributes(AttributeSet attrs, int defStyle) {
		final TypedArray a = getContext().obtainStyledAttributes(attrs,
				R.styleable.ChartView, defStyle, 0);

		mShowLegend = a.getBoolean(R.styleable.ChartView_showLegend,
				mShowLegend);

		mLeftColumnWidth = a.getDimensionPixelSize(
				R.styleable.ChartView_leftColumnWidth, mLeftColumnWidth);
		mRightColumnWidth = a.getDimensionPixelSize(
				R.styleable.ChartView_rightColumnWidth, mRightColumnWidth);
		mTopRowHeight = a.getDimensionPixelSize(
				R.styleable.ChartView_topRowHeight, mTopRowHeight);
		mBottomRowHeight = a.getDimensionPixelSize(
				R.styleable.ChartView_bottomRowHeight, mBottomRowHeight);

		mNumberOfBgColumns = a.getInteger(
				R.styleable.ChartView_numberOfBgColumns, mNumberOfBgColumns);
		mNumberOfXAxisPoints = a.getInteger(
				R.styleable.ChartView_numberOfXPoints, mNumberOfXAxisPoints);

		mXAxisTextSize = a.getDimension(R.styleable.ChartView_xAxisTextSize,
				mXAxisTextSize);
		mYAxisTextSize = a.getDimension(R.styleable.ChartView_yAxisTextSize,
				mYAxisTextSize);
		mLegendTextSize = a.getDimension(
				R.styleable.ChartView_legendTextSize, mLegendTextSize);
		mDetailsTextSize = a.getDimension(
				R.styleable.ChartView_detailsTextSize, mDetailsTextSize);

		mXLabelMaxCount = a.getInteger(R.styleable.ChartView_xLabelMaxCount,
				mXLabelMaxCount);
		mYLabelCount = a.getInteger(R.styleable.ChartView_yLabelCount,
				mYLabelCount);

		mChartColor = a.getColor(R.styleable.ChartView_color, mChartColor);
		mChartAccentColor = a.getColor(R.styleable.ChartView_colorAccent,
				mChartAccentColor);
		mChartTargetColor = a.getColor(R.styleable.ChartView_colorTarget,
				mChartTargetColor);

		mBgLinesColor = a.getColor(R.styleable.ChartView_bgLinesColor,
				mBgLinesColor);
		mBgLegendColor = a.getColor(R.styleable.ChartView_bgLegendColor,
				mBgLegendColor);
		mBgXAxisColor = a.getColor(R.styleable.ChartView_bgXAxisColor,
				mBgXAxisColor);
		mBgYAxisColor = a.getColor(R.styleable.ChartView_bgYAxisColor,
				mBgYAxisColor);
		mBgDetailsColor = a.getColor(R.styleable.ChartView_bgDetailsColor,
				mBgDetailsColor);

		mXAxisTextColor = a.getColor(R.styleable.ChartView_xAxisTextColor,
				mXAxisTextColor);
		mYAxisTextColor = a.getColor(R.styleable.ChartView_yAxisTextColor,
				mYAxisTextColor);
		mDetailsTextColor = a.getColor(R.styleable.ChartView_detailsTextColor,
				mDetailsTextColor);
		mDetailsLineColor = a.getColor(R.styleable.ChartView_detailsLineColor,
				mDetailsLineColor);

		a.recycle();
	}

	public boolean hasData() {
		return dataSource != null && dataSource.getNumberOfSeries() > 0;
	}

	/**
	 * True only with at least two series; this decides whether the right column, second path,
	 * second legend and second detail value appear.
	 */
	protected boolean isMultiGraph() {
		return dataSource != null && dataSource.getNumberOfSeries() > 1;
	}

	/**
	 * Builds every Paint from the colors and sizes loaded from attributes; the attribute values
	 * are copied here, so changing a color field later does not affect these paints.
	 */
	protected void initPaint() {

		bgPaint = new Paint();
		bgPaint.setColor(DEFAULT_BG_COLOR);

		bgLinesPaint = new Paint();
		bgLinesPaint.setStrokeWidth(0.5f * ONE_DIP);
		bgLinesPaint.setPathEffect(new DashPathEffect(new float[] {
				6f * ONE_DIP, 2.5f * ONE_DIP }, 0));
		bgLinesPaint.setColor(mBgLinesColor);
		bgLinesPaint.setStyle(Style.STROKE);

		targetLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		targetLinePaint.setStrokeWidth(2f * ONE_DIP);
		targetLinePaint.setPathEffect(new DashPathEffect(new float[] {
				6f * ONE_DIP, 2.5f * ONE_DIP }, 0));
		targetLinePaint.setColor(mChartTargetColor);
		targetLinePaint.setStyle(Style.STROKE);

		graph1Paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		graph1Paint.setStrokeWidth(2f * ONE_DIP);
		graph1Paint.setStrokeCap(Cap.ROUND);
		graph1Paint.setStyle(Style.STROKE);
		graph1Paint.setColor(mChartColor);

		// Copy of graph1Paint, so both series share stroke width, round caps and style, and only
		// the color differs.
		graph2Paint = new Paint(graph1Paint);
		graph2Paint.setColor(mChartAccentColor);

		topRowPaint = new Paint();
		topRowPaint.setColor(mBgXAxisColor);

		detailsRowPaint = new Paint();
		detailsRowPaint.setColor(mBgDetailsColor);

		detailsLinePaint = new Paint();
		detailsLinePaint.setStrokeWidth(2f * ONE_DIP);
		detailsLinePaint.setColor(mDetailsLineColor);
		detailsLinePaint.setStyle(Style.STROKE);

		bottomRowPaint = new Paint();
		bottomRowPaint.setColor(mBgLegendColor);

		leftColPaint = new Paint();
		leftColPaint.setColor(mBgYAxisColor);

		rightColPaint = new Paint(leftColPaint);

		xAxisTextPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
		xAxisTextPaint.setTextSize(mXAxisTextSize);
		xAxisTextPaint.setColor(mXAxisTextColor);
		xAxisTextPaint.setTextAlign(Align.LEFT);

		detailsTextPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
		detailsTextPaint.setTextSize(mDetailsTextSize);
		detailsTextPaint.setColor(mDetailsTextColor);

		yAxisTextPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
		yAxisTextPaint.setTextSize(mYAxisTextSize);
		yAxisTextPaint.setColor(mYAxisTextColor);

		legendTextPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
		legendTextPaint.setTextSize(mLegendTextSize);
		legendTextPaint.setColor(mChartColor);

		Rect bounds = new Rect();
		// Digits are measured for axis and legend text, while "Aq" is measured for details text so
		// its height includes both ascender and descender.
		yAxisTextPaint.getTextBounds("0123456789", 0, 10, bounds);
		yAxisTextHeight = bounds.height();

		legendTextPaint.getTextBounds("0123456789", 0, 10, bounds);
		legendTextHeight = bounds.height();

		detailsTextPaint.getTextBounds("Aq", 0, 2, bounds);
		detailsTextHeight = bounds.height();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Bounds depend only on view size and frame settings, so they are only recomputed when the
		// layout actually changed.
		if (changed) {
			updateBounds();
		}
	}

	/**
	 * updateDetailsLayout must come after updateRowBounds because it takes its width from
	 * topRowBounds.
	 */
	private void updateBounds() {
		updateBgBounds();
		updateGraphBounds();
		updateRowBounds();
		updateColBounds();
		updateDetailsLayout();
	}

	/**
	 * Creates a fresh empty Editable and a centered layout as wide as the top row; drawDetails
	 * later fills the Editable on every frame.
	 */
	private void updateDetailsLayout() {
		detailsEdit = Editable.Factory.getInstance().newEditable("");
		detailsTextLayout = new DynamicLayout(detailsEdit, detailsTextPaint,
				topRowBounds.width(), Alignment.ALIGN_CENTER, 1f, 0f, false);
	}

	protected void updateColBounds() {
		// Side columns run between the top row and the bottom row; getBottomRowHeight is 0 without
		// a legend, so the columns then reach the view bottom.
		leftColBounds = new Rect(0, getTopRowHeight(), getLeftColumnWidth(),
				getHeight() - getBottomRowHeight());
		rightColBounds = new Rect(getWidth() - getRightColumnWidth(),
				getTopRowHeight(), getWidth(), getHeight()
						- getBottomRowHeight());
	}

	private void updateRowBounds() {
		topRowBounds = new Rect(0, 0, getWidth(), getTopRowHeight());
		bottomRowBounds = new Rect(0, getHeight() - getBottomRowHeight(),
				getWidth(), getHeight());
	}

	protected void updateBgBounds() {
		bgBounds = new Rect(0, 0, getWidth(), getHeight());
	}

	/**
	 * getRightColumnWidth is 0 for a single series, so the plot then extends to the right edge
	 * minus half the right padding.
	 */
	protected void updateGraphBounds() {
		linesBounds = new Rect(getLeftColumnWidth() + getPaddingLeft() / 2,
				getTopRowHeight(), getWidth() - getRightColumnWidth()
						- getPaddingRight() / 2, getHeight()
						- getBottomRowHeight());
		graphBounds = new Rect(
				getLeftColumnWidth() + getPaddingLeft() / 2,
				getTopRowHeight() + getPaddingTop(),
				getWidth() - getRightColumnWidth() - getPaddingRight() / 2,
				getHeight() - getBottomRowHeight() - getPaddingBottom());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Layers are painted back to front: columns and grid first, then the series, then the rows
		// on top, with the details overlay last so it covers the X labels.
		drawBackground(canvas);

		drawCols(canvas);
		drawGraphBackground(canvas);
		drawGraph(canvas);

		drawRows(canvas);
		drawDetails(canvas);
	}

	/**
	 * Empty hook drawn first; subclasses can paint a full background behind everything else.
	 */
	protected void drawBackground(Canvas canvas) {

	}

	protected void drawCols(Canvas canvas) {
		canvas.drawRect(leftColBounds, leftColPaint);
		if (isMultiGraph()) {
			canvas.drawRect(rightColBounds, rightColPaint);
		}

		// Y labels
		if (hasData()) {
			final float graphHeight = graphBounds.height();

			// Spacing between Y labels in pixels; e.g. graph height 200 and 5 labels give 50 px
			// between labels.
			final float labelStep = graphHeight / (float) (mYLabelCount - 1);

			for (int i = 0; i < dataSource.getNumberOfSeries(); i++) {

				// Series 0 is labelled right-aligned against the inner edge of the left column,
				// and series 1 left-aligned against the inner edge of the right column.
				float yLabelX;
				if (i == 0) {
					yAxisTextPaint.setTextAlign(Align.RIGHT);
					yLabelX = leftColBounds.right - getPaddingLeft() / 2;
				} else {
					yAxisTextPaint.setTextAlign(Align.LEFT);
					yLabelX = rightColBounds.left + getPaddingRight() / 2;
				}

				final float minSeries = dataSource
						.getMinimumValueForSeries(i);
				float value = minSeries;

				final float maxSeries = dataSource
						.getMaximumValueForSeries(i);
				final float range = maxSeries - minSeries;
				// Value increment per label; e.g. min 10, max 50 and 5 labels give 10, so labels
				// read 10, 20, 30, 40, 50 from bottom to top.
				final float valueStep = range / (mYLabelCount - 1);

				// Starting half a text height below graphBounds.bottom vertically centers each
				// label on its value's position.
				float yLabelY = graphBounds.bottom + yAxisTextHeight / 2f;
				for (int j = 0; j < mYLabelCount; j++) {
					canvas.drawText(String.valueOf(dataSource.getLabelForYInSeries(value, i)),
							yLabelX, yLabelY, yAxisTextPaint);
					yLabelY -= labelStep;
					value += valueStep;
				}

				// Stops after the second series, so at most two label sets are drawn even if the
				// source has more series.
				if (i > 0) {
					break;
				}
			}
		}

		// Placeholder labels at top, middle and bottom so the layout editor preview shows the
		// column contents without data.
		if (isInEditMode()) {
			yAxisTextPaint.setTextAlign(Align.RIGHT);
			final float yLabelX = leftColBounds.right - getPaddingLeft() / 2;

			canvas.drawText("555", yLabelX, graphBounds.top + yAxisTextHeight
					/ 2f, yAxisTextPaint);
			canvas.drawText("555", yLabelX, graphBounds.centerY()
					+ yAxisTextHeight / 2f, yAxisTextPaint);
			canvas.drawText("555", yLabelX, graphBounds.bottom
					+ yAxisTextHeight / 2f, yAxisTextPaint);
		}
	}

	protected void drawRows(Canvas canvas) {
		canvas.drawRect(topRowBounds, topRowPaint);
		if (hasLegend()) {
			canvas.drawRect(bottomRowBounds, bottomRowPaint);
		}

		// X labels
		if (hasData()) {
			// X labels are hidden while details are shown, because drawDetails fills the top row
			// with its own background and text.
			if (!detailsVisible) {
				xAxisTextPaint.setTextAlign(Align.LEFT);
				// Labels at most mXLabelMaxCount columns: e.g. 20 columns and max 5 give skipSteps
				// 4, labelling columns 0, 4, 8, 12 and 16.
				int skipSteps = (int) Math.ceil((float) mNumberOfBgColumns
						/ (float) mXLabelMaxCount);
				final float xAxisStep = (float) linesBounds.width()
						/ getNumberOfBgColumns();

				for (int i = 0; i < mNumberOfBgColumns; i += skipSteps) {
					final float xLabelX = linesBounds.left + i * xAxisStep;
					final float xLabelY = topRowBounds.bottom - STD_PADDING;

					// Maps a grid column to a data x index proportionally; e.g. with 10 points and
					// 20 columns, column 4 gives floor(10 * 0.2) = 2.
					int xValue = (int) Math.floor(getNumberOfXAxisPoints()
							* ((float) i / (float) mNumberOfBgColumns));

					// Each label is rotated by -45 degrees around its own anchor; save and restore
					// keep the rotation from affecting later drawing.
					canvas.save();
					canvas.rotate(-45f, xLabelX, xLabelY);
					canvas.drawText(getXLabelForX(xValue), xLabelX, xLabelY,
							xAxisTextPaint);
					canvas.restore();
				}
			}

			// Legend
			if (hasLegend() && hasLegendText()) {
				// Legend text uses the same colors as the series strokes, so each title identifies
				// its line; the paint's color and alignment are reset here because later code
				// changes them.
				legendTextPaint.setColor(mChartColor);
				legendTextPaint.setTextAlign(Align.RIGHT);

				final float legendX = leftColBounds.right - getPaddingLeft() / 2;
				final float legendY = bottomRowBounds.centerY()
						+ legendTextHeight / 2;

				canvas.drawText(dataSource.getTitleForSeries(0), legendX,
						legendY, legendTextPaint);

				if (isMultiGraph()) {
					legendTextPaint.setColor(mChartAccentColor);
					legendTextPaint.setTextAlign(Align.LEFT);

					final float legendX2 = rightColBounds.left
							+ getPaddingRight() / 2;

					canvas.drawText(dataSource.getTitleForSeries(1), legendX2,
							legendY, legendTextPaint);
				}
			}

		}

		if (isInEditMode()) {

			final float xLabelX = linesBounds.left;
			final float xLabelY = topRowBounds.bottom - STD_PADDING;

			canvas.save();
			canvas.rotate(-45f, xLabelX, xLabelY);
			canvas.drawText("01/01/01", xLabelX, xLabelY, xAxisTextPaint);
			canvas.restore();

			final float legendX = leftColBounds.right - getPaddingLeft() / 2;
			final float legendY = bottomRowBounds.centerY() + legendTextHeight
					/ 2;

			legendTextPaint.setColor(mChartColor);
			legendTextPaint.setTextAlign(Align.RIGHT);

			canvas.drawText("Legend", legendX, legendY, legendTextPaint);

		}
	}

	/**
	 * Overridable hook; here it always returns true, so the legend text appears whenever hasLegend
	 * is true.
	 */
	protected boolean hasLegendText() {
		return true;
	}

	protected void drawGraph(Canvas canvas) {
		if (hasData()) {
			// The returned path is stored back into the field so the next frame and resetPaths
			// work on the same object.
			final Path graph1Path = getPathForSeries(0, this.graph1Path);
			this.graph1Path = graph1Path;
			canvas.drawPath(graph1Path, graph1Paint);
			if (isMultiGraph()) {
				final Path graph2Path = getPathForSeries(1, this.graph2Path);
				this.graph2Path = graph2Path;
				canvas.drawPath(graph2Path, graph2Paint);
			}
		}
	}

	/**
	 * Builds the path in data units, with x as the point index and y as the raw value, then maps
	 * it to pixels with a matrix; the passed path is cleared and reused when not null.
	 */
	protected Path getPathForSeries(int seriesNumber, Path pathToReuse) {
		final Path path;

		if (pathToReuse == null) {
			path = new Path();
		} else {
			path = pathToReuse;
			path.reset();
		}

		final int numberOfValues = dataSource
				.getNumberOfValuesInSeries(seriesNumber);

		final int maxXPoints = mNumberOfXAxisPoints;
		final Matrix transform;
		// With one point, or an axis of at most one point, a line cannot be drawn, so a circle of
		// radius ONE_DIP at the origin stands for the value.
		if (maxXPoints <= 1 || numberOfValues <= 1) {
			path.addCircle(0f, 0f, ONE_DIP, Path.Direction.CW);
			// A single value is moved to its screen position; in the other degenerate cases the
			// identity matrix leaves the circle at the view origin.
			if (maxXPoints > 0 && numberOfValues == 1) {
				transform = getTransformMatrixForSinglePoint(0, seriesNumber);
			} else {
				transform = new Matrix();
			}

		} else {
			path.moveTo(0,
					dataSource.getYValueForX(0, seriesNumber));

			// Only as many vertices as both the axis and the data allow; e.g. 10 axis points and 6
			// values give vertices at x 0 to 5, so the line ends 5/9 of the way across.
			int numberOfSteps = Math.min(maxXPoints, numberOfValues);
			for (int i = 1; i < numberOfSteps; i++) {
				float value = dataSource.getYValueForX(i, seriesNumber);
				path.lineTo(i, value);
			}

			transform = getTransformMatrixForSeries(seriesNumber);
		}

		path.transform(transform);

		return path;
	}

	/**
	 * Maps data units to pixels: x is scaled by width/(points-1) and y by -height/(max-min). The
	 * negative scale flips the value axis because screen y grows downward, and offsetY puts the
	 * minimum on graphBounds.bottom. E.g. left 50, bottom 300, width 450, height 200, 10 points,
	 * range 0 to 100 give x scale 50 and y scale -2, so value 50 at index 3 lands at (200, 200).
	 */
	protected Matrix getTransformMatrixForSeries(int seriesNumber) {
		final int maxXPoints = mNumberOfXAxisPoints;
		final float min = dataSource.getMinimumValueForSeries(seriesNumber);
		float max = dataSource.getMaximumValueForSeries(seriesNumber);

		Matrix m = new Matrix();

		final float translateX = graphBounds.width() / (float) (maxXPoints - 1);
		final float yScale = -graphBounds.height() / (max - min);

		final float offsetX = graphBounds.left;
		final float offsetY = graphBounds.bottom - min * yScale;

		m.setScale(translateX, yScale);
		m.postTranslate(offsetX, offsetY);

		return m;
	}

	/**
	 * Unlike the series matrix, this one only flips and translates, so the circle path keeps its
	 * pixel radius. It is moved to where the series matrix would place the given value.
	 */
	protected Matrix getTransformMatrixForSinglePoint(int xValue, int seriesNumber) {
		final float value = dataSource.getYValueForX(xValue, seriesNumber);
		final int maxXPoints = mNumberOfXAxisPoints;
		final float min = dataSource.getMinimumValueForSeries(seriesNumber);
		float max = dataSource.getMaximumValueForSeries(seriesNumber);

		Matrix m = new Matrix();

		final float translateX = graphBounds.width() / (float) (maxXPoints - 1);
		final float yScale = -graphBounds.height() / (max - min);

		final float offsetX = graphBounds.left + xValue * translateX;
		final float offsetY = graphBounds.bottom - min * yScale + value
				* yScale;

		m.setScale(1f, -1f);
		m.postTranslate(offsetX, offsetY);

		return m;
	}

	/**
	 * Scales only x, from index to pixels; y is left unchanged because the details line is built
	 * with pixel y from linesBounds.
	 */
	protected Matrix getTransformMatrixForDetails() {
		final int maxXPoints = mNumberOfXAxisPoints;

		Matrix m = new Matrix();

		final float translateX = graphBounds.width() / (float) (maxXPoints - 1);

		final float offsetX = graphBounds.left;

		m.setScale(translateX, 1f);
		m.postTranslate(offsetX, 0);

		return m;
	}

	protected void drawGraphBackground(Canvas canvas) {
		// The grid is rebuilt only after a reset, since its geometry depends on linesBounds and
		// the column count.
		if (bgLinesPath.isEmpty()) {
			// Covers a draw before any layout by computing the plot rectangles on demand.
			if (linesBounds == null) {
				updateGraphBounds();
			}
			final float xAxisStep = linesBounds.width()
					/ (float) getNumberOfBgColumns();
			// Draws columns + 1 lines so both edges get one; e.g. width 400 and 20 columns give
			// lines every 20 px, 21 in all, with offsets rounded to whole pixels.
			for (int i = 0; i <= getNumberOfBgColumns(); i++) {
				final float xOffset = Math.round(i * xAxisStep);

				final float startX = linesBounds.left + xOffset;
				final float startY = linesBounds.top;

				bgLinesPath.moveTo(startX, startY);
				bgLinesPath.rLineTo(0f, linesBounds.height());
			}
		}

		canvas.drawPath(bgLinesPath, bgLinesPaint);

		if (hasData()) {
			final float target = dataSource.getTargetValue();
			final float min = dataSource.getMinimumValueForSeries(0);
			final float max = dataSource.getMaximumValueForSeries(0);
			// The target line is shown only for a positive target inside the first series' range,
			// so it always falls within the plot.
			if (target > 0 && target >= min && target <= max) {
				final int maxXPoints = mNumberOfXAxisPoints;

				if (targetLinePath.isEmpty()) {

					// Built in data units from index 0 to the last axis point at the target value,
					// then mapped with series 0's matrix, so it spans the full plot width.
					targetLinePath.moveTo(0f, target);
					targetLinePath.rLineTo(maxXPoints - 1, 0f);

					Matrix m = getTransformMatrixForSeries(0);
					targetLinePath.transform(m);

				}
				canvas.drawPath(targetLinePath, targetLinePaint);
			}
		}
	}

	protected void notifyDataSourceChanged() {
		invalidateBounds();
	}

	/**
	 * Paths are reset before bounds are recomputed so every cached path is rebuilt against the new
	 * geometry on the next draw.
	 */
	protected void invalidateBounds() {
		resetPaths();
		updateBounds();
		invalidate();
	}

	public void updateLines() {
		invalidateBounds();
	}

	private void resetPaths() {
		bgLinesPath.reset();
		targetLinePath.reset();
		graph1Path.reset();
		graph2Path.reset();
		detailsLinePath.reset();
	}

	/**
	 * Requests a redraw only when details become visible or the index changes, so a finger moving
	 * within one data point causes no extra redraws.
	 */
	private void showDetailsForX(int x) {
		if (!detailsVisible) {
			detailsVisible = true;
			lastDetailX = x;
			invalidate();
		} else if (lastDetailX != x) {
			lastDetailX = x;
			invalidate();
		}
	}

	protected void drawDetails(Canvas canvas) {
		if (detailsVisible && hasData()) {
			detailsLinePath.reset();
			// The line is built with x as a data index and y in pixels; the details matrix
			// converts only the x coordinate.
			detailsLinePath.moveTo(lastDetailX, linesBounds.top);
			detailsLinePath.lineTo(lastDetailX, linesBounds.bottom);
			Matrix m = getTransformMatrixForDetails();
			detailsLinePath.transform(m);
			canvas.drawPath(detailsLinePath, detailsLinePaint);

			// Paints over the top row, hiding the X labels while details are shown.
			canvas.drawRect(topRowBounds, detailsRowPaint);

			StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
			ForegroundColorSpan whiteSpan = new ForegroundColorSpan(0xFFFFFFFF);

			// Text layout: x label, three spaces, then each series' bold white value followed by
			// its title. The Editable is rebuilt on every draw from lastDetailX.
			detailsEdit.clear();

			detailsEdit.append(getXLabelForX(lastDetailX));
			detailsEdit.append("   ");

			int point = detailsEdit.length();
			detailsEdit.append(getYLabelForX(lastDetailX, 0));
			// Exclusive-exclusive spans do not grow to cover text appended at their end, so the
			// following title keeps the normal details color.
			detailsEdit.setSpan(boldSpan, point, detailsEdit.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            detailsEdit.setSpan(whiteSpan, point, detailsEdit.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			detailsEdit.append(" ");

			detailsEdit.append(dataSource.getTitleForSeries(0));

			if (isMultiGraph()) {
				detailsEdit.append(" ");

				point = detailsEdit.length();
				detailsEdit.append(getYLabelForX(lastDetailX, 1));
				// New span objects are used for the second value; a span object already attached
				// to the Editable would be moved, not duplicated, if set again.
				detailsEdit.setSpan(new StyleSpan(Typeface.BOLD), point, detailsEdit.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                detailsEdit.setSpan(new ForegroundColorSpan(0xFFFFFFFF), point, detailsEdit.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				detailsEdit.append(" ");
				detailsEdit.append(dataSource.getTitleForSeries(1));
			}

			canvas.save();
			// Shifts the layout down so its text height is centered within the top row.
			canvas.translate(0,
					(topRowBounds.height() - detailsTextHeight) / 2);
			detailsTextLayout.draw(canvas);
			canvas.restore();
		}
	}

	protected String getXLabelForX(int x) {
		return dataSource.getLabelForX(x);
	}

	protected String getYLabelForX(int x, int series) {
		return dataSource.getLabelForYByXInSeries(x, series);
	}

	/**
	 * Clears the marker and sets the flag so the next draw shows the X labels again.
	 */
	private void hideDetails() {
		detailsVisible = false;
		detailsLinePath.reset();
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Inside InProgressWorkout the chart does not react to touch and leaves the event to the
		// default handling.
		if (getContext() instanceof InProgressWorkout){
			return super.onTouchEvent(event);
		}
		if (hasData()) {
			int x = (int) event.getX();
			int y = (int) event.getY();

			int action = event.getAction();
			// DOWN is consumed even outside the plot so that the view keeps receiving the MOVE and
			// UP events of the gesture; details only start when the press lands inside
			// linesBounds.
			if (action == MotionEvent.ACTION_DOWN) {
				if (linesBounds.contains(x, y)) {
					int xValue = getXValueByScreenX(x);
					if (isCandlestickChartView  && xValue > 23) {
						xValue = 23;
					}
					showDetailsForX(xValue);
				}
				return true;
			} else if (action == MotionEvent.ACTION_UP) {
				hideDetails();
				return true;
			} else if (action == MotionEvent.ACTION_MOVE) {
				// Moves are handled only after a DOWN inside the plot made details visible; x is
				// clamped to the plot so the index stays between 0 and points-1.
				if (detailsVisible) {
					if (x > linesBounds.right) {
						x = linesBounds.right;
					}
					if (x < linesBounds.left) {
						x = linesBounds.left;
					}
					int xValue = getXValueByScreenX(x);
					if (isCandlestickChartView && xValue > 23) {
						xValue = 23;
					}
					showDetailsForX(xValue);
					return true;
				}
			} else if (action == MotionEvent.ACTION_CANCEL) {
				hideDetails();
				return true;
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Converts a pixel x to the nearest data index; e.g. left 50, width 450, 10 points and x 275
	 * give 0.5 * 9 = 4.5, which rounds to 5.
	 */
	protected int getXValueByScreenX(int x) {
		final int xValue = Math
				.round(((float) (x - linesBounds.left) / (float) linesBounds
						.width()) * (mNumberOfXAxisPoints - 1));
		return xValue;
	}

	public int getLeftColumnWidth() {
		return mLeftColumnWidth;
	}

	public void setLeftColumnWidth(int mLeftColumnWidth) {
		this.mLeftColumnWidth = mLeftColumnWidth;
		invalidateBounds();
	}

	public int getRightColumnWidth() {
		// Without a second series the right column collapses to zero width, and the stored width
		// is kept for when one is added.
		return isMultiGraph() ? mRightColumnWidth : 0;
	}

	public void setRightColumnWidth(int mRightColumnWidth) {
		this.mRightColumnWidth = mRightColumnWidth;
		invalidateBounds();
	}

	public int getTopRowHeight() {
		return mTopRowHeight;
	}

	public void setTopRowHeight(int mTopRowHeight) {
		this.mTopRowHeight = mTopRowHeight;
		invalidateBounds();
	}

	public int getBottomRowHeight() {
		// Without a legend the bottom row takes no space, so the plot and side columns extend to
		// the bottom of the view.
		return hasLegend() ? mBottomRowHeight : 0;
	}

	public void setBottomRowHeight(int mBottomRowHeight) {
		this.mBottomRowHeight = mBottomRowHeight;
		invalidateBounds();
	}

	protected boolean hasLegend() {
		return isShowLegend();
	}

	public int getNumberOfBgColumns() {
		return mNumberOfBgColumns;
	}

	/**
	 * The column count affects only the grid and X label positions, not the bounds, so only the
	 * grid path is reset.
	 */
	public void setNumberOfBgColumns(int mNumberOfBgColumns) {
		this.mNumberOfBgColumns = mNumberOfBgColumns;
		bgLinesPath.reset();
		invalidate();
	}

	public boolean isShowLegend() {
		return mShowLegend;
	}

	public void setShowLegend(boolean mShowLegend) {
		this.mShowLegend = mShowLegend;
		invalidateBounds();
	}

	public int getNumberOfXAxisPoints() {
		return mNumberOfXAxisPoints;
	}

	/**
	 * The x scale of every matrix depends on this count, so all cached paths and bounds are
	 * refreshed.
	 */
	public void setNumberOfXAxisPoints(int mNumberOfXAxisPoints) {
		this.mNumberOfXAxisPoints = mNumberOfXAxisPoints;
		notifyDataSourceChanged();
	}

	public DataSource getDataSource() {
		return dataSource;
	}

	/**
	 * A new source may change the series count, and with it the right column width and every path,
	 * so the whole layout is refreshed.
	 */
	public void setDataSource(DataSource dataSource) {
		this.dataSource = dataSource;
		notifyDataSourceChanged();
	}

	public int getXLabelMaxCount() {
		return mXLabelMaxCount;
	}

	/**
	 * Label counts are read on each draw, so a redraw is enough and the bounds stay as they are.
	 */
	public void setXLabelMaxCount(int mXLabelMaxCount) {
		this.mXLabelMaxCount = mXLabelMaxCount;
		invalidate();
	}

	public int getYLabelCount() {
		return mYLabelCount;
	}

	public void setYLabelCount(int mYLabelCount) {
		this.mYLabelCount = mYLabelCount;
		invalidate();
	}

}
