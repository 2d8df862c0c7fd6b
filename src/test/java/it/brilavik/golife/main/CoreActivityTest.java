/*
 * Opens the home screen CoreActivity with a saved profile and checks what its tabs, drawer,
 * calendar, photo chooser and tutorial overlay start or change. Each test opens the home through
 * openHome, which keeps the activity controller in the screen field. closeHome uses that field to
 * pause, stop and destroy the home after every test. Results are read from the intents the home
 * starts, from its views after the main looper runs, and from UserProfile preferences.
 */
package it.brilavik.golife.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.format.DateFormat;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.tabs.TabLayout;

import host.media.Gallery;

import it.brilavik.golife.AppRun;
import it.brilavik.golife.R;
import it.brilavik.golife.menu.DevicesActivity;
import it.brilavik.golife.menu.SettingsActivity;
import it.brilavik.golife.menu.StatsActivity;
import it.brilavik.golife.menu.TermAndConditionActivity;
import it.brilavik.golife.menu.UserProfile;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.joda.time.LocalDate;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CoreActivityTest {

    /**
     * Set by openHome; every test calls openHome, so closeHome always finds a controller.
     */
    private ActivityController<CoreActivity> screen;

    /** The home as the app opens it for a user with a saved profile (with the intent MainActivity builds). */
    private CoreActivity openHome() {
        AppRun.saveProfile();
        // setup takes the activity through create, start and resume and makes it visible.
        screen = Robolectric.buildActivity(CoreActivity.class, new Intent(AppRun.app(), CoreActivity.class)).setup();
        // Runs the work the home posts to the main looper while opening, so the checks see its
        // settled state.
        ShadowLooper.idleMainLooper();
        return screen.get();
    }

    // the home engages the BLE scanner of GHardwareManager, which outlives the test, until it pauses
    @After
    public void closeHome() {
        screen.pause().stop().destroy();
    }

    private static String started() {
        return AppRun.nextStarted().getComponent().getClassName();
    }

    @Test
    public void theHomeHasThreeTabsTheDrawerEntriesAndACalendarThatChangesTheDay() {
        CoreActivity home = openHome();
        assertEquals(3, ((TabLayout) home.findViewById(R.id.tab_layout)).getTabCount());
        // The pager opens on the middle one of the three tabs.
        assertEquals(1, home.viewPager.getCurrentItem());
        assertTrue(new UserProfile().getDefaultGoalsGenerated(home));
        // The first intent the home starts is SystemRequirementsActivity.
        assertEquals(SystemRequirementsActivity.class.getName(), started());

        // This is the terms update dialog; its neutral button opens the terms and records the
        // update as seen.
        AlertDialog tos = (AlertDialog) ShadowDialog.getLatestDialog();
        tos.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(TermAndConditionActivity.class.getName(), started());
        assertTrue(new UserProfile().getUpdateTos122018(home));

        home.findViewById(R.id.core_nav_drawer_statistics_layout).performClick();
        assertEquals(StatsActivity.class.getName(), started());
        home.findViewById(R.id.core_nav_drawer_devices_layout).performClick();
        assertEquals(DevicesActivity.class.getName(), started());
        home.findViewById(R.id.core_nav_drawer_settings_layout).performClick();
        assertEquals(SettingsActivity.class.getName(), started());
        home.findViewById(R.id.core_nav_drawer_buynow_layout).performClick();
        Intent shop = AppRun.nextStarted();
        assertEquals(Intent.ACTION_VIEW, shop.getAction());
        // The shop link ends its query with a language parameter.
        assertTrue(shop.getDataString().startsWith("https://www.shop-landing.example/apps/golife/landing/landing.html?lang="));

        LocalDate today = LocalDate.now();
        // The other day always falls in the current month: on the 1st it is the 2nd, otherwise it
        // is yesterday, e.g. the 14th when today is the 15th.
        LocalDate other = today.getDayOfMonth() == 1 ? today.plusDays(1) : today.minusDays(1);
        home.findViewById(R.id.core_toolbar_icon_calendar).performClick();
        ShadowLooper.idleMainLooper();
        GridView grid = home.findViewById(R.id.fragment_calendar_grid);
        // From position 7 on, each item is read as a DayModel; the loop clicks the one for the
        // chosen day.
        for (int i = 7; i < grid.getCount(); i++) {
            if (((DayModel) grid.getItemAtPosition(i)).getDay().toLocalDate().equals(other)) {
                // The adapter builds the item view passed with the click.
                grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
            }
        }
        ShadowLooper.idleMainLooper();
        // The toolbar title shows the chosen day in upper case as dd MMMM yyyy, and the calendar
        // grid is gone afterwards.
        assertEquals(DateFormat.format("dd MMMM yyyy", other.toDate()).toString().toUpperCase(),
                ((TextView) home.findViewById(R.id.core_toolbar_title)).getText().toString());
        assertNull(home.findViewById(R.id.fragment_calendar_grid));
    }

    @Test
    public void aPictureChosenInTheGalleryBecomesTheProfilePhoto() throws Exception {
        shadowOf(AppRun.app()).grantPermissions(Manifest.permission.CAMERA);
        CoreActivity home = openHome();
        home.findViewById(R.id.nav_drawer_photo_framelayout).performClick();
        ListView chooser = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The chooser's second entry starts a pick for a result with ACTION_GET_CONTENT.
        chooser.performItemClick(chooser.getAdapter().getView(1, null, chooser), 1, 1);
        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());

        File picture = new File(home.getFilesDir(), "beach.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A 40x30 JPEG is written to the app files, so the picked Uri points to a real image.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The gallery result is delivered to the home as if the user had chosen that file; the
        // home then stores its path as the profile photo.
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Gallery.pick(picture)));
        assertEquals(picture.getPath(), new UserProfile().getPhotoPath(home));
    }

    @Test
    public void theTutorialOpensOnTheFirstVisitAndFromTheInfoIcon() {
        CoreActivity home = openHome();
        home.findViewById(R.id.tutorial_go_life_icon_close).performClick();
        // Two seconds of looper time let the overlay's delayed close finish before it is checked
        // as gone.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertNull(home.findViewById(R.id.tutorial_go_life_icon_close));
        // Closing the overlay records the tutorial as shown.
        assertTrue(new UserProfile().getTutorialShow(home));

        // The drawer's info entry brings the overlay back.
        home.findViewById(R.id.nav_drawer_info_tutorial).performClick();
        ShadowLooper.idleMainLooper();
        assertNotNull(home.findViewById(R.id.tutorial_go_life_icon_close));
    }
}
