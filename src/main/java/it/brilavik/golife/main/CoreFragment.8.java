package it.brilavik.golife.main;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.DashPathEffect;
import android.location.LocationListener;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import database.DayData;

import it.brilavik.golife.Fonts;
import it.brilavik.golife.R;

public class CoreFragment extends Fragment implements LocationListener, OnMapReadyCallback {

    private ConstraintLayout layoutCircle;
    private ConstraintLayout layoutUpActivityNutrition;
    private ConstraintLayout layoutDownToClose;

    private LinearLayout linearLayoutProgressBar;
    private LinearLayout layoutProgressActivity;
    private LinearLayout layoutProgressNutrition;

    private TextView titleActivity;
    private TextView titleNutrition;
    private TextView iconSeparator;
    private TextView buttonReset;

    private Context context;

    CircleView circleViewBmrValue;
    CircleView circleViewBurnedValue;
    CircleView circleViewCarbohydrateValue;
    CircleView circleViewFatValue;
    CircleView circleViewMinutesValue;
    CircleView circleViewProteinValue;

    PaintView rect1;
    PaintView rect1Back;
    PaintView rect1Red;
    PaintView rect1Text;
    PaintView rect2;
    PaintView rect2Back;
    PaintView rect2Red;
    PaintView rect2Text;
    PaintView rect3;
    PaintView rect3Back;
    PaintView rect3Red;
    PaintView rect3Text;
    PaintView rect4;
    PaintView rect4Back;
    PaintView rect4Red;
    PaintView rect4Text;
    PaintView rect5;
    PaintView rect5Back;
    PaintView rect5Red;
    PaintView rect5Text;
    PaintView rect6;
    PaintView rect6Back;
    PaintView rect6Red;
    PaintView rect6Text;
    PaintView rectProgressActivity;
    PaintView rectProgressNutrition;

    private boolean isNutrition = false;
    private boolean isActivity = false;


    private String iconMeal;
    private String iconCalories;
    private float margin;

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
    DayData dataDay = null;


