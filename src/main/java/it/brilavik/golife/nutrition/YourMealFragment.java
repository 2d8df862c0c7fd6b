/*
 * Shows what was eaten in one meal, or in the whole day, for a given date: carbohydrate, protein
 * and fat rings, an energy bar, the dishes logged for that meal and the favourite dishes for it.
 * onCreate reads the meal number and date from the arguments, subscribes to a shared
 * PublishSubject and loads the day and meal totals from the database. onCreateView binds the views
 * and builds the ring series, and onResume fills both dish lists and, after a short delay, draws
 * the meal values. Each database access opens the adapter, reads or writes, then closes it again.
 * Deleting a dish or changing a favourite pushes true into the subject, whose subscriber
 * refreshData rebuilds lists and values; adding a favourite to the meal calls refreshData
 * directly. setValue turns either the day goals or the per-meal bounds from setMaxValueEaten into
 * ring percentages, goal labels and a bar width.
 */
package it.brilavik.golife.nutrition;

import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.hookedonplay.decoviewlib.DecoView;
import com.hookedonplay.decoviewlib.charts.SeriesItem;

import database.DatabaseAdapter;
import database.DayData;

import it.brilavik.golife.Fonts;
import it.brilavik.golife.R;
import it.brilavik.golife.clientbackend.ApiClientBackEnd;
import it.brilavik.golife.clientbackend.ApiInterfaceBackEnd;
import it.brilavik.golife.clientbackend.Dish;
import it.brilavik.golife.clientbackend.HandlerToken;
import it.brilavik.golife.clientbackend.Nutrition;
import it.brilavik.golife.clientbackend.NutritionalContext;
import it.brilavik.golife.main.ResizeWidthAnimation;
import it.brilavik.golife.menu.NutritionGoal;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.joda.time.LocalDate;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rx.Subscription;
import rx.subjects.PublishSubject;

import timber.log.Timber;

/**
 * Expects to be hosted by YourMealActivity whenever it is created without a subject, because
 * onCreate then casts the activity to read its refreshData subject.
 */
public class YourMealFragment extends Fragment
{

    private static final String TAG = "YourMealFragment";

    private TextView iconNutrition, iconFavourite, titleFavouriteDishes, titleYourMeal;
    private TextView iconCarbohydrate, iconProtein, iconFat;
    private TextView titleCarbohydrate, titleProtein, titleFat, textValueCarbohydrate, textValueProtein, textValueFat;
    private TextView textGoalCarbohydrate, textGoalProtein, textGoalFat;
    private TextView titleEnergy, textValueEnergy, textEndEnergy, textStarEnergy;
    private RadioButton buttonMeal, buttonToday;
    private RadioGroup radioGroup;
    private Button buttonAddedDish;
    private LinearLayout layoutDishMeal, layoutDishFavourite, layoutProgressEnergy, layoutBackgroundEnergy, layoutTitleFavDish;
    private DecoView decoViewCarbohydrate, decoViewProtein, decoViewFat;
    private ConstraintLayout constraintLayout;
    /**
     * Record which radio button was picked last; the radio listener and refreshData write them.
     */
    private boolean isToday= false, isMeal;
    /**
     * Protein, fat, carbohydrate and calorie totals for this meal and for the whole day, rebuilt
     * from the database on every setValue and sent with each dish-detail request as the
     * nutritional context.
     */
    private Nutrition mealNutritionRecap, todayNutritionRecap;

    /**
     * Indexes returned by DecoView.addSeries for the green progress series, needed by moveTo to
     * animate the right series; valueGoalEnergy is the figure printed at the right end of the
     * energy bar.
     */
    private int mSeries1Index, mSeries2Index, mSeries3Index, valueGoalEnergy;
    /**
     * Meal number from the arguments; 1 to 4 pick breakfast, lunch, dinner and snack in
     * setNameMeal and setMaxValueEaten, and any other value matches no case in either switch.
     */
    int mealChoose;
    /**
     * Lower and upper bounds for the current meal written by setMaxValueEaten; setValueDecoView
     * then replaces the carbohydrate, protein and fat bounds with their getProportional values, so
     * after one meal draw they hold converted figures until the next setMaxValueEaten. The
     * valueGoal fields hold the goal printed under each ring.
     */
    private float  valueGoalCarbohydrate, valueGoalProtein, valueGoalFat, maxTotalFat, minTotalFat, minTotalProtein, maxTotalProtein,
            minTotalCarbohydrate, maxTotalCarbohydrate, minTotalEnergy, maxTotalEnergy;
    /**
     * Day being shown; used to open DayData and handed on to the search and detail fragments.
     */
    Date date;
    /**
     * Marker line added to the energy bar when the value passes its goal, kept so the next
     * setProgressLayout can remove it before adding another.
     */
    DrawLine drawLine = null;

    View rootview;
    /**
     * Opened for the chosen date; its serial keys every history and totals query made here.
     */
    DayData dayData = null;
    DatabaseAdapter databaseAdapter;
    SeriesItem seriesDecoView1, seriesDecoView2, seriesDecoView3;
    Context context;
    /**
     * Maps read from the adapter with the keys "protein", "fat", "carb" and "calories";
     * resultNutritionInfo is refilled by the plus button of a favourite.
     */
    HashMap<String, Integer> valuesOfMeal, valuesOfDay, resultNutritionInfo;
    List<NutritionHistoryRow> nutritionHistory;
    List<FavouriteRow> favouriteList;
    ResizeWidthAnimation resize;
    NutritionGoal nutritionGoal;
    /**
     * Subject shared with the search and detail fragments; a true pushed by any of them runs
     * refreshData here.
     */
    PublishSubject<Boolean> isRefresh;
    /**
     * Released in onDestroy so pushes made after that no longer reach this fragment.
     */
    Subscription refreshSubscription;
    /**
     * Locale number format capped at one decimal digit, so 12.345 is shown as 12.3 in an English
     * locale.
     */
    NumberFormat formatter;
    private String unit, unitKcal;
    private ApiInterfaceBackEnd apiClientBackendInterface;

