/*
 * SleepItem and HRItem map device codes 3, 2 and 1 to these three states.
 */
package bluetooth.driver.beatsqrd;

public enum SleepMode {
    no_sleep, light_sleep,  deep_sleep
}
