package it.brilavik.golife.main;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.example.swimjar.Util;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.hookedonplay.decoviewlib.DecoView;

import database.DatabaseAdapter;
import database.DayData;
import it.brilavik.golife.GoLifeApplication;
import it.brilavik.golife.GoogleApiClientClass;
import it.brilavik.golife.R;
import it.brilavik.golife.hardware.GHardwareManager;
import it.brilavik.golife.menu.UserProfile;
import it.brilavik.golife.onboarding.OnBoardingHandler;
import it.brilavik.golife.workoutnew.WorkoutDescriptor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;

import org.joda.time.LocalDate;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscription;

import timber.log.Timber;

public class CoreFragment extends Fragment implements OnMapReadyCallback, LocationListener
{
    private TextView textSportSelected,iconGps;
    private UserProfile userProfile;
    MapView mapView;
    private DatabaseAdapter mDatabaseAdapter;
    private float valueNutrition = 0;
    private float valueActivity = 0;
    private int valueOfYourGlass;

    WorkoutDescriptor[] mWorkouts = null;
    WorkoutDescriptor workoutChosen = null;
    DayData dataDay = null;
    LocalDate dateOpen;

    Bundle args, savedInstanceState;

    private Button buttonMeal;
    private TextView buttonReset;
    private Button buttonStartWorkout;
    private Button buttonWater;

    private String iconCalories;
    private String iconMeal;
    private TextView iconSeparator;

    private View rootView;

    private LinearLayout layoutSport;
    private ConstraintLayout layoutDown,layoutDownToClose, layoutUp, layoutUpActivityNutrition;
    private ConstraintLayout layoutBackgroundSport;
    private FrameLayout layoutMap,mHeartRateCameraClick;

    private Context context;
    Subscription subBack,subDat;

    HorizontalScrollView horizontalScrollView;

    public Timer timer;
    public MyTimerTask timerTask;

    private boolean isSyncing =false;
    private int indexSync;
    private DecoView decoViewSync;
    PaintView rect1;
    double latitude , longitude;

    LocationManager locationManager = null;

    private GoogleApiClientClass googleApiClientClass;

    private int positionWorkout = 0;
    private GHardwareManager.ScannerEgagement scannerEgagement = null;
    private final BTStatusReceiver mBTStateReceiver = new BTStatusReceiver();
    View.OnLayoutChangeListener onLayoutChangeListener = null;

    public static final SystemRequirementChecker connectivityCheckers[] = {
            new SystemRequirementChecker.LocationServices(),
            new SystemRequirementChecker.Bluetooth(),
            new SystemRequirementChecker.LocationPermission(),
            new SystemRequirementChecker.BluetoothPermission(),
    };

    public static final SystemRequirementChecker scannerCheckers[] = {
            new SystemRequirementChecker.Bluetooth(),
            new SystemRequirementChecker.BluetoothPermission()
    };
    public ArrayList<WaterItem> waterList;

    private float margin;

    WaterAdapter waterAdapter;

