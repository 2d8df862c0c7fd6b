/*
 * Supplies the JSON plural tables that Plurals consumes, chosen by a unit code and a language
 * code. getRules sends the unit to a per-unit builder. That builder picks a literal rule string
 * for the locale and parses it with Gson into a JsonArray. Keys use the Plurals field syntax, so
 * "0,2-." covers zero and two upward and "1" the singular, and Plurals returns the first match.
 */
package utils;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

public class RulesPlurals {

    public RulesPlurals() {}

    /**
     * Returns null for a null argument or for a unit outside the listed codes. Matching is exact
     * and case-sensitive, so "ML" is not recognised.
     */
    public JsonArray getRules(String locale, String unit) {
        if(unit == null || locale == null) {
            return null;
        }

        switch (unit) {
            case "oun":
                return getOunceRules(locale);
            case "lbs":
                return getOunceRules(locale);
            case "ml":
                return getMilliliterRules(locale);
            case "mlMilk":
                return getMilliliterRules(locale);
            case "gr":
                return getGramRules(locale);
        }
        return null;
    }

    /**
     * The locale must be a bare language code such as "en", not "en_US". A locale with no case
     * leaves rules empty, and Gson does not parse that into an array.
     */
    private JsonArray getOunceRules(String locale) {
        String rules = "";
        JsonParser parser = new JsonParser();

        switch (locale) {
            case "en":
                // English ounces: 0 ounces, 1 ounce, 5 ounces. The rule for 1 comes second, but it
                // does not overlap the first.
                rules = "[{\"0,2-.\":\"ounces\"},{\"1\":\"ounce\"}]";
                break;
            case "de":
                rules = "[{\"0,2-.\":\"Unzen\"},{\"1\":\"Unze\"}]";
                break;
            case "it":
                rules = "[{\"0,2-.\":\"once\"},{\"1\":\"oncia\"}]";
                break;
            case "fr":
                rules = "[{\"0,2-.\":\"onces\"},{\"1\":\"once\"}]";
                break;
            case "es":
                rules = "[{\"0,2-.\":\"onzas\"},{\"1\":\"onza\"}]";
                break;
            case "lv":
                rules = "[{\"0,2-.\":\"unces\"},{\"1\":\"unce\"}]";
                break;
            case "lt":
                // Lithuanian and Polish use three forms here: separate words for 0, for 1, and for
                // 2 upward.
                rules = "[{\"0\":\"uncijų\"},{\"1\":\"uncija\"},{\"2-.\":\"uncijos\"}]";
                break;
            case "et":
                rules = "[{\"0,2-.\":\"untsi\"},{\"1\":\"unts\"}]";
                break;
            case "pl":
                rules = "[{\"0\":\"uncji\"},{\"1\":\"uncja\"},{\"2-.\":\"uncje\"}]";
                break;
            case "pt":
                rules = "[{\"0,2-.\":\"onças\"},{\"1\":\"onça\"}]";
                break;
            case "ru":
                // Russian splits by range: 1 takes the singular, 2 to 4 a second form, and 0 and 5
                // upward a third. Rules see whole counts, so 21 falls into 5 upward.
                rules = "[{\"0,5-.\":\"унций\"},{\"1\":\"унция\"},{\"2-4\":\"унции\"}]";
                break;
            case "tr":
                rules = "[{\"0,2-.\":\"ons\"},{\"1\":\"ons\"}]";
                break;
        }
        return parser.parse(rules).getAsJsonArray();
    }

    private JsonArray getPoundRules(String locale) {
        String rules = "";
        JsonParser parser = new JsonParser();

        switch (locale) {
            case "en":
                rules = "[{\"0,2-.\":\"pounds\"},{\"1\":\"pound\"}]";
                break;
            case "de":
                rules = "[{\"0,2-.\":\"Pfund\"},{\"1\":\"Pfund\"}]";
                break;
            case "it":
                rules = "[{\"0,2-.\":\"libbre\"},{\"1\":\"libra\"}]";
                break;
            case "fr":
                rules = "[{\"0,2-.\":\"livres\"},{\"1\":\"livre\"}]";
                break;
            case "es":
                rules = "[{\"0,2-.\":\"libras\"},{\"1\":\"libra\"}]";
                break;
            case "lv":
                rules = "[{\"0,2-.\":\"mārciņas\"},{\"1\":\"mārciņa\"}]";
                break;
            case "lt":
                rules = "[{\"0, 2-4\":\"svarų\"},{\"1\":\"svaras\"},{\"5-.\":\"svarai\"}]";
                break;
            case "et":
                rules = "[{\"0,2-.\":\"naela\"},{\"1\":\"nael\"}]";
                break;
            case "pl":
                // Polish pounds use the same range split: funty for 2 to 4, funtów for 0 and for 5
                // upward.
                rules = "[{\"0,5-.\":\"funtów\"},{\"1\":\"funt\"},{\"2-4\":\"funty\"}]";
                break;
            case "pt":
                rules = "[{\"0,2-.\":\"libras\"},{\"1\":\"libra\"}]";
                break;
            case "tr":
                rules = "[{\"0,2-.\":\"pound\"},{\"1\":\"pound\"}]";
                break;
        }
        return parser.parse(rules).getAsJsonArray();
    }

