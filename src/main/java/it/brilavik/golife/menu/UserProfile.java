/*
 * Stores a user's profile, app settings, device options and fitness goals as key/value pairs in
 * one private SharedPreferences file named by SP_INIT, and derives health figures from them. Most
 * accessors open that file on each call, and every setter commits with apply(), so a value written
 * is readable in the same process at once. Derived figures build on stored ones: weight, height,
 * sex and birth date give the basal rate, which gives the oxygen-per-kilogram figure behind the
 * calorie estimates, while rest and maximum heart rate give the six-zone table. Some reads also
 * write (getPeso, getMaxHeartRate), and a static permission map stays in memory until
 * setPermissionsElement persists it as JSON text.
 */
package it.brilavik.golife.menu;

import android.content.Context;
import android.content.SharedPreferences;

import it.brilavik.golife.GoLifeApplication;
import it.brilavik.golife.workoutnew.SensorPod;
import it.brilavik.golife.workoutnew.WorkoutDescriptor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import org.joda.time.LocalDateTime;
import org.json.JSONObject;

import rx.functions.Func1;

import timber.log.Timber;

import utils.DateTimeManager;

/**
 * Instances keep no profile values of their own: every accessor goes to the shared preference
 * file, so separate instances, such as the one mlPerKgMin creates, see the same data. Only the two
 * VO2max tables and the static permission map are held in memory.
 */
public class UserProfile {
    public static final String TAG = "User Profile";

    //Alimentazione
    private static final String NUTRITION_PROFILE_EATEN_PROTEIN_GOAL = "key_eaten_protein_goal";
    private static final String NUTRITION_PROFILE_EATEN_CALORIES_GOAL = "key_eaten_calories_goal";
    private static final String NUTRITION_PROFILE_EATEN_FAT_GOAL = "key_eaten_fat_goal";
    private static final String NUTRITION_PROFILE_EATEN_CARBOHYDRATE_GOAL = "key_eaten_carbohydrate_goal";

    /**
     * Name of the preference file that every accessor in this class opens in MODE_PRIVATE. It is
     * public, so code outside the class can open the same file and see the same keys.
     */
    public static final String SP_INIT = "it.brilavik.golife.shared_init";
    /**
     * The first-start flag reads as true until setPrimoAvvio stores false. The contract version
     * reads as 0 until setVersioneContratto stores a number.
     */
    private static final String SP_PRIMO_AVVIO = "key_primo_avvio";
    private static final String SP_VERSIONE_CONTRATTO = "key_versione_contratto";

    //Profilo
    private static final String SP_PROFILE_NOME = "key_nome";
    private static final String SP_PROFILE_PHOTO = "key_photo_path";
    private static final String SP_PROFILE_DATA_NASCITA = "key_data_nascita";
    private static final String SP_PROFILE_SESSO = "key_sesso";
    private static final String SP_PROFILE_PESO = "key_peso";
    private static final String SP_PROFILE_ALTEZZA = "key_altezza";
    private static final String SP_PROFILE_LIVELLO_FITNESS = "key_livello_fitness";
    private static final String SP_PROFILE_OBIETTIVO_1 = "key_obiettivo_1";
    private static final String SP_PROFILE_OBIETTIVO_2 = "key_obiettivo_2";
    private static final String SP_PROFILE_OBIETTIVO_3 = "key_obiettivo_3";
    private static final String SP_PROFILE_OBIETTIVO_4 = "key_obiettivo_4";
    private static final String SP_PROFILE_OBIETTIVO_5 = "key_obiettivo_5";

    //Preferenze
    private static final String SP_SETTINGS_SINCRONIZZAZIONE_AUTOMATICA = "key_settings_sincronizzazione_automatica";
    private static final String SP_SETTINGS_CERCA_NUOVI_DISPOSITIVI = "key_settings_cerca_nuovi_dispositivi";
    private static final String SP_SETTINGS_SERVIZI_DI_LOCALIZZAZIONE = "key_settings_servizi_localizzazione";

    //GoLife tutorial
    private static final String SP_PROFILE_TUTORIAL_SHOW = "key_tutorial_show";

    /**
     * Sentinel that getPermissionsElement returns when no permission JSON has been saved. Callers
     * must compare against this string rather than against null to detect the empty case.
     */
    public static final String STRING_DEFAULT_VALUE_NULL = "vuoto";
    /**
     * Holds the text of a Joda LocalDateTime. getLastSync treats a missing key, read back as an
     * empty string, as "never synced" and returns null.
     */
    private static final String SP_LAST_SYNC_DATETIME = "key_last_sync_time";

    /**
     * These three names are the keys of HASHMAP_PERMISSIONS and of the JSON object that
     * setPermissionsElement writes. setDefaultHashmapPermission seeds all three with false.
     */
    public static final String STRING_PERMISSION_PHONE = "phone";
    public static final String STRING_PERMISSION_TEXT_MESSAGE = "txt message";
    public static final String STRING_PERMISSION_NOTIFICATION = "notification";
    /**
     * A static map, so one copy is shared by every instance. It starts empty in each process, and
     * no code here reloads it from the saved JSON. Entries exist only after
     * setElementHashmapPermissions or setDefaultHashmapPermission has run.
     */
    private static HashMap<String, Boolean> HASHMAP_PERMISSIONS = new HashMap<>();

    /**
     * Preference key under which setPermissionsElement stores the permission map serialized as
     * JSON text.
     */
    private static final String STRING_HASHMAP_PREFERENCES = "hash";


    //Benessere
    private static final String SP_PROFILE_REST_HEART_RATE = "key_rest_heart_rate";
    private static final String SP_PROFILE_MAX_HEART_RATE = "key_max_heart_rate";
    private static final String SP_PROFILE_VO2MAX_ESTIMATED = "key_vo2max_estimated";
    /**
     * Flag for whether default goals have been generated; getDefaultGoalsGenerated returns false
     * until it is set. generateDefaultGoals itself never sets it, so the caller is expected to
     * record the result.
     */
    private static final String SP_IS_DEFAULT_GOALS_GENERATED = "key_is_default_goals_genereated";

    //Wellness
    private static final String SP_PROFILE_SLEEP_GOAL_HOURS = "key_sleep_goal_hours";
    private static final String SP_PROFILE_SLEEP_GOAL_MINUTES = "key_sleep_goal_minutes";
    private static final String SP_PROFILE_SLEEP_GOAL_PROGRESS = "key_sleep_goal_progress_bar";

    private static final String SP_PROFILE_WORKOUT_GOAL_HOURS = "key_workout_goal_hours";
    private static final String SP_PROFILE_WORKOUT_GOAL_MINUTES = "key_workout_goal_minutes";
    private static final String SP_PROFILE_WORKOUT_GOAL_PROGRESS = "key_workout_goal_progress_bar";

    /**
     * The calorie goal is stored already rounded down to a multiple of 50, with a floor of 50, by
     * setCaloriesGoal.
     */
    private static final String SP_PROFILE_CALORIES_GOAL = "key_calories_goal_hours";
    private static final String SP_PROFILE_CALORIES_GOAL_PROGRESS = "key_calories_goal_progress_bar";

    private static final String SP_PROFILE_WATER_GOAL = "key_water_goal_hours";
    private static final String SP_PROFILE_WATER_GOAL_PROGRESS = "key_water_goal_progress_bar";
    private static final String SP_SETTINGS_AUDIO_GUIDE = "key_settings_audio_guide";

    /**
     * Glass size used as the rounding unit for the water goal. It defaults to 250, and
     * getWaterGoal rounds the computed fluid need to a whole number of glasses of this size.
     */
    private static final String SP_PROFILE_GLASS_WATER = "key_glass_water";

    /**
     * The BMR goal has no fixed default. getBmrGoal falls back to basalMetabolicRateWeight of the
     * current weight whenever the key is absent.
     */
    private static final String SP_PROFILE_BMR_GOAL = "key_bmr_goal";

    private static final String SP_PROFILE_DIETING_GOAL = "key_dieting_goal";
    private static final String SP_PROFILE_DIETING_GOAL_PROGRESS = "key_dieting_goal_progress";

    private static final String SP_PROFILE_PROTEIN_GOAL = "key_protein_goal";
    private static final String SP_PROFILE_PROTEIN_GOAL_PROGRESS = "key_protein_goal_progress";

    /**
     * First-configuration flags for the paired devices. Both getters default to true, so a device
     * counts as unconfigured until its flag is stored as false.
     */
    private static final String SP_BEAT_FIRST_CONFIGURATION = "key_first_configuration_beat";
    private static final String SP_BEATHR_FIRST_CONFIGURATION = "key_first_configuration_beat_hr";
    private static final String SP_BEATSWIM_FIRST_CONFIGURATION = "key_first_configuration_beat_swim";
    /**
     * Daily steps goal. It defaults to 10000 in getStepsGoal, and resetSettings writes the same
     * 10000 back.
     */
    private static final String SP_BEATHR_STEPS_GOAL = "key_steps_goal";

    private static final String SP_PROFILE_MONITORING = "key_preference_monitoring";
    private static final String UPDATE_TOS_12_2018 = "update_tos_12_2018";
    private static final String NEW_PRIVACY_ALREADY_SEEN = "new_privacy_already_seen";

    /***
     * BEATSwim
     **/
    private static final String SP_BEATSWIM_CALORIES_GOAL = "key_beatswim_calories_goal_hours";
    private static final String SP_BEATSWIM_CALORIES_GOAL_PROGRESS = "key_beatswim_calories_goal_progress_bar";
    private static final String SP_BEATSWIM_GOAL_TYPE = "key_beatswim_goal_type";
    private static final String SP_BEATSWIM_POOLSIZE = "key_beatswim_poolsize";
    private static final String SP_BEATSWIM_POOLSIZE_PROGRESS = "key_beatswim_poolsize_progress_bar";
    private static final String SP_BEATSWIM_STROKES_GOAL = "key_beatswim_strokes_goal_hours";
    private static final String SP_BEATSWIM_STROKES_GOAL_PROGRESS = "key_beatswim_strokes_goal_progress_bar";
    private static final String SP_BEATSWIM_TIME_GOAL = "key_beatswim_time_goal_hours";
    private static final String SP_BEATSWIM_TIME_GOAL_PROGRESS = "key_beatswim_time_goal_progress_bar";

    /**
     * HR CALLS
     */
    private static final String SP_BEATHR_SETTINGS_INCOMING_CALLS = "key_beathr_settings_incoming_calls";
    private static final String SP_BEATHR_SETTINGS_SMS = "key_beathr_settings_sms";
    private static final String SP_BEATHR_SETTINGS_WHATSAPP = "key_beathr_settings_whatsapp";
    private static final String SP_BEATHR_SETTINGS_FACEBOOK = "key_beathr_settings_facebook";
    private static final String SP_BEATHR_SETTINGS_TWITTER = "key_beathr_settings_twitter";
    private static final String SP_BEATHR_SETTINGS_FBMESSENGER = "key_beathr_settings_fbmessenger";
    private static final String SP_BEATHR_SETTINGS_INSTAGRAM = "key_beathr_settings_instagram";
    private static final String SP_BEATHR_SETTINGS_LINKEDIN = "key_beathr_settings_linedin";
    /**
     * Format strings in which %s is replaced by a device address. This gives each device its own
     * last-sync entry instead of one shared timestamp.
     */
    private static final String SP_LAST_PRO_SYNC_FMT = "pro_last_sync_%s";
    private static final String SP_LAST_RUNMATE_SYNC = "run_mate_health_last_sync_%s";

