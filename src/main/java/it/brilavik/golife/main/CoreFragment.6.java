package it.brilavik.golife.main;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.RectF;
import android.location.LocationListener;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import bluetooth.grafici.charts.SleepChartView;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.hookedonplay.decoviewlib.DecoView;
import com.hookedonplay.decoviewlib.charts.EdgeDetail;
import com.hookedonplay.decoviewlib.charts.SeriesItem;
import com.hookedonplay.decoviewlib.events.DecoEvent;
import device.SleepQualityView;

import it.brilavik.golife.Fonts;
import it.brilavik.golife.R;

public class CoreFragment extends Fragment implements OnMapReadyCallback, LocationListener {

    private Context context;
    private View rootView;

    MapView mapView;
    RecyclerView rvWaterGlass;
    private DecoView decoViewSync;
    SeriesItem seriesSync, seriesSyncBackground;

    private ConstraintLayout layoutUp, layoutUpActivityNutrition, layoutWater,
            layoutDown, layoutDownToClose, layoutCircle, layoutBackgroundSport,
            layoutSleep;
    private LinearLayout layoutProgressActivity, layoutProgressNutrition,
            layoutWaterTwoGlass,linearLayoutProgressBar,
            layoutTextQualitySleep, layoutSleepQuality,timePickerLayout,
            layoutBalanced, layoutSleepDecoView, layoutSport;
    private FrameLayout layoutMap;
    private TextView iconDropdown,iconGps,textSportSelected,titleActivity;
    private TextView glassFullGaol, glassEmptyGoal, glassEmptyAdded, numberGlassDrank, numberGlassToDrink, textWaterLinear;
    private TextView textStartSleep, textEndSleep, textValueLightSleep, textValueDeepSleep, textSleepActual, textSleepTarget,titleSleep,titleNutrition,titleWater;
    private TextView balanceTextBmr, balanceTextPhysicalActivity, balanceTextFoodIntake, balanceTextDaily, balanceValueBmr,
            balanceValuePhysicalActivity, balanceValueFoodIntake, balanceValueDaily, balanceUnitBmr, balanceUnitFood, balanceUnitPhysical, balanceUnitDaily,balanceTitle;
    private TextView oreDiSonnoTextView,buttonReset;
    private Button buttonSync, buttonMeal, buttonWater, buttonMoon, buttonMore, buttonStartWorkout;
    private NumberPicker numberPickerHours,numberPickerMinutes;
    private FrameLayout mHeartRateCameraClick;
    private EditText inizioSonnoEditText,fineSonnoEditText;
    private DecoView decoViewSleep1,decoViewSleep2;
    private LinearLayout layoutDecoViewSleep1,layoutDecoViewSleep2;
    SleepQualityView sleepQualityView;
    HorizontalScrollView horizontalScrollView;

    private RelativeLayout sleepChartLayout;
    private SleepChartView sleepChartView;
    private TextView awakeValue, goalTextView, sleepFromLabel, sleepToLabel, lightSleepLabel, lightSleepValue,
            deepSleepLabel, deepSleepValue, awakeLabel, totalLabel, totalValue;
    private View goalLine;

    private int indexSync;

    private void getViewsReferencesDialog(View view){
        /*time picker*/
        numberPickerHours=view.findViewById(R.id.core_time_picker_doppio_left);
        numberPickerMinutes=view.findViewById(R.id.core_time_picker_doppio_right);
        timePickerLayout = view.findViewById(R.id.core_sleep_time_picker_layout);
        inizioSonnoEditText=view.findViewById(R.id.core_sleep_edittext_inizio_sonno);
        fineSonnoEditText=view.findViewById(R.id.core_sleep_edittext_fine_sonno);
        oreDiSonnoTextView=view.findViewById(R.id.core_sleep_time_textview);
        inizioSonnoEditText.setTypeface(Fonts.getLightFont());
        fineSonnoEditText.setTypeface(Fonts.getLightFont());
    }

