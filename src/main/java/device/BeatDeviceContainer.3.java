package device;

import android.util.Log;
import android.util.Pair;
import bluetooth.driver.GHWDriverBeatRound;
import bluetooth.driver.GHWDriverBeatSquareP;
import bluetooth.driver.annotations.DeviceProfileId;
import bluetooth.driver.annotations.DeviceRepresentation;

import it.brilavik.golife.GoLifeApplication;
import it.brilavik.golife.hardware.GHWDeviceHandle;
import it.brilavik.golife.hardware.GHWDeviceHandleCallback;
import it.brilavik.golife.hardware.GHardwareManager;
import it.brilavik.golife.workoutnew.WorkoutBeatSmartDescriptor;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Single;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Action2;

import timber.log.Timber;

public interface BeatDeviceContainer<T1, T2> {
    class BeatRoundContainer implements BeatDeviceContainer<BeatWearableSettings, BeatWearableDeviceInformation> {
        private GHWDriverBeatRound driver;
        private BeatWearableSettings settings;
        private BeatWearableDeviceInformation deviceInformation;

        BeatRoundContainer(GHWDriverBeatRound driver) {
            this.driver = driver;
        }

        @Override
        public String getDeviceTitle() {
            int titleId = it.brilavik.golife.R.string.device_fitness_tracker;
            if (driver != null && driver.getClass().getAnnotation(DeviceRepresentation.class) != null) {
                titleId = ((DeviceRepresentation) driver.getClass().getAnnotation(DeviceRepresentation.class)).titleId();
            }

            return GoLifeApplication.getContext().getResources().getString(titleId);
        }

        @Override
        public String getDeviceModel() {
            return driver != null ? driver.getName() : "";
        }

        @Override
        public void saveSettings(final BeatWearableSettings updatedSettings, Action1<Boolean> successCallback) {
            ArrayList sleepArrayList = (ArrayList) updatedSettings.getSetting(201).getValue();
            GHardwareManager.instance().execute("commandSaveSettings", driver.commandSaveSettings(updatedSettings.getSetting(401).getBooleanValue(),
                    updatedSettings.getSetting(101).getBooleanValue(),
                    sleepArrayList)
                    .doOnSuccess(saveResult -> {
                        Timber.d("Settings saved");
                        updatedSettings.serializeSettings();
                        successCallback.call(true);
                    })
                    .doOnError(throwable -> successCallback.call(false)));
        }

        @Override
        public void getSettings(Action2<Boolean, BeatWearableSettings> resultBlock) {
            if (driver == null) {
                resultBlock.call(false, null);
                return;
            }

            if (settings != null) {
                resultBlock.call(true, settings);
                return;
            }

            //get settings
            getDeviceInformation((success, response) -> {
                if (success) {
                    settings = new BeatWearableSettings(response.macId);

                    // register the supported settings, then restore the stored values
                    settings.addSetting(1, 3);
                    settings.addSetting(201, 4);
                    settings.addReadOnlySetting(202, 3, 5);
                    settings.addReadOnlySetting(203, 1, false);
                    settings.addSetting(101, 1);
                    settings.addSetting(102, 1);
                    settings.addSetting(105, 1);
                    settings.addSetting(109, 1);
                    settings.addSetting(106, 1);
                    settings.addSetting(401, 1);
                    settings.addSetting(403, 1);
                    settings.addSetting(104, 1);
                    settings.addSetting(107, 1);
                    settings.addSetting(110, 1);
                    settings.deserializeSettings();
                    resultBlock.call(true, settings);
                }
                else {
                    resultBlock.call(false, null);
                }
            });
        }

        @Override
        public void getDeviceInformation(Action2<Boolean, BeatWearableDeviceInformation> resultBlock) {
            if (driver == null) {
                resultBlock.call(false, null);
                return;
            }

            if (deviceInformation != null) {
                resultBlock.call(true, deviceInformation);
                return;
            }

            GHardwareManager.instance().execute("commandGetDeviceInformation", driver.commandGetDeviceInformation()
            .timeout(30L, TimeUnit.SECONDS)
            .doOnSuccess(deviceInformationResponse -> {
                deviceInformation = new BeatWearableDeviceInformation(driver.getAddress(), deviceInformationResponse,false);
                resultBlock.call(true, deviceInformation);
            })
            .doOnError(throwable -> {
                Timber.e("Error: %s", Log.getStackTraceString(throwable));
                resultBlock.call(false, null);
            }));
        }

        @Override
        public boolean doesDeviceSupportFindDevice() {
            return true;
        }

        @Override
        public void findDevice(Action1<Boolean> result) {
            GHardwareManager.instance().execute("commandFindPhone", driver.commandFindDevice()
                    .timeout(30L, TimeUnit.SECONDS)
                    .doOnSuccess(findDeviceResponse -> {
                        result.call(true);
                    }).doOnError(throwable -> {
                        Timber.e("Error: %s", Log.getStackTraceString(throwable));
                        result.call(false);
                    }));
        }

