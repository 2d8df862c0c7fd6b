/*
 * Shows a nutrition breakdown read from the host activity. onCreateView inflates the layout, then
 * looks up twenty label views and twenty value views, applies one regular typeface to all forty,
 * and fills the value views from a string map. Those three calls must run in that order, because
 * setFonts and getValue dereference the fields that getViewsReferences assigns. getValue pulls the
 * map from the hosting FoodScaleActivity, so the fragment only works attached to that activity
 * type. Each nutrient is shown either as a two-decimal number in the default locale or, when its
 * string holds a "<", as the fixed text "< 1 " followed by a unit.
 */
package device.nutritionscales;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import it.brilavik.golife.Fonts;
import it.brilavik.golife.R;

import java.util.HashMap;
import java.util.Locale;

public class FragmentFoodScaleDetailsResult extends Fragment {
    /**
     * Label views, one per nutrient; this class only gives them a typeface and never sets their
     * text.
     */
    private TextView textCalories, textFat, textSatFat, textPolyFat, textMonoFat, textCholesterol, textSodium,
            textPotassium, textCarbohydrate, textDietaryFiber, textSugar, textProtein, textVitaminA, textVitaminC,
            textVitaminD, textVitaminB6, textVitaminB12, textCalcium, textIron, textMagnesium;
    /**
     * Value views paired with the labels above; getValue sets the text of all twenty.
     */
    private TextView valueCalories, valueFat, valueSatFat, valuePolyFat, valueMonoFat, valueCholesterol, valueSodium,
            valuePotassium, valueCarbohydrate, valueDietaryFiber, valueSugar, valueProtein, valueVitaminA, valueVitaminC,
            valueVitaminD, valueVitaminB6, valueVitaminB12, valueCalcium, valueIron, valueMagnesium;
    /**
     * Bundle key under which newInstance stores its int argument; nothing in this class reads it
     * back.
     */
    public static final String ARGS_INSTANCE = "data";

    /**
     * Empty public constructor, which the fragment framework needs to recreate the fragment from
     * saved state; callers should use newInstance so the argument is attached.
     */
    public FragmentFoodScaleDetailsResult() {
    }

    /**
     * Builds the fragment with pose stored in its arguments under ARGS_INSTANCE; setArguments runs
     * before the fragment is attached, and the framework keeps the arguments across recreation.
     */
    public static FragmentFoodScaleDetailsResult newInstance(int pose) {

        FragmentFoodScaleDetailsResult fragment = new FragmentFoodScaleDetailsResult();
        Bundle args = new Bundle();
        args.putInt(ARGS_INSTANCE, pose);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself; passing true would attach it twice.
        View rootView = inflater.inflate(R.layout.fragment_food_scale_details_result, container, false);

        // Fonts is initialised from this fragment's resources before setFonts asks it for a
        // typeface.
        Fonts.init(getResources());
        // Must come before setFonts and getValue, which would otherwise call methods on null
        // fields.
        getViewsReferences(rootView);
        setFonts();
        // Fills the values once per view creation, from the map as it stands at that moment.
        getValue();

        return rootView;
    }


