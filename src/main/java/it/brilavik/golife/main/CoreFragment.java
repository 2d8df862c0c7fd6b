/*
 * Runs the main dashboard screen for one day. It loads the day's DayData record, copies its goals
 * and totals into the value fields, and draws two groups of three nested rings with short bars
 * beside them. It also draws an activity-versus-nutrition split bar and opens overlay panels
 * (energy balance, water, sleep, sleep chart, sport picker), each tracked by an is* flag. Its
 * lifecycle callbacks come in pairs: onCreate/onDestroy register the sync broadcast receivers,
 * onStart/onStop the device, Bluetooth and UI-lock receivers, and onResume/onPause the
 * CoreActivity subscriptions, the BMR timer, the scanner and the reset receiver. A sync first
 * counts the owned devices into syncsToDo and syncs the pedometer. Each finish broadcast counts
 * one down and, while syncs remain, starts the GPS sync.
 */
package it.brilavik.golife.main;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import bluetooth.GHWSyncProgressListener;
import bluetooth.grafici.charts.SleepChartView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.hookedonplay.decoviewlib.DecoView;
import com.hookedonplay.decoviewlib.charts.SeriesItem;

import database.DatabaseAdapter;
import database.DayData;
import device.SleepQualityView;

import it.brilavik.golife.Fonts;
import it.brilavik.golife.GoLifeApplication;
import it.brilavik.golife.GoogleApiClientClass;
import it.brilavik.golife.R;
import it.brilavik.golife.hardware.GHardwareManager;
import it.brilavik.golife.menu.UserProfile;
import it.brilavik.golife.workoutnew.WorkoutDescriptor;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;

import rx.Subscription;
import rx.subjects.PublishSubject;

import timber.log.Timber;
import android.content.pm.PackageManager;
import android.location.Location;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import com.example.swimjar.Util;
import it.brilavik.golife.onboarding.OnBoardingHandler;
import java.util.Arrays;
import java.util.Collections;
import org.json.JSONException;
import org.json.JSONObject;
import android.graphics.Typeface;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import it.brilavik.golife.menu.NutritionGoal;
import android.graphics.Color;
import android.widget.ListView;
import bluetooth.grafici.charts.SleepChartDataSource;
import bluetooth.grafici.charts.SleepChartViewData;
import it.brilavik.golife.hrcamera.HRCameraWelcomeActivity;
import it.brilavik.golife.workoutnew.AddNewWorkout;
import it.brilavik.golife.workoutnew.InProgressWorkout;
import it.brilavik.golife.workoutnew.SensorPod;
import it.brilavik.golife.workoutnew.SpinAdapter;
import it.brilavik.golife.workoutnew.TextToSpeechService;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import utils.DateTimeManager;
import android.view.Gravity;
import com.hookedonplay.decoviewlib.events.DecoEvent;
import org.joda.time.Minutes;
import android.animation.ValueAnimator;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import com.hookedonplay.decoviewlib.charts.EdgeDetail;
import android.util.Log;
import android.view.MotionEvent;
import android.graphics.DashPathEffect;
import android.view.animation.AlphaAnimation;
import androidx.recyclerview.widget.LinearLayoutManager;
import bluetooth.PedometerSyncParamContainer;
import bluetooth.driver.GHWBluetoothDriver;
import bluetooth.driver.GHWDriver;
import bluetooth.driver.GHWDriverBeatGPS;
import bluetooth.driver.GHWDriverBeatSleep;
import bluetooth.driver.annotations.DeviceProfileId;
import bluetooth.driver.beatgps.SyncData;
import bluetooth.notifications.NotificationDispatcher;
import device.RecyclerItemClickListener;
import it.brilavik.golife.hardware.GHWDeviceHandle;
import it.brilavik.golife.hardware.GHWDeviceHandleCallback;
import it.brilavik.golife.vocalVoice.AIAgent;
import java.util.Calendar;
import rx.functions.Func1;
import utils.Utility;
import android.content.ActivityNotFoundException;
import android.content.SharedPreferences;
import android.net.Uri;
import androidx.recyclerview.widget.GridLayoutManager;
import bluetooth.driver.GHWDriverBeatGPSColHR;

/**
 * Implements OnMapReadyCallback to centre the map preview and LocationListener only so checkGps
 * can request GPS updates; the LocationListener callbacks at the end of the class are empty.
 */
public class CoreFragment extends Fragment implements OnMapReadyCallback, LocationListener {
    private static final String TAG = "CoreFragment";
    private static final String RIGHT = "Right";
    private static final String LEFT = "Left";
    private static final String DATE_FEEDBACK = "date_feedback";
    private static final String DATE_TO_ADD = "date_to_add";
    private static final String FEEDBACK = "feed_back";
    private static final String DAY_SERIAL = "day_serial";
    private static final String VERSION_FEEDBACK_SAVE = "version_feedback";
    private static final int CURRENT_VERSION = 1;
    /**
     * Action broadcast through LocalBroadcastManager once the last pending sync finishes
     * successfully; onStart registers mMessageReceiver for the same literal string.
     */
    public static final String SYNC_FINISHED = "com.sbs.SyncFinished";
    /**
     * Matched case-insensitively by resetBroadcast; sendResetIntent broadcasts the same literal
     * value restricted to this package.
     */
    public static final String RESET_INTENT = "reset_intent";
    private static final int HOURS_MIN = 0;
    private static final int HOURS_MAX = 23;
    private static final int MINUTES_MIN = 0;
    private static final int MINUTES_MAX = 59;

    /**
     * Holds the fragment most recently built by newInstance, not one that has been attached;
     * getInstance returns it as is.
     */
    private static CoreFragment instance;


    /**
     * The same Bundle as getArguments(); onResume and the start-workout click read the
     * notification flags from it long after onCreate.
     */
    Bundle args;
    /**
     * Lets startSyncIfNeeded force a single sync per fragment instance even when the last sync was
     * less than 20 minutes ago; it is cleared after that first forced sync.
     */
    private boolean firstConnect = true;
    private DatabaseAdapter mDatabaseAdapter;
    private Context context;
    private View rootView;
    private UserProfile userProfile;
    private GoogleApiClientClass googleApiClientClass;
    private EditText fineSonnoEditText;
    private EditText inizioSonnoEditText;
    private TextView textStartSleep;
    private TextView textEndSleep;
    private TextView textSportSelected;

    /**
     * Requirements checked before any device sync or device engagement: location services,
     * Bluetooth on, and the location and Bluetooth permissions. ifRequirementsMet runs the action
     * only when all of them pass.
     */
    public static final SystemRequirementChecker[] connectivityCheckers = new SystemRequirementChecker[]{
            new SystemRequirementChecker.LocationServices(),
            new SystemRequirementChecker.Bluetooth(),
            new SystemRequirementChecker.LocationPermission(),
            new SystemRequirementChecker.BluetoothPermission()};

    /**
     * A lighter set used in onResume to engage the hardware scanner: scanning needs only Bluetooth
     * on and its permission, not location.
     */
    public static final SystemRequirementChecker[] scannerCheckers = new SystemRequirementChecker[]{
            new SystemRequirementChecker.Bluetooth(),
            new SystemRequirementChecker.BluetoothPermission()};
    /**
     * Each flag marks one open overlay. The opening listeners set it, and resetFragmentView and
     * resetLayout read it to choose what to close. resetFragmentView's if/else chain closes at
     * most one of balance, water, sleep chart or sleep per call.
     */
    private boolean isNutrition = false;
    private boolean isActivity = false;
    private boolean isBalance = false;
    private boolean isWater = false;
    private boolean isSleep = false;
    private boolean isSleepChart = false;
    private boolean isSport = false;

    /**
     * Reassigned by createPaintView (5 dp, or 10 dp on screens taller than 800 px) and then used
     * by the expanded-circle layout, so it must be set by a draw before the first touch.
     */
    private float margin;

    /**
     * Goal values copied from dataDay by setValue; the macro goals pass through
     * NutritionGoal.getProportional first. They are the denominators for every ring angle, bar
     * length and toast.
     */
    private float valueGoalBmr = 0;
    private float valueGoalBurned = 0;
    private float valueGoalTimeMinutes = 0;
    private float valueGoalProtein = 0;
    private float valueGoalCarbohydrate = 0;
    private float valueGoalFat = 0;
    private float valueGoalDrank = 0;
    private float valueGoalSleep;

    /**
     * Actual values for the same quantities, also filled by setValue; valueBmr is replaced again
     * by incrementValueBmr when the open day is today.
     */
    private float valueSleep = 0;
    private float valueBmr = 0;
    private float valueBurned = 0;
    private float valueTimeMinutes = 0;
    private float valueProtein = 0;
    private float valueCarbohydrate = 0;
    private float valueFat = 0;


    /**
     * valueActivity is BMR plus burned calories and valueNutrition is eaten calories; together
     * they size the split bar. valueDrank is divided by 1000 to be shown with the litre unit.
     */
    private float valueNutrition = 0;
    private float valueActivity = 0;
    private float valueDrank = 0;

    NumberFormat formatter;
    NumberFormat formatter2;
    private String iconCalories;
    private String iconMeal;
    /**
     * Sleep start and end of the open day; null when the day has none. The sleep dialog fills them
     * from the defaults below so its field listeners always find values.
     */
    private LocalDateTime hourStartSleep;
    private LocalDateTime hourEndSleep;
    /**
     * Default bedtime 23:00 and wake time 07:00 shown in the sleep dialog when the day has no
     * times; the number pickers overwrite them as the user edits.
     */
    LocalTime currentTimeInizioSonno = new LocalTime(23, 0);
    LocalTime currentTimeFineSonno = new LocalTime(7, 0);
    /**
     * Either "Left" (editing sleep start) or "Right" (editing wake time), set by tapping the
     * matching field in the sleep dialog and read by both picker listeners.
     */
    private String editTextDaModificare;
    String unit;
    private TextView glassFullGaol;
    private TextView glassEmptyGoal;
    private TextView glassEmptyAdded;
    /**
     * Size of one glass from the user profile. The water panel divides the goal and the amount
     * drunk by it to count glasses, and the glass listeners re-read it on every tap.
     */
    private int valueOfYourGlass;
    /**
     * Sized in onCreateView to the number of known workouts and refilled on every onResume: the
     * saved order first, then the rest sorted by title.
     */
    WorkoutDescriptor[] mWorkouts = null;
    WorkoutDescriptor workoutChosen = null;
    DayData dataDay = null;
    /**
     * Guards startSync against starting twice; onFinishedReceiver clears it. While it is set and
     * no overlay is open, resetFragmentView redraws the rings in their neutral colours.
     */
    private boolean isSyncing = false;
    private DecoView decoViewSync;
    /**
     * Series indexes returned by DecoView.addSeries; events must name the same index, so indexSync
     * is refreshed each time setSeriesDecoViewSync rebuilds the sync ring.
     */
    private int indexSync, indexTarget, indexBackgroundSleepActual, indexBackgroundTarget;
    private TextView textSleepActual, textSleepTarget;
    private TextView balanceValueBmr, balanceTextBmr, balanceUnitBmr;
    private TextView balanceValueDaily, balanceTextDaily, balanceUnitDaily;
    private TextView balanceValueFoodIntake, balanceTextFoodIntake, balanceUnitFood;
    private TextView balanceValuePhysicalActivity, balanceTextPhysicalActivity, balanceUnitPhysical;
    private TextView balanceTitle;
    private LinearLayout layoutBalanced;
    private LinearLayout layoutSport;
    /**
     * Subscriptions to CoreActivity's back-press and date subjects. startListening creates them
     * and onPause unsubscribes and nulls them. A null subBack tells onResume to resubscribe and
     * tells MyTimerTask to skip its update.
     */
    Subscription subDat, subBack;


    /**
     * Assigned by each checkGps call; onStop uses it to remove the update request checkGps made.
     */
    LocationManager locationManager = null;

    /**
     * Index into mWorkouts of the chosen workout. The picker list has a header row, so list
     * positions are this value plus one.
     */
    private int positionWorkout = 0;
    /**
     * Held from onResume, when the scanner requirements are met, until onPause releases it.
     */
    private GHardwareManager.ScannerEgagement scannerEgagement = null;
    private final BTStatusReceiver mBTStateReceiver = new BTStatusReceiver();


    /**
     * Subjects owned by CoreActivity. Calling dateOb.onNext(dateOpen) is how this fragment reloads
     * the open day from the database after saving water, sleep or sync results.
     */
    PublishSubject<Boolean> onBackPress;
    PublishSubject<LocalDate> dateOb;
    PublishSubject<Integer> updateBmr;

    /**
     * Installed by setElementsHeight so the rings are first drawn once layoutUp has its new size;
     * createPaintView removes it on entry, so it fires at most once per install.
     */
    View.OnLayoutChangeListener onLayoutChangeListener = null;
    /**
     * Horizontal centres of the right (Dx) and left (Sx) outer rings, computed in createPaintView.
     * The bars are placed relative to them and the touch handler uses them to split the screen
     * into halves.
     */
    float xCircletDx = 0;
    float xCircletSx = 0;
    private NumberPicker numberPickerHours;
    private NumberPicker numberPickerMinutes;
    private ItemAdapter adapter;
    /**
     * Backing list handed to waterAdapter; setGlassInLayout clears it and refills one item per
     * glass.
     */
    public ArrayList<WaterItem> waterList;
    private DecoView decoViewSleep1, decoViewSleep2;
    private TextView textValueDecoViewSleep1, textValueDecoViewSleep2, textTotalDecoViewSleep1, textTotalDecoViewSleep2;
    private TextView textValueDeepSleep, textValueLightSleep;
    private LinearLayout layoutProgressNutrition;
    private LinearLayout layoutProgressActivity;
    private LinearLayout verticalLinearLayoutSleep1, layoutSleepQuality, layoutSleepDecoView, layoutDecoViewSleep1, layoutDecoViewSleep2, layoutTextQualitySleep;
    private LinearLayout layoutWaterTwoGlass;
    private LinearLayout timePickerLayout;
    private TextView numberGlassDrank, numberGlassToDrink, goalTextView, textWaterLinear;
    private ConstraintLayout layoutDown, layoutUp, layoutDownToClose, layoutBackgroundSport, layoutUpActivityNutrition, layoutWater, layoutSleep, layoutCircle;
    RecyclerView rvWaterGlass;
    private LinearLayout linearLayoutProgressBar;
    HorizontalScrollView horizontalScrollView;

    double latitude, longitude;
    Bundle savedInstanceState;
    GoogleMap googleMap;
    MapView mapView;
    private FrameLayout mHeartRateCameraClick;
    private TextView iconGps, iconSeparator, iconDropdown;

    SleepQualityView sleepQualityView;
    LocalDate date;
    LocalDate dateOpen;
    Toast mSyncToast;
    /**
     * Bars beside the rings. rectN is the value bar, rectNBack the white track, rectNRed the
     * coloured marker and rectNText the icon label. Rows 1-3 sit on the left (BMR, minutes,
     * burned) and rows 4-6 on the right (carbohydrate, protein, fat).
     */
    PaintView rectProgressActivity, rectProgressNutrition;
    PaintView rect1, rect1Back, rect1Red, rect1Text;
    PaintView rect2, rect2Back, rect2Red, rect2Text;
    PaintView rect3, rect3Back, rect3Red, rect3Text;
    PaintView rect4, rect4Back, rect4Red, rect4Text;
    PaintView rect5, rect5Back, rect5Red, rect5Text;

    PaintView rect6, rect6Back, rect6Red, rect6Text;

    /**
     * Value rings kept as fields because resetFragmentView and the expand handler recolour and
     * re-animate them after createPaintView has built them.
     */
    CircleView circleViewBmrValue, circleViewBurnedValue, circleViewMinutesValue;
    CircleView circleViewProteinValue, circleViewCarbohydrateValue, circleViewFatValue;

    SeriesItem seriesSync, seriesSyncBackground;

    View viewSport;
    WaterAdapter waterAdapter;
    private SleepChartView sleepChartView;
    private RelativeLayout sleepChartLayout;
    private Button buttonMoon, buttonSync, buttonMeal, buttonWater, buttonMore, buttonStartWorkout;
    private TextView buttonReset;
    private FrameLayout layoutMap;
    private TextView awakeValue, awakeLabel, deepSleepValue, deepSleepLabel, lightSleepValue, lightSleepLabel;
    private TextView totalValue, totalLabel;
    private View goalLine;
    private TextView sleepFromLabel, sleepToLabel;
    private TextView oreDiSonnoTextView;
    private TextView titleActivity, titleNutrition, titleSleep, titleWater;

