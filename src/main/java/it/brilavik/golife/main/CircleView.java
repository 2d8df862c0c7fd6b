/*
 * Draws a ring gauge as two arcs that share one start angle: a background arc in the constructor's
 * color and a value arc on top of it in a green resource color. startAnimatingArc grows either
 * arc's sweep toward a target, one degree at a time, on worker threads that ask for a redraw at
 * each step. onDraw reads those sweeps, and onSizeChanged fits the drawing rectangle to the view.
 * Stroke width comes from dimensionArc.
 */
package it.brilavik.golife.main;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.core.content.ContextCompat;

import it.brilavik.golife.R;

public class CircleView extends View {

	private Context context;

	protected Paint paintBackground;
	protected Paint paintValue;
	private int color;

	private float startAngle;
	private float sweepAngle;
	private float sweepAngleValue;
	private float dimensionArc;

	protected RectF rect;

	public CircleView(Context context) {
		super(context);
	}

	/**
	 * Stores the settings and then runs init, so the paints take this color and stroke width; the
	 * rectangle stays empty until onSizeChanged gives it a size.
	 */
	public CircleView(Context context, float startAngle, float sweepAngle, int color,float dimensionArc) {
		super(context);
		this.context = context;
		this.startAngle = startAngle;
		this.sweepAngle = sweepAngle;
		this.color = color;
		this.dimensionArc = dimensionArc;
		sweepAngleValue = 0.0f;
		rect = new RectF(0, 0, 0, 0);
		init();
	}

	public void init(){
		paintBackground = new Paint(Paint.ANTI_ALIAS_FLAG);
		paintBackground.setColor(color);
		paintBackground.setStyle(Paint.Style.STROKE);
		paintBackground.setStrokeWidth(dimensionArc);

		paintValue = new Paint(Paint.ANTI_ALIAS_FLAG);
		// The value arc's color always comes from the resource here; setColorPaintValue can change
		// it later.
		paintValue.setColor(ContextCompat.getColor(context, R.color.colorGreenNutrition));
		paintValue.setStyle(Paint.Style.STROKE);
		paintValue.setStrokeWidth(dimensionArc);
	}

	/**
	 * Updates the stroke of both paints, so it needs the paints that init creates.
	 */
	public void setDimensionArc(float dimensionArc) {
		this.dimensionArc = dimensionArc;
		paintBackground.setStrokeWidth(dimensionArc);
		paintValue.setStrokeWidth(this.dimensionArc);
	}

	public void setColorPaintValue(int color){
		paintValue.setColor(color);
	}

	public void setPathEffect(PathEffect pathEffect){
		paintValue.setPathEffect(pathEffect);
	}

	/**
	 * Only stores the color; paintBackground keeps its old color until init builds the paints
	 * again.
	 */
	public void setColor(int color) {
		this.color = color;
	}

	/**
	 * Each sweep only grows: if its current value is already at or above the target, its loop does
	 * not run. With skipSetSweepAngle true, only the value arc animates.
	 */
	public void startAnimatingArc(final float sweepAngle, final float sweepAngleValue, boolean skipSetSweepAngle){

		if(!skipSetSweepAngle) {
			new Handler(Looper.getMainLooper()).post(() -> new Thread(() -> {
                // Adds one degree per pass, stopping once the sweep is no longer below the target;
                // from 0 to 90 that takes 90 steps of at least 2 ms each.
                while (CircleView.this.sweepAngle < sweepAngle) {
                    try {
                        postInvalidate();
                    } catch (Exception e) {
                        refreshDrawableState();
                    }
                    try {
                        Thread.sleep(2);
                        CircleView.this.sweepAngle = CircleView.this.sweepAngle + 1;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start());
		}
		new Handler(Looper.getMainLooper()).post(() -> new Thread(() -> {
            while (CircleView.this.sweepAngleValue < sweepAngleValue) {
                try{
                    postInvalidate();
                }catch (Exception e){
                    refreshDrawableState();
                }

                try {
                    Thread.sleep(2);
                    CircleView.this.sweepAngleValue = CircleView.this.sweepAngleValue + 1;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start());

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawArc(rect, startAngle, sweepAngle, false, paintBackground);
		canvas.drawArc(rect, startAngle, sweepAngleValue, false, paintValue);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Insets the rectangle by half the stroke width so the stroke stays inside the view, for
		// example dimensionArc 20 with w 200 gives left 10 and right 190.
		rect = new RectF(dimensionArc * 0.5f, dimensionArc * 0.5f, w - dimensionArc * 0.5f, h - dimensionArc * 0.5f);
		refreshDrawableState();
		invalidate();
	}

}
