package com.melsavia.blemidautumn.output.detail_sport;

import com.melsavia.blemidautumn.utils.ByteUtil;
import com.melsavia.blemidautumn.utils.JsonTool;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 0x28 record of kind 0xff (data[9]), the day's header: index, date, kind, sampling interval (min),
 * number of records of the day (2 bytes).
 */
public class Melsavia28Base {

    public static String parseBase(byte[] data) {
        Map<String, Object> base = new LinkedHashMap<>();
        base.put("index", ByteUtil.toInt(data, 4, 2));
        base.put("date", ByteUtil.toDate(data, 6));
        base.put("interval", data[10] & 0xff);
        base.put("count", ByteUtil.toInt(data, 11, 2));
        return JsonTool.toJson(base);
    }
}
