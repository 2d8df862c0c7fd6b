/*
 * Holds a byte-array identity that encodes either a date with a timezone offset (5 bytes) or a
 * date and time with an offset (7 bytes), and converts it to and from text such as
 * 2016-02-11T15:10+0000 and to a Joda DateTime. The offset is stored little-endian in the last two
 * bytes and read back as a signed 16-bit number of minutes. The factory methods wrap a given key
 * without checking it. FromString and toString are built to round-trip, with hour 24 marking a
 * date-only name. Equality and hashing depend only on the identity bytes.
 */
package bluetooth.driver.beatgps;

import java.util.Arrays;

import name.velmevik.ble.Utils;

import org.joda.time.DateTime;
import org.joda.time.tz.FixedDateTimeZone;

public class Filename {

    /* Identity layout
    5 bytes: year-2000, month, day, tz offset low, tz offset high
    7 bytes: year-2000, month, day, hour, minute, tz offset low, tz offset high
    */

    public static Filename BPMFilename(byte[] key) {
        Filename newFile = new Filename();
        // The array is stored as given, so a key of any other length makes toString print hex and
        // makes toDateTime return null.
        newFile.identity = key;
        return newFile;
    }

    public static Filename StepsFilename(byte[] key) {
        Filename newFile = new Filename();
        newFile.identity = key;
        return newFile;
    }

    public static Filename GPSFilename(byte[] key) {
        Filename newFile = new Filename();
        newFile.identity = key;
        return newFile;
    }

    //2016-02-11T15:10+0000
    public static Filename FromString(String string) {
        Filename newFile = new Filename();
        // Only the exact 21-character layout is accepted. A '-' offset fails the split on '+'
        // below and yields null.
        if (string.length() != 21) {
            return null;
        }
        String[] plus = string.split("\\+");
        if (plus.length != 2) {
            return null;
        }
        try {
            String[] Ts = plus[0].split("T");
            if (Ts.length != 2) {
                return null;
            }
            String[] DoY = Ts[0].split("-");
            if (DoY.length != 3) {
                return null;
            }
            int year = Integer.parseInt(DoY[0]);
            int month = Integer.parseInt(DoY[1]);
            int day = Integer.parseInt(DoY[2]);
            String[] HoM = Ts[1].split(":");
            if (HoM.length != 2) {
                return null;
            }
            int hour = Integer.parseInt(HoM[0]);
            int minute = Integer.parseInt(HoM[1]);
            // The offset is read as a decimal number. For example, "0060" gives 60, stored as
            // bytes 0x3C, 0x00, and toString prints it back with %04d.
            int tz = Integer.parseInt(plus[1]);
            // Any hour outside 0–23 gives a date-only identity. For example,
            // "2016-02-11T24:00+0060" becomes bytes 16, 2, 11, 60, 0 and drops the hour and
            // minute.
            if (hour >= 0 && hour <= 23) {
                newFile.identity = new byte[7];
                newFile.identity[0] = (byte) (year - 2000);
                newFile.identity[1] = (byte) (month);
                newFile.identity[2] = (byte) (day);
                newFile.identity[3] = (byte) (hour);
                newFile.identity[4] = (byte) (minute);
                newFile.identity[5] = (byte) (tz & 0xFF);
                newFile.identity[6] = (byte) ((tz >> 8) & 0xFF);
            } else {
                newFile.identity = new byte[5];
                newFile.identity[0] = (byte) (year - 2000);
                newFile.identity[1] = (byte) (month);
                newFile.identity[2] = (byte) (day);
                newFile.identity[3] = (byte) (tz & 0xFF);
                newFile.identity[4] = (byte) ((tz >> 8) & 0xFF);
            }
        }
        catch (NumberFormatException toInt) {
            return null;
        }
        return newFile;
    }

    @Override
    public String toString() {
        if (this.identity.length == 5) {
            // Date-only identities print as hour 24, which FromString maps back to the 5-byte
            // form.
            return String.format("%04d-%02d-%02dT24:00+%04d", 2000 + (identity[0] & 0xFF), identity[1] & 0xFF, identity[2] & 0xFF, timezoneOffsetMinutes());
        } else if (this.identity.length == 7) {
            return String.format("%04d-%02d-%02dT%02d:%02d+%04d", 2000 + (identity[0] & 0xFF), identity[1] & 0xFF, identity[2] & 0xFF, identity[3] & 0xFF, identity[4] & 0xFF, timezoneOffsetMinutes());
        }
        return Utils.toHex(this.identity);
    }

    public byte[] identityArray() {
        return this.identity;
    }

    private byte[] identity = null;

    private Filename() {
    }

    public DateTime toDateTime() {
        DateTime beat_utc = null;
        // The fixed zone's offset is minutes × 60 000 ms; for example, 60 minutes gives 3 600 000
        // ms.
        FixedDateTimeZone zone = new FixedDateTimeZone("tzGPS", "SBS/GPS", timezoneOffsetMinutes()*60*1000, 1);
        if (identity.length == 5) {
            // A 5-byte identity becomes midnight of its date in that fixed zone.
            beat_utc = new DateTime(identity[0] + 2000, identity[1], identity[2], 0, 0, 0, 0, zone);
        } else if (identity.length == 7) {
            beat_utc = new DateTime(identity[0] + 2000, identity[1], identity[2], identity[3], identity[4], 0, 0, zone);
        }
        return beat_utc;
    }

    private short timezoneOffsetMinutes() {
        int result = 0;
        if (identity.length == 5) {
            // The two offset bytes are combined low byte first, and the cast to short below makes
            // it signed. For example, bytes 0xC4, 0xFF give 0xFFC4, which is -60.
            result = (identity[3] & 0xFF) | (identity[4] & 0xFF) << 8;
        } else if (identity.length == 7) {
            result = (identity[5] & 0xFF) | (identity[6] & 0xFF) << 8;
        }
        return (short)result;
    }

    /**
     * Keeps the date and offset but drops the hour and minute. For any other source length the
     * offset bytes stay zero.
     */
    public Filename dateFilename() {
        Filename datefile = new Filename() ;
        datefile.identity = new byte[5];
        datefile.identity[0] = identity[0];
        datefile.identity[1] = identity[1];
        datefile.identity[2] = identity[2];
        if (identity.length == 5) {
            datefile.identity[3] = identity[3];
            datefile.identity[4] = identity[4];
        } else if (identity.length == 7) {
            datefile.identity[3] = identity[5];
            datefile.identity[4] = identity[6];
        }
        return datefile;
    }

    @Override
    public int hashCode() {
        int hash = 0;
        for (int i = 0; i<identity.length; ++i) {
            // A base-37 polynomial over the signed bytes, so equal identity arrays always get
            // equal hashes.
            hash = identity[i] + hash * 37;
        }
        return hash;
    }

    @Override
    public boolean equals(Object other) {
        if (!other.getClass().equals(this.getClass())) {
            return false;
        }
        // Compares array contents, so two Filenames built separately from the same bytes are
        // equal.
        return Arrays.equals(this.identity, ((Filename) other).identity);
    }

}
