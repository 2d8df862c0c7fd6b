/*
 * Builds and serves a fixed catalogue of 85 workout types. Each entry pairs a localized spinner
 * title and an English title with three MET values, flags for energy model, Borg scale, indoor or
 * outdoor use, sensors, accessories and distance or speed tracking, and a background drawable. The
 * catalogue is a static map keyed 1 to 85. getWorkoutDescriptor and allWorkouts fill it lazily
 * through initWorkouts, which reads strings and drawables via the application context. Every
 * lookup returns the same shared instance, so the public setters change what later callers see.
 * empty supplies a separate shared all-default descriptor, and WorkoutTitleComparator orders
 * descriptors by localized title.
 */
package it.brilavik.golife.workoutnew;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import it.brilavik.golife.GoLifeApplication;
import it.brilavik.golife.R;

import java.util.Comparator;
import java.util.HashMap;

/**
 * Instances are plain value holders with getters and setters, while the static members own the
 * catalogue and hand out the shared instances.
 */
public class WorkoutDescriptor {
    /**
     * Null until the first call to empty(), which then keeps this one instance for the life of the
     * process.
     */
    private static WorkoutDescriptor _emptyWorkout = null;
    /**
     * Null until the first getWorkoutDescriptor or allWorkouts call triggers initWorkouts. After
     * that it holds 85 entries, each keyed by the same number stored in that descriptor's aid.
     */
    private static HashMap<Integer, WorkoutDescriptor> _workoutDescriptors = null;
    
    /**
     * Returns the catalogue entry stored under key pos. For example, pos 25 gives the Running
     * descriptor with METs 6.0, 10.5 and 19.0.
     */
    public static WorkoutDescriptor getWorkoutDescriptor(int pos) {
        // Accepts only 1 through 85. Zero, negatives and values of 86 or more return null before
        // anything is loaded, so an out-of-range call never forces the map to be built. Every key
        // from 1 to 85 is filled, so any in-range pos yields a non-null descriptor.
        if (!(pos>0 && pos<86))
            return null;
    
        // Only the first access builds the whole map. Later calls reuse it, so resource strings
        // and drawables are read only once.
        if (_workoutDescriptors == null)
            initWorkouts();
        
        // HashMap compares Integer keys with equals, so this freshly boxed key matches the one
        // stored at load time.
        return _workoutDescriptors.get(new Integer(pos));
    
    }
    
    /**
     * Resolves strings and drawables through the application-wide context, so initWorkouts can run
     * from any caller without a context being passed in.
     */
    private static Resources getResources() {
        return GoLifeApplication.instance().getApplicationContext().getResources();
    }
    