    // Handles the first touch on the circles: expands the activity group (left half) or the nutrition group (right half)
    boolean _lambda$createPaintView$38$it_brilavik_golife_main_CoreFragment(boolean[] isViewTouched, int screenWidth, float circleSize, float strokeWidth, CircleView circleViewBmrGoal, CircleView circleViewTimeMinuteGoal, CircleView circleViewBurnedGoal, CircleView circleViewCarbohydrateGoal, CircleView circleViewProteinGoal, CircleView circleViewFatGoal, float newStrokeWidth, View v, MotionEvent event) {

        if (!isViewTouched[0]) {

            isViewTouched[0] = true;

            if (event.getAction() == MotionEvent.ACTION_DOWN) {

                layoutDownToClose.setClickable(true);

                layoutCircle.setClickable(false);
                linearLayoutProgressBar.setClickable(false);
                buttonReset.setVisibility(View.VISIBLE);


                float p = (screenWidth - 4 * margin) / 3f;
                float pBmr = p / circleSize;
                float ptime = p / (circleSize - (2 * strokeWidth));
                float pProtein = p / (circleSize - (4 * strokeWidth));

                float posX = event.getX();
                int halfScreen = screenWidth/2;


                if (posX < halfScreen) { //activity


                    isActivity = true;

                    titleNutrition.setVisibility(View.INVISIBLE);

                    layoutCircle.removeView(circleViewBmrGoal);
                    layoutCircle.removeView(circleViewTimeMinuteGoal);
                    layoutCircle.removeView(circleViewBurnedGoal);
                    layoutCircle.removeView(circleViewCarbohydrateGoal);
                    layoutCircle.removeView(circleViewCarbohydrateValue);
                    layoutCircle.removeView(circleViewProteinGoal);
                    layoutCircle.removeView(circleViewProteinValue);
                    layoutCircle.removeView(circleViewFatGoal);
                    layoutCircle.removeView(circleViewFatValue);


                    circleViewBmrValue.setColorPaintValue(ContextCompat.getColor(context, R.color.colorRedActivity));
                    circleViewBurnedValue.setColorPaintValue(ContextCompat.getColor(context, R.color.colorRedActivity));
                    circleViewMinutesValue.setColorPaintValue(ContextCompat.getColor(context, R.color.colorRedActivity));
                    circleViewMinutesValue.setPathEffect(new DashPathEffect(new float[]{5, 5}, 0));


                    circleViewBmrValue.startAnimatingArc(360, setAngleValueProportionalCircle(valueBmr, valueGoalBmr), false);
                    circleViewMinutesValue.startAnimatingArc(360, setAngleValueProportionalCircle(valueTimeMinutes, valueGoalTimeMinutes), false);
                    circleViewBurnedValue.startAnimatingArc(360, setAngleValueProportionalCircle(valueBurned, valueGoalBurned), false);


                    scaleAnimation(circleViewBmrValue, pBmr, margin, newStrokeWidth / pBmr);
                    scaleAnimation(circleViewMinutesValue, ptime, 2 * margin + p, newStrokeWidth / ptime);
                    scaleAnimation(circleViewBurnedValue, pProtein, 3 * margin + 2 * p, newStrokeWidth / pProtein);

                    int endX = (screenWidth / 6);
                    int endXBmr = endX;
                    int endXTime = 3 * endX;
                    int endXBurned = 5 * endX;

                    float endY = circleViewBmrValue.getY() + 0.5f * circleViewBmrValue.getHeight() + 0.5f * newStrokeWidth;

                    TextCenterCircle textViewBmr = new TextCenterCircle(context, endXBmr, endY, valueBmr, valueGoalBmr, true, false);
                    layoutCircle.addView(textViewBmr);
                    TextCenterCircle textViewTime = new TextCenterCircle(context, endXTime, endY, valueTimeMinutes, valueGoalTimeMinutes, true, true);
                    layoutCircle.addView(textViewTime);
                    TextCenterCircle textViewBurned = new TextCenterCircle(context, endXBurned, endY, valueBurned, valueGoalBurned, true, false);
                    layoutCircle.addView(textViewBurned);

                    endY = circleViewBmrValue.getY() + circleViewBmrValue.getHeight() + getDimension(8f);

                    TextUnderCircle textUnderCircleBmr = new TextUnderCircle(context, endXBmr, endY, getString(R.string.iconic_font_bmr));
                    layoutCircle.addView(textUnderCircleBmr);
                    TextUnderCircle textUnderCircleTime = new TextUnderCircle(context, endXTime, endY, getString(R.string.iconic_font_bb_stats_orologio));
                    layoutCircle.addView(textUnderCircleTime);
                    TextUnderCircle textUnderCircleBurned = new TextUnderCircle(context, endXBurned, endY, getString(R.string.iconic_font_cc_stats_runner));
                    layoutCircle.addView(textUnderCircleBurned);

                    AlphaAnimation alpha = new AlphaAnimation(0F, 1F);
                    alpha.setDuration(1500L);
                    alpha.setFillAfter(true);
                    textViewBmr.startAnimation(alpha);
                    textViewTime.startAnimation(alpha);
                    textViewBurned.startAnimation(alpha);
                    textUnderCircleBmr.startAnimation(alpha);
                    textUnderCircleTime.startAnimation(alpha);
                    textUnderCircleBurned.startAnimation(alpha);

                    setListenerActivity();

                } else { // nutrition


                    isNutrition = true;

                    titleActivity.setVisibility(View.INVISIBLE);

                    layoutCircle.removeView(circleViewCarbohydrateGoal);
                    layoutCircle.removeView(circleViewProteinGoal);
                    layoutCircle.removeView(circleViewFatGoal);
                    layoutCircle.removeView(circleViewBmrGoal);
                    layoutCircle.removeView(circleViewBmrValue);
                    layoutCircle.removeView(circleViewTimeMinuteGoal);
                    layoutCircle.removeView(circleViewMinutesValue);
                    layoutCircle.removeView(circleViewBurnedGoal);
                    layoutCircle.removeView(circleViewBurnedValue);

                    circleViewCarbohydrateValue.setColorPaintValue(ContextCompat.getColor(context, R.color.colorGreenNutrition));
                    circleViewProteinValue.setColorPaintValue(ContextCompat.getColor(context, R.color.colorGreenNutrition));
                    circleViewFatValue.setColorPaintValue(ContextCompat.getColor(context, R.color.colorGreenNutrition));

                    circleViewCarbohydrateValue.startAnimatingArc(360, setAngleValueProportionalCircle(valueCarbohydrate, valueGoalCarbohydrate), false);
                    circleViewProteinValue.startAnimatingArc(360, setAngleValueProportionalCircle(valueProtein, valueGoalProtein), false);
                    circleViewFatValue.startAnimatingArc(360, setAngleValueProportionalCircle(valueFat, valueGoalFat), false);


                    scaleAnimation(circleViewCarbohydrateValue, pBmr, margin, newStrokeWidth / pBmr);
                    scaleAnimation(circleViewProteinValue, ptime, 2 * margin + p, newStrokeWidth / ptime);
                    scaleAnimation(circleViewFatValue, pProtein, 3 * margin + 2 * p, newStrokeWidth / pProtein);

                    int endX = (screenWidth / 6);
                    int endXCarbs = endX;
                    int endXProtein = 3 * endX;
                    int endXFat = 5 * endX;

                    float endY = circleViewCarbohydrateValue.getY() + 0.5f * circleViewCarbohydrateValue.getHeight() + 0.5f * newStrokeWidth;

                    TextCenterCircle textViewCarbs = new TextCenterCircle(context, endXCarbs, endY, valueCarbohydrate, valueGoalCarbohydrate, false, false);
                    layoutCircle.addView(textViewCarbs);
                    TextCenterCircle textViewProtein = new TextCenterCircle(context, endXProtein, endY, valueProtein, valueGoalProtein, false, false);
                    layoutCircle.addView(textViewProtein);
                    TextCenterCircle textViewFat = new TextCenterCircle(context, endXFat, endY, valueFat, valueGoalFat, false, false);
                    layoutCircle.addView(textViewFat);

                    endY = circleViewCarbohydrateValue.getY() + circleViewCarbohydrateValue.getHeight() + getDimension(8f);

                    TextUnderCircle textUnderCircleCarbs = new TextUnderCircle(context, endXCarbs, endY, getString(R.string.iconic_font_carbs));
                    layoutCircle.addView(textUnderCircleCarbs);
                    TextUnderCircle textUnderCircleProtein = new TextUnderCircle(context, endXProtein, endY, getString(R.string.iconic_font_protein));
                    layoutCircle.addView(textUnderCircleProtein);
                    TextUnderCircle textUnderCircleFat = new TextUnderCircle(context, endXFat, endY, getString(R.string.iconic_font_fat));
                    layoutCircle.addView(textUnderCircleFat);

                    AlphaAnimation alpha = new AlphaAnimation(0F, 1F);
                    alpha.setDuration(1500L);
                    alpha.setFillAfter(true);
                    textViewCarbs.startAnimation(alpha);
                    textViewProtein.startAnimation(alpha);
                    textViewFat.startAnimation(alpha);
                    textUnderCircleCarbs.startAnimation(alpha);
                    textUnderCircleProtein.startAnimation(alpha);
                    textUnderCircleFat.startAnimation(alpha);

                    setListenerNutrition();

                }

            }

        }

        return false;

    }



