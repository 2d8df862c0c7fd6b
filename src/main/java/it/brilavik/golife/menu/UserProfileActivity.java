/*
 * Edits the stored user profile (name, birth date, weight, height, gender, fitness level) and the
 * daily fitness and nutrition targets on one screen, then writes them back. onCreate reads every
 * stored value into working fields, paints the views from those fields and only afterwards
 * attaches the change listeners, so the initial painting does not count as an edit. Number-picker
 * dialogs, a calendar picker and six seek bars update the working fields, and the first change
 * reveals an animated save button. Saving copies the working fields into UserProfile, recomputes
 * the latest day's nutrition goals into the database and, when Google Fit is reachable, pushes
 * weight and height on background tasks before returning to CoreActivity.
 */
package it.brilavik.golife.menu;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.NumberPicker;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment;
import com.codetroopers.betterpickers.calendardatepicker.MonthAdapter;
import com.google.android.gms.fitness.data.DataType;

import database.DatabaseAdapter;

import it.brilavik.golife.Fonts;
import it.brilavik.golife.GoLifeApplication;
import it.brilavik.golife.GoogleApiClientClass;
import it.brilavik.golife.R;
import it.brilavik.golife.main.CoreActivity;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

import utils.DateTimeManager;
import utils.Measurements.UnitsConverter;
import utils.UnitLocale;

/**
 * Receives the calendar picker's result through onDateSet, because openDatePickerDialog registers
 * this activity as the picker's listener.
 */
public class UserProfileActivity extends AppCompatActivity implements CalendarDatePickerDialogFragment.OnDateSetListener {


    private static final String TAG = "GoLife";
    /**
     * Height picker bounds in centimetres, used as the NumberPicker range in
     * setHeightMetricNumberPicker: 125 to 230.
     */
    private static final int ALTEZZA_MASSIMA_CM = 230;
    private static final int ALTEZZA_MINIMA_CM = 125;
    /**
     * Imperial height is picked as feet (4 to 7) plus inches (0 to 11); feetInchesToCm turns the
     * pair into the centimetre value that is saved.
     */
    private static final int ALTEZZA_MASSIMA_FT = 7;
    private static final int ALTEZZA_MINIMA_FT = 4;
    private static final int ALTEZZA_MASSIMA_IN = 11;
    private static final int ALTEZZA_MINIMA_IN = 0;
    /**
     * Metric weight is picked as whole kilograms (30 to 180) plus a single tenth digit (0 to 9),
     * so 72 and 5 combine to 72.5 kg in the picker listeners.
     */
    private static final int PESO_MASSIMO_KG = 180;
    private static final int PESO_MINIMO_KG = 30;
    private static final int PESO_MASSIMO_HG = 9;
    private static final int PESO_MINIMO_HG = 0;
    /**
     * Pound range for the single imperial weight wheel; the chosen pounds are converted to
     * kilograms before saving.
     */
    private static final int PESO_MASSIMO_LB = 400;
    private static final int PESO_MINIMO_LB = 65;
    /**
     * SimpleDateFormat patterns for the birthday field: imperial puts the month name first, metric
     * the day first, each part separated by two spaces.
     */
    private static final String DATA_IMPERIAL = "MMMM  dd  yyyy";
    private static final String DATA_METRIC = "dd  MMMM  yyyy";
    /**
     * Stored gender and fitness level values; radio buttons are checked by comparing the stored
     * string with these, and saving writes them back, so they must match what UserProfile holds.
     */
    private static final String GENDER_MALE = "Male";
    private static final String GENDER_FEMALE = "Female";
    private static final String FITNESS_LEVEL_ONE = "Beginner";
    private static final String FITNESS_LEVEL_TWO = "Regular";
    private static final String FITNESS_LEVEL_THREE = "ProAthlete";
    /**
     * Glyph text for the toolbar logo, read from resources in configStringsFromXml and drawn with
     * the iconic font.
     */
    private static String IF_LOGO_GOLIFE;
    //.findViewById
    private Toolbar mToolbar;
    private TextView mToolbarTitle;
    private TextView mToolbarLogoIcon;
    private TextView mNameTextView, mWeightTextView, mHeightTextView, mGenderTextView, mFitnessLevelTextView,
            mSleepGoalTextView, mSleepGoalCounterTextView, mWorkoutGoalTextView, mWorkoutGoalCounterTextView,
            mBirthdayTextView, mCaloriesGoalTextView, mCaloriesGoalCounterTextView, mWaterGoalTextView,
            mWaterGoalCounterTextView, mDietingGoalTextView, mDietingGoalCounterTextView, mProteinGoalTextView,
            mProteinGoalCounterTextView, proteinIndicator1, proteinIndicator2, proteinIndicator3, titleFitnessGoal, titleNutritionGoal;
    /**
     * The name is typed directly; the weight, height and birthday fields open pickers on click and
     * show the picked value as text, which the pound, centimetre and feet-inch Set buttons later
     * parse back.
     */
    private EditText mNameEditText, mWeightEditText, mHeightEditText, mBirthdayEditText;
    /**
     * The shared seekBarListener tells these apart by view ID and maps each progress value to a
     * goal.
     */
    private SeekBar mSleepGoalSeekbar, mWorkoutGoalSeekbar, mCaloriesGoalSeekbar, mWaterGoalSeekbar, mDietingGoalSeekbar, mProteinGoalSeekbar;
    private AppCompatRadioButton mSexMaleRadioBtn, mSexFemaleRadioBtn, mBeginnerRadioBtn,
            mRegularRadioBtn, mAthleteRadioBtn;
    /**
     * Container that receives the save bar built in setProfileHaveBeenChanged.
     */
    private RelativeLayout relativeLayoutSave;
    private RadioGroup fitnessLevelRadioGruop;
    private RadioGroup genderRadiogruop;
    //Vari oggetti Profilo
    private UserProfile userProfile;
    /**
     * userProfile is the persistent store read and written through getters and setters that take a
     * Context; nutritionGoal supplies the formulas used in updateGoalsInDatabase.
     */
    private NutritionGoal nutritionGoal;
    /**
     * Unit labels inside the picker dialogs; static and reassigned every time a dialog is
     * inflated, so they only point at the most recently opened dialog's labels.
     */
    private static TextView sUnitaMisuraSingolo, sUnitaMisuraDoppioLeft, sUnitaMisuraDoppioRight,
            mUnitaMisuraDoppioWeightLeft, mUnitaMisuraDoppioWeightRight;
    /**
     * Date preselected when the calendar picker opens; static, so it outlives this activity
     * instance. It is set from the stored birth date in onCreate and again in onDateSet.
     */
    private static DateTime sDataSelezionata;
    /**
     * Working weight and height while the user edits. Weight exists as kilograms plus tenth digit,
     * as pounds, and as mPesoCorrenteTotale in kilograms, which is the value saved; height is
     * saved from the centimetre field in both unit systems.
     */
    private int mPesoCorrenteKg, mPesoCorrenteHg, mPesoCorrenteLb, mAltezzaCorrenteCm, mAltezzaCorrenteFt, mAltezzaCorrenteIn;
    private double mPesoCorrenteTotale;
    private String sKgMeasure, sHgMeasure, sLbMeasure, sCmMeasure, sFtMeasure, sInMeasure, sFtInMeasure;
    /**
     * Values loaded at start. The Iniziale ones paint the views and restore fields when a picker
     * dialog is cancelled; the Corrente ones are what saving writes.
     */
    private String mNomeIniziale, mDataDiNascitaIniziale, mDataDiNascitaCorrente, mSessoIniziale, mLivelloFitnessIniziale, mLivelloFitnessCorrente;
    private int mPesoInizialeLb, mAltezzaInizialeCm, mAltezzaInizialeFt, mAltezzaInizialeIn;
    private double mPesoInizialeKg;
    /**
     * Working targets. Each goal has a matching Progress field holding the seek bar position that
     * produced it, and both are persisted so the bar can be restored to the same place.
     */
    private int mSleepHoursGoal, mSleepMinutesGoal, mSleepProgressGoal,
            mWorkoutHoursGoal, mWorkoutMinutesGoal, mWorkoutProgressGoal,
            mCaloriesGoal, mCaloriesProgressGoal,
            mWaterGoal, mWaterProgressGoal, mWaterGlass,
            mDietingGoal, mDietingProgressGoal,
            mProteinGoal, mFatEatenGoal, mCarbohydrateEatenGoal, mCaloriesEatenGoal, mProteinEatenGoal;
    /**
     * Protein factor shown as grams per kilogram; defineInitialParameters replaces a stored value
     * outside 0.8 to 2.2, and the seek bar maps progress 0 to 0.8.
     */
    private float mProteinProgressGoal;
    /**
     * Application context, used for every UserProfile read and write and to build the save bar's
     * FrameLayout.
     */
    private Context context;
    private DatabaseAdapter mDatabaseAdapter;
    // true while the save bar is shown
    private boolean isOpen = false;
    private FrameLayout layout;
    private Button bt;
    /**
     * Assigned only when Google Fit is installed; otherwise it stays null.
     */
    private GoogleApiClientClass googleApiClientClass;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the layout draw edge to edge behind the system bars; the insets listener below
        // pushes the toolbar and the scroll content back out of their way.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        setContentView(R.layout.activity_user_profile);

