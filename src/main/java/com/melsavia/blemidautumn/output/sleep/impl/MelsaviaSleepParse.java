package com.melsavia.blemidautumn.output.sleep.impl;

import com.melsavia.blemidautumn.utils.ByteUtil;
import com.melsavia.blemidautumn.utils.JsonTool;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 0x28 record of kind 0 (data[9]): index, date, kind, start and end time, deep and light minutes (2 bytes each),
 * times awake.
 */
public class MelsaviaSleepParse {

    public static String parse(byte[] data) {
        Map<String, Object> sleep = new LinkedHashMap<>();
        sleep.put("index", ByteUtil.toInt(data, 4, 2));
        sleep.put("date", ByteUtil.toDate(data, 6));
        sleep.put("start", ByteUtil.toTime(data, 10));
        sleep.put("end", ByteUtil.toTime(data, 12));
        sleep.put("deepMinutes", ByteUtil.toInt(data, 14, 2));
        sleep.put("lightMinutes", ByteUtil.toInt(data, 16, 2));
        sleep.put("awakeTimes", data[18] & 0xff);
        return JsonTool.toJson(sleep);
    }
}
