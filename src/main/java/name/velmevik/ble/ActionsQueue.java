/*
 * Every change to the pending list and to current goes through sync onto one HandlerThread, so no
 * locks are needed. enqueue starts the head action when nothing is running. The action's executor
 * is called after delayBetweenActions and is expected to call dequeue when done, which starts the
 * next action. removeExecutor drops one device's pending and running actions, and retry runs
 * current again after the same delay.
 */
package name.velmevik.ble;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.Iterator;
import java.util.LinkedList;

// Runs the GATT actions of all devices one at a time, on its own thread
public class ActionsQueue {

    public interface PeekCallback {
        void call(BleAction action);
    }

    /**
     * Created lazily under the class lock. The thread started in the constructor is never quit
     * here.
     */
    private static ActionsQueue _instance;

    private final Handler handler;
    private final LinkedList<BleAction> actions = new LinkedList<>();
    private BleAction current;
    private int delayBetweenActions;

    private ActionsQueue() {
        HandlerThread thread = new HandlerThread("ActionsQueue");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public static synchronized ActionsQueue instance() {
        if (_instance == null) {
            _instance = new ActionsQueue();
        }
        return _instance;
    }

    public void setDelayBetweenActions(int delayInMs) {
        sync(() -> delayBetweenActions = delayInMs);
    }

    public void enqueue(BleAction action) {
        sync(() -> {
            actions.add(action);
            if (current == null) {
                next();
            }
        });
    }

    public void dequeue(BleAction action) {
        sync(() -> {
            // Only the running action advances the queue; finishing a pending one just removes it
            // from the list.
            if (action == current) {
                current = null;
                next();
            } else {
                actions.remove(action);
            }
        });
    }

    // hands the action being executed to the callback if it belongs to the executor, else null
    public void peek(BleAction.Executor executor, PeekCallback callback) {
        sync(() -> callback.call(current != null && current.executor == executor ? current : null));
    }

    public void removeExecutor(BleAction.Executor executor, Runnable callback) {
        sync(() -> {
            Iterator<BleAction> iterator = actions.iterator();
            while (iterator.hasNext()) {
                if (iterator.next().executor == executor) {
                    iterator.remove();
                }
            }
            if (current != null && current.executor == executor) {
                current = null;
                next();
            }
            if (callback != null) {
                callback.run();
            }
        });
    }

    public void retry() {
        sync(() -> {
            if (current != null) {
                execute(current);
            }
        });
    }

    // runs the block on the queue thread
    public void sync(Runnable block) {
        // Runs inline when already on the queue thread, so nested calls from queue callbacks take
        // effect at once. From any other thread the block is posted.
        if (Looper.myLooper() == handler.getLooper()) {
            block.run();
        } else {
            handler.post(block);
        }
    }

    /**
     * poll returns null when the list is empty, which leaves current null so the next enqueue
     * starts immediately.
     */
    private void next() {
        current = actions.poll();
        if (current != null) {
            execute(current);
        }
    }

    private void execute(BleAction action) {
        // The identity check skips a delayed run when current was dequeued or replaced meanwhile,
        // for example by removeExecutor.
        handler.postDelayed(() -> {
            if (action == current) {
                action.executor.execute(action);
            }
        }, delayBetweenActions);
    }
}
