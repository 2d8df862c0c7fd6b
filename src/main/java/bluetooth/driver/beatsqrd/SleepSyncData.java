/*
 * Holds one sleep sync result in public final fields: the record date, when sleep started and
 * ended, total, light and deep minutes, and a history of Item entries, each pairing a status code
 * with a minute count.
 */
package bluetooth.driver.beatsqrd;

import java.util.Date;
import java.util.List;

public class SleepSyncData{
  public final Date date;
  public final Date sleepStart;
  public final Date sleepEnd;
  public final int sleepMinutes;
  public final int lightSleepMinutes;
  public final int deepSleepMinutes;
  public final List<Item> history;

  /**
   * Stores the given Date and List objects as they are, without copying them or checking that
   * light plus deep minutes equal the total.
   */
  public SleepSyncData(Date date,
                       Date sleep_start,
                       Date sleep_end,
                       int sleep_time_minutes,
                       int light_sleep_time_minutes,
                       int deep_sleep_time_minutes,
                       List<Item> history) {
    this.date = date;
    this.sleepStart = sleep_start;
    this.sleepEnd = sleep_end;
    this.sleepMinutes = sleep_time_minutes;
    this.lightSleepMinutes = light_sleep_time_minutes;
    this.deepSleepMinutes = deep_sleep_time_minutes;
    this.history = history;
  }

  public static class Item{
    public final int sleepStatus;
    public final int sleepMinutes;

    /**
     * The classtype argument becomes sleepStatus and time becomes sleepMinutes, and toString still
     * prints the status under the label classType.
     */
    public Item(int classtype, int time) {
      this.sleepStatus = classtype;
      this.sleepMinutes = time;
    }

    @Override
    public String toString() {
      return "classType:" + sleepStatus + " time:" + sleepMinutes;
    }
  }
}
