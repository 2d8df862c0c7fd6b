package it.brilavik.golife;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import database.DatabaseAdapter;
import database.DatabaseHelper;

import it.brilavik.golife.firstaccess.UserModel;
import it.brilavik.golife.main.CoreActivity;
import it.brilavik.golife.menu.UserProfile;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** What the tests do as a user does: a saved profile, and the screens the app starts. */
public final class AppRun {

    /**
     * Static helpers only; never instantiated.
     */
    private AppRun() {
    }

    public static GoLifeApplication app() {
        // The test application is the app's own GoLifeApplication; the cast fails if the manifest
        // names another.
        return (GoLifeApplication) RuntimeEnvironment.getApplication();
    }

    /** The profile that first access saves (ContrattoActivity): a 35-year-old woman, 168 cm, 60 kg, regular level. */
    public static void saveProfile() {
        // Born exactly 35 years before today, so the age is 35 on any run date.
        UserModel.getInstance().setNome("Anna").setDataDiNascita(LocalDate.now().minusYears(35)).setSesso("Female")
                .setPeso(60).setAltezza(168).setLivelloFitness("Regular").setObiettivo1(true).saveSharePreferences(app());
        // Cleared after the profile is saved, in the order first access leaves them.
        new UserProfile().setPrimoAvvio(app(), false);
    }

    /** The next activity the app started, or null. */
    public static Intent nextStarted() {
        // Each call consumes the intent it returns, so a second call gives the one after it.
        return shadowOf(app()).getNextStartedActivity();
    }

    /** Opens the screen an intent names, as Android would, and lets its queued work run. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) {
        try {
            // The intent must name its component explicitly; an implicit intent has none and fails
            // here.
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            // setup() takes the activity through create, start and resume, so its views exist when
            // it is returned.
            T activity = Robolectric.buildActivity(type, intent).setup().get();
            // Work the screen posted while resuming runs now, not at the first assertion.
            ShadowLooper.idleMainLooper();
            return activity;
        } catch (ClassNotFoundException e) {
            // Unknown class names surface as a plain argument error.
            throw new IllegalArgumentException(e);
        }
    }

    /** The app's database file, closed and deleted: DatabaseHelper outlives a test and keeps its file. */
    public static File noDatabase() {
        DatabaseHelper helper = DatabaseHelper.instance();
        // Opening for writing creates the file if needed, so the path is known even on a first
        // run.
        File file = new File(helper.getWritableDatabase().getPath());
        // Closed before the delete, so the helper's next open creates a new empty file instead of
        // keeping a handle on the deleted one.
        helper.close();
        SQLiteDatabase.deleteDatabase(file);
        return file;
    }

    /** A new empty database, opened for writing as the app does. */
    public static DatabaseAdapter newDatabase() {
        // Deleted first, so no rows from an earlier test remain.
        noDatabase();
        return new DatabaseAdapter(app()).open();
    }

    /** The home, opened with the intent MainActivity builds for a saved profile. */
    public static CoreActivity home() {
        return open(new Intent(app(), CoreActivity.class));
    }

    /**
     * A day as the app stores it: 8000 steps from a tracker, 7:30 h of sleep until 7:00, 1.5 l of water, a 45 min run recorded at 18:30
     * (400 kcal), a 30 min ride added by hand (200 kcal), a 500 kcal lunch of 200 g (60 g carbohydrates, 20 g protein, 15 g fat),
     * a 61.5 kg weighing. Returns the run's exercise id. Save the profile first: a new day takes its goals from it.
     */
    public static int aDay(DatabaseAdapter db, LocalDate day) {
        Date date = day.toDate();
        // The day's row is created first; every update below goes to this serial.
        int serial = db.getSerialForDateCreateIfNeeded(date);
        db.updatePedometerStats(date, 8000, 6000, 300, 50, 0, 0, Collections.emptyList());
        LocalDateTime woke = day.toLocalDateTime(new LocalTime(7, 0));
        // 450 min back from 7:00 is 23:30 the evening before: 7:30 h of sleep.
        db.updateDayWithSleep(serial, woke.minusMinutes(450).toString(), woke.toString(), 450);
        db.updateDayWaterDrank(serial, 1500);
        int run = (int) db.createCompleteExercise(serial, 1, day.toLocalDateTime(new LocalTime(18, 30)).toString(), 25, 45, 400, null,
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, null);
        // Each exercise adds its minutes and kcal to the day by hand: 45 + 30 = 75 min and 400 +
        // 200 = 600 kcal in total.
        db.updateDayWithExerciseInfos(serial, 45, 400);
        db.insertExerciseAddWorkout(serial, 0, day.toLocalDateTime(new LocalTime(12, 0)).toString(), 23, 30, 200);
        db.updateDayWithExerciseInfos(serial, 30, 200);
        // The three nutrient values are 5000 times the grams in the comment above: 300000 = 60 ×
        // 5000, 100000 = 20 × 5000, 75000 = 15 × 5000.
        db.insertDishbyName("Pasta", 500, serial, 2, 200, 300000, 100000, 75000, 1, day.toString(), "gr", "w");
        // Recomputes the day's totals after the dish is inserted; without it the day keeps its old
        // values.
        db.updateNutritionValuesOfDay(serial);
        LocalDateTime weighed = day.toLocalDateTime(new LocalTime(8, 0));
        db.insertScalesMisurazione(weighed, day.getDayOfMonth(), day.getMonthOfYear(), day.getYear(), 61.5f, 21.8f, 1350, 25, 10, 5, 40, 15, 55, 3, 500);
        // The day's weight and its daily average are set apart from the weighing row, both at 61.5
        // kg.
        db.updateWeight(serial, 61.5);
        db.updateDailyAvgWeight(serial, weighed);
        return run;
    }

