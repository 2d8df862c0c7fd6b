/*
 * Hosts the swim device screens: a toolbar and a bottom bar that switches among summary, history
 * and settings fragments through a FragNavController. The layout draws edge to edge, and a
 * window-insets listener pushes the toolbar and bottom bar clear of the system bars. A local
 * broadcast receiver is registered only between onStart and onStop and reacts to automatic sync
 * completion by finding the fragment currently shown. Back presses are routed by fragment type,
 * with the settings tab saving its preferences before leaving. lockUi and unlockUi show and
 * dismiss a blocking progress dialog for callers.
 */
package device;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;
import com.ncapdevi.fragnav.FragNavController;

import database.DatabaseAdapter;

import it.brilavik.golife.Fonts;
import it.brilavik.golife.R;
import it.brilavik.golife.hardware.GHardwareManager;
import it.brilavik.golife.main.CoreActivity;
import it.brilavik.golife.menu.DevicesActivity;
import it.brilavik.golife.menu.UserProfile;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDate;

/**
 * Beat Swim base activity
 */

public class BeatSwimActivity extends AppCompatActivity {

    /**
     * Tab indices shared by the bottom-bar items, the root fragment list and the tab listener.
     * They must stay in the order the items and fragments are added.
     */
    private final int INDEX_SUMMARY = 0;
    private final int INDEX_HISTORY = 1;
    private final int INDEX_SETTINGS = 2;

    /**
     * Intent extra key whose string is handed to the summary fragment. setBottomBar requires the
     * launching intent to carry extras.
     */
    public static final String ARGS_INSTANCE_DATA = "data";

    /**
     * The application context is used to build the navigation intents in goBack.
     */
    private Context context;
    private FragNavController mNavController;
    private Toolbar mToolbar;
    private TextView
            mToolbarTitle,
            mToolbarLogoIcon;