    private BroadcastReceiver resetBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null && intent.getAction().equalsIgnoreCase("reset_intent")) {
                resetFragmentView(false);
            }
        }
    };

    private BroadcastReceiver onStartSyncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Timber.d("here");
        }
    };

    // Periodically increments the BMR value while listening is active
    class MyTimerTask extends TimerTask {
        @Override
        public void run()
        {
            if (subBack != null) {
                new Handler(Looper.getMainLooper()).post(() -> {
                    int incrementBmr = incrementValueBmr();
                    incrementBmrUi(incrementBmr);
                    updateBmr.onNext(incrementBmr);
                });
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = GoLifeApplication.getContext();
        rootView = inflater.inflate(R.layout.fragment_core, container, false);
        margin = getDimension(10);

        this.savedInstanceState = savedInstanceState;
        getViewsReferences(rootView);

        iconCalories = getString(R.string.iconic_font_b_calories);
        iconMeal = getString(R.string.iconic_font_nutrition);

        iconSeparator = new TextView(context);
        iconSeparator.setText(getString(R.string.iconic_font_separator));
        if (GoogleApiClientClass.isGoogleFitInstalled()) {
            googleApiClientClass = GoogleApiClientClass.getInstance().initializeGoogleApiClient(getActivity(), context);
        }

        iconSeparator.setTextSize(50);
        iconSeparator.setAlpha(0);
        if(Build.VERSION.SDK_INT <= 21) {
            iconSeparator.bringToFront();
        } else {
            iconSeparator.setZ(10);
        }

        layoutUpActivityNutrition.addView(iconSeparator);

        new Handler(Looper.getMainLooper()).post(this::setElementsHeight);

        setListener();
        setSeriesDecoViewSync();
        setFont();

        valueOfYourGlass = userProfile.getGlassWater(context);

        mWorkouts = new WorkoutDescriptor[WorkoutDescriptor.allWorkouts().length];

        waterList =new ArrayList<>();
        waterAdapter = new WaterAdapter(waterList);


        if (!canMeasureHeartRateWithCam()) {
            mHeartRateCameraClick.setVisibility(View.GONE);
        }

        if (checkGps()) {
            this.mapView.onCreate(savedInstanceState);

            if (mapView != null)
                mapView.getMapAsync(this);
        } else {
            mapView = null;
        }

        layoutDownToClose.setClickable(false);

        setRecyclerViewAndDeviceConnections();

        if(getArguments().getBoolean("started_by_sync_notification")) {
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    new Handler().postDelayed(() -> onSyncNotificationClicked(), 1000);
                }});
        }
        OnBoardingHandler.checkOnBoardingStatusWhenAccess(context);

        return rootView;
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        View bottomContainer = view.findViewById(R.id.constraint_layout_bottom);

        ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> {
            Insets systemBarInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());

            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) bottomContainer.getLayoutParams();
            mlp.bottomMargin = systemBarInsets.bottom; //margin to keep the bottom layout above the system bars
            bottomContainer.setLayoutParams(mlp);

            return insets;
        });
    }

    private boolean checkGps() {
        locationManager = ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
        boolean isGPSenable = false;

        if(ActivityCompat.checkSelfPermission(context,
                android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(context,
                android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED ) {

            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 30*1000, 10, this);

            if ( locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER )){
                Location location = Util.getLocation(context);

                if (location != null) {
                    layoutMap.setVisibility(View.VISIBLE);

                    double accuracy = location.getAccuracy();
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

        if (subBack == null) {
            startListening();
        }

        SystemRequirementsActivity.ifRequirementsMet(scannerCheckers,
                () -> scannerEgagement = GHardwareManager.instance().engageScanner());

        if (!SystemRequirementsActivity.areRequirementsSnoozed() && !SystemRequirementsActivity.meetsSystemRequirements(SystemRequirementsActivity.requirementCheckers)) {
            SystemRequirementsActivity.openSystemRequirements(context, "SystemRequirementsActivity.firstAccess", false);
        }

        verifyRequiredPermissionsPresence();

        SystemRequirementsActivity.ifRequirementsMet(connectivityCheckers, () -> startSyncIfNeeded());

        mDatabaseAdapter.open();

        int idActivityLastWorkout = mDatabaseAdapter.getIdActivityLastWorkout();
        ArrayList<Integer> mList = mDatabaseAdapter.getOrderWorkout();

        ArrayList<WorkoutDescriptor> types = new ArrayList<>(Arrays.asList(WorkoutDescriptor.allWorkouts()));
        mDatabaseAdapter.close();

        int indexFill = 0;

        if(!mList.isEmpty()) {
            for(Integer element: mList) {
                mWorkouts[indexFill] = WorkoutDescriptor.getWorkoutDescriptor(element);
                indexFill++;
            }
            types.removeAll(Arrays.asList(mWorkouts));
        }

        Collections.sort(types, WorkoutDescriptor.WorkoutTitleComparator);

        for (WorkoutDescriptor type : types) {
            mWorkouts[indexFill] = type;
            indexFill++;
        }

        if(idActivityLastWorkout <= 0)
            idActivityLastWorkout = 25;

        int indexToSet=0;

        for (int i = 0; i < mWorkouts.length; i++) {
            if(mWorkouts[i].getAid() == idActivityLastWorkout)
                indexToSet = i;
        }

        positionWorkout = indexToSet;

        int idSport = mWorkouts[indexToSet].getTitle();

        textSportSelected.setText(idSport);
        workoutChosen = mWorkouts[indexToSet];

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

        ContextCompat.registerReceiver(getContext(), resetBroadcast, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        if (timer == null) {
            timer = new Timer();
            timerTask = new MyTimerTask();
            timer.schedule(timerTask, 90 * 1000L, 120 * 1000L);
        }

        if (SyncCoordinator.getInstance().isSyncing()) {
            isSyncing = true;
            int percentage = SyncCoordinator.getInstance().getPercentage();
            addAnimation(decoViewSync, indexSync, percentage, 100, ContextCompat.getColor(context, R.color.colorGlobalGreen));
        }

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

        if (displayMetrics.heightPixels > 800){
            horizontalScrollView.setVisibility(View.VISIBLE);
        }

        int delay = 0;

        if(GoLifeApplication.isTablet(context))
            delay = 2500 + 900;
        else
            delay = 1500 + 900;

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
        int totHt = 2*tot;
        int totHb = 3*tot;

        layoutUp.setLayoutParams(new ConstraintLayout.LayoutParams(screenWidth, totHt));
        layoutDown.setLayoutParams(new ConstraintLayout.LayoutParams(screenWidth, totHb));

        layoutUp.setY(0);
        layoutDown.setTranslationY(totHt + 1);

        if(getView() != null)
            getView().invalidate();

        // define initial size to progress bar
        onLayoutChangeListener = (v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            createPaintView(false);
            setProportionalWidthProgressBar(valueActivity, valueNutrition);
        };

        layoutUp.addOnLayoutChangeListener(onLayoutChangeListener);
    }

    public static void sendResetIntent(Context context) {
        Intent intent = new Intent();
        intent.setAction("reset_intent");
        intent.setClass(context, CoreFragment.class);
        context.sendBroadcast(intent);
    }

    @Override
    public void onStop() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(mMessageReceiver);

        context.unregisterReceiver(mUILockingReceiver);
        context.unregisterReceiver(mBTStateReceiver);

        if(rect1 != null)
            resetFragmentView(false);

        buttonReset.setVisibility(View.GONE);

        if(mapView != null)
            mapView.onStop();

        if(locationManager != null)
            locationManager.removeUpdates(this);

        super.onStop();
    }

    @Override
    public void onPause() {
        getContext().unregisterReceiver(resetBroadcast);

        if(scannerEgagement != null) {
            scannerEgagement.release();
            scannerEgagement = null;
        }

        subBack.unsubscribe();
        subDat.unsubscribe();

        subBack= null;
        subDat= null;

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

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(GHardwareManager.DevicesCollectionChanged);
        intentFilter.addAction(GHardwareManager.AutomaticSyncDone);
        intentFilter.addAction("com.sbs.SyncFinished");

        LocalBroadcastManager.getInstance(context).registerReceiver(mMessageReceiver, intentFilter);

        refreshDeviceList();

        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(mBTStateReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(mBTStateReceiver, filter);
        }

        IntentFilter filterSync = new IntentFilter();
        filterSync.addAction("Intent~lockUi");
        filterSync.addAction("Intent~unLockUi");

        ContextCompat.registerReceiver(context, mUILockingReceiver, filterSync, ContextCompat.RECEIVER_NOT_EXPORTED);

        openAlertRating(context);
    }

    private void verifyRequiredPermissionsPresence() {
        JSONObject json_permissions;
        String fileName = UserProfile.getPermissionsElement(context);

        if (!fileName.equals("vuoto")) {
            try {
                json_permissions = new JSONObject(fileName);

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
        DayData dat = DayData.openDay(date.toDate(), context, true);

        if (dat != null) {
            dateOpen = date;
            dataDay = dat;
        }

        if (dataDay == null) {
            throw new AssertionError("DataDay cannot be null");
        }

        setValue();
    }
}
