/*
 * Draws an icon-font glyph followed by an uppercase caption chosen from that glyph, laid out as
 * one row around a given point. The constructor picks the caption, measures both strings and
 * computes every draw position. onDraw only draws the two strings at the stored coordinates.
 */
package it.brilavik.golife.main;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;

import it.brilavik.golife.Fonts;
import it.brilavik.golife.R;

public class TextUnderCircle extends View {

    String icon;
    float x;
    float y;
    private Paint paintText;
    private Paint paintIcon;

    String title;
    float xTitle;
    float yTitle;

    public TextUnderCircle(Context context) {
        super(context);
    }

    /**
     * Inside this constructor x and y refer to the parameters, not the fields. That is why xTitle
     * below is derived from the original x even after the field x has been shifted left.
     */
    public TextUnderCircle(Context context, float x, float y, String icon) {
        super(context);

        this.x = x;
        this.y = y;
        this.icon = icon;

        Fonts.init(getResources());

        //Setup paints
        paintIcon = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintIcon.setColor(ContextCompat.getColor(context, R.color.black));
        paintIcon.setTypeface(Fonts.getIconicFont());
        paintIcon.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18, getResources().getDisplayMetrics()));
        paintIcon.setTextAlign(Paint.Align.CENTER);

        paintText = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintText.setColor(ContextCompat.getColor(context, R.color.black));
        paintText.setTypeface(Fonts.getMediumFont());
        paintText.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, getResources().getDisplayMetrics()));
        paintText.setTextAlign(Paint.Align.CENTER);

        // The caption is chosen before measuring because its width feeds both x positions.
        title = setTitleBasedIcon(icon);

        Rect rectIcon = new Rect();
        Rect rectText = new Rect();
        paintIcon.getTextBounds(icon, 0, icon.length(), rectIcon);
        paintText.getTextBounds(title.toUpperCase(), 0, title.length(), rectText);

        // The field x moves left by half of (icon width + 2 dp gap + caption width). With x = 200,
        // a 40 px icon, a 4 px gap and a 100 px caption, the field becomes 128, while xTitle is
        // 200 + 20 + 4 = 224.
        this.x = x - 0.5f * (rectIcon.width() + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics()) + rectText.width());
        xTitle = x + 0.5f * rectIcon.width() + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        // The caption's baseline rises by the difference between the icon height and the caption
        // height.
        yTitle = y - (rectIcon.height() - rectText.height());
    }

    /**
     * Compares the glyph against the icon strings in order. Any glyph that matches none of the
     * first five, including an unknown one, gets the fat caption.
     */
    private String setTitleBasedIcon(String icon) {
        if (icon.equals(getResources().getString(R.string.iconic_font_bmr))) {
            return getResources().getString(R.string.core_activity_nutrition_bmr);
        } else if (icon.equals(getResources().getString(R.string.iconic_font_bb_stats_orologio))) {
            return getResources().getString(R.string.workout_in_progress_time);
        } else if (icon.equals(getResources().getString(R.string.iconic_font_cc_stats_runner))) {
            return getResources().getString(R.string.core_activity_nutrition_burned);
        } else if (icon.equals(getResources().getString(R.string.iconic_font_carbs))) {
            return getResources().getString(R.string.food_scale_text_carbohydrate);
        } else if (icon.equals(getResources().getString(R.string.iconic_font_protein))) {
            return getResources().getString(R.string.food_scale_text_protein);
        } else {
            return getResources().getString(R.string.food_scale_text_fat);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawText(icon, x, y, paintIcon);
        // The caption is uppercased on every draw, and the same form is what was measured in the
        // constructor.
        canvas.drawText(title.toUpperCase(), xTitle, yTitle, paintText);
    }
}
