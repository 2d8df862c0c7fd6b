/*
 * Third first-access screen: the user picks one fitness level from three tappable text views and
 * ticks one or more of five goal checkboxes, and each tap writes straight into the shared
 * UserModel singleton. onCreate finds the views, moves the toolbar and button clear of the system
 * bars, wires one shared click listener, and then restores any level and goals already held by the
 * singleton, so coming back to this screen shows the earlier choices. The level handlers restyle
 * all three text views so that only the chosen one looks selected. The bottom button validates the
 * singleton and opens ContrattoActivity only when a known level and at least one goal are set;
 * otherwise it shows a toast listing what is missing.
 */
package it.brilavik.golife.firstaccess;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import it.brilavik.golife.Fonts;
import it.brilavik.golife.GoLifeApplication;
import it.brilavik.golife.R;

import timber.log.Timber;

/*
 * L'utente sceglie il suo livello di "allenamento" tra 3 opzioni e uno o più obiettivi.
 */
public class FirstAccess3 extends AppCompatActivity {
    /**
     * Level values stored in UserModel; validationProfile and updateLivelloFitness compare against
     * exactly these strings, so changing one changes which stored levels count as valid and which
     * one is highlighted on restore.
     */
    public static final String FITNESS_LEVEL_ONE = "Beginner";
    public static final String FITNESS_LEVEL_TWO = "Regular";
    public static final String FITNESS_LEVEL_THREE = "ProAthlete";

    private static final String TAG = "FirstAccess3";
    /**
     * Appended after the profile title string in setToolbarTitle.
     */
    private static final String TOOLBAR_TITLE_3_4 = " 3/3";

    /**
     * Application context, used for colour lookups, the next-screen intent and the validation
     * toast.
     */
    private Context context;
    
    private Toolbar mToolbar;
	private TextView mToolbarTitle, mToolbarIcon, mBeginnerTextView, mRegularTextView, mProAthleteTextView;
	private Button mBtnNextFinish;
	private CheckBox mFeelGoodCheckBox, mLooseWeightCheckBox, mGainMassCheckBox, mImprovePerformanceCheckBox, mCompeteCheckBox;
    private UserModel userModel;

    /**
     * One listener serves all eight views and dispatches on the view id. For a checkbox it runs
     * after the CheckBox has already toggled itself, so isChecked() returns the new state: ticking
     * an unticked box writes true, unticking writes false.
     */
    View.OnClickListener myListener = view -> {
        switch (view.getId()) {
            case R.id.firstaccess3_beginner_textview:
                onClickBeginner();
                break;
            case R.id.firstaccess3_regular_textview:
                onClickRegular();
                break;
            case R.id.firstaccess3_pro_athlete_textview:
                onClickProAthlete();
                break;
            case R.id.firstaccess3_feel_good_checkbox:
                userModel.setObiettivo1(((CheckBox)view).isChecked());
                break;
            case R.id.firstaccess3_loose_weight_checkbox:
                userModel.setObiettivo2(((CheckBox)view).isChecked());
                break;
            case R.id.firstaccess3_gain_mass_checkbox:
                userModel.setObiettivo3(((CheckBox)view).isChecked());
                break;
            case R.id.firstaccess3_improve_performance_checkbox:
                userModel.setObiettivo4(((CheckBox)view).isChecked());
                break;
            case R.id.firstaccess3_compete_checkbox:
                userModel.setObiettivo5(((CheckBox)view).isChecked());
                break;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The window draws behind the status and navigation bars, which is why the insets listener
        // below shifts the toolbar and button.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        setContentView(R.layout.activity_first_access3);

        WindowInsetsControllerCompat windowInsetsController = WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
        if (windowInsetsController != null) {
            // Dark status-bar icons, so they stay readable over a light background drawn under the
            // bar.
            windowInsetsController.setAppearanceLightStatusBars(true);
        }

        context = getApplicationContext();
        userModel = UserModel.getInstance();


        // Must run before every call below, since they all use view fields that stay null until
        // found here.
        getViewsReferences();
        
		// The top system-bar inset becomes the toolbar's top margin and the bottom inset the
		// button's bottom margin; a 24px status bar gives a 24px top margin. Returning CONSUMED
		// stops child views from applying the same insets again.
		ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
			Insets systemBarsInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
			ViewGroup.MarginLayoutParams toolbarParams = (ViewGroup.MarginLayoutParams) mToolbar.getLayoutParams();
			toolbarParams.topMargin = systemBarsInsets.top;
			mToolbar.setLayoutParams(toolbarParams);
			ViewGroup.MarginLayoutParams buttonParams = (ViewGroup.MarginLayoutParams) mBtnNextFinish.getLayoutParams();
			buttonParams.bottomMargin = systemBarsInsets.bottom;
			mBtnNextFinish.setLayoutParams(buttonParams);
			return WindowInsetsCompat.CONSUMED;
		});

