package com.melsavia.blemidautumn.bluetooth.model;

/**
 * 0x40 a key pressed on the band (selfie shutter, find phone...).
 */
public class KeyModel {
    private int key;

    public void parseData(int from, byte[] data) {
        key = data[4] & 0xff;
    }
}
