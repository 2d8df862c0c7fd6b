/*
 * Lists the alarm kinds, each tied to a byte code from 0 to 7 held in value.
 */
package bluetooth.driver.beat;

public enum AlarmType {
    Wakeup     (0),
    Sleep      (1),
    Workout    (2),
    Medication (3),
    Dating     (4),
    Party      (5),
    Meeting    (6),
    Custom     (7);

    public final byte value;

    AlarmType(int value) {
        this.value = (byte)value;
    }
}
