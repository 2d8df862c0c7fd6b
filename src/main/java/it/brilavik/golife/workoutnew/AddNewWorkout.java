package it.brilavik.golife.workoutnew;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.google.firebase.analytics.FirebaseAnalytics;

import database.DatabaseAdapter;
import database.DayData;

import it.brilavik.golife.Fonts;
import it.brilavik.golife.GoLifeApplication;
import it.brilavik.golife.GoogleApiClientClass;
import it.brilavik.golife.R;
import it.brilavik.golife.main.CoreActivity;
import it.brilavik.golife.menu.NutritionGoal;
import it.brilavik.golife.menu.UserProfile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;

import timber.log.Timber;

import utils.DateTimeManager;

/**
 * Screen for logging a finished workout by hand on the date passed in the intent. The user picks
 * the activity, intensity and duration, and the screen shows the estimated kcal before the workout
 * is saved.
 */
public class AddNewWorkout extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    private static final String TAG = "GoLife";
    /**
     * Intent extra holding the target day as an ISO date string; it is read with LocalDate.parse.
     */
    private static final String DATE_TO_ADD = "date_to_add";
    /**
     * Intent extra with the day's serial; 0 (the default) means the day row does not exist yet.
     */
    private static final String DAY_SERIAL = "day_serial";
    //Views references
    private Toolbar mToolbar;
    private TextView mToolbarTitle;
    private TextView mToolbarLogoIcon;

    private TextView mActivityTypeTextView;
    private Spinner mActivityTypeSpinner;
    private TextView mIntensityTextView;
    private SeekBar mIntensitySeekbar;
    private TextView mDurationTextView;
    private TextView mDurationCounterTextView;
    private SeekBar mDurationSeekbar;
    private TextView mCaloriesTextView;
    private TextView mCaloriesCounterTextView;
    private TextView mCaloriesImage;
    private Button mAddBtn;
    private FrameLayout mLayoutAdd;

    //DB Adapter
    private DatabaseAdapter databaseAdapter;
    //Spinner Adapter
    private SpinAdapter mSpinnerAdapter;

    WorkoutDescriptor workoutChosen = null;
    private String activityIdGoogleFit;
    private String titleWorkout;
    private long startTime;
    private long endTime;
    private int mWorkoutIntensity = 0;
    private int mWorkoutTotalDurationInMinutes = 0;
    private int daySerial;
    private LocalDate localDate;
    private Calendar cal;
    private int mWorkoutCalories = 0;
    WorkoutDescriptor[] mWorkouts = null;
    private int hourStartWorkout = -1;
    private Context context;
    private UserProfile userProfile;

    private GoogleApiClientClass googleApiClientClass;

    FirebaseAnalytics firebaseAnalytics;

    /**
     * Shared by both seekbars and routed by view id, so both must keep the ids matched below.
     */
    SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            switch (seekBar.getId()) {
                case R.id.workout_add_duration_seekbar:
                    // Each progress step is 5 minutes. For example, progress 15 gives 75 minutes,
                    // shown as 01:15.
                    float minutesTotal = (float) (i * 5);

                    int hour = (int) (minutesTotal / 60);
                    int minutes = (int)(minutesTotal % 60);

                    mWorkoutTotalDurationInMinutes = (int) DateTimeManager.getMinutesFromHoursMinutes(hour, minutes);
                    Timber.d("hour: %s minutes:%s totalMin:%s", hour, minutes, mWorkoutTotalDurationInMinutes);

                    // this will pad left a zero if the number of hours or minutes is one digit
                    String text = String.format(Locale.getDefault(), "%02d:%02d", hour, minutes);
                    //set title of duration in seekbar
                    mDurationCounterTextView.setText(text);
                    updateCalories(true, mWorkoutTotalDurationInMinutes, mWorkoutIntensity);
                    // The add button appears only after the duration has been moved; the click
                    // handler still ignores a zero duration.
                    mLayoutAdd.setVisibility(View.VISIBLE);
                    break;
                case R.id.workout_add_intensity_seekbar:
                    // updateCalories only maps progress 0, 1 and 2 to a MET value.
                    mWorkoutIntensity = i;
                    updateCalories(true, mWorkoutTotalDurationInMinutes, mWorkoutIntensity);
                    break;
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            //not used
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            //not used
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Draws edge to edge; the insets listener below keeps the toolbar and add button clear of
        // the system bars.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        setContentView(R.layout.activity_workout_add);

        WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
        if (controller != null) {
            controller.setAppearanceLightStatusBars(true);
        }

        //Getting received parameter
        String dateToAdd = getIntent().getStringExtra(DATE_TO_ADD);
        // A value of 0 or less makes saveInfoInDb create the day before inserting.
        daySerial = getIntent().getIntExtra(DAY_SERIAL, 0);
        //convert string to localdate
        localDate = LocalDate.parse(dateToAdd);


        Fonts.init(getResources());
        context = getApplicationContext();
        userProfile = new UserProfile();
        //Get a Database instance
        databaseAdapter = new DatabaseAdapter(this);

        //Inizialize Google API Client object
        if (GoogleApiClientClass.isGoogleFitInstalled())
            googleApiClientClass = GoogleApiClientClass.getInstance().initializeGoogleApiClient(this, context);

        //Obtain the FirebaseAnalytics instance.
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Must run before the insets listener and the setters below, which all use these fields.
        getViewsReferences();

        // Handle top window insets for the whole layout
        ViewCompat.setOnApplyWindowInsetsListener(
                findViewById(android.R.id.content),
                (v, windowInsets) -> {
                    Insets systemBars = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());

                    // Apply inset only as top margin for toolbar area (keep background full-screen)
                    ViewGroup.MarginLayoutParams tbLp = (ViewGroup.MarginLayoutParams) mToolbar.getLayoutParams();
                    tbLp.topMargin = systemBars.top;
                    mToolbar.setLayoutParams(tbLp);

                    // Apply inset only as bottom margin for add/save container so it stays above system bars
                    ViewGroup.MarginLayoutParams addLp = (ViewGroup.MarginLayoutParams) mLayoutAdd.getLayoutParams();
                    addLp.bottomMargin = systemBars.bottom;
                    mLayoutAdd.setLayoutParams(addLp);

                    // Consumed here, so child views do not pad for the system bars a second time.
                    return WindowInsetsCompat.CONSUMED;
                }
        );

        //Toolbar
        setToolbar();
        setToolbarTitle();
        setToolbarIcon();
        //Set fonts
        setFonts();
        //Set SeekBar color and listener
        setSeekBarColor();
        setSeekBarListener();

        //Instantiate the array for Activity list
        mWorkouts = new WorkoutDescriptor[WorkoutDescriptor.allWorkouts().length];

        databaseAdapter.open();
        //Read Activity order from db
        ArrayList<Integer> workoutsOrderFromPrefList = databaseAdapter.getOrderWorkout();
        //List for activities to sort
        ArrayList<WorkoutDescriptor> workoutsToSort = new ArrayList<>();
        //Add  all activities from WorkoutDescriptor
        workoutsToSort.addAll(Arrays.asList(WorkoutDescriptor.allWorkouts()));

        databaseAdapter.close();
        //Create mWorkouts, the array with the workouts sorted and ready for set the adapter for spinner
        //If the list is not empty, put the ordered activities first
        int lastOrderPosition = 0;
        if (!workoutsOrderFromPrefList.isEmpty()) {
            for (Integer integer : workoutsOrderFromPrefList) {
                // Workouts in the saved order come first in the spinner, in that order.
                mWorkouts[lastOrderPosition] = WorkoutDescriptor.getWorkoutDescriptor(integer);
                lastOrderPosition++;
            }
            //Remove the ordered activities from the list, so only the remaining ones have to be sorted
            workoutsToSort.removeAll(Arrays.asList(mWorkouts));
        }

        //Order the remaining activities by title
        Collections.sort(workoutsToSort, WorkoutDescriptor.WorkoutTitleComparator);
        //Append the sorted activities to the array for spinner
        for (WorkoutDescriptor workoutDescriptor : workoutsToSort) {
            //Copy in mWorkouts array
            mWorkouts[lastOrderPosition] = workoutDescriptor;
            lastOrderPosition++;
        }

        //Set the adapter for spinner, that is SpinAdapter where we put the list of activities, the array with them, but
        //with the order, activity with order to the top
        mSpinnerAdapter = new SpinAdapter(this, android.R.layout.simple_spinner_item, mWorkouts, -1);
        mActivityTypeSpinner.setAdapter(mSpinnerAdapter);
        mActivityTypeSpinner.setOnItemSelectedListener(this);

        //At first I cannot select a workout (for this I will have to select the activity in spinner)
        mDurationSeekbar.setEnabled(false);
        mIntensitySeekbar.setEnabled(false);
        //Set the counter of calories with TextView for calories not activated, empty and at 0
        updateCalories(false, 0, 0);
        //Disable add and save layout button
        mLayoutAdd.setVisibility(View.INVISIBLE);

        //When click on button
        mAddBtn.setOnClickListener(v -> {
            // A zero duration is ignored, so nothing is saved or sent.
            if (mWorkoutTotalDurationInMinutes > 0) {
                //Instantiate a Calendar object that represents now-time
                cal = Calendar.getInstance();
                // The chosen day is combined with the current clock time, so the workout is
                // recorded as ending now on that day.
                Date day = localDate.toLocalDateTime(LocalTime.now()).toDate();
                cal.setTime(day);
                //Get the end time in millis from the calendar (localDate is initialized at the open of this Activity getting the extra passed with Intent)
                endTime = cal.getTimeInMillis();
                //Subtracting time (in millisec) in display at the endTime millis, obtaining the start time, in startTime
                startTime = endTime - (mWorkoutTotalDurationInMinutes * 60000);
                // Local hour of the start, used to build the Google Fit session title.
                hourStartWorkout = new Date(startTime).getHours();

                //Insert the info of workout in DB
                saveInfoInDb();

                //Send info about the workout to GoogleFit
                if (GoogleApiClientClass.isGoogleApiAccessible() && googleApiClientClass.isGoogleClientConnected()) {
                    //Get title for session
                    String titleActivityForGoogleFit = GoogleApiClientClass.getInstance().getTitleActivity(startTime, hourStartWorkout);
                    //Get ActivityID for session
                    String activityIdForGoogleFit = GoogleApiClientClass.getInstance().getActivityId(workoutChosen.getAid());
                    GoogleApiClientClass.SessionParams params = new GoogleApiClientClass.SessionParams(startTime, endTime, mWorkoutCalories, titleActivityForGoogleFit, activityIdForGoogleFit, new ArrayList<>(), 0);
                    new GoogleApiClientClass.SessionTask().execute(params);
                }
                //Message to user after adding the workout
                Toast.makeText(AddNewWorkout.this, getResources().getString(R.string.workout_add_save_msg), Toast.LENGTH_SHORT).show();

                //Go to CoreActivity and close the activities of this task
                Intent intentNewWorkout = new Intent(getApplicationContext(), CoreActivity.class);
                startActivity(intentNewWorkout);
                // Clears this task's stack so Back does not return here; the analytics code below
                // still runs because finishing is not immediate.
                finishAffinity();

                //Parameters of the analytics event
                Bundle fireBaseParam = new Bundle();
                fireBaseParam.putString("workout_channel", "Added_by_user");
                // The English title keeps the analytics values the same in every app language.
                fireBaseParam.putString("workout_type", workoutChosen.getTitleEnglish()); //Send the English title
                fireBaseParam.putString("workout_duration", String.valueOf(mWorkoutTotalDurationInMinutes));
                fireBaseParam.putString("workout_kcal", String.valueOf(mWorkoutCalories));
                GoLifeApplication.sendFireBaseAnalyticsEvent("new_workout", fireBaseParam);
            }
        });
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // A Spinner also reports its initial selection after layout, so this runs once without
        // user input and sets workoutChosen.
        workoutChosen = mSpinnerAdapter.getItem(position);
        workoutChosen.getAid();

        //Activate seekbar for the workout
        mIntensitySeekbar.setEnabled(true);
        mDurationSeekbar.setEnabled(true);
        // Recomputes kcal with the new workout's MET values and the current slider positions.
        updateCalories(true, mWorkoutTotalDurationInMinutes, mWorkoutIntensity);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        //not used
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        GoLifeApplication.sendFireBaseAnalyticsScreen(this, "WRK.Workout.Add", null);
    }

    /*
    When adding a workout, its information is saved in the db and the daily goals are updated
    */
    private void saveInfoInDb() {
        //Current date and time
        LocalDateTime now = new LocalDateTime();
        // Current time on the chosen day, used as the exercise timestamp.
        localDate.toLocalDateTime(LocalTime.now());
        //Get exercise
        int idActivity = workoutChosen.getAid();
        // Despite the name, this is the duration in minutes; the kcal figure is mWorkoutCalories.
        double caloriesForWorkout = mWorkoutTotalDurationInMinutes;

        NutritionGoal nutritionGoal = new NutritionGoal();
        float proteinFactor = nutritionGoal.getProteinCorrection(userProfile.getProteinGoal(context));

        long proteinGoal = 0;
        //If the day is not created yet
        if (daySerial <= 0) {
            daySerial = DayData.openDay(localDate.toDate(), context, true).getSerial();
            // The protein goal is computed the same way in both branches, from the weight and the
            // protein correction factor.
            proteinGoal = (long) nutritionGoal.getProteinNeed(userProfile.getPeso(context), proteinFactor);
        } else {
            DayData.openDay(localDate.toDate(), context, false);
            proteinGoal = (long) nutritionGoal.getProteinNeed(userProfile.getPeso(context), proteinFactor);
        }

        // The adapter is opened only around these writes and closed right after.
        databaseAdapter.open();
        databaseAdapter.insertExerciseAddWorkout(daySerial, 0, now.toString(), idActivity, caloriesForWorkout, mWorkoutCalories);
        databaseAdapter.updateDayWithExerciseInfos(daySerial, (int) caloriesForWorkout, mWorkoutCalories);
        databaseAdapter.close();

        //updates daily goals
        nutritionGoal.updateDailyGoals(mWorkoutCalories, daySerial, proteinGoal);
    }

    /*
    Initialize seekbar color
    */
    private void setSeekBarColor() {
        // MULTIPLY tints the track but keeps its shading; SRC_IN repaints the thumb grey but keeps
        // its shape.
        mIntensitySeekbar.getProgressDrawable().setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorGlobalGreen), PorterDuff.Mode.MULTIPLY));
        mIntensitySeekbar.getThumb().setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorGlobalLightGrey), PorterDuff.Mode.SRC_IN));
        mDurationSeekbar.getProgressDrawable().setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorGlobalGreen), PorterDuff.Mode.MULTIPLY));
        mDurationSeekbar.getThumb().setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorGlobalLightGrey), PorterDuff.Mode.SRC_IN));
    }


    /*
    Initialize seekbar listener
    */
    private void setSeekBarListener() {
        mIntensitySeekbar.setOnSeekBarChangeListener(seekBarListener);
        mDurationSeekbar.setOnSeekBarChangeListener(seekBarListener);
    }

    /*
    updateCalories
    @param flag, when false the calories counter shows 0 (e.g. before an activity is selected),
    when true the calories are calculated from total duration and intensity.
    */
    private void updateCalories(boolean flag, int totalDuration, int intensity) {
        int duration = totalDuration;
        float sliderIntensityFactor = 0;
        //Set the intensity
        if (intensity == 1)
            sliderIntensityFactor = 0.5f;
        if (intensity == 2)
            sliderIntensityFactor = 1.0f;

        //If flag is true
        if (flag) {
            //If total time is bigger than 0
            if (duration > 0) {
                //MET value interpolated by intensity
                float ratingFactor = 0;
                if (intensity == 0) {
                    ratingFactor = workoutChosen.getLowIntensityMET();
                } else if (intensity == 1) {
                    float activityLowIntensityMet = workoutChosen.getLowIntensityMET();
                    float activityRangeMidIntensityMet = workoutChosen.getMidIntensityMET() - workoutChosen.getLowIntensityMET();
                    // At intensity 1 the factor is 0.5, so the multiplier is 1 and the result is
                    // the mid MET. For example, low 3 and mid 5 give 3 + 2 × 1 = 5.
                    ratingFactor = activityLowIntensityMet + activityRangeMidIntensityMet * (sliderIntensityFactor / 0.5f);
                } else if (intensity == 2) {
                    float activityMidIntensityMet = workoutChosen.getMidIntensityMET();
                    float activityRangeHighIntensityMet = workoutChosen.getHighIntensityMET() - workoutChosen.getMidIntensityMET();
                    float subFactor = (sliderIntensityFactor - 0.5f);
                    // At intensity 2 the factor is 1.0, so (1.0 − 0.5) / 0.5 = 1 and the result is
                    // the high MET.
                    ratingFactor = activityMidIntensityMet + activityRangeHighIntensityMet * (subFactor / 0.5f);
                }
                // Duration is in minutes, together with the interpolated MET.
                mWorkoutCalories = (int) userProfile.caloriesForTimeWithMets(duration, ratingFactor);
            } else {
                mWorkoutCalories = 0;
            }
        } else {
            mWorkoutCalories = 0;
        }

        //Update the textView of calories with new value got from calculation
        mCaloriesCounterTextView.setText(String.valueOf(mWorkoutCalories));
    }

    /*
    Set toolbar (Simple toolbar)
    */
    private void setToolbar() {
        //setting toolbar as actionbar
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            //hide the actionbar title and use a transparent icon
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            // Hides the default action bar icon; the toolbar shows its own icon TextView instead.
            getSupportActionBar().setIcon(android.R.color.transparent);
        }
    }

    private void setToolbarIcon() {
        // The logo is a glyph in the icon font, not an image.
        mToolbarLogoIcon.setTypeface(Fonts.getIconicFont());
        mToolbarLogoIcon.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorToolbarTextGreen));
    }

    private void setToolbarTitle() {
        mToolbarTitle.setTypeface(Fonts.getRegularFont());
        mToolbarTitle.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorToolbarTextGrey));
    }

    /*
    Set Fonts for views
    */
    private void setFonts() {
        Typeface iconicTypeface = Fonts.getIconicFont();
        Typeface regularTypeface = Fonts.getRegularFont();
        Typeface mediumTypeface = Fonts.getMediumFont();

        mActivityTypeTextView.setTypeface(mediumTypeface);
        mIntensityTextView.setTypeface(mediumTypeface);
        mDurationTextView.setTypeface(mediumTypeface);
        mDurationCounterTextView.setTypeface(mediumTypeface);
        mCaloriesTextView.setTypeface(mediumTypeface);
        mCaloriesCounterTextView.setTypeface(mediumTypeface);
        // The calories image is a glyph, so it needs the icon font.
        mCaloriesImage.setTypeface(iconicTypeface);
        mAddBtn.setTypeface(regularTypeface);
    }

    private void getViewsReferences() {
        //Toolbar and toolbar elements
        mToolbar = findViewById(R.id.workout_add_toolbar);
        mToolbarTitle = findViewById(R.id.workout_add_toolbar_title);
        mToolbarLogoIcon = findViewById(R.id.workout_add_toolbar_logo_icon);
        //References of elements (view) in the layout
        mActivityTypeTextView = findViewById(R.id.workout_add_activity_type_textview);
        mActivityTypeSpinner = findViewById(R.id.workout_add_activity_type_spinner);
        mIntensityTextView = findViewById(R.id.workout_add_intensity_textview);
        mIntensitySeekbar = findViewById(R.id.workout_add_intensity_seekbar);
        mDurationTextView = findViewById(R.id.workout_add_duration_textview);
        mDurationCounterTextView = findViewById(R.id.workout_add_duration_counter);
        mDurationSeekbar = findViewById(R.id.workout_add_duration_seekbar);
        mCaloriesTextView = findViewById(R.id.workout_add_calories_textview);
        mCaloriesImage = findViewById(R.id.workout_add_calories_image);
        mCaloriesCounterTextView = findViewById(R.id.workout_add_calories_counter);
        mAddBtn = findViewById(R.id.workout_add_button);
        mLayoutAdd = findViewById(R.id.workout_btn_framelayout);
    }
}
