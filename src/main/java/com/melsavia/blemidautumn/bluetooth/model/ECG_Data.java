package com.melsavia.blemidautumn.bluetooth.model;

import com.melsavia.blemidautumn.utils.ByteUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 0x64 one ECG record: marker 1, date, index (2 bytes), then signed 2 byte samples.
 */
public class ECG_Data {
    private String date;
    private int index;
    private final List<Integer> samples = new ArrayList<>();

    public void parseData(int from, byte[] data) {
        date = ByteUtil.toDate(data, 5);
        index = ByteUtil.toInt(data, 8, 2);
        for (int i = 10; i + 1 < data.length; i += 2) {
            samples.add((int) (short) ByteUtil.toInt(data, i, 2));
        }
    }
}
