/*
 * Shows a body-composition reading taken from the host ScalesActivity and lets the user save it.
 * Views and helpers are set up in onCreateView, and onResume then copies the best reading (or the
 * last one if there is no best) into the shared bodyComposition field before every display method
 * reads it. The save button checks the weight and BMI first. It then stores the measurement,
 * updates the day's weight, and sends an analytics event. It can also push the weight to Google
 * Fit on a background task, and it finally opens the history screen.
 */
package device;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import bluetooth.driver.GHWDriverScales;
import bluetooth.driver.annotations.DeviceRepresentation;
import bluetooth.others.GBodyCompositionRecord;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.google.android.gms.fitness.data.DataType;
import com.hookedonplay.decoviewlib.DecoView;
import com.hookedonplay.decoviewlib.charts.SeriesItem;

import database.BodyComposition;
import database.DatabaseAdapter;
import database.DayData;

import it.brilavik.golife.Fonts;
import it.brilavik.golife.GoLifeApplication;
import it.brilavik.golife.GoogleApiClientClass;
import it.brilavik.golife.R;
import it.brilavik.golife.menu.UserProfile;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.joda.time.LocalDateTime;

import timber.log.Timber;

import utils.CustomTypefaceSpan;
import utils.Measurements.UnitsConverter;
import utils.UnitLocale;

public class ScalesFragmentMeasurement extends Fragment {
    private static final String TAG = "GoLife";
    /**
     * Set in onCreateView from getContext() and used by the database adapter, the toasts and the
     * saved user weight.
     */
    private Context context;
    /**
     * Filled by getValues on each resume and read by every display method, the save path and the
     * Google Fit task, so getValues must run before them.
     */
    private BodyComposition bodyComposition;

    private PieChart pieChart;
    private DecoView acquaChart, addomeChart, muscoliChart, ossaChart;

    private TextView mInfoPeso, mInfoBmiBmr, mInfoCondizioneFisica, mLabelMassaGrassa, mLabelMassaMagra;
    private TextView mGrassoAddominaleValue, mMuscoliValue, mMassaOsseaValue, mAcquaValue;
    private TextView mAcquaText, mGrassoAddominaleText, mMuscoliText, mMassaOsseaText;
    private Button mSalvaMisurazioneBtn;
    private UserProfile userProfile;
    private DatabaseAdapter mDatabaseHelper;

    /**
     * Timestamp taken once when the view is created. Its date parts, not the time of the scale
     * reading, become the measurement's date fields and the key for the daily average weight.
     */
    LocalDateTime data;
    /**
     * Record for the day of data. Its serial is the row that updateWeight and updateDailyAvgWeight
     * change.
     */
    DayData dayData;
    private GoogleApiClientClass googleApiClientClass;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Creates a new adapter, profile, composition and timestamp each time the view is rebuilt,
        // so nothing measured before carries over.
        final View rootView = inflater.inflate(R.layout.fragment_scales_measurement, container, false);
        context = getContext();
        mDatabaseHelper = new DatabaseAdapter(context);
        bodyComposition = new BodyComposition();
        userProfile = new UserProfile();
        data = new LocalDateTime();
        Date dataAttuale = data.toDate();
        dayData = DayData.openDay(dataAttuale, context, false);

        // Must come before setFonts, which reads the typefaces that Fonts provides.
        Fonts.init(getResources());

        // The client is only created when Google Fit is installed; otherwise googleApiClientClass
        // stays null.
        if (GoogleApiClientClass.isGoogleFitInstalled()) {
            googleApiClientClass = GoogleApiClientClass.getInstance().initializeGoogleApiClient(getActivity(), context);
        }

        // View lookups come first because setFonts, the chart setup and setCircleColors all use
        // these fields.
        getViewsReferences(rootView);
        setFonts();

        initPieChart();
        // Adds a transparent full-range track to each ring once; setCerchiChartsData later draws
        // the coloured value series over it.
        initCircleCharts();

        setCircleColors();

