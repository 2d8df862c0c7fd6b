package com.melsavia.blemidautumn.bluetooth.model;

import com.melsavia.blemidautumn.utils.ByteUtil;

/**
 * 0x86 hardware and firmware version (major, minor) and device id (2 bytes).
 */
public class ZGHardwareInfo extends Result {
    private String hardwareVersion;
    private String firmwareVersion;
    private int deviceId;

    public void parseData(int from, byte[] data) {
        hardwareVersion = (data[5] & 0xff) + "." + (data[6] & 0xff);
        firmwareVersion = (data[7] & 0xff) + "." + (data[8] & 0xff);
        deviceId = ByteUtil.toInt(data, 9, 2);
    }
}
