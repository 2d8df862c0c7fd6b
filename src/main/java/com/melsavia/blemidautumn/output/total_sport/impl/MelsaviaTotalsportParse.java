package com.melsavia.blemidautumn.output.total_sport.impl;

import com.melsavia.blemidautumn.utils.ByteUtil;
import com.melsavia.blemidautumn.utils.JsonTool;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 0x29 a day's totals: index, date, steps and distance (m), 4 bytes each, calories (kcal, 2 bytes).
 */
public class MelsaviaTotalsportParse {

    public static String parse(byte[] data) {
        Map<String, Object> total = new LinkedHashMap<>();
        total.put("index", ByteUtil.toInt(data, 4, 2));
        total.put("date", ByteUtil.toDate(data, 6));
        total.put("steps", ByteUtil.toInt(data, 9, 4));
        total.put("distance", ByteUtil.toInt(data, 13, 4));
        total.put("calories", ByteUtil.toInt(data, 17, 2));
        return JsonTool.toJson(total);
    }
}