        mSalvaMisurazioneBtn.setOnClickListener(v -> {
            // Accepts weights from 30 to 180 inclusive with a positive BMI. For example, 29.9 or
            // 180.1, or a BMI of 0 with no reading, shows the error toast instead.
            if (bodyComposition.getWeight() >= 30 && bodyComposition.getWeight() <= 180 && bodyComposition.getBmi() > 0) {
                // The row is inserted before the Google Fit task starts, so the task's
                // getDateLastWeight query runs after the insert.
                saveDataInDb();
                if (GoogleApiClientClass.isGoogleApiAccessible() && googleApiClientClass.isGoogleClientConnected()) {
                    new SaveWeightToGoogleFit().execute();
                }
                // Keeps the profile weight in step with the new measurement.
                userProfile.setPeso(context, bodyComposition.getWeight());

                mDatabaseHelper.open();
                mDatabaseHelper.updateWeight(dayData.getSerial(), bodyComposition.getWeight());
                mDatabaseHelper.close();

                // Opens the history screen only after all saves have run on this thread; the Fit
                // upload may still be running.
                Intent intent = new Intent(context, ScalesHistoryActivity.class);
                startActivity(intent);
            } else {
                Toast.makeText(context, "misurazione errata", Toast.LENGTH_SHORT).show();
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs the screen view each time the fragment becomes visible.
        GoLifeApplication.sendFireBaseAnalyticsScreen(getActivity(), "DEV.Scale.Measure", null);

        // Loads the reading first, because every call below formats or charts the values it puts
        // into bodyComposition.
        getValues();
        setPeso();
        setBmiBmr();
        setCondizioneFisica();
        setMassaMagraGrassa();
        setCerchi();
        setPieChartData(bodyComposition.getTotalFat());
        // Runs on every resume and adds new series to the rings each time.
        setCerchiChartsData();
    }

    private void getValues() {
        // Casts the host activity, so this fragment must be attached to a ScalesActivity or a
        // ClassCastException is thrown.
        GBodyCompositionRecord bestBCMeas = ((ScalesActivity) getActivity()).getBestReading();
        GBodyCompositionRecord lastBCMeas = ((ScalesActivity) getActivity()).getLastReading();

        // The best reading wins. If both readings are null, bodyComposition keeps whatever it
        // already held, which is a fresh object on first display.
        if (bestBCMeas != null) {
            // The date fields come from the fragment's timestamp, not from the reading.
            bodyComposition.setDate(data);
            bodyComposition.setDay(data.getDayOfMonth());
            bodyComposition.setMonth(data.getMonthOfYear());
            bodyComposition.setYear(data.getYear());
            bodyComposition.setWeight(bestBCMeas.weight);
            bodyComposition.setBmi(bestBCMeas.bodyMassIndex);
            bodyComposition.setBmr(bestBCMeas.basalMetabolicRate);
            bodyComposition.setTotalFat(bestBCMeas.bodyFatRate);
            bodyComposition.setSubcFat(bestBCMeas.subcutaneousFatRate);
            bodyComposition.setAbdFat(bestBCMeas.abdominalFatRate);
            bodyComposition.setMuscle(bestBCMeas.bodyMuscleRate);
            bodyComposition.setProtein(bestBCMeas.proteinRatio);
            bodyComposition.setBoneMass(bestBCMeas.boneMass);
            bodyComposition.setWater(bestBCMeas.bodyWater);
            bodyComposition.setImpendance(bestBCMeas.impendanceValue);
        } else if (lastBCMeas != null) {
            bodyComposition.setDate(data);
            bodyComposition.setDay(data.getDayOfMonth());
            bodyComposition.setMonth(data.getMonthOfYear());
            bodyComposition.setYear(data.getYear());
            bodyComposition.setWeight(lastBCMeas.weight);
            bodyComposition.setBmi(lastBCMeas.bodyMassIndex);
            bodyComposition.setBmr(lastBCMeas.basalMetabolicRate);
            bodyComposition.setTotalFat(lastBCMeas.bodyFatRate);
            bodyComposition.setSubcFat(lastBCMeas.subcutaneousFatRate);
            bodyComposition.setAbdFat(lastBCMeas.abdominalFatRate);
            bodyComposition.setMuscle(lastBCMeas.bodyMuscleRate);
            bodyComposition.setProtein(lastBCMeas.proteinRatio);
            bodyComposition.setBoneMass(lastBCMeas.boneMass);
            bodyComposition.setWater(lastBCMeas.bodyWater);
            bodyComposition.setImpendance(lastBCMeas.impendanceValue);
        }
        // Debug trace of the values about to be shown.
        Timber.d("Sono in misurazione activity" +
                "\nPeso: " + bodyComposition.getWeight() +
                "\nvBmi: " + bodyComposition.getBmi() +
                "\nbmr: " + bodyComposition.getBmr() +
                "\nmgrassa: " + bodyComposition.getTotalFat() +
                "\naddome: " + bodyComposition.getAbdFat() +
                "\nmuscoli: " + bodyComposition.getMuscle() +
                "\nossa: " + bodyComposition.getBoneMass() +
                "\nacqua: " + bodyComposition.getWater());
    }

    private void setPeso() {
        // Metric shows one decimal in the default locale, so 72.46 becomes "72.5" followed by a
        // smaller light "kg". Imperial shows whole pounds from kgToPoundsInt.
        if (UnitLocale.isMetric(null)) {
            String strPeso = String.format(Locale.getDefault(), "%.1f", bodyComposition.getWeight());
            SpannableString sUnita = new SpannableString("kg");
            // The unit is sized at 22 with the dip flag set, so it scales with density and stays
            // smaller than the number.
            sUnita.setSpan(new AbsoluteSizeSpan(22, true), 0, sUnita.length(), 0);
            sUnita.setSpan(new CustomTypefaceSpan("", Fonts.getLightFont()), 0, sUnita.length(), 0);
            mInfoPeso.setText(TextUtils.concat(strPeso, sUnita));
        } else {
            String strPeso = String.valueOf(UnitsConverter.kgToPoundsInt(bodyComposition.getWeight()));
            SpannableString sUnita = new SpannableString("lb");
            sUnita.setSpan(new AbsoluteSizeSpan(22, true), 0, sUnita.length(), 0);
            sUnita.setSpan(new CustomTypefaceSpan("", Fonts.getLightFont()), 0, sUnita.length(), 0);
            mInfoPeso.setText(TextUtils.concat(strPeso, sUnita));
        }
    }

    private void setCondizioneFisica() {
        // Bands are BMI up to 18.5, then above 18.5 up to 25, then above 25. For example, 25.0 is
        // normal and 25.1 is overweight. A NaN BMI matches no branch and leaves the text
        // unchanged.
        if (bodyComposition.getBmi() <= 18.5)
            mInfoCondizioneFisica.setText(getString(R.string.device_scales_sottopeso));
        else if (bodyComposition.getBmi() > 18.5 && bodyComposition.getBmi() <= 25)
            mInfoCondizioneFisica.setText(getString(R.string.device_scales_normopeso));
        else if (bodyComposition.getBmi() > 25)
            mInfoCondizioneFisica.setText(getString(R.string.device_scales_sovrappeso));
    }

    private void setMassaMagraGrassa() {
        // Lean mass is taken as the remainder of 100 percent, so a fat rate of 22.4 shows 22.4%
        // fat and 77.6% lean.
        float valM = 100 - bodyComposition.getTotalFat();
        String strM = String.format(Locale.getDefault(), "%.1f", bodyComposition.getTotalFat());
        String strMM = String.format(Locale.getDefault(), "%.1f", valM);
        String strText1 = getString(R.string.device_scales_massa_grassa_duepunti);
        String strText2 = getString(R.string.device_scales_massa_magra_duepunti);
        mLabelMassaGrassa.setText(strText1.concat(" ").concat(strM).concat("%"));
        mLabelMassaMagra.setText(strText2.concat(" ").concat(strMM).concat("%"));
    }

    private void setCerchi() {
        // The doubled percent sign prints a literal "%", so 12.35 shows as "12.4%" in an English
        // locale.
        mGrassoAddominaleValue.setText(String.format(Locale.getDefault(), "%.1f%%", bodyComposition.getAbdFat()));
        mMuscoliValue.setText(String.format(Locale.getDefault(), "%.1f%%", bodyComposition.getMuscle()));
        mAcquaValue.setText(String.format(Locale.getDefault(), "%.1f%%", bodyComposition.getWater()));

        // Bone mass is a weight, not a percentage, so it follows the unit system: "3.5kg" or whole
        // pounds.
        if (UnitLocale.isMetric(null))
            mMassaOsseaValue.setText(String.format(Locale.getDefault(), "%.1fkg", bodyComposition.getBoneMass()));
        else
            mMassaOsseaValue.setText(String.format(Locale.getDefault(), "%dlb", UnitsConverter.kgToPoundsInt(bodyComposition.getBoneMass())));
    }

    private void setBmiBmr() {
        String bmi = String.format(Locale.getDefault(), "%.1f", bodyComposition.getBmi());
        // The int cast truncates BMR, so 1650.9 shows as 1650.
        String bmr = String.valueOf((int) bodyComposition.getBmr());
        mInfoBmiBmr.setText(TextUtils.concat("BMI - ", bmi, " / BMR - ", bmr, " KCal"));
    }

    private void initPieChart() {
        // Percent mode lets the two slices be drawn as shares of their sum, which is 100 for the
        // lean and fat values given.
        pieChart.setUsePercentValues(true);
        pieChart.setExtraOffsets(0, 0, 0, 0);

        pieChart.getDescription().setEnabled(false);
        pieChart.setDrawSliceText(false); //disabilito la visualizzazione del testo sulle fette della torta
        pieChart.setDrawCenterText(false); //disabilito la visualizzazione di una scritta al centro della torta
        pieChart.setDrawEntryLabels(false); //disabilito la visualizzazione delle label dentro la torta
        pieChart.setDrawSlicesUnderHole(false); //disabilito la visualizzazione delle fette sotto il buco della torta
        pieChart.setDrawHoleEnabled(false); //disabilito il buco sopra la torta

        Legend pieChartLegend = pieChart.getLegend(); //disabilito la visualizzazione della legenda
        pieChartLegend.setEnabled(false);

        // Rotation is turned off below, so this friction value has no visible effect while that
        // stays set.
        pieChart.setDragDecelerationFrictionCoef(0.95f);
        // Fixes the slice start angle at 270 degrees, and disabling rotation and tap highlight
        // keeps it there.
        pieChart.setRotationAngle(270);
        pieChart.setRotationEnabled(false);
        pieChart.setHighlightPerTapEnabled(false);
    }

    private void initCircleCharts() {
        // Converts 14 dp to pixels so the ring thickness matches across screen densities;
        // setCerchiChartsData repeats this so both series line up.
        final float seriesItemWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, getResources().getDisplayMetrics());
        // Alpha 0 makes this a fully transparent series spanning the whole 0 to 100 range, set at
        // 100.
        acquaChart.addSeries(new SeriesItem.Builder(Color.argb(0, 104, 199, 237)).setRange(0, 100, 100).setInitialVisibility(true).setLineWidth(seriesItemWidth).setCapRounded(false).build());
        addomeChart.addSeries(new SeriesItem.Builder(Color.argb(0, 191, 20, 33)).setRange(0, 100, 100).setInitialVisibility(true).setLineWidth(seriesItemWidth).setCapRounded(false).build());
        ossaChart.addSeries(new SeriesItem.Builder(Color.argb(0, 89, 88, 88)).setRange(0, 100, 100).setInitialVisibility(true).setCapRounded(false).setLineWidth(seriesItemWidth).build());
        muscoliChart.addSeries(new SeriesItem.Builder(Color.argb(0, 135, 135, 135)).setRange(0, 100, 100).setInitialVisibility(true).setLineWidth(seriesItemWidth).setCapRounded(false).build());
    }

    private void setCerchiChartsData() {
        // Uses the same 14 dp width as the tracks so each value arc covers its track exactly.
        final float seriesItemWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, getResources().getDisplayMetrics());
        acquaChart.addSeries(new SeriesItem.Builder(Color.argb(255, 104, 199, 237)).setRange(0, 100, bodyComposition.getWater()).setInitialVisibility(true).setCapRounded(false).setLineWidth(seriesItemWidth).build());
        addomeChart.addSeries(new SeriesItem.Builder(Color.argb(255, 191, 20, 33)).setRange(0, 100, bodyComposition.getAbdFat()).setInitialVisibility(true).setCapRounded(false).setLineWidth(seriesItemWidth).build());

        // Turns the part of the ring not filled by abdominal fat into degrees. For example,
        // abdominal fat 12 gives 0.88 × 360 = 316.8, which the int cast turns into 316 for the
        // rotation argument.
        float angoloAddome = ((100 - bodyComposition.getAbdFat()) / 100) * 360;
        addomeChart.configureAngles(360, (int) angoloAddome);

        // percentuale ossa rispetto al peso, sommata ai muscoli; fuori da 0-100 vale 0
        float myPeso = bodyComposition.getWeight();
        // Weight 70, bone 3.5 and muscle 40 give 3.5/70 × 100 + 40 = 45. A weight of 0 skips the
        // division and leaves 0.
        float myOssa = bodyComposition.getBoneMass();
        float myMuscoli = bodyComposition.getMuscle();
        float value = 0;
        if (myPeso > 0)
            value = (myOssa / myPeso) * 100 + myMuscoli;
        if (value < 0 || value > 100)
            value = 0;

        // The bone ring shows the combined value computed above, not the raw bone mass.
        ossaChart.addSeries(new SeriesItem.Builder(Color.argb(255, 89, 88, 88)).setRange(0, 100, value).setInitialVisibility(true).setCapRounded(false).setLineWidth(seriesItemWidth).build());

        // The muscle ring uses the muscle rate directly as its position in the 0 to 100 range.
        muscoliChart.addSeries(new SeriesItem.Builder(Color.argb(255, 135, 135, 135)).setRange(0, 100, bodyComposition.getMuscle()).setInitialVisibility(true).setCapRounded(false).setLineWidth(seriesItemWidth).build());
    }

