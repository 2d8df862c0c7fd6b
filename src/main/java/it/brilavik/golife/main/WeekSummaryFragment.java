/*
 * Shows one week's summary: calories burned, exercise time, food and macronutrients, water, sleep,
 * steps, a list of workouts and a weight chart coloured by BMI. onCreate reads the date argument
 * and subscribes to the activity's date and BMR streams. onCreateView inflates and binds the
 * views. onResume, or any date emission, calls setData, which works out the Monday-to-Sunday
 * range, runs three database queries and fills the text and the workout list. It then posts
 * delayed tasks that size the progress bars and chart bars from measured view dimensions. The
 * value fields written by setValueUi and setWeightValue are the state that those delayed tasks and
 * setUpdateBmr read later.
 */
package it.brilavik.golife.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import database.DatabaseAdapter;
import database.DayData;

import it.brilavik.golife.Fonts;
import it.brilavik.golife.GoLifeApplication;
import it.brilavik.golife.R;
import it.brilavik.golife.menu.NutritionGoal;
import it.brilavik.golife.menu.UserProfile;
import it.brilavik.golife.workoutcompleted.CompletedWorkout;
import it.brilavik.golife.workoutnew.WorkoutDescriptor;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.joda.time.LocalDate;

import rx.Subscription;

/**
 * One fragment instance serves one week at a time: setData replaces every value field and rebuilds
 * the dynamic views each time the selected date changes.
 */
public class WeekSummaryFragment extends Fragment {

    private View rootView;
    LocalDate date;
    private Context context;
    private DatabaseAdapter databaseAdapter;

    /**
     * Sum of valueBmr and valueExercise, shown as the week's total burned calories.
     */
    private int valueTotalCalories = 0;
    /**
     * Achieved amounts for the displayed week, written by setValueUi and read by setProgressLayout
     * to size the bars.
     */
    private int valueBmr;
    private int valueExercise;
    private int valueActivity;
    private int valueFoodIntake;
    private float valueCarbohydrate;
    private float valueProtein;
    private float valueFat;
    private float valueWater;
    private int valueAverageSleep;
    private int valueStep;
    private int valueAverageStep;
    private int valueAverageWeight;
    /**
     * Week targets, built by setValueUi from stored daily goals plus the current profile goal for
     * each day without a stored row. Each one is the denominator of its progress bar.
     */
    private int valueTotalBmr;
    private int valueTotalExercise;
    private int valueTotalActivity;
    private int valueTotalFoodIntake;
    private float valueTotalCarbohydrate;
    private float valueTotalProtein;
    private float valueTotalFat = 0;
    private float valueTotalWater;
    private int valueTotalStep = 1;
    private int valueGoalFoodIntake;
    private int valueGoalCarbohydrate;
    private int valueGoalProtein;
    private int valueGoalFat;
    private int valueGoalWater;
    private int valueGoalStep = 0;
    /**
     * Average weight per day, one slot for each row returned by getWeeklyWeight, in row order. A
     * query that returned more than seven rows would throw ArrayIndexOutOfBoundsException.
     */
    private float[] avg = new float[7];
    private int valueGoalBmr;
    private int valueGoalExercise;
    private int valueGoalActivity;
    private int weekOfYear;
    /**
     * Day labels for the chart, replaced by getFirstDayOfWeek each time setWeightLayout draws.
     */
    private String[] daysOfWeek = new String[7];

    private TextView title;
    private ConstraintLayout layoutCalories;
    private ConstraintLayout layoutWorkoutHistory;
    private ConstraintLayout layoutNutrition;
    private ConstraintLayout layoutSleep;
    private ConstraintLayout layoutStep;
    private ConstraintLayout layoutWeight;
    private LinearLayout layoutWorkoutItems;
    private TextView titleCalories;
    private TextView titleWorkoutHistory;
    private TextView titleNutrition;
    private TextView titleSleep;
    private TextView titleStep;
    private TextView titleWeight;

    private TextView iconBmr;
    private TextView iconExercise;
    private TextView iconActivity;
    private TextView iconCalories;
    private TextView iconFoodIntake;
    private TextView iconCarbohydrate;
    private TextView iconProtein;
    private TextView iconFat;
    private TextView iconWater;
    private TextView iconSleep;
    private TextView iconStep1;
    private TextView iconStep2;
    private TextView iconWeight;
    private TextView textBmr;
    private TextView textExercise;
    private TextView textActivity;
    private TextView textFoodIntake;
    private TextView textCarbohydrate;
    private TextView textProtein;
    private TextView textFat;
    private TextView textWater;
    private TextView textStep;
    private TextView textAvarageStep;
    private TextView textAverageWeight;
    private TextView textAvarageSleep;
    private TextView textCalories;
    private TextView textValueBmr;
    private TextView textValueExercise;
    private TextView textValueActivity;
    private TextView textValueFoodIntake;
    private TextView textValueCarbohydrate;
    private TextView textValueProtein;
    private TextView textValueFat;
    private TextView textValueWater;
    private TextView textValueAverageSleep;
    private TextView textValueStep;
    private TextView textValueAverageStep;
    private TextView textValueAverageWeight;
    private TextView unitBmr;
    private TextView unitExercise;
    private TextView unitFoodIntake;
    private TextView unitCarbohydrate;
    private TextView unitProtein;
    private TextView unitFat;
    private TextView unitWater;
    private TextView unitCalories;
    private TextView totalBmr;
    private TextView totalExercise;
    private TextView totalActivity;
    private TextView totalFoodIntake;
    private TextView totalCarbohydrate;
    private TextView totalProtein;
    private TextView totalFat;
    private TextView totalWater;
    private TextView totalStep;

    private LinearLayout layoutProgressBmr;
    private LinearLayout layoutProgressExercise;
    private LinearLayout layoutProgressActivity;
    private LinearLayout layoutProgressFoodIntake;
    private LinearLayout layoutProgressCarbohydrate;
    private LinearLayout layoutProgressProtein;
    private LinearLayout layoutProgressFat;
    private LinearLayout layoutProgressWater;
    private LinearLayout layoutProgressStep;

    private LinearLayout layoutProgressBackgroundBmr;
    private LinearLayout layoutProgressBackgroundExercise;
    private LinearLayout layoutProgressBackgroundActivity;
    private LinearLayout layoutProgressBackgroundFoodIntake;
    private LinearLayout layoutProgressBackgroundCarbohydrate;
    private LinearLayout layoutProgressBackgroundProtein;
    private LinearLayout layoutProgressBackgroundFat;
    private LinearLayout layoutProgressBackgroundWater;
    private LinearLayout layoutProgressBackgroundStep;

    private TextView textFirstDay;
    private TextView textSecondDay;
    private TextView textThirdDay;
    private TextView textFourthDay;
    private TextView textFifthDay;
    private TextView textSixthDay;
    private TextView textSeventhDay;
    private TextView textValueFirstDay;
    private TextView textValueSecondDay;
    private TextView textValueThirdDay;
    private TextView textValueFourthDay;
    private TextView textValueFifthDay;
    private TextView textValueSixthDay;
    private TextView textValueSeventhDay;
    private LinearLayout layoutFirstDayValue;
    private LinearLayout layoutSecondDayValue;
    private LinearLayout layoutThirdDayValue;
    private LinearLayout layoutFourthDayValue;
    private LinearLayout layoutFifthDayValue;
    private LinearLayout layoutSixthDayValue;
    private LinearLayout layoutSeventhDayValue;
    private LinearLayout layoutFirstDay;
    private LinearLayout layoutSecondDay;
    private LinearLayout layoutThirdDay;
    private LinearLayout layoutFourthDay;
    private LinearLayout layoutFifthDay;
    private LinearLayout layoutSixthDay;
    private LinearLayout layoutSeventhDay;
    private LinearLayout layoutColumn;
    private FrameLayout layoutHealth;
    private LinearLayout layoutWeightGraphic;

