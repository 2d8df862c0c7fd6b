package com.melsavia.blemidautumn.bluetooth.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 0x1a the sport types the band offers, one byte each.
 */
public class SportType {
    private final List<Integer> types = new ArrayList<>();

    public void parseData(int from, byte[] data) {
        for (int i = 4; i < 4 + (data[3] & 0xff) && i < data.length; i++) {
            types.add(data[i] & 0xff);
        }
    }
}
