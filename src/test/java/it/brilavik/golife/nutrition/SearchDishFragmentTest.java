/*
 * Tests the dish search opened from the lunch screen against the back end. It covers the recent
 * list, paged results for a query, a query with no match, a barcode read by ScannerActivity, and
 * adding a recent dish after a rotation. searchFromLunch leaves the search fragment on top and
 * returns its view. The back end it starts is stopped after each test.
 */
package it.brilavik.golife.nutrition;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import host.backend.GoLifeBackend;

import it.brilavik.golife.AppRun;
import it.brilavik.golife.R;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SearchDishFragmentTest {

    private final GoLifeBackend[] backend = new GoLifeBackend[1];

    @After
    public void stopTheBackend() {
        backend[0].stop();
    }

    private View searchFromLunch() throws Exception {
        YourMealActivity meal = YourMealActivityTest.lunchWithPasta(backend);
        meal.findViewById(R.id.your_meal_activity_button_added_dish).performClick();
        return YourMealActivityTest.top(meal);
    }

    @Test
    public void theSearchPagesTheBackEndsDishesShowsTheRecentOnesAndSaysWhenNothingIsFound() throws Exception {
        View search = searchFromLunch();
        ViewGroup list = search.findViewById(R.id.search_dish_layout_dish_favourite);
        search.findViewById(R.id.search_dish_fragment_choose_recent).performClick();
        TextView title = search.findViewById(R.id.search_dish_activity_title_favourite);
        // The recent list holds only the lunch's pasta.
        assertEquals("Recent", title.getText().toString());
        assertEquals(Arrays.asList("Pasta", "200 g", "500 kcal"), AppRun.texts(list));

        TextView text = search.findViewById(R.id.search_dish_fragment_autocompletedtext);
        // Confirming the query with the keyboard's done action sends the search, and the first
        // page fills ten rows.
        text.setText("e");
        text.onEditorAction(EditorInfo.IME_ACTION_DONE);
        AppRun.until(() -> list.getChildCount() == 10);
        assertEquals("Results for 'e'", title.getText().toString());
        // Lifting a finger over the scroll view asks for the next page, which brings the list to
        // twelve rows; the last of them is Apple pie.
        search.findViewById(R.id.search_dish_fragment_scrollview_favourite).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        AppRun.until(() -> list.getChildCount() == 12);
        assertEquals("Apple pie", AppRun.texts(list.getChildAt(11)).get(0));
        // A new query replaces the list rather than adding to it, leaving nine rows under the new
        // title.
        text.setText("a");
        text.onEditorAction(EditorInfo.IME_ACTION_DONE);
        AppRun.until(() -> title.getText().toString().equals("Results for 'a'") && list.getChildCount() == 9);

        // There is no done action here: the search runs from the typed text alone, and a query
        // with no match leaves a single row saying so.
        text.setText("zucchini");
        AppRun.until(() -> AppRun.texts(list).equals(Arrays.asList("No food found")));
    }

    @Test
    public void theBarcodeOfTheScannerIsSearched() throws Exception {
        View search = searchFromLunch();
        // Camera permission is granted beforehand so the scan button starts the scanner instead of
        // asking for the permission.
        shadowOf(AppRun.app()).grantPermissions(Manifest.permission.CAMERA);
        search.findViewById(R.id.search_dish_fragment_scan_barcode).performClick();
        Activity meal = (Activity) search.getContext();
        Intent scan = shadowOf(meal).getNextStartedActivityForResult().intent;
        // The scanner is opened from the captured intent, and its result is handed back by hand to
        // the lunch screen, which puts the code into the search field.
        ScannerActivity scanner = AppRun.open(scan);
        ((TextView) scanner.findViewById(R.id.scanner_code)).setText("8001234567890");
        scanner.findViewById(R.id.scanner_confirm_button).performClick();
        shadowOf(meal).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        assertEquals("8001234567890", ((TextView) search.findViewById(R.id.search_dish_fragment_autocompletedtext)).getText().toString());
    }

    // after a rotation the search still adds a recent dish to the lunch, which lists it
    @Test
    public void aRecentDishIsAddedToTheLunchAfterARotation() throws Exception {
        ActivityController<YourMealActivity> controller = Robolectric.buildActivity(YourMealActivity.class, YourMealActivityTest.lunchWithPasta(backend).getIntent()).setup();
        controller.get().findViewById(R.id.your_meal_activity_button_added_dish).performClick();
        // The search was on top before the recreate, and it is read here from the rebuilt
        // activity.
        View search = YourMealActivityTest.top(controller.recreate().get());
        search.findViewById(R.id.search_dish_fragment_choose_recent).performClick();
        search.findViewById(R.id.your_meal_favourite_plus).performClick();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        // Adding the recent pasta again gives the lunch two dish rows.
        assertEquals(2, controller.get().<ViewGroup>findViewById(R.id.your_meal_layout_dish_meal).getChildCount());
    }
}
