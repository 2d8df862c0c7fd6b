/*
 * Activity kinds that SportItem.getMode returns for codes 1, 2 and 3.
 */
package bluetooth.driver.beatvital2;

enum SportMode {
    walk_slowly,
    go_fast,
    run
}
