/*
 * Gathers the payloads of a GPS workout list that arrives over several packets in a shared buffer
 * and decodes them as 16-byte records into a JSON list. parseGpsStatue handles a separate
 * one-frame state reply. Frames go to addList until isOver finds the high bit set in the sequence
 * byte. parse then adds the frame it is given, decodes everything buffered and clears the buffer.
 */
package com.melsavia.blemidautumn.bluetooth.model;

import com.melsavia.blemidautumn.utils.ByteUtil;
import com.melsavia.blemidautumn.utils.JsonTool;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 0x8c key 0: the GPS workouts over several packets, 16 bytes each: date, hour, minute, second,
 * duration (s) and distance (m), 4 bytes each, calories (kcal, 2 bytes). Key 0x5a: GPS state in data[4].
 */
public class ZgGpsTotalParse {
    private static ZgGpsTotalParse instance;
    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    public static synchronized ZgGpsTotalParse getInstance() {
        if (instance == null) {
            instance = new ZgGpsTotalParse();
        }
        return instance;
    }

    /**
     * Reads only data[4], so the frame must be at least 5 bytes long.
     */
    public String parseGpsStatue(byte[] data) {
        return JsonTool.toJson(Collections.singletonMap("status", data[4] & 0xff));
    }

    public boolean isOver(byte seq) {
        return ByteUtil.isLastPacket(seq);
    }

    public void addList(byte[] data) {
        byte[] payload = ByteUtil.payload(data);
        buffer.write(payload, 0, payload.length);
    }

    /**
     * The given frame is appended here, so the final frame must not also be passed to addList, or
     * its payload would be counted twice.
     */
    public String parse(byte[] data) {
        addList(data);
        byte[] bytes = buffer.toByteArray();
        buffer.reset();
        List<Map<String, Object>> workouts = new ArrayList<>();
        // A 40-byte buffer gives workouts at offsets 0 and 16, and the remaining 8 bytes are
        // ignored.
        for (int i = 0; i + 16 <= bytes.length; i += 16) {
            Map<String, Object> workout = new LinkedHashMap<>();
            workout.put("date", ByteUtil.toDate(bytes, i));
            workout.put("time", ByteUtil.toTime(bytes, i + 3) + String.format(":%02d", bytes[i + 5]));
            workout.put("duration", ByteUtil.toInt(bytes, i + 6, 4));
            workout.put("distance", ByteUtil.toInt(bytes, i + 10, 4));
            // Calories are read from 2 unsigned bytes, so they range from 0 to 65535.
            workout.put("calories", ByteUtil.toInt(bytes, i + 14, 2));
            workouts.add(workout);
        }
        return JsonTool.toJson(workouts);
    }
}