    private UserProfile userProfile;
    private DatabaseAdapter mDatabaseHelper;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Set edge to edge with full full transparency
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);

        setContentView(R.layout.activity_beat_swim);

        //use light status bar appearance
        WindowInsetsControllerCompat windowInsetsController =
                WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
        if (windowInsetsController != null)
            windowInsetsController.setAppearanceLightStatusBars(true);

        //apply insets to bars
        View content = findViewById(android.R.id.content);
        Toolbar toolbar = findViewById(R.id.device_beat_swim_toolbar);
        AHBottomNavigation bottomNavigation = (AHBottomNavigation) findViewById(R.id.device_beat_swim_bottom_bar);
        // The toolbar's top margin is set to the system-bar top inset and the bottom bar's bottom
        // margin to the bottom inset. Returning the insets unchanged lets child views still
        // receive them.
        ViewCompat.setOnApplyWindowInsetsListener(content, (view, windowInsets) -> {
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            // Apply the insets paddings to the toolbar
            ViewGroup.MarginLayoutParams toolbarLayoutParams = (ViewGroup.MarginLayoutParams) toolbar.getLayoutParams();
            toolbarLayoutParams.topMargin = insets.top;
            toolbar.setLayoutParams(toolbarLayoutParams);
            // Apply the insets paddings to the bottom
            ViewGroup.MarginLayoutParams bottomNavigationLayoutParams = (ViewGroup.MarginLayoutParams) bottomNavigation.getLayoutParams();
            bottomNavigationLayoutParams.bottomMargin = insets.bottom;
            bottomNavigation.setLayoutParams(bottomNavigationLayoutParams);
            // Return CONSUMED if you don't want the window insets to keep being passed down the view hierarchy.
            return windowInsets;
        });

        context = getApplicationContext();
        userProfile = new UserProfile();
        mDatabaseHelper = new DatabaseAdapter(this);

        Fonts.init(getResources());
        // View lookup must precede setToolbar, setToolbarTitle and setFonts, which use the fields
        // it assigns. Fonts.init must run before setFonts reads the typefaces.
        getViewsReferences();

        setToolbar();
        setToolbarTitle();
        setFonts();
        setBottomBar();
    }

    @Override
    protected void onStart() {
        super.onStart();

        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(GHardwareManager.AutomaticSyncDone);
        // Registration here is paired with the unregister in onStop, so sync broadcasts are
        // handled only while the activity is started.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, mIntentFilter);
    }

    @Override
    protected void onStop() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onStop();
    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            // Only the automatic-sync action is registered, and the current tab is identified by
            // looking up whatever fragment occupies the container.
            if (action.equals(GHardwareManager.AutomaticSyncDone)) {

                //check current fragment
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.device_beat_swim_fragment_container);

                if (fragment instanceof BeatSwimSummaryFragment) {
                    BeatSwimSummaryFragment f = (BeatSwimSummaryFragment) fragment;
                } else if (fragment instanceof BeatSwimHistoryPrimaryFragment) {
                    BeatSwimHistoryPrimaryFragment f = (BeatSwimHistoryPrimaryFragment) fragment;
                } else if (fragment instanceof BeatSwimSettingsFragment) {
                    BeatSwimSettingsFragment f = (BeatSwimSettingsFragment) fragment;
                }
            }
        }
    };

    private void setBottomBar() {

        AHBottomNavigation bottomNavigation = findViewById(R.id.device_beat_swim_bottom_bar);

        AHBottomNavigationItem summary = new AHBottomNavigationItem(R.string.bottom_bar_beat_swim_summary, R.drawable.ic_summary, R.color.light_blue100);
        AHBottomNavigationItem history = new AHBottomNavigationItem(R.string.bottom_bar_beat_swim_history, R.drawable.ic_swim_history_2, R.color.green300);
        AHBottomNavigationItem settings = new AHBottomNavigationItem(R.string.bottom_bar_beat_swim_settings, R.drawable.ic_settings, R.color.orange300);

        bottomNavigation.addItem(summary);
        bottomNavigation.addItem(history);
        bottomNavigation.addItem(settings);

        bottomNavigation.setDefaultBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
        bottomNavigation.setAccentColor(ContextCompat.getColor(this, R.color.bottombar_active));
        bottomNavigation.setInactiveColor(ContextCompat.getColor(this, R.color.bottombar_inactive));
        bottomNavigation.setForceTitlesDisplay(true);

        // Indices 0, 1 and 2 are inserted in order, so the list positions equal the INDEX
        // constants. History is opened on today's date as an ISO-format string, and settings gets
        // 0 as its argument.
        String swimmingData = getIntent().getExtras().getString(ARGS_INSTANCE_DATA);
        List<Fragment> list = new ArrayList<>(3);
        list.add(INDEX_SUMMARY, BeatSwimSummaryFragment.newInstance(swimmingData));
        list.add(INDEX_HISTORY, BeatSwimHistoryPrimaryFragment.newInstance(new LocalDate().toString()));
        list.add(INDEX_SETTINGS, BeatSwimSettingsFragment.newInstance(0));

        mNavController = new FragNavController(getSupportFragmentManager(), R.id.device_beat_swim_fragment_container);
        mNavController.setRootFragments(list);
        // Summary is shown first, matching the bottom bar's initially selected item.
        mNavController.switchTab(INDEX_SUMMARY);

        // Each tab index maps to the same FragNavController tab. Returning true tells the bottom
        // bar that the selection was handled.
        bottomNavigation.setOnTabSelectedListener((index, wasSelected) -> {

            switch(index) {
                case INDEX_SUMMARY:
                    mNavController.switchTab(INDEX_SUMMARY);
                    break;

                case INDEX_HISTORY:
                    mNavController.switchTab(INDEX_HISTORY);
                    break;

                case INDEX_SETTINGS:
                    mNavController.switchTab(INDEX_SETTINGS);
                    break;
            }

            return true;
        });

    }

    private void goBack () {

        // When launched from the devices list, only this activity is closed on return there.
        // Otherwise the core screen is started and finishAffinity closes the rest of this task's
        // activities.
        String from_devices = getIntent().getStringExtra("come_from_devices");

        if (from_devices != null) {
            startActivity(new Intent(context, DevicesActivity.class));
            finish();
        } else {
            startActivity(new Intent(context, CoreActivity.class));
            finishAffinity();
        }
    }

    @Override
    public void onBackPressed() {

        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.device_beat_swim_fragment_container);

        // The secondary history screen uses the default back handling. The three tab roots leave
        // the device screen instead. Any other fragment type ignores the press.
        if (currentFragment instanceof BeatSwimHistorySecondaryFragment)
            super.onBackPressed();

        else if (currentFragment instanceof BeatSwimHistoryPrimaryFragment ||
                currentFragment instanceof BeatSwimSummaryFragment ||
                currentFragment instanceof BeatSwimSettingsFragment) {

            if (currentFragment instanceof BeatSwimSettingsFragment) {

                BeatSwimSettingsFragment settingsFragment = (BeatSwimSettingsFragment) currentFragment;
                // goBack runs only from the save callback, so navigation waits until the settings
                // have been saved.
                settingsFragment.saveSharedPrefs(result -> goBack());
            } else goBack();
        }
    }

    private void setToolbar() {

        // mToolbar must already be bound by getViewsReferences. The default title is hidden and
        // the icon made transparent so that only the custom title TextView shows.
        setSupportActionBar(mToolbar);

        //hide title
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setIcon(android.R.color.transparent);
        }
    }

    private void setToolbarTitle() {
        //set device name as custom toolbar title
        mToolbarTitle.setText(getString(R.string.device_beat_swim).toUpperCase());
    }

    private void setFonts() {

        Typeface iconicFont = Fonts.getIconicFont();
        Typeface regularFont = Fonts.getRegularFont();

        mToolbarTitle.setTypeface(regularFont);
        mToolbarLogoIcon.setTypeface(iconicFont);
    }

    private void getViewsReferences() {
        mToolbar = findViewById(R.id.device_beat_swim_toolbar);
        mToolbarTitle = findViewById(R.id.device_beat_swim_toolbar_title);
        mToolbarLogoIcon = findViewById(R.id.device_beat_swim_toolbar_logo_icon);
    }

    private void initProgressDialog(String progressMessage) {

        // A new dialog is built on every call. It cannot be cancelled by touch, but its back
        // override still dismisses it.
        progressDialog = new ProgressDialog(BeatSwimActivity.this, R.style.LoadingProgressDialogStyle) {
            @Override
            public void onBackPressed() {
                progressDialog.dismiss();
            }
        };
        progressDialog.setMessage(progressMessage);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
    }

    public void lockUi() {
        // The no-argument form uses the "connecting" message.
        lockUi(getString(R.string.core_button_connecting));
    }

    protected void lockUi(String progressMessage) {
        initProgressDialog(progressMessage);
        progressDialog.show();
    }

    public void unlockUi() {
        // The null check covers unlockUi being called before any lockUi has created the dialog.
        if (progressDialog != null) progressDialog.dismiss();
    }
}