    /**
     * Meal number and date go into the arguments, which the framework keeps when it recreates the
     * fragment; the subject is only set on the field and is not stored in the Bundle, so after
     * recreation it is null and onCreate falls back to the activity's subject.
     */
    public static YourMealFragment newInstance(int mealChoose, PublishSubject<Boolean> isRefresh, Date date){
        YourMealFragment yourMealFragment = new YourMealFragment();
        Bundle args = new Bundle();
        args.putInt("mealChoose", mealChoose);
        yourMealFragment.isRefresh = isRefresh;
        args.putSerializable("date", date);
        yourMealFragment.setArguments(args);

        return yourMealFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mealChoose = getArguments().getInt("mealChoose");
        date = (Date) getArguments().getSerializable("date");
        if (isRefresh == null) isRefresh = ((YourMealActivity) getActivity()).refreshData;
        // Each value pushed into the subject runs refreshData on the thread that pushed it; every
        // push shown in this class comes from a UI listener.
        refreshSubscription = isRefresh.subscribe(this::refreshData);
        unit = getString(R.string.food_scale_unit_gr);
        unitKcal = getString(R.string.food_scale_unit_kcal);
        // The application context is used for inflating rows, colors and toasts, and outlives this
        // fragment.
        context = getActivity().getApplicationContext();
        databaseAdapter = new DatabaseAdapter(context);
        resultNutritionInfo = new HashMap<>();
        valuesOfMeal = new HashMap<>();
        valuesOfDay = new HashMap<>();
        formatter = NumberFormat.getInstance();
        formatter.setMaximumFractionDigits(1);

        nutritionGoal = new NutritionGoal();
        apiClientBackendInterface = ApiClientBackEnd.getClient().create(ApiInterfaceBackEnd.class);
        // Opened with the flag true here and with false in refreshData.
        dayData = DayData.openDay(date, context,true);
        nutritionHistory = new ArrayList<>();
        favouriteList = new ArrayList<>();

        // Both totals are read in one open and close of the adapter.
        databaseAdapter.open();
        valuesOfMeal = databaseAdapter.getValueOfMeal(dayData.getSerial(), mealChoose);
        valuesOfDay = databaseAdapter.getValueOfDay(dayData.getSerial());
        databaseAdapter.close();

        // All four keys must be present in each map, since each Integer is unboxed to build the
        // Nutrition; the constructor takes protein, fat, carbohydrate and then calories, which is
        // widened to float by the multiplication by 1.0f.
        mealNutritionRecap = new Nutrition(Long.valueOf(valuesOfMeal.get("protein")),Long.valueOf(valuesOfMeal.get("fat")), Long.valueOf(valuesOfMeal.get("carb")),Float.valueOf(valuesOfMeal.get("calories")*1.0f));

        todayNutritionRecap = new Nutrition(Long.valueOf(valuesOfDay.get("protein")),Long.valueOf(valuesOfDay.get("fat")), Long.valueOf(valuesOfDay.get("carb")),Float.valueOf(valuesOfDay.get("calories")*1.0f));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.fragment_your_meal, container, false);

        // Fonts must be initialised before setFonts and the row builders ask for typefaces.
        Fonts.init(getResources());
        getViewReferences(rootview);
        setFonts();
        setListener();
        setDecoView();
        setSeriesDecoView();
        setNameMeal(mealChoose);
        // Raised so the header block and the add-dish button stay above sibling views in the
        // shared parent.
        constraintLayout.bringToFront();
        buttonAddedDish.bringToFront();

