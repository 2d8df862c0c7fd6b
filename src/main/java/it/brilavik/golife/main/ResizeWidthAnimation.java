/*
 * Animates a view's layout width from its width at construction to a target width. Because
 * getWidth() is read in the constructor, a view that has not been laid out yet starts from 0. Each
 * step sets the width and requests a layout.
 */
package it.brilavik.golife.main;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ResizeWidthAnimation extends Animation {
    private final View view;
    private final int startWidth;
    private final int width;

    public ResizeWidthAnimation(View view, int width) {
        this.view = view;
        this.width = width;
        this.startWidth = view.getWidth();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        view.getLayoutParams().width = startWidth + (int) ((width - startWidth) * interpolatedTime);
        view.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