    /**
     * Fills the catalogue with one descriptor per workout type. Each row passes, in order: the key
     * and aid (kept equal), the localized title, the English title, and low, mid and high MET.
     * Then come fourteen flags in constructor order: advancedEnergyConsumption, borgScale, inside,
     * outside, usesHr, usesPedometer, usesGps, usesAltimetry, hasDistance, hasSpeed, usesSkipRope,
     * usesDumbbell, usesBikemeter, usesSwimmeter. The drawable comes last.
     */
    private static void initWorkouts() {
        // Titles and drawables are resolved here once. They reflect the resource configuration
        // active at first load and are not refreshed if that configuration changes later.
        Resources r = getResources();
        
        // The map is assigned before it is filled. If a getString or getDrawable call throws
        // partway through, the field stays non-null but only partly filled, and later calls skip
        // initWorkouts because of the null check.
        _workoutDescriptors = new HashMap<Integer, WorkoutDescriptor>();
        // Worked row: Aerobics maps key 1 to METs 5.0, 7.0 and 7.3. Advanced energy, Borg scale,
        // inside and heart rate are true, and outside is false. Pedometer, GPS, altimetry,
        // distance and speed are false. Skip rope and dumbbell are true, and bikemeter and
        // swimmeter are false.
        _workoutDescriptors.put(new Integer(1), new WorkoutDescriptor(1, r.getString(R.string.workout_add_spinner_aerobics), "Aerobics", 5.0f, 7.0f, 7.3f, true, true, true, false, true, false,false,false,false,false,true,true,false,false,r.getDrawable(R.drawable.palestra)));
        // Weightlifting is a gym row with no distance or speed. Among its flags only borgScale,
        // inside and usesHr are true.
        _workoutDescriptors.put(new Integer(2), new WorkoutDescriptor(2, r.getString(R.string.workout_add_spinner_weightlifting), "Weightlifting", 3.5f, 5.0f, 6.0f, false, true, true, false, true, false,false,false,false,false,false,false,false,false,r.getDrawable(R.drawable.palestra)));
        _workoutDescriptors.put(new Integer(3), new WorkoutDescriptor(3, r.getString(R.string.workout_add_spinner_training), "Training", 4.0f, 4.0f, 4.0f, false, false, true, false, true, true,false,false,false,false,false,false,false,false,r.getDrawable(R.drawable.parquet)));
        _workoutDescriptors.put(new Integer(4), new WorkoutDescriptor(4, r.getString(R.string.workout_add_spinner_other), "Other", 4.0f, 5.0f, 6.0f, false, true, false, false, true, true,false,false,false,false,false,false,false,false,r.getDrawable(R.drawable.parquet)));
        // Climbing sets both inside and outside. It turns altimetry on while leaving GPS and heart
        // rate off, so these flags are independent of one another.
        _workoutDescriptors.put(new Integer(5), new WorkoutDescriptor(5, r.getString(R.string.workout_add_spinner_climbing), "Climbing", 5.0f, 7.5f, 8.0f, false, true, true, true, false, false,false,true,false,false,false,false,false,false,r.getDrawable(R.drawable.montagna_roccia)));
        _workoutDescriptors.put(new Integer(6), new WorkoutDescriptor(6, r.getString(R.string.workout_add_spinner_martial_arts), "Martial Arts", 5.3f, 7.65f, 10f, false, true, true, false, true, false,false,false,false,false,false,false,false,false,r.getDrawable(R.drawable.parquet)));
        // Back Country Skiing turns on GPS, altimetry, distance and speed together, but not the
        // pedometer.
        _workoutDescriptors.put(new Integer(7), new WorkoutDescriptor(7, r.getString(R.string.workout_add_spinner_back_country_skiing), "Back Country Skiing", 6.8f, 9f, 12.5f, true, true, false, true, true, false,true,true,true,true,false,false,false,false,r.getDrawable(R.drawable.neve_pista_da_sci)));
        _workoutDescriptors.put(new Integer(8), new WorkoutDescriptor(8, r.getString(R.string.workout_add_spinner_badminton), "Badminton", 5.5f, 6.25f, 7.0f, true, true, true, true, true, false,false,false,false,false,false,false,false,false,r.getDrawable(R.drawable.campo_da_tennis_badminton_volley)));
        _workoutDescriptors.put(new Integer(9), new WorkoutDescriptor(9, r.getString(R.string.workout_add_spinner_dancing), "Dancing", 3.0f, 4.5f, 6.0f, true, true, true, true, true, false,false,false,false,false,false,false,false,false, r.getDrawable(R.drawable.parquet)));
        // Baseball uses 5.0 for all three intensities, so whichever intensity is chosen gives the
        // same MET value.
        _workoutDescriptors.put(new Integer(10), new WorkoutDescriptor(10, r.getString(R.string.workout_add_spinner_baseball), "Baseball", 5.0f, 5.0f, 5.0f, false, false, false, true, true, false,false,false,false,false,false,false,false,false, r.getDrawable(R.drawable.erba_verde)));
        _workoutDescriptors.put(new Integer(11), new WorkoutDescriptor(11, r.getString(R.string.workout_add_spinner_beachvolley), "Beachvolley", 8.0f, 8.0f, 8.0f, true, true, false, true, true, false,false,false,false,false,false,false,false,false, r.getDrawable(R.drawable.mare_spiaggia)));
        _workoutDescriptors.put(new Integer(12), new WorkoutDescriptor(12, r.getString(R.string.workout_add_spinner_biathlon), "Biathlon", 13.5f, 13.5f, 13.5f, true, false, false, true, true, false, false, true,true,true,false,false,false,false,r.getDrawable(R.drawable.neve_pista_da_sci)));
        _workoutDescriptors.put(new Integer(13), new WorkoutDescriptor(13, r.getString(R.string.workout_add_spinner_bodybuilding), "Bodybuilding", 3.5f, 5.0f, 6.0f, false, true, true, false, false, false,false,false,false,false,false,false,false,false, r.getDrawable(R.drawable.palestra)));
        _workoutDescriptors.put(new Integer(14), new WorkoutDescriptor(14, r.getString(R.string.workout_add_spinner_bouldering), "Bouldering", 5.0f, 7.5f, 8.0f, false, true, true, true, true, false, false,false,false,false,false,false,false,false, r.getDrawable(R.drawable.montagna_roccia)));
        _workoutDescriptors.put(new Integer(15), new WorkoutDescriptor(15, r.getString(R.string.workout_add_spinner_bowling), "Bowling", 3.0f, 3.4f, 3.8f, false, true, true, false, true, false,false,false,false,false,false,false,false,false, r.getDrawable(R.drawable.parquet)));
        _workoutDescriptors.put(new Integer(16), new WorkoutDescriptor(16, r.getString(R.string.workout_add_spinner_boxe), "Boxe", 5.5f, 7.8f, 12.8f, true, true, true, false, true, false,false,false,false,false,true,true,false,false, r.getDrawable(R.drawable.palestra)));
        _workoutDescriptors.put(new Integer(17), new WorkoutDescriptor(17, r.getString(R.string.workout_add_spinner_football), "Football", 7.0f, 8.5f, 10.0f, true, true, true, true, true, true,false,false,false,false,false,false,false,false, r.getDrawable(R.drawable.campo_da_calcio_rugby)));
        // Walking is one of the rows with the pedometer on together with GPS, altimetry, distance
        // and speed.
        _workoutDescriptors.put(new Integer(18), new WorkoutDescriptor(18, r.getString(R.string.workout_add_spinner_walking), "Walking", 3.0f, 3.5f, 6.5f, true, true, false, true, true, true, true, true, true, true,false,false,false,false, r.getDrawable(R.drawable.strada)));
        _workoutDescriptors.put(new Integer(19), new WorkoutDescriptor(19, r.getString(R.string.workout_add_spinner_nordic_walking), "Nordic Walking", 4.8f, 6.8f, 9.5f, true, true, false, true, true, true, true, true, true, true,false,false,false,false, r.getDrawable(R.drawable.neve_pista_da_sci)));
        _workoutDescriptors.put(new Integer(20), new WorkoutDescriptor(20, r.getString(R.string.workout_add_spinner_canoing), "Canoing", 3.0f, 6.0f, 12.0f, true, true, false, true, true, false, true, false, true, true,false,false,false,false, r.getDrawable(R.drawable.lake_river)));
        _workoutDescriptors.put(new Integer(21), new WorkoutDescriptor(21, r.getString(R.string.workout_add_spinner_boating), "Boating", 3.0f, 8.0f, 13.0f, true, true, false, true, true, false, true, false, true,true,false,false,false,false, r.getDrawable(R.drawable.lake_river)));
        _workoutDescriptors.put(new Integer(22), new WorkoutDescriptor(22, r.getString(R.string.workout_add_spinner_cardio), "Cardio", 2.3f, 4.0f, 6.0f, true, true, true, true, true, false,false,false,false,false,false,false,false,false, r.getDrawable(R.drawable.palestra)));
        // Cycling sets the thirteenth flag, the bikemeter, which is read back through
        // isUsesCadence. It also has distance true but speed false.
        _workoutDescriptors.put(new Integer(23), new WorkoutDescriptor(23, r.getString(R.string.workout_add_spinner_cycling), "Cycling", 4.0f, 6.8f, 10.0f, true, true, false, true, true, false, true, false, true, false,false,false,true,false, r.getDrawable(R.drawable.strada)));
        // Road Cycling differs from Cycling only in the pedometer, altimetry and speed flags,
        // which are all true here.
        _workoutDescriptors.put(new Integer(24), new WorkoutDescriptor(24, r.getString(R.string.workout_add_spinner_road_cycling), "Road Cycling", 4.0f, 6.8f, 10.0f, true, true, false, true, true, true, true, true, true, true,false,false,true,false, r.getDrawable(R.drawable.strada)));
        _workoutDescriptors.put(new Integer(25), new WorkoutDescriptor(25, r.getString(R.string.workout_add_spinner_running), "Running", 6.0f, 10.5f, 19.0f, true, true, false, true, true, true, true, true, true, true,false,false,false,false, r.getDrawable(R.drawable.strada)));
        _workoutDescriptors.put(new Integer(26), new WorkoutDescriptor(26, r.getString(R.string.workout_add_spinner_crossfit), "Crossfit", 5.0f, 7.0f, 9.5f, true, true, true, false, true, false, false,false,false,false,false,false,false,false, r.getDrawable(R.drawable.palestra)));
        _workoutDescriptors.put(new Integer(27), new WorkoutDescriptor(27, r.getString(R.string.workout_add_spinner_curling), "Curling", 4.0f, 4.0f, 4.0f, false, true, true, false, false, false, false, false, false, false,false,false,false,false, r.getDrawable(R.drawable.ghiaccio_o_pista_di_pattinaggio)));
        _workoutDescriptors.put(new Integer(28), new WorkoutDescriptor(28, r.getString(R.string.workout_add_spinner_exercise_bike), "Exercise Bike", 6.8f, 8.8f, 11.0f, true, true, true, false, true, false, false, false, false, false,false,false,false,false,  r.getDrawable(R.drawable.palestra)));
        _workoutDescriptors.put(new Integer(29), new WorkoutDescriptor(29, r.getString(R.string.workout_add_spinner_dance), "Dance", 3.0f, 3.5f, 4.5f, true, true, true, false, true, false, false,false,false,false,false,false,false,false, r.getDrawable(R.drawable.parquet)));
        _workoutDescriptors.put(new Integer(30), new WorkoutDescriptor(30, r.getString(R.string.workout_add_spinner_elliptical_machine), "Elliptical Machine", 5.0f, 5.0f, 5.0f, true, true, true, false, true, false, false, false, false, false,false,false,false,false, r.getDrawable(R.drawable.palestra)));
        _workoutDescriptors.put(new Integer(31), new WorkoutDescriptor(31, r.getString(R.string.workout_add_spinner_horseback_riding), "Horseback Riding", 3.8f, 5.5f, 7.3f, false, false, true, true, true, false, false, false, false, false,false,false,false,false, r.getDrawable(R.drawable.sentiero)));
        _workoutDescriptors.put(new Integer(32), new WorkoutDescriptor(32, r.getString(R.string.workout_add_spinner_trekking), "Trekking", 5.3f, 6.5f, 8.0f, true, true, false, true, true, true, true, true, true, true,false,false,false,false, r.getDrawable(R.drawable.montagna_roccia)));
        _workoutDescriptors.put(new Integer(33), new WorkoutDescriptor(33, r.getString(R.string.workout_add_spinner_calisthenics), "Calisthenics", 2.8f, 3.8f, 8.0f, false, true, true, true, true, false,false,false,false,false,true,true,false,false, r.getDrawable(R.drawable.parquet)));
        _workoutDescriptors.put(new Integer(34), new WorkoutDescriptor(34, r.getString(R.string.workout_add_spinner_american_football), "American Football", 8.3f, 8.3f, 8.3f, false, false, false, true, true, true,false,false,false,false,false,false,false,false, r.getDrawable(R.drawable.campo_da_calcio_rugby)));
        _workoutDescriptors.put(new Integer(35), new WorkoutDescriptor(35, r.getString(R.string.workout_add_spinner_gymnastics), "Gymnastics", 3.8f, 3.8f, 3.8f, false, false, true, true, true, false,false,false,false,false,true,true,false,false, r.getDrawable(R.drawable.parquet)));
        _workoutDescriptors.put(new Integer(36), new WorkoutDescriptor(36, r.getString(R.string.workout_add_spinner_golf), "Golf", 4.8f, 4.8f, 4.8f, false, false, false, true, true, true, true, true, true, true,false,false,false,false, r.getDrawable(R.drawable.erba_verde)));
        _workoutDescriptors.put(new Integer(37), new WorkoutDescriptor(37, r.getString(R.string.workout_add_spinner_handbike), "Handbike", 4.5f, 6.0f, 8.5f, true, true, false, true, true, false, true, false, true, true, true,false,true,false, r.getDrawable(R.drawable.strada)));
        _workoutDescriptors.put(new Integer(38), new WorkoutDescriptor(38, r.getString(R.string.workout_add_spinner_ice_hockey), "Ice Hockey", 8.0f, 9.0f, 10.0f, true, true, true, true, true, false,false,false,false,false,false,false,false,false, r.getDrawable(R.drawable.ghiaccio_o_pista_di_pattinaggio)));
        _workoutDescriptors.put(new Integer(39), new WorkoutDescriptor(39, r.getString(R.string.workout_add_spinner_field_hockey), "Field Hockey", 7.8f, 7.8f, 7.8f, false, false, false, true, true, true, false, false, false, false,false,false,false,false, r.getDrawable(R.drawable.erba_verde)));
        _workoutDescriptors.put(new Integer(40), new WorkoutDescriptor(40, r.getString(R.string.workout_add_spinner_judo_and_martial_arts), "Judo and Martial Arts", 10f, 10f, 10f, false, false, true, false, true, false,false,false,false,false,false,false,false,false, r.getDrawable(R.drawable.parquet)));
        // Scuba Diving has outside as its only true flag, with no heart rate, and uses 12 for
        // every intensity.
        _workoutDescriptors.put(new Integer(41), new WorkoutDescriptor(41, r.getString(R.string.workout_add_spinner_scuba_diving), "Scuba Diving", 12f, 12f, 12f, false, false, false, true, false, false,false,false,false,false,false,false,false,false, r.getDrawable(R.drawable.fiume_lago_mare)));
        _workoutDescriptors.put(new Integer(42), new WorkoutDescriptor(42, r.getString(R.string.workout_add_spinner_kayaking), "Kayaking", 5.0f, 8.75f, 12.5f, true, true, false, true, true, false, true, false, true, true,false,false,false,false, r.getDrawable(R.drawable.lake_river)));
        _workoutDescriptors.put(new Integer(43), new WorkoutDescriptor(43, r.getString(R.string.workout_add_spinner_kite_surfing), "Kite Surfing", 11f, 11f, 11f, false, false, false, true, true, false, true, false, true, true,false,false,false,false, r.getDrawable(R.drawable.mare_spiaggia)));
        _workoutDescriptors.put(new Integer(44), new WorkoutDescriptor(44, r.getString(R.string.workout_add_spinner_lacrosse), "Lacrosse", 8f, 8f, 8f, false, false, false, true, true, true,false,false,false,false,false,false,false,false, r.getDrawable(R.drawable.erba_verde)));
        _workoutDescriptors.put(new Integer(45), new WorkoutDescriptor(45, r.getString(R.string.workout_add_spinner_motor_bike), "Motor Bike", 4.0f, 4.0f, 4.0f, false, false, false, true, true, false, true, false, true, true,false,false,false,false, r.getDrawable(R.drawable.strada)));
        _workoutDescriptors.put(new Integer(46), new WorkoutDescriptor(46, r.getString(R.string.workout_add_spinner_mountain_bike), "Mountain Bike", 8.5f, 8.5f, 8.5f, true, true, false, true, true, false, true, true, true, true,false,false,true,false, r.getDrawable(R.drawable.sentiero)));
        // Swimming sets the last flag, the swimmeter, and has no GPS, distance or speed.
        _workoutDescriptors.put(new Integer(47), new WorkoutDescriptor(47, r.getString(R.string.workout_add_spinner_swimming), "Swimming", 6.0f, 9.8f, 13.8f, true, true, true, true, true, false,false,false,false,false,false,false,false,true, r.getDrawable(R.drawable.fiume_lago_mare)));
        _workoutDescriptors.put(new Integer(48), new WorkoutDescriptor(48, r.getString(R.string.workout_add_spinner_orienteering), "Orienteering", 9f, 9f, 9f, true, true, false, true, true, true, true, true, true, true,false,false,false,false, r.getDrawable(R.drawable.sentiero)));
        _workoutDescriptors.put(new Integer(49), new WorkoutDescriptor(49, r.getString(R.string.workout_add_spinner_paddling), "Paddling", 4.8f, 6.0f, 8.5f, true, true, false, true, true, false,false,false,false,false,false,false,false,false, r.getDrawable(R.drawable.mare_spiaggia)));
        _workoutDescriptors.put(new Integer(50), new WorkoutDescriptor(50, r.getString(R.string.workout_add_spinner_basketball), "Basketball", 6.5f, 7.0f, 8.0f, true, true, true, false, true, true,false,false,false,false,false,false,false,false, r.getDrawable(R.drawable.campo_da_tennis_badminton_volley)));
        _workoutDescriptors.put(new Integer(51), new WorkoutDescriptor(51, r.getString(R.string.workout_add_spinner_handball), "Handball", 8.0f, 10.0f, 12.0f, true, true, true, false, true, true,false,false,false,false,false,false,false,false, r.getDrawable(R.drawable.campo_da_tennis_badminton_volley)));
        _workoutDescriptors.put(new Integer(52), new WorkoutDescriptor(52, r.getString(R.string.workout_add_spinner_volleyball), "Volleyball", 4.0f, 6.0f, 8.0f, true, true, true, true, true, false,false,false,false,false,false,false,false,false, r.getDrawable(R.drawable.campo_da_tennis_badminton_volley)));
        _workoutDescriptors.put(new Integer(53), new WorkoutDescriptor(53, r.getString(R.string.workout_add_spinner_paragliding), "Paragliding", 3.5f, 3.5f, 3.5f, false, false, false, true, true, false, true, false, true, true,false,false,false,false, r.getDrawable(R.drawable.montagna_roccia)));
        _workoutDescriptors.put(new Integer(54), new WorkoutDescriptor(54, r.getString(R.string.workout_add_spinner_ice_skating), "Ice Skating", 7f, 9f, 13f, true, true, true, true, true, false,false,false,false,false,false,false,false,false, r.getDrawable(R.drawable.ghiaccio_o_pista_di_pattinaggio)));
        _workoutDescriptors.put(new Integer(55), new WorkoutDescriptor(55, r.getString(R.string.workout_add_spinner_pilates), "Pilates", 3.0f, 3.0f, 3.0f, false, false, true, false, true, false, false, false, false, false,false,false,false,false, r.getDrawable(R.drawable.palestra)));
        _workoutDescriptors.put(new Integer(56), new WorkoutDescriptor(56, r.getString(R.string.workout_add_spinner_pole_dancing), "Pole Dancing", 3.8f, 3.8f, 3.8f, false, false, true, false, true, false, false, false, false, false,false,false,false,false, r.getDrawable(R.drawable.palestra)));
        _workoutDescriptors.put(new Integer(57), new WorkoutDescriptor(57, r.getString(R.string.workout_add_spinner_boxe_ring), "Boxe (ring)", 12f, 12f, 12f, true, false, true, false, true, false, false, false, false, false,false,false,false,false, r.getDrawable(R.drawable.palestra)));
        _workoutDescriptors.put(new Integer(58), new WorkoutDescriptor(58, r.getString(R.string.workout_add_spinner_rollerblades), "Rollerblades", 7f, 9.8f, 12.3f, true, true, true, true, true, false, true, false, true, true,false,false,false,false, r.getDrawable(R.drawable.strada)));
        _workoutDescriptors.put(new Integer(59), new WorkoutDescriptor(59, r.getString(R.string.workout_add_spinner_rugby), "Rugby", 8.3f, 8.3f, 8.3f, true, false, false, true, true, true, false, false, false,false,false,false,false,false, r.getDrawable(R.drawable.campo_da_calcio_rugby)));
        _workoutDescriptors.put(new Integer(60), new WorkoutDescriptor(60, r.getString(R.string.workout_add_spinner_fencing), "Fencing", 6.0f, 6.0f, 6.0f, true, false, true, false, true, true, false, false, false, false,false,false,false,false, r.getDrawable(R.drawable.parquet)));
        _workoutDescriptors.put(new Integer(61), new WorkoutDescriptor(61, r.getString(R.string.workout_add_spinner_downhill_ski), "Downhill Ski", 4.3f, 5.3f, 8.0f, false, true, false, true, true, false, true, true, true, true,false,false,false,false, r.getDrawable(R.drawable.neve_pista_da_sci)));
        _workoutDescriptors.put(new Integer(62), new WorkoutDescriptor(62, r.getString(R.string.workout_add_spinner_crosscountry_skiing), "Cross-country Skiing", 6.8f, 9f, 12.5f, true, true, false, true, true, false, true, true, true, true,false,false,false,false, r.getDrawable(R.drawable.neve_pista_da_sci)));
        _workoutDescriptors.put(new Integer(63), new WorkoutDescriptor(63, r.getString(R.string.workout_add_spinner_skateboard), "Skateboard", 5f, 5.5f, 6.0f, false, true, false, true, true, false,false,false,false,false,false,false,false,false, r.getDrawable(R.drawable.strada)));
        _workoutDescriptors.put(new Integer(64), new WorkoutDescriptor(64, r.getString(R.string.workout_add_spinner_bob), "Bob", 7f, 7f, 7f, false, true, false, true, false, false, true, true, true, true,false,false,false,false, r.getDrawable(R.drawable.ghiaccio_o_pista_di_pattinaggio)));
        _workoutDescriptors.put(new Integer(65), new WorkoutDescriptor(65, r.getString(R.string.workout_add_spinner_snowboarding), "Snowboarding", 4.3f, 5.3f, 8f, true, true, false, true, false, false, true, true, true, true,false,false,false,false, r.getDrawable(R.drawable.neve_pista_da_sci)));
        _workoutDescriptors.put(new Integer(66), new WorkoutDescriptor(66, r.getString(R.string.workout_add_spinner_spinning), "Spinning", 6.8f, 8.8f, 11.0f, true, true, true, false, true, false,false,false,false,false,false,false,false,false, r.getDrawable(R.drawable.palestra)));
        _workoutDescriptors.put(new Integer(67), new WorkoutDescriptor(67, r.getString(R.string.workout_add_spinner_squash), "Squash", 7.3f, 7.3f, 7.3f, true, false, true, false, true, true, false, false, false, false,false,false,false,false, r.getDrawable(R.drawable.parquet)));
        _workoutDescriptors.put(new Integer(68), new WorkoutDescriptor(68, r.getString(R.string.workout_add_spinner_standup), "Standup", 2.3f, 2.3f, 2.3f, false, false, true, true, true, false, false, false, false, false,false,false,false,false, r.getDrawable(R.drawable.parquet)));
        _workoutDescriptors.put(new Integer(69), new WorkoutDescriptor(69, r.getString(R.string.workout_add_spinner_step), "Step", 4.8f, 6.9f, 9.0f, true, true, true, false, true, false, false, false, false, false,false,false,false,false, r.getDrawable(R.drawable.palestra)));
        _workoutDescriptors.put(new Integer(70), new WorkoutDescriptor(70, r.getString(R.string.workout_add_spinner_stretching), "Stretching", 2.3f, 2.3f, 2.3f, false, false, true, true, false, false, false, false, false, false,false,false,false,false, r.getDrawable(R.drawable.palestra)));
        _workoutDescriptors.put(new Integer(71), new WorkoutDescriptor(71, r.getString(R.string.workout_add_spinner_surfing), "Surfing", 3.0f, 4.0f, 5.0f, false, true, false, true, false, false, false, false, false, false,false,false,false,false, r.getDrawable(R.drawable.mare_spiaggia)));
        _workoutDescriptors.put(new Integer(72), new WorkoutDescriptor(72, r.getString(R.string.workout_add_spinner_tabata), "Tabata", 5.0f, 7.0f, 8.0f, false, true, true, false, true, false, false, false, false, false,false,false,false,false, r.getDrawable(R.drawable.palestra)));
        _workoutDescriptors.put(new Integer(73), new WorkoutDescriptor(73, r.getString(R.string.workout_add_spinner_thai_chi), "Thai Chi", 4.0f, 4.0f, 4.0f, false, false, true, true, true, false, false, false, false, false,false,false,false,false, r.getDrawable(R.drawable.palestra)));
        _workoutDescriptors.put(new Integer(74), new WorkoutDescriptor(74, r.getString(R.string.workout_add_spinner_treadmill), "Treadmill", 9f, 9f, 9f, true, true, true, false, true, false, false, false, false, false,false,false,false,false, r.getDrawable(R.drawable.palestra)));
        _workoutDescriptors.put(new Integer(75), new WorkoutDescriptor(75, r.getString(R.string.workout_add_spinner_tennis), "Tennis", 5.0f, 7.3f, 8.0f, true, true, true, true, true, true, false, false, false, false,false,false,false,false, r.getDrawable(R.drawable.campo_da_tennis_badminton_volley)));
        _workoutDescriptors.put(new Integer(76), new WorkoutDescriptor(76, r.getString(R.string.workout_add_spinner_ping_pong), "Ping Pong", 4.0f, 4.0f, 4.0f, false, false, true, true, true, false, false, false, false,false,false,false,false,false, r.getDrawable(R.drawable.parquet)));
        _workoutDescriptors.put(new Integer(77), new WorkoutDescriptor(77, r.getString(R.string.workout_add_spinner_archery), "Archery", 3.5f, 3.5f, 3.5f, false, false, true, true, false, false, false,false,false,false,false,false,false,false, r.getDrawable(R.drawable.sentiero)));
        // Triathlon is the only row with both the bikemeter and swimmeter flags true, and it uses
        // 13.5 for every intensity.
        _workoutDescriptors.put(new Integer(78), new WorkoutDescriptor(78, r.getString(R.string.workout_add_spinner_triathlon), "Triathlon", 13.5f, 13.5f, 13.5f, true, true, false, true, true, true, true, true, true, true,false,false,true,true, r.getDrawable(R.drawable.sentiero)));
        _workoutDescriptors.put(new Integer(79), new WorkoutDescriptor(79, r.getString(R.string.workout_add_spinner_sailing), "Sailing", 2.5f, 3.0f, 4.5f, true, true, false, true, true, false, true, false, true, true,false,false,false,false, r.getDrawable(R.drawable.lake_river)));
        _workoutDescriptors.put(new Integer(80), new WorkoutDescriptor(80, r.getString(R.string.workout_add_spinner_wake_board), "Wake Board", 6.0f, 6.0f, 6.0f, false, false, false, true, false, false,false,false,false,false,false,false,false,false, r.getDrawable(R.drawable.mare_spiaggia)));
        _workoutDescriptors.put(new Integer(81), new WorkoutDescriptor(81, r.getString(R.string.workout_add_spinner_windsurf), "Windsurf", 5.0f, 11.0f, 13.5f, false, true, false, true, false, false, true, false, true, true,false,false,false,false, r.getDrawable(R.drawable.mare_spiaggia)));
        _workoutDescriptors.put(new Integer(82), new WorkoutDescriptor(82, r.getString(R.string.workout_add_spinner_yoga), "Yoga", 2.5f, 3.3f, 4.0f, false, true, true, true, true, false, false, false, false, false,false,false,false,false, r.getDrawable(R.drawable.parquet)));
        _workoutDescriptors.put(new Integer(83), new WorkoutDescriptor(83, r.getString(R.string.workout_add_spinner_zumba), "Zumba", 7.0f, 8.0f, 9.0f, true, true, true, true, true, false,false,false,false,false,false,false,false,false, r.getDrawable(R.drawable.parquet)));
        // E-Bike has exactly the same flags as Cycling. Only its METs are lower: 4.0, 5.0 and 6.0
        // against 4.0, 6.8 and 10.0.
        _workoutDescriptors.put(new Integer(84), new WorkoutDescriptor(84, r.getString(R.string.workout_add_spinner_ebike), "E-Bike", 4.0f, 5.0f, 6.0f, true, true, false, true, true, false, true, false, true,false,false,false,true,false, r.getDrawable(R.drawable.strada)));
        // This last row uses key 85, which matches the upper bound checked in
        // getWorkoutDescriptor. Adding a row with a higher key also needs that bound raised, or
        // the new entry can never be looked up by position.
        _workoutDescriptors.put(new Integer(85), new WorkoutDescriptor(85, r.getString(R.string.workout_add_spinner_sup), "SUP", 3.0f, 6.0f, 13.0f, false, true, false, true, false, false,true,false,true,true,false,false,false,false, r.getDrawable(R.drawable.mare_spiaggia)));
    }
    
