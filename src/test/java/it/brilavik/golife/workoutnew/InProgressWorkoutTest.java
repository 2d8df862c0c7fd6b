/*
 * Runs whole workouts through the in-progress screen under Robolectric, with a simulated BLE
 * heart-rate strap and GPS fixes fed to the shadow LocationManager. startRunFromHome picks Running
 * on a home screen and starts it. run moves the position north by step and advances the main
 * looper by the same seconds as the fix times. heartRate sends one strap notification. The tests
 * check the live panels, the speed state of SensorPod, the stored exercise and its tape, and the
 * saving of a run that a crash cut short. stop tears things down in order: pod, strap, activities,
 * then BLE settling and the crash handler.
 */
package it.brilavik.golife.workoutnew;

import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_NOTIFY;
import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_READ;
import static name.velmevik.ble.Utils.uuid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.view.ViewGroup;
import android.widget.ListView;

import database.DatabaseAdapter;

import host.ble.BlePeripheral;

import it.brilavik.golife.AppRun;
import it.brilavik.golife.R;
import it.brilavik.golife.hardware.GHardwareManager;
import it.brilavik.golife.main.CoreActivity;
import it.brilavik.golife.menu.UserProfile;
import it.brilavik.golife.workoutcompleted.CompletedWorkout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import utils.track.SensorState;
import utils.track_downsampling.TapeDownSampler;

@RunWith(RobolectricTestRunner.class)
public class InProgressWorkoutTest {

    /**
     * Kept so that stop can put it back, so a handler set during a test does not outlive that
     * test.
     */
    private final Thread.UncaughtExceptionHandler crashHandler = Thread.getDefaultUncaughtExceptionHandler();
    /**
     * The fix time and latitude are fields, so successive run calls carry on from where the last
     * one stopped.
     */
    private long time = System.currentTimeMillis();
    private double latitude = 45.47;
    /**
     * 0.0009° of latitude is about 100 m. The split test changes it to 0.00018°, about 20 m.
     */
    private double step = 0.0009;
    private BlePeripheral strap;
    /**
     * startRunFromHome sets this field. stop destroys it unconditionally, so every test has to
     * start a run.
     */
    private ActivityController<InProgressWorkout> workout;
    /**
     * Every home that is built is kept here so that stop can destroy it and release its scanner.
     */
    private final List<ActivityController<CoreActivity>> homes = new ArrayList<>();

    @Before
    public void metricProfile() {
        BlePeripheral.bluetoothOn(); // Bluetooth and location on
        AppRun.saveProfile();
        new UserProfile().setMetricOverride(AppRun.app(), true);
        AppRun.newDatabase();
    }

