/*
 * Decodes one sleep record into a time and a sleep state. The first big-endian short is a minute
 * offset into the day, placed on the supplied calendar's date. The second short is a state code
 * mapped to SleepMode.
 */
package bluetooth.driver.beatsqrd;

import java.nio.ByteBuffer;
import java.sql.Timestamp;
import java.util.Calendar;

import timber.log.Timber;

public class SleepItem {
    private final int offset;
    private final Timestamp time;
    private SleepMode sleepMode;


    /**
     * The calendar is changed in place, and only its hour and minute are set, so its date, seconds
     * and milliseconds carry over into time.
     */
    public SleepItem(byte[] itemBytes, Calendar calendar) {
        offset = ByteBuffer.wrap(itemBytes, 0, 2).getShort();

        int totalMinutes = offset;

        // For example, offset 375 gives 6:15. On a lenient calendar, offsets past 1439 roll into
        // the next day, so 1500 gives 1:00.
        int hours = totalMinutes / 60;
        int minutes = totalMinutes % 60;

        calendar.set(Calendar.HOUR_OF_DAY, hours);
        calendar.set(Calendar.MINUTE, minutes);

        time = new Timestamp(calendar.getTimeInMillis());
        short anInt = ByteBuffer.wrap(itemBytes, 2, 2).getShort();
        Timber.d("type = %d", anInt);
        // Codes 1, 2 and 3 map to deep, light and no sleep; any other code leaves sleepMode null.
        switch (anInt) {
            case 0x01:
                sleepMode = SleepMode.deep_sleep;
                break;
            case 0x02:
                sleepMode = SleepMode.light_sleep;
                break;
            case 0x03:
                sleepMode = SleepMode.no_sleep;
        }
    }

    public Timestamp getTime() {
        return time;
    }

    public int getOffset() {
        return offset;
    }

    public SleepMode getMode() {
        return sleepMode;
    }

    @Override
    public String toString() {
        return "SleepItem: " +
                "time: " + getTime() +
                " minutes" +
                "mode: " + getMode();

    }
}
