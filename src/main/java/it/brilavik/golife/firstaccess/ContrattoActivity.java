/*
 * Runs the first-access contract screen: it loads a language-specific HTML document into a WebView
 * and shows four numbered circles in the footer, each tied to one condition whose text appears in
 * a DocumentView. The accept and decline buttons act on the condition stored in pallinoCliccato
 * and update the shared condition flags. After each accepted or declinable step,
 * checkAllConditions saves the agreement to the profile and opens SystemRequirementsActivity once
 * all four conditions are resolved. checkNextPallino then moves the selection to the lowest
 * unresolved condition. Conditions 1 and 2 must be accepted, while 3 and 4 may be declined, which
 * turns the monitoring preference off.
 */
package it.brilavik.golife.firstaccess;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.bluejamesbond.text.DocumentView;

import it.brilavik.golife.Fonts;
import it.brilavik.golife.GoLifeApplication;
import it.brilavik.golife.R;
import it.brilavik.golife.main.SystemRequirementsActivity;
import it.brilavik.golife.menu.UserProfile;

import java.util.Locale;

public class ContrattoActivity extends AppCompatActivity {

    /**
     * Contract version written to the profile once all four conditions are resolved.
     */
    public static final int VERSIONE_CONTRATTO_ACCETTATA = 3;

    /**
     * Index (1 to 4) of the selected circle that both buttons switch on. It starts at 1, so the
     * buttons act on the first condition before any circle is tapped.
     */
    private int pallinoCliccato = 1;
    /**
     * Set only by accepting condition 1, so it must be true before the screen can complete; the
     * same holds for secondCond.
     */
    private boolean firstCond = false;
    private boolean secondCond = false;
    /**
     * Set true on both accept and decline, so it means "answered" rather than "agreed"; the same
     * holds for fourthCond.
     */
    private boolean thirdCond = false;
    private boolean fourthCond = false;
    /**
     * The actual yes/no answer to condition 3, kept apart from thirdCond. It decides the
     * monitoring preference together with acceptFourth.
     */
    private boolean acceptThird = false;
    private boolean acceptFourth = false;

    private Context context;
    private UserModel userModel;
    private UserProfile userProfile;

    private Toolbar mToolbar;
    private TextView mToolbarTitle;
    private TextView mToolbarIcon;
    private Button btnAccept;
    private Button btnNoAccept;
    private WebView webView;
    private DocumentView contrattoSezione;
    private TextView pallino1;
    private TextView pallino2;
    private TextView pallino3;
    private TextView pallino4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Draws the content edge to edge behind the system bars; the insets listener below adds
        // the needed spacing back.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        setContentView(R.layout.activity_contratto);
        // Ensures proper icon color on status bar
        WindowInsetsControllerCompat windowInsetsControllerCompat =
                WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
        if (windowInsetsControllerCompat != null) {
            windowInsetsControllerCompat.setAppearanceLightStatusBars(true);
        }

        context = getApplicationContext();
        userProfile = new UserProfile();
        userModel = UserModel.getInstance();

        Fonts.init(getResources());
        // Must run before the insets listener and the setup calls below, since they all
        // dereference the view fields it fills.
        getViewsReferences();

        // Set up a listener for window insets
        View mainLayout = findViewById(android.R.id.content);
        // Pushes the toolbar below the status bar with a top margin and lifts the content above
        // the navigation bar with bottom padding. It returns CONSUMED so child views do not apply
        // the same insets a second time.
        ViewCompat.setOnApplyWindowInsetsListener(mainLayout, (v, insets) -> {
            // Get the system bar insets
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());

            // Adjust the top margin of the toolbar
            ViewGroup.MarginLayoutParams params =
                    (ViewGroup.MarginLayoutParams) mToolbar.getLayoutParams();
            params.topMargin = systemBars.top;
            mToolbar.setLayoutParams(params);
            // Adjust bottom padding of the main layout
            v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(),
                    systemBars.bottom);

