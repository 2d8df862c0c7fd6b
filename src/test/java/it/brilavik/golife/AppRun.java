package it.brilavik.golife;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import it.brilavik.golife.firstaccess.UserModel;
import it.brilavik.golife.menu.UserProfile;

import org.joda.time.LocalDate;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** What the tests do as a user does: a saved profile, and the screens the app starts. */
public final class AppRun {

    private AppRun() {
    }

    public static GoLifeApplication app() {
        return (GoLifeApplication) RuntimeEnvironment.getApplication();
    }

    /** The profile that first access saves (ContrattoActivity): a 35-year-old woman, 168 cm, 60 kg, regular level. */
    public static void saveProfile() {
        UserModel.getInstance().setNome("Anna").setDataDiNascita(LocalDate.now().minusYears(35)).setSesso("Female")
                .setPeso(60).setAltezza(168).setLivelloFitness("Regular").setObiettivo1(true).saveSharePreferences(app());
        new UserProfile().setPrimoAvvio(app(), false);
    }

    /** The next activity the app started, or null. */
    public static Intent nextStarted() {
        return shadowOf(app()).getNextStartedActivity();
    }

    /** Opens the screen an intent names, as Android would, and lets its queued work run. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            T activity = Robolectric.buildActivity(type, intent).setup().get();
            ShadowLooper.idleMainLooper();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
