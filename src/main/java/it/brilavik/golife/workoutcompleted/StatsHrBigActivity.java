/*
 * Shows one exercise's heart-rate chart full screen, with its average, minimum and maximum bpm and
 * the share of samples in each heart-rate zone. onCreate binds the views, sets up edge-to-edge
 * insets and the toolbar, then gets the downsampled samples. It reads them from a JSON file in the
 * cache, or runs preDownsampleExercise to build and cache them. Once samplesArray is set,
 * loadGraphData hands this activity to the chart as its DataSource, updateHrData reads the summary
 * values from the database, and setHeartAreaZone fills the zone rows. StatsHrSmallFragment also
 * uses the static preDownsampleExercise and generateFilenameForExercise, so both screens work with
 * one cache file name per exercise.
 */
package it.brilavik.golife.workoutcompleted;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import bluetooth.grafici.charts.HeartRateZonesChart;
import bluetooth.grafici.charts.data.DataSource;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import database.DatabaseAdapter;

import it.brilavik.golife.Fonts;
import it.brilavik.golife.GoLifeApplication;
import it.brilavik.golife.R;
import it.brilavik.golife.menu.UserProfile;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalTime;

import rx.functions.Action1;

import timber.log.Timber;

import utils.DateTimeManager;
import utils.Utility;
import utils.track_downsampling.SampleCharts;
import utils.track_downsampling.TapeDownSampler;

/**
 * Acts as the chart's DataSource: every callback reads samplesArray, which must be set before
 * loadGraphData registers this object with the chart.
 */
public class StatsHrBigActivity extends AppCompatActivity implements DataSource {

    private static final String TAG = "StatsHrBigActivity";

    private Context context;

    private static final String EXTRA_EXERCISE_ID = "exercise_id";
    private int exerciseId;

    private Toolbar mToolbar;
    private TextView mToolbarTitle;
    private TextView mToolbarLogoIcon;

    private HeartRateZonesChart heartRateChart;

    private TextView mHrAvgImage;
    private TextView mHrAvgTv;
    private TextView mHrMinImage;
    private TextView mHrMinTv;
    private TextView mHrMaxImage;
    private TextView mHrMaxTv;

    private TextView riposoText;
    private TextView riscaldamentoText;
    private TextView bruciagrassiText;
    private TextView aerobicaText;
    private TextView anaerobicaText;
    private TextView maxText;

    private TextView riposoValue;
    private TextView riscaldamentoValue;
    private TextView bruciagrassiValue;
    private TextView aerobicaValue;
    private TextView anaerobicaValue;
    private TextView maxValue;

    private LinearLayout riposoLayout;
    private LinearLayout riscaldamentoLayout;
    private LinearLayout bruciagrassiLayout;
    private LinearLayout aerobicaLayout;
    private LinearLayout anaerobicaLayout;
    private LinearLayout maxLayout;

    /**
     * Null until it is parsed from the cache or delivered by preDownsampleExercise;
     * setHeartAreaZone and all DataSource methods dereference it, so they may only run after it is
     * set.
     */
    private ArrayList<SampleCharts> samplesArray;
    private UserProfile userProfile;

    int maxHr; //Frequenza Cardiaca Massima
    int minHr; //Frequenza Cardiaca Minima

    private DatabaseAdapter mDatabaseHelper;

    /**
     * Lookup table indexed by a sample's heart rate in bpm, 0 to 255, with each entry holding a
     * zone number from 0 to 5; setHeartAreaZone fills it.
     */
    byte[] zone = new byte[256];


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the content draw behind the status and navigation bars; the insets listener below
        // then moves the toolbar and container clear of them.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        setContentView(R.layout.activity_stats_hr_big);

