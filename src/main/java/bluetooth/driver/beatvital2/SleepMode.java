/*
 * Sleep states; the decoders map code 1 to deep, 2 to light and 3 to no sleep.
 */
package bluetooth.driver.beatvital2;

public enum SleepMode {
    no_sleep,
    light_sleep,
    deep_sleep
}