    /**
     * HR BAND
     **/
    private static final String SP_BEATHR_SETTINGS_WRISTRISEDISPLAY = "key_beathr_settings_wrist";
    private static final String SP_BEATHR_SETTINGS_ANTILOSTALARM = "key_beathr_settings_antilost";
    private static final String SP_BEATHR_SETTINGS_VIBRATION_STYLE = "key_beathr_settings_vibration_style";

    /**
     * BEATGPS
     **/
    private static final String SP_BEATGPS_SPEED_ENABLED = "key_beatgps_speed_enabled";
    private static final String SP_BEATGPS_SPEED_MIN = "key_beatgps_speed_min";
    private static final String SP_BEATGPS_SPEED_MAX = "key_beatgps_speed_max";
    private static final String SP_BEATGPS_HEARTRATE_MIN = "key_beatgps_heartrate_min";
    private static final String SP_BEATGPS_HEARTRATE_MAX = "key_beatgps_heartrate_max";
    private static final String SP_BEATGPS_HEARTRATE_ENABLED = "key_beatgps_heartrate_enabled";
    private static final String SP_BEATGPS_LAPDISTANCE_ENABLED = "key_beatgps_lapdistance_enabled";
    private static final String SP_BEATGPS_LAPDISTANCE_METERS = "key_beatgps_lapdistance_meters";
    private static final String SP_BEATGPS_HOURLYCHIME_ENABLED = "key_beatgps_hourlychime_enabled";
    private static final String SP_BEATGPS_SELECTEDACTIVITY = "key_beatgps_selected_activity";
    private static final String SP_BEATGPS_PHONEALERT_ENABLED = "key_beatgps_phonealert_enabled";
    private static final String SP_BEATGPS_ALARM_ENABLED = "key_beatgps_alarm_enabled";
    private static final String SP_BEATGPS_ALARM_HOURS = "key_beatgps_alarm_hours";
    private static final String SP_BEATGPS_ALARM_MINUTES = "key_beatgps_alarm_minutes";
    /**
     * Prefix for per-device alarm sets. The device name is appended directly to it, so each name
     * gets a separate string set.
     */
    private static final String ALARMS_SET = "AlarmsSet_";

    /**
     * Prefixes for cached downsampled data. The lap number is appended, so each lap of each view
     * is stored under its own key.
     */
    private static final String SP_DOWNSAMPLING_ARRAY_STATIC_MAP = "key_downsampling_array_static_map";
    private static final String SP_DOWNSAMPLING_ARRAY_INTERACTIVE_MAP = "key_downsampling_array_interactive_map";
    private static final String SP_DOWNSAMPLING_ARRAY_CHARTS_SMALL = "key_downsampling_array_charts_small";
    private static final String SP_DOWNSAMPLING_ARRAY_CHARTS_LAPS = "key_downsampling_array_charts_big";
    private static final String SP_METRIC_OVERRIDE = "key_settings_metric_override";

    private static final String GOOGLE_FIT_ACCESS_OK = "Google_fit_access";

    /**
     * Gender strings compared with case-sensitive equals. basalMetabolicRateWeight and isMale
     * match only these exact values; estimateVo2Max uses the male table only for GENDER_MALE and
     * the female table for any other string.
     */
    private final static String GENDER_MALE = "Male";
    private final static String GENDER_FEMALE = "Female";
    /**
     * Fitness-level strings used as switch cases. A string that matches none of them gets no case
     * in generateDefaultGoals and the beginner value in estimateVo2Max.
     */
    private final static String FITNESS_LEVEL_ONE = "Beginner";
    private final static String FITNESS_LEVEL_TWO = "Regular";
    private final static String FITNESS_LEVEL_THREE = "ProAthlete";

    double mlPerKgMin;

    /**
     * Male VO2max table. estimateVo2Max scans the rows in array order, takes the first one whose
     * getFromAge..getTillAge range contains the age, then returns that row's beginner, regular or
     * pro value.
     */
    private Vo2MaxDescriptor[] vo2MaxDescriptorMale = {
            new Vo2MaxDescriptor(13, 19, 40.05f, 48.05f, 53.45f),
            new Vo2MaxDescriptor(20, 29, 37.7f, 44.45f, 49.45f),
            new Vo2MaxDescriptor(30, 39, 36.2f, 42.95f, 47.2f),
            new Vo2MaxDescriptor(40, 49, 34.55f, 41.35f, 45.9f),
            new Vo2MaxDescriptor(50, 59, 30.9f, 38.35f, 43.15f),
            new Vo2MaxDescriptor(60, 120, 26.35f, 34.35f, 40.35f)
    };

    /**
     * Female table, chosen by estimateVo2Max for any stored sex string other than GENDER_MALE. It
     * is scanned in the same first-match order as the male table.
     */
    private Vo2MaxDescriptor[] vo2MaxDescriptorFemale = {
            new Vo2MaxDescriptor(13, 19, 29.95f, 36.95f, 40.5f),
            new Vo2MaxDescriptor(20, 29, 28.25f, 35.0f, 39.0f),
            new Vo2MaxDescriptor(30, 39, 27.1f, 33.6f, 37.85f),
            new Vo2MaxDescriptor(40, 49, 24.95f, 30.95f, 34.9f),
            new Vo2MaxDescriptor(50, 59, 23.55f, 29.25f, 33.6f),
            new Vo2MaxDescriptor(60, 120, 20.95f, 27.35f, 30.85f)
    };

    /**
     * Returns the raw JSON text last written by setPermissionsElement, or
     * STRING_DEFAULT_VALUE_NULL if nothing has been written. It neither parses the text nor fills
     * HASHMAP_PERMISSIONS from it.
     */
    public static String getPermissionsElement(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        String restoredText = prefs.getString(STRING_HASHMAP_PREFERENCES, STRING_DEFAULT_VALUE_NULL);
        return restoredText;
    }

    /**
     * Serializes whatever the static map currently holds and overwrites the stored text. Called
     * before any entry is set, it stores an empty JSON object, replacing any earlier saved
     * permissions.
     */
    public static void setPermissionsElement(Context context) {
        // JSONObject turns each Boolean value into a JSON true/false under its permission name.
        String hashmap = new JSONObject(HASHMAP_PERMISSIONS).toString();
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(STRING_HASHMAP_PREFERENCES, hashmap);
        editor.apply();
    }

    /**
     * Changes the in-memory map only. setPermissionsElement must be called afterwards for the
     * change to reach the preference file.
     */
    public static void setElementHashmapPermissions(String key, boolean value) {
        if (HASHMAP_PERMISSIONS.containsKey(key))
            HASHMAP_PERMISSIONS.remove(key);
        HASHMAP_PERMISSIONS.put(key, value);
    }

    /**
     * Sets the three known permissions to false and persists straight away. Keys added earlier
     * with other names remain in the map and are saved along with these three.
     */
    public static void setDefaultHashmapPermission(Context context) {
        HASHMAP_PERMISSIONS.put(STRING_PERMISSION_PHONE, false);
        HASHMAP_PERMISSIONS.put(STRING_PERMISSION_TEXT_MESSAGE, false);
        HASHMAP_PERMISSIONS.put(STRING_PERMISSION_NOTIFICATION, false);
        setPermissionsElement(context);
    }

    public static final String WORKOUT_NOT_SAVE = "key_workout_not_save";
    public static final String WORKOUT_NOT_SAVE_TAPE = "key_workout_not_save_tape";

    /**
     * Keys for two workout preference payloads that are stored as strings. The setters write the
     * text unparsed, and the getters return null when it is absent.
     */
    private static final String PREFERENCES_OF_A_WORKOUT ="preferences_of_a_workout";
    private static final String PREFERENCES_SENSOR_OF_A_WORKOUT ="preferences_sensor_of_a_workout";

    //GoLife tutorial
    private static final String SP_PROFILE_TUTORIAL_WORKOUT_SHOW = "key_tutorial_workout_show";
    private static final String RUNMATE_FIRMWARE_UPGRADE = "runmate_firmware_upgrade";

    //Information weather and location
    private static final String LAST_WEATHER_CONDITIONS = "last_weather_conditions";
    private static final String LAST_LOCATION_DATA = "last_location_data";


