/*
 * Lets the user edit one of two reminder models, a sedentary alarm or a drink reminder, on a
 * shared screen; the factory used sets the model and isDrinkReminder, which picks the branch in
 * every later step. onCreateView binds the views, attaches click listeners that open number-picker
 * dialogs, asks the host activity whether per-day switches apply, and then loadPreferences copies
 * the model into fields and text boxes. The dialogs update working hour and minute fields, then
 * timeOn, timeOff and frequencyMinutes when confirmed. onBeforeBack writes those values back into
 * the model and passes it to the save callback. The host activity is cast to BeatHRActivity.
 */
package device;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.codetroopers.betterpickers.radialtimepicker.RadialTimePickerDialogFragment;

import it.brilavik.golife.Fonts;
import it.brilavik.golife.R;

import java.util.List;
import java.util.Locale;

import org.joda.time.LocalTime;

import rx.functions.Func1;

/**
 * onTimeSet from the radial picker interface has an empty body; times are edited through the
 * NumberPicker dialogs built in setStartTimePicker and setStopTimePicker instead.
 */
public class BeatHRSettingsSedentaryFragment extends Fragment implements RadialTimePickerDialogFragment.OnTimeSetListener {

    /**
     * Bounds given to the hour and minute NumberPickers, so hours run 0 to 23 and minutes 0 to 59.
     */
    private static final int MIN_VALUE_HOUR = 0;
    private static final int MAX_VALUE_HOUR = 23;
    private static final int MIN_VALUE_MINUTE = 0;
    private static final int MAX_VALUE_MINUTE = 59;

    private TextView textActiveSedentary;
    private TextView textStopSedentary;
    private TextView textFrequencySedentary;
    /**
     * These edit texts act as read-outs and click targets; their click listeners open the dialogs,
     * and the picker listeners write a live preview into them.
     */
    private EditText plainTextActiveSedentary;
    private EditText plainTextStopSedentary;
    private EditText plainTextFrequencySedentary;
    private SwitchCompat switchActiveSedentary;

    private LinearLayout layoutMonday;
    private LinearLayout layoutTuesday;
    private LinearLayout layoutWednesday;
    private LinearLayout layoutThursday;
    private LinearLayout layoutFriday;
    private LinearLayout layoutSaturday;
    private LinearLayout layoutSunday;


    private TextView repeatText;
    private TextView textMonday;
    private TextView textTuesday;
    private TextView textWednesday;
    private TextView textThursday;
    private TextView textFriday;
    private TextView textSaturday;
    private TextView textSunday;
    private SwitchCompat switchMonday;
    private SwitchCompat switchTuesday;
    private SwitchCompat switchWednesday;
    private SwitchCompat switchThursday;
    private SwitchCompat switchFriday;
    private SwitchCompat switchSaturday;
    private SwitchCompat switchSunday;

    /**
     * Committed start and stop times and frequency; they change only in loadPreferences, a
     * positive dialog button, or the frequency picker listener.
     */
    private int startSedentaryHour;
    private int startSedentaryMinutes;
    private int stopSedentaryHour;
    private int stopSedentaryMinutes;
    private int frequencyMinutes;

    /**
     * Built from the committed hour and minute fields; these, not the int fields, are what
     * onBeforeBack stores in the model.
     */
    private LocalTime timeOn ;
    private LocalTime timeOff ;

    /**
     * The hour of the time currently selected, in 24 hour notation.
     */
    private int timeStartHourInProgress = -1;

    /**
     * The minute of the time currently selected, 0-59.
     */
    private int timeStartMinutesInProgress = -1;

    /**
     * End-time counterparts of the start fields above; -1 means the pickers have not moved since
     * the dialog opened.
     */
    private int timeEndHourInProgress = -1;

    private int timeEndMinutesInProgress = -1;

    /**
     * Set only by the sedentary factory; null in drink mode.
     */
    private BeatDeviceContainer.BeatWearableSettings.SedentaryAlarm sedentaryAlarm = null;
    /**
     * Strings that the frequency picker shows and that are parsed as minutes; the picker uses
     * indexes 0 to 3, so the list is read at those four positions.
     */
    private List sedentaryFrequencyDisplayedValues;
    /**
     * Called from onBeforeBack with the updated alarm; its Boolean result is not read.
     */
    private Func1<BeatDeviceContainer.BeatWearableSettings.SedentaryAlarm, Boolean> onSaveSedentary = null;

