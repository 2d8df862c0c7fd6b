/*
 * Tests the three ways the weighing screen lets the user name the food on the scale: typed text,
 * speech and a camera photo. Each way must end in an intent that reopens FoodScaleActivity with
 * the chosen food's id in an extra. Setup saves a profile, starts the back end, declares a camera,
 * opens home, waits for a token, then connects a scale and puts 150 on it, so every test starts
 * from a live weighing screen. tool opens the search screen behind one icon, and pick chooses a
 * suggestion from its autocomplete list. One test rebuilds the weighing screen from the picked
 * intent to check the nutrients shown and the lunch entry saved.
 */
package device.nutritionscales;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.speech.SpeechRecognizer;
import android.view.MotionEvent;
import android.widget.AutoCompleteTextView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import database.DatabaseAdapter;
import database.DayData;

import host.backend.GoLifeBackend;
import host.ble.BlePeripheral;

import it.brilavik.golife.AppRun;
import it.brilavik.golife.R;
import it.brilavik.golife.clientbackend.HandlerToken;
import it.brilavik.golife.nutrition.NutritionHistoryRow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSpeechRecognizer;

@RunWith(RobolectricTestRunner.class)
public class FoodScaleSearchFoodTest {

    private GoLifeBackend backend;
    private BlePeripheral scale;
    /**
     * Controller of the weighing screen; the nutrient test replaces it with one built from the
     * picked intent, so leave always tears down whichever screen is current.
     */
    private ActivityController<FoodScaleActivity> weighing;

