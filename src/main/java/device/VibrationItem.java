/*
 * Defines the fixed set of six vibration patterns. Each pattern has an id, a label taken from
 * string resources and an int value, and the static helpers look up one pattern's value or label
 * by its position in the list.
 */
package device;

import android.content.Context;

import it.brilavik.golife.GoLifeApplication;
import it.brilavik.golife.R;

import java.util.ArrayList;

public class VibrationItem {
    private String nameVibration;
    /**
     * The number tied to each pattern, handed out by getVibrationValue; the pattern with id 0 has
     * value 0.
     */
    private int value;
    private int id;


    private VibrationItem(int id, String labelVibration, int value) {
        this.nameVibration = labelVibration;
        this.value = value;
        this.id = id;
    }

    public String getNameVibration() {
        return nameVibration;
    }

    public int getValue() {
        return value;
    }

    public int getId() {
        return id;
    }

    /**
     * Builds a new list on each call, with every id equal to its index, so an id and a position
     * name the same entry. The labels come from string resources and so follow the device
     * language.
     */
    public static ArrayList<VibrationItem> getVibrationList(Context ctx) {
        ArrayList<VibrationItem> vibrationList = new ArrayList<>();

        vibrationList.add(new VibrationItem(0, ctx.getResources().getString(R.string.vibration_triple), 0));
        vibrationList.add(new VibrationItem(1, ctx.getResources().getString(R.string.vibration_triple_light), 3));
        vibrationList.add(new VibrationItem(2, ctx.getResources().getString(R.string.vibration_double), 6));
        vibrationList.add(new VibrationItem(3, ctx.getResources().getString(R.string.vibration_double_light), 10));
        vibrationList.add(new VibrationItem(4, ctx.getResources().getString(R.string.vibration_strong), 12));
        vibrationList.add(new VibrationItem(5, ctx.getResources().getString(R.string.vibration_light), 14));

        return vibrationList;
    }

    /**
     * Rebuilds the list and indexes it, using the application context so callers need no Context
     * of their own. For example, position 4 gives 12. A position outside 0 to 5 throws
     * IndexOutOfBoundsException.
     */
    public static int getVibrationValue(int position) {
        Context ctx = GoLifeApplication.getContext();
        return getVibrationList(ctx).get(position).getValue();
    }

    /**
     * Does the same lookup as getVibrationValue but returns the label instead of the value.
     */
    public static String getVibrationName(int position) {
        Context ctx = GoLifeApplication.getContext();
        return getVibrationList(ctx).get(position).getNameVibration();
    }
}
