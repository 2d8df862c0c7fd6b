/*
 * Lets the user type a personal dish and store it in the meal of the day given in the arguments:
 * name, energy and weight are required, while carbohydrate, protein and fat grams are optional.
 * onCreate resolves the day serial that every insert uses, and onCreateView binds the views, fonts
 * and listeners. The add button checks the required fields, writes the dish, recomputes the day's
 * nutrition totals, signals the shared refresh subject and pops back to the meal list. Four text
 * watchers keep the typed grams in float fields and reject any macronutrient value that would push
 * their sum above the weight, so the weight has to be typed first.
 */
package it.brilavik.golife.nutrition;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import database.DatabaseAdapter;
import database.DayData;

import it.brilavik.golife.Fonts;
import it.brilavik.golife.GoLifeApplication;
import it.brilavik.golife.R;

import java.util.Date;

import org.joda.time.LocalDate;

import rx.subjects.PublishSubject;

public class InsertDishByNameFragment extends Fragment {
    DatabaseAdapter databaseAdapter;
    /**
     * Serial of the day row opened in onCreate; the insert and the nutrition update both use it
     * rather than the date itself.
     */
    int daySerial;
    Context context;
    /**
     * Meal type passed unchanged to insertDishbyName; YourMealActivity gives titles to the values
     * 1 to 4.
     */
    int mealChoose;
    Date date;
    DayData dayData;

    //Dati Edit
    EditText editDishName;
    EditText editDishEnergy;
    EditText editDishWeight;
    EditText editDishCarbo;
    EditText editDishProtein;
    EditText editDishFat;

    //Text fissi
    TextView textDishName;
    TextView textDishEnergy;
    TextView textKcal;
    TextView textWeight;
    TextView textGr;
    TextView textDishCarbo;
    TextView textDishCarboGr;
    TextView textDishProtein;
    TextView textDishProteinGr;
    TextView textDishFat;
    TextView textDishFatGr;

    //Pulsante
    Button buttonAddDish;

    //Rivelatori errori peso
    float weightDish = 0.0f;
    /**
     * Parsed grams shared by the four watchers and the click handler; each macronutrient is reset
     * to 0 when its field is emptied, so the sum check only sees values still on screen.
     */
    float carboDish = 0.0f;
    float proteinDish = 0.0f;
    float fatDish = 0.0f;

    /**
     * Set on the instance instead of in the Bundle, so it is null after the system recreates the
     * fragment, and onCreate then takes the activity's subject.
     */
    PublishSubject<Boolean> refresh;             // Variabile per il controllo di refresh
    View rootView;

    /**
     * The meal type and date go into the arguments so they survive recreation; for example,
     * newInstance(2, subject, today) makes later inserts target meal 2 of today's day row.
     */
    public static InsertDishByNameFragment newInstance(int mealChoose, PublishSubject<Boolean> refresh, Date date) {

        InsertDishByNameFragment fragment = new InsertDishByNameFragment();
        Bundle args = new Bundle();

        args.putInt("mealChoose", mealChoose);
        fragment.refresh = refresh;
        args.putSerializable("date", date);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mealChoose = getArguments().getInt("mealChoose");
        date = (Date) getArguments().getSerializable("date");
        // This cast requires the host to be YourMealActivity whenever refresh was lost, and the
        // fragment then shares that activity's refreshData subject.
        if (refresh == null) refresh = ((YourMealActivity) getActivity()).refreshData;

        //Prendo contesto
        context = getActivity().getApplicationContext();
        databaseAdapter = new DatabaseAdapter(context);

        //Apro giorno del database
        dayData = DayData.openDay(date, context, true);
        // The serial is read once here and reused for every dish added while this fragment lives.
        daySerial = dayData.getSerial();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Inserisco layout fragment
        rootView = inflater.inflate(R.layout.fragment_insert_dish_by_name, container, false);
        Fonts.init(getResources());

        //Prendo referenze degli elementi
        getViewReferences(rootView);

        //Setto fonts
        setFont();

        //Imposto i listener
        setListener();

        //Setto text con un *
        String name_str = textDishName.getText().toString();
        // The asterisk marks name, weight and energy, the same three fields the add button refuses
        // to leave empty.
        name_str = name_str.concat("*");
        textDishName.setText(name_str);

        //Setto text con un *
        String weight_str = textWeight.getText().toString();
        weight_str = weight_str.concat("*");
        textWeight.setText(weight_str);

        //Setto text con un *
        String energy_str = textDishEnergy.getText().toString();
        energy_str = energy_str.concat("*");
        textDishEnergy.setText(energy_str);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports this screen to Firebase Analytics each time the fragment resumes.
        GoLifeApplication.sendFireBaseAnalyticsScreen(getActivity(), "MEAL.InsertPersonalDish", null);
    }

