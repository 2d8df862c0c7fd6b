/*
 * Shows the terms and conditions from a bundled HTML asset chosen by the device language, beneath
 * a toolbar laid out edge to edge. onCreate fetches the view references first, since the insets
 * listener and setFonts both use those fields.
 */
package it.brilavik.golife.menu;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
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

public class TermAndConditionActivity extends AppCompatActivity {
    private WebView webView;
    private TextView titleToolbar;
    private TextView iconToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        setContentView(R.layout.activity_term_and_condition);

        WindowInsetsControllerCompat sp = WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
        if (sp != null) {
            sp.setAppearanceLightStatusBars(true);
        }

        Fonts.init(getResources());

        getViewReferences();
        View someView = findViewById(android.R.id.content);
        Toolbar toolbar = (Toolbar) findViewById(R.id.term_condition_toolbar);

        // Moves the toolbar below the status bar and pads the WebView on the left, right and
        // bottom by the system-bar insets, keeping its own top padding; CONSUMED stops the insets
        // from reaching child views.
        ViewCompat.setOnApplyWindowInsetsListener(someView, (v, windowInsets) -> {
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) toolbar.getLayoutParams();
            mlp.topMargin = insets.top;
            toolbar.setLayoutParams(mlp);

            webView.setPadding(insets.left, webView.getPaddingTop(), insets.right, insets.bottom);

            return WindowInsetsCompat.CONSUMED;
        });

        setFonts();

        // Picks the asset by ISO language code: "it" and "ru" have their own files, and any other
        // language falls back to the English one.
        String languagePhone = Locale.getDefault().getLanguage();

        switch (languagePhone){
            case "it":
                webView.loadUrl("file:///android_asset/file_ita.html");
                break;
            case "ru":
                webView.loadUrl("file:///android_asset/file_ru.html");
                break;
            default:
                webView.loadUrl("file:///android_asset/file_eng.html");
                break;
        }
    }

    private void getViewReferences(){
        //toolbar
        titleToolbar = (TextView) findViewById(R.id.term_condition_toolbar_title);
        iconToolbar = (TextView) findViewById(R.id.term_condition_toolbar_logo_icon);

        //webview
        webView = (WebView) findViewById(R.id.term_condition_webview);
    }

    private void setFonts(){
        Typeface iconicFont = Fonts.getIconicFont();
        Typeface regularFont = Fonts.getRegularFont();

        //toolbar
        titleToolbar.setTypeface(regularFont);
        iconToolbar.setTypeface(iconicFont);
    }
}
