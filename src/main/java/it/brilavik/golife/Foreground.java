/*
 * Tracks whether any activity of the app is visible by counting activity starts and stops, and
 * tells the registered listeners only on the transitions. The first start fires
 * onBecameForeground, and the stop that brings the count back to zero fires onBecameBackground.
 * The single instance is made by get, which also registers it with the application, so no
 * callbacks arrive before that first call.
 */
package it.brilavik.golife;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Foreground implements Application.ActivityLifecycleCallbacks {

    public interface Listener {
        void onBecameForeground();

        void onBecameBackground();
    }

    private static Foreground instance;

    /**
     * Copy-on-write list, so a listener added while the loops below iterate does not disturb the
     * iteration.
     */
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private int started = 0;

    public static Foreground get(GoLifeApplication application) {
        if (instance == null) {
            instance = new Foreground();
            application.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // The post-increment tests the old count, so only the step from 0 to 1 fires. A second
        // activity starting over the first (1 to 2) fires nothing.
        if (started++ == 0) {
            for (Listener l : listeners) {
                l.onBecameForeground();
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The pre-decrement tests the new count, so only the step from 1 to 0 means no activity is
        // visible.
        if (--started == 0) {
            for (Listener l : listeners) {
                l.onBecameBackground();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
