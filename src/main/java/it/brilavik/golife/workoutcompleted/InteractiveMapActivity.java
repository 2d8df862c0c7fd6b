/*
 * Shows a finished workout's recorded track on a Google map and lets the user scrub through it by
 * panning: the sample nearest the map center drives a position marker and a header of stats.
 * onCreate loads the downsampled samples from a JSON cache file, or downsamples the exercise and
 * caches it when the file is missing. A WhenReady gate waits for the map, the samples and the
 * point list, then places start and end markers, builds one polyline piece per consecutive sample
 * pair and fits the camera to the route. Tapping a header tile sets the stat field, which picks
 * the big number's value and recolors the pieces by a hue or saturation scaled between that stat's
 * minimum and maximum. Every camera move rereads bearing and center, then updates the custom
 * compass, marker, stats and distance scale bar.
 */
package it.brilavik.golife.workoutcompleted;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.percentlayout.widget.PercentRelativeLayout;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.VisibleRegion;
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
import org.joda.time.Period;

import rx.functions.Action0;
import rx.functions.Action1;

import timber.log.Timber;

import utils.DateTimeManager;
import utils.Measurements.Altitude;
import utils.Measurements.Distance;
import utils.Measurements.Speed;
import utils.UnitLocale;
import utils.Utility;
import utils.track_downsampling.SampleInteractiveMap;
import utils.track_downsampling.TapeDownSampler;
import utils.ui.GoLifeFragmentActivity;
import utils.ui.WhenReady;

/**
 * Implements the camera-move listener so that updateUi and drawScale rerun on every pan, zoom or
 * rotation, and the map-ready callback so that the map handle can join the readiness gate built in
 * onCreate.
 */
public class InteractiveMapActivity extends GoLifeFragmentActivity implements GoogleMap.OnCameraMoveListener, OnMapReadyCallback {

    private static final String TAG = "InteractiveMap";

    private static final String TAG_SCALE = TAG + "_Scale";

    /**
     * Intent extra key for the exercise id read in onCreate; the value -1 skips loading any track.
     */
    private static final String EXTRA_EXERCISE_ID = "exercise_id";
    private static final String EXTRA_TAPE_FILENAME_ABSOLUTE_PATH = "exercise_tape_filename_absolute_path";

    private final static double HUE_RED_TO_GREEN_MIN = 0d;
    private final static double HUE_RED_TO_GREEN_MAX = 120d;
    private final static double HUE_GREEN_TO_RED_MIN = 120d;
    private final static double HUE_GREEN_TO_RED_MAX = 0d;
    /**
     * Hue bounds in degrees, as Color.HSVToColor takes them: altitude and heart-rate pieces run
     * from 120 at the low end of their range to 220 at the high end.
     */
    private final static double HUE_GREEN_TO_BLUE_MIN = 120d;
    private final static double HUE_GREEN_TO_BLUE_MAX = 220d;
    private final static double HUE_MAX = 360d;

    /**
     * Saturation range for cadence coloring: the lowest positive pedal rate draws at 0.2 and the
     * highest at 1.0.
     */
    private final static double SATURATION_RED_TO_WHITE_MIN = 0.2d;
    private final static double SATURATION_RED_TO_WHITE_MAX = 1.0d;

    /**
     * Fixed hues used where no value scaling is applied: green for the initial build and the time
     * view, red for the distance view.
     */
    private final static double HUE_TOTAL_GREEN = 120d;
    private final static double HUE_TOTAL_RED = 0d;

    /**
     * Stroke width of each polyline piece, in screen pixels as PolylineOptions.width takes it.
     */
    private final static float MAP_WIDTH = 17f;

    private TextView mHeader1TempoIcon;
    private TextView mHeader1TempoText;
    private RelativeLayout mHeader1TimeLayout;
    private TextView mHeader2DistanzaIcon;
    private TextView mHeader2DistanzaText;
    private RelativeLayout mHeader2DistanzaLayout;
    private TextView mHeader3VelocitaIcon;
    private TextView mHeader3VelocitaText;
    private RelativeLayout mHeader3VelocitaLayout;
    private TextView mHeader4AltimetriaIcon;
    private TextView mHeader4AltimetriaText;
    private RelativeLayout mHeader4AltimetriaLayout;
    private TextView mHeader5PulsazioniIcon;
    private TextView mHeader5PulsazioniText;
    private RelativeLayout mHeader5PulsazioniLayout;
    private TextView mHeader6RotazPedaliIcon;
    private TextView mHeader6RotazPedaliText;
    private RelativeLayout mHeader6RotazPedaliLayout;
    private TextView mHeader7PassiIcon;
    private TextView mHeader7PassiText;
    private RelativeLayout mHeader7PassiLayout;
    private TextView mNumerone;
    private TextView mNumeroneUnitaMisura;
    private View mNumeroneDivider;
    private TextView mSubNumerone;
    private TextView mSubNumeroneUnitaMisura;
    private TextView mSubNumeroneIcona;
    private LinearLayout mHeaderLayout;

    private TextView mBussolaContorno;
    private TextView mBussolaIndicatore;

    private PercentRelativeLayout mScaleLayout;
    private TextView mScaleValue;

    private int exerciseId;

    /**
     * Track points produced by TapeDownSampler; findIndexNearestPoint scans this list, and its
     * index is then used to read samplesArray, so the two lists are read as matching position for
     * position.
     */
    private ArrayList<LatLng> tapeLatLngList;
    /**
     * Samples with nonzero latitude and longitude, filled once in onCreate; it is the source of
     * the stats shown and the input to every polyline builder.
     */
    private ArrayList<SampleInteractiveMap> samplesArray;
    private UserProfile userProfile;

    private DatabaseAdapter mDatabaseHelper;

    /**
     * Climb since start of the last sample shown, kept so that the altitude tile tap can show it
     * without looking up the sample again.
     */
    private Altitude elevationGain;
    private LocalTime time;
    private GoogleMap mMap;
    private Context context;
    /**
     * Camera bearing and target from the last updateUi; the bearing drives the compass needle and
     * the target picks the nearest sample.
     */
    private float bearing;
    private LatLng center;

    /**
     * Current-position marker, added on the first updateUi and afterwards only moved.
     */
    private Marker pallino;

    /**
     * Gate that runs the map setup once its three not-null checks pass; checkIfReady is called
     * from onMapReady and from each data path, so setup can run whichever of them finishes last.
     */
    private WhenReady finalDestination;

    /**
     * One Polyline per sample index i, joining sample i to sample i + 1; the recolor methods write
     * into the same slots by that index.
     */
    private Polyline[] polyline;

