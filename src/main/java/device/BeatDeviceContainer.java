/*
 * Wraps each supported wearable driver in a container that gives the app one interface for device
 * details, settings, reboot, find, vibration and heart-rate requests, all reported through Action
 * callbacks. ContainerInitializer picks the container from the driver's runtime type. Each
 * container's getSettings first fetches device information, because the settings map is keyed by
 * the driver address it carries; both results are then cached in the container.
 * BeatWearableSettings maps integer keys to typed Setting values, restores them from
 * SharedPreferences JSON and, after a successful device save, writes them back along with a
 * notifications bitmask. Device commands are driver pipelines with timeouts, delays and success or
 * error hooks, handed to GHardwareManager.execute under a name.
 */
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
import android.util.Log;
import bluetooth.driver.GHWDriverBeatAir;
import bluetooth.driver.GHWDriverBeatVoiceWatch;
import it.brilavik.golife.R;
import it.brilavik.golife.hardware.GHWDeviceHandleCallback;
import java.nio.ByteBuffer;
import rx.Single;
import bluetooth.driver.GHWDriverBeatRound;
import bluetooth.driver.GHWDriverBeatSquareP;
import bluetooth.driver.GHWDriverBeatSquareK;
import bluetooth.driver.GHWDriverBeatVital2;
import bluetooth.driver.GHWDriverBeatGPSColHR;
import bluetooth.driver.GHWDriverBeatVital;
import bluetooth.driver.GHWDriverBeatLux;
import bluetooth.driver.GHWDriverBeatSnapFit;
import bluetooth.driver.GHWDriverBeatStyle;
import bluetooth.driver.beatpro.GHWDriverBeatProBase;
import org.joda.time.LocalTime;
import android.os.Handler;
import android.os.Looper;
import bluetooth.driver.GHWDriverBeatIWearable;
import bluetooth.driver.GHWDriverBeatSleep;
import bluetooth.driver.GHWDriverBeatSmart;
import bluetooth.driver.GHWDriverChromaFit;
import bluetooth.driver.GHWDriverGoLifeWatch;
import bluetooth.driver.GHWDriverGoLifeWatchHR;
import bluetooth.driver.beat.DeviceCapabilities;
import java.util.concurrent.TimeoutException;
import android.content.Context;
import android.content.SharedPreferences;
import bluetooth.driver.beatnextwatch.DeviceInfoRecap;
import bluetooth.driver.beatpro.DeviceInformation;
import bluetooth.driver.beatspirit.DeviceInfo;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;
import rx.functions.Func0;
import bluetooth.driver.beat.AlarmType;
import java.util.Calendar;
import bluetooth.driver.GHWDriver;
import com.google.gson.Gson;
import it.brilavik.golife.workoutnew.WorkoutBeatSmartDescriptor.WorkoutBeatSmartSport;
import java.util.Collections;
import java.util.TreeMap;

/**
 * T1 is the settings type and T2 the device-information type. Asynchronous results go to the
 * supplied callback rather than a return value, so callers must not assume the callback has run
 * when a method returns.
 */
public interface BeatDeviceContainer<T1, T2> {

    /**
     * Interface fields are implicitly public static final; nested classes that declare their own
     * TAG shadow this one inside their bodies.
     */
    static final String TAG = "BeatDeviceContainer";

    /**
     * Implementations send the given settings to the device and persist them locally only in the
     * success hook, so a failed save leaves the stored values unchanged.
     */
    void saveSettings(T1 beatSettings, Action1<Boolean> callback);

    /**
     * Delivers the settings map, building and restoring it on the first successful call;
     * implementations report false with null when there is no driver or device information cannot
     * be read.
     */
    void getSettings(Action2<Boolean, T1> callback);

    /**
     * Implementations cache the first successful result, so later calls answer synchronously from
     * memory.
     */
    void getDeviceInformation(Action2<Boolean, T2> callback);

    /**
     * Implementations either reboot and reconnect, reboot and disconnect, or do nothing, depending
     * on the model.
     */
    void rebootDevice(Action1<Boolean> callback);

    /**
     * Returns a localized display title resolved from string resources.
     */
    String getDeviceTitle();

    /**
     * The boolean return says whether a request was issued; the callback separately reports the
     * device outcome, and some implementations return false without ever calling it.
     */
    boolean startMeasuringHeartRate(Action1<Boolean> callback);

    /**
     * Capability flags the UI can query before offering the matching action.
     */
    boolean doesDeviceSupportSportSelection();
    boolean doesDeviceSupportHeartRateLiveMeasurement();
    boolean doesDeviceSupportReboot();

    /**
     * Implementations build the first element from whether the sedentary key is registered in the
     * cached settings, so they need getSettings to have completed first.
     */
    Pair<Boolean, Boolean> doesFeatureSedentaryReminders();
    /**
     * Returns the frequency choices as strings; an empty list means the container offers no custom
     * list.
     */
    List<String> getCustomSedentaryFrequencies();
    Pair<Boolean, Boolean> doesFeatureDrinkReminders();
    boolean doesFeatureHeartRate();

    /**
     * Returns the driver's name, or an empty string when there is no driver.
     */
    String getDeviceModel();

    /**
     * Reports through the callback whether the device acknowledged the find command.
     */
    void findDevice(Action1<Boolean> callback);
    /**
     * The seconds argument is passed on only where an implementation forwards it to its driver.
     */
    void vibrateDevice(Action1<Boolean> callback, int seconds);

    /**
     * Pairs with findDevice; containers whose findDevice is empty return false here.
     */
    boolean doesDeviceSupportFindDevice();

    /**
     * Several implementations leave this empty; only BeatIWearableContainer sends shortcuts.
     */
    void saveSportShortcutsOnDevice(List<WorkoutBeatSmartDescriptor.WorkoutBeatSmartSport> selectedSports);

    /**
     * Settings for this watch are saved in one driver command that takes a user profile, the
     * wrist-check flag, sedentary and do-not-disturb alarms and an alarm list padded to the
     * model's alarm maximum.
     */
    class BeatNextWatchContainer implements BeatDeviceContainer<BeatWearableSettings, BeatWearableDeviceInformation> {

        /**
         * Shadows the interface TAG inside this class.
         */
        static final String TAG = "BeatNextWatchContainer";

        /**
         * Null until getSettings succeeds; after that the same map instance is returned to every
         * caller.
         */
        private BeatWearableSettings settings;
        /**
         * Null until the first successful device information fetch; a failed fetch leaves it null
         * so the next call retries.
         */
        private BeatWearableDeviceInformation deviceInformation;
        /**
         * Set once by the constructor; this container never replaces it.
         */
        private GHWDriverBeatNextWatch driver;

        public BeatNextWatchContainer(GHWDriverBeatNextWatch driver) {
            this.driver = driver;
        }

