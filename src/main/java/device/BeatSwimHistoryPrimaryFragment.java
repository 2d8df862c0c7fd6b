/*
 * Shows the swim workouts recorded on one day, whose date arrives as a string argument built by
 * newInstance. onCreateView looks up the views, sets fonts and wires the click listeners. onResume
 * then parses the date, opens that day's DayData, fills the title and arrows, and turns each
 * workout reported by the day's callback into a row for the list. The arrows swap this fragment
 * for a new instance showing the previous or next swim day. Tapping a row opens the secondary
 * fragment for that workout's id. onResume relies on the views that onCreateView has already
 * looked up.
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
import it.brilavik.golife.GoLifeApplication;
import it.brilavik.golife.R;
import it.brilavik.golife.menu.UserProfile;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import utils.DateTimeManager;

public class BeatSwimHistoryPrimaryFragment extends Fragment {

    public static final String ARGS_INSTANCE_DATA = "data";
    private static final String TAG = "BeatSwim";
    private static final String WORKOUT_NUOTO = "nuoto";
    private static final String WORKOUT_CORSA = "corsa";
    private static final String WORKOUT_TEMPO = "tempo";
    private static final String WORKOUT_DISTANZA = "distanza";

    /**
     * Set in every onResume and read later by the arrow listeners, so the arrows always move
     * relative to the day currently shown.
     */
    DayData dataDay = null;

    private Context context;
    private DatabaseAdapter mDatabaseHelper;
    private UserProfile userProfile;

    private TextView titleData;
    private TextView titleLeftArrow;
    private TextView titleRightArrow;
    private RecyclerView rvSwimHistory;

    // data passed through newInstace
    private String mDataString = null;
    private Date mDataDate = null;

    // dati recuperati dal database
    private ItemSwimStorico1Adapter adapter;

    public BeatSwimHistoryPrimaryFragment() {
    }

    /**
     * The string must be a date that DateTimeManager.convertStringToLocalDate accepts, because
     * onResume parses it without checking it.
     */
    public static BeatSwimHistoryPrimaryFragment newInstance(String data) {
        Bundle b = new Bundle();
        b.putString(ARGS_INSTANCE_DATA, data);
        BeatSwimHistoryPrimaryFragment f = new BeatSwimHistoryPrimaryFragment();
        f.setArguments(b);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_beat_swim_history_primary, container, false);

        // The application context is kept and later passed to DayData, the adapter and the
        // pool-size lookup.
        context = getActivity().getApplicationContext();
        userProfile = new UserProfile();
        mDatabaseHelper = new DatabaseAdapter(getActivity());

        //inizializza tutti i font dell'activity
        Fonts.init(getResources());
        //prende riferimenti a tutti i componenti della gui
        getViewsReferences(view);
        //setta i font
        setFonts();
        //setta tutti i listeners
        setListener();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        GoLifeApplication.sendFireBaseAnalyticsScreen(getActivity(), "DEV.BeatSwim.History"
                , null);
        // mette in memoria i dati del giorno
        mDataDate = DateTimeManager.convertStringToLocalDate(mDataString = getArguments().getString
                (ARGS_INSTANCE_DATA)).toDate();
        // mDataString was stored by the embedded assignment in the previous statement, and
        // setTitleData reuses it.
        dataDay = DayData.openDay(mDataDate, context, true);

        // scrive dati del giorno nella gui
        setTitleData(mDataString);
        setArrowsNavigation();

        // adapter
        ArrayList<ItemSwimStorico1Model> records = new ArrayList<>();
        // recupera gli allenamenti del giorno
        dataDay.getBeatSwimWorkouts((workoutId, workoutType, isSwimming, date, duration,
                                     description) -> {
            // Only the flag picks the label, so any workout that is not swimming is shown as
            // "corsa".
            String activity = "";
            if (isSwimming)
                activity = WORKOUT_NUOTO;
            else
                activity = WORKOUT_CORSA;

            // Any type other than WorkoutTypeChrono is labelled as a distance workout. For
            // example, a non-swimming chrono workout gives "corsa" and "tempo".
            String times = "";
            if (workoutType == DayData.DataDayWorkoutType.WorkoutTypeChrono)
                times = WORKOUT_TEMPO;
            else
                times = WORKOUT_DISTANZA;

            // The end time is the start plus the duration in seconds. For example, a start of
            // 10:00:00 with a duration of 90 ends at 10:01:30.
            records.add(new ItemSwimStorico1Model(workoutId, activity, times, date.toLocalTime(),
                    date.plusSeconds(duration.intValue()).toLocalTime(), description));

        });

        // A new adapter is built over the list on each resume, so coming back from the secondary
        // fragment reloads the day's workouts.
        adapter = new ItemSwimStorico1Adapter(context, records);
        rvSwimHistory.setAdapter(adapter);
        rvSwimHistory.setLayoutManager(new LinearLayoutManager(context));
        adapter.notifyDataSetChanged();
    }

    /**
     * Joins the type, the multiplier and the user's pool size. For example, "nuoto" with 4 and a
     * pool size of 25 gives "nuoto 4 x 25".
     */
    private String buildDescrizione(String workoutType, int multiplier) {
        int swimPoolSize = userProfile.getBeatSwimPoolSize(context);
        String descrizione = workoutType + " " + String.valueOf(multiplier) + " x " +
                swimPoolSize;
        return descrizione;
    }


    private void setTitleData(String dataString) {
        String stringaData = null;

        // The formatted date is upper-cased before it is shown as the title.
        stringaData = DateTimeManager.formatDataFromString(dataString).toUpperCase();

        titleData.setText(stringaData);
    }

    private void setArrowsNavigation() {
        // A missing neighbour day hides its arrow with GONE, so that arrow's click listener cannot
        // fire when there is no day to move to.
        if(!dataDay.hasPreviousSwimDay())
            titleLeftArrow.setVisibility(View.GONE);
        else
            titleLeftArrow.setVisibility(View.VISIBLE);

        if(!dataDay.hasNextSwimDay())
            titleRightArrow.setVisibility(View.GONE);
        else
            titleRightArrow.setVisibility(View.VISIBLE);
    }

    private void setListener() {
        titleLeftArrow.setOnClickListener((View v) -> {
            DayData previousDay = dataDay.previousSwimDay();
            // The replacement is not added to the back stack, so Back does not step through the
            // days already visited. The new instance gets the day's date as a string, which its
            // onResume parses.
            getFragmentManager().beginTransaction().replace(R.id
                    .device_beat_swim_fragment_container, newInstance(previousDay.getDate().toString())).commit();
        });

        titleRightArrow.setOnClickListener((View v) -> {
            DayData nextDay = dataDay.nextSwimDay();
            getFragmentManager().beginTransaction().replace(R.id
                    .device_beat_swim_fragment_container, newInstance(nextDay.getDate().toString())).commit();
        });

        // The row position indexes the adapter that onResume built last. The second callback does
        // nothing.
        rvSwimHistory.addOnItemTouchListener(new RecyclerItemClickListener(context, (view, position) -> {
            ItemSwimStorico1Model item = adapter.getItem(position);
            // vai al secondary
            getFragmentManager().beginTransaction().replace(R.id.device_beat_swim_fragment_container,
                    BeatSwimHistorySecondaryFragment.newInstance(item.getWorkoutId()))
                    .addToBackStack("secondary").commit();
        }, (v, position) -> {
        }));
    }

    private void setFonts() {
        Typeface iconicFont = Fonts.getIconicFont();
        Typeface lightFont = Fonts.getLightFont();

        titleData.setTypeface(lightFont);
        titleLeftArrow.setTypeface(iconicFont);
        titleRightArrow.setTypeface(iconicFont);
    }

    private void getViewsReferences(View viewParent) {
        titleData = (TextView) viewParent.findViewById(R.id.swim_history_primary_title_data);
        titleLeftArrow = (TextView) viewParent.findViewById(R.id
                .swim_history_primary_title_left_arrow);
        titleRightArrow = (TextView) viewParent.findViewById(R.id
                .swim_history_primary_title_right_arrow);
        rvSwimHistory = (RecyclerView) viewParent.findViewById(R.id
                .swim_history_primary_recyclerview);
    }

}
