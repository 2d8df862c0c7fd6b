package device;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Pair;
import bluetooth.driver.GHWDriverBeatIWearable;
import bluetooth.driver.GHWDriverBeatSleep;
import bluetooth.driver.GHWDriverBeatSmart;
import bluetooth.driver.GHWDriverChromaFit;
import bluetooth.driver.GHWDriverGoLifeWatch;
import bluetooth.driver.GHWDriverGoLifeWatchHR;
import bluetooth.driver.annotations.DeviceProfileId;
import bluetooth.driver.annotations.DeviceRepresentation;
import bluetooth.driver.beat.AlarmSettings;
import bluetooth.driver.beat.DeviceCapabilities;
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
import java.util.concurrent.TimeoutException;

import org.joda.time.LocalTime;
import rx.functions.Action1;
import rx.functions.Action2;

import timber.log.Timber;

public interface BeatDeviceContainer<T1, T2> {

    class BeatIWearableContainer implements BeatDeviceContainer<BeatDeviceContainer.BeatWearableSettings, BeatDeviceContainer.BeatWearableDeviceInformation> {

        private GHWDriverBeatIWearable driver;
        private BeatWearableSettings settings;
        private BeatWearableDeviceInformation deviceInformation;

        public BeatIWearableContainer(GHWDriverBeatIWearable driver) {
            this.driver = driver;
        }

        // Runs one save step; the step callback advances to the next one, onFinished ends the chain.
        protected void saveSettingsStep(int i, Action2<Integer,Boolean> callback, Action1<Throwable> onError, Action1<Boolean> onFinished, GUserProfile userProfile) {
            switch (i) {
                case 0: {
                    GHardwareManager
                        .instance()
                        .execute("userProfile", driver.setGoals(userProfile)
                            .doOnSuccess(result -> callback.call(i, result))
                            .doOnError(onError));
                    break;
                }
                case 1:
                    if(!settings.containsKey(301)) {
                        callback.call(i, true);
                        break;
                    }
                    GHardwareManager
                        .instance()
                        .execute("setAntilostAlarmEnabled", driver.setAntilostAlarmEnabled(settings.getSetting(301).getBooleanValue())
                            .doOnSuccess(result -> callback.call(i, result))
                            .doOnError(onError));
                    break;
                case 2: {
                    driver.setAlarms(GHardwareManager.instance(), generateAlarmList()).subscribe(result -> {
                        if (result) {
                            callback.call(i, true);
                        } else {
                            onError.call(null);
                        }
                    }, error -> {
                        Timber.e(Log.getStackTraceString(error));
                    });
                    break;
                }
                case 3: {
                    GHardwareManager
                        .instance()
                        .execute("setWristSenseEnabled", driver.setWristSenseEnabled(settings.getSetting(401).getBooleanValue())
                            .doOnSuccess(result -> callback.call(i, result))
                            .doOnError(error -> {
                                if (error instanceof TimeoutException) {
                                    callback.call(i, true);
                                }
                            }));
                    break;
                }
                case 4: {
                    if(!settings.doesSupportSetting(501)) {
                        callback.call(i, true);
                        break;
                    }
                    BeatWearableSettings.SedentaryAlarm alarm = (BeatWearableSettings.SedentaryAlarm)settings.getSetting(501).getValue();
                    if (alarm != null) {
                        boolean isActive = alarm.isActive;
                        LocalTime timeOn = alarm.getTimeOn();
                        LocalTime timeOff = alarm.getTimeOff();
                        int reminderInterval = alarm.getReminderFrequencyInMinutes();

                        if(timeOn == null)
                            timeOn = LocalTime.MIDNIGHT;

                        if(timeOff == null)
                            timeOff = LocalTime.MIDNIGHT;

                        GHardwareManager
                                .instance()
                                .execute("commandSetSedentaryReminder", driver.commandSetSedentaryReminder(isActive, timeOn, timeOff, reminderInterval, alarm.isOnMonday(), alarm.isOnTuesday(), alarm.isOnWednesday(), alarm.isOnThursday(), alarm.isOnFriday(), alarm.isOnSaturday(), alarm.isOnSunday())
                                        .doOnSuccess(result -> callback.call(i, result))
                                        .doOnError(onError));
                    } else {
                        GHardwareManager
                                .instance()
                                .execute("commandSetSedentaryReminder", driver.commandSetSedentaryReminder(false, LocalTime.MIDNIGHT, LocalTime.MIDNIGHT, 120, false, false,false,false,false,false,false)
                                        .doOnSuccess(result -> callback.call(i, result))
                                        .doOnError(onError));
                    }
                    break;
                }
                case 5: {
                    if(!settings.doesSupportSetting(302)) {
                        callback.call(i, true);
                        break;
                    }
                    GHardwareManager
                            .instance()
                            .execute("commandSetFindPhone", driver.commandSetFindPhone(settings.getSetting(302).getBooleanValue())
                                    .doOnSuccess(result -> callback.call(i, result)));
                    break;
                }
                case 6: {
                    if(!settings.doesSupportSetting(601)) {
                        callback.call(i, true);
                        break;
                    }
                    List<WorkoutBeatSmartDescriptor.WorkoutBeatSmartSport> sports = settings.getSetting(601).getSportSelection().getTopSportSelectionByUserPreference();
                    GHardwareManager
                            .instance()
                            .execute("commandSetSportShortcut", driver.commandSetSportShortcut(sports)
                                    .doOnSuccess(result -> callback.call(i, result))
                                    .doOnError(onError));
                    break;
                }
                case 7: {
                    if(!settings.doesSupportSetting(701)) {
                        onFinished.call(true);
                        break;
                    }
                    BeatWearableSettings.DoNotDisturbAlarm alarm = settings.getSetting(701).getDoNotDisturbAlarm();
                    GHardwareManager
                            .instance()
                            .execute("commandSetDoNotDisturbAlarm", driver.commandSetDoNotDisturbAlarm(
                                    alarm.isActive,
                                    alarm.getStartHour(),
                                    alarm.getStartMinute(),
                                    alarm.getEndHour(),
                                    alarm.getEndMinute()
                            ).doOnSuccess(result -> callback.call(i, result))
                            .doOnError(onError));
                    break;
                }
                case 8: {
                    if(!settings.doesSupportSetting(402)) {
                        onFinished.call(true);
                        break;
                    }
                    Boolean isOn = settings.getSetting(402).getBooleanValue();
                    GHardwareManager
                            .instance()
                            .execute("commandSetMusicControl", driver.commandSetMusicControl(isOn)
                                    .doOnSuccess(result -> callback.call(i, result))
                                    .doOnError(onError));
                    break;
                }
                case 9: {
                    onFinished.call(true);
                    break;
                }
            }
        }

