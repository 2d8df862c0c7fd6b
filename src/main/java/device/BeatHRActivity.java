/*
 * Hosts the per-device screen for a paired wearable: it resolves the device by the MAC address in
 * the launching intent, wraps its driver in a BeatDeviceContainer, and waits behind a progress
 * dialog for the device information callback. Only after that callback reports a connection does
 * it build the bottom navigation and the FragNavController tabs, show the battery icon and pick
 * the first tab (settings or summary, depending on pairing). Fragments call back into the activity
 * to read the container and driver, to lock or unlock the UI, and to raise a slide-in "save
 * settings" bar whose click runs a callback the fragment supplied. The progressDialog field, the
 * settings-changed flag and the static today-day index are shared state across these paths.
 */
package device;

import android.animation.ValueAnimator;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.fragment.app.Fragment;

import bluetooth.driver.GHWDriver;
import bluetooth.driver.GHWDriverBeatGPSColHR;
import bluetooth.driver.GHWDriverBeatNextWatch;
import bluetooth.driver.GHWDriverBeatVital;
import bluetooth.driver.GHWDriverBeatVoiceWatch;
import bluetooth.driver.beatvital.VitalAutoSyncHandler;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;
import com.ncapdevi.fragnav.FragNavController;

import it.brilavik.golife.Fonts;
import it.brilavik.golife.R;
import it.brilavik.golife.hardware.GHWDeviceHandle;
import it.brilavik.golife.hardware.GHardwareManager;
import it.brilavik.golife.main.CoreActivity;
import it.brilavik.golife.menu.DevicesActivity;
import it.brilavik.golife.menu.UserProfile;
import it.brilavik.golife.onboarding.OnBoardingHandler;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

import timber.log.Timber;

public class BeatHRActivity extends AppCompatActivity {

    /**
     * Holds the application context, not the activity, so it is used for intents, colors and views
     * that need no activity theme.
     */
    private Context context;
    private BeatDeviceContainer deviceContainer;
    private Toolbar mToolbar;
    private TextView mToolbarTitle;
    private TextView mToolbarLogoIcon;
    private TextView mToolbarBatteryIcon;
    private ProgressDialog progressDialog;
    public AHBottomNavigation bottomNavigation;
    private static final String TAG = "GoLife";
    public static final String ARGS_INSTANCE_MAC = "mac";
    private UserProfile userProfile;
    private FragNavController mNavController;

    private final int INDEX_SUMMARY = 0;
    private final int INDEX_STRIDES = 1;
    private final int INDEX_SLEEP = 2;
    private final int INDEX_HEARTRATE = 3;
    private final int INDEX_SETTINGS = 4;

    private boolean settingsHaveBeenChanged = false;

    /**
     * Save action supplied by the fragment that first reported changes; it receives a completion
     * callback that must be called with true for the bar to be removed.
     */
    private Action1<Action1<Boolean>> settingsSaveCallback = null;

    public Button bt;
    public FrameLayout layout;
    public FrameLayout containerLayout;

    private boolean isPairing = false;
    private boolean isRunmate = false;
    private GHWDriver driver = null;
    /**
     * Static, so the value is shared by every instance of this activity and outlives any one of
     * them.
     */
    private static int todayDayIndex;

    public BeatDeviceContainer getDeviceContainer() {
        return deviceContainer;
    }

