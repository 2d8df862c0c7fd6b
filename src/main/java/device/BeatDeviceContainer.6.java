package device;

import android.util.Log;
import android.util.Pair;
import bluetooth.driver.GHWDriverBeatLux;
import bluetooth.driver.GHWDriverBeatSnapFit;
import bluetooth.driver.GHWDriverBeatStyle;
import bluetooth.driver.annotations.DeviceProfileId;
import bluetooth.driver.annotations.DeviceRepresentation;
import bluetooth.driver.beatpro.GHWDriverBeatProBase;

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

import org.joda.time.LocalTime;
import rx.functions.Action1;
import rx.functions.Action2;

import timber.log.Timber;

/**
 * Interface to work with settings and device management of a Beat device
 */
public interface BeatDeviceContainer<T1, T2> {

    class BeatStyleContainer implements BeatDeviceContainer<BeatWearableSettings, BeatWearableDeviceInformation> {

        private GHWDriverBeatStyle driver;
        private BeatWearableSettings settings;

        private BeatWearableDeviceInformation deviceInformation;

        public BeatStyleContainer(GHWDriverBeatStyle driver) {
            this.driver = driver;
        }

        @Override
        public void saveSettings(BeatWearableSettings settings, final Action1<Boolean> callback) {
            //configure data
            List<Pair<String, Integer>> alarmList = new ArrayList<>();

            //settings
            boolean isPhonePairActive = settings.getSetting(301).getBooleanValue();
            int unitOfMeasurement = settings.getSetting(1).getIntegerValue();
            ArrayList<BeatWearableSettings.Alarm> alarms = (ArrayList<BeatWearableSettings.Alarm>) settings.getSetting(201).getValue();
            if(alarms != null) {
                Stream.of(alarms).forEach(alarm -> {
                    if (alarm.isActive) {
                        // one bit per weekday, Monday is bit 0 and Sunday is bit 6
                        int alarmDays = 0;
                        if (alarm.isOnMonday()) {
                            alarmDays |= (1 << 0);
                        }
                        if (alarm.isOnTuesday()) {
                            alarmDays |= (1 << 1);
                        }

                        if (alarm.isOnWednesday()) {
                            alarmDays |= (1 << 2);
                        }

                        if (alarm.isOnThursday()) {
                            alarmDays |= (1 << 3);
                        }

                        if (alarm.isOnFriday()) {
                            alarmDays |= (1 << 4);
                        }

                        if (alarm.isOnSaturday()) {
                            alarmDays |= (1 << 5);
                        }

                        if (alarm.isOnSunday()) {
                            alarmDays |= (1 << 6);
                        }
                        alarmList.add(new Pair<>(alarm.getTime(), alarmDays));
                    }
                });
            }
            GHardwareManager.instance().execute("commandSaveSettings", driver.commandSaveSettings(
                    "",
                    unitOfMeasurement,
                    0.0,
                    0,
                    false,
                    isPhonePairActive,
                    false,
                    false,
                    false,
                    null,
                    null,
                    0,
                    alarmList).doOnSuccess(aVoid -> {
                        Timber.d("Settings saved");
                        settings.serializeSettings();
                        callback.call(true);
                    }).doOnError(throwable -> {
                        callback.call(false);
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

            /**
             * Retrieve peripheral settings
             * If not succeed inform the calling code that device settings are not available
             */
            getDeviceInformation((s, deviceInformationModel) -> {
                if (s) {
                    settings = new BeatWearableSettings(deviceInformationModel.macId);
                    settings.addSetting(1, 3);
                    settings.addSetting(201, 4);
                    settings.addReadOnlySetting(202, 3, 2);
                    settings.addReadOnlySetting(203, 1, false);
                    settings.addSetting(101, 1);
                    settings.addSetting(102, 1);
                    settings.addSetting(301, 1);
                    settings.deserializeSettings();
                    callback.call(true, this.settings);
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

            GHardwareManager.instance().execute("commandGetDeviceInformation", driver.commandGetDeviceInformation().doOnSuccess(deviceInformationModel -> {
                this.deviceInformation = new BeatWearableDeviceInformation(driver.getAddress(), deviceInformationModel, false);
                callback.call(true, deviceInformation);
            }).doOnError(throwable -> {
                Timber.e("Error: %s", Log.getStackTraceString(throwable));
                callback.call(false, null);
            }));
        }

        @Override
        public boolean doesDeviceSupportFindDevice() {
            return false;
        }

        @Override
        public void rebootDevice(Action1<Boolean> callback) {

            Class<? extends GHWDriverBeatStyle> dClass = driver.getClass();
            DeviceProfileId annotation = dClass.getAnnotation(DeviceProfileId.class);

            GHardwareManager.instance().execute("reboot",driver.commandReboot().timeout(5, TimeUnit.SECONDS).doAfterTerminate(() -> {

                Timber.i("reconnection after reboot");

                GHWDeviceHandle connection = GHardwareManager.instance().getHandleOfOwnedDeviceWithProfileId(annotation.value());
                connection.disconnectDevice();
                connection.setNeedsPairing();
                connection.connectDevice(GoLifeApplication.instance().getApplicationContext(), new GHWDeviceHandleCallback() {
                    @Override
                    public void onDeviceConnected(GHWDeviceHandle deviceHandle) {
                        driver = (GHWDriverBeatStyle) deviceHandle.connectedDriver();
                        GHardwareManager.instance().execute("setTime", driver.commandSyncTime().doOnSuccess(aVoid -> {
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
            }));
        }

        @Override
        public void findDevice(Action1<Boolean> callback) {

        }

        @Override
        public boolean doesDeviceSupportReboot() {
            return true;
        }

        @Override
        public boolean doesDeviceSupportHeartRateLiveMeasurement() {
            return false;
        }

        @Override
        public boolean doesFeatureHeartRate() {
            return false;
        }

        @Override
        public boolean doesDeviceSupportSportSelection() {
            return false;
        }

        @Override
        public String getDeviceTitle() {
            int title = it.brilavik.golife.R.string.device_fitness_tracker;
            if (driver != null && driver.getClass().getAnnotation(DeviceRepresentation.class) != null) {
                title = driver.getClass().getAnnotation(DeviceRepresentation.class).titleId();
            }
            return GoLifeApplication.getContext().getResources().getString(title);
        }

        @Override
        public boolean startMeasuringHeartRate(Action1<Boolean> callback) {
            return false;
        }

        @Override
        public void vibrateDevice(Action1<Boolean> callback, int repetition) {

        }

        @Override
        public void saveSportShortcutsOnDevice(List<WorkoutBeatSmartDescriptor.WorkoutBeatSmartSport> sports) {

        }

        @Override
        public Pair<Boolean, Boolean> doesFeatureSedentaryReminders() {
            return new Pair<>(false,false);
        }

        @Override
        public List<String> getCustomSedentaryFrequencies() { return new ArrayList<>(0); }

        @Override
        public Pair<Boolean, Boolean> doesFeatureDrinkReminders() {
            return new Pair<>(false,false);
        }

        @Override
        public String getDeviceModel() {
            if(driver != null)
                return driver.getName();
            else return "";
        }
    }

    class BeatProEliteContainer implements BeatDeviceContainer<BeatWearableSettings, BeatWearableDeviceInformation> {
        private GHWDriverBeatProBase driver;
        private BeatWearableSettings settings;

        private BeatWearableDeviceInformation deviceInformation;

        public BeatProEliteContainer(GHWDriverBeatProBase driver) {
            this.driver = driver;
        }

        @Override
        public void saveSettings(BeatWearableSettings settings, final Action1<Boolean> callback) {
            //configure data
            List<Pair<String, Integer>> alarmList = new ArrayList<>();
            BeatWearableSettings.SedentaryAlarm sedentaryAlarm = (BeatWearableSettings.SedentaryAlarm) settings.getSetting(501).getValue();
            boolean isSedentaryMode = settings.getSetting(401).getBooleanValue();
            boolean shouldNotifyCall = settings.doesSupportSetting(301) ? settings.getSetting(301).getBooleanValue() : false;
            boolean shouldNotifySms = settings.getSetting(302).getBooleanValue();
            int unitOfMeasurement = settings.getSetting(1).getIntegerValue();
            //create the UserProfile model of user's data
            UserProfile userProfile = new UserProfile();
            String profileName = userProfile.getNome(GoLifeApplication.instance().getApplicationContext());
            int height = userProfile.getAltezza(GoLifeApplication.instance().getApplicationContext());
            double weight = userProfile.getPeso(GoLifeApplication.instance().getApplicationContext());
            boolean isSmartAlertActive = deviceInformation.supportsMusicControl ? settings.getSetting(402).getBooleanValue() : false;
            ArrayList<BeatWearableSettings.Alarm> alarms = (ArrayList<BeatWearableSettings.Alarm>) settings.getSetting(201).getValue();
            if(alarms != null) {
                Stream.of(alarms).forEach(alarm -> {
                    if (alarm.isActive) {
                        // one bit per weekday, Monday is bit 0 and Sunday is bit 6
                        int alarmDays = 0;
                        if (alarm.isOnMonday()) {
                            alarmDays |= (1 << 0);
                        }
                        if (alarm.isOnTuesday()) {
                            alarmDays |= (1 << 1);
                        }

                        if (alarm.isOnWednesday()) {
                            alarmDays |= (1 << 2);
                        }

                        if (alarm.isOnThursday()) {
                            alarmDays |= (1 << 3);
                        }

                        if (alarm.isOnFriday()) {
                            alarmDays |= (1 << 4);
                        }

                        if (alarm.isOnSaturday()) {
                            alarmDays |= (1 << 5);
                        }

                        if (alarm.isOnSunday()) {
                            alarmDays |= (1 << 6);
                        }
                        alarmList.add(new Pair<>(alarm.getTime(), alarmDays));
                    }
                });
            }
            LocalTime sedentaryStartTime = LocalTime.MIDNIGHT;
            LocalTime sedentaryEndTime = LocalTime.MIDNIGHT;
            boolean isSedentaryAlarmActive = false;
            int sedentaryReminderFrequencyInMinutes = 0;

            if(sedentaryAlarm != null) {
                isSedentaryAlarmActive = sedentaryAlarm.isActive;
                if(sedentaryAlarm.timeOn != null && sedentaryAlarm.timeOff != null) {
                    sedentaryStartTime = sedentaryAlarm.timeOn;
                    sedentaryEndTime = sedentaryAlarm.timeOff;
                }
                sedentaryReminderFrequencyInMinutes = sedentaryAlarm.reminderFrequencyInMinutes;
            }

            GHardwareManager.instance().execute("commandSaveSettings", driver.commandSaveSettings(
                    profileName,
                    unitOfMeasurement,
                    weight,
                    height,
                    isSedentaryMode,
                    shouldNotifyCall,
                    shouldNotifySms,
                    isSmartAlertActive,
                    isSedentaryAlarmActive,
                    sedentaryStartTime,
                    sedentaryEndTime,
                    sedentaryReminderFrequencyInMinutes,
                    alarmList).doOnSuccess(aVoid -> {
                        Timber.d("Settings saved");
                        settings.serializeSettings();
                        callback.call(true);
                    }).doOnError(throwable -> {
                        callback.call(false);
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

            /**
             * Retrieve peripheral settings
             * If not succeed inform the calling code that device settings are not available
             */
            getDeviceInformation((s, deviceInformationModel) -> {
                if (s) {
                    settings = new BeatWearableSettings(deviceInformationModel.macId);
                    settings.addSetting(1, 3);
                    settings.addSetting(201, 4);
                    settings.addReadOnlySetting(202, 3, 2);
                    settings.addReadOnlySetting(203, 1, false);
                    settings.addSetting(101, 1);
                    settings.addSetting(102, 1);
                    settings.addSetting(105, 1);
                    settings.addSetting(106, 1);
                    if (!driver.getClass().equals(GHWDriverBeatLux.class)) {
                        settings.addSetting(301, 1);
                    }
                    settings.addSetting(401, 1);
                    settings.addSetting(104, 1);
                    settings.addSetting(107, 1);
                    settings.addSetting(108, 1);
                    settings.addSetting(103, 1);
                    settings.addSetting(302, 1);
                    settings.addSetting(501, 5);
                    if (deviceInformation.supportsMusicControl)
                        settings.addSetting(402, 1);

                    settings.deserializeSettings();
                    callback.call(true, this.settings);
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

            GHardwareManager.instance().execute("commandGetDeviceInformation", driver.commandGetDeviceInformation().doOnSuccess(deviceInformationModel -> {
                if (driver instanceof GHWDriverBeatLux || driver instanceof GHWDriverBeatSnapFit) {
                    this.deviceInformation = new BeatWearableDeviceInformation(driver.getAddress(), deviceInformationModel, false);
                } else {
                    this.deviceInformation = new BeatWearableDeviceInformation(driver.getAddress(), deviceInformationModel, true);
                }
                callback.call(true, deviceInformation);
            }).doOnError(throwable -> {
                Timber.e("Error: %s", Log.getStackTraceString(throwable));
                callback.call(false, null);
            }));
        }

        @Override
        public boolean doesDeviceSupportFindDevice() {
            return false;
        }

        @Override
        public void rebootDevice(Action1<Boolean> callback) {

            Class<? extends GHWDriverBeatProBase> dClass = driver.getClass();
            DeviceProfileId annotation = dClass.getAnnotation(DeviceProfileId.class);

            GHardwareManager.instance().execute("reboot", driver.commandReboot().delay(5, TimeUnit.SECONDS).doOnSuccess(value -> {

                GHWDeviceHandle connection = GHardwareManager.instance().getHandleOfOwnedDeviceWithProfileId(annotation.value());
                connection.disconnectDevice();
                connection.setNeedsPairing();

                connection.connectDevice(GoLifeApplication.instance().getApplicationContext(), new GHWDeviceHandleCallback() {
                    @Override
                    public void onDeviceConnected(GHWDeviceHandle deviceHandle) {
                        GHardwareManager.instance().execute("setTime", driver.commandSyncTime().doOnSuccess(aVoid -> {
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
            }));
        }

        @Override
        public void findDevice(Action1<Boolean> callback) {

        }

        @Override
        public boolean doesDeviceSupportReboot() {
            return true;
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
        public boolean doesDeviceSupportSportSelection() {
            return false;
        }

        @Override
        public String getDeviceTitle() {
            int title = it.brilavik.golife.R.string.device_fitness_tracker;
            if (driver != null && driver.getClass().getAnnotation(DeviceRepresentation.class) != null) {
                title = driver.getClass().getAnnotation(DeviceRepresentation.class).titleId();
            }
            return GoLifeApplication.getContext().getResources().getString(title);
        }

        @Override
        public boolean startMeasuringHeartRate(Action1<Boolean> callback) {
            if(driver == null) {
                callback.call(false);
                return false;
            }
            GHardwareManager.instance().execute("commandHeartRateMeasurment", driver.commandHeartRateMeasurment().doOnSuccess(aBoolean -> {
                callback.call(true);
            }).doOnError(throwable -> {
                Timber.e("Error: %s", throwable.getMessage());
                callback.call(false);
            }));
            return true;
        }

        @Override
        public void vibrateDevice(Action1<Boolean> callback, int repetition) {

        }

        @Override
        public void saveSportShortcutsOnDevice(List<WorkoutBeatSmartDescriptor.WorkoutBeatSmartSport> sports) {

        }

        @Override
        public Pair<Boolean, Boolean> doesFeatureSedentaryReminders() {
            return new Pair<>(true, false);
        }

        @Override
        public List<String> getCustomSedentaryFrequencies() {
            return new ArrayList<>(0);
        }

        @Override
        public Pair<Boolean, Boolean> doesFeatureDrinkReminders() {
            return new Pair<>(false,false);
        }

        @Override
        public String getDeviceModel() {
            if(driver != null)
                return driver.getName();
            else return "";
        }
    }
}
