package device;
import android.util.Pair;
import bluetooth.driver.GHWDriverBeatNextWatch;
import bluetooth.driver.GHWDriverBeatSpiritFit;
import bluetooth.driver.annotations.DeviceProfileId;
import bluetooth.driver.annotations.DeviceRepresentation;
import bluetooth.driver.beat.AlarmSettings;
import bluetooth.others.GUserProfile;

import com.annimon.stream.Stream;

import it.brilavik.golife.GoLifeApplication;
import it.brilavik.golife.hardware.GHWDeviceHandle;
import it.brilavik.golife.hardware.GHardwareManager;
import it.brilavik.golife.menu.UserProfile;
import it.brilavik.golife.workoutnew.WorkoutBeatSmartDescriptor;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Action2;

import timber.log.Timber;

public interface BeatDeviceContainer<T1, T2> {

    static final String TAG = "BeatDeviceContainer";

    void saveSettings(T1 beatSettings, Action1<Boolean> callback);

    void getSettings(Action2<Boolean, T1> callback);

    void getDeviceInformation(Action2<Boolean, T2> callback);

    void rebootDevice(Action1<Boolean> callback);

    String getDeviceTitle();

    boolean startMeasuringHeartRate(Action1<Boolean> callback);

    boolean doesDeviceSupportSportSelection();
    boolean doesDeviceSupportHeartRateLiveMeasurement();
    boolean doesDeviceSupportReboot();

    Pair<Boolean, Boolean> doesFeatureSedentaryReminders();
    List<String> getCustomSedentaryFrequencies();
    Pair<Boolean, Boolean> doesFeatureDrinkReminders();
    boolean doesFeatureHeartRate();

    String getDeviceModel();

    void findDevice(Action1<Boolean> callback);
    void vibrateDevice(Action1<Boolean> callback, int seconds);

    boolean doesDeviceSupportFindDevice();

    void saveSportShortcutsOnDevice(List<WorkoutBeatSmartDescriptor.WorkoutBeatSmartSport> selectedSports);

    class BeatNextWatchContainer implements BeatDeviceContainer<BeatWearableSettings, BeatWearableDeviceInformation> {

        static final String TAG = "BeatNextWatchContainer";

        private BeatWearableSettings settings;
        private BeatWearableDeviceInformation deviceInformation;
        private GHWDriverBeatNextWatch driver;

        public BeatNextWatchContainer(GHWDriverBeatNextWatch driver) {
            this.driver = driver;
        }

