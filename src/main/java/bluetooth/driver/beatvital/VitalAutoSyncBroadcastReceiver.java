/*
 * Runs a Bluetooth background sync with the owned BeatVital device and keeps the auto-sync alarm
 * scheduled, reacting to boot and to any other broadcast it receives. On boot with auto sync on,
 * it only re-enables auto sync. Otherwise it syncs when the Bluetooth adapter is on, then re-arms
 * the alarm if auto sync is enabled. After the device's backgroundSync succeeds, it stores the
 * sync time and uploads step and heart-rate rows to Google Fit, starting from the latest dates the
 * database held before the sync. The two fields are set in sync and then read by the upload
 * helpers, so those helpers depend on sync having run first.
 */
package bluetooth.driver.beatvital;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import bluetooth.driver.GHWBluetoothDriver;
import bluetooth.driver.GHWDriver;
import bluetooth.driver.GHWDriverBeatVital;
import bluetooth.driver.annotations.DeviceProfileId;

import database.DatabaseAdapter;

import it.brilavik.golife.GoLifeApplication;
import it.brilavik.golife.GoogleApiClientClass;
import it.brilavik.golife.hardware.GHWDeviceHandle;
import it.brilavik.golife.hardware.GHWDeviceHandleCallback;
import it.brilavik.golife.hardware.GHardwareManager;
import it.brilavik.golife.main.CoreActivity;
import it.brilavik.golife.menu.UserProfile;

import java.util.HashMap;
import java.util.List;

import org.joda.time.LocalDateTime;

import timber.log.Timber;

