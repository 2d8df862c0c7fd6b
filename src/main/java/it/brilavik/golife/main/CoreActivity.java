/*
 * Main home screen: it hosts a three-page pager (day summary, the central CoreFragment, week
 * summary), a toolbar whose title shows the current date, and a navigation drawer with profile
 * photo, user name and menu rows. onCreate first saves to the database any unsaved workout left in
 * shared preferences, then builds the pager, emits the starting date on dateOb and runs the Google
 * Fit, tutorial and terms prompts. After the backend token callback it starts hourly location
 * updates. The field dateView is the date the page fragments, the calendar and the meal chooser
 * work from; setToolbarTitle rewrites it on every dateOb emission and every switch to pages 0 or
 * 1. The field mCurrentPhotoPath carries the profile picture path from the camera, the gallery or
 * the saved profile into setPicInImageView, which caches the decoded image in the static
 * g_userPictureBitmap.
 */
package it.brilavik.golife.main;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.webkit.MimeTypeMap;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.GravityCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.percentlayout.widget.PercentRelativeLayout;
import androidx.viewpager.widget.ViewPager;

import bluetooth.driver.GHWDriverBeatGPS;
import bluetooth.driver.GHWDriverBeatSleep;
import bluetooth.driver.annotations.DeviceProfileId;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mikhaellopez.circularimageview.CircularImageView;

import database.DatabaseAdapter;

import it.brilavik.golife.Fonts;
import it.brilavik.golife.GoLifeApplication;
import it.brilavik.golife.GoogleApiClientClass;
import it.brilavik.golife.GoogleApiClientDelegate;
import it.brilavik.golife.R;
import it.brilavik.golife.clientbackend.HandlerToken;
import it.brilavik.golife.clientbackend.TokenResponse;
import it.brilavik.golife.hardware.GHWDeviceHandle;
import it.brilavik.golife.hardware.GHardwareManager;
import it.brilavik.golife.menu.DevicesActivity;
import it.brilavik.golife.menu.SettingsActivity;
import it.brilavik.golife.menu.StatsActivity;
import it.brilavik.golife.menu.TermAndConditionActivity;
import it.brilavik.golife.menu.UserProfile;
import it.brilavik.golife.menu.UserProfileActivity;
import it.brilavik.golife.weatherService.LocationUpdatesBroadcastReceiver;
import it.brilavik.golife.workoutnew.SensorPod;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.json.JSONObject;

import retrofit2.Call;

import rx.subjects.PublishSubject;

import timber.log.Timber;

import utils.GetPermissionMarshmallow;
import utils.PathFolderStoragePhotoAlbum;
import utils.Utility;
import utils.log.GoLifeBetaLogger;

/**
 * Besides being the home screen, the activity is the container for its own deviceManager,
 * supplying it a context and showing or hiding a blocking progress dialog, and it receives Google
 * API connection callbacks, all of which are empty here.
 */
public class CoreActivity extends AppCompatActivity implements DeviceManager.DeviceManagerContainer, GoogleApiClientDelegate {

    /**
     * Assigned in the constructor, so instance() returns the most recently constructed
     * CoreActivity even before its onCreate has run; nothing in this class resets it.
     */
    private static CoreActivity _instance;
    private final static String TAG = "CoreActivity";
    public final static String SYNC_FINISHED = "com.sbs.SyncFinished";
    /**
     * Static cache of the decoded, downsampled profile picture. setPicInImageView only decodes
     * when this is null, so any code that changes the photo must recycle and null it first, as
     * onActivityResult does for both camera and gallery results.
     */
    private static Bitmap g_userPictureBitmap;
    /**
     * These static labels are filled from string resources by configStringsFromXml on every
     * onCreate, and setNavDrawerItems reads them, so that order must be kept or the rows get null
     * text.
     */
    private static String NAV_DRAWER_STATISTICS;
    private static String NAV_DRAWER_DEVICES;
    private static String NAV_DRAWER_SETTINGS;
    private static String NAV_DRAWER_BUYNOW;
    /**
     * Icon-font glyph strings shown in the toolbar TextViews; they are loaded directly in onCreate
     * and loaded again in configStringsFromXml from the same resources.
     */
    private static String IF_LOGO_GOLIFE, IF_HAMBURGER_MENU_BIG;
    /**
     * The chooser labels double as item identifiers: selectImageChooser finds the tapped action by
     * comparing the tapped label with these strings, not by index.
     */
    private static String DIALOG_TITLE_CHOOSER,
            DIALOG_CAMERA,
            DIALOG_GALLERY,
            DIALOG_REMOVEPIC,
            DIALOG_CANCEL;


    //request code for REQUEST START ACTIVITY FOR RESULT
    private static final int REQUEST_CODE_CAMERA = 1;
    /**
     * onActivityResult handles three codes: camera, gallery and feedback; a result with any other
     * code falls through the switch without action.
     */
    private static final int REQUEST_CODE_GALLERY = 2;
    private static final int REQUEST_CODE_BLUETOOTH = 3;
    private static final int REQUEST_CODE_LOCATION = 4;
    private static final int REQUEST_CODE_FEEDBACK = 10;
    /**
     * createImageFile passes these to File.createTempFile, which puts a random part between prefix
     * and suffix, giving names shaped like IMG_yyyyMMdd_HHmmss_<random>.jpg.
     */
    private static final String JPEG_FILE_PREFIX = "IMG_";
    private static final String JPEG_FILE_SUFFIX = ".jpg";
    /**
     * Single working path for the profile picture. It is set by createImageFile, by
     * getGalleryPhotoPath on a gallery result and by setNavDrawerPhoto from the saved profile;
     * null makes setPicInImageView show the default icon instead.
     */
    private String mCurrentPhotoPath;
    /**
     * Created in onCreate; getAlbumDir relies on it, so photo capture only works after onCreate
     * has run.
     */
    private PathFolderStoragePhotoAlbum mAlbumStorageDirFactory = null;
    // some UI container
    private Toolbar mToolbar;
    /**
     * These toolbar items are TextViews that draw glyphs from the iconic font applied in setFont,
     * not image views.
     */
    private TextView mToolbarTitle, mToolbarLogoIcon, mToolbarNavDrawerIcon, mToolbarIconCalendar;
    /**
     * Overlay container for the calendar, meal chooser and tutorial fragments; onCreate brings it
     * to the front so those fragments draw above the pager.
     */
    private FrameLayout layoutCalendar;

    private TextView mStatisticsTestoNavDrawerTextView, mStatisticsIconNavDrawerImage;
    private TextView mDevicesTestoNavDrawerTextView, mDevicesIconNavDrawerImage;
    private TextView mSettingsTestoNavDrawerTextView, mSettingsIconNavDrawerImage;
    private TextView mBuyNowTestoNavDrawerTextView, mBuyNowIconNavDrawerImage;
    private PercentRelativeLayout mStatisticsLayout, mDevicesLayout, mSettingsLayout, mBuyNowLayout;
    private PercentRelativeLayout mNomeNavDrawerClick;
    private TextView mNomeTestoNavDrawerTextview, mNomeIconNavDrawerImage;
    private TextView mLogoSbsNavDrawerTextview, mGoLifeTestoNavDrawerTextview, mGoLifeLogoNavDrawerImage;
    /**
     * These three flags tell onBackPressed which overlay is open. Each is set to true when its
     * fragment is added and reset by onBackPressed after it pops the back stack; the tutorial flag
     * is also reset by closeTutorialFragment.
     */
    public boolean fragmentCalendarIsOpen = false;
    public boolean fragmentChooseMeal = false;
    public boolean fragmentTutorial = false;

    private DrawerLayout mDrawerLayout;
    private FrameLayout mPhotoNavDrawerFrameLayout;
    private CircularImageView mPhotoNavDrawerCircularImageView;
    private TextView mDefaultPhotoNavDrawerImage, mDefaultIconTutorial;
    private UserProfile userProfile;

    /**
     * Built during field initialisation, before onCreate, so the DeviceManager receives this
     * activity while context is still null; getContext returns null until onCreate assigns it.
     */
    public DeviceManager deviceManager = new DeviceManager(this);

    /**
     * Application context assigned early in onCreate; the preferences, database adapter and user
     * profile calls below all use it.
     */
    Context context;
    /**
     * Holds the launch intent only when it carried extras; onResume sends the notification
     * analytics event only when this is non-null.
     */
    Intent intent;
    Call<TokenResponse> callRegister;

    private DatabaseAdapter mDatabaseAdapter;