    /**
     * Runs on the Timer's background thread, so it posts to the main looper before touching views.
     * Each run recomputes today's BMR, updates the ring and split bar, and publishes the value on
     * updateBmr.
     */
    class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            // subBack is null between onPause and the next onResume, so a tick that fires in that
            // window does nothing.
            if (subBack != null) {
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(() -> {
                    int value = incrementValueBmr();
                    incrementBmrUi(value);
                    updateBmr.onNext(value);
                });
            }
        }
    }

    /**
     * Created in onResume with a 90 s first delay and a 120 s period; onPause cancels it and nulls
     * both fields so the next onResume schedules a fresh one.
     */
    public Timer timer;
    public MyTimerTask timerTask;


    public static CoreFragment getInstance() {
        return instance;
    }

    /**
     * Packs the start date and the notification flags into the arguments. onCreate reads "date",
     * and onResume replays the water, food and workout flags as clicks. "startW" also starts the
     * workout and is forwarded to InProgressWorkout.
     */
    public static CoreFragment newInstance(LocalDate openDate,
                                           boolean mStartedBySyncNotification,
                                           boolean mStartedOpenWaterNotification,
                                           boolean mStartedOpenFoodNotification,
                                           boolean mStartedOpenWorkoutNotification,
                                           boolean startedByWNotification) {
        CoreFragment fragment = new CoreFragment();
        Bundle args = new Bundle();
        args.putSerializable("date", openDate);
        args.putBoolean("started_by_sync_notification", mStartedBySyncNotification);
        args.putBoolean("started_open_water_notification", mStartedOpenWaterNotification);
        args.putBoolean("started_open_food_notification", mStartedOpenFoodNotification);
        args.putBoolean("started_open_workout_notification", mStartedOpenWorkoutNotification);
        args.putBoolean("startW", startedByWNotification);

        fragment.setArguments(args);
        // Overwritten on every call, so getInstance returns the most recent fragment.
        instance = fragment;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setDataDay needs mDatabaseAdapter and context, so it must come after they are set;
        // startListening comes first so later date changes reach this fragment.
        super.onCreate(savedInstanceState);
        // Throws if the fragment was created without newInstance, because the "date" argument
        // would be missing.
        date = (LocalDate) getArguments().getSerializable("date");
        args = getArguments();
        // Uses the application context for the database, services and receivers, not the activity.
        context = GoLifeApplication.getContext();
        mDatabaseAdapter = new DatabaseAdapter(context);
        userProfile = new UserProfile();
        formatter = NumberFormat.getInstance();
        formatter2 = NumberFormat.getInstance();
        formatter2.setMaximumFractionDigits(2);
        Fonts.init(getResources());
        unit = getString(R.string.food_scale_unit_gr);
        // Subscribes before the first setDataDay so no date published by CoreActivity from here on
        // is missed.
        startListening();
        setDataDay(date);
        IntentFilter filter = new IntentFilter();
        filter.addAction("on_finished_intent");
        // Android 13 and later require an export flag for runtime receivers; NOT_EXPORTED limits
        // these three to broadcasts from this app. All three are unregistered in onDestroy.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getContext().registerReceiver(onFinishedReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getContext().registerReceiver(onFinishedReceiver, filter);
        }
        IntentFilter filter2 = new IntentFilter();
        filter2.addAction("on_start_intent");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getContext().registerReceiver(onStartSyncReceiver, filter2, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getContext().registerReceiver(onStartSyncReceiver, filter2);
        }

        IntentFilter filter3 = new IntentFilter();
        filter3.addAction("on_sync_progress_intent");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getContext().registerReceiver(onSyncReceiver, filter3, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getContext().registerReceiver(onSyncReceiver, filter3);
        }

    }

    /**
     * Takes the subjects from CoreActivity's static fields. A back press is routed to
     * resetFragmentView with its boolean, and a new date to setDataDay; errors are only printed
     * and end that subscription.
     */
    private void startListening() {
        dateOb = CoreActivity.dateOb;
        updateBmr = CoreActivity.bmrUpdate;

        // The assignment inside the expression stores the subject in onBackPress and subscribes to
        // it in one step.
        subBack = (onBackPress = CoreActivity.onBackPress).subscribe(this::resetFragmentView, (e) -> e.printStackTrace());
        subDat = dateOb.subscribe(this::setDataDay, (e) -> e.printStackTrace());
    }



    /**
     * Registered in onStart and removed in onStop; forwards lock and unlock requests to the host
     * activity, which must be a CoreActivity for the casts to work.
     */
    private final BroadcastReceiver mUILockingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null)
                if (action.equals("Intent~lockUi"))
                    ((CoreActivity) getActivity()).lockUiOnUiThread();
                else if (action.equals("Intent~unLockUi"))
                    ((CoreActivity) getActivity()).unlockUiOnUiThread();
        }
    };
    /**
     * Registered in onResume and removed in onPause. It passes false, so a reset never triggers
     * the move-to-background branch of resetFragmentView.
     */
    private BroadcastReceiver resetBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null && intent.getAction().equalsIgnoreCase(RESET_INTENT))
                resetFragmentView(false);
        }
    };
    // definizione BroadcastReceiver
    private int syncsToDo = 0;
    /**
     * Handles the end of one device sync, and only while isSyncing is set. syncsToDo, set just
     * above this receiver, counts the syncs still pending. Example: with both a pedometer and a
     * GPS owned, startSync sets it to 2; the first finish leaves 1 and schedules the GPS sync; the
     * second leaves 0 and, on success, records the sync time.
     */
    private BroadcastReceiver onFinishedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            if (intent.getExtras() != null) {
                // The result travels as a boolean extra keyed by the action name; a missing extra
                // is read as failure.
                if (intent.getExtras().containsKey("on_finished_intent") && isSyncing) {
                    Timber.i("Sync finished");
                    boolean result = intent.getBooleanExtra("on_finished_intent", Boolean.FALSE);
                    // On failure the queued hardware commands are dropped so the next sync starts
                    // from an empty queue.
                    if (!result) {
                        isSyncing = false;
                        getActivity().runOnUiThread(() -> {
                            if (mSyncToast != null)
                                mSyncToast.cancel();
                            mSyncToast = Toast.makeText(context, getString(R.string.core_button_connection_failed), Toast.LENGTH_SHORT);
                            GHardwareManager.instance().clearExecutionQueue();
                            mSyncToast.show();
                        });
                    } else
                        getActivity().runOnUiThread(() -> {
                            // On success the open date is re-emitted, which reloads the day and
                            // redraws every value with the synced data.
                            dateOb.onNext(dateOpen);
                            isSyncing = false;
                        });
                    // The ring timeline runs in order: fill to 100% after 1.5 s, reset at 3 s,
                    // then rebuild the series at 3.01 s so the rebuild lands after the reset.
                    Handler handlerSyncSeries = new Handler(Looper.getMainLooper());
                    handlerSyncSeries.postDelayed(() -> addAnimation(decoViewSync, indexSync, 100, 0, ContextCompat.getColor(context, R.color.colorGlobalGreen)), 1500);
                    Handler handlerSyncSeries2 = new Handler(Looper.getMainLooper());
                    handlerSyncSeries2.postDelayed(() -> decoViewSync.executeReset(), 3000);

                    if(getActivity()!=null && isAdded()){
                        Handler handlerSyncSeries3 = new Handler(Looper.getMainLooper());
                        // setSeriesDecoViewSync adds new series and stores a new indexSync, so it
                        // runs only while the fragment is still attached.
                        handlerSyncSeries3.postDelayed(() -> setSeriesDecoViewSync(), 3010);
                        Timber.d("----------------------------------------------------------------");
                    }

                    // A failed sync still counts down, so a pending GPS sync runs even after the
                    // pedometer sync failed.
                    syncsToDo--;
                    if (syncsToDo > 0) {
                        if (hasGPS()) {
                            isSyncing = true;
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.postDelayed(() -> syncGPS(SyncCoordinator.getInstance().onFinished), 3000);
                        }
                    } else if (result) {
                        // Last sync done and successful: stores the time that startSyncIfNeeded
                        // compares against and announces the end through SYNC_FINISHED.
                        Timber.d("Done syncing");
                        getActivity().runOnUiThread(() ->
                        {
                            userProfile.setLastSync(context, new LocalDateTime());

                            Intent intent1 = new Intent(SYNC_FINISHED);
                            LocalBroadcastManager.getInstance(GoLifeApplication.getContext()).sendBroadcast(intent1);
                        });
                    }
                }
            }
        }
    };

    /**
     * Registered for "on_start_intent" but only logs.
     */
    private BroadcastReceiver onStartSyncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Timber.d("here");

        }
    };

    /**
     * Moves the green sync ring to the broadcast percentage (0 if missing) after a 100 ms delay;
     * the ring series range is 0-100.
     */
    private BroadcastReceiver onSyncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getExtras().containsKey("on_sync_progress_intent")) {
                int progress = intent.getIntExtra("on_sync_progress_intent", 0);
                addAnimation(decoViewSync, indexSync, progress, 100, ContextCompat.getColor(context, R.color.colorGlobalGreen));
            }
        }
    };

    /**
     * Wraps SyncCoordinator's start, progress and finish callbacks for the pedometer driver;
     * syncPedometer and syncGPS take the same onFinished callback directly.
     */
    GHWSyncProgressListener syncListener = new GHWSyncProgressListener(SyncCoordinator.getInstance().onSyncStarted,
            SyncCoordinator.getInstance().onSyncProgress, SyncCoordinator.getInstance().onFinished);

    /**
     * Local-broadcast receiver registered in onStart and removed in onStop.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A change in the device collection rebuilds the horizontal device list from
            // GHardwareManager.
            if (intent.getAction().equals(GHardwareManager.DevicesCollectionChanged)) {
                refreshDeviceList();
            } else if (intent.getAction().equals(GHardwareManager.AutomaticSyncDone)
                    || intent.getAction().equals(SYNC_FINISHED)) {
                Timber.i("Sync done");
                getActivity().runOnUiThread(() -> {});
            }
        }
    };

    /**
     * Registered in onStart and removed in onStop. It reacts only to Bluetooth being switched off,
     * by opening the system requirements screen.
     */
    private class BTStatusReceiver extends BroadcastReceiver {
        private AlertDialog warning = null;

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // If the state extra is missing, ERROR is used, which matches no case.
                switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)) {
                    case BluetoothAdapter.STATE_OFF: {
                        SystemRequirementsActivity.openSystemRequirements(context, "SystemRequirementsActivity.firstAccess", false);
                        break;
                    }
                }
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Re-reads the application context, because the view can be recreated without onCreate
        // running again.
        context = GoLifeApplication.getContext();
        rootView = inflater.inflate(R.layout.fragment_core, container, false);
        margin = getDimension(10);

        this.savedInstanceState = savedInstanceState;
        // Every view field is looked up here, so anything that touches views must come after this
        // call.
        getViewsReferences(rootView);

        iconCalories = getString(R.string.iconic_font_b_calories);
        iconMeal = getString(R.string.iconic_font_nutrition);

        // The separator icon over the split bar is built in code and stays transparent until
        // setRectProgressBar positions it and sets alpha to 1.
        iconSeparator = new TextView(context);
        iconSeparator.setText(getString(R.string.iconic_font_separator));
        // The Google API client exists only when Google Fit is installed; the Google Fit upload
        // methods dereference googleApiClientClass.
        if (GoogleApiClientClass.isGoogleFitInstalled()) {
            googleApiClientClass = GoogleApiClientClass.getInstance().initializeGoogleApiClient(getActivity(), context);
        }

        iconSeparator.setTextSize(50);
        iconSeparator.setAlpha(0);
        // Raises the separator above its siblings: bringToFront on old API levels, a Z value of 10
        // on newer ones.
        if(Build.VERSION.SDK_INT <= 21) {
            iconSeparator.bringToFront();
        } else {
            iconSeparator.setZ(10);
        }

        layoutUpActivityNutrition.addView(iconSeparator);

        // Posted so the height split runs after onCreateView returns, when getActivity() and the
        // toolbar height are available.
        new Handler(Looper.getMainLooper()).post(this::setElementsHeight);

        setListener();
        setSeriesDecoViewSync();
        setFont();

        // Read here because the water listeners divide by it as soon as the water panel opens.
        valueOfYourGlass = userProfile.getGlassWater(context);

        // Only the array length is set here; onResume fills the slots.
        mWorkouts = new WorkoutDescriptor[WorkoutDescriptor.allWorkouts().length];

        waterList =new ArrayList<>();
        waterAdapter = new WaterAdapter(waterList);


        // The heart-rate camera entry is hidden unless the device has a camera with flash and
        // autofocus.
        if (!canMeasureHeartRateWithCam()) {
            mHeartRateCameraClick.setVisibility(View.GONE);
        }

        // checkGps returns true only with a fix accurate to 20 m or better. Without one, mapView
        // is nulled and onResume looks it up again on the next successful check.
        if (checkGps()) {
            this.mapView.onCreate(savedInstanceState);

            if (mapView != null)
                mapView.getMapAsync(this);
        } else {
            mapView = null;
        }

        // The tap-outside area only closes overlays, so it stays inert until one is opened.
        layoutDownToClose.setClickable(false);

        setRecyclerViewAndDeviceConnections();

        // When opened from a sync notification, waits for the first global layout, removes the
        // listener so it runs once, then waits another second before the same flow as the sync
        // button.
        if(getArguments().getBoolean("started_by_sync_notification")) {
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    new Handler().postDelayed(() -> onSyncNotificationClicked(), 1000);
                }});
        }
        // Runs after the views are built, so an onboarding flow started here sees a complete
        // screen.
        OnBoardingHandler.checkOnBoardingStatusWhenAccess(context);

        return rootView;
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        View bottomContainer = view.findViewById(R.id.constraint_layout_bottom);

        // The margin tracks the system bar inset each time insets change, not just once.
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> {
            Insets systemBarInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());

            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) bottomContainer.getLayoutParams();
            mlp.bottomMargin = systemBarInsets.bottom; //margin to keep the bottom layout above the system bars
            bottomContainer.setLayoutParams(mlp);

            return insets;
        });
    }

    /**
     * Has side effects beyond its result. With both location permissions it requests GPS updates
     * every 30 s or 10 m (the callbacks do nothing), shows or hides the map, sets the GPS icon,
     * and stores the coordinates onMapReady uses.
     */
    private boolean checkGps() {
        locationManager = ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
        boolean isGPSenable = false;

        if(ActivityCompat.checkSelfPermission(context,
                android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(context,
                android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED ) {

            // onStop removes this request; onResume and the workout picker call checkGps again, so
            // the request is repeated on each call.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 30*1000, 10, this);

            // With GPS off the method returns false and leaves the map visibility and icon
            // unchanged.
            if ( locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER )){
                Location location = Util.getLocation(context);

                // No last known location hides the map (INVISIBLE keeps its space) and returns
                // false.
                if (location != null) {
                    layoutMap.setVisibility(View.VISIBLE);

                    double accuracy = location.getAccuracy();
                    // Accuracy is the reported radius in metres, split into thirds of 20 m.
                    // Example: 10 m falls in (6.67, 13.33], so the second icon is shown and the
                    // method returns true. 25 m skips the block and returns false without storing
                    // the coordinates.
                    if (accuracy > 0 && accuracy <= 20){
                        if (accuracy > 13.333333333333334 && accuracy <= 20) {
                            iconGps.setText(getString(R.string.iconic_font_gps_1));
                            isGPSenable = true;

                        } else if (accuracy > 6.666666666666667 && accuracy <= 13.333333333333334) {
                            iconGps.setText(getString(R.string.iconic_font_gps_2));
                            isGPSenable = true;

                        } else if (accuracy <= 6.666666666666667) {
                            iconGps.setText(getString(R.string.iconic_font_gps_3));
                            isGPSenable = true;

                        } else {
                            iconGps.setText(getString(R.string.iconic_font_gps_0));
                        }

                        // Only a qualifying fix updates latitude and longitude.
                        latitude = location.getLatitude();
                        longitude = location.getLongitude();
                    }
                } else{
                    layoutMap.setVisibility(View.INVISIBLE);
                }
            }
        }

        return isGPSenable;
    }


    @Override
    public void onResume() {
        super.onResume();

        // onPause nulls both subscriptions, so a resume after a pause resubscribes; the first
        // resume after onCreate finds them already set.
        if (subBack == null) {
            startListening();
        }

        // The scanner is engaged only when Bluetooth is on and permitted; otherwise
        // scannerEgagement stays null and onPause has nothing to release.
        SystemRequirementsActivity.ifRequirementsMet(scannerCheckers,
                () -> scannerEgagement = GHardwareManager.instance().engageScanner());

        // Opens the requirements screen on every resume while any general requirement is unmet,
        // unless the user snoozed it.
        if (!SystemRequirementsActivity.areRequirementsSnoozed() && !SystemRequirementsActivity.meetsSystemRequirements(SystemRequirementsActivity.requirementCheckers)) {
            SystemRequirementsActivity.openSystemRequirements(context, "SystemRequirementsActivity.firstAccess", false);
        }

        // Checks the optional SMS and notification permissions the user enabled before.
        verifyRequiredPermissionsPresence();

        // An automatic sync is attempted only when the full connectivity requirements pass;
        // startSyncIfNeeded applies its own device, setting and time checks.
        SystemRequirementsActivity.ifRequirementsMet(connectivityCheckers, () -> startSyncIfNeeded());

        // The adapter is opened for two reads and closed before any UI work.
        mDatabaseAdapter.open();

        int idActivityLastWorkout = mDatabaseAdapter.getIdActivityLastWorkout();
        ArrayList<Integer> mList = mDatabaseAdapter.getOrderWorkout();

        // A mutable copy of all workouts, so the ones already placed can be removed before the
        // rest is appended.
        ArrayList<WorkoutDescriptor> types = new ArrayList<>(Arrays.asList(WorkoutDescriptor.allWorkouts()));
        mDatabaseAdapter.close();

        int indexFill = 0;

        // The user's saved order goes first. Example: a saved order of ids [5, 2] fills slots 0
        // and 1 with those workouts, and removeAll drops them from types so they are not listed
        // twice.
        if(!mList.isEmpty()) {
            for(Integer element: mList) {
                mWorkouts[indexFill] = WorkoutDescriptor.getWorkoutDescriptor(element);
                indexFill++;
            }
            types.removeAll(Arrays.asList(mWorkouts));
        }

        // The remaining workouts follow, sorted by title.
        Collections.sort(types, WorkoutDescriptor.WorkoutTitleComparator);

        for (WorkoutDescriptor type : types) {
            mWorkouts[indexFill] = type;
            indexFill++;
        }

        // Without a recorded last workout, activity id 25 is preselected.
        if(idActivityLastWorkout <= 0)
            idActivityLastWorkout = 25;

        int indexToSet=0;

        // Keeps the last index whose activity id matches; if none matches, index 0 stays selected.
        for (int i = 0; i < mWorkouts.length; i++) {
            if(mWorkouts[i].getAid() == idActivityLastWorkout)
                indexToSet = i;
        }

        positionWorkout = indexToSet;

        // The chosen workout's title is shown, and its GPS flag decides between the map and the
        // workout photo.
        String idSport = mWorkouts[indexToSet].getTitle();

        textSportSelected.setText(idSport);
        workoutChosen = mWorkouts[indexToSet];

        // A GPS workout shows the map only when checkGps finds a good fix; otherwise the photo is
        // shown in its place.
        if(workoutChosen.isUsesGps()) {
            if (checkGps()) {
            } else {
                layoutMap.setVisibility(View.INVISIBLE);
                layoutBackgroundSport.setBackground(workoutChosen.getPhoto());
            }
        } else {
            layoutMap.setVisibility(View.INVISIBLE);
            layoutBackgroundSport.setBackground(workoutChosen.getPhoto());
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("reset_intent");

        // Paired with the unregister in onPause.
        ContextCompat.registerReceiver(getContext(), resetBroadcast, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        // Checked so a resume without a pause between does not schedule a second timer.
        if (timer == null) {
            timer = new Timer();
            timerTask = new MyTimerTask();
            timer.schedule(timerTask, 90 * 1000L, 120 * 1000L);
        }

        // A sync that started before this resume, for example from another screen, restores its
        // current percentage on the ring and the isSyncing guard.
        if (SyncCoordinator.getInstance().isSyncing()) {
            isSyncing = true;
            int percentage = SyncCoordinator.getInstance().getPercentage();
            addAnimation(decoViewSync, indexSync, percentage, 100, ContextCompat.getColor(context, R.color.colorGlobalGreen));
        }

        // Re-runs the GPS check and either resumes the existing map or looks it up, creates it
        // with the saved state and requests it again.
        if (checkGps()) {
            if (this.mapView != null)
                mapView.onResume();
            else{
                this.mapView = rootView.findViewById(R.id.core_activity_map_view);
                mapView.onCreate(savedInstanceState);
                mapView.getMapAsync(this);
            }
        } else {
            mapView = null;
        }

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

        // The horizontal scroll area is shown only on screens taller than 800 px.
        if (displayMetrics.heightPixels > 800){
            horizontalScrollView.setVisibility(View.VISIBLE);
        }

        int delay = 0;

        // Clicks from notifications are replayed after 3400 ms on tablets and 2400 ms on phones,
        // so the rings and panels are laid out before a panel opens over them.
        if(GoLifeApplication.isTablet(context))
            delay = 2500 + 900;
        else
            delay = 1500 + 900;

        // Each flag replays the click a user would make: water panel, meal chooser, workout
        // picker.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (args.getBoolean("started_open_water_notification")) {
                buttonWater.performClick();
            }

            if (args.getBoolean("started_open_food_notification")) {
                buttonMeal.performClick();
            }
            if (args.getBoolean("started_open_workout_notification")) {
                layoutSport.performClick();
            }
        }, delay);

        // The start-workout shortcut uses a shorter 500 ms delay, because starting a workout opens
        // another activity rather than a panel.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (args.getBoolean("startW")) {
                buttonStartWorkout.performClick();
            }
        }, 500);
    }

    private void setElementsHeight() {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int screenHeight = displayMetrics.heightPixels;
        int screenWidth = displayMetrics.widthPixels;

        //segment for progress bar + drag
        int tot = (screenHeight-((CoreActivity) getActivity()).getToolbarHeight())/5;
        // Splits the screen height below the toolbar into fifths: two for the rings and three for
        // the lower area. Example: 1920 px screen with a 170 px toolbar gives tot = 350, a 700 px
        // top and a 1050 px bottom placed at y = 701.
        int totHt = 2*tot;
        int totHb = 3*tot;

        // Both layouts get explicit pixel sizes, replacing their XML layout params.
        layoutUp.setLayoutParams(new ConstraintLayout.LayoutParams(screenWidth, totHt));
        layoutDown.setLayoutParams(new ConstraintLayout.LayoutParams(screenWidth, totHb));

        layoutUp.setY(0);
        layoutDown.setTranslationY(totHt + 1);

        if(getView() != null)
            getView().invalidate();

        // define initial size to progress bar
        onLayoutChangeListener = (v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            // Runs on layoutUp's next layout pass after the resize; createPaintView removes this
            // listener, so the rings are drawn once per install.
            createPaintView(false);
            setProportionalWidthProgressBar(valueActivity, valueNutrition);
        };

        layoutUp.addOnLayoutChangeListener(onLayoutChangeListener);
    }

    public static void sendResetIntent(Context context) {
        Intent intent = new Intent();
        intent.setAction("reset_intent");
        // Setting the package keeps the broadcast inside this app, as resetBroadcast is registered
        // as not exported.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    @Override
    public void onStop() {
        // Unregisters the three receivers that onStart registered.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(mMessageReceiver);

        context.unregisterReceiver(mUILockingReceiver);
        context.unregisterReceiver(mBTStateReceiver);

        // rect1 is non-null only after the rings are drawn; any open overlay is closed so the
        // screen comes back collapsed.
        if(rect1 != null)
            resetFragmentView(false);

        buttonReset.setVisibility(View.GONE);

        if(mapView != null)
            mapView.onStop();

        // Cancels the GPS update request made by checkGps.
        if(locationManager != null)
            locationManager.removeUpdates(this);

        super.onStop();
    }

    @Override
    public void onPause() {
        // Mirrors onResume in reverse: reset receiver, scanner engagement, subscriptions, timer,
        // then the map.
        getContext().unregisterReceiver(resetBroadcast);

        if(scannerEgagement != null) {
            scannerEgagement.release();
            scannerEgagement = null;
        }

        // Nulling after unsubscribing is what makes onResume call startListening again.
        subBack.unsubscribe();
        subDat.unsubscribe();

        subBack= null;
        subDat= null;

        // A cancelled Timer cannot be rescheduled, so the fields are nulled and onResume builds a
        // new one.
        if (timer != null) {
            timer.cancel();
            timer = null;
            timerTask = null;
        }

        if(mapView != null)
            mapView.onPause();

        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (mapView != null) {
            mapView.onDestroy();
            mapView = null;
        }

        // Each receiver is unregistered once and nulled, matching the three registrations in
        // onCreate.
        if (onFinishedReceiver != null) {
            getContext().unregisterReceiver(onFinishedReceiver);
            onFinishedReceiver = null;
        }

        if (onStartSyncReceiver != null) {
            getContext().unregisterReceiver(onStartSyncReceiver);
            onStartSyncReceiver = null;
        }

        if (onSyncReceiver != null) {
            getContext().unregisterReceiver(onSyncReceiver);
            onSyncReceiver = null;
        }

        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Listens for device-list changes, automatic sync completion and the SYNC_FINISHED action,
        // given here as its literal string.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(GHardwareManager.DevicesCollectionChanged);
        intentFilter.addAction(GHardwareManager.AutomaticSyncDone);
        intentFilter.addAction("com.sbs.SyncFinished");

        LocalBroadcastManager.getInstance(context).registerReceiver(mMessageReceiver, intentFilter);

        // Builds the device list at once rather than waiting for the first change broadcast.
        refreshDeviceList();

        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);

        // Unlike the app's own receivers this one is registered as exported, because Bluetooth
        // state changes are broadcast by the platform, not by this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(mBTStateReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(mBTStateReceiver, filter);
        }

        IntentFilter filterSync = new IntentFilter();
        filterSync.addAction("Intent~lockUi");
        filterSync.addAction("Intent~unLockUi");

        ContextCompat.registerReceiver(context, mUILockingReceiver, filterSync, ContextCompat.RECEIVER_NOT_EXPORTED);

        // May show the rating prompt; its own preference checks decide whether anything appears.
        openAlertRating(context);
    }

    private void verifyRequiredPermissionsPresence() {
        JSONObject json_permissions;
        // The stored permission choices are a JSON string; the value "vuoto" means nothing is
        // stored yet, in which case defaults are written and no checks run.
        String fileName = UserProfile.getPermissionsElement(context);

        if (!fileName.equals("vuoto")) {
            try {
                json_permissions = new JSONObject(fileName);

                // A requirements screen opens only for options the user turned on that are now
                // unmet. A missing key throws JSONException, which is printed and skips the
                // remaining check.
                if (json_permissions.getBoolean("txt message")) {
                    if (!SystemRequirementsActivity.meetsSystemRequirements(SystemRequirementsActivity.smsCheckers)) {
                        SystemRequirementsActivity.openSystemRequirements(context, "sms", false);
                    }
                }

                if (json_permissions.getBoolean("notification")) {
                    if (!SystemRequirementsActivity.meetsSystemRequirements(SystemRequirementsActivity.notificationCheckers)) {
                        SystemRequirementsActivity.openSystemRequirements(context, "notification", false);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            UserProfile.setDefaultHashmapPermission(context);
        }
    }

    private void setDataDay(LocalDate date) {
        // Loads the record for the date; when the load returns null, the previous dataDay and
        // dateOpen are kept.
        DayData dat = DayData.openDay(date.toDate(), context, true);

        // dateOpen changes only on a successful load, so later reloads and date comparisons use
        // the last date that had data.
        if (dat != null) {
            dateOpen = date;
            dataDay = dat;
        }

        // Fails only if no day has ever been loaded in this fragment, since a null load keeps the
        // earlier record.
        if (dataDay == null) {
            throw new AssertionError("DataDay cannot be null");
        }

        setValue();
    }


    private void setValue(){
        NutritionGoal nutritionGoal = new NutritionGoal();

        if (dataDay != null) {
            valueGoalBurned = (float) dataDay.getCaloriesGoal();
            // An exercise goal of 0 is shown as 60 minutes; an exercise total of 0 stays 0.
            valueGoalTimeMinutes = dataDay.getExerciseGoal() != 0L ? (int) dataDay.getExerciseGoal() : 60;

            valueBurned = (float) dataDay.getCalories();
            valueTimeMinutes = dataDay.getExercise() != 0L ? (int) dataDay.getExercise() : 0;

            // Past and future days show the full BMR goal. Today shows the share up to the current
            // minute, which incrementValueBmr computes and also writes to the database.
            valueGoalBmr = (float) dataDay.getBmrGoal();
            LocalDate currentDay = new LocalDate();

            if (!dateOpen.isEqual(currentDay)) valueBmr = valueGoalBmr;
            else valueBmr = incrementValueBmr();


            // Macro totals and goals both pass through getProportional, so the ring ratios compare
            // values on the same scale.
            valueCarbohydrate = nutritionGoal.getProportional(dataDay.getEatenCarbohydrate());
            valueGoalCarbohydrate = nutritionGoal.getProportional(dataDay.getEatenCarbohydrateGoal());

            valueProtein = nutritionGoal.getProportional(dataDay.getEatenProtein());
            valueGoalProtein = nutritionGoal.getProportional(dataDay.getEatenProteinGoal());

            valueFat = nutritionGoal.getProportional(dataDay.getEatenFat());
            valueGoalFat = nutritionGoal.getProportional(dataDay.getEatenFatGoal());

            // The activity side of the split bar counts BMR plus exercise calories against the
            // calories eaten.
            valueActivity = valueBmr + valueBurned;
            valueNutrition = (float) dataDay.getEatenCalorie();

            // Water values are kept in the same unit the panels divide by 1000 for the litre
            // label.
            valueDrank = (float) dataDay.getDrinkedWater();
            valueGoalDrank = (float) dataDay.getDrinkedWaterGoal();


                // Sleep goal and minutes feed the sleep rings and the percentage drawn there.
                valueGoalSleep = (float) dataDay.getSleepGoal();
                valueSleep = dataDay.getSleepMinutes();

            // Manual sleep times, which the sleep dialog and centre texts show.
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

        // The old split-bar views are removed and the separator hidden; setRectProgressBar adds
        // new ones on the next redraw.
        if (rectProgressActivity != null) {
            layoutUpActivityNutrition.removeView(rectProgressActivity);
            layoutUpActivityNutrition.removeView(rectProgressNutrition);
            iconSeparator.setAlpha(0);
        }

        // Redraws only once the rings exist; before the first draw, the layout-change listener
        // draws them with these values.
        if (circleViewBmrValue != null){
            resetFragmentView(true);
            buttonReset.setVisibility(View.GONE);
        }

    }

//
// ricreo frament
//
    private void resetFragmentView(boolean setProportiona) {

        // setProportiona is true for a back press and for the redraw from setValue. When nothing
        // is open, the calendar is closed and the pager is on page 1, the app is moved to the
        // background instead of redrawing.
        boolean isExpanded = ((CoreActivity)getActivity()).fragmentCalendarIsOpen;
        int pagerCurrentItem = ((CoreActivity)getActivity()).viewPager.getCurrentItem();

        if (!isNutrition && !isActivity && !isBalance && !isSleep && !isSleepChart && !isSyncing && !isWater && !isSport && !isExpanded && setProportiona && pagerCurrentItem==1){
            getActivity().moveTaskToBack(true);
            return;
        }

        // An open sport picker is removed from the activity layout, and the else branch then does
        // not run.
        if (isSport){
            ConstraintLayout layout = (ConstraintLayout) getActivity().findViewById(R.id.core_activity_layout);
            layout.removeView(viewSport);
            isSport = false;
        }

        else{
            // Leaving an expanded ring group restores full opacity on both halves of the split bar
            // and makes it clickable again.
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

        // The rings are always rebuilt from scratch: every child of layoutCircle is dropped and
        // createPaintView adds new ones with the current values.
        layoutCircle.removeAllViewsInLayout();
        layoutCircle.setClickable(true);
        linearLayoutProgressBar.setClickable(true);
        createPaintView(true);

        // At most one panel is closed per call, in the order balance, water, sleep chart, sleep;
        // the isSyncing branch runs only when none of them was open.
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

            // While syncing, each ring is recoloured neutral and re-animated to its proportional
            // angle, and the bar beside it is resized.
            circleViewBmrValue.setColorPaintValue(ContextCompat.getColor(context, R.color.colorGreyLight));
            circleViewBmrValue.startAnimatingArc(270.0f, setAngleValueProportional(valueBmr, valueGoalBmr), true);

            float lengthBmr;

            // Bar length rule: at 10% of goal or more the bar is the full 40 px; below that it is
            // percent times 4; exactly 0% gives 0. Example: 5% gives 20 px, 50% gives 40 px.
            if (setPercentValue(valueBmr, valueGoalBmr) > 10) {
                lengthBmr = 40;
            } else {
                lengthBmr = (setPercentValue(valueBmr, valueGoalBmr) * 40) / 10;
            }

            lengthBmr = (setPercentValue(valueBmr, valueGoalBmr) == 0) ? 0 : lengthBmr;
            // The bar starts at xCirclet - 40, so its right end sits at xCirclet - 39 plus the
            // length.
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
            // Right-hand rows use xCircletDx in place of xCircletSx.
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

        // Recomputes the split bar width and rebuilds its labelled halves with the current totals.
        setProportionalWidthProgressBar(valueActivity, valueNutrition);
    }


    /**
     * Runs from the reset button and from a tap outside a panel. For water, sleep and the sleep
     * chart it re-emits the open date. That reload reaches resetFragmentView through setValue,
     * which closes the panel and clears the flag left set here.
     */
    private void resetLayout() {
        // Expanded ring groups are collapsed locally without reloading the day.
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
            // Posted through runOnUiThread so the reload runs after this click handler returns.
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
        // Centres at zoom 13 on the coordinates stored by the last qualifying checkGps call.
        this.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 13f));
    }

    /**
     * imposto il font
     */

    private void setFont() {

        // Fonts.init in onCreate must have run before these getters are used.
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

    private void setListener() {
        // Starts the text-to-speech service when the listeners are first set up, before any
        // workout starts.
        context.startService(new Intent(getActivity(), TextToSpeechService.class));

        // The visible reset button closes the current overlay through resetLayout.
        buttonReset.setOnClickListener(v -> {
            resetLayout();
        });

        // Opens the water panel: hides the split-bar area and shows either a glass grid or a +/-
        // pair.
        buttonWater.setOnClickListener(v -> {
            isWater = true;
            layoutDownToClose.setClickable(true);

            buttonReset.setVisibility(View.VISIBLE);

            layoutUpActivityNutrition.setVisibility(View.GONE);
            layoutWater.setVisibility(View.VISIBLE);

            // Integer glass count for the goal. Example: goal 2000 with 250 per glass gives 8.
            int numberOfGlassToDraw = ((int) valueGoalDrank / valueOfYourGlass);

            // Label in litres. Example: 750 of 2000 reads 0.75 / 2 with the litre unit.
            textWaterLinear.setText(formatter2.format(valueDrank / 1000).concat(" ").concat(getString(R.string.core_activity_unit_liter)).concat(" / ").concat(formatter2.format(valueGoalDrank / 1000)).concat(" ").concat(getString(R.string.core_activity_unit_liter)));

            /*
             * Draw one glass per portion while at least one more glass is missing and
             * the goal fits in ten glasses, otherwise show the two-glass -/+ layout
             * */
            if (valueDrank < valueGoalDrank && numberOfGlassToDraw <= 10 && valueGoalDrank - valueDrank >= valueOfYourGlass) {
                // Example: 750 drunk of 2000 with 250 glasses builds an 8-glass grid; the first
                // three are marked drunk.
                setGlassInLayout(numberOfGlassToDraw, valueOfYourGlass);
                rvWaterGlass.setVisibility(View.VISIBLE);
                layoutWaterTwoGlass.setVisibility(View.GONE);
                // From the first undrunk glass onward, the empty flag is cleared. In this adapter
                // the flag is true for glasses already drunk, as the tap handler shows the
                // full-glass image for those.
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

        // Opens a sleep view: the detailed chart when the day has monitor data, otherwise the
        // manual sleep rings.
        buttonMoon.setOnClickListener(v -> {
            layoutDownToClose.setClickable(true);

            layoutUpActivityNutrition.setVisibility(View.GONE);

            buttonReset.setVisibility(View.VISIBLE);

            //load the sleep-data
            if (dataDay != null && dataDay.getSleepMinutes() > 0 && dataDay.getSleepMonitorSleepTime() != null && dataDay.getSleepMonitorWakeupTime() != null) {
                // The chart needs recorded minutes and both monitor times; the chart's touch
                // handling takes over the gestures, so pager swiping is switched off until the
                // chart closes.
                Timber.e("pipipupu");
                // disable the viewPager swiping
                ((CoreActivity) getActivity()).viewPager.setScrollEnabled(false);
                isSleepChart = true;
                sleepChartLayout.setVisibility(View.VISIBLE);
                updateSleepValues();
                setupSleepChartView();

                // The chart layout is drawn over the reset button, so the button is raised again.
                buttonReset.bringToFront();
            }
            //if we don't have sleep data we load the old code
            else {
                // Manual sleep view. Its centre texts are built once and reused, then filled by
                // setValueSleep, which opens the time dialog when no sleep is recorded.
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
            // The day's serial lets the new workout attach to the open day; -1 is sent when no day
            // is loaded.
            intent.putExtra("day_serial", dataDay==null? -1 : dataDay.getSerial());
            startActivity(intent);
        });
        // Closes any open panel first, then syncs only when an owned pedometer or GPS device
        // exists and the connectivity requirements pass.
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
                            // Shows an early 20% on the sync ring before startSync, so the tap has
                            // visible feedback before real progress arrives.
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
        // Opens the energy-balance panel.
        linearLayoutProgressBar.setOnClickListener(v -> {
            layoutDownToClose.setClickable(true);
            isBalance = true;
            layoutUpActivityNutrition.setVisibility(View.GONE);
            layoutBalanced.setVisibility(View.VISIBLE);
            buttonReset.setVisibility(View.VISIBLE);

            // BMR and exercise are shown as outgoing (negative) and food as incoming (positive),
            // truncated to whole calories.
            balanceValueBmr.setText("-".concat(String.valueOf((int) valueBmr)));
            balanceValuePhysicalActivity.setText("-".concat(String.valueOf((int) valueBurned)));
            balanceValueFoodIntake.setText("+".concat(String.valueOf((int) valueNutrition)));

            // Daily balance is intake minus BMR minus burned. Example: 1800 eaten, BMR 1200,
            // burned 300 gives "+ 300"; a negative balance keeps its own minus sign.
            float finalBalance = -valueBmr - valueBurned + valueNutrition;
            if (finalBalance > 0) {
                balanceValueDaily.setText("+ ".concat(String.valueOf((int) (finalBalance))));
            } else {
                balanceValueDaily.setText(String.valueOf((int) (finalBalance)));
            }
        });
        buttonStartWorkout.setOnClickListener(v -> {
            if (workoutChosen != null) {
                // The workout type is set on the shared SensorPod before InProgressWorkout starts,
                // so that screen reads it from there.
                SensorPod pod = SensorPod.instance();
                textSportSelected.getText();
                pod.setWorkoutType(workoutChosen.getAid());
                Intent intent = new Intent(context, InProgressWorkout.class);

                // Forwards the notification shortcut flag to the workout screen.
                if (args.getBoolean("startW")) {
                    intent.putExtra("startW", true);
                }

                startActivity(intent);
            }
        });
        // A tap outside the open panel closes it the same way as the reset button.
        layoutDownToClose.setOnClickListener(v -> {
            layoutDownToClose.setClickable(false);

            buttonReset.setVisibility(View.GONE);
            resetLayout();
        });

        layoutSport.setOnClickListener(v -> {
                    // The picker is inflated fresh on each open and added over the activity's root
                    // layout, not inside this fragment's view.
                    viewSport = getActivity().getLayoutInflater().inflate(R.layout.view_sport_selection, null);

                    //Creating the adapter instance with the workout list
                    SpinAdapter adapter = new SpinAdapter(context,
                            android.R.layout.simple_spinner_dropdown_item, mWorkouts, positionWorkout);

                    //Getting the instance of ListView and setting the adapter in it.
                    final ListView list = (ListView) viewSport.findViewById(R.id.view_selection_list);
                    // SpinAdapter receives positionWorkout so it can mark the current workout.
                    list.setAdapter(adapter);
                    list.setSelection(0);

                    // Create our header.
                    final View listHeader = new RelativeLayout(context);

                    // The header's height comes from the gradient overlay, which has no height
                    // until laid out; that is why the header is added in a posted runnable.
                    final FrameLayout progressBar = (FrameLayout) viewSport.findViewById(R.id.view_sport_gradient_layout);
                    final ConstraintLayout linearLayout = (ConstraintLayout) getActivity().findViewById(R.id.core_activity_layout);

                    // Single-element array so the item-click lambda can store the chosen id.
                    final long[] workoutToStart = new long[1];

                    linearLayout.addView(viewSport);
                    isSport = true;
                    new Handler(Looper.getMainLooper()).post(new Runnable() {

                        @Override
                        public void run() {

                            // Measure the size of our progressBar so we can modify its...
                            // ... height so whenever we scroll it works correctly
                            listHeader.setMinimumHeight(progressBar.getHeight());
                            // After the header is added, list positions are shifted by one, so the
                            // scroll target is positionWorkout + 1.
                            list.addHeaderView(listHeader);
                            list.smoothScrollToPosition(positionWorkout + 1);
                        }
                    });
                    // Clearing backgrounds starts at child 1 to skip the header. Only children
                    // currently on screen exist, hence the null check.
                    list.setOnItemClickListener((parent, view, position, id) -> {
                        for (int i = 1; i < adapter.getCount(); i++) {
                            if (list.getChildAt(i) != null) {
                                list.getChildAt(i).setBackgroundColor(ContextCompat.getColor(context, R.color.white));
                            }
                        }
                        view.setBackgroundColor(ContextCompat.getColor(context, R.color.colorRedActivity));
                        // The row id, not the list position, indexes mWorkouts here.
                        workoutToStart[0] = id;
                        // The picker is removed after 500 ms so the red highlight on the chosen
                        // row stays visible briefly.
                        new Handler(Looper.getMainLooper()).postDelayed(() -> linearLayout.removeView(viewSport), 500);
                        isSport = false;
                        textSportSelected.setText(mWorkouts[(int) workoutToStart[0]].getTitle());
                        workoutChosen = mWorkouts[(int) workoutToStart[0]];
                            // The map is shown for a GPS workout only with a good fix; otherwise
                            // the workout photo is the background.
                            if(workoutChosen.isUsesGps() && checkGps()) {
                                layoutBackgroundSport.setBackgroundColor(Color.parseColor("#33000000"));
                                layoutMap.setVisibility(View.VISIBLE);
                            }
                            else {
                                layoutMap.setVisibility(View.INVISIBLE);
                                layoutBackgroundSport.setBackground(workoutChosen.getPhoto());
                            }
                        // Subtracts one for the header row so positionWorkout indexes mWorkouts.
                        positionWorkout = position-1;
                    });

                    final Button buttonQuit = (Button) viewSport.findViewById(R.id.view_selected_button_exit);
                    buttonQuit.setTypeface(Fonts.getIconicFont());
                    buttonQuit.bringToFront();

                    // The exit button removes the picker after the same 500 ms delay as a
                    // selection.
                    buttonQuit.setOnClickListener(v1 -> {
                        isSyncing = false;
                        new Handler(Looper.getMainLooper()).postDelayed(() -> linearLayout.removeView(viewSport), 500);
                    });
                }
        );

        // Tapping the manual sleep rings opens the time dialog to edit the times.
        layoutSleepDecoView.setOnClickListener(v->{
            showSleepDialog();
        });

        mHeartRateCameraClick.setOnClickListener(v -> startActivity(new Intent(getActivity(), HRCameraWelcomeActivity.class)));
    }

    /**
     * Same flow as the sync button, run after a sync notification opens this screen.
     */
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
        // Logs each stored sleep segment's duration and status; nothing here is shown on screen.
        for(DayData.SleepData s : dataDay.sleepData()){
            Timber.d("Slept for %s minutes, quality %s" ,s.getDuration(), s.getStatus());
        }

        // The labels use the manual sleep and wake times, formatted as zero-padded HH:MM after the
        // localized from/until words.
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
        // Phase durations are shown only when positive and under a full day (1440 minutes).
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
        // Total sleep is light plus deep minutes. Example: 300 light + 130 deep = 430, shown as
        // 07:10.
        if (dataDay.getSleepMonitorLightSleepMinutes() < (24 * 60) && dataDay.getSleepMonitorDeepSleepMinutes() < (24 * 60)){
            int totalMinutes = (int)dataDay.getSleepMonitorLightSleepMinutes() + (int)dataDay.getSleepMonitorDeepSleepMinutes();
            String hours = String.valueOf(totalMinutes / 60);
            String minutes = String.valueOf(totalMinutes % 60);
            //devono essere minimo a 2 cifre
            hours = hours.length() == 1 ? "0"+hours : hours;
            // Both parts are padded to at least two digits, the same result %02d would give.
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
        // Heart-rate samples between the monitor sleep and wake times feed the chart.
        ArrayList<HashMap<String, String>> hrData = mDatabaseAdapter.getAllHRForSleep(sleepTime, wakeupTime);
        mDatabaseAdapter.close();
        //make the structure for the chartview
        SleepChartViewData sleepChartViewData = new SleepChartViewData(sleepTime, wakeupTime, hrData, data);

        //give the chartview a reference to the structure needed to build a chart
        sleepChartView.setStructure(sleepChartViewData);
        //set the chartview to be able to calculate the info when touched
        sleepChartView.setOnTouchEnabled(true);

        // Awake minutes come from the chart data. Example: 75 gives 01:15.
        int awakeMinutes = sleepChartViewData.getAwakeMinutes();
        String awakeHours = String.valueOf(awakeMinutes / 60);
        String awakeMinutesString = String.valueOf(awakeMinutes % 60);
        //devono essere minimo a 2 cifre
        awakeHours = awakeHours.length() == 1 ? "0"+awakeHours : awakeHours;
        awakeMinutesString = awakeMinutesString.length() == 1 ? "0"+awakeMinutesString : awakeMinutesString;
        String awakeValueString = String.format("%s:%s", awakeHours, awakeMinutesString);
        awakeValue.setText(awakeValueString);

        // The chart needs its container layout and a data source built on the same structure set
        // just above.
        sleepChartView.setContainingLayout(sleepChartLayout);
        sleepChartView.setDataSource(new SleepChartDataSource(sleepChartViewData));

        //fill the text that rapresents the goal
        String goalHoursString = String.valueOf(userProfile.getSleepGoalHours(context));
        // Only the goal minutes are padded; hours print as is, for example 8 and 5 become 8:05.
        String goalMinutesString = String.valueOf(userProfile.getSleepGoalMinutes(context));
        //devono essere minimo a 2 cifre
        goalMinutesString = goalMinutesString.length() == 1 ? "0"+goalMinutesString : goalMinutesString;
        String goalValueString = String.format("%s %s:%s", getString(R.string.core_activity_sleep_actual), goalHoursString, goalMinutesString);
        goalTextView.setText(goalValueString);

        // Placing the goal label needs the measured widths of the chart and the label, so it waits
        // for one global layout and then removes itself.
        ViewTreeObserver viewTreeObserver = sleepChartLayout.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new                                    ViewTreeObserver.OnGlobalLayoutListener(){
            @Override
            public void onGlobalLayout() {
                sleepChartLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                //fix the text that rapresents the goal depending on the position of the "sonno" label
                //the label will be placed at the side of the goal line, relative to the wakeup time
                int goalX;
                // When the goal was reached, the label's right edge sits on the goal line's x
                // (offset by the chart's left column); otherwise the label is pushed to the
                // chart's right edge.
                if(sleepChartViewData.hasReachedGoal()){
                    goalX = sleepChartView.getGoalXCoordinate() - goalTextView.getWidth() + sleepChartView.getLeftColumnWidth();
                }
                else {
                    goalX = (int) sleepChartView.getX() + sleepChartView.getWidth() - goalTextView.getWidth();
                }

                goalTextView.setX(goalX);

                //fix the line for the goal
                int goalTop = sleepChartView.getChartTopY();
                // The goal line runs from the chart's top down to the bottom of the goal label, at
                // the label's right edge.
                int goalBottom = (int)goalTextView.getY() + goalTextView.getHeight();
                int goalLeft = (int)goalTextView.getX() + goalTextView.getWidth();
                goalLine.setX(goalLeft);
                goalLine.setY(goalTop);

                RelativeLayout.LayoutParams lineParams = (RelativeLayout.LayoutParams)goalLine.getLayoutParams();
                // The line's height is set through layout params, so it takes effect on the next
                // layout pass.
                lineParams.height = goalBottom - goalTop;
                goalLine.setLayoutParams(lineParams);


                ViewCompat.setTranslationZ(sleepToLabel, 10f);
            }
        });
    }

    private void setListenerWaterTwoGlass() {
        valueOfYourGlass = userProfile.getGlassWater(context);
        // "+" adds one glass and persists at once.
        glassEmptyAdded.setOnClickListener(v -> {
            valueDrank = valueDrank + valueOfYourGlass;
            saveWaterDrank(valueDrank);
        });
        // "-" removes one glass, clamped at 0, and persists at once.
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
        // Writes the new total to the day record in the database and mirrors it in the loaded
        // dataDay, so later reads see the value without a reload.
        mDatabaseAdapter.updateDayWaterDrank(dataDay.getSerial(), (int) v);
        mDatabaseAdapter.close();
        dataDay.setDrinkedWater((int)v);
        layoutDownToClose.setClickable(true);
    }

    /**
     * Builds three series: a 0-100 background ring, a 0-1440 ring on which sleep minutes are drawn
     * against a full day, and the background of the second ring.
     */
    private void setDecoViewSleep() {

        //Create background track
        SeriesItem seriesItemSleep = new SeriesItem.Builder(ContextCompat.getColor(context, R.color.colorGlobalLightGrey))
                .setRange(0, 100, 0)
                .setInitialVisibility(false)
                .setCapRounded(false)
                .setLineWidth(getDimension(16))
                .build();
        // addSeries returns the index that later DecoEvents must name.
        indexBackgroundTarget = decoViewSleep1.addSeries(seriesItemSleep);

        seriesItemSleep = new SeriesItem.Builder(ContextCompat.getColor(context, R.color.colorSleepDark))
                .setRange(0, 60*24, 0)
                .setInitialVisibility(false)
                .setCapRounded(false)
                .setLineWidth(getDimension(16))
                .build();
        indexTarget = decoViewSleep1.addSeries(seriesItemSleep);

        seriesItemSleep = new SeriesItem.Builder(ContextCompat.getColor(context, R.color.colorSleepDark))
                .setRange(0, 100, 0)
                .setInitialVisibility(false)
                .setCapRounded(false)
                .setLineWidth(getDimension(16))
                .build();
        indexBackgroundSleepActual = decoViewSleep2.addSeries(seriesItemSleep);

        setValueDecoViewSleep();
    }

    /**
     * Animates the rings from valueSleep, valueGoalSleep and hourStartSleep; it is called again
     * after each edit.
     */
    private void setValueDecoViewSleep(){

        // Fills the first ring's background completely in 100 ms.
        decoViewSleep1.addEvent(new DecoEvent.Builder(100).setIndex(indexBackgroundTarget).setDelay(0).setDuration(100).build());

        // A sleep arc is drawn only for 1 to 1440 minutes; otherwise only the background shows.
        if(valueSleep > 0 && valueSleep <= (60*24)){
            decoViewSleep1.addEvent(new DecoEvent.Builder(valueSleep).setIndex(indexTarget).setDelay(100).setDuration(500).build());
            int minuti = (int) DateTimeManager.getMinutesFromLocalTime(hourStartSleep.toLocalTime()) ;
            // 0.25 degrees per minute turns the clock time into a start angle, since 1440 × 0.25 =
            // 360. Example: 23:00 is minute 1380, so the arc starts at 345 degrees.
            float oreAngle = (float) minuti*0.25f;
            decoViewSleep1.configureAngles(360,(int) oreAngle);
        }
        // Sleep as an integer percentage of the goal. Example: 360 minutes against a 480 goal
        // gives 75.
        int valuePercentage = (int) ((valueSleep*100)/valueGoalSleep);
        decoViewSleep2.addEvent(new DecoEvent.Builder(100).setIndex(indexBackgroundSleepActual).setDelay(0).setDuration(100).build());

        // For each percentage from the value down to 0, adds a light arc to 2p and a dark arc to
        // 2p-1 on a 0-200 range. The later, shorter arcs are drawn over the earlier ones, leaving
        // alternating one-unit stripes. The striped part reaches p percent of the circle, so 75
        // covers three quarters.
        for(int positionPercentage = valuePercentage; positionPercentage >= 0; positionPercentage--){
            SeriesItem seriesItemSleep = new SeriesItem.Builder(ContextCompat.getColor(context, R.color.colorSleepLight))
                    .setRange(0, 200, 0)
                    .setInitialVisibility(false)
                    .setCapRounded(false)
                    .setLineWidth(getDimension(16))
                    .build();
            int indexArcSleep = decoViewSleep2.addSeries(seriesItemSleep);
            int valueAnimation = positionPercentage + positionPercentage;
            decoViewSleep2.addEvent(new DecoEvent.Builder(valueAnimation).setIndex(indexArcSleep).setDuration(500).build());

            seriesItemSleep = new SeriesItem.Builder(ContextCompat.getColor(context, R.color.colorSleepDark))
                    .setRange(0, 200, 0)
                    .setInitialVisibility(false)
                    .setCapRounded(false)
                    .setLineWidth(getDimension(16))
                    .build();
            int indexArcBackgroundSleep = decoViewSleep2.addSeries(seriesItemSleep);
            int valueBackgroundAnimation = valueAnimation-1;
            decoViewSleep2.addEvent(new DecoEvent.Builder(valueBackgroundAnimation).setIndex(indexArcBackgroundSleep).setDuration(500).build());
        }

    }

    private void createTextCenterSleep(){
        // Each column is half the split-bar area's width; that area must already be laid out for
        // getWidth to be non-zero.
        int width = layoutUpActivityNutrition.getWidth() / 2;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams layoutParamsContent = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        Typeface typefaceLatoBold = Fonts.getMediumFont();

        // The first column holds the start time (over a dotted background) above the end time,
        // inside the first sleep ring.
        verticalLinearLayoutSleep1 = new LinearLayout(context);
        verticalLinearLayoutSleep1.setOrientation(LinearLayout.VERTICAL);
        verticalLinearLayoutSleep1.setGravity(Gravity.CENTER_HORIZONTAL);
        verticalLinearLayoutSleep1.setLayoutParams(layoutParams);

        LinearLayout linearLayoutContent1 = new LinearLayout(context);
        linearLayoutContent1.setLayoutParams(layoutParamsContent);
        linearLayoutContent1.setBackgroundResource(R.drawable.background_dotted);
        LinearLayout linearLayoutContent2 = new LinearLayout(context);
        linearLayoutContent2.setLayoutParams(layoutParamsContent);

        textValueDecoViewSleep1 = new TextView(context);
        textValueDecoViewSleep1.setAllCaps(true);
        textValueDecoViewSleep1.setTextColor(ContextCompat.getColor(context, R.color.colorSleepLight));
        textValueDecoViewSleep1.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        textValueDecoViewSleep1.setTextSize(14f);
        textValueDecoViewSleep1.setTypeface(typefaceLatoBold);
        textValueDecoViewSleep1.setPadding(5,5,5,5);

        textTotalDecoViewSleep1 = new TextView(context);
        textTotalDecoViewSleep1.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        textTotalDecoViewSleep1.setAllCaps(true);
        textTotalDecoViewSleep1.setTextSize(14f);
        textTotalDecoViewSleep1.setTextColor(ContextCompat.getColor(context, R.color.colorSleepDark));
        textTotalDecoViewSleep1.setTypeface(typefaceLatoBold);
        textTotalDecoViewSleep1.setPadding(5,5,5,5);

        // Containers are attached before their text views are added; the on-screen result is the
        // same.
        verticalLinearLayoutSleep1.addView(linearLayoutContent1);
        verticalLinearLayoutSleep1.addView(linearLayoutContent2);

        layoutDecoViewSleep1.addView(verticalLinearLayoutSleep1);

        linearLayoutContent1.addView(textValueDecoViewSleep1);
        linearLayoutContent2.addView(textTotalDecoViewSleep1);

        // The second column holds actual sleep above the goal, inside the second ring, with its
        // own dotted background on the value text.
        LinearLayout verticalLinearLayoutSleep2 = new LinearLayout(context);
        verticalLinearLayoutSleep2.setOrientation(LinearLayout.VERTICAL);
        verticalLinearLayoutSleep2.setGravity(Gravity.CENTER_HORIZONTAL);
        verticalLinearLayoutSleep2.setLayoutParams(layoutParams);

        LinearLayout linearLayoutContent3 = new LinearLayout(context);
        linearLayoutContent3.setLayoutParams(layoutParamsContent);
        linearLayoutContent3.setBackgroundResource(R.drawable.background_dotted);
        LinearLayout linearLayoutContent4 = new LinearLayout(context);
        linearLayoutContent4.setLayoutParams(layoutParamsContent);

        textValueDecoViewSleep2 = new TextView(context);
        textValueDecoViewSleep2.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        textValueDecoViewSleep2.setAllCaps(true);
        textValueDecoViewSleep2.setTextSize(14f);
        textValueDecoViewSleep2.setTextColor(ContextCompat.getColor(context, R.color.colorSleepLight));
        textValueDecoViewSleep2.setTypeface(typefaceLatoBold);
        textValueDecoViewSleep2.setPadding(5,5,5,5);
        textValueDecoViewSleep2.setBackgroundResource(R.drawable.background_dotted);

        textTotalDecoViewSleep2 = new TextView(context);
        textTotalDecoViewSleep2.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        textTotalDecoViewSleep2.setTextColor(ContextCompat.getColor(context, R.color.colorSleepDark));
        textTotalDecoViewSleep2.setAllCaps(true);
        textTotalDecoViewSleep2.setTextSize(14f);
        textTotalDecoViewSleep2.setTypeface(typefaceLatoBold);
        textTotalDecoViewSleep2.setPadding(5,5,5,5);

        verticalLinearLayoutSleep2.addView(linearLayoutContent3);
        verticalLinearLayoutSleep2.addView(linearLayoutContent4);

        layoutDecoViewSleep2.addView(verticalLinearLayoutSleep2);

        linearLayoutContent3.addView(textValueDecoViewSleep2);
        linearLayoutContent4.addView(textTotalDecoViewSleep2);

    }

    private void setValueSleep(){
        if(textValueDecoViewSleep1 != null){
            setValueSleepUpdate();

            // No recorded sleep: the time dialog opens at once so the user can enter it.
            if(valueSleep == 0){
                showSleepDialog();
            }
        }
    }

    private void setValueSleepQuality(){
        if(dataDay.getSleepTime() != null && dataDay.getSleepMonitorSleepTime() != null){

            // The quality section is shown only when the manual times equal the monitor times,
            // that is, the recorded night was not edited by hand.
            if (dataDay.getSleepTime().isEqual(dataDay.getSleepMonitorSleepTime()) &&
                    dataDay.getWakeupTime().isEqual(dataDay.getSleepMonitorWakeupTime())) {

                layoutTextQualitySleep.setVisibility(View.VISIBLE);
                layoutSleepQuality.setVisibility(View.VISIBLE);

                if(dataDay.getSleepMonitorSleepTime() != null && dataDay.getSleepMonitorWakeupTime() != null){
                    layoutTextQualitySleep.setVisibility(View.VISIBLE);
                    layoutSleepQuality.setVisibility(View.VISIBLE);

                    if((dataDay.getSleepMonitorSleepTime() != null) || (dataDay.getSleepMonitorWakeupTime() != null)){
                        textStartSleep.setText(String.format(Locale.getDefault(), "%s %02d:%02d", getString(R.string.bottom_bar_sleep_da), dataDay.getSleepTime().toLocalTime().getHourOfDay(), dataDay.getSleepTime().toLocalTime().getMinuteOfHour()));
                        textEndSleep.setText(String.format(Locale.getDefault(), "%s %02d:%02d", getString(R.string.bottom_bar_sleep_fino_a), dataDay.getWakeupTime().toLocalTime().getHourOfDay(), dataDay.getWakeupTime().toLocalTime().getMinuteOfHour()));
                    }

                    if(dataDay.getSleepMonitorLightSleepMinutes() > 0 && dataDay.getSleepMonitorLightSleepMinutes() < 1440){
                        LocalTime lightHour = DateTimeManager.getLocalTimeFromMinutes((int) dataDay.getSleepMonitorLightSleepMinutes());
                        String hourLightFormat = String.format(Locale.getDefault(), "%02d:%02d", lightHour.getHourOfDay(), lightHour.getMinuteOfHour());
                        textValueLightSleep.setText(hourLightFormat);
                    }

                    if(dataDay.getSleepMonitorDeepSleepMinutes() > 0 && dataDay.getSleepMonitorDeepSleepMinutes() < 1440){
                        LocalTime deepHour = DateTimeManager.getLocalTimeFromMinutes((int) dataDay.getSleepMonitorDeepSleepMinutes());
                        String hourDeepFormat = String.format(Locale.getDefault(), "%02d:%02d", deepHour.getHourOfDay(), deepHour.getMinuteOfHour());
                        textValueDeepSleep.setText(hourDeepFormat);
                    }

                }else{
                    layoutTextQualitySleep.setVisibility(View.GONE);
                    layoutSleepQuality.setVisibility(View.GONE);
                }

            }else{
                layoutTextQualitySleep.setVisibility(View.GONE);
                layoutSleepQuality.setVisibility(View.GONE);
            }
        }else{
            layoutTextQualitySleep.setVisibility(View.GONE);
            layoutSleepQuality.setVisibility(View.GONE);
        }
    }

    // Setta il valore del sonno
    private void setValueSleepUpdate(){
        // Ora di inizio sonno
        if(hourStartSleep == null){
            // A missing time is shown as 00:00 rather than left blank.
            textValueDecoViewSleep1.setText("00:00");
        }else{
            int hours1 = hourStartSleep.getHourOfDay();
            int minutes1 = hourStartSleep.getMinuteOfHour();
            String timeFormat1 = String.format(Locale.getDefault(), "%02d:%02d", hours1, minutes1);
            textValueDecoViewSleep1.setText(timeFormat1);
        }

        // Ora di fine sonno
        if(hourEndSleep == null){
            textTotalDecoViewSleep1.setText("00:00");
        }else{
            int hours2 = hourEndSleep.getHourOfDay();
            int minutes2 = hourEndSleep.getMinuteOfHour();
            String timeFormat2 = String.format(Locale.getDefault(), "%02d:%02d", hours2, minutes2);
            textTotalDecoViewSleep1.setText(timeFormat2);
        }

        // Splits the minutes into hours and minutes. Example: 450 becomes 07:30.
        int hours1 = (int) valueSleep / 60;
        int minutes1 = ((int) valueSleep - hours1 * 60);
        String timeFormat1 = String.format(Locale.getDefault(), "%02d:%02d", hours1, minutes1);
        textValueDecoViewSleep2.setText(timeFormat1);

        // The goal is formatted the same way, for example 480 becomes 08:00.
        int hours2 = (int) valueGoalSleep / 60;
        int minutes2 = ((int) valueGoalSleep - hours2 * 60);
        String timeFormat2 = String.format(Locale.getDefault(), "%02d:%02d", hours2, minutes2);
        textTotalDecoViewSleep2.setText(timeFormat2);

        // Re-runs the ring animation with the current values after the texts change.
        setValueDecoViewSleep();
    }

    private void showSleepDialog(){
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // The dialog view holds the two time fields, the duration text and the pickers;
        // getViewsReferencesDialog binds them after show().
        final View masterView = inflater.inflate(R.layout.time_picker_doppio, null);

        // Pads picker values to two digits, such as 7 becoming 07.
        NumberPicker.Formatter formatter = i -> String.format(Locale.getDefault(), "%02d", i);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        builder.setTitle(getResources().getString(R.string.core_button_sleep_dialog_title));
        // Not cancelable, so only the two buttons close it.
        builder.setView(masterView)
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.core_button_sleep_dialog_positive_btn), (dialog, isChecked) -> {
                    // Both rings are reset before the reload redraws them.
                    decoViewSleep2.executeReset();
                    decoViewSleep1.executeReset();

                    // The picked times are placed on today's date.
                    LocalDateTime startSleep = currentTimeInizioSonno.toDateTimeToday().toLocalDateTime();
                    LocalDateTime endSleep = currentTimeFineSonno.toDateTimeToday().toLocalDateTime();

                    // A start at or after the end means the night crossed midnight, so the start
                    // moves back a day. Example: 23:00 to 07:00 becomes yesterday 23:00 to today
                    // 07:00, 480 minutes. Equal times give 1440.
                    if(startSleep.compareTo(endSleep) >= 0){
                        startSleep = startSleep.minusDays(1);
                    }

                    int minutes = Minutes.minutesBetween(startSleep, endSleep).getMinutes();

                    mDatabaseAdapter.open();
                    // Stores the start and end as date-time strings with the minute count on the
                    // day record.
                    mDatabaseAdapter.updateDayWithSleep(dataDay.getSerial(), startSleep.toString(), endSleep.toString(), minutes);
                    mDatabaseAdapter.close();

                    // The reload through dateOb refreshes dataDay before the texts and the quality
                    // section are redrawn.
                    getActivity().runOnUiThread(() ->{
                        dateOb.onNext(dateOpen); //cambiamento data
                        setValueSleepUpdate();
                        setValueSleepQuality();
                    });

                    layoutDownToClose.setClickable(false);

                })
                .setNegativeButton(getResources().getString(R.string.core_button_sleep_dialog_negative_btn), (dialog, isChecked) -> {
                })
                .show();

        getViewsReferencesDialog(masterView);

        // Existing times seed the working copies and fields. Otherwise the 23:00 and 07:00
        // defaults are shown and also copied into hourStartSleep and hourEndSleep, which the field
        // listeners below read.
        if(hourStartSleep != null && hourEndSleep != null){
            currentTimeInizioSonno = hourStartSleep.toLocalTime();
            currentTimeFineSonno = hourEndSleep.toLocalTime();
            inizioSonnoEditText.setText(DateTimeManager.formatHourFromLocalTimeMins(hourStartSleep.toLocalTime()));
            fineSonnoEditText.setText(DateTimeManager.formatHourFromLocalTimeMins(hourEndSleep.toLocalTime()));
            LocalTime totalHours = DateTimeManager.differenceBetweenLocalTimes(hourStartSleep.toLocalTime(), hourEndSleep.toLocalTime());
            oreDiSonnoTextView.setText(DateTimeManager.formatHourFromLocalTimeMins(totalHours));
        }else{
            inizioSonnoEditText.setText(DateTimeManager.formatHourFromLocalTimeMins(currentTimeInizioSonno));
            fineSonnoEditText.setText(DateTimeManager.formatHourFromLocalTimeMins(currentTimeFineSonno));
            LocalTime totalHours = DateTimeManager.differenceBetweenLocalTimes(currentTimeInizioSonno, currentTimeFineSonno);
            oreDiSonnoTextView.setText(DateTimeManager.formatHourFromLocalTimeMins(totalHours));
            hourStartSleep = new LocalDateTime(currentTimeInizioSonno.toDateTimeToday().toLocalDateTime());
            hourEndSleep = new LocalDateTime(currentTimeFineSonno.toDateTimeToday().toLocalDateTime());
        }

        // Tapping the start field shows the pickers and points them at the start time; the end
        // field does the same for the wake time.
        inizioSonnoEditText.setOnClickListener(view -> {
            if(timePickerLayout.getVisibility() == View.GONE){
                timePickerLayout.setVisibility(View.VISIBLE);
                inizioSonnoEditText.setText(DateTimeManager.formatHourFromLocalTimeMins(hourStartSleep.toLocalTime()));
                fineSonnoEditText.setText(DateTimeManager.formatHourFromLocalTimeMins(hourEndSleep.toLocalTime()));
            }

            // Only the two strings "Left" and "Right" are matched by the picker listeners.
            editTextDaModificare = "Left";
            numberPickerHours.setValue(hourStartSleep.toLocalTime().getHourOfDay());
            numberPickerMinutes.setValue(hourStartSleep.toLocalTime().getMinuteOfHour());

            LocalTime totalHours = DateTimeManager.differenceBetweenLocalTimes(hourStartSleep.toLocalTime(), hourEndSleep.toLocalTime());
            oreDiSonnoTextView.setText(DateTimeManager.formatHourFromLocalTimeMins(totalHours));

        });

        fineSonnoEditText.setOnClickListener(view -> {
            if(timePickerLayout.getVisibility() == View.GONE){
                timePickerLayout.setVisibility(View.VISIBLE);
                inizioSonnoEditText.setText(DateTimeManager.formatHourFromLocalTimeMins(hourStartSleep.toLocalTime()));
                fineSonnoEditText.setText(DateTimeManager.formatHourFromLocalTimeMins(hourEndSleep.toLocalTime()));
            }

            editTextDaModificare = "Right";
            numberPickerHours.setValue(hourEndSleep.toLocalTime().getHourOfDay());
            numberPickerMinutes.setValue(hourEndSleep.toLocalTime().getMinuteOfHour());

            LocalTime totalHours = DateTimeManager.differenceBetweenLocalTimes(hourStartSleep.toLocalTime(), hourEndSleep.toLocalTime());
            oreDiSonnoTextView.setText(DateTimeManager.formatHourFromLocalTimeMins(totalHours));
        });

        // Hour range 0-23 and minute range 0-59, both shown with two digits.
        numberPickerHours.setMaxValue(23);
        numberPickerHours.setMinValue(0);
        numberPickerHours.setFormatter(formatter);
        numberPickerHours.setClickable(false);
        numberPickerMinutes.setMaxValue(59);
        numberPickerMinutes.setMinValue(0);
        numberPickerMinutes.setFormatter(formatter);
        numberPickerMinutes.setClickable(false);


        // Any change rebuilds the selected time from both pickers and recomputes the shown
        // duration; the hour and minute listeners are identical.
        numberPickerHours.setOnValueChangedListener((picker, oldVal, newVal) -> {

            if(editTextDaModificare.equals("Left")){
                currentTimeInizioSonno = new LocalTime(numberPickerHours.getValue(), numberPickerMinutes.getValue());
                inizioSonnoEditText.setText(DateTimeManager.formatHourFromLocalTimeMins(currentTimeInizioSonno));
            }else if(editTextDaModificare.equals("Right")){
                currentTimeFineSonno = new LocalTime(numberPickerHours.getValue(), numberPickerMinutes.getValue());
                fineSonnoEditText.setText(DateTimeManager.formatHourFromLocalTimeMins(currentTimeFineSonno));
            }

            // The duration is computed by DateTimeManager from the two working times, and the
            // result is formatted the same way as the fields.
            LocalTime totalHours = DateTimeManager.differenceBetweenLocalTimes(currentTimeInizioSonno, currentTimeFineSonno);
            oreDiSonnoTextView.setText(DateTimeManager.formatHourFromLocalTimeMins(totalHours));

        });

        numberPickerMinutes.setOnValueChangedListener((picker, oldVal, newVal) -> {

            if(editTextDaModificare.equals("Left")){
                currentTimeInizioSonno = new LocalTime(numberPickerHours.getValue(), numberPickerMinutes.getValue());
                inizioSonnoEditText.setText(DateTimeManager.formatHourFromLocalTimeMins(currentTimeInizioSonno));
            }else if(editTextDaModificare.equals("Right")){
                currentTimeFineSonno = new LocalTime(numberPickerHours.getValue(), numberPickerMinutes.getValue());
                fineSonnoEditText.setText(DateTimeManager.formatHourFromLocalTimeMins(currentTimeFineSonno));
            }

            LocalTime totalHours = DateTimeManager.differenceBetweenLocalTimes(currentTimeInizioSonno, currentTimeFineSonno);
            oreDiSonnoTextView.setText(DateTimeManager.formatHourFromLocalTimeMins(totalHours));

        });

    }

    /**
     * Must run after the dialog view is inflated and before the listeners below use these fields.
     */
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
        // Binds every view field the fragment uses; later code assumes none of these lookups
        // returned null.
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
        // These lookups go through rootView, which onCreateView assigns before calling this
        // method.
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

    /**
     * fillAfter keeps the title at the end offset once the one-second slide ends; without it the
     * title snaps back.
     */
    private void setTitleTransition(TextView title, float transition, boolean fillAfter) {
        TranslateAnimation translateAnimation = new TranslateAnimation(0, transition, 0, 0);
        translateAnimation.setDuration(1000);
        translateAnimation.setFillAfter(fillAfter);

        title.startAnimation(translateAnimation);
    }

    /**
     * Grows a ring around its centre while sliding it so its left edge lands on "left", and
     * animates its stroke to wSTrockScale, all over one second.
     */
    private void scaleAnimation(CircleView view, float scale, float left, float wSTrockScale) {
        float w = view.getWidth() * scale;
        // The amount the width grows; half of it spills past each side when scaling around the
        // centre.
        float endScale = w - view.getWidth();

        // Where the left edge will be after scaling alone; "left" is then turned into the
        // translation still needed. Example: x 100, width 200, scale 1.5 gives pos 50, so left 30
        // becomes a 20 px shift to the left.
        float pos = (view.getX() - endScale * 0.5f);

        left -= pos;
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setFillAfter(true);
        animationSet.setDuration(1000);

        // The pivot is given in absolute coordinates taken from the view's current position.
        float pivX = view.getX() + view.getWidth() * 0.5f;
        float pivY = view.getY() + view.getHeight() * 0.5f;

        ScaleAnimation animation = new ScaleAnimation(1, scale, 1, scale, Animation.ABSOLUTE, pivX, Animation.ABSOLUTE, pivY);

        // Stroke width is not a view property, so a separate ValueAnimator drives setDimensionArc
        // alongside the view animation.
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

                // When the animation ends, the drawing rectangle is inset by half the new stroke
                // so the thicker arc stays inside the view's bounds.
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

        // The view is removed straight after the 10 ms translation starts, so the row leaves
        // layoutCircle.
        layoutCircle.removeView(view);
    }

    /**
     * Converts dp to pixels with the screen density; returns 0 when the fragment is not attached.
     */
    private float getDimension(float dim){
        if(isAdded()){
            return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dim, getResources().getDisplayMetrics());
        } else
            return 0.0f;
    }

    /**
     * Rebuilds the sync ring: a grey track animated to full in 100 ms and a green progress series
     * whose index is stored in indexSync for later progress events.
     */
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

    /**
     * Queues a one-second move of a series to value, in the given colour, after delay ms.
     */
    private void addAnimation(DecoView decoView, int index, float value, int delay, int color) {
        decoView.addEvent(new DecoEvent.Builder(value)
                .setColor(color)
                .setIndex(index)
                .setDelay(delay)
                .setDuration(1000).build());
    }

    //endregion

    private void createPaintView(final boolean isNetworkProblem){

        // Removed on entry so the layout listener from setElementsHeight triggers at most one
        // draw.
        if (onLayoutChangeListener != null){
            layoutUp.removeOnLayoutChangeListener(onLayoutChangeListener);
            onLayoutChangeListener = null;
        }

        // Positions below use raw pixel widths and heights of the whole display.
        DisplayMetrics dm = getResources().getDisplayMetrics();

        int widthDpi = dm.widthPixels;

        int heightDpi = dm.heightPixels;

        // Gap between nested rings: 2 dp, or 4 dp on screens taller than 800 px.
        float widthViewMinimum = getDimension(2);

        margin = getDimension(5);

        if (heightDpi>800){
            margin = getDimension(10);
            widthViewMinimum = getDimension(4);
        }

        float yCircle = layoutCircle.getY();

        // Available height is the distance from the ring area's top to the split bar, minus a
        // margin above and below.
        float totalHeight = linearLayoutProgressBar.getY()-yCircle;

        totalHeight = totalHeight- 2*margin;

        // Ring stroke is a twelfth of that height. Example: 600 px gives a 50 px stroke.
        float widthView = totalHeight/6/2;

        // Outer ring diameter; with 600 px and a 4 px gap, it is 592.
        float size = (totalHeight - 2*widthViewMinimum);

        float sizePlus;
        float sizePlusPlus;
        float sizePlusPlusPlusPlus;

        // Arcs start at 270 degrees.
        int startAngle = 270;

        // Angle for each value ring. setProportional gives the percentage above 10, and
        // getCircleValue multiplies it by 3. Example: 55% of goal gives 45, which gives 135
        // degrees. At or below 10% the angle is 0, and at the goal it is 270.
        int sweepAngleBmr = getCircleValue(setProportional(valueBmr,valueGoalBmr),valueGoalBmr);

        int sweepAngleMinutes = getCircleValue(setProportional(valueTimeMinutes,valueGoalTimeMinutes),valueGoalTimeMinutes);

        int sweepAngleBurned = getCircleValue(setProportional(valueBurned,valueGoalBurned),valueGoalBurned);

        int sweepAngleCarbohydrate = getCircleValue(setProportional(valueCarbohydrate,valueGoalCarbohydrate),valueGoalCarbohydrate);

        int sweepAngleProtein = getCircleValue(setProportional(valueProtein,valueGoalProtein),valueGoalProtein);

        int sweepAngleFat = getCircleValue(setProportional(valueFat,valueGoalFat),valueGoalFat);

        // Each row is a white 270-degree background ring with the value ring stacked on it at the
        // same size and position.
        CircleView circleViewBmr = new CircleView(context, 270, 270,
                    ContextCompat.getColor(context, R.color.colorWhiteBackground), widthView);

        circleViewBmr.setLayoutParams(new ConstraintLayout.LayoutParams(
                (int) (size),
                (int) (size)));

        // The left group's x is two margins in, minus half the stroke.
        circleViewBmr.setX(margin + margin - (widthView * 0.5f));

        circleViewBmr.setY(margin - (widthView * 0.5f));

        layoutCircle.addView(circleViewBmr);

            // The value ring is stored in a field; resetFragmentView and the expand handler use it
            // again later.
            circleViewBmrValue = new CircleView(context, startAngle, sweepAngleBmr,
                    ContextCompat.getColor(context, R.color.colorGreyLight), widthView);

            circleViewBmrValue.setLayoutParams(new ConstraintLayout.LayoutParams(
                    (int) (size),
                    (int) (size)));

            circleViewBmrValue.setX(margin + margin - (widthView * 0.5f));

            circleViewBmrValue.setY(margin - (widthView * 0.5f));

            layoutCircle.addView(circleViewBmrValue);

            // Right-side ring, the same size, placed the same distance from the right screen edge
            // as the left ring is from the left.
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

            // Each ring inward shrinks by two strokes plus two gaps and moves inward by one stroke
            // plus one gap. Example: stroke 50, gap 4 gives diameters 592, 484 and 376.
            sizePlus = (widthView + widthViewMinimum);

            sizePlusPlus = (sizePlus + sizePlus);

            // Middle row of each side: minutes on the left and protein on the right.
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

            // Inner row of each side: burned calories on the left and fat on the right.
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

            // From here on, every value ring is in layoutCircle, so the touch handling below can
            // read ring positions.
            layoutCircle.addView(circleViewFatValue);

        //region TOUCH

        final boolean[] flag = {false};

        // A press near a bar row is remembered; releasing on a row without that press shows the row's hint
        layoutCircle.setOnTouchListener((view, motionEvent) -> {

                // Coordinates are relative to layoutCircle, the same frame as the ring positions.
                float xT = motionEvent.getX();

                float yT = motionEvent.getY();

                // A touch counts as on a row when it is within 30 px above or below that row's
                // ring top.
                int margineAltezza = 30;

                // Every path through this switch ends by returning false, so events pass on to the
                // views below.
                switch (motionEvent.getAction()) {

                    case MotionEvent.ACTION_DOWN:

                        // The left half starts at the left ring centre and spans half the screen
                        // width.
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

                            // Any other touch within half a screen past the right ring centre is
                            // tested against the right-hand rows.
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

                    // After a row was pressed, leaving its band returns early; movement inside the
                    // band only breaks.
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

                        // A press that began on a row never shows a hint on release.
                        if (flag[0]) {

                            return false;

                        }else {

                            // A release on a row without that earlier press shows the toast for
                            // that row, such as "title: value / goal".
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
        // The layoutUp listener gets a fresh one-element flag array plus the screen width, the
        // outer size, the stroke-plus-gap step, the six background rings and the stroke width.
        // These match the leading parameters of the expand method below.
        layoutUp.setOnTouchListener(new CoreFragmentLambda33(this, new boolean[]{false}, widthDpi, size, sizePlus, circleViewBmr, circleViewShaderBmrMinutes, circleViewShaderBurnedSx, circleViewShaderDXOut, circleViewShaderBurnedDXOut, circleViewShaderFatDXOut, widthView));

        // Centres of the outer rings on each side; every bar and marker below is placed relative
        // to them.
        xCircletDx = circleViewShaderDXOut.getX() + size * 0.5f;

        xCircletSx = circleViewBmr.getX() + size * 0.5f;

        // Row tops are the tops of the outer, middle and inner rings, so each bar lines up with
        // its ring's upper edge.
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

        // Marker: an 8 px coloured block from centre - 50 to centre - 42, in the activity colour
        // on the left.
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

        // White track from centre - 40 to centre + 1, drawn under the value bar.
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

        // Same bar length rule as resetFragmentView: 40 px at 10% or more, percent × 4 below that,
        // 0 at 0%.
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

        // Value bars are added after the tracks so they draw on top of them.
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

        // Right-side markers use the nutrition colour instead of the activity colour.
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

        // The length variables are reused for the right-hand rows.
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

        // Icon labels sit from centre - 120 to centre - 52, 16 dp tall, left of the markers.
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

        // The flag passed in also decides whether the titles slide into place or are just moved
        // there.
        setTitle(isNetworkProblem);
    }


    // Handles the first touch on the circles: expands the activity group (left half) or the nutrition group (right half)
    boolean _lambda$createPaintView$38$it_brilavik_golife_main_CoreFragment(boolean[] isViewTouched, int screenWidth, float circleSize, float strokeWidth, CircleView circleViewBmrGoal, CircleView circleViewTimeMinuteGoal, CircleView circleViewBurnedGoal, CircleView circleViewCarbohydrateGoal, CircleView circleViewProteinGoal, CircleView circleViewFatGoal, float newStrokeWidth, View v, MotionEvent event) {

        // The flag array is created fresh for each createPaintView call, so a listener acts on its
        // first event and then ignores every later touch until the next redraw.
        if (!isViewTouched[0]) {

            isViewTouched[0] = true;

            // Only a press starts the expansion; when the first event is not a down, the flag is
            // already set and the listener does nothing more.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {

                // While a group is expanded, the tap-outside area closes it and the ring area and
                // split bar stop taking clicks.
                layoutDownToClose.setClickable(true);

                layoutCircle.setClickable(false);
                linearLayoutProgressBar.setClickable(false);
                buttonReset.setVisibility(View.VISIBLE);


                // Width of each of the three expanded circles with four margins. Example: 1080 px
                // wide with a 30 px margin gives p = 320.
                float p = (screenWidth - 4 * margin) / 3f;
                // strokeWidth receives the stroke-plus-gap step, so the middle and inner divisors
                // are those rings' diameters; each scale makes its ring p wide.
                float pBmr = p / circleSize;
                float ptime = p / (circleSize - (2 * strokeWidth));
                float pProtein = p / (circleSize - (4 * strokeWidth));

                // The touch's x picks the group: the left half expands activity and the right half
                // nutrition.
                float posX = event.getX();
                int halfScreen = screenWidth/2;


                if (posX < halfScreen) { //activity


                    isActivity = true;

                    titleNutrition.setVisibility(View.INVISIBLE);

                    // The other side's rings and all background rings are removed, leaving only
                    // the chosen side's value rings.
                    layoutCircle.removeView(circleViewBmrGoal);
                    layoutCircle.removeView(circleViewTimeMinuteGoal);
                    layoutCircle.removeView(circleViewBurnedGoal);
                    layoutCircle.removeView(circleViewCarbohydrateGoal);
                    layoutCircle.removeView(circleViewCarbohydrateValue);
                    layoutCircle.removeView(circleViewProteinGoal);
                    layoutCircle.removeView(circleViewProteinValue);
                    layoutCircle.removeView(circleViewFatGoal);
                    layoutCircle.removeView(circleViewFatValue);


                    // The chosen rings take the activity colour; the minutes ring is also dashed.
                    circleViewBmrValue.setColorPaintValue(ContextCompat.getColor(context, R.color.colorRedActivity));
                    circleViewBurnedValue.setColorPaintValue(ContextCompat.getColor(context, R.color.colorRedActivity));
                    circleViewMinutesValue.setColorPaintValue(ContextCompat.getColor(context, R.color.colorRedActivity));
                    circleViewMinutesValue.setPathEffect(new DashPathEffect(new float[]{5, 5}, 0));


                    // Arcs are re-drawn as a fraction of a full 360-degree circle, not of 270.
                    circleViewBmrValue.startAnimatingArc(360, setAngleValueProportionalCircle(valueBmr, valueGoalBmr), false);
                    circleViewMinutesValue.startAnimatingArc(360, setAngleValueProportionalCircle(valueTimeMinutes, valueGoalTimeMinutes), false);
                    circleViewBurnedValue.startAnimatingArc(360, setAngleValueProportionalCircle(valueBurned, valueGoalBurned), false);


                    // The three rings slide to left edges at margin, 2·margin + p and 3·margin +
                    // 2·p. The stroke passed is divided by the scale so it ends up widthView wide
                    // on screen after scaling.
                    scaleAnimation(circleViewBmrValue, pBmr, margin, newStrokeWidth / pBmr);
                    scaleAnimation(circleViewMinutesValue, ptime, 2 * margin + p, newStrokeWidth / ptime);
                    scaleAnimation(circleViewBurnedValue, pProtein, 3 * margin + 2 * p, newStrokeWidth / pProtein);

                    // Text centres at one, three and five sixths of the width. Example: 1080 px
                    // gives 180, 540 and 900.
                    int endX = (screenWidth / 6);
                    int endXBmr = endX;
                    int endXTime = 3 * endX;
                    int endXBurned = 5 * endX;

                    // Vertical centre of the ring row, used for the value texts.
                    float endY = circleViewBmrValue.getY() + 0.5f * circleViewBmrValue.getHeight() + 0.5f * newStrokeWidth;

                    TextCenterCircle textViewBmr = new TextCenterCircle(context, endXBmr, endY, valueBmr, valueGoalBmr, true, false);
                    layoutCircle.addView(textViewBmr);
                    TextCenterCircle textViewTime = new TextCenterCircle(context, endXTime, endY, valueTimeMinutes, valueGoalTimeMinutes, true, true);
                    layoutCircle.addView(textViewTime);
                    TextCenterCircle textViewBurned = new TextCenterCircle(context, endXBurned, endY, valueBurned, valueGoalBurned, true, false);
                    layoutCircle.addView(textViewBurned);

                    // The icon labels go 8 dp below the rings.
                    endY = circleViewBmrValue.getY() + circleViewBmrValue.getHeight() + getDimension(8f);

                    TextUnderCircle textUnderCircleBmr = new TextUnderCircle(context, endXBmr, endY, getString(R.string.iconic_font_bmr));
                    layoutCircle.addView(textUnderCircleBmr);
                    TextUnderCircle textUnderCircleTime = new TextUnderCircle(context, endXTime, endY, getString(R.string.iconic_font_bb_stats_orologio));
                    layoutCircle.addView(textUnderCircleTime);
                    TextUnderCircle textUnderCircleBurned = new TextUnderCircle(context, endXBurned, endY, getString(R.string.iconic_font_cc_stats_runner));
                    layoutCircle.addView(textUnderCircleBurned);

                    // All six texts share one fade-in of 1.5 s that keeps its final state.
                    AlphaAnimation alpha = new AlphaAnimation(0F, 1F);
                    alpha.setDuration(1500L);
                    alpha.setFillAfter(true);
                    textViewBmr.startAnimation(alpha);
                    textViewTime.startAnimation(alpha);
                    textViewBurned.startAnimation(alpha);
                    textUnderCircleBmr.startAnimation(alpha);
                    textUnderCircleTime.startAnimation(alpha);
                    textUnderCircleBurned.startAnimation(alpha);

                    // Slides the activity title left, removes the right-hand bars and dims the
                    // nutrition half of the split bar.
                    setListenerActivity();

                } else { // nutrition


                    isNutrition = true;

                    titleActivity.setVisibility(View.INVISIBLE);

                    // Mirror of the activity branch: only the carbohydrate, protein and fat value
                    // rings stay.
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

                    // Nutrition arcs are also redrawn on the full 360-degree scale.
                    circleViewCarbohydrateValue.startAnimatingArc(360, setAngleValueProportionalCircle(valueCarbohydrate, valueGoalCarbohydrate), false);
                    circleViewProteinValue.startAnimatingArc(360, setAngleValueProportionalCircle(valueProtein, valueGoalProtein), false);
                    circleViewFatValue.startAnimatingArc(360, setAngleValueProportionalCircle(valueFat, valueGoalFat), false);


                    // The same three positions and scales as the activity group, since the ring
                    // sizes match side for side.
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

        // Returns false so the touch still reaches other handlers.
        return false;

    }



    private void setListenerNutrition() {

        // Translation that brings the title's x to the left margin; the title stays there after
        // the animation.
        float dif = margin - titleNutrition.getX();
        setTitleTransition(titleNutrition, dif,true);

        // All left-hand bars are removed, and the right-hand bars go through slideToRight, which
        // also removes each one.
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

        // Dims the activity half of the split bar to show it is not the group in focus.
        rectProgressActivity.setAlpha(0.5f);
        layoutProgressActivity.setAlpha(0.5f);

        isNutrition = true;

    }

    private void setListenerActivity() {

        // Same as the nutrition case, mirrored for the activity title and bars.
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

        // Titles sit at a quarter and three quarters of the width, minus two margins.
        int startXPhysicalActivity = (int) (getResources().getDisplayMetrics().widthPixels / 4 - 2 * margin);
        int startXnutrition = (int) (3 * (getResources().getDisplayMetrics().widthPixels / 4) - 2 * margin);


        // With animation on, each title first slides from its current x, then is placed at the
        // target x.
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

        // This local margin shadows the field and is fixed at 10 px.
        float margin = 10f;
        float w = linearLayoutProgressBar.getWidth() - 2 * margin;

        // Activity share of the bar plus the margin; both zero gives half. Example: 1000 px bar (w
        // = 980), activity 2000, nutrition 1500 gives 980 × 2000 / 3500 + 10 = 570.
        float widthPixelsActivity = (activity == 0 && nutrition == 0) ? w / 2f : (w * activity / (activity + nutrition)) + margin;

        // The activity layout's width is animated over 600 ms.
        ResizeWidthAnimation anim = new ResizeWidthAnimation(layoutProgressActivity, (int)widthPixelsActivity);
        anim.setDuration(600);
        layoutProgressActivity.startAnimation(anim);
        // The labelled halves are rebuilt with the same totals.
        setRectProgressBar(activity, nutrition);
    }

    private void setRectProgressBar(float activity, float nutrition) {

        // The dieting factor is truncated to an int; its sign and size move the separator icon
        // below.
        int dietingFactor = (int) dataDay.getDietingFactor();
        final float value = activity + nutrition;
        float minX = linearLayoutProgressBar.getX();
        float minY = linearLayoutProgressBar.getY();
        float maxX = linearLayoutProgressBar.getX() + linearLayoutProgressBar.getWidth();
        float maxY = linearLayoutProgressBar.getY() + linearLayoutProgressBar.getHeight();
        // Dieting factor as a share of the total, in pixels. Example: maxX 1000, factor 500, total
        // 3500 gives about 143 px.
        float diffDietingFactor = (maxX * Math.abs(dietingFactor)) / value;
        // Boundary between the halves; both zero puts it at half of maxX.
        float endXActivity = (activity ==0 && nutrition==0) ? 1f * maxX / 2f : (maxX * activity) / value;
        // With no activity, the boundary is moved 50 px right so the activity label still has
        // room.
        if(activity==0){

            // Only the first build skips removing old views; later builds remove the previous pair
            // first.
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

            // With no nutrition, the boundary moves 25 px left for the same reason.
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

            // Both present: old views are removed and the halves split exactly at the boundary.
            layoutUpActivityNutrition.removeView(rectProgressActivity);
            layoutUpActivityNutrition.removeView(rectProgressNutrition);

            rectProgressActivity = new PaintView(context, 0, minX, minY, endXActivity, maxY, String.valueOf((int) activity), iconCalories);
            rectProgressNutrition = new PaintView(context, 0, endXActivity, minY, maxX, maxY, String.valueOf((int) nutrition), iconMeal);

            // Views added later draw on top. With a narrow activity half, under 100 px, nutrition
            // is added first so the activity label stays on top.
            if(endXActivity<100){

                layoutUpActivityNutrition.addView(rectProgressNutrition);
                layoutUpActivityNutrition.addView(rectProgressActivity);

            }else {

                layoutUpActivityNutrition.addView(rectProgressActivity);
                layoutUpActivityNutrition.addView(rectProgressNutrition);

            }

        }

        // The separator is placed against the bar's midpoint, not against the split boundary.
        endXActivity = linearLayoutProgressBar.getX() + (linearLayoutProgressBar.getWidth() / 2);
        // Width from the last layout; before the first layout it is 0 and the icon is not centred.
        int dimIcon = iconSeparator.getWidth();
        float dim = getDimension(10);
        iconSeparator.setTextColor(ContextCompat.getColor(context, R.color.white));
        iconSeparator.setTypeface(Fonts.getIconicFont());
        iconSeparator.setWidth(100);
        iconSeparator.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
        // Raised half of 10 dp above the bar's top.
        iconSeparator.setY(minY-dim+(dim/2f));

        // A negative factor moves the separator right of centre, a positive one left, and zero
        // leaves it centred. Example: factor 500 with the numbers above places it 143 px left of
        // centre.
        int round = Math.round(diffDietingFactor);

        if(dietingFactor<0){

            iconSeparator.setX(endXActivity - (dimIcon / 2) + round);

        }else if (dietingFactor>0){
            iconSeparator.setX(endXActivity - (dimIcon / 2) - round);

        }else if (dietingFactor==0){

            iconSeparator.setX(endXActivity - (dimIcon / 2));
        }
        // Made visible here; setValue hides it again before each redraw.
        iconSeparator.setAlpha(1f);

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            iconSeparator.bringToFront();
        } else {
            iconSeparator.setZ(10f);
        }

        // Throws if the fragment has no view at this point.
        requireView().invalidate();
    }

    /**
     * All three features are needed: a camera, a flash and autofocus; the first missing one
     * returns false.
     */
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

    public void setRecyclerViewAndDeviceConnections() {
        // A new adapter each call; refreshDeviceList fills it from the hardware manager.
        adapter = new ItemAdapter(context);
        RecyclerView recyclerView = rootView.findViewById(R.id.rvItems);
        // The list is optional in the layout; without it, no listeners are attached.
        if (recyclerView != null) {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setAdapter(adapter);
            // A tap engages the device and a long press offers to remove it.
            recyclerView.addOnItemTouchListener(
                    new RecyclerItemClickListener(context, (view, position) -> {
                        // Items are accessed by position, so positions past the adapter's count
                        // are ignored.
                        if (position < adapter.getCount()) {
                            ItemModel item = adapter.getItem(position);
                            if (item != null) {
                                // Tapping a device that is not yet paired logs an analytics "Add"
                                // event with its name before engaging.
                                if (!item.isPaired()) {
                                    //Set event Bundle
                                    String deviceName = GHardwareManager.instance().deviceWithMac(item.getMac()).deviceRepresentation().name();
                                    Bundle bundle = new Bundle();
                                    bundle.putString("device_action", "Add");
                                    bundle.putString("device_name", deviceName);
                                    GoLifeApplication.sendFireBaseAnalyticsEvent("sbs_device", bundle);
                                }
                                // The nutrition scale item is matched on its display name.
                                if (item.getName().contains("Nutrition Scales")) {
                                    // When the scale's extra requirements are unmet, a dialog
                                    // offers to satisfy them. Yes opens the requirement screen; no
                                    // engages the scale with voice commands off.
                                    if (!SystemRequirementsActivity.meetsSystemRequirements(SystemRequirementsActivity.swimCheckers)) {
                                        new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.app_name)).setMessage(getString(R.string.voice_command_use_voice))
                                                .setPositiveButton(getString(R.string.core_ask_to_delete_device_yes), ((dialog, which) -> {
                                                    if (!SystemRequirementsActivity.meetsSystemRequirements(SystemRequirementsActivity.swimCheckers)) {
                                                        SystemRequirementsActivity.openSystemRequirementsNutritionScale(context, "swim", true);
                                                    }
                                                }))
                                                .setNegativeButton(getString(R.string.core_ask_to_delete_device_no), ((dialog, which) -> SystemRequirementsActivity.ifRequirementsMet(connectivityCheckers, "SystemRequirementsActivity.firstAccess", getActivity(), () -> {
                                                    ((CoreActivity) getActivity()).deviceManager.engageDevice(item.getMac());
                                                    AIAgent.instance().setUseVoiceCommand(false);
                                                }))).show();
                                        // The dialog handles engagement itself, so the common path
                                        // below is skipped.
                                        return;
                                    } else {
                                        // Requirements met: voice commands are switched on before
                                        // the scale is engaged.
                                        AIAgent.instance().setUseVoiceCommand(true);
                                    }
                                }
                                // Engagement runs only when the connectivity requirements pass.
                                SystemRequirementsActivity.ifRequirementsMet(connectivityCheckers, "SystemRequirementsActivity.firstAccess", getActivity(), () -> ((CoreActivity) getActivity()).deviceManager.engageDevice(item.getMac()));
                            }
                        }
                    }, (view, position) -> {
                        if (position < adapter.getCount()) {
                            ItemModel item = adapter.getItem(position);
                            if (item != null) {
                                GHWDeviceHandle deviceHandle = GHardwareManager.instance().deviceWithMac(item.getMac());
                                // Only owned devices can be removed; for any other device the long
                                // press does nothing.
                                if (!deviceHandle.isOwned()) {
                                    return;
                                }
                                // The labels are swapped: the positive button shows "no" and
                                // closes the dialog, and the negative button shows "yes" and
                                // removes the device.
                                new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.album_name)).setMessage(getString(R.string.core_ask_to_delete_device))
                                        .setPositiveButton(getString(R.string.core_ask_to_delete_device_no), ((dialog, which) -> {
                                            //Dismiss the modal
                                        }))
                                        .setNegativeButton(getString(R.string.core_ask_to_delete_device_yes), ((dialog, which) -> {
                                            GHWDeviceHandle device = GHardwareManager.instance().deviceWithMac(item.getMac());
                                            String deviceName = device.deviceRepresentation().name();
                                            //Set event Bundle
                                            Bundle bundle = new Bundle();
                                            bundle.putString("device_action", "Remove");
                                            bundle.putString("device_name", deviceName);
                                            GoLifeApplication.sendFireBaseAnalyticsEvent("sbs_device", bundle);

                                            if (device != null) {
                                                // Unpairs the device, then resets the user settings
                                                // when its profile id matches the beat-sleep driver.
                                                GHardwareManager.instance().unPairDevice(device);

                                                if (device.getProfileId().value().equals(GHWDriverBeatSleep.class.getAnnotation(DeviceProfileId.class).value())) {
                                                    userProfile.resetSettings(context);
                                                }
                                            }

                                            // Onboarding is reset after any removal.
                                            OnBoardingHandler.resetOnBoarding(context);
                                        })).show();
                            }
                        }
                    })
            );
        }
    }

    private void startSyncIfNeeded() {
        // Automatic sync needs an owned device and the automatic-sync setting turned on.
        if (!doIHaveDevicesToSyncWith()) return;
        if (!userProfile.getSincronizzazioneAutomatica(context)) return;
        LocalDateTime lastDateOfSync = userProfile.getLastSync(context);
        LocalDateTime dateNow = new LocalDateTime();

        // With no recorded last sync, nothing starts here.
        if (lastDateOfSync != null) {
            Minutes minutes = Minutes.minutesBetween(lastDateOfSync, dateNow);
            int minuti = minutes.getMinutes();

            // Syncs when more than 20 minutes have passed. Otherwise only the first call in this
            // fragment syncs, and firstConnect then stops further early syncs.
            if(minuti > 20){   // ogni 'tot' minuti sincronizza
                startSync();
            }else{
                if(firstConnect){
                    startSync();
                    firstConnect = false;
                }
            }

        }
    }

    private int incrementValueBmr() {
        LocalDate dateNow = new LocalDate();
        // BMR grows through today only; any other day returns 0 and valueBmr keeps its old value.
        if (dateOpen.isEqual(dateNow)) {
            // Goal per minute of the day, multiplied by the minutes since midnight. Example: goal
            // 1440 at 13:30 gives 810 minutes × 1 = 810.
            float percentageBmr = valueGoalBmr / 1440;
            Calendar now = Calendar.getInstance();
            float totalMin = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
            valueBmr = totalMin * percentageBmr;
            mDatabaseAdapter.open();
            // The database gets the value rounded up, while the caller gets it truncated.
            mDatabaseAdapter.updateDayBmr(dataDay.getSerial(), (int) Math.ceil(valueBmr));
            mDatabaseAdapter.close();
            return (int) valueBmr;
        }
        return 0;
    }

    private void incrementBmrUi(int bmr) {
        LocalDate dateNow = new LocalDate();
        if (dateOpen.isEqual(dateNow)) {
            float totalPercentage = setPercentValue(valueBmr, valueGoalBmr);

            if(!(totalPercentage > 10)){
                setPercentValue(valueBmr, valueGoalBmr);
            }
            setPercentValue(valueBmr, valueGoalBmr);

            if (valueBmr > 0) {
                setProportional(valueBmr, valueGoalBmr);
            }

            // The new BMR changes the activity total, so the split bar is recomputed too.
            valueActivity = valueBmr + valueBurned;

            setProportionalWidthProgressBar(valueActivity, valueNutrition);

            // The BMR ring is re-animated in the neutral colour to its new proportional angle.
            circleViewBmrValue.setColorPaintValue(ContextCompat.getColor(context, R.color.colorGreyLight));
            circleViewBmrValue.startAnimatingArc(270, setAngleValueProportional(valueBmr, valueGoalBmr), true);
        }
    }

    private boolean doIHaveDevicesToSyncWith() {
        GHWDeviceHandle pedometer = GHardwareManager.instance()
                .getHandleOfOwnedDeviceWithProfileId(
                        GHWDriverBeatSleep.class.getAnnotation(DeviceProfileId.class).value()
                );
        // True when an owned device matches either the beat-sleep (pedometer) profile or the
        // beat-GPS profile.
        GHWDeviceHandle gps = pedometer != null ? pedometer : GHardwareManager.instance().getHandleOfOwnedDeviceWithProfileId(GHWDriverBeatGPS.class.getAnnotation(DeviceProfileId.class).value());

        return gps != null;
    }


    private void startSync() {
        // A second call while syncing does nothing.
        if (isSyncing) return;
        isSyncing = true;
        // One count per owned device type; onFinishedReceiver decrements it per finish.
        syncsToDo = 0;

        if (hasPedometer()) syncsToDo++;
        if (hasGPS()) syncsToDo++;

        // The pedometer goes first when present; the GPS sync then starts from onFinishedReceiver.
        // Without a pedometer, the GPS sync starts here.
        if (hasPedometer()) {
            syncPedometer(SyncCoordinator.getInstance().onFinished);
        }
        else if (hasGPS()) {
            syncGPS(SyncCoordinator.getInstance().onFinished);
        }
    }

    private LocalDateTime getLastStepHistoryDateFromDatabase() {
        mDatabaseAdapter.open();
        LocalDateTime lastPedometerHistoryRecordByDate = mDatabaseAdapter.getLastPedometerHistoryRecordByDate();
        mDatabaseAdapter.close();

        // With no stored record, the instant at millis 0 is returned instead of null.
        return lastPedometerHistoryRecordByDate == null ? new LocalDateTime(0) : lastPedometerHistoryRecordByDate;
    }

    private LocalDateTime getLastHeartRateHistoryDateFromDatabase() {
        mDatabaseAdapter.open();
        LocalDateTime lastHeartRateHistoryRecordByDate = mDatabaseAdapter.getLastHeartRateHistoryRecordByDate();
        mDatabaseAdapter.close();

        return lastHeartRateHistoryRecordByDate == null ? new LocalDateTime(0) : lastHeartRateHistoryRecordByDate;
    }

    private LocalDateTime getLastSleepHistoryDateFromDatabase() {
        mDatabaseAdapter.open();
        LocalDateTime lastSleepHistoryRecordByDate = mDatabaseAdapter.getLastSleepHistoryRecordByDate();
        mDatabaseAdapter.close();

        return lastSleepHistoryRecordByDate == null ? new LocalDateTime(0) : lastSleepHistoryRecordByDate;
    }

    private LocalDateTime getLastFatigueHistoryDateFromDatabase() {
        mDatabaseAdapter.open();
        LocalDateTime lastFatigueHistoryRecordByDate = mDatabaseAdapter.getLastFatigueHistoryRecordByDate();
        mDatabaseAdapter.close();

        return lastFatigueHistoryRecordByDate == null ? new LocalDateTime(0) : lastFatigueHistoryRecordByDate;
    }

    private LocalDateTime getLastGPSHistoryDateFromDatabase() {
        mDatabaseAdapter.open();
        LocalDateTime lastGpsHistoryRecordByDate = mDatabaseAdapter.getLastGPSHistoryRecordByDate();
        mDatabaseAdapter.close();
        return lastGpsHistoryRecordByDate == null ? new LocalDateTime(0) : lastGpsHistoryRecordByDate;
    }

    private LocalDateTime getLastECGHistoryDateFromDatabase() {
        mDatabaseAdapter.open();
        LocalDateTime lastEcgHistoryRecordByDate = mDatabaseAdapter.getLastECGHistoryRecordByDate();
        mDatabaseAdapter.close();
        return lastEcgHistoryRecordByDate == null ? new LocalDateTime(0) : lastEcgHistoryRecordByDate;
    }

    private void syncPedometer(Func1<Boolean, Void> onFinished) {
        GHWDeviceHandle pedometer = GHardwareManager.instance()
                .getHandleOfOwnedDeviceWithProfileId(
                        GHWDriverBeatSleep.class.getAnnotation(DeviceProfileId.class).value()
                );

        // With no owned pedometer the callback reports failure at once, and the finish handling
        // still counts it down.
        if (pedometer != null && pedometer.isOwned()) {
            // The sync work happens in the connection callback, after the device connects.
            pedometer.connectDevice(context, new GHWDeviceHandleCallback() {
                @Override
                public void onDeviceConnected(GHWDeviceHandle device) {
                    Timber.e("Connected! %s", device.getDeviceAddress());
                    NotificationDispatcher.reAssignOutputDevice();
                    GHWDriver driver = device.connectedDriver();
                     // A connected handle without a driver counts as a failed sync.
                     if (driver == null) {
                        onFinished.call(false);
                        return;
                    }

                    // Only Bluetooth drivers can be synced here; any other driver reports failure.
                    if (driver instanceof GHWBluetoothDriver) {
                        GHWBluetoothDriver bluetoothDriver = (GHWBluetoothDriver) driver;
                        String address = bluetoothDriver.getAddress();
                        // Reads the latest stored date for each history type and passes them all
                        // to the driver's sync.
                        LocalDateTime lastStepHistoryDate = getLastStepHistoryDateFromDatabase();
                        LocalDateTime lastHeartRateHistoryDate = getLastHeartRateHistoryDateFromDatabase();
                        LocalDateTime lastSleepHistoryDate = getLastSleepHistoryDateFromDatabase();
                        LocalDateTime lastGpsHistoryDate = getLastGPSHistoryDateFromDatabase();
                        LocalDateTime lastECGHistoryDate = getLastECGHistoryDateFromDatabase();
                        LocalDateTime lastFatigueHistoryDate = getLastFatigueHistoryDateFromDatabase();
                        PedometerSyncParamContainer paramContainer = new PedometerSyncParamContainer(address,
                                lastStepHistoryDate, lastHeartRateHistoryDate, lastSleepHistoryDate,
                                lastGpsHistoryDate, lastFatigueHistoryDate, lastECGHistoryDate);
                        // The sync runs through the hardware manager under "sync". The driver
                        // reports progress through syncListener.
                        GHardwareManager.instance().execute("sync", bluetoothDriver.sync(paramContainer, syncListener).doOnSuccess(pedometerHistoryObservableSyncRes -> {
                        // Only a true result stores this device's last sync time and uploads steps
                        // and heart rate newer than the dates read before the sync.
                        if(pedometerHistoryObservableSyncRes) {
                                userProfile.setLastSyncDatetime(GoLifeApplication.instance(), bluetoothDriver.getAddress(), new LocalDateTime());
                            syncFilteredPedometerHistoryToGoogleFit(lastStepHistoryDate);
                            syncHeartRateToGoogleFit(lastHeartRateHistoryDate);
                            }
                        }));

                        //Set event Bundle
                        String deviceName = device.deviceRepresentation().name();
                        // Logs a "Sync" analytics event once the sync is queued, before its result
                        // is known.
                        Bundle bundle = new Bundle();
                        bundle.putString("device_action", "Sync");
                        bundle.putString("device_name", deviceName);
                        GoLifeApplication.sendFireBaseAnalyticsEvent("sbs_device", bundle);

                    } else {
                        onFinished.call(false);
                    }
                }

                @Override
                public void onDeviceDisconnected(GHWDeviceHandle device) {
                    Timber.i("Disconnected! %s", device.getDeviceAddress());
                }

                @Override
                public void onDeviceConnectionError(GHWDeviceHandle device) {
                    // A connection error ends this sync as failed.
                    Timber.e("Error! %s", device.getDeviceAddress());
                    onFinished.call(false);
                }
            });
            return;
        }

        onFinished.call(false);
    }

    private void syncFilteredPedometerHistoryToGoogleFit(LocalDateTime lastStepHistoryDate) {
        // Uploads only when the Google API is reachable and the client exists and is connected.
        if (GoogleApiClientClass.isGoogleApiAccessible() && lastStepHistoryDate != null && googleApiClientClass.isGoogleClientConnected()) {
            mDatabaseAdapter.open();
            List<HashMap<String, String>> allStepsFromDate = mDatabaseAdapter.getAllStepsFromDate(lastStepHistoryDate);
            mDatabaseAdapter.close();
            for (HashMap<String, String> hashMap : allStepsFromDate) {
                String strDate = hashMap.get("date");
                String strSteps = hashMap.get("steps");
                String strMinutes = hashMap.get("minutes");
                // Each row's start is parsed from its "date" string and its end is start plus
                // "minutes". Example: 15 minutes adds 900 000 ms.
                long startDateMillis = LocalDateTime.parse(strDate).toDate().getTime();
                long endDateMillis = startDateMillis + (Long.parseLong(strMinutes) * 60 * 1000);
                // One upload task per row, carrying start, end and the step count.
                new GoogleApiClientClass.SaveStepsToGoogleFitAsyncTask().execute(startDateMillis, endDateMillis, Long.parseLong(strSteps));
            }
        }
    }

    private void syncHeartRateToGoogleFit(LocalDateTime lastHeartRateHistoryDate) {
        if (GoogleApiClientClass.isGoogleApiAccessible() && lastHeartRateHistoryDate != null && googleApiClientClass.isGoogleClientConnected()) {
            mDatabaseAdapter.open();
            List<HashMap<String, String>> allHeartRateFromDate = mDatabaseAdapter.getAllHrFromDate(lastHeartRateHistoryDate);
            mDatabaseAdapter.close();
            for (HashMap<String, String> hashMap : allHeartRateFromDate) {
                String strDate = hashMap.get("date");
                String strBpm = hashMap.get("bpm");
                long startDateMillis = LocalDateTime.parse(strDate).toDate().getTime();
                // Each heart-rate sample is stored as a 20-second interval starting at its
                // timestamp.
                long endDateMillis = startDateMillis + (20 * 1000);
                new GoogleApiClientClass.SaveHrToGoogleFitAsynTask().execute(startDateMillis, endDateMillis, Long.parseLong(strBpm));
            }
        }
    }

    private void syncGPS(Func1<Boolean, Void> onFinished) {

        // GPS sync needs the network: without it a toast is shown and the sync reports failure.
        if (!Utility.isNetworkAvailable()) {
            getActivity().runOnUiThread(() -> Toast.makeText(context, getString(R.string.core_internet_connection_needed), Toast.LENGTH_SHORT).show());

            onFinished.call(false);
            return;
        }

        GHWDeviceHandle gps = GHardwareManager.instance()
                .getHandleOfOwnedDeviceWithProfileId(
                        GHWDriverBeatGPS.class.getAnnotation(DeviceProfileId.class).value()
                );

        if (gps != null && gps.isOwned()) {
            gps.connectDevice(context, new GHWDeviceHandleCallback() {
                @Override
                public void onDeviceConnected(GHWDeviceHandle device) {
                    Timber.e("Connected! %s", device.getDeviceAddress());
                    Timber.e("NOTIFICATION_TEST: trying to reassing output device for notif");
                    NotificationDispatcher.reAssignOutputDevice();

                    // The driver is cast to the beat-GPS type; a null driver counts as a failed
                    // sync.
                    GHWDriverBeatGPS driver = (GHWDriverBeatGPS) device.connectedDriver();
                    if (driver == null) {
                        onFinished.call(false);
                        return;
                    }

                    // Fetches the tracks and saves each one as a workout; an error reports
                    // failure.
                    GHardwareManager.instance().execute("sync", driver.sync(true).doOnSuccess(syncData -> {

                            ArrayList<SyncData.Track> tracks = syncData.getTracks();

                            final int sportId;
                            final UserProfile userProfile = new UserProfile();
                            final String gpxSport;

                            // A selected-activity value of 1 saves tracks as cycling with id 23;
                            // any other value saves them as running with id 25.
                            if (new UserProfile().getBeatGpsSelectedActivity(GoLifeApplication.instance().getApplicationContext()) == 1) {
                                sportId = 23;
                                gpxSport = getResources().getString(R.string.workout_add_spinner_cycling);
                            } else {
                                sportId = 25;
                                gpxSport = getResources().getString(R.string.workout_add_spinner_running);
                            }


                            // Maps each track's id to whether its save has finished.
                            HashMap<Integer, Boolean> finishedMap = new HashMap<>();

                            if (tracks.size() > 0) {
                                int i = 1;
                                for (SyncData.Track track : tracks) {
                                    // Track ids start at 1; final copies let the save callback see
                                    // them.
                                    final int id = i;
                                    finishedMap.put(id, false);
                                    track.saveTrack(id, context, userProfile, sportId, gpxSport, integer -> {
                                        // The id is passed back to the callback, which marks that
                                        // track done; the sync finishes only when every entry is
                                        // true.
                                        finishedMap.put((Integer) integer, true);

                                        // report completion only once every track has been saved
                                        for (Integer key : finishedMap.keySet()) {
                                            if (finishedMap.get(key) != Boolean.TRUE) {
                                                return;
                                            }
                                        }

                                        // Completion is posted to the main looper before calling
                                        // onFinished.
                                        new Handler(Looper.getMainLooper()).post(() -> onFinished.call(true));
                                    });
                                    i++;
                                }
                            }


                        // No tracks means nothing to save, so success is reported at once.
                        if (finishedMap.size() <= 0) {
                            new Handler(Looper.getMainLooper()).post(() -> onFinished.call(true));
                        }
                    }).doOnError(throwable -> onFinished.call(false)));
                }

                @Override
                public void onDeviceDisconnected(GHWDeviceHandle device) {
                    Timber.i("Disconnected! %s", device.getDeviceAddress());
                }

                @Override
                public void onDeviceConnectionError(GHWDeviceHandle device) {
                    Timber.e("Error! %s", device.getDeviceAddress());
                    onFinished.call(false);
                }
            });
            return;
        }

        // No owned GPS device: reports failure, which still counts down the pending syncs.
        onFinished.call(false);
    }

    private boolean hasPedometer() {
        GHWDeviceHandle pedometer = GHardwareManager.instance()
                .getHandleOfOwnedDeviceWithProfileId(
                        GHWDriverBeatSleep.class.getAnnotation(DeviceProfileId.class).value()
                );

        return pedometer != null;
    }

    private boolean hasGPS() {
        GHWDeviceHandle gps = GHardwareManager.instance().getHandleOfOwnedDeviceWithProfileId(GHWDriverBeatGPS.class.getAnnotation(DeviceProfileId.class).value());
        return gps != null;
    }

    @Override
    public Context getContext() {
        // Returns the host activity, so the receiver registrations that go through getContext()
        // use the activity context.
        return getActivity();
    }

    private void refreshDeviceList()
    {
        final GHardwareManager manager = GHardwareManager.instance();
        // The list is rebuilt in three groups: devices in range (not paired, shown), paired
        // devices (shown), then offline paired devices (hidden).
        adapter.clear();
        for(GHWDeviceHandle h : manager.getDevicesInRange())
        {
            final ItemModel item = new ItemModel(getString(h.deviceRepresentation().titleId()));
            item.setPicture(h.deviceRepresentation().iconId());
            item.setVisible(true);
            item.setPaired(false);
            item.setMac(h.getDeviceAddress());
            adapter.appendItem(item);
        }
        for(GHWDeviceHandle h : manager.getDevicesPaired())
        {
            final ItemModel item = new ItemModel(getString(h.deviceRepresentation().titleId()));
            item.setPicture(h.deviceRepresentation().iconId());
            item.setVisible(true);
            item.setPaired(true);
            item.setMac(h.getDeviceAddress());
            // Paired or offline devices with the GPS heart-rate driver are marked for upgrade when
            // the profile flag asks for it.
            if (h.getDriverClass().equals(GHWDriverBeatGPSColHR.class)) {
                if (userProfile.isRunmateFirmwareUpgrade(context)) {
                    item.setToUpgrade(true);
                }
            }
            adapter.appendItem(item);
        }
        for(GHWDeviceHandle h : manager.getDevicesOffline())
        {
            final ItemModel item = new ItemModel(getString(h.deviceRepresentation().titleId()));
            item.setPicture(h.deviceRepresentation().iconId());
            item.setVisible(false);
            item.setPaired(true);
            item.setMac(h.getDeviceAddress());
            if (h.getDriverClass().equals(GHWDriverBeatGPSColHR.class)) {
                if (userProfile.isRunmateFirmwareUpgrade(context)) {
                    item.setToUpgrade(true);
                }
            }
            adapter.appendItem(item);
        }
        // One notify after all items are appended.
        adapter.notifyDataSetChanged();
    }

    private void setGlassInLayout(int numGlass, int capacity) {
        // Cleared first, so the count check below compares 0 with the column count.
        waterAdapter.clear();
        final int col;
        // Column count is half the glasses rounded up, which gives two rows. Example: 7 glasses
        // gives 4 columns, 8 gives 4.
        if (numGlass % 2 != 0) {
            col = (numGlass / 2) + 1;
        } else {
            col = numGlass / 2;
        }
        // Whole glasses already drunk. Example: 700 with 250 per glass gives 2.
        int numDrank = (int) (valueDrank / capacity);
        rvWaterGlass.setLayoutManager(new GridLayoutManager(context, col));
        int stop = waterAdapter.getItemCount();
        // The grid is filled only when the count differs from the column count; after the clear
        // that means any non-zero column count.
        if (stop != col) {
            // Items are numbered from 1 and labelled with the glass size in millilitres.
            while (stop < numGlass) {
                stop++;
                waterAdapter.addElement(new WaterItem(capacity + " " + getString(R.string.food_scale_unit_ml), String.valueOf(stop), false));
            }
            int index = 0;
            // The first numDrank glasses are marked drunk; this flag drives the full-glass image.
            while (index < numDrank) {
                waterAdapter.getItem(index).setEmpty(true);
                index++;
            }
            // The adapter is set only after its items are filled.
            rvWaterGlass.setAdapter(waterAdapter);
        }
    }

    private void setListenerWaterLayout() {
        // Each tap sets the amount drunk from the tapped glass's position and saves it.
        rvWaterGlass.addOnItemTouchListener(new RecyclerItemClickListener(context, (view, position) -> {

            WaterItem item = waterAdapter.getItem(position);
            if (item != null) {

                // The glass size is re-read on each tap, so a change in the profile applies at
                // once.
                valueOfYourGlass = userProfile.getGlassWater(context);
                if (item.isEmpty()) {
                    // Primo if per resettare tutte le cucchiare di acqua
                    if (position == 0) {
                        // Tapping a glass already drunk sets the total to the glasses before it:
                        // the first gives 0, the third (position 2) gives two glasses.
                        valueDrank = 0.0f;
                    } else {
                        valueDrank = (valueOfYourGlass) * position;
                    }

                    textWaterLinear.setText(formatter2.format(valueDrank / 1000).concat(" ").
                            concat(getString(R.string.core_activity_unit_liter)).
                            concat(" / ").
                            concat(formatter2.format(valueGoalDrank / 1000)).
                            concat(" ").concat(getString(R.string.core_activity_unit_liter)));
                    // Glasses from the tapped one onward are shown empty again, with black
                    // numbers.
                    int init = position;
                    while (init < waterAdapter.getItemCount()) {
                        waterAdapter.getItem(init).setEmpty(false);
                        WaterAdapter.ViewHolder holder = (WaterAdapter.ViewHolder) rvWaterGlass.findViewHolderForAdapterPosition(init);
                        holder.numberOfGlass.setTextColor(ContextCompat.getColor(context, R.color.black));
                        holder.glassFull.setVisibility(View.INVISIBLE);
                        init++;
                    }

                } else {
                    if (valueDrank >= 0) {
                        // Tapping an empty glass fills it and every glass before it. Example:
                        // position 2 with 250 ml glasses gives 750.
                        valueDrank = (position + 1) * valueOfYourGlass;
                        textWaterLinear.setText(formatter2.format(valueDrank / 1000).concat(" ").
                                concat(getString(R.string.core_activity_unit_liter)).
                                concat(" / ").
                                concat(formatter2.format(valueGoalDrank / 1000)).
                                concat(" ").concat(getString(R.string.core_activity_unit_liter)));

                        // Reuses position as the counter, walking back to glass 0 and showing each
                        // one full with a white number.
                        while (position >= 0) {
                            waterAdapter.getItem(position).setEmpty(true);
                            WaterAdapter.ViewHolder holder = (WaterAdapter.ViewHolder) rvWaterGlass.findViewHolderForAdapterPosition(position);
                            holder.glassFull.setVisibility(View.VISIBLE);
                            holder.numberOfGlass.setTextColor(ContextCompat.getColor(context, R.color.white));
                            position--;
                        }
                    }
                }

                // Saved to the day record in the database and mirrored in dataDay, as the +/-
                // buttons do.
                mDatabaseAdapter.open();
                mDatabaseAdapter.updateDayWaterDrank(dataDay.getSerial(), (int) valueDrank);
                mDatabaseAdapter.close();
                dataDay.setDrinkedWater((int) valueDrank);

               layoutDownToClose.setClickable(true);

                // When the goal is met or less than one glass remains, the grid is hidden and the
                // +/- pair takes over.
                if (valueDrank == valueGoalDrank || (valueGoalDrank - valueDrank) < valueOfYourGlass) {
                    rvWaterGlass.setVisibility(View.INVISIBLE);
                    layoutWaterTwoGlass.setVisibility(View.VISIBLE);
                    numberGlassDrank.setText(" - ");
                    numberGlassToDrink.setText(" + ");
                    setListenerWaterTwoGlass();
                }
            }
        }, (view, position) -> {
        }));
    }

    private void openAlertRating(Context context) {
        // Prompts only when the user has not declined and the stored version is below 1; the
        // default -1 qualifies.
        if (!getFeedback() && (1 > getVersion())) {
            long currentDate = Calendar.getInstance().getTimeInMillis();
            // The first qualifying call finds -1, so it only stores the current time.
            if (getDateFeedback() > 0) {
                // The prompt needs 432 000 000 ms (five days) since the stored time. The time is
                // rewritten at the end of every qualifying call, so the gap is measured from the
                // previous call.
                if ((currentDate - getDateFeedback()) > 432000000L) {
                    LayoutInflater inflater = getActivity().getLayoutInflater();
                    final View dialogLayout = inflater.inflate(R.layout.alert_dialog_rating, null);
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity(),
                            R.style.AlertDialogStyle);
                    final TextView t = dialogLayout.findViewById(R.id.text_rating_app);
                    t.setTypeface(Fonts.getRegularFont());
                    alertDialog.setView(dialogLayout).setTitle(getString(R.string.rating_app_title_alert)).setCancelable(false)
                            .setPositiveButton(getString(R.string.rating_app_yes),
                                    (dialog, which) -> {
                                        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
                                        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                                        try {
                                            startActivity(myAppLinkToMarket);
                                        } catch (ActivityNotFoundException e) {
                                            Toast.makeText(context, " unable to find market app", Toast.LENGTH_LONG).show();
                                        }
                                        // Accepting stores version 1 and clears the date, so the
                                        // prompt never returns.
                                        setVersion(1);
                                        setDateFeedback(-1L);
                                    }).setNeutralButton(getString(R.string.rating_app_later),
                            (dialog, which) -> {
                                // "Later" stores the current time, restarting the five-day wait.
                                setDateFeedback(Calendar.getInstance().getTimeInMillis());
                            }).setNegativeButton(getString(R.string.rating_app_no),
                            (dialog, which) -> {
                                // Declining sets the feedback flag, which stops every later
                                // prompt.
                                setFeedback(true);
                            });
                    alertDialog.show();
                }
            }
            // Runs right after show(), before any button is pressed, so a button's stored value
            // replaces this one.
            setDateFeedback(Calendar.getInstance().getTimeInMillis());
        }
    }

    public void startRevealAnimation(View titleView, View animationView) {
        ResizeAnimation resizeAnimation = new ResizeAnimation(animationView);
        resizeAnimation.setStartParams(
                (int) titleView.getX() + (titleView.getHeight()),
                (int) titleView.getX());
        titleView.startAnimation(resizeAnimation);
        resizeAnimation.setFillBefore(true);
    }

    /**
     * All rating state lives in one private preference file, written with apply.
     */
    private void setFeedback(boolean feed) {
        SharedPreferences preferences = GoLifeApplication.instance().getSharedPreferences("it.brilavik.golife.shared_init", Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor edit = preferences.edit();
            edit.putBoolean("feed_back", feed);
            edit.apply();
        }
    }

    private boolean getFeedback() {
        return GoLifeApplication.instance().getSharedPreferences
                ("it.brilavik.golife.shared_init", Context.MODE_PRIVATE).getBoolean("feed_back", false);
    }

    private void setVersion(int version) {
        SharedPreferences preferences = GoLifeApplication.instance().getSharedPreferences("it.brilavik.golife.shared_init", Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor edit = preferences.edit();
            edit.putInt("version_feedback", version);
            edit.apply();
        }
    }

    private int getVersion() {
        return GoLifeApplication.instance().getSharedPreferences
                ("it.brilavik.golife.shared_init", Context.MODE_PRIVATE).getInt("version_feedback", -1);
    }

    private void setDateFeedback(long date) {
        SharedPreferences preferences = GoLifeApplication.instance().getSharedPreferences("it.brilavik.golife.shared_init", Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor edit = preferences.edit();
            edit.putLong("date_feedback", date);
            edit.apply();
        }
    }

    private long getDateFeedback() {
        return GoLifeApplication.instance().getSharedPreferences
                ("it.brilavik.golife.shared_init", Context.MODE_PRIVATE).getLong("date_feedback", -1L);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    /**
     * Returns "goal" times 3 when it is positive, because value cancels out: 0.9 × value / 270 ×
     * 100 is value / 3. Example: 45 gives 135 degrees.
     */
    private int getCircleValue(float goal, float value) {
        if (goal > 0.0f) {
            return (int) (goal * value / (0.9f * value / 270.0f * 100.0f));
        }
        return 0;
    }

    private float setAngleValueProportional(float point, float maxpoint) {
        // Values up to a tenth of the maximum are drawn as zero
        if (point <= 0.1f * maxpoint) {
            // Example: 50 of a 100 maximum gives 0.9 × 50 / 100 × 270 = 121.5 degrees.
            point = 0f;
        }
        // Values above the maximum are clamped, so the arc never passes 243 degrees.
        if (point >= maxpoint) {
            point = maxpoint;
        }
        point = (0.9f * point);
        // 0 of 0 gives 0; any other 0 maximum still divides.
        if (point == 0 && maxpoint == 0) {
            return 0f;
        }
        // Los limites de las graficas no son completas (270 grados)
        return point / maxpoint * 270.0f;
    }

    private float setAngleValueProportionalCircle(float point, float maxpoint) {
        float point2 = point;
        if (point == 0 && maxpoint == 0) {
            point2 = 0;
        } else {
            // Not clamped: 30 of 120 gives 90 degrees, and values over the goal give more than
            // 360.
            point2 = point / maxpoint;
        }
        return point2 * 360.0f;
    }

    private float setPercentValue(float point, float maxpoint) {
        // Clamped at the goal, so the result is at most 100. Example: 30 of 120 gives 25.
        if (point >= maxpoint) {
            point = maxpoint;
        }
        float point2;
        // 0 of 0 gives 0.
        if (point == 0 && maxpoint == 0) {
            point2 = 0;
        } else {
            point2 = point / maxpoint;
        }
        return (point2 * 100.0f);
    }

    private float setProportional(float point, float maxpoint) {
        if (point >= maxpoint) {
            point = maxpoint;
        }
        float point2;
        if (point == 0 && maxpoint == 0) {
            point2 = 0;
        } else {
            point2 = point / maxpoint;
        }

        // The percentage minus 10, floored at 0. Example: 25% gives 15, and 8% gives 0.
        float percent2 = (point2 * 100.0f);
        if (percent2 > 10) {
            return percent2 - 10;
        }
        return 0.0f;
    }

    /**
     * Requested updates are ignored; the position is read once per checkGps call through
     * Util.getLocation.
     */
    @Override
    public void onLocationChanged(final Location location) {

    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

    /**
     * Saves nothing. The day is restored from the "date" argument in onCreate.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Each row's toast helper passes its localized title, value and goal.
     */
    private void displayToastBasal() {
        displayToast(R.string.core_activity_nutrition_bmr, valueBmr, valueGoalBmr);
    }

    private void displayToastGoalMinutes() {
        displayToast(R.string.workout_in_progress_time, valueTimeMinutes, valueGoalTimeMinutes);
    }

    private void displayToastBurned() {
        displayToast(R.string.core_activity_nutrition_burned, valueBurned, valueGoalBurned);
    }

    private void displayToastCarbo() {
        displayToast(R.string.food_scale_text_carbohydrate, valueCarbohydrate, valueGoalCarbohydrate);
    }

    private void displayToastProtein() {
        displayToast(R.string.food_scale_text_protein, valueProtein, valueGoalProtein);
    }

    private void displayToastFat() {
        displayToast(R.string.food_scale_text_fat, valueFat, valueGoalFat);
    }

    /**
     * Rounds both numbers. Example: 812.6 of 1500 shows "title: 813 / 1500".
     */
    private void displayToast(int title, float value, float goal) {
        Toast.makeText(context, getString(title) + ": " + Math.round(value) + " / " + Math.round(goal), Toast.LENGTH_SHORT).show();
    }
}
