/*
 * Backs a calendar grid in which each DayModel in the array becomes one centred, bold TextView
 * showing either a weekday header label or a day-of-month number. The colour, label and opacity
 * come from the model's flags, and getView builds a fresh view on every call instead of reusing
 * convertView.
 */
package it.brilavik.golife.main;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import it.brilavik.golife.Fonts;
import it.brilavik.golife.R;

public class CalendarAdapter extends ArrayAdapter<DayModel> {

	private DayModel[] values;
	private Context context;

	public CalendarAdapter(Context context, int textViewResourceId, DayModel[] values) {
		super(context, textViewResourceId, values);
		this.context = context;
		this.values = values;
		// Fonts must be initialised here, before getView asks for the bold typeface.
		Fonts.init(context.getResources());
	}

	@Override
	public int getCount() {
		return values.length;
	}

	@Override
	public DayModel getItem(int position) {
		return values[position];
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids, since the array is only set once, in the constructor.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		super.getView(position, convertView, parent);

		if((convertView!=null)){
			convertView.refreshDrawableState();
		}

		TextView textView=new TextView(context);
		// Days flagged as having a value are shown in red, and all others in white.
		if(getItem(position).isHasValue()){
			textView.setTextColor(ContextCompat.getColor(context, R.color.colorRedActivity));
		}else{
			textView.setTextColor(ContextCompat.getColor(context, R.color.white));
		}

		// A non-null dayWeek marks a header cell, and its label is cut to the first three
		// characters, so "Monday" shows as "Mon"; the label must be at least three characters long
		// or substring throws.
		if(getItem(position).getDayWeek()==null){
			textView.setText(String.valueOf(getItem(position).getDay().getDayOfMonth()));
		}else{
			textView.setText(String.valueOf(getItem(position).getDayWeek()).substring(0,3));
		}

		// Days outside the displayed month are dimmed to half opacity.
		if(!getItem(position).isCurrentMonth()){
			textView.setAlpha(0.5f);
		}

		textView.setTypeface(Fonts.getBoldFont());
		textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
		textView.setTextSize(18);
		textView.setPadding(0,20,0,20);

		return textView;
	}

}
