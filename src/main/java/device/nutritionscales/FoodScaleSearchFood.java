/*
 * Lets the user pick a food for the nutrition scale by typing, by voice, or with a photo, and then
 * opens FoodScaleActivity with the chosen food id. The "toolChoose" extra picks which input panel
 * is shown. Typed text of three or more characters queries the backend and fills a dropdown, while
 * voice results are written into that same text field and follow the same path. A photo is saved
 * as a JPEG, hashed and uploaded; the reply either opens the food directly, lists several matches
 * as buttons, or offers a retake. Every backend call first checks HandlerToken, and a missing
 * token or a 403 reply removes the token and calls callBackEnd.
 */
package device.nutritionscales;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.recyclerview.widget.GridLayoutManager;

import com.google.common.hash.Hashing;
import com.google.common.io.Files;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.jakewharton.rxbinding.widget.TextViewTextChangeEvent;

import it.brilavik.golife.Fonts;
import it.brilavik.golife.R;
import it.brilavik.golife.clientbackend.ApiClientBackEnd;
import it.brilavik.golife.clientbackend.ApiInterfaceBackEnd;
import it.brilavik.golife.clientbackend.Food;
import it.brilavik.golife.clientbackend.HandlerToken;
import it.brilavik.golife.clientbackend.ResponseByPhoto;
import it.brilavik.golife.main.CoreActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import timber.log.Timber;

import utils.Utility;

/**
 * Registered as the SpeechRecognizer's listener in setSpeechRecognizer, so speech results arrive
 * in onResults.
 */
public class FoodScaleSearchFood extends AppCompatActivity implements RecognitionListener {
    private static final String TAG = "FoodScaleSearchFood";
    /**
     * Passed to startActivityForResult and matched in onActivityResult to pick out the camera's
     * reply.
     */
    private static final int CAMERA_PIC_REQUEST = 123;
    /**
     * Intent extra key. "voice" shows the voice panel, "camera" opens the camera, and any other
     * value shows the text search with the keyboard open.
     */
    private static final String TOOL_CHOOSE = "toolChoose";

    private Button buttonSpeak;
    private TextView textHoldToSpeak;
    private TextView mToolbarTitle;
    private SpeechRecognizer speech;
    private RelativeLayout layoutVoice;
    private LinearLayout layoutAutoCompleteText;
    private RelativeLayout layoutResultPicture;
    private TextView textResultPicture;
    private TextView textChooseFood;
    private GridLayout gridLayout;
    private AutoCompleteTextView autoCompleteTextView;

    private ApiInterfaceBackEnd apiClientBackendInterface;
    private Context context;

    /**
     * Replaced by a new dialog on each lockUi call and dismissed by unlockUi.
     */
    protected ProgressDialog progressDialog;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Draws the content behind the system bars; the insets listener below adds the spacing
        // back.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        setContentView(R.layout.activity_food_scale_search_food);

        WindowInsetsControllerCompat wic = WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
        if (wic != null) {
            wic.setAppearanceLightStatusBars(true);
        }

        View rootLayout = findViewById(android.R.id.content);
        Toolbar toolbar = findViewById(R.id.device_food_scale_search_toolbar);

