/*
 * Checks that a fresh start of the app opens the intro and that its skip button leads to the first
 * registration step. No profile is saved first, and the intent MainActivity starts is opened as
 * TutorialActivity. Its first page label and skip text are compared with the string resources.
 */
package it.brilavik.golife.firstaccess;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import it.brilavik.golife.AppRun;
import it.brilavik.golife.R;
import it.brilavik.golife.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TutorialActivityTest {

    @Test
    public void theIntroShowsItsFirstPageAndSkipsToTheRegistration() {
        // MainActivity is set up only for the intent it starts, which the next line opens.
        Robolectric.buildActivity(MainActivity.class).setup();
        TutorialActivity intro = AppRun.open(AppRun.nextStarted());

        TextView label = intro.findViewById(R.id.tutorial_label);
        TextView skip = intro.findViewById(R.id.tutorial_button);
        assertEquals(intro.getString(R.string.tutorial_label_1), label.getText().toString());
        assertEquals(intro.getString(R.string.tutorial_button_salta), skip.getText().toString());
        skip.performClick();
        assertEquals(FirstAccess1.class.getName(), AppRun.nextStarted().getComponent().getClassName());
    }
}
