/*
 * Loads five typefaces once and hands them out through static getters, which return null until
 * init has run. Each face is looked up by name among the app's font resources, and a system family
 * and style is used when that resource does not exist.
 */
package it.brilavik.golife;

import android.content.res.Resources;
import android.graphics.Typeface;

import androidx.core.content.res.ResourcesCompat;

public class Fonts {

    private static Typeface regularFont, lightFont, mediumFont, boldFont, iconicFont;

    public static void init(Resources resources) {
        // Once loaded, later calls return at once, so repeated calls do not reload the fonts.
        if (regularFont != null)
            return;
        regularFont = load(resources, "square_regular", "sans-serif", Typeface.NORMAL);
        lightFont = load(resources, "square_light", "sans-serif-light", Typeface.NORMAL);
        mediumFont = load(resources, "square_medium", "sans-serif-medium", Typeface.NORMAL);
        boldFont = load(resources, "square_bold", "sans-serif", Typeface.BOLD);
        iconicFont = load(resources, "golife_iconic", "sans-serif", Typeface.NORMAL);
    }

    private static Typeface load(Resources resources, String name, String family, int style) {
        // getIdentifier returns 0 when no font of that name exists in the application's package,
        // and that 0 selects the Typeface.create fallback.
        int id = resources.getIdentifier(name, "font", GoLifeApplication.getContext().getPackageName());
        return id != 0 ? ResourcesCompat.getFont(GoLifeApplication.getContext(), id) : Typeface.create(family, style);
    }

    public static Typeface getRegularFont() {
        return regularFont;
    }

    public static Typeface getLightFont() {
        return lightFont;
    }

    public static Typeface getMediumFont() {
        return mediumFont;
    }

    public static Typeface getBoldFont() {
        return boldFont;
    }

    public static Typeface getIconicFont() {
        return iconicFont;
    }
}
