/*
 * Runs a spoken food-lookup dialogue on top of Android's SpeechRecognizer. Each recognition result
 * reaches onResults, which branches on the static command value to decide what the phrase means.
 * Food names are sent to the backend through Retrofit, and the matches are turned into numbered
 * spoken choices. Replies are spoken by broadcasting "textToSpeech" intents, and outcomes go out
 * through static PublishSubjects or by opening FoodScaleActivity. One lazily built instance holds
 * the search results and key maps. buildResponse must run before a LISTEN_KEYS reply is handled,
 * because it fills the maps that step reads.
 */
package it.brilavik.golife.vocalVoice;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import device.nutritionscales.FoodScaleActivity;

import it.brilavik.golife.GoLifeApplication;
import it.brilavik.golife.R;
import it.brilavik.golife.clientbackend.ApiClientBackEnd;
import it.brilavik.golife.clientbackend.ApiInterfaceBackEnd;
import it.brilavik.golife.clientbackend.FoodResponseVoice;
import it.brilavik.golife.workoutnew.TextToSpeechService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rx.subjects.PublishSubject;

import timber.log.Timber;

/**
 * Returns instance of AIAgent to active the
 * SpeechRecognizer and then to speak the result
 * <p>
 * The spoken food is searched on the backend
 * and the results are read back to the user
 * <p>
 * The chosen food opens the activity FoodScaleActivity
 */

public class AIAgent implements RecognitionListener {

    /**
     * Emits the id of the meal picked in the meal-choice step, which is one of 1 to 5 from
     * buildSavingFoodResponse.
     */
    public static PublishSubject<Integer> dishToSave = PublishSubject.create();
    /**
     * Emits true when the user answers yes while the command is ASK_USER.
     */
    public static PublishSubject<Boolean> startToWeight = PublishSubject.create();
    /**
     * Emits the display lines for the numbered choices, one string per spoken option.
     */
    public static PublishSubject<ArrayList<String>> listResult = PublishSubject.create();
    /**
     * Emits true when the recognizer hears speech begin and false when it ends.
     */
    public static PublishSubject<Boolean> listening = PublishSubject.create();

    /**
     * Values for command; onResults switches on the current one to read the next phrase.
     */
    public static final String REPEAT_MEASUREMENT = "repeat_measurement";
    public static final String SAVING_IN_NUTRITION = "save_in_nutrition";
    public static final String ASK_USER = "ask_user";
    public static final String LISTEN_KEYS = "listen_keys";
    public static final String LISTEN_RESPONSE = "listen_response";
    /**
     * Set only inside onResults after a yes in the SAVING_IN_NUTRITION step, so outside code
     * cannot jump straight to the meal question.
     */
    private static final String SAVING_IN_NUTRITION_MEAL = "save_in_nutrition_meal";

    /**
     * Current dialogue step. The initial empty value matches no case in onResults, so only the
     * stop and "late" words are acted on and voice use is turned off.
     */
    private static String command = "";
    private static AIAgent instance;
    private static SpeechRecognizer speech;
    /**
     * Counts consecutive searches that returned nothing. Any non-empty result resets it, and the
     * third empty one ends the dialogue.
     */
    private static int countResponse;
    /**
     * Id of the chosen food, or -1 while none has been picked.
     */
    private static int idDish = -1;
    /**
     * isListening is set true by onBeginningOfSpeech and false by onEndOfSpeech, and it is used to
     * guard startToListen.
     */
    private static boolean useVoiceCommand, isListening;

    private Intent intentSpeech;
    private Context context;

    /**
     * Spoken tokens accepted as choices: "1" to "4" and "0" from buildResponse, then "5" to "9"
     * appended by buildOtherResponse. A size under 6 therefore means the second page has not been
     * offered yet.
     */
    private ArrayList<String> keys = new ArrayList<>();
    /**
     * Meal ids as strings, so a spoken digit can be matched directly against them.
     */
    private ArrayList<String> keysMeals = new ArrayList<>();
    private List<FoodResponseVoice> listResultFood;
    /**
     * Maps a spoken key such as "2" to the backend id, as a string, of the food read out under
     * that key.
     */
    private HashMap<String, String> listResultFoodId;
    private List<Meal> listMeals;
    private ApiInterfaceBackEnd apiClientBackendInterface;