    /**
     * Candidate scale-bar lengths, largest first; getScaleValueFromArray reads them as miles, feet
     * or meters depending on the unit locale.
     */
    private final float[] possibleDistanceScale = new float[]{
            10000000,
            5000000,
            2000000,
            1000000,
            500000,
            200000,
            100000,
            50000,
            20000,
            10000,
            5000,
            2000,
            1000,
            500,
            250,
            100,
            50,
            25,
            10,
            5,
            1
    };
    /**
     * Route bounds, built once by centerMap and reused on later calls such as compass taps.
     */
    private LatLngBounds bounds;

    // Stat che mostro
    private StatToShow stat = StatToShow.TEMPO;


    /**
     * Order matters here: views are found before fonts and listeners are set on them, and the map
     * fragment is asked for the map last; the UI then stays locked until the polyline build
     * finishes or a load failure closes the screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interactive_map);
        context = getApplicationContext();
        userProfile = new UserProfile();
        mDatabaseHelper = new DatabaseAdapter(this);

        Fonts.init(getResources());

        samplesArray = new ArrayList<>();

        Fonts.init(getResources());

        getViewsReferences();

        setFonts();

        setHeaderListeners();

        setBussolaListener();

        // Time is the default stat, so its tile starts highlighted to match the initial value of
        // stat.
        mHeader1TimeLayout.setActivated(true);

        Bundle extras = this.getIntent().getExtras();
        // Bundle.getInt returns 0 when the key is absent; only -1 skips loading the track.
        exerciseId = extras.getInt(EXTRA_EXERCISE_ID);

        finalDestination = new WhenReady()
                .isNotNull(() -> mMap)
                .isNotNull(() -> samplesArray)
                .isNotNull(() -> tapeLatLngList)
                .whenReady(ready -> {
                    // setupMap reads the first and last points, updateUi needs the map and
                    // samples, and the polyline build runs in the background; unlocking and
                    // fitting the camera wait for its callback so the user sees the finished
                    // route.
                    setupMap();
                    updateUi();
                    setHeaderItemsToShow();
                    // The starting stat is time, so the altitude-only sub-number row is hidden.
                    updateNumeroneLayout(View.INVISIBLE);
                    buildGenericPolyline(() -> {
                        unlockUiOnUiThread();
                        centerMap();
                    });
                });

        if (exerciseId != -1) {
            final String exerciseFilename = generateFilenameForExercise(exerciseId);
            // Cache file in the app cache directory, named by generateFilenameForExercise; its
            // presence decides between downsampling and reading cached JSON.
            final File f = new File(context.getCacheDir().getAbsolutePath() + File.separator + exerciseFilename);
            if (!f.exists()) {
                // Cache miss: the exercise is downsampled, which also writes the cache file for
                // the next visit.
                preDownsampleExercise(exerciseId, tape -> {
                    if (tape != null) {
                        ArrayList<SampleInteractiveMap> samples = new Utility.Filter<SampleInteractiveMap>().filterArray((ArrayList<SampleInteractiveMap>) tape, sample -> {
                            // Samples at latitude or longitude 0 are dropped as missing fixes, so
                            // the map and the stats never jump to the zero point.
                            return sample.getLat() != 0 && sample.getLng() != 0;
                        });

                        samplesArray.addAll(samples);

                        // The point list arrives through a callback; storing it before calling
                        // checkIfReady lets the gate fire at once if the map is already ready.
                        TapeDownSampler.getArrayListOfPoints(samples, tapeLatLngs -> {
                            tapeLatLngList = tapeLatLngs;
                            finalDestination.checkIfReady();
                        });
                    } else {
                        unlockUiOnUiThread();
                        finish();
                    }
                });
            } else {
                // Cache hit: the JSON is decoded with a TypeToken because Gson needs the full
                // generic list type to build SampleInteractiveMap elements rather than plain maps.
                Gson gson = new Gson();
                Type arrayListJsonObjectType = new TypeToken<List<SampleInteractiveMap>>() {
                }.getType();
                ArrayList<SampleInteractiveMap> samples = new Utility.Filter<SampleInteractiveMap>().filterArray((ArrayList<SampleInteractiveMap>) gson.fromJson(Utility.getJsonFromCache(exerciseFilename), arrayListJsonObjectType), sample -> {
                    return sample.getLat() != 0 && sample.getLng() != 0;
                });

                samplesArray.addAll(samples);

                TapeDownSampler.getArrayListOfPoints(samplesArray, tapeLatLngs -> {
                    tapeLatLngList = tapeLatLngs;
                    finalDestination.checkIfReady();
                });
            }
        }


        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.interactive_map);
        // The map arrives later through onMapReady, which feeds the same gate as the data paths.
        mapFragment.getMapAsync(this);

        lockUiOnUiThread();
    }

    @Override
    protected String progressDialogTitle() {
        return getString(R.string.device_scales_lockui_rilevazione_dati_in_corso);
    }

    /**
     * Cache file name keyed only by exercise id, so an exercise is downsampled once and later
     * opens read the JSON back; for id 42 the name is InteractiveMapArray2_42.dat.
     */
    public static String generateFilenameForExercise(int exerciseId){
        return "InteractiveMapArray2_" + exerciseId + ".dat";
    }