            // The insets are fully handled here
            return WindowInsetsCompat.CONSUMED;
        });

        setToolbar();
        setFonts();
        setPalliniColors();
        setListenerPallini();
        setListenerButtons();
        // Defaults monitoring to on each time the screen is created; checkAllConditions overwrites
        // it from the answers to conditions 3 and 4.
        userProfile.setMonitoringPreference(context, true);

        // Only Italian and Russian have their own asset. Any other language code, for example
        // "de", falls to the English file.
        String lingua = Locale.getDefault().getLanguage();
        switch (lingua) {
            case "it":
                webView.loadUrl("file:///android_asset/file_ita.html");
                break;
            case "ru":
                webView.loadUrl("file:///android_asset/file_ru.html");
                break;
            default:
                webView.loadUrl("file:///android_asset/file_eng.html");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        GoLifeApplication.sendFireBaseAnalyticsScreen(this, "FUA.Register.Disclaimers", null);

        // If the stored user data fails its check, the flow restarts at the tutorial and this
        // screen is closed.
        if (!userModel.checkUserModel()) {
            startActivity(new Intent(context, TutorialActivity.class));
            finish();
        }
    }

    /**
     * Casts each circle background to GradientDrawable, so the layout's backgrounds must be that
     * type or a ClassCastException is thrown. All four circles are filled white.
     */
    private void setPalliniColors() {
        Drawable bg1 = pallino1.getBackground();
        Drawable bg2 = pallino2.getBackground();
        Drawable bg3 = pallino3.getBackground();
        Drawable bg4 = pallino4.getBackground();

        ((GradientDrawable) bg1).setColor(
                ContextCompat.getColor(getApplicationContext(), R.color.white));
        ((GradientDrawable) bg2).setColor(
                ContextCompat.getColor(getApplicationContext(), R.color.white));
        ((GradientDrawable) bg3).setColor(
                ContextCompat.getColor(getApplicationContext(), R.color.white));
        ((GradientDrawable) bg4).setColor(
                ContextCompat.getColor(getApplicationContext(), R.color.white));
    }

    private void setListenerPallini() {
        // Each circle stores its own index in the field read by the buttons and refreshes the
        // highlight and condition text.
        pallino1.setOnClickListener(view -> {
            pallinoCliccato = 1;
            managePallinoCliccato(1);
        });

        pallino2.setOnClickListener(view -> {
            pallinoCliccato = 2;
            managePallinoCliccato(2);
        });

        pallino3.setOnClickListener(view -> {
            pallinoCliccato = 3;
            managePallinoCliccato(3);
        });

        pallino4.setOnClickListener(view -> {
            pallinoCliccato = 4;
            managePallinoCliccato(4);
        });
    }

    /**
     * The parameter shadows the field of the same name. The chosen circle gets the bordered shape
     * and the others the plain one. Conditions 1 and 2 use accept/decline labels, while 3 and 4
     * use consent/withhold labels.
     */
    private void managePallinoCliccato(int pallinoCliccato) {
        switch (pallinoCliccato) {
            case 1:
                pallino1.setBackgroundResource(R.drawable.shape_circle_with_border);
                pallino2.setBackgroundResource(R.drawable.shape_circle);
                pallino3.setBackgroundResource(R.drawable.shape_circle);
                pallino4.setBackgroundResource(R.drawable.shape_circle);
                contrattoSezione.setText(getString(R.string.profile_4_pallino_1_condizione));
                btnAccept.setText(getString(R.string.profile_button_accetto));
                btnNoAccept.setText(getString(R.string.profile_button_non_accetto));
                break;
            case 2:
                pallino1.setBackgroundResource(R.drawable.shape_circle);
                pallino2.setBackgroundResource(R.drawable.shape_circle_with_border);
                pallino3.setBackgroundResource(R.drawable.shape_circle);
                pallino4.setBackgroundResource(R.drawable.shape_circle);
                contrattoSezione.setText(getString(R.string.profile_4_pallino_2_condizione));
                btnAccept.setText(getString(R.string.profile_button_accetto));
                btnNoAccept.setText(getString(R.string.profile_button_non_accetto));
                break;
            case 3:
                pallino1.setBackgroundResource(R.drawable.shape_circle);
                pallino2.setBackgroundResource(R.drawable.shape_circle);
                pallino3.setBackgroundResource(R.drawable.shape_circle_with_border);
                pallino4.setBackgroundResource(R.drawable.shape_circle);
                contrattoSezione.setText(getString(R.string.profile_4_pallino_3_condizione));
                btnAccept.setText(getString(R.string.profile_button_acconsento));
                btnNoAccept.setText(getString(R.string.profile_button_non_acconsento));
                break;
            case 4:
                pallino1.setBackgroundResource(R.drawable.shape_circle);
                pallino2.setBackgroundResource(R.drawable.shape_circle);
                pallino3.setBackgroundResource(R.drawable.shape_circle);
                pallino4.setBackgroundResource(R.drawable.shape_circle_with_border);
                contrattoSezione.setText(getString(R.string.profile_4_pallino_4_condizione));
                btnAccept.setText(getString(R.string.profile_button_acconsento));
                btnNoAccept.setText(getString(R.string.profile_button_non_acconsento));
                break;
        }
    }

    private void setListenerButtons() {
        btnAccept.setOnClickListener(view -> {
            switch (pallinoCliccato) {
                case 1:
                    firstCond = true;
                    // Marks the circle with a check mark (U+2713) in place of its number.
                    pallino1.setText("\u2713");
                    checkAllConditions();
                    checkNextPallino();
                    break;
                case 2:
                    secondCond = true;
                    pallino2.setText("\u2713");
                    checkAllConditions();
                    checkNextPallino();
                    break;
                case 3:
                    thirdCond = true;
                    pallino3.setText("\u2713");
                    acceptThird = true;
                    checkAllConditions();
                    checkNextPallino();
                    break;
                case 4:
                    fourthCond = true;
                    pallino4.setText("\u2713");
                    acceptFourth = true;
                    checkAllConditions();
                    checkNextPallino();
                    break;
            }
        });

        // Declining condition 1 or 2 only clears its flag, without advancing or changing the
        // circle, so the user stays on a condition that must be accepted. Declining 3 or 4 still
        // counts as an answer.
        btnNoAccept.setOnClickListener(view -> {
            switch (pallinoCliccato) {
                case 1:
                    firstCond = false;
                    break;
                case 2:
                    secondCond = false;
                    break;
                case 3:
                    thirdCond = true;
                    acceptThird = false;
                    // Shows a red close icon from the iconic font to mark a declined condition.
                    // The typeface is switched because the circles otherwise use the regular font.
                    pallino3.setText(getString(R.string.iconic_font_close_x));
                    pallino3.setTypeface(Fonts.getIconicFont());
                    pallino3.setTextColor(Color.RED);
                    checkAllConditions();
                    checkNextPallino();
                    break;
                case 4:
                    fourthCond = true;
                    acceptFourth = false;
                    pallino4.setText(getString(R.string.iconic_font_close_x));
                    pallino4.setTypeface(Fonts.getIconicFont());
                    pallino4.setTextColor(Color.RED);
                    checkAllConditions();
                    checkNextPallino();
                    break;
            }
        });
    }

    /**
     * Runs only when all four conditions are answered. It stores the contract version, clears the
     * first-launch flag, sets the privacy and terms-update flags, and then persists the user
     * model.
     */
    private void checkAllConditions() {
        if (firstCond && secondCond && thirdCond && fourthCond) {
            userProfile.setVersioneContratto(context, VERSIONE_CONTRATTO_ACCETTATA);
            userProfile.setPrimoAvvio(context, false);
            userProfile.setNewPrivacy(true);
            userProfile.setUpdateTos122018(context, true);
            userModel.saveSharePreferences(context);

            // Monitoring stays on only if both 3 and 4 were accepted. For example, accepting 1, 2
            // and 3 but declining 4 leaves acceptFourth false and sets monitoring to false.
            if (acceptThird && acceptFourth) {
                userProfile.setMonitoringPreference(context, true);
            } else {
                userProfile.setMonitoringPreference(context, false);
            }

            // The extra tells the next screen it is reached from the first-access flow.
            Intent intent = new Intent(context, SystemRequirementsActivity.class);
            intent.putExtra("SystemRequirementsActivity.firstAccess", true);
            startActivity(intent);

        }
    }

    /**
     * Selects the lowest-numbered unanswered condition. For example, accepting 3 while 2 is still
     * unanswered jumps back to 2. When all four are answered, neither the selection nor the
     * display changes.
     */
    private void checkNextPallino() {
        if (!firstCond) {
            pallinoCliccato = 1;
            managePallinoCliccato(pallinoCliccato);
        } else if (!secondCond) {
            pallinoCliccato = 2;
            managePallinoCliccato(pallinoCliccato);
        } else if (!thirdCond) {
            pallinoCliccato = 3;
            managePallinoCliccato(pallinoCliccato);
        } else if (!fourthCond) {
            pallinoCliccato = 4;
            managePallinoCliccato(pallinoCliccato);
        }
    }

    /**
     * Hides the default action-bar title; the toolbar shows its own title TextView instead.
     */
    private void setToolbar() {
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
    }

    private void setFonts() {
        Typeface iconicFont = Fonts.getIconicFont();
        // Despite the variable name, this is the regular font. It is used for the title and the
        // circle numbers.
        Typeface mediumFont = Fonts.getRegularFont();
        Typeface lightFont = Fonts.getLightFont();


        mToolbarTitle.setTypeface(mediumFont);
        mToolbarIcon.setTypeface(iconicFont);
        btnAccept.setTypeface(lightFont);
        btnNoAccept.setTypeface(lightFont);
        pallino1.setTypeface(mediumFont);
        pallino2.setTypeface(mediumFont);
        pallino3.setTypeface(mediumFont);
        pallino4.setTypeface(mediumFont);
    }

    /**
     * Binds the layout views to fields. Every other setup method depends on these fields being
     * non-null.
     */
    private void getViewsReferences() {
        mToolbar = findViewById(R.id.contratto_toolbar);
        mToolbarTitle = findViewById(R.id.contratto_toolbar_title);
        mToolbarIcon = findViewById(R.id.contratto_toolbar_logo_icon);

        btnAccept = findViewById(R.id.contratto_footer_accetto_button);
        btnNoAccept = findViewById(R.id.contratto_footer_non_accetto_button);

        webView = findViewById(R.id.contratto_webview);

        pallino1 = findViewById(R.id.contratto_footer_pallino1);
        pallino2 = findViewById(R.id.contratto_footer_pallino2);
        pallino3 = findViewById(R.id.contratto_footer_pallino3);
        pallino4 = findViewById(R.id.contratto_footer_pallino4);

        contrattoSezione = findViewById(R.id.contratto_footer_contratto_sezione);
    }
}
