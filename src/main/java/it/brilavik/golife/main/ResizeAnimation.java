/*
 * Animates a view's layout width linearly between the two values given to setStartParams(), which
 * must be called before the animation runs or both stay 0. Example: from 100 to 300 at
 * interpolated time 0.5, the width is 200.
 */
package it.brilavik.golife.main;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ResizeAnimation extends Animation {
    private final View view;
    private int fromWidth;
    private int toWidth;

    public ResizeAnimation(View view) {
        this.view = view;
    }

    public void setStartParams(int fromWidth, int toWidth) {
        this.fromWidth = fromWidth;
        this.toWidth = toWidth;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        view.getLayoutParams().width = fromWidth + (int) ((toWidth - fromWidth) * interpolatedTime);
        view.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
