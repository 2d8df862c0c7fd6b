/*
 * Collects live workout data for one session from the GPS and from paired Bluetooth sensors (heart
 * rate, bike cadence, skipping rope, dumbbell) and merges it into a single SensorState. connectPod
 * starts the session clock, listens for device-list changes and connects each needed sensor type
 * once. Each location fix and each sensor reading updates the shared state under its lock,
 * republishes it through a BehaviorSubject, and in most paths appends a record to a binary track
 * log and saves a JSON snapshot to shared preferences. Calories come from heart rate, GPS speed or
 * elapsed time, chosen anew on each update. disconnectPod releases listeners and subscriptions and
 * clears the singleton.
 */
package it.brilavik.golife.workoutnew;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;

import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import bluetooth.driver.GHWDriverCadenceMeter;
import bluetooth.driver.GHWDriverDumbBell;
import bluetooth.driver.GHWDriverEarsetHR;
import bluetooth.driver.GHWDriverHeartRateChestStrap;
import bluetooth.driver.GHWDriverSkippingRope;
import bluetooth.grafici.data.DataSourceHR;

import com.google.gson.Gson;

import database.DayData;

import it.brilavik.golife.GoLifeApplication;
import it.brilavik.golife.R;
import it.brilavik.golife.hardware.GHWDeviceHandle;
import it.brilavik.golife.hardware.GHWDeviceHandleCallback;
import it.brilavik.golife.hardware.GHardwareManager;
import it.brilavik.golife.menu.UserProfile;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Date;
import java.util.HashMap;
import java.util.zip.GZIPOutputStream;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Action2;
import rx.functions.Action3;
import rx.subjects.BehaviorSubject;

import timber.log.Timber;

import utils.Measurements.Distance;
import utils.UnitLocale;
import utils.track.SensorState;
import utils.track.SensorStateReader;

@SuppressWarnings({"WeakerAccess", "UnusedAssignment"})
public class SensorPod implements LocationListener {
	// Log tag. It is not final, but nothing in this class reassigns it.
	private static String                               TAG                                 = "SensorPod";
    // Static and shared by every SensorPod instance. A BehaviorSubject replays the last location
    // it received to each new subscriber, and onLocationChanged pushes every fix here before any
    // filtering.
    public static BehaviorSubject<Location> locationBehaviorSubject=BehaviorSubject.create();
	// The four pairs of bracket constants are speed limits in km/h for intensityFromSpeed. At or
	// below A, intensity is zero; at or above B, speed alone gives full intensity.
	private static final float WALKING_BRACKET_A = 5.0f;
	private static final float WALKING_BRACKET_B = 9.0f;

	private static final float RUNNING_BRACKET_A = 8.0f;
	private static final float RUNNING_BRACKET_B = 25.0f;

	private static final float BIKING_BRACKET_A = 10.0f;
	private static final float BIKING_BRACKET_B = 40.0f;

	private static final float SUP_BRACKET_A = 6.0f;
	private static final float SUP_BRACKET_B = 10.0f;

	// These strings must match exactly what UserProfile.getLivelloFitness returns. Any other value
	// falls into the default case and gets intensity 0.5.
	private static final String FITNESS_LEVEL_ONE = "Beginner";
	private static final String FITNESS_LEVEL_TWO = "Regular";
	private static final String FITNESS_LEVEL_THREE = "ProAthlete";
	// Static values set by openLogForGivenDate so that saveCurrentSensorState can rebuild the same
	// track file name. Until a log has been opened, localTime is null and no tape entry is saved.
	static LocalDate localDate;
	static LocalTime localTime;
	static double randomDouble;
	// The relative track file path last built by saveCurrentSensorState.
	String tape = null;


	// Lazily created singleton. disconnectPod sets it back to null, so the next instance() call
	// builds a fresh pod with all counters reset.
	private static SensorPod _instance = null;

	// The calorie source picked by getCaloriesCalculusMethod. A heart-rate sensor wins over GPS,
	// and GPS wins over elapsed time.
	private enum CaloriesCalculusMethod {
		CaloriesFromTime, CaloriesFromHeartRate, CaloriesFromGPS
	}

	// heart rate chart data
	public DataSourceHR heartRateDataSource = null;
	// The result of the latest DataSourceHR.appendValue call for a heart-rate reading.
	public boolean heartRateChartResult = false;

	private Activity activity;

	private Context context;
	// Always republishes the same mutable currentSensorState object. Subscribers receive one
	// shared reference, not a copy per update.
	private BehaviorSubject<SensorState>                sensorState                         = BehaviorSubject.create();
	// The single state object that every sensor path mutates. All writers lock on it before
	// changing fields and calling onNext.
	private final SensorState                           currentSensorState                  = new SensorState();

	public WorkoutDescriptor workoutChosen = null;
	private UserProfile userProfile = new UserProfile();

	// Set by connectPod. workoutDurationInSeconds reads it without a null check, so connectPod
	// must run before any duration is asked for.
	private Date tWorkoutStarted;
	private Date tWorkoutPaused;
	// Total whole seconds spent paused, added only when the workout resumes.
	// workoutDurationInSeconds subtracts it.
	private long tSecondsPaused;

	// Built by initializeLocationServices. onLocationChanged uses it without a null check, so
	// location services must be set up before fixes arrive.
	private GeoPath gpsPath;
	private boolean isWaitingForUserAction;

	// A label for the calorie method used most recently. It is overwritten by
	// getWorkoutCaloriesConsumption, updateCaloriesWithHrData and updateCaloriesWithGpsData.
	private String metodoUsato = null;

	private String logPath = null;
	private String logFilename = null;
	private DataOutputStream logStream = null;
	// Segment number written with every log record. No code in this class changes it from 1.
	private int logCurrentSegment = 1;

	private boolean gpsUsed = false;
	private LocationManager gpsLocationManager = null;
	// Cleared at the start of every location fix and by any provider status other than AVAILABLE.
	// It is set again only when a fix is accurate enough to append. While it is set, calories
	// follow GPS data.
	private boolean hasGpsDataAcquired = false;
	public boolean isUpdatingLocation = false;
	// Holds either a GnssStatus.Callback (API 24 and up) or a GpsStatus.Listener. It is typed as
	// Object so both kinds fit. A non-null value blocks a second registration.
	private Object gpsStatusCallback = null;

	// Calories accumulated with their fractional part. getWorkoutCaloriesConsumption returns its
	// floor.
	private double caloriesFraction = 0;
	private Date caloriesOffsetDate = null;
	// Despite its name, this holds the epoch time in milliseconds of the previous accepted fix. -1
	// means no earlier fix yet, so the first fix adds no GPS calories.
	private long gpsCaloriesOffsetSeconds = -1;
	// The last whole distance unit (km or mile) that was announced by speech. It prevents the same
	// unit being announced twice.
	private int distanceSerial = 0;
	int currentDistance = 0;

	private Subscription hrSubscription = null;
	private boolean hasHRSensor = false;
	// Running totals used for the time-weighted average heart rate. Each reading adds bpm/60
	// multiplied by the whole seconds since the previous reading.
	private double hrTotalBeats = 0;
	private Date hrOffsetDate = null;
	private long hrTotalSeconds = 0;
	private Date hrChangeZone = null;
	// -1 until the first heart-rate reading. That first reading only records its zone and starts
	// the 30-second announcement timer.
	private int lastHRZone = -1;

	private Subscription bikeCrunkSubscription = null;
	private Subscription bikeWheelSubscription = null;
	private boolean hasBikeSensor = false;
	// Estimated total crank turns and total pedalling minutes. Their ratio gives the average
	// cadence.
	private double bikeTotalCrunkRotations = 0;
	private int bikeCrunkRotationsPerMinute = 0;
	private int bikeAverageCrunkRotationsPerMinute = 0;
	private int bikeWheelRotationsPerMinute = 0;
	private double bikeTotalPedalMinutes=0;
	private Date bikeOffsetDate = null;

	private Subscription skipJumpsSubscription = null;
	private Subscription skipRPMSubscription = null;
	private boolean hasSkipRope = false;
	// -1 until the first jump count arrives. After that it holds the baseline subtracted from the
	// device's running total.
	private int skipRopeOffset = -1;

	private Subscription dumbSubscription = null;
	private boolean hasDumbbell = false;
	// The same baseline scheme as skipRopeOffset, applied to dumbbell move counts.
	private int dumbBellOffset = -1;
	private boolean isConnect=false;

    // Private so that the only way to create a pod is through instance(). The context passed in is
    // the application context.
    private SensorPod(Context context){
    	this.context=context;
	}

	public String getMetodoUsato() {
		return metodoUsato;
	}

	// Because the subject is a BehaviorSubject, a new subscriber at once gets the most recent
	// state, if one has been published. The logging hooks only trace subscription changes.
	Observable<SensorState> getSensorStateObservable() {
		return sensorState.asObservable()
				.doOnSubscribe(() -> Timber.d("Subscribed on SensorPod"))
				.doOnUnsubscribe(() -> Timber.d("Unsubscribed from SensorPod"));
	}

	// This check is not synchronized. Concurrent first calls from different threads could each
	// build a pod.
	public static SensorPod instance() {
		if (_instance == null) {
			_instance = new SensorPod(GoLifeApplication.instance().getApplicationContext());
		}
		return _instance;
    }

