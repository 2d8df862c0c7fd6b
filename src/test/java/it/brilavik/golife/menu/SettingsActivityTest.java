/*
 * Drives SettingsActivity, opened from the home's drawer, and checks what its controls store. The
 * switches land in UserProfile, and the glass size sets the water goal in both the profile and
 * today's row of the days table. The Google Fit switch must end in a successful connection, and
 * the screen and setting changes must reach FirebaseAnalytics. The Analytics shadow replaces
 * FirebaseAnalytics only in the test that asks for it, and it collects into a static list that
 * this test empties first.
 */
package it.brilavik.golife.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;

import database.DatabaseHelper;

import it.brilavik.golife.AppRun;
import it.brilavik.golife.R;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /** What reaches FirebaseAnalytics: without Play services the served library keeps nothing that can be read back. */
    @Implements(FirebaseAnalytics.class)
    public static class Analytics {
        /**
         * Static so the test can read what the shadow instance collected; it outlives each test,
         * which is why the analytics test clears it before acting.
         */
        static final List<String> logged = new ArrayList<>();

        @Implementation
        protected void logEvent(String name, Bundle params) {
            // Each entry is the event name followed by its screen name, or by its setting_type
            // when the event carries no screen name.
            logged.add(name + " " + params.getString(FirebaseAnalytics.Param.SCREEN_NAME, params.getString("setting_type")));
        }
    }

    /**
     * Reads the water goal straight from today's row of the days table, matched by the ISO date
     * string. The row must already exist, since the result of moveToFirst is not checked, and
     * try-with-resources closes the cursor.
     */
    private static int todaysWaterGoal() {
        try (Cursor day = DatabaseHelper.instance().getReadableDatabase().rawQuery("SELECT drinked_water_goal FROM days WHERE day = ?",
                new String[]{LocalDate.now().toString()})) {
            day.moveToFirst();
            return day.getInt(0);
        }
    }

    @Test
    public void theSwitchesAreSavedTheGlassSizeSetsTheWaterGoalAndGoogleFitConnects() {
        // Runs AsyncTasks inline on the calling thread, so background work the settings start is
        // done before the next assertion runs.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        PackageInfo fit = new PackageInfo();
        fit.packageName = "com.google.android.apps.fitness";
        // Installs a package under the Google Fit name so that the permission switch finds the app
        // present.
        shadowOf(AppRun.app().getPackageManager()).installPackage(fit);
        new UserProfile().setWaterGoal(AppRun.app(), 2250);
        SettingsActivity settings = AppRun.fromDrawer(R.id.core_nav_drawer_settings_layout);
        UserProfile profile = new UserProfile();
        assertEquals("1.0", ((TextView) settings.findViewById(R.id.settings_version_number)).getText().toString());

        settings.findViewById(R.id.settings_switch_sincronizzazione_automatica).performClick();
        settings.findViewById(R.id.settings_switch_metric_override).performClick();
        assertFalse(profile.getSincronizzazioneAutomatica(settings));
        assertTrue(profile.getMetricOverride(settings));

        settings.findViewById(R.id.setting_value_glass_200).performClick();
        assertEquals(200, profile.getGlassWater(settings));
        // Picking the 200 glass moves the 2250 goal to 2400, which is a whole 12 glasses, and the
        // same value is written into today's day row.
        assertEquals(2400, profile.getWaterGoal(settings));
        assertEquals(2400, todaysWaterGoal());

        settings.findViewById(R.id.settings_switch_googlefit_permission).performClick();
        AppRun.until(() -> ShadowToast.getTextOfLatestToast() != null); // the client connects through Play services' own threads
        assertEquals(settings.getString(R.string.core_Gooogle_Fit_Connection_Succeded), ShadowToast.getTextOfLatestToast());
        assertTrue(((CompoundButton) settings.findViewById(R.id.settings_switch_googlefit_permission)).isChecked());
    }

    @Test
    @Config(shadows = Analytics.class)
    public void theScreenAndTheSettingChangedReachFirebaseAnalytics() {
        Analytics.logged.clear();
        SettingsActivity settings = AppRun.fromDrawer(R.id.core_nav_drawer_settings_layout);
        // Toggling the text-to-speech switch must be the last event logged, coming after the
        // screen view logged when the activity opened.
        settings.findViewById(R.id.settings_switch_tts).performClick();
        assertTrue(Analytics.logged.contains("screen_view MEN.GeneralSettings"));
        assertEquals("setting_update AudioGuidePreference", Analytics.logged.get(Analytics.logged.size() - 1));
    }
}
