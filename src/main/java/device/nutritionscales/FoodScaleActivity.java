/*
 * Runs a Bluetooth food-scale weighing flow. The static NutritionScalesHandler owns the scale
 * connection and two RxJava BehaviorSubjects, one for connection state and one for the current UI
 * step. The NutritionScalesMeasurement singleton republishes each weight change. The activity
 * subscribes to all three in onResume: it swaps fragments in the main frame, locks or unlocks a
 * progress dialog and broadcasts text-to-speech prompts. Weight changes move the UI step forward,
 * back presses move it backward, and resetAllSubsystems drops both singletons so the next
 * getScalesHandler call builds a new connection. Nutrient strings collected in resultFood are
 * scaled by the current weight into resultFoodProportional.
 */
package device.nutritionscales;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.util.Pair;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import bluetooth.driver.GHWDriverNutrionScales;
import bluetooth.driver.annotations.DeviceProfileId;

import com.google.gson.JsonArray;

import it.brilavik.golife.Fonts;
import it.brilavik.golife.GoLifeApplication;
import it.brilavik.golife.R;
import it.brilavik.golife.hardware.GHWDeviceHandle;
import it.brilavik.golife.hardware.GHWDeviceHandleCallback;
import it.brilavik.golife.hardware.GHardwareManager;
import it.brilavik.golife.main.CoreActivity;
import it.brilavik.golife.vocalVoice.AIAgent;
import it.brilavik.golife.workoutnew.TextToSpeechService;

import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

import name.velmevik.ble.BleDeviceScanner;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;

import timber.log.Timber;

import utils.Plurals;
import utils.RulesPlurals;
import utils.ui.GoLifeCompatActivity;

/**
 * View layer of the flow. Fragments reach back into its public fields and methods, and most
 * navigation is driven by the handler's UI-state subject rather than by calling the open methods
 * directly.
 */
public class FoodScaleActivity extends GoLifeCompatActivity {

    /**
     * Application context stored in onCreate and used for every text-to-speech broadcast sent from
     * this class.
     */
    Context context;

    /**
     * Replaced with a new instance on each openSyntheticResults call, so it always points at the
     * most recently opened results fragment.
     */
    public FragmentFoodScaleSyntheticResult fragmentSyntheticResult;
    /**
     * Created once in initialFragmentWeight and kept in the separate weight frame; the state
     * subscriptions update it in place while the main frame changes.
     */
    public FragmentFoodScaleWeight fragmentWeight;

    public FrameLayout frame;
    private FrameLayout frameWeight;

    /**
     * Static, so it is shared across instances. It is true only after openFragmentTool and is
     * cleared by every other open method and by onPause.
     */
    private static boolean isToolFragmentOpen = false;
    /**
     * Static guard for intentWithFoodId: set when that method builds a real intent and cleared
     * again in openFragmentTool.
     */
    private static boolean openSyntheticResult = false;
    private boolean startWeightWas = false;

    private static final String TAG = "FoodScaleActivity";

    public GHWDriverNutrionScales.WeightUnit resultUnit = null;
    public float resultWeight;

    /**
     * Set from the "activityFrom" extra. In this mode the activity only returns a weight:
     * openFragmentTool finishes with RESULT_OK, and back finishes with RESULT_CANCELED.
     */
    public boolean fromDetailDish = false;

    /**
     * Raw per-key values as strings, filled by putElementInHashMap. A repeated key overwrites the
     * earlier value.
     */
    public HashMap<String, String> resultFood = new HashMap<>();
    /**
     * Derived from resultFood by createHashMapProportional. Entries are overwritten on each call
     * but the map is never cleared.
     */
    public HashMap<String, String> resultFoodProportional = new HashMap<>();

    /**
     * These three subscriptions are rebuilt on every onResume and released in onStop.
     */
    private Subscription scalesStateSubscription = null;
    private Subscription uiStateSubscription = null;
    private Subscription weightSubscription = null;

    /**
     * Becomes true when setStartToSpeak has already spoken the start prompt while connected, so
     * openFragmentOn skips a second prompt. onStop clears it.
     */
    private boolean ttsStartWeight = false;
    /**
     * Holds AIAgent.startToWeight; onRepeat pushes true into it when the scale is not connected.
     */
    private PublishSubject<Boolean> startToSpeak;

    /**
     * Static subject that receives true when back is pressed on the results screen while
     * FragmentFoodScaleSyntheticResult.getLayoutButtonState() is true; in that case the UI step is
     * left unchanged.
     */
    public static PublishSubject<Boolean> onBack = PublishSubject.create();

    /**
     * Subscription to startToSpeak. onResume re-creates it only when onStop has released it, so at
     * most one is active.
     */
    Subscription sub;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Content draws behind the system bars, which is why the inset listener below has to push
        // the toolbar and side edges clear of them by hand.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);

