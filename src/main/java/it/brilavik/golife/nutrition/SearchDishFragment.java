/*
 * Lets the user pick a dish for one meal on a given day from stored favourites, recent history, a
 * backend text search or a barcode scan. onCreateView loads the meal's and the day's stored totals
 * from the local database into two Nutrition recaps, then wires the views and listeners and
 * subscribes a debounced text-change stream that starts a paged backend search. Favourite, recent
 * and search rows are all inflated into the same container, and isMatching tells the touch
 * listener and late responses whether that container currently holds search results. Choosing a
 * row either writes it straight into the day's history and signals the shared isRefresh subject,
 * or opens a detail fragment, fetching the dish from the backend first for stored rows. Each
 * backend call first checks for a token; when none exists or a 403 arrives, the token is removed
 * and HandlerToken.callBackEnd is called.
 */
package it.brilavik.golife.nutrition;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;

import com.jakewharton.rxbinding.widget.RxTextView;
import com.jakewharton.rxbinding.widget.TextViewTextChangeEvent;

import database.DatabaseAdapter;
import database.DayData;

import it.brilavik.golife.Fonts;
import it.brilavik.golife.GoLifeApplication;
import it.brilavik.golife.R;
import it.brilavik.golife.clientbackend.ApiClientBackEnd;
import it.brilavik.golife.clientbackend.ApiInterfaceBackEnd;
import it.brilavik.golife.clientbackend.Dish;
import it.brilavik.golife.clientbackend.HandlerToken;
import it.brilavik.golife.clientbackend.Nutrition;
import it.brilavik.golife.clientbackend.NutritionalContext;
import it.brilavik.golife.clientbackend.SearchDishResponse;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.joda.time.LocalDate;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.PublishSubject;

import timber.log.Timber;

import utils.Utility;

public class SearchDishFragment extends Fragment {

    private static final String TAG = "SearchDishFragment";
    /**
     * Request code passed to requestPermissions in launchActivity and matched again in
     * onRequestPermissionsResult.
     */
    private static final int ZXING_CAMERA_PERMISSION = 1;
	TextView textRecent;
	TextView textFavourite;
	TextView textTitleFavourite;
	TextView textKcal;
	TextView iconFavourite;
	TextView iconSearch;
	TextView textBarCode;
	TextView titleExplanation1;
	TextView titleExplanation2;
	TextView titleExplanation3;
	TextView iconExplanationBarcode;
	TextView iconExplanationSearch;
	TextView textExplanation2;
	TextView textExplanation3;

	/**
	 * Meal index read from the arguments; it selects the meal's totals in the database and is
	 * handed to every child fragment and history insert.
	 */
	int mealChoose;
	View rootView;
	List<FavouriteRow> listFavourite;
	List<FavouriteRow> listRecent;
	List<Dish> resultDish;
	HashMap<String,Integer> resultNutritionInfo;
	HashMap<String,Integer> valuesOfMeal;
	HashMap<String,Integer> valuesOfDay;
	/**
	 * Last search request issued; getDishList reads its URL to skip a repeat of the same text and
	 * page, and the callbacks set it back to null on failure or a non-200 reply so that query can
	 * be sent again.
	 */
	Call<SearchDishResponse> call = null;
	/**
	 * Subject shared with the host activity and child fragments; onNext(true) is emitted after a
	 * dish is added to the history.
	 */
	PublishSubject<Boolean> isRefresh;
	Date date;

	DayData dayData;
	Context context;
	DatabaseAdapter databaseAdapter;
    private Nutrition mealNutritionRecap;
    private Nutrition todayNutritionRecap;
    
	private LinearLayout layoutDishFavourite;
	private LinearLayout layoutTitleDish;
	ConstraintLayout layoutExplanation;
	ProgressBar spinner;
	ProgressBar spinnerScroll;
	ConstraintLayout layoutSpinner;
	ConstraintLayout layoutSpinnerScroll;
	Subscription searchSubscription;
	private ApiInterfaceBackEnd apiClientBackendInterface;
    private AutoCompleteTextView autoCompletedText;
    private ScrollView scrollViewFavourite;
	
