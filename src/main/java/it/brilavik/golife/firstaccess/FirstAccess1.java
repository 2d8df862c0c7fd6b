/*
 * First step of a three-step profile form, titled " 1/3". It collects name, birth date and gender
 * into the shared UserModel singleton and, when the next button is pressed, validates them and
 * starts FirstAccess2. onCreate sets up the edge-to-edge layout and, if Google Fit is installed,
 * offers a connection through two chained dialogs. It then looks up the views and wires the text
 * watcher, date picker, gender icons and button. onResume refills the fields from the model each
 * time, so values already stored there reappear. Birth dates are picked between 1900 and today,
 * and any date less than 18 years back is rejected with an alert that reopens the picker.
 */
package it.brilavik.golife.firstaccess;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment;
import com.codetroopers.betterpickers.calendardatepicker.MonthAdapter;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.request.OnDataPointListener;

import it.brilavik.golife.Fonts;
import it.brilavik.golife.GoLifeApplication;
import it.brilavik.golife.GoogleApiClientClass;
import it.brilavik.golife.GoogleApiClientDelegate;
import it.brilavik.golife.R;
import it.brilavik.golife.menu.UserProfile;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.LocalDateTime;

import timber.log.Timber;

import utils.DateTimeManager;
import utils.UnitLocale;

