/*
 * Gathers a day's step packets in a static buffer and returns JSON with the date, the count of
 * each slot and the sum of all slots.
 */
package com.melsavia.blemidautumn.output.detail_sport.impl;

import com.melsavia.blemidautumn.utils.ByteUtil;
import com.melsavia.blemidautumn.utils.JsonTool;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 0x89 sub 1, a day's steps over several packets: date, then the steps of each quarter hour (2 bytes).
 */
public class ZgDetailWalkParse {
    /**
     * Static and shared by all callers; both methods synchronize on the class, so an add and a
     * parse never interleave.
     */
    private static final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    public static synchronized void addList(byte[] data) {
        byte[] payload = ByteUtil.payload(data);
        buffer.write(payload, 0, payload.length);
    }

    public static synchronized String parse() {
        byte[] bytes = buffer.toByteArray();
        buffer.reset();
        List<Integer> steps = new ArrayList<>();
        int total = 0;
        // The first 3 bytes are the date, so slots start at offset 3; 9 buffered bytes give 3
        // slots.
        for (int i = 3; i + 2 <= bytes.length; i += 2) {
            int value = ByteUtil.toInt(bytes, i, 2);
            steps.add(value);
            total += value;
        }
        Map<String, Object> walk = new LinkedHashMap<>();
        // With fewer than 3 bytes, for example when parse runs with nothing added, the result has
        // a null date, an empty step list and a total of 0.
        walk.put("date", bytes.length >= 3 ? ByteUtil.toDate(bytes, 0) : null);
        walk.put("steps", steps);
        walk.put("total", total);
        return JsonTool.toJson(walk);
    }
}
