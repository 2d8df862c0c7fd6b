/*
 * Shows, read-only, the food logged on one day, grouped by meal. onCreate reads a LocalDate from
 * the intent and opens that day's DayData. It loads four NutritionHistoryRow lists through
 * DatabaseAdapter, then finds the views and sets their fonts. For each meal list that has entries,
 * it appends to layoutScrollView a grey header and one inflated row per item, in the order
 * breakfast, lunch, dinner, snacks. The window draws behind the system bars, and an insets
 * listener pushes the toolbar and scroll content clear of them.
 */
package it.brilavik.golife.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import database.DatabaseAdapter;
import database.DayData;

import it.brilavik.golife.Fonts;
import it.brilavik.golife.GoLifeApplication;
import it.brilavik.golife.R;
import it.brilavik.golife.nutrition.NutritionHistoryRow;

import java.text.NumberFormat;
import java.util.List;

import org.joda.time.LocalDate;

public class SummaryNutritionActivity extends AppCompatActivity {

    private static final String TAG = SummaryNutritionActivity.class.getSimpleName();

    /**
     * Found in getViewReferences alongside the other views; the meal sections are added to
     * layoutScrollView, not to this layout.
     */
    private LinearLayout layout;
    private LinearLayout layoutScrollView;

    private Toolbar mToolbar;
    private TextView mToolbarTitle;
    private TextView mToolbarLogoIcon;

    /**
     * Date whose data is shown; it comes only from the launching intent.
     */
    LocalDate dateView;
    DayData dayData;
    DatabaseAdapter databaseAdapter;
    Context context;

    Typeface boldFont;
    Typeface iconicFont;
    Typeface regularFont;

    /**
     * The four meal lists are filled once in onCreate and read by the matching setLayout method; a
     * section is drawn only when its list is non-empty.
     */
    List<NutritionHistoryRow> resultBreakfast;
    List<NutritionHistoryRow> resultLunch;
    List<NutritionHistoryRow> resultDinner;
    List<NutritionHistoryRow> resultSnacks;

    private TextView titleCaloriesEaten;
    private TextView valueCaloriesEaten;

    /**
     * Shared by every dish row to format weights with at most one decimal digit.
     */
    NumberFormat formatter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turning off decor fitting lets the content extend under the status and navigation bars;
        // the insets listener below is what keeps the toolbar and the last rows from being hidden
        // behind them.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        setContentView(R.layout.activity_summary_nutrition);

        final WindowInsetsControllerCompat windowInsetsController = WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
        // Light status bars give dark status icons, which stay readable over the light content
        // that now sits behind the status bar.
        if (windowInsetsController != null) {
            windowInsetsController.setAppearanceLightStatusBars(true);
        }

        // Runs before the Fonts getters that fill boldFont, iconicFont and regularFont further
        // down.
        Fonts.init(getResources());

        Intent dateReceived = getIntent();
        // The caller must put a LocalDate under "dateView". If the intent has no extras at all,
        // getExtras() returns null and this line throws. If the key is absent, dateView stays null
        // and the toDate() call below throws.
        dateView = (LocalDate) dateReceived.getExtras().get("dateView");

        context = getApplicationContext();

        databaseAdapter = new DatabaseAdapter(context);
        dayData = DayData.openDay(dateView.toDate(), context, false);

        // The default locale's format with at most one fraction digit: 100.0 shows as "100" and
        // 12.34 as "12.3". Grouping separators follow the locale.
        formatter = NumberFormat.getInstance();
        formatter.setMaximumFractionDigits(1);

        boldFont = Fonts.getBoldFont();
        iconicFont = Fonts.getIconicFont();
        regularFont = Fonts.getRegularFont();

        // All four queries run between open and close, each keyed by this day's serial. The code
        // passed decides the section: rows for 1 appear under the breakfast header, 2 under lunch,
        // 3 under dinner and 4 under snacks.
        databaseAdapter.open();
        resultBreakfast = databaseAdapter.getNutritionHistory(dayData.getSerial(), 1);
        resultLunch = databaseAdapter.getNutritionHistory(dayData.getSerial(), 2);
        resultDinner = databaseAdapter.getNutritionHistory(dayData.getSerial(), 3);
        resultSnacks = databaseAdapter.getNutritionHistory(dayData.getSerial(), 4);
        databaseAdapter.close();

