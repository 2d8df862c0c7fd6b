/*
 * Shows the general settings screen, binding each switch and the glass-size radio group to a value
 * in UserProfile. onCreate lays the screen out edge-to-edge, looks up the views, and creates the
 * Google Fit client only when Fit is installed. It loads stored values into the controls and only
 * then attaches listeners, so restoring state writes nothing back. After that, each user change is
 * saved and reported as a "setting_update" analytics event. The Google Fit switch instead connects
 * or disconnects through GoogleApiClientClass, whose delegate callbacks report back here, and the
 * glass choice also rewrites today's water goal in the database.
 */
package it.brilavik.golife.menu;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import database.DatabaseAdapter;
import database.DayData;

import it.brilavik.golife.Fonts;
import it.brilavik.golife.GoLifeApplication;
import it.brilavik.golife.GoogleApiClientClass;
import it.brilavik.golife.GoogleApiClientDelegate;
import it.brilavik.golife.R;

import java.util.Date;

import timber.log.Timber;

import utils.UnitLocale;

public class SettingsActivity extends AppCompatActivity implements GoogleApiClientDelegate {

    private static final String TAG = "GoLife";

    private Toolbar mToolbar;
    private TextView mToolbarTitle;
    private TextView mToolbarLogoIcon;
    private TextView mConfigurazione;
    private TextView mInformazioniApp;

    private TextView mSincronizzazioneAutomatica;
    private TextView mCercaNuoviDispositivi;
    private TextView mServiziDiLocalizzazione;
    private TextView mVersion;
    private TextView mVersionNumber;

    private SwitchCompat mSwitchSincronizzazioneAutomatica;
    private SwitchCompat mSwitchCercaNuoviDispositivi;
    private SwitchCompat mSwitchServiziDiLocalizzazione;

    private LinearLayout mLineMetric;
    private SwitchCompat mSwitchMetric;
    private TextView mLabelMetric;

    private LinearLayout mLineGuide;
    private SwitchCompat mSwitchGuide;
    private TextView mLabelGuide;

    private LinearLayout mLineGooleFit;
    private TextView mLabelGooleFit;
    private SwitchCompat mSwitchGooleFit;

    private TextView mLabelGlassWater;
    private RadioButton buttonGlass200;
    private RadioButton buttonGlass250;
    private RadioGroup radioGroupGlass;

    private TextView mLabelMonitoring;
    private SwitchCompat mSwitchMonitoring;

    private Button termConditionButton;

    private Context context;

    private UserProfile userProfile;
    private DatabaseAdapter databaseAdapter;

    /**
     * Today's day record, opened once in onCreate. The glass listener writes the new water goal to
     * its row via getSerial.
     */
    DayData dayData;

    private boolean sincronizzazioneAutomatica;
    private boolean cercaNuoviDispositivi;
    private boolean serviziLocalizzazione;
    private boolean metricOverride;
    private boolean googleFitIntegration;
    private boolean audioGuide;
    /**
     * Set when the launching intent carries the GoogleFitAutoConnect key, whatever its value.
     * onCreate then turns Google Fit on once and clears the flag.
     */
    private boolean googleFitAutoConnect = false;

    /**
     * Null when Google Fit is not installed. The Fit row is then hidden and onResume skips
     * reconnecting.
     */
    private GoogleApiClientClass googleApiClientClass;