    /**
     * Return a shared WorkoutDescriptor with null titles and no photo.
     * All behavioral configurations are set as false.
     */
    public static WorkoutDescriptor empty() {
        // Created on the first call only. It has aid 0 and all three METs at 0.0. It is never put
        // in the catalogue map, so allWorkouts never returns it.
        if (_emptyWorkout == null)
            _emptyWorkout = new WorkoutDescriptor();
        // The same instance is returned every time. A setter called on it changes the empty
        // descriptor for every other caller.
        return _emptyWorkout;
    }
    
    /**
     * Returns a new array on each call, but the array holds the shared descriptors. The order
     * follows HashMap iteration, not necessarily key or title order, so sort with
     * WorkoutTitleComparator when a title list is needed.
     */
    public static WorkoutDescriptor[] allWorkouts() {
        if (_workoutDescriptors == null)
            initWorkouts();
        
        // Passing a zero-length array makes toArray allocate a correctly sized array (85 elements)
        // with the WorkoutDescriptor element type.
        return _workoutDescriptors.values().toArray(new WorkoutDescriptor[0]);
    }
    
    /**
     * Numeric id of the workout type. The table keeps it equal to its map key, for example 47 for
     * Swimming.
     */
    private int aid;
    
    //spinner title
    private String title;
    
