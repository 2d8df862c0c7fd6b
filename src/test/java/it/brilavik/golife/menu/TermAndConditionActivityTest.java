/*
 * Opens the terms screen from the settings button and checks that its WebView loaded the English
 * terms page from the assets. It then reads that asset directly to confirm the page heading.
 */
package it.brilavik.golife.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import it.brilavik.golife.AppRun;
import it.brilavik.golife.R;

import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TermAndConditionActivityTest {

    @Test
    public void theSettingsButtonShowsTheTermsFromTheAssets() throws Exception {
        SettingsActivity settings = AppRun.fromDrawer(R.id.core_nav_drawer_settings_layout);
        settings.findViewById(R.id.setting_term_condition_button).performClick();
        TermAndConditionActivity terms = AppRun.open(AppRun.nextStarted());

        String url = shadowOf((WebView) terms.findViewById(R.id.term_condition_webview)).getLastLoadedUrl();
        assertEquals("file:///android_asset/file_eng.html", url);
        // Strips the asset URL down to the file name, which AssetManager.open expects.
        try (Scanner page = new Scanner(terms.getAssets().open(url.substring(url.lastIndexOf('/') + 1)))) {
            // The \A delimiter makes next() return the whole stream as a single token.
            assertTrue(page.useDelimiter("\\A").next().contains("<h1>Terms and conditions</h1>"));
        }
    }
}
