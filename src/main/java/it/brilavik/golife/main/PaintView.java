/*
 * Custom view that fills a rectangle and can draw a value string, a unit string from resources and
 * an iconic-font glyph anchored to its left or right edge. The constructor builds all paints and
 * measures the text widths once, and onDraw uses those widths to place the glyph, the value and
 * the unit side by side. setLengthX moves only the right edge, keeping the stored left, top and
 * bottom, and redraws, so the bar can grow or shrink while its labels follow its edges.
 */
package it.brilavik.golife.main;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;

import it.brilavik.golife.Fonts;
import it.brilavik.golife.GoLifeApplication;
import it.brilavik.golife.R;

public class PaintView extends View {

	private RectF rectangle;
	private Paint paint;
	private Paint text;
	private String textString = null;
	private Paint textIcon;
	private String textStringIcon = null;
	private Paint textUnit;
	private String textStringUnit = null;

	float textBaseline;
	float iconBaseline;

	/**
	 * left, top and lengthY keep the constructor's left, top and bottom for setLengthX; lengthY
	 * holds the bottom coordinate, not a height.
	 */
	float left;
	float top;
	float lengthY;

	float widthTextValue;
	float widthTextIcon;
	float widthTextUnit;

    public PaintView(Context context) {
        super(context);
    }

	public PaintView(Context context, int color, float left, float top, float right, float bottom, String textString, String textStringIcon) {

        super(context);

		// The fonts are initialised first, because the Fonts getters below use them.
		Fonts.init(getResources());

	    rectangle = new RectF(left, top, right, bottom);

		this.left = left;
		this.top = top;
		this.lengthY = bottom;

	    paint = new Paint();
	    paint.setColor(color);

		// A 35-pixel offset below the vertical centre, in raw pixels rather than dp; it is used
		// only when there is no icon.
		textBaseline = rectangle.centerY()+(float)35.0;

		// textUnit is created only inside this block, but the icon block below sets its alignment,
		// so a non-null icon needs a non-null textString.
		if (textString!=null) {

			this.textString = textString;

			text = new Paint();
			if (GoLifeApplication.isTablet(context)) {
				// Sizes are given in dp and converted, so on a density of 2.0 the phone size of
				// 22dp becomes 44 pixels.
				text.setTextSize(getDimension(30));
			}
			else {
				text.setTextSize(getDimension(22));
			}

			textUnit = new Paint();
			textUnit.setTextSize(getDimension(16));
			textUnit.setColor(ContextCompat.getColor(context, R.color.black));
			textUnit.setTypeface(Fonts.getMediumFont());
			textStringUnit = getResources().getString(R.string.food_scale_unit_kcal);
			// Measured after the size and typeface are set, so the width matches what onDraw draws
			// and can be used to place the value next to the unit.
			widthTextUnit = textUnit.measureText(textStringUnit, 0, textStringUnit.length());

			//Se il textString non contiene numeri, viene inserita l'icona altrimenti vengono inseriti i numeri
			if (this.textString.contains("0") ||
					this.textString.contains("1") ||
					this.textString.contains("2") ||
					this.textString.contains("3") ||
					this.textString.contains("4") ||
					this.textString.contains("5") ||
					this.textString.contains("6") ||
					this.textString.contains("7") ||
					this.textString.contains("8") ||
					this.textString.contains("9")) {
				text.setColor(ContextCompat.getColor(context, R.color.black));
				text.setTypeface(Fonts.getMediumFont());
				// The value is left-aligned when it follows a left-anchored "b" icon and
				// right-aligned otherwise, so its x coordinate gives its start or its end.
				if ("b".equals(textStringIcon)) {
					text.setTextAlign(Paint.Align.LEFT);
				}
				else {
					text.setTextAlign(Paint.Align.RIGHT);
				}
			}
			else {
				text.setColor(ContextCompat.getColor(context, R.color.colorGlobalGrey));
				text.setTextAlign(Paint.Align.CENTER);
				text.setTypeface(Fonts.getIconicFont());
			}

			// Measured only after the alignment branch has chosen the typeface, because the width
			// depends on it.
			widthTextValue = text.measureText(this.textString, 0, this.textString.length());
		}

	    if (textStringIcon!=null) {
		    this.textStringIcon = textStringIcon;

		    textIcon = new Paint();
		    textIcon.setTextSize(getDimension(36));
		    textIcon.setColor(ContextCompat.getColor(context, R.color.white));
		    textIcon.setTypeface(Fonts.getIconicFont());
		    widthTextIcon = textIcon.measureText(this.textStringIcon, 0, this.textStringIcon.length());

			//Se textStringIcon corrisponde a "b" l'icona viene scritta a partire da sinistra altrimenti viene scritta a partire da destra
			if (textStringIcon.equals("b")) {
				textIcon.setTextAlign(Paint.Align.LEFT);
				textUnit.setTextAlign(Paint.Align.LEFT);
			}
			else {
				textIcon.setTextAlign(Paint.Align.RIGHT);
				textUnit.setTextAlign(Paint.Align.RIGHT);
			}
	    }

    }