    private void setListenerNutrition() {

        float dif = margin - titleNutrition.getX();
        setTitleTransition(titleNutrition, dif,true);

        layoutCircle.removeView(rect1);
        layoutCircle.removeView(rect2);
        layoutCircle.removeView(rect3);
        layoutCircle.removeView(rect1Red);
        layoutCircle.removeView(rect2Red);
        layoutCircle.removeView(rect3Red);
        layoutCircle.removeView(rect1Text);
        layoutCircle.removeView(rect2Text);
        layoutCircle.removeView(rect3Text);
        layoutCircle.removeView(rect1Back);
        layoutCircle.removeView(rect2Back);
        layoutCircle.removeView(rect3Back);

        slideToRight(rect4);
        slideToRight(rect4Red);
        slideToRight(rect5);
        slideToRight(rect5Red);
        slideToRight(rect6);
        slideToRight(rect6Red);
        slideToRight(rect4Text);
        slideToRight(rect5Text);
        slideToRight(rect6Text);
        slideToRight(rect4Back);
        slideToRight(rect5Back);
        slideToRight(rect6Back);

        rectProgressActivity.setAlpha(0.5f);
        layoutProgressActivity.setAlpha(0.5f);

        isNutrition = true;

    }

    private void setListenerActivity() {

        float dif = margin - titleActivity.getX();
        setTitleTransition(titleActivity, dif,true);

        layoutCircle.removeView(rect4);
        layoutCircle.removeView(rect5);
        layoutCircle.removeView(rect6);
        layoutCircle.removeView(rect4Red);
        layoutCircle.removeView(rect5Red);
        layoutCircle.removeView(rect6Red);
        layoutCircle.removeView(rect4Text);
        layoutCircle.removeView(rect5Text);
        layoutCircle.removeView(rect6Text);
        layoutCircle.removeView(rect4Back);
        layoutCircle.removeView(rect5Back);
        layoutCircle.removeView(rect6Back);

        slideToRight(rect1);
        slideToRight(rect1Red);
        slideToRight(rect2);
        slideToRight(rect2Red);
        slideToRight(rect3);
        slideToRight(rect3Red);
        slideToRight(rect1Text);
        slideToRight(rect2Text);
        slideToRight(rect3Text);
        slideToRight(rect1Back);
        slideToRight(rect2Back);
        slideToRight(rect3Back);

        rectProgressNutrition.setAlpha(0.5f);
        layoutProgressNutrition.setAlpha(0.5f);

        isActivity = true;

    }

