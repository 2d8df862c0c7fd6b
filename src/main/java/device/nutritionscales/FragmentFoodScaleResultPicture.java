/*
 * Shows a result-picture screen with two labels and a grid. onCreateView inflates the layout,
 * looks up the three views and applies the regular typeface to both labels, while the grid is
 * emptied in onStop each time the fragment stops. The view lookups must precede setFonts, and
 * onStop relies on onCreateView having assigned gridLayout.
 */
package device.nutritionscales;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import it.brilavik.golife.Fonts;
import it.brilavik.golife.R;

public class FragmentFoodScaleResultPicture extends Fragment {
    private GridLayout gridLayout;
    private View rootView;
    private TextView textResultPicture, textChooseFood;
    public static final String ARGS_INSTANCE = "data";
    private Context context;

    public FragmentFoodScaleResultPicture() {
    }

    /**
     * Stores pose in the arguments under ARGS_INSTANCE; nothing in this class reads it back.
     */
    public static FragmentFoodScaleResultPicture newInstance(int pose) {

        FragmentFoodScaleResultPicture fragment = new FragmentFoodScaleResultPicture();
        Bundle args = new Bundle();
        args.putInt(ARGS_INSTANCE, pose);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_food_scale_result_picture, container, false);
        context = getActivity().getApplicationContext();

        Fonts.init(getResources());
        getViewsReferences(rootView);
        setFonts();

        return rootView;
    }

    private void setFonts(){

        Typeface fontRegular = Fonts.getRegularFont();

        textChooseFood.setTypeface(fontRegular);
        textResultPicture.setTypeface(fontRegular);
    }

    private void getViewsReferences(View rootView) {
        textResultPicture = (TextView) rootView.findViewById(R.id.food_scale_text_result_picture);
        textChooseFood = (TextView) rootView.findViewById(R.id.food_scale_text_choose_food);

        // Kept as a field so onStop can reach the grid after onCreateView has returned.
        gridLayout = (GridLayout) rootView.findViewById(R.id.food_scale_gridlayout_result_picture);
    }


    @Override
    public void onStop() {
        super.onStop();
        // Runs after super.onStop and removes every child of the grid, so it holds no views when
        // the fragment is next started. If onCreateView never ran, gridLayout is null and this
        // call throws.
        gridLayout.removeAllViews();
    }
}