    /**
     * Static so that other code can fill the cache ahead of time; the callback receives the
     * downsampled list on success, or null after an async error or an exception while starting.
     */
    public static void preDownsampleExercise(int exerciseId, Action1 tape) {
        try {
            new TapeDownSampler<>(SampleInteractiveMap.class)
                    .downSampleCoordinates(exerciseId, 1100, null)
                    .whenReady(sampleInteractiveMaps -> {
                        Gson gson = new Gson();
                        String json = gson.toJson(sampleInteractiveMaps, new TypeToken<List<SampleInteractiveMap>>(){}.getType());
                        // The JSON is saved before the callback runs, so any later open of the
                        // same exercise takes the cache path in onCreate.
                        Utility.saveFileInCache(generateFilenameForExercise(exerciseId), json);
                        tape.call(sampleInteractiveMaps);
                    })
                    .whenError(() -> {
                        Timber.e("Error downsampling");
                        tape.call(null);
                    })
                    .start();
        } catch (Exception ex) {
            // Exceptions thrown while setting up the downsampler are reported exactly like async
            // errors, with a null tape.
            Timber.e("Exception while downsampling: %s", ex.getMessage());
            tape.call(null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The screen name is reported on every resume, not only on first creation.
        setScreenNameForFirebaseAnalytics();
    }

    private void setScreenNameForFirebaseAnalytics() {
        GoLifeApplication.sendFireBaseAnalyticsScreen(this, "WRK.Workout.Summary.Map", null);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.mMap = googleMap;
        this.mMap.setOnCameraMoveListener(this);
        // The built-in compass is turned off because updateUi rotates the layout's own compass
        // needle from the camera bearing.
        this.mMap.getUiSettings().setCompassEnabled(false);
        finalDestination.checkIfReady();
    }

    private void setupMap() {
        // Guard for calls made before onMapReady has stored the map.
        if (mMap == null) return;
        mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
        final Bitmap bmHeart = BitmapFactory.decodeResource(getResources(), R.drawable.ic_map_path_start);
        final Bitmap bmEnd = BitmapFactory.decodeResource(getResources(), R.drawable.ic_map_path_end);
        // Start and end markers go on the first and last track points, anchored at the icon center
        // so the icon sits on the point.
        final LatLng first = new LatLng(tapeLatLngList.get(0).latitude, tapeLatLngList.get(0).longitude);
        mMap.addMarker(new MarkerOptions().position(first).icon(BitmapDescriptorFactory.fromBitmap(bmHeart)).anchor(0.5f, 0.5f));
        final LatLng last = new LatLng(tapeLatLngList.get(tapeLatLngList.size() - 1).latitude, tapeLatLngList.get(tapeLatLngList.size() - 1).longitude);
        mMap.addMarker(new MarkerOptions().position(last).icon(BitmapDescriptorFactory.fromBitmap(bmEnd)).anchor(0.5f, 0.5f));
    }

    @Override
    public void onCameraMove()
    {
        // Each camera move refreshes the nearest-sample stats first, then resizes the scale bar
        // for the new zoom.
        updateUi();
        drawScale();
    }

    private void updateUi()
    {
        bearing = mMap.getCameraPosition().bearing;
        // The needle is turned opposite to the camera: at a bearing of 90 it is rotated by -90, so
        // it keeps pointing to map north.
        rotateBussola(-bearing);
        center = mMap.getCameraPosition().target;
        // The index found in tapeLatLngList reads samplesArray directly; with an empty point list
        // the index is -1.
        int index = findIndexNearestPoint(center);
        SampleInteractiveMap sample = samplesArray.get(index);
        showPallino(sample);
        updateStatsValues(sample);
    }

    /**
     * Linear scan on every camera move: two Location objects are reused, distanceTo gives meters,
     * and the strict comparison keeps the first point on ties; returns -1 when the list is empty.
     */
    private int findIndexNearestPoint(LatLng point)
    {
        Location locationTapePoint = new Location(LocationManager.GPS_PROVIDER);
        Location locationPoint = new Location(LocationManager.GPS_PROVIDER);

        locationPoint.setLatitude(point.latitude);
        locationPoint.setLongitude(point.longitude);
        double distance = Double.MAX_VALUE;
        double distanceCurrent = 0d;
        int index = -1;

        for(int i=0; i<tapeLatLngList.size(); i++)
        {
            locationTapePoint.setLatitude(tapeLatLngList.get(i).latitude);
            locationTapePoint.setLongitude(tapeLatLngList.get(i).longitude);

            distanceCurrent = locationTapePoint.distanceTo(locationPoint);
            if(distanceCurrent<distance)
            {
                index = i;
                distance = distanceCurrent;
            }
        }

        return index;
    }

    private void showPallino(SampleInteractiveMap sample)
    {
        final LatLng latLng = sample.getLatLng();

        // The marker is created lazily on the first call and only repositioned afterwards, so
        // camera moves never stack extra markers.
        if(pallino == null)
        {
            final Bitmap bmHeart = BitmapFactory.decodeResource(getResources(), R.drawable.ic_map_path_position);
            pallino = mMap.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromBitmap(bmHeart)).anchor(0.5f, 0.5f));
        }
        else
        {
            pallino.setPosition(latLng);
        }
    }

    private void updateStatsValues(SampleInteractiveMap sample)
    {
        // Seconds from start become a LocalTime; 3725 s has hour 1 and shows as 1:02:05, while
        // 2710 s shows as 45:10 without an hour field.
        time = DateTimeManager.getLocalTimeFromSeconds((long) sample.getTimeFromStart());
        Distance distance = new Distance((float) sample.getDistance());
        Speed speed = new Speed(sample.getSpeed());
        Altitude altitude = new Altitude((float) sample.getAltitude());
        elevationGain = new Altitude((float) sample.getDeltaAltitudeFromStart());
        int cardio = sample.getHeartRate();
        int pedalRotations = sample.getPedalRotations();
        int numberOfSteps = sample.getNumberOfSteps();

        String timeToShow;
        if(time.getHourOfDay() >= 1) {
            timeToShow = time.toString("H:mm:ss");
        } else {
            timeToShow = time.toString("mm:ss");
        }

        // All header tiles are refreshed on every move, including hidden ones, so a tile tapped
        // later shows the current value.
        mHeader1TempoText.setText(timeToShow);
        mHeader2DistanzaText.setText(distance.getLocalizedDistanceForMap());
        mHeader3VelocitaText.setText(speed.getLocalizedSpeedForMap());
        mHeader4AltimetriaText.setText(altitude.getLocalizedTextRepresentationForMap());
        mHeader5PulsazioniText.setText(String.valueOf(cardio));
        mHeader6RotazPedaliText.setText(String.valueOf(pedalRotations));
        mHeader7PassiText.setText(String.valueOf(numberOfSteps));

        // Only the big number follows the chosen stat here; its unit label is set by
        // headerListener when the stat changes.
        switch (stat){
            case TEMPO:
                mNumerone.setText(timeToShow);
                mNumeroneUnitaMisura.setText("");
                break;
            case DISTANZA:
                mNumerone.setText(distance.getLocalizedDistanceForMap());
                break;
            case VELOCITA:
                mNumerone.setText(speed.getLocalizedSpeedForMap());
                break;
            case ALTIMETRIA:
                mNumerone.setText(altitude.getLocalizedTextRepresentationForMap());
                // In altitude mode the sub-number also tracks the climb from the start at the
                // current sample.
                mSubNumerone.setText(elevationGain.getLocalizedTextRepresentationForMap());
                break;
            case PULSAZIONI:
                mNumerone.setText(String.valueOf(cardio));
                break;
            case ROTAZIONE_PEDALI:
                mNumerone.setText(String.valueOf(pedalRotations));
                break;
            case PASSI:
                mNumerone.setText(String.valueOf(numberOfSteps));
                break;
        }
    }

