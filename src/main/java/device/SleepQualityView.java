package device;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import it.brilavik.golife.R;

public class SleepQualityView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SleepQualityView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        paint.setShader(new LinearGradient(0, 0, w, 0,
                ContextCompat.getColor(getContext(), R.color.colorSleepLight),
                ContextCompat.getColor(getContext(), R.color.colorSleepDark), Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float h = getHeight();
        canvas.drawRoundRect(0, 0, getWidth(), h, h / 2, h / 2, paint);
    }
}
