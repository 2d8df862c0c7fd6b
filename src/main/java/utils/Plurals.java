/*
 * Picks a word form for an integer count from a JSON array of rule objects, such as those
 * RulesPlurals returns. Both constructors walk the array in order and split each key on commas.
 * Each field, with the object's string value, goes to addRule, which compiles it into a Rule
 * predicate and appends the pair to m_rules. getPluralForInteger tests the pairs in insertion
 * order and returns the first match, so earlier rules win where they overlap.
 */
package utils;

import android.util.Pair;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Plurals {
    interface Rule {
        boolean apply(int value);
    }

    protected ArrayList<Pair<Rule, String>> m_rules = new ArrayList<>();

    public Plurals(JSONArray data) throws JSONException {
        // For keys "0,2-." then "1", three rules are added in this order: exactly 0, then 2
        // through Integer.MAX_VALUE, then exactly 1. The first two share one value.
        for(int i=0; i<data.length(); i++) {
            JSONObject rule = data.getJSONObject(i);
            Iterator<String> iter = rule.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                String value = rule.getString(key);
                String[] fields = key.split(",");
                for(int j=0; j<fields.length; j++) {
                    addRule(fields[j], value);
                }
            }
        }
    }

    /**
     * Gson twin of the constructor above; an array element that is not an object makes
     * getAsJsonObject throw.
     */
    public Plurals(JsonArray data) {
        for(int i=0; i<data.size(); i++) {
            JsonObject rule = data.get(i).getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : rule.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue().getAsString();
                String[] fields = key.split(",");
                for(int j=0; j<fields.length; j++) {
                    addRule(fields[j], value);
                }
            }
        }
    }

    /**
     * Returns null when nothing matches, for example -1 against the rules 0, 2-. and 1.
     */
    public String getPluralForInteger(int value) {
        for(int i=0; i<m_rules.size(); i++){
            if (m_rules.get(i).first.apply(value))
                return m_rules.get(i).second;
        }
        return null;
    }

    /**
     * Field syntax: ~s matches counts whose decimal text ends with s, s~ counts whose text starts
     * with s, /n multiples of n, %n non-multiples, a exactly a, and a-b an inclusive range. A bare
     * ~ has an empty suffix and so matches every count. Fields that fail to parse, and /n or %n
     * with n ≤ 0, add no rule.
     */
    protected void addRule(String field, final String value) {
        Rule rule = null;
        if (field.startsWith("~")) {
            // ends with
            final String suffix = field.substring(1);
            rule = new Rule() {
                @Override
                public boolean apply(int value) {
                    String str = String.format("%d", value);
                    if (str.endsWith(suffix)) {
                        return true;
                    }
                    return false;
                }
            };
        } else if (field.endsWith("~")) {
            // starts with
            final String prefix = field.substring(0, field.length()-1);
            rule = new Rule() {
                @Override
                public boolean apply(int value) {
                    String str = String.format("%d", value);
                    if (str.startsWith(prefix)) {
                        return true;
                    }
                    return false;
                }
            };
        } else if (field.startsWith("/")) {
            // divisible by
            try {
                final int divider = Integer.valueOf(field.substring(1));
                if ( divider > 0 ) {
                    rule = new Rule() {
                        @Override
                        public boolean apply(int value) {
                            return (value%divider == 0);
                        }
                    };
                }
            } catch(Exception e) {
            }
        } else if (field.startsWith("%")) {
            // not divisible by
            try {
                final int divider = Integer.valueOf(field.substring(1));
                if ( divider > 0 ) {
                    rule = new Rule() {
                        @Override
                        public boolean apply(int value) {
                            return (value%divider != 0);
                        }
                    };
                }
            } catch(Exception e) {
            }
        } else {
            // range
            try {
                // Splitting on '-' rules out negative bounds: "-3" gives an empty part that reads
                // as 0, so the range is 0..3. "5-" drops its empty trailing part and means exactly
                // 5. A field with two dashes adds no rule.
                String[] ruleParts = field.split("-");
                if ( ruleParts.length == 1 ) {
                    final int rangeFrom = valueFromString(ruleParts[0]);
                    rule = new Rule() {
                        @Override
                        public boolean apply(int value) {
                            return (value == rangeFrom);
                        }
                    };
                } else if ( ruleParts.length == 2 ) {
                    final int rangeFrom = valueFromString(ruleParts[0]);
                    int rangeTo = valueFromString(ruleParts[1]);
                    // An upper bound of ".", 0, or anything below the lower bound opens the range:
                    // "2-." covers 2 to Integer.MAX_VALUE, and "5-3" covers 5 upward.
                    if (rangeTo <= 0 || rangeTo < rangeFrom) rangeTo = Integer.MAX_VALUE;
                    final int finalRangeTo = rangeTo;
                    rule = new Rule() {
                        @Override
                        public boolean apply(int value) {
                            return (value >= rangeFrom && value <= finalRangeTo);
                        }
                    };
                }
            } catch(Exception e) {
            }
        }

        if (rule != null) {
            m_rules.add(new Pair <Rule, String>(rule, value));
        }
    }

    protected int valueFromString(String stringValue) {
        if (stringValue.equals("."))
            return Integer.MAX_VALUE;
        int result = 0;
        try {
            result = Integer.valueOf(stringValue);
        } catch (Exception e) {
        }
        return result;
    }
}
