/*
 * Shows the user's sleep history as a chart plus text totals and averages, switchable between
 * daily, weekly and monthly periods. Each period change goes through loadGraphData, which loads a
 * series from StatsReader, caches its minimum, maximum and target in fields and fills the text
 * views. The fragment itself is the chart's DataSource, so the chart later reads those same fields
 * and dataSeries through the callbacks. currentPeriod must be updated before the chart asks for
 * axis labels, which is why loadGraphData sets it before attaching the data source.
 */
package device;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import bluetooth.grafici.charts.ChartView;
import bluetooth.grafici.charts.data.DataSource;

import database.DayData;
import database.StatsReader;

import it.brilavik.golife.Fonts;
import it.brilavik.golife.GoLifeApplication;
import it.brilavik.golife.R;
import it.brilavik.golife.menu.UserProfile;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;

import utils.DateTimeManager;
import utils.UnitLocale;

public class BeatHRSleepFragment extends Fragment implements DataSource {

    /**
     * Bundle key under which newInstance stores its item argument.
     */
    public static final String ARGS_INSTANCE = "data";

    private Context context;

    private TextView sonnoText, sonnoValue, sonnoAverage, sonnoAverageValue;
    private TextView sonnoProfondoText, sonnoProfondoValue, sonnoProfondoAverage, sonnoProfondoAverageValue;
    private TextView sonnoLeggeroText, sonnoLeggeroValue, sonnoLeggeroAverage, sonnoLeggeroAverageValue;

    private ChartView sleepChartView;

    /**
     * Series shared between loadGraphData and every DataSource callback; each reload replaces it.
     */
    StatsReader.StatsList<StatsReader.SleepMonitorStats> dataSeries;
    private RadioButton mDaysRadioBtn, mWeeksRadioBtn, mMonthsRadioBtn;

    private enum Period {Daily, Weekly, Monthly}
    private Period currentPeriod = Period.Daily;
    /**
     * Cached range of the loaded series, returned to the chart as the series minimum and maximum.
     */
    private float minSleep = 0, maxSleep = 0;
    /**
     * Sleep goal in minutes for the current period, returned to the chart by getTargetValue.
     */
    private float targetSleep = 0;

    private UserProfile userProfile;

    StatsReader statsReader;
    DayData dataDay = null;


    public static BeatHRSleepFragment newInstance(int item) {

        Bundle args = new Bundle();
        args.putInt(ARGS_INSTANCE, item);
        BeatHRSleepFragment frag = new BeatHRSleepFragment();
        frag.setArguments(args);
        return frag;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_beat_hr_sleep, container, false);

        context = getActivity().getApplicationContext();

        userProfile = new UserProfile();

        statsReader = new StatsReader(context);

        Fonts.init(getResources());

        getViewsReferences(view);

        setFonts();

        setListeners(view);

        // The initial load is daily, matching the default of currentPeriod.
        loadGraphData(Period.Daily);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Logs a screen view to Firebase Analytics each time the fragment becomes visible.
        GoLifeApplication.sendFireBaseAnalyticsScreen(getActivity(), "DEV.BeatFit.History.Sleep", null);

