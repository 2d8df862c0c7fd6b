/*
 * Shows the summary of one stored workout. onCreate reads the exercise row for the id in the
 * launching intent and fills a list of label and value rows. It then adds a comparison with the
 * previous workout and with the sport average. When the row has GPS it also starts a downsampled
 * static map and shows the Strava button; heart-rate and speed/altitude chart fragments are added
 * according to the row's flags. The Strava button uploads the workout's tape as a GPX file on a
 * background thread. With no stored token it opens the authorization page instead, and the code
 * that comes back through onNewIntent is traded for a token before the upload.
 */
package it.brilavik.golife.workoutcompleted;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import database.DatabaseAdapter;

import it.brilavik.golife.Fonts;
import it.brilavik.golife.GoLifeApplication;
import it.brilavik.golife.R;
import it.brilavik.golife.clientbackend.ApiClientBackEnd;
import it.brilavik.golife.main.CoreActivity;
import it.brilavik.golife.workoutnew.WorkoutDescriptor;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

import retrofit2.Response;

import timber.log.Timber;

import utils.Measurements.Altitude;
import utils.Measurements.Distance;
import utils.Measurements.Speed;
import utils.maps.StaticMapCreator;
import utils.maps.StaticMapCreatorCallback;
import utils.track.SensorStateExtended;
import utils.track_downsampling.SampleStaticMap;
import utils.track_downsampling.TapeDownSampler;
import utils.ui.GoLifeCompatActivity;

/**
 * Result of a finished or archived workout
 */
public class CompletedWorkout extends GoLifeCompatActivity implements StaticMapCreatorCallback {

    /**
     * Extra key under which openStats passes the exercise id to the opened statistics activity.
     */
    private static final String EXTRA_EXERCISE_ID = "exercise_id";
    /**
     * Shared-preferences key of the Strava access token. Whether this key is present decides if a
     * tap goes to authorization or straight to the upload.
     */
    private static final String STRAVA_TOKEN = "strava_access_token";
    /**
     * Redirect URI sent to the authorization page; the code handled in onNewIntent is expected to
     * arrive on it.
     */
    private static final String STRAVA_REDIRECT = "golife://strava";

    /**
     * Id of the exercise row, taken from the intent extra; it is -1 when the extra is missing.
     */
    private int exerciseId;
    /**
     * When true, back returns to the previous screen. Otherwise onBackPressed restarts at
     * CoreActivity.
     */
    private boolean fromArchive;
    /**
     * Title set by showExercise and sent by uploadToStrava as the activity name. It stays null if
     * no exercise row was read.
     */
    private String workoutTitle;
    /**
     * Private preferences that hold the Strava token. They are read and written both on the UI
     * thread and on the upload thread.
     */
    private SharedPreferences sharedPreferences;