    /**
     * Whether the device takes per-weekday settings; when false the day rows are hidden and
     * onBeforeBack skips the day setters.
     */
    boolean supportDays = false;

    private BeatDeviceContainer.BeatWearableSettings.DrinkReminder drinkReminder = null;
    private Func1<BeatDeviceContainer.BeatWearableSettings.DrinkReminder, Boolean> onSaveDrink = null;

    /**
     * True only when built by the drink factory; it selects the drink branch in loadPreferences,
     * onBeforeBack and onResume.
     */
    private boolean isDrinkReminder = false;
    Bundle bundle;

    /**
     * Stores the list as given, with no copy, so later changes to the caller's list show up in the
     * picker.
     */
    public void setSedentaryFrequencyDisplayedValues(List sedentaryFrequencyDisplayedValues) {
        this.sedentaryFrequencyDisplayedValues = sedentaryFrequencyDisplayedValues;
    }

    /**
     * Fields are assigned directly on the new instance, not through an arguments Bundle. If the
     * framework recreates the fragment with its no-argument constructor, both models are null and
     * onCreateView pops the back stack.
     */
    public static BeatHRSettingsSedentaryFragment newInstance(
        BeatDeviceContainer.BeatWearableSettings.SedentaryAlarm sedentaryAlarm, List sedentaryFrequencyDisplayedValues, Func1<BeatDeviceContainer.BeatWearableSettings.SedentaryAlarm, Boolean> onSaveSedentary) {
        BeatHRSettingsSedentaryFragment fragment = new BeatHRSettingsSedentaryFragment();
        fragment.sedentaryAlarm = sedentaryAlarm;
        fragment.onSaveSedentary = onSaveSedentary;
        fragment.setSedentaryFrequencyDisplayedValues(sedentaryFrequencyDisplayedValues);
        return fragment;
    }

    /**
     * Drink mode: sets the drink model and callback and flags isDrinkReminder; no frequency list
     * is passed here.
     */
    public static BeatHRSettingsSedentaryFragment newInstance(
        BeatDeviceContainer.BeatWearableSettings.DrinkReminder drinkReminder, Func1<BeatDeviceContainer.BeatWearableSettings.DrinkReminder, Boolean> onSaveDrink) {
        BeatHRSettingsSedentaryFragment fragment = new BeatHRSettingsSedentaryFragment();
        fragment.drinkReminder = drinkReminder;
        fragment.onSaveDrink = onSaveDrink;
        fragment.isDrinkReminder = true;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no model to edit, the fragment removes itself and supplies no view.
        if (sedentaryAlarm == null && drinkReminder == null) {
            getFragmentManager().popBackStack();
            return null;
        }
        View view = inflater.inflate(R.layout.fragment_beat_hr_settings_sedentary, container, false);

        // View references must be bound before fonts and listeners are set, and Fonts.init runs
        // first so that setFonts gets loaded typefaces.
        this.bundle = savedInstanceState;
        Fonts.init(getResources());
        getViewsReferences(view);
        setFonts();
        setStartTimePicker();
        setStopTimePicker();
        setFrequencyTimePicker();

        // The cast assumes the host is a BeatHRActivity; when no activity is attached, supportDays
        // stays false but the day rows are not hidden.
        BeatHRActivity beatHRActivity = (BeatHRActivity)getActivity();
        if (beatHRActivity != null) {
            // Uses the Boolean in the second slot of the feature pair; in drink mode the
            // drink-reminder flag then replaces the sedentary one.
            supportDays = (boolean)beatHRActivity.getDeviceContainer().doesFeatureSedentaryReminders().second;
            if (isDrinkReminder)
                supportDays = (boolean)beatHRActivity.getDeviceContainer().doesFeatureDrinkReminders().second;

            // Hides the repeat label and all seven day rows together when the device has no
            // per-day setting.
            if (!supportDays) {
                repeatText.setVisibility(View.GONE);
                layoutMonday.setVisibility(View.GONE);
                layoutTuesday.setVisibility(View.GONE);
                layoutWednesday.setVisibility(View.GONE);
                layoutThursday.setVisibility(View.GONE);
                layoutFriday.setVisibility(View.GONE);
                layoutSaturday.setVisibility(View.GONE);
                layoutSunday.setVisibility(View.GONE);
            }
        }

        // supportDays must be known before the day switches are loaded
        loadPreferences();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the title on each resume, so it is restored after returning to this screen; the
        // string depends on the mode.
        setActivityToolbarTitle(getString(isDrinkReminder ? R.string.bottom_bar_setting_sedentary_drink : R.string.bottom_bar_setting_sedentary));
    }