        return rootview;
    }

    @Override
    public void onResume() {
        super.onResume();
        nutritionHistory.clear();
        favouriteList.clear();
        layoutDishFavourite.removeAllViewsInLayout();
        layoutDishMeal.removeAllViewsInLayout();
        nutritionHistory = YourMealFragment.this.getNutritionHistory(dayData.getSerial(), mealChoose);
        favouriteList = YourMealFragment.this.getFavouriteList();
        YourMealFragment.this.setLayoutDishHistory(nutritionHistory);
        YourMealFragment.this.setLayoutDishFavourite(favouriteList);
        // setProgressLayout reads getWidth() of the energy views, which stays 0 until the first
        // layout pass; the 150 ms delay gives that pass time to run before the meal values are
        // drawn.
        new Handler(Looper.getMainLooper()).postDelayed(() -> YourMealFragment.this.setValue(false), 150);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, windowInsets) -> {
            // Consuma gli inset per il padding sul layout
            Insets systemBars = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), systemBars.bottom);

            return WindowInsetsCompat.CONSUMED;
        });
    }

    /**
     * Puts the same localized meal name on the meal radio button and the title; a number outside 1
     * to 4 leaves both texts as inflated.
     */
    private void setNameMeal(int chooseMeal)
    {
        switch (chooseMeal)
        {
            case 1:
                buttonMeal.setText(getString(R.string.choose_meal_breakfast));
                titleYourMeal.setText(getString(R.string.choose_meal_breakfast));
                break;
            case 2:
                buttonMeal.setText(getString(R.string.choose_meal_lunch));
                titleYourMeal.setText(getString(R.string.choose_meal_lunch));
                break;
            case 3:
                buttonMeal.setText(getString(R.string.choose_meal_dinner));
                titleYourMeal.setText(getString(R.string.choose_meal_dinner));
                break;
            case 4:
                buttonMeal.setText(getString(R.string.choose_meal_snack));
                titleYourMeal.setText(getString(R.string.choose_meal_snack));
                break;
        }
    }

    /**
     * Must run before any method that touches the view fields, since every one of them is null
     * until this assigns it.
     */
    public void getViewReferences(View view)
    {
        iconNutrition = (TextView) view.findViewById(R.id.your_meal_activity_icon_nutrition);
        iconFavourite = (TextView) view.findViewById(R.id.your_meal_activity_icon_favourite_dish);
        titleFavouriteDishes = (TextView) view.findViewById(R.id.your_meal_activity_title_favourite);
        titleYourMeal = (TextView) view.findViewById(R.id.your_meal_activity_title);
        layoutDishMeal = (LinearLayout) view.findViewById(R.id.your_meal_layout_dish_meal);
        layoutDishFavourite = (LinearLayout) view.findViewById(R.id.your_meal_layout_dish_favourite);
        layoutProgressEnergy = (LinearLayout) view.findViewById(R.id.your_meal_activity_energy_progress);
        layoutBackgroundEnergy = (LinearLayout) view.findViewById(R.id.your_meal_activity_energy_ll);
        layoutTitleFavDish = (LinearLayout) view.findViewById(R.id.your_meal_activity_title_fav_dish);
        decoViewCarbohydrate = (DecoView) view.findViewById(R.id.decoViewCarb);
        decoViewProtein = (DecoView) view.findViewById(R.id.decoViewProtein);
        decoViewFat = (DecoView) view.findViewById(R.id.decoViewFat);
        iconCarbohydrate = (TextView) view.findViewById(R.id.your_meal_activity_icon_carb);
        iconProtein = (TextView) view.findViewById(R.id.your_meal_activity_icon_protein);
        iconFat = (TextView) view.findViewById(R.id.your_meal_activity_icon_fat);
        titleCarbohydrate = (TextView) view.findViewById(R.id.your_meal_activity_title_carb);
        titleProtein = (TextView) view.findViewById(R.id.your_meal_activity_title_protein);
        titleFat = (TextView) view.findViewById(R.id.your_meal_activity_title_fat);
        titleEnergy = (TextView) view.findViewById(R.id.your_meal_activity_text_energy);
        textValueEnergy = (TextView) view.findViewById(R.id.your_meal_activity_value_energy);
        radioGroup = (RadioGroup) view.findViewById(R.id.your_meal_activity_radiogroup);
        buttonMeal = (RadioButton) view.findViewById(R.id.your_meal_activity_meal_text);
        buttonToday = (RadioButton) view.findViewById(R.id.your_meal_activity_today_text);
        textValueCarbohydrate = (TextView) view.findViewById(R.id.your_meal_activity_carb_text_value);
        textGoalCarbohydrate = (TextView) view.findViewById(R.id.your_meal_activity_carb_text_goal);
        textValueProtein = (TextView) view.findViewById(R.id.your_meal_activity_protein_text_value);
        textGoalProtein = (TextView) view.findViewById(R.id.your_meal_activity_protein_text_goal);
        textValueFat = (TextView) view.findViewById(R.id.your_meal_activity_fat_text_value);
        textGoalFat = (TextView) view.findViewById(R.id.your_meal_activity_fat_text_goal);
        buttonAddedDish = (Button) view.findViewById(R.id.your_meal_activity_button_added_dish);
        textEndEnergy = (TextView) view.findViewById(R.id.your_meal_activity_end_energy);
        textStarEnergy = (TextView) view.findViewById(R.id.your_meal_activity_start_energy);
        constraintLayout = (ConstraintLayout) view.findViewById(R.id.constraint_layout_your_meal_fragment);
    }

    /**
     * Uses the typefaces prepared by Fonts.init in onCreateView; the icon font is applied to the
     * icon views and the add button, the bold font to titles, values and goals.
     */
    private void setFonts()
    {
        Typeface boldfont = Fonts.getBoldFont();
        Typeface iconicFont = Fonts.getIconicFont();
        iconNutrition.setTypeface(iconicFont);
        iconFavourite.setTypeface(iconicFont);
        iconFat.setTypeface(iconicFont);
        iconProtein.setTypeface(iconicFont);
        iconCarbohydrate.setTypeface(iconicFont);
        buttonAddedDish.setTypeface(iconicFont);

        titleYourMeal.setTypeface(boldfont);
        titleFavouriteDishes.setTypeface(boldfont);
        titleFat.setTypeface(boldfont);
        titleCarbohydrate.setTypeface(boldfont);
        titleProtein.setTypeface(boldfont);
        titleEnergy.setTypeface(boldfont);
        textValueEnergy.setTypeface(boldfont);
        textValueFat.setTypeface(boldfont);
        textValueCarbohydrate.setTypeface(boldfont);
        textValueProtein.setTypeface(boldfont);

        textGoalCarbohydrate.setTypeface(boldfont);
        textGoalProtein.setTypeface(boldfont);
        textGoalFat.setTypeface(boldfont);
        textEndEnergy.setTypeface(boldfont);
        textStarEnergy.setTypeface(boldfont);
    }

    /**
     * Any checked id other than the meal button counts as the today view; checking a button from
     * code, as setValue does, also fires this listener.
     */
    private void setListener()
    {
        radioGroup.setOnCheckedChangeListener((group, checkedId) ->
        {
            if (checkedId == buttonMeal.getId())
            {
                isToday = false;
                isMeal = true;
                setValue(false);

            } else
            {
                isToday = true;
                isMeal = false;
                setValue(true);
            }

        });
        // Adds the dish search screen over the activity's fragment container and puts it on the
        // back stack, so Back returns here and onResume rebuilds the lists.
        buttonAddedDish.setOnClickListener(v -> {
            getActivity().getFragmentManager().beginTransaction().
                    add(R.id.your_meal_activity_layout_fragment, SearchDishFragment.newInstance(mealChoose,isRefresh, date)).addToBackStack("MealFragmentFood").commit();
            Timber.d("searchFood added");
        });
    }

    /**
     * Rows of the history for the given day serial and meal, read inside one open and close of the
     * adapter.
     */
    private List<NutritionHistoryRow> getNutritionHistory(int serialDay, int shortMeal)
    {
        databaseAdapter.open();
        List<NutritionHistoryRow> list = databaseAdapter.getNutritionHistory(serialDay, shortMeal);
        databaseAdapter.close();
        return list;
    }

    /**
     * Favourite dishes stored for the current meal.
     */
    private List<FavouriteRow> getFavouriteList()
    {
        databaseAdapter.open();
        List<FavouriteRow> list = databaseAdapter.getFavoriteDish(mealChoose);
        databaseAdapter.close();
        return list;
    }

    /**
     * Builds one row per logged dish with name, weight, calories and a favourite toggle, or a
     * single "no dish" row when the list is empty; rows are inflated with a null parent, so layout
     * parameters on the row's root are not applied.
     */
    private void setLayoutDishHistory(List<NutritionHistoryRow> list)
    {
        Typeface boldFont = Fonts.getBoldFont();
        Typeface iconicFont = Fonts.getIconicFont();
        Typeface mediumFont = Fonts.getMediumFont();
        if(list.size() > 0){
            for (int i = 0; i < list.size(); i++)
            {
                NutritionHistoryRow item = list.get(i);

                View child = LayoutInflater.from(context).inflate(R.layout.your_meal_dish_meal, null);
                TextView textDishMealName = (TextView) child.findViewById(R.id.your_meal_dish_name);
                TextView textDishMealWeight = (TextView) child.findViewById(R.id.your_meal_dish_weight);
                TextView textDishMealFavourite = (TextView) child.findViewById(R.id.your_meal_dish_is_favorite);
                TextView textDishMealCalories = (TextView) child.findViewById(R.id.your_meal_dish_calories);

                textDishMealName.setTypeface(boldFont);
                textDishMealCalories.setTypeface(boldFont);
                textDishMealFavourite.setTypeface(iconicFont);
                textDishMealWeight.setTypeface(mediumFont);

                // A favourite shows the toggle in red; any other row keeps the color from the
                // layout.
                if (item.isFavourite)
                {
                    textDishMealFavourite.setTextColor(ContextCompat.getColor(context, R.color.colorGlobalRed));
                }
                // Rows with isEnable false get no favourite toggle at all.
                if(!item.isEnable){
                    textDishMealFavourite.setVisibility(View.GONE);
                }

                // Flips the row's own favourite flag so the next click goes the other way; removal
                // uses the favourite id and insertion uses the history id, and either change ends
                // with a push that rebuilds the whole screen.
                textDishMealFavourite.setOnClickListener((clickView) ->
                {
                    if (item.isFavourite)
                    {
                        // The color change is posted to the main looper, so it runs after this
                        // click handler, which is already on the main thread, has finished.
                        new Handler(Looper.getMainLooper()).post(() ->
                        {
                            textDishMealFavourite.setTextColor(ContextCompat.getColor(context, R.color.colorToolbarTextGrey));
                        });

                        item.setFavourite(false);
                        databaseAdapter.open();
                        databaseAdapter.deleteFavouriteDishes(item.getIdFavourite());
                        databaseAdapter.close();

                    }
                    else
                    {
                        new Handler(Looper.getMainLooper()).post(() ->
                        {
                            textDishMealFavourite.setTextColor(ContextCompat.getColor(context, R.color.colorGlobalRed));
                        });

                        item.setFavourite(true);
                        databaseAdapter.open();
                        databaseAdapter.insertFavouriteDishes(item.getId());
                        databaseAdapter.close();
                    }
                    isRefresh.onNext(true);
                });

                textDishMealName.setText(item.getName());
                // Weight uses one decimal digit and the row's own unit, while calories are printed
                // as stored followed by the kcal string.
                textDishMealWeight.setText(formatter.format(item.getWeight()).concat(" ").concat(item.getUnit()));
                textDishMealCalories.setText(String.valueOf(item.getCalories()).concat(" ").concat(getString(R.string.food_scale_unit_kcal)));
                // Long press asks for confirmation in a dialog that only its buttons can close;
                // yes removes the dish from the history, no does nothing.
                child.setOnLongClickListener(new View.OnLongClickListener()
                {
                    @Override
                    public boolean onLongClick(View v)
                    {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                        alertDialog.setTitle(getString(R.string.app_name))
                                .setMessage(getString(R.string.alert_dialog_delete_dish))
                                .setCancelable(false)
                                .setPositiveButton(getString(R.string.core_ask_to_delete_device_yes), new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {

                                        // The day's stored totals are updated only after the dish
                                        // row has been deleted, and the push afterwards redraws
                                        // lists and values.
                                        databaseAdapter.open();
                                        HashMap<String, Integer> result = databaseAdapter.getNutrionInfoFromHistory(item.getId());

                                        result.get("calories");
                                        result.get("carb");
                                        result.get("protein");
                                        result.get("fat");
                                        databaseAdapter.deleteHistoryDish(item.getId());
                                        databaseAdapter.updateNutritionValuesOfDay(dayData.getSerial());
                                        databaseAdapter.close();
                                        isRefresh.onNext(true);
                                    }
                                })
                                .setNegativeButton(getString(R.string.core_ask_to_delete_device_no), new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                    }
                                });
                        alertDialog.show();
                        return true;
                    }
                });
                layoutDishMeal.addView(child);
            }
        }
        else{
            // Placeholder shown when the meal has no logged dishes.
            View child = LayoutInflater.from(context).inflate(R.layout.dish_no_found, null);
            TextView textNoFound = (TextView) child.findViewById(R.id.no_dish_found_text);
            textNoFound.setTypeface(boldFont);
            layoutDishMeal.addView(child);
        }
    }

    /**
     * Builds one row per favourite with a plus button that logs it into this meal, a click that
     * opens its detail and a long press that removes it; with no favourites the section title is
     * hidden.
     */
    private void setLayoutDishFavourite(List<FavouriteRow> list)
    {
        Typeface boldFont = Fonts.getBoldFont();
        Typeface iconicFont = Fonts.getIconicFont();
        Typeface mediumFont = Fonts.getMediumFont();
        if(list.size() > 0){
            for (int i = 0; i < list.size(); i++)
            {
                FavouriteRow favouriteRow = list.get(i);
                // The title is made visible for each row, which matters when a refresh follows a
                // state where the list was empty and the title had been hidden.
                layoutTitleFavDish.setVisibility(View.VISIBLE);
                View child = LayoutInflater.from(context).inflate(R.layout.your_meal_favourite_dish, null);
                TextView textDishMealName = (TextView) child.findViewById(R.id.your_meal_favourite_name);
                TextView textDishMealNumberServing = (TextView) child.findViewById(R.id.your_meal_fovourite_serving);
                TextView textDishMealCalories = (TextView) child.findViewById(R.id.your_meal_favourite_calories);
                TextView textDishMealPlus = (TextView) child.findViewById(R.id.your_meal_favourite_plus);
                TextView textDishMealDetail = (TextView) child.findViewById(R.id.your_meal_favourite_icon_detail);
                LinearLayout linearLayout = (LinearLayout) child.findViewById(R.id.your_meal_favourite_ll);
                textDishMealName.setTypeface(boldFont);
                textDishMealCalories.setTypeface(mediumFont);
                textDishMealPlus.setTypeface(iconicFont);
                textDishMealNumberServing.setTypeface(mediumFont);
                textDishMealDetail.setTypeface(iconicFont);

                textDishMealName.setText(favouriteRow.getName());
                // Favourite weight is always shown in grams, unlike history rows, which use their
                // own unit.
                textDishMealNumberServing.setText(formatter.format(favouriteRow.getWeight()).concat(" ").concat(getString(R.string.food_scale_unit_gr)));
                textDishMealCalories.setText(String.valueOf(favouriteRow.getCalories()).concat(" ").concat(getString(R.string.food_scale_unit_kcal)));
                // A disabled favourite hides its detail icon, and the row click below also does
                // nothing for it.
                if(!favouriteRow.isEnable){
                    textDishMealDetail.setVisibility(View.GONE);
                }
                int favouriteId = favouriteRow.getId();
                int dishId = favouriteRow.getIdDish();
                // Capitalises the first letter and lower-cases the rest of the trimmed name, so "
                // pASTA al Forno" becomes "Pasta al forno"; an empty or blank name makes
                // substring(0,1) throw StringIndexOutOfBoundsException.
                String name = favouriteRow.getName().trim().substring(0,1).toUpperCase() + favouriteRow.getName().trim().substring(1).toLowerCase();
                // A stored meal id of 0 means the favourite is tied to no meal yet; the plus
                // button then writes the current meal onto it before logging.
                int favouriteDishMeal = favouriteRow.getIdMeal();
                // The local LocalDate named date shadows the field, so the new history row is
                // stamped with the device's current day in ISO year-month-day form while being
                // filed under the serial of the day shown.
                textDishMealPlus.setOnClickListener(v ->
                {
                    if(favouriteDishMeal == 0){
                        databaseAdapter.open();
                        databaseAdapter.updateFavouriteMeal(favouriteId, mealChoose);
                        databaseAdapter.close();
                    }
                    resultNutritionInfo.clear();
                    LocalDate date = new LocalDate();
                    databaseAdapter.open();
                    databaseAdapter.insertDishInHistoryFromFavourite(favouriteId, mealChoose, dayData.getSerial(), date.toString());
                    resultNutritionInfo = databaseAdapter.getNutritionInfo(favouriteId);
                    resultNutritionInfo.get("calories");
                    resultNutritionInfo.get("carb");
                    resultNutritionInfo.get("protein");
                    resultNutritionInfo.get("fat");
                    databaseAdapter.updateNutritionValuesOfDay(dayData.getSerial());
                    databaseAdapter.close();

                    // Called directly rather than through the subject, so only this fragment
                    // redraws for this change.
                    refreshData(true);
                });
                // One-element arrays let the lambdas and anonymous classes below write these
                // values; delete becomes true once this favourite is removed, which blocks opening
                // its detail from the same row.
                final Dish[] dish = {null};
                final boolean[] delete = {false};
                // Opens the dish detail only for an enabled, not yet deleted favourite; the
                // request carries the dish id with the day and meal totals, and without a stored
                // token it clears the token and calls the backend through HandlerToken instead of
                // asking for the detail.
                linearLayout.setOnClickListener(v -> {
                    if(favouriteRow.isEnable) {
                        if(!delete[0]){
                            if (HandlerToken.instance().doesTokenExist()) {
                                NutritionalContext nutritionalContext = new NutritionalContext(dishId, todayNutritionRecap, mealNutritionRecap);
                                apiClientBackendInterface.getDishDetail(getString(R.string.language_backend), nutritionalContext).enqueue(new Callback<Dish>() {
                                    @Override
                                    public void onResponse(Call<Dish> call, Response<Dish> response) {
                                        // The response may arrive after the fragment has been
                                        // detached; with no activity there is nowhere to add the
                                        // next fragment, so the reply is dropped.
                                        if (getActivity() == null) return;
                                        // 200 opens the detail fragment with the received dish;
                                        // 403 drops the token, asks HandlerToken to call the
                                        // backend again and shows a no-connection toast; any other
                                        // code and any failure are ignored.
                                        if (response.code() == 200) {
                                            dish[0] = response.body();
                                            getActivity().getFragmentManager().beginTransaction().
                                                    add(R.id.your_meal_activity_layout_fragment, DetailDishChooseFragment.newInstance(isRefresh, mealChoose, dishId, dish[0], date, name)).addToBackStack("MealFragmentFood").commit();
                                        } else if (response.code() == 403) {
                                            HandlerToken.instance().removeToken();
                                            HandlerToken.instance().callBackEnd(getActivity(), subscription -> {}, null);
                                            Toast.makeText(context, getString(R.string.food_scale_msg_no_connect), Toast.LENGTH_SHORT).show();
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<Dish> call, Throwable t) {

                                    }
                                });
                            }
                            else {
                                HandlerToken.instance().removeToken();
                                HandlerToken.instance().callBackEnd(getActivity(), subscription -> {}, null);
                            }
                        }
                    }
                });
                // Long press asks for confirmation before removing the favourite; yes also sets
                // the delete flag, then pushes a refresh.
                linearLayout.setOnLongClickListener(new View.OnLongClickListener()
                {
                    @Override
                    public boolean onLongClick(View v)
                    {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                        alertDialog.setTitle(getString(R.string.app_name))
                                .setMessage(getString(R.string.alert_dialog_delete_dish_favourite))
                                .setCancelable(false)
                                .setPositiveButton(getString(R.string.core_ask_to_delete_device_yes), new DialogInterface.OnClickListener()
                                {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        delete[0] = true;
                                        databaseAdapter.open();
                                        databaseAdapter.deleteFavouriteDishes(favouriteRow.getId());
                                        databaseAdapter.close();
                                        isRefresh.onNext(true);
                                    }
                                })
                                .setNegativeButton(getString(R.string.core_ask_to_delete_device_no), new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                    }
                                });
                        alertDialog.show();
                        return true;
                    }
                });
                layoutDishFavourite.addView(child);
            }
        }
        else{
            layoutTitleFavDish.setVisibility(View.GONE);
        }
    }

    /**
     * Adds a white series to each ring whose range is 0 to 100 and whose start value is 100, so it
     * fills the whole ring behind the green progress series added later.
     */
    private void setDecoView()
    {
        SeriesItem seriesItem = new SeriesItem.Builder(ContextCompat.getColor(context, R.color.white))
                .setRange(0, 100, 100)
                .setCapRounded(false)
                .setLineWidth(30f)
                .build();
        decoViewCarbohydrate.addSeries(seriesItem);

        SeriesItem seriesItem2 = new SeriesItem.Builder(ContextCompat.getColor(context, R.color.white))
                .setRange(0, 100, 100)
                .setCapRounded(false)
                .setLineWidth(30f)
                .build();
        decoViewProtein.addSeries(seriesItem2);

        SeriesItem seriesItem3 = new SeriesItem.Builder(ContextCompat.getColor(context, R.color.white))
                .setRange(0, 100, 100)
                .setCapRounded(false)
                .setLineWidth(30f)
                .build();
        decoViewFat.addSeries(seriesItem3);
    }

    /**
     * Computes the lower and upper energy and macro bounds for one meal. Each meal's share of the
     * daily calorie goal is 35, 40, 50 or 6 percent; the eaten kcal of the other meals are
     * subtracted from the sum of the shares. With a goal of 2000, shares are 700, 800, 1000 and
     * 120, total 2620; if lunch holds 900 and the rest 0, meal 1 leaves 2620 - 900 = 1720.
     */
    private void setMaxValueEaten(int meal){
        long kcalGoalMine = dayData.getEatenCalorieGoal();
        long carbGoalMine = dayData.getEatenCarbohydrateGoal();
        long proteinGoalMine = dayData.getEatenProteinGoal();
        long fatGoalMine = dayData.getEatenFatGoal();

        float breakfastGoalKcal = kcalGoalMine *35 / 100.0f;
        float lunchGoalKcal = kcalGoalMine *40 / 100.0f;
        float dinnerGoalKcal = kcalGoalMine *50 / 100.0f;
        float snackGoalKcal = kcalGoalMine *6 / 100.0f;
        float totalGoalKcal = breakfastGoalKcal + lunchGoalKcal + dinnerGoalKcal + snackGoalKcal;
        databaseAdapter.open();
        HashMap<String, Float> mealsValueHash = databaseAdapter.getValueOfMeals(dayData.getSerial());
        databaseAdapter.close();
        // The map must hold the keys "breakfast", "lunch", "dinner" and "snacks", since each Float
        // is unboxed here.
        float breakfastEatenKcal = mealsValueHash.get("breakfast");
        float lunchEatenKcal = mealsValueHash.get("lunch");
        float dinnerEatenKcal = mealsValueHash.get("dinner");
        float snackEatenKcal = mealsValueHash.get("snacks");
        float moreMealKcal = 0;
        // Goal left for this meal after subtracting what the other meals have eaten
        switch (meal){
            case 1:
                moreMealKcal = totalGoalKcal - lunchEatenKcal;
                moreMealKcal = moreMealKcal - dinnerEatenKcal;
                moreMealKcal = moreMealKcal - snackEatenKcal;
                break;
            case 2:
                moreMealKcal = totalGoalKcal - breakfastEatenKcal;
                moreMealKcal = moreMealKcal - dinnerEatenKcal;
                moreMealKcal = moreMealKcal - snackEatenKcal;
                break;
            case 3:
                moreMealKcal = totalGoalKcal - breakfastEatenKcal - lunchEatenKcal;
                moreMealKcal = moreMealKcal - snackEatenKcal;
                break;
            case 4:
                moreMealKcal = totalGoalKcal - breakfastEatenKcal - lunchEatenKcal - dinnerEatenKcal;
                break;
        }
        // Sums, per meal, the larger of share and eaten; in the example 700 + 900 + 1000 + 120 =
        // 2720, so temp = 100 kcal above the shares and the ratio is 1720 / (1720 + 100), about
        // 0.945. A zero denominator gives a NaN or infinite ratio, not an exception, because this
        // is float division.
        float resultKcal = breakfastEatenKcal < breakfastGoalKcal ? breakfastGoalKcal : breakfastEatenKcal;
        resultKcal += lunchEatenKcal < lunchGoalKcal ? lunchGoalKcal : lunchEatenKcal;
        resultKcal += dinnerEatenKcal < dinnerGoalKcal ? dinnerGoalKcal : dinnerEatenKcal;
        resultKcal += snackEatenKcal < snackGoalKcal ? snackGoalKcal : snackEatenKcal;
        float temp = resultKcal - totalGoalKcal;
        float differenceRatio = moreMealKcal/(moreMealKcal + temp);
        switch (meal){
            case 1:
                if(breakfastEatenKcal < breakfastGoalKcal){
                    // The cast binds to the share alone, so 700.0 becomes 700 and is then scaled
                    // by the ratio, giving about 661.5; the lower bound uses 25 percent of the
                    // day's goal, 500 scaled to about 472.5. Once the meal's share is reached, the
                    // else branch uses unscaled bounds.
                    maxTotalEnergy = (int)breakfastGoalKcal*differenceRatio;
                    maxTotalProtein = (int)(proteinGoalMine*35/100.0f)*differenceRatio;
                    maxTotalCarbohydrate = (int)(carbGoalMine*35/100.0f)*differenceRatio;
                    maxTotalFat = (int)(fatGoalMine*35/100.0f)*differenceRatio;
                    minTotalEnergy = (int)(kcalGoalMine*25/100.0f)*differenceRatio;
                    minTotalProtein = (int)(proteinGoalMine*25/100.0f)*differenceRatio;
                    minTotalCarbohydrate = (int)(carbGoalMine*25/100.0f)*differenceRatio;
                    minTotalFat = (int)(fatGoalMine*25/100.0f)*differenceRatio;
                }
                else{
                    maxTotalEnergy = (int)breakfastGoalKcal;
                    maxTotalProtein =  (int)(proteinGoalMine*35/100.0f);
                    maxTotalCarbohydrate = (int)(carbGoalMine*35/100.0f);
                    maxTotalFat = (int)(fatGoalMine*35/100.0f);
                    minTotalEnergy = (int)(kcalGoalMine*25/100.0f);
                    minTotalProtein = (int)(proteinGoalMine*25/100.0f);
                    minTotalCarbohydrate = (int)(carbGoalMine*25/100.0f);
                    minTotalFat = (int)(fatGoalMine*25/100.0f);
                }
                break;
            case 2:
                if(lunchEatenKcal < lunchGoalKcal){
                    maxTotalEnergy = (int)lunchGoalKcal*differenceRatio;
                    maxTotalProtein = (int)(proteinGoalMine*40/100.0f)*differenceRatio;
                    maxTotalCarbohydrate = (int)(carbGoalMine*40/100.0f)*differenceRatio;
                    maxTotalFat = (int)(fatGoalMine*40/100.0f)*differenceRatio;
                    minTotalEnergy = (int)(kcalGoalMine*30/100.0f)*differenceRatio;
                    minTotalProtein = (int)(proteinGoalMine*30/100.0f)*differenceRatio;
                    minTotalCarbohydrate = (int)(carbGoalMine*30/100.0f)*differenceRatio;
                    minTotalFat = (int)(fatGoalMine*30/100.0f)*differenceRatio;
                }
                else{
                    maxTotalEnergy =  (int)lunchGoalKcal;
                    maxTotalProtein = (int)(proteinGoalMine*40/100.0f);
                    maxTotalCarbohydrate = (int)(carbGoalMine*40/100.0f);
                    maxTotalFat = (int)(fatGoalMine*40/100.0f);
                    minTotalEnergy =  (int)(kcalGoalMine*30/100.0f);
                    minTotalProtein = (int)(proteinGoalMine*30/100.0f);
                    minTotalCarbohydrate = (int)(carbGoalMine*30/100.0f);
                    minTotalFat = (int)(fatGoalMine*30/100.0f);
                }
                break;
            case 3:
                // YOUR MEAL DINNER
                if(dinnerEatenKcal < dinnerGoalKcal){
                    maxTotalEnergy = (int)dinnerGoalKcal*differenceRatio;
                    maxTotalProtein = (int)(proteinGoalMine*50/100.0f)*differenceRatio;
                    maxTotalCarbohydrate = (int)(carbGoalMine*50/100.0f)*differenceRatio;
                    maxTotalFat = (int)(fatGoalMine*50/100.0f)*differenceRatio;
                    minTotalEnergy = (int)lunchGoalKcal*differenceRatio;
                    minTotalProtein = (int)(proteinGoalMine*40/100.0f)*differenceRatio;
                    minTotalCarbohydrate = (int)(carbGoalMine*40/100.0f)*differenceRatio;
                    minTotalFat = (int)(fatGoalMine*40/100.0f)*differenceRatio;
                }
                else{
                    maxTotalEnergy = (int)dinnerGoalKcal;
                    maxTotalProtein = (int)(proteinGoalMine*50/100.0f);
                    maxTotalCarbohydrate = (int)(carbGoalMine*50/100.0f);
                    maxTotalFat = (int)(fatGoalMine*50/100.0f);
                    minTotalEnergy = (int)lunchGoalKcal;
                    minTotalProtein = (int)(proteinGoalMine*40/100.0f);
                    minTotalCarbohydrate = (int)(carbGoalMine*40/100.0f);
                    minTotalFat = (int)(fatGoalMine*40/100.0f);
                }
                break;
            case 4:
                // For the snack the lower and upper bounds are the same 6 percent share, so the
                // snack has no range between them.
                if(snackEatenKcal < snackGoalKcal){
                    maxTotalEnergy = (int)snackGoalKcal*differenceRatio;
                    maxTotalProtein = (int)(proteinGoalMine*6/100.0f)*differenceRatio;
                    maxTotalCarbohydrate = (int)(carbGoalMine*6/100.0f)*differenceRatio;
                    maxTotalFat = (int)(fatGoalMine*6/100.0f)*differenceRatio;
                    minTotalEnergy = (int)snackGoalKcal*differenceRatio;
                    minTotalProtein = (int)(proteinGoalMine*6/100.0f)*differenceRatio;
                    minTotalCarbohydrate = (int)(carbGoalMine*6/100.0f)*differenceRatio;
                    minTotalFat = (int)(fatGoalMine*6/100.0f)*differenceRatio;
                }
                else{
                    maxTotalEnergy = (int)snackGoalKcal;
                    maxTotalProtein = (int)(proteinGoalMine*6/100.0f);
                    maxTotalCarbohydrate = (int)(carbGoalMine*6/100.0f);
                    maxTotalFat= (int)(fatGoalMine*6/100.0f);
                    minTotalEnergy = (int)snackGoalKcal;
                    minTotalProtein = (int)(proteinGoalMine*6/100.0f);
                    minTotalCarbohydrate = (int)(carbGoalMine*6/100.0f);
                    minTotalFat = (int)(fatGoalMine*6/100.0f);
                }
                break;
        }

    }

    /**
     * Reloads the meal and day totals, refreshes both recaps, then fills rings, labels and the
     * energy bar for the day view (today true) or the meal view (today false).
     */
    private void setValue(boolean today)
    {
        databaseAdapter.open();
        valuesOfMeal = databaseAdapter.getValueOfMeal(dayData.getSerial(), mealChoose);
        valuesOfDay = databaseAdapter.getValueOfDay(dayData.getSerial());
        databaseAdapter.close();

        mealNutritionRecap = new Nutrition(Long.valueOf(valuesOfMeal.get("protein")),Long.valueOf(valuesOfMeal.get("fat")), Long.valueOf(valuesOfMeal.get("carb")),Float.valueOf(valuesOfMeal.get("calories")*1.0f));

        todayNutritionRecap = new Nutrition(Long.valueOf(valuesOfDay.get("protein")),Long.valueOf(valuesOfDay.get("fat")), Long.valueOf(valuesOfDay.get("carb")),Float.valueOf(valuesOfDay.get("calories")*1.0f));

        int kcal_today, goal1, goal2, goal3;
        float value1, value2, value3;
        if (today)
        {
            // Day view: values are the day's eaten grams passed through getProportional and goals
            // are the day goals; with 120 eaten and a goal of 240 the ring moves to (int)(120 *
            // 100 / 240) = 50. A goal of 0 gives an infinite quotient, which the int cast turns
            // into Integer.MAX_VALUE.
            buttonToday.setChecked(true);
            kcal_today = (int) dayData.getEatenCalorie();
            value1 = nutritionGoal.getProportional(dayData.getEatenCarbohydrate());
            value2 = nutritionGoal.getProportional(dayData.getEatenProtein());
            value3 = nutritionGoal.getProportional(dayData.getEatenFat());
            valueGoalCarbohydrate = nutritionGoal.getProportional(dayData.getEatenCarbohydrateGoal());
            valueGoalProtein = nutritionGoal.getProportional(dayData.getEatenProteinGoal());
            valueGoalFat = nutritionGoal.getProportional(dayData.getEatenFatGoal());
            valueGoalEnergy = (int) dayData.getEatenCalorieGoal();
            goal1 = (int) (value1 * 100f / valueGoalCarbohydrate);
            goal2 = (int) (value2 * 100f / valueGoalProtein);
            goal3 = (int) (value3 * 100f / valueGoalFat);
        }
        else
        {
            // Meal view: setMaxValueEaten must run before the lower bounds are read here; the
            // lower bounds become the printed macro goals and the upper energy bound, clamped to
            // 0, becomes the energy goal.
            buttonMeal.setChecked(true);
            value1 = nutritionGoal.getProportional(valuesOfMeal.get("carb").intValue());
            value2 = nutritionGoal.getProportional(valuesOfMeal.get("protein").intValue());
            value3 = nutritionGoal.getProportional(valuesOfMeal.get("fat").intValue());
            kcal_today = valuesOfMeal.get("calories");
            setMaxValueEaten(mealChoose);
            valueGoalCarbohydrate = nutritionGoal.getProportional(minTotalCarbohydrate);
            valueGoalProtein = nutritionGoal.getProportional(minTotalProtein);
            valueGoalFat = nutritionGoal.getProportional(minTotalFat);
            if(maxTotalEnergy <0){
                maxTotalEnergy = 0;
            }
            valueGoalEnergy = (int)maxTotalEnergy;
            goal1 = (int) (value1 * 100f / valueGoalCarbohydrate);
            goal2 = (int) (value2 * 100f / valueGoalProtein);
            goal3 = (int) (value3 * 100f / valueGoalFat);
        }
        // Goal labels are written after setValueDecoView because that call can replace a goal with
        // the eaten value when the meal falls inside its range.
        setValueDecoView(value1, value2, value3, goal1, goal2, goal3, today);
        textValueCarbohydrate.setText(formatter.format(value1).concat(unit));
        textValueProtein.setText(formatter.format(value2).concat(unit));
        textValueFat.setText(formatter.format(value3).concat(unit));
        textGoalCarbohydrate.setText(formatter.format(valueGoalCarbohydrate).concat(unit));
        textGoalProtein.setText(formatter.format(valueGoalProtein).concat(unit));
        textGoalFat.setText(formatter.format(valueGoalFat).concat(unit));
        setProgressLayout(kcal_today, today);
        // The energy bar is labelled with the eaten kcal, its end with the goal and its start with
        // a fixed 0.
        textValueEnergy.setText(": ".concat(String.valueOf(kcal_today)).concat(unitKcal));
        textEndEnergy.setText(String.valueOf(valueGoalEnergy));
        textStarEnergy.setText("0");
    }

    /**
     * Adds the green progress series to each ring, starting at 0 on a 0 to 100 range; the returned
     * indexes are kept for moveTo.
     */
    private void setSeriesDecoView()
    {
        seriesDecoView1 = new SeriesItem.Builder(ContextCompat.getColor(context, R.color.colorGreenNutrition))
                .setRange(0, 100, 0)
                .setCapRounded(false)
                .setLineWidth(30f)
                .build();
        mSeries1Index = decoViewCarbohydrate.addSeries(seriesDecoView1);

        seriesDecoView2 = new SeriesItem.Builder(ContextCompat.getColor(context, R.color.colorGreenNutrition))
                .setRange(0, 100, 0)
                .setCapRounded(false)
                .setLineWidth(30f)
                .build();
        mSeries2Index = decoViewProtein.addSeries(seriesDecoView2);

        seriesDecoView3 = new SeriesItem.Builder(ContextCompat.getColor(context, R.color.colorGreenNutrition))
                .setRange(0, 100, 0)
                .setCapRounded(false)
                .setLineWidth(30f)
                .build();
        mSeries3Index = decoViewFat.addSeries(seriesDecoView3);
    }

    /**
     * Colors each ring and animates it to its percentage over 200 ms. Day view: red above the
     * goal, green otherwise. Meal view: the bounds are converted with getProportional first, then
     * a value below the lower bound gets a fixed parsed color, one inside the bounds turns green
     * and becomes the printed goal, and one above the upper bound turns red.
     */
    private void setValueDecoView(float value1, float value2, float value3, int percentage1, int percentage2, int percentage3, boolean today)
    {

        if(today){
            if (value1 > valueGoalCarbohydrate){
                seriesDecoView1.setColor(ContextCompat.getColor(context, R.color.colorRed));
            }
            else {
                seriesDecoView1.setColor(ContextCompat.getColor(context, R.color.colorGreenNutrition));
            }
            if(value2 > valueGoalProtein){
                seriesDecoView2.setColor(ContextCompat.getColor(context, R.color.colorRed));
            }
            else {
                seriesDecoView2.setColor(ContextCompat.getColor(context, R.color.colorGreenNutrition));
            }
            if(value3 > valueGoalFat){
                seriesDecoView3.setColor(ContextCompat.getColor(context, R.color.colorRed));
            }
            else {
                seriesDecoView3.setColor(ContextCompat.getColor(context, R.color.colorGreenNutrition));
            }
        }
        else{
            // Converted with the same getProportional as the goal in setValue, so value, goal and
            // bounds are compared in one unit.
            minTotalCarbohydrate = nutritionGoal.getProportional(minTotalCarbohydrate);
            maxTotalCarbohydrate = nutritionGoal.getProportional(maxTotalCarbohydrate);
            if (value1 < minTotalCarbohydrate){
                seriesDecoView1.setColor(Color.parseColor("#73b7cf2b"));
            }
            else if (value1 >= minTotalCarbohydrate && value1 <= maxTotalCarbohydrate){
                seriesDecoView1.setColor(ContextCompat.getColor(context, R.color.colorGreenNutrition));
                valueGoalCarbohydrate = value1;
            } else if(value1 > maxTotalCarbohydrate)
            {
                seriesDecoView1.setColor(ContextCompat.getColor(context, R.color.colorRed));
            }

            minTotalProtein = nutritionGoal.getProportional(minTotalProtein);
            maxTotalProtein = nutritionGoal.getProportional(maxTotalProtein);
            if (value2 < minTotalProtein){
                seriesDecoView2.setColor(Color.parseColor("#73b7cf2b"));
            }
            else if (value2 >= minTotalProtein && value2 <= maxTotalProtein){
                seriesDecoView2.setColor(ContextCompat.getColor(context, R.color.colorGreenNutrition));
                valueGoalProtein = value2;
            }
            else if (value2 > maxTotalProtein)
            {
                seriesDecoView2.setColor(ContextCompat.getColor(context, R.color.colorRed));
            }

            minTotalFat = nutritionGoal.getProportional(minTotalFat);
            maxTotalFat = nutritionGoal.getProportional(maxTotalFat);
            if (value3 < minTotalFat){
                seriesDecoView3.setColor(Color.parseColor("#73b7cf2b"));
            }
            else if (value3 >= minTotalFat && value3 <= maxTotalFat){
                seriesDecoView3.setColor(ContextCompat.getColor(context, R.color.colorGreenNutrition));
                valueGoalFat = value3;
            }
            else if (value3 > maxTotalFat)
            {
                seriesDecoView3.setColor(ContextCompat.getColor(context, R.color.colorRed));
            }
        }

        decoViewCarbohydrate.moveTo(mSeries1Index, percentage1, 200);
        decoViewProtein.moveTo(mSeries2Index, percentage2, 200);
        decoViewFat.moveTo(mSeries3Index, percentage3, 200);
    }

    /**
     * Sets the energy bar color and animates its width as a share of the background width; a value
     * over the goal also gets a goal marker. Day view, with width 1000, goal 2000 and 2500 eaten:
     * red, marker at 1000 * 2000 / 2500 = 800 and bar width 1000 * 2500 / 2000 = 1250. These are
     * int divisions, so a goal of 0 throws ArithmeticException.
     */
    private void setProgressLayout(int kcal_today, boolean today)
    {
        int param = 1;
        int x = 0;
        int width;
        int widthLayout = layoutBackgroundEnergy.getWidth();
        float widthTextEnd = textEndEnergy.getWidth();
        if(today){
            param = kcal_today;
            if(kcal_today > valueGoalEnergy){
                layoutProgressEnergy.setBackgroundColor(ContextCompat.getColor(context, R.color.colorRed));
                x = (widthLayout*valueGoalEnergy)/param;
            }
            else {
                layoutProgressEnergy.setBackgroundColor(ContextCompat.getColor(context, R.color.colorGreenNutrition));
            }
            param = valueGoalEnergy;
            width = (widthLayout*kcal_today)/param;

            // Places the goal label 50 pixels plus its own width in from the right end of the
            // background; any earlier marker is removed before a new one may be added.
            textEndEnergy.setX(widthLayout-widthTextEnd-50f);
            if(drawLine != null){
                layoutProgressEnergy.removeView(drawLine);
            }
        }
        else{
            // Meal view uses the same three bands as the rings: below the lower bound a fixed
            // parsed color, inside green, above the upper bound red with a marker at width * upper
            // / eaten; eaten is clamped to at least 1 before that division.
            float percentage = kcal_today;
            float min = minTotalEnergy;
            if(percentage < min){
                layoutProgressEnergy.setBackgroundColor(Color.parseColor("#73b7cf2b"));
            }
            else if(percentage >= min && percentage <= maxTotalEnergy ){
                layoutProgressEnergy.setBackgroundColor(ContextCompat.getColor(context, R.color.colorGreenNutrition));
            }
            else if(percentage > maxTotalEnergy ){
                layoutProgressEnergy.setBackgroundColor(ContextCompat.getColor(context, R.color.colorRed));
                if(kcal_today <= 0){
                    kcal_today = 1;
                }
                x = (int)(widthLayout * maxTotalEnergy)/kcal_today;
            }
            textEndEnergy.setX(widthLayout-widthTextEnd-50f);
            // Float division, so an upper bound of 0 gives an infinite quotient that the int cast
            // turns into Integer.MAX_VALUE instead of throwing.
            width = (int)(widthLayout*kcal_today/maxTotalEnergy);
            if(drawLine != null){
                layoutProgressEnergy.removeView(drawLine);
            }
        }
        // Mark the goal position with a line when the value exceeds it
        if(x > 0){
            // The marker spans from the bar's top y to its y plus height at the computed x, and
            // the end label moves to just left of it and shows the eaten kcal in place of the
            // goal.
            float xView = Float.valueOf(x);
            drawLine = new DrawLine(context, xView, layoutProgressEnergy.getY(), layoutProgressEnergy.getY() + layoutProgressEnergy.getHeight(), xView);
            layoutProgressEnergy.addView(drawLine);
            textEndEnergy.setX(xView - widthTextEnd - 40f);
            textEndEnergy.setText(String.valueOf(kcal_today));
        }
        // Animates the progress layout to the computed width, which can exceed the background
        // width when the value is over the goal.
        resize = new ResizeWidthAnimation(layoutProgressEnergy, width);
        layoutProgressEnergy.startAnimation(resize);

    }

    /**
     * Subscriber of the shared subject and target of the plus button; the boolean is not read.
     * Reopens the day, rebuilds the favourite and history rows after clearing the old ones and
     * redraws the meal values, leaving the meal radio button checked.
     */
    public void refreshData(boolean isRefresh){
        dayData = DayData.openDay(date, context,false);
        nutritionHistory.clear();
        favouriteList.clear();
        isToday = true;
        isMeal = false;
        layoutDishFavourite.removeAllViewsInLayout();
        layoutDishMeal.removeAllViewsInLayout();
        favouriteList = getFavouriteList();
        nutritionHistory = getNutritionHistory(dayData.getSerial(), mealChoose);
        setLayoutDishFavourite(favouriteList);
        setLayoutDishHistory(nutritionHistory);
        setValue(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        refreshSubscription.unsubscribe();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    public static class DrawLine extends View {
        Paint paint = new Paint();
        float x,y,height, width;
        public DrawLine(Context context, float x, float y,float height, float width)
        {
            super(context);
            this.x = x;
            this.y = y;
            this.height = height;
            this.width = width;
            paint.setColor(ContextCompat.getColor(context, R.color.black));
            paint.setStrokeWidth(5f);
        }
        /**
         * The constructors used when inflating from XML set no coordinates, so all four stay 0.
         */
        public DrawLine(Context context, AttributeSet attrs, int defStyleAttr)
        {
            super(context, attrs, defStyleAttr);
        }

        public DrawLine(Context context, AttributeSet attrs)
        {
            super(context, attrs);
        }

        @Override
        protected void onDraw(Canvas canvas)
        {
            super.onDraw(canvas);
            // Draws from (x, y) to (width, height) in the view's own coordinates.
            canvas.drawLine(x, y, width, height, paint);
        }
    }
}
