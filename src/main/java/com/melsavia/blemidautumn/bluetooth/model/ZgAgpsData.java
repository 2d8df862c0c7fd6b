package com.melsavia.blemidautumn.bluetooth.model;

/**
 * 0x8f AGPS written: code 0 ok, 1 failed.
 */
public class ZgAgpsData {
    private int code;

    public void setCode(int code) {
        this.code = code;
    }
}
