/*
 * Shows a list of wearable alarms in a RecyclerView, one inflated cell per alarm.
 * onCreateViewHolder inflates the cell, and the ViewHolder looks up its views and sets their fonts
 * once. onBindViewHolder then fills each reused cell from the alarm at that position: it sets a
 * type icon and the time, then colours the icon, time and seven day labels by whether the alarm is
 * active and on which days it repeats. The alarm list and the Context are given to the constructor
 * and read on every bind.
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

class AlarmsAdapter extends RecyclerView.Adapter<AlarmsAdapter.ViewHolder> {

    private Context context;

    /**
     * The caller's list is kept as given, so later changes to it are what the adapter reads. It
     * may be null, which getItemCount treats as empty.
     */
    private ArrayList<BeatDeviceContainer.BeatWearableSettings.Alarm> items;

    AlarmsAdapter(Context mContext, ArrayList<BeatDeviceContainer.BeatWearableSettings.Alarm> data) {

        context = mContext;
        items = data;
    }

    /**
     * Returns null for a position at or past the end instead of letting get throw. For example,
     * with three alarms getItem(3) is null.
     */
    public BeatDeviceContainer.BeatWearableSettings.Alarm getItem(int position) {

        if (position >= items.size()) return null;
        else return items.get(position);
    }

    @Override
    public int getItemCount() {

        // A null list gives zero rows, so the RecyclerView never calls onBindViewHolder and the
        // unchecked items.get there is not reached.
        if (items == null) return 0;
        else return items.size();
    }

    @Override
    public AlarmsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // The parent is passed so the cell gets its layout params, and attachToRoot is false
        // because the RecyclerView adds the view itself.
        View mView = inflater.inflate(R.layout.rv_cell_sveglie, parent, false);

        return new ViewHolder(mView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // The RecyclerView only binds positions below getItemCount, so the list is read without a
        // bounds check.
        BeatDeviceContainer.BeatWearableSettings.Alarm alarm = items.get(position);

        TextView tipo = holder.tipo;
        TextView orario = holder.orario;
        TextView lunedi = holder.lunedi;
        TextView martedi = holder.martedi;
        TextView mercoledi = holder.mercoledi;
        TextView giovedi = holder.giovedi;
        TextView venerdi = holder.venerdi;
        TextView sabato = holder.sabato;
        TextView domenica = holder.domenica;

        // alarm type picks the icon: 2 = running, 3 = medicine, 1 = generic
        if (alarm.getAlarmType() == 2)
            tipo.setText(context.getString(R.string.iconic_font_cc_stats_runner));
        else if (alarm.getAlarmType() == 3)
            tipo.setText(context.getString(R.string.iconic_font_yy_pillola));
        else if (alarm.getAlarmType() == 1)
            tipo.setText(context.getString(R.string.iconic_font_bb_stats_orologio));

        // The time is formatted with the HH:mm pattern.
        orario.setText(alarm.getTime().toString("HH:mm"));

        // When the alarm is active, the icon is green, the time uses the normal text colour, and
        // each day label is green only if the alarm repeats that day. When the alarm is inactive,
        // every view is light grey and the day flags are ignored.
        if (alarm.isActive()) {

            tipo.setTextColor(ContextCompat.getColor(context, R.color.colorGlobalGreen));
            orario.setTextColor(ContextCompat.getColor(context, R.color.workout_completed_text_color));

            // For example, an active alarm set only for Monday and Friday shows lunedi and venerdi
            // in green and the other five labels in the normal text colour.
            lunedi.setTextColor(alarm.isOnMonday() ? ContextCompat.getColor(context, R.color.colorGlobalGreen) : ContextCompat.getColor(context, R.color.workout_completed_text_color));
            martedi.setTextColor(alarm.isOnTuesday() ? ContextCompat.getColor(context, R.color.colorGlobalGreen) : ContextCompat.getColor(context, R.color.workout_completed_text_color));
            mercoledi.setTextColor(alarm.isOnWednesday() ? ContextCompat.getColor(context, R.color.colorGlobalGreen) : ContextCompat.getColor(context, R.color.workout_completed_text_color));
            giovedi.setTextColor(alarm.isOnThursday() ? ContextCompat.getColor(context, R.color.colorGlobalGreen) : ContextCompat.getColor(context, R.color.workout_completed_text_color));
            venerdi.setTextColor(alarm.isOnFriday() ? ContextCompat.getColor(context, R.color.colorGlobalGreen) : ContextCompat.getColor(context, R.color.workout_completed_text_color));
            sabato.setTextColor(alarm.isOnSaturday() ? ContextCompat.getColor(context, R.color.colorGlobalGreen) : ContextCompat.getColor(context, R.color.workout_completed_text_color));
            domenica.setTextColor(alarm.isOnSunday() ? ContextCompat.getColor(context, R.color.colorGlobalGreen) : ContextCompat.getColor(context, R.color.workout_completed_text_color));
        }
        else {

            tipo.setTextColor(ContextCompat.getColor(context, R.color.colorGlobalLightGrey));
            orario.setTextColor(ContextCompat.getColor(context, R.color.colorGlobalLightGrey));

            lunedi.setTextColor(ContextCompat.getColor(context, R.color.colorGlobalLightGrey));
            martedi.setTextColor(ContextCompat.getColor(context, R.color.colorGlobalLightGrey));
            mercoledi.setTextColor(ContextCompat.getColor(context, R.color.colorGlobalLightGrey));
            giovedi.setTextColor(ContextCompat.getColor(context, R.color.colorGlobalLightGrey));
            venerdi.setTextColor(ContextCompat.getColor(context, R.color.colorGlobalLightGrey));
            sabato.setTextColor(ContextCompat.getColor(context, R.color.colorGlobalLightGrey));
            domenica.setTextColor(ContextCompat.getColor(context, R.color.colorGlobalLightGrey));
        }
    }


    /**
     * Holds the cell's views, looked up once per inflated cell so that binding a reused cell does
     * not search the layout again. freccia gets a font here but is never changed in
     * onBindViewHolder.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        TextView tipo;
        TextView orario;
        TextView lunedi;
        TextView martedi;
        TextView mercoledi;
        TextView giovedi;
        TextView venerdi;
        TextView sabato;
        TextView domenica;
        TextView freccia;

        ViewHolder(View itemView){
            super(itemView);

            tipo = itemView.findViewById(R.id.rv_sveglia_item_tipo);
            orario = itemView.findViewById(R.id.rv_sveglia_item_orario);
            lunedi = itemView.findViewById(R.id.rv_sveglia_item_lunedi);
            martedi = itemView.findViewById(R.id.rv_sveglia_item_martedi);
            mercoledi = itemView.findViewById(R.id.rv_sveglia_item_mercoledi);
            giovedi = itemView.findViewById(R.id.rv_sveglia_item_giovedi);
            venerdi = itemView.findViewById(R.id.rv_sveglia_item_venerdi);
            sabato = itemView.findViewById(R.id.rv_sveglia_item_sabato);
            domenica = itemView.findViewById(R.id.rv_sveglia_item_domenica);
            freccia = itemView.findViewById(R.id.rv_sveglia_item_freccia);

            // Fonts are the same for every row, so they are set once at creation, while text and
            // colours change on each bind.
            setFonts();
        }

        private void setFonts() {

            // tipo and freccia use the iconic font because their text consists of icon glyphs from
            // string resources.
            Typeface iconicFont = Fonts.getIconicFont();
            Typeface boldFont = Fonts.getBoldFont();
            Typeface lightFont = Fonts.getLightFont();

            tipo.setTypeface(iconicFont);
            orario.setTypeface(boldFont);
            lunedi.setTypeface(lightFont);
            martedi.setTypeface(lightFont);
            mercoledi.setTypeface(lightFont);
            giovedi.setTypeface(lightFont);
            venerdi.setTypeface(lightFont);
            sabato.setTypeface(lightFont);
            domenica.setTypeface(lightFont);
            freccia.setTypeface(iconicFont);
        }
    }
}
