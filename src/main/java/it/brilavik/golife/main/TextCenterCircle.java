/*
 * Renders a current value and a goal as two horizontally centred lines around a given point, with
 * a dashed grey rule between them. The value is coloured for energy or nutrition, and the goal is
 * black. The constructor does all the work up front: it chooses the unit and colour, formats both
 * numbers, measures the text and builds the rule's path. It stores the resulting positions in
 * fields that onDraw only reads, so nothing is recomputed per frame. Both text paints use centre
 * alignment, so x is the horizontal centre of each line.
 */
package it.brilavik.golife.main;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;

import it.brilavik.golife.Fonts;
import it.brilavik.golife.R;

import java.text.NumberFormat;
import java.util.Locale;

public class TextCenterCircle extends View {

    private Paint paintValue;
    private Paint paintGoal;
    private Paint paintPath;

    private String stringValue;
    private String stringGoal;
    private float x;
    private float yValue;
    private float yGoal;

    private Path path;

    public TextCenterCircle(Context context) {
        super(context);
    }

    /**
     * value and goal are raw numbers. When isDuration is true they are read as seconds and no unit
     * is appended, but the colour still follows isEnergy.
     */
    public TextCenterCircle(Context context, float x, float y, float value, float goal, boolean isEnergy, boolean isDuration) {
        super(context);

        this.x = x;
        Fonts.init(getResources());

        String unit;
        if (isEnergy) {
            unit = getResources().getString(R.string.food_scale_unit_kcal);
        } else {
            unit = getResources().getString(R.string.food_scale_unit_gr);
        }

        //Setup paints
        paintValue = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintValue.setColor(ContextCompat.getColor(context, isEnergy ? R.color.colorRedActivity : R.color.colorGreenNutrition));
        paintValue.setTypeface(Fonts.getMediumFont());
        paintValue.setTextAlign(Paint.Align.CENTER);
        paintValue.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));

        paintGoal = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintGoal.setColor(ContextCompat.getColor(context, R.color.black));
        paintGoal.setTypeface(Fonts.getMediumFont());
        paintGoal.setTextAlign(Paint.Align.CENTER);
        paintGoal.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));

        paintPath = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintPath.setColor(ContextCompat.getColor(context, R.color.colorGreyMedium));
        paintPath.setStyle(Paint.Style.STROKE);
        paintPath.setStrokeWidth(4.0f);
        // The dash pattern is 5 px drawn then 5 px gap, starting at phase 0.
        PathEffect effect = new DashPathEffect(new float[]{5, 5}, 0);
        paintPath.setPathEffect(effect);

        path = new Path();

        NumberFormat nf = NumberFormat.getInstance();
        nf.setMaximumFractionDigits(1);
        // Whole numbers print without decimals, so 250.0 becomes "250". Other values use the
        // locale format with at most one fraction digit, so 12.34 becomes "12.3" with the locale's
        // decimal separator.
        if (!isDuration) {
            float temp = value;
            if (value == (int) temp) {
                stringValue = String.valueOf((int) value);
            } else {
                stringValue = nf.format(value);
            }
            temp = goal;
            if (goal == (int) temp) {
                stringGoal = String.valueOf((int) goal);
            } else {
                stringGoal = nf.format(goal);
            }

            stringValue = stringValue.concat(unit);
            stringGoal = stringGoal.concat(unit);

        } else {
            // The cast happens before dividing, so fractional seconds are dropped: 125.7 gives 2
            // minutes and 5 seconds, shown as "02:05". Minutes never roll into hours, so 3700
            // gives "61:40".
            int minutesElapsed = (int) value / 60;
            int secondsElapsed = (int) value - (minutesElapsed * 60);

            int minutesGoal = (int) goal / 60;
            int secondsGoal = (int) goal - (minutesGoal * 60);

            stringValue = String.format(Locale.getDefault(), "%02d:%02d", minutesElapsed, secondsElapsed);
            stringGoal = String.format(Locale.getDefault(), "%02d:%02d", minutesGoal, secondsGoal);
        }

        // The value's baseline is lifted above y by its own measured height, which places the
        // value above the centre point; the goal's baseline sits 5 dp below it.
        Rect rect = new Rect();
        paintValue.getTextBounds(stringValue, 0, stringValue.length(), rect);
        yValue = (y - rect.height());

        yGoal = y + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());

        // rect is reused and now holds the goal's bounds, so the rule's length follows the goal
        // text: it spans the goal width plus 5 dp on each side, centred on x. With x = 100 px, a
        // 60 px goal and 5 dp = 10 px, the rule runs from 60 to 140.
        paintGoal.getTextBounds(stringGoal, 0, stringGoal.length(), rect);
        float xPath = x - 0.5f * rect.width() - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
        float xPath2 = xPath + rect.width() + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics()) * 2;

        // The rule lies 2.5 dp below the value's baseline, in the gap between the two texts.
        path.moveTo(xPath, yValue + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2.5f, getResources().getDisplayMetrics()));
        path.lineTo(xPath2, yValue + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2.5f, getResources().getDisplayMetrics()));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Draw order is value, then rule, then goal, all at the positions fixed in the
        // constructor.
        super.onDraw(canvas);

        canvas.drawText(stringValue, x, yValue, paintValue);
        canvas.drawPath(path, paintPath);
        canvas.drawText(stringGoal, x, yGoal, paintGoal);
    }
}
