/*
 * Decodes the heart rate warning: byte 4 is the switch, and bytes 5 to 8 hold either limits or a
 * time span depending on the protocol family.
 */
package com.melsavia.blemidautumn.bluetooth.model;

/**
 * 0x24 heart rate warning, as written by setHeartRateWarming: Melsavia the time span, MTK (from 2) the limits.
 */
public class IWHeartWarning {
    /**
     * The boxed fields stay null for whichever layout the family doesn't use, so both kinds of
     * frame fit in this one class.
     */
    private boolean enable;
    private Integer startHour;
    private Integer startMinute;
    private Integer endHour;
    private Integer endMinute;
    private Integer low;
    private Integer high;
    private Integer limits;
    private Integer keepTime;

    public void parseData(int from, byte[] data) {
        enable = data[4] == 1;
        if (from == 2) {
            low = data[5] & 0xff;
            high = data[6] & 0xff;
            limits = data[7] & 0xff;
            keepTime = data[8] & 0xff;
        } else {
            startHour = (int) data[5];
            startMinute = (int) data[6];
            endHour = (int) data[7];
            endMinute = (int) data[8];
        }
    }
}
