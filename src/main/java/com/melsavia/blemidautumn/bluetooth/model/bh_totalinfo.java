package com.melsavia.blemidautumn.bluetooth.model;

import com.melsavia.blemidautumn.utils.ByteUtil;

/**
 * The day's totals of a ZG band (16 bytes): steps, distance (m), calories (kcal), each 4 bytes,
 * sport and sleep minutes, 2 bytes each.
 */
public class bh_totalinfo {
    private int steps;
    private int distance;
    private int calories;
    private int sportMinutes;
    private int sleepMinutes;

    public static bh_totalinfo GetInstanceFromBytes(byte[] bytes) {
        bh_totalinfo info = new bh_totalinfo();
        info.steps = ByteUtil.toInt(bytes, 0, 4);
        info.distance = ByteUtil.toInt(bytes, 4, 4);
        info.calories = ByteUtil.toInt(bytes, 8, 4);
        info.sportMinutes = ByteUtil.toInt(bytes, 12, 2);
        info.sleepMinutes = ByteUtil.toInt(bytes, 14, 2);
        return info;
    }
}
