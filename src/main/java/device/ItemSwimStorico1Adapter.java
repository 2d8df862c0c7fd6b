/*
 * Lists workout sessions from a caller-supplied list, one row per model. Each row shows a coloured
 * workout-type icon, a goal icon, the start and end time span and a description. The type and goal
 * strings are compared with fixed keys to pick icon-font glyphs and colours from resources.
 * getItem gives callers the model behind a position, or null past the end.
 */
package device;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import it.brilavik.golife.Fonts;
import it.brilavik.golife.R;

import java.util.ArrayList;

class ItemSwimStorico1Adapter extends RecyclerView.Adapter<ItemSwimStorico1Adapter.ViewHolder> {
    private Context context;
    private ArrayList<ItemSwimStorico1Model> items;
    /**
     * Keys matched against the model's type and goal strings with equals, so matching is exact and
     * case-sensitive.
     */
    private static final String WORKOUT_NUOTO = "nuoto",
                                WORKOUT_CORSA = "corsa",
                                WORKOUT_TEMPO = "tempo",
                                WORKOUT_DISTANZA = "distanza";

    public ItemSwimStorico1Adapter(Context context, ArrayList<ItemSwimStorico1Model> items) {
        this.context = context;
        this.items = items;
    }

    private Context getContext() {
        return this.context;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tipoAllenamento, obiettivo, inizioFineAllenamento, descrizioneAllenamento, iconaArrow;

        private Context context;

        ViewHolder(View itemView) {
            super(itemView);

            context = itemView.getContext();

            tipoAllenamento = (TextView) itemView.findViewById(R.id.swim_item_icon1);
            obiettivo = (TextView) itemView.findViewById(R.id.swim_item_icon2);

            inizioFineAllenamento = (TextView) itemView.findViewById(R.id.swim_item_text_superiore);
            descrizioneAllenamento = (TextView) itemView.findViewById(R.id.swim_item_text_inferiore);

            iconaArrow = (TextView) itemView.findViewById(R.id.swim_item_arrow);

            setFonts();
        }

        /**
         * The type, goal and arrow views use the icon font so their text renders as glyphs; the
         * time span is regular and the description light.
         */
        private void setFonts() {
            Typeface iconFont = Fonts.getIconicFont(),
                    RegualarFont = Fonts.getRegularFont(),
                    LightFont = Fonts.getLightFont();

            tipoAllenamento.setTypeface(iconFont);
            obiettivo.setTypeface(iconFont);

            inizioFineAllenamento.setTypeface(RegualarFont);
            descrizioneAllenamento.setTypeface(LightFont);

            iconaArrow.setTypeface(iconFont);
        }
    }

    @Override
    public ItemSwimStorico1Adapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        // attachToRoot is false so RecyclerView can add the row itself.
        View rowView = inflater.inflate(R.layout.rv_cell_swim_primary, parent, false);

        ItemSwimStorico1Adapter.ViewHolder createdViewHolder = new ItemSwimStorico1Adapter.ViewHolder(rowView);
        return createdViewHolder;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Returns the model at position, or null when position is at or past the end of the list.
     */
    public ItemSwimStorico1Model getItem(int position) {
        if (position >= items.size())
            return null;

        return items.get(position);
    }

    @Override
    public void onBindViewHolder(final ItemSwimStorico1Adapter.ViewHolder holder, final int position) {
        ItemSwimStorico1Model currItem = items.get(position);

        /* recuperiamo le textview del container */
        TextView tipoAllenamento = holder.tipoAllenamento,
                obiettivo = holder.obiettivo,
                inizioFineAllenamento = holder.inizioFineAllenamento,
                descrizioneAllenamento = holder.descrizioneAllenamento;

        // "nuoto" gets the swimming glyph in light blue and "corsa" the runner glyph in red; other
        // values set nothing in this view.
        if (currItem.getTipoAllenamento().equals(WORKOUT_NUOTO)) {
            tipoAllenamento.setText(context.getString(R.string.iconic_font_mm_nuoto));
            tipoAllenamento.setTextColor(ContextCompat.getColor(context, R.color.light_blue500));
        } else if (currItem.getTipoAllenamento().equals(WORKOUT_CORSA)) {
            tipoAllenamento.setText(context.getString(R.string.iconic_font_cc_stats_runner));
            tipoAllenamento.setTextColor(ContextCompat.getColor(context, R.color.colorGlobalRed));
        }

        // "tempo" shows a clock glyph and "distanza" a distance glyph; the goal changes only the
        // glyph, not the colour.
        if (currItem.getObiettivo().equals(WORKOUT_TEMPO)) {
            obiettivo.setText(context.getString(R.string.iconic_font_ii_orologio));
        } else if (currItem.getObiettivo().equals(WORKOUT_DISTANZA)) {
            obiettivo.setText(context.getString(R.string.iconic_font_jj_distance));
        }

        // Both times use the 24-hour pattern HH:mm:ss, e.g. 07:05:00 and 07:45:30 give "07:05:00 -
        // 07:45:30".
        inizioFineAllenamento.setText(currItem.getInizioAllenamento().toString("HH:mm:ss") + " - " +
                                            currItem.getFineAllenamento().toString("HH:mm:ss"));

        descrizioneAllenamento.setText(currItem.getDescrizioneAllenamento());
    }
}
