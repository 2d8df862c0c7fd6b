/*
 * Holds one heart-rate sync result: a date, an offset, counters, three zone values, per-zone
 * minute totals and a list of per-sample entries. Callers fill the nested Builder's fields or
 * fluent setters, then call build(), which passes every value to the private constructor in one
 * call. After that the outer object's fields are final and its history list cannot be modified
 * through it.
 */
package bluetooth.driver.beat;

import java.util.Collections;
import java.util.Date;
import java.util.List;

public class HeartRateSyncData {

    public final Date date;
    public final int offset;
    public final int restingSegments;
    public final int hrItemsCount;
    public final int totalPackets;
    public final int zoneFatTS;
    public final int zoneAerobicTS;
    public final int zoneMaxTS;
    public final int minutesFat;
    public final int minutesAerobic;
    public final int minutesMax;
    /**
     * Samples in the order the builder's list held them; this is a read-only view, so add and set
     * calls through it throw UnsupportedOperationException.
     */
    public final List<Entry> history;

    /**
     * Private, so Builder.build() is the only way to create an instance here; history must be
     * non-null, since Collections.unmodifiableList throws NullPointerException on null.
     */
    private HeartRateSyncData(Date date, int offset, int restingSegments, int hrItemsCount, int totalPackets, int zoneFatTS, int zoneAerobicTS, int zoneMaxTS, int minutesFat, int minutesAerobic, int minutesMax, List<Entry> history) {
        this.date = date;
        this.offset = offset;
        this.restingSegments = restingSegments;
        this.hrItemsCount = hrItemsCount;
        this.totalPackets = totalPackets;
        this.zoneFatTS = zoneFatTS;
        this.zoneAerobicTS = zoneAerobicTS;
        this.zoneMaxTS = zoneMaxTS;
        this.minutesFat = minutesFat;
        this.minutesAerobic = minutesAerobic;
        this.minutesMax = minutesMax;
        // The wrapper is a view over the builder's list, not a copy, so later changes to that list
        // still show through this field.
        this.history = Collections.unmodifiableList(history);
    }

    @Override
    public String toString() {
        // Each history element is rendered by Entry.toString, so one sample prints as "lm:5 hr:72"
        // inside the list's brackets.
        return "date:" + date + " offset:" + offset + " restingSegments:" + restingSegments + " hrItemsCount:" + hrItemsCount
                + " totalPackets:" + totalPackets + " zoneFatTS:" + zoneFatTS + " zoneAerobicTS:" + zoneAerobicTS + " zoneMaxTS:" + zoneMaxTS
                + " minutesFat:" + minutesFat + " minutesAerobic:" + minutesAerobic + " minutesMax:" + minutesMax + " history:" + history;
    }

    /**
     * The fields are public and can be set directly or through the setters, which return this for
     * chaining. Unset ints stay 0 and unset date and history stay null, so build() without a
     * history throws.
     */
    public static class Builder {

        public Date date;
        public int offset;
        public int restingSegments;
        public int hrItemsCount;
        public int totalPackets;
        public int zoneFatTS;
        public int zoneAerobicTS;
        public int zoneMaxTS;
        public int minutesFat;
        public int minutesAerobic;
        public int minutesMax;
        public List<Entry> history;

        public Date getDate() {
            return date;
        }

        public Builder setDate(Date date) {
            this.date = date;
            return this;
        }

        public int getOffset() {
            return offset;
        }

        public Builder setOffset(int offset) {
            this.offset = offset;
            return this;
        }

        public int getRestingSegments() {
            return restingSegments;
        }

        public Builder setRestingSegments(int restingSegments) {
            this.restingSegments = restingSegments;
            return this;
        }

        public int getHrItemsCount() {
            return hrItemsCount;
        }

        public Builder setHrItemsCount(int hrItemsCount) {
            this.hrItemsCount = hrItemsCount;
            return this;
        }

        public int getTotalPackets() {
            return totalPackets;
        }

        public Builder setTotalPackets(int totalPackets) {
            this.totalPackets = totalPackets;
            return this;
        }

        public int getZoneFatTS() {
            return zoneFatTS;
        }

        public Builder setZoneFatTS(int zoneFatTS) {
            this.zoneFatTS = zoneFatTS;
            return this;
        }

        public int getZoneAerobicTS() {
            return zoneAerobicTS;
        }

        public Builder setZoneAerobicTS(int zoneAerobicTS) {
            this.zoneAerobicTS = zoneAerobicTS;
            return this;
        }

        public int getZoneMaxTS() {
            return zoneMaxTS;
        }

        public Builder setZoneMaxTS(int zoneMaxTS) {
            this.zoneMaxTS = zoneMaxTS;
            return this;
        }

        public int getMinutesFat() {
            return minutesFat;
        }

        public Builder setMinutesFat(int minutesFat) {
            this.minutesFat = minutesFat;
            return this;
        }

        public int getMinutesAerobic() {
            return minutesAerobic;
        }

        public Builder setMinutesAerobic(int minutesAerobic) {
            this.minutesAerobic = minutesAerobic;
            return this;
        }

        public int getMinutesMax() {
            return minutesMax;
        }

        public Builder setMinutesMax(int minutesMax) {
            this.minutesMax = minutesMax;
            return this;
        }

        public List<Entry> getHistory() {
            return history;
        }

        public Builder setHistory(List<Entry> history) {
            this.history = history;
            return this;
        }

        /**
         * The arguments are read through the getters in exactly the constructor's parameter order.
         * Ten of them are ints, so swapping two, such as zoneFatTS and minutesFat, would still
         * compile and silently store the wrong values.
         */
        public HeartRateSyncData build() {
            return new HeartRateSyncData(
                    getDate(),
                    getOffset(),
                    getRestingSegments(),
                    getHrItemsCount(),
                    getTotalPackets(),
                    getZoneFatTS(),
                    getZoneAerobicTS(),
                    getZoneMaxTS(),
                    getMinutesFat(),
                    getMinutesAerobic(),
                    getMinutesMax(),
                    getHistory()
            );
        }

    }

    /**
     * One history sample; the constructor takes lastMinutes first and heartRate second.
     */
    public static class Entry {

        public final int lastMinutes;
        public final int heartRate;

        public Entry(int lastMinutes, int heartRate) {
            this.lastMinutes = lastMinutes;
            this.heartRate = heartRate;
        }

        @Override
        public String toString() {
            // Short labels keep the printed history compact, e.g. "lm:5 hr:72".
            return "lm:" + lastMinutes + " hr:" + heartRate;
        }

    }

}