        @Override
        public boolean doesDeviceSupportSportSelection() {
            return true;
        }

        @Override
        public void saveSportShortcutsOnDevice(List<WorkoutBeatSmartDescriptor.WorkoutBeatSmartSport> customSportNames) {
        }
        
        @Override
        public boolean doesDeviceSupportReboot() {
            return false;
        }

        @Override
        public void rebootDevice(Action1<Boolean> callback) {
            Class<?> deviceClass = driver.getClass();
            DeviceProfileId deviceProfileId = deviceClass.getAnnotation(DeviceProfileId.class);

            GHardwareManager.instance().execute("commandReboot", driver.commandReset()
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap(resetResult -> {
                Timber.i("reconnection after reboot");
                GHWDeviceHandle deviceHandle = GHardwareManager.instance().getHandleOfOwnedDeviceWithProfileId(deviceProfileId.value());

                deviceHandle.disconnectDevice();
                deviceHandle.setNeedsPairing();
                deviceHandle.connectDevice(GoLifeApplication.instance().getApplicationContext(), new GHWDeviceHandleCallback() {
                    @Override
                    public void onDeviceConnected(GHWDeviceHandle deviceHandle) {
                        driver = (GHWDriverBeatRound) deviceHandle.connectedDriver();
                        GHardwareManager.instance().execute("saveAfterReboot", driver.saveAfterReboot(settings.getSetting(401).getBooleanValue())
                                .doOnSuccess(b -> {
                                    callback.call(true);
                                }));
                    }

                    @Override
                    public void onDeviceDisconnected(GHWDeviceHandle deviceHandle) {
                        callback.call(false);
                    }

                    @Override
                    public void onDeviceConnectionError(GHWDeviceHandle deviceHandle) {
                        callback.call(false);
                    }
                });

                return Single.just(true);
            }));
        }

        @Override
        public boolean doesDeviceSupportHeartRateLiveMeasurement() {
            return true;
        }

        @Override
        public boolean doesFeatureHeartRate() {
            return true;
        }

        @Override
        public boolean startMeasuringHeartRate(Action1<Boolean> callback) {
            return false;
        }

        @Override
        public Pair<Boolean, Boolean> doesFeatureSedentaryReminders() {
            return new Pair<>(settings.doesSupportSetting(501), true);
        }

        @Override
        public List<String> getCustomSedentaryFrequencies() {
            return new ArrayList<String>() {{
                add("45");
                add("60");
                add("75");
                add("90");
                add("105");
                add("120");
            }};
        }

        @Override
        public Pair<Boolean, Boolean> doesFeatureDrinkReminders() {
            return new Pair<>(false, false);
        }

        @Override
        public void vibrateDevice(Action1<Boolean> callback, int durationMs) {

        }
    }

    class BeatSquarePContainer implements BeatDeviceContainer<BeatWearableSettings, BeatWearableDeviceInformation> {
        private GHWDriverBeatSquareP driver;
        private BeatWearableSettings settings;
        private BeatWearableDeviceInformation deviceInformation;

        BeatSquarePContainer(GHWDriverBeatSquareP driver) {
            this.driver = driver;
        }

        @Override
        public String getDeviceTitle() {
            int titleId = it.brilavik.golife.R.string.device_fitness_tracker;
            if (driver != null && driver.getClass().getAnnotation(DeviceRepresentation.class) != null) {
                titleId = ((DeviceRepresentation) driver.getClass().getAnnotation(DeviceRepresentation.class)).titleId();
            }

            return GoLifeApplication.getContext().getResources().getString(titleId);
        }

        @Override
        public String getDeviceModel() {
            return driver != null ? driver.getName() : "";
        }

        @Override
        public void saveSettings(final BeatWearableSettings updatedSettings, Action1<Boolean> successCallback) {
            ArrayList sleepArrayList = (ArrayList) updatedSettings.getSetting(201).getValue();
            GHardwareManager.instance().execute("commandSaveSettings", driver.commandSaveSettings(updatedSettings.getSetting(401).getBooleanValue(),
                    updatedSettings.getSetting(101).getBooleanValue(),
                    sleepArrayList)
                    .doOnSuccess(saveResult -> {
                        Timber.d("Settings saved");
                        updatedSettings.serializeSettings();
                        successCallback.call(true);
                    })
                    .doOnError(throwable -> successCallback.call(false)));
        }