    private void rotateBussola(float angle)
    {
        mBussolaIndicatore.setRotation(angle);
    }

    private void setBussolaListener()
    {
        // Tapping the compass resets the needle and refits the route; the camera moves that follow
        // call updateUi, which sets the needle from the camera bearing again.
        mBussolaIndicatore.setOnClickListener(view -> {
            rotateBussola(0f);
            centerMap();
        });
    }

    /**
     * Measures the visible width along the southern edge, from the south-west corner to the
     * south-east corner, picks a round bar length near a quarter of it, and sizes the bar in
     * proportion to the screen width.
     */
    private void drawScale()
    {

        VisibleRegion vr = mMap.getProjection().getVisibleRegion();
        LatLngBounds bounds = vr.latLngBounds;
        LatLng nordEst = bounds.northeast;
        LatLng sudOvest = bounds.southwest;
        LatLng nordOvest = new LatLng(nordEst.latitude, sudOvest.longitude);
        LatLng sudEst = new LatLng(sudOvest.latitude, nordEst.longitude);

        Location PuntoSudOvest = new Location("PuntoSudOvest");
        PuntoSudOvest.setLongitude(sudOvest.longitude);
        PuntoSudOvest.setLatitude(sudOvest.latitude);

        Location PuntoSudEst = new Location("PuntoSudEst");
        PuntoSudEst.setLongitude(sudEst.longitude);
        PuntoSudEst .setLatitude(sudEst.latitude);

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Screen width in dp; a 1080 px screen at density 2.625 is about 411 dp wide.
        float dpWidth = displayMetrics.widthPixels / displayMetrics.density;

        float visibleDistanceMeter = PuntoSudEst.distanceTo(PuntoSudOvest);

        final Distance visibleDistance = new Distance(visibleDistanceMeter);
        Distance scaleValue = getScaleValueFromArray(visibleDistance);
        float scaleDpi = setScaleWidthDpi(scaleValue, dpWidth, visibleDistance);

        // dp are turned into pixels with +0.5 so the int cast rounds to nearest: 133.3 dp at
        // density 2 becomes 267 px.
        mScaleLayout.getLayoutParams().width = (int) (scaleDpi * displayMetrics.density + 0.5f);
        String scaleText = getScaleText(scaleValue);
        mScaleValue.setText(scaleText);
    }

    /**
     * Aims for a quarter of the visible width and returns the table entry closest to it; the table
     * is scanned largest first with a strict comparison, so a tie goes to the larger value: 3000 m
     * visible gives a 750 m target, 1000 and 500 both differ by 250, and 1000 wins.
     */
    private Distance getScaleValueFromArray(Distance visibleDistance)
    {
        Distance scaleValue = new Distance();
        
        float minDiff = Float.MAX_VALUE;
        float scaleFound = 0f;
        
        if (UnitLocale.getDefault() == UnitLocale.Imperial) {
            Distance targetMilesScale = new Distance(visibleDistance.getMeters() / 4);
            // Targets of one mile or more match the table in miles, shorter ones in feet: 3218 m
            // visible gives a half-mile target of 2640 ft, and the nearest entry is 2000 ft.
            if (targetMilesScale.getMiles() >= 1) {
                for (float possibleDistance : possibleDistanceScale) {
                    float diff = Math.abs(targetMilesScale.getMiles() - possibleDistance);
                    if (diff < minDiff) {
                        minDiff = diff;
                        scaleFound = possibleDistance;
                    }
                }
                scaleValue.setMiles(scaleFound);
            }
            else {
                for (float possibleDistance : possibleDistanceScale) {
                    float diff = Math.abs(targetMilesScale.getFeet() - possibleDistance);
                    if (diff < minDiff) {
                        minDiff = diff;
                        scaleFound = possibleDistance;
                    }
                }
                scaleValue.setFeet(scaleFound);
            }
        } else {
            // Metric targets are matched in meters only, so a bar of 2000 m is kept as meters here
            // and converted to km only for the label.
            Distance targetKmScale = new Distance(visibleDistance.getMeters() / 4);
            for (float possibleDistance : possibleDistanceScale) {
                float diff = Math.abs(targetKmScale.getMeters() - possibleDistance);
                if (diff < minDiff) {
                    minDiff = diff;
                    scaleFound = possibleDistance;
                }
            }
            scaleValue.setMeters(scaleFound);
        }

        return scaleValue;
    }

    
    /**
     * Cross-multiplication: bar length is to screen width as bar distance is to visible distance;
     * a 1000 m bar on a 400 dp screen showing 3000 m is 133.3 dp wide.
     */
    private float setScaleWidthDpi(Distance scaleValue, float dpiScreenWidth, Distance visibleDistance)
    {
        //La mia proporziona è:
        //x = (axb)/c;
        float result = 0;

        result = (scaleValue.getMeters() * dpiScreenWidth) / visibleDistance.getMeters();

        return result;
    }

    private String getScaleText(Distance scaleValue)
    {
        String scaleText = "";

        if (UnitLocale.getDefault() == UnitLocale.Imperial) {
            if (scaleValue.getMiles() >= 1) {
                // One mile or more is labelled in whole miles, rounded.
                scaleText = String.format("%d %s", Math.round(scaleValue.getMiles()), getString(R.string.bottom_bar_strides_miles));
            }
            else {
                // Under a mile the length is shown in feet, 5280 per mile, so a 2000 ft bar reads
                // 2000.
                scaleText = String.format("%d %s", Math.round(scaleValue.getMiles() * 5280), getString(R.string.workout_in_progress_ft));
            }
        }
        else {
            // Metric lengths under 1000 m are labelled in meters, longer ones in whole km,
            // floored, so 2000 m reads 2 km.
            if (scaleValue.getMeters() < 1000) {
                scaleText = String.format("%d %s", (int) Math.floor(scaleValue.getMeters()), getString(R.string.workout_in_progress_m));
            }
            else {
                scaleText = String.format("%d %s", (int) Math.floor(scaleValue.getKm()), getString(R.string.workout_in_progress_km));
            }
        }

        return scaleText;
    }

