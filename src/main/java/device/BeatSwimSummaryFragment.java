/*
 * Shows one day's swim summary: calories, swim time and strokes read from the day's stored record,
 * each with a progress bar toward the user's goal. The day arrives as a date string argument, with
 * today as the fallback. onResume rebuilds everything in a fixed order: hide all goal widgets,
 * open the day, fill the title and arrows, load the three counts into fields, print them, color
 * the bars, then show only the bar for the goal type the profile selects. The arrows replace this
 * fragment in its container with a new instance for the adjacent day, so navigation runs through
 * onResume again.
 */
package device;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;

import database.DayData;

import it.brilavik.golife.Fonts;
import it.brilavik.golife.GoLifeApplication;
import it.brilavik.golife.R;
import it.brilavik.golife.menu.UserProfile;

import org.joda.time.LocalDate;
import org.joda.time.LocalTime;

import java.util.Date;

import utils.DateTimeManager;

public class BeatSwimSummaryFragment extends Fragment {

    /**
     * Bundle key for the day's date string; newInstance writes it and onResume reads it back.
     */
    public static final String ARGS_INSTANCE_DATA = "data";
    /**
     * Values matched against the profile's goal type in showGoalViews; a type equal to none of
     * them leaves every goal bar hidden.
     */
    private static final String GOAL_TYPE_CALORIE = "calorie";
    private static final String GOAL_TYPE_TEMPO = "tempo";
    private static final String GOAL_TYPE_STROKES = "strokes";

    private Context context;
    private UserProfile userProfile;

    private TextView calorieValue, calorieText, calorieIcon;
    private TextView tempoValue, tempoText, tempoIcon;
    private TextView strokesValue, strokesText, strokesIcon;
    /**
     * Marks shown beside a metric whose goal has been passed; only setSeekbarValues turns them on,
     * and showGoalViews hides those of the metrics not selected.
     */
    private TextView calorieObiettivoSpunta, tempoObiettivoSpunta, strokesObiettivoSpunta;
    private RoundCornerProgressBar calorieObiettivoProgress, strokesObiettivoProgress, tempoObiettivoProgress;
    /**
     * Plain views whose background color is kept in step with the matching progress bar's color.
     */
    private View calorieObiettivoView, strokesObiettivoView, tempoObiettivoView;
    private TextView titleData, titleLeftArrow, titleRightArrow;

    /**
     * Record of the displayed day, opened anew on each onResume; setArrowsNavigation and the arrow
     * listeners read it.
     */
    DayData dataDay = null;
    /**
     * Counts copied from dataDay by getValuesFromDatabase; updateValues and setSeekbarValues read
     * them, so they must be loaded before either runs.
     */
    int calorie,tempoSecs,strokes;
    /**
     * Builds the fragment with the date string in its arguments; a null string makes onResume use
     * today's date.
     */
    public static BeatSwimSummaryFragment newInstance(String data) {
        Bundle args = new Bundle();
        args.putString(BeatSwimSummaryFragment.ARGS_INSTANCE_DATA, data);

        BeatSwimSummaryFragment fragment = new BeatSwimSummaryFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_beat_swim_summary, container, false);
        context = this.getActivity().getApplicationContext();
        userProfile = new UserProfile();

        Fonts.init(getResources());

        getViewsReferences(rootView);
        setFonts();
        setListener();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        GoLifeApplication.sendFireBaseAnalyticsScreen(getActivity(), "DEV.BeatSwim.Summary", null);

        // The reset matters because setSeekbarValues only ever turns ticks on, so without it a
        // tick from an earlier pass would stay visible after returning to this screen.
        resetViews();

        Bundle bundle = this.getArguments();

        String textData = bundle.getString(ARGS_INSTANCE_DATA);
        // With no date argument, today is converted to the same string form that the next step
        // parses, so both paths share one code path afterwards.
        if (textData == null) {
            LocalDate currentDate = new LocalDate();
            textData = DateTimeManager.convertLocalDateToString(currentDate);
        }

