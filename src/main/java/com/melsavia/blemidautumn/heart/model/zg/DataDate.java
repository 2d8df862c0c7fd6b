/*
 * Keeps, in one shared instance, the list of dates the band reports over several packets, and
 * replaces the list when a new transfer begins.
 */
package com.melsavia.blemidautumn.heart.model.zg;

import com.melsavia.blemidautumn.utils.ByteUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 0x88 the days the band has data for, over several packets: 3 bytes a day.
 */
public class DataDate {
    private static DataDate instance;
    private final List<String> dates = new ArrayList<>();

    public static synchronized DataDate getInstance() {
        if (instance == null) {
            instance = new DataDate();
        }
        return instance;
    }

    public void setData(byte[] data, byte seq) {
        // With the last-packet bit masked off, packet number 0 or 1 marks a new transfer, so
        // earlier dates are cleared; later packets only append.
        if ((seq & 0x7f) <= 1) {
            dates.clear();
        }
        byte[] payload = ByteUtil.payload(data);
        for (int i = 0; i + 3 <= payload.length; i += 3) {
            dates.add(ByteUtil.toDate(payload, i));
        }
    }

    public List<String> getDataDateObject() {
        // Returns the live list rather than a copy, so it keeps changing as packets arrive.
        return dates;
    }
}
