/*
 * Supplies a spinner-style list of workout metrics from WorkoutDescriptorData entries, showing
 * each entry's name. getView draws the closed selection, highlights the entry whose id matches
 * positionSelected and records where it found it for getCurrentPosition. getDropDownView draws the
 * plainer rows of the open list. Fonts.init runs in the constructor so both views can use the
 * regular font.
 */
package it.brilavik.golife.workoutnew;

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

import java.util.ArrayList;

public class WorkoutDataAdapter extends ArrayAdapter<WorkoutDescriptorData> {
    private Context context;
    private ArrayList<WorkoutDescriptorData> values;
    /**
     * Holds a sensor id, not a list index: getView compares it with getIdSensor of each entry.
     */
    private int positionSelected;
    private int currentPosition;

    public WorkoutDataAdapter(Context context, int textViewResourceId, ArrayList<WorkoutDescriptorData> values, int positionSelected) {
        super(context, textViewResourceId, values);
        this.context = context;
        this.values = values;
        this.positionSelected = positionSelected;
        Fonts.init(context.getResources());
    }

    @Override
    public int getCount() {
        return values.size();
    }

    @Override
    public WorkoutDescriptorData getItem(int position) {
        return values.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView text = new TextView(context);
        text.setText(getItem(position).getNameSensor());
        text.setPadding(0, 20, 0, 20);
        text.setTypeface(Fonts.getRegularFont());
        text.setTextColor(ContextCompat.getColor(context, R.color.black));
        text.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        text.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        text.setTextSize(26);
        // Example: with positionSelected 7 and entries whose ids are 0, 1, 6 and 7, the entry at
        // position 3 gets the red background and currentPosition becomes 3.
        if (values.get(position).getIdSensor() == positionSelected) {
            text.setBackgroundColor(ContextCompat.getColor(context, R.color.colorRedActivity));
            currentPosition = position;
        }
        return text;
    }

    /**
     * Reflects only what getView has drawn so far; if no matching entry has been drawn yet, this
     * returns the int default 0.
     */
    public int getCurrentPosition() {
        return currentPosition;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        int paddingDp = 16;
        int paddingDpV = 8;
        // Converts dp to pixels with the system display density; at density 2.0, 16 dp becomes 32
        // px and 8 dp becomes 16 px.
        float density = Resources.getSystem().getDisplayMetrics().density;
        int paddingPixel = (int) (paddingDp * density);
        int paddingPixelV = (int) (paddingDpV * density);

        TextView text = new TextView(context);
        text.setPadding(paddingPixel, paddingPixelV, paddingPixel, paddingPixelV);
        text.setText(getItem(position).getNameSensor());
        text.setTypeface(Fonts.getRegularFont());
        text.setTextColor(Color.BLACK);
        text.setTextSize(18);
        return text;
    }
}
