/*
 * Decodes one sleep record from a raw device packet into a minute-precision timestamp, a sleep id
 * byte and a 16-bit duration. Only duration has a setter, so callers can replace the decoded
 * value; the raw packet is kept as hex text for toString.
 */
package bluetooth.driver.beatnextwatch;

import java.util.Calendar;

import name.velmevik.ble.Utils;

import org.joda.time.LocalDateTime;

public class SleepSyncData {
    private final LocalDateTime dateTime;
    private final int sleepId;
    private int duration;
    private String packetAsHexString;

    public SleepSyncData(byte[] data) {
        dateTime = getDateFromPacket(data);
        sleepId = data[11] & 0xff;
        // Big-endian: bytes 0x01, 0x2c give 256 + 44 = 300.
        duration = ((data[12] & 0xff) << 8) | (data[13] & 0xff);
        packetAsHexString = Utils.toHex(data);
    }

    public LocalDateTime getDateTime() {
        return dateTime;
    }

    public int getSleepId() {
        return sleepId;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    @Override
    public String toString() {
        return "SleepSyncData{" +
                "dateTime=" + dateTime +
                ", sleepId=" + sleepId +
                ", duration=" + duration +
                ", packetAsHexString='" + packetAsHexString + '\'' +
                '}';
    }

    private LocalDateTime getDateFromPacket(byte[] data) {
        Calendar c = Calendar.getInstance();
        // Unlike the pedometer record, the minute byte is kept; the following
        // withMillisOfSecond(0) clears the current milliseconds that Calendar.set leaves behind.
        c.set(2000 + (data[6] & 0xff), ((data[7] & 0xff) - 1), data[8] & 0xff, data[9] & 0xff, data[10] & 0xff, 0);
        return new LocalDateTime(c.getTime()).withMillisOfSecond(0);
    }
}