    private void setTitle(boolean animation) {

        titleActivity.setTextColor(ContextCompat.getColor(context, R.color.colorRedActivity));
        titleNutrition.setTextColor(ContextCompat.getColor(context, R.color.colorGreenNutrition));

        int startXPhysicalActivity = (int) (getResources().getDisplayMetrics().widthPixels / 4 - 2 * margin);
        int startXnutrition = (int) (3 * (getResources().getDisplayMetrics().widthPixels / 4) - 2 * margin);


        if(animation) {
            float dif = startXPhysicalActivity - titleActivity.getX();
            setTitleTransition(titleActivity, dif,false);

            float dif2 = startXnutrition - titleNutrition.getX();
            setTitleTransition(titleNutrition, dif2,false);
        }

        titleNutrition.setVisibility(View.VISIBLE);
        titleActivity.setVisibility(View.VISIBLE);
        titleActivity.setX(startXPhysicalActivity);
        titleNutrition.setX(startXnutrition);

    }

    private void setProportionalWidthProgressBar(float activity, float nutrition){

        float margin = 10f;
        float w = linearLayoutProgressBar.getWidth() - 2 * margin;

        float widthPixelsActivity = (activity == 0 && nutrition == 0) ? w / 2f : (w * activity / (activity + nutrition)) + margin;

        ResizeWidthAnimation anim = new ResizeWidthAnimation(layoutProgressActivity, (int)widthPixelsActivity);
        anim.setDuration(600);
        layoutProgressActivity.startAnimation(anim);
        setRectProgressBar(activity, nutrition);
    }