    //english title
    private String titleEnglish;
    
    //MET for different intensities
    private float lowIntensityMET;
    private float midIntensityMET;
    /**
     * In every table row low ≤ mid ≤ high, and all three are equal in rows such as Golf (4.8
     * each). The setters do not check this order.
     */
    private float highIntensityMET;
    
    /**
     * The seventh constructor argument and the first of the fourteen flags. It is true for Running
     * and Cycling and false for Weightlifting. This class only stores it.
     */
    private boolean                advancedEnergyConsumption;
    
    //Does it support the Borg scale?
    private boolean                borgScale;
    
    //Indoor / outdoor
    private boolean                 inside;
    /**
     * Both can be true at once, as for Climbing, Badminton and Dancing. Scuba Diving sets only
     * outside.
     */
    private boolean                 outside;
    
    //Supported devices
    private boolean                 usesHr;
    /**
     * The sixth constructor flag, right after usesHr. It is true for Walking and Running.
     */
    private boolean                 usesPedometer;
    /**
     * In the constructor these four accessory flags come after hasSpeed, not where they are
     * declared here. Table flag columns 11 to 14 therefore map to skip rope, dumbbell, bikemeter
     * and swimmeter.
     */
    private boolean                 usesSkipRope;
    private boolean                 usesDumbbell;
    /**
     * Read back through isUsesCadence. There is no separate cadence field.
     */
    private boolean                 usesBikemeter;
    private boolean                 usesSwimmeter;
    
