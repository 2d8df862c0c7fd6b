package com.melsavia.blemidautumn.bluetooth.model;

import com.melsavia.blemidautumn.utils.ByteUtil;

/**
 * 0x11 the band's clock, encoded as setTime writes it.
 */
public class DeviceTime {
    private String date;
    private String time;

    public void parseData(int from, byte[] data) {
        date = ByteUtil.toDate(data, 4);
        time = ByteUtil.toTime(data, 7) + String.format(":%02d", data[9]);
    }
}
