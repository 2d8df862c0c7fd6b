/*
 * Shows and edits the settings of a connected wearable. It asks the host BeatHRActivity's device
 * container for a settings object, fills switches, alarm rows and reminder rows from it, and
 * writes each user edit back into that same object by numeric setting id. Detail editors (alarm,
 * sedentary, drink, do-not-disturb, sport selection, dial, vibration) open as fragments in the
 * activity's container and report back through callbacks. Those callbacks pop the back stack,
 * store the value and restore the bottom navigation. The first edit after a load or save registers
 * a save action with the activity through markSettingsAsChanged, and the settingsChanged and
 * isInitializingUI flags keep that registration from repeating or firing while the UI is being
 * filled. Notification, SMS and phone switches depend on system permissions and send the user to
 * permission dialogs or system settings when those are missing.
 */
package device;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bluetooth.driver.annotations.ManualInfoRappresentation;

import it.brilavik.golife.Fonts;
import it.brilavik.golife.GoLifeApplication;
import it.brilavik.golife.R;
import it.brilavik.golife.main.SystemRequirementsActivity;
import it.brilavik.golife.menu.UserProfile;
import it.brilavik.golife.workoutnew.WorkoutBeatSmartDescriptor;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.joda.time.LocalTime;

import timber.log.Timber;

import utils.Utility;

/**
 * Settings screen hosted only by BeatHRActivity: almost every method casts getActivity() to that
 * type and reaches the device container, the bottom navigation and the pairing state through it.
 * View fields are bound once in getViewsReferences, while wearableSettings stays null until the
 * asynchronous load in loadPreferences succeeds.
 */
@SuppressWarnings("NullableProblems")
public class BeatHRSettingsFragment extends Fragment {

    /**
     * Bundle key under which newInstance stores its index argument.
     */
    public static final String ARGS_INSTANCE = "data";

    /**
     * Log tag constant kept with the class; logging below goes through Timber.
     */
    private static final String TAG = "GoLife";

    /**
     * Passed to getAlertDialogPermissions together with request codes 1 to 8, which take the
     * branch that opens the notification listener settings screen rather than requesting these
     * permissions at runtime.
     */
    public static final String[] manifestPermissionNotification=new String[] {
            Manifest.permission.ACCESS_NOTIFICATION_POLICY
    };

    /**
     * Requested at runtime with MANIFEST_PERMISSION_SMS_RESULT (9) when the SMS switch is turned
     * on without the required permissions.
     */
    public static final String[] manifestPermissionSms=new String[] {
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.READ_SMS,
            Manifest.permission.RECEIVE_SMS
    };

    /**
     * Requested at runtime with MANIFEST_PERMISSION_PHONE_RESULT (10), but only on the pre-Oreo
     * path of the incoming-calls switch. On Oreo and later a SystemRequirementsActivity is started
     * instead.
     */
    public static final String[] manifestPermissionPhone= {
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_CALL_LOG,
    };

    /**
     * Application context taken in onCreateView. It is used for colors, preferences and adapters,
     * and it outlives the fragment's activity.
     */
    private Context context;
    /**
     * Fresh profile wrapper used to read the vibration style and to store the steps goal.
     */
    private UserProfile userProfile;
    private View rootView;

    private Button trackerFinderButton;
    private Button rebootButton;

    private TextView stepsGoalText;
    private Spinner stepsGoalSpinner;
    private NumberPicker goalPicker;
    /**
     * Maps spinner positions to step counts through getSteps. Created in onCreateView before
     * loadPreferences selects a position.
     */
    private BeatHRSettingsStepsGoalAdapter mSpinnerAdapter;

    private TextView titleNotifications;
    private TextView titleAlarms;
    private TextView titleConfiguration;
    private TextView titleSystem;
    private TextView titleSedentary;
    private TextView titleSports;
    private TextView titleAntiLost;
    private TextView titleDrinkReminder;
    private TextView titleClockDial;

    private TextView incomingCallsText;
    private TextView smsText;
    private TextView whatsappText;
    private TextView facebookText;
    private TextView twitterText;
    private TextView fbMessengerText;
    private TextView instagramText;
    private TextView linkedinText;
    private TextView skypeText;
    private TextView emailText;

    private TextView wristrisedisplayText;
    private TextView antilostalarmText;
    private TextView phonefinderText;
    private TextView musicControlText;
    private TextView sedentaryText;

    private TextView firmareversionText;
    private TextView firmareversionValue;
    private TextView modelnameText;
    private TextView modelnameValue;

    private SwitchCompat incomingCallsSwitch;
    private SwitchCompat smsSwitch;
    private SwitchCompat whatsappSwitch;
    private SwitchCompat facebookSwitch;
    private SwitchCompat twitterSwitch;
    private SwitchCompat fbMessengerSwitch;
    private SwitchCompat instagramSwitch;
    private SwitchCompat linkedinSwitch;
    private SwitchCompat skypeSwitch;
    private SwitchCompat emailSwitch;

    private SwitchCompat wristrisedisplaySwitch;
    private SwitchCompat antilostalarmSwitch;
    private SwitchCompat phonefinderSwitch;
    private SwitchCompat musicControlSwitch;
    private SwitchCompat sedentarySwitch;

    private Button addAlarmButton;
    private RecyclerView rvSveglia;

    private TextView mondayItem;
    private TextView tuesdayItem;
    private TextView wednesdayItem;
    private TextView thursdayItem;
    private TextView fridayItem;
    private TextView saturdayItem;
    private TextView sundayItem;

    private TextView hourStartSedentary;
    private TextView hourStopSedentary;
    private TextView hourSedentarySeparator;
    private TextView durationSedentary;
    private TextView sedentaryArrow;
    private TextView everySedentary;
    private TextView minutesSedentary;

    private TextView everyDrink;
    private TextView durationDrink;
    private TextView minutesDrink;

    private TextView mondayItemDrink;
    private TextView tuesdayItemDrink;
    private TextView wednesdayItemDrink;
    private TextView thursdayItemDrink;
    private TextView fridayItemDrink;
    private TextView saturdayItemDrink;
    private TextView sundayItemDrink;
    private TextView drinkArrow;

    private LinearLayout linearLayoutSportSelection;
    private LinearLayout linearLayoutSedentary;
    private LinearLayout linearLayoutSedentaryDays;
    private LinearLayout linearLayoutDrinkReminder;

    private LinearLayout linearLayoutDial;
    private LinearLayout linearLayoutDoNotDisturb;
    private LinearLayout linearLayoutHourFormat;

    private TextView doNotDisturbText;
    private TextView dialText;
    private TextView voiceCallText;
    private TextView clockDialArrow;
    private TextView doNotDisturbArrow;
    private TextView voiceCallArrow;
    private TextView hourStartDrink;
    private TextView hourStopDrink;
    private TextView hourFormatText;
    private TextView hourSeparatorDrink;
    private TextView doNotDisturbTimeInterval;
    /**
     * Created only once, inside the device-information callback of the first successful load.
     * Until then it is null, which is why onResume checks it before refreshing.
     */
    private AlarmsAdapter alarmsAdapter;

    /**
     * Backing list of the alarms adapter. On the first load it is replaced by the list read from
     * setting 201, and saveAlarm and deleteAlarm edit it in place before writing it back to
     * settings 201 and 204.
     */
    ArrayList<BeatDeviceContainer.BeatWearableSettings.Alarm> alarmsItems = new ArrayList<>();

    /**
     * Computed in loadPreferences from both the device container and setting 601. It is read later
     * in the device-information callback to decide whether sport shortcuts are built.
     */
    private boolean supportSportsSelection = false;
    /**
     * True from the first edit after a load or save until a save reports success. While it is
     * true, setSettingsChanged does not register another save action.
     */
    private boolean settingsChanged = false;
    /**
     * Set while loadPreferences fills the UI so that switch and radio callbacks triggered by
     * programmatic setChecked calls do not count as user edits.
     */
    private boolean isInitializingUI = false;
    /**
     * Shared settings object for the whole screen. It is null until getSettings succeeds, and most
     * handlers return early or skip their write while it is null.
     */
    private BeatDeviceContainer.BeatWearableSettings wearableSettings = null;
    /**
     * Starts true so the first prepareSportShortcuts call pushes the shortcuts to the device even
     * when there are unsaved edits. Later calls push only when nothing is pending.
     */
    private boolean firstSportSelectionSync = true;
    /**
     * Replaced by every lockUi call. unlockUi dismisses only the most recently created dialog.
     */
    private ProgressDialog progressDialog;

    /**
     * Request codes 1 to 8 are for notification-listener access, 9 for SMS and 10 for phone.
     * getAlertDialogPermissions relies on this split by testing resultCode > 8, so new codes must
     * keep to it.
     */
    private final int MANIFEST_PERMISSION_NOTIFICATION_RESULT_WHATSAPP=1;
    private final int MANIFEST_PERMISSION_NOTIFICATION_RESULT_FACEBOOK=2;
    private final int MANIFEST_PERMISSION_NOTIFICATION_RESULT_TWITTER=3;
    private final int MANIFEST_PERMISSION_NOTIFICATION_RESULT_MESSENGER=4;
    private final int MANIFEST_PERMISSION_NOTIFICATION_RESULT_INSTAGRAM=5;
    private final int MANIFEST_PERMISSION_NOTIFICATION_RESULT_LINKEDLN=6;
    private final int MANIFEST_PERMISSION_NOTIFICATION_RESULT_EMAIL=7;
    private final int MANIFEST_PERMISSION_NOTIFICATION_RESULT_SKYPE=8;
    private final int MANIFEST_PERMISSION_SMS_RESULT=9;
    private final int MANIFEST_PERMISSION_PHONE_RESULT=10;

    private LinearLayout layoutManual;
    private TextView iconManual;
    private TextView textManual;
    private TextView vibrationIcon,
            vibrationChoose, vibrationText;

    private LinearLayout layoutWristWearing;
    private RadioGroup radioGroupWristWearing;
    private TextView wristWearingText;
    private RadioButton wristWearingDx;
    private RadioButton wristWearingSx;
    private ConstraintLayout vibrationStyleLL;

    /**
     * Set by checkDeviceModel. After a save during pairing it decides between offering the device
     * manual and returning to the previous activity.
     */
    private boolean isRunmate = false;
    private RadioButton hourFormat12;
    private RadioButton hourFormat24;

    /**
     * Factory that stores the given index in the fragment arguments under ARGS_INSTANCE. The
     * framework keeps those arguments across fragment re-creation.
     */
    public static BeatHRSettingsFragment newInstance(int index) {
        Bundle args = new Bundle();
        args.putInt(BeatHRSettingsFragment.ARGS_INSTANCE, index);
        BeatHRSettingsFragment fragment = new BeatHRSettingsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds the screen in a fixed order: inflate, bind views, apply fonts, attach the steps-goal
     * adapter, start the asynchronous settings load, then wire listeners and the model-specific
     * rows.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_beat_hr_settings, container, false);
        // Dereferences getActivity() without a null check, so this assumes the fragment is
        // attached when its view is created.
        context = getActivity().getApplicationContext();
        userProfile = new UserProfile();

        // Fonts must be initialized before setFonts and the loaders ask for typefaces.
        Fonts.init(getResources());

        // Every later step dereferences the view fields, so the lookups must run first. A view id
        // missing from the layout leaves its field null.
        getViewsReferences(rootView);

        setFonts();

        // The adapter must be set before loadPreferences calls setSelection on the spinner.
        mSpinnerAdapter = new BeatHRSettingsStepsGoalAdapter(context, android.R.layout.simple_spinner_item);
        stepsGoalSpinner.setAdapter(mSpinnerAdapter);

        // Only starts the load: wearableSettings is filled later in a callback, so code that runs
        // after this line cannot assume settings are present.
        loadPreferences();
        setDeviceModelName();
        setListeners();
        // Runs after setListeners, so the wrist radio listener it installs for the matching model
        // is added on top of the common listeners.
        checkDeviceModel();

        linearLayoutSedentary.setOnClickListener(view -> {
            openDetailsSedentary();
        });

