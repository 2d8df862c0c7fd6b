/*
 * Checks that, with Google Fit installed and its connection switched on in a saved profile, saving
 * the profile screen writes weight and height to Fit. Reading them back gives 63.7 kg and 1.74 m,
 * the 174 cm height expressed in metres.
 */
package it.brilavik.golife;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.google.android.gms.fitness.data.DataType;

import it.brilavik.golife.menu.UserProfile;
import it.brilavik.golife.menu.UserProfileActivity;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class GoogleApiClientClassTest {

    @Test
    public void aProfileSavedWithGoogleFitConnectedIsWrittenToFitAndReadBackFromIt() {
        // AsyncTasks now run inline on the calling thread, so the Fit writes started by the save
        // finish before the reads below.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        PackageInfo fit = new PackageInfo();
        fit.packageName = "com.google.android.apps.fitness";
        // Registering a package under Fit's name makes the package manager report Fit as
        // installed.
        shadowOf(AppRun.app().getPackageManager()).installPackage(fit);
        AppRun.saveProfile();
        UserProfile profile = new UserProfile();
        profile.setPeso(AppRun.app(), 63.7);
        profile.setAltezza(AppRun.app(), 174);
        profile.setConnectionGoogleFit(AppRun.app(), true);

        // the home connects the Fit client; the profile's save writes weight and height to Fit
        AppRun.home().findViewById(R.id.nav_drawer_nome_click).performClick();
        UserProfileActivity screen = AppRun.open(AppRun.nextStarted());
        // The save must wait for the Fit client to connect, or there is nothing to write the
        // values to.
        AppRun.until(() -> GoogleApiClientClass.getInstance().isGoogleClientConnected());
        EditText name = screen.findViewById(R.id.user_profile_name_edittext);
        name.setText("Marta");
        // IME_ACTION_DONE commits the edited name the way the keyboard's done key would.
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        ((ViewGroup) ((ViewGroup) screen.findViewById(R.id.layout_button_save)).getChildAt(0)).getChildAt(0).performClick();

        GoogleApiClientClass client = GoogleApiClientClass.getInstance();
        // The 0.001 delta absorbs the float rounding when 63.7 is read back from its string form.
        assertEquals(63.7, Float.parseFloat(client.readStatFromGoogleFit(DataType.TYPE_WEIGHT, new Date())), 0.001);
        assertEquals(1.74, Float.parseFloat(client.readStatFromGoogleFit(DataType.TYPE_HEIGHT, new Date())), 0.001);
    }
}