        /**
         * Reads typed values from the map, converts the alarms to driver AlarmSettings, pads the
         * list, then sends one save command with a 30-second timeout.
         */
        @Override
        public void saveSettings(BeatWearableSettings settings, Action1<Boolean> callback) {
            // Get all settings variables
            BeatWearableSettings.SedentaryAlarm sedentaryAlarm = (BeatWearableSettings.SedentaryAlarm) settings.getSetting(501).getValue();
            // The do-not-disturb key is read only when registered; otherwise null goes to the
            // driver, since getSetting would return null for an unknown key.
            BeatWearableSettings.DoNotDisturbAlarm doNotDisturbAlarm = settings.doesSupportSetting(701) ?
                    settings.getSetting(701).getDoNotDisturbAlarm() :
                    null;
            // getBooleanValue returns false when no value was ever set, and throws
            // IllegalArgumentException if the key was registered with a non-boolean type.
            boolean tapToCheckStatsEnabled = settings.getSetting(401).getBooleanValue();

            // The profile starts from the stored user profile; only stridesPerDay is overridden
            // with the STEPS_GOAL number, which getIntegerValue returns as 0 when unset.
            GUserProfile userProfile = new GUserProfile(GHardwareManager.getContext(), new UserProfile());
            userProfile.stridesPerDay = settings.getSetting(1).getIntegerValue();

            // The alarm list is null when nothing was restored or set, which the following null
            // check handles.
            ArrayList<BeatWearableSettings.Alarm> alarms = (ArrayList<BeatWearableSettings.Alarm>) settings.getSetting(201).getValue();
            final ArrayList<AlarmSettings> alarmSettings = new ArrayList<>();
            if (alarms != null) {
                // Each Alarm is converted with toAlarmSettings, which reads the alarm's time, so
                // every stored alarm must have a time set.
                Stream.of(alarms)
                        .forEach(alarm -> alarmSettings.add(alarm.toAlarmSettings()));
            }

            // Fill the remaining alarm slots up to the maximum with empty alarms.
            int maxAlarms = settings.getSetting(202).getIntegerValue();
            // Example: with 3 stored alarms and 8 as the read-only ALARMS_MAXIMUM value, five
            // default AlarmSettings are appended for a list of 8; a longer list is sent as is,
            // without trimming.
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
                                // The error hook also fires on the 30-second timeout; it logs and
                                // reports false, and nothing is serialized.
                                @Override
                                public void call(Throwable error) {
                                    Timber.e("Error while saving settings: %s", android.util.Log.getStackTraceString(error));
                                    callback.call(false);
                                }
                            }).doOnSuccess(new Action1<Boolean>() {
                        // Serializing only after the device acknowledges keeps SharedPreferences
                        // in line with what the device accepted.
                        @Override
                        public void call(Boolean aBoolean) {
                            Timber.d("Settings saved");
                            settings.serializeSettings();
                            callback.call(true);
                        }
                    }));
        }

        /**
         * Resolves in three steps: no driver gives false and null, a cached map is returned at
         * once, otherwise device information is fetched so the new map can be keyed by its macId.
         */
        @Override
        public void getSettings(Action2<Boolean, BeatWearableSettings> callback) {

            // Without this check the device-information call below would report failure anyway,
            // but returning early avoids building anything.
            if (driver == null) {
                callback.call(false, null);
                return;
            }
            // Returning the cache means later edits to the map are visible to every holder, and
            // SharedPreferences is read only once per container.
            if (settings != null) {
                callback.call(true, settings);
                return;
            }


            // The settings are built inside the device-information callback, so the result arrives
            // asynchronously whenever that fetch completes.
            this.getDeviceInformation((success, obj) -> {
                if (success) {
                    // macId is the driver address passed into the device-information constructor,
                    // so stored settings are kept per physical device.
                    settings = new BeatWearableSettings(obj.macId);
                    // Key 1 is STEPS_GOAL with type 3, the NUMBER type in Setting; 201 is the
                    // alarm list with type 4, ALARMS.
                    settings.addSetting(1, 3);
                    settings.addSetting(201, 4);
                    // ALARMS_MAXIMUM is read-only with value 8 here; saveSettings pads to it,
                    // setSetting refuses to replace it and serializeSettings skips it.
                    settings.addReadOnlySetting(202, 3, 8);
                    // ALARM_TYPES is read-only false; read-only entries are never written to
                    // SharedPreferences.
                    settings.addReadOnlySetting(203, 1, false);
                    // The notification keys are registered as BOOLEAN (type 1); their values come
                    // from deserializeSettings.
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
                    // The do-not-disturb key uses type 7; its getter creates a default alarm on
                    // first access, so reading it never yields null.
                    settings.addSetting(701, 7);

                    // Restoring must follow registration, because deserializeSettings fills only
                    // keys already in the map. It is private in BeatWearableSettings but reachable
                    // because all these classes are nested in one interface.
                    settings.deserializeSettings();
                    callback.call(true, settings);
                } else {
                    callback.call(false, null);
                }
            });
        }

        /**
         * Fetches device information once with a 30-second timeout and caches it; success and
         * failure both go to the callback.
         */
        @Override
        public void getDeviceInformation(Action2<Boolean, BeatWearableDeviceInformation> callback) {
            if (driver == null) {
                callback.call(false, null);
                return;
            }
            // A cached result answers synchronously without touching the device.
            if (deviceInformation != null) {
                callback.call(true, deviceInformation);
                return;
            }

            GHardwareManager.instance().execute(
                    "commandGetDeviceInformation",
                    driver.commandGetDeviceInformation()
                            .timeout(30L, TimeUnit.SECONDS)
                            .doOnSuccess(recap -> {
                                // The field is assigned before the callback, so code the callback
                                // runs, such as getSettings, already sees the cached value.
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

        /**
         * Sends the reboot command; 3 seconds after it succeeds, on the main thread, the owned
         * handle for this profile is disconnected and marked as needing pairing, then the callback
         * gets false.
         */
        @Override
        public void rebootDevice(Action1<Boolean> callback) {
            // The profile id comes from the driver class annotation and selects which owned device
            // handle to disconnect.
            final DeviceProfileId deviceProfileId = driver.getClass().getAnnotation(DeviceProfileId.class);

            GHardwareManager.instance().execute("reboot",
                    driver.commandReboot()
                            .delay(3, TimeUnit.SECONDS)
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnSuccess(recap -> {
                                // The handle lookup runs after observeOn, so disconnecting happens
                                // on the Android main thread.
                                GHWDeviceHandle handle = GHardwareManager.instance().getHandleOfOwnedDeviceWithProfileId(deviceProfileId.value());
                                handle.disconnectDevice();
                                handle.setNeedsPairing();
                                // There is no error hook in this chain, so a failed reboot command
                                // does not call the callback.
                                callback.call(false);
                            }));
        }

        /**
         * Uses the generic fitness-tracker title unless the driver class carries a
         * DeviceRepresentation annotation, whose titleId then wins.
         */
        @Override
        public String getDeviceTitle() {
            int title = it.brilavik.golife.R.string.device_fitness_tracker;

            // Each annotation read is a fresh reflective lookup; the null check guards drivers
            // without the annotation.
            if (this.driver != null) {
                if (this.driver.getClass().getAnnotation(DeviceRepresentation.class) != null) {
                    title = this.driver.getClass().getAnnotation(DeviceRepresentation.class).titleId();
                }
            }

            // Resolved with the application context, so the title follows the current app locale.
            return GoLifeApplication.getContext().getResources().getString(title);
        }

        /**
         * Returns false with a false callback when there is no driver; otherwise it starts
         * realtime data and returns true.
         */
        @Override
        public boolean startMeasuringHeartRate(Action1<Boolean> callback) {
            if (driver == null) {
                callback.call(false);
                return false;
            }

            // The callback is forwarded, so its true reports only that the request was handed
            // over.
            this.getLiveHRData(callback);
            return true;
        }

        /**
         * The realtime-data command is executed with no success or error hook, and true is
         * reported straight away without waiting for any data.
         */
        private void getLiveHRData(Action1<Boolean> callback) {
            GHardwareManager.instance().execute(
                    "commandGetRealtimeData",
                    driver.getRealtimeData()
            );
            callback.call(true);
        }

        /**
         * Reads the cached settings field, so it must not be called before getSettings has
         * succeeded; the second element is fixed at false for this model.
         */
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

        /**
         * Returns an empty string rather than null when no driver is set.
         */
        @Override
        public String getDeviceModel() {
            if (driver != null) {
                return driver.getName();
            }

            return "";
        }

        /**
         * The 6-second delay sits before the 16-second timeout, so the find command itself must
         * answer within about 10 seconds.
         */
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

        /**
         * Example: with a 13-second delay under a 16-second timeout, the vibrate command must
         * answer within about 3 seconds or the callback receives false. The seconds argument is
         * not passed to the driver here.
         */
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

        /**
         * Empty for this model; doesDeviceSupportSportSelection reports false for it.
         */
        @Override
        public void saveSportShortcutsOnDevice(List<WorkoutBeatSmartDescriptor.WorkoutBeatSmartSport> selectedSports) {

        }
    }

    /**
     * Settings for this model add clock dial and hour format numbers (901 and 902), register the
     * sedentary key as a plain boolean and keep a second alarms-typed list under 204; saving sends
     * integers built from them.
     */
    class BeatSpiritFitContainer implements BeatDeviceContainer<BeatWearableSettings, BeatWearableDeviceInformation> {
        /**
         * Cached after the first successful fetch and reused by later calls.
         */
        private BeatWearableDeviceInformation deviceInformation;
        /**
         * Null until getSettings succeeds; the feature checks below read it directly.
         */
        private BeatWearableSettings settings;
        private GHWDriverBeatSpiritFit driver;

        BeatSpiritFitContainer(GHWDriverBeatSpiritFit driver) {
            this.driver = driver;
        }

        /**
         * Same title rule as the other containers: the annotation's titleId overrides the generic
         * string.
         */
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

        /**
         * Requests one heart-rate measurement; the callback reports the device result and the
         * method returns true once the request is queued.
         */
        @Override
        public boolean startMeasuringHeartRate(Action1<Boolean> callback) {
            if (driver == null) {
                callback.call(false);
                return false;
            }

            // No timeout is attached here, unlike most other commands in this file.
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

        /**
         * Reads the cached settings, so getSettings must have succeeded first; the second element
         * is true for this model.
         */
        @Override
        public Pair<Boolean, Boolean> doesFeatureSedentaryReminders() {
            return new Pair<>(settings.doesSupportSetting(501), true);
        }

        /**
         * An empty list means the container offers no custom frequencies.
         */
        @Override
        public List<String> getCustomSedentaryFrequencies() {
            return new ArrayList<>(0);
        }

        /**
         * The drink-reminder key 801 is never registered by this container's getSettings, so the
         * first element is false once settings are loaded.
         */
        @Override
        public Pair<Boolean, Boolean> doesFeatureDrinkReminders() {
            return new Pair<>(settings.doesSupportSetting(801), false);
        }

        @Override
        public boolean doesDeviceSupportReboot() {
            return false;
        }

        /**
         * Empty: the callback is not called, matching doesDeviceSupportReboot returning false.
         */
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

        /**
         * Allows up to 60 seconds for the device to answer before reporting false.
         */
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

        /**
         * Empty, so the callback is not called.
         */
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

        /**
         * Turns booleans into 0 or 1, takes the daily goal from the stored user profile rather
         * than from the STEPS_GOAL key, and sends everything in one command with no timeout.
         */
        @Override
        public void saveSettings(BeatWearableSettings settings, Action1<Boolean> callback) {
            // A fresh UserProfile reads stored preferences through the given context.
            UserProfile userProfileSettings = new UserProfile();
            int daily_goal = userProfileSettings.getStepsGoal(GoLifeApplication.getContext());

            // Example: a wrist setting of true becomes 1 and false becomes 0, as the driver takes
            // ints here.
            int tap_to_check_stats_enabled = settings.getSetting(401).getBooleanValue() ? 1 : 0;
            // CLOCK_DIAL and HOUR_FORMAT are NUMBER settings; unset values arrive as 0.
            int value_901 = settings.getSetting(901).getIntegerValue();
            int value_902 = settings.getSetting(902).getIntegerValue();
            int sedentary_enabled = settings.getSetting(501).getBooleanValue() ? 1 : 0;

            // Reads the list stored under 204, not 201, and passes the raw Alarm objects without
            // converting them to AlarmSettings.
            ArrayList alarms = (ArrayList) settings.getSetting(204).getValue();

            // getDoNotDisturbAlarm creates and stores a default inactive 09:00 to 18:00 alarm when
            // none exists, so a value is always sent.
            BeatWearableSettings.DoNotDisturbAlarm doNotDisturbAlarm = settings.getSetting(701).getDoNotDisturbAlarm();

            // Sent without a timeout; the callback fires only when the driver completes or fails.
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
                        // Persisted only after success, together with the notifications mask.
                        settings.serializeSettings();
                        callback.call(true);
                    }).doOnError(throwable -> callback.call(false))
            );
        }

        /**
         * Builds the map after device information arrives; unlike several other containers, the
         * sedentary key 501 is registered with type 1 (BOOLEAN), which saveSettings reads as a
         * boolean.
         */
        @Override
        public void getSettings(Action2<Boolean, BeatWearableSettings> callback) {
            if (driver == null) {
                callback.call(false, null);
                return;
            }
            // Cached settings are returned without another device round trip.
            if (settings != null) {
                callback.call(true, settings);
                return;
            }

            // The lambda receives the device information whose macId keys the stored settings.
            getDeviceInformation((success, aObj) -> {
                if (success) {

                    // The qualified name resolves to the same nested BeatWearableSettings type
                    // used elsewhere in this file.
                    settings = new BeatDeviceContainer.BeatWearableSettings(aObj.macId);
                    settings.addSetting(1, 3);
                    settings.addSetting(201, 4);
                    // Key 204 is registered with the ALARMS type 4, and saveSettings reads its
                    // list.
                    settings.addSetting(204, 4);
                    // ALARMS_MAXIMUM is fixed at 3 here and is read-only.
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
                    // The do-not-disturb key uses type 7 and is always registered for this model.
                    settings.addSetting(701, 7);
                    // Dial and hour format are NUMBER settings restored from JSON or left unset.
                    settings.addSetting(901, 3);
                    settings.addSetting(902, 3);

                    // Runs after every key is registered so each registered key can be restored.
                    settings.deserializeSettings();

                    callback.call(true, settings);
                } else {
                    callback.call(false, null);
                }
            });
        }

        /**
         * Uses commandGetDeviceInfo with a 30-second timeout and caches the result.
         */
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

            // The command name passed to execute differs from the other containers but the success
            // and error handling is the same.
            GHardwareManager.instance().execute("commandGetDeviceInfo",
                    driver.commandGetDeviceInfo()
                            .timeout(30L, TimeUnit.SECONDS)
                            .doOnSuccess((info) -> {
                                // The two-argument constructor is chosen here; the two-argument
                                // constructors fix supportsMusicControl themselves rather than
                                // taking a flag.
                                deviceInformation = new BeatWearableDeviceInformation(
                                        driver.getAddress(),
                                        info);
                                callback.call(true, deviceInformation);
                            }).doOnError((obj) -> {
                        Timber.e("Error: %s", android.util.Log.getStackTraceString(obj));
                        callback.call(false, null);
                    }));
        }

        /**
         * Empty for this model.
         */
        @Override
        public void saveSportShortcutsOnDevice(List<WorkoutBeatSmartDescriptor.WorkoutBeatSmartSport> selectedSports) {

        }
    }

    /**
     * Saving packs the notification toggles into a 12-byte payload; reboot runs reset, reconnects
     * and resends settings through saveAfterReboot, replacing the driver field with the
     * reconnected one.
     */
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

            // The driver null check comes first so getClass is never called on null.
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

        /**
         * Same three-step flow as the other containers: no driver, cached map, or fetch device
         * information and then register keys.
         */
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

            // The settings are created inside the callback, so the action fires asynchronously
            // unless device information is already cached.
            getDeviceInformation((success, info) -> {

                if (success) {

                    // Keyed by the driver address from device information, so each paired band
                    // keeps its own stored settings.
                    settings = new BeatWearableSettings(info.macId);

                    // Seconds from GMT

                    settings.addSetting(1, 3);

                    // Sport shortcuts

                    settings.addSetting(201, 4);

                    // Info

                    settings.addReadOnlySetting(202, 3, 5);
                    // ALARM_TYPES is registered read-only as false and is never persisted.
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

                    // Restores values only for the keys just registered; on first use with no
                    // stored JSON it seeds them from the user profile.
                    settings.deserializeSettings();
                    action.call(true, settings);

                } else {

                    action.call(false, null);
                }

            });
        }

        /**
         * Caches device information after one successful fetch with a 30-second timeout; failures
         * leave the cache empty so later calls retry.
         */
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

            // The command is executed under a name that GHardwareManager receives along with the
            // pipeline.
            GHardwareManager.instance().execute("commandGetDeviceInformation", driver.commandGetDeviceInformation()
                    .timeout(30, TimeUnit.SECONDS)
                    .doOnSuccess(wearableDeviceInformation -> {

                        // The three-argument constructor is given false for music control on this
                        // model.
                        deviceInformation = new BeatWearableDeviceInformation(driver.getAddress(), wearableDeviceInformation, false);
                        action.call(true, deviceInformation);
                    })
                    .doOnError(throwable -> {

                        Timber.e("Error: %s", Log.getStackTraceString(throwable));
                        action.call(false, null);

                    }));
        }

        /**
         * Builds the notification payload byte by byte, then sends it with the 401 flag, the 201
         * list and the sedentary and do-not-disturb alarms; there is no timeout.
         */
        @Override
        public void saveSettings(BeatWearableSettings settings, Action1<Boolean> actionHandler) {

            // The raw list stored under 201 goes to the driver unchanged.
            ArrayList shortcuts = (ArrayList) settings.getSetting(201).getValue();
            // Cast straight from the stored value; it is null when no sedentary alarm was restored
            // or set.
            BeatWearableSettings.SedentaryAlarm sedentaryAlarm =
                    (BeatWearableSettings.SedentaryAlarm) settings.getSetting(501).getValue();
            // Never null, because the getter creates a default alarm on first access.
            BeatWearableSettings.DoNotDisturbAlarm dndAlarm =
                    settings.getSetting(701).getDoNotDisturbAlarm();

            // Exactly 12 bytes in a fixed order, with zero bytes at positions 2, 3, 7 and 9.
            // Example: only 101 and 110 enabled gives 01 followed by ten 00 bytes and then 01; a
            // thirteenth put would throw BufferOverflowException.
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

            // The first argument is the boolean for key 401; the other values come from the locals
            // above.
            GHardwareManager.instance().execute("commandSaveSettings", driver.commandSaveSettings(settings.getSetting(401).getBooleanValue(), payloadNotifications, shortcuts, sedentaryAlarm, dndAlarm)
                    .doOnSuccess(o -> {
                        Timber.d("Settings saved");
                        settings.serializeSettings();
                        actionHandler.call(true);

                    })
                    .doOnError(throwable -> {
                        // On failure nothing is serialized, so the previously stored settings
                        // remain.
                        actionHandler.call(false);

                    }));
        }

        /**
         * Runs reset, then on the main thread disconnects the handle, marks it as needing pairing
         * and reconnects; the callback gets true only after saveAfterReboot succeeds on the new
         * connection.
         */
        @Override
        public void rebootDevice(Action1<Boolean> action) {
            // The profile id annotation on the driver class finds the owned handle to cycle.
            DeviceProfileId deviceProfileId = driver.getClass().getAnnotation(DeviceProfileId.class);

            // observeOn moves the flatMap body to the main thread before the handle is touched.
            GHardwareManager.instance().execute("commandReboot", driver.commandReset()
                    .observeOn(AndroidSchedulers.mainThread())
                    .flatMap(aBoolean -> {
                        // The log line marks the start of the reconnect sequence.
                        Timber.i("reconnection after reboot");

                        GHWDeviceHandle handle =
                                GHardwareManager.instance().getHandleOfOwnedDeviceWithProfileId(deviceProfileId.value());

                        // Disconnecting and marking pairing as needed must happen before
                        // connectDevice so the handle starts a fresh connection.
                        handle.disconnectDevice();
                        handle.setNeedsPairing();

                        // Connection results arrive through this callback object; disconnect and
                        // connection error both report false.
                        handle.connectDevice(GoLifeApplication.instance().getApplicationContext(), new GHWDeviceHandleCallback() {

                            @Override
                            public void onDeviceConnected(GHWDeviceHandle ghwDeviceHandle) {
                                // The field is swapped for the driver of the new connection, so
                                // later commands in this container use the live link.
                                driver = (GHWDriverBeatAir) ghwDeviceHandle.connectedDriver();
                                GHardwareManager.instance().execute("saveAfterReboot", driver.saveAfterReboot()
                                        .doOnSuccess(o -> action.call(true))
                                );
                            }

                            // A disconnect during reconnection ends the reboot with false.
                            @Override
                            public void onDeviceDisconnected(GHWDeviceHandle ghwDeviceHandle) {
                                action.call(false);
                            }

                            @Override
                            public void onDeviceConnectionError(GHWDeviceHandle ghwDeviceHandle) {
                                action.call(false);
                            }
                        });
                        // Returning at once lets the reboot pipeline complete as soon as
                        // reconnection starts; the real outcome comes through the handle callback.
                        return Single.just(true);
                    }));
        }

        /**
         * Turns the ECG toggle on with a 30-second timeout; true reaches the callback when the
         * device acknowledges the toggle.
         */
        @Override
        public boolean startMeasuringHeartRate(Action1<Boolean> action) {

            if (driver == null) {

                action.call(false);
                return false;
            }

            // The command name passed to execute is only a label; the work is the ECG toggle
            // command.
            GHardwareManager.instance().execute("commandHeartRateMeasurment", driver.commandSetECGToggle(true)
                    .timeout(30, TimeUnit.SECONDS)
                    .doOnSuccess(populateECGChartCouple -> action.call(true))
                    .doOnError(throwable -> {
                        Timber.e("Error: %s", throwable.getMessage());
                        action.call(false);
                    }));

            return true;
        }

        /**
         * Empty for this model, so the callback is not called.
         */
        @Override
        public void vibrateDevice(Action1<Boolean> action, int mode) {
        }

        /**
         * Allows 30 seconds for the device to acknowledge before reporting false.
         */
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

        /**
         * Six choices from 45 to 120 in steps of 15, offered as strings.
         */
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

        /**
         * Reads the cached settings, so getSettings must have succeeded first.
         */
        @Override
        public Pair<Boolean, Boolean> doesFeatureSedentaryReminders() {
            return new Pair<>(this.settings.doesSupportSetting(501), true);
        }
    }

    /**
     * Mirrors BeatAirContainer for the voice watch driver: same keys, same 12-byte notification
     * payload and the same reset-and-reconnect reboot.
     */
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

        /**
         * Registers the same keys as the Air container, including 702 with type 9, after device
         * information is known.
         */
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

            // The settings map can only be built once device information supplies the address used
            // as its storage key.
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

                    // Restores stored values, or seeds defaults from the user profile when nothing
                    // is stored for this address.
                    settings.deserializeSettings();
                    action.call(true, settings);

                } else {

                    action.call(false, null);
                }

            });
        }

        /**
         * Caches the first successful result; errors and timeouts report false and leave the cache
         * empty.
         */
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

            // Applies a 30-second timeout to the device-information command.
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

        /**
         * Same save as the Air container: a 12-byte notification payload plus the 401 flag,
         * shortcuts and the sedentary and do-not-disturb alarms.
         */
        @Override
        public void saveSettings(BeatWearableSettings settings, Action1<Boolean> actionHandler) {

            ArrayList shortcuts = (ArrayList) settings.getSetting(201).getValue();
            BeatWearableSettings.SedentaryAlarm sedentaryAlarm =
                    (BeatWearableSettings.SedentaryAlarm) settings.getSetting(501).getValue();
            BeatWearableSettings.DoNotDisturbAlarm dndAlarm =
                    settings.getSetting(701).getDoNotDisturbAlarm();

            // Byte order is fixed; example: enabling only 102 and 108 gives 00 01 00 00 00 00 01
            // 00 00 00 00 00.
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

            // Serializes locally only in the success hook, so a failed save keeps the old stored
            // values.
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

        /**
         * Reset, then reconnect on the main thread; success requires saveAfterReboot to complete
         * on the reconnected driver.
         */
        @Override
        public void rebootDevice(Action1<Boolean> action) {
            DeviceProfileId deviceProfileId = driver.getClass().getAnnotation(DeviceProfileId.class);

            // The reboot pipeline itself only triggers reconnection; the outcome is delivered from
            // the handle callback.
            GHardwareManager.instance().execute("commandReboot", driver.commandReset()
                    .observeOn(AndroidSchedulers.mainThread())
                    .flatMap(aBoolean -> {
                        Timber.i("reconnection after reboot");

                        GHWDeviceHandle handle = GHardwareManager.instance().getHandleOfOwnedDeviceWithProfileId(deviceProfileId.value());

                        // Marking the handle as needing pairing precedes the reconnect.
                        handle.disconnectDevice();
                        handle.setNeedsPairing();

                        handle.connectDevice(GoLifeApplication.instance().getApplicationContext(), new GHWDeviceHandleCallback() {

                            @Override
                            public void onDeviceConnected(GHWDeviceHandle ghwDeviceHandle) {
                                // Replaces the driver with the one now bound to the handle; the
                                // cast assumes the handle reconnects the same model.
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
                        // Completes the reset pipeline immediately with true.
                        return Single.just(true);
                    }));
        }

        /**
         * Starts an ECG toggle with a 30-second timeout and returns true once the request is
         * queued.
         */
        @Override
        public boolean startMeasuringHeartRate(Action1<Boolean> action) {

            if (driver == null) {

                action.call(false);
                return false;
            }

            // The callback reports the toggle acknowledgment, not a heart-rate value.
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

        /**
         * Allows 30 seconds for the find command to be acknowledged.
         */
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

        /**
         * Same six choices as the Air container, from 45 to 120 in steps of 15.
         */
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

        /**
         * Requires settings to be loaded, because this reads the cached field directly.
         */
        @Override
        public Pair<Boolean, Boolean> doesFeatureSedentaryReminders() {
            return new Pair<>(this.settings.doesSupportSetting(501), true);
        }
    }
    /**
     * Settings for this model cover notification toggles, alarms and wrist options only; saving
     * sends the 401 flag, the 101 flag and the 201 list, and reboot resends the cached 401 value
     * after reconnecting.
     */
    class BeatRoundContainer implements BeatDeviceContainer<BeatWearableSettings, BeatWearableDeviceInformation> {
        private GHWDriverBeatRound driver;
        private BeatWearableSettings settings;
        private BeatWearableDeviceInformation deviceInformation;

        /**
         * Package-private constructor; ContainerInitializer creates it from a matching driver.
         */
        BeatRoundContainer(GHWDriverBeatRound driver) {
            this.driver = driver;
        }

        @Override
        public String getDeviceTitle() {
            int titleId = it.brilavik.golife.R.string.device_fitness_tracker;
            if (driver != null && driver.getClass().getAnnotation(DeviceRepresentation.class) != null) {
                titleId = driver.getClass().getAnnotation(DeviceRepresentation.class).titleId();
            }

            return GoLifeApplication.getContext().getResources().getString(titleId);
        }

        @Override
        public String getDeviceModel() {
            return driver != null ? driver.getName() : "";
        }

        /**
         * Sends the two flags and the stored list in one command with no timeout, then persists on
         * success.
         */
        @Override
        public void saveSettings(final BeatWearableSettings updatedSettings, Action1<Boolean> successCallback) {
            // The list under 201 is passed to the driver raw, without conversion.
            ArrayList sleepArrayList = (ArrayList) updatedSettings.getSetting(201).getValue();
            // 401 and 101 must be registered, since getSetting returns null for unknown keys.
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

        /**
         * Same caching flow as the other containers: no driver, cached map, or build after device
         * information.
         */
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
                // Only a successful device-information fetch leads to registering keys.
                if (success) {
                    settings = new BeatWearableSettings(response.macId);

                    // register the supported settings, then restore the stored values
                    settings.addSetting(1, 3);
                    settings.addSetting(201, 4);
                    // ALARMS_MAXIMUM is read-only at 5 for this model.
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
                    // Runs after all keys are registered so each can be restored.
                    settings.deserializeSettings();
                    resultBlock.call(true, settings);
                }
                else {
                    resultBlock.call(false, null);
                }
            });
        }

        /**
         * Caches device information after the first successful fetch with a 30-second timeout.
         */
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

            // The three-argument constructor is given false for music control.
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

        /**
         * Reports the acknowledgment within 30 seconds or false.
         */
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

        /**
         * Reset, then reconnect on the main thread and call saveAfterReboot with the cached wrist
         * value; because it reads the settings field, settings must have been loaded before
         * rebooting.
         */
        @Override
        public void rebootDevice(Action1<Boolean> callback) {
            Class<?> deviceClass = driver.getClass();
            DeviceProfileId deviceProfileId = deviceClass.getAnnotation(DeviceProfileId.class);

            // The reset pipeline completes once reconnection starts; the result arrives through
            // the handle callback.
            GHardwareManager.instance().execute("commandReboot", driver.commandReset()
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap(resetResult -> {
                Timber.i("reconnection after reboot");
                GHWDeviceHandle deviceHandle = GHardwareManager.instance().getHandleOfOwnedDeviceWithProfileId(deviceProfileId.value());

                // The handle is disconnected and flagged for pairing before connectDevice starts a
                // new connection.
                deviceHandle.disconnectDevice();
                deviceHandle.setNeedsPairing();
                deviceHandle.connectDevice(GoLifeApplication.instance().getApplicationContext(), new GHWDeviceHandleCallback() {
                    @Override
                    public void onDeviceConnected(GHWDeviceHandle deviceHandle) {
                        // Uses the reconnected driver for the post-reboot save.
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

                // Completes the reset stream immediately; connection outcome is reported
                // separately.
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

        /**
         * Returns false without calling the callback.
         */
        @Override
        public boolean startMeasuringHeartRate(Action1<Boolean> callback) {
            return false;
        }

        /**
         * 501 is never registered by this container's getSettings, so the first element is false
         * once settings are loaded.
         */
        @Override
        public Pair<Boolean, Boolean> doesFeatureSedentaryReminders() {
            return new Pair<>(settings.doesSupportSetting(501), true);
        }

        /**
         * Six fixed choices from 45 to 120 in steps of 15.
         */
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

        /**
         * Empty; the callback is not called.
         */
        @Override
        public void vibrateDevice(Action1<Boolean> callback, int durationMs) {

        }
    }

    /**
     * Same behaviour as BeatRoundContainer for its own driver type: one save command with two
     * flags and the 201 list, and a reboot that resends the cached 401 value.
     */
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
                titleId = driver.getClass().getAnnotation(DeviceRepresentation.class).titleId();
            }

            return GoLifeApplication.getContext().getResources().getString(titleId);
        }

        @Override
        public String getDeviceModel() {
            return driver != null ? driver.getName() : "";
        }

        /**
         * Sends 401, 101 and the stored list in one command with no timeout.
         */
        @Override
        public void saveSettings(final BeatWearableSettings updatedSettings, Action1<Boolean> successCallback) {
            ArrayList sleepArrayList = (ArrayList) updatedSettings.getSetting(201).getValue();
            // On success the map is serialized and the callback gets true; on error it gets false.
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

        /**
         * Builds the settings only after device information supplies the address key.
         */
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
                    // ALARMS_MAXIMUM is read-only at 5.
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

        /**
         * Returns the cache when present; otherwise fetches with a 30-second timeout.
         */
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

        /**
         * Find command with a 30-second limit; errors are logged with their stack trace.
         */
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

        /**
         * Reset, reconnect and save the cached wrist flag; settings must be loaded before this
         * runs.
         */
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
                                // Reads the wrist flag from the cached settings field for the
                                // post-reboot save.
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

        /**
         * Returns false without calling the callback.
         */
        @Override
        public boolean startMeasuringHeartRate(Action1<Boolean> callback) {
            return false;
        }

        /**
         * Needs settings loaded; 501 is not registered for this model, so the first element is
         * false.
         */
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

  /**
   * Beat Square K container
   */
  class BeatSquareKContainer implements
      BeatDeviceContainer<BeatWearableSettings, BeatWearableDeviceInformation> {

    private GHWDriverBeatSquareK driver;

    private BeatWearableSettings settings;

    private BeatWearableDeviceInformation deviceInformation;

    BeatSquareKContainer(GHWDriverBeatSquareK driver) {
      this.driver = driver;
    }

    /**
     * The ternary picks the annotation's titleId when present, otherwise the generic
     * fitness-tracker string.
     */
    @Override
    public String getDeviceTitle() {
      int deviceNameId =
          driver != null && driver.getClass().getAnnotation(DeviceRepresentation.class) != null
              ? driver.getClass().getAnnotation(DeviceRepresentation.class).titleId()
              : it.brilavik.golife.R.string.device_fitness_tracker;
      return GoLifeApplication.getContext().getResources().getString(deviceNameId);
    }

    @Override
    public String getDeviceModel() {
      return driver != null ? driver.getName() : "";
    }

    @Override
    public boolean doesDeviceSupportReboot() {
      return false;
    }

    /**
     * Reset, then reconnect on the main thread; success requires saveAfterReboot with the cached
     * wrist flag, so settings must be loaded first.
     */
    @Override
    public void rebootDevice(Action1<Boolean> callback) {
      DeviceProfileId deviceProfileId = driver.getClass().getAnnotation(DeviceProfileId.class);

      GHardwareManager.instance()
          .execute("commandReboot", driver.commandReset()
              .observeOn(AndroidSchedulers.mainThread())
              .flatMap(aBoolean -> {
                Timber.i("reconnection after reboot");
                GHWDeviceHandle handle =
                    GHardwareManager.instance()
                        .getHandleOfOwnedDeviceWithProfileId(deviceProfileId.value());
                handle.disconnectDevice();
                // Pairing is flagged before reconnecting so the handle does not reuse the old
                // session.
                handle.setNeedsPairing();
                handle.connectDevice(GoLifeApplication.instance()
                    .getApplicationContext(), new GHWDeviceHandleCallback() {
                  @Override
                  public void onDeviceConnected(GHWDeviceHandle ghwDeviceHandle) {
                    driver = (GHWDriverBeatSquareK) ghwDeviceHandle.connectedDriver();
                    // The reconnected driver performs the post-reboot save; only its success
                    // reports true.
                    GHardwareManager.instance()
                        .execute("saveAfterReboot", driver.saveAfterReboot(
                            settings.getSetting(401)
                                .getBooleanValue())
                            .doOnSuccess(syncSettings -> callback.call(true)));
                  }

                  @Override
                  public void onDeviceDisconnected(GHWDeviceHandle ghwDeviceHandle) {
                    callback.call(false);
                  }

                  @Override
                  public void onDeviceConnectionError(GHWDeviceHandle ghwDeviceHandle) {
                    callback.call(false);
                  }
                });
                return Single.just(true);
              }));
    }

    @Override
    public boolean doesDeviceSupportFindDevice() {
      return true;
    }

    //region find device

    @Override
    public void findDevice(final Action1<Boolean> function) {
      // Allows 30 seconds for acknowledgment; errors are logged and reported as false.
      GHardwareManager.instance()
          .execute("commandFindPhone", driver.commandFindDevice()
              .timeout(30, TimeUnit.SECONDS)
              .doOnSuccess(result -> function.call(true))
              .doOnError(throwable -> {
                Timber.e("Error: %s", Log.getStackTraceString(throwable));
                function.call(false);
              })
          );
    }
    //endregion

    @Override
    public boolean doesDeviceSupportSportSelection() {
      return true;
    }

    @Override
    public void saveSportShortcutsOnDevice(List<WorkoutBeatSmartDescriptor.WorkoutBeatSmartSport> beatSmartSports) {
      // Not implemented
    }

    @Override
    public boolean doesDeviceSupportHeartRateLiveMeasurement() {
      return true;
    }

    @Override
    public void vibrateDevice(Action1<Boolean> function, int seconds) {
      // Not implemented
    }

    /**
     * Sends the 401 and 101 flags and the raw 201 list, then serializes on success.
     */
    @Override
    public void saveSettings(BeatWearableSettings localSettings, Action1<Boolean> callback) {
      // Whatever list is stored under 201 goes to the driver unchanged.
      ArrayList bounds = (ArrayList) localSettings.getSetting(201)
          .getValue();
      GHardwareManager.instance().execute("commandSaveSettings",
          driver.commandSaveSettings(
              localSettings.getSetting(401).getBooleanValue(),
              localSettings.getSetting(101).getBooleanValue(), bounds)
              .doOnSuccess(result -> {
                Timber.d("Settings saved");
                localSettings.serializeSettings();
                callback.call(true);
              })
              .doOnError(throwable -> callback.call(false))
      );
    }

    /**
     * No driver, cached map, or build after device information, as in the sibling containers.
     */
    @Override
    public void getSettings(Action2<Boolean, BeatWearableSettings> callback) {
      if (driver == null) {
        callback.call(false, null);
        return;
      }


      // Returns the cached instance, so edits made by one caller are visible to others.
      if (settings != null) {
        callback.call(true, this.settings);
        return;
      }

      // The success flag gates registration; a failed fetch reports false with null.
      getDeviceInformation((success, information) -> {
        if (success) {
          // register the supported setting keys with their value types
          this.settings = new BeatWearableSettings(information.macId);
          this.settings.addSetting(1, 3);
          this.settings.addSetting(201, 4);
          this.settings.addReadOnlySetting(202, 3, 5);
          this.settings.addReadOnlySetting(203, 1, false);
          this.settings.addSetting(101, 1);
          this.settings.addSetting(102, 1);
          this.settings.addSetting(105, 1);
          this.settings.addSetting(109, 1);
          this.settings.addSetting(106, 1);
          this.settings.addSetting(401, 1);
          this.settings.addSetting(403, 1);
          this.settings.addSetting(104, 1);
          this.settings.addSetting(107, 1);
          this.settings.addSetting(110, 1);
          this.settings.deserializeSettings();
          callback.call(true, this.settings);
        } else {
          callback.call(false, null);
        }
      });
    }

    /**
     * Caches device information after one successful fetch with a 30-second timeout.
     */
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

      GHardwareManager.instance()
          .execute("commandGetDeviceInformation", driver.commandGetDeviceInformation()
              .timeout(30, TimeUnit.SECONDS)
              .doOnSuccess(result -> {
                this.deviceInformation = new BeatWearableDeviceInformation(driver.getAddress(),
                    result,
                    false);
                callback.call(true, this.deviceInformation);
              })
              .doOnError(throwable -> {
                Timber.e("Error: %s", Log.getStackTraceString(throwable));
                callback.call(false, null);
              })
          );
    }

    /**
     * Returns false without calling the callback.
     */
    @Override
    public boolean startMeasuringHeartRate(Action1<Boolean> callback) {
      //Not implemented
      return false;
    }

    /**
     * Needs loaded settings; 501 is not registered here, so the first element is false.
     */
    @Override
    public Pair<Boolean, Boolean> doesFeatureSedentaryReminders() {
      return new Pair<>(this.settings.doesSupportSetting(501), true);
    }

    @Override
    public Pair<Boolean, Boolean> doesFeatureDrinkReminders() {
      return new Pair<>(false, false);
    }

    @Override
    public boolean doesFeatureHeartRate() {
      return true;
    }

    /**
     * Six choices from 45 to 120 minutes in 15-minute steps, as strings.
     */
    @Override
    public List<String> getCustomSedentaryFrequencies() {
      return new ArrayList<String>() {
        {
          add("45");
          add("60");
          add("75");
          add("90");
          add("105");
          add("120");
        }
      };
    }
  }

  /**
   * Beat Vital 2 container
   */
  class BeatVital2Container implements
      BeatDeviceContainer<BeatWearableSettings, BeatWearableDeviceInformation> {

    private GHWDriverBeatVital2 driver;

    private BeatWearableSettings settings;

    private BeatWearableDeviceInformation deviceInformation;

    BeatVital2Container(GHWDriverBeatVital2 driver) {
      this.driver = driver;
    }

    @Override
    public String getDeviceTitle() {
      int deviceNameId =
          driver != null && driver.getClass().getAnnotation(DeviceRepresentation.class) != null
              ? driver.getClass().getAnnotation(DeviceRepresentation.class).titleId()
              : it.brilavik.golife.R.string.device_fitness_tracker;
      return GoLifeApplication.getContext().getResources().getString(deviceNameId);
    }

    @Override
    public String getDeviceModel() {
      return driver != null ? driver.getName() : "";
    }

    @Override
    public boolean doesDeviceSupportReboot() {
      return false;
    }

    /**
     * Reset, reconnect and run the argument-free saveAfterReboot on the new driver before
     * reporting true.
     */
    @Override
    public void rebootDevice(Action1<Boolean> callback) {
      DeviceProfileId deviceProfileId = driver.getClass().getAnnotation(DeviceProfileId.class);

      GHardwareManager.instance()
          .execute("commandReboot", driver.commandReset()
              .observeOn(AndroidSchedulers.mainThread())
              .flatMap(aBoolean -> {
                Timber.i("reconnection after reboot");
                GHWDeviceHandle handle =
                    GHardwareManager.instance()
                        .getHandleOfOwnedDeviceWithProfileId(deviceProfileId.value());
                handle.disconnectDevice();
                handle.setNeedsPairing();
                handle.connectDevice(GoLifeApplication.instance()
                    .getApplicationContext(), new GHWDeviceHandleCallback() {
                  @Override
                  public void onDeviceConnected(GHWDeviceHandle ghwDeviceHandle) {
                    // The driver field now refers to the reconnected device's driver.
                    driver = (GHWDriverBeatVital2) ghwDeviceHandle.connectedDriver();
                    GHardwareManager.instance()
                        .execute("saveAfterReboot", driver.saveAfterReboot()
                            .doOnSuccess(syncSettings -> callback.call(true)));
                  }

                  @Override
                  public void onDeviceDisconnected(GHWDeviceHandle ghwDeviceHandle) {
                    callback.call(false);
                  }

                  @Override
                  public void onDeviceConnectionError(GHWDeviceHandle ghwDeviceHandle) {
                    callback.call(false);
                  }
                });
                return Single.just(true);
              }));
    }

    @Override
    public boolean doesDeviceSupportFindDevice() {
      return true;
    }

    //region find device

    @Override
    public void findDevice(final Action1<Boolean> function) {
      // 30-second limit on the find acknowledgment.
      GHardwareManager.instance()
          .execute("commandFindPhone", driver.commandFindDevice()
              .timeout(30, TimeUnit.SECONDS)
              .doOnSuccess(result -> function.call(true))
              .doOnError(throwable -> {
                Timber.e("Error: %s", Log.getStackTraceString(throwable));
                function.call(false);
              })
          );
    }
    //endregion

    @Override
    public boolean doesDeviceSupportSportSelection() {
      return true;
    }

    @Override
    public void saveSportShortcutsOnDevice(List<WorkoutBeatSmartDescriptor.WorkoutBeatSmartSport> beatSmartSports) {
      // Not implemented
    }

    @Override
    public boolean doesDeviceSupportHeartRateLiveMeasurement() {
      return true;
    }

    @Override
    public void vibrateDevice(Action1<Boolean> function, int seconds) {
      // Not implemented
    }

    /**
     * Adds the sedentary and do-not-disturb alarms to the 401 flag and the 201 list; there is no
     * timeout.
     */
    @Override
    public void saveSettings(BeatWearableSettings localSettings, Action1<Boolean> callback) {
      ArrayList bounds = (ArrayList) localSettings.getSetting(201)
          .getValue();
      // Null when no sedentary alarm is stored, and passed on as is.
      BeatWearableSettings.SedentaryAlarm sedentaryAlarm = (BeatWearableSettings.SedentaryAlarm) localSettings.getSetting(
          501).getValue();
      // The getter creates a default inactive alarm when none exists, so a value is always sent.
      BeatWearableSettings.DoNotDisturbAlarm doNotDisturbAlarm = localSettings.getSetting(
              701)
          .getDoNotDisturbAlarm();
      // Serialization happens only in the success hook.
      GHardwareManager.instance().execute("commandSaveSettings",
          driver.commandSaveSettings(
              localSettings.getSetting(401).getBooleanValue(),
            bounds, sedentaryAlarm, doNotDisturbAlarm)
              .doOnSuccess(result -> {
                Timber.d("Settings saved");
                localSettings.serializeSettings();
                callback.call(true);
              })
              .doOnError(throwable -> callback.call(false))
      );
    }

    /**
     * Builds the map after device information; this model also registers sedentary and
     * do-not-disturb keys.
     */
    @Override
    public void getSettings(Action2<Boolean, BeatWearableSettings> callback) {
      if (driver == null) {
        callback.call(false, null);
        return;
      }


      if (settings != null) {
        callback.call(true, this.settings);
        return;
      }

      getDeviceInformation((success, information) -> {
        if (success) {
          // register the supported setting keys with their value types
          this.settings = new BeatWearableSettings(information.macId);
          this.settings.addSetting(1, 3);
          this.settings.addSetting(201, 4);
          this.settings.addReadOnlySetting(202, 3, 5);
          this.settings.addReadOnlySetting(203, 1, false);
          this.settings.addSetting(101, 1);
          this.settings.addSetting(102, 1);
          this.settings.addSetting(105, 1);
          this.settings.addSetting(109, 1);
          this.settings.addSetting(106, 1);
          this.settings.addSetting(401, 1);
          this.settings.addSetting(403, 1);
          this.settings.addSetting(104, 1);
          this.settings.addSetting(107, 1);
          this.settings.addSetting(110, 1);
          // Registered with type 5 (SEDENTARY), so it is restored from its 15-character string
          // form.
          this.settings.addSetting(501, 5);
          // Registered with type 7, restored from its Gson JSON form.
          this.settings.addSetting(701, 7);
          this.settings.deserializeSettings();
          callback.call(true, this.settings);
        } else {
          callback.call(false, null);
        }
      });
    }

    /**
     * Fetches and caches device information with a 30-second timeout.
     */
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

      GHardwareManager.instance()
          .execute("commandGetDeviceInformation", driver.commandGetDeviceInformation()
              .timeout(30, TimeUnit.SECONDS)
              .doOnSuccess(result -> {
                this.deviceInformation = new BeatWearableDeviceInformation(driver.getAddress(),
                    result,
                    false);
                callback.call(true, this.deviceInformation);
              })
              .doOnError(throwable -> {
                Timber.e("Error: %s", Log.getStackTraceString(throwable));
                callback.call(false, null);
              })
          );
    }

    /**
     * Requests heart rate, blood pressure and oxygen in one command with a 30-second timeout.
     */
    @Override
    public boolean startMeasuringHeartRate(Action1<Boolean> function) {

      if (driver == null) {
        function.call(false);
        return false;
      }

      // The callback receives true on acknowledgment; the measured values are not passed to it.
      GHardwareManager.instance()
          .execute("commandHeartRateMeasurment", driver
              .commandGetHeartBloodPressureAndOxygen()
              .timeout(30, TimeUnit.SECONDS)
              .doOnSuccess(result -> function.call(true))
              .doOnError(throwable -> {
                Timber.e("Error: %s", throwable.getMessage());
                function.call(false);
              })
          );
      return true;
    }

    @Override
    public Pair<Boolean, Boolean> doesFeatureSedentaryReminders() {
      return new Pair<>(this.settings.doesSupportSetting(501), true);
    }

    @Override
    public Pair<Boolean, Boolean> doesFeatureDrinkReminders() {
      return new Pair<>(false, false);
    }

    @Override
    public boolean doesFeatureHeartRate() {
      return true;
    }

    @Override
    public List<String> getCustomSedentaryFrequencies() {
      return new ArrayList<String>() {
        {
          add("45");
          add("60");
          add("75");
          add("90");
          add("105");
          add("120");
        }
      };
    }
  }

    /**
     * Settings for this model are saved with a user profile, two boolean flags, sedentary and
     * optional do-not-disturb alarms, converted alarms and a vibration level; do-not-disturb is
     * registered only on newer firmware, and reboot reconnects and then sets the time.
     */
    class BeatGPSColHRContainer implements BeatDeviceContainer<BeatWearableSettings, BeatWearableDeviceInformation> {

        static final String TAG = "BeatGPSColHRContainer";
        private GHWDriverBeatGPSColHR driver;
        private BeatWearableSettings settings;
        private BeatWearableDeviceInformation deviceInformation;

        public BeatGPSColHRContainer(GHWDriverBeatGPSColHR driver) {
            this.driver = driver;
        }

        /**
         * Reads typed values, converts alarms, derives the vibration level from the user profile
         * and sends one command with a 30-second timeout.
         */
        @Override
        public void saveSettings(BeatWearableSettings settings, Action1<Boolean> result) {
            BeatWearableSettings.SedentaryAlarm sedentaryAlarm = (BeatWearableSettings.SedentaryAlarm) settings.getSetting(501).getValue();
            // Stays null unless the do-not-disturb key was registered for this firmware.
            BeatWearableSettings.DoNotDisturbAlarm doNotDisturbAlarm = null;

            if (settings.doesSupportSetting(701)) {
                doNotDisturbAlarm = settings.getSetting(701).getDoNotDisturbAlarm();
            }

            // Key 401 supplies the first boolean the driver takes.
            boolean isFarToFarAlarm = settings.getSetting(401).getBooleanValue();
            // Key 403 supplies the second boolean.
            boolean needToWarnOnDisconnection = settings.getSetting(403).getBooleanValue();
            // Starts from stored user data and overrides stridesPerDay with the STEPS_GOAL number,
            // which is 0 when unset.
            GUserProfile userProfile = new GUserProfile(GHardwareManager.getContext(), new UserProfile());
            userProfile.stridesPerDay = settings.getSetting(1).getIntegerValue();

            // Null when no alarms were stored, which the check below handles.
            List<BeatWearableSettings.Alarm> alarms = (ArrayList<BeatWearableSettings.Alarm>) settings.getSetting(201).getValue();
            ArrayList<AlarmSettings> gAlarmSettings = new ArrayList<>();

            if (alarms != null) {
                Stream.of(alarms)
                      .forEach(alarm -> {
                          AlarmSettings gAlarmSetting = alarm.toAlarmSettings();
                          gAlarmSettings.add(gAlarmSetting);
                      });
            }

            UserProfile savedUserProfile = new UserProfile();
            // The vibration level comes from the stored vibration style through
            // VibrationItem.getVibrationValue, not from the settings map.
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
                        // Also fires on the 30-second timeout; nothing is serialized.
                        Timber.e("Error while saving settings: %s", Log.getStackTraceString(throwable));
                        result.call(false);
                    })
                    .doOnSuccess(ignored -> {
                        Timber.d("Settings saved");

                        // Persisted only after the device confirms the save.
                        settings.serializeSettings();
                        result.call(true);

                    })
            );

        }

        /**
         * Builds settings after device information; the firmware index decides whether
         * do-not-disturb is registered.
         */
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
                    // ALARMS_MAXIMUM is read-only at 8.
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
                    // Registered with type 5 (SEDENTARY), whose value saveSettings casts to
                    // SedentaryAlarm.
                    settings.addSetting(501, 5);

                    // Strictly greater: an index of exactly 1000004069 does not register the key,
                    // and saveSettings then sends null for do-not-disturb.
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

        /**
         * Caches device information; its firmwareVersionIndex is what getSettings compares.
         */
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

        /**
         * Reboots, then on the main thread disconnects, flags pairing and reconnects; after
         * reconnecting it sends a set-time command, and true follows that command's success.
         */
        @Override
        public void rebootDevice(Action1<Boolean> result) {
            final DeviceProfileId deviceProfileId = driver.getClass().getAnnotation(DeviceProfileId.class);

            GHardwareManager.instance().execute(
                "reboot",
                driver.commandReboot()
                        .observeOn(AndroidSchedulers.mainThread())
                        .flatMap(v -> {
                            // Logged at debug level, unlike the info level used by the sibling
                            // containers.
                            Timber.d("reconnection after reboot");

                            GHWDeviceHandle handle = GHardwareManager.instance().getHandleOfOwnedDeviceWithProfileId(deviceProfileId.value());

                            handle.disconnectDevice();
                            handle.setNeedsPairing();
                            handle.connectDevice(GoLifeApplication.instance().getApplicationContext(), new GHWDeviceHandleCallback() {
                                @Override
                                public void onDeviceConnected(GHWDeviceHandle handle) {
                                    // The driver field is replaced by the reconnected driver
                                    // before the time is set.
                                    driver = (GHWDriverBeatGPSColHR) handle.connectedDriver();

                                    // Only the time is sent after reboot; settings are not resent
                                    // here.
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

                            // The reboot stream completes immediately; the outcome comes from the
                            // handle callback.
                            return Single.just(true);
                        })
            );

        }

        /**
         * Falls back to the generic tracker title when the driver class has no
         * DeviceRepresentation annotation.
         */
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

        /**
         * Empty list: no custom frequencies for this model.
         */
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

        /**
         * Returns false without calling the callback.
         */
        @Override
        public boolean startMeasuringHeartRate(Action1<Boolean> result) {
            return false;
        }

        /**
         * Reports false, matching startMeasuringHeartRate above.
         */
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

        /**
         * The 13-second delay sits under a 16-second timeout, so the command must answer within
         * about 3 seconds.
         */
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

        /**
         * Forwards the style to the driver; with the 13-second delay under a 16-second timeout the
         * command has about 3 seconds to answer.
         */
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

    /**
     * Settings for this model include a drink reminder; saving sends the raw alarm list, the 401
     * flag and the sedentary, do-not-disturb and drink values, and reboot reconnects and runs
     * saveAfterReboot.
     */
    class BeatVitalContainer implements BeatDeviceContainer<BeatWearableSettings, BeatWearableDeviceInformation> {

        private GHWDriverBeatVital driver;
        private BeatWearableSettings settings;
        private BeatWearableDeviceInformation deviceInformation;

        BeatVitalContainer(GHWDriverBeatVital driver) {
            this.driver = driver;
        }


        /**
         * Sends one command without a timeout; serialization and true follow success, and false
         * follows any error.
         */
        @Override
        public void saveSettings(BeatWearableSettings settings, Action1<Boolean> result) {
            // Raw Alarm list under 201; it may be null when nothing is stored.
            ArrayList<BeatWearableSettings.Alarm> alarms = (ArrayList<BeatWearableSettings.Alarm>) settings.getSetting(201).getValue();
            // Key 401 supplies the boolean the driver takes first.
            boolean needToWarnOnDisconnection = settings.getSetting(401).getBooleanValue();
            BeatWearableSettings.SedentaryAlarm sedentaryAlarm = (BeatWearableSettings.SedentaryAlarm) settings.getSetting(501).getValue();
            // Never null, because the getter creates a default when empty.
            BeatWearableSettings.DoNotDisturbAlarm dndReminder = settings.getSetting(701).getDoNotDisturbAlarm();
            // Read through getValue, which does not create a default, so this is null until a
            // drink reminder is set or restored.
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

        /**
         * Same flow as the siblings; registers the drink reminder key 801 with type 8.
         */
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
                    // ALARMS_MAXIMUM is read-only at 5.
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
                    // The drink reminder uses type 8, restored from its 15-character string form.
                    settings.addSetting(801, 8);

                    // deserialize stored settings
                    settings.deserializeSettings();

                    result.call(true, settings);
                } else {
                    result.call(false, null);
                }
            });
        }

        /**
         * Reboots, reconnects on the main thread and reports true after saveAfterReboot succeeds
         * on the new driver.
         */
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
                                        // Later commands use the reconnected driver.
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

        /**
         * Caches device information; the two-argument constructor is used here.
         */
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
                              // The two-argument constructor sets supportsMusicControl itself
                              // rather than taking a flag.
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
            // Both elements are fixed at true, regardless of the cached settings.
            return new Pair<>(true, true);
        }

        @Override
        public List<String> getCustomSedentaryFrequencies() {
            return new ArrayList<>(0);
        }

        /**
         * Uses commandFindPhone with a 30-second limit.
         */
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

    /**
     * This model keeps a small set of keys; saving turns active alarms into (time, weekday mask)
     * pairs and passes fixed literal values for the parameters it does not use; reboot reconnects
     * and syncs the time.
     */
    class BeatStyleContainer implements BeatDeviceContainer<BeatWearableSettings, BeatWearableDeviceInformation> {

        private GHWDriverBeatStyle driver;
        private BeatWearableSettings settings;

        private BeatWearableDeviceInformation deviceInformation;

        public BeatStyleContainer(GHWDriverBeatStyle driver) {
            this.driver = driver;
        }

        /**
         * Only active alarms are sent; the unit number (key 1), the 301 flag and the alarm pairs
         * come from settings.
         */
        @Override
        public void saveSettings(BeatWearableSettings settings, final Action1<Boolean> callback) {
            //configure data
            List<Pair<LocalTime, Integer>> alarmList = new ArrayList<>();

            //settings
            boolean isPhonePairActive = settings.getSetting(301).getBooleanValue();
            // Key 1 is read through getIntegerValue, so an unset value gives 0.
            int unitOfMeasurement = settings.getSetting(1).getIntegerValue();
            // Null when no alarms are stored, leaving the list empty.
            ArrayList<BeatWearableSettings.Alarm> alarms = (ArrayList<BeatWearableSettings.Alarm>) settings.getSetting(201).getValue();
            if(alarms != null) {
                Stream.of(alarms).forEach(alarm -> {
                    // Inactive alarms are skipped entirely rather than sent as disabled.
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
                        // Example: an alarm at 07:00 on Monday, Wednesday and Sunday becomes 1 + 4
                        // + 64 = 69.
                        alarmList.add(new Pair<>(alarm.getTime(), alarmDays));
                    }
                });
            }
            // The literal arguments are the same on every save; only the three values above vary.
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

        /**
         * Builds settings after device information, with only alarms, two notification toggles and
         * the 301 flag.
         */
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
                    // ALARMS_MAXIMUM is read-only at 2.
                    settings.addReadOnlySetting(202, 3, 2);
                    settings.addReadOnlySetting(203, 1, false);
                    settings.addSetting(101, 1);
                    settings.addSetting(102, 1);
                    // The 301 boolean is the one saveSettings reads.
                    settings.addSetting(301, 1);
                    // Restores only the keys registered above.
                    settings.deserializeSettings();
                    callback.call(true, this.settings);
                } else {
                    callback.call(false, null);
                }
            });
        }

        /**
         * No timeout is applied here, so the callback depends on the driver completing or failing.
         */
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

            // The three-argument constructor receives false for music control.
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

        /**
         * Sends reboot with a 5-second timeout, then reconnects whether the command succeeded,
         * failed or timed out, because doAfterTerminate runs on both outcomes.
         */
        @Override
        public void rebootDevice(Action1<Boolean> callback) {

            Class<? extends GHWDriverBeatStyle> dClass = driver.getClass();
            DeviceProfileId annotation = dClass.getAnnotation(DeviceProfileId.class);

            // doAfterTerminate does not change the result, so the callback is driven only by the
            // reconnection below.
            GHardwareManager.instance().execute("reboot",driver.commandReboot().timeout(5, TimeUnit.SECONDS).doAfterTerminate(() -> {

                // There is no observeOn here, so the reconnect runs on whatever thread ends the
                // reboot stream.
                Timber.i("reconnection after reboot");

                GHWDeviceHandle connection = GHardwareManager.instance().getHandleOfOwnedDeviceWithProfileId(annotation.value());
                connection.disconnectDevice();
                connection.setNeedsPairing();
                connection.connectDevice(GoLifeApplication.instance().getApplicationContext(), new GHWDeviceHandleCallback() {
                    @Override
                    public void onDeviceConnected(GHWDeviceHandle deviceHandle) {
                        // Swaps in the reconnected driver before syncing the time.
                        driver = (GHWDriverBeatStyle) deviceHandle.connectedDriver();
                        // True is reported only after the time sync succeeds.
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

        /**
         * Empty; doesDeviceSupportFindDevice reports false.
         */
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

        /**
         * Both elements are fixed at false.
         */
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

    /**
     * Serves every pro-base driver except the style model; saving sends user profile values,
     * flags, sedentary window and alarm pairs in one command, and keys 301 and 402 are registered
     * depending on the driver.
     */
    class BeatProEliteContainer implements BeatDeviceContainer<BeatWearableSettings, BeatWearableDeviceInformation> {
        private GHWDriverBeatProBase driver;
        private BeatWearableSettings settings;

        private BeatWearableDeviceInformation deviceInformation;

        public BeatProEliteContainer(GHWDriverBeatProBase driver) {
            this.driver = driver;
        }

        /**
         * Needs deviceInformation to be loaded, since the smart-alert flag depends on its
         * music-control support.
         */
        @Override
        public void saveSettings(BeatWearableSettings settings, final Action1<Boolean> callback) {
            //configure data
            List<Pair<LocalTime, Integer>> alarmList = new ArrayList<>();
            // Null when no sedentary alarm is stored; defaults are substituted below.
            BeatWearableSettings.SedentaryAlarm sedentaryAlarm = (BeatWearableSettings.SedentaryAlarm) settings.getSetting(501).getValue();
            // Key 401 supplies this flag.
            boolean isSedentaryMode = settings.getSetting(401).getBooleanValue();
            // Key 301 is absent for the Lux driver, so it is read only when registered and
            // otherwise false.
            boolean shouldNotifyCall = settings.doesSupportSetting(301) ? settings.getSetting(301).getBooleanValue() : false;
            boolean shouldNotifySms = settings.getSetting(302).getBooleanValue();
            int unitOfMeasurement = settings.getSetting(1).getIntegerValue();
            //create the UserProfile model of user's data
            UserProfile userProfile = new UserProfile();
            // Name, height and weight come from the stored user profile, not from the settings
            // map.
            String profileName = userProfile.getNome(GoLifeApplication.instance().getApplicationContext());
            int height = userProfile.getAltezza(GoLifeApplication.instance().getApplicationContext());
            double weight = userProfile.getPeso(GoLifeApplication.instance().getApplicationContext());
            // Reads 402 only when the device supports music control, matching getSettings, which
            // registers 402 only in that case.
            boolean isSmartAlertActive = deviceInformation.supportsMusicControl ? settings.getSetting(402).getBooleanValue() : false;
            ArrayList<BeatWearableSettings.Alarm> alarms = (ArrayList<BeatWearableSettings.Alarm>) settings.getSetting(201).getValue();
            // Null means no alarms, so the list stays empty.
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
            // Defaults used when there is no sedentary alarm: inactive, midnight to midnight,
            // frequency 0.
            LocalTime sedentaryStartTime = LocalTime.MIDNIGHT;
            LocalTime sedentaryEndTime = LocalTime.MIDNIGHT;
            boolean isSedentaryAlarmActive = false;
            int sedentaryReminderFrequencyInMinutes = 0;

            if(sedentaryAlarm != null) {
                isSedentaryAlarmActive = sedentaryAlarm.isActive;
                // Both times are taken only together; if either is null, both stay at midnight.
                if(sedentaryAlarm.timeOn != null && sedentaryAlarm.timeOff != null) {
                    sedentaryStartTime = sedentaryAlarm.timeOn;
                    sedentaryEndTime = sedentaryAlarm.timeOff;
                }
                // Copied even when the times were not.
                sedentaryReminderFrequencyInMinutes = sedentaryAlarm.reminderFrequencyInMinutes;
            }

            // Sent without a timeout; success serializes and reports true.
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

        /**
         * Builds settings after device information; 301 is skipped for the Lux class and 402 is
         * added only with music control.
         */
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
                    // Compares exact classes, so a subclass of the Lux driver still gets key 301.
                    if (!driver.getClass().equals(GHWDriverBeatLux.class)) {
                        settings.addSetting(301, 1);
                    }
                    settings.addSetting(401, 1);
                    settings.addSetting(104, 1);
                    settings.addSetting(107, 1);
                    settings.addSetting(108, 1);
                    settings.addSetting(103, 1);
                    // Key 302 is always registered here, and saveSettings reads it
                    // unconditionally.
                    settings.addSetting(302, 1);
                    settings.addSetting(501, 5);
                    // Uses the field, which getDeviceInformation assigns before invoking this
                    // callback.
                    if (deviceInformation.supportsMusicControl)
                        settings.addSetting(402, 1);

                    settings.deserializeSettings();
                    callback.call(true, this.settings);
                } else {
                    callback.call(false, null);
                }
            });
        }

        /**
         * Caches device information; the music-control flag depends on the driver type.
         */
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
                // instanceof: Lux and SnapFit drivers and their subclasses get false, every other
                // pro-base driver gets true.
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

        /**
         * Reboots, waits 5 seconds after success, then disconnects, flags pairing and reconnects;
         * once connected it syncs the time through the driver field, which is not replaced here.
         */
        @Override
        public void rebootDevice(Action1<Boolean> callback) {

            Class<? extends GHWDriverBeatProBase> dClass = driver.getClass();
            DeviceProfileId annotation = dClass.getAnnotation(DeviceProfileId.class);

            // The 5-second delay sits between the reboot acknowledgment and the disconnect.
            GHardwareManager.instance().execute("reboot", driver.commandReboot().delay(5, TimeUnit.SECONDS).doOnSuccess(value -> {

                GHWDeviceHandle connection = GHardwareManager.instance().getHandleOfOwnedDeviceWithProfileId(annotation.value());
                connection.disconnectDevice();
                connection.setNeedsPairing();

                connection.connectDevice(GoLifeApplication.instance().getApplicationContext(), new GHWDeviceHandleCallback() {
                    @Override
                    public void onDeviceConnected(GHWDeviceHandle deviceHandle) {
                        // True is reported only after the time sync succeeds.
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

        /**
         * Returns false with a false callback when there is no driver; otherwise queues a
         * measurement with no timeout.
         */
        @Override
        public boolean startMeasuringHeartRate(Action1<Boolean> callback) {
            if(driver == null) {
                callback.call(false);
                return false;
            }
            // The callback gets true when the device answers and false on error.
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
            // Fixed at true and false, independent of the settings.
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

    /**
     * Saving runs as a chain of numbered steps, each sending one setting and then moving to the
     * next; settings keys are discovered from the device's capability list, and reboot reconnects,
     * sets the time and runs a one-key restore.
     */
    class BeatIWearableContainer implements BeatDeviceContainer<BeatDeviceContainer.BeatWearableSettings, BeatDeviceContainer.BeatWearableDeviceInformation> {

        private GHWDriverBeatIWearable driver;
        private BeatWearableSettings settings;
        private BeatWearableDeviceInformation deviceInformation;

        public BeatIWearableContainer(GHWDriverBeatIWearable driver) {
            this.driver = driver;
        }

        // Runs one save step; the step callback advances to the next one, onFinished ends the chain.
        protected void saveSettingsStep(int i, Action2<Integer,Boolean> callback, Action1<Throwable> onError, Action1<Boolean> onFinished, GUserProfile userProfile) {
            // Steps 0 to 9 run in order; a step for an unregistered key calls back at once with
            // true so the chain moves on, and steps read the container's settings field rather
            // than the saveSettings argument.
            switch (i) {
                // Step 0 sends the goals from the user profile passed through every step.
                case 0: {
                    GHardwareManager
                        .instance()
                        .execute("userProfile", driver.setGoals(userProfile)
                            .doOnSuccess(result -> callback.call(i, result))
                            .doOnError(onError));
                    break;
                }
                // Step 1 sends the 301 flag only when it is registered.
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
                // Step 2 subscribes directly instead of going through execute; a false result is
                // turned into onError with null, which reports false.
                case 2: {
                    driver.setAlarms(GHardwareManager.instance(), generateAlarmList()).subscribe(result -> {
                        // Only a true result advances the chain to step 3.
                        if (result) {
                            callback.call(i, true);
                        } else {
                            // onError ignores its argument, so null is accepted.
                            onError.call(null);
                        }
                    }, error -> {
                        Timber.e(Log.getStackTraceString(error));
                        onError.call(error);
                    });
                    break;
                }
                // Step 3 sends the 401 flag; a TimeoutException is treated as success so the chain
                // continues.
                case 3: {
                    GHardwareManager
                        .instance()
                        .execute("setWristSenseEnabled", driver.setWristSenseEnabled(settings.getSetting(401).getBooleanValue())
                            .doOnSuccess(result -> callback.call(i, result))
                            .doOnError(error -> {
                                // Any other error stops the chain through onError.
                                if (error instanceof TimeoutException) {
                                    callback.call(i, true);
                                } else {
                                    onError.call(error);
                                }
                            }));
                    break;
                }
                // Step 4 sends the sedentary reminder only when 501 is registered.
                case 4: {
                    if(!settings.doesSupportSetting(501)) {
                        callback.call(i, true);
                        break;
                    }
                    // The stored alarm may be null, handled by the else branch below.
                    BeatWearableSettings.SedentaryAlarm alarm = (BeatWearableSettings.SedentaryAlarm)settings.getSetting(501).getValue();
                    if (alarm != null) {
                        boolean isActive = alarm.isActive;
                        LocalTime timeOn = alarm.getTimeOn();
                        LocalTime timeOff = alarm.getTimeOff();
                        int reminderInterval = alarm.getReminderFrequencyInMinutes();

                        // getTimeOn already substitutes midnight for null, so these checks leave
                        // the values unchanged.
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
                        // With no stored alarm, an inactive reminder is sent with midnight times,
                        // an interval argument of 120 and no days.
                        GHardwareManager
                                .instance()
                                .execute("commandSetSedentaryReminder", driver.commandSetSedentaryReminder(false, LocalTime.MIDNIGHT, LocalTime.MIDNIGHT, 120, false, false,false,false,false,false,false)
                                        .doOnSuccess(result -> callback.call(i, result))
                                        .doOnError(onError));
                    }
                    break;
                }
                // Step 5 sends the find-phone flag (302) only when registered.
                case 5: {
                    if(!settings.doesSupportSetting(302)) {
                        callback.call(i, true);
                        break;
                    }
                    GHardwareManager
                            .instance()
                            .execute("commandSetFindPhone", driver.commandSetFindPhone(settings.getSetting(302).getBooleanValue())
                                    .doOnSuccess(result -> callback.call(i, result))
                                    .doOnError(onError));
                    break;
                }
                // Step 6 sends the sport shortcuts only when 601 was registered from capabilities.
                case 6: {
                    if(!settings.doesSupportSetting(601)) {
                        callback.call(i, true);
                        break;
                    }
                    // Uses the user's checked sports, or the first four available when none are
                    // checked.
                    List<WorkoutBeatSmartDescriptor.WorkoutBeatSmartSport> sports = settings.getSetting(601).getSportSelection().getTopSportSelectionByUserPreference();
                    GHardwareManager
                            .instance()
                            .execute("commandSetSportShortcut", driver.commandSetSportShortcut(sports)
                                    .doOnSuccess(result -> callback.call(i, result))
                                    .doOnError(onError));
                    break;
                }
                // Step 7 sends the do-not-disturb window only when 701 is registered.
                case 7: {
                    if(!settings.doesSupportSetting(701)) {
                        callback.call(i, true);
                        break;
                    }
                    // Never null: the getter creates a default 09:00 to 18:00 alarm.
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
                // Step 8 sends music control when 402 is registered; otherwise it finishes the
                // chain directly.
                case 8: {
                    if(!settings.doesSupportSetting(402)) {
                        // Finishing here skips step 9, which would only call onFinished again.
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
                // Reached after music control succeeds; ends the chain with success.
                case 9: {
                    onFinished.call(true);
                    break;
                }
            }
        }

        /**
         * Converts the stored 201 alarms to driver AlarmSettings; an empty list results when none
         * are stored.
         */
        @SuppressWarnings("unchecked")
        private ArrayList<AlarmSettings> generateAlarmList() {
            ArrayList<BeatWearableSettings.Alarm> settingsList = (ArrayList<BeatWearableSettings.Alarm>) settings.getSetting(201).getValue();
            ArrayList<AlarmSettings> alarmSettingsList = new ArrayList<AlarmSettings>();
            if(settingsList != null) {
                Stream.of(settingsList).forEach(singleSetting -> alarmSettingsList.add(singleSetting.toAlarmSettings()));
            }

            return alarmSettingsList;
        }

        /**
         * Builds three handlers and starts the chain at step 0; the callback receives true only
         * after the last step, on the main thread.
         */
        @Override
        public void saveSettings(BeatWearableSettings settings, Action1<Boolean> callback) {
            // Unlike several siblings, the profile is built from the application instance.
            GUserProfile userProfile = new GUserProfile(GoLifeApplication.instance(), new UserProfile());
            // Cast straight from the raw value, so STEPS_GOAL must hold an Integer;
            // getIntegerValue would give 0 when unset, this cast gives null.
            userProfile.stridesPerDay = (Integer)settings.getSetting(1).value;

            // Any step error ends the save with false and skips serialization.
            Action1<Throwable> onError = new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    callback.call(false);
                }
            };

            // Posting to the main looper runs serialization and the callback on the main thread
            // whatever thread finished the last step.
            Action1<Boolean> onFinished = new Action1<Boolean>() {
                @Override
                public void call(Boolean finished) {
                    // Serialization writes the map passed to saveSettings.
                    new Handler(android.os.Looper.getMainLooper()).post(() -> {
                        settings.serializeSettings();
                        callback.call(true);
                    });
                }
            };

            // Inside the anonymous class, this refers to the handler itself, so each step reuses
            // the same handler to advance.
            Action2<Integer, Boolean> onStep = new Action2<Integer, Boolean>() {
                @Override
                public void call(Integer integer, Boolean result) {
                    if(result) {
                        // Example: step 2 reporting true leads to step 3; any false result stops
                        // the chain with false.
                        saveSettingsStep(integer + 1, this, onError, onFinished, userProfile);
                    } else {
                        callback.call(false);
                    }
                }
            };

            // Starting at 0 ensures goals are sent before any other step.
            this.saveSettingsStep(0, onStep, onError, onFinished, userProfile);
        }

        /**
         * After device information, asks the device for its supported functions and registers keys
         * to match, then restores stored values.
         */
        @Override
        public void getSettings(Action2<Boolean,BeatWearableSettings> callback) {

            if(this.driver == null) callback.call(false, null);
            if(this.settings != null) {
                callback.call(true, this.settings);
                return;
            }

            // The lambda parameter named deviceInformation shadows the field inside this block.
            getDeviceInformation((result, deviceInformation) -> {
                if (result) {
                    this.settings = new BeatWearableSettings(deviceInformation.macId);
                    this.settings.addSetting(1, 3);
                    this.settings.addSetting(201, 4);
                    // ALARMS_MAXIMUM is read-only at 10.
                    this.settings.addReadOnlySetting(202, 3, 10);
                    this.settings.addReadOnlySetting(203, 1, false);
                    // The second query's result decides which optional keys exist; its failure
                    // reports false with null.
                    GHardwareManager.instance().execute("getSupportedFunctionality", driver.getSupportedFunctionality()
                            .doOnSuccess(result1 -> {
                                int countAlarms = 0;
                                // countAlarms tallies how many alarm-type capabilities the device
                                // reports.
                                for (DeviceCapabilities capability : result1.capabilities) {

                                    // Capabilities whose names contain the sports marker become
                                    // entries in the 601 sport selection.
                                    if (capability.name().contains("kBWSports")) {
                                        BeatWearableSettings.Setting setting = settings.getSetting(601);
                                        // The 601 setting is created on the first sport capability
                                        // and reused for later ones.
                                        if(setting == null) setting = this.settings.addSetting(601, 6);
                                        BeatWearableSettings.SportSelection sportSelection = setting.getSportSelection();
                                        // valueOf needs a WorkoutBeatSmartSport constant with
                                        // exactly the capability's name, or it throws
                                        // IllegalArgumentException.
                                        sportSelection.addSport(WorkoutBeatSmartDescriptor.WorkoutBeatSmartSport.valueOf(capability.name()));
                                        // The clone made by setSportSelection shares the
                                        // collections, so sports added earlier remain visible.
                                        setting.setSportSelection(sportSelection);
                                        continue;
                                    }
                                    // Each remaining capability maps to one settings key; unknown
                                    // ones are ignored.
                                    switch (capability) {

                                        // Alarm-type capabilities only increase the counter.
                                        case kBWFuncAlarmSleep:
                                        case kBWFuncAlarmMedication:
                                        case kBWFuncAlarmWakeup:
                                        case kBWFuncAlarmParty:
                                        case kBWFuncAlarmDating:
                                        case kBWFuncAlarmExercise:
                                        case kBWFuncAlarmMeeting:
                                            countAlarms += 1;
                                            break;
                                        // Do-not-disturb, sedentary, find-phone, wrist-sense and
                                        // anti-lost capabilities register 701, 501, 302, 401 and
                                        // 301.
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
                                        // Notification capabilities register the matching NOTIFY_
                                        // keys as booleans; addSetting ignores a key reported
                                        // twice.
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

                                // Uses the lambda parameter, so the flag comes from the device
                                // information just fetched.
                                if (deviceInformation.supportsMusicControl) {
                                    this.settings.addSetting(402, 1);
                                }

                                // Runs after capability-driven registration, so only keys this
                                // device supports are restored.
                                this.settings.deserializeSettings();
                                callback.call(true, this.settings);
                            })
                            .doOnError(error -> {
                                // A failed capability query reports false with null and leaves the
                                // settings field already assigned.
                                callback.call(false, null);
                            })
                    );
                }
                else {
                    callback.call(false, null);
                }
            });
        }

        /**
         * Caches the result; the music-control flag depends on the driver class.
         */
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
                                // GoLifeWatch, GoLifeWatchHR and BeatSmart drivers, except
                                // ChromaFit, get music control true by instanceof; all others get
                                // false.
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

        /**
         * Reboots, waits 5 seconds, disconnects and reconnects without flagging pairing, then sets
         * the time and runs a one-key restore before reporting true.
         */
        @Override
        public void rebootDevice(Action1<Boolean> callback) {
            DeviceProfileId deviceProfile = driver.getClass().getAnnotation(DeviceProfileId.class);
            GHardwareManager
                .instance()
                .execute("reboot", this.driver.commandReboot()
                    .delay(5, TimeUnit.SECONDS)
                    .doOnSuccess(success -> {
                        GHWDeviceHandle lastDeviceHandle = GHardwareManager.instance().getHandleOfOwnedDeviceWithProfileId(deviceProfile.value());
                        // Unlike the sibling containers, setNeedsPairing is not called here.
                        lastDeviceHandle.disconnectDevice();
                        lastDeviceHandle.connectDevice(GoLifeApplication.instance().getApplicationContext(), new GHWDeviceHandleCallback() {
                            @Override
                            public void onDeviceConnected(GHWDeviceHandle handle) {
                                // The reconnected driver is used for the two follow-up commands.
                                driver = (GHWDriverBeatIWearable)handle.connectedDriver();
                                // The restore command is executed only after the time command
                                // succeeds.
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

        /**
         * Compares canonical names exactly, so only the BeatSleep and GoLifeWatch classes
         * themselves report false; subclasses report true.
         */
        @Override
        public boolean doesFeatureHeartRate() {
            return !driver.getClass().getCanonicalName().equals(GHWDriverBeatSleep.class.getCanonicalName()) && !driver.getClass().getCanonicalName().equals(GHWDriverGoLifeWatch.class.getCanonicalName());
        }

        /**
         * Returns false without calling the callback when the model lacks heart rate; otherwise
         * starts polling.
         */
        @Override
        public boolean startMeasuringHeartRate(Action1<Boolean> callback) {
            // Checked first, so unsupported models never reach the driver null check.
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

            // Each attempt executes one realtime-data command; the result decides whether to stop
            // or schedule another.
            GHardwareManager
                .instance()
                .execute("getRealtimeData", driver.getRealtimeData()
                    .doOnSuccess(result -> {
                        // A non-zero heart rate ends polling with true, posted on the main thread.
                        if(result.heartRate != 0) {
                            new Handler(android.os.Looper.getMainLooper()).post(() -> {
                                callback.call(true);
                            });
                        } else {
                            // A zero rate schedules another attempt after 1000 ms, with no cap on
                            // attempts while the device keeps answering.
                            new Handler(android.os.Looper.getMainLooper()).postDelayed(() -> {
                                cycleIntoRealTimeDataPolling(callback);
                            }, 1000L);
                        }
                    })
                    .doOnError(error -> {
                        // Any error stops polling and reports false.
                        Timber.e("Error: %s", error.getMessage());
                        callback.call(false);
                    }));
        }

        /**
         * Needs loaded settings; 501 exists only if the device reported the sedentary capability.
         */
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

        /**
         * Exact class matches: BeatSmart, GoLifeWatch, GoLifeWatchHR and ChromaFit; subclasses
         * return false.
         */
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

        /**
         * Sends shortcuts only for the exact BeatSmart, GoLifeWatch and GoLifeWatchHR classes; no
         * result is reported.
         */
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

        /**
         * Same exact-name rule as doesFeatureHeartRate.
         */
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
            // Always true for this container.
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

    /**
     * Normalizes each driver's device-information type into one set of fields; each constructor
     * fills what its source lacks with 0, false or an empty default.
     */
    class BeatWearableDeviceInformation {

        public final int deviceId;
        public final String firmwareVersion;
        public final String macId;
        public final byte mode;
        /**
         * Not final, so the constructors that never assign it leave it at 0.
         */
        public byte batteryMode;
        public final byte batteryEnergy;
        public final boolean supportsMusicControl;
        /**
         * Only some constructors fill the index; the others set 0.
         */
        public final long firmwareVersionIndex;
        public final boolean wearingWritSx;
        /**
         * idDial and idTimeSystem are set only by the constructor that copies them, otherwise 0.
         */
        public int idDial;
        public int idTimeSystem;

        /**
         * Formats the numeric firmware version as a decimal string, for example 42 becomes "42".
         */
        public BeatWearableDeviceInformation(String macId, bluetooth.driver.beat.DeviceInfo deviceInfo, boolean supportsMusicControl) {
            this.macId = macId;
            this.deviceId = deviceInfo.deviceId;
            // Uses the default locale for the decimal formatting.
            this.firmwareVersion = String.format(Locale.getDefault(), "%d", deviceInfo.firmwareVersion);
            this.mode = deviceInfo.mode;
            this.batteryMode = deviceInfo.batteryMode;
            this.batteryEnergy = deviceInfo.batteryEnergy;
            this.supportsMusicControl = supportsMusicControl;
            this.firmwareVersionIndex = 0L;
            this.wearingWritSx = false;
        }
        /**
         * Maps the serial number into deviceId and the battery status into batteryEnergy; mode and
         * batteryMode are 0.
         */
        public BeatWearableDeviceInformation(String macId, DeviceInformation deviceInfo, boolean supportsMusicControl) {
            this.macId = macId;
            this.deviceId = deviceInfo.deviceSerialNumber;
            this.firmwareVersion = deviceInfo.firmwareVersion;
            this.mode = 0;
            this.batteryMode = 0;
            this.batteryEnergy = deviceInfo.batteryStatus;
            this.supportsMusicControl = supportsMusicControl;
            this.firmwareVersionIndex = 0L;
            this.wearingWritSx = false;
        }
        /**
         * Copies the firmware index and the wrist-wearing flag from the recap.
         */
        public BeatWearableDeviceInformation(String macId, bluetooth.driver.beatgpscolhr.DeviceInfoRecap deviceInfo, boolean supportsMusicControl) {
            this.macId = macId;
            this.deviceId = deviceInfo.deviceId;
            this.firmwareVersion = deviceInfo.firmwareVersion;
            this.mode = deviceInfo.mode;
            this.batteryMode = 0;
            this.batteryEnergy = deviceInfo.batteryEnergy;
            this.supportsMusicControl = supportsMusicControl;
            this.firmwareVersionIndex = deviceInfo.firmwareVersionIndex;
            this.wearingWritSx = deviceInfo.wearingWristSx;
        }
        /**
         * Music control is fixed at false for this source type.
         */
        public BeatWearableDeviceInformation(String macId, bluetooth.driver.beatvital.DeviceInfo deviceInfo) {
            this.macId = macId;
            this.deviceId = deviceInfo.deviceId;
            this.firmwareVersion = deviceInfo.firmwareVersion;
            this.mode = 0;
            this.batteryMode = deviceInfo.batteryMode;
            this.batteryEnergy = deviceInfo.batteryEnergy;
            this.supportsMusicControl = false;
            this.firmwareVersionIndex = 0L;
            this.wearingWritSx = false;
        }
        /**
         * Music control is fixed at true and the dial and time-system ids are copied.
         */
        public BeatWearableDeviceInformation(String macId, DeviceInfo deviceInfo) {
            this.macId = macId;
            this.deviceId = deviceInfo.deviceId;
            this.firmwareVersion = deviceInfo.firmwareVersion;
            this.mode = 0;
            this.batteryMode = deviceInfo.batteryMode;
            this.batteryEnergy = deviceInfo.batteryEnergy;
            this.supportsMusicControl = true;
            this.firmwareVersionIndex = 0L;
            this.wearingWritSx = false;
            this.idDial = deviceInfo.idDial;
            this.idTimeSystem = deviceInfo.idTimeSystem;
        }


        /**
         * Package-private; deviceId and battery fields are 0 because the recap does not supply
         * them here.
         */
        BeatWearableDeviceInformation(String macId, DeviceInfoRecap deviceInfo, boolean supportsMusicControl) {
            this.macId = macId;
            this.deviceId = 0;
            this.firmwareVersion = deviceInfo.firmwareVersion;
            this.mode = 0;
            this.batteryMode = 0;
            this.batteryEnergy = 0;
            this.supportsMusicControl = supportsMusicControl;
            this.firmwareVersionIndex = deviceInfo.firmwareVersionIndex;
            this.wearingWritSx = deviceInfo.wearingWristSx;
        }
        /**
         * Parses the firmware string as a decimal long, so "1234" gives 1234 and a non-numeric
         * string throws NumberFormatException.
         */
        public BeatWearableDeviceInformation(String macId, bluetooth.driver.beatsqrd.DeviceInfo deviceInfo, boolean supportsMusicControl) {
            this.macId = macId;
            this.deviceId = deviceInfo.deviceId;
            this.firmwareVersion = deviceInfo.firmwareVersion;
            this.mode = 0;
            this.batteryEnergy = deviceInfo.batteryEnergy;
            this.supportsMusicControl = supportsMusicControl;
            // batteryMode is not assigned by this constructor and stays 0.
            this.firmwareVersionIndex = Long.parseLong(deviceInfo.firmwareVersion);
            this.wearingWritSx = false;
        }
        /**
         * Same parsing rule: the firmware version must be all decimal digits.
         */
        public BeatWearableDeviceInformation(String macId, bluetooth.driver.beatvital2.DeviceInfo deviceInfo, boolean supportsMusicControl) {
            this.macId = macId;
            this.deviceId = deviceInfo.deviceId;
            this.firmwareVersion = deviceInfo.firmwareVersion;
            this.mode = 0;
            this.batteryEnergy = deviceInfo.batteryEnergy;
            this.supportsMusicControl = supportsMusicControl;
            this.firmwareVersionIndex = Long.parseLong(deviceInfo.firmwareVersion);
            this.wearingWritSx = false;
        }
    };

    /**
     * A HashMap from integer keys to typed Setting values, tied to one device identifier used for
     * its SharedPreferences storage.
     */
    class BeatWearableSettings extends HashMap<Integer, BeatWearableSettings.Setting> {

        /**
         * NOTIFY_ keys 101 to 110 are the notification toggles that the containers register as
         * booleans.
         */
        public static final int NOTIFY_CALLS = 101;
        public static final int NOTIFY_SMS = 102;
        public static final int NOTIFY_EMAIL = 103;
        public static final int NOTIFY_WHATSAPP = 104;
        public static final int NOTIFY_FACEBOOK = 105;
        public static final int NOTIFY_TWITTER = 106;
        public static final int NOTIFY_INSTAGRAM = 107;
        public static final int NOTIFY_SKYPE = 108;
        public static final int NOTIFY_FBMESSENGER = 109;
        public static final int NOTIFY_LINKEDIN = 110;

        /**
         * Each mask is a distinct power of two, 1 through 512, so any combination fits in one
         * long.
         */
        public static final int NOTIFY_CALLS_MASK = 1;
        public static final int NOTIFY_SMS_MASK = 2;
        public static final int NOTIFY_EMAIL_MASK = 4;
        public static final int NOTIFY_WHATSAPP_MASK = 8;
        public static final int NOTIFY_FACEBOOK_MASK = 16;
        public static final int NOTIFY_TWITTER_MASK = 32;
        public static final int NOTIFY_INSTAGRAM_MASK = 64;
        public static final int NOTIFY_SKYPE_MASK = 128;
        public static final int NOTIFY_FBMESSENGER_MASK = 256;
        public static final int NOTIFY_LINKEDIN_MASK = 512;

        /**
         * STEPS_GOAL is key 1, registered as a number.
         */
        public static final int STEPS_GOAL = 1;

        // Trackers settings keys
        static final int VOICE_CALLS = 702;
        /**
         * Keys used by the containers and by deserializeSettings seeding; the integers must match
         * the literals the containers register.
         */
        static final int ALARMS_LIST = 201;
        static final int ALARMS_MAXIMUM = 202;
        static final int ALARM_TYPES = 203;
        static final int ALARMS_LIST_MASK = 204;
        static final int SEDENTARY_REMINDER = 501;
        static final int ANTILOST_ALARM = 301;
        static final int ANTILOST_FINDPHONE = 302;
        static final int ANTILOST_FINDTRACKER = 303;
        static final int CONFIG_WRISTSENSE = 401;
        static final int CONFIG_MUSIC = 402;
        static final int CONFIG_WRISTWEARING = 403;
        static final int SPORT_SELECTION = 601;
        static final int DND_SETTING = 701;
        static final int DRINK_REMINDER = 801;
        static final int CLOCK_DIAL = 901;
        static final int HOUR_FORMAT = 902;

        /**
         * Built once when the class loads; calculateNotificationsMask uses its own pair table
         * instead.
         */
        public static final Map<Integer, Integer> notificationKeyToMask = generateNotificationKeyToMaskMap();

        private static Map<Integer, Integer> generateNotificationKeyToMaskMap() {
            Map<Integer, Integer> map = new HashMap<>();

            map.put(NOTIFY_CALLS, NOTIFY_CALLS_MASK);
            map.put(NOTIFY_SMS, NOTIFY_SMS_MASK);
            map.put(NOTIFY_EMAIL, NOTIFY_EMAIL_MASK);
            map.put(NOTIFY_WHATSAPP, NOTIFY_WHATSAPP_MASK);
            map.put(NOTIFY_FACEBOOK, NOTIFY_FACEBOOK_MASK);
            map.put(NOTIFY_TWITTER, NOTIFY_TWITTER_MASK);
            map.put(NOTIFY_INSTAGRAM, NOTIFY_INSTAGRAM_MASK);
            map.put(NOTIFY_SKYPE, NOTIFY_SKYPE_MASK);
            map.put(NOTIFY_FBMESSENGER, NOTIFY_FBMESSENGER_MASK);
            map.put(NOTIFY_LINKEDIN, NOTIFY_LINKEDIN_MASK);

            return map;
        }

        /**
         * The device address used to form the storage keys.
         */
        private final String deviceIdentifier;

        /**
         * Starts empty; containers register keys before restoring values.
         */
        public BeatWearableSettings(String deviceIdentifier) {
            super();
            this.deviceIdentifier = deviceIdentifier;
        }

        /**
         * True only for keys registered on this instance.
         */
        public boolean doesSupportSetting(int key) { return this.containsKey(key); }

        /**
         * First registration wins: when the key exists, nothing changes and null is returned.
         */
        public Setting addSetting(int key, int type) {
            // Example: registering 203 twice leaves the first setting in place and gives null the
            // second time.
            if (this.containsKey(key)) return null;
            Setting setting = new Setting(type);
            this.setSetting(key, setting);
            return setting;
        }
        /**
         * Creates a read-only setting and stores the value through the setter for the given type;
         * a type mismatch throws IllegalArgumentException.
         */
        public Setting addReadOnlySetting(int key, int type, Object value) {
            if (this.containsKey(key)) return null;

            Setting setting = new Setting(type, true);
            // A Long value is not in this list, so it would leave the setting without a value.
            if (value instanceof Integer || value instanceof Float || value instanceof Double || value instanceof Short || value instanceof Byte) {
                setting.setNumber(value);
            } else if (value instanceof Boolean) {
                setting.setBoolean((Boolean)value);
            } else if (value instanceof String) {
                setting.setString((String)value);
            } else if (value instanceof ArrayList) {
                setting.setAlarms((ArrayList<Alarm>)value);
            } else if (value instanceof SedentaryAlarm) {
                setting.setSedentary((SedentaryAlarm)value);
            }
            this.setSetting(key, setting);
            return setting;
        }

        /**
         * Replacing a read-only key throws IllegalArgumentException; other keys are replaced.
         */
        public void setSetting(int key, Setting setting) {
            if (this.containsKey(key)) {
                // This is what keeps read-only keys fixed once registered.
                if (get(key).readOnly) {
                    throw new IllegalArgumentException();
                }
                remove(key);
            }
            this.put(key, setting);
        }
        /**
         * Returns null for unregistered keys, so callers that chain a getter need the key to
         * exist.
         */
        public Setting getSetting(int key) {
            return get(key);
        }
        /**
         * The three single-method interfaces let a cast choose which getAndSetSetting overload a
         * lambda targets.
         */
        interface FuncNum extends Func0<Number> {}
        /**
         * Unregistered keys are skipped without calling the supplier.
         */
        public void getAndSetSetting(int key, FuncNum valueForKey) {
            Setting setting = this.getSetting(key);
            if (setting != null) {
                setting.setNumber(valueForKey.call());
            }
        }
        interface FuncBool extends Func0<Boolean> {}
        public void getAndSetSetting(int key, FuncBool valueForKey) {
            Setting setting = this.getSetting(key);
            if (setting != null) {
                setting.setBoolean(valueForKey.call());
            }
        }
        interface FuncSedentary extends Func0<BeatDeviceContainer.BeatWearableSettings.SedentaryAlarm> {}
        public void getAndSetSetting(int key, FuncSedentary valueForKey) {
            Setting setting = this.getSetting(key);
            if (setting != null) {
                setting.setSedentary(valueForKey.call());
            }
        }

        /**
         * Alarm and the other value classes are inner classes, so they need an enclosing settings
         * instance; these factories provide it.
         */
        public Alarm instanciateAlarm() { return new Alarm(); }
        public SedentaryAlarm instanciateSedentaryAlarm() { return new SedentaryAlarm(); }
        public SportSelection instantiateSportSelection() { return new SportSelection(); }
        public DrinkReminder instaciateDrinkReminder() { return new DrinkReminder(); }

        /**
         * File name for the per-device settings JSON and notification masks.
         */
        private static final String SP_SECTION = "wearable_device_settings";
        private static final String SP_FIELD_FORMAT = "device_%s";
        private static final String SP_NOTIFICATIONS_FIELD_FORMAT = "device_notifications_%s";

        /**
         * Private mode keeps the file inside the app.
         */
        private static SharedPreferences sharedPreferences() {
            return GoLifeApplication.instance().getSharedPreferences(SP_SECTION, Context.MODE_PRIVATE);
        }
        /**
         * Example: address "AA" gives the key "device_AA".
         */
        private static String sharedPreferencesKey(String deviceId) {
            return String.format(SP_FIELD_FORMAT, deviceId);
        }
        private static String sharedPreferencesNotificationsMaskKey(String deviceId) {
            return String.format(SP_NOTIFICATIONS_FIELD_FORMAT, deviceId);
        }
        private String sharedPreferencesKey() {
            return sharedPreferencesKey(this.deviceIdentifier);
        }
        private String sharedPreferencesNotificationsMaskKey() {
            return sharedPreferencesNotificationsMaskKey(this.deviceIdentifier);
        }


        /**
         * When nothing is stored, seeds registered keys from the user profile; otherwise restores
         * each registered key from the JSON by its type.
         */
        private void deserializeSettings() {
            // deserialize saved settings
            String serialisedSettings = sharedPreferences().getString(sharedPreferencesKey(), "{}");
            // The default "{}" marks a device with no stored settings yet.
            if (serialisedSettings.equals("{}")) {
                UserProfile profile = new UserProfile();
                Context context = GoLifeApplication.instance();
                // Each getAndSetSetting only touches keys this container registered.
                this.getAndSetSetting(STEPS_GOAL, (FuncNum) () -> profile.getStepsGoal(context));
                this.getAndSetSetting(NOTIFY_CALLS, (FuncBool) () -> profile.getIncomingCalls(context));
                this.getAndSetSetting(NOTIFY_SMS, (FuncBool) () -> profile.getSms(context));
                this.getAndSetSetting(NOTIFY_WHATSAPP, (FuncBool) () -> profile.getWhatsapp(context));
                this.getAndSetSetting(NOTIFY_FACEBOOK, (FuncBool) () -> profile.getFacebook(context));
                this.getAndSetSetting(NOTIFY_TWITTER, (FuncBool) () -> profile.getTwitter(context));
                this.getAndSetSetting(NOTIFY_FBMESSENGER, (FuncBool) () -> profile.getFbMessenger(context));
                this.getAndSetSetting(NOTIFY_INSTAGRAM, (FuncBool) () -> profile.getInstagram(context));
                this.getAndSetSetting(NOTIFY_LINKEDIN, (FuncBool) () -> profile.getLinkedin(context));
                // Email and Skype toggles start off on first use.
                this.getAndSetSetting(NOTIFY_EMAIL, (FuncBool) () -> false);
                this.getAndSetSetting(NOTIFY_SKYPE, (FuncBool) () -> false);
                // Wrist and anti-lost defaults also come from the user profile.
                this.getAndSetSetting(CONFIG_WRISTSENSE, (FuncBool) () -> profile.getWristRiseDisplay(context));
                this.getAndSetSetting(ANTILOST_ALARM, (FuncBool) () -> profile.getAntiLostAlarm(context));
                this.getAndSetSetting(ANTILOST_FINDPHONE, (FuncBool) () -> false);
                this.getAndSetSetting(CONFIG_MUSIC, (FuncBool) () -> false);
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(serialisedSettings);
                    // Only registered keys are read; extra JSON entries are ignored.
                    for (Integer key : this.keySet()) {
                        Setting setting = this.get(key);
                        // JSON keys are the setting key prefixed with an underscore, for example
                        // "_501".
                        String keyString = String.format(Locale.getDefault(), "_%d", key);
                        // The Setting type code selects how the JSON value is parsed.
                        switch (setting.type) {
                            // Types 1 to 3 are restored only when the key is present and not JSON
                            // null.
                            case 1:
                                if (jsonObject.has(keyString) && !jsonObject.isNull(keyString)) {
                                    setting.setBoolean(jsonObject.getBoolean(keyString));
                                }
                                break;
                            case 2:
                                if (jsonObject.has(keyString) && !jsonObject.isNull(keyString)) {
                                    setting.setString(jsonObject.getString(keyString));
                                }
                                break;
                            case 3:
                                if (jsonObject.has(keyString) && !jsonObject.isNull(keyString)) {
                                    // The raw JSON number goes to setNumber, which keeps its boxed
                                    // type.
                                    setting.setNumber(jsonObject.get(keyString));
                                }
                                break;
                            // isNull is true for a missing key as well, so absent lists are
                            // skipped.
                            case 4:
                                if (jsonObject.isNull(keyString) || jsonObject.isNull(keyString)) {
                                    break;
                                }
                                // Each list element is a serialized Alarm string; strings of the
                                // wrong length give a default Alarm.
                                JSONArray jsonArray = jsonObject.getJSONArray(keyString);
                                ArrayList<Alarm> alarms = new ArrayList<>();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    String alarmSerialization = jsonArray.getString(i);
                                    alarms.add(new Alarm(alarmSerialization));
                                }
                                setting.setAlarms(alarms);
                                break;
                            case 5:
                                if (jsonObject.has(keyString) && !jsonObject.isNull(keyString)) {
                                    setting.setSedentary(new SedentaryAlarm(jsonObject.getString(keyString)));
                                }
                                break;
                            // Sport selection, do-not-disturb and drink reminder are restored from
                            // their serialized strings.
                            case 6:
                                // isNull covers both a missing key and an explicit null.
                                if (!jsonObject.isNull(keyString)) {
                                    String serialization = jsonObject.getString(keyString);
                                    setting.setSportSelection(new SportSelection(serialization));
                                }
                                break;
                            // The do-not-disturb value is parsed from Gson JSON.
                            case 7:
                                if (!jsonObject.isNull(keyString)) {
                                    String serialization = jsonObject.getString(keyString);
                                    setting.setDoNotDisturbAlarm(new DoNotDisturbAlarm(serialization));
                                }
                                break;
                            // The drink reminder is parsed from its 15-character form.
                            case 8:
                                if (!jsonObject.isNull(keyString)) {
                                    String serialization = jsonObject.getString(keyString);
                                    setting.setDrinkReminder(new DrinkReminder(serialization));
                                }
                                break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Writes every writable key as JSON under the device key, then stores the notifications
         * mask, in one asynchronous apply.
         */
        private void serializeSettings() {
            Map<String, Object> mapObject = new HashMap<>();
            for (Integer key : keySet()) {
                Setting setting = this.get(key);
                // Read-only keys such as ALARMS_MAXIMUM are never written.
                if (setting.readOnly) continue;
                // Uses the same underscore format that deserializeSettings reads.
                String keyString = String.format(Locale.getDefault(), "_%d", key);
                // Alarm lists are stored as arrays of serialized strings; a null list is stored as
                // an empty array.
                if (setting.type == 4) {
                    ArrayList<String> alarms = new ArrayList<>();
                    if (setting.value != null) {
                        Stream.of((ArrayList<Alarm>)setting.value).forEach(alarm -> alarms.add(alarm.serialize()));
                    }
                    mapObject.put(keyString, alarms);
                } else if (setting.type == 5) {
                    if (setting.value != null) {
                        mapObject.put(keyString, ((SedentaryAlarm)setting.getValue()).serialize());
                    }
                } else if (setting.type == 6) {
                    mapObject.put(keyString, setting.getSportSelection().serialize());
                } else if (setting.type == 7) {
                    mapObject.put(keyString, setting.getDoNotDisturbAlarm().serialize());
                } else if (setting.type == 8) {
                    DrinkReminder drinkReminder = (DrinkReminder)setting.getValue();
                    if (drinkReminder != null) {
                        mapObject.put(keyString, drinkReminder.serialize());
                    }
                } else {
                    // Booleans, strings and numbers are stored as their raw values.
                    mapObject.put(keyString, setting.value);
                }
            }
            // JSONObject converts the map, including the alarm string lists.
            JSONObject jsonObject = new JSONObject(mapObject);
            SharedPreferences.Editor editor = sharedPreferences().edit();
            editor.putString(sharedPreferencesKey(), jsonObject.toString());

            // The mask is computed from the same map so it matches the toggles just stored.
            long notificationsMask = calculateNotificationsMask(deviceIdentifier, this);
            editor.putLong(sharedPreferencesNotificationsMaskKey(), notificationsMask);

            // apply writes asynchronously and does not report failures.
            editor.apply();
        }

        /**
         * Computes the mask without writing it.
         */
        public static long calculateNotificationsMask(String deviceIdentifier, BeatWearableSettings settings) {
            return calculateNotificationsMask(deviceIdentifier, settings, false);
        }

        /**
         * ORs the mask of each enabled notification key; when the flag is set, also stores the
         * mask for the identifier.
         */
        public static long calculateNotificationsMask(String deviceIdentifier, BeatWearableSettings settings, boolean shouldInjectRawValuesInSp) {
            // notification keys and masks
            Pair[] pairs = new Pair[] {
                    new Pair(NOTIFY_CALLS, NOTIFY_CALLS_MASK),
                    new Pair(NOTIFY_SMS, NOTIFY_SMS_MASK),
                    new Pair(NOTIFY_FACEBOOK, NOTIFY_FACEBOOK_MASK | NOTIFY_FBMESSENGER_MASK),// a single setting covers Facebook and Messenger
                    new Pair(NOTIFY_TWITTER, NOTIFY_TWITTER_MASK),
                    new Pair(NOTIFY_WHATSAPP, NOTIFY_WHATSAPP_MASK),
                    new Pair(NOTIFY_INSTAGRAM, NOTIFY_INSTAGRAM_MASK),
                    new Pair(NOTIFY_LINKEDIN, NOTIFY_LINKEDIN_MASK),
                    new Pair(NOTIFY_SKYPE, NOTIFY_SKYPE_MASK),
                    new Pair(NOTIFY_EMAIL, NOTIFY_EMAIL_MASK)
            };
            // Starts from 0, so no enabled toggles gives 0.
            long notificationsMask = 0L;
            for (int i = 0; i < pairs.length; i++) {
                // A missing key (null setting) or a non-boolean one throws inside the try and is
                // skipped.
                try {
                    // Example: calls and Facebook on gives 1 | 16 | 256 = 273, since the Facebook
                    // pair carries the Messenger mask too.
                    if (settings.getSetting((int)pairs[i].first).getBooleanValue()) {
                        notificationsMask = notificationsMask | (int)pairs[i].second;
                    }
                } catch (Exception ignored) { }
            }

            // Lets callers without a full save still record a mask.
            if (shouldInjectRawValuesInSp) {
                SharedPreferences.Editor editor = sharedPreferences().edit();
                editor.putLong(sharedPreferencesNotificationsMaskKey(deviceIdentifier), notificationsMask);
                editor.apply();
            }

            return notificationsMask;
        }
        /**
         * Returns the stored mask; when none is stored, derives it from the user profile and
         * stores it.
         */
        public static long getNotificationsMask(String beatDeviceIdentifier) {

            // -1 marks that no mask has been stored for this device.
            long mask = sharedPreferences().getLong(sharedPreferencesNotificationsMaskKey(beatDeviceIdentifier), -1L);

            // Only the first call for a device reaches this rebuild.
            if (mask == -1L) {
                mask = 0L;
                UserProfile userProfile = new UserProfile();
                GoLifeApplication context = GoLifeApplication.instance();

                // Example: calls and WhatsApp enabled in the profile give 0x01 | 0x08 = 9.
                if (userProfile.getIncomingCalls(context))
                    mask |= 0x01L;
                if (userProfile.getSms(context))
                    mask |= 0x02L;
                if (userProfile.getWhatsapp(context))
                    mask |= 0x08L;
                if (userProfile.getFacebook(context))
                    mask |= 0x10L;
                if (userProfile.getTwitter(context))
                    mask |= 0x20L;
                if (userProfile.getFbMessenger(context))
                    mask |= 0x100L;
                if (userProfile.getInstagram(context))
                    mask |= 0x40L;
                if (userProfile.getLinkedin(context))
                    mask |= 0x200L;

                // A non-zero mask is stored; a zero mask goes through calculateNotificationsMask
                // with an empty map, which yields 0 and stores it, so later calls skip the
                // rebuild.
                if (mask != 0L) {
                    SharedPreferences.Editor edit = sharedPreferences().edit();
                    edit.putLong(sharedPreferencesNotificationsMaskKey(beatDeviceIdentifier), mask);
                    edit.apply();
                } else
                    mask = calculateNotificationsMask(beatDeviceIdentifier,
                            new BeatWearableSettings(beatDeviceIdentifier),
                            true);
            }

            return mask;
        }

        /**
         * Empty body.
         */
        public void prepareForReadOnlyMode() { }

        // A single setting value; the type code given at construction decides which accessors are allowed
        public class Setting {
            /**
             * Type codes match the second argument of addSetting; 9 has no typed accessor.
             */
            private final static int BOOLEAN = 1;
            private final static int STRING = 2;
            private final static int NUMBER = 3;
            private final static int ALARMS = 4;
            private final static int SEDENTARY = 5;
            private final static int SPORTSELECTION_TYPE = 6;
            private final static int DND_TYPE = 7;
            private final static int DRINK_TYPE = 8;
            private final static int VOICE_CALLS = 9;

            /**
             * Fixed at construction; every typed setter and getter checks it.
             */
            private final int type;
            /**
             * Read-only settings cannot be replaced through setSetting and are skipped when
             * serializing.
             */
            private final boolean readOnly;
            /**
             * Holds whichever object the typed setter stored; null until set.
             */
            private Object value;

            /**
             * Creates a writable setting.
             */
            public Setting(int t) {
                type = t;
                readOnly = false;
            }

            /**
             * The flag distinguishes values fixed by the container from user-editable ones.
             */
            public Setting(int t, boolean rO) {
                type = t;
                readOnly = rO;
            }

            /**
             * Throws IllegalArgumentException unless the type is BOOLEAN.
             */
            public Setting setBoolean(boolean b) {
                if (type != BOOLEAN)
                    throw new IllegalArgumentException();
                value = new Boolean(b);
                return this;
            }

            /**
             * Copies the string; requires type STRING.
             */
            public Setting setString(String v) {
                if (type != STRING)
                    throw new IllegalArgumentException();
                value = new String(v);
                return this;
            }

            /**
             * Keeps the boxed type of the number; unsupported Number types throw
             * IllegalArgumentException.
             */
            public Setting setNumber(Object v) {
                if (type != NUMBER)
                    throw new IllegalArgumentException();
                // A null value leaves the previous value in place.
                if (v == null)
                    return this;
                // Example: an Integer 8 is stored as a new Integer 8, so getIntegerValue can cast
                // it.
                if (v instanceof Integer)
                    value = new Integer(((Integer)v).intValue());
                else if (v instanceof Long)
                    value = new Long(((Long)v).longValue());
                else if (v instanceof Short)
                    value = new Short(((Short)v).shortValue());
                else if (v instanceof Byte)
                    value = new Byte(((Byte)v).byteValue());
                else if (v instanceof Float)
                    value = new Float(((Float)v).floatValue());
                else if (v instanceof Double)
                    value = new Double(((Double)v).doubleValue());
                else throw new IllegalArgumentException();

                return this;
            }

            /**
             * Stores clones of the given alarms, so later changes to the caller's list or alarms
             * do not affect the setting.
             */
            public Setting setAlarms(ArrayList<BeatWearableSettings.Alarm> alarms) {
                if (type != ALARMS)
                    throw new IllegalArgumentException();
                ArrayList<BeatWearableSettings.Alarm> alarmsC = new ArrayList<>();
                // Alarm.clone copies every field.
                Stream.of(alarms).forEach(alarm -> alarmsC.add(alarm.clone()));
                value = alarmsC;
                return this;
            }

            /**
             * Creates and stores a default alarm when empty, then returns the stored object
             * itself, so edits to it change the setting directly.
             */
            public DoNotDisturbAlarm getDoNotDisturbAlarm () {
                if (type != DND_TYPE)
                    throw new IllegalArgumentException();

                // Lazy creation means reading the value also initializes it.
                if (value == null)
                    value = new DoNotDisturbAlarm();

                return (DoNotDisturbAlarm) value;
            }

            /**
             * Stores a copy, unlike the getter, which returns the live object.
             */
            public Setting setDoNotDisturbAlarm (DoNotDisturbAlarm dndRule) {
                if (type != DND_TYPE)
                    throw new IllegalArgumentException();

                value = dndRule.clone();
                return this;
            }

            /**
             * Same lazy creation as the do-not-disturb getter.
             */
            public DrinkReminder getDrinkReminder () {
                if (type != DRINK_TYPE)
                    throw new IllegalArgumentException();

                if (value == null)
                    value = new DrinkReminder();

                return (DrinkReminder) value;
            }

            public Setting setDrinkReminder (DrinkReminder drink) {
                if (type != DRINK_TYPE)
                    throw new IllegalArgumentException();

                value = drink.clone();
                return this;
            }

            /**
             * Creates an empty selection on first access and keeps it.
             */
            public SportSelection getSportSelection() {
                if (type != SPORTSELECTION_TYPE)
                    throw new IllegalArgumentException();

                if (value == null)
                    value = new SportSelection();

                return (SportSelection) value;
            }

            /**
             * The clone is shallow, sharing the selection's collections.
             */
            public Setting setSportSelection(SportSelection sportSelection) {
                if(type != SPORTSELECTION_TYPE)
                    throw new IllegalArgumentException();

                value = sportSelection.clone();
                return this;
            }


            /**
             * Stores a copy of the sedentary alarm.
             */
            public Setting setSedentary(BeatWearableSettings.SedentaryAlarm sedentaryAlarm) {
                if (type != SEDENTARY)
                    throw new IllegalArgumentException();
                value = sedentaryAlarm.clone();
                return this;
            }

            /**
             * Returns the live value with no type check.
             */
            public Object getValue() {
                return value;
            }

            /**
             * Returns false for an unset value; throws for non-boolean types.
             */
            public Boolean getBooleanValue() {
                if (type != BOOLEAN)
                    throw new IllegalArgumentException();
                if (value == null)
                    return false;
                return (Boolean)value;
            }

            /**
             * Returns 0 when unset; the value must be an Integer or the cast fails.
             */
            public int getIntegerValue() {
                if (type != NUMBER)
                    throw new IllegalArgumentException();
                if (value == null)
                    return 0;
                // A Long or Double restored from JSON would not pass this cast.
                return (Integer)value;
            }
        }

        /**
         * Reminder window, interval and weekdays, stored as a 15-character string.
         */
        public class SedentaryAlarm implements Cloneable {
            private boolean isActive;
            private LocalTime timeOn;
            private LocalTime timeOff;
            /**
             * Stored in the 4 hex digits of the serialized form.
             */
            private int reminderFrequencyInMinutes;

            /**
             * One flag per weekday, matching bits 0 to 6 of the serialized day byte.
             */
            private boolean onMonday;
            private boolean onTuesday;
            private boolean onWednesday;
            private boolean onThursday;
            private boolean onFriday;
            private boolean onSaturday;
            private boolean onSunday;

            /**
             * Defaults: inactive, null times, frequency 0 and no days.
             */
            public SedentaryAlarm() { }

            /**
             * Parses the 15-character form; any other length leaves the defaults.
             */
            public SedentaryAlarm(String tableAlarm) {
                // Example: "083017301003C1F" gives 08:30 to 17:30, active, every 60 minutes (hex
                // 003C), Monday to Friday (hex 1F).
                if (tableAlarm.length() == 15) {
                    // the serialization is a String containing the following format:
                    // 8 digits for 'HHmm' on and off times - 1 digit for Active -
                    // 4 hex digits for the frequency - 2 hex digits for weekdays
                    String timeOnS = tableAlarm.substring(0, 2);
                    String minuteOnS = tableAlarm.substring(2, 4);
                    String timeOffS = tableAlarm.substring(4, 6);
                    String minuteOffS = tableAlarm.substring(6, 8);
                    String activeS = tableAlarm.substring(8, 9);
                    String freqS = tableAlarm.substring(9, 13);
                    String dowS = tableAlarm.substring(13, 15);

                    // Calendar builds today's date with the parsed hour and minute, which
                    // fromDateFields turns into a LocalTime.
                    Calendar calOn = Calendar.getInstance();
                    calOn.set(Calendar.HOUR_OF_DAY, Integer.valueOf(timeOnS));
                    calOn.set(Calendar.MINUTE, Integer.valueOf(minuteOnS));
                    calOn.set(Calendar.SECOND, 0);
                    calOn.set(Calendar.MILLISECOND, 0);

                    Calendar calOff = Calendar.getInstance();
                    calOff.set(Calendar.HOUR_OF_DAY, Integer.valueOf(timeOffS));
                    calOff.set(Calendar.MINUTE, Integer.valueOf(minuteOffS));
                    calOff.set(Calendar.SECOND, 0);
                    calOff.set(Calendar.MILLISECOND, 0);

                    // Only the time of day is kept.
                    timeOn = LocalTime.fromDateFields(calOn.getTime());
                    timeOff = LocalTime.fromDateFields(calOff.getTime());
                    // Only "1" counts as active.
                    isActive = (Integer.valueOf(activeS) == 1) ? true : false;
                    // The frequency is hexadecimal, so "003C" gives 60.
                    reminderFrequencyInMinutes = Integer.parseInt(freqS, 16);
                    // The day byte is hexadecimal; bit 0 is Monday.
                    long dowBF = Long.parseLong(dowS, 16);
                    // Each check tests one bit, so "41" (hex) gives Monday and Sunday.
                    setOnMonday((dowBF & 0x01) == 1);
                    setOnTuesday((dowBF & 0x02) == 2);
                    setOnWednesday((dowBF & 0x04) == 4);
                    setOnThursday((dowBF & 0x08) == 8);
                    setOnFriday((dowBF & 0x10) == 16);
                    setOnSaturday((dowBF & 0x20) == 32);
                    setOnSunday((dowBF & 0x40) == 64);
                }
            }

            public boolean isActive() {
                return isActive;
            }

            public BeatWearableSettings.SedentaryAlarm setActive(boolean isActive) {
                this.isActive = isActive;
                return this;
            }

            /**
             * Returns midnight when the time is unset, so callers get a non-null value.
             */
            public LocalTime getTimeOn() {
                return (timeOn == null)? LocalTime.MIDNIGHT : timeOn;
            }

            public BeatWearableSettings.SedentaryAlarm setTimeOn(LocalTime time) {
                timeOn = time;
                return this;
            }

            public LocalTime getTimeOff() {
                return (timeOff == null) ? LocalTime.MIDNIGHT : timeOff;
            }

            public BeatWearableSettings.SedentaryAlarm setTimeOff(LocalTime time) {
                timeOff = time;
                return this;
            }

            public int getReminderFrequencyInMinutes() {
                return reminderFrequencyInMinutes;
            }

            public BeatWearableSettings.SedentaryAlarm setReminderFrequencyInMinutes(int reminderFrequencyInMinutes) {
                this.reminderFrequencyInMinutes = reminderFrequencyInMinutes;
                return this;
            }

            public boolean isOnMonday() {
                return onMonday;
            }

            public BeatWearableSettings.SedentaryAlarm setOnMonday(boolean onMonday) {
                this.onMonday = onMonday;
                return this;
            }

            public boolean isOnTuesday() {
                return onTuesday;
            }

            public BeatWearableSettings.SedentaryAlarm setOnTuesday(boolean onTuesday) {
                this.onTuesday = onTuesday;
                return this;
            }

            public boolean isOnWednesday() {
                return onWednesday;
            }

            public BeatWearableSettings.SedentaryAlarm setOnWednesday(boolean onWednesday) {
                this.onWednesday = onWednesday;
                return this;
            }

            public boolean isOnThursday() {
                return onThursday;
            }

            public BeatWearableSettings.SedentaryAlarm setOnThursday(boolean onThursday) {
                this.onThursday = onThursday;
                return this;
            }

            public boolean isOnFriday() {
                return onFriday;
            }

            public BeatWearableSettings.SedentaryAlarm setOnFriday(boolean onFriday) {
                this.onFriday = onFriday;
                return this;
            }

            public boolean isOnSaturday() {
                return onSaturday;
            }

            public BeatWearableSettings.SedentaryAlarm setOnSaturday(boolean onSaturday) {
                this.onSaturday = onSaturday;
                return this;
            }

            public boolean isOnSunday() {
                return onSunday;
            }

            public BeatWearableSettings.SedentaryAlarm setOnSunday(boolean onSunday) {
                this.onSunday = onSunday;
                return this;
            }

            /**
             * Copies every field; LocalTime is immutable, so sharing it is harmless.
             */
            @Override
            protected BeatWearableSettings.SedentaryAlarm clone() {
                BeatWearableSettings.SedentaryAlarm alarm = new BeatWearableSettings.SedentaryAlarm();

                alarm.isActive = isActive;
                alarm.timeOn = timeOn;
                alarm.timeOff = timeOff;
                alarm.reminderFrequencyInMinutes = reminderFrequencyInMinutes;
                alarm.onMonday = onMonday;
                alarm.onTuesday = onTuesday;
                alarm.onWednesday = onWednesday;
                alarm.onThursday = onThursday;
                alarm.onFriday = onFriday;
                alarm.onSaturday = onSaturday;
                alarm.onSunday = onSunday;

                return alarm;
            }

            /**
             * Produces the same 15-character form the constructor parses.
             */
            public String serialize() {
                long days = 0;
                days += isOnMonday() ? 0x01 : 0x00;
                days += isOnTuesday() ? 0x02 : 0x00;
                days += isOnWednesday() ? 0x04 : 0x00;
                days += isOnThursday() ? 0x08 : 0x00;
                days += isOnFriday() ? 0x10 : 0x00;
                days += isOnSaturday() ? 0x20 : 0x00;
                days += isOnSunday() ? 0x40 : 0x00;

                // Example: 08:30 to 17:30, active, 60 minutes, Monday to Friday gives
                // "083017301003C1F"; a frequency above 0xFFFF gives more digits, and the parser
                // then rejects the length.
                return String.format(Locale.getDefault(), "%02d%02d%02d%02d%d%04X%02X",
                        getTimeOn().getHourOfDay(),
                        getTimeOn().getMinuteOfHour(),
                        getTimeOff().getHourOfDay(),
                        getTimeOff().getMinuteOfHour(),
                        (isActive) ? 1 : 0,
                        reminderFrequencyInMinutes,
                        days);
            }

            /**
             * Seven characters, Monday first; Monday to Friday gives "1111100".
             */
            public String getWeekBitmask() {
                String mask = "";

                mask += (isOnMonday()   ? "1" : "0");
                mask += (isOnTuesday()  ? "1" : "0");
                mask += (isOnWednesday()? "1" : "0");
                mask += (isOnThursday() ? "1" : "0");
                mask += (isOnFriday()   ? "1" : "0");
                mask += (isOnSaturday() ? "1" : "0");
                mask += (isOnSunday()   ? "1" : "0");

                return mask;
            }
        }

        /**
         * One alarm with time, active flag, type and weekdays, serialized as 8 characters.
         */
        public class Alarm implements Cloneable {
            /**
             * setAlarmType accepts only these three values.
             */
            public final static int ALARM_TYPE_WAKEUP = 1;
            public final static int ALARM_TYPE_WORKOUT = 2;
            public final static int ALARM_TYPE_PILLS = 3;

            /**
             * Must be set before serialize or toAlarmSettings, which read it without a null check.
             */
            private LocalTime time;
            private boolean isActive;
            /**
             * 0 until a valid type is set.
             */
            private int alarmType;

            private boolean onMonday;
            private boolean onTuesday;
            private boolean onWednesday;
            private boolean onThursday;
            private boolean onFriday;
            private boolean onSaturday;
            private boolean onSunday;

            public Alarm() { }

            /**
             * Parses the 8-character form; other lengths leave the defaults.
             */
            public Alarm(String tableAlarm) {
                // Example: "07301103" gives 07:30, active, type 1, Monday and Tuesday (hex 03).
                if (tableAlarm.length() == 8) {
                    String timeOnS = tableAlarm.substring(0, 2);
                    String minuteOnS = tableAlarm.substring(2, 4);
                    String activeS = tableAlarm.substring(4, 5);
                    String alarmTypeS = tableAlarm.substring(5, 6);
                    String dowS = tableAlarm.substring(6, 8);

                    Calendar cal = Calendar.getInstance();
                    cal.set(Calendar.HOUR_OF_DAY, Integer.valueOf(timeOnS));
                    cal.set(Calendar.MINUTE, Integer.valueOf(minuteOnS));
                    cal.set(Calendar.SECOND, 0);
                    cal.set(Calendar.MILLISECOND, 0);
                    time = LocalTime.fromDateFields(cal.getTime());

                    // Only "1" marks the alarm active.
                    isActive = (Integer.valueOf(activeS) == 1) ? true : false;
                    // Type digits other than 1 to 3 are ignored, leaving 0.
                    setAlarmType(Integer.valueOf(alarmTypeS));
                    long dowBF = Long.parseLong(dowS, 16);
                    setOnMonday((dowBF & 0x01) == 1);
                    setOnTuesday((dowBF & 0x02) == 2);
                    setOnWednesday((dowBF & 0x04) == 4);
                    setOnThursday((dowBF & 0x08) == 8);
                    setOnFriday((dowBF & 0x10) == 16);
                    setOnSaturday((dowBF & 0x20) == 32);
                    setOnSunday((dowBF & 0x40) == 64);
                }
            }

            /**
             * Field-by-field copy used by setAlarms.
             */
            @Override
            protected Alarm clone() {
                Alarm alarm = new Alarm();
                alarm.time = time;
                alarm.isActive = isActive;
                alarm.alarmType = alarmType;
                alarm.onMonday = onMonday;
                alarm.onTuesday = onTuesday;
                alarm.onWednesday = onWednesday;
                alarm.onThursday = onThursday;
                alarm.onFriday = onFriday;
                alarm.onSaturday = onSaturday;
                alarm.onSunday = onSunday;
                return alarm;
            }

            /**
             * Produces the 8-character form read by the constructor.
             */
            public String serialize() {
                long days = 0;
                days += isOnMonday() ? 0x01 : 0x00;
                days += isOnTuesday() ? 0x02 : 0x00;
                days += isOnWednesday() ? 0x04 : 0x00;
                days += isOnThursday() ? 0x08 : 0x00;
                days += isOnFriday() ? 0x10 : 0x00;
                days += isOnSaturday() ? 0x20 : 0x00;
                days += isOnSunday() ? 0x40 : 0x00;

                // Example: 07:30, active, type 2, Saturday and Sunday gives "07301260".
                return String.format(Locale.getDefault(), "%02d%02d%d%d%02X",
                        time.getHourOfDay(),
                        time.getMinuteOfHour(),
                        (isActive) ? 1 : 0,
                        alarmType,
                        days);
            }

            /**
             * Seven characters, Monday first.
             */
            public String getWeekBitmask() {
                String mask = "";

                mask += (isOnMonday()   ? "1" : "0");
                mask += (isOnTuesday()  ? "1" : "0");
                mask += (isOnWednesday()? "1" : "0");
                mask += (isOnThursday() ? "1" : "0");
                mask += (isOnFriday()   ? "1" : "0");
                mask += (isOnSaturday() ? "1" : "0");
                mask += (isOnSunday()   ? "1" : "0");

                return mask;
            }


            public LocalTime getTime() {
                return time;
            }

            public BeatWearableSettings.Alarm setTime(LocalTime time) {
                this.time = time;
                return this;
            }

            public boolean isActive() {
                return isActive;
            }

            public BeatWearableSettings.Alarm setActive(boolean isActive) {
                this.isActive = isActive;
                return this;
            }

            public int getAlarmType() {
                return alarmType;
            }

            /**
             * Values outside 1 to 3 are ignored and the previous type stays.
             */
            public BeatWearableSettings.Alarm setAlarmType(int type) {
                if (type == ALARM_TYPE_WAKEUP || type == ALARM_TYPE_WORKOUT || type == ALARM_TYPE_PILLS)
                    this.alarmType = type;

                return this;
            }

            public boolean isOnMonday() {
                return onMonday;
            }

            public BeatWearableSettings.Alarm setOnMonday(boolean onMonday) {
                this.onMonday = onMonday;
                return this;
            }

            public boolean isOnTuesday() {
                return onTuesday;
            }

            public BeatWearableSettings.Alarm setOnTuesday(boolean onTuesday) {
                this.onTuesday = onTuesday;
                return this;
            }

            public boolean isOnWednesday() {
                return onWednesday;
            }

            public BeatWearableSettings.Alarm setOnWednesday(boolean onWednesday) {
                this.onWednesday = onWednesday;
                return this;
            }

            public boolean isOnThursday() {
                return onThursday;
            }

            public BeatWearableSettings.Alarm setOnThursday(boolean onThursday) {
                this.onThursday = onThursday;
                return this;
            }

            public boolean isOnFriday() {
                return onFriday;
            }

            public BeatWearableSettings.Alarm setOnFriday(boolean onFriday) {
                this.onFriday = onFriday;
                return this;
            }

            public boolean isOnSaturday() {
                return onSaturday;
            }

            public BeatWearableSettings.Alarm setOnSaturday(boolean onSaturday) {
                this.onSaturday = onSaturday;
                return this;
            }

            public boolean isOnSunday() {
                return onSunday;
            }

            public BeatWearableSettings.Alarm setOnSunday(boolean onSunday) {
                this.onSunday = onSunday;
                return this;
            }

            /**
             * Copies time, enabled flag, type and days into a new driver AlarmSettings.
             */
            public AlarmSettings toAlarmSettings() {
                AlarmSettings as = new AlarmSettings();
                as.enabled = this.isActive;
                as.hour = this.time.getHourOfDay();
                as.minute = this.time.getMinuteOfHour();

                // Type 0 matches no case, leaving the type as the AlarmSettings constructor set
                // it.
                switch (this.alarmType) {
                    case ALARM_TYPE_WAKEUP:
                        as.type = AlarmType.Wakeup;
                        break;
                    case ALARM_TYPE_WORKOUT:
                        as.type = AlarmType.Workout;
                        break;
                    case ALARM_TYPE_PILLS:
                        as.type = AlarmType.Medication;
                        break;
                }

                // Only true days are written onto the new object.
                if (this.onMonday)
                    as.monday = true;
                if (this.onTuesday)
                    as.tuesday = true;
                if (this.onWednesday)
                    as.wednesday = true;
                if (this.onThursday)
                    as.thursday = true;
                if (this.onFriday)
                    as.friday = true;
                if (this.onSaturday)
                    as.saturday = true;
                if (this.onSunday)
                    as.sunday = true;

                return as;
            }
        }


        /**
         * Sports offered by the device plus the ids the user checked, stored as Gson JSON.
         */
        class SportSelection implements Cloneable {

            /**
             * Filled lazily with the first four sports when empty.
             */
            private List<Integer> userCheckedSportIDList = new ArrayList<>();
            /**
             * TreeMap keeps keys in order, so iteration follows the key order.
             */
            private TreeMap<Integer, WorkoutBeatSmartSport> allAvailableSportCollection = new TreeMap<>();

            /**
             * The size of the default selection.
             */
            private final int MAX_ALLOWED_SPORTS = 4;

            public SportSelection(){

            }

            /**
             * Gson builds a temporary instance from the JSON, then its two collections are copied
             * in.
             */
            public SportSelection(String json) {

                // Gson reads the fields by name from the JSON.
                SportSelection sportSelection = new Gson().fromJson(json, SportSelection.class);

                this.allAvailableSportCollection = sportSelection.allAvailableSportCollection;
                this.userCheckedSportIDList = sportSelection.userCheckedSportIDList;
            }

            /**
             * Fills the list from the first four sports when empty, changing the stored state.
             */
            public List<Integer> getUserCheckedSportIDList() {
                // An empty list here means the user never checked anything.
                if(this.userCheckedSportIDList.isEmpty()){
                    List<WorkoutBeatSmartSport> top4Sports = this.getSubListOfSports(MAX_ALLOWED_SPORTS);
                    for (WorkoutBeatSmartSport sports : top4Sports) {
                        this.userCheckedSportIDList.add(sports.workoutDescriptor.getAid());
                    }
                }
                return userCheckedSportIDList;
            }

            /**
             * Returns sports in key order as a new list.
             */
            public ArrayList<WorkoutBeatSmartSport> getAllSports(){
                ArrayList<WorkoutBeatSmartSport> arrayList = new ArrayList<>();

                for (Integer key : this.allAvailableSportCollection.keySet()) {
                    arrayList.add(this.allAvailableSportCollection.get(key));
                }

                return arrayList;
            }

            /**
             * Takes the first maxLength sports in key order, then sorts them by enum ordinal;
             * maxLength 0 gives an empty list.
             */
            public List<WorkoutBeatSmartSport>  getSubListOfSports(int maxLength){
                List<WorkoutBeatSmartSport>  userSelectedSports = new ArrayList<>();
                int index = 0;
                for (Integer key : this.allAvailableSportCollection.keySet()) {
                    index = index + 1;
                    // Example: six sports with maxLength 4 keeps the first four keys.
                    if (index > maxLength) {
                        break;
                    }
                    userSelectedSports.add(this.allAvailableSportCollection.get(key));
                }

                // Sorted by enum ordinal, so the order follows the enum declaration.
                Collections.sort(userSelectedSports, (sport, t1) -> sport.ordinal() - t1.ordinal());

                return userSelectedSports;
            }

            /**
             * Replaces the available sports and the user's checked sport ids.
             * @param remoteSports The sports to make available, keyed by their position in this list
             * @param userSelection The ids of the sports checked by the user
             *
             */
            public void setSportsWithUserPreferences(List<WorkoutBeatSmartSport> remoteSports, List<Integer> userSelection){

                // Keys here are list positions 0, 1, 2 and so on.
                java.util.TreeMap<Integer, WorkoutBeatSmartSport> treeMap = new java.util.TreeMap<>();

                int index = 0;
                for (WorkoutBeatSmartSport workoutSport: remoteSports){
                    treeMap.put(index, workoutSport);
                    index = index + 1;
                }

                // Replaces both collections; the user list is kept by reference, not copied.
                this.allAvailableSportCollection = treeMap;
                this.userCheckedSportIDList = userSelection;

            }

            /**
             * Returns the checked sports in ordinal order, or the default four when none are
             * checked.
             */
            public List<WorkoutBeatSmartSport> getTopSportSelectionByUserPreference(){

                // The default used when the user has not chosen.
                if(this.userCheckedSportIDList.isEmpty()){
                    return this.getSubListOfSports(MAX_ALLOWED_SPORTS);
                }

                List<WorkoutBeatSmartSport> sportSelection = new ArrayList<>();

                // Sports whose aid is not in the checked list are left out.
                for (WorkoutBeatSmartSport sport : this.getAllSports()) {
                    if (userCheckedSportIDList.contains(sport.workoutDescriptor.getAid())) {
                        sportSelection.add(sport);
                    }
                }

                // Ordinal order keeps the shortcut order stable.
                Collections.sort(sportSelection, (sport, t1) -> sport.ordinal() - t1.ordinal());

                return sportSelection;
            }

            /**
             * Keyed by ordinal, so adding the same sport twice keeps one entry.
             */
            public void addSport(WorkoutBeatSmartSport smartSport) {
                allAvailableSportCollection.put(smartSport.ordinal(), smartSport);
            }

            /**
             * Shallow copy: the new object shares both collections.
             */
            @Override
            protected SportSelection clone(){
                SportSelection newObj = new SportSelection();
                newObj.allAvailableSportCollection = this.allAvailableSportCollection;
                newObj.userCheckedSportIDList = this.userCheckedSportIDList;

                return newObj;
            }

            /**
             * Gson writes the fields that the JSON constructor reads back.
             */
            public String serialize() {

                Gson gson = new Gson();

                return gson.toJson(this);
            }
        }



        /**
         * Drink reminder window, interval and weekdays, stored as a 15-character string.
         */
        public class DrinkReminder implements Cloneable {

            private boolean isActive;

            private LocalTime timeStart;
            private LocalTime timeEnd;

            private int reminderDrinkInMinutes;

            private boolean onMonday;
            private boolean onTuesday;
            private boolean onWednesday;
            private boolean onThursday;
            private boolean onFriday;
            private boolean onSaturday;
            private boolean onSunday;


            /**
             * Package-private; getDrinkReminder and clone use it.
             */
            DrinkReminder() {
            }


            public boolean isActive() {
                return isActive;
            }

            public DrinkReminder setActive(boolean active) {
                isActive = active;
                return this;
            }

            public LocalTime getTimeStart() {
                return timeStart;
            }

            public void setTimeStart(LocalTime timeStart) {
                this.timeStart = timeStart;
            }

            public LocalTime getTimeEnd() {
                return timeEnd;
            }

            public void setTimeEnd(LocalTime timeEnd) {
                this.timeEnd = timeEnd;
            }

            public int getReminderDrinkInMinutes() {
                return reminderDrinkInMinutes;
            }

            public void setReminderDrinkInMinutes(int reminderDrinkInMinutes) {
                this.reminderDrinkInMinutes = reminderDrinkInMinutes;
            }

            public boolean isOnMonday() {
                return onMonday;
            }

            public void setOnMonday(boolean onMonday) {
                this.onMonday = onMonday;
            }

            public boolean isOnTuesday() {
                return onTuesday;
            }

            public void setOnTuesday(boolean onTuesday) {
                this.onTuesday = onTuesday;
            }

            public boolean isOnWednesday() {
                return onWednesday;
            }

            public void setOnWednesday(boolean onWednesday) {
                this.onWednesday = onWednesday;
            }

            public boolean isOnThursday() {
                return onThursday;
            }

            public void setOnThursday(boolean onThursday) {
                this.onThursday = onThursday;
            }

            public boolean isOnFriday() {
                return onFriday;
            }

            public void setOnFriday(boolean onFriday) {
                this.onFriday = onFriday;
            }

            public boolean isOnSaturday() {
                return onSaturday;
            }

            public void setOnSaturday(boolean onSaturday) {
                this.onSaturday = onSaturday;
            }

            public boolean isOnSunday() {
                return onSunday;
            }

            public void setOnSunday(boolean onSunday) {
                this.onSunday = onSunday;
            }

            /**
             * Parses the 15-character form; other lengths leave the defaults.
             */
            public DrinkReminder(String value) {
                // Example: "100020001005A60" gives 10:00 to 20:00, active, every 90 minutes (hex
                // 005A), Saturday and Sunday (hex 60).
                if (value.length() == 15) {

                    String timeStartHourStr = value.substring(0, 2);
                    String timeStartMinStr = value.substring(2, 4);
                    String timeEndHourStr = value.substring(4, 6);
                    String timeEndMinStr = value.substring(6, 8);
                    String isOnStr = value.substring(8, 9);
                    String drinkMinutesStr = value.substring(9, 13);
                    String daysStr = value.substring(13, 15);

                    Calendar startCalendar = Calendar.getInstance();
                    startCalendar.set(Calendar.HOUR_OF_DAY, Integer.valueOf(timeStartHourStr));
                    startCalendar.set(Calendar.MINUTE, Integer.valueOf(timeStartMinStr));
                    startCalendar.set(Calendar.SECOND, 0);
                    startCalendar.set(Calendar.MILLISECOND, 0);

                    Calendar endCalendar = Calendar.getInstance();
                    endCalendar.set(Calendar.HOUR_OF_DAY, Integer.valueOf(timeEndHourStr));
                    endCalendar.set(Calendar.MINUTE, Integer.valueOf(timeEndMinStr));
                    endCalendar.set(Calendar.SECOND, 0);
                    endCalendar.set(Calendar.MILLISECOND, 0);

                    this.timeStart = LocalTime.fromDateFields(startCalendar.getTime());
                    this.timeEnd = LocalTime.fromDateFields(endCalendar.getTime());

                    this.isActive = (Integer.valueOf(isOnStr) == 1);
                    // The interval is hexadecimal.
                    this.reminderDrinkInMinutes = Integer.parseInt(drinkMinutesStr, 16);
                    // Bits 0 to 6 are Monday to Sunday.
                    long daysEncoded = Long.parseLong(daysStr, 16);

                    this.setOnMonday((daysEncoded & 1L) == 1L);
                    this.setOnTuesday((daysEncoded & 1L << 1) == 2L);
                    this.setOnWednesday((daysEncoded & 1L << 2) == 4L);
                    this.setOnThursday((daysEncoded & 1L << 3) == 8L);
                    this.setOnFriday((daysEncoded & 1L << 4) == 16L);
                    this.setOnSaturday((daysEncoded & 1L << 5) == 32L);
                    this.setOnSunday((daysEncoded & 1L << 6) == 64L);
                }

            }

            /**
             * Writes the format the constructor reads; start and end times must be set, as these
             * getters have no midnight fallback.
             */
            String serialize() {

                long daysEncoded = 0;

                if (this.isOnMonday()) {
                    daysEncoded |= 1L << 0;
                }

                if (this.isOnTuesday()) {
                    daysEncoded |= 1L << 1;
                }

                if (this.isOnWednesday()) {
                    daysEncoded |= 1L << 2;
                }

                if (this.isOnThursday()) {
                    daysEncoded |= 1L << 3;
                }

                if (this.isOnFriday()) {
                    daysEncoded |= 1L << 4;
                }

                if (this.isOnSaturday()) {
                    daysEncoded |= 1L << 5;
                }

                if (this.isOnSunday()) {
                    daysEncoded |= 1L << 6;
                }

                // Example: 10:00 to 20:00, active, 90 minutes, Saturday and Sunday gives
                // "100020001005A60".
                return String.format(Locale.getDefault(), "%02d%02d%02d%02d%d%04X%02X",
                        this.getTimeStart().getHourOfDay(),
                        this.getTimeStart().getMinuteOfHour(),
                        this.getTimeEnd().getHourOfDay(),
                        this.getTimeEnd().getMinuteOfHour(),
                        this.isActive ? 1 : 0,
                        this.reminderDrinkInMinutes,
                        daysEncoded);
            }

            /**
             * Copies every field; times are shared, which is fine for immutable values.
             */
            @Override
            protected DrinkReminder clone() {
                DrinkReminder drinkReminder = new DrinkReminder();
                drinkReminder.isActive = this.isActive;
                drinkReminder.timeStart = this.timeStart;
                drinkReminder.timeEnd = this.timeEnd;
                drinkReminder.reminderDrinkInMinutes = this.reminderDrinkInMinutes;
                drinkReminder.onMonday = this.onMonday;
                drinkReminder.onTuesday = this.onTuesday;
                drinkReminder.onWednesday = this.onWednesday;
                drinkReminder.onThursday = this.onThursday;
                drinkReminder.onFriday = this.onFriday;
                drinkReminder.onSaturday = this.onSaturday;
                drinkReminder.onSunday = this.onSunday;
                return drinkReminder;

            }
        }



        /**
         * Do-not-disturb window stored as Gson JSON, defaulting to 09:00 to 18:00 inactive.
         */
        public class DoNotDisturbAlarm implements Cloneable {

            private boolean isActive;

            /**
             * The window start defaults to 09:00.
             */
            private int startHour = 9;
            private int startMinute = 0;

            /**
             * The window end defaults to 18:00.
             */
            private int endHour = 18;
            private int endMinute = 0;

            /**
             * Keeps the field defaults.
             */
            public DoNotDisturbAlarm(){

            }

            /**
             * Parses the JSON with Gson and copies the five values into this instance.
             */
            public DoNotDisturbAlarm(String json) {
                DoNotDisturbAlarm doNotDisturbAlarm = new Gson().fromJson(json, DoNotDisturbAlarm.class);

                this.isActive = doNotDisturbAlarm.isActive();

                this.startHour = doNotDisturbAlarm.getStartHour();
                this.startMinute = doNotDisturbAlarm.getStartMinute();

                this.endHour = doNotDisturbAlarm.getEndHour();
                this.endMinute = doNotDisturbAlarm.getEndMinute();
            }

            public boolean isActive() {
                return isActive;
            }

            public DoNotDisturbAlarm setActive(boolean active) {
                isActive = active;
                return this;
            }

            public int getStartHour() {
                return startHour;
            }

            public int getStartMinute() {
                return startMinute;
            }

            public int getEndHour() {
                return endHour;
            }

            public int getEndMinute() {
                return endMinute;
            }

            public void setStartHour(int startHour) {
                this.startHour = startHour;
            }

            public void setStartMinute(int startMinute) {
                this.startMinute = startMinute;
            }

            public void setEndHour(int endHour) {
                this.endHour = endHour;
            }

            public void setEndMinute(int endMinute) {
                this.endMinute = endMinute;
            }

            /**
             * Field-by-field copy used by setDoNotDisturbAlarm.
             */
            @Override
            protected DoNotDisturbAlarm clone(){
                DoNotDisturbAlarm newCopy = new DoNotDisturbAlarm();
                newCopy.isActive = this.isActive;
                newCopy.startHour = this.startHour;
                newCopy.startMinute = this.startMinute;
                newCopy.endHour = this.endHour;
                newCopy.endMinute = this.endMinute;

                return newCopy;
            }

            /**
             * Produces the JSON that the string constructor parses.
             */
            public String serialize() {

                Gson gson = new Gson();

                return gson.toJson(this);
            }
        }



        interface FuncSportSelection extends Func0<SportSelection> { }

    }

    /**
     * Maps a driver to its container by instanceof checks in a fixed order.
     */
    class ContainerInitializer {
        /**
         * The first matching branch wins, so a driver that passes two checks gets the earlier
         * container; unknown drivers give null.
         */
        public static BeatDeviceContainer containerWithDriver(GHWDriver managedDriver) {
            BeatDeviceContainer container = null;

            // The IWearable check comes before all others.
            if (managedDriver instanceof GHWDriverBeatIWearable) {
                container = new BeatIWearableContainer((GHWDriverBeatIWearable) managedDriver);
            } else if (managedDriver instanceof GHWDriverBeatProBase) {

                // The style driver is tested inside the pro-base branch so it gets its own
                // container rather than the generic pro one.
                if (managedDriver instanceof GHWDriverBeatStyle) {
                    container = new BeatStyleContainer((GHWDriverBeatStyle) managedDriver);
                } else {
                    container = new BeatProEliteContainer((GHWDriverBeatProBase) managedDriver);
                }

            } else if (managedDriver instanceof GHWDriverBeatGPSColHR) {
                container = new BeatGPSColHRContainer((GHWDriverBeatGPSColHR) managedDriver);
            } else if (managedDriver instanceof GHWDriverBeatVital) {
                container = new BeatVitalContainer((GHWDriverBeatVital) managedDriver);
            } else if (managedDriver instanceof GHWDriverBeatSpiritFit) {
                container = new BeatSpiritFitContainer((GHWDriverBeatSpiritFit) managedDriver);
            } else if (managedDriver instanceof GHWDriverBeatNextWatch) {
                container = new BeatNextWatchContainer((GHWDriverBeatNextWatch) managedDriver);
            } else if(managedDriver instanceof GHWDriverBeatVital2){
                container = new BeatVital2Container((GHWDriverBeatVital2) managedDriver);
            } else if(managedDriver instanceof GHWDriverBeatVoiceWatch){
                container = new BeatVoiceWatchContainer((GHWDriverBeatVoiceWatch) managedDriver);
            } else if(managedDriver instanceof GHWDriverBeatAir){
                container = new BeatAirContainer((GHWDriverBeatAir) managedDriver);
            } else if(managedDriver instanceof GHWDriverBeatSquareK){
                container = new BeatSquareKContainer((GHWDriverBeatSquareK) managedDriver);
            } else if(managedDriver instanceof GHWDriverBeatSquareP){
                container = new BeatSquarePContainer((GHWDriverBeatSquareP) managedDriver);
            } else if(managedDriver instanceof GHWDriverBeatRound){
                container = new BeatRoundContainer((GHWDriverBeatRound) managedDriver);
            }

            // Null when no branch matched, so callers must check the result.
            return container;

        }
    }
}
