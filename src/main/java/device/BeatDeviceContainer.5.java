package device;
import android.util.Log;
import android.util.Pair;
import bluetooth.driver.GHWDriverBeatGPSColHR;
import bluetooth.driver.GHWDriverBeatVital;
import bluetooth.driver.annotations.DeviceProfileId;
import bluetooth.driver.annotations.DeviceRepresentation;
import bluetooth.others.GUserProfile;

import com.annimon.stream.Stream;

import it.brilavik.golife.GoLifeApplication;
import it.brilavik.golife.hardware.GHWDeviceHandle;
import it.brilavik.golife.hardware.GHWDeviceHandleCallback;
import it.brilavik.golife.hardware.GHardwareManager;
import it.brilavik.golife.menu.UserProfile;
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

    class BeatGPSColHRContainer implements BeatDeviceContainer<BeatWearableSettings, BeatWearableDeviceInformation> {

        static final String TAG = "BeatGPSColHRContainer";
        private GHWDriverBeatGPSColHR driver;
        private BeatWearableSettings settings;
        private BeatWearableDeviceInformation deviceInformation;

        public BeatGPSColHRContainer(GHWDriverBeatGPSColHR driver) {
            this.driver = driver;
        }

        @Override
        public void saveSettings(BeatWearableSettings settings, Action1<Boolean> result) {
            BeatWearableSettings.SedentaryAlarm sedentaryAlarm = (BeatWearableSettings.SedentaryAlarm) settings.getSetting(501).getValue();
            BeatWearableSettings.DoNotDisturbAlarm doNotDisturbAlarm = null;

            if (settings.doesSupportSetting(701)) {
                doNotDisturbAlarm = settings.getSetting(701).getDoNotDisturbAlarm();
            }

            boolean isFarToFarAlarm = settings.getSetting(401).getBooleanValue();
            boolean needToWarnOnDisconnection = settings.getSetting(403).getBooleanValue();
            GUserProfile userProfile = new GUserProfile(GHardwareManager.getContext(), new UserProfile());
            userProfile.stridesPerDay = settings.getSetting(1).getIntegerValue();

            List<BeatWearableSettings.Alarm> alarms = (ArrayList<BeatWearableSettings.Alarm>) settings.getSetting(201).getValue();
            ArrayList<GAlarmSetting> gAlarmSettings = new ArrayList<>();

            if (alarms != null) {
                Stream.of(alarms)
                      .forEach(alarm -> {
                          GAlarmSetting gAlarmSetting = alarm.toAlarmSettings();
                          gAlarmSettings.add(gAlarmSetting);
                      });
            }

            UserProfile savedUserProfile = new UserProfile();
            int vibrationIntensity = VibrationItem.getVibrationValue(savedUserProfile.getVibrationStyle(GoLifeApplication.getContext()));

            // save settings on device
            GHardwareManager.instance().execute(
                   "commandSaveSettings",
                    driver.commandSaveSettings(
                            userProfile,
                            isFarToFarAlarm,
                            needToWarnOnDisconnection,
                            sedentaryAlarm,
                            doNotDisturbAlarm,
                            gAlarmSettings,
                            vibrationIntensity
                    )
                    .timeout(30L, TimeUnit.SECONDS)
                    .doOnError(throwable -> {
                        Timber.e("Error while saving settings: %s", Log.getStackTraceString(throwable));
                        result.call(false);
                    })
                    .doOnSuccess(ignored -> {
                        Timber.d("Settings saved");

                        settings.serializeSettings();
                        result.call(true);

                    })
            );

        }

        @Override
        public void getSettings(Action2<Boolean, BeatWearableSettings> result) {
            if (driver == null) {
                result.call(false, null);
                return;
            }
            if (settings != null) {
                result.call(true, settings);
                return;
            }
            getDeviceInformation((ok, info) -> {
                if (ok) {
                    // register the supported settings (id, value type)
                    settings = new BeatWearableSettings(info.macId);
                    settings.addSetting(1, 3);
                    settings.addSetting(201, 4);
                    settings.addReadOnlySetting(202, 3, 8);
                    settings.addReadOnlySetting(203, 1, false);
                    settings.addSetting(101, 1);
                    settings.addSetting(102, 1);
                    settings.addSetting(105, 1);
                    settings.addSetting(106, 1);
                    settings.addSetting(401, 1);
                    settings.addSetting(104, 1);
                    settings.addSetting(107, 1);
                    settings.addSetting(108, 1);
                    settings.addSetting(103, 1);
                    settings.addSetting(403, 1);
                    settings.addSetting(501, 5);

                    if (info.firmwareVersionIndex > 1000004069L) {
                        settings.addSetting(701, 7);
                    }

                    // deserialize stored settings
                    settings.deserializeSettings();

                    result.call(true, settings);
                } else {
                    result.call(false, null);
                }
            });
        }

        @Override
        public void getDeviceInformation(Action2<Boolean, BeatWearableDeviceInformation> result) {
            if (driver == null) {
                result.call(false, null);
                return;
            }
            if (deviceInformation != null) {
                result.call(true, deviceInformation);
                return;
            }

            GHardwareManager.instance().execute(
                "commandGetDeviceInformation",
                    driver.commandGetDeviceInformation()
                            .timeout(30L, TimeUnit.SECONDS)
                            .doOnSuccess(recap -> {
                                deviceInformation = new BeatWearableDeviceInformation(driver.getAddress(), recap, false);
                                result.call(true, deviceInformation);
                            })
                            .doOnError(throwable -> {
                                Timber.e("Error:  %s", Log.getStackTraceString(throwable));
                                result.call(false, null);
                            })
            );
        }

        @Override
        public void rebootDevice(Action1<Boolean> result) {
            final DeviceProfileId deviceProfileId = driver.getClass().getAnnotation(DeviceProfileId.class);

            GHardwareManager.instance().execute(
                "reboot",
                driver.commandReboot()
                        .observeOn(AndroidSchedulers.mainThread())
                        .flatMap(v -> {
                            Timber.d("reconnection after reboot");

                            GHWDeviceHandle handle = GHardwareManager.instance().getHandleOfOwnedDeviceWithProfileId(deviceProfileId.value());

                            handle.disconnectDevice();
                            handle.setNeedsPairing();
                            handle.connectDevice(GoLifeApplication.instance().getApplicationContext(), new GHWDeviceHandleCallback() {
                                @Override
                                public void onDeviceConnected(GHWDeviceHandle handle) {
                                    driver = (GHWDriverBeatGPSColHR) handle.connectedDriver();

                                    GHardwareManager.instance().execute(
                                            "setTime",
                                            driver.commandSetTime()
                                                    .doOnSuccess(ignored -> result.call(true))
                                    );

                                }

                                @Override
                                public void onDeviceDisconnected(GHWDeviceHandle handle) {
                                    result.call(false);
                                }

                                @Override
                                public void onDeviceConnectionError(GHWDeviceHandle handle) {
                                    result.call(false);
                                }
                            });

                            return Single.just(true);
                        })
            );

        }

        @Override
        public String getDeviceTitle() {
            int deviceTitle = it.brilavik.golife.R.string.device_fitness_tracker;

            if (driver != null && driver.getClass().getAnnotation(DeviceRepresentation.class) != null) {
                DeviceRepresentation representation = driver.getClass().getAnnotation(DeviceRepresentation.class);

                deviceTitle = representation.titleId();
            }

            return GoLifeApplication.getContext().getResources().getString(deviceTitle);
        }

        @Override
        public Pair<Boolean, Boolean> doesFeatureSedentaryReminders() {
            return new Pair<>(settings.doesSupportSetting(501), true);
        }

        @Override
        public List<String> getCustomSedentaryFrequencies() {
            return new ArrayList<>(0);
        }

        @Override
        public Pair<Boolean, Boolean> doesFeatureDrinkReminders() {
            return new Pair<>(false, false);
        }

        @Override
        public String getDeviceModel() {
            return driver != null ? driver.getName() : "";
        }

        @Override
        public boolean doesFeatureHeartRate() {
            return true;
        }

        @Override
        public boolean startMeasuringHeartRate(Action1<Boolean> result) {
            return false;
        }

        @Override
        public boolean doesDeviceSupportHeartRateLiveMeasurement() {
            return false;
        }

        @Override
        public boolean doesDeviceSupportSportSelection() {
            return false;
        }

        @Override
        public void saveSportShortcutsOnDevice(List<WorkoutBeatSmartDescriptor.WorkoutBeatSmartSport> sports) {

        }

        @Override
        public void findDevice(Action1<Boolean> result) {
            GHardwareManager.instance().execute(
                    "findDevice",
                    driver
                            .commandFindDevice()
                            .delay(13L, TimeUnit.SECONDS)
                            .timeout(16L, TimeUnit.SECONDS)
                            .doOnSuccess(s -> result.call(true))
                            .doOnError(s -> result.call(false))
            );
        }

        @Override
        public boolean doesDeviceSupportFindDevice() {
            return true;
        }

        @Override
        public void vibrateDevice(Action1<Boolean> result, int vibrationStyle) {
            GHardwareManager.instance().execute(
                    "vibrateDevice",
                    driver
                            .commandVibrateDevice(vibrationStyle)
                            .delay(13L, TimeUnit.SECONDS)
                            .timeout(16L, TimeUnit.SECONDS)
                            .doOnSuccess(s -> result.call(true))
                            .doOnError(s -> result.call(false))
            );
        }

        @Override
        public boolean doesDeviceSupportReboot() {
            return true;
        }
    }

    class BeatVitalContainer implements BeatDeviceContainer<BeatWearableSettings, BeatWearableDeviceInformation> {

        private GHWDriverBeatVital driver;
        private BeatWearableSettings settings;
        private BeatWearableDeviceInformation deviceInformation;

        BeatVitalContainer(GHWDriverBeatVital driver) {
            this.driver = driver;
        }


        @Override
        public void saveSettings(BeatWearableSettings settings, Action1<Boolean> result) {
            ArrayList<BeatWearableSettings.Alarm> alarms = (ArrayList<BeatWearableSettings.Alarm>) settings.getSetting(201).getValue();
            boolean needToWarnOnDisconnection = settings.getSetting(401).getBooleanValue();
            BeatWearableSettings.SedentaryAlarm sedentaryAlarm = (BeatWearableSettings.SedentaryAlarm) settings.getSetting(501).getValue();
            BeatWearableSettings.DoNotDisturbAlarm dndReminder = settings.getSetting(701).getDoNotDisturbAlarm();
            BeatWearableSettings.DrinkReminder drinkReminder = (BeatWearableSettings.DrinkReminder) settings.getSetting(801).getValue();
            GHardwareManager.instance().execute(
                    "commandSaveSettings",
                    driver.commandSaveSettings(needToWarnOnDisconnection, alarms, sedentaryAlarm, dndReminder, drinkReminder)
                          .doOnSuccess(ignored -> {
                              Timber.d("Settings saved");

                              settings.serializeSettings();

                              result.call(true);
                          })
                          .doOnError(throwable -> result.call(false))
            );

        }

        @Override
        public void getSettings(Action2<Boolean, BeatWearableSettings> result) {
            if (driver == null) {
                result.call(false, null);
                return;
            }
            if (settings != null) {
                result.call(true, settings);
                return;
            }
            getDeviceInformation((ok, info) -> {
                if (ok) {
                    // register the supported settings (id, value type)
                    settings = new BeatWearableSettings(info.macId);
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
                    settings.addSetting(104, 1);
                    settings.addSetting(107, 1);
                    settings.addSetting(110, 1);
                    settings.addSetting(501, 5);
                    settings.addSetting(701, 7);
                    settings.addSetting(801, 8);

                    // deserialize stored settings
                    settings.deserializeSettings();

                    result.call(true, settings);
                } else {
                    result.call(false, null);
                }
            });
        }

        @Override
        public void rebootDevice(Action1<Boolean> callback) {
            DeviceProfileId dpId = driver.getClass().getAnnotation(DeviceProfileId.class);
            GHardwareManager.instance().execute(
                    "commandReboot",
                    driver.commandReboot()
                            .observeOn(AndroidSchedulers.mainThread())
                            .flatMap(v -> {
                                Timber.i("reconnection after reboot");
                                GHWDeviceHandle handle = GHardwareManager.instance().getHandleOfOwnedDeviceWithProfileId(dpId.value());
                                handle.disconnectDevice();
                                handle.setNeedsPairing();
                                handle.connectDevice(GoLifeApplication.instance().getApplicationContext(), new GHWDeviceHandleCallback() {
                                    @Override
                                    public void onDeviceConnected(GHWDeviceHandle handle) {
                                        driver = (GHWDriverBeatVital) handle.connectedDriver();

                                        GHardwareManager.instance().execute(
                                                "saveAfterReboot",
                                                driver.saveAfterReboot()
                                                        .doOnSuccess(v -> {
                                                            callback.call(true);
                                                        })
                                        );
                                    }

                                    @Override
                                    public void onDeviceDisconnected(GHWDeviceHandle handle) {
                                        callback.call(false);
                                    }

                                    @Override
                                    public void onDeviceConnectionError(GHWDeviceHandle handle) {
                                        callback.call(false);

                                    }
                                });
                                return Single.just(true);
                            })

            );
        }

        @Override
        public void saveSportShortcutsOnDevice(List<WorkoutBeatSmartDescriptor.WorkoutBeatSmartSport> sports) {

        }

        @Override
        public void getDeviceInformation(Action2<Boolean, BeatWearableDeviceInformation> result) {
            if (driver == null) {
                result.call(false, null);
                return;
            }
            if (deviceInformation != null) {
                result.call(true, deviceInformation);
                return;
            }
            GHardwareManager.instance().execute(
                    "commandGetDeviceInformation",
                    driver.commandGetDeviceInformation()
                          .timeout(30L, TimeUnit.SECONDS)
                          .doOnSuccess(info -> {
                              deviceInformation = new BeatWearableDeviceInformation(driver.getAddress(), info);
                              result.call(true, deviceInformation);
                          })
                          .doOnError(throwable -> {
                              Timber.e("Error: %s", Log.getStackTraceString(throwable));
                              result.call(false, null);
                          })
            );
        }

        @Override
        public void vibrateDevice(Action1<Boolean> result, int vibrationStyle) {

        }

        @Override
        public String getDeviceTitle() {
            int deviceTitle = it.brilavik.golife.R.string.device_fitness_tracker;

            if (driver != null && driver.getClass().getAnnotation(DeviceRepresentation.class) != null) {
                DeviceRepresentation representation = driver.getClass().getAnnotation(DeviceRepresentation.class);

                deviceTitle = representation.titleId();
            }

            return GoLifeApplication.getContext().getResources().getString(deviceTitle);
        }

        @Override
        public boolean doesDeviceSupportReboot() {
            return true;
        }

        @Override
        public Pair<Boolean, Boolean> doesFeatureSedentaryReminders() {
            return new Pair<>(settings.doesSupportSetting(501), true);
        }

        @Override
        public Pair<Boolean, Boolean> doesFeatureDrinkReminders() {
            return new Pair<>(true, true);
        }

        @Override
        public List<String> getCustomSedentaryFrequencies() {
            return new ArrayList<>(0);
        }

        @Override
        public void findDevice(Action1<Boolean> result) {
            GHardwareManager.instance().execute(
                    "commandFindPhone",
                    driver
                            .commandFindPhone()
                            .timeout(30L, TimeUnit.SECONDS)
                            .doOnSuccess(aVoid -> result.call(true))
                            .doOnError(throwable -> {
                                Timber.e("Error: %s", Log.getStackTraceString(throwable));
                                result.call(false);
                            })
            );
        }

        @Override
        public String getDeviceModel() {
            return driver != null ? driver.getName() : "";
        }

        @Override
        public boolean doesDeviceSupportSportSelection() {
            return false;
        }

        @Override
        public boolean doesDeviceSupportFindDevice() {
            return true;
        }

        @Override
        public boolean doesDeviceSupportHeartRateLiveMeasurement() {
            return false;
        }

        @Override
        public boolean doesFeatureHeartRate() {
            return true;
        }

        @Override
        public boolean startMeasuringHeartRate(Action1<Boolean> onHeartRate) {
            return false;
        }
    }
}
