/*
 * Lists per-lap swim details from a caller-supplied list of models, with the same layout for every
 * row. The adapter keeps the list reference it is given and reads it on each count and bind.
 * Changes to that list show only after the RecyclerView is told to refresh. Each holder finds its
 * text views and sets their fonts once when created. Binding then writes lap number, calories,
 * descriptor and stroke count from the model at that position.
 */
package device;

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

class ItemSwimHistory2Adapter extends RecyclerView.Adapter<ItemSwimHistory2Adapter.ViewHolder> {
    private Context context;
    /**
     * The caller's list itself, not a copy; its size is the item count.
     */
    private ArrayList<ItemSwimHistory2Model> items;

    public ItemSwimHistory2Adapter(Context context, ArrayList<ItemSwimHistory2Model> items) {
        this.context = context;
        this.items = items;
    }

    private Context getContext() {
        return this.context;
    }

    /**
     * Holds the six text views of one lap row. The two icon views are never written during
     * binding, so the glyphs they show come from the layout.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView sinistraValore,
            centraleCalorieIcona, centraleCalorieValue, centraleTestoInferiore,
            destraBracciate, destraBracciateIcona;

        ViewHolder(View itemView) {
            super(itemView);

            sinistraValore = (TextView) itemView.findViewById(R.id.swim_item_secondary_numero_sinistra);

            centraleCalorieIcona = (TextView) itemView.findViewById(R.id.swim_item_secondary_icona_superiore);
            centraleCalorieValue = (TextView) itemView.findViewById(R.id.swim_item_secondary_calorie_superiore);
            centraleTestoInferiore = (TextView) itemView.findViewById(R.id.swim_item_secondary_text_inferiore);

            destraBracciateIcona = (TextView) itemView.findViewById(R.id.swim_item_secondary_icona_destra);
            destraBracciate = (TextView) itemView.findViewById(R.id.swim_item_secondary_numero_destra);

            setFonts();
        }

        /**
         * The icon font goes only to the two icon views; the other four views get the font
         * returned by Fonts.getRegularFont().
         */
        private void setFonts() {
            Typeface iconFont = Fonts.getIconicFont(),
                    RegualarFont = Fonts.getRegularFont(),
                    MediumFont = Fonts.getRegularFont();

            sinistraValore.setTypeface(MediumFont);

            centraleCalorieIcona.setTypeface(iconFont);
            centraleCalorieValue.setTypeface(RegualarFont);
            centraleTestoInferiore.setTypeface(MediumFont);

            destraBracciateIcona.setTypeface(iconFont);
            destraBracciate.setTypeface(MediumFont);
        }
    }

    @Override
    public ItemSwimHistory2Adapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        // attachToRoot is false because RecyclerView adds the row itself; the parent is passed
        // only so layout parameters resolve.
        View rowView = inflater.inflate(R.layout.rv_cell_swim_secondary, parent, false);

        ItemSwimHistory2Adapter.ViewHolder createdViewHolder = new ItemSwimHistory2Adapter.ViewHolder(rowView);
        return createdViewHolder;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(final ItemSwimHistory2Adapter.ViewHolder holder, final int position) {
        ItemSwimHistory2Model currItem = items.get(position);

        /* recuperiamo le textview del container */
        TextView sinistraValore = holder.sinistraValore,
            centraleCalorieIcona = holder.centraleCalorieIcona,
            centraleCalorieValue = holder.centraleCalorieValue,
            centraleTestoInferiore = holder.centraleTestoInferiore,
            destraBracciateIcona = holder.destraBracciateIcona,
            destraBracciate = holder.destraBracciate;

        // Lap number and stroke count are ints turned into plain decimal strings.
        sinistraValore.setText(String.valueOf(currItem.getLapNumber()));
        // Calories are shown as the integer followed by " KCal", e.g. 42 becomes "42 KCal"; this
        // suffix is fixed text, not a resource.
        centraleCalorieValue.setText (String.format("%s KCal", String.valueOf(currItem.getCalorie())));
        centraleTestoInferiore.setText(currItem.getDescriptor());
        destraBracciate.setText(String.valueOf(currItem.getNumStrokes()));
    }
}