    /**
     * Three cases: sedentary mode copies everything from the alarm; an active drink reminder
     * copies its times, interval and, if supported, its days; an inactive drink reminder gets
     * defaults of 09:00 to 18:00, a 15 minute interval and every day off. The text boxes are then
     * filled from the chosen values.
     */
    private void loadPreferences() {
        if (!isDrinkReminder) {
            switchActiveSedentary.setChecked(sedentaryAlarm.isActive());
            timeOn = sedentaryAlarm.getTimeOn();
            startSedentaryHour = timeOn.getHourOfDay();
            startSedentaryMinutes = timeOn.getMinuteOfHour();

            timeOff = sedentaryAlarm.getTimeOff();
            stopSedentaryHour = timeOff.getHourOfDay();
            stopSedentaryMinutes = timeOff.getMinuteOfHour();

            frequencyMinutes = sedentaryAlarm.getReminderFrequencyInMinutes();

            switchMonday.setChecked(sedentaryAlarm.isOnMonday());
            switchTuesday.setChecked(sedentaryAlarm.isOnTuesday());
            switchWednesday.setChecked(sedentaryAlarm.isOnWednesday());
            switchThursday.setChecked(sedentaryAlarm.isOnThursday());
            switchFriday.setChecked(sedentaryAlarm.isOnFriday());
            switchSaturday.setChecked(sedentaryAlarm.isOnSaturday());
            switchSunday.setChecked(sedentaryAlarm.isOnSunday());
        } else if (drinkReminder.isActive()){

            switchActiveSedentary.setChecked(drinkReminder.isActive());

            timeOn = drinkReminder.getTimeStart();
            startSedentaryHour = timeOn.getHourOfDay();
            startSedentaryMinutes = timeOn.getMinuteOfHour();

            timeOff = drinkReminder.getTimeEnd();
            stopSedentaryHour = timeOff.getHourOfDay();
            stopSedentaryMinutes = timeOff.getMinuteOfHour();

            frequencyMinutes = drinkReminder.getReminderDrinkInMinutes();

            if (supportDays) {
                switchMonday.setChecked(drinkReminder.isOnMonday());
                switchTuesday.setChecked(drinkReminder.isOnTuesday());
                switchWednesday.setChecked(drinkReminder.isOnWednesday());
                switchThursday.setChecked(drinkReminder.isOnThursday());
                switchFriday.setChecked(drinkReminder.isOnFriday());
                switchSaturday.setChecked(drinkReminder.isOnSaturday());
                switchSunday.setChecked(drinkReminder.isOnSunday());
            }
        } else {
            // In this branch isActive() is false, so the switch starts unchecked.
            switchActiveSedentary.setChecked(drinkReminder.isActive());

            timeOn = new LocalTime(9, 0);
            startSedentaryHour = timeOn.getHourOfDay();
            startSedentaryMinutes = timeOn.getMinuteOfHour();

            timeOff = new LocalTime(18, 0);
            stopSedentaryHour = timeOff.getHourOfDay();
            stopSedentaryMinutes = timeOff.getMinuteOfHour();

            frequencyMinutes = 15;

            if (supportDays) {
                switchMonday.setChecked(false);
                switchTuesday.setChecked(false);
                switchWednesday.setChecked(false);
                switchThursday.setChecked(false);
                switchFriday.setChecked(false);
                switchSaturday.setChecked(false);
                switchSunday.setChecked(false);
            }
        }

        // Zero-padded with two digits each, so hour 9 and minute 5 show as 09:05.
        plainTextActiveSedentary.setText(String.format(Locale.getDefault(),
                                                       "%02d:%02d", startSedentaryHour,
                                                       startSedentaryMinutes));
        plainTextStopSedentary.setText(String.format(Locale.getDefault(),
                                                     "%02d:%02d", stopSedentaryHour,
                                                     stopSedentaryMinutes));
        plainTextFrequencySedentary.setText(String.valueOf(frequencyMinutes));
    }



