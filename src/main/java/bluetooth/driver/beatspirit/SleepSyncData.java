/*
 * A nested Item holds an hour, minute and status triple set in its constructor and read through
 * getters; the outer class only contains Item.
 */
package bluetooth.driver.beatspirit;

public class SleepSyncData {
    public static class Item {
        public Item(int hours, int minutes, int status) {
            this.hours = hours;
            this.minutes = minutes;
            this.status = status;
        }

        int hours;
        int minutes;
        int status;

        public int getHours() {
            return hours;
        }

        public int getMinutes() {
            return minutes;
        }

        public int getStatus() {
            return status;
        }
    }
}
