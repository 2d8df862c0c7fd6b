/*
 * Holds one pedometer sync result: a date, totals for steps, calories, distance and active
 * seconds, and a read-only history of Item records. Each Item carries a mode, steps, an active
 * value, calories, distance and its own date. toString prints all fields, including every history
 * item through Item.toString.
 */
package bluetooth.driver.beatvital;

import java.util.Collections;
import java.util.Date;
import java.util.List;

public class PedometerSyncData {
  private Date date;
  private int steps;
  private int calories;
  private int distance;
  private int activeSeconds;
  private List<Item> history;

  public PedometerSyncData(
                            Date date,
                            int steps,
                            int calories,
                            int distance,
                            int activeSeconds,
                            List<Item> history) {
    this.date = date;
    this.steps = steps;
    this.calories = calories;
    this.distance = distance;
    this.activeSeconds = activeSeconds;
    // Wraps the list in a read-only view: a null history throws here, and later changes to the
    // caller's list still show through the view.
    this.history = Collections.unmodifiableList(history);
  }

  public Date getDate() {
    return date;
  }

  public int getSteps() {
    return steps;
  }

  public int getCalories() {
    return calories;
  }

  public int getDistance() {
    return distance;
  }

  public int getActiveSeconds() {
    return activeSeconds;
  }

  public List<Item> getHistory() {
    return history;
  }

  @Override
  public String toString() {
    return "date:" + date +
        " steps:" + steps +
        " calories:" + calories +
        " distance:" + distance +
        " activeSeconds:" + activeSeconds +
        " history:" + history;
  }

  /**
   * Plain value record with public final fields; the constructor stores the Date reference as
   * given.
   */
  public static class Item{
    public final int mode;
    public final int steps;
    public final int active;
    public final int calories;
    public final int distance;
    public final Date date;

    public Item(int mode, int steps, int active, int calories, int distance, Date date) {
      this.mode = mode;
      this.steps = steps;
      this.active = active;
      this.calories = calories;
      this.distance = distance;
      this.date = date;
    }

    @Override
    public String toString() {
      return "mode:" + mode +
          " steps:" + steps +
          " active:" + active +
          " calories:" + calories +
          " distance:" + distance +
          " date:" + date;
    }
  }
}