	/**
	 * True only while the list shows backend search results; the favourite, recent and kcal
	 * listeners set it false, which stops scroll paging and makes a late search response leave the
	 * list untouched.
	 */
	private boolean isMatching = false;
	/**
	 * Y position of the last touch-up that triggered paging, compared with the next touch-up in
	 * the scroll listener.
	 */
	private float yScrollView = 0;
    NumberFormat formatter;

	/**
	 * hasMore turns false once the collected results reach the server's elementsFound; countPage
	 * is the next page to ask for, reset to 0 for a new query and raised by one on each paging
	 * touch.
	 */
	private boolean hasMore = true;
	int countPage = 0;
	
    /**
     * Meal and date go into the arguments Bundle, but the refresher is only stored in a field, so
     * after the system recreates the fragment it is null and onCreate takes the activity's
     * refreshData instead.
     */
    public static SearchDishFragment newInstance(int mealInteger, PublishSubject<Boolean> refresher, Date date) {
        SearchDishFragment fragment = new SearchDishFragment();
        Bundle args = new Bundle();
        args.putInt("mealChoose", mealInteger);
        fragment.isRefresh = refresher;
        args.putSerializable("date", date);
        fragment.setArguments(args);
        return fragment;
    }

    public SearchDishFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mealChoose = getArguments().getInt("mealChoose");
        date = (Date) getArguments().getSerializable("date");
        // Precondition: the host activity must be a YourMealActivity whenever no refresher was set
        // through newInstance.
        if (isRefresh == null) isRefresh = ((YourMealActivity) getActivity()).refreshData;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_search_dish, container, false);
        // The application context is used for the database, row inflation and toasts, so none of
        // them holds on to the activity.
        context = getActivity().getApplicationContext();
        databaseAdapter = new DatabaseAdapter(context);
        Fonts.init(getResources());
        apiClientBackendInterface = ApiClientBackEnd.getClient().create(ApiInterfaceBackEnd.class);
        listFavourite = new ArrayList<>();
        listRecent = new ArrayList<>();
        resultNutritionInfo = new HashMap<>();
        dayData = DayData.openDay(date,context, false);
        resultDish = new ArrayList<>();
        valuesOfMeal = new HashMap<>();
        valuesOfDay = new HashMap<>();
		formatter = NumberFormat.getInstance();
        formatter.setMaximumFractionDigits(1);
        // The adapter is opened only around each batch of reads or writes and closed right after,
        // a pattern every database access in this class follows.
        databaseAdapter.open();
        valuesOfMeal = databaseAdapter.getValueOfMeal(dayData.getSerial(),mealChoose);
        valuesOfDay = databaseAdapter.getValueOfDay(dayData.getSerial());
        databaseAdapter.close();
		// Both recaps need the protein, fat, carb and calories keys present in the maps, since
		// each value is unboxed; calories becomes a float, the other three become Long values.
		mealNutritionRecap = new Nutrition(Long.valueOf(valuesOfMeal.get("protein")), Long.valueOf(valuesOfMeal.get("fat")), Long.valueOf(valuesOfMeal.get("carb")), Float.valueOf((float) valuesOfMeal.get("calories") * 1f));
		todayNutritionRecap = new Nutrition(Long.valueOf(valuesOfDay.get("protein")), Long.valueOf(valuesOfDay.get("fat")), Long.valueOf(valuesOfDay.get("carb")), Float.valueOf((float) valuesOfDay.get("calories") * 1f));
        getViewReferences(rootView);
        setFonts();
        setListener();
		layoutExplanation.setVisibility(View.VISIBLE);
        // Must run before the subscription below, because it assigns inputTextChangedObserver,
        // which is passed to subscribe.
        observerTextChange();
        // The debounce emits only after three seconds without another change, so typing "pasta"
        // quickly yields one search for "pasta" instead of one per letter.
        searchSubscription = RxTextView.textChangeEvents(autoCompletedText)
                .debounce(3, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(inputTextChangedObserver);
        // Runs after setFonts so the label texts are final before being shortened.
        truncateString();
        return rootView;
    }

    @Override
    public void onResume(){
        super.onResume();
        GoLifeApplication.sendFireBaseAnalyticsScreen(getActivity(), "MEAL.SearchDish", null);
    }

    private void getViewReferences(View rootView) {
		//textviews
		textRecent = (TextView) rootView.findViewById(R.id.search_dish_fragment_choose_recent);
		textFavourite = (TextView) rootView.findViewById(R.id.search_dish_fragment_choose_favourite);
		textKcal = (TextView) rootView.findViewById(R.id.search_dish_fragment_choose_kcal);
		textTitleFavourite = (TextView) rootView.findViewById(R.id.search_dish_activity_title_favourite);
		iconFavourite = (TextView) rootView.findViewById(R.id.search_dish_activity_icon_favourite_dish);
		iconSearch = (TextView) rootView.findViewById(R.id.search_dish_fragment_search_icon);
		//scrollview
		scrollViewFavourite = (ScrollView) rootView.findViewById(R.id.search_dish_fragment_scrollview_favourite);
		//layout
        layoutDishFavourite = (LinearLayout) rootView.findViewById(R.id.search_dish_layout_dish_favourite);
		//autocompletedtext
		autoCompletedText = (AutoCompleteTextView) rootView.findViewById(R.id.search_dish_fragment_autocompletedtext);
		//textview barcode button
		textBarCode = (TextView) rootView.findViewById(R.id.search_dish_fragment_scan_barcode);
		//layout explanation
        layoutExplanation = (ConstraintLayout) rootView.findViewById(R.id.seach_dish_layout_explanation);
        //textview explanation
        titleExplanation1 = (TextView) rootView.findViewById(R.id.search_dish_explanation_title1);
        titleExplanation2 = (TextView) rootView.findViewById(R.id.search_dish_explanation_title2);
        titleExplanation3 = (TextView) rootView.findViewById(R.id.search_dish_explanation_title3);
		iconExplanationBarcode = (TextView) rootView.findViewById(R.id.search_dish_explanation_icon_barcode);
		iconExplanationSearch = (TextView) rootView.findViewById(R.id.search_dish_explanation_icon_search);
        textExplanation2 = (TextView) rootView.findViewById(R.id.search_dish_explanation_text2);
        textExplanation3 = (TextView) rootView.findViewById(R.id.search_dish_explanation_text3);
        //linearlayout title
        layoutTitleDish = (LinearLayout) rootView.findViewById(R.id.search_dish_fragment_title_fav_dish);
        //spinner
		layoutSpinner = (ConstraintLayout) rootView.findViewById(R.id.search_dish_layout_spinner);
		spinner = (ProgressBar) rootView.findViewById(R.id.search_dish_spinner);
		layoutSpinnerScroll = (ConstraintLayout) rootView.findViewById(R.id.search_dish_layout_spinner_scroll);
		spinnerScroll = (ProgressBar) rootView.findViewById(R.id.search_dish_spinner_scroll);
    }

    private void setFonts() {
        Typeface faceBold = Fonts.getBoldFont();
        Typeface mFontIconic = Fonts.getIconicFont();
		//textviews
		textKcal.setTypeface(faceBold);
		textRecent.setTypeface(faceBold);
		textFavourite.setTypeface(faceBold);
		textTitleFavourite.setTypeface(faceBold);
		iconFavourite.setTypeface(mFontIconic);
		iconSearch.setTypeface(mFontIconic);
		textBarCode.setTypeface(mFontIconic);
		titleExplanation1.setTypeface(faceBold);
		titleExplanation2.setTypeface(faceBold);
		titleExplanation3.setTypeface(faceBold);
		textExplanation2.setTypeface(faceBold);
		textExplanation3.setTypeface(faceBold);
		iconExplanationBarcode.setTypeface(mFontIconic);
		iconExplanationSearch.setTypeface(mFontIconic);

    }

    public void setListener() {
        //textKcal
		textKcal.setOnClickListener(v -> {
			isMatching = false;
			autoCompletedText.setText("");
			scrollViewFavourite.setVisibility(View.GONE);
			View view = getActivity().getCurrentFocus();
			if (view != null) {
				InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
			getActivity().getFragmentManager().beginTransaction()
					.add(R.id.your_meal_activity_layout_fragment, InsertDishByNameFragment.newInstance(mealChoose, isRefresh, date)).addToBackStack("MealFragmentFood")
					.commit();
			Timber.d("searchFood added");
			layoutExplanation.setVisibility(View.VISIBLE);
		});
//textview favourite
		textFavourite.setOnClickListener(v -> {
			isMatching = false;
			layoutExplanation.setVisibility(View.GONE);
			autoCompletedText.setText("");
			listFavourite.clear();
			layoutDishFavourite.removeAllViewsInLayout();
			layoutSpinnerScroll.setVisibility(View.GONE);
			layoutSpinner.setVisibility(View.GONE);
			//textview preferiti
			iconFavourite.setText(getString(R.string.iconic_font_nutrition));
			textTitleFavourite.setText(getString(R.string.your_meal_favourite_dish));

			databaseAdapter.open();
			listFavourite = databaseAdapter.getFavoriteDish(-1);
			databaseAdapter.close();
			setLayoutDishFavourite(listFavourite, true);
			scrollViewFavourite.setVisibility(View.VISIBLE);
		});
//textview recent
		textRecent.setOnClickListener(v -> {
			isMatching = false;
			layoutExplanation.setVisibility(View.GONE);
			autoCompletedText.setText("");
			listRecent.clear();
			layoutDishFavourite.removeAllViewsInLayout();
			layoutSpinnerScroll.setVisibility(View.GONE);
			layoutSpinner.setVisibility(View.GONE);
			iconFavourite.setText("");
			textTitleFavourite.setText(getString(R.string.search_meal_recent));
			databaseAdapter.open();
			listRecent = databaseAdapter.getRecentDish();
			databaseAdapter.close();
			setLayoutDishFavourite(listRecent, false);
			scrollViewFavourite.setVisibility(View.VISIBLE);
		});
//textview barcode
		textBarCode.setOnClickListener(v -> {
			layoutExplanation.setVisibility(View.GONE);
			launchActivity(ScannerActivity.class);
		});
//autocompletedtext
		autoCompletedText.setOnEditorActionListener((v, actionId, event) -> {
			// Enter on the keyboard searches page 0 at once instead of waiting for the debounce;
			// returning false leaves the default editor handling in place.
			if(actionId == EditorInfo.IME_ACTION_DONE || actionId == 1073741824)
			{
				if(Utility.isNetworkAvailable())
				{
    					// Without a token no search is sent; the token is cleared and callBackEnd
    					// runs with an empty callback, so the query is not resent by itself
    					// afterwards.
    					if(HandlerToken.instance().doesTokenExist()){
					isMatching = true;
					countPage = 0;
					getDishList(countPage, false);}
        				else
        				{
					HandlerToken.instance().removeToken();
    					HandlerToken.instance().callBackEnd(getActivity(), c -> { }, null);
        				}
				} else {Toast.makeText(context,getString(R.string.core_internet_connection_needed),Toast.LENGTH_SHORT).show();}
				View viewInternal = getActivity().getCurrentFocus();
				if (viewInternal != null) {
					((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(viewInternal.getWindowToken(), 0);}
			}
			return false;
		});
//scrollviewfavourite
		scrollViewFavourite.setOnTouchListener((v, event) -> {
			int eventAction = event.getActionMasked();
			if(eventAction == MotionEvent.ACTION_UP)
			{
				if(isMatching)
				{
					float y = event.getY();
					if(y - yScrollView < 400 && hasMore)
					{
						yScrollView = y;
						countPage++;
						// The list is emptied before the next page arrives, so only that page's
						// dishes are appended as new rows below the views already shown.
						resultDish.clear();
						layoutSpinnerScroll.setVisibility(View.VISIBLE);
						if(Utility.isNetworkAvailable())
						{
							if(HandlerToken.instance().doesTokenExist()){
								getDishList(countPage, true);
							}else
							{
           				 HandlerToken.instance().removeToken();
   		            HandlerToken.instance().callBackEnd(getActivity(), c -> { }, null);
							}
						} else {Toast.makeText(context,getString(R.string.core_internet_connection_needed),Toast.LENGTH_SHORT).show();}
					}
				}
			}
			return false;
		});
    }

	@Override
	public void onDetach() {
		super.onDetach();
	}

	/**
	 * Appends one row per stored dish to the shared container; an empty list only hides the title.
	 * The plus icon records the dish in today's history at once, and a tap on the row body fetches
	 * backend details before opening the detail fragment.
	 */
	private void setLayoutDishFavourite(List<FavouriteRow> listFav, boolean isFavourite){
		Typeface mediumFont = Fonts.getMediumFont();
		Typeface mFontIconic = Fonts.getIconicFont();
		Typeface faceBold = Fonts.getBoldFont();
		View view;
		if(listFav.size() > 0)
		{
			for(int i = 0; i < listFav.size(); i++) {
				layoutTitleDish.setVisibility(View.VISIBLE);
				FavouriteRow element = listFav.get(i);
				view = LayoutInflater.from(context).inflate(R.layout.your_meal_favourite_dish, null);

				TextView tvName = (TextView) view.findViewById(R.id.your_meal_favourite_name);
				TextView tvServing = (TextView) view.findViewById(R.id.your_meal_fovourite_serving);
				TextView tvCalories = (TextView) view.findViewById(R.id.your_meal_favourite_calories);
				TextView tvPlus = (TextView) view.findViewById(R.id.your_meal_favourite_plus);
				TextView tvArrow = (TextView) view.findViewById(R.id.your_meal_favourite_icon_detail);
				LinearLayout ll = (LinearLayout) view.findViewById(R.id.your_meal_favourite_ll);
				tvName.setTypeface(faceBold);
				tvCalories.setTypeface(mediumFont);
				tvPlus.setTypeface(mFontIconic);
				tvServing.setTypeface(mediumFont);
				tvArrow.setTypeface(mFontIconic);
				tvName.setText(element.getName());
				// The formatter keeps at most one fraction digit, so a weight of 12.34 is shown as
				// "12.3" followed by the gram unit string.
				tvServing.setText(formatter.format(element.getWeight()).concat(" ").concat(getString(R.string.food_scale_unit_gr)));
				tvCalories.setText(String.valueOf(element.getCalories()).concat(" ").concat(getString(R.string.food_scale_unit_kcal)));

        			// Only the detail arrow is hidden for disabled rows; the row's click listener
        			// below is set in both cases.
        			if(!element.isEnable)
        			{
            				tvArrow.setVisibility(View.GONE);
        			}
				
				final int id = element.getId();
				final int idDish = element.getIdDish();
				// Trimmed name with only its first letter upper case, e.g. "  pASTA bake " becomes
				// "Pasta bake".
				final String nameDish = element.getName().trim().substring(0, 1).toUpperCase() + element.getName().trim().substring(1).toLowerCase();
				final int idMeal = element.getIdMeal();
				tvPlus.setOnClickListener(v -> {
					// A stored row whose meal id is 0 is first given the current meal before being
					// copied into the history.
					if (idMeal == 0) {
						databaseAdapter.open();
						databaseAdapter.updateFavouriteMeal(id, mealChoose);
						databaseAdapter.close();
					}
					// Joda's LocalDate.toString gives today's date as yyyy-MM-dd; this is the
					// current day, while the day serial comes from the fragment's date.
					LocalDate localDate = new LocalDate();

					databaseAdapter.open();
					if(isFavourite)
						databaseAdapter.insertDishInHistoryFromFavourite(id, mealChoose, dayData.getSerial(), localDate.toString());
					else
						databaseAdapter.insertDishInHistoryFromHistory(id, mealChoose, dayData.getSerial(), localDate.toString());
					resultNutritionInfo = databaseAdapter.getNutritionInfo(id);

					// Day totals are recalculated after the insert and before closing the adapter,
					// so the refreshed screen reads updated values.
					databaseAdapter.updateNutritionValuesOfDay(dayData.getSerial());
					databaseAdapter.close();

					// Signals listeners to reload, then pops this fragment to return to the meal
					// screen.
					isRefresh.onNext(true);
					getFragmentManager().popBackStack();
				});
				// A one-element array lets the anonymous callback store the response in a local
				// captured by the lambda.
				final Dish[] dish = {null};
				ll.setOnClickListener(v -> {
                    if(HandlerToken.instance().doesTokenExist())
                    {
					// The backend receives the dish id together with the day and meal totals
					// loaded in onCreateView.
					NutritionalContext nutritionalContext = new NutritionalContext(idDish, todayNutritionRecap, mealNutritionRecap);
					apiClientBackendInterface.getDishDetail(getString(R.string.language_backend), nutritionalContext).enqueue(new Callback<Dish>() {
						@Override
						public void onResponse(Call<Dish> call, Response<Dish> response) {
							if(response.code() == 200){
								dish[0] = response.body();
								Activity activity = getActivity();
								// The response can arrive after the fragment is detached, so the
								// transaction is skipped when there is no activity.
								if(activity != null) {
									activity.getFragmentManager().beginTransaction().add(R.id.your_meal_activity_layout_fragment, DetailDishChooseFragment.newInstance(isRefresh, mealChoose, idDish, dish[0], date, nameDish)).addToBackStack("MealFragmentFood").commit();
								}
							}else{
								// A 403 is handled as an expired token: it is cleared, callBackEnd
								// is called and a message is shown.
								if(response.code() == 403){
									HandlerToken.instance().removeToken();
                					HandlerToken.instance().callBackEnd(getActivity(), c -> { }, null);
									Toast.makeText(context, getString(R.string.food_scale_msg_no_connect),Toast.LENGTH_SHORT).show();
								}
							}
						}

						@Override
						public void onFailure(Call<Dish> call, Throwable t) {

						}
					});
                    }else
                    {
                    	HandlerToken.instance().removeToken();
                    	// Posting to the main looper runs callBackEnd after the click handler has
                    	// returned.
                    	Handler uiTHandler = new Handler(Looper.getMainLooper());
            		uiTHandler.post(() -> {
            			HandlerToken.instance().callBackEnd(getActivity(), c -> { }, null);
            		});
                    }});
				layoutDishFavourite.addView(view);
			}
		}else
		{
			layoutTitleDish.setVisibility(View.GONE);
		}
	}

	/**
	 * Appends one row per search result to the shared container. With an empty list, the not-found
	 * view is added only when the container holds nothing, so an empty later page leaves earlier
	 * results as they are.
	 */
	private void setLayoutDishMatching(List<Dish> listFav){
		Typeface mFontIconic = Fonts.getIconicFont();
		Typeface faceBold = Fonts.getBoldFont();
		View view;
		if(listFav.size() > 0)
		{
			for(int i = 0; i < listFav.size(); i++) {
				Dish element = listFav.get(i);
				layoutTitleDish.setVisibility(View.VISIBLE);
				view = LayoutInflater.from(context).inflate(R.layout.your_meal_matching, null);

				TextView tvName = (TextView) view.findViewById(R.id.your_meal_matching_name);
				TextView tvArrow = (TextView) view.findViewById(R.id.your_meal_matching_icon_detail);
				LinearLayout ll = (LinearLayout) view.findViewById(R.id.your_meal_matching_ll);
				tvName.setTypeface(faceBold);
				tvArrow.setTypeface(mFontIconic);
				// Same capitalisation as stored rows, e.g. "TOMATO soup" is shown as "Tomato
				// soup".
				tvName.setText(element.getLocalisedName().substring(0, 1).toUpperCase().concat(element.getLocalisedName().substring(1).toLowerCase()));
				final int id = element.getId();
				ll.setOnClickListener(view1 -> {
					//hide the keyboard before adding the fragment
					View viewInternal = getActivity().getCurrentFocus();
					if (viewInternal != null) {
						((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(viewInternal.getWindowToken(), 0);
					}
					// The Dish from the search response is passed directly, so no detail request
					// is made here, unlike stored rows.
					getActivity().getFragmentManager().beginTransaction().add(R.id.your_meal_activity_layout_fragment, DetailDishChooseFragment.newInstance(isRefresh, mealChoose, id, element, date, element.getLocalisedName().substring(0,1).toUpperCase()+element.getLocalisedName().substring(1).toLowerCase())).addToBackStack("MealFragmentFood").commit();
				});
				layoutDishFavourite.addView(view);
			}
		}else
		{
			if(layoutDishFavourite.getChildCount() <= 0){
				View layoutNotFound = LayoutInflater.from(context).inflate(R.layout.dish_no_found, null);
				TextView textNotFound = (TextView) layoutNotFound.findViewById(R.id.no_dish_found_text);
				textNotFound.setTypeface(faceBold);
				layoutDishFavourite.addView(layoutNotFound);
			}
		}
	}
	/** ZXing **/
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code is not checked; any OK result with a "result" extra replaces the search
		// text, and that change passes through the debounced text stream like typed text.
		if (resultCode == Activity.RESULT_OK) {
			String extraVal = data.getStringExtra("result");
			autoCompletedText.setText(extraVal);
		}
	}

	private Class<?> mClss;

	/**
	 * Without camera permission the target class is kept in mClss so onRequestPermissionsResult
	 * can start it once permission is granted.
	 */
	public void launchActivity(Class<?> clss) {
		if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			mClss = clss;
			ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, ZXING_CAMERA_PERMISSION);
		} else {
			startActivityForResult(new Intent(getActivity(), clss), 0);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case ZXING_CAMERA_PERMISSION:
				// An empty grantResults array is treated the same as a refusal.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					if (mClss != null) {
						startActivityForResult(new Intent(getActivity(), mClss), 0);
					}
				} else {
					Toast.makeText(getActivity(), "Please grant camera permission to use the QR Scanner", Toast.LENGTH_SHORT).show();
				}
				break;
		}
	}

	/*************************************Listener*************************************/