	//Metodo che modifica solo la coordinata x assegnata al rettangolo
	public void setLengthX(float right) {

		// The rectangle is rebuilt with the stored left, top and bottom, and invalidate makes
		// onDraw run again with the new right edge.
		rectangle = new RectF(left, top, right, lengthY);

		refreshDrawableState();
		invalidate();
	}

	//Metodo che converte i dpi assegnati al testo nel formato pixel in base alla densità del dispositivo
	private float getDimension(float dimension){

		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dimension, getResources().getDisplayMetrics());

	}

    @Override
    protected void onDraw(Canvas canvas) {

        //Disegna il rettangolo
	    canvas.drawRect(rectangle, paint);

		//Disegna il testo nel caso il textString sia diverso da null
	    if (textString!=null) {
		    
		    if (textStringIcon!=null) {
			    // This is the bottom edge: with top 100 and bottom 200, centerY is 150 and adding
			    // 50 gives 200.
			    iconBaseline = (rectangle.centerY() + (rectangle.height()/2));
			    // Left layout: the icon starts at the left edge, the value starts after the icon
			    // width and the unit after the value width. The value and unit are raised 17
			    // pixels on tablets and 27 on phones, and the tablet icon 10 pixels.
			    if (textStringIcon.equals(getResources().getString(R.string.iconic_font_b_calories))) {
					if (GoLifeApplication.isTablet(getContext())) {
						canvas.drawText(textStringIcon, rectangle.left, iconBaseline-10, textIcon);
						canvas.drawText(textString, rectangle.left + widthTextIcon, iconBaseline-17, text);
						canvas.drawText(textStringUnit, rectangle.left + widthTextIcon + widthTextValue,iconBaseline-17, textUnit);
					}
					else {
						canvas.drawText(textStringIcon, rectangle.left, iconBaseline, textIcon);
						canvas.drawText(textString, rectangle.left + widthTextIcon, iconBaseline-27, text);
						canvas.drawText(textStringUnit, rectangle.left + widthTextIcon + widthTextValue,iconBaseline-27, textUnit);
					}
			    }
			    else if (textStringIcon.equals(getResources().getString(R.string.iconic_font_nutrition))) {
					if (GoLifeApplication.isTablet(getContext())) {
						canvas.drawText(textStringIcon, rectangle.right, iconBaseline -10, textIcon);
						canvas.drawText(textString, rectangle.right -widthTextIcon - widthTextUnit, iconBaseline-17, text);
						canvas.drawText(textStringUnit, rectangle.right - widthTextIcon,iconBaseline-17, textUnit);
					}
					else {
						canvas.drawText(textStringIcon, rectangle.right, iconBaseline, textIcon);
						canvas.drawText(textString, rectangle.right -widthTextIcon - widthTextUnit, iconBaseline-27, text);
						canvas.drawText(textStringUnit, rectangle.right - widthTextIcon,iconBaseline-27, textUnit);
					}
			    }
		    }
		    else {
				// Without an icon the text is anchored at the horizontal centre. A glyph string is
				// centred there, while a string containing digits is right-aligned, so it ends at
				// the centre.
				canvas.drawText(textString, rectangle.centerX(), textBaseline, text);
		    }
	    }
    }

}