    // Starts the session. The start time and the calorie baseline are both set to now, so
    // time-based calories count from this call.
    public void connectPod(){
		isConnect=true;
		tWorkoutStarted = new Date();
		caloriesOffsetDate = new Date();

		// Any change to the set of paired devices calls updateSensorState again, so sensors paired
		// during the workout still get connected.
		LocalBroadcastManager.getInstance(context.getApplicationContext()).registerReceiver(mMessageReceiver,
                new IntentFilter(GHardwareManager.DevicesCollectionChanged));
        // Connects to sensors that are already paired and writes a first snapshot to shared
        // preferences.
        updateSensorState();
	}

    // Undoes connectPod. The steps run in this order: the device receiver, then location updates,
    // then the GNSS/GPS status listener, then each sensor subscription.
    public void disconnectPod(){
    	isConnect=false;
        LocalBroadcastManager.getInstance(context.getApplicationContext()).unregisterReceiver(mMessageReceiver);

        setLocationUpdatesEnabled(false);

        // The callback's type depends on the API level it was registered under, so it is cast back
        // to the matching type before removal.
        if (gpsLocationManager != null && gpsStatusCallback != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                gpsLocationManager.unregisterGnssStatusCallback((GnssStatus.Callback) gpsStatusCallback);
            else
                gpsLocationManager.removeGpsStatusListener((GpsStatus.Listener) gpsStatusCallback);
            gpsStatusCallback = null;
        }

        if(hrSubscription!=null) {
            hrSubscription.unsubscribe();
            hrSubscription=null;
        }
        if(bikeCrunkSubscription!=null) {
            bikeCrunkSubscription.unsubscribe();
            bikeCrunkSubscription=null;
        }
        if(bikeWheelSubscription!=null) {
            bikeWheelSubscription.unsubscribe();
            bikeWheelSubscription=null;
        }
        if(skipJumpsSubscription!=null) {
            skipJumpsSubscription.unsubscribe();
            skipJumpsSubscription=null;
        }
        if(skipRPMSubscription!=null) {
            skipRPMSubscription.unsubscribe();
            skipRPMSubscription=null;
        }
        if(dumbSubscription!=null) {
            dumbSubscription.unsubscribe();
            dumbSubscription=null;
        }

        // Dropping the singleton means the next instance() call starts from zeroed totals and has
        // no workout chosen.
        _instance = null;
    }

    public boolean isSensorPodConnect(){
    	return isConnect;
	}

	// Set when the pod is constructed, not when connectPod runs. It stamps the saved workout's
	// date and chooses the day record.
	private Date startDate=new Date();

	public Date getStartDate() {
		return startDate;
	}

	// Compresses the raw track file into a ".z" file with the same name. It records a mapping
	// through SensorStateReader and returns the original path and name unchanged. Any I/O error
	// goes to the caller.
	public static Pair<String, String> compressPodState(final Context context,
                                                        final String podLogPath, final String podLogFilename) throws IOException {
		File fout = new File(context.getExternalFilesDir(podLogPath), podLogFilename + ".z");

		// Constructs instances of 4 other classes used to make the compression
		File fin = new File(context.getExternalFilesDir(podLogPath), podLogFilename);
		FileInputStream in = new FileInputStream(fin);
		FileOutputStream out = new FileOutputStream(fout);
		DataInputStream dataIn = new DataInputStream(in);
		GZIPOutputStream gzipOut = new GZIPOutputStream(out);

		// The loop copies at most 4096 bytes per pass. It stops when available() reports no bytes
		// or a read returns none, so an empty source gives an empty gzip stream.
		byte []buffer = new byte[4096];
		while(true) {
			// available() gives the number of bytes that can be read without blocking. For a local
			// file this is roughly the remaining length.
			int nMax = dataIn.available();
			if (nMax > 4096)
				nMax = 4096;
			else if (nMax <= 0)
				break;

			int nRead = dataIn.read(buffer, 0, nMax);
			if (nRead <= 0)
				break;
			gzipOut.write(buffer, 0, nRead);
		}

		dataIn.close();
		gzipOut.close();
		out.close();
		in.close();

		File ftmp = File.createTempFile(String.format("temp_%.0f", 1000 * Math.random()),
                ".ctape");
		// The temporary file is deleted only when the JVM exits, not when this method returns.
		ftmp.deleteOnExit();

		FileChannel src = new FileInputStream(ftmp).getChannel();
		FileChannel dest = new FileOutputStream(fin).getChannel();
		dest.transferFrom(src, 0, src.size());

		fin.delete();

		// Records, through SensorStateReader, the link between the compressed file and the
		// temporary file path.
		SensorStateReader.mapSourceToGzip(fout.getAbsolutePath(), ftmp.getAbsolutePath());

		return new Pair<>(podLogPath, podLogFilename);
	}

	// Hands the final state and the track location to the caller. If no log was ever opened, the
	// path and name are empty strings. If compression fails, it returns false and the callback is
	// not invoked.
	public boolean savePodState(Action3<SensorState, String, String> function) {
		String tapePath = "";
		String tapeName = "";
		if (logStream != null) {
			try {
				// The stream is closed before compressing so that every buffered record is on
				// disk.
				logStream.close();

				Pair<String, String> packed = compressPodState(context, logPath, logFilename);
				tapePath = packed.first;
				tapeName = packed.second;
			}
			catch (IOException ex) {
				Timber.e(ex);
				return false;
			}
		}
		// Receives the live currentSensorState object, not a snapshot of it.
		function.call(currentSensorState, tapePath, tapeName);
		return true;
    }

    public WorkoutDescriptor getWorkoutChosen() {
		return workoutChosen;
	}

	// The workout type can be set only once per pod. Later calls return false and keep the first
	// descriptor, until disconnectPod resets the singleton.
	public boolean setWorkoutType(int serialWorkoutType) {
		if (workoutChosen == null) {
			workoutChosen = WorkoutDescriptor.getWorkoutDescriptor(serialWorkoutType);
			return true;
		}
		return false;
	}

	//region device manager
	private boolean						isHRNeeded()				{
        // Each need check returns false until a workout has been chosen. updateSensorState
        // therefore connects nothing before setWorkoutType has run.
        return workoutChosen != null && workoutChosen.isUsesHr();
    }
	public boolean						hasHRSensor()				{ return hasHRSensor; }
	public boolean						hasGpsDataAcquired()		{ return hasGpsDataAcquired; }
	private boolean						isBCNeeded()				{
        return workoutChosen != null && workoutChosen.isUsesCadence();
    }
	private boolean						hasHasBikeSensor()			{ return hasBikeSensor; }
	private boolean						isSkipRopeNeeded()			{
        return workoutChosen != null && workoutChosen.isUsesSkipRope();
    }
	private boolean						hasSkipRope()				{ return hasSkipRope; }
	private boolean						isDumbbellNeeded()			{
        return workoutChosen != null && workoutChosen.isUsesDumbbell();
    }
	private boolean						hasDumbbell()				{ return hasDumbbell; }

	// Location services need an Activity to obtain the LocationManager. They are started here only
	// when the chosen workout uses GPS and they were not set up earlier.
	public void						setActivity(Activity ctivity)					{
        activity = ctivity;

        if (isGpsNeeded() && !hasGpsLocationManager()) {
            if (initializeLocationServices())
                setLocationUpdatesEnabled(true);
        }
    }
	public boolean						isWaitingForUserAction()	{ return isWaitingForUserAction; }
	// Clears the waiting flag and runs the location setup again. No code in this class sets the
	// flag to true.
	public void							resumeAfterUserAction()	{
		isWaitingForUserAction = false;
		initializeLocationServices();
	}
	// Returns false only when the system gives no LocationManager. On success it rebuilds gpsPath,
	// which drops the path collected so far, and marks GPS available in the state.
	private boolean						initializeLocationServices() {
		//LocationManager
		LocationManager lm = (LocationManager)activity.getSystemService(Context.LOCATION_SERVICE);
		gpsLocationManager = lm;
		if (gpsLocationManager == null) {
			return false;
		}
        manageGpsStatusChanged(lm);

        // The GeoPath threshold is 1.0 multiplied by 1000 in metric locales, or by
        // Distance.C_METERS_TO_MILES otherwise.
        float mult = UnitLocale.isMetric(null) ? 1000 : Distance.C_METERS_TO_MILES;
		float threshold = 1.0F;
		gpsPath = new GeoPath(threshold * mult);

		// The lock is held while publishing, so subscribers never see a half-written change from
		// another sensor thread.
		synchronized (currentSensorState) {
			currentSensorState.gpsAvailable = true;
			sensorState.onNext(currentSensorState);
		}

		return true;
	}