    /**
     * Copies the screen state into the model. If the switch is off, only the active flag is
     * cleared and the stored times, interval and days stay as they were. Day flags are written
     * only when supportDays is true.
     */
    public void onBeforeBack() {
        if (!isDrinkReminder) {
            if (switchActiveSedentary.isChecked()) {
                sedentaryAlarm.setActive(true);
                sedentaryAlarm.setTimeOn(timeOn);
                sedentaryAlarm.setTimeOff(timeOff);
                sedentaryAlarm.setReminderFrequencyInMinutes(frequencyMinutes);

                if (supportDays) {
                    sedentaryAlarm.setOnMonday(switchMonday.isChecked());
                    sedentaryAlarm.setOnTuesday(switchTuesday.isChecked());
                    sedentaryAlarm.setOnWednesday(switchWednesday.isChecked());
                    sedentaryAlarm.setOnThursday(switchThursday.isChecked());
                    sedentaryAlarm.setOnFriday(switchFriday.isChecked());
                    sedentaryAlarm.setOnSaturday(switchSaturday.isChecked());
                    sedentaryAlarm.setOnSunday(switchSunday.isChecked());
                }
            } else {
                sedentaryAlarm.setActive(false);
            }
            // The callback is optional; when it is null the model is still changed in place.
            if (onSaveSedentary != null)
                onSaveSedentary.call(sedentaryAlarm);
        } else {
            if (switchActiveSedentary.isChecked()) {
                drinkReminder.setActive(true);
                drinkReminder.setTimeStart(timeOn);
                drinkReminder.setTimeEnd(timeOff);
                drinkReminder.setReminderDrinkInMinutes(frequencyMinutes);
                if (supportDays) {
                    drinkReminder.setOnMonday(switchMonday.isChecked());
                    drinkReminder.setOnTuesday(switchTuesday.isChecked());
                    drinkReminder.setOnWednesday(switchWednesday.isChecked());
                    drinkReminder.setOnThursday(switchThursday.isChecked());
                    drinkReminder.setOnFriday(switchFriday.isChecked());
                    drinkReminder.setOnSaturday(switchSaturday.isChecked());
                    drinkReminder.setOnSunday(switchSunday.isChecked());
                }
            } else {
                drinkReminder.setActive(false);
            }
            if (onSaveDrink != null)
                onSaveDrink.call(drinkReminder);
        }
    }



    /**
     * Required by the interface but unused; no radial picker dialog is opened in this class.
     */
    @Override
    public void onTimeSet(RadialTimePickerDialogFragment dialog, int hourOfDay, int minute) {

    }


