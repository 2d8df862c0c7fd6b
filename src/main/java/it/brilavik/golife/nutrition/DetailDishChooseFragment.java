/*
 * Shows one dish picked for a meal on a given date and works out its carbohydrate, protein, fat
 * and energy for the chosen serving. It compares those amounts with the share of the day's
 * remaining budget allowed for that meal. onCreate restores the arguments set by newInstance.
 * onCreateView reads meal and day totals from the local database, derives the per-serving values
 * and queues view lookup, fonts, listeners, ring setup and finally setValue on the main looper at
 * rising delays. onResume fills the serving list from a cached back-end response or a new request.
 * The serving dialog, the quantity field and the scale result all end in recapValueByWeight, which
 * recomputes the amounts and redraws through setValue, while the add button stores the dish,
 * signals the shared refresh subject and pops back to the meal screen.
 */
package it.brilavik.golife.nutrition;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import bluetooth.driver.GHWDriverNutrionScales;
import bluetooth.driver.annotations.DeviceProfileId;

import com.google.gson.Gson;
import com.hookedonplay.decoviewlib.DecoView;
import com.hookedonplay.decoviewlib.charts.SeriesItem;

import database.DatabaseAdapter;
import database.DayData;

import device.nutritionscales.FoodScaleActivity;

import it.brilavik.golife.Fonts;
import it.brilavik.golife.GoLifeApplication;
import it.brilavik.golife.R;
import it.brilavik.golife.clientbackend.ApiClientBackEnd;
import it.brilavik.golife.clientbackend.ApiInterfaceBackEnd;
import it.brilavik.golife.clientbackend.Dish;
import it.brilavik.golife.clientbackend.DishServing;
import it.brilavik.golife.clientbackend.HandlerToken;
import it.brilavik.golife.clientbackend.Nutrition;
import it.brilavik.golife.clientbackend.NutritionalContext;
import it.brilavik.golife.hardware.GHWDeviceHandle;
import it.brilavik.golife.hardware.GHardwareManager;
import it.brilavik.golife.main.ResizeWidthAnimation;
import it.brilavik.golife.menu.NutritionGoal;

import java.net.HttpURLConnection;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.joda.time.LocalDate;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rx.subjects.PublishSubject;

import utils.Plurals;
import utils.Utility;

public class DetailDishChooseFragment extends Fragment
{
    /**
     * Meal code passed in by the caller; setMaxValueEaten maps codes 1 to 4 to budget shares, and
     * the same code is stored with the inserted dish and handed to the analysis fragment.
     */
    private int mealChoose;
    private int idDishChoose;

    /**
     * Amounts drawn in the rings and the text values: the serving grams go through
     * nutritionGoal.getProportional and are truncated to whole numbers, although the fields are
     * floats.
     */
    private float valueProtein;
    private float valueCarb;
    private float valueFat;
    private int valueEnergy;

    /**
     * Raw serving amounts, without getProportional, which the nutrition analysis button copies
     * into the Dish it opens.
     */
    private int valueEnergyDish;
    private int valueCarbohydrateDish;
    private int valueProteinDish;
    private int valueFatDish;

    /**
     * Per-gram factors copied from the dish and saved with the database row; the three macro
     * factors are ints because they are assigned from the dish getters without a cast.
     */
    private float valueEnergyForGr;
    private int valueCarbohydrateForGr;
    private int valueProteinForGr;
    private int valueFatForGr;

    /**
     * Grams per serving unit; set to 1 after a scale reading, so quantityDish then counts grams
     * directly.
     */
    private float weightDish;
    /**
     * Number of servings; multiplied by weightDish to get the gram total fed to
     * recapValueByWeight.
     */
    private int quantityDish;
    private String unitDish;
    private String typeDish;
    /**
     * Comparison targets for setBalancedLayout: setValue seeds each one from the minimum bound,
     * and setValueDecoview replaces it with the current amount when that amount lies inside its
     * band.
     */
    private float valueGoalCarb;
    private float valueGoalProtein;
    private float valueGoalFat;
    private int valueGoalEnergy;
    /**
     * Per-meal bounds filled by setMaxValueEaten at the start of every setValue; setValueDecoview
     * later overwrites the macro bounds with their getProportional results for that redraw only.
     */
    private float minTotalCarbohydrate;
    private float maxTotalCarbohydrate;
    private float minTotalProtein;
    private float maxTotalProtein;
    private float minTotalFat;
    private float maxTotalFat;
    DayData dayData;
    private String unit;
    private String unitKcal;
    String descDishString;
    /**
     * Marker line from the last over-budget redraw, kept so setProgressLayout can remove it before
     * drawing a new one.
     */
    YourMealFragment.DrawLine drawLine = null;
    private float minTotalEnergy, maxTotalEnergy;

    ResizeWidthAnimation resize;

    Dish dishChoose;

    private TextView descDish;

    private EditText inputNumServing;

    private Context context;

    /**
     * Meal and day totals read from the database; getDetailDish sends both to the back end inside
     * a NutritionalContext.
     */
    private Nutrition mealNutritionRecap;
    private Nutrition todayNutritionRecap;

    Date date;
    String name;
    String nameDish;
    private TextView titleDish;

    private View rootView;

    //Decoview
    SeriesItem seriesDecoView1;
    SeriesItem seriesDecoView2;
    SeriesItem seriesDecoView3;

    /**
     * One DecoView per macro; each holds a background track and a foreground series whose indices
     * are stored below.
     */
    private DecoView decoviewCarb;
    private DecoView decoviewProtein;
    private DecoView decoviewFat;

    /**
     * Foreground series indices returned by addSeries; setValueDecoview passes them to moveTo.
     */
    private int mSeries1Index;
    private int mSeries2Index;
    private int mSeries3Index;

    /**
     * Indices of the full white background tracks added by setDecoview.
     */
    private int mSeries1IndexBack;
    private int mSeries2IndexBack;
    private int mSeries3IndexBack;

    //TextView
    private TextView textValueCarb;
    private TextView textValueProtein;
    private TextView textValueFat;

    private TextView textTotalCarb;
    private TextView textTotalProtein;
    private TextView textTotalFat;

    private TextView textTitleCarb;
    private TextView textTitleProtein;
    private TextView textTitleFat;

    private TextView textResult;

    private TextView textTitleEnergy;
    private TextView textValueEnergy;

    private TextView textStartEnergy;

    private TextView textEndEnergy;

    private TextView textDescNutritionAnalysis;

    //Icon
    private TextView iconCarb;
    private TextView iconProtein;
    private TextView iconFat;

    private TextView iconResult;

    private TextView spinnerTypeServing;

    private TextView iconSpinner;
    private TextView iconInput;
    private TextView iconScale;