    /**
     * java.util.Date form of the selected day, used to open the day record and to compute the
     * start of the week.
     */
    private Date mDataDate = null;
    // Date Observable, called every time a day is selected or changed
    Subscription subDateOb;
    // Bmr observable, called on bmr update
    Subscription subbmr;
    /**
     * Record of the selected day, opened again by every setData call.
     */
    DayData dataDay = null;
    /**
     * BMR goal already covered by the stored days before the last one. setUpdateBmr adds the live
     * BMR of the current day to it.
     */
    int valueBmrDayPassed = 0;
    /**
     * Default-locale number format, used for the water amounts.
     */
    NumberFormat formatter;

    UserProfile userProfile;

    HashMap<String, String> workout;
    /**
     * Query results, replaced wholesale by setData on each reload.
     */
    HashMap<String, Long> result;
    ArrayList<HashMap<String, String>> resultWorkout;
    ArrayList<HashMap<String, Object>> resultWeight;
    /**
     * Healthy BMI range. The green band of the chart spans these two values.
     */
    float minBmi = 18.5F;
    float maxBmi = 24.99F;
    /**
     * Bounds of the chart's BMI axis. setWeightValue resets them to the healthy range on each load
     * and widens them when a day's BMI falls outside it. Because the range always contains 18.5 to
     * 24.99, maxValue - minValue is never zero.
     */
    float minValue = minBmi;
    float maxValue = maxBmi;
    /**
     * Pixels kept free at the top and bottom of the chart column, so the usable height is the
     * column height minus twice this value.
     */
    float margin = 50;
    /**
     * Chart column height measured in setWeightLayout and reused by setTextInGraphic to place each
     * bar.
     */
    float heightLayoutColumn;
    /**
     * Running sum of daily average weights and the count of days with a positive weight; their
     * quotient is the displayed weekly average. setData resets both before each load.
     */
    float sumavgWeight = 0;
    int countAvg = 0;

    /**
     * Stores the date in the arguments bundle as a Serializable under "date", so it survives
     * recreation and onCreate can read it back.
     */
    public static WeekSummaryFragment newInstance(LocalDate date) {
        WeekSummaryFragment frag = new WeekSummaryFragment();
        Bundle args = new Bundle();
        args.putSerializable("date", date);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires creation through newInstance. Without the arguments bundle, getArguments
        // returns null and this line throws.
        date = (LocalDate) getArguments().getSerializable("date");
        // Subscribes as soon as the fragment is created. onResume only subscribes again after
        // onPause has cleared both subscriptions.
        setSub();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_week_summary, container, false);
        // The application context backs the database adapter, profile lookups, colours and the
        // workout rows built in setLayoutWorkoutItem.
        context = getContext().getApplicationContext();
        databaseAdapter = new DatabaseAdapter(context);
        userProfile = new UserProfile();
        result = new HashMap<>();
        resultWorkout = new ArrayList<>();
        resultWeight = new ArrayList<>();
        formatter = NumberFormat.getInstance();
        // Fonts must be initialised before getViewsReferencesWeight and setFonts, because both
        // fetch typefaces from it.
        Fonts.init(getResources());
        // Every later method writes to these fields, so binding has to come straight after
        // inflation.
        getViewsReferences(rootView);
        getViewsReferencesWeight(rootView);
        setFonts();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A null subscription means onPause ran, so the streams are attached again. On the first
        // resume after onCreate it is non-null, which avoids a double subscription.
        if (subDateOb == null)
            setSub();