    /**
     * Shared by all seven switches and dispatched on view id. Each case saves the new state and
     * sends a "setting_update" event whose setting_type names the switch. It also fires on
     * programmatic setChecked, so the auto-connect path and googleApiConnectionDelegateFailed pass
     * through here too.
     */
    CompoundButton.OnCheckedChangeListener myListener = (buttonView, isChecked) -> {
        switch (buttonView.getId()) {
            case R.id.settings_switch_sincronizzazione_automatica:
                userProfile.setSincronizzazioneAutomatica(context, isChecked);

                Bundle param1 = new Bundle();
                param1.putString("setting_family", "General");
                param1.putString("setting_type", "AutoSync");
                GoLifeApplication.sendFireBaseAnalyticsEvent("setting_update", param1);
                break;

            case R.id.settings_switch_cerca_nuovi_dispositivi:
                userProfile.setCercaNuoviDispositivi(context, isChecked);

                Bundle param3 = new Bundle();
                param3.putString("setting_family", "General");
                param3.putString("setting_type", "AutoScan");
                GoLifeApplication.sendFireBaseAnalyticsEvent("setting_update", param3);
                break;

            case R.id.settings_switch_servizi_localizzazione:
                userProfile.setServiziLocalizzazione(context, isChecked);

                Bundle param2 = new Bundle();
                param2.putString("setting_family", "General");
                param2.putString("setting_type", "UseLocation");
                GoLifeApplication.sendFireBaseAnalyticsEvent("setting_update", param2);
                break;

            case R.id.settings_switch_metric_override:
                userProfile.setMetricOverride(context, isChecked);

                Bundle param5 = new Bundle();
                param5.putString("setting_family", "General");
                param5.putString("setting_type", "MetricOverride");
                GoLifeApplication.sendFireBaseAnalyticsEvent("setting_update", param5);
                break;

            // Unlike the other cases, nothing is written to UserProfile here.
            // changeGoogleFitPermission connects or disconnects instead.
            case R.id.settings_switch_googlefit_permission:
                changeGoogleFitPermission(isChecked);

                Bundle param6 = new Bundle();
                param6.putString("setting_family", "General");
                param6.putString("setting_type", "ConnectionGoogleFit");
                GoLifeApplication.sendFireBaseAnalyticsEvent("setting_update", param6);
                break;

            case R.id.settings_switch_tts:
                userProfile.setAudioGuidePreference(context, isChecked);

                Bundle param7 = new Bundle();
                param7.putString("setting_family", "General");
                param7.putString("setting_type", "AudioGuidePreference");
                GoLifeApplication.sendFireBaseAnalyticsEvent("setting_update", param7);
                break;

            case R.id.settings_switch_monitoring:

                // In both branches the event is sent while the stored preference is still true:
                // turning on saves first, and turning off sends first.
                String eventName = isChecked ? "DiagnosticMonitoringOnAndroid" : "DiagnosticMonitoringOffAndroid";
                if (isChecked) {
                    userProfile.setMonitoringPreference(context, true);
                    Bundle param4 = new Bundle();
                    param4.putString("setting_family", "General");
                    param4.putString("setting_type", eventName);
                    GoLifeApplication.sendFireBaseAnalyticsEvent("setting_update", param4);
                } else {
                    Bundle param4 = new Bundle();
                    param4.putString("setting_family", "General");
                    param4.putString("setting_type", eventName);
                    GoLifeApplication.sendFireBaseAnalyticsEvent("setting_update", param4);
                    userProfile.setMonitoringPreference(context, false);
                }
                break;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Drawing behind the system bars means the insets listener below must offset the toolbar
        // and scroll view by hand.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        setContentView(R.layout.activity_settings);

        WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
        if (controller != null) {
            controller.setAppearanceLightStatusBars(true);
        }

        context = getApplicationContext();
        userProfile = new UserProfile();
        databaseAdapter = new DatabaseAdapter(context);
        // Opened for the current date only once, so the glass listener always writes to this day's
        // row.
        dayData = DayData.openDay(new Date(), context, false);

        Fonts.init(getResources());

        View content = findViewById(android.R.id.content);
        ScrollView settingsScrollView = findViewById(R.id.settings_scrollview);
        // Puts the toolbar below the top system-bar inset and pads the scroll view by the bottom
        // inset so its last rows stay reachable. Returning CONSUMED keeps the insets from reaching
        // child views.
        ViewCompat.setOnApplyWindowInsetsListener(content, (v, windowInsets) -> {
            Insets statusBarInsets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mToolbar.getLayoutParams();
            lp.topMargin = statusBarInsets.top;
            mToolbar.setLayoutParams(lp);
            settingsScrollView.setPadding(
                    settingsScrollView.getPaddingLeft(),
                    settingsScrollView.getPaddingTop(),
                    settingsScrollView.getPaddingRight(),
                    statusBarInsets.bottom
            );
            return WindowInsetsCompat.CONSUMED;
        });

        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey("GoogleFitAutoConnect")) {
                googleFitAutoConnect = true;
            }
        }

        // Every field used below is assigned here, so this must come first.
        getViewsReferences();

        if (GoogleApiClientClass.isGoogleFitInstalled()) {
            googleApiClientClass = GoogleApiClientClass.getInstance().initializeGoogleApiClient(this, context);
        }

        setToolbar();
        setFonts();
        // Controls are filled before setListeners attaches listeners. Reversed, every setChecked
        // would save its value again and send analytics, and the radio group would rescale the
        // water goal.
        loadPreferences();
        updatePreferenceGlass();
        setListeners();
        updateAppVersion();

        if (googleApiClientClass != null) {
            mLineGooleFit.setVisibility(View.VISIBLE);
        } else {
            mLineGooleFit.setVisibility(View.GONE);
        }

        if (UnitLocale.isNormallyMetric(null)) {
            mLineMetric.setVisibility(View.GONE);
        }

