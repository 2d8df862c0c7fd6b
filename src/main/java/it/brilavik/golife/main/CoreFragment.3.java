package it.brilavik.golife.main;

import android.content.Context;
import android.graphics.Typeface;
import android.location.LocationListener;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import database.DayData;

import it.brilavik.golife.Fonts;
import it.brilavik.golife.R;
import it.brilavik.golife.menu.NutritionGoal;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import rx.subjects.PublishSubject;

public class CoreFragment extends Fragment implements OnMapReadyCallback, LocationListener {

    PaintView rect1, rect2, rect3, rect4, rect5, rect6, rectProgressActivity, rectProgressNutrition;
    CircleView circleViewBmrValue, circleViewMinutesValue, circleViewBurnedValue, circleViewCarbohydrateValue, circleViewProteinValue, circleViewFatValue;
    private Button buttonWater, buttonMeal, buttonMore, buttonSync, buttonMoon, buttonStartWorkout;
    private TextView titleNutrition, titleActivity, titleWater, titleSleep, buttonReset, textSportSelected,
            balanceTitle, balanceTextBmr, balanceValueBmr, balanceTextPhysicalActivity, balanceValuePhysicalActivity, balanceTextFoodIntake, balanceValueFoodIntake, balanceTextDaily, balanceValueDaily, balanceUnitBmr, balanceUnitFood, balanceUnitPhysical, balanceUnitDaily, iconDropdown,
            glassEmptyAdded, glassEmptyGoal, glassFullGaol, numberGlassDrank, numberGlassToDrink, textWaterLinear, textSleepTarget, textSleepActual, iconGps,
            sleepFromLabel, sleepToLabel, lightSleepLabel, deepSleepLabel, awakeLabel, totalLabel, lightSleepValue, deepSleepValue, awakeValue, totalValue, goalTextView,
            iconSeparator;
    private ConstraintLayout layoutUpActivityNutrition, layoutDownToClose, layoutCircle, layoutSleep, layoutWater;
    private LinearLayout linearLayoutProgressBar, layoutProgressActivity, layoutProgressNutrition, layoutBalanced;
    private RelativeLayout sleepChartLayout;
    private boolean
            isNutrition = false, isActivity = false, isBalance = false, isWater = false, isSleep = false,
            isSleepChart = false,
            isSport = false;
    private float
            valueGoalBmr = 0.0f,
            valueGoalBurned = 0.0f,
            valueGoalTimeMinutes = 0.0f,
            valueGoalProtein = 0.0f,
            valueGoalCarbohydrate = 0.0f,
            valueGoalFat = 0.0f,
            valueGoalDrank = 0.0f,
            valueGoalSleep = 0.0f,
            valueSleep = 0.0f,
            valueBmr = 0.0f,
            valueBurned = 0.0f,
            valueTimeMinutes = 0.0f,
            valueProtein = 0.0f,
            valueCarbohydrate = 0.0f,
            valueFat = 0.0f,
            valueNutrition = 0.0f,
            valueActivity = 0.0f,
            valueDrank = 0.0f;

    private Context context;
    double longitude, latitude;
    View viewSport;
    GoogleMap googleMap;
    DayData dataDay = null;
    LocalDate date;
    PublishSubject<LocalDate> dateOb;
    LocalDate dateOpen;
    private LocalDateTime hourEndSleep;
    private LocalDateTime hourStartSleep;
    private boolean isSyncing = false;
    float xCircletDx = 0.0f;
    float xCircletSx = 0.0f;


