/*
 * Binds a list of WaterItem to cells that show a glass number and a capacity. The adapter keeps
 * the very list the caller passed, so getItem(), addElement() and clear() read and change that
 * same list.
 */
package it.brilavik.golife.main;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import it.brilavik.golife.Fonts;
import it.brilavik.golife.R;

import java.util.ArrayList;

public class WaterAdapter extends RecyclerView.Adapter<WaterAdapter.ViewHolder> {

    private ArrayList<WaterItem> items;

    public WaterAdapter(ArrayList<WaterItem> items) {
        this.items = items;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View glassFull;
        public TextView numberOfGlass;
        TextView capacity;

        /**
         * Fonts are set once per inflated cell, not on each bind.
         */
        ViewHolder(View itemView) {
            super(itemView);
            glassFull = itemView.findViewById(R.id.rv_cell_water_glass_full);
            numberOfGlass = itemView.findViewById(R.id.rv_cell_water_number);
            capacity = itemView.findViewById(R.id.rv_cell_water_capacity);
            numberOfGlass.setTypeface(Fonts.getBoldFont());
            capacity.setTypeface(Fonts.getRegularFont());
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_cell_water, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        WaterItem item = items.get(position);
        holder.numberOfGlass.setText(item.getNumber());
        holder.capacity.setText(item.getCapacity());
        // When isEmpty() is true the glassFull view shows and the number turns white. Otherwise
        // the view is hidden but keeps its space, and the number is black.
        holder.glassFull.setVisibility(item.isEmpty() ? View.VISIBLE : View.INVISIBLE);
        holder.numberOfGlass.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), item.isEmpty() ? R.color.white : R.color.black));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public WaterItem getItem(int position) {
        return items.get(position);
    }

    public void addElement(WaterItem item) {
        items.add(item);
    }

    public void clear() {
        items.clear();
    }
}
