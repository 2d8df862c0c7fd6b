package it.brilavik.golife.main;

import android.content.Context;
import android.location.LocationListener;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import it.brilavik.golife.R;

public class CoreFragment extends Fragment implements OnMapReadyCallback,  LocationListener {

    private Context context;

    //region WIDGET

    private ConstraintLayout layoutUp;
    private ConstraintLayout layoutCircle;

    private LinearLayout linearLayoutProgressBar;

    PaintView rect1Back, rect2Back, rect3Back;

    PaintView rect4Back, rect5Back, rect6Back;

    PaintView rect1Red, rect2Red, rect3Red;

    PaintView rect4Red, rect5Red, rect6Red;

    PaintView rect1, rect2, rect3;

    PaintView rect4, rect5, rect6;

    PaintView rect1Text, rect2Text, rect4Text;

    PaintView rect3Text, rect5Text, rect6Text;

    private float margin;

    CircleView circleViewBmrValue;

    CircleView circleViewMinutesValue;

    CircleView circleViewBurnedValue;

    CircleView circleViewProteinValue;

    CircleView circleViewCarbohydrateValue;

    CircleView circleViewFatValue;

    View.OnLayoutChangeListener onLayoutChangeListener = null;

    //endregion

    //region VARIABLE
    private float valueGoalBmr = 0;

    private float valueGoalBurned = 0;

    private float valueGoalTimeMinutes = 0;

    private float valueGoalProtein = 0;

    private float valueGoalCarbohydrate = 0;

    private float valueGoalFat = 0;

    private float valueBmr = 0;

    private float valueBurned = 0;

    private float valueTimeMinutes = 0;

    private float valueProtein = 0;

    private float valueCarbohydrate = 0;

    private float valueFat = 0;

    float xCircletDx = 0;

    float xCircletSx = 0;

    //endregion

