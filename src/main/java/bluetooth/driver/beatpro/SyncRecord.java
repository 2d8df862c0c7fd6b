/*
 * Holds one decoded history record: its kind, fixed at construction, plus a record type, timestamp
 * and integer value. The setters return the record itself so that calls can be chained. It is
 * Serializable so the history maps holding it can be written with object streams.
 */
package bluetooth.driver.beatpro;

import java.io.Serializable;

import org.joda.time.LocalDateTime;

public class SyncRecord implements Serializable {

    public static final int RECORD_STEPS = 0x00;

    public static final int RECORD_HR = 0x03;

    public static final int RECORD_SLEEP = 0x07;

    /**
     * A record whose super type is this value is skipped when the builder iterates the history.
     */
    public static final int RECORD_INVALID = -1;

    private final int superType;

    private int recordType;

    private LocalDateTime recordTime;

    private int data;

    public SyncRecord(int superType) {
        this.superType = superType;
    }

    public int getSuperType() {
        return this.superType;
    }

    public int getRecordType() {
        return this.recordType;
    }

    /**
     * Returns this record so the setters can be chained after the constructor.
     */
    public SyncRecord setRecordType(int recordType) {
        this.recordType = recordType;
        return this;
    }

    public LocalDateTime getRecordTime() {
        return this.recordTime;
    }

    public SyncRecord setRecordTime(LocalDateTime recordTime) {
        this.recordTime = recordTime;
        return this;
    }

    public int getData() {
        return this.data;
    }

    public SyncRecord setData(int data) {
        this.data = data;
        return this;
    }
}
