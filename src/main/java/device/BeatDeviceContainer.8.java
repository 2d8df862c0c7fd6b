package device;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Pair;
import bluetooth.driver.beatnextwatch.DeviceInfoRecap;
import bluetooth.driver.beatpro.DeviceInformation;
import bluetooth.driver.beatspirit.DeviceInfo;

import com.annimon.stream.Stream;

import it.brilavik.golife.GoLifeApplication;
import it.brilavik.golife.menu.UserProfile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;
import rx.functions.Func0;

public interface BeatDeviceContainer<T1,T2> {

    class BeatWearableDeviceInformation {

        public final int deviceId;
        public final String firmwareVersion;
        public final String macId;
        public final byte mode;
        public byte batteryMode;
        public final byte batteryEnergy;
        public final boolean supportsMusicControl;
        public final long firmwareVersionIndex;
        public final boolean wearingWritSx;
        public int idDial;
        public int idTimeSystem;

        public BeatWearableDeviceInformation(String macId, bluetooth.driver.beat.DeviceInfo deviceInfo, boolean supportsMusicControl) {
            this.macId = macId;
            this.deviceId = deviceInfo.deviceId;
            this.firmwareVersion = String.format(Locale.getDefault(), "%d", deviceInfo.firmwareVersion);
            this.mode = deviceInfo.mode;
            this.batteryMode = deviceInfo.batteryMode;
            this.batteryEnergy = deviceInfo.batteryEnergy;
            this.supportsMusicControl = supportsMusicControl;
            this.firmwareVersionIndex = 0L;
            this.wearingWritSx = false;
        }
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
        public BeatWearableDeviceInformation(String macId, bluetooth.driver.beatsqrd.DeviceInfo deviceInfo, boolean supportsMusicControl) {
            this.macId = macId;
            this.deviceId = deviceInfo.deviceId;
            this.firmwareVersion = deviceInfo.firmwareVersion;
            this.mode = 0;
            this.batteryEnergy = deviceInfo.batteryEnergy;
            this.supportsMusicControl = supportsMusicControl;
            this.firmwareVersionIndex = Long.parseLong(deviceInfo.firmwareVersion);
            this.wearingWritSx = false;
        }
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

    class BeatWearableSettings extends HashMap<Integer, BeatWearableSettings.Setting> {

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

        public static final int STEPS_GOAL = 1;

        // Trackers settings keys
        static final int VOICE_CALLS = 702;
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

        private final String deviceIdentifier;

        public BeatWearableSettings(String deviceIdentifier) {
            super();
            this.deviceIdentifier = deviceIdentifier;
        }

        public boolean doesSupportSetting(int key) { return this.containsKey(key); }