    private void setRectProgressBar(float activity, float nutrition) {

        int dietingFactor = (int) dataDay.getDietingFactor();
        final float value = activity + nutrition;
        float minX = linearLayoutProgressBar.getX();
        float minY = linearLayoutProgressBar.getY();
        float maxX = linearLayoutProgressBar.getX() + linearLayoutProgressBar.getWidth();
        float maxY = linearLayoutProgressBar.getY() + linearLayoutProgressBar.getHeight();
        float diffDietingFactor = (maxX * Math.abs(dietingFactor)) / value;
        float endXActivity = (float) ((activity ==0 && nutrition==0) ? 1f * (float) (maxX) / 2f : (float) (maxX * activity) / value);
        if(activity==0){

            if(rectProgressActivity==null) {
                rectProgressNutrition = new PaintView(context, 0, endXActivity + 50, minY, maxX, maxY, String.valueOf((int) nutrition), iconMeal);
                rectProgressActivity = new PaintView(context, 0, minX, minY, endXActivity + 50, maxY, String.valueOf((int) activity), iconCalories);
                layoutUpActivityNutrition.addView(rectProgressActivity);
                layoutUpActivityNutrition.addView(rectProgressNutrition);
            }else{
                layoutUpActivityNutrition.removeView(rectProgressNutrition);
                layoutUpActivityNutrition.removeView(rectProgressActivity);

                rectProgressNutrition = new PaintView(context, 0, endXActivity + 50, minY, maxX, maxY, String.valueOf((int) nutrition), iconMeal);
                rectProgressActivity = new PaintView(context, 0, minX, minY, endXActivity + 50, maxY, String.valueOf((int) activity), iconCalories);
                layoutUpActivityNutrition.addView(rectProgressNutrition);
                layoutUpActivityNutrition.addView(rectProgressActivity);

            }

        }else if(nutrition==0){

            if (rectProgressActivity == null) {
                rectProgressActivity = new PaintView(context, 0, minX, minY, endXActivity - 25, maxY, String.valueOf((int) activity), iconCalories);
                rectProgressNutrition = new PaintView(context, 0, endXActivity - 25, minY, maxX, maxY, String.valueOf((int) nutrition), iconMeal);
                layoutUpActivityNutrition.addView(rectProgressActivity);
                layoutUpActivityNutrition.addView(rectProgressNutrition);
            }    else{

                layoutUpActivityNutrition.removeView(rectProgressActivity);
                layoutUpActivityNutrition.removeView(rectProgressNutrition);

                rectProgressActivity = new PaintView(context, 0, minX, minY, endXActivity - 25, maxY, String.valueOf((int) activity), iconCalories);
                rectProgressNutrition = new PaintView(context, 0, endXActivity - 25, minY, maxX, maxY, String.valueOf((int) nutrition), iconMeal);
                layoutUpActivityNutrition.addView(rectProgressActivity);
                layoutUpActivityNutrition.addView(rectProgressNutrition);

            }

        }else {

            layoutUpActivityNutrition.removeView(rectProgressActivity);
            layoutUpActivityNutrition.removeView(rectProgressNutrition);

            rectProgressActivity = new PaintView(context, 0, minX, minY, endXActivity, maxY, String.valueOf((int) activity), iconCalories);
            rectProgressNutrition = new PaintView(context, 0, endXActivity, minY, maxX, maxY, String.valueOf((int) nutrition), iconMeal);

            if(endXActivity<100){

                layoutUpActivityNutrition.addView(rectProgressNutrition);
                layoutUpActivityNutrition.addView(rectProgressActivity);

            }else {

                layoutUpActivityNutrition.addView(rectProgressActivity);
                layoutUpActivityNutrition.addView(rectProgressNutrition);

            }

        }

        endXActivity = linearLayoutProgressBar.getX() + (linearLayoutProgressBar.getWidth() / 2);
        int dimIcon = iconSeparator.getWidth();
        float dim = getDimension(10);
        iconSeparator.setTextColor(ContextCompat.getColor(context, R.color.white));
        iconSeparator.setTypeface(Fonts.getIconicFont());
        iconSeparator.setWidth(100);
        iconSeparator.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
        iconSeparator.setY((float) (minY-dim+(dim/2f)));

        int round = Math.round(diffDietingFactor);

        if(dietingFactor<0){

            iconSeparator.setX(endXActivity - (dimIcon / 2) + round);

        }else if (dietingFactor>0){
            iconSeparator.setX(endXActivity - (dimIcon / 2) - round);

        }else if (dietingFactor==0){

            iconSeparator.setX(endXActivity - (dimIcon / 2));
        }
        iconSeparator.setAlpha(1f);

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            iconSeparator.bringToFront();
        } else {
            iconSeparator.setZ(10f);
        }

        requireView().invalidate();
    }

    private boolean canMeasureHeartRateWithCam() {

        PackageManager packageManager = context.getPackageManager();
        // check if device has required hardware
        // has camera?

        boolean isCameraAvailable = packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA);
        if (!isCameraAvailable) {

            return false;
        }

        // has Flash?
        boolean isFlashAvailable = packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
        if (!isFlashAvailable) {

            return false;
        }

        // has Autofocus?
        boolean isAutoFocusAvailable = packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS);
        if (!isAutoFocusAvailable) {

            return false;
        }

        return true;
    }

}