        setContentView(R.layout.activity_food_scale);
        context = getApplicationContext();
        Fonts.init(getResources());
        WindowInsetsControllerCompat windowInsetsControllerCompat =
                WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());

        if (windowInsetsControllerCompat != null) {
            windowInsetsControllerCompat.setAppearanceLightStatusBars(true);
        }
        // The first call creates the handler singleton. If an owned scale exists, its constructor
        // schedules a connect or a scan one second later, so this runs before any UI is built.
        getScalesHandler();
        getViewsReferences();


        View sisterRoot = findViewById(android.R.id.content);
        Toolbar toolbar = findViewById(R.id.device_food_scale_toolbar);
        // The status-bar height becomes the toolbar's top margin and the left and right insets
        // become root padding. The insets are returned unconsumed so child views still receive
        // them.
        ViewCompat.setOnApplyWindowInsetsListener(sisterRoot, (view, windowInsets) -> {
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());

            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) toolbar.getLayoutParams();
            mlp.topMargin = insets.top;
            toolbar.setLayoutParams(mlp);

            // Inset laterali come padding; quello della status bar va sul margine della toolbar
            view.setPadding(insets.left, 0, insets.right, 0);

            return windowInsets;
        });


        // The weight panel is placed before onResume subscribes, because the state handlers there
        // call fragmentWeight.
        initialFragmentWeight();

        Intent intent = getIntent();
        // setCurrentFoodChoice also pushes the NutritionResults UI step. Because that subject
        // replays its latest value, the subscription made in onResume opens the results fragment
        // straight away.
        if(intent.hasExtra(FOOD_CHOICE_ID)){
            getScalesHandler().setCurrentFoodChoice(intent.getStringExtra(FOOD_CHOICE_ID));
        }

        if(intent.hasExtra("activityFrom")){
            if(intent.getStringExtra("activityFrom").equals("detailDish")) {
                fromDetailDish = true;
            }
        }

        startToSpeak = AIAgent.startToWeight;
        // Speaks the weighing prompt whenever AIAgent.startToWeight emits true while this
        // subscription is active.
        sub = startToSpeak.subscribe(this::setStartToSpeak);

        // Keeps the screen on for as long as this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onResume() {

        super.onResume();

        // Old subscriptions are released first, so a resume without an intervening stop does not
        // leave duplicate subscribers.
        if (scalesStateSubscription != null) {
            scalesStateSubscription.unsubscribe();
        }
        if (uiStateSubscription != null) {
            uiStateSubscription.unsubscribe();
        }
        if (weightSubscription != null) {
            weightSubscription.unsubscribe();
        }
        if (sub == null || sub.isUnsubscribed()) {
            sub = startToSpeak.subscribe(this::setStartToSpeak);
        }

        // Delivered on the main thread. The scales-state subject has no initial value, so nothing
        // arrives here until the handler first emits.
        scalesStateSubscription = getScalesHandler().getScalesStateObservable()
                .subscribe(nutritionScalesState -> {

                    if (nutritionScalesState == NutritionScalesHandler.NutritionScalesState.NutritionScalesConnecting) {
                        // Passing false makes the connecting dialog non-cancelable.
                        lockUi(getResources().getString(R.string.device_scales_lockui_connessione_in_corso), false);
                    } else if (nutritionScalesState == NutritionScalesHandler.NutritionScalesState.NutritionScalesConnected) {
                        unlockUi();
                        if (fragmentWeight != null) {
                            fragmentWeight.setState(FragmentFoodScaleWeight.WeightPanelState.Connected);
                        }
                        // Advances only from TurnOn to PleaseWeigh. A later step, such as results
                        // opened through a food id, is kept when the connection arrives.
                        if(getScalesHandler().getUIState() == NutritionScalesHandler.NutritionScalesUIState.NutritionScalesUITurnOn) {
                            getScalesHandler().setUiState(NutritionScalesHandler.NutritionScalesUIState.NutritionScalesUIPleaseWeigh);
                        }
                    } else if (nutritionScalesState == NutritionScalesHandler.NutritionScalesState.NutritionScalesDisconnected){
                        unlockUi();
                        if (fragmentWeight != null) {
                            fragmentWeight.setState(FragmentFoodScaleWeight.WeightPanelState.Disconnected);
                        }
                    } else if (nutritionScalesState == NutritionScalesHandler.NutritionScalesState.NutritionScalesFailedConnecting) {
                        // FailedConnecting ends the screen: both singletons are reset, the
                        // activity finishes, and the toast uses the application instance because
                        // this activity is closing.
                        unlockUi();
                        resetAllSubsystems();
                        finish();
                        Toast.makeText(GoLifeApplication.instance(), getString(R.string.food_scale_msg_no_connect), Toast.LENGTH_SHORT).show();
                    }

                }, e -> Timber.e(Log.getStackTraceString(e)));

        // Replays the current UI step on subscribe, so every resume rebuilds the main frame from
        // the handler's state. The subject starts at TurnOn.
        uiStateSubscription = getScalesHandler().getUIStateObservable()
                .subscribe(nutritionScalesUIState -> {
                    if (nutritionScalesUIState == NutritionScalesHandler.NutritionScalesUIState.NutritionScalesUITurnOn) {
                        if (fragmentWeight != null) {
                            fragmentWeight.setState(FragmentFoodScaleWeight.WeightPanelState.Initial);
                        }
                        openFragmentOff();
                    } else if (nutritionScalesUIState == NutritionScalesHandler.NutritionScalesUIState.NutritionScalesUIPleaseWeigh) {
                        openFragmentOn();
                        fragmentWeight.setTitleFood("");
                        fragmentWeight.resetWeight();
                    } else if (nutritionScalesUIState == NutritionScalesHandler.NutritionScalesUIState.NutritionScalesUIChooseFood) {
                        fragmentWeight.setTitleFood("");
                        openFragmentTool();
                    } else if (nutritionScalesUIState == NutritionScalesHandler.NutritionScalesUIState.NutritionScalesUINutritionResults) {
                        openSyntheticResults();
                    } else if (nutritionScalesUIState == NutritionScalesHandler.NutritionScalesUIState.NutritionScalesUIDetailedNutritionResults) {
                        openDetailedResults();
                    }
                }, e -> Timber.e(Log.getStackTraceString(e)));

        // Has no observeOn, so this runs on whatever thread calls setWeight. A negative reading
        // other than the -1 reset value triggers the spoken tare prompt. Otherwise, a positive
        // reading in PleaseWeigh moves to ChooseFood; for example, 0.15 arrives and
        // openFragmentTool follows. A reading in NutritionResults refreshes the details, and one
        // in DetailedNutritionResults returns to the synthetic results.
        weightSubscription = NutritionScalesMeasurement.instance().getChangeCurrentWeight().subscribe(floatUnitPair -> {
            if ((floatUnitPair.first < 0) && floatUnitPair.first != -1){
                Intent _intent = new Intent().setPackage(GoLifeApplication.getContext().getPackageName());
                _intent.setAction("textToSpeech");
                _intent.putExtra("StringToSpeech", "Controlla la tara");
                context.sendBroadcast(_intent);
                AIAgent.close();
            } else {
                final NutritionScalesHandler.NutritionScalesUIState uiState = getScalesHandler().getUIState();
                if (uiState == NutritionScalesHandler.NutritionScalesUIState.NutritionScalesUIPleaseWeigh && floatUnitPair.first > 0) {
                    getScalesHandler().setUiState(NutritionScalesHandler.NutritionScalesUIState.NutritionScalesUIChooseFood);
                } else if (uiState == NutritionScalesHandler.NutritionScalesUIState.NutritionScalesUINutritionResults) {
                    Handler handler = new Handler(Looper.getMainLooper());
                    // The refresh is posted to the main looper 50 ms later, and it needs
                    // fragmentSyntheticResult to have been created by an earlier
                    // openSyntheticResults call.
                    handler.postDelayed(() -> fragmentSyntheticResult.getFoodDetails(getScalesHandler().getCurrentFoodChoice()), 50L);


                } else if (uiState == NutritionScalesHandler.NutritionScalesUIState.NutritionScalesUIDetailedNutritionResults) {
                    openSyntheticResults();
                }
            }
        }, e -> Timber.e(Log.getStackTraceString(e)));
    }

    /**
     * Releases all four subscriptions but keeps the handler singleton, so the scale connection
     * survives while the activity is stopped.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (scalesStateSubscription != null) {
            scalesStateSubscription.unsubscribe();
        }

        if (uiStateSubscription != null){
            uiStateSubscription.unsubscribe();
        }

        if(weightSubscription != null){
            weightSubscription.unsubscribe();
        }

        if(sub != null){
            sub.unsubscribe();
        }
        ttsStartWeight = false;
        AIAgent.close();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Keeps isOpenFragmentTool false while the activity is not in the foreground.
        isToolFragmentOpen = false;
    }

    /**
     * Steps the UI state machine backward instead of calling super, so the fragment back stack is
     * never popped by the system. TurnOn and PleaseWeigh reset everything and open CoreActivity.
     * ChooseFood restarts weighing. NutritionResults either forwards to onBack or returns to
     * ChooseFood. DetailedNutritionResults returns to NutritionResults.
     */
    @Override
    public void onBackPressed() {
        boolean stopTTS = false;

        // Detail-dish mode skips the state machine and cancels without returning a weight.
        if(fromDetailDish){
            setResult(RESULT_CANCELED, new Intent());
            resetAllSubsystems();
            finish();

            return;
        }

        final NutritionScalesHandler.NutritionScalesUIState uiState = getScalesHandler().getUIState();
        if ((uiState == NutritionScalesHandler.NutritionScalesUIState.NutritionScalesUITurnOn) ||
                (uiState == NutritionScalesHandler.NutritionScalesUIState.NutritionScalesUIPleaseWeigh)) {
            resetAllSubsystems();
            startActivity(new Intent(this, CoreActivity.class));
        } else if (uiState == NutritionScalesHandler.NutritionScalesUIState.NutritionScalesUIChooseFood) {
            // onRepeat goes to PleaseWeigh if the scale is connected, otherwise to TurnOn. stopTTS
            // stays true so the speech stopping below is skipped.
            onRepeat();
            stopTTS = true;
            AIAgent.instance().onEndOfSpeech();
        } else if (uiState == NutritionScalesHandler.NutritionScalesUIState.NutritionScalesUINutritionResults) {
            if (FragmentFoodScaleSyntheticResult.getLayoutButtonState()){
                onBack.onNext(true);
            } else {
                getScalesHandler().setUiState(NutritionScalesHandler.NutritionScalesUIState.NutritionScalesUIChooseFood);
            }
        } else if (uiState == NutritionScalesHandler.NutritionScalesUIState.NutritionScalesUIDetailedNutritionResults){
            getScalesHandler().setUiState(NutritionScalesHandler.NutritionScalesUIState.NutritionScalesUINutritionResults);
        } else {
            resetAllSubsystems();
            startActivity(new Intent(this, CoreActivity.class));
        }
        // With the voice agent active, sendMessage is cleared. Speech and listening are stopped
        // for every branch except ChooseFood.
        if (AIAgent.isActive()) {
            FragmentFoodScaleSyntheticResult.sendMessage = false;

            if (!stopTTS){
                TextToSpeechService.stopTts();
                AIAgent.stopListening();
            }
        }
    }

    /**
     * Static so that other classes can restart weighing. When the scale is not connected it also
     * re-triggers the spoken prompt through startToWeight.
     */
    public static void onRepeat(){
        NutritionScalesHandler.NutritionScalesState currentScalesState = getScalesHandler().getScalesState();
        if (currentScalesState == NutritionScalesHandler.NutritionScalesState.NutritionScalesConnected) {
            getScalesHandler().setUiState(NutritionScalesHandler.NutritionScalesUIState.NutritionScalesUIPleaseWeigh);
        } else {
            getScalesHandler().setUiState(NutritionScalesHandler.NutritionScalesUIState.NutritionScalesUITurnOn);
            AIAgent.startToWeight.onNext(true);
        }
    }

    /**
     * Resets all subsystems
     */
    private void resetAllSubsystems()
    {
        NutritionScalesMeasurement.instance().reset();
        if (g_scalesHandler != null)
        {
            g_scalesHandler.reset();
            g_scalesHandler = null;
        }
    }

    /**
     * Speaks the on-scale text, or the start-weighing text when the scale is already connected,
     * and records that the start prompt was used. The broadcast is restricted to this app's
     * package and is sent only when voice commands are enabled.
     */
    private void setStartToSpeak(boolean toSpeek) {

        if(toSpeek) {
            String toSpeak = getString(R.string.food_scale_text_on_scale);

            if (getScalesHandler().getScalesState() == NutritionScalesHandler.NutritionScalesState.NutritionScalesConnected) {
                toSpeak = getString(R.string.food_scale_button_start_weighing);
                ttsStartWeight = true;
            }

            Intent sendGroup = new Intent();
            sendGroup.setPackage(GoLifeApplication.getContext().getPackageName());
            sendGroup.setAction("textToSpeech");
            sendGroup.putExtra("StringToSpeech", toSpeak);

            if(AIAgent.getUseVoiceCommand()){
                context.sendBroadcast(sendGroup);
            }
        }
    }

    /**
     * Opens the synthetic result
     */
    private void openSyntheticResults() {
        isToolFragmentOpen = false;
        fragmentSyntheticResult = new FragmentFoodScaleSyntheticResult();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(frame.getId(), fragmentSyntheticResult);
        transaction.addToBackStack(null);
        transaction.commit();
        new Handler(Looper.getMainLooper()).postDelayed(() ->fragmentSyntheticResult.getFoodDetails(getScalesHandler().getCurrentFoodChoice()),50L);
    }

    /**
     * Opens the detailed result
     */
    private void openDetailedResults() {
        isToolFragmentOpen = false;
        FragmentFoodScaleDetailsResult fragment = new FragmentFoodScaleDetailsResult();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(frame.getId(), fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    // Retrieve the UI elements references
    private void getViewsReferences()
    {
        TextView toolbartitle = findViewById(R.id.device_food_scale_toolbar_title);

        frame = findViewById(R.id.food_scale_fragment);

        frameWeight = findViewById(R.id.fragment3);

        toolbartitle.setTypeface(Fonts.getRegularFont());
    }


    /**
     * Builds a new dialog on every call and shows it on the UI thread.
     */
    public void lockUi(String msg, boolean disableBackButton) {
        runOnUiThread(() -> {
            initProgressDialog(msg, disableBackButton);
            progressDialog.show();
        });
    }

    /**
     * Dismisses only the dialog most recently built by initProgressDialog.
     */
    public void unlockUi() {
        runOnUiThread(() -> {
            if(progressDialog != null) {
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Cancelable is set straight from the flag. Whatever that value is, the overridden
     * onBackPressed dismisses the dialog when back is pressed.
     */
    public void initProgressDialog(String msg, boolean disableBackButton) {
        progressDialog = new ProgressDialog(FoodScaleActivity.this, R.style.LoadingProgressDialogStyle) {
            @Override
            public void onBackPressed() {
                progressDialog.dismiss();
            }
        };
        progressDialog.setMessage(msg);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(disableBackButton);
    }

    /**
     * Unless setStartToSpeak already spoke the start prompt, the prompt is broadcast 500 ms later
     * and the agent is then closed.
     */
    public void openFragmentOn(){
        if(AIAgent.getUseVoiceCommand() && !ttsStartWeight) {
            Intent _intent = new Intent();
            _intent.setAction("textToSpeech");
            _intent.putExtra("StringToSpeech", getString(R.string.food_scale_button_start_weighing));

            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(() -> {
                context.sendBroadcast(_intent);
                AIAgent.close();
            }, 500L);

        }

        isToolFragmentOpen = false;
        FragmentFoodScaleOn fragmentFoodScaleOn = new FragmentFoodScaleOn();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(frame.getId(), fragmentFoodScaleOn);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Same replace-and-back-stack pattern, used for the TurnOn step.
     */
    private void openFragmentOff()
    {
        isToolFragmentOpen = false;
        FragmentFoodScaleOff fragmentFoodScaleOff = new FragmentFoodScaleOff();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(frame.getId(), fragmentFoodScaleOff);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * In detail-dish mode this returns the current weight as "weightFromScale" and finishes.
     * Otherwise, with voice enabled and a positive weight, it speaks the formatted weight, a
     * plural suffix and the choose-tool prompt, and sets startListener so the agent listens
     * afterwards. The plural form uses the integer part of the raw weight, so 0.25 uses the form
     * for 0.
     */
    public void openFragmentTool(){
        isToolFragmentOpen = true;

        if(fromDetailDish){
            Intent intent = new Intent();
            intent.putExtra("weightFromScale", NutritionScalesMeasurement.instance().getWeight());
            setResult(RESULT_OK, intent);
            resetAllSubsystems();
            finish();

            return;
        }

        float weightReceived = NutritionScalesMeasurement.instance().getWeight();

        if (weightReceived > 0) {
            if(AIAgent.getUseVoiceCommand()) {
                AIAgent.setCommand("listen_response");
                RulesPlurals rulesPlurals = new RulesPlurals();
                JsonArray rules = rulesPlurals.getRules(getString(R.string.language_backend), NutritionScalesMeasurement.instance().getUnit().literal);
                Plurals plural = new Plurals(rules);
                Timber.d(plural.getPluralForInteger((int) weightReceived));

                String toSpeak = getStringWeight(NutritionScalesMeasurement.instance().getWeight(), NutritionScalesMeasurement.instance().getUnit())
                        + plural.getPluralForInteger((int) weightReceived)
                        + "\n" + getString(R.string.food_scale_choose_tool_text);
                Intent _intent = new Intent().setPackage(GoLifeApplication.getContext().getPackageName());
                _intent.setAction("textToSpeech");
                _intent.putExtra("StringToSpeech", toSpeak);
                _intent.putExtra("startListener", true);
                context.sendBroadcast(_intent);
            }
        }
        // Clearing the flag lets intentWithFoodId build a real intent again.
        openSyntheticResult = false;
        FragmentFoodScaleChooseTool fragmentFoodScaleTool = new FragmentFoodScaleChooseTool();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(frame.getId(), fragmentFoodScaleTool);
        transaction.addToBackStack(null);
        transaction.commit();

    }

    public static boolean isOpenFragmentTool() {
        return isToolFragmentOpen;
    }

    /**
     * Returns "" for -1 and for any weight at or below zero. Otherwise the unit literal is matched
     * by substring in order, and mlMilk must be tested before ml because it contains "ml". With
     * weight 0.5: gr gives "500" and a weight of 1.5 gives "1.500", lbs gives oz 17.637 and "1 lb
     * 1.6 oz", mlMilk gives 500/1.03 and "485", ml gives "500", and oun gives "17.6". The decimal
     * separator follows the default locale.
     */
    private String getStringWeight(float weight, GHWDriverNutrionScales.WeightUnit unit) {
        String finalWeight = "";

        if(weight == -1.0){
            finalWeight = "";
        } else {
            float lb = weight * 1000;
            float oz = (float) ((lb * 0.035274));
            double lbsDouble = Math.floor(oz / 16);
            float ozRest = (float) (oz - lbsDouble * 16);
            float ml = (float) (lb / 1.03);

            if (weight > 0.0) {
                if (unit.literal.contains("gr")) {
                    finalWeight = String.format(Locale.getDefault(),"%.0f", lb);

                    if(weight >= 1){
                        finalWeight = String.format(Locale.getDefault(),"%.3f", weight);
                    }

                } else if (unit.literal.contains("lbs")) {
                    finalWeight = String.format(Locale.getDefault(), "%.0f lb %.1f oz", lbsDouble, ozRest);
                } else if (unit.literal.contains("mlMilk")) {
                    finalWeight = String.format(Locale.getDefault(), "%.0f", ml);
                } else if (unit.literal.contains("ml")) {
                    finalWeight = String.format(Locale.getDefault(), "%.0f", lb);
                } else if (unit.literal.contains("oun")) {
                    finalWeight = String.format(Locale.getDefault(), "%.1f", oz);
                }
            }
        }

        return finalWeight;
    }

    /**
     * Also goes on the back stack, so the weight panel stays in place independently of the main
     * frame's fragments.
     */
    private void initialFragmentWeight()
    {
        fragmentWeight = new FragmentFoodScaleWeight();
        FragmentTransaction transactionWeight = getSupportFragmentManager().beginTransaction();
        transactionWeight.replace(frameWeight.getId(), fragmentWeight);
        transactionWeight.addToBackStack(null);
        transactionWeight.commit();
    }

    /**
     * Returns the fragment currently shown in the main frame, or null if none has been added yet.
     */
    public Fragment getFragmentIsOpen()
    {
        return getSupportFragmentManager().findFragmentById(R.id.food_scale_fragment);
    }

    /**
     * A "localisedName" key updates the weight panel title on the main thread, and this happens
     * even when element is null. The value is stored only when both key and element are non-null.
     */
    public void putElementInHashMap(String key, String element){
        if("localisedName".equals(key)){
            Handler handler = new Handler(Looper.getMainLooper());

                handler.post(() -> {
                    fragmentWeight.setTitleFood(element);
                });
        }
        if (key != null && element != null) {
            resultFood.put(key, element);
        }
    }

    /**
     * When resultFood is empty, the existing map is returned unchanged, including any entries from
     * an earlier food. Otherwise the name is copied and every listed nutrient goes through
     * getPercent. Each listed key must therefore be present with a numeric string.
     */
    public HashMap<String, String> createHashMapProportional() {
        if(resultFood.size() > 0) {

            resultFoodProportional.put("localisedName", resultFood.get("localisedName"));
            resultFoodProportional.put("calories", getPercent(resultFood.get("calories")));
            resultFoodProportional.put("totalProtein", getPercent(resultFood.get("totalProtein")));
            resultFoodProportional.put("totalFat", getPercent(resultFood.get("totalFat")));
            resultFoodProportional.put("cholesterol", getPercent(resultFood.get("cholesterol")));
            resultFoodProportional.put("totalCarbohydrates", getPercent(resultFood.get("totalCarbohydrates")));
            resultFoodProportional.put("sugar", getPercent(resultFood.get("sugar")));
            resultFoodProportional.put("dietaryTotalFibre", getPercent(resultFood.get("dietaryTotalFibre")));
            resultFoodProportional.put("iron", getPercent(resultFood.get("iron")));
            resultFoodProportional.put("calcium", getPercent(resultFood.get("calcium")));
            resultFoodProportional.put("sodium", getPercent(resultFood.get("sodium")));
            resultFoodProportional.put("potassium", getPercent(resultFood.get("potassium")));
            resultFoodProportional.put("magnesium", getPercent(resultFood.get("magnesium")));
            resultFoodProportional.put("water", getPercent(resultFood.get("water")));
            resultFoodProportional.put("other", getPercent(resultFood.get("other")));
            resultFoodProportional.put("vitaminA", getPercent(resultFood.get("vitaminA")));
            resultFoodProportional.put("vitaminC", getPercent(resultFood.get("vitaminC")));
            resultFoodProportional.put("vitaminB6", getPercent(resultFood.get("vitaminB6")));
            resultFoodProportional.put("vitaminB12", getPercent(resultFood.get("vitaminB12")));
            resultFoodProportional.put("vitaminD", getPercent(resultFood.get("vitaminD")));
            resultFoodProportional.put("saturatedFattyAcid", getPercent(resultFood.get("saturatedFattyAcid")));
            resultFoodProportional.put("saturatedFatPercent", getPercent(resultFood.get("saturatedFatPercent")));
            resultFoodProportional.put("monoUnsaturatedFattyAcid", getPercent(resultFood.get("monoUnsaturatedFattyAcid")));
            resultFoodProportional.put("polyUnsaturatedFattyAcid", getPercent(resultFood.get("polyUnsaturatedFattyAcid")));
            resultFoodProportional.put("transFat", getPercent(resultFood.get("transFat")));
        } else {
            return resultFoodProportional;
        }

        return resultFoodProportional;
    }

    /**
     * Scales a per-100 value to the weighed amount, where factor is weight × 1000. For weight 0.15
     * the factor is 150, and "52" becomes 150 × 52 / 100 = "78.0". The value -2 becomes "< 1",
     * while -3, zero and other negatives become "0". Non-numeric input throws
     * NumberFormatException.
     */
    public String getPercent(String number){
        float factor = NutritionScalesMeasurement.instance().getWeight() * 1000;
        if(Float.parseFloat(number) > 0){
            return String.valueOf(((factor * Float.parseFloat(number)))/ 100);
        } else if (Float.parseFloat(number) == -3){
            return "0";
        } else if (Float.parseFloat(number) == -2){
            return "< 1";
        }
        return "0";
    }

    /**
     * Returns null instead of an empty map, so callers can tell that no proportional values have
     * been built yet.
     */
    public HashMap getHashMap(){
        return (resultFoodProportional.size() > 0) ? resultFoodProportional : null;
    }

    public int getIdFrameLayout()
    {
        return frame.getId();
    }

    /**
     * Extra key read in onCreate to preselect a food and jump straight to results.
     */
    private static final String FOOD_CHOICE_ID = "FoodScaleActivity.foodChoideId";

    public static Intent intentWithoutFoodId(Context context)
    {
        return new Intent(context, FoodScaleActivity.class);
    }

    /**
     * Only the first call after openFragmentTool returns an intent that targets this activity.
     * Later calls return an empty Intent with no component until the flag is cleared again.
     */
    public static Intent intentWithFoodId(Context context, String foodChoiceId)
    {
        if(!openSyntheticResult) {
            openSyntheticResult = true;
            Intent i = new Intent(context, FoodScaleActivity.class);
            i.putExtra(FOOD_CHOICE_ID, foodChoiceId);
            return i;
        } else {
            return new Intent();
        }
    }

    /**
     * Lazily created shared holder of the latest weight and unit. reset replaces the instance, so
     * subscribers to the old subject receive no later readings.
     */
    public static class NutritionScalesMeasurement {
        private static final String TAG = "NutritionScalesMeasure";

        private static NutritionScalesMeasurement g_measurement = null;

        private float weight;
        private GHWDriverNutrionScales.WeightUnit unit;

        /**
         * A PublishSubject does not replay, so a new subscriber sees only changes made after it
         * subscribes. getWeight gives the last stored value.
         */
        public PublishSubject<Pair<Float, GHWDriverNutrionScales.WeightUnit>> currentWeight = PublishSubject.create();

        private NutritionScalesMeasurement() {
        }

        public static NutritionScalesMeasurement instance()
        {
            if (g_measurement == null) {
                g_measurement = new NutritionScalesMeasurement();
            }
            return g_measurement;
        }

        /**
         * The -1 grams emission happens before the instance is dropped, so current subscribers see
         * it.
         */
        public void reset() {
            setWeight(-1f, GHWDriverNutrionScales.WeightUnit.WeightUnitGrams);
            g_measurement = null;
        }

        /**
         * Identical readings are suppressed. With voice commands on, a change is stored but
         * emitted only while the agent command is listen_keys, listen_response or ask_user. A
         * change stored silently this way also suppresses the same reading when it arrives again
         * later.
         */
        public void setWeight(float weight, GHWDriverNutrionScales.WeightUnit unit) {
            if ((weight != this.weight) || (unit != this.unit)) {
                this.weight = weight;
                this.unit = unit;
                if (AIAgent.getUseVoiceCommand()) {
                    if (AIAgent.getCommand().equals("listen_keys") || AIAgent.getCommand().equals("listen_response") || AIAgent.getCommand().equals("ask_user")) {
                        currentWeight.onNext(new Pair<>(weight, unit));
                    }
                } else {
                    currentWeight.onNext(new Pair<>(weight, unit));
                }
            }
        }
        public float getWeight() {return weight;}
        public GHWDriverNutrionScales.WeightUnit getUnit() {return unit;}

        /**
         * Emissions are not moved to another thread, so observers run on the thread that calls
         * setWeight.
         */
        public Observable<Pair<Float, GHWDriverNutrionScales.WeightUnit>> getChangeCurrentWeight() {
            return currentWeight.asObservable()
                    .doOnSubscribe(() -> Timber.d("Subscribed on Weight")) /* NICE to have for debugging */
                    .doOnUnsubscribe(() -> Timber.d("Unsubscribed from Weight"));
        }

    }

    /**
     * Owns the scale connection lifecycle: looking up the owned device handle, connecting,
     * scanning when the scale is out of range, and publishing connection state and UI step. The
     * connection-state subject has no initial value, so getScalesState returns null until the
     * first emission.
     */
    public static class NutritionScalesHandler {
        // Private var
        private BehaviorSubject<NutritionScalesState> currentScalesState = BehaviorSubject.create();
        /**
         * Starts at TurnOn, so the first subscriber always receives an initial UI step.
         */
        private BehaviorSubject<NutritionScalesUIState> currentUIState = BehaviorSubject.create(NutritionScalesUIState.NutritionScalesUITurnOn);
        private GHardwareManager.ScannerEgagement scannerEgagement = null;
        private GHWDriverNutrionScales driver;
        private BleDeviceScanner bleScanner;
        /**
         * Prevents a second connectDevice call while one is still pending. Both connection
         * callbacks clear it.
         */
        private boolean isAttemptingToConnect;
        private String currentFoodChoice;

        private GHWDeviceHandle handle;
        private Subscription weightSub = null;
        /**
         * Once set, scanForFoodScales does nothing, so a reset handler never starts scanning
         * again.
         */
        private boolean isReset = false;

        /**
         * The profile id comes from the DeviceProfileId annotation on the driver class. If no
         * owned device matches, nothing is scheduled and no connection state is ever emitted.
         * Otherwise, one second later it connects when the device is visible and scans for it when
         * it is not.
         */
        public NutritionScalesHandler() {
            GHardwareManager ghal = GHardwareManager.instance();
            final String deviceTypeId = GHWDriverNutrionScales.class.getAnnotation(DeviceProfileId.class).value();
            handle = ghal.getHandleOfOwnedDeviceWithProfileId(deviceTypeId);
            if (handle != null) {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(() -> {


                    if (handle.isVisible()) {
                        connectScalesIfAvailable();
                    } else {
                        scanForFoodScales();
                    }
                }, 1000L);
            }
        }

        /**
         * isReset is set first. If disconnecting triggers the disconnect callback, the scan that
         * callback posts then does nothing.
         */
        public void reset() {
            isReset = true;
            if (bleScanner != null) {
                bleScanner.stop();
                bleScanner = null;
            }
            if (weightSub != null) {
                weightSub.unsubscribe();
            }
            if (handle != null) {
                handle.disconnectDevice();
            }
        }

        /**
         * Stores the choice and then pushes NutritionResults, so the results fragment opens with
         * this id.
         */
        public void setCurrentFoodChoice(String choice) {
            currentFoodChoice = choice;
            setUiState(NutritionScalesUIState.NutritionScalesUINutritionResults);
        }

        public String getCurrentFoodChoice()
        {
            return currentFoodChoice;
        }

        /**
         * BehaviorSubject does not filter repeats, so setting the same step again reopens its
         * fragment.
         */
        public void setUiState(NutritionScalesUIState state)
        {
            currentUIState.onNext(state);
        }

        /**
         * Observers receive state changes on the Android main thread.
         */
        public Observable<NutritionScalesHandler.NutritionScalesState> getScalesStateObservable()
        {
            return currentScalesState.asObservable()
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(() -> Timber.d("Subscribed on Weight")) /* NICE to have for debugging */
                    .doOnUnsubscribe(() -> Timber.d("Unsubscribed from Weight"));
        }

        public Observable<NutritionScalesHandler.NutritionScalesUIState> getUIStateObservable()
        {
            return currentUIState.asObservable()
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(() -> Timber.d("Subscribed on Weight")) /* NICE to have for debugging */
                    .doOnUnsubscribe(() -> Timber.d("Unsubscribed from Weight"));
        }

        /**
         * Returns the latest step synchronously, without subscribing.
         */
        public NutritionScalesHandler.NutritionScalesUIState getUIState()
        {
            return currentUIState.getValue();
        }

        public NutritionScalesHandler.NutritionScalesState getScalesState()
        {
            return currentScalesState.getValue();
        }

        /**
         * Only one scanner runs at a time. The scan is filtered by service UUID. A result whose
         * address matches the owned handle stops the scanner and connects 150 ms later. A scan
         * error drops the scanner so a later call can start a new one. A failure to start emits
         * FailedConnecting, which makes the activity finish.
         */
        private void scanForFoodScales()
        {
            if (bleScanner == null && !isReset) {
                Timber.d("Trying to scan in background");
                final String deviceAddress = handle.getDeviceAddress();
                Handler handler = new Handler(Looper.getMainLooper());

                bleScanner = new BleDeviceScanner(gotBleDevice -> {
                    Timber.d("Incoming device: %s", gotBleDevice.toString());

                    if (gotBleDevice.bluetoothDevice.getAddress().equals(deviceAddress)) {
                        Timber.d("The device is in range again, let's retry connecting!");
                        bleScanner.stop();
                        bleScanner = null;
                        handler.postDelayed(this::connectScalesIfAvailable, 150L);
                    }
                }, exception -> {
                    Timber.d("Some issues while scanning: %s", exception);
                    if (bleScanner != null) {
                        bleScanner.stop();
                    }
                    bleScanner = null;
                }, new Handler(Looper.getMainLooper()));
                UUID serviceId = ParcelUuid.fromString("0000FFF0-0000-1000-8000-00805F9B34FB").getUuid();
                boolean success = bleScanner.scanForServiceIDs(new UUID[] { serviceId });
                if (!success) {
                    Timber.d("Error starting the scanner, will retry later");
                    if (bleScanner != null) {
                        bleScanner.stop();
                        bleScanner = null;
                    }
                    currentScalesState.onNext(NutritionScalesState.NutritionScalesFailedConnecting);
                }
            }
        }

        /**
         * Routes every driver reading into the measurement singleton. The feed is subscribed
         * before Connected is emitted.
         */
        private void onScalesConnectionEstablished()
        {
            weightSub = driver.getWeightObservable()
                    .subscribe(floatUnitPair ->
                        NutritionScalesMeasurement.instance().setWeight(floatUnitPair.first, floatUnitPair.second),
                        e -> Timber.e(Log.getStackTraceString(e)));
            currentScalesState.onNext(NutritionScalesState.NutritionScalesConnected);
        }

        /**
         * Does nothing while a connect is pending or after a driver is already set. The handle is
         * looked up again if it was missing. A driver that is already connected is reused at once;
         * otherwise Connecting is emitted and an asynchronous connect starts.
         */
        private void connectScalesIfAvailable() {
            if (isAttemptingToConnect) {
                return;
            }
            if (handle == null) {
                GHardwareManager ghal = GHardwareManager.instance();
                final String deviceTypeId = GHWDriverNutrionScales.class.getAnnotation(DeviceProfileId.class).value();
                handle = ghal.getHandleOfOwnedDeviceWithProfileId(deviceTypeId);
                if (handle == null) {
                    return;
                }
            }
            if (driver == null) {

                if (handle.connectedDriver() != null) {
                    Timber.d("connectedDriver");
                    driver = (GHWDriverNutrionScales) handle.connectedDriver();
                    onScalesConnectionEstablished();
                } else {
                    isAttemptingToConnect = true;
                    currentScalesState.onNext(NutritionScalesState.NutritionScalesConnecting);
                    // Both failure callbacks drop the driver and the weight feed, emit
                    // Disconnected, and post a scan 50 ms later so the device is reconnected when
                    // it is seen again.
                    handle.connectDevice(GoLifeApplication.instance(), new GHWDeviceHandleCallback() {
                        @Override
                        public void onDeviceConnected(GHWDeviceHandle deviceHandle) {
                            Timber.i("onDeviceConnected");
                            driver = (GHWDriverNutrionScales) deviceHandle.connectedDriver();
                            isAttemptingToConnect = false;
                            onScalesConnectionEstablished();
                        }

                        @Override
                        public void onDeviceDisconnected(GHWDeviceHandle deviceHandle) {
                            Timber.i("onDeviceDisconnected");
                            if (deviceHandle != null) {
                                deviceHandle.disconnectDevice();
                            }
                            driver = null;
                            if(weightSub!=null) weightSub.unsubscribe();
                            isAttemptingToConnect = false;
                            currentScalesState.onNext(NutritionScalesState.NutritionScalesDisconnected);

                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.postDelayed(() -> scanForFoodScales(),50L);
                        }

                        @Override
                        public void onDeviceConnectionError(GHWDeviceHandle deviceHandle) {
                            Timber.e("onDeviceConnectionError");
                            if (deviceHandle != null) {
                                deviceHandle.disconnectDevice();
                            }
                            driver = null;
                            if(weightSub!=null) weightSub.unsubscribe();
                            isAttemptingToConnect = false;
                            currentScalesState.onNext(NutritionScalesState.NutritionScalesDisconnected);

                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.postDelayed(() -> scanForFoodScales(),50L);
                        }
                    });
                }
            }
        }

        /**
         * Within this class, FailedConnecting is emitted only when the BLE scanner cannot start.
         */
        public enum NutritionScalesState {
            NutritionScalesDisconnected,
            NutritionScalesConnecting,
            NutritionScalesConnected,
            NutritionScalesFailedConnecting
        }

        /**
         * UI steps in forward order. Weight readings move the flow forward, and onBackPressed
         * moves it backward.
         */
        public enum NutritionScalesUIState {
            NutritionScalesUITurnOn,
            NutritionScalesUIPleaseWeigh,
            NutritionScalesUIChooseFood,
            NutritionScalesUINutritionResults,
            NutritionScalesUIDetailedNutritionResults
        }

    }

    /**
     * Static, so it is shared by every instance of the activity and survives onStop. Only
     * resetAllSubsystems clears it.
     */
    private static NutritionScalesHandler g_scalesHandler = null;
    public static NutritionScalesHandler getScalesHandler() {
        if (g_scalesHandler == null) {
            g_scalesHandler = new NutritionScalesHandler();
        }
        return g_scalesHandler;
    }
}
