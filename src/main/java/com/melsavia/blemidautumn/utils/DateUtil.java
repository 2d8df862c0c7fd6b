/*
 * Reads the fields of one Calendar captured when the object is built.
 */
package com.melsavia.blemidautumn.utils;

import java.util.Calendar;

/**
 * The current date and time, month 1~12.
 */
public class DateUtil {
    /**
     * Captured only once, so every getter on an instance reports the same moment; create a new
     * instance to get the current time.
     */
    private final Calendar calendar = Calendar.getInstance();

    public int getYear() {
        return calendar.get(Calendar.YEAR);
    }

    public int getMonth() {
        // Calendar counts months from 0, so January is returned as 1.
        return calendar.get(Calendar.MONTH) + 1;
    }

    public int getDay() {
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    public int getHour() {
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    public int getMinute() {
        return calendar.get(Calendar.MINUTE);
    }

    public int getSecond() {
        return calendar.get(Calendar.SECOND);
    }
}
