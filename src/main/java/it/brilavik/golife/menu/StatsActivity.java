/*
 * Shows a statistics screen that charts calories and active hours over a chosen period, and also
 * serves as the chart's data source. onCreate looks up the views, sets up the toolbar, fonts and
 * radio-group listener, then loads the daily series. Each period change runs loadGraphData, which
 * replaces dataSeries, recomputes the per-series bounds and summary texts, and registers the
 * activity with the chart again. The chart then pulls values, bounds and labels through the
 * DataSource callbacks, which all read the shared dataSeries, min/max fields and currentPeriod, so
 * loadGraphData must run before the chart queries them.
 */
package it.brilavik.golife.menu;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import bluetooth.grafici.charts.ChartView;
import bluetooth.grafici.charts.data.DataSource;

import database.DayData;
import database.StatsReader;

import it.brilavik.golife.Fonts;
import it.brilavik.golife.GoLifeApplication;
import it.brilavik.golife.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.joda.time.LocalDate;

import timber.log.Timber;

public class StatsActivity extends AppCompatActivity implements DataSource {
    StatsReader statsReader;
    StatsReader.StatsList<StatsReader.ActivityStats> dataSeries;
    String avgCal;
    /**
     * Opened for today in onCreate; its only use here is supplying the calorie goal to
     * getTargetValue.
     */
    DayData dataDay = null;

    private ChartView statsChartView;

    private Toolbar mToolbar;
    private TextView mToolbarTitle;
    private TextView mToolbarLogoIcon;
    private RadioButton mDaysRadioBtn;
    private RadioButton mWeeksRadioBtn;
    private RadioButton mMonthsRadioBtn;
    private TextView mTotalTimeActiveText;
    private TextView mAverageTimeActiveText;
    private TextView mTotalCaloriesBurnedText;
    private TextView mAverageCaloriesBurnedText;
    private TextView mTotalTimeActiveValue;
    private TextView mAverageTimeActiveValue;
    private TextView mTotalCaloriesBurnedValue;
    private TextView mAverageCaloriesBurnedValue;
    private TextView mStepImage;
    private TextView mCaloriesImage;

    private UserProfile userProfile;
    private Context context;

    private static final String TAG = "GoLife";

    private enum Period {Daily, Weekly, Monthly};
    /**
     * Updated at the end of loadGraphData; getTargetValue and getLabelForX branch on it.
     */
    private Period currentPeriod = Period.Daily;

    /**
     * Chart bounds for each series, recomputed in loadGraphData; if dataSeries is empty, the
     * minimums stay at Float.MAX_VALUE and the maximums at 0.
     */
    private float minKcal = 0.0f;
    private float maxKcal = 0.0f;
    private float minTime = 0.0f;
    private float maxTime = 0.0f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Drawing edge to edge means the insets listener below is what keeps the toolbar and
        // content clear of the system bars.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        setContentView(R.layout.activity_stats);

        WindowInsetsControllerCompat sp = WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
        if (sp != null) {
            sp.setAppearanceLightStatusBars(true);
        }

        context = getApplicationContext();
        userProfile  = new UserProfile();
        statsReader  = new StatsReader(context);
        dataDay = DayData.openDay(new Date(), context, false);

        Fonts.init(getResources());

        // Runs before the insets listener, setToolbar, setFonts and loadGraphData, because all of
        // them dereference the view fields it fills.
        getViewsReferences();