        LocalDate localData = DateTimeManager.convertStringToLocalDate(textData);
        Date date = localData.toDate();

        dataDay = DayData.openDay(date, context,true);

        setTitleData(textData);
        setArrowsNavigation();
        getValuesFromDatabase();
        updateValues();

        // Must run before showGoalViews, which hides the ticks this step may have turned on for
        // the goal types not selected.
        setSeekbarValues();
        showGoalViews();
    }

    private void resetViews() {

        calorieObiettivoSpunta.setVisibility(View.GONE);
        calorieObiettivoProgress.setVisibility(View.GONE);
        calorieObiettivoView.setVisibility(View.GONE);

        tempoObiettivoSpunta.setVisibility(View.GONE);
        tempoObiettivoProgress.setVisibility(View.GONE);
        tempoObiettivoView.setVisibility(View.GONE);

        strokesObiettivoSpunta.setVisibility(View.GONE);
        strokesObiettivoProgress.setVisibility(View.GONE);
        strokesObiettivoView.setVisibility(View.GONE);
    }

    private void getValuesFromDatabase() {

        calorie = (int) dataDay.getSwimCalories();
        tempoSecs = (int) dataDay.getSwimSeconds();
        strokes = (int) dataDay.getSwimStrokes();
    }

    private void updateValues() {
        // Calories and strokes are printed as plain integers; the time is formatted through a
        // LocalTime built from the stored seconds.
        int secs =tempoSecs;
        calorieValue.setText(String.valueOf(calorie));
        LocalTime localTime = DateTimeManager.getLocalTimeFromSeconds(secs);
        String hourString = DateTimeManager.formatHourFromLocalTimeSecs(localTime);
        tempoValue.setText(hourString);
        strokesValue.setText(String.valueOf(strokes));
    }

    /**
     * Each metric's progress is its value over the goal, times 100. Only a result strictly above
     * 100 is clamped to 100, shows the tick and turns the bar and backing view green; exactly 100
     * stays black with no tick. Example: 450 calories against a goal of 300 gives 150, so the bar
     * is full and green, while 150 against 300 gives 50, drawn black at half.
     */
    private void setSeekbarValues() {

        float calorieObiettivo = userProfile.getBeatSwimCalorieGoal(context);

        // With a goal of zero, any positive count divides to Infinity in float arithmetic, which
        // then clamps to 100 and counts as reached.
        float progressCal = ((calorie * 1.0f)/ calorieObiettivo) * 100 ;
        if (progressCal > 100f) {
            progressCal = 100f;
            calorieObiettivoSpunta.setVisibility(View.VISIBLE);
            calorieObiettivoProgress.setProgressColor(ContextCompat.getColor(context, R.color.colorGlobalGreen));
            calorieObiettivoView.setBackgroundColor(ContextCompat.getColor(context, R.color.colorGlobalGreen));
        } else {
            calorieObiettivoProgress.setProgressColor(ContextCompat.getColor(context, R.color.black));
            calorieObiettivoView.setBackgroundColor(ContextCompat.getColor(context, R.color.black));
        }

        calorieObiettivoProgress.setProgress(progressCal);

        int timeObiettivo = userProfile.getBeatSwimTimeGoal(context);
        int secs =tempoSecs;
        // The time goal is compared in minutes, so the seconds are divided by 60: 1800 s is 30
        // minutes, which against a 20-minute goal gives 150, clamped to 100.
        float currentMinutes = (secs/60f);
        float progressTime = (currentMinutes / (float) timeObiettivo) * 100f;
        if (progressTime > 100f) {
            progressTime = 100f;
            tempoObiettivoSpunta.setVisibility(View.VISIBLE);
            tempoObiettivoProgress.setProgressColor(ContextCompat.getColor(context, R.color.colorGlobalGreen));
            tempoObiettivoView.setBackgroundColor(ContextCompat.getColor(context, R.color.colorGlobalGreen));
        } else {
            tempoObiettivoProgress.setProgressColor(ContextCompat.getColor(context, R.color.black));
            tempoObiettivoView.setBackgroundColor(ContextCompat.getColor(context, R.color.black));
        }

        tempoObiettivoProgress.setProgress(progressTime);

        int strokesObiettivo = userProfile.getBeatSwimStrokesGoal(context);
        float progressStrokes = ((strokes * 1.0f)/ (float) strokesObiettivo) * 100 ;
        if (progressStrokes > 100f) {
            progressStrokes = 100f;
            strokesObiettivoSpunta.setVisibility(View.VISIBLE);
            strokesObiettivoProgress.setProgressColor(ContextCompat.getColor(context, R.color.colorGlobalGreen));
            strokesObiettivoView.setBackgroundColor(ContextCompat.getColor(context, R.color.colorGlobalGreen));
        } else {
            strokesObiettivoProgress.setProgressColor(ContextCompat.getColor(context, R.color.black));
            strokesObiettivoView.setBackgroundColor(ContextCompat.getColor(context, R.color.black));
        }

        strokesObiettivoProgress.setProgress(progressStrokes);
    }

    /**
     * Shows the bar and backing view only for the profile's goal type and hides the other two
     * metrics' bars and ticks. The selected metric's tick is left as setSeekbarValues set it. An
     * unrecognised type matches no case, so everything stays hidden from resetViews.
     */
    private void showGoalViews() {

        String obiettivoAttuale = userProfile.getBeatSwimGoalType(context);

        switch(obiettivoAttuale) {

            case GOAL_TYPE_CALORIE:
                calorieObiettivoProgress.setVisibility(View.VISIBLE);
                calorieObiettivoView.setVisibility(View.VISIBLE);

                tempoObiettivoProgress.setVisibility(View.GONE);
                tempoObiettivoView.setVisibility(View.GONE);
                tempoObiettivoSpunta.setVisibility(View.GONE);

                strokesObiettivoProgress.setVisibility(View.GONE);
                strokesObiettivoView.setVisibility(View.GONE);
                strokesObiettivoSpunta.setVisibility(View.GONE);
                break;

            case GOAL_TYPE_TEMPO:
                calorieObiettivoProgress.setVisibility(View.GONE);
                calorieObiettivoView.setVisibility(View.GONE);
                calorieObiettivoSpunta.setVisibility(View.GONE);

                tempoObiettivoProgress.setVisibility(View.VISIBLE);
                tempoObiettivoView.setVisibility(View.VISIBLE);

                strokesObiettivoProgress.setVisibility(View.GONE);
                strokesObiettivoView.setVisibility(View.GONE);
                strokesObiettivoSpunta.setVisibility(View.GONE);
                break;

            case GOAL_TYPE_STROKES:
                calorieObiettivoProgress.setVisibility(View.GONE);
                calorieObiettivoView.setVisibility(View.GONE);
                calorieObiettivoSpunta.setVisibility(View.GONE);

                tempoObiettivoProgress.setVisibility(View.GONE);
                tempoObiettivoView.setVisibility(View.GONE);
                tempoObiettivoSpunta.setVisibility(View.GONE);

                strokesObiettivoProgress.setVisibility(View.VISIBLE);
                strokesObiettivoView.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void setTitleData(String textData) {
        String data = DateTimeManager.formatDataFromString(textData);
        // The formatted date is upper-cased for the title.
        data = data.toUpperCase();
        titleData.setText(data);
    }

    /**
     * Each arrow appears only when the day record reports an earlier or later swim day.
     */
    private void setArrowsNavigation() {
        if (!dataDay.hasPreviousSwimDay()) {
            titleLeftArrow.setVisibility(View.GONE);
        } else {
            titleLeftArrow.setVisibility(View.VISIBLE);
        }

        if (!dataDay.hasNextSwimDay()) {
            titleRightArrow.setVisibility(View.GONE);
        } else {
            titleRightArrow.setVisibility(View.VISIBLE);
        }
    }

    private void setListener() {

        // Replaces this fragment in the container with a new one for the adjacent day; the date's
        // toString text becomes the argument that onResume parses back into a LocalDate.
        titleLeftArrow.setOnClickListener(v0 -> {
            DayData previousDay = dataDay.previousDay();
            String textData = previousDay.getDate().toString();

            getFragmentManager().beginTransaction()
                    .replace(R.id.device_beat_swim_fragment_container, BeatSwimSummaryFragment.newInstance(textData))
                    .commit();
        });

        titleRightArrow.setOnClickListener(v0 -> {
            DayData nextDay = dataDay.nextDay();
            String textData = nextDay.getDate().toString();

            getFragmentManager().beginTransaction()
                    .replace(R.id.device_beat_swim_fragment_container, BeatSwimSummaryFragment.newInstance(textData))
                    .commit();
        });
    }

    private void setFonts() {
        Typeface mFontIcon = Fonts.getIconicFont();
        Typeface mFontMedium = Fonts.getMediumFont();
        Typeface mFontLight = Fonts.getLightFont();

        titleData.setTypeface(mFontMedium);
        titleLeftArrow.setTypeface(mFontIcon);
        titleRightArrow.setTypeface(mFontIcon);

        calorieIcon.setTypeface(mFontIcon);
        calorieText.setTypeface(mFontLight);
        calorieValue.setTypeface(mFontMedium);

        tempoIcon.setTypeface(mFontIcon);
        tempoText.setTypeface(mFontLight);
        tempoValue.setTypeface(mFontMedium);

        strokesIcon.setTypeface(mFontIcon);
        strokesText.setTypeface(mFontLight);
        strokesValue.setTypeface(mFontMedium);
    }

    /**
     * The goal backing views are read as plain View because only their background color is
     * changed.
     */
    private void getViewsReferences(View rootView) {

        titleData = (TextView) rootView.findViewById(R.id.device_beat_swim_summary_title_data);
        titleLeftArrow = (TextView) rootView.findViewById(R.id.device_beat_swim_summary_left_arrow);
        titleRightArrow = (TextView) rootView.findViewById(R.id.device_beat_swim_summary_right_arrow);

        calorieIcon = (TextView) rootView.findViewById(R.id.swim_summary_calorie_icon);
        calorieText = (TextView) rootView.findViewById(R.id.swim_summary_calorie_text);
        calorieValue = (TextView) rootView.findViewById(R.id.swim_summary_calorie_value);
        calorieObiettivoSpunta = (TextView) rootView.findViewById(R.id.swim_summary_calorie_obiettivo_raggiunto);

        tempoIcon = (TextView) rootView.findViewById(R.id.swim_summary_tempo_icon);
        tempoText = (TextView) rootView.findViewById(R.id.swim_summary_tempo_text);
        tempoValue = (TextView) rootView.findViewById(R.id.swim_summary_tempo_value);
        tempoObiettivoSpunta = (TextView) rootView.findViewById(R.id.swim_summary_tempo_obiettivo_raggiunto);

        strokesIcon = (TextView) rootView.findViewById(R.id.swim_summary_strokes_icon);
        strokesText = (TextView) rootView.findViewById(R.id.swim_summary_strokes_text);
        strokesValue = (TextView) rootView.findViewById(R.id.swim_summary_strokes_value);
        strokesObiettivoSpunta = (TextView) rootView.findViewById(R.id.swim_summary_strokes_obiettivo_raggiunto);

        calorieObiettivoProgress = (RoundCornerProgressBar) rootView.findViewById(R.id.swim_summary_calorie_progressbar);
        calorieObiettivoView = rootView.findViewById(R.id.swim_summary_calorie_progressbar_fissa);

        tempoObiettivoProgress = (RoundCornerProgressBar) rootView.findViewById(R.id.swim_summary_tempo_progressbar);
        tempoObiettivoView = rootView.findViewById(R.id.swim_summary_tempo_progressbar_fissa);

        strokesObiettivoProgress = (RoundCornerProgressBar) rootView.findViewById(R.id.swim_summary_strokes_progressbar);
        strokesObiettivoView = rootView.findViewById(R.id.swim_summary_strokes_progressbar_fissa);
    }
}