    private void setValue(){
        NutritionGoal nutritionGoal = new NutritionGoal();

        if (dataDay != null) {
            valueGoalBurned = (float) dataDay.getCaloriesGoal();
            valueGoalTimeMinutes = dataDay.getExerciseGoal() != 0L ? (int) dataDay.getExerciseGoal() : 60;

            valueBurned = (float) dataDay.getCalories();
            valueTimeMinutes = dataDay.getExercise() != 0L ? (int) dataDay.getExercise() : 0;

            valueGoalBmr = (float) dataDay.getBmrGoal();
            LocalDate currentDay = new LocalDate();

            if (!dateOpen.isEqual(currentDay)) valueBmr = valueGoalBmr;
            else valueBmr = incrementValueBmr();


            valueCarbohydrate = nutritionGoal.getProportional(dataDay.getEatenCarbohydrate());
            valueGoalCarbohydrate = nutritionGoal.getProportional(dataDay.getEatenCarbohydrateGoal());

            valueProtein = nutritionGoal.getProportional(dataDay.getEatenProtein());
            valueGoalProtein = nutritionGoal.getProportional(dataDay.getEatenProteinGoal());

            valueFat = nutritionGoal.getProportional(dataDay.getEatenFat());
            valueGoalFat = nutritionGoal.getProportional(dataDay.getEatenFatGoal());

            valueActivity = valueBmr + valueBurned;
            valueNutrition = (float) dataDay.getEatenCalorie();

            valueDrank = (float) dataDay.getDrinkedWater();
            valueGoalDrank = (float) dataDay.getDrinkedWaterGoal();


                valueGoalSleep = (float) dataDay.getSleepGoal();
                valueSleep = dataDay.getSleepMinutes();

            hourStartSleep = dataDay.getSleepTime();
            hourEndSleep = dataDay.getWakeupTime();

        } else {
            valueGoalBurned = 0;
            valueGoalTimeMinutes = 0;

            valueBurned = 0;
            valueTimeMinutes = 0;

            valueBmr = 0;
            valueGoalBmr = 0;

            valueCarbohydrate = 0;
            valueGoalCarbohydrate = 0;

            valueProtein = 0;
            valueGoalProtein = 0;

            valueFat = 0;
            valueGoalFat = 0;

            valueActivity = 0 + 0;
            valueNutrition = 0;

            valueDrank = 0;
            valueGoalDrank = 0;


            valueGoalSleep = 0;
            hourStartSleep = null;
            hourEndSleep = null;

        }

        if (rectProgressActivity != null) {
            layoutUpActivityNutrition.removeView(rectProgressActivity);
            layoutUpActivityNutrition.removeView(rectProgressNutrition);
            iconSeparator.setAlpha(0);
        }

        if (circleViewBmrValue != null){
            resetFragmentView(true);
            buttonReset.setVisibility(View.GONE);
        }

    }

//
// ricreo frament
//
    private void resetFragmentView(boolean setProportiona) {

        boolean isExpanded = ((CoreActivity)getActivity()).fragmentCalendarIsOpen;
        int pagerCurrentItem = ((CoreActivity)getActivity()).viewPager.getCurrentItem();

        if (!isNutrition && !isActivity && !isBalance && !isSleep && !isSleepChart && !isSyncing && !isWater && !isSport && !isExpanded && setProportiona && pagerCurrentItem==1){
            getActivity().moveTaskToBack(true);
            return;
        }

        if (isSport){
            ConstraintLayout layout = (ConstraintLayout) getActivity().findViewById(R.id.core_activity_layout);
            layout.removeView(viewSport);
            isSport = false;
        }

        else{
            if (isNutrition || isActivity) {
                isNutrition = false;
                isActivity = false;

                layoutCircle.removeAllViewsInLayout();

                createPaintView(true);
                buttonReset.setVisibility(View.GONE);
                rectProgressActivity.setAlpha(1f);
                rectProgressNutrition.setAlpha(1f);
                layoutProgressActivity.setAlpha(1f);
                layoutProgressNutrition.setAlpha(1f);

                layoutDownToClose.setClickable(false);
                linearLayoutProgressBar.setClickable(true);
            }
        }

        layoutCircle.removeAllViewsInLayout();
        layoutCircle.setClickable(true);
        linearLayoutProgressBar.setClickable(true);
        createPaintView(true);

        if (isBalance) {
            layoutDownToClose.setClickable(false);
            isBalance = false;
            layoutUpActivityNutrition.setVisibility(View.VISIBLE);
            layoutBalanced.setVisibility(View.GONE);
            buttonReset.setVisibility(View.GONE);

        } else if (isWater) {
            layoutDownToClose.setClickable(false);
            isWater = false;
            layoutUpActivityNutrition.setVisibility(View.VISIBLE);
            layoutWater.setVisibility(View.GONE);
            buttonReset.setVisibility(View.GONE);

        } else if (isSleepChart) {
            layoutDownToClose.setClickable(false);
            isSleepChart = false;
            layoutUpActivityNutrition.setVisibility(View.VISIBLE);
            sleepChartLayout.setVisibility(View.GONE);
            buttonReset.setVisibility(View.GONE);
            ((CoreActivity)getActivity()).viewPager.setScrollEnabled(true);
        } else if (isSleep) {
            layoutDownToClose.setClickable(false);
            isSleep = false;
            layoutUpActivityNutrition.setVisibility(View.VISIBLE);
            layoutSleep.setVisibility(View.GONE);
            buttonReset.setVisibility(View.GONE);
        } else if (isSyncing) {

            circleViewBmrValue.setColorPaintValue(ContextCompat.getColor(context, R.color.colorGreyLight));
            circleViewBmrValue.startAnimatingArc(270.0f, setAngleValueProportional(valueBmr, valueGoalBmr), true);

            float lengthBmr;

            if (setPercentValue(valueBmr, valueGoalBmr) > 10) {
                lengthBmr = 40;
            } else {
                lengthBmr = (setPercentValue(valueBmr, valueGoalBmr) * 40) / 10;
            }

            lengthBmr = (setPercentValue(valueBmr, valueGoalBmr) == 0) ? 0 : lengthBmr;
            rect1.setLengthX(xCircletSx - 39 + lengthBmr);


            circleViewMinutesValue.setColorPaintValue(ContextCompat.getColor(context, R.color.colorGreyMedium));
            circleViewMinutesValue.startAnimatingArc(270.0f, setAngleValueProportional(valueTimeMinutes, valueGoalTimeMinutes), true);

            float lengthTimeMinutes;

            if (setPercentValue(valueTimeMinutes, valueGoalTimeMinutes) > 10) {
                lengthTimeMinutes = 40;
            } else {
                lengthTimeMinutes = (setPercentValue(valueTimeMinutes, valueGoalTimeMinutes) * 40) / 10f;
            }
            lengthTimeMinutes = (setPercentValue(valueTimeMinutes, valueGoalTimeMinutes) == 0) ? 0 : lengthTimeMinutes;
            rect2.setLengthX(xCircletSx - 39 + lengthTimeMinutes);


            circleViewBurnedValue.setColorPaintValue(ContextCompat.getColor(context, R.color.profile_textview_little));
            circleViewBurnedValue.startAnimatingArc(270.0f, setAngleValueProportional(valueBurned, valueGoalBurned), true);

            float lengthBurned;

            if (setPercentValue(valueBurned, valueGoalBurned) > 10) {
                lengthBurned = 40;
            } else {
                lengthBurned = ((setPercentValue(valueBurned, valueGoalBurned)) * 40) / 10;
            }
            lengthBurned = (setPercentValue(valueBurned, valueGoalBurned) == 0) ? 0 : lengthBurned;
            rect3.setLengthX(xCircletSx - 39 + lengthBurned);


            circleViewCarbohydrateValue.setColorPaintValue(ContextCompat.getColor(context, R.color.colorGreyLight));
            circleViewCarbohydrateValue.startAnimatingArc(270.0f, setAngleValueProportional(valueCarbohydrate, valueGoalCarbohydrate), true);

            float lengthCarbohydrate;

            if (setPercentValue(valueCarbohydrate, valueGoalCarbohydrate) > 10) {
                lengthCarbohydrate = 40;
            } else {
                lengthCarbohydrate = ((setPercentValue(valueCarbohydrate, valueGoalCarbohydrate) * 40) / 10);
            }
            lengthCarbohydrate = (setPercentValue(valueCarbohydrate, valueGoalCarbohydrate) == 0) ? 0 : lengthCarbohydrate;
            rect4.setLengthX(xCircletDx - 39 + lengthCarbohydrate);


            circleViewProteinValue.setColorPaintValue(ContextCompat.getColor(context, R.color.colorGreyMedium));
            circleViewProteinValue.startAnimatingArc(270.0f, setAngleValueProportional(valueProtein, valueGoalProtein), true);

            float lengthProtein;

            if (setPercentValue(valueProtein, valueGoalProtein) > 10) {
                lengthProtein = 40;
            } else {
                lengthProtein = (setPercentValue(valueProtein, valueGoalProtein) * 40) / 10;
            }
            lengthProtein = (setPercentValue(valueProtein, valueGoalProtein) == 0) ? 0 : lengthProtein;
            rect5.setLengthX(xCircletDx - 39 + lengthProtein);


            circleViewFatValue.setColorPaintValue(ContextCompat.getColor(context, R.color.profile_textview_little));
            circleViewFatValue.startAnimatingArc(270.0f, setAngleValueProportional(valueFat, valueGoalFat), true);

            float lengthFat;

            if (setPercentValue(valueFat, valueGoalFat) > 10) {
                lengthFat = 40;
            } else {
                lengthFat = (setPercentValue(valueFat, valueGoalFat) * 40) / 10;
            }
            lengthFat = (setPercentValue(valueFat, valueGoalFat) == 0) ? 0 : lengthFat;
            rect6.setLengthX((xCircletDx - 39) + lengthFat);

        }

        setProportionalWidthProgressBar(valueActivity, valueNutrition);
    }


