/*
 * Keeps one shared Google Play services client that writes workout sessions, steps, heart rate,
 * weight and height to Google Fit, and reads back a stored height or weight. Callers take the
 * singleton from getInstance and call initializeGoogleApiClient once, which stores the activity
 * and context and builds the client. They then call connectGoogleApiClient with a delegate. The
 * connection callbacks record the connection state in UserProfile and notify that delegate. The
 * first connection failure starts an OAuth resolution on the stored activity, and onActivityResult
 * reconnects after approval. The write and read methods block on await for up to a minute, so the
 * nested AsyncTask classes run them on background threads.
 */
package it.brilavik.golife;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.data.Session;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.request.SessionInsertRequest;
import com.google.android.gms.fitness.result.DataReadResult;

import it.brilavik.golife.menu.UserProfile;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

/**
 * Implements both connection interfaces so that the client built in createGoogleClient can report
 * back to this singleton.
 */
public class GoogleApiClientClass extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Key in the "it.brilavik.golife.shared_init" preferences. Its presence alone marks that the
     * user has already answered the access question, and its boolean value records whether access
     * was granted.
     */
    public static final String GOOGLE_FIT_ACCESS_OK = "Google_fit_access";

    private static final String TAG = "GoogleApiClientClass";
    /**
     * Created eagerly and shared. Static helpers, async tasks and most instance methods read and
     * write ourInstance fields rather than this, so all client state lives in this one object.
     */
    private static final GoogleApiClientClass ourInstance = new GoogleApiClientClass();
    public GoogleApiClient googleApiClient;
    /**
     * Set when an OAuth resolution is launched. A further connection failure while it is set is
     * treated as final instead of starting another resolution.
     */
    private boolean authInProgress = false;
    /**
     * Set by disconnectGoogleAccount so that onConnectionFailed handles the next failure as a
     * disconnect instead of an authentication request.
     */
    private boolean isClientDisconnecting = false;
    /**
     * Passed to UserProfile when the connection state changes. It is stored only by the first
     * effective initializeGoogleApiClient call.
     */
    private Context context;
    /**
     * Host activity used to launch the OAuth resolution dialog.
     */
    private Activity act;
    /**
     * Stored by connectGoogleApiClient. onConnected and the final-failure branch of
     * onConnectionFailed notify it.
     */
    private GoogleApiClientDelegate myDelegate;
    /**
     * Package whose presence isGoogleFitInstalled checks.
     */
    private static final String PACKAGE_NAME = "com.google.android.apps.fitness";
    /**
     * Request code passed to startResolutionForResult and matched again in onActivityResult.
     */
    private static final int REQUEST_OAUTH = 1;


    /**
     * Private so that ourInstance remains the only instance created from this class's code.
     */
    private GoogleApiClientClass() {
    }

    /**
     * Returns false when the flag has never been stored, because the lookup defaults to false.
     */
    public static boolean isGoogleApiAccessible() {

        SharedPreferences sharedPref = GoLifeApplication.instance().getSharedPreferences("it.brilavik.golife.shared_init", MODE_PRIVATE);
        boolean google_fit_access = sharedPref.getBoolean(GOOGLE_FIT_ACCESS_OK, false);
        return google_fit_access && ourInstance != null;
    }

    /**
     * Depends only on whether the key exists, not on its value. After the user has answered once,
     * whether yes or no, this returns false.
     */
    public static boolean isGoogleFitFirstAccess() {
        SharedPreferences sharedPref = GoLifeApplication.instance().getSharedPreferences("it.brilavik.golife.shared_init", MODE_PRIVATE);

        return !sharedPref.contains(GOOGLE_FIT_ACCESS_OK);


    }

    public static GoogleApiClientClass getInstance() {
        return ourInstance;
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, so the
     * outcome of the lookup serves as the presence check.
     */
    public static boolean isGoogleFitInstalled() {
        try {
            GoLifeApplication.instance().getPackageManager()
                    .getPackageInfo(PACKAGE_NAME, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Builds a calories data set and a cumulative steps data set, each holding one point that
     * spans the whole session. A heart-rate data set is added when beats are given. Everything is
     * wrapped in a session named titleWorkout with the given Google Fit activity. The call blocks
     * for up to one minute on the client and returns whether the insert succeeded, which is why
     * SessionTask runs it off the main thread.
     */
    public static boolean insertSession(long startTime, long endTime, int calories, String titleWorkout, String activityIdGoogleFit, ArrayList<Integer> heartRateBeats, int steps) {

        //pacchetto dati calorie
        DataSource caloriesDataSource = new DataSource.Builder()
                .setDataType(DataType.TYPE_CALORIES_EXPENDED)
                .setAppPackageName(GoLifeApplication.instance().getApplicationContext().getPackageName())
                .setType(DataSource.TYPE_RAW)
                .build();
        // A single data point covers startTime to endTime. The int calorie total is stored as a
        // float.
        DataSet caloriesDataSet = DataSet.create(caloriesDataSource);
        DataPoint caloriesDataPoint = caloriesDataSet.createDataPoint().setTimeInterval(startTime, endTime, TimeUnit.MILLISECONDS);
        caloriesDataPoint.getValue(Field.FIELD_CALORIES).setFloat(calories);
        caloriesDataSet.add(caloriesDataPoint);

        //pacchetto dati passi
        DataSource stepsDataSource = new DataSource.Builder()
                .setDataType(DataType.TYPE_STEP_COUNT_CUMULATIVE)
                .setAppPackageName(GoLifeApplication.instance().getApplicationContext().getPackageName())
                .setType(DataSource.TYPE_RAW)
                .build();
        // Steps use the same one-point, whole-interval layout as calories.
        DataSet stepsDataSet = DataSet.create(stepsDataSource);
        DataPoint stepsDataPoint = stepsDataSet.createDataPoint().setTimeInterval(startTime, endTime, TimeUnit.MILLISECONDS);
        stepsDataPoint.getValue(Field.FIELD_STEPS).setInt(steps);
        stepsDataSet.add(stepsDataPoint);

        //Sessione
        Session workoutSession = new Session.Builder()
                .setName(titleWorkout)
                .setActivity(activityIdGoogleFit)
                .setStartTime(startTime, TimeUnit.MILLISECONDS)
                .setEndTime(endTime, TimeUnit.MILLISECONDS)
                .build();
        SessionInsertRequest sessionInsertRequest;

        // An empty list leaves the heart-rate data set out of the request. It also keeps the
        // slicing division below from dividing by zero.
        if (heartRateBeats.size() > 0) {

            DataSource heartRateWorkoutDataSource = new DataSource.Builder()
                    .setDataType(DataType.TYPE_HEART_RATE_BPM)
                    .setAppPackageName(GoLifeApplication.instance().getApplicationContext().getPackageName())
                    .setType(DataSource.TYPE_RAW)
                    .build();
            DataSet heartRateWorkoutDataSet = DataSet.create(heartRateWorkoutDataSource);

            // beats assumed distributed with an equal frequency during workout
            long slicing = (endTime - startTime) / heartRateBeats.size();
            // Each beat gets an equal slice of the session. For example, 3,600,000 ms with 4 beats
            // gives slicing = 900,000, and beat 2 covers start+1,800,000 to start+2,700,000.
            // Integer division drops any remainder: 10,003 ms over 4 beats gives slices of 2,500,
            // so the last one ends 3 ms before endTime.
            for (int i = 0; i < heartRateBeats.size(); i++) {
                // Because slicing is a long, i * slicing is computed in long arithmetic, which
                // keeps offsets on long sessions from overflowing an int.
                DataPoint heartRateBeatsDataPoint = heartRateWorkoutDataSet.createDataPoint().setTimeInterval(startTime + i * slicing, startTime + (i + 1) * slicing, TimeUnit.MILLISECONDS);
                heartRateBeatsDataPoint.getValue(Field.FIELD_BPM).setFloat(heartRateBeats.get(i));
                heartRateWorkoutDataSet.add(heartRateBeatsDataPoint);
            }

            // The request carries calories, heart rate and steps. The else branch builds the same
            // request without heart rate.
            sessionInsertRequest = new SessionInsertRequest.Builder()
                    .setSession(workoutSession)
                    .addDataSet(caloriesDataSet)
                    .addDataSet(heartRateWorkoutDataSet)
                    .addDataSet(stepsDataSet)
                    .build();
        } else {
            // request without heartRateBeats
            sessionInsertRequest = new SessionInsertRequest.Builder()
                    .setSession(workoutSession)
                    .addDataSet(caloriesDataSet)
                    .addDataSet(stepsDataSet)
                    .build();
        }

        // insert into google fit
        final com.google.android.gms.common.api.Status status =
                Fitness.SessionsApi.insertSession(ourInstance.googleApiClient, sessionInsertRequest).await(1, TimeUnit.MINUTES);
        // Logs the service's status message on failure. The boolean result is returned to the
        // caller either way.
        if (!status.isSuccess()) {
            Timber.e("There was a problem inserting the session: %s", status.getStatusMessage());
        } else {
            Timber.d("Session insert was successful!");
        }
        return status.isSuccess();
    }

    /**
     * Only the first call, made while both the stored activity and the client are still null,
     * stores its arguments and builds the client. Later calls return the existing instance
     * unchanged, even when they pass a different activity.
     */
    public GoogleApiClientClass initializeGoogleApiClient(Activity act, Context context) {
        if (ourInstance.act == null && ourInstance.googleApiClient == null) {
            ourInstance.act = act;
            ourInstance.context = context;
            ourInstance.createGoogleClient(context);
        }

        return ourInstance;
    }


    /**
     * Builds the client for the history and sessions APIs with body and activity scopes, and
     * registers this object for both callbacks. It does not connect; connectGoogle does that
     * later.
     */
    public void createGoogleClient(Context context) {
        googleApiClient = new GoogleApiClient.Builder(context)
                .addApi(Fitness.HISTORY_API)
                .addApi(Fitness.SESSIONS_API)
                .addScope(Fitness.SCOPE_BODY_READ)
                .addScope(Fitness.SCOPE_BODY_READ_WRITE)
                .addScope(Fitness.SCOPE_ACTIVITY_READ_WRITE)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
    }

    /**
     * Requires the client to exist. Before initializeGoogleApiClient has run, googleApiClient is
     * null and this call throws NullPointerException.
     */
    public boolean isGoogleClientConnected() {
        return ourInstance.googleApiClient.isConnected();
    }

    /**
     * Starts an asynchronous connect when the client is not connected, but does not wait for it.
     * It then writes one point for the given weight or height and blocks for up to a minute on the
     * insert.
     */
    public void saveStatToGoogleFit(float stat, DataType statType, Date date) {

        if (!this.isGoogleClientConnected()) {
            this.connectGoogle();
        }

        // The interval runs from the given date up to the current time.
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        long startTimeDay = cal.getTimeInMillis();
        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(new Date());
        long endTimeDay = cal2.getTimeInMillis();


        DataSource dataSource = new DataSource.Builder()
                .setDataType(statType)
                .setAppPackageName(GoLifeApplication.instance().getApplicationContext().getPackageName())
                .setType(DataSource.TYPE_RAW)
                .build();

        DataSet dataSet = DataSet.create(dataSource);

        // Only TYPE_WEIGHT and TYPE_HEIGHT select a field to write the value into.
        Field field = null;


        if (statType == DataType.TYPE_WEIGHT) {
            field = Field.FIELD_WEIGHT;
        }

        if (statType == DataType.TYPE_HEIGHT) {
            field = Field.FIELD_HEIGHT;
        }

        DataPoint dataPoint = dataSet.createDataPoint().setTimeInterval(startTimeDay, endTimeDay, TimeUnit.MILLISECONDS);
        dataPoint.getValue(field).setFloat(stat);
        dataSet.add(dataPoint);


        // Blocks the calling thread for up to one minute waiting for the insert status.
        com.google.android.gms.common.api.Status status =
                Fitness.HistoryApi.insertData(ourInstance.googleApiClient, dataSet).await(1, TimeUnit.MINUTES);


        if (!status.isSuccess()) {
            Timber.e("There was a problem updating the dataset.");
        } else {
            Timber.d("Data update was successful.");
        }
    }

    /**
     * Requests a connection, then reads data points of statType up to the given date and returns
     * the first returned point formatted by showDataSet. It returns null when no point is found or
     * when the type is neither height nor weight.
     */
    public String readStatFromGoogleFit(DataType statType, Date date) {


        this.connectGoogle();
        DataReadResult dataReadResult;
        DataReadRequest dataReadRequest;

        Calendar calDate = Calendar.getInstance();
        calDate.setTime(date);
        long endTime = calDate.getTimeInMillis();
        calDate.add(Calendar.YEAR, -1);
        long startTime = calDate.getTimeInMillis();


        // The range starts 1 ms after the epoch and ends at the given date. setLimit(1) caps the
        // response at one data point.
        dataReadRequest = new DataReadRequest.Builder()
                .setTimeRange(1, endTime, TimeUnit.MILLISECONDS)
                .setLimit(1)
                .read(statType).build();


        dataReadResult = Fitness.HistoryApi.readData(this.googleApiClient, dataReadRequest).await(1, TimeUnit.MINUTES);


        // result stays null when the data set contains no points.
        String result = null;
        // check for a DataSet
        DataSet dataSet = dataReadResult.getDataSet(statType);
        List<DataPoint> dataList = dataSet.getDataPoints();
        Iterator<DataPoint> iterator = dataList.iterator();

        if (iterator.hasNext()) {
            DataPoint dataPoint = iterator.next();
            result = showDataSet(dataPoint);
            return result;


        }
        return result;
    }

    /**
     * Picks the field by the data type's name string and formats its Value with String.valueOf.
     * Any other type yields null.
     */
    private String showDataSet(DataPoint dataPoint) {
        if (dataPoint.getDataType().getName().equals("com.google.height")) {
            String value = String.valueOf(dataPoint.getValue(Field.FIELD_HEIGHT));
            Timber.d(value);
            return value;

        } else if (dataPoint.getDataType().getName().equals("com.google.weight")) {
            String value = String.valueOf(dataPoint.getValue(Field.FIELD_WEIGHT));
            Timber.d(value);
            return value;

        } else return null;
    }

    /**
     * Runs connect() on an AsyncTask background thread and returns at once. Callers do not get a
     * connected client when this method returns.
     */
    private void connectGoogle() {

        new GoogleAsyntask().execute();

    }

    /**
     * Does nothing unless the client is connected. The flag is set before clearing the account so
     * that the following onConnectionFailed is recognised as a disconnect.
     */
    public void disconnectGoogleAccount() {
        if (ourInstance.googleApiClient.isConnected()) {
            ourInstance.isClientDisconnecting = true;
            ourInstance.googleApiClient.clearDefaultAccountAndReconnect();
        }
    }

    /**
     * The delegate hears about the start immediately. Success or final failure arrives later
     * through onConnected or onConnectionFailed.
     */
    public void connectGoogleApiClient(GoogleApiClientDelegate delegate) {
        ourInstance.myDelegate = delegate;
        delegate.googleApiConnectionDelegateStarted();
        connectGoogle();
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * Returns the shared client, which is null until createGoogleClient has run.
     */
    public GoogleApiClient getGoogleApiClient() {
        if (ourInstance.googleApiClient != null) {
            return ourInstance.googleApiClient;
        } else return null;
    }

    /**
     * Marks Google Fit as connected in the user profile, then tells the stored delegate that the
     * connection succeeded.
     */
    @Override
    public void onConnected(Bundle bundle) {
        UserProfile userProfile = new UserProfile();
        userProfile.setConnectionGoogleFit(this.context, true);
        ourInstance.myDelegate.googleApiConnectionDelegateSucceed();

    }

    /**
     * Handles three cases in order. During a disconnect it marks the profile disconnected and
     * clears both flags. On the first failure it launches the OAuth resolution on the stored
     * activity. On a failure while a resolution is pending it notifies the delegate and clears
     * authInProgress, so the next failure may try resolution again.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

        if (this.isClientDisconnecting) {
            UserProfile userProfile = new UserProfile();
            userProfile.setConnectionGoogleFit(this.context, false);
            ourInstance.isClientDisconnecting = false;
            ourInstance.authInProgress = false;
            return;
        }

        if (!ourInstance.authInProgress) {
            try {
                // Set before the resolution starts, so a failure that arrives before
                // onActivityResult takes the else branch instead of opening a second dialog.
                ourInstance.authInProgress = true;
                Timber.d("Google fit authentication resolution  required");
                connectionResult.startResolutionForResult(this.act, REQUEST_OAUTH);
            } catch (IntentSender.SendIntentException e) {
            }
        } else {
            Timber.e("Google fit connection failed %s", connectionResult.getErrorMessage());
            this.myDelegate.googleApiConnectionDelegateFailed();
            ourInstance.authInProgress = false;
            return;
        }


    }

    /**
     * std method called after an operation complete
     * in this case called after Google client onFailure
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Results for any other request code are only logged. For OAuth results the pending flag
        // is always cleared. Approval reconnects only when the client is neither connecting nor
        // connected, which avoids a duplicate connect. Cancellation marks the profile disconnected
        // without notifying the delegate.
        if (requestCode == REQUEST_OAUTH) {
            this.authInProgress = false;

            if (resultCode == RESULT_OK) {

                if (!this.googleApiClient.isConnecting() && !this.googleApiClient.isConnected()) {
                    this.googleApiClient.connect();
                }
            } else if (resultCode == RESULT_CANCELED) {
                UserProfile userProfile = new UserProfile();
                userProfile.setConnectionGoogleFit(this.context, false);
                Timber.d("RESULT_CANCELED");
            }
        } else {
            Timber.e("requestCode NOT request_oauth");
        }
    }

    /**
     * Writes one step-count delta covering startTime to stopTime and blocks for up to a minute.
     * SaveStepsToGoogleFitAsyncTask calls it off the main thread.
     */
    public void saveStepsToGoogleFit(long startTime, long stopTime, int steps) {
        DataSource dataSource = new DataSource.Builder()
                .setAppPackageName(GoLifeApplication.instance().getApplicationContext().getPackageName())
                .setDataType(DataType.TYPE_STEP_COUNT_DELTA)
                .setType(DataSource.TYPE_RAW)
                .build();

        DataSet dataSet = DataSet.create(dataSource);

        DataPoint dataPoint = dataSet.createDataPoint().setTimeInterval(startTime, stopTime, TimeUnit.MILLISECONDS);
        dataPoint.getValue(Field.FIELD_STEPS).setInt(steps);
        dataSet.add(dataPoint);
        com.google.android.gms.common.api.Status status =
                Fitness.HistoryApi.insertData(ourInstance.googleApiClient, dataSet).await(1, TimeUnit.MINUTES);
        if (!status.isSuccess()) {
            Timber.e("There was a problem updating the dataset.");
        } else {
            Timber.d("Data update was successful. Steps saved : %s", steps);
        }

    }

    /**
     * Writes one heart-rate point over the given interval and blocks for up to a minute.
     * SaveHrToGoogleFitAsynTask calls it off the main thread.
     */
    public void saveHrDataToGoogleFit(long timestampMeasurementStartTime, long timestampMeasurementEndTime, float bpmValue) {
        DataSource dataSource = new DataSource.Builder()
                .setAppPackageName(GoLifeApplication.instance().getApplicationContext().getPackageName())
                .setDataType(DataType.TYPE_HEART_RATE_BPM)
                .setType(DataSource.TYPE_RAW)
                .build();

        DataSet dataSet = DataSet.create(dataSource);

        DataPoint dataPoint = dataSet.createDataPoint()
                .setTimeInterval(timestampMeasurementStartTime, timestampMeasurementEndTime, TimeUnit.MILLISECONDS);
        dataPoint.getValue(Field.FIELD_BPM).setFloat(bpmValue);
        dataSet.add(dataPoint);
        com.google.android.gms.common.api.Status status =
                Fitness.HistoryApi.insertData(ourInstance.googleApiClient, dataSet).await(1, TimeUnit.MINUTES);
        if (!status.isSuccess()) {
            Timber.e("There was a problem saving heart rate data.");
        } else {
            Timber.d("Data update was successful. Heart rate data saved startTime: %s endTime: %s  bpm: %s", timestampMeasurementStartTime, timestampMeasurementEndTime, bpmValue);
        }

    }

    //ASYNC TASK
    private class GoogleAsyntask extends AsyncTask<Void, Void, Void> {

        /**
         * Runs on the AsyncTask worker thread. The check skips connect() when the client is
         * already connected.
         */
        @Override
        protected Void doInBackground(Void... params) {
            if (!googleApiClient.isConnected()) {
                googleApiClient.connect();
            }

            return null;
        }
    }

    /**
     * Expects params in the order start time, end time, bpm. Because bpm arrives as a Long, only
     * whole values reach Google Fit; for example, 72L becomes 72.0f.
     */
    public static class SaveHrToGoogleFitAsynTask extends AsyncTask<Long, Void, Void> {

        @Override
        protected Void doInBackground(Long... params) {
            // Fewer than three params throw ArrayIndexOutOfBoundsException here.
            long timestampMeasurementStartTime = params[0];
            long timestampMeasurementEndTime = params[1];
            float bpmValue = params[2].floatValue();

            GoogleApiClientClass.ourInstance.saveHrDataToGoogleFit(timestampMeasurementStartTime, timestampMeasurementEndTime, bpmValue);

            return null;
        }
    }

    /**
     * Expects params in the order start time, stop time, steps.
     */
    public static class SaveStepsToGoogleFitAsyncTask extends AsyncTask<Long, Void, Void> {

        @Override
        protected Void doInBackground(Long... params) {
            long startTime = params[0];
            long stopTime = params[1];
            // intValue keeps only the low 32 bits, so a step count above Integer.MAX_VALUE does
            // not survive unchanged.
            int steps = params[2].intValue();

            GoogleApiClientClass.ourInstance.saveStepsToGoogleFit(startTime, stopTime, steps);

            return null;
        }
    }

    /**
     * Bundles the insertSession arguments into one object, because SessionTask accepts a single
     * parameter type.
     */
    public static class SessionParams {

        long startTime;
        long endTime;
        int calories;
        String titleWorkout;
        String activityIdGoogleFit;
        /**
         * Stored by reference. insertSession reads it later on the background thread.
         */
        ArrayList<Integer> heartRateBeats;
        int steps;

        public SessionParams(long startTimeS, long endTimeS, int caloriesS, String titleW, String aID, ArrayList<Integer> hrB, int stepsS) {

            this.startTime=startTimeS;
            this.endTime=endTimeS;
            this.calories=caloriesS;
            this.titleWorkout=titleW;
            this.activityIdGoogleFit=aID;
            this.heartRateBeats = hrB;
            this.steps=stepsS;

        }
    }


    /**
     * Reads only params[0] and returns insertSession's success flag as the task result.
     */
    public static class SessionTask extends AsyncTask<SessionParams, Void, Boolean>{


        @Override
        protected Boolean doInBackground(SessionParams... params) {

            return insertSession(
                    params[0].startTime,
                    params[0].endTime,
                    params[0].calories,
                    params[0].titleWorkout,
                    params[0].activityIdGoogleFit,
                    params[0].heartRateBeats,
                    params[0].steps);
        }
    }


    /**
     * Maps the app's numeric activity type to a Google Fit activity name. Several codes share one
     * name; for example, 2 and 13 both give "weightlifting", and 3, 4, 15, 48, 64 and 78 all give
     * "other".
     */
    public String getActivityId(int activityType) {
        // solo alcuni tipi di attività di GOLife hanno un riconoscimento uguale in google fit.
        String returnValue;
        switch (activityType) {
            case 1:
                returnValue = "aerobics";
                break;
            case 2:
                returnValue = "weightlifting";
                break;
            case 3:
                returnValue = "other";
                break;
            case 4:
                returnValue = "other";

                break;
            case 5:
                returnValue = "rock_climbing";
                break;
            case 6:
                returnValue = "martial_arts";
                break;
            case 7:
                returnValue = "skiing.back_country";
                break;
            case 8:
                returnValue = "badminton";
                break;
            case 9:
                returnValue = "dancing";
                break;
            case 10:
                returnValue = "baseball";
                break;
            case 11:
                returnValue = "volleyball.beach";
                break;
            case 12:
                returnValue = "biathlon";
                break;
            case 13:
                returnValue = "weightlifting";
                break;
            case 14:
                returnValue = "rock_climbing";
                break;
            case 15:
                returnValue = "other";

                break;
            case 16:
                returnValue = "boxing";

                break;
            case 17:
                returnValue = "football.soccer";
                break;
            case 18:
                returnValue = "walking";
                break;
            case 19:
                returnValue = "walking.nordic";
                break;
            case 20:
                returnValue = "rowing";
                break;
            case 21:
                returnValue = "rowing";

                break;
            case 22:
                returnValue = "aerobics";
                break;
            case 23:
                returnValue = "biking";
                break;
            case 24:
                returnValue = "biking.road";
                break;
            case 25:
                returnValue = "running";
                break;
            case 26:
                returnValue = "crossfit";
                break;
            case 27:
                returnValue = "curling";
                break;
            case 28:
                returnValue = "biking.stationary";
                break;
            case 29:
                returnValue = "dancing";
                break;
            case 30:
                returnValue = "elliptical";

                break;
            case 31:
                returnValue = "horseback_riding";
                break;
            case 32:
                returnValue = "hiking";

                break;
            case 33:
                returnValue = "calisthenics";
                break;
            case 34:
                returnValue = "football.american";
                break;
            case 35:
                returnValue = "gymnastics";
                break;
            case 36:
                returnValue = "golf";
                break;
            case 37:
                returnValue = "biking.hand";
                break;
            case 38:
                returnValue = "hockey";
                break;
            case 39:
                returnValue = "hockey";
                break;
            case 40:
                returnValue = "martial_arts.mixed";
                break;
            case 41:
                returnValue = "scuba_diving";
                break;
            case 42:
                returnValue = "kayaking";
                break;
            case 43:
                returnValue = "kitesurfing";
                break;
            case 44:
                returnValue = "tennis";

                break;
            case 45:
                returnValue = "in_vehicle";

                break;
            case 46:
                returnValue = "biking.mountain";
                break;
            case 47:
                returnValue = "swimming";
                break;
            case 48:
                returnValue = "other";

                break;
            case 49:
                returnValue = "rowing";

                break;
            case 50:
                returnValue = "basketball";
                break;
            case 51:
                returnValue = "handball";
                break;
            case 52:
                returnValue = "volleyball";
                break;
            case 53:
                returnValue = "paragliding";

                break;
            case 54:
                returnValue = "ice_skating";
                break;
            case 55:
                returnValue = "pilates";
                break;
            case 56:
                returnValue = "dancing";
                break;
            case 57:
                returnValue = "boxing";

                break;
            case 58:
                returnValue = "skating.inline";
                break;
            case 59:
                returnValue = "rugby";
                break;
            case 60:
                returnValue = "fencing";
                break;
            case 61:
                returnValue = "skiing.downhill";
                break;
            case 62:
                returnValue = "skiing.cross_country";
                break;
            case 63:
                returnValue = "skateboarding";

                break;
            case 64:
                returnValue = "other";

                break;
            case 65:
                returnValue = "snowboarding";
                break;
            case 66:
                returnValue = "biking.spinning";
                break;
            case 67:
                returnValue = "squash";
                break;
            case 68:
                returnValue = "still";
                break;
            case 69:
                returnValue = "elliptical";

                break;
            case 70:
                returnValue = "strength_training";

                break;
            case 71:
                returnValue = "surfing";
                break;
            case 72:
                returnValue = "circuit_training";
                break;
            case 73:
                returnValue = "martial_arts.mixed";

                break;
            case 74:
                returnValue = "treadmill";
                break;
            case 75:
                returnValue = "tennis";

                break;
            case 76:
                returnValue = "table_tennis";
                break;
            case 77:
                returnValue = "archery";
                break;
            case 78:
                returnValue = "other";

                break;
            case 79:
                returnValue = "sailing";
                break;
            case 80:
                returnValue = "wakeboarding";
                break;
            case 81:
                returnValue = "windsurfing";
                break;
            case 82:
                returnValue = "yoga";
                break;
            case 83:
                returnValue = "zumba";
                break;
            // Any code not listed, including 0 and negative values, yields an empty string.
            // insertSession would then receive that empty string as its activity.
            default:
                returnValue = "";
                break;
        }


        return returnValue;
    }


    /**
     * Chooses a localized workout title from the hour of the day. Hours 0–4 and 22 and above give
     * the night title, 5–11 morning, 12–16 afternoon and 17–21 evening; for example, hourDate 17
     * gives the evening title. An empty string comes back when startDateActivity is -1 or hourDate
     * is negative.
     */
    public String getTitleActivity(long startDateActivity, int hourDate) {

        String returnValue = "";

        // -1 is the only start value that is rejected; the start value is not otherwise used.
        if (startDateActivity != -1) {
            if (hourDate >= 0 && hourDate < 5) {
                returnValue = GoLifeApplication.getContext().getResources().getString(R.string.workout_completed_title_night);
            } else if (hourDate >= 5 && hourDate < 12) {
                returnValue = GoLifeApplication.getContext().getResources().getString(R.string.workout_completed_title_morning);
            } else if (hourDate >= 12 && hourDate < 17) {
                returnValue = GoLifeApplication.getContext().getResources().getString(R.string.workout_completed_title_afternoon);
            } else if (hourDate >= 17 && hourDate < 22) {
                returnValue = GoLifeApplication.getContext().getResources().getString(R.string.workout_completed_title_evening);
            } else if (hourDate >= 22) {
                returnValue = GoLifeApplication.getContext().getResources().getString(R.string.workout_completed_title_night);
            }


        }

        return returnValue;
    }

}
