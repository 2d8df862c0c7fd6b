/*
 * Launches MainActivity and checks which screen it starts next: the tutorial when no profile is
 * saved, and the home when one is. In the second case the home is opened and must leave a row for
 * today in the days table.
 */
package it.brilavik.golife.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;

import database.DatabaseHelper;
import it.brilavik.golife.AppRun;
import it.brilavik.golife.firstaccess.TutorialActivity;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Runs MainActivity through setup and returns the intent it started next.
     */
    private Intent launch() {
        Robolectric.buildActivity(MainActivity.class).setup();
        return AppRun.nextStarted();
    }

    @Test
    public void aFirstRunStartsTheIntro() {
        assertEquals(TutorialActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void aRunWithASavedProfileOpensTheHomeWithTodaysDay() {
        AppRun.saveProfile();
        Intent next = launch();
        assertEquals(CoreActivity.class.getName(), next.getComponent().getClassName());
        // Opens the started home, then queries the days table directly; try-with-resources closes
        // the cursor.
        AppRun.open(next);

        try (Cursor day = DatabaseHelper.instance().getReadableDatabase()
                .rawQuery("SELECT * FROM days WHERE day = ?", new String[]{LocalDate.now().toString()})) {
            assertTrue(day.moveToFirst());
        }
    }
}
