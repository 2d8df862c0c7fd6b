/*
 * Runs a started service that owns one static TextToSpeech engine and speaks text sent to it by
 * this app's broadcasts with action "textToSpeech". onCreate builds the engine and registers the
 * receiver. Each broadcast stores its two flags in fields and then queues or flushes its text.
 * When an utterance finishes, the listener reads those flags: startListen makes the voice agent
 * listen on the main thread, and fromSyntheticResult speaks a follow-up prompt and sets
 * startListen so listening begins when that prompt ends.
 */
package it.brilavik.golife.workoutnew;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import it.brilavik.golife.R;
import it.brilavik.golife.vocalVoice.AIAgent;

import java.util.Locale;

import utils.UnitLocale;

public class TextToSpeechService extends Service {
    /**
     * Static, so it outlives any one service instance; initTTS reuses it while non-null, and
     * onDestroy nulls it so the next onCreate builds a fresh engine.
     */
    private static TextToSpeech tts;
    private boolean startListen = false;
    private boolean fromSyntheticResult = false;

    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String stringToSpeech = intent.getStringExtra("StringToSpeech");
            // Every broadcast overwrites both flags, so the listener acts on the latest
            // broadcast's values, not those of the utterance that finished.
            startListen = intent.getBooleanExtra("startListener", false);
            fromSyntheticResult = intent.getBooleanExtra("fromSyntheticResult", false);
            setTextToSpeech(stringToSpeech, "id");
        }
    };

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding throws, so clients reach the service through the broadcast instead.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initTTS();
        IntentFilter filter = new IntentFilter();
        filter.addAction("textToSpeech");
        ContextCompat.registerReceiver(this, broadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        while (tts.isSpeaking()){}
        if(tts !=null){
            tts.stop();
            tts.shutdown();
            tts = null;
        }
        unregisterReceiver(broadcastReceiver);
    }

    private void initTTS() {
        if (tts != null) {
            return;
        }
        // Language and progress listener are set in the init callback, once initialization reports
        // back.
        tts = new TextToSpeech(this, status -> {
            setLanguageTTS();
            UtteranceProgressListener utteranceProgressListener = new UtteranceProgressListener() {
                @Override
                public void onStart(String s) {

                }

                @Override
                public void onDone(String s) {
                    if(startListen){
                        // Posted to the main looper because the progress callbacks can arrive on
                        // another thread; the two posts run in order, creating the agent instance
                        // before it starts listening.
                        new Handler(Looper.getMainLooper()).post(AIAgent::instance);
                        new Handler(Looper.getMainLooper()).post(() -> AIAgent.instance().startToListen());
                    }
                    if (fromSyntheticResult){
                        // Cleared before the follow-up is spoken, so that prompt's own completion
                        // does not trigger another one.
                        fromSyntheticResult = false;
                        String stringToSpeech;
                        if (AIAgent.getCommand().equals("repeat_measurement")) {
                            stringToSpeech = getString(R.string.voice_command_weight_other);
                        } else if (AIAgent.getCommand().equals("save_in_nutrition")) {
                            stringToSpeech = getString(R.string.voice_command_save_food);
                        } else {
                            stringToSpeech = "";
                        }
                        setTextToSpeech(stringToSpeech, "id");
                        // Set after this onDone has already checked startListen, so listening
                        // begins only when the follow-up prompt finishes.
                        startListen = true;
                    }

                }

                @Override
                public void onError(String s) {

                }
            };
            tts.setOnUtteranceProgressListener(utteranceProgressListener);
        });
    }

    private void setLanguageTTS() {
        // Checked in order and the first match wins; any other locale falls back to English.
        if (UnitLocale.isItalian(null)) {
            tts.setLanguage(Locale.ITALIAN);
        } else if (UnitLocale.isFrench(null)) {
            tts.setLanguage(Locale.FRENCH);
        } else if (UnitLocale.isDeutsch(null)) {
            tts.setLanguage(Locale.GERMAN);
        } else if (UnitLocale.isSpanish(null)) {
            tts.setLanguage(new Locale("es"));
        }else if (UnitLocale.isLatvian(null)) {
            tts.setLanguage(new Locale("lv"));
        }else if (UnitLocale.isLithuanian(null)) {
            tts.setLanguage(new Locale("lt"));
        }else if (UnitLocale.isEstonian(null)) {
            tts.setLanguage(new Locale("ee"));
        }else if (UnitLocale.isPortuguese(null)) {
            tts.setLanguage(new Locale("pt"));
        }else if (UnitLocale.isRussian(null)) {
            tts.setLanguage(new Locale("ru"));
        }else {
            tts.setLanguage(Locale.ENGLISH);
        }
    }

    public void setTextToSpeech(String text, String utteranceId) {
        // While the agent is active, new text flushes whatever is playing; otherwise it queues
        // behind it. The four-argument speak carries the utterance id on API 21 and later.
        if (AIAgent.isActive()) {
            int flush = TextToSpeech.QUEUE_FLUSH;
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                tts.speak(text, flush, null, utteranceId);
            } else {
                tts.speak(text, flush, null);
            }
        } else {
            int flush = TextToSpeech.QUEUE_ADD;
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                tts.speak(text, flush, null, utteranceId);
            } else {
                tts.speak(text, flush, null);
            }
        }
    }

    public static void stopTts() {
        if(tts !=null){
            tts.stop();
        }
    }
}
