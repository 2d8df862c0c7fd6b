/*
 * Builds up the band's description from three answer packets in one shared instance. Each init
 * method fills only its own fields, so the packets may arrive in any order, and a repeated packet
 * overwrites the earlier values of its kind.
 */
package com.melsavia.blemidautumn.bluetooth.model;

import com.melsavia.blemidautumn.utils.ByteUtil;

import java.nio.charset.StandardCharsets;

/**
 * 0x85 the band's description in three packets: 1 device type (2 bytes), hardware and firmware version;
 * 2 supported functions (bit mask, 4 bytes); 3 device name.
 */
public class DeviceSetting {
    private static DeviceSetting instance;
    private int deviceType;
    private String hardwareVersion;
    private String firmwareVersion;
    private long functions;
    private String name;

    public static synchronized DeviceSetting getInstance() {
        if (instance == null) {
            instance = new DeviceSetting();
        }
        return instance;
    }

    public void init_01_data(byte[] data) {
        deviceType = ByteUtil.toInt(data, 5, 2);
        // Each version is two unsigned bytes joined by a dot, so bytes 2 and 15 read as "2.15".
        hardwareVersion = (data[7] & 0xff) + "." + (data[8] & 0xff);
        firmwareVersion = (data[9] & 0xff) + "." + (data[10] & 0xff);
    }

    public void init_82_data(byte[] data) {
        // The mask keeps the 4 byte mask unsigned, so a value with bit 31 set stays positive in
        // the long.
        functions = ByteUtil.toInt(data, 5, 4) & 0xffffffffL;
    }

    public void init_83_data(byte[] data) {
        byte[] payload = ByteUtil.payload(data);
        // Skips the payload's first byte; trim also strips NUL padding, since it removes every
        // char up to U+0020 from both ends.
        name = new String(payload, 1, payload.length - 1, StandardCharsets.UTF_8).trim();
    }
}