        public Setting addSetting(int key, int type) {
            if (this.containsKey(key)) return null;
            Setting setting = new Setting(type);
            this.setSetting(key, setting);
            return setting;
        }
        public Setting addReadOnlySetting(int key, int type, Object value) {
            if (this.containsKey(key)) return null;

            Setting setting = new Setting(type, true);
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

        public void setSetting(int key, Setting setting) {
            if (this.containsKey(key)) {
                if (get(key).readOnly) {
                    throw new IllegalArgumentException();
                }
                remove(key);
            }
            this.put(key, setting);
        }
        public Setting getSetting(int key) {
            return get(key);
        }
        interface FuncNum extends Func0<Number> {}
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

        public Alarm instanciateAlarm() { return new Alarm(); }
        public SedentaryAlarm instanciateSedentaryAlarm() { return new SedentaryAlarm(); }
        public SportSelection instantiateSportSelection() { return new SportSelection(); }
        public DrinkReminder instaciateDrinkReminder() { return new DrinkReminder(); }

        private static final String SP_SECTION = "wearable_device_settings";
        private static final String SP_FIELD_FORMAT = "device_%s";
        private static final String SP_NOTIFICATIONS_FIELD_FORMAT = "device_notifications_%s";

        private static SharedPreferences sharedPreferences() {
            return GoLifeApplication.instance().getSharedPreferences(SP_SECTION, Context.MODE_PRIVATE);
        }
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


        private void deserializeSettings() {
            // deserialize saved settings
            String serialisedSettings = sharedPreferences().getString(sharedPreferencesKey(), "{}");
            if (serialisedSettings.equals("{}")) {
                UserProfile profile = new UserProfile();
                Context context = GoLifeApplication.instance();
                this.getAndSetSetting(STEPS_GOAL, (FuncNum) () -> profile.getStepsGoal(context));
                this.getAndSetSetting(NOTIFY_CALLS, (FuncBool) () -> profile.getIncomingCalls(context));
                this.getAndSetSetting(NOTIFY_SMS, (FuncBool) () -> profile.getSms(context));
                this.getAndSetSetting(NOTIFY_WHATSAPP, (FuncBool) () -> profile.getWhatsapp(context));
                this.getAndSetSetting(NOTIFY_FACEBOOK, (FuncBool) () -> profile.getFacebook(context));
                this.getAndSetSetting(NOTIFY_TWITTER, (FuncBool) () -> profile.getTwitter(context));
                this.getAndSetSetting(NOTIFY_FBMESSENGER, (FuncBool) () -> profile.getFbMessenger(context));
                this.getAndSetSetting(NOTIFY_INSTAGRAM, (FuncBool) () -> profile.getInstagram(context));
                this.getAndSetSetting(NOTIFY_LINKEDIN, (FuncBool) () -> profile.getLinkedin(context));
                this.getAndSetSetting(NOTIFY_EMAIL, (FuncBool) () -> false);
                this.getAndSetSetting(NOTIFY_SKYPE, (FuncBool) () -> false);
                this.getAndSetSetting(CONFIG_WRISTSENSE, (FuncBool) () -> profile.getWristRiseDisplay(context));
                this.getAndSetSetting(ANTILOST_ALARM, (FuncBool) () -> profile.getAntiLostAlarm(context));
                this.getAndSetSetting(ANTILOST_FINDPHONE, (FuncBool) () -> false);
                this.getAndSetSetting(CONFIG_MUSIC, (FuncBool) () -> false);
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(serialisedSettings);
                    for (Integer key : this.keySet()) {
                        Setting setting = this.get(key);
                        String keyString = String.format(Locale.getDefault(), "_%d", key);
                        switch (setting.type) {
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
                                    setting.setNumber(jsonObject.get(keyString));
                                }
                                break;
                            case 4:
                                if (jsonObject.isNull(keyString) || jsonObject.isNull(keyString)) {
                                    break;
                                }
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
                            case 6:
                                if (!jsonObject.isNull(keyString)) {
                                    String serialization = jsonObject.getString(keyString);
                                    setting.setSportSelection(new SportSelection(serialization));
                                }
                                break;
                            case 7:
                                if (!jsonObject.isNull(keyString)) {
                                    String serialization = jsonObject.getString(keyString);
                                    setting.setDoNotDisturbAlarm(new DoNotDisturbAlarm(serialization));
                                }
                                break;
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

        private void serializeSettings() {
            Map<String, Object> mapObject = new HashMap<>();
            for (Integer key : keySet()) {
                Setting setting = this.get(key);
                if (setting.readOnly) continue;
                String keyString = String.format(Locale.getDefault(), "_%d", key);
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
                    mapObject.put(keyString, setting.value);
                }
            }
            JSONObject jsonObject = new JSONObject(mapObject);
            SharedPreferences.Editor editor = sharedPreferences().edit();
            editor.putString(sharedPreferencesKey(), jsonObject.toString());

            long notificationsMask = calculateNotificationsMask(deviceIdentifier, this);
            editor.putLong(sharedPreferencesNotificationsMaskKey(), notificationsMask);

            editor.apply();
        }

        public static long calculateNotificationsMask(String deviceIdentifier, BeatWearableSettings settings) {
            return calculateNotificationsMask(deviceIdentifier, settings, false);
        }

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
            long notificationsMask = 0L;
            for (int i = 0; i < pairs.length; i++) {
                try {
                    if (settings.getSetting((int)pairs[i].first).getBooleanValue()) {
                        notificationsMask = notificationsMask | (int)pairs[i].second;
                    }
                } catch (Exception ignored) { }
            }

            if (shouldInjectRawValuesInSp) {
                SharedPreferences.Editor editor = sharedPreferences().edit();
                editor.putLong(sharedPreferencesNotificationsMaskKey(deviceIdentifier), notificationsMask);
                editor.apply();
            }

            return notificationsMask;
        }

    };

}
