/*
 * Supplies spinner rows for a list of dish servings, showing each serving's localised name with
 * only its first letter capitalised. Both the closed view and the dropdown build a new bold black
 * TextView on each call, and the dropdown uses larger text and padding.
 */
package it.brilavik.golife.nutrition;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import it.brilavik.golife.Fonts;
import it.brilavik.golife.R;
import it.brilavik.golife.clientbackend.DishServing;

import java.util.List;

public class ServingAdapter extends ArrayAdapter<DishServing> {
    private Context context;
    /**
     * The same list is passed to the superclass; getCount and getItem read this reference
     * directly.
     */
    private List<DishServing> values;

    public ServingAdapter(Context context, int textViewResourceId,
                          List<DishServing> values) {
        super(context, textViewResourceId, values);
        this.context = context;
        this.values = values;
        Fonts.init(context.getResources());
    }

    @Override
    public int getCount() {
        return values.size();
    }

    @Override
    public DishServing getItem(int position) {
        return values.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The superclass view is built and discarded, and convertView is never reused, so each
        // call allocates a new label.
        super.getView(position,convertView,parent);

        Typeface boldFont = Fonts.getBoldFont();

        TextView label = new TextView(context);
        // A null item shows as an empty label.
        String name = getItem(position) != null ? getItem(position).getLocalisedName() : "";
        // First character upper-cased and the rest lower-cased, so "TEASPOON" and "teaspoon" both
        // become "Teaspoon"; an empty name is left as is, so substring is never called on it.
        String nameWithFirstUpper = name.isEmpty() ? name : name.substring(0, 1).toUpperCase() + name.substring(1).toLowerCase();
        label.setText(nameWithFirstUpper);
        label.setTextSize(16);
        label.setTextColor(ContextCompat.getColor(context,R.color.black));
        label.setTypeface(boldFont);
        label.setPadding(0,5,0,5);

        return label;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        super.getDropDownView( position, convertView,  parent);
        Typeface boldFont = Fonts.getBoldFont();

        TextView label = new TextView(context);
        String name = getItem(position) != null ? getItem(position).getLocalisedName() : "";
        String nameWithFirstUpper = name.isEmpty() ? name : name.substring(0, 1).toUpperCase() + name.substring(1).toLowerCase();

        label.setText(nameWithFirstUpper);
        // Text size 20 here against 16 in getView, with padding of 5 px left and right and 15 px
        // top and bottom.
        label.setTextSize(20);
        label.setTextColor(ContextCompat.getColor(context,R.color.black));
        label.setTypeface(boldFont);
        label.setPadding(5,15,5,15);

        return label;
    }
}
