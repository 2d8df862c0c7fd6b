package com.melsavia.blemidautumn.bluetooth.model;

import com.melsavia.blemidautumn.utils.ByteUtil;

/**
 * 0x62 one GNSS record: marker 1, date, index (2 bytes), latitude and longitude (signed, 1e-6 degree, 4 bytes),
 * altitude (signed, m, 2 bytes).
 */
public class GnssMinData {
    private String date;
    private int index;
    private double latitude;
    private double longitude;
    private int altitude;

    public void parseData(int from, byte[] data) {
        date = ByteUtil.toDate(data, 5);
        index = ByteUtil.toInt(data, 8, 2);
        latitude = ByteUtil.toInt(data, 10, 4) / 1e6;
        longitude = ByteUtil.toInt(data, 14, 4) / 1e6;
        altitude = (short) ByteUtil.toInt(data, 18, 2);
    }
}
