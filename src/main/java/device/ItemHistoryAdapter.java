/*
 * Shows body-composition measurements as a scrolling list, grouped under month-and-year heading
 * rows. The constructor reads every stored record once and flattens them into one list of
 * containers, inserting a heading string before each record whose month or year differs from the
 * record before it. getItemViewType marks headings as type 1 and records as type 0.
 * onCreateViewHolder and onBindViewHolder rely on that same mapping to inflate and cast the
 * matching holder. getMonthAndYearForItem maps any row, heading or record, to the month and year
 * it belongs to.
 */
package device;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import database.BodyComposition;

import it.brilavik.golife.Fonts;
import it.brilavik.golife.R;

import java.util.ArrayList;
import java.util.Locale;

import org.joda.time.format.DateTimeFormat;

import utils.Measurements.UnitsConverter;
import utils.UnitLocale;

class ItemHistoryAdapter extends RecyclerView.Adapter<ItemHistoryAdapter.ViewHolder> {

    /**
     * Flat row list shared by all the adapter methods; it is filled only in the constructor, so
     * records stored later appear only in a new adapter.
     */
    private final ArrayList<ItemContainer> items = new ArrayList<>();
    /**
     * Used only to look up the localized kcal unit when binding a record row.
     */
    private Context context;

    ItemHistoryAdapter(Context context) {
        this.context = context;

        // With -1 as the start values, the first record opens a heading unless both its month and
        // year are -1.
        int lastMonth = -1, lastYear = -1;
        for (BodyComposition record : BodyComposition.records()) {
            // Headings follow changes between consecutive records. For example, Jan 2021, Jan
            // 2021, Feb 2021 gives heading, record, record, heading, record. A month that comes
            // back after a different month gets a second heading.
            if (record.getMonth() != lastMonth || record.getYear() != lastYear) {
                // The heading text is the record's date as full month name and four-digit year,
                // e.g. a date in March 2021 gives "March 2021" in an English locale.
                items.add(new ItemContainer(
                    record.getDate().toString(DateTimeFormat.forPattern("MMMM yyyy"))
                ));
                lastMonth = record.getMonth();
                lastYear = record.getYear();
            }
            // Every record gets its own row right after any heading, so a heading is always
            // directly followed by a record of its month.
            items.add(new ItemContainer(record));
        }
    }

    /**
     * Holds either a heading String or a BodyComposition record; the runtime type of value is the
     * only thing that tells them apart.
     */
    class ItemContainer {
        private Object value;

        ItemContainer(BodyComposition record) {
            this.value = record;
        }

        ItemContainer(String monthYear) {
            this.value = monthYear;
        }

        /**
         * getHeader and getRecord cast without checking, so callers test this first.
         */
        public boolean isHeader() {
            return value instanceof String;
        }

        public String getHeader() {
            return (String) value;
        }

        BodyComposition getRecord() {
            return (BodyComposition) value;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // 1 means heading and 0 means record; these numbers must match the branches in
        // onCreateViewHolder.
        return items.get(position).isHeader() ? 1 : 0;
    }

    @Override
    public ItemHistoryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rowView;

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // Type 0 inflates the record cell and type 1 the month heading cell, matching what
        // getItemViewType returns.
        if (viewType == 0) {
            rowView = inflater.inflate(R.layout.rv_cell_scales, parent, false);
            return new ViewHolderRecord(rowView);
        } else if (viewType == 1) {
            rowView = inflater.inflate(R.layout.rv_cell_scales_month, parent, false);
            return new ViewHolderHeader(rowView);
        }

        return null;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Returns the month and year for the row at position as a pair. A heading resolves through the
     * record after it, and positions at or past the end give (0, 0).
     */
    public Pair<Integer, Integer> getMonthAndYearForItem(int position) {
        if (position >= items.size())
            return new Pair<>(0, 0);

        ItemContainer container = items.get(position);
        // The constructor always puts a record right after a heading, so this recursion goes one
        // step. For example, position 0, the first heading, returns the month and year of the
        // record at position 1.
        if (container.isHeader())
            return getMonthAndYearForItem(position + 1);

        BodyComposition record = container.getRecord();
        return new Pair<>(record.getMonth(), record.getYear());
    }

