package it.brilavik.golife.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import bluetooth.grafici.charts.SleepChartDataSource;
import bluetooth.grafici.charts.SleepChartView;
import bluetooth.grafici.charts.SleepChartViewData;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.hookedonplay.decoviewlib.DecoView;

import database.DatabaseAdapter;
import database.DayData;

import it.brilavik.golife.Fonts;
import it.brilavik.golife.R;
import it.brilavik.golife.hrcamera.HRCameraWelcomeActivity;
import it.brilavik.golife.menu.UserProfile;
import it.brilavik.golife.workoutnew.AddNewWorkout;
import it.brilavik.golife.workoutnew.InProgressWorkout;
import it.brilavik.golife.workoutnew.SensorPod;
import it.brilavik.golife.workoutnew.SpinAdapter;
import it.brilavik.golife.workoutnew.TextToSpeechService;
import it.brilavik.golife.workoutnew.WorkoutDescriptor;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;

import timber.log.Timber;

import utils.DateTimeManager;

/**
 * A simple {@link Fragment} subclass
 */
public class CoreFragment extends Fragment implements OnMapReadyCallback, LocationListener {
    View viewSport;
    private Context context;
    private UserProfile userProfile;
    private ItemAdapter adapter;
    private TextView buttonReset;
    private boolean isNutrition = false, isActivity = false, isBalance = false, isWater = false, isSleep = false, isSleepChart = false, isSport = false, isSyncing;
    private Button buttonMoon;
    private Button buttonMore;
    private Button buttonSync;
    private Button buttonMeal;
    private Button buttonStartWorkout;
    private Button buttonWater;
    private TextView awakeValue;
    private TextView deepSleepValue;
    private TextView lightSleepValue;
    private TextView textSportSelected;
    private TextView totalValue;
    private TextView balanceValueDaily;
    private TextView balanceValuePhysicalActivity;
    private TextView balanceValueFoodIntake;
    private TextView balanceValueBmr;
    private TextView textWaterLinear;
    private TextView glassEmptyAdded;
    private TextView glassEmptyGoal;
    private TextView goalTextView;
    private TextView numberGlassDrank;
    private TextView numberGlassToDrink;
    private SleepChartView sleepChartView;
    private ConstraintLayout layoutWater;
    private LinearLayout verticalLinearLayoutSleep1, layoutWaterTwoGlass, layoutBalanced, layoutSleepDecoView, layoutSport;
    private ConstraintLayout layoutSleep;
    private ConstraintLayout layoutBackgroundSport;
    private ConstraintLayout layoutUpActivityNutrition;
    private ConstraintLayout layoutDownToClose;
    private RelativeLayout sleepChartLayout;
    RecyclerView rvWaterGlass;
    private FrameLayout mHeartRateCameraClick;
    private float valueGoalDrank = 0;
    private float valueBmr = 0;
    private float valueBurned = 0;
    private float valueNutrition = 0;
    private float valueDrank = 0;
    private int valueOfYourGlass;
    private View goalLine;
    private LinearLayout linearLayoutProgressBar;
    private DecoView decoViewSync;
    NumberFormat formatter2;
    LocalDate dateOpen;
    WaterAdapter waterAdapter;
    WorkoutDescriptor[] mWorkouts = null;
    WorkoutDescriptor workoutChosen = null;
    private FrameLayout layoutMap;
    DayData dataDay = null;
    Bundle args;
    private TextView sleepFromLabel;
    private TextView sleepToLabel;
    private int positionWorkout=0;
    private DatabaseAdapter mDatabaseAdapter;

    public static final SystemRequirementChecker[] connectivityCheckers = {
            new SystemRequirementChecker.LocationServices(),
            new SystemRequirementChecker.Bluetooth(),
            new SystemRequirementChecker.LocationPermission(),
            new SystemRequirementChecker.BluetoothPermission()
    };
    private int indexSync;

