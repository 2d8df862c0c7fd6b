/*
 * Loads workout figures from the local database into WorkoutData objects so they can be compared:
 * the current exercise, the previous workout of the same type, and an average over workouts. The
 * constructor opens the DatabaseAdapter, and every query method depends on that open connection;
 * nothing here closes it. Each loader starts from an all-zero WorkoutData and fills it from the
 * first cursor row only. When no row exists, the current-exercise loader returns the zero object,
 * while the previous and average loaders return null. Each result is also kept in a field that is
 * overwritten on every call.
 */
package it.brilavik.golife.workoutcompleted;

import android.content.Context;
import android.database.Cursor;

import database.DatabaseAdapter;

import java.util.ArrayList;

public class CompareValueWorkout {

    private int activityId;
    private int exerciseId;
    private Context context;
    /**
     * These hold the last results of the matching loaders and are replaced on each call.
     */
    private WorkoutData workoutDataCurrent, workoutDataPrev, workoutDataAvarege;
    /**
     * Set only when getActivityExercise finds a row.
     */
    private int workoutCurrentActivity;
    ArrayList<WorkoutData.ComparisonResult> results = new ArrayList<WorkoutData.ComparisonResult>();

    /**
     * Built during field initialization, before the constructor body runs, so the open() call
     * below finds it ready.
     */
    private DatabaseAdapter mDatabaseHelper = new DatabaseAdapter(context);

    /**
     * Opens the database once per instance, so create the object before calling any loader.
     */
    public CompareValueWorkout(){
        mDatabaseHelper.open();
    }

    /**
     * Returns the stored figures for one exercise, or an all-zero object when the query gives no
     * row.
     */
    public WorkoutData getCurrentExercise(int exerciseId){
        Cursor cursor = mDatabaseHelper.getExercise(exerciseId);
        // Eighteen zeros, one per figure, so fields the cursor never sets stay at 0.
        workoutDataCurrent = new WorkoutData(0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0);

        if (cursor != null && cursor.moveToFirst()) {
            workoutDataCurrent.setCalories(cursor.getInt(cursor.getColumnIndex("calories")));
            // Duration is kept positive: a stored 0 or -5 is read as 1. Any stored value greater
            // than 0 is copied as is.
            if(!(cursor.getInt(cursor.getColumnIndex("duration")) > 0 )){
                workoutDataCurrent.setDuration(1);
            }
            else{
                workoutDataCurrent.setDuration(cursor.getInt(cursor.getColumnIndex("duration")));
            }
            workoutDataCurrent.setDistance(cursor.getFloat(cursor.getColumnIndex("distance")));
            workoutDataCurrent.setSpeed(cursor.getFloat(cursor.getColumnIndex("speed")));
            workoutDataCurrent.setMin_speed(cursor.getFloat(cursor.getColumnIndex("min_speed")));
            workoutDataCurrent.setMax_speed(cursor.getFloat(cursor.getColumnIndex("max_speed")));
            workoutDataCurrent.setAverage_hr(cursor.getFloat(cursor.getColumnIndex("average_hr")));
            workoutDataCurrent.setMin_hr(cursor.getFloat(cursor.getColumnIndex("min_hr")));
            workoutDataCurrent.setMax_hr(cursor.getFloat(cursor.getColumnIndex("max_hr")));
            workoutDataCurrent.setSkiprope_moves(cursor.getFloat(cursor.getColumnIndex("skiprope_moves")));
            workoutDataCurrent.setSkiprope_avg_rpm(cursor.getFloat(cursor.getColumnIndex("skiprope_avg_rpm")));
            workoutDataCurrent.setDumbbell_moves(cursor.getFloat(cursor.getColumnIndex("dumbbell_moves")));
            workoutDataCurrent.setCadence_crunk(cursor.getFloat(cursor.getColumnIndex("cadence_crunk")));
            workoutDataCurrent.setCadence_crunk_average(cursor.getFloat(cursor.getColumnIndex("cadence_crunk_average")));
            workoutDataCurrent.setElevation_gain(cursor.getFloat(cursor.getColumnIndex("elevation_gain")));
            workoutDataCurrent.setElevation_max(cursor.getFloat(cursor.getColumnIndex("elevation_max")));
            workoutDataCurrent.setElevation_min(cursor.getFloat(cursor.getColumnIndex("elevation_min")));
            workoutDataCurrent.setSteps(cursor.getInt(cursor.getColumnIndex("steps")));

            // The cursor is closed only on the path where a row was read.
            cursor.close();
        }

        return workoutDataCurrent;
    }

    /**
     * Returns the activity column of the exercise, or -1 when no row matches.
     */
    public int getActivityExercise(int exerciseId){
        Cursor cursor = mDatabaseHelper.getExercise(exerciseId);

        if (cursor != null && cursor.moveToFirst()) {
        workoutCurrentActivity = cursor.getInt(cursor.getColumnIndex("activity"));
            cursor.close();
            return workoutCurrentActivity;
        }
        return -1;
    }

