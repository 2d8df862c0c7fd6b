/*
 * Draws a grey circle partly filled with blue water whose surface is a sine wave, with two centred
 * labels. Size, position, fill percent and texts are fixed in the constructor, and onDraw rebuilds
 * the wave path on every draw. The label typeface comes from Fonts, so Fonts.init must have run
 * first for the custom face to be set.
 */
package device.nutritionscales;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;

import it.brilavik.golife.Fonts;
import it.brilavik.golife.R;

public class WaveView extends View {

    /**
     * water is a percentage of the circle's height, from 0 to 100.
     */
    private final float radius, cx, cy, water;
    private final String textWater, textOther;
    private final Paint waterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint otherPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WaveView(Context context, float radius, float cx, float cy, float water, float other, String textWater, String textOther) {
        super(context);
        this.radius = radius;
        this.cx = cx;
        this.cy = cy;
        this.water = water;
        this.textWater = textWater;
        this.textOther = textOther;

        waterPaint.setColor(ContextCompat.getColor(context, R.color.light_blue500));
        otherPaint.setColor(ContextCompat.getColor(context, R.color.colorGlobalLightGrey));
        textPaint.setTextAlign(Paint.Align.CENTER);
        // Converts 12 sp to pixels using the display's font scaling.
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
        textPaint.setTypeface(Fonts.getRegularFont());
        textPaint.setColor(ContextCompat.getColor(context, R.color.black));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawCircle(cx, cy, radius, otherPaint);

        // water level (percent of the circle height) with a wavy surface
        float level = cy + radius - (2 * radius * water / 100f);
        // The amplitude is a twentieth of the radius: with radius 100 and water 50, the surface
        // sits at cy and swings 5 px up and down.
        float amplitude = radius / 20f;
        Path wave = new Path();
        wave.moveTo(cx - radius, level);
        // Samples every 4 px across the diameter; the sine's period equals the radius, so the
        // surface shows two full waves.
        for (float x = -radius; x <= radius; x += 4) {
            wave.lineTo(cx + x, level + amplitude * (float) Math.sin(x * 2 * Math.PI / radius));
        }
        // Running down to the bottom edge and back closes the area under the wave, and the clip
        // below trims its square corners.
        wave.lineTo(cx + radius, cy + radius);
        wave.lineTo(cx - radius, cy + radius);
        wave.close();

        canvas.save();
        Path circle = new Path();
        circle.addCircle(cx, cy, radius, Path.Direction.CW);
        // Clipping to the circle keeps the water inside the round outline, and save/restore limits
        // the clip to this one drawPath.
        canvas.clipPath(circle);
        canvas.drawPath(wave, waterPaint);
        canvas.restore();

        // The other label sits above the centre and the water label below it, both centred
        // horizontally by the paint's alignment.
        canvas.drawText(textOther, cx, cy - radius / 3, textPaint);
        canvas.drawText(textWater, cx, cy + radius / 2, textPaint);
    }
}
