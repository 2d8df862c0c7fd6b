package bluetooth.grafici.charts;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.TypedValue;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import it.brilavik.golife.Fonts;
import it.brilavik.golife.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Observable;

/**
 * Draws a list of integer samples as an ECG-style trace over a grid of small and large squares,
 * rendered into an ARGB bitmap. The constructor derives the small-square side from the requested
 * height and the largest absolute sample, and the graph width from the sample count. getBitmap or
 * drawEcgGraphOnImageView then rescales that side to the target size and calls drawGraph, which
 * paints the background, grid, trace and optional text in that order. The text and color setters
 * must be called before rendering to take effect. Each render call divides SQUARE_SIDE again, so a
 * second call starts from the scale the first one left.
 */
public class ECGChartView {
    /**
     * Pixels per small square; changed by every render call.
     */
    private float ONE_DIP, SQUARE_SIDE; // only side of small square
    private int graphHeight, graphWidth;
    private List<Integer> dataSource = new ArrayList<>();
    private Point origin = new Point();
    private Path valuesPath = new Path();
    private Integer maxValue;
    private boolean PREVIEWMODE = false;
    private String previewBpmTextString = "";
    private String topMiddleString = "";
    private String bottomMiddleString = "";
    private int graphDkLineColor=Color.parseColor("#dddddd");
    private int graphLtLineColor=Color.parseColor("#F6F6F6");
    private int graphPathColor=Color.parseColor("#b8cf26");
    private int graphPathStroke=5;
    private int graphLineAlpha=255;

    public enum DIRECTION {
        VERTICAL, HORIZONTAL;
    }