        // Gives the toolbar a top margin equal to the status bar height and the root view a bottom
        // padding equal to the bottom bar height. Returning CONSUMED keeps child views from
        // applying the same insets again.
        ViewCompat.setOnApplyWindowInsetsListener(rootLayout, (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) toolbar.getLayoutParams();

            mlp.topMargin = systemBars.top;
            toolbar.setLayoutParams(mlp);
            v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), systemBars.bottom);
            return WindowInsetsCompat.CONSUMED;
        });

        // The application context is what the toasts, the dropdown adapter, the permission check
        // and the files directory use.
        context = getApplicationContext();

        Fonts.init(getResources());

        apiClientBackendInterface = ApiClientBackEnd.getClient().create(ApiInterfaceBackEnd.class);

        getViewsReferences();
        setFonts();

        // With no network, the user is sent to CoreActivity, every activity in this task is
        // finished, and the pending scale measurement is reset.
        if (!Utility.isNetworkAvailable()) {
            runOnUiThread(() -> {
                Toast.makeText(context, getString(R.string.core_internet_connection_needed), Toast.LENGTH_SHORT).show();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

                startActivity(new Intent(this, CoreActivity.class));
                finishAffinity();

                FoodScaleActivity.NutritionScalesMeasurement.instance().reset();
            });
        }
        
        // Must run before the subscription below, because subscribe takes the
        // inputTextChangedObserver field that this call assigns.
        observerTextChange();
        // A 5 ms debounce merges bursts of keystrokes into one event, and observeOn moves onNext
        // onto an io thread. Retrofit's enqueue then reports its results on the Android main
        // thread.
        RxTextView.textChangeEvents(autoCompleteTextView)
                .debounce(5, TimeUnit.MILLISECONDS)
                .observeOn(Schedulers.io())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(inputTextChangedObserver);

        // Without extras, none of the panels changes visibility here, so each keeps its layout
        // default.
        if (getIntent().getExtras() != null) {
            String toolChoice = getIntent().getExtras().getString(TOOL_CHOOSE);
            if (toolChoice.equals("voice")){
                layoutVoice.setVisibility(View.VISIBLE);
            }
            else if(toolChoice.equals("camera")) {
                // Without permission, the camera opens only later from onRequestPermissionsResult
                // once access is granted.
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    callPermissionsRequest();
                }else {
                    openCamera();
                    layoutAutoCompleteText.setVisibility(View.GONE);
                    layoutResultPicture.setVisibility(View.VISIBLE);
                }
            } else {
                layoutAutoCompleteText.setVisibility(View.VISIBLE);
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
            }
        }

        // Runs whichever tool was chosen, so the speak button works in every mode.
        setSpeechRecognizer();
    }

    /**
     * Needs getViewsReferences to have run first, because every field it sets a font on is filled
     * there.
     */
    public void setFonts() {
        final Typeface iconicFont = Fonts.getIconicFont();
        final Typeface regularFont = Fonts.getRegularFont();
        textChooseFood.setTypeface(regularFont);
        textResultPicture.setTypeface(regularFont);
        mToolbarTitle.setTypeface(regularFont);
        buttonSpeak.setTypeface(iconicFont);
        textHoldToSpeak.setTypeface(regularFont);
    }

    private void getViewsReferences() {
        mToolbarTitle = findViewById(R.id.device_food_scale_search_toolbar_title);
        buttonSpeak = findViewById(R.id.food_scale_button_speak_voice);
        textHoldToSpeak = findViewById(R.id.food_scale_text_hold_on_speak);
        layoutVoice = findViewById(R.id.food_scale_search_food_voice);
        layoutAutoCompleteText = findViewById(R.id.food_scale_search_food_text_layout);
        layoutResultPicture = findViewById(R.id.food_scale_layout_result_picture);
        autoCompleteTextView = findViewById(R.id.food_scale_autocomplited_text);
        textResultPicture = findViewById(R.id.food_scale_text_result_picture);
        textChooseFood = findViewById(R.id.food_scale_text_choose_food);
        gridLayout = findViewById(R.id.food_scale_gridlayout_result_picture);
    }

    /**
     * Listening starts when the speak button is pressed down. Returning false leaves the touch
     * unconsumed, so the button still gets its normal press handling.
     */
    private void setSpeechRecognizer() {
        speech = SpeechRecognizer.createSpeechRecognizer(this);
        speech.setRecognitionListener(this);

        buttonSpeak.setOnTouchListener((v, event)  -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                // Sends the default locale as a BCP 47 tag, for example "it-IT".
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().toLanguageTag());
                intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE,
                        getApplication().getPackageName());
                speech.startListening(intent);
                Timber.d("Ontouch down");
            }
            return false;
        });
    }

    /**
     * Assigned by observerTextChange and subscribed to text changes in onCreate.
     */
    Observer<TextViewTextChangeEvent> inputTextChangedObserver;
    private void observerTextChange() {
        // One adapter per observer, emptied and refilled on each successful search so the dropdown
        // shows only the latest results.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, R.layout.dropdown_menu_item_search_food);
        inputTextChangedObserver = new Observer<TextViewTextChangeEvent>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(final TextViewTextChangeEvent event) {

                // Shorter input does nothing: "pa" sends no request, while "pas" sends one.
                if (event.text().length() >= 3) {

                    // Holds the Food objects in the same order as the adapter's labels, so the
                    // same index in both refers to the same food.
                    final ArrayList<Food> result = new ArrayList<>();

                    if (HandlerToken.instance().doesTokenExist()) {

                        // Queries with the view's current text rather than the text carried by the
                        // event, so the search always uses the latest input.
                        Call<List<Food>> getFood = apiClientBackendInterface.getFood(getString(R.string.language_backend),autoCompleteTextView.getText().toString());
                        getFood.enqueue(new Callback<List<Food>>() {
                            @Override
                            public void onResponse(@NonNull Call<List<Food>> call, @NonNull Response<List<Food>> response) {
                                if (response.code() == 200) {

                                    // An empty list changes nothing, so the previous suggestions
                                    // stay in place.
                                    if (response.body().size() != 0) {
                                        adapter.clear();
                                        result.clear();

                                        for (Food thisFood : response.body()) {
                                            result.add(thisFood);
                                            adapter.add(thisFood.getLocalisedName());
                                        }
                                        autoCompleteTextView.setAdapter(adapter);

                                        if (!autoCompleteTextView.isPopupShowing()) {
                                            autoCompleteTextView.showDropDown();
                                        }

                                        // On a pick, the keyboard is hidden and the chosen label
                                        // is checked against the Food at the same index in result;
                                        // only when they match does FoodScaleActivity open with
                                        // that food's id.
                                        autoCompleteTextView.setOnItemClickListener((parent, view, position, id) -> {

                                            InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                            in.hideSoftInputFromWindow(autoCompleteTextView.getWindowToken(),0);
                                            String itemSelected = String.valueOf(parent.getItemAtPosition(position));
                                            if (position <= result.size()) {
                                                if (itemSelected.equals(result.get(position).getLocalisedName())) {
                                                    String idFoodSelected = result.get(position).getId();
                                                    startActivity(FoodScaleActivity.intentWithFoodId(FoodScaleSearchFood.this, idFoodSelected));
                                                }
                                            }
                                        });
                                    }
                                } else {
                                    // A 404 or 500 shows the no-connection message. A 403 drops
                                    // the token and asks HandlerToken for a new one with an empty
                                    // callback. Any other non-200 code shows the no-food-found
                                    // message.
                                    if (response.code() == 404 || response.code() == 500) {
                                        Toast.makeText(context, getString(R.string.food_scale_msg_no_connect), Toast.LENGTH_SHORT).show();
                                    }
                                    else if (response.code() == 403) {
                                        HandlerToken.instance().removeToken();
                                        HandlerToken.instance().callBackEnd(FoodScaleSearchFood.this, result2 -> {}, null);
                                    } else {
                                        Toast.makeText(context, getString(R.string.food_scale_no_food_found), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }

                            @Override
                            public void onFailure(@NonNull Call<List<Food>> call, @NonNull Throwable t) {

                            }
                        });
                    } else {
                        // Without a token, the token refresh is started instead and this search is
                        // not sent again afterwards.
                        HandlerToken.instance().removeToken();
                        HandlerToken.instance().callBackEnd(FoodScaleSearchFood.this, result1 -> {}, null);
                    }
                }
            }
        };
    }

    @Override
    public void onResults(Bundle results) {
        // Copies the recognizer's candidate list and logs each entry.
        final ArrayList<String> data = new ArrayList<>(results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION));
        for (int i = 0; i < data.size(); i++) {
            Timber.d(data.get(i));
        }
        layoutVoice.setVisibility(View.GONE);

        if (!data.isEmpty()) {
            // Uppercases the first character and lowercases the rest of the first candidate, so
            // "PASTA al forno" becomes "Pasta al forno".
            String food =  Character.toUpperCase(data.get(0).charAt(0)) + data.get(0).substring(1).toLowerCase();
            // Setting the text fires a text-change event, which starts the same backend search as
            // typing does.
            autoCompleteTextView.setText(food);
            observerTextChange();
        } else {
            Toast.makeText(context, getString(R.string.food_scale_not_understand_speech), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * With no EXTRA_OUTPUT, the camera app returns a small bitmap in the "data" extra, which
     * onActivityResult reads.
     */
    public void openCamera() {
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), CAMERA_PIC_REQUEST);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Code 1 is the request code used in callPermissionsRequest.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), CAMERA_PIC_REQUEST);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == CAMERA_PIC_REQUEST) {
            if (resultCode == RESULT_OK) {
                Bitmap photo = (Bitmap) data.getExtras().get("data");
                layoutResultPicture.setVisibility(View.VISIBLE);
                BitmapDrawable background = new BitmapDrawable(getResources(), photo);
                // An alpha of 40 out of 255 leaves the photo as a faint background behind the
                // result buttons.
                background.setAlpha(40);
                gridLayout.setBackgroundDrawable(background);
                sendImageToBackend(photo);
            }           
            // A cancelled capture opens FoodScaleActivity with no food id.
            if (resultCode == RESULT_CANCELED) {
                startActivity(FoodScaleActivity.intentWithoutFoodId(FoodScaleSearchFood.this));
            }
        }
    }

    /**
     * Writes the bitmap as a JPEG at quality 70 to a fixed file in internal storage, which
     * overwrites the previous upload. It then sends the file as the multipart part "uploadFile",
     * together with its SHA-1 hash and the language string.
     */
    private void sendImageToBackend(Bitmap bitmap) {
        if (bitmap != null) {
            File filesDir = context.getFilesDir();
            File imageFileUpload = new File(filesDir, "Photofood" + ".jpg");
            OutputStream os;
            try {
                os = new FileOutputStream(imageFileUpload);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 70, os);
                os.flush();
                os.close();
            } catch (Exception e) {
                Timber.e("Error writing bitmap : %s", e.getMessage());
            }

            // If the file could not be written and no file exists, nothing is sent.
            if (imageFileUpload.exists()) {
                RequestBody reqFile = RequestBody.create(MediaType.parse("image/*"), imageFileUpload);
                MultipartBody.Part body = MultipartBody.Part.createFormData("uploadFile", imageFileUpload.getName(), reqFile);

                // SHA-1 of the image file, sent along with the upload
                String hashGeneratedToSend = null;
                // If reading the file fails, the hash stays null and getFoodByPhoto receives null.
                try {
                    byte[] byteArray = Files.toByteArray(imageFileUpload);
                    // Guava's HashCode.toString gives lowercase hex, which is 40 characters for
                    // SHA-1.
                    hashGeneratedToSend = Hashing.sha1().hashBytes(byteArray).toString();
                    Timber.d("header photo: %s", hashGeneratedToSend);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                if (HandlerToken.instance().doesTokenExist()) {

                    Call<List<ResponseByPhoto>> callSendImageToBackend = apiClientBackendInterface.getFoodByPhoto(hashGeneratedToSend, getString(R.string.language_backend), body);

                    // The dialog is shown before the request is queued, and onResponse hides it
                    // first thing.
                    lockUi(getResources().getString(R.string.device_scales_lockui_connessione_in_corso), false);
                    callSendImageToBackend.enqueue(new Callback<List<ResponseByPhoto>>() {
                        @Override
                        public void onResponse(@NonNull Call<List<ResponseByPhoto>> call, @NonNull Response<List<ResponseByPhoto>> response) {
                            unlockUi();
                            if (response.body() != null) {

                                if (response.code() == 200) {

                                    // One match opens that food directly. Several matches each
                                    // become a button. An empty list shows the retake button.
                                    if (response.body().size() == 1) {
                                        startActivitySyntheticResult(response.body().get(0).getId());

                                    } else if (response.body().size() > 1) {
                                        for (int i = 0; i < response.body().size(); i++) {
                                            createButtonFood(response.body().get(i).getLocalisedName(), response.body().get(i).getId());
                                        }
                                    } else {
                                        createButtonAlert();
                                    }
                                }
                                else if (response.code() == 403) {
                                    HandlerToken.instance().removeToken();
                                    HandlerToken.instance().callBackEnd(FoodScaleSearchFood.this, result -> {
                                    }, null);
                                    Toast.makeText(context, getString(R.string.food_scale_msg_no_connect), Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                response.errorBody();
                            }
                            // Runs after every response that reaches onResponse, whatever its
                            // code.
                            imageFileUpload.delete();
                        }

                        @Override
                        public void onFailure(@NonNull Call<List<ResponseByPhoto>> call, @NonNull Throwable throwable) {
                            Toast.makeText(context, getString(R.string.food_scale_msg_no_connect), Toast.LENGTH_SHORT).show();
                            Timber.e("response photo fail");
                        }
                    });
                    Timber.d("photo exist");
                } else {
                    HandlerToken.instance().removeToken();
                    HandlerToken.instance().callBackEnd(this, result -> {}, null);
                }
            }
        }
    }

    /**
     * Parses id as an int to use as the view id, so the id must be a numeric string or a
     * NumberFormatException is thrown. Each call adds one fixed-size button to the grid, and
     * tapping it opens that food.
     */
    private void createButtonFood(String nameFood, String id) {
        Button foodData = new Button(this);
        foodData.setText(nameFood);
        foodData.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        foodData.setId(Integer.parseInt(id));
        foodData.setBackgroundResource(R.drawable.btn_custom_white_no_dim);
        GridLayout.LayoutParams gridParam = new GridLayout.LayoutParams();
        gridParam.setMargins(20,10,20,10);
        foodData.setLayoutParams(gridParam);
        // Converts dp to pixels; for example, 136 dp at density 2.0 gives 272 px.
        foodData.setWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 136, getResources().getDisplayMetrics()));
        foodData.setHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35, getResources().getDisplayMetrics()));
        foodData.setSingleLine();
        foodData.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        foodData.setGravity(Gravity.CENTER);
        foodData.requestLayout();

        // Set on every call, so the matches fill a grid two buttons wide.
        gridLayout.setColumnCount(2);
        gridLayout.addView(foodData);

        foodData.setOnClickListener(v -> startActivitySyntheticResult(id));
    }

    /**
     * Replaces the heading with the no-food-found text and adds a single full-width retake button.
     * Tapping the button reopens the camera, restores the heading and removes the button itself.
     */
    private void createButtonAlert() {
        textChooseFood.setText(getString(R.string.food_scale_no_food_found));
        Button takePhoto = new Button(this);
        takePhoto.setText(getResources().getString(R.string.food_scale_take_another_photo));
        takePhoto.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        takePhoto.setTextColor(Color.WHITE);
        takePhoto.setLayoutParams(new GridLayoutManager.LayoutParams(
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 295, getResources().getDisplayMetrics()),
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics())));
        takePhoto.setBackgroundResource(R.drawable.btn_custom_green_generic);
        takePhoto.setGravity(Gravity.FILL_VERTICAL);
        takePhoto.requestLayout();

        gridLayout.setColumnCount(1);
        gridLayout.addView(takePhoto);
        takePhoto.setOnClickListener(v -> {
            openCamera();
            textChooseFood.setText(getString(R.string.food_scale_text_choose_food));
            gridLayout.removeView(takePhoto);
        });
    }

    /**
     * Request code 1 is the value that onRequestPermissionsResult checks.
     */
    private void callPermissionsRequest() {
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.CAMERA},
                1);
    }

    public void startActivitySyntheticResult(String id) {
        startActivity(FoodScaleActivity.intentWithFoodId(this, id));
    }

    /**
     * Posts to the UI thread so it can be called from any thread, and builds a fresh dialog each
     * time.
     */
    public void lockUi(String message, boolean cancelable) {
        runOnUiThread(() -> {
            initProgressDialog(message, cancelable);
            progressDialog.show();
        });
    }

    /**
     * The null check covers a call made before lockUi has ever created a dialog.
     */
    public void unlockUi() {
        runOnUiThread(() -> {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        });
    }

    public void initProgressDialog(String message, boolean cancelable) {
        // Back closes the dialog even when cancelable is false.
        progressDialog = new ProgressDialog(this, R.style.LoadingProgressDialogStyle) {
            @Override
            public void onBackPressed() {
                progressDialog.dismiss();
            }
        };
        progressDialog.setMessage(message);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(cancelable);
    }

    // Interface Speech to Text
    @Override
    public void onReadyForSpeech(Bundle params) {

    }

    /**
     * These callbacks change nothing; onResults is the only listener method here that acts on
     * speech.
     */
    @Override
    public void onBeginningOfSpeech() {

    }

    @Override
    public void onRmsChanged(float rmsdB) {

    }

    @Override
    public void onBufferReceived(byte[] buffer) {

    }

    @Override
    public void onEndOfSpeech() {

    }

    /**
     * A recognition error leaves the screen as it was, including the voice panel.
     */
    @Override
    public void onError(int error) {

    }

    @Override
    public void onPartialResults(Bundle partialResults) {

    }

    @Override
    public void onEvent(int eventType, Bundle params) {

    }
}