    /**
     * Gives all forty label and value views the same regular typeface; calling it before
     * getViewsReferences throws NullPointerException on the first field.
     */
    public void setFonts() {
        Typeface myfont = Fonts.getRegularFont();

        textCalories.setTypeface(myfont);
        textFat.setTypeface(myfont);
        textSatFat.setTypeface(myfont);
        textPolyFat.setTypeface(myfont);
        textMonoFat.setTypeface(myfont);
        textCholesterol.setTypeface(myfont);
        textSodium.setTypeface(myfont);
        textPotassium.setTypeface(myfont);
        textCarbohydrate.setTypeface(myfont);
        textDietaryFiber.setTypeface(myfont);
        textSugar.setTypeface(myfont);
        textProtein.setTypeface(myfont);
        textVitaminA.setTypeface(myfont);
        textVitaminC.setTypeface(myfont);
        textVitaminD.setTypeface(myfont);
        textVitaminB6.setTypeface(myfont);
        textVitaminB12.setTypeface(myfont);
        textCalcium.setTypeface(myfont);
        textIron.setTypeface(myfont);
        textMagnesium.setTypeface(myfont);


        // The value views get the same typeface as the labels, so numbers and names render alike.
        valueCalories.setTypeface(myfont);
        valueFat.setTypeface(myfont);
        valueSatFat.setTypeface(myfont);
        valuePolyFat.setTypeface(myfont);
        valueMonoFat.setTypeface(myfont);
        valueCholesterol.setTypeface(myfont);
        valueSodium.setTypeface(myfont);
        valuePotassium.setTypeface(myfont);
        valueCarbohydrate.setTypeface(myfont);
        valueDietaryFiber.setTypeface(myfont);
        valueSugar.setTypeface(myfont);
        valueProtein.setTypeface(myfont);
        valueVitaminA.setTypeface(myfont);
        valueVitaminC.setTypeface(myfont);
        valueVitaminD.setTypeface(myfont);
        valueVitaminB6.setTypeface(myfont);
        valueVitaminB12.setTypeface(myfont);
        valueCalcium.setTypeface(myfont);
        valueIron.setTypeface(myfont);
        valueMagnesium.setTypeface(myfont);

    }

    /**
     * Assigns each field from the inflated layout by id. Each cast assumes the id refers to a
     * TextView, and an id absent from this layout leaves its field null, which setFonts then trips
     * over.
     */
    public void getViewsReferences(View rootView) {
        textCalories = (TextView) rootView.findViewById(R.id.food_scale_text_calories);
        textFat = (TextView) rootView.findViewById(R.id.food_scale_text_fat);
        textSatFat = (TextView) rootView.findViewById(R.id.food_scale_text_satur_fat);
        textPolyFat = (TextView) rootView.findViewById(R.id.food_scale_text_poly_fat);
        textMonoFat = (TextView) rootView.findViewById(R.id.food_scale_text_mono_fat);
        textCholesterol = (TextView) rootView.findViewById(R.id.food_scale_text_cholesterol);
        textSodium = (TextView) rootView.findViewById(R.id.food_scale_text_sodium);
        textPotassium = (TextView) rootView.findViewById(R.id.food_scale_text_potassium);
        textCarbohydrate = (TextView) rootView.findViewById(R.id.food_scale_text_carbohydrate);
        textDietaryFiber = (TextView) rootView.findViewById(R.id.food_scale_text_dietary_fiber);
        textSugar = (TextView) rootView.findViewById(R.id.food_scale_text_sugar);
        textProtein = (TextView) rootView.findViewById(R.id.food_scale_text_protein);
        textVitaminA = (TextView) rootView.findViewById(R.id.food_scale_text_vitA);
        textVitaminC = (TextView) rootView.findViewById(R.id.food_scale_text_vitC);
        textVitaminD = (TextView) rootView.findViewById(R.id.food_scale_text_vitD);
        textVitaminB6 = (TextView) rootView.findViewById(R.id.food_scale_text_vitB6);
        textVitaminB12 = (TextView) rootView.findViewById(R.id.food_scale_text_vitB12);
        textCalcium = (TextView) rootView.findViewById(R.id.food_scale_text_calcium);
        textIron = (TextView) rootView.findViewById(R.id.food_scale_text_iron);
        textMagnesium = (TextView) rootView.findViewById(R.id.food_scale_text_magnesium);

        // Value view ids mirror the label ids, with value in place of text.
        valueCalories = (TextView) rootView.findViewById(R.id.food_scale_value_calories);
        valueFat = (TextView) rootView.findViewById(R.id.food_scale_value_fat);
        valueSatFat = (TextView) rootView.findViewById(R.id.food_scale_value_satur_fat);
        valuePolyFat = (TextView) rootView.findViewById(R.id.food_scale_value_poly_fat);
        valueMonoFat = (TextView) rootView.findViewById(R.id.food_scale_value_mono_fat);
        valueCholesterol = (TextView) rootView.findViewById(R.id.food_scale_value_cholesterol);
        valueSodium = (TextView) rootView.findViewById(R.id.food_scale_value_sodium);
        valuePotassium = (TextView) rootView.findViewById(R.id.food_scale_value_potassium);
        valueCarbohydrate = (TextView) rootView.findViewById(R.id.food_scale_value_carbohydrate);
        valueDietaryFiber = (TextView) rootView.findViewById(R.id.food_scale_value_dietary_fiber);
        valueSugar = (TextView) rootView.findViewById(R.id.food_scale_value_sugar);
        valueProtein = (TextView) rootView.findViewById(R.id.food_scale_value_protein);
        valueVitaminA = (TextView) rootView.findViewById(R.id.food_scale_value_vitA);
        valueVitaminC = (TextView) rootView.findViewById(R.id.food_scale_value_vitC);
        valueVitaminD = (TextView) rootView.findViewById(R.id.food_scale_value_vitD);
        valueVitaminB6 = (TextView) rootView.findViewById(R.id.food_scale_value_vitB6);
        valueVitaminB12 = (TextView) rootView.findViewById(R.id.food_scale_value_vitB12);
        valueCalcium = (TextView) rootView.findViewById(R.id.food_scale_value_calcium);
        valueIron = (TextView) rootView.findViewById(R.id.food_scale_value_iron);
        valueMagnesium = (TextView) rootView.findViewById(R.id.food_scale_value_magnesium);

    }