    private void getViewReferences(View v) {
        textDishEnergy = (TextView) v.findViewById(R.id.insert_dish_text_energy);
        textDishName = (TextView) v.findViewById(R.id.insert_dish_text_name);
        textKcal = (TextView) v.findViewById(R.id.insert_dish_text_kcal);
        textWeight = (TextView) v.findViewById(R.id.insert_dish_text_weight);
        textGr = (TextView) v.findViewById(R.id.insert_dish_text_gr);
        textDishCarbo = (TextView) v.findViewById(R.id.insert_dish_text_carbo);
        textDishCarboGr = (TextView) v.findViewById(R.id.insert_dish_text_carbo_gr);
        textDishProtein = (TextView) v.findViewById(R.id.insert_dish_text_protein);
        textDishProteinGr = (TextView) v.findViewById(R.id.insert_dish_text_protein_gr);
        textDishFat = (TextView) v.findViewById(R.id.insert_dish_text_fat);
        textDishFatGr = (TextView) v.findViewById(R.id.insert_dish_text_fat_gr);

        editDishEnergy = (EditText) v.findViewById(R.id.insert_dish_text_energy_value);
        editDishName = (EditText) v.findViewById(R.id.insert_dish_text_name_value);
        editDishWeight = (EditText) v.findViewById(R.id.insert_dish_text_weight_value);
        editDishCarbo = (EditText) v.findViewById(R.id.insert_dish_text_carbo_value);
        editDishProtein = (EditText) v.findViewById(R.id.insert_dish_text_protein_value);
        editDishFat = (EditText) v.findViewById(R.id.insert_dish_text_fat_value);

        buttonAddDish = (Button) v.findViewById(R.id.insert_dish_button_add);
    }

    /**
     * Labels and the button get the bold face, units and inputs the medium one; Fonts.init in
     * onCreateView must run before this.
     */
    private void setFont() {
        Typeface boldFont = Fonts.getBoldFont();
        Typeface mediumFont = Fonts.getMediumFont();

        textDishName.setTypeface(boldFont);
        textDishEnergy.setTypeface(boldFont);
        textKcal.setTypeface(mediumFont);
        textWeight.setTypeface(boldFont);
        textGr.setTypeface(mediumFont);
        textDishCarbo.setTypeface(boldFont);
        textDishCarboGr.setTypeface(mediumFont);
        textDishProtein.setTypeface(boldFont);
        textDishProteinGr.setTypeface(mediumFont);
        textDishFat.setTypeface(boldFont);
        textDishFatGr.setTypeface(mediumFont);

        editDishName.setTypeface(mediumFont);
        editDishEnergy.setTypeface(mediumFont);
        editDishWeight.setTypeface(mediumFont);
        editDishCarbo.setTypeface(mediumFont);
        editDishProtein.setTypeface(mediumFont);
        editDishFat.setTypeface(mediumFont);

        buttonAddDish.setTypeface(boldFont);
    }

