/*
 * Shows one month as a Monday-first grid of whole weeks, with a row of weekday names above. Each
 * day's DayModel is flagged with whether the database has exercise or steps for it, whether it
 * lies in the month, and whether it is the date passed in. The previous and next buttons move the
 * month field and redraw through showMonth(). Tapping a day publishes it on CoreActivity.dateOb
 * and closes the calendar through the hosting CoreActivity.
 */
package it.brilavik.golife.main;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import database.DatabaseHelper;

import it.brilavik.golife.Fonts;
import it.brilavik.golife.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;

import org.joda.time.DateTimeConstants;
import org.joda.time.LocalDate;

public class FragmentCalendar extends Fragment {

    /**
     * Passed in by newInstance. The value 2 also makes a selection update the weekly toolbar
     * title.
     */
    private int positionItem;
    private LocalDate selectedDate;
    /**
     * Always the first day of the shown month. Only its month part drives the title and the
     * in-month flag.
     */
    private LocalDate month;
    private TextView monthTitle;
    private GridView grid;

    public static FragmentCalendar newInstance(int positionItem, LocalDate date) {
        FragmentCalendar fragment = new FragmentCalendar();
        Bundle args = new Bundle();
        args.putInt("position", positionItem);
        args.putSerializable("date", date);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        positionItem = getArguments().getInt("position");
        selectedDate = (LocalDate) getArguments().getSerializable("date");
        // The arguments must hold a date, as newInstance puts one there; a fragment built without
        // them fails here.
        month = selectedDate.withDayOfMonth(1);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_calendar, container, false);
        Fonts.init(getResources());
        monthTitle = view.findViewById(R.id.fragment_calendar_month);
        TextView previous = view.findViewById(R.id.fragment_calendar_previous);
        TextView next = view.findViewById(R.id.fragment_calendar_next);
        grid = view.findViewById(R.id.fragment_calendar_grid);
        monthTitle.setTypeface(Fonts.getBoldFont());
        previous.setTypeface(Fonts.getIconicFont());
        next.setTypeface(Fonts.getIconicFont());

        previous.setOnClickListener(v -> {
            month = month.minusMonths(1);
            showMonth();
        });
        next.setOnClickListener(v -> {
            month = month.plusMonths(1);
            showMonth();
        });
        grid.setOnItemClickListener((parent, v, position, id) -> {
            // The first seven cells are the weekday headers and are not selectable.
            if (position < 7)
                return;
            LocalDate date = ((DayModel) parent.getItemAtPosition(position)).getDay().toLocalDate();
            CoreActivity activity = (CoreActivity) getActivity();
            CoreActivity.dateOb.onNext(date);
            // Joda numbers Monday 1 to Sunday 7, so subtracting the weekday goes back to the
            // previous Sunday: a Wednesday goes back 3 days, and a Sunday goes back 7.
            if (positionItem == 2)
                activity.setToolbarTitleWeekly(date.minusDays(date.getDayOfWeek()));
            activity.fragmentCalendarIsOpen = false;
            activity.removeFragmentCalendar();
        });

        showMonth();
        return view;
    }

    private void showMonth() {
        monthTitle.setText(month.toString("MMMM yyyy", Locale.getDefault()).toUpperCase());

        // Joda keeps withDayOfWeek inside the Monday-to-Sunday week. So if the 1st is a Wednesday,
        // the grid starts two days earlier, on a Monday of the previous month.
        LocalDate first = month.withDayOfWeek(DateTimeConstants.MONDAY);
        // Likewise runs on to the Sunday of the week holding the month's last day, so the grid
        // always has whole weeks.
        LocalDate last = month.dayOfMonth().withMaximumValue().withDayOfWeek(DateTimeConstants.SUNDAY);
        HashSet<String> daysWithValue = daysWithActivity(first, last);

        ArrayList<DayModel> days = new ArrayList<>();
        // Header cells take the names of the first seven grid days, which run Monday to Sunday, in
        // the default locale.
        for (int i = 0; i < 7; i++) {
            days.add(new DayModel(first.plusDays(i).dayOfWeek().getAsText(Locale.getDefault()), first.plusDays(i).toDateTimeAtStartOfDay(), false, true, false));
        }
        for (LocalDate d = first; !d.isAfter(last); d = d.plusDays(1)) {
            // Days outside the shown month get false for the in-month flag. The selected date is
            // flagged only when it falls inside the grid.
            days.add(new DayModel(null, d.toDateTimeAtStartOfDay(), daysWithValue.contains(d.toString()),
                    d.getMonthOfYear() == month.getMonthOfYear(), d.equals(selectedDate)));
        }
        grid.setAdapter(new CalendarAdapter(getContext(), android.R.layout.simple_list_item_1, days.toArray(new DayModel[0])));
    }

    private HashSet<String> daysWithActivity(LocalDate from, LocalDate to) {
        HashSet<String> result = new HashSet<>();
        // Compares text: toString gives the yyyy-MM-dd form, whose string order matches date
        // order, and showMonth() looks days up in that same form.
        Cursor c = DatabaseHelper.instance().getReadableDatabase().rawQuery(
                "SELECT day FROM days WHERE day >= ? AND day <= ? AND (exercise > 0 OR pedometer_steps > 0)",
                new String[]{from.toString(), to.toString()});
        while (c.moveToNext()) {
            result.add(c.getString(0));
        }
        c.close();
        return result;
    }
}
