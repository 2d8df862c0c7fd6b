/*
 * Shows the outcome of one food weighing and lets the user act on it: a calorie title, three arcs
 * for carbohydrate, fat and protein, a wave for water and other content, and buttons to repeat,
 * open details, share a screenshot or save the dish to a meal or to favourites. getFoodDetails
 * either reuses the proportional values the hosting FoodScaleActivity already holds or fetches
 * per-100 g values from the back end and stores them in the activity's map. getValueProportional
 * then parses the values into the float fields, and createArch draws the charts from them. Weight
 * and unit are always read from the shared NutritionScalesMeasurement singleton, treated as
 * kilograms and converted to grams, ounces or millilitres as needed. Subscriptions to the
 * activity's onBack subject and the voice agent's dishToSave subject are opened and closed across
 * the lifecycle callbacks, and static flags carry the meal panel state and the once-only voice
 * broadcast.
 */
package device.nutritionscales;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import bluetooth.driver.GHWDriverNutrionScales;

import com.google.gson.JsonArray;

import database.DatabaseAdapter;
import database.DayData;

import it.brilavik.golife.Fonts;
import it.brilavik.golife.GoLifeApplication;
import it.brilavik.golife.R;
import it.brilavik.golife.clientbackend.ApiClientBackEnd;
import it.brilavik.golife.clientbackend.ApiInterfaceBackEnd;
import it.brilavik.golife.clientbackend.Dish;
import it.brilavik.golife.clientbackend.DishServing;
import it.brilavik.golife.clientbackend.FoodResponse;
import it.brilavik.golife.clientbackend.HandlerToken;
import it.brilavik.golife.main.CoreActivity;
import it.brilavik.golife.vocalVoice.AIAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.joda.time.LocalDate;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rx.Subscription;
import rx.subjects.PublishSubject;

import timber.log.Timber;

import utils.Plurals;
import utils.RulesPlurals;
import utils.UnitLocale;
import utils.Utility;

public class FragmentFoodScaleSyntheticResult extends Fragment {

    public static final String ARGS_INSTANCE = "data";
    public static final String TAG = "SyntheticResult";

    /**
     * Static, so every instance shares it: set when the nutrition button opens the meal panel,
     * cleared by closeLayoutButton(true) and in onStop, and exposed through getLayoutButtonState.
     */
    public static boolean isOpenLayoutButton;
    /**
     * Static guard for the spoken summary: getFoodDetails schedules the textToSpeech broadcast
     * only while this is false and then sets it, and onPause resets it, so at most one broadcast
     * is scheduled per visible period.
     */
    public static boolean sendMessage;
    /**
     * Subscription to the voice agent's dishToSave stream; created in onResume, dropped in onStop
     * and after any saveDish call while dishToSave is set.
     */
    Subscription sub;
    private Context context;
    private ApiInterfaceBackEnd apiClientBackendInterface;

    private TextView titleKcal;
    private Button buttonDetail;
    private Button buttonNutrition;
    private Button buttonRepeat;
    private Button buttonShare;
    ConstraintLayout relativeLayout;
    ConstraintLayout layoutButton;
    boolean isDecoViewDraw = false;
    String textToSetProtein = null;
    String textToSetFat = null;
    String textToSetCarbohydrate = null;
    String textToSetWater = null;
    String textToSetOther = null;
    /**
     * Holds the most recent carbohydrate arc added by createArch; the fat and protein arcs are
     * kept only as children of layoutCenter.
     */
    ArchView archViewCarbohydrate = null;
    ConstraintLayout layoutCenter;
    /**
     * Built in the back-end success path of getFoodDetails, with macronutrients in micrograms per
     * gram; while it is null, saveDish writes nothing.
     */
    Dish dishToAdded = null;
    private DatabaseAdapter databaseAdapter;
    /**
     * Today's day record; stays null when none existed at view creation, in which case saveDish
     * looks it up again before writing history.
     */
    DayData dataDay = null;
    LinearLayout buttonsLayout;
    Button buttonAddFavourite;
    Button buttonAddBreakfast;
    Button buttonAddLunch;
    Button buttonAddDinner;
    Button buttonAddSnacks;
    TextView titleButton;
    boolean sendIntentWeight = false;
    /**
     * Subscription to onBack; together with the onBack field it is reset in onStop and restored in
     * onStart.
     */
    Subscription subscription;
    public PublishSubject<Boolean> onBack;
    /**
     * Voice agent stream that emits meal codes for saveDish; held only while the agent was active
     * at onResume.
     */
    PublishSubject<Integer> dishToSave;

    // the addition of the various nutritional fields
    float totalProtein;
    /**
     * These per-portion values, in grams, are filled by getValueProportional (zero when the source
     * text held "<") and read again by openLegend when the chart centre is tapped.
     */
    float otherValue;
    float waterValue;
    float totalFat;
    float totalCarbohydrate;

    /**
     * Title text built by getValueProportional: the calories with two decimals in the default
     * locale, a space and the kcal unit string, e.g. 52.5 becomes 52.50 followed by the unit.
     */
    String caloriesFood;

    public FragmentFoodScaleSyntheticResult() {
    }