    //Support for data from phone sensors
    private boolean                 usesGps;
    /**
     * Can be true while usesGps is false, as for Climbing.
     */
    private boolean                 usesAltimetry;
    
    //Some workouts like e.g. Weightlifting covers no distance
    private boolean 				hasDistance;
    /**
     * Can be false while hasDistance is true, as for Cycling.
     */
    private boolean 				hasSpeed;
    
    //Photo
    private Drawable photo;
    
    /**
     * Leaves every field at its Java default: aid 0, null titles and photo, 0.0 METs and all flags
     * false. empty() relies on this.
     */
    public WorkoutDescriptor(){};
    
    /**
     * The parameter order differs from the field declaration order. usesGps, usesAltimetry,
     * hasDistance and hasSpeed come before the four accessory flags, so positional table arguments
     * must follow this signature. No argument is checked, and null titles or a null drawable are
     * stored as given.
     */
    public WorkoutDescriptor( int aid, String title, String titleEnglish,
                                  float lowIntensityMET, float midIntensityMET,
                                  float highIntensityMET, boolean advancedEnergyConsumption, boolean borgScale,
                                  boolean inside, boolean outside,
                                  boolean usesHr, boolean usesPedometer, boolean usesGps, boolean usesAltimetry,
                                  boolean hasDistance, boolean hasSpeed, 
                                  boolean usesSkipRope, boolean usesDumbbell, boolean usesBikemeter, boolean usesSwimmeter, Drawable d ) {
        this.aid = aid;
        this.title = title;
        this.titleEnglish = titleEnglish;
        this.lowIntensityMET = lowIntensityMET;
        this.midIntensityMET = midIntensityMET;
        this.highIntensityMET = highIntensityMET;
        this.advancedEnergyConsumption = advancedEnergyConsumption;
        this.borgScale = borgScale;
        this.inside = inside;
        this.outside = outside;
        this.usesHr = usesHr;
        this.usesPedometer = usesPedometer;
        // Assignments follow field order rather than parameter order. Each parameter is stored
        // under its own name, so the reordering does not change any value.
        this.usesSkipRope = usesSkipRope;
        this.usesDumbbell = usesDumbbell;
        this.usesBikemeter = usesBikemeter;
        this.usesSwimmeter = usesSwimmeter;
        this.usesGps = usesGps;
        this.usesAltimetry = usesAltimetry;
        this.hasDistance = hasDistance;
        this.hasSpeed = hasSpeed;
        // The drawable is stored as given, with no copy made here.
        this.photo = d;
    }
   
