package device.nutritionscales;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;

import it.brilavik.golife.Fonts;
import it.brilavik.golife.R;

public class ArchView extends View {

    private final float cx, cy, radius, sweepAngle, startAngle;
    private final String text;
    private final Paint archPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float strokeWidth;

    public ArchView(Context context, float cx, float cy, float radius, float sweepAngle, float startAngle, int color, String text, boolean highLight) {
        super(context);
        this.cx = cx;
        this.cy = cy;
        this.radius = radius;
        this.sweepAngle = sweepAngle;
        this.startAngle = startAngle;
        this.text = text;
        strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());

        archPaint.setStyle(Paint.Style.STROKE);
        archPaint.setStrokeWidth(strokeWidth);
        archPaint.setColor(color);

        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
        textPaint.setTypeface(highLight ? Fonts.getBoldFont() : Fonts.getRegularFont());
        textPaint.setColor(highLight ? color : ContextCompat.getColor(context, R.color.black));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float r = radius - strokeWidth / 2;
        canvas.drawArc(new RectF(cx - r, cy - r, cx + r, cy + r), startAngle, sweepAngle, false, archPaint);

        // label outside the ring, at the middle of the arch
        double middle = Math.toRadians(startAngle + sweepAngle / 2);
        float labelRadius = radius + textPaint.getTextSize();
        canvas.drawText(text, cx + (float) (labelRadius * Math.cos(middle)),
                cy + (float) (labelRadius * Math.sin(middle)) + textPaint.getTextSize() / 2, textPaint);
    }
}
