/*
 * Describes a range of packet sequence numbers to fetch for one type and time. The numbers wrap at
 * 4096. The constructor splits non-ECG ranges into chunks of at most 100, which callers walk with
 * getSequenceIterator. Tables sort by type, then by date.
 */
package bluetooth.driver.beatgpscolhr;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.joda.time.LocalDateTime;

public class SyncDataTable implements Comparable<SyncDataTable> {

    public SyncDataTable(LocalDateTime date, TYPE type, int startSequence, int endSequence) {
        super();
        this.date = date;
        this.type = type;
        // The stored bounds wrap into 0 to 4095, but the chunking below uses the raw arguments.
        this.startSequence = startSequence % SEQUENCEMAXINDEX;
        this.endSequence = endSequence % SEQUENCEMAXINDEX;

        if (!type.equals(TYPE.ECG)) {
            // split the range into chunks of 100 sequences
            int currentSequence = startSequence;
            int nextSequence = startSequence + 100;
            // For example, start 0 and end 250 gives the chunks 0-100, 100-200 and 200-250; when
            // end is at most start + 100, there is a single chunk.
            while (nextSequence < endSequence) {
                sequences.add(new SyncDataTableSequence(currentSequence, nextSequence));
                currentSequence = nextSequence;
                nextSequence += 100;
            }
            sequences.add(new SyncDataTableSequence(currentSequence, endSequence));
        } else {
            sequences.add(new SyncDataTableSequence(startSequence, endSequence));
        }
    }

    public LocalDateTime getDate() {
        return date;
    }

    public enum TYPE {
        HEALTH, GPS, ECG
    }

    @Override
    public int compareTo(SyncDataTable other) {

        // Orders by enum position, HEALTH before GPS before ECG, and then by date within a type;
        // two tables with equal type and date compare as 0.
        if (this.type.ordinal() < other.type.ordinal()) {
            return -1;
        } else if (this.type.ordinal() > other.type.ordinal()) {
            return 1;
        } else {
            // same type
            if (this.date.isBefore(other.date)) {
                return -1;
            } else if (this.date.isAfter(other.date)) {
                return 1;
            } else {
                return 0;
            }
        }
    }

    public int getEndSequence() {
        return endSequence;
    }

    /**
     * Stores the value as given, without the 4096 wrap that the constructor applies.
     */
    public void setEndSequence(int endSequence) {
        this.endSequence = endSequence;
    }

    public int getStartSequence() {
        return startSequence;
    }

    public void setStartSequence(int startSequence) {
        this.startSequence = startSequence;
    }

    public class SyncDataTableSequence {


        public int end;
        public int start;

        public SyncDataTableSequence(int start, int end) {
            super();
            this.start = start % SEQUENCEMAXINDEX;
            this.end = end % SEQUENCEMAXINDEX;
        }

        /**
         * Handles the wrap past 4095. For example, start 4000 and end 50 give 50 + 4096 - 4000 =
         * 146.
         */
        public int getSequenceDiff() {
            // account for overflow
            int endValue = end < start ? end + SEQUENCEMAXINDEX : end;
            return endValue - start;
        }
    }

    public Iterator<SyncDataTableSequence> getSequenceIterator() {
        return sequences.iterator();
    }

    /**
     * Sequence numbers run from 0 to 4095; larger values wrap to the start.
     */
    private static final int SEQUENCEMAXINDEX = 4096;

    private List<SyncDataTableSequence> sequences = new ArrayList<>();
    private TYPE type;
    private LocalDateTime date;
    private int startSequence;
    private int endSequence;
}
