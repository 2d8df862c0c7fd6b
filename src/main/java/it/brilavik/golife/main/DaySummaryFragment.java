/*
 * Shows one day's summary: sleep, wake-up time, steps, calories, food intake, water, weight and a
 * list of that day's workouts. The date comes from the fragment arguments. The screen is redrawn
 * whenever CoreActivity.dateOb emits a date and on every resume. setData opens the day's DayData
 * and calls one setter per figure; each setter reads its value, treats a missing day as empty and
 * shows or hides its row. Tapping a workout opens its detail screen. A long press offers deletion,
 * which updates the database and re-emits the date on the shared subject so every subscriber
 * refreshes.
 */
package it.brilavik.golife.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import database.DatabaseAdapter;
import database.DayData;

import device.RecyclerItemClickListener;

import it.brilavik.golife.Fonts;
import it.brilavik.golife.GoLifeApplication;
import it.brilavik.golife.R;
import it.brilavik.golife.menu.UserProfile;
import it.brilavik.golife.workoutcompleted.CompletedWorkout;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;

import org.joda.time.LocalDate;
import org.joda.time.LocalTime;

import rx.Subscription;
import rx.subjects.PublishSubject;

import utils.DateTimeManager;

/**
 * Views are looked up once in onCreateView and refilled on each setData call, so every setter must
 * reset visibility itself rather than rely on the layout defaults.
 */
public class DaySummaryFragment extends Fragment {

    private View rootView;
    private TextView mTitleText;
    private LinearLayout layoutSleep;
    private TextView textSleep;
    private TextView iconSleep;
    private LinearLayout layoutWakeUp;
    private LinearLayout layoutStep;
    private LinearLayout layoutCalories;
    private LinearLayout layoutFoodIntake;
    private LinearLayout layoutWater;
    private LinearLayout layoutWeight;
    private TextView textWakeUp;
    private TextView iconWakeUp;
    private TextView textStep;
    private TextView textCalories;
    private TextView iconStep;
    private TextView iconCalories;
    private TextView textFoodIntake;
    private TextView iconFoodIntake;
    private TextView iconDetailFoodIntake;
    private TextView textWater;
    private TextView iconWater;
    private TextView textWeight;
    private TextView iconWeight;
    /**
     * These counters cache the values shown for the most recent date passed to setData; they are
     * overwritten on every redraw.
     */
    private int sleptMinutes;
    private Date mDataDate;
    private String mDataString;
    private LocalTime wokeUpLocalTime;
    private int stepsCounter;
    private int caloriesCounter;
    private int foodIntakeCounter;
    private float waterCounter;
    private float weightCounter;
    private int workoutMinutes;
    private UserProfile userProfile;

    private Context context;
    private DayData dataDay;
    private DatabaseAdapter databaseAdapter;
    NumberFormat formatter;
    private RecyclerView rvRiepilogo;
    private ItemSummaryAdapter adapter;
    /**
     * True from the end of setData until onPause or onStop; the long-press handler ignores presses
     * while it is false.
     */
    private boolean isActive = false;
    LocalDate date;
    /**
     * Shared subject owned by CoreActivity; this fragment both listens to it and emits on it after
     * deleting a workout.
     */
    PublishSubject<LocalDate> dateOb;
    /**
     * Set to null in onDestroy so that onResume knows to subscribe again.
     */
    Subscription subDate;

    /**
     * Stops a second tap from opening another workout detail screen while one is starting; it is
     * cleared in onStop.
     */
    private boolean isActivityStarted = false;

    /**
     * Holds the delete dialog while it is showing, so a second long press cannot open another one.
     */
    private AlertDialog deleteDlg = null;

