package com.melsavia.blemidautumn.bluetooth.model;

import com.melsavia.blemidautumn.utils.ByteUtil;

/**
 * 0x60 today's totals while dailyHealthDataSwitch is on: steps, distance (m), calories (kcal), each 4 bytes,
 * current heart rate.
 */
public class HealthDailyData {
    private int steps;
    private int distance;
    private int calories;
    private int heartRate;

    public void parseData(int from, byte[] data) {
        steps = ByteUtil.toInt(data, 4, 4);
        distance = ByteUtil.toInt(data, 8, 4);
        calories = ByteUtil.toInt(data, 12, 4);
        heartRate = data[16] & 0xff;
    }
}
