package bluetooth;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import rx.functions.Func1;

import timber.log.Timber;

/**
 * Use it to know the progress of the synchronization of a GHWBluetoothDriver
 */
public class GHWSyncProgressListener {

    private static final String TAG = "GHWSyncProgressListener";

    int stepCounter;
    float syncProgress= 0;
    float increment= 0;

    // called when the synchronization is finished, both in successful case or not
    Func1<Boolean, Void> onFinishedCallBack;

    // this callback is called during the synchronization so we can inform the user about the progress
    // it receives a float from 0 to 1 indicating the progress
    Func1<Float, Void> onProgressCallBack;

    // this callback is called once when the synchronization is started so the progress view can be shown
    private final Func1<Void, Void> onStartedCallBack;

    /**
     *
     * @param onStartedCallback this callback is called once when the synchronization is started so the progress view can be shown
     * @param onProgressCallback this callback is called during the synchronization so we can inform the user about the progress, it receives a float from 0 to 1 indicating the progress
     * @param onFinishedCallback this callback is called when the synchronization is finished, both in successful case or not
     */
    public GHWSyncProgressListener(Func1<Void, Void> onStartedCallback, Func1<Float, Void> onProgressCallback, Func1<Boolean, Void> onFinishedCallback) {
        onFinishedCallBack = onFinishedCallback;
        onProgressCallBack = onProgressCallback;
        onStartedCallBack = onStartedCallback;
    }

    /**
     *
     * @param numberOfSteps the number of steps only known at the begging of the synchronization
     */
    public void onSyncStarted(int numberOfSteps) {
        stepCounter = 0;
        // Progress starts at 0.1, so the view shows some movement before any step is done. The
        // remaining 0.9 is split evenly over the steps. For example, 9 steps give an increment of
        // 0.1, and progress reaches 1.0 after the ninth onSyncProgress. Zero steps give an
        // infinite increment, because float division does not throw.
        syncProgress = 0.1f;
        //at start syncProgress = 0.1f
        increment = (1 - 0.1f) / numberOfSteps;
        Timber.i("Sync started with initial progress of %s", syncProgress);
        // Unlike the other callbacks, this one runs right away on the calling thread and is not
        // posted to the main looper.
        onStartedCallBack.call(null);
    }

    // when the number of steps is known only at a certain step of the progress of the synchronization
    public void updateIncrement(int numberOfSteps) {
        // Spreads what is left above the current progress over the new step count. For example, at
        // 0.4 with 3 steps left, the increment becomes 0.2.
        increment = (1 - syncProgress) / numberOfSteps;
    }

    // called when sync finished
    public void onSyncFinished() {
        Timber.i("Sync completed");
        // Posted to the main looper, so the UI callbacks run on the main thread whatever thread
        // the sync uses.
        new Handler(Looper.getMainLooper()).post(() ->
                onFinishedCallBack.call(true)
        );
    }

    // called when the syncProgress changes
    public void onSyncProgress() {
        syncProgress = syncProgress + increment;
        stepCounter++;
        Timber.i("Sync progress: %s Sync stepCounter: %s", syncProgress, stepCounter);
        // The posted lambda reads syncProgress when it runs, not when it is posted. If several
        // steps finish quickly, it can report a later value.
        new Handler(Looper.getMainLooper()).post(() ->
                onProgressCallBack.call(syncProgress)
        );
    }

    // called when sync not finished
    public void onSyncFailed(Throwable e) {
        // The pre-increment logs the step that was running when the failure happened, one past the
        // steps already completed.
        Timber.e("Sync interrupted at step number: %s \n for exception : %s ", ++stepCounter, Log.getStackTraceString(e));
        new Handler(Looper.getMainLooper()).post(() ->
                onFinishedCallBack.call(false)
        );
    }

}