    private void resetLayout() {
        if (isNutrition || isActivity) {
            layoutCircle.removeAllViewsInLayout();
            layoutCircle.setClickable(true);
            linearLayoutProgressBar.setClickable(true);
            createPaintView(true);

            buttonReset.setVisibility(View.GONE);
            rectProgressActivity.setAlpha(1f);
            rectProgressNutrition.setAlpha(1f);
            layoutProgressActivity.setAlpha(1f);
            layoutProgressNutrition.setAlpha(1f);

            isNutrition = false;
            isActivity = false;

        } else if (isBalance) {
            layoutDownToClose.setClickable(false);
            isBalance = false;
            layoutUpActivityNutrition.setVisibility(View.VISIBLE);
            layoutBalanced.setVisibility(View.GONE);
            buttonReset.setVisibility(View.GONE);

        } else if (isWater) {
            layoutDownToClose.setClickable(false);
            layoutUpActivityNutrition.setVisibility(View.VISIBLE);
            layoutWater.setVisibility(View.GONE);
            buttonReset.setVisibility(View.GONE);
            getActivity().runOnUiThread(() -> {
                dateOb.onNext(dateOpen);
            });

        } else if (isSleepChart) {
            layoutDownToClose.setClickable(false);
            layoutUpActivityNutrition.setVisibility(View.VISIBLE);
            sleepChartLayout.setVisibility(View.GONE);
            buttonReset.setVisibility(View.GONE);
            ((CoreActivity)getActivity()).viewPager.setScrollEnabled(true);
            getActivity().runOnUiThread(() -> {
                dateOb.onNext(dateOpen);
            });
        } else if (isSleep) {
            layoutDownToClose.setClickable(false);
            layoutUpActivityNutrition.setVisibility(View.VISIBLE);
            layoutSleep.setVisibility(View.GONE);
            buttonReset.setVisibility(View.GONE);
            getActivity().runOnUiThread(() -> {
                dateOb.onNext(dateOpen);
            });
        }
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;

        googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        this.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 13f));
    }

    /**
     * imposto il font
     */

    private void setFont() {

        Typeface iconicFont = Fonts.getIconicFont();
        Typeface boldFont = Fonts.getBoldFont();
        Typeface lightFont = Fonts.getLightFont();
        Typeface mediumFont = Fonts.getMediumFont();

        //        bold text
        titleNutrition.setTypeface(boldFont);
        titleActivity.setTypeface(boldFont);
        titleWater.setTypeface(boldFont);
        titleSleep.setTypeface(boldFont);

        //        fa icon
        buttonWater.setTypeface(iconicFont);
        buttonMeal.setTypeface(iconicFont);
        buttonMore.setTypeface(iconicFont);
        buttonSync.setTypeface(iconicFont);
        buttonMoon.setTypeface(iconicFont);
        buttonReset.setTypeface(iconicFont);
        buttonStartWorkout.setTypeface(iconicFont);

        //        balance fragment
        balanceTitle.setTypeface(boldFont);
        balanceTextBmr.setTypeface(lightFont);
        balanceValueBmr.setTypeface(boldFont);
        balanceTextPhysicalActivity.setTypeface(lightFont);
        balanceValuePhysicalActivity.setTypeface(boldFont);
        balanceTextFoodIntake.setTypeface(lightFont);
        balanceValueFoodIntake.setTypeface(boldFont);
        balanceTextDaily.setTypeface(boldFont);
        balanceValueDaily.setTypeface(boldFont);
        balanceUnitBmr.setTypeface(boldFont);
        balanceUnitFood.setTypeface(boldFont);
        balanceUnitPhysical.setTypeface(boldFont);
        balanceUnitDaily.setTypeface(boldFont);

        //        motion fragment
        iconDropdown.setTypeface(iconicFont);
        textSportSelected.setTypeface(boldFont);

        //        water fragment
        glassEmptyAdded.setTypeface(iconicFont);
        glassEmptyGoal.setTypeface(iconicFont);
        glassFullGaol.setTypeface(iconicFont);
        numberGlassDrank.setTypeface(boldFont);
        numberGlassToDrink.setTypeface(boldFont);
        textWaterLinear.setTypeface(boldFont);

        //        sleep fragment
        textSleepTarget.setTypeface(boldFont);
        textSleepActual.setTypeface(boldFont);

        iconGps.setTypeface(iconicFont);


        // sleep chart
        sleepFromLabel.setTypeface(lightFont);
        sleepToLabel.setTypeface(lightFont);

        lightSleepLabel.setTypeface(lightFont);
        deepSleepLabel.setTypeface(lightFont);
        awakeLabel.setTypeface(lightFont);
        totalLabel.setTypeface(lightFont);

        lightSleepValue.setTypeface(mediumFont);
        deepSleepValue.setTypeface(mediumFont);
        awakeValue.setTypeface(mediumFont);
        totalValue.setTypeface(mediumFont);

        goalTextView.setTypeface(boldFont);

    }

}
