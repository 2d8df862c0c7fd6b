package com.melsavia.blemidautumn.bluetooth.model;

/**
 * 0x06 quiet mode, as written by setQuietMode: reserved, mode (1 time span, 2 off, 3 on), start and end time.
 */
public class QuietModeInfo {
    private int mode;
    private int startHour;
    private int startMinute;
    private int endHour;
    private int endMinute;

    public void parseData(int from, byte[] data) {
        mode = data[5];
        startHour = data[6];
        startMinute = data[7];
        endHour = data[8];
        endMinute = data[9];
    }
}
