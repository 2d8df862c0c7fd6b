/*
 * Checks groups of SystemRequirementChecker and, while any is unmet, lists the unmet ones with a
 * button each that calls fulfil(). Callers either test a group through the static helpers or start
 * the screen with an extra whose key picks the group. onResume() checks again each time the screen
 * returns, so a permission granted or a setting changed elsewhere closes the screen or shortens
 * the list. A static flag records that the user chose to postpone.
 */
package it.brilavik.golife.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import it.brilavik.golife.Fonts;
import it.brilavik.golife.GoLifeApplication;
import it.brilavik.golife.R;
import it.brilavik.golife.preparinggolife.PreparingGoLifeExperience;

/*
 * Shows the requirements still unmet and lets the user fulfil each one; when all are met it goes on:
 * at the end of the first access to PreparingGoLifeExperience, otherwise back to the caller (RESULT_OK).
 * The extras name the requirements to show (phone, sms, notification, swim, photo, else the general ones).
 */
public class SystemRequirementsActivity extends AppCompatActivity {

    /**
     * Extra key of the first-access flow; its boolean value decides where the screen goes when it
     * closes.
     */
    public static final String FIRST_ACCESS = "SystemRequirementsActivity.firstAccess";
    /**
     * Extra key that swaps the explanatory text for the nutrition scale version.
     */
    private static final String NUTRITION_SCALE = "nutrition_scale";

    /**
     * Shared, stateless checker groups. The general group is used when the intent names no other
     * group.
     */
    public static final SystemRequirementChecker[] requirementCheckers = {
            new SystemRequirementChecker.BluetoothPermission(),
            new SystemRequirementChecker.LocationPermission(),
            new SystemRequirementChecker.LocationServices(),
            new SystemRequirementChecker.Bluetooth()};
    public static final SystemRequirementChecker[] swimCheckers = {new SystemRequirementChecker.MicrophonePermission()};
    public static final SystemRequirementChecker[] smsCheckers = {new SystemRequirementChecker.SmsPermission()};
    public static final SystemRequirementChecker[] phoneCheckers = {new SystemRequirementChecker.PhonePermission()};
    public static final SystemRequirementChecker[] notificationCheckers = {new SystemRequirementChecker.NotificationAccess()};

    /**
     * Static, so it lasts for the life of the process. The later button sets it, and nothing in
     * this class resets it.
     */
    private static boolean snoozed = false;

    private SystemRequirementChecker[] checkers;
    private boolean firstAccess;
    private LinearLayout listLayout;

    public static boolean areRequirementsSnoozed() {
        return snoozed;
    }

    /**
     * Checks with the application context and stops at the first unmet checker; an empty group
     * counts as met.
     */
    public static boolean meetsSystemRequirements(SystemRequirementChecker[] checkers) {
        for (SystemRequirementChecker checker : checkers) {
            if (!checker.isMet(GoLifeApplication.getContext()))
                return false;
        }
        return true;
    }

    public static void ifRequirementsMet(SystemRequirementChecker[] checkers, Runnable action) {
        if (meetsSystemRequirements(checkers))
            action.run();
    }

    /**
     * Runs the action at once when every checker is met. Otherwise it opens this screen with the
     * requirements key set to false, which is not a first access, and the action is not run
     * afterwards by this method.
     */
    public static void ifRequirementsMet(SystemRequirementChecker[] checkers, String requirements, Activity activity, Runnable action) {
        if (meetsSystemRequirements(checkers))
            action.run();
        else
            openSystemRequirements(activity, requirements, false);
    }

    /**
     * requirements is the extra key and value is its boolean. openSystemRequirements(ctx,
     * FIRST_ACCESS, true) starts the first-access flow with the general group, while a key such as
     * "phone" picks that group and leaves firstAccess false.
     */
    public static void openSystemRequirements(Context context, String requirements, boolean value) {
        context.startActivity(intentFor(context, requirements, value));
    }

    public static void openSystemRequirementsNutritionScale(Context context, String requirements, boolean value) {
        context.startActivity(intentFor(context, requirements, value).putExtra(NUTRITION_SCALE, true));
    }

    private static Intent intentFor(Context context, String requirements, boolean value) {
        Intent intent = new Intent(context, SystemRequirementsActivity.class);
        intent.putExtra(requirements, value);
        // Starting an activity from a context that is not an Activity requires a new task.
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * Only the presence of a key matters, not its value, and the first match in this order wins.
     * "photo" reuses CoreActivity's connectivity group.
     */
    private static SystemRequirementChecker[] checkersFor(Intent intent) {
        if (intent.hasExtra("phone"))
            return phoneCheckers;
        if (intent.hasExtra("sms"))
            return smsCheckers;
        if (intent.hasExtra("notification"))
            return notificationCheckers;
        if (intent.hasExtra("swim"))
            return swimCheckers;
        if (intent.hasExtra("photo"))
            return CoreActivity.connectivityCheckers;
        return requirementCheckers;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_requirements);
        Fonts.init(getResources());

        firstAccess = getIntent().getBooleanExtra(FIRST_ACCESS, false);
        checkers = checkersFor(getIntent());

        TextView title = findViewById(R.id.system_requirements_title);
        TextView text = findViewById(R.id.system_requirements_text);
        Button later = findViewById(R.id.system_requirements_later);
        listLayout = findViewById(R.id.system_requirements_list);
        title.setTypeface(Fonts.getBoldFont());
        text.setTypeface(Fonts.getRegularFont());
        later.setTypeface(Fonts.getRegularFont());
        if (getIntent().getBooleanExtra(NUTRITION_SCALE, false))
            text.setText(R.string.system_requirements_text_nutrition_scale);

        // Postpones the requirements. On a first access it goes to CoreActivity instead of
        // PreparingGoLifeExperience; otherwise it just closes without setting a result.
        later.setOnClickListener(v -> {
            snoozed = true;
            if (firstAccess)
                startActivity(new Intent(this, CoreActivity.class));
            finish();
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, including after a permission dialog or a settings
        // screen, so meeting the last requirement closes it with RESULT_OK.
        if (meetsSystemRequirements(checkers)) {
            setResult(RESULT_OK);
            if (firstAccess)
                startActivity(new Intent(this, PreparingGoLifeExperience.class));
            finish();
            return;
        }

        // The list is rebuilt from scratch on each resume, so met requirements drop out and rows
        // are not duplicated.
        listLayout.removeAllViews();
        for (SystemRequirementChecker checker : checkers) {
            if (checker.isMet(this))
                continue;
            View row = getLayoutInflater().inflate(R.layout.row_system_requirement, listLayout, false);
            TextView name = row.findViewById(R.id.system_requirement_name);
            Button grant = row.findViewById(R.id.system_requirement_grant);
            name.setText(checker.getTitleId());
            name.setTypeface(Fonts.getRegularFont());
            grant.setTypeface(Fonts.getBoldFont());
            // Each row keeps its own checker, and fulfil() receives this activity so permission
            // dialogs and settings screens start from it.
            grant.setOnClickListener(v -> checker.fulfil(this));
            listLayout.addView(row);
        }
    }
}
