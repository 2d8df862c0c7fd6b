/*
 * Backs a RecyclerView of device rows from a list of ItemModel objects that the caller fills with
 * clear and appendItem. Neither method notifies the RecyclerView, so the caller must call
 * notifyDataSetChanged after changing the list. Each row shows the item's name and picture, plus
 * an icon-font glyph chosen from the item's visible and paired flags. Row views are looked up and
 * given their typefaces once per inflated row in ViewHolder, so binding only sets content.
 */
package it.brilavik.golife.menu;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import it.brilavik.golife.Fonts;
import it.brilavik.golife.R;
import it.brilavik.golife.main.ItemModel;

import java.util.ArrayList;

class DeviceAdapter extends RecyclerView.Adapter<DeviceAdapter.ViewHolder> {

    /**
     * Owned by the adapter and changed only through clear and appendItem, which do not notify
     * observers.
     */
    private ArrayList<ItemModel> items = new ArrayList<>();
    private Context context;

    public DeviceAdapter(Context context) {
        this.context = context;
    }


    private Context getContext() {
        return context;
    }

    /**
     * Returns null for an index at or past the end instead of throwing, and the click handlers
     * check for that null. With 2 items, getItem(2) returns null. A negative index still reaches
     * ArrayList.get and throws.
     */
    public ItemModel getItem(int i) {

        if (i >= items.size()) {
            return null;
        }

        return items.get(i);

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.rv_cell_device, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {

        // The position comes from RecyclerView and is within getItemCount, so no bounds check is
        // done here.
        ItemModel item = items.get(i);
        RelativeLayout deviceLayout = viewHolder.deviceLayout;
        TextView deviceNameTextView = viewHolder.deviceNameTextView;
        ImageView deviceImage = viewHolder.deviceImage;
        TextView iconImage = viewHolder.iconImage;

        deviceNameTextView.setText(item.getName());

        deviceImage.setImageResource(item.getPicture());

        // Three cases: visible and paired gets the right-arrow glyph at 40dip, visible and
        // unpaired gets the device-add glyph at 60dip, and not visible gets no glyph.
        if (item.isVisible()) {
            if (item.isPaired()) {

                iconImage.setText(context.getString(R.string.iconic_font_h_right_arrow));
                iconImage.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 40);
            } else {
                iconImage.setText(context.getString(R.string.iconic_font_i_device_add));
                iconImage.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 60);
            }
        } else {
            // Holders are recycled, so the text must be cleared here or a reused row would keep
            // the glyph of the item it showed before.
            iconImage.setText("");
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void clear() {

        items.clear();

    }

    public void appendItem(ItemModel device) {

        // Inserting at index size() appends, so rows keep the order in which they were added.
        items.add(items.size(), device);

    }

    /**
     * Caches the four child views and sets the bold and icon typefaces once, when the row is
     * inflated.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout deviceLayout;
        TextView deviceNameTextView, iconImage;
        ImageView deviceImage;

        ViewHolder(View viewHolder) {

            super(viewHolder);
            deviceLayout = viewHolder.findViewById(R.id.devices_rv_layout);
            deviceNameTextView = viewHolder.findViewById(R.id.devices_rv_device_name);
            deviceImage = viewHolder.findViewById(R.id.devices_rv_device_image);
            iconImage = viewHolder.findViewById(R.id.devices_rv_device_icon);

            Typeface boldFont = Fonts.getBoldFont();
            Typeface iconicFont = Fonts.getIconicFont();

            deviceNameTextView.setTypeface(boldFont);

            iconImage.setTypeface(iconicFont);
        }
    }

}
