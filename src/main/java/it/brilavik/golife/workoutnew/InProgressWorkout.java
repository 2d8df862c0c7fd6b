/*
 * Runs the live workout screen. Before the start, it lets the user pick which present sensor types
 * to use and which data fill the five value cells. It then starts the SensorPod, ticks a
 * one-second timer and pushes every SensorState it receives into the cells, the GPS map and the
 * heart-rate chart. Cell TextViews live in dataActive, and in dataActiveScrollView for the pager
 * shown over a zoomed map, keyed by data id: 0 duration, 1 calories, 2–5 heart rate, 6–18 GPS,
 * 19–20 skip rope, 21 dumbbell, 22–23 bike. The play/pause button toggles between running and a
 * paused overlay of two Trapezoid views; resume restarts the subscriptions, and a long press on
 * stop animates and then calls saveWorkout. Sensor choices and cell layouts are saved as JSON
 * preferences keyed by workout aid, and by aid plus the four sensor flags.
 */
package it.brilavik.golife.workoutnew;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.location.Location;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import bluetooth.driver.GHWDriverCadenceMeter;
import bluetooth.driver.GHWDriverDumbBell;
import bluetooth.driver.GHWDriverHeartRateChestStrap;
import bluetooth.driver.GHWDriverSkippingRope;
import bluetooth.driver.annotations.DeviceProfileId;
import bluetooth.grafici.charts.HeartRateZonesChart;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.appbar.AppBarLayout;

import database.DatabaseAdapter;
import database.DayData;

import it.brilavik.golife.Fonts;
import it.brilavik.golife.GoLifeApplication;
import it.brilavik.golife.GoogleApiClientClass;
import it.brilavik.golife.R;
import it.brilavik.golife.hardware.GHWDeviceHandle;
import it.brilavik.golife.hardware.GHardwareManager;
import it.brilavik.golife.main.CoreActivity;
import it.brilavik.golife.menu.NutritionGoal;
import it.brilavik.golife.menu.UserProfile;
import it.brilavik.golife.workoutcompleted.CompletedWorkout;
import it.brilavik.golife.workoutcompleted.StatsHrBigActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subjects.BehaviorSubject;

import utils.track.SensorState;
import utils.track_downsampling.SampleCharts;
import utils.ui.WhenReady;

/**
 * Activity hosting the in-progress workout; it implements OnMapReadyCallback so the GoogleMap
 * requested through mapView arrives in onMapReady, while the camera-move callback it also
 * registers is left empty.
 */
public class InProgressWorkout extends AppCompatActivity implements OnMapReadyCallback, GoogleMap.OnCameraMoveListener {
    private static final String TAG = "InteractiveWorkoutInPro";
    Calendar cal;
    /**
     * Application context taken from GoLifeApplication in onCreate; services, preferences,
     * inflation, colours and the pager adapter all use it rather than the activity itself.
     */
    Context context;
    private FrameLayout frameLayout;
    private GoogleMap mMap;
    private ConstraintLayout layoutText;
    private HeartRateZonesChart chartViewHR;
    private GoogleApiClientClass googleApiClientClass;
    private UserProfile userProfile;
    private ConstraintLayout constraintLayoutTutorial;
    Marker marker;
    MapView mapView;
    private WhenReady whenReady;
    private Button btnSwitch;
    private Button btnZoom;
    private Button btnPause;
    private TextView toolbarTitle;
    private TextView toolbarIconDx;
    private TextView toolbarIconSx;
    private ConstraintLayout constraintLayoutButton;
    private Toolbar toolbar;
    private ScrollView scrollView;
    /**
     * Epoch milliseconds of the start (set in startWorkout) and of the stop (set in saveWorkout);
     * both go into the Google Fit session parameters.
     */
    private long startTime, endTime;
    private int height;
    BehaviorSubject<Location> subject;
    Bitmap markerStart;
    /**
     * Every location received since initializationMap, in arrival order; changeLocation appends to
     * it and redraws the whole list as one polyline, so it only grows during a workout.
     */
    private ArrayList<LatLng> points;
    // all layout for all data sensor
    private LinearLayout layout1;
    private LinearLayout layout2;
    private LinearLayout layout3;
    private LinearLayout layout4;
    private LinearLayout layout5;
    LinearLayout linearLayoutClickable;
    /**
     * Both trapezoids and the clickable strip over them are created together on the first pause by
     * createAndCheckTrapezoid; later pauses only make them visible again.
     */
    Trapezoid trapezoidResume;
    Trapezoid trapezoidStop;
    // field to save data workout
    private boolean isBtnMapVisible = false;
    /**
     * Together with isBtnMapVisible, records whether the frame currently shows the map or the
     * heart-rate chart; btnSwitch flips the pair and picks its icon from them.
     */
    private boolean isBtnHrVisible;
    private DatabaseAdapter databaseAdapter;
    Subscription sensorStateSubscription = null;
    private Subscription locationSubscription = null;
    private int hourStartWorkout = -1; // ora in cui inizia il workout

    /**
     * Ordered data ids for the cells: the id at index i fills the layout at index i of
     * linearLayoutArrayList, so the list must not hold more than five ids.
     */
    private ArrayList<Integer> selectIdWorkoutDescriptorData = new ArrayList<>(); // dati da mostrare dipenrdente da quanti ne seleziono
    /**
     * The five cell layouts in screen order, appended by getViewsReferences;
     * setElementLinearLayout and reloadLayoutView index into it by position.
     */
    private ArrayList<LinearLayout> linearLayoutArrayList = new ArrayList<>();
    /**
     * Maps a data id to the value TextView of the cell that shows it; loadValue and the timer
     * write only to ids present as keys here, so unselected data is never rendered.
     */
    private HashMap<Integer, TextView> dataActive = new HashMap<>();
    /**
     * Same id-to-TextView mapping for the pager pages shown while the map is zoomed; loadValue and
     * the timer update it alongside dataActive, and at pause it starts out as a copy of
     * dataActive.
     */
    private HashMap<Integer, TextView> dataActiveScrollView = new HashMap<>();
    /**
     * aid of the chosen workout, read once in onCreate and used by the preference lookup in
     * isPresentPreference.
     */
    private int idWorkoutChoose;
    private HashMap<Integer, WorkoutDescriptorData> workoutDescriptorDataHashMap; // mappa contenente tutti i dati delle workout descriprot data
    /**
     * Descriptors offered in the long-press data picker; removeWorkoutdata rebuilds it from the
     * full map and strips the ids of sensors that are switched off.
     */
    private ArrayList<WorkoutDescriptorData> workoutDescriptorDataArrayList = new ArrayList<>();

    // field to manage timer
    private Subscription timerSubscription = null;
    /**
     * Interval emitting once per second; every subscribe call gets its own independent ticks,
     * which is why pause unsubscribes timerSubscription before resume subscribes again.
     */
    private Observable<Long> observable = Observable.interval(1, TimeUnit.SECONDS);

    //field pref user for device
    private SwitchCompat switchHr;
    private SwitchCompat switchDumbbell;
    private SwitchCompat switchSkiprope;
    private SwitchCompat switchBikemeter;
    private SwitchCompat switchGps;
    private ConstraintLayout layoutChooseDevice;
    private LinearLayout layoutMapHR;
    private TextView titleChooseDevice;
    //array saveData sensor
    private int[] arraySensor = new int[4];

    // field GoogleFit
    private int setCaloriesGoogleFit;

    // abstraction about new connection
    private GHardwareManager.ScannerEgagement scannerEgagement = null;
    /**
     * intentCrashService is created in onResume and stopped at the end of saveWorkout;
     * intentAudioGuideService starts the text-to-speech service that listens for the
     * "textToSpeech" broadcasts sent here.
     */
    private Intent intentCrashService, intentAudioGuideService;

    /**
     * Map height to return to when un-zooming; 900 is only the value before the first zoom-in,
     * which overwrites it with mapView.getHeight().
     */
    private int heightMap = 900;
    /**
     * True between a pause and the next resume or start; the pager reads it to copy current values
     * into new pages, since no updates arrive while paused.
     */
    private boolean isOnPause = false;
    /**
     * True while the map fills the screen; loadValue and onBackPressed check it before showing
     * btnSwitch or restoring the layout.
     */
    private boolean isZoomMap = false;

    /**
     * Pager of data pages created on every zoom-in and removed on zoom-out; it stays null until
     * the first zoom-in.
     */
    private ViewPager vpPager = null;
    /**
     * Set when the launching intent carries the "startW" extra; onResume then starts the workout
     * by simulating a press on btnPause.
     */
    private boolean startWorkoutGoogleAssistant = false;


    /**
     * Sets up the edge-to-edge window, helpers, services and view references, then loads the
     * chosen workout's data descriptors and runs setUserDevice. The order matters: view references
     * must exist before fonts, listeners and mapView.onCreate, and the descriptor map must be
     * filled before setUserDevice builds cells from it. Finally it installs a process-wide crash
     * handler and records whether the start came from an assistant intent.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in_progress_workout);
        // Content is drawn under the system bars; the insets listener below adds the bar sizes
        // back as margins to the app bar and the button row.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        WindowInsetsControllerCompat statusBarStart = WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
        if (statusBarStart != null) {
            statusBarStart.setAppearanceLightStatusBars(true);
        }
        ConstraintLayout constraintLayoutWorkoutInProgress = findViewById(R.id.activity_interactive_in_progress_constraint_layout);
        AppBarLayout appBarLayout = findViewById(R.id.workout_in_progress_appbar);

        ConstraintLayout constraintLayoutButton = findViewById(R.id.activity_interactive_in_progress_layout_button);

        // Example: with a top inset of 80 px, a bottom inset of 48 px and a density of 2.75, the
        // app bar gets an 80 px top margin and the button row 48 + 22 = 70 px bottom margin, since
        // 8 dp becomes 22 px after the int cast.
        ViewCompat.setOnApplyWindowInsetsListener(constraintLayoutWorkoutInProgress, (v, insets) -> {
            Insets systemInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            ViewGroup.MarginLayoutParams paramsAppbar = (ViewGroup.MarginLayoutParams) appBarLayout.getLayoutParams();
            paramsAppbar.topMargin = systemInsets.top;
            appBarLayout.setLayoutParams(paramsAppbar);

            ViewGroup.MarginLayoutParams paramButton = (ViewGroup.MarginLayoutParams) constraintLayoutButton.getLayoutParams();
            int exactPixels = systemInsets.bottom + (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
            paramButton.bottomMargin = exactPixels;
            constraintLayoutButton.setLayoutParams(paramButton);

            // Returning CONSUMED stops the insets from reaching child views, so only these two
            // margins account for the system bars.
            return WindowInsetsCompat.CONSUMED;
        });
        Fonts.init(getResources());
        context = GoLifeApplication.getContext();
        userProfile = new UserProfile();
        databaseAdapter = new DatabaseAdapter(context);
        // The Google Fit client exists only when Fit is installed; saveWorkout later uses
        // googleApiClientClass only after GoogleApiClientClass.isGoogleApiAccessible() passes.
        if (GoogleApiClientClass.isGoogleFitInstalled()) {
            googleApiClientClass = GoogleApiClientClass.getInstance().initializeGoogleApiClient(this, context);
        }
        // The audio guide service is started here, before any "textToSpeech" broadcast is sent on
        // start, pause or resume.
        intentAudioGuideService = new Intent(this, TextToSpeechService.class);
        startService(intentAudioGuideService);
        getViewsReferences();
        setListener();
        setToolbar();
        setFonts();
        // Must follow getViewsReferences, which assigns mapView; the MapView lifecycle then
        // continues through onResume and onStop.
        mapView.onCreate(savedInstanceState);
        idWorkoutChoose = SensorPod.instance().getWorkoutChosen().getAid();
        // The map is keyed by data id, as every lookup with ids from selectIdWorkoutDescriptorData
        // shows; the list copy feeds the long-press picker.
        workoutDescriptorDataHashMap = WorkoutDescriptorData.getWorkoutData(SensorPod.instance().getWorkoutChosen());
        workoutDescriptorDataArrayList.addAll(workoutDescriptorDataHashMap.values());
        // May start the workout right away when no sensor device is present and a saved cell
        // layout exists, so it runs last among the setup steps that build views.
        setUserDevice();
        SensorPod.instance().setActivity(this);
        // The map and the location subscription are set up only for workouts that need GPS;
        // otherwise points and subject stay null.
        if (SensorPod.instance().isGpsNeeded()) {
            initializationMap();
        }
        // Replaces the default handler for every thread: on any uncaught exception it disconnects
        // the pod, drops the workout data and choice, posts the "stopped" notification and closes
        // the task.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                SensorPod.instance().disconnectPod();
                workoutDescriptorDataArrayList.clear();
                workoutDescriptorDataHashMap.clear();
                SensorPod.instance().workoutChosen = null;
                createAndSendNotification();
                finishAffinity();
                moveTaskToBack(true);
            }
        });
        if (getIntent().hasExtra("startW")) {
            startWorkoutGoogleAssistant = true;
        }
    }


    /**
     * Engages the hardware scanner, keeps the screen on and subscribes to sensor states for as
     * long as the activity is visible; onStop undoes the first and last of these.
     */
    @Override
    protected void onStart() {
        super.onStart();
        scannerEgagement = GHardwareManager.instance().engageScanner();

        //mantiene lo schermo acceso
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        sensorStateSubscription = SensorPod.instance().getSensorStateObservable()
                .subscribe(sensorState -> {
                    // The subscription names no scheduler, so each state is moved to the UI thread
                    // before loadValue touches views.
                    runOnUiThread(() -> loadValue(sensorState));
                });
    }

