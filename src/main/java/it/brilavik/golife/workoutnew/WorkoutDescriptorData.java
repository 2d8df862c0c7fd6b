/*
 * Describes each metric a workout screen can show (label, unit, icon glyph, icon size and current
 * display text) and builds the static table of those metrics for a given WorkoutDescriptor.
 * getWorkoutData rebuilds the shared map on every call by running initWorkoutData, which pulls
 * localized strings through getR and adds entries only for the sensor groups the descriptor
 * reports using. Map keys equal each entry's idSensor, so WorkoutDataAdapter can compare a stored
 * id with getIdSensor. Entries 0, 1 and 24 are present for every descriptor.
 */
package it.brilavik.golife.workoutnew;

import android.content.res.Resources;

import it.brilavik.golife.GoLifeApplication;
import it.brilavik.golife.R;

import java.util.HashMap;

import utils.UnitLocale;

/**
 * All fields have setters, so valueSensor can be overwritten in place while the label, unit and
 * icon stay as built.
 */
public class WorkoutDescriptorData {
    /**
     * In the built table this equals the map key, from 0 to 24.
     */
    private int idSensor;
    private String nameSensor;
    private String valueUnit;
    private String icon;
    /**
     * Kept as a preformatted string, not a number; the table seeds it with a zero in the metric's
     * own format, such as 00:00:00 for time or 0'00'' for pace.
     */
    private String valueSensor;
    /**
     * The table uses 0 wherever icon is empty, which holds for ids 8 and 12 to 17.
     */
    private float iconSize;

    /**
     * Stores the arguments as given with no checks; the last argument becomes valueSensor, so the
     * parameter order differs from the field order.
     */
    public WorkoutDescriptorData(int idSensor, String nameSensor, String valueUnit, String icon, float iconSize, String value) {
        this.idSensor = idSensor;
        this.nameSensor = nameSensor;
        this.valueUnit = valueUnit;
        this.icon = icon;
        this.iconSize = iconSize;
        this.valueSensor = value;

    }

    public int getIdSensor() {
        return idSensor;
    }

    /**
     * Changing the id does not move the entry in the static map, so the map key and the id can
     * then disagree.
     */
    public void setIdSensor(int idSensor) {
        this.idSensor = idSensor;
    }

    public String getNameSensor() {
        return nameSensor;
    }

    public void setNameSensor(String nameSensor) {
        this.nameSensor = nameSensor;
    }

    public String getValueUnit() {
        return valueUnit;
    }

