/*
 * Lists three outcome values: Success, Continue and Failure.
 */
package bluetooth.driver.beatgps;

public enum OperationResult {
    Success,
    Continue,
    Failure
}