        @SuppressWarnings("unchecked")
        private ArrayList<AlarmSettings> generateAlarmList() {
            ArrayList<BeatWearableSettings.Setting> settingsList = (ArrayList<BeatWearableSettings.Setting>) settings.getSetting(201).getValue();
            ArrayList<AlarmSettings> alarmSettingsList = new ArrayList<AlarmSettings>();
            if(settingsList != null) {
                Stream.of(settingsList).forEach(singleSetting -> alarmSettingsList.add(singleSetting.toAlarmSettings()));
            }

            return alarmSettingsList;
        }

        @Override
        public void saveSettings(BeatWearableSettings settings, Action1<Boolean> callback) {
            GUserProfile userProfile = new GUserProfile(GoLifeApplication.instance(), new UserProfile());
            userProfile.stridesPerDay = (Integer)settings.getSetting(1).value;

            Action1<Throwable> onError = new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    callback.call(false);
                }
            };

            Action1<Boolean> onFinished = new Action1<Boolean>() {
                @Override
                public void call(Boolean finished) {
                    new Handler(android.os.Looper.getMainLooper()).post(() -> {
                        settings.serializeSettings();
                        callback.call(true);
                    });
                }
            };

            Action2<Integer, Boolean> onStep = new Action2<Integer, Boolean>() {
                @Override
                public void call(Integer integer, Boolean result) {
                    if(result) {
                        saveSettingsStep(integer + 1, this, onError, onFinished, userProfile);
                    } else {
                        callback.call(false);
                    }
                }
            };

