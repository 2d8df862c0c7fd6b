/*
 * Holds the state of one calendar cell: the date, an optional weekday label, and flags for whether
 * the day has recorded data, belongs to the displayed month, and is selected. Each setter returns
 * the same object, so changes can be chained.
 */
package it.brilavik.golife.main;

import org.joda.time.DateTime;

public class DayModel{
    DateTime day;
    /**
     * Null for ordinary day cells; when it is set, CalendarAdapter shows this label instead of the
     * day number.
     */
    String dayWeek;
    /**
     * In CalendarAdapter, hasValue turns the cell red, and a false isCurrentMonth dims the cell.
     */
    boolean isCurrentMonth,hasValue,isSelected;

    public DayModel(String dayWeek, DateTime day,boolean hasValue,boolean isCurrentMonth,boolean isSelected) {
        this.day = day;
        this.dayWeek = dayWeek;
        this.hasValue = hasValue;
        this.isCurrentMonth = isCurrentMonth;
        this.isSelected = isSelected;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public DayModel setSelected(boolean selected) {
        isSelected = selected;
        return this;
    }

    public boolean isHasValue() {
        return hasValue;
    }

    public DayModel setHasValue(boolean hasValue) {
        this.hasValue = hasValue;
        return this;
    }

    public DateTime getDay() {
        return day;
    }

    public DayModel setDay(DateTime day) {
        this.day = day;
        return this;
    }

    public String getDayWeek() {
        return dayWeek;
    }

    public DayModel setDayWeek(String dayWeek) {
        this.dayWeek = dayWeek;
        return this;
    }

    public boolean isCurrentMonth() {
        return isCurrentMonth;
    }

    public DayModel setCurrentMonth(boolean currentMonth) {
        isCurrentMonth = currentMonth;
        return this;
    }
}