    /**
     * Converts 55 dp to pixels for the current density; at density 2.0 this gives 110 px. It is
     * used as the height of the save bar so that the bar covers the bottom navigation.
     */
    public int getBottomBarHeight() {
        int bottomBarHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 55, getResources().getDisplayMetrics());
        return bottomBarHeight;
    }

    /**
     * Stores the new flag and returns the previous one. The save bar is built only when the
     * previous flag was false, whatever the new value is, so repeated calls while already changed
     * keep the first callback and do not stack bars.
     */
    public boolean setSettingsHaveBeenChanged(boolean changed, Action1<Action1<Boolean>> callback) {
        boolean hasChanged = settingsHaveBeenChanged;

        settingsHaveBeenChanged = changed;

        if (!hasChanged) {
            settingsSaveCallback = callback;

            // A new overlay is created on each build and the field is overwritten, so the removal
            // posted on a successful save always targets the latest bar.
            layout = new FrameLayout(context);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    getBottomBarHeight(),
                    Gravity.BOTTOM
            );

            layout.setLayoutParams(params);
            layout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
            layout.setClickable(true);

            // Pixel offset the bar starts from below its final spot; the animator moves it
            // linearly from 280 to 0 over the animator's default duration.
            final float distance = 280;
            ValueAnimator anim = ValueAnimator.ofFloat(distance, 0);
            anim.addUpdateListener(valueAnimator -> {
                float translationY = (float) valueAnimator.getAnimatedValue();
                layout.setTranslationY(translationY);
            });
            anim.setInterpolator(new LinearInterpolator());
            anim.start();

            bt = new Button(this);
            bt.setBackgroundResource(R.drawable.btn_custom_green_generic);

            // start animation from here
            layout.setTranslationY(distance);

            // Bottom padding of 25 px lifts the centered 270 x 40 dp button slightly above the
            // middle of the bar.
            layout.addView(bt);
            layout.setPadding(0, 0, 0, 25);
            bt.setTextSize(16);
            bt.setText(getResources().getString(R.string.beat_gps_save_settings));
            FrameLayout.LayoutParams btnLayoutParams = new FrameLayout.LayoutParams(
                    (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 270, getResources().getDisplayMetrics()),
                    (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics()),
                    Gravity.CENTER
            );
            bt.setLayoutParams(btnLayoutParams);
            bt.setTextColor(ContextCompat.getColor(this, R.color.white));

            // The bar is attached inside the bottom navigation view rather than the activity root,
            // so it follows the navigation's bottom inset margin.
            bottomNavigation.addView(layout);

            // Grants the permissions element, blocks input with the progress dialog and then runs
            // the fragment's save action. Only a reported success removes the bar, 100 ms later on
            // the main looper, and clears the flag, so a failed save leaves the bar up for another
            // try; the dialog is dismissed in both cases.
            bt.setOnClickListener(v -> {
                UserProfile.setPermissionsElement(context);
                lockUi(getString(R.string.core_button_connecting));
                settingsSaveCallback.call(success -> {
                    if (success) {
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.postDelayed(() -> bottomNavigation.removeView(layout), 100);
                        settingsHaveBeenChanged = false;
                    }
                    unlockUi();
                });
            });
        }

        return hasChanged;
    }

    /**
     * Sets up edge-to-edge layout and views, then validates the device. It finishes immediately
     * when no handle or no connected driver exists for the MAC extra, and otherwise blocks the UI
     * until the device information arrives.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        setContentView(R.layout.activity_device_beat_hr);
        WindowInsetsControllerCompat wic = WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
        if (wic != null) {
            // Set to true for dark icons (light background), false for light icons (dark background)
            wic.setAppearanceLightStatusBars(true);
        }

        context = getApplicationContext();
        userProfile = new UserProfile();
        Fonts.init(getResources());

        bottomNavigation = findViewById(R.id.device_beat_swim_bottom_bar);

        Intent intent = getIntent();
        if (intent != null) {
            isPairing = intent.getBooleanExtra("device_initial_pairing", false);
        }

        if (isPairing) {
            Timber.d("Device is pairing");
        } else {
            Timber.d("Device is not pairing");
        }

        getViewsReferences();

        // Because the decor no longer fits system windows, insets are applied by hand: the status
        // bar height becomes the toolbar's top margin, the navigation bar height the bottom
        // navigation's bottom margin, and side insets become horizontal padding on the content
        // root.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (view, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) mToolbar.getLayoutParams();
            mlp.topMargin = systemBars.top;
            mToolbar.setLayoutParams(mlp);
            ViewGroup.MarginLayoutParams bnv_mlp = (ViewGroup.MarginLayoutParams) bottomNavigation.getLayoutParams();
            bnv_mlp.bottomMargin = systemBars.bottom;
            bottomNavigation.setLayoutParams(bnv_mlp);
            view.setPadding(systemBars.left, 0, systemBars.right, 0);
            return insets;
        });

        // Saved state is captured here so the asynchronous callback below can hand it to the
        // navigation controller for restoring its stacks.
        Bundle bundle = savedInstanceState;
        // Assumes the launching intent always carries extras with the MAC key.
        String macAddress = getIntent().getExtras().getString(ARGS_INSTANCE_MAC);
        GHWDeviceHandle handle = GHardwareManager.instance().deviceWithMac(macAddress);
        if (handle == null) {
            finish();
            return;
        }

        // get device driver
        GHWDriver driver = handle.connectedDriver();
        if (driver == null) {
            finish();
            return;
        }

        this.driver = driver;
        if (driver instanceof GHWDriverBeatVital) {
            VitalAutoSyncHandler.enableAutoSync(context, true);
        }

        getDeviceClass(driver);

        lockUi(getString(R.string.core_button_connecting));

        // get device information
        deviceContainer = BeatDeviceContainer.ContainerInitializer.containerWithDriver(driver);
        // The callback may run off the main thread, so both branches hop to the UI thread. The
        // second argument is cast to the wearable information type only in the connected branch.
        deviceContainer.getDeviceInformation((isConnected, modeBatteryLevel) -> {
            if ((Boolean) isConnected) {

                runOnUiThread(() -> {

                    BeatDeviceContainer.BeatWearableDeviceInformation beatInfo = (BeatDeviceContainer.BeatWearableDeviceInformation) modeBatteryLevel;
                    // The battery icon is first drawn from the container's snapshot; NextWatch
                    // drivers then keep it updated from their observable as raw mode and level
                    // bytes.
                    updateBatteryInformation(beatInfo);
                    unlockUi();

                    // handle battery events only for NextWatch
                    if (driver instanceof GHWDriverBeatNextWatch) {
                        ((GHWDriverBeatNextWatch) driver).getBatteryLevelObservable().observeOn(AndroidSchedulers.mainThread()).subscribe(batteryLevel -> {
                            updateBatteryInformation(batteryLevel);
                        });
                    }

                    // setBottomBar must run before initialize because it is what creates
                    // mNavController and its root fragments.
                    setBottomBar();
                    mNavController.initialize(0, bundle);

                    // Both branches land on the settings tab. With heart rate the settings
                    // fragment sits at index 4, and without it the heart-rate fragment is omitted,
                    // so index 3 holds settings.
                    if (isPairing()) {
                        if (hasHeartRate()) {
                            mNavController.switchTab(INDEX_SETTINGS);
                            bottomNavigation.setCurrentItem(INDEX_SETTINGS);
                        } else {
                            mNavController.switchTab(INDEX_HEARTRATE);
                            bottomNavigation.setCurrentItem(INDEX_HEARTRATE);
                        }

                        // The root of the selected stack is taken as the settings fragment; its
                        // forced change flag is posted to the main looper so it runs after the tab
                        // switch has been processed.
                        BeatHRSettingsFragment fragment = (BeatHRSettingsFragment) mNavController.getCurrentStack().firstElement();
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(fragment::forceSetSettingsChanged);

                        if (fragment instanceof BeatHRSettingsFragment && driver instanceof GHWDriverBeatVoiceWatch) {
                            openVoiceCallInfoDialog();
                        }

                    } else {
                        try {
                            mNavController.switchTab(INDEX_SUMMARY);
                        } catch (Exception e) {
                            Timber.e("Error while automatically switching to index: %s", e.getMessage());
                        }
                    }
                });

            } else {
                // Without a connection the user is sent to the core screen and the whole task of
                // this activity is finished.
                runOnUiThread(() -> {
                    startActivity(new Intent(context, CoreActivity.class));
                    finishAffinity();
                    unlockUi();
                });
            }
        });

        // Toolbar setup runs synchronously, before the device information callback; the title
        // therefore reads from the container created just above.
        setToolbar();
        setToolbarTitle();
        setFonts();
        OnBoardingHandler.checkOnBoardingStatusWhenPairing(context);
    }

    /**
     * Non-cancelable informational dialog, shown only during pairing of a voice watch; the single
     * button just closes it.
     */
    void openVoiceCallInfoDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
        alertDialogBuilder.setMessage(getString(R.string.voice_call_info_text))
                .setCancelable(false)
                .setNegativeButton("Close", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
        ;
        //Creating dialog box
        AlertDialog alert = alertDialogBuilder.create();
        alert.show();
    }

    public static int getTodayDayIndex() {
        return todayDayIndex;
    }

    static void setTodayDayIndex(int index) {
        todayDayIndex = index;
    }

    /**
     * Uses exact class equality, so a subclass of the GPS driver is not marked as a Runmate.
     */
    private void getDeviceClass(GHWDriver driver) {
        // mark Runmate devices by their driver class
        if (driver.getClass().equals(GHWDriverBeatGPSColHR.class)) {
            isRunmate = true;
        }
    }

    public GHWDriver getDriver() {
        return driver;
    }

    public boolean isRunmate() {
        return isRunmate;
    }

    /**
     * Reads byte 0 as the mode and byte 1 as the level. In mode 0 the level picks one of five
     * icons, e.g. 65 falls to the 60 band, and anything under 20 is drawn in red. Mode 1 shows a
     * fixed icon in green. For any other mode the icon text stays null and the color stays black.
     */
    private void updateBatteryInformation(byte[] batteryLevel) {

        String stringIcon = null;

        int batteryIconColor = ContextCompat.getColor(context, R.color.black);

        byte modo = batteryLevel[0];
        byte percentage = batteryLevel[1];
        if(modo == (byte) 0){

            if (percentage >= 80) {
                stringIcon = getString(R.string.iconic_font_rr_battery4);
            } else if (percentage >= 60) {
                stringIcon = getString(R.string.iconic_font_ss_battery3);
            } else if (percentage >= 40) {
                stringIcon = getString(R.string.iconic_font_tt_battery2);
            } else if (percentage >= 20) {
                stringIcon = getString(R.string.iconic_font_uu_battery1);
            } else {
                stringIcon = getString(R.string.iconic_font_ee_battery);
                batteryIconColor = Color.RED;
            }

        } else if(modo == (byte) 1){

            stringIcon = getString(R.string.iconic_font_vv_battery0);
            batteryIconColor = ContextCompat.getColor(context, R.color.colorGlobalGreen);

        }

        mToolbarBatteryIcon.setText(stringIcon);
        mToolbarBatteryIcon.setTextColor(batteryIconColor);
    }

    /**
     * Same mapping as the byte overload, with two differences: mode 2 shows the full icon in
     * black, and unknown modes set an empty string instead of null.
     */
    private void updateBatteryInformation(
            BeatDeviceContainer.BeatWearableDeviceInformation deviceInformation) {
        String stringIcon = "";
        int batteryIconColor = Color.BLACK;

        if (deviceInformation.batteryMode == 0) {
            if (deviceInformation.batteryEnergy >= 80) {
                stringIcon = getString(R.string.iconic_font_rr_battery4);
            } else if (deviceInformation.batteryEnergy >= 60) {
                stringIcon = getString(R.string.iconic_font_ss_battery3);
            } else if (deviceInformation.batteryEnergy >= 40) {
                stringIcon = getString(R.string.iconic_font_tt_battery2);
            } else if (deviceInformation.batteryEnergy >= 20) {
                stringIcon = getString(R.string.iconic_font_uu_battery1);
            } else {
                stringIcon = getString(R.string.iconic_font_ee_battery);
                batteryIconColor = Color.RED;
            }
        } else if (deviceInformation.batteryMode == 1) {
            stringIcon = getString(R.string.iconic_font_vv_battery0);
            batteryIconColor = ContextCompat.getColor(context, R.color.colorGlobalGreen);
        } else if (deviceInformation.batteryMode == 2) {
            stringIcon = getString(R.string.iconic_font_rr_battery4);
        }

        mToolbarBatteryIcon.setText(stringIcon);
        mToolbarBatteryIcon.setTextColor(batteryIconColor);
    }

    /**
     * Returns false until the container exists, so callers such as setBottomBar and the tab
     * listener get a stable answer before the device information arrives.
     */
    public boolean hasHeartRate() {
        if (getDeviceContainer() == null) {
            return false;
        }

        return getDeviceContainer().doesFeatureHeartRate();
    }

    public boolean hasHeartRateLiveMeasurement() {
        if (getDeviceContainer() == null) {
            return false;
        }

        return getDeviceContainer().doesDeviceSupportHeartRateLiveMeasurement();
    }

    public boolean isPairing() {
        return isPairing;
    }

    /**
     * Child settings screens get their own save or cleanup step. Alarm and vibrate screens are
     * popped here, while the other child screens handle their own back through onBeforeBack. Root
     * tab fragments leave the activity. For any other fragment, or none, nothing happens because
     * super is never called.
     */
    @Override
    public void onBackPressed() {
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container_device_beat_hr);

        if (currentFragment instanceof BeatHRSettingsAlarmFragment) {
            getSupportFragmentManager().popBackStack();
        } else if (currentFragment instanceof BeatHRSettingsVibrate) {
            ((BeatHRSettingsVibrate) currentFragment).saveVibration();
            getSupportFragmentManager().popBackStack();
        } else if (currentFragment instanceof BeatHRSettingsSedentaryFragment) {
            ((BeatHRSettingsSedentaryFragment) currentFragment).onBeforeBack();
        } else if (currentFragment instanceof BeatHRSettingsSportSelectionFragment) {
            ((BeatHRSettingsSportSelectionFragment) currentFragment).onBeforeBack();
        } else if (currentFragment instanceof BeatHRSettingsDoNotDisturbFragment) {
            ((BeatHRSettingsDoNotDisturbFragment) currentFragment).onBeforeBack();
        } else if (currentFragment instanceof BeatHRSettingsDialFragment) {
            ((BeatHRSettingsDialFragment)currentFragment).onBeforeBack();
        } else if (currentFragment instanceof BeatHRSettingsFragment
                || currentFragment instanceof BeatHRHeartRateFragment
                || currentFragment instanceof BeatHRStridesFragment
                || currentFragment instanceof BeatHRSummaryFragment
                || currentFragment instanceof BeatHRSleepFragment) {
            proceedToPreviousActivity();
        }
    }

    /**
     * Only the presence of the extra matters, not its value. Returning to the device list finishes
     * just this activity, while returning to the core screen finishes the whole task.
     */
    public void proceedToPreviousActivity() {
        // get proceed type
        String activityType = getIntent().getStringExtra("come_from_devices");
        if (activityType != null) {
            // go to DevicesActivity
            startActivity(new Intent(context, DevicesActivity.class));
            finish();

        } else {
            // go to CoreActivity
            startActivity(new Intent(context, CoreActivity.class));
            finishAffinity();
        }
    }

    /**
     * The built-in title is hidden and the icon made transparent, because a custom TextView in the
     * toolbar shows the device title.
     */
    private void setToolbar() {
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setIcon(android.R.color.transparent);
        }
    }

    /**
     * Upper-cases the container's title using the default locale, and falls back to a generic
     * tracker label when no container exists yet.
     */
    public void setToolbarTitle() {
        if (getDeviceContainer() != null) {
            mToolbarTitle.setText(getDeviceContainer().getDeviceTitle().toUpperCase());
        } else {
            mToolbarTitle.setText(getResources().getString(R.string.device_fitness_tracker).toUpperCase());
        }
    }

    public void setToolbarTitle(String title) {
        mToolbarTitle.setText(title.toUpperCase());
    }

    private void setFonts() {
        mToolbarTitle.setTypeface(Fonts.getLightFont());
        mToolbarLogoIcon.setTypeface(Fonts.getIconicFont());
        mToolbarBatteryIcon.setTypeface(Fonts.getIconicFont());
    }

    /**
     * Tab positions must match the root fragment list one to one, and both leave out heart rate
     * when the device lacks it. Without heart rate there are four tabs, and position 3 maps to the
     * settings fragment.
     */
    private void setBottomBar() {
        // Create items
        bottomNavigation = (AHBottomNavigation) findViewById(R.id.device_beat_swim_bottom_bar);
        AHBottomNavigationItem summaryItem = new AHBottomNavigationItem(R.string.bottom_bar_beat_hr_summary, R.drawable.ic_summary, R.color.light_blue100);
        AHBottomNavigationItem stridesItem = new AHBottomNavigationItem(R.string.bottom_bar_beat_hr_strides, R.drawable.ic_strides, R.color.green300);
        AHBottomNavigationItem sleepItem = new AHBottomNavigationItem(R.string.bottom_bar_beat_hr_sleep, R.drawable.ic_sleep, R.color.orange300);
        AHBottomNavigationItem heartRateItem = new AHBottomNavigationItem(R.string.bottom_bar_beat_hr_heartrate, R.drawable.ic_heart_cassetto, R.color.purple300);
        AHBottomNavigationItem settingsItem = new AHBottomNavigationItem(R.string.bottom_bar_beat_hr_settings, R.drawable.ic_settings, R.color.pink100);

        // Add items
        bottomNavigation.addItem(summaryItem);
        bottomNavigation.addItem(stridesItem);
        bottomNavigation.addItem(sleepItem);

        if (hasHeartRate()) {
            bottomNavigation.addItem(heartRateItem);
        }

        bottomNavigation.addItem(settingsItem);


        // Set background color
        bottomNavigation.setDefaultBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));

        // Change colors
        bottomNavigation.setAccentColor(ContextCompat.getColor(this, R.color.bottombar_active));
        bottomNavigation.setInactiveColor(ContextCompat.getColor(this, R.color.bottombar_inactive));

        // Force to display icon and text
        bottomNavigation.setForceTitlesDisplay(true);

        // create FragNavController
        String dateNow = getIntent().getExtras().getString("dateNow");
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(BeatHRSummaryFragment.newInstance(dateNow));
        fragments.add(BeatHRStridesFragment.newInstance(0));
        fragments.add(BeatHRSleepFragment.newInstance(0));
        if (hasHeartRate()) {
            fragments.add(BeatHRHeartRateFragment.newInstance(dateNow));
        }
        fragments.add(BeatHRSettingsFragment.newInstance(0));

        mNavController = new FragNavController(getSupportFragmentManager(),
                R.id.fragment_container_device_beat_hr);
        mNavController.setRootFragments(fragments);

        // Set listeners
        bottomNavigation.setOnTabSelectedListener((position, wasSelected) -> {

            // Position -1 is accepted without switching. For settings at index 4 the switch is
            // made only when heart rate exists; otherwise returning false rejects the selection.
            switch (position) {
                case -1: {
                    break;
                }
                case INDEX_SUMMARY: {
                    mNavController.switchTab(INDEX_SUMMARY);
                    break;
                }
                case INDEX_STRIDES: {
                    mNavController.switchTab(INDEX_STRIDES);
                    break;
                }
                case INDEX_SLEEP: {
                    mNavController.switchTab(INDEX_SLEEP);
                    break;
                }
                case INDEX_HEARTRATE: {
                    mNavController.switchTab(INDEX_HEARTRATE);
                    break;
                }
                case INDEX_SETTINGS: {
                    if (hasHeartRate()) {
                        mNavController.switchTab(INDEX_SETTINGS);
                    } else {
                        return false;
                    }
                    break;
                }
            }

            return true;
        });
    }

    /**
     * The dialog is non-cancelable, yet its back handler dismisses it. That dismissal leaves the
     * field non-null, so lockUi stays a no-op until unlockUi runs.
     */
    private void initProgressDialog(String loadingString) {
        progressDialog = new ProgressDialog(this, R.style.LoadingProgressDialogStyle) {
            @Override
            public void onBackPressed() {
                progressDialog.dismiss();
            }
        };
        progressDialog.setMessage(loadingString);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
    }

    public void lockUi() {
        String message = getString(R.string.core_button_connecting);
        lockUi(message);
    }

    /**
     * Only one dialog exists at a time: a second lock while one is shown is ignored, and its
     * message is dropped. If show throws, the field is still set, so later locks are skipped until
     * unlockUi clears it.
     */
    protected void lockUi(String message) {
        if (progressDialog == null) {
            initProgressDialog(message);

            try {
                progressDialog.show();
            } catch (Exception e) {
                Timber.e("error lockUI: %s", e.getMessage());
            }
        }
    }

    /**
     * Clearing the field after dismissal is what allows the next lockUi to build and show a new
     * dialog. If dismiss throws, the field keeps its value.
     */
    public void unlockUi() {
        if (progressDialog == null) {
            return;
        }

        try {
            progressDialog.dismiss();
            progressDialog = null;
        } catch (Exception e) {
            Timber.e("error unlockUI: %s", e.getMessage());
        }
    }

    /**
     * Must run before setToolbar, setFonts and the insets listener, since all of them use these
     * references.
     */
    private void getViewsReferences() {
        mToolbar = findViewById(R.id.device_beat_hr_toolbar);
        mToolbarTitle = findViewById(R.id.device_beat_hr_toolbar_title);
        mToolbarLogoIcon = findViewById(R.id.device_beat_hr_toolbar_logo_icon);
        mToolbarBatteryIcon = findViewById(R.id.device_beat_hr_toolbar_battery_icon);
        containerLayout = findViewById(R.id.fragment_container_device_beat_hr);
    }
}
