/*
 * Decodes one heart-rate record from a raw device packet into a timestamp and an average rate,
 * both fixed at construction. The constructor takes the date bytes through getDateFromPacket and
 * the rate from a single unsigned byte.
 */
package bluetooth.driver.beatnextwatch;

import java.util.Calendar;

import org.joda.time.LocalDateTime;

public class HeartRateSyncData {
    private final LocalDateTime dateTime;
    private final int averageHeartRate;

    public HeartRateSyncData(byte[] data) {
        dateTime = getDateFromPacket(data);
        averageHeartRate = data[11] & 0xff;
    }

    public LocalDateTime getDateTime() {
        return dateTime;
    }

    public int getAverageHeartRate() {
        return averageHeartRate;
    }

    @Override
    public String toString() {
        return "HeartRateSyncData{" +
                "dateTime=" + dateTime +
                ", averageHeartRate=" + averageHeartRate +
                '}';
    }

    private LocalDateTime getDateFromPacket(byte[] data) {
        Calendar c = Calendar.getInstance();
        // Bytes 6 to 10 hold the year offset from 2000, a one-based month, day, hour and minute;
        // the minus one is needed because Calendar months are zero-based. Bytes 24, 3, 15, 8, 30
        // give 2024-03-15 08:30:00, and milliseconds are cleared after because Calendar.set leaves
        // the current ones in place.
        c.set(2000 + (data[6] & 0xff), ((data[7] & 0xff) - 1), data[8] & 0xff, data[9] & 0xff, data[10] & 0xff, 0);
        return new LocalDateTime(c.getTime()).withMillisOfSecond(0);
    }
}
