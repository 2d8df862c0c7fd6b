/*
 * Shows the vibration options as a list of centred text rows and highlights the option whose id
 * matches the one passed in at construction. It also records which list position that highlighted
 * row has, so callers can read it back later through getCurrentPosition.
 */
package device;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import it.brilavik.golife.Fonts;
import it.brilavik.golife.R;

import java.util.ArrayList;
import java.util.Objects;

public class VibrateAdapter extends ArrayAdapter<VibrationItem> {
    Context context;
    /**
     * This is compared against each item's id, not its list index. With
     * VibrationItem.getVibrationList the two are the same, because ids 0 to 5 sit at indexes 0 to
     * 5.
     */
    private int positionSelected;
    private ArrayList<VibrationItem> values;
    /**
     * Set only while getView renders the matching row, so it stays 0 until that row has been
     * drawn.
     */
    private int currentPosition;


    public VibrateAdapter(@NonNull Context context, int resource, ArrayList<VibrationItem> values, int positionSelected) {
        super(context, resource, values);
        this.context = context;
        this.values = values;
        this.positionSelected = positionSelected;

        // Must run before getView, because getView reads Fonts.getRegularFont.
        Fonts.init(context.getResources());
    }

    @Override
    public int getCount() {
        return values.size();
    }

    @Override
    public VibrationItem getItem(int position) {
        return values.get(position);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        super.getView(position, convertView, parent);

        // Each call builds a new TextView and never reuses convertView.
        TextView myText = new TextView(context);
        myText.setText(Objects.requireNonNull(getItem(position)).getNameVibration());
        myText.setPadding(0, 20, 0, 20);
        myText.setTypeface(Fonts.getRegularFont());
        myText.setTextColor(ContextCompat.getColor(context, R.color.black));
        myText.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        myText.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
        myText.setTextSize(22);

        // For example, with positionSelected 2 the "double" row turns grey and currentPosition
        // becomes 2.
        if (values.get(position).getId() == positionSelected) {
            myText.setBackgroundColor(ContextCompat.getColor(context, R.color.colorGreyMedium));
            currentPosition = position;
        }

        return myText;

    }


    public int getCurrentPosition() {
        return currentPosition;
    }
}
