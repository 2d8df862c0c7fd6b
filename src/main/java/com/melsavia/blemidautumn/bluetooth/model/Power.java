/*
 * Reads the battery level from byte 4. Charging is true only when byte 5 exists and equals 1.
 */
package com.melsavia.blemidautumn.bluetooth.model;

/**
 * 0x01 battery: level %, charging.
 */
public class Power {
    private int battery;
    private boolean charging;

    public void parseData(int from, byte[] data) {
        battery = data[4] & 0xff;
        charging = data.length > 5 && data[5] == 1;
    }
}
