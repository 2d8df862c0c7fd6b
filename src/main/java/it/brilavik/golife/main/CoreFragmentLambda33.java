/*
 * A touch listener that holds a fixed set of values taken at construction: a CoreFragment, a flag
 * array, an index, three floats and six CircleViews. On every touch it passes them, together with
 * the touched view and the event, to one method of that fragment. It does no work of its own, and
 * the fragment's method decides both the response and whether the event is consumed.
 */
package it.brilavik.golife.main;

import android.view.MotionEvent;
import android.view.View;

public final class CoreFragmentLambda33 implements View.OnTouchListener {
    public final CoreFragment fragment;
    /**
     * The constructor keeps the caller's array itself, so any changes made to its elements are
     * seen on later touches.
     */
    public final boolean[] flags;
    public final int index;
    public final float firstValue;
    public final float secondValue;
    public final CircleView circleView1;
    public final CircleView circleView2;
    public final CircleView circleView3;
    public final CircleView circleView4;
    public final CircleView circleView5;
    public final CircleView circleView6;
    public final float thirdValue;

    public CoreFragmentLambda33(CoreFragment coreFragment, boolean[] flags, int index, float firstValue, float secondValue, CircleView circleView1, CircleView circleView2, CircleView circleView3, CircleView circleView4, CircleView circleView5, CircleView circleView6, float thirdValue) {
        this.fragment = coreFragment;
        this.flags = flags;
        this.index = index;
        this.firstValue = firstValue;
        this.secondValue = secondValue;
        this.circleView1 = circleView1;
        this.circleView2 = circleView2;
        this.circleView3 = circleView3;
        this.circleView4 = circleView4;
        this.circleView5 = circleView5;
        this.circleView6 = circleView6;
        this.thirdValue = thirdValue;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        // The return value tells Android whether the touch was consumed, and it comes straight
        // from the fragment's method.
        return this.fragment._lambda$createPaintView$38$it_brilavik_golife_main_CoreFragment(this.flags, this.index, this.firstValue, this.secondValue, this.circleView1, this.circleView2, this.circleView3, this.circleView4, this.circleView5, this.circleView6, this.thirdValue, view, motionEvent);
    }
}
