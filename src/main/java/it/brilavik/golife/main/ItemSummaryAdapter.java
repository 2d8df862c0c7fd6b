/*
 * RecyclerView adapter for summary rows, each made of an icon, a line of text and an arrow taken
 * from an ItemSummaryModel. ViewHolder finds the three TextViews and applies the fonts once when a
 * cell is inflated, so binding only has to change their text. The rows come from a list the
 * adapter either creates itself or receives from the caller. removeItem, appendItem and clearItem
 * change that list directly without notifying the RecyclerView.
 */
package it.brilavik.golife.main;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import it.brilavik.golife.Fonts;
import it.brilavik.golife.R;

import java.util.ArrayList;

class ItemSummaryAdapter extends RecyclerView.Adapter<ItemSummaryAdapter.ViewHolder> {

    private Context context;
    private ArrayList<ItemSummaryModel> items = new ArrayList<>();

    static class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout riepilogoLayout;
        TextView riepilogoIcon;
        TextView riepilogoText;
        TextView riepilogoArrow;
        private Context context;

        /**
         * Fonts are set here rather than in onBindViewHolder because a recycled holder keeps its
         * typefaces and only its text changes.
         */
        ViewHolder(View itemView) {

            super(itemView);

            context = itemView.getContext();

            riepilogoLayout = itemView.findViewById(R.id.item_layout);
            riepilogoIcon = itemView.findViewById(R.id.item_icon);
            riepilogoText = itemView.findViewById(R.id.item_text);
            riepilogoArrow = itemView.findViewById(R.id.item_arrow);

            setFonts();
        }

        private void setFonts() {

            // The icon and arrow views use the iconic font, so their strings appear as glyphs; the
            // row text uses the light font.
            Typeface typefaceIconic = Fonts.getIconicFont();
            Typeface typeface = Fonts.getLightFont();

            riepilogoIcon.setTypeface(typefaceIconic);
            riepilogoArrow.setTypeface(typefaceIconic);
            riepilogoText.setTypeface(typeface);
        }
    }

    public ItemSummaryAdapter(Context context) {
        this.context = context;
    }

    /**
     * The list is stored by reference, not copied, so later changes through this adapter also show
     * up in the caller's list, and the other way round.
     */
    public ItemSummaryAdapter(Context context, ArrayList<ItemSummaryModel> items) {
        this.context = context;
        this.items = items;
    }

    private Context getContext() {
        return context;
    }

    /**
     * Returns null for an index at or past the end; a negative index reaches ArrayList.get and
     * throws.
     */
    public ItemSummaryModel getItem(int index) {
        if (index>=this.items.size()) {
            return null;
        }
        else {
            return this.items.get(index);
        }
    }

    /**
     * An index past the end is ignored; otherwise the later items shift down one position.
     */
    public void removeItem(int index) {
        if (index>=this.items.size()) {
            return;
        }
        this.items.remove(index);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.rv_cell_riepilogo, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // The position is used without a bounds check, so it relies on getItemCount matching the
        // current list size.
        final ItemSummaryModel item = this.items.get(position);

        LinearLayout layout = holder.riepilogoLayout;
        TextView textViewIcon = holder.riepilogoIcon;
        TextView textViewText = holder.riepilogoText;
        TextView textViewArrow = holder.riepilogoArrow;

        textViewIcon.setText(item.getIcon());
        textViewText.setText(item.getText());
        textViewArrow.setText(item.getArrow());
    }

    public void clearItem() {
        this.items.clear();
    }

    public void appendItem(ItemSummaryModel item) {
        this.items.add(this.items.size(), item);
    }
}
