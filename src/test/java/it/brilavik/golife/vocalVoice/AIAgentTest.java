/*
 * Walks the voice assistant through weighing food on a paired scale and saving it to lunch, with
 * simulated speech on both sides. Replies are read from the shadow text-to-speech engine, and the
 * user's words are injected as results of the latest speech recognizer. The back end answers the
 * food lookup. The dialogue runs from the voice question and the weight, through the food name,
 * the choice among matches and the nutrition summary, to saving it in a meal slot, and ends with
 * stop, which turns voice commands off.
 */
package it.brilavik.golife.vocalVoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import database.DatabaseAdapter;

import device.nutritionscales.FoodScaleActivity;
import device.nutritionscales.FoodScaleActivityTest;

import host.backend.GoLifeBackend;
import host.ble.BlePeripheral;

import it.brilavik.golife.AppRun;
import it.brilavik.golife.R;
import it.brilavik.golife.clientbackend.HandlerToken;
import it.brilavik.golife.hardware.GHardwareManager;
import it.brilavik.golife.main.CoreActivity;
import it.brilavik.golife.nutrition.NutritionHistoryRow;
import it.brilavik.golife.workoutnew.TextToSpeechService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class AIAgentTest {

    private static void say(String... words) {
        // Puts the words where a recognition result carries them, then gives the agent two seconds
        // to reply.
        Bundle heard = new Bundle();
        heard.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(words)));
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(heard);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }

    /** A tap on the ribbon's first paired device: it lists the devices in range, then the paired ones. */
    private static void tapPaired(RecyclerView ribbon) {
        // With one device in range the first paired device is child 1; with none it is child 0.
        View cell = ribbon.getChildAt(GHardwareManager.instance().getDevicesInRange().size());
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // A down and an up at the same spot make a tap; x is moved 1 pixel inside the cell's
            // left edge.
            ribbon.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, cell.getX() + 1, cell.getY(), 0));
        }
    }

    private ShadowTextToSpeech engine;

    /**
     * Returns the latest reply, so at least one phrase must have been spoken.
     */
    private String lastSpoken() {
        List<String> spoken = engine.getSpokenTextList();
        return spoken.get(spoken.size() - 1);
    }

    @Test
    public void theAgentAsksListensLooksTheFoodUpAndSavesItToLunch() throws Exception {
        AppRun.saveProfile();
        GoLifeBackend backend = GoLifeBackend.start(AppRun.app());
        shadowOf(AppRun.app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        BlePeripheral scale = FoodScaleActivityTest.scale("80:00:00:00:00:01");
        AppRun.pair(scale);
        // the voice service, running when the ribbon's engage sends it the question
        ServiceController<TextToSpeechService> voice = Robolectric.buildService(TextToSpeechService.class).create();
        // The engine is created by the service, and SUCCESS is reported to it by hand so it
        // accepts speech.
        engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        CoreActivity home = AppRun.home();
        // Waits for the home's token from the back end, then idles one more second before the tap.
        AppRun.until(() -> HandlerToken.instance().doesTokenExist());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Cleared so that nextStarted() returns the screen the tap opens.
        shadowOf(AppRun.app()).clearNextStartedActivities();
        tapPaired(home.findViewById(R.id.rvItems));
        ActivityController<FoodScaleActivity> weighing = Robolectric.buildActivity(FoodScaleActivity.class, AppRun.nextStarted()).setup();
        // Two seconds of BLE traffic with the scale; by then the agent has asked about voice
        // commands and given the first instruction.
        AppRun.ble(2000);
        assertEquals(Arrays.asList("Do you want to use voice commands?", "Put the food on the scale"), engine.getSpokenTextList());

        // 150 g on the scale: the agent reads out the weight and asks how to choose the food.
        FoodScaleActivityTest.weigh(scale, 150, 0);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("150grams\nHow do you want to choose the food?", lastSpoken());
        say("apple");
        // The back end's matches for "apple" are read out numbered, with Apple first.
        AppRun.until(() -> lastSpoken().equals("Did you mean apple?\n1 : Apple, o 2 : Apple pie, "));
        shadowOf(AppRun.app()).clearNextStartedActivities();
        // Choosing 1 starts the scale screen again, carrying the chosen food's id, 101.
        say("1");
        Intent result = AppRun.nextStarted();
        assertEquals("101", result.getStringExtra("FoodScaleActivity.foodChoideId"));

        // The old screen pauses before the new one is set up and stops after it, as when one
        // activity starts over another.
        weighing.pause();
        ActivityController<FoodScaleActivity> shown = Robolectric.buildActivity(FoodScaleActivity.class, result).setup();
        weighing.stop();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // The nutrition values come from the back end, so the test waits for the 78.00 kcal line.
        AppRun.until(() -> AppRun.texts(shown.get().findViewById(R.id.food_scale_fragment)).contains("78.00 kcal"));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(engine.getSpokenTextList().contains("You weighed 150 grams of Apple.\n78 kcal\n20grams of Carbohydrates.\n"));
        assertEquals("Do you want to save the food?", lastSpoken());
        say("yes");
        // "yes" leads to the list of places to save, where 2 is Lunch.
        assertEquals(". Where do you want to save it?1 Breakfast, 2 Lunch, 3 Dinner, 4 Snack, 5 Favourites, ", lastSpoken());
        say("2");
        assertTrue(engine.getSpokenTextList().contains("Saved."));
        DatabaseAdapter db = new DatabaseAdapter(AppRun.app()).open();
        // Reads meal slot 2 of today's serial, the Lunch answer given above; its first row is the
        // saved apple.
        NutritionHistoryRow saved = db.getNutritionHistory(db.getSerialForDateCreateIfNeeded(new Date()), 2).get(0);
        db.close();
        assertEquals(Arrays.asList("Apple", 150f, 78), Arrays.asList(saved.getName(), saved.getWeight(), saved.getCalories()));

        say("stop");
        // "stop" clears the agent's voice command flag.
        assertFalse(AIAgent.getUseVoiceCommand());

        FoodScaleActivityTest.leave(shown, scale);
        weighing.destroy();
        voice.destroy();
        backend.stop();
    }
}
