/*
 * Feeds a spinner-style list of fixed step goals, from 1000 to 15000 in steps of 1000, and builds
 * each entry as a plain TextView in code. The selected view is light grey, while the drop-down
 * rows are black with padding. getSteps maps a position back to its step count.
 */
package device;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import it.brilavik.golife.Fonts;
import it.brilavik.golife.R;

public class BeatHRSettingsStepsGoalAdapter extends ArrayAdapter<String> {

    /**
     * Fifteen entries where position i holds (i + 1) * 1000, the same relation getSteps computes.
     */
    private static String[] _values = {
            "1000",
            "2000",
            "3000",
            "4000",
            "5000",
            "6000",
            "7000",
            "8000",
            "9000",
            "10000",
            "11000",
            "12000",
            "13000",
            "14000",
            "15000"
    };

    private Context context;

    public BeatHRSettingsStepsGoalAdapter(Context context, int resource) {

        super(context, resource, _values);
        this.context = context;
        // Initialized here because getView and getDropDownView read their typefaces from Fonts.
        Fonts.init(context.getResources());

    }

    @Override
    public int getCount() {
        return _values.length;
    }

    @Override
    public String getItem(int i) {
        return _values[i];
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new TextView is created on every call, and convertView is not reused.
        TextView tv = new TextView(this.context);

        tv.setText(_values[position]);
        tv.setTypeface(Fonts.getLightFont());

        tv.setTextColor(ContextCompat.getColor(context, R.color.colorGlobalLightGrey));
        tv.setTextSize(18f);
        return tv;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        // Converts dp to px with the system density. For example, density 2.0 gives 32 px and 16
        // px of padding.
        int padding_16dp = (int) (16 * Resources.getSystem().getDisplayMetrics().density);
        int padding_8dp = (int) (8 * Resources.getSystem().getDisplayMetrics().density);

        TextView tv = new TextView(this.context);
        tv.setPadding(padding_16dp, padding_8dp, padding_16dp, padding_8dp);
        tv.setText(_values[position]);
        tv.setTypeface(Fonts.getRegularFont());
        tv.setTextColor(Color.BLACK);
        tv.setTextSize(18f);
        return tv;
    }

    /**
     * Maps a list position to a step goal. Position 9 gives 9 * 1000 + 1000 = 10000, which matches
     * _values[9].
     */
    public int getSteps(int pos){
        return pos * 1000 + 1000;
    }
}
