package com.melsavia.blemidautumn.bluetooth.model;

import com.melsavia.blemidautumn.utils.ByteUtil;

/**
 * 0x21 user profile, as written by setUserProfile: height, weight, unit (from 1) or sex (from 2), age,
 * step goal (2 bytes), MTK: calorie upper and lower limit.
 */
public class IWUserInfo {
    private int height;
    private int weight;
    private Boolean metric;
    private Boolean male;
    private int age;
    private int stepGoal;
    private Integer calorieHigh;
    private Integer calorieLow;

    public void parseData(int from, byte[] data) {
        height = data[4] & 0xff;
        weight = data[5] & 0xff;
        if (from == 2) {
            male = data[6] == 0;
        } else {
            metric = data[6] == 0;
        }
        age = data[7] & 0xff;
        stepGoal = ByteUtil.toInt(data, 8, 2);
        if (from == 2 && data.length > 11) {
            calorieHigh = data[10] & 0xff;
            calorieLow = data[11] & 0xff;
        }
    }
}
