/*
 * Decides whether units should be shown as metric or imperial, and tests the current region.
 * Regions US, LR, MM and GB count as imperial. For those regions, getDefault and isMetric also
 * read the user profile's metric override, so such a user can still get metric. Imperial and
 * Metric are two singleton instances used as tokens compared by reference. Each is<Language>
 * helper tests the locale's region code, not its language, and falls back to the device default on
 * null.
 */
package utils;

import it.brilavik.golife.GoLifeApplication;
import it.brilavik.golife.menu.UserProfile;

import java.util.Locale;

public class UnitLocale {
    /**
     * Identity tokens with no fields: compare them with ==.
     */
    public static final UnitLocale Imperial = new UnitLocale();
    public static final UnitLocale Metric = new UnitLocale();

    /**
     * Only an imperial result triggers the profile lookup, which builds a new UserProfile and
     * reads the override through the application instance.
     */
    public static  UnitLocale getDefault() {
        UnitLocale defaultLocale = getFrom(Locale.getDefault());
        if (defaultLocale == Imperial) {
            UserProfile internalProfile = new UserProfile();

            if (internalProfile.getMetricOverride(GoLifeApplication.instance())) {
                return Metric;
            }
        }
        return defaultLocale;
    }

    /**
     * Unlike isNormallyMetric, this does not replace a null locale; locale.getCountry() then
     * throws NullPointerException.
     */
    public static UnitLocale getFrom(Locale locale ) {
        String country = locale.getCountry();
        if ("US".equals(country)) return Imperial;
        if ("LR".equals(country)) return Imperial;
        if ("MM".equals(country)) return Imperial;
        if ("GB".equals(country)) return Imperial;
        return Metric;
    }

    /**
     * Same decision as getDefault in boolean form: true for metric regions, otherwise true only
     * when the profile override is set. A null locale is passed on and treated as the device
     * default.
     */
    public static boolean isMetric(Locale locale) {
        if (isNormallyMetric(locale)) {
            return true;
        } else {
            UserProfile internalProfile = new UserProfile();

            if (internalProfile.getMetricOverride(GoLifeApplication.instance())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isNormallyMetric(Locale locale) {
        if (locale == null)
            locale = Locale.getDefault();

        String country = locale.getCountry();
        if (country.equals("US") || country.equals("LR") || country.equals("MM") || country.equals("GB"))
            return false;
        return true;
    }

    public static boolean isItalian(Locale locale) {
        if (locale == null)
            locale = Locale.getDefault();
        // A device set to Italian in Switzerland has country CH, so it gets false here.
        return (locale.getCountry().equals("IT"));
    }

    public static boolean isFrench(Locale locale) {
        if (locale == null)
            locale = Locale.getDefault();
        return (locale.getCountry().equals("FR"));
    }

    public static boolean isSpanish(Locale locale) {
        if (locale == null)
            locale = Locale.getDefault();
        return (locale.getCountry().equals("ES"));
    }

    public static boolean isDeutsch(Locale locale) {
        if (locale == null)
            locale = Locale.getDefault();
        return (locale.getCountry().equals("DE"));
    }

    public static boolean isLatvian(Locale locale) {
        if (locale == null)
            locale = Locale.getDefault();
        return (locale.getCountry().equals("LV"));
    }

    public static boolean isLithuanian(Locale locale) {
        if (locale == null)
            locale = Locale.getDefault();
        return (locale.getCountry().equals("LT"));
    }

    public static boolean isEstonian(Locale locale) {
        if (locale == null)
            locale = Locale.getDefault();
        return (locale.getCountry().equals("EE"));
    }

    public static boolean isPolish(Locale locale) {
        if (locale == null)
            locale = Locale.getDefault();
        return (locale.getCountry().equals("PL"));
    }

    public static boolean isPortuguese(Locale locale) {
        if (locale == null)
            locale = Locale.getDefault();
        return (locale.getCountry().equals("PT"));
    }

    public static boolean isRussian(Locale locale) {
        if (locale == null)
            locale = Locale.getDefault();
        return (locale.getCountry().equals("RU"));
    }

    public static boolean isTurkish(Locale locale) {
        if (locale == null)
            locale = Locale.getDefault();
        return (locale.getCountry().equals("TR"));
    }
}
