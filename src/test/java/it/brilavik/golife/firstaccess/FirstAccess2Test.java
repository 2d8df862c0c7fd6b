/*
 * Covers the height and weight step of registration, both when the values come from Google Fit and
 * when the user sets them in the number picker dialogs. turn and fillIn are shared with the later
 * step tests, which chain them to reach their own screens. Values are read back from two places:
 * the screen's text fields, in the units of the device locale, and the UserModel singleton, which
 * holds centimetres and kilograms whatever the units shown.
 */
package it.brilavik.golife.firstaccess;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.android.gms.fitness.data.DataType;

import it.brilavik.golife.AppRun;
import it.brilavik.golife.GoogleApiClientClass;
import it.brilavik.golife.R;
import it.brilavik.golife.menu.UserProfile;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FirstAccess2Test {

    /** Turns a number picker of the open dialog to a value, as a swipe does. */
    static void turn(int pickerId, int value) {
        // The picker is looked up in the dialog shown last, so the dialog must already be open.
        NumberPicker picker = ShadowDialog.getLatestDialog().findViewById(pickerId);
        int old = picker.getValue();
        // NumberPicker.setValue does not notify the change listener, so the listener is called by
        // hand with the old and new values.
        picker.setValue(value);
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, old, value);
    }

    static String text(FirstAccess2 screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Height 6' 2" and weight 200 lb given in the pickers (feet and pounds, as in the US): the intent of the next screen. */
    static Intent fillIn(FirstAccess2 screen) {
        // With the default locale, the height dialog has two pickers (feet and inches) and the
        // weight dialog has one picker in pounds.
        screen.findViewById(R.id.firstaccess2_altezza_edittext).performClick();
        turn(R.id.profile_2_number_picker_doppio_left, 6);
        turn(R.id.profile_2_number_picker_doppio_right, 2);
        // 6' 2" is 74 inches, or 187.96 cm, which the screen stores as 188.
        FirstAccess1Test.answer(DialogInterface.BUTTON_POSITIVE);
        screen.findViewById(R.id.firstaccess2_peso_edittext).performClick();
        turn(R.id.profile_2_number_picker_singolo, 200);
        // 200 lb is about 90.7 kg, stored as 91.
        FirstAccess1Test.answer(DialogInterface.BUTTON_POSITIVE);
        screen.findViewById(R.id.firstaccess2_next_finish_button).performClick();
        return AppRun.nextStarted();
    }

    @Test
    public void heightAndWeightComeFromGoogleFitAndFromThePickers() {
        FirstAccess1Test.installGoogleFit();
        FirstAccess1 first = FirstAccess1Test.open();
        FirstAccess1Test.answer(DialogInterface.BUTTON_POSITIVE);
        FirstAccess1Test.answer(DialogInterface.BUTTON_POSITIVE);
        // the Fit client is process-wide: an earlier test may have connected it, so the grant is set here too
        new UserProfile().setConnectionGoogleFit(AppRun.app(), true);
        GoogleApiClientClass.getInstance().saveStatToGoogleFit(1.80f, DataType.TYPE_HEIGHT, new Date());
        GoogleApiClientClass.getInstance().saveStatToGoogleFit(72.5f, DataType.TYPE_WEIGHT, new Date());
        // UserModel is a singleton that keeps values from earlier tests; setting both to -1 clears
        // them, so the screen takes height and weight from Fit.
        UserModel.getInstance().setAltezza(-1).setPeso(-1);
        FirstAccess2 screen = AppRun.open(FirstAccess1Test.fillIn(first));

        // 1.80 m is 180 cm, about 70.9 inches, shown as 5' 11"; 72.5 kg is about 159.8 lb, shown
        // as 160 lb.
        assertEquals("5' 11\"", text(screen, R.id.firstaccess2_altezza_edittext));
        assertEquals("160 lb", text(screen, R.id.firstaccess2_peso_edittext));
        // The stored height stays in centimetres even though the screen shows feet and inches.
        assertEquals(180, UserModel.getInstance().getAltezza());

        Intent next = fillIn(screen);
        assertEquals("6' 2\"", text(screen, R.id.firstaccess2_altezza_edittext));
        assertEquals("200 lb", text(screen, R.id.firstaccess2_peso_edittext));
        assertEquals(188, UserModel.getInstance().getAltezza());
        assertEquals(91, UserModel.getInstance().getPeso(), 0);
        assertEquals(FirstAccess3.class.getName(), next.getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "en-rIE")
    public void metricPickersGiveCentimetresAndKilograms() {
        // The Irish English locale makes the dialogs metric: one picker for centimetres, and two
        // for the whole and the decimal part of the kilograms.
        FirstAccess2 screen = AppRun.open(FirstAccess1Test.fillIn(FirstAccess1Test.open()));
        screen.findViewById(R.id.firstaccess2_altezza_edittext).performClick();
        turn(R.id.profile_2_number_picker_singolo, 180);
        FirstAccess1Test.answer(DialogInterface.BUTTON_POSITIVE);
        screen.findViewById(R.id.firstaccess2_peso_edittext).performClick();
        turn(R.id.profile_2_number_picker_doppio_left, 72);
        // 72 on the left and 5 on the right make 72.5 kg.
        turn(R.id.profile_2_number_picker_doppio_right, 5);
        FirstAccess1Test.answer(DialogInterface.BUTTON_POSITIVE);

        assertEquals("180 cm", text(screen, R.id.firstaccess2_altezza_edittext));
        // The weight text has no space before its unit, unlike the height text.
        assertEquals("72.5kg", text(screen, R.id.firstaccess2_peso_edittext));
        assertEquals(180, UserModel.getInstance().getAltezza());
        assertEquals(72.5, UserModel.getInstance().getPeso(), 0);
    }
}