    /**
     * Each value view's background must be a GradientDrawable in the layout, or the cast throws.
     */
    private void setCircleColors() {
        ((GradientDrawable) mGrassoAddominaleValue.getBackground()).setColor(ContextCompat.getColor(getContext(), R.color.scales_cerchio_rosso));
        ((GradientDrawable) mMuscoliValue.getBackground()).setColor(ContextCompat.getColor(getContext(), R.color.scales_cerchio_grigio_chiaro));
        ((GradientDrawable) mMassaOsseaValue.getBackground()).setColor(ContextCompat.getColor(getContext(), R.color.scales_cerchio_grigio_scuro));
        ((GradientDrawable) mAcquaValue.getBackground()).setColor(ContextCompat.getColor(getContext(), R.color.scales_cerchio_azzurro));
    }

    private void setPieChartData(float totalFat) {
        // Replaces the chart's data completely on every call, unlike the rings, which gain series.
        ArrayList<PieEntry> pichartEntries = new ArrayList<>();
        final float massaGrassa = totalFat;
        final float massaMagra = 100 - massaGrassa;

        // Lean is added first and fat second; the colour list below follows this order, so lean is
        // green and fat is grey.
        pichartEntries.add(new PieEntry(massaMagra, 0));
        pichartEntries.add(new PieEntry(massaGrassa, 1));

        PieDataSet dataSet = new PieDataSet(pichartEntries, "");
        ArrayList<Integer> colors = new ArrayList<>();
        colors.add(ContextCompat.getColor(getContext(), R.color.scales_piechart_verde));
        colors.add(ContextCompat.getColor(getContext(), R.color.scales_piechart_grigio));

        dataSet.setColors(colors);

        PieData data = new PieData(dataSet);
        // Numbers are hidden on the slices; the labels set in setMassaMagraGrassa show the figures
        // instead.
        data.setDrawValues(false);

        pieChart.setData(data);
        // Forces a redraw so the new data appears at once.
        pieChart.invalidate();
    }