    /** A registered app, 150 g on the food scale: the screen offers the tools to tell the food. */
    @Before
    public void weighOnTheScale() throws Exception {
        AppRun.saveProfile();
        backend = GoLifeBackend.start(AppRun.app());
        // Declares the camera system feature so the picture icon's code finds a camera on the
        // device.
        shadowOf(AppRun.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        AppRun.home();
        // Holds the setup until HandlerToken reports a token, so the scale steps below start only
        // after home has obtained one.
        AppRun.until(() -> HandlerToken.instance().doesTokenExist());
        scale = FoodScaleActivityTest.scale("78:00:00:00:00:01");
        weighing = FoodScaleActivityTest.connect(scale);
        // Puts 150 on the scale; the lunch test expects this same 150 as the saved weight.
        FoodScaleActivityTest.weigh(scale, 150, 0);
    }

    @After
    public void leave() {
        // Uses weighing as it is at the end of the test, which may be the rebuilt screen and not
        // the one opened in setup.
        FoodScaleActivityTest.leave(weighing, scale);
        backend.stop();
    }

    private FoodScaleSearchFood tool(int button) {
        // Clears the queue of started intents so nextStarted returns the screen this click starts
        // and not one started earlier.
        shadowOf(AppRun.app()).clearNextStartedActivities();
        weighing.get().findViewById(button).performClick();
        return AppRun.open(AppRun.nextStarted());
    }

    /** The food the user taps among those the back end suggests for the text. */
    private static Intent pick(FoodScaleSearchFood search, String food) {
        AutoCompleteTextView text = search.findViewById(R.id.food_scale_autocomplited_text);
        // Suggestions come from the back end some time after the text is set, so this waits until
        // the adapter holds at least one.
        AppRun.until(() -> text.getAdapter() != null && text.getAdapter().getCount() > 0);
        // A throwaway ListView shares the dropdown's adapter, so items can be read by position and
        // the list passed to the click listener as the parent, as a tap in the dropdown would pass
        // it.
        ListView suggestions = new ListView(search);
        suggestions.setAdapter(text.getAdapter());
        for (int i = 0; i < suggestions.getCount(); i++) {
            // Each position whose item equals the name is clicked, with the position also passed
            // as the id; a name with no match clicks nothing.
            if (food.equals(suggestions.getItemAtPosition(i))) text.getOnItemClickListener().onItemClick(suggestions, null, i, i);
        }
        return AppRun.nextStarted();
    }

    private static void assertOpensTheResultOf(String food, Intent started) {
        assertEquals(FoodScaleActivity.class.getName(), started.getComponent().getClassName());
        // The food id is read from the extra under this exact key.
        assertEquals(food, started.getStringExtra("FoodScaleActivity.foodChoideId"));
    }

    @Test
    public void theFoodTypedIsLookedUpAndItsResultOpened() {
        FoodScaleSearchFood search = tool(R.id.food_scale_name_icon);
        ((AutoCompleteTextView) search.findViewById(R.id.food_scale_autocomplited_text)).setText("apple");
        // The text "apple" offers several suggestions; "Apple pie" must open id 113 and not the id
        // of the plain "Apple".
        assertOpensTheResultOf("113", pick(search, "Apple pie"));
    }

    @Test
    public void theFoodSaidIsLookedUp() {
        FoodScaleSearchFood search = tool(R.id.food_scale_voice_icon);
        // A bare ACTION_DOWN on the speak button starts listening, which creates the recogniser
        // the shadow returns as latest just below.
        search.findViewById(R.id.food_scale_button_speak_voice).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        Bundle said = new Bundle();
        // Two hypotheses are delivered; the screen must show the first one, written as "Banana",
        // in the text field.
        said.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("banana", "bandana")));
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(said);
        assertEquals("Banana", ((AutoCompleteTextView) search.findViewById(R.id.food_scale_autocomplited_text)).getText().toString());
        assertOpensTheResultOf("102", pick(search, "Banana"));
    }

    @Test
    public void theNutrientsOfTheWeighedFoodAreShownAndSavedToLunch() {
        FoodScaleSearchFood search = tool(R.id.food_scale_name_icon);
        ((AutoCompleteTextView) search.findViewById(R.id.food_scale_autocomplited_text)).setText("apple");
        Intent result = pick(search, "Apple");
        // Robolectric does not start the picked intent, so the old screen is torn down and a new
        // FoodScaleActivity is built from that intent, as the app would start it.
        weighing.pause().stop().destroy();
        weighing = Robolectric.buildActivity(FoodScaleActivity.class, result).setup();
        // Runs the work posted during setup before the shown values are polled.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        View shown = weighing.get().findViewById(R.id.food_scale_fragment);
        // 78.00 kcal for the 150 weighed works out to 52 kcal per 100.
        AppRun.until(() -> AppRun.texts(shown).contains("78.00 kcal"));
        assertEquals("Apple", ((TextView) weighing.get().findViewById(R.id.food_scale_weight_title_food)).getText().toString());

        // Opens the legend dialog; the expected list is every text in its window, labels and
        // values in order.
        shown.findViewById(R.id.fragment_synthetic_result_center_ll).performClick();
        // carbohydrates, fat, protein, water and the rest of 150 g, in ounces in a US locale
        assertEquals(Arrays.asList("Legend", "Carbohydrates: ", "0.7 oz", "Fat: ", "0.0 oz", "Protein: ", "0.0 oz", "Water: ", "4.5 oz", "Other: ", "< 1 ", "OK"),
                AppRun.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));

        shown.findViewById(R.id.food_scale_button_nutrition).performClick();
        shown.findViewById(R.id.food_scale_button_lunch).performClick();
        DatabaseAdapter db = new DatabaseAdapter(AppRun.app()).open();
        // The day's serial keys the meal rows, and meal 2 is where the lunch button stored the
        // entry.
        int serial = db.getSerialForDateCreateIfNeeded(new Date());
        NutritionHistoryRow saved = db.getNutritionHistory(serial, 2).get(0);
        assertEquals(Arrays.asList("Apple", 150f, 78), Arrays.asList(saved.getName(), saved.getWeight(), saved.getCalories()));
        // Compares the meal's raw stored carb value, not a figure converted to grams or ounces.
        assertEquals(20_700_000, (int) db.getValueOfMeal(serial, 2).get("carb"));
        db.close();
        // Today's DayData, opened with false, must count the 78 kcal of the saved lunch among the
        // calories eaten.
        assertEquals(78, DayData.openDay(new Date(), AppRun.app(), false).getEatenCalorie());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theFoodPhotographedIsRecognised() {
        // The camera permission is granted first, so the picture icon goes straight to the capture
        // intent asserted below.
        shadowOf(AppRun.app()).grantPermissions(Manifest.permission.CAMERA);
        FoodScaleSearchFood search = tool(R.id.food_scale_picture_icon);
        Intent camera = shadowOf(search).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // A 64 x 64 bitmap filled with one colour is returned as the capture result's "data"
        // extra; NATIVE graphics mode backs it with real pixels.
        Bitmap banana = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        banana.eraseColor(0xfff1c40f);
        // Cleared so the wait below sees only a screen started by the result handler.
        shadowOf(AppRun.app()).clearNextStartedActivities();
        shadowOf(search).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", banana));
        // Recognition may finish after the result is received, so this waits until some screen has
        // been started before reading it.
        AppRun.until(() -> shadowOf(AppRun.app()).peekNextStartedActivity() != null);
        assertOpensTheResultOf("102", AppRun.nextStarted());
    }
}