    /**
     * Returns the stored Drawable object itself. Any change to its state is visible wherever this
     * descriptor is used.
     */
    public Drawable getPhoto() {
        return photo;
    }

    /**
     * Returns this so calls can be chained, unlike the other setters, which return void.
     */
    public WorkoutDescriptor setPhoto(Drawable photo) {
        this.photo = photo;
        return this;
    }

    /**
     * Equals the map key for catalogue entries and is 0 for empty().
     */
    public int getAid() {
        return aid;
    }

    /**
     * Changing it does not move the descriptor in the catalogue map. getWorkoutDescriptor still
     * finds it under its original key.
     */
    public void setAid(int aid) {
        this.aid = aid;
    }

    /**
     * The localized title resolved at first load. It is null for empty(), and
     * WorkoutTitleComparator cannot handle a null title.
     */
    public String getTitle() {
        return title;
    }

    /**
     * Set only by the constructor, since there is no setter. It stays as given in the table even
     * after setTitle.
     */
    public String getTitleEnglish() {
        return titleEnglish;
    }
    
    /**
     * Changes only the localized title. WorkoutTitleComparator uses the new value the next time it
     * sorts.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * For example 6.0 for Running and 2.3 for Stretching.
     */
    public float getLowIntensityMET() {
        return lowIntensityMET;
    }