private void observerTextChange(){
		// Each debounced change sets isMatching, but a search starts only when the raw text has at
		// least 3 characters and is not blank after trimming: "ab" and "   " send nothing, "abc"
		// sends page 0.
		inputTextChangedObserver = new Observer<TextViewTextChangeEvent>(){

			@Override
			public void onCompleted() {

			}

			@Override
			public void onError(Throwable e) {

			}

			@Override
			public void onNext(TextViewTextChangeEvent s) {
				String text = s.text().toString().trim();
				if(text.equals("")){

				}
				isMatching = true;
				if(s.text().length() >= 3 && !s.text().toString().trim().equals("")) {
					if (Utility.isNetworkAvailable()) {
						if(HandlerToken.instance().doesTokenExist()){
							countPage = 0;
							getDishList(countPage, false);}
        				else
        				{
					HandlerToken.instance().removeToken();
    					HandlerToken.instance().callBackEnd(getActivity(), c -> { }, null);
        				}
					} else {
						Toast.makeText(context, getString(R.string.core_internet_connection_needed), Toast.LENGTH_SHORT).show();
					}
				}
			}
		};
}

Observer<TextViewTextChangeEvent> inputTextChangedObserver;

	/*************************************Call BackEND*************************************/
	private void getDishList(int page, boolean isScroll){
		// hasMore is set back to true for each request; only a 200 reply whose total matches the
		// collected count clears it.
		hasMore = true;
		// skip the request if the last one was for the same text and page
		if(call != null){
			String url = call.request().url().toString();
			String[] parseUrlText = url.split("text=");
			String[] parseUrlPage = url.split("page=");
			String[] parseUrlLastPart = parseUrlText[1].split("&");
			String[] parseUrlPageValue = parseUrlLastPart[1].split("=");
			if(parseUrlLastPart[0].equals(autoCompletedText.getText().toString()) && Integer.parseInt(parseUrlPageValue[1]) == page)
				return;
		}
		call =  apiClientBackendInterface.getDish(getString(R.string.language_backend), autoCompletedText.getText().toString(), page, 10);
		// A new search hides the list and shows the full-screen spinner; a paging request already
		// showed the small spinner in the scroll listener.
		if(!isScroll) {
			layoutExplanation.setVisibility(View.GONE);
			scrollViewFavourite.setVisibility(View.INVISIBLE);
			layoutSpinner.setVisibility(View.VISIBLE);
		}
		call.enqueue(new Callback<SearchDishResponse>() {
			@Override
			public void onResponse(Call<SearchDishResponse> call, Response<SearchDishResponse> response) {
				// Clearing only when this is still the current call keeps an older reply from
				// wiping a newer request, while a successful call stays stored so the same query
				// is not sent twice.
				if(SearchDishFragment.this.call == call && response.code() != 200) SearchDishFragment.this.call = null;
				layoutSpinner.setVisibility(View.GONE);
				layoutSpinnerScroll.setVisibility(View.GONE);
				// When isMatching is false the user has switched to favourites or recent
				// meanwhile, so only the spinners are hidden.
				if(isMatching) {
					int code = response.code();
					switch (code) {
						case 200:
    							// A fresh search replaces the list and its views; a paging reply
    							// appends to the existing rows.
    							if(!isScroll){
								resultDish.clear();
								layoutDishFavourite.removeAllViews();}
								List<Dish> tmpList = response.body().getResultDishesReferenceViews();
								int elementFound = response.body().getElementsFound();
								for(Dish el : tmpList)
								{
									resultDish.add(el);
								}

								if(resultDish.size() == elementFound) {
									hasMore = false;
								}
								// getString and the views need an attached activity, so results
								// arriving after detach are dropped.
								if(getActivity() != null) {
									iconFavourite.setText("");
									textTitleFavourite.setText(getString(R.string.search_meal_matching).concat(" '").concat(autoCompletedText.getText().toString().trim()).concat("'"));
									scrollViewFavourite.setVisibility(View.VISIBLE);
									setLayoutDishMatching(resultDish);
								}
							break;
						// The text stream is unsubscribed while the token is renewed, and the
						// callback given to callBackEnd subscribes the same debounced stream
						// again.
						case 403:
 							HandlerToken.instance().removeToken();
                     searchSubscription.unsubscribe();
    							HandlerToken.instance().callBackEnd(getActivity(), c -> RxTextView.textChangeEvents(autoCompletedText)
							.debounce(3, TimeUnit.SECONDS)
							.observeOn(AndroidSchedulers.mainThread())
							.subscribeOn(AndroidSchedulers.mainThread())
							.subscribe(inputTextChangedObserver), searchSubscription);
							break;
						default:
							break;
					}}
			}

			@Override
			public void onFailure(Call<SearchDishResponse> call, Throwable t) {
				// Clearing the stored call lets the same text and page be sent again after a
				// network failure.
				if(SearchDishFragment.this.call == call) SearchDishFragment.this.call = null;
				if(getActivity() != null) {
					layoutSpinnerScroll.setVisibility(View.GONE);
					layoutSpinner.setVisibility(View.GONE);
					Toast.makeText(context,getString(R.string.core_internet_connection_needed),Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Labels longer than 8 characters are cut to their first 5 plus "...", e.g. "Favourites" (10
	 * characters) becomes "Favou...". The cast requires the text to be a plain String.
	 */
	private void truncateString()
	{
		if(textRecent.getText().length() > 8){
			textRecent.setText(((String)textRecent.getText()).substring(0, 5).concat("..."));
		}
		if(textFavourite.getText().length() > 8){
			textFavourite.setText(((String)textFavourite.getText()).substring(0, 5).concat("..."));
		}
	}
}