    private void saveDataInDb() {
        // The adapter stays open across the insert, both updates and the history query, and is
        // closed before the analytics work.
        mDatabaseHelper.open();
        mDatabaseHelper.insertScalesMisurazione(
                bodyComposition.getDate(),
                bodyComposition.getDay(),
                bodyComposition.getMonth(),
                bodyComposition.getYear(),
                bodyComposition.getWeight(),
                bodyComposition.getBmi(),
                bodyComposition.getBmr(),
                bodyComposition.getTotalFat(),
                bodyComposition.getSubcFat(),
                bodyComposition.getAbdFat(),
                bodyComposition.getMuscle(),
                bodyComposition.getProtein(),
                bodyComposition.getWater(),
                bodyComposition.getBoneMass(),
                bodyComposition.getImpendance());
        mDatabaseHelper.updateWeight(dayData.getSerial(), bodyComposition.getWeight());
        // Recomputes the day's average weight for the fragment's timestamp after the new row
        // exists.
        mDatabaseHelper.updateDailyAvgWeight(dayData.getSerial(), data);

        //firebase
        ArrayList<BodyComposition> lastsBCMList = mDatabaseHelper.getLastsBodyCompositionMeasurement();
        mDatabaseHelper.close();

        final String weightRange, deviceName, weightDifference;
        // Same BMI bands as setCondizioneFisica, mapped to fixed English values for analytics. A
        // NaN BMI falls through to the empty string.
        if (bodyComposition.getBmi() <= 18.5)
            weightRange = "Underweight";
        else if (bodyComposition.getBmi() > 18.5 && bodyComposition.getBmi() <= 25)
            weightRange = "Normal";
        else if (bodyComposition.getBmi() > 25)
            weightRange = "Overweight";
        else weightRange = "";

        // Reads the device name from the annotation on the driver class, which must carry
        // DeviceRepresentation at runtime or getAnnotation returns null.
        deviceName = GHWDriverScales.class.getAnnotation(DeviceRepresentation.class).name();

        // Subtracts the second entry's weight from the first, and get(0) needs a non-empty list.
        // With a single entry it subtracts 0, so a 70 kg weight gives a difference of 70 and is
        // reported as "Gain".
        float difference = lastsBCMList.get(0).getWeight() - (lastsBCMList.size() > 1 ? lastsBCMList.get(1).getWeight() : 0);
        // A change within ±0.3 counts as stable. For example, 70.2 after 70.6 gives -0.4, which is
        // reported as "Loss".
        if (difference >= -0.3f && difference <= 0.3f)
            weightDifference = "Stable";
        else if (difference < -0.3f)
            weightDifference = "Loss";
        else if (difference > 0.3f)
            weightDifference = "Gain";
        else
            weightDifference = "";

        Bundle bundle = new Bundle();
        bundle.putString("weight_device_name", deviceName);
        bundle.putString("weight_range", weightRange);
        bundle.putString("weight_difference", weightDifference);
        // Sends the three labels as one "new_weight" event.
        GoLifeApplication.sendFireBaseAnalyticsEvent("new_weight", bundle);
    }

