package it.brilavik.golife.workoutnew;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import it.brilavik.golife.Fonts;
import it.brilavik.golife.R;

/**
 * Custom adapter for spinner
 */
public class SpinAdapter extends ArrayAdapter<WorkoutDescriptor> {
    // Our context
    private Context context;
    // Holds the workouts list
    private WorkoutDescriptor[] values;
    // Current position selected
    private int positionSelected;
    /**
     * default constructor, that initialize iconic font
     */
    public SpinAdapter(Context context, int resource, WorkoutDescriptor[] objects, int positionSelected) {
        // Fonts.init must run before getView and getDropDownView read the regular font.
        super(context, resource, objects);
        this.context = context;
        this.values = objects;
        this.positionSelected = positionSelected;
        Fonts.init(context.getResources());
    }

    @Override
    public int getCount(){
        // The count and items come from the array passed in, not from ArrayAdapter's copy.
        return values.length;
    }

    @Override
    public WorkoutDescriptor getItem(int position){
        return values[position];
    }

    /**
     * This only stores the value. Views show it the next time they are built.
     */
    public void setPositionSelected(int position) {
        this.positionSelected = position;
    }

    @Override
    public long getItemId(int position){
        return position;
    }
    /**
     * set up each view non-dropdown (when spinner is closed)
     * @return a view than contain the workout name
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        // A new view is inflated on every call, and convertView is ignored.
        convertView = LayoutInflater.from(context).inflate(R.layout.sport_item,null);
        convertView.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        TextView label = (TextView) convertView.findViewById(R.id.sport_name);
        //set the current workout name
        label.setText(getItem(position).getTitle());
        //set view appearance
        label.setPadding(2, 15, 2, 15);
        label.setTypeface(Fonts.getRegularFont());
        label.setTextColor(ContextCompat.getColor(context, R.color.black));
        label.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        label.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        label.setTextSize(20);
        //set the item selected
        if (positionSelected < 0) {
            return convertView;
        }
        // This must follow the white background set above, otherwise the highlight would be
        // overwritten.
        if (position == positionSelected) {
            label.setBackgroundColor(ContextCompat.getColor(context, R.color.colorRedActivity));
        }
        return convertView;
    }
    /**
     * set up each view dropdown (when spinner is opened)
     * @return a textview with workout name
     */
    @Override
    public View getDropDownView(final int position, View convertView, ViewGroup parent)
    {
        // Converts 16 dp and 8 dp to pixels with the system density. At density 2.0 that gives 32
        // px and 16 px.
        int taille  = (int) (Resources.getSystem().getDisplayMetrics().density * 16);
        int hauteur = (int) (Resources.getSystem().getDisplayMetrics().density * 8);
        TextView label = new TextView(context);
        label.setPadding(taille,hauteur,taille,hauteur);
        label.setText(getItem(position).getTitle());
        //set textview style
        label.setTypeface(Fonts.getRegularFont());
        label.setTextColor(Color.BLACK);
        label.setTextSize(18);
        return label;
    }

}
