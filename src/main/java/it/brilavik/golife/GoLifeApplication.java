/*
 * Application class that stores itself in a static field on creation, sets up Timber debug logging
 * and Huawei background monitoring, and offers static helpers. The helpers cover the application
 * context, the tablet check, and Firebase Analytics events, user properties and screen views. They
 * reach the context through the static instance, so they work only after onCreate has run.
 */
package it.brilavik.golife;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import it.brilavik.golife.main.HuaweiHandler;

import timber.log.Timber;

public class GoLifeApplication extends Application {

    private static GoLifeApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the calls below, so getContext already works for any code run from this point
        // on.
        instance = this;
        Timber.plant(new Timber.DebugTree());
        HuaweiHandler.monitorBackgroundOnHuawei();
    }

    public static GoLifeApplication instance() {
        return instance;
    }

    public static Context getContext() {
        return instance.getApplicationContext();
    }

    public static boolean isTablet(Context context) {
        // Keeps only the screen size bits. LARGE and XLARGE count as a tablet; SMALL and NORMAL do
        // not.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static void sendFireBaseAnalyticsEvent(String event, Bundle params) {
        FirebaseAnalytics.getInstance(getContext()).logEvent(event, params);
    }

    public static void sendFireBaseAnalyticsProperty(String name, String value) {
        FirebaseAnalytics.getInstance(getContext()).setUserProperty(name, value);
    }

    public static void sendFireBaseAnalyticsScreen(Activity activity, String screenName, String screenClass) {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName);
        // Without an explicit class, the activity's simple class name is reported, for example
        // FatigueActivity.
        params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, screenClass != null ? screenClass : activity.getClass().getSimpleName());
        FirebaseAnalytics.getInstance(getContext()).logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);
    }
}
