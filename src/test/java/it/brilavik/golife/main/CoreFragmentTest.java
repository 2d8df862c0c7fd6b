/*
 * Drives the home screen under Robolectric and checks its energy balance, rings, water glasses,
 * sleep dialog and chart, device ribbon and sync button. Before each test a fresh database gets a
 * row for today, and the tests seed it through serial. Each test opens the activity through
 * home(), and closeHome tears it down afterwards. Results are read back both from the views and by
 * reopening today's DayData, so the assertions check what was stored and not only what is drawn.
 * BLE cases use simulated BlePeripheral devices and call settle() so their callbacks run before
 * the next step.
 */
package it.brilavik.golife.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import bluetooth.driver.beat.SleepSyncData;

import database.DatabaseAdapter;
import database.DayData;

import device.BeatHRActivity;

import host.ble.BlePeripheral;

import it.brilavik.golife.AppRun;
import it.brilavik.golife.R;
import it.brilavik.golife.hardware.GHardwareManager;
import it.brilavik.golife.menu.UserProfile;

import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import name.velmevik.ble.Utils;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CoreFragmentTest {

    /**
     * New per test from AppRun.newDatabase; every seeding call below goes through it.
     */
    private DatabaseAdapter db;
    /**
     * Id of today's day row, passed to each insert and update so the seeded data lands on the day
     * the home shows.
     */
    private int serial;
    /**
     * Set only by home(); it stays null in tests that never open the home, and closeHome then has
     * nothing to tear down.
     */
    private ActivityController<CoreActivity> screen;

    /**
     * Runs before each test: saves a profile, opens a new database and makes sure today's row
     * exists before any test seeds it.
     */
    @Before
    public void today() {
        AppRun.saveProfile();
        db = AppRun.newDatabase();
        serial = db.getSerialForDateCreateIfNeeded(new Date());
    }

    private CoreActivity home() {
        // setup() takes the activity through create, start, resume and visible; idling the main
        // looper for a simulated second then lets delayed posts run before the views are read.
        screen = Robolectric.buildActivity(CoreActivity.class, new Intent(AppRun.app(), CoreActivity.class)).setup();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return screen.get();
    }

    // the home engages the BLE scanner of GHardwareManager, which outlives the test, until it pauses
    @After
    public void closeHome() {
        // Goes through pause, stop and destroy in lifecycle order so the activity's teardown
        // callbacks run.
        if (screen != null) screen.pause().stop().destroy();
    }

    /**
     * Casts the found view to TextView, so an id of another view type fails with a
     * ClassCastException rather than an assertion.
     */
    private static String text(CoreActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    /**
     * Opens today's DayData anew on each call, so each assertion sees the values saved at that
     * moment.
     */
    private static DayData day() {
        return DayData.openDay(new Date(), AppRun.app(), false);
    }

    /**
     * Builds an event whose down time and event time are both now, with no meta state, and
     * dispatches it at view-relative coordinates so the view's own touch handling decides which
     * child was hit.
     */
    private static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0));
    }

    @Test
    public void theBalanceShowsTheDayAndTheBmrGrowsWithTheClock() {
        // Seeds 300 kcal burned two hours ago and 600 kcal eaten, then updates the day's totals
        // with separate calls before the home is opened.
        db.insertExerciseAddWorkout(serial, 1, LocalDateTime.now().minusHours(2).toString(), 25, 40, 300);
        db.updateDayWithExerciseInfos(serial, 40, 300);
        db.insertDishbyName("Pasta", 600, serial, 2, 200, 0.7f, 0.12f, 0.02f, 1, LocalDateTime.now().toString(), "gr", "w");
        db.updateNutritionValuesOfDay(serial);
        CoreActivity home = home();

        home.findViewById(R.id.linear_layout).performClick();
        assertEquals("-300", text(home, R.id.core_activity_energy_balance_value_physical_activity));
        assertEquals("+600", text(home, R.id.core_activity_energy_balance_value_food_intake));
        // The BMR field shows a negative number, so negating it gives the BMR in kcal for the
        // balance check.
        int bmr = -Integer.parseInt(text(home, R.id.core_activity_energy_balance_value_bmr));
        String balance = text(home, R.id.core_activity_energy_balance_value_daily_balance);
        // Balance is 600 eaten minus 300 burned minus the BMR; a positive result is shown with a
        // "+ " prefix that is stripped here, so a BMR of 250 gives "+ 50", parsed as 50.
        assertEquals(300 - bmr, Integer.parseInt(balance.replace("+ ", "")));

        // After zeroing the stored BMR, one manual run of the fragment's timerTask must write it
        // back above zero and at least as high as shown earlier.
        db.updateDayBmr(serial, 0);
        CoreFragment.getInstance().timerTask.run();
        ShadowLooper.idleMainLooper();
        assertTrue(day().getBmrValue() >= bmr);
        assertTrue(day().getBmrValue() > 0);
    }

    @Test
    public void aTouchOnTheRingsShowsTheirValuesAndExpandsAGroup() {
        CoreActivity home = home();
        ViewGroup rings = home.findViewById(R.id.core_fragment_constraint_layout_circle);
        View bmrRing = rings.getChildAt(0);
        // A down 200 px below the first ring's top and an up half its width to the right at its
        // top form a swipe; the toast shows the BMR as current over the goal stored for the day.
        touch(rings, MotionEvent.ACTION_DOWN, bmrRing.getX() + 5, bmrRing.getY() + 200);
        touch(rings, MotionEvent.ACTION_UP, bmrRing.getX() + bmrRing.getLayoutParams().width / 2f + 5, bmrRing.getY());
        assertTrue(ShadowToast.getTextOfLatestToast().matches("Basal metabolism: \\d+ / " + day().getBmrGoal()));

        // A single down at (10, 30) in the upper layout expands its group: the nutrition title
        // hides and the reset text shows.
        touch(home.findViewById(R.id.core_activity_layout_up), MotionEvent.ACTION_DOWN, 10, 30);
        assertEquals(View.INVISIBLE, home.findViewById(R.id.title_nutrition).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.text_reset).getVisibility());
    }

    @Test
    public void aTapOnAGlassSavesTheWaterDrunk() {
        CoreActivity home = home();
        home.findViewById(R.id.core_activity_btn_water).performClick();
        // Lets the glasses list lay out its children before getChildAt reads them.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        RecyclerView glasses = home.findViewById(R.id.core_activity_layout_water_rv);
        View third = glasses.getChildAt(2);
        // A down and an up at the same point on the third glass count as a tap; it stores 750 ml,
        // shown as "0.75 l" over the goal.
        touch(glasses, MotionEvent.ACTION_DOWN, third.getX() + 5, third.getY() + 5);
        touch(glasses, MotionEvent.ACTION_UP, third.getX() + 5, third.getY() + 5);
        assertEquals(750, day().getDrinkedWater());
        assertTrue(text(home, R.id.core_activity_water_text_layout_two_glasses).startsWith("0.75 l / "));
    }

    @Test
    public void theSleepDialogSavesTheNightTyped() {
        CoreActivity home = home();
        // With no sleep stored, confirming the dialog unchanged saves its defaults: 480 minutes
        // starting at 23:00 yesterday.
        home.findViewById(R.id.core_activity_btn_moon).performClick();
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(8 * 60, day().getSleepMinutes());
        assertEquals(new LocalDate().minusDays(1).toLocalDateTime(new LocalTime(23, 0)), day().getSleepTime());
    }

    @Test
    public void theSleepDialogConfirmedUnchangedKeepsTheStoredNight() {
        // An eight-hour night starting at 22:30 yesterday is stored first; confirming the dialog
        // opened from the decoview must keep 22:30 rather than the 23:00 default.
        LocalDateTime slept = new LocalDate().minusDays(1).toLocalDateTime(new LocalTime(22, 30));
        db.updateDayWithSleep(serial, slept.toString(), slept.plusHours(8).toString(), 480);
        CoreActivity home = home();
        home.findViewById(R.id.core_activity_btn_moon).performClick();
        home.findViewById(R.id.layout_sleep_decoview).performClick();
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(slept, day().getSleepTime());
    }

    @Test
    public void theSleepATrackerSentIsShownAsAChart() {
        LocalDateTime sleep = new LocalDate().minusDays(1).toLocalDateTime(new LocalTime(23, 30));
        // A 450-minute night from 23:30 yesterday, with three entries of 150 minutes each; 450
        // minutes shows as total 07:30 and the 150 deep minutes as 02:30.
        db.updateSleepMonitorStats(new Date(), sleep.toDate(), sleep.plusMinutes(450).toDate(), 450, 150, 300,
                Arrays.asList(new SleepSyncData.Entry(1, 150), new SleepSyncData.Entry(2, 150), new SleepSyncData.Entry(1, 150)));
        CoreActivity home = home();
        home.findViewById(R.id.core_activity_btn_moon).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.sleep_chart_layout).getVisibility());
        assertEquals("07:30", text(home, R.id.total_value));
        assertEquals("02:30", text(home, R.id.deep_sleep_value));
        assertTrue(text(home, R.id.sleep_from_label).endsWith("23:30"));
    }

    @Test
    public void theRibbonListsAWatchInRangePairsItOnATapAndUnpairsItOnALongPress() {
        // Bluetooth is switched on before the home opens, and the steps goal is set to 8000 so the
        // reset to 10000 after unpairing can be seen.
        BlePeripheral.bluetoothOn();
        new UserProfile().setStepsGoal(AppRun.app(), 8000);
        CoreActivity home = home();
        BlePeripheral watch = new BlePeripheral("15:00:00:00:00:01", "SBS Next")
                .characteristic(AppRun.WATCH_SERVICE, AppRun.WATCH_IN, BluetoothGattCharacteristic.PROPERTY_WRITE)
                .characteristic(AppRun.WATCH_SERVICE, AppRun.WATCH_OUT, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        // The watch comes into range; settle() lets the scan report it, and one idle second lets
        // the ribbon bind it.
        watch.inRange();
        BlePeripheral.settle();
        RecyclerView ribbon = home.findViewById(R.id.rvItems);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        int position = ribbonPosition(ribbon, watch.address);
        assertFalse(((ItemAdapter) ribbon.getAdapter()).getItem(position).isPaired());

        View cell = ribbon.getChildAt(position);
        // A tap on the unpaired cell starts pairing; settle(3000) lets the exchange run, after
        // which the next started activity must be BeatHRActivity flagged as pairing.
        touch(ribbon, MotionEvent.ACTION_DOWN, cell.getX() + 1, cell.getY());
        touch(ribbon, MotionEvent.ACTION_UP, cell.getX() + 1, cell.getY());
        BlePeripheral.settle(3000);
        Intent pairing = AppRun.nextStarted();
        assertEquals(BeatHRActivity.class.getName(), pairing.getComponent().getClassName());
        assertTrue(pairing.getBooleanExtra(DeviceManager.ARGS_IS_PAIRING, false));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The cell is found again by MAC rather than by the earlier index.
        position = ribbonPosition(ribbon, watch.address);
        assertTrue(((ItemAdapter) ribbon.getAdapter()).getItem(position).isPaired());

        cell = ribbon.getChildAt(position);
        // Only a down followed by a second of idle time counts as a long press; the dialog's
        // negative button unpairs, so the device is no longer owned and the steps goal is back to
        // 10000.
        touch(ribbon, MotionEvent.ACTION_DOWN, cell.getX() + 1, cell.getY());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(GHardwareManager.instance().deviceWithMac(watch.address).isOwned());
        assertEquals(10000, new UserProfile().getStepsGoal(AppRun.app()));
        watch.outOfRange();
        BlePeripheral.settle();
    }

    /**
     * Searches the adapter linearly by MAC; a missing device fails the test with an AssertionError
     * naming that MAC.
     */
    private static int ribbonPosition(RecyclerView ribbon, String mac) {
        ItemAdapter items = (ItemAdapter) ribbon.getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (mac.equals(items.getItem(i).getMac())) return i;
        }
        throw new AssertionError(mac + " not in the ribbon");
    }

    @Test
    public void syncWithNoDeviceSaysTheConnectionFailed() {
        CoreActivity home = home();
        home.findViewById(R.id.core_activity_btn_sync).performClick();
        // The toast is read without idling, so with nothing paired the message must be shown while
        // the click is handled.
        assertEquals("Connection failed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void syncReachesThePairedWatchThroughItsDriver() throws InterruptedException {
        BlePeripheral watch = AppRun.pairNextWatch("16:00:00:00:00:01");
        CoreActivity home = home();
        // Counts the writes made before the click so that only the writes caused by sync are
        // checked.
        int written = watch.written(AppRun.WATCH_IN).size();

        home.findViewById(R.id.core_activity_btn_sync).performClick();
        // Polls up to 250 times, each settling 100 ms of BLE time and sleeping 20 ms of real time,
        // until a new write appears.
        for (int i = 0; i < 250 && watch.written(AppRun.WATCH_IN).size() == written; i++) {
            BlePeripheral.settle(100);
            Thread.sleep(20);
        }
        // The year is written high byte first: 2025 >> 8 is 0x07 and 2025 & 0xFF is 0xE9, so the
        // expected text is "80 00 07 E9".
        String setTime = String.format("80 00 %02X %02X", new LocalDate().getYear() >> 8, new LocalDate().getYear() & 0xFF);
        assertTrue(Utils.toHex(watch.written(AppRun.WATCH_IN).get(written)).contains(setTime));
        // Takes the watch out of range and unpairs it before letting the BLE stack settle.
        watch.outOfRange();
        GHardwareManager.instance().unPairDevice(GHardwareManager.instance().deviceWithMac(watch.address));
        BlePeripheral.settle();
    }
}
