package com.melsavia.blemidautumn.bluetooth.model;

import com.melsavia.blemidautumn.utils.ByteUtil;

/**
 * 0x82 the band's time and weather: date, hour, minute, second, weather type, temperature (signed °C).
 */
public class ZG_TimeAndWeather extends Result {
    private String date;
    private String time;
    private int weather;
    private int temperature;

    public void parseData(int from, byte[] data) {
        date = ByteUtil.toDate(data, 5);
        time = ByteUtil.toTime(data, 8) + String.format(":%02d", data[10]);
        weather = data[11] & 0xff;
        temperature = data[12];
    }
}
