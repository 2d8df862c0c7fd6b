/*
 * Holds the last synced id range and date for the health, GPS and ECG data kinds, and round-trips
 * them through JSON with Gson. toString() writes every field as JSON, and the String constructor
 * reads that text back by copying the nine fields from a temporary instance. Ids default to -1 and
 * dates to 1970-01-01, kept as ISO yyyy-MM-dd strings.
 */
package bluetooth.driver.beatgpscolhr;

import com.google.gson.Gson;

import org.joda.time.LocalDate;

public class RunMateSync {
    private int lastStartHealthId = -1;
    private int lastEndHealthId = -1;
    private String healthDate = "1970-01-01";
    private int lastStartGPSId = -1;
    private int lastEndGPSId = -1;
    private String gpsDate = "1970-01-01";
    private int lastStartECGId = -1;
    private int lastEndECGId = -1;
    private String ecgDate = "1970-01-01";

    public RunMateSync() {
    }

    public RunMateSync(String stringData) {
        Gson gson = new Gson();
        // Gson builds the temporary instance through the no-argument constructor, so fields
        // missing from the JSON keep their defaults.
        RunMateSync data = gson.fromJson(stringData, this.getClass());
        this.healthDate = data.healthDate;
        this.gpsDate = data.gpsDate;
        this.lastEndGPSId = data.lastEndGPSId;
        this.lastEndHealthId = data.lastEndHealthId;
        this.lastStartGPSId = data.lastStartGPSId;
        this.lastStartHealthId = data.lastStartHealthId;
        this.lastStartECGId = data.lastStartECGId;
        this.lastEndECGId = data.lastEndECGId;
        this.ecgDate = data.ecgDate;

    }

    @Override
    public String toString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    public void setHealthDate(LocalDate localDate) {
        // LocalDate.toString gives yyyy-MM-dd, which LocalDate.parse in the getters reads back.
        this.healthDate = localDate.toString();
    }

    public void setGPSDate(LocalDate localDate) {
        this.gpsDate = localDate.toString();
    }

    public LocalDate getHealthDate() {
        // Throws if the stored string is not an ISO date.
        return LocalDate.parse(this.healthDate);
    }

    public LocalDate getGPSDate() {
        return LocalDate.parse(this.gpsDate);
    }

    public int getLastEndHealthId() {
        return lastEndHealthId;
    }

    public void setLastEndHealthId(int lastEndHealthId) {
        this.lastEndHealthId = lastEndHealthId;
    }

    public int getLastStartHealthId() {
        return lastStartHealthId;
    }

    public void setLastStartHealthId(int lastStartHealthId) {
        this.lastStartHealthId = lastStartHealthId;
    }

    public int getLastStartGPSId() {
        return lastStartGPSId;
    }

    public void setLastStartGPSId(int lastStartGPSId) {
        this.lastStartGPSId = lastStartGPSId;
    }

    public int getLastEndGPSId() {
        return lastEndGPSId;
    }

    public void setLastEndGPSId(int lastEndGPSId) {
        this.lastEndGPSId = lastEndGPSId;
    }

    public String getEcgDate() {
        return ecgDate;
    }

    /**
     * Unlike the health and GPS dates, the ECG date is stored and returned as a plain string
     * without parsing.
     */
    public void setEcgDate(String ecgDate) {
        this.ecgDate = ecgDate;
    }

    public int getLastStartECGId() {
        return lastStartECGId;
    }

    public void setLastStartECGId(int lastStartECGId) {
        this.lastStartECGId = lastStartECGId;
    }

    public int getLastEndECGId() {
        return lastEndECGId;
    }

    public void setLastEndECGId(int lastEndECGId) {
        this.lastEndECGId = lastEndECGId;
    }
}