    public void setValueUnit(String valueUnit) {
        this.valueUnit = valueUnit;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getValueSensor() {
        return valueSensor;
    }

    public void setValueSensor(String valueSensor) {
        this.valueSensor = valueSensor;
    }

    public float getIconSize() {
        return iconSize;
    }

    public void setIconSize(float iconSize) {
        this.iconSize = iconSize;
    }

    /**
     * Shared by every caller; null until the first getWorkoutData call and replaced by a new map
     * on each later one.
     */
    private static HashMap<Integer, WorkoutDescriptorData> workoutDescriptorData;


    /**
     * Resolves strings through the application singleton instead of a passed Context, so the
     * application instance must already exist before the table is built.
     */
    private static Resources getR() {
        return GoLifeApplication.instance().getApplicationContext().getResources();
    }


    /**
     * Always allocates a fresh map, then adds groups in a fixed order: time and kcal, heart-rate
     * ids 2 to 5 when isUsesHr, GPS ids 6 to 18 when isUsesGps, skip rope 19 and 20, dumbbell 21,
     * cadence 22 and 23, and finally 24. For example, a descriptor using only heart rate yields
     * keys 0 to 5 and 24, seven entries.
     */
    private static void initWorkoutData(WorkoutDescriptor workoutDescriptor) {
        workoutDescriptorData = new HashMap<>();
        workoutDescriptorData.put(0, new WorkoutDescriptorData(0, getR().getString(R.string.bottom_bar_stats_time), "", getR().getString(R.string.iconic_font_ii_orologio), 22f, "00:00:00"));
        workoutDescriptorData.put(1, new WorkoutDescriptorData(1, getR().getString(R.string.workout_in_progress_kcal), getR().getString(R.string.workout_in_progress_kcal_unit), getR().getString(R.string.iconic_font_b_calories), 22f, "0"));
        if (workoutDescriptor.isUsesHr()) {
            workoutDescriptorData.put(2, new WorkoutDescriptorData(2, getR().getString(R.string.device_chest_strap_fc_attuale), getR().getString(R.string.workout_in_progress_bpm), getR().getString(R.string.iconic_font_1_cuore), 22f, "0"));
            workoutDescriptorData.put(3, new WorkoutDescriptorData(3, getR().getString(R.string.workout_in_progress_hr_avg), getR().getString(R.string.workout_in_progress_bpm), getR().getString(R.string.iconic_font_11_cuore_diviso), 20f, "0"));
            workoutDescriptorData.put(4, new WorkoutDescriptorData(4, getR().getString(R.string.workout_in_progress_hr_min), getR().getString(R.string.workout_in_progress_bpm), getR().getString(R.string.iconic_font_1_cuore), 16f, "0"));
            workoutDescriptorData.put(5, new WorkoutDescriptorData(5, getR().getString(R.string.workout_in_progress_hr_max), getR().getString(R.string.workout_in_progress_bpm), getR().getString(R.string.iconic_font_ii_orologio), 22f, "0"));

        }
        if (workoutDescriptor.isUsesGps()) {
            // UnitLocale.isMetric(null) is evaluated for each of ids 6 to 11 and picks the metric
            // string (km/h, or km for id 7) when true and the mph string otherwise.
            workoutDescriptorData.put(6, new WorkoutDescriptorData(6, getR().getString(R.string.workout_in_progress_speed), UnitLocale.isMetric(null) ? getR().getString(R.string.workout_in_progress_kmh) : getR().getString(R.string.workout_in_progress_mph), getR().getString(R.string.iconic_font_kk_corsa), 22f, "0,0"));
            workoutDescriptorData.put(7, new WorkoutDescriptorData(7, getR().getString(R.string.workout_in_progress_distance), UnitLocale.isMetric(null) ? getR().getString(R.string.workout_in_progress_km) : getR().getString(R.string.workout_in_progress_mph), getR().getString(R.string.iconic_font_jj_distance), 22f, "0,0"));
            workoutDescriptorData.put(8, new WorkoutDescriptorData(8, getR().getString(R.string.workout_in_progress_split), UnitLocale.isMetric(null) ? getR().getString(R.string.workout_in_progress_kmh) : getR().getString(R.string.workout_in_progress_mph), "", 0f, "0'00''"));
            workoutDescriptorData.put(9, new WorkoutDescriptorData(9, getR().getString(R.string.workout_in_progress_average_speed), UnitLocale.isMetric(null) ? getR().getString(R.string.workout_in_progress_kmh) : getR().getString(R.string.workout_in_progress_mph), getR().getString(R.string.iconic_font_kk_corsa), 20f, "0,0"));
            workoutDescriptorData.put(10, new WorkoutDescriptorData(10, getR().getString(R.string.workout_in_progress_min_speed), UnitLocale.isMetric(null) ? getR().getString(R.string.workout_in_progress_kmh) : getR().getString(R.string.workout_in_progress_mph), getR().getString(R.string.iconic_font_kk_corsa), 16f, "0,0"));
            workoutDescriptorData.put(11, new WorkoutDescriptorData(11, getR().getString(R.string.workout_in_progress_max_speed), UnitLocale.isMetric(null) ? getR().getString(R.string.workout_in_progress_kmh) : getR().getString(R.string.workout_in_progress_mph), getR().getString(R.string.iconic_font_kk_corsa), 22f, "0,0"));
            // Ids 12 to 16 carry no unit and no icon, only a pace-style starting value.
            workoutDescriptorData.put(12, new WorkoutDescriptorData(12, getR().getString(R.string.workout_in_progress_split_speed), "", "", 0f, "0'00''"));
            workoutDescriptorData.put(13, new WorkoutDescriptorData(13, getR().getString(R.string.workout_in_progress_split_pace), "", "", 0f, "0'00''"));
            workoutDescriptorData.put(14, new WorkoutDescriptorData(14, getR().getString(R.string.workout_in_progress_average_pace), "", "", 0f, "0'00''"));
            workoutDescriptorData.put(15, new WorkoutDescriptorData(15, getR().getString(R.string.workout_in_progress_min_pace), "", "", 0f, "0'00''"));
            workoutDescriptorData.put(16, new WorkoutDescriptorData(16, getR().getString(R.string.workout_in_progress_max_pace), "", "", 0f, "0'00''"));
            workoutDescriptorData.put(17, new WorkoutDescriptorData(17, getR().getString(R.string.workout_in_progress_alt), getR().getString(R.string.workout_in_progress_m), "", 0f, "0,0"));
            workoutDescriptorData.put(18, new WorkoutDescriptorData(18, getR().getString(R.string.workout_in_progress_el_gain), getR().getString(R.string.workout_in_progress_m), getR().getString(R.string.iconic_font_8_elevation_gain), 22f, "0'00''"));
        }
        if (workoutDescriptor.isUsesSkipRope()) {
            workoutDescriptorData.put(19, new WorkoutDescriptorData(19, getR().getString(R.string.workout_in_progress_skiprope_jump), "", getR().getString(R.string.iconic_font_oo_step), 22f, "0"));
            workoutDescriptorData.put(20, new WorkoutDescriptorData(20, getR().getString(R.string.workout_in_progress_speed), getR().getString(R.string.workout_in_progress_rpm), getR().getString(R.string.iconic_font_oo_step), 22f, "0"));
        }
        if (workoutDescriptor.isUsesDumbbell()) {
            workoutDescriptorData.put(21, new WorkoutDescriptorData(21, getR().getString(R.string.workout_in_progress_dumbbells_moves), "", getR().getString(R.string.iconic_font_nn_pesi), 22f, "0"));
        }
        if (workoutDescriptor.isUsesCadence()) {
            workoutDescriptorData.put(22, new WorkoutDescriptorData(22, getR().getString(R.string.workout_in_progress_crunk), getR().getString(R.string.workout_in_progress_rpm), getR().getString(R.string.iconic_font_7_rotazione_pedali), 22f, "0"));
            workoutDescriptorData.put(23, new WorkoutDescriptorData(23, getR().getString(R.string.workout_in_progress_wheel), getR().getString(R.string.workout_in_progress_rpm), getR().getString(R.string.iconic_font_7_rotazione_pedali), 22f, "0"));
        }
        // Added unconditionally as the last entry with "--" as its value, so every table contains
        // id 24 whatever flags the descriptor has.
        workoutDescriptorData.put(24, new WorkoutDescriptorData(24,getR().getString(R.string.workout_in_progress_empty), "", getR().getString(R.string.iconic_font_plus_bold), 22f, "--"));
    }

    /**
     * Rebuilds on every call instead of caching, because the contents depend on the descriptor
     * argument. When a table already exists it is cleared first and initWorkoutData then assigns a
     * new map, so a map returned by an earlier call ends up empty while this call returns a
     * different instance.
     */
    public static HashMap<Integer, WorkoutDescriptorData> getWorkoutData(WorkoutDescriptor workoutDescriptor){
        if (workoutDescriptorData == null)
            initWorkoutData(workoutDescriptor);
        else {
            workoutDescriptorData.clear();
            initWorkoutData(workoutDescriptor);
        }
        return  workoutDescriptorData;
    }
}