    /**
     * The date is stored under the key "date", and onCreate reads it back from there, so the
     * fragment has to be built through this method.
     */
    public static DaySummaryFragment newInstance(LocalDate param) {
        DaySummaryFragment fragment = new DaySummaryFragment();
        Bundle args = new Bundle();
        args.putSerializable("date", param);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate (Bundle bundle) {
        super.onCreate(bundle);
        // getArguments() is null unless arguments were set, so a fragment created without
        // newInstance fails here.
        date = (LocalDate) getArguments().getSerializable("date");
        // The fonts must be loaded before onCreateView calls setFonts.
        Fonts.init(getResources());
        dateOb = CoreActivity.dateOb;
        // Every date emitted on the shared subject redraws this fragment through setData; errors
        // are only printed.
        subDate = dateOb.subscribe(this::setData, Throwable::printStackTrace);
    }

    private void setSub() {
        subDate = dateOb.subscribe(this::setData, Throwable::printStackTrace);
    }

    @Override
    public View onCreateView (LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = layoutInflater.inflate(R.layout.fragment_day_summary, container, false);
        // The application context outlives the fragment, and it is what DatabaseAdapter, DayData
        // and the list adapter receive.
        context = getContext().getApplicationContext();
        databaseAdapter = new DatabaseAdapter(context);
        userProfile = new UserProfile();
        formatter = NumberFormat.getInstance();

        // The view references must exist before setFonts and before setData, which first runs from
        // onResume.
        getViewsReferences (rootView);
        setFonts ();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // After onDestroy has cleared the subscription, a resumed instance listens to date changes
        // again.
        if (subDate == null) setSub();
        GoLifeApplication.sendFireBaseAnalyticsScreen(getActivity(), "HOM.Day.Summary", null);
        // The date field holds the last date received, from the arguments or from the subject, so
        // resuming redraws that day.
        setData(date);
    }

    private void getViewsReferences (View rootView) {

        mTitleText = (TextView) rootView.findViewById(R.id.riepilogo_title_textview);
        rvRiepilogo = (RecyclerView) rootView.findViewById(R.id.riepilogo_rv);

        layoutSleep = (LinearLayout) rootView.findViewById(R.id.riepilogo_slept_ll);
        layoutStep = (LinearLayout) rootView.findViewById(R.id.riepilogo_steps_ll);
        layoutWakeUp = (LinearLayout) rootView.findViewById(R.id.riepilogo_woke_up_ll);
        layoutCalories = (LinearLayout) rootView.findViewById(R.id.riepilogo_calories_ll);
        layoutFoodIntake = (LinearLayout) rootView.findViewById(R.id.riepilogo_food_intake_ll);
        layoutWater = (LinearLayout) rootView.findViewById(R.id.riepilogo_water_ll);
        layoutWeight = (LinearLayout) rootView.findViewById(R.id.riepilogo_weight_ll);

        iconSleep = (TextView)  rootView.findViewById(R.id.riepilogo_slept_image);
        iconStep = (TextView)  rootView.findViewById(R.id.riepilogo_steps_image);
        iconWakeUp = (TextView)  rootView.findViewById(R.id.riepilogo_woke_up_image);
        iconCalories = (TextView)  rootView.findViewById(R.id.riepilogo_calories_image);
        iconFoodIntake = (TextView)  rootView.findViewById(R.id.riepilogo_food_intake_image);
        iconWater = (TextView)  rootView.findViewById(R.id.riepilogo_water_image);
        iconWeight = (TextView)  rootView.findViewById(R.id.riepilogo_weight_image);

        textSleep = (TextView)  rootView.findViewById(R.id.riepilogo_slept_text);
        textStep = (TextView)  rootView.findViewById(R.id.riepilogo_steps_text);
        textWakeUp = (TextView)  rootView.findViewById(R.id.riepilogo_woke_up_text);
        textCalories = (TextView)  rootView.findViewById(R.id.riepilogo_calories_text);
        textFoodIntake = (TextView)  rootView.findViewById(R.id.riepilogo_food_intake_text);
        textWater = (TextView)  rootView.findViewById(R.id.riepilogo_water_text);
        textWeight = (TextView)  rootView.findViewById(R.id.riepilogo_weight_text);

        iconDetailFoodIntake = (TextView) rootView.findViewById(R.id.riepilogo_food_intake_icon_detail);

    }

    private void setFonts () {

        Typeface iconicTypeface = Fonts.getIconicFont ();
        Typeface mainTypeface = Fonts.getLightFont ();

        mTitleText.setTypeface (mainTypeface);

        textSleep.setTypeface(mainTypeface);
        textWakeUp.setTypeface(mainTypeface);
        textStep.setTypeface(mainTypeface);
        textCalories.setTypeface(mainTypeface);
        textFoodIntake.setTypeface(mainTypeface);
        textWater.setTypeface(mainTypeface);
        textWeight.setTypeface(mainTypeface);

        iconSleep.setTypeface(iconicTypeface);
        iconWakeUp.setTypeface(iconicTypeface);
        iconStep.setTypeface(iconicTypeface);
        iconCalories.setTypeface(iconicTypeface);
        iconFoodIntake.setTypeface(iconicTypeface);
        iconWater.setTypeface(iconicTypeface);
        iconWeight.setTypeface(iconicTypeface);

        iconDetailFoodIntake.setTypeface(iconicTypeface);

    }

    /**
     * Stores the date and loads its record, then fills each row. setWorkouts runs last because its
     * listener uses the adapter field that setWorkoutsText assigns.
     */
    private void setData (LocalDate mainDate) {
        date = mainDate;
        mDataDate = mainDate.toDate();
        // The result can be null; each setter then shows zero or hides its row.
        dataDay = DayData.openDay(mDataDate, context, true);

        setSleptText();
        setWokeUpText();
        setWorkoutsText();
        setStepsText();
        setCaloriesText();
        setFoodIntakeText();
        setWaterText();
        setWeightText();
        setWorkouts();

        isActive = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing the flag makes long presses do nothing until the next setData.
        isActive = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        isActive = false;
        // Resetting this flag here, together with the UI unlock that follows, lets a tap open a
        // workout again after the detail screen returns.
        isActivityStarted = false;
        ((CoreActivity) getActivity()).unlockUiOnUiThread();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Until this point, dates emitted while the fragment is paused still call setData.
        subDate.unsubscribe();
        subDate = null;
    }

    private void setSleptText() {

        // The sleep duration is truncated to whole minutes. Zero or a missing day hides the row.
        sleptMinutes = dataDay == null ? 0 : (int) dataDay.getSleepMinutes();
        // The row is made visible first because an earlier date may have hidden it.
        layoutSleep.setVisibility(View.VISIBLE);

        if (sleptMinutes <= 0) {
            layoutSleep.setVisibility(View.GONE);
            return;
        }
        // The minute count becomes a LocalTime so it can be formatted with the same helper used
        // for clock times.
        LocalTime lt = DateTimeManager.getLocalTimeFromMinutes (sleptMinutes);
        String strTime = DateTimeManager.formatHourFromLocalTimeMins(lt);
        String sleptText = getString (R.string.riepilogo_slept)
                + " " + strTime;
        textSleep.setText(sleptText);

    }

    private void setWokeUpText() {
        layoutWakeUp.setVisibility(View.VISIBLE);

        // The row is hidden when there is no day record or no wake-up time was recorded.
        if (dataDay == null || dataDay.getWakeupTime () == null) {
            layoutWakeUp.setVisibility(View.GONE);
            return;
        }

        wokeUpLocalTime = dataDay.getWakeupTime ().toLocalTime();
        String wokeUpText = getString (R.string.riepilogo_woke_up)
                + " " + DateTimeManager.formatHourFromLocalTimeMins(wokeUpLocalTime);
        textWakeUp.setText(wokeUpText);

    }

    private void setWorkoutsText() {

        ArrayList<ItemSummaryModel> items = new ArrayList<>();
        ItemSummaryModel itemSummary;

        // Without a day record the method returns before replacing the adapter, so the list is
        // left as it was.
        if (dataDay == null) return;

        if (dataDay.getWorkouts(context) != null) {
            for (DayData.WorkoutData wd: dataDay.getWorkouts(context)) {
                workoutMinutes = wd.getDurationMinutes();
                // Splits the duration into hours and minutes. For example, 95 minutes gives 95/60f
                // ≈ 1.58, truncated to 1 hour, leaving 35 minutes, shown as "01:35".
                int hours = (int) (workoutMinutes / 60f);
                int minutes = workoutMinutes - (hours * 60);
                String strHours = String.valueOf(hours);
                // Only single digits are zero-padded; 100 or more hours keep all their digits.
                if (strHours.length() == 1) strHours = "0" + strHours;
                String strMinutes = String.valueOf(minutes);
                if (strMinutes.length() == 1) strMinutes = "0" + strMinutes;
                String strTime = DateTimeManager.formatHourFromLocalTimeMins(wd.getDatetime ().toLocalTime ());
                String workoutType = wd.getActivityType ().getTitle();

                // Registered workouts show their start time and a right arrow and are built with
                // the detail flag true. The others have no arrow and the flag false, so tapping
                // them does nothing.
                if (wd.isRegistered()) {
                    String workoutText = strHours.concat(":").concat(strMinutes) + " "
                            + workoutType + " " + getString(R.string.riepilogo_workout_at) + " " + strTime;
                    itemSummary = new ItemSummaryModel(
                            wd.getWorkoutId(),
                            getString (R.string.iconic_font_cc_stats_runner),
                            workoutText,
                            getString (R.string.iconic_font_h_right_arrow),
                            true);
                } else {
                    String workoutText = strHours.concat(":").concat(strMinutes) + " "
                            + workoutType;
                    itemSummary = new ItemSummaryModel(
                            wd.getWorkoutId(),
                            getString (R.string.iconic_font_cc_stats_runner),
                            workoutText,
                            "",
                            false);
                }
                items.add(itemSummary);
            }
        }

        // A new adapter is built on every redraw, replacing the previous day's list.
        adapter = new ItemSummaryAdapter(context, items);
        rvRiepilogo.setAdapter(adapter);
        rvRiepilogo.setLayoutManager(new LinearLayoutManager(context));
        adapter.notifyDataSetChanged();

    }

    private void setStepsText() {
        // Steps of zero or less hide the row.
        stepsCounter = dataDay == null ? 0 : (int) dataDay.getPedometerSteps();
        layoutStep.setVisibility(View.VISIBLE);

        if (stepsCounter <= 0) {
            layoutStep.setVisibility(View.GONE);
            return;
        }
        String stepsText = String.valueOf(stepsCounter) + " " + getString (R.string.riepilogo_steps);
        textStep.setText(stepsText);
    }

    private void setCaloriesText() {
        // Calories are always shown, as 0 when there is no day record.
        caloriesCounter = dataDay == null ? 0 : (int) dataDay.getCalories();
        layoutCalories.setVisibility(View.VISIBLE);

        String caloriesText = String.valueOf(caloriesCounter) + " " + getString (R.string.riepilogo_calories);
        textCalories.setText(caloriesText);
    }

    private void setFoodIntakeText() {
        foodIntakeCounter = dataDay == null ? 0 : (int) dataDay.getEatenCalorie();
        layoutFoodIntake.setVisibility(View.VISIBLE);

        // The row opens the nutrition summary only when something was eaten; otherwise the detail
        // icon is hidden and the row is not clickable.
        if (foodIntakeCounter > 0)
        {
            layoutFoodIntake.setClickable(true);
            iconDetailFoodIntake.setVisibility(View.VISIBLE);
            layoutFoodIntake.setOnClickListener(v -> {
                Intent i = new Intent (context, SummaryNutritionActivity.class);
                // The date field is read when the row is tapped, so the current date is passed,
                // not the one from when the listener was set.
                i.putExtra("dateView", date);
                startActivity(i);
            });
        } else {
            iconDetailFoodIntake.setVisibility(View.GONE);
            layoutFoodIntake.setClickable(false);
        }

        String foodIntakeText = String.valueOf(foodIntakeCounter) + " " + getString(R.string.summary_nutrition_title);
        textFoodIntake.setText(foodIntakeText);
    }

    private void setWaterText() {
        // stored in millilitres, shown in litres
        waterCounter = dataDay == null ? 0 : dataDay.getDrinkedWater() / 1000f;
        layoutWater.setVisibility(View.VISIBLE);

        // The formatter uses the default locale and NumberFormat's default limit of three fraction
        // digits, so 1.5 may appear as "1.5" or "1,5".
        String waterText = formatter.format(waterCounter);

        waterText = waterText + getString (R.string.core_activity_unit_liter)
                + " " + getString (R.string.user_profile_text_goal_water);
        textWater.setText(waterText);
    }

    private void setWeightText () {
        // An average of zero or less hides the row.
        weightCounter = dataDay == null ? 0 : dataDay.getAvgWeight();
        layoutWeight.setVisibility(View.VISIBLE);

        if (weightCounter <= 0) {
            layoutWeight.setVisibility(View.GONE);
            return;
        }

        String weightText = formatter.format(weightCounter) + " "
                + getString(R.string.profile_2_weight_hint_kg);
        textWeight.setText(weightText);
    }

    /**
     * Registers the tap and long-press handlers on the workout list. The handlers look up items
     * through the adapter field at the moment of the touch.
     */
    private void setWorkouts () {

        // tap opens the workout detail, long press asks to delete it
        rvRiepilogo.addOnItemTouchListener(
                new RecyclerItemClickListener(context, (view, position) -> {
                    // The position is checked against the current adapter, because a removal may
                    // have shortened the list.
                    if (position < adapter.getItemCount()) {
                        ItemSummaryModel item = adapter.getItem(position);
                        // An id of -1 marks an item with no workout; only items built with the
                        // detail flag open the detail screen.
                        if (item.getWorkoutId() != -1 && item.hasDetail()) {
                            // The UI lock set here is released by unlockUiOnUiThread in onStop,
                            // once the new activity covers this one.
                            if (!isActivityStarted) {
                                ((CoreActivity) getActivity()).lockUiOnUiThread();
                                isActivityStarted = true;
                                Intent intent = new Intent (getActivity(), CompletedWorkout.class);
                                intent.putExtra("exerciseId", item.getWorkoutId());
                                intent.putExtra("fromArchive", true);
                                startActivity(intent);
                            }
                        }
                    }
                }, (view, position) -> {
                    // Long presses are ignored while the fragment is paused or a delete dialog is
                    // already showing.
                    if (!isActive) return;
                    if (deleteDlg != null) return;

                    if (position < adapter.getItemCount()) {
                        ItemSummaryModel item = adapter.getItem(position);
                        if (item.getWorkoutId() != -1) {
                            deleteDlg = new AlertDialog.Builder(getActivity())
                                    .setTitle(getString(R.string.riepilogo_delete))
                                    .setMessage(getString(R.string.riepilogo_delete_workout))
                                    .setPositiveButton(getString(R.string.riepilogo_delete), (dialog, which) -> {
                                        dialog.dismiss ();
                                        // The adapter is opened only for the nutrition-goal update
                                        // and closed right after it.
                                        databaseAdapter.open();
                                        // The day's serial and the workout id tell the database
                                        // which day's goal to adjust for the removed workout.
                                        databaseAdapter.updateNutritionGoalAfterDeleteWorkout(dataDay.getSerial(), item.getWorkoutId());
                                        databaseAdapter.close();
                                        DayData.deleteWorkoutWithId(item.getWorkoutId());
                                        // Removing the single row and notifying it keeps the list
                                        // in step without rebuilding it before the refresh below.
                                        adapter.removeItem(position);
                                        adapter.notifyItemRemoved(position);
                                        // The day is reloaded because deleting the workout changes
                                        // the day's totals; setCaloriesText then redraws that row
                                        // straight away.
                                        dataDay = DayData.openDay(mDataDate, context, true);
                                        setCaloriesText ();
                                        // This fragment is itself subscribed, so emitting the same
                                        // date runs setData again and rebuilds every row, and
                                        // other subscribers refresh too.
                                        dateOb.onNext(date);
                                        // Clearing the field lets the next long press open a new
                                        // dialog.
                                        deleteDlg = null;
                                    })
                                    .setNegativeButton(getString(R.string.riepilogo_delete_cancel), (dialog, which) -> {
                                        dialog.dismiss ();
                                        deleteDlg = null;
                                    })
                                    .show ();
                        }
                    }
                })
        );


    }

}