    /**
     * The data must be set before SQUARE_SIDE is computed because the formula divides by maxValue;
     * an empty list makes setDataSource throw.
     */
    public ECGChartView(int height, List<Integer> dataSource, boolean previewmode) {
        this.setPreviewMode(previewmode);
        this.setDataSource(dataSource);
        ONE_DIP = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, Resources.getSystem().getDisplayMetrics());
        graphHeight = height;
        // ONE_DIP cancels out, leaving height * 46 / maxValue. A height of 400 with a peak of 920
        // gives 20 px, so the peak rises 9.2 squares, or 184 px, which is 92% of the half height.
        SQUARE_SIDE = (((float) height) / 2.0f) * ONE_DIP / (maxValue / 92.0f) / ONE_DIP;
        // The cast truncates SQUARE_SIDE before the multiplication. Each sample takes a tenth of a
        // square, so 20 px and 1000 samples give 2000 px.
        graphWidth = (int) SQUARE_SIDE * dataSource.size() / 10;
    }

    /**
     * rescale the graph so that it fits into size given
     */
    public Bitmap getBitmap(Context context, int width, int height) {
        // Example: a graphWidth of 2000 fitted into a width of 1000 gives a factor of 2, so a
        // graph height of 400 becomes 200, raised to the requested height if that is larger, and
        // the squares shrink to half. A graph narrower than width keeps its own width but gets a
        // factor below 1, which enlarges the squares.
        int actualWidth = graphWidth > width ? width : graphWidth;
        float factorRate = ((float) graphWidth / (float) width);
        int actHeight = (int) ((float) graphHeight / factorRate);
        actHeight = actHeight > height ? actHeight : height;
        //adapt square side to actual scale
        SQUARE_SIDE = SQUARE_SIDE / factorRate;
        return getBitmapForGraph(actualWidth, actHeight, context);
    }

    private Bitmap getBitmapForGraph(int width, int height, Context context) {
        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        drawGraph(canvas, context);
        return image;
    }

    public void drawEcgGraphOnImageView(ImageView targetImageView) {
        // Width is capped at 4096 px. Outside preview mode the scale is always taken relative to
        // 4096, even for narrower graphs, and the height is at least 450; preview mode keeps the
        // constructor's size and square side.
        int width = graphWidth > 4096 ? 4096 : graphWidth;
        int height = this.graphHeight;
        if (!PREVIEWMODE) {
            float factorRate = ((float) this.graphWidth / (float) 4096);
            int actHeight = (int) ((float) this.graphHeight / factorRate);
            height = actHeight > 450 ? actHeight : 450;
            //adapt square side to actual scale
            SQUARE_SIDE = SQUARE_SIDE / factorRate;
        }
        targetImageView.setImageBitmap(getBitmapForGraph(width, height, targetImageView.getContext()));


    }

    private void drawGraph(Canvas canvas, Context context) {

        // -1 is opaque white as an ARGB int, so the bitmap is cleared before drawing.
        canvas.drawColor(-1);

        // The centre line sits at half height, so positive samples rise above it and negative ones
        // fall below.
        origin.set(0, canvas.getHeight() / 2);

        // The grid is drawn first so the trace and text are painted over it.
        drawGrid(canvas);

        drawPath(canvas);
        if (PREVIEWMODE) {
            drawBpmString(canvas);
            drawPreviewArrow(canvas, context);
        }

        // Both strings default to empty, which skips their text.
        if (!topMiddleString.isEmpty()) {
            drawTextTopMiddle(topMiddleString, canvas, context);
        }
        if (!bottomMiddleString.isEmpty()) {
            drawTextBottomMiddle(bottomMiddleString, canvas, context);
        }
    }

    private void drawPreviewArrow(Canvas canvas, Context context) {
        Paint tmpPaint = new Paint();
        tmpPaint.setTextSize(120.0f * ONE_DIP);
        tmpPaint.setColor(ContextCompat.getColor(context, R.color.grey700));
        tmpPaint.setTypeface(Fonts.getIconicFont());
        // Places the arrow glyph at 92% of the width and 65% of the height.
        canvas.drawText(context.getString(R.string.iconic_font_h_right_arrow), (canvas.getWidth() * 92) / 100, (canvas.getHeight() * 65) / 100, tmpPaint);
    }

    private void drawBpmString(Canvas canvas) {
        Paint tmpPaint = new Paint();
        tmpPaint.setTextSize(50.0f * ONE_DIP);
        tmpPaint.setColor(Color.DKGRAY);
        canvas.drawText(previewBpmTextString, (origin.x + ((canvas.getWidth() * 2) / 100)), (canvas.getHeight() * 0.95f), tmpPaint);
    }

    private void drawPath(Canvas canvas) {
        Paint pathPaint = new Paint();
        pathPaint.setColor(graphPathColor);
        pathPaint.setStrokeWidth(graphPathStroke);
        pathPaint.setStyle(Paint.Style.STROKE);
        valuesPath.moveTo(origin.x, origin.y);
        float mValueOffset = 0;
        float mValuanceCoeff = 0;
        // Horizontal step of a tenth of a small square per sample; the first sample lands one step
        // right of the origin.
        float vh = SQUARE_SIDE / 10 * 1;
        for (Integer dataPoint : dataSource) {
            // Dividing by 1000 and then by 0.1 makes 100 units one small square: a sample of 250
            // with a 20 px side ends 50 px above the centre line.
            mValueOffset = dataPoint / 1000.0f;
            mValuanceCoeff = mValueOffset / 0.1f;
            float pointPos = mValuanceCoeff * SQUARE_SIDE;
            mValueOffset = pointPos;
            // Stops at the first sample past the right edge; no later samples are drawn.
            if (origin.x + vh > canvas.getWidth()) {
                //don't draw further than canvas width
                break;
            } else {
                valuesPath.lineTo(origin.x + vh, origin.y - mValueOffset);
                vh += SQUARE_SIDE / 10 * 1;
            }
        }
        canvas.drawPath(valuesPath, pathPaint);
    }

    /**
     * Light small-square lines go first, so the darker large-square lines, five small squares
     * apart, are painted over them where they meet.
     */
    private void drawGrid(Canvas canvas) {
        //draw small squares
        drawRows(canvas, DIRECTION.VERTICAL, 0);
        drawRows(canvas, DIRECTION.HORIZONTAL, 0);
        //draw bigger squares
        drawRows(canvas, DIRECTION.VERTICAL, 1);
        drawRows(canvas, DIRECTION.HORIZONTAL, 1);

    }

    private void setDataSource(List<Integer> dataSource) {
        //update datasource
        this.dataSource = dataSource;
        // maxValue is the largest absolute sample, computed synchronously through an RxJava
        // pipeline; Collections.max throws on an empty list.
        this.maxValue = Observable.from(this.dataSource).map(Math::abs).toList().map(i -> Collections.max(i)).toBlocking().first();
    }

    private void drawRows(Canvas canvas, DIRECTION direction, int level) {

        int width = canvas.getWidth();
        int height = canvas.getHeight();
        int dimensionToUse = direction == DIRECTION.VERTICAL ? width : height;

        Paint tmpPaint = new Paint();
        int mSquareSize;
        int lineColor;
        int stroke;
        if (level == 0) {
            // Spacing is truncated to whole pixels; level 1 uses five small squares with a
            // thicker, darker line.
            mSquareSize = (int) SQUARE_SIDE;
            lineColor = graphLtLineColor;
            stroke = 1;
        } else {
            mSquareSize = (int) (SQUARE_SIDE * 5);
            lineColor = graphDkLineColor;
            stroke = 2;
        }
        // Preview mode thickens the lines of both levels by 3 px.
        if (PREVIEWMODE) {
            stroke += 3;
        }
        tmpPaint.setColor(lineColor);
        tmpPaint.setStrokeWidth(stroke);
        tmpPaint.setAlpha(graphLineAlpha);

        // A spacing under one pixel truncates to 0 and would never advance the loop, so drawing
        // stops here.
        if (mSquareSize <= 0) {
            return;
        }
        // The bound is inclusive, so a line lands on the far edge when the dimension is an exact
        // multiple of the spacing.
        for (float uo = 0; uo <= dimensionToUse; uo += mSquareSize) {
            switch (direction) {
                case VERTICAL:
                    canvas.drawLine(uo, 0f, uo, height, tmpPaint);
                    break;
                case HORIZONTAL:
                    canvas.drawLine(0f, uo, width, uo, tmpPaint);
                    break;
            }

        }

    }

    private void drawTextTopMiddle(String text, Canvas canvas, Context context) {
        Paint tmpPaint = new Paint();
        tmpPaint.setTextSize(10.0f * ONE_DIP);
        tmpPaint.setColor(ContextCompat.getColor(context, R.color.grey700));
        canvas.drawText(text, (canvas.getWidth() * 42) / 100, (canvas.getHeight() * 10) / 100, tmpPaint);
    }

    private void drawTextBottomMiddle(String text, Canvas canvas, Context context) {
        Paint tmpPaint = new Paint();
        tmpPaint.setTextSize(10.0f * ONE_DIP);
        tmpPaint.setColor(ContextCompat.getColor(context, R.color.grey700));
        canvas.drawText(text, (canvas.getWidth() * 45) / 100, (canvas.getHeight() * 97) / 100, tmpPaint);
    }

    public void setPreviewBpmTextString(String previewBpmTextString) {
        this.previewBpmTextString = previewBpmTextString;
    }

    public void setTopMiddleString(String text) {
        this.topMiddleString = text;
    }

    public void setBottomMiddleString(String text) {
        this.bottomMiddleString = text;
    }

    private void setPreviewMode(boolean previewMode) {
        this.PREVIEWMODE = previewMode;
    }

    private void setGraphDkLineColor(int graphDkLineColor) {
        this.graphDkLineColor = graphDkLineColor;
    }

    private void setGraphLtLineColor(int graphLtLineColor) {
        this.graphLtLineColor = graphLtLineColor;
    }

    /**
     * Public entry to the three private color setters; the colors apply from the next render.
     */
    public void setColors(int ltLineColor, int dkLineColor, int graphpathColor){
        this.setGraphLtLineColor(ltLineColor);
        this.setGraphDkLineColor(dkLineColor);
        this.setGraphPathColor(graphpathColor);
    }

    private void setGraphPathColor(int pathColor) {
        this.graphPathColor = pathColor;
    }

    public void setGraphPathStroke(int strokeWidth) {
        this.graphPathStroke = strokeWidth;
    }

    public void setGraphLineAlpha(int graphLineAlpha) {
        this.graphLineAlpha = graphLineAlpha;
    }
}
