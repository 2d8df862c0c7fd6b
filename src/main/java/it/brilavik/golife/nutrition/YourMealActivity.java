/*
 * Hosts the meal screens for one meal type and one day, both read from the launching intent. On
 * first creation it opens the day and adds YourMealFragment under the back-stack name
 * "YourMealFragment", which InsertDishByNameFragment pops back to. refreshData is the subject
 * those fragments share to trigger a reload. Back from YourMealFragment returns to CoreActivity
 * with the same date instead of popping, and lockUi and unlockUi show and hide a spinner dialog
 * from any thread.
 */
package it.brilavik.golife.nutrition;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import database.DatabaseAdapter;
import database.DayData;

import it.brilavik.golife.Fonts;
import it.brilavik.golife.GoLifeApplication;
import it.brilavik.golife.R;
import it.brilavik.golife.main.CoreActivity;

import org.joda.time.LocalDate;

import rx.subjects.PublishSubject;

import timber.log.Timber;

import utils.ui.GoLifeCompatActivity;

public class YourMealActivity extends GoLifeCompatActivity {

    private static final String TAG = "YourMealActivity";
    Context context;
    DatabaseAdapter databaseAdapter;
    LocalDate date;
    DayData dayData = null;
    private static final String MEAL_CHOOSE = "meal_choose";
    /**
     * Created once per activity and passed to YourMealFragment; InsertDishByNameFragment reads it
     * from here after it is recreated.
     */
    PublishSubject<Boolean> refreshData = PublishSubject.create();
    private TextView mToolbarTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Content is drawn behind the system bars, and the insets listener below makes up for it;
        // light status bars give dark icons.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        setContentView(R.layout.activity_your_meal);
        WindowInsetsControllerCompat windowInsetsController = WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
        if (windowInsetsController != null) {
            windowInsetsController.setAppearanceLightStatusBars(true);
        }
        // Defaults to -1 when the extra is missing; setToolbarTitle has no case for it, so the
        // title keeps its layout text.
        int mealChoose = getIntent().getIntExtra(MEAL_CHOOSE, -1);
        context = GoLifeApplication.getContext();
        databaseAdapter = new DatabaseAdapter(context);
        Fonts.init(getResources());
        if (getIntent().getExtras() != null) {
            if (getIntent().hasExtra("localdate")) {
                date = (LocalDate) getIntent().getExtras().get("localdate");
            } else {
                date = new LocalDate();
            }
        } else {
            date = new LocalDate();
        }
        // date is null only when the localdate extra is present but holds null; otherwise it is
        // the passed day or today.
        if (date != null) {
            dayData = DayData.openDay(date.toDate(), context, true);
        }
        Typeface regular = Fonts.getRegularFont();
        View contentView = findViewById(android.R.id.content);
        Toolbar toolbar = findViewById(R.id.your_meal_toolbar);

        // Moves the toolbar down by the top system-bar inset and pads the content left and right;
        // the bottom inset is not applied.
        ViewCompat.setOnApplyWindowInsetsListener(contentView, (v, windowInsets) -> {
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) toolbar.getLayoutParams();
            mlp.topMargin = insets.top;
            toolbar.setLayoutParams(mlp);
            v.setPadding(insets.left, 0, insets.right, 0);
            return windowInsets;
        });

        // Skipped on recreation because the FragmentManager restores the fragment and its back
        // stack itself, and adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            getFragmentManager()
                    .beginTransaction()
                    .add(R.id.your_meal_activity_layout_fragment, YourMealFragment.newInstance(mealChoose, refreshData, date.toDate()))
                    .addToBackStack("YourMealFragment")
                    .commit();
        }
        Timber.d("searchFood added");
        mToolbarTitle = findViewById(R.id.your_meal_toolbar_title);
        mToolbarTitle.setTypeface(regular);
        setToolbarTitle(mealChoose);
    }

    @Override
    protected void onResume() {
        super.onResume();
        GoLifeApplication.sendFireBaseAnalyticsScreen(this, "MEAL.Home", null);
    }

    @Override
    public void onBackPressed() {
        // Only the root meal list leaves the activity: it starts CoreActivity with the same date,
        // and finishAffinity closes this task's activities. Any other fragment is popped by the
        // default handling.
        if (getFragmentManager().findFragmentById(R.id.your_meal_activity_layout_fragment) instanceof YourMealFragment) {
            Intent intent = new Intent(YourMealActivity.this, CoreActivity.class);
            intent.putExtra("localdate", date);
            startActivity(intent);
            finishAffinity();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Maps 1 to breakfast, 2 to lunch, 3 to dinner and 4 to snack; any other value leaves the
     * title unchanged.
     */
    private void setToolbarTitle(int typePasto) {
        switch (typePasto) {
            case 1:
                mToolbarTitle.setText(getString(R.string.choose_meal_breakfast));
                break;
            case 2:
                mToolbarTitle.setText(getString(R.string.choose_meal_lunch));
                break;
            case 3:
                mToolbarTitle.setText(getString(R.string.choose_meal_dinner));
                break;
            case 4:
                mToolbarTitle.setText(getString(R.string.choose_meal_snack));
                break;
        }
    }

    /**
     * Posted to the UI thread so background work can call it; each call replaces progressDialog
     * with a new dialog, so unlockUi dismisses only the latest one.
     */
    public void lockUi(String message, boolean cancelable) {
        runOnUiThread(() -> {
            initProgressDialog(message, cancelable);
            progressDialog.show();
        });
    }

    public void unlockUi() {
        runOnUiThread(() -> {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        });
    }

    public void initProgressDialog(String message, boolean cancelable) {
        // Back dismisses the dialog without calling super, even when cancelable is false.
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
}