    private void getViewsReferences(View view) {
        decoViewSync = view.findViewById(R.id.decoView_progress);

        titleActivity = view.findViewById(R.id.title_activity);
        titleNutrition = view.findViewById(R.id.title_nutrition);

        // LAYOUTS
        layoutUp = view.findViewById(R.id.core_activity_layout_up);
        buttonReset=view.findViewById(R.id.text_reset);
        linearLayoutProgressBar=view.findViewById(R.id.linear_layout);
        layoutBackgroundSport = view.findViewById(R.id.core_activity_layout_background_sport);
        buttonMore = view.findViewById(R.id.core_activity_btn_more);
        buttonMoon = view.findViewById(R.id.core_activity_btn_moon);
        buttonSync = view.findViewById(R.id.core_activity_btn_sync);
        buttonMeal = view.findViewById(R.id.core_activity_btn_meal);
        buttonWater = view.findViewById(R.id.core_activity_btn_water);
        mapView = view.findViewById(R.id.core_activity_map_view);
        
        layoutUpActivityNutrition = view.findViewById(R.id.activity_core_constraint_layout_act_nutr);
        layoutDown = view.findViewById(R.id.core_activity_layout_down);
        buttonStartWorkout = view.findViewById(R.id.core_activity_btn_start_workout);
        layoutProgressActivity = view.findViewById(R.id.core_activity_layout_balanced_activity);
        layoutProgressNutrition = view.findViewById(R.id.core_activity_layout_balanced_nutrition);
        layoutBalanced=view.findViewById(R.id.core_fragment_layout_balanced);

        /* ENERGY BALANCE TEXTS */
        balanceTitle = view.findViewById(R.id.core_activity_energy_balance_title);
        balanceTextBmr = view.findViewById(R.id.core_activity_energy_balance_text_bmr);
        balanceValueBmr = view.findViewById(R.id.core_activity_energy_balance_value_bmr);
        balanceTextPhysicalActivity = view.findViewById(R.id.core_activity_energy_balance_text_physical_activity);
        balanceValuePhysicalActivity = view.findViewById(R.id.core_activity_energy_balance_value_physical_activity);
        balanceTextFoodIntake = view.findViewById(R.id.core_activity_energy_balance_text_food_intake);
        balanceValueFoodIntake = view.findViewById(R.id.core_activity_energy_balance_value_food_intake);
        balanceTextDaily = view.findViewById(R.id.core_activity_energy_balance_text_daily_balance);
        balanceValueDaily = view.findViewById(R.id.core_activity_energy_balance_value_daily_balance);
        balanceUnitBmr = view.findViewById(R.id.core_activity_energy_balance_bmr_unit);
        balanceUnitFood = view.findViewById(R.id.core_activity_energy_balance_food_intake_unit);
        balanceUnitPhysical = view.findViewById(R.id.core_activity_energy_balance_physical_activity_unit);
        balanceUnitDaily = view.findViewById(R.id.core_activity_energy_balance_daily_balance_unit);

        layoutDownToClose = view.findViewById(R.id.core_activity_down_to_close);

        layoutSport = view.findViewById(R.id.core_activity_layout_selection_sport);
        iconDropdown = view.findViewById(R.id.core_activity_icon_dropdown);
        textSportSelected = view.findViewById(R.id.core_activity_sport_selected);

        layoutWater = view.findViewById(R.id.core_acivity_layout_water);
        titleWater = view.findViewById(R.id.core_activity_title_water);
        rvWaterGlass = view.findViewById(R.id.core_activity_layout_water_rv);
        glassFullGaol = view.findViewById(R.id.core_activity_glass_full_sx);
        glassEmptyGoal = view.findViewById(R.id.core_activity_glass_empty_sx);
        glassEmptyAdded = view.findViewById(R.id.core_activity_glass_empty_dx);
        numberGlassDrank = view.findViewById(R.id.core_activity_number_glass_sx);
        numberGlassToDrink = view.findViewById(R.id.core_activity_number_glass_dx);
        layoutWaterTwoGlass = view.findViewById(R.id.core_activity_layout_two_glass);
        textWaterLinear = view.findViewById(R.id.core_activity_water_text_layout_two_glasses);
        
        // SLEEP ACTIVITY CORE 
        layoutSleep= view.findViewById(R.id.core_activity_layout_sleep);
        layoutSleepDecoView= view.findViewById(R.id.layout_sleep_decoview);
        titleSleep= view.findViewById(R.id.core_activity_title_sleep);
        textSleepActual = view.findViewById(R.id.core_activity_sleep_text_actual);
        textSleepTarget = view.findViewById(R.id.core_activity_sleep_text_target);
        decoViewSleep1 = view.findViewById(R.id.decoViewSleep1);
        decoViewSleep2 = view.findViewById(R.id.decoViewSleep2);
        layoutDecoViewSleep1 = view.findViewById(R.id.layout_sleep_decoview1);
        layoutDecoViewSleep2 = view.findViewById(R.id.layout_sleep_decoview2);

        sleepQualityView = view.findViewById(R.id.activity_core_sleep_quality_chart);
        textStartSleep = view.findViewById(R.id.core_activity_sleep_from_value);
        textEndSleep = view.findViewById(R.id.core_activity_sleep_till_value);
        textValueLightSleep = view.findViewById(R.id.core_activity_sleep_light_sleep_value);
        textValueDeepSleep = view.findViewById(R.id.core_activity_deep_sleep_value);
        layoutTextQualitySleep = view.findViewById(R.id.core_activity_layout_text_sleep_quality);
        layoutSleepQuality = view.findViewById(R.id.core_activity_sleep_layout_sleep_quality);

        // END SLEEP ACTIVITY CORE
        mHeartRateCameraClick=view.findViewById(R.id.core_devices_hr_camera_click);


        iconGps= view.findViewById(R.id.core_activity_icon_gps);
        layoutMap = view.findViewById(R.id.core_activity_layout_map);

        horizontalScrollView=view.findViewById(R.id.horizontalScroll);

        layoutCircle = view.findViewById(R.id.core_fragment_constraint_layout_circle);

        sleepChartLayout = view.findViewById(R.id.sleep_chart_layout);
        sleepChartView        = rootView.findViewById(R.id.sleep_chart_view);
        awakeValue            = rootView.findViewById(R.id.awake_value);
        goalTextView          = rootView.findViewById(R.id.goal_text_view);
        goalLine              = rootView.findViewById(R.id.goal_line_view);
        sleepFromLabel        = rootView.findViewById(R.id.sleep_from_label);
        sleepToLabel          = rootView.findViewById(R.id.sleep_to_label);
        lightSleepLabel       = rootView.findViewById(R.id.light_sleep_label);
        lightSleepValue       = rootView.findViewById(R.id.light_sleep_value);
        deepSleepLabel        = rootView.findViewById(R.id.deep_sleep_label);
        deepSleepValue        = rootView.findViewById(R.id.deep_sleep_value);
        awakeLabel            = rootView.findViewById(R.id.awake_label);
        totalLabel            = rootView.findViewById(R.id.total_label);
        totalValue            = rootView.findViewById(R.id.total_value);
    }

