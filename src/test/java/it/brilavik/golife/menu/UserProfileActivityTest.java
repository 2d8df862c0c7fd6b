/*
 * Edits the profile screen through its real widgets: a text field, number-picker dialogs for
 * weight and height, the date-picker fragment for the birth year, radio buttons and goal seek
 * bars, then saves. The first test uses the default imperial units. It checks what lands in the
 * profile preferences and in today's days row. The second test turns on metric units. It checks
 * that a birth date under 18 is refused and that weight is entered as kilograms plus tenths.
 */
package it.brilavik.golife.menu;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import database.DatabaseHelper;

import it.brilavik.golife.AppRun;
import it.brilavik.golife.R;
import it.brilavik.golife.main.CoreActivity;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class UserProfileActivityTest {

    private static String text(UserProfileActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Types the values in the number pickers of the dialog a field opens, then OK. */
    private static void pick(UserProfileActivity screen, int field, int... values) {
        // Clicking the field opens the picker dialog, which is then taken as the latest dialog.
        screen.findViewById(field).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // One value goes to the single picker. Two values go to the left and right pickers, such
        // as feet and inches or kilograms and tenths.
        int[] pickers = values.length == 1 ? new int[]{R.id.profile_2_number_picker_singolo}
                : new int[]{R.id.profile_2_number_picker_doppio_left, R.id.profile_2_number_picker_doppio_right};
        for (int i = 0; i < values.length; i++) {
            // Child 0 of a NumberPicker is its input text. Typing there and pressing done is how a
            // user enters a value, and it commits the value to the picker.
            EditText input = (EditText) ((NumberPicker) dialog.findViewById(pickers[i])).getChildAt(0);
            input.requestFocus();
            input.setText(String.valueOf(values[i]));
            input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the OK click posted, so the field shows the new value.
        ShadowLooper.idleMainLooper();
    }

    private static void pickBirthYear(UserProfileActivity screen, int year) {
        screen.findViewById(R.id.user_profile_birthday_edittext).performClick();
        ShadowLooper.idleMainLooper();
        // The date picker is a fragment shown under this tag; its view exists only after the
        // looper has idled.
        View picker = screen.getSupportFragmentManager().findFragmentByTag("TagDatePicker").requireView();
        picker.findViewById(com.codetroopers.betterpickers.R.id.date_picker_year).performClick();
        // Once the year header is clicked, child 1 of the animator is the list of years.
        ListView years = (ListView) ((ViewGroup) picker.findViewById(com.codetroopers.betterpickers.R.id.animator)).getChildAt(1);
        // The list starts at 1900, so 1980 is position 80.
        years.performItemClick(years.getAdapter().getView(year - 1900, null, years), year - 1900, 0);
        picker.findViewById(com.codetroopers.betterpickers.R.id.done_button).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void save(UserProfileActivity screen) {
        ((ViewGroup) ((ViewGroup) screen.findViewById(R.id.layout_button_save)).getChildAt(0)).getChildAt(0).performClick();
    }

    @Test
    public void theEditedProfileAndGoalsAreSavedToThePreferencesAndTodaysGoals() {
        AppRun.newDatabase();
        UserProfileActivity screen = AppRun.fromDrawer(R.id.nav_drawer_nome_click);
        // The imperial display of the default 60 kg and 168 cm profile.
        assertEquals("132 lb", text(screen, R.id.user_profile_weight_edittext));
        assertEquals("5' 6\"", text(screen, R.id.user_profile_height_edittext));

        EditText name = screen.findViewById(R.id.user_profile_name_edittext);
        name.setText("Marco");
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        pickBirthYear(screen, 1980);
        // 150 lb is stored as 68.04 kg.
        pick(screen, R.id.user_profile_weight_edittext, 150);
        // 5 feet 10 inches is stored as 178 cm.
        pick(screen, R.id.user_profile_height_edittext, 5, 10);
        screen.findViewById(R.id.beat_gps_running_radiobutton).performClick();
        screen.findViewById(R.id.user_profile_athlete_radiobutton).performClick();
        // These are raw seek bar progresses, and the stored goals are derived from them. Sleep 2
        // becomes 420 minutes, and water 1500 is shown as 2.5 and stored as 2500.
        int[][] goals = {{R.id.user_profile_sleep_seekbar, 2}, {R.id.user_profile_workout_seekbar, 6}, {R.id.user_profile_calories_seekbar, 500},
                {R.id.user_profile_water_seekbar, 1500}, {R.id.user_profile_dieting_seekbar, 10}, {R.id.user_profile_protein_seekbar, 7}};
        for (int[] goal : goals) {
            ((SeekBar) screen.findViewById(goal[0])).setProgress(goal[1]);
        }
        assertEquals("2.5", text(screen, R.id.user_profile_water_goal_counter));
        save(screen);
        // Saving returns to the home screen.
        assertEquals(CoreActivity.class.getName(), AppRun.nextStarted().getComponent().getClassName());

        UserProfile profile = new UserProfile();
        assertEquals("Marco", profile.getNome(screen));
        // Only the year changes; the day and month stay those of the default birth date, which is
        // today's date 35 years back.
        assertEquals(LocalDate.now().withYear(1980).toString(), profile.getDataDiNascita(screen));
        assertEquals(68.04, profile.getPeso(screen), 0.01);
        assertEquals(178, profile.getAltezza(screen));
        assertEquals("Male", profile.getSesso(screen));
        assertEquals("ProAthlete", profile.getLivelloFitness(screen));
        // Protein progress 7 is stored as 1.5.
        assertEquals(1.5f, profile.getProteinGoalProgress(screen), 0);
        int age = LocalDate.now().getYear() - 1980;
        try (Cursor day = DatabaseHelper.instance().getReadableDatabase().rawQuery("SELECT weight_factor, sleep_goal, exercise_goal, calories_goal, "
                + "drinked_water_goal, dieting_factor, eaten_calories_goal FROM days WHERE day = ?", new String[]{LocalDate.now().toString()})) {
            day.moveToFirst();
            assertEquals(68.04, day.getDouble(0), 0.01);
            // Exercise progress 6 gives 60 minutes, calories 500 stays 500, and dieting 10 gives a
            // factor of -5.
            assertEquals("420 60 500 2500 -5", day.getInt(1) + " " + day.getInt(2) + " " + day.getInt(3) + " " + day.getInt(4) + " " + day.getInt(5));
            // Mifflin-St Jeor for a man, ProAthlete activity 1.25, need lowered 5 %
            assertEquals((68.04 * 10 + 178 * 6.25 - age * 5 + 5) * 1.25 * 0.95, day.getInt(6), 1);
        }
    }

    @Test
    public void aBirthDateUnder18IsRefusedAndMetricWeightsArePickedInKilogramsAndHectograms() {
        // Metric units are set before the screen opens, so its fields show kilograms and
        // centimetres.
        new UserProfile().setMetricOverride(AppRun.app(), true);
        UserProfileActivity screen = AppRun.fromDrawer(R.id.nav_drawer_nome_click);
        // Seventeen years before this year is under 18. The error dialog appears, and the stored
        // birth date keeps its 35-year default.
        pickBirthYear(screen, LocalDate.now().getYear() - 17);
        assertEquals(screen.getString(R.string.profile_1_error_date),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertEquals(LocalDate.now().minusYears(35).toString(), new UserProfile().getDataDiNascita(screen));

        assertEquals("60.0 kg", text(screen, R.id.user_profile_weight_edittext));
        assertEquals("168 cm", text(screen, R.id.user_profile_height_edittext));
        // 72 in the left picker and 5 in the right give 72.5 kg.
        pick(screen, R.id.user_profile_weight_edittext, 72, 5);
        pick(screen, R.id.user_profile_height_edittext, 181);
        save(screen);
        assertEquals(72.5, new UserProfile().getPeso(screen), 0.001);
        assertEquals(181, new UserProfile().getAltezza(screen));
    }
}