        WindowInsetsControllerCompat windowInsetsController =
                WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());

        if (windowInsetsController != null) {
            // Asks for dark status bar icons, which suit a light background behind the status bar.
            windowInsetsController.setAppearanceLightStatusBars(true);
        }

        // Fonts must be initialised before setFonts and the toolbar setters read typefaces from
        // it.
        Fonts.init(getResources());
        context = getApplicationContext();
        userProfile = new UserProfile();
        nutritionGoal = new NutritionGoal();
        // The adapter is opened and closed around each use in updateGoalsInDatabase and
        // setWeightGoogleFit rather than held open.
        mDatabaseAdapter = new DatabaseAdapter(this);
        if (GoogleApiClientClass.isGoogleFitInstalled()) {
            googleApiClientClass = GoogleApiClientClass.getInstance().initializeGoogleApiClient(this, context);
        }
        // Order matters here: views must be found before anything touches them, and
        // configStringsFromXml must run before setInitialViews, whose weight and height text use
        // the unit strings, and before setToolbarIcon, which needs the logo glyph.
        getViewsReferences(); //INIZIALIZZO LE VIEW
        formatTextProteinIndicator();
        configStringsFromXml();

        final View contentView = findViewById(android.R.id.content);
        ScrollView scrollView = findViewById(R.id.scrollViewProfileActivity);
        // Because the window no longer fits system windows, the toolbar gets a top margin equal to
        // the status bar height and the scroll view a bottom padding equal to the navigation bar
        // height. Returning CONSUMED stops the insets from reaching child views.
        // setProfileHaveBeenChanged later overwrites that bottom padding.
        ViewCompat.setOnApplyWindowInsetsListener(contentView, (v, windowInsets) -> {
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) mToolbar.getLayoutParams();
            mlp.topMargin = insets.top;
            mToolbar.setLayoutParams(mlp);
            scrollView.setPadding(scrollView.getPaddingLeft(), scrollView.getPaddingTop(), scrollView.getPaddingRight(), insets.bottom);

            return WindowInsetsCompat.CONSUMED;
        });

        setToolbar();
        setToolbarTitle();
        setToolbarIcon();
        setFonts();
        setPickers(); // SETTO NUMBERPICKER E DATEPICKER
        // defineInitialParameters must precede setInitialViews, which paints from its fields.
        // setSeekBarColor also attaches the seek bar listener and runs after the bars receive
        // their initial progress; a listener attached earlier would fire on that setProgress and
        // reveal the save bar with nothing changed. The radio and name listeners below are
        // attached late for the same reason.
        defineInitialParameters(); // DEFINISCO I PARAMETRI INIZIALI (LIVELLO FITNESS, SESSO etc)
        setInitialViews(); //SETTO LE VISTE A SECONDA DEI PARAMETRI INIZIALI APPENA DEFINITI (SEEKBAR E RADIOBUTTON)
        setSeekBarColor(); //SETTO IL COLORE DELLE SEEKBAR
        // Preselects the stored birth date in the calendar picker; the stored string is handed
        // straight to Joda's DateTime constructor.
        sDataSelezionata = new DateTime(userProfile.getDataDiNascita(context));

        // Only Enter or the Done action counts as an edit, so typing alone does not reveal the
        // save bar. The key event is null when the action comes from the soft keyboard, hence the
        // null check before reading its key code.
        mNameEditText.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || actionId == EditorInfo.IME_ACTION_DONE) {
                    setProfileHaveBeenChanged();
                }
                return false; // pass on to other listeners.
            }
        });

        // Any change of gender or fitness level reveals the save bar; the chosen values are read
        // from the radio buttons only at save time.
        genderRadiogruop.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                setProfileHaveBeenChanged();
            }
        });

        fitnessLevelRadioGruop.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                setProfileHaveBeenChanged();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports this screen to Firebase Analytics each time the activity comes to the
        // foreground.
        GoLifeApplication.sendFireBaseAnalyticsScreen(this, "MEN.ProfileSettings", null);
    }

    /**
     * Leaving by Back does not save: it shows a message, opens CoreActivity and finishes this
     * task's activities. Values already written to UserProfile outside the save button stay, such
     * as a birth date accepted in onDateSet or the corrections made while loading.
     */
    @Override
    public void onBackPressed() {
        Toast.makeText(UserProfileActivity.this, getResources().getString(R.string.user_profile_back_msg_3), Toast.LENGTH_SHORT).show();
        startActivity(new Intent(getApplicationContext(), CoreActivity.class));
        finishAffinity();
    }

    /**
     * Copies every stored profile value into the working fields; nothing here touches views.
     */
    private void defineInitialParameters() {
        //PARAMETRI ANAGRAFICI
        mNomeIniziale = userProfile.getNome(context);
        mDataDiNascitaIniziale = userProfile.getDataDiNascita(context);
        mSessoIniziale = userProfile.getSesso(context);

        //PARAMETRI FISICI
        mPesoInizialeKg = userProfile.getPeso(context);
        // Imperial values are derived from the stored metric ones, since kilograms and centimetres
        // are the stored units.
        mPesoInizialeLb = UnitsConverter.kgToPoundsDouble(mPesoInizialeKg);
        mAltezzaInizialeCm = userProfile.getAltezza(context);
        mAltezzaInizialeFt = UnitsConverter.cmToFeet(mAltezzaInizialeCm);
        mAltezzaInizialeIn = UnitsConverter.cmToInches(mAltezzaInizialeCm);
        mLivelloFitnessIniziale = userProfile.getLivelloFitness(context);

        //SLEEP MINUTES/HOUR
        mSleepHoursGoal = userProfile.getSleepGoalHours(context);
        mSleepMinutesGoal = userProfile.getSleepGoalMinutes(context);
        mSleepProgressGoal = userProfile.getSleepGoalProgress(context);

        //WORKOUT HOURS/MINUTES
        mWorkoutHoursGoal = userProfile.getWorkoutGoalHours(context);
        mWorkoutMinutesGoal = userProfile.getWorkoutGoalMinutes(context);
        mWorkoutProgressGoal = userProfile.getWorkoutGoalProgress(context);

        //CALORIE GOAL PROGRESS
        mCaloriesGoal = userProfile.getCaloriesGoal(context);
        mCaloriesProgressGoal = userProfile.getCaloriesGoalProgress(context);

        //WATER GOAL PROGRESS
        mWaterGoal = userProfile.getWaterGoal(context);
        mWaterProgressGoal = userProfile.getWaterGoalProgress(context);
        mWaterGlass = userProfile.getGlassWater(context);

        //DIETING GOAL PROGRESS
        mDietingGoal = userProfile.getDietingGoal(context);
        mDietingProgressGoal = userProfile.getDietingGoalProgress(context);

        //PROTEIN GOAL PROGRESS
        mProteinGoal = userProfile.getProteinGoal(context);
        mProteinProgressGoal = userProfile.getProteinGoalProgress(context);
        // Replaces a stored protein factor outside 0.8 to 2.2 with one derived from the stored
        // protein goal and persists it at once. The negated comparisons also catch NaN, for which
        // both comparisons are false.
        if (!(mProteinProgressGoal >= 0.8f) || !(mProteinProgressGoal <= 2.2f)) {
            mProteinProgressGoal = new NutritionGoal().getProteinCorrection(userProfile.getProteinGoal(context));
            userProfile.setProteinProgress(context, mProteinProgressGoal);
        }
        //VARI
        mDataDiNascitaCorrente = mDataDiNascitaIniziale;
        mLivelloFitnessCorrente = mLivelloFitnessIniziale;
        mPesoCorrenteTotale = mPesoInizialeKg;
        // Splits the kilograms into whole kilograms and a tenth digit for the two-wheel picker,
        // e.g. 72.5 gives 72, a remainder of 0.5, and so 5. The casts truncate rather than round.
        mPesoCorrenteKg = (int) mPesoInizialeKg;
        double approximationHG = mPesoInizialeKg - (double) mPesoCorrenteKg;
        mPesoCorrenteHg = (int) (approximationHG * 10);
        mPesoCorrenteLb = mPesoInizialeLb;
        mAltezzaCorrenteCm = mAltezzaInizialeCm;
        mAltezzaCorrenteFt = mAltezzaInizialeFt;
        mAltezzaCorrenteIn = mAltezzaInizialeIn;
    }

    /**
     * Paints each input from the initial fields; it runs before any listener is attached, so none
     * of these calls reveals the save bar.
     */
    private void setInitialViews() {
        mNameEditText.setText(mNomeIniziale);
        updateBirthdayEditText(mDataDiNascitaIniziale, mBirthdayEditText);
        updatePesoEditText(mWeightEditText);
        updateAltezzaEditText(mHeightEditText);
        updateSexRadioButtons();
        updateFitnessLevelRadioButtons();
        updateSleepGoal();
        updateWorkoutGoal();
        updateCaloriesGoal();
        updateWaterGoal();
        updateProteinGoal();
        updateDietingGoal();
    }

    /**
     * Parses the stored birth date string and shows it with the pattern for the current unit
     * system; SimpleDateFormat uses the default locale for the month name.
     */
    private void updateBirthdayEditText(String dataString, EditText editText) {
        SimpleDateFormat sdf;
        //IN BASE ALL UNITA' DI MISURA SETTO IL FORMATO DELLA DATA CORRETTA (inversione dd-mm)
        if (UnitLocale.getDefault() == UnitLocale.Imperial) {
            sdf = new SimpleDateFormat(DATA_IMPERIAL);
        } else {
            sdf = new SimpleDateFormat(DATA_METRIC);
        }
        Calendar dob = DateTimeManager.convertStringToCalendar(dataString);
        String formatDate = sdf.format(dob.getTime());
        editText.setText(formatDate);
    }

    /**
     * Shows the initial weight, not the working one, which is why the Cancel buttons call it to
     * undo a live preview. Metric uses one decimal with the default locale's separator, e.g. 72.5
     * becomes "72.5 kg" or "72,5 kg".
     */
    private void updatePesoEditText(EditText weightEditText) {
        if (UnitLocale.getDefault() == UnitLocale.Imperial) {
            weightEditText.setText(mPesoInizialeLb + " " + sLbMeasure);
        } else {
            String kg = String.format("%.1f", mPesoInizialeKg);
            weightEditText.setText(kg + " " + sKgMeasure);
        }
    }

    /**
     * Imperial height is written as feet, an apostrophe, a space, inches and a double quote, e.g.
     * 5' 11"; the imperial Set button later strips everything but digits from this form.
     */
    private void updateAltezzaEditText(EditText heightEditText) {
        if (UnitLocale.getDefault() == UnitLocale.Imperial) {
            heightEditText.setText(mAltezzaInizialeFt + "' " + mAltezzaInizialeIn + "\"");
        } else {
            heightEditText.setText(mAltezzaInizialeCm + " " + sCmMeasure);
        }
    }

    /**
     * A stored value that is neither constant leaves both buttons unchecked; saving then records
     * Female because only the male button is tested.
     */
    private void updateSexRadioButtons() {
        if (mSessoIniziale.equals(GENDER_MALE)) {
            mSexMaleRadioBtn.setChecked(true);
        } else if (mSessoIniziale.equals(GENDER_FEMALE)) {
            mSexFemaleRadioBtn.setChecked(true);
        }
    }

    /**
     * An unknown string matches no case and leaves all three unchecked, after which
     * getFitnessLevel returns ProAthlete. A null stored value makes the String switch throw
     * NullPointerException.
     */
    private void updateFitnessLevelRadioButtons() {
        switch (mLivelloFitnessIniziale) {

            case FITNESS_LEVEL_ONE:
                mBeginnerRadioBtn.setChecked(true);
                break;

            case FITNESS_LEVEL_TWO:
                mRegularRadioBtn.setChecked(true);
                break;

            case FITNESS_LEVEL_THREE:
                mAthleteRadioBtn.setChecked(true);
                break;
        }
    }

    /**
     * Shows the sleep target as zero-padded hours and minutes, e.g. 7 and 30 give 07:30, and
     * restores the bar position saved with it.
     */
    private void updateSleepGoal() {
        String sleepString = String.format("%02d:%02d", mSleepHoursGoal, mSleepMinutesGoal);
        mSleepGoalCounterTextView.setText(sleepString);
        mSleepGoalSeekbar.setProgress(mSleepProgressGoal);
    }

    private void updateWorkoutGoal() {
        String workoutString = String.format("%02d:%02d", mWorkoutHoursGoal, mWorkoutMinutesGoal);
        mWorkoutGoalCounterTextView.setText(workoutString);
        // A zero progress is recomputed with the inverse of the listener's mapping (progress times
        // 5 plus 30 minutes): 1 h 0 min gives 60 / 5 + (0 / 5 − 6) = 6, which maps back to 60
        // minutes. A genuine 00:30 target has progress 0 and recomputes to 0 as well.
        if (mWorkoutProgressGoal == 0) {
            mWorkoutProgressGoal = ((mWorkoutHoursGoal * 60) / 5) + ((mWorkoutMinutesGoal / 5) - 6);
        }
        mWorkoutGoalSeekbar.setProgress(mWorkoutProgressGoal);
    }

    private void updateCaloriesGoal() {
        mCaloriesGoalCounterTextView.setText(String.valueOf(mCaloriesGoal));
        // The calorie bar's progress is the calorie value itself, so a zero progress is replaced
        // by the goal.
        if (mCaloriesProgressGoal == 0) {
            mCaloriesProgressGoal = mCaloriesGoal;
        }
        mCaloriesGoalSeekbar.setProgress(mCaloriesProgressGoal);
    }

    /**
     * Rounds the water target up to a whole number of glasses and persists the result at once.
     * With a 250 ml glass, 1900 gives 7 whole glasses and a remainder, so 8 glasses and 2000 ml.
     * The glass size must be non-zero, since the integer division throws ArithmeticException
     * otherwise.
     */
    private void updateWaterGoal() {
        int glass = userProfile.getGlassWater(getApplicationContext());
        int result = mWaterGoal / glass;
        float diff = (mWaterGoal / (float) glass) - result;
        if (diff > 0) {
            result++;
            mWaterGoal = result * glass;
            userProfile.setWaterGoal(context, mWaterGoal);
        }
        // Shows litres: whole values without decimals (2000 gives "2"), others through the
        // locale's NumberFormat (2250 gives "2.25" or "2,25").
        float intsResultConValore = (mWaterGoal / 1000f);
        int intsResult = (int) intsResultConValore;
        if (intsResultConValore - intsResult == 0) {
            mWaterGoalCounterTextView.setText(String.valueOf(intsResult));
        } else {
            NumberFormat format = NumberFormat.getInstance();
            mWaterGoalCounterTextView.setText(format.format(intsResultConValore));
        }
        if (mWaterProgressGoal == 0) {
            mWaterProgressGoal = mWaterGoal;
        }
        // The water bar starts at 1000 ml, so its progress is the target minus 1000; the listener
        // adds the 1000 back.
        mWaterGoalSeekbar.setProgress(mWaterProgressGoal - 1000);
    }

    private void updateProteinGoal() {
        // The protein bar starts at factor 0.8, so progress is factor × 10 − 8, e.g. 1.5 gives 15
        // − 8 = 7. The counter shows at most one decimal in the default locale, followed by the
        // gram-per-kilogram unit.
        int proteinProgress = (int) (mProteinProgressGoal * 10);
        mProteinGoalSeekbar.setProgress(proteinProgress - 8);
        NumberFormat numberFormat = NumberFormat.getInstance();
        numberFormat.setMaximumFractionDigits(1);
        String protein = numberFormat.format(mProteinProgressGoal);
        mProteinGoalCounterTextView.setText(protein.concat(getString(R.string.food_scale_unit_gr)
                .concat("/").concat(getString(R.string.profile_2_weight_hint_kg))));
    }

    private void updateDietingGoal() {
        // The dieting bar is offset by 15 so negative percentages fit: a stored −10 puts the thumb
        // at 5, and the listener subtracts 15 again.
        int dieting = mDietingProgressGoal + 15;
        mDietingGoalSeekbar.setProgress(dieting);
        mDietingGoalCounterTextView.setText(mDietingGoal + "%");
    }

    /**
     * Attaches the click listeners that open the pickers; the unit system decides which weight and
     * height dialogs are used.
     */
    private void setPickers() {
        setDatePicker();
        if (UnitLocale.getDefault() == UnitLocale.Imperial) {
            setWeightImperialNumberPicker();
            setHeightImperialNumberPicker();
        } else if (UnitLocale.getDefault() == UnitLocale.Metric) {
            setWeightMetricNumberPicker();
            setHeightMetricNumberPicker();
        }
    }

    private void setWeightMetricNumberPicker() {

        // Opens a two-wheel dialog for kilograms and tenths. Turning either wheel previews the
        // value in the field and recomputes mPesoCorrenteTotale; Set keeps it, Cancel restores the
        // initial weight text and total.
        mWeightEditText.setOnClickListener(v -> {

            // Previews the current working value in the comma form before the dialog appears.
            printMeasureWeight(mWeightEditText, mPesoCorrenteKg, mPesoCorrenteHg, sKgMeasure);

            final View numberPickerView = getLayoutInflater().inflate(R.layout.number_picker_doppio, null);

            AlertDialog.Builder builderNP = new AlertDialog.Builder(UserProfileActivity.this, R.style.AlertDialogStyle);
            builderNP.setTitle(getResources().getString(R.string.profile_2_weight_title_numberpicker));
            builderNP.setView(numberPickerView)
                    .setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.profile_2_positive_button_numberpicker), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Rewrites the field from the total in the %.1f form, replacing the
                            // comma preview with the default locale's separator.
                            String peso = String.format("%.1f", mPesoCorrenteTotale);
                            mWeightEditText.setText(peso + " " + getString(R.string.profile_2_weight_hint_kg));
                            setProfileHaveBeenChanged();
                        }
                    })
                    .setNegativeButton(getResources().getString(R.string.profile_2_negative_button_numberpicker),
                            (dialog, which) -> {
                                updatePesoEditText(mWeightEditText);
                                mPesoCorrenteTotale = mPesoInizialeKg;
                            });

            // builder.show() creates the dialog, and its content views only exist after creation,
            // so the wheels below are looked up afterwards.
            final AlertDialog dialog = builderNP.show();

            sUnitaMisuraDoppioLeft = (TextView) numberPickerView.findViewById(R.id.profile_2_unita_misura_doppio_left);
            if (sUnitaMisuraDoppioLeft != null) {
                sUnitaMisuraDoppioLeft.setText(sKgMeasure);
            }

            sUnitaMisuraDoppioRight = (TextView) numberPickerView.findViewById(R.id.profile_2_unita_misura_doppio_right);
            if (sUnitaMisuraDoppioRight != null) {
                sUnitaMisuraDoppioRight.setText(sHgMeasure);
            }

            // The wheel ranges come from the constants, and the current working kilograms and
            // tenth start selected.
            final NumberPicker np = (NumberPicker) dialog.findViewById(R.id.profile_2_number_picker_doppio_left);
            np.setMaxValue(PESO_MASSIMO_KG);
            np.setMinValue(PESO_MINIMO_KG);
            np.setValue(mPesoCorrenteKg);
            np.setClickable(false);
            final NumberPicker npRight = (NumberPicker) dialog.findViewById(R.id.profile_2_number_picker_doppio_right);
            npRight.setMaxValue(PESO_MASSIMO_HG);
            npRight.setMinValue(PESO_MINIMO_HG);
            npRight.setValue(mPesoCorrenteHg);
            npRight.setClickable(false);

            np.setOnValueChangedListener((picker, oldVal, newVal) -> {
                printMeasureWeight(mWeightEditText, np.getValue(), npRight.getValue(),
                        getString(R.string.profile_2_weight_hint_kg));
                mPesoCorrenteKg = np.getValue();
                mPesoCorrenteHg = npRight.getValue();

                // Combines both wheels into kilograms, e.g. 72 and 5 give 72.0 + 0.5 = 72.5.
                mPesoCorrenteTotale = (double) mPesoCorrenteKg + (((double) mPesoCorrenteHg) / 10);
            });

            npRight.setOnValueChangedListener((picker, oldVal, newVal) -> {
                printMeasureWeight(mWeightEditText, np.getValue(), npRight.getValue(),
                        getString(R.string.profile_2_weight_hint_kg));
                mPesoCorrenteKg = np.getValue();
                mPesoCorrenteHg = npRight.getValue();

                mPesoCorrenteTotale = (double) mPesoCorrenteKg + (((double) mPesoCorrenteHg) / 10);
            });

            //Customizza al 70% della width
            Window window = dialog.getWindow();
            Point size = new Point();

            Display display = window.getWindowManager().getDefaultDisplay();
            display.getSize(size);

            int width = size.x;
            window.setLayout((int) (width * 0.7), WindowManager.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);

            dialog.show();
        });
    }

    private void setWeightImperialNumberPicker() {
        // Imperial weight uses one wheel in pounds; the Set button parses the previewed text back
        // into pounds and converts it to kilograms for saving.
        mWeightEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                printMeasure(mWeightEditText, sLbMeasure, mPesoCorrenteLb);

                final View numberPickerView = getLayoutInflater().inflate(R.layout.number_picker_singolo, null);

                AlertDialog.Builder builderNP = new AlertDialog.Builder(UserProfileActivity.this, R.style.AlertDialogStyle);
                builderNP.setTitle(getResources().getString(R.string.profile_2_weight_title_numberpicker));
                builderNP.setView(numberPickerView)
                        .setCancelable(false)
                        .setPositiveButton(getResources().getString(R.string.profile_2_positive_button_numberpicker), (dialog, which) -> {
                            // Reads the pounds from the field's preview text: the first three
                            // characters with whitespace removed, e.g. "150 lb" gives "150" and
                            // "65 lb" gives "65 " and then "65". This depends on printMeasure's
                            // "number space unit" form and on the 65 to 400 range keeping the
                            // number to two or three digits.
                            String peso = mWeightEditText.getText().toString();
                            peso = peso.substring(0, 3);
                            peso = peso.replaceAll("\\s+", "");
                            mPesoCorrenteLb = Integer.valueOf(peso);
                            mPesoCorrenteTotale = UnitsConverter.poundsToKgDouble(mPesoCorrenteLb);
                            setProfileHaveBeenChanged();
                        })
                        .setNegativeButton(getResources().getString(R.string.profile_2_negative_button_numberpicker), (dialog, which) -> {
                            updatePesoEditText(mWeightEditText);
                            mPesoCorrenteLb = mPesoInizialeLb;
                            mPesoCorrenteTotale = UnitsConverter.poundsToKgDouble(mPesoCorrenteLb);
                        });

                final AlertDialog dialog = builderNP.show();

                sUnitaMisuraSingolo = (TextView) numberPickerView.findViewById(R.id.profile_2_unita_misura_singolo);
                if (sUnitaMisuraSingolo != null) {
                    sUnitaMisuraSingolo.setText(sLbMeasure);
                }

                final NumberPicker np = (NumberPicker) dialog.findViewById(R.id.profile_2_number_picker_singolo);
                np.setMaxValue(PESO_MASSIMO_LB);
                np.setMinValue(PESO_MINIMO_LB);
                np.setValue(mPesoCorrenteLb);

                np.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                    @Override
                    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                        // Only the pound field follows the wheel here; the kilogram total is
                        // recomputed when Set is pressed.
                        printMeasure(mWeightEditText, sLbMeasure, np.getValue());
                        mPesoCorrenteLb = np.getValue();
                    }
                });

                //Customizza all'70% della width
                Window window = dialog.getWindow();
                Point size = new Point();

                Display display = window.getWindowManager().getDefaultDisplay();
                display.getSize(size);

                int width = size.x;
                window.setLayout((int) (width * 0.7), WindowManager.LayoutParams.WRAP_CONTENT);
                window.setGravity(Gravity.CENTER);

                dialog.show();
            }
        });
    }

    private void setHeightMetricNumberPicker() {
        // Metric height uses one wheel in centimetres; Set parses the preview text back, Cancel
        // restores the initial height.
        mHeightEditText.setOnClickListener(v -> {

            printMeasure(mHeightEditText, sCmMeasure, mAltezzaCorrenteCm);

            final View numberPickerView = getLayoutInflater().inflate(R.layout.number_picker_singolo, null);

            AlertDialog.Builder builderNP = new AlertDialog.Builder(UserProfileActivity.this, R.style.AlertDialogStyle);
            builderNP.setTitle(getResources().getString(R.string.profile_2_height_title_numberpicker));
            builderNP.setView(numberPickerView)
                    .setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.profile_2_positive_button_numberpicker), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Parsed the same way as pounds; the 125 to 230 range always gives
                            // three digits, e.g. "170 cm" gives 170.
                            String altezzaCm = mHeightEditText.getText().toString();
                            altezzaCm = altezzaCm.substring(0, 3);
                            altezzaCm = altezzaCm.replaceAll("\\s+", "");
                            mAltezzaCorrenteCm = Integer.valueOf(altezzaCm);
                            setProfileHaveBeenChanged();
                        }
                    })
                    .setNegativeButton(getResources().getString(R.string.profile_2_negative_button_numberpicker), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            updateAltezzaEditText(mHeightEditText);
                            mAltezzaCorrenteCm = mAltezzaInizialeCm;
                        }
                    });

            final AlertDialog dialog = builderNP.show();

            sUnitaMisuraSingolo = (TextView) numberPickerView.findViewById(R.id.profile_2_unita_misura_singolo);
            if (sUnitaMisuraSingolo != null) {
                sUnitaMisuraSingolo.setText(sCmMeasure);
            }

            final NumberPicker np = (NumberPicker) dialog.findViewById(R.id.profile_2_number_picker_singolo);
            np.setMaxValue(ALTEZZA_MASSIMA_CM);
            np.setMinValue(ALTEZZA_MINIMA_CM);
            np.setValue(mAltezzaCorrenteCm);
            np.setClickable(false);
            np.setOnValueChangedListener((picker, oldVal, newVal) -> {
                printMeasure(mHeightEditText, sCmMeasure, np.getValue());
                mAltezzaCorrenteCm = np.getValue();
            });

            //Customizza all'70% della width
            Window window = dialog.getWindow();
            Point size = new Point();

            Display display = window.getWindowManager().getDefaultDisplay();
            display.getSize(size);

            int width = size.x;
            window.setLayout((int) (width * 0.7), WindowManager.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);

            dialog.show();
        });
    }

    private void setHeightImperialNumberPicker() {
        // Imperial height uses feet and inches wheels; the result is also kept in centimetres for
        // saving.
        mHeightEditText.setOnClickListener(v -> {

            printMeasure(mHeightEditText, mAltezzaCorrenteFt, mAltezzaCorrenteIn);

            final View numberPickerView = getLayoutInflater().inflate(R.layout.number_picker_doppio, null);

            AlertDialog.Builder builderNP = new AlertDialog.Builder(UserProfileActivity.this, R.style.AlertDialogStyle);
            builderNP.setTitle(getResources().getString(R.string.profile_2_height_title_numberpicker));
            builderNP.setView(numberPickerView)
                    .setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.profile_2_positive_button_numberpicker), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Keeps only the digits of the preview, so 5' 11" becomes "511": the
                            // first digit is feet and the rest inches, giving 5 and 11. This
                            // relies on feet being one digit, which the 4 to 7 range ensures.
                            String altezzaFtIn = mHeightEditText.getText().toString();
                            altezzaFtIn = altezzaFtIn.replaceAll("[^0-9]", ""); //rimuovo anche '
                            mAltezzaCorrenteFt = Integer.valueOf(altezzaFtIn.substring(0, 1));
                            mAltezzaCorrenteIn = Integer.valueOf(altezzaFtIn.substring(1));
                            // Converted so that saving and Google Fit receive centimetres in both
                            // unit systems.
                            mAltezzaCorrenteCm = UnitsConverter.feetInchesToCm(mAltezzaCorrenteFt, mAltezzaCorrenteIn);
                            setProfileHaveBeenChanged();
                        }
                    })
                    .setNegativeButton(getResources().getString(R.string.profile_2_negative_button_numberpicker), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancel restores the initial feet, inches and their centimetre value
                            // together, so the three stay consistent.
                            updateAltezzaEditText(mHeightEditText);
                            mAltezzaCorrenteFt = mAltezzaInizialeFt;
                            mAltezzaCorrenteIn = mAltezzaInizialeIn;
                            mAltezzaCorrenteCm = UnitsConverter.feetInchesToCm(mAltezzaCorrenteFt, mAltezzaCorrenteIn);
                        }
                    });

            final AlertDialog dialog = builderNP.show();

            sUnitaMisuraDoppioLeft = (TextView) numberPickerView.findViewById(R.id.profile_2_unita_misura_doppio_left);
            if (sUnitaMisuraDoppioLeft != null) {
                sUnitaMisuraDoppioLeft.setText(sFtMeasure);
            }

            sUnitaMisuraDoppioRight = (TextView) numberPickerView.findViewById(R.id.profile_2_unita_misura_doppio_right);
            if (sUnitaMisuraDoppioRight != null) {
                sUnitaMisuraDoppioRight.setText(sInMeasure);
            }

            final NumberPicker np = (NumberPicker) dialog.findViewById(R.id.profile_2_number_picker_doppio_left);
            np.setMaxValue(ALTEZZA_MASSIMA_FT);
            np.setMinValue(ALTEZZA_MINIMA_FT);
            np.setValue(mAltezzaCorrenteFt);
            np.setWrapSelectorWheel(false);

            final NumberPicker npRight = (NumberPicker) dialog.findViewById(R.id.profile_2_number_picker_doppio_right);
            npRight.setMaxValue(ALTEZZA_MASSIMA_IN);
            npRight.setMinValue(ALTEZZA_MINIMA_IN);
            npRight.setValue(mAltezzaCorrenteIn);
            np.setWrapSelectorWheel(false);

            np.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    printMeasure(mHeightEditText, np.getValue(), npRight.getValue());
                    mAltezzaCorrenteFt = np.getValue();
                    mAltezzaCorrenteIn = npRight.getValue();
                }
            });

            npRight.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    printMeasure(mHeightEditText, np.getValue(), npRight.getValue());
                    mAltezzaCorrenteFt = np.getValue();
                    mAltezzaCorrenteIn = npRight.getValue();
                }
            });

            //Customizza all'70% della width
            Window window = dialog.getWindow();
            Point size = new Point();

            Display display = window.getWindowManager().getDefaultDisplay();
            display.getSize(size);

            int width = size.x;
            window.setLayout((int) (width * 0.7), WindowManager.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);

            dialog.show();
        });
    }

    /**
     * Writes weight as kilograms, a comma, the tenth digit and the unit, e.g. 72 and 5 give "72,5
     * kg", whatever the locale.
     */
    private void printMeasureWeight(EditText view, int weightLeft, int weightRight, String unitData) {
        // metric kg
        view.setText(String.valueOf(weightLeft));
        view.append(",");
        view.append(String.valueOf(weightRight));
        view.append(" " + unitData);
    }

    /**
     * Writes "value unit", e.g. "170 cm"; the Set handlers for pounds and centimetres parse this
     * exact shape.
     */
    private void printMeasure(EditText view, String unitData, int input) {
        view.setText(String.valueOf(input));
        view.append(" " + unitData);
    }

    /**
     * Writes feet and inches as 5' 11"; the imperial height Set handler extracts the digits from
     * this.
     */
    private void printMeasure(EditText view, int inputLeft, int inputRight) {
        // imperial ft
        view.setText(String.valueOf(inputLeft));
        view.append("' ");
        view.append(String.valueOf(inputRight));
        view.append("\"");
    }

    /********************************************************************
     * DatePicker
     ********************************************************************/
    private void setDatePicker() {

        // Clicking the birthday field opens the calendar picker; openAlertAge attaches this
        // listener again before reopening the picker.
        mBirthdayEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDatePickerDialog();
            }
        });

    }

    /**
     * Called by the calendar picker with a zero-based month. It rejects a birth year fewer than 18
     * years before the current year, comparing years only, so a year exactly 18 back passes
     * whatever the month and day. An accepted date is persisted to UserProfile at once, before the
     * Save button is pressed.
     */
    @SuppressLint("SimpleDateFormat")
    @Override
    public void onDateSet(CalendarDatePickerDialogFragment dialog, int Year, int monthOfYear, int dayOfMonth) {
        int currentYear = new DateTime().getYear();
        if ((currentYear - Year) < 18) {
            // On rejection the preselection goes back to the stored birth date, and the alert
            // reopens the picker.
            sDataSelezionata = new DateTime(userProfile.getDataDiNascita(context));
            openAlertAge();
            return;
        }
        Calendar calendarDate = Calendar.getInstance();
        // Calendar months are zero-based too, so the picker's month goes in unchanged.
        calendarDate.set(Year, monthOfYear, dayOfMonth);
        LocalDate localDate = DateTimeManager.convertCalendarToLocalDate(calendarDate);
        sDataSelezionata = DateTimeManager.convertCalendarToDateTime(calendarDate);
        // Joda's LocalDate.toString gives the ISO yyyy-MM-dd form, which is what gets stored and
        // later parsed back.
        mDataDiNascitaCorrente = localDate.toString();
        userProfile.setDataDiNascita(context, mDataDiNascitaCorrente);
        SimpleDateFormat sdf;
        //IN BASE ALL UNITA' DI MISURA SETTO IL FORMATO DELLA DATA CORRETTA (inversione dd-mm)
        if (UnitLocale.getDefault() == UnitLocale.Imperial) {
            sdf = new SimpleDateFormat(DATA_IMPERIAL);
        } else {
            sdf = new SimpleDateFormat(DATA_METRIC);
        }
        Calendar dob = calendarDate;
        String formatDate = sdf.format(dob.getTime());
        mBirthdayEditText.setText(formatDate);
        setProfileHaveBeenChanged();
    }

    private void openDatePickerDialog() {

        // Limits picking to dates between the start of 1900 and today. Joda months are 1-based
        // while the picker's are 0-based, hence the −1 below. Without a preselection the picker
        // opens 18 years back, the youngest year onDateSet accepts.
        DateTime minDateTimeDay = new DateTime(1900, 1, 1, 0, 0);
        DateTime maxDateTimeDay = new DateTime();

        MonthAdapter.CalendarDay minDate = new MonthAdapter.CalendarDay(minDateTimeDay.getYear(), minDateTimeDay.getMonthOfYear() - 1, minDateTimeDay.getDayOfMonth());
        MonthAdapter.CalendarDay maxDate = new MonthAdapter.CalendarDay(maxDateTimeDay.getYear(), maxDateTimeDay.getMonthOfYear() - 1, maxDateTimeDay.getDayOfMonth());

        CalendarDatePickerDialogFragment cdp = new CalendarDatePickerDialogFragment()
                .setOnDateSetListener(this)
                .setDateRange(minDate, maxDate)
                .setThemeCustom(R.style.DatePickerTheme);

        if (sDataSelezionata != null) {
            cdp.setPreselectedDate(sDataSelezionata.getYear(), sDataSelezionata.getMonthOfYear() - 1, sDataSelezionata.getDayOfMonth());
        } else {
            cdp.setPreselectedDate(maxDateTimeDay.getYear() - 18, maxDateTimeDay.getMonthOfYear() - 1, maxDateTimeDay.getDayOfMonth());
        }

        cdp.show(getSupportFragmentManager(), "TagDatePicker");
    }


    /**
     * Non-cancellable notice for a birth year that is too recent; OK attaches the birthday click
     * listener again and reopens the picker.
     */
    private void openAlertAge() {

        AlertDialog.Builder noticeDialogAge = new AlertDialog.Builder(UserProfileActivity.this, R.style.AlertDialogStyle);
        noticeDialogAge.setTitle(getString(R.string.app_name)).setMessage(getString(R.string.profile_1_error_date))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.core_message_privacy_ok), (dialog, which) -> {
                    dialog.cancel();
                    setDatePicker();
                    openDatePickerDialog();
                });
        noticeDialogAge.show();
    }

    /**
     * Reads the level from the radio buttons at save time; any state where neither beginner nor
     * regular is checked yields ProAthlete.
     */
    private String getFitnessLevel() {
        if (mBeginnerRadioBtn.isChecked()) {
            return FITNESS_LEVEL_ONE;
        } else if (mRegularRadioBtn.isChecked()) {
            return FITNESS_LEVEL_TWO;
        } else {
            return FITNESS_LEVEL_THREE;
        }
    }

    /**
     * MULTIPLY tints the progress track green, while SRC_IN replaces the thumb colour with light
     * grey. The listener attached at the end fires for every setProgress call, whether from the
     * user or from code, since fromUser is ignored.
     */
    private void setSeekBarColor() {
        mSleepGoalSeekbar.getProgressDrawable()
                .setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorGlobalGreen), PorterDuff.Mode.MULTIPLY));
        mSleepGoalSeekbar.getThumb()
                .setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorGlobalLightGrey), PorterDuff.Mode.SRC_IN));

        mWorkoutGoalSeekbar.getProgressDrawable()
                .setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorGlobalGreen), PorterDuff.Mode.MULTIPLY));
        mWorkoutGoalSeekbar.getThumb()
                .setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorGlobalLightGrey), PorterDuff.Mode.SRC_IN));

        mCaloriesGoalSeekbar.getProgressDrawable()
                .setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorGlobalGreen), PorterDuff.Mode.MULTIPLY));
        mCaloriesGoalSeekbar.getThumb()
                .setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorGlobalLightGrey), PorterDuff.Mode.SRC_IN));

        mWaterGoalSeekbar.getProgressDrawable()
                .setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorGlobalGreen), PorterDuff.Mode.MULTIPLY));
        mWaterGoalSeekbar.getThumb()
                .setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorGlobalLightGrey), PorterDuff.Mode.SRC_IN));

        mDietingGoalSeekbar.getProgressDrawable()
                .setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorGlobalGreen), PorterDuff.Mode.MULTIPLY));
        mDietingGoalSeekbar.getThumb()
                .setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorGlobalLightGrey), PorterDuff.Mode.SRC_IN));

        mProteinGoalSeekbar.getProgressDrawable()
                .setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorGlobalGreen), PorterDuff.Mode.MULTIPLY));
        mProteinGoalSeekbar.getThumb()
                .setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorGlobalLightGrey), PorterDuff.Mode.SRC_IN));

        mSleepGoalSeekbar.setOnSeekBarChangeListener(seekBarListener);
        mWorkoutGoalSeekbar.setOnSeekBarChangeListener(seekBarListener);
        mCaloriesGoalSeekbar.setOnSeekBarChangeListener(seekBarListener);
        mWaterGoalSeekbar.setOnSeekBarChangeListener(seekBarListener);
        mDietingGoalSeekbar.setOnSeekBarChangeListener(seekBarListener);
        mProteinGoalSeekbar.setOnSeekBarChangeListener(seekBarListener);
    }

    /**
     * One listener serves all six bars. Each progress change first reveals the save bar, then
     * converts the position for the bar's ID into the goal, its stored progress and the counter
     * text.
     */
    SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            setProfileHaveBeenChanged();

            switch (seekBar.getId()) {

                case R.id.user_profile_sleep_seekbar: {
                    // Each step is 30 minutes above a 6-hour floor: progress 3 gives 90 min, so 1
                    // h 30 plus 6 h, shown as 07:30.
                    float progrss = (float) progress * 30;
                    float hours = progrss / 60;
                    float minutes = progrss % 60;
                    mSleepHoursGoal = (int) hours + 6;
                    mSleepMinutesGoal = (int) minutes;
                    mSleepGoalCounterTextView.setText(String.format("%02d:%02d", mSleepHoursGoal, mSleepMinutesGoal));
                    mSleepProgressGoal = progress;
                }
                break;

                case R.id.user_profile_workout_seekbar: {
                    // Each step is 5 minutes above a 30-minute floor: progress 6 gives 60 min,
                    // shown as 01:00.
                    float progressAggiustato = ((float) progress * 5) + 30;
                    float hours = progressAggiustato / 60;
                    float minutes = progressAggiustato % 60;
                    mWorkoutHoursGoal = (int) hours;
                    mWorkoutMinutesGoal = (int) minutes;
                    mWorkoutGoalCounterTextView.setText(String.format("%02d:%02d", mWorkoutHoursGoal, mWorkoutMinutesGoal));
                    mWorkoutProgressGoal = progress;
                }
                break;

                case R.id.user_profile_calories_seekbar: {
                    // The integer division by 50 truncates before Math.round sees it, so progress
                    // snaps down to a multiple of 50, e.g. 1234 gives 24 and then 1200. The
                    // setProgress call re-enters this listener with 1200, already a multiple, so
                    // the snapping stops there.
                    int caloriesAggiustato = Math.round(progress / 50) * 50;
                    seekBar.setProgress(caloriesAggiustato);
                    mCaloriesGoal = caloriesAggiustato;
                    mCaloriesProgressGoal = caloriesAggiustato;
                    mCaloriesGoalCounterTextView.setText(String.valueOf(mCaloriesGoal));
                }
                break;

                case R.id.user_profile_water_seekbar: {
                    // Snaps down to whole glasses the same way, e.g. 1100 with a 250 ml glass
                    // gives 4 and then 1000, and adding the 1000 ml floor makes 2000 ml.
                    // mWaterGlass must be non-zero for the division.
                    progress = Math.round(progress / mWaterGlass) * mWaterGlass;
                    seekBar.setProgress(progress); //for auto snap behavior
                    mWaterGoal = progress + 1000;
                    mWaterProgressGoal = progress + 1000;
                    float intsResultConValore = (mWaterGoal / 1000f);
                    int intsResult = (int) intsResultConValore;
                    if (intsResultConValore - intsResult == 0) {
                        mWaterGoalCounterTextView.setText(String.valueOf(intsResult));
                    } else {
                        NumberFormat format = NumberFormat.getInstance();
                        mWaterGoalCounterTextView.setText(format.format(intsResultConValore));
                    }
                }
                break;

                case R.id.user_profile_dieting_seekbar: {
                    // Undoes the +15 offset: progress 5 gives −10 %. Goal and progress hold the
                    // same signed percentage.
                    int dieting = progress - 15;
                    mDietingGoal = dieting;
                    mDietingProgressGoal = dieting;
                    mDietingGoalCounterTextView.setText(String.valueOf(mDietingGoal) + "%");
                }
                break;

                case R.id.user_profile_protein_seekbar: {
                    // Undoes the −8 offset: progress 7 gives 15, so mProteinGoal holds tenths (15)
                    // and the factor is 1.5.
                    int protein = progress + 8;
                    mProteinGoal = protein;
                    mProteinProgressGoal = (float) protein / 10;
                    NumberFormat numberFormat = NumberFormat.getInstance();
                    numberFormat.setMaximumFractionDigits(1);
                    String proteinString = numberFormat.format(mProteinProgressGoal);
                    mProteinGoalCounterTextView.setText(proteinString.concat(getString(R.string.food_scale_unit_gr)
                            .concat("/").concat(getString(R.string.profile_2_weight_hint_kg))));
                }
                break;
            }
        }
    };

    /**
     * Snapshots the working values, logs one analytics event per changed target by comparing with
     * what is still stored, then writes everything. The comparisons must run before the setters,
     * which overwrite the stored values. updateGoalsInDatabase comes last because it reads the
     * just-written values back from UserProfile.
     */
    private void saveSharedPreferences() {
        //1. RECUPERO I PARAMETRI CONTENUTI NELLE VISTE
        String nome = mNameEditText.getText().toString();
        String dataDiNascita = mDataDiNascitaCorrente;
        double peso = mPesoCorrenteTotale;
        int altezza = mAltezzaCorrenteCm;
        // Female unless the male button is checked, which includes the case where neither is
        // checked.
        String sesso = GENDER_FEMALE; //default
        if (mSexMaleRadioBtn.isChecked()) {
            sesso = GENDER_MALE;
        }
        String livelloFitness = getFitnessLevel();
        int hoursSleepGoal = mSleepHoursGoal;
        int minutesSleepGoal = mSleepMinutesGoal;
        int progressSleep = mSleepProgressGoal;
        int hoursWorkoutGoal = mWorkoutHoursGoal;
        int minutesWorkoutGoal = mWorkoutMinutesGoal;
        int progressWorkout = mWorkoutProgressGoal;
        int caloriesGoal = mCaloriesGoal;
        int progressCalorie = mCaloriesProgressGoal;
        int waterGoal = mWaterGoal;
        int progresswaterGoal = mWaterProgressGoal;
        int dietingGoal = mDietingGoal;
        int progressDieting = mDietingProgressGoal;
        int proteinGoal = mProteinGoal;
        float progressProtein = mProteinProgressGoal;

        if (userProfile.getSleepGoalHours(context) != hoursSleepGoal ||
                userProfile.getSleepGoalMinutes(context) != minutesSleepGoal) {
            Bundle event = new Bundle();
            event.putString("setting_family", "Targets");
            event.putString("setting_type", "SleepHours");
            GoLifeApplication.sendFireBaseAnalyticsEvent("setting_update", event);
        }

        if (userProfile.getWorkoutGoalHours(context) != hoursWorkoutGoal ||
                userProfile.getWorkoutGoalMinutes(context) != minutesWorkoutGoal) {
            Bundle event = new Bundle();
            event.putString("setting_family", "Targets");
            event.putString("setting_type", "WorkoutHours");
            GoLifeApplication.sendFireBaseAnalyticsEvent("setting_update", event);
        }

        if (userProfile.getCaloriesGoal(context) != caloriesGoal) {
            Bundle event = new Bundle();
            event.putString("setting_family", "Targets");
            event.putString("setting_type", "Calories");
            GoLifeApplication.sendFireBaseAnalyticsEvent("setting_update", event);
        }

        if (userProfile.getWaterGoal(context) != waterGoal) {
            Bundle event = new Bundle();
            event.putString("setting_family", "Targets");
            event.putString("setting_type", "WaterMl");
            GoLifeApplication.sendFireBaseAnalyticsEvent("setting_update", event);
        }

        if (userProfile.getDietingGoal(context) != dietingGoal) {
            Bundle event = new Bundle();
            event.putString("setting_family", "Targets");
            event.putString("setting_type", "NeedCorrectionFactor");
            GoLifeApplication.sendFireBaseAnalyticsEvent("setting_update", event);
        }

        if (userProfile.getProteinGoal(context) != proteinGoal) {
            Bundle event = new Bundle();
            event.putString("setting_family", "Targets");
            event.putString("setting_type", "ProteinFactor");
            GoLifeApplication.sendFireBaseAnalyticsEvent("setting_update", event);
        }

        //2. INIZIALIZZO GLI OBIETTIVI
        //PARAMETRI ANAGRAFICI
        userProfile.setNome(context, nome);
        userProfile.setDataDiNascita(context, dataDiNascita);
        //PARAMETRI FISICI
        userProfile.setPeso(context, peso);
        userProfile.setAltezza(context, altezza);
        userProfile.setSesso(context, sesso);
        userProfile.setLivelloFitness(context, livelloFitness);
        // These take only a Context, so they are placed after the profile fields they may read
        // have been written.
        userProfile.setMaxHeartRate(context);
        userProfile.setVo2MaxEstimated(context);
        //OBIETTIVI FITNESS SLEEP
        userProfile.setSleepGoalHours(context, hoursSleepGoal);
        userProfile.setSleepGoalMinutes(context, minutesSleepGoal);
        userProfile.setSleepGoalProgress(context, progressSleep);
        //OBIETTIVI FITNESS WORKOUT
        userProfile.setWorkoutGoalHours(context, hoursWorkoutGoal);
        userProfile.setWorkoutGoalMinutes(context, minutesWorkoutGoal);
        userProfile.setWorkoutGoalProgress(context, progressWorkout);
        //OBIETTIVI NUTRIZIONALI CALORIE
        userProfile.setCaloriesGoal(context, caloriesGoal);
        userProfile.setCaloriesProgress(context, progressCalorie);
        //OBIETTIVI NUTRIZIONALI WATER
        userProfile.setWaterGoal(context, waterGoal);
        userProfile.setWaterProgress(context, progresswaterGoal);
        //OBIETTIVI NUTRIZIONALI DIETING GOAL PROGRESS
        userProfile.setDietingGoal(context, dietingGoal);
        userProfile.setDietingProgress(context, progressDieting);
        //OBIETTIVI NUTRIZIONALI PROTEIN GOAL PROGRESS
        userProfile.setProteinGoal(context, proteinGoal);
        userProfile.setProteinProgress(context, progressProtein);


        // A generic setting_update event goes out on every save, whether or not any target
        // changed.
        Bundle event = new Bundle();
        event.putString("setting_family", "Targets");
        event.putString("setting_type", "Undefined");
        GoLifeApplication.sendFireBaseAnalyticsEvent("setting_update", event);

        updateGoalsInDatabase();
    }

    /**
     * Recomputes the latest day's goals. It reads the newest day's serial and its workout
     * calories, builds calorie, protein, fat and carbohydrate targets from the saved profile
     * through NutritionGoal, and writes them with the weight and the four activity targets to that
     * day's row.
     */
    private void updateGoalsInDatabase() {
        //CALCOLO ALCUNI DATI ESSENZIALI PER AGGIORNARE LE PROPRIETA' PREFERENCES E DATABASE
        mDatabaseAdapter.open();
        int lastSerialFromDays = mDatabaseAdapter.getLastSerialFromDays();
        int workoutCalories = mDatabaseAdapter.getWorkoutCaloriesDay(lastSerialFromDays);
        mDatabaseAdapter.close();
        //RECUPERO I DATI NECESSARI ALLA CREAZIONE DEI GOAL (INTAKE NUTRIZIONALI NECESSARI)
        int age = nutritionGoal.getAge(userProfile.getDataDiNascita(context));
        float proteinFactor = nutritionGoal.getProteinCorrection(mProteinGoal);
        //CREO I GOAL NUTRIZIONALI
        float totalCaloriesGoal = nutritionGoal.getTdee(userProfile.getLivelloFitness(context), userProfile.getSesso(context),
                userProfile.getPeso(context), userProfile.getAltezza(context), age);
        // Dieting percentage as a fraction, e.g. −10 gives −0.1.
        float neddDieting = mDietingGoal / 100f;
        float caloriesEatenGoal = nutritionGoal.getCaloricNeeds(totalCaloriesGoal, neddDieting);
        float proteinEatenGoal = nutritionGoal.getProteinNeed(userProfile.getPeso(context), proteinFactor);
        float fatEatenGoal = nutritionGoal.getFatNeed(caloriesEatenGoal);
        float carbsEatenGoal = nutritionGoal.getCarbohydrateNeed(caloriesEatenGoal, proteinEatenGoal, fatEatenGoal);
        //GOAL AGGIUNTIVI QUALORA WORKOUT CALORIE > 0
        if (workoutCalories > 0) {
            float dietingFactor = userProfile.getDietingGoal(context) / 100f;
            float dietingWorkoutCalories = nutritionGoal.getCalorieNeedAfterWorkout(workoutCalories, dietingFactor); //needed calories after workout
            float proteinNeedAfterWorkout = nutritionGoal.getProteinNeedAfterWorkout(dietingWorkoutCalories, proteinEatenGoal, caloriesEatenGoal);
            float fatNeedAfterWorkout = nutritionGoal.getFatNeedAfterWorkout(dietingWorkoutCalories);
            float carboydrateNeedAfterWorkout = nutritionGoal.getCarbohydrateNeedAfterWorkout(dietingWorkoutCalories, proteinNeedAfterWorkout, fatNeedAfterWorkout);
            //AGGIUNGO I GOAL DEL GIORNO IN CORSO
            caloriesEatenGoal += dietingWorkoutCalories;
            carbsEatenGoal += carboydrateNeedAfterWorkout;
            fatEatenGoal += fatNeedAfterWorkout;
            proteinEatenGoal += proteinNeedAfterWorkout;
        }
        // Calories are rounded up to whole units; the three macro values are scaled by 1,000,000
        // before rounding up, e.g. 120.5 gives 120,500,000. A double above Integer.MAX_VALUE casts
        // to Integer.MAX_VALUE, so anything past about 2147.48 is clamped.
        mCaloriesEatenGoal = (int) StrictMath.ceil(caloriesEatenGoal);
        mCarbohydrateEatenGoal = (int) StrictMath.ceil(carbsEatenGoal * 1000000);
        mProteinEatenGoal = (int) StrictMath.ceil(proteinEatenGoal * 1000000);
        mFatEatenGoal = (int) StrictMath.ceil(fatEatenGoal * 1000000);
        //RECUPERO I GOAL PER AGGIORNARE ANCHE I GOAL NEL DATABASE
        int updateGoalCal = userProfile.getCaloriesGoal(context);
        // Workout and sleep targets go to the database in minutes, e.g. 7 h 30 gives 450 for
        // sleep.
        int updateGoalWorkout = (int) DateTimeManager.getMinutesFromHoursMinutes(userProfile.getWorkoutGoalHours(context), userProfile.getWorkoutGoalMinutes(context));
        int updateGoalWater = userProfile.getWaterGoal(context);
        int updateGoalSleep = (userProfile.getSleepGoalHours(context) * 60) + userProfile.getSleepGoalMinutes(context);
        //AGGIORNO IL PESO CORRENTE NEL DATABASE
        double currentWeight = userProfile.getPeso(context);
        // The adapter is opened again here because it was closed after the first reads.
        mDatabaseAdapter.open();
        mDatabaseAdapter.updateWeight(lastSerialFromDays, currentWeight);
        mDatabaseAdapter.updateDayWithGoals(lastSerialFromDays, updateGoalWorkout, updateGoalCal, updateGoalWater, updateGoalSleep,
                mCaloriesEatenGoal, mProteinEatenGoal, mFatEatenGoal, mCarbohydrateEatenGoal, mDietingGoal, proteinFactor);
        mDatabaseAdapter.close();
    }

    //Recupero la height delle bottom bar
    public int getBottomBarHeight() {
        // Converts 55 dp to pixels for the current density, e.g. 165 px at density 3.
        int height = 55;
        Resources r = getResources();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, r.getDisplayMetrics());
    }

    /**
     * Builds and shows the save bar on the first edit; later edits do nothing while isOpen is
     * true. The bar is a FrameLayout holding a green button, slid up by animating translationY
     * from 200 to 10. Pressing it saves, sends weight and height to Google Fit when reachable,
     * removes the bar and returns to CoreActivity.
     */
    private void setProfileHaveBeenChanged() {
        if (!isOpen) {
            isOpen = true;
            final ScrollView scrollView = findViewById(R.id.scrollViewProfileActivity);
            relativeLayoutSave.setVisibility(View.VISIBLE);
            // Leaves 150 px below the scroll content for the bar; this replaces the inset-based
            // bottom padding set in onCreate.
            scrollView.setPadding(0, 0, 0, 150);

            layout = new FrameLayout(context);
            layout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    getBottomBarHeight(), Gravity.BOTTOM));
            layout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorGlobalGrey));

            ValueAnimator lineAnim = ValueAnimator.ofFloat(200f, 10f);
            lineAnim.addUpdateListener(animation -> {
                float animatedValue = (float) animation.getAnimatedValue();
                layout.setTranslationY(animatedValue);
                // When the scroll view is already scrolled more than 900 px, each animation frame
                // scrolls it to its bottom minus the current offset, following the bar as it
                // rises.
                if (scrollView.getScrollY() > 900.0f) {
                    scrollView.scrollTo((int) scrollView.getX(), (int) (scrollView.getBottom() - animatedValue));
                }
            });
            lineAnim.setInterpolator(new LinearInterpolator());
            lineAnim.start();

            bt = new Button(this);
            bt.setBackgroundResource(R.drawable.btn_custom_green_generic);
            // Starts at the animator's first value so the bar does not appear at its resting place
            // before the first frame.
            layout.setTranslationY(200f);
            layout.addView(bt);
            layout.setPadding(0, 10, 0, 25);
            bt.setTextSize(16);
            bt.setText(getResources().getString(R.string.user_profile_button_save));
            // Button size 270 × 40 dp, centred inside the bar.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 270, getResources().getDisplayMetrics()),
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics()), Gravity.CENTER);
            bt.setLayoutParams(params);

            bt.setTextColor(ContextCompat.getColor(this, R.color.white));

            relativeLayoutSave.addView(layout);

            bt.setOnClickListener(v -> {
                saveSharedPreferences();
                // Weight goes in kilograms and height in centimetres on separate background tasks;
                // saveSharedPreferences has already run, so local data is written first.
                if (GoogleApiClientClass.isGoogleApiAccessible() && googleApiClientClass.isGoogleClientConnected()) {
                    SaveWeightGoogleFit saveWeightGoogleFit = new SaveWeightGoogleFit();
                    saveWeightGoogleFit.execute(mPesoCorrenteTotale);
                    SaveHeightGoogleFit saveHeightGoogleFit=new SaveHeightGoogleFit();
                    saveHeightGoogleFit.execute(mAltezzaCorrenteCm);
                }


                relativeLayoutSave.removeView(layout);

                scrollView.setPadding(0, 0, 0, 0);
                String backMsg = getResources().getString(R.string.user_profile_back_msg_4);
                isOpen = false;
                Toast.makeText(UserProfileActivity.this, backMsg, Toast.LENGTH_SHORT).show();
                startActivity(new Intent(getApplicationContext(), CoreActivity.class));
                finishAffinity();
            });
        }
    }

    private void setToolbar() {
        // Hides the action bar's own title, since the toolbar shows a separate title TextView, and
        // sets a transparent icon.
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setIcon(android.R.color.transparent);
        }
    }

    private void setToolbarIcon() {
        Typeface iconicFont = Fonts.getIconicFont();
        mToolbarLogoIcon.setTypeface(iconicFont);
        mToolbarLogoIcon.setText(IF_LOGO_GOLIFE);
        mToolbarLogoIcon.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorToolbarTextGreen));
    }

    private void setToolbarTitle() {
        mToolbarTitle.setTypeface(Fonts.getRegularFont());
        mToolbarTitle.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorToolbarTextGrey));
    }

    private void setFonts() {
        Typeface mediumFont = Fonts.getMediumFont();
        Typeface lightFont = Fonts.getLightFont();

        mNameTextView.setTypeface(mediumFont);
        mBirthdayTextView.setTypeface(mediumFont);
        mWeightTextView.setTypeface(mediumFont);
        mHeightTextView.setTypeface(mediumFont);
        mGenderTextView.setTypeface(mediumFont);
        mFitnessLevelTextView.setTypeface(mediumFont);
        mSleepGoalTextView.setTypeface(mediumFont);
        mSleepGoalCounterTextView.setTypeface(mediumFont);

        mWorkoutGoalTextView.setTypeface(mediumFont);
        mWorkoutGoalCounterTextView.setTypeface(mediumFont);

        mCaloriesGoalTextView.setTypeface(mediumFont);
        mCaloriesGoalCounterTextView.setTypeface(mediumFont);

        mWaterGoalTextView.setTypeface(mediumFont);
        mWaterGoalCounterTextView.setTypeface(mediumFont);

        mProteinGoalTextView.setTypeface(mediumFont);
        mProteinGoalCounterTextView.setTypeface(mediumFont);

        mDietingGoalTextView.setTypeface(mediumFont);
        mDietingGoalCounterTextView.setTypeface(mediumFont);

        mNameEditText.setTypeface(lightFont);
        mBirthdayEditText.setTypeface(lightFont);
        mWeightEditText.setTypeface(lightFont);
        mHeightEditText.setTypeface(lightFont);

        titleFitnessGoal.setTypeface(lightFont);
        titleNutritionGoal.setTypeface(lightFont);

    }

    private void configStringsFromXml() {
        // Reads the unit labels and the logo glyph once; this must run before anything formats
        // weight, height or the toolbar logo.
        IF_LOGO_GOLIFE = getResources().getString(R.string.iconic_font_p_logo_golife);
        sCmMeasure = getResources().getString(R.string.profile_2_height_hint_cm);
        sKgMeasure = getResources().getString(R.string.profile_2_weight_hint_kg);
        sHgMeasure = getString(R.string.profile_2_weight_hint_hg);
        sLbMeasure = getResources().getString(R.string.profile_2_weight_hint_lb);
        sFtMeasure = getResources().getString(R.string.profile_2_height_hint_ft);
        sInMeasure = getResources().getString(R.string.profile_2_height_hint_in);
        sFtInMeasure = getResources().getString(R.string.profile_2_height_hint_ft_in);
    }

    private void getViewsReferences() {
        //TOOLBAR
        mToolbar = findViewById(R.id.user_profile_toolbar);
        mToolbarTitle = findViewById(R.id.user_profile_toolbar_title);
        mToolbarLogoIcon = findViewById(R.id.user_profile_toolbar_logo_icon);

        //TEXTVIEW
        mNameTextView = findViewById(R.id.user_profile_name_textview);
        mBirthdayTextView = findViewById(R.id.user_profile_birthday_textview);
        mWeightTextView = findViewById(R.id.user_profile_weight_textview);
        mHeightTextView = findViewById(R.id.user_profile_height_textview);
        mGenderTextView = findViewById(R.id.user_profile_gender_textview);
        mFitnessLevelTextView = findViewById(R.id.user_profile_fitness_level_textview);
        mSleepGoalTextView = findViewById(R.id.user_profile_sleep_goal_textview);
        mSleepGoalCounterTextView = findViewById(R.id.user_profile_sleep_goal_counter);
        mSleepGoalSeekbar = findViewById(R.id.user_profile_sleep_seekbar);
        mWorkoutGoalTextView = findViewById(R.id.user_profile_workout_goal_textview);
        mWorkoutGoalCounterTextView = findViewById(R.id.user_profile_workout_goal_counter);
        mWorkoutGoalSeekbar = findViewById(R.id.user_profile_workout_seekbar);
        mCaloriesGoalTextView = findViewById(R.id.user_profile_calories_goal_textview);
        mCaloriesGoalCounterTextView = findViewById(R.id.user_profile_calories_goal_counter);
        mCaloriesGoalSeekbar = findViewById(R.id.user_profile_calories_seekbar);
        mWaterGoalSeekbar = findViewById(R.id.user_profile_water_seekbar);
        mWaterGoalTextView = findViewById(R.id.user_profile_water_goal_textview);
        mWaterGoalCounterTextView = findViewById(R.id.user_profile_water_goal_counter);
        mDietingGoalSeekbar = findViewById(R.id.user_profile_dieting_seekbar);
        mDietingGoalTextView = findViewById(R.id.user_profile_diety_goal_textview);
        mDietingGoalCounterTextView = findViewById(R.id.user_profile_diety_goal_counter);
        mProteinGoalSeekbar = findViewById(R.id.user_profile_protein_seekbar);
        mProteinGoalTextView = findViewById(R.id.user_profile_protein_goal_textview);
        mProteinGoalCounterTextView = findViewById(R.id.user_profile_protein_goal_counter);
        proteinIndicator1 = findViewById(R.id.user_profile_activity_protein_indicator_1);
        proteinIndicator2 = findViewById(R.id.user_profile_activity_protein_indicator_2);
        proteinIndicator3 = findViewById(R.id.user_profile_activity_protein_indicator_3);

        //EDITTTEXT
        mNameEditText = findViewById(R.id.user_profile_name_edittext);
        mBirthdayEditText = findViewById(R.id.user_profile_birthday_edittext);
        mWeightEditText = findViewById(R.id.user_profile_weight_edittext);
        mHeightEditText = findViewById(R.id.user_profile_height_edittext);

        //RADIOBUTTON
        mSexMaleRadioBtn = findViewById(R.id.beat_gps_running_radiobutton);
        mSexFemaleRadioBtn = findViewById(R.id.beat_gps_cycling_radiobutton);
        mBeginnerRadioBtn = findViewById(R.id.user_profile_beginner_radiobutton);
        mBeginnerRadioBtn.setHighlightColor(Color.RED);
        mRegularRadioBtn = findViewById(R.id.user_profile_regular_radiobutton);
        mAthleteRadioBtn = findViewById(R.id.user_profile_athlete_radiobutton);

        relativeLayoutSave = findViewById(R.id.layout_button_save);


        //RADIOGROUP
        fitnessLevelRadioGruop = findViewById(R.id.radio_group_level);
        genderRadiogruop = findViewById(R.id.radio_group_gender);

        titleFitnessGoal = findViewById(R.id.user_profile_title_goal);
        titleNutritionGoal = findViewById(R.id.user_profile_title_nutrition);
    }

    private void formatTextProteinIndicator() {
        // The three reference values are numeric strings in resources, parsed with
        // Float.parseFloat, which expects a dot separator whatever the locale and throws
        // NumberFormatException otherwise, then reprinted with at most one decimal in the user's
        // locale plus the gram-per-kilogram unit.
        NumberFormat numberFormat = NumberFormat.getInstance();
        numberFormat.setMaximumFractionDigits(1);
        float proteinProgress1 = Float.parseFloat(getString(R.string.user_profile_protein_indicator_1));
        float proteinProgress2 = Float.parseFloat(getString(R.string.user_profile_protein_indicator_2));
        float proteinProgress3 = Float.parseFloat(getString(R.string.user_profile_protein_indicator_3));
        proteinIndicator1.setText(numberFormat.format(proteinProgress1)
                .concat(getString(R.string.food_scale_unit_gr)
                .concat("/").concat(getString(R.string.profile_2_weight_hint_kg))));
        proteinIndicator2.setText(numberFormat.format(proteinProgress2)
                .concat(getString(R.string.food_scale_unit_gr)
                .concat("/").concat(getString(R.string.profile_2_weight_hint_kg))));
        proteinIndicator3.setText(numberFormat.format(proteinProgress3)
                .concat(getString(R.string.food_scale_unit_gr)
                .concat("/").concat(getString(R.string.profile_2_weight_hint_kg))));
    }

    /**
     * Hands the weight to setWeightGoogleFit off the main thread; doInBackground uses only the
     * first argument and returns nothing.
     */
    private class SaveWeightGoogleFit extends AsyncTask<Double, Void, Void> {

        @Override
        protected Void doInBackground(Double... doubles) {
            double weight = doubles[0];
            setWeightGoogleFit(weight);
            return null;
        }
    }

    /**
     * Hands the height in centimetres to setHeightGoogleFit off the main thread, using only the
     * first argument.
     */
    private class SaveHeightGoogleFit extends AsyncTask<Integer, Void, Void> {

        @Override
        protected Void doInBackground(Integer... integers) {
            int heightCm = integers[0];
            setHeightGoogleFit(heightCm);
            return null;
        }
    }

    /**
     * Timestamps the Fit weight with the date of the last weight in the database; with no such
     * date it uses one minute before now.
     */
    private void setWeightGoogleFit(double weight) {
        mDatabaseAdapter.open();
        LocalDateTime localDateTime = mDatabaseAdapter.getDateLastWeight();
        mDatabaseAdapter.close();
        Date date;
        if (localDateTime == null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            calendar.add(Calendar.MINUTE, -1);
            date = calendar.getTime();
        } else {
            date = localDateTime.toDate();
        }
        googleApiClientClass.saveStatToGoogleFit((float) weight, DataType.TYPE_WEIGHT, date);
    }

    private void setHeightGoogleFit(int heightCm) {
        Date date = new Date();
        // The value is sent in metres, so centimetres are divided by 100, e.g. 175 gives 1.75,
        // timestamped now.
        googleApiClientClass.saveStatToGoogleFit((float) (heightCm / 100.000), DataType.TYPE_HEIGHT, date);
    }
}
