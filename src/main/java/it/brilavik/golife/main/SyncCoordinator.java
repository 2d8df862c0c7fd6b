/*
 * Keeps one shared sync state and turns three sync callbacks into broadcasts sent through the
 * application context. Start sets isSyncing and broadcasts ON_START_INTENT. Progress converts a
 * fraction into a whole percentage and broadcasts it. Finish clears the flag and broadcasts the
 * boolean result. A screen that missed a broadcast can read isSyncing() and getPercentage()
 * instead.
 */
package it.brilavik.golife.main;

import android.content.Intent;

import it.brilavik.golife.GoLifeApplication;

import rx.functions.Func1;

public class SyncCoordinator {

    /**
     * Each constant is used as a broadcast action, and the progress and finish constants are also
     * the keys of their extras.
     */
    static final String ON_START_INTENT = "on_start_intent";
    static final String ON_FINISHED_INTENT = "on_finished_intent";
    static final String ON_SYNC_PROGRESS_INTENT = "on_sync_progress_intent";


    private static final SyncCoordinator ourInstance = new SyncCoordinator();

    public static SyncCoordinator getInstance() {
        return ourInstance;
    }

    private boolean isSyncing = false;
    private int percentage = 0;

    final Func1<Void, Void> onSyncStarted = aVoid -> {
        isSyncing = true;
        Intent intent = new Intent().setAction(ON_START_INTENT);
        GoLifeApplication.getContext().sendBroadcast(intent);
        return null;
    };

    final Func1<Float, Void> onSyncProgress = aFloat -> {
        // The value is truncated, not rounded: 0.456 becomes 45. The percentage is never reset, so
        // after a sync finishes it keeps its last value.
        percentage = (int) (aFloat * 100);
        Intent intent = new Intent().setAction(ON_SYNC_PROGRESS_INTENT);
        GoLifeApplication.getContext().sendBroadcast(intent.putExtra(ON_SYNC_PROGRESS_INTENT, percentage));
        return null;
    };

    final Func1<Boolean, Void> onFinished = aBoolean -> {
        isSyncing = false;
        Intent intent = new Intent().setAction(ON_FINISHED_INTENT);
        GoLifeApplication.getContext().sendBroadcast(intent.putExtra(ON_FINISHED_INTENT, aBoolean));
        return null;
    };

    int getPercentage() {
        return percentage;
    }

    boolean isSyncing() {
        return isSyncing;
    }
}
