/*
 * Shows a screen with a start-weighing label and a pairing icon. onCreateView inflates the layout,
 * looks up both text views, then gives the icon the iconic typeface and the label the regular one.
 * getViewsReferences must run before setFonts, which uses the fields it assigns.
 */
package device.nutritionscales;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import it.brilavik.golife.Fonts;
import it.brilavik.golife.R;

public class FragmentFoodScaleOn extends Fragment {
    private View rootView;
    private TextView textStartWeighing, iconPairDevice;
    public static final String ARGS_INSTANCE = "data";
    private Context context;

    public FragmentFoodScaleOn() {
    }

    /**
     * Stores pose in the arguments under ARGS_INSTANCE; nothing in this class reads it back.
     */
    public static FragmentFoodScaleOn newInstance(int pose) {

        FragmentFoodScaleOn fragment = new FragmentFoodScaleOn();
        Bundle args = new Bundle();
        args.putInt(ARGS_INSTANCE, pose);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity().getApplicationContext();
        rootView = inflater.inflate(R.layout.fragment_food_scale_on, container, false);

        Fonts.init(getResources());

        getViewsReferences(rootView);
        setFonts();

        return rootView;
    }

    public void setFonts() {
        // Two typefaces are used: the iconic one goes only to the pairing icon view, the regular
        // one to the label.
        Typeface myfont = Fonts.getIconicFont();
        Typeface fontRegular = Fonts.getRegularFont();

        iconPairDevice.setTypeface(myfont);
        textStartWeighing.setTypeface(fontRegular);
    }

    public void getViewsReferences(View rootView) {
        textStartWeighing = (TextView) rootView.findViewById(R.id.food_scale_text_start_weighing);
        iconPairDevice = (TextView) rootView.findViewById(R.id.food_scale_icon_pair_device);
    }

    /**
     * Adds nothing beyond the base class behaviour.
     */
    @Override
    public void onStop() {
        super.onStop();
    }
}
