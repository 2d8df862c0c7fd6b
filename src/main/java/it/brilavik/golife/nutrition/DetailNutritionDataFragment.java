/*
 * Shows how one dish would fit into the nutrition intake of a chosen day and meal. newInstance
 * packs the dish, meal index and date into the fragment arguments, and onCreate reads them back.
 * onCreateView loads that day's DayData, binds and styles the views, then calls setValue. setValue
 * gathers goal, day, meal and dish figures for energy, carbohydrate, protein and fat, marks the
 * dish as balanced or unbalanced, and builds one ring-chart card per nutrient through
 * setLayoutDecoView. The cards are added to the shared grid in a fixed order: energy,
 * carbohydrate, protein, fat.
 */
package it.brilavik.golife.nutrition;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.hookedonplay.decoviewlib.DecoView;
import com.hookedonplay.decoviewlib.charts.SeriesItem;
import com.hookedonplay.decoviewlib.events.DecoEvent;

import database.DatabaseAdapter;
import database.DayData;

import it.brilavik.golife.Fonts;
import it.brilavik.golife.GoLifeApplication;
import it.brilavik.golife.R;
import it.brilavik.golife.clientbackend.Dish;
import it.brilavik.golife.menu.NutritionGoal;

import java.util.Date;
import java.util.HashMap;

public class DetailNutritionDataFragment extends Fragment {

    /**
     * Filled in onCreate from the JSON stored in the arguments, so it is null until onCreate has
     * run.
     */
    Dish dishchoose;
    private int mealChoose;
    private DatabaseAdapter databaseAdapter;
    Date date;

    private TextView titleLegend;
    private TextView textLegendToday;
    private TextView textLegendMeal;
    private TextView textLegendDish;
    private TextView textLegendResidue;

    private TextView textTitleNutritionData;
    private TextView textResult;
    private TextView textIconResult;
    private TextView titleDish;
    private TextView descDish;
    private LinearLayout layoutBalanced;

    GridLayout gridLayoutData;
    DayData dayData;
    NutritionGoal nutritionGoal;
    String stringResult;
    String iconResult;
    Context context;
    View rootview;