    /**
     * Date stream for the whole screen. onCreate subscribes setToolbarTitle, which also stores the
     * value into dateView; being public and static, any code can push a new date onto it.
     */
    public static PublishSubject<LocalDate> dateOb = PublishSubject.create();
    public static PublishSubject<Integer> bmrUpdate = PublishSubject.create();
    /**
     * Emits true when back is pressed on the middle page with no drawer or overlay open; the
     * activity itself neither finishes nor goes to the background in that case.
     */
    public static PublishSubject<Boolean> onBackPress = PublishSubject.create();

    /**
     * Requirements checked by SystemRequirementsActivity.ifRequirementsMet before the photo
     * chooser is shown when the drawer photo is tapped.
     */
    public static final SystemRequirementChecker[] connectivityCheckers = {
            new SystemRequirementChecker.CameraPermission(),
            new SystemRequirementChecker.ExternalStoragePermission()};

    public CoreActivityViewPager viewPager;

    private TabLayout tabLayout;
    /**
     * Set by galleryAddPic to the Uri of the photo just taken, which is also the data of the media
     * scan broadcast.
     */
    private Uri selectedImageUri;
    /**
     * Date the screen is showing. It stays null when the launch intent has no localdate extra
     * until dateOb first emits in onCreate, after which setToolbarTitle keeps it current.
     */
    LocalDate dateView;

    /**
     * Replaced with a new dialog on every lockUiOnUiThread call; unlockUiOnUiThread dismisses
     * whichever dialog this field holds at that moment.
     */
    private ProgressDialog progressDialog;


    /**
     * Tracked by hand because the drawer is locked closed and opens only through
     * manageNavigationDrawer; onBackPressed and the profile row read and clear it.
     */
    private boolean isNavDrawerOpen = false;
    FirebaseAnalytics firebaseAnalytics;
    private GoogleApiClientClass googleApiClientClass;
    /**
     * Launch extras. The sync, water, food and workout keys become boolean flags passed on to
     * CoreFragment; the sleep monitor key is read only for the onResume analytics name.
     */
    public static final String KEY_STARTED_BY_SYNC_NOTIFICATION = "started_by_sync_notification";
    public static final String KEY_OPEN_WATER_NOTIFICATION = "started_open_water_notification";
    public static final String KEY_SLEEP_MONITOR_NOTIFICATION = "started_sleep_monitor_notification";
    public static final String KEY_OPEN_FOOD_NOTIFICATION = "started_open_food_notification";
    public static final String KEY_OPEN_WORKOUT_LIST_NOTIFICATION = "started_open_workout_notification";
    /**
     * These flags are read once when SectionPagerAdapter creates the middle page and are handed to
     * CoreFragment.newInstance.
     */
    private boolean startedBySyncNotification;
    private boolean openWater;
    private boolean openFood;
    private boolean openWorkout;
    /**
     * True when the activity was launched with ACTION_VIEW, regardless of extras.
     */
    private boolean startWorkout;

    /**
     * Built once, inside the backend token callback; the null check in buildGoogleApiClient keeps
     * later calls from building a second client.
     */
    GoogleApiClient mGoogleApiClient;
    LocationRequest mLocationRequest;


