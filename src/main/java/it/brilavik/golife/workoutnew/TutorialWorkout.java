/*
 * Shows a tutorial overlay for a workout in progress. onCreateView inflates the layout, caches its
 * views, applies fonts, wires the close icon to the host activity and fades in the header and then
 * the footer. The view lookups must run before the font and listener steps, which read those
 * fields.
 */
package it.brilavik.golife.workoutnew;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import it.brilavik.golife.Fonts;
import it.brilavik.golife.R;

public class TutorialWorkout extends Fragment {

    private TextView iconClose;
    private ConstraintLayout layout;
    private ConstraintLayout layoutHeader;
    private TextView textHeader;
    private TextView iconHeader;
    private ConstraintLayout layoutFooter;
    private TextView textFooter;
    private TextView iconFooter;
    View rootview;

    /**
     * Empty public constructor, which the framework needs to recreate the fragment.
     */
    public TutorialWorkout() {
    }

    public static TutorialWorkout newInstance() {
        TutorialWorkout fragment = new TutorialWorkout();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.fragment_tutorial_workout, container, false);
        // Initialized before setFonts asks Fonts for its typefaces.
        Fonts.init(getResources());
        getViewReferences(rootview);
        setFonts();
        setListener();
        // The header starts fading in at 0.7 s and is fully shown at 1.7 s; the footer starts at 3
        // s and ends at 4 s.
        setAlphaToElement(layoutHeader, 700);
        setAlphaToElement(layoutFooter, 3000);
        // A clickable root consumes touches, so taps on the overlay do not reach views beneath it.
        layout.setClickable(true);
        return rootview;
    }

    private void getViewReferences(View rootView) {
        iconClose = (TextView) rootView.findViewById(R.id.tutorial_workout_exit_icon);
        layout = (ConstraintLayout) rootView.findViewById(R.id.frameLayout2);
        layoutHeader = (ConstraintLayout) rootView.findViewById(R.id.tutorial_workout_header_layout);
        textHeader = (TextView) rootView.findViewById(R.id.tutorial_workout_header_text);
        iconHeader = (TextView) rootView.findViewById(R.id.tutorial_workout_header_icon);
        layoutFooter = (ConstraintLayout) rootView.findViewById(R.id.tutorial_workout_footer_layout);
        textFooter = (TextView) rootView.findViewById(R.id.tutorial_workout_footer_text);
        iconFooter = (TextView) rootView.findViewById(R.id.tutorial_workout_footer_icon);
    }

    private void setFonts() {
        Typeface iconicFont = Fonts.getIconicFont();
        Typeface regular = Fonts.getRegularFont();

        iconClose.setTypeface(iconicFont);
        iconHeader.setTypeface(iconicFont);
        iconFooter.setTypeface(iconicFont);
        textFooter.setTypeface(regular);
        textHeader.setTypeface(regular);
    }
    private void setListener(){
        // The host activity must be InProgressWorkout, or the cast throws when the icon is tapped.
        iconClose.setOnClickListener(v -> ((InProgressWorkout) getActivity()).closeTutorial());
    }

    private void setAlphaToElement(View view, int startOffset) {
        view.setVisibility(View.VISIBLE);
        //  Set Start Alpha = 0 ( transparent) to  1. (Full visibility)
        Animation fadeInAnimation = new AlphaAnimation(0, 1);
        // Delay before the 1000 ms fade; fillAfter keeps the final opacity once the animation
        // ends.
        fadeInAnimation.setStartOffset(startOffset);
        fadeInAnimation.setDuration(1000);
        fadeInAnimation.setFillAfter(true);
        view.startAnimation(fadeInAnimation);
    }

}
