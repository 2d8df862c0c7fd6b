package com.melsavia.blemidautumn.bluetooth.model;

import com.melsavia.blemidautumn.utils.ByteUtil;

/**
 * 0x83 connection parameters: interval (1.25 ms units), slave latency, supervision timeout (10 ms units).
 */
public class BleSpeed extends Result {
    private double interval;
    private int latency;
    private int timeout;

    public void parseData(int from, byte[] data) {
        interval = ByteUtil.toInt(data, 5, 2) * 1.25;
        latency = ByteUtil.toInt(data, 7, 2);
        timeout = ByteUtil.toInt(data, 9, 2) * 10;
    }
}