public class VitalAutoSyncBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The null check must come before the equals calls. A boot broadcast while auto sync is
        // off fails this test and falls through to the sync branch below.
        if (intent.getAction() != null && UserProfile.isAutoSyncEnabled(context)
                && (intent.getAction().equals("android.intent.action.BOOT_COMPLETED") ||
                    intent.getAction().equals("android.intent.action.QUICKBOOT_POWERON"))) {
            // Boot only restores auto sync; no device sync is attempted on this path.
            VitalAutoSyncHandler.enableAutoSync(context, true);
        } else {
            // Reached by every non-boot intent, and by boot when auto sync is disabled.
            final BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
                sync(context);
            }

            // Re-arms the next alarm on every pass while auto sync is on, whether or not a sync
            // was started.
            if (UserProfile.isAutoSyncEnabled(context)) {
                VitalAutoSyncHandler.setAutoSyncAlarm(context);
            }
        }
    }

    private DatabaseAdapter databaseAdapter;
    private GoogleApiClientClass googleApiClientClass;

    private void sync(final Context context) {
        // googleApiClientClass is only assigned when Google Fit is installed; otherwise it keeps
        // whatever value it already had.
        databaseAdapter = new DatabaseAdapter(GoLifeApplication.getContext());
        if (GoogleApiClientClass.isGoogleFitInstalled()) {
            googleApiClientClass = GoogleApiClientClass.getInstance().initializeGoogleApiClient(CoreActivity.instance(), context);
        }
        // The profile id comes from the DeviceProfileId annotation on the BeatVital driver class,
        // so the lookup follows that annotation's value.
        GHWDeviceHandle dh = GHardwareManager.instance().getHandleOfOwnedDeviceWithProfileId(GHWDriverBeatVital.class.getAnnotation(DeviceProfileId.class).value());

        Timber.d("background sync");
        // If there is no owned device with that profile, or it is bound to a different driver,
        // auto sync is switched off so later alarms stop trying.
        if (dh != null && dh.connectedDriver() instanceof GHWDriverBeatVital) {
            if (dh.isOwned()) {
                dh.connectDevice(context, new GHWDeviceHandleCallback() {
                    @Override
                    public void onDeviceConnected(GHWDeviceHandle dh) {
                        GHWDriver driver = dh.connectedDriver();
                        if (driver instanceof GHWBluetoothDriver) {
                            GHWBluetoothDriver mDriver = (GHWBluetoothDriver) driver;
                            // Both dates are read before backgroundSync runs, so the later uploads
                            // start from where the database stood before this sync.
                            final LocalDateTime lastPedometerHistoryDateFromDatabase = getLastStepHistoryDateFromDatabase();
                            final LocalDateTime lastHeartRateHistoryDateFromDatabase = getLastHeartRateHistoryDateFromDatabase();
                            GHardwareManager.instance().execute("backgroundSync",
                                    mDriver.backgroundSync().doOnSuccess((sync) -> {
                                        // Only a true result records the sync time and triggers
                                        // the Google Fit uploads; false does nothing.
                                        if (sync) {
                                            UserProfile up = new UserProfile();
                                            up.setLastSyncDatetime(GoLifeApplication.instance(), mDriver.getAddress(), new LocalDateTime());
                                            syncFilteredPedometerHistoryToGoogleFit(lastPedometerHistoryDateFromDatabase);
                                            syncHeartRateToGoogleFit(lastHeartRateHistoryDateFromDatabase);
                                        }
                                    })
                            );
                        } else {
                            // A connected driver that is not a Bluetooth driver cannot be
                            // background-synced, so auto sync is disabled.
                            UserProfile.setAutoSyncEnabled(context, false);
                        }
                    }


                    @Override
                    public void onDeviceConnectionError(GHWDeviceHandle dh) {

                    }

                    @Override
                    public void onDeviceDisconnected(GHWDeviceHandle dh) {

                    }
                });

            }
        } else {
            UserProfile.setAutoSyncEnabled(context, false);
        }
    }


    /**
     * When the table has no rows, epoch 0 is returned, so the first upload asks for the full step
     * history.
     */
    private LocalDateTime getLastStepHistoryDateFromDatabase() {
        LocalDateTime date;
        databaseAdapter.open();
        date = databaseAdapter.getLastPedometerHistoryRecordByDate();
        databaseAdapter.close();
        if (date == null) {
            date = new LocalDateTime(0L);
        }
        return date;
    }

    private LocalDateTime getLastHeartRateHistoryDateFromDatabase() {
        LocalDateTime date;
        databaseAdapter.open();
        date = databaseAdapter.getLastHeartRateHistoryRecordByDate();
        databaseAdapter.close();
        if (date == null) {
            date = new LocalDateTime(0L);
        }
        return date;
    }

    private void syncFilteredPedometerHistoryToGoogleFit(LocalDateTime lastRecordedDate) {
        // Uploads run only when the API is reachable and the client reports it is connected;
        // otherwise the rows are skipped for this run.
        if (GoogleApiClientClass.isGoogleApiAccessible() && lastRecordedDate != null && googleApiClientClass.isGoogleClientConnected()) {
            databaseAdapter.open();
            List<HashMap<String, String>> stepsList = databaseAdapter.getAllStepsFromDate(lastRecordedDate);
            databaseAdapter.close();
            for (HashMap<String, String> map : stepsList) {
                String dateString = map.get("date");
                String stepsString = map.get("steps");
                String minutesString = map.get("minutes");
                // Each row's "date" is parsed as a local date-time and turned into epoch
                // milliseconds.
                long startTime = LocalDateTime.parse(dateString).toDate().getTime();
                Long steps = Long.parseLong(stepsString);
                // "minutes" sets the interval length; for example, "15" gives 15 × 60000 = 900000
                // ms after startTime.
                Long endTime = startTime + (60000L * Long.parseLong(minutesString));
                // Each row gets its own async task, so the rows are saved independently of one
                // another.
                new GoogleApiClientClass.SaveStepsToGoogleFitAsyncTask().execute(startTime, endTime, steps);
            }
        }
    }

    private void syncHeartRateToGoogleFit(LocalDateTime lastRecordedDate) {
        if (GoogleApiClientClass.isGoogleApiAccessible() && lastRecordedDate != null && googleApiClientClass.isGoogleClientConnected()) {
            databaseAdapter.open();
            List<HashMap<String, String>> hrList = databaseAdapter.getAllHrFromDate(lastRecordedDate);
            databaseAdapter.close();
            // Each heart-rate row becomes a single reading with its bpm value and its own async
            // save task.
            for (HashMap<String, String> map : hrList) {
                String dateString = map.get("date");
                String bpmString = map.get("bpm");
                long startTime = LocalDateTime.parse(dateString).toDate().getTime();
                Long bpm = Long.parseLong(bpmString);
                Long endTime = startTime + 20000L; //Add 20 seconds to the starting time
                new GoogleApiClientClass.SaveHrToGoogleFitAsynTask().execute(startTime, endTime, bpm);
            }
        }
    }


}