        // Runs after listeners exist, so checking the switch goes through myListener and starts
        // the Google Fit connection as a tap would.
        if (googleFitAutoConnect) {
            mSwitchGooleFit.setChecked(true);
            googleFitAutoConnect = false;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        GoLifeApplication.sendFireBaseAnalyticsScreen(this, "MEN.GeneralSettings", null);
        Timber.d("Analytics Screen Name: %s", this.getClass().getSimpleName());

        // Reconnects on every resume while the switch is on.
        if (googleApiClientClass != null) {
            if (mSwitchGooleFit.isChecked()) {
                googleApiClientClass.connectGoogleApiClient(this);
            }
        }
    }

    /**
     * Shows the package versionName. If the lookup fails, the stack trace is printed and the label
     * keeps its layout text.
     */
    private void updateAppVersion() {
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;
            int verCode = pInfo.versionCode;
            mVersionNumber.setText(version);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void setListeners() {
        mSwitchSincronizzazioneAutomatica.setOnCheckedChangeListener(myListener);
        mSwitchCercaNuoviDispositivi.setOnCheckedChangeListener(myListener);
        mSwitchServiziDiLocalizzazione.setOnCheckedChangeListener(myListener);
        mSwitchMetric.setOnCheckedChangeListener(myListener);
        mSwitchGooleFit.setOnCheckedChangeListener(myListener);
        mSwitchGuide.setOnCheckedChangeListener(myListener);
        mSwitchMonitoring.setOnCheckedChangeListener(myListener);
        // Rounds the current water goal up to whole glasses and stores it as both goal and
        // progress, then writes it to today's record. Example: goal 2100 with 250 glasses gives
        // 8.4, rounded up to 9, so 2250. Any id other than the 200 button counts as 250.
        radioGroupGlass.setOnCheckedChangeListener((group, checkedId) -> {
            int weightGoal;
            if (checkedId == buttonGlass200.getId()) {
                userProfile.setGlassWater(context, 200);
                weightGoal = (int) (Math.ceil(userProfile.getWaterGoal(context) / 200f) * 200);
                userProfile.setWaterGoal(context, weightGoal);
                userProfile.setWaterProgress(context, weightGoal);
            } else {
                userProfile.setGlassWater(context, 250);
                weightGoal = (int) (Math.ceil(userProfile.getWaterGoal(context) / 250f) * 250);
                userProfile.setWaterGoal(context, weightGoal);
                userProfile.setWaterProgress(context, weightGoal);
            }
            // The adapter is opened and closed around this single write.
            databaseAdapter.open();
            databaseAdapter.updateWaterGoal(dayData.getSerial(), weightGoal);
            databaseAdapter.close();

            Bundle param = new Bundle();
            param.putString("setting_family", "General");
            param.putString("setting_type", "GlassSize");
            GoLifeApplication.sendFireBaseAnalyticsEvent("setting_update", param);
        });

        termConditionButton.setOnClickListener(view -> startActivity(new Intent(context, TermAndConditionActivity.class)));
    }

    /**
     * true builds a Google client and connects with this activity as delegate, while false
     * disconnects the account. Both use googleApiClientClass, which is set only when Google Fit is
     * installed.
     */
    private void changeGoogleFitPermission(boolean b) {
        if (b) {
            googleApiClientClass.createGoogleClient(context);
            googleApiClientClass.connectGoogleApiClient(this);
        } else {
            if (!b) {
                googleApiClientClass.disconnectGoogleAccount();
            }
        }
    }

    /**
     * Only a stored size of exactly 250 selects the 250 button, and any other value shows 200.
     * This runs before setListeners, so it does not rescale the goal.
     */
    private void updatePreferenceGlass() {
        if (userProfile.getGlassWater(context) == 250) {
            buttonGlass250.setChecked(true);
        } else {
            buttonGlass200.setChecked(true);
        }
    }

    /**
     * Sets each switch from its stored value. No listener sees these calls because setListeners
     * runs later.
     */
    private void loadPreferences() {
        mSwitchSincronizzazioneAutomatica.setChecked(userProfile.getSincronizzazioneAutomatica(context));
        mSwitchCercaNuoviDispositivi.setChecked(userProfile.getCercaNuoviDispositivi(context));
        mSwitchServiziDiLocalizzazione.setChecked(userProfile.getServiziLocalizzazione(context));
        mSwitchMetric.setChecked(userProfile.getMetricOverride(context));
        mSwitchGooleFit.setChecked(userProfile.getGoogleFit(context));
        mSwitchGuide.setChecked(userProfile.getAudioGuidePreference(context));
        mSwitchMonitoring.setChecked(userProfile.getMonitoringPreference(context));
    }

    /**
     * The action bar title is hidden and its icon made transparent. The toolbar's own title and
     * logo TextViews, styled in setFonts, carry the heading.
     */
    private void setToolbar() {
        setSupportActionBar(mToolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setIcon(android.R.color.transparent);
        }
    }

    /**
     * Relies on Fonts.init having run in onCreate before these getters.
     */
    private void setFonts() {

        Typeface golife = Fonts.getIconicFont();
        Typeface square_regular = Fonts.getRegularFont();
        Typeface square_light = Fonts.getLightFont();
        Typeface square_bold = Fonts.getBoldFont();

        mToolbarTitle.setTypeface(square_regular);
        mToolbarLogoIcon.setTypeface(golife);
        mConfigurazione.setTypeface(square_light);
        mInformazioniApp.setTypeface(square_light);
        mSincronizzazioneAutomatica.setTypeface(square_bold);
        mCercaNuoviDispositivi.setTypeface(square_bold);
        mServiziDiLocalizzazione.setTypeface(square_bold);
        mLabelMetric.setTypeface(square_bold);
        mVersion.setTypeface(square_bold);
        mLabelGooleFit.setTypeface(square_bold);
        mLabelGlassWater.setTypeface(square_bold);
        mLabelGuide.setTypeface(square_bold);
        mLabelMonitoring.setTypeface(square_bold);
        mVersionNumber.setTypeface(square_bold);
    }

    /**
     * Each id comes from the activity_settings layout. A missing id would leave its field null and
     * fail in later setup calls.
     */
    private void getViewsReferences() {
        mToolbar = findViewById(R.id.settings_toolbar);
        mToolbarTitle = findViewById(R.id.settings_toolbar_title);
        mToolbarLogoIcon = findViewById(R.id.settings_toolbar_logo_icon);
        mConfigurazione = findViewById(R.id.settings_configurazione);
        mInformazioniApp = findViewById(R.id.settings_informazioni_app);

        mSincronizzazioneAutomatica = findViewById(R.id.settings_sincronizzazione_automatica);
        mCercaNuoviDispositivi = findViewById(R.id.settings_cerca_nuovi_dispositivi);
        mServiziDiLocalizzazione = findViewById(R.id.settings_servizi_localizzazione);
        mVersion = findViewById(R.id.settings_version);
        mVersionNumber = findViewById(R.id.settings_version_number);

        mSwitchSincronizzazioneAutomatica = findViewById(R.id.settings_switch_sincronizzazione_automatica);
        mSwitchCercaNuoviDispositivi = findViewById(R.id.settings_switch_cerca_nuovi_dispositivi);
        mSwitchServiziDiLocalizzazione = findViewById(R.id.settings_switch_servizi_localizzazione);

        mLineMetric = findViewById(R.id.settings_metric_override_ll);
        mSwitchMetric = findViewById(R.id.settings_switch_metric_override);
        mLabelMetric = findViewById(R.id.settings_metric_override_label);

        mLineGuide = findViewById(R.id.settings_tts_ll);
        mSwitchGuide = findViewById(R.id.settings_switch_tts);
        mLabelGuide = findViewById(R.id.settings_tts_label);

        mLineGooleFit = findViewById(R.id.settings_googlefit_permission_ll);
        mLabelGooleFit = findViewById(R.id.settings_googlefit_permission_label);
        mSwitchGooleFit = findViewById(R.id.settings_switch_googlefit_permission);

        mLabelGlassWater = findViewById(R.id.settings_glass_water_label);
        buttonGlass200 = findViewById(R.id.setting_value_glass_200);
        buttonGlass250 = findViewById(R.id.setting_value_glass_250);
        radioGroupGlass = findViewById(R.id.setting_radiogroup_glass_water);

        termConditionButton = findViewById(R.id.setting_term_condition_button);

        mLabelMonitoring = findViewById(R.id.settings_monitoring_label);
        mSwitchMonitoring = findViewById(R.id.settings_switch_monitoring);
    }

    @Override
    public void googleApiConnectionDelegateStarted() {
    }

    /**
     * Called when a connection started from the switch or from onResume succeeds.
     */
    @Override
    public void googleApiConnectionDelegateSucceed() {
        Toast.makeText(this, R.string.core_Gooogle_Fit_Connection_Succeded, Toast.LENGTH_SHORT).show();
    }

    /**
     * Unchecking the switch fires myListener, which disconnects and sends a ConnectionGoogleFit
     * event, so a failed connection leaves Fit switched off.
     */
    @Override
    public void googleApiConnectionDelegateFailed() {
        mSwitchGooleFit.setChecked(false);
    }
}
