package com.melsavia.blemidautumn.bluetooth.model;

import com.melsavia.blemidautumn.utils.ByteUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Index table of a detail data type (0x61 health, 0x62 GNSS, 0x64 ECG, 0x68 R1), answer to
 * getIndexTableAccordingType: after the 0 marker, per day the date and the first and last record index
 * (2 bytes each), to be read with getDetailDataAsIndex.
 */
public class IndexTable {
    private int type;
    private final List<Day> days = new ArrayList<>();

    public void parseData(int from, byte[] data) {
        type = data[2] & 0xff;
        for (int i = 5; i + 7 <= data.length && i + 7 <= 4 + (data[3] & 0xff); i += 7) {
            days.add(new Day(ByteUtil.toDate(data, i), ByteUtil.toInt(data, i + 3, 2), ByteUtil.toInt(data, i + 5, 2)));
        }
    }

    private static class Day {
        private final String date;
        private final int startIndex;
        private final int endIndex;

        Day(String date, int startIndex, int endIndex) {
            this.date = date;
            this.startIndex = startIndex;
            this.endIndex = endIndex;
        }
    }
}
