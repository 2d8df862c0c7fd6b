/*
 * Runs the second of three profile steps, where the user sets weight and height, either through
 * number-picker dialogs in the locale's unit system or from the latest Google Fit readings. Each
 * value goes straight into the shared UserModel instance; the edit texts show it, and
 * loadDatiImpostati refreshes them from the model on resume and after a Google Fit read. onStart
 * chains GetHeightTask into GetWeightTask behind a progress dialog, so weight is read only after
 * height has been handled. The next button opens FirstAccess3 only when validationProfile finds
 * both values above zero.
 */
package it.brilavik.golife.firstaccess;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.google.android.gms.fitness.data.DataType;

import database.DatabaseAdapter;

import it.brilavik.golife.Fonts;
import it.brilavik.golife.GoLifeApplication;
import it.brilavik.golife.GoogleApiClientClass;
import it.brilavik.golife.R;
import it.brilavik.golife.menu.UserProfile;

import java.util.Date;
import java.util.concurrent.ExecutionException;

import timber.log.Timber;

import utils.Measurements.UnitsConverter;
import utils.UnitLocale;

public class FirstAccess2 extends AppCompatActivity {

    private static final String TAG = FirstAccess2.class.getSimpleName();
    /**
     * Appended to the profile_title string to form the toolbar title for step two of three.
     */
    private static final String TOOLBAR_TITLE_2_4 = " 2/3";
    private static final String GOOGLE_FIT_ACCESS_OK = "Google_fit_access";

    //Google Fit
    private GoogleApiClientClass googleApiClientClass;
    /**
     * False until a metric weight picker is moved; the metric positive button then takes the
     * weight from mPesoCorrenteTotaleMetrico instead of joining mPesoCorrenteKg and
     * mPesoCorrenteHg.
     */
    private boolean changeWeight;

    //Toolbar
    private Toolbar mToolbar;
    private TextView mToolbarTitle;
    private TextView mToolbarIcon;

    //Footer
    private FrameLayout mBtnLayout;
    private Button mBtnNextFinish;

    //TextView statici
    private TextView mNomeTextView;
    private TextView mGenderImage;
    private TextView mPesoTextView;
    private TextView mAltezzaTextView;
    private ImageView mImageBackground;
    /**
     * Static, so these label references are shared by every instance of the activity; each dialog
     * opening reassigns the one it uses.
     */
    private static TextView mUnitaMisuraSingolo;
    private static TextView mUnitaMisuraDoppioLeft;
    private static TextView mUnitaMisuraDoppioRight;
    private static TextView mUnitaMisuraDoppioWeightLeft;
    private static TextView mUnitaMisuraDoppioWeightRight;

    //EditText
    private EditText mPesoEditText;
    private EditText mAltezzaEditText;

    //Costanti
    private static final String GENDER_MALE = "Male";
    private static final String GENDER_FEMALE = "Female";
    /**
     * Picker bounds per unit. Centimetres 125 to 230 keep every metric height three digits long,
     * and feet 4 to 7 keep feet a single digit; the positive-button parsers rely on both.
     */
    private static final int ALTEZZA_MINIMA_CM = 125;
    private static final int ALTEZZA_MASSIMA_CM = 230;
    private static final int ALTEZZA_MINIMA_FT = 4;
    private static final int ALTEZZA_MASSIMA_FT = 7;
    private static final int ALTEZZA_MINIMA_IN = 0;
    private static final int ALTEZZA_MASSIMA_IN = 11;
    private static final int PESO_MINIMO_KG = 30;
    private static final int PESO_MASSIMO_KG = 180;
    private static final int PESO_MINIMO_LB = 65;
    private static final int PESO_MASSIMO_LB = 400;
    /**
     * Hectogram bounds 0 to 9 keep the decimal part a single digit, so kg + "." + hg reads back as
     * intended: 80 and 3 give 80.3.
     */
    private static final int PESO_MINIMO_HG = 0;
    private static final int PESO_MASSIMO_HG = 9;

    //Variabili numberPicker
    private double mPesoCorrenteTotaleMetrico = 0.0;
    private int mPesoCorrenteKg = 75;
    private int mPesoCorrenteLb = 165;
    private int mPesoCorrenteHg = 0;
    private int mAltezzaCorrenteCm = 175;
    private int mAltezzaCorrenteFt = 5;
    private int mAltezzaCorrenteIn = 6;

    //Settaggi
    private ProgressDialog progressDialog;
    private Context context;

