/*
 * Shows and edits the swim watch goal settings: one goal type (calorie, tempo or strokes) and a
 * pool size. onCreateView inflates the layout, looks up the views and sets fonts, and each
 * onResume reloads every value from UserProfile into the radio buttons, seekbars, labels and the
 * fields below, then attaches listeners. The goal type is written to UserProfile as soon as a
 * radio button changes, but seekbar changes stay only in the fields until the host calls
 * saveSharedPrefs. That method stores the fields and, when the watch is owned, visible and
 * connected, asks its driver to save the profile and settings, reporting the outcome through a
 * callback.
 */
package device;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import bluetooth.driver.annotations.DeviceProfileId;

import it.brilavik.golife.Fonts;
import it.brilavik.golife.GoLifeApplication;
import it.brilavik.golife.R;
import it.brilavik.golife.hardware.GHWDeviceHandle;
import it.brilavik.golife.hardware.GHardwareManager;
import it.brilavik.golife.hardware.swim.GHWBeatSwimDriver;
import it.brilavik.golife.menu.UserProfile;

import java.util.Locale;

import org.joda.time.LocalTime;

import rx.functions.Action1;

import timber.log.Timber;

import utils.DateTimeManager;
import utils.Measurements.UnitsConverter;
import utils.UnitLocale;

/**
 * The host must be a BeatSwimActivity, because saveSharedPrefs casts getActivity() to that type to
 * lock and unlock the UI.
 */
public class BeatSwimSettingsFragment extends Fragment {

    /**
     * These strings are stored by setBeatSwimGoalType and matched in configRadioButtonsGoalType.
     * Changing one makes values already saved under the old string fall into the default branch.
     */
    public static final String GOAL_TYPE_CALORIE = "calorie";
    public static final String GOAL_TYPE_TEMPO = "tempo";
    public static final String GOAL_TYPE_STROKES = "strokes";

    /**
     * newInstance stores its int argument in the fragment's Bundle under this key.
     */
    public static final String ARGS_INSTANCE = "data";

    /**
     * This is the application context taken in onCreateView and used for every UserProfile call
     * and color lookup. It stays null until onCreateView runs.
     */
    private Context context;

    private TextView mGoalTypeTv;
    private RadioButton mGoalTypeCalorie;
    private RadioButton mGoalTypeTempo;
    private RadioButton mGoalTypeStrokes;
    private RadioGroup mGoalTypeRadioGroup;

    private LinearLayout mCalorieLayout;
    private LinearLayout mTempoLayout;
    private LinearLayout mStrokesLayout;

    private TextView mCalorieTv;
    private TextView mCalorieValue;
    private SeekBar mCalorieSeekbar;

    private TextView mTempoTv;
    private TextView mTempoValue;
    private SeekBar mTempoSeekbar;

    private TextView mStrokesTv;
    private TextView mStrokesValue;
    private SeekBar mStrokesSeekbar;

    private LinearLayout mPoolSizeLayoutMeters;
    private LinearLayout mPoolSizeLayoutFeet;
    private TextView mPoolSizeTv;
    private TextView mPoolSizeValue;
    private SeekBar mPoolSizeSeekbar;

    private TextView mSistema;
    private TextView mSistemaDeviceNameTv;
    private TextView mSistemaDeviceNameValue;
    private TextView mSistemaVersionTv;
    private TextView mSistemaVersionValue;

    // these vars get stored in shared prefs by saveSharedPrefs
    private int mCalorieGoal;
    /**
     * After any seekbar change, the calorie, strokes and pool size progress fields equal their
     * goal fields, because each listener assigns both from the same snapped value. They are still
     * stored as separate preferences.
     */
    private int mCalorieGoalProgress;
    /**
     * This goal is in minutes. mTempoGoalProgress is a step index with 5 minutes per step, so the
     * two differ.
     */
    private int mTempoGoal;
    private int mTempoGoalProgress;
    private int mStrokesGoal;
    private int mStrokesGoalProgress;
    private int mPoolSize;
    private int mPoolSizeProgress;