    /**
     * Logs the screen, lets the SensorPod continue a step that waited for the user, resumes the
     * map and creates the crash-service intent that saveWorkout later stops.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // analytics
        GoLifeApplication.sendFireBaseAnalyticsScreen(this, "WRK.Workout.Executing", null);

        if (SensorPod.instance().isWaitingForUserAction()) {
            SensorPod.instance().resumeAfterUserAction();
        }
        if (mapView != null) {
            mapView.onResume();
        } else {
            mapView.getMapAsync(this);
        }
        intentCrashService = new Intent(this, CatchCloseAppService.class);
        height = frameLayout.getLayoutParams().height;
        // With the assistant flag, the button text is forced to the play icon so that performClick
        // takes the start branch of the btnPause listener.
        if (startWorkoutGoogleAssistant) {
            btnPause.setText(getString(R.string.iconic_font_play));
            btnPause.performClick();
        }
    }

    /**
     * Stops the map, releases the scanner engagement and ends the sensor-state subscription;
     * resume and the next onStart subscribe again.
     */
    @Override
    protected void onStop() {
        if (mapView != null) {
            mapView.onStop();
        }

        if (scannerEgagement != null) {
            scannerEgagement.release();
            scannerEgagement = null;
        }

        if (sensorStateSubscription != null) {
            sensorStateSubscription.unsubscribe();
        }

        super.onStop();
    }

