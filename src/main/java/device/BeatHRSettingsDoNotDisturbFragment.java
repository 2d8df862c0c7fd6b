/*
 * Shows and edits one device "do not disturb" setting: an on/off switch plus a start and an end
 * time, each picked as hour and minute in a two-picker dialog. newInstance hands in the setting
 * object and a save callback. onCreateView copies the setting into working fields and text boxes.
 * The dialogs change only those working fields. onBeforeBack writes them back into the setting and
 * passes it to the callback. The text boxes follow the pickers live while a dialog is open, so
 * each dialog's buttons either keep the new time or restore the text.
 */
package device;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.codetroopers.betterpickers.radialtimepicker.RadialTimePickerDialogFragment;

import it.brilavik.golife.Fonts;
import it.brilavik.golife.R;

import java.util.Locale;

import rx.functions.Func1;

/**
 * Fragment that edits a do-not-disturb alarm and saves it through the callback given to
 * newInstance.
 */
public class BeatHRSettingsDoNotDisturbFragment extends Fragment implements RadialTimePickerDialogFragment.OnTimeSetListener {

    /**
     * Values last read from the pickers in the open dialog. Each is reset to -1 when a dialog
     * opens, so -1 means the user has not moved a picker since then.
     */
    private int startPickerHourProgress = -1;
    private int startPickerMinuteProgress = -1;
    private int stopPickerHourProgress = -1;
    private int stopPickerMinuteProgress = -1;

    private SwitchCompat doNotDisturbAlarmEnableSwitch;
    private TextView doNotDisturbStartTextView;
    private TextView doNotDisturbStopTextView;
    private EditText doNotDisturbStartEditText;
    private EditText doNotDisturbStopEditText;

    Bundle bundle;

    /**
     * Working copy of the alarm times. loadPreferences fills it, a dialog's positive button
     * changes it, and onBeforeBack copies it into the alarm.
     */
    private int doNotDisturbAlarmStartHour;
    private int doNotDisturbAlarmStartMinute;
    private int doNotDisturbAlarmStopHour;
    private int doNotDisturbAlarmStopMinute;
    /**
     * Set only through newInstance. A null value makes onCreateView leave the screen.
     */
    private BeatDeviceContainer.BeatWearableSettings.DoNotDisturbAlarm doNotDisturbAlarm = null;
    /**
     * Receives the updated alarm from onBeforeBack. Its Boolean result is not read here.
     */
    private Func1<BeatDeviceContainer.BeatWearableSettings.DoNotDisturbAlarm, Boolean> onSave = null;

    /**
     * Picker ranges: hours 0–23 and minutes 0–59, so a picked time is always a valid 24-hour clock
     * time.
     */
    private static final int MIN_VALUE_HOUR = 0;
    private static final int MAX_VALUE_HOUR = 23;
    private static final int MIN_VALUE_MINUTE = 0;
    private static final int MAX_VALUE_MINUTE = 59;

    @Override
    public void onTimeSet(RadialTimePickerDialogFragment dialog, int hourOfDay, int minute) {
    }

    /**
     * Sets the alarm and the callback as plain fields, not as fragment arguments. They exist only
     * on the instance built here.
     */
    public static BeatHRSettingsDoNotDisturbFragment newInstance(BeatDeviceContainer.BeatWearableSettings.DoNotDisturbAlarm doNotDisturbAlarm,
                                                                 Func1<BeatDeviceContainer.BeatWearableSettings.DoNotDisturbAlarm, Boolean> onSave) {

        BeatHRSettingsDoNotDisturbFragment fragment = new BeatHRSettingsDoNotDisturbFragment();
        fragment.doNotDisturbAlarm = doNotDisturbAlarm;
        fragment.onSave = onSave;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without an alarm there is nothing to show, so the fragment pops itself off the back
        // stack and returns no view. A fragment recreated by the system through its no-argument
        // constructor would not have this field, so it takes this path.
        if (doNotDisturbAlarm == null) {
            getFragmentManager().popBackStack();
            return null;
        }

        View rootView = inflater.inflate(R.layout.fragment_beat_hr_settings_do_not_disturb, container, false);
        bundle = savedInstanceState;
        Fonts.init(getResources());

        // Must run before setFonts and loadPreferences, which both use the view fields found here.
        getViewsReferences(rootView);

        setFonts();

        loadPreferences();

        // The click listeners read the working times only when a dialog opens. They therefore see
        // the values loadPreferences has just set.
        setStartTimePicker();

        setStopTimePicker();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the title is reset when the user comes back from another
        // screen. It requires the host activity to be a BeatHRActivity.
        setActivityToolbarTitle(getString(R.string.bottom_bar_settings_do_not_disturb));
    }