    /**
     * A new instance is created in each onCreateView. Every get and set call passes context
     * explicitly.
     */
    private UserProfile userProfile;


    public BeatSwimSettingsFragment() {
        // Required empty public constructor
    }

    /**
     * The int goes into the arguments Bundle, because Android recreates fragments through the
     * empty constructor and arguments survive that.
     */
    public static BeatSwimSettingsFragment newInstance(int data) {
        Bundle args = new Bundle();
        args.putInt(ARGS_INSTANCE, data);
        BeatSwimSettingsFragment fragment = new BeatSwimSettingsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_beat_swim_settings, container, false);

        context = getActivity().getApplicationContext();
        userProfile = new UserProfile();

        // Fonts must be initialised before setFonts reads typefaces from it.
        Fonts.init(getResources());

        // View references must be filled before setFonts here and before the config methods run in
        // onResume. Otherwise those methods dereference null fields.
        getViewsReferences(view);
        setFonts();

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The screen name is reported on every resume, not only when the fragment is first
        // created.
        GoLifeApplication.sendFireBaseAnalyticsScreen(getActivity(), "DEV.BeatSwim.Settings", null);

        // Each config call rereads the stored values. Any seekbar change not yet written by
        // saveSharedPrefs is replaced by the stored value on every resume.
        configRadioButtonsGoalType();
        configSeekbarCalorieGoal();
        configSeekbarTempoGoal();
        configSeekbarStrokesGoal();
        configSeekbarPoolSize();
        setSeekBarColor();


        // The profile id comes from the DeviceProfileId annotation on GHWBeatSwimDriver.
        // getAnnotation returns null when the annotation is absent, so the class must keep it.
        GHWDeviceHandle watchHandler = GHardwareManager.instance().getHandleOfOwnedDeviceWithProfileId(GHWBeatSwimDriver.class.getAnnotation(DeviceProfileId.class).value());

