/*
 * Runs the app against a local back end. Before each test the profile is saved, the screen
 * MainActivity starts is opened, and the test waits until HandlerToken holds a token. One test
 * searches food by name and expects exactly two suggestions. The other plants a token the back end
 * never issued and expects three things: a dialog carrying the device id, the token cleared, and
 * the same id kept.
 */
package it.brilavik.golife.clientbackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;

import device.nutritionscales.FoodScaleSearchFood;
import host.backend.GoLifeBackend;
import it.brilavik.golife.AppRun;
import it.brilavik.golife.R;
import it.brilavik.golife.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HandlerTokenTest {

    /**
     * A new back end is started before each test and stopped after it, so no state carries over
     * between tests.
     */
    private GoLifeBackend backend;

    @Before
    public void startTheBackend() throws Exception {
        backend = GoLifeBackend.start(AppRun.app());
        AppRun.saveProfile();
        Robolectric.buildActivity(MainActivity.class).setup();
        AppRun.open(AppRun.nextStarted());
        // The token appears once the home has registered the device; until() fails after 30 s.
        AppRun.until(() -> HandlerToken.instance().doesTokenExist());
    }

    @After
    public void stopTheBackend() {
        backend.stop();
    }

    private AutoCompleteTextView searchFoodByName(String name) {
        // The "toolChoose" extra set to "name" opens search by name.
        FoodScaleSearchFood screen = AppRun.open(new Intent(AppRun.app(), FoodScaleSearchFood.class).putExtra("toolChoose", "name"));
        AutoCompleteTextView text = screen.findViewById(R.id.food_scale_autocomplited_text);
        // Setting the text starts the search. The adapter is set only when the answer arrives,
        // which is why the callers wait on it.
        text.setText(name);
        return text;
    }

    @Test
    public void theHomeRegistersTheDeviceAndTheSignedSearchIsAnswered() {
        assertTrue(HandlerToken.instance().getUniqueId().length() > 0);
        AutoCompleteTextView text = searchFoodByName("apple");
        AppRun.until(() -> text.getAdapter() != null);
        ListAdapter found = text.getAdapter();
        assertEquals(2, found.getCount());
        assertEquals("Apple", found.getItem(0));
        assertEquals("Apple pie", found.getItem(1));
    }

    @Test
    public void aWrongSignatureIsRefusedTheDeviceRegistersAgainAndIsToldToWriteToTheHelpDesk() {
        String device = HandlerToken.instance().getUniqueId();
        HandlerToken.instance().saveToken("a token the back end never issued");
        searchFoodByName("banana");
        // The expected help text is formatted with the device id, so the dialog must name this
        // exact device.
        String help = AppRun.app().getString(R.string.core_message_no_auth_back_end, device);
        // Every shown dialog is checked, and only texts visible under its decor view count.
        AppRun.until(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> AppRun.texts(d.getWindow().getDecorView()).contains(help)));
        assertFalse(HandlerToken.instance().doesTokenExist());
        // Registering again must reuse the same unique id.
        assertEquals(device, HandlerToken.instance().getUniqueId());
    }
}