    /**
     * Factory that stores the int under ARGS_INSTANCE in the fragment arguments, which the
     * framework keeps when it recreates the fragment.
     */
    public static FragmentFoodScaleSyntheticResult newInstance(int data) {
        FragmentFoodScaleSyntheticResult fragment = new FragmentFoodScaleSyntheticResult();
        Bundle args = new Bundle();
        args.putInt(ARGS_INSTANCE, data);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The application context kept here is used later for the database, colours, toasts and
        // the voice broadcast.
        View v = inflater.inflate(R.layout.fragment_food_scale_synthetic_result, container, false);
        context = getActivity().getApplicationContext();
        databaseAdapter = new DatabaseAdapter(context);
        apiClientBackendInterface = ApiClientBackEnd.getClient().create(ApiInterfaceBackEnd.class);
        Fonts.init(getResources());

        // The local lookup replaces the field only when a record for today exists, so dataDay can
        // remain null.
        DayData dataDay = DayData.openDay(new Date(), context, false);
        if (dataDay != null)
            this.dataDay = dataDay;

        // Views must be looked up first, because setFonts and setListener dereference every button
        // found here.
        getViewsReferences(v);
        setFonts();
        setListener();
        onBack = FoodScaleActivity.onBack;

        // Each emission from the activity's onBack reaches closeLayoutButton, which hides the meal
        // panel only on true.
        subscription = onBack.subscribe(this::closeLayoutButton);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // When the voice agent is active, its meal codes are routed to saveDish; any earlier
        // subscription is dropped first so that one spoken command cannot save twice.
        if (AIAgent.isActive()) {
            dishToSave = AIAgent.dishToSave;
            if (sub != null) sub.unsubscribe();
            sub = dishToSave.subscribe(this::saveDish);
        }

        // For the two volume units, ml and mlMilk, the save button is hidden, so those readings
        // cannot be added to a meal from this screen.
        if (FoodScaleActivity.NutritionScalesMeasurement.instance().getUnit().literal.equals("mlMilk") || FoodScaleActivity.NutritionScalesMeasurement.instance().getUnit().literal.equals("ml"))
            buttonNutrition.setVisibility(View.GONE);
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStop clears onBack, so a null here means the fragment is returning after a stop and
        // the subscription must be recreated; on the first start, onCreateView has already
        // subscribed and this block is skipped.
        if (onBack == null) {
            onBack = FoodScaleActivity.onBack;
            subscription = onBack.subscribe(this::closeLayoutButton);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Both streams are detached and their fields nulled so that onResume and onStart know to
        // subscribe again; the panel flag is also reset, because the panel state is not kept
        // across a stop.
        if (dishToSave != null) {
            dishToSave = null;
            sub.unsubscribe();
        }

        if (onBack != null) {
            onBack = null;
            subscription.unsubscribe();
        }

        isOpenLayoutButton = false;
    }

    private void setListener() {
        // The null check on the activity keeps the static activity calls from running once the
        // fragment is detached.
        buttonRepeat.setOnClickListener(view -> {
                    if ((FoodScaleActivity) getActivity() != null)
                        FoodScaleActivity.onRepeat();
                }
        );

        // Switches the activity's scale handler to the detailed nutrition results state.
        buttonDetail.setOnClickListener(view -> {
                    if ((FoodScaleActivity) getActivity() != null)
                        FoodScaleActivity.getScalesHandler().setUiState(FoodScaleActivity.NutritionScalesHandler.NutritionScalesUIState.NutritionScalesUIDetailedNutritionResults);
                }
        );

        buttonShare.setOnClickListener(view -> {
                    takeScreenShot();
                }
        );

        // Opens the meal panel and highlights the meal that matches the current hour.
        buttonNutrition.setOnClickListener(view -> {
                    isOpenLayoutButton = true;
                    buttonsLayout.setVisibility(View.VISIBLE);
                    setBackgroundColorButtonMeal();
                }
        );

        // Tapping the chart area opens the legend dialog with the exact amounts.
        layoutCenter.setOnClickListener(v -> openLegend());

        // Each meal button passes the code documented on saveDish (100 for favourites, 1 to 4 for
        // meals) and then hides the panel.
        buttonAddFavourite.setOnClickListener(v -> {
            FragmentFoodScaleSyntheticResult.this.saveDish(100);
            buttonsLayout.setVisibility(View.GONE);
        });

        buttonAddBreakfast.setOnClickListener(v -> {
            FragmentFoodScaleSyntheticResult.this.saveDish(1);
            buttonsLayout.setVisibility(View.GONE);
        });

        buttonAddLunch.setOnClickListener(v -> {
            FragmentFoodScaleSyntheticResult.this.saveDish(2);
            buttonsLayout.setVisibility(View.GONE);
        });

        buttonAddDinner.setOnClickListener(v -> {
            FragmentFoodScaleSyntheticResult.this.saveDish(3);
            buttonsLayout.setVisibility(View.GONE);
        });

        buttonAddSnacks.setOnClickListener(v -> {
            FragmentFoodScaleSyntheticResult.this.saveDish(4);
            buttonsLayout.setVisibility(View.GONE);
        });

    }

    /**
     * Reads the static panel flag, so it can be queried without a fragment instance.
     */
    public static boolean getLayoutButtonState() {
        return isOpenLayoutButton;
    }


    private void setBackgroundColorButtonMeal() {
        // The hour of day picks the highlighted button: 0-9 breakfast, 10-11 snacks, 12-14 lunch,
        // 15-17 snacks, 18-21 dinner, and from 22 onwards none. At 13:40, for example, the hour is
        // 13 and lunch is coloured.
        int time = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        if (time < 10) {
            buttonAddBreakfast.setBackgroundColor(ContextCompat.getColor(context, R.color.colorButtonMealFav));
        } else if (time < 12) {
            buttonAddSnacks.setBackgroundColor(ContextCompat.getColor(context, R.color.colorButtonMealFav));
        } else if (time < 15) {
            buttonAddLunch.setBackgroundColor(ContextCompat.getColor(context, R.color.colorButtonMealFav));
        } else if (time < 18) {
            buttonAddSnacks.setBackgroundColor(ContextCompat.getColor(context, R.color.colorButtonMealFav));
        } else if (time < 22) {
            buttonAddDinner.setBackgroundColor(ContextCompat.getColor(context, R.color.colorButtonMealFav));
        }
    }

    /**
     * This function insert meal in database via number pick up
     *
     * @param nMeal 1 - breakfast
     *              2 - lunch
     *              3 - dinner
     *              4 - snacks
     *              100 - favourites
     */
    private void saveDish(int nMeal) {
        // Nothing is written until getFoodDetails has built dishToAdded from a back-end response.
        if (dishToAdded != null) {
            // Joda LocalDate takes today's date in the default zone; its toString gives the ISO
            // yyyy-MM-dd text stored with the history row.
            LocalDate localDate = new LocalDate();
            databaseAdapter.open();
            // Code 100 stores the dish with the current weight as a favourite and touches no day
            // record.
            if (nMeal == 100) {
                databaseAdapter.insertFavouriteDishFromScale(dishToAdded, FoodScaleActivity.NutritionScalesMeasurement.instance().getWeight());
            } else {
                // When no day record was available at view creation, it is opened again, this time
                // with true as the third argument, because the history row needs its serial.
                if (dataDay == null) dataDay = DayData.openDay(new Date(), context, true);
                databaseAdapter.insertHistoryDishFromScale(dishToAdded, FoodScaleActivity.NutritionScalesMeasurement.instance().getWeight(),
                        nMeal, dataDay.getSerial(), localDate.toString());
                // The day's nutrition totals are updated for the same serial after the history
                // insert, so this call must follow the insert.
                databaseAdapter.updateNutritionValuesOfDay(dataDay.getSerial());
            }
            databaseAdapter.close();
        }
        // A voice-driven save detaches the dishToSave stream, so further emissions are ignored
        // until the next onResume subscribes again.
        if (dishToSave != null)
            sub.unsubscribe();
    }

    /**
     * This method uses the already loaded proportional values if present,
     * otherwise makes the API call to the back-end to retrieve the food details
     *
     * @param idFood id of the food to load
     */
    public void getFoodDetails(String idFood) {
        ((FoodScaleActivity) getActivity()).lockUi(getResources().getString(R.string.device_scales_lockui_connessione_in_corso), false);
        // If the activity already holds proportional results, they are reused and no request is
        // made; in that path dishToAdded is not rebuilt.
        if (((FoodScaleActivity) getActivity()).resultFoodProportional.size() > 0) {
            getValueProportional();
        } else {

            // The back-end call needs a stored token; without one, the token is cleared and
            // callBackEnd is invoked instead.
            if (HandlerToken.instance().doesTokenExist()) {
                // The food is requested by id, in the language given by the language_backend
                // resource.
                Call<FoodResponse> call = apiClientBackendInterface.getFoodById(this.getString(R.string.language_backend), idFood);
                // enqueue returns at once and the callback runs later, so the unlockUi call at the
                // end of the method runs as soon as the request is queued.
                call.enqueue(new Callback<FoodResponse>() {
                    @Override
                    public void onResponse(Call<FoodResponse> call, Response<FoodResponse> response) {
                        // The success path needs an empty error body and a non-null body; each
                        // field is then copied into the activity's map under a fixed key.
                        if (response.errorBody() == null) {
                            if (response.body() != null) {
                                ((FoodScaleActivity) getActivity()).putElementInHashMap("localisedName", response.body().getLocalisedName());
                                ((FoodScaleActivity) getActivity()).putElementInHashMap("calories", response.body().getCalories());
                                ((FoodScaleActivity) getActivity()).putElementInHashMap("totalProtein", response.body().getTotalProtein());
                                ((FoodScaleActivity) getActivity()).putElementInHashMap("totalFat", response.body().getTotalFat());
                                ((FoodScaleActivity) getActivity()).putElementInHashMap("cholesterol", response.body().getCholesterol());
                                ((FoodScaleActivity) getActivity()).putElementInHashMap("totalCarbohydrates", response.body().getTotalCarbohydrates());
                                ((FoodScaleActivity) getActivity()).putElementInHashMap("sugar", response.body().getSugar());
                                ((FoodScaleActivity) getActivity()).putElementInHashMap("dietaryTotalFibre", response.body().getDietaryTotalFibre());
                                ((FoodScaleActivity) getActivity()).putElementInHashMap("iron", response.body().getIron());
                                ((FoodScaleActivity) getActivity()).putElementInHashMap("calcium", response.body().getCalcium());
                                ((FoodScaleActivity) getActivity()).putElementInHashMap("sodium", response.body().getSodium());
                                ((FoodScaleActivity) getActivity()).putElementInHashMap("potassium", response.body().getPotassium());
                                ((FoodScaleActivity) getActivity()).putElementInHashMap("magnesium", response.body().getMagnesium());
                                ((FoodScaleActivity) getActivity()).putElementInHashMap("water", response.body().getWater());
                                ((FoodScaleActivity) getActivity()).putElementInHashMap("other", response.body().getOther());
                                ((FoodScaleActivity) getActivity()).putElementInHashMap("vitaminA", response.body().getVitaminA());
                                ((FoodScaleActivity) getActivity()).putElementInHashMap("vitaminC", response.body().getVitaminC());
                                ((FoodScaleActivity) getActivity()).putElementInHashMap("vitaminB6", response.body().getVitaminB6());
                                ((FoodScaleActivity) getActivity()).putElementInHashMap("vitaminB12", response.body().getVitaminB12());
                                ((FoodScaleActivity) getActivity()).putElementInHashMap("vitaminD", response.body().getVitaminD());
                                ((FoodScaleActivity) getActivity()).putElementInHashMap("saturatedFattyAcid", response.body().getSaturatedFattyAcid());
                                ((FoodScaleActivity) getActivity()).putElementInHashMap("saturatedFatPercent", response.body().getSaturatedFatPercent());
                                ((FoodScaleActivity) getActivity()).putElementInHashMap("monoUnsaturatedFattyAcid", response.body().getMonoUnsaturatedFattyAcid());
                                ((FoodScaleActivity) getActivity()).putElementInHashMap("polyUnsaturatedFattyAcid", response.body().getPolyUnsaturatedFattyAcid());
                                ((FoodScaleActivity) getActivity()).putElementInHashMap("transFat", response.body().getTransFat());

                                // The charts are drawn from the freshly stored values before the
                                // dish record is built.
                                getValueProportional();
                                isDecoViewDraw = true;

                                // Back-end values are per 100 g, so dividing by 100 gives calories
                                // per gram, e.g. "250" becomes 2.5.
                                float caloriesPerGram = Float.parseFloat(response.body().getCalories()) / 100;
                                // A dish id set by the voice agent wins; a negative value means
                                // none was set, and the handler's current food choice is parsed
                                // instead.
                                int idDishChoose = AIAgent.getIdDishChoose();
                                if (idDishChoose < 0)
                                    //Get id dish from list of ids in FoodScalesHandler
                                    idDishChoose = Integer.parseInt(FoodScaleActivity.getScalesHandler().getCurrentFoodChoice());

                                //save in relevant variable data
                                dishToAdded = new Dish(idDishChoose, response.body().getLocalisedName(), "", getValuePerGr(response.body().getTotalCarbohydrates()), getValuePerGr(response.body().getTotalProtein()), getValuePerGr(response.body().getTotalFat()), caloriesPerGram, new DishServing());
                                // Reset to -1 so that the next lookup falls back to the handler's
                                // choice unless the agent sets a new id.
                                AIAgent.setIdDishChoose(-1);

                                // With voice commands on, the spoken summary is sent as a
                                // textToSpeech broadcast and the agent's next command is chosen.
                                if (AIAgent.getUseVoiceCommand()) {
                                    String messageToSpeech = createMessage(response.body());
                                    Intent intent = new Intent();
                                    intent.setAction("textToSpeech");
                                    intent.putExtra("StringToSpeech", messageToSpeech);
                                    intent.putExtra("startListener", false);
                                    intent.putExtra("fromSyntheticResult", true);
                                    // Volume units lead to a repeat_measurement command,
                                    // consistent with onResume hiding the save button for them;
                                    // other units lead to save_in_nutrition.
                                    if (FoodScaleActivity.NutritionScalesMeasurement.instance().getUnit().literal.equals("mlMilk") || FoodScaleActivity.NutritionScalesMeasurement.instance().getUnit().literal.equals("ml"))
                                        AIAgent.setCommand("repeat_measurement");
                                    else
                                        AIAgent.setCommand("save_in_nutrition");

                                    if (!sendMessage) {
                                        sendMessage = true;
                                        Handler handler = new Handler(Looper.getMainLooper());
                                        // The broadcast is posted on the main looper and sent one
                                        // second later with the application context.
                                        handler.postDelayed(() -> context.sendBroadcast(intent), 1000);
                                    }
                                }
                            }

                        } else {
                            // A 403 clears the token, calls callBackEnd and shows the
                            // no-connection toast; 404 and 500 show the same toast; any other
                            // error code is ignored.
                            if (response.code() != 404 && response.code() != 500) {
                                if (response.code() == 403) {
                                    HandlerToken.instance().removeToken();
                                    HandlerToken.instance().callBackEnd(getActivity(), subscription -> {
                                    }, null);
                                    Toast.makeText(context, getString(R.string.food_scale_msg_no_connect), Toast.LENGTH_SHORT).show();
                                }
                            } else
                                Toast.makeText(context, getString(R.string.food_scale_msg_no_connect), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<FoodResponse> call, Throwable t) {
                    }
                });
            } else {
                new CoreActivity();
                // Reached without a token: the token is cleared and callBackEnd is called with an
                // empty callback.
                HandlerToken.instance().removeToken();
                HandlerToken.instance().callBackEnd(getActivity(), subscription -> {
                }, null);
            }
        }
        ((FoodScaleActivity) getActivity()).unlockUi();
    }

    /**
     * Resets sendMessage so that the voice message can be sent again.
     */
    @Override
    public void onPause() {
        super.onPause();
        sendMessage = false;
    }

    /**
     * This function take value from back-end in grams for 100 g of food
     * and calculate value in micro-grams for one gram of food for then insert in DB
     *
     * @param value retrived from back-end
     * @return calculation
     */
    private int getValuePerGr(String value) {
        // Example: "12.5" g per 100 g gives 0.125 g per gram, and times 1,000,000 that is 125000
        // micrograms; the int cast drops any fraction.
        float floatValue = Float.parseFloat(value);
        return (int) (((floatValue / 100) * 1000000));
    }

    /**
     * This function is responsible for format string voice in correct format
     *
     * @param body response FoodResponse
     * @return string to speak
     */
    private String createMessage(FoodResponse body) {
        // Plural rules are chosen by back-end language and unit literal, so the unit word after
        // the weight agrees with the integer part of the number.
        RulesPlurals rulesPlurals = new RulesPlurals();
        JsonArray rule = rulesPlurals.getRules(getString(R.string.language_backend), FoodScaleActivity.NutritionScalesMeasurement.instance().getUnit().literal);
        Plurals plurals = new Plurals(rule);
        Timber.d(plurals.getPluralForInteger((int) FoodScaleActivity.NutritionScalesMeasurement.instance().getWeight()));

        //create predefined answer
        String finalMessage = "";
        float totalWeight = FoodScaleActivity.NutritionScalesMeasurement.instance().getWeight();
        String weightString = formatWeight(FoodScaleActivity.NutritionScalesMeasurement.instance().getWeight(), FoodScaleActivity.NutritionScalesMeasurement.instance().getUnit());
        // Joins formatWeight's text, which ends with a space, with the plural form picked from the
        // truncated weight.
        String weighedString = weightString.concat(plurals.getPluralForInteger((int) totalWeight));

        finalMessage = finalMessage.concat(getString(R.string.voice_command_weighed, weighedString, body.getLocalisedName())).concat("\n");

        NumberFormat numberFormat;
        numberFormat = NumberFormat.getInstance();
        numberFormat.setMaximumFractionDigits(2);

        // Portion calories as a whole number; getPercentVoice with isCal true never converts to
        // ounces. For example, 52 per 100 g at 0.25 kg gives 130.
        int calories = (int) Float.parseFloat(getPercentVoice(body.getCalories(), true));
        finalMessage = finalMessage.concat(String.valueOf(calories).concat(getString(R.string.food_scale_text_calories))).concat("\n");

        // For volume units the nutrient amounts are still masses, so the plural rule switches to
        // ounces for English and to grams otherwise, matching the conversion getPercentVoice
        // applies.
        if (FoodScaleActivity.NutritionScalesMeasurement.instance().getUnit().literal.equals("ml") || FoodScaleActivity.NutritionScalesMeasurement.instance().getUnit().literal.equals("mlMilk")) {
            if (Locale.getDefault().getLanguage().equals("en")) {
                JsonArray rule1 = rulesPlurals.getRules(getString(R.string.language_backend), "oun");
                plurals = new Plurals(rule1);
            } else {
                JsonArray rule1 = rulesPlurals.getRules(getString(R.string.language_backend), "gr");
                plurals = new Plurals(rule1);
            }
        }


        String carbohydrates = getPercentVoice(body.getTotalCarbohydrates(), false);
        // Each nutrient line is spoken only when its amount is above zero; carbohydrate, protein
        // and fat follow the same pattern.
        if (Float.parseFloat(carbohydrates) > 0) {
            String weightCarbo;
            weightCarbo = plurals.getPluralForInteger((int) Float.parseFloat(carbohydrates));
            // For lbs and oun, the long float text from getPercentVoice is reformatted with at
            // most two fraction digits, e.g. 1.093494 becomes 1.09; other units keep the text as
            // it is.
            String convertWeight = FoodScaleActivity.NutritionScalesMeasurement.instance().getUnit().literal.equals("lbs") || FoodScaleActivity.NutritionScalesMeasurement.instance().getUnit().literal.equals("oun") ? numberFormat.format(Float.parseFloat(carbohydrates)) : carbohydrates;
            finalMessage = finalMessage.concat(getString(R.string.voice_command_weighed_of, convertWeight.concat(weightCarbo), getString(R.string.food_scale_text_carbohydrate))).concat("\n");
        }

        String protein = getPercentVoice(body.getTotalProtein(), false);
        if (Float.parseFloat(protein) > 0) {
            String weightProtein;
            weightProtein = plurals.getPluralForInteger((int) Float.parseFloat(protein));
            String convertWeight = FoodScaleActivity.NutritionScalesMeasurement.instance().getUnit().literal.equals("lbs") || FoodScaleActivity.NutritionScalesMeasurement.instance().getUnit().literal.equals("oun") ? numberFormat.format(Float.parseFloat(protein)) : protein;
            finalMessage = finalMessage.concat(getString(R.string.voice_command_weighed_of, convertWeight.concat(weightProtein), getString(R.string.food_scale_text_protein))).concat("\n");
        }


        String fat = getPercentVoice(body.getTotalFat(), false);
        if (Float.parseFloat(fat) > 0) {
            String weightFat;
            weightFat = plurals.getPluralForInteger((int) Float.parseFloat(fat));
            String convertWeight = FoodScaleActivity.NutritionScalesMeasurement.instance().getUnit().literal.equals("lbs") || FoodScaleActivity.NutritionScalesMeasurement.instance().getUnit().literal.equals("oun") ? numberFormat.format(Float.parseFloat(fat)) : fat;
            finalMessage = finalMessage.concat(getString(R.string.voice_command_weighed_of, convertWeight.concat(weightFat), this.getString(R.string.food_scale_text_fat))).concat("\n");
        }
        Timber.d(finalMessage);

        return finalMessage;
    }

    /**
     * This function calculates the amount of a nutritional value for the measured weight,
     * starting from its value per 100 g
     *
     * @param percent value per 100 g
     * @param isCal   true for calories, which are never converted to ounces
     * @return correct calculation
     */
    public String getPercentVoice(String percent, boolean isCal) {
        // Weight is held in kilograms, so multiplying by 1000 gives grams, e.g. 0.25 kg is 250 g.
        float unitMeasurementWeightGr = FoodScaleActivity.NutritionScalesMeasurement.instance().getWeight() * 1000;

        NumberFormat numberFormat;
        numberFormat = NumberFormat.getInstance();
        numberFormat.setMaximumFractionDigits(2);

        float percentGr = Float.parseFloat(percent);
        float result;

        // The portion amount is truncated to whole grams before any conversion: 12.5 per 100 g at
        // 250 g is 31.25, kept as 31; zero or negative inputs give 0.
        if (percentGr > 0)
            result = (int) ((percentGr * unitMeasurementWeightGr) / 100);
        else
            result = 0;

        String resultToView = String.valueOf((int) result);

        // Non-calorie values are converted: lbs and oun give the raw float in ounces (31 g is
        // about 1.0935), while ml and mlMilk convert only for English and then keep at most two
        // digits (1.09).
        if (!isCal) {
            if (FoodScaleActivity.NutritionScalesMeasurement.instance().getUnit().literal.equals("lbs") || FoodScaleActivity.NutritionScalesMeasurement.instance().getUnit().literal.equals("oun"))
                resultToView = String.valueOf(covertGrToOz(result));
            else if ((FoodScaleActivity.NutritionScalesMeasurement.instance().getUnit().literal.equals("ml") || FoodScaleActivity.NutritionScalesMeasurement.instance().getUnit().literal.equals("mlMilk")) && Locale.getDefault().getLanguage().equals("en")) {
                resultToView = String.valueOf(numberFormat.format(covertGrToOz(result)));
            }
        }

        return resultToView;
    }

    /**
     * This function set all customs fonts for fragment views
     */
    private void setFonts() {
        // The iconic font goes on the four action buttons, and the regular font on the title and
        // the meal panel.
        Typeface font = Fonts.getIconicFont();
        Typeface fontRegular = Fonts.getRegularFont();
        titleKcal.setTypeface(fontRegular);
        buttonDetail.setTypeface(font);
        buttonShare.setTypeface(font);
        buttonRepeat.setTypeface(font);
        buttonNutrition.setTypeface(font);
        buttonAddFavourite.setTypeface(fontRegular);
        buttonAddBreakfast.setTypeface(fontRegular);
        buttonAddLunch.setTypeface(fontRegular);
        buttonAddDinner.setTypeface(fontRegular);
        buttonAddSnacks.setTypeface(fontRegular);
        titleButton.setTypeface(fontRegular);
    }

    public void closeLayoutButton(boolean isClose) {
        // False emissions are ignored, leaving the panel as it is.
        if (isClose) {
            buttonsLayout.setVisibility(View.GONE);
            isOpenLayoutButton = false;
        }
    }

    /**
     * This function set all views for elements in fragment
     *
     * @param v root view of the fragment
     */
    private void getViewsReferences(View v) {
        titleKcal = v.findViewById(R.id.fragment_synthetic_result_title);
        buttonDetail = v.findViewById(R.id.food_scale_button_details);
        buttonRepeat = v.findViewById(R.id.food_scale_button_repeat);
        buttonShare = v.findViewById(R.id.food_scale_button_share);
        buttonNutrition = v.findViewById(R.id.food_scale_button_nutrition);
        relativeLayout = v.findViewById(R.id.fragment_syntethic_result_ll);
        layoutButton = v.findViewById(R.id.fragment_synthetic_result_button_ll);
        layoutCenter = v.findViewById(R.id.fragment_synthetic_result_center_ll);
        buttonsLayout = v.findViewById(R.id.food_scale_buttons_ll);
        buttonAddFavourite = v.findViewById(R.id.food_scale_button_favourite);
        buttonAddBreakfast = v.findViewById(R.id.food_scale_button_breakfast);
        buttonAddLunch = v.findViewById(R.id.food_scale_button_lunch);
        buttonAddDinner = v.findViewById(R.id.food_scale_button_dinner);
        buttonAddSnacks = v.findViewById(R.id.food_scale_button_snack);
        titleButton = v.findViewById(R.id.food_scale_button_title);
    }

    /**
     * This function is responsible for converto gr in oz
     *
     * @param gr value in grams
     * @return value in ounces
     */
    private float covertGrToOz(float gr) {
        // 1 g is taken as 0.035274 oz, e.g. 28.35 g gives about 1.0 oz.
        return (float) (gr * 0.035274);
    }

    protected float getDimension(float dim) {
        // Converts density-independent pixels to pixels with the current display metrics, e.g. 24
        // dp at density 2.0 is 48 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dim, getResources().getDisplayMetrics());
    }

    /**
     * This function take screenshot and send intent to share it.
     */
    public void takeScreenShot() {

        Date date = new Date();

        DateFormat.format("yyyy-MM-dd_hh:mm:ss", date);

        try {
            // 90 dp, converted to pixels, is trimmed from the merged image height.
            int factorHeightWeightFragment = 90;
            // The image stacks the activity's weight fragment view above this fragment's result
            // layout.
            Bitmap mBitmap = getBitmapFromView(((FoodScaleActivity) getActivity()).fragmentWeight.getView(), relativeLayout, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, factorHeightWeightFragment, getResources().getDisplayMetrics()));

            // The file goes in the external storage root, named from Date.toString plus .jpg.
            String mPath = Environment.getExternalStorageDirectory().toString() + "/" + date + ".jpg";
            File imageFile = new File(mPath);
            FileOutputStream outputStream = new FileOutputStream(imageFile);
            int quality = 100;
            // The JPEG is written at full quality, and the stream is flushed and closed before the
            // share intent refers to the file.
            mBitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
            outputStream.flush();
            outputStream.close();
            Intent shareImage = new Intent();
            shareImage.setAction(Intent.ACTION_SEND);
            shareImage.setType("image/*");
            shareImage.putExtra(Intent.EXTRA_STREAM, Utility.uriFromFile(imageFile, context));
            startActivity(shareImage);

        } catch (Throwable e) {
            e.printStackTrace();
        }
        // The analytics event is sent after the try block, so it is logged even when writing or
        // sharing failed.
        Bundle parameters = new Bundle();
        parameters.putString("kFIRParameterContentType ", "NutritionFood");
        GoLifeApplication.sendFireBaseAnalyticsEvent("share", parameters);


    }

    /**
     * This function take a screenshot of two view and merge it in one view
     *
     * @param weightView View of weight fragment
     * @param graphView  View of the nutrition chart
     * @param cropHeight height removed from the merged image
     * @return Bitmap to share
     */
    public Bitmap getBitmapFromView(View weightView, View graphView, int cropHeight) {
        //get bitmap from view
        weightView.setDrawingCacheEnabled(true);
        // Copies are taken with createBitmap before the caches are disabled, because disabling the
        // drawing cache releases the cached bitmap.
        graphView.setDrawingCacheEnabled(true);
        Bitmap mergeBitmapWeight = Bitmap.createBitmap(weightView.getDrawingCache());
        Bitmap mergeBitmapGraph = Bitmap.createBitmap(graphView.getDrawingCache());
        weightView.setDrawingCacheEnabled(false);
        graphView.setDrawingCacheEnabled(false);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);

        //merge both view with a canvas
        Bitmap bitmap = Bitmap.createBitmap(
                mergeBitmapWeight.getWidth(),
                mergeBitmapWeight.getHeight() + mergeBitmapGraph.getHeight() - cropHeight + 30,
                Bitmap.Config.ARGB_8888);
        // The canvas takes the weight view's width; its height is the weight height plus the chart
        // height minus cropHeight plus 30 px. For example, with 90 dp at density 3.0 (270 px): 400
        // + 1000 - 270 + 30 = 1160 px.
        Canvas canvas = new Canvas(bitmap);

        canvas.drawBitmap(mergeBitmapWeight, new Matrix(), null);
        // The chart is drawn directly below the weight view; whatever falls beyond the canvas
        // height is clipped.
        canvas.drawBitmap(mergeBitmapGraph, 0f, mergeBitmapWeight.getHeight(), null);
        canvas.drawBitmap(mergeBitmapGraph, 0, mergeBitmapWeight.getHeight() + mergeBitmapGraph.getHeight() - cropHeight, null);
        paint.setColor(ContextCompat.getColor(context, R.color.colorGlobalGreen));
        paint.setTextSize(40);
        paint.setTextAlign(Paint.Align.CENTER);
        // The caption is centred horizontally, with its baseline at the crop line, in the global
        // green colour at 40 px.
        canvas.drawText(getString(R.string.text_power_by_go_life), mergeBitmapWeight.getWidth() / 2, mergeBitmapWeight.getHeight() + mergeBitmapGraph.getHeight() - cropHeight, paint);


        return bitmap;
    }

    /**
     * This function is responsible for opening the dialog custom where is explained the legend of nutrition results of food
     */
    private void openLegend() {
        Typeface fontRegular = Fonts.getRegularFont();

        LayoutInflater inflaterLayout = getActivity().getLayoutInflater();
        View view = inflaterLayout.inflate(R.layout.alert_dialog_legend_nutrition, null);
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        TextView carbsTitle = view.findViewById(R.id.food_scale_alert_dialog_name_carbs);
        TextView fatTitle = view.findViewById(R.id.food_scale_alert_dialog_name_fats);
        TextView proteinTitle = view.findViewById(R.id.food_scale_alert_dialog_name_proteins);
        TextView waterTitle = view.findViewById(R.id.food_scale_alert_dialog_name_water);
        TextView otherTitle = view.findViewById(R.id.food_scale_alert_dialog_name_others);
        carbsTitle.setTypeface(fontRegular);
        fatTitle.setTypeface(fontRegular);
        proteinTitle.setTypeface(fontRegular);
        otherTitle.setTypeface(fontRegular);
        waterTitle.setTypeface(fontRegular);
        String proteinValue;
        String fatValue;
        String carbValue;
        String waterValue;
        String otherValue;

        GHWDriverNutrionScales.WeightUnit weightUnit = FoodScaleActivity.NutritionScalesMeasurement.instance().getUnit();

        // Legend amounts use the stored per-portion grams with two decimals.
        proteinValue = String.format(Locale.getDefault(), "%.2f", totalProtein) + " " + getString(R.string.food_scale_unit_gr);
        fatValue = String.format(Locale.getDefault(), "%.2f", totalFat) + " " + getString(R.string.food_scale_unit_gr);
        carbValue = String.format(Locale.getDefault(), "%.2f", totalCarbohydrate) + " " + getString(R.string.food_scale_unit_gr);
        waterValue = String.format(Locale.getDefault(), "%.2f", this.waterValue) + " " + getString(R.string.food_scale_unit_gr);
        otherValue = String.format(Locale.getDefault(), "%.2f", this.otherValue) + " " + getString(R.string.food_scale_unit_gr);

        // Ounces with one decimal replace them when the locale is not metric or the scale unit is
        // ounces or pounds, e.g. 28.35 g shows as 1.0 oz.
        if (!UnitLocale.isMetric(null) || weightUnit == GHWDriverNutrionScales.WeightUnit.WeightUnitOunces || weightUnit == GHWDriverNutrionScales.WeightUnit.WeightUnitPounds) {
            proteinValue = String.format(Locale.getDefault(), "%.1f", covertGrToOz(totalProtein)) + " " + getString(R.string.food_scale_unit_oz);
            fatValue = String.format(Locale.getDefault(), "%.1f", covertGrToOz(totalFat)) + " " + getString(R.string.food_scale_unit_oz);
            carbValue = String.format(Locale.getDefault(), "%.1f", covertGrToOz(totalCarbohydrate)) + " " + getString(R.string.food_scale_unit_oz);
            waterValue = String.format(Locale.getDefault(), "%.1f", covertGrToOz(this.waterValue)) + " " + getString(R.string.food_scale_unit_oz);
            otherValue = String.format(Locale.getDefault(), "%.1f", covertGrToOz(this.otherValue)) + " " + getString(R.string.food_scale_unit_oz);
        }

        TextView valueCarbTitle = view.findViewById(R.id.food_scale_alert_dialog_carbs_value);
        valueCarbTitle.setText(carbValue);
        valueCarbTitle.setTypeface(fontRegular);

        TextView valueFatTitle = view.findViewById(R.id.food_scale_alert_dialog_fats_value);
        valueFatTitle.setText(fatValue);
        valueFatTitle.setTypeface(fontRegular);

        TextView valueProteinTitle = view.findViewById(R.id.food_scale_alert_dialog_proteins_value);
        valueProteinTitle.setText(proteinValue);
        valueProteinTitle.setTypeface(fontRegular);

        TextView valueWaterTitle = view.findViewById(R.id.food_scale_alert_dialog_water_value);
        valueWaterTitle.setText(waterValue);
        valueWaterTitle.setTypeface(fontRegular);

        TextView valueOtherTitle = view.findViewById(R.id.food_scale_alert_dialog_others_value);
        // A zero other value, which also covers a "<" source text, is shown as "< 1 " without a
        // unit.
        if (this.otherValue == 0)
            valueOtherTitle.setText("< 1 ");
        else
            valueOtherTitle.setText(otherValue);
        valueOtherTitle.setTypeface(fontRegular);

        // The dialog is not cancelable, so only OK closes it; the OK handler does nothing else.
        alertDialog.setView(view)
                .setTitle(getString(R.string.food_scale_legend))
                .setCancelable(false).setPositiveButton("OK", (dialog1, which) -> { });

        alertDialog.show();

    }


    /**
     * This function reads the proportional nutritional values and updates the calories title and the charts.
     */
    public void getValueProportional() {
        // Proportional values come from the activity as strings keyed by nutrient name.
        HashMap<String, String> fullResultArray = ((FoodScaleActivity) getActivity()).createHashMapProportional();


        //values containing "<" are treated as zero
        if (fullResultArray.get("totalProtein").contains("<")) {
            totalProtein = 0;
        } else
            totalProtein = Float.parseFloat(fullResultArray.get("totalProtein"));

        // Same rule as for protein: text containing "<" counts as zero, otherwise it is parsed as
        // a float, and a malformed value throws NumberFormatException.
        if (fullResultArray.get("totalCarbohydrates").contains("<"))
            totalCarbohydrate = 0;
        else
            totalCarbohydrate = Float.parseFloat(fullResultArray.get("totalCarbohydrates"));

        if (fullResultArray.get("totalFat").contains("<"))
            totalFat = 0;
        else
            totalFat = Float.parseFloat(fullResultArray.get("totalFat"));

        if (fullResultArray.get("water").contains("<"))
            waterValue = 0;
        else
            waterValue = Float.parseFloat(fullResultArray.get("water"));

        if (fullResultArray.get("other").contains("<"))
            otherValue = 0;
        else
            otherValue = Float.parseFloat(fullResultArray.get("other"));

        // Calories have no "<" check and are always parsed.
        float resultPropotionalCalories = Float.parseFloat(fullResultArray.get("calories"));
        String cal = String.valueOf(resultPropotionalCalories);
        cal = (0 != (resultPropotionalCalories / resultPropotionalCalories)) ? String.format(Locale.getDefault(), "%.2f", resultPropotionalCalories) : cal;

        caloriesFood = cal + " " + getString(R.string.food_scale_unit_kcal);
        // Posted to the main looper, so the title changes on a later turn of the UI thread.
        new Handler(Looper.getMainLooper()).post(() -> titleKcal.setText(caloriesFood));

        GHWDriverNutrionScales.WeightUnit weightUnit = FoodScaleActivity.NutritionScalesMeasurement.instance().getUnit();

        textToSetProtein = getString(R.string.food_scale_syntethic_result_protein).concat(String.format(Locale.getDefault(), "%.2f", totalProtein) + " " + getString(R.string.food_scale_unit_gr));
        textToSetFat = getString(R.string.food_scale_syntethic_result_fat).concat(String.format(Locale.getDefault(), "%.2f", totalFat) + " " + getString(R.string.food_scale_unit_gr));
        textToSetCarbohydrate = getString(R.string.food_scale_syntethic_result_carbohydrate).concat(String.format(Locale.getDefault(), "%.2f", totalCarbohydrate) + " " + getString(R.string.food_scale_unit_gr));
        textToSetWater = getString(R.string.food_scale_syntethic_result_water).concat(String.format(Locale.getDefault(), "%.2f", waterValue) + " " + getString(R.string.food_scale_unit_gr));
        textToSetOther = getString(R.string.food_scale_syntethic_result_other).concat(String.format(Locale.getDefault(), "%.2f", otherValue) + " " + getString(R.string.food_scale_unit_gr));

        // Same unit switch as in openLegend: ounces with one decimal for a non-metric locale or an
        // ounce or pound scale unit.
        if (!UnitLocale.isMetric(null) || weightUnit == GHWDriverNutrionScales.WeightUnit.WeightUnitOunces || weightUnit == GHWDriverNutrionScales.WeightUnit.WeightUnitPounds) {
            textToSetProtein = getString(R.string.food_scale_syntethic_result_protein).concat(String.format(Locale.getDefault(), "%.1f", covertGrToOz(totalProtein)) + " " + getString(R.string.food_scale_unit_oz));
            textToSetFat = getString(R.string.food_scale_syntethic_result_fat).concat(String.format(Locale.getDefault(), "%.1f", covertGrToOz(totalFat)) + " " + getString(R.string.food_scale_unit_oz));
            textToSetCarbohydrate = getString(R.string.food_scale_syntethic_result_carbohydrate).concat(String.format(Locale.getDefault(), "%.1f", covertGrToOz(totalCarbohydrate)) + " " + getString(R.string.food_scale_unit_oz));
            textToSetWater = getString(R.string.food_scale_syntethic_result_water).concat(String.format(Locale.getDefault(), "%.1f", covertGrToOz(waterValue)) + " " + getString(R.string.food_scale_unit_oz));
            textToSetOther = getString(R.string.food_scale_syntethic_result_other).concat(String.format(Locale.getDefault(), "%.1f", covertGrToOz(otherValue)) + " " + getString(R.string.food_scale_unit_oz));
        }

        // The five parsed values feed the charts; the labels built above are read from the fields
        // inside createArch.
        createArch(totalCarbohydrate, totalProtein, totalFat, waterValue, otherValue);
    }

    private void createArch(float totalCarbohdrate, float totalProtein, float totalFat, float totalWater, float totalOhter) {
        float widthArch;
        // Arc shares use only carbohydrate, fat and protein; water and other are split separately
        // for the wave.
        float total = totalCarbohdrate + totalFat + totalProtein;
        float carb = (totalCarbohdrate * 100.0f) / total;
        float fat = (totalFat * 100.0f) / total;
        float protein = (totalProtein * 100.0f) / total;

        float totalWaterOhter = totalWater + totalOhter;
        float water = (totalWater * 100.0f) / totalWaterOhter;
        float other = (totalOhter * 100.0f) / totalWaterOhter;

        // This is the vertical space between the bottom of the title and the top of the button
        // row; half of it serves both as the chart centre y and as the base for the radius.
        float widthAvailable = layoutButton.getY() - (titleKcal.getY() + titleKcal.getHeight());
        widthArch = widthAvailable / 2.0f;
        float xPoint = ((getResources().getDisplayMetrics().widthPixels) / 2);
        // The radius is half that space less 24 dp, capped at half the screen width less 24 dp so
        // the ring fits horizontally.
        float radius = widthArch - getDimension(24);

        if ((xPoint - getDimension(24)) < radius)
            radius = (xPoint - getDimension(24));

        // A segment is highlighted above its own share threshold: carbohydrate over 30 %, fat over
        // 15 %, protein over 20 %.
        boolean isHighLightCarb = carb > 30;
        boolean isHighLightFat = fat > 15;
        boolean isHighLightProtein = protein > 20;

        // The sweeps add up to 360 degrees. Example: 10 g carbohydrate, 5 g fat and 5 g protein
        // give 180, 90 and 90 degrees, and all three are highlighted (50 %, 25 %, 25 %).
        float valueCarbToDraw = (360 * totalCarbohdrate) / total;
        float valueProteinToDraw = (360 * totalProtein) / total;
        float valueFatToDraw = (360 * totalFat) / total;
        // Carbohydrate is centred on -270 degrees; fat starts one fat sweep before carbohydrate,
        // and protein one protein sweep before fat, so the arcs join without gaps. With the
        // example, the starts are -360, -450 and -540.
        float startOffsetCarb = -270f - (valueCarbToDraw / 2.0f);
        float startOffsetFat = (-270f - (valueCarbToDraw / 2.0f)) - valueFatToDraw;
        float startOffsetProtein = ((-270f - (valueCarbToDraw / 2.0f)) - valueFatToDraw) - valueProteinToDraw;

        ArchView archView = archViewCarbohydrate = new ArchView(context, xPoint, (widthAvailable / 2.0f), radius, valueCarbToDraw, startOffsetCarb, ContextCompat.getColor(context, R.color.colorCarbohydrate), textToSetCarbohydrate, isHighLightCarb);
        layoutCenter.addView(archView);

        ArchView archViewFat = new ArchView(context, xPoint, (widthAvailable / 2.0f), radius, valueFatToDraw, startOffsetFat, ContextCompat.getColor(context, R.color.colorFat), textToSetFat, isHighLightFat);
        layoutCenter.addView(archViewFat);


        ArchView archViewProtein = new ArchView(context, xPoint, widthAvailable / 2.0f, radius, valueProteinToDraw, startOffsetProtein, ContextCompat.getColor(context, R.color.colorProtein), textToSetProtein, isHighLightProtein);
        layoutCenter.addView(archViewProtein);

        // The wave sits inside the ring, with its radius reduced by a further 58 dp (50 plus 8).
        radius = radius - (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics())) - getDimension(8);

        // Water and other are passed as percentages of their sum, e.g. 80 g water and 20 g other
        // give 80 and 20.
        WaveView waterView = new WaveView(context, radius, xPoint, widthAvailable / 2.0f, water, other, textToSetWater, textToSetOther);
        layoutCenter.addView(waterView);
    }

