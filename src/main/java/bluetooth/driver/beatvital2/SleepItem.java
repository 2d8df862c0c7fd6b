/*
 * Decodes a 4-byte sleep record. Bytes 0–1 are minutes since midnight, set as hour and minute on
 * the caller's Calendar, and bytes 2–3 are a mode code mapped to SleepMode.
 */
package bluetooth.driver.beatvital2;

import java.nio.ByteBuffer;
import java.sql.Timestamp;
import java.util.Calendar;

import timber.log.Timber;

public class SleepItem {

    private final int offset;
    private final Timestamp time;
    private SleepMode sleepMode;

    public SleepItem(byte[] values, Calendar calendar){
        offset = ByteBuffer.wrap(values, 0, 2).getShort();
        int minutes = offset;

        int hour = minutes / 60;
        int mins = minutes % 60;

        // Changes the passed Calendar and keeps its date, seconds and milliseconds; example: an
        // offset of 95 sets 01:35.
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, mins);

        time = new Timestamp(calendar.getTimeInMillis());

        // Sleep type
        short val = ByteBuffer.wrap(values, 2, 2).getShort();
        Timber.d("type = %d", val);

        // Codes other than 1, 2 or 3 leave sleepMode null.
        switch (val){
            case 1:
                sleepMode = SleepMode.deep_sleep;
                break;
            case 2:
                sleepMode = SleepMode.light_sleep;
                break;
            case 3:
                sleepMode = SleepMode.no_sleep;
        }
    }

    public Timestamp getTime(){
        return time;
    }

    public int getOffset(){
        return  offset;
    }

    public SleepMode getMode(){
        return sleepMode;
    }

    public String toString(){
        return "SleepItem: time: " + getTime() + " minutesmode: " + getMode();
    }

}
