/*
 * Immutable value holding one fatigue measurement: its time, four heart rate variability values
 * and the score. Being Serializable lets it travel as an intent extra, which is how
 * FatigueActivity receives it.
 */
package it.brilavik.golife.fatigue;

import java.io.Serializable;

import org.joda.time.LocalDateTime;

/**
 * A fatigue measurement of the heart rate variability (heart_viability_history)
 */
public class FatigueItem implements Serializable {

    private LocalDateTime time;
    private int sdnn;
    private int rmssd;
    private int pnn50;
    private int meanHrv;
    /**
     * The fatigue score, which FatigueActivity maps to a text band and shows on the progress bar.
     */
    private int measure;

    public FatigueItem(LocalDateTime time, int sdnn, int rmssd, int pnn50, int meanHrv, int measure) {
        this.time = time;
        this.sdnn = sdnn;
        this.rmssd = rmssd;
        this.pnn50 = pnn50;
        this.meanHrv = meanHrv;
        this.measure = measure;
    }

    public LocalDateTime getTime() {
        return time;
    }

    public int getSdnn() {
        return sdnn;
    }

    public int getRmssd() {
        return rmssd;
    }

    public int getPnn50() {
        return pnn50;
    }

    public int getMeanHrv() {
        return meanHrv;
    }

    public int getMeasure() {
        return measure;
    }
}
