package it.brilavik.golife.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;


import database.DatabaseHelper;
import it.brilavik.golife.GoLifeApplication;
import it.brilavik.golife.firstaccess.TutorialActivity;
import it.brilavik.golife.firstaccess.UserModel;
import it.brilavik.golife.menu.UserProfile;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private Intent launch() {
        Robolectric.buildActivity(MainActivity.class).setup();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void aFirstRunStartsTheIntro() {
        assertEquals(TutorialActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void aRunWithASavedProfileOpensTheHomeWithTodaysDay() {
        GoLifeApplication app = (GoLifeApplication) RuntimeEnvironment.getApplication();
        UserModel.getInstance().setNome("Anna").setDataDiNascita(new LocalDate(1990, 5, 12)).setSesso("Female")
                .setPeso(60).setAltezza(168).setLivelloFitness("Regular").setObiettivo1(true).saveSharePreferences(app);
        new UserProfile().setPrimoAvvio(app, false);

        Intent next = launch();
        assertEquals(CoreActivity.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(CoreActivity.class, next).setup();
        ShadowLooper.idleMainLooper();

        try (Cursor day = DatabaseHelper.instance().getReadableDatabase()
                .rawQuery("SELECT * FROM days WHERE day = ?", new String[]{LocalDate.now().toString()})) {
            assertTrue(day.moveToFirst());
        }
    }
}