    private void setListener() {
        // On a valid click the database is opened, the dish is inserted,
        // updateNutritionValuesOfDay recomputes the day's totals and the database is closed.
        // refresh.onNext(true) then lets the meal list reload, and
        // popBackStack("YourMealFragment", 0) removes every entry added above that one while
        // keeping it.
        buttonAddDish.setOnClickListener(v -> {
            String namedish = editDishName.getText().toString();
            String energyDish = editDishEnergy.getText().toString();
            String weightDishStr = editDishWeight.getText().toString();
            // Today's date is passed as the chosen-date string, while the row is tied to the day
            // of daySerial, which can be a different date.
            LocalDate localDate = new LocalDate();

            //Se i dati non sono vuoti
            if (!namedish.isEmpty() && !energyDish.isEmpty() && !weightDishStr.isEmpty()) {
                //Calcolo percentuale carbo
                float carboDishPer100gr = (1) * (carboDish / weightDish);
                // Each ratio is grams of macronutrient per gram of dish, and the insert call
                // scales it by 1000000: 30 g of carbohydrate in a 150 g dish gives 0.2, which is
                // stored as 200000, and an empty macro field gives 0.
                float fatDishPer100gr = (1) * (fatDish / weightDish);
                float proteinDishPer100gr = (1) * (proteinDish / weightDish);

                //Apro database
                databaseAdapter.open();

                //Inserisco alimento
                databaseAdapter.insertDishbyName(namedish,  //Nome
                        Integer.parseInt(energyDish),       //Energia
                        daySerial,                          //Seriale giorno
                        mealChoose,                         //tPasto
                        Integer.parseInt(weightDishStr),    //Peso
                        1000000*carboDishPer100gr,          //Percentuale carbo
                        1000000*proteinDishPer100gr,        //Percentuale proteine
                        1000000*fatDishPer100gr,            //Percentuale grasssi
                        1,                                  //Tempo - Personal
                        localDate.toString(),               //Data scelta
                        "gr"      ,                         //Unità di misura
                        "w");                               //Unità di misura singoli (weight)

                //Aggiorno valori nutrizionali della giornata
                databaseAdapter.updateNutritionValuesOfDay(daySerial);

                //Chiudo database
                databaseAdapter.close();
                //Refresh scheda
                refresh.onNext(true);

                //Pop fragments
                getActivity().getFragmentManager().popBackStack("YourMealFragment", 0);


            } else {
                //Se nome, energia o peso vuoti
                String error = getString(R.string.error_missing_data);
                // Reached when name, energy or weight is empty; nothing is written and the
                // fragment stays open.
                openAlert(error);
            }
        });


        //Listener field Carbo
        editDishCarbo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, so the check happens on each keystroke. With weight 100,
                // fat 40 and protein 30, typing 35 carbohydrate gives 105 > 100, so carbohydrate
                // goes back to 0, the field is cleared and an alert is shown.
                if(s.toString().length()>0)
                {
                    //Assegno il valore
                    carboDish = Float.parseFloat(s.toString());
                    //Controllo che non sia maggiore rispetto al peso
                    if((fatDish+proteinDish+carboDish) > weightDish)
                    {
                        carboDish = 0.0f;
                        // Clearing the field fires this watcher again with empty text, which takes
                        // the else branch and keeps carboDish at 0.
                        editDishCarbo.setText("");
                        String message = getString(R.string.error_weight_greater_macronutrients);
                        openAlert(message);
                    }
                }
                else
                {
                    carboDish = 0.0f;
                }
            }
        });

        //Listener field Proteine
        editDishProtein.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same rule as the carbohydrate watcher, applied to protein.
                if(s.toString().length()>0)
                {
                    //Assegno il valore
                    proteinDish = Float.parseFloat(s.toString());
                    //Controllo che non sia maggiore rispetto al peso
                    if((fatDish+proteinDish+carboDish) > weightDish)
                    {
                        proteinDish = 0.0f;
                        // The empty-text call that this triggers takes the else branch and keeps
                        // proteinDish at 0.
                        editDishProtein.setText("");
                        String message = getString(R.string.error_weight_greater_macronutrients);
                        openAlert(message);
                    }
                }
                else
                {
                    proteinDish = 0.0f;
                }
            }
        });

        //Listener field Grassi
        editDishFat.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same rule as the carbohydrate watcher, applied to fat.
                if(s.toString().length()>0)
                {
                    //Assegno il valore
                    fatDish = Float.parseFloat(s.toString());
                    //Controllo che non sia maggiore rispetto al peso
                    if((fatDish+proteinDish+carboDish) > weightDish)
                    {
                        fatDish = 0.0f;
                        // The empty-text call that this triggers takes the else branch and keeps
                        // fatDish at 0.
                        editDishFat.setText("");
                        String message = getString(R.string.error_weight_greater_macronutrients);
                        openAlert(message);
                    }
                }
                else
                {
                    fatDish = 0.0f;
                }
            }
        });

        //Listener field Peso
        editDishWeight.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Lowering the weight below the macronutrients already entered is also rejected,
                // keystroke by keystroke: with 60 g of macronutrients, the first digit 1 of 150
                // gives 1 < 60 and clears the field. There is no else branch, so emptying the
                // field by hand keeps the previous weightDish.
                if(s.toString().length()>0)
                {
                    //Assegno il valore
                    weightDish = Float.parseFloat(s.toString());
                    //Controllo che non sia maggiore rispetto al peso
                    if((fatDish+proteinDish+carboDish) > weightDish)
                    {
                        weightDish = 0.0f;
                        // The empty-text call that this triggers does nothing here, because
                        // weightDish was already set to 0 just above.
                        editDishWeight.setText("");
                        String message = getString(R.string.error_weight_greater_macronutrients);
                        openAlert(message);
                    }
                }
            }
        });
    }

    private void openAlert(String message)
    {
        // Built on the host activity, so the fragment must be attached; both the OK button and
        // cancelling just close the dialog.
        new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.app_name))
                .setMessage(message)
                .setCancelable(true)
                .setPositiveButton(getString(R.string.core_message_privacy_ok), (dialog, whichButton) -> {
                    dialog.dismiss(); // When the user clicks OK, the dialog is just dismissed
                })
                .show();
    }
}
