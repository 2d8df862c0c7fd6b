/*
 * Edits one wearable alarm handed in by the caller: its time, on/off state, an optional alarm type
 * and the seven weekdays it repeats on. newInstance stores the alarm, the save and delete
 * callbacks and two flags. onCreateView copies the alarm into fields, then binds views, fonts and
 * listeners before pushing those values into the widgets. Switch, type and time-picker listeners
 * update the fields as the user edits, and the alarm object is only written when Save or Delete is
 * pressed, after which it goes to the matching callback.
 */
package device;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.codetroopers.betterpickers.radialtimepicker.RadialTimePickerDialogFragment;

import database.DatabaseAdapter;

import it.brilavik.golife.Fonts;
import it.brilavik.golife.GoLifeApplication;
import it.brilavik.golife.R;
import it.brilavik.golife.menu.UserProfile;

import java.util.Arrays;
import java.util.Locale;

import org.joda.time.LocalTime;

import rx.functions.Func1;

public class BeatHRSettingsAlarmFragment extends Fragment implements RadialTimePickerDialogFragment.OnTimeSetListener{

    /*
        static
     */
    private static final String TAG = "Sveglia";
    /**
     * Tag under which the time picker dialog is shown in the fragment manager.
     */
    private static final String FRAG_TAG_TIME_PICKER = "timePickerDialogFragment";

    /*
        Views
     */

    private TextView svegliaOrario;
    private SwitchCompat svegliaSwitch;

    private TextView titleAllarme;
    private TextView alarmTypeOne;
    private TextView alarmTypeTwo;
    private TextView alarmTypeThree;

    private TextView titleGiorni;
    private TextView lunediTv;
    private SwitchCompat lunediSwitch;
    private TextView martediTv;
    private SwitchCompat martediSwitch;
    private TextView mercolediTv;
    private SwitchCompat mercolediSwitch;
    private TextView giovediTv;
    private SwitchCompat giovediSwitch;
    private TextView venerdiTv;
    private SwitchCompat venerdiSwitch;
    private TextView sabatoTv;
    private SwitchCompat sabatoSwitch;
    private TextView domenicaTv;
    private SwitchCompat domenicaSwitch;

    private Button deleteBtn;
    private Button saveBtn;


    /*
        Variable
     */
    private Context context;

    // database helper
    private DatabaseAdapter mDatabaseHelper;
    private UserProfile userProfile;
    private LocalTime time;

    /**
     * Working copy of the alarm, filled from openAlarm in onCreateView and changed by the
     * listeners; isActive, time and alarmType are what Save writes back.
     */
    private boolean isActive ;
    private int alarmType ;
    private boolean onMonday = true;
    private boolean onTuesday = true;
    private boolean onWednesday = true;
    private boolean onThursday = true;
    private boolean onFriday = true;
    private boolean onSaturday = true;
    private boolean onSunday = true;

    /**
     * Display copies taken from the working fields in setInitialValues; svegliaLocalTime also
     * seeds the picker's start time.
     */
    private LocalTime svegliaLocalTime;
    private boolean isEnabled = false;
    /**
     * Starts at -1, which matches none of the type cases, so no type is highlighted until a value
     * of 1, 2 or 3 arrives.
     */
    private int tipoSveglia = -1;
    private boolean hasAlarmTypes;

    /**
     * Day order is Monday at index 0 through Sunday at index 6, matching the switch order in
     * updateViews.
     */
    private boolean[] arrayGiorni = new boolean[7];


    private ItemSwimHistory2Adapter adapter;

    private BeatDeviceContainer.BeatWearableSettings.Alarm alarmToChange;

    //util
    private BeatDeviceContainer.BeatWearableSettings.Alarm openAlarm = null;
    /**
     * A new alarm hides the Delete button and shows every day switched on, whatever day flags the
     * alarm carries.
     */
    private boolean isNew = false;
    private boolean isSaved=false;

    //Callback
    private Func1<BeatDeviceContainer.BeatWearableSettings.Alarm, Boolean> onDelete = null;
    private Func1<BeatDeviceContainer.BeatWearableSettings.Alarm, Boolean> onSave = null;

    public BeatHRSettingsAlarmFragment(){
        //do nothing
    }

