package com.melsavia.blemidautumn.bluetooth.model;

import com.melsavia.blemidautumn.utils.ByteUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 0x8b key 6: the sport modes now on the band, one byte each.
 */
public class SportModeUpdateInfo {
    private final List<Integer> modes = new ArrayList<>();

    public void parseData(byte[] data) {
        for (byte mode : ByteUtil.payload(data)) {
            modes.add(mode & 0xff);
        }
    }
}
