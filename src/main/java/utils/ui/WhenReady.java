package utils.ui;

import java.util.ArrayList;

import rx.functions.Action1;

/**
 * Collects conditions (non-null values and true flags) and runs the ready
 * action once all of them hold at the time checkIfReady() is called.
 */
public class WhenReady {

    protected ArrayList<rx.functions.Func0> notNull = new ArrayList<>();
    /**
     * Each condition must return a non-null Boolean, since the result is unboxed.
     */
    protected ArrayList<rx.functions.Func0<Boolean>> notFalse = new ArrayList<>();
    protected Action1<WhenReady> onReady = null;

    public WhenReady isNotNull(rx.functions.Func0 someObj) {
        notNull.add(someObj);
        return this;
    }

    public WhenReady isTrue(rx.functions.Func0<Boolean> condition) {
        notFalse.add(condition);
        return this;
    }

    public WhenReady whenReady(Action1<WhenReady> call) {
        onReady = call;
        return this;
    }

    /**
     * Checks run in insertion order and stop at the first failure. Each passing call runs onReady
     * again, and with no conditions it runs at once. whenReady must be set first.
     */
    public boolean checkIfReady() {
        for (rx.functions.Func0 obj : notNull) {
            if (obj.call() == null) {
                return false;
            }
        }
        for (rx.functions.Func0<Boolean> condition : notFalse) {
            if (!condition.call()) {
                return false;
            }
        }
        onReady.call(this);
        return true;
    }
}