    public void setLowIntensityMET(float lowIntensityMET) {
        this.lowIntensityMET = lowIntensityMET;
    }

    /**
     * For example 10.5 for Running. Rows with a single known value repeat it here.
     */
    public float getMidIntensityMET() {
        return midIntensityMET;
    }

    public void setMidIntensityMET(float midIntensityMET) {
        this.midIntensityMET = midIntensityMET;
    }

    /**
     * For example 19.0 for Running, the largest high value in the table.
     */
    public float getHighIntensityMET() {
        return highIntensityMET;
    }

    /**
     * Accepts any float, with no check against the mid or low values.
     */
    public void setHighIntensityMET(float highIntensityMET) {
        this.highIntensityMET = highIntensityMET;
    }

    /**
     * Fed by the first flag column of the table.
     */
    public boolean isAdvancedEnergyConsumption() {
        return advancedEnergyConsumption;
    }

    public void setAdvancedEnergyConsumption(boolean advancedEnergyConsumption) {
        this.advancedEnergyConsumption = advancedEnergyConsumption;
    }

    /**
     * Fed by the second flag column. It is true for most cardio rows and false for rows like
     * Pilates and Golf.
     */
    public boolean isBorgScale() {
        return borgScale;
    }

    public void setBorgScale(boolean borgScale) {
        this.borgScale = borgScale;
    }

