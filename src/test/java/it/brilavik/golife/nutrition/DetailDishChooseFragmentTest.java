/*
 * Walks the nutrition flow from a lunch through the dish search to the detail of a found dish,
 * against a GoLifeBackend that is started per test and stopped after it. The tests pick a serving,
 * tap or long-press a favourite, and weigh the serving on a paired BLE food scale. detailFromLunch
 * leaves the detail fragment on top with its servings loaded. The tests then read views by id and
 * compare the energy and the meal's dish list. The other nutrition tests share detailFromLunch and
 * text.
 */
package it.brilavik.golife.nutrition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import device.nutritionscales.FoodScaleActivity;
import device.nutritionscales.FoodScaleActivityTest;

import host.backend.GoLifeBackend;
import host.ble.BlePeripheral;

import it.brilavik.golife.AppRun;
import it.brilavik.golife.R;
import it.brilavik.golife.clientbackend.ApiClientBackEnd;
import it.brilavik.golife.clientbackend.HandlerToken;
import it.brilavik.golife.hardware.GHardwareManager;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DetailDishChooseFragmentTest {

    /**
     * A one-element array so that lunchWithPasta can hand back the back end it starts;
     * stopTheBackend reads it after each test and throws if no test step filled it.
     */
    private final GoLifeBackend[] backend = new GoLifeBackend[1];

    @After
    public void stopTheBackend() {
        backend[0].stop();
    }

    static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The detail of the first dish the search of lunch finds for this text, with its servings loaded from the back end. */
    static View detailFromLunch(YourMealActivity meal, String dish) {
        // Opens the search from the lunch screen and types the dish. It then waits until at least
        // one result row has been added and taps the first row's matching area.
        meal.findViewById(R.id.your_meal_activity_button_added_dish).performClick();
        View search = YourMealActivityTest.top(meal);
        ((TextView) search.findViewById(R.id.search_dish_fragment_autocompletedtext)).setText(dish);
        ViewGroup found = search.findViewById(R.id.search_dish_layout_dish_favourite);
        AppRun.until(() -> found.getChildCount() > 0);
        found.getChildAt(0).findViewById(R.id.your_meal_matching_ll).performClick();
        View detail = YourMealActivityTest.top(meal);
        // The servings come from the back end later, so the wait ends only once the serving text
        // is no longer empty.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        AppRun.until(() -> text(detail, R.id.detail_dish_activity_spinner_type_serving).length() > 0);
        return detail;
    }

    /**
     * Sets one NumberPicker of the serving dialog. setValue does not call the change listener, so
     * the test calls the listener captured by the shadow by hand with the old and new values, as a
     * user's scroll would.
     */
    private static void pick(AlertDialog picker, int id, int value) {
        NumberPicker numbers = picker.findViewById(id);
        int old = numbers.getValue();
        numbers.setValue(value);
        shadowOf(numbers).getOnValueChangeListener().onValueChange(numbers, old, value);
    }

    @Test
    public void aServingPickedForAFoundDishIsAddedToTheMeal() throws Exception {
        YourMealActivity meal = YourMealActivityTest.lunchWithPasta(backend);
        View detail = detailFromLunch(meal, "apple");
        // The first serving of the found apple is a 182 g medium one of 95 kcal.
        assertEquals("medium apple ( 182g )", text(detail, R.id.detail_dish_activity_spinner_type_serving));
        assertEquals(Arrays.asList("Apple", "Raw, with skin", ": 95kcal"), Arrays.asList(text(detail, R.id.detail_dish_activity_title_dish),
                text(detail, R.id.detail_dish_activity_desc_dish), text(detail, R.id.detail_dish_activity_value_energy)));

        detail.findViewById(R.id.detail_dish_activity_spinner_type_serving).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // The pair 150 and 1, once confirmed, yields the serving text g ( 150g ).
        pick(picker, R.id.serving_picker_left, 150);
        pick(picker, R.id.serving_picker_right, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals("g ( 150g )", text(detail, R.id.detail_dish_activity_spinner_type_serving));
        // 95 kcal × 150 / 182 = 78.3, shown as 78.
        assertEquals(": 78kcal", text(detail, R.id.detail_dish_activity_value_energy));

        detail.findViewById(R.id.detail_dish_activity_button_add_dish).performClick();
        View lunch = YourMealActivityTest.top(meal);
        // The meal lists the pasta's three texts and then the apple's, so items 3 to 5 belong to
        // the apple. The meal's energy becomes 500 + 78 = 578.
        assertEquals(Arrays.asList("Apple", "150 g", "78 kcal"), AppRun.texts(lunch.findViewById(R.id.your_meal_layout_dish_meal)).subList(3, 6));
        assertEquals(": 578kcal", text(lunch, R.id.your_meal_activity_value_energy));
    }

    /** Lets the back end's answers reach the main thread. */
    private static void answered() {
        // Waits on the dispatcher of the OkHttp client behind ApiClientBackEnd until no call is
        // running or queued. It then drains the main looper so the callbacks posted from those
        // answers run.
        okhttp3.Dispatcher calls = ((okhttp3.OkHttpClient) ApiClientBackEnd.getClient().callFactory()).dispatcher();
        AppRun.until(() -> calls.runningCallsCount() + calls.queuedCallsCount() == 0);
        ShadowLooper.idleMainLooper();
    }

    // a tap on a favourite opens its detail, first asking for a token when there is none; a long press only offers to delete it;
    // a detail that comes after its screen is gone opens nothing
    @Test
    public void aFavouriteOpensItsDetailOnATap() throws Exception {
        YourMealActivity meal = YourMealActivityTest.lunchWithPasta(backend);
        // Adds the apple to the lunch and then marks its row, the second after the pasta, as a
        // favourite.
        detailFromLunch(meal, "apple").findViewById(R.id.detail_dish_activity_button_add_dish).performClick();
        ((ViewGroup) YourMealActivityTest.top(meal).findViewById(R.id.your_meal_layout_dish_meal)).getChildAt(1).findViewById(R.id.your_meal_dish_is_favorite).performClick();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        View favourite = ((ViewGroup) YourMealActivityTest.top(meal).findViewById(R.id.your_meal_layout_dish_favourite)).getChildAt(0).findViewById(R.id.your_meal_favourite_ll);
        assertEquals("Apple", text((View) favourite.getParent(), R.id.your_meal_favourite_name));

        // A long press is made by pressing down, advancing the looper past the long-press timeout
        // and releasing. The test answers the dialog that follows with its negative button, and
        // the screen must still be YourMealFragment afterwards.
        favourite.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 200, TimeUnit.MILLISECONDS);
        favourite.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        answered();
        assertTrue(meal.getFragmentManager().findFragmentById(R.id.your_meal_activity_layout_fragment) instanceof YourMealFragment);

        // With the token removed, the first tap only fetches a new token; once the token exists, a
        // second tap opens the detail.
        HandlerToken.instance().removeToken();
        favourite.performClick();
        AppRun.until(() -> HandlerToken.instance().doesTokenExist());
        favourite.performClick();
        AppRun.until(() -> meal.getFragmentManager().findFragmentById(R.id.your_meal_activity_layout_fragment) instanceof DetailDishChooseFragment);

        // A second lunch screen is built from the same intent and destroyed right after its
        // favourite is tapped. answered then lets the pending reply arrive, and the test passes
        // only if nothing throws.
        ActivityController<YourMealActivity> gone = Robolectric.buildActivity(YourMealActivity.class, meal.getIntent()).setup();
        YourMealActivityTest.top(gone.get()).findViewById(R.id.your_meal_layout_dish_favourite).findViewById(R.id.your_meal_favourite_ll).performClick();
        gone.pause().stop().destroy();
        answered();
    }

    @Test
    public void theServingWeighedOnThePairedScaleIsAddedToTheMeal() throws Exception {
        // The scale is a BlePeripheral with this address, and it is paired with the saved profile
        // before the lunch opens.
        BlePeripheral scale = FoodScaleActivityTest.scale("75:00:00:00:00:01");
        AppRun.saveProfile();
        AppRun.pair(scale);
        YourMealActivity meal = YourMealActivityTest.lunchWithPasta(backend);
        View detail = detailFromLunch(meal, "apple");
        detail.findViewById(R.id.detail_dish_activity_icon_scale).performClick();
        // The scale icon starts FoodScaleActivity for a result, marked as coming from the detail.
        // The test builds that activity itself and later hands its result back to the meal screen.
        Intent weigh = shadowOf(meal).getNextStartedActivityForResult().intent;
        assertEquals("detailDish", weigh.getStringExtra("activityFrom"));
        ActivityController<FoodScaleActivity> weighing = Robolectric.buildActivity(FoodScaleActivity.class, weigh).setup();
        AppRun.ble(1500);
        // Weighing 150 g finishes the scale screen, and the detail then shows the same 78 kcal as
        // a picked 150 g serving.
        FoodScaleActivityTest.weigh(scale, 150, 0);
        assertTrue(weighing.get().isFinishing());
        shadowOf(meal).receiveResult(weigh, shadowOf(weighing.get()).getResultCode(), shadowOf(weighing.get()).getResultIntent());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(": 78kcal", text(detail, R.id.detail_dish_activity_value_energy));

        detail.findViewById(R.id.detail_dish_activity_button_add_dish).performClick();
        assertEquals(Arrays.asList("Apple", "150 g", "78 kcal"), AppRun.texts(YourMealActivityTest.top(meal).findViewById(R.id.your_meal_layout_dish_meal)).subList(3, 6));
        // Tears down the scale screen, the scale's presence and the pairing, so the test ends with
        // no paired device.
        weighing.pause().stop().destroy();
        scale.outOfRange();
        GHardwareManager.instance().unPairDevice(GHardwareManager.instance().deviceWithMac(scale.address));
        BlePeripheral.settle();
    }
}
