/*
 * Obtains and stores the back-end token and a per-installation UUID, both kept in one private
 * SharedPreferences file that every method here opens by the same name. callBackEnd is the entry
 * point. When a token is already stored it runs the caller's action at once. Otherwise it
 * registers the UUID with the back end, saves the returned token and then runs the action. A 403
 * reply instead shows a dialog offering to share the UUID in a prefilled message.
 */
package it.brilavik.golife.clientbackend;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.appcompat.app.AlertDialog;

import it.brilavik.golife.GoLifeApplication;
import it.brilavik.golife.R;
import it.brilavik.golife.main.CoreActivity;

import java.util.UUID;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rx.Subscription;
import rx.functions.Action1;

/**
 * Handler for callback on backend
 */
public class HandlerToken {

    /**
     * Both keys live in the same preferences file, so removing the token leaves the UUID in place.
     */
    private static final String UNIQUE_UUID_APPLICATION = "unique_uuid_application";
    private static final String TOKEN_BACK_END = "token_back_end";
    /**
     * Lazily created singleton that holds the application context, which outlives any activity
     * passed to callBackEnd.
     */
    private static HandlerToken instance;
    private Context context;

    private HandlerToken(Context context) {

        this.context = context;

    }

    public static HandlerToken instance() {
        if (null == instance) {
            instance = new HandlerToken(GoLifeApplication.getContext());
        }
        return instance;
    }

    /**
     * Requires the key to exist and its value to be non-null.
     */
    public boolean doesTokenExist() {
        SharedPreferences sharedPrefs = GoLifeApplication.instance().getSharedPreferences("it.brilavik.golife.shared_init", Context.MODE_PRIVATE);
        return sharedPrefs.contains(TOKEN_BACK_END) && sharedPrefs.getString(TOKEN_BACK_END, null) != null;
    }

    /**
     * Removes only the token, so the next callBackEnd registers again with the same stored UUID.
     */
    public void removeToken() {
        SharedPreferences sharedPrefs = GoLifeApplication.instance().getSharedPreferences("it.brilavik.golife.shared_init", Context.MODE_PRIVATE);
        if (sharedPrefs != null) {
            SharedPreferences.Editor editor = sharedPrefs.edit();
            editor.remove(TOKEN_BACK_END);
            editor.apply();

        }
    }

    /**
     * Returns null when no id has been saved yet; callBackEnd then generates one.
     */
    public String getUniqueId() {
        SharedPreferences sharedPrefs = GoLifeApplication.instance().getSharedPreferences("it.brilavik.golife.shared_init", Context.MODE_PRIVATE);
        if (sharedPrefs.contains(UNIQUE_UUID_APPLICATION)) {
            String uuid = sharedPrefs.getString(UNIQUE_UUID_APPLICATION, null);
            if (uuid != null) {
                return uuid;
            }
        }
        return null;
    }

    /**
     * apply updates the in-memory preferences at once and writes to disk in the background, so
     * doesTokenExist sees the new token immediately.
     */
    public void saveToken(String token) {
        SharedPreferences sharedPrefs = GoLifeApplication.instance().getSharedPreferences("it.brilavik.golife.shared_init", Context.MODE_PRIVATE);
        if (sharedPrefs != null) {
            SharedPreferences.Editor editor = sharedPrefs.edit();
            editor.putString(TOKEN_BACK_END, token);
            editor.apply();

        }
    }

    public void saveUniqueId(String uuidString) {
        SharedPreferences sharedPrefs = GoLifeApplication.instance().getSharedPreferences("it.brilavik.golife.shared_init", Context.MODE_PRIVATE);
        if (sharedPrefs != null) {
            SharedPreferences.Editor editor = sharedPrefs.edit();
            editor.putString(UNIQUE_UUID_APPLICATION, uuidString);
            editor.apply();

        }
    }