    private void setListener() {
        context.startService(new Intent(getActivity(), TextToSpeechService.class));

        buttonReset.setOnClickListener(v -> {
            resetLayout();
        });

        buttonWater.setOnClickListener(v -> {
            isWater = true;
            layoutDownToClose.setClickable(true);

            buttonReset.setVisibility(View.VISIBLE);

            layoutUpActivityNutrition.setVisibility(View.GONE);
            layoutWater.setVisibility(View.VISIBLE);

            int numberOfGlassToDraw = ((int) valueGoalDrank / valueOfYourGlass);

            textWaterLinear.setText(formatter2.format(valueDrank / 1000).concat(" ").concat(getString(R.string.core_activity_unit_liter)).concat(" / ").concat(formatter2.format(valueGoalDrank / 1000)).concat(" ").concat(getString(R.string.core_activity_unit_liter)));

            /*
             * Draw one glass per portion while at least one more glass is missing and
             * the goal fits in ten glasses, otherwise show the two-glass -/+ layout
             * */
            if (valueDrank < valueGoalDrank && numberOfGlassToDraw <= 10 && valueGoalDrank - valueDrank >= valueOfYourGlass) {
                setGlassInLayout(numberOfGlassToDraw, valueOfYourGlass);
                rvWaterGlass.setVisibility(View.VISIBLE);
                layoutWaterTwoGlass.setVisibility(View.GONE);
                for (int i = (int) (valueDrank / valueOfYourGlass); i < waterAdapter.getItemCount(); i++) {
                    waterAdapter.getItem(i).setEmpty(false);
                }
                setListenerWaterLayout();
            } else {
                rvWaterGlass.setVisibility(View.GONE);
                layoutWaterTwoGlass.setVisibility(View.VISIBLE);
                numberGlassDrank.setText(" - ");
                numberGlassToDrink.setText(" + ");
                setListenerWaterTwoGlass();
                setListenerWaterLayout();
            }

        });

        buttonMoon.setOnClickListener(v -> {
            layoutDownToClose.setClickable(true);

            layoutUpActivityNutrition.setVisibility(View.GONE);

            buttonReset.setVisibility(View.VISIBLE);

            //load the sleep-data
            if (dataDay != null && dataDay.getSleepMinutes() > 0 && dataDay.getSleepMonitorSleepTime() != null && dataDay.getSleepMonitorWakeupTime() != null) {
                Timber.e("pipipupu");
                // disable the viewPager swiping
                ((CoreActivity) getActivity()).viewPager.setScrollEnabled(false);
                isSleepChart = true;
                sleepChartLayout.setVisibility(View.VISIBLE);
                updateSleepValues();
                setupSleepChartView();

                buttonReset.bringToFront();
            }
            //if we don't have sleep data we load the old code
            else {
                isSleep = true;
                layoutSleep.setVisibility(View.VISIBLE);
                setDecoViewSleep();

                if (verticalLinearLayoutSleep1 == null) {
                    createTextCenterSleep();
                }
                setValueSleep();
            }
        });
        buttonMore.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), AddNewWorkout.class);
            intent.putExtra("date_to_add", dateOpen.toString());
            intent.putExtra("day_serial", dataDay==null? -1 : dataDay.getSerial());
            startActivity(intent);
        });
        buttonSync.setOnClickListener(v -> {
            if (isActivity || isNutrition || isSleep || isWater || isBalance || isSleepChart) {
                resetFragmentView(true);
            }
            if (doIHaveDevicesToSyncWith()) {
                SystemRequirementsActivity.ifRequirementsMet(
                        connectivityCheckers,
                        "SystemRequirementsActivity.firstAccess",
                        getActivity(),
                        () -> {
                            addAnimation(
                                    decoViewSync,
                                    indexSync,
                                    20f,
                                    100,
                                    ContextCompat.getColor(context, R.color.colorGlobalGreen)
                            );
                            startSync();
                        }
                );
            } else {
                Toast.makeText(context, getString(R.string.core_button_connection_failed), Toast.LENGTH_SHORT).show();
            }
        });
        buttonMeal.setOnClickListener(v -> {
            ((CoreActivity) getActivity()).openChooseMealFragment();
        });
        linearLayoutProgressBar.setOnClickListener(v -> {
            layoutDownToClose.setClickable(true);
            isBalance = true;
            layoutUpActivityNutrition.setVisibility(View.GONE);
            layoutBalanced.setVisibility(View.VISIBLE);
            buttonReset.setVisibility(View.VISIBLE);

            balanceValueBmr.setText("-".concat(String.valueOf((int) valueBmr)));
            balanceValuePhysicalActivity.setText("-".concat(String.valueOf((int) valueBurned)));
            balanceValueFoodIntake.setText("+".concat(String.valueOf((int) valueNutrition)));

            float finalBalance = -valueBmr - valueBurned + valueNutrition;
            if (finalBalance > 0) {
                balanceValueDaily.setText("+ ".concat(String.valueOf((int) (finalBalance))));
            } else {
                balanceValueDaily.setText(String.valueOf((int) (finalBalance)));
            }
        });
        buttonStartWorkout.setOnClickListener(v -> {
            if (workoutChosen != null) {
                SensorPod pod = SensorPod.instance();
                textSportSelected.getText();
                pod.setWorkoutType(workoutChosen.getAid());
                Intent intent = new Intent(context, InProgressWorkout.class);

                if (args.getBoolean("startW")) {
                    intent.putExtra("startW", true);
                }

                startActivity(intent);
            }
        });
        layoutDownToClose.setOnClickListener(v -> {
            layoutDownToClose.setClickable(false);

            buttonReset.setVisibility(View.GONE);
            resetLayout();
        });

        layoutSport.setOnClickListener(v -> {
                    viewSport = getActivity().getLayoutInflater().inflate(R.layout.view_sport_selection, null);

                    //Creating the adapter instance with the workout list
                    SpinAdapter adapter = new SpinAdapter(context,
                            android.R.layout.simple_spinner_dropdown_item, mWorkouts, positionWorkout);

                    //Getting the instance of ListView and setting the adapter in it.
                    final ListView list = (ListView) viewSport.findViewById(R.id.view_selection_list);
                    list.setAdapter(adapter);
                    list.setSelection(0);

                    // Create our header.
                    final View listHeader = new RelativeLayout(context);

                    final FrameLayout progressBar = (FrameLayout) viewSport.findViewById(R.id.view_sport_gradient_layout);
                    final ConstraintLayout linearLayout = (ConstraintLayout) getActivity().findViewById(R.id.core_activity_layout);

                    final long[] workoutToStart = new long[1];

                    linearLayout.addView(viewSport);
                    isSport = true;
                    new Handler(Looper.getMainLooper()).post(new Runnable() {

                        @Override
                        public void run() {

                            // Measure the size of our progressBar so we can modify its...
                            // ... height so whenever we scroll it works correctly
                            listHeader.setMinimumHeight(progressBar.getHeight());
                            list.addHeaderView(listHeader);
                            list.smoothScrollToPosition(positionWorkout + 1);
                        }
                    });
                    list.setOnItemClickListener((parent, view, position, id) -> {
                        for (int i = 1; i < adapter.getCount(); i++) {
                            if (list.getChildAt(i) != null) {
                                list.getChildAt(i).setBackgroundColor(ContextCompat.getColor(context, R.color.white));
                            }
                        }
                        view.setBackgroundColor(ContextCompat.getColor(context, R.color.colorRedActivity));
                        workoutToStart[0] = id;
                        new Handler(Looper.getMainLooper()).postDelayed(() -> linearLayout.removeView(viewSport), 500);
                        isSport = false;
                        textSportSelected.setText(mWorkouts[(int) workoutToStart[0]].getTitle());
                        workoutChosen = mWorkouts[(int) workoutToStart[0]];
                            if(workoutChosen.isUsesGps() && checkGps()) {
                                layoutBackgroundSport.setBackgroundColor(Color.parseColor("#33000000"));
                                layoutMap.setVisibility(View.VISIBLE);
                            }
                            else {
                                layoutMap.setVisibility(View.INVISIBLE);
                                layoutBackgroundSport.setBackground(workoutChosen.getPhoto());
                            }
                        positionWorkout = position-1;
                    });

                    final Button buttonQuit = (Button) viewSport.findViewById(R.id.view_selected_button_exit);
                    buttonQuit.setTypeface(Fonts.getIconicFont());
                    buttonQuit.bringToFront();

                    buttonQuit.setOnClickListener(v1 -> {
                        isSyncing = false;
                        new Handler(Looper.getMainLooper()).postDelayed(() -> linearLayout.removeView(viewSport), 500);
                    });
                }
        );

        layoutSleepDecoView.setOnClickListener(v->{
            showSleepDialog();
        });

        mHeartRateCameraClick.setOnClickListener(v -> startActivity(new Intent(getActivity(), HRCameraWelcomeActivity.class)));
    }

    private void onSyncNotificationClicked() {
        if (isActivity || isNutrition || isSleep || isWater || isBalance || isSleepChart) {
            resetFragmentView(true);
        }
        if (doIHaveDevicesToSyncWith()) {
            SystemRequirementsActivity.ifRequirementsMet(
                    connectivityCheckers,
                    "SystemRequirementsActivity.firstAccess",
                    getActivity(),
                    () -> {
                        addAnimation(
                                decoViewSync,
                                indexSync,
                                20f,
                                100,
                                ContextCompat.getColor(context, R.color.colorGlobalGreen)
                        );
                        startSync();
                    }
            );

        } else {
            Toast.makeText(context, getString(R.string.core_button_connection_failed), Toast.LENGTH_SHORT).show();
        }
    }
    private void updateSleepValues() {
        for(DayData.SleepData s : dataDay.sleepData()){
            Timber.d("Slept for %s minutes, quality %s" ,s.getDuration(), s.getStatus());
        }

        if(dataDay.getSleepMonitorSleepTime() != null || dataDay.getSleepMonitorWakeupTime() != null){
            sleepFromLabel.setText(String.format(Locale.getDefault(), "%s %02d:%02d",
                    getString(R.string.bottom_bar_sleep_da),
                    dataDay.getSleepTime().toLocalTime().getHourOfDay(),
                    dataDay.getSleepTime().toLocalTime().getMinuteOfHour()));
            sleepToLabel.setText(String.format(Locale.getDefault(), "%s %02d:%02d",
                    getString(R.string.bottom_bar_sleep_fino_a),
                    dataDay.getWakeupTime().toLocalTime().getHourOfDay(),
                    dataDay.getWakeupTime().toLocalTime().getMinuteOfHour()));
        }
        if(dataDay.getSleepMonitorLightSleepMinutes() > 0 && dataDay.getSleepMonitorLightSleepMinutes() < (24 * 60)) {
            LocalTime lightSleepTime = DateTimeManager.getLocalTimeFromMinutes((int) dataDay.getSleepMonitorLightSleepMinutes());
            String lightSleepValueString = String.format(Locale.getDefault(), "%02d:%02d", lightSleepTime.getHourOfDay(), lightSleepTime.getMinuteOfHour());
            lightSleepValue.setText(lightSleepValueString);
        }
        if(dataDay.getSleepMonitorDeepSleepMinutes() > 0 && dataDay.getSleepMonitorDeepSleepMinutes() < (24 * 60)) {
            LocalTime deepSleepTime = DateTimeManager.getLocalTimeFromMinutes((int) dataDay.getSleepMonitorDeepSleepMinutes());
            String deepSleepValueString = String.format(Locale.getDefault(), "%02d:%02d", deepSleepTime.getHourOfDay(), deepSleepTime.getMinuteOfHour());
            deepSleepValue.setText(deepSleepValueString);
        }
        if (dataDay.getSleepMonitorLightSleepMinutes() < (24 * 60) && dataDay.getSleepMonitorDeepSleepMinutes() < (24 * 60)){
            int totalMinutes = (int)dataDay.getSleepMonitorLightSleepMinutes() + (int)dataDay.getSleepMonitorDeepSleepMinutes();
            String hours = String.valueOf(totalMinutes / 60);
            String minutes = String.valueOf(totalMinutes % 60);
            //devono essere minimo a 2 cifre
            hours = hours.length() == 1 ? "0"+hours : hours;
            minutes = minutes.length() == 1 ? "0"+minutes : minutes;
            String totalSleepValueString = String.format("%s:%s", hours, minutes);
            totalValue.setText(totalSleepValueString);
        }
    }

    private void setupSleepChartView() {
        LocalDateTime sleepTime = dataDay.getSleepMonitorSleepTime();
        LocalDateTime wakeupTime = dataDay.getSleepMonitorWakeupTime();
        List<DayData.SleepData> data = dataDay.sleepData();

        //use the sleepTimes to fetch the HR values
        mDatabaseAdapter.open();
        ArrayList<HashMap<String, String>> hrData = mDatabaseAdapter.getAllHRForSleep(sleepTime, wakeupTime);
        mDatabaseAdapter.close();
        //make the structure for the chartview
        SleepChartViewData sleepChartViewData = new SleepChartViewData(sleepTime, wakeupTime, hrData, data);

        //give the chartview a reference to the structure needed to build a chart
        sleepChartView.setStructure(sleepChartViewData);
        //set the chartview to be able to calculate the info when touched
        sleepChartView.setOnTouchEnabled(true);

        int awakeMinutes = sleepChartViewData.getAwakeMinutes();
        String awakeHours = String.valueOf(awakeMinutes / 60);
        String awakeMinutesString = String.valueOf(awakeMinutes % 60);
        //devono essere minimo a 2 cifre
        awakeHours = awakeHours.length() == 1 ? "0"+awakeHours : awakeHours;
        awakeMinutesString = awakeMinutesString.length() == 1 ? "0"+awakeMinutesString : awakeMinutesString;
        String awakeValueString = String.format("%s:%s", awakeHours, awakeMinutesString);
        awakeValue.setText(awakeValueString);

        sleepChartView.setContainingLayout(sleepChartLayout);
        sleepChartView.setDataSource(new SleepChartDataSource(sleepChartViewData));

        //fill the text that rapresents the goal
        String goalHoursString = String.valueOf(userProfile.getSleepGoalHours(context));
        String goalMinutesString = String.valueOf(userProfile.getSleepGoalMinutes(context));
        //devono essere minimo a 2 cifre
        goalMinutesString = goalMinutesString.length() == 1 ? "0"+goalMinutesString : goalMinutesString;
        String goalValueString = String.format("%s %s:%s", getString(R.string.core_activity_sleep_actual), goalHoursString, goalMinutesString);
        goalTextView.setText(goalValueString);

        ViewTreeObserver viewTreeObserver = sleepChartLayout.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new                                    ViewTreeObserver.OnGlobalLayoutListener(){
            @Override
            public void onGlobalLayout() {
                sleepChartLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                //fix the text that rapresents the goal depending on the position of the "sonno" label
                //the label will be placed at the side of the goal line, relative to the wakeup time
                int goalX;
                if(sleepChartViewData.hasReachedGoal()){
                    goalX = sleepChartView.getGoalXCoordinate() - goalTextView.getWidth() + sleepChartView.getLeftColumnWidth();
                }
                else {
                    goalX = (int) sleepChartView.getX() + sleepChartView.getWidth() - goalTextView.getWidth();
                }

                goalTextView.setX(goalX);

                //fix the line for the goal
                int goalTop = sleepChartView.getChartTopY();
                int goalBottom = (int)goalTextView.getY() + goalTextView.getHeight();
                int goalLeft = (int)goalTextView.getX() + goalTextView.getWidth();
                goalLine.setX(goalLeft);
                goalLine.setY(goalTop);

                RelativeLayout.LayoutParams lineParams = (RelativeLayout.LayoutParams)goalLine.getLayoutParams();
                lineParams.height = goalBottom - goalTop;
                goalLine.setLayoutParams(lineParams);


                ViewCompat.setTranslationZ(sleepToLabel, 10f);
            }
        });
    }

    private void setListenerWaterTwoGlass() {
        valueOfYourGlass = userProfile.getGlassWater(context);
        glassEmptyAdded.setOnClickListener(v -> {
            valueDrank = valueDrank + valueOfYourGlass;
            saveWaterDrank(valueDrank);
        });
        glassEmptyGoal.setOnClickListener(v -> {
            valueDrank = valueDrank - valueOfYourGlass;
            if (valueDrank < 0) {
                valueDrank = 0;
            }
            saveWaterDrank(valueDrank);
        });
    }

    private void saveWaterDrank(float v) {
        textWaterLinear.setText(formatter2.format(v / 1000).concat(" ").concat(getString(R.string.core_activity_unit_liter)).concat(" / ").concat(formatter2.format(valueGoalDrank / 1000)).concat(" ").concat(getString(R.string.core_activity_unit_liter)));
        mDatabaseAdapter.open();
        mDatabaseAdapter.updateDayWaterDrank(dataDay.getSerial(), (int) v);
        mDatabaseAdapter.close();
        dataDay.setDrinkedWater((int)v);
        layoutDownToClose.setClickable(true);
    }
}
