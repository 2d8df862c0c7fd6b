/*
 * Turns a one-frame, minute-by-minute heart rate reply into JSON holding the date, the start time
 * and the list of values.
 */
package com.melsavia.blemidautumn.heart.impl;

import com.melsavia.blemidautumn.utils.ByteUtil;
import com.melsavia.blemidautumn.utils.JsonTool;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ZGHeartHandler {

    /**
     * 0x89 sub 2: date, start time, then a heart rate each minute.
     */
    public static String parseBaseHeart(byte[] data) {
        byte[] payload = ByteUtil.payload(data);
        List<Integer> values = new ArrayList<>();
        // Payload bytes 0 to 2 hold the date and bytes 3 to 4 the start time, so values begin at
        // 5; a 65-byte payload gives 60 values.
        for (int i = 5; i < payload.length; i++) {
            values.add(payload[i] & 0xff);
        }
        Map<String, Object> heart = new LinkedHashMap<>();
        heart.put("date", ByteUtil.toDate(payload, 0));
        heart.put("start", ByteUtil.toTime(payload, 3));
        heart.put("values", values);
        return JsonTool.toJson(heart);
    }
}