    private DatabaseAdapter mDatabaseHelper;
    private UserProfile userProfile;
    /**
     * Shared instance from UserModel.getInstance(); weight and height are stored here, read back
     * by loadDatiImpostati and checked by validationProfile.
     */
    private UserModel userModel;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the layout draw under the system bars; the insets listener below then moves the
        // toolbar and footer clear of them.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);

        setContentView(R.layout.activity_first_access2);

        WindowInsetsControllerCompat windowInsetsController =
                WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
        if (windowInsetsController != null) {
            // Asks for dark status-bar icons, since the content now draws behind that bar.
            windowInsetsController.setAppearanceLightStatusBars(true);
        }

        Fonts.init(getResources());
        context = getApplicationContext();
        userProfile = new UserProfile();
        userModel = UserModel.getInstance();
        mDatabaseHelper = new DatabaseAdapter(this);
        changeWeight = false;

        //Google fit istance if exist
        if (GoogleApiClientClass.isGoogleFitInstalled()){
            googleApiClientClass = GoogleApiClientClass.getInstance().initializeGoogleApiClient(this, context);
        }

        // View references must be fetched before the insets listener and the setup calls below,
        // which all dereference them.
        getViewsReferences();

        View rootView = findViewById(android.R.id.content);
        ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, windowInsets) -> {
            // The top system-bar inset becomes the toolbar's top margin and the bottom inset the
            // footer's bottom margin, so both stay visible edge to edge.
            Insets sb = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());

            ViewGroup.MarginLayoutParams tbLp = (ViewGroup.MarginLayoutParams) mToolbar.getLayoutParams();
            tbLp.topMargin = sb.top;
            mToolbar.setLayoutParams(tbLp);

            ViewGroup.MarginLayoutParams footerLp = (ViewGroup.MarginLayoutParams) mBtnLayout.getLayoutParams();
            footerLp.bottomMargin = sb.bottom;
            mBtnLayout.setLayoutParams(footerLp);

            // Returning CONSUMED stops these insets from being passed on to child views.
            return WindowInsetsCompat.CONSUMED;
        });

        // Each setup call needs the references from getViewsReferences; the picker listeners are
        // attached last and act only on click.
        setToolbar();
        setToolbarTitle(TOOLBAR_TITLE_2_4);
        setFonts();
        setBtnListener();
        setNome();
        setGenderImage();
        setHeightWeightEditTextHint();
        setNumberPicker();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Google Fit is queried only when it is reachable and the client is connected, and only
        // while the model has neither height nor weight; if either is set, the stored values are
        // kept.
        boolean hasDataAccess = GoogleApiClientClass.isGoogleApiAccessible() && googleApiClientClass.isGoogleClientConnected();

        boolean hasHeight = userModel.getAltezza() > 0;
        boolean hasWeight = userModel.getPeso() > 0;
        boolean shouldFetchFromGoogle = hasDataAccess && (!hasHeight && !hasWeight);

        if (!shouldFetchFromGoogle) {
            return;
        }

        // The progress dialog stays up through both reads: GetHeightTask starts GetWeightTask, and
        // only GetWeightTask's onPostExecute calls unlockUi.
        lockUi();
        new GetHeightTask().execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        GoLifeApplication.sendFireBaseAnalyticsScreen(this, "FUA.Register.PhysData", null);
        // Refreshes both edit texts from userModel each time the screen comes to the foreground,
        // so values already in the model are shown.
        loadDatiImpostati();
    }

    /**
     * Reads height off the main thread and turns it into whole centimetres, returning -1 when no
     * value arrives or parsing fails.
     */
    private class GetHeightTask extends AsyncTask<Void, Void, Integer> {
        @Override
        protected Integer doInBackground(Void... params) {
            double height = 0.0;
            try {
                String s = getHeight();
                if (s != null) {
                    // The reading is taken as metres: "1.75" becomes 1.75 * 100 = 175, and the int
                    // cast drops any fraction.
                    height= Double.parseDouble(s);
                    return (int) (height * 100);
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            return -1;
        }

        @Override
        protected void onPostExecute(Integer cm) {
            // -1 leaves the current height unchanged; in both cases the weight read starts next,
            // keeping the two reads in sequence.
            if (cm != -1) {
                mAltezzaCorrenteCm = cm;
                mAltezzaEditText.setText(String.valueOf(cm));
                userModel.setAltezza(mAltezzaCorrenteCm);
            }
            new GetWeightTask().execute();
        }
    }

    /**
     * Reads weight off the main thread as a decimal; -1.0 marks a missing or unparseable value.
     */
    private class GetWeightTask extends AsyncTask<Void, Void, Double> {
        @Override
        protected Double doInBackground(Void... params) {
            double weight = 0.0;
            try {
                String s = getWeight();
                if (s != null) {
                    weight = Double.parseDouble(s);
                    return weight;
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            return -1.0;
        }

        @Override
        protected void onPostExecute(Double result) {
            // Dismissed before the result is checked, so the progress dialog closes on success and
            // on failure alike.
            unlockUi();
            double weightKg = result;
            if (weightKg == -1) {
                loadDatiImpostati();
                return;
            }
            mPesoCorrenteTotaleMetrico = weightKg;
            mPesoCorrenteKg = (int) weightKg;
            // Splits the reading for the metric pickers: 72.5 gives kg 72 and hg (int)((72.5 - 72)
            // * 10) = 5.
            mPesoCorrenteHg = (int) ((weightKg - (double) mPesoCorrenteKg) * 10);
            userModel.setPeso(weightKg);
            // Shows the new weight, and any height GetHeightTask stored, in the edit texts.
            loadDatiImpostati();
        }
    }


    /**
     * Asks GoogleApiClientClass for the height stat as of the current time and returns its String
     * as given; GetHeightTask calls this on its background thread and treats null as no value.
     */
    public String getHeight() {
        String height = null;

        Date now = new Date();
        height = GoogleApiClientClass
                .getInstance()
                .readStatFromGoogleFit(DataType.TYPE_HEIGHT, now);

        return height;
    }

    /**
     * Same as getHeight for the weight stat; GetWeightTask runs it in the background.
     */
    public String getWeight() {
        String weight = null;

        Date now = new Date();
        weight = GoogleApiClientClass
                .getInstance()
                .readStatFromGoogleFit(DataType.TYPE_WEIGHT, now);

        return weight;
    }

    private void setNome() {
        mNomeTextView.setText(userModel.getNome());
    }

    private void setGenderImage() {
        // Any sex other than GENDER_FEMALE, GENDER_MALE included, gets the male icon; with no sex
        // set the view keeps its layout text.
        if (userModel.getSesso() != null)
            mGenderImage.setText(getString((userModel.getSesso().equals(GENDER_FEMALE) ? R.string.iconic_font_n_female_image : R.string.iconic_font_m_male_image)));
    }

    private void setHeightWeightEditTextHint() {
        // Any locale other than Imperial gets the metric hints.
        if (UnitLocale.getDefault() == UnitLocale.Imperial) {
            mPesoEditText.setHint(getString(R.string.profile_2_weight_hint_lb));
            mAltezzaEditText.setHint(getString(R.string.profile_2_height_hint_ft_in));
        } else {
            mPesoEditText.setHint(getString(R.string.profile_2_weight_hint_kg));
            mAltezzaEditText.setHint(getString(R.string.profile_2_height_hint_cm));
        }
    }

    private void setNumberPicker() {
        //Se il metrico predefinito è a libbre
        if (UnitLocale.getDefault() == UnitLocale.Imperial) {
            setWeightImperialNumberPicker();
            setHeightImperialNumberPicker();
        } else if (UnitLocale.getDefault() == UnitLocale.Metric) {
            setWeightMetricNumberPicker();
            setHeightMetricNumberPicker();
        }
    }

    /**
     * Metric weight opens two pickers, whole kilograms (30 to 180) and hectograms (0 to 9), and
     * writes the combined value to userModel on every scroll.
     */
    @SuppressLint("PrivateResource")
    private void setWeightMetricNumberPicker() {

        mPesoEditText.setOnClickListener((v) -> {
            // Puts the current kilograms and hectograms into the field before the dialog opens,
            // for example "75.0 <unit>" with the defaults.
            printMeasureWeight(mPesoEditText, mPesoCorrenteKg, mPesoCorrenteHg, getString(R.string.profile_2_weight_hint_kg));

            LayoutInflater inflater = getLayoutInflater();
            View layout = inflater.inflate(R.layout.number_picker_doppio, null);
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);

            alertDialogBuilder.setTitle(getResources().getString(R.string.profile_2_weight_title_numberpicker));
            alertDialogBuilder.setView(layout)
                    .setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.profile_2_positive_button_numberpicker), (dialog, which) -> {

                        String pesoCorrenteTV = null;

                        // After any picker move the decimal total is used directly; before that
                        // the stored kg and hg are joined into the same form, so pressing OK at
                        // once saves the shown value, 75.0 by default.
                        if(changeWeight) {
                            pesoCorrenteTV = String.valueOf(mPesoCorrenteTotaleMetrico);
                            mPesoEditText.setText(mPesoCorrenteTotaleMetrico + getString(R.string.profile_2_weight_hint_kg));
                        }
                        else {
                            pesoCorrenteTV = mPesoCorrenteKg + "." + mPesoCorrenteHg;
                            mPesoEditText.setText(pesoCorrenteTV + getString(R.string.profile_2_weight_hint_kg));
                        }
                        double peso = 75;
                        try {
                            // If the string does not parse, the weight stays at 75.
                            peso = Double.valueOf(pesoCorrenteTV == null ? "75" : pesoCorrenteTV);
                        } catch (Exception e){}

                        userModel.setPeso(peso);

                    })
                    .setNegativeButton(getResources().getString(R.string.profile_2_negative_button_numberpicker), (dialog, which) -> {
                        // Cancel clears the field, resets kilograms to 75 and stores weight 0, so
                        // validationProfile reports weight as missing until it is set again.
                        mPesoEditText.setText("");
                        mPesoCorrenteKg = 75;
                        userModel.setPeso(0);
                    });

            // show() builds the dialog, so its window and the inflated pickers exist for
            // findViewById and reduceDialogSize below.
            AlertDialog alertDialog2 = alertDialogBuilder.show();

            mUnitaMisuraDoppioWeightLeft = layout.findViewById(R.id.profile_2_unita_misura_doppio_left);
            if (mUnitaMisuraDoppioWeightLeft != null) {
                mUnitaMisuraDoppioWeightLeft.setText(getString(R.string.profile_2_weight_hint_kg));
            }

            mUnitaMisuraDoppioWeightRight = layout.findViewById(R.id.profile_2_unita_misura_doppio_right);
            if (mUnitaMisuraDoppioWeightRight != null) {
                mUnitaMisuraDoppioWeightRight.setText(getString(R.string.profile_2_weight_hint_hg));
            }

            @SuppressLint("PrivateResource")
            NumberPicker mNumberPickerDoppioLeft = (NumberPicker) alertDialog2.findViewById(R.id.profile_2_number_picker_doppio_left);
            mNumberPickerDoppioLeft.setMaxValue(PESO_MASSIMO_KG);
            mNumberPickerDoppioLeft.setMinValue(PESO_MINIMO_KG);
            mNumberPickerDoppioLeft.setValue(mPesoCorrenteKg);
            // With wrapping off, the wheel stops at 30 and 180 kg instead of rolling over.
            mNumberPickerDoppioLeft.setWrapSelectorWheel(false);

            @SuppressLint("PrivateResource")
            NumberPicker mNumberPickerDoppioRight = (NumberPicker) alertDialog2.findViewById(R.id.profile_2_number_picker_doppio_right);
            mNumberPickerDoppioRight.setMaxValue(PESO_MASSIMO_HG);
            mNumberPickerDoppioRight.setMinValue(PESO_MINIMO_HG);
            mNumberPickerDoppioRight.setValue(mPesoCorrenteHg);
            mNumberPickerDoppioRight.setWrapSelectorWheel(false);

            // Both listeners do the same work: read both wheels, rebuild the total (80 and 3 give
            // Double.parseDouble("80.3") = 80.3), show it, store it in userModel and set
            // changeWeight.
            mNumberPickerDoppioLeft.setOnValueChangedListener((picker, oldVal, newVal) -> {
                printMeasureWeight(mPesoEditText, mNumberPickerDoppioLeft.getValue(), mNumberPickerDoppioRight.getValue(), getString(R.string.profile_2_weight_hint_kg));
                mPesoCorrenteKg = mNumberPickerDoppioLeft.getValue();
                mPesoCorrenteHg = mNumberPickerDoppioRight.getValue();
                mPesoCorrenteTotaleMetrico = Double.parseDouble(mPesoCorrenteKg + "." + mPesoCorrenteHg);
                mPesoEditText.setText(String.valueOf(mPesoCorrenteTotaleMetrico));
                userModel.setPeso(mPesoCorrenteTotaleMetrico);
                changeWeight = true;
            });

            mNumberPickerDoppioRight.setOnValueChangedListener((picker, oldVal, newVal) -> {
                printMeasureWeight(mPesoEditText, mNumberPickerDoppioLeft.getValue(), mNumberPickerDoppioRight.getValue(), getString(R.string.profile_2_weight_hint_kg));
                mPesoCorrenteKg = mNumberPickerDoppioLeft.getValue();
                mPesoCorrenteHg = mNumberPickerDoppioRight.getValue();
                mPesoCorrenteTotaleMetrico = Double.parseDouble(mPesoCorrenteKg + "." + mPesoCorrenteHg);
                mPesoEditText.setText(String.valueOf(mPesoCorrenteTotaleMetrico));
                userModel.setPeso(mPesoCorrenteTotaleMetrico);
                changeWeight = true;
            });

            // Narrows the dialog to 70% of the display width.
            reduceDialogSize(alertDialog2);
            alertDialog2.show();
        });
    }

    /**
     * Imperial weight uses one pound picker (65 to 400); the model still stores kilograms,
     * converted with poundsToKgInt.
     */
    private void setWeightImperialNumberPicker() {

        mPesoEditText.setOnClickListener((v) -> {

            // Writes "<pounds> <unit>" into the field first; the positive button below parses that
            // text.
            printMeasure(mPesoEditText, getString(R.string.profile_2_weight_hint_lb), mPesoCorrenteLb);

            LayoutInflater inflater = getLayoutInflater();
            View layout = inflater.inflate(R.layout.number_picker_singolo, null);
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
            alertDialogBuilder.setTitle(getResources().getString(R.string.profile_2_weight_title_numberpicker));
            alertDialogBuilder.setView(layout)
                    .setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.profile_2_positive_button_numberpicker), (dialog, which) -> {
                        // Takes the first three characters and strips whitespace, which leaves the
                        // whole pounds for two- or three-digit values: "165 <unit>" gives "165",
                        // and "65 <unit>" gives "65 " and then "65".
                        String pesoCorrenteAltezzaTV = mPesoEditText.getText().toString().substring(0, 3).replaceAll("\\s+", "");
                        userModel.setPeso(UnitsConverter.poundsToKgInt(Integer.valueOf(pesoCorrenteAltezzaTV)));

                    })
                    .setNegativeButton(getResources().getString(R.string.profile_2_negative_button_numberpicker), (dialog, which) -> {
                        mPesoEditText.setText("");
                        // Cancel restores the 165 lb default and stores weight 0, which fails
                        // validation until a value is picked.
                        mPesoCorrenteLb = 165;
                        userModel.setPeso(0);
                    });

            AlertDialog alertDialog2 = alertDialogBuilder.show();

            mUnitaMisuraSingolo = layout.findViewById(R.id.profile_2_unita_misura_singolo);
            if (mUnitaMisuraSingolo != null) {
                mUnitaMisuraSingolo.setText(getString(R.string.profile_2_weight_hint_lb));
            }

            @SuppressLint("PrivateResource")
            NumberPicker mNumberPickerSingolo = (NumberPicker) alertDialog2.findViewById(R.id.profile_2_number_picker_singolo);
            mNumberPickerSingolo.setMaxValue(PESO_MASSIMO_LB);
            mNumberPickerSingolo.setMinValue(PESO_MINIMO_LB);
            mNumberPickerSingolo.setValue(mPesoCorrenteLb);

            mNumberPickerSingolo.setOnValueChangedListener((picker, oldVal, newVal) -> {
                printMeasure(mPesoEditText, getString(R.string.profile_2_weight_hint_lb), mNumberPickerSingolo.getValue());
                mPesoCorrenteLb = mNumberPickerSingolo.getValue();
                // Kilograms are stored on every scroll, so the model holds the value before OK is
                // pressed.
                userModel.setPeso(UnitsConverter.poundsToKgInt(mPesoCorrenteLb));
            });

            reduceDialogSize(alertDialog2);
            alertDialog2.show();
        });
    }

    /**
     * Metric height uses one centimetre picker (125 to 230) and stores whole centimetres in
     * userModel as it scrolls.
     */
    private void setHeightMetricNumberPicker() {

        mAltezzaEditText.setOnClickListener((v) -> {
            printMeasure(mAltezzaEditText, getString(R.string.profile_2_height_hint_cm), mAltezzaCorrenteCm);

            LayoutInflater inflater = getLayoutInflater();
            View layout = inflater.inflate(R.layout.number_picker_singolo, null);
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this,R.style.AlertDialogStyle);
            alertDialogBuilder.setTitle(getResources().getString(R.string.profile_2_height_title_numberpicker));
            alertDialogBuilder.setView(layout)
                    .setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.profile_2_positive_button_numberpicker), (dialog, which) -> {
                        // Every value from 125 to 230 has three digits, so the first three
                        // characters of "<cm> <unit>" are the whole number, such as "175".
                        String altezzaCorrenteTV = mAltezzaEditText.getText().toString().substring(0, 3).replaceAll("\\s+", "");
                        userModel.setAltezza(Integer.valueOf(altezzaCorrenteTV));
                    })
                    .setNegativeButton(getResources().getString(R.string.profile_2_negative_button_numberpicker), (dialog, which) -> {
                        mAltezzaEditText.setText("");
                        // Cancel restores the 175 cm default and stores height 0, so validation
                        // flags height as missing.
                        mAltezzaCorrenteCm = 175;
                        userModel.setAltezza(0);
                    });

            AlertDialog alertDialog2 = alertDialogBuilder.show();

            mUnitaMisuraSingolo = layout.findViewById(R.id.profile_2_unita_misura_singolo);
            if (mUnitaMisuraSingolo != null) {
                mUnitaMisuraSingolo.setText(getString(R.string.profile_2_height_hint_cm));
            }

            @SuppressLint("PrivateResource")
            NumberPicker mNumberPickerSingolo = (NumberPicker) alertDialog2.findViewById(R.id.profile_2_number_picker_singolo);
            mNumberPickerSingolo.setMaxValue(ALTEZZA_MASSIMA_CM);
            mNumberPickerSingolo.setMinValue(ALTEZZA_MINIMA_CM);
            mNumberPickerSingolo.setValue(mAltezzaCorrenteCm);
            mNumberPickerSingolo.setClickable(false);

            mNumberPickerSingolo.setOnValueChangedListener((picker, oldVal, newVal) -> {
                printMeasure(mAltezzaEditText, getString(R.string.profile_2_height_hint_cm), mNumberPickerSingolo.getValue());
                mAltezzaCorrenteCm = mNumberPickerSingolo.getValue();
                userModel.setAltezza(mAltezzaCorrenteCm);
            });

            reduceDialogSize(alertDialog2);
            alertDialog2.show();
        });
    }

    /**
     * Imperial height uses feet (4 to 7) and inches (0 to 11) pickers and stores the centimetres
     * that feetInchesToCm returns.
     */
    private void setHeightImperialNumberPicker() {
        mAltezzaEditText.setOnClickListener((v) -> {

            printMeasure(mAltezzaEditText, mAltezzaCorrenteFt, mAltezzaCorrenteIn);

            LayoutInflater inflater = getLayoutInflater();
            View layout = inflater.inflate(R.layout.number_picker_doppio, null);
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this,R.style.AlertDialogStyle);
            alertDialogBuilder.setTitle(getResources().getString(R.string.profile_2_height_title_numberpicker));
            alertDialogBuilder.setView(layout)
                    .setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.profile_2_positive_button_numberpicker), (dialog, which) -> {
                        // Keeps only digits: 5' 11" becomes "511"; feet are always one digit, so
                        // the first character is feet (5) and the rest is inches (11).
                        String altezzaCorrenteTV = mAltezzaEditText.getText().toString().replaceAll("[^0-9]", "");
                        int piedi = Integer.valueOf(altezzaCorrenteTV.substring(0, 1));
                        int pollici = Integer.valueOf(altezzaCorrenteTV.substring(1));
                        userModel.setAltezza(UnitsConverter.feetInchesToCm(piedi, pollici));
                    })
                    .setNegativeButton(getResources().getString(R.string.profile_2_negative_button_numberpicker), (dialog, which) -> {
                        mAltezzaEditText.setText("");
                        // Cancel restores 5 ft 6 in and stores height 0.
                        mAltezzaCorrenteFt = 5;
                        mAltezzaCorrenteIn = 6;
                        userModel.setAltezza(0);
                    });
            AlertDialog alertDialog2 = alertDialogBuilder.show();

            mUnitaMisuraDoppioLeft = layout.findViewById(R.id.profile_2_unita_misura_doppio_left);
            if (mUnitaMisuraDoppioLeft != null) {
                mUnitaMisuraDoppioLeft.setText(getString(R.string.profile_2_height_hint_ft));
            }

            mUnitaMisuraDoppioRight = layout.findViewById(R.id.profile_2_unita_misura_doppio_right);
            if (mUnitaMisuraDoppioRight != null) {
                mUnitaMisuraDoppioRight.setText(getString(R.string.profile_2_height_hint_in));
            }

            @SuppressLint("PrivateResource")
            NumberPicker mNumberPickerDoppioLeft = (NumberPicker) alertDialog2.findViewById(R.id.profile_2_number_picker_doppio_left);
            mNumberPickerDoppioLeft.setMaxValue(ALTEZZA_MASSIMA_FT);
            mNumberPickerDoppioLeft.setMinValue(ALTEZZA_MINIMA_FT);
            mNumberPickerDoppioLeft.setValue(mAltezzaCorrenteFt);
            mNumberPickerDoppioLeft.setWrapSelectorWheel(false);

            @SuppressLint("PrivateResource")
            NumberPicker mNumberPickerDoppioRight = (NumberPicker) alertDialog2.findViewById(R.id.profile_2_number_picker_doppio_right);
            mNumberPickerDoppioRight.setMaxValue(ALTEZZA_MASSIMA_IN);
            mNumberPickerDoppioRight.setMinValue(ALTEZZA_MINIMA_IN);
            mNumberPickerDoppioRight.setValue(mAltezzaCorrenteIn);
            mNumberPickerDoppioLeft.setWrapSelectorWheel(false);

            // Either wheel re-reads both values and recomputes centimetres, so the model matches
            // the pair on screen.
            mNumberPickerDoppioLeft.setOnValueChangedListener((picker, oldVal, newVal) -> {
                printMeasure(mAltezzaEditText, mNumberPickerDoppioLeft.getValue(), mNumberPickerDoppioRight.getValue());
                mAltezzaCorrenteFt = mNumberPickerDoppioLeft.getValue();
                mAltezzaCorrenteIn = mNumberPickerDoppioRight.getValue();
                userModel.setAltezza(UnitsConverter.feetInchesToCm(mAltezzaCorrenteFt, mAltezzaCorrenteIn));
            });

            mNumberPickerDoppioRight.setOnValueChangedListener((picker, oldVal, newVal) -> {
                printMeasure(mAltezzaEditText, mNumberPickerDoppioLeft.getValue(), mNumberPickerDoppioRight.getValue());
                mAltezzaCorrenteFt = mNumberPickerDoppioLeft.getValue();
                mAltezzaCorrenteIn = mNumberPickerDoppioRight.getValue();
                userModel.setAltezza(UnitsConverter.feetInchesToCm(mAltezzaCorrenteFt, mAltezzaCorrenteIn));
            });

            reduceDialogSize(alertDialog2);
            alertDialog2.show();
        });
    }

    /**
     * Fills the edit texts from userModel and converts from kilograms and centimetres for the
     * Imperial locale; a value of zero or less leaves its field untouched, so a cleared field
     * stays empty.
     */
    private void loadDatiImpostati() {
        //Se il metrico predefinito è a libbre
        if (UnitLocale.getDefault() == UnitLocale.Imperial) {
            //Se ho salvato il peso setto l'edit text
            if (userModel.getPeso() > 0) {
                // Stored kilograms are shown in pounds, followed by the pound hint.
                mPesoEditText.setText(String.valueOf(UnitsConverter.kgToPoundsDouble(userModel.getPeso())) + " " + getString(R.string.profile_2_weight_hint_lb));
            }
            //Se ho salvato l'altezza setto l'edit text
            if (userModel.getAltezza() > 0) {
                // Height is shown as feet, an apostrophe and space, then inches and a double
                // quote: the form that printMeasure(EditText, int, int) writes and the imperial
                // height parser reads.
                mAltezzaEditText.setText(String.valueOf(UnitsConverter.cmToFeet(userModel.getAltezza())) + "' " + String.valueOf(UnitsConverter.cmToInches(userModel.getAltezza()))+ "\"");
            }
        } else {
            //Se ho salvato il peso setto l'edit text
            if (userModel.getPeso() > 0) {
                mPesoEditText.setText(String.valueOf(userModel.getPeso()) + " " + getString(R.string.profile_2_weight_hint_kg));
            }
            //Se ho salvato l'altezza setto l'edit text
            if (userModel.getAltezza() > 0) {
                mAltezzaEditText.setText(String.valueOf(userModel.getAltezza()) + " " + getString(R.string.profile_2_height_hint_cm));
            }
        }

    }

    /**
     * Writes "<measure> <unit>", the form the single-picker positive buttons parse.
     */
    private void printMeasure(EditText editText, String measure_unit, int measure) {
        editText.setText(String.valueOf(measure));
        editText.append(" " + measure_unit);
    }

    /**
     * Writes "<whole>.<decimal> <unit>": 75 and 0 give "75.0 <unit>".
     */
    private void printMeasureWeight(EditText editText, int parteIntera, int parteDecimale, String measure_unit) {
        editText.setText(String.valueOf(parteIntera));
        editText.append(".");
        editText.append(String.valueOf(parteDecimale));
        editText.append(" " + measure_unit);
    }

    /**
     * Writes feet and inches, for example 5' 6" from 5 and 6.
     */
    private void printMeasure(EditText editText, int piedi, int pollici) {
        editText.setText(String.valueOf(piedi));
        editText.append("' ");
        editText.append(String.valueOf(pollici));
        editText.append("\"");
    }

    /**
     * Sets the dialog window to 70% of the display width with content height and centres it: a
     * 1080-pixel-wide display gives (int)(1080 * 0.7) = 756.
     */
    private void reduceDialogSize(AlertDialog alertDialog) {
        Window window = alertDialog.getWindow();
        Point size = new Point();
        Display display = window.getWindowManager().getDefaultDisplay();

        display.getSize(size);

        int width = size.x;

        window.setLayout((int) (width * 0.7), WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
    }

    private void setBtnListener() {
        // Logs the model and then opens FirstAccess3 only if validationProfile passes; otherwise
        // validationProfile has already shown a toast.
        mBtnNextFinish.setOnClickListener((v) -> {
            Timber.d(userModel.toString());
            if (validationProfile()) {

                Intent intent = new Intent(context, FirstAccess3.class);

                startActivity(intent);
            }
        });
    }

    /**
     * Builds a toast message that starts with the validation title and gains one line for each
     * missing value; if nothing was added, the text still equals the title and the profile passes.
     */
    private boolean validationProfile() {

        StringBuilder errorsTitle = new StringBuilder();
        errorsTitle.append(getResources().getString(R.string.profile_validation_title_toast));

        // With no model, the check fails without showing a toast.
        if(userModel == null)
            return false;

        if (userModel.getPeso() <= 0) {
            errorsTitle.append("\n");
            errorsTitle.append(getResources().getString(R.string.profile_2_weight));
        }

        if (userModel.getAltezza() <= 0) {
            errorsTitle.append("\n");
            errorsTitle.append(getResources().getString(R.string.profile_2_height));
        }

        // Weight 0 with height 175 gives "<title>\n<weight label>", which differs from the title,
        // so the toast is shown and navigation stops.
        if (!errorsTitle.toString().equals(getResources().getString(R.string.profile_validation_title_toast))) {
            Toast.makeText(context, "" + errorsTitle, Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    /**
     * Uses the layout's toolbar as the action bar but hides its built-in title, since
     * mToolbarTitle shows the title instead.
     */
    private void setToolbar() {
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
    }

    private void setToolbarTitle(String toolbarStep) {
        String toolbarTitle = getResources().getString(R.string.profile_title);
        toolbarTitle += toolbarStep;
        mToolbarTitle.setText(toolbarTitle);
    }

    private void setFonts() {
        Typeface iconic_font = Fonts.getIconicFont();
        Typeface regular_font = Fonts.getRegularFont();
        Typeface light_font = Fonts.getLightFont();

        mToolbarTitle.setTypeface(regular_font);
        mToolbarIcon.setTypeface(iconic_font);
        mNomeTextView.setTypeface(light_font);
        mGenderImage.setTypeface(iconic_font);
        mPesoTextView.setTypeface(regular_font);
        mPesoEditText.setTypeface(light_font);
        mAltezzaTextView.setTypeface(regular_font);
        mAltezzaEditText.setTypeface(light_font);
    }

    private void getViewsReferences() {
        mToolbar = findViewById(R.id.firstaccess2_toolbar);
        mToolbarTitle = findViewById(R.id.firstaccess2_toolbar_title);
        mToolbarIcon = findViewById(R.id.firstaccess2_toolbar_logo_icon);
        mBtnLayout = findViewById(R.id.firstaccess2_footer);
        mBtnNextFinish = findViewById(R.id.firstaccess2_next_finish_button);
        mNomeTextView = findViewById(R.id.firstaccess2_name_textview);
        mGenderImage = findViewById(R.id.firstaccess2_manwoman_image);
        mPesoTextView = findViewById(R.id.firstaccess2_peso_tv);
        mPesoEditText = findViewById(R.id.firstaccess2_peso_edittext);
        mAltezzaTextView = findViewById(R.id.firstaccess2_altezza_tv);
        mAltezzaEditText = findViewById(R.id.firstaccess2_altezza_edittext);
        mImageBackground = findViewById(R.id.firstaccess2_image_backgroud);
    }

    /**
     * Builds a new spinner dialog on each call. It is not cancelable, but the overridden back
     * handler still dismisses it, and any running task keeps going.
     */
    private void initProgressDialog(String message) {
        progressDialog = new ProgressDialog(this, R.style.LoadingProgressDialogStyle) {
            @Override
            public void onBackPressed() {
                progressDialog.dismiss();
            }
        };

        progressDialog.setMessage(message);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
    }

    /**
     * Shows the progress dialog with the connecting message.
     */
    public void lockUi(){
        String message = getString(R.string.core_button_connecting);
        lockUi(message);
    }

    protected void lockUi(String message){

        initProgressDialog(message);

        progressDialog.show();

    }

    public void unlockUi(){

        // The null check covers a call before any lockUi, when no dialog has been built.
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
        }

    }
}
