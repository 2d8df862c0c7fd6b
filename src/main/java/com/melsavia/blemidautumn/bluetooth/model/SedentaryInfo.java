package com.melsavia.blemidautumn.bluetooth.model;

import com.melsavia.blemidautumn.utils.ByteUtil;

/**
 * 0x17 sedentary reminder, as written by setSedentary: Melsavia start/end time, MTK (from 2) switch, start hour,
 * end hour, mode; then interval (5 minute units) and step threshold (2 bytes).
 */
public class SedentaryInfo {
    private Boolean open;
    private int startHour;
    private Integer startMinute;
    private int endHour;
    private Integer endMinute;
    private Integer mode;
    private int interval;
    private int step;

    public void parseData(int from, byte[] data) {
        if (from == 2) {
            open = data[4] == 1;
            startHour = data[5];
            endHour = data[6];
            mode = (int) data[7];
        } else {
            startHour = data[4];
            startMinute = (int) data[5];
            endHour = data[6];
            endMinute = (int) data[7];
        }
        interval = (data[8] & 0xff) * 5;
        step = ByteUtil.toInt(data, 9, 2);
    }
}
