/*
 * Shows an animated overlay tutorial. onCreateView inflates the layout, looks up every view,
 * applies typefaces, wires the close icon and sizes the upper and lower halves of the screen. The
 * sizing step also registers a one-shot layout listener on the upper half. When that half next
 * lays out, the listener removes itself and starts a staggered series of fade-ins that reveal the
 * sections one after another. Closing is delegated to the hosting activity.
 */
package it.brilavik.golife.main;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import it.brilavik.golife.Fonts;
import it.brilavik.golife.GoLifeApplication;
import it.brilavik.golife.R;

public class TutorialGoLifeFragment extends Fragment {
    View rootView;
    Context context;

    private TextView iconClose;
    private TextView iconToolbar;
    private TextView textToolbar;
    private TextView iconSxSwipe;
    private TextView textSwipe;
    private TextView iconActivity;
    private TextView textActivity;
    private TextView iconNutrition;
    private TextView textNutrition;
    private TextView iconBalance;
    private TextView textBalance;
    private TextView iconWorkout;
    private TextView textWorkout;
    private TextView iconChooseWorkout;
    private TextView textChooseWorkout;
    private TextView iconDevice;
    private TextView textDevice;
    private Button buttonPlus;
    private Button buttonMoon;
    private Button buttonMeal;
    private Button buttonWater;
    private Button buttonSync;
    private ConstraintLayout layoutToobar;
    private ConstraintLayout layoutSwipe;
    private ConstraintLayout layoutWorkout;
    private ConstraintLayout layoutUp;
    private ConstraintLayout layoutDown;
    private ConstraintLayout layoutButtonSync;
    private LinearLayout layoutBalance;
    private LinearLayout layoutDevice;
    private LinearLayout layoutActivity;
    private LinearLayout layoutNutrition;
    /**
     * Kept in a field so setAlphaAnimations can detach it; it is null again once it has fired.
     */
    View.OnLayoutChangeListener onLayoutChangeListener = null;

    /**
     * Creates the fragment with an empty argument bundle.
     */
    public static TutorialGoLifeFragment newInstance() {
        TutorialGoLifeFragment fragment = new TutorialGoLifeFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = GoLifeApplication.getContext();
        rootView = inflater.inflate(R.layout.fragment_tutorial_go_life, container, false);

        Fonts.init(getResources());

        // The view lookup must come first, because setFonts, setListener and setElementsHeight all
        // dereference the fields it fills.
        getViewReferences(rootView);

        setFonts();
        setListener();
        setElementsHeight();

        return rootView;
    }

