/*
 * Lets the user pick one of four meals for a given date and opens YourMealActivity for that meal.
 * The date arrives through newInstance, is kept both in a field and in the argument bundle, and is
 * restored in onCreate so a recreated fragment still has it. onCreateView inflates the layout,
 * then looks up the views, applies fonts and wires the listeners, in that order, because the later
 * steps use the view fields the first step sets. Each of the four rows starts the activity with
 * the date and a meal number from 1 to 4.
 */
package it.brilavik.golife.main;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import it.brilavik.golife.Fonts;
import it.brilavik.golife.GoLifeApplication;
import it.brilavik.golife.R;
import it.brilavik.golife.nutrition.YourMealActivity;

import org.joda.time.LocalDate;

public class ChooseMealFragment extends Fragment {

	private TextView arrow1,arrow2,arrow3,arrow4;
	private TextView textView1,textView2,textView3,textView4;
	private LinearLayout layout1,layout2,layout3,layout4;
	private Button buttonNutrition;

	/**
	 * Stays null if the fragment is created without a "localdate" argument, and the intent then
	 * carries a null date.
	 */
	LocalDate localDate;

	View rootview;

	/**
	 * Extra key under which the chosen meal number is passed to YourMealActivity.
	 */
	private static final String MEAL_CHOOSE = "meal_choose";

	public static ChooseMealFragment newInstance(LocalDate localDate) {
		ChooseMealFragment fragment = new ChooseMealFragment();
		Bundle args = new Bundle();
		// The field is also set directly, so the date can be used even before onCreate reads the
		// arguments back.
		fragment.localDate=localDate;
		args.putSerializable("localdate", localDate);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reading the arguments again covers a fragment recreated by the system through its
		// no-argument constructor, where the field starts out null.
		if (getArguments() != null && getArguments().containsKey("localdate")) {
			localDate = (LocalDate) getArguments().getSerializable("localdate");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		rootview = inflater.inflate(
				R.layout.fragment_choose_meal, container, false);

		// Fonts needs the resources before setFonts asks it for typefaces.
		Fonts.init(getResources());
		getViewReferences(rootview);
		setFonts();
		setListener();
		return rootview;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reports this screen under a fixed name to analytics each time the fragment becomes
		// visible.
		GoLifeApplication.sendFireBaseAnalyticsScreen(getActivity(),"HOM.ChooseMeal",null);
	}

	private void getViewReferences(View rootview){
		arrow1=(TextView)rootview.findViewById(R.id.choose_meal_arrow_1);
		arrow2=(TextView)rootview.findViewById(R.id.choose_meal_arrow_2);
		arrow3=(TextView)rootview.findViewById(R.id.choose_meal_arrow_3);
		arrow4=(TextView)rootview.findViewById(R.id.choose_meal_arrow_4);

		textView1=(TextView)rootview.findViewById(R.id.choose_meal_text_1);
		textView2=(TextView)rootview.findViewById(R.id.choose_meal_text_2);
		textView3=(TextView)rootview.findViewById(R.id.choose_meal_text_3);
		textView4=(TextView)rootview.findViewById(R.id.choose_meal_text_4);

		layout1 = (LinearLayout) rootview.findViewById(R.id.choose_meal_ll_1);
		layout2 = (LinearLayout) rootview.findViewById(R.id.choose_meal_ll_2);
		layout3 = (LinearLayout) rootview.findViewById(R.id.choose_meal_ll_3);
		layout4 = (LinearLayout) rootview.findViewById(R.id.choose_meal_ll_4);
		buttonNutrition = (Button)rootview.findViewById(R.id.choose_meal_button_ntrition);
	}

	private void setFonts(){
		Typeface boldFont = Fonts.getBoldFont();
		Typeface iconicFont = Fonts.getIconicFont();
		arrow1.setTypeface(iconicFont);
		arrow2.setTypeface(iconicFont);
		arrow3.setTypeface(iconicFont);
		arrow4.setTypeface(iconicFont);
		buttonNutrition.setTypeface(iconicFont);
		textView1.setTypeface(boldFont);
		textView2.setTypeface(boldFont);
		textView3.setTypeface(boldFont);
		textView4.setTypeface(boldFont);
	}

	private void setListener(){


		// All four rows share one intent, and the date is read into it here, when the view is
		// created, so a later change to localDate does not reach it.
		final Intent intent = new Intent(getActivity(), YourMealActivity.class);
		intent.putExtra("localdate",localDate);

		layout1.setOnClickListener(view -> {
			// Each click overwrites the meal number on the shared intent before launching, so the
			// row tapped last decides the value sent; tapping row 3 sends 3.
			intent.putExtra(MEAL_CHOOSE,1);
			startActivity(intent);
		});
		layout2.setOnClickListener(view -> {
			intent.putExtra(MEAL_CHOOSE,2);
			startActivity(intent);
		});
		layout3.setOnClickListener(view -> {
			intent.putExtra(MEAL_CHOOSE,3);
			startActivity(intent);
		});
		layout4.setOnClickListener(view -> {
			intent.putExtra(MEAL_CHOOSE,4);
			startActivity(intent);
		});
	}
}
