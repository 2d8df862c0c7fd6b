/*
 * RecyclerView adapter that shows ItemModel entries as device cells, each with a picture, a
 * background colour and a status icon chosen from the item's visible, paired and upgrade flags.
 * Entries live in an internal list that appendItem fills and clear empties, and neither call
 * notifies the RecyclerView, so the shown rows change only after the caller requests a refresh.
 * onCreateViewHolder inflates a cell and caches its child views in ViewHolder, and
 * onBindViewHolder fills those views from the entry at the same position.
 */
package it.brilavik.golife.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import it.brilavik.golife.R;

import java.util.ArrayList;

class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ViewHolder> {

	private Context context;
	private ArrayList<ItemModel> items = new ArrayList<>();

	static class ViewHolder extends RecyclerView.ViewHolder {

		FrameLayout deviceLayout;
		TextView deviceNameTextView;
		ImageView deviceImage;
		ImageView statusImage;

		ViewHolder(View itemView) {
			super(itemView);
			deviceLayout = itemView.findViewById(R.id.item_layout);
			deviceNameTextView = itemView.findViewById(R.id.item_name);
			deviceImage = itemView.findViewById(R.id.item_device);
			statusImage = itemView.findViewById(R.id.item_status);
		}

	}

	ItemAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Returns null for an index at or past the end and for -1, the value RecyclerView uses for no
	 * position; any other negative index reaches ArrayList.get, which throws
	 * IndexOutOfBoundsException.
	 */
	public ItemModel getItem(int index) {
		if (index>=this.items.size()) {
			return null;
		}
		else if (index==-1) {
			return null;
		}
		else {
			return this.items.get(index);
		}
	}

	public int getCount() {
		return this.items.size();
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater
				.from(parent.getContext())
				.inflate(R.layout.rv_cell_cassetto, parent, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, final int position) {
		// Skips a position that no longer exists, for example after clear() has emptied the list
		// but the RecyclerView has not yet been told.
		if (position>=this.items.size()) {
			return;
		}
		final ItemModel item = this.items.get(position);

		FrameLayout deviceLayout = holder.deviceLayout;
		ImageView deviceImage = holder.deviceImage;
		ImageView statusImage = holder.statusImage;
		TextView deviceNameTextView = holder.deviceNameTextView;

		deviceImage.setImageResource(item.getPicture());

		// Holders are recycled, so every branch sets both the background and the status icon.
		// Visible and paired gives green with the connected icon, visible and unpaired gives grey
		// with the add icon, and not visible gives green with no icon.
		if (item.isVisible()) {
			if (item.isPaired()) {
				deviceLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.core_devices_background_green));
				statusImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.device_connected));
			}
			else {
				deviceLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.core_devices_background_grey));
				statusImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.device_add));
			}
		}
		else {
			deviceLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.core_devices_background_green));
			// Setting null removes any icon left over from the row this holder showed before.
			statusImage.setImageDrawable(null);
		}

		// Runs after the branches above, so red replaces whichever background they set, while the
		// status icon stays as chosen.
		if (item.isToUpgrade()) {
			deviceLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.colorGlobalRed));
		}
	}

	@Override
	public int getItemCount() {
		return this.items.size();
	}

	public void clear() {
		this.items.clear();
	}

	public void appendItem(ItemModel item) {
		// Adding at index size() puts the item at the end of the list.
		this.items.add(this.items.size(), item);
	}

}
