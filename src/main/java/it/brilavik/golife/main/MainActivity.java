/*
 * Launcher activity that sets up an edge-to-edge window, asks for the Bluetooth connect and scan
 * permissions on API 31 and later, and sends last month's workout duration, grouped into a range,
 * as an analytics user property. On resume it switches between opening the next screen and sending
 * the task to the background, using sCloseApp to remember which one happened last.
 */
package it.brilavik.golife.main;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import database.DatabaseAdapter;

import it.brilavik.golife.GoLifeApplication;
import it.brilavik.golife.R;
import it.brilavik.golife.firstaccess.TutorialActivity;
import it.brilavik.golife.menu.UserProfile;

import org.joda.time.LocalDate;

public class MainActivity extends AppCompatActivity {

	private boolean sCloseApp = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme has to be set before super.onCreate so that it applies when the window and its
		// views are created.
		setTheme(R.style.AppTheme);
		super.onCreate(savedInstanceState);

		// The content then draws behind the system bars, and light status bars give dark
		// status-bar icons.
		WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
		setContentView(R.layout.activity_launcher);
		WindowInsetsControllerCompat windowInsetsController = WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
		if (windowInsetsController!= null) {
			windowInsetsController.setAppearanceLightStatusBars(true);
		}

		// Each flag is true only on API 31 or later when the permission has not been granted, so
		// both are false on older devices and nothing is requested.
		boolean needConnect = ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= 31;
		boolean needScan = ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= 31;
		// The request code is 99 whenever the connect permission is included and 98 when only scan
		// is asked for.
		if(needConnect && needScan){
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN}, 99);
		}
		else if(needConnect){
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BLUETOOTH_CONNECT}, 99);
		}
		else if(needScan){
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BLUETOOTH_SCAN}, 98);
		}

		// Runs on the main thread and opens the database synchronously.
		sendProperty();
	}

	@Override
	protected void onResume() {
		super.onResume();
		{
			// The first resume opens the next screen and sets the flag. When the user comes back
			// here, the second resume finds it set, clears it and moves the task to the back, and
			// a third resume opens the next screen again. The flag is not saved, so a recreated
			// activity starts from false.
			if (!sCloseApp) {
				sCloseApp = true;
				UserProfile utente = new UserProfile();
				// getPrimoAvvio returning true opens TutorialActivity, and false opens
				// CoreActivity.
				if (utente.getPrimoAvvio(getApplicationContext())) {
					Intent intent = new Intent(this, TutorialActivity.class);
					startActivity(intent);
				}
				else {
					Intent intent = new Intent(this, CoreActivity.class);
					startActivity(intent);
				}
			}
			else {
				sCloseApp = false;
				moveTaskToBack(false);
			}
		}
	}

	private void sendProperty() {
		int durationWorkoutOnLastMonth;
		LocalDate dateSearched;

		dateSearched = new LocalDate().minusMonths(1);
		DatabaseAdapter database = new DatabaseAdapter(getApplicationContext());
		database.open();
		durationWorkoutOnLastMonth = database.getMonthlyWorkoutDuration(dateSearched.toDate());
		database.close();

		String durationWorkoutOnLastMonthGroup;
		// Examples: 45 gives "0 - 90", 90 gives "0 - 90", 91 gives "90 - 180", 400 gives "> 360",
		// and 0 or a negative value falls through to "< 0".
		if (durationWorkoutOnLastMonth>0 && durationWorkoutOnLastMonth<=90) {
			durationWorkoutOnLastMonthGroup = "0 - 90";
		}
		else if (durationWorkoutOnLastMonth>90 && durationWorkoutOnLastMonth<=180) {
			durationWorkoutOnLastMonthGroup = "90 - 180";
		}
		else if (durationWorkoutOnLastMonth>180 && durationWorkoutOnLastMonth<=360) {
			durationWorkoutOnLastMonthGroup = "180 - 360";
		}
		else if (durationWorkoutOnLastMonth>360) {
			durationWorkoutOnLastMonthGroup = "> 360";
		}
		else {
			durationWorkoutOnLastMonthGroup = "< 0";
		}
		GoLifeApplication.sendFireBaseAnalyticsProperty("weekly_workout_minutes", durationWorkoutOnLastMonthGroup);
	}

}