public class FirstAccess1 extends AppCompatActivity implements
        CalendarDatePickerDialogFragment.OnDateSetListener, OnDataPointListener,
        GoogleApiClientDelegate
{

    private static final String TAG = "FirstAccess1";

    /**
     * Patterns for the birth date text: the imperial one puts the month first and the metric one
     * the day first, each separating fields with two spaces.
     */
    private static final String DATA_IMPERIAL = "MMMM  dd  yyyy";
    private static final String DATA_METRIC = "dd  MMMM  yyyy";
    /**
     * sexListener stores these in the model and loadDatiImpostati compares against them, while
     * validationProfile checks the same literals directly, so the values must stay "Male" and
     * "Female".
     */
    private static final String GENDER_MALE = "Male";
    private static final String GENDER_FEMALE = "Female";

    /**
     * Font Size of icon sex
     */
    private static final int ICON_MALE_FONTSIZE = 125;
    /**
     * Sizes in sp, applied to the icon-font glyphs in setDisabledImageSesso.
     */
    private static final int ICON_FEMALE_FONTSIZE = 145;
    /**
     * Appended to the profile_title string by setToolbarTitle.
     */
    private static final String TOOLBAR_TITLE_1_4 = " 1/3";

    //UI
    private Toolbar mToolbar;
    private TextView mToolbarTitle , mToolbarIcon;
    private Button mBtnNextFinish;

    //UI Nome e Cognome
    protected TextView mNomeTextView;
    protected EditText mNomeEditText;

    //UI data di nascita
    protected TextView mDataDiNascitaTextView;
    protected EditText mDataDiNascitaEditText;

    //UI Sesso
    protected TextView mSessoTextView;
    protected TextView mMaleImage, mFemaleImage;
    protected TextView mMaleTextView, mFemaleTextView;

    //Variabili
    private UserModel userModel;
    private UserProfile userProfile;
    /**
     * Last birth date that passed the age check. It is set back to null after a rejected date,
     * which makes the picker preselect the 18-years-ago default again.
     */
    private LocalDateTime mDataSelezionata;
    private Context context;
    private GoogleApiClientClass googleApiClientClass;
    /**
     * Becomes true only when the user presses continue in the second Google Fit dialog; from then
     * on every onResume reconnects.
     */
    private Boolean googleFitConnectionEnabled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // EdgeToEdge
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        setContentView(R.layout.activity_first_access1);
        final WindowInsetsControllerCompat windowInsetsController =
                WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
        // getInsetsController can return null. Light status bars means dark status bar icons over
        // the light layout.
        if (windowInsetsController != null) windowInsetsController.setAppearanceLightStatusBars(true);

        // Must run before setFonts, which reads its typefaces from Fonts.
        Fonts.init(getResources());

        //Inizializzazioni
        context = getApplicationContext();
        userProfile = new UserProfile();
        // Singleton, so the values entered here are the ones the later steps and onResume see.
        userModel = UserModel.getInstance();

        //GoogleFit
        if (GoogleApiClientClass.isGoogleFitInstalled())
        {
            googleApiClientClass = GoogleApiClientClass.getInstance().initializeGoogleApiClient(this, context);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // The negative button stores the refusal via userProfile. The positive one only opens
            // a warning dialog, and only that dialog's continue button connects and sets the flag,
            // so dismissing it records nothing.
            builder.setTitle(R.string.core_dialog_google_fit_first_access_title).setMessage(R.string.core_dialog_google_fit_first_access_desc)
                    .setNegativeButton(R.string.core_dialog_google_fit_first_access_no, (dialog, id) -> {
                        userProfile.setConnectionGoogleFit(
                                context, false);
                    })
                    .setPositiveButton(R.string.core_dialog_google_fit_first_access_yes, (dialog, id)
                            -> {
                        new AlertDialog.Builder(this).setTitle(R.string.core_dialog_google_fit_first_access_title).setMessage(
                                R.string.core_dialog_google_fit_first_access_warning)
                                .setPositiveButton(R.string.core_dialog_google_fit_first_access_continue, (dial, ide) -> {
                                    googleApiClientClass.connectGoogleApiClient(this);
                                    googleFitConnectionEnabled = true;
                                })
                                .create()
                                .show();
                    })
                    .create()
                    .show();
        }

        //Get reference ui e settings
        getViewsReferences();
        // Gives the toolbar a top margin equal to the status bar inset and the button a bottom
        // margin equal to the navigation bar inset. CONSUMED stops the insets reaching child
        // views. This must come after getViewsReferences because the listener reads both views.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, windowInsets) -> {
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            ViewGroup.MarginLayoutParams mlpToolbar = (ViewGroup.MarginLayoutParams) mToolbar.getLayoutParams();
            mlpToolbar.topMargin = insets.top;
            mToolbar.setLayoutParams(mlpToolbar);
            ViewGroup.MarginLayoutParams mlpButton = (ViewGroup.MarginLayoutParams) mBtnNextFinish.getLayoutParams();
            mlpButton.bottomMargin = insets.bottom;
            mBtnNextFinish.setLayoutParams(mlpButton);
            return WindowInsetsCompat.CONSUMED;
        });
        setToolbar();
        setToolbarTitle(TOOLBAR_TITLE_1_4);
        setFonts();
        setBtnListener();
        setNameTextWatcher();
        setDatePicker();
        // Both gender icons start grey; a tap or a stored value recolors one of them.
        setDisabledImageSesso();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Reports the screen to analytics on every resume, not just the first.
        GoLifeApplication.sendFireBaseAnalyticsScreen(this,"FUA.Register.UserData", null);
        if (googleFitConnectionEnabled)
            googleApiClientClass.connectGoogleApiClient(this);
        // Runs on every resume, so fields are rewritten from the model after returning from
        // another screen.
        loadDatiImpostati();
    }

    //*****************************************************************************
    //NAME EDIT TEXT

    private void setNameTextWatcher()
    {
        this.mNomeEditText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {
            }

            @Override
            public void afterTextChanged(Editable editable)
            {
                // Every edit writes the whole text to the model. Clearing the field stores "",
                // which validationProfile treats as missing.
                userModel.setNome(mNomeEditText.getText().toString());
            }
        });
    }

    //*****************************************************************************
    //DATE PICKER DIALOG

    private void setDatePicker()
    {
        // Tapping the field opens the picker; only a date accepted in onDateSet reaches the model.
        this.mDataDiNascitaEditText.setOnClickListener(view -> openDatePickerDialog());
    }

    @Override
    public void onDateSet(CalendarDatePickerDialogFragment calendarDatePickerDialogFragment, int year, int monthOfYear, int dayOfMonth)
    {
        // The picker reports a zero-based month, while Joda DateTime expects 1 to 12.
        monthOfYear++;
        DateTime dataCorrente = new DateTime();
        int dayOfCurrentData = dataCorrente.getDayOfMonth();
        // Years 18 apart cannot both be leap years, so building Feb 29 eighteen years back would
        // fail; the limit uses the 28th instead.
        if (dataCorrente.getMonthOfYear() == 2 && dataCorrente.getDayOfMonth() == 29)
            dayOfCurrentData = 28;

        // The limit is midnight of today's date 18 years back. Someone turning 18 today has a
        // birth date equal to the limit, and isAfter does not reject it, so they are accepted.
        DateTime limiteCheck = new DateTime(dataCorrente.getYear() - 18, dataCorrente.getMonthOfYear(), dayOfCurrentData, 0, 0);
        DateTime dataSelezionata = new DateTime(year, monthOfYear, dayOfMonth, 0, 0) ;

        // A date strictly after the limit means under 18. The selection is cleared and the user
        // must pick again from the alert.
        if (dataSelezionata.isAfter(limiteCheck.getMillis()))
        {
            this.mDataSelezionata = null ;
            openAlertAge();
        }
        else
        {
            // Calendar.getInstance carries the current time of day, and set changes only the date
            // fields. mDataSelezionata therefore holds that clock time, but only its date part
            // goes to the model.
            Calendar cal = Calendar.getInstance();
            cal.set(year, monthOfYear - 1, dayOfMonth);
            this.mDataSelezionata = LocalDateTime.fromCalendarFields(cal);
            this.userModel.setDataDiNascita(this.mDataSelezionata.toLocalDate());

            // cal holds the zero-based month again, as Calendar and SimpleDateFormat expect.
            updateDateEditText(cal, this.mDataDiNascitaEditText); //aggiornamento cal con mese-1
        }
    }

    private void openAlertAge()
    {
        // Not cancelable, so the only way out is OK, which re-registers the click listener and
        // reopens the picker. The user cannot leave the age error without picking again.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
        dialogBuilder.setTitle(this.getString(R.string.app_name)).setMessage(this.getString(R.string.profile_1_error_date))
                .setCancelable(false).setPositiveButton(this.getString(R.string.core_message_privacy_ok), (dialog, which) -> {
                    dialog.cancel();
                    setDatePicker();
                    openDatePickerDialog();
                });

        dialogBuilder.show();
    }

    private void openDatePickerDialog()
    {
        // The selectable range runs from 1 January 1900 to now. CalendarDay takes zero-based
        // months, hence the -1 on both ends.
        DateTime dataIniziale = new DateTime(1900, 1, 1, 0, 0);
        DateTime dataFinale = new DateTime();

        MonthAdapter.CalendarDay calendarStartDate = new MonthAdapter.CalendarDay(dataIniziale.getYear(), dataIniziale.getMonthOfYear() - 1, dataIniziale.getDayOfMonth());
        MonthAdapter.CalendarDay calendarEndDate = new MonthAdapter.CalendarDay(dataFinale.getYear(), dataFinale.getMonthOfYear() - 1, dataFinale.getDayOfMonth());

        CalendarDatePickerDialogFragment cdp = new CalendarDatePickerDialogFragment()
                .setOnDateSetListener(this)
                .setDateRange(calendarStartDate, calendarEndDate)
                .setThemeCustom(R.style.DatePickerTheme);

        // With no accepted date, the picker opens 18 years back (Feb 29 clamped to 28 as in
        // onDateSet). Otherwise it reopens on the last accepted date.
        if (this.mDataSelezionata == null)
        {
            int day = dataFinale.getDayOfMonth();
            if (dataFinale.getDayOfMonth() == 29 && dataFinale.getMonthOfYear() == 2)
                day = 28;

            cdp.setPreselectedDate(dataFinale.getYear() - 18, dataFinale.getMonthOfYear() - 1, day);
        }
        else
            cdp.setPreselectedDate(mDataSelezionata.getYear(), mDataSelezionata.getMonthOfYear() - 1, mDataSelezionata.getDayOfMonth());

        cdp.show(getSupportFragmentManager(), "TagDatePicker");
    }

    private void updateDateEditText(Calendar cal, EditText editTextToModify)
    {
        SimpleDateFormat sdf;

        // UnitLocale decides only the day/month order; month names follow the device locale.
        if (UnitLocale.getDefault() == UnitLocale.Imperial)
        {
            sdf = new SimpleDateFormat(DATA_IMPERIAL, Locale.getDefault());
        }
        else
        {
            sdf = new SimpleDateFormat(DATA_METRIC, Locale.getDefault());
        }

        String data = sdf.format(cal.getTime());

        editTextToModify.setText(data);
    }

    //*****************************************************************************
    //SEX ICON BUTTONS

    View.OnClickListener sexListener = v -> {
        // Both the icon and the label ids select the same gender. setDisabledImageSesso attaches
        // this listener to the icons.
        switch (v.getId())
        {
            case R.id.firstaccess1_image_male:
            case R.id.firstaccess1_text_male:
                mMaleImage.setTextColor(ContextCompat.getColor(context, R.color.profile_image_male_enabled));
                mFemaleImage.setTextColor(ContextCompat.getColor(context, R.color.profile_image_disabled));
                // Stores the constant that validationProfile and loadDatiImpostati compare
                // against.
                userModel.setSesso(GENDER_MALE);
                break;

            case R.id.firstaccess1_image_female:
            case R.id.firstaccess1_text_female:
                mMaleImage.setTextColor(ContextCompat.getColor(context, R.color.profile_image_disabled));
                mFemaleImage.setTextColor(ContextCompat.getColor(context, R.color.profile_image_female_enabled));
                userModel.setSesso(GENDER_FEMALE);
                break;
        }
    };

    private void setDisabledImageSesso()
    {
        mMaleImage.setTextSize(TypedValue.COMPLEX_UNIT_SP, ICON_MALE_FONTSIZE);
        mMaleImage.setTextColor(ContextCompat.getColor(context, R.color.profile_image_disabled));
        mMaleImage.setOnClickListener(sexListener);

        mFemaleImage.setTextSize(TypedValue.COMPLEX_UNIT_SP, ICON_FEMALE_FONTSIZE);
        mFemaleImage.setTextColor(ContextCompat.getColor(context, R.color.profile_image_disabled));
        mFemaleImage.setOnClickListener(sexListener);
    }

    //*****************************************************************************

    private void setBtnListener()
    {
        mBtnNextFinish.setOnClickListener(v -> {
            Timber.d(userModel.toString());

            // The next step opens only when every field passes; otherwise validationProfile has
            // already shown a toast.
            if (validationProfile())
            {
                Intent intent = new Intent(context, FirstAccess2.class);
                startActivity(intent);
            }
        });
    }

    private boolean validationProfile()
    {
        // The toast text starts with the title, and each missing field appends a line; an
        // unchanged text means nothing was missing.
        StringBuilder sb = new StringBuilder();

        /*Inizializzo una stringa che poi modifico ad uno ad uno e alla fine stampo.*/
        sb.append(getResources().getString(R.string.profile_validation_title_toast));

        // A null model fails with no toast shown.
        if (userModel == null) return false;

        else
        {
            if (userModel.getNome() == null || userModel.getNome().equals(""))
            {
                sb.append("\n").append(getResources().getString(R.string.profile_1_name));
            }
            if (userModel.getDataDiNascita() == null || userModel.getDataDiNascita().toString().equals(""))
            {
                sb.append("\n").append(getResources().getString(R.string.profile_1_birthday));
            }
            // Any gender string other than exactly "Male" or "Female", including a case variant,
            // counts as missing.
            if ((userModel.getSesso() == null) || (!userModel.getSesso().equals("Male") && !userModel.getSesso().equals("Female")))
            {
                sb.append("\n").append(getResources().getString(R.string.profile_1_gender));
            }
            // Comparing with the bare title detects that no missing-field line was appended.
            if (sb.toString().equals(getResources().getString(R.string.profile_validation_title_toast)))
            {
                return true;
            }
            else
            {
                Toast.makeText(this,sb+"",Toast.LENGTH_SHORT).show();
                return false;
            }

        }
    }

    /**
     * Restores only non-null fields, leaving the rest as they are. A gender value other than the
     * two constants leaves the icon colors unchanged.
     */
    private void loadDatiImpostati ()
    {
        if (userModel.getNome() != null)
        {
            mNomeEditText.setText(userModel.getNome());
        }

        if (userModel.getDataDiNascita() != null)
        {
            // Uses the same formatter as the picker path, so restored and freshly picked dates
            // look identical.
            Calendar calendarConverted = DateTimeManager.convertLocalDateToCalendar(userModel.getDataDiNascita());
            updateDateEditText(calendarConverted, mDataDiNascitaEditText);
        }

        if (userModel.getSesso() != null)
        {
            if (userModel.getSesso().equals(GENDER_MALE))
            {
                mMaleImage.setTextColor(ContextCompat.getColor(context, R.color.profile_image_male_enabled));
                mFemaleImage.setTextColor(ContextCompat.getColor(context, R.color.profile_image_disabled));
            }
            else if (userModel.getSesso().equals(GENDER_FEMALE))
            {
                mMaleImage.setTextColor(ContextCompat.getColor(context, R.color.profile_image_disabled));
                mFemaleImage.setTextColor(ContextCompat.getColor(context, R.color.profile_image_female_enabled));
            }
        }
    }

    private void setToolbar()
    {
        setSupportActionBar(mToolbar);

        // The built-in title is hidden because mToolbarTitle shows the title instead.
        if (getSupportActionBar() != null)
        {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
    }

    private void setToolbarTitle(String subtitle)
    {
        String title = getResources().getString(R.string.profile_title) + subtitle;
        mToolbarTitle.setText(title);
    }


    private void setFonts()
    {
        // Labels use fontRobotoMedium and inputs and gender captions fontRobotoLight. The gender
        // icons and toolbar icon need fontIcomoon, since their text is drawn as icon glyphs.
        Typeface fontIcomoon = Fonts.getIconicFont();
        Typeface fontRobotoMedium = Fonts.getRegularFont();
        Typeface fontRobotoLight = Fonts.getLightFont();

        //Toolbar font
        mToolbarTitle.setTypeface(fontRobotoMedium);
        mToolbarIcon.setTypeface(fontIcomoon);

        //Nome
        mNomeTextView.setTypeface(fontRobotoMedium);
        mNomeEditText.setTypeface(fontRobotoLight);

        //Data di nascita
        mDataDiNascitaTextView.setTypeface(fontRobotoMedium);
        mDataDiNascitaEditText.setTypeface(fontRobotoLight);

        //Sesso
        mSessoTextView.setTypeface(fontRobotoMedium);
        mMaleTextView.setTypeface(fontRobotoLight);
        mFemaleTextView.setTypeface(fontRobotoLight);

        mMaleImage.setTypeface(fontIcomoon);
        mFemaleImage.setTypeface(fontIcomoon);
    }

    private void getViewsReferences()
    {
        // Valid only after setContentView in onCreate, which inflates these ids.
        mToolbar = (Toolbar) findViewById(R.id.firstaccess1_toolbar);
        mToolbarTitle = (TextView) findViewById(R.id.firstaccess1_toolbar_title);
        mToolbarIcon = (TextView) findViewById(R.id.firstaccess1_toolbar_logo_icon);

        mBtnNextFinish = (Button) findViewById(R.id.firstaccess1_next_finish_button);

        mNomeTextView = (TextView) findViewById(R.id.firstaccess1_name_tv);
        mNomeEditText = (EditText) findViewById(R.id.firstaccess1_name_edittext);

        mDataDiNascitaTextView = (TextView) findViewById(R.id.firstaccess1_birthday_tv);
        mDataDiNascitaEditText = (EditText) findViewById(R.id.firstaccess1_birthday_edittext);

        mSessoTextView = (TextView) findViewById(R.id.firstaccess1_gender_tv);
        mMaleImage = (TextView) findViewById(R.id.firstaccess1_image_male);
        mFemaleImage = (TextView) findViewById(R.id.firstaccess1_image_female);

        mMaleTextView = (TextView) findViewById(R.id.firstaccess1_text_male);
        mFemaleTextView = (TextView) findViewById(R.id.firstaccess1_text_female);
    }

    @Override
    public void onDataPoint(DataPoint dataPoint) {

    }

    @Override
    public void googleApiConnectionDelegateStarted() {

    }

    @Override
    public void googleApiConnectionDelegateSucceed() {
        // Only a successful connection gives visible feedback; a failure is silent because the
        // failed callback is empty.
        Toast.makeText(this,R.string.core_Gooogle_Fit_Connection_Succeded, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void googleApiConnectionDelegateFailed() {

    }
}