    // Registers at most one satellite-status listener, and only if fine or coarse location
    // permission has been granted. If neither is granted, it returns without registering and can
    // be called again later.
    private void manageGpsStatusChanged(LocationManager locationManager) {
        if (ActivityCompat.checkSelfPermission(GoLifeApplication.getContext(),
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED && ActivityCompat
                .checkSelfPermission(GoLifeApplication.getContext(),
                        Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // This guard is what keeps initializeLocationServices, which calls this method again
        // whenever the engine starts, from stacking up listeners.
        if (gpsStatusCallback != null)
            return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            GnssStatus.Callback callback =
                    new GnssStatus.Callback() {

                @Override
                public void onStarted() {
                    super.onStarted();
                    Timber.d("24 onStarted");
                    // Each start of the GNSS engine runs the setup again. That replaces gpsPath
                    // with a new, empty one.
                    initializeLocationServices();
                }

                @Override
                public void onStopped() {
                    super.onStopped();
                    Timber.d("24 onStopped");
                }

                @Override
                public void onSatelliteStatusChanged(GnssStatus status) {
                    super.onSatelliteStatusChanged(status);
                    Timber.d("24 onSatelliteStatusChanged with status %s", status);
                }
            };
            gpsStatusCallback = callback;
            locationManager.registerGnssStatusCallback(callback);

        } else {
            GpsStatus.Listener listener = new GpsStatus.Listener() {
                public void onGpsStatusChanged(int event) {
                    switch (event) {
                        case GpsStatus.GPS_EVENT_STARTED:
                            Timber.d("18 Event Started");
                            // The pre-API-24 path does the same as onStarted above: a start event
                            // rebuilds the location setup.
                            initializeLocationServices();
                            break;
                        case GpsStatus.GPS_EVENT_STOPPED:
                            Timber.d("18 Event Stopped");
                            break;
                    }
                }
            };
            gpsStatusCallback = listener;
            locationManager.addGpsStatusListener(listener);
        }
    }


    public boolean hasGpsLocationManager() {
		return (gpsLocationManager != null);
	}
	// Does nothing if the workout has no GPS use or the manager is missing. Otherwise it acts only
	// when the requested state differs from isUpdatingLocation, so repeated calls are harmless.
	private void						setLocationUpdatesEnabled(boolean enabled)	{
		if (!isGpsNeeded())
			return;
		if (gpsLocationManager == null)
            return;

		// The flag is updated before the permission check. If permission is missing, it reads true
		// even though no updates were requested.
		if (enabled != isUpdatingLocation) {
			isUpdatingLocation = enabled;
			if (enabled){
                if (ActivityCompat.checkSelfPermission(GoLifeApplication.getContext(),
                        Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED && ActivityCompat
                        .checkSelfPermission(GoLifeApplication.getContext(),
                                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
				// Requests GPS-provider fixes at most every 1000 ms and only after at least 1
				// metre of movement, delivered to onLocationChanged.
				gpsLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
						1000, 1, this);
			}
			else
				gpsLocationManager.removeUpdates(this);
		}
	}
	//endregion device manage

	//region LocationListener
    public void 						onLocationChanged(Location location) {
		// Fixes that arrive while the pod is disconnected are only logged here. No state changes
		// for them.
		Timber.d("lat: %s  long: %s  acc: %s", location.getLatitude(), location.getLongitude(), location.getAccuracy());
		if(isConnect) {

			// Cleared on every fix so that only an accurate fix keeps GPS as the calorie source.
			hasGpsDataAcquired = false;
			boolean appended = false;
			GeoAddedSegment segment = null;
			// Every fix is published here, including inaccurate or zero-coordinate ones.
			locationBehaviorSubject.onNext(location);
			// A fix with latitude or longitude exactly 0 is treated as invalid. Nothing is
			// published for it and no log record is written.
			if ((location.getLatitude() != 0) && (location.getLongitude() != 0)) {
				// Only fixes with a reported accuracy above 0 and no worse than 20 metres are
				// offered to the path. A fix of, say, 35 m is treated as not appended.
				if (location.getAccuracy() > 0 && location.getAccuracy() <= 20) {
					segment = gpsPath.appendLocationGeoAddedSegment(location);
					appended = (segment != null);
					gpsUsed = true;
					hasGpsDataAcquired = true;
				}

				// A fix that was rejected or not appended means standing still. Current and split
				// speed are zeroed, a record is logged, and the method returns before any calorie
				// or distance update.
				if (!appended) {
					// location ignored, consider ...
					synchronized (currentSensorState) {
						currentSensorState.gpsLocation = location;
						currentSensorState.gpsIsMoving = false;
						currentSensorState.gpsCurrentSpeed.setKmsPerHour(0);
						currentSensorState.gpsSplitSpeed.setKmsPerHour(0);
						sensorState.onNext(currentSensorState);
					}
					logWrite();
					return;
				}

				// Distance, speed and calories are updated only once the path has some distance.
				// Until then, an appended fix only gets published and logged.
				if (gpsPath.getTotalDistance() > 0) {
					synchronized (currentSensorState) {
						currentSensorState.gpsLocation = location;
						currentSensorState.gpsIsMoving = true;

						// Distance grows by the straight-line metres between this fix and the one
						// before it in the path.
						Location penulimate = gpsPath.getPenultimateLocation();
						if (penulimate != null) {
							currentSensorState.gpsDistance.addMeters(location.distanceTo(penulimate));
                        }
						// An altitude of exactly 0 counts as "no altitude". Only a positive climb
						// from the segment adds to the elevation gain, and only positive altitudes
						// feed the max/min.
						if (location.getAltitude() != 0) {
							if (gpsPath.getLatestAltimetryReferencePoint() != null) {
                                double alt = segment.getAltitude();
                                if (alt > 0.0) {
                                    currentSensorState.gpsElevationGain.addMeters((float) alt);
                                }
							}
							currentSensorState.gpsAltitude.setMeters((float)location.getAltitude());
							if (currentSensorState.gpsAltitude.getMeters() > 0) {
								currentSensorState.gpsAltitudeMax.setIfMore(currentSensorState.gpsAltitude);
								currentSensorState.gpsAltitudeMin.setIfLess(currentSensorState.gpsAltitude);
                            }
						}

						// Current speed comes from the path, in km/h. It is then used by the
						// max/min tracking below and by the GPS calorie formula.
						currentSensorState.gpsCurrentSpeed.setKmsPerHour(gpsPath.getCurrentSpeed());
						if (currentSensorState.gpsCurrentSpeed.getKmsPerHour() > 0 && currentSensorState.gpsCurrentSpeed.getKmsPerHour() < 150) {
                            // ignore too high speed numbers
                            currentSensorState.gpsSpeedMax.setIfMore(currentSensorState.gpsCurrentSpeed);
							currentSensorState.gpsSpeedMin.setIfLess(currentSensorState.gpsCurrentSpeed);
                        }

						Location firstLocation = gpsPath.getOldestLocation();
						if (firstLocation != null) {
                            // The split speed is the path distance over the time since the oldest
                            // location in the path. For example, 500 over 120 s gives 500 × 30 =
                            // 15000, then ÷ 1000 = 15.
                            long secondsPassed = (location.getTime() - firstLocation.getTime()) / 1000;
                            float segmentDistance = gpsPath.getTotalDistance();
                            float totalSplitPerHour = segmentDistance * (3600.0F / secondsPassed);
							currentSensorState.gpsSplitSpeed.setKmsPerHour(totalSplitPerHour / 1000.0F);
                        }

						// getSlopeRun returns false when the path cannot give a slope. Otherwise
						// the gradient is set to the rise over the run, as a percentage.
						if (!gpsPath.getSlopeRun((rise, run) -> currentSensorState.gpsGradient = rise / run * 100.0F)) {
							// no slope available: flat gradient
							currentSensorState.gpsGradient = 0;
                        }

						// The average speed is the path's total distance scaled by 3600 over its
						// total duration. It is skipped while either value is zero.
						if (gpsPath.getTotalDistance() > 0 && gpsPath.getTotalDuration() > 0) {
                            currentSensorState.gpsAvgSpeed.setKmsPerHour(
									gpsPath.getTotalDistance() * (3600.0F / gpsPath.getTotalDuration()));
                        }

						// GPS calories are charged for the time since the previous accepted fix.
						// For example, fixes at 10000 ms and 12000 ms give 2 seconds.
						if (gpsCaloriesOffsetSeconds != -1) {
							double deltaSeconds = ((double) (location.getTime() - gpsCaloriesOffsetSeconds)) / 1000;
							// After a resume, caloriesOffsetDate is later than the last fix. The
							// interval is then measured from the resume instead, so paused time is
							// not charged.
							if (caloriesOffsetDate != null && caloriesOffsetDate.getTime() > gpsCaloriesOffsetSeconds)
								deltaSeconds = ((double) (location.getTime() - caloriesOffsetDate.getTime())) / 1000;
							updateCaloriesWithGpsData(currentSensorState.gpsGradient, deltaSeconds);
						}
						// Recorded for every fix that reaches this point, so the next fix measures
						// its interval from here.
						gpsCaloriesOffsetSeconds = location.getTime();
					}

					// These values are read outside the lock and converted to the user's units.
					// They are used only for the spoken summary.
					float distance = !UnitLocale.isMetric(null) ? currentSensorState.gpsDistance.getMiles() : currentSensorState.gpsDistance.getKm();
					float avgSpeed = (float) (!UnitLocale.isMetric(null) ? currentSensorState.gpsAvgSpeed.getMilesPerHour() : currentSensorState.gpsAvgSpeed.getKmsPerHour());
					float pace = !UnitLocale.isMetric(null) ? currentSensorState.gpsSplitSpeed.minutesPerMile() : currentSensorState.gpsSplitSpeed.minutesPerKm();
					String minutsec = currentSensorState.gpsSplitSpeed.getLocalizedPace();
					long time = instance().workoutDurationInSeconds();

					// Speech is sent only when the user has enabled the audio guide, and only once
					// for each new whole km or mile. For example, going from 0.9 to 1.2 km
					// announces once, at 1.
					if (userProfile.getAudioGuidePreference(context)) {
						if (UnitLocale.getDefault() == UnitLocale.Imperial)
							currentDistance = (int) currentSensorState.gpsDistance.getMiles();
						else
							currentDistance = (int) currentSensorState.gpsDistance.getKm();

						// currentDistance is truncated to an integer, so one announcement fires
						// per whole unit crossed.
						if (currentDistance > 0 && (currentDistance > distanceSerial)) {
							distanceSerial = currentDistance;
							String buildMessage;
							// walking and running activities announce the pace instead of the speeds
							if (instance().getWorkoutChosen().getAid() == 25 || instance().getWorkoutChosen().getAid() == 18 || instance().getWorkoutChosen().getAid() == 19 || instance().getWorkoutChosen().getAid() == 32)
								buildMessage = buildMessage(distance, time, minutsec);
							else
								buildMessage = buildMessage(distance, time, avgSpeed, pace);
							// The summary goes out as an app-scoped broadcast with the action
							// "textToSpeech". The text travels in the "StringToSpeech" extra.
							Intent intent = new Intent().setPackage(GoLifeApplication.getContext().getPackageName());
							intent.setAction("textToSpeech");
							intent.putExtra("StringToSpeech", buildMessage);
							context.sendBroadcast(intent);
						}
					}
				}


				// Publishes the state for appended fixes, whether or not the path has distance
				// yet.
				sensorState.onNext(currentSensorState);
			}
			// Each valid fix, appended or not, writes one log record. That record also brings
			// time-based calories up to date.
			logWrite();
		}
    }

    // Any status other than AVAILABLE drops GPS as the calorie source until the next accurate fix.
    public void 						onStatusChanged(String provider, int status, Bundle extras) {
		if (status != LocationProvider.AVAILABLE)
			hasGpsDataAcquired = false;
    }

    // Builds the spoken summary: distance, then hours, minutes and seconds, then average speed and
    // split speed. It picks miles or kilometres by locale, and the text is ended with ", ".
    private String buildMessage(float distance, long time, float avgSpeed, float splitSpeed) {
		StringBuilder builder = new StringBuilder();
		/*Miglia*/
		if (!UnitLocale.isMetric(null)) {
			String distanceName;
			builder.append(context.getString(R.string.tts_workout_distance));
			// Singular or plural units are chosen by a threshold: values of 2 or more use the
			// plural, so 1.5 reads with the singular word.
			if (distance >= 2)
				distanceName = context.getString(R.string.tts_workout_distance_miles);
			else
				distanceName = context.getString(R.string.tts_workout_distance_mile);

            builder.append(String.format("%.1f %s", distance, distanceName));
			builder.append(", ");
			builder.append(context.getString(R.string.tts_workout_time));


			// The duration is split into parts. For example, 3725 s gives 1 hour, 2 minutes and 5
			// seconds.
			long hours = time / 3600;
			String hourName;
			if (hours >= 2)
				hourName = context.getString(R.string.tts_workout_time_hours);
			else
				hourName = context.getString(R.string.tts_workout_time_hour);
			// A zero part is left out, but its ", " separator is still appended.
			if (hours > 0)
                builder.append(String.format("%d %s", hours, hourName));

			builder.append(", ");
			long minutes = (time % 3600) / 60;
			String minuteName;
			if (minutes >= 2)
				minuteName = context.getString(R.string.tts_workout_time_minutes);
			else
				minuteName = context.getString(R.string.tts_workout_time_minute);
			if (minutes > 0)
                builder.append(String.format("%d %s", minutes, minuteName));

			builder.append(", ");
			long seconds = time % 60;
			String secondName;
			// Seconds switch to the plural above 1, which matches the ≥ 2 rule used for the
			// whole-number parts.
			if (seconds > 1)
				secondName = context.getString(R.string.tts_workout_time_seconds);
			else
				secondName = context.getString(R.string.tts_workout_time_second);
			if (seconds > 0)
                builder.append(String.format("%d %s", seconds, secondName));


			builder.append(", ");
			builder.append(context.getString(R.string.tts_workout_avg_speed));
			String avgSpeedName;
			if (avgSpeed >= 2)
				avgSpeedName = context.getString(R.string.tts_workout_miles_per_hour);
			else
				avgSpeedName = context.getString(R.string.tts_workout_mile_per_hour);
            builder.append(String.format("%.1f %s", avgSpeed, avgSpeedName));

			builder.append(", ");
			builder.append(context.getString(R.string.tts_workout_split_speed));
			String splitSpeedName;
			if (splitSpeed >= 2)
				splitSpeedName = context.getString(R.string.tts_workout_miles_per_hour);
			else
				splitSpeedName = context.getString(R.string.tts_workout_mile_per_hour);

            builder.append(String.format("%.1f %s", splitSpeed, splitSpeedName));

			builder.append(", ");
		} else {
			String distanceName;
			builder.append(context.getString(R.string.tts_workout_distance));
			if (distance >= 2)
				distanceName = context.getString(R.string.tts_workout_distance_kilometers);
			else
				distanceName = context.getString(R.string.tts_workout_distance_kilometer);

            builder.append(String.format("%.1f %s", distance, distanceName));
			builder.append(", ");
			builder.append(context.getString(R.string.tts_workout_time));

			long hours=time/3600;
			String hourName;
			if (hours >= 2)
				hourName = context.getString(R.string.tts_workout_time_hours);
			else
				hourName = context.getString(R.string.tts_workout_time_hour);
			if (hours > 0)
                builder.append(String.format("%d %s", hours, hourName));

			builder.append(", ");
			long minutes=(time%3600)/60;
			String minuteName;
			if (minutes >= 2)
				minuteName = context.getString(R.string.tts_workout_time_minutes);
			else
				minuteName = context.getString(R.string.tts_workout_time_minute);
			if (minutes > 0)
                builder.append(String.format("%d %s", minutes, minuteName));

			builder.append(", ");
			long seconds=time%60;
			String secondName;
			if (seconds > 1)
				secondName = context.getString(R.string.tts_workout_time_seconds);
			else
				secondName = context.getString(R.string.tts_workout_time_second);
			if (seconds > 0)
                builder.append(String.format("%d %s", seconds, secondName));

			builder.append(", ");
			builder.append(context.getString(R.string.tts_workout_avg_speed));
			String avgSpeedName;
			if (avgSpeed >= 2)
				avgSpeedName = context.getString(R.string.tts_workout_kilometers_per_hour);
			else
				avgSpeedName = context.getString(R.string.tts_workout_kilometer_per_hour);
            builder.append(String.format("%.1f %s", avgSpeed, avgSpeedName));
			builder.append(", ");
			builder.append(context.getString(R.string.tts_workout_split_speed));
			String splitSpeedName;
			if (splitSpeed >= 2)
				splitSpeedName = context.getString(R.string.tts_workout_kilometers_per_hour);
			else
				splitSpeedName = context.getString(R.string.tts_workout_kilometer_per_hour);

            builder.append(String.format("%.1f %s", splitSpeed, splitSpeedName));
			builder.append(", ");

		}

		return builder.toString();
	}
	// The pace variant, used for the walking and running activity ids. It speaks the localized
	// pace string instead of the two speeds.
	private String buildMessage(float distance,long time,String minuteKm) {
		StringBuilder builder = new StringBuilder();
		/*Miglia*/
		if(!UnitLocale.isMetric(null)) {
			String distanceName;
			builder.append(context.getString(R.string.tts_workout_distance));
			if(distance>=2)
				distanceName= context.getString(R.string.tts_workout_distance_miles);
			else
				distanceName= context.getString(R.string.tts_workout_distance_mile);

            builder.append(String.format("%.1f %s", distance, distanceName));
			builder.append(", ");
			builder.append(context.getString(R.string.tts_workout_time));


			long hours=time/3600;
			String hourName;
			if(hours>=2)
				hourName=context.getString(R.string.tts_workout_time_hours);
			else
				hourName=context.getString(R.string.tts_workout_time_hour);
			if(hours>0)
                builder.append(String.format("%d %s", hours, hourName));

			builder.append(", ");
			long minutes=(time%3600)/60;
			String minuteName;
			if(minutes>=2)
				minuteName=context.getString(R.string.tts_workout_time_minutes);
			else
				minuteName=context.getString(R.string.tts_workout_time_minute);
			if(minutes>0)
                builder.append(String.format("%d %s", minutes, minuteName));

			builder.append(", ");
			long seconds=time%60;
			String secondName;
			if(seconds>1)
				secondName=context.getString(R.string.tts_workout_time_seconds);
			else
				secondName=context.getString(R.string.tts_workout_time_second);
			if(seconds>0)
                builder.append(String.format("%d %s", seconds, secondName));


			builder.append(", ");
			builder.append(context.getString(R.string.tts_workout_split_speed));
            // The pace string is appended exactly as it is, with no unit word added.
            builder.append(minuteKm);
			builder.append(", ");

        } else{
			String distanceName;
			builder.append(context.getString(R.string.tts_workout_distance));
			if(distance>=2)
				distanceName= context.getString(R.string.tts_workout_distance_kilometers);
			else
				distanceName= context.getString(R.string.tts_workout_distance_kilometer);

            builder.append(String.format("%.1f %s", distance, distanceName));
			builder.append(", ");
			builder.append(context.getString(R.string.tts_workout_time));

			long hours=time/3600;
			String hourName;
			if(hours>=2)
				hourName=context.getString(R.string.tts_workout_time_hours);
			else
				hourName=context.getString(R.string.tts_workout_time_hour);
			if(hours>0)
                builder.append(String.format("%d %s", hours, hourName));

			builder.append(", ");
			long minutes=(time%3600)/60;
			String minuteName;
			if(minutes>=2)
				minuteName=context.getString(R.string.tts_workout_time_minutes);
			else
				minuteName=context.getString(R.string.tts_workout_time_minute);
			if(minutes>0)
                builder.append(String.format("%d %s", minutes, minuteName));

			builder.append(", ");
			long seconds=time%60;
			String secondName;
			if(seconds>1)
				secondName=context.getString(R.string.tts_workout_time_seconds);
			else
				secondName=context.getString(R.string.tts_workout_time_second);
			if(seconds>0)
                builder.append(String.format("%d %s", seconds, secondName));

			builder.append(", ");
			builder.append(context.getString(R.string.tts_workout_split_speed));
            builder.append(minuteKm);
            builder.append(", ");
		}

		return builder.toString();
	}

	// Provider enable and disable events are not acted on.
	@Override
	public void onProviderEnabled(String provider) {}
	@Override
	public void onProviderDisabled(String provider) {}
	//endregion

	//region gps
	public boolean						isGpsNeeded()		{
        // Also gates setLocationUpdatesEnabled and setActivity, so a workout with no GPS use never
        // starts location updates.
        return (workoutChosen != null) && (workoutChosen.isUsesGps());
    }
	public boolean						isGpsUsed()			{ return gpsUsed; }
	//endregion

	//region Calories
	public void							updateTimeAfterResume(Date offsetDate) {
		// Lets a caller restart time-based and GPS calorie counting from a given moment.
		caloriesOffsetDate = offsetDate;
	}
	// Returns the live shared object. Readers on other threads should lock on it as the writers
	// do.
	public SensorState getActualSensorState(){
		return currentSensorState;
	}

	//region Intensity methods
	private static float intensityFromSpeed(float speed, float gradient, float bracketStart, float bracketLimit) {
		// Speed normalization
		final float normalizedSpeed;
		// Speed at or below the bracket start gives zero intensity. Speed at or above the limit
		// gives 1.
		if (speed <= bracketStart) {
			normalizedSpeed = 0;
		} else if (speed >= bracketStart && speed < bracketLimit) {
			final float deltaSpeed = (speed - bracketStart);
			final float bracketWidth = (bracketLimit - bracketStart);
			// deltaSpeed/√deltaSpeed equals √deltaSpeed. For walking at 7 km/h, this is √2 ≈ 1.414
			// over 0.75 × 4/√4 = 1.5, which gives about 0.943.
			normalizedSpeed = (deltaSpeed / (float) Math.sqrt(deltaSpeed)) / (0.75f * bracketWidth / (float) Math.sqrt(bracketWidth));
		} else {
			normalizedSpeed = 1;
		}

		// Gradient normalization
		final float normalizedGradient;
		// A downhill gradient divides the speed factor and an uphill one multiplies it. For
		// example, 0.943 at −5% gives 0.943/1.5 ≈ 0.629, while at +5% it gives about 1.414 and is
		// then capped at 1.
		if (gradient < 0) {
			normalizedGradient = (float) (normalizedSpeed / (gradient * -1.0 / 10.0 + 1.0));
		} else {
			normalizedGradient = normalizedSpeed * (1 + (gradient / 10.0f));
		}

		// Intensity computation
		final float intensity = (normalizedGradient >= 1) ? 1 : normalizedGradient;

		return intensity;
	}

	// Activity ids 18, 19 and 32 use the walking brackets, 25 the running ones, 23, 24, 37 and 46
	// the biking ones, and 85 the SUP ones. Any other id ignores speed and gradient and takes
	// intensity from the stored fitness level.
	public static float getCaloriesIntensityWithActivityAid(UserProfile sUserProfile, Context context, int activityAid, float speed, float gradient) {

		final float intensity;
		// The result is always between 0 and 1. It is passed on as the intensity argument of
		// caloriesForTimeWithIntensity.
		switch (activityAid) {
			case 18:
			case 19:
			case 32:
				intensity = intensityFromSpeed(speed, gradient, WALKING_BRACKET_A, WALKING_BRACKET_B);
				break;
			case 25:
				intensity = intensityFromSpeed(speed, gradient, RUNNING_BRACKET_A, RUNNING_BRACKET_B);
				break;
			case 23:
			case 24:
			case 37:
			case 46:
				intensity = intensityFromSpeed(speed, gradient, BIKING_BRACKET_A, BIKING_BRACKET_B);
				break;
			case 85:
				intensity = intensityFromSpeed(speed, gradient, SUP_BRACKET_A, SUP_BRACKET_B);
				break;
			default:
				// A switch on a String throws NullPointerException if getLivelloFitness returns
				// null.
				final String fitnessLevel = sUserProfile.getLivelloFitness(context);
				switch (fitnessLevel) {
					case FITNESS_LEVEL_ONE:
						intensity = 0.0f;
						break;
					case FITNESS_LEVEL_TWO:
						intensity = 0.5f;
						break;
					case FITNESS_LEVEL_THREE:
						intensity = 1.0f;
						break;
					default:
						intensity = 0.5f;
				}
				break;
		}

		return intensity;
	}

	// Converts per-minute calories at the speed-based intensity into the amount for deltaSeconds.
	// For example, 30 s at K kcal/min adds 0.5 × K.
	public static double calculateCaloriesFractionWithSpeed(UserProfile sUserProfile, Context context,
			int activityAid, float gradient, double deltaSeconds, double speed) {

		final float intensity = getCaloriesIntensityWithActivityAid(sUserProfile, context, activityAid, (float) speed, gradient);
		// The speed argument 1 asks for one minute's worth, which the next line scales by the
		// elapsed minutes.
		final double kCalories = sUserProfile.caloriesForTimeWithIntensity(1,
				intensity, activityAid);

		// A negative deltaSeconds would give a negative amount. The GPS caller only calls this for
		// positive intervals.
		return (deltaSeconds / 60.0) * kCalories;
	}
	//endregion

	private void updateCaloriesWithHrData(short hr) {
		// Each heart-rate reading adds calories for the time since the previous calorie update,
		// using the rate of this reading.
		metodoUsato = "heart rate";
		Date current = new Date();
		// Calories
		if (caloriesOffsetDate != null) {
			// For example, 600 kcal/h is 10 kcal/min, so 30 s since the offset adds 5 kcal. With
			// no offset, such as right after a pause, nothing is added.
			float kcalPerHour = userProfile.caloriesForHrPerHour(hr);
			float kcalMinute = kcalPerHour / 60;
			caloriesFraction += (kcalMinute * ((current.getTime() - caloriesOffsetDate.getTime()) / 1000.0 / 60.0));
        }
		// The offset is moved forward even when it was null, so counting restarts from this
		// reading.
		caloriesOffsetDate = current;

		// HeartRate
		synchronized (currentSensorState) {
			currentSensorState.heartRateCurrent = hr;
			// heartRateMin only drops below its starting value. If that starting value is 0, no
			// real reading ever lowers it.
			currentSensorState.heartRateMax = (hr > currentSensorState.heartRateMax) ? hr : currentSensorState.heartRateMax;
			currentSensorState.heartRateMin = (hr < currentSensorState.heartRateMin) ? hr : currentSensorState.heartRateMin;
			if (hrOffsetDate != null) {
				// The interval is whole seconds. Readings less than a second apart add no time and
				// no beats, and the average keeps its old value.
				long deltaTime = ((current.getTime() - hrOffsetDate.getTime())/1000);
				double beats = (((double) hr) / 60.0) * ((double) deltaTime);
				hrTotalSeconds +=  deltaTime;
				hrTotalBeats += beats;
				// The average is total beats over total minutes. For example, 120 bpm for 30 s
				// adds 60 beats over 0.5 min.
				currentSensorState.heartRateAverage = (short) Math.round(hrTotalBeats/(((double)hrTotalSeconds)/60.0));
            }
			hrOffsetDate = current;
			currentSensorState.heartRateAvailable = true;

			sensorState.onNext(currentSensorState);
		}

		// The HR path writes a log record only when no LocationManager exists. Otherwise GPS fixes
		// drive the logging.
		if (!hasGpsLocationManager())
			logWrite();
	}

	// Adds calories only when GPS is the selected method and the interval is positive. It is
	// called from inside onLocationChanged while the state lock is held.
	private void updateCaloriesWithGpsData(float gradient, double deltaSeconds) {
		Date current = new Date();
		CaloriesCalculusMethod calculusMethod = getCaloriesCalculusMethod();
		// With a heart-rate sensor present, GPS fixes add no calories here, because the HR path
		// accounts for them.
		if (calculusMethod == CaloriesCalculusMethod.CaloriesFromGPS) {
			metodoUsato = "Gps";
			if (deltaSeconds > 0) {


                int activityAid = getWorkoutChosen().getAid();
				caloriesFraction += calculateCaloriesFractionWithSpeed(userProfile, context,
						activityAid, gradient, deltaSeconds, currentSensorState.gpsCurrentSpeed.getKmsPerHour());
			}
		}
	}

	// Brings time-based calories up to date when time is the active method, then returns the whole
	// kcal accumulated by every method. It is called on each log write and when pausing.
	public int getWorkoutCaloriesConsumption() {
		metodoUsato="Time esterno";
		Date current = new Date();
		CaloriesCalculusMethod calculusMethod = getCaloriesCalculusMethod();
		// For the heart-rate and GPS methods, this only reports the total and leaves
		// caloriesOffsetDate untouched.
		if (calculusMethod == CaloriesCalculusMethod.CaloriesFromTime) {
			metodoUsato="Time interno";
			if (caloriesOffsetDate != null) {
				// A null offset, as during a pause, adds nothing. The offset is then set to now,
				// so the next call counts from here.
				long deltaSeconds = ((current.getTime() - caloriesOffsetDate.getTime()) / 1000);

				float intensity;

				final String fitnessLevel = userProfile.getLivelloFitness(context);

				switch (fitnessLevel) {
					case FITNESS_LEVEL_ONE:
						intensity = 0.0f;
						break;
					case FITNESS_LEVEL_TWO:
						intensity = 0.5f;
						break;
					case FITNESS_LEVEL_THREE:
						intensity = 1.0f;
						break;
					default:
						intensity = 0.5f;
				}

				int speed = 1;
				// This overload takes the workout descriptor rather than an activity id, and the
				// result is treated as kcal per minute.
				double kCalories = userProfile.caloriesForTimeWithIntensity(speed, intensity, getWorkoutChosen());
				caloriesFraction += kCalories * (((double)deltaSeconds) / 60.0);

            }
			Timber.d("Calories consumption updated based on time");
			caloriesOffsetDate = current;
        }

		// Rounds down the accumulated calories. For example, 12.9 is reported as 12.
		return (int)Math.floor(caloriesFraction);
    }

	// Heart rate wins whenever a heart-rate sensor is flagged, even before its first reading. GPS
	// is used only while the latest fix was accurate.
	private CaloriesCalculusMethod getCaloriesCalculusMethod() {
		CaloriesCalculusMethod calculusMethod = CaloriesCalculusMethod.CaloriesFromTime;
		if (hasHRSensor())
			calculusMethod = CaloriesCalculusMethod.CaloriesFromHeartRate;
		else if (hasGpsDataAcquired())
			calculusMethod = CaloriesCalculusMethod.CaloriesFromGPS;

		return calculusMethod;
	}
	//endregion


	private void updateSensorState() {
		// Scans the paired devices and starts a connection for each sensor type the workout needs.
		// At most one connection per type is started, and the flag is set before connecting so
		// later handles and broadcasts skip that type.
		GHardwareManager m = GHardwareManager.instance();
		if (m == null)
			return;

		//region heart rate monitor
		for (GHWDeviceHandle handle : m.getDevicesPaired()) {
			if (isHRNeeded() && (handle.getDriverClass().equals(GHWDriverHeartRateChestStrap.class) || handle.getDriverClass().equals(GHWDriverEarsetHR.class)) && !hasHRSensor()) {
				// try and establish connection with the device, then collect marshalled data
				hasHRSensor = true;

				// A new chart source is created for each heart-rate connection attempt.
				heartRateDataSource = new DataSourceHR();
				handle.connectDevice(context.getApplicationContext(), new GHWDeviceHandleCallback() {
					@Override
					public void onDeviceConnected(GHWDeviceHandle handle) {
						// Both supported heart-rate driver classes are handled through the
						// chest-strap type.
						final GHWDriverHeartRateChestStrap instance = (GHWDriverHeartRateChestStrap) handle.connectedDriver();
						hrSubscription = instance.getHeartRateFrequencyObservable().subscribe(
								new Action1<Short>() {
									@Override
									public void call(Short freq) {
                                        // While paused, readings are dropped entirely: no
                                        // calories, average, chart point or zone change.
                                        if(!hrPause) {
                                            updateCaloriesWithHrData(freq);

                                            heartRateChartResult = heartRateDataSource.appendValue(freq, workoutDurationInSeconds());

                                            // Zone changes are spoken only after the first zone is
                                            // known. A change is announced only if at least 30 s
                                            // have passed since the previous change, yet the timer
                                            // restarts on every change, announced or not.
                                            int z = getHeartRateZone(freq);
                                            if (z != lastHRZone) {
                                                // Nothing is spoken for the first reading. It only
                                                // records its zone and starts the timer.
                                                if (lastHRZone != -1) {
                                                    lastHRZone = z;
                                                    if (hrChangeZone != null) {
                                                        Date current = new Date();
                                                        final long delta = current.getTime() - hrChangeZone.getTime();
                                                        // announce the new zone at most every 30 seconds
                                                        if (delta >= 30000) {
                                                            String recoverText = getHrZoneName(z) + ", " + context.getString(R.string.tts_workout_hr_avg) + String.valueOf(currentSensorState.heartRateAverage) + context.getString(R.string.tts_workout_hr_bits);

                                                            Intent intent = new Intent().setPackage(GoLifeApplication.getContext().getPackageName());
                                                            intent.setAction("textToSpeech");
                                                            intent.putExtra("StringToSpeech", recoverText);
                                                            context.sendBroadcast(intent);

                                                        }
                                                        // Reset on every zone change, so quick
                                                        // back-and-forth changes keep holding the next
                                                        // announcement back.
                                                        hrChangeZone = current;
                                                    }
                                                } else {
                                                    lastHRZone = z;
                                                    hrChangeZone = new Date();
                                                }
                                            }
                                        }
									}
								},
								new Action1<Throwable>() {
									@Override
									public void call(Throwable throwable) {
										Timber.e(Log.getStackTraceString(throwable));
									}
								}
						);
					}

					@Override
					public void onDeviceDisconnected(GHWDeviceHandle handle) {
						// Clearing the flag lets a later device-change broadcast try the
						// connection again.
						hasHRSensor = false;

						if (hrSubscription != null) {
							hrSubscription.unsubscribe();
							hrSubscription = null;
						}

						synchronized (currentSensorState) {
							currentSensorState.heartRateAvailable = false;
							sensorState.onNext(currentSensorState);
						}
					}

					@Override
					public void onDeviceConnectionError(GHWDeviceHandle handle) {
						hasHRSensor = false;

						if (hrSubscription != null) {
							hrSubscription.unsubscribe();
							hrSubscription = null;
						}
						synchronized (currentSensorState) {
							currentSensorState.heartRateAvailable = false;
							sensorState.onNext(currentSensorState);
						}
					}
				});
			}
			//endregion


			//region bike cadence monitor
			if (isBCNeeded() && handle.getDriverClass().equals(GHWDriverCadenceMeter.class) && !hasHasBikeSensor()) {
				// The cadence sensor gives two streams: crank turns per minute, which also feed
				// the average, and wheel turns per minute, which are only published.
				hasBikeSensor = true;
				handle.connectDevice(context.getApplicationContext(), new GHWDeviceHandleCallback() {
					@Override
					public void onDeviceConnected(GHWDeviceHandle handle) {
						final GHWDriverCadenceMeter instance = (GHWDriverCadenceMeter) handle.connectedDriver();
						bikeCrunkSubscription = instance.getNumberOfPedalRotationsObservable().subscribe(
								new Action1<Integer>() {
									@Override
									public void call(Integer crunkRotations) {
                                        bikeCrunkRotationsPerMinute  = crunkRotations;
                                        Timber.d("bikeCrunkRotationsPerMinute : %s",crunkRotations);
                                        Date current = new Date();
                                        if(bikeOffsetDate != null) {
                                            // Rotations are integrated from the rate. For example,
                                            // 90 rpm over 2 s adds 3 turns and 1/30 minute, so the
                                            // average stays at 90.
                                            double deltaSeconds = ((current.getTime() - bikeOffsetDate.getTime()))/1000.0;
                                            bikeTotalCrunkRotations += (((double)bikeCrunkRotationsPerMinute)/60.0) * deltaSeconds;
                                            bikeTotalPedalMinutes +=deltaSeconds/60.0;
                                            Timber.d("divisione : %s", bikeTotalCrunkRotations/bikeTotalPedalMinutes);
                                            // The ratio is truncated to an int before rounding, so
                                            // Math.round has no effect here.
                                            bikeAverageCrunkRotationsPerMinute= Math.round((int) (bikeTotalCrunkRotations/bikeTotalPedalMinutes));
                                        }
                                        bikeOffsetDate = current;

                                        synchronized(currentSensorState) {
                                            currentSensorState.bikeAvailable = true;
                                            currentSensorState.bikeCrunkRotationsPerMinute = bikeCrunkRotationsPerMinute;
                                            currentSensorState.bikeAverageCrunkRotationsPerMinute = bikeAverageCrunkRotationsPerMinute;
                                            Timber.d("bikeAverageCrunkRotationsPerMinute -> %s"
                                                            + " , bikeTotalCrunkRotations -> %s"
                                                            + ", bikeTotalPedalMinutes -> %s",
                                                    bikeAverageCrunkRotationsPerMinute,
                                                    bikeTotalCrunkRotations,
                                                    bikeTotalPedalMinutes);
                                            sensorState.onNext(currentSensorState);
                                        }
									}
								},
								new Action1<Throwable>() {
									@Override
									public void call(Throwable throwable) {
										Timber.e(Log.getStackTraceString(throwable));
									}
								}
						);
						// Wheel readings overwrite the current wheel rate and publish it. There is
						// no averaging.
						bikeWheelSubscription = instance.getNumberOfWheelRotationsObservable().subscribe(
								new Action1<Integer>() {
									@Override
									public void call(Integer wheelRotations) {
										synchronized(currentSensorState) {

                                            currentSensorState.bikeAvailable = true;
                                            currentSensorState.bikeWheelRotationsPerMinute = wheelRotations;

                                            sensorState.onNext(currentSensorState);
                                            Timber.d("bikeWheelRotationsPerMinute : %s",wheelRotations);
                                        }
                                    }
								},
								new Action1<Throwable>() {
									@Override
									public void call(Throwable throwable) {
										Timber.e(Log.getStackTraceString(throwable));
									}
								}
						);
					}

					@Override
					public void onDeviceDisconnected(GHWDeviceHandle handle) {
						hasBikeSensor = false;

						if (bikeWheelSubscription != null) {
							bikeWheelSubscription.unsubscribe();
							bikeWheelSubscription = null;
						}
						if (bikeCrunkSubscription != null) {
							bikeCrunkSubscription.unsubscribe();
							bikeCrunkSubscription = null;
						}


						synchronized (currentSensorState) {
							currentSensorState.bikeAvailable = false;
							sensorState.onNext(currentSensorState);
						}
					}

					@Override
					public void onDeviceConnectionError(GHWDeviceHandle handle) {
						hasBikeSensor = false;

						if (bikeWheelSubscription != null) {
							bikeWheelSubscription.unsubscribe();
							bikeWheelSubscription = null;
						}
						if (bikeCrunkSubscription != null) {
							bikeCrunkSubscription.unsubscribe();
							bikeCrunkSubscription = null;
						}

						synchronized (currentSensorState) {
							currentSensorState.bikeAvailable = false;
							sensorState.onNext(currentSensorState);
						}
					}
				});
			}
			//endregion

			//region skip rope monitor
			if (isSkipRopeNeeded() && handle.getDriverClass().equals(GHWDriverSkippingRope.class) && !hasSkipRope()) {
				// The counters are kept relative to the first count received, so a device that
				// already holds a count starts near zero.
				hasSkipRope = true;

				handle.connectDevice(context.getApplicationContext(), new GHWDeviceHandleCallback() {
					@Override
					public void onDeviceConnected(GHWDeviceHandle handle) {
						final GHWDriverSkippingRope instance = (GHWDriverSkippingRope) handle.connectedDriver();
						skipJumpsSubscription = instance.getNumberOfJumpsObservable().subscribe(
								new Action1<Integer>() {
									@Override
									public void call(Integer integer) {
										synchronized (currentSensorState) {
											currentSensorState.skipropeAvailable = true;
											// The first value sets the baseline to that value
											// minus one, so the first reading counts as 1. For
											// example, 10 gives a baseline of 9 and a total of 1.
											// A first value of 0 keeps the baseline at 0.
											if (skipRopeOffset < 0) {
												skipRopeOffset = integer;
												skipRopeOffset = (skipRopeOffset > 0) ? skipRopeOffset - 1 : skipRopeOffset;
                                            }
											// Later readings are shown relative to that baseline.
											// For example, a device count of 25 with a baseline of
											// 9 shows 16 jumps.
											currentSensorState.skipTotalJumps = integer - skipRopeOffset;

											sensorState.onNext(currentSensorState);
                                        }
									}
								},
								new Action1<Throwable>() {
									@Override
									public void call(Throwable throwable) {
										Timber.e(Log.getStackTraceString(throwable));
									}
								}
						);
						skipRPMSubscription = instance.getJumpsPerMinuteObservable().subscribe(
								new Action1<Integer>() {
									@Override
									public void call(Integer integer) {
										synchronized (currentSensorState) {
											currentSensorState.skipropeAvailable = true;
											currentSensorState.skipJumpsPerMinute = integer;
											sensorState.onNext(currentSensorState);
                                        }
									}
								},
								new Action1<Throwable>() {
									@Override
									public void call(Throwable throwable) {
										Timber.e(Log.getStackTraceString(throwable));
									}
								}
						);
					}

					@Override
					public void onDeviceDisconnected(GHWDeviceHandle handle) {
						hasSkipRope = false;

						if (skipJumpsSubscription != null) {
							skipJumpsSubscription.unsubscribe();
							skipJumpsSubscription = null;
						}
						if (skipRPMSubscription != null) {
							skipRPMSubscription.unsubscribe();
							skipRPMSubscription = null;
						}

						synchronized (currentSensorState) {
							currentSensorState.skipropeAvailable = false;
							sensorState.onNext(currentSensorState);
						}
					}

					@Override
					public void onDeviceConnectionError(GHWDeviceHandle handle) {
						hasSkipRope = false;
						if (skipJumpsSubscription != null) {
							skipJumpsSubscription.unsubscribe();
							skipJumpsSubscription = null;
						}
						if (skipRPMSubscription != null) {
							skipRPMSubscription.unsubscribe();
							skipRPMSubscription = null;
						}
						synchronized (currentSensorState) {
							currentSensorState.skipropeAvailable = false;
							sensorState.onNext(currentSensorState);
						}
					}
				});
			}
			//endregion

			//region dumbbell monitor
			if (isDumbbellNeeded() && handle.getDriverClass().equals(GHWDriverDumbBell.class) && !hasDumbbell()) {
				// The dumbbell follows the same pattern as the skipping rope: one subscription and
				// a baseline offset set on the first count.
				hasDumbbell = true;

				handle.connectDevice(context.getApplicationContext(), new GHWDeviceHandleCallback() {
					@Override
					public void onDeviceConnected(GHWDeviceHandle handle) {
						final GHWDriverDumbBell instance = (GHWDriverDumbBell) handle.connectedDriver();
						dumbSubscription = instance.getNumberOfMovesObservable().subscribe(
								new Action1<Integer>() {
									@Override
									public void call(Integer integer) {
										synchronized (currentSensorState) {
											currentSensorState.dumbbellAvailable = true;
											// For example, a first count of 5 gives a baseline of
											// 4, so the first reading shows 1 move.
											if (dumbBellOffset < 0) {
												dumbBellOffset = integer;
												dumbBellOffset = (dumbBellOffset > 0) ? dumbBellOffset - 1 : dumbBellOffset;
                                            }
											currentSensorState.dumbbellMoves = integer - dumbBellOffset;
											sensorState.onNext(currentSensorState);
                                        }
									}
								},
								new Action1<Throwable>() {
									@Override
									public void call(Throwable throwable) {
										Timber.e(Log.getStackTraceString(throwable));
									}
								}
						);
					}

					@Override
					public void onDeviceDisconnected(GHWDeviceHandle handle) {
						hasDumbbell = false;

						if (dumbSubscription != null) {
							dumbSubscription.unsubscribe();
							dumbSubscription = null;
						}

						synchronized (currentSensorState) {
							currentSensorState.dumbbellAvailable = false;
							sensorState.onNext(currentSensorState);
						}
					}

					@Override
					public void onDeviceConnectionError(GHWDeviceHandle handle) {
						hasDumbbell = false;

						if (dumbSubscription != null) {
							dumbSubscription.unsubscribe();
							dumbSubscription = null;
						}
						synchronized (currentSensorState) {
							currentSensorState.dumbbellAvailable = false;
							sensorState.onNext(currentSensorState);
						}
					}
				});
			}
			//endregion
		}

        // Saves a snapshot even when no new sensor was connected.
        saveCurrentSensorState(currentSensorState);
    }

    // Saves an unsaved-workout summary as JSON in shared preferences. It does nothing unless a
    // workout is chosen and the state is not null, and each call overwrites the previous snapshot.
    private void saveCurrentSensorState(SensorState sensorState){
        HashMap<String, String> map=new HashMap<>();
        HashMap<String, String> tracemap=new HashMap<>();
        SharedPreferences sharedPrefs = context.getSharedPreferences(
                "it.brilavik.golife.shared_init", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = sharedPrefs.edit();
        Gson gson = new Gson();
        String json;String jsonTape=null;
        if (getWorkoutChosen()!=null && sensorState!=null) {

			// Tape information is added only after openLogForGivenDate has run. Its name is
			// rebuilt from the static date, time and random value so that it matches the real
			// file.
			if(localTime!=null){
				tape = "Tracks/" +localDate.toString()+ "/"
						+ this.getWorkoutChosen().getTitle() + "_"+ localTime +randomDouble+
						".t";
				map.put("tape", tape);
				tracemap.put("logFilepath",
						"Tracks/" + localDate.toString());
				tracemap.put("logFilename",
						this.getWorkoutChosen().getTitle() + "_" + localTime+randomDouble +".t");
				jsonTape=gson.toJson(tracemap);
			}

            // Opens the day record for the session's start date, without the flag that openDay
            // receives as true, and stores only its serial.
            int daySerial= DayData.openDay(startDate, context,false).getSerial();
            int workoutId= getWorkoutChosen().getAid();
            String dateTime= LocalDateTime.fromDateFields(startDate).toString();
            double duration= (double)workoutDurationInSeconds()/60.0;
            int calories=(int)caloriesFraction;
            int hasGps= (sensorState.gpsAvailable)?1:0;
            double distance=sensorState.gpsDistance.getKm();
            // The average speed is the total km scaled by 3600 over the elapsed workout seconds,
            // which excludes paused time. It is independent of the GPS path's own average.
            double speed=sensorState.gpsDistance.getKm()*(3600.0F/workoutDurationInSeconds());
            double minSpeed=sensorState.gpsSpeedMin.getKmsPerHour();
            double maxSpeed=sensorState.gpsSpeedMax.getKmsPerHour();
            int hasHr= (sensorState.heartRateAvailable)? 1:0;
            int avgHr=sensorState.heartRateAverage;
            int minHr=sensorState.heartRateMin;
            int maxHr=sensorState.heartRateMax;
            double elevGain=sensorState.gpsElevationGain.getMeters();
            double elevMax=sensorState.gpsAltitudeMax.getMeters();
            double elevMin=sensorState.gpsAltitudeMin.getMeters();
            int hasSkiprope=(sensorState.skipropeAvailable)? 1:0;
            int totalMove=sensorState.skipTotalJumps;
            int avgSkiprope=sensorState.skipJumpsPerMinute;
            int hasdumbbell=(sensorState.dumbbellAvailable)? 1:0;
            int dumbbellMove=sensorState.dumbbellMoves;
            int hasCadance=(sensorState.bikeAvailable)?1:0;
            int cadanceCrank=sensorState.bikeCrunkRotationsPerMinute;
            int avgCadance=sensorState.bikeAverageCrunkRotationsPerMinute;

            map.put("daySerial", String.valueOf(daySerial));
			map.put("ingestion",String.valueOf(1));
            map.put("workoutId", String.valueOf(workoutId));
            map.put("dateTime", dateTime);
            map.put("duration", String.valueOf(duration));
            map.put("calories", String.valueOf(calories));
            map.put("hasGps", String.valueOf(hasGps));
            map.put("speed", String.valueOf(speed));
            map.put("distance", String.valueOf(distance));
            map.put("minSpeed", String.valueOf(minSpeed));
            map.put("maxSpeed", String.valueOf(maxSpeed));
            map.put("hasHr", String.valueOf(hasHr));
            map.put("avgHr", String.valueOf(avgHr));
            map.put("minHr", String.valueOf(minHr));
            map.put("maxHr", String.valueOf(maxHr));
            map.put("elevGain", String.valueOf(elevGain));
            map.put("elevMax", String.valueOf(elevMax));
            map.put("elevMin", String.valueOf(elevMin));
            map.put("hasSkiprope", String.valueOf(hasSkiprope));
            map.put("skipropeMoves", String.valueOf(totalMove));
            map.put("avgSkiprope", String.valueOf(avgSkiprope));
            map.put("hasDumbbell", String.valueOf(hasdumbbell));
            map.put("dumbbellMoves", String.valueOf(dumbbellMove));
            map.put("hasCadance", String.valueOf(hasCadance));
            map.put("cadenceCrank", String.valueOf(cadanceCrank));
            map.put("avgCadenceCrank", String.valueOf(avgCadance));


            json = gson.toJson(map);


            // Both keys are written on every call. The tape entry is null until a log exists.
            prefsEditor.putString("key_workout_not_save",json);
			prefsEditor.putString("key_workout_not_save_tape",jsonTape);
            prefsEditor.apply();
        }
    }

    //region logs
	private void
	logWrite() {
		// The log is opened lazily on the first write. Its path and name are captured through the
		// callback, for use later by savePodState.
		if (logStream == null) {
			try {
				logStream = openLogForGivenDate(context, workoutChosen.getTitle(), new LocalDate(),new LocalTime(),
						new Action2<String, String>() {
							@Override
							public void call(String path, String filename) {
								logPath = path;
								logFilename = filename;
							}
						});
			}
			catch (IOException ex) {
				Timber.e(ex.getMessage());
			}
		}

		try {
			synchronized (currentSensorState) {
				// Each record holds the current state, the segment number, the time now and the
				// whole calories. Asking for the calories also advances time-based calories.
				currentSensorState.write(logStream, logCurrentSegment, new Date().getTime(), getWorkoutCaloriesConsumption());
			}
		}
		catch (IOException ex) {
			// a failed log write is ignored
		}
		// Every log write also refreshes the snapshot in shared preferences.
		saveCurrentSensorState(currentSensorState);
	}
	//endregion


    private int getHeartRateZone(short freq) {
        // Each zone maximum is an inclusive upper bound, and the checks run from zone 0 upward.
        // For example, with bounds 100, 120 and so on, 110 bpm falls in zone 1.
        int hrZeroMax= userProfile.getHeartRateZonesUserProfile(context).getHRZoneMaxValue(0);
        int hrOneMax= userProfile.getHeartRateZonesUserProfile(context).getHRZoneMaxValue(1);
        int hrTwoMax= userProfile.getHeartRateZonesUserProfile(context).getHRZoneMaxValue(2);
        int hrThreeMax= userProfile.getHeartRateZonesUserProfile(context).getHRZoneMaxValue(3);
        int hrFourMax= userProfile.getHeartRateZonesUserProfile(context).getHRZoneMaxValue(4);
        int hrFiveMax= userProfile.getHeartRateZonesUserProfile(context).getHRZoneMaxValue(5);
        if(freq<=hrZeroMax) return 0;
        else if (freq <= hrOneMax) return 1;
        else if (freq <= hrTwoMax) return 2;
        else if (freq <= hrThreeMax) return 3;
        else if(freq<=hrFourMax) return 4;
        else if(freq<=hrFiveMax) return 5;
        // A rate above the zone-5 maximum is still reported as zone 5.
        return 5;
    }

    // Ids above 4, and negative ids, all map to the maximum-zone name.
    private String getHrZoneName(int currentHeartRateZone) {
		if(currentHeartRateZone==0) return context.getString(R.string.tts_workout_rest_zone);
		else if (currentHeartRateZone == 1) return context.getString(R.string.tts_workout_warm_up_zone);
		else if (currentHeartRateZone == 2) return context.getString(R.string.tts_workout_weight_lost_zone);
		else if (currentHeartRateZone == 3) return context.getString(R.string.tts_workout_aerobic_zone);
		else if (currentHeartRateZone == 4) return context.getString(R.string.tts_workout_anaerobic_zone);
		else return context.getString(R.string.tts_workout_max_zone);
	}

	// Fires on every device-collection change broadcast while the pod is connected, and runs the
	// sensor scan again.
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			updateSensorState();
		}
	};

	// Set on pause only if a heart-rate subscription exists, and cleared on resume. The HR reading
	// handler checks it.
	private boolean hrPause=false;

	// Pausing or resuming twice in a row has no effect, because each branch depends on the state
	// of tWorkoutPaused.
	public void setWorkoutPaused(boolean paused) {
		if (paused) {
			// pause the workout
			if (tWorkoutPaused == null) {
				// Only the first pause call records the time. Later calls leave the start of the
				// pause unchanged.
				tWorkoutPaused = new Date();

				// GPS updates stop, and time calories are brought up to date before the offset is
				// cleared, so the paused time adds no calories from any method.
				setLocationUpdatesEnabled(false);

				// update calories for the stop at the end
				getWorkoutCaloriesConsumption();
				caloriesOffsetDate = null;
				if(hrSubscription!=null){
				    hrPause=true;
                }
			}
		}
		else {
			// resume the workout
			if (tWorkoutPaused != null) {
				// elapsed seconds since the workout was paused
				long deltaTime = (new Date().getTime() - tWorkoutPaused.getTime()) / 1000;

				// finalize the total count
				tSecondsPaused += deltaTime;
				tWorkoutPaused = null;

				setLocationUpdatesEnabled(true);
				// Calorie counting restarts from the moment of resume.
				caloriesOffsetDate = new Date();
				// Heart-rate readings are processed again from here on.
				hrPause=false;
			}
		}
	}




	// For example, starting 600 s ago with 120 s paused gives 480. Whole seconds are truncated
	// before subtracting.
	public long workoutDurationInSeconds() {
		Date current = new Date();
		return ((current.getTime() - tWorkoutStarted.getTime()) / 1000) - tSecondsPaused;
	}

	//region tape static serial
	public static DataOutputStream openLogForGivenDate(Context context, String workoutTitle,
	                                                   LocalDate workoutDate, LocalTime workoutTime,
													   Action2<String, String> callback)
			throws IOException {
		// The file name uses the current date and time plus a random number, so two logs opened in
		// the same instant still get distinct names.
		LocalDate currentDate = new LocalDate();
		LocalTime currentTime = new LocalTime();
		double random = Math.random();
		// The directory is "Tracks/<date>" under the app's external files dir. The name is the
		// workout title, "_", the time, the random value and ".t".
		String logFilePath = "Tracks/" + currentDate.toString();
		String logFilename = workoutTitle + "_" + currentTime +random+
				".t";
		File f = new File(context.getExternalFilesDir(logFilePath), logFilename);
		FileOutputStream fos = new FileOutputStream(f);
		DataOutputStream ds = new DataOutputStream(fos);
		// Two header bytes, 1 then 0, come before the first state record.
		ds.writeByte(1);
		ds.writeByte(0);
		// The callback receives the path and name before the stream is returned to the caller.
		callback.call(logFilePath, logFilename);
		// These are stored statically so that saveCurrentSensorState can rebuild the same file
		// name for the tape entry.
		localDate=currentDate;
		localTime=currentTime;
		randomDouble=random;
		return ds;
	}
	//endregion
}
