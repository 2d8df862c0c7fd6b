package com.melsavia.blemidautumn.bluetooth.model;

/**
 * 0x8f key 3: the AGPS state of the band.
 */
public class AgpsType {
    private int statusCode;

    public void setStatusCode(byte statusCode) {
        this.statusCode = statusCode & 0xff;
    }
}