    /** The texts on screen under a view. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Only views actually on screen with some text count; isShown also fails when any ancestor
        // is hidden.
        if (view instanceof TextView && view.isShown() && ((TextView) view).length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        // Depth first, in child order, so the list reads as the layout does.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    /** The screen a drawer entry of the home opens, for a user with a saved profile. */
    public static <T extends Activity> T fromDrawer(int entry) {
        saveProfile();
        CoreActivity home = home();
        // Drops what the home started while opening, so nextStarted() gives the screen the click
        // opened.
        shadowOf(app()).clearNextStartedActivities();
        home.findViewById(entry).performClick();
        return open(nextStarted());
    }

    /** Lets the main looper run until the condition holds (answers of the server stand-ins come back on it), at most 30 s. */
    public static void until(java.util.function.BooleanSupplier condition) {
        // The condition is checked before the timeout, so one already true returns at once.
        for (long end = System.currentTimeMillis() + 30000; !condition.getAsBoolean(); ) {
            if (System.currentTimeMillis() > end) throw new AssertionError("Not reached in 30 s");
            // Runs what other threads posted to the main looper, then sleeps 10 ms to give those
            // threads time to post more.
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets the app's BLE work run this long: the stand-in's radio and loopers, and real time for the drivers' Rx threads. */
    public static void ble(long millis) {
        for (long passed = 0; passed < millis; passed += 100) {
            host.ble.BlePeripheral.settle(100);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A run recorded as SensorPod and InProgressWorkout save it: a GPS tape of these (lat, lon) points, 10 s apart, and its exercise row. */
    public static int gpsRun(double[][] track) throws java.io.IOException {
        String[] tape = new String[2];
        java.io.DataOutputStream out = it.brilavik.golife.workoutnew.SensorPod.openLogForGivenDate(app(), "Run", LocalDate.now(), LocalTime.now(),
                (path, name) -> { tape[0] = path; tape[1] = name; });
        long time = System.currentTimeMillis();
        for (double[] point : track) {
            utils.track.SensorState state = new utils.track.SensorState();
            state.gpsAvailable = true;
            state.gpsLocation = new android.location.Location("gps");
            state.gpsLocation.setLatitude(point[0]);
            state.gpsLocation.setLongitude(point[1]);
            // The clock advances before each write, so the first fix comes 10 s after now and n
            // points span (n − 1) × 10 s.
            state.write(out, 0, time += 10000, 0);
        }
        // Closed before compressing, so every fix is flushed to the file.
        out.close();
        it.brilavik.golife.workoutnew.SensorPod.compressPodState(app(), tape[0], tape[1]);
        DatabaseAdapter db = new DatabaseAdapter(app()).open();
        int id = (int) db.createCompleteExercise(db.getSerialForDateCreateIfNeeded(new Date()), 1, LocalDateTime.now().minusMinutes(30).toString(), 25,
                30, 320, tape[0] + "/" + tape[1], 1, 5.1, 10.2, 6, 14, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 12, 120, 132, null);
        db.close();
        return id;
    }

    public static final java.util.UUID WATCH_SERVICE = java.util.UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    public static final java.util.UUID WATCH_IN = java.util.UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    public static final java.util.UUID WATCH_OUT = java.util.UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");

    /**
     * A Next Watch (firmware 1.2) in range, found on the devices screen and paired through DeviceManager; its screen is
     * the next started. It answers the app's device information requests. The test ends with outOfRange() and unPairDevice.
     */
    public static host.ble.BlePeripheral pairNextWatch(String address) {
        host.ble.BlePeripheral.bluetoothOn();
        host.ble.BlePeripheral watch = new host.ble.BlePeripheral(address, "SBS Next")
                .characteristic(WATCH_SERVICE, WATCH_IN, android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE)
                .characteristic(WATCH_SERVICE, WATCH_OUT, android.bluetooth.BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        // Answers only writes whose byte 4 is 0x92; any other write goes unanswered.
        watch.onWrite((c, v) -> {
            if (v[4] == (byte) 0x92) {
                watch.notification(WATCH_OUT, (byte) 0xAB, (byte) 0, (byte) 5, (byte) 0xFF, (byte) 0x92, (byte) 0x80, (byte) 1, (byte) 2);
            }
        });
        // The devices screen is up before the watch comes into range, so the watch is found on it.
        org.robolectric.android.controller.ActivityController<it.brilavik.golife.menu.DevicesActivity> devices =
                Robolectric.buildActivity(it.brilavik.golife.menu.DevicesActivity.class).setup();
        watch.inRange();
        host.ble.BlePeripheral.settle();
        new it.brilavik.golife.main.DeviceManager(devices.get()).engageDevice(address);
        // 3 s lets the pairing exchange and the watch's answers complete before the screen goes
        // away.
        host.ble.BlePeripheral.settle(3000);
        // The devices screen is closed here; the screen pairing opens stays queued for
        // nextStarted().
        devices.pause().stop().destroy();
        return watch;
    }

    /** A device in range, found on the devices screen and paired through DeviceManager: returns the screen it opens. */
    public static Intent pair(host.ble.BlePeripheral device) {
        host.ble.BlePeripheral.bluetoothOn();
        org.robolectric.android.controller.ActivityController<it.brilavik.golife.menu.DevicesActivity> devices =
                Robolectric.buildActivity(it.brilavik.golife.menu.DevicesActivity.class).setup();
        device.inRange();
        host.ble.BlePeripheral.settle();
        new it.brilavik.golife.main.DeviceManager(devices.get()).engageDevice(device.address);
        host.ble.BlePeripheral.settle(3000);
        devices.pause().stop().destroy();
        return nextStarted();
    }

    /** A live workout of this sport as InProgressWorkout starts it, on today as the home opened it: its SensorPod, reading the paired sensors. */
    public static it.brilavik.golife.workoutnew.SensorPod liveWorkout(int sport) {
        // Lets the paired devices settle before the workout starts reading them.
        host.ble.BlePeripheral.settle(1000);
        // Today's day is opened before the pod connects, as the home has it open during a workout.
        database.DayData.openDay(new Date(), app(), true);
        it.brilavik.golife.workoutnew.SensorPod pod = it.brilavik.golife.workoutnew.SensorPod.instance();
        pod.setWorkoutType(sport);
        pod.connectPod();
        host.ble.BlePeripheral.settle(3000);
        return pod;
    }

    public static final java.util.UUID AIR_SERVICE = java.util.UUID.fromString("6E400001-B5A3-F393-E0A9-E50E24DCCA9D");

    /** A Beat Air (first-commit protocol) with this battery level, to be paired with pair(). */
    public static host.ble.BlePeripheral beatAir(String address, int battery) {
        int read = android.bluetooth.BluetoothGattCharacteristic.PROPERTY_READ;
        int notify = android.bluetooth.BluetoothGattCharacteristic.PROPERTY_NOTIFY;
        host.ble.BlePeripheral air = new host.ble.BlePeripheral(address, "BEATAIR")
                .characteristic(AIR_SERVICE, java.util.UUID.fromString("6E400002-B5A3-F393-E0A9-E50E24DCCA9D"), android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE)
                .characteristic(AIR_SERVICE, java.util.UUID.fromString("6E400003-B5A3-F393-E0A9-E50E24DCCA9D"), notify)
                .characteristic(name.velmevik.ble.Utils.uuid(0x180F), name.velmevik.ble.Utils.uuid(0x2A19), read | notify)
                .characteristic(name.velmevik.ble.Utils.uuid(0x180A), name.velmevik.ble.Utils.uuid(0x2A26), read)
                .characteristic(name.velmevik.ble.Utils.uuid(0x180A), name.velmevik.ble.Utils.uuid(0x2A28), read);
        // The cast keeps only the low byte, so the battery level must stay within 0–255.
        air.setValue(name.velmevik.ble.Utils.uuid(0x2A19), (byte) battery);
        air.setValue(name.velmevik.ble.Utils.uuid(0x2A26), (byte) '1');
        air.setValue(name.velmevik.ble.Utils.uuid(0x2A28), (byte) 0);
        return air;
    }

    public static final java.util.UUID BAND_CONFIG_OUT = name.velmevik.ble.Utils.uuid(0x0AF6);

    /**
     * A Smart Fit band (iWearable protocol; an alarm, wrist sense, calls, SMS, WhatsApp and the weather among its functions), to be paired with
     * pair(): it acknowledges every request and has no activity to sync. What the app tells it: written(BAND_CONFIG_OUT).
     */
    public static host.ble.BlePeripheral smartFit(String address) {
        java.util.UUID service = name.velmevik.ble.Utils.uuid(0x0AF0), dataOut = name.velmevik.ble.Utils.uuid(0x0AF1);
        int write = android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE, notify = android.bluetooth.BluetoothGattCharacteristic.PROPERTY_NOTIFY;
        host.ble.BlePeripheral band = new host.ble.BlePeripheral(address, "SBSSFTP")
                .characteristic(service, dataOut, write).characteristic(service, name.velmevik.ble.Utils.uuid(0x0AF2), notify)
                .characteristic(service, BAND_CONFIG_OUT, write).characteristic(service, name.velmevik.ble.Utils.uuid(0x0AF7), notify);
        band.onWrite((c, w) -> {
            // Echoes the request's first two bytes (four for requests starting with 5),
            // zero-padded to 20 bytes; a shorter request is padded too.
            byte[] answer = java.util.Arrays.copyOf(java.util.Arrays.copyOf(w, w[0] == 5 ? 4 : 2), 20); // alerts: part count and index
            if (w[0] == 2 && w[1] == 2) {
                answer[3] = 1; // supported functions: an alarm,
                answer[6] = 1; // calls,
                answer[7] = 1; // SMS,
                answer[8] = (byte) 0xA0; // wrist sense, weather,
                answer[10] = 1; // WhatsApp
            } else if (c.equals(dataOut) && w[2] == 1 && w[1] >= 3) {
                answer[1] = (byte) 0xEE; // no records
            }
            // Requests written to 0x0AF1 are answered on 0x0AF2; all others are answered on
            // 0x0AF7.
            band.notification(name.velmevik.ble.Utils.uuid(c.equals(dataOut) ? 0x0AF2 : 0x0AF7), answer);
        });
        return band;
    }

    /**
     * A 2.5 km hill run as SensorPod and InProgressWorkout save it: a tape of 26 GPS fixes 100 m apart northwards, 30 s apart, climbing
     * 2 m a fix from 100 m to 130 m and down to 110 m, the heart rate rising from 100 to 175 bpm; and its exercise row (12:30 min, 150 kcal, 12 km/h,
     * 30 m gained, heart rate 137 average, 175 max, 100 min). Returns the exercise id.
     */
    public static int hillRun() throws java.io.IOException {
        String[] tape = new String[2];
        java.io.DataOutputStream out = it.brilavik.golife.workoutnew.SensorPod.openLogForGivenDate(app(), "Running", LocalDate.now(), LocalTime.now(),
                (path, name) -> { tape[0] = path; tape[1] = name; });
        // 750 000 ms = 12:30 min back; with 30 s added before each write, fixes 0–25 span 25 × 30
        // s = 750 s.
        long time = System.currentTimeMillis() - 750000;
        for (int i = 0; i <= 25; i++) {
            utils.track.SensorState state = new utils.track.SensorState();
            state.gpsAvailable = state.heartRateAvailable = true;
            state.gpsLocation = new android.location.Location("gps");
            // 0.0009° of latitude is about 100 m, so 25 steps cover 2.5 km; 2.5 km in 12.5 min is
            // 12 km/h.
            state.gpsLocation.setLatitude(45.47 + 0.0009 * i);
            state.gpsLocation.setLongitude(9.18);
            // Climbs to 130 m at i = 15 (100 + 2 × 15), then descends to 110 m at i = 25 (100 + 2
            // × 5): 30 m gained.
            state.gpsLocation.setAltitude(100 + 2 * Math.min(i, 30 - i));
            // Heart rate from 100 to 175 (100 + 3 × 25); the mean of the 26 values is 137.5,
            // stored as 137.
            state.heartRateCurrent = (short) (100 + 3 * i);
            state.write(out, 1, time += 30000, 6 * i);
        }
        out.close();
        it.brilavik.golife.workoutnew.SensorPod.compressPodState(app(), tape[0], tape[1]);
        DatabaseAdapter db = new DatabaseAdapter(app()).open();
        int id = (int) db.createCompleteExercise(db.getSerialForDateCreateIfNeeded(new Date()), 1, LocalDateTime.now().minusMinutes(13).toString(), 25,
                12.5, 150, tape[0] + "/" + tape[1], 1, 2.5, 12, 10, 14, 1, 137, 175, 100, 0, 0, 0, 0, 0, 0, 0, 0, 30, 100, 130, null);
        db.close();
        return id;
    }
}