    private void setElementsHeight() {
        Resources resources = getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Splits the screen height into 2/5 and 3/5 using integer division. A 1920 px screen gives
        // 768 and 1152, and a 1924 px screen gives the same values because the remainder is
        // dropped.
        int heightUp = (metrics.heightPixels / 5) * 2;
        int heightDown = (metrics.heightPixels / 5) * 3;
        int width = metrics.widthPixels;

        ConstraintLayout.LayoutParams paramsUp = new ConstraintLayout.LayoutParams(width, heightUp);
        ConstraintLayout.LayoutParams paramsDown = new ConstraintLayout.LayoutParams(width, heightDown);

        layoutUp.setLayoutParams(paramsUp);
        layoutDown.setLayoutParams(paramsDown);

        layoutUp.setY(0);
        // The lower half starts one pixel below the upper half's height, for example at 769 for a
        // 768 px upper half.
        layoutDown.setTranslationY(heightUp + 1);

        // The fragment's view is not attached until onCreateView returns, so on this path
        // getView() is null and the invalidate is skipped.
        View v = getView();
        if (v != null) {
            getView().invalidate();
        }

        // The animations wait until the upper half lays out with its new parameters, so they start
        // only after these sizes have been applied.
        onLayoutChangeListener = (v1, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> setAlphaAnimations();
        layoutUp.addOnLayoutChangeListener(onLayoutChangeListener);
    }

    private void setAlphaAnimations() {
        // Detaching the listener first means later layout passes cannot restart the sequence; the
        // animations run only on the first layout change.
        if (onLayoutChangeListener != null) {
            layoutUp.removeOnLayoutChangeListener(onLayoutChangeListener);
            onLayoutChangeListener = null;
        }

        // Offsets are in milliseconds and each fade lasts 1000 ms. So the toolbar is fully shown
        // at 1 s, nutrition fades in from 3.5 s to 4.5 s, and the device section finishes at 13 s.
        setAlphaToElement(layoutToobar, 0);
        setAlphaToElement(layoutSwipe, 1000);
        setAlphaToElement(layoutActivity, 2000);
        setAlphaToElement(layoutNutrition, 3500);
        setAlphaToElement(layoutBalance, 5000);
        setAlphaToElement(layoutWorkout, 6000);
        setAlphaToElement(buttonMoon, 7000);
        setAlphaToElement(buttonPlus, 8000);
        setAlphaToElement(layoutButtonSync, 9000);
        setAlphaToElement(buttonMeal, 10000);
        setAlphaToElement(buttonWater, 11000);
        setAlphaToElement(layoutDevice, 12000);
    }

    /**
     * Every id comes from the inflated tutorial layout. An id that is not found leaves its field
     * null, and the setters that follow would then throw NullPointerException.
     */
    private void getViewReferences(View view) {
        layoutUp = view.findViewById(R.id.tutorial_go_life_up_ll);
        layoutDown = view.findViewById(R.id.tutorial_go_life_down_ll);
        iconClose = view.findViewById(R.id.tutorial_go_life_icon_close);
        iconToolbar = view.findViewById(R.id.tutorial_go_life_icon_toolbar);
        textToolbar = view.findViewById(R.id.tutorial_go_life_text_toolbar);
        iconSxSwipe = view.findViewById(R.id.tutorial_go_life_icon_swipe_sx);
        textSwipe = view.findViewById(R.id.tutorial_go_life_text_swipe);
        iconActivity = view.findViewById(R.id.tutorial_go_life_icon_deco_activity);
        textActivity = view.findViewById(R.id.tutorial_go_life_text_deco_activity);
        iconNutrition = view.findViewById(R.id.tutorial_go_life_icon_deco_nutrition);
        textNutrition = view.findViewById(R.id.tutorial_go_life_text_deco_nitrition);
        iconBalance = view.findViewById(R.id.tutorial_go_life_icon_balance);
        textBalance = view.findViewById(R.id.tutorial_go_life_text_balance);
        iconWorkout = view.findViewById(R.id.tutorial_go_life_icon_start_workout);
        textWorkout = view.findViewById(R.id.tutorial_go_life_text_start_workout);
        iconChooseWorkout = view.findViewById(R.id.tutorial_go_life_icon_type_workout);
        textChooseWorkout = view.findViewById(R.id.tutorial_go_life_text_type_workout);
        iconDevice = view.findViewById(R.id.tutorial_go_life_icon_device);
        textDevice = view.findViewById(R.id.tutorial_go_life_text_device);
        buttonPlus = view.findViewById(R.id.tutorial_go_life_plus);
        buttonMoon = view.findViewById(R.id.tutorial_go_life_sleep);
        buttonMeal = view.findViewById(R.id.tutorial_go_life_meal);
        buttonWater = view.findViewById(R.id.tutorial_go_life_water);
        buttonSync = view.findViewById(R.id.tutorial_go_life_sync);
        layoutToobar = view.findViewById(R.id.tutorial_go_life_toobal);
        layoutSwipe = view.findViewById(R.id.tutorial_go_life_swipe);
        layoutWorkout = view.findViewById(R.id.tutorial_go_life_workout_ll);
        layoutButtonSync = view.findViewById(R.id.tutorial_go_life_sync_layout);
        layoutBalance = view.findViewById(R.id.tutorial_go_life_balance_ll);
        layoutDevice = view.findViewById(R.id.tutorial_go_life_device_ll);
        layoutActivity = view.findViewById(R.id.tutorial_go_life_decoview_activity);
        layoutNutrition = view.findViewById(R.id.tutorial_go_life_decoview_nutrition);
    }

    private void setFonts() {
        // Icon views get the icon font so their text renders as glyphs. The captions, buttons and
        // device text get the regular font.
        Typeface iconicFont = Fonts.getIconicFont();
        Typeface font = Fonts.getRegularFont();

        iconClose.setTypeface(iconicFont);
        iconToolbar.setTypeface(iconicFont);
        iconSxSwipe.setTypeface(iconicFont);
        iconActivity.setTypeface(iconicFont);
        iconNutrition.setTypeface(iconicFont);
        iconBalance.setTypeface(iconicFont);
        iconWorkout.setTypeface(iconicFont);
        iconChooseWorkout.setTypeface(iconicFont);
        iconDevice.setTypeface(iconicFont);

        textToolbar.setTypeface(font);
        textSwipe.setTypeface(font);
        textActivity.setTypeface(font);
        textNutrition.setTypeface(font);
        textBalance.setTypeface(font);
        textWorkout.setTypeface(font);
        textChooseWorkout.setTypeface(font);

        buttonPlus.setTypeface(font);
        buttonWater.setTypeface(font);
        buttonMoon.setTypeface(font);
        buttonMeal.setTypeface(font);
        buttonSync.setTypeface(font);
        textDevice.setTypeface(font);
    }

    private void setListener() {
        // The host activity must be a CoreActivity: the cast runs on each click and throws
        // ClassCastException otherwise.
        iconClose.setOnClickListener(v -> ((CoreActivity) getActivity()).closeTutorialFragment());
    }

    /**
     * Sets the view to visible at once and fades it from transparent to opaque over 1000 ms after
     * startOffset. fillAfter keeps the view opaque once the fade ends.
     */
    private void setAlphaToElement(View view, int startOffset) {
        // Only the swipe hint also gets a horizontal shake alongside its fade.
        if (view == layoutSwipe) {
            view.setVisibility(View.VISIBLE);

            // Passing true makes both child animations share the set's interpolator.
            AnimationSet animationSet = new AnimationSet(true);
            AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
            alphaAnimation.setStartOffset(startOffset);
            alphaAnimation.setDuration(1000);
            alphaAnimation.setFillAfter(true);

            // The shake moves between +5 and -5 px on x only, with no vertical movement. It is
            // configured for 100 ms per pass and 15 reversing repeats, and its 1 ms offset does
            // not follow startOffset.
            TranslateAnimation translateAnimation = new TranslateAnimation(5, -5, 0, 0);
            translateAnimation.setStartOffset(1);
            translateAnimation.setDuration(100);
            translateAnimation.setRepeatMode(Animation.REVERSE);
            translateAnimation.setRepeatCount(15);

            animationSet.addAnimation(alphaAnimation);
            animationSet.addAnimation(translateAnimation);

            view.startAnimation(animationSet);
        } else {
            view.setVisibility(View.VISIBLE);

            AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
            alphaAnimation.setStartOffset(startOffset);
            alphaAnimation.setDuration(1000);
            alphaAnimation.setFillAfter(true);
            view.startAnimation(alphaAnimation);
        }
    }
}
