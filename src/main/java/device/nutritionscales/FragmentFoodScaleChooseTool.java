/*
 * Shows a screen offering three ways to look up food for the scale (camera, name or voice), and
 * each choice starts FoodScaleSearchFood with the tool name plus the weight and unit read from the
 * host FoodScaleActivity. onCreateView looks up the views, applies fonts and attaches the
 * listeners, and hides the camera option on devices without a camera. When voice commands are on,
 * it subscribes to the AIAgent listResult and listening streams to list recognised phrases and
 * show or hide a microphone icon. onStop drops those subscriptions and onStart restores them.
 */
package device.nutritionscales;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import it.brilavik.golife.Fonts;
import it.brilavik.golife.GoLifeApplication;
import it.brilavik.golife.R;
import it.brilavik.golife.vocalVoice.AIAgent;

import java.util.ArrayList;

import rx.Subscription;

public class FragmentFoodScaleChooseTool extends Fragment{

    /**
     * Bundle key under which newInstance stores its int argument.
     */
    public static final String ARGS_INSTANCE = "data";
    /**
     * Intent extra keys attached to every tool choice; all three listeners use the same keys.
     */
    private static final String TOOL_CHOOSE = "toolChoose";
    private static final String WEIGHT = "weight";
    private static final String UNIT = "unit";

    private TextView textChooseTool;
    private TextView textNutritionFact;
    private TextView textToolPicture;
    private TextView textToolName;
    private TextView textToolVoice;
    private TextView iconVoiceCommand;
    private Button buttonToolPictureIcon;
    private Button buttonToolNameIcon;
    private Button buttonToolVoiceIcon;
    private LinearLayout resultVoiceLayout;
    /**
     * Holds the application context, not the activity, and is used both for the launch intents and
     * for the TextViews built in setResultVoiceLayout.
     */
    private Context context;
    /**
     * Kept so onStop can unsubscribe and onStart can tell whether a live subscription already
     * exists.
     */
    Subscription subscriptionList, subscriptionVisibility;

    public static FragmentFoodScaleChooseTool newInstance(int data) {
        FragmentFoodScaleChooseTool myFragment = new FragmentFoodScaleChooseTool();
        Bundle args = new Bundle();
        args.putInt(ARGS_INSTANCE, data);
        myFragment.setArguments(args);
        return myFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_food_scale_choose_tool, container, false);
        context = GoLifeApplication.getContext();

        // Must run first, because setFonts and setListener dereference the view fields it fills.
        getViewsReferences(root);
        setFonts();
        setListener();

