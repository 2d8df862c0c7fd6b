package device.nutritionscales;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import bluetooth.driver.GHWDriverNutrionScales;

import it.brilavik.golife.Fonts;
import it.brilavik.golife.R;

import java.util.Locale;

import rx.Subscription;

import timber.log.Timber;

/**
 * Panel with the state of the food scale, the weight on it and the food chosen
 */
public class FragmentFoodScaleWeight extends Fragment {

    public enum WeightPanelState {
        Initial,
        Connected,
        Disconnected
    }

    private TextView stateText, weightText, titleFood;
    private WeightPanelState state = WeightPanelState.Initial;
    private String title = "";
    private Subscription weightSubscription;

    public FragmentFoodScaleWeight() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_food_scale_weight, container, false);

        Fonts.init(getResources());

        stateText = rootView.findViewById(R.id.food_scale_weight_state);
        weightText = rootView.findViewById(R.id.food_scale_weight_value);
        titleFood = rootView.findViewById(R.id.food_scale_weight_title_food);
        stateText.setTypeface(Fonts.getRegularFont());
        weightText.setTypeface(Fonts.getMediumFont());
        titleFood.setTypeface(Fonts.getRegularFont());

        setState(state);
        setTitleFood(title);
        resetWeight();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        weightSubscription = FoodScaleActivity.NutritionScalesMeasurement.instance().getChangeCurrentWeight()
                .subscribe(weight -> getActivity().runOnUiThread(() -> showWeight(weight.first, weight.second)),
                        e -> Timber.e(Log.getStackTraceString(e)));
    }

    @Override
    public void onPause() {
        super.onPause();
        if (weightSubscription != null) {
            weightSubscription.unsubscribe();
        }
    }

    public void setState(WeightPanelState state) {
        this.state = state;
        if (stateText == null) return;
        switch (state) {
            case Connected:
                stateText.setText(R.string.food_scale_weight_connected);
                break;
            case Disconnected:
                stateText.setText(R.string.food_scale_weight_disconnected);
                break;
            default:
                stateText.setText(R.string.food_scale_weight_initial);
        }
    }

    public void setTitleFood(String title) {
        this.title = title;
        if (titleFood != null) titleFood.setText(title);
    }

    public void resetWeight() {
        if (weightText != null) weightText.setText("--");
    }

    // the scale sends kilograms
    private void showWeight(float weight, GHWDriverNutrionScales.WeightUnit unit) {
        if (weight < 0) {
            resetWeight();
            return;
        }
        double grams = weight * 1000, ounces = grams * 0.035274;
        switch (unit) {
            case WeightUnitPounds:
                weightText.setText(String.format(Locale.getDefault(), "%.0f lb %.1f oz", Math.floor(ounces / 16), ounces % 16));
                break;
            case WeightUnitOunces:
                weightText.setText(String.format(Locale.getDefault(), "%.1f %s", ounces, getString(R.string.food_scale_unit_oz)));
                break;
            case WeightUnitMlWater:
                weightText.setText(String.format(Locale.getDefault(), "%.0f %s", grams, getString(R.string.food_scale_unit_ml)));
                break;
            case WeightUnitMlMilk:
                weightText.setText(String.format(Locale.getDefault(), "%.0f %s", grams / 1.03, getString(R.string.food_scale_unit_ml)));
                break;
            default:
                weightText.setText(String.format(Locale.getDefault(), "%.0f %s", grams, getString(R.string.food_scale_unit_gr)));
        }
    }
}