    /**
     * Attaches a click listener to the start-time box that opens a two-wheel hour and minute
     * dialog that cannot be dismissed without a button.
     */
    private void setStartTimePicker() {


        plainTextActiveSedentary.setOnClickListener(view -> {
            // Reset so that a dialog confirmed without moving either wheel keeps the committed
            // start time rather than a value left from an earlier dialog.
            timeStartHourInProgress = -1;
            timeStartMinutesInProgress = -1;
            NumberPicker.Formatter formatter = value -> String.format(Locale.getDefault(), "%02d", value);

            View dialogView = getLayoutInflater().inflate(R.layout.number_picker_doppio, null);

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity(),
                                                                        R.style.AlertDialogStyle);
            dialogBuilder.setTitle(
                getResources().getString(R.string.alert_dialog_set_time_start_title));
            dialogBuilder.setView(dialogView).setCancelable(false).setPositiveButton(
                getResources().getString(R.string.alert_dialog_set_time_positive_button),
                (dialog, which) -> {
                    // Both value listeners set hour and minute together, so once either wheel has
                    // moved both fields are at least 0.
                    if (timeStartHourInProgress > -1 || timeStartMinutesInProgress > -1) {
                        startSedentaryHour = timeStartHourInProgress;
                        startSedentaryMinutes = timeStartMinutesInProgress;
                    }

                    // Rebuilt even when nothing moved, so timeOn always matches the committed
                    // fields after confirming.
                    timeOn = new LocalTime(startSedentaryHour, startSedentaryMinutes);
                }).setNegativeButton(
                getResources().getString(R.string.alert_dialog_set_time_negative_button),
                (dialog, which) -> plainTextActiveSedentary.setText(String.format(Locale.getDefault(),
                                                                      "%02d:%02d",
                                                                      startSedentaryHour,
                                                                      startSedentaryMinutes)));
            AlertDialog alertDialog = dialogBuilder.show();

            NumberPicker leftNumberPicker =
                alertDialog.findViewById(R.id.profile_2_number_picker_doppio_left);
            // Range is set before setValue so that the stored hour falls inside it.
            leftNumberPicker.setMaxValue(MAX_VALUE_HOUR);
            leftNumberPicker.setMinValue(MIN_VALUE_HOUR);
            leftNumberPicker.setFormatter(formatter);
            leftNumberPicker.setValue(startSedentaryHour);
            // Marked non-clickable; values change by scrolling, and each change runs the listeners
            // below.
            leftNumberPicker.setClickable(false);

            NumberPicker rightNumberPicker =
                alertDialog.findViewById(R.id.profile_2_number_picker_doppio_right);
            rightNumberPicker.setMaxValue(MAX_VALUE_MINUTE);
            rightNumberPicker.setMinValue(MIN_VALUE_MINUTE);
            rightNumberPicker.setFormatter(formatter);
            rightNumberPicker.setValue(startSedentaryMinutes);
            rightNumberPicker.setClickable(false);

            // Each listener reads both wheels instead of only newVal, so a change to either wheel
            // updates hour and minute together before the interval check.
            rightNumberPicker.setOnValueChangedListener((picker, oldVal, newVal) -> {
                timeStartMinutesInProgress = rightNumberPicker.getValue();
                String minute = String.format(Locale.getDefault(), "%02d", timeStartMinutesInProgress);

                timeStartHourInProgress = leftNumberPicker.getValue();
                String hour = String.format(Locale.getDefault(), "%02d", timeStartHourInProgress);
                printMeasure(plainTextActiveSedentary, hour, minute);
                checkSedentaryAlarmInterval(rightNumberPicker, leftNumberPicker);
            });

            leftNumberPicker.setOnValueChangedListener((picker, oldVal, newVal) -> {
                timeStartMinutesInProgress = rightNumberPicker.getValue();
                String minute = String.format(Locale.getDefault(), "%02d", timeStartMinutesInProgress);

                timeStartHourInProgress = leftNumberPicker.getValue();
                String hour = String.format(Locale.getDefault(), "%02d", timeStartHourInProgress);
                printMeasure(plainTextActiveSedentary, hour, minute);
                checkSedentaryAlarmInterval(rightNumberPicker, leftNumberPicker);
            });

        });



    }

    /**
     * Compares hours only against the committed stop hour. For example, with a stop of 18:00,
     * choosing 19 reverts the wheels, the working fields and the preview to the committed start
     * and shows a toast, while 18:30 passes because 18 is not greater than 18.
     */
    private void checkSedentaryAlarmInterval(NumberPicker rightNumberPicker,
                                             NumberPicker leftNumberPicker) {
        if (timeStartHourInProgress > stopSedentaryHour) {
            Toast.makeText(getActivity(), getString(R.string.taost_starttime_higher_endtime),
                           Toast.LENGTH_LONG).show();
            leftNumberPicker.setValue(startSedentaryHour);
            rightNumberPicker.setValue(startSedentaryMinutes);
            timeStartHourInProgress = startSedentaryHour;
            timeStartMinutesInProgress = startSedentaryMinutes;
            printMeasure(plainTextActiveSedentary,
                         String.format(Locale.getDefault(), "%02d", startSedentaryHour),
                         String.format(Locale.getDefault(), "%02d", startSedentaryMinutes));
        }
    }


    /**
     * Same dialog flow as the start picker, but it edits the stop fields and timeOff and checks
     * against the committed start hour.
     */
    private void setStopTimePicker() {

        plainTextStopSedentary.setOnClickListener(view -> {
            timeEndHourInProgress = -1;
            timeEndMinutesInProgress = -1;
            NumberPicker.Formatter formatter = value -> String.format(Locale.getDefault(), "%02d", value);
            View dialogView = getLayoutInflater().inflate(R.layout.number_picker_doppio, null);

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity(),
                                                                        R.style.AlertDialogStyle);
            dialogBuilder.setTitle(
                getResources().getString(R.string.alert_dialog_set_time_end_title));
            dialogBuilder.setView(dialogView).setCancelable(false).setPositiveButton(
                getResources().getString(R.string.alert_dialog_set_time_positive_button),
                (dialog, which) -> {
                    // Both end fields are set together by the listeners, so either one being above
                    // -1 means the user moved a wheel.
                    if (timeEndHourInProgress > -1 || timeEndMinutesInProgress > -1) {
                        stopSedentaryHour = timeEndHourInProgress;
                        stopSedentaryMinutes = timeEndMinutesInProgress;
                    }

                    timeOff = new LocalTime(stopSedentaryHour, stopSedentaryMinutes);
                }).setNegativeButton(
                getResources().getString(R.string.alert_dialog_set_time_negative_button),
                (dialog, which) -> plainTextStopSedentary.setText(String.format(Locale.getDefault(),
                                                                  "%02d:%02d",
                                                                  stopSedentaryHour,
                                                                  stopSedentaryMinutes)));
            AlertDialog alertDialog = dialogBuilder.show();

            NumberPicker leftNumberPicker =
                alertDialog.findViewById(R.id.profile_2_number_picker_doppio_left);
            leftNumberPicker.setMaxValue(MAX_VALUE_HOUR);
            leftNumberPicker.setMinValue(MIN_VALUE_HOUR);
            leftNumberPicker.setFormatter(formatter);
            leftNumberPicker.setValue(stopSedentaryHour);
            leftNumberPicker.setClickable(false);

            NumberPicker rightNumberPicker =
                alertDialog.findViewById(R.id.profile_2_number_picker_doppio_right);
            rightNumberPicker.setMaxValue(MAX_VALUE_MINUTE);
            rightNumberPicker.setMinValue(MIN_VALUE_MINUTE);
            rightNumberPicker.setFormatter(formatter);
            rightNumberPicker.setValue(stopSedentaryMinutes);
            rightNumberPicker.setClickable(false);

            rightNumberPicker.setOnValueChangedListener((picker, oldVal, newVal) -> {
                timeEndMinutesInProgress = rightNumberPicker.getValue();
                String minute = String.format(Locale.getDefault(), "%02d", timeEndMinutesInProgress);

                timeEndHourInProgress = leftNumberPicker.getValue();
                String hour = String.format(Locale.getDefault(), "%02d", timeEndHourInProgress);
                printMeasure(plainTextStopSedentary, hour, minute);
                // Runs after the preview is printed, so a rejected value is first shown and then
                // overwritten by the revert.
                checkSedentaryAlarmIntervalEnd(rightNumberPicker, leftNumberPicker);
            });

            leftNumberPicker.setOnValueChangedListener((picker, oldVal, newVal) -> {
                timeEndMinutesInProgress = rightNumberPicker.getValue();
                String minute = String.format(Locale.getDefault(), "%02d", timeEndMinutesInProgress);

                timeEndHourInProgress = leftNumberPicker.getValue();
                String hour = String.format(Locale.getDefault(), "%02d", timeEndHourInProgress);
                printMeasure(plainTextStopSedentary, hour, minute);
                checkSedentaryAlarmIntervalEnd(rightNumberPicker, leftNumberPicker);
            });


        });
    }

    /**
     * Rejects an end hour below the committed start hour: with a start of 09:00, choosing 8
     * reverts to the committed stop time and shows a toast, while 9:00 is accepted because only
     * hours are compared.
     */
    private void checkSedentaryAlarmIntervalEnd(NumberPicker rightNumberPicker,
                                                NumberPicker leftNumberPicker) {
        if (timeEndHourInProgress < startSedentaryHour) {
            Toast.makeText(getActivity(), getString(R.string.taost_starttime_higher_endtime),
                           Toast.LENGTH_LONG).show();
            leftNumberPicker.setValue(stopSedentaryHour);
            rightNumberPicker.setValue(stopSedentaryMinutes);
            timeEndHourInProgress = stopSedentaryHour;
            timeEndMinutesInProgress = stopSedentaryMinutes;
            printMeasure(plainTextStopSedentary,
                         String.format(Locale.getDefault(), "%02d", stopSedentaryHour),
                         String.format(Locale.getDefault(), "%02d", stopSedentaryMinutes));
        }
    }

    /**
     * Opens a one-wheel dialog whose entries are the displayed-value strings; the chosen string is
     * parsed as minutes.
     */
    private void setFrequencyTimePicker() {


        plainTextFrequencySedentary.setOnClickListener(view -> {

            View dialogView = getLayoutInflater().inflate(R.layout.number_picker_singolo, null);

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity(),
                                                                        R.style.AlertDialogStyle);
            dialogBuilder.setTitle(
                getResources().getString(R.string.alert_dialog_set_frequency_title));
            dialogBuilder.setView(dialogView).setCancelable(false).setPositiveButton(
                getResources().getString(R.string.alert_dialog_set_time_positive_button),
                (dialog, which) -> {
                    // Reads the text box, which the value listener has already set to the chosen
                    // entry, so the result matches frequencyMinutes from that listener.
                    frequencyMinutes =
                        Integer.parseInt(plainTextFrequencySedentary.getText().toString());
                }).setNegativeButton(
                getResources().getString(R.string.alert_dialog_set_time_negative_button),
                (dialog, which) -> {
                });
            AlertDialog alertDialog = dialogBuilder.show();


            NumberPicker numberPicker =
                alertDialog.findViewById(R.id.profile_2_number_picker_singolo);
            // Index range 0 to 3 pairs with setDisplayedValues, so each index shows and selects
            // the list entry at that position.
            numberPicker.setMinValue(0);
            numberPicker.setMaxValue(3);
            String[] realData =
                (String[]) sedentaryFrequencyDisplayedValues.toArray(new String[0]);
            numberPicker.setDisplayedValues(realData);
            numberPicker.setClickable(false);
            numberPicker.setOnValueChangedListener((picker, oldVal, newVal) -> {
                // Looks up the entry by picker index and parses it, e.g. index 2 of a list 5, 10,
                // 15, 30 gives 15 minutes.
                String displayedValueSelected =
                    (String) sedentaryFrequencyDisplayedValues.get(numberPicker.getValue());
                frequencyMinutes = Integer.parseInt(displayedValueSelected);
                printMeasure(plainTextFrequencySedentary, displayedValueSelected);
            });
            // Selects the entry equal to the current frequency written as text. It is set after
            // the listener is attached, and NumberPicker.setValue does not notify that listener.
            numberPicker.setValue(sedentaryFrequencyDisplayedValues.indexOf(
                String.valueOf(frequencyMinutes)));

        });

    }

               /* Private methods */


    private void printMeasure(EditText editText, String text) {
        editText.setText(text);
    }

    /**
     * Writes hour, colon and minute into the box, giving the same HH:mm form that loadPreferences
     * produces.
     */
    private void printMeasure(EditText editText, String hour, String minute) {
        editText.setText(hour);
        editText.append(":");
        editText.append(minute);
    }

    /**
     * Method used to set the toolbar title
     *
     * @param title Represents the toolbar title desired
     */
    private void setActivityToolbarTitle(String title) {
        // getActivity() is null when the fragment is not attached, and in that case the title is
        // not set.
        Activity activity = getActivity();
        if (activity != null) {
            ((BeatHRActivity)activity).setToolbarTitle(title);
        }
    }

    /**
     * Called in order to set fonts
     */
    private void setFonts() {
        // Relies on Fonts.init having run in onCreateView before this call.
        Typeface lightTypeface = Fonts.getLightFont();
        Typeface mediumTypeface = Fonts.getMediumFont();

        textMonday.setTypeface(mediumTypeface);
        textTuesday.setTypeface(mediumTypeface);
        textWednesday.setTypeface(mediumTypeface);
        textThursday.setTypeface(mediumTypeface);
        textFriday.setTypeface(mediumTypeface);
        textSaturday.setTypeface(mediumTypeface);
        textSunday.setTypeface(mediumTypeface);

        repeatText.setTypeface(lightTypeface);
        textActiveSedentary.setTypeface(mediumTypeface);
        textStopSedentary.setTypeface(mediumTypeface);
        textFrequencySedentary.setTypeface(mediumTypeface);

        plainTextActiveSedentary.setTypeface(lightTypeface);
        plainTextStopSedentary.setTypeface(lightTypeface);
        plainTextFrequencySedentary.setTypeface(lightTypeface);
    }

    /**
     * Used to get all view instances
     *
     * @param rootView Represents the rootview
     */
    private void getViewsReferences(View rootView) {
        // Every view field is looked up here from the inflated layout; these IDs must exist in it,
        // or the later calls on these fields throw.
        textActiveSedentary = rootView.findViewById(R.id.text_active_sedentary_reminder);
        textStopSedentary = rootView.findViewById(R.id.text_stop_sedentary_reminder);
        textFrequencySedentary = rootView.findViewById(R.id.text_frequency_sendentary_reminder);

        plainTextActiveSedentary =
            rootView.findViewById(R.id.sedentary_remaider_active_edit_text);
        plainTextStopSedentary = rootView.findViewById(R.id.sedentary_remaider_stop_edit_text);
        plainTextFrequencySedentary =
            rootView.findViewById(R.id.sedentary_reminder_frenquency_edit_text);

        switchActiveSedentary = rootView.findViewById(R.id.switch_active_sedentary_reminder);

        repeatText = rootView.findViewById(R.id.settings_sedentary_reminder_repeat);
        textMonday = rootView.findViewById(R.id.sendentary_reminder_monday);
        textTuesday = rootView.findViewById(R.id.sendentary_reminder_tuesday);
        textWednesday = rootView.findViewById(R.id.sendentary_reminder_wednesday);
        textThursday = rootView.findViewById(R.id.sendentary_reminder_thursday);
        textFriday = rootView.findViewById(R.id.sendentary_reminder_friday);
        textSaturday = rootView.findViewById(R.id.sendentary_reminder_saturday);
        textSunday = rootView.findViewById(R.id.sendentary_reminder_sunday);

        switchMonday = rootView.findViewById(R.id.sendentary_reminder_switch_monday);
        switchTuesday = rootView.findViewById(R.id.sendentary_reminder_switch_tuesday);
        switchWednesday = rootView.findViewById(R.id.sendentary_reminder_switch_wednesday);
        switchThursday = rootView.findViewById(R.id.sendentary_reminder_switch_thursday);
        switchFriday = rootView.findViewById(R.id.sendentary_reminder_switch_friday);
        switchSaturday = rootView.findViewById(R.id.sendentary_reminder_switch_saturday);
        switchSunday = rootView.findViewById(R.id.sendentary_reminder_switch_sunday);

        layoutMonday = rootView.findViewById(R.id.sedentary_reminder_monday_ll);
        layoutTuesday = rootView.findViewById(R.id.sedentary_reminder_tuesday_ll);
        layoutWednesday = rootView.findViewById(R.id.sedentary_reminder_wednesday_ll);
        layoutThursday = rootView.findViewById(R.id.sedentary_reminder_thursday_ll);
        layoutFriday = rootView.findViewById(R.id.sedentary_reminder_friday_ll);
        layoutSaturday = rootView.findViewById(R.id.sedentary_reminder_saturday_ll);
        layoutSunday = rootView.findViewById(R.id.sedentary_reminder_sunday_ll);
    }


}