        @Override
        public void saveSettings(BeatWearableSettings settings, Action1<Boolean> callback) {
            // Get all settings variables
            BeatWearableSettings.SedentaryAlarm sedentaryAlarm = (BeatWearableSettings.SedentaryAlarm) settings.getSetting(501).getValue();
            BeatWearableSettings.DoNotDisturbAlarm doNotDisturbAlarm = settings.doesSupportSetting(701) ?
                    settings.getSetting(701).getDoNotDisturbAlarm() :
                    null;
            boolean tapToCheckStatsEnabled = settings.getSetting(401).getBooleanValue();

            GUserProfile userProfile = new GUserProfile(GHardwareManager.getContext(), new UserProfile());
            userProfile.stridesPerDay = settings.getSetting(1).getIntegerValue();

            ArrayList<AlarmWearableAlarm> alarms = (ArrayList<AlarmWearableAlarm>) settings.getSetting(201).getValue();
            final ArrayList<AlarmSettings> alarmSettings = new ArrayList<>();
            if (alarms != null) {
                Stream.of(alarms)
                        .forEach(alarm -> alarmSettings.add(alarm.toAlarmSettings()));
            }

            // Fill the remaining alarm slots up to the maximum with empty alarms.
            int maxAlarms = settings.getSetting(202).getIntegerValue();
            while (alarmSettings.size() < maxAlarms) {
                alarmSettings.add(new AlarmSettings());
            }

            // Save settings
            GHardwareManager.instance().execute(
                    "commandSaveSettings",
                    driver.commandSaveSettings(
                            userProfile,
                            tapToCheckStatsEnabled,
                            sedentaryAlarm,
                            doNotDisturbAlarm,
                            alarmSettings
                    ).timeout(30L, TimeUnit.SECONDS)
                            .doOnError(new Action1<Throwable>() {
                                @Override
                                public void call(Throwable error) {
                                    Timber.e("Error while saving settings: %s", android.util.Log.getStackTraceString(error));
                                    callback.call(false);
                                }
                            }).doOnSuccess(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean aBoolean) {
                            Timber.d("Settings saved");
                            settings.serializeSettings();
                            callback.call(true);
                        }
                    }));
        }

        @Override
        public void getSettings(Action2<Boolean, BeatWearableSettings> callback) {

            if (driver == null) {
                callback.call(false, null);
                return;
            }
            if (settings != null) {
                callback.call(true, settings);
                return;
            }


            this.getDeviceInformation((success, obj) -> {
                if (success) {
                    settings = new BeatWearableSettings(obj.macId);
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
                    settings.addSetting(103, 1);
                    settings.addSetting(403, 1);
                    // Sedentary
                    settings.addSetting(501, 5);
                    settings.addSetting(701, 7);

                    settings.deserializeSettings();
                    callback.call(true, settings);
                } else {
                    callback.call(false, null);
                }
            });
        }

        @Override
        public void getDeviceInformation(Action2<Boolean, BeatWearableDeviceInformation> callback) {
            if (driver == null) {
                callback.call(false, null);
                return;
            }
            if (deviceInformation != null) {
                callback.call(true, deviceInformation);
                return;
            }

            GHardwareManager.instance().execute(
                    "commandGetDeviceInformation",
                    driver.commandGetDeviceInformation()
                            .timeout(30L, TimeUnit.SECONDS)
                            .doOnSuccess(recap -> {
                                deviceInformation = new BeatWearableDeviceInformation(
                                        driver.getAddress(),
                                        recap,
                                        false);
                                callback.call(true, deviceInformation);
                            }).doOnError(throwable -> {
                        Timber.e("Error:  %s", android.util.Log.getStackTraceString(throwable));
                        callback.call(false, null);
                    }));
        }

        @Override
        public boolean doesDeviceSupportSportSelection() {
            return false;
        }

        @Override
        public boolean doesDeviceSupportHeartRateLiveMeasurement() {
            return true;
        }

        @Override
        public boolean doesDeviceSupportReboot() {
            return false;
        }

        @Override
        public boolean doesFeatureHeartRate() {
            return false;
        }

        @Override
        public void rebootDevice(Action1<Boolean> callback) {
            final DeviceProfileId deviceProfileId = driver.getClass().getAnnotation(DeviceProfileId.class);

            GHardwareManager.instance().execute("reboot",
                    driver.commandReboot()
                            .delay(3, TimeUnit.SECONDS)
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnSuccess(recap -> {
                                GHWDeviceHandle handle = GHardwareManager.instance().getHandleOfOwnedDeviceWithProfileId(deviceProfileId.value());
                                handle.disconnectDevice();
                                handle.setNeedsPairing();
                                callback.call(false);
                            }));
        }

        @Override
        public String getDeviceTitle() {
            int title = it.brilavik.golife.R.string.device_fitness_tracker;

            if (this.driver != null) {
                if (this.driver.getClass().getAnnotation(DeviceRepresentation.class) != null) {
                    title = this.driver.getClass().getAnnotation(DeviceRepresentation.class).titleId();
                }
            }

            return GoLifeApplication.getContext().getResources().getString(title);
        }

        @Override
        public boolean startMeasuringHeartRate(Action1<Boolean> callback) {
            if (driver == null) {
                callback.call(false);
                return false;
            }

            this.getLiveHRData(callback);
            return true;
        }

        private void getLiveHRData(Action1<Boolean> callback) {
            GHardwareManager.instance().execute(
                    "commandGetRealtimeData",
                    driver.getRealtimeData()
            );
            callback.call(true);
        }

        @Override
        public Pair<Boolean, Boolean> doesFeatureSedentaryReminders() {
            return new Pair<>(settings.doesSupportSetting(501), false);
        }

        @Override
        public List<String> getCustomSedentaryFrequencies() {
            return new ArrayList<String>() {{
                add("30");
                add("60");
                add("90");
                add("120");
            }};
        }

        @Override
        public Pair<Boolean, Boolean> doesFeatureDrinkReminders() {
            return new Pair<>(false, false);
        }

        @Override
        public String getDeviceModel() {
            if (driver != null) {
                return driver.getName();
            }

            return "";
        }

        @Override
        public void findDevice(Action1<Boolean> callback) {
            GHardwareManager.instance().execute(
                    "findDevice",
                    driver.commandFindDevice()
                            .delay(6, TimeUnit.SECONDS)
                            .timeout(16, TimeUnit.SECONDS)
                            .doOnSuccess(aVoid -> callback.call(true))
                            .doOnError(throwable -> callback.call(false))
            );
        }

        @Override
        public void vibrateDevice(Action1<Boolean> callback, int seconds) {
            GHardwareManager.instance().execute(
                    "vibrateDevice",
                    driver.commandVibrateDevice()
                            .delay(13, TimeUnit.SECONDS)
                            .timeout(16, TimeUnit.SECONDS)
                            .doOnSuccess(recap -> callback.call(true))
                            .doOnError(throwable -> callback.call(false))
            );
        }

        @Override
        public boolean doesDeviceSupportFindDevice() {
            return true;
        }

        @Override
        public void saveSportShortcutsOnDevice(List<WorkoutBeatSmartDescriptor.WorkoutBeatSmartSport> selectedSports) {

        }
    }

    class BeatSpiritFitContainer implements BeatDeviceContainer<BeatWearableSettings, BeatWearableDeviceInformation> {
        private BeatWearableDeviceInformation deviceInformation;
        private BeatWearableSettings settings;
        private GHWDriverBeatSpiritFit driver;

        BeatSpiritFitContainer(GHWDriverBeatSpiritFit driver) {
            this.driver = driver;
        }

        @Override
        public String getDeviceTitle() {
            int title = it.brilavik.golife.R.string.device_fitness_tracker;

            if (this.driver != null) {
                if (this.driver.getClass().getAnnotation(DeviceRepresentation.class) != null) {
                    title = this.driver.getClass().getAnnotation(DeviceRepresentation.class).titleId();
                }
            }

            return GoLifeApplication.getContext().getResources().getString(title);
        }

        @Override
        public boolean startMeasuringHeartRate(Action1<Boolean> callback) {
            if (driver == null) {
                callback.call(false);
                return false;
            }

            GHardwareManager.instance().execute(
                    "commandHeartRateMeasurement",
                    driver.commandGetSingleHeartRateMeasurement()
                            .doOnSuccess(recap -> callback.call(true))
                            .doOnError(throwable -> {
                                Timber.e("Error: %s", throwable.getMessage());
                                callback.call(false);
                            })
            );

            return true;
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
            return new Pair<>(settings.doesSupportSetting(801), false);
        }

        @Override
        public boolean doesDeviceSupportReboot() {
            return false;
        }

        @Override
        public void rebootDevice(Action1<Boolean> callback) {

        }

        @Override
        public String getDeviceModel() {
            if (driver != null) {
                return driver.getName();
            }

            return "";
        }

        @Override
        public void findDevice(Action1<Boolean> callback) {
            GHardwareManager.instance().execute(
                    "commandFindDevice",
                    driver.commandFindDevice()
                            .timeout(60, TimeUnit.SECONDS)
                            .doOnSuccess(recap -> callback.call(true))
                            .doOnError(throwable -> {
                                Timber.e("Error: %s", android.util.Log.getStackTraceString(throwable));
                                callback.call(false);
                            })
            );
        }

        @Override
        public void vibrateDevice(Action1<Boolean> callback, int seconds) {

        }

        @Override
        public boolean doesDeviceSupportFindDevice() {
            return true;
        }

        @Override
        public boolean doesDeviceSupportSportSelection() {
            return false;
        }

        @Override
        public boolean doesFeatureHeartRate() {
            return false;
        }

        @Override
        public boolean doesDeviceSupportHeartRateLiveMeasurement() {
            return true;
        }

        @Override
        public void saveSettings(BeatWearableSettings settings, Action1<Boolean> callback) {
            UserProfile userProfileSettings = new UserProfile();
            int daily_goal = userProfileSettings.getStepsGoal(GoLifeApplication.getContext());

            int tap_to_check_stats_enabled = settings.getSetting(401).getBooleanValue() ? 1 : 0;
            int value_901 = settings.getSetting(901).getIntegerValue();
            int value_902 = settings.getSetting(902).getIntegerValue();
            int sedentary_enabled = settings.getSetting(501).getBooleanValue() ? 1 : 0;

            ArrayList alarms = (ArrayList) settings.getSetting(204).getValue();

            BeatWearableSettings.DoNotDisturbAlarm doNotDisturbAlarm = settings.getSetting(701).getDoNotDisturbAlarm();

            GHardwareManager.instance().execute(
                    "commandSaveSettings",
                    driver.commandSaveSettings(
                            tap_to_check_stats_enabled,
                            daily_goal,
                            value_901,
                            value_902,
                            sedentary_enabled,
                            alarms,
                            doNotDisturbAlarm
                    ).doOnSuccess(recap -> {
                        settings.serializeSettings();
                        callback.call(true);
                    }).doOnError(throwable -> callback.call(false))
            );
        }

        @Override
        public void getSettings(Action2<Boolean, BeatWearableSettings> callback) {
            if (driver == null) {
                callback.call(false, null);
                return;
            }
            if (settings != null) {
                callback.call(true, settings);
                return;
            }

            getDeviceInformation((success, aObj) -> {
                if (success) {

                    settings = new BeatDeviceContainer.BeatWearableSettings(aObj.macId);
                    settings.addSetting(1, 3);
                    settings.addSetting(201, 4);
                    settings.addSetting(204, 4);
                    settings.addReadOnlySetting(202, 3, 3);
                    settings.addReadOnlySetting(203, 1, false);

                    settings.addSetting(101, 1);
                    settings.addSetting(102, 1);
                    settings.addSetting(105, 1);
                    settings.addSetting(106, 1);
                    settings.addSetting(401, 1);
                    settings.addSetting(104, 1);
                    settings.addSetting(107, 1);
                    settings.addSetting(108, 1);
                    // Sedentary
                    settings.addSetting(501, 1);
                    settings.addSetting(701, 7);
                    settings.addSetting(901, 3);
                    settings.addSetting(902, 3);

                    settings.deserializeSettings();

                    callback.call(true, settings);
                } else {
                    callback.call(false, null);
                }
            });
        }

        @Override
        public void getDeviceInformation(Action2<Boolean, BeatWearableDeviceInformation> callback) {
            if (driver == null) {
                callback.call(false, null);
                return;
            }
            if (deviceInformation != null) {
                callback.call(true, deviceInformation);
                return;
            }

            GHardwareManager.instance().execute("commandGetDeviceInfo",
                    driver.commandGetDeviceInfo()
                            .timeout(30L, TimeUnit.SECONDS)
                            .doOnSuccess((info) -> {
                                deviceInformation = new BeatWearableDeviceInformation(
                                        driver.getAddress(),
                                        info);
                                callback.call(true, deviceInformation);
                            }).doOnError((obj) -> {
                        Timber.e("Error: %s", android.util.Log.getStackTraceString(obj));
                        callback.call(false, null);
                    }));
        }

        @Override
        public void saveSportShortcutsOnDevice(List<WorkoutBeatSmartDescriptor.WorkoutBeatSmartSport> selectedSports) {

        }
    }
}
