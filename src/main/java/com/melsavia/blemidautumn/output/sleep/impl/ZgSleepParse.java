/*
 * Collects the packets of a night's sleep in the shared instance and returns JSON with the date,
 * each change of state, and the minutes spent awake, in light sleep and in deep sleep. Frames go
 * to addList, and parse decodes the buffer and empties it.
 */
package com.melsavia.blemidautumn.output.sleep.impl;

import com.melsavia.blemidautumn.utils.ByteUtil;
import com.melsavia.blemidautumn.utils.JsonTool;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 0x89 sub 3, a night's sleep over several packets: date, then the changes of state as hour, minute,
 * state (0 awake, 1 light, 2 deep); the last change ends the sleep.
 */
public class ZgSleepParse {
    private static ZgSleepParse instance;
    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    public static synchronized ZgSleepParse getInstance() {
        if (instance == null) {
            instance = new ZgSleepParse();
        }
        return instance;
    }

    public void addList(byte[] data) {
        byte[] payload = ByteUtil.payload(data);
        buffer.write(payload, 0, payload.length);
    }

    public String parse() {
        byte[] bytes = buffer.toByteArray();
        buffer.reset();
        // Indexed by state: 0 awake, 1 light, 2 deep.
        int[] minutes = new int[3];
        List<Map<String, Object>> segments = new ArrayList<>();
        for (int i = 3; i + 3 <= bytes.length; i += 3) {
            int state = bytes[i + 2] & 0xff;
            // A segment lasts until the next change, so the last change, which has no successor,
            // and any state above 2 add no minutes but are still listed in segments.
            if (i + 6 <= bytes.length && state < 3) {
                int from = (bytes[i] & 0xff) * 60 + (bytes[i + 1] & 0xff);
                int to = (bytes[i + 3] & 0xff) * 60 + (bytes[i + 4] & 0xff);
                // Adding a full day before taking the remainder handles sleep across midnight:
                // from 23:30 (1410) to 00:15 (15) gives (15 - 1410 + 1440) % 1440 = 45 minutes.
                minutes[state] += (to - from + 24 * 60) % (24 * 60);
            }
            Map<String, Object> segment = new LinkedHashMap<>();
            segment.put("time", ByteUtil.toTime(bytes, i));
            segment.put("state", state);
            segments.add(segment);
        }
        Map<String, Object> sleep = new LinkedHashMap<>();
        // With fewer than 3 bytes the date is null and there are no segments.
        sleep.put("date", bytes.length >= 3 ? ByteUtil.toDate(bytes, 0) : null);
        sleep.put("segments", segments);
        sleep.put("awakeMinutes", minutes[0]);
        sleep.put("lightMinutes", minutes[1]);
        sleep.put("deepMinutes", minutes[2]);
        return JsonTool.toJson(sleep);
    }
}
