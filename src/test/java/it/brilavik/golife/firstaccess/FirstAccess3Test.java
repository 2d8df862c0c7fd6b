/*
 * Covers the fitness level and goals step, the third of registration, and provides open and fillIn
 * for the contract test that follows it. open reaches this screen by filling in the first two
 * steps with their tests' helpers. fillIn picks a level and two goals and returns the intent that
 * the Next button starts.
 */
package it.brilavik.golife.firstaccess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.widget.CheckBox;
import android.widget.TextView;

import it.brilavik.golife.AppRun;
import it.brilavik.golife.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FirstAccess3Test {

    /** The level and goals screen as the registration opens it, after the first two steps. */
    static FirstAccess3 open() {
        FirstAccess2 second = AppRun.open(FirstAccess1Test.fillIn(FirstAccess1Test.open()));
        return AppRun.open(FirstAccess2Test.fillIn(second));
    }

    /** "Regular" and the goals to lose weight and to compete: the intent of the next screen. */
    static Intent fillIn(FirstAccess3 screen) {
        screen.findViewById(R.id.firstaccess3_regular_textview).performClick();
        for (int id : new int[]{R.id.firstaccess3_loose_weight_checkbox, R.id.firstaccess3_compete_checkbox}) {
            CheckBox goal = screen.findViewById(id);
            // performClick toggles a checkbox, so a goal that is already checked is left alone
            // rather than cleared.
            if (!goal.isChecked())
                goal.performClick();
        }
        screen.findViewById(R.id.firstaccess3_next_finish_button).performClick();
        return AppRun.nextStarted();
    }

    @Test
    public void theUserChoosesFitnessLevelAndGoals() {
        FirstAccess3 screen = open();
        Intent next = fillIn(screen);

        // The chosen level is shown in white text.
        assertEquals(Color.WHITE, ((TextView) screen.findViewById(R.id.firstaccess3_regular_textview)).getCurrentTextColor());
        assertEquals(FirstAccess3.FITNESS_LEVEL_TWO, UserModel.getInstance().getLivelloFitness());
        // Checking the loose weight and compete boxes sets two of the goal flags in UserModel.
        assertTrue(UserModel.getInstance().isObiettivo2() && UserModel.getInstance().isObiettivo5());
        assertEquals(ContrattoActivity.class.getName(), next.getComponent().getClassName());
    }
}