    private void createPaintView(final boolean isNetworkProblem){

        if (onLayoutChangeListener != null){
            layoutUp.removeOnLayoutChangeListener(onLayoutChangeListener);
            onLayoutChangeListener = null;
        }

        DisplayMetrics dm = getResources().getDisplayMetrics();

        int widthDpi = dm.widthPixels;

        int heightDpi = dm.heightPixels;

        float widthViewMinimum = getDimension(2);

        margin = getDimension(5);

        if (heightDpi>800){
            margin = getDimension(10);
            widthViewMinimum = getDimension(4);
        }

        float yCircle = layoutCircle.getY();

        float totalHeight = linearLayoutProgressBar.getY()-yCircle;

        totalHeight = totalHeight- 2*margin;

        float widthView = totalHeight/6/2;

        float size = (totalHeight - 2*widthViewMinimum);

        float sizePlus;
        float sizePlusPlus;
        float sizePlusPlusPlusPlus;

        int startAngle = 270;

        int sweepAngleBmr = getCircleValue(setProportional(valueBmr,valueGoalBmr),valueGoalBmr);

        int sweepAngleMinutes = getCircleValue(setProportional(valueTimeMinutes,valueGoalTimeMinutes),valueGoalTimeMinutes);

        int sweepAngleBurned = getCircleValue(setProportional(valueBurned,valueGoalBurned),valueGoalBurned);

        int sweepAngleCarbohydrate = getCircleValue(setProportional(valueCarbohydrate,valueGoalCarbohydrate),valueGoalCarbohydrate);

        int sweepAngleProtein = getCircleValue(setProportional(valueProtein,valueGoalProtein),valueGoalProtein);

        int sweepAngleFat = getCircleValue(setProportional(valueFat,valueGoalFat),valueGoalFat);

        CircleView circleViewBmr = new CircleView(context, 270, 270,
                    ContextCompat.getColor(context, R.color.colorWhiteBackground), widthView);

        circleViewBmr.setLayoutParams(new ConstraintLayout.LayoutParams(
                (int) (size),
                (int) (size)));

        circleViewBmr.setX(margin + margin - (widthView * 0.5f));

        circleViewBmr.setY(margin - (widthView * 0.5f));

        layoutCircle.addView(circleViewBmr);

            circleViewBmrValue = new CircleView(context, startAngle, sweepAngleBmr,
                    ContextCompat.getColor(context, R.color.colorGreyLight), widthView);

            circleViewBmrValue.setLayoutParams(new ConstraintLayout.LayoutParams(
                    (int) (size),
                    (int) (size)));

            circleViewBmrValue.setX(margin + margin - (widthView * 0.5f));

            circleViewBmrValue.setY(margin - (widthView * 0.5f));

            layoutCircle.addView(circleViewBmrValue);

            CircleView circleViewShaderDXOut = new CircleView(context, 270, 270,
                    ContextCompat.getColor(context, R.color.colorWhiteBackground), widthView);

            circleViewShaderDXOut.setLayoutParams(new ConstraintLayout.LayoutParams(
                    (int) (size),
                    (int) (size)));

            circleViewShaderDXOut.setX(widthDpi - (int) (size) - (margin + margin - (widthView * 0.5f)));

            circleViewShaderDXOut.setY(margin - (widthView * 0.5f));

            layoutCircle.addView(circleViewShaderDXOut);

            circleViewCarbohydrateValue = new CircleView(context, startAngle, sweepAngleCarbohydrate,
                    ContextCompat.getColor(context, R.color.colorGreyLight), widthView);

            circleViewCarbohydrateValue.setLayoutParams(new ConstraintLayout.LayoutParams(
                    (int) (size),
                    (int) (size)));

            circleViewCarbohydrateValue.setX(widthDpi - (int) (size) - (margin + margin - (widthView * 0.5f)));

            circleViewCarbohydrateValue.setY(margin - (widthView * 0.5f));

            layoutCircle.addView(circleViewCarbohydrateValue);

            sizePlus = (widthView + widthViewMinimum);

            sizePlusPlus = (sizePlus + sizePlus);

            CircleView circleViewShaderBmrMinutes = new CircleView(context, 270, 270,
                    ContextCompat.getColor(context, R.color.colorWhiteBackground), widthView);

            circleViewShaderBmrMinutes.setLayoutParams(new ConstraintLayout.LayoutParams(
                    (int) (size - sizePlusPlus),
                    (int) (size - sizePlusPlus)));

            circleViewShaderBmrMinutes.setX(margin + margin + sizePlus - (widthView * 0.5f));

            circleViewShaderBmrMinutes.setY(margin + sizePlus - (widthView * 0.5f));

            layoutCircle.addView(circleViewShaderBmrMinutes);

            circleViewMinutesValue = new CircleView(context, startAngle, sweepAngleMinutes,
                    ContextCompat.getColor(context, R.color.colorGreyMedium), widthView);

            circleViewMinutesValue.setLayoutParams(new ConstraintLayout.LayoutParams(
                    (int) (size - sizePlusPlus),
                    (int) (size - sizePlusPlus)));

            circleViewMinutesValue.setX(margin + margin + sizePlus - (widthView * 0.5f));

            circleViewMinutesValue.setY(margin + sizePlus - (widthView * 0.5f));

            layoutCircle.addView(circleViewMinutesValue);

            CircleView circleViewShaderBurnedDXOut = new CircleView(context, 270, 270,
                    ContextCompat.getColor(context, R.color.colorWhiteBackground), widthView);

            circleViewShaderBurnedDXOut.setLayoutParams(new ConstraintLayout.LayoutParams(
                    (int) (size - sizePlusPlus),
                    (int) (size - sizePlusPlus)));

            circleViewShaderBurnedDXOut.setX(widthDpi - (int) (size - sizePlusPlus) - (margin + margin + sizePlus - (widthView * 0.5f)));

            circleViewShaderBurnedDXOut.setY(margin + sizePlus - (widthView * 0.5f));

            layoutCircle.addView(circleViewShaderBurnedDXOut);

            circleViewProteinValue = new CircleView(context, startAngle, sweepAngleProtein,
                    ContextCompat.getColor(context, R.color.colorGreyMedium), widthView);

            circleViewProteinValue.setLayoutParams(new ConstraintLayout.LayoutParams(
                    (int) (size - sizePlusPlus),
                    (int) (size - sizePlusPlus)));

            circleViewProteinValue.setX(widthDpi - (int) (size - sizePlusPlus) - (margin + margin + sizePlus - (widthView * 0.5f)));

            circleViewProteinValue.setY(margin + sizePlus - (widthView * 0.5f));

            layoutCircle.addView(circleViewProteinValue);

            sizePlusPlusPlusPlus = sizePlusPlus + sizePlusPlus;

            CircleView circleViewShaderBurnedSx = new CircleView(context, 270, 270,
                    ContextCompat.getColor(context, R.color.colorWhiteBackground), widthView);

            circleViewShaderBurnedSx.setLayoutParams(new ConstraintLayout.LayoutParams(
                    (int) (size - sizePlusPlusPlusPlus),
                    (int) (size - sizePlusPlusPlusPlus)));

            circleViewShaderBurnedSx.setX(margin + margin + sizePlusPlus - (widthView * 0.5f));

            circleViewShaderBurnedSx.setY(margin + sizePlusPlus - (widthView * 0.5f));

            layoutCircle.addView(circleViewShaderBurnedSx);

            circleViewBurnedValue = new CircleView(context, startAngle, sweepAngleBurned,
                    ContextCompat.getColor(context, R.color.profile_textview_little), widthView);

            circleViewBurnedValue.setLayoutParams(new ConstraintLayout.LayoutParams(
                    (int) (size - sizePlusPlusPlusPlus),
                    (int) (size - sizePlusPlusPlusPlus)));

            circleViewBurnedValue.setX(margin + margin + sizePlusPlus - (widthView * 0.5f));

            circleViewBurnedValue.setY(margin + sizePlusPlus - (widthView * 0.5f));

            layoutCircle.addView(circleViewBurnedValue);

            CircleView circleViewShaderFatDXOut = new CircleView(context, 270, 270,
                    ContextCompat.getColor(context, R.color.colorWhiteBackground), widthView);

            circleViewShaderFatDXOut.setLayoutParams(new ConstraintLayout.LayoutParams(
                    (int) (size - sizePlusPlusPlusPlus),
                    (int) (size - sizePlusPlusPlusPlus)));

            circleViewShaderFatDXOut.setX(widthDpi - (int) (size - sizePlusPlusPlusPlus) - (margin + margin + sizePlusPlus - (widthView * 0.5f)));

            circleViewShaderFatDXOut.setY(margin + sizePlusPlus - (widthView * 0.5f));

            layoutCircle.addView(circleViewShaderFatDXOut);

            circleViewFatValue = new CircleView(context, startAngle, sweepAngleFat,
                    ContextCompat.getColor(context, R.color.profile_textview_little), widthView);

            circleViewFatValue.setLayoutParams(new ConstraintLayout.LayoutParams(
                    (int) (size - sizePlusPlusPlusPlus),
                    (int) (size - sizePlusPlusPlusPlus)));

            circleViewFatValue.setX(widthDpi - (int) (size - sizePlusPlusPlusPlus) - (margin + margin + sizePlusPlus - (widthView * 0.5f)));

            circleViewFatValue.setY(margin + sizePlusPlus - (widthView * 0.5f));

            layoutCircle.addView(circleViewFatValue);

        //region TOUCH

        final boolean[] flag = {false};

        // A press near a bar row is remembered; releasing on a row without that press shows the row's hint
        layoutCircle.setOnTouchListener((view, motionEvent) -> {

                float xT = motionEvent.getX();

                float yT = motionEvent.getY();

                int margineAltezza = 30;

                switch (motionEvent.getAction()) {

                    case MotionEvent.ACTION_DOWN:

                        if (xT >= xCircletSx && xT <= xCircletSx + widthDpi/2){

                            if (yT >= circleViewBmr.getY() - margineAltezza && yT <=circleViewBmr.getY() + margineAltezza){

                                Log.d("TOUCH", "TOUCH ACTION_DOWN 1 SX");

                                flag[0] = true;

                            }else if (yT >= circleViewShaderBmrMinutes.getY() - margineAltezza && yT <=circleViewShaderBmrMinutes.getY() + margineAltezza){

                                Log.d("TOUCH", "TOUCH ACTION_DOWN 2 SX");

                                flag[0] = true;

                            }else if(yT >= circleViewShaderBurnedSx.getY() - margineAltezza && yT <=circleViewShaderBurnedSx.getY() + margineAltezza){

                                Log.d("TOUCH", "TOUCH ACTION_DOWN 3 SX");

                                flag[0] = true;

                            }

                        }else if(xT <= xCircletDx + widthDpi/2){

                            if (yT >= circleViewShaderDXOut.getY() - margineAltezza && yT <=circleViewShaderDXOut.getY() + margineAltezza){

                                Log.d("TOUCH", "TOUCH ACTION_DOWN 1 DX");

                                flag[0] = true;

                            }else if (yT >= circleViewShaderBurnedDXOut.getY() - margineAltezza && yT <=circleViewShaderBurnedDXOut.getY() + margineAltezza){

                                Log.d("TOUCH", "TOUCH ACTION_DOWN 2 DX");

                                flag[0] = true;

                            }else if(yT >= circleViewShaderFatDXOut.getY() - margineAltezza && yT <=circleViewShaderFatDXOut.getY() + margineAltezza){

                                Log.d("TOUCH", "TOUCH ACTION_DOWN 3 DX");

                                flag[0] = true;

                            }

                        }

                        break;

                    case MotionEvent.ACTION_MOVE:

                        if (flag[0]){

                            if (yT <= circleViewBmr.getY() - margineAltezza){

                                return false;

                            }else if (yT <= circleViewShaderBmrMinutes.getY() - margineAltezza){

                                return false;

                            }else if(yT <= circleViewShaderBurnedSx.getY() - margineAltezza){

                                return false;

                            }else if (yT >= circleViewBmr.getY() + margineAltezza){

                                return false;

                            }else if (yT >= circleViewShaderBmrMinutes.getY() + margineAltezza){

                                return false;

                            }else if(yT >= circleViewShaderBurnedSx.getY() + margineAltezza){

                                return false;

                            }

                            break;

                        }else{

                            return false;

                        }

                    case MotionEvent.ACTION_UP:

                        if (flag[0]) {

                            return false;

                        }else {

                            if (xT >= xCircletSx && xT <= xCircletSx + widthDpi/2) {

                                if (yT >= circleViewBmr.getY() - margineAltezza && yT <= circleViewBmr.getY() + margineAltezza) {

                                    Log.d("TOUCH", "TOUCH ACTION_UP 1 SX");

                                    displayToastBasal();

                                    return false;

                                } else if (yT >= circleViewShaderBmrMinutes.getY() - margineAltezza && yT <= circleViewShaderBmrMinutes.getY() + margineAltezza) {

                                    Log.d("TOUCH", "TOUCH ACTION_UP 2 SX");

                                    displayToastGoalMinutes();

                                    return false;

                                } else if (yT >= circleViewShaderBurnedSx.getY() - margineAltezza && yT <= circleViewShaderBurnedSx.getY() + margineAltezza) {

                                    Log.d("TOUCH", "TOUCH ACTION_UP 3 SX");

                                    displayToastBurned();

                                    return false;

                                }

                            } else if (xT <= xCircletDx + widthDpi/2) {

                                if (yT >= circleViewShaderDXOut.getY() - margineAltezza && yT <= circleViewShaderDXOut.getY() + margineAltezza) {

                                    Log.d("TOUCH", "TOUCH ACTION_UP 1 DX");

                                    displayToastCarbo();

                                    return false;

                                } else if (yT >= circleViewShaderBurnedDXOut.getY() - margineAltezza && yT <= circleViewShaderBurnedDXOut.getY() + margineAltezza) {

                                    Log.d("TOUCH", "TOUCH ACTION_UP 2 DX");

                                    displayToastProtein();

                                    return false;

                                } else if (yT >= circleViewShaderFatDXOut.getY() - margineAltezza && yT <= circleViewShaderFatDXOut.getY() + margineAltezza) {

                                    Log.d("TOUCH", "TOUCH ACTION_UP 3 DX");

                                    displayToastFat();

                                    return false;

                                }

                            }

                            break;

                        }
                }

                return false;
        });

        xCircletDx = circleViewShaderDXOut.getX() + size * 0.5f;

        xCircletSx = circleViewBmr.getX() + size * 0.5f;

        float h1 = circleViewBmr.getY();

        float h2 = circleViewShaderBmrMinutes.getY();

        float h2F = circleViewShaderBurnedSx.getY();
        //endregion

        rect1Red = new PaintView(
                context, ContextCompat.getColor(context, R.color.colorRedActivity),
                xCircletSx -50,
                h1,
                xCircletSx -42,
                h1 + (widthView), null, null);

        layoutCircle.addView(rect1Red);

        rect2Red = new PaintView(
                context, ContextCompat.getColor(context, R.color.colorRedActivity),
                xCircletSx -50,
                h2,
                xCircletSx -42,
                h2 + (widthView), null, null);

        layoutCircle.addView(rect2Red);

        rect3Red = new PaintView(
                context, ContextCompat.getColor(context, R.color.colorRedActivity),
                xCircletSx -50,
                h2F,
                xCircletSx -42,
                h2F + (widthView), null, null);

        layoutCircle.addView(rect3Red);

        rect1Back = new PaintView(
                context, ContextCompat.getColor(context, R.color.colorWhiteBackground),
                xCircletSx -40,
                h1,
                xCircletSx +1,
                h1 + (widthView), null, null);

        layoutCircle.addView(rect1Back);

        rect2Back = new PaintView(
                context, ContextCompat.getColor(context, R.color.colorWhiteBackground),
                xCircletSx -40,
                h2,
                xCircletSx +1,
                h2 + (widthView), null, null);

        layoutCircle.addView(rect2Back);

        rect3Back = new PaintView(
                context, ContextCompat.getColor(context, R.color.colorWhiteBackground),
                xCircletSx -40,
                h2F,
                xCircletSx +1,
                h2F + (widthView), null, null);

        layoutCircle.addView(rect3Back);

        float lunghezzaRect1 = 0;
        float lunghezzaRect2 = 0;
        float lunghezzaRect3 = 0;

        if (setPercentValue(valueBmr,valueGoalBmr) > 10){
            lunghezzaRect1 = 40;
        }else {
            lunghezzaRect1 = (setPercentValue(valueBmr,valueGoalBmr)* 40) / 10;
        }

        if (setPercentValue(valueBmr,valueGoalBmr) == 0){
            lunghezzaRect1 = 0;
        }

        if (setPercentValue(valueTimeMinutes,valueGoalTimeMinutes)>10){
            lunghezzaRect2 = 40;
        }else{
            lunghezzaRect2 = (setPercentValue(valueTimeMinutes,valueGoalTimeMinutes)* 40) / 10;
        }

        if (setPercentValue(valueTimeMinutes,valueGoalTimeMinutes) == 0){
            lunghezzaRect2 = 0;
        }

        if (setPercentValue(valueBurned,valueGoalBurned) > 10){
            lunghezzaRect3 = 40;
        }else {
            lunghezzaRect3 = (setPercentValue(valueBurned,valueGoalBurned)* 40) / 10;
        }

        if (setPercentValue(valueBurned,valueGoalBurned) == 0){
            lunghezzaRect3 = 0;
        }

        rect1 = new PaintView(
                context, ContextCompat.getColor(context, R.color.colorGreyLight),
                xCircletSx -40,
            h1,
                xCircletSx -39+lunghezzaRect1,
            h1 + (widthView), null, null);

        layoutCircle.addView(rect1);

        rect2 = new PaintView(
                context, ContextCompat.getColor(context, R.color.colorGreyMedium),
                xCircletSx -40,
                h2,
                xCircletSx -39+lunghezzaRect2,
                h2 + (widthView), null, null);

        layoutCircle.addView(rect2);

        rect3 = new PaintView(
                context, ContextCompat.getColor(context, R.color.profile_textview_little),
                xCircletSx -40,
                h2F,
                xCircletSx -39+lunghezzaRect3,
                h2F + (widthView), null, null);

        layoutCircle.addView(rect3);

        rect4Red = new PaintView(
                context, ContextCompat.getColor(context, R.color.colorGreenNutrition),
                xCircletDx -50,
                h1,
                xCircletDx -42,
                h1 + (widthView), null, null);

        layoutCircle.addView(rect4Red);

        rect5Red = new PaintView(
                context, ContextCompat.getColor(context, R.color.colorGreenNutrition),
                xCircletDx -50,
                h2,
                xCircletDx -42,
                h2 + (widthView), null, null);

        layoutCircle.addView(rect5Red);

        rect6Red = new PaintView(
                context, ContextCompat.getColor(context, R.color.colorGreenNutrition),
                xCircletDx -50,
                h2F,
                xCircletDx -42,
                h2F + (widthView), null, null);

        layoutCircle.addView(rect6Red);

        rect4Back = new PaintView(
                context, ContextCompat.getColor(context, R.color.colorWhiteBackground),
                xCircletDx -40,
                h1,
                xCircletDx +1,
                h1 + (widthView), null, null);

        layoutCircle.addView(rect4Back);

        rect5Back = new PaintView(
                context, ContextCompat.getColor(context, R.color.colorWhiteBackground),
                xCircletDx -40,
                h2,
                xCircletDx +1,
                h2 + (widthView), null, null);

        layoutCircle.addView(rect5Back);

        rect6Back = new PaintView(
                context, ContextCompat.getColor(context, R.color.colorWhiteBackground),
                xCircletDx -40,
                h2F,
                xCircletDx +1,
                h2F + (widthView), null, null);

        layoutCircle.addView(rect6Back);

        if (setPercentValue(valueCarbohydrate,valueGoalCarbohydrate) > 10){
            lunghezzaRect1 = 40;
        }else {
            lunghezzaRect1 = (setPercentValue(valueCarbohydrate,valueGoalCarbohydrate)* 40) / 10;
        }

        if (setPercentValue(valueCarbohydrate,valueGoalCarbohydrate) == 0){
            lunghezzaRect1 = 0;
        }

        if (setPercentValue(valueProtein,valueGoalProtein) > 10){
            lunghezzaRect2 = 40;
        }else {
            lunghezzaRect2 = (setPercentValue(valueProtein,valueGoalProtein)* 40) / 10;
        }

        if (setPercentValue(valueProtein,valueGoalProtein) == 0){
            lunghezzaRect2 = 0;
        }

        if (setPercentValue(valueFat,valueGoalFat) > 10){
            lunghezzaRect3 = 40;
        }else {
            lunghezzaRect3 = (setPercentValue(valueFat,valueGoalFat)* 40) / 10;
        }

        if (setPercentValue(valueFat,valueGoalFat) == 0){
            lunghezzaRect3 = 0;
        }

        rect4 = new PaintView(
                context, ContextCompat.getColor(context, R.color.colorGreyLight),
                xCircletDx -40,
                h1,
                xCircletDx -39+lunghezzaRect1,
                h1 + (widthView), null, null);

        layoutCircle.addView(rect4);

        rect5 = new PaintView(
                context, ContextCompat.getColor(context, R.color.colorGreyMedium),
                xCircletDx -40,
                h2,
                xCircletDx -39+lunghezzaRect2,
                h2 + (widthView), null, null);

        layoutCircle.addView(rect5);

        rect6 = new PaintView(
                context, ContextCompat.getColor(context, R.color.profile_textview_little),
                xCircletDx -40,
                h2F,
                xCircletDx -39+lunghezzaRect3,
                h2F + (widthView), null, null);

        layoutCircle.addView(rect6);

        rect1Text = new PaintView(
                context, 0,
                xCircletSx -120,
                h1,
                xCircletSx -52,
                h1 + (getDimension(16)),getString(R.string.iconic_font_bmr), null);

        layoutCircle.addView(rect1Text);

        rect2Text = new PaintView(
                context, 0,
                xCircletSx -120,
                h2,
                xCircletSx -52,
                h2 + (getDimension(16)),getString(R.string.iconic_font_bb_stats_orologio), null);

        layoutCircle.addView(rect2Text);

        rect3Text = new PaintView(
                context, 0,
                xCircletSx -120,
                h2F,
                xCircletSx -52,
                h2F + (getDimension(16)),getString(R.string.iconic_font_cc_stats_runner), null);

        layoutCircle.addView(rect3Text);

        rect4Text = new PaintView(
                context, 0,
                xCircletDx -120,
                h1,
                xCircletDx -52,
                h1 + (getDimension(16)),getString(R.string.iconic_font_carbs), null);

        layoutCircle.addView(rect4Text);

        rect5Text = new PaintView(
                context, 0,
                xCircletDx -120,
                h2,
                xCircletDx -52,
                h2 + (getDimension(16)),getString(R.string.iconic_font_protein), null);

        layoutCircle.addView(rect5Text);

        rect6Text = new PaintView(
                context, 0,
                xCircletDx -120,
                h2F,
                xCircletDx -52,
                h2F + (getDimension(16)),getString(R.string.iconic_font_fat), null);

        layoutCircle.addView(rect6Text);

        setTitle(isNetworkProblem);
    }

}