    /**
     * Fills the switch, the working times and both text boxes from the alarm. Afterwards the boxes
     * and the fields agree.
     */
    private void loadPreferences() {
        doNotDisturbAlarmEnableSwitch.setChecked(doNotDisturbAlarm.isActive());
        doNotDisturbAlarmStartHour = doNotDisturbAlarm.getStartHour();
        doNotDisturbAlarmStartMinute = doNotDisturbAlarm.getStartMinute();
        doNotDisturbAlarmStopHour = doNotDisturbAlarm.getEndHour();
        doNotDisturbAlarmStopMinute = doNotDisturbAlarm.getEndMinute();


        // Zero-padded "HH:MM". For example, hour 7 and minute 5 show as "07:05".
        doNotDisturbStartEditText.setText(String.format(Locale.getDefault(), "%02d:%02d",
                doNotDisturbAlarmStartHour,
                doNotDisturbAlarmStartMinute));
        doNotDisturbStopEditText.setText(String.format(Locale.getDefault(), "%02d:%02d",
                doNotDisturbAlarmStopHour,
                doNotDisturbAlarmStopMinute));
    }

    /**
     * Commits the switch state and the working times into the alarm, then hands it to onSave. It
     * expects onCreateView to have run, so the views exist and the alarm is set. It also expects
     * onSave to be non-null.
     */
    public void onBeforeBack() {
        doNotDisturbAlarm.setActive(doNotDisturbAlarmEnableSwitch.isChecked());
        doNotDisturbAlarm.setStartHour(doNotDisturbAlarmStartHour);
        doNotDisturbAlarm.setStartMinute(doNotDisturbAlarmStartMinute);
        doNotDisturbAlarm.setEndHour(doNotDisturbAlarmStopHour);
        doNotDisturbAlarm.setEndMinute(doNotDisturbAlarmStopMinute);
        onSave.call(doNotDisturbAlarm);
    }

    /**
     * Wires the start-time box so each tap opens a fresh dialog with hour and minute pickers
     * seeded from the working start time.
     */
    private void setStartTimePicker() {

        doNotDisturbStartEditText.setOnClickListener(view -> {
            final NumberPicker.Formatter formatter = value -> String.format(Locale.getDefault(), "%02d", value);

            View dialogView = getLayoutInflater(bundle).inflate(R.layout.number_picker_doppio, null);

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);
            alertDialog.setTitle(getResources().getString(R.string.alert_dialog_set_time_start_title));
            // Clears the progress from an earlier dialog. Otherwise pressing the positive button
            // without touching the pickers would re-apply old values.
            startPickerHourProgress = -1;
            startPickerMinuteProgress = -1;

            // The dialog cannot be dismissed without a button. The edited text is therefore always
            // either committed by the positive button or restored by the negative one.
            alertDialog.setView(dialogView)
                    .setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.alert_dialog_set_time_positive_button), (dialog, which) -> {

                        // Both value listeners set hour and minute together, so both are -1 or
                        // both are real values. Untouched pickers leave the working start time as
                        // it was.
                        if (startPickerHourProgress > -1 || startPickerMinuteProgress > -1) {
                            doNotDisturbAlarmStartHour = startPickerHourProgress;
                            doNotDisturbAlarmStartMinute = startPickerMinuteProgress;
                        }
                    })
                    .setNegativeButton(getResources().getString(R.string.alert_dialog_set_time_negative_button), (dialog, which) -> {

                        // The listeners below write into the box while the user scrolls. Cancel
                        // puts back the text for the unchanged working time.
                        doNotDisturbStartEditText.setText(String.format(Locale.getDefault(), "%02d:%02d",
                                doNotDisturbAlarmStartHour,
                                doNotDisturbAlarmStartMinute));

                    });
            // The pickers are looked up only after show(), once the dialog has built its content
            // from dialogView.
            AlertDialog dialog = alertDialog.show();

