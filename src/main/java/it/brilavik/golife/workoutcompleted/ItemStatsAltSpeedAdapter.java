/*
 * RecyclerView adapter that shows one row per lap of the speed and altitude statistics.
 * onCreateViewHolder inflates the row layout, and the ViewHolder finds its five text views and
 * sets their fonts once. onBindViewHolder then only copies a model's preformatted strings into
 * those views. The list given to the constructor is kept as the same reference, so later changes
 * to it appear only once the caller notifies the adapter.
 */
package it.brilavik.golife.workoutcompleted;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import it.brilavik.golife.Fonts;
import it.brilavik.golife.R;

import java.util.ArrayList;

class ItemStatsAltSpeedAdapter extends RecyclerView.Adapter<ItemStatsAltSpeedAdapter.ViewHolder> {
    private Context context;
    private ArrayList<ItemStatsAltSpeedModel> items;

    public ItemStatsAltSpeedAdapter(Context context, ArrayList<ItemStatsAltSpeedModel> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Finds the views and sets typefaces once per holder, so binding only has to set text.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView lap, distance, time, speed, altitude;

        ViewHolder(View itemView) {
            super(itemView);

            lap = (TextView) itemView.findViewById(R.id.stats_alt_speed_item_lap);
            distance = (TextView) itemView.findViewById(R.id.stats_alt_speed_item_distance);
            time = (TextView) itemView.findViewById(R.id.stats_alt_speed_item_time);
            speed = (TextView) itemView.findViewById(R.id.stats_alt_speed_item_speed);
            altitude = (TextView) itemView.findViewById(R.id.stats_alt_speed_item_altitude);

            Typeface medium = Fonts.getMediumFont(), regular = Fonts.getRegularFont();
            // The lap number uses the medium font, and every measured value uses the regular one.
            lap.setTypeface(medium);
            distance.setTypeface(regular);
            time.setTypeface(regular);
            speed.setTypeface(regular);
            altitude.setTypeface(regular);
        }
    }

    @Override
    public ItemStatsAltSpeedAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false, because RecyclerView attaches the row itself.
        View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_cell_stats_alt_speed, parent, false);
        return new ItemStatsAltSpeedAdapter.ViewHolder(rowView);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(final ItemStatsAltSpeedAdapter.ViewHolder holder, final int position) {
        ItemStatsAltSpeedModel currItem = items.get(position);

        // The short lap is turned into a String first. Passing a number to setText would make it
        // be read as a string resource id.
        holder.lap.setText(String.valueOf(currItem.getLap()));
        holder.distance.setText(currItem.getDistance());
        holder.time.setText(currItem.getTime());
        holder.speed.setText(currItem.getSpeed());
        holder.altitude.setText(currItem.getAltitude());
    }
}
