/*
 * Static conversions between ISO date strings, Joda-Time types and java.util.Calendar, plus minute
 * and second arithmetic and display formatting for times of day. Parsing goes through
 * convertStringToLocalDate, which the Calendar, age and date-formatting helpers build on. The
 * helpers that format use the device's default locale.
 */
package utils;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;
import org.joda.time.Years;

import java.util.Calendar;
import java.util.Locale;

public class DateTimeManager {

    public static LocalDate convertStringToLocalDate(String date) {
        // Null passes through as null. A non-null string must be an ISO date in yyyy-MM-dd form,
        // or LocalDate.parse throws.
        return date == null ? null : LocalDate.parse(date);
    }

    public static LocalDateTime convertStringToLocalDateTime(String datetime) {
        return datetime == null ? null : LocalDateTime.parse(datetime);
    }

    public static String convertLocalDateToString(LocalDate date) {
        return date.toString();
    }

    public static Calendar convertStringToCalendar(String date) {
        return convertLocalDateToCalendar(convertStringToLocalDate(date));
    }

    /**
     * The Calendar is set to the start of that day in the default time zone, because toDate uses
     * local midnight.
     */
    public static Calendar convertLocalDateToCalendar(LocalDate date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date.toDate());
        return calendar;
    }

    public static LocalDate convertCalendarToLocalDate(Calendar calendar) {
        return LocalDate.fromCalendarFields(calendar);
    }

    public static DateTime convertCalendarToDateTime(Calendar calendar) {
        return new DateTime(calendar);
    }

    public static int getAgeFromBirthday(String birthday) {
        // Counts whole years only, so the age goes up on the birthday itself. new LocalDate() is
        // today in the default time zone.
        return Years.yearsBetween(convertStringToLocalDate(birthday), new LocalDate()).getYears();
    }

    public static LocalTime differenceBetweenLocalTimes(LocalTime start, LocalTime end) {
        // Wraps across midnight. Start 23:30 and end 00:15 give -83,700,000 ms; adding one day
        // gives 2,700,000 ms, which is 00:45. Equal times give 00:00, never a full day.
        int millis = end.getMillisOfDay() - start.getMillisOfDay();
        if (millis < 0)
            millis += DateTimeConstants.MILLIS_PER_DAY;
        return LocalTime.fromMillisOfDay(millis);
    }

    public static LocalTime getLocalTimeFromMinutes(int minutes) {
        // plusMinutes wraps at midnight, so 1500 minutes gives 01:00.
        return LocalTime.MIDNIGHT.plusMinutes(minutes);
    }

    public static LocalTime getLocalTimeFromSeconds(double seconds) {
        // Rounds to the nearest millisecond, so 90.0004 s becomes 90000 ms, which is 00:01:30.
        return LocalTime.MIDNIGHT.plusMillis((int) Math.round(seconds * 1000));
    }

    public static long getMinutesFromLocalTime(LocalTime time) {
        return time.getHourOfDay() * 60L + time.getMinuteOfHour();
    }

    public static long getMinutesFromHoursMinutes(int hours, int minutes) {
        return hours * 60L + minutes;
    }

    public static long getSecondsFromHoursMinutes(int hours, int minutes) {
        return getMinutesFromHoursMinutes(hours, minutes) * 60;
    }

    public static int[] getTimeIntervalFromMinutes(int minutes) {
        // Splits minutes into {hours, minutes}: 135 gives {2, 15}. Negative input gives negative
        // parts, e.g. -75 gives {-1, -15}.
        return new int[]{minutes / 60, minutes % 60};
    }

    public static String formatHourFromHoursMinutes(int hours, int minutes) {
        return String.format(Locale.getDefault(), "%02d:%02d", hours, minutes);
    }

    public static String formatHourFromLocalTimeMins(LocalTime time) {
        return time.toString("HH:mm");
    }

    public static String formatHourFromLocalTimeSecs(LocalTime time) {
        return time.toString("HH:mm:ss");
    }

    public static String formatDataFromString(String date) {
        return convertStringToLocalDate(date).toString("dd MMMM yyyy", Locale.getDefault());
    }

    public static String formatLabelWeekFromLocalDate(LocalDate date) {
        // Imperial locales get the month first. Either way the label is the Monday of the given
        // date's week, so every day of a week gets the same label.
        String pattern = UnitLocale.getDefault() == UnitLocale.Imperial ? "MM/dd" : "dd/MM";
        return date.withDayOfWeek(DateTimeConstants.MONDAY).toString(pattern, Locale.getDefault());
    }
}