    private void setTitleTransition(TextView title, float transition, boolean fillAfter) {
        TranslateAnimation translateAnimation = new TranslateAnimation(0, transition, 0, 0);
        translateAnimation.setDuration(1000);
        translateAnimation.setFillAfter(fillAfter);

        title.startAnimation(translateAnimation);
    }

    private void scaleAnimation(CircleView view, float scale, float left, float wSTrockScale) {
        float w = view.getWidth() * scale;
        float endScale = w - view.getWidth();

        float pos = (view.getX() - endScale * 0.5f);

        left -= pos;
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setFillAfter(true);
        animationSet.setDuration(1000);

        float pivX = view.getX() + view.getWidth() * 0.5f;
        float pivY = view.getY() + view.getHeight() * 0.5f;

        ScaleAnimation animation = new ScaleAnimation(1, scale, 1, scale, Animation.ABSOLUTE, pivX, Animation.ABSOLUTE, pivY);

        ValueAnimator valueAnimator = ValueAnimator.ofFloat(view.paintBackground.getStrokeWidth(), wSTrockScale);
        valueAnimator.setDuration(1000);
        valueAnimator.addUpdateListener(valueAnimator1 -> view.setDimensionArc((Float) valueAnimator1.getAnimatedValue()));
        valueAnimator.start();


        TranslateAnimation trAn = new TranslateAnimation(0, left, 0, 0);
        trAn.setFillAfter(true);
        trAn.setDuration(1000);

        animationSet.addAnimation(animation);
        animationSet.addAnimation(trAn);
        animationSet.setInterpolator(new AccelerateDecelerateInterpolator());

        view.startAnimation(animationSet);

        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                view.rect = new RectF(wSTrockScale * 0.5f,
                        wSTrockScale * 0.5f,
                        view.getWidth() - wSTrockScale * 0.5f,
                        view.getHeight() - wSTrockScale * 0.5f);

                view.invalidate();
                view.refreshDrawableState();

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

    }

    private void slideToRight(View view) {
        TranslateAnimation animation = new TranslateAnimation(0, 75, 0, 0);
        animation.setDuration(10);
        animation.setFillAfter(true);
        view.startAnimation(animation);

        layoutCircle.removeView(view);
    }

    private float getDimension(float dim){
        if(isAdded()){
            return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dim, getResources().getDisplayMetrics());
        } else
            return 0.0f;
    }

    private void setSeriesDecoViewSync(){
        seriesSyncBackground = new SeriesItem.Builder(ContextCompat.getColor(context, R.color.colorGlobalLightGrey))
                .setRange(0, 100, 0)
                .setInitialVisibility(false)
                .setCapRounded(false)
                .addEdgeDetail(new EdgeDetail(EdgeDetail.EdgeType.EDGE_INNER, Color.parseColor("#22000000"), 0.3f))
                .setLineWidth(getDimension(10f)).build();

        int series1Index = decoViewSync.addSeries(seriesSyncBackground);

        decoViewSync.addEvent(new DecoEvent.Builder(100)
                .setIndex(series1Index)
                .setDelay(0)
                .setDuration(100).build());

        seriesSync = new SeriesItem.Builder(ContextCompat.getColor(context, R.color.colorGlobalGreen))
                .setRange(0, 100, 0)
                .setInitialVisibility(false)
                .setCapRounded(false)
                .addEdgeDetail(new EdgeDetail(EdgeDetail.EdgeType.EDGE_INNER, Color.parseColor("#22000000"), 0.3f))
                .setLineWidth(getDimension(10f))
                .build();

        indexSync = decoViewSync.addSeries(seriesSync);

    }

    private void addAnimation(DecoView decoView, int index, float value, int delay, int color) {
        decoView.addEvent(new DecoEvent.Builder(value)
                .setColor(color)
                .setIndex(index)
                .setDelay(delay)
                .setDuration(1000).build());
    }


}