    /**
     * Fed by the third flag column.
     */
    public boolean isInside() {
        return inside;
    }

    public void setInside(boolean inside) {
        this.inside = inside;
    }

    /**
     * Fed by the fourth flag column.
     */
    public boolean isOutside() {
        return outside;
    }

    public void setOutside(boolean outside) {
        this.outside = outside;
    }

    /**
     * Fed by the fifth flag column. It is false for Climbing, Bodybuilding, Scuba Diving and
     * several water rows.
     */
    public boolean isUsesHr() {
        return usesHr;
    }

    public void setUsesHr(boolean usesHr) {
        this.usesHr = usesHr;
    }

    /**
     * Fed by the sixth flag column.
     */
    public boolean isUsesPedometer() {
        return usesPedometer;
    }

    public void setUsesPedometer(boolean usesPedometer) {
        this.usesPedometer = usesPedometer;
    }

    /**
     * Fed by the eleventh flag column, which comes after hasSpeed in constructor order.
     */
    public boolean isUsesSkipRope() {
        return usesSkipRope;
    }

    public void setUsesSkipRope(boolean usesSkipRope) {
        this.usesSkipRope = usesSkipRope;
    }

    /**
     * Fed by the twelfth flag column.
     */
    public boolean isUsesDumbbell() {
        return usesDumbbell;
    }

    public void setUsesDumbbell(boolean usesDumbbell) {
        this.usesDumbbell = usesDumbbell;
    }

    /**
     * Reports the bikemeter flag from the thirteenth column. It is true for Cycling, Road Cycling,
     * Handbike, Mountain Bike, Triathlon and E-Bike.
     */
    public boolean isUsesCadence() {
        return usesBikemeter;
    }

    /**
     * Keeps the bikemeter name while the getter is isUsesCadence. Both touch the same field.
     */
    public void setUsesBikemeter(boolean usesBikemeter) {
        this.usesBikemeter = usesBikemeter;
    }

    /**
     * Fed by the fourteenth flag column. It is true only for Swimming and Triathlon.
     */
    public boolean isUsesSwimmeter() {
        return usesSwimmeter;
    }

    public void setUsesSwimmeter(boolean usesSwimmeter) {
        this.usesSwimmeter = usesSwimmeter;
    }

    /**
     * Fed by the seventh flag column.
     */
    public boolean isUsesGps() {
        return usesGps;
    }

    public void setUsesGps(boolean usesGps) {
        this.usesGps = usesGps;
    }

    /**
     * Fed by the eighth flag column.
     */
    public boolean isUsesAltimetry() {
        return usesAltimetry;
    }

    public void setUsesAltimetry(boolean usesAltimetry) {
        this.usesAltimetry = usesAltimetry;
    }

    /**
     * Fed by the ninth flag column.
     */
    public boolean isHasDistance() {
        return hasDistance;
    }

    public void setHasDistance(boolean hasDistance) {
        this.hasDistance = hasDistance;
    }

    /**
     * Fed by the tenth flag column.
     */
    public boolean isHasSpeed() {
        return hasSpeed;
    }

    public void setHasSpeed(boolean hasSpeed) {
        this.hasSpeed = hasSpeed;
    }
    
    /**
     * Orders by localized title, ignoring case by upper-casing both sides with the default locale,
     * so "yoga" and "Yoga" compare equal. Both descriptors need non-null titles, so the descriptor
     * from empty() must not be sorted with it.
     */
    public static Comparator<WorkoutDescriptor> WorkoutTitleComparator =new Comparator<WorkoutDescriptor>() {
        public int compare(WorkoutDescriptor lhs, WorkoutDescriptor rhs) {
            return lhs.getTitle().toUpperCase().compareTo(rhs.getTitle().toUpperCase());
        }
    };
}
