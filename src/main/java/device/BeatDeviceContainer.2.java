package device;
import android.util.Log;
import android.util.Pair;
import bluetooth.driver.GHWDriverBeatAir;
import bluetooth.driver.GHWDriverBeatVoiceWatch;
import bluetooth.driver.annotations.DeviceProfileId;
import bluetooth.driver.annotations.DeviceRepresentation;

import it.brilavik.golife.GoLifeApplication;
import it.brilavik.golife.R;
import it.brilavik.golife.hardware.GHWDeviceHandle;
import it.brilavik.golife.hardware.GHWDeviceHandleCallback;
import it.brilavik.golife.hardware.GHardwareManager;
import it.brilavik.golife.workoutnew.WorkoutBeatSmartDescriptor;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Single;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Action2;

import timber.log.Timber;

/**
 * A container holding different implementations based on the device type.
 */
public interface BeatDeviceContainer<T1, T2> {

    class BeatAirContainer implements BeatDeviceContainer<BeatWearableSettings, BeatWearableDeviceInformation> {

        // Objects

        /**
         * Driver of the connected device
         */
        private GHWDriverBeatAir driver;

        /**
         * Cached settings
         */
        private BeatWearableSettings settings;

        /**
         * Details of the wearable
         */
        private BeatWearableDeviceInformation deviceInformation;

        // C.tor

        BeatAirContainer(GHWDriverBeatAir driver) {
            this.driver = driver;
        }

        // Container

        @Override
        public String getDeviceTitle() {

            int titleId = R.string.device_fitness_tracker;
            if (driver != null && driver.getClass().getAnnotation(DeviceRepresentation.class) != null)
                titleId = driver.getClass().getAnnotation(DeviceRepresentation.class).titleId();
            return GoLifeApplication.getContext().getResources().getString(titleId);
        }

        @Override
        public String getDeviceModel() {

            if (driver != null)
                return driver.getName();
            return "";
        }

        @Override
        public void getSettings(Action2<Boolean, BeatWearableSettings> action) {

            if (driver == null) {
                action.call(false, null);
                return;
            }

            if (settings != null) {

                action.call(true, settings);
                return;
            }

            getDeviceInformation((success, info) -> {

                if (success) {

                    settings = new BeatWearableSettings(info.macId);

                    // Seconds from GMT

                    settings.addSetting(1, 3);

                    // Sport shortcuts

                    settings.addSetting(201, 4);

                    // Info

                    settings.addReadOnlySetting(202, 3, 5);
                    settings.addReadOnlySetting(203, 1, false);

                    // Notifications GENERAL

                    settings.addSetting(101, 1);    // master switch for notifications
                    settings.addSetting(108, 1);    // provide daily goal

                    // Notifications HYDRATATION

                    settings.addSetting(102, 1);    // master switch for hydration notifications
                    settings.addSetting(105, 1);    // notifications from - time
                    settings.addSetting(109, 1);    // notifications to - time
                    settings.addSetting(106, 1);    // notifications every ...

                    // Notifications INCOMING CALL

                    settings.addSetting(401, 1);    // master switch for incoming call notifications

                    //

                    settings.addSetting(403, 1);    // optimum charge level
                    settings.addSetting(104, 1);    // notifications - wits
                    settings.addSetting(107, 1);    // notifications - sms
                    settings.addSetting(110, 1);    // notifications - whatsapp

                    // Notifications SEDENTARY

                    settings.addSetting(501, 5);

                    // Notifications DO NOT DISTURB

                    settings.addSetting(701, 7);

                    // Gestures

                    settings.addSetting(702, 9);

                    settings.deserializeSettings();
                    action.call(true, settings);

                } else {

                    action.call(false, null);
                }

            });
        }

        @Override
        public void getDeviceInformation(Action2<Boolean, BeatWearableDeviceInformation> action) {

            if (driver == null) {
                action.call(false, null);
                return;
            }

            if (deviceInformation != null) {

                action.call(true, deviceInformation);
                return;
            }

            GHardwareManager.instance().execute("commandGetDeviceInformation", driver.commandGetDeviceInformation()
                    .timeout(30, TimeUnit.SECONDS)
                    .doOnSuccess(wearableDeviceInformation -> {

                        deviceInformation = new BeatWearableDeviceInformation(driver.getAddress(), wearableDeviceInformation, false);
                        action.call(true, deviceInformation);
                    })
                    .doOnError(throwable -> {

                        Timber.e("Error: %s", Log.getStackTraceString(throwable));
                        action.call(false, null);

                    }));
        }

