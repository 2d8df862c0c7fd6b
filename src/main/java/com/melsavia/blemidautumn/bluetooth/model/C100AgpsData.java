package com.melsavia.blemidautumn.bluetooth.model;

/**
 * 0x0f AGPS transfer state of the C100: packet number, code, isStatus 1 while packets are acknowledged.
 */
public class C100AgpsData {
    private int num;
    private int code;
    private int isStatus;

    public void setNum(int num) {
        this.num = num;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setIsStatus(int isStatus) {
        this.isStatus = isStatus;
    }
}
