package it.brilavik.golife.main;

import android.content.Context;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bluetooth.GHWSyncProgressListener;
import bluetooth.PedometerSyncParamContainer;
import bluetooth.driver.GHWBluetoothDriver;
import bluetooth.driver.GHWDriver;
import bluetooth.driver.GHWDriverBeatGPS;
import bluetooth.driver.GHWDriverBeatSleep;
import bluetooth.driver.annotations.DeviceProfileId;
import bluetooth.driver.beatgps.SyncData;
import bluetooth.notifications.NotificationDispatcher;
import com.google.android.gms.maps.OnMapReadyCallback;

import database.DatabaseAdapter;
import database.DayData;

import device.RecyclerItemClickListener;
import it.brilavik.golife.GoLifeApplication;
import it.brilavik.golife.GoogleApiClientClass;
import it.brilavik.golife.R;
import it.brilavik.golife.hardware.GHWDeviceHandle;
import it.brilavik.golife.hardware.GHWDeviceHandleCallback;
import it.brilavik.golife.hardware.GHardwareManager;
import it.brilavik.golife.menu.UserProfile;
import it.brilavik.golife.onboarding.OnBoardingHandler;
import it.brilavik.golife.vocalVoice.AIAgent;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.Minutes;
import rx.functions.Func1;

import timber.log.Timber;
import utils.Utility;

public class CoreFragment extends Fragment implements OnMapReadyCallback, LocationListener {

    public static final SystemRequirementChecker[] connectivityCheckers = {
            new SystemRequirementChecker.LocationServices(),
            new SystemRequirementChecker.Bluetooth(),
            new SystemRequirementChecker.LocationPermission(),
            new SystemRequirementChecker.BluetoothPermission(),
    };
    private static CoreFragment instance;
    private ItemAdapter adapter;
    private Context context;
    private View rootView;
    private boolean firstConnect = true;
    private DatabaseAdapter mDatabaseAdapter;
    private float valueGoalBmr = 0;
    private float valueBmr = 0;
    private float valueBurned = 0;
    private float valueNutrition = 0;
    private float valueActivity = 0;
    LocalDate dateOpen;
    DayData dataDay = null;
    private boolean isSyncing = false;
    private int syncsToDo = 0;

    private UserProfile userProfile;

    GHWSyncProgressListener syncListener = new GHWSyncProgressListener(SyncCoordinator.getInstance().onSyncStarted, SyncCoordinator.getInstance().onSyncProgress, SyncCoordinator.getInstance().onFinished);

    CircleView circleViewBmrValue;
    private GoogleApiClientClass googleApiClientClass;