    //Layout
    private LinearLayout layoutBackgroundProgress;
    private LinearLayout layoutProgress;
    private LinearLayout layoutResult;

    //Button
    private Button buttonAddDish;
    private Button buttonNutritionAnalysis;

    //localization
    Plurals plurals;
    String resultBalanced;
    String iconResultBalanced;

    //hashmap
    HashMap<String, Integer> valuesOfMeal;
    HashMap<String, Integer> valuesOfDay;
    DatabaseAdapter databaseAdapter;

    /**
     * Localised serving names, cleared and rebuilt on each setValueInLayout call.
     */
    ArrayList<String> servingName = new ArrayList<>();
    //Nutrition goal;
    NutritionGoal nutritionGoal;

    NumberFormat formatter;
    /**
     * Subject that receives true after a dish is added; it cannot go into the Bundle, so onCreate
     * falls back to the activity's subject when it is null after recreation.
     */
    PublishSubject<Boolean> refresh;

    /**
     * listDishServing is the servings list from the last successful back-end reply and is reused
     * on later resumes; listServing is the working copy that setValueInLayout refills and that the
     * dialog and plural lookups index by position.
     */
    List<DishServing> listServing;
    List<DishServing> listDishServing;

    private ApiInterfaceBackEnd apiClientBackendInterface;

    /**
     * Position in listServing of the serving currently selected; the serving picker's listener
     * updates it while the wheel moves.
     */
    int indexDefault;

    /**
     * Grams reported by the scale, or 0 if none; indexUnitScale first holds the id of the "1 g" or
     * "1 ml" serving and is then overwritten with a list position.
     */
    int weightFromScale = 0;
    int indexUnitScale = 0;


    /**
     * The refresh subject is set straight on the instance because it cannot be stored in the
     * Bundle; the dish travels as Gson JSON and the date as a Serializable.
     */
    public static DetailDishChooseFragment newInstance(PublishSubject<Boolean> refeshLayout, int meal, int id, Dish dish, Date date, String name)
    {
        DetailDishChooseFragment mDetailDishChooseFragment;
        Bundle args;
        mDetailDishChooseFragment = new DetailDishChooseFragment();
        args = new Bundle();
        args.putInt("mealChoose", meal);
        args.putInt("idDishChoose", id);
        mDetailDishChooseFragment.refresh = refeshLayout;
        args.putString("dish", new Gson().toJson(dish));
        args.putSerializable("date", date);
        args.putString("name", name);
        mDetailDishChooseFragment.setArguments(args);

        return mDetailDishChooseFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads back the Bundle written by newInstance; the dish is rebuilt from its JSON form, so
        // later edits here do not touch the caller's object.
        mealChoose = getArguments().getInt("mealChoose");
        idDishChoose = getArguments().getInt("idDishChoose");
        dishChoose = new Gson().fromJson(getArguments().getString("dish"), Dish.class);
        date = (Date) getArguments().getSerializable("date");
        name = getArguments().getString("name");
        // After the system recreates the fragment the field-set subject is lost, so the hosting
        // activity, cast to YourMealActivity, supplies one.
        if (refresh == null) refresh = ((YourMealActivity) getActivity()).refreshData;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Builds the layout, loads totals, derives the starting serving values and queues the view
        // setup; the queued steps run only after this method returns.
        rootView = inflater.inflate(R.layout.fragment_detail_dish_choose, container, false);

        // The application context is used for the database, colours, toasts and the scale intent,
        // so it stays valid beyond this view.
        context = getActivity().getApplicationContext();

        //Api Interface
        apiClientBackendInterface = ApiClientBackEnd.getClient().create(ApiInterfaceBackEnd.class);

        //Init
        databaseAdapter = new DatabaseAdapter(context);
        valuesOfMeal = new HashMap<>();
        valuesOfDay = new HashMap<>();
        nutritionGoal = new NutritionGoal();
        dayData = DayData.openDay(date, context, true);
        listServing = new ArrayList<>();

        Fonts.init(getResources());

        // Each map must contain the keys protein, fat, carb and calories, because the int casts
        // below unbox them and a missing key would unbox null and throw.
        databaseAdapter.open();
        valuesOfMeal = databaseAdapter.getValueOfMeal(dayData.getSerial(), mealChoose);
        valuesOfDay = databaseAdapter.getValueOfDay(dayData.getSerial());
        databaseAdapter.close();

        // Nutrition takes protein, fat, carb, then calories; the Integer values are unboxed to int
        // and widened to long, and calories become a float.
        mealNutritionRecap = new Nutrition(
                (long)(int)valuesOfMeal.get("protein"),
                (long)(int)valuesOfMeal.get("fat"),
                (long)(int)valuesOfMeal.get("carb"),
                1.0f * (int)valuesOfMeal.get("calories")
        );

        todayNutritionRecap = new Nutrition(
                (long)(int)valuesOfDay.get("protein"),
                (long)(int)valuesOfDay.get("fat"),
                (long)(int)valuesOfDay.get("carb"),
                1.0f * (int)valuesOfDay.get("calories")
        );

        // Shows at most one fractional digit in the current locale, so 12.34 is rendered as 12.3.
        formatter = NumberFormat.getInstance();
        formatter.setMaximumFractionDigits(1);
        unit = getString(R.string.food_scale_unit_gr);
        unitKcal = getString(R.string.food_scale_unit_kcal);

        // These run in posting order on the main thread: references at once, then fonts at 50 ms,
        // listeners at 60, background tracks at 70 and foreground series at 80. setValue is queued
        // at 90 because it needs all of these views and series.
        new Handler(Looper.getMainLooper()).post(() -> getViewReferences(rootView));
        new Handler(Looper.getMainLooper()).postDelayed(this::setFonts, 50);
        new Handler(Looper.getMainLooper()).postDelayed(this::setListener, 60);
        new Handler(Looper.getMainLooper()).postDelayed(this::setDecoview, 70);
        new Handler(Looper.getMainLooper()).postDelayed(this::setSeriesdecoView, 80);

        // Without a default serving, the last serving flagged isDefault is used, or position 0 if
        // none is flagged; flags false, true, true pick position 2.
        if (dishChoose.getDefaultServing() == null) {
            int selectedDish = 0;

            for (int i = 0; i < dishChoose.getServings().size(); i++) {
                if (dishChoose.getServings().get(i).isDefault()) {
                    selectedDish = i;
                }
            }

            DishServing selectedServing = dishChoose.getServings().get(selectedDish);

            weightDish = selectedServing.getReal();
            quantityDish = selectedServing.getQuantity();

            valueEnergyForGr = dishChoose.getCaloriesPerGram();
            valueCarbohydrateForGr = dishChoose.getCarbohydratePerGram();
            valueProteinForGr = dishChoose.getProteinPerGram();
            valueFatForGr = dishChoose.getFatPerGram();

            unitDish = selectedServing.getMeasureUnit();
            typeDish = selectedServing.getType();

            // Every amount is serving weight times quantity times the per-gram value; with a 30 g
            // serving, quantity 2 and 1.5 kcal per gram, energy is Math.round(90.0) = 90.
            valueProtein = (int) nutritionGoal.getProportional(selectedServing.getReal() * selectedServing.getQuantity() * dishChoose.getProteinPerGram());
            valueCarb = (int) nutritionGoal.getProportional(selectedServing.getReal() * selectedServing.getQuantity() * dishChoose.getCarbohydratePerGram());
            valueFat = (int) nutritionGoal.getProportional(selectedServing.getReal() * selectedServing.getQuantity() * dishChoose.getFatPerGram());
            valueEnergyDish = valueEnergy = Math.round(selectedServing.getReal() * selectedServing.getQuantity() * dishChoose.getCaloriesPerGram());
            valueCarbohydrateDish = (int) selectedServing.getReal() * selectedServing.getQuantity() * dishChoose.getCarbohydratePerGram();
            valueProteinDish = (int) selectedServing.getReal() * selectedServing.getQuantity() * dishChoose.getProteinPerGram();
            valueFatDish = (int) selectedServing.getReal() * selectedServing.getQuantity() * dishChoose.getFatPerGram();
        } else {
            weightDish = dishChoose.getDefaultServing().getReal();
            quantityDish = dishChoose.getDefaultServing().getQuantity();
            unitDish = dishChoose.getDefaultServing().getMeasureUnit();
            typeDish = dishChoose.getDefaultServing().getType();

            valueEnergyForGr = dishChoose.getCaloriesPerGram();
            valueCarbohydrateForGr = dishChoose.getCarbohydratePerGram();
            valueProteinForGr = dishChoose.getProteinPerGram();
            valueFatForGr = dishChoose.getFatPerGram();

            valueProtein = (int) nutritionGoal.getProportional(dishChoose.getDefaultServing().getReal() * dishChoose.getDefaultServing().getQuantity() * dishChoose.getProteinPerGram());
            valueCarb = (int) nutritionGoal.getProportional(dishChoose.getDefaultServing().getReal() * dishChoose.getDefaultServing().getQuantity() * dishChoose.getCarbohydratePerGram());
            valueFat = (int) nutritionGoal.getProportional(dishChoose.getDefaultServing().getReal() * dishChoose.getDefaultServing().getQuantity() * dishChoose.getFatPerGram());
            valueEnergyDish = valueEnergy = Math.round(dishChoose.getDefaultServing().getReal() * dishChoose.getDefaultServing().getQuantity() * dishChoose.getCaloriesPerGram());
            valueCarbohydrateDish = (int) dishChoose.getDefaultServing().getReal() * dishChoose.getDefaultServing().getQuantity()  * dishChoose.getCarbohydratePerGram();
            valueProteinDish = (int) dishChoose.getDefaultServing().getReal() * dishChoose.getDefaultServing().getQuantity() * dishChoose.getProteinPerGram();
            valueFatDish = (int) dishChoose.getDefaultServing().getReal() * dishChoose.getDefaultServing().getQuantity() * dishChoose.getFatPerGram();
        }

        nameDish = name;
        // Title text comes from the name argument, while the description comes from the dish's
        // localised text.
        descDishString = dishChoose.getLocalisedDescription();

        // Queued last at 90 ms so the first redraw sees the views, listeners and both series sets
        // created by the earlier posts.
        new Handler(Looper.getMainLooper()).postDelayed(this::setValue, 90);
        return rootView;
    }

