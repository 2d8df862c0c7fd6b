/*
 * Starts SystemRequirementsActivity with the intent that a finished registration produces, with
 * location services turned off. It checks the four unmet requirements listed and what their grant
 * buttons do. After Bluetooth is turned on, a pause and resume must move the first access on to
 * PreparingGoLifeExperience.
 */
package it.brilavik.golife.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.TextView;

import host.ble.BlePeripheral;

import it.brilavik.golife.AppRun;
import it.brilavik.golife.R;
import it.brilavik.golife.firstaccess.ContrattoActivityTest;
import it.brilavik.golife.preparinggolife.PreparingGoLifeExperience;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SystemRequirementsActivityTest {

    @Test
    public void theUnmetRequirementsAreShownAndTheFirstAccessGoesOnWhenTheyAreMet() {
        Intent next = ContrattoActivityTest.registered();
        // Location services are turned off so that "Location services" is among the unmet
        // requirements.
        shadowOf((LocationManager) AppRun.app().getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
        ActivityController<SystemRequirementsActivity> controller =
                Robolectric.buildActivity(SystemRequirementsActivity.class, next).setup();
        SystemRequirementsActivity screen = controller.get();
        ViewGroup list = screen.findViewById(R.id.system_requirements_list);
        StringBuilder shown = new StringBuilder();
        // Joins each row's name with a trailing '|', so one assertion checks both the order and
        // the count of rows.
        for (int i = 0; i < list.getChildCount(); i++)
            shown.append(((TextView) list.getChildAt(i).findViewById(R.id.system_requirement_name)).getText()).append('|');
        assertEquals("Nearby devices permission|Location permission|Location services|Bluetooth|", shown.toString());

        // Row 0 asks for both Bluetooth permissions in a single request.
        list.getChildAt(0).findViewById(R.id.system_requirement_grant).performClick();
        assertArrayEquals(new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT},
                shadowOf(screen).getLastRequestedPermission().requestedPermissions);
        // Row 3 (Bluetooth) opens the system Bluetooth settings instead of a permission request.
        list.getChildAt(3).findViewById(R.id.system_requirement_grant).performClick();
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, AppRun.nextStarted().getAction());

        BlePeripheral.bluetoothOn();
        // With Bluetooth now on, pausing and resuming must be enough for the screen to go on.
        controller.pause().resume();
        assertEquals(PreparingGoLifeExperience.class.getName(), AppRun.nextStarted().getComponent().getClassName());
    }
}
