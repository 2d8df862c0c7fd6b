/*
 * The two outcomes of a call alert: picked up or rejected.
 */
package bluetooth.driver.beat;

public enum  CallAlertStatus {
    PickedUp,
    Rejected
}