    private String formatWeight(float weightInKg, GHWDriverNutrionScales.WeightUnit selectedUnit) {
        // Example for 0.5 kg: 500 g is about 17.637 oz; the floor of 17.637 / 16 is 1 lb, leaving
        // about 1.637 oz.
        float grams = weightInKg * 1000;
        float ounces = (float) (grams * 0.035274);
        double pounds = Math.floor(ounces / 16);
        float remainingOunces = (float) (ounces - (16.0 * pounds));
        // Milk volume divides grams by 1.030, e.g. 1030 g gives 1000.
        float milliLiters = (float) (grams / (1.030));
        // Zero or negative weights, and unknown unit literals, return null.
        if (weightInKg > 0) {
            // Gram units show kilograms with three decimals from 1 kg up, otherwise whole grams:
            // 1.5 gives "1.500 " and 0.25 gives "250 ". Each non-null result ends with a space for
            // the unit word that createMessage appends.
            if (selectedUnit.literal.contains("gr"))
                return String.format(Locale.getDefault(), (weightInKg >= 1) ? "%.3f " : "%.0f ", (weightInKg >= 1) ? weightInKg : grams);
            else if (selectedUnit.literal.contains("lbs")) {
                // Pound units give, for example, "1 lb 1.6 oz " for 0.5 kg.
                return String.format(Locale.getDefault(), "%.0f lb %.1f oz ", pounds, remainingOunces);
            } else if (selectedUnit.literal.contains("mlMilk")) {
                // Tested before the plain "ml" branch, because "mlMilk" also contains "ml".
                return String.format(Locale.getDefault(), "%.0f ", milliLiters);
            } else if (selectedUnit.literal.contains("ml")) {
                // Plain ml shows the gram figure unchanged as millilitres.
                return String.format(Locale.getDefault(), "%.0f ", grams);
            } else if (selectedUnit.literal.contains("oun")) {
                // The ounce unit shows total ounces with one decimal, e.g. 17.6 for 0.5 kg.
                return String.format(Locale.getDefault(), "%.1f ", ounces);
            } else
                return null;
        } else {
            return null;
        }
    }

}
