/*
 * Mutable per-day holder of pedometer sums whose public fields callers fill directly; it computes
 * nothing, and toString only formats the fields.
 */
package bluetooth.driver.beatnextwatch;

import org.joda.time.LocalDate;

public class PedometerTotal {
    public LocalDate date;
    public int steps;
    public int distance;
    public int calories;
    public int activeMinutes;

    @Override
    public String toString() {
        return "PedometerTotal{" +
                "date=" + date +
                ", steps=" + steps +
                ", distance=" + distance +
                ", calories=" + calories +
                ", activeMinutes=" + activeMinutes +
                '}';
    }
}