    /**
     * Values are set straight on the instance rather than through fragment arguments, so they
     * exist only on the object this factory returns.
     */
    public static BeatHRSettingsAlarmFragment newInstance(BeatDeviceContainer.BeatWearableSettings.Alarm openAlarm, boolean isNew,
                                                          Func1<BeatDeviceContainer.BeatWearableSettings.Alarm, Boolean> onSave, Func1<BeatDeviceContainer.BeatWearableSettings.Alarm, Boolean> onDelete
                                                            ,boolean hasAlarmTypes) {
        BeatHRSettingsAlarmFragment beatHRSettingsAlarmFragment = new BeatHRSettingsAlarmFragment();
        beatHRSettingsAlarmFragment.openAlarm = openAlarm;
        beatHRSettingsAlarmFragment.onDelete = onDelete;
        beatHRSettingsAlarmFragment.onSave = onSave;
        beatHRSettingsAlarmFragment.hasAlarmTypes =hasAlarmTypes;
        beatHRSettingsAlarmFragment.isNew = isNew;

        return beatHRSettingsAlarmFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without an alarm there is nothing to edit, so the fragment pops itself off the back
        // stack and inflates no view.
        if (openAlarm == null) {
            getFragmentManager().popBackStack();
            return null;
        }

        View rootView = inflater.inflate(R.layout.fragment_beat_hr_settings_alarm, container, false);

        // Stored because enableTextView and disableTextView resolve colours through it.
        context = getActivity().getApplicationContext();

        userProfile = new UserProfile();
        mDatabaseHelper = new DatabaseAdapter(getActivity());
        Fonts.init(getResources());

        //settings
        time = openAlarm.getTime();
        isActive = openAlarm.isActive();
        alarmType = openAlarm.getAlarmType();
        onMonday = openAlarm.isOnMonday();
        onTuesday = openAlarm.isOnTuesday();
        onWednesday = openAlarm.isOnWednesday();
        onThursday = openAlarm.isOnThursday();
        onFriday = openAlarm.isOnFriday();
        onSaturday =openAlarm.isOnSaturday();
        onSunday = openAlarm.isOnSunday();

        getViewsReferences(rootView);
        setFonts();
        setListeners();

        setInitialValues();

        // When the device has no alarm types, both the type title and its row of icons are hidden;
        // hideLine ignores ids missing from the layout.
        if(!hasAlarmTypes) {
            hideLine(rootView, R.id.device_sveglia_tipo_allarme);
            hideLine(rootView, R.id.device_sveglia_tipo_allarme_ll);
        }

        return rootView;
    }

