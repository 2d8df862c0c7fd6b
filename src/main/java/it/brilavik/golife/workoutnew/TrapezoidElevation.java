/*
 * Raises a workout trapezoid view along the Z axis by the given amount; setTranslationZ needs API
 * level 21.
 */
package it.brilavik.golife.workoutnew;

import android.annotation.TargetApi;
import android.os.Build;

public final class TrapezoidElevation {

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void setElevation(final InProgressWorkout.Trapezoid view, final float elevation) {
        view.setTranslationZ(elevation);
    }
}
