/*
 * Decodes two single-frame heart rate replies into JSON. Each reply is a fixed header followed by
 * one unsigned byte per value. Both methods use values, which reads from a given offset up to the
 * end of the payload length declared in data[3].
 */
package com.melsavia.blemidautumn.heart.impl;

import com.melsavia.blemidautumn.utils.ByteUtil;
import com.melsavia.blemidautumn.utils.JsonTool;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MelsaviaHeartHandler {

    /**
     * The loop stops at the smaller of the array length and 4 + data[3], so bytes beyond the
     * declared payload are left out and a short frame is not overrun; with data[3] = 10 and from =
     * 8 it collects 6 values, at indexes 8 to 13.
     */
    private static List<Integer> values(byte[] data, int from) {
        List<Integer> values = new ArrayList<>();
        for (int i = from; i < Math.min(data.length, 4 + (data[3] & 0xff)); i++) {
            values.add(data[i] & 0xff);
        }
        return values;
    }

    /**
     * 0x53: date, first hour, then the average heart rate of each hour (0 = none).
     */
    public static String parseHour(byte[] data) {
        Map<String, Object> hour = new LinkedHashMap<>();
        hour.put("date", ByteUtil.toDate(data, 4));
        hour.put("startHour", data[7] & 0xff);
        hour.put("values", values(data, 8));
        return JsonTool.toJson(hour);
    }

    /**
     * 0x51: date, start time, interval (min), then a heart rate every interval.
     */
    public static String parseDetail(byte[] data) {
        Map<String, Object> detail = new LinkedHashMap<>();
        detail.put("date", ByteUtil.toDate(data, 4));
        detail.put("start", ByteUtil.toTime(data, 7));
        detail.put("interval", data[9] & 0xff);
        detail.put("values", values(data, 10));
        return JsonTool.toJson(detail);
    }
}
