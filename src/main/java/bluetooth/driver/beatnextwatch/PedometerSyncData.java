/*
 * Decodes one pedometer record from a raw device packet: an hour-precision timestamp, step and
 * calorie counters, heart rate and sleep fields. Everything except calories and distance is fixed
 * at construction; those two have setters so a caller can overwrite them after decoding. The raw
 * packet is kept as hex text for toString.
 */
package bluetooth.driver.beatnextwatch;

import java.util.Calendar;

import name.velmevik.ble.Utils;

import org.joda.time.LocalDateTime;

public class PedometerSyncData {
    private final LocalDateTime dateTime;
    private final int steps;
    private final int hr;
    private final int lightSleepHour;
    private final int lightSleepMinute;
    private final int deepSleepHour;
    private final int deepSleepMinute;
    private final int wakeUps;
    private final String packetAsHexString;
    /**
     * Not final because setCalories may replace the value decoded from the packet.
     */
    private int calories;
    /**
     * Never read from the packet; it stays zero until setDistance is called.
     */
    private int distance;
    private final int activitySeconds;

    PedometerSyncData(byte[] packet) {
        dateTime = getDateFromPacket(packet);
        // Steps and calories are 24-bit big-endian counters: bytes 0x01, 0x02, 0x03 give 65536 +
        // 512 + 3 = 66051.
        steps = ((packet[10] & 0xff) << 16 | ((packet[11] & 0xff) << 8) | packet[12] & 0xff);
        calories = ((packet[13] & 0xff) << 16 | ((packet[14] & 0xff) << 8) | packet[15] & 0xff);
        hr = packet[16] & 0xff;
        lightSleepHour = packet[20] & 0xff;
        lightSleepMinute = packet[21] & 0xff;
        deepSleepHour = packet[22] & 0xff;
        deepSleepMinute = packet[23] & 0xff;
        wakeUps = packet[24] & 0xff;
        packetAsHexString = Utils.toHex(packet);
        // Estimated from steps alone at 50 steps a minute: 1000 steps give 1000 / 50 * 60 = 1200
        // seconds. A later setCalories or setDistance does not change it.
        activitySeconds = (int) (((float) steps / 50) * 60f);
    }

    LocalDateTime getDateTime() {
        return dateTime;
    }

    int getSteps() {
        return steps;
    }

    int getCalories() {
        return calories;
    }

    int getDistance() {
        return distance;
    }

    int getActivitySeconds() {
        return activitySeconds;
    }

    int getHr() {
        return hr;
    }

    void setCalories(int calories) {
        this.calories = calories;
    }

    void setDistance(int distance) {
        this.distance = distance;
    }
    private LocalDateTime getDateFromPacket(byte[] data) {
        Calendar c = Calendar.getInstance();
        // Same date layout as the other sync records, but minute and second are forced to zero, so
        // each record is stamped at the start of its hour; milliseconds are cleared after because
        // Calendar.set keeps the current ones.
        c.set(2000 + (data[6] & 0xff), ((data[7] & 0xff) - 1), data[8] & 0xff, data[9] & 0xff, 0, 0);
        return new LocalDateTime(c.getTime()).withMillisOfSecond(0);
    }

    @Override
    public String toString() {
        return "PedometerSyncData{" +
                "dateTime=" + dateTime +
                ", steps=" + steps +
                ", calories=" + calories +
                ", distance=" + distance +
                ", activitySeconds=" + activitySeconds +
                ", hr=" + hr +
                ", lightSleepHour=" + lightSleepHour +
                ", lightSleepMinute=" + lightSleepMinute +
                ", deepSleepHour=" + deepSleepHour +
                ", deepSleepMinute=" + deepSleepMinute +
                ", wakeUps=" + wakeUps +
                ", packetAsHexString='" + packetAsHexString + '\'' +
                '}';
    }
}
