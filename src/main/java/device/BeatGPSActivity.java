/*
 * Lets the user edit the settings of a connected BeatGPS device (speed and heart-rate ranges, lap
 * distance, activity type, hourly chime, phone alert and a daily alarm) and sends them to it.
 * onCreate binds the views first, then getInitialValues loads the stored values from UserProfile
 * and shows them, and only after that is the driver looked up by the MAC passed in the intent. The
 * speed, heart-rate, lap-distance and alarm rows each open a number-picker dialog that edits the
 * shared *Corrente fields directly and restores a snapshot on cancel. The save button writes every
 * value back through UserProfile, builds a BeatGPSSettings and subscribes to the driver's result,
 * going to the main screen on success or showing a toast on failure.
 */
package device;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import bluetooth.driver.GHWDriverBeatGPS;

import it.brilavik.golife.Fonts;
import it.brilavik.golife.GoLifeApplication;
import it.brilavik.golife.R;
import it.brilavik.golife.hardware.GHardwareManager;
import it.brilavik.golife.main.CoreActivity;
import it.brilavik.golife.menu.DevicesActivity;
import it.brilavik.golife.menu.UserProfile;

import java.util.Locale;

import timber.log.Timber;

import utils.Measurements.Distance;
import utils.Measurements.Speed;
import utils.UnitLocale;

/**
 * All edit state lives in the fields below; the dialogs, the switches and the save handler read
 * and write them directly, so a picker's change is in the fields as soon as a wheel moves, before
 * OK is pressed.
 */
public class BeatGPSActivity extends AppCompatActivity {
    private static final String TAG = "BeatGPSActivity";
    private static final String ARGS_INSTANCE_MAC = "mac";

    /**
     * Mirror the six switches: each switch's listener writes its flag, and getInitialValues seeds
     * them from UserProfile before printInitialValues sets the switches.
     */
    private boolean isSpeedEnabled = false;
    private boolean isHeartRateEnabled = false;
    private boolean isLapDistanceEnabled = false;
    private boolean isAlarmEnabled = false;
    private boolean isHourlyChimeEnabled = false;
    private boolean isPhoneAlertEnabled = false;

    /**
     * Picker bounds for the speed dialog in the display unit (km/h or mph), set by
     * defineMinMaxSpeed each time the dialog opens.
     */
    private int mSpeedMin;
    private int mSpeedMax;
    /**
     * Current speed range in the display unit as whole numbers; these defaults are replaced by the
     * stored values in getInitialValues.
     */
    private int mSpeedMinCorrente = 5;
    private int mSpeedMaxCorrente = 20;
    /**
     * Speed objects holding the confirmed range; saveInSharedPreferences stores them as km/h and
     * the save button puts them into BeatGPSSettings. They change only on load or on the speed
     * dialog's OK.
     */
    private Speed spSpeedMin = new Speed();
    private Speed spSpeedMax = new Speed();

    /**
     * Picker bounds for heart rate, taken from the heart-rate zone profile in
     * defineMinMaxHeartRate.
     */
    private int mHeartRateMin;
    private int mHeartRateMax;
    /**
     * Current heart-rate range in bpm, sent to the device as plain ints without conversion.
     */
    private int mHeartRateMinCorrente = 50;
    private int mHeartRateMaxCorrente = 160;

    private int mAlarmHoursMin;
    private int mAlarmHoursMax;
    private int mAlarmMinutesMin;
    private int mAlarmMinutesMax;
    /**
     * Alarm time; the alarm dialog's wheels limit hours to 0–23 and minutes to 0–59.
     */
    private int mAlarmMinutesCorrente = 0;
    private int mAlarmHoursCorrente = 8;

    private Distance mLapDistance;
    /**
     * Index into lapDistanceArray, not a distance; the picker, the labels and save all convert
     * through the array.
     */
    private int mLapDistanceIndexCorrente = 1;
    /**
     * Lap distance choices as text, parsed with Float.valueOf when used; an entry counts as
     * kilometres in metric locales and as miles otherwise, e.g. "2.5" becomes 2500 m or 2.5 miles.
     */
    private static String[] lapDistanceArray = {
            "0.5",
            "1.0",
            "1.5",
            "2.0",
            "2.5",
            "3.0",
            "3.5",
            "4.0",
            "4.5",
            "5.0",
            "10.0",
            "20.0"
    };

    /**
     * 0 means running, 1 cycling; refreshed from the radio buttons in saveInSharedPreferences.
     */
    private int selectedActivityCorrente = 0;

    /**
     * Unit labels of whichever picker dialog was opened last; reassigned on every open.
     */
    private TextView sUnitaMisura;
    private TextView sUnitaMisuraSpeedLeft;

    private Context context;
    private UserProfile userProfile;
    /**
     * Heart-rate zone profile, used only to bound the heart-rate pickers.
     */
    private bluetooth.grafici.charts.data.UserProfile userProfileUcraini;
    private BeatGPSSettings settings; //settings da inviare al device
    /**
     * Recreated by each lockUiOnUiThread call; unlockUiOnUiThread dismisses whichever instance is
     * current.
     */
    private ProgressDialog progressDialog;

    /**
     * Driver of the connected device, resolved from the MAC at the end of onCreate; the save
     * button calls it.
     */
    private GHWDriverBeatGPS driver;

