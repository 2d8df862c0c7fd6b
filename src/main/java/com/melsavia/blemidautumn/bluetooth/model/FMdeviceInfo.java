package com.melsavia.blemidautumn.bluetooth.model;

import com.melsavia.blemidautumn.utils.ByteUtil;

/**
 * 0x00 firmware information: device id (2 bytes), firmware major, minor.
 */
public class FMdeviceInfo {
    private int deviceId;
    private String firmwareVersion;

    public void parseData(int from, byte[] data) {
        deviceId = ByteUtil.toInt(data, 4, 2);
        firmwareVersion = (data[6] & 0xff) + "." + (data[7] & 0xff);
    }
}
