package device.nutritionscales;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import it.brilavik.golife.Fonts;
import it.brilavik.golife.R;

/**
 * Asks to turn the food scale on
 */
public class FragmentFoodScaleOff extends Fragment {

    public FragmentFoodScaleOff() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_food_scale_off, container, false);

        Fonts.init(getResources());

        ((TextView) rootView.findViewById(R.id.food_scale_off_icon)).setTypeface(Fonts.getIconicFont());
        ((TextView) rootView.findViewById(R.id.food_scale_off_text)).setTypeface(Fonts.getRegularFont());

        return rootView;
    }
}