        @Override
        public void getSettings(Action2<Boolean, BeatWearableSettings> resultBlock) {
            if (driver == null) {
                resultBlock.call(false, null);
                return;
            }

            if (settings != null) {
                resultBlock.call(true, settings);
                return;
            }

            //get settings
            getDeviceInformation((success, response) -> {
                if (success) {
                    settings = new BeatWearableSettings(response.macId);

                    // register the supported settings, then restore the stored values
                    settings.addSetting(1, 3);
                    settings.addSetting(201, 4);
                    settings.addReadOnlySetting(202, 3, 5);
                    settings.addReadOnlySetting(203, 1, false);
                    settings.addSetting(101, 1);
                    settings.addSetting(102, 1);
                    settings.addSetting(105, 1);
                    settings.addSetting(109, 1);
                    settings.addSetting(106, 1);
                    settings.addSetting(401, 1);
                    settings.addSetting(403, 1);
                    settings.addSetting(104, 1);
                    settings.addSetting(107, 1);
                    settings.addSetting(110, 1);
                    settings.deserializeSettings();
                    resultBlock.call(true, settings);
                }
                else {
                    resultBlock.call(false, null);
                }
            });
        }

        @Override
        public void getDeviceInformation(Action2<Boolean, BeatWearableDeviceInformation> resultBlock) {
            if (driver == null) {
                resultBlock.call(false, null);
                return;
            }

            if (deviceInformation != null) {
                resultBlock.call(true, deviceInformation);
                return;
            }

            GHardwareManager.instance().execute("commandGetDeviceInformation", driver.commandGetDeviceInformation()
                    .timeout(30L, TimeUnit.SECONDS)
                    .doOnSuccess(deviceInformationResponse -> {
                        deviceInformation = new BeatWearableDeviceInformation(driver.getAddress(), deviceInformationResponse,false);
                        resultBlock.call(true, deviceInformation);
                    })
                    .doOnError(throwable -> {
                        Timber.e("Error: %s", Log.getStackTraceString(throwable));
                        resultBlock.call(false, null);
                    }));
        }

        @Override
        public boolean doesDeviceSupportFindDevice() {
            return true;
        }

        @Override
        public void findDevice(Action1<Boolean> result) {
            GHardwareManager.instance().execute("commandFindPhone", driver.commandFindDevice()
                    .timeout(30L, TimeUnit.SECONDS)
                    .doOnSuccess(findDeviceResponse -> {
                        result.call(true);
                    }).doOnError(throwable -> {
                        Timber.e("Error: %s", Log.getStackTraceString(throwable));
                        result.call(false);
                    }));
        }

        @Override
        public boolean doesDeviceSupportSportSelection() {
            return true;
        }

        @Override
        public void saveSportShortcutsOnDevice(List<WorkoutBeatSmartDescriptor.WorkoutBeatSmartSport> customSportNames) {
        }

        @Override
        public boolean doesDeviceSupportReboot() {
            return false;
        }

        @Override
        public void rebootDevice(Action1<Boolean> callback) {
            Class<?> deviceClass = driver.getClass();
            DeviceProfileId deviceProfileId = deviceClass.getAnnotation(DeviceProfileId.class);

            GHardwareManager.instance().execute("commandReboot", driver.commandReset()
                    .observeOn(AndroidSchedulers.mainThread())
                    .flatMap(resetResult -> {
                        Timber.i("reconnection after reboot");
                        GHWDeviceHandle deviceHandle = GHardwareManager.instance().getHandleOfOwnedDeviceWithProfileId(deviceProfileId.value());

                        deviceHandle.disconnectDevice();
                        deviceHandle.setNeedsPairing();
                        deviceHandle.connectDevice(GoLifeApplication.instance().getApplicationContext(), new GHWDeviceHandleCallback() {
                            @Override
                            public void onDeviceConnected(GHWDeviceHandle deviceHandle) {
                                driver = (GHWDriverBeatSquareP) deviceHandle.connectedDriver();
                                GHardwareManager.instance().execute("saveAfterReboot", driver.saveAfterReboot(settings.getSetting(401).getBooleanValue())
                                        .doOnSuccess(b -> {
                                            callback.call(true);
                                        }));
                            }

                            @Override
                            public void onDeviceDisconnected(GHWDeviceHandle deviceHandle) {
                                callback.call(false);
                            }

                            @Override
                            public void onDeviceConnectionError(GHWDeviceHandle deviceHandle) {
                                callback.call(false);
                            }
                        });

                        return Single.just(true);
                    }));
        }

        @Override
        public boolean doesDeviceSupportHeartRateLiveMeasurement() {
            return true;
        }

        @Override
        public boolean doesFeatureHeartRate() {
            return true;
        }

        @Override
        public boolean startMeasuringHeartRate(Action1<Boolean> callback) {
            return false;
        }

        @Override
        public Pair<Boolean, Boolean> doesFeatureSedentaryReminders() {
            return new Pair<>(settings.doesSupportSetting(501), true);
        }

        @Override
        public List<String> getCustomSedentaryFrequencies() {
            return new ArrayList<String>() {{
                add("45");
                add("60");
                add("75");
                add("90");
                add("105");
                add("120");
            }};
        }

        @Override
        public Pair<Boolean, Boolean> doesFeatureDrinkReminders() {
            return new Pair<>(false, false);
        }

        @Override
        public void vibrateDevice(Action1<Boolean> callback, int durationMs) {

        }
    }
}