            final NumberPicker np_hour = dialog.findViewById(R.id.profile_2_number_picker_doppio_left);
            // The range is set before setValue because NumberPicker keeps a value inside its
            // current range. Seeding first could move the starting value.
            np_hour.setMaxValue(MAX_VALUE_HOUR);
            np_hour.setMinValue(MIN_VALUE_HOUR);
            np_hour.setFormatter(formatter);
            np_hour.setValue(doNotDisturbAlarmStartHour);
            np_hour.setClickable(false);

            final NumberPicker np_min = dialog.findViewById(R.id.profile_2_number_picker_doppio_right);
            np_min.setMaxValue(MAX_VALUE_MINUTE);
            np_min.setMinValue(MIN_VALUE_MINUTE);
            np_min.setFormatter(formatter);
            np_min.setValue(doNotDisturbAlarmStartMinute);
            np_min.setClickable(false);

            // Either picker changing records both current values, so moving only the minutes still
            // captures the hour shown. Example: pickers at 22 and 30, and the user turns the
            // minutes to 45. Both progress fields become 22 and 45, and the box reads "22:45".
            np_min.setOnValueChangedListener((numberPicker, oldVal, newVal) -> {

                startPickerMinuteProgress = np_min.getValue();
                String minuteToShow = String.format(Locale.getDefault(), "%02d", startPickerMinuteProgress);

                startPickerHourProgress = np_hour.getValue();
                String hourToShow = String.format(Locale.getDefault(), "%02d", startPickerHourProgress);

                printMeasure(doNotDisturbStartEditText, hourToShow, minuteToShow);

            });