    /**
     * Creates the initial green pieces in the background and calls back on the main thread once
     * they are all queued; each piece goes into polyline at the index of its starting sample.
     */
    private void buildGenericPolyline(final Action0 callback) {
        final AsyncTask myAsyncTask = new AsyncTask<ArrayList<SampleInteractiveMap>, Integer, Integer>() {
            @Override
            protected Integer doInBackground(ArrayList<SampleInteractiveMap>... array) {
                for (ArrayList<SampleInteractiveMap> sampleInteractiveMaps : array) {
                    // The array is sized to the sample count, so index i always means the piece
                    // starting at sample i.
                    polyline = new Polyline[sampleInteractiveMaps.size()];
                    // Pairs (i, i + 1) are visited for i below size() - 2.
                    for (int i = 0; i < sampleInteractiveMaps.size() - 2; i++) {
                        final LatLng from = sampleInteractiveMaps.get(i).getLatLng();
                        // Pairs touching a zero coordinate are skipped, so no piece is drawn to
                        // the zero point.
                        if (from.latitude == 0 || from.longitude == 0) continue;
                        final LatLng to = sampleInteractiveMaps.get(i + 1).getLatLng();
                        if (to.latitude == 0 || to.longitude == 0) continue;
                        final int tmpSegmentID = sampleInteractiveMaps.get(i).getSegment();
                        final int tmpSegmentIDNext = sampleInteractiveMaps.get(i + 1).getSegment();
                        final float[] hsv = new float[]{(float) HUE_TOTAL_GREEN, 0.98f, 1f};
                        // Pieces are drawn only within one segment, so consecutive samples of
                        // different segments are left unjoined.
                        if (tmpSegmentID == tmpSegmentIDNext) {
                            final int j = i;
                            // Map objects are created through runOnUiThread because the Google
                            // Maps API must be called on the main thread; j is a final copy of i
                            // for the lambda.
                            runOnUiThread(() -> {
                                polyline[j] = mMap.addPolyline(new PolylineOptions()
                                        .add(from, to)
                                        .width(MAP_WIDTH)
                                        .color(Color.HSVToColor(hsv)));
                            });
                        }
                    }
                }

                return 0;
            }

            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);
                // The addPolyline tasks are posted before doInBackground returns, so they run on
                // the main thread ahead of onPostExecute and this callback sees the pieces in
                // place.
                runOnUiThread(callback::call);
            }
        };
        // samplesArray is passed as the only varargs element, so the outer loop in doInBackground
        // runs once.
        myAsyncTask.execute(new ArrayList[]{samplesArray});
    }

    /**
     * Recolors every same-segment piece back to the default green directly on the calling main
     * thread, then logs the time it took.
     */
    private void drawPolylineForTime()
    {
        LocalTime start = new LocalTime();

        for (int i = 0; i < samplesArray.size() - 2; i++) {
            int currentSegment = samplesArray.get(i).getSegment();
            int nextSegment = samplesArray.get(i + 1).getSegment();
            float[] hsv = new float[]{(float) HUE_TOTAL_GREEN, 0.98f, 1f};

            if (currentSegment == nextSegment) {
                polyline[i].setColor(Color.HSVToColor(hsv));
            }
        }

        Timber.d("drawPolylineForTime: %s", Period.fieldDifference(start, new LocalTime()).getMillis());
    }

    /**
     * Recolors every same-segment piece red from a background task, posting each color change to
     * the main thread.
     */
    private void drawPolylineForDistance()
    {
        final AsyncTask myAsyncTask = new AsyncTask<ArrayList<SampleInteractiveMap>, Integer, Integer>() {
            @Override
            protected Integer doInBackground(ArrayList<SampleInteractiveMap>... array) {
                for (ArrayList<SampleInteractiveMap> sampleInteractiveMaps : array) {
                    for (int i = 0; i < sampleInteractiveMaps.size() - 2; i++) {
                        int tmpSegmentID = sampleInteractiveMaps.get(i).getSegment();
                        int tmpSegmentIDNext = sampleInteractiveMaps.get(i + 1).getSegment();
                        final float[] hsv = new float[]{(float) HUE_TOTAL_RED, 0.98f, 1f};

                        if (tmpSegmentID == tmpSegmentIDNext) {
                            final int j = i;
                            runOnUiThread(() -> polyline[j].setColor(Color.HSVToColor(hsv)));
                        }
                    }
                }

                return 0;
            }

            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);
            }
        };
        myAsyncTask.execute(new ArrayList[]{samplesArray});
    }

    /**
     * Colors each piece by the speed at its end sample, from green at the slowest positive speed
     * to red at the fastest.
     */
    private void drawPolylineForSpeed()
    {
        final AsyncTask myAsyncTask = new AsyncTask<ArrayList<SampleInteractiveMap>, Integer, Integer>() {
            @Override
            protected Integer doInBackground(ArrayList<SampleInteractiveMap>... array) {
                for (ArrayList<SampleInteractiveMap> sampleInteractiveMaps : array) {
                    final double HUE_MAX_DOUBLE = 120d;
                    double valueHue = 0d;
                    double valueHueMin = Double.MAX_VALUE;
                    double valueHueMax = Double.MIN_VALUE;

                    for (SampleInteractiveMap item : sampleInteractiveMaps) {
                        // Non-positive speeds are left out of the range so stops do not stretch
                        // the minimum.
                        if (item.getSpeed() <= 0) continue;
                        if (item.getSpeed() < valueHueMin) valueHueMin = item.getSpeed();
                        if (item.getSpeed() > valueHueMax) valueHueMax = item.getSpeed();
                    }

                    for (int i = 0; i < sampleInteractiveMaps.size() - 2; i++) {
                        // The color comes from sample i + 1, the end of the piece starting at
                        // sample i.
                        valueHue = sampleInteractiveMaps.get(i + 1).getSpeed();
                        int tmpSegmentID = sampleInteractiveMaps.get(i).getSegment();
                        int tmpSegmentIDNext = sampleInteractiveMaps.get(i + 1).getSegment();

                        // Hue is 120 minus the value's fraction of the range times 120: with min
                        // 2, max 10 and value 6 the fraction is 0.5 and the hue is 60, a yellow.
                        final float[] hsv = new float[]{(float) (HUE_TOTAL_GREEN + (((valueHue - valueHueMin) / (valueHueMax - valueHueMin)) * HUE_MAX_DOUBLE * -1)), 0.98f, 1f};

                        if (tmpSegmentID == tmpSegmentIDNext) {
                            final int j = i;
                            runOnUiThread(() -> polyline[j].setColor(Color.HSVToColor(hsv)));
                        }
                    }
                }
                return 0;
            }
        };

        myAsyncTask.execute(new ArrayList[]{samplesArray});
    }

    /**
     * Colors each piece by the altitude at its end sample, with hue rising from 120 at the lowest
     * positive altitude to 220 at the highest.
     */
    private void drawPolylineForAltitude()
    {
        final AsyncTask asyncTask = new AsyncTask<ArrayList<SampleInteractiveMap>, Integer, Integer>() {
            @Override
            protected Integer doInBackground(ArrayList<SampleInteractiveMap>... array) {
                for (ArrayList<SampleInteractiveMap> sampleInteractiveMaps : array) {
                    double valueHue = 0d;
                    float valueHueMin = Float.MAX_VALUE;
                    float valueHueMax = Float.MIN_VALUE;
                    for (SampleInteractiveMap item : sampleInteractiveMaps) {
                        if (item.getAltitude() <= 0) continue;
                        if (item.getAltitude() < valueHueMin) valueHueMin = (float) item.getAltitude();
                        if (item.getAltitude() > valueHueMax) valueHueMax = (float) item.getAltitude();
                    }
                    for (int i = 0; i < sampleInteractiveMaps.size() - 2; i++) {
                        valueHue = sampleInteractiveMaps.get(i + 1).getAltitude();
                        int currentSegment = sampleInteractiveMaps.get(i).getSegment();
                        int nextSegment = sampleInteractiveMaps.get(i + 1).getSegment();
                        // With min 100 m, max 300 m and value 200 m the fraction is 0.5, so the
                        // hue is 120 + 0.5 × 100 = 170.
                        final float[] hsv = new float[]{(float) (HUE_GREEN_TO_BLUE_MIN + (((valueHue - valueHueMin) / (valueHueMax - valueHueMin)) * (HUE_GREEN_TO_BLUE_MAX - HUE_GREEN_TO_BLUE_MIN))), 0.98f, 1f};

                        if (currentSegment == nextSegment) {
                            final int j = i;
                            runOnUiThread(() -> polyline[j].setColor(Color.HSVToColor(hsv)));
                        }
                    }
                }
                return 0;
            }
        };

        asyncTask.execute(new ArrayList[]{samplesArray});
    }

    /**
     * Colors each piece by the heart rate at its end sample, using the same 120 to 220 hue mapping
     * as altitude; zero readings are left out of the range.
     */
    private void drawPolylineForHeartRate()
    {
        final AsyncTask myAsyncTask = new AsyncTask<ArrayList<SampleInteractiveMap>, Integer, Integer>() {
            @Override
            protected Integer doInBackground(ArrayList<SampleInteractiveMap>... array) {
                for (ArrayList<SampleInteractiveMap> samples : array) {
                    float valueHue = 0f;
                    float valueHueMin = Float.MAX_VALUE;
                    float valueHueMax = Float.MIN_VALUE;
                    for (SampleInteractiveMap item : samples) {
                        if (item.getHeartRate() <= 0) continue;
                        if (item.getHeartRate() < valueHueMin) valueHueMin = item.getHeartRate();
                        if (item.getHeartRate() > valueHueMax) valueHueMax = item.getHeartRate();
                    }

                    for (int i = 0; i < samples.size() - 2; i++) {
                        valueHue = samples.get(i + 1).getHeartRate();
                        int tmpSegmentID = samples.get(i).getSegment();
                        int tmpSegmentIDNext = samples.get(i + 1).getSegment();

                        final float[] hsv = new float[]{(float) (HUE_GREEN_TO_BLUE_MIN + ((valueHue - valueHueMin) / (valueHueMax - valueHueMin) * (HUE_GREEN_TO_BLUE_MAX - HUE_GREEN_TO_BLUE_MIN))), 0.98f, 1f};

                        if (tmpSegmentID == tmpSegmentIDNext) {
                            final int j = i;
                            runOnUiThread(() -> polyline[j].setColor(Color.HSVToColor(hsv)));
                        }
                    }
                }
                return 0;
            }
        };

        myAsyncTask.execute(new ArrayList[]{samplesArray});
    }

    /**
     * Colors each piece by pedal rate at a fixed hue of 0.03 degrees and brightness 0.9, varying
     * saturation instead of hue.
     */
    private void drawPolylineForPedalRotations()
    {
        final AsyncTask myAsyncTask = new AsyncTask<ArrayList<SampleInteractiveMap>, Integer, Integer>() {
            @Override
            protected Integer doInBackground(ArrayList<SampleInteractiveMap>... array) {
                for (ArrayList<SampleInteractiveMap> samples : array) {
                    float valueSaturation = 0f;
                    float valueSaturationMin = Float.MAX_VALUE;
                    float valueSaturationMax = Float.MIN_VALUE;
                    for (SampleInteractiveMap item : samples) {
                        if (item.getPedalRotations() <= 0) continue;
                        if (item.getPedalRotations() < valueSaturationMin) valueSaturationMin = item.getPedalRotations();
                        if (item.getPedalRotations() > valueSaturationMax) valueSaturationMax = item.getPedalRotations();
                    }

                    for (int i = 0; i < samples.size() - 2; i++) {
                        valueSaturation = samples.get(i + 1).getPedalRotations();
                        int tmpSegmentID = samples.get(i).getSegment();
                        int tmpSegmentIDNext = samples.get(i + 1).getSegment();

                        // With min 60, max 100 and value 80 the fraction is 0.5, so the saturation
                        // is 0.2 + 0.5 × 0.8 = 0.6.
                        final float[] hsv = new float[]{
                                0.03f, // Hue
                                (float) (SATURATION_RED_TO_WHITE_MIN + ((valueSaturation - valueSaturationMin) / (valueSaturationMax - valueSaturationMin) * (SATURATION_RED_TO_WHITE_MAX - SATURATION_RED_TO_WHITE_MIN))), // Saturation
                                0.9f}; // Value

                        if (tmpSegmentID == tmpSegmentIDNext) {
                            final int j = i;
                            runOnUiThread(() -> polyline[j].setColor(Color.HSVToColor(hsv)));
                        }
                    }
                }
                return 0;
            }
        };
        myAsyncTask.execute(new ArrayList[]{samplesArray});
    }

    // Centra la mappa sul percorso completo

    private void centerMap() {
        // The bounds are built only on the first call, from every track point with nonzero
        // coordinates, and reused afterwards.
        if(bounds == null) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (LatLng latLng : tapeLatLngList) {
                if (latLng.latitude == 0 || latLng.longitude == 0) continue;
                builder.include(latLng);
            }
            bounds = builder.build();
        }
        if(bounds != null) {
            // 120 is the padding in pixels kept between the route and the map edges.
            mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 120));
        }
    }


    // MANAGE HEADERS AND NUMERONE

    private void setHeaderItemsToShow()
    {
        // Tiles 5 to 7 are only ever made visible here, each when the workout row says its data
        // was recorded; tiles 1 to 4 keep their layout visibility.
        if(hasHeartRate())
        {
            mHeader5PulsazioniLayout.setVisibility(View.VISIBLE);
        }
        if(hasPedalRotations())
        {
            mHeader6RotazPedaliLayout.setVisibility(View.VISIBLE);
        }
        if(hasPedometerSteps())
        {
            mHeader7PassiLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads the has_hr column of the exercise row; any nonzero value counts as heart-rate data
     * present.
     */
    private boolean hasHeartRate()
    {
        boolean hasCardio = false;
        Cursor exercise = getWorkoutRow(exerciseId);
        int i = exercise.getInt(exercise.getColumnIndex("has_hr"));
        if (i != 0) hasCardio = true;
        return hasCardio;
    }

    private boolean hasPedalRotations()
    {
        boolean hasCardio = false;
        Cursor exercise = getWorkoutRow(exerciseId);
        // Same check as hasHeartRate, on the has_cadence column.
        int i = exercise.getInt(exercise.getColumnIndex("has_cadence"));
        if (i != 0) hasCardio = true;
        return hasCardio;
    }

    private boolean hasPedometerSteps()
    {
        boolean hasPedometerSteps = false;
        // No column of this row is read, so the method returns false.
        Cursor exercise = getWorkoutRow(exerciseId);
        return hasPedometerSteps;
    }

    /**
     * Opens a fresh adapter, fetches the exercise and moves the cursor to its first row so callers
     * can read columns directly; the adapter is closed only when a row is returned, and null is
     * returned otherwise.
     */
    private Cursor getWorkoutRow(int workoutRowID)
    {
        DatabaseAdapter databaseAdapter = new DatabaseAdapter(context);
        databaseAdapter.open();
        Cursor workout = databaseAdapter.getExercise(workoutRowID);
        if (workout != null && workout.moveToFirst()) {
            databaseAdapter.close();
            return workout;
        }
        else return null;
    }

    private void setHeaderListeners()
    {
        // All seven tiles share one listener, which tells them apart by view id.
        mHeader1TimeLayout.setOnClickListener(headerListener);
        mHeader2DistanzaLayout.setOnClickListener(headerListener);
        mHeader3VelocitaLayout.setOnClickListener(headerListener);
        mHeader4AltimetriaLayout.setOnClickListener(headerListener);
        mHeader5PulsazioniLayout.setOnClickListener(headerListener);
        mHeader6RotazPedaliLayout.setOnClickListener(headerListener);
        mHeader7PassiLayout.setOnClickListener(headerListener);
    }

    /**
     * Clears the activated state of every tile so only the one tapped next is highlighted.
     */
    private void unselectAllBackground()
    {
        mHeader1TimeLayout.setActivated(false);
        mHeader2DistanzaLayout.setActivated(false);
        mHeader3VelocitaLayout.setActivated(false);
        mHeader4AltimetriaLayout.setActivated(false);
        mHeader5PulsazioniLayout.setActivated(false);
        mHeader6RotazPedaliLayout.setActivated(false);
        mHeader7PassiLayout.setActivated(false);
    }
    
    /**
     * On a tile tap: clear highlights, hide the sub-number row, set the new stat, copy the tile's
     * text into the big number, set its unit, recolor the pieces, then redraw the scale.
     */
    View.OnClickListener headerListener = view -> {
        unselectAllBackground();
        updateNumeroneLayout(View.INVISIBLE);

        switch (view.getId()) {
            case R.id.interactive_map_header_1_layout:
                mHeader1TimeLayout.setActivated(true);
                stat = StatToShow.TEMPO;
                // The big number is copied from the tile text set by the last updateUi, so it
                // shows the value at the current map center without rereading the sample.
                mNumerone.setText(mHeader1TempoText.getText().toString());
                mNumeroneUnitaMisura.setText("");
                drawPolylineForTime();
                break;
            case R.id.interactive_map_header_2_layout:
                mHeader2DistanzaLayout.setActivated(true);
                stat = StatToShow.DISTANZA;
                mNumerone.setText(mHeader2DistanzaText.getText().toString());
                mNumeroneUnitaMisura.setText(UnitLocale.isMetric(null) ? getString(R.string.workout_in_progress_km) : getString(R.string.workout_in_progress_m));
                drawPolylineForDistance();
                break;
            case R.id.interactive_map_header_3_layout:
                mHeader3VelocitaLayout.setActivated(true);
                stat = StatToShow.VELOCITA;
                mNumerone.setText(mHeader3VelocitaText.getText().toString());
                mNumeroneUnitaMisura.setText(UnitLocale.isMetric(null) ? getString(R.string.workout_in_progress_kmh) : getString(R.string.workout_in_progress_mph));
                drawPolylineForSpeed();
                break;
            case R.id.interactive_map_header_4_layout:
                mHeader4AltimetriaLayout.setActivated(true);
                stat = StatToShow.ALTIMETRIA;
                // The sub-number row is shown only after stat is set, since updateNumeroneLayout
                // checks stat.
                updateNumeroneLayout(View.VISIBLE);
                mNumerone.setText(mHeader4AltimetriaText.getText().toString());
                mNumeroneUnitaMisura.setText(UnitLocale.isMetric(null) ? getString(R.string.workout_in_progress_m) : getString(R.string.workout_in_progress_ft));
                // elevationGain holds the value from the last updateUi, the sample nearest the
                // current center.
                mSubNumerone.setText(elevationGain.getLocalizedTextRepresentationForMap());
                mSubNumeroneUnitaMisura.setText(UnitLocale.isMetric(null) ? getString(R.string.workout_in_progress_m) : getString(R.string.workout_in_progress_ft));
                drawPolylineForAltitude();
                break;
            case R.id.interactive_map_header_5_layout:
                mHeader5PulsazioniLayout.setActivated(true);
                stat = StatToShow.PULSAZIONI;
                mNumerone.setText(mHeader5PulsazioniText.getText().toString());
                mNumeroneUnitaMisura.setText(getString(R.string.workout_in_progress_bpm));
                drawPolylineForHeartRate();
                break;
            case R.id.interactive_map_header_6_layout:
                mHeader6RotazPedaliLayout.setActivated(true);
                stat = StatToShow.ROTAZIONE_PEDALI;
                mNumerone.setText(mHeader6RotazPedaliText.getText().toString());
                mNumeroneUnitaMisura.setText(getString(R.string.workout_in_progress_rpm));
                drawPolylineForPedalRotations();
                break;
            case R.id.interactive_map_header_7_layout:
                mHeader7PassiLayout.setActivated(true);
                stat = StatToShow.PASSI;
                // Steps set no unit and call no recolor method, so the pieces keep the colors of
                // the previous stat.
                mNumerone.setText(mHeader7PassiText.getText().toString());
                mNumeroneUnitaMisura.setText("");
                break;
        }

        // The scale is redrawn after every tile tap, even though the camera has not moved.
        drawScale();
    };

    /**
     * VISIBLE shows the sub-number row only while the stat is altitude and otherwise changes
     * nothing; INVISIBLE and GONE both hide it as INVISIBLE, so its space stays reserved in the
     * layout.
     */
    private void updateNumeroneLayout(int visibility)
    {
        if(visibility == View.VISIBLE && stat == StatToShow.ALTIMETRIA){
            mNumeroneDivider.setVisibility(View.VISIBLE);
            mSubNumeroneIcona.setVisibility(View.VISIBLE);
            mSubNumerone.setVisibility(View.VISIBLE);
            mSubNumeroneUnitaMisura.setVisibility(View.VISIBLE);
        } else if(visibility == View.INVISIBLE || visibility == View.GONE){
            mNumeroneDivider.setVisibility(View.INVISIBLE);
            mSubNumeroneIcona.setVisibility(View.INVISIBLE);
            mSubNumerone.setVisibility(View.INVISIBLE);
            mSubNumeroneUnitaMisura.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The stat chosen by the header tiles; it decides which value updateStatsValues writes into
     * the big number.
     */
    private enum StatToShow
    {
        TEMPO,
        DISTANZA,
        VELOCITA,
        ALTIMETRIA,
        PULSAZIONI,
        ROTAZIONE_PEDALI,
        PASSI
    }



    // SET FONTS

    private void setFonts()
    {
        // Icons are text views, so they take the iconic glyph font; tile values get the medium
        // font and the big and sub numbers the bold one.
        Typeface iconicFont = Fonts.getIconicFont();
        Typeface boldFont = Fonts.getBoldFont();
        Typeface mediumFont = Fonts.getMediumFont();

        mHeader1TempoIcon.setTypeface(iconicFont);
        mHeader1TempoText.setTypeface(mediumFont);

        mHeader2DistanzaIcon.setTypeface(iconicFont);
        mHeader2DistanzaText.setTypeface(mediumFont);

        mHeader3VelocitaIcon.setTypeface(iconicFont);
        mHeader3VelocitaText.setTypeface(mediumFont);

        mHeader4AltimetriaIcon.setTypeface(iconicFont);
        mHeader4AltimetriaText.setTypeface(mediumFont);

        mHeader5PulsazioniIcon.setTypeface(iconicFont);
        mHeader5PulsazioniText.setTypeface(mediumFont);

        mHeader6RotazPedaliIcon.setTypeface(iconicFont);
        mHeader6RotazPedaliText.setTypeface(mediumFont);

        mHeader7PassiIcon.setTypeface(iconicFont);
        mHeader7PassiText.setTypeface(mediumFont);

        mNumerone.setTypeface(boldFont);
        mNumeroneUnitaMisura.setTypeface(boldFont);

        mSubNumerone.setTypeface(boldFont);
        mSubNumeroneUnitaMisura.setTypeface(boldFont);
        mSubNumeroneIcona.setTypeface(iconicFont);

        mBussolaContorno.setTypeface(iconicFont);
        mBussolaIndicatore.setTypeface(iconicFont);

        mScaleValue.setTypeface(mediumFont);
    }

    /**
     * Must run after setContentView, since every lookup searches the inflated activity layout.
     */
    private void getViewsReferences()
    {
        mHeaderLayout = findViewById(R.id.interactive_map_header);

        mHeader1TimeLayout = findViewById(R.id.interactive_map_header_1_layout);
        mHeader2DistanzaLayout = findViewById(R.id.interactive_map_header_2_layout);
        mHeader3VelocitaLayout = findViewById(R.id.interactive_map_header_3_layout);
        mHeader4AltimetriaLayout = findViewById(R.id.interactive_map_header_4_layout);
        mHeader5PulsazioniLayout = findViewById(R.id.interactive_map_header_5_layout);
        mHeader6RotazPedaliLayout = findViewById(R.id.interactive_map_header_6_layout);
        mHeader7PassiLayout = findViewById(R.id.interactive_map_header_7_layout);

        mHeader1TempoIcon = findViewById(R.id.interactive_map_header_1_icon);
        mHeader1TempoText = findViewById(R.id.interactive_map_header_1_text);

        mHeader2DistanzaIcon = findViewById(R.id.interactive_map_header_2_icon);
        mHeader2DistanzaText = findViewById(R.id.interactive_map_header_2_text);

        mHeader3VelocitaIcon = findViewById(R.id.interactive_map_header_3_icon);
        mHeader3VelocitaText = findViewById(R.id.interactive_map_header_3_text);

        mHeader4AltimetriaIcon = findViewById(R.id.interactive_map_header_4_icon);
        mHeader4AltimetriaText = findViewById(R.id.interactive_map_header_4_text);

        mHeader5PulsazioniIcon = findViewById(R.id.interactive_map_header_5_icon);
        mHeader5PulsazioniText = findViewById(R.id.interactive_map_header_5_text);

        mHeader6RotazPedaliIcon = findViewById(R.id.interactive_map_header_6_icon);
        mHeader6RotazPedaliText = findViewById(R.id.interactive_map_header_6_text);

        mHeader7PassiIcon = findViewById(R.id.interactive_map_header_7_icon);
        mHeader7PassiText = findViewById(R.id.interactive_map_header_7_text);

        mNumerone = findViewById(R.id.interactive_map_numerone);
        mNumeroneUnitaMisura = findViewById(R.id.interactive_map_numerone_unita_misura);
        mNumeroneDivider = findViewById(R.id.interactive_map_numerone_divider);

        mSubNumerone = findViewById(R.id.interactive_map_sub_numerone);
        mSubNumeroneUnitaMisura = findViewById(R.id.interactive_map_sub_numerone_unita_misura);
        mSubNumeroneIcona = findViewById(R.id.interactive_map_sub_numerone_icona);

        mBussolaContorno = findViewById(R.id.interactive_map_bussola_contorno);
        mBussolaIndicatore = findViewById(R.id.interactive_map_bussola_indicatore);

        mScaleLayout = findViewById(R.id.interactive_map_scale_layout);
        mScaleValue = findViewById(R.id.interactive_map_scale_value);
    }
}