    /**
     * The location subscription lives until the activity is destroyed, so the route keeps growing
     * while the screen is stopped.
     */
    @Override
    protected void onDestroy() {
        if (locationSubscription != null) {
            locationSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    /**
     * Looks up all views once. The five cell layouts are appended to linearLayoutArrayList in
     * screen order, which fixes the index-to-layout mapping used by setElementLinearLayout.
     */
    private void getViewsReferences() {
        toolbar = findViewById(R.id.activity_interactive_in_progress_toolbar);
        scrollView = findViewById(R.id.activity_interactive_in_progress_scrollview);
        constraintLayoutButton = findViewById(R.id.activity_interactive_in_progress_layout_button);
        chartViewHR = findViewById(R.id.activity_interactive_heart_rate_chart_view);
        mapView = findViewById(R.id.activity_interactive_in_progress_map_view);
        frameLayout = findViewById(R.id.activity_interactive_in_progress_frame_layout);
        UserProfile userProfile = new UserProfile();
        // The chart gets the user's heart-rate zones from a fresh UserProfile before any data
        // arrives.
        chartViewHR.setUserProfile(userProfile.getHeartRateZonesUserProfile(this.context));
        constraintLayoutTutorial = findViewById(R.id.workout_interactive_in_progress_layout_tutorial);
        btnSwitch = findViewById(R.id.activity_interactive_in_progress_btn_switch);
        btnZoom = findViewById(R.id.activity_interactive_in_progress_btn_zoom);
        btnPause = findViewById(R.id.activity_interactive_in_progress_button_stop);
        toolbarIconDx = findViewById(R.id.activity_interactive_in_progress_toolbar_icon_dx);
        toolbarIconSx = findViewById(R.id.activity_interactive_in_progress_toolbar_icon_sx);
        toolbarTitle = findViewById(R.id.activity_interactive_in_progress_toolbar_title);
        layoutText = findViewById(R.id.activity_interactive_in_progress_layout_text);
        layout1 = findViewById(R.id.activity_interactive_in_progress_layout_1);
        linearLayoutArrayList.add(layout1);
        layout2 = findViewById(R.id.activity_interactive_in_progress_layout_2);
        linearLayoutArrayList.add(layout2);
        layout3 = findViewById(R.id.activity_interactive_in_progress_layout_3);
        linearLayoutArrayList.add(layout3);
        layout4 = findViewById(R.id.activity_interactive_in_progress_layout_4);
        linearLayoutArrayList.add(layout4);
        layout5 = findViewById(R.id.activity_interactive_in_progress_layout_5);
        linearLayoutArrayList.add(layout5);
        ScrollView scrollView = findViewById(R.id.activity_interactive_in_progress_scrollview);
        // The container inside the scroll view that holds the map frame and cells;
        // alignmentScrollView changes its gravity.
        layoutMapHR = scrollView.findViewById(R.id.activity_interactive_in_progress_linearlayout_element);
        layoutChooseDevice = findViewById(R.id.activity_interactive_in_progress_choose_device_ll);
        titleChooseDevice = findViewById(R.id.activity_interactive_in_progress_choose_device_text);
        switchHr = findViewById(R.id.activity_interactive_in_progress_choose_device_switch_hr);
        switchSkiprope = findViewById(R.id.activity_interactive_in_progress_choose_device_switch_skiprope);
        switchDumbbell = findViewById(R.id.activity_interactive_in_progress_choose_device_switch_dumbbell);
        switchBikemeter = findViewById(R.id.activity_interactive_in_progress_choose_device_switch_bikemeter);
        switchGps = findViewById(R.id.activity_interactive_in_progress_choose_device_switch_gps);
    }

    /**
     * Icon glyph buttons and the left toolbar icon use the iconic font; titles, the right toolbar
     * icon and the device switches use the regular one.
     */
    private void setFonts() {
        Typeface iconic = Fonts.getIconicFont();
        Typeface regular = Fonts.getRegularFont();
        toolbarTitle.setTypeface(regular);
        toolbarIconSx.setTypeface(iconic);
        toolbarIconDx.setTypeface(regular);
        titleChooseDevice.setTypeface(regular);
        btnZoom.setTypeface(iconic);
        btnSwitch.setTypeface(iconic);
        btnPause.setTypeface(iconic);
        switchHr.setTypeface(regular);
        switchSkiprope.setTypeface(regular);
        switchDumbbell.setTypeface(regular);
        switchBikemeter.setTypeface(regular);
        switchGps.setTypeface(regular);
    }

    /**
     * Wires the map/chart switch, the zoom toggle, the play/pause button and both toolbar icons.
     */
    private void setListener() {
        // Map to chart happens only when the heart-rate flag is set, and chart to map only when
        // GPS is in use; in any other state the click does nothing.
        btnSwitch.setOnClickListener(view -> {
            if (isBtnMapVisible) {
                if (arraySensor[0] == 1) {
                    mapView.setVisibility(View.INVISIBLE);
                    // mappa nascosta
                    chartViewHR.setVisibility(View.VISIBLE);
                    isBtnMapVisible = false;
                    isBtnHrVisible = true;
                    btnSwitch.setText(getString(R.string.iconic_font_map));
                    btnZoom.setVisibility(View.GONE);
                }
            } else if (isBtnHrVisible && SensorPod.instance().isGpsUsed()) {
                // grafico nascosto
                mapView.setVisibility(View.VISIBLE);
                chartViewHR.setVisibility(View.GONE);
                isBtnMapVisible = true;
                isBtnHrVisible = false;
                btnSwitch.setText(getString(R.string.iconic_font_btn_hr));
                btnZoom.setVisibility(View.VISIBLE);
            }
        });
        // Toggles between a full-height map with a data pager and the normal layout. The current
        // icon text decides the direction, and the button stays unclickable until the delayed
        // steps re-enable it.
        btnZoom.setOnClickListener((view) -> {
            btnZoom.setClickable(false);
            ObjectAnimator animator1 = ObjectAnimator.ofFloat(btnZoom, "rotation", 0f, 90f);
            ObjectAnimator animator2 = ObjectAnimator.ofFloat(btnZoom, "rotation", 90f, 0f);
            AnimatorSet animation = new AnimatorSet();
            animation.setDuration(1000);
            ConstraintLayout.LayoutParams scaleX = new ConstraintLayout.LayoutParams(0, 0);
            scaleX.setMarginStart(0);
            ConstraintLayout constraintLayoutWorkoutInProgress = findViewById(R.id.activity_interactive_in_progress_constraint_layout);
            AppBarLayout appBarLayout = findViewById(R.id.workout_in_progress_appbar);
            if (btnZoom.getText().equals(getString(R.string.iconic_font_map_zoom_big))) {
                // The current map height is stored so the shrink branch can animate back to it.
                heightMap = mapView.getHeight();
                animation.play(animator1);
                animation.start();
                btnZoom.postOnAnimationDelayed(() -> btnZoom.setText(getString(R.string.iconic_font_map_zoom_small)), 500);
                // Example: a 2200 px root and a 160 px app bar give a 2040 px map target.
                int heightScreen = constraintLayoutWorkoutInProgress.getHeight() - appBarLayout.getHeight();
                ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(0, heightScreen);
                params.setMarginStart(10);
                // Grows mapView toward the target over 450 ms while the frame switches to a layout
                // of that height.
                ResizeAnimationAdapter w200h0 = new ResizeAnimationAdapter(mapView, heightScreen, true);
                w200h0.setDuration(450);
                animation.start();
                // After 300 ms the pager is created and lifted 50 px; only then is the button
                // clickable again.
                btnZoom.postOnAnimationDelayed(() -> {
                    addAndRemoveHorizontalScrollView(true, isOnPause);
                    vpPager.animate().translationY(-50).setDuration(200);
                    btnZoom.setClickable(true);
                }, 300);
                layoutText.setVisibility(View.GONE);
                constraintLayoutButton.setVisibility(View.GONE);
                mapView.startAnimation(w200h0);
                btnSwitch.setVisibility(View.GONE);
                isZoomMap = true;
                frameLayout.setLayoutParams(params);
            } else {
                // Shrinks back to heightMap; the pager slides down first, and after 300 ms it is
                // removed and the resize starts.
                ResizeAnimationAdapter w200h200 = new ResizeAnimationAdapter(mapView, heightMap, false);
                w200h200.setDuration(450);
                vpPager.animate().translationY(200).setDuration(300);
                animation.play(animator2);
                animation.start();
                btnZoom.postOnAnimationDelayed(() -> btnZoom.setText(getString(R.string.iconic_font_map_zoom_big)), 400);
                ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(0, ConstraintLayout.LayoutParams.WRAP_CONTENT);
                btnZoom.postOnAnimationDelayed(() -> {
                    addAndRemoveHorizontalScrollView(false, isOnPause);
                    mapView.startAnimation(w200h200);
                }, 300);
                // Text cells and the button row come back after 400 ms, together with the
                // re-enabled zoom button.
                btnZoom.postOnAnimationDelayed(() -> {
                    btnZoom.setClickable(true);
                    layoutText.setVisibility(View.VISIBLE);
                    constraintLayoutButton.setVisibility(View.VISIBLE);
                }, 400);
                frameLayout.setLayoutParams(params);
                // btnSwitch is shown again only when the heart-rate flag is set, because otherwise
                // there is no chart to switch to.
                if (arraySensor[0] == 1) {
                    btnSwitch.setVisibility(View.VISIBLE);
                }
                isZoomMap = false;
            }
            frameLayout.invalidate();

        });
        // The text decides the action: the play icon starts the workout; anything else pauses it
        // and shows the resume/stop overlay.
        btnPause.setOnClickListener(view -> {
            if (btnPause.getText().equals(getString(R.string.iconic_font_play))) {
                isOnPause = false;
                getVibrationDevice(false);
                // Saves the current cell layout under the current aid and sensor-flag key before
                // starting, so the next visit can restore it.
                savePreferenceWorkoutData();
                startWorkout();
            } else {
                // Stops live updates while paused; the resume handler subscribes again.
                sensorStateSubscription.unsubscribe();
                getVibrationDevice(false);
                isOnPause = true;
                btnPause.setText("");
                SensorPod.instance().setWorkoutPaused(true);
                // Pages created while paused first reuse the main-cell mappings; instantiateItem
                // then puts its own TextViews over them.
                dataActiveScrollView = new HashMap<>(dataActive);
                // voice over
                Intent textTospeech = new Intent();
                textTospeech.setAction("textToSpeech");
                textTospeech.putExtra("StringToSpeech", getString(R.string.tts_workout_paused));
                if (userProfile.getAudioGuidePreference(context)) {
                    sendBroadcast(textTospeech);
                }
                // The tick subscription is ended so duration and calories freeze on screen; resume
                // creates a new one.
                timerSubscription.unsubscribe();
                // The pause button stays disabled until resume is tapped; the overlay takes its
                // place.
                btnPause.setClickable(false);
                // The first pause creates the overlay and adds it to the button row; later pauses
                // reset the resume text colour and show the existing views.
                if (createAndCheckTrapezoid()) {
                    constraintLayoutButton.addView(trapezoidResume);
                    constraintLayoutButton.addView(trapezoidStop);
                    constraintLayoutButton.addView(linearLayoutClickable);
                } else {
                    trapezoidResume.paintText.setColor(ContextCompat.getColor(context, R.color.white));
                    trapezoidStop.setVisibility(View.VISIBLE);
                    trapezoidResume.setVisibility(View.VISIBLE);
                    linearLayoutClickable.setVisibility(View.VISIBLE);
                }
            }
        });

        // The help icon disables itself until closeTutorial re-enables it, so the tutorial
        // fragment cannot be added twice.
        toolbarIconDx.setOnClickListener(view -> {
            toolbarIconDx.setClickable(false);
            openTutorial();
        });
        // Leaving from the toolbar disconnects the pod first; onBackPressed then handles the rest.
        toolbarIconSx.setOnClickListener(view -> {
            SensorPod.instance().disconnectPod();
            onBackPressed();
        });
    }


    /**
     * Adds or removes the bottom data pager. When not paused, the scroll-view map is emptied so
     * that new pages register fresh TextViews; when paused, it keeps the copy made at pause time.
     */
    private void addAndRemoveHorizontalScrollView(boolean vedi, boolean onpause) {
        if (!onpause) {
            dataActiveScrollView.clear();
        }
        ConstraintLayout constraintLayout = findViewById(R.id.activity_interactive_in_progress_constraint_layout);
        if (vedi) {
            vpPager = new ViewPager(context);
            vpPager.setId(ViewCompat.generateViewId());
            vpPager.setClipToPadding(false);
            // Side padding with clipToPadding off plus a page margin shows the edges of
            // neighbouring pages beside the current one.
            vpPager.setPadding(100, 0, 100, 0);
            vpPager.setPageMargin(100);
            vpPager.setY(vpPager.getPivotY() + 200);
            // The pager is 50 dp tall, spans the parent width and is anchored 34 px above the
            // bottom through the cloned ConstraintSet.
            constraintLayout.addView(vpPager, ViewGroup.LayoutParams.MATCH_PARENT, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics()));
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(constraintLayout);
            constraintSet.connect(vpPager.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
            constraintSet.connect(vpPager.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
            constraintSet.connect(vpPager.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 34);
            constraintSet.applyTo(constraintLayout);
            // One page per selected data id, so the pager mirrors the cells in the same order.
            MyPagerAdapter adapter = new MyPagerAdapter(context, selectIdWorkoutDescriptorData.size());
            vpPager.setAdapter(adapter);
        } else {
            constraintLayout.removeView(vpPager);
        }
    }

    /**
     * Records the start time, starts the crash-watch service, fixes the layout to the chosen
     * sensors, connects the pod and begins the one-second tick that refreshes duration and
     * calories.
     */
    private void startWorkout() {
        Date dateStartWorkout = new Date();
        startTime = dateStartWorkout.getTime();
        // Local hour of the start, passed with startTime to build the Google Fit activity title in
        // saveWorkout.
        hourStartWorkout = dateStartWorkout.getHours();
        context.startService(new Intent(GoLifeApplication.getContext(), CatchCloseAppService.class));
        // Content is centred vertically only when there is neither GPS nor a heart-rate chart in
        // the frame.
        if (!SensorPod.instance().isGpsNeeded() && arraySensor[0] != 1) {
            alignmentScrollView(true);
        } else {
            alignmentScrollView(false);
        }
        toolbarIconDx.setVisibility(View.GONE);
        toolbarIconSx.setVisibility(View.GONE);
        // voice over
        Intent textTospeech = new Intent();
        textTospeech.setAction("textToSpeech");
        textTospeech.putExtra("StringToSpeech", getString(R.string.tts_workout_started));
        if (userProfile.getAudioGuidePreference(context)) {
            // The started announcement is delayed by 1 s, posted on a Handler created on the UI
            // thread.
            new Handler().postDelayed(() -> context.sendBroadcast(textTospeech), 1000);
        }
        // Must run while the switches still hold the user's choice, since it reads switchHr to
        // decide between map, chart or neither.
        setInitializationLayout();
        SensorPod.instance().connectPod();
        layoutChooseDevice.setVisibility(View.GONE);
        btnPause.setText(getString(R.string.iconic_font_ll_workout_pause));
        timerSubscription = observable
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Long>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    // Each tick reads the pod directly rather than counting ticks, so a paused or
                    // resumed workout shows the pod's own duration and calories.
                    @Override
                    public void onNext(Long aLong) {
                        if (dataActive.containsKey(0)) {
                            // Example: 3725 seconds become 3,725,000 ms of the day and print as
                            // 01:02:05.
                            LocalTime duration = LocalTime.fromMillisOfDay(SensorPod.instance().workoutDurationInSeconds() * 1000L);
                            SpannableString timer = new SpannableString(duration.toString("HH:mm:ss"));
                            dataActive.get(0).setText(timer);
                            if (dataActiveScrollView.containsKey(0)) {
                                dataActiveScrollView.get(0).setText(timer);
                            }
                        }
                        if (dataActive.containsKey(1)) {
                            dataActive.get(1).setText((String.format(Locale.getDefault(), "%d", SensorPod.instance().getWorkoutCaloriesConsumption())));
                            if (dataActiveScrollView.containsKey(1)) {
                                dataActiveScrollView.get(1).setText((String.format(Locale.getDefault(), "%d", SensorPod.instance().getWorkoutCaloriesConsumption())));
                            }
                        }
                    }
                });
    }

    /**
     * Rebuilds workoutDescriptorDataArrayList without the descriptors whose sensor id equals
     * idSensor; the order of the others is kept, and an id not found leaves the list unchanged.
     */
    private void removeWorkoutDescriptorData(int idSensor) {
        ArrayList<WorkoutDescriptorData> data = new ArrayList<>();
        for (int i = 0; i < workoutDescriptorDataArrayList.size(); i++) {
            if (workoutDescriptorDataArrayList.get(i).getIdSensor() != idSensor) {
                data.add(workoutDescriptorDataArrayList.get(i));
            }
        }
        workoutDescriptorDataArrayList.clear();
        workoutDescriptorDataArrayList = data;
    }

    /**
     * Prepares the pre-start screen. It restores the saved sensor flags for this workout, clears
     * any flag whose device type is neither paired nor offline, and shows a switch only when the
     * workout uses that type and a device exists. It then restores the saved cell layout or builds
     * the default one. With no device at all, it starts immediately if a layout was saved, or
     * hides the chooser. The tutorial opens if it was never shown.
     */
    private void setUserDevice() {
        btnPause.setText(getString(R.string.iconic_font_play));
        // estraggo se esiste un array contenente i dati di un workout
        String data = userProfile.getPreferencesSensorOfAWorkout(context);

        // Saved flags look like {"12":[1,0,0,0]}, keyed by aid; saveWorkoutDevice always writes
        // four values.
        if (data != null) {
            try {
                JSONObject jsonObject = new JSONObject(userProfile.getPreferencesSensorOfAWorkout(context));
                String idSensor = String.valueOf(SensorPod.instance().getWorkoutChosen().getAid());
                if (jsonObject.has(idSensor)) {
                    JSONArray array = jsonObject.getJSONArray(idSensor);
                    for (int i = 0; i < array.length(); i++) {
                        arraySensor[i] = array.getInt(i);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // lista contenente tutti i bluetooth accoppiati
        ArrayList<GHWDeviceHandle> listDevicePaired = GHardwareManager.instance().getDevicesPaired();
        ArrayList<GHWDeviceHandle> listDeviceUnpaired = GHardwareManager.instance().getDevicesOffline();

        WorkoutDescriptor workout = SensorPod.instance().getWorkoutChosen();
        boolean enableHr = false;
        for (int i = 0; i < listDevicePaired.size(); i++) {
            enableHr = listDevicePaired.get(i).getProfileId().value().equals(GHWDriverHeartRateChestStrap.class.getAnnotation(DeviceProfileId.class).value());
            if (enableHr) {
                break;
            }
        }
        if (!enableHr) {
            for (int i = 0; i < listDeviceUnpaired.size(); i++) {
                enableHr = listDeviceUnpaired.get(i).getProfileId().value()
                        .equals(GHWDriverHeartRateChestStrap.class.getAnnotation(DeviceProfileId.class).value());
                if (enableHr) {
                    break;
                }
            }
        }
        // A saved flag whose device is gone is reset to 0 here; it is only written back when a
        // switch changes.
        if (arraySensor[0] == 1) {
            if (enableHr) {
                switchHr.setChecked(true);
            } else {
                arraySensor[0] = 0;
            }
        }
        // Same paired-then-offline search as for the heart-rate strap, once per device type.
        boolean enableDumbbell = false;
        for (int i = 0; i < listDevicePaired.size(); i++) {
            enableDumbbell = listDevicePaired.get(i)
                    .getProfileId().value().equals(GHWDriverDumbBell.class.getAnnotation(DeviceProfileId.class).value());
            if (enableDumbbell) {
                break;
            }
        }
        if (!enableDumbbell) {
            for (int i = 0; i < listDeviceUnpaired.size(); i++) {
                enableDumbbell = listDeviceUnpaired.get(i).getProfileId().value()
                        .equals(GHWDriverDumbBell.class.getAnnotation(DeviceProfileId.class).value());
                if (enableDumbbell) {
                    break;
                }
            }
        }
        if (arraySensor[1] == 1) {
            if (enableDumbbell) {
                switchDumbbell.setChecked(true);
            } else {
                arraySensor[1] = 0;
            }
        }

        boolean enableSkiprope = false;
        for (int i = 0; i < listDevicePaired.size(); i++) {
            enableSkiprope = listDevicePaired.get(i)
                    .getProfileId().value().equals(GHWDriverSkippingRope.class.getAnnotation(DeviceProfileId.class).value());
            if (enableSkiprope) {
                break;
            }
        }
        if (!enableSkiprope) {
            for (int i = 0; i < listDeviceUnpaired.size(); i++) {
                enableSkiprope = listDeviceUnpaired.get(i)
                        .getProfileId().value().equals(GHWDriverSkippingRope.class.getAnnotation(DeviceProfileId.class).value());
                if (enableSkiprope) {
                    break;
                }
            }
        }
        if (arraySensor[2] == 1) {
            if (enableSkiprope) {
                switchSkiprope.setChecked(true);
            } else {
                arraySensor[2] = 0;
            }
        }


        boolean enableBikemeter = false;
        for (int i = 0; i < listDevicePaired.size(); i++) {
            enableBikemeter = listDevicePaired.get(i)
                    .getProfileId().value().equals(GHWDriverCadenceMeter.class.getAnnotation(DeviceProfileId.class).value());
            if (enableBikemeter) {
                break;
            }
        }
        if (!enableBikemeter) {
            for (int i = 0; i < listDeviceUnpaired.size(); i++) {
                enableBikemeter = listDeviceUnpaired.get(i)
                        .getProfileId().value().equals(GHWDriverCadenceMeter.class.getAnnotation(DeviceProfileId.class).value());
                if (enableBikemeter) {
                    break;
                }
            }
        }
        if (arraySensor[3] == 1) {
            if (enableBikemeter) {
                switchBikemeter.setChecked(true);
            } else {
                arraySensor[3] = 0;
            }
        }
        // One fade-in animation is shared by all four switch listeners to re-show the scroll view
        // after the cells are rebuilt.
        AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(700);
        if (workout.isUsesHr() && enableHr) {
            switchHr.setVisibility(View.VISIBLE);
            // Each switch listener updates its flag, persists the flags, clears the cells, narrows
            // the picker list and rebuilds the default layout. Listeners are attached after the
            // restored setChecked calls above, so restoring does not trigger them.
            switchHr.setOnCheckedChangeListener((buttonView, isChecked) -> {
                arraySensor[0] = (isChecked) ? 1 : 0;
                saveWorkoutDevice(arraySensor);
                scrollView.startAnimation(animation);
                reloadLayoutView();
                removeWorkoutdata(isChecked, switchDumbbell.isChecked(), switchSkiprope.isChecked(), switchBikemeter.isChecked());
                selectIdWorkoutDescriptorData = deviceUserChooseData(isChecked, workout.isUsesGps(), switchDumbbell.isChecked(), switchSkiprope.isChecked(), switchBikemeter.isChecked());
                setElementLinearLayout(selectIdWorkoutDescriptorData);
            });
        }
        if (workout.isUsesSkipRope() && enableSkiprope) {
            switchSkiprope.setVisibility(View.VISIBLE);
            switchSkiprope.setOnCheckedChangeListener((buttonView, isChecked) -> {
                arraySensor[2] = (isChecked) ? 1 : 0;
                saveWorkoutDevice(arraySensor);
                scrollView.startAnimation(animation);
                reloadLayoutView();
                removeWorkoutdata(switchHr.isChecked(), switchDumbbell.isChecked(), isChecked, switchBikemeter.isChecked());
                selectIdWorkoutDescriptorData = deviceUserChooseData(switchHr.isChecked(), workout.isUsesGps(), switchDumbbell.isChecked(), isChecked, switchBikemeter.isChecked());
                setElementLinearLayout(selectIdWorkoutDescriptorData);
            });
        }

        if (workout.isUsesDumbbell() && enableDumbbell) {
            switchDumbbell.setVisibility(View.VISIBLE);
            switchDumbbell.setOnCheckedChangeListener((buttonView, isChecked) -> {
                arraySensor[1] = (isChecked) ? 1 : 0;
                saveWorkoutDevice(arraySensor);
                scrollView.startAnimation(animation);
                reloadLayoutView();
                removeWorkoutdata(switchHr.isChecked(), isChecked, switchSkiprope.isChecked(), switchBikemeter.isChecked());
                selectIdWorkoutDescriptorData = deviceUserChooseData(switchHr.isChecked(), workout.isUsesGps(), isChecked, switchSkiprope.isChecked(), switchBikemeter.isChecked());
                setElementLinearLayout(selectIdWorkoutDescriptorData);
            });
        }

        if (workout.isUsesCadence() && enableBikemeter) {
            switchBikemeter.setVisibility(View.VISIBLE);
            switchBikemeter.setOnCheckedChangeListener((buttonView, isChecked) -> {
                arraySensor[3] = (isChecked) ? 1 : 0;
                saveWorkoutDevice(arraySensor);
                scrollView.startAnimation(animation);
                reloadLayoutView();
                removeWorkoutdata(switchHr.isChecked(), switchDumbbell.isChecked(), switchSkiprope.isChecked(), isChecked);
                selectIdWorkoutDescriptorData = deviceUserChooseData(switchHr.isChecked(), workout.isUsesGps(), switchDumbbell.isChecked(), switchSkiprope.isChecked(), isChecked);
                setElementLinearLayout(selectIdWorkoutDescriptorData);
            });
        }
        // The picker list is narrowed to the restored switch states before any cell is built.
        removeWorkoutdata(switchHr.isChecked(), switchDumbbell.isChecked(), switchSkiprope.isChecked(), switchBikemeter.isChecked());
        if (userProfile.getPreferencesOfAWorkout(context) != null) {
            try {
                JSONObject jsonObject = new JSONObject(userProfile.getPreferencesOfAWorkout(context));
                // Key example: aid 12 with only the heart-rate strap on gives "12_1000"; each flag
                // combination has its own saved layout.
                String valueIdWorkoutAndTypeDevice = String.valueOf(SensorPod.instance().getWorkoutChosen().getAid()) + "_" + arraySensor[0] + arraySensor[1] + arraySensor[2] + arraySensor[3];
                if (jsonObject.has(valueIdWorkoutAndTypeDevice)) {
                    JSONArray array = jsonObject.getJSONArray(valueIdWorkoutAndTypeDevice);
                    // A saved non-empty array replaces the selection; an empty one leaves the
                    // current list as it is.
                    if (array.length() != 0) {
                        selectIdWorkoutDescriptorData.clear();
                        for (int i = 0; i < array.length(); i++) {
                            selectIdWorkoutDescriptorData.add(array.getInt(i));
                        }
                    }
                } else {
                    selectIdWorkoutDescriptorData = deviceUserChooseData(switchHr.isChecked(), workout.isUsesGps(), switchDumbbell.isChecked(), switchSkiprope.isChecked(), switchBikemeter.isChecked());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            selectIdWorkoutDescriptorData = deviceUserChooseData(switchHr.isChecked(), workout.isUsesGps(), switchDumbbell.isChecked(), switchSkiprope.isChecked(), switchBikemeter.isChecked());
        }
        setElementLinearLayout(selectIdWorkoutDescriptorData);
        // With no sensor device of any type there is nothing to choose, so the chooser is skipped.
        if (!enableBikemeter && !enableHr && !enableDumbbell && !enableSkiprope) {
            // A saved layout for this workout and flag set means the user has chosen before, so
            // the workout starts without waiting for the play button.
            if (isPresentPreference(idWorkoutChoose)) {
                startWorkout();
                return;
            } else {
                layoutChooseDevice.setVisibility(View.GONE);
                titleChooseDevice.setVisibility(View.GONE);
                scrollView.setForegroundGravity(4);
                alignmentScrollView(true);
            }
        }
        // The tutorial is shown once; closeTutorial stores the shown flag.
        if (!userProfile.getWorkoutTutorialShow(context)) {
            openTutorial();
        }
    }

    /**
     * Builds the default ordered ids for the cells. It starts with 0 and 1, appends sensor ids,
     * inserts GPS distance (7) and heart rate (2) at index 2, adds fillers only while fewer than
     * five, then trims to five. Example with GPS, heart rate and an aid outside the list below:
     * [0,1] becomes [0,1,7,6,18], then [0,1,2,7,6,18], which is trimmed to [0,1,2,7,6].
     */
    private ArrayList<Integer> deviceUserChooseData(boolean hr, boolean gps, boolean dumbbell, boolean skiprope, boolean bikemeter) {
        int idWorkout = SensorPod.instance().getWorkoutChosen().getAid();
        ArrayList<Integer> idString = new ArrayList<>();
        idString.add(0);
        idString.add(1);
        if (dumbbell) {
            idString.add(21);
        }
        if (skiprope) {
            idString.add(19);
            idString.add(20);
        }
        if (bikemeter) {
            idString.add(22);
            idString.add(23);
        }
        if (gps) {
            // For the aids listed here, the GPS filler is 13 instead of 6; both are followed by 18
            // if there is still room.
            if ((idWorkout == 25 || idWorkout == 18 || idWorkout == 19 || idWorkout == 32)) {
                idString.add(2, 7);
                if (idString.size() < 5) {
                    idString.add(13);
                }
                if (idString.size() < 5) {
                    idString.add(18);
                }
            } else {
                idString.add(2, 7);
                if (idString.size() < 5) {
                    idString.add(6);
                }
                if (idString.size() < 5) {
                    idString.add(18);
                }
            }
        }
        // Heart rate is inserted last at index 2, so it takes the third cell and pushes GPS ids to
        // the right; with heart rate only, the result is [0,1,2,3,5].
        if (hr) {
            idString.add(2, 2);
            if (idString.size() < 5) {
                idString.add(3);
            }
            if (idString.size() < 5) {
                idString.add(5);
            }
        }
        // only five data layouts are available
        while (idString.size() > 5) {
            idString.remove(idString.size() - 1);
        }
        return idString;
    }

    /**
     * Creates the paused overlay on first use and returns true so the caller adds it to the button
     * row; later calls return false and create nothing. Coordinates come from btnPause, so it must
     * be laid out before the first pause.
     */
    private boolean createAndCheckTrapezoid() {
        float xa = btnPause.getX();
        float ya = btnPause.getY();
        float xb = xa + btnPause.getWidth();
        float yb = ya + btnPause.getHeight();
        // The stop trapezoid starts at half the button width and ends at the full width, while
        // resume gets the absolute left and right edges of the button.
        float deltaX = btnPause.getWidth();
        // All three views are created together, so checking all of them for null is equivalent to
        // a first-run check.
        if (trapezoidResume == null && trapezoidStop == null && linearLayoutClickable == null) {
            // Elevation and translationZ exist only from Lollipop; the Z order puts the click
            // strip (20) above resume (15) above stop (8).
            boolean checkApi = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? true : false;
            trapezoidResume = new Trapezoid(context, xa, ya, xb, yb, getString(R.string.workout_in_progress_dialog_resume).toUpperCase(), ContextCompat.getColor(context, R.color.colorGreenNutrition), true);
            if (checkApi) {
                trapezoidResume.setElevation(15f);
            }
            trapezoidResume.bringToFront();
            trapezoidStop = new Trapezoid(context, deltaX / 2f, ya, deltaX, yb, getString(R.string.workout_in_progress_dialog_stop).toUpperCase(), ContextCompat.getColor(context, R.color.bpTransparent), false);
            if (checkApi) {
                trapezoidStop.setElevation(8f);
            }
            trapezoidStop.bringToFront();
            // A transparent strip the size of the button, split into two half-width areas that
            // receive the touches: the left half resumes, the right half stops.
            linearLayoutClickable = new LinearLayout(context);
            linearLayoutClickable.setLayoutParams(new ConstraintLayout.LayoutParams(btnPause.getWidth(), btnPause.getHeight()));
            linearLayoutClickable.setOrientation(LinearLayout.HORIZONTAL);
            if (checkApi) {
                linearLayoutClickable.setTranslationZ(20f);
            }
            linearLayoutClickable.bringToFront();
            LinearLayout linearLayoutResume = new LinearLayout(context);
            linearLayoutResume.setLayoutParams(new LinearLayout.LayoutParams(btnPause.getWidth() / 2, btnPause.getHeight()));
            linearLayoutClickable.addView(linearLayoutResume);
            LinearLayout linearLayoutStop = new LinearLayout(context);
            linearLayoutStop.setLayoutParams(new LinearLayout.LayoutParams(btnPause.getWidth() / 2, btnPause.getHeight()));
            linearLayoutClickable.addView(linearLayoutStop);
            // Resume restores the pause icon and clickability, hides the overlay, unpauses the
            // pod, resubscribes to sensor states, tells the pod the resume time and restarts the
            // one-second tick.
            linearLayoutResume.setOnClickListener(view -> {
                getVibrationDevice(false);
                ScaleAnimation animationClick = new ScaleAnimation(1.0f, 2.5f, 1.0f, 1.0f);
                trapezoidResume.paintText.setColor(ContextCompat.getColor(context, R.color.colorGlobalGreen));
                animationClick.setDuration(400);
                trapezoidResume.startAnimation(animationClick);
                btnPause.setClickable(true);
                btnPause.setText(getString(R.string.iconic_font_ll_workout_pause));
                linearLayoutClickable.setVisibility(View.GONE);
                trapezoidResume.setVisibility(View.GONE);
                trapezoidStop.setVisibility(View.GONE);
                SensorPod.instance().setWorkoutPaused(false);
                // Any earlier sensor subscription is ended first so states are not delivered
                // twice.
                if (sensorStateSubscription != null) sensorStateSubscription.unsubscribe();
                sensorStateSubscription = SensorPod.instance().getSensorStateObservable()
                        .subscribe(sensorState -> {
                            runOnUiThread(() -> {
                                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                loadValue(sensorState);
                            });
                        });
                if (userProfile.getAudioGuidePreference(context)) {
                    // voice over
                    Intent textToSpeech = new Intent();
                    textToSpeech.setAction("textToSpeech");
                    textToSpeech.putExtra("StringToSpeech", getString(R.string.tts_workout_resumed));
                    sendBroadcast(textToSpeech);
                }
                // The pod is told when the pause ended; the timer below reads
                // workoutDurationInSeconds from the pod.
                SensorPod.instance().updateTimeAfterResume(new Date());
                timerSubscription = observable
                        .subscribeOn(Schedulers.computation())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<Long>() {
                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable e) {
                            }

                            @Override
                            public void onNext(Long aLong) {
                                if (dataActive.containsKey(0)) {
                                    LocalTime duration = LocalTime.fromMillisOfDay(SensorPod.instance().workoutDurationInSeconds() * 1000L);
                                    SpannableString timer = new SpannableString(duration.toString("HH:mm:ss"));
                                    dataActive.get(0).setText(timer);
                                    if (dataActiveScrollView.containsKey(0)) {
                                        dataActiveScrollView.get(0).setText(timer);
                                    }
                                }
                                if (dataActive.containsKey(1)) {
                                    dataActive.get(1).setText((String.format(Locale.getDefault(), "%d", SensorPod.instance().getWorkoutCaloriesConsumption())));
                                    if (dataActiveScrollView.containsKey(1)) {
                                        dataActiveScrollView.get(1).setText((String.format(Locale.getDefault(), "%d", SensorPod.instance().getWorkoutCaloriesConsumption())));
                                    }
                                }
                            }
                        });
            });

            // A long press on the stop half slides the resume trapezoid across for 1300 ms and
            // holds it there; the save runs only when that animation ends.
            linearLayoutStop.setOnLongClickListener(view -> {
                // Example: with xa 40 and xb 440, the target x is 40 − 264 = −224.
                TranslateAnimation animationClick = new TranslateAnimation(trapezoidResume.getX(), xa - (3 * xb) / 5, trapezoidResume.getY(), trapezoidResume.getY());
                animationClick.setDuration(1300);
                animationClick.setFillAfter(true);
                trapezoidResume.startAnimation(animationClick);
                // When the slide finishes, the pod is unpaused, the device vibrates for 700 ms and
                // saveWorkout runs before the completion announcement.
                animationClick.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        SensorPod.instance().setWorkoutPaused(false);
                        getVibrationDevice(true);
                        saveWorkout();
                        if (userProfile.getAudioGuidePreference(context)) {
                            Intent textToSpeech = new Intent();
                            textToSpeech.setAction("textToSpeech");
                            textToSpeech.putExtra("StringToSpeech", getString(R.string.tts_workout_completed));
                            sendBroadcast(textToSpeech);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                return false;
            });
            // A short tap on the stop half only nudges the resume trapezoid 40 px to the left for
            // 300 ms and then snaps it back; stopping needs the long press.
            linearLayoutStop.setOnClickListener(view -> {
                TranslateAnimation animationClick = new TranslateAnimation(trapezoidResume.getX(), trapezoidResume.getX() - 40,
                        trapezoidResume.getY(), trapezoidResume.getY());
                animationClick.setDuration(300);
                animationClick.setFillAfter(false);
                trapezoidResume.startAnimation(animationClick);
            });
            return true;
        }
        return false;
    }

    /**
     * Adds one cell per id to the layout at the same index; the layouts must be emptied first with
     * reloadLayoutView, otherwise new cells stack below old ones.
     */
    private void setElementLinearLayout(ArrayList<Integer> array) {
        for (int i = 0; i < array.size(); i++) {
            initializationTextViewLinearLayout(linearLayoutArrayList.get(i), workoutDescriptorDataHashMap.get(array.get(i)), i);
        }
    }

    /**
     * Writes the four sensor flags as a JSON array under the workout aid inside the stored object,
     * keeping other workouts' entries; example {"12":[1,0,0,0],"7":[0,0,1,0]}.
     */
    private void saveWorkoutDevice(int[] array) {
        String jsonPreference = userProfile.getPreferencesSensorOfAWorkout(context);

        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < array.length; i++) {
            jsonArray.put(array[i]);
        }
        String jsonConverted = null;
        try {
            String workout = String.valueOf(SensorPod.instance().getWorkoutChosen().getAid());
            if (jsonPreference != null) {
                JSONObject jsonObjectAdd = new JSONObject(jsonPreference);
                // An existing entry for this aid is replaced; put on a JSONObject would also
                // overwrite, so the result is the same either way.
                if (jsonObjectAdd.has(workout)) {
                    jsonObjectAdd.remove(workout);
                    jsonObjectAdd.put(workout, jsonArray);
                    jsonConverted = jsonObjectAdd.toString();
                } else {
                    JSONObject jsonObject = jsonObjectAdd.put(workout, jsonArray);
                    jsonConverted = jsonObject.toString();
                }
            } else {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put(workout, jsonArray);
                jsonConverted = jsonObject.toString();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // If parsing or building fails, jsonConverted stays null and that null is what gets
        // stored.
        userProfile.setPreferencesSensorOfAWorkout(context, jsonConverted);
    }

    /**
     * Inflates one value cell for a descriptor, styles it by position and registers its value
     * TextView in dataActive under the descriptor's sensor id. A long press on the cell opens a
     * picker that swaps this cell's data with another.
     */
    private void initializationTextViewLinearLayout(LinearLayout linearLayout, WorkoutDescriptorData workoutDescriptorData, int index) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_workout_descriptor_data, null);
        TextView textView = view.findViewById(R.id.view_workout_descriptor_value);
        TextView textUnit = view.findViewById(R.id.view_workout_descriptor_unit);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Without a unit, the value text is centred; otherwise the unit is filled in and made
        // visible.
        if (workoutDescriptorData.getValueUnit().equals("")) {
            textUnit.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        } else {
            textUnit.setText(workoutDescriptorData.getValueUnit());
            textUnit.setTypeface(Fonts.getRegularFont());
            textUnit.setVisibility(View.VISIBLE);
        }
        textUnit.setTextColor(ContextCompat.getColor(context, R.color.colorToolbarTextGrey));
        textView.setTypeface(Fonts.getBoldFont());
        // Before the pod connects, the cell shows the descriptor's initial value; once connected,
        // it stays empty until the next state or tick.
        if (!SensorPod.instance().isSensorPodConnect()) {
            textView.setText(String.valueOf(workoutDescriptorData.getValueSensor()));
        }
        // The first cell is the large one (40 sp value, 25 sp unit); the others get a border and
        // vertical padding.
        if (index != 0) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                view.setBackground(ContextCompat.getDrawable(context, R.drawable.device_border));
            } else {
                view.setBackground(ContextCompat.getDrawable(context, R.drawable.device_border_rect));
            }
            textView.setPadding(0, 6, 0, 6);
        } else {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);
            textUnit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
        }
        linearLayout.addView(view);
        linearLayout.setVisibility(View.VISIBLE);
        dataActive.put(workoutDescriptorData.getIdSensor(), textView);
        int idSensor = workoutDescriptorData.getIdSensor();
        view.setOnLongClickListener(view1 -> {
            // The adapter receives the already narrowed descriptor list and this cell's id, so the
            // current choice can be located in the list.
            WorkoutDataAdapter adapter = new WorkoutDataAdapter(context, android.R.layout.simple_spinner_dropdown_item, workoutDescriptorDataArrayList, idSensor);
            View viewSportSelection = this.getLayoutInflater().inflate(R.layout.view_sport_selection, null);
            ListView listView = viewSportSelection.findViewById(R.id.view_selection_list);
            RelativeLayout relativeLayoutListView = new RelativeLayout(context);
            FrameLayout frameLayout = viewSportSelection.findViewById(R.id.view_sport_gradient_layout);
            Button button = viewSportSelection.findViewById(R.id.view_selected_button_exit);
            button.setTypeface(Fonts.getIconicFont());
            button.bringToFront();
            listView.setAdapter(adapter);
            // The picker covers the screen inside the tutorial container, which turns white and
            // clickable so touches do not reach the views below.
            constraintLayoutTutorial.addView(viewSportSelection);
            constraintLayoutTutorial.setBackgroundColor(Color.WHITE);
            constraintLayoutTutorial.setClickable(true);
            // Posted so the frame has been measured: the header spacer takes the frame's height,
            // and the list scrolls to the current item, offset by one for the header at position
            // 0.
            new Handler(Looper.getMainLooper()).post(() -> {
                // centratura elementi corretta
                relativeLayoutListView.setMinimumHeight(frameLayout.getHeight());
                listView.addHeaderView(relativeLayoutListView);
                listView.smoothScrollToPosition((adapter.getCurrentPosition() + 1));
            });
            // Selecting an item highlights it, removes the picker after 500 ms and restores a
            // transparent background 1 ms later, then swaps the ids and rebuilds the cells.
            listView.setOnItemClickListener((adapterView, viewElement, integer, aLong) -> {
                for (int i = 1; i < adapter.getCount(); i++) {
                    if (listView.getChildAt(i) != null) {
                        listView.getChildAt(i).setBackgroundColor(ContextCompat.getColor(context, R.color.white));
                    }
                }
                viewElement.setBackgroundColor(ContextCompat.getColor(context, R.color.colorRedActivity));
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    constraintLayoutTutorial.removeView(viewSportSelection);
                }, 500);
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    constraintLayoutTutorial.setBackgroundColor(Color.TRANSPARENT);
                }, 501);
                WorkoutDescriptorData workoutDescriptorData1 = (WorkoutDescriptorData) adapterView.getItemAtPosition(integer);
                // Swaps the two ids in the selection, so a data item already shown elsewhere moves
                // to this cell's old slot instead of appearing twice.
                shiftIdDataSensor(idSensor, workoutDescriptorData1.getIdSensor());
                AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
                animation.setDuration(700);
                scrollView.startAnimation(animation);
                // Cells are cleared and rebuilt, the new layout is saved under the current flag
                // key, and the latest sensor state is loaded at once so values appear without
                // waiting for the next emission.
                reloadLayoutView();
                setElementLinearLayout(selectIdWorkoutDescriptorData);
                savePreferenceWorkoutData();
                loadValue(SensorPod.instance().getActualSensorState());
                constraintLayoutTutorial.setClickable(false);
            });
            // The close button removes the picker without changing the selection.
            button.setOnClickListener(view11 -> {
                constraintLayoutTutorial.setClickable(false);
                constraintLayoutTutorial.removeView(viewSportSelection);
                constraintLayoutTutorial.setBackgroundColor(ContextCompat.getColor(context, R.color.bpTransparent));
            });
            return false;
        });
    }

    /**
     * Pushes one sensor state into every registered cell and page and refreshes the chart; a null
     * state is ignored. GPS values are written only while GPS is available and moving; heart-rate,
     * skip-rope, dumbbell and bike values only when their flag is set. Ids not in dataActive are
     * skipped.
     */
    private void loadValue(SensorState sensorState) {
        if (sensorState != null) {
            if (sensorState.gpsAvailable && sensorState.gpsIsMoving) {
                // Without heart-rate data, the map is forced visible; btnSwitch also shows when
                // the heart-rate flag is set and the map is not zoomed.
                if (!sensorState.heartRateAvailable) {
                    frameLayout.setVisibility(View.VISIBLE);
                    mapView.setVisibility(View.VISIBLE);
                    btnZoom.setVisibility(View.VISIBLE);
                    if (arraySensor[0] == 1 && !isZoomMap) {
                        btnSwitch.setVisibility(View.VISIBLE);
                        btnSwitch.setText(getString(R.string.iconic_font_btn_hr));
                    }
                }
                // Ids 6–18 cover GPS: 6–11 are speeds, 12–16 paces from the same speed objects in
                // the same order (current, split, average, minimum, maximum), 17 altitude and 18
                // elevation gain; id 7 is distance.
                for (int i2 = 6; i2 < 19; i2++) {
                    if (dataActive.containsKey(i2)) {
                        switch (i2) {
                            case 6:
                                dataActive.get(i2).setText(sensorState.gpsCurrentSpeed.getLocalizedSpeed());
                                if (dataActiveScrollView.containsKey(i2)) {
                                    dataActiveScrollView.get(i2).setText(sensorState.gpsCurrentSpeed.getLocalizedSpeed());
                                }
                                break;
                            case 7:
                                dataActive.get(i2).setText(sensorState.gpsDistance.getLocalizedTextRepresentation());
                                if (dataActiveScrollView.containsKey(i2)) {
                                    dataActiveScrollView.get(i2).setText(sensorState.gpsDistance.getLocalizedTextRepresentation());
                                }
                                break;
                            case 8:
                                dataActive.get(i2).setText(sensorState.gpsSplitSpeed.getLocalizedSpeed());
                                if (dataActiveScrollView.containsKey(i2)) {
                                    dataActiveScrollView.get(i2).setText(sensorState.gpsSplitSpeed.getLocalizedSpeed());
                                }
                                break;
                            case 9:
                                dataActive.get(i2).setText(sensorState.gpsAvgSpeed.getLocalizedSpeed());
                                if (dataActiveScrollView.containsKey(i2)) {
                                    dataActiveScrollView.get(i2).setText(sensorState.gpsAvgSpeed.getLocalizedSpeed());
                                }
                                break;
                            case 10:
                                dataActive.get(i2).setText(sensorState.gpsSpeedMin.getLocalizedSpeed());
                                if (dataActiveScrollView.containsKey(i2)) {
                                    dataActiveScrollView.get(i2).setText(sensorState.gpsSpeedMin.getLocalizedSpeed());
                                }
                                break;
                            case 11:
                                dataActive.get(i2).setText(sensorState.gpsSpeedMax.getLocalizedSpeed());
                                if (dataActiveScrollView.containsKey(i2)) {
                                    dataActiveScrollView.get(i2).setText(sensorState.gpsSpeedMax.getLocalizedSpeed());
                                }
                                break;
                            case 12:
                                dataActive.get(i2).setText(sensorState.gpsCurrentSpeed.getLocalizedPace());
                                if (dataActiveScrollView.containsKey(i2)) {
                                    dataActiveScrollView.get(i2).setText(sensorState.gpsCurrentSpeed.getLocalizedPace());
                                }
                                break;
                            case 13:
                                dataActive.get(i2).setText(sensorState.gpsSplitSpeed.getLocalizedPace());
                                if (dataActiveScrollView.containsKey(i2)) {
                                    dataActiveScrollView.get(i2).setText(sensorState.gpsSplitSpeed.getLocalizedPace());
                                }
                                break;
                            case 14:
                                dataActive.get(i2).setText(sensorState.gpsAvgSpeed.getLocalizedPace());
                                if (dataActiveScrollView.containsKey(i2)) {
                                    dataActiveScrollView.get(i2).setText(sensorState.gpsAvgSpeed.getLocalizedPace());
                                }
                                break;
                            case 15:
                                dataActive.get(i2).setText(sensorState.gpsSpeedMin.getLocalizedPace());
                                if (dataActiveScrollView.containsKey(i2)) {
                                    dataActiveScrollView.get(i2).setText(sensorState.gpsSpeedMin.getLocalizedPace());
                                }
                                break;
                            case 16:
                                dataActive.get(i2).setText(sensorState.gpsSpeedMax.getLocalizedPace());
                                if (dataActiveScrollView.containsKey(i2)) {
                                    dataActiveScrollView.get(i2).setText(sensorState.gpsSpeedMax.getLocalizedPace());
                                }
                                break;
                            case 17:
                                dataActive.get(i2).setText(sensorState.gpsAltitude.getLocalizedTextRepresentation());
                                if (dataActiveScrollView.containsKey(i2)) {
                                    dataActiveScrollView.get(i2).setText(sensorState.gpsAltitude.getLocalizedTextRepresentation());
                                }
                                break;
                            case 18:
                                dataActive.get(i2).setText(sensorState.gpsElevationGain.getLocalizedTextRepresentation());
                                if (dataActiveScrollView.containsKey(i2)) {
                                    dataActiveScrollView.get(i2).setText(sensorState.gpsElevationGain.getLocalizedTextRepresentation());
                                }
                                break;
                        }
                    }
                }
            }
            // Heart-rate data makes the chart fully opaque and, for GPS workouts when not zoomed,
            // offers btnSwitch to flip between chart and map.
            if (sensorState.heartRateAvailable) {
                // caricamento dati heart rate
                chartViewHR.setAlpha(1.0f);
                if (!isZoomMap && SensorPod.instance().isGpsNeeded()) {
                    btnSwitch.setVisibility(View.VISIBLE);
                }
                if (isBtnHrVisible) {
                    btnSwitch.setText(getString(R.string.iconic_font_map));
                }
                for (int i = 2; i < 6; i++) {
                    if (dataActive.containsKey(i)) {
                        switch (i) {
                            case 2:
                                dataActive.get(i).setText(String.format(Locale.getDefault(), "%d", sensorState.heartRateCurrent));
                                if (dataActiveScrollView.containsKey(i)) {
                                    dataActiveScrollView.get(i).setText(String.format(Locale.getDefault(), "%d", sensorState.heartRateCurrent));
                                }
                                break;
                            case 3:
                                dataActive.get(i).setText(String.format(Locale.getDefault(), "%d", sensorState.heartRateAverage));
                                if (dataActiveScrollView.containsKey(i)) {
                                    dataActiveScrollView.get(i).setText(String.format(Locale.getDefault(), "%d", sensorState.heartRateAverage));
                                }
                                break;
                            case 4:
                                dataActive.get(i).setText(String.format(Locale.getDefault(), "%d", sensorState.heartRateMin));
                                if (dataActiveScrollView.containsKey(i)) {
                                    dataActiveScrollView.get(i).setText(String.format(Locale.getDefault(), "%d", sensorState.heartRateMin));
                                }
                                break;
                            case 5:
                                dataActive.get(i).setText(String.format(Locale.getDefault(), "%d", sensorState.heartRateMax));
                                if (dataActiveScrollView.containsKey(i)) {
                                    dataActiveScrollView.get(i).setText(String.format(Locale.getDefault(), "%d", sensorState.heartRateMax));
                                }
                                break;
                        }
                    }
                }
            }
            // The chart is re-bound to the pod's heart-rate source on every state; the pod's
            // heartRateChartResult flag selects a full redraw with invalidate or a line update.
            chartViewHR.setActivity(this);
            chartViewHR.setDataSource(SensorPod.instance().heartRateDataSource);
            chartViewHR.setStartRestZoneFromZero(false);
            if (SensorPod.instance().heartRateChartResult) {
                chartViewHR.invalidate();
            } else {
                chartViewHR.updateLines();
            }

            // Skip-rope ids 19 and 20 show total jumps and jumps per minute.
            if (sensorState.skipropeAvailable) {
                for (int i3 = 19; i3 < 21; i3++) {
                    if (dataActive.containsKey(i3)) {
                        switch (i3) {
                            case 19:
                                dataActive.get(i3).setText(String.format(Locale.getDefault(), "%d", sensorState.skipTotalJumps));
                                if (dataActiveScrollView.containsKey(i3)) {
                                    dataActiveScrollView.get(i3).setText(String.format(Locale.getDefault(), "%d", sensorState.skipTotalJumps));
                                }
                                break;
                            case 20:
                                dataActive.get(i3).setText(String.format(Locale.getDefault(), "%d", sensorState.skipJumpsPerMinute));
                                if (dataActiveScrollView.containsKey(i3)) {
                                    dataActiveScrollView.get(i3).setText(String.format(Locale.getDefault(), "%d", sensorState.skipJumpsPerMinute));
                                }
                                break;
                        }
                    }
                }
            }
            if (sensorState.dumbbellAvailable && dataActive.containsKey(21)) {
                dataActive.get(21).setText(String.format(Locale.getDefault(), "%d", sensorState.dumbbellMoves));
                if (dataActiveScrollView.containsKey(21)) {
                    dataActiveScrollView.get(21).setText(String.format(Locale.getDefault(), "%d", sensorState.dumbbellMoves));
                }
            }

            // Bike ids 22 and 23 show crank and wheel rotations per minute with an "rpm" suffix.
            if (sensorState.bikeAvailable) {
                for (int i4 = 22; i4 < 24; i4++) {
                    if (dataActive.containsKey(i4)) {
                        switch (i4) {
                            case 22:
                                dataActive.get(i4).setText(String.format(Locale.getDefault(), "%d rpm", sensorState.bikeCrunkRotationsPerMinute));
                                if (dataActiveScrollView.containsKey(i4)) {
                                    dataActiveScrollView.get(i4).setText(String.format(Locale.getDefault(), "%d rpm", sensorState.bikeCrunkRotationsPerMinute));
                                }
                                break;
                            case 23:
                                dataActive.get(i4).setText(String.format(Locale.getDefault(), "%d rpm", sensorState.bikeWheelRotationsPerMinute));
                                if (dataActiveScrollView.containsKey(i4)) {
                                    dataActiveScrollView.get(i4).setText(String.format(Locale.getDefault(), "%d rpm", sensorState.bikeWheelRotationsPerMinute));
                                }
                                break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Puts idSensorTwo where idSensor was and idSensor wherever idSensorTwo was before, skipping
     * the slot just written. Example: [0,1,2,2,6] after the first loop of swap(7, 2) on
     * [0,1,2,7,6] becomes [0,1,7,2,6] after the second; if idSensorTwo was not shown, only the
     * replacement happens.
     */
    private void shiftIdDataSensor(int idSensor, int idSensorTwo) {
        int add = -1;
        for (int i = 0; i < selectIdWorkoutDescriptorData.size(); i++) {
            if (selectIdWorkoutDescriptorData.get(i) == idSensor) {
                selectIdWorkoutDescriptorData.set(i, idSensorTwo);
                add = i;
            }
        }
        for (int i2 = 0; i2 < selectIdWorkoutDescriptorData.size(); i2++) {
            if (selectIdWorkoutDescriptorData.get(i2) == idSensorTwo && add != i2) {
                selectIdWorkoutDescriptorData.set(i2, idSensor);
            }
        }
    }

    /**
     * Empties all five cell layouts; dataActive keeps its old entries, which are overwritten by id
     * when cells are rebuilt.
     */
    private void reloadLayoutView() {
        for (int i = 0; i < linearLayoutArrayList.size(); i++) {
            linearLayoutArrayList.get(i).removeAllViewsInLayout();
        }
    }

    /**
     * Decides what the frame shows once the workout starts: the map when GPS is used (with
     * btnSwitch when heart rate is also on), the chart alone when only heart rate is on, or
     * nothing.
     */
    private void setInitializationLayout() {
        // controllo quali dati sono stati scelti
        if (SensorPod.instance().isGpsUsed()) {
            frameLayout.setVisibility(View.VISIBLE);
            mapView.setVisibility(View.VISIBLE);
            btnZoom.setVisibility(View.VISIBLE);
            isBtnMapVisible = true;
            if (switchHr.isChecked()) {
                btnSwitch.setVisibility(View.VISIBLE);
            }
        } else {
            if (switchHr.isChecked()) {
                btnSwitch.setVisibility(View.INVISIBLE);
                frameLayout.setVisibility(View.VISIBLE);
                mapView.setVisibility(View.GONE);
                chartViewHR.setVisibility(View.VISIBLE);
                isBtnHrVisible = true;
            } else {
                frameLayout.setVisibility(View.GONE);
                btnZoom.setVisibility(View.GONE);
                btnSwitch.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Requests the map, prepares the route list and position marker, and subscribes to the pod's
     * shared location subject. WhenReady is configured with a check that mMap is non-null and a
     * callback that runs setupMap.
     */
    private void initializationMap() {
        if (mapView != null) {
            mapView.getMapAsync(this);
        }
        points = new ArrayList<>();
        markerStart = BitmapFactory.decodeResource(getResources(), R.drawable.ic_map_path_position);
        // The subject is the static one on SensorPod; this subscription lives until onDestroy.
        subject = SensorPod.locationBehaviorSubject;
        whenReady = new WhenReady()
                .isNotNull(() -> mMap)
                .whenReady(ready -> setupMap());

        locationSubscription = subject.subscribe(location -> {
            changeLocation(location);
        });
    }

    /**
     * Writes the current cell ids under the key "aid_flags" inside the stored object, keeping
     * other keys; example with aid 12 and only heart rate: {"12_1000":[0,1,2,3,5]}. setUserDevice
     * and isPresentPreference read the same key format.
     */
    private void savePreferenceWorkoutData() {
        String jsonPreference = userProfile.getPreferencesOfAWorkout(context);
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < selectIdWorkoutDescriptorData.size(); i++) {
            jsonArray.put(selectIdWorkoutDescriptorData.get(i));
        }
        String jsonConverted = null;
        try {
            String workoutAndSensor = String.valueOf(SensorPod.instance().getWorkoutChosen().getAid()) + "_" + arraySensor[0] + arraySensor[1] + arraySensor[2] + arraySensor[3];
            if (jsonPreference != null) {
                JSONObject jsonObjectAdd = new JSONObject(jsonPreference);
                if (jsonObjectAdd.has(workoutAndSensor)) {
                    jsonObjectAdd.remove(workoutAndSensor);
                    jsonObjectAdd.put(workoutAndSensor, jsonArray);
                    jsonConverted = jsonObjectAdd.toString();
                } else {
                    JSONObject jsonObject = jsonObjectAdd.put(workoutAndSensor, jsonArray);
                    jsonConverted = jsonObject.toString();
                }
            } else {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put(workoutAndSensor, jsonArray);
                jsonConverted = jsonObject.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        userProfile.setPreferencesOfAWorkout(context, jsonConverted);
    }


    /**
     * Stores the map and registers the camera-move listener; route drawing in changeLocation waits
     * for mMap to be non-null.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.setOnCameraMoveListener(this);
        mMap.getUiSettings().setCompassEnabled(false);
        mMap.getUiSettings().setCompassEnabled(false);
    }

    /**
     * Sets the terrain map type once the map exists; the null check covers a call before
     * onMapReady.
     */
    private void setupMap() {
        if (mMap == null) {
            return;
        }
        mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
    }

    /**
     * Centres the camera at zoom 18 on the new fix, appends the point, rotates the camera to the
     * fix's bearing, then clears the map and redraws the whole route plus the marker. Fixes that
     * arrive before the map is ready are not stored.
     */
    private void changeLocation(Location location) {
        if (mMap != null) {
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 18));
            LatLng middleLocation = new LatLng(location.getLatitude(), location.getLongitude());
            points.add(middleLocation);
            CameraPosition cameraPosition = CameraPosition.builder(mMap.getCameraPosition()).bearing(location.getBearing()).build();
            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            // clear removes the previous polyline and marker, so exactly one route and one marker
            // are on the map after each update.
            mMap.clear();
            PolylineOptions polylineOptions = new PolylineOptions().width(20).color(Color.RED);
            for (int i = 0; i < points.size(); i++) {
                polylineOptions.add(points.get(i));
            }
            mMap.addPolyline(polylineOptions);
            mMap.addMarker(new MarkerOptions()
                    .position(middleLocation)
                    .icon(BitmapDescriptorFactory.fromBitmap(markerStart)));
        }
    }


    /**
     * Shows the chosen workout's title in upper case, or "Workout" when the workout or its title
     * is missing.
     */
    private void setToolbar() {
        WorkoutDescriptor workoutDescriptor = SensorPod.instance().getWorkoutChosen();
        if (workoutDescriptor != null && workoutDescriptor.getTitle() != null && toolbarTitle != null) {
            String title = workoutDescriptor.getTitle();
            toolbarTitle.setText(title.toUpperCase());
        } else if (toolbarTitle != null) {
            toolbarTitle.setText("Workout");
        }
    }

    /**
     * Custom view drawing one half of the pause overlay: the resume side fills a trapezoid path
     * and left-aligns its text, while the stop side draws only right-aligned text over the button.
     */
    class Trapezoid extends View {

        /**
         * Display metrics drive both the text size and the text margin bands below.
         */
        private DisplayMetrics metrics = getResources().getDisplayMetrics();
        private float startX, startY, lengthX, lengthY;
        private String text;
        private boolean isLeft;
        private Paint paint = new Paint();
        private Paint paintText = new Paint();
        private Point pointA, pointB, pointC, pointD;
        private Path path = new Path();

        /**
         * The four coordinates are stored as given; callers pass absolute positions for resume and
         * positions relative to the button width for stop.
         */
        public Trapezoid(Context context, float startX, float startY, float lengthX, float lengthY, String text, int color, boolean isLeft) {
            super(context);
            this.startX = startX;
            this.startY = startY;
            this.lengthX = lengthX;
            this.lengthY = lengthY;
            this.text = text;
            this.isLeft = isLeft;
            paint.setColor(color);
            paint.setStyle(Paint.Style.FILL);
            // A and B are the top corners and C and D the bottom ones at lengthY. The top edge
            // runs from startX to 3/5 of lengthX and the bottom from startX to 2/5, so the right
            // side slants inward; for lengthX 440, B.x is 264 and D.x is 176.
            if (this.isLeft) {
                pointA = new Point((int) startX, (int) (startX + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics())));
                pointB = new Point((int) (3 * lengthX) / 5, (int) (startX + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics())));
                pointC = new Point((int) startX, (int) lengthY);
                pointD = new Point((int) (2 * lengthX) / 5, (int) lengthY);
                // Without a moveTo the path starts at (0,0), so the outline runs from the origin
                // to B, D, C, A and back to B, filled with the even-odd rule.
                path.setFillType(Path.FillType.EVEN_ODD);
                path.lineTo(pointB.x, pointB.y);
                path.lineTo(pointD.x, pointD.y);
                path.lineTo(pointC.x, pointC.y);
                path.lineTo(pointA.x, pointA.y);
                path.lineTo(pointB.x, pointB.y);
                paintText.setTextAlign(Paint.Align.LEFT);
            } else {
                paintText.setTextAlign(Paint.Align.RIGHT);
            }
            // Text size in sp is picked from the scaledDensity band and then converted to pixels;
            // at 2.625 that is 20 sp, or 52.5 px.
            paintText.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, getDisplayMetricsTextPrimary(metrics), getResources().getDisplayMetrics()));
            paintText.setColor(ContextCompat.getColor(context, R.color.white));
            paintText.setTypeface(Fonts.getLightFont());
        }

        /**
         * Centres the label inside its half. Example for resume spanning 40 to 440 px: the width
         * is 400, so the label is centred 100 px in; a 120 px wide label therefore starts at x 40.
         */
        @Override
        protected void onDraw(Canvas canvas) {
            Rect rect = new Rect((int) startX, (int) startY, (int) lengthX, (int) lengthY);
            float spaceRight = rect.width() / 4;
            float spaceTop = rect.height();
            // getTextBounds overwrites rect, so the width and height above must be read first;
            // afterwards rect holds the text's own bounds.
            paintText.getTextBounds(text, 0, text.length(), rect);
            int offsetY = rect.height();
            float offsetX = paintText.measureText(text) / 2;
            int marginTop = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, getMarginTextButton(metrics), getResources().getDisplayMetrics());
            if (isLeft) {
                canvas.drawPath(path, paint);
                // The baseline is the trapezoid height minus the text height plus a small
                // density-based margin.
                canvas.drawText(text, spaceRight - offsetX, spaceTop - offsetY + marginTop, paintText);
            } else {
                // With right alignment, x is the text's right edge, placed half a label width past
                // the middle of the span.
                canvas.drawText(text, startX + 2 * spaceRight + offsetX, spaceTop - offsetY + marginTop, paintText);
            }
        }

        /**
         * Returns the label margin in dp by scaledDensity band: 0.75 gives 1; 1–1.5 gives 1.66;
         * exactly 1.6 gives 1.5; above 1.6 and below 2 gives 1.7; 2 up to 3 gives 2; 3 and up
         * gives 3. Values in the gaps, such as 1.55, keep 4.
         */
        private float getMarginTextButton(DisplayMetrics metrics) {
            float textDIP = 4f;
            if (metrics.scaledDensity == 0.75f) {
                textDIP = 1;
            } else if (metrics.scaledDensity >= 1f && metrics.scaledDensity <= 1.5f) {
                textDIP = 1.66f;
            } else if (metrics.scaledDensity == 1.6f) {
                textDIP = 1.5f;
            } else if (metrics.scaledDensity > 1.6f && metrics.scaledDensity < 2f) {
                textDIP = 1.7f;
            } else if (metrics.scaledDensity >= 2 && metrics.scaledDensity < 3f) {
                textDIP = 2.0f;
            } else if (metrics.scaledDensity >= 3) {
                textDIP = 3;
            }
            return textDIP;
        }

        /**
         * Returns the label size in sp by the same bands: 28, 22, 23, 23, 20 and 18 respectively;
         * values in the gaps keep 16.
         */
        private float getDisplayMetricsTextPrimary(DisplayMetrics metrics) {

            float textSP = 16f;
            if (metrics.scaledDensity == 0.75f) {
                textSP = 28f;
            } else if (metrics.scaledDensity >= 1 && metrics.scaledDensity <= 1.5f) {
                textSP = 22f;
            } else if (metrics.scaledDensity == 1.6f) {
                textSP = 23f;
            } else if (metrics.scaledDensity > 1.6f && metrics.scaledDensity < 2f) {
                textSP = 23f;
            } else if (metrics.scaledDensity >= 2 && metrics.scaledDensity < 3f) {
                textSP = 20f;
            } else if (metrics.scaledDensity >= 3) {
                textSP = 18f;
            }
            return textSP;
        }

    }
    /**
     * Pager adapter for the zoomed-map view; it builds one page per selected data id and registers
     * each page's value TextView in dataActiveScrollView.
     */
    private class MyPagerAdapter extends PagerAdapter {

        private Context context;
        private int size;

        public MyPagerAdapter(Context context, int size) {
            this.context = context;
            this.size = size;
        }

        @Override
        public int getCount() {
            return this.size;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == ((View) object);
        }
        /**
         * Each page takes 95% of the pager width instead of the full width, leaving room for the
         * neighbouring page.
         */
        @Override
        public float getPageWidth(int position) {
            return super.getPageWidth(position) - 0.05f;
        }
        /**
         * Builds a page with the value and, when the descriptor has a unit, the unit beside it.
         * The value TextView goes into dataActiveScrollView under the page's id so that the timer
         * and loadValue update it.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {


            LinearLayout linearLayout = new LinearLayout(container.getContext());
            linearLayout.setBackgroundColor(Color.parseColor("#BFffffff"));
            TextView textNumber = new TextView(context);
            TextView textUnit = new TextView(context);
            LinearLayout.LayoutParams layoutParamsNumber = new LinearLayout.LayoutParams(200, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParamsNumber.weight = 1;

            // While paused, no updates arrive, so the current text of the matching main cell is
            // copied onto the page.
            if (isOnPause) {
                textNumber.setText(dataActive.get(selectIdWorkoutDescriptorData.get(position)).getText());
            }
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            textNumber.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, getDisplayMetricsTextPrimary(metrics), getResources().getDisplayMetrics()));
            textNumber.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            textNumber.setTextColor(ContextCompat.getColor(context, R.color.black));
            textNumber.setLayoutParams(layoutParamsNumber);
            textNumber.setGravity(Gravity.CENTER);
            textNumber.setTypeface(Fonts.getBoldFont());
            textUnit.setText(workoutDescriptorDataHashMap.get(selectIdWorkoutDescriptorData.get(position)).getValueUnit());
            textUnit.setTextColor(Color.BLACK);
            textUnit.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
            textUnit.setGravity(Gravity.CENTER);
            textUnit.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, getDisplayMetricsTextSecondary(metrics), getResources().getDisplayMetrics()));
            textUnit.setLayoutParams(layoutParamsNumber);
            textUnit.setPadding(20, 30, 0, 0);

            // The page's 290 px width with weight 1 and the 16/55 px margins are fixed pixel
            // values, not scaled by density.
            LinearLayout.LayoutParams layoutParamsLinearLayout = new LinearLayout.LayoutParams(290, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParamsLinearLayout.gravity = Gravity.CENTER;
            layoutParamsLinearLayout.weight = 1;
            layoutParamsLinearLayout.bottomMargin = 16;
            layoutParamsLinearLayout.topMargin = 16;
            layoutParamsLinearLayout.leftMargin = 55;
            layoutParamsLinearLayout.rightMargin = 55;
            linearLayout.setLayoutParams(layoutParamsLinearLayout);


            linearLayout.addView(textNumber);

            // Value and unit share the page only when a unit exists; the value then aligns to its
            // end, next to the unit.
            if (!workoutDescriptorDataHashMap.get(selectIdWorkoutDescriptorData.get(position)).getValueUnit().equals("")) {
                textNumber.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);
                linearLayout.addView(textUnit);
            }
            dataActiveScrollView.put(selectIdWorkoutDescriptorData.get(position), textNumber);
            container.addView(linearLayout);

            return linearLayout;
        }

        /**
         * Value size bands for the pager: 0.75 gives 35; 1–1.5 gives 30; 1.6 gives 25; above 1.6
         * and below 2 gives 23; 2 up to 2.5 gives 20; 2.5 up to 3 gives 12; 3 and up gives 10;
         * gaps keep 16.
         */
        private float getDisplayMetricsTextPrimary(DisplayMetrics metrics) {
            float textSP = 16f;
            if (metrics.scaledDensity == 0.75f) {
                textSP = 35f;
            } else if (metrics.scaledDensity >= 1 && metrics.scaledDensity <= 1.5f) {
                textSP = 30f;
            } else if (metrics.scaledDensity == 1.6f) {
                textSP = 25f;
            } else if (metrics.scaledDensity > 1.6f && metrics.scaledDensity < 2f) {
                textSP = 23f;
            } else if (metrics.scaledDensity >= 2 && metrics.scaledDensity < 2.5f) {
                textSP = 20f;
            } else if (metrics.scaledDensity >= 2.5 && metrics.scaledDensity < 3f) {
                textSP = 12f;
            } else if (metrics.scaledDensity >= 3) {
                textSP = 10f;
            }
            return textSP;
        }

        /**
         * Removes the page view that instantiateItem returned and added to the container.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            LinearLayout view = (LinearLayout) object;
            container.removeView(view);
        }
    }

    @Override
    public void onCameraMove() {
    }

    /**
     * Static so the crash handler can call it: it posts a high-priority notification that the
     * workout stopped, opening CoreActivity with its parent stack, and stops the crash-watch
     * service.
     */
    public static void createAndSendNotification() {
        NotificationManager notificationManger = (NotificationManager) GoLifeApplication.instance().getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android O, a notification needs a channel; creating the same id again is
            // allowed and keeps one channel.
            notificationManger.createNotificationChannel(new NotificationChannel("some_channel_id", "Some Channel", NotificationManager.IMPORTANCE_MAX));
        }
        int notId = (int) Math.random();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(GoLifeApplication.instance(), "some_channel_id")
                .setSmallIcon(R.drawable.ic_logo_branded_launch)
                .setContentTitle(GoLifeApplication.instance().getString(R.string.not_findphone_title))
                .setContentText(GoLifeApplication.instance().getString(R.string.workout_in_progress_has_stopped))
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setVibrate(new long[]{1000, 1000, 1000})
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setAutoCancel(true);
        Intent resultIntent = new Intent(GoLifeApplication.instance(), CoreActivity.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(GoLifeApplication.instance());
        stackBuilder.addParentStack(CoreActivity.class);
        stackBuilder.addNextIntent(resultIntent);
        // Request code 0 with the MUTABLE flag; the task stack makes back navigation from
        // CoreActivity follow its declared parents.
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_MUTABLE);
        builder.setContentIntent(pendingIntent);
        notificationManger.notify(notId, builder.build());
        GoLifeApplication.getContext().stopService(new Intent(GoLifeApplication.getContext(), CatchCloseAppService.class));
    }

    /**
     * Ends the workout: it disconnects the pod, opens the day record for the start date and asks
     * the pod for its final state. In the callback it stores the exercise, updates the day and
     * nutrition goals, logs analytics, sends a Google Fit session after downsampling, opens
     * CompletedWorkout and clears the unsaved-workout keys. The crash-watch service is stopped
     * last.
     */
    private void saveWorkout() {
        endTime = new Date().getTime();
        String titleWorkout = SensorPod.instance().getWorkoutChosen().getTitleEnglish();
        SensorPod pod = SensorPod.instance();
        pod.disconnectPod();
        // The day is looked up by the pod's start date rather than today, so a workout crossing
        // midnight is filed under the day it began.
        DayData data = DayData.openDay(pod.getStartDate(), context, true);
        NutritionGoal nutritionGoal = new NutritionGoal();

        pod.savePodState((SensorState state, String sessionStartTime, String sessionEndTime) -> {
            DatabaseAdapter db = new DatabaseAdapter(context);
            db.open();
            // From here the variable holds minutes: 1830 seconds become 30.5, and a negative value
            // is clamped to 0.
            double durationInSeconds = (double) pod.workoutDurationInSeconds();
            durationInSeconds = durationInSeconds / 60;
            durationInSeconds = durationInSeconds < 0 ? 0 : durationInSeconds;

            // Average speed in km/h from the GPS distance and the pod duration; 5 km over 1800 s
            // gives 5 × 3600 / 1800 = 10.
            double workoutKmsPerHour = state.gpsDistance.getKm() * ((60f * 60f) / (float) pod.workoutDurationInSeconds());

            // The returned row id identifies the stored exercise for downsampling and for the
            // CompletedWorkout screen; each sensor block is stored with a 1/0 presence flag in
            // front of its values.
            int workoutId = (int) db.createCompleteExercise(
                    data.getSerial(),
                    1,
                    LocalDateTime.fromDateFields(pod.getStartDate()).toString(),
                    pod.getWorkoutChosen().getAid(),
                    durationInSeconds,
                    pod.getWorkoutCaloriesConsumption(),
                    String.format("%s/%s", sessionStartTime, sessionEndTime),

                    pod.isGpsUsed() ? 1 : 0,
                    state.gpsDistance.getKm(),
                    workoutKmsPerHour,
                    state.gpsSpeedMin.getKmsPerHour(),
                    state.gpsSpeedMax.getKmsPerHour(),

                    state.heartRateAverage != 0 ? 1 : 0,
                    state.heartRateAverage,
                    state.heartRateMax,
                    state.heartRateMin,

                    state.skipropeAvailable ? 1 : 0,
                    state.skipTotalJumps,
                    state.skipJumpsPerMinute,

                    state.dumbbellAvailable ? 1 : 0,
                    state.dumbbellMoves,

                    state.bikeAvailable ? 1 : 0,
                    state.bikeCrunkRotationsPerMinute,
                    state.bikeAverageCrunkRotationsPerMinute,
                    state.gpsElevationGain.getMeters(),
                    state.gpsAltitudeMin.getMeters(),
                    state.gpsAltitudeMax.getMeters(),
                    null
            );

            // The day totals get the whole minutes, so 30.5 is added as 30.
            db.updateDayWithExerciseInfos(data.getSerial(), (int) durationInSeconds, pod.getWorkoutCaloriesConsumption());
            db.close();
            nutritionGoal.updateDailyGoals(pod.getWorkoutCaloriesConsumption(), data.getSerial(), 0L);
            Bundle bundle = new Bundle();
            bundle.putString("workout_channel", "Added_in_app");
            bundle.putString("workout_type", titleWorkout);
            bundle.putString("workout_duration", String.valueOf(durationInSeconds));
            bundle.putString("workout_kcal", String.valueOf(pod.getWorkoutCaloriesConsumption()));
            GoLifeApplication.sendFireBaseAnalyticsEvent("new_workout", bundle);

            ArrayList<Integer> heartRateArrayList = new ArrayList<>();

            // Heart-rate values are collected from the downsampled samples and sent with the Fit
            // session only when samples exist and the Google client is accessible and connected.
            StatsHrBigActivity.preDownsampleExercise(workoutId, samples -> {
                if (samples != null) {
                    for (SampleCharts sampleCharts : (ArrayList<SampleCharts>) samples) {
                        heartRateArrayList.add(sampleCharts.getHeartRate());
                    }
                    if (GoogleApiClientClass.isGoogleApiAccessible()) {
                        if (googleApiClientClass.isGoogleClientConnected()) {
                            setCaloriesGoogleFit = pod.getWorkoutCaloriesConsumption();
                            String stringActivityTitle = GoogleApiClientClass.getInstance().getTitleActivity(startTime, hourStartWorkout);
                            if (SensorPod.instance().getWorkoutChosen() != null) {
                                String activityId = GoogleApiClientClass.getInstance().getActivityId(SensorPod.instance().getWorkoutChosen().getAid());
                                GoogleApiClientClass.SessionParams sessionParams = new GoogleApiClientClass.SessionParams(startTime, endTime, setCaloriesGoogleFit, stringActivityTitle, activityId, heartRateArrayList, 0);
                                new GoogleApiClientClass.SessionTask()
                                        .execute(sessionParams);
                            }
                        }
                    }
                }
            });
            Intent intent = new Intent(getApplicationContext(), CompletedWorkout.class);
            intent.putExtra("exerciseId", workoutId);
            startActivity(intent);

            // Both unsaved-workout keys are cleared once the exercise is stored.
            SharedPreferences.Editor sharedPreferences = context.getSharedPreferences("it.brilavik.golife.shared_init", Context.MODE_PRIVATE).edit();
            sharedPreferences.putString("key_workout_not_save", null);
            sharedPreferences.putString("key_workout_not_save_tape", null);
            sharedPreferences.apply();
                });
        // Runs right after savePodState is called, independently of when its callback runs.
        stopService(intentCrashService);
        intentCrashService = null;
    }

    /**
     * Resets the picker list to every descriptor and then drops the ids of each sensor that is
     * off: 2–5 for heart rate, 21 dumbbell, 19–20 skip rope, 22–23 bike. GPS and the base ids are
     * always kept.
     */
    private void removeWorkoutdata(boolean hr, boolean dumbbell, boolean skiprope, boolean bikemeter) {
        workoutDescriptorDataArrayList.clear();
        workoutDescriptorDataArrayList.addAll(workoutDescriptorDataHashMap.values());
        if (!hr) {
            removeWorkoutDescriptorData(2);
            removeWorkoutDescriptorData(3);
            removeWorkoutDescriptorData(4);
            removeWorkoutDescriptorData(5);
        }
        if (!dumbbell) {
            removeWorkoutDescriptorData(21);
        }
        if (!skiprope) {
            removeWorkoutDescriptorData(19);
            removeWorkoutDescriptorData(20);
        }
        if (!bikemeter) {
            removeWorkoutDescriptorData(22);
            removeWorkoutDescriptorData(23);
        }
    }

    /**
     * Back leaves only before the start, while the button still shows play, disconnecting the pod
     * and clearing the chosen workout. During a workout it only undoes a zoomed map, using the
     * same steps as the zoom-out branch of the zoom button.
     */
    @Override
    public void onBackPressed() {
        if (btnPause.getText().equals(getString(R.string.iconic_font_play))) {
            if (SensorPod.instance().isSensorPodConnect()) {
                SensorPod.instance().disconnectPod();
            }
            if (SensorPod.instance().workoutChosen != null) {
                SensorPod.instance().workoutChosen = null;
            }
            super.onBackPressed();
        }
        if (isZoomMap) {
            ConstraintLayout.LayoutParams scaleX = new ConstraintLayout.LayoutParams(0, 0);
            ObjectAnimator animator2 = ObjectAnimator.ofFloat(btnZoom, "rotation", 90f, 0f);
            AnimatorSet animation = new AnimatorSet();
            animation.setDuration(1000);
            ResizeAnimationAdapter w200h200 = new ResizeAnimationAdapter(mapView, heightMap, false);
            w200h200.setDuration(450);
            vpPager.animate().translationY(200).setDuration(300);
            animation.play(animator2);
            animation.start();
            btnZoom.postOnAnimationDelayed(() -> btnZoom.setText(getString(R.string.iconic_font_map_zoom_big)), 400);
            ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(0, ConstraintLayout.LayoutParams.WRAP_CONTENT);
            btnZoom.postOnAnimationDelayed(() -> {
                addAndRemoveHorizontalScrollView(false, isOnPause);
                mapView.startAnimation(w200h200);
            }, 300);
            btnZoom.postOnAnimationDelayed(() -> {
                btnZoom.setClickable(true);
                layoutText.setVisibility(View.VISIBLE);
                constraintLayoutButton.setVisibility(View.VISIBLE);
            }, 400);
            frameLayout.setLayoutParams(params);
            if (arraySensor[0] == 1) {
                btnSwitch.setVisibility(View.VISIBLE);
            }
            isZoomMap = false;
            frameLayout.invalidate();
        }

    }

    /**
     * Adds the tutorial fragment into the tutorial container under the tag "tutorialWorkout" and
     * onto the back stack, where closeTutorial finds it.
     */
    public void openTutorial() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        TutorialWorkout tutorialWorkout = TutorialWorkout.newInstance();
        fragmentTransaction.add(constraintLayoutTutorial.getId(), tutorialWorkout, "tutorialWorkout");
        fragmentTransaction.addToBackStack("tutorialWorkout");
        fragmentTransaction.commit();
    }

    /**
     * Shrinks the tutorial toward the centre of the right toolbar icon, pops and removes the
     * fragment, then re-enables the icon and stores that the tutorial has been shown; with no
     * fragment, only the last two steps run.
     */
    public void closeTutorial() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag("tutorialWorkout");
        if (fragment != null) {
            AnimationSet animationSet = new AnimationSet(true);
            ScaleAnimation scaleAnimation = new ScaleAnimation(1, 0, 1, 0);
            scaleAnimation.setDuration(1000);
            float x = (toolbarIconDx.getX() + toolbarIconDx.getWidth() / 2);
            float y = (toolbarIconDx.getY() + toolbarIconDx.getHeight() / 2);
            TranslateAnimation translateAnimation = new TranslateAnimation(0, x, 0, y);
            translateAnimation.setDuration(1000);
            animationSet.addAnimation(scaleAnimation);
            animationSet.addAnimation(translateAnimation);
            fragment.getView().startAnimation(animationSet);
            fragmentManager.popBackStack();
            getSupportFragmentManager().beginTransaction().remove(fragment).commit();
        }
        toolbarIconDx.setClickable(true);
        userProfile.setWorkoutTutorialShow(context, true);
    }


    /**
     * True only when the stored cell layouts contain the key for this aid and the current sensor
     * flags, for example "12_0000" when no sensor is on; missing or unparsable preferences give
     * false.
     */
    private boolean isPresentPreference(int idWorkoutChoose) {
        if (userProfile.getPreferencesOfAWorkout(context) != null) {
            boolean contains;
            try {
                JSONObject jsonObject = new JSONObject(userProfile.getPreferencesOfAWorkout(context));
                String valueIdWorkoutAndTypeDevice = idWorkoutChoose + "_" + arraySensor[0] + arraySensor[1] + arraySensor[2] + arraySensor[3];
                contains = jsonObject.has(valueIdWorkoutAndTypeDevice);
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
            if (contains) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }


    /**
     * Vibrates 700 ms for true, used on the final stop, and 400 ms for false, used on start, pause
     * and resume.
     */
    private void getVibrationDevice(boolean vibration) {
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        if (vibration) {
            vibrator.vibrate(700);
        } else {
            vibrator.vibrate(400);
        }
    }


    /**
     * Animation that changes a view's layout height toward a target on every frame and requests a
     * new layout; willChangeBounds returns true so the framework treats it as a bounds change.
     */
    private class ResizeAnimationAdapter extends Animation {
        private int targetHeigth;
        private View view;
        private boolean down;

        public ResizeAnimationAdapter(View view, int targeHeigth, boolean down) {
            this.targetHeigth = targeHeigth;
            this.view = view;
            this.down = down;
        }

        /**
         * Both branches move the height by the interpolated fraction of the remaining gap,
         * measured from the current height each frame. Example: from 500 toward 1000 at t 0.5
         * gives 750; the next frame at t 0.6 starts from 750 and gives 900.
         */
        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            int newHeigth = 0;
            int heightV = view.getHeight();
            if (down) {
                newHeigth = (int) (heightV + (targetHeigth - heightV) * interpolatedTime);
            } else {
                newHeigth = (int) (heightV - (heightV - targetHeigth) * interpolatedTime);
            }
            view.getLayoutParams().height = newHeigth;
            view.requestLayout();
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
        }

        @Override
        public boolean willChangeBounds() {
            return true;
        }
    }

    /**
     * Centres the map-and-cells container vertically when true, used when the frame shows nothing;
     * otherwise it applies the fixed gravity value.
     */
    private void alignmentScrollView(boolean align) {
        if (align) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) layoutMapHR.getLayoutParams();
            params.gravity = Gravity.CENTER_VERTICAL;
            layoutMapHR.setLayoutParams(params);
        } else {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) layoutMapHR.getLayoutParams();
            params.gravity = 48;
            layoutMapHR.setLayoutParams(params);
        }
    }

    /**
     * Unit text size in sp for pager pages: 0.75 gives 25; 1–1.5 gives 20; 1.6 gives 15; above 1.6
     * and below 2 gives 13; 2 up to 2.5 gives 10; 2.5 up to 3 gives 7; 3 and up gives 6. Densities
     * in the gaps, such as 1.55 or 0.9, fall through to 5.
     */
    private float getDisplayMetricsTextSecondary(DisplayMetrics metrics) {
        if (metrics.scaledDensity == 0.75f) {
            return 25f;
        } else if (metrics.scaledDensity >= 1 && metrics.scaledDensity <= 1.5f) {
            return 20f;
        } else if (metrics.scaledDensity == 1.6f) {
            return 15f;
        } else if (metrics.scaledDensity > 1.6f && metrics.scaledDensity < 2f) {
            return 13f;
        } else if (metrics.scaledDensity >= 2 && metrics.scaledDensity < 2.5f) {
            return 10f;
        } else if (metrics.scaledDensity >= 2.5 && metrics.scaledDensity < 3f) {
            return 7f;
        } else if (metrics.scaledDensity >= 3) {
            return 6f;
        }
        return 5f;
    }

}