        @Override
        public void saveSettings(BeatWearableSettings settings, Action1<Boolean> actionHandler) {

            ArrayList shortcuts = (ArrayList) settings.getSetting(201).getValue();
            BeatWearableSettings.SedentaryAlarm sedentaryAlarm =
                    (BeatWearableSettings.SedentaryAlarm) settings.getSetting(501).getValue();
            BeatWearableSettings.DoNotDisturbAlarm dndAlarm =
                    settings.getSetting(701).getDoNotDisturbAlarm();

            byte[] payloadNotifications = ByteBuffer.allocate(12)
                    .put(settings.getSetting(101).getBooleanValue()
                            ? (byte) 0x01 : (byte) 0x00)    // master switch for notifications
                    .put(settings.getSetting(102).getBooleanValue()
                            ? (byte) 0x01 : (byte) 0x00)    // master switch for hydration notifications
                    .put((byte) 0x00)
                    .put((byte) 0x00)
                    .put(settings.getSetting(105).getBooleanValue()
                            ? (byte) 0x01 : (byte) 0x00)    // notifications from - hour
                    .put(settings.getSetting(106).getBooleanValue()
                            ? (byte) 0x01 : (byte) 0x00)    // notifications every ...
                    .put(settings.getSetting(108).getBooleanValue()
                            ? (byte) 0x01 : (byte) 0x00)    // provide daily goal
                    .put((byte) 0x00)
                    .put(settings.getSetting(104).getBooleanValue()
                            ? (byte) 0x01 : (byte) 0x00)    // noti WITS
                    .put((byte) 0x00)
                    .put(settings.getSetting(107).getBooleanValue()
                            ? (byte) 0x01 : (byte) 0x00)    // notifications SMS
                    .put(settings.getSetting(110).getBooleanValue()
                            ? (byte) 0x01 : (byte) 0x00)    // notifications WHATSAPP
                    .array();

            GHardwareManager.instance().execute("commandSaveSettings", driver.commandSaveSettings(settings.getSetting(401).getBooleanValue(), payloadNotifications, shortcuts, sedentaryAlarm, dndAlarm)
                    .doOnSuccess(o -> {
                        Timber.d("Settings saved");
                        settings.serializeSettings();
                        actionHandler.call(true);

                    })
                    .doOnError(throwable -> {
                        actionHandler.call(false);

                    }));
        }

        @Override
        public void rebootDevice(Action1<Boolean> action) {
            DeviceProfileId deviceProfileId = driver.getClass().getAnnotation(DeviceProfileId.class);

            GHardwareManager.instance().execute("commandReboot", driver.commandReset()
                    .observeOn(AndroidSchedulers.mainThread())
                    .flatMap(aBoolean -> {
                        Timber.i("reconnection after reboot");

                        GHWDeviceHandle handle =
                                GHardwareManager.instance().getHandleOfOwnedDeviceWithProfileId(deviceProfileId.value());

                        handle.disconnectDevice();
                        handle.setNeedsPairing();

                        handle.connectDevice(GoLifeApplication.instance().getApplicationContext(), new GHWDeviceHandleCallback() {

                            @Override
                            public void onDeviceConnected(GHWDeviceHandle ghwDeviceHandle) {
                                driver = (GHWDriverBeatAir) ghwDeviceHandle.connectedDriver();
                                GHardwareManager.instance().execute("saveAfterReboot", driver.saveAfterReboot()
                                        .doOnSuccess(o -> action.call(true))
                                );
                            }

                            @Override
                            public void onDeviceDisconnected(GHWDeviceHandle ghwDeviceHandle) {
                                action.call(false);
                            }

                            @Override
                            public void onDeviceConnectionError(GHWDeviceHandle ghwDeviceHandle) {
                                action.call(false);
                            }
                        });
                        return Single.just(true);
                    }));
        }

        @Override
        public boolean startMeasuringHeartRate(Action1<Boolean> action) {

            if (driver == null) {

                action.call(false);
                return false;
            }

            GHardwareManager.instance().execute("commandHeartRateMeasurment", driver.commandSetECGToggle(true)
                    .timeout(30, TimeUnit.SECONDS)
                    .doOnSuccess(populateECGChartCouple -> action.call(true))
                    .doOnError(throwable -> {
                        Timber.e("Error: %s", throwable.getMessage());
                        action.call(false);
                    }));

            return true;
        }

        @Override
        public void vibrateDevice(Action1<Boolean> action, int mode) {
        }

        @Override
        public void findDevice(Action1<Boolean> action) {

            GHardwareManager.instance().execute("commandFindPhone", driver.commandFindDevice()
                    .timeout(30, TimeUnit.SECONDS)
                    .doOnSuccess(o -> action.call(true))
                    .doOnError(throwable -> {
                        Timber.e("Error: %s", Log.getStackTraceString(throwable));
                        action.call(false);

                    }));
        }