    /**
     * Formats each nutrient string from the activity's map into its value view. Every key read
     * below must be present with a non-null value, since contains or concat is called on it
     * directly; a numeric entry must parse with Float.parseFloat, or a NumberFormatException
     * escapes into onCreateView and the view is never returned.
     */
    public void getValue() {
         // Casting getActivity requires the host to be a FoodScaleActivity; any other host throws
         // ClassCastException here, and a detached fragment gets null and fails on the call.
         HashMap<String, String> nutritionValues = ((FoodScaleActivity) getActivity()).getHashMap();
         String value_string;
         float value;

         // Calories are neither parsed nor rounded: the raw string is shown as stored, then a
         // space and the food_scale_unit_kcal string, so "250" stays "250" and "<1" is shown
         // unchanged rather than replaced.
         valueCalories.setText(nutritionValues.get("calories").concat(" ").concat(getString(R.string.food_scale_unit_kcal)));

         // A "<" anywhere in the string, as in "<0.5", selects the fixed text "< 1 " plus the
         // unit, whatever number follows the sign. The check must come before parsing, since
         // parseFloat rejects such strings.
         if (nutritionValues.get("totalProtein").contains("<")) {
             valueProtein.setText("< 1 ".concat(getString(R.string.food_scale_unit_gr)));
         } else {
             value_string = nutritionValues.get("totalProtein");
             // Parsing then formatting with %.2f rounds to two decimals, e.g. "3.5" becomes
             // "3.50"; the default locale picks the decimal mark, so a German device shows "3,50".
             // A blank or non-numeric entry such as "n/a" fails here.
             value =  Float.parseFloat(value_string);
             valueProtein.setText(String.format(Locale.getDefault(),"%.2f",value).concat(" ").concat(getString(R.string.food_scale_unit_gr)));
         }

         // The same check-then-format pattern repeats for each nutrient below, differing only in
         // the map key, the target view and the unit resource appended in both branches.
         if (nutritionValues.get("totalFat").contains("<")) {
             valueFat.setText("< 1 ".concat(getString(R.string.food_scale_unit_gr)));
         } else {
             value_string = nutritionValues.get("totalFat");
             value =  Float.parseFloat(value_string);
             valueFat.setText(String.format(Locale.getDefault(),"%.2f",value).concat(" ").concat(getString(R.string.food_scale_unit_gr)));
         }

         // Cholesterol switches to the food_scale_unit_mg resource, which the minerals below also
         // use.
         if (nutritionValues.get("cholesterol").contains("<")) {
             valueCholesterol.setText("< 1 ".concat(getString(R.string.food_scale_unit_mg)));
         } else {
             value_string = nutritionValues.get("cholesterol");
             value =  Float.parseFloat(value_string);
             valueCholesterol.setText(String.format(Locale.getDefault(),"%.2f",value).concat(" ").concat(getString(R.string.food_scale_unit_mg)));
         }

         // The carbohydrate map key is plural, totalCarbohydrates, while the view is singular;
         // changing the key name here would make get return null.
         if (nutritionValues.get("totalCarbohydrates").contains("<")) {
             valueCarbohydrate.setText("< 1 ".concat(getString(R.string.food_scale_unit_gr)));
         } else {
             value_string = nutritionValues.get("totalCarbohydrates");
             value =  Float.parseFloat(value_string);
             valueCarbohydrate.setText(String.format(Locale.getDefault(),"%.2f",value).concat(" ").concat(getString(R.string.food_scale_unit_gr)));
         }

         if (nutritionValues.get("sugar").contains("<")) {
             valueSugar.setText("< 1 ".concat(getString(R.string.food_scale_unit_gr)));
         } else {
             value_string = nutritionValues.get("sugar");
             value =  Float.parseFloat(value_string);
             valueSugar.setText(String.format(Locale.getDefault(),"%.2f",value).concat(" ").concat(getString(R.string.food_scale_unit_gr)));
         }

         // The fibre key is spelled dietaryTotalFibre; it must match the map exactly, since a
         // mismatch returns null and contains then throws.
         if (nutritionValues.get("dietaryTotalFibre").contains("<")) {
             valueDietaryFiber.setText("< 1 ".concat(getString(R.string.food_scale_unit_gr)));
         } else {
             value_string = nutritionValues.get("dietaryTotalFibre");
             value =  Float.parseFloat(value_string);
             valueDietaryFiber.setText(String.format(Locale.getDefault(),"%.2f",value).concat(" ").concat(getString(R.string.food_scale_unit_gr)));
         }

         // Iron, calcium, sodium, potassium and magnesium all use the food_scale_unit_mg resource
         // in both branches.
         if (nutritionValues.get("iron").contains("<")) {
             valueIron.setText("< 1 ".concat(getString(R.string.food_scale_unit_mg)));
         } else {
             value_string = nutritionValues.get("iron");
             value =  Float.parseFloat(value_string);
             valueIron.setText(String.format(Locale.getDefault(),"%.2f",value).concat(" ").concat(getString(R.string.food_scale_unit_mg)));
         }

         if (nutritionValues.get("calcium").contains("<")) {
             valueCalcium.setText("< 1 ".concat(getString(R.string.food_scale_unit_mg)));
         } else {
             value_string = nutritionValues.get("calcium");
             value =  Float.parseFloat(value_string);
             valueCalcium.setText(String.format(Locale.getDefault(),"%.2f",value).concat(" ").concat(getString(R.string.food_scale_unit_mg)));
         }

         if (nutritionValues.get("sodium").contains("<")) {
             valueSodium.setText("< 1 ".concat(getString(R.string.food_scale_unit_mg)));
         } else {
             value_string = nutritionValues.get("sodium");
             value =  Float.parseFloat(value_string);
             valueSodium.setText(String.format(Locale.getDefault(),"%.2f",value).concat(" ").concat(getString(R.string.food_scale_unit_mg)));
         }

         if (nutritionValues.get("potassium").contains("<")) {
             valuePotassium.setText("< 1 ".concat(getString(R.string.food_scale_unit_mg)));
         } else {
             value_string = nutritionValues.get("potassium");
             value =  Float.parseFloat(value_string);
             valuePotassium.setText(String.format(Locale.getDefault(),"%.2f",value).concat(" ").concat(getString(R.string.food_scale_unit_mg)));
         }

         if (nutritionValues.get("magnesium").contains("<")) {
             valueMagnesium.setText("< 1 ".concat(getString(R.string.food_scale_unit_mg)));
         } else {
             value_string = nutritionValues.get("magnesium");
             value =  Float.parseFloat(value_string);
             valueMagnesium.setText(String.format(Locale.getDefault(),"%.2f",value).concat(" ").concat(getString(R.string.food_scale_unit_mg)));
         }

         value_string = nutritionValues.get("water");
         value_string = nutritionValues.get("other");

        // Vitamins A, C, B6 and D append the food_scale_unit_mg resource; only B12 uses
        // food_scale_unit_ng.
        if (nutritionValues.get("vitaminA").contains("<")) {
             valueVitaminA.setText("< 1 ".concat(getString(R.string.food_scale_unit_mg)));
         } else {
             value_string = nutritionValues.get("vitaminA");
             value =  Float.parseFloat(value_string);
             valueVitaminA.setText(String.format(Locale.getDefault(),"%.2f",value).concat(" ").concat(getString(R.string.food_scale_unit_mg)));
         }

         if (nutritionValues.get("vitaminC").contains("<")) {
             valueVitaminC.setText("< 1 ".concat(getString(R.string.food_scale_unit_mg)));
         } else {
             value_string = nutritionValues.get("vitaminC");
             value =  Float.parseFloat(value_string);
             valueVitaminC.setText(String.format(Locale.getDefault(),"%.2f",value).concat(" ").concat(getString(R.string.food_scale_unit_mg)));
         }

         if (nutritionValues.get("vitaminB6").contains("<")) {
             valueVitaminB6.setText("< 1 ".concat(getString(R.string.food_scale_unit_mg)));
         } else {
             value_string = nutritionValues.get("vitaminB6");
             value =  Float.parseFloat(value_string);
             valueVitaminB6.setText(String.format(Locale.getDefault(),"%.2f",value).concat(" ").concat(getString(R.string.food_scale_unit_mg)));
         }

         // The ng unit is appended in both branches, so the "< 1 " text and the formatted number
         // carry the same unit.
         if (nutritionValues.get("vitaminB12").contains("<")) {
             valueVitaminB12.setText("< 1 ".concat(getString(R.string.food_scale_unit_ng)));
         } else {
             value_string = nutritionValues.get("vitaminB12");
             value =  Float.parseFloat(value_string);
             valueVitaminB12.setText(String.format(Locale.getDefault(),"%.2f",value).concat(" ").concat(getString(R.string.food_scale_unit_ng)));
         }

         if (nutritionValues.get("vitaminD").contains("<")) {
             valueVitaminD.setText("< 1 ".concat(getString(R.string.food_scale_unit_mg)));
         } else {
             value_string = nutritionValues.get("vitaminD");
             value =  Float.parseFloat(value_string);
             valueVitaminD.setText(String.format(Locale.getDefault(),"%.2f",value).concat(" ").concat(getString(R.string.food_scale_unit_mg)));
         }

         // The three fatty-acid entries fill the saturated, monounsaturated and polyunsaturated
         // views, each with the food_scale_unit_gr resource.
         if (nutritionValues.get("saturatedFattyAcid").contains("<")) {
             valueSatFat.setText("< 1 ".concat(getString(R.string.food_scale_unit_gr)));
         } else {
             value_string = nutritionValues.get("saturatedFattyAcid");
             value =  Float.parseFloat(value_string);
             valueSatFat.setText(String.format(Locale.getDefault(),"%.2f",value).concat(" ").concat(getString(R.string.food_scale_unit_gr)));
         }

         value_string = nutritionValues.get("saturatedFatPercent");

         // Monounsaturated is filled before polyunsaturated, the reverse of their order in the
         // field lists; the order has no effect because each view is set independently.
         if (nutritionValues.get("monoUnsaturatedFattyAcid").contains("<")) {
             valueMonoFat.setText("< 1 ".concat(getString(R.string.food_scale_unit_gr)));
         } else {
             value_string = nutritionValues.get("monoUnsaturatedFattyAcid");
             value =  Float.parseFloat(value_string);
             valueMonoFat.setText(String.format(Locale.getDefault(),"%.2f",value).concat(" ").concat(getString(R.string.food_scale_unit_gr)));
         }

         if (nutritionValues.get("polyUnsaturatedFattyAcid").contains("<")) {
             valuePolyFat.setText("< 1 ".concat(getString(R.string.food_scale_unit_gr)));
         } else {
             value_string = nutritionValues.get("polyUnsaturatedFattyAcid");
             value =  Float.parseFloat(value_string);
             valuePolyFat.setText(String.format(Locale.getDefault(),"%.2f",value).concat(" ").concat(getString(R.string.food_scale_unit_gr)));
         }

         value_string = nutritionValues.get("transFat");
    }

    /**
     * Adds nothing beyond the base class behaviour; no views or state are released here.
     */
    @Override
    public void onStop() {
        super.onStop();
    }
}
