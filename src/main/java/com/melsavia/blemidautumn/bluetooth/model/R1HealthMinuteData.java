package com.melsavia.blemidautumn.bluetooth.model;

import com.melsavia.blemidautumn.utils.ByteUtil;

/**
 * 0x68 one R1 record: marker 1, date, index (2 bytes), heart rate, blood oxygen, systolic and diastolic pressure,
 * body temperature (0.1 °C, 2 bytes).
 */
public class R1HealthMinuteData {
    private String date;
    private int index;
    private int heartRate;
    private int bloodOxygen;
    private int systolicPressure;
    private int diastolicPressure;
    private double temperature;

    public void parseData(byte[] data) {
        date = ByteUtil.toDate(data, 5);
        index = ByteUtil.toInt(data, 8, 2);
        heartRate = data[10] & 0xff;
        bloodOxygen = data[11] & 0xff;
        systolicPressure = data[12] & 0xff;
        diastolicPressure = data[13] & 0xff;
        temperature = ByteUtil.toInt(data, 14, 2) / 10.0;
    }
}