        @Override
        public boolean doesDeviceSupportFindDevice() {
            return true;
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
        public boolean doesDeviceSupportSportSelection() {
            return true;
        }

        @Override
        public void saveSportShortcutsOnDevice(List<WorkoutBeatSmartDescriptor.WorkoutBeatSmartSport> sports) {
        }

        // Features

        @Override
        public boolean doesFeatureHeartRate() {
            return true;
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
        public Pair<Boolean, Boolean> doesFeatureSedentaryReminders() {
            return new Pair<>(this.settings.doesSupportSetting(501), true);
        }
    }

    class BeatVoiceWatchContainer implements BeatDeviceContainer<BeatWearableSettings, BeatWearableDeviceInformation> {

        // Objects

        /**
         * Driver of the connected device
         */
        private GHWDriverBeatVoiceWatch driver;

        /**
         * Cached settings
         */
        private BeatWearableSettings settings;

        /**
         * Details of the wearable
         */
        private BeatWearableDeviceInformation deviceInformation;

        // C.tor

        BeatVoiceWatchContainer(GHWDriverBeatVoiceWatch driver) {
            this.driver = driver;
        }

        // Container

        @Override
        public String getDeviceTitle() {

            int titleId = R.string.device_fitness_tracker;
            if (driver != null && driver.getClass().getAnnotation(DeviceRepresentation.class) != null)
                titleId = driver.getClass().getAnnotation(DeviceRepresentation.class).titleId();
            return GoLifeApplication.getContext().getResources().getString(titleId);
        }

        @Override
        public String getDeviceModel() {

            if (driver != null)
                return driver.getName();
            return "";
        }

        @Override
        public void getSettings(Action2<Boolean, BeatWearableSettings> action) {

            if (driver == null) {
                action.call(false, null);
                return;
            }

            if (settings != null) {

                action.call(true, settings);
                return;
            }

            getDeviceInformation((success, info) -> {

                if (success) {

                    settings = new BeatWearableSettings(info.macId);

                    // Seconds from GMT

                    settings.addSetting(1, 3);

                    // Sport shortcuts

                    settings.addSetting(201, 4);

                    // Info

                    settings.addReadOnlySetting(202, 3, 5);
                    settings.addReadOnlySetting(203, 1, false);

                    // Notifications GENERAL

                    settings.addSetting(101, 1);    // master switch for notifications
                    settings.addSetting(108, 1);    // provide daily goal

                    // Notifications HYDRATATION

                    settings.addSetting(102, 1);    // master switch for hydration notifications
                    settings.addSetting(105, 1);    // notifications from - time
                    settings.addSetting(109, 1);    // notifications to - time
                    settings.addSetting(106, 1);    // notifications every ...

                    // Notifications INCOMING CALL

                    settings.addSetting(401, 1);    // master switch for incoming call notifications

                    //

                    settings.addSetting(403, 1);    // optimum charge level
                    settings.addSetting(104, 1);    // notifications - wits
                    settings.addSetting(107, 1);    // notifications - sms
                    settings.addSetting(110, 1);    // notifications - whatsapp

                    // Notifications SEDENTARY

                    settings.addSetting(501, 5);

                    // Notifications DO NOT DISTURB

                    settings.addSetting(701, 7);

                    // Gestures

                    settings.addSetting(702, 9);

                    settings.deserializeSettings();
                    action.call(true, settings);

                } else {

                    action.call(false, null);
                }

            });
        }

        @Override
        public void getDeviceInformation(Action2<Boolean, BeatWearableDeviceInformation> action) {

            if (driver == null) {
                action.call(false, null);
                return;
            }

            if (deviceInformation != null) {

                action.call(true, deviceInformation);
                return;
            }

            GHardwareManager.instance().execute("commandGetDeviceInformation", driver.commandGetDeviceInformation()
                    .timeout(30, TimeUnit.SECONDS)
                    .doOnSuccess(wearableDeviceInformation -> {

                        deviceInformation = new BeatWearableDeviceInformation(driver.getAddress(), wearableDeviceInformation, false);
                        action.call(true, deviceInformation);
                    })
                    .doOnError(throwable -> {

                        Timber.e("Error: %s", Log.getStackTraceString(throwable));
                        action.call(false, null);

                    }));
        }

        @Override
        public void saveSettings(BeatWearableSettings settings, Action1<Boolean> actionHandler) {

            ArrayList shortcuts = (ArrayList) settings.getSetting(201).getValue();
            BeatWearableSettings.SedentaryAlarm sedentaryAlarm =
                    (BeatWearableSettings.SedentaryAlarm) settings.getSetting(501).getValue();
            BeatWearableSettings.DoNotDisturbAlarm dndAlarm =
                    settings.getSetting(701).getDoNotDisturbAlarm();

            byte[] payloadNotifications = ByteBuffer.allocate(12)
                    .put(settings.getSetting(101).getBooleanValue()
                            ? (byte) 0x01 : (byte) 0x00)    // master switch for notifications
                    .put(settings.getSetting(102).getBooleanValue()
                            ? (byte) 0x01 : (byte) 0x00)    // master switch for hydration notifications
                    .put((byte) 0x00)
                    .put((byte) 0x00)
                    .put(settings.getSetting(105).getBooleanValue()
                            ? (byte) 0x01 : (byte) 0x00)    // notifications from - time HH
                    .put(settings.getSetting(106).getBooleanValue()
                            ? (byte) 0x01 : (byte) 0x00)    // notifications every ...
                    .put(settings.getSetting(108).getBooleanValue()
                            ? (byte) 0x01 : (byte) 0x00)    // provide daily goal
                    .put((byte) 0x00)
                    .put(settings.getSetting(104).getBooleanValue()
                            ? (byte) 0x01 : (byte) 0x00)    // noti WITS
                    .put((byte) 0x00)
                    .put(settings.getSetting(107).getBooleanValue()
                            ? (byte) 0x01 : (byte) 0x00)    // notifications SMS
                    .put(settings.getSetting(110).getBooleanValue()
                            ? (byte) 0x01 : (byte) 0x00)    // notifications WHATSAPP
                    .array();

            GHardwareManager.instance().execute("commandSaveSettings", driver.commandSaveSettings(settings.getSetting(401).getBooleanValue(), payloadNotifications, shortcuts, sedentaryAlarm, dndAlarm)
                    .doOnSuccess(o -> {
                        Timber.d("Settings saved");
                        settings.serializeSettings();
                        actionHandler.call(true);

                    })
                    .doOnError(throwable -> {
                        actionHandler.call(false);

                    }));
        }

        @Override
        public void rebootDevice(Action1<Boolean> action) {
            DeviceProfileId deviceProfileId = driver.getClass().getAnnotation(DeviceProfileId.class);

            GHardwareManager.instance().execute("commandReboot", driver.commandReset()
                    .observeOn(AndroidSchedulers.mainThread())
                    .flatMap(aBoolean -> {
                        Timber.i("reconnection after reboot");

                        GHWDeviceHandle handle = GHardwareManager.instance().getHandleOfOwnedDeviceWithProfileId(deviceProfileId.value());

                        handle.disconnectDevice();
                        handle.setNeedsPairing();

                        handle.connectDevice(GoLifeApplication.instance().getApplicationContext(), new GHWDeviceHandleCallback() {

                            @Override
                            public void onDeviceConnected(GHWDeviceHandle ghwDeviceHandle) {
                                driver = (GHWDriverBeatVoiceWatch) ghwDeviceHandle.connectedDriver();
                                GHardwareManager.instance().execute("saveAfterReboot", driver.saveAfterReboot()
                                        .doOnSuccess(o -> action.call(true))
                                );
                            }

                            @Override
                            public void onDeviceDisconnected(GHWDeviceHandle ghwDeviceHandle) {
                                action.call(false);
                            }

                            @Override
                            public void onDeviceConnectionError(GHWDeviceHandle ghwDeviceHandle) {
                                action.call(false);
                            }
                        });
                        return Single.just(true);
                    }));
        }

        @Override
        public boolean startMeasuringHeartRate(Action1<Boolean> action) {

            if (driver == null) {

                action.call(false);
                return false;
            }

            GHardwareManager.instance().execute("commandHeartRateMeasurment", driver.commandSetECGToggle(true)
                    .timeout(30, TimeUnit.SECONDS)
                    .doOnSuccess(populateECGChartCouple -> action.call(true))
                    .doOnError(throwable -> {
                        Timber.e("Error: %s", throwable.getMessage());
                        action.call(false);
                    }));

            return true;
        }

        @Override
        public void vibrateDevice(Action1<Boolean> action, int mode) {
        }

        @Override
        public void findDevice(Action1<Boolean> action) {

            GHardwareManager.instance().execute("commandFindPhone", driver.commandFindDevice()
                    .timeout(30, TimeUnit.SECONDS)
                    .doOnSuccess(o -> action.call(true))
                    .doOnError(throwable -> {
                        Timber.e("Error: %s", Log.getStackTraceString(throwable));
                        action.call(false);

                    }));
        }

        @Override
        public boolean doesDeviceSupportFindDevice() {
            return true;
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
        public boolean doesDeviceSupportSportSelection() {
            return true;
        }

        @Override
        public void saveSportShortcutsOnDevice(List<WorkoutBeatSmartDescriptor.WorkoutBeatSmartSport> sports) {
        }

        // Features

        @Override
        public boolean doesFeatureHeartRate() {
            return true;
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
        public Pair<Boolean, Boolean> doesFeatureSedentaryReminders() {
            return new Pair<>(this.settings.doesSupportSetting(501), true);
        }
    }

}
