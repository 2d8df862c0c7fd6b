/*
 * Buffers the payloads of a workout list that arrives over several packets in the shared instance
 * and decodes them as 14-byte records into a JSON list. Each frame goes to addList. Once isOver
 * sees the high bit of the sequence byte, parse decodes and empties the buffer, so the final frame
 * must be added before parse is called.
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
 * 0x89 sub 4, the workouts over several packets, 14 bytes each: sport mode, date, hour, minute,
 * duration (min), steps, calories (kcal), distance (m), 2 bytes each.
 */
public class ZgDetailSportParse {
    private static ZgDetailSportParse instance;
    /**
     * Only parse clears this buffer, so bytes from an unfinished transfer stay in it and are read
     * ahead of the next transfer's records.
     */
    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    public static synchronized ZgDetailSportParse getInstance() {
        if (instance == null) {
            instance = new ZgDetailSportParse();
        }
        return instance;
    }

    public boolean isOver(byte seq) {
        return ByteUtil.isLastPacket(seq);
    }

    public void addList(byte[] data) {
        byte[] payload = ByteUtil.payload(data);
        buffer.write(payload, 0, payload.length);
    }

    public String parse() {
        byte[] bytes = buffer.toByteArray();
        buffer.reset();
        List<Map<String, Object>> workouts = new ArrayList<>();
        // Records are 14 bytes long, so 30 buffered bytes give 2 records and the last 2 bytes are
        // ignored.
        for (int i = 0; i + 14 <= bytes.length; i += 14) {
            Map<String, Object> workout = new LinkedHashMap<>();
            // Each record starts with the mode byte, followed by the date at offsets 1 to 3 and
            // the time at offsets 4 to 5.
            workout.put("mode", bytes[i] & 0xff);
            workout.put("date", ByteUtil.toDate(bytes, i + 1));
            workout.put("time", ByteUtil.toTime(bytes, i + 4));
            workout.put("duration", ByteUtil.toInt(bytes, i + 6, 2));
            workout.put("steps", ByteUtil.toInt(bytes, i + 8, 2));
            workout.put("calories", ByteUtil.toInt(bytes, i + 10, 2));
            workout.put("distance", ByteUtil.toInt(bytes, i + 12, 2));
            workouts.add(workout);
        }
        return JsonTool.toJson(workouts);
    }
}