    public void setRecyclerViewAndDeviceConnections() {
        adapter = new ItemAdapter(context);
        RecyclerView recyclerView = rootView.findViewById(R.id.rvItems);
        if (recyclerView != null) {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setAdapter(adapter);
            recyclerView.addOnItemTouchListener(
                    new RecyclerItemClickListener(context, (view, position) -> {
                        if (position < adapter.getCount()) {
                            ItemModel item = adapter.getItem(position);
                            if (item != null) {
                                if (!item.isPaired()) {
                                    //Set event Bundle
                                    String deviceName = GHardwareManager.instance().deviceWithMac(item.getMac()).deviceRepresentation().name();
                                    Bundle bundle = new Bundle();
                                    bundle.putString("device_action", "Add");
                                    bundle.putString("device_name", deviceName);
                                    GoLifeApplication.sendFireBaseAnalyticsEvent("sbs_device", bundle);
                                }
                                if (item.getName().contains("Nutrition Scales")) {
                                    if (!SystemRequirementsActivity.meetsSystemRequirements(SystemRequirementsActivity.swimCheckers)) {
                                        new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.app_name)).setMessage(getString(R.string.voice_command_use_voice))
                                                .setPositiveButton(getString(R.string.core_ask_to_delete_device_yes), ((dialog, which) -> {
                                                    if (!SystemRequirementsActivity.meetsSystemRequirements(SystemRequirementsActivity.swimCheckers)) {
                                                        SystemRequirementsActivity.openSystemRequirementsNutritionScale(context, "swim", true);
                                                    }
                                                }))
                                                .setNegativeButton(getString(R.string.core_ask_to_delete_device_no), ((dialog, which) -> SystemRequirementsActivity.ifRequirementsMet(connectivityCheckers, "SystemRequirementsActivity.firstAccess", getActivity(), () -> {
                                                    ((CoreActivity) getActivity()).deviceManager.engageDevice(item.getMac());
                                                    AIAgent.instance().setUseVoiceCommand(false);
                                                }))).show();
                                        return;
                                    } else {
                                        AIAgent.instance().setUseVoiceCommand(true);
                                    }
                                }
                                SystemRequirementsActivity.ifRequirementsMet(connectivityCheckers, "SystemRequirementsActivity.firstAccess", getActivity(), () -> ((CoreActivity) getActivity()).deviceManager.engageDevice(item.getMac()));
                            }
                        }
                    }, (view, position) -> {
                        if (position < adapter.getCount()) {
                            ItemModel item = adapter.getItem(position);
                            if (item != null) {
                                GHWDeviceHandle deviceHandle = GHardwareManager.instance().deviceWithMac(item.getMac());
                                if (!deviceHandle.isOwned()) {
                                    return;
                                }
                                new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.album_name)).setMessage(getString(R.string.core_ask_to_delete_device))
                                        .setPositiveButton(getString(R.string.core_ask_to_delete_device_no), ((dialog, which) -> {
                                            //Dismiss the modal
                                        }))
                                        .setNegativeButton(getString(R.string.core_ask_to_delete_device_yes), ((dialog, which) -> {
                                            GHWDeviceHandle device = GHardwareManager.instance().deviceWithMac(item.getMac());
                                            String deviceName = device.deviceRepresentation().name();
                                            //Set event Bundle
                                            Bundle bundle = new Bundle();
                                            bundle.putString("device_action", "Remove");
                                            bundle.putString("device_name", deviceName);
                                            GoLifeApplication.sendFireBaseAnalyticsEvent("sbs_device", bundle);

                                            if (device != null) {
                                                GHardwareManager.instance().unPairDevice(device);

                                                if (device.getProfileId().equals(GHWDriverBeatSleep.class.getAnnotation(DeviceProfileId.class).value())) {
                                                    userProfile.resetSettings(context);
                                                }
                                            }

                                            OnBoardingHandler.resetOnBoarding(context);
                                        })).show();
                            }
                        }
                    })
            );
        }
    }

    private void startSyncIfNeeded() {
        if (!doIHaveDevicesToSyncWith()) return;
        if (!userProfile.getSincronizzazioneAutomatica(context)) return;
        LocalDateTime lastDateOfSync = userProfile.getLastSync(context);
        LocalDateTime dateNow = new LocalDateTime();

        if (lastDateOfSync != null) {
            Minutes minutes = Minutes.minutesBetween(lastDateOfSync, dateNow);
            int minuti = minutes.getMinutes();

            if(minuti > 20){   // ogni 'tot' minuti sincronizza
                startSync();
            }else{
                if(firstConnect){
                    startSync();
                    firstConnect = false;
                }
            }

        }
    }

    private int incrementValueBmr() {
        LocalDate dateNow = new LocalDate();
        if (dateOpen.isEqual(dateNow)) {
            float percentageBmr = valueGoalBmr / 1440;
            Calendar now = Calendar.getInstance();
            float totalMin = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
            valueBmr = totalMin * percentageBmr;
            mDatabaseAdapter.open();
            mDatabaseAdapter.updateDayBmr(dataDay.getSerial(), (int) Math.ceil(valueBmr));
            mDatabaseAdapter.close();
            return (int) valueBmr;
        }
        return 0;
    }

    private void incrementBmrUi(int bmr) {
        LocalDate dateNow = new LocalDate();
        if (dateOpen.isEqual(dateNow)) {
            float totalPercentage = setPercentValue(valueBmr, valueGoalBmr);

            if(!(totalPercentage > 10)){
                setPercentValue(valueBmr, valueGoalBmr);
            }
            setPercentValue(valueBmr, valueGoalBmr);

            if (valueBmr > 0) {
                setProportional(valueBmr, valueGoalBmr);
            }

            valueActivity = valueBmr + valueBurned;

            setProportionalWidthProgressBar(valueActivity, valueNutrition);

            circleViewBmrValue.setColorPaintValue(ContextCompat.getColor(context, R.color.colorGreyLight));
            circleViewBmrValue.startAnimatingArc(270, setAngleValueProportional(valueBmr, valueGoalBmr), true);
        }
    }

    private boolean doIHaveDevicesToSyncWith() {
        GHWDeviceHandle pedometer = GHardwareManager.instance()
                .getHandleOfOwnedDeviceWithProfileId(
                        GHWDriverBeatSleep.class.getAnnotation(DeviceProfileId.class).value()
                );
        GHWDeviceHandle gps = pedometer != null ? pedometer : GHardwareManager.instance().getHandleOfOwnedDeviceWithProfileId(GHWDriverBeatGPS.class.getAnnotation(DeviceProfileId.class).value());

        return gps != null;
    }


    private void startSync() {
        if (isSyncing) return;
        isSyncing = true;
        syncsToDo = 0;

        if (hasPedometer()) syncsToDo++;
        if (hasGPS()) syncsToDo++;

        if (hasPedometer()) {
            syncPedometer(SyncCoordinator.getInstance().onFinished);
        }
        else if (hasGPS()) {
            syncGPS(SyncCoordinator.getInstance().onFinished);
        }
    }

    private LocalDateTime getLastStepHistoryDateFromDatabase() {
        mDatabaseAdapter.open();
        LocalDateTime lastPedometerHistoryRecordByDate = mDatabaseAdapter.getLastPedometerHistoryRecordByDate();
        mDatabaseAdapter.close();

        return lastPedometerHistoryRecordByDate == null ? new LocalDateTime(0) : lastPedometerHistoryRecordByDate;
    }

    private LocalDateTime getLastHeartRateHistoryDateFromDatabase() {
        mDatabaseAdapter.open();
        LocalDateTime lastHeartRateHistoryRecordByDate = mDatabaseAdapter.getLastHeartRateHistoryRecordByDate();
        mDatabaseAdapter.close();

        return lastHeartRateHistoryRecordByDate == null ? new LocalDateTime(0) : lastHeartRateHistoryRecordByDate;
    }

    private LocalDateTime getLastSleepHistoryDateFromDatabase() {
        mDatabaseAdapter.open();
        LocalDateTime lastSleepHistoryRecordByDate = mDatabaseAdapter.getLastSleepHistoryRecordByDate();
        mDatabaseAdapter.close();

        return lastSleepHistoryRecordByDate == null ? new LocalDateTime(0) : lastSleepHistoryRecordByDate;
    }

    private LocalDateTime getLastFatigueHistoryDateFromDatabase() {
        mDatabaseAdapter.open();
        LocalDateTime lastFatigueHistoryRecordByDate = mDatabaseAdapter.getLastFatigueHistoryRecordByDate();
        mDatabaseAdapter.close();

        return lastFatigueHistoryRecordByDate == null ? new LocalDateTime(0) : lastFatigueHistoryRecordByDate;
    }

    private LocalDateTime getLastGPSHistoryDateFromDatabase() {
        mDatabaseAdapter.open();
        LocalDateTime lastGpsHistoryRecordByDate = mDatabaseAdapter.getLastGPSHistoryRecordByDate();
        mDatabaseAdapter.close();
        return lastGpsHistoryRecordByDate == null ? new LocalDateTime(0) : lastGpsHistoryRecordByDate;
    }

    private LocalDateTime getLastECGHistoryDateFromDatabase() {
        mDatabaseAdapter.open();
        LocalDateTime lastEcgHistoryRecordByDate = mDatabaseAdapter.getLastECGHistoryRecordByDate();
        mDatabaseAdapter.close();
        return lastEcgHistoryRecordByDate == null ? new LocalDateTime(0) : lastEcgHistoryRecordByDate;
    }

    private void syncPedometer(Func1<Boolean, Void> onFinished) {
        GHWDeviceHandle pedometer = GHardwareManager.instance()
                .getHandleOfOwnedDeviceWithProfileId(
                        GHWDriverBeatSleep.class.getAnnotation(DeviceProfileId.class).value()
                );

        if (pedometer != null && pedometer.isOwned()) {
            pedometer.connectDevice(context, new GHWDeviceHandleCallback() {
                @Override
                public void onDeviceConnected(GHWDeviceHandle device) {
                    Timber.e("Connected! %s", device.getDeviceAddress());
                    NotificationDispatcher.reAssignOutputDevice();
                    GHWDriver driver = device.connectedDriver();
                     if (driver == null) {
                        onFinished.call(false);
                        return;
                    }

                    if (driver instanceof GHWBluetoothDriver) {
                        GHWBluetoothDriver bluetoothDriver = (GHWBluetoothDriver) driver;
                        String address = bluetoothDriver.getAddress();
                        LocalDateTime lastStepHistoryDate = getLastStepHistoryDateFromDatabase();
                        LocalDateTime lastHeartRateHistoryDate = getLastHeartRateHistoryDateFromDatabase();
                        LocalDateTime lastSleepHistoryDate = getLastSleepHistoryDateFromDatabase();
                        LocalDateTime lastGpsHistoryDate = getLastGPSHistoryDateFromDatabase();
                        LocalDateTime lastECGHistoryDate = getLastECGHistoryDateFromDatabase();
                        LocalDateTime lastFatigueHistoryDate = getLastFatigueHistoryDateFromDatabase();
                        PedometerSyncParamContainer paramContainer = new PedometerSyncParamContainer(address,
                                lastStepHistoryDate, lastHeartRateHistoryDate, lastSleepHistoryDate,
                                lastGpsHistoryDate, lastFatigueHistoryDate, lastECGHistoryDate);
                        GHardwareManager.instance().execute("sync", bluetoothDriver.sync(paramContainer, syncListener).doOnSuccess(pedometerHistoryObservableSyncRes -> {
                        if(pedometerHistoryObservableSyncRes) {
                                userProfile.setLastSyncDatetime(GoLifeApplication.instance(), bluetoothDriver.getAddress(), new LocalDateTime());
                            syncFilteredPedometerHistoryToGoogleFit(lastStepHistoryDate);
                            syncHeartRateToGoogleFit(lastHeartRateHistoryDate);
                            }
                        }));

                        //Set event Bundle
                        String deviceName = device.deviceRepresentation().name();
                        Bundle bundle = new Bundle();
                        bundle.putString("device_action", "Sync");
                        bundle.putString("device_name", deviceName);
                        GoLifeApplication.sendFireBaseAnalyticsEvent("sbs_device", bundle);

                    } else {
                        onFinished.call(false);
                    }
                }

                @Override
                public void onDeviceDisconnected(GHWDeviceHandle device) {
                    Timber.i("Disconnected! %s", device.getDeviceAddress());
                }

                @Override
                public void onDeviceConnectionError(GHWDeviceHandle device) {
                    Timber.e("Error! %s", device.getDeviceAddress());
                    onFinished.call(false);
                }
            });
            return;
        }

        onFinished.call(false);
    }

    private void syncFilteredPedometerHistoryToGoogleFit(LocalDateTime lastStepHistoryDate) {
        if (GoogleApiClientClass.isGoogleApiAccessible() && lastStepHistoryDate != null && googleApiClientClass.isGoogleClientConnected()) {
            mDatabaseAdapter.open();
            List<HashMap<String, String>> allStepsFromDate = mDatabaseAdapter.getAllStepsFromDate(lastStepHistoryDate);
            mDatabaseAdapter.close();
            for (HashMap<String, String> hashMap : allStepsFromDate) {
                String strDate = hashMap.get("date");
                String strSteps = hashMap.get("steps");
                String strMinutes = hashMap.get("minutes");
                long startDateMillis = LocalDateTime.parse(strDate).toDate().getTime();
                long endDateMillis = startDateMillis + (Long.parseLong(strMinutes) * 60 * 1000);
                new GoogleApiClientClass.SaveStepsToGoogleFitAsyncTask().execute(startDateMillis, endDateMillis, Long.parseLong(strSteps));
            }
        }
    }

    private void syncHeartRateToGoogleFit(LocalDateTime lastHeartRateHistoryDate) {
        if (GoogleApiClientClass.isGoogleApiAccessible() && lastHeartRateHistoryDate != null && googleApiClientClass.isGoogleClientConnected()) {
            mDatabaseAdapter.open();
            List<HashMap<String, String>> allHeartRateFromDate = mDatabaseAdapter.getAllHrFromDate(lastHeartRateHistoryDate);
            mDatabaseAdapter.close();
            for (HashMap<String, String> hashMap : allHeartRateFromDate) {
                String strDate = hashMap.get("date");
                String strBpm = hashMap.get("bpm");
                long startDateMillis = LocalDateTime.parse(strDate).toDate().getTime();
                long endDateMillis = startDateMillis + (20 * 1000);
                new GoogleApiClientClass.SaveHrToGoogleFitAsynTask().execute(startDateMillis, endDateMillis, Long.parseLong(strBpm));
            }
        }
    }

    private void syncGPS(Func1<Boolean, Void> onFinished) {

        if (!Utility.isNetworkAvailable()) {
            getActivity().runOnUiThread(() -> Toast.makeText(context, getString(R.string.core_internet_connection_needed), Toast.LENGTH_SHORT).show());

            onFinished.call(false);
            return;
        }

        GHWDeviceHandle gps = GHardwareManager.instance()
                .getHandleOfOwnedDeviceWithProfileId(
                        GHWDriverBeatGPS.class.getAnnotation(DeviceProfileId.class).value()
                );

        if (gps != null && gps.isOwned()) {
            gps.connectDevice(context, new GHWDeviceHandleCallback() {
                @Override
                public void onDeviceConnected(GHWDeviceHandle device) {
                    Timber.e("Connected! %s", device.getDeviceAddress());
                    Timber.e("NOTIFICATION_TEST: trying to reassing output device for notif");
                    NotificationDispatcher.reAssignOutputDevice();

                    GHWDriverBeatGPS driver = (GHWDriverBeatGPS) device.connectedDriver();
                    if (driver == null) {
                        onFinished.call(false);
                        return;
                    }

                    GHardwareManager.instance().execute("sync", driver.sync(true).doOnSuccess(syncData -> {

                            ArrayList<SyncData.Track> tracks = syncData.getTracks();

                            final int sportId;
                            final UserProfile userProfile = new UserProfile();
                            final String gpxSport;

                            if (new UserProfile().getBeatGpsSelectedActivity(GoLifeApplication.instance().getApplicationContext()) == 1) {
                                sportId = 23;
                                gpxSport = getResources().getString(R.string.workout_add_spinner_cycling);
                            } else {
                                sportId = 25;
                                gpxSport = getResources().getString(R.string.workout_add_spinner_running);
                            }


                            HashMap<Integer, Boolean> finishedMap = new HashMap<>();

                            if (tracks.size() > 0) {
                                int i = 1;
                                for (SyncData.Track track : tracks) {
                                    final int id = i;
                                    finishedMap.put(id, false);
                                    track.saveTrack(id, context, userProfile, sportId, gpxSport, integer -> {
                                        finishedMap.put((Integer) integer, true);

                                        // report completion only once every track has been saved
                                        for (Integer key : finishedMap.keySet()) {
                                            if (finishedMap.get(key) != Boolean.TRUE) {
                                                return;
                                            }
                                        }

                                        new Handler(Looper.getMainLooper()).post(() -> onFinished.call(true));
                                    });
                                    i++;
                                }
                            }


                        if (finishedMap.size() <= 0) {
                            new Handler(Looper.getMainLooper()).post(() -> onFinished.call(true));
                        }
                    }).doOnError(throwable -> onFinished.call(false)));
                }

                @Override
                public void onDeviceDisconnected(GHWDeviceHandle device) {
                    Timber.i("Disconnected! %s", device.getDeviceAddress());
                }

                @Override
                public void onDeviceConnectionError(GHWDeviceHandle device) {
                    Timber.e("Error! %s", device.getDeviceAddress());
                    onFinished.call(false);
                }
            });
            return;
        }

        onFinished.call(false);
    }

    private boolean hasPedometer() {
        GHWDeviceHandle pedometer = GHardwareManager.instance()
                .getHandleOfOwnedDeviceWithProfileId(
                        GHWDriverBeatSleep.class.getAnnotation(DeviceProfileId.class).value()
                );

        return pedometer != null;
    }

    private boolean hasGPS() {
        GHWDeviceHandle gps = GHardwareManager.instance().getHandleOfOwnedDeviceWithProfileId(GHWDriverBeatGPS.class.getAnnotation(DeviceProfileId.class).value());
        return gps != null;
    }

    @Override
    public Context getContext() {
        return getActivity();
    }
}
