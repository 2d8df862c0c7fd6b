/*
 * Checks that the text-to-speech service speaks the text sent in its broadcast and starts speech
 * recognition afterwards when asked to. It also checks that a service started again after being
 * destroyed still speaks. Each service is built with Robolectric and its engine's init listener is
 * fired by hand. The broadcast is followed by a main-looper idle so the receiver has run before
 * the assertions.
 */
package it.brilavik.golife.workoutnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.speech.RecognizerIntent;

import it.brilavik.golife.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class TextToSpeechServiceTest {

    // the service created for the start intent, its engine ready
    private static ServiceController<TextToSpeechService> create(Intent start) {
        ServiceController<TextToSpeechService> service = Robolectric.buildService(TextToSpeechService.class, start).create().startCommand(0, 1);
        // Fires the init callback with `TextToSpeech.SUCCESS` (0); the test speaks only after this
        // has happened.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(0);
        return service;
    }

    // the broadcast AIAgent and SensorPod send
    private static void say(String text, boolean thenListen) {
        // Setting the package limits delivery to receivers in the app itself.
        AppRun.app().sendBroadcast(new Intent().setPackage(AppRun.app().getPackageName()).setAction("textToSpeech")
                .putExtra("StringToSpeech", text).putExtra("startListener", thenListen).putExtra("fromSyntheticResult", false));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void speaksWhatItIsSentThenListens() {
        AppRun.saveProfile();
        AppRun.home();
        Intent start;
        // The home screen may start other services first, so started intents are skipped until the
        // one for this service.
        do {
            start = shadowOf(AppRun.app()).getNextStartedService();
        } while (!start.getComponent().getClassName().equals(TextToSpeechService.class.getName()));
        ServiceController<TextToSpeechService> service = create(start);
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        say("1 km, 6 minutes", false);
        assertEquals("1 km, 6 minutes", tts.getLastSpokenText());
        say("What did you eat?", true);
        assertEquals("What did you eat?", tts.getLastSpokenText());
        // Finishing the utterance is what leads on to listening when `startListener` was true; the
        // idle lets that step run.
        tts.getUtteranceProgressListener().onDone("id");
        ShadowLooper.idleMainLooper();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH,
                shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).getLastRecognizerIntent().getAction());
        service.destroy();
    }

    @Test
    public void speaksAgainWhenStartedAfterBeingStopped() {
        Intent start = new Intent(AppRun.app(), TextToSpeechService.class);
        create(start).destroy(); // AIAgent stops it after its answer
        ServiceController<TextToSpeechService> service = create(start); // the food scale starts it again
        say("Put the food on the scale", false);
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // The last engine created belongs to the restarted service and is not shut down, even
        // though the first service was destroyed.
        assertFalse(tts.isShutdown());
        assertEquals("Put the food on the scale", tts.getLastSpokenText());
        service.destroy();
    }
}
