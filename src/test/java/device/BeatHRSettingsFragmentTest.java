/*
 * Runs the Next Watch settings screens of BeatHRActivity against a simulated watch paired by
 * AppRun. The first test sets an alarm, the sedentary reminder and do-not-disturb, then saves. It
 * compares the frames written to the watch and reopens the screen to see the stored values. The
 * second opens each of three setting screens, recreates the activity and checks that the settings
 * fragment is back. Both end by taking the watch out of range, unpairing it and destroying the
 * activity.
 */
package device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import host.ble.BlePeripheral;

import it.brilavik.golife.AppRun;
import it.brilavik.golife.R;
import it.brilavik.golife.hardware.GHardwareManager;
import it.brilavik.golife.main.DeviceManager;
import it.brilavik.golife.menu.DevicesActivity;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import name.velmevik.ble.Utils;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BeatHRSettingsFragmentTest {

    // on pairing, an alarm at 07:30, the sedentary reminder and do-not-disturb set on their screens are
    // written to the watch on save; the watch's screen opened again shows the alarm kept for it
    @Test
    public void settingsAreWrittenToTheWatchAndKept() {
        AppRun.saveProfile();
        BlePeripheral watch = AppRun.pairNextWatch("33:00:00:00:00:01");
        // The activity is built from the intent that pairing started, as the app would open it.
        ActivityController<BeatHRActivity> controller = Robolectric.buildActivity(BeatHRActivity.class, AppRun.nextStarted()).setup();
        BlePeripheral.settle();
        BeatHRActivity screen = controller.get();

        screen.findViewById(R.id.device_settings_sveglia_add_btn).performClick();
        BlePeripheral.settle();
        BeatHRSettingsAlarmFragment alarm = (BeatHRSettingsAlarmFragment) screen.getSupportFragmentManager().findFragmentById(R.id.fragment_container_device_beat_hr);
        // Sets 07:30 straight through the time-picker callback, passing null for the picker view.
        alarm.onTimeSet(null, 7, 30);
        screen.findViewById(R.id.device_sveglia_save_button).performClick();
        BlePeripheral.settle(100);
        screen.findViewById(R.id.device_settings_sedentary_reminder_ll).performClick();
        BlePeripheral.settle();
        screen.findViewById(R.id.switch_active_sedentary_reminder).performClick();
        screen.onBackPressed();
        BlePeripheral.settle();
        screen.findViewById(R.id.device_settings_do_not_disturb_ll).performClick();
        BlePeripheral.settle();
        screen.findViewById(R.id.do_not_disturb_enable_switch).performClick();
        screen.onBackPressed();
        BlePeripheral.settle();
        // Earlier writes are counted so that only frames sent by the save are checked.
        int before = watch.written(AppRun.WATCH_IN).size();
        screen.bt.performClick();
        BlePeripheral.settle(1000);

        List<String> written = watch.written(AppRun.WATCH_IN).stream().skip(before).map(Utils::toHex).collect(Collectors.toList());
        // 07 1E is 7 and 30, the alarm set above, and 09 00 12 00 is 9:00 to 18:00, the range
        // shown after reopening; containsAll allows other frames in any order.
        assertTrue(written.containsAll(Arrays.asList("AB 00 08 FF 73 80 00 01 07 1E 7F", "AB 00 08 FF 73 80 01 00 00 00 00",
                "AB 00 09 FF 75 80 01 09 00 12 00 1E", "AB 00 09 FF 76 80 01 09 00 12 00 00")));
        // Saving returns to the devices list.
        assertEquals(DevicesActivity.class.getName(), AppRun.nextStarted().getComponent().getClassName());
        controller.pause().stop().destroy();

        // Reopens with the watch address and today's date as extras, so what is shown comes from
        // the saved settings, not the destroyed activity.
        Intent again = new Intent(AppRun.app(), BeatHRActivity.class).putExtra(DeviceManager.ARGS_INSTANCE_MAC, watch.address)
                .putExtra(DeviceManager.ARGS_INSTANCE_DATA, new LocalDate().toString());
        controller = Robolectric.buildActivity(BeatHRActivity.class, again).setup();
        BlePeripheral.settle();
        // Item 3 of the bottom bar is the one whose texts include the alarm and the time range.
        controller.get().bottomNavigation.setCurrentItem(3);
        BlePeripheral.settle();
        assertTrue(AppRun.texts(controller.get().containerLayout).containsAll(Arrays.asList("07:30", "09:00 - 18:00")));

        watch.outOfRange();
        GHardwareManager.instance().unPairDevice(GHardwareManager.instance().deviceWithMac(watch.address));
        controller.pause().stop().destroy();
        BlePeripheral.settle();
    }

    // the alarm, do-not-disturb and sedentary screens the system recreates (their setting and callback lost) go back to the settings
    @Test
    public void recreatedSettingScreensGoBackToTheSettings() {
        AppRun.saveProfile();
        BlePeripheral watch = AppRun.pairNextWatch("33:00:00:00:00:02");
        ActivityController<BeatHRActivity> controller = Robolectric.buildActivity(BeatHRActivity.class, AppRun.nextStarted()).setup();
        BlePeripheral.settle();
        // Each row opens its setting screen in the container the settings fragment used, replacing
        // it.
        for (int row : new int[]{R.id.device_settings_sveglia_add_btn, R.id.device_settings_do_not_disturb_ll, R.id.device_settings_sedentary_reminder_ll}) {
            controller.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container_device_beat_hr).getView().findViewById(row).performClick();
            BlePeripheral.settle();
            assertFalse(controller.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container_device_beat_hr) instanceof BeatHRSettingsFragment);
            // recreate destroys and rebuilds the activity from its saved state, as a system
            // restart would.
            controller.recreate();
            BlePeripheral.settle();
            assertTrue(controller.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container_device_beat_hr) instanceof BeatHRSettingsFragment);
        }

        watch.outOfRange();
        GHardwareManager.instance().unPairDevice(GHardwareManager.instance().deviceWithMac(watch.address));
        controller.pause().stop().destroy();
        BlePeripheral.settle();
    }
}