    // Views
    private Toolbar mToolbar;
    private TextView mToolbarTitle;
    private TextView mToolbarLogoIcon;
    //LABELS:
    private TextView mRangeLabel;
    private TextView mSpeedLabel;
    private TextView mHeartRateLabel;
    private TextView mHourlyChimeLabel;
    private TextView mPhoneAlertLabel;
    private TextView mSelectedActivityLabel;
    private TextView mAlarmLabel;
    private TextView mOtherSettingsLabel;
    private TextView mLapSettingsLabel;
    private TextView mLapDistanceLabel;
    //VALUES:
    private TextView mSpeedMinValue;
    private TextView mSpeedMaxValue;
    private TextView mHeartRateMinValue;
    private TextView mHeartRateMaxValue;
    private TextView mLapDistanceValue;
    private TextView mAlarmValue;
    //SWITCHES:
    private SwitchCompat mSpeedSwitch;
    private SwitchCompat mHeartRateSwitch;
    private SwitchCompat mLapDistanceSwitch;
    private SwitchCompat mHourlyChimeSwitch;
    private SwitchCompat mPhoneAlertSwitch;
    private SwitchCompat mAlarmSwitch;
    //RADIOBUTTONS:
    private AppCompatRadioButton mRunningRbtn;
    private AppCompatRadioButton mCyclingRbtn;
    //other views:
    private Button mSaveButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Draws behind the system bars; the insets listener below then pushes the toolbar down by
        // the top inset and the save button up by the bottom inset so neither is covered.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        setContentView(R.layout.activity_beat_gps);
        WindowInsetsControllerCompat windowInsetsController = WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
        // Dark status-bar icons, for a light background behind the edge-to-edge layout.
        if (windowInsetsController != null)
            windowInsetsController.setAppearanceLightStatusBars(true);
        View mainRootView = findViewById(android.R.id.content);
        Toolbar toolbar = findViewById(R.id.device_beat_gps_toolbar);
        Button continueButton = findViewById(R.id.device_beat_gps_save_btn);