    private JsonArray getMilliliterRules(String locale) {
        // Starts from a default table that the es and pt cases keep; any locale not listed clears
        // it to empty, as in the other builders.
        String rules = "[{\"0,2-.\":\"mililitros\"},{\"1\":\"mililitro\"}]";
        JsonParser parser = new JsonParser();

        switch (locale) {
            case "en":
                rules = "[{\"0,2-.\":\"milliliters\"},{\"1\":\"milliliter\"}]";
                break;
            case "de":
                rules = "[{\"0,2-.\":\"Milliliter\"},{\"1\":\"Milliliter\"}]";
                break;
            case "it":
                rules = "[{\"0,2-.\":\"millilitri\"},{\"1\":\"millilitro\"}]";
                break;
            case "fr":
                rules = "[{\"0,2-.\":\"millilitres\"},{\"1\":\"millilitre\"}]";
                break;
            case "lv":
                rules = "[{\"0,2-.\":\"mililitri\"},{\"1\":\"mililitri\"}]";
                break;
            case "lt":
                // Lithuanian and Estonian use the abbreviation ml for every count; the separate
                // rules only keep the table shape.
                rules = "[{\"0\":\"ml\"},{\"1\":\"ml\"},{\"2-.\":\"ml\"}]";
                break;
            case "et":
                rules = "[{\"0,2-.\":\"ml\"},{\"1\":\"ml\"}]";
                break;
            case "pl":
                // Here the open range 5-. comes before 0, unlike the Russian table. The ranges do
                // not overlap, so every count gets the same word either way.
                rules = "[{\"5-.\":\"mililitrów\"},{\"0\":\"mililitrów\"},{\"1\":\"mililitr\"},{\"2-4\":\"mililitry\"}]";
                break;
            case "ru":
                rules = "[{\"0,5-.\":\"миллилитров\"},{\"1\":\"миллилитр\"},{\"2-4\":\"миллилитра\"}]";
                break;
            case "tr":
                rules = "[{\"0,2-.\":\"mililitre\"},{\"1\":\"mililitre\"}]";
                break;
            case "es": case "pt":
                break;
            default:
                rules = "";
                break;
        }
        return parser.parse(rules).getAsJsonArray();
    }

    /**
     * Where the singular and plural words match, as in de and tr, both rules are still present, so
     * every table covers 0, 1 and 2 upward.
     */
    private JsonArray getGramRules(String locale) {
        String rules = "";
        JsonParser parser = new JsonParser();
        switch (locale) {
            case "en":
                rules = "[{\"0,2-.\":\"grams\"},{\"1\":\"gram\"}]";
                break;
            case "de":
                rules = "[{\"0,2-.\":\"Gramm\"},{\"1\":\"Gramm\"}]";
                break;
            case "tr":
                rules = "[{\"0,2-.\":\"gram\"},{\"1\":\"gram\"}]";
                break;
            case "it":
                rules = "[{\"0,2-.\":\"grammi\"},{\"1\":\"grammo\"}]";
                break;
            case "fr":
                rules = "[{\"0,2-.\":\"grammes\"},{\"1\":\"gramme\"}]";
                break;
            case "es":
                rules = "[{\"0,2-.\":\"gramos\"},{\"1\":\"gramo\"}]";
                break;
            case "lv":
                rules = "[{\"0,2-.\":\"grami\"},{\"1\":\"grams\"}]";
                break;
            case "lt":
                rules = "[{\"0\":\"gramų\"},{\"1\":\"g\"},{\"2-.\":\"gramai\"}]";
                break;
            case "et":
                rules = "[{\"0,2-.\":\"grammi\"},{\"1\":\"gramm\"}]";
                break;
            case "pl":
                rules = "[{\"0,5-.\":\"gramów\"},{\"1\":\"gram\"},{\"2-4\":\"gramy\"}]";
                break;
            case "ru":
                rules = "[{\"0,5-.\":\"граммов\"},{\"1\":\"грамм\"},{\"2-4\":\"грамма\"}]";
                break;
            case "pt":
                rules = "[{\"0,2-.\":\"gramas\"},{\"1\":\"grama\"}]";
                break;
        }
        return parser.parse(rules).getAsJsonArray();
    }
}