    @Override
    public void onResume() {
        // listServing is cleared before reuse because setValueInLayout appends to it; without
        // network the list stays empty, and the serving button then retries getDetailDish.
        super.onResume();
        GoLifeApplication.sendFireBaseAnalyticsScreen(getActivity(), "MEAL.DetailDish", null);
        if (listDishServing != null && listDishServing.size() > 0) {
                listServing.clear();
                setValueInLayout(listDishServing);
        } else {
            if (Utility.isNetworkAvailable()) {
                getDetailDish();
            } else {
                Toast.makeText(context, getString(R.string.core_internet_connection_needed), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Asks the back end for the dish's servings, sending the dish id, the day and meal totals and
     * the language string; without a stored token it only clears the token and calls callBackEnd.
     */
    private void getDetailDish() {
        if (HandlerToken.instance().doesTokenExist()) {
            NutritionalContext nutritionalContext = new NutritionalContext
                    (idDishChoose, todayNutritionRecap, mealNutritionRecap);
            Call<Dish> call = apiClientBackendInterface.getDishDetail(getString(R.string.language_backend),
                    nutritionalContext);

            call.enqueue(new Callback<Dish>() {
                @Override
                public void onResponse(Call<Dish> call, Response<Dish> response) {
                    // Only HTTP 200 replaces the cached servings; 403 drops the token, calls
                    // callBackEnd and shows a toast, while other codes and onFailure leave the
                    // screen unchanged.
                    if (response.code() == HttpURLConnection.HTTP_OK) {
                        listServing.clear();

                        listDishServing = response.body().getServings();

                        setValueInLayout(listDishServing);
                        HandlerToken.instance().callBackEnd(getActivity(),
                                subscription -> {}, null);
                    } else {
                        if (response.code() == HttpURLConnection.HTTP_FORBIDDEN) {
                            HandlerToken.instance().removeToken();
                            HandlerToken.instance().callBackEnd(getActivity(),
                                    subscription -> {}, null);

                            Toast.makeText(context, getString(R.string.food_scale_msg_no_connect),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void onFailure(Call<Dish> call, Throwable t) {

                }
            });

        } else {
            HandlerToken.instance().removeToken();
            HandlerToken.instance().callBackEnd(getActivity(),
                    subscription -> {}, null);
        }
    }

    /**
     * Appends every serving to listServing, so callers clear it first, and remembers the id of the
     * last serving named "1 g" or "1 ml" for scale readings.
     */
    private void setValueInLayout(List<DishServing> listDishServing) {
        servingName.clear();
        int index;
        for (int i = 0; i < listDishServing.size(); i++) {
            listServing.add(listDishServing.get(i));
            servingName.add(listDishServing.get(i).getLocalisedName());

            if (listDishServing.get(i).getLocalisedName().equals("1 g") ||
                    listDishServing.get(i).getLocalisedName().equals("1 ml")) {
                indexUnitScale = listDishServing.get(i).getId();
            }
        }

        // The target id is the dish's default serving id, else the id of the last flagged default,
        // else 0; a scale reading overrides it with the gram serving's id.
        if (dishChoose.getDefaultServing() == null) {
            index = 0;
            for (int i = 0; i < dishChoose.getServings().size(); i++) {
                if (dishChoose.getServings().get(i).isDefault()) {
                    index = dishChoose.getServings().get(i).getId();
                }
            }
        } else {
            index = dishChoose.getDefaultServing().getId();
        }

        if (weightFromScale > 0) {
            index = indexUnitScale;
        }

        // Maps the target id to a list position; indexUnitScale and indexDefault both end as that
        // position, and if no id matches the first entry is used, or nothing happens on an empty
        // list.
        DishServing selectedServing = null;
        for (int i = 0; i < listServing.size(); i++) {
            if (listServing.get(i).getId() == index) {
                selectedServing = listServing.get(i);
                indexUnitScale = i;
                indexDefault = i;
            }
        }

        if (selectedServing == null) {
            if (listServing.isEmpty()) {
                return;
            }
            selectedServing = listServing.get(0);
            indexDefault = 0;
        }

        // With a scale reading of 250 the field shows 250 and numGr is 1, giving a total of 250; a
        // serving of quantity 2 at 30 g gives 60 instead.
        int numServing = selectedServing.getQuantity();
        float numGr = selectedServing.getReal();

        if (weightFromScale > 0) {
            numServing = weightFromScale;
            numGr = 1.0f;
        }

        inputNumServing.setText(String.valueOf(numServing));
        plurals = new Plurals(selectedServing.getServingPlurables());

        int weightTotal = (int) (numServing * (numGr));

        // The label pairs the plural text for the quantity with the gram total and the unitDish
        // field, for example the plural for 2 followed by "( 60" plus unitDish plus " )".
        String valueSpinnerServing = plurals.getPluralForInteger(numServing) + " ( " + weightTotal + unitDish + " )";
        spinnerTypeServing.setText(valueSpinnerServing);
    }

    /**
     * Looks up every view used by the other setup steps; it also shows the scale icon when a
     * paired or offline device has the profile id declared on the nutrition scale driver class.
     */
    private void getViewReferences(View v)
    {
        //Decoview
        decoviewCarb = v.findViewById(R.id.detail_dish_decoViewCarb);
        decoviewProtein = v.findViewById(R.id.detail_dish_decoViewProtein);
        decoviewFat = v.findViewById(R.id.detail_dish_decoViewFat);

        //icon
        iconCarb = v.findViewById(R.id.detail_dish_activity_icon_carb);
        iconProtein = v.findViewById(R.id.detail_dish_activity_icon_protein);
        iconFat = v.findViewById(R.id.detail_dish_activity_icon_fat);

        //Value
        textValueCarb = v.findViewById(R.id.detail_dish_activity_carb_text_value);
        textValueProtein = v.findViewById(R.id.detail_dish_activity_protein_text_value);
        textValueFat = v.findViewById(R.id.detail_dish_activity_fat_text_value);

        textTotalCarb = v.findViewById(R.id.detail_dish_activity_carb_text_goal);
        textTotalProtein = v.findViewById(R.id.detail_dish_activity_protein_text_goal);
        textTotalFat = v.findViewById(R.id.detail_dish_activity_fat_text_goal);

        textTitleCarb = v.findViewById(R.id.detail_dish_activity_title_carb);
        textTitleProtein = v.findViewById(R.id.detail_dish_activity_title_protein);
        textTitleFat = v.findViewById(R.id.detail_dish_activity_title_fat);

        textValueEnergy = v.findViewById(R.id.detail_dish_activity_value_energy);
        textTitleEnergy = v.findViewById(R.id.detail_dish_activity_text_energy);

        textResult = v.findViewById(R.id.detail_dish_activity_text_result);
        iconResult = v.findViewById(R.id.detail_dish_activity_icon_result);

        //Testi piatto
        titleDish = v.findViewById(R.id.detail_dish_activity_title_dish);
        descDish = v.findViewById(R.id.detail_dish_activity_desc_dish);

        inputNumServing = v.findViewById(R.id.detail_dish_activity_text_num_serving);

        spinnerTypeServing = v.findViewById(R.id.detail_dish_activity_spinner_type_serving);

        textDescNutritionAnalysis = v.findViewById(R.id.detail_dish_activity_desc_nutrition_analysis);

        //Button
        buttonAddDish = v.findViewById(R.id.detail_dish_activity_button_add_dish);
        buttonNutritionAnalysis = v.findViewById(R.id.detail_dish_activity_button_nutrition_analysis);

        //Layout
        layoutBackgroundProgress = v.findViewById(R.id.detail_dish_activity_energy_ll);
        layoutProgress = v.findViewById(R.id.detail_dish_activity_energy_progress);
        textStartEnergy = v.findViewById(R.id.detail_dish_activity_value_start);
        textEndEnergy = v.findViewById(R.id.detail_dish_activity_value_end);

        layoutResult = v.findViewById(R.id.detail_dish_result_ll);

        iconSpinner = v.findViewById(R.id.detail_dish_activity_icon_spinner);
        iconInput = v.findViewById(R.id.detail_dish_activity_icon_input);
        iconScale = v.findViewById(R.id.detail_dish_activity_icon_scale);
        boolean connected = false;

        ArrayList<GHWDeviceHandle> connectedDeviceHandles = GHardwareManager.instance()
                .getDevicesOffline();
        ArrayList<GHWDeviceHandle> pairedDevices = GHardwareManager.instance().getDevicesPaired();

        // Paired devices are checked first and offline ones only if none matched; each loop stops
        // at the first match.
        for (int i = 0; i < pairedDevices.size(); i++) {
            connected = pairedDevices.get(i).getProfileId().value().equals(
                    GHWDriverNutrionScales.class.getAnnotation(DeviceProfileId.class).value());

            if (connected) {
                break;
            }
        }

        if (!connected) {
            for (int i = 0; i < connectedDeviceHandles.size(); i++) {
                connected = connectedDeviceHandles.get(i).getProfileId().value().equals(
                        GHWDriverNutrionScales.class.getAnnotation(DeviceProfileId.class).value());

                if (connected) {
                    break;
                }
            }
        }

        if (connected) {
            iconScale.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs after getViewReferences, using the bold, iconic and medium typefaces that Fonts.init
     * loaded in onCreateView.
     */
    private void setFonts()
    {
        Typeface tpBold = Fonts.getBoldFont();
        Typeface tpIconic = Fonts.getIconicFont();
        Typeface tpMedium = Fonts.getMediumFont();

        iconCarb.setTypeface(tpIconic);
        iconProtein.setTypeface(tpIconic);
        iconFat.setTypeface(tpIconic);

        textValueCarb.setTypeface(tpBold);
        textValueProtein.setTypeface(tpBold);
        textValueFat.setTypeface(tpBold);

        textTotalCarb.setTypeface(tpBold);
        textTotalProtein.setTypeface(tpBold);
        textTotalFat.setTypeface(tpBold);

        textTitleCarb.setTypeface(tpBold);
        textTitleProtein.setTypeface(tpBold);
        textTitleFat.setTypeface(tpBold);

        textValueEnergy.setTypeface(tpBold);
        textTitleEnergy.setTypeface(tpBold);

        textResult.setTypeface(tpBold);
        iconResult.setTypeface(tpIconic);

        titleDish.setTypeface(tpBold);
        descDish.setTypeface(tpMedium);

        textDescNutritionAnalysis.setTypeface(tpMedium);

        buttonAddDish.setTypeface(tpBold);
        buttonNutritionAnalysis.setTypeface(tpBold);

        textStartEnergy.setTypeface(tpBold);
        textEndEnergy.setTypeface(tpBold);

        iconSpinner.setTypeface(tpIconic);
        iconInput.setTypeface(tpIconic);
        iconScale.setTypeface(tpIconic);
    }

    /**
     * Adds a full white background track, range 0 to 100 starting at 100 and 30 px wide, to each
     * ring before the coloured series is added.
     */
    private void setDecoview()
    {
        //Sfondo Decoview 1
        SeriesItem seriesItem1 = new SeriesItem.Builder(ContextCompat.getColor(context, R.color.colorWhiteBackground))
                .setRange(0, 100, 100) //Range & Initial Value
                .setCapRounded(false)
                .setLineWidth(30f)
                .build();

        mSeries1IndexBack = decoviewCarb.addSeries(seriesItem1);

        //Sfondo Decoview 2
        SeriesItem seriesItem2 = new SeriesItem.Builder(ContextCompat.getColor(context, R.color.colorWhiteBackground))
                .setRange(0, 100, 100) //Range & Initial Value
                .setCapRounded(false)
                .setLineWidth(30f)
                .build();

        mSeries2IndexBack = decoviewProtein.addSeries(seriesItem2);

        //Sfondo Decoview 3
        SeriesItem seriesItem3 = new SeriesItem.Builder(ContextCompat.getColor(context, R.color.colorWhiteBackground))
                .setRange(0, 100, 100) //Range & Initial Value
                .setCapRounded(false)
                .setLineWidth(30f)
                .build();

        mSeries3IndexBack = decoviewFat.addSeries(seriesItem3);
    }

    /**
     * Foreground series start at 0, so the first moveTo animates from empty; they are kept in
     * fields because setValueDecoview recolours them.
     */
    private void setSeriesdecoView()
    {
        //Setting series decoView 1
        seriesDecoView1 = new SeriesItem.Builder(ContextCompat.getColor(context, R.color.colorGreenNutrition))
                .setRange(0, 100, 0) //Range & Initial Value
                .setCapRounded(false)
                .setLineWidth(30f)
                .build();

        mSeries1Index = decoviewCarb.addSeries(seriesDecoView1);

        //Setting series decoView 2
        seriesDecoView2 = new SeriesItem.Builder(ContextCompat.getColor(context, R.color.colorGreenNutrition))
                .setRange(0, 100, 0) //Range & Initial Value
                .setCapRounded(false)
                .setLineWidth(30f)
                .build();

        mSeries2Index = decoviewProtein.addSeries(seriesDecoView2);

        //Setting series decoView 3
        seriesDecoView3 = new SeriesItem.Builder(ContextCompat.getColor(context, R.color.colorGreenNutrition))
                .setRange(0, 100, 0) //Range & Initial Value
                .setCapRounded(false)
                .setLineWidth(30f)
                .build();

        mSeries3Index = decoviewFat.addSeries(seriesDecoView3);
    }

    /**
     * The meal is unbalanced if any displayed macro exceeds its goal field. Values inside their
     * band equal their goal because setValueDecoview copied them, so only values below the minimum
     * are tested against the seeded minimum; carb 40 against a goal of 30 is unbalanced.
     */
    private void setBalancedLayout()
    {
        if (valueProtein > valueGoalProtein || valueCarb > valueGoalCarb || valueFat > valueGoalFat)
        {
            resultBalanced = getString(R.string.your_meal_unbalanced);
            iconResultBalanced = getString(R.string.iconic_font_unlike);
            layoutResult.setBackgroundResource(R.drawable.unbalanced);
        }
        else
        {
            layoutResult.setBackgroundResource(R.drawable.balanced);
            resultBalanced = getString(R.string.your_meal_balanced);
            iconResultBalanced = getString(R.string.iconic_font_like);
        }

        textResult.setText(resultBalanced);
        iconResult.setText(iconResultBalanced);
    }

    /**
     * Each macro gets one of three colours: below its minimum, inside the band, which also sets
     * its goal to the value, or above its maximum, which is red. The bounds are replaced with
     * getProportional of themselves first; setValue recomputes them through setMaxValueEaten
     * before every call, so this happens once per redraw.
     */
    private void setValueDecoview(float carb, float protein, float fat, int percentCarb, int percentProtein, int percentFat)
    {
        minTotalCarbohydrate = nutritionGoal.getProportional(minTotalCarbohydrate);
        maxTotalCarbohydrate = nutritionGoal.getProportional(maxTotalCarbohydrate);

        if (carb < minTotalCarbohydrate) {
            seriesDecoView1.setColor(Color.parseColor("#73b7cf2b"));
        } else if (carb >= minTotalCarbohydrate && carb <= maxTotalCarbohydrate) {
            seriesDecoView1.setColor(ContextCompat.getColor(context, R.color.colorGreenNutrition));
            valueGoalCarb = carb;
        } else if (carb > maxTotalCarbohydrate) {
            seriesDecoView1.setColor(ContextCompat.getColor(context, R.color.colorRed));
        }

        //Setting color protein decoView
        minTotalProtein = nutritionGoal.getProportional(minTotalProtein);
        maxTotalProtein = nutritionGoal.getProportional(maxTotalProtein);

        if (protein < minTotalProtein) {
            seriesDecoView2.setColor(Color.parseColor("#73b7cf2b"));
        } else if (protein >= minTotalProtein && protein <= maxTotalProtein) {
            seriesDecoView2.setColor(ContextCompat.getColor(context, R.color.colorGreenNutrition));
            valueGoalProtein = protein;
        } else if (protein > maxTotalProtein) {
            seriesDecoView2.setColor(ContextCompat.getColor(context, R.color.colorRed));
        }

        //Setting color fat decoView
        minTotalFat = nutritionGoal.getProportional(minTotalFat);
        maxTotalFat = nutritionGoal.getProportional(maxTotalFat);

        if (fat < minTotalFat) {
            seriesDecoView3.setColor(Color.parseColor("#73b7cf2b"));
        } else if (fat >= minTotalFat && fat <= maxTotalFat) {
            seriesDecoView3.setColor(ContextCompat.getColor(context, R.color.colorGreenNutrition));
            valueGoalFat = fat;
        } else if (fat > maxTotalFat) {
            seriesDecoView3.setColor(ContextCompat.getColor(context, R.color.colorRed));
        }

        // A negative percentage comes from a negative goal, when the day's budget is already
        // exceeded; carb 30 against a goal of -10 gives -300, which is drawn as a full ring of
        // 100.
        if (percentCarb < 0) {
            percentCarb = 100;
        }

        if (percentProtein < 0) {
            percentProtein = 100;
        }

        if (percentFat < 0) {
            percentFat = 100;
        }

        // Animates each foreground series to its percentage over 200 ms.
        decoviewCarb.moveTo(mSeries1Index, percentCarb, 200);
        decoviewProtein.moveTo(mSeries2Index, percentProtein, 200);
        decoviewFat.moveTo(mSeries3Index, percentFat, 200);
    }

    /**
     * Recomputes bounds, goals and percentages from the current value fields, then refreshes the
     * rings, texts, energy bar and balance banner; recapValueByWeight and the first queued post
     * both end here.
     */
    private void setValue()
    {
        setMaxValueEaten(mealChoose);

        // Goals start at the converted minimum bounds; setValueDecoview may then replace them with
        // the current amounts.
        valueGoalCarb = (int) nutritionGoal.getProportional(minTotalCarbohydrate);
        valueGoalProtein = (int) nutritionGoal.getProportional(minTotalProtein);
        valueGoalFat = (int) nutritionGoal.getProportional(minTotalFat);
        valueGoalEnergy = (int) maxTotalEnergy;

        // Carb 30 against a goal of 60 gives 3000 / 60 = 50 percent. With a zero goal the float
        // division gives infinity, which the int cast turns into Integer.MAX_VALUE, or 0 when the
        // amount is also 0.
        int percentCarb = (int) (((int) (valueCarb * 100)) / valueGoalCarb);
        int percentProtein = (int) (((valueProtein * 100)) / (valueGoalProtein));
        int percentFat = (int) (((valueFat * 100)) / (valueGoalFat));

        setValueDecoview(valueCarb, valueProtein, valueFat, percentCarb, percentProtein, percentFat);

        textValueCarb.setText(formatter.format(valueCarb).concat(unit));
        textValueProtein.setText(formatter.format(valueProtein).concat(unit));
        textValueFat.setText(formatter.format(valueFat).concat(unit));

        // A negative goal means the budget is already used up, so the goal text shows 0 instead of
        // a negative number.
        if (valueGoalCarb < 0) {
            textTotalCarb.setText("0".concat(unit));
        } else {
            textTotalCarb.setText(formatter.format(valueGoalCarb).concat(unit));
        }

        if (valueGoalProtein < 0) {
            textTotalProtein.setText("0".concat(unit));
        } else {
            textTotalProtein.setText(formatter.format(valueGoalProtein).concat(unit));
        }

        if (valueGoalFat < 0) {
            textTotalFat.setText("0".concat(unit));
        } else {
            textTotalFat.setText(formatter.format(valueGoalFat).concat(unit));
        }

        // Uses the unconverted energy bounds, because setValueDecoview converts only the macro
        // bounds.
        setProgressLayout(valueEnergy);

        // The energy value follows the title as ": " plus the whole kilocalories and unit, and the
        // end label shows the truncated maximum energy.
        textValueEnergy.setText(": ".concat(String.valueOf(valueEnergy)).concat(unitKcal));
        textEndEnergy.setText(String.valueOf(valueGoalEnergy));

        titleDish.setText(nameDish);
        descDish.setText(descDishString);
        setBalancedLayout();
    }

    /**
     * Remaining budget is the day's goal minus what has been eaten, and it turns negative once the
     * goal is passed. Example: 2000 kcal left and meal 2 give a maximum of 800 and a minimum of
     * 600; 1234 kcal and meal 1 give 431.9, truncated to 431.
     */
    private void setMaxValueEaten(int meal)
    {
        long calorieRemaining = dayData.getEatenCalorieGoal() - dayData.getEatenCalorie();
        long carbRemaining = dayData.getEatenCarbohydrateGoal() - dayData.getEatenCarbohydrate();
        long proteinRemaining = dayData.getEatenProteinGoal() - dayData.getEatenProtein();
        long fatRemaining = dayData.getEatenFatGoal() - dayData.getEatenFat();

        // Share (percent) of the remaining daily budget allowed for each meal
        switch (meal) {
            case 1:
                maxTotalEnergy = (int) (calorieRemaining * 35 / 100.0f);
                maxTotalProtein = (int) (proteinRemaining * 35 / 100.0f);
                maxTotalCarbohydrate = (int) (carbRemaining * 35 / 100.0f);
                maxTotalFat = (int) (fatRemaining * 35 / 100.0f);

                minTotalEnergy = (int) (calorieRemaining * 25 / 100.0f);
                minTotalProtein = (int) (proteinRemaining * 25 / 100.0f);
                minTotalCarbohydrate = (int) (carbRemaining * 25 / 100.0f);
                minTotalFat = (int) (fatRemaining * 25 / 100.0f);
                break;
            case 2:
                maxTotalEnergy = (int) (calorieRemaining * 40 / 100.0f);
                maxTotalProtein = (int) (proteinRemaining * 40 / 100.0f);
                maxTotalCarbohydrate = (int) (carbRemaining * 40 / 100.0f);
                maxTotalFat = (int) (fatRemaining * 40 / 100.0f);

                minTotalEnergy = (int) (calorieRemaining * 30 / 100.0f);
                minTotalProtein = (int) (proteinRemaining * 30 / 100.0f);
                minTotalCarbohydrate = (int) (carbRemaining * 30 / 100.0f);
                minTotalFat = (int) (fatRemaining * 30 / 100.0f);
                break;
            case 3:
                maxTotalEnergy = (int) (calorieRemaining * 50 / 100.0f);
                maxTotalProtein = (int) (proteinRemaining * 50 / 100.0f);
                maxTotalCarbohydrate = (int) (carbRemaining * 50 / 100.0f);
                maxTotalFat = (int) (fatRemaining * 50 / 100.0f);

                minTotalEnergy = (int) (calorieRemaining * 40 / 100.0f);
                minTotalProtein = (int) (proteinRemaining * 40 / 100.0f);
                minTotalCarbohydrate = (int) (carbRemaining * 40 / 100.0f);
                minTotalFat = (int) (fatRemaining * 40 / 100.0f);
                break;
            // Meal 4 gets one 6 percent share used as both bounds, so only an exact amount falls
            // inside the band; any other code leaves the bounds from the previous call, or 0 at
            // first.
            case 4:
                maxTotalEnergy = (int) (calorieRemaining * 6 / 100.0f);
                maxTotalProtein = (int) (proteinRemaining * 6 / 100.0f);
                maxTotalCarbohydrate = (int) (carbRemaining * 6 / 100.0f);
                maxTotalFat = (int) (fatRemaining * 6 / 100.0f);

                minTotalEnergy = maxTotalEnergy;
                minTotalProtein = maxTotalProtein;
                minTotalCarbohydrate = maxTotalCarbohydrate;
                minTotalFat = maxTotalFat;
                break;
        }
    }

    /**
     * The bar width is width times eaten over maximum: with 600 px and a maximum of 800, eating
     * 700 gives 525 px in green, and eating 1000 gives 750 px in red. For the over-budget case a
     * marker is drawn at 600 × 800 / 1000 = 480 px.
     */
    private void setProgressLayout(int valueCalorieEaten)
    {
        int width = layoutBackgroundProgress.getWidth();

        int widthEndText = textEndEnergy.getWidth();

        int widthProgress = 0;
        int xLine = 0;
        if (valueCalorieEaten < minTotalEnergy) {
            widthProgress = (int) (width * valueCalorieEaten / maxTotalEnergy);
            layoutProgress.setBackgroundColor(Color.parseColor("#73b7cf2b"));
        } else if(valueCalorieEaten >= minTotalEnergy && valueCalorieEaten <= maxTotalEnergy) {
            widthProgress = (int) (width * valueCalorieEaten / maxTotalEnergy);
            layoutProgress.setBackgroundColor(ContextCompat.getColor(context, R.color.colorGreenNutrition));

        } else if (valueCalorieEaten > maxTotalEnergy){
            widthProgress = (int) (width * valueCalorieEaten / maxTotalEnergy);
            layoutProgress.setBackgroundColor(ContextCompat.getColor(context, R.color.colorRed));
            xLine = valueCalorieEaten != 0 ? (int) (width * maxTotalEnergy) / valueCalorieEaten : 0;
        }

        // The end label sits 50 px left of its own width from the right edge, unless the
        // over-budget branch below moves it.
        textEndEnergy.setX(width - widthEndText - 50);

        // Removing the previous marker stops repeated redraws from stacking lines in the bar.
        if (drawLine != null)
        {
            //If DrawLine still exist redo it
            layoutProgress.removeView(drawLine);
        }

        // Over budget, the marker spans the bar's height at xLine, and the end label moves 40 px
        // left of it and shows the eaten kilocalories in place of the maximum.
        if (xLine > 0) {
            drawLine = new YourMealFragment.DrawLine(context, xLine, layoutProgress.getY(), layoutProgress.getY() + layoutProgress.getHeight(), xLine);
            layoutProgress.addView(drawLine);

            textEndEnergy.setX(xLine - widthEndText - 40);
            textEndEnergy.setText(String.valueOf(valueCalorieEaten));
        }

        // Animates the bar from its current width to widthProgress.
        resize = new ResizeWidthAnimation(layoutProgress, widthProgress);

        layoutProgress.startAnimation(resize);
    }

    /**
     * Wires the add, analysis, serving, quantity and scale controls; it is queued at 60 ms so the
     * references from getViewReferences already exist.
     */
    private void setListener()
    {
        // The stored name keeps its first letter in upper case and the rest in lower case, so
        // "pasta AL pesto" becomes "Pasta al pesto". The row uses the serial of the day opened for
        // date and the current LocalDate string.
        buttonAddDish.setOnClickListener(v -> {
            final LocalDate end = new LocalDate();

            databaseAdapter.open();
            String upperCaseFirstChar = dishChoose.getLocalisedName().trim().substring(0,1).toUpperCase();
            String lowerCaseTitle = dishChoose.getLocalisedName().trim().substring(1).toLowerCase();
            String newNameDish = upperCaseFirstChar + lowerCaseTitle;
            databaseAdapter.insertNewDish(dayData.getSerial(), end.toString(), mealChoose,
                                        idDishChoose, newNameDish,
                                        valueEnergyForGr, valueCarbohydrateForGr,  valueProteinForGr,  valueFatForGr,
                                        weightDish, quantityDish, unitDish, typeDish);
            // Day totals are recomputed in the same open session, before the refresh subject tells
            // listeners to reload.
            databaseAdapter.updateNutritionValuesOfDay(dayData.getSerial());
            databaseAdapter.close();

            refresh.onNext(true);

            // Pops back to the entry named "YourMealFragment"; flag 0 keeps that entry itself on
            // the stack.
            getActivity().getFragmentManager().popBackStack("YourMealFragment", 0);
        });

        // Builds a Dish from the name argument, with the same case rule, and the raw serving
        // amounts. It is added over this fragment under the back-stack name "MealFragmentFood", so
        // this view stays underneath.
        buttonNutritionAnalysis.setOnClickListener(view -> {
            String upperCaseFirstChar = name.substring(0,1).toUpperCase();
            String lowerCaseTitle = name.substring(1).toLowerCase();
            String newNameDish = upperCaseFirstChar + lowerCaseTitle;

            Dish dishChoose1 = new Dish(dishChoose.getId(), newNameDish,
                    dishChoose.getLocalisedDescription(),
                    valueCarbohydrateDish, valueProteinDish, valueFatDish,
                    valueEnergyDish * 1.0f, dishChoose.getDefaultServing());
            FragmentTransaction fragmentTransaction = getActivity().getFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.your_meal_activity_layout_fragment, DetailNutritionDataFragment.newInstance(dishChoose1, mealChoose, date)).addToBackStack("MealFragmentFood").commit();
        });

        // Needs network; with an empty serving list it starts a fetch instead of opening the
        // picker. The left wheel picks a quantity from 1 to 1000, and the right wheel picks a
        // serving position labelled with plurals for that quantity.
        spinnerTypeServing.setOnClickListener(view -> {
            if (Utility.isNetworkAvailable()) {
                if (listServing.size() > 0) {
                    LayoutInflater inflater = getActivity().getLayoutInflater();
                    View dialogLayout = inflater.inflate(R.layout.serving_picker, null);

                    // [0] = quantity, [0] = serving index
                    final int[] selectedFirstValue = {0};
                    final int[] selectedSecondValue = {0};
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);
                    builder.setView(dialogLayout).
                            setCancelable(false)
                            .setPositiveButton(getResources().getString(R.string.profile_2_positive_button_numberpicker), (dialog, which) -> {
                                unitDish = listServing.get(selectedSecondValue[0]).getMeasureUnit();
                                quantityDish = selectedFirstValue[0];
                                typeDish = listServing.get(selectedSecondValue[0]).getType();

                                weightDish = listServing.get(selectedSecondValue[0]).getReal();
                                int total = (int) (weightDish * quantityDish);
                                String valueSpinnerServing;


                                inputNumServing.setText(String.valueOf(quantityDish));
                                // Plurals come from indexDefault, which the right wheel's listener
                                // has already set to the chosen position.
                                plurals = new Plurals(listServing.get(indexDefault).getServingPlurables());
                                valueSpinnerServing = plurals.getPluralForInteger(selectedFirstValue[0]) + " ( " + total + unitDish + " )";
                                spinnerTypeServing.setText(valueSpinnerServing);
                                this.recapValueByWeight(total);
                            })
                            .setNegativeButton(getResources().getString(R.string.profile_2_negative_button_numberpicker), (dialog, which) -> {
                            });


                    AlertDialog dialog =  builder.show(); //AlertDialog
                    NumberPicker developerDataFirstNumberPicker = (NumberPicker) dialog.findViewById(R.id.serving_picker_left);
                    developerDataFirstNumberPicker.setMaxValue(1000);
                    developerDataFirstNumberPicker.setMinValue(1);
                    developerDataFirstNumberPicker.setValue(quantityDish);
                    developerDataFirstNumberPicker.setClickable(false);
                    // Seeded with the current values so confirming without touching a wheel keeps
                    // the present quantity and serving.
                    selectedFirstValue[0] = quantityDish;

                    NumberPicker developerDataServingChoose = (NumberPicker) dialog.findViewById(R.id.serving_picker_right);
                    developerDataServingChoose.setMinValue(0);
                    developerDataServingChoose.setMaxValue(listServing.size() - 1);


                    String[] displayed = new String[listServing.size()];


                    for (int i = 0; i < listServing.size(); i++) {
                        displayed[i] = (plurals = new Plurals(listServing.get(i).getServingPlurables()))
                                .getPluralForInteger(selectedFirstValue[0]);
                    }

                    developerDataServingChoose.setDisplayedValues(displayed);
                    developerDataServingChoose.setClickable(false);

                    developerDataServingChoose.setValue(indexDefault);

                    selectedSecondValue[0] = indexDefault;
                    final NumberPicker developerDataServingChooseTmp = developerDataServingChoose;

                    // Relabels every serving with the plural for the new quantity; indexDefault
                    // follows the right wheel through its own listener, so restoring it keeps the
                    // same serving selected.
                    developerDataFirstNumberPicker.setOnValueChangedListener((picker, oldVal, newVal) -> {
                        selectedFirstValue[0] = developerDataFirstNumberPicker.getValue();
                        selectedSecondValue[0] = developerDataServingChooseTmp.getValue();
                        for (int i = 0; i < listServing.size(); i++) {
                            displayed[i] = (plurals = new Plurals(listServing.get(i).getServingPlurables()))
                                    .getPluralForInteger(selectedFirstValue[0]);
                        }

                        developerDataServingChooseTmp.setDisplayedValues(null);
                        developerDataServingChooseTmp.setDisplayedValues(displayed);
                        developerDataServingChooseTmp.setValue(indexDefault);
                    });

                    // indexDefault changes as soon as the wheel moves, before the dialog is
                    // confirmed or cancelled.
                    developerDataServingChooseTmp.setOnValueChangedListener((picker, oldVal, newVal) -> {
                        selectedFirstValue[0] = developerDataFirstNumberPicker.getValue();
                        selectedSecondValue[0] = developerDataServingChooseTmp.getValue();
                        indexDefault = developerDataServingChooseTmp.getValue();

                    });
                } else {
                    getDetailDish();
                }
            } else {
                Toast.makeText(context, getString(R.string.core_internet_connection_needed), Toast.LENGTH_SHORT).show();
            }
        });

        // On Done, a blank field, a single space or text that does not parse, such as "abc",
        // becomes quantity 1. The text is then parsed again, the keyboard is hidden and the totals
        // are recomputed; other editor actions return false so the default handling runs.
        inputNumServing.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                if (v.getText().toString().equals("") || v.getText().toString().equals(" ")) {
                    inputNumServing.setText("1");
                    quantityDish = 1;
                } else {
                    try {
                        quantityDish = Integer.parseInt(v.getText().toString());
                    } catch (Exception e) {
                        quantityDish = 1;
                        inputNumServing.setText("1");
                    }
                }
                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                quantityDish = Integer.parseInt(v.getText().toString());
                // Grams are serving weight times quantity: 30 g × 4 = 120. After a scale reading
                // weightDish is 1, so the typed number is used as grams.
                int total = (int) (weightDish * quantityDish);
                String valueSpinnerServing;
                if (!listServing.isEmpty()) {
                    plurals = new Plurals(listServing.get(indexDefault).getServingPlurables());
                    valueSpinnerServing = plurals.getPluralForInteger(quantityDish) + " ( "
                            + String.valueOf(total) + unitDish + " )";
                    spinnerTypeServing.setText(valueSpinnerServing);
                }
                this.recapValueByWeight(total);
                return true;
            }
            return false;
        });

        // Opens the scale screen with request code 3, which onActivityResult matches to read back
        // the weight.
        iconScale.setOnClickListener(v -> {
            Intent intent = new Intent(context, FoodScaleActivity.class);
            intent.putExtra("activityFrom", "detailDish");
            startActivityForResult(intent, 3);
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
            // The float extra is multiplied by 1000 and truncated, so 0.25 becomes 250 grams. A
            // missing extra gives 0. weightDish is set to 1 so that later quantity edits count
            // grams, and a non-zero reading makes the next setValueInLayout select the gram
            // serving.
            weightFromScale = (int) (data.getFloatExtra("weightFromScale", 0) * 1000);
            quantityDish = weightFromScale;
            weightDish = 1;
            recapValueByWeight(weightFromScale);
        }
    }

    /**
     * Recomputes everything from a gram weight: the raw amounts for the analysis screen and the
     * converted, truncated amounts for display. For example, 1.5 kcal per gram times 120 g gives
     * 180 kcal; setValue then redraws the screen.
     */
    private void recapValueByWeight(int valueWeight) {
        valueEnergyDish = Math.round(dishChoose.getCaloriesPerGram() * valueWeight);
        valueCarbohydrateDish = dishChoose.getCarbohydratePerGram() * valueWeight;
        valueProteinDish = dishChoose.getProteinPerGram() * valueWeight;
        valueFatDish = dishChoose.getFatPerGram() * valueWeight;

        valueEnergy = Math.round(dishChoose.getCaloriesPerGram() * valueWeight);
        valueCarb = (int) nutritionGoal.getProportional(dishChoose.getCarbohydratePerGram() * valueWeight);
        valueProtein = (int) nutritionGoal.getProportional(dishChoose.getProteinPerGram() * valueWeight);
        valueFat = (int) nutritionGoal.getProportional(dishChoose.getFatPerGram() * valueWeight);

        setValue();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }
}