    private void setFonts() {
        // Reads the typefaces prepared by Fonts.init, which onCreateView calls beforehand.
        Typeface regular = Fonts.getRegularFont();
        Typeface medium = Fonts.getMediumFont();
        Typeface light = Fonts.getLightFont();

        mInfoPeso.setTypeface(medium);
        mInfoBmiBmr.setTypeface(medium);
        mInfoCondizioneFisica.setTypeface(medium);
        mLabelMassaGrassa.setTypeface(regular);
        mLabelMassaMagra.setTypeface(regular);
        mGrassoAddominaleValue.setTypeface(medium);
        mMuscoliValue.setTypeface(medium);
        mMassaOsseaValue.setTypeface(medium);
        mAcquaValue.setTypeface(medium);
        mGrassoAddominaleText.setTypeface(regular);
        mMuscoliText.setTypeface(regular);
        mMassaOsseaText.setTypeface(regular);
        mAcquaText.setTypeface(regular);
        mSalvaMisurazioneBtn.setTypeface(light);
    }

    /**
     * Runs the database query and the Google Fit write off the main thread. As an inner class it
     * reads the fragment's bodyComposition and mDatabaseHelper directly.
     */
    private class SaveWeightToGoogleFit extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            // Opens its own session on the shared adapter to get the date of the latest stored
            // weight, which becomes the timestamp sent to Google Fit.
            mDatabaseHelper.open();
            LocalDateTime ldt = mDatabaseHelper.getDateLastWeight();
            mDatabaseHelper.close();
            // Converts the Joda LocalDateTime into the java.util.Date that saveStatToGoogleFit
            // takes.
            Date date = ldt.toDate();