    /**
     * The dish is stored as a Gson JSON string so it can travel in the Bundle. onCreate reads it
     * back under the same "dish", "mealChoose" and "date" keys, so both methods must use the same
     * key names.
     */
    public static DetailNutritionDataFragment newInstance(Dish dishChoose, int mealChoose, Date date){
        DetailNutritionDataFragment f = new DetailNutritionDataFragment();
        Bundle bundle = new Bundle();
        f.setArguments(bundle);
        bundle.putString("dish", new Gson().toJson(dishChoose));
        bundle.putInt("mealChoose", mealChoose);
        bundle.putSerializable("date", date);
        return  f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dish is rebuilt from JSON each time onCreate runs, so the copy held here is separate
        // from the Dish passed to newInstance.
        dishchoose = new Gson().fromJson(getArguments().getString("dish"), Dish.class);
        mealChoose = getArguments().getInt("mealChoose");
        date = (Date) getArguments().getSerializable("date");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.fragment_detail_nutrition_data,container,false);
        // The application context is kept in a field because setValue and setLayoutDecoView use it
        // to look up colors and to inflate the cards.
        context = getActivity().getApplicationContext();
        nutritionGoal = new NutritionGoal();
        databaseAdapter = new DatabaseAdapter(context);
        // The day's record is opened before setValue runs, because setValue reads every goal and
        // eaten total from it and needs its serial for the meal query.
        dayData = DayData.openDay(date, context, true);
        // Fonts must be initialised before setFonts and setLayoutDecoView ask for the bold and
        // icon typefaces.
        Fonts.init(getResources());
        // View lookups come before setFonts and setValue, since both use these fields without null
        // checks.
        getViewReferences(rootview);
        setFonts();
        setValue();
        return  rootview;
    }

    @Override
    public void onResume() {
        super.onResume();
        GoLifeApplication.sendFireBaseAnalyticsScreen(getActivity(), "MEAL.DetailDish",null);
    }

    private void getViewReferences(View rootview) {
        gridLayoutData = rootview.findViewById(R.id.detail_nutrition_data_grid_layout);
        titleDish = rootview.findViewById(R.id.detail_nutrition_data_dish_title);
        descDish = rootview.findViewById(R.id.detail_nutrition_data_dish_desc);
        titleLegend = rootview.findViewById(R.id.detail_nutrition_data_title_legend);
        textLegendToday = rootview.findViewById(R.id.detail_nutrition_data_today);
        textLegendMeal = rootview.findViewById(R.id.detail_nutrition_data_meal);
        textLegendDish = rootview.findViewById(R.id.detail_nutrition_data_dish);
        textLegendResidue = rootview.findViewById(R.id.detail_nutrition_data_residue);
        layoutBalanced = rootview.findViewById(R.id.detail_nutrition_data_ll);
        textTitleNutritionData = rootview.findViewById(R.id.detail_nutrition_data_title);
        textIconResult = rootview.findViewById(R.id.detail_nutrition_data_balanced_icon);
        textResult = rootview.findViewById(R.id.detail_nutrition_data_balanced_text);
    }

    private void setFonts(){
        Typeface boldFont = Fonts.getBoldFont();
        Typeface iconicFont = Fonts.getIconicFont();
        titleDish.setTypeface(boldFont);
        descDish.setTypeface(boldFont);
        titleLegend.setTypeface(boldFont);
        textLegendToday.setTypeface(boldFont);
        textLegendMeal.setTypeface(boldFont);
        textLegendDish.setTypeface(boldFont);
        textLegendResidue.setTypeface(boldFont);
        textTitleNutritionData.setTypeface(boldFont);
        textResult.setTypeface(boldFont);
        textIconResult.setTypeface(iconicFont);
    }

    /**
     * Builds one ring-chart card and appends it to the grid. today is the intake outside this
     * meal, meal is this meal's intake so far, dish is the dish's amount, residue is the goal
     * minus all three, and goal is the day's target. The background color is an already resolved
     * color int, not a resource id.
     */
    private void setLayoutDecoView(String title , String icon , int todayIntParameter , int mealIntParameter , int dishIntParameter , int residueIntParameter , int goal , int colorResolveLayout){

        Typeface boldFont = Fonts.getBoldFont();
        Typeface iconicFont = Fonts.getIconicFont();

        LayoutInflater inflate;
        inflate = LayoutInflater.from(context);
        View viewLayOutDecoView;
        viewLayOutDecoView = inflate.inflate(R.layout.nutrition_data_element, null);

        TextView textTitleActivity = (TextView) viewLayOutDecoView.findViewById(R.id.detail_dish_activity_title);
        TextView textIconActivity = (TextView) viewLayOutDecoView.findViewById(R.id.detail_dish_activity_icon);
        TextView textToday = (TextView) viewLayOutDecoView.findViewById(R.id.detail_dish_text_today);
        TextView textMeal = (TextView) viewLayOutDecoView.findViewById(R.id.detail_dish_text_meal);
        TextView textDish = (TextView) viewLayOutDecoView.findViewById(R.id.detail_dish_text_dish);
        TextView textResidue = (TextView) viewLayOutDecoView.findViewById(R.id.detail_dish_text_residue);
        TextView textActivityValue = (TextView) viewLayOutDecoView.findViewById(R.id.detail_dish_activity_text_value);
        TextView textActivityGoal = (TextView) viewLayOutDecoView.findViewById(R.id.detail_dish_activity_text_goal);
        TextView textActivityAllert = (TextView) viewLayOutDecoView.findViewById(R.id.detail_dish_activity_alert);
        ConstraintLayout constraintLayout = viewLayOutDecoView.findViewById(R.id.constraintlayout2);
        DecoView decoView = (DecoView) viewLayOutDecoView.findViewById(R.id.detail_dish_decoView);


        textTitleActivity.setTypeface(boldFont);
        textToday.setTypeface(boldFont);
        textMeal.setTypeface(boldFont);
        textDish.setTypeface(boldFont);
        textResidue.setTypeface(boldFont);
        textActivityValue.setTypeface(boldFont);
        textActivityGoal.setTypeface(boldFont);
        textIconActivity.setTypeface(iconicFont);
        textActivityAllert.setTypeface(iconicFont);

        textTitleActivity.setText(title);
        textIconActivity.setText(icon);
        constraintLayout.setBackgroundColor(colorResolveLayout);
        // The total that the card shows is the sum of the three parts, with no clamping, even when
        // a part is negative.
        int value = todayIntParameter + mealIntParameter + dishIntParameter ;

        // The unit is picked by comparing the title with the energy string: that card uses kcal
        // and every other card uses grams. A changed title string would switch the energy card to
        // grams.
        if(title.equals(getString(R.string.your_meal_energy))){

            // A negative intake or remainder is shown as 0 rather than as a minus value. The meal
            // and dish texts are not clamped.
            if (todayIntParameter < 0 ){
                textToday.setText("0".concat(getString(R.string.food_scale_unit_kcal)));
            }
            else {
                textToday.setText(String.valueOf(todayIntParameter).concat(getString(R.string.food_scale_unit_kcal)));
            }
            textMeal.setText(String.valueOf(mealIntParameter).concat(getString(R.string.food_scale_unit_kcal)));
            textDish.setText(String.valueOf(dishIntParameter).concat(getString(R.string.food_scale_unit_kcal)));
            if (residueIntParameter < 0 ){
                textResidue.setText("0".concat(getString(R.string.food_scale_unit_kcal)));
            }
            else {
                textResidue.setText(String.valueOf(residueIntParameter).concat(getString(R.string.food_scale_unit_kcal)));
            }
            textActivityValue.setText(String.valueOf(value).concat(getString(R.string.food_scale_unit_kcal)));
            textActivityGoal.setText(String.valueOf(goal).concat(getString(R.string.food_scale_unit_kcal)));
        }
        else{
            if (todayIntParameter < 0 ){
                textToday.setText("0".concat(getString(R.string.food_scale_unit_gr)));
            }
            else {
                textToday.setText(String.valueOf(todayIntParameter).concat(getString(R.string.food_scale_unit_gr)));
            }
            textMeal.setText(String.valueOf(mealIntParameter).concat(getString(R.string.food_scale_unit_gr)));
            textDish.setText(String.valueOf(dishIntParameter).concat(getString(R.string.food_scale_unit_gr)));
            if (residueIntParameter < 0 ){
                textResidue.setText("0".concat(getString(R.string.food_scale_unit_gr)));
            }
            else {
                textResidue.setText(String.valueOf(residueIntParameter).concat(getString(R.string.food_scale_unit_gr)));
            }
            textActivityValue.setText(String.valueOf(value).concat(getString(R.string.food_scale_unit_gr)));
            textActivityGoal.setText(String.valueOf(goal).concat(getString(R.string.food_scale_unit_gr)));
        }


        // The grey background series starts full (range 0 to 100, initial 100), so the coloured
        // arcs drawn over it read as percentages of the goal.
        SeriesItem seriesItemBackground = new SeriesItem.Builder(ContextCompat.getColor(context,R.color.colorGlobalLightGrey))
                .setRange(0, 100, 100)
                .setCapRounded(false)
                .setLineWidth(40)
                .build();
        decoView.addSeries(seriesItemBackground);

        // Dish, meal and today series all start at 0 and are added in this order, so each later
        // series is drawn over the one before. This ordering is what makes the cumulative values
        // below appear as stacked segments.
        SeriesItem seriesItemDish = new SeriesItem.Builder(ContextCompat.getColor(context, R.color.colorDish))
                .setRange(0, 100, 0)
                .setCapRounded(false)
                .setLineWidth(40)
                .build();
        int seriesItemDishIndex = decoView.addSeries(seriesItemDish);

        SeriesItem seriesItemMeal = new SeriesItem.Builder(ContextCompat.getColor(context, R.color.colorMeal))
                .setRange(0, 100, 0)
                .setCapRounded(false)
                .setLineWidth(40)
                .build();
        int seriesItemMealIndex = decoView.addSeries(seriesItemMeal);

        SeriesItem seriesItemToday = new SeriesItem.Builder(ContextCompat.getColor(context, R.color.colorToday))
                .setRange(0, 100, 0)
                .setCapRounded(false)
                .setLineWidth(40)
                .build();
        int seriesItem1Index = decoView.addSeries(seriesItemToday);

        // A negative remainder means the goal is exceeded. A red series is then animated to the
        // full ring, the value, goal, title and icon turn red, and the alert icon is shown. The
        // stacked percentage arcs are not animated in this case.
        if (residueIntParameter < 0 ){
            SeriesItem seriesItemResidueIntParameter = new SeriesItem.Builder(ContextCompat.getColor(context, R.color.colorRed))
                    .setRange(0, 100, 0)
                    .setCapRounded(false)
                    .setLineWidth(40)
                    .build();

            int seriesItemResidue = decoView.addSeries(seriesItemResidueIntParameter);


            decoView.addEvent(new DecoEvent.Builder(100)
                    .setIndex(seriesItemResidue)
                    .setDelay(20)
                    .setDuration(500)
                    .build());

            textActivityValue.setTextColor(ContextCompat.getColor(context,R.color.colorRed));
            textActivityGoal.setTextColor(ContextCompat.getColor(context,R.color.colorRed));
            textActivityAllert.setVisibility(View.VISIBLE);
            textTitleActivity.setTextColor(ContextCompat.getColor(context,R.color.colorRed));
            textIconActivity.setTextColor(ContextCompat.getColor(context,R.color.colorRed));
        }

        else {
            int todayParameterResolve =  0 ;
            int dishParameterResolve =  0 ;
            int mealParameterResolve =  0 ;


            // Each part is turned into a whole percentage of the goal, using integer division that
            // truncates. For example, with goal 2000 and today 800, meal 400 and dish 333, the
            // results are 40, 20 and 16 (33300 / 2000 = 16.65, truncated).
            dishParameterResolve = (dishIntParameter *100) / goal ;
            mealParameterResolve = (mealIntParameter *100) / goal ;
            todayParameterResolve = (todayIntParameter *100)/goal ;

            // Only the today and meal percentages are clamped at zero; the dish percentage is used
            // as computed.
            if (todayIntParameter < 0 ){
                todayParameterResolve = 0 ;
            }
            if (mealIntParameter < 0 ){
                mealParameterResolve = 0 ;
            }


            // Each arc gets a cumulative end value: dish up to today+meal+dish, meal up to
            // today+meal, today up to today alone. With 40, 20 and 16 the arcs end at 76, 60 and
            // 40. Because the later series cover the earlier ones, this leaves visible bands of
            // 40, 20 and 16.
            decoView.addEvent(new DecoEvent.Builder(todayParameterResolve + mealParameterResolve + dishParameterResolve)
                    .setIndex(seriesItemDishIndex)
                    .setDelay(20)
                    .setDuration(500)
                    .build());

            decoView.addEvent(new DecoEvent.Builder(todayParameterResolve + mealParameterResolve)
                    .setIndex(seriesItemMealIndex)
                    .setDelay(20)
                    .setDuration(500)
                    .build());

            decoView.addEvent(new DecoEvent.Builder(todayParameterResolve)
                    .setIndex(seriesItem1Index)
                    .setDelay(20)
                    .setDuration(500)
                    .build());

        }

        // Each card is centred in its grid cell and appended after the cards already added, so the
        // call order in setValue sets the order of the cards.
        GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
        layoutParams.setGravity(Gravity.CENTER);
        viewLayOutDecoView.setLayoutParams(layoutParams);
        gridLayoutData.addView(viewLayOutDecoView);

    }

    /**
     * Reads every figure as an int and fills the header and the four cards. Carbohydrate, protein
     * and fat pass through NutritionGoal.getProportional before the cast, while calories are cast
     * directly. The cast drops any fraction.
     */
    private void setValue(){

        /*REFERENZE DA DOVE PRENDERE I VALORI OGGI*/
        int carboOggi = (int) nutritionGoal.getProportional(dayData.getEatenCarbohydrateGoal());
        int proteineOggi = (int) nutritionGoal.getProportional(dayData.getEatenProteinGoal());
        int grassiOggi = (int) nutritionGoal.getProportional(dayData.getEatenFatGoal());
        int calorieOggi = (int) dayData.getEatenCalorieGoal();

        int carboTotaleTodayMeal = (int)nutritionGoal.getProportional(dayData.getEatenCarbohydrate());
        int proteinTotaleTodayMeal = (int)nutritionGoal.getProportional(dayData.getEatenProtein());
        int grassiTotaleTodayMeal = (int)nutritionGoal.getProportional(dayData.getEatenFat());
        int calorieTotaleTodayMeal = (int)dayData.getEatenCalorie();
        /* PRENDERE I VALORI OGGI*/

        databaseAdapter.open();
        // The adapter is opened only for this one query and closed right after. The result is read
        // with the keys "carb", "protein", "fat" and "calories", and each value is unboxed, so a
        // missing key would fail at unboxing.
        HashMap<String, Integer> valueHashMapMealToday = databaseAdapter.getValueOfMeal(dayData.getSerial(), mealChoose);
        databaseAdapter.close();


        int carboTotaleMeal = (int) nutritionGoal.getProportional( valueHashMapMealToday.get("carb") );
        int proteinTotalMeal = (int)nutritionGoal.getProportional( valueHashMapMealToday.get("protein") );
        int grassiTotaleMeal = (int)nutritionGoal.getProportional( valueHashMapMealToday.get("fat"));
        int calorieTotalMeal = valueHashMapMealToday.get("calories");

        // The name is rendered with only its first character upper-cased and the rest lower-cased,
        // so "pASTA al FORNO" becomes "Pasta al forno".
        titleDish.setText(dishchoose.getLocalisedName().substring(0, 1).toUpperCase().concat(dishchoose.getLocalisedName().substring(1).toLowerCase()));
        descDish.setText(dishchoose.getLocalisedDescription());

        int carboDish = (int) nutritionGoal.getProportional(dishchoose.getCarbohydratePerGram());
        int proteinDish = (int) nutritionGoal.getProportional(dishchoose.getProteinPerGram());
        int grassiDish = (int) nutritionGoal.getProportional(dishchoose.getFatPerGram());
        int calorieDish = (int)  dishchoose.getCaloriesPerGram();

        // Despite their names, these values hold the day's eaten total plus the dish, not what is
        // left. They are compared against the day's goals below.
        int carboResidue = carboTotaleTodayMeal + carboDish;
        int proteinResidue = proteinTotaleTodayMeal + proteinDish;
        int grassiResidue = grassiTotaleTodayMeal + grassiDish;
        int calorieResidue = calorieTotaleTodayMeal + calorieDish;

        // The dish counts as balanced only if adding it keeps all four totals at or under their
        // goals. For example, eaten calories 1500 plus a 300 dish gives 1800, which passes a 2000
        // goal, but any single nutrient over its goal makes the result unbalanced.
        if (carboResidue <= carboOggi && proteinResidue <= proteineOggi && grassiResidue <= grassiOggi && calorieResidue <= calorieOggi) {
            stringResult = getString(R.string.your_meal_balanced);
            iconResult = getString(R.string.iconic_font_like);
            layoutBalanced.setBackgroundResource(R.drawable.balanced);
        }

        else{
            stringResult = getString(R.string.your_meal_unbalanced);
            iconResult = getString(R.string.iconic_font_unlike);
            layoutBalanced.setBackgroundResource(R.drawable.unbalanced);
        }

        textIconResult.setText(iconResult);
        textResult.setText(stringResult);

        // The today argument is the day total minus this meal's total, that is, the intake from
        // other meals. The remainder expression simplifies to goal minus day total minus dish. For
        // example, goal 2000, day 1500, meal 400 and dish 300 give today 1100, meal 400 and
        // remainder 200.
        setLayoutDecoView(getString(R.string.your_meal_energy),getString(R.string.iconic_font_b_calories),calorieTotaleTodayMeal - calorieTotalMeal, calorieTotalMeal , calorieDish,
                calorieOggi -  ( (calorieTotaleTodayMeal - calorieTotalMeal) + calorieTotalMeal + calorieDish ), calorieOggi ,
                ContextCompat.getColor(context, R.color.colorGlobalRippleEffectLightGrey));

        // The grams cards follow the same pattern as the energy card. Their background colors
        // alternate with the energy and fat cards, which gives the grid a checkered look.
        setLayoutDecoView(getString(R.string.food_scale_text_carbohydrate),getString(R.string.iconic_font_carbs), carboTotaleTodayMeal - carboTotaleMeal , carboTotaleMeal , carboDish ,
                carboOggi -  ( (carboTotaleTodayMeal - carboTotaleMeal) + carboTotaleMeal + carboDish ),carboOggi ,
                ContextCompat.getColor(context, R.color.colorGreyLight));

        setLayoutDecoView(getString(R.string.food_scale_text_protein), getString(R.string.iconic_font_protein), proteinTotaleTodayMeal - proteinTotalMeal, proteinTotalMeal ,proteinDish,
                proteineOggi -  ( (proteinTotaleTodayMeal - proteinTotalMeal) + proteinTotalMeal + proteinDish ),proteineOggi ,
                ContextCompat.getColor(context, R.color.colorGreyLight));

        setLayoutDecoView(getString(R.string.food_scale_text_fat), getString(R.string.iconic_font_fat), grassiTotaleTodayMeal - grassiTotaleMeal, grassiTotaleMeal ,grassiDish,
                grassiOggi -  ( (grassiTotaleTodayMeal - grassiTotaleMeal) + grassiTotaleMeal + grassiDish ),grassiOggi ,
                ContextCompat.getColor(context, R.color.colorGlobalRippleEffectLightGrey));

    }
}
