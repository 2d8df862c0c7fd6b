/*
 * Drives the contract screen that ends registration. It uses the helpers of the earlier step tests
 * to fill in every step before it. The test checks the terms page loaded from the app assets and
 * walks the four clauses with the footer buttons. It then reads back from UserProfile what the
 * earlier steps entered, so its expected values come from the fillIn helpers of FirstAccess2Test
 * and FirstAccess3Test. registered() gives other tests the intent that closes the registration.
 */
package it.brilavik.golife.firstaccess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.bluejamesbond.text.DocumentView;

import it.brilavik.golife.AppRun;
import it.brilavik.golife.R;
import it.brilavik.golife.main.SystemRequirementsActivity;
import it.brilavik.golife.menu.UserProfile;

import java.io.InputStream;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContrattoActivityTest {

    /** A new user's registration to its end, every clause accepted: the intent of the next screen. */
    public static Intent registered() {
        // FirstAccess3Test.open and fillIn run the three earlier steps, so this screen opens with
        // their answers already in the shared UserModel.
        ContrattoActivity screen = AppRun.open(FirstAccess3Test.fillIn(FirstAccess3Test.open()));
        // One accept click per clause; after the fourth answer the screen starts the next
        // activity, which nextStarted returns.
        for (int clause = 1; clause <= 4; clause++)
            screen.findViewById(R.id.contratto_footer_accetto_button).performClick();
        return AppRun.nextStarted();
    }

    @Test
    public void theTermsAreShownAndAnsweringAllClausesSavesTheProfile() throws Exception {
        ContrattoActivity screen = AppRun.open(FirstAccess3Test.fillIn(FirstAccess3Test.open()));
        WebView terms = screen.findViewById(R.id.contratto_webview);
        assertEquals("file:///android_asset/file_eng.html", shadowOf(terms).getLastLoadedUrl());
        try (InputStream html = screen.getAssets().open("file_eng.html")) {
            // The \A delimiter matches only the start of input, so next() returns the whole asset
            // as one string.
            assertTrue(new Scanner(html).useDelimiter("\\A").next().contains("<html"));
        }

        screen.findViewById(R.id.contratto_footer_accetto_button).performClick();
        // After the first accept, the footer section's first child shows the text of the second
        // clause.
        assertEquals(screen.getString(R.string.profile_4_pallino_2_condizione),
                ((TextView) ((DocumentView) screen.findViewById(R.id.contratto_footer_contratto_sezione)).getChildAt(0)).getText().toString());
        screen.findViewById(R.id.contratto_footer_accetto_button).performClick();
        // The third clause is refused, and that still starts nothing: the screen waits for the
        // fourth answer.
        screen.findViewById(R.id.contratto_footer_non_accetto_button).performClick();
        assertEquals(null, AppRun.nextStarted());
        screen.findViewById(R.id.contratto_footer_accetto_button).performClick();

        // The fourth answer ends the contract: SystemRequirementsActivity is started with the
        // first access flag set, and the profile is written.
        Intent next = AppRun.nextStarted();
        assertEquals(SystemRequirementsActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra(SystemRequirementsActivity.FIRST_ACCESS, false));
        Context app = AppRun.app();
        UserProfile profile = new UserProfile();
        assertFalse(profile.getPrimoAvvio(app));
        assertEquals(ContrattoActivity.VERSIONE_CONTRATTO_ACCETTATA, profile.getVersioneContratto(app));
        assertEquals("Marco", profile.getNome(app));
        // 188 cm and 91 kg are the rounded metric values of the 6' 2" and 200 lb chosen in
        // FirstAccess2Test.fillIn.
        assertEquals(188, profile.getAltezza(app));
        assertEquals(91, profile.getPeso(app), 0);
        assertEquals(FirstAccess3.FITNESS_LEVEL_TWO, profile.getLivelloFitness(app));
        assertTrue(profile.getObiettivo5(app));
        assertTrue(profile.getVo2MaxEstimated(app) > 0);
    }
}