        // Configura le barre del sistema (light status bar)
        WindowInsetsControllerCompat windowInsetsController =
                WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());

        if (windowInsetsController != null) {
            windowInsetsController.setAppearanceLightStatusBars(true);
        }

        context = getApplicationContext();
        userProfile = new UserProfile();

        mDatabaseHelper = new DatabaseAdapter(this);

        // Must run before setFonts, which reads the typefaces from Fonts.
        Fonts.init(getResources());

        // Must come early: the insets listener, setToolbar and setFonts all use the view fields it
        // fills.
        getViewsReferences();

        // Listener per applicare l'inset dinamicamente
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, windowInsets) -> {
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());

            // Aggiorna la toolbar con il margine superiore
            ViewGroup.MarginLayoutParams toolbarParams = (ViewGroup.MarginLayoutParams) mToolbar.getLayoutParams();
            // With decor fitting turned off, the toolbar would sit under the status bar without
            // this margin.
            toolbarParams.topMargin = insets.top;
            mToolbar.setLayoutParams(toolbarParams);

            // Aggiorna il padding inferiore del contenitore
            v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), insets.bottom);

            // Consuming the insets stops them from being dispatched on to child views, so they are
            // applied only here.
            return WindowInsetsCompat.CONSUMED;
        });

        setToolbar();
        setToolbarTitle(null);
        setFonts();

        // The id arrives as an intent extra under "exercise_id", as the StatsHrSmallFragment click
        // handler sends it; -1 loads nothing and leaves the empty layout.
        exerciseId = getIntent().getExtras().getInt(EXTRA_EXERCISE_ID);

        if(exerciseId != -1) {

            String filename = generateFilenameForExercise(exerciseId);
            // Only whether this file exists decides the branch: if present, the samples are parsed
            // from it; otherwise preDownsampleExercise recomputes them and writes them under the
            // same name.
            String pathFileString = context.getCacheDir().getAbsolutePath() + File.separator + filename;
            File chartFile = new File(pathFileString);

            if(!chartFile.exists()){
                // The UI work is posted to the main looper before it touches views. A null result,
                // which preDownsampleExercise passes on any failure, leaves the chart and zone
                // rows unfilled.
                preDownsampleExercise(exerciseId, new Action1() {
                    @Override
                    public void call(Object o) {
                        if (o != null) {
                            samplesArray = (ArrayList<SampleCharts>) o;
                            new Handler(Looper.getMainLooper()).post(() -> {
                                loadGraphData();
                                updateHrData();
                                setHeartAreaZone();
                            });
                        }
                    }
                });
            } else {
                Gson g = new Gson();
                // The anonymous TypeToken subclass keeps the generic List<SampleCharts> type at
                // runtime, so Gson knows the element class.
                Type type = new TypeToken<List<SampleCharts>>() {
                }.getType();

                String filenameForExercise = generateFilenameForExercise(exerciseId);
                String jsonDownsampledFromCache = Utility.getJsonFromCache(filenameForExercise);
                // Gson creates an ArrayList for a List type, which is what lets this cast hold.
                samplesArray = (ArrayList<SampleCharts>) g.fromJson(jsonDownsampledFromCache , type);
                loadGraphData();
                updateHrData();
                setHeartAreaZone();
            }

        }
    }


    /**
     * Downsamples the exercise's samples to about one per density-independent pixel of screen
     * width. It saves the result as JSON under generateFilenameForExercise, then passes the list
     * to action. On a downsampler error or any exception, action receives null instead. For
     * example, a 1080-pixel screen at density 2.625 is 411.4 dp wide, so targetSize is 411.
     */
    public static void preDownsampleExercise(int exerciseId, Action1 action) {
        try {
            // Ottieni la larghezza dello schermo
            WindowManager windowManager = (WindowManager) GoLifeApplication.getContext().getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            float density = GoLifeApplication.getContext().getResources().getDisplayMetrics().density;
            int screenWidth = size.x;

            float screenWidthDp = screenWidth / density;
            int targetSize = Math.round(screenWidthDp);

            TapeDownSampler<SampleCharts> downSampler = new TapeDownSampler<>(SampleCharts.class);
            // Both callbacks are registered before start() begins the work.
            downSampler.downSampleCoordinates(exerciseId, targetSize, null).whenReady(samplesList -> {
                //convert list in json
                Gson g = new Gson();
                Type type = new TypeToken<List<SampleCharts>>() {
                }.getType();
                String json = g.toJson(samplesList, type);
                String filenameForExercise = generateFilenameForExercise(exerciseId);
                // The JSON is written before action runs; both screens look for this file name in
                // the cache directory to decide whether to downsample again.
                Utility.saveFileInCache(filenameForExercise, json);
                action.call(samplesList);
            }).whenError(() -> {
                Timber.e("Error downsampling");
                action.call(null);
            }).start();
        } catch (Exception e) {
            Timber.e("Exception while downsampling: %s", e.getMessage());
            action.call(null);
        }
    }
    /**
     * Names the cache file for an exercise; for example, id 42 gives ChartsArray2_42.dat. Both
     * screens use this name to read and write the same cached samples.
     */
    public static String generateFilenameForExercise(int exerciseId){
        return "ChartsArray2_" + exerciseId + ".dat";
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reports this screen to Firebase Analytics each time it comes to the foreground, not only
        // on creation.
        GoLifeApplication.sendFireBaseAnalyticsScreen(this, "WRK.Workout.Summary.HR", null);
    }


    /**
     * Reads the average, minimum and maximum heart rate from the first row the database returns
     * for the exercise and shows each rounded to a whole number, so 142.6 shows as 143. A null or
     * empty cursor leaves the texts unchanged. The cursor is closed before the database is.
     */
    private void updateHrData(){
        mDatabaseHelper.open();
        Cursor c = mDatabaseHelper.getExercise(exerciseId);
        if(c!=null){
            if(c.moveToFirst()) {
                float average_hr = c.getFloat(c.getColumnIndex("average_hr"));
                float min_hr = c.getFloat(c.getColumnIndex("min_hr"));
                float max_hr = c.getFloat(c.getColumnIndex("max_hr"));

                mHrAvgTv.setText(String.format("%.0f", average_hr));
                mHrMinTv.setText(String.format("%.0f", min_hr));
                mHrMaxTv.setText(String.format("%.0f", max_hr));
            }
            c.close();
        }
        mDatabaseHelper.close();

    }


    /**
     * Registers this activity as the chart's data source and sizes the x axis to the sample count
     * divided by 0.8, plus one. The samples then fill about 80% of the axis: 200 samples give 250
     * + 1 = 251 points.
     */
    private void loadGraphData() {

        heartRateChart.setDataSource(this);
        heartRateChart.setUserProfile(userProfile.getHeartRateZonesUserProfile(context));
        heartRateChart.setNumberOfXAxisPoints((int) ((float) samplesArray.size() / (float) 0.8) + 1);
        heartRateChart.updateXScale();
    }

    @Override
    public int getNumberOfSeries() {
        return 1;
    }

    @Override
    public int getNumberOfValuesInSeries(int seriesIndex) {
        return samplesArray.size();
    }

    @Override
    public float getTargetValue() {
        return 0;
    }

    @Override
    public String getLabelForX(int xPosition) {
        // Positions past the last sample get an empty label. Joda's pattern drops the hour below
        // one hour: 1:02:05 prints as 1:02:05, and 0:02:05 prints as 02:05.
        if (xPosition < samplesArray.size()) {
            LocalTime time = DateTimeManager.getLocalTimeFromSeconds(samplesArray.get(xPosition).getTimeFromStart());
            return time.toString(time.getHourOfDay() >= 1 ? "H:mm:ss" : "mm:ss");
        }
        return "";
    }


    @Override
    public String getTitleForSeries(int seriesIndex) {
        return "BPM";
    }

    @Override
    public float getYValueForX(int xPosition, int seriesIndex) {

        // The padding positions that loadGraphData adds past the last sample plot as 0.
        if(xPosition >= samplesArray.size())
            return 0;

        return samplesArray.get(xPosition).getHeartRate();
    }

    @Override
    public String getLabelForYByXInSeries(int position, int seriesIndex) {
        // Real samples are labelled with their rounded bpm, and the padding positions past the end
        // with --.
        if (position < getNumberOfValuesInSeries(seriesIndex)) {
            return String.valueOf(Math.round(getYValueForX(position, seriesIndex)));
        } else {
            return "--";
        }
    }

    @Override
    public String getLabelForYInSeries(float height, int seriesIndex) {
        return "";
    }

    @Override
    public float getMinimumValueForSeries(int seriesIndex) {
        return 0;
    }

    @Override
    public float getMaximumValueForSeries(int seriesIndex) {
        return 0;
    }

    //Calcolo della percentuale di tempo in cui si rimane nelle zone di frequenza cardiaca
    public byte[] setHeartAreaZone() {
        int heartRateWarmUp = userProfile.getHeartRateZonesUserProfile(context).getHRZoneMaxValue(0);
        int heartRateWeightLoss = userProfile.getHeartRateZonesUserProfile(context).getHRZoneMaxValue(1);
        int heartRateAerobic = userProfile.getHeartRateZonesUserProfile(context).getHRZoneMaxValue(2);
        int heartRateAnaerobic = userProfile.getHeartRateZonesUserProfile(context).getHRZoneMaxValue(3);
        int heartRateMaximum = userProfile.getHeartRateZonesUserProfile(context).getHRZoneMaxValue(4);
        userProfile.getHeartRateZonesUserProfile(context).getHRZoneMaxValue(5);

        //Riposo
        for (int i = 0; i < heartRateWarmUp; i++) {
            zone[i]=0;
        }
        //Warm Up
        for (int i = heartRateWarmUp+1; i < heartRateWeightLoss+1; i++) {
            zone[i]=1;
        }
        //Weight Loss
        for (int i = heartRateWeightLoss+1; i < heartRateAerobic+1; i++) {
            zone[i]=2;
        }
        //Aerobic
        for (int i = heartRateAerobic+1; i < heartRateAnaerobic+1; i++) {
            zone[i]=3;
        }
        //Anaerobic
        for (int i = heartRateAnaerobic +1; i < heartRateMaximum+1; i++) {
            zone[i]=4;
        }
        //Maximum
        for (int i = heartRateMaximum+1; i < zone.length; i++) {
            zone[i]=5;
        }

        int selectedCountRiposo = 0;    //Conta l'effettivo uso del valore zone 0 (riposo)
        int selectedCountRiscaldamento = 0; //Conta l'effettivo uso del valore zone 1  (riscaldamento)
        int selectedCountBruciagrassi = 0; //Conta l'effettivo uso del valore zone 2  (bruciagrassi)
        int selectedCountAerobica = 0; //Conta l'effettivo uso del valore zone 3  (aerobica)
        int selectedCountAnaerobica = 0; //Conta l'effettivo uso del valore zone 4  (anaerobica)
        int selectedCountMax = 0; //Conta l'effettivo uso del valore zone 5  (max)
        int selected;  //Punto selezionato

        for (int i = 0; i < samplesArray.size(); i++) {
            selected = zone[samplesArray.get(i).getHeartRate()];   //Selezioniamo la posizione nella zona di frequenza cardiaca in base al valore, dunque ritornare zona 0 (riposo), 1 (riscaldamento), 2 (bruciagrassi), 3 (aerobica), 4 (anaerobica), 5 (max)

            if(selected == 0)   //Se selected è zona 0
            {
                selectedCountRiposo++;  //Si incrementa il contatore di battiti nella zona 0
            }else if (selected == 1) {  //Altrimenti, se selected è zona 1
                selectedCountRiscaldamento++;   //Si incrementa il contatore di battiti nella zona 1
            }else if (selected == 2) {  //Altrimenti, se selected è zona 2
                selectedCountBruciagrassi++;    //Si incrementa il contatore di battiti nella zona 2
            }else if (selected == 3) {  //Altrimenti, se selected è zona 3
                selectedCountAerobica++;    //Si incrementa il contatore di battiti nella zona 3
            }else if (selected == 4) {  //Altrimenti, se selected è zona 4
                selectedCountAnaerobica++;    //Si incrementa il contatore di battiti nella zona 4
            }else if (selected == 5) {  //Altrimenti, se selected è zona 5
                selectedCountMax++;    //Si incrementa il contatore di battiti nella zona 5
            }
        }

        //Riposo
        if (selectedCountRiposo > 0){
            riposoLayout.setVisibility(View.VISIBLE);
            riposoValue.setText(getFormatPercent(selectedCountRiposo));    //Di selectedCountRiposo calcola percentuale in base al numero totale di campionamenti
        }
        //Riscaldamento
        if (selectedCountRiscaldamento > 0){
            riscaldamentoLayout.setVisibility(View.VISIBLE);
            riscaldamentoValue.setText(getFormatPercent(selectedCountRiscaldamento));    //Di selectedCountRiscaldamento calcola percentuale in base al numero totale di campionamenti
        }
        //Bruciagrassi
        if (selectedCountBruciagrassi > 0){
            bruciagrassiLayout.setVisibility(View.VISIBLE);
            bruciagrassiValue.setText(getFormatPercent(selectedCountBruciagrassi));    //Di selectedCountBruciagrassi calcola percentuale in base al numero totale di campionamenti
        }
        //Aerobica
        if (selectedCountAerobica > 0){
            aerobicaLayout.setVisibility(View.VISIBLE);
            aerobicaValue.setText(getFormatPercent(selectedCountAerobica));    //Di selectedCountAerobica calcola percentuale in base al numero totale di campionamenti
        }
        //Anaerobica
        if (selectedCountAnaerobica > 0){
            anaerobicaLayout.setVisibility(View.VISIBLE);
            anaerobicaValue.setText(getFormatPercent(selectedCountAnaerobica));    //Di selectedCountAnaerobica calcola percentuale in base al numero totale di campionamenti
        }
        //Massima
        if (selectedCountMax > 0){
            maxLayout.setVisibility(View.VISIBLE);
            maxValue.setText(getFormatPercent(selectedCountMax));    //Di selectedCountMax calcola percentuale in base al numero totale di campionamenti
        }
        return zone;
    }

    //Si attribuisce alla variabile percent la percentuale calcolata da elements*100/totale
    public String getFormatPercent(int elements) {
        int percent = Math.round((float) (elements * 100) / samplesArray.size());
        String format = percent + "%";
        return format;
    }

    /**
     * Uses the layout's toolbar as the action bar with its built-in title hidden; the title text
     * goes in mToolbarTitle instead.
     */
    private void setToolbar() {
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setIcon(android.R.color.transparent);
        }
    }

    /**
     * Only a null argument has an effect, setting the upper-cased workout string; any other value
     * leaves the current text.
     */
    public void setToolbarTitle(String customTitle) {
        // check if it's needed to modify the title
        if (customTitle == null) {
            mToolbarTitle.setText(getString(R.string.workout_completed_allenamento).toUpperCase());
        }
    }

    /**
     * Icon views get the iconic typeface and the value views the medium one.
     */
    private void setFonts() {
        Typeface iconicFont = Fonts.getIconicFont();
        Typeface regularFont = Fonts.getRegularFont();
        Typeface mediumFont = Fonts.getMediumFont();

        // toolbar's widgets
        mToolbarTitle.setTypeface(regularFont);
        mToolbarLogoIcon.setTypeface(iconicFont);

        mHrAvgImage.setTypeface(iconicFont);
        mHrAvgTv.setTypeface(mediumFont);
        mHrMinImage.setTypeface(iconicFont);
        mHrMinTv.setTypeface(mediumFont);
        mHrMaxImage.setTypeface(iconicFont);
        mHrMaxTv.setTypeface(mediumFont);

    }

    /**
     * Fills the view fields from activity_stats_hr_big; it must run after setContentView, or
     * findViewById returns null.
     */
    private void getViewsReferences() {
        mToolbar = (Toolbar) findViewById(R.id.stats_hr_big_toolbar);
        mToolbarTitle = (TextView) findViewById(R.id.stats_hr_big_toolbar_title);
        mToolbarLogoIcon = (TextView) findViewById(R.id.stats_hr_big_logo_icon);

        heartRateChart = (HeartRateZonesChart) findViewById(R.id.stats_hr_big_heartrate_chart_view);

        mHrAvgImage = (TextView) findViewById(R.id.stats_hr_big_avg_left_icon);
        mHrAvgTv = (TextView) findViewById(R.id.stats_hr_big_avg_text);
        mHrMinImage = (TextView) findViewById(R.id.stats_hr_big_min_left_icon);
        mHrMinTv = (TextView) findViewById(R.id.stats_hr_big_min_text);
        mHrMaxImage = (TextView) findViewById(R.id.stats_hr_big_max_left_icon);
        mHrMaxTv = (TextView) findViewById(R.id.stats_hr_big_max_text);

        riposoLayout = findViewById(R.id.heartrate_rest_layout);
        riscaldamentoLayout = findViewById(R.id.heartrate_warm_up_layout);
        bruciagrassiLayout = findViewById(R.id.heartrate_weight_loss_layout);
        aerobicaLayout = findViewById(R.id.heartrate_aerobic_layout);
        anaerobicaLayout = findViewById(R.id.heartrate_anaerobic_layout);
        maxLayout = findViewById(R.id.heartrate_maximum_layout);

        riposoText = findViewById(R.id.heartrate_rest_text);
        riscaldamentoText = findViewById(R.id.heartrate_warm_up_text);
        bruciagrassiText = findViewById(R.id.heartrate_weight_loss_text);
        aerobicaText = findViewById(R.id.heartrate_aerobic_text);
        anaerobicaText = findViewById(R.id.heartrate_anaerobic_text);
        maxText = findViewById(R.id.heartrate_maximum_text);

        riposoValue = findViewById(R.id.heartrate_rest_value);
        riscaldamentoValue = findViewById(R.id.heartrate_warm_up_value);
        bruciagrassiValue = findViewById(R.id.heartrate_weight_loss_value);
        aerobicaValue = findViewById(R.id.heartrate_aerobic_value);
        anaerobicaValue = findViewById(R.id.heartrate_anaerobic_value);
        maxValue = findViewById(R.id.heartrate_maximum_value);

    }
}