    public void callBackEnd(Activity hostActivity, Action1<Subscription> whatIfSuccess, Subscription subscription){
        // One-element array so that the anonymous callback can assign the token through a
        // reference captured from this method.
        final String[] client_token = new String[1];
        if (!doesTokenExist()) {
            String uniqueId = getUniqueId();
            // Reuses the stored id when one exists, so a new registration after a removed or
            // missing token sends the same UUID.
            final String finalUniqueID = uniqueId != null ? uniqueId : UUID.randomUUID().toString();
            // Saved before the request so that the id persists even if the call fails, and so the
            // 403 dialog can display it.
            saveUniqueId(finalUniqueID);
            RequestToken requestToken = new RequestToken(finalUniqueID);
            // The language path segment comes from the language_backend string resource. enqueue
            // runs the call asynchronously, so this method returns before the token arrives.
            Call<TokenResponse> callBackEnd = ApiClientBackEnd.getClient().create(ApiInterfaceBackEnd.class).getToken(context.getResources().getString(R.string.language_backend), requestToken);
            callBackEnd.enqueue(new Callback<TokenResponse>() {
                @Override
                public void onResponse(Call<TokenResponse> call, Response<TokenResponse> response) {
                    TokenResponse tokenResponse = response.body();
                    // The action runs only when there is no error body and the body carries a
                    // non-null token; every other outcome ends without calling it.
                    if (response.errorBody() == null) {
                        if (tokenResponse != null ) {
                            client_token[0] = tokenResponse.token;
                            if (client_token[0] != null) {
                                HandlerToken.instance().saveToken(client_token[0]);
                                HandlerToken.instance().saveUniqueId(finalUniqueID);
                                whatIfSuccess.call(subscription);
                            }
                        }
                    }
                    else {
                        // A 403 opens the dialog only when a host activity was supplied.
                        if (response.code() == 403 && hostActivity != null) {
                            openAlertBackend(hostActivity);
                        }
                    }
                }

                @Override
                public void onFailure(Call<TokenResponse> call, Throwable t) {

                }
            });
        }
        else{
            // A token is already stored, so the action runs right away on the caller's thread
            // without any network call.
            whatIfSuccess.call(subscription);
        }
    }

    /**
     * Method used to open the alert that tells the user the back end did not authorize the application
     */
    private void openAlertBackend(Activity activity) {
        // No dialog is shown when the host is a CoreActivity.
        if (!(activity instanceof CoreActivity)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AlertDialogStyle);
            String uuidString = HandlerToken.instance().getUniqueId();
            // The UUID is inserted with String.format, so the message resource must contain a
            // matching placeholder.
            String text = String.format(this.context.getResources().getString(R.string.core_message_no_auth_back_end), uuidString);
            // setCancelable(false) makes the user choose a button; the negative button just closes
            // the dialog.
            builder.setTitle(this.context.getResources().getString(R.string.app_name)).setMessage(text)
                    .setCancelable(false)
                    .setPositiveButton(this.context.getResources().getString(R.string.core_message_auth_back_end_yes),
                            (di, i) -> {
                                // Builds a plain-text ACTION_SEND intent prefilled with a
                                // recipient, a subject and the body text followed by the UUID,
                                // starts it from the host activity, then dismisses the dialog.
                                Intent i2 = new Intent(android.content.Intent.ACTION_SEND);
                                i2.setType("text/plain");
                                i2.putExtra(Intent.EXTRA_EMAIL, new String[]{"care@helpdesk.example"});
                                i2.putExtra(android.content.Intent.EXTRA_SUBJECT, "AUTKO");
                                i2.putExtra(Intent.EXTRA_TEXT, this.context.getResources().getString(R.string.core_messaage_auth_back_end_text_email) + HandlerToken.instance().getUniqueId());
                                activity.startActivity(i2);
                                di.cancel();
                            })
                    .setNegativeButton(this.context.getResources().getString(R.string.core_message_auth_back_end_no),
                            (di, i) -> {
                            }
                    );
            builder.show();
        }
    }

}