        linearLayoutSportSelection.setOnClickListener(view -> {
            openDetailsSportSelection();
        });

        linearLayoutDoNotDisturb.setOnClickListener(view -> {
            openDetailsDoNotDisturb();
        });

        vibrationStyleLL.setOnClickListener(view -> {
            openDetailsVibration();
        });

        linearLayoutDrinkReminder.setOnClickListener(view -> {
            openDetailsDrinkReminder();
        });

        linearLayoutDial.setOnClickListener(view -> {
           openDetailsDial();
        });

        // During pairing the reboot action is hidden from the start. loadPreferences and
        // setDeviceModelName may also hide it later.
        if (((BeatHRActivity) getActivity()).isPairing())
            rebootButton.setVisibility(View.GONE);

        return rootView;
    }

    /**
     * Force the settings as changed
     */
    public void forceSetSettingsChanged() {
        // Unlike setSettingsChanged, this ignores isInitializingUI, so it registers a save even
        // while the UI is still being filled, though still only once until the next successful
        // save.
        if(!settingsChanged)
            markSettingsAsChanged();
    }

    /**
     * Mark the current settings as changed
     */
    protected void markSettingsAsChanged() {
        // Sets the flag and hands the activity a save action. When the activity runs that action,
        // the current contents of wearableSettings are written to the device and the outcome is
        // reported back through action.call.
        settingsChanged = true;
        final BeatHRActivity activity = (BeatHRActivity) getActivity();
        if (activity != null) {
            activity.setSettingsHaveBeenChanged(true, action -> {
                // Reads the wearableSettings field when the save runs, not when it was registered,
                // so edits made after registration are included.
                activity.getDeviceContainer().saveSettings(wearableSettings, o -> {
                    boolean saved = (boolean) o;
                    action.call(saved);
                    // A successful save clears the flag so the next edit registers again. A failed
                    // save keeps it true, so setSettingsChanged will not register another action.
                    if (saved) {
                        settingsChanged = false;
                    } else {
                        settingsChanged = true;
                    }

                    // Only during pairing does a save also move the flow forward: models with the
                    // matching flag offer the manual when a network is available, and other
                    // devices return to the previous activity.
                    if (((BeatHRActivity) getActivity()) != null && ((BeatHRActivity) getActivity()).isPairing()) {
                        if (isRunmate) {
                            if (Utility.isNetworkAvailable()) {
                                openAlertDeviceManual();
                            }
                        } else {
                            ((BeatHRActivity) getActivity()).proceedToPreviousActivity();
                        }
                    }
                });
            });
        }
    }

    /**
     * Mark the current settings as changed only if the settings are changed the first time after a save
     */
    protected void setSettingsChanged() {
        // Called by every edit handler. During UI initialization it does nothing, and after the
        // first edit it does nothing until a save succeeds, so each batch of edits leads to
        // exactly one registration.
        if(isInitializingUI)
            return;

        if(!settingsChanged) {
            markSettingsAsChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Sends the screen name to the application's analytics helper each time the screen becomes
        // visible.
        GoLifeApplication.sendFireBaseAnalyticsScreen(getActivity(), "DEV.BeatFit.Settings.General", null);

        // Update activity toolbar with correct label
        BeatHRActivity activity = (BeatHRActivity) getActivity();
        if(activity != null)
            activity.setToolbarTitle();

        // Refreshes the alarm rows after returning from the alarm editor, which changed
        // alarmsItems while this view was in the back stack.
        if(alarmsAdapter != null) {
            alarmsAdapter.notifyDataSetChanged();
        }

        // Re-evaluates the add button after an alarm may have been added or deleted.
        checkMaxAlarms();
    }

    /**
     * Hides the add-alarm button once the list reaches the limit stored in setting 202. For
     * example, a limit of 5 with 5 alarms hides it, and 4 alarms show it. Before settings load it
     * leaves the button as it is.
     */
    private void checkMaxAlarms(){

        if(wearableSettings != null && alarmsItems != null) {

            int maxAlarms = wearableSettings.getSetting(202).getIntegerValue();

            if (alarmsItems.size() >= maxAlarms) {
                addAlarmButton.setVisibility(View.GONE);
            } else {
                addAlarmButton.setVisibility(View.VISIBLE);
            }
        }

    }

    public void hideRebootButton() { rebootButton.setVisibility(View.GONE); }

    /**
     * Chooses how the sedentary reminder appears. The container's pair says whether the feature
     * exists (first) and whether it has per-day settings (second), and both also require the
     * device to report setting 501.
     */
    private void checkSedentaryReminder(boolean hasDial ) {

        BeatHRActivity activity = (BeatHRActivity) getActivity();
        if(activity == null)
            return;

        Pair<Boolean, Boolean> doesFeatureSedentaryReminder = activity.getDeviceContainer().doesFeatureSedentaryReminders();

        // Example: the container reports (true, false) and setting 501 is supported, so the
        // feature row is shown without the weekday strip.
        boolean doesFeatureSedentary = doesFeatureSedentaryReminder.first && wearableSettings.doesSupportSetting(501);
        boolean doesFeatureSedentaryMultiDay = doesFeatureSedentaryReminder.second && wearableSettings.doesSupportSetting(501);

        // Devices with a dial (setting 901) get a plain on/off switch bound to the boolean of
        // setting 501 in place of the detailed row that opens the editor.
        if(hasDial){

            rootView.findViewById(R.id.device_settings_sedentary_reminder_switch_ll).setVisibility(View.VISIBLE);
            linearLayoutSedentary.setVisibility(View.GONE);
            // setChecked fires myListener, which writes the same value back to setting 501;
            // isInitializingUI decides whether that counts as an edit.
            sedentarySwitch.setChecked( wearableSettings.getSetting(501).getBooleanValue() );
            ((TextView) rootView.findViewById(R.id.bottom_bar_sedentary_reminder_switch_interval)).setTypeface(Fonts.getLightFont());

        } else {

            if (doesFeatureSedentary) {

                // Single-day devices keep the time and frequency row but lose the weekday strip.
                if (!doesFeatureSedentaryMultiDay)
                    linearLayoutSedentaryDays.setVisibility(View.GONE);

                loadSedentaryReminder();

            } else {
                // Unsupported devices lose both the section title and the row.
                titleSedentary.setVisibility(View.GONE);
                linearLayoutSedentary.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Copies the stored sedentary reminder into the summary row. Values are shown only when the
     * frequency is positive, and bold black styling and weekday colors are applied only when the
     * reminder is active.
     */
    public void loadSedentaryReminder() {

        BeatDeviceContainer.BeatWearableSettings.SedentaryAlarm sedentaryReminder =
                (BeatDeviceContainer.BeatWearableSettings.SedentaryAlarm) wearableSettings.getSetting(501).getValue();

        Typeface typefaceBold = Fonts.getBoldFont();

        BeatHRActivity activity = (BeatHRActivity) getActivity();
        if(activity != null) {
            BeatDeviceContainer container = activity.getDeviceContainer();
            // Pre-fills the frequency with the device's first custom value. A stored reminder with
            // a positive frequency overwrites it below.
            if (container != null && container.getCustomSedentaryFrequencies().size() > 0)
                durationSedentary.setText(String.valueOf(container.getCustomSedentaryFrequencies().get(0)));
        }

        if(sedentaryReminder != null) {

            // A frequency of 0 is treated as not configured: the times and frequency keep the
            // texts already shown.
            if (sedentaryReminder.getReminderFrequencyInMinutes() > 0) {
                durationSedentary.setText(String.valueOf(sedentaryReminder.getReminderFrequencyInMinutes()));
                // Joda LocalTime prints as HH:mm:ss.SSS, so the first five characters give HH:mm.
                // For example, 09:00:00.000 becomes 09:00.
                hourStartSedentary.setText(sedentaryReminder.getTimeOn().toString().substring(0, 5));
                hourStopSedentary.setText(sedentaryReminder.getTimeOff().toString().substring(0, 5));
            }

            // An inactive reminder keeps the light styling from setFonts and the layout's colors,
            // so the row reads as switched off.
            if (sedentaryReminder.isActive()) {

                hourStartSedentary.setTextColor(ContextCompat.getColor(context, R.color.black));
                hourStartSedentary.setTypeface(typefaceBold);

                hourStopSedentary.setTextColor(ContextCompat.getColor(context, R.color.black));
                hourStopSedentary.setTypeface(typefaceBold);

                durationSedentary.setTextColor(ContextCompat.getColor(context, R.color.black));

                hourSedentarySeparator.setTextColor(ContextCompat.getColor(context, R.color.black));
                hourSedentarySeparator.setTypeface(typefaceBold);

                everySedentary.setTextColor(ContextCompat.getColor(context, R.color.black));
                minutesSedentary.setTextColor(ContextCompat.getColor(context, R.color.black));

                // Each weekday is green when the reminder runs on that day and grey otherwise. The
                // same pattern repeats for all seven days.
                mondayItem.setTextColor(sedentaryReminder.isOnMonday() ? ContextCompat.getColor(context, R.color.colorGlobalGreen) :
                        ContextCompat.getColor(context, R.color.workout_completed_text_color));

                tuesdayItem.setTextColor(sedentaryReminder.isOnTuesday() ? ContextCompat.getColor(context, R.color.colorGlobalGreen) :
                        ContextCompat.getColor(context, R.color.workout_completed_text_color));

                wednesdayItem.setTextColor(sedentaryReminder.isOnWednesday() ? ContextCompat.getColor(context, R.color.colorGlobalGreen) :
                        ContextCompat.getColor(context, R.color.workout_completed_text_color));

                thursdayItem.setTextColor(sedentaryReminder.isOnThursday() ? ContextCompat.getColor(context, R.color.colorGlobalGreen) :
                        ContextCompat.getColor(context, R.color.workout_completed_text_color));

                fridayItem.setTextColor(sedentaryReminder.isOnFriday() ? ContextCompat.getColor(context, R.color.colorGlobalGreen) :
                        ContextCompat.getColor(context, R.color.workout_completed_text_color));

                saturdayItem.setTextColor(sedentaryReminder.isOnSaturday() ? ContextCompat.getColor(context, R.color.colorGlobalGreen) :
                        ContextCompat.getColor(context, R.color.workout_completed_text_color));

                sundayItem.setTextColor(sedentaryReminder.isOnSunday() ? ContextCompat.getColor(context, R.color.colorGlobalGreen) :
                        ContextCompat.getColor(context, R.color.workout_completed_text_color));
            }
        }
    }

    /**
     * Shows the drink reminder section only if the device container reports the feature. A null
     * container leaves the section as the layout defines it.
     */
    private void checkDrinkReminder() {

        BeatHRActivity activity = (BeatHRActivity) getActivity();

        if(activity == null)
            return;

        BeatDeviceContainer container = activity.getDeviceContainer();

        if(container != null) {

            Pair<Boolean, Boolean> doesFeatureDrinkReminder = container.doesFeatureDrinkReminders();

            boolean doesFeatureDrink = doesFeatureDrinkReminder.first;
            boolean doesFeatureDrinkMultiDay = doesFeatureDrinkReminder.second;

            if (doesFeatureDrink) {

                // Without multi-day support the clickable row is hidden while the section title
                // stays.
                if (!doesFeatureDrinkMultiDay)
                    linearLayoutDrinkReminder.setVisibility(View.GONE);

                // Fills the summary row from setting 801.
                loadDrinkReminder();

            } else {
                titleDrinkReminder.setVisibility(View.GONE);
                linearLayoutDrinkReminder.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Copies the drink reminder from setting 801 into the summary row. Unlike the sedentary row,
     * nothing is written when the reminder is null or inactive, so the layout's texts remain.
     */
    public void loadDrinkReminder() {

        BeatDeviceContainer.BeatWearableSettings.DrinkReminder drinkReminder =
                (BeatDeviceContainer.BeatWearableSettings.DrinkReminder) wearableSettings.getSetting(801).getValue();

        Typeface typefaceBold = Fonts.getBoldFont();

        if(drinkReminder != null && drinkReminder.isActive()) {

            // Same HH:mm trimming as the sedentary times: 22:30:00.000 becomes 22:30.
            hourStartDrink.setText(drinkReminder.getTimeStart().toString().substring(0, 5));
            hourStartDrink.setTextColor(ContextCompat.getColor(context, R.color.black));
            hourStartDrink.setTypeface(typefaceBold);

            hourStopDrink.setText(drinkReminder.getTimeEnd().toString().substring(0, 5));
            hourStopDrink.setTextColor(ContextCompat.getColor(context, R.color.black));
            hourStopDrink.setTypeface(typefaceBold);

            // Reminder interval in minutes, shown between the every and minutes labels.
            durationDrink.setText(String.valueOf(drinkReminder.getReminderDrinkInMinutes()));
            durationDrink.setTextColor(ContextCompat.getColor(context, R.color.black));

            hourSeparatorDrink.setTextColor(ContextCompat.getColor(context, R.color.black));
            hourSeparatorDrink.setTypeface(typefaceBold);

            everyDrink.setTextColor(ContextCompat.getColor(context, R.color.black));
            minutesDrink.setTextColor(ContextCompat.getColor(context, R.color.black));

            durationDrink.setTextColor(ContextCompat.getColor(context, R.color.black));

            // Green marks a day on which the drink reminder fires, grey one on which it does not.
            mondayItemDrink.setTextColor(drinkReminder.isOnMonday() ? ContextCompat.getColor(context, R.color.colorGlobalGreen) :
                    ContextCompat.getColor(context, R.color.workout_completed_text_color));

            tuesdayItemDrink.setTextColor(drinkReminder.isOnTuesday() ? ContextCompat.getColor(context, R.color.colorGlobalGreen) :
                    ContextCompat.getColor(context, R.color.workout_completed_text_color));

            wednesdayItemDrink.setTextColor(drinkReminder.isOnWednesday() ? ContextCompat.getColor(context, R.color.colorGlobalGreen) :
                    ContextCompat.getColor(context, R.color.workout_completed_text_color));

            thursdayItemDrink.setTextColor(drinkReminder.isOnThursday() ? ContextCompat.getColor(context, R.color.colorGlobalGreen) :
                    ContextCompat.getColor(context, R.color.workout_completed_text_color));

            fridayItemDrink.setTextColor(drinkReminder.isOnFriday() ? ContextCompat.getColor(context, R.color.colorGlobalGreen) :
                    ContextCompat.getColor(context, R.color.workout_completed_text_color));

            saturdayItemDrink.setTextColor(drinkReminder.isOnSaturday() ? ContextCompat.getColor(context, R.color.colorGlobalGreen) :
                    ContextCompat.getColor(context, R.color.workout_completed_text_color));

            sundayItemDrink.setTextColor(drinkReminder.isOnSunday() ? ContextCompat.getColor(context, R.color.colorGlobalGreen) :
                    ContextCompat.getColor(context, R.color.workout_completed_text_color));
        }
    }

    /**
     * Callback from the do-not-disturb editor. It closes the editor, stores the value into setting
     * 701, brings back the bottom navigation and records the edit. It always reports true to the
     * editor.
     */
    private Boolean saveDoNotDisturbAlarm(BeatDeviceContainer.BeatWearableSettings.DoNotDisturbAlarm doNotDisturbAlarm) {

        BeatHRActivity activity = ((BeatHRActivity) getActivity());

        // Pops before storing the value so this fragment is restored underneath while the model is
        // updated.
        getFragmentManager().popBackStack();

        if (wearableSettings != null) {
            wearableSettings.getSetting(701).setDoNotDisturbAlarm(doNotDisturbAlarm);
        }

        activity.bottomNavigation.setVisibility(View.VISIBLE);
        setSettingsChanged();

        return true;
    }

    /**
     * Callback from the drink editor. With no activity it returns true at once and stores nothing.
     * Otherwise it pops the editor, writes setting 801 and marks the edit.
     */
    private boolean saveDrinkReminder(BeatDeviceContainer.BeatWearableSettings.DrinkReminder drinkReminder) {

        BeatHRActivity activity = ((BeatHRActivity) getActivity());

        if(activity == null)
            return true;

        FragmentManager manager = getFragmentManager();
        if(manager != null)
            manager.popBackStack();

        if (wearableSettings != null) {
            wearableSettings.getSetting(801).setDrinkReminder(drinkReminder);
        }

        activity.bottomNavigation.setVisibility(View.VISIBLE);
        setSettingsChanged();

        return true;
    }

    /**
     * Callback from the sport selection editor. It stores into setting 601 the same SportSelection
     * object that openDetailsSportSelection handed to the editor, not the callback argument.
     */
    private Boolean saveSportSelection(BeatDeviceContainer.BeatWearableSettings.SportSelection sportSelection) {

        BeatHRActivity activity = ((BeatHRActivity) getActivity());

        if (activity == null)
            return true;

        FragmentManager manager = getFragmentManager();
        if((manager) != null)
            manager.popBackStack();

        // Navigation is restored and the edit recorded only when settings are loaded. The back
        // stack is popped either way.
        if (wearableSettings != null) {
            wearableSettings.getSetting(601).setSportSelection(sportSelection);

            activity.bottomNavigation.setVisibility(View.VISIBLE);
            setSettingsChanged();
        }

        return true;
    }

    /**
     * Callback from the sedentary editor. It writes the reminder into setting 501 and marks the
     * edit, and returns true even when the activity is gone.
     */
    private Boolean saveSedentaryAlarm(BeatDeviceContainer.BeatWearableSettings.SedentaryAlarm sedentaryAlarm) {

        BeatHRActivity activity = ((BeatHRActivity) getActivity());

        if(activity == null)
            return true;

        FragmentManager manager = getFragmentManager();
        if(manager != null)
            manager.popBackStack();

        if (wearableSettings != null) {
            wearableSettings.getSetting(501).setSedentary(sedentaryAlarm);

            activity.bottomNavigation.setVisibility(View.VISIBLE);
            setSettingsChanged();
        }
        return true;
    }

    /**
     * Callback from the alarm editor for both new and edited alarms. The index argument is not
     * used here. The list is written to setting 201, and to setting 204 when the device supports
     * it.
     */
    private Boolean saveAlarm( BeatDeviceContainer.BeatWearableSettings.Alarm value,  int index) {
        BeatHRActivity activity = (BeatHRActivity) getActivity();

        // An edited alarm already in the list (by equals) is not appended again, so only a new
        // alarm grows the list.
        if (!alarmsItems.contains(value)) {
            alarmsItems.add(value);
        }

        // Refreshes the rows before the editor is popped so the list is current when this view
        // returns.
        alarmsAdapter.notifyDataSetChanged();
        getFragmentManager().popBackStack();
        if (wearableSettings != null) {
            wearableSettings.getSetting(201).setAlarms(alarmsItems);

            // Setting 204 receives the same list as 201 whenever the device reports it.
            if(wearableSettings.doesSupportSetting(204))
                wearableSettings.getSetting(204).setAlarms(alarmsItems);

        }

        // Navigation and the change mark are posted 10 ms later on the main looper, after the
        // queued back-stack pop.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            activity.bottomNavigation.setVisibility(View.VISIBLE);
            setSettingsChanged();
        }, 10);

        return true;
    }

    /**
     * Callback from the alarm editor's delete action, addressed by the list index captured when
     * the editor opened. For example, with [A, B, C] and index 1, setting 201 becomes [A, C] while
     * setting 204 keeps [A, B, C] with B made inactive.
     */
    private Boolean deleteAlarm( BeatDeviceContainer.BeatWearableSettings.Alarm value, int index) {
        BeatHRActivity activity = (BeatHRActivity) getActivity();
        if(activity == null)
            return true;

        // Shallow snapshot taken before removal. It holds the same alarm objects, so deactivating
        // B here also changes the object that was in alarmsItems.
        final ArrayList<BeatDeviceContainer.BeatWearableSettings.Alarm> alarms = new ArrayList<>(alarmsItems);

        // Removing by index shifts later alarms down. The index must still refer to the row that
        // was opened.
        alarmsItems.remove(index);
        alarmsAdapter.notifyDataSetChanged();
        getFragmentManager().popBackStack();

        if (wearableSettings != null) {
            alarms.get(index).setActive(false);
            if(wearableSettings.doesSupportSetting(204)) {
                wearableSettings.getSetting(204).setAlarms(alarms);
            }
            wearableSettings.getSetting(201).setAlarms(alarmsItems);

        }

        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            activity.bottomNavigation.setVisibility(View.VISIBLE);
            setSettingsChanged();
        }, 10);

        return true;
    }

    /**
     * Callback from the vibration editor. No setting is written here: it only restores navigation
     * and records the edit on the main looper after 10 ms.
     */
    private boolean saveVibration() {
        BeatHRActivity activity = ((BeatHRActivity) getActivity());

        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (activity != null) {
                activity.bottomNavigation.setVisibility(View.VISIBLE);
                setSettingsChanged();
            }
        }, 10);

        return true;
    }

    /**
     * Hides the bottom navigation and opens the alarm editor. The editor gets the alarm, whether
     * it is new, the battery-friendly flag from setting 203, and save and delete callbacks bound
     * to the given index.
     */
    private void openAlarmDetails(BeatDeviceContainer.BeatWearableSettings.Alarm value , int index, boolean newAlarm) {
        BeatHRActivity activity = (BeatHRActivity) getActivity();
        activity.bottomNavigation.setVisibility(View.GONE);

        boolean batteryFriendlyAlarmsEnabled = false;
        if (wearableSettings != null) {
            // Reads setting 203 on each open, so the editor always sees the device's current
            // value.
            batteryFriendlyAlarmsEnabled = wearableSettings.getSetting(203).getBooleanValue();

            // The back-stack entry is named sveglia. The lambdas capture index, so deleteAlarm
            // later removes the row that was tapped.
            getFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container_device_beat_hr, BeatHRSettingsAlarmFragment.newInstance(value, newAlarm, savedAlarm -> saveAlarm(savedAlarm, index), deletedAlarm -> deleteAlarm(deletedAlarm, index), batteryFriendlyAlarmsEnabled))
                    .addToBackStack("sveglia")
                    .commit();
        }

    }

    /**
     * Attaches the adapter and sizes the list to show every row without scrolling: the height is
     * the item count times 55 dp.
     */
    private void setAlarmsRecyclerView(){

        rvSveglia.setAdapter(alarmsAdapter);

        // 55 dp converted with the screen density. For example, at density 2.0 each row is 110 px,
        // so 3 alarms give a 330 px tall list.
        int px = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 55, getResources().getDisplayMetrics());
        int heightListItemInPixel = alarmsAdapter.getItemCount() * px;

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity(),RecyclerView.VERTICAL,false);

        rvSveglia.setLayoutManager(mLayoutManager);
        rvSveglia.setHasFixedSize(true);
        ViewGroup.LayoutParams params = rvSveglia.getLayoutParams();
        // The height is fixed here from the current count. Only calling this method again
        // recomputes it.
        params.height = heightListItemInPixel;
        rvSveglia.setLayoutParams(params);

        // A tap opens the editor for that row as an existing alarm. The long-press handler does
        // nothing.
        rvSveglia.addOnItemTouchListener(
                new RecyclerItemClickListener(context, (view, position) -> {

                    BeatDeviceContainer.BeatWearableSettings.Alarm item = alarmsAdapter.getItem(position);
                    openAlarmDetails(item, position, false);
                }, (view, position) -> {
                }));

        alarmsAdapter.notifyDataSetChanged();
    }

    /**
     * Opens the sedentary editor. It offers the standard frequencies unless the device container
     * supplies its own, and builds a default reminder when none is stored.
     */
    private void openDetailsSedentary() {
        final BeatHRActivity activity = (BeatHRActivity) getActivity();

        // Default frequency choices in minutes, passed to the editor as strings.
        List<String> sedentaryFrequencies = new ArrayList<String>() {{
            add("15");
            add("30");
            add("60");
            add("120");
        }};

        if(activity != null) {
            activity.bottomNavigation.setVisibility(View.GONE);
            BeatDeviceContainer deviceContainer = activity.getDeviceContainer();
            if(deviceContainer.getCustomSedentaryFrequencies().size() > 0)
                sedentaryFrequencies = deviceContainer.getCustomSedentaryFrequencies();
        }

        BeatDeviceContainer.BeatWearableSettings.SedentaryAlarm sedentaryReminder = (BeatDeviceContainer.BeatWearableSettings.SedentaryAlarm) wearableSettings.getSetting(501).getValue();
        // No stored reminder: a new one runs from 09:00 to 18:00 at the first offered frequency,
        // for example 15 minutes with the defaults.
        if(sedentaryReminder == null) {
            sedentaryReminder = wearableSettings.instanciateSedentaryAlarm();
            sedentaryReminder.setTimeOn( new LocalTime(9,0));
            sedentaryReminder.setTimeOff( new LocalTime(18,0));
            // Integer.valueOf parses the string entry. A custom list with a non-numeric first
            // entry would throw here.
            sedentaryReminder.setReminderFrequencyInMinutes(Integer.valueOf(sedentaryFrequencies.get(0)));
        }

        final BeatDeviceContainer.BeatWearableSettings.SedentaryAlarm finalSedentaryReminder = sedentaryReminder;
        // The save callback stores finalSedentaryReminder, the same instance given to the editor,
        // whatever value the callback receives.
        BeatHRSettingsSedentaryFragment settingsSedentaryFragment = BeatHRSettingsSedentaryFragment.newInstance(sedentaryReminder, sedentaryFrequencies,
                value -> saveSedentaryAlarm(finalSedentaryReminder));
        if(getFragmentManager() != null) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container_device_beat_hr, settingsSedentaryFragment)
                    .addToBackStack(null).commit();
        }
    }

    /**
     * Opens the do-not-disturb editor with the current value of setting 701 and stores the edited
     * value through saveDoNotDisturbAlarm.
     */
    private void openDetailsDoNotDisturb(){

        BeatHRActivity activity = (BeatHRActivity) getActivity();
        if(activity != null) {
            activity.bottomNavigation.setVisibility(View.GONE);
        }

        BeatDeviceContainer.BeatWearableSettings.DoNotDisturbAlarm doNotDisturbAlarm =
                wearableSettings.getSetting(701).getDoNotDisturbAlarm();

        BeatHRSettingsDoNotDisturbFragment settingsDoNotDisturbFragment = BeatHRSettingsDoNotDisturbFragment.newInstance(
                doNotDisturbAlarm, value -> saveDoNotDisturbAlarm(value)
        );

        getFragmentManager().beginTransaction()
                .replace(R.id.fragment_container_device_beat_hr, settingsDoNotDisturbFragment)
                .addToBackStack(null).commit();
    }

    /**
     * Opens the drink reminder editor, reusing the sedentary editor fragment through its
     * drink-reminder factory, under the tag drinkReminder.
     */
    private void openDetailsDrinkReminder() {

        BeatHRActivity activity = (BeatHRActivity) getActivity();

        if (activity != null) {
            activity.bottomNavigation.setVisibility(View.GONE);
        }

        FragmentManager manager = getFragmentManager();
        if (manager != null) {

            BeatDeviceContainer.BeatWearableSettings.DrinkReminder drinkReminder =
                    (BeatDeviceContainer.BeatWearableSettings.DrinkReminder) wearableSettings.getSetting(801).getValue();

            // A missing reminder is replaced by a fresh instance from the settings object. The
            // else branch reads the same stored value again.
            if (drinkReminder == null) {
                drinkReminder = wearableSettings.instaciateDrinkReminder();
            } else {
                drinkReminder = (BeatDeviceContainer.BeatWearableSettings.DrinkReminder) wearableSettings.getSetting(801).getValue();
            }

            final BeatDeviceContainer.BeatWearableSettings.DrinkReminder finalDrinkReminder = drinkReminder;
            // As with the sedentary editor, the callback stores the instance handed to the editor
            // rather than the callback argument.
            BeatHRSettingsSedentaryFragment beatHRSettingsFragment = BeatHRSettingsSedentaryFragment.newInstance(drinkReminder, value -> saveDrinkReminder(finalDrinkReminder));

            manager.beginTransaction()
                    .replace(R.id.fragment_container_device_beat_hr, beatHRSettingsFragment, "drinkReminder")
                    .addToBackStack(null).commit();
        }
    }

    /**
     * Opens the vibration style editor through the activity's fragment manager, under the tag
     * vibrate. saveVibration only restores navigation and marks the edit.
     */
    private void openDetailsVibration() {
        BeatHRActivity activity = (BeatHRActivity) getActivity();

        if (activity != null) {
            activity.bottomNavigation.setVisibility(View.GONE);
        }

        // The activity is dereferenced here even when the check above found it null.
        FragmentManager manager = activity.getSupportFragmentManager();
        if (manager != null) {
            BeatHRSettingsVibrate beatHRSettingsVibrate = BeatHRSettingsVibrate.newInstance(vibration -> saveVibration());

            manager.beginTransaction()
                    .replace(R.id.fragment_container_device_beat_hr, beatHRSettingsVibrate, "vibrate")
                    .addToBackStack(null)
                    .commit();
        }
    }

    /**
     * Opens the sport selection editor for setting 601. With no selection stored, no editor opens,
     * although the bottom navigation has already been hidden.
     */
    private void openDetailsSportSelection() {

        BeatHRActivity activity = (BeatHRActivity) getActivity();

        if(activity != null) {
            activity.bottomNavigation.setVisibility(View.GONE);

            final BeatDeviceContainer.BeatWearableSettings.SportSelection sportSelection = wearableSettings.getSetting(601).getSportSelection();

            if(sportSelection == null)
                return;

            getFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container_device_beat_hr, BeatHRSettingsSportSelectionFragment.newInstance(sportSelection, selection -> saveSportSelection(sportSelection)))
                    .addToBackStack(null)
                    .commit();
        }
    }

    /**
     * Current dial id. It is loaded from the device information in loadPreferences, passed to the
     * dial editor and updated by saveClockDial.
     */
    int dialId = 0;

    /**
     * Opens the dial picker with the current dial id. The picker reports the chosen id to
     * saveClockDial through a method reference.
     */
    private void openDetailsDial() {

        BeatHRActivity activity = (BeatHRActivity) getActivity();

        if (activity != null) {
            activity.bottomNavigation.setVisibility(View.GONE);

            FragmentManager manager = getFragmentManager();
            if (manager != null) {
                BeatHRSettingsDialFragment beatHRSettingsDial = BeatHRSettingsDialFragment.newInstance(dialId, this::saveClockDial);

                manager.beginTransaction()
                        .replace(R.id.fragment_container_device_beat_hr, beatHRSettingsDial, "dialFragment")
                        .addToBackStack(null)
                        .commit();
            }
        }
    }

    /**
     * Stores the chosen dial id both in the field and in setting 901, pops the picker, then
     * restores navigation and marks the edit 10 ms later on the main looper.
     */
    private void saveClockDial(int value) {

        BeatHRActivity activity = (BeatHRActivity) getActivity();

        dialId = value;
        wearableSettings.getSetting(901).setNumber(dialId);

        FragmentManager manager = getFragmentManager();
        if(manager != null)
            manager.popBackStack();

        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (activity != null) {
                activity.bottomNavigation.setVisibility(View.VISIBLE);
                setSettingsChanged();
            }
        }, 10);

    }

    /**
     * Shows the model name reported by the device container, or an empty text when there is none.
     * Two specific model strings show the same display name and also hide the reboot button.
     */
    private void setDeviceModelName() {

        String deviceModelName = "";
        BeatHRActivity activity = (BeatHRActivity) getActivity();

        if(activity != null && activity.getDeviceContainer() != null) {
            deviceModelName = activity.getDeviceContainer().getDeviceModel();

            // Objects.equals tolerates a null model without throwing.
            if( Objects.equals(activity.getDeviceContainer().getDeviceModel(), "LH707") ||
                    Objects.equals(activity.getDeviceContainer().getDeviceModel(), "SBS Vital 2") ) {

                hideRebootButton();
                deviceModelName = "SBS Vital 2";
            }
        }

        modelnameValue.setText(deviceModelName);
    }

    /**
     * Only for devices the activity flags with isRunmate: records the flag, shows the wrist and
     * vibration rows, binds the wrist radio group to setting 403 and sets up the manual shortcut.
     */
    private void checkDeviceModel() {

        BeatHRActivity activity = (BeatHRActivity) getActivity();

        if(activity != null && activity.isRunmate()) {

            isRunmate = true;

            layoutWristWearing.setVisibility(View.VISIBLE);
            vibrationStyleLL.setVisibility(View.VISIBLE);

            // The wrist choice is stored as a boolean in setting 403: wristWearingDx writes false
            // and wristWearingSx writes true. Each change goes through setSettingsChanged.
            radioGroupWristWearing.setOnCheckedChangeListener((radioGroup, i) -> {
                if(i == wristWearingDx.getId()) {
                    wearableSettings.getSetting(403).setBoolean(false);
                    setSettingsChanged();
                } else if(i == wristWearingSx.getId()) {
                    wearableSettings.getSetting(403).setBoolean(true);
                    setSettingsChanged();
                }
            });

            // The manual shortcut is visible only outside pairing. During pairing the manual is
            // offered after the save instead, through openAlertDeviceManual.
            if(!activity.isPairing()) {
                layoutManual.setVisibility(View.VISIBLE);
            }

            // The driver class carries a ManualInfoRappresentation annotation whose image and url
            // are resource ids. A driver without the annotation makes this null and the next line
            // throws.
            ManualInfoRappresentation manualInfoRappresentation = activity.getDriver().getClass().getAnnotation(ManualInfoRappresentation.class);

            layoutManual.setBackground(ContextCompat.getDrawable(context, manualInfoRappresentation.image()));

            // With a network the manual opens in DeviceManualActivity using the url resource
            // string. Without one, a non-cancelable dialog explains that a connection is needed.
            layoutManual.setOnClickListener(view -> {
                if (Utility.isNetworkAvailable()) {
                    Intent intent = new Intent(getActivity(), DeviceManualActivity.class);
                    intent.putExtra("link_manual", getResources().getString(activity.getDriver().getClass().getAnnotation(ManualInfoRappresentation.class).url()));
                    startActivity(intent);
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AlertDialogStyle);
                    builder.setCancelable(false)
                            .setTitle(getString(me.itangqi.library.R.string.app_name))
                            .setMessage(getString(R.string.core_internet_connection_needed))
                            .setPositiveButton(getString(R.string.core_message_privacy_ok),
                                    (dialog, which) -> dialog.dismiss()
                            );

                    builder.show();
                }
            });
        }
    }

    private void unhideSwitchWithId(int id) {
        View v = rootView.findViewById(id);
        if (v != null) {
            v.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Wires user-input handlers. All notification and configuration switches share myListener,
     * which tells them apart by view id.
     */
    private void setListeners() {

        setStepsGoalValueListener();

        incomingCallsSwitch.setOnCheckedChangeListener(myListener);
        smsSwitch.setOnCheckedChangeListener(myListener);
        whatsappSwitch.setOnCheckedChangeListener(myListener);
        facebookSwitch.setOnCheckedChangeListener(myListener);
        twitterSwitch.setOnCheckedChangeListener(myListener);
        fbMessengerSwitch.setOnCheckedChangeListener(myListener);
        instagramSwitch.setOnCheckedChangeListener(myListener);
        linkedinSwitch.setOnCheckedChangeListener(myListener);
        emailSwitch.setOnCheckedChangeListener(myListener);
        skypeSwitch.setOnCheckedChangeListener(myListener);

        wristrisedisplaySwitch.setOnCheckedChangeListener(myListener);
        antilostalarmSwitch.setOnCheckedChangeListener(myListener);
        phonefinderSwitch.setOnCheckedChangeListener(myListener);
        musicControlSwitch.setOnCheckedChangeListener(myListener);
        sedentarySwitch.setOnCheckedChangeListener(myListener);

        addAlarmButton.setOnClickListener(addListener);
        rebootButton.setOnClickListener(rebootListener);

        // Locks the screen with a progress dialog, asks the device to signal itself, and unlocks
        // when the container calls back, whatever the result.
        trackerFinderButton.setOnClickListener(view -> {

            final BeatHRActivity activity = (BeatHRActivity) getActivity();
            if(activity != null) {
                getActivity().runOnUiThread(() -> lockUi(getResources().getString(R.string.bottom_bar_settings_alert_find_tracker)));

                activity.getDeviceContainer().findDevice(o -> {
                    activity.runOnUiThread(() -> unlockUi());
                });
            }
        });

        ((RadioGroup) rootView.findViewById(R.id.device_settings_hour_format_radio_group)).setOnCheckedChangeListener((radioGroup, i) -> {
            // Setting 902 stores the clock format as 0 for 12-hour and 1 for 24-hour. The load
            // path checks the matching radio button from the device's idTimeSystem.
            if(i == hourFormat12.getId()) {
                wearableSettings.getSetting(902).setNumber(0);
                setSettingsChanged();
            } else if(i == hourFormat24.getId()) {
                wearableSettings.getSetting(902).setNumber(1);
                setSettingsChanged();
            }
        });

    }

    /**
     * Returns the goal from setting 1, or 0 before settings are loaded.
     */
    private int getStepsGoal() {

        int stepsGoal = 0;
        if (wearableSettings != null) {
            stepsGoal = wearableSettings.getSetting(1).getIntegerValue();
        }

        return stepsGoal;
    }

    /**
     * Writes a new steps goal both to the user profile and to setting 1 when the spinner selection
     * changes.
     */
    private void setStepsGoalValueListener() {
        stepsGoalSpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        final int newGoal = mSpinnerAdapter.getSteps(position);

                        if (wearableSettings != null) {
                            // Only a value that differs from the stored goal is written, so
                            // reselecting the current goal neither touches the profile nor marks
                            // the settings as changed.
                            if(newGoal != getStepsGoal()) {

                                userProfile.setStepsGoal(context, newGoal);

                                wearableSettings.getSetting(1).setNumber(newGoal);
                                setSettingsChanged();
                            }
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                        // Nothing to do
                    }
                });
    }

    /**
     * Initialize value of the views and set the visibility of the views containing them
     * @param item the UI item to set
     * @param id the id of the setting in the DataModel
     * @param parentId the id of the layout to display
     */
    private void setInitialValueAndEnable(SwitchCompat item, int id, int parentId) {
        // Unsupported settings leave both the row and the switch as the layout defines them.
        // Supported ones reveal their row and copy the stored boolean, which also fires
        // myListener.
        if (wearableSettings.doesSupportSetting(id)) {
            final View parentLayout = rootView.findViewById(parentId);
            if(parentLayout != null)
                parentLayout.setVisibility(View.VISIBLE);

            item.setChecked(wearableSettings.getSetting(id).getBooleanValue());
        }
    }


    /**
     * Non-cancelable info dialog for the voice-calls row. Only its Close button dismisses it.
     */
    private void openVoiceCallInfoDialog(){

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);

        builder.setMessage(getString(R.string.voice_call_info_text))
                    .setCancelable(false)
                    .setNegativeButton("Close", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

        androidx.appcompat.app.AlertDialog alert = builder.create();
        alert.show();
    }


    /**
     * Loads settings from the device and fills the screen. The activity's lock covers the load, UI
     * work is posted to the main thread, and a second request fetches firmware, wrist, hour-format
     * and dial information before the alarm list is built.
     */
    private void loadPreferences() {
        isInitializingUI = true;

        final BeatHRActivity activity = (BeatHRActivity) getActivity();
        if(activity != null) {
            // Unlocked either in the device-information callback or in the failure branch below.
            activity.lockUi();
            activity.getDeviceContainer().getSettings((success, settings) -> {
                boolean settingsLoadSuccess = (boolean) success;
                if(settingsLoadSuccess) {

                    // From here on every handler that checks for null finds a settings object.
                    wearableSettings = (BeatDeviceContainer.BeatWearableSettings) settings;

                    // Populate the UI from the loaded settings
                    getActivity().runOnUiThread(() -> {
                        // Spinner position from the goal in thousands, clamped to 1 to 14. For
                        // example, 8000 steps gives 7, while 1000 or 500 give 1 and 20000 gives
                        // 14.
                        int index = wearableSettings.getSetting(1).getIntegerValue() / 1000 - 1;
                        if (index <= 0)
                            index = 1;
                        else if (index > 14)
                            index = 14;
                        stepsGoalSpinner.setSelection(index);

                        // Each switch is tied to a numeric setting id and its row. Rows for ids
                        // the device does not report stay in their layout state.
                        setInitialValueAndEnable(incomingCallsSwitch, 101, R.id.device_settings_incomingcalls_ll);
                        setInitialValueAndEnable(smsSwitch, 102, R.id.device_settings_sms_ll);
                        setInitialValueAndEnable(whatsappSwitch, 104, R.id.device_settings_whatsup_ll);
                        setInitialValueAndEnable(facebookSwitch, 105, R.id.device_settings_facebook_ll);
                        setInitialValueAndEnable(twitterSwitch, 106, R.id.device_settings_twitter_ll);
                        setInitialValueAndEnable(fbMessengerSwitch, 109, R.id.device_settings_messenger_ll);
                        setInitialValueAndEnable(instagramSwitch, 107, R.id.device_settings_instagram_ll);
                        setInitialValueAndEnable(linkedinSwitch, 110, R.id.device_settings_linkedin_ll);
                        setInitialValueAndEnable(emailSwitch, 103, R.id.device_settings_email_ll);
                        setInitialValueAndEnable(skypeSwitch, 108, R.id.device_settings_skype_ll);

                        setInitialValueAndEnable(wristrisedisplaySwitch, 401, R.id.device_settings_wristriseddisplay_ll);
                        setInitialValueAndEnable(antilostalarmSwitch, 301, R.id.device_settings_antilostalarm_ll);
                        setInitialValueAndEnable(phonefinderSwitch, 302, R.id.device_settings_phonefinder_ll);
                        setInitialValueAndEnable(musicControlSwitch, 402, R.id.device_settings_music_control_ll);

                        if (!wearableSettings.doesSupportSetting(401)
                                && !wearableSettings.doesSupportSetting(401)) {
                            titleConfiguration.setVisibility(View.GONE);
                        }

                        // Setting 303 decides the tracker-finder button here. The container's
                        // capability check further down also sets its visibility.
                        if (!wearableSettings.doesSupportSetting(303)) {
                            trackerFinderButton.setVisibility(View.GONE);
                        }

                        if (!wearableSettings.doesSupportSetting(301)) {
                            rootView.findViewById(R.id.device_settings_antilostalarm).setVisibility(View.GONE);
                        }

                        if (!wearableSettings.doesSupportSetting(402)) {
                            rootView.findViewById(R.id.device_settings_music_control_ll).setVisibility(View.GONE);
                        }

                        // Setting 702 reveals the voice-calls row, which only opens an information
                        // dialog.
                        if(wearableSettings.doesSupportSetting(702)){
                            rootView.findViewById(R.id.device_settings_voice_calls_ll).setVisibility(View.VISIBLE);
                            rootView.findViewById(R.id.device_settings_voice_calls_ll).setOnClickListener(onclick ->{
                                openVoiceCallInfoDialog();
                            });

                            wearableSettings.getSetting(701).getDoNotDisturbAlarm();

                        }

                        // Setting 701 reveals the do-not-disturb row. The interval text is filled
                        // only when the stored value is active.
                        if(wearableSettings.doesSupportSetting(701)){

                            rootView.findViewById(R.id.device_settings_do_not_disturb_ll).setVisibility(View.VISIBLE);

                            BeatDeviceContainer.BeatWearableSettings.DoNotDisturbAlarm doNotDisturbAlarm =
                                    wearableSettings.getSetting(701).getDoNotDisturbAlarm();

                            if (doNotDisturbAlarm.isActive()) {
                                // Zero-padded 24-hour fields: a start of 22:00 and an end of 7:05
                                // show as 22:00 - 07:05.
                                String startTime = String.format(Locale.getDefault(), "%02d:%02d", doNotDisturbAlarm.getStartHour(), doNotDisturbAlarm.getStartMinute());
                                String endTime = String.format(Locale.getDefault(), "%02d:%02d", doNotDisturbAlarm.getEndHour(), doNotDisturbAlarm.getEndMinute());

                                doNotDisturbTimeInterval.setText(startTime + " - " + endTime);
                            }

                        }

                        boolean hasDial = false;

                        // Devices reporting setting 901 get the dial and hour-format rows plus the
                        // clock notification text, and never show the reboot button.
                        if(wearableSettings.doesSupportSetting(901)){

                            hasDial = true;

                            titleClockDial.setVisibility(View.VISIBLE);
                            linearLayoutDial.setVisibility(View.VISIBLE);
                            linearLayoutHourFormat.setVisibility(View.VISIBLE);
                            rebootButton.setVisibility(View.GONE);

                            TextView clockNotificationText = rootView.findViewById(R.id.device_settings_alert_notifications);
                            clockNotificationText.setVisibility(View.VISIBLE);
                            clockNotificationText.setTypeface(Fonts.getBoldFont());
                        }

                        // hasDial chooses between the plain sedentary switch and the detailed row.
                        checkSedentaryReminder(hasDial);
                        checkDrinkReminder();

                        // Sport selection needs both the container's support and setting 601.
                        // Otherwise the section is hidden.
                        supportSportsSelection = ((BeatHRActivity) getActivity()).getDeviceContainer().doesDeviceSupportSportSelection() &&
                                wearableSettings.doesSupportSetting(601);

                        if(!supportSportsSelection) {
                            titleSports.setVisibility(View.GONE);
                            linearLayoutSportSelection.setVisibility(View.GONE);
                        }
                    });

                    // Nested request: runs only after a successful settings load, so the code
                    // inside can use wearableSettings.
                    activity.getDeviceContainer().getDeviceInformation((success2, deviceInformation) -> {
                        getActivity().runOnUiThread(() -> {

                            // On failure the firmware text, alarms and radio buttons stay
                            // untouched, but the UI is still unlocked below.
                            if((boolean) success2) {

                                BeatDeviceContainer.BeatWearableDeviceInformation value = (BeatDeviceContainer.BeatWearableDeviceInformation) deviceInformation;
                                firmareversionValue.setText(value.firmwareVersion);

                                // Shortcuts need the device information to have arrived, so they
                                // are built here rather than with the rest of the UI.
                                if(supportSportsSelection)
                                    prepareSportShortcuts( wearableSettings);

                                // The adapter and its list are created only once, so a later
                                // reload does not replace the alarms shown or the list the adapter
                                // holds.
                                if (alarmsAdapter == null) {
                                    // Alarms come from setting 201 of the loaded settings. A null
                                    // value keeps the current, possibly empty, list.
                                    final ArrayList<BeatDeviceContainer.BeatWearableSettings.Alarm> savedAlarms =
                                            (ArrayList<BeatDeviceContainer.BeatWearableSettings.Alarm>) ((BeatDeviceContainer.BeatWearableSettings) settings).getSetting(201).getValue();
                                    if (savedAlarms != null) {
                                        alarmsItems = savedAlarms;
                                    }

                                    alarmsAdapter = new AlarmsAdapter(context, alarmsItems);

                                }

                                // These setChecked calls fire the radio listeners, which write
                                // settings 403 and 902 back.
                                if(value.wearingWritSx) wristWearingSx.setChecked(true);
                                else wristWearingDx.setChecked(true);

                                if(value.idTimeSystem == 0) hourFormat12.setChecked(true);
                                else hourFormat24.setChecked(true);

                                // The dial id comes from the device information rather than from
                                // setting 901.
                                dialId = value.idDial;

                                // The list is sized and the add button checked only now that the
                                // alarm count is known.
                                setAlarmsRecyclerView();
                                checkMaxAlarms();

                            }



                            activity.unlockUi();
                        });
                    });
                } else {
                    // Failed load: only the lock is released, and every section keeps its layout
                    // defaults.
                    getActivity().runOnUiThread(() -> activity.unlockUi());
                }

                // Container capabilities decide the finder and reboot buttons whether or not the
                // load succeeded.
                if(activity.getDeviceContainer().doesDeviceSupportFindDevice()) {
                    trackerFinderButton.setVisibility(View.VISIBLE);
                } else {
                    trackerFinderButton.setVisibility(View.GONE);
                }

                if(!activity.getDeviceContainer().doesDeviceSupportReboot()) {
                    hideRebootButton();
                }

                // Load vibrationStyle from UserProfile
                int vibrationStyle = userProfile.getVibrationStyle(context);
                // The vibration label comes from the locally stored profile value, not from the
                // device.
                vibrationChoose.setText(VibrationItem.getVibrationName(vibrationStyle));

                // Cleared in this callback, while the UI work above was posted to the main thread.
                isInitializingUI = false;
            });
        }
    }

    /**
     * Adds one icon text view per preferred sport to the sport selection row and, on the first
     * sync or when nothing is pending, sends those sports to the device as shortcuts.
     */
    private void prepareSportShortcuts( BeatDeviceContainer.BeatWearableSettings beatWearableSettings) {

        // Get sport selection from DM
        List<WorkoutBeatSmartDescriptor.WorkoutBeatSmartSport> sports = beatWearableSettings.getSetting(601).getSportSelection().getTopSportSelectionByUserPreference();

        if(sports == null || sports.isEmpty())
            return;

        ViewGroup.LayoutParams params;
        Typeface typefaceIconic = Fonts.getIconicFont();

        // Layout weight for each icon. For example, 3 sports give 1/(3*2+1) = 1/7 each.
        float weight = 1.0f/(sports.size()*2 + 1);

        for (WorkoutBeatSmartDescriptor.WorkoutBeatSmartSport sport : sports) {
            TextView sportIcon = new TextView(getContext());

            params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, weight);
            sportIcon.setLayoutParams(params);
            sportIcon.setTypeface(typefaceIconic);
            sportIcon.setTextSize(48);
            sportIcon.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            // The sport icon is a glyph string drawn with the iconic font at 48 sp in medium grey.
            sportIcon.setText(sport.icon);

            sportIcon.setTextColor(ContextCompat.getColor(context, R.color.colorGreyMedium));

            linearLayoutSportSelection.addView(sportIcon);
        }

        // On the first call the shortcuts are always sent. Later calls send only when there are no
        // unsaved edits.
        if(firstSportSelectionSync || !settingsChanged) {
            BeatDeviceContainer container = ((BeatHRActivity) getActivity()).getDeviceContainer();
            container.saveSportShortcutsOnDevice(sports);
            firstSportSelectionSync = false;
        }
    }

    /**
     * Builds a fresh modal spinner dialog with the message and shows it. It must run on the main
     * thread, which is why its callers post it.
     */
    private void lockUi(String msg) {
        initProgressDialog(msg);
        progressDialog.show();
    }

    /**
     * Safe to call before any lockUi: with no dialog it does nothing.
     */
    private void unlockUi() {
        if(progressDialog != null)
            progressDialog.dismiss();
    }

    /**
     * The dialog cannot be cancelled by touch, but the back key closes it through the overridden
     * onBackPressed.
     */
    private void initProgressDialog(String msg) {
        progressDialog = new ProgressDialog(getActivity(), R.style.LoadingProgressDialogStyle) {
            @Override
            public void onBackPressed() {
                progressDialog.dismiss();
            }
        };

        progressDialog.setMessage(msg);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
    }

    /**
     * Offered after a save during pairing on matching models. Yes opens the device manual, and No
     * returns to the previous activity. Outside that state it does nothing.
     */
    private void openAlertDeviceManual(){
        BeatHRActivity activity = (BeatHRActivity) getActivity();
        if(activity != null && activity.isRunmate() && activity.isPairing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AlertDialogStyle);
            builder.setCancelable(false)
                    .setTitle(getString(me.itangqi.library.R.string.app_name))
                    .setMessage(getString(R.string.device_manual_text_alert))
                    .setPositiveButton(getString(R.string.core_ask_to_delete_device_yes),
                            (dialog, which) -> {
                                dialog.dismiss();

                                Intent intent = new Intent(activity, DeviceManualActivity.class);
                                intent.putExtra("link_manual", getResources().getString(activity.getDriver().getClass().getAnnotation(ManualInfoRappresentation.class).url()));
                                startActivity(intent);
                            }
                    )
                    .setNegativeButton(getString(R.string.core_ask_to_delete_device_no),
                            (dialog, which) -> {
                                dialog.dismiss();
                                ((BeatHRActivity) getActivity()).proceedToPreviousActivity();
                            }
                    );

            builder.show();
        }
    }

    /**
     * Applies typefaces: bold for labels, light for section titles and time fields, regular for
     * values and iconic for arrow glyphs. It depends on Fonts.init and on the view lookups having
     * run.
     */
    private void setFonts() {
        Typeface typefaceBold = Fonts.getBoldFont();
        Typeface typefaceRegular = Fonts.getRegularFont();
        Typeface typefaceIconic = Fonts.getIconicFont();
        Typeface typefaceLight = Fonts.getLightFont();

        stepsGoalText.setTypeface(typefaceBold);
        titleNotifications.setTypeface(typefaceLight);
        titleAlarms.setTypeface(typefaceLight);
        titleConfiguration.setTypeface(typefaceLight);
        titleSystem.setTypeface(typefaceLight);
        titleSedentary.setTypeface(typefaceLight);
        titleSports.setTypeface(typefaceLight);
        titleAntiLost.setTypeface(typefaceLight);
        titleDrinkReminder.setTypeface(typefaceLight);
        titleClockDial.setTypeface(typefaceLight);

        incomingCallsText.setTypeface(typefaceBold);
        smsText.setTypeface(typefaceBold);
        whatsappText.setTypeface(typefaceBold);
        facebookText.setTypeface(typefaceBold);
        twitterText.setTypeface(typefaceBold);
        fbMessengerText.setTypeface(typefaceBold);
        instagramText.setTypeface(typefaceBold);
        linkedinText.setTypeface(typefaceBold);
        skypeText.setTypeface(typefaceBold);
        emailText.setTypeface(typefaceBold);
        doNotDisturbText.setTypeface(typefaceBold);

        dialText.setTypeface(typefaceBold);

        voiceCallText.setTypeface(typefaceBold);

        wristrisedisplayText.setTypeface(typefaceBold);
        antilostalarmText.setTypeface(typefaceBold);
        phonefinderText.setTypeface(typefaceBold);
        musicControlText.setTypeface(typefaceBold);
        sedentaryText.setTypeface(typefaceBold);

        firmareversionText.setTypeface(typefaceBold);
        modelnameText.setTypeface(typefaceBold);
        firmareversionValue.setTypeface(typefaceRegular);
        modelnameValue.setTypeface(typefaceRegular);

        sedentaryArrow.setTypeface(typefaceIconic);
        doNotDisturbArrow.setTypeface(typefaceIconic);
        voiceCallArrow.setTypeface(typefaceIconic);
        drinkArrow.setTypeface(typefaceIconic);
        clockDialArrow.setTypeface(typefaceIconic);

        mondayItem.setTypeface(typefaceBold);
        tuesdayItem.setTypeface(typefaceBold);
        wednesdayItem.setTypeface(typefaceBold);
        thursdayItem.setTypeface(typefaceBold);
        fridayItem.setTypeface(typefaceBold);
        saturdayItem.setTypeface(typefaceBold);
        sundayItem.setTypeface(typefaceBold);

        hourStartSedentary.setTypeface(typefaceLight);
        hourStopSedentary.setTypeface(typefaceLight);
        hourSedentarySeparator.setTypeface(typefaceLight);
        everySedentary.setTypeface(typefaceLight);
        durationSedentary.setTypeface(typefaceLight);
        minutesSedentary.setTypeface(typefaceLight);

        wristWearingText.setTypeface(typefaceBold);
        wristWearingDx.setTypeface(typefaceLight);
        wristWearingSx.setTypeface(typefaceLight);

        hourFormatText.setTypeface(typefaceBold);
        hourFormat12.setTypeface(typefaceLight);
        hourFormat24.setTypeface(typefaceLight);

        textManual.setTypeface(typefaceBold);
        iconManual.setTypeface(typefaceIconic);

        vibrationChoose.setTypeface(Fonts.getRegularFont());
        vibrationText.setTypeface(Fonts.getBoldFont());
        vibrationIcon.setTypeface(Fonts.getIconicFont());

        mondayItemDrink.setTypeface(typefaceBold);
        tuesdayItemDrink.setTypeface(typefaceBold);
        wednesdayItemDrink.setTypeface(typefaceBold);
        thursdayItemDrink.setTypeface(typefaceBold);
        fridayItemDrink.setTypeface(typefaceBold);
        saturdayItemDrink.setTypeface(typefaceBold);
        sundayItemDrink.setTypeface(typefaceBold);

        hourStartDrink.setTypeface(typefaceLight);
        hourStopDrink.setTypeface(typefaceLight);
        hourSeparatorDrink.setTypeface(typefaceLight);
        everyDrink.setTypeface(typefaceLight);
        durationDrink.setTypeface(typefaceLight);
        minutesDrink.setTypeface(typefaceLight);
    }

    /**
     * Binds every view field from the inflated layout. The other methods assume these ids exist;
     * where one does not, its field is null.
     */
    private void getViewsReferences(View rootView) {
        rvSveglia = (RecyclerView) rootView.findViewById(R.id.device_settings_sveglia_rv);
        stepsGoalText = (TextView) rootView.findViewById(R.id.device_settings_stepsgoal);
        stepsGoalSpinner = (Spinner) rootView.findViewById(R.id.device_settings_stepsgoal_spinner);

        titleNotifications = (TextView) rootView.findViewById(R.id.device_settings_notifiche);
        titleAlarms = (TextView) rootView.findViewById(R.id.device_settings_sveglia);
        titleConfiguration = (TextView) rootView.findViewById(R.id.device_settings_configuration);
        titleSystem = (TextView) rootView.findViewById(R.id.device_settings_system);
        titleSedentary = (TextView) rootView.findViewById(R.id.device_settings_sedentary);
        titleSports = (TextView) rootView.findViewById(R.id.device_settings_sports_selection);
        titleAntiLost = (TextView) rootView.findViewById(R.id.device_settings_antilostalarm);
        titleDrinkReminder = (TextView) rootView.findViewById(R.id.device_settings_drink_reminder);
        titleClockDial = (TextView) rootView.findViewById(R.id.device_settings_dial);

        incomingCallsText = (TextView) rootView.findViewById(R.id.device_settings_incomingcalls);
        smsText = (TextView) rootView.findViewById(R.id.device_settings_sms);
        whatsappText = (TextView) rootView.findViewById(R.id.device_settings_whatsapp);
        facebookText = (TextView) rootView.findViewById(R.id.device_settings_facebook);
        twitterText = (TextView) rootView.findViewById(R.id.device_settings_twitter);
        fbMessengerText = (TextView) rootView.findViewById(R.id.device_settings_facebookmessenger);
        instagramText = (TextView) rootView.findViewById(R.id.device_settings_instagram);
        linkedinText = (TextView) rootView.findViewById(R.id.device_settings_linkedin);
        skypeText = (TextView) rootView.findViewById(R.id.device_settings_skype);
        emailText = (TextView) rootView.findViewById(R.id.device_settings_email);
        dialText = (TextView) rootView.findViewById(R.id.device_settings_dial_text);

        voiceCallText = (TextView) rootView.findViewById(R.id.device_settings_voice_calls_message);
        clockDialArrow = (TextView) rootView.findViewById(R.id.dial_item_arrow);

        doNotDisturbText = (TextView) rootView.findViewById(R.id.device_settings_do_not_disturb);
        doNotDisturbTimeInterval  = (TextView) rootView.findViewById(R.id.device_settings_do_not_disturb_interval);
        doNotDisturbArrow = (TextView) rootView.findViewById(R.id.do_not_disturb_item_arrow);
        voiceCallArrow = (TextView) rootView.findViewById(R.id.open_voice_calls_item_arrow);

        incomingCallsSwitch = (SwitchCompat) rootView.findViewById(R.id.device_settings_incomingcalls_switch);
        smsSwitch = (SwitchCompat) rootView.findViewById(R.id.device_settings_sms_switch);
        whatsappSwitch = (SwitchCompat) rootView.findViewById(R.id.device_settings_whatsapp_switch);
        facebookSwitch = (SwitchCompat) rootView.findViewById(R.id.device_settings_facebook_switch);
        twitterSwitch = (SwitchCompat) rootView.findViewById(R.id.device_settings_twitter_switch);
        fbMessengerSwitch = (SwitchCompat) rootView.findViewById(R.id.device_settings_fbmessenger_switch);
        instagramSwitch = (SwitchCompat) rootView.findViewById(R.id.device_settings_instagram_switch);
        linkedinSwitch = (SwitchCompat) rootView.findViewById(R.id.device_settings_linkedin_switch);
        skypeSwitch = (SwitchCompat) rootView.findViewById(R.id.device_settings_skype_switch);
        emailSwitch = (SwitchCompat) rootView.findViewById(R.id.device_settings_email_switch);

        wristrisedisplayText = (TextView) rootView.findViewById(R.id.bottom_bar_settings_wristrisedisplay);
        antilostalarmText = (TextView) rootView.findViewById(R.id.bottom_bar_settings_antilostalarm);
        phonefinderText = (TextView) rootView.findViewById(R.id.bottom_bar_settings_phonefinder);
        musicControlText = (TextView) rootView.findViewById(R.id.bottom_bar_settings_music_control);
        sedentaryText = (TextView) rootView.findViewById(R.id.bottom_bar_settings_sedentary_reminder_switch_text);

        wristrisedisplaySwitch = (SwitchCompat) rootView.findViewById(R.id.device_settings_wristrisedisplay_switch);
        antilostalarmSwitch = (SwitchCompat) rootView.findViewById(R.id.device_settings_antilostalarm_switch);
        phonefinderSwitch = (SwitchCompat) rootView.findViewById(R.id.device_settings_phonefinder_switch);
        musicControlSwitch = (SwitchCompat) rootView.findViewById(R.id.device_settings_music_control_switch);
        sedentarySwitch = (SwitchCompat) rootView.findViewById(R.id.device_settings_sedentary_reminder_switch);

        firmareversionText = (TextView) rootView.findViewById(R.id.device_settings_firmwareversion);
        modelnameText = (TextView) rootView.findViewById(R.id.device_settings_modelname);
        firmareversionValue = (TextView) rootView.findViewById(R.id.device_settings_version_number);
        modelnameValue = (TextView) rootView.findViewById(R.id.device_settings_modelname_name);

        addAlarmButton = (Button) rootView.findViewById(R.id.device_settings_sveglia_add_btn);
        rebootButton = (Button) rootView.findViewById(R.id.device_settings_reboot_button);
        trackerFinderButton = (Button) rootView.findViewById(R.id.device_settings_tracker_finder_button);

        mondayItem = (TextView) rootView.findViewById(R.id.rv_sedentary_item_lunedi);
        tuesdayItem = (TextView) rootView.findViewById(R.id.rv_sedentary_item_martedi);
        wednesdayItem = (TextView) rootView.findViewById(R.id.rv_sedentary_item_mercoledi);
        thursdayItem = (TextView) rootView.findViewById(R.id.rv_sedentary_item_giovedi);
        fridayItem = (TextView) rootView.findViewById(R.id.rv_sedentary_item_venerdi);
        saturdayItem = (TextView) rootView.findViewById(R.id.rv_sedentary_item_sabato);
        sundayItem = (TextView) rootView.findViewById(R.id.rv_sedentary_item_domenica);

        hourStartSedentary = (TextView) rootView.findViewById(R.id.text_hour_sedentary_start);
        hourStopSedentary = (TextView) rootView.findViewById(R.id.text_hour_sedentary_stop);
        hourSedentarySeparator = (TextView) rootView.findViewById(R.id.text_hour_sedentary_sepa);
        sedentaryArrow = (TextView) rootView.findViewById(R.id.rv_sedentary_item_freccia);

        everySedentary = (TextView) rootView.findViewById(R.id.text_sedentary_every);
        durationSedentary = (TextView) rootView.findViewById(R.id.text_sedentary_n);
        minutesSedentary = (TextView) rootView.findViewById(R.id.text_sedentary_minutes);

        linearLayoutSedentary = (LinearLayout) rootView.findViewById(R.id.device_settings_sedentary_reminder_ll);
        linearLayoutSedentaryDays = (LinearLayout) rootView.findViewById(R.id.device_settings_sedentary_reminder_days_ll);

        linearLayoutSportSelection = (LinearLayout) rootView.findViewById(R.id.device_settings_sports_selection_ll);

        linearLayoutDoNotDisturb = (LinearLayout) rootView.findViewById(R.id.device_settings_do_not_disturb_ll);

        linearLayoutDrinkReminder = (LinearLayout) rootView.findViewById(R.id.device_settings_drink_reminder_ll);

        linearLayoutDial = rootView.findViewById(R.id.device_settings_dial_layout);

        linearLayoutHourFormat = rootView.findViewById(R.id.device_settings_hour_format_ll);

        layoutWristWearing = (LinearLayout) rootView.findViewById(R.id.device_settings_watch_wearing_wrist_ll);
        wristWearingText = (TextView) rootView.findViewById(R.id.device_settings_watch_wearing_wrist_text);
        wristWearingDx = (RadioButton) rootView.findViewById(R.id.device_settings_watch_wearing_wrist_dx);
        wristWearingSx = (RadioButton) rootView.findViewById(R.id.device_settings_watch_wearing_wrist_sx);
        radioGroupWristWearing = (RadioGroup) rootView.findViewById(R.id.device_settings_watch_wearing_wrist_radio_group);

        hourFormatText = (TextView) rootView.findViewById(R.id.device_settings_hour_format_text);
        hourFormat12 = (RadioButton) rootView.findViewById(R.id.device_settings_hour_format_12);
        hourFormat24 = (RadioButton) rootView.findViewById(R.id.device_settings_hour_format_24);

        iconManual = (TextView) rootView.findViewById(R.id.device_settings_manual_icon);
        textManual = rootView.findViewById(R.id.device_settings_manual_text);
        layoutManual = rootView.findViewById(R.id.device_settings_manual_ll);

        vibrationStyleLL = rootView.findViewById(R.id.device_settings_vibrate_ll);
        vibrationChoose = rootView.findViewById(R.id.device_settings_vibrate_choose);
        vibrationText = rootView.findViewById(R.id.device_settings_vibrate_text);
        vibrationIcon = rootView.findViewById(R.id.device_settings_vibrate_arrow);

        mondayItemDrink = (TextView) rootView.findViewById(R.id.rv_drink_monday);
        tuesdayItemDrink = (TextView) rootView.findViewById(R.id.rv_drink_tuesday);
        wednesdayItemDrink = (TextView) rootView.findViewById(R.id.rv_drink_wednesday);
        thursdayItemDrink = (TextView) rootView.findViewById(R.id.rv_drink_thursday);
        fridayItemDrink = (TextView) rootView.findViewById(R.id.rv_drink_friday);
        saturdayItemDrink = (TextView) rootView.findViewById(R.id.rv_drink_saturday);
        sundayItemDrink = (TextView) rootView.findViewById(R.id.rv_drink_sunday);

        hourStartDrink = (TextView) rootView.findViewById(R.id.text_hour_drink_start);
        hourStopDrink = (TextView) rootView.findViewById(R.id.text_hour_drink_stop);
        hourSeparatorDrink = (TextView) rootView.findViewById(R.id.text_hour_drink_separator);

        drinkArrow = (TextView) rootView.findViewById(R.id.rv_drink_arrow);

        everyDrink = (TextView) rootView.findViewById(R.id.text_drink_every);
        durationDrink = (TextView) rootView.findViewById(R.id.text_drink_n);
        minutesDrink = (TextView) rootView.findViewById(R.id.text_drink_minutes);
    }

    /**
     * Starts a new alarm: active, type 1, set to the current time. The editor receives it as a new
     * alarm, and saveAlarm appends it only if the user saves.
     */
    View.OnClickListener addListener = view -> {
        if (wearableSettings != null) {
            // The index passed on is -1 for an empty list and the list size otherwise. For
            // example, 2 alarms give 2, the slot the new alarm would take.
            int index = -1;
            if (alarmsItems.size() > 0) {
                index = alarmsItems.size();
            }

            BeatDeviceContainer.BeatWearableSettings.Alarm newAlarm = wearableSettings.instanciateAlarm();

            newAlarm.setActive(true);
            newAlarm.setAlarmType(1);
            newAlarm.setTime(new LocalTime());

            if (alarmsItems == null)
                alarmsItems = new ArrayList<>();

            openAlarmDetails(newAlarm, index, true);
        }
    };

    /**
     * Locks the screen and asks the container to reboot the device. If the request was not sent,
     * the dialog is dismissed and the activity finishes. Otherwise only the dialog is dismissed.
     */
    View.OnClickListener rebootListener = view -> {
        //reboot
        BeatHRActivity activity = (BeatHRActivity) getActivity();
        if (activity != null) {
            getActivity().runOnUiThread(() -> lockUi(getResources().getString(R.string.core_button_booting)));

            activity.getDeviceContainer().rebootDevice(o -> {
                boolean rebootSent = (boolean) o;
                if (!rebootSent) {
                    activity.runOnUiThread(() -> {
                        unlockUi();
                        activity.finish();
                    });
                }else{
                    activity.runOnUiThread(() ->unlockUi());
                }
            });
        }
    };

    /**
     * Shared switch handler. It writes the new boolean to the setting tied to the switch id.
     * Notification, SMS and call switches first check their permission and otherwise turn the
     * switch back off and start the matching permission flow.
     */
    CompoundButton.OnCheckedChangeListener myListener = (buttonView, isChecked) -> {

        if (wearableSettings == null)
            return;

        // Called before the switch-specific checks, so a toggle that is later reverted for missing
        // permissions still counts as an edit.
        setSettingsChanged();

        switch (buttonView.getId()) {
            case R.id.device_settings_incomingcalls_switch:
                // Incoming calls need the phone checks. On success setting 101 and the shared
                // phone permission flag follow the switch.
                if (SystemRequirementsActivity.meetsSystemRequirements(SystemRequirementsActivity.phoneCheckers)) {
                    wearableSettings.getSetting(101).setBoolean(isChecked);
                    UserProfile.setElementHashmapPermissions("phone", isChecked);

                    setSettingsChanged();
                } else {
                    buttonView.setChecked(false);
                    // From Oreo onward the permission flow runs in SystemRequirementsActivity with
                    // the phone and oreo_workaround extras. Older versions show the runtime
                    // request dialog.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        Intent permissionsIntent = new Intent(context, SystemRequirementsActivity.class);
                        permissionsIntent.putExtra("phone", true);
                        permissionsIntent.putExtra("oreo_workaround", true);
                        startActivityForResult(permissionsIntent, MANIFEST_PERMISSION_PHONE_RESULT);
                    } else {
                        getAlertDialogPermissions(manifestPermissionPhone, MANIFEST_PERMISSION_PHONE_RESULT);
                    }
                }

                break;
            case R.id.device_settings_sms_switch:
                // SMS needs the SMS checks. Otherwise the switch is reset and the SMS permissions
                // are requested with code 9.
                if (SystemRequirementsActivity.meetsSystemRequirements(SystemRequirementsActivity.smsCheckers)) {
                    wearableSettings.getSetting(102).setBoolean(isChecked);
                    UserProfile.setElementHashmapPermissions("txt message", isChecked);


                    setSettingsChanged();
                } else {
                    buttonView.setChecked(false);
                    getAlertDialogPermissions(manifestPermissionSms, MANIFEST_PERMISSION_SMS_RESULT);
                }

                break;
            case R.id.device_settings_whatsapp_switch:
                // Each app notification switch needs notification-listener access and records the
                // shared notification flag. Each has its own request code so the result maps back
                // to the right switch.
                if (areNotificationsEnabled(context)) {
                    wearableSettings.getSetting(104).setBoolean(isChecked);
                    UserProfile.setElementHashmapPermissions("notification", isChecked);

                    setSettingsChanged();
                } else {
                    buttonView.setChecked(false);
                    getAlertDialogPermissions(manifestPermissionNotification, MANIFEST_PERMISSION_NOTIFICATION_RESULT_WHATSAPP);
                }

                break;
            case R.id.device_settings_facebook_switch:
                if (areNotificationsEnabled(context)) {
                    wearableSettings.getSetting(105).setBoolean(isChecked);
                    UserProfile.setElementHashmapPermissions("notification", isChecked);

                    setSettingsChanged();
                } else {
                    buttonView.setChecked(false);
                    getAlertDialogPermissions(manifestPermissionNotification, MANIFEST_PERMISSION_NOTIFICATION_RESULT_FACEBOOK);
                }

                break;
            case R.id.device_settings_twitter_switch:
                if (areNotificationsEnabled(context)) {
                    wearableSettings.getSetting(106).setBoolean(isChecked);
                    UserProfile.setElementHashmapPermissions("notification", isChecked);

                    setSettingsChanged();
                } else {
                    buttonView.setChecked(false);
                    getAlertDialogPermissions(manifestPermissionNotification, MANIFEST_PERMISSION_NOTIFICATION_RESULT_TWITTER);
                }

                break;
            case R.id.device_settings_fbmessenger_switch:
                if (areNotificationsEnabled(context)) {
                    wearableSettings.getSetting(109).setBoolean(isChecked);
                    UserProfile.setElementHashmapPermissions("notification", isChecked);

                    setSettingsChanged();
                } else {
                    buttonView.setChecked(false);
                    getAlertDialogPermissions(manifestPermissionNotification, MANIFEST_PERMISSION_NOTIFICATION_RESULT_MESSENGER);
                }

                break;
            case R.id.device_settings_instagram_switch:
                if (areNotificationsEnabled(context)) {
                    wearableSettings.getSetting(107).setBoolean(isChecked);
                    UserProfile.setElementHashmapPermissions("notification", isChecked);

                    setSettingsChanged();
                } else {
                    buttonView.setChecked(false);
                    getAlertDialogPermissions(manifestPermissionNotification, MANIFEST_PERMISSION_NOTIFICATION_RESULT_INSTAGRAM);
                }

                break;
            case R.id.device_settings_linkedin_switch:
                if (areNotificationsEnabled(context)) {
                    wearableSettings.getSetting(110).setBoolean(isChecked);
                    UserProfile.setElementHashmapPermissions("notification", isChecked);

                    setSettingsChanged();
                } else {
                    buttonView.setChecked(false);
                    getAlertDialogPermissions(manifestPermissionNotification, MANIFEST_PERMISSION_NOTIFICATION_RESULT_LINKEDLN);
                }

                break;
            case R.id.device_settings_skype_switch:
                if (areNotificationsEnabled(context)) {
                    wearableSettings.getSetting(108).setBoolean(isChecked);
                    UserProfile.setElementHashmapPermissions("notification", isChecked);

                    setSettingsChanged();
                } else {
                    buttonView.setChecked(false);
                    getAlertDialogPermissions(manifestPermissionNotification, MANIFEST_PERMISSION_NOTIFICATION_RESULT_SKYPE);
                }

                break;
            case R.id.device_settings_email_switch:
                if (areNotificationsEnabled(context)) {
                    wearableSettings.getSetting(103).setBoolean(isChecked);
                    UserProfile.setElementHashmapPermissions("notification", isChecked);

                    setSettingsChanged();
                } else {
                    buttonView.setChecked(false);
                    getAlertDialogPermissions(manifestPermissionNotification, MANIFEST_PERMISSION_NOTIFICATION_RESULT_EMAIL);
                }

                break;
            // Configuration switches need no permission and write their boolean setting directly.
            case R.id.device_settings_wristrisedisplay_switch:
                wearableSettings.getSetting(401).setBoolean(isChecked);

                setSettingsChanged();

                break;
            case R.id.device_settings_antilostalarm_switch:
                wearableSettings.getSetting(301).setBoolean(isChecked);

                setSettingsChanged();

                break;
            case R.id.device_settings_phonefinder_switch:
                wearableSettings.getSetting(302).setBoolean(isChecked);

                setSettingsChanged();

                break;
            case R.id.device_settings_music_control_switch:
                wearableSettings.getSetting(402).setBoolean(isChecked);

                setSettingsChanged();

                break;
            // The plain sedentary switch shown on dial devices toggles only the boolean of setting
            // 501.
            case R.id.device_settings_sedentary_reminder_switch:
                wearableSettings.getSetting(501).setBoolean(isChecked);
                setSettingsChanged();
                break;
            default:
                // Nothing to do...
        }
    };

    /**
     * Above API 21 this checks whether the app is listed in the secure setting of enabled
     * notification listeners. On older versions it falls back to whether the app may post
     * notifications.
     */
    private boolean areNotificationsEnabled(Context context) {

        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP) {
            // Way to check notification privileges > API 21

            String listeners = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");

            // A substring match on the package name within the listener list. A null setting
            // counts as not enabled.
            return listeners != null && listeners.contains(context.getApplicationContext().getPackageName());


        } else {
            // Way to check notification privileges <= API 21

            return NotificationManagerCompat.from(context).areNotificationsEnabled();
        }
    }

    /**
     * Asks whether to grant a missing permission. For codes above 8 (SMS and phone) Yes triggers a
     * runtime request. For codes 1 to 8 Yes opens the notification listener settings screen and
     * waits for a result with that code.
     */
    private void getAlertDialogPermissions(String[] permissions, int resultCode) {
           AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
           builder.setTitle(getString(R.string.permission_missing_alert_title));
           builder.setMessage(getString(R.string.permission_missing_alert));

           if (resultCode > 8) {
               builder.setPositiveButton(getString(R.string.core_ask_to_delete_device_yes),
                       (dialog, which) -> requestPermissions(permissions, resultCode) );
               builder.setNegativeButton(getString(R.string.core_ask_to_delete_device_no),
                       (dialog, which) -> dialog.cancel());

               builder.show();
           } else{
               builder.setPositiveButton(getString(R.string.core_ask_to_delete_device_yes),
                       (dialog, which) -> startActivityForResult(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS), resultCode));
               builder.setNegativeButton(getString(R.string.core_ask_to_delete_device_no),
                       (dialog, which) -> dialog.cancel());

               builder.show();
           }
    }

    /**
     * True only when at least one result exists and none is denied. An empty array, as from an
     * interrupted request, counts as not granted.
     */
    private boolean allGranted(int[] grantResults) {
        if (grantResults.length == 0)
            return false;
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_DENIED)
                return false;
        }
        return true;
    }

    /**
     * Handles the runtime results for SMS and phone. Changing the switch fires myListener, which
     * re-checks the requirements and writes the setting. Any other code goes to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        switch(requestCode){
            case MANIFEST_PERMISSION_SMS_RESULT:

                if(allGranted(grantResults)){
                    smsSwitch.setChecked(true);
                    UserProfile.setElementHashmapPermissions("txt message", true);
                } else {
                    smsSwitch.setChecked(false);
                    UserProfile.setElementHashmapPermissions("txt message", false);
                }
                break;

            case MANIFEST_PERMISSION_PHONE_RESULT:

                if(allGranted(grantResults)){
                    incomingCallsSwitch.setChecked(true);
                    UserProfile.setElementHashmapPermissions("phone", true);
                } else {
                    incomingCallsSwitch.setChecked(false);
                    UserProfile.setElementHashmapPermissions("phone", false);

                }
                break;
            default: super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    /**
     * Maps each request code back to its switch and permission flag after returning from the
     * notification listener settings or from SystemRequirementsActivity. Changing a switch fires
     * myListener, which checks access again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Timber.d("onActivityResult:  %s %s" , requestCode, resultCode);
        switch (requestCode) {
            case MANIFEST_PERMISSION_NOTIFICATION_RESULT_WHATSAPP:
                if (resultCode == Activity.RESULT_OK) {
                    whatsappSwitch.setChecked(false);
                    UserProfile.setElementHashmapPermissions("notification", false);
                } else {
                    whatsappSwitch.setChecked(true);
                    UserProfile.setElementHashmapPermissions("notification", true);
                }
                break;
            case MANIFEST_PERMISSION_NOTIFICATION_RESULT_FACEBOOK:
                if (resultCode == Activity.RESULT_OK) {
                    facebookSwitch.setChecked(false);
                    UserProfile.setElementHashmapPermissions("notification", false);
                } else {
                    facebookSwitch.setChecked(true);
                    UserProfile.setElementHashmapPermissions("notification", true);
                }
                break;
            case MANIFEST_PERMISSION_NOTIFICATION_RESULT_TWITTER:
                if (resultCode == Activity.RESULT_OK) {
                    twitterSwitch.setChecked(false);
                    UserProfile.setElementHashmapPermissions("notification", false);
                } else {
                    twitterSwitch.setChecked(true);
                    UserProfile.setElementHashmapPermissions("notification", true);
                }
                break;
            case MANIFEST_PERMISSION_NOTIFICATION_RESULT_MESSENGER:
                if (resultCode == Activity.RESULT_OK) {
                    fbMessengerSwitch.setChecked(false);
                    UserProfile.setElementHashmapPermissions("notification", false);
                } else {
                    fbMessengerSwitch.setChecked(true);
                    UserProfile.setElementHashmapPermissions("notification", true);
                }
                break;
            case MANIFEST_PERMISSION_NOTIFICATION_RESULT_INSTAGRAM:
                if (resultCode == Activity.RESULT_OK) {
                    instagramSwitch.setChecked(false);
                    UserProfile.setElementHashmapPermissions("notification", false);
                } else {
                    instagramSwitch.setChecked(true);
                    UserProfile.setElementHashmapPermissions("notification", true);

                }
                break;
            case MANIFEST_PERMISSION_NOTIFICATION_RESULT_LINKEDLN:
                if (resultCode == Activity.RESULT_OK) {
                    linkedinSwitch.setChecked(false);
                    UserProfile.setElementHashmapPermissions("notification", false);
                } else {
                    linkedinSwitch.setChecked(true);
                    UserProfile.setElementHashmapPermissions("notification", true);
                }
                break;
            case MANIFEST_PERMISSION_NOTIFICATION_RESULT_SKYPE:
                if (resultCode == Activity.RESULT_OK) {
                    skypeSwitch.setChecked(false);
                    UserProfile.setElementHashmapPermissions("notification", false);
                } else {
                    skypeSwitch.setChecked(true);
                    UserProfile.setElementHashmapPermissions("notification", true);
                }
                break;
            case MANIFEST_PERMISSION_NOTIFICATION_RESULT_EMAIL:
                if (resultCode == Activity.RESULT_OK) {
                    emailSwitch.setChecked(false);
                    UserProfile.setElementHashmapPermissions("notification", false);
                } else {
                    emailSwitch.setChecked(true);
                    UserProfile.setElementHashmapPermissions("notification", true);
                }
                break;
            // The phone flow started on Oreo and later returns here. RESULT_OK turns the
            // incoming-calls switch and the phone flag on, and any other result turns them off.
            case MANIFEST_PERMISSION_PHONE_RESULT:
                if (resultCode == Activity.RESULT_OK) {
                    incomingCallsSwitch.setChecked(true);
                    UserProfile.setElementHashmapPermissions("phone", true);
                } else {
                    incomingCallsSwitch.setChecked(false);
                    UserProfile.setElementHashmapPermissions("phone", false);
                }
                break;
        }
    }

}
