package com.melsavia.blemidautumn.bluetooth.model;

/**
 * A characteristic of a band's service, as BLECommander addresses it.
 */
public class BleGattCharacteristic {
}
