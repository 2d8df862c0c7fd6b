/*
 * Holds one alarm's on/off state, type, time and per-weekday repeat flags, and packs the enabled
 * flag and the days into a one-byte repetition mask.
 */
package bluetooth.driver.beat;

public class AlarmSettings {
    public boolean enabled;
    public AlarmType type;
    public int hour;
    public int minute;

    public boolean monday;
    public boolean tuesday;
    public boolean wednesday;
    public boolean thursday;
    public boolean friday;
    public boolean saturday;
    public boolean sunday;

    public AlarmSettings(boolean enabled, AlarmType type, int hour, int minute) {
        this.enabled = enabled;
        this.type = type;
        this.hour = hour;
        this.minute = minute;
    }

    /**
     * Defaults to a disabled Wakeup alarm at 00:00 with no days selected.
     */
    public AlarmSettings() {
        this.enabled = false;
        this.type = AlarmType.Wakeup;
        this.hour = 0;
        this.minute = 0;
    }

    public AlarmSettings setDays(boolean monday, boolean tuesday, boolean wednesday, boolean thursday, boolean friday, boolean saturday, boolean sunday) {
        this.monday = monday;
        this.tuesday = tuesday;
        this.wednesday = wednesday;
        this.thursday = thursday;
        this.friday = friday;
        this.saturday = saturday;
        this.sunday = sunday;
        return this;
    }

    /**
     * Example: enabled with Monday and Friday gives 1 + 2 + 32 = 35 (0x23). Sunday sets bit 7, so
     * the byte cast then yields a negative value. A disabled alarm gives 0 whatever days are set.
     */
    public byte repeatitionMask() {
        if(!enabled) return 0;

        // bit 0 is always set for an enabled alarm, bits 1..7 select Monday..Sunday
        int result = (monday ? (1<<0) + (1<<1) : (1<<0));
        result += (tuesday ? (1<<2) : 0);
        result += (wednesday ? (1<<3) : 0);
        result += (thursday ? (1<<4) : 0);
        result += (friday ? (1<<5) : 0);
        result += (saturday ? (1<<6) : 0);
        result += (sunday ? (1<<7) : 0);
        return (byte)(result & 0xFF);
    }
}