        // Must come before setFonts and the setLayout calls, which use the views found here.
        getViewReferences();

        final View contentView = findViewById(android.R.id.content);
        final ScrollView scrollView = findViewById(R.id.sumary_nutrition_activity_scrollview);
        // For example, with a 24 px status bar and a 48 px navigation bar, the toolbar gets a 24
        // px top margin and the scroll view a 48 px bottom padding, and the scroll view's other
        // paddings are kept. Returning CONSUMED stops the same insets from also reaching child
        // views.
        ViewCompat.setOnApplyWindowInsetsListener(contentView, (v, insets) -> {
            Insets systemInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) mToolbar.getLayoutParams();
            mlp.topMargin = systemInsets.top;
            mToolbar.setLayoutParams(mlp);

            scrollView.setPadding(scrollView.getPaddingLeft(),
                    scrollView.getPaddingTop(),
                    scrollView.getPaddingRight(),
                    systemInsets.bottom);

            return WindowInsetsCompat.CONSUMED;
        });

        setFonts();

        // Each call appends to the end of layoutScrollView, so the order of these checks is the
        // order of the sections on screen. A meal with no rows gets no header at all.
        if (resultBreakfast.size() > 0) {
            setLayoutBreakfast();
        }
        if (resultLunch.size() > 0) {
            setLayoutLunch();
        }
        if (resultDinner.size() > 0) {
            setLayoutDinner();
        }
        if (resultSnacks.size() > 0) {
            setLayoutSnacks();
        }

        titleCaloriesEaten.setText(getString(R.string.summary_nutrition_title) + ":");
        // The calorie total is read from DayData, not summed from the four lists. The unit string
        // is appended with no separator, whereas the dish rows insert a space.
        valueCaloriesEaten.setText(dayData.getEatenCalorie() + getString(R.string.food_scale_unit_kcal));

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fires on every resume, so returning to this screen from the background counts again.
        GoLifeApplication.sendFireBaseAnalyticsScreen(this, "HOM.SummaryNutrition", null);
    }

    private void getViewReferences() {
        layout = findViewById(R.id.sumary_nutrition_activity_layout);

        mToolbar = findViewById(R.id.summary_nutrition_toolbar);
        mToolbarLogoIcon = findViewById(R.id.summary_nutrition_toolbar_logo_icon);
        mToolbarTitle = findViewById(R.id.summary_nutrition_toolbar_title);

        titleCaloriesEaten = findViewById(R.id.summary_nutrition_activity_title_calories_eaten);
        valueCaloriesEaten = findViewById(R.id.summary_nutrition_activity_value_calories_eaten);

        layoutScrollView = findViewById(R.id.summary_nutrition_activity_layout_scrollView);
    }

    private void setFonts() {
        mToolbarTitle.setTypeface(regularFont);
        mToolbarLogoIcon.setTypeface(iconicFont);

        titleCaloriesEaten.setTypeface(regularFont);
        valueCaloriesEaten.setTypeface(regularFont);

    }

    /**
     * Builds the breakfast section: a full-width grey header holding the uppercase bold title,
     * then one row per entry. The padding values are raw pixels, while setTextSize(18) is in
     * scaled pixels.
     */
    private void setLayoutBreakfast() {
        LinearLayout linearHeader = new LinearLayout(context);
        linearHeader.setOrientation(LinearLayout.HORIZONTAL);
        linearHeader.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        linearHeader.setBackgroundColor(ContextCompat.getColor(context, R.color.colorGlobalGrey));
        linearHeader.setPadding(10, 10, 10, 10);

        TextView titleMeal = new TextView(context);
        titleMeal.setTextColor(ContextCompat.getColor(context, R.color.white));
        titleMeal.setTextSize(18);
        titleMeal.setPadding(10, 0, 10, 0);
        titleMeal.setText(getString(R.string.choose_meal_breakfast));
        titleMeal.setAllCaps(true);
        titleMeal.setTypeface(boldFont);

        linearHeader.addView(titleMeal);

        layoutScrollView.addView(linearHeader);

        // Rows are added in list order, right after this section's header.
        for (int i = 0; i < resultBreakfast.size(); i++) {

            NutritionHistoryRow nutritionRow = resultBreakfast.get(i);

            // Inflating with a null parent drops the layout_* attributes of the row's root, so
            // once added the row uses the default parameters of layoutScrollView.
            View dish = LayoutInflater.from(context).inflate(R.layout.your_meal_dish_meal, null);

            TextView dishName = dish.findViewById(R.id.your_meal_dish_name);
            TextView dishWeight = dish.findViewById(R.id.your_meal_dish_weight);
            TextView dishKcal = dish.findViewById(R.id.your_meal_dish_calories);
            TextView dishFavourite = dish.findViewById(R.id.your_meal_dish_is_favorite);

            dishName.setTypeface(boldFont);
            dishKcal.setTypeface(boldFont);
            dishWeight.setTypeface(regularFont);
            // The favourite marker in the shared row layout is hidden because this summary does
            // not show favourites.
            dishFavourite.setVisibility(View.GONE);

            dishName.setText(nutritionRow.getName());
            // For example, weight 150.0 with unit "g" shows as "150 g". Calories are shown as
            // returned, with no formatting.
            dishWeight.setText(formatter.format(nutritionRow.getWeight()) + " " + nutritionRow.getUnit());
            dishKcal.setText(nutritionRow.getCalories() + " " + getString(R.string.food_scale_unit_kcal));

            layoutScrollView.addView(dish);

        }
    }

    /**
     * Same structure as the breakfast section, built from resultLunch under the lunch title.
     */
    private void setLayoutLunch() {
        LinearLayout linearHeader = new LinearLayout(context);
        linearHeader.setOrientation(LinearLayout.HORIZONTAL);
        linearHeader.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        linearHeader.setBackgroundColor(ContextCompat.getColor(context, R.color.colorGlobalGrey));
        linearHeader.setPadding(10, 10, 10, 10);

        TextView titleMeal = new TextView(context);
        titleMeal.setTextColor(ContextCompat.getColor(context, R.color.white));
        titleMeal.setTextSize(18);
        titleMeal.setPadding(10, 0, 10, 0);
        titleMeal.setText(getString(R.string.choose_meal_lunch));
        titleMeal.setAllCaps(true);
        titleMeal.setTypeface(boldFont);

        linearHeader.addView(titleMeal);

        layoutScrollView.addView(linearHeader);

        for (int i = 0; i < resultLunch.size(); i++) {

            NutritionHistoryRow nutritionRow = resultLunch.get(i);

            View dish = LayoutInflater.from(context).inflate(R.layout.your_meal_dish_meal, null);

            TextView dishName = dish.findViewById(R.id.your_meal_dish_name);
            TextView dishWeight = dish.findViewById(R.id.your_meal_dish_weight);
            TextView dishKcal = dish.findViewById(R.id.your_meal_dish_calories);
            TextView dishFavourite = dish.findViewById(R.id.your_meal_dish_is_favorite);

            dishName.setTypeface(boldFont);
            dishKcal.setTypeface(boldFont);
            dishWeight.setTypeface(regularFont);
            dishFavourite.setVisibility(View.GONE);

            dishName.setText(nutritionRow.getName());
            dishWeight.setText(formatter.format(nutritionRow.getWeight()) + " " + nutritionRow.getUnit());
            dishKcal.setText(nutritionRow.getCalories() + " " + getString(R.string.food_scale_unit_kcal));

            layoutScrollView.addView(dish);

        }
    }

    /**
     * Same structure as the breakfast section, built from resultDinner under the dinner title.
     */
    private void setLayoutDinner() {
        LinearLayout linearHeader = new LinearLayout(context);
        linearHeader.setOrientation(LinearLayout.HORIZONTAL);
        linearHeader.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        linearHeader.setBackgroundColor(ContextCompat.getColor(context, R.color.colorGlobalGrey));
        linearHeader.setPadding(10, 10, 10, 10);

        TextView titleMeal = new TextView(context);
        titleMeal.setTextColor(ContextCompat.getColor(context, R.color.white));
        titleMeal.setTextSize(18);
        titleMeal.setPadding(10, 0, 10, 0);
        titleMeal.setText(getString(R.string.choose_meal_dinner));
        titleMeal.setAllCaps(true);
        titleMeal.setTypeface(boldFont);

        linearHeader.addView(titleMeal);

        layoutScrollView.addView(linearHeader);

        for (int i = 0; i < resultDinner.size(); i++) {

            NutritionHistoryRow nutritionRow = resultDinner.get(i);

            View dish = LayoutInflater.from(context).inflate(R.layout.your_meal_dish_meal, null);

            TextView dishName = dish.findViewById(R.id.your_meal_dish_name);
            TextView dishWeight = dish.findViewById(R.id.your_meal_dish_weight);
            TextView dishKcal = dish.findViewById(R.id.your_meal_dish_calories);
            TextView dishFavourite = dish.findViewById(R.id.your_meal_dish_is_favorite);

            dishName.setTypeface(boldFont);
            dishKcal.setTypeface(boldFont);
            dishWeight.setTypeface(regularFont);
            dishFavourite.setVisibility(View.GONE);

            dishName.setText(nutritionRow.getName());
            dishWeight.setText(formatter.format(nutritionRow.getWeight()) + " " + nutritionRow.getUnit());
            dishKcal.setText(nutritionRow.getCalories() + " " + getString(R.string.food_scale_unit_kcal));

            layoutScrollView.addView(dish);

        }
    }

    /**
     * Same structure as the breakfast section, built from resultSnacks under the snack title; it
     * is appended last.
     */
    private void setLayoutSnacks() {
        LinearLayout linearHeader = new LinearLayout(context);
        linearHeader.setOrientation(LinearLayout.HORIZONTAL);
        linearHeader.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        linearHeader.setBackgroundColor(ContextCompat.getColor(context, R.color.colorGlobalGrey));
        linearHeader.setPadding(10, 10, 10, 10);

        TextView titleMeal = new TextView(context);
        titleMeal.setTextColor(ContextCompat.getColor(context, R.color.white));
        titleMeal.setTextSize(18);
        titleMeal.setPadding(10, 0, 10, 0);
        titleMeal.setText(getString(R.string.choose_meal_snack));
        titleMeal.setAllCaps(true);
        titleMeal.setTypeface(boldFont);

        linearHeader.addView(titleMeal);

        layoutScrollView.addView(linearHeader);

        for (int i = 0; i < resultSnacks.size(); i++) {

            NutritionHistoryRow nutritionRow = resultSnacks.get(i);

            View dish = LayoutInflater.from(context).inflate(R.layout.your_meal_dish_meal, null);

            TextView dishName = dish.findViewById(R.id.your_meal_dish_name);
            TextView dishWeight = dish.findViewById(R.id.your_meal_dish_weight);
            TextView dishKcal = dish.findViewById(R.id.your_meal_dish_calories);
            TextView dishFavourite = dish.findViewById(R.id.your_meal_dish_is_favorite);

            dishName.setTypeface(boldFont);
            dishKcal.setTypeface(boldFont);
            dishWeight.setTypeface(regularFont);
            dishFavourite.setVisibility(View.GONE);

            dishName.setText(nutritionRow.getName());
            dishWeight.setText(formatter.format(nutritionRow.getWeight()) + " " + nutritionRow.getUnit());
            dishKcal.setText(nutritionRow.getCalories() + " " + getString(R.string.food_scale_unit_kcal));

            layoutScrollView.addView(dish);

        }
    }


}