        // Logs this screen to Firebase Analytics under a fixed screen name.
        GoLifeApplication.sendFireBaseAnalyticsScreen(getActivity(), "HOM.Week.Summary", null);
        // The dates are compared by reference. If the activity holds a different object, the
        // fragment follows the activity's date; otherwise it reloads its own. Either way each
        // resume reloads all data.
        if (CoreActivity.instance().dateView != date)
            setData(CoreActivity.instance().dateView);
        else
            setData(date);
    }

    /**
     * Set the date and bmr observable
     */
    public void setSub() {
        // Every date emitted by the activity triggers a full reload for that date's week; errors
        // are only printed.
        subDateOb = CoreActivity.dateOb.subscribe((date) -> {
            setData(date);
        }, Throwable::printStackTrace);

        // Every live BMR value emitted by the activity goes to setUpdateBmr, which refreshes only
        // the BMR figure and bar.
        subbmr = CoreActivity.bmrUpdate.subscribe((v) -> {
            setUpdateBmr(v);
        }, Throwable::printStackTrace);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Both subscriptions exist here because onCreate or onResume always sets them. Nulling
        // them tells onResume to subscribe again.
        subDateOb.unsubscribe();
        subbmr.unsubscribe();
        subDateOb = null;
        subbmr = null;
    }

    @Override
    public void onStop() {
        // Releases the UI lock that a workout row's click handler takes before starting
        // CompletedWorkout.
        super.onStop();

        ((CoreActivity) getActivity()).unlockUiOnUiThread();
    }

    /**
     * Method to set the value in the layout from the result of the database
     *
     * @param result weekly data obtained from the database
     */
    private void setValueUi(HashMap<String, Long> result) {
        // Converts the stored carbohydrate, protein and fat sums, and their goals, into the
        // amounts shown.
        NutritionGoal nutritionGoal = new NutritionGoal();
        // A non-empty map must contain every key read below, and "daysNumber" must be non-zero,
        // since the averages divide longs by it and zero throws ArithmeticException. An empty map
        // sets every value and total to zero, so all bars get width zero.
        if (result.size() > 0) {
            // "weeklyCalories" feeds the exercise calories, while "weeklyExercise" feeds
            // valueActivity, a number of minutes shown as hh:mm.
            valueStep = result.get("weeklySteps").intValue();
            valueExercise = result.get("weeklyCalories").intValue();
            valueActivity = result.get("weeklyExercise").intValue();
            valueFoodIntake = result.get("weeklyEatenCalories").intValue();
            valueCarbohydrate = nutritionGoal.getProportional(result.get("weeklyEatenCarbs"));
            valueProtein = nutritionGoal.getProportional(result.get("weeklyEatenProtein"));
            valueFat = nutritionGoal.getProportional(result.get("weeklyEatenFat"));
            // The float cast comes before the division so the fraction is kept, e.g. 3500 becomes
            // 3.5.
            valueWater = (float) result.get("weeklyWater") / 1000;
            // Whole-number average over the stored days, e.g. 1260 / 3 = 420 minutes, shown below
            // as "07:00".
            valueAverageSleep = (int) (result.get("weeklySleep") / result.get("daysNumber"));
            valueAverageStep = (int) (result.get("weeklySteps") / result.get("daysNumber"));

            // Number of days in the week without a stored row, e.g. daysNumber 3 gives 4 days to
            // fill with the current profile goal.
            int diffDays = 7 - result.get("daysNumber").intValue();

            // Stored goals plus the profile goal for the missing days, e.g. 5400 + 1800 × 4 =
            // 12600.
            valueTotalBmr = (int) (result.get("bmrCaloriesGoal") + (userProfile.getBmrGoal(context) * diffDays));
            valueTotalExercise = (int) (result.get("weeklyCaloriesGoal") + (userProfile.getCaloriesGoal(context) * diffDays));
            // The daily workout goal is converted to minutes first, e.g. 1 h 30 min = 90 minutes
            // per missing day.
            valueTotalActivity = (int) (result.get("weeklyExerciseGoal") + ((userProfile.getWorkoutGoalHours(context) * 60 + userProfile.getWorkoutGoalMinutes(context)) * diffDays));
            valueTotalFoodIntake = (int) (result.get("weeklyEatenCaloriesGoal") + (userProfile.getCalorieEatenGoal(context) * diffDays));
            // The cast to long keeps the sum in long arithmetic before getProportional converts
            // it.
            valueTotalCarbohydrate = nutritionGoal.getProportional(result.get("weeklyEatenCarbsGoal") + ((long) userProfile.getCarbohydrateEatenGoal(context) * diffDays));
            valueTotalProtein = nutritionGoal.getProportional(result.get("weeklyEatenProteinGoal") + ((long) userProfile.getProteinEatenGoal(context) * diffDays));
            valueTotalFat = nutritionGoal.getProportional(result.get("weeklyEatenFatGoal") + ((long) userProfile.getFatEatenGoal(context) * diffDays));
            valueTotalWater = (float) (result.get("weeklyWaterGoal") + (userProfile.getWaterGoal(context) * diffDays)) / 1000;
            // The step target uses the current profile goal for all seven days and ignores stored
            // step goals.
            valueTotalStep = userProfile.getStepsGoal(context) * 7;
            // Average stored BMR goal per day, times every stored day but one, in long integer
            // division, e.g. 5400 / 3 = 1800, × 2 = 3600.
            valueBmrDayPassed = (int) ((result.get("bmrCaloriesGoal") / result.get("daysNumber")) * (result.get("daysNumber") - 1));

            // Only the week number is compared, not the year. A week with the same number counts
            // as the current one and gets the time-of-day estimate.
            if (new LocalDate().getWeekOfWeekyear() == date.getWeekOfWeekyear()) {
                // BMR goal per minute of the week, e.g. 12600 / 7 / 1440 = 1.25. At 12:00, minutes
                // = 720, so valueBmr = 3600 + 900 = 4500.
                float forMin = ((float) valueTotalBmr) / 7 / 1440;
                Calendar now = Calendar.getInstance();
                int minutes = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
                valueBmr = valueBmrDayPassed + (int) (forMin * minutes);
            } else {
                // For any other week the full weekly BMR target counts as achieved.
                valueBmr = valueTotalBmr;
            }

        } else {
            valueStep = 0;
            valueExercise = 0;
            valueActivity = 0;
            valueBmr = 0;
            valueFoodIntake = 0;
            valueCarbohydrate = 0;
            valueProtein = 0;
            valueFat = 0;
            valueWater = 0;
            valueAverageSleep = 0;
            valueAverageStep = 0;

            valueTotalBmr = 0;
            valueTotalExercise = 0;
            valueTotalActivity = 0;
            valueTotalFoodIntake = 0;
            valueTotalCarbohydrate = 0;
            valueTotalProtein = 0;
            valueTotalFat = 0;
            valueTotalWater = 0;
            valueTotalStep = 0;
        }

        textValueBmr.setText(String.valueOf(valueBmr));
        textValueExercise.setText(String.valueOf(valueExercise));
        // The second term is the remainder of the minutes, so 95 minutes shows as "01:35".
        textValueActivity.setText(String.format("%02d:%02d", valueActivity / 60, valueActivity - ((valueActivity / 60) * 60)));
        textValueFoodIntake.setText(String.valueOf(valueFoodIntake));
        textValueCarbohydrate.setText(getStringOfValue(valueCarbohydrate));
        textValueProtein.setText(getStringOfValue(valueProtein));
        textValueFat.setText(getStringOfValue(valueFat));
        textValueWater.setText(formatter.format(valueWater));
        textValueAverageSleep.setText(String.format("%02d:%02d", valueAverageSleep / 60, valueAverageSleep - ((valueAverageSleep / 60) * 60)));
        textValueStep.setText(String.valueOf(valueStep));
        textValueAverageStep.setText(String.valueOf(valueAverageStep));
        // When the week has weights, setWeightLayout later replaces this text with the one-decimal
        // average in kilograms.
        textValueAverageWeight.setText(String.valueOf(valueAverageWeight));

        // Burned total is the BMR figure plus exercise calories, e.g. 4500 + 800 = 5300.
        valueTotalCalories = valueBmr + valueExercise;

        textCalories.setText(String.valueOf(valueTotalCalories));

        totalBmr.setText(String.valueOf(valueTotalBmr));
        totalExercise.setText(String.valueOf(valueTotalExercise));
        totalActivity.setText(String.format("%02d:%02d", valueTotalActivity / 60, valueTotalActivity - ((valueTotalActivity / 60) * 60)));
        totalFoodIntake.setText(String.valueOf(valueTotalFoodIntake));
        totalCarbohydrate.setText(getStringOfValue(valueTotalCarbohydrate));
        totalProtein.setText(getStringOfValue(valueTotalProtein));
        totalFat.setText(getStringOfValue(valueTotalFat));
        totalWater.setText(formatter.format(valueTotalWater));
        totalStep.setText(String.valueOf(valueTotalStep));
    }

    /**
     * Update the bmr value and its progress bar when the displayed week is the current one
     *
     * @param update the bmr of the current day, added to the bmr of the days already passed
     */
    public void setUpdateBmr(int update) {
        // Live BMR updates apply only while the displayed week has the current week number; other
        // weeks keep their figures.
        if (new LocalDate().getWeekOfWeekyear() == date.getWeekOfWeekyear()) {
            // The incoming value covers the current day, so the BMR of the days already passed is
            // added to it.
            valueBmr = update + valueBmrDayPassed;
            textValueBmr.setText(String.valueOf(valueBmr));
            // The bar width is proportional to the background width, e.g. 4500 × 300 / 12600 = 107
            // px. A zero target gives width zero instead of dividing by zero.
            int backWidth = layoutProgressBackgroundBmr.getWidth();
            int finalWidth = valueTotalBmr == 0 ? 0 : valueBmr * backWidth / valueTotalBmr;
            // Fresh LayoutParams replace the old ones and keep the bar's current height.
            layoutProgressBmr.setLayoutParams(new LinearLayout.LayoutParams(finalWidth, layoutProgressBmr.getHeight()));
        }
    }

    /**
     * Binds the fixed views of the summary layout to fields. It runs once per inflation, before
     * any method that sets text, fonts or sizes.
     */
    private void getViewsReferences(View rootView) {
        title = rootView.findViewById(R.id.weekly_summary_title);
        layoutCalories = rootView.findViewById(R.id.weekly_summary_calories);
        layoutWorkoutHistory = rootView.findViewById(R.id.weekly_summary_workout_history);
        layoutNutrition = rootView.findViewById(R.id.weekly_summary_nutrition);
        layoutSleep = rootView.findViewById(R.id.weekly_summary_sleep);
        layoutStep = rootView.findViewById(R.id.weekly_summary_steps);
        layoutWeight = rootView.findViewById(R.id.weekly_summary_weight);
        layoutWorkoutItems = rootView.findViewById(R.id.weekly_summary_layout_workout_items);
        titleCalories = rootView.findViewById(R.id.weekly_summary_calories_title);
        titleWorkoutHistory = rootView.findViewById(R.id.weekly_summary_workout_hisory_title);
        titleNutrition = rootView.findViewById(R.id.weekly_summary_nutrition_title);
        titleSleep = rootView.findViewById(R.id.weekly_summary_sleep_title);
        titleStep = rootView.findViewById(R.id.weekly_summary_step_title);
        titleWeight = rootView.findViewById(R.id.weekly_summary_weight_title);
        iconBmr = rootView.findViewById(R.id.weekly_summary_icon_bmr);
        iconExercise = rootView.findViewById(R.id.weekly_summary_icon_exercise);
        iconActivity = rootView.findViewById(R.id.weekly_summary_icon_activity);
        iconCalories = rootView.findViewById(R.id.weekly_summary_icon_calories);
        iconFoodIntake = rootView.findViewById(R.id.weekly_summary_icon_food_intake);
        iconCarbohydrate = rootView.findViewById(R.id.weekly_summary_icon_carbohydrate);
        iconProtein = rootView.findViewById(R.id.weekly_summary_icon_protein);
        iconFat = rootView.findViewById(R.id.weekly_summary_icon_fat);
        iconWater = rootView.findViewById(R.id.weekly_summary_icon_water);
        iconSleep = rootView.findViewById(R.id.weekly_summary_icon_sleep);
        iconStep1 = rootView.findViewById(R.id.weekly_summary_icon_step1);
        iconStep2 = rootView.findViewById(R.id.weekly_summary_icon_step2);
        iconWeight = rootView.findViewById(R.id.weekly_summary_icon_weight);
        textBmr = rootView.findViewById(R.id.weekly_summary_title_bmr);
        textExercise = rootView.findViewById(R.id.weekly_summary_title_exercise);
        textActivity = rootView.findViewById(R.id.weekly_summary_title_activity);
        textFoodIntake = rootView.findViewById(R.id.weekly_summary_title_food_intake);
        textCarbohydrate = rootView.findViewById(R.id.weekly_summary_title_carbohydrate);
        textProtein = rootView.findViewById(R.id.weekly_summary_title_protein);
        textFat = rootView.findViewById(R.id.weekly_summary_title_fat);
        textWater = rootView.findViewById(R.id.weekly_summary_title_water);
        textStep = rootView.findViewById(R.id.weekly_summary_title_step);
        textAvarageStep = rootView.findViewById(R.id.weekly_summary_text_average_step);
        textAverageWeight = rootView.findViewById(R.id.weekly_summary_text_average_weight);
        textAvarageSleep = rootView.findViewById(R.id.weekly_summary_text_average_sleep);
        textCalories = rootView.findViewById(R.id.weekly_summary_calories_value_total);
        textValueBmr = rootView.findViewById(R.id.weekly_summary_value_bmr);
        textValueExercise = rootView.findViewById(R.id.weekly_summary_value_exercise);
        textValueActivity = rootView.findViewById(R.id.weekly_summary_value_activity);
        textValueFoodIntake = rootView.findViewById(R.id.weekly_summary_value_food_intake);
        textValueCarbohydrate = rootView.findViewById(R.id.weekly_summary_value_carbohydrate);
        textValueProtein = rootView.findViewById(R.id.weekly_summary_value_protein);
        textValueFat = rootView.findViewById(R.id.weekly_summary_value_fat);
        textValueWater = rootView.findViewById(R.id.weekly_summary_value_water);
        textValueAverageSleep = rootView.findViewById(R.id.weekly_summary_sleep_value_average);
        textValueStep = rootView.findViewById(R.id.weekly_summary_value_steps);
        textValueAverageStep = rootView.findViewById(R.id.weekly_summary_step_value_average);
        textValueAverageWeight = rootView.findViewById(R.id.weekly_summary_weight_value_average);
        unitBmr = rootView.findViewById(R.id.weekly_summary_unit_bmr);
        unitExercise = rootView.findViewById(R.id.weekly_summary_unit_exercise);
        unitFoodIntake = rootView.findViewById(R.id.weekly_summary_unit_food_intake);
        unitCarbohydrate = rootView.findViewById(R.id.weekly_summary_unit_carbohydrate);
        unitProtein = rootView.findViewById(R.id.weekly_summary_unit_protein);
        unitFat = rootView.findViewById(R.id.weekly_summary_unit_fat);
        unitWater = rootView.findViewById(R.id.weekly_summary_unit_water);
        unitCalories = rootView.findViewById(R.id.weekly_summary_unit_calories);
        totalBmr = rootView.findViewById(R.id.weekly_summary_total_bmr);
        totalExercise = rootView.findViewById(R.id.weekly_summary_total_exercise);
        totalActivity = rootView.findViewById(R.id.weekly_summary_total_activity);
        totalFoodIntake = rootView.findViewById(R.id.weekly_summary_total_food_intake);
        totalCarbohydrate = rootView.findViewById(R.id.weekly_summary_total_carbohydrate);
        totalProtein = rootView.findViewById(R.id.weekly_summary_total_protein);
        totalFat = rootView.findViewById(R.id.weekly_summary_total_fat);
        totalWater = rootView.findViewById(R.id.weekly_summary_total_water);
        totalStep = rootView.findViewById(R.id.weekly_summary_total_steps);

        layoutProgressBmr = rootView.findViewById(R.id.weekly_summary_bmr_progress);
        layoutProgressExercise = rootView.findViewById(R.id.weekly_summary_exercise_progress);
        layoutProgressActivity = rootView.findViewById(R.id.weekly_summary_activity_progress);
        layoutProgressFoodIntake = rootView.findViewById(R.id.weekly_summary_food_intake_progress);
        layoutProgressCarbohydrate = rootView.findViewById(R.id.weekly_summary_carbohydrate_progress);
        layoutProgressProtein = rootView.findViewById(R.id.weekly_summary_protein_progress);
        layoutProgressFat = rootView.findViewById(R.id.weekly_summary_fat_progress);
        layoutProgressWater = rootView.findViewById(R.id.weekly_summary_water_progress);
        layoutProgressStep = rootView.findViewById(R.id.weekly_summary_steps_progress);
        layoutProgressBackgroundBmr = rootView.findViewById(R.id.weekly_summary_bmr_progress_background);
        layoutProgressBackgroundExercise = rootView.findViewById(R.id.weekly_summary_exercise_progress_background);
        layoutProgressBackgroundActivity = rootView.findViewById(R.id.weekly_summary_activity_progress_background);
        layoutProgressBackgroundFoodIntake = rootView.findViewById(R.id.weekly_summary_food_intake_progress_background);
        layoutProgressBackgroundCarbohydrate = rootView.findViewById(R.id.weekly_summary_carbohydrate_progress_background);
        layoutProgressBackgroundProtein = rootView.findViewById(R.id.weekly_summary_protein_progress_background);
        layoutProgressBackgroundFat = rootView.findViewById(R.id.weekly_summary_fat_progress_background);
        layoutProgressBackgroundWater = rootView.findViewById(R.id.weekly_summary_water_progress_background);
        layoutProgressBackgroundStep = rootView.findViewById(R.id.weekly_summary_steps_progress_background);

    }

    /**
     * Clears the seven day labels and makes their bars transparent before a reload, so a day
     * without weight in the new week does not keep the previous week's look.
     */
    private void resetWeightLayout() {
        textValueFirstDay.setText("");
        textValueSecondDay.setText("");
        textValueThirdDay.setText("");
        textValueFourthDay.setText("");
        textValueFifthDay.setText("");
        textValueSixthDay.setText("");
        textValueSeventhDay.setText("");

        layoutFirstDayValue.setBackgroundColor(ContextCompat.getColor(context, R.color.bpTransparent));
        layoutSecondDayValue.setBackgroundColor(ContextCompat.getColor(context, R.color.bpTransparent));
        layoutThirdDayValue.setBackgroundColor(ContextCompat.getColor(context, R.color.bpTransparent));
        layoutFourthDayValue.setBackgroundColor(ContextCompat.getColor(context, R.color.bpTransparent));
        layoutFifthDayValue.setBackgroundColor(ContextCompat.getColor(context, R.color.bpTransparent));
        layoutSixthDayValue.setBackgroundColor(ContextCompat.getColor(context, R.color.bpTransparent));
        layoutSeventhDayValue.setBackgroundColor(ContextCompat.getColor(context, R.color.bpTransparent));
    }

    /**
     * Binds the weight chart views and sets the bold font on its day labels and values, which is
     * why Fonts.init must run first.
     */
    private void getViewsReferencesWeight(View rootView) {
        layoutFirstDay = rootView.findViewById(R.id.weekly_summary_first_day_ll);
        layoutSecondDay = rootView.findViewById(R.id.weekly_summary_second_day_ll);
        layoutThirdDay = rootView.findViewById(R.id.weekly_summary_third_day_ll);
        layoutFourthDay = rootView.findViewById(R.id.weekly_summary_fourth_day_ll);
        layoutFifthDay = rootView.findViewById(R.id.weekly_summary_fifth_day_ll);
        layoutSixthDay = rootView.findViewById(R.id.weekly_summary_sixth_day_ll);
        layoutSeventhDay = rootView.findViewById(R.id.weekly_summary_seventh_day_ll);

        textValueFirstDay = rootView.findViewById(R.id.weekly_summary_first_day_value);
        textValueSecondDay = rootView.findViewById(R.id.weekly_summary_second_day_value);
        textValueThirdDay = rootView.findViewById(R.id.weekly_summary_third_day_value);
        textValueFourthDay = rootView.findViewById(R.id.weekly_summary_fourth_day_value);
        textValueFifthDay = rootView.findViewById(R.id.weekly_summary_fifth_day_value);
        textValueSixthDay = rootView.findViewById(R.id.weekly_summary_sixth_day_value);
        textValueSeventhDay = rootView.findViewById(R.id.weekly_summary_seventh_day_value);
        textFirstDay = rootView.findViewById(R.id.weekly_summary_first_day_text);
        textSecondDay = rootView.findViewById(R.id.weekly_summary_second_day_text);
        textThirdDay = rootView.findViewById(R.id.weekly_summary_third_day_text);
        textFourthDay = rootView.findViewById(R.id.weekly_summary_fourth_day_text);
        textFifthDay = rootView.findViewById(R.id.weekly_summary_fifth_day_text);
        textSixthDay = rootView.findViewById(R.id.weekly_summary_sixth_day_text);
        textSeventhDay = rootView.findViewById(R.id.weekly_summary_seventh_day_text);

        layoutFirstDayValue = rootView.findViewById(R.id.weekly_summary_first_day_value_ll);
        layoutSecondDayValue = rootView.findViewById(R.id.weekly_summary_second_day_value_ll);
        layoutThirdDayValue = rootView.findViewById(R.id.weekly_summary_third_day_value_ll);
        layoutFourthDayValue = rootView.findViewById(R.id.weekly_summary_fourth_day_value_ll);
        layoutFifthDayValue = rootView.findViewById(R.id.weekly_summary_fifth_day_value_ll);
        layoutSixthDayValue = rootView.findViewById(R.id.weekly_summary_sixth_day_value_ll);
        layoutSeventhDayValue = rootView.findViewById(R.id.weekly_summary_seventh_day_value_ll);

        layoutColumn = rootView.findViewById(R.id.weekly_summary_weight_graphic);
        layoutHealth = rootView.findViewById(R.id.weekly_summary_layout_health);
        layoutWeightGraphic = rootView.findViewById(R.id.weekly_summary_layout_weight_column);

        Typeface fontBold = Fonts.getBoldFont();

        textValueFirstDay.setTypeface(fontBold);
        textValueSecondDay.setTypeface(fontBold);
        textValueThirdDay.setTypeface(fontBold);
        textValueFourthDay.setTypeface(fontBold);
        textValueFifthDay.setTypeface(fontBold);
        textValueSixthDay.setTypeface(fontBold);
        textValueSeventhDay.setTypeface(fontBold);
        textFirstDay.setTypeface(fontBold);
        textSecondDay.setTypeface(fontBold);
        textThirdDay.setTypeface(fontBold);
        textFourthDay.setTypeface(fontBold);
        textFifthDay.setTypeface(fontBold);
        textSixthDay.setTypeface(fontBold);
        textSeventhDay.setTypeface(fontBold);
    }

    /**
     * Applies the light font to the page title, the icon font to every icon view so glyph
     * characters render as icons, and the bold font to the other labels.
     */
    private void setFonts() {
        Typeface fontBold = Fonts.getBoldFont();
        Typeface fontIcon = Fonts.getIconicFont();
        Typeface fontLight = Fonts.getLightFont();

        title.setTypeface(fontLight);
        iconBmr.setTypeface(fontIcon);
        iconExercise.setTypeface(fontIcon);
        iconActivity.setTypeface(fontIcon);
        iconCalories.setTypeface(fontIcon);
        iconFoodIntake.setTypeface(fontIcon);
        iconCarbohydrate.setTypeface(fontIcon);
        iconProtein.setTypeface(fontIcon);
        iconFat.setTypeface(fontIcon);
        iconWater.setTypeface(fontIcon);
        iconSleep.setTypeface(fontIcon);
        iconStep1.setTypeface(fontIcon);
        iconStep2.setTypeface(fontIcon);
        iconWeight.setTypeface(fontIcon);
        titleCalories.setTypeface(fontBold);
        titleWorkoutHistory.setTypeface(fontBold);
        titleNutrition.setTypeface(fontBold);
        titleSleep.setTypeface(fontBold);
        titleStep.setTypeface(fontBold);
        titleWeight.setTypeface(fontBold);
        textBmr.setTypeface(fontBold);
        textExercise.setTypeface(fontBold);
        textActivity.setTypeface(fontBold);
        textFoodIntake.setTypeface(fontBold);
        textCarbohydrate.setTypeface(fontBold);
        textProtein.setTypeface(fontBold);
        textFat.setTypeface(fontBold);
        textWater.setTypeface(fontBold);
        textStep.setTypeface(fontBold);
        textAvarageStep.setTypeface(fontBold);
        textAverageWeight.setTypeface(fontBold);
        textAvarageSleep.setTypeface(fontBold);
        textCalories.setTypeface(fontBold);
        textValueBmr.setTypeface(fontBold);
        textValueExercise.setTypeface(fontBold);
        textValueActivity.setTypeface(fontBold);
        textValueFoodIntake.setTypeface(fontBold);
        textValueCarbohydrate.setTypeface(fontBold);
        textValueProtein.setTypeface(fontBold);
        textValueFat.setTypeface(fontBold);
        textValueWater.setTypeface(fontBold);
        textValueAverageSleep.setTypeface(fontBold);
        textValueStep.setTypeface(fontBold);
        textValueAverageStep.setTypeface(fontBold);
        textValueAverageWeight.setTypeface(fontBold);
        unitBmr.setTypeface(fontBold);
        unitExercise.setTypeface(fontBold);
        unitFoodIntake.setTypeface(fontBold);
        unitCarbohydrate.setTypeface(fontBold);
        unitProtein.setTypeface(fontBold);
        unitFat.setTypeface(fontBold);
        unitWater.setTypeface(fontBold);
        unitCalories.setTypeface(fontBold);
    }

    /**
     * Runs from a delayed task because it reads getWidth on the bar backgrounds, which is only
     * meaningful once the views have been measured.
     */
    private void setProgressLayout() {
        int backgroundWidthBmr = layoutProgressBackgroundBmr.getWidth();
        int backgroundWidthExercise = layoutProgressBackgroundExercise.getWidth();
        int backgroundWidthActivity = layoutProgressBackgroundActivity.getWidth();
        int backgroundWidthFoodIntake = layoutProgressBackgroundFoodIntake.getWidth();
        int backgroundWidthCarbohydrate = layoutProgressBackgroundCarbohydrate.getWidth();
        int backgroundWidthProtein = layoutProgressBackgroundProtein.getWidth();
        int backgroundWidthFat = layoutProgressBackgroundFat.getWidth();
        int backgroundWidthWater = layoutProgressBackgroundWater.getWidth();
        int backgroundWidthStep = layoutProgressBackgroundStep.getWidth();

        // Each width is value × background width / total, with the multiplication done first so
        // integer division keeps precision. A zero total gives width zero.
        int finalWidthBmr = valueTotalBmr == 0 ? 0 : valueBmr * backgroundWidthBmr / valueTotalBmr;
        int finalWidthExercise = valueTotalExercise == 0 ? 0 : valueExercise * backgroundWidthExercise / valueTotalExercise;
        int finalWidthActivity = valueTotalActivity == 0 ? 0 : valueActivity * backgroundWidthActivity / valueTotalActivity;
        int finalWidthFoodIntake = valueTotalFoodIntake == 0 ? 0 : valueFoodIntake * backgroundWidthFoodIntake / valueTotalFoodIntake;
        // The macronutrient and water values are floats, so these widths are computed in float and
        // truncated to whole pixels.
        int finalWidthCarbohydrate = valueTotalCarbohydrate == 0 ? 0 : (int) (valueCarbohydrate * backgroundWidthCarbohydrate / valueTotalCarbohydrate);
        int finalWidthProtein = valueTotalProtein == 0 ? 0 : (int) (valueProtein * backgroundWidthProtein / valueTotalProtein);
        int finalWidthFat = valueTotalFat == 0 ? 0 : (int) (valueFat * backgroundWidthFat / valueTotalFat);
        float finalWidthWater = valueTotalWater == 0 ? 0 : valueWater * backgroundWidthWater / valueTotalWater;
        int finalWidthStep = valueTotalStep == 0 ? 0 : valueStep * backgroundWidthStep / valueTotalStep;

        layoutProgressBmr.setLayoutParams(new LinearLayout.LayoutParams(finalWidthBmr, layoutProgressBmr.getHeight()));
        layoutProgressExercise.setLayoutParams(new LinearLayout.LayoutParams(finalWidthExercise, layoutProgressExercise.getHeight()));
        layoutProgressActivity.setLayoutParams(new LinearLayout.LayoutParams(finalWidthActivity, layoutProgressActivity.getHeight()));
        layoutProgressFoodIntake.setLayoutParams(new LinearLayout.LayoutParams(finalWidthFoodIntake, layoutProgressFoodIntake.getHeight()));
        layoutProgressCarbohydrate.setLayoutParams(new LinearLayout.LayoutParams(finalWidthCarbohydrate, layoutProgressCarbohydrate.getHeight()));
        layoutProgressProtein.setLayoutParams(new LinearLayout.LayoutParams(finalWidthProtein, layoutProgressProtein.getHeight()));
        layoutProgressFat.setLayoutParams(new LinearLayout.LayoutParams(finalWidthFat, layoutProgressFat.getHeight()));
        layoutProgressWater.setLayoutParams(new LinearLayout.LayoutParams((int) finalWidthWater, layoutProgressWater.getHeight()));
        layoutProgressStep.setLayoutParams(new LinearLayout.LayoutParams(finalWidthStep, layoutProgressStep.getHeight()));
    }

    /**
     * Groups the week's sessions by activityId into WeeklyWorkout objects. For each group it adds
     * a header row with the summed duration, then one clickable row per session. Groups come from
     * a HashMap, so their order on screen is not defined.
     */
    private void setItemWorkoutHystory(ArrayList<HashMap<String, String>> result) {
        if (result.size() > 0) {
            HashMap<String, WeeklyWorkout> workoutList = new HashMap<>();
            for (int i = 0; i < result.size(); i++) {
                // activityId must be a numeric string; anything else makes Integer.parseInt throw
                // NumberFormatException.
                String activityId = result.get(i).get("activityId");
                if (!workoutList.containsKey(activityId)) {
                    // The title is looked up only the first time an activity appears, and later
                    // sessions of it reuse the group.
                    String workoutTitle = WorkoutDescriptor.getWorkoutDescriptor(Integer.parseInt(activityId)).getTitle();
                    workoutList.put(activityId, new WeeklyWorkout(workoutTitle));
                }
                workoutList.get(activityId).addWorkout(result.get(i));
            }
            for (WeeklyWorkout workoutNow : workoutList.values()) {
                // Group duration in minutes, split into hours and remainder for "hh:mm", e.g. 135
                // becomes "02:15".
                int workoutTime = workoutNow.duration;
                int workoutTimeHours = workoutTime / 60;
                int workoutTimeMinute = workoutTime - workoutTimeHours * 60;
                String workoutTimeString = String.format("%02d:%02d", workoutTimeHours, workoutTimeMinute);
                setLayoutWorkoutItem(true, workoutNow.title, workoutTimeString, -1, false);
                for (HashMap<String, String> workout : workoutNow.workoutList) {
                    int exerciseId = Integer.parseInt(workout.get("exerciseId"));
                    int durationTime = Integer.parseInt(workout.get("duration"));
                    int durationTimeHours = durationTime / 60;
                    int durationTimeMinutes = durationTime - durationTimeHours * 60;
                    String durationTimeString = String.format("%02d:%02d", durationTimeHours, durationTimeMinutes);

                    // "datatime" must hold an ISO date string that LocalDate.parse accepts.
                    LocalDate dateWorkout = LocalDate.parse(workout.get("datatime"));
                    // "EEEE" uses the default locale and gives the full weekday name.
                    SimpleDateFormat simpleDateformat = new SimpleDateFormat("EEEE"); // the day of the week spelled out completely

                    String day = simpleDateformat.format(dateWorkout.toDate());
                    int dayOfMounth = dateWorkout.getDayOfMonth();
                    int mounth = dateWorkout.getMonthOfYear();

                    // Builds a row label such as "00:45 Monday 03/06": duration, weekday, then day
                    // of month before month.
                    String title = durationTimeString + " " + String.format("%s %02d/%02d", day, dayOfMounth, mounth);
                    // An "ingestion" of 0 makes the row plain: no arrow and no click handler.
                    boolean noIngestion = Integer.parseInt(workout.get("ingestion")) == 0 ? true : false;
                    setLayoutWorkoutItem(false, title, null, exerciseId, noIngestion);
                }
            }
            // The workout section is shown only when the week has at least one session.
            layoutWorkoutHistory.setVisibility(View.VISIBLE);
        } else {
            layoutWorkoutHistory.setVisibility(View.GONE);
        }
    }

    /**
     * Central reload for the week that contains the given date. It resets state, queries the
     * database and fills the screen in a fixed order.
     */
    private void setData(LocalDate date) {
        // Stored so that setValueUi and setUpdateBmr test the current week against the date being
        // shown.
        this.date = date;

        resultWorkout.clear();
        result.clear();
        resultWeight.clear();

        // Workout rows are added dynamically, so without this call each reload would append
        // duplicates.
        layoutWorkoutItems.removeAllViews();
        resetWeightLayout();

        // setWeightValue adds to these accumulators, so they must start from zero on each load.
        countAvg = 0;
        sumavgWeight = 0;

        Date dateNT = date.toDate();
        mDataDate = dateNT;
        // Opens the record of the selected day before the weekly queries run.
        dataDay = DayData.openDay(mDataDate, context, true);

        // Joda numbers the days 1 for Monday to 7 for Sunday, so the range always runs Monday to
        // Sunday. For example, Thursday (4) minus 3 days gives Monday, and Monday plus 6 gives
        // Sunday.
        int dayOfTheWeek = date.getDayOfWeek();

        LocalDate startWeek = new LocalDate(mDataDate).minusDays(dayOfTheWeek - 1);
        LocalDate finishWeek = startWeek.plusDays(6);
        weekOfYear = date.getWeekOfWeekyear();

        // The adapter is opened only around the three queries and closed straight after.
        databaseAdapter.open();
        result = databaseAdapter.getWeeklyData(startWeek, finishWeek, date);
        resultWorkout = databaseAdapter.getWeeklyWorkouts(startWeek, finishWeek);
        resultWeight = databaseAdapter.getWeeklyWeight(startWeek, finishWeek);
        databaseAdapter.close();

        // setValueUi and setWeightValue must run before the delayed tasks, because those read the
        // value, target, avg and axis fields these calls write.
        setValueUi(result);
        setItemWorkoutHystory(resultWorkout);
        setWeightValue(resultWeight);

        // Bar sizes depend on measured view dimensions, so sizing is posted to the main looper.
        // The progress bars run after 50 ms and the weight chart after 70 ms.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            setProgressLayout();
        }, 50);
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            setWeightLayout();
        }, 70);
    }

    private void setWeightValue(ArrayList<HashMap<String, Object>> result) {
        // Profile height divided by 100, e.g. 175 gives 1.75. Its square is the BMI divisor.
        float height = (float) userProfile.getAltezza(context) / 100;
        userProfile.getPeso(context);
        float heightQuadro = height * height;

        // The axis starts from the healthy range on each load, so an earlier week's outliers do
        // not stretch this week's chart.
        minValue = minBmi;
        maxValue = maxBmi;

        if (result.size() > 0) {
            for (int i = 0; i < result.size(); i++) {
                // The "avg" entry must be a Float object; any other type makes this cast throw
                // ClassCastException.
                avg[i] = (float) result.get(i).get("avg");

                sumavgWeight += avg[i];
                // Days with an average of zero or less count as having no weight. They add nothing
                // to the sum and are not counted.
                if ((float) result.get(i).get("avg") > 0) {
                    countAvg++;
                    // BMI is weight divided by the squared height, e.g. 80 / 3.0625 ≈ 26.1, which
                    // is above 24.99 and raises maxValue to 26.1.
                    float bmi = (float) result.get(i).get("avg") / heightQuadro;
                    // A day below the healthy floor sets the axis floor to that day's BMI.
                    if (bmi < minBmi)
                        minValue = bmi;

                    if (bmi > maxBmi)
                        maxValue = bmi;

                }
            }
        }
    }

    private void setWeightLayout() {
        // The weight section is hidden when no day of the week has a positive average.
        if (countAvg > 0) {
            layoutWeight.setVisibility(View.VISIBLE);
            // Measured at draw time; setTextInGraphic places each bar relative to this height.
            heightLayoutColumn = layoutColumn.getHeight();
            float startHeightGraph = layoutWeightGraphic.getY();

            // Usable height and pixels per BMI unit, e.g. a 400 px column gives 300 px. For an
            // axis of 18.5 to 26.1, that is about 39.5 px per unit.
            float realHeight = heightLayoutColumn - (margin * 2);
            float pxForBmi = realHeight / (maxValue - minValue);

            // Height of the healthy band, (24.99 - 18.5) × pxForBmi, about 256 px in the example.
            float healthHeight = (maxBmi - minBmi) * pxForBmi;
            // The band's top sits where BMI 24.99 falls on the axis, counted from the top, e.g.
            // 300 + 50 - 6.49 × 39.5 ≈ 94 px below the chart's top.
            float healthStart = realHeight + margin - ((maxBmi - minValue) * pxForBmi);
            layoutHealth.setY(startHeightGraph + healthStart);
            // The band takes the width of the weight section and the computed height.
            ConstraintLayout.LayoutParams parmax = new ConstraintLayout.LayoutParams(layoutWeight.getWidth(), (int) healthHeight);
            layoutHealth.setLayoutParams(parmax);

            float height = (float) userProfile.getAltezza(context) / 100;
            // Labels follow the locale's first day of the week.
            daysOfWeek = getFirstDayOfWeek();

            textFirstDay.setText(daysOfWeek[0]);
            textSecondDay.setText(daysOfWeek[1]);
            textThirdDay.setText(daysOfWeek[2]);
            textFourthDay.setText(daysOfWeek[3]);
            textFifthDay.setText(daysOfWeek[4]);
            textSixthDay.setText(daysOfWeek[5]);
            textSeventhDay.setText(daysOfWeek[6]);

            // Sizes, colours and labels each day's bar from its average weight.
            setTextInGraphic(layoutFirstDayValue, textValueFirstDay, avg[0], height, pxForBmi);
            setTextInGraphic(layoutSecondDayValue, textValueSecondDay, avg[1], height, pxForBmi);
            setTextInGraphic(layoutThirdDayValue, textValueThirdDay, avg[2], height, pxForBmi);
            setTextInGraphic(layoutFourthDayValue, textValueFourthDay, avg[3], height, pxForBmi);
            setTextInGraphic(layoutFifthDayValue, textValueFifthDay, avg[4], height, pxForBmi);
            setTextInGraphic(layoutSixthDayValue, textValueSixthDay, avg[5], height, pxForBmi);
            setTextInGraphic(layoutSeventhDayValue, textValueSeventhDay, avg[6], height, pxForBmi);


            float finalAvg;
            // Mean over days with a weight only, e.g. (80 + 81) / 2 = 80.5. It is shown with at
            // most one decimal plus the kilogram label.
            finalAvg = sumavgWeight / countAvg;
            NumberFormat nf = NumberFormat.getInstance();
            nf.setMaximumFractionDigits(1);

            textValueAverageWeight.setText(nf.format(finalAvg) + " " + getString(R.string.profile_2_weight_hint_kg));
        } else {
            layoutWeight.setVisibility(View.GONE);
        }
    }

    private void setTextInGraphic(LinearLayout layout, TextView text, float value, float height, float pxForBmi) {
        // A day with no weight gets a zero-height bar and keeps the empty, transparent state set
        // by resetWeightLayout.
        if (value <= 0) {
            LinearLayout.LayoutParams emptyParams = (LinearLayout.LayoutParams) layout.getLayoutParams();
            emptyParams.height = 0;
            layout.setLayoutParams(emptyParams);
            return;
        }
        // The bar height grows with the BMI above the axis floor, plus the bottom margin. For
        // example, (26.1 - 18.5) × 39.5 ≈ 300, plus 50 gives 350 px.
        float valueBmi = value / (height * height);
        int valueHeight = (int) ((valueBmi - minValue) * pxForBmi);
        int valueHeightReal = (int) (valueHeight + margin);

        int width = layout.getWidth();
        float headerHeightOfText = text.getHeight();
        // The bar's top edge is measured from the column top, e.g. 400 - 350 = 50. The value label
        // sits directly above it.
        float startHeight = heightLayoutColumn - valueHeightReal;
        text.setY(startHeight - headerHeightOfText);
        if (value > 0)
            text.setText(String.valueOf(value));

        // Bars are red unless the BMI lies strictly inside the healthy range, in which case they
        // are green.
        layout.setBackgroundColor(ContextCompat.getColor(context, R.color.colorGlobalRed));
        if (valueBmi > minBmi && valueBmi < maxBmi) {
            layout.setBackgroundColor(ContextCompat.getColor(context, R.color.colorGreenNutrition));
        }

        layout.setY(startHeight);


        // The existing params are reused, keeping the measured width and setting the computed
        // height.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout.getLayoutParams();
        params.height = valueHeightReal;
        params.width = width;

        layout.setLayoutParams(params);

    }

    /**
     * Set the layout item for the list workout
     *
     * @param header      whether the title is header
     * @param title       the layout title
     * @param value       the layout value
     * @param exerciseId  the exercise opened when the item is clicked
     * @param noIngestion whether the item has no detail to open
     */
    private void setLayoutWorkoutItem(boolean header, String title, String value, int exerciseId, boolean noIngestion) {
        // Each item is a vertical wrapper holding one 40 dp horizontal row. The title takes the
        // free width through its weight of 1, and the value sits at the right.
        Typeface fontBold = Fonts.getBoldFont();
        Typeface fontIconic = Fonts.getIconicFont();

        LinearLayout layoutDay = new LinearLayout(context);
        layoutDay.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Margins and padding here are raw pixels, unlike the row height, which is converted from
        // dp.
        layoutParams.setMargins(0, 8, 0, 8);
        layoutDay.setLayoutParams(layoutParams);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics())));
        layout.setPadding(32, 8, 32, 8);

        TextView titleTv = new TextView(context);
        titleTv.setTextSize(18);
        titleTv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        titleTv.setGravity(Gravity.LEFT);
        titleTv.setTypeface(fontBold);
        titleTv.setText(title);

        TextView valueTv = new TextView(context);
        valueTv.setTextSize(18);
        valueTv.setGravity(Gravity.RIGHT);

        // Header rows have a grey background and red, upper-case text, and show the group's total
        // duration as their value.
        if (header) {
            layoutDay.setBackgroundColor(ContextCompat.getColor(context, R.color.colorGreyLight));
            titleTv.setTextColor(ContextCompat.getColor(context, R.color.colorRedActivity));
            valueTv.setTextColor(ContextCompat.getColor(context, R.color.colorRedActivity));
            valueTv.setTypeface(fontBold);
            titleTv.setAllCaps(true);
            valueTv.setText(value);
        } else {
            layoutDay.setBackgroundColor(ContextCompat.getColor(context, R.color.colorWhiteBackground));
            titleTv.setTextColor(ContextCompat.getColor(context, R.color.black));
            // A session row with details shows an arrow glyph from the icon font. Tapping it locks
            // the UI, which onStop unlocks, then opens CompletedWorkout for that exerciseId with
            // fromArchive set.
            if (!noIngestion) {
                valueTv.setTextColor(ContextCompat.getColor(context, R.color.black));
                valueTv.setText(getString(R.string.iconic_font_h_right_arrow));
                valueTv.setTypeface(fontIconic);
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((CoreActivity) getActivity()).lockUiOnUiThread();
                        Intent intent = new Intent(getActivity(), CompletedWorkout.class);
                        intent.putExtra("exerciseId", exerciseId);
                        intent.putExtra("fromArchive", true);
                        startActivity(intent);
                    }
                });
            }
        }

        // The row goes into the wrapper, its two texts into the row, and the wrapper into the
        // workout list in call order, so rows appear in the order they are built.
        layoutDay.addView(layout);
        layout.addView(titleTv);
        layout.addView(valueTv);
        layoutWorkoutItems.addView(layoutDay);
    }

    /**
     * Method to get the names of the days of the week, starting from the locale's first day
     *
     * @return the seven day names in display order
     */
    private String[] getFirstDayOfWeek() {
        // The first day of the week comes from the default-locale Calendar, e.g. Monday in much of
        // Europe and Sunday in the US.
        Calendar c = Calendar.getInstance();
        int firstDayOfWeek = c.getFirstDayOfWeek();

        String daysOfWeek[] = new String[7];

        SimpleDateFormat format = new SimpleDateFormat("E", Locale.getDefault());

        // One branch for each of the seven Calendar day constants, each rotating the weekday names
        // to start from that day, so every slot of the array is filled.
        if (firstDayOfWeek == Calendar.SUNDAY) {
            daysOfWeek[0] = getString(R.string.weekly_summary_sunday);
            daysOfWeek[1] = getString(R.string.weekly_summary_monday);
            daysOfWeek[2] = getString(R.string.weekly_summary_tuesday);
            daysOfWeek[3] = getString(R.string.weekly_summary_wednesday);
            daysOfWeek[4] = getString(R.string.weekly_summary_thursday);
            daysOfWeek[5] = getString(R.string.weekly_summary_friday);
            daysOfWeek[6] = getString(R.string.weekly_summary_saturday);
        } else if (firstDayOfWeek == Calendar.MONDAY) {
            daysOfWeek[0] = getString(R.string.weekly_summary_monday);
            daysOfWeek[1] = getString(R.string.weekly_summary_tuesday);
            daysOfWeek[2] = getString(R.string.weekly_summary_wednesday);
            daysOfWeek[3] = getString(R.string.weekly_summary_thursday);
            daysOfWeek[4] = getString(R.string.weekly_summary_friday);
            daysOfWeek[5] = getString(R.string.weekly_summary_saturday);
            daysOfWeek[6] = getString(R.string.weekly_summary_sunday);
        } else if (firstDayOfWeek == Calendar.TUESDAY) {
            daysOfWeek[0] = getString(R.string.weekly_summary_tuesday);
            daysOfWeek[1] = getString(R.string.weekly_summary_wednesday);
            daysOfWeek[2] = getString(R.string.weekly_summary_thursday);
            daysOfWeek[3] = getString(R.string.weekly_summary_friday);
            daysOfWeek[4] = getString(R.string.weekly_summary_saturday);
            daysOfWeek[5] = getString(R.string.weekly_summary_sunday);
            daysOfWeek[6] = getString(R.string.weekly_summary_monday);
        } else if (firstDayOfWeek == Calendar.WEDNESDAY) {
            daysOfWeek[0] = getString(R.string.weekly_summary_wednesday);
            daysOfWeek[1] = getString(R.string.weekly_summary_thursday);
            daysOfWeek[2] = getString(R.string.weekly_summary_friday);
            daysOfWeek[3] = getString(R.string.weekly_summary_saturday);
            daysOfWeek[4] = getString(R.string.weekly_summary_sunday);
            daysOfWeek[5] = getString(R.string.weekly_summary_monday);
            daysOfWeek[6] = getString(R.string.weekly_summary_tuesday);
        } else if (firstDayOfWeek == Calendar.THURSDAY) {
            daysOfWeek[0] = getString(R.string.weekly_summary_thursday);
            daysOfWeek[1] = getString(R.string.weekly_summary_friday);
            daysOfWeek[2] = getString(R.string.weekly_summary_saturday);
            daysOfWeek[3] = getString(R.string.weekly_summary_sunday);
            daysOfWeek[4] = getString(R.string.weekly_summary_monday);
            daysOfWeek[5] = getString(R.string.weekly_summary_tuesday);
            daysOfWeek[6] = getString(R.string.weekly_summary_wednesday);
        } else if (firstDayOfWeek == Calendar.FRIDAY) {
            daysOfWeek[0] = getString(R.string.weekly_summary_friday);
            daysOfWeek[1] = getString(R.string.weekly_summary_saturday);
            daysOfWeek[2] = getString(R.string.weekly_summary_sunday);
            daysOfWeek[3] = getString(R.string.weekly_summary_monday);
            daysOfWeek[4] = getString(R.string.weekly_summary_tuesday);
            daysOfWeek[5] = getString(R.string.weekly_summary_wednesday);
            daysOfWeek[6] = getString(R.string.weekly_summary_thursday);
        } else if (firstDayOfWeek == Calendar.SATURDAY) {
            daysOfWeek[0] = getString(R.string.weekly_summary_saturday);
            daysOfWeek[1] = getString(R.string.weekly_summary_sunday);
            daysOfWeek[2] = getString(R.string.weekly_summary_monday);
            daysOfWeek[3] = getString(R.string.weekly_summary_tuesday);
            daysOfWeek[4] = getString(R.string.weekly_summary_wednesday);
            daysOfWeek[5] = getString(R.string.weekly_summary_thursday);
            daysOfWeek[6] = getString(R.string.weekly_summary_friday);
        }

        return daysOfWeek;
    }

    /**
     * Get string format of a float, without decimals when it is a whole number
     */
    private String getStringOfValue(float value) {
        // A whole number prints without decimals, e.g. 42.0 gives "42". Otherwise the
        // default-locale format with one decimal is used, e.g. 12.34 gives "12.3".
        NumberFormat nf = NumberFormat.getInstance();
        nf.setMaximumFractionDigits(1);
        return (value == (int) value) ? String.valueOf((int) value) : nf.format(value);
    }

    /**
     * One activity's sessions in the displayed week, with the running total of their durations in
     * minutes used by the group header.
     */
    class WeeklyWorkout {
        String title;
        int duration = 0;
        List<HashMap<String, String>> workoutList = new ArrayList<>();

        public WeeklyWorkout(String title) {
            this.title = title;
        }

        /**
         * Each added session's "duration" must be a numeric string; it is parsed and added to the
         * group total.
         */
        public void addWorkout(HashMap<String, String> workout) {
            workoutList.add(workout);
            int durationToNow = Integer.parseInt(workout.get("duration"));
            duration += durationToNow;
        }
    }
}