    /**
     * Returns the previous workout of the given type, or null when there is none. Note that the
     * adapter takes the type first and the workout id second.
     */
    public WorkoutData getPreviousExe(int workoutId, int exerciseType){
        Cursor cursor = mDatabaseHelper.getDataPreviousWorkout(exerciseType, workoutId);
        workoutDataPrev = new WorkoutData(0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0);

        if (cursor != null && cursor.moveToFirst()) {
            workoutDataPrev.setCalories(cursor.getInt(cursor.getColumnIndex("calories")));
            // Unlike getCurrentExercise, duration is read as a float and not clamped, so a stored
            // 0 comes through as 0.
            workoutDataPrev.setDuration(cursor.getFloat(cursor.getColumnIndex("duration")));
            workoutDataPrev.setDistance(cursor.getFloat(cursor.getColumnIndex("distance")));
            workoutDataPrev.setSpeed(cursor.getFloat(cursor.getColumnIndex("speed")));
            workoutDataPrev.setMin_speed(cursor.getFloat(cursor.getColumnIndex("min_speed")));
            workoutDataPrev.setMax_speed(cursor.getFloat(cursor.getColumnIndex("max_speed")));
            workoutDataPrev.setAverage_hr(cursor.getFloat(cursor.getColumnIndex("average_hr")));
            workoutDataPrev.setMin_hr(cursor.getFloat(cursor.getColumnIndex("min_hr")));
            workoutDataPrev.setMax_hr(cursor.getFloat(cursor.getColumnIndex("max_hr")));
            workoutDataPrev.setSkiprope_moves(cursor.getFloat(cursor.getColumnIndex("skiprope_moves")));
            workoutDataPrev.setSkiprope_avg_rpm(cursor.getFloat(cursor.getColumnIndex("skiprope_avg_rpm")));
            workoutDataPrev.setDumbbell_moves(cursor.getFloat(cursor.getColumnIndex("dumbbell_moves")));
            workoutDataPrev.setCadence_crunk(cursor.getFloat(cursor.getColumnIndex("cadence_crunk")));
            workoutDataPrev.setCadence_crunk_average(cursor.getFloat(cursor.getColumnIndex("cadence_crunk_average")));
            workoutDataPrev.setElevation_gain(cursor.getFloat(cursor.getColumnIndex("elevation_gain")));
            workoutDataPrev.setElevation_max(cursor.getFloat(cursor.getColumnIndex("elevation_max")));
            workoutDataPrev.setElevation_min(cursor.getFloat(cursor.getColumnIndex("elevation_min")));
            workoutDataPrev.setSteps(cursor.getFloat(cursor.getColumnIndex("steps")));

            cursor.close();
            return workoutDataPrev;
        }
        return null;
    }


    /**
     * Returns averaged figures for the given type, or null when the query gives no row. The
     * columns are read by position, so the adapter's query must list them in exactly this order,
     * from calories at 0 to steps at 17.
     */
    public WorkoutData getAvgExercise(int workoutId, int exerciseType){
        Cursor cursor = mDatabaseHelper.getAvgWorkout(exerciseType, workoutId);
        workoutDataAvarege = new WorkoutData(0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0);

        if (cursor != null && cursor.moveToFirst()) {
            // Calories, duration and steps are read with getInt, so a fractional average is cut
            // down: an average of 42.7 calories becomes 42.
            workoutDataAvarege.setCalories(cursor.getInt(0));
            workoutDataAvarege.setDuration(cursor.getInt(1));
            workoutDataAvarege.setDistance(cursor.getFloat(2));
            workoutDataAvarege.setSpeed(cursor.getFloat(3));
            workoutDataAvarege.setMin_speed(cursor.getFloat(4));
            workoutDataAvarege.setMax_speed(cursor.getFloat(5));
            workoutDataAvarege.setAverage_hr(cursor.getFloat(6));
            workoutDataAvarege.setMin_hr(cursor.getFloat(7));
            workoutDataAvarege.setMax_hr(cursor.getFloat(8));
            workoutDataAvarege.setSkiprope_moves(cursor.getFloat(9));
            workoutDataAvarege.setSkiprope_avg_rpm(cursor.getFloat(10));
            workoutDataAvarege.setDumbbell_moves(cursor.getFloat(11));
            workoutDataAvarege.setCadence_crunk(cursor.getFloat(12));
            workoutDataAvarege.setCadence_crunk_average(cursor.getFloat(13));
            workoutDataAvarege.setElevation_gain(cursor.getFloat(14));
            workoutDataAvarege.setElevation_max(cursor.getFloat(15));
            workoutDataAvarege.setElevation_min(cursor.getFloat(16));
            workoutDataAvarege.setSteps(cursor.getInt(17));

            cursor.close();
            return workoutDataAvarege;
        }
        return null;
    }


}