        setToolbar();
        setToolbarTitle(TOOLBAR_TITLE_3_4);
        setFonts();
        setBtnListener();
        setListeners();

        // Runs last so that restoring state restyles views already found and given fonts.
        // setChecked does not fire the click listener, so restoring does not write back into the
        // model.
        loadDatiImpostati();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logs the screen to analytics each time the activity comes to the foreground, not only on
        // creation.
        GoLifeApplication.sendFireBaseAnalyticsScreen(this, "FUA.Register.Objectives", null);
    }

    private void setListeners() {
        mBeginnerTextView.setOnClickListener(this.myListener);
        mProAthleteTextView.setOnClickListener(this.myListener);
        mRegularTextView.setOnClickListener(this.myListener);

        mFeelGoodCheckBox.setOnClickListener(this.myListener);
        mLooseWeightCheckBox.setOnClickListener(this.myListener);
        mGainMassCheckBox.setOnClickListener(this.myListener);
        mImprovePerformanceCheckBox.setOnClickListener(this.myListener);
        mCompeteCheckBox.setOnClickListener(this.myListener);
    }

    /**
     * Each level handler styles exactly one text view as selected and the other two as unselected,
     * so at most one level looks chosen, then stores its constant in the model.
     */
    private void onClickBeginner() {
        enableTextView(mBeginnerTextView);
        disableTextView(mRegularTextView);
        disableTextView(mProAthleteTextView);
        userModel.setLivelloFitness(FITNESS_LEVEL_ONE);
    }

    private void onClickRegular() {
        disableTextView(mBeginnerTextView);
        enableTextView(mRegularTextView);
        disableTextView(mProAthleteTextView);
        userModel.setLivelloFitness(FITNESS_LEVEL_TWO);
    }

    private void onClickProAthlete() {
        disableTextView(mBeginnerTextView);
        disableTextView(mRegularTextView);
        enableTextView(mProAthleteTextView);
        userModel.setLivelloFitness(FITNESS_LEVEL_THREE);
    }

    private void enableTextView(TextView textView) {
        // Setting a background resource can replace the view's padding with the drawable's own, so
        // the top padding is read first and reapplied to all four sides; this keeps the size
        // steady only if the layout padding is the same on every side.
        int paddingDp = textView.getPaddingTop();
        textView.setBackgroundResource(R.drawable.dotted_selected_edit_text);
        textView.setTextColor(Color.WHITE);
        textView.setPadding(paddingDp,paddingDp,paddingDp,paddingDp);
    }

    private void  disableTextView(TextView textView) {
        int paddingDp = textView.getPaddingTop();
        textView.setBackgroundResource(R.drawable.dotted_edit_text);
        // Unselected style: plain dotted background and the profile text colour in place of white.
        textView.setTextColor(ContextCompat.getColor(context, R.color.profile_edittext));
        textView.setPadding(paddingDp,paddingDp,paddingDp,paddingDp);
    }

    private void setBtnListener() {
        mBtnNextFinish.setOnClickListener(v -> {
            // Logs the whole model before validation, including fields filled on earlier screens.
            Timber.d(userModel.toString());
            if(validationProfile()){
                Intent nextActivity = new Intent(context, ContrattoActivity.class);
                startActivity(nextActivity);
            }
        });
    }

    /**
     * Builds a message that starts with the validation title and appends one line per problem; if
     * nothing was appended, the text still equals the bare title and the method returns true.
     * Example: level Regular but no goal ticked gives title, newline, the objectives string, a
     * toast, and false.
     */
    private boolean validationProfile() {

        StringBuilder toastText = new StringBuilder();
        toastText.append(getResources().getString(R.string.profile_validation_title_toast));

        // A null model fails without showing any toast.
        if (userModel == null) return false;

        if (userModel.getLivelloFitness() == null) {
            toastText.append("\n")
                    .append(getResources().getString(R.string.profile_fitness_level));
        } else if (!(userModel.getLivelloFitness().equals(FITNESS_LEVEL_ONE) ||
                     userModel.getLivelloFitness().equals(FITNESS_LEVEL_TWO) ||
                     userModel.getLivelloFitness().equals(FITNESS_LEVEL_THREE))) {
            // A stored level other than the three constants is reported the same way as a missing
            // one.
            toastText.append("\n")
                    .append(getResources().getString(R.string.profile_fitness_level));
        }

        if (!(userModel.isObiettivo1() || userModel.isObiettivo2() || userModel.isObiettivo3() ||
              userModel.isObiettivo4() || userModel.isObiettivo5())) {
            toastText.append("\n")
                    .append(getResources().getString(R.string.profile_objectives));
        }

        String toastString = toastText.toString();
        // Success is detected by comparing against a fresh lookup of the same title string, so no
        // separate error counter is needed.
        if (toastString.equals(getResources().getString(R.string.profile_validation_title_toast))) {
            return true;
        } else {
            Toast.makeText(context, "" + toastText, Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    private void loadDatiImpostati() {
        // Checked here because a switch on a null String throws NullPointerException inside
        // updateLivelloFitness.
        if (userModel.getLivelloFitness() != null) {
            updateLivelloFitness();
        }
        updateObiettivo();
	}
	
	/**
	 * Replays the matching click handler so the highlighting matches the stored level, which also
	 * re-stores the same value; a string matching none of the constants leaves all three views in
	 * their layout style.
	 */
	private void updateLivelloFitness() {
        String livelloFitness = userModel.getLivelloFitness();
        switch (livelloFitness) {
            case FITNESS_LEVEL_ONE:
                onClickBeginner();
                break;
            case FITNESS_LEVEL_TWO:
                onClickRegular();
                break;
            case FITNESS_LEVEL_THREE:
                onClickProAthlete();
                break;
        }
	}
	
	/**
	 * Only ever ticks boxes: a goal stored as false leaves its box in whatever state the layout or
	 * restored view state gave it.
	 */
	private void updateObiettivo() {
        if(userModel.isObiettivo1()){
            mFeelGoodCheckBox.setChecked(true);
        }
        if(userModel.isObiettivo2()){
            mLooseWeightCheckBox.setChecked(true);
        }
        if(userModel.isObiettivo3()){
            mGainMassCheckBox.setChecked(true);
        }
        if(userModel.isObiettivo4()){
            mImprovePerformanceCheckBox.setChecked(true);
        }
        if(userModel.isObiettivo5()){
            mCompeteCheckBox.setChecked(true);
        }
    }
    	
	private void setToolbar() {
		setSupportActionBar(mToolbar);
        // The built-in title is hidden because mToolbarTitle shows the screen title instead.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
	}
	
	private void setToolbarTitle(String title) {
		// Example: profile title text followed by " 3/3".
		String toolbarTitle = getResources().getString(R.string.profile_title) + title;
		mToolbarTitle.setText(toolbarTitle);
	}
	
	private void setFonts() {
		// Toolbar icon uses the iconic font, level choices the light font, title and goal
		// checkboxes the regular font.
		Typeface iconicFont = Fonts.getIconicFont();
		Typeface regularFont = Fonts.getRegularFont();
		Typeface lightFont = Fonts.getLightFont();
		
		mToolbarTitle.setTypeface(regularFont);
		mToolbarIcon.setTypeface(iconicFont);
		mBeginnerTextView.setTypeface(lightFont);
		mRegularTextView.setTypeface(lightFont);
		mProAthleteTextView.setTypeface(lightFont);
		
		mFeelGoodCheckBox.setTypeface(regularFont);
		mLooseWeightCheckBox.setTypeface(regularFont);
		mGainMassCheckBox.setTypeface(regularFont);
		mImprovePerformanceCheckBox.setTypeface(regularFont);
		mCompeteCheckBox.setTypeface(regularFont);
	}
	
	private void getViewsReferences() {
		mToolbar = findViewById(R.id.firstaccess3_toolbar);
		mToolbarTitle = findViewById(R.id.firstaccess3_toolbar_title);
		mToolbarIcon = findViewById(R.id.firstaccess3_toolbar_logo_icon);
		mBtnNextFinish = findViewById(R.id.firstaccess3_next_finish_button);
		mFeelGoodCheckBox = findViewById(R.id.firstaccess3_feel_good_checkbox);
		mLooseWeightCheckBox = findViewById(R.id.firstaccess3_loose_weight_checkbox);
		mGainMassCheckBox = findViewById(R.id.firstaccess3_gain_mass_checkbox);
		mImprovePerformanceCheckBox = findViewById(R.id.firstaccess3_improve_performance_checkbox);
		mCompeteCheckBox = findViewById(R.id.firstaccess3_compete_checkbox);

		mBeginnerTextView = findViewById(R.id.firstaccess3_beginner_textview);
		mRegularTextView = findViewById(R.id.firstaccess3_regular_textview);
		mProAthleteTextView = findViewById(R.id.firstaccess3_pro_athlete_textview);
	}
}