            np_hour.setOnValueChangedListener((numberPicker, i, i1) -> {

                startPickerMinuteProgress = np_min.getValue();
                String minuteToShow = String.format(Locale.getDefault(), "%02d", startPickerMinuteProgress);

                startPickerHourProgress = np_hour.getValue();
                String hourToShow = String.format(Locale.getDefault(), "%02d", startPickerHourProgress);

                printMeasure(doNotDisturbStartEditText, hourToShow, minuteToShow);

            });

        });

    }

    private void checkSedentaryAlarmInterval(NumberPicker np_min, NumberPicker np_hour) {

        if (startPickerHourProgress > doNotDisturbAlarmStopHour) {
            Toast.makeText(getActivity(), getString(R.string.taost_starttime_higher_endtime), Toast.LENGTH_LONG).show();
            np_hour.setValue(doNotDisturbAlarmStartHour);
            np_min.setValue(doNotDisturbAlarmStartMinute);
            printMeasure(doNotDisturbStartEditText,
                    String.format(Locale.getDefault(), "%02d", doNotDisturbAlarmStartHour),
                    String.format(Locale.getDefault(), "%02d", doNotDisturbAlarmStartMinute));
        }
    }

    /**
     * Same flow as setStartTimePicker, but for the end time. It uses its own progress fields and
     * the working stop hour and minute.
     */
    private void setStopTimePicker() {

        doNotDisturbStopEditText.setOnClickListener(view -> {

            final NumberPicker.Formatter formatter = value -> String.format(Locale.getDefault(), "%02d", value);

            View dialogView = getLayoutInflater(bundle).inflate(R.layout.number_picker_doppio, null);

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);
            alertDialog.setTitle(getResources().getString(R.string.alert_dialog_set_time_end_title));
            // Cleared on every open, for the same reason as the start dialog.
            stopPickerHourProgress = -1;
            stopPickerMinuteProgress = -1;

            alertDialog.setView(dialogView)
                    .setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.alert_dialog_set_time_positive_button), (dialog, which) -> {

                        // Only a dialog in which a picker moved replaces the working end time.
                        if (stopPickerHourProgress > -1 || stopPickerMinuteProgress > -1) {
                            doNotDisturbAlarmStopHour = stopPickerHourProgress;
                            doNotDisturbAlarmStopMinute = stopPickerMinuteProgress;
                        }
                    })
                    .setNegativeButton(getResources().getString(R.string.alert_dialog_set_time_negative_button), (dialog, which) -> doNotDisturbStopEditText.setText(String.format(Locale.getDefault(), "%02d:%02d",
                            doNotDisturbAlarmStopHour,
                            doNotDisturbAlarmStopMinute)));

            // As in the start dialog, the picker lookups need the shown dialog.
            AlertDialog dialog = alertDialog.show();

            final NumberPicker np_hour = dialog.findViewById(R.id.profile_2_number_picker_doppio_left);
            np_hour.setMaxValue(MAX_VALUE_HOUR);
            np_hour.setMinValue(MIN_VALUE_HOUR);
            np_hour.setFormatter(formatter);
            // Seeds the pickers with the current working end time, not with the text in the box.
            np_hour.setValue(doNotDisturbAlarmStopHour);
            np_hour.setClickable(false);

            final NumberPicker np_min = dialog.findViewById(R.id.profile_2_number_picker_doppio_right);
            np_min.setMaxValue(MAX_VALUE_MINUTE);
            np_min.setMinValue(MIN_VALUE_MINUTE);
            np_min.setFormatter(formatter);
            np_min.setValue(doNotDisturbAlarmStopMinute);
            np_min.setClickable(false);

            np_min.setOnValueChangedListener((numberPicker, oldVal, newVal) -> {

                stopPickerMinuteProgress = np_min.getValue();
                String minuteToShow = String.format(Locale.getDefault(), "%02d", stopPickerMinuteProgress);

                stopPickerHourProgress = np_hour.getValue();
                String hourToShow = String.format(Locale.getDefault(), "%02d", stopPickerHourProgress);

                printMeasure(doNotDisturbStopEditText, hourToShow, minuteToShow);

            });

            // Records both pickers on an hour change too, so the pair always matches what the
            // dialog shows.
            np_hour.setOnValueChangedListener((numberPicker, i, i1) -> {

                stopPickerMinuteProgress = np_min.getValue();
                String minuteToShow = String.format(Locale.getDefault(), "%02d", stopPickerMinuteProgress);

                stopPickerHourProgress = np_hour.getValue();
                String hourToShow = String.format(Locale.getDefault(), "%02d", stopPickerHourProgress);

                printMeasure(doNotDisturbStopEditText, hourToShow, minuteToShow);

            });

        });

    }

    private void checkSedentaryAlarmIntervalEnd(NumberPicker np_min, NumberPicker np_hour) {

        if (stopPickerHourProgress < doNotDisturbAlarmStartHour) {
            Toast.makeText(getActivity(), getString(R.string.taost_starttime_higher_endtime), Toast.LENGTH_LONG).show();
            np_hour.setValue(doNotDisturbAlarmStopHour);
            np_min.setValue(doNotDisturbAlarmStopMinute);
            printMeasure(doNotDisturbStopEditText,
                    String.format(Locale.getDefault(), "%02d", doNotDisturbAlarmStopHour),
                    String.format(Locale.getDefault(), "%02d", doNotDisturbAlarmStopMinute));
        }
    }

    private void printMeasure(EditText editText, int measure) {
        editText.setText(String.valueOf(measure));
    }

    /**
     * Builds "hour:minute" in the box from strings the caller has already padded, for example "08"
     * and "00" giving "08:00".
     */
    private void printMeasure(EditText editText, String hour, String minute) {
        editText.setText(hour);
        editText.append(":");
        editText.append(minute);
    }

    /**
     * Forwards the title to the host activity. The cast fails if the host is not a BeatHRActivity.
     */
    private void setActivityToolbarTitle(String toobarTitle) {
        ((BeatHRActivity) getActivity()).setToolbarTitle(toobarTitle);
    }

    /**
     * Labels use the medium font and time boxes the light one. Fonts.init in onCreateView runs
     * before this.
     */
    private void setFonts() {

        Typeface mediumFont = Fonts.getMediumFont();
        Typeface lightFont = Fonts.getLightFont();

        doNotDisturbStartTextView.setTypeface(mediumFont);
        doNotDisturbStopTextView.setTypeface(mediumFont);

        doNotDisturbStartEditText.setTypeface(lightFont);
        doNotDisturbStopEditText.setTypeface(lightFont);

    }

    /**
     * Finds the five views by id in the inflated layout and stores them in fields. All later
     * methods use these fields.
     */
    private void getViewsReferences(View view) {

        doNotDisturbStartTextView = view.findViewById(R.id.do_not_disturb_start_time_textView);
        doNotDisturbStopTextView = view.findViewById(R.id.do_not_disturb_stop_time_textView);
        doNotDisturbStartEditText = view.findViewById(R.id.do_not_disturb_start_time_editText);
        doNotDisturbStopEditText = view.findViewById(R.id.do_not_disturb_stop_time_editText);
        doNotDisturbAlarmEnableSwitch = view.findViewById(R.id.do_not_disturb_enable_switch);

    }

}
