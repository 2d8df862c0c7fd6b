/*
 * Tests the first registration screen and offers its steps to other tests. open reaches the screen
 * as a first start does, going through the launcher and the intro and clearing started intents in
 * between, so nextStarted returns the screen each step starts. pickBirthDate works the date
 * dialog, fillIn completes the screen, and installGoogleFit, message and answer handle the Fit
 * prompts. One test accepts the Fit dialogs, waits for the Fit client, then fills in the screen
 * and checks the next screen and the stored birth date; the other checks that an under-18 year and
 * an empty name are refused with no screen started.
 */
package it.brilavik.golife.firstaccess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import it.brilavik.golife.AppRun;
import it.brilavik.golife.GoogleApiClientClass;
import it.brilavik.golife.R;
import it.brilavik.golife.main.MainActivity;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FirstAccess1Test {

    /** The registration as a first start opens it: the launcher, then the intro's "skip". */
    static FirstAccess1 open() {
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent intro = AppRun.nextStarted();
        shadowOf(AppRun.app()).clearNextStartedActivities(); // the launcher's Bluetooth permission request
        AppRun.open(intro).findViewById(R.id.tutorial_button).performClick();
        return AppRun.open(AppRun.nextStarted());
    }

    /** The Fit app on the phone; the app's Fit tasks run at once. */
    static void installGoogleFit() {
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        PackageInfo fit = new PackageInfo();
        fit.packageName = "com.google.android.apps.fitness";
        shadowOf(AppRun.app().getPackageManager()).installPackage(fit);
    }

    static String message() {
        // Text of the newest dialog, whether or not it is still showing.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Runs what the button posted, such as a following dialog, before the next message() or
        // answer() reads the newest dialog.
        ShadowLooper.idleMainLooper();
    }

    /** Picks a birth date in the date dialog as the birthday field opens it. */
    public static void pickBirthDate(FirstAccess1 screen, int year) {
        screen.findViewById(R.id.firstaccess1_birthday_edittext).performClick();
        ShadowLooper.idleMainLooper();
        // The picker is a fragment tagged TagDatePicker; its view holds the betterpickers
        // controls.
        View picker = screen.getSupportFragmentManager().findFragmentByTag("TagDatePicker").requireView();
        picker.findViewById(com.codetroopers.betterpickers.R.id.date_picker_year).performClick();
        // The animator's second child is the year list.
        ListView years = (ListView) ((ViewGroup) picker.findViewById(com.codetroopers.betterpickers.R.id.animator)).getChildAt(1);
        // Years are listed one per row from 1900, so 1990 is position 90.
        years.performItemClick(years.getAdapter().getView(year - 1900, null, years), year - 1900, 0);
        // Done keeps the day and month the picker opened with, which is why the test expects
        // today's date in 1990.
        picker.findViewById(com.codetroopers.betterpickers.R.id.done_button).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Name, birth date and gender typed in: the intent of the next screen. */
    static Intent fillIn(FirstAccess1 screen) {
        ((TextView) screen.findViewById(R.id.firstaccess1_name_edittext)).setText("Marco");
        pickBirthDate(screen, 1990);
        screen.findViewById(R.id.firstaccess1_image_male).performClick();
        screen.findViewById(R.id.firstaccess1_next_finish_button).performClick();
        return AppRun.nextStarted();
    }

    @Test
    public void theUserConnectsGoogleFitAndGivesNameBirthDateAndGender() {
        installGoogleFit();
        FirstAccess1 screen = open();
        assertEquals(screen.getString(R.string.core_dialog_google_fit_first_access_desc), message());
        // Two positive answers: the Fit prompt, then the dialog that follows it.
        answer(DialogInterface.BUTTON_POSITIVE);
        answer(DialogInterface.BUTTON_POSITIVE);
        AppRun.until(() -> GoogleApiClientClass.getInstance().isGoogleClientConnected()); // it connects on a background thread

        Intent next = fillIn(screen);
        assertEquals(FirstAccess2.class.getName(), next.getComponent().getClassName());
        // The stored birth date is today with the year set to 1990, since only the year was
        // picked.
        assertEquals(LocalDate.now().withYear(1990), UserModel.getInstance().getDataDiNascita());
        assertTrue(((TextView) screen.findViewById(R.id.firstaccess1_birthday_edittext)).getText().toString().endsWith("1990"));
    }

    @Test
    public void anUnder18BirthDateAndAnEmptyNameAreRefused() {
        FirstAccess1 screen = open();
        // A year 17 back gives an age under 18, which brings up the date error dialog right after
        // Done.
        pickBirthDate(screen, LocalDate.now().getYear() - 17);
        assertEquals(screen.getString(R.string.profile_1_error_date), message());

        ((TextView) screen.findViewById(R.id.firstaccess1_name_edittext)).setText("");
        screen.findViewById(R.id.firstaccess1_next_finish_button).performClick();
        // The toast lists what is missing one item per line, so the name's label follows a line
        // break.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("\n" + screen.getString(R.string.profile_1_name)));
        // null means no screen was started by the refused Next.
        assertEquals(null, AppRun.nextStarted());
    }
}
