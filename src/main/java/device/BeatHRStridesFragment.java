/*
 * Shows pedometer history as a two-series chart (steps and distance) with totals and averages for
 * steps, distance and calories, switchable between day-by-day, week-by-week and month-by-month
 * views. onCreateView binds the views, applies fonts, wires the radio group and loads the daily
 * series. loadGraphData is the one place that fetches a series from StatsReader, recomputes the
 * extremes and totals into fields, and hands the chart this fragment as its DataSource. The chart
 * then calls back into the DataSource methods, which read the shared dataSeries, the min and max
 * fields and currentPeriod, so those must be set before the chart is given its source.
 */
package device;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import bluetooth.grafici.charts.ChartView;
import bluetooth.grafici.charts.data.DataSource;

import database.StatsReader;

import it.brilavik.golife.Fonts;
import it.brilavik.golife.GoLifeApplication;
import it.brilavik.golife.R;
import it.brilavik.golife.menu.UserProfile;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;

import utils.Measurements.Distance;
import utils.UnitLocale;

/**
 * Fragment Strides
 */

public class BeatHRStridesFragment extends Fragment implements DataSource {

    /**
     * Bundle key under which newInstance stores its integer argument.
     */
    public static final String ARGS_INSTANCE = "instance";

    private TextView
            stidesDistanceUnit,
            distanceIcon,
            passiIcon,
            calorieIcon,
            distanceText,
            distanceValue,
            distanceAverage,
            distanceAverageValue,
            passiText,
            passiValue,
            passiAverage,
            passiAverageValue,
            calorieText,
            calorieValue,
            calorieAverage,
            calorieAverageValue;
    /**
     * Series and extremes below are rewritten on every loadGraphData call and read by the
     * DataSource callbacks. Index 0 is steps and index 1 is distance.
     */
    private ChartView stridesChartView;
    StatsReader.StatsList<StatsReader.PedometerStats> dataSeries;
    StatsReader statsReader;
    private float minSteps = 0.0f, maxSteps = 0.0f, maxDistance = 0.0f;
    /**
     * Selects the x-axis label format and the target multiplier. It is only updated inside
     * loadGraphData, together with the data.
     */
    private Period currentPeriod = Period.Daily;

    public BeatHRStridesFragment() {
        // Required empty public constructor
    }

    public static BeatHRStridesFragment newInstance(int argument) {
        Bundle args = new Bundle();
        args.putInt(ARGS_INSTANCE, argument);
        BeatHRStridesFragment f = new BeatHRStridesFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_beat_hr_strides, container, false);
        // The application context outlives this fragment, so the StatsReader is not tied to the
        // activity's lifetime.
        Context context = getActivity().getApplicationContext();
        statsReader = new StatsReader(context);

        Fonts.init(getResources());

        // Must run first, because setFonts, setListeners and loadGraphData all dereference the
        // view fields it assigns.
        getViewsReferences(rootView);
        setFonts();
        setListeners(rootView);

        //set miles if necessary
        if (!UnitLocale.isMetric(null)) {
            stidesDistanceUnit.setText(getString(R.string.bottom_bar_strides_miles));
        }