        // Pushes the toolbar down by the status-bar height and pads the root by the navigation-bar
        // height; returning CONSUMED stops child views from receiving these insets again.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, windowInsets) -> {
            // Apply the insets paddings to the view.
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) mToolbar.getLayoutParams();
            mlp.topMargin = insets.top;
            mToolbar.setLayoutParams(mlp);
            v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), insets.bottom);
            // Return CONSUMED if you don't want the window insets to keep passing
            // down to descendant views.
            return WindowInsetsCompat.CONSUMED;
        });


        setToolbar();
        setFonts();
        setListeners();

        // Loads the daily series at start, matching the initial value of currentPeriod.
        loadGraphData(Period.Daily);
    }

    @Override
    protected void onResume() {
        super.onResume();
        GoLifeApplication.sendFireBaseAnalyticsScreen(this, "MEN.Statistics.Home", null);
        Timber.d("Analytics Screen Name: " + "%s", getClass().getSimpleName());
    }

    private void setListeners() {
        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.stats_radiogroup);
        // Maps the checked radio id to a period; any other id leaves the chart unchanged.
        radioGroup.setOnCheckedChangeListener(((group, checked) -> {
            if (checked == R.id.stats_days_radiobutton) {
                loadGraphData(Period.Daily);
            } else if (checked == R.id.stats_months_radiobutton) {
                loadGraphData(Period.Monthly);
            } else if (checked == R.id.stats_weeks_radiobutton) {
                loadGraphData(Period.Weekly);
            }
        }));
    }

    private void loadGraphData(Period period) {
        switch (period) {
            case Daily:
                dataSeries = statsReader.dayByDayActivityStats();
                break;

            case Weekly:
                dataSeries = statsReader.weekByWeekActivityStats();
                break;

            case Monthly:
                dataSeries = statsReader.monthByMonthActivityStats();
                break;
        }

        // The minimums start at Float.MAX_VALUE so the first entry always replaces them; the
        // maximums start at 0, so they are never reported below 0.
        minKcal = Float.MAX_VALUE;
        maxKcal = 0.0f;
        minTime = Float.MAX_VALUE;
        maxTime = 0.0f;
        float totalCalories = 0.0f, totalTime = 0.0f, avgTime, avgCalories;

        for (StatsReader.ActivityStats value : dataSeries) {
            minKcal = minKcal > value.getCalories() ? value.getCalories() : minKcal;
            maxKcal = maxKcal < value.getCalories() ? value.getCalories() : maxKcal;
            minTime = minTime > value.getHours() ? value.getHours() : minTime;
            maxTime = maxTime < value.getHours() ? value.getHours() : maxTime;
            totalCalories += (float) value.getCalories();
            totalTime += value.getHours();
        }

        avgCal = "";
        // Averages divide by the count of effective values rather than by size(): totals of 900
        // kcal over 3 effective values give 300. Zero effective values give 0 averages and avoid
        // dividing by zero.
        if (dataSeries.getNumberOfEffectiveValues() > 0) {
            avgTime = totalTime / dataSeries.getNumberOfEffectiveValues();
            avgCalories = totalCalories / dataSeries.getNumberOfEffectiveValues();
        } else {
            avgTime = 0.0f;
            avgCalories = 0.0f;
        }

        // Whole averages print without decimals (300.0 becomes "300"), and others print with two
        // decimals (312.5 becomes "312.50").
        if (avgCalories == (int) avgCalories) {
            //Integer
            avgCal = "" + (int) avgCalories;
        } else if (avgCalories != (int) avgCalories) {
            avgCal = "" + String.format(Locale.getDefault(), "%.2f", avgCalories);
        } else {
            avgCal = "" + String.format(Locale.getDefault(), "%.2f", avgCalories);
        }
        // Set before setDataSource so that the label and target callbacks triggered by the chart
        // see the new period.
        currentPeriod = period;

        // One X point per entry; setDataSource(this) makes the chart read the freshly computed
        // series and bounds.
        statsChartView.setNumberOfXAxisPoints(dataSeries.size());
        statsChartView.setDataSource(this);

        mTotalTimeActiveValue.setText(getFormatHour(totalTime) + " " + getString(R.string.tts_workout_time_hours));
        mAverageTimeActiveValue.setText(getFormatHour(avgTime) + " " + getString(R.string.tts_workout_time_hours));
        // The total calories are truncated to an int for display, while the average keeps its
        // decimals.
        mTotalCaloriesBurnedValue.setText(((int)totalCalories) + " " + getString(R.string.workout_in_progress_kcal));
        mAverageCaloriesBurnedValue.setText(avgCal + " " + getString(R.string.workout_in_progress_kcal));
    }

    @Override
    public int getNumberOfSeries() {
        // Series 0 is calories and series 1 is hours; in every callback below, any series index
        // other than 0 is treated as hours.
        return 2;
    }

    @Override
    public float getYValueForX(int x, int series) {
        float result;

        if (series == 0) {
            // x must lie in 0..dataSeries.size()-1, otherwise get throws.
            result = (float) dataSeries.get(x).getCalories();
        } else {
            result = dataSeries.get(x).getHours();
        }

        return result;
    }

    @Override
    public int getNumberOfValuesInSeries(int series) {
        return dataSeries.size();
    }

    @Override
    public float getMaximumValueForSeries(int series) {
        float result;

        if (series == 0) {
            result = maxKcal;
        } else {
            result = maxTime;
        }

        return result;
    }

    @Override
    public float getMinimumValueForSeries(int series) {
        float result;

        if (series == 0) {
            result = minKcal;
        } else {
            result = minTime;
        }

        return result;
    }

    /**
     * The target is the daily calorie goal multiplied by the number of days in the period: 1, 7,
     * or the length of the current calendar month. A goal of 500 kcal gives 500 daily, 3500 weekly
     * and 15500 in a 31-day month.
     */
    @Override
    public float getTargetValue() {
        float result = 0;
        float hours = 0;
        long kcal = dataDay.getCaloriesGoal();

        if(currentPeriod == Period.Daily) {
            hours = 1;
        } else if (currentPeriod == Period.Weekly) {
            hours = 7;
        } else if(currentPeriod == Period.Monthly) {
            hours = Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH);
        }

        result = hours * kcal;

        return result;
    }

    @Override
    public String getLabelForYInSeries(float y, int series) {
        String resultString;

        if (series == 0) {
            resultString = String.format(Locale.getDefault(), "%.0f", y);
        } else {
            resultString = getFormatHour(y);
        }

        return resultString;
    }

    @Override
    public String getLabelForX(int x) {
        String resultString = "";

        // Labels count back from today: for daily, x=6 is today and x=0 is six days earlier;
        // weekly works the same way in weeks and appends the week-of-weekyear number; monthly uses
        // 11 - x months, so x=11 is the current month.
        if(currentPeriod == Period.Daily) {
            LocalDate curr = new LocalDate();
            curr = LocalDate.now().minusDays(6 - x);
            resultString = new SimpleDateFormat("d MMMM", Locale.getDefault()).format((convertLocalDateToCalendar(curr).getTime()));
        } else if (currentPeriod == Period.Weekly) {
            LocalDate curr = new LocalDate();
            curr = LocalDate.now().minusWeeks(6 - x);
            String month = new SimpleDateFormat("MMM", Locale.getDefault()).format((convertLocalDateToCalendar(curr).getTime()));
            resultString = month + ", " + getString(R.string.bottom_bar_strides_week_abbr) + " " + curr.getWeekOfWeekyear();
        } else if (currentPeriod == Period.Monthly) {
            LocalDate curr = new LocalDate();
            curr = LocalDate.now().minusMonths(11 - x);
            resultString = new SimpleDateFormat("MMM yy",  Locale.getDefault()).format((convertLocalDateToCalendar(curr).getTime()));
        }

        return resultString;
    }

    @Override
    public String getLabelForYByXInSeries(int x, int series) {
        String resultString = "";

        if (series == 0) {
            // %d requires getCalories to return an integral type; a float would throw
            // IllegalFormatConversionException.
            String format = String.format(Locale.getDefault(), "%d", dataSeries.get(x).getCalories());
            resultString = format + " " + getString(R.string.workout_in_progress_kcal);
        } else {
            String format = getFormatHour(dataSeries.get(x).getHours());
            resultString = format + " " + getString(R.string.stats_time);
        }

        return resultString;
    }

    @Override
    public String getTitleForSeries(int series) {
        // Returns an empty title for every series.
        String title = "";

        return title;
    }

    /**
     * Converts a Joda LocalDate to a Calendar set to the start of that day in the default time
     * zone, so that SimpleDateFormat can format it.
     */
    public static Calendar convertLocalDateToCalendar(LocalDate localDate) {
        Date date = localDate.toDateTimeAtStartOfDay().toDate();
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        return cal;
    }

    /**
     * Converts decimal hours to HH:MM, truncating rather than rounding: 1.75 gives "01:45" and
     * 2.999 gives "02:59". Values of 100 hours or more print with more than two hour digits.
     */
    public static String getFormatHour(float hour) {
        int hours = (int) hour;
        float rest = hour - hours;
        int minutes = (int) (rest * 60);

        return String.format(Locale.getDefault(), "%02d:%02d", hours, minutes);
    }

    private void setToolbar() {
        // The default title is hidden and the icon made transparent, because the layout supplies
        // its own title and logo TextViews.
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setIcon(android.R.color.transparent);
        }
    }

    private void setFonts() {
        // The icon TextViews are given the iconic typeface, so their text renders as glyphs.
        Typeface iconicFont = Fonts.getIconicFont();
        Typeface regularFont = Fonts.getRegularFont();
        Typeface lightFont = Fonts.getLightFont();

        //Toolbar
        mToolbarTitle.setTypeface(regularFont);
        mToolbarLogoIcon.setTypeface(iconicFont);

        //Texts
        mTotalTimeActiveText.setTypeface(lightFont);
        mAverageTimeActiveText.setTypeface(lightFont);
        mTotalCaloriesBurnedText.setTypeface(lightFont);
        mAverageCaloriesBurnedText.setTypeface(lightFont);

        //Values
        mTotalTimeActiveValue.setTypeface(regularFont);
        mAverageTimeActiveValue.setTypeface(regularFont);
        mTotalCaloriesBurnedValue.setTypeface(regularFont);
        mAverageCaloriesBurnedValue.setTypeface(regularFont);

        //Icons
        mStepImage.setTypeface(iconicFont);
        mCaloriesImage.setTypeface(iconicFont);
    }

    private void getViewsReferences() {
        //Toolbar
        mToolbar =  findViewById(R.id.stats_toolbar);
        mToolbarTitle = findViewById(R.id.stats_toolbar_title);
        mToolbarLogoIcon = findViewById(R.id.stats_toolbar_logo_icon);

        statsChartView = (ChartView) findViewById(R.id.stats_chart_view);

        //Radio Buttons
        mDaysRadioBtn = (RadioButton) findViewById(R.id.stats_days_radiobutton);
        mWeeksRadioBtn = (RadioButton) findViewById(R.id.stats_weeks_radiobutton);
        mMonthsRadioBtn = (RadioButton) findViewById(R.id.stats_months_radiobutton);

        //Texts
        mTotalTimeActiveText = (TextView) findViewById(R.id.stats_total_time_active_text);
        mAverageTimeActiveText = (TextView) findViewById(R.id.stats_average_time_active_text);
        mTotalCaloriesBurnedText = (TextView) findViewById(R.id.stats_total_calories_burned_text);
        mAverageCaloriesBurnedText = (TextView) findViewById(R.id.stats_average_calories_burned_text);

        //Values
        mTotalTimeActiveValue = (TextView) findViewById(R.id.stats_total_time_active_value);
        mAverageTimeActiveValue = (TextView) findViewById(R.id.stats_average_time_active_value);
        mTotalCaloriesBurnedValue = (TextView) findViewById(R.id.stats_total_calories_burned_value);
        mAverageCaloriesBurnedValue = (TextView) findViewById(R.id.stats_average_calories_burned_value);

        //Icons
        mStepImage = findViewById(R.id.riepilogo_steps_image);
        mCaloriesImage = findViewById(R.id.riepilogo_calories_image);
    }
}