        // Hides both the icon and its label, so no camera entry point remains on devices without a
        // camera.
        if(!getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)){
            buttonToolPictureIcon.setVisibility(View.GONE);
            textToolPicture.setVisibility(View.GONE);
        }

        // onStart runs right after this, and its null or isUnsubscribed checks keep these
        // subscriptions from being doubled. The voice button is disabled and dimmed to half
        // opacity, and voice results are shown through the AIAgent streams instead.
        if(AIAgent.getUseVoiceCommand()){
            subscriptionList = AIAgent.listResult
                    .subscribe(this::setResultVoiceLayout);

            subscriptionVisibility = AIAgent.listening
                    .subscribe(this::setVisibilityVoiceCommandIcon);

            buttonToolVoiceIcon.setEnabled(false);
            buttonToolVoiceIcon.setAlpha(0.5f);
        }

        return root;
    }

    /**
     * Each listener casts the host to FoodScaleActivity, so the fragment only works inside that
     * activity. Weight and unit are read at click time, so the latest measured values are passed.
     */
    public void setListener(){
        buttonToolPictureIcon.setOnClickListener(view -> {
                Intent intent = new Intent(context, FoodScaleSearchFood.class);
                intent.putExtra(TOOL_CHOOSE, "camera");
                intent.putExtra(WEIGHT,((FoodScaleActivity)getActivity()).resultWeight);
                intent.putExtra(UNIT,((FoodScaleActivity)getActivity()).resultUnit);
                startActivity(intent);
        });

        buttonToolNameIcon.setOnClickListener(view -> {
                Intent intent = new Intent(context, FoodScaleSearchFood.class);
                intent.putExtra(TOOL_CHOOSE, "name");
                intent.putExtra(WEIGHT,((FoodScaleActivity)getActivity()).resultWeight);
                intent.putExtra(UNIT,((FoodScaleActivity)getActivity()).resultUnit);
                startActivity(intent);
        });

        buttonToolVoiceIcon.setOnClickListener(view -> {
                Intent intent = new Intent(context, FoodScaleSearchFood.class);
                intent.putExtra(TOOL_CHOOSE, "voice");
                intent.putExtra(WEIGHT,((FoodScaleActivity)getActivity()).resultWeight);
                intent.putExtra(UNIT,((FoodScaleActivity)getActivity()).resultUnit);
                startActivity(intent);
        });
    }

    /**
     * The iconic typeface renders the button glyphs and the voice icon, and the regular typeface
     * renders the labels.
     */
    public void setFonts(){

        Typeface tfIcon = Fonts.getIconicFont();
        Typeface tfText = Fonts.getRegularFont();

        textNutritionFact.setTypeface(tfText);
        textChooseTool.setTypeface(tfText);
        textToolVoice.setTypeface(tfText);
        textToolPicture.setTypeface(tfText);
        textToolName.setTypeface(tfText);

        buttonToolVoiceIcon.setTypeface(tfIcon);
        buttonToolPictureIcon.setTypeface(tfIcon);
        buttonToolNameIcon.setTypeface(tfIcon);

        iconVoiceCommand.setTypeface(tfIcon);
    }

    /**
     * Each ID must exist in fragment_food_scale_choose_tool and match the cast type, or the lookup
     * yields null or a ClassCastException.
     */
    public void getViewsReferences(View view){

        textNutritionFact = (TextView) view.findViewById(R.id.food_scale_nutrition_text);
        textChooseTool = (TextView) view.findViewById(R.id.food_scale_choose_tool_text);
        textToolPicture = (TextView) view.findViewById(R.id.food_scale_picture_text);
        textToolName = (TextView) view.findViewById(R.id.food_scale_name_text);
        textToolVoice = (TextView) view.findViewById(R.id.food_scale_voice_text);

        buttonToolPictureIcon = (Button) view.findViewById(R.id.food_scale_picture_icon);
        buttonToolNameIcon = (Button) view.findViewById(R.id.food_scale_name_icon);
        buttonToolVoiceIcon = (Button) view.findViewById(R.id.food_scale_voice_icon);

        resultVoiceLayout = (LinearLayout) view.findViewById(R.id.food_scale_result_voice_ll);
        iconVoiceCommand = (TextView) view.findViewById(R.id.food_scale_voice_command_icon);
    }

    /**
     * Rebuilds the whole list on every emission, so an empty list simply clears the layout.
     */
    private void setResultVoiceLayout(ArrayList<String> result) {
        resultVoiceLayout.removeAllViews();

        for (int i = 0; i < result.size(); i++) {
            TextView titleText = new TextView(context);

            titleText.setTypeface(Fonts.getRegularFont());
            titleText.setTextColor(ContextCompat.getColor(context,R.color.black));
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            titleText.setText(result.get(i));
            titleText.setBackgroundColor(ContextCompat.getColor(context, R.color.colorGreyMedium));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // The margin of 2 and the padding of 16 are raw pixels, while the text size of 20 is
            // in sp.
            params.bottomMargin= 2;

            titleText.setLayoutParams(params);
            titleText.setPadding(16, 16, 16, 16);

            // Only the first row can be highlighted, and only when its first character is "0"; for
            // example ["0 apple", "banana"] highlights "0 apple". The first entry must be
            // non-empty for substring(0,1).
            if(i == 0 && result.get(i).substring(0,1).contains("0")){
                titleText.setBackgroundColor(ContextCompat.getColor(context, R.color.colorSleepLight));
            }

            resultVoiceLayout.addView(titleText);
        }
    }

    /**
     * GONE also removes the icon's space from the layout, not just its drawing.
     */
    private void setVisibilityVoiceCommandIcon(boolean visibility) {
        if(visibility)
            iconVoiceCommand.setVisibility(View.VISIBLE);
        else
            iconVoiceCommand.setVisibility(View.GONE);
    }

    @Override
    public void onStart(){
        super.onStart();
        // Resubscribes after a stop, because onStop unsubscribes but leaves the fields non-null.
        if(AIAgent.getUseVoiceCommand()){
            if(subscriptionList==null || subscriptionList.isUnsubscribed())
                subscriptionList = AIAgent.listResult
                        .subscribe(this::setResultVoiceLayout);

            if(subscriptionVisibility==null || subscriptionVisibility.isUnsubscribed())
                subscriptionVisibility = AIAgent.listening
                        .subscribe(this::setVisibilityVoiceCommandIcon);
        }
    }

    @Override
    public void onStop(){
        super.onStop();
        // The voice setting is checked again here, so subscriptions are released only if voice
        // commands are still enabled at stop time.
        if(AIAgent.getUseVoiceCommand()){
            if(subscriptionList!=null)
                subscriptionList.unsubscribe();

            if(subscriptionVisibility!=null)
                subscriptionVisibility.unsubscribe();
        }
    }
}