            // set weight in GoogleFit
            GoogleApiClientClass.getInstance().saveStatToGoogleFit(bodyComposition.getWeight(), DataType.TYPE_WEIGHT, date);

            return null;
        }
    }

    private void getViewsReferences(View rootView) {
        // Every ID must exist in fragment_scales_measurement, or the field is null and later calls
        // on it throw.
        pieChart = rootView.findViewById(R.id.measurement_fragment_scales_piechart);
        acquaChart = rootView.findViewById(R.id.measurement_fragment_scales_acqua_chart);
        addomeChart = rootView.findViewById(R.id.measurement_fragment_scales_addome_chart);
        muscoliChart = rootView.findViewById(R.id.measurement_fragment_scales_muscoli_chart);
        ossaChart = rootView.findViewById(R.id.measurement_fragment_scales_ossa_chart);

        mInfoPeso = rootView.findViewById(R.id.measurement_fragment_scales_misurazione_info_peso);
        mInfoBmiBmr = rootView.findViewById(R.id.measurement_fragment_scales_misurazione_info_bmi_bmr);
        mInfoCondizioneFisica = rootView.findViewById(R.id.measurement_fragment_scales_misurazione_info_condizione_fisica);
        mLabelMassaGrassa = rootView.findViewById(R.id.measurement_fragment_scales_misurazione_massagrassa);
        mLabelMassaMagra = rootView.findViewById(R.id.measurement_fragment_scales_misurazione_massamagra);
        mGrassoAddominaleValue = rootView.findViewById(R.id.measurement_fragment_scales_misurazione_grassoaddominale_value);
        mMuscoliValue = rootView.findViewById(R.id.measurement_fragment_scales_misurazione_muscoli_value);
        mMassaOsseaValue = rootView.findViewById(R.id.measurement_fragment_scales_misurazione_massaossea_value);
        mAcquaValue = rootView.findViewById(R.id.measurement_fragment_scales_misurazione_acqua_value);
        mGrassoAddominaleText = rootView.findViewById(R.id.measurement_fragment_scales_misurazione_grassoaddominale_text);
        mMuscoliText = rootView.findViewById(R.id.measurement_fragment_scales_misurazione_muscoli_text);
        mMassaOsseaText = rootView.findViewById(R.id.measurement_fragment_scales_misurazione_massaossea_text);
        mAcquaText = rootView.findViewById(R.id.measurement_fragment_scales_misurazione_acqua_text);
        mSalvaMisurazioneBtn = rootView.findViewById(R.id.measurement_fragment_scales_salvamisurazione_btn);
    }

}
