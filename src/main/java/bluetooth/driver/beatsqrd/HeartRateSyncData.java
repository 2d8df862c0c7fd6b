/*
 * Holds one heart rate reading in beats per minute together with its date, both set in the
 * constructor; toString prints them together.
 */
package bluetooth.driver.beatsqrd;

import java.util.Date;

public class HeartRateSyncData {
    private int bpm;
    private Date date;

    public HeartRateSyncData(int bpm, Date date) {
        this.bpm = bpm;
        this.date = date;
    }

    public int getBpm() {
        return bpm;
    }

    public Date getDate() {
        return date;
    }

    @Override
    public String toString() {
        return " BPM : "+bpm+", date : "+date.toString();
    }
}