    @Override
    public void onBindViewHolder(final ItemHistoryAdapter.ViewHolder holder, final int position) {
        ItemContainer containerItem = items.get(position);

        // The casts below hold because each holder was created for this row's view type.
        if (containerItem.isHeader()) {
            ViewHolderHeader holderHeader = (ViewHolderHeader) holder;
            holderHeader.monthTv.setText(containerItem.getHeader());
        } else {
            ViewHolderRecord holderReal = (ViewHolderRecord) holder;
            BodyComposition currItem = containerItem.getRecord();

            TextView dataTv = holderReal.dataTv,
                pesoTv = holderReal.pesoTv,
                pesoValue = holderReal.pesoValue,
                bmiValue = holderReal.bmiValue,
                bmrValue = holderReal.bmrValue,
                massaMagraVal = holderReal.massaMagraValue,
                muscoliVal = holderReal.muscoliValue,
                massaOsseaVal = holderReal.massaOsseaValue,
                acquaVal = holderReal.acquaValue,
                massaGrassaVal = holderReal.massaGrassaValue,
                grassoAddomeVal = holderReal.grassoAddomeValue;

            String dateFormat, massaOsseaValStr, pesoValStr, pesoTxt;

            // Imperial shows weight and bone mass as whole pounds with a month-first date.
            // Otherwise they show as kilograms with one decimal and a day-first date. Formatting
            // uses the default locale, so the decimal separator follows the device.
            if (UnitLocale.getDefault() == UnitLocale.Imperial) {
                dateFormat = "MMM dd yyyy, HH:mm";
                pesoValStr = String.valueOf(UnitsConverter.kgToPoundsInt(currItem.getWeight()));
                massaOsseaValStr = String.valueOf(UnitsConverter.kgToPoundsInt(currItem.getBoneMass())) + "lb";
                pesoTxt = "lb";
            } else {
                dateFormat = "dd MMM yyyy, HH:mm";
                pesoValStr = String.format(Locale.getDefault(), "%.1f", currItem.getWeight());
                massaOsseaValStr = String.format(Locale.getDefault(), "%.1f", currItem.getBoneMass()) + "kg";
                pesoTxt = "kg";
            }

            String dateStr = currItem.getDate().toString(DateTimeFormat.forPattern(dateFormat));
            dataTv.setText(dateStr);

            pesoValue.setText(pesoValStr);
            pesoTv.setText(pesoTxt);

            bmiValue.setText(String.format(Locale.getDefault(), "%.1f", currItem.getBmi()));

            // BMR is written as its plain string value followed by the localized kcal unit.
            String bmrStr = String.valueOf(currItem.getBmr()) +
                context.getString(R.string.food_scale_unit_kcal);
            bmrValue.setText(bmrStr);

            // Lean mass is not read from the record but derived as 100 minus the total fat
            // percentage, e.g. total fat 23.4 shows "76.6%". The doubled percent sign prints a
            // literal percent.
            massaMagraVal.setText(String.format(Locale.getDefault(), "%.1f%%", 100.0f -
                currItem.getTotalFat()));

            muscoliVal.setText(String.format(Locale.getDefault(), "%.1f%%",
                currItem.getMuscle()));

            massaOsseaVal.setText(massaOsseaValStr);

            acquaVal.setText(String.format(Locale.getDefault(), "%.1f%%",
                currItem.getWater()));

            massaGrassaVal.setText(String.format(Locale.getDefault(), "%.1f%%",
                currItem.getTotalFat()));

            grassoAddomeVal.setText(String.format(Locale.getDefault(), "%.1f%%",
                currItem.getAbdFat()));
        }
    }

