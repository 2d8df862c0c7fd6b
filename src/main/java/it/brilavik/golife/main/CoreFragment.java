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
    public static final String SYNC_FINISHED = "com.sbs.SyncFinished";
    public static final String RESET_INTENT = "reset_intent";
    private static final int HOURS_MIN = 0;
    private static final int HOURS_MAX = 23;
    private static final int MINUTES_MIN = 0;
    private static final int MINUTES_MAX = 59;

    private static CoreFragment instance;


    Bundle args;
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

    public static final SystemRequirementChecker[] connectivityCheckers = new SystemRequirementChecker[]{
            new SystemRequirementChecker.LocationServices(),
            new SystemRequirementChecker.Bluetooth(),
            new SystemRequirementChecker.LocationPermission(),
            new SystemRequirementChecker.BluetoothPermission()};

    public static final SystemRequirementChecker[] scannerCheckers = new SystemRequirementChecker[]{
            new SystemRequirementChecker.Bluetooth(),
            new SystemRequirementChecker.BluetoothPermission()};
    private boolean isNutrition = false;
    private boolean isActivity = false;
    private boolean isBalance = false;
    private boolean isWater = false;
    private boolean isSleep = false;
    private boolean isSleepChart = false;
    private boolean isSport = false;

    private float margin;

    private float valueGoalBmr = 0;
    private float valueGoalBurned = 0;
    private float valueGoalTimeMinutes = 0;
    private float valueGoalProtein = 0;
    private float valueGoalCarbohydrate = 0;
    private float valueGoalFat = 0;
    private float valueGoalDrank = 0;
    private float valueGoalSleep;

    private float valueSleep = 0;
    private float valueBmr = 0;
    private float valueBurned = 0;
    private float valueTimeMinutes = 0;
    private float valueProtein = 0;
    private float valueCarbohydrate = 0;
    private float valueFat = 0;


    private float valueNutrition = 0;
    private float valueActivity = 0;
    private float valueDrank = 0;

    NumberFormat formatter;
    NumberFormat formatter2;
    private String iconCalories;
    private String iconMeal;
    private LocalDateTime hourStartSleep;
    private LocalDateTime hourEndSleep;
    LocalTime currentTimeInizioSonno = new LocalTime(23, 0);
    LocalTime currentTimeFineSonno = new LocalTime(7, 0);
    private String editTextDaModificare;
    String unit;
    private TextView glassFullGaol;
    private TextView glassEmptyGoal;
    private TextView glassEmptyAdded;
    private int valueOfYourGlass;
    WorkoutDescriptor[] mWorkouts = null;
    WorkoutDescriptor workoutChosen = null;
    DayData dataDay = null;
    private boolean isSyncing = false;
    private DecoView decoViewSync;
    private int indexSync, indexTarget, indexBackgroundSleepActual, indexBackgroundTarget;
    private TextView textSleepActual, textSleepTarget;
    private TextView balanceValueBmr, balanceTextBmr, balanceUnitBmr;
    private TextView balanceValueDaily, balanceTextDaily, balanceUnitDaily;
    private TextView balanceValueFoodIntake, balanceTextFoodIntake, balanceUnitFood;
    private TextView balanceValuePhysicalActivity, balanceTextPhysicalActivity, balanceUnitPhysical;
    private TextView balanceTitle;
    private LinearLayout layoutBalanced;
    private LinearLayout layoutSport;
    Subscription subDat, subBack;


    LocationManager locationManager = null;

    private int positionWorkout = 0;
    private GHardwareManager.ScannerEgagement scannerEgagement = null;
    private final BTStatusReceiver mBTStateReceiver = new BTStatusReceiver();


    PublishSubject<Boolean> onBackPress;
    PublishSubject<LocalDate> dateOb;
    PublishSubject<Integer> updateBmr;

    View.OnLayoutChangeListener onLayoutChangeListener = null;
    float xCircletDx = 0;
    float xCircletSx = 0;
    private NumberPicker numberPickerHours;
    private NumberPicker numberPickerMinutes;
    private ItemAdapter adapter;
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
    PaintView rectProgressActivity, rectProgressNutrition;
    PaintView rect1, rect1Back, rect1Red, rect1Text;
    PaintView rect2, rect2Back, rect2Red, rect2Text;
    PaintView rect3, rect3Back, rect3Red, rect3Text;
    PaintView rect4, rect4Back, rect4Red, rect4Text;
    PaintView rect5, rect5Back, rect5Red, rect5Text;

    PaintView rect6, rect6Back, rect6Red, rect6Text;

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

    class MyTimerTask extends TimerTask {
        @Override
        public void run() {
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

    public Timer timer;
    public MyTimerTask timerTask;


    public static CoreFragment getInstance() {
        return instance;
    }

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
        instance = fragment;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        date = (LocalDate) getArguments().getSerializable("date");
        args = getArguments();
        mDatabaseAdapter = new DatabaseAdapter(context);
        userProfile = new UserProfile();
        formatter = NumberFormat.getInstance();
        formatter2 = NumberFormat.getInstance();
        formatter2.setMaximumFractionDigits(2);
        Fonts.init(getResources());
        unit = getString(R.string.food_scale_unit_gr);
        startListening();
        setDataDay(date);
        IntentFilter filter = new IntentFilter();
        filter.addAction("on_finished_intent");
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

    private void startListening() {
        dateOb = CoreActivity.dateOb;
        updateBmr = CoreActivity.bmrUpdate;

        subBack = (onBackPress = CoreActivity.onBackPress).subscribe(this::resetFragmentView, (e) -> e.printStackTrace());
        subDat = dateOb.subscribe(this::setDataDay, (e) -> e.printStackTrace());
    }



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
    private BroadcastReceiver resetBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null && intent.getAction().equalsIgnoreCase(RESET_INTENT))
                resetFragmentView(false);
        }
    };
    // definizione BroadcastReceiver
    private int syncsToDo = 0;
    private BroadcastReceiver onFinishedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            if (intent.getExtras() != null) {
                if (intent.getExtras().containsKey("on_finished_intent") && isSyncing) {
                    Timber.i("Sync finished");
                    boolean result = intent.getBooleanExtra("on_finished_intent", Boolean.FALSE);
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
                            dateOb.onNext(dateOpen);
                            isSyncing = false;
                        });
                    Handler handlerSyncSeries = new Handler(Looper.getMainLooper());
                    handlerSyncSeries.postDelayed(() -> addAnimation(decoViewSync, indexSync, 100, 0, ContextCompat.getColor(context, R.color.colorGlobalGreen)), 1500);
                    Handler handlerSyncSeries2 = new Handler(Looper.getMainLooper());
                    handlerSyncSeries2.postDelayed(() -> decoViewSync.executeReset(), 3000);

                    if(getActivity()!=null && isAdded()){
                        Handler handlerSyncSeries3 = new Handler(Looper.getMainLooper());
                        handlerSyncSeries3.postDelayed(() -> setSeriesDecoViewSync(), 3010);
                        Timber.d("----------------------------------------------------------------");
                    }

                    syncsToDo--;
                    if (syncsToDo > 0) {
                        if (hasGPS()) {
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.postDelayed(() -> syncGPS(SyncCoordinator.getInstance().onFinished), 3000);
                        }
                    } else if (result) {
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

    private BroadcastReceiver onStartSyncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Timber.d("here");

        }
    };

    private BroadcastReceiver onSyncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getExtras().containsKey("on_sync_progress_intent")) {
                int progress = intent.getIntExtra("on_sync_progress_intent", 0);
                addAnimation(decoViewSync, indexSync, progress, 100, ContextCompat.getColor(context, R.color.colorGlobalGreen));
            }
        }
    };

    GHWSyncProgressListener syncListener = new GHWSyncProgressListener(SyncCoordinator.getInstance().onSyncStarted,
            SyncCoordinator.getInstance().onSyncProgress, SyncCoordinator.getInstance().onFinished);

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(GHardwareManager.DevicesCollectionChanged)) {
                refreshDeviceList();
            } else if (intent.getAction().equals(GHardwareManager.AutomaticSyncDone)
                    || intent.getAction().equals(SYNC_FINISHED)) {
                Timber.i("Sync done");
                getActivity().runOnUiThread(() -> {});
            }
        }
    };

    private class BTStatusReceiver extends BroadcastReceiver {
        private AlertDialog warning = null;

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)) {
                    case BluetoothAdapter.STATE_OFF: {
                        SystemRequirementsActivity.openSystemRequirements(context, "SystemRequirementsActivity.firstAccess", false);
                        break;
                    }
                }
            }
        }
    }
}
