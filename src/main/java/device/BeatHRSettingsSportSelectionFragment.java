/*
 * Lets the user choose which sports appear, from a list sorted by title with one switch per sport.
 * The number of switched-on sports is kept between one and four. newInstance supplies the
 * sport-selection object and a save callback. onCreateView builds the adapter over that object's
 * sport list and checked-ID list. The adapter's switches add and remove IDs in that list.
 * onBeforeBack passes the adapter's items and checked IDs back to the object and calls the
 * callback.
 */
package device;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.codetroopers.betterpickers.radialtimepicker.RadialTimePickerDialogFragment;

import it.brilavik.golife.Fonts;
import it.brilavik.golife.R;
import it.brilavik.golife.workoutnew.WorkoutBeatSmartDescriptor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.functions.Func1;

/**
 * Fragment that edits a SportSelection and saves it through the callback given to newInstance.
 */
public class BeatHRSettingsSportSelectionFragment extends Fragment
        implements RadialTimePickerDialogFragment.OnTimeSetListener {

    private static final String TAG = "SportSelectionFragment";

    private RecyclerView sportSelectionRV;
    private SportSelectionAdapter sportSelectionAdapter;

    Bundle bundle;
    private View rootView;
    private AlertDialog messageDialog;

    Func1<BeatDeviceContainer.BeatWearableSettings.SportSelection, Boolean> onSave;
    /**
     * Set only by newInstance. A null value makes onCreateView leave the screen.
     */
    private BeatDeviceContainer.BeatWearableSettings.SportSelection sportSelection;

    /**
     * Stores the selection and the callback directly on the new instance, not as fragment
     * arguments.
     */
    public static BeatHRSettingsSportSelectionFragment newInstance(BeatDeviceContainer.BeatWearableSettings.SportSelection sportSelection,
                                                                   Func1<BeatDeviceContainer.BeatWearableSettings.SportSelection, Boolean> onSave) {

        BeatHRSettingsSportSelectionFragment fragment = new BeatHRSettingsSportSelectionFragment();
        fragment.sportSelection = sportSelection;
        fragment.onSave = onSave;
        return fragment;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no selection there is nothing to list, so the fragment pops itself and returns no
        // view.
        if (sportSelection == null) {
            getFragmentManager().popBackStack();
            return null;
        }

        rootView = inflater.inflate(R.layout.fragment_sport_selection_settings, container, false);
        bundle = savedInstanceState;
        Fonts.init(getResources());

        getViewsReferences(rootView);

        // This list object is given to the adapter as its checked list, and the switches add and
        // remove IDs in it directly.
        List<Integer> userCheckedSportIDList = sportSelection.getUserCheckedSportIDList();

        sportSelectionAdapter = new SportSelectionAdapter(getContext(), sportSelection.getAllSports(), userCheckedSportIDList);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        setActivityToolbarTitle(getString(R.string.bottom_bar_setting_sport_selection));
        // The adapter and layout manager are attached on every resume, after onCreateView has
        // built the adapter.
        sportSelectionRV.setAdapter(sportSelectionAdapter);
        sportSelectionRV.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    @Override
    public void onTimeSet(RadialTimePickerDialogFragment dialog, int hourOfDay, int minute) {

    }

    /**
     * Skipped when there is no callback. Otherwise it writes the adapter's sorted items and its
     * checked IDs into the selection, then calls onSave. It expects onCreateView to have built the
     * adapter.
     */
    public void onBeforeBack() {

        if (onSave != null) {
            List<WorkoutBeatSmartDescriptor.WorkoutBeatSmartSport> items = sportSelectionAdapter.getItems();
            List<Integer> checkedSports = sportSelectionAdapter.getCheckedSports();
            sportSelection.setSportsWithUserPreferences(items, checkedSports);
            onSave.call(sportSelection);
        }

    }

    /**
     * The cast requires the host activity to be a BeatHRActivity.
     */
    private void setActivityToolbarTitle(String toolbarTitle) {
        ((BeatHRActivity) getActivity()).setToolbarTitle(toolbarTitle);
    }

    private void getViewsReferences(View rootView) {
        sportSelectionRV = rootView.findViewById(R.id.device_settings_sports_selection_rv);
    }

    /**
     * Binds one row per sport, showing an icon, a title and a switch. The switches keep between
     * one and SPORT_SELECTION_LIMIT sport IDs in checkedSports.
     */
    class SportSelectionAdapter extends RecyclerView.Adapter<SportSelectionAdapter.ViewHolder> {

        private List<WorkoutBeatSmartDescriptor.WorkoutBeatSmartSport> items = new ArrayList<>();
        private List<Integer> checkedSports = new ArrayList<>();

        /**
         * Highest number of sports that can be switched on at once.
         */
        final int SPORT_SELECTION_LIMIT = 4;

        private Context context;

        public List<Integer> getCheckedSports() {
            return checkedSports;
        }

        public List<WorkoutBeatSmartDescriptor.WorkoutBeatSmartSport> getItems() {
            return items;
        }

        /**
         * Returns null for a position at or past the end, instead of throwing.
         */
        public WorkoutBeatSmartDescriptor.WorkoutBeatSmartSport getItem(int position) {
            if (position >= items.size()) return null;
            return items.get(position);
        }

        public SportSelectionAdapter(Context context, List<WorkoutBeatSmartDescriptor.WorkoutBeatSmartSport> items, List<Integer> checkedSports) {
            this.context = context;
            this.items = items;

            // Sorts the list it receives in place, by title. The caller's list object is reordered
            // too, and rows then appear alphabetically.
            Collections.sort(items, (sport, sport1) ->
                    sport.workoutDescriptor.getTitle().compareTo(sport1.workoutDescriptor.getTitle()));

            // Keeps the caller's list, not a copy, so changes made by the switches are visible
            // through it.
            this.checkedSports = checkedSports;
        }

        @Override
        public int getItemCount() {
            // A null item list shows as an empty list.
            if (items == null) return 0;
            return items.size();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.rv_cell_sport_selection, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {

            final WorkoutBeatSmartDescriptor.WorkoutBeatSmartSport sport = items.get(position);

            TextView sportIcon = holder.sportIcon;
            TextView sportName = holder.sportName;
            SwitchCompat sportSwitch = holder.sportSwitch;

            sportIcon.setText(sport.icon);
            sportIcon.setTextColor(ContextCompat.getColor(context, R.color.colorGlobalLightGrey));
            sportName.setText(sport.workoutDescriptor.getTitle());

            // Removes the listener left on a recycled holder before setting the state. Otherwise
            // setChecked would run the old listener and add or remove the previous row's sport.
            sportSwitch.setOnCheckedChangeListener(null);
            sportSwitch.setChecked(checkedSports.contains(sport.workoutDescriptor.getAid()));

            // A change that breaks the limit is undone, and undoing it fires this listener again
            // with the opposite state. Example: four sports are on and the user turns on a fifth.
            // The switch is set back off, and the second call goes to the else branch and removes
            // an ID that is not in the list, which changes nothing. With one sport on, turning it
            // off sets it back on. The second call finds the ID already present and does not add
            // it again.
            sportSwitch.setOnCheckedChangeListener((buttonView, isSwitchTurnedOn) -> {

                // Between one and SPORT_SELECTION_LIMIT sports must stay selected
                if ((isSwitchTurnedOn && checkedSports.size() >= SPORT_SELECTION_LIMIT) || (!isSwitchTurnedOn && checkedSports.size() == 1)) {
                    sportSwitch.setChecked(!isSwitchTurnedOn);
                    showToastWithMessage(getString(R.string.sport_selection_boundary_text));
                } else {
                    if (isSwitchTurnedOn) {
                        if (!checkedSports.contains(sport.workoutDescriptor.getAid())) {
                            // Wrapped as an Integer object so that, like the remove below, it
                            // works with the sport ID as a value. The contains check keeps the
                            // list free of duplicates.
                            checkedSports.add(new Integer(sport.workoutDescriptor.getAid()));
                        }
                    } else {
                        if (!isSwitchTurnedOn) {
                            // Passing an Integer object makes List.remove delete this ID as a
                            // value. With a plain int, remove would treat it as a list position.
                            checkedSports.remove(new Integer(sport.workoutDescriptor.getAid()));
                        }
                    }
                }
            });
        }

        /**
         * Short toast, used when a switch change is undone because it breaks the limit.
         */
        private void showToastWithMessage(String message) {
            int duration = Toast.LENGTH_SHORT;
            Toast toast = Toast.makeText(context, message, duration);
            toast.show();
        }

        /**
         * Holds one row's views, found once per inflated row, and applies the row fonts.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {

            private Context context;
            public TextView sportIcon;
            public TextView sportName;
            public SwitchCompat sportSwitch;

            public ViewHolder(View itemView) {
                super(itemView);
                context = itemView.getContext();
                sportIcon = itemView.findViewById(R.id.item_sport_icon);
                sportName = itemView.findViewById(R.id.item_sport_name);
                sportSwitch = itemView.findViewById(R.id.item_sport_switch);
                setFonts();
            }

            /**
             * Icon glyphs use the iconic font and names the bold one. These come from Fonts, which
             * onCreateView initializes before the adapter exists.
             */
            private void setFonts() {
                Typeface iconFont = Fonts.getIconicFont();
                Typeface sf_bold = Fonts.getBoldFont();
                sportIcon.setTypeface(iconFont);
                sportName.setTypeface(sf_bold);
            }
        }
    }
}