            this.saveSettingsStep(0, onStep, onError, onFinished, userProfile);
        }

        @Override
        public void getSettings(Action2<Boolean,BeatWearableSettings> callback) {

            if(this.driver == null) callback.call(false, null);
            if(this.settings != null) {
                callback.call(true, this.settings);
                return;
            }

            getDeviceInformation((result, deviceInformation) -> {
                if (result) {
                    this.settings = new BeatWearableSettings(deviceInformation.macId);
                    this.settings.addSetting(1, 3);
                    this.settings.addSetting(201, 4);
                    this.settings.addReadOnlySetting(202, 3, 10);
                    this.settings.addReadOnlySetting(203, 1, false);
                    GHardwareManager.instance().execute("getSupportedFunctionality", driver.getSupportedFunctionality()
                            .doOnSuccess(result1 -> {
                                int countAlarms = 0;
                                for (DeviceCapabilities capability : result1.capabilities) {

                                    if (capability.name().contains("kBWSports")) {
                                        BeatWearableSettings.Setting setting = settings.getSetting(601);
                                        if(setting == null) setting = this.settings.addSetting(601, 6);
                                        BeatWearableSettings.SportSelection sportSelection = setting.getSportSelection();
                                        sportSelection.addSport(WorkoutBeatSmartDescriptor.WorkoutBeatSmartSport.valueOf(capability.name()));
                                        setting.setSportSelection(sportSelection);
                                        continue;
                                    }
                                    switch (capability) {

                                        case kBWFuncAlarmSleep:
                                        case kBWFuncAlarmMedication:
                                        case kBWFuncAlarmWakeup:
                                        case kBWFuncAlarmParty:
                                        case kBWFuncAlarmDating:
                                        case kBWFuncAlarmExercise:
                                        case kBWFuncAlarmMeeting:
                                            countAlarms += 1;
                                            break;
                                        case kBWFuncDNDMode:
                                            this.settings.addSetting(701, 7);
                                            break;
                                        case kBWFuncSedentaryAlert:
                                            this.settings.addSetting(501, 5);
                                            break;
                                        case kBWFuncFindPhone:
                                            this.settings.addSetting(302, 1);
                                            break;
                                        case kBWFuncWristSense:
                                            this.settings.addSetting(401, 1);
                                            break;
                                        case kBWFuncAntiLostAlert:
                                            this.settings.addSetting(301, 1);
                                            break;
                                        case kBWFuncNotifyTwitter:
                                            this.settings.addSetting(106, 1);
                                            break;
                                        case kBWFuncNotifyMessenger:
                                            this.settings.addSetting(109, 1);
                                            break;
                                        case kBWFuncNotifyWhatsapp:
                                            this.settings.addSetting(104, 1);
                                            break;
                                        case kBWFuncNotifyLinkedIn:
                                            this.settings.addSetting(110, 1);
                                            break;
                                        case kBWFuncNotifyInstagram:
                                            this.settings.addSetting(107, 1);
                                            break;
                                        case kBWFuncNotifyFacebook:
                                            this.settings.addSetting(105, 1);
                                            break;
                                        case kBWFuncNotifySMS:
                                            this.settings.addSetting(102, 1);
                                            break;
                                        case kBWFuncCallNotify:
                                            this.settings.addSetting(101, 1);
                                            break;
                                        default:
                                            break;
                                    }
                                }

                                if (countAlarms > 1)
                                    this.settings.addReadOnlySetting(203, 1, true);

                                if (deviceInformation.supportsMusicControl) {
                                    this.settings.addSetting(402, 1);
                                }

                                this.settings.deserializeSettings();
                                callback.call(true, this.settings);
                            })
                            .doOnError(error -> {
                                callback.call(false, null);
                            })
                    );
                }
                else {
                    callback.call(false, null);
                }
            });
        }

        @Override
        public void getDeviceInformation(Action2<Boolean, BeatWearableDeviceInformation> callback) {
            if (deviceInformation != null) {
                callback.call(true, deviceInformation);
                return;
            }

            GHardwareManager
                    .instance()
                    .execute("getDeviceInformation", driver.getDeviceInformation()
                            .doOnSuccess(result -> {
                                Timber.d("Dev info: %s", result.batteryEnergy);
                                if(driver instanceof GHWDriverGoLifeWatch || driver instanceof GHWDriverGoLifeWatchHR || (driver instanceof GHWDriverBeatSmart && !(driver instanceof GHWDriverChromaFit))) {
                                    deviceInformation = new BeatWearableDeviceInformation(driver.getAddress(), result, true);
                                } else {
                                    deviceInformation = new  BeatWearableDeviceInformation(driver.getAddress(), result, false);
                                }
                                callback.call(true, deviceInformation);
                            })
                            .doOnError(error -> {
                                Timber.e("Error: %s", Log.getStackTraceString(error));
                                callback.call(false, null);
                            }));
        }

        @Override
        public void rebootDevice(Action1<Boolean> callback) {
            DeviceProfileId deviceProfile = driver.getClass().getAnnotation(DeviceProfileId.class);
            GHardwareManager
                .instance()
                .execute("reboot", this.driver.commandReboot()
                    .delay(5, TimeUnit.SECONDS)
                    .doOnSuccess(success -> {
                        GHWDeviceHandle lastDeviceHandle = GHardwareManager.instance().getHandleOfOwnedDeviceWithProfileId(deviceProfile.value());
                        lastDeviceHandle.disconnectDevice();
                        lastDeviceHandle.connectDevice(GoLifeApplication.instance().getApplicationContext(), new GHWDeviceHandleCallback() {
                            @Override
                            public void onDeviceConnected(GHWDeviceHandle handle) {
                                driver = (GHWDriverBeatIWearable)handle.connectedDriver();
                                GHardwareManager.instance().execute("setTime", driver.commandSetTime().doOnSuccess(result -> {
                                    GHardwareManager.instance().execute("keyRestore", driver.commandOneKeyRestore().doOnSuccess(result2 -> {
                                        callback.call(true);
                                    }));
                                }));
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
                    }));
        }

        @Override
        public boolean doesFeatureHeartRate() {
            return !driver.getClass().getCanonicalName().equals(GHWDriverBeatSleep.class.getCanonicalName()) && !driver.getClass().getCanonicalName().equals(GHWDriverGoLifeWatch.class.getCanonicalName());
        }

        @Override
        public boolean startMeasuringHeartRate(Action1<Boolean> callback) {
            if(!doesFeatureHeartRate()) return false;
            if(this.driver == null) {
                callback.call(false);
                return false;
            }

            cycleIntoRealTimeDataPolling(callback);
            return true;
        }

        // Polls realtime data every second until a non-zero heart rate is reported.
        private void cycleIntoRealTimeDataPolling(Action1<Boolean> callback) {

            GHardwareManager
                .instance()
                .execute("getRealtimeData", driver.getRealtimeData()
                    .doOnSuccess(result -> {
                        if(result.heartRate != 0) {
                            new Handler(android.os.Looper.getMainLooper()).post(() -> {
                                callback.call(true);
                            });
                        } else {
                            new Handler(android.os.Looper.getMainLooper()).postDelayed(() -> {
                                cycleIntoRealTimeDataPolling(callback);
                            }, 1000L);
                        }
                    })
                    .doOnError(error -> {
                        Timber.e("Error: %s", error.getMessage());
                        callback.call(false);
                    }));
        }

        @Override
        public Pair<Boolean, Boolean> doesFeatureSedentaryReminders() {
            return new Pair<>(this.settings.doesSupportSetting(501), true);
        }

        @Override
        public List<String> getCustomSedentaryFrequencies() {
            return new ArrayList<String>(0);
        }

        @Override
        public Pair<Boolean, Boolean> doesFeatureDrinkReminders() {
            return new Pair<>(false, false);
        }

        @Override
        public boolean doesDeviceSupportSportSelection() {
            return driver.getClass().equals(GHWDriverBeatSmart.class) ||
                    driver.getClass().equals(GHWDriverGoLifeWatch.class) ||
                    driver.getClass().equals(GHWDriverGoLifeWatchHR.class) ||
                    driver.getClass().equals(GHWDriverChromaFit.class);
        }

        @Override
        public String getDeviceTitle() {
            int res = it.brilavik.golife.R.string.device_fitness_tracker;
            DeviceRepresentation deviceProfile = null;
            if(driver != null && driver.getClass().getAnnotation(DeviceRepresentation.class) != null) {
                deviceProfile = driver.getClass().getAnnotation(DeviceRepresentation.class);
                res = deviceProfile.titleId();
            }
            return GoLifeApplication.getContext().getResources().getString(res);
        }

        @Override
        public String getDeviceModel() {
            if(driver != null)
                return driver.getName();
            return "";
        }

        @Override
        public void saveSportShortcutsOnDevice(List<WorkoutBeatSmartDescriptor.WorkoutBeatSmartSport> list) {
            if(this.driver.getClass().equals(GHWDriverBeatSmart.class) ||
               this.driver.getClass().equals(GHWDriverGoLifeWatch.class) ||
               this.driver.getClass().equals(GHWDriverGoLifeWatchHR.class)) {

                GHardwareManager.instance().execute("commandSetSportShortcut", this.driver.commandSetSportShortcut(list));
            } else {
                return;
            }
        }

        @Override
        public boolean doesDeviceSupportHeartRateLiveMeasurement() {
            return !driver.getClass().getCanonicalName().equals(GHWDriverBeatSleep.class.getCanonicalName()) && !driver.getClass().getCanonicalName().equals(GHWDriverGoLifeWatch.class.getCanonicalName());
        }

        @Override
        public boolean doesDeviceSupportFindDevice() {
            return false;
        }

        @Override
        public boolean doesDeviceSupportReboot() {
            boolean result = true;
            return result;
        }

        @Override
        public void vibrateDevice(Action1<Boolean> callback, int numberOfVibrations) {

        }

        @Override
        public void findDevice(Action1<Boolean> callback) {

        }

    }
}
