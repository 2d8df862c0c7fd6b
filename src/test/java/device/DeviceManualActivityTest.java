/*
 * Opens DeviceManualActivity with a manual link and checks the URL its WebView loads, first under
 * the default locale and again after the default is switched to Italy.
 */
package device;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import it.brilavik.golife.AppRun;
import it.brilavik.golife.R;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceManualActivityTest {

    // the manual link is loaded with the user's language appended, English for a language it has no manual in
    @Test
    public void manualOpensInTheUserLanguage() {
        Intent tile = new Intent(AppRun.app(), DeviceManualActivity.class).putExtra(DeviceManualActivity.EXTRA_URL_LINK_MANUAL, "https://manual.test/runmate/");
        DeviceManualActivity manual = AppRun.open(tile);
        // The language code goes straight after the link's trailing slash; under the test's
        // default locale it is en.
        assertEquals("https://manual.test/runmate/en", shadowOf((WebView) manual.findViewById(R.id.manual_device_webview)).getLastLoadedUrl());
        // Locale.setDefault changes the JVM-wide default, and the screen is opened again so it
        // reads the new one.
        Locale.setDefault(Locale.ITALY);
        manual = AppRun.open(tile);
        assertEquals("https://manual.test/runmate/it", shadowOf((WebView) manual.findViewById(R.id.manual_device_webview)).getLastLoadedUrl());
    }
}