    /**
     * Common base type so one adapter can be typed over both the record and heading holders.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Looks up each label and value view of the record cell once, at creation, so binding only
     * sets text.
     */
    public static class ViewHolderRecord extends ViewHolder {
        TextView dataTv,
            pesoTv, pesoValue,
            bmiTv, bmiValue,
            bmrTv, bmrValue,
            massaMagraTv, massaMagraValue,
            muscoliTv, muscoliValue,
            massaOsseaTv, massaOsseaValue,
            acquaTv, acquaValue,
            massaGrassaTv, massaGrassaValue,
            grassoAddomeTv, grassoAddomeValue;

        ViewHolderRecord(View view) {
            super(view);

            dataTv = view.findViewById(R.id.rv_scales_item_data);

            pesoTv = view.findViewById(R.id.rv_scales_peso_text);
            pesoValue = view.findViewById(R.id.rv_scales_peso_value);

            bmiTv = view.findViewById(R.id.rv_scales_bmi_text);
            bmiValue = view.findViewById(R.id.rv_scales_bmi_value);

            bmrTv = view.findViewById(R.id.rv_scales_bmr_text);
            bmrValue = view.findViewById(R.id.rv_scales_bmr_value);

            massaMagraTv = view.findViewById(R.id.rv_scales_massamagra_text);
            massaMagraValue = view.findViewById(R.id.rv_scales_massamagra_value);

            muscoliTv = view.findViewById(R.id.rv_scales_muscoli_text);
            muscoliValue = view.findViewById(R.id.rv_scales_muscoli_value);

            massaOsseaTv = view.findViewById(R.id.rv_scales_massaossea_text);
            massaOsseaValue = view.findViewById(R.id.rv_scales_massaossea_value);

            acquaTv = view.findViewById(R.id.rv_scales_acqua_text);
            acquaValue = view.findViewById(R.id.rv_scales_acqua_value);

            massaGrassaTv = view.findViewById(R.id.rv_scales_massagrassa_text);
            massaGrassaValue = view.findViewById(R.id.rv_scales_massagrassa_value);

            grassoAddomeTv = view.findViewById(R.id.rv_scales_grassoaddome_text);
            grassoAddomeValue = view.findViewById(R.id.rv_scales_grassoaddome_value);

            setFonts();
        }

        /**
         * Labels and the date use the regular face and values the medium face, except weight,
         * whose value is light and whose unit label is medium.
         */
        private void setFonts() {
            Typeface themeLight = Fonts.getLightFont(),
                themeRegular = Fonts.getRegularFont(),
                themeMedium = Fonts.getMediumFont();

            dataTv.setTypeface(themeRegular);

            pesoValue.setTypeface(themeLight);
            pesoTv.setTypeface(themeMedium);

            bmiTv.setTypeface(themeRegular);
            bmrTv.setTypeface(themeRegular);

            bmiValue.setTypeface(themeMedium);
            bmrValue.setTypeface(themeMedium);

            massaMagraTv.setTypeface(themeRegular);
            muscoliTv.setTypeface(themeRegular);
            massaOsseaTv.setTypeface(themeRegular);
            acquaTv.setTypeface(themeRegular);

            massaMagraValue.setTypeface(themeMedium);
            muscoliValue.setTypeface(themeMedium);
            massaOsseaValue.setTypeface(themeMedium);
            acquaValue.setTypeface(themeMedium);

            massaGrassaTv.setTypeface(themeRegular);
            grassoAddomeTv.setTypeface(themeRegular);

            massaGrassaValue.setTypeface(themeMedium);
            grassoAddomeValue.setTypeface(themeMedium);
        }
    }

    /**
     * Holds the single month heading view, given the regular font once when the holder is created.
     */
    public static class ViewHolderHeader extends ViewHolder {
        TextView monthTv;

        ViewHolderHeader(View itemView) {
            super(itemView);

            monthTv = itemView.findViewById(R.id.scales_storico_month_text);
            monthTv.setTypeface(Fonts.getRegularFont());
        }
    }
}
