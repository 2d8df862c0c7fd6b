/*
 * Opens a device manual in an in-app WebView. The caller passes a base link in the intent extra.
 * onCreate sets up the edge-to-edge toolbar and the fonts, then appends a two-letter language code
 * chosen from the device locale and loads the result.
 */
package device;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import it.brilavik.golife.Fonts;
import it.brilavik.golife.R;

import java.util.Locale;

public class DeviceManualActivity extends AppCompatActivity {

    /**
     * Extra carrying the manual's base link; a language code is appended directly to its end, so
     * the link must end where that code belongs.
     */
    public static final String EXTRA_URL_LINK_MANUAL = "link_manual";

    private TextView titleToolbar, iconToolbar;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = this.getWindow();
        WindowCompat.setDecorFitsSystemWindows(window, false);
        setContentView(R.layout.activity_manual_device);
        WindowInsetsControllerCompat wic = WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
        if (wic != null) {
            wic.setAppearanceLightStatusBars(true);
        }

        Fonts.init(getResources());

        String linkManual = this.getIntent().getStringExtra(EXTRA_URL_LINK_MANUAL);

        getViewReferences();
        setFonts();
        View rootView = findViewById(android.R.id.content);
        Toolbar toolbar = (Toolbar) findViewById(R.id.manual_device_toolbar);
        // The toolbar is pushed below the status bar by a top margin and the root is padded by the
        // bottom bar inset, because the window draws behind the system bars.
        ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) toolbar.getLayoutParams();
            mlp.topMargin = systemBars.top;
            toolbar.setLayoutParams(mlp);
            v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), systemBars.bottom);
            return WindowInsetsCompat.CONSUMED;
        });
        // Example: a phone set to Italian yields "it" and loads the link plus "it"; one set to
        // Japanese yields "ja", falls to the default and gets "en".
        String language = Locale.getDefault().getLanguage();

        // The manual link ends with the language code; unsupported languages get English
        switch (language) {
            case "fr":
                linkManual = linkManual.concat("fr");
                break;

            case "it":
                linkManual = linkManual.concat("it");
                break;

            case "de":
                linkManual = linkManual.concat("de");
                break;

            case "es":
                linkManual = linkManual.concat("es");
                break;

            case "pt":
                linkManual = linkManual.concat("pt");
                break;

            case "ru":
                linkManual = linkManual.concat("ru");
                break;

            default:
                linkManual = linkManual.concat("en");
                break;
        }

        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser, and JavaScript is enabled for the loaded page.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(linkManual);
    }

    private void getViewReferences() {
        titleToolbar = (TextView) findViewById(R.id.manual_device_toolbar_title);
        iconToolbar = (TextView) findViewById(R.id.manual_device_toolbar_logo_icon);
        webView = (WebView) findViewById(R.id.manual_device_webview);
    }

    private void setFonts() {
        Typeface mFontRegular = Fonts.getRegularFont();
        Typeface mFontIconic = Fonts.getIconicFont();

        titleToolbar.setTypeface(mFontRegular);
        iconToolbar.setTypeface(mFontIconic);
    }
}