        // Runs whenever insets are applied, e.g. after rotation, and overwrites the margins rather
        // than adding to them, so repeated calls don't pile up; returning the insets passes them
        // on to child views.
        ViewCompat.setOnApplyWindowInsetsListener(mainRootView, (v, insets) -> {
            Insets combinedInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) toolbar.getLayoutParams();
            mlp.topMargin = combinedInsets.top;
            toolbar.setLayoutParams(mlp);
            ViewGroup.MarginLayoutParams mlpCont = (ViewGroup.MarginLayoutParams) continueButton.getLayoutParams();
            mlpCont.bottomMargin = combinedInsets.bottom;
            continueButton.setLayoutParams(mlpCont);
            return insets;
        });

        // Application context, used for UserProfile storage, starting activities and toasts.
        context = getApplicationContext();
        // Store for every BeatGPS setting; all reads and writes pass the application context.
        userProfile = new UserProfile();

        Fonts.init(getResources());

        // Order matters: views must be bound before the toolbar, fonts and listeners touch them,
        // and listeners are attached before getInitialValues sets the switches, so each setChecked
        // also runs its listener with the same value.
        getViewsReferences();
        setToolbar();
        setToolbarTitle();
        setFonts();
        setListener();

        getInitialValues();

        // The caller must pass the device MAC under the "mac" extra, and that device must already
        // have a connected driver of the BeatGPS type for the cast to succeed.
        Bundle args = getIntent().getExtras();
        String mac = args.getString(ARGS_INSTANCE_MAC);
        driver = (GHWDriverBeatGPS) GHardwareManager.instance().deviceWithMac(mac).connectedDriver();
        Timber.d("Mac:  %s \ndriver: %s", mac, driver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports this screen name to the app's analytics helper each time the activity comes to
        // the foreground.
        GoLifeApplication.sendFireBaseAnalyticsScreen(this, "DEV.BeatGPS.Settings", null);
    }

    /**
     * Binds the switches to their flags, each value row to its picker dialog, and the save button
     * to the store-and-send flow.
     */
    private void setListener() {
        mSpeedSwitch.setOnCheckedChangeListener((compoundButton, isChecked) -> isSpeedEnabled = isChecked);
        mHeartRateSwitch.setOnCheckedChangeListener((compoundButton, isChecked) -> isHeartRateEnabled = isChecked);
        mLapDistanceSwitch.setOnCheckedChangeListener((compoundButton, isChecked) -> isLapDistanceEnabled = isChecked);
        mHourlyChimeSwitch.setOnCheckedChangeListener((compoundButton, isChecked) -> isHourlyChimeEnabled = isChecked);
        mPhoneAlertSwitch.setOnCheckedChangeListener((compoundButton, isChecked) -> isPhoneAlertEnabled = isChecked);
        mAlarmSwitch.setOnCheckedChangeListener((compoundButton, isChecked) -> isAlarmEnabled = isChecked);

        mSpeedMinValue.setOnClickListener(speedListener);
        mSpeedMaxValue.setOnClickListener(speedListener);
        mHeartRateMinValue.setOnClickListener(heartRateListener);
        mHeartRateMaxValue.setOnClickListener(heartRateListener);
        mLapDistanceValue.setOnClickListener(lapDistanceListener);
        mAlarmValue.setOnClickListener(alarmListener);

        mSaveButton.setOnClickListener(view -> {
            // Shows the non-cancelable spinner first so the screen cannot be edited while the
            // device answers.
            lockUiOnUiThread();
            // Must run before the settings are built: besides storing the values it refreshes
            // selectedActivityCorrente from the radio buttons, which is read a few lines below.
            saveInSharedPreferences();
            // instanzio una distanza in metri
            Distance distance = new Distance(Float.valueOf(lapDistanceArray[mLapDistanceIndexCorrente]) * 1000);
            if (!UnitLocale.isMetric(null))
                // imposto la distanza in miglia
                distance.setMiles(Float.valueOf(lapDistanceArray[mLapDistanceIndexCorrente]));
            boolean speedEnabled = isSpeedEnabled;
            // Passes the Speed objects themselves, so the device gets the last range confirmed
            // with OK in the speed dialog.
            Speed[] speed = {spSpeedMin, spSpeedMax};
            boolean heartRateEnabled = isHeartRateEnabled;
            int[] heartRate = {mHeartRateMinCorrente, mHeartRateMaxCorrente};
            boolean hourlyChimeEnabled = isHourlyChimeEnabled;
            // Collapses any stored value to 0 or 1: 0 stays running, anything else becomes
            // cycling.
            int selectedActivity = selectedActivityCorrente == 0 ? 0 : 1;
            boolean phoneAlertEnabled = isPhoneAlertEnabled;
            boolean alarmEnabled = isAlarmEnabled;
            int[] alarm = {mAlarmHoursCorrente, mAlarmMinutesCorrente};
            settings = new BeatGPSSettings(speedEnabled, speed, heartRateEnabled, heartRate, distance,
                    hourlyChimeEnabled, selectedActivity, phoneAlertEnabled, alarmEnabled, alarm);
            // salvo i settings del BeatGPS sul device connesso
            driver.setSettings(GHardwareManager.instance(), settings).subscribe(isSettingsSaved -> {
                // The driver emits whether the device accepted the settings. On success the
                // spinner goes and the main screen replaces this task; on failure the spinner goes
                // and a toast is shown, leaving the user here to try again.
                if (isSettingsSaved) {
                    unlockUiOnUiThread();
                    startActivity(new Intent(context, CoreActivity.class));
                    // Finishes this activity and those below it with the same affinity, so back
                    // from the main screen does not return here.
                    finishAffinity();
                } else {
                    unlockUiOnUiThread();
                    Toast.makeText(context, getString(R.string.beat_gps_message_error_settings), Toast.LENGTH_SHORT).show();
                }
            });
        });
    }

    /**
     * Writes every edited value through UserProfile. Speeds are stored in km/h whatever the locale
     * and lap distance in metres, so getInitialValues can convert back to the display unit.
     */
    private void saveInSharedPreferences() {
        userProfile.setBeatGpsSpeedEnabled(context, isSpeedEnabled);
        userProfile.setBeatGpsHeartRateEnabled(context, isHeartRateEnabled);
        userProfile.setBeatGpsLapDistanceEnabled(context, isLapDistanceEnabled);
        userProfile.setBeatGpsAlarmEnabled(context, isAlarmEnabled);
        userProfile.setBeatGpsHourlyChimeEnabled(context, isHourlyChimeEnabled);
        userProfile.setBeatGpsPhoneAlertEnabled(context, isPhoneAlertEnabled);
        userProfile.setBeatGpsSpeedMin(context, (float) spSpeedMin.getKmsPerHour());
        userProfile.setBeatGpsSpeedMax(context, (float) spSpeedMax.getKmsPerHour());
        userProfile.setBeatGpsHeartRateMin(context, mHeartRateMinCorrente);
        userProfile.setBeatGpsHeartRateMax(context, mHeartRateMaxCorrente);

        // instanzio una distanza in metri
        Distance distance = new Distance(Float.valueOf(lapDistanceArray[mLapDistanceIndexCorrente]) * 1000);
        if (!UnitLocale.isMetric(null))
            // imposto la distanza in miglia
            distance.setMiles(Float.valueOf(lapDistanceArray[mLapDistanceIndexCorrente]));

        // Stores metres; in imperial locales this is the metre length of the chosen miles, which
        // getIndexFromMeters later maps back to the nearest entry.
        userProfile.setBeatGpsLapDistance(context, distance.getMeters());

        // Read from the radio buttons at save time instead of through a listener: running checked
        // gives 0, otherwise 1.
        selectedActivityCorrente = mRunningRbtn.isChecked() ? 0 : 1;
        userProfile.setBeatGpsSelectedActivity(context, selectedActivityCorrente);

        userProfile.setBeatGpsAlarmHours(context, mAlarmHoursCorrente);
        userProfile.setBeatGpsAlarmMinutes(context, mAlarmMinutesCorrente);
    }

    /**
     * Bounds are in the display unit: 0–80 km/h in metric locales, 0–50 mph otherwise.
     */
    private void defineMinMaxSpeed() {
        mSpeedMin = 0;
        mSpeedMax = UnitLocale.isMetric(null) ? 80 : 50;
    }

    /**
     * Re-reads the zone profile each time the heart-rate dialog opens, so the bounds follow later
     * profile changes: the floor is zone 0's minimum and the ceiling zone 5's maximum.
     */
    private void defineMinMaxHeartRate() {
        userProfileUcraini = userProfile.getHeartRateZonesUserProfile(context);
        mHeartRateMax = userProfileUcraini.getHRZoneMaxValue(5);
        mHeartRateMin = userProfileUcraini.getHRZoneMinValue(0);
    }

    /**
     * Loads every stored value into the fields and then shows them; runs once from onCreate, after
     * the views and listeners exist.
     */
    private void getInitialValues() {
        //getting boolean values from the shared preferences
        isSpeedEnabled = userProfile.getBeatGpsSpeedEnabled(context);
        isHeartRateEnabled = userProfile.getBeatGpsHeartRateEnabled(context);
        isLapDistanceEnabled = userProfile.getBeatGpsLapDistanceEnabled(context);
        isAlarmEnabled = userProfile.getBeatGpsAlarmEnabled(context);
        isHourlyChimeEnabled = userProfile.getBeatGpsHourlyChimeEnabled(context);
        isPhoneAlertEnabled = userProfile.getBeatGpsPhoneAlertEnabled(context);
        //getting speed values from the shared preferences
        spSpeedMin.setKmsPerHour(userProfile.getBeatGpsSpeedMin(context));
        spSpeedMax.setKmsPerHour(userProfile.getBeatGpsSpeedMax(context));
        // Stored speeds are km/h; they are converted to the display unit and rounded for the
        // whole-number pickers, e.g. 20 km/h shown in mph is about 12.4 and becomes 12.
        if (UnitLocale.isMetric(null)) {
            mSpeedMinCorrente = (int) Math.round(spSpeedMin.getKmsPerHour());
            mSpeedMaxCorrente = (int) Math.round(spSpeedMax.getKmsPerHour());
        } else {
            mSpeedMinCorrente = (int) Math.round(spSpeedMin.getMilesPerHour());
            mSpeedMaxCorrente = (int) Math.round(spSpeedMax.getMilesPerHour());
        }
        //getting heart rate values from the shared preferences
        mHeartRateMinCorrente = userProfile.getBeatGpsHeartRateMin(context);
        mHeartRateMaxCorrente = userProfile.getBeatGpsHeartRateMax(context);
        //getting lap distance value from the shared preferences
        mLapDistanceIndexCorrente = getIndexFromMeters(userProfile.getBeatGpsLapDistance(context));
        //getting selected activity from the shared preferences
        selectedActivityCorrente = userProfile.getBeatGpsSelectedActivity(context);
        //getting alarm values from the shared preferences
        mAlarmHoursCorrente = userProfile.getBeatGpsAlarmHours(context);
        mAlarmMinutesCorrente = userProfile.getBeatGpsAlarmMinutes(context);

        // Must follow all the loads above, since it writes these fields into the views.
        printInitialValues();
    }

    /**
     * Pushes the loaded state into the switches, radio buttons and value labels. Lap distance is
     * shown as the array entry itself with one decimal, next to a unit string chosen by locale.
     */
    private void printInitialValues() {
        //  SPEED
        // switch
        mSpeedSwitch.setChecked(isSpeedEnabled);
        // measure
        String measure = UnitLocale.isMetric(null) ?
                this.getString(R.string.workout_in_progress_kmh) :
                this.getString(R.string.workout_in_progress_mph);
        // Whole-number speed plus unit, e.g. "20 km/h".
        printMeasure(mSpeedMinValue, mSpeedMinCorrente, measure);
        printMeasure(mSpeedMaxValue, mSpeedMaxCorrente, measure);
        //  HEART RATE
        // switch
        mHeartRateSwitch.setChecked(isHeartRateEnabled);
        // measure
        measure = this.getString(R.string.workout_in_progress_bpm);
        printMeasure(mHeartRateMinValue, mHeartRateMinCorrente, measure);
        printMeasure(mHeartRateMaxValue, mHeartRateMaxCorrente, measure);
        //  LAP DISTANCE
        // switch
        mLapDistanceSwitch.setChecked(isLapDistanceEnabled);
        // measure
        measure = UnitLocale.isMetric(null) ?
                this.getString(R.string.workout_in_progress_km) :
                this.getString(R.string.workout_in_progress_m);
        // Shows the entry as a float with one decimal in the default locale, e.g. "1.5" or "1,5"
        // depending on the decimal separator.
        printMeasure(mLapDistanceValue, Float.valueOf(lapDistanceArray[mLapDistanceIndexCorrente]), measure);
        //  HOURLY CHIME
        // switch
        mHourlyChimeSwitch.setChecked(isHourlyChimeEnabled);
        //  SELECTED ACTIVITY
        if (selectedActivityCorrente == 0)
            mRunningRbtn.setChecked(true);
        else
            mCyclingRbtn.setChecked(true);
        // switch
        mPhoneAlertSwitch.setChecked(isPhoneAlertEnabled);
        //  ALARM
        // switch
        mAlarmSwitch.setChecked(isAlarmEnabled);
        printMeasure(mAlarmValue, mAlarmHoursCorrente, mAlarmMinutesCorrente);
    }

    /**
     * Maps a stored metre value back to a lapDistanceArray index. Metric needs an exact match
     * against entry × 1000, e.g. 1500 m gives index 2; a value matching no entry also ends at
     * index 2, because each miss overwrites index with 2 and only a match breaks out. Imperial
     * converts with Distance.C_METERS_TO_MILES and picks the nearest entry.
     */
    private static int getIndexFromMeters(float meters) {
        int index = -1;
        if (UnitLocale.isMetric(null)) {
            for (int i = 0; i < lapDistanceArray.length; i++) {
                // Compares the float with the entry's whole metres, so 1000.0 matches "1.0" but
                // any fractional metre misses every entry.
                if (meters == (int) (Float.valueOf(lapDistanceArray[i]) * 1000)) {
                    index = i;
                    break;
                } else
                    index = 2; // opzione di default
            }
        } else {
            float miles = meters / Distance.C_METERS_TO_MILES;
            float temp = Float.MAX_VALUE;
            // Nearest-entry search: if the converted value were 1.2, the gaps would be 0.7, 0.2,
            // 0.3 and so on, giving index 1; on a tie the earlier entry wins because the test is
            // strict.
            for (int i = 0; i < lapDistanceArray.length; i++) {
                float diff = Float.valueOf(lapDistanceArray[i]) - miles;
                if (Math.abs(diff) < temp) {
                    index = i;
                    temp = Math.abs(diff);
                }
            }
        }
        return index;
    }

    /**
     * Posts through runOnUiThread so the save flow can call it from any thread; each call builds a
     * fresh dialog and replaces the previous reference.
     */
    private void lockUiOnUiThread() {
        runOnUiThread(() -> {
            initProgressDialog();
            progressDialog.show();
        });
    }

    /**
     * The null check covers a dismissal that runs before any dialog has been built.
     */
    private void unlockUiOnUiThread() {
        runOnUiThread(() -> {
            if (progressDialog != null)
                progressDialog.dismiss();
        });
    }

    /**
     * Indeterminate spinner with cancelable off, so neither back nor an outside tap closes it;
     * only unlockUiOnUiThread does.
     */
    private void initProgressDialog() {
        progressDialog = new ProgressDialog(this, R.style.LoadingProgressDialogStyle);
        progressDialog.setMessage(this.getString(R.string.beat_gps_message_saving_settings));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
    }

    /**
     * Back goes to the device list when the caller set the "come_from_devices" extra to any
     * non-null value, finishing only this screen; otherwise it opens the main screen and finishes
     * the affinity stack. The default back behaviour is never called.
     */
    @Override
    public void onBackPressed() {
        if (getIntent().getStringExtra("come_from_devices") != null) {
            startActivity(new Intent(context, DevicesActivity.class));
            finish();
        } else {
            startActivity(new Intent(context, CoreActivity.class));
            finishAffinity();
        }
    }

    /**
     * Speed range dialog. Values are picked in the display unit; only OK converts them into
     * spSpeedMin/spSpeedMax, which save sends, while the whole-number fields change live as the
     * wheels move.
     */
    View.OnClickListener speedListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String measure = UnitLocale.isMetric(null) ?
                    getString(R.string.workout_in_progress_kmh) :
                    getString(R.string.workout_in_progress_mph);
            // definisco il valore minimo e massimo
            defineMinMaxSpeed();
            // salvo la selezione attuale
            int[] indexSpeedArray = {mSpeedMinCorrente, mSpeedMaxCorrente};
            // inflo il layout per il numberpicker
            View alertDialogView = getLayoutInflater().inflate(R.layout.number_picker_doppio, null);
            // aggiorno i valori correnti se questi dovessero essere stati modificati
            printMeasure(mSpeedMinValue, mSpeedMinCorrente, measure);
            printMeasure(mSpeedMaxValue, mSpeedMaxCorrente, measure);
            // creo l'alertdialog
            AlertDialog.Builder builder = new AlertDialog.Builder(BeatGPSActivity.this,
                    R.style.AlertDialogStyle);
            builder.setTitle(getResources().getString(R.string.beat_gps_dialog_speed_title));
            // Not cancelable, so the dialog closes only through OK or Cancel, and Cancel always
            // gets the chance to restore the snapshot taken above.
            builder.setView(alertDialogView)
                    .setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.profile_2_positive_button_numberpicker),
                            (dialogInterface, i) -> {
                                // imposto la misura corretta
                                printMeasure(mSpeedMinValue, mSpeedMinCorrente, measure);
                                printMeasure(mSpeedMaxValue, mSpeedMaxCorrente, measure);
                                // e conservo i valori per il comando da inviare al BeatGPS
                                if (UnitLocale.isMetric(null)) {
                                    // Stores the picked whole numbers in the matching unit, e.g.
                                    // 12 mph is about 19.3 km/h once read back as km/h.
                                    spSpeedMin.setKmsPerHour(mSpeedMinCorrente);
                                    spSpeedMax.setKmsPerHour(mSpeedMaxCorrente);
                                } else {
                                    spSpeedMin.setMilesPerHour(mSpeedMinCorrente);
                                    spSpeedMax.setMilesPerHour(mSpeedMaxCorrente);
                                }
                            })
                    .setNegativeButton(getResources().getString(R.string.profile_2_negative_button_numberpicker),
                            (dialogInterface, i) -> {
                                // restituisco i valori precedenti
                                mSpeedMinCorrente = indexSpeedArray[0];
                                // Puts back the values from when the dialog opened, undoing the
                                // live edits made by the wheel listeners.
                                mSpeedMaxCorrente = indexSpeedArray[1];
                            });
            // builder.show() creates and shows the dialog; its views can only be found after that,
            // which is why the lookups and picker setup follow it.
            AlertDialog alertDialog = builder.show();
            // stampo a video l'unità di misura usata
            sUnitaMisuraSpeedLeft = alertDialogView.findViewById(R.id.profile_2_unita_misura_doppio_left);
            sUnitaMisura = alertDialogView.findViewById(R.id.profile_2_unita_misura_doppio_right);
            if (sUnitaMisuraSpeedLeft != null && sUnitaMisura != null) {
                sUnitaMisuraSpeedLeft.setText(measure);
                sUnitaMisura.setText(measure);
            }
            NumberPicker np_left = alertDialog.findViewById(R.id.profile_2_number_picker_doppio_left);
            np_left.setMaxValue(mSpeedMax);
            np_left.setMinValue(mSpeedMin);
            np_left.setValue(mSpeedMinCorrente);
            // Without wrapping, the wheel stops at its ends instead of jumping from max to min.
            np_left.setWrapSelectorWheel(false);
            NumberPicker np_right = alertDialog.findViewById(R.id.profile_2_number_picker_doppio_right);
            np_right.setMaxValue(mSpeedMax);
            np_right.setMinValue(mSpeedMin);
            np_right.setValue(mSpeedMaxCorrente);
            np_right.setWrapSelectorWheel(false);
            // Keeps min ≤ max: moving the left wheel raises the right wheel's floor, e.g. left 5→8
            // makes 8 the lowest right value, and moving the right wheel lowers the left wheel's
            // ceiling. Changing a range can turn wrapping back on, so it is switched off again
            // each time.
            np_left.setOnValueChangedListener((numberPicker, i, i1) -> {
                mSpeedMinCorrente = np_left.getValue();
                mSpeedMaxCorrente = np_right.getValue();
                np_right.setMinValue(mSpeedMinCorrente);
                np_right.setWrapSelectorWheel(false);
            });
            np_right.setOnValueChangedListener((numberPicker, i, i1) -> {
                mSpeedMinCorrente = np_left.getValue();
                mSpeedMaxCorrente = np_right.getValue();
                np_left.setMaxValue(mSpeedMaxCorrente);
                np_left.setWrapSelectorWheel(false);
            });
            // Sizes the window to 80% of the screen width; the second show() comes after the
            // resize.
            reduceDialogSize(alertDialog);
            alertDialog.show();

        }
    };

    /**
     * Heart-rate range dialog, the same two-wheel scheme as speed but in bpm with bounds from the
     * zone profile. OK only refreshes the labels, because save reads mHeartRateMinCorrente and
     * mHeartRateMaxCorrente directly.
     */
    View.OnClickListener heartRateListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String measure = getString(R.string.workout_in_progress_bpm);
            // definisco il valore minimo e massimo
            defineMinMaxHeartRate();
            // salvo la selezione attuale
            int[] indexSpeedArray = {mHeartRateMinCorrente, mHeartRateMaxCorrente};
            // inflo il layout per il numberpicker
            View alertDialogView = getLayoutInflater().inflate(R.layout.number_picker_doppio, null);
            // aggiorno i valori correnti se questi dovessero essere stati modificati
            printMeasure(mHeartRateMinValue, mHeartRateMinCorrente, measure);
            printMeasure(mHeartRateMaxValue, mHeartRateMaxCorrente, measure);
            // creo l'alertdialog
            AlertDialog.Builder builder = new AlertDialog.Builder(BeatGPSActivity.this,
                    R.style.AlertDialogStyle);
            builder.setTitle(getResources().getString(R.string.beat_gps_dialog_heartrate_title));
            builder.setView(alertDialogView)
                    .setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.profile_2_positive_button_numberpicker),
                            ((dialogInterface, i) -> {
                                // imposto la misura corretta
                                printMeasure(mHeartRateMinValue, mHeartRateMinCorrente, measure);
                                printMeasure(mHeartRateMaxValue, mHeartRateMaxCorrente, measure);
                            }))
                    .setNegativeButton(getResources().getString(R.string.profile_2_negative_button_numberpicker),
                            ((dialogInterface, i) -> {
                                // ripristino i valori correnti
                                mHeartRateMinCorrente = indexSpeedArray[0];
                                mHeartRateMaxCorrente = indexSpeedArray[1];
                            }));
            AlertDialog alertDialog = builder.show();
            // stampo a video l'unità di misura usata
            sUnitaMisuraSpeedLeft = alertDialogView.findViewById(R.id.profile_2_unita_misura_doppio_left);
            sUnitaMisura = alertDialogView.findViewById(R.id.profile_2_unita_misura_doppio_right);
            if (sUnitaMisuraSpeedLeft != null && sUnitaMisura != null) {
                sUnitaMisuraSpeedLeft.setText(measure);
                sUnitaMisura.setText(measure);
            }
            NumberPicker np_left = alertDialog.findViewById(R.id.profile_2_number_picker_doppio_left);
            np_left.setMaxValue(mHeartRateMax);
            np_left.setMinValue(mHeartRateMin);
            np_left.setValue(mHeartRateMinCorrente);
            np_left.setWrapSelectorWheel(false);
            NumberPicker np_right = alertDialog.findViewById(R.id.profile_2_number_picker_doppio_right);
            np_right.setMaxValue(mHeartRateMax);
            np_right.setMinValue(mHeartRateMin);
            np_right.setValue(mHeartRateMaxCorrente);
            np_right.setWrapSelectorWheel(false);
            // Same cross-limiting as the speed wheels: the left value sets the right floor, the
            // right value sets the left ceiling.
            np_left.setOnValueChangedListener((numberPicker, i, i1) -> {
                mHeartRateMinCorrente = np_left.getValue();
                mHeartRateMaxCorrente = np_right.getValue();
                np_right.setMinValue(mHeartRateMinCorrente);
                np_right.setWrapSelectorWheel(false);
            });
            np_right.setOnValueChangedListener((numberPicker, i, i1) -> {
                mHeartRateMinCorrente = np_left.getValue();
                mHeartRateMaxCorrente = np_right.getValue();
                np_left.setMaxValue(mHeartRateMaxCorrente);
                np_left.setWrapSelectorWheel(false);
            });
            reduceDialogSize(alertDialog);
            alertDialog.show();
        }
    };

    /**
     * Lap distance dialog with one wheel whose positions are array indexes, labelled through
     * setDisplayedValues with the entry strings.
     */
    View.OnClickListener lapDistanceListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Held in a one-element array so the OK lambda can replace the entry, since captured
            // locals must be effectively final.
            String[] lapDistance = {lapDistanceArray[mLapDistanceIndexCorrente]};
            String measure = UnitLocale.isMetric(null) ?
                    getString(R.string.workout_in_progress_km) :
                    getString(R.string.workout_in_progress_m);
            // salvo la selezione attuale
            int[] indexLapDistanceArray = {mLapDistanceIndexCorrente};
            // inflo il layout per il numberpicker
            View alertDialogView = getLayoutInflater().inflate(R.layout.number_picker_singolo, null);
            // aggiorno i valori correnti se questi dovessero essere stati modificati
            printMeasure(mLapDistanceValue, Float.valueOf(lapDistance[0]), measure);
            // creo l'alertdialog
            AlertDialog.Builder builder = new AlertDialog.Builder(BeatGPSActivity.this,
                    R.style.AlertDialogStyle);
            builder.setTitle(getResources().getString(R.string.beat_gps_dialog_lap_distance_title));
            builder.setView(alertDialogView)
                    .setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.profile_2_positive_button_numberpicker),
                            ((dialogInterface, i) -> {
                                // imposto la misura corretta
                                lapDistance[0] = lapDistanceArray[mLapDistanceIndexCorrente];
                                // Re-reads the entry from the index the wheel left in
                                // mLapDistanceIndexCorrente before printing it.
                                printMeasure(mLapDistanceValue, Float.valueOf(lapDistance[0]), measure);
                            }))
                    .setNegativeButton(getResources().getString(R.string.profile_2_negative_button_numberpicker),
                            ((dialogInterface, i) -> {
                                // ripristino i valori correnti
                                mLapDistanceIndexCorrente = indexLapDistanceArray[0];
                            }));
            AlertDialog alertDialog = builder.show();
            // stampo a video l'unità di misura usata
            sUnitaMisura = alertDialogView.findViewById(R.id.profile_2_unita_misura_singolo);
            if (sUnitaMisura != null)
                sUnitaMisura.setText(measure);
            NumberPicker np = alertDialog.findViewById(R.id.profile_2_number_picker_singolo);
            // Range 0..11 for the twelve entries; setDisplayedValues needs at least as many
            // strings as the range spans, which the array provides.
            np.setMaxValue(lapDistanceArray.length - 1);
            np.setMinValue(0);
            np.setValue(mLapDistanceIndexCorrente);
            np.setDisplayedValues(lapDistanceArray);
            // Only the index is stored; save and the labels convert it back through
            // lapDistanceArray.
            np.setOnValueChangedListener((numberPicker, i, i1) -> mLapDistanceIndexCorrente = np.getValue());
            reduceDialogSize(alertDialog);
            alertDialog.show();
        }
    };

    /**
     * Alarm time dialog: hours on the left, minutes on the right, both zero-padded. OK also turns
     * the alarm switch on; Cancel restores the time but leaves the switch as it was.
     */
    View.OnClickListener alarmListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Shows wheel numbers with two digits, e.g. 7 as "07".
            NumberPicker.Formatter formatter = value -> String.format(Locale.getDefault(), "%02d", value);
            // salvo la selezione attuale
            int[] indexAlarmArray = {mAlarmHoursCorrente, mAlarmMinutesCorrente};
            // inflo il layout per il numberpicker
            View alertDialogView = getLayoutInflater().inflate(R.layout.number_picker_doppio, null);
            // aggiorno i valori correnti se questi dovessero essere stati modificati
            printMeasure(mAlarmValue, mAlarmHoursCorrente, mAlarmMinutesCorrente);
            // creo l'alertdialog
            AlertDialog.Builder builder = new AlertDialog.Builder(BeatGPSActivity.this,
                    R.style.AlertDialogStyle);
            builder.setTitle(getResources().getString(R.string.beat_gps_dialog_alarm_title));
            builder.setView(alertDialogView)
                    .setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.profile_2_positive_button_numberpicker),
                            ((dialogInterface, i) -> {
                                // imposto la misura corretta
                                printMeasure(mAlarmValue, mAlarmHoursCorrente, mAlarmMinutesCorrente);
                                // Sets the flag directly and through the switch, whose listener
                                // writes the same value again.
                                isAlarmEnabled = true;
                                mAlarmSwitch.setChecked(isAlarmEnabled);
                            }))
                    .setNegativeButton(getResources().getString(R.string.profile_2_negative_button_numberpicker),
                            ((dialogInterface, i) -> {
                                // ripristino i valori correnti
                                mAlarmHoursCorrente = indexAlarmArray[0];
                                mAlarmMinutesCorrente = indexAlarmArray[1];
                            }));
            AlertDialog alertDialog = builder.show();
            // stampo a video l'unità di misura usata
            sUnitaMisuraSpeedLeft = alertDialogView.findViewById(R.id.profile_2_unita_misura_doppio_left);
            sUnitaMisura = alertDialogView.findViewById(R.id.profile_2_unita_misura_doppio_right);
            if (sUnitaMisuraSpeedLeft != null && sUnitaMisura != null) {
                sUnitaMisuraSpeedLeft.setText("h");
                sUnitaMisura.setText("m");
            }
            NumberPicker np_left = alertDialog.findViewById(R.id.profile_2_number_picker_doppio_left);
            // Fixed ranges of 0–23 and 0–59, unlike speed and heart rate; these wheels do not
            // limit each other.
            np_left.setMaxValue(23);
            np_left.setMinValue(0);
            np_left.setValue(mAlarmHoursCorrente);
            np_left.setFormatter(formatter);
            NumberPicker np_right = alertDialog.findViewById(R.id.profile_2_number_picker_doppio_right);
            np_right.setMaxValue(59);
            np_right.setMinValue(0);
            np_right.setValue(mAlarmMinutesCorrente);
            np_right.setFormatter(formatter);
            // Both listeners record both wheels, so either change leaves the fields matching what
            // is shown.
            np_left.setOnValueChangedListener((numberPicker, i, i1) -> {
                mAlarmHoursCorrente = np_left.getValue();
                mAlarmMinutesCorrente = np_right.getValue();
            });
            np_right.setOnValueChangedListener((numberPicker, i, i1) -> {
                mAlarmHoursCorrente = np_left.getValue();
                mAlarmMinutesCorrente = np_right.getValue();
            });
            reduceDialogSize(alertDialog);
            alertDialog.show();
        }
    };

    /**
     * Whole number plus unit, e.g. 20 and "km/h" give "20 km/h".
     */
    private void printMeasure(TextView editText, int value, String measure) {
        editText.setText(String.valueOf(value).concat(" ").concat(measure));
    }

    /**
     * One decimal in the device locale, e.g. 1.5 gives "1.5 km", or "1,5 km" where the comma is
     * the decimal separator.
     */
    private void printMeasure(TextView editText, float value, String measure) {
        editText.setText(String.format(Locale.getDefault(), "%.1f %s", value, measure));
    }

    /**
     * 24-hour time with two-digit fields, e.g. 8 and 5 give "08:05".
     */
    private void printMeasure(TextView editText, int hh, int mm) {
        editText.setText(String.format(Locale.getDefault(), "%02d:%02d", hh, mm));
    }

    // Metodo usato per ridurre la dimensione del dialog
    private void reduceDialogSize(AlertDialog alertDialog) {
        // Window width becomes 80% of the display width, e.g. 1080 px gives 864 px; height follows
        // the content and the window is centred.
        Window window = alertDialog.getWindow();
        Point size = new Point();
        Display display = window.getWindowManager().getDefaultDisplay();
        display.getSize(size);
        int width = size.x;
        window.setLayout((int) (width * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
    }

    /**
     * Uses the layout's Toolbar as the action bar and hides its built-in title, because the title
     * is shown in the separate TextView filled by setToolbarTitle.
     */
    private void setToolbar() {
        /**
         *  Inizializzo la Toolbar
         */
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            /**
             *  Rimuovo il titolo per default dalla Toolbar
             *  e imposto l'icona della Toolbar trasparente
             */
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setIcon(android.R.color.transparent);
        }
    }

    // setta il titolo della toolbar
    public void setToolbarTitle() {
        // Upper-cases with the default locale.
        mToolbarTitle.setText(
                getResources().getString(R.string.beat_gps_title).toUpperCase());
    }

    // setta il titolo della toolbar passando in ingresso una stringa
    public void setToolbarTitle(String string) {
        // The caller must pass a non-null string, since it is upper-cased directly.
        mToolbarTitle.setText(string.toUpperCase());
    }

    /**
     * Relies on Fonts.init having run in onCreate. Row labels use the medium font, section headers
     * and values the light one, the toolbar title the regular one and the logo the icon font.
     */
    private void setFonts() {
        Typeface typeface_iconic = Fonts.getIconicFont();
        Typeface typeface_regular = Fonts.getRegularFont();
        Typeface typeface_medium = Fonts.getMediumFont();
        Typeface typeface_light = Fonts.getLightFont();

        mToolbarTitle.setTypeface(typeface_regular);
        mToolbarLogoIcon.setTypeface(typeface_iconic);

        mRangeLabel.setTypeface(typeface_light);

        mSpeedLabel.setTypeface(typeface_medium);
        mSpeedMinValue.setTypeface(typeface_light);
        mSpeedMaxValue.setTypeface(typeface_light);

        mHeartRateLabel.setTypeface(typeface_medium);
        mHeartRateMinValue.setTypeface(typeface_light);
        mHeartRateMaxValue.setTypeface(typeface_light);

        mLapSettingsLabel.setTypeface(typeface_light);
        mLapDistanceLabel.setTypeface(typeface_medium);
        mLapDistanceValue.setTypeface(typeface_light);

        mOtherSettingsLabel.setTypeface(typeface_light);
        mHourlyChimeLabel.setTypeface(typeface_medium);
        mSelectedActivityLabel.setTypeface(typeface_medium);
        mPhoneAlertLabel.setTypeface(typeface_medium);
        mAlarmLabel.setTypeface(typeface_medium);
        mAlarmValue.setTypeface(typeface_light);
    }

    // metodo richiamato all'interno dell'onCreate che recupera i riferimenti alle view
    private void getViewsReferences() {
        // Must be the first setup step in onCreate, since every other helper and getInitialValues
        // dereferences these fields; the toolbar and save button are also looked up separately in
        // onCreate for the insets listener.
        mToolbar = findViewById(R.id.device_beat_gps_toolbar);
        mToolbarTitle = findViewById(R.id.device_beat_gps_toolbar_title);
        mToolbarLogoIcon = findViewById(R.id.device_beat_gps_toolbar_logo_icon);
        // labels:
        mRangeLabel = findViewById(R.id.device_beat_gps_range);
        mLapSettingsLabel = findViewById(R.id.device_beat_lap_settings);
        mOtherSettingsLabel = findViewById(R.id.device_beat_gps_other_settings);
        mSpeedLabel = findViewById(R.id.beat_gps_speed_label);
        mSpeedMinValue = findViewById(R.id.beat_gps_speed_value_min);
        mSpeedMaxValue = findViewById(R.id.beat_gps_speed_value_max);
        mHeartRateLabel = findViewById(R.id.beat_gps_heart_rate_label);
        mHeartRateMinValue = findViewById(R.id.beat_gps_heart_rate_value_min);
        mHeartRateMaxValue = findViewById(R.id.beat_gps_heart_rate_value_max);
        mLapDistanceLabel = findViewById(R.id.beat_gps_lap_settings_label);
        mLapDistanceValue = findViewById(R.id.beat_gps_lap_settings_value);
        mHourlyChimeLabel = findViewById(R.id.beat_gps_hourly_chime_label);
        mSelectedActivityLabel = findViewById(R.id.beat_gps_selected_activity_label);
        mPhoneAlertLabel = findViewById(R.id.beat_gps_phone_alert_label);
        mAlarmLabel = findViewById(R.id.beat_gps_alarm_label);
        mAlarmValue = findViewById(R.id.beat_gps_alarm_value);
        // switches:
        mSpeedSwitch = findViewById(R.id.beat_gps_speed_switch);
        mHeartRateSwitch = findViewById(R.id.beat_gps_heart_rate_switch);
        mLapDistanceSwitch = findViewById(R.id.beat_gps_lap_distance_switch);
        mHourlyChimeSwitch = findViewById(R.id.beat_gps_hourly_chime_switch);
        mPhoneAlertSwitch = findViewById(R.id.beat_gps_phone_alert_switch);
        mAlarmSwitch = findViewById(R.id.beat_gps_alarm_switch);
        // radiobuttons:
        mRunningRbtn = findViewById(R.id.beat_gps_running_radiobutton);
        mCyclingRbtn = findViewById(R.id.beat_gps_cycling_radiobutton);
        mSaveButton = findViewById(R.id.device_beat_gps_save_btn);
    }

}
