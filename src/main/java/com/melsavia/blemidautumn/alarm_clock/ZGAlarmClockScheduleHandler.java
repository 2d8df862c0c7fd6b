/*
 * Parses the band's alarm list answer into a JSON array with one object per alarm, reading the
 * payload in fixed 5 byte records after the leading result code.
 */
package com.melsavia.blemidautumn.alarm_clock;

import com.melsavia.blemidautumn.utils.ByteUtil;
import com.melsavia.blemidautumn.utils.JsonTool;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ZGAlarmClockScheduleHandler {

    /**
     * 0x84 key 0: result code, then the alarms, 5 bytes each: id, on, hour, minute, repeat days mask.
     */
    public static String parseAlarmClock(byte[] data) {
        byte[] payload = ByteUtil.payload(data);
        List<Map<String, Object>> alarms = new ArrayList<>();
        // Starting at 1 skips the result code, and the i + 5 <= length test drops a trailing
        // partial record. For example, a payload of 11 bytes gives two alarms (i = 1, 6), while
        // one of 10 bytes gives only one.
        for (int i = 1; i + 5 <= payload.length; i += 5) {
            Map<String, Object> alarm = new LinkedHashMap<>();
            alarm.put("id", payload[i] & 0xff);
            alarm.put("on", payload[i + 1] == 1);
            alarm.put("time", ByteUtil.toTime(payload, i + 2));
            alarm.put("repeat", payload[i + 4] & 0xff);
            alarms.add(alarm);
        }
        return JsonTool.toJson(alarms);
    }
}