    public CoreActivity() {
        // Stores this instance for the static instance() accessor as soon as the object exists.
        _instance = this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Draws the window edge to edge; the insets listener below then moves the drawer layout
        // inside the system bars by setting its top and bottom margins to the bar heights.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        setContentView(R.layout.activity_core_wrapper);
        WindowInsetsControllerCompat windowInsetsController = WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
        if (windowInsetsController != null) {
            // Asks for dark status bar icons; the null check skips this if no controller is
            // returned.
            windowInsetsController.setAppearanceLightStatusBars(true);
        }
        View rootView = findViewById(android.R.id.content);
        View drawerLayout = findViewById(R.id.drawer_layout);
        ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, windowInsets) -> {
            Insets systemBarsInsets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            // Assumes the drawer layout's parent gives it MarginLayoutParams; the listener returns
            // the insets unconsumed so child views still receive them.
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) drawerLayout.getLayoutParams();
            layoutParams.topMargin = systemBarsInsets.top;
            layoutParams.bottomMargin = systemBarsInsets.bottom;
            drawerLayout.setLayoutParams(layoutParams);
            return windowInsets;
        });

        //grab references
        getViewReferences();

        //set font style
        Fonts.init(getResources());

        //Firebase
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);

        userProfile = new UserProfile();

        // Must be assigned before checkWorkoutNotSave and the DatabaseAdapter, which both use it.
        context = getApplicationContext();

        //get db references
        mDatabaseAdapter = new DatabaseAdapter(context);

        // Runs synchronously before the pager adapter is attached, so an interrupted workout is
        // already in the database when the page fragments query it.
        checkWorkoutNotSave();

        //path with the user photo profile
        mAlbumStorageDirFactory = new PathFolderStoragePhotoAlbum();

        //read the date and the notification flags passed with the intent
        if (getIntent().getExtras() != null) {
            // Extras are read only when present; without them all notification flags keep their
            // default of false.
            intent = getIntent();
            // The extra must hold a Joda LocalDate, because it is cast directly.
            if (getIntent().hasExtra("localdate"))
                dateView = (LocalDate) getIntent().getExtras().get("localdate");
            startedBySyncNotification = getIntent().getBooleanExtra(KEY_STARTED_BY_SYNC_NOTIFICATION, false);
            openWater = getIntent().getBooleanExtra(KEY_OPEN_WATER_NOTIFICATION, false);
            openFood = getIntent().getBooleanExtra(KEY_OPEN_FOOD_NOTIFICATION, false);
            openWorkout = getIntent().getBooleanExtra(KEY_OPEN_WORKOUT_LIST_NOTIFICATION, false);
        }
        // A VIEW intent, with or without extras, requests that a workout be started; the flag
        // reaches CoreFragment through the pager adapter.
        if (getIntent().getAction() != null && getIntent().getAction().equals(Intent.ACTION_VIEW)) {
            startWorkout = true;
        }

        //set Adapter for ViewPager
        SectionPagerAdapter sectionPagerAdapter = new SectionPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(sectionPagerAdapter);

        // Opens on the middle page; position 0 is the day summary, 1 the CoreFragment and 2 the
        // week summary.
        viewPager.setCurrentItem(1);
        tabLayout.setupWithViewPager(viewPager);
        IF_LOGO_GOLIFE = getResources().getString(R.string.iconic_font_p_logo_golife);
        IF_HAMBURGER_MENU_BIG = getResources().getString(R.string.iconic_font_f_hamburger_big);
        // Keeps the toolbar title in line with the page: pages 0 and 1 show the single date, page
        // 2 a Monday-to-Sunday range. Joda numbers Monday 1 through Sunday 7, so for a Wednesday
        // minusDays(3) reaches the Sunday before, and setToolbarTitleWeekly then labels Monday
        // through the following Sunday; a Sunday (7) goes back a full week, giving the week that
        // ends on that Sunday.
        ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // onPageScrolled fires repeatedly during a drag with the position of the leftmost
                // visible page, so the title can change before a swipe settles; onPageSelected
                // sets it again once the page is chosen.
                if (position == 2) {
                    int dayOfWeek = dateView.getDayOfWeek();
                    LocalDate minusDays = dateView.minusDays(dayOfWeek);
                    setToolbarTitleWeekly(minusDays);
                } else if (position == 1) {
                    // Passing dateView back into setToolbarTitle reassigns it to the same value
                    // and only refreshes the text.
                    setToolbarTitle(dateView);
                } else if (position == 0) {
                    setToolbarTitle(dateView);
                }
            }

            @Override
            public void onPageSelected(int position) {
                if (position == 2) {
                    int dayOfWeek = dateView.getDayOfWeek();
                    LocalDate minusDays = dateView.minusDays(dayOfWeek);
                    setToolbarTitleWeekly(minusDays);
                } else if (position == 1)
                    setToolbarTitle(dateView);
                else if (position == 0)
                    setToolbarTitle(dateView);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
        viewPager.addOnPageChangeListener(onPageChangeListener);

        /*Strings received from the resource files (strings.xml) based on the user language*/
        configStringsFromXml();
        // Default goals are generated once per install; the flag is stored through the user
        // profile and checked on every launch. The maximum heart rate is set first, before the
        // goals are generated.
        if (!userProfile.getDefaultGoalsGenerated(context)) {
            userProfile.setMaxHeartRate(context);
            userProfile.generateDefaultGoals();
            userProfile.setDefaultGoalsGenerated(context, true);
        }
        // These setup steps depend on getViewReferences and configStringsFromXml having run, and
        // setFont needs Fonts.init, called earlier in onCreate.
        setToolbar();
        setToolbarIcon();
        setNavDrawerIcon();
        setNavDrawerPhoto();
        setInfoTutorial();
        setNavDrawerUserName();
        setNavDrawerLogoSBS();
        setNavDrawerItems();
        setNavDrawerBehaviour();
        setToolbarIconCalendar();
        setFont();

        setListener();
        // PublishSubject does not replay, so this subscription has to exist before the onNext
        // below or the starting date, and the dateView it assigns, would be lost.
        dateOb.subscribe(dataString -> {
            setToolbarTitle(dataString);
        }, Throwable::printStackTrace);
        // Emits the launch date if one was passed, otherwise today, which sets dateView through
        // setToolbarTitle.
        if (getIntent().getExtras() != null && getIntent().hasExtra("localdate"))
            dateOb.onNext((LocalDate) getIntent().getExtras().get("localdate"));
        else
            dateOb.onNext(new LocalDate());


        // dateView is non-null here because the emission above assigned it; the value returned by
        // getSerialForDateCreateIfNeeded is not used, and the adapter is closed straight after.
        mDatabaseAdapter.open();
        mDatabaseAdapter.getSerialForDateCreateIfNeeded(dateView.toDate());
        mDatabaseAdapter.close();

        // First-access prompt: the negative button ends the flow, the positive one shows a second
        // warning whose continue button opens SettingsActivity with GoogleFitAutoConnect set. A
        // button click also dismisses its dialog, so the dismiss listeners run after every choice
        // and the stored connection flag is set to false on every path, including continue.
        if (GoogleApiClientClass.isGoogleFitInstalled()) {
            googleApiClientClass = GoogleApiClientClass.getInstance().initializeGoogleApiClient(this, context);
            if (GoogleApiClientClass.isGoogleFitFirstAccess()) {
                new AlertDialog.Builder(this)
                        .setTitle(R.string.core_dialog_google_fit_first_access_title)
                        .setMessage(R.string.core_dialog_google_fit_first_access_desc)
                        .setNegativeButton(R.string.core_dialog_google_fit_first_access_no, (dialog, which) -> {
                            userProfile.setConnectionGoogleFit(context, false);
                        })
                        .setPositiveButton(R.string.core_dialog_google_fit_first_access_yes, (dialog, which) -> {
                            new AlertDialog.Builder(this)
                                    .setTitle(R.string.core_dialog_google_fit_first_access_title)
                                    .setMessage(R.string.core_dialog_google_fit_first_access_warning)
                                    .setPositiveButton(R.string.core_dialog_google_fit_first_access_continue, (dialog1, which1) -> {
                                        Intent intent = new Intent(this, SettingsActivity.class);
                                        intent.putExtra("GoogleFitAutoConnect", true);
                                        startActivity(intent);
                                    })
                                    .setOnDismissListener(dialog1 -> {
                                        userProfile.setConnectionGoogleFit(context, false);
                                    })
                                    .create().show();
                        })
                        .setOnDismissListener(dialog -> {
                            userProfile.setConnectionGoogleFit(context, false);
                        })
                        .create().show();
            }
        }

        // The tutorial appears on every launch until closeTutorialFragment stores that it was
        // shown.
        if (!userProfile.getTutorialShow(context))
            openTutorialFragment();

        // The location client and request are only set up once callBackEnd runs the first
        // callback. buildGoogleApiClient comes first, and onConnected then uses the
        // mLocationRequest that createLocationRequest fills in right after the build call.
        HandlerToken.instance().callBackEnd(this, subscription -> {
            buildGoogleApiClient();
            createLocationRequest();
        }, null);
        // Brings the overlay container above the pager, so the calendar, meal chooser and tutorial
        // fragments are not hidden behind the pages.
        layoutCalendar.bringToFront();

        openAlertNewPrivacy();

        // Connects at start-up only when Google Fit is installed, not already connected and
        // enabled in the user profile.
        if (GoogleApiClientClass.isGoogleFitInstalled() &&
                !GoogleApiClientClass.getInstance().isGoogleClientConnected() &&
                userProfile.getGoogleFit(context)) {
            GoogleApiClientClass.getInstance().connectGoogleApiClient(this);
        }


    }

    @Override
    protected void onResume() {
        super.onResume();

        // Logs the home screen view each time the activity resumes.
        GoLifeApplication.sendFireBaseAnalyticsScreen(CoreActivity.this, "HOM.Home", null);
        Bundle paramsSettings = new Bundle();
        paramsSettings.putString("notification_type", "Local");
        // Because intent keeps the launch intent, this event is sent again on every resume. The
        // first matching key in the order below names the notification, and the event is still
        // sent, with only notification_type, when none of them match.
        if (intent != null) {
            if (intent.hasExtra(KEY_STARTED_BY_SYNC_NOTIFICATION))
                paramsSettings.putString("notification_name", "onBoardingSyncNotification");
            else if (intent.hasExtra(KEY_SLEEP_MONITOR_NOTIFICATION))
                paramsSettings.putString("notification_name", "onBoardingSleepNotification");
            else if (intent.hasExtra(KEY_OPEN_WATER_NOTIFICATION))
                paramsSettings.putString("notification_name", "onBoardingDrinkNotification");
            else if (intent.hasExtra(KEY_OPEN_FOOD_NOTIFICATION))
                paramsSettings.putString("notification_name", "onBoardingFoodNotification");
            else if (intent.hasExtra(KEY_OPEN_WORKOUT_LIST_NOTIFICATION))
                paramsSettings.putString("notification_name", "onBoardingWorkoutNotification");

            GoLifeApplication.sendFireBaseAnalyticsEvent("notification_received", paramsSettings);
        }
    }

    /**
     * Recovers a workout whose save was interrupted: a JSON object stored under
     * key_workout_not_save (and, optionally, tape log details under key_workout_not_save_tape) is
     * written as a complete exercise, the day totals are updated, and both keys are cleared. Any
     * failure, such as a missing key, a value that is not a String where one is cast, or a date
     * that does not parse, jumps to the catch before the keys are cleared, so the recovery is
     * tried again on the next onCreate.
     */
    private void checkWorkoutNotSave() {
        SharedPreferences sharedPreferences = context.getSharedPreferences("it.brilavik.golife.shared_init", Context.MODE_PRIVATE);
        String idExerciseStr = sharedPreferences.getString("key_workout_not_save", null);
        String pathFile = sharedPreferences.getString("key_workout_not_save_tape", null);
        // Matches the stored dateTime text as local time without zone, for example 2T-style values
        // like yyyy-MM-ddTHH:mm:ss; parse fails on any other layout.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        if (idExerciseStr != null) {
            try {
                JSONObject jObjectData = new JSONObject(idExerciseStr);

                // Integer fields are cast to String before parsing, so the saved JSON must store
                // them as strings; the double fields go through String.valueOf and accept either
                // strings or numbers.
                int daySerial = Integer.parseInt((String) jObjectData.get("daySerial"));
                int ingestion = Integer.parseInt((String) jObjectData.get("ingestion"));
                int workoutId = Integer.parseInt((String) jObjectData.get("workoutId"));
                Date dateWorkout = simpleDateFormat.parse((String.valueOf(jObjectData.get("dateTime"))));
                double duration = Double.parseDouble(String.valueOf(jObjectData.get("duration")));
                int calories = Integer.parseInt((String) jObjectData.get("calories"));
                int hasGps = Integer.parseInt((String) jObjectData.get("hasGps"));
                double averageSpeed = Double.parseDouble(String.valueOf(jObjectData.get("speed")));
                double distance = Double.parseDouble(String.valueOf(jObjectData.get("distance")));
                double minSpeed = Double.parseDouble(String.valueOf(jObjectData.get("minSpeed")));
                double maxSpeed = Double.parseDouble(String.valueOf(jObjectData.get("maxSpeed")));
                int hasHeartRate = Integer.parseInt((String) jObjectData.get("hasHr"));
                int averageHeartRate = Integer.parseInt((String) jObjectData.get("avgHr"));
                int minHeartRate = Integer.parseInt((String) jObjectData.get("minHr"));
                int maxHeartRate = Integer.parseInt((String) jObjectData.get("maxHr"));
                double elevationGain = Double.parseDouble(String.valueOf(jObjectData.get("elevGain")));
                double elevationMax = Double.parseDouble(String.valueOf(jObjectData.get("elevMax")));
                double elevationMin = Double.parseDouble(String.valueOf(jObjectData.get("elevMin")));
                int hashasSkipropeEnabledropeEnabled = Integer.parseInt((String) jObjectData.get("hasSkiprope"));
                int skipropeMoves = Integer.parseInt((String) jObjectData.get("skipropeMoves"));
                int averageSkipropeCadence = Integer.parseInt((String) jObjectData.get("avgSkiprope"));
                int dumbbellEnabled = Integer.parseInt((String) jObjectData.get("hasDumbbell"));
                int dumbbellMoves = Integer.parseInt((String) jObjectData.get("dumbbellMoves"));

                int cadaceEnabled = Integer.parseInt((String) jObjectData.get("hasCadance"));
                int cadenceCrank = Integer.parseInt((String) jObjectData.get("cadenceCrank"));
                int averageCadenceCrank = Integer.parseInt((String) jObjectData.get("avgCadenceCrank"));

                // Stays null when no tape entry exists, in which case the exercise is stored
                // without a tape file and compressPodState is not called.
                String pathFileOutputPath = null;
                if (pathFile != null) {
                    JSONObject jObjectLog = new JSONObject(pathFile);

                    // The tape path comes from the tape field of the workout object, while the log
                    // folder and file name come from the separate tape object.
                    pathFileOutputPath = String.valueOf(jObjectData.get("tape"));
                    String logFilepath = String.valueOf(jObjectLog.get("logFilepath"));
                    String logFilename = String.valueOf(jObjectLog.get("logFilename"));

                    // workout complete the tape file
                    SensorPod.compressPodState(context, logFilepath, logFilename);
                }



                mDatabaseAdapter.open();
                // The argument order here differs from the parsing order above: maximum heart rate
                // comes before minimum, and minimum elevation before maximum. Keep this list in
                // step with the parameter order of createCompleteExercise.
                mDatabaseAdapter.createCompleteExercise(
                        daySerial, ingestion,
                        LocalDateTime.fromDateFields(dateWorkout).toString(),
                        workoutId,
                        duration,
                        calories,
                        pathFileOutputPath,  // tape file path
                        hasGps,
                        distance,
                        averageSpeed,
                        minSpeed,
                        maxSpeed,
                        hasHeartRate,
                        averageHeartRate,
                        maxHeartRate,
                        minHeartRate,
                        hashasSkipropeEnabledropeEnabled,   // rope Enabled
                        skipropeMoves,   // rope history (moves)
                        averageSkipropeCadence,   // rope avg.
                        dumbbellEnabled,   // dumbbell Enabled
                        dumbbellMoves,   // dumbbell history (moves)
                        cadaceEnabled,   // cadance Enabled
                        cadenceCrank,   // cadance History AKA crank rotations)
                        averageCadenceCrank,     // Cadance average
                        elevationGain,
                        elevationMin,
                        elevationMax,
                        null
                        );
                // The duration is cast to int for the day totals, so 12.7 is stored as 12.
                mDatabaseAdapter.updateDayWithExerciseInfos(daySerial, (int) duration, calories);
                mDatabaseAdapter.close();

                // Writing null through SharedPreferences.Editor removes the key, and this happens
                // only after both database writes succeeded.
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("key_workout_not_save", null);
                editor.putString("key_workout_not_save_tape", null);
                editor.apply();

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    private void buildGoogleApiClient() {
        // enableAutoManage may only be registered once per activity, so an existing client is kept
        // rather than rebuilt.
        if (mGoogleApiClient != null)
            return;

        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override

                    public void onConnected(Bundle bundle) {
                        // Location updates are requested only once the client reports a
                        // connection.
                        requestLocationUpdates();
                    }

                    @Override
                    public void onConnectionSuspended(int i) {

                    }
                })
                .enableAutoManage(this, result -> {

                })
                .addApi(LocationServices.API)
                .build();
    }

    private void createLocationRequest() {
        mLocationRequest = LocationRequest.create();
        // 3,600,000 ms is one hour between updates; the maximum wait of 60,000 ms is one minute.
        mLocationRequest.setInterval(3600000);// 60 minuti
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setMaxWaitTime(60000);
    }

    private PendingIntent getPendingIntent() {
        Intent intent = new Intent(CoreActivity.this, LocationUpdatesBroadcastReceiver.class);
        intent.setAction("location_update");
        // Every call builds an equal intent with request code 0, so the same broadcast
        // PendingIntent is returned and reused. FLAG_MUTABLE lets the fused location provider add
        // location results to the intent as extras.
        return PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_MUTABLE);

    }

    /**
     * Needs mGoogleApiClient connected and mLocationRequest set; it is called from onConnected. A
     * SecurityException, thrown when location permission is missing, is swallowed, and no updates
     * are delivered then.
     */
    public void requestLocationUpdates() {
        try {
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient,
                    mLocationRequest, getPendingIntent());
        } catch (SecurityException e) {

        }
    }

    /**
     * @function responsible to set Font for all element text
     */
    private void setFont() {
        // Depends on Fonts.init having run in onCreate; the toolbar glyph views take the iconic
        // font and the title takes the regular font.
        Typeface MaterialFontIcon = Fonts.getIconicFont();
        Typeface RegularTypeface = Fonts.getRegularFont();
        mToolbarNavDrawerIcon.setTypeface(MaterialFontIcon);
        mToolbarLogoIcon.setTypeface(MaterialFontIcon);
        mToolbarIconCalendar.setTypeface(MaterialFontIcon);
        mToolbarTitle.setTypeface(RegularTypeface);
        mToolbarTitle.setTypeface(RegularTypeface);
    }

    /**
     * @function responsible to set the Toolbar etc, nav-bar and all element graphical.
     */
    private void setToolbar() {
        // The built-in title is hidden and the icon set transparent, because the date is shown in
        // the custom mToolbarTitle view instead.
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setIcon(android.R.color.transparent);
        }
    }

    private void setListener() {
        // Tapping the title or the calendar icon opens the same FragmentCalendar for the current
        // page and date. It is added to the overlay container under the tag fragmentCalendar and
        // the back stack name calendar, and the flag keeps repeated taps from stacking several
        // calendars until onBackPressed clears it.
        mToolbarTitle.setOnClickListener(view -> {
            int positionItem = viewPager.getCurrentItem();
            if (!fragmentCalendarIsOpen) {
                FragmentCalendar fragmentCalendar = FragmentCalendar.newInstance(positionItem, dateView);
                getSupportFragmentManager().beginTransaction()
                        .add(layoutCalendar.getId(), fragmentCalendar, "fragmentCalendar")
                        .addToBackStack("calendar")
                        .commit();
                fragmentCalendarIsOpen = true;
            }
        });

        mToolbarIconCalendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int positionItem = viewPager.getCurrentItem();
                if (!fragmentCalendarIsOpen) {
                    FragmentCalendar fragmentCalendar = FragmentCalendar.newInstance(positionItem, dateView);
                    getSupportFragmentManager().beginTransaction()
                            .add(layoutCalendar.getId(), fragmentCalendar, "fragmentCalendar")
                            .addToBackStack("calendar")
                            .commit();
                    fragmentCalendarIsOpen = true;
                }
            }
        });


        // Both listeners are field initialisers, so they are already set when this runs inside
        // onCreate; every drawer row shares itemMenuListener and is told apart by view id.
        mToolbarNavDrawerIcon.setOnClickListener(myListener);
        mStatisticsLayout.setOnClickListener(itemMenuListener);
        mDevicesLayout.setOnClickListener(itemMenuListener);
        mSettingsLayout.setOnClickListener(itemMenuListener);
        mBuyNowLayout.setOnClickListener(itemMenuListener);
        mNomeNavDrawerClick.setOnClickListener(itemMenuListener);
    }

    /**
     * Reads the stored name through the user profile; the name row uses the light font and the
     * icon the iconic font.
     */
    private void setNavDrawerUserName() {
        Typeface MaterialFontIcon = Fonts.getIconicFont();
        Typeface RegularTypeface = Fonts.getLightFont();
        mNomeIconNavDrawerImage.setTypeface(MaterialFontIcon);
        String nome = userProfile.getNome(context);
        mNomeTestoNavDrawerTextview.setTypeface(RegularTypeface);
        mNomeTestoNavDrawerTextview.setText(nome);
        mNomeTestoNavDrawerTextview.setSelected(true);  // start text scrolling
    }

    /**
     * Sets only typefaces; the logo glyph texts come from the layout.
     */
    private void setNavDrawerLogoSBS() {
        Typeface MaterialFontIcon = Fonts.getIconicFont();
        Typeface RegularTypeface = Fonts.getLightFont();
        mLogoSbsNavDrawerTextview.setTypeface(MaterialFontIcon);
        mGoLifeLogoNavDrawerImage.setTypeface(MaterialFontIcon);
        mGoLifeTestoNavDrawerTextview.setTypeface(RegularTypeface);
    }


    /**
     * Shows the large hamburger glyph in the drawer icon color.
     */
    private void setNavDrawerIcon() {
        mToolbarNavDrawerIcon.setText(IF_HAMBURGER_MENU_BIG);
        int colorId = R.color.core_nav_drawer_toolbar_icon;
        mToolbarNavDrawerIcon.setTextColor(ContextCompat.getColor(getApplicationContext(), colorId));
    }

    private void setToolbarIcon() {
        mToolbarLogoIcon.setText(IF_LOGO_GOLIFE);
        int colorId = R.color.colorNewGoLife;
        mToolbarLogoIcon.setTextColor(ContextCompat.getColor(getApplicationContext(), colorId));
    }

    /**
     * The only place besides onCreate that writes dateView, so every dateOb emission moves the
     * whole screen's date. The pattern gives a two-digit day, the full month name in the device
     * locale and a four-digit year, upper-cased.
     */
    public void setToolbarTitle(LocalDate localDate) {
        dateView = localDate;
        int color = R.color.colorToolbarTextGrey;
        String data = String.valueOf(DateFormat.format("dd MMMM yyyy", localDate.toDate())).toUpperCase();
        mToolbarTitle.setTextColor(ContextCompat.getColor(getApplicationContext(), color));
        mToolbarTitle.setText(data);
    }

    /**
     * Expects the Sunday before the week, as computed by the page listener. It labels the range
     * from that day plus one to that day plus one week as dd/MM - dd/MM, and unlike
     * setToolbarTitle it leaves dateView unchanged.
     */
    public void setToolbarTitleWeekly(LocalDate localDate) {
        LocalDate plusWeeks = localDate.plusWeeks(1);
        String data = String.valueOf(DateFormat.format("dd/MM", localDate.plusDays(1).toDate()) + " - " + DateFormat.format("dd/MM", plusWeeks.toDate())).toUpperCase();
        int color = R.color.colorToolbarTextGrey;
        mToolbarTitle.setTextColor(ContextCompat.getColor(getApplicationContext(), color));
        mToolbarTitle.setText(data);
    }

    /**
     * The dropdown glyph shares the grey of the title text.
     */
    private void setToolbarIconCalendar() {
        mToolbarIconCalendar.setText(R.string.iconic_font_dropdown);
        int colorId = R.color.colorToolbarTextGrey;
        mToolbarIconCalendar.setTextColor(ContextCompat.getColor(getApplicationContext(), colorId));
    }

    /*function to get the references from xml of all element in the layout needed*/
    public void getViewReferences() {
        //get references
        mToolbar = findViewById(R.id.core_toolbar);
        // findViewById finds nothing before the layout is set, so onCreate calls this right after
        // setContentView, and every later set* method relies on these fields.
        mToolbarTitle = findViewById(R.id.core_toolbar_title);
        mToolbarLogoIcon = findViewById(R.id.core_toolbar_logo_icon);
        mToolbarNavDrawerIcon = findViewById(R.id.core_toolbar_menu_icon);
        mToolbarIconCalendar = findViewById(R.id.core_toolbar_icon_calendar);


        layoutCalendar = findViewById(R.id.core_activity_layout_caledar);


        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.pager);


        //Nav Drawer references
        mDrawerLayout = findViewById(R.id.drawer_layout);
        // The drawer references below must all exist in the layout; the set* methods use them
        // without null checks, except mDrawerLayout in setNavDrawerBehaviour.
        mPhotoNavDrawerFrameLayout = findViewById(R.id.nav_drawer_photo_framelayout);
        mPhotoNavDrawerCircularImageView = findViewById(R.id.nav_drawer_photo_circularview);
        mDefaultPhotoNavDrawerImage = findViewById(R.id.nav_drawer_photo_icon);
        mDefaultIconTutorial = findViewById(R.id.nav_drawer_info_tutorial);
        mNomeNavDrawerClick = findViewById(R.id.nav_drawer_nome_click);
        mNomeTestoNavDrawerTextview = findViewById(R.id.nav_drawer_nome_textview);
        mNomeIconNavDrawerImage = findViewById(R.id.nav_drawer_nome_icon);
        mStatisticsLayout = findViewById(R.id.core_nav_drawer_statistics_layout);
        mDevicesLayout = findViewById(R.id.core_nav_drawer_devices_layout);
        mSettingsLayout = findViewById(R.id.core_nav_drawer_settings_layout);
        mBuyNowLayout = findViewById(R.id.core_nav_drawer_buynow_layout);
        mStatisticsTestoNavDrawerTextView = findViewById(R.id.core_nav_drawer_statistics_testo);
        mStatisticsIconNavDrawerImage = findViewById(R.id.core_nav_drawer_statistics_icon);
        mDevicesTestoNavDrawerTextView = findViewById(R.id.core_nav_drawer_devices_testo);
        mDevicesIconNavDrawerImage = findViewById(R.id.core_nav_drawer_devices_icon);
        mSettingsTestoNavDrawerTextView = findViewById(R.id.core_nav_drawer_settings_testo);
        mSettingsIconNavDrawerImage = findViewById(R.id.core_nav_drawer_settings_icon);
        mBuyNowTestoNavDrawerTextView = findViewById(R.id.core_nav_drawer_buynow_testo);
        mBuyNowIconNavDrawerImage = findViewById(R.id.core_nav_drawer_buynow_icon);
        mLogoSbsNavDrawerTextview = findViewById(R.id.core_nav_drawer_sbs_logo);
        mGoLifeTestoNavDrawerTextview = findViewById(R.id.core_nav_drawer_golife_testo);
        mGoLifeLogoNavDrawerImage = findViewById(R.id.core_nav_drawer_golife_logo);
    }

    @SuppressWarnings("deprecation")
    public int getToolbarHeight() {
        Rect rectangle = new Rect();
        Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        int statusBarHeight = rectangle.top;
        int toolbarHeight = mToolbar.getHeight();
        TabLayout tabLayout = findViewById(R.id.tab_layout);
        return statusBarHeight + toolbarHeight + tabLayout.getHeight();
    }

    /**
     * Loads the localized strings used by the nav drawer and the photo chooser.
     */
    private void configStringsFromXml() {
        NAV_DRAWER_STATISTICS = getResources().getString(R.string.core_nav_drawer_statistics);
        NAV_DRAWER_DEVICES = getResources().getString(R.string.core_nav_drawer_devices);
        NAV_DRAWER_SETTINGS = getResources().getString(R.string.core_nav_drawer_settings);
        NAV_DRAWER_BUYNOW = getResources().getString(R.string.core_nav_drawer_buynow);
        IF_LOGO_GOLIFE = getResources().getString(R.string.iconic_font_p_logo_golife);
        IF_HAMBURGER_MENU_BIG = getResources().getString(R.string.iconic_font_f_hamburger_big);
        DIALOG_TITLE_CHOOSER = getResources().getString(R.string.core_photo_chooser_title);
        DIALOG_CAMERA = getResources().getString(R.string.core_photo_chooser_camera);
        DIALOG_GALLERY = getResources().getString(R.string.core_photo_chooser_gallery);
        DIALOG_REMOVEPIC = getResources().getString(R.string.core_photo_chooser_remove_pic);
        DIALOG_CANCEL = getResources().getString(R.string.core_photo_chooser_cancel);
    }

    private void setNavDrawerItems() {
        // Must run after configStringsFromXml, because the row texts come from the static labels
        // it fills.
        Typeface MaterialFontRegular = Fonts.getRegularFont();
        Typeface MaterialFontIcon = Fonts.getIconicFont();
        mStatisticsIconNavDrawerImage.setTypeface(MaterialFontIcon);
        mDevicesIconNavDrawerImage.setTypeface(MaterialFontIcon);
        mSettingsIconNavDrawerImage.setTypeface(MaterialFontIcon);
        mBuyNowIconNavDrawerImage.setTypeface(MaterialFontIcon);
        mStatisticsTestoNavDrawerTextView.setTypeface(MaterialFontRegular);
        mDevicesTestoNavDrawerTextView.setTypeface(MaterialFontRegular);
        mSettingsTestoNavDrawerTextView.setTypeface(MaterialFontRegular);
        mBuyNowTestoNavDrawerTextView.setTypeface(MaterialFontRegular);
        mStatisticsTestoNavDrawerTextView.setText(NAV_DRAWER_STATISTICS);
        mDevicesTestoNavDrawerTextView.setText(NAV_DRAWER_DEVICES);
        mSettingsTestoNavDrawerTextView.setText(NAV_DRAWER_SETTINGS);
        mBuyNowTestoNavDrawerTextView.setText(NAV_DRAWER_BUYNOW);
    }

    private void setNavDrawerBehaviour() {
        if (mDrawerLayout != null) {
            // LOCK_MODE_LOCKED_CLOSED stops the user opening the drawer by swiping, but openDrawer
            // can still open it in code, which is how the hamburger icon works.
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    private void selectImageChooser() {
        // The chosen action is found by label equality; with identical labels for two actions the
        // earlier branch would always win.
        final CharSequence[] items = {DIALOG_CAMERA, DIALOG_GALLERY, DIALOG_REMOVEPIC};
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);

        builder.setTitle(DIALOG_TITLE_CHOOSER);
        builder.setItems(items, (dialog, which) -> {
            if (items[which].equals(DIALOG_CAMERA)) {
                //ask for permission to User if needed
                GetPermissionMarshmallow.getCameraPermissions(CoreActivity.this);
                //start camera to take photo
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // If no app can take pictures, or the image file cannot be created, the tap does
                // nothing. With EXTRA_OUTPUT the camera writes the full image to the prepared
                // file, and onActivityResult reads that path, not the returned data.
                if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                    // Create the File where the photo should go
                    File photoFile = null;
                    try {
                        photoFile = createImageFile();
                        mCurrentPhotoPath = photoFile.getAbsolutePath();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                        mCurrentPhotoPath = null;
                    }
                    // Continue only if the File was successfully created
                    if (photoFile != null) {
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Utility.uriFromFile(photoFile, context));
                        startActivityForResult(takePictureIntent, REQUEST_CODE_CAMERA);
                    }
                }
            } else if (items[which].equals(DIALOG_GALLERY)) { // user want to choose a photo from gallery
                // Gallery selection returns a content Uri in the result; getGalleryPhotoPath turns
                // it into a file path.
                Timber.d("DIALOG_GALLERY \t TRY \t mCurrentPhotoPath: %s", mCurrentPhotoPath);
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, REQUEST_CODE_GALLERY);

            } else if (items[which].equals(DIALOG_REMOVEPIC)) {//user want to remove the photo
                // Removing the photo restores the default background and icon and clears the saved
                // path, so the next launch starts with no picture.
                mPhotoNavDrawerCircularImageView.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.nav_drawer_photo_background));
                mDefaultPhotoNavDrawerImage.setVisibility(View.VISIBLE);
                savePhotoInSharedPreferences(false, null);
            }
        });

        builder.setNegativeButton(DIALOG_CANCEL, null);
        builder.show();
    }

    /**
     * Unlike the other overlays this one uses commitAllowingStateLoss, so it does not throw when
     * called after the activity state is saved, though the transaction can be lost on restore.
     * onBackPressed resets the flag.
     */
    public void openChooseMealFragment() {
        fragmentChooseMeal = true;
        Fragment fragment = ChooseMealFragment.newInstance(dateView);
        getSupportFragmentManager().beginTransaction()
                .add(layoutCalendar.getId(), fragment)
                .addToBackStack("chooseMeal")
                .commitAllowingStateLoss();
    }

    /**
     * Moves to the middle page with a smooth scroll and adds the tutorial under the tag tutorial,
     * which closeTutorialFragment uses to find it. CoreFragment.sendResetIntent is called first
     * with the application context.
     */
    public void openTutorialFragment() {
        fragmentTutorial = true;
        CoreFragment.sendResetIntent(context);
        viewPager.setCurrentItem(1, true);
        Fragment fragment = TutorialGoLifeFragment.newInstance();
        getSupportFragmentManager().beginTransaction()
                .add(layoutCalendar.getId(), fragment, "tutorial")
                .addToBackStack("tutorial")
                .commit();
    }

    /**
     * Shrinks the tutorial view to nothing over 1000 ms while moving it toward the hamburger
     * icon's centre, and removes the fragment only when the animation ends. The shown flag is
     * stored at once, not after the animation, and fragmentTutorial is cleared even when no
     * tutorial fragment is found.
     */
    public void closeTutorialFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("tutorial");
        if (fragment != null) {
            AnimationSet animationSet = new AnimationSet(true);
            ScaleAnimation scaleAnimation = new ScaleAnimation(1, 0, 1, 0);
            scaleAnimation.setDuration(1000);
            // Integer halves of the size: an icon at x = 16 px and 45 px wide gives 16 + 22 = 38,
            // because 45 / 2 is 22.
            float x = mToolbarNavDrawerIcon.getX() + (mToolbarNavDrawerIcon.getWidth() / 2);
            float y = mToolbarNavDrawerIcon.getY() + (mToolbarNavDrawerIcon.getHeight() / 2);
            TranslateAnimation translateAnimation = new TranslateAnimation(0, x, 0, y);
            translateAnimation.setDuration(1000);
            animationSet.addAnimation(scaleAnimation);
            animationSet.addAnimation(translateAnimation);
            fragment.getView().startAnimation(animationSet);
            // Attached just after startAnimation, which still works because the animation only
            // begins on the next drawn frame, so onAnimationEnd is delivered.
            animationSet.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    getSupportFragmentManager().beginTransaction().remove(fragment).commit();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            userProfile.setTutorialShow(context, true);
        }
        fragmentTutorial = false;
    }

    /**
     * Removes the calendar overlay by its tag if it is present; fragmentCalendarIsOpen is not
     * changed here.
     */
    public void removeFragmentCalendar() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("fragmentCalendar");
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commit();
        }
    }

    /**
     * Supplies the three pages from the current dateView and the launch flags, read at the moment
     * each fragment is created. Fragments created earlier keep the date they were built with.
     */
    public class SectionPagerAdapter extends FragmentPagerAdapter {
        SectionPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    DaySummaryFragment summaryFragment = DaySummaryFragment.newInstance(dateView);
                    return summaryFragment;
                case 1:
                    CoreFragment coreFragment = CoreFragment.newInstance(dateView, startedBySyncNotification, openWater, openFood, openWorkout, startWorkout);
                    return coreFragment;
                case 2:
                    WeekSummaryFragment weekSummaryFragment = WeekSummaryFragment.newInstance(dateView);
                    return weekSummaryFragment;
            }
            // Unreachable while getCount returns 3, because the pager asks only for positions 0
            // through 2.
            return null;
        }

        @Override
        public int getCount() {
            return 3;
        }
    }


    /**
     * Rotates the file's pixels to match its EXIF orientation and saves them back over the same
     * file as a JPEG at quality 75. Bitmap.compress writes no EXIF data, so the rewritten file
     * reads as normal orientation and setPicInImageView does not rotate it a second time. A null
     * path does nothing, and only IOException is caught.
     */
    private void correctImageOrientation(String path) {
        if (path != null) {
            try {
                float rotateTo = 0;
                File file = new File(path);
                ExifInterface exif = new ExifInterface(file.getAbsolutePath());
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        rotateTo = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        rotateTo = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        // A 270-degree orientation is corrected by turning 90 degrees the other
                        // way, which gives the same result.
                        rotateTo = -90;
                        break;
                    default:
                        rotateTo = 0;
                        break;
                }
                Bitmap source = MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.fromFile(file));
                Matrix matrix = new Matrix();
                matrix.postRotate(rotateTo);
                Bitmap rotatedData = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
                        matrix, true /* filter */);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                rotatedData.compress(Bitmap.CompressFormat.JPEG, 75, stream);
                FileOutputStream output = new FileOutputStream(file);
                byte[] bytes = stream.toByteArray();
                output.write(bytes);
                output.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private String getAlbumName() {
        return getString(R.string.album_name);
    }

    /**
     * Returns null when external storage is not mounted or the album folder can neither be made
     * nor found. mkdirs returns false for a folder that already exists, hence the separate exists
     * check.
     */
    private File getAlbumDir() {
        File storageDir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            storageDir = mAlbumStorageDirFactory.getAlbumStorageDir(getAlbumName());
            if (storageDir != null) {
                if (!storageDir.mkdirs()) {
                    if (!storageDir.exists()) {
                        Timber.d("Camera: Failed to create album directory");
                        return null;
                    }
                }
            }
        } else {
            Timber.d("Camera: External storage is not mounted READ/WRITE");
        }
        return storageDir;
    }

    /**
     * File.createTempFile falls back to the system temporary directory when getAlbumDir returns
     * null, so a photo file can still be created without external storage. The path is stored in
     * mCurrentPhotoPath before returning.
     */
    private File createImageFile() throws IOException {
        //ask for permission to User if needed
        GetPermissionMarshmallow.getStoragePermissions(CoreActivity.this);
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imageFileName = JPEG_FILE_PREFIX + timeStamp + "_";
        File albumF = getAlbumDir();
        Timber.d("CREATEIMAGEFILE \t albumDir: %s", albumF);
        File imageF = File.createTempFile(imageFileName, JPEG_FILE_SUFFIX, albumF);
        mCurrentPhotoPath = imageF.getAbsolutePath();
        Timber.d("CREATEIMAGEFILE \t mCurrentPhotoPath: %s", mCurrentPhotoPath);
        return imageF;
    }

    /**
     * Decodes in two passes: the first reads only the size, the second decodes with a power-of-two
     * inSampleSize so that both sides stay at least half the screen width. On a 1080 px wide
     * screen the target is 540: a 4000x3000 photo doubles the factor to 2 (2000 and 1500 ≥ 540),
     * then to 4 (1000 and 750 ≥ 540), then stops at 500, giving a 1000x750 bitmap. The cached
     * bitmap is reused when present; any error clears the cache and leaves the views as they were.
     */
    private void setPicInImageView() {
        if (mCurrentPhotoPath != null) {
            try {
                if (g_userPictureBitmap == null) {
                    // Read only the dimensions of the bitmap
                    BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                    bmOptions.inJustDecodeBounds = true;
                    BitmapFactory.decodeStream(new FileInputStream(new File(mCurrentPhotoPath)), null, bmOptions);
                    DisplayMetrics metrics = getResources().getDisplayMetrics();
                    int REQUIRED_WIDTH = metrics.widthPixels / 2;
                    int REQUIRED_HEIGHT = metrics.widthPixels / 2;
                    // Get the dimensions of the bitmap
                    int photoW = bmOptions.outWidth;
                    int photoH = bmOptions.outHeight;
                    // Determine how much to scale down the image
                    int scaleFactor = 1;
                    // Integer division at each step; the loop stops as soon as either halved side
                    // would fall below its target.
                    while (photoW / scaleFactor / 2 >= REQUIRED_WIDTH && photoH / scaleFactor / 2 >= REQUIRED_HEIGHT) {
                        scaleFactor *= 2;
                    }
                    // Decode the image file into a scaled down Bitmap
                    BitmapFactory.Options factoryOptions = new BitmapFactory.Options();
                    factoryOptions.inSampleSize = scaleFactor;
                    g_userPictureBitmap = BitmapFactory.decodeStream(new FileInputStream(new File(mCurrentPhotoPath)), null, factoryOptions);
                    int orientation = new ExifInterface(mCurrentPhotoPath).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                    // Uses the same orientation mapping as correctImageOrientation; gallery files
                    // are never rewritten, so this is where their rotation is applied.
                    float rotateTo = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90 : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180 : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? -90 : 0;
                    if (rotateTo != 0) {
                        Matrix matrix = new Matrix();
                        matrix.postRotate(rotateTo);
                        g_userPictureBitmap = Bitmap.createBitmap(g_userPictureBitmap, 0, 0, g_userPictureBitmap.getWidth(), g_userPictureBitmap.getHeight(), matrix, true);
                    }
                }
                mPhotoNavDrawerCircularImageView.setImageBitmap(g_userPictureBitmap);
                mPhotoNavDrawerCircularImageView.setVisibility(View.VISIBLE);
                mDefaultPhotoNavDrawerImage.setVisibility(View.INVISIBLE);
            } catch (Exception e) {
                g_userPictureBitmap = null;
            }
        } else {
            // With no photo path the default icon is shown and the picture view hidden.
            mDefaultPhotoNavDrawerImage.setVisibility(View.VISIBLE);
            mPhotoNavDrawerCircularImageView.setVisibility(View.INVISIBLE);
        }


    }

    /**
     * Needs a non-null mCurrentPhotoPath; the camera branch of onActivityResult checks it first.
     * The broadcast asks the media scanner to index the new photo, and a short toast confirms the
     * save.
     */
    private void galleryAddPic() {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File f = new File(mCurrentPhotoPath);
        selectedImageUri = Utility.uriFromFile(f, context);
        mediaScanIntent.setData(selectedImageUri);
        this.sendBroadcast(mediaScanIntent);
        Toast.makeText(this, "Foto salvata sul dispositivo", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Timber.d("onActivityResult: %s - %s : %s ", requestCode, resultCode, data);
        // The camera and gallery branches recycle and clear the cached bitmap before
        // setPicInImageView so that the new file is decoded, and then store the path in the
        // profile. The photo analytics event is sent on RESULT_OK even when no path was obtained.
        switch (requestCode) {
            case REQUEST_CODE_CAMERA:
                if (resultCode == Activity.RESULT_OK) {
                    Timber.d("OnActivityResult\tREQUEST_CODE_CAMERA\tmCurrentPhotoPath: %s", mCurrentPhotoPath);
                    // Runs before anything reads the file, so the saved photo and the decoded
                    // preview are both upright.
                    correctImageOrientation(mCurrentPhotoPath);
                    if (mCurrentPhotoPath != null) {
                        galleryAddPic();
                        if (g_userPictureBitmap != null) {
                            g_userPictureBitmap.recycle();
                            g_userPictureBitmap = null;
                        }
                        setPicInImageView();
                        mDefaultPhotoNavDrawerImage.setVisibility(View.INVISIBLE);
                        savePhotoInSharedPreferences(true, mCurrentPhotoPath);
                    }
                    Bundle paramsSettings = new Bundle();
                    paramsSettings.putString("setting_family", "Profile");
                    paramsSettings.putString("setting_type", "Photo");
                    GoLifeApplication.sendFireBaseAnalyticsEvent("setting_update", paramsSettings);
                }
                break;
            case REQUEST_CODE_GALLERY:
                if (resultCode == Activity.RESULT_OK) {
                    mCurrentPhotoPath = getGalleryPhotoPath(data);
                    if (mCurrentPhotoPath != null) {
                        if (g_userPictureBitmap != null) {
                            g_userPictureBitmap.recycle();
                            g_userPictureBitmap = null;
                        }
                        setPicInImageView();
                        mDefaultPhotoNavDrawerImage.setVisibility(View.INVISIBLE);
                        savePhotoInSharedPreferences(true, mCurrentPhotoPath);
                    }
                    Bundle paramsSettings = new Bundle();
                    paramsSettings.putString("setting_family", "Profile");
                    paramsSettings.putString("setting_type", "Photo");
                    GoLifeApplication.sendFireBaseAnalyticsEvent("setting_update", paramsSettings);
                }
                break;
            case REQUEST_CODE_FEEDBACK:
                if (resultCode == Activity.RESULT_OK) {
                    // A successful feedback result removes all log files kept by the beta logger.
                    GoLifeBetaLogger.getInstance().deleteAllLogFiles();
                }
                break;
        }
    }


    /**
     * On start-up the saved path from the profile is loaded into mCurrentPhotoPath and shown.
     * Tapping the photo closes the drawer and opens the chooser only if the camera and storage
     * checks in connectivityCheckers pass.
     */
    private void setNavDrawerPhoto() {
        Typeface typeface = Fonts.getIconicFont();
        mDefaultPhotoNavDrawerImage.setTypeface(typeface);
        String urlPhoto = userProfile.getPhotoPath(context);
        if (urlPhoto != null) {
            mCurrentPhotoPath = urlPhoto;
            setPicInImageView();
        }
        mPhotoNavDrawerFrameLayout.setOnClickListener(view -> {
            mDrawerLayout.closeDrawer(Gravity.START);
            /*
             * We check if requirements are met before performing action
             */
            SystemRequirementsActivity.ifRequirementsMet(connectivityCheckers, "photo", CoreActivity.this, CoreActivity.this::selectImageChooser);
        });
    }

    /**
     * The info icon closes the drawer and opens the tutorial again, setting fragmentTutorial as a
     * normal open does.
     */
    private void setInfoTutorial() {
        Typeface typeface = Fonts.getBoldFont();
        mDefaultIconTutorial.setTypeface(typeface);
        mDefaultIconTutorial.setOnClickListener(view -> {
            mDrawerLayout.closeDrawer(Gravity.START);
            CoreActivity.this.openTutorialFragment();
        });
    }

    /**
     * First asks the content provider for the DATA column holding a file path. A null cursor or
     * missing column throws a RuntimeException that is swallowed, leaving res null. The fallback
     * then copies the content into the app's external files folder, always under the same base
     * name, so each new gallery pick overwrites the last copy. Returns null if both steps fail.
     */
    private String getGalleryPhotoPath(Intent imageReturnedIntent) {
        Uri selectedImage = imageReturnedIntent.getData();
        String res = null;
        String[] filePathColumn = {MediaStore.Images.Media.DATA};

        try {
            Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);

            cursor.moveToFirst();

            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            res = cursor.getString(columnIndex);
            cursor.close();
        } catch (RuntimeException e) {
        }

        if (res == null) {
            // no file path available: copy the content into the app's external files dir
            try {
                String[] projection = {MediaStore.MediaColumns.MIME_TYPE};

                Cursor cursor = getContentResolver().query(selectedImage, projection, null, null, null);

                cursor.moveToFirst();

                int columnIndex = cursor.getColumnIndex(projection[0]);
                String fileType = cursor.getString(columnIndex);
                cursor.close();
                // A MIME type such as image/png gives the extension png; a provider with no MIME
                // type gets jpg.
                String extension = fileType != null ?
                        MimeTypeMap.getSingleton().getExtensionFromMimeType(fileType) : "jpg";
                File dest = new File(getExternalFilesDir(null), "GoLife-UserPicture." + extension);
                InputStream in = getContentResolver().openInputStream(selectedImage);
                OutputStream out = new FileOutputStream(dest);
                byte[] buf = new byte[4096];
                int rlen;
                // Copies in 4096-byte blocks until read returns -1; a read of 0 bytes writes
                // nothing and loops again.
                do {
                    rlen = in.read(buf, 0, buf.length);
                    if (rlen > 0) {
                        out.write(buf, 0, rlen);
                    }
                } while (rlen != -1);
                out.close();
                res = dest.getAbsoluteFile().getPath();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return res;
    }

    /**
     * When onOff is false the stored path is cleared whatever path was passed.
     */
    private void savePhotoInSharedPreferences(boolean onOff, String path) {
        if (onOff) {
            Timber.d("path salvato: %s", path);
            userProfile.setPhotoPath(context, path);
        } else {
            Timber.d("path salvato: null");
            userProfile.setPhotoPath(context, null);
        }
    }

    /**
     * Opens the locked drawer in code, records that it is open for onBackPressed, and sets the
     * scrim color drawn over the content.
     */
    private void manageNavigationDrawer() {
        mDrawerLayout.openDrawer(GravityCompat.START);
        isNavDrawerOpen = true;
        mDrawerLayout.setScrimColor(ContextCompat.getColor(getApplicationContext(), R.color.core_nav_drawer_light_fading));
    }

    /*
     * listener for the Hamburger Menu Button
     */
    View.OnClickListener myListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the hamburger icon uses this listener, so a single case is handled.
            switch (v.getId()) {
                case R.id.core_toolbar_menu_icon:
                    manageNavigationDrawer();
                    break;
            }
        }
    };

    /*
     * Listener responsible for the elment layout inside the Navigation Drawer
     */
    View.OnClickListener itemMenuListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Statistics, devices and settings only start their activity and leave the drawer
            // state as it is; the profile row closes the drawer first.
            switch (v.getId()) {
                case R.id.core_nav_drawer_statistics_layout:
                    Intent intentStats = new Intent(getApplicationContext(), StatsActivity.class);
                    startActivity(intentStats);
                    break;
                case R.id.core_nav_drawer_devices_layout:
                    Intent intentDevices = new Intent(getApplicationContext(), DevicesActivity.class);
                    startActivity(intentDevices);
                    break;
                case R.id.core_nav_drawer_settings_layout:
                    Intent intentSettings = new Intent(getApplicationContext(), SettingsActivity.class);
                    startActivity(intentSettings);
                    break;
                case R.id.core_nav_drawer_buynow_layout:
                    // The language parameter is the default locale's display name, the
                    // human-readable name rather than a language code, added to the query without
                    // encoding.
                    String lang = "lang=" + Locale.getDefault().getDisplayName();
                    String url = "https://www.shop-landing.example/apps/golife/landing/landing.html?" + lang;
                    Intent purchasePremiumIntent = new Intent(Intent.ACTION_VIEW);
                    purchasePremiumIntent.setData(Uri.parse(url));

                    startActivity(purchasePremiumIntent);
                    break;
                case R.id.nav_drawer_nome_click:
                    if (isNavDrawerOpen) {
                        mDrawerLayout.closeDrawer(Gravity.START);
                        isNavDrawerOpen = false;
                    }
                    Intent intent = new Intent(getApplicationContext(), UserProfileActivity.class);
                    startActivity(intent);
                    break;
            }
        }
    };

    /**
     * Shows a non-cancelable notice until the terms flag is stored. The message is the privacy
     * text if the new-privacy flag is still false, otherwise the terms update text. Both buttons
     * store both flags and log terms_accepted with the same version string; the neutral button
     * also opens TermAndConditionActivity.
     */
    private void openAlertNewPrivacy(){

        String mex = getString(R.string.core_message_update_tos);
        if(!userProfile.getNewPrivacy()) {
            mex = getString(R.string.core_message_privacy_text);

        }


        if(!userProfile.getUpdateTos122018(context)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);

            builder.setTitle(getString(R.string.app_name))
                    .setMessage(mex)
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.core_message_privacy_ok), (dialog, which) -> {
                        userProfile.setNewPrivacy(true);
                        userProfile.setUpdateTos122018(context, true);
                        Bundle paramsSettings = new Bundle();
                        paramsSettings.putString("document_type", "Terms");
                        paramsSettings.putString("document_version", "122018");
                        GoLifeApplication.sendFireBaseAnalyticsEvent("terms_accepted", paramsSettings);
                    }).setNeutralButton(getString(R.string.core_message_privacy_term), (dialog, which) -> {
                        startActivity(new Intent(CoreActivity.this, TermAndConditionActivity.class));
                        userProfile.setUpdateTos122018(context, true);
                        userProfile.setNewPrivacy(true);
                        Bundle paramsSettings = new Bundle();
                        paramsSettings.putString("document_type", "Terms");
                        paramsSettings.putString("document_version", "122018");
                        GoLifeApplication.sendFireBaseAnalyticsEvent("terms_accepted", paramsSettings);
                    });


            builder.show();
        }

    }

    /**
     * Check if we have at least one GHWDevice driver acquired
     */
    private boolean doIHaveDevicesToSyncWith() {
        // Looks up an owned device by the profile id declared on the sleep driver's
        // DeviceProfileId annotation, and if none is found tries the GPS driver's id; true when
        // either lookup finds a handle.
        GHWDeviceHandle sleepHandle = GHardwareManager.instance().getHandleOfOwnedDeviceWithProfileId(GHWDriverBeatSleep.class.getAnnotation(DeviceProfileId.class).value());
        if (sleepHandle == null) {
            sleepHandle = GHardwareManager.instance().getHandleOfOwnedDeviceWithProfileId(GHWDriverBeatGPS.class.getAnnotation(DeviceProfileId.class).value());
        }
        return (sleepHandle != null);
    }


    /**
     * Writes the message to the debug log only; nothing is shown to the user.
     */
    public void notifyUser(String message) {
        Timber.d(message);
    }

    /**
     * May return an activity that has not yet run onCreate, or one that has already finished,
     * since the field is set in the constructor and never cleared.
     */
    public static CoreActivity instance() {
        return _instance;
    }

    @Override
    public void onBackPressed() {
        // Runs on every back press, before the decision below.
        viewPager.getAdapter().notifyDataSetChanged();
        // Priority order: an open drawer closes first, then the calendar, meal chooser and
        // tutorial overlays are popped from the back stack by super.onBackPressed, then the middle
        // page hands the press to onBackPress subscribers, and any other page sends the task to
        // the background. The activity never finishes from a back press.
        if (isNavDrawerOpen) {
            mDrawerLayout.closeDrawer(Gravity.START);
            isNavDrawerOpen = false;
        } else if (fragmentCalendarIsOpen) {
            super.onBackPressed();
            fragmentCalendarIsOpen = false;
        } else if (fragmentChooseMeal) {
            super.onBackPressed();
            fragmentChooseMeal = false;
        } else if (fragmentTutorial) {
            super.onBackPressed();
            fragmentTutorial = false;
        } else if (viewPager.getCurrentItem() == 1) {
            // On the middle page the activity stays where it is; what happens next depends
            // entirely on the subscribers of onBackPress.
            onBackPress.onNext(true);
        } else {
            // On the day or week summary page the whole task goes to the background and the
            // activity is kept.
            moveTaskToBack(true);
        }
    }


    /**
     * Initialize a shared progressDialog shown while connecting to a device.
     */
    public void initProgressDialog() {
        // Builds a new non-cancelable, indeterminate spinner each time, so the user cannot dismiss
        // it; only unlockUiOnUiThread does.
        progressDialog = new ProgressDialog(this, R.style.LoadingProgressDialogStyle);
        progressDialog.setMessage(getString(R.string.core_button_connecting));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
    }

    @Override
    public void decorateIntentForDeviceManager(Intent bluetoothConnectionAgentIntent) {
    }

    @Override
    public Context getContext() {
        return CoreActivity.this.context;
    }

    @Override
    public void lockUiOnUiThread() {
        // Runs on the main thread so the device manager can call it from any thread; the dialog is
        // created and shown there.
        runOnUiThread(() -> {
            CoreActivity.this.initProgressDialog();
            progressDialog.show();
        });
    }

    @Override
    public void unlockUiOnUiThread() {
        // The null check covers an unlock that arrives before any lock, and any exception during
        // dismissal, such as a window that is already gone, is logged and not rethrown.
        runOnUiThread(() -> {
            try {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
                Timber.e(e);
            }
        });
    }


    @Override
    public void googleApiConnectionDelegateSucceed() {
    }

    @Override
    public void googleApiConnectionDelegateFailed() {

    }

    @Override
    public void googleApiConnectionDelegateStarted() {

    }
}