    /**
     * Stores the first-start flag. Until false is written, getPrimoAvvio keeps reporting a first
     * start.
     */
    public void setPrimoAvvio(Context context, boolean primoAvvio) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(SP_PRIMO_AVVIO, primoAvvio);
        editor.apply();
    }

    /**
     * Defaults to true, so an empty preference file counts as a first start.
     */
    public boolean getPrimoAvvio(Context context) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        return settings.getBoolean(SP_PRIMO_AVVIO, true);
    }

    public void setVersioneContratto(Context context, int version) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(SP_VERSIONE_CONTRATTO, version);
        editor.apply();
    }

    /**
     * Returns 0 when no contract version has been stored, so any real version number compares
     * above the default.
     */
    public int getVersioneContratto(Context context) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        return settings.getInt(SP_VERSIONE_CONTRATTO, 0);
    }

    /**
     * Stores the Joda text form, such as an ISO date-time string, which getLastSync parses back. A
     * null argument throws NullPointerException at toString.
     */
    public void setLastSync(Context context, LocalDateTime localDateTime) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(SP_LAST_SYNC_DATETIME, localDateTime.toString());
        editor.apply();
    }

    /**
     * Returns null when no sync has been stored. Otherwise it rebuilds the LocalDateTime from the
     * text written by setLastSync.
     */
    public LocalDateTime getLastSync(Context context) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        String lastSync = settings.getString(SP_LAST_SYNC_DATETIME, "");

        if (lastSync.equals("")) {
            return null;
        } else {
            return LocalDateTime.parse(lastSync);
        }
    }

    public void setNome(Context context, String nome) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(SP_PROFILE_NOME, nome);
        editor.apply();
    }

    /**
     * Falls back to a fixed placeholder name when no name has been saved, so the method never
     * returns null for a missing key.
     */
    public String getNome(Context context) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);

        return settings.getString(SP_PROFILE_NOME, "Joe Sanderson");
    }

    public void setPhotoPath(Context context, String photo_path) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(SP_PROFILE_PHOTO, photo_path);
        editor.apply();
    }

    /**
     * Returns null when no photo path has been stored. Callers must check for null before using
     * the path.
     */
    public String getPhotoPath(Context context) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);

        return settings.getString(SP_PROFILE_PHOTO, null);
    }

    public void setDataDiNascita(Context context, String datadinascita) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(SP_PROFILE_DATA_NASCITA, datadinascita);
        editor.apply();
    }


    /**
     * Returns an empty string when no birth date is stored. This text is passed unchanged to
     * DateTimeManager.getAgeFromBirthday by the max-heart-rate, basal-rate and VO2max code.
     */
    public String getDataDiNascita(Context context) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        return settings.getString(SP_PROFILE_DATA_NASCITA, "");
    }

    public void setSesso(Context context, String sesso) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(SP_PROFILE_SESSO, sesso);
        editor.apply();
    }

    /**
     * Defaults to GENDER_MALE. A user with no stored sex therefore gets the male basal-rate
     * coefficients and the male VO2max table.
     */
    public String getSesso(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        return sp.getString(SP_PROFILE_SESSO, GENDER_MALE);
    }

    /**
     * Stores the weight as text; for example 72.5 is written as "72.5". getPeso parses it back
     * with Double.parseDouble, and later writes replace any older int stored under the same key.
     */
    public void setPeso(Context context, double peso) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(SP_PROFILE_PESO, Double.toString(peso));
        editor.apply();
    }

    /**
     * Reads the weight in up to three steps. First it tries the string form written by setPeso. If
     * that yields nothing, it tries an older int form. If neither gives a value, it writes and
     * returns 75. A call can therefore change the stored data.
     */
    public double getPeso(Context context) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        String stringWeight = null;

        try {
            // getString throws ClassCastException when the key holds a non-string such as the int
            // form. The exception is swallowed so that the int fallback below can run.
            stringWeight = settings.getString(SP_PROFILE_PESO, null);
        } catch (ClassCastException e) {
        }

        if (stringWeight == null) {
            // older versions stored the weight as an int
            try {
                int weightInt = settings.getInt(SP_PROFILE_PESO, 0);
                // Zero or a negative int counts as no weight, so the code falls through to the
                // default of 75 below.
                if (weightInt > 0) {
                    stringWeight = String.valueOf(weightInt);
                }
            } catch (Exception e) {
            }

            if (stringWeight == null) {
                // Writes the default back as a string. Later reads then take the first branch and
                // skip the fallbacks.
                setPeso(context, 75);
                stringWeight = "75";
            }
        }

        // If a non-numeric string were stored, parseDouble would throw NumberFormatException. For
        // a string written by setPeso the text round-trips, so 72.5 returns 72.5.
        return Double.parseDouble(stringWeight);
    }

    public void setAltezza(Context context, int altezza) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(SP_PROFILE_ALTEZZA, altezza);
        editor.apply();
    }


    /**
     * Defaults to 170. getStrideLengthCm and basalMetabolicRateWeight use this value as
     * centimetres.
     */
    public int getAltezza(Context context) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);


        return settings.getInt(SP_PROFILE_ALTEZZA, 170);
    }


    public void setLivelloFitness(Context context, String livelloFitness) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(SP_PROFILE_LIVELLO_FITNESS, livelloFitness);
        editor.apply();
    }

    /**
     * Returns null when no level is stored. estimateVo2Max maps null to the beginner value, while
     * the switches in generateDefaultGoals only run for goals one to four.
     */
    public String getLivelloFitness(Context context) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        return settings.getString(SP_PROFILE_LIVELLO_FITNESS, null);
    }


    public void setObiettivo1(Context context, boolean obiettivo1) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(SP_PROFILE_OBIETTIVO_1, obiettivo1);
        editor.apply();
    }

    /**
     * Each of the five goal flags defaults to true. With nothing stored, generateDefaultGoals
     * therefore takes the goal-five branch and getDietingGoal returns -10.
     */
    public boolean getObiettivo1(Context context) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        return settings.getBoolean(SP_PROFILE_OBIETTIVO_1, true);
    }

    public void setObiettivo2(Context context, boolean obiettivo2) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(SP_PROFILE_OBIETTIVO_2, obiettivo2);
        editor.apply();
    }

    public boolean getObiettivo2(Context context) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        return settings.getBoolean(SP_PROFILE_OBIETTIVO_2, true);
    }

    public void setObiettivo3(Context context, boolean obiettivo3) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(SP_PROFILE_OBIETTIVO_3, obiettivo3);
        editor.apply();
    }



    public boolean getObiettivo3(Context context) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        return settings.getBoolean(SP_PROFILE_OBIETTIVO_3, true);
    }

    public void setObiettivo4(Context context, boolean obiettivo4) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(SP_PROFILE_OBIETTIVO_4, obiettivo4);
        editor.apply();
    }


    public boolean getObiettivo4(Context context) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        return settings.getBoolean(SP_PROFILE_OBIETTIVO_4, true);
    }

    public void setObiettivo5(Context context, boolean obiettivo5) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(SP_PROFILE_OBIETTIVO_5, obiettivo5);
        editor.apply();
    }


    public boolean getObiettivo5(Context context) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        return settings.getBoolean(SP_PROFILE_OBIETTIVO_5, true);
    }

    public void setRestHeartRate(Context context, int restHeartRate) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(SP_PROFILE_REST_HEART_RATE, restHeartRate);
        editor.apply();
    }

    /**
     * Defaults to 60 bpm. caloriesForHrPerHour also replaces a stored value of 0 or less with 60.
     */
    public int getRestHeartRate(Context context) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        return settings.getInt(SP_PROFILE_REST_HEART_RATE, 60);
    }

    /**
     * Computes the maximum heart rate from the stored birth date via maxHeartRate(). For example,
     * an age of 30 stores 190.
     */
    public void setMaxHeartRate(Context context) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(SP_PROFILE_MAX_HEART_RATE, maxHeartRate());
        editor.apply();
    }

    /**
     * Uses the given age instead of the stored birth date. For example, 40 stores 180.
     */
    public void setMaxHeartRate(Context context, int age) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(SP_PROFILE_MAX_HEART_RATE, maxHeartRate(age));
        editor.apply();
    }

    /**
     * Rewrites the maximum from the birth date before reading it. apply() updates the in-memory
     * copy at once, so the following getInt sees the fresh value and the 0 default is never
     * returned. The effect is that any manually stored maximum is replaced on every read.
     */
    public int getMaxHeartRate(Context context) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        //ricalcola sempre dalla data di nascita
        setMaxHeartRate(context);
        return settings.getInt(SP_PROFILE_MAX_HEART_RATE, 0);
    }

    /**
     * Stores estimateVo2Max(), which depends on sex, birth date and fitness level. It has to be
     * called again after any of those change, or getVo2MaxEstimated keeps returning the old
     * figure.
     */
    public void setVo2MaxEstimated(Context context) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putFloat(SP_PROFILE_VO2MAX_ESTIMATED, estimateVo2Max());
        editor.apply();
    }

    /**
     * Returns 0 until setVo2MaxEstimated has run. In that case caloriesForHrPerHour adds no
     * heart-rate calories and returns only the hourly basal share.
     */
    public float getVo2MaxEstimated(Context context) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        return settings.getFloat(SP_PROFILE_VO2MAX_ESTIMATED, 0f);
    }

    public void setDefaultGoalsGenerated(Context context, boolean generated) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(SP_IS_DEFAULT_GOALS_GENERATED, generated);
        editor.apply();
    }

    /**
     * Defaults to false, meaning default goals are treated as not yet generated until a caller
     * records otherwise.
     */
    public boolean getDefaultGoalsGenerated(Context context) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        return settings.getBoolean(SP_IS_DEFAULT_GOALS_GENERATED, false);
    }


    public void setTutorialShow(Context context, boolean tutorial) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(SP_PROFILE_TUTORIAL_SHOW, tutorial);
        editor.apply();
    }


    /**
     * Both tutorial flags default to false, so the tutorials are not shown until the flags are
     * stored as true.
     */
    public boolean getTutorialShow(Context context) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        return settings.getBoolean(SP_PROFILE_TUTORIAL_SHOW, false);
    }

    public void setSincronizzazioneAutomatica(Context context, boolean sincronizzazioneAutomatica) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(SP_SETTINGS_SINCRONIZZAZIONE_AUTOMATICA, sincronizzazioneAutomatica);
        editor.apply();
    }

    /**
     * Defaults to true. This flag is independent of SP_AUTO_SYNC_ENABLED, which isAutoSyncEnabled
     * reads with a default of false.
     */
    public boolean getSincronizzazioneAutomatica(Context context) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        return settings.getBoolean(SP_SETTINGS_SINCRONIZZAZIONE_AUTOMATICA, true);
    }


    public void setCercaNuoviDispositivi(Context context, boolean cerca) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(SP_SETTINGS_CERCA_NUOVI_DISPOSITIVI, cerca);
        editor.apply();
    }

    public boolean getCercaNuoviDispositivi(Context context) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        return settings.getBoolean(SP_SETTINGS_CERCA_NUOVI_DISPOSITIVI, true);
    }


    public void setServiziLocalizzazione(Context context, boolean localizzazione) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(SP_SETTINGS_SERVIZI_DI_LOCALIZZAZIONE, localizzazione);
        editor.apply();
    }


    public boolean getServiziLocalizzazione(Context context) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        return settings.getBoolean(SP_SETTINGS_SERVIZI_DI_LOCALIZZAZIONE, true);
    }


    public void setAudioGuidePreference(Context context, boolean isEnabled) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(SP_SETTINGS_AUDIO_GUIDE, isEnabled);
        editor.apply();
    }

    public boolean getAudioGuidePreference(Context context) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        return settings.getBoolean(SP_SETTINGS_AUDIO_GUIDE, true);
    }

    public void setFirstConfigurationBeat(Context context, boolean isEnable) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(SP_BEAT_FIRST_CONFIGURATION, isEnable);
        editor.apply();
    }

    /**
     * Defaults to true, as does the swim variant below, so first configuration is assumed pending
     * until false is written.
     */
    public boolean getFirstConfigurationBeat(Context context) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        return settings.getBoolean(SP_BEAT_FIRST_CONFIGURATION, true);
    }

    public void setFirstConfigurationBeatSwim(Context context, boolean isEnable) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(SP_BEATSWIM_FIRST_CONFIGURATION, isEnable);
        editor.apply();
    }

    public boolean getFirstConfigurationBeatSwim(Context context) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        return settings.getBoolean(SP_BEATSWIM_FIRST_CONFIGURATION, true);
    }

    public void setStepsGoal(Context context, int value) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(SP_BEATHR_STEPS_GOAL, value);
        editor.apply();
    }

    /**
     * Defaults to 10000 steps, the same value resetSettings writes.
     */
    public int getStepsGoal(Context context) {
        return context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE).getInt(SP_BEATHR_STEPS_GOAL, 10000);
    }

    public void setSleepGoalHours(Context context, int value) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(SP_PROFILE_SLEEP_GOAL_HOURS, value);
        editor.apply();
    }

    /**
     * With nothing stored, the sleep goal reads as 8 hours and 0 minutes.
     */
    public int getSleepGoalHours(Context context) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        return settings.getInt(SP_PROFILE_SLEEP_GOAL_HOURS, 8);
    }

    public void setSleepGoalMinutes(Context context, int value) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(SP_PROFILE_SLEEP_GOAL_MINUTES, value);
        editor.apply();
    }

    public int getSleepGoalMinutes(Context context) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        return settings.getInt(SP_PROFILE_SLEEP_GOAL_MINUTES, 0);
    }

    public void setSleepGoalProgress(Context context, int value) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(SP_PROFILE_SLEEP_GOAL_PROGRESS, value);
        editor.apply();
    }

    public int getSleepGoalProgress(Context context) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        // The progress default of 4 is independent of the 8-hour goal default above. Progress is a
        // separate stored value that is not derived from the goal.
        return settings.getInt(SP_PROFILE_SLEEP_GOAL_PROGRESS, 4);
    }

    public void setWorkoutGoalHours(Context context, int value) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(SP_PROFILE_WORKOUT_GOAL_HOURS, value);
        editor.apply();
    }

    public int getWorkoutGoalHours(Context context) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        return settings.getInt(SP_PROFILE_WORKOUT_GOAL_HOURS, 0);
    }

    public void setWorkoutGoalMinutes(Context context, int value) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(SP_PROFILE_WORKOUT_GOAL_MINUTES, value);
        editor.apply();
    }

    public int getWorkoutGoalMinutes(Context context) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        // With nothing stored, the workout goal reads as 0 hours and 30 minutes.
        return settings.getInt(SP_PROFILE_WORKOUT_GOAL_MINUTES, 30);
    }

    public void setWorkoutGoalProgress(Context context, int value) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(SP_PROFILE_WORKOUT_GOAL_PROGRESS, value);
        editor.apply();
    }

    public int getWorkoutGoalProgress(Context context) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        return settings.getInt(SP_PROFILE_WORKOUT_GOAL_PROGRESS, 0);
    }

    /**
     * Stores the value rounded down to a multiple of 50, with a minimum of 50. For example, 537
     * becomes 500, while 30 and any negative value become 50.
     */
    public void setCaloriesGoal(Context context, int value) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        // value / 50 is integer division, so the fraction is already dropped before Math.floor
        // runs: 537 / 50 = 10, and 10 * 50 = 500. For negatives, -70 / 50 = -1, which gives -50
        // and is then raised to 50.
        int caloriesGoal = (int) (Math.floor((value / 50)) * 50);
        if (caloriesGoal < 50)
            caloriesGoal = 50;
        editor.putInt(SP_PROFILE_CALORIES_GOAL, caloriesGoal);
        editor.apply();
    }

    public int getCaloriesGoal(Context context) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        // Returns 0 until a goal is stored. A goal written through setCaloriesGoal is never below
        // 50.
        return settings.getInt(SP_PROFILE_CALORIES_GOAL, 0);
    }

    public void setCaloriesProgress(Context context, int value) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(SP_PROFILE_CALORIES_GOAL_PROGRESS, value);
        editor.apply();
    }

    public int getCaloriesGoalProgress(Context context) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        return settings.getInt(SP_PROFILE_CALORIES_GOAL_PROGRESS, 0);
    }

    public void setWaterGoal(Context context, int value) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(SP_PROFILE_WATER_GOAL, value);
        editor.apply();
    }

    /**
     * Returns the stored water goal if one exists. Otherwise it returns the fluid need from
     * NutritionGoal, rounded to whole glasses and converted back to a volume. The default is
     * computed on every call, even when a stored value makes it unused.
     */
    public int getWaterGoal(Context context) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        NutritionGoal nutritionGoal = new NutritionGoal();
        // For example, a fluid need of 2100 with 250-sized glasses gives 8.4, which Math.round
        // makes 8 cups. The default is then 8 * 250 = 2000.
        int cups = Math.round(nutritionGoal.getTotalFluidNeed(getAltezza(context), getPeso(context), getBmrGoal(context), 0f, false, false, getSesso(context))/getGlassWater(context));
        return settings.getInt(SP_PROFILE_WATER_GOAL, cups * getGlassWater(context));
    }

    public void setWaterProgress(Context context, int value) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(SP_PROFILE_WATER_GOAL_PROGRESS, value);
        editor.apply();
    }

    public int getWaterGoalProgress(Context context) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        return settings.getInt(SP_PROFILE_WATER_GOAL_PROGRESS, 0);
    }


    public void setGlassWater(Context context, int glassWater) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(SP_PROFILE_GLASS_WATER, glassWater);
        editor.apply();
    }

    /**
     * Defaults to 250. The value is read twice in getWaterGoal, once to count cups and once to
     * convert them back.
     */
    public int getGlassWater(Context context) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        return settings.getInt(SP_PROFILE_GLASS_WATER, 250);
    }

    public void setBmrGoal(Context context, int value) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(SP_PROFILE_BMR_GOAL, value);
        editor.apply();
    }

    /**
     * With no stored goal, the default is the basal rate for the current weight. getPeso inside
     * this call may itself write the default weight of 75.
     */
    public int getBmrGoal(Context context) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        return settings.getInt(SP_PROFILE_BMR_GOAL, basalMetabolicRateWeight(getPeso(context)));
    }

    public void setDietingGoal(Context context, int value) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(SP_PROFILE_DIETING_GOAL, value);
        editor.apply();
    }

    /**
     * The default is only used when no dieting goal is stored: -10 when goal two is set, otherwise
     * +10 when goal three is set, otherwise 0. Because goal flags default to true, an empty file
     * yields -10.
     */
    public int getDietingGoal(Context context) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        int dieting_goal = 0;
        // Goal two is checked first, so when both flags are true the result is -10, not +10.
        if (getObiettivo2(context))
            dieting_goal = -10;
        else if (getObiettivo3(context))
            dieting_goal = +10;
        return settings.getInt(SP_PROFILE_DIETING_GOAL, dieting_goal);
    }

    public void setDietingProgress(Context context, int value) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(SP_PROFILE_DIETING_GOAL_PROGRESS, value);
        editor.apply();
    }

    /**
     * Progress uses the same goal-based default as getDietingGoal but reads its own key. The two
     * stored values can therefore differ.
     */
    public int getDietingGoalProgress(Context context) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        int dieting_goal = 0;
        if (getObiettivo2(context))
            dieting_goal = -10;
        else if (getObiettivo3(context))
            dieting_goal = +10;
        return settings.getInt(SP_PROFILE_DIETING_GOAL_PROGRESS, dieting_goal);
    }

    public void setProteinGoal(Context context, int value) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(SP_PROFILE_PROTEIN_GOAL, value);
        editor.apply();
    }

    public int getProteinGoal(Context context) {
        // Returns 0 until setProteinGoal stores a goal.
        return context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE).getInt(SP_PROFILE_PROTEIN_GOAL, 0);
    }

    public void setProteinProgress(Context context, float value) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putFloat(SP_PROFILE_PROTEIN_GOAL_PROGRESS, value);
        editor.apply();
    }

    /**
     * Reads the progress by trying several stored types in turn, so that a value stored as text,
     * int or float can all be read back as a float.
     */
    public float getProteinGoalProgress(Context context) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        String stringValue = null;

        try {
            // setProteinProgress stores a float, so this getString throws ClassCastException. The
            // exception is swallowed and the next read is attempted.
            stringValue = settings.getString(SP_PROFILE_PROTEIN_GOAL_PROGRESS, null);
        } catch (ClassCastException e) {
        }

        if (stringValue == null) {
            try {
                int intValue = settings.getInt(SP_PROFILE_PROTEIN_GOAL_PROGRESS, 0) + 22;
                if (intValue >= 0) {
                    stringValue = String.valueOf(intValue);
                }
            } catch (Exception e) {
            }
        }

        // Reached when the stored value is the float written by setProteinProgress. In that case
        // both earlier reads throw ClassCastException and leave stringValue null.
        if (stringValue == null) {
            float floatValue = settings.getFloat(SP_PROFILE_PROTEIN_GOAL_PROGRESS, 0);
            stringValue = String.valueOf(floatValue);
        }

        // The float is converted to text and parsed back. For example, 12.5 is read as "12.5" and
        // returns 12.5.
        return Float.parseFloat(stringValue);
    }

    public void setCalorieEatenGoal(Context context, int value) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(NUTRITION_PROFILE_EATEN_CALORIES_GOAL, value);
        editor.apply();
    }

    public int getCalorieEatenGoal(Context context) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        // Each eaten-nutrient goal returns 0 until its setter has stored a value.
        return settings.getInt(NUTRITION_PROFILE_EATEN_CALORIES_GOAL, 0);
    }

    public void setProteinEatenGoal(Context context, int value) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(NUTRITION_PROFILE_EATEN_PROTEIN_GOAL, value);
        editor.apply();
    }

    public int getProteinEatenGoal(Context context) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        return settings.getInt(NUTRITION_PROFILE_EATEN_PROTEIN_GOAL, 0);
    }

    public void setFatEatenGoal(Context context, int value) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(NUTRITION_PROFILE_EATEN_FAT_GOAL, value);
        editor.apply();
    }

    public int getFatEatenGoal(Context context) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        return settings.getInt(NUTRITION_PROFILE_EATEN_FAT_GOAL, 0);
    }


    public void setCarbohydrateEatenGoal(Context context, int value) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(NUTRITION_PROFILE_EATEN_CARBOHYDRATE_GOAL, value);
        editor.apply();
    }

    public int getCarbohydrateEatenGoal(Context context) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        return settings.getInt(NUTRITION_PROFILE_EATEN_CARBOHYDRATE_GOAL, 0);
    }

    /******Wellness******/
    /**
     * incoming calls
     **/
    public void setIncomingCalls(Context context, boolean isEnable) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(SP_BEATHR_SETTINGS_INCOMING_CALLS, isEnable);
        editor.apply();
    }

    public boolean getIncomingCalls(Context context) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        // Each notification toggle defaults to false, the same value resetSettings writes.
        return settings.getBoolean(SP_BEATHR_SETTINGS_INCOMING_CALLS, false);
    }

    /**
     * SMS
     **/
    public void setSms(Context context, boolean isEnable) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(SP_BEATHR_SETTINGS_SMS, isEnable);
        editor.apply();
    }

    public boolean getSms(Context context) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        return settings.getBoolean(SP_BEATHR_SETTINGS_SMS, false);
    }

    /**
     * WhatsApp
     **/
    public void setWhatsapp(Context context, boolean isEnable) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(SP_BEATHR_SETTINGS_WHATSAPP, isEnable);
        editor.apply();
    }

    public boolean getWhatsapp(Context context) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        return settings.getBoolean(SP_BEATHR_SETTINGS_WHATSAPP, false);
    }

    /**
     * Facebook
     **/
    public void setFacebook(Context context, boolean isEnable) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(SP_BEATHR_SETTINGS_FACEBOOK, isEnable);
        editor.apply();
    }

    public boolean getFacebook(Context context) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        return settings.getBoolean(SP_BEATHR_SETTINGS_FACEBOOK, false);
    }

    /**
     * Twitter
     **/
    public void setTwitter(Context context, boolean isEnable) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(SP_BEATHR_SETTINGS_TWITTER, isEnable);
        editor.apply();
    }

    public boolean getTwitter(Context context) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        return settings.getBoolean(SP_BEATHR_SETTINGS_TWITTER, false);
    }

    /**
     * Fb messenger
     **/
    public void setFbMessenger(Context context, boolean isEnable) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(SP_BEATHR_SETTINGS_FBMESSENGER, isEnable);
        editor.apply();
    }

    public boolean getFbMessenger(Context context) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        return settings.getBoolean(SP_BEATHR_SETTINGS_FBMESSENGER, false);
    }

    /**
     * Instagram
     **/
    public void setInstagram(Context context, boolean isEnable) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(SP_BEATHR_SETTINGS_INSTAGRAM, isEnable);
        editor.apply();
    }

    public boolean getInstagram(Context context) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        return settings.getBoolean(SP_BEATHR_SETTINGS_INSTAGRAM, false);
    }

    /**
     * Linkedin
     **/
    public void setLinkedin(Context context, boolean isEnable) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(SP_BEATHR_SETTINGS_LINKEDIN, isEnable);
        editor.apply();
    }

    public boolean getLinkedin(Context context) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        return settings.getBoolean(SP_BEATHR_SETTINGS_LINKEDIN, false);
    }

    /**
     * BEAT WRIST RISE
     **/
    public void setWristRiseDisplay(Context context, boolean isEnable) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(SP_BEATHR_SETTINGS_WRISTRISEDISPLAY, isEnable);
        editor.apply();
    }

    public boolean getWristRiseDisplay(Context context) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        return settings.getBoolean(SP_BEATHR_SETTINGS_WRISTRISEDISPLAY, false);
    }

    /**
     * Returns null when the device has never synced. Otherwise the stored text is converted by
     * DateTimeManager.convertStringToLocalDateTime.
     */
    public LocalDateTime getLastSyncDateTime(Context context, String address) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        // The address fills the %s in the key format. For example, address X reads the key
        // pro_last_sync_X, so each device keeps its own entry.
        String last_sync_string = settings.getString(String.format(SP_LAST_PRO_SYNC_FMT, address), null);

        if (last_sync_string == null) {
            return null;
        } else {
            return DateTimeManager.convertStringToLocalDateTime(last_sync_string);
        }
    }

    /**
     * Returns the stored text unchanged, or null when this device has none. The ternary returns
     * the same value in both branches.
     */
    public String getLastRunMateHealthSyncForDeviceWithAddress(Context context, String address) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);

        String lastSyncString = settings.getString(String.format(SP_LAST_RUNMATE_SYNC, address), null);

        return lastSyncString != null ? lastSyncString : null;
    }

    /**
     * Stores the caller's text as is under the per-address key. Its format is whatever the caller
     * passes; no parsing happens here.
     */
    public void setLastRunMateSyncForDeviceWithAddress(Context context, String address, String lastSync) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(String.format(SP_LAST_RUNMATE_SYNC, address), lastSync);
        editor.apply();
    }

    /**
     * Writes the Joda text form under the same per-address key that getLastSyncDateTime reads. A
     * null date-time throws NullPointerException at toString.
     */
    public void setLastSyncDatetime(Context context, String address, LocalDateTime localDateTime) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(String.format(SP_LAST_PRO_SYNC_FMT, address), localDateTime.toString());
        editor.apply();
    }

    /**
     * BEAT ANTI LOST ALARM
     **/
    public void setAntiLostAlarm(Context context, boolean isEnable) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(SP_BEATHR_SETTINGS_ANTILOSTALARM, isEnable);
        editor.apply();
    }

    public boolean getAntiLostAlarm(Context context) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        return settings.getBoolean(SP_BEATHR_SETTINGS_ANTILOSTALARM, false);
    }

    /**
     * BEAT VIBRATION STYLE
     **/
    public void setVibrationStyle(Context context, int vibrationType) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(SP_BEATHR_SETTINGS_VIBRATION_STYLE, vibrationType);
        editor.apply();
    }

    public int getVibrationStyle(Context context) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        // Defaults to 0 when no vibration style is stored.
        return settings.getInt(SP_BEATHR_SETTINGS_VIBRATION_STYLE, 0);
    }

    /**
     * Restores the steps goal to 10000 and turns off all eight notification toggles, wrist-rise
     * display and the anti-lost alarm. Vibration style and every other key keep their stored
     * values.
     */
    public void resetSettings(Context context) {
        setStepsGoal(context, 10000);
        setIncomingCalls(context, false);
        setSms(context, false);
        setWhatsapp(context, false);
        setFacebook(context, false);
        setTwitter(context, false);
        setFbMessenger(context, false);
        setInstagram(context, false);
        setLinkedin(context, false);
        setWristRiseDisplay(context, false);
        setAntiLostAlarm(context, false);
    }

    public void setBeatSwimGoalType(Context context, String goal) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(SP_BEATSWIM_GOAL_TYPE, goal);
        editor.apply();
    }

    public String getBeatSwimGoalType(Context context) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        // Defaults to the goal type "calorie" when none has been stored.
        return settings.getString(SP_BEATSWIM_GOAL_TYPE, "calorie");
    }

    /**
     * Applies the same rounding as setCaloriesGoal. For example, 180 becomes 150, and any value
     * below 100 becomes 50.
     */
    public void setBeatSwimCaloriesGoal(Context context, int value) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        int caloriesGoal = (int) (Math.floor((value / 50)) * 50);
        if (caloriesGoal < 50)
            caloriesGoal = 50;
        editor.putInt(SP_BEATSWIM_CALORIES_GOAL, caloriesGoal);
        editor.apply();
    }

    public int getBeatSwimCalorieGoal(Context context) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        // Returns 0 until a goal is stored. A stored goal written through setBeatSwimCaloriesGoal
        // is always at least 50.
        return settings.getInt(SP_BEATSWIM_CALORIES_GOAL, 0);
    }

    public void setBeatSwimCaloriesGoalProgress(Context context, int value) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(SP_BEATSWIM_CALORIES_GOAL_PROGRESS, value);
        editor.apply();
    }

    public int getBeatSwimCalorieGoalProgress(Context context) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        return settings.getInt(SP_BEATSWIM_CALORIES_GOAL_PROGRESS, 0);
    }

    /**
     * Unlike the calorie goal, time, strokes and pool size are stored exactly as passed, with no
     * rounding or minimum.
     */
    public void setBeatSwimTimeGoal(Context context, int value) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putInt(SP_BEATSWIM_TIME_GOAL, value);
        editor.apply();
    }

    public int getBeatSwimTimeGoal(Context context) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        return settings.getInt(SP_BEATSWIM_TIME_GOAL, 0);
    }

    public void setBeatSwimTimeGoalProgress(Context context, int value) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(SP_BEATSWIM_TIME_GOAL_PROGRESS, value);
        editor.apply();
    }

    public int getBeatSwimTimeGoalProgress(Context context) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        return settings.getInt(SP_BEATSWIM_TIME_GOAL_PROGRESS, 0);
    }

    public void setBeatSwimStrokesGoal(Context context, int value) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(SP_BEATSWIM_STROKES_GOAL, value);
        editor.apply();
    }

    public int getBeatSwimStrokesGoal(Context context) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        return settings.getInt(SP_BEATSWIM_STROKES_GOAL, 0);
    }

    public void setBeatSwimStrokesGoalProgress(Context context, int value) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(SP_BEATSWIM_STROKES_GOAL_PROGRESS, value);
        editor.apply();
    }

    public int getBeatSwimStrokesGoalProgress(Context context) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        return settings.getInt(SP_BEATSWIM_STROKES_GOAL_PROGRESS, 0);
    }

    public void setBeatSwimPoolSize(Context context, int value) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(SP_BEATSWIM_POOLSIZE, value);
        editor.apply();
    }

    public int getBeatSwimPoolSize(Context context) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        // The swim pool size and its progress both default to 0 when nothing is stored.
        return settings.getInt(SP_BEATSWIM_POOLSIZE, 0);
    }

    public void setBeatSwimPoolSizeProgress(Context context, int value) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(SP_BEATSWIM_POOLSIZE_PROGRESS, value);
        editor.apply();
    }

    public int getBeatSwimPoolSizeProgress(Context context) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        return settings.getInt(SP_BEATSWIM_POOLSIZE_PROGRESS, 0);
    }

    public void setBeatGpsSpeedEnabled(Context context, boolean isEnabled) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(SP_BEATGPS_SPEED_ENABLED, isEnabled);
        editor.apply();
    }

    public boolean getBeatGpsSpeedEnabled(Context context) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        return settings.getBoolean(SP_BEATGPS_SPEED_ENABLED, false);
    }

    public void setBeatGpsSpeedMin(Context context, float value) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putFloat(SP_BEATGPS_SPEED_MIN, value);
        editor.apply();
    }

    public float getBeatGpsSpeedMin(Context context) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        // The speed range defaults to 10 to 30. Neither setter checks that the minimum stays below
        // the maximum.
        return settings.getFloat(SP_BEATGPS_SPEED_MIN, 10f);
    }

    public void setBeatGpsSpeedMax(Context context, float value) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putFloat(SP_BEATGPS_SPEED_MAX, value);
        editor.apply();
    }

    public float getBeatGpsSpeedMax(Context context) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        return settings.getFloat(SP_BEATGPS_SPEED_MAX, 30f);
    }

    public void setBeatGpsHeartRateMin(Context context, int value) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(SP_BEATGPS_HEARTRATE_MIN, value);
        editor.apply();
    }

    public int getBeatGpsHeartRateMin(Context context) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        // The heart-rate alert range defaults to 60 to 160 bpm.
        return settings.getInt(SP_BEATGPS_HEARTRATE_MIN, 60);
    }

    public void setBeatGpsHeartRateMax(Context context, int value) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(SP_BEATGPS_HEARTRATE_MAX, value);
        editor.apply();
    }

    public int getBeatGpsHeartRateMax(Context context) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        return settings.getInt(SP_BEATGPS_HEARTRATE_MAX, 160);
    }

    public void setBeatGpsHeartRateEnabled(Context context, boolean isEnabled) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(SP_BEATGPS_HEARTRATE_ENABLED, isEnabled);
        editor.apply();
    }

    public boolean getBeatGpsHeartRateEnabled(Context context) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        return settings.getBoolean(SP_BEATGPS_HEARTRATE_ENABLED, false);
    }

    public void setBeatGpsLapDistanceEnabled(Context context, boolean isEnabled) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(SP_BEATGPS_LAPDISTANCE_ENABLED, isEnabled);
        editor.apply();
    }

    public boolean getBeatGpsLapDistanceEnabled(Context context) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        return settings.getBoolean(SP_BEATGPS_LAPDISTANCE_ENABLED, false);
    }

    public void setBeatGpsLapDistance(Context context, float value) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putFloat(SP_BEATGPS_LAPDISTANCE_METERS, value);
        editor.apply();
    }

    public float getBeatGpsLapDistance(Context context) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        // The lap distance defaults to 10000; the key name marks the value as metres.
        return settings.getFloat(SP_BEATGPS_LAPDISTANCE_METERS, 10000f);
    }

    public void setBeatGpsHourlyChimeEnabled(Context context, boolean isEnabled) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(SP_BEATGPS_HOURLYCHIME_ENABLED, isEnabled);
        editor.apply();
    }

    public boolean getBeatGpsHourlyChimeEnabled(Context context) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        return settings.getBoolean(SP_BEATGPS_HOURLYCHIME_ENABLED, false);
    }

    public void setBeatGpsSelectedActivity(Context context, int _activity) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(SP_BEATGPS_SELECTEDACTIVITY, _activity);
        editor.apply();
    }

    public int getBeatGpsSelectedActivity(Context context) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        // Defaults to activity 0 when nothing has been selected.
        return settings.getInt(SP_BEATGPS_SELECTEDACTIVITY, 0);
    }

    public void setBeatGpsPhoneAlertEnabled(Context context, boolean isEnabled) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(SP_BEATGPS_PHONEALERT_ENABLED, isEnabled);
        editor.apply();
    }

    public boolean getBeatGpsPhoneAlertEnabled(Context context) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        return settings.getBoolean(SP_BEATGPS_PHONEALERT_ENABLED, false);
    }

    public void setBeatGpsAlarmEnabled(Context context, boolean isEnabled) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(SP_BEATGPS_ALARM_ENABLED, isEnabled);
        editor.apply();
    }

    public boolean getBeatGpsAlarmEnabled(Context context) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        return settings.getBoolean(SP_BEATGPS_ALARM_ENABLED, false);
    }

    public void setBeatGpsAlarmHours(Context context, int hrs) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(SP_BEATGPS_ALARM_HOURS, hrs);
        editor.apply();
    }

    public int getBeatGpsAlarmHours(Context context) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        // The alarm time defaults to 8:00, stored as separate hour and minute ints.
        return settings.getInt(SP_BEATGPS_ALARM_HOURS, 8);
    }

    public void setBeatGpsAlarmMinutes(Context context, int mins) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(SP_BEATGPS_ALARM_MINUTES, mins);
        editor.apply();
    }

    public int getBeatGpsAlarmMinutes(Context context) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        return settings.getInt(SP_BEATGPS_ALARM_MINUTES, 0);
    }

    /**
     * Passes each alarm string saved for the device to the given function. The function's Boolean
     * result is ignored, and a device with no saved set produces no calls.
     */
    public void fetchAlarms(Context context, String deviceName, Func1<String, Boolean> function) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        // Returns null when saveAlarms has never run for this device name. The null check below
        // relies on that.
        Set<String> set = settings.getStringSet(ALARMS_SET + deviceName, null);
        if (set != null) {
            // A string set read from preferences has no guaranteed order, so the function must not
            // rely on the order in which alarms arrive.
            for (String membro : set) {
                function.call(membro);
            }
        }
    }

    /**
     * Replaces the whole set for this device name. Passing an empty set leaves an empty entry
     * rather than removing the key.
     */
    public void saveAlarms(Context context, String deviceName, Set<String> array) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putStringSet(ALARMS_SET + deviceName, array);
        editor.apply();
    }

    public void setDownsamplingArrayStaticMap(Context context, String value, int lap) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // The lap number is appended to the prefix, so lap 3 is stored under the prefix followed
        // by "3". Laps 1 and 12 produce different keys because the whole number is appended.
        editor.putString(SP_DOWNSAMPLING_ARRAY_STATIC_MAP + lap, value);
        editor.apply();
    }

    public String getDownsamplingArrayStaticMap(Context context, int lap) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        // Returns null when nothing has been cached for this lap. The same holds for the three
        // other downsampling getters.
        return settings.getString(SP_DOWNSAMPLING_ARRAY_STATIC_MAP + lap, null);
    }

    public void setDownsamplingArrayInteractiveMap(Context context, String value, int lap) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(SP_DOWNSAMPLING_ARRAY_INTERACTIVE_MAP + lap, value);
        editor.apply();
    }

    public String getDownsamplingArrayInteractiveMap(Context context, int lap) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        return settings.getString(SP_DOWNSAMPLING_ARRAY_INTERACTIVE_MAP + lap, null);
    }

    public void setDownsamplingArrayChartsSmall(Context context, String value, int lap) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(SP_DOWNSAMPLING_ARRAY_CHARTS_SMALL + lap, value);
        editor.apply();
    }

    public String getDownsamplingArrayChartsSmall(Context context, int lap) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        return settings.getString(SP_DOWNSAMPLING_ARRAY_CHARTS_SMALL + lap, null);
    }

    public void setDownsamplingArrayChartsLaps(Context context, String value, int lap) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(SP_DOWNSAMPLING_ARRAY_CHARTS_LAPS + lap, value);
        editor.apply();
    }

    public String getDownsamplingArrayChartsLaps(Context context, int lap) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        return settings.getString(SP_DOWNSAMPLING_ARRAY_CHARTS_LAPS + lap, null);
    }

    public void setMetricOverride(Context context, boolean value) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(SP_METRIC_OVERRIDE, value);
        editor.apply();
    }

    public boolean getMetricOverride(Context context) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        // Defaults to false when no metric override has been stored.
        return settings.getBoolean(SP_METRIC_OVERRIDE, false);
    }

    public void setConnectionGoogleFit(Context context, boolean value) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(GOOGLE_FIT_ACCESS_OK, value);
        editor.apply();
    }

    public boolean getGoogleFit(Context context) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        // Defaults to false until setConnectionGoogleFit stores true.
        return settings.getBoolean(GOOGLE_FIT_ACCESS_OK, false);
    }

    /**
     * Uses the application singleton rather than a Context argument. It therefore works without a
     * Context, but only once the application instance exists.
     */
    public boolean getNewPrivacy() {
        SharedPreferences sharedPreferences = GoLifeApplication.instance().getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(NEW_PRIVACY_ALREADY_SEEN, false);
    }

    /**
     * Returns the value read back after apply(). Because apply updates the in-memory copy first,
     * the result equals the value just written.
     */
    public boolean setNewPrivacy(boolean value) {
        SharedPreferences sharedPreferences = GoLifeApplication.instance().getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        if (null != sharedPreferences) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(NEW_PRIVACY_ALREADY_SEEN, value);
            editor.apply();
        }
        return sharedPreferences.getBoolean(NEW_PRIVACY_ALREADY_SEEN, false);
    }

    public void setUpdateTos122018(Context context, boolean value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        if (null != sharedPreferences) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(UPDATE_TOS_12_2018, value);
            editor.apply();
        }
    }

    public boolean getUpdateTos122018(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        // Defaults to false, as does the monitoring preference below.
        return sharedPreferences.getBoolean(UPDATE_TOS_12_2018, false);
    }

    public void setMonitoringPreference(Context context, boolean value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        if (null != sharedPreferences) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(SP_PROFILE_MONITORING, value);
            editor.apply();
        }
    }

    public boolean getMonitoringPreference(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(SP_PROFILE_MONITORING, false);
    }

    /**
     * Stores the workout preferences as unparsed text. getPreferencesOfAWorkout returns null when
     * nothing is stored.
     */
    public void setPreferencesOfAWorkout(Context context, String json_workouts) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        if (null != sharedPreferences) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(PREFERENCES_OF_A_WORKOUT, json_workouts);
            editor.apply();
        }
    }

    public String getPreferencesOfAWorkout(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        return sharedPreferences.getString(PREFERENCES_OF_A_WORKOUT, null);
    }

    public void setPreferencesSensorOfAWorkout(Context context, String json_sensor_workouts) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        if (null != sharedPreferences) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(PREFERENCES_SENSOR_OF_A_WORKOUT, json_sensor_workouts);
            editor.apply();
        }
    }

    public String getPreferencesSensorOfAWorkout(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        return sharedPreferences.getString(PREFERENCES_SENSOR_OF_A_WORKOUT, null);
    }

    public void setWorkoutTutorialShow(Context context, boolean tutorialisOn) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        if (null != sharedPreferences) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(SP_PROFILE_TUTORIAL_WORKOUT_SHOW, tutorialisOn);
            editor.apply();
        }
    }

    public boolean getWorkoutTutorialShow(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(SP_PROFILE_TUTORIAL_WORKOUT_SHOW, false);
    }

    /** RUNMATE */
    public void setRunmateFirmwareUpgrade(Context context, boolean value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        if (null != sharedPreferences) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(RUNMATE_FIRMWARE_UPGRADE, value);
            editor.apply();
        }
    }

    /**
     * Defaults to false until a firmware upgrade flag has been stored.
     */
    public boolean isRunmateFirmwareUpgrade(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(RUNMATE_FIRMWARE_UPGRADE, false);
    }

    public void setLastWeatherConditions(Context context, String jsonWeather) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        if (null != sharedPreferences) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(LAST_WEATHER_CONDITIONS, jsonWeather);
            editor.apply();
        }
    }

    public String getLastWeatherConditions(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        // Returns an empty string rather than null when no weather JSON is stored. The location
        // getter below does the same.
        return sharedPreferences.getString(LAST_WEATHER_CONDITIONS, "");
    }

    public void setLastLocationData(Context context, String jsonLocation) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        if (null != sharedPreferences) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(LAST_LOCATION_DATA, jsonLocation);
            editor.apply();
        }
    }

    public String getLastLocationData(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        return sharedPreferences.getString(LAST_LOCATION_DATA, "");
    }

    /**BEATVITAL*/
    private static final String SP_PROFILE_DEVICE_NAME = "onboarding_device_name";
    private static final String SP_ONBOARDING_SLEEP_SHOWED = "onboarding_sleep_showed";
    private static final String SP_ONBOARDING_SYNC_SHOWED = "onboarding_sync_showed";
    private static final String SP_ONBOARDING_WATER_SHOWED = "onboarding_water_showed";
    private static final String SP_ONBOARDING_FOOD_SHOWED = "onboarding_food_showed";
    private static final String SP_ONBOARDING_WORKOUT_SHOWED = "onboarding_workout_showed";

    private static final String SP_ONBOARDING_SLEEP_MUST_BE_SHOWN = "onboarding_sleep_must_be_shown";
    private static final String SP_ONBOARDING_SYNC_MUST_BE_SHOWN = "onboarding_sync_must_be_shown";
    private static final String SP_ONBOARDING_WATER_MUST_BE_SHOWN = "onboarding_water_must_be_shown";
    private static final String SP_ONBOARDING_FOOD_MUST_BE_SHOWN = "onboarding_food_must_be_shown";
    private static final String SP_ONBOARDING_WORKOUT_MUST_BE_SHOWN = "onboarding_workout_must_be_shown";
    private static final String SP_ONBOARDING_WATER_MILLISECONDS = "onboarding_water_milliseconds";
    private static final String SP_ONBOARDING_FOOD_MILLISECONDS = "onboarding_food_milliseconds";
    private static final String SP_ONBOARDING_WORKOUT_MILLISECONDS = "onboarding_workout_milliseconds";
    private static final String SP_AUTO_SYNC_ENABLED = "autosync_enabled";
    private static final String SP_PAYLOAD_SLEEP_VITAL_FIT = "payload_sleep_vital_fit";

    /**
     * This method and the rest below are static. They only need a Context, not a UserProfile
     * instance.
     */
    public static void setBraceletName(Context context, String braceletName) {

        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(SP_PROFILE_DEVICE_NAME, braceletName);
        editor.apply();
    }

    public static String getOnBoardingDeviceName(Context context) {

        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);

        // Returns an empty string when no device name is stored.
        return settings.getString(SP_PROFILE_DEVICE_NAME, "");
    }

    /**
     * Sets the "completed" flag. It is independent of the "should be shown" flag, so setting one
     * does not clear the other.
     */
    public static void setOnBoardingSleepCompleted(Context context, boolean onBoardingCompleted) {

        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(SP_ONBOARDING_SLEEP_SHOWED, onBoardingCompleted);
        editor.apply();
    }

    public static void setOnBoardingSyncCompleted(Context context, boolean onBoardingCompleted) {

        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(SP_ONBOARDING_SYNC_SHOWED, onBoardingCompleted);
        editor.apply();
    }

    public static void setOnBoardingWaterCompleted(Context context, boolean onBoardingCompleted) {

        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(SP_ONBOARDING_WATER_SHOWED, onBoardingCompleted);
        editor.apply();
    }

    public static void setOnBoardingFoodCompleted(Context context, boolean onBoardingCompleted) {

        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(SP_ONBOARDING_FOOD_SHOWED, onBoardingCompleted);
        editor.apply();
    }

    public static void setOnBoardingWorkoutCompleted(Context context, boolean onBoardingCompleted) {

        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(SP_ONBOARDING_WORKOUT_SHOWED, onBoardingCompleted);
        editor.apply();
    }

    /**
     * Sets the "should be shown" flag. Writing it leaves the completed flag for the same section
     * unchanged.
     */
    public static void setOnBoardingSleepShouldBeShown(Context context, boolean onBoardingShouldBeShown) {

        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(SP_ONBOARDING_SLEEP_MUST_BE_SHOWN, onBoardingShouldBeShown);
        editor.apply();
    }

    public static void setOnBoardingSyncShouldBeShown(Context context, boolean onBoardingShouldBeShown) {

        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(SP_ONBOARDING_SYNC_MUST_BE_SHOWN, onBoardingShouldBeShown);
        editor.apply();
    }

    public static void setOnBoardingWaterShouldBeShown(Context context, boolean onBoardingShouldBeShown) {

        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(SP_ONBOARDING_WATER_MUST_BE_SHOWN, onBoardingShouldBeShown);
        editor.apply();
    }

    public static void setOnBoardingFoodShouldBeShown(Context context, boolean onBoardingShouldBeShown) {

        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(SP_ONBOARDING_FOOD_MUST_BE_SHOWN, onBoardingShouldBeShown);
        editor.apply();
    }

    public static void setOnBoardingWorkoutShouldBeShown(Context context, boolean onBoardingShouldBeShown) {

        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(SP_ONBOARDING_WORKOUT_MUST_BE_SHOWN, onBoardingShouldBeShown);
        editor.apply();
    }

    public static boolean onBoardingSleepCompleted(Context context) {

        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        // Reports false until the matching setter has stored true. The same holds for the other
        // four completed flags.
        return settings.getBoolean(SP_ONBOARDING_SLEEP_SHOWED, false);
    }

    public static boolean onBoardingSyncCompleted(Context context) {

        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        return settings.getBoolean(SP_ONBOARDING_SYNC_SHOWED, false);
    }

    public static boolean onBoardingWaterCompleted(Context context) {

        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        return settings.getBoolean(SP_ONBOARDING_WATER_SHOWED, false);
    }

    public static boolean onBoardingFoodCompleted(Context context) {

        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        return settings.getBoolean(SP_ONBOARDING_FOOD_SHOWED, false);
    }

    public static boolean onBoardingWorkoutCompleted(Context context) {

        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        return settings.getBoolean(SP_ONBOARDING_WORKOUT_SHOWED, false);
    }

    public static boolean onBoardingSleepShouldBeShown(Context context) {

        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        // Reports false until the matching setter has stored true. The same holds for the other
        // four should-be-shown flags.
        return settings.getBoolean(SP_ONBOARDING_SLEEP_MUST_BE_SHOWN, false);
    }

    public static boolean onBoardingSyncShouldBeShown(Context context) {

        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        return settings.getBoolean(SP_ONBOARDING_SYNC_MUST_BE_SHOWN, false);
    }

    public static boolean onBoardingWaterShouldBeShown(Context context) {

        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        return settings.getBoolean(SP_ONBOARDING_WATER_MUST_BE_SHOWN, false);
    }

    public static boolean onBoardingFoodShouldBeShown(Context context) {

        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        return settings.getBoolean(SP_ONBOARDING_FOOD_MUST_BE_SHOWN, false);
    }

    public static boolean onBoardingWorkoutShouldBeShown(Context context) {

        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        return settings.getBoolean(SP_ONBOARDING_WORKOUT_MUST_BE_SHOWN, false);
    }

    /**
     * Stores a long, in milliseconds as the key name says. The getter returns 0 when nothing has
     * been stored.
     */
    public static void setOnBoardingWaterMilliseconds(Context context, long onBoardingWaterCompleted) {

        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(SP_ONBOARDING_WATER_MILLISECONDS, onBoardingWaterCompleted);
        editor.apply();
    }

    public static long getOnBoardingWaterMilliseconds(Context context) {

        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        return settings.getLong(SP_ONBOARDING_WATER_MILLISECONDS, 0);
    }

    public static void setOnBoardingFoodMilliseconds(Context context, long onBoardingFoodCompleted) {

        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(SP_ONBOARDING_FOOD_MILLISECONDS, onBoardingFoodCompleted);
        editor.apply();
    }

    public static long getOnBoardingFoodMilliseconds(Context context) {

        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        return settings.getLong(SP_ONBOARDING_FOOD_MILLISECONDS, 0);
    }

    public static void setOnBoardingWorkoutMilliseconds(Context context, long onBoardingFoodCompleted) {

        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(SP_ONBOARDING_WORKOUT_MILLISECONDS, onBoardingFoodCompleted);
        editor.apply();
    }

    public static long getOnBoardingWorkoutMilliseconds(Context context) {

        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        return settings.getLong(SP_ONBOARDING_WORKOUT_MILLISECONDS, 0);
    }

    /**
     * This flag is separate from SP_SETTINGS_SINCRONIZZAZIONE_AUTOMATICA. The two can disagree,
     * and this one defaults to false.
     */
    public static void setAutoSyncEnabled(Context context, boolean isAutoSyncEnabled) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(SP_AUTO_SYNC_ENABLED, isAutoSyncEnabled);
        editor.apply();
    }

    public static boolean isAutoSyncEnabled(Context context) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        return settings.getBoolean(SP_AUTO_SYNC_ENABLED, false);
    }

    /**
     * Stores the sleep payload as text. getBeatVitalSleepPayload returns an empty string when
     * nothing has been stored.
     */
    public static void setBeatVitalSleepPayload(Context context, String vitalSleepJson) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(SP_PAYLOAD_SLEEP_VITAL_FIT, vitalSleepJson);
        editor.apply();
    }

    public static String getBeatVitalSleepPayload(Context context) {
        SharedPreferences settings = context.getSharedPreferences(SP_INIT, Context.MODE_PRIVATE);
        return settings.getString(SP_PAYLOAD_SLEEP_VITAL_FIT, "");
    }


    /**
     * Derives default goals from the goal flags and fitness level. The workout goal gets a
     * duration, the calorie goal comes from that duration at a MET value, the sleep goal is reset
     * to 8:00, and the BMR goal comes from the current weight. Goals with a higher number win.
     */
    public void generateDefaultGoals() {

        // Uses the application context rather than a caller-supplied one. Every read and write
        // below therefore goes to the same preference file.
        Context context = GoLifeApplication.getContext();

        boolean objOne = getObiettivo1(context);
        boolean objTwo = getObiettivo2(context);
        boolean objThree = getObiettivo3(context);
        boolean objFour = getObiettivo4(context);
        boolean objFive = getObiettivo5(context);

        String fitnessLevel = getLivelloFitness(context);

        int duration = 0;
        float intensity = 0;
        // The goals are checked from five down to one, so the highest set goal decides the
        // outcome. With all flags at their true default, the goal-five branch wins.
        if (objFive) {
            // Goal five uses fixed values and has no switch, so the fitness level is not read on
            // this path.
            duration = 90;
            intensity = 12.0f;
        } else if (objFour) {
            duration = 75;
            // A level string that matches none of the three cases leaves the intensity at 0. The
            // calorie goal then ends up at the minimum of 50 set by setCaloriesGoal.
            switch (fitnessLevel) {
                case FITNESS_LEVEL_ONE:
                    intensity = 7.0f;
                    break;
                case FITNESS_LEVEL_TWO:
                    intensity = 8.0f;
                    break;
                case FITNESS_LEVEL_THREE:
                    intensity = 9.0f;
                    break;
            }
        } else if (objThree) {
            duration = 60;
            switch (fitnessLevel) {
                case FITNESS_LEVEL_ONE:
                    intensity = 5.5f;
                    break;
                case FITNESS_LEVEL_TWO:
                    intensity = 6.5f;
                    break;
                case FITNESS_LEVEL_THREE:
                    intensity = 8.0f;
                    break;
            }
        } else if (objTwo) {
            duration = 60;
            switch (fitnessLevel) {
                case FITNESS_LEVEL_ONE:
                    intensity = 5.0f;
                    break;
                case FITNESS_LEVEL_TWO:
                    intensity = 5.5f;
                    break;
                case FITNESS_LEVEL_THREE:
                    intensity = 6.0f;
                    break;
            }
        } else if (objOne) {
            duration = 40;
            switch (fitnessLevel) {
                case FITNESS_LEVEL_ONE:
                    intensity = 5.0f;
                    break;
                case FITNESS_LEVEL_TWO:
                    intensity = 5.5f;
                    break;
                case FITNESS_LEVEL_THREE:
                    intensity = 6.0f;
                    break;
            }
        }

        // The intensity is used directly as a MET value here, not through
        // caloriesForTimeWithIntensity. For example, 90 minutes at 12 METs for a 75 kg user with
        // mlPerKgMin of about 3.148 gives about 1500 kcal.
        int calories = (int) caloriesForTimeWithMets(duration, intensity);

        // Index 0 of the interval is stored as hours and index 1 as minutes. If every goal flag is
        // false, the duration of 0 is passed through.
        int[] interval = DateTimeManager.getTimeIntervalFromMinutes(duration);
        setWorkoutGoalHours(context, interval[0]);
        setWorkoutGoalMinutes(context, interval[1]);
        // The raw calories are rounded down to a multiple of 50 by the setter, so 1532 would be
        // stored as 1500.
        setCaloriesGoal(context, calories);
        setSleepGoalHours(context, 8);
        setSleepGoalMinutes(context, 0);
        // Stores the basal rate for the current weight as the BMR goal, the same value getBmrGoal
        // would use as its default.
        setBmrGoal(context, basalMetabolicRateWeight(getPeso(context)));
    }

    /**
     * Looks up the MET values of the workout currently chosen in SensorPod, then interpolates them
     * as the overload below does.
     */
    public double caloriesForTimeWithIntensity(int durationMinutes, float intensity) {
        WorkoutDescriptor workoutDescriptor = WorkoutDescriptor.getWorkoutDescriptor(SensorPod.instance().getWorkoutChosen().getAid());
        return caloriesForTimeWithIntensity(durationMinutes, intensity, workoutDescriptor);
    }

    /**
     * Looks up the workout by id, then delegates to the descriptor-based overload.
     */
    public double caloriesForTimeWithIntensity(int durationMinutes, float intensity, int workoutId) {
        WorkoutDescriptor workoutDescriptor = WorkoutDescriptor.getWorkoutDescriptor(workoutId);
        return caloriesForTimeWithIntensity(durationMinutes, intensity, workoutDescriptor);
    }

    /**
     * Maps an intensity in 0..1 onto the workout's low, mid and high MET values with two linear
     * segments. Values outside 0..1 leave mets at 0, which makes the result 0 calories.
     */
    public double caloriesForTimeWithIntensity(int durationMinutes, float intensity, WorkoutDescriptor workoutDescriptor) {
        //interpola i MET tra bassa, media e alta intensità (0 - 0.5 - 1)
        float mets = 0;

        // An intensity of exactly 0 gives the low MET value without interpolating.
        if (intensity == 0) {
            mets = workoutDescriptor.getLowIntensityMET();
        } else if (intensity > 0 && intensity <= 0.5) {
            // Lower half of the range. For example, with low 3 and mid 5, an intensity of 0.25
            // gives 3 + 2 * 0.5 = 4 METs.
            mets = workoutDescriptor.getLowIntensityMET() + (workoutDescriptor.getMidIntensityMET() - workoutDescriptor.getLowIntensityMET()) * (intensity / 0.5f);
        } else if (intensity <= 1) {
            // Upper half of the range. For example, with mid 5 and high 8, an intensity of 0.75
            // gives 5 + 3 * 0.5 = 6.5 METs.
            mets = workoutDescriptor.getMidIntensityMET() + (workoutDescriptor.getHighIntensityMET() - workoutDescriptor.getMidIntensityMET()) * ((intensity - 0.5f) / 0.5f);
        }


        return caloriesForTimeWithMets(durationMinutes, mets);

    }

    /**
     * Converts METs to kcal: METs times 3.5, divided by the user's basal oxygen figure from
     * mlPerKgMin, times the weight, scaled by minutes over 60 and floored. For example, 6 METs,
     * mlPerKgMin 3.148 and 75 kg give about 500.3, so an hour returns 500.
     */
    public double caloriesForTimeWithMets(int durationMinutes, double mets) {
        // getPeso may write the default weight of 75 if none is stored. mlPerKgMin below reads the
        // weight again independently.
        double weight = getPeso(GoLifeApplication.getContext());

        /*VR = mL O2/kg/min
          1 L O2 = 5 kcalorie

          Allora
          (Vr/3,5)     =     misura in MET*/
        double vr = (mets * (3.5 / mlPerKgMin()));

        //VT = VR * weight

        double vt = vr * weight;
        /*
         * tempo = minuti (60 = 1h)
         * peso = kg
         */
        return Math.floor(vt * (durationMinutes / 60f));
    }

    /**
     * Estimates kcal per hour at a heart rate. The rate is normalised between rest and maximum,
     * scaled by VO2max / 3.5 and the weight, and a 24th of the basal rate is added. If no VO2max
     * has been stored, only the basal share remains.
     */
    public int caloriesForHrPerHour(int hr) {

        Context context = GoLifeApplication.getContext();
        double peso = getPeso(context);
        int rest_hr = getRestHeartRate(context);
        // getMaxHeartRate rewrites the stored maximum from the birth date as a side effect, so
        // this call can change preferences.
        int max_hr = getMaxHeartRate(context);

        float vo2max = getVo2MaxEstimated(context);


        /**percentVo2Max= delta_HR_normalized
         * = (hr - rest_hr) / (max_hr - rest_hr)
         *
         * caloriesAggiuntive = (vo2max / 3.5) * peso * percentVo2Max
         */
        if (rest_hr <= 0)
            rest_hr = 60;

        // A heart rate below rest is raised to rest. The normalised share is then 0, and the
        // result is the basal share alone.
        if (hr < rest_hr)
            hr = rest_hr;

        // The cast makes this float division. For example, hr 130, rest 60 and max 190 give 70 /
        // 130 ≈ 0.538.
        float deltaNormalized = ((float) (hr - rest_hr) / (max_hr - rest_hr));

        double calorie_vo2max_confronto = (vo2max / 3.5f);

        // Continuing the example, a VO2max of 42.95 and 75 kg give 42.95 / 3.5 ≈ 12.27, and 12.27
        // * 75 * 0.538 ≈ 495.6 kcal.
        float caloriesAdded = (float) (calorie_vo2max_confronto * peso) * deltaNormalized;

        //aggiungo le bce per un'ora
        float basal_metabolic_rate_for_oneHourWithRestHeartRate = basalMetabolicRateWeight(peso) / 24f;

        // Adding a basal rate of 1796 / 24 ≈ 74.8 gives about 570.4, which the cast truncates to
        // 570.
        return (int) (caloriesAdded + basal_metabolic_rate_for_oneHourWithRestHeartRate);
    }

    /**
     * Converts the daily basal rate into millilitres of oxygen per kg per minute at rest. The rate
     * is divided by 1440 minutes and by 5 kcal per litre, then by the weight, then multiplied by
     * 1000.
     */
    private double mlPerKgMin() {

        Context context = GoLifeApplication.getContext();

        // A fresh instance reads the same preference file, so this weight equals the one getPeso
        // returns on this object.
        UserProfile userprofile = new UserProfile();
        double peso = userprofile.getPeso(context);

        //Calcolo quanti kcal brucio ogni min quando sono a riposo
        double kcalorie_minuto = basalMetabolicRateWeight(getPeso(context)) / (double) 1440;

        //Divido per 5 kcal per avere un quinto pari a un LITRO di O2
        kcalorie_minuto /= 5;

        //Trovo i MLITRI Per KG
        kcalorie_minuto /= peso;

        // For example, a BMR of 1700 at 75 kg gives 1700 / 1440 ≈ 1.181 kcal/min, /5 ≈ 0.236, /75
        // ≈ 0.00315, and ×1000 ≈ 3.148.
        kcalorie_minuto *= 1000;

        return kcalorie_minuto;
    }

    /**
     * Computes a daily basal rate from sex, height, age and the given weight with fixed per-sex
     * coefficients, rounded to the nearest int.
     */
    public int basalMetabolicRateWeight(double peso) {


        //Ricavo il sesso
        Context context = GoLifeApplication.getContext();
        String sex = getSesso(context);

        //Ricavo l'altezza
        int height = getAltezza(context);

        //Ricavo l'eta
        int age = DateTimeManager.getAgeFromBirthday(getDataDiNascita(context));

        // A stored sex other than the two exact gender strings leaves all four coefficients at 0,
        // so the method returns 0.
        double a = 0, b = 0, c = 0, d = 0;

        if (sex.equals(GENDER_MALE)) {
            a = 66.473;
            b = 5.0033;
            c = 13.7516;
            d = 6.755;
        } else if (sex.equals(GENDER_FEMALE)) {
            a = 655.0955;
            b = 1.8496;
            c = 9.5634;
            d = 4.7656;
        }

        // For example, a male of 180 cm, 75 kg and age 30 gives 66.473 + 900.594 + 1031.37 -
        // 202.65 ≈ 1795.8.
        double result = a + b * height + c * peso - d * age;

        // Math.round turns 1795.8 into 1796, and the cast narrows the long result to int.
        return (int) Math.round(result);
    }

    /******Fine Wellness*******/
    public boolean isMale(){
        Context context = GoLifeApplication.getContext();
        String gender = getSesso(context);
        if(gender.equals(GENDER_MALE))
            return true;
        return false;
    }

    /**
     * Derives the stride from height with a per-sex factor. For example, 180 cm gives round(74.7)
     * = 75 for a male and round(74.34) = 74 otherwise.
     */
    public int getStrideLengthCm() {
        Context context = GoLifeApplication.getContext();
        int height = getAltezza(context);

        if(isMale()){
            return Math.round(height * 0.415f);
        }else{
            return Math.round(height * 0.413f);
        }

    }

    /**
     * Returns 220 minus the age taken from the stored birth date. For example, age 30 gives 190.
     */
    private int maxHeartRate() {
        Context context = GoLifeApplication.getContext();
        int age = DateTimeManager.getAgeFromBirthday(getDataDiNascita(context));
        int bpm = 220 - age;
        return bpm;
    }

    /**
     * Logs the age, then returns 220 minus it. For example, 45 gives 175.
     */
    private int maxHeartRate(int age) {
        Timber.d("eta: %s", age);
        int bpm = 220 - age;
        return bpm;
    }

    /**
     * Picks the VO2max table for the stored sex and the row for the age, then returns the value
     * for the fitness level.
     */
    private float estimateVo2Max() {
        Context context = GoLifeApplication.getContext();

        int age = DateTimeManager.getAgeFromBirthday(getDataDiNascita(context));
        String level = getLivelloFitness(context);

        Vo2MaxDescriptor[] vo2MaxDescriptors;

        // Any sex string other than exactly GENDER_MALE selects the female table.
        if (getSesso(context).equals(GENDER_MALE)) {
            vo2MaxDescriptors = vo2MaxDescriptorMale;
        } else {
            vo2MaxDescriptors = vo2MaxDescriptorFemale;
        }

        Vo2MaxDescriptor vo2MaxDescriptor = null;

        for (Vo2MaxDescriptor v : vo2MaxDescriptors) {
            // The first row whose inclusive range contains the age wins. For example, age 39 falls
            // in the 30–39 row and age 40 in the next one.
            if (age >= v.getFromAge() && age <= v.getTillAge()) {
                vo2MaxDescriptor = v;
                break;
            }
        }

        // An age that matches no row, for example 10 or 130, uses the last row in the table.
        if (vo2MaxDescriptor == null)
            vo2MaxDescriptor = vo2MaxDescriptors[vo2MaxDescriptors.length - 1];

        //estende la seconda fascia d'età a partire da 13 anni
        vo2MaxDescriptors[1].setFromAge(13);
        float level_result = 0;

        //leggo il livello_fitness ricavato dall'utente
        switch (level == null ? FITNESS_LEVEL_ONE : level) {
            case FITNESS_LEVEL_ONE:
                level_result = vo2MaxDescriptor.getBeginner();
                break;
            case FITNESS_LEVEL_TWO:
                level_result = vo2MaxDescriptor.getRegular();
                break;
            case FITNESS_LEVEL_THREE:
                level_result = vo2MaxDescriptor.getPro();
                break;
            default:
                level_result = vo2MaxDescriptor.getBeginner();
                break;
        }

        return level_result;
    }

    /**
     * Builds six heart-rate zones over the reserve between rest and maximum, with bounds at 40,
     * 55, 70, 80, 90 and 100 percent. It returns them through an anonymous chart UserProfile that
     * looks zones up by index.
     */
    public bluetooth.grafici.charts.data.UserProfile getHeartRateZonesUserProfile(Context context) {

        int rest_hr = getRestHeartRate(context);
        // getMaxHeartRate rewrites the stored maximum from the birth date before the reserve is
        // computed.
        int max_hr = getMaxHeartRate(context);
        int delta_hr = max_hr - rest_hr;

        final ArrayList<float[]> zones = new ArrayList<>();
        // Each lower bound uses ceil and each upper bound uses floor. For rest 60 and max 187
        // (reserve 127), zone 0 runs 60–110 and zone 1 runs 111–129.
        zones.add(new float[]{rest_hr, rest_hr + (int) Math.floor(delta_hr * 0.4)});

        zones.add(new float[]{rest_hr + (int) Math.ceil(delta_hr * 0.4), rest_hr + (int) Math.floor(delta_hr * 0.55)});

        // Continuing the example, zone 2 runs 130–148, zone 3 runs 149–161, zone 4 runs 162–174
        // and zone 5 runs 175–187.
        zones.add(new float[]{rest_hr + (int) Math.ceil(delta_hr * 0.55), rest_hr + (int) Math.floor(delta_hr * 0.70)});

        zones.add(new float[]{rest_hr + (int) Math.ceil(delta_hr * 0.70), rest_hr + (int) Math.floor(delta_hr * 0.80)});

        zones.add(new float[]{rest_hr + (int) Math.ceil(delta_hr * 0.80), rest_hr + (int) Math.floor(delta_hr * 0.9)});

        zones.add(new float[]{rest_hr + (int) Math.ceil(delta_hr * 0.9), rest_hr + (int) Math.floor(delta_hr * 1.0)});

        bluetooth.grafici.charts.data.UserProfile userProfile = new bluetooth.grafici.charts.data.UserProfile() {
            @Override
            public int getHRZoneMinValue(int zone) {
                // Any index at or beyond the six zones returns 0 instead of throwing.
                if (zone >= zones.size())
                    return 0;
                return (int) zones.get(zone)[0];
            }

            @Override
            public int getHRZoneMaxValue(int zone) {
                // Returns the zone's upper bound, stored as a float but holding a whole number, so
                // the cast loses nothing.
                if (zone >= zones.size())
                    return 0;
                return (int) zones.get(zone)[1];
            }
        };

        return userProfile;
    }
}