        // Daily matches the period that currentPeriod starts with. The radio listener only reloads
        // when the checked button changes.
        loadGraphData(Period.Daily);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        //firebase
        GoLifeApplication.sendFireBaseAnalyticsScreen(getActivity(), "DEV.BeatFit.History.Pedometer", null);
        //set title
        ((BeatHRActivity) getActivity()).setToolbarTitle();
    }

    private void setListeners(View rootView) {

        RadioGroup group = rootView.findViewById(R.id.device_beat_hr_strides_radiogroup);
        // The checked button's id picks the period to reload. An id outside the three buttons is
        // ignored, leaving the current data in place.
        group.setOnCheckedChangeListener((radioGroup, key) -> {
            switch (key) {
                case (R.id.device_beat_hr_strides_days_radiobutton):
                    loadGraphData(Period.Daily);
                    break;
                case (R.id.device_beat_hr_strides_weeks_radiobutton):
                    loadGraphData(Period.Weekly);
                    break;
                case (R.id.device_beat_hr_strides_months_radiobutton):
                    loadGraphData(Period.Monthly);
                    break;
            }
        });
    }

    private void loadGraphData(Period period) {

        // The period enum has exactly these three values, so dataSeries is always reassigned here.
        switch (period) {
            case Daily:
                dataSeries = statsReader.dayByDayPedometerStats();
                break;
            case Weekly:
                dataSeries = statsReader.weekByWeekPedometerStats();
                break;
            case Monthly:
                dataSeries = statsReader.monthByMonthPedometerStats();
                break;
        }

        // The extremes are reset on each load so that values from a previous period don't leak
        // into the axis bounds. minSteps starts at Float.MAX_VALUE so the first entry's steps
        // replace it.
        maxSteps = 0.0f;
        maxDistance = 0.0f;
        minSteps = Float.MAX_VALUE;

        float minDist = Float.MAX_VALUE;

        // Distance is summed in meters through Distance objects and only localized when displayed.
        // averageVeryPrecise stays a zero Distance when there are no effective values.
        Distance totalVeryPrecise = new Distance();
        Distance averageVeryPrecise = new Distance();

        float
                totalS = 0.0f, totalC = 0.0f,
                averageS, averageC;


        for (StatsReader.PedometerStats p : dataSeries) {
            minSteps = minSteps > p.getSteps() ? p.getSteps() : minSteps;
            maxSteps = maxSteps < p.getSteps() ? p.getSteps() : maxSteps;

            // Distance extremes use the localized comparable value, the same unit the chart plots
            // for series 1.
            minDist = minDist > p.getDistance().getLocalizedComparableValue() ? p.getDistance().getLocalizedComparableValue() : minDist;
            maxDistance = maxDistance < p.getDistance().getLocalizedComparableValue() ? p.getDistance().getLocalizedComparableValue() : maxDistance;

            totalS += p.getSteps();
            totalC += p.getCalories();
            totalVeryPrecise.addMeters(p.getDistance().getMeters());
        }

        // Averages are divided by the series' count of effective values rather than by its size,
        // and they fall back to zero when that count is 0 to avoid dividing by zero. For example,
        // totals of 42,000 steps over 6 effective days give an average of 7,000.00.
        if (dataSeries.getNumberOfEffectiveValues() > 0) {
            averageS = totalS / dataSeries.getNumberOfEffectiveValues();
            averageC = totalC / dataSeries.getNumberOfEffectiveValues();
            averageVeryPrecise = totalVeryPrecise.averageBy(dataSeries.getNumberOfEffectiveValues());
        } else {
            averageS = 0.0f;
            averageC = 0.0f;
        }

        // Set before setDataSource, so that the label and target callbacks the chart may trigger
        // already see the new period.
        currentPeriod = period;
        // The point count is set before the source is attached, so the chart sizes its x-axis to
        // the new series.
        stridesChartView.setNumberOfXAxisPoints(dataSeries.size());
        stridesChartView.setDataSource(this);
        distanceValue.setText(totalVeryPrecise.getLocalizedTextRepresentation());
        distanceAverageValue.setText(averageVeryPrecise.getLocalizedTextRepresentation());
        // Totals are truncated to integers for display, while the averages keep two decimals.
        passiValue.setText(String.valueOf((int) totalS));
        passiAverageValue.setText(String.format(Locale.getDefault(), "%.2f", averageS));
        calorieValue.setText(String.valueOf((int) totalC));
        calorieAverageValue.setText(String.format(Locale.getDefault(), "%.2f", averageC));
    }

    private void setFonts() {

        Typeface iconicFont = Fonts.getIconicFont();
        Typeface textFontLight = Fonts.getLightFont();
        Typeface textFontMedium = Fonts.getMediumFont();

        distanceIcon.setTypeface(iconicFont);
        passiIcon.setTypeface(iconicFont);
        calorieIcon.setTypeface(iconicFont);

        distanceText.setTypeface(textFontLight);
        distanceAverage.setTypeface(textFontLight);
        passiText.setTypeface(textFontLight);
        passiAverage.setTypeface(textFontLight);
        calorieText.setTypeface(textFontLight);
        calorieAverage.setTypeface(textFontLight);

        distanceValue.setTypeface(textFontMedium);
        distanceAverageValue.setTypeface(textFontMedium);
        passiValue.setTypeface(textFontMedium);
        passiAverageValue.setTypeface(textFontMedium);
        calorieValue.setTypeface(textFontMedium);
        calorieAverageValue.setTypeface(textFontMedium);
    }

    private void getViewsReferences(View rootView) {

        stridesChartView = rootView.findViewById(R.id.strides_chart_view);

        distanceIcon = rootView.findViewById(R.id.strides_distance_iconic);
        distanceText = rootView.findViewById(R.id.strides_distance_text);
        distanceValue = rootView.findViewById(R.id.strides_distance_value);
        distanceAverage = rootView.findViewById(R.id.strides_distance_average);
        distanceAverageValue = rootView.findViewById(R.id.strides_distance_average_value);

        passiIcon = rootView.findViewById(R.id.strides_passi_iconic);
        passiText = rootView.findViewById(R.id.strides_passi_text);
        passiValue = rootView.findViewById(R.id.strides_passi_value);
        passiAverage = rootView.findViewById(R.id.strides_passi_average);
        passiAverageValue = rootView.findViewById(R.id.strides_passi_average_value);

        calorieIcon = rootView.findViewById(R.id.strides_calorie_iconic);
        calorieText = rootView.findViewById(R.id.strides_calorie_text);
        calorieValue = rootView.findViewById(R.id.strides_calorie_value);
        calorieAverage = rootView.findViewById(R.id.strides_calorie_average);
        calorieAverageValue = rootView.findViewById(R.id.strides_calorie_average_value);

        stidesDistanceUnit = rootView.findViewById(R.id.strides_distance_unit);
    }

    //================================
    // Grafication
    //================================

    @Override
    public int getNumberOfSeries() {
        // Two series: 0 is steps and any other index is distance.
        return 2;
    }

    @Override
    public float getYValueForX(int x, int series) {

        // Both series are indexed by the same x, which runs from 0 to dataSeries.size() - 1.
        if (series == 0) return dataSeries.get(x).getSteps();
        else return dataSeries.get(x).getDistance().getLocalizedComparableValue();
    }

    @Override
    public int getNumberOfValuesInSeries(int series) {
        return dataSeries.size();
    }

    @Override
    public float getMaximumValueForSeries(int series) {
        // Steps are rounded up to the next thousand plus one more thousand of headroom. For
        // example, maxSteps 8,450 gives ceil(8.45) = 9, then 10, then 10,000. Distance is rounded
        // up to the next multiple of ten, so 23.4 gives 30.
        if (series == 0) return (float) ((Math.ceil(maxSteps / 1_000f) + 1) * 1_000);
        else return (float) (Math.ceil(maxDistance / 10) * 10);
    }

    @Override
    public float getMinimumValueForSeries(int series) {
        // Steps are floored to the thousand, so minSteps 3,200 gives 3,000. The distance axis
        // always starts at 0.
        if (series == 0) return (float) Math.floor(minSteps / 1_000f) * 1_000;
        else return 0f;
    }

    @Override
    public float getTargetValue() {

        // The daily steps goal is scaled to the period's bucket length. For example, a goal of
        // 10,000 gives 70,000 weekly and 300,000 monthly, with a fixed 30 days per month.
        Context context = getActivity().getApplicationContext();
        UserProfile userProfile = new UserProfile();
        int target = userProfile.getStepsGoal(context);

        switch (currentPeriod) {
            case Weekly:
                target *= 7;
                break;
            case Monthly:
                target *= 30;
                break;

            case Daily:
            default:
                break;
        }
        return target;
    }

    /**
     * Y-axis labels are whole numbers for both series.
     */
    @Override
    public String getLabelForYInSeries(float y, int series) {
        return String.format(Locale.getDefault(), "%.0f", y);
    }

    @Override
    public String getLabelForX(int x) {

        LocalDate mToday = LocalDate.now();

        // Daily labels assume the last point is today. For example, x = 6 gives today and x = 0
        // gives six days ago. Imperial locales put the month first.
        if (currentPeriod == Period.Daily) {
            LocalDateTime mMonthDT = mToday
                    .minusDays(6 - x)
                    .toLocalDateTime(new LocalTime());

            SimpleDateFormat sdf;
            if (UnitLocale.getDefault() == UnitLocale.Imperial)
                sdf = new SimpleDateFormat("MMM dd", Locale.getDefault());
            else sdf = new SimpleDateFormat("dd MMM", Locale.getDefault());

            return sdf.format(mMonthDT.toDate());
        }

        if (currentPeriod == Period.Weekly) {

            // Weekly labels also count back from x = 6. A point whose week-of-year number equals
            // the current one gets the "this week" string. Other points get the month of that week
            // plus its number, with the Calendar set to the week and the year of that date.
            int weekNumberNow = mToday.getWeekOfWeekyear();
            int weekNumberDT = mToday.minusWeeks(6 - x).getWeekOfWeekyear();
            int weekYear = mToday.minusWeeks(6 - x).getYear();

            if (weekNumberNow - weekNumberDT == 0)
                return getString(R.string.bottom_bar_strides_this_week);
            else {
                // week of year to date
                SimpleDateFormat monthFormatter = new SimpleDateFormat("MMM", Locale.getDefault());
                Calendar cal = Calendar.getInstance();
                cal.set(Calendar.WEEK_OF_YEAR, weekNumberDT);
                cal.set(Calendar.YEAR, weekYear);
                String month = monthFormatter.format(cal.getTime());
                return month + ", " + getString(R.string.bottom_bar_strides_week_abbr) + " " + weekNumberDT;
            }
        }

        // Monthly labels count back from x = 11 as the current month, formatted as an abbreviated
        // month and a two-digit year, with the apostrophe escaped as ''.
        if (currentPeriod == Period.Monthly) {

            LocalDateTime m1DT = mToday
                    .minusMonths(11 - x)
                    .toLocalDateTime(new LocalTime());
            SimpleDateFormat sdf = new SimpleDateFormat("MMM ''yy", Locale.getDefault());
            return sdf.format(m1DT.toDate());
        }

        // Reached only if currentPeriod matches none of the branches above.
        return "";
    }

    @Override
    public String getLabelForYByXInSeries(int x, int series) {
        // The per-point tooltip shows steps as an integer, or distance in its localized text form
        // with units.
        if (series == 0)
            return String.format(Locale.getDefault(), "%d", dataSeries.get(x).getSteps());
        else return dataSeries.get(x).getDistance().getLocalizedTextRepresentation();
    }

    @Override
    public String getTitleForSeries(int series) {
        return "";
    }

    private enum Period {Daily, Weekly, Monthly}
}