    @After
    public void stop() {
        SensorPod.instance().disconnectPod();
        if (strap != null) {
            strap.outOfRange();
            // Removing the pairing keeps the strap from carrying over into the next test.
            GHardwareManager.instance().unPairDevice(GHardwareManager.instance().deviceWithMac(strap.address));
        }
        workout.pause().stop().destroy();
        homes.forEach(home -> home.pause().stop().destroy()); // their scanner released
        // Lets pending BLE callbacks finish before the next test begins.
        BlePeripheral.settle();
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);
    }

    private CoreActivity home() {
        // setup takes the home through create, start and resume, and idling the looper then runs
        // what its start posted.
        homes.add(Robolectric.buildActivity(CoreActivity.class, new Intent(AppRun.app(), CoreActivity.class)).setup());
        ShadowLooper.idleMainLooper();
        return homes.get(homes.size() - 1).get();
    }

    /** A chest strap paired on the devices screen. */
    private void pairStrap() {
        // 0x180D and 0x2A37 are the standard Bluetooth Heart Rate service and measurement, and
        // 0x180F and 0x2A19 are the Battery service and level.
        strap = new BlePeripheral("66:00:00:00:00:01", "Heart Rate Sensor").characteristic(uuid(0x180D), uuid(0x2A37), PROPERTY_NOTIFY)
                .characteristic(uuid(0x180F), uuid(0x2A19), PROPERTY_READ | PROPERTY_NOTIFY);
        strap.setValue(uuid(0x2A19), (byte) 80);
        AppRun.pair(strap);
    }

    /** A run chosen in the sport list of the home and started with the play button, heart rate switched on if a strap is paired. */
    private InProgressWorkout startRunFromHome() {
        // SensorPod is a single shared instance, so any pod left from earlier is dropped before
        // the run starts.
        SensorPod.instance().disconnectPod();
        CoreActivity home = home();
        home.findViewById(R.id.core_activity_layout_selection_sport).performClick();
        ShadowLooper.idleMainLooper();
        ListView list = home.findViewById(R.id.view_selection_list);
        int position = 1;
        while (!"Running".equals(((WorkoutDescriptor) list.getItemAtPosition(position)).getTitle())) position++;
        list.setSelection(position);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // getChildAt counts from the first visible row, so the list position is turned into a
        // child index before the click.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
        home.findViewById(R.id.core_activity_btn_start_workout).performClick();
        workout = Robolectric.buildActivity(InProgressWorkout.class, AppRun.nextStarted()).setup();
        InProgressWorkout screen = workout.get();
        if (strap != null) {
            // Heart rate is switched on only when a strap has been paired; the GPS-only test
            // leaves it off.
            screen.findViewById(R.id.activity_interactive_in_progress_choose_device_switch_hr).performClick();
        }
        screen.findViewById(R.id.activity_interactive_in_progress_button_stop).performClick();
        BlePeripheral.settle(3000);
        return screen;
    }

    /** The phone's GPS reports fixes a step apart northwards (100 m), this many seconds apart, the altitude rising 2 m a fix. */
    private void run(int fixes, int seconds) {
        for (int i = 0; i < fixes; i++) {
            Location location = new Location(LocationManager.GPS_PROVIDER);
            // The latitude grows before it is used, so the first fix is already one step north of
            // the last position.
            location.setLatitude(latitude += step);
            location.setLongitude(9.18);
            // The altitude restarts at 120 m with each call, rising 2 m a fix within that call.
            location.setAltitude(120 + 2 * i);
            location.setAccuracy(5);
            // Casting seconds to a long before multiplying keeps the millisecond step from
            // overflowing an int.
            location.setTime(time += seconds * 1000L);
            location.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
            shadowOf((LocationManager) AppRun.app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
            // Advancing the main looper by the same interval keeps the app's clock in step with
            // the fix times.
            ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
        }
    }

    private void heartRate(int bpm) {
        // In the standard Heart Rate Measurement, flags of 0 mean that an 8-bit bpm value follows.
        strap.notification(uuid(0x2A37), (byte) 0, (byte) bpm);
        BlePeripheral.settle();
    }

    @Test
    public void aRunOnGpsAndAStrapIsPausedResumedAndStoppedIntoItsResult() throws Exception {
        pairStrap();
        InProgressWorkout screen = startRunFromHome();
        heartRate(120);
        // The strap reads 120 bpm throughout these six fixes.
        run(6, 30);
        Thread.sleep(1100); // the average heart rate counts whole seconds
        heartRate(150);
        List<String> panels = AppRun.texts(screen.findViewById(R.id.activity_interactive_in_progress_layout_3));
        panels.addAll(AppRun.texts(screen.findViewById(R.id.activity_interactive_in_progress_layout_4)));
        panels.addAll(AppRun.texts(screen.findViewById(R.id.activity_interactive_in_progress_layout_5)));
        // Six fixes leave five gaps of 100 m, so the distance is 0.50 km. 100 m every 30 s is 12
        // km/h, a pace of 5'00" a kilometre, which the screen shows rounded as 4'59".
        assertEquals(Arrays.asList("150", "bpm", "0.50", "km", "4'59\""), panels); // heart rate, distance, split pace

        ViewGroup buttons = screen.findViewById(R.id.activity_interactive_in_progress_layout_button);
        screen.findViewById(R.id.activity_interactive_in_progress_button_stop).performClick();
        // After stop, the last child of the button row holds resume at index 0 and stop at index
        // 1. The stop button needs a long click.
        ViewGroup resumeOrStop = (ViewGroup) buttons.getChildAt(buttons.getChildCount() - 1);
        resumeOrStop.getChildAt(0).performClick();
        // Five more fixes bring the stored distance to about 1.0 km.
        run(5, 30);
        heartRate(140);
        screen.findViewById(R.id.activity_interactive_in_progress_button_stop).performClick();
        resumeOrStop.getChildAt(1).performLongClick();
        // Two seconds of main-looper time let the workout be saved and the result screen be
        // started.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        Intent result = AppRun.nextStarted();
        assertEquals(CompletedWorkout.class.getName(), result.getComponent().getClassName());
        int id = result.getIntExtra("exerciseId", 0);
        DatabaseAdapter db = new DatabaseAdapter(AppRun.app()).open();
        try (Cursor exercise = db.getExercise(id)) {
            exercise.moveToFirst();
            // 25 is the activity id that Running is stored under, the same id the crash test
            // reads.
            assertEquals(25, exercise.getInt(exercise.getColumnIndex("activity")));
            assertEquals(1.0, exercise.getDouble(exercise.getColumnIndex("distance")), 0.01);
            // The maximum speed is the 12 km/h of 100 m in 30 s, and the heart rate ranges from
            // 120 to 150 (140 lies in between).
            assertEquals(12.0, exercise.getDouble(exercise.getColumnIndex("max_speed")), 0.1);
            assertEquals(Arrays.asList(1, 150, 120), Arrays.asList(exercise.getInt(exercise.getColumnIndex("has_hr")),
                    exercise.getInt(exercise.getColumnIndex("max_hr")), exercise.getInt(exercise.getColumnIndex("min_hr"))));
        }
        db.close();
        // One tape row for each of the 6 + 5 = 11 fixes.
        assertEquals(11, TapeDownSampler.readTape(id).size());
    }

    @Test
    public void theSplitIsTheSpeedOfTheLastKilometreAndTheCurrentSpeedOfTheLast30Seconds() {
        startRunFromHome();
        step = 0.00018; // 20 m
        // 51 fixes leave 50 gaps of 20 m, so 1 km covered at 20 m every 12 s, which is 6 km/h.
        run(51, 12); // 1 km at 6 km/h
        // 25 gaps of 20 m every 4 s give 500 m at 18 km/h.
        run(25, 4); // 500 m at 18 km/h
        SensorState state = SensorPod.instance().getActualSensorState();
        assertEquals(1500, state.gpsDistance.getMeters(), 2);
        // the split: the last 980 m (whole 20 m segments within 1 km) over the 376 s since their start
        assertEquals(9.4, state.gpsSplitSpeed.getKmsPerHour(), 0.1);
        // The last 30 s all fall within the fast part, so the current speed is exactly 18 km/h.
        assertEquals(18, state.gpsCurrentSpeed.getKmsPerHour(), 0.1);
        assertEquals(10, state.gpsGradient, 0.5); // 2 m up every 20 m
    }

    @Test // a workout left unsaved by a crash
    public void aRunCutShortByACrashIsSavedWhenTheHomeOpens() throws Exception {
        pairStrap();
        startRunFromHome();
        heartRate(110);
        run(4, 30);
        heartRate(160);
        run(2, 30);
        // Calls the process-wide handler as an uncaught exception would, without throwing, so the
        // test carries on afterwards.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException());

        // Opening a home is what saves the workout that the crash left unsaved.
        home();
        DatabaseAdapter db = new DatabaseAdapter(AppRun.app()).open();
        // The database is new, so the saved run is exercise 1.
        try (Cursor exercise = db.getExercise(1)) {
            exercise.moveToFirst();
            // Six fixes leave five gaps of 100 m, which is 0.5 km, and the heart rate ranges from
            // 110 to 160.
            assertEquals(0.5, exercise.getDouble(exercise.getColumnIndex("distance")), 0.01);
            assertEquals(Arrays.asList(25, 160, 110), Arrays.asList(exercise.getInt(exercise.getColumnIndex("activity")),
                    exercise.getInt(exercise.getColumnIndex("max_hr")), exercise.getInt(exercise.getColumnIndex("min_hr"))));
        }
        db.close();
        // One tape row for each of the six fixes.
        assertEquals(6, TapeDownSampler.readTape(1).size());
        // Once the workout is saved, the pending-workout key is cleared, so it is not saved a
        // second time.
        assertNull(AppRun.app().getSharedPreferences("it.brilavik.golife.shared_init", Context.MODE_PRIVATE).getString("key_workout_not_save", null));
    }
}
