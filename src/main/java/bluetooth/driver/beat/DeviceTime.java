/*
 * Converts date and time between the device's byte layout and java.util.Calendar fields, keeping
 * the weekday in Calendar numbering (Sunday = 1) internally. One constructor decodes a received
 * byte array, and the other copies a Calendar. toPayload encodes back to the device layout, so
 * both sources can be compared with equals.
 */
package bluetooth.driver.beat;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Calendar;
import java.util.Locale;

import name.velmevik.ble.Utils;

public class DeviceTime {
    public final int year;
    public final int month;
    public final int day;
    public final int hour;
    public final int minute;
    public final int second;
    public final int weekday;

    public DeviceTime(byte[] data) {
        // The year is two bytes read by Utils.readShortIntLE. Month, day and time are single
        // signed bytes, with month taken as 1 to 12 to match the Calendar constructor and
        // toPayload.
        year = Utils.readShortIntLE(data, 0);
        month = data[2];
        day = data[3];
        hour = data[4];
        minute = data[5];
        second = data[6];

        // the device counts weekdays from Monday = 0, Calendar from Sunday = 1
        int tmpWeekday = data[7];
        // Example: device 0 (Monday) becomes 2, device 5 becomes 7 (Saturday), and device 6
        // (Sunday) becomes 1.
        weekday = tmpWeekday == 6 ? 1 : tmpWeekday + 2;
    }

    public DeviceTime(Calendar c) {
        year = c.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so January becomes 1 to match the device layout.
        month = c.get(Calendar.MONTH) + 1;
        day = c.get(Calendar.DAY_OF_MONTH);
        hour = c.get(Calendar.HOUR_OF_DAY);
        minute = c.get(Calendar.MINUTE);
        second = c.get(Calendar.SECOND);
        weekday = c.get(Calendar.DAY_OF_WEEK);
    }

    public byte[] toPayload() {
        // Fills bytes 0 to 7 of an 18-byte zeroed buffer, writing the year little-endian. The
        // weekday goes back to device numbering: 1 (Sunday) becomes 6 and 2 (Monday) becomes 0.
        return ByteBuffer.allocate(18)
                .order(ByteOrder.LITTLE_ENDIAN)
                .putShort(0, (short) year)
                .put(2, (byte) month)
                .put(3, (byte) day)
                .put(4, (byte) hour)
                .put(5, (byte) minute)
                .put(6, (byte) second)
                .put(7, (byte) (weekday == 1 ? 6 : weekday - 2))
                .array();
    }

    /**
     * Compares all seven fields, so a decoded time matches a Calendar copy only when they agree to
     * the second and on the weekday.
     */
    public boolean equals(Object other) {
        if (this == other) return true;

        if (!(other instanceof DeviceTime)) return false;

        DeviceTime o = (DeviceTime) other;
        return year == o.year &&
                month == o.month &&
                day == o.day &&
                hour == o.hour &&
                minute == o.minute &&
                second == o.second &&
                weekday == o.weekday;
    }

    public String toString() {
        return String.format(Locale.US, "%04d.%02d.%02d %02d:%02d:%02d [%d]", year, month, day, hour, minute, second, weekday);
    }
}
