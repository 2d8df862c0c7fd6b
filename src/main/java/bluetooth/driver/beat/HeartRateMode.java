/*
 * The three heart-rate settings: off, on or automatic.
 */
package bluetooth.driver.beat;

public enum HeartRateMode {
    Off,
    On,
    Automatic
}
