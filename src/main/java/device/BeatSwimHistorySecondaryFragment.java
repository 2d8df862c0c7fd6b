/*
 * Shows the details of one workout, identified by the int id that newInstance stores in the
 * arguments. onCreateView looks up the views and sets their fonts. onResume asks DayData for the
 * workout details through two callbacks. The first sets the header icon and description on the UI
 * thread. The second adds one row per detail to the list that backs the RecyclerView.
 */
package device;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import database.DatabaseAdapter;
import database.DayData;

import it.brilavik.golife.Fonts;
import it.brilavik.golife.R;
import it.brilavik.golife.menu.UserProfile;

import java.util.ArrayList;
import java.util.List;

public class BeatSwimHistorySecondaryFragment extends Fragment {

    public static final String ARGS_INSTANCE_DATA = "data";
    private static final String TAG = "BeatSwim";

    private Context context;
    private DatabaseAdapter mDatabaseHelper;
    private UserProfile userProfile;

    private TextView titleDescription;
    private TextView titleIcon;
    private RecyclerView rvSwimHistory;

    // dati recuperati dal database
    private ItemSwimHistory2Adapter adapter;

    public BeatSwimHistorySecondaryFragment() {
    }

    /**
     * The int is the workout id that the primary fragment passes from the tapped row.
     */
    public static BeatSwimHistorySecondaryFragment newInstance(int data) {
        Bundle b = new Bundle();
        b.putInt(ARGS_INSTANCE_DATA, data);
        BeatSwimHistorySecondaryFragment f = new BeatSwimHistorySecondaryFragment();
        f.setArguments(b);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_beat_swim_history_secondary, container, false);

        context = getActivity().getApplicationContext();
        userProfile = new UserProfile();
        mDatabaseHelper = new DatabaseAdapter(getActivity());

        //inizializza tutti i font dell'activity
        Fonts.init(getResources());
        //prende riferimenti a tutti i componenti della gui
        getViewsReferences(view);
        //setta i font
        setFonts();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Bundle.getInt returns 0 when the key is absent.
        int data = getArguments().getInt(ARGS_INSTANCE_DATA);

        ArrayList<ItemSwimHistory2Model> records = new ArrayList<>();

        DayData.getBeatSweamWorkoutDetails(data, (workoutType, descrizione) -> {
            // The header update is posted through runOnUiThread, so the views are touched on the
            // main thread.
            getActivity().runOnUiThread(() -> {
                setTitleDescription(workoutType, descrizione);
            });
        },(detailId, time, description, style, distance, laps) -> {
            // Time and style arrive with each detail but are not kept in the row model. Only the
            // id, distance, description and laps are stored.
            String dettaglio = description;
            records.add(new ItemSwimHistory2Model(detailId, distance, dettaglio, laps));
        });

        // The adapter wraps the same list instance that the detail callback fills.
        adapter = new ItemSwimHistory2Adapter(context, records);
        rvSwimHistory.setAdapter(adapter);
        rvSwimHistory.setLayoutManager(new LinearLayoutManager(context));
        adapter.notifyDataSetChanged();
    }

    private void setTitleDescription(DayData.DataDayWorkoutType workoutType, String descrizione) {

        // The two letters are glyphs in the iconic font set in setFonts. Any type other than
        // WorkoutTypeChrono gets "I".
        if(workoutType == DayData.DataDayWorkoutType.WorkoutTypeChrono)
            titleIcon.setText("J");
        else
            titleIcon.setText("I");
        titleDescription.setText(descrizione);
    }

    private void setFonts() {
        Typeface iconicFont = Fonts.getIconicFont();
        Typeface lightFont = Fonts.getLightFont();

        // The icon view needs the iconic font so that the letter chosen in setTitleDescription is
        // drawn as an icon.
        titleIcon.setTypeface(iconicFont);
        titleDescription.setTypeface(lightFont);
    }

    private void getViewsReferences(View viewParent) {
        titleDescription = (TextView) viewParent.findViewById(R.id
                .swim_history_secondary_title_description);
        titleIcon = (TextView) viewParent.findViewById(R.id.swim_history_secondary_title_icon);
        rvSwimHistory = (RecyclerView) viewParent.findViewById(R.id
                .swim_history_secondary_recyclerview);
    }

}