    /**
     * If creating the backend client throws, the exception is only printed and
     * apiClientBackendInterface stays null.
     */
    private AIAgent(Context context){
        try {
            this.context = context;
            apiClientBackendInterface = ApiClientBackEnd.getClient().create(ApiInterfaceBackEnd.class);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Builds the agent lazily with the application context, so it is not bound to any activity's
     * lifetime.
     */
    public static AIAgent instance() {
        if (instance == null) {
            instance = new AIAgent(GoLifeApplication.getContext());
        }
        return instance;
    }

    /**
     * True from the first instance() call until close().
     */
    public static boolean isActive() {
        return instance != null;
    }

    public static int getIdDishChoose(){
        return idDish;
    }

    public static void setIdDishChoose(int id){
        idDish = id;
    }

    public static boolean getUseVoiceCommand(){
        return useVoiceCommand;
    }

    public static void setUseVoiceCommand(boolean use){
        useVoiceCommand = use;
    }

    /**
     * Drops the singleton and stops the recognizer, so the next instance() starts with empty keys
     * and results. The static command and idDish are not reset and carry over.
     */
    public static void close() {
        if (instance != null) {
            instance = null;
            countResponse = 0;
            stopListening();
            isListening = false;
        }
    }

    public static void setCommand(String com){
        command = com;
    }

    public static String getCommand(){
        if (command != null){
            return command;
        } else
            return null;
    }

    public static void stopListening(){
        if (speech != null) {
            speech.stopListening();
        }
    }

    /**
     * Creates a fresh recognizer on each call, using the same language resource that is sent to
     * the backend. isListening only turns true once speech has begun, so the guard skips only
     * calls made while the user is talking.
     */
    public void startToListen(){

        if (!isListening) {

            speech = SpeechRecognizer.createSpeechRecognizer(context);
            speech.setRecognitionListener(this);
            intentSpeech = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intentSpeech.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intentSpeech.putExtra(RecognizerIntent.EXTRA_LANGUAGE, context.getResources().getString(R.string.language_backend));
            speech.startListening(intentSpeech);
        }
    }

    /**
     * Prepares a new recognizer, without starting it, and queries the backend with the language,
     * the spoken food and the arguments 0 and 10. Only a response without an error body goes on to
     * buildResponse. A failure does nothing, so no reply is spoken.
     */
    private void setFoodToSearch(final String food) {

        if (food != null) {
            speech = SpeechRecognizer.createSpeechRecognizer(context);
            speech.setRecognitionListener(this);
            intentSpeech = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intentSpeech.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intentSpeech.putExtra(RecognizerIntent.EXTRA_LANGUAGE, context.getResources().getString(R.string.language_backend));

            apiClientBackendInterface.getFoodsByVoice(context.getResources().getString(R.string.language_backend), food, 0, 10)
                    .enqueue(new Callback<List<FoodResponseVoice>>() {
                        @Override
                        public void onResponse(Call<List<FoodResponseVoice>> call, Response<List<FoodResponseVoice>> response) {
                            // The body is stored in listResultFood before buildResponse runs,
                            // because the LISTEN_KEYS step later reads the same list to resolve a
                            // spoken key.
                            if (response.errorBody() == null) {
                                listResultFood = response.body();
                                buildResponse(listResultFood, food);
                            }
                        }

                        @Override
                        public void onFailure(Call<List<FoodResponseVoice>> call, Throwable t) {
                        }
                    });
        }
    }

    /**
     * Turns search results into a spoken reply in one of three ways: no match, a single match that
     * opens directly, or numbered choices. Every branch except the third consecutive empty search
     * sets LISTEN_KEYS, so the next phrase is read as a choice or as a new food name.
     */
    private void buildResponse(List<FoodResponseVoice> list, String food) {

        String response = "";
        boolean startListener = true;

        // Empty result: the first and second in a row speak the no-results message and keep
        // listening. On the third, the no-match message is spoken, the counter is reset, the
        // text-to-speech service is stopped, and the method returns before the command changes.
        if (list.size() < 1) {

            response = response.concat(context.getString(R.string.voice_command_no_results, food));
            countResponse++;

            if (countResponse >= 3) {
                response = context.getResources().getString(R.string.voice_command_no_match);
                countResponse = 0;
                sendIntent(response, false, false);
                context.stopService(new Intent(context, TextToSpeechService.class));
                return;
            }

        } else if (list.size() == 1) {

            // A single match skips the question. The scale screen opens for it, and startListener
            // is false so nothing further is heard.
            idDish = listResultFood.get(0).getId();
            openSyntheticResult(list.get(0).getLocalisedName(), String.valueOf(list.get(0).getId()));
            AIAgent.setIdDishChoose(idDish);
            countResponse = 0;
            startListener = false;
        } else {
            // keys is rebuilt to exactly five entries here, which lets buildOtherResponse append
            // "5" to "9" once and lets the size check in onResults detect that.
            keys.clear();
            keys.add("1"); keys.add("2"); keys.add("3"); keys.add("4");
            keys.add("0");
            response = response.concat(String.format(context.getResources().getString(R.string.voice_command_similar_food), food));
            response = response.concat("\n");
            listResultFoodId = new HashMap<>();

            ArrayList<String> listInString = new ArrayList<>();
            // At most four choices are read on the first page. For example, 6 results map keys "1"
            // to "4" to the first four ids.
            int end = list.size() >= 4 ? 4 : list.size();

            for (int i = 0; i < end; i++) {
                listResultFoodId.put(keys.get(i), String.valueOf(list.get(i).getId()));

                // With exactly two results, the first item is followed by a different joining word
                // than the usual comma.
                if (list.size() == 2 && i == 0)
                    response = response.concat(keys.get(i)).concat(" : ").concat(list.get(i).getLocalisedName()).concat(", o ");
                else
                    response = response.concat(keys.get(i)).concat(" : ").concat(list.get(i).getLocalisedName()).concat(", ");

                listInString.add(keys.get(i).concat(" : ").concat(list.get(i).getLocalisedName()));
            }
            // With more than four results, the zero option is spoken last but inserted first in
            // the displayed list. For 6 results that gives five lines: the zero prompt, then
            // options 1 to 4.
            if (list.size() > 4) {
                response = response.concat(context.getResources().getString(R.string.voice_command_zero));
                listInString.add(0, context.getResources().getString(R.string.voice_command_zero));
            }

            listResult.onNext(listInString);
            countResponse = 0;
        }

        setCommand(LISTEN_KEYS);

        // The reply is only spoken while the scale activity's tool fragment is open. Otherwise the
        // command and lists are still updated silently.
        if (FoodScaleActivity.isOpenFragmentTool()) {
            sendIntent(response, startListener, false);
        }
    }

    /**
     * Reads the second page, results at indices 4 to 8, under keys "5" to "9". Example: 7 results
     * give i = 4, 5 and 6, mapped to keys.get(5) to keys.get(7), which are "5", "6" and "7".
     * Afterwards keys holds ten entries, so "0" no longer triggers another page.
     */
    private void buildOtherResponse(List<FoodResponseVoice> list) {
        keys.add("5"); keys.add("6"); keys.add("7"); keys.add("8"); keys.add("9");

        // Capped at 9 because only five more keys exist after the first page of four.
        int end = list.size() <= 9 ? list.size() : 9;

        ArrayList<String> listInString = new ArrayList<>();

        String response = "";
        // keys index 4 holds "0", so the next results are mapped to "5".."9"
        for (int i = 4; i < end; i++) {
            listResultFoodId.put(keys.get(i + 1), String.valueOf(list.get(i).getId()));
            response = response.concat(keys.get(i + 1)).concat(" : ").concat(list.get(i).getLocalisedName()).concat(", ");
            listInString.add(keys.get(i + 1).concat(" : ").concat(list.get(i).getLocalisedName()));
        }

        listResult.onNext(listInString);
        countResponse = 0;
        sendIntent(response, true, false);
    }

    /**
     * Asks where to save the weighed food. It offers five meals with ids 1 to 5, and keysMeals
     * holds those ids as strings so a spoken digit can be compared as-is. The prompt begins with
     * ". " and appends "id name, " for each meal, then listens for the answer.
     */
    private void buildSavingFoodResponse(){
        listMeals = new ArrayList<>();
        listMeals.add(new Meal(context.getResources().getString(R.string.choose_meal_breakfast), 1));
        listMeals.add(new Meal(context.getResources().getString(R.string.choose_meal_lunch), 2));
        listMeals.add(new Meal(context.getResources().getString(R.string.choose_meal_dinner), 3));
        listMeals.add(new Meal(context.getResources().getString(R.string.choose_meal_snack), 4));
        listMeals.add(new Meal(context.getResources().getString(R.string.search_meal_favourite), 5));

        keysMeals = new ArrayList<>();
        keysMeals.clear();
        keysMeals.add(String.valueOf(listMeals.get(0).getId()));
        keysMeals.add(String.valueOf(listMeals.get(1).getId()));
        keysMeals.add(String.valueOf(listMeals.get(2).getId()));
        keysMeals.add(String.valueOf(listMeals.get(3).getId()));
        keysMeals.add(String.valueOf(listMeals.get(4).getId()));

        String text = ". ".concat(context.getResources().getString(R.string.voice_command_where_save));
        for (int i = 0; i < listMeals.size(); i++) {
            text = text.concat(String.valueOf(listMeals.get(i).getId()).concat(" ").concat(listMeals.get(i).getName()));
            text = text.concat(", ");
        }

        sendIntent(text, true, false);
    }

    @Override
    public void onReadyForSpeech(Bundle params) {

    }

    @Override
    public void onBeginningOfSpeech() {
        Timber.d("islistening onBeginningOfSpeech");
        // Marks the recognizer busy, so startToListen does not replace it mid-utterance.
        isListening = true;
        listening.onNext(true);
    }

    @Override
    public void onRmsChanged(float rmsdB) {

    }

    @Override
    public void onBufferReceived(byte[] buffer) {

    }

    @Override
    public void onEndOfSpeech() {
        Timber.d("islistening onEndOfSpeech");
        // Clears the busy flag, so the next startToListen call may create a new recognizer.
        isListening = false;
        listening.onNext(false);
    }

    @Override
    public void onError(int error) {

    }

    /**
     * Handles each final result list: matches holds candidate transcriptions, best first. The stop
     * and "late" words are checked before the command, so they work in every step. Steps that end
     * with break leave ask false and turn voice use off unless they set it. A missing result list
     * also turns voice use off.
     */
    @Override
    public void onResults(Bundle results) {

        ArrayList<String> matches;
        boolean ask = false;
        if ((matches = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)) != null) {

            // The yes and no words are lowercased, but the ok and all-right words are compared as
            // they are stored.
            String textYes = context.getResources().getString(R.string.core_ask_to_delete_device_yes).toLowerCase();
            String textNo = context.getResources().getString(R.string.core_ask_to_delete_device_no).toLowerCase();
            String ok = context.getResources().getString(R.string.core_message_privacy_ok);
            String reminders = context.getResources().getString(R.string.voice_command_all_right);
            String stop = context.getResources().getString(R.string.voice_command_die);
            String late = context.getResources().getString(R.string.voice_command_shit);
            String cancel = context.getResources().getString(R.string.voice_command_cancel);
            String stopTest = context.getResources().getString(R.string.workout_in_progress_dialog_stop).toLowerCase();
            String yesText;

            // Adds a literal affirmative for Italian as the default language; other locales get an
            // empty value here.
            if (Locale.getDefault().getLanguage().equals("it"))
                yesText = "sì";
            else
                yesText = "";

            // Stop words must equal a whole candidate, not just appear inside one. They speak ok,
            // disable voice use and stop the text-to-speech service.
            if (matches.contains(stop) || matches.contains(stopTest)) {
                ask = true;
                sendIntent(ok, false, false);
                AIAgent.setUseVoiceCommand(false);
                context.stopService(new Intent(context, TextToSpeechService.class));
                return;
            }

            // The "late" word is spoken back and then treated as a search with no results, so it
            // counts toward the three-strikes limit and sets LISTEN_KEYS.
            if (matches.contains(late.toLowerCase())){
                sendIntent(context.getResources().getString(R.string.voice_command_shit), false, false);
                buildResponse(new ArrayList<FoodResponseVoice>(), late);
                return;
            }

            switch (AIAgent.command) {
                // REPEAT_MEASUREMENT: a yes in any candidate asks for a food name
                // (LISTEN_RESPONSE) and restarts the measurement. Anything else stops the
                // text-to-speech service.
                case REPEAT_MEASUREMENT:
                    boolean repeat = false;
                    for (int i = 0; i < matches.size(); i++) {
                        // Each candidate and each word are padded with spaces, so only whole words
                        // match. For example, "yes please" becomes " yes please ", which contains
                        // " yes ", while "yesterday" does not.
                        boolean yes = (" ".concat(matches.get(i).toString()).concat(" ").contains(" ".concat(textYes).concat(" ")) ||
                                " ".concat(matches.get(i).toString()).concat(" ").contains(" ".concat(yesText).concat(" ")) ||
                                " ".concat(matches.get(i).toString()).concat(" ").contains(" ".concat(ok).concat(" ")) ||
                                " ".concat(matches.get(i).toString()).concat(" ").contains(" ".concat(reminders).concat(" ")));

                        if (yes) {
                            repeat = true;
                            setCommand(LISTEN_RESPONSE);
                            FoodScaleActivity.onRepeat();
                            break;
                        }
                    }

                    if (!repeat) {
                        context.stopService(new Intent(context, TextToSpeechService.class));
                        return;
                    }
                    ask = true;
                    break;
                // ASK_USER: a yes enables voice commands, moves to LISTEN_RESPONSE and signals
                // startToWeight. Anything else disables voice use and stops the service.
                case ASK_USER:
                    boolean accepted = false;
                    for (int i = 0; i < matches.size(); i++) {
                        boolean yes = (" ".concat(matches.get(i).toString()).concat(" ").contains(" ".concat(textYes).concat(" ")) ||
                                " ".concat(matches.get(i).toString()).concat(" ").contains(" ".concat(yesText).concat(" ")) ||
                                " ".concat(matches.get(i).toString()).concat(" ").contains(" ".concat(ok).concat(" ")) ||
                                " ".concat(matches.get(i).toString()).concat(" ").contains(" ".concat(reminders).concat(" ")));

                        if (yes) {
                            accepted = true;
                            setCommand(LISTEN_RESPONSE);
                            setUseVoiceCommand(true);
                            startToWeight.onNext(true);
                            break;
                        }
                    }

                    if (!accepted) {
                        AIAgent.setUseVoiceCommand(false);
                        context.stopService(new Intent(context, TextToSpeechService.class));
                        return;
                    }
                    ask = true;
                    break;
                case LISTEN_RESPONSE:

                    // Only the best candidate is used as a food query, and only if it is under 50
                    // characters. A longer one falls through and turns voice use off.
                    if (matches.get(0).toString().length() < 50) {

                        setFoodToSearch(matches.get(0).toString());
                        return;
                    }
                    break;
                // LISTEN_KEYS: takes the first candidate that is a known key and resolves it
                // through listResultFoodId to a food in listResultFood. "0" has no entry in that
                // map, so the inner loop finds nothing and the outer loop breaks, which leads on
                // to the page check below.
                case LISTEN_KEYS:
                    for (int i = 0; i < matches.size(); i++) {
                        if (keys.contains(matches.get(i))) {
                            String id = listResultFoodId.get(matches.get(i));
                            for (int j = 0; j < listResultFood.size(); j++) {
                                if (String.valueOf(listResultFood.get(j).getId()).equals(id)) {
                                    String name = listResultFood.get(j).getLocalisedName();
                                    idDish = listResultFood.get(j).getId();
                                    AIAgent.setIdDishChoose(idDish);
                                    openSyntheticResult(name, id);

                                    return;
                                }
                            }

                            break;
                        }
                    }

                    // "0" shows the second page only while keys still has its first-page size.
                    // Otherwise the empty-search counter is reset.
                    if (matches.contains("0") && keys.size() < 6) {
                        buildOtherResponse(listResultFood);
                        return;
                    } else
                        countResponse = 0;

                    if (listResultFood != null && listResultFood.size() > 0) {
                        for (int j = 0; j < listResultFood.size(); j++) {

                            // The localised name is compared with the lowercased best candidate,
                            // so a spoken name equal to a listed food picks it without a number.
                            if (listResultFood.get(j).getLocalisedName().equals(matches.get(0).toString().toLowerCase())) {
                                idDish = listResultFood.get(j).getId();
                                AIAgent.setIdDishChoose(idDish);
                                openSyntheticResult(listResultFood.get(j).getLocalisedName(), String.valueOf(listResultFood.get(j).getId()));
                                return;
                            }
                        }
                    }

                    // A phrase that is neither a key nor a listed name is taken as a new food
                    // search if it is under 50 characters.
                    if (matches.get(0).toString().length() < 50) {
                        setFoodToSearch(matches.get(0).toString());
                        return;
                    }
                    break;

                // SAVING_IN_NUTRITION: a yes moves to the meal question. Anything else speaks the
                // weigh-another message and returns to REPEAT_MEASUREMENT.
                case SAVING_IN_NUTRITION:
                    boolean save = false;
                    for (int i = 0; i < matches.size(); i++) {
                        boolean yes = (" ".concat(matches.get(i).toString()).concat(" ").contains(" ".concat(textYes).concat(" ")) ||
                                " ".concat(matches.get(i).toString()).concat(" ").contains(" ".concat(yesText).concat(" ")) ||
                                " ".concat(matches.get(i).toString()).concat(" ").contains(" ".concat(ok).concat(" ")) ||
                                " ".concat(matches.get(i).toString()).concat(" ").contains(" ".concat(reminders).concat(" ")));

                        if (yes) {
                            setCommand(SAVING_IN_NUTRITION_MEAL);

                            buildSavingFoodResponse();
                            save = true;
                            ask = true;
                            break;
                        }
                    }

                    if (!save) {
                        sendIntent(context.getResources().getString(R.string.voice_command_weight_other), true, false);
                        setCommand(REPEAT_MEASUREMENT);
                        return;
                    }
                    break;

                // SAVING_IN_NUTRITION_MEAL: a meal is picked by a spoken digit or by its
                // lowercased name, and a name match overrides a digit. This case always returns,
                // so the ask check below never runs for it.
                case SAVING_IN_NUTRITION_MEAL:
                    int id = -1;
                    String meal = null;
                    for (int i = 0; i < matches.size(); i++) {
                        if (keysMeals.contains(matches.get(i))) {
                            // keysMeals holds only the meal ids as decimal strings, so a candidate
                            // found there parses to one of 1 to 5.
                            int idMeal = Integer.parseInt(matches.get(i));

                            for (int j = 0; j < listMeals.size(); j++) {
                                if (listMeals.get(j).getId() == idMeal) {
                                    id = listMeals.get(j).getId();
                                    meal = listMeals.get(j).getName();
                                    Timber.d("meal -> %s", listMeals.get(j).getName());
                                    break;
                                }
                            }
                        }
                    }

                    for (int j = 0; j < listMeals.size(); j++) {

                        if (matches.contains(listMeals.get(j).getName().toLowerCase())) {
                            id = listMeals.get(j).getId();
                            meal = listMeals.get(j).getName();
                            Timber.d("meal -> %s", listMeals.get(j).getName());
                            break;
                        }
                    }

                    // A no or cancel word in any candidate speaks the weigh-another message and
                    // returns to REPEAT_MEASUREMENT, which also happens when no meal was found.
                    for (int i = 0; i < matches.size(); i++) {
                        boolean no = (" ".concat(matches.get(i).toString()).concat(" ").contains(" ".concat(textNo).concat(" ")) ||
                                " ".concat(matches.get(i).toString()).concat(" ").contains(" ".concat(cancel).concat(" ")));

                        if (no) {
                            sendIntent(context.getResources().getString(R.string.voice_command_weight_other), true, false);
                            setCommand(REPEAT_MEASUREMENT);
                        }
                    }

                    // A chosen meal id is emitted on dishToSave. Without one, the user is asked to
                    // repeat and the command stays on the meal question.
                    if (id > -1){
                        dishToSave.onNext(id);
                        setCommand(REPEAT_MEASUREMENT);
                    } else
                        sendIntent(context.getResources().getString(R.string.voice_command_repeat), true, true);

                    // meal and id are always set together, so the saved message is spoken exactly
                    // when dishToSave has fired.
                    if (meal != null)
                        sendIntent(context.getResources().getString(R.string.voice_command_saved), false, true);
                    return;
            }

            if (!ask) {
                AIAgent.setUseVoiceCommand(false);
            }

        } else
            AIAgent.setUseVoiceCommand(false);
    }

    /**
     * Speaks the food name without listening again and opens the scale screen for that food id.
     * FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the application
     * context rather than from an activity.
     */
    private void openSyntheticResult(String localisedName, String id) {
        sendIntent(localisedName, false, false);
        GoLifeApplication.getContext().startActivity(FoodScaleActivity.intentWithFoodId(GoLifeApplication.getContext(), id).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    public void onPartialResults(Bundle partialResults) {
        Timber.d("onPartialResults");
    }

    @Override
    public void onEvent(int eventType, Bundle params) {
        Timber.d("onEvent");
    }

    /**
     * Speaks text by broadcast, limited to this app's package with the "textToSpeech" action. The
     * extras carry the text, whether to listen again after speaking, and the fromSyntheticResult
     * flag.
     */
    private void sendIntent(String text, boolean startListener, boolean fromSyntheticResult){
        Intent intent = new Intent();
        intent.setPackage(GoLifeApplication.getContext().getPackageName());
        intent.setAction("textToSpeech");
        intent.putExtra("StringToSpeech", text);
        intent.putExtra("startListener", startListener);
        intent.putExtra("fromSyntheticResult", fromSyntheticResult);
        context.sendBroadcast(intent);
    }
}