        BeatHRActivity beatHRActivity = (BeatHRActivity) getActivity();
        beatHRActivity.setToolbarTitle();

    }

    private void setListeners(View view) {

        RadioGroup radioGroup = (RadioGroup)view.findViewById(R.id.device_beat_hr_sleep_radiogroup);

        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            // Each button reloads the chart and the text; an unknown id leaves the display
            // unchanged.
            switch(checkedId){
                case R.id.device_beat_hr_sleep_days_radiobutton:
                    loadGraphData(Period.Daily);
                    break;
                case R.id.device_beat_hr_sleep_weeks_radiobutton:
                    loadGraphData(Period.Weekly);
                    break;
                case R.id.device_beat_hr_sleep_months_radiobutton:
                    loadGraphData(Period.Monthly);
                    break;
            }
        });

    }

    private void loadGraphData(Period period){

        switch (period){

            case Daily:
                dataSeries = statsReader.dayByDaySleepMonitorStats();
                // Targets are minutes, with eight hours equal to 480 minutes, the unit the chart
                // and labels use.
                targetSleep = 480; // 8 hours
                break;

            case Weekly:
                dataSeries = statsReader.weekByWeekSleepMonitorStats();
                targetSleep = 3360; // 8 hours * 7 days a week
                break;

            case Monthly:
                dataSeries = statsReader.monthByMonthSleepMonitorStats();
                targetSleep = 14400; // 8 hours * 30 days a month
                break;

        }

        // Starting the minimum at Float.MAX_VALUE lets the first value replace it; for an empty
        // series it stays there and the maximum stays 0.
        minSleep = Float.MAX_VALUE;
        maxSleep = 0;

        int sonnoProfondo = 0;
        int sonnoLeggero = 0;

        int sleepInMinutes = 0;
        // One pass collects the range, the total minutes and the deep and light totals.
        for ( StatsReader.SleepMonitorStats dataInSeries : dataSeries ) {

            minSleep = minSleep > dataInSeries.getMinutes() ? dataInSeries.getMinutes() : minSleep;
            maxSleep = maxSleep < dataInSeries.getMinutes() ? dataInSeries.getMinutes() : maxSleep;

            sleepInMinutes += dataInSeries.getMinutes();

            sonnoProfondo += dataInSeries.getDeep();
            sonnoLeggero += dataInSeries.getLight();
        }

        float sonnoMedio = 0;
        float sonnoProfMedio = 0;
        float sonnoLegMedio = 0;
        // The guard avoids dividing by zero when no value counts. Averages use the count of
        // effective values, not the series size.
        if ( dataSeries.getNumberOfEffectiveValues() > 0 ) {
            // Both operands are ints, so the division truncates before widening to float: 1000
            // minutes over 3 values gives 333.0.
            sonnoMedio = sleepInMinutes / dataSeries.getNumberOfEffectiveValues();
            sonnoProfMedio = sonnoProfondo / dataSeries.getNumberOfEffectiveValues();
            sonnoLegMedio = sonnoLeggero / dataSeries.getNumberOfEffectiveValues();
        }

        currentPeriod = period;

        // The chart is given the point count and then the data source, so it reads the new series
        // with the period already set.
        sleepChartView.setNumberOfXAxisPoints(dataSeries.size());
        sleepChartView.setDataSource(this);

        // Totals and averages are shown as two zero-padded fields, using the first two entries the
        // helper returns.
        int[] values = DateTimeManager.getTimeIntervalFromMinutes(sleepInMinutes);
        int[] values2 = DateTimeManager.getTimeIntervalFromMinutes((int)sonnoMedio);

        sonnoValue.setText(String.format(Locale.getDefault(),"%02d:%02d", values[0], values[1]));
        sonnoAverageValue.setText(String.format(Locale.getDefault(),"%02d:%02d", values2[0], values2[1]));

        values = DateTimeManager.getTimeIntervalFromMinutes(sonnoProfondo);
        values2 = DateTimeManager.getTimeIntervalFromMinutes((int)sonnoProfMedio);

        sonnoProfondoValue.setText(String.format(Locale.getDefault(),"%02d:%02d", values[0], values[1]));
        sonnoProfondoAverageValue.setText(String.format(Locale.getDefault(),"%02d:%02d", values2[0], values2[1]));

        values = DateTimeManager.getTimeIntervalFromMinutes(sonnoLeggero);
        values2 = DateTimeManager.getTimeIntervalFromMinutes((int)sonnoLegMedio);

        sonnoLeggeroValue.setText(String.format(Locale.getDefault(),"%02d:%02d", values[0], values[1]));
        sonnoLeggeroAverageValue.setText(String.format(Locale.getDefault(),"%02d:%02d", values2[0], values2[1]));

    }

    @Override
    public int getNumberOfSeries() {
        // Only one series is drawn, so the callbacks below ignore iSeries.
        return 1;
    }

    @Override
    public float getYValueForX(int x, int iSeries) {
        // Indexes the loaded series directly; the chart must keep x within
        // getNumberOfValuesInSeries.
        return (dataSeries.get(x)).getMinutes();
    }

    @Override
    public int getNumberOfValuesInSeries(int iSeries) {
        return dataSeries.size();
    }

    @Override
    public float getMaximumValueForSeries(int iSeries) {
        return maxSleep;
    }

    @Override
    public float getMinimumValueForSeries(int iSeries) {
        return minSleep;
    }

    @Override
    public float getTargetValue() {
        return targetSleep;
    }

    @Override
    public String getTitleForSeries(int iSeries) {
        return "";
    }

    @Override
    public String getLabelForYByXInSeries(int iXValue, int iSeries) {

        // Point labels use the point's own minutes rather than the interpolated value.
        int[] values = DateTimeManager.getTimeIntervalFromMinutes(dataSeries.get(iXValue).getMinutes());
        return String.format(Locale.getDefault(), "%02d:%02d", values[0], values[1]);

    }

    @Override
    public String getLabelForYInSeries(float value, int iSeries) {

        // The float is cast to int before dividing, so 135.7 gives 2 hours and 15 minutes, shown
        // as 02:15.
        int hours = (int) value / 60;
        int minutes = (int) value % 60;
        return String.format(Locale.getDefault(), "%02d:%02d", hours, minutes);

    }

    @Override
    public String getLabelForX(int iXValue) {


        LocalDate actualDate = LocalDate.now();

        // Labels count back from the present, so the last index is the current day, week or month.
        if (currentPeriod == Period.Daily) {

            LocalDate today = new LocalDate();
            // With seven daily points, index 6 is today and index 4 is two days ago.
            LocalDateTime ld = today.minusDays(6 - iXValue).toLocalDateTime(new LocalTime());

            java.text.SimpleDateFormat fmt;
            // Imperial locales show month first, others day first.
            if (UnitLocale.getDefault() == UnitLocale.Imperial)
                fmt = new SimpleDateFormat("MM/dd", Locale.getDefault());
            else
                fmt = new SimpleDateFormat("dd/MM", Locale.getDefault());

            return fmt.format(ld.toDate());

        } else if (currentPeriod == Period.Weekly) {

            LocalDate today = new LocalDate();
            return DateTimeManager.formatLabelWeekFromLocalDate(today.minusWeeks(6 - iXValue));

        } else if (currentPeriod == Period.Monthly){

            LocalDate today = new LocalDate();
            // Monthly labels assume twelve points: index 11 is the current month and index 0 is
            // eleven months back.
            LocalDateTime ld = today.minusMonths(11 - iXValue).toLocalDateTime(new LocalTime());
            return new SimpleDateFormat("MMM", Locale.getDefault()).format(ld.toDate());

        }

        // Reached only if currentPeriod matches none of the three cases.
        return "";

    }

    private void setFonts()
    {
        // Captions use the light font and values the medium one.
        Typeface robotoRegularTypeface = Fonts.getLightFont();
        Typeface robotoMediumTypeface = Fonts.getMediumFont();

        sonnoText.setTypeface(robotoRegularTypeface);
        sonnoAverage.setTypeface(robotoRegularTypeface);

        sonnoProfondoText.setTypeface(robotoRegularTypeface);
        sonnoProfondoAverage.setTypeface(robotoRegularTypeface);

        sonnoLeggeroText.setTypeface(robotoRegularTypeface);
        sonnoLeggeroAverage.setTypeface(robotoRegularTypeface);

        sonnoValue.setTypeface(robotoMediumTypeface);
        sonnoAverageValue.setTypeface(robotoMediumTypeface);

        sonnoProfondoValue.setTypeface(robotoMediumTypeface);
        sonnoProfondoAverageValue.setTypeface(robotoMediumTypeface);

        sonnoLeggeroValue.setTypeface(robotoMediumTypeface);
        sonnoLeggeroAverageValue.setTypeface(robotoMediumTypeface);

    }

    private void getViewsReferences(View view)
    {
        // The radio buttons are looked up by id; period changes themselves come through the group
        // listener in setListeners.
        mDaysRadioBtn = (RadioButton)view.findViewById(R.id.device_beat_hr_sleep_days_radiobutton);
        mWeeksRadioBtn= (RadioButton)view.findViewById(R.id.device_beat_hr_sleep_weeks_radiobutton);
        mMonthsRadioBtn= (RadioButton)view.findViewById(R.id.device_beat_hr_sleep_months_radiobutton);

        sleepChartView = (ChartView)view.findViewById(R.id.sleep_chart_view);

        sonnoText = (TextView)view.findViewById(R.id.sleep_sonno_text);
        sonnoValue = (TextView)view.findViewById(R.id.sleep_sonno_value);
        sonnoAverage = (TextView)view.findViewById(R.id.sleep_sonno_average);
        sonnoAverageValue = (TextView)view.findViewById(R.id.sleep_sonno_average_value);

        sonnoProfondoText = (TextView)view.findViewById(R.id.sleep_sonno_profondo_text);
        sonnoProfondoValue = (TextView)view.findViewById(R.id.sleep_sonno_profondo_value);
        sonnoProfondoAverage = (TextView)view.findViewById(R.id.sleep_sonno_profondo_average);
        sonnoProfondoAverageValue = (TextView)view.findViewById(R.id.sleep_sonno_profondo_average_value);

        sonnoLeggeroText = (TextView)view.findViewById(R.id.sleep_sonno_leggero_text);
        sonnoLeggeroValue = (TextView)view.findViewById(R.id.sleep_sonno_leggero_value);
        sonnoLeggeroAverage = (TextView)view.findViewById(R.id.sleep_sonno_leggero_average);
        sonnoLeggeroAverageValue = (TextView)view.findViewById(R.id.sleep_sonno_leggero_average_value);

    }




}
