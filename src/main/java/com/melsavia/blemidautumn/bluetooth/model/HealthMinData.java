package com.melsavia.blemidautumn.bluetooth.model;

import com.melsavia.blemidautumn.utils.ByteUtil;

/**
 * 0x61 one health record: marker 1, date, index (minute of the day, 2 bytes), steps, calories (kcal),
 * distance (m), each 2 bytes, heart rate.
 */
public class HealthMinData {
    private String date;
    private int index;
    private int steps;
    private int calories;
    private int distance;
    private int heartRate;

    public void parseData(int from, byte[] data) {
        date = ByteUtil.toDate(data, 5);
        index = ByteUtil.toInt(data, 8, 2);
        steps = ByteUtil.toInt(data, 10, 2);
        calories = ByteUtil.toInt(data, 12, 2);
        distance = ByteUtil.toInt(data, 14, 2);
        heartRate = data[16] & 0xff;
    }
}