    private void hideLine(View parent, int id){
        View vt= parent.findViewById(id);

        if(vt != null){
            vt.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs the screen to analytics and resets the host toolbar title on each resume;
        // setActivityToolbarTitle casts the activity to BeatHRActivity, so any other host fails
        // with a ClassCastException.
        GoLifeApplication.sendFireBaseAnalyticsScreen(getActivity(), "DEV.BeatFit.Settings.Alarms", null);
        setActivityToolbarTitle(getString(R.string.bottom_bar_sveglia_titolo));
    }

    /*
    Sets
    */

    private void setInitialValues() {

        svegliaLocalTime = time;
        isEnabled = isActive;
        tipoSveglia = alarmType;
        // Every day defaults to on, and the alarm's own days replace this only when the alarm is
        // not new.
        Arrays.fill(arrayGiorni, true);

        deleteBtn.setVisibility(View.GONE);

        if(!isNew){

            arrayGiorni[0] = onMonday;
            arrayGiorni[1] = onTuesday;
            arrayGiorni[2] = onWednesday;
            arrayGiorni[3] = onThursday;
            arrayGiorni[4] = onFriday;
            arrayGiorni[5] = onSaturday;
            arrayGiorni[6] = onSunday;

            deleteBtn.setVisibility(View.VISIBLE);
        }

        updateViews();
    }

    private void updateViews() {
        // Uses the same zero-padded HH:mm form that onTimeSet writes, so 7:05 shows as 07:05 on
        // both paths.
        svegliaOrario.setText(svegliaLocalTime.toString("HH:mm"));
        svegliaSwitch.setChecked(isEnabled);

        // Highlights the matching icon and greys the other two; any value outside 1 to 3 leaves
        // all three icons in their layout state.
        if(tipoSveglia==1){
            onClickTypeOne();
        }

        if(tipoSveglia==2) {
            onClickTypeTwo();
        }

        if(tipoSveglia==3){
            onClickTypeThree();
        }

        // These listeners are already attached, so a setChecked that changes a switch's state also
        // rewrites the matching day flag.
        lunediSwitch.setChecked(arrayGiorni[0]);
        martediSwitch.setChecked(arrayGiorni[1]);
        mercolediSwitch.setChecked(arrayGiorni[2]);
        giovediSwitch.setChecked(arrayGiorni[3]);
        venerdiSwitch.setChecked(arrayGiorni[4]);
        sabatoSwitch.setChecked(arrayGiorni[5]);
        domenicaSwitch.setChecked(arrayGiorni[6]);

    }

/*
    Listeners
 */

    private void setListeners(){

        svegliaOrario.setOnClickListener(timePickerListener);

        alarmTypeOne.setOnClickListener(alarmTypeListener);
        alarmTypeTwo.setOnClickListener(alarmTypeListener);
        alarmTypeThree.setOnClickListener(alarmTypeListener);

        deleteBtn.setOnClickListener(deleteBtnListener);
        saveBtn.setOnClickListener(saveBtnListener);

        // The main switch only updates isActive; Save copies it to the alarm.
        svegliaSwitch.setOnCheckedChangeListener((compoundButton, b) -> isActive=b);

        // Day listeners keep the day flags in step, although Save reads the switches themselves
        // rather than these flags.
        lunediSwitch.setOnCheckedChangeListener((compoundButton, b) -> onMonday=b);
        martediSwitch.setOnCheckedChangeListener((compoundButton, b) -> onTuesday=b);
        mercolediSwitch.setOnCheckedChangeListener((compoundButton, b) -> onWednesday=b);
        giovediSwitch.setOnCheckedChangeListener((compoundButton, b) -> onThursday=b);
        venerdiSwitch.setOnCheckedChangeListener((compoundButton, b) -> onFriday=b);
        sabatoSwitch.setOnCheckedChangeListener((compoundButton, b) -> onSaturday=b);
        domenicaSwitch.setOnCheckedChangeListener((compoundButton, b) -> onSunday=b);
    }

    View.OnClickListener deleteBtnListener = view -> {
        if(onDelete != null) {
            // The alarm is marked inactive before it reaches the delete callback; with no callback
            // the click does nothing.
            openAlarm.setActive(false);
            onDelete.call(openAlarm);
        }
    };

    View.OnClickListener saveBtnListener = view -> {
        isSaved=true;
        // The alarm is changed in place before the callback runs, so the change stays on the
        // caller's object even when onSave is null.
        openAlarm.setActive(isActive);
        openAlarm.setTime(time);
        openAlarm.setAlarmType(alarmType);
        // Day values come straight from the switch states shown on screen.
        openAlarm.setOnMonday(lunediSwitch.isChecked());
        openAlarm.setOnTuesday(martediSwitch.isChecked());
        openAlarm.setOnWednesday(mercolediSwitch.isChecked());
        openAlarm.setOnThursday(giovediSwitch.isChecked());
        openAlarm.setOnFriday(venerdiSwitch.isChecked());
        openAlarm.setOnSaturday(sabatoSwitch.isChecked());
        openAlarm.setOnSunday(domenicaSwitch.isChecked());


       if(onSave !=null){
           onSave.call(openAlarm);
       }
    };

    View.OnClickListener timePickerListener = v -> {

        // The fragment itself receives the chosen time through onTimeSet, and the dialog opens at
        // the currently shown time.
        new RadialTimePickerDialogFragment()
                .setOnTimeSetListener(BeatHRSettingsAlarmFragment.this)
                .setStartTime(svegliaLocalTime.getHourOfDay(), svegliaLocalTime.getMinuteOfHour())
                .setDoneText(getString(R.string.bottom_bar_sveglia_conferma))
                .setCancelText(getString(R.string.bottom_bar_sveglia_annulla))
                .setThemeCustom(R.style.RadialTimePickerTheme)
                .show(getFragmentManager(), FRAG_TAG_TIME_PICKER);
    };

    View.OnClickListener alarmTypeListener = v -> {

            // Icon ids map by position: left is type 1, centre is type 2, right is type 3; both
            // the display field and the value Save writes are updated.
            switch (v.getId()){
                case R.id.device_sveglia_icona_cent:
                    onClickTypeTwo();
                    tipoSveglia = 2;
                    alarmType=2;
                    break;
                case R.id.device_sveglia_icona_dx:
                    onClickTypeThree();
                    tipoSveglia = 3;
                    alarmType=3;
                    break;
                case R.id.device_sveglia_icona_sx:
                    onClickTypeOne();
                    tipoSveglia = 1;
                    alarmType=1;
                    break;
            }
    };

    @Override
    public void onTimeSet(RadialTimePickerDialogFragment dialog, int hourOfDay, int minute) {

        // Zero-padded to two digits, so hour 7 and minute 5 become 07:05.
        svegliaOrario.setText(String.format(Locale.getDefault(),"%02d:%02d",hourOfDay,minute));
        svegliaLocalTime = new LocalTime(hourOfDay,minute);
        // time is what Save writes to the alarm, while svegliaLocalTime sets where the next picker
        // opens.
        time= svegliaLocalTime;
    }

    /**
     * This method calls when clicked icon 1 type of alarm
     */
    private void onClickTypeOne() {
        enableTextView(alarmTypeOne);
        disableTextView(alarmTypeTwo);
        disableTextView(alarmTypeThree);
    }

    /**
     * This method calls when clicked icon 2 type of alarm
     */
    private void onClickTypeTwo() {
        disableTextView(alarmTypeOne);
        enableTextView(alarmTypeTwo);
        disableTextView(alarmTypeThree);
    }

    /**
     * This method calls when clicked icon 3 type of alarm
     */
    private void onClickTypeThree() {
        disableTextView(alarmTypeOne);
        disableTextView(alarmTypeTwo);
        enableTextView(alarmTypeThree);
    }

    /**
     * This method enable text view(meaning that the respective icon has been selected)
     *
     * @param alarmTypeUpdate TextView to enable
     */
    private void enableTextView(TextView alarmTypeUpdate){
        // A filled border and green text mark the selected type; disableTextView undoes both with
        // an empty border and grey text.
        alarmTypeUpdate.setBackgroundResource(R.drawable.border_full);
        alarmTypeUpdate.setTextColor(ContextCompat.getColor(context, R.color.colorGlobalGreen));
    }

    /**
     * This method disable text view(meaning that the respective icon has not been selected)
     *
     * @param alarmTypeUpdate TextView to disable
     */
    private void disableTextView(TextView alarmTypeUpdate){
        alarmTypeUpdate.setBackgroundResource(R.drawable.border_empty);
        alarmTypeUpdate.setTextColor(ContextCompat.getColor(context, R.color.colorGlobalGrey));
    }

/*
    Utils
 */
    /**
     * This method will set the given title to the activity toolbar
     *
     * @param title string used to set the toolbar title
     */
    private void setActivityToolbarTitle(String title) {
        ((BeatHRActivity) getActivity()).setToolbarTitle(title);
    }

    /*
        set fonts
     */
    private void setFonts() {
        Typeface iconicFont = Fonts.getIconicFont();
        Typeface lightFont = Fonts.getLightFont();
        Typeface mediumFont = Fonts.getMediumFont();

        // Medium for the time and day labels, light for the section titles, and the iconic font
        // for the three type icons, which draw glyphs rather than words.
        svegliaOrario.setTypeface(mediumFont);

        titleAllarme.setTypeface(lightFont);

        alarmTypeOne.setTypeface(iconicFont);
        alarmTypeTwo.setTypeface(iconicFont);
        alarmTypeThree.setTypeface(iconicFont);

        titleGiorni.setTypeface(lightFont);

        lunediTv.setTypeface(mediumFont);
        martediTv.setTypeface(mediumFont);
        mercolediTv.setTypeface(mediumFont);
        giovediTv.setTypeface(mediumFont);
        venerdiTv.setTypeface(mediumFont);
        sabatoTv.setTypeface(mediumFont);
        domenicaTv.setTypeface(mediumFont);

    }

    /*
        set all references
     */
    private void getViewsReferences(View v){

        // All lookups run on the inflated root, so these fields are valid only after onCreateView
        // has passed the null-alarm check.
        svegliaOrario = v.findViewById(R.id.device_sveglia_abilitata_orario);
        svegliaSwitch = v.findViewById(R.id.device_sveglia_abilitata_switch);

        titleAllarme = v.findViewById(R.id.device_sveglia_tipo_allarme);

        alarmTypeOne = v.findViewById(R.id.device_sveglia_icona_sx);
        alarmTypeTwo = v.findViewById(R.id.device_sveglia_icona_cent);
        alarmTypeThree = v.findViewById(R.id.device_sveglia_icona_dx);

        titleGiorni = v.findViewById(R.id.device_sveglia_giorni);
        lunediTv = v.findViewById(R.id.device_sveglia_lunedi);
        lunediSwitch = v.findViewById(R.id.device_sveglia_lunedi_switch);
        martediTv = v.findViewById(R.id.device_sveglia_martedi);
        martediSwitch = v.findViewById(R.id.device_sveglia_martedi_switch);
        mercolediTv = v.findViewById(R.id.device_sveglia_mercoledi);
        mercolediSwitch = v.findViewById(R.id.device_sveglia_mercoledi_switch);
        giovediTv = v.findViewById(R.id.device_sveglia_giovedi);
        giovediSwitch = v.findViewById(R.id.device_sveglia_giovedi_switch);
        venerdiTv = v.findViewById(R.id.device_sveglia_venerdi);
        venerdiSwitch = v.findViewById(R.id.device_sveglia_venerdi_switch);
        sabatoTv = v.findViewById(R.id.device_sveglia_sabato);
        sabatoSwitch = v.findViewById(R.id.device_sveglia_sabato_switch);
        domenicaTv = v.findViewById(R.id.device_sveglia_domenica);
        domenicaSwitch = v.findViewById(R.id.device_sveglia_domenica_switch);

        deleteBtn = v.findViewById(R.id.device_sveglia_delete_button);
        saveBtn = v.findViewById(R.id.device_sveglia_save_button);

    }
}
