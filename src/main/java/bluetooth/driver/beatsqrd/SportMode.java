/*
 * Package-private enum of the three sport modes that SportItem decodes from its records.
 */
package bluetooth.driver.beatsqrd;

enum SportMode {
    walk_slowly,
    go_fast,
    run
}
