package com.melsavia.blemidautumn.output.detail_sport.impl;

import com.melsavia.blemidautumn.utils.ByteUtil;
import com.melsavia.blemidautumn.utils.JsonTool;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 0x28 record of a sport (data[9] = sport mode): index, date, mode, start time, duration (min), steps,
 * calories (kcal), distance (m), 2 bytes each.
 */
public class MelsaviaDetailSportParse {

    public static String parse(byte[] data) {
        Map<String, Object> sport = new LinkedHashMap<>();
        sport.put("index", ByteUtil.toInt(data, 4, 2));
        sport.put("date", ByteUtil.toDate(data, 6));
        sport.put("mode", data[9] & 0xff);
        sport.put("start", ByteUtil.toTime(data, 10));
        sport.put("duration", ByteUtil.toInt(data, 12, 2));
        sport.put("steps", ByteUtil.toInt(data, 14, 2));
        sport.put("calories", ByteUtil.toInt(data, 16, 2));
        sport.put("distance", ByteUtil.toInt(data, 18, 2));
        return JsonTool.toJson(sport);
    }
}