    private Toolbar mToolbar;
    private TextView mToolbarTitle;
    private TextView mTitle;
    private TextView mDate;
    private ImageView mMap;
    private LinearLayout mValues;
    private TextView mComparisonTitle;
    private LinearLayout mComparison;
    private Button mStravaButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_completed_workout);

        // Fonts are initialized before setFonts and createRow ask for typefaces.
        Fonts.init(getResources());
        sharedPreferences = getSharedPreferences("it.brilavik.golife.shared_init", Context.MODE_PRIVATE);

        exerciseId = getIntent().getIntExtra("exerciseId", -1);
        fromArchive = getIntent().getBooleanExtra("fromArchive", false);

        // View references must be taken first, because setToolbar, setFonts and showExercise all
        // use them.
        getViewsReferences();
        setToolbar();
        setFonts();

        // Both flags stay false when the cursor is null or empty. In that case the map, the Strava
        // button and the chart fragments are never made visible or added.
        boolean hasGps = false, hasHr = false;
        DatabaseAdapter db = new DatabaseAdapter(this);
        db.open();
        Cursor cursor = db.getExercise(exerciseId);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // The flags are stored as integers, and only the value 1 counts as true.
                hasGps = cursor.getInt(cursor.getColumnIndex("has_gps")) == 1;
                hasHr = cursor.getInt(cursor.getColumnIndex("has_hr")) == 1;
                showExercise(cursor, hasGps, hasHr);
                if (hasGps) {
                    mStravaButton.setVisibility(View.VISIBLE);
                    // A nonzero strava_id means an earlier upload succeeded, so the button starts
                    // disabled.
                    setStravaUploaded(cursor.getLong(cursor.getColumnIndex("strava_id")) != 0);
                }
            }
            // The cursor is closed before the database adapter that produced it.
            cursor.close();
        }
        db.close();

        // Runs after the local adapter is closed, because the comparison fetches its own data
        // through CompareValueWorkout.
        showComparison();

        if (hasGps) {
            mMap.setVisibility(View.VISIBLE);
            mMap.setOnClickListener(v -> openStats(InteractiveMapActivity.class));
            // Downsamples the exercise coordinates in the background. Once the samples are ready,
            // it renders the static map on a new thread, and the image returns through
            // onMapCreatorResult.
            new TapeDownSampler<>(SampleStaticMap.class)
                    .downSampleCoordinates(exerciseId, 200, null)
                    .whenReady(samples -> new Thread(() -> StaticMapCreator.getInstance().createStaticMap(String.valueOf(exerciseId), samples, this)).start())
                    .start();
        }
        // Fragments are added only on first creation. After a recreation the fragment manager
        // restores them, and adding them again would stack duplicates.
        if (savedInstanceState == null) {
            if (hasGps) {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.completed_workout_alt_speed_container, StatsAltSpeedSmallFragment.newInstance(exerciseId)).commit();
            }
            if (hasHr) {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.completed_workout_hr_container, StatsHrSmallFragment.newInstance(exerciseId)).commit();
            }
        }

        // A tap passes no code, so uploadToStrava either uses the stored token or starts
        // authorization.
        mStravaButton.setOnClickListener(v -> uploadToStrava(null));
    }

    @Override
    protected void onResume() {
        super.onResume();
        GoLifeApplication.sendFireBaseAnalyticsScreen(this, "WRK.Workout.Summary", null);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // back from the Strava authorization page
        Uri data = intent.getData();
        // Only intents whose data carries a code query parameter start the upload; any other new
        // intent is ignored.
        if (data != null && data.getQueryParameter("code") != null) {
            uploadToStrava(data.getQueryParameter("code"));
        }
    }

    @Override
    public void onBackPressed() {
        // Opened from the archive, back behaves normally. Right after a workout, the task's
        // activities are finished and CoreActivity is started, so back cannot return to the
        // workout screens.
        if (fromArchive) {
            super.onBackPressed();
        } else {
            startActivity(new Intent(this, CoreActivity.class));
            finishAffinity();
        }
    }

    /**
     * May be called on the thread that ran createStaticMap, so the bitmap is set on the UI thread.
     * A null image leaves the view unchanged.
     */
    @Override
    public void onMapCreatorResult(boolean result, boolean fromCache, Bitmap resultImage) {
        runOnUiThread(() -> {
            if (resultImage != null) mMap.setImageBitmap(resultImage);
        });
    }

    private void openStats(Class<?> activity) {
        Intent intent = new Intent(this, activity);
        intent.putExtra(EXTRA_EXERCISE_ID, exerciseId);
        startActivity(intent);
    }

    /**
     * Reads the row the cursor is already positioned on, and fills the title, the date and the
     * value rows in display order.
     */
    private void showExercise(Cursor cursor, boolean hasGps, boolean hasHr) {
        WorkoutDescriptor descriptor = WorkoutDescriptor.getWorkoutDescriptor(cursor.getInt(cursor.getColumnIndex("activity")));
        // Activity codes with no descriptor fall back to the generic workout title.
        workoutTitle = descriptor != null ? descriptor.getTitle() : getString(R.string.workout_completed_allenamento);
        mTitle.setText(workoutTitle);

        // The datetime column must hold text that LocalDateTime.parse accepts, otherwise parse
        // throws.
        LocalDateTime start = LocalDateTime.parse(cursor.getString(cursor.getColumnIndex("datetime")));
        mDate.setText(start.toString(DateTimeFormat.mediumDateTime()));

        // Duration is converted from minutes to whole seconds. For example, 61.5 gives 3690
        // seconds, which 3690/3600, 3690/60%60 and 3690%60 print as 1:01:30.
        long seconds = Math.round(cursor.getDouble(cursor.getColumnIndex("duration")) * 60);
        addValue(R.string.workout_in_progress_time, String.format(Locale.getDefault(), "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60));
        addValue(R.string.workout_in_progress_kcal, String.valueOf(cursor.getInt(cursor.getColumnIndex("calories"))));
        if (hasGps) {
            // The stored distance is multiplied by 1000 before Distance formats it with units; for
            // example, 5.2 becomes 5200.
            addValue(R.string.workout_in_progress_distance, new Distance(cursor.getFloat(cursor.getColumnIndex("distance")) * 1000.0f).getLocalizedTextRepresentationWithUnits());
            addValue(R.string.workout_in_progress_average_speed, new Speed(cursor.getDouble(cursor.getColumnIndex("speed"))).getLocalizedSpeedWithUnits());
            addValue(R.string.workout_in_progress_el_gain, new Altitude(cursor.getFloat(cursor.getColumnIndex("elevation_gain"))).getLocalizedAltitudeWithUnits());
        }
        if (hasHr) {
            addValue(R.string.workout_in_progress_hr_avg, String.valueOf(cursor.getInt(cursor.getColumnIndex("average_hr"))));
        }
        // The steps row appears only for a positive count.
        int steps = cursor.getInt(cursor.getColumnIndex("steps"));
        if (steps > 0) {
            addValue(R.string.riepilogo_steps, String.valueOf(steps));
        }
    }

    private void addValue(int label, String value) {
        mValues.addView(createRow(getString(label), value));
    }

    /**
     * The label gets zero width with weight 1, so it fills the free space. This pushes each value
     * to the end of its row, lining the values up.
     */
    private View createRow(String label, String value) {
        LinearLayout row = new LinearLayout(this);
        TextView labelTv = new TextView(this);
        TextView valueTv = new TextView(this);
        labelTv.setText(label);
        labelTv.setTypeface(Fonts.getRegularFont());
        valueTv.setText(value);
        valueTv.setTypeface(Fonts.getMediumFont());
        row.addView(labelTv, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        row.addView(valueTv);
        return row;
    }

    // compares the workout with the previous one and the average of the same sport
    private void showComparison() {
        CompareValueWorkout compare = new CompareValueWorkout();
        WorkoutData current = compare.getCurrentExercise(exerciseId);
        int activity = compare.getActivityExercise(exerciseId);
        WorkoutData previous = compare.getPreviousExe(exerciseId, activity);
        WorkoutData average = compare.getAvgExercise(exerciseId, activity);
        // Without a previous workout or without an average, the section title is hidden and no
        // rows are added.
        if (previous == null || average == null) {
            mComparisonTitle.setVisibility(View.GONE);
            return;
        }
        for (WorkoutData.ComparisonResult result : WorkoutData.compareWorkouts(current, previous, average)) {
            int label = comparisonLabel(result.fieldName);
            // Skips fields that have no label and percentages that are NaN, infinite or exactly
            // zero.
            if (label == 0 || Float.isNaN(result.percentage) || Float.isInfinite(result.percentage) || result.percentage == 0) continue;
            String source = getString(result.source == WorkoutData.ComparisonResult.COMPARED_TO_AVERAGE
                    ? R.string.completed_workout_compared_to_average : R.string.completed_workout_compared_to_last);
            // The percentage is a fraction, printed with a sign and no decimals. For example, 0.12
            // shows as "+12%" and -0.05 as "-5%", followed by the source text.
            mComparison.addView(createRow(getString(label), String.format(Locale.getDefault(), "%+.0f%% %s", result.percentage * 100, source)));
        }
        // The title is also hidden when every result was skipped.
        if (mComparison.getChildCount() == 0) {
            mComparisonTitle.setVisibility(View.GONE);
        }
    }

    /**
     * Maps comparison field names to the same labels the value rows use. It returns 0 for any
     * other name, and showComparison skips those.
     */
    private static int comparisonLabel(String fieldName) {
        switch (fieldName) {
            case "calories": return R.string.workout_in_progress_kcal;
            case "duration": return R.string.workout_in_progress_time;
            case "distance": return R.string.workout_in_progress_distance;
            case "speed": return R.string.workout_in_progress_average_speed;
            case "average_hr": return R.string.workout_in_progress_hr_avg;
            case "elevation_gain": return R.string.workout_in_progress_el_gain;
            case "steps": return R.string.riepilogo_steps;
            default: return 0;
        }
    }

    /**
     * After an upload the button is disabled and its text changes, which prevents a second upload
     * from this screen.
     */
    private void setStravaUploaded(boolean uploaded) {
        mStravaButton.setEnabled(!uploaded);
        mStravaButton.setText(uploaded ? R.string.completed_workout_strava_uploaded : R.string.completed_workout_strava_upload);
    }

    /**
     * Builds the mobile authorization URL on the same base URL that ApiClientStrava uses,
     * including the preference override. It requests activity write scope with the fixed redirect
     * and opens the URL with ACTION_VIEW.
     */
    private void authorizeStrava() {
        Uri uri = Uri.parse(ApiClientBackEnd.getBaseUrl(ApiClientStrava.BASE_URL_KEY, R.string.strava_base_url)).buildUpon()
                .appendEncodedPath("oauth/mobile/authorize")
                .appendQueryParameter("client_id", getString(R.string.strava_client_id))
                .appendQueryParameter("redirect_uri", STRAVA_REDIRECT)
                .appendQueryParameter("response_type", "code")
                .appendQueryParameter("approval_prompt", "auto")
                .appendQueryParameter("scope", "activity:write")
                .build();
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    // uploads the track, first trading the authorization code for a token when one is given
    private void uploadToStrava(String code) {
        // Without a code and without a stored token, nothing is sent and authorization opens
        // instead.
        if (code == null && !sharedPreferences.contains(STRAVA_TOKEN)) {
            authorizeStrava();
            return;
        }
        // The UI is locked before the thread starts. It is unlocked before the early return for a
        // missing token, and again after the try block.
        lockUiOnUiThread();
        new Thread(() -> {
            // Starts as the error text; only a successful upload replaces it.
            int message = R.string.completed_workout_strava_error;
            try {
                ApiInterfaceStrava strava = ApiClientStrava.getClient().create(ApiInterfaceStrava.class);
                if (code != null) {
                    // Trades the authorization code for a token. An empty body or a null token
                    // leaves any earlier stored token in place.
                    CodeResponse codeResponse = strava.getToken(getString(R.string.strava_client_id), getString(R.string.strava_client_secret), code).execute().body();
                    if (codeResponse != null && codeResponse.getToken() != null) {
                        sharedPreferences.edit().putString(STRAVA_TOKEN, codeResponse.getToken()).apply();
                    }
                }
                String token = sharedPreferences.getString(STRAVA_TOKEN, null);
                // Checks the token by requesting the athlete. An unsuccessful answer removes the
                // stored token so the user is sent to authorize again. An IOException here skips
                // that step and ends with the error toast.
                if (token != null && !strava.getAthlete(token).execute().isSuccessful()) {
                    sharedPreferences.edit().remove(STRAVA_TOKEN).apply();
                    token = null;
                }
                if (token == null) {
                    unlockUiOnUiThread();
                    runOnUiThread(this::authorizeStrava);
                    return;
                }
                // Throws IOException when the exercise has no tape, which ends with the error
                // toast.
                File gpx = writeGpx();
                // Multipart upload of the GPX file. The file name also serves as external_id; for
                // exercise 42 that is golife_42.gpx.
                Response<UploadResponse> response = strava.updateWorkout(
                        MultipartBody.Part.createFormData("data_type", "gpx"),
                        MultipartBody.Part.createFormData("file", gpx.getName(), RequestBody.create(MediaType.parse("application/gpx+xml"), gpx)),
                        MultipartBody.Part.createFormData("name", workoutTitle),
                        MultipartBody.Part.createFormData("description", getString(R.string.app_name)),
                        MultipartBody.Part.createFormData("trainer", "0"),
                        MultipartBody.Part.createFormData("commute", "0"),
                        MultipartBody.Part.createFormData("access_token", token),
                        MultipartBody.Part.createFormData("external_id", gpx.getName())).execute();
                UploadResponse upload = response.body();
                // Success is a body with no error. The returned id is stored as strava_id, which
                // onCreate later reads to mark the workout as uploaded.
                if (upload != null && upload.getError() == null) {
                    DatabaseAdapter db = new DatabaseAdapter(this);
                    db.open();
                    db.updateStravaId(exerciseId, upload.getId());
                    db.close();
                    message = R.string.completed_workout_strava_uploaded;
                    runOnUiThread(() -> setStravaUploaded(true));
                }
            } catch (IOException e) {
                // Network and file failures are only logged, and are then reported through the
                // error toast below.
                Timber.e(e, "Strava upload");
            }
            unlockUiOnUiThread();
            // Copied into a final local so the lambda can capture the value chosen above.
            final int text = message;
            runOnUiThread(() -> Toast.makeText(this, text, Toast.LENGTH_SHORT).show());
        }).start();
    }

    // writes the tape of the workout as a GPX track
    private File writeGpx() throws IOException {
        // readTape may return null, and that case is turned into an IOException for the caller.
        ArrayList<SensorStateExtended> rows = TapeDownSampler.readTape(exerciseId);
        if (rows == null) throw new IOException("No tape for exercise " + exerciseId);
        // The name is fixed per exercise inside the cache directory, so each new upload overwrites
        // the earlier file.
        File file = new File(getCacheDir(), "golife_" + exerciseId + ".gpx");
        // Timestamps are printed in UTC, in ISO form without milliseconds.
        DateTimeFormatter iso = ISODateTimeFormat.dateTimeNoMillis().withZoneUTC();
        // try-with-resources closes and flushes the writer before the file is returned for upload.
        try (PrintWriter out = new PrintWriter(file, "UTF-8")) {
            out.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
            out.println("<gpx version=\"1.1\" creator=\"GoLife\" xmlns=\"http://www.topografix.com/GPX/1/1\" "
                    + "xmlns:gpxtpx=\"http://www.garmin.com/xmlschemas/TrackPointExtension/v1\"><trk><trkseg>");
            for (SensorStateExtended row : rows) {
                // Rows without a fix, or with exactly 0,0 as position, produce no track point.
                if (!row.gpsAvailable || (row.gpsLocation.getLatitude() == 0 && row.gpsLocation.getLongitude() == 0)) continue;
                // Locale.US keeps a dot as the decimal separator in the XML numbers, whatever the
                // device locale.
                out.printf(Locale.US, "<trkpt lat=\"%.7f\" lon=\"%.7f\"><ele>%.1f</ele><time>%s</time>",
                        row.gpsLocation.getLatitude(), row.gpsLocation.getLongitude(), row.gpsLocation.getAltitude(), iso.print(row.timestamp));
                // Heart rate is written only when the row has it, nested inside the track point
                // extension element.
                if (row.heartRateAvailable) {
                    out.printf(Locale.US, "<extensions><gpxtpx:TrackPointExtension><gpxtpx:hr>%d</gpxtpx:hr></gpxtpx:TrackPointExtension></extensions>", row.heartRateCurrent);
                }
                out.println("</trkpt>");
            }
            out.println("</trkseg></trk></gpx>");
        }
        return file;
    }

    private void setToolbar() {
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            // The default action-bar title is hidden; the custom TextView shows the upper-cased
            // title instead.
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        mToolbarTitle.setText(getString(R.string.workout_completed_allenamento).toUpperCase());
    }

    private void setFonts() {
        Typeface regular = Fonts.getRegularFont();
        mToolbarTitle.setTypeface(regular);
        mTitle.setTypeface(Fonts.getMediumFont());
        mDate.setTypeface(regular);
        mComparisonTitle.setTypeface(regular);
        mStravaButton.setTypeface(regular);
    }

    private void getViewsReferences() {
        mToolbar = findViewById(R.id.completed_workout_toolbar);
        mToolbarTitle = findViewById(R.id.completed_workout_toolbar_title);
        mTitle = findViewById(R.id.completed_workout_title);
        mDate = findViewById(R.id.completed_workout_date);
        mMap = findViewById(R.id.completed_workout_map);
        mValues = findViewById(R.id.completed_workout_values_ll);
        mComparisonTitle = findViewById(R.id.completed_workout_comparison_title);
        mComparison = findViewById(R.id.completed_workout_comparison_ll);
        mStravaButton = findViewById(R.id.completed_workout_strava_btn);
    }
}
