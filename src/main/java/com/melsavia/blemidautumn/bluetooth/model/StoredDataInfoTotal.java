package com.melsavia.blemidautumn.bluetooth.model;

import com.melsavia.blemidautumn.utils.ByteUtil;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 0x08 how many records of each data type the band holds: (type, count 2 bytes) triples.
 * A record is then read with getDataAccordingIndex(type, n).
 */
public class StoredDataInfoTotal {
    private final Map<Integer, Integer> totals = new LinkedHashMap<>();

    public void parseData(int from, byte[] data) {
        for (int i = 4; i + 2 < 4 + (data[3] & 0xff) && i + 2 < data.length; i += 3) {
            totals.put(data[i] & 0xff, ByteUtil.toInt(data, i + 1, 2));
        }
    }
}