        // This only warns; the settings stay editable and saveSharedPrefs still stores them
        // without a device.
        if (watchHandler == null || !watchHandler.isVisible()) {
            Toast.makeText(getActivity(), getString(R.string.swimming_settings_need_device), Toast.LENGTH_SHORT).show();
        }
    }


    private void configRadioButtonsGoalType() {
        String goalType = userProfile.getBeatSwimGoalType(context);

        // A switch on a String throws NullPointerException for null, so the profile must return a
        // non-null goal type.
        switch (goalType) {
            case GOAL_TYPE_CALORIE:
                mCalorieLayout.setVisibility(View.VISIBLE);
                mTempoLayout.setVisibility(View.GONE);
                mStrokesLayout.setVisibility(View.GONE);
                mGoalTypeCalorie.setChecked(true);
                break;
            case GOAL_TYPE_TEMPO:
                mCalorieLayout.setVisibility(View.GONE);
                mTempoLayout.setVisibility(View.VISIBLE);
                mStrokesLayout.setVisibility(View.GONE);
                mGoalTypeTempo.setChecked(true);
                break;
            case GOAL_TYPE_STROKES:
                mCalorieLayout.setVisibility(View.GONE);
                mTempoLayout.setVisibility(View.GONE);
                mStrokesLayout.setVisibility(View.VISIBLE);
                mGoalTypeStrokes.setChecked(true);
                break;
            // An unknown stored string checks the calorie button but leaves the three layouts with
            // whatever visibility they already have.
            default:
                mGoalTypeCalorie.setChecked(true);
                break;
        }

        // The listener is attached after setChecked above, so on the first resume the initial
        // check does not write back to the profile. Later changes are saved at once, unlike
        // seekbar values.
        mGoalTypeRadioGroup.setOnCheckedChangeListener((radioGroup, checkedButtonId) -> {
            // Only the three radio button ids are handled; any other id changes nothing.
            switch (checkedButtonId) {
                case R.id.swim_settings_goal_calorie_radiobutton:
                    mCalorieLayout.setVisibility(View.VISIBLE);
                    mTempoLayout.setVisibility(View.GONE);
                    mStrokesLayout.setVisibility(View.GONE);
                    userProfile.setBeatSwimGoalType(context, GOAL_TYPE_CALORIE);
                    break;
                case R.id.swim_settings_goal_tempo_radiobutton:
                    mCalorieLayout.setVisibility(View.GONE);
                    mTempoLayout.setVisibility(View.VISIBLE);
                    mStrokesLayout.setVisibility(View.GONE);
                    userProfile.setBeatSwimGoalType(context, GOAL_TYPE_TEMPO);
                    break;
                case R.id.swim_settings_goal_strokes_radiobutton:
                    mCalorieLayout.setVisibility(View.GONE);
                    mTempoLayout.setVisibility(View.GONE);
                    mStrokesLayout.setVisibility(View.VISIBLE);
                    userProfile.setBeatSwimGoalType(context, GOAL_TYPE_STROKES);
                    break;
            }
        });
    }


    /**
     * Init seekbar with progress goal.
     * Calorie target can be changed only with steps of 50, so in onProgressChanged
     * the progress is brought down to a multiple of 50 and the displayed value is updated.
     */
    private void configSeekbarCalorieGoal() {
        // init mCalorieGoal and init textview with current value
        mCalorieGoal = userProfile.getBeatSwimCalorieGoal(context);
        // Progress and goal are read as separate preferences, so the thumb position and the shown
        // number come from different stored values.
        mCalorieGoalProgress = userProfile.getBeatSwimCalorieGoalProgress(context);
        mCalorieValue.setText(String.valueOf(mCalorieGoal));
        // This is set before the listener below is attached, so on the first resume it does not
        // run the snapping code.
        mCalorieSeekbar.setProgress(mCalorieGoalProgress);

        mCalorieSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {

                // i / 50 is integer division, so Math.round receives a whole number and the result
                // is floored, not rounded: 149 gives 2 and then 100, while 150 stays 150.
                i = Math.round(i / 50) * 50;
                // This moves the thumb to the snapped value and may re-enter this listener with
                // it. A multiple of 50 snaps to itself, so the nested pass sets the same number.
                seekBar.setProgress(i);

                // For calories, goal and progress are the same number: progress 100 means a goal
                // of 100.
                mCalorieGoal = i;
                mCalorieGoalProgress = i;

                mCalorieValue.setText(String.valueOf(mCalorieGoal));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

    }


    /**
     * Set tempo goal with seekbar.
     * Each progress step is 5 minutes.
     */
    private void configSeekbarTempoGoal() {
        // mTempoGoal holds minutes and is converted to a LocalTime only to build the label.
        mTempoGoal = userProfile.getBeatSwimTimeGoal(context);
        mTempoGoalProgress = userProfile.getBeatSwimTimeGoalProgress(context);

        LocalTime time = DateTimeManager.getLocalTimeFromMinutes(mTempoGoal);
        // Two-digit padding shows 1 hour 5 minutes as 01:05.
        String tempoGoalFormatted = String.format(Locale.getDefault(), "%02d:%02d", time.getHourOfDay(), time.getMinuteOfHour());

        mTempoValue.setText(tempoGoalFormatted);
        mTempoSeekbar.setProgress(mTempoGoalProgress);

        mTempoSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

                // Each step is 5 minutes: progress 27 gives 135 minutes.
                float totalMinutes = i * 5.0F;

                // 135 minutes gives hour 2 and minutes 15, shown as 02:15 below.
                int hour = (int) (totalMinutes / 60);
                // A total of 24 hours or more wraps the hour to 0. Progress 288 gives 1440 minutes
                // and hour 24, which becomes 00:00, while the minutes still come from
                // totalMinutes.
                hour = hour >= 24 ? 0 : hour;
                int minutes = (int) (totalMinutes % 60);

                // The goal is rebuilt from the wrapped hour and the minutes, so it follows the
                // label rather than totalMinutes. Unlike the other bars, the tempo bar is not
                // snapped, and every progress value is kept.
                mTempoGoal = (int) DateTimeManager.getMinutesFromHoursMinutes(hour, minutes);
                Timber.d("hour: %s  minutes: %s totalMin: %s", hour, minutes, totalMinutes);

                String tempoGoalFormatted = String.format(Locale.getDefault(), "%02d:%02d", hour, minutes);
                mTempoValue.setText(tempoGoalFormatted);

                // Progress keeps the raw step index, so a later resume puts the thumb at the same
                // position while the goal stays in minutes.
                mTempoGoalProgress = i;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * This mirrors the calorie setup: goal and progress are read from the profile first, and after
     * that the listener sets both to the same snapped number.
     */
    private void configSeekbarStrokesGoal() {
        // strokes: steps of 100

        mStrokesGoal = userProfile.getBeatSwimStrokesGoal(context);
        mStrokesGoalProgress = userProfile.getBeatSwimStrokesGoalProgress(context);
        mStrokesValue.setText(String.valueOf(mStrokesGoal));
        mStrokesSeekbar.setProgress(mStrokesGoalProgress);

        mStrokesSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {

                // Integer division floors before rounding: 250 becomes 200 and 199 becomes 100.
                i = Math.round(i / 100) * 100;
                // The nested pass from setProgress receives the multiple of 100 and leaves it
                // unchanged.
                seekBar.setProgress(i);

                mStrokesGoal = i;
                mStrokesGoalProgress = i;

                mStrokesValue.setText(String.valueOf(mStrokesGoal));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }


    /**
     * measurement unit: meters/feet
     * pool size changes with steps of 5
     */
    private void configSeekbarPoolSize() {

        // in base a Unit Locale metri/piedi cambiano visualizzazione
        if (UnitLocale.isMetric(null)) {
            // Exactly one of the two pool size layouts is visible, depending on isMetric.
            mPoolSizeLayoutMeters.setVisibility(View.VISIBLE);
            mPoolSizeLayoutFeet.setVisibility(View.GONE);
        } else {
            mPoolSizeLayoutMeters.setVisibility(View.GONE);
            mPoolSizeLayoutFeet.setVisibility(View.VISIBLE);
        }

        // mPoolSize is the same integer whichever unit is shown; only the label text depends on
        // the locale.
        mPoolSize = userProfile.getBeatSwimPoolSize(context);
        mPoolSizeProgress = userProfile.getBeatSwimPoolSizeProgress(context);

        // init textview and progress with locally stored value
        mPoolSizeValue.setText(UnitLocale.isMetric(null) ? String.valueOf(mPoolSize) : UnitsConverter.getFormattedFeetDistance(mPoolSize));
        mPoolSizeSeekbar.setProgress(mPoolSizeProgress);

        mPoolSizeSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {

                // This floors to a multiple of 5: 37 becomes 35 and 4 becomes 0.
                i = Math.round(i / 5) * 5;
                seekBar.setProgress(i);

                mPoolSize = i;
                mPoolSizeProgress = i;

                // In metric the number itself is shown. Otherwise UnitsConverter formats
                // mPoolSize, while the stored value stays the same integer.
                mPoolSizeValue.setText(UnitLocale.isMetric(null) ? String.valueOf(mPoolSize) : UnitsConverter.getFormattedFeetDistance(mPoolSize));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });


    }


    /**
     * Init GoLife app internal storage with progress chosen by user: calorie/tempo/strokes goal, pool size
     * Init swim watch system with same value chosen by user
     */
    public void saveSharedPrefs(Action1<Boolean> completion) {

        // save on internalStorage and send to swim
        userProfile.setBeatSwimCaloriesGoal(context, mCalorieGoal);
        // All eight values go into UserProfile before the device call, even when no watch is
        // reachable. So completion(false) still follows a local save.
        userProfile.setBeatSwimCaloriesGoalProgress(context, mCalorieGoalProgress);
        userProfile.setBeatSwimTimeGoal(context, mTempoGoal);
        userProfile.setBeatSwimTimeGoalProgress(context, mTempoGoalProgress);
        userProfile.setBeatSwimStrokesGoal(context, mStrokesGoal);
        userProfile.setBeatSwimStrokesGoalProgress(context, mStrokesGoalProgress);
        userProfile.setBeatSwimPoolSize(context, mPoolSize);
        userProfile.setBeatSwimPoolSizeProgress(context, mPoolSizeProgress);

        // send to swimwatch right away...
        GHWDeviceHandle watchHandler = GHardwareManager.instance().getHandleOfOwnedDeviceWithProfileId(GHWBeatSwimDriver.class.getAnnotation(DeviceProfileId.class).value());

        // driver is assigned inside the condition, so it is set only when the handle exists, is
        // visible and has a connected driver. The lambdas can capture it because it is definitely
        // assigned there and never reassigned.
        GHWBeatSwimDriver driver;
        // connectedDriver() is cast to GHWBeatSwimDriver, so the handle found by this profile id
        // must carry that driver type.
        if (watchHandler != null && watchHandler.isVisible() && (driver = (GHWBeatSwimDriver)watchHandler.connectedDriver()) != null) {

            // This cast requires the host activity to be a BeatSwimActivity.
            BeatSwimActivity ctx = (BeatSwimActivity)getActivity();
            // The work below is posted to the UI thread, so in this branch completion is delivered
            // on the UI thread whichever thread called saveSharedPrefs.
            ctx.runOnUiThread(() -> {
                ctx.lockUi(); // lock the UI and engage the scanner while the settings are sent
                // The engagement is released only in the driver callback, so the scanner stays
                // engaged and the UI locked until that callback runs.
                GHardwareManager.ScannerEgagement engagement = GHardwareManager.instance().engageScanner();
                // The callback value ret is not passed on: completion receives true once the
                // driver calls back, whatever ret holds.
                driver.saveUserProfileAndSettings(ret -> {
                    ctx.runOnUiThread(() -> {
                        // Unlock and release run on the UI thread, pairing with lockUi and
                        // engageScanner above.
                        ctx.unlockUi();
                        engagement.release();
                        completion.call(true);
                    });
                });
            });
        }
        else {
            // Without a visible, connected watch, completion runs synchronously on the caller's
            // thread.
            completion.call(false);
        }
    }


    /**
     * MULTIPLY blends the green into each track's own colors, while SRC_IN paints each thumb light
     * grey inside its shape. The same pair is applied to all four seekbars on every resume.
     */
    private void setSeekBarColor() {

        int color = ContextCompat.getColor(context, R.color.colorGlobalGreen);
        PorterDuffColorFilter filter = new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY);
        mCalorieSeekbar.getProgressDrawable().setColorFilter(filter);

        color = ContextCompat.getColor(context, R.color.colorGlobalLightGrey);
        filter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN);
        mCalorieSeekbar.getThumb().setColorFilter(filter);

        color = ContextCompat.getColor(context, R.color.colorGlobalGreen);
        filter = new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY);
        mTempoSeekbar.getProgressDrawable().setColorFilter(filter);

        color = ContextCompat.getColor(context, R.color.colorGlobalLightGrey);
        filter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN);
        mTempoSeekbar.getThumb().setColorFilter(filter);

        color = ContextCompat.getColor(context, R.color.colorGlobalGreen);
        filter = new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY);
        mStrokesSeekbar.getProgressDrawable().setColorFilter(filter);

        color = ContextCompat.getColor(context, R.color.colorGlobalLightGrey);
        filter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN);
        mStrokesSeekbar.getThumb().setColorFilter(filter);

        color = ContextCompat.getColor(context, R.color.colorGlobalGreen);
        filter = new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY);
        mPoolSizeSeekbar.getProgressDrawable().setColorFilter(filter);

        color = ContextCompat.getColor(context, R.color.colorGlobalLightGrey);
        filter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN);
        mPoolSizeSeekbar.getThumb().setColorFilter(filter);
    }


    /**
     * themeregular holds the medium font and is used for labels and values. The system header gets
     * the light font, and its two values get the regular font.
     */
    private void setFonts() {
        Typeface themeregular = Fonts.getMediumFont();
        Typeface lightFont = Fonts.getLightFont();
        Typeface regularFont = Fonts.getRegularFont();

        mGoalTypeTv.setTypeface(themeregular);
        mCalorieTv.setTypeface(themeregular);
        mCalorieValue.setTypeface(themeregular);
        mTempoTv.setTypeface(themeregular);
        mTempoValue.setTypeface(themeregular);
        mStrokesTv.setTypeface(themeregular);
        mStrokesValue.setTypeface(themeregular);
        mPoolSizeTv.setTypeface(themeregular);
        mPoolSizeValue.setTypeface(themeregular);

        mSistema.setTypeface(lightFont);
        mSistemaDeviceNameTv.setTypeface(themeregular);
        mSistemaDeviceNameValue.setTypeface(regularFont);
        mSistemaVersionTv.setTypeface(themeregular);
        mSistemaVersionValue.setTypeface(regularFont);
    }


    /**
     * Each cast assumes the id in fragment_beat_swim_settings is that widget type. An id absent
     * from the layout leaves its field null.
     */
    private void getViewsReferences(View view) {
        // main settings/goal layout
        mGoalTypeTv = (TextView) view.findViewById(R.id.swim_settings_goal_type_tv);
        mGoalTypeRadioGroup = (RadioGroup) view.findViewById(R.id.swim_settings_goal_type_radiogroup);
        mGoalTypeCalorie = (RadioButton) view.findViewById(R.id.swim_settings_goal_calorie_radiobutton);
        mGoalTypeTempo = (RadioButton) view.findViewById(R.id.swim_settings_goal_tempo_radiobutton);
        mGoalTypeStrokes = (RadioButton) view.findViewById(R.id.swim_settings_goal_strokes_radiobutton);

        mCalorieLayout = (LinearLayout) view.findViewById(R.id.swim_settings_calorie_layout);
        mTempoLayout = (LinearLayout) view.findViewById(R.id.swim_settings_tempo_layout);
        mStrokesLayout = (LinearLayout) view.findViewById(R.id.swim_settings_strokes_layout);

        mCalorieTv = (TextView) view.findViewById(R.id.swim_settings_calorie_tv);
        mCalorieValue = (TextView) view.findViewById(R.id.swim_settings_calorie_value);
        mCalorieSeekbar = (SeekBar) view.findViewById(R.id.swim_settings_calorie_seekbar);

        mTempoTv = (TextView) view.findViewById(R.id.swim_settings_tempo_tv);
        mTempoValue = (TextView) view.findViewById(R.id.swim_settings_tempo_value);
        mTempoSeekbar = (SeekBar) view.findViewById(R.id.swim_settings_tempo_seekbar);

        mStrokesTv = (TextView) view.findViewById(R.id.swim_settings_strokes_tv);
        mStrokesValue = (TextView) view.findViewById(R.id.swim_settings_strokes_value);
        mStrokesSeekbar = (SeekBar) view.findViewById(R.id.swim_settings_strokes_seekbar);

        mPoolSizeLayoutMeters = (LinearLayout) view.findViewById(R.id.swim_settings_poolsize_layout_meters);
        mPoolSizeLayoutFeet = (LinearLayout) view.findViewById(R.id.swim_settings_poolsize_layout_feet);
        mPoolSizeTv = (TextView) view.findViewById(R.id.swim_settings_poolsize_tv);
        mPoolSizeValue = (TextView) view.findViewById(R.id.swim_settings_poolsize_value);
        mPoolSizeSeekbar = (SeekBar) view.findViewById(R.id.swim_settings_poolsize_seekbar);

        // swim system layout
        mSistema = (TextView) view.findViewById(R.id.swim_settings_sistema);
        mSistemaDeviceNameTv = (TextView) view.findViewById(R.id.swim_settings_sistema_devicename_label);
        mSistemaDeviceNameValue = (TextView) view.findViewById(R.id.swim_settings_sistema_devicename_value);
        mSistemaVersionTv = (TextView) view.findViewById(R.id.swim_settings_sistema_versione_label);
        mSistemaVersionValue = (TextView) view.findViewById(R.id.swim_settings_sistema_versione_value);
    }
}
