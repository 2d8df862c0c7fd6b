/*
 * Builds the byte payloads sent to the band for alarms, schedules and heart-rate sync, and turns
 * received alarm and schedule frames into JSON strings. Text is appended after a one-byte length
 * counted in UTF-8 bytes, not characters. The parsers read their payload from offset 4.
 */
package com.melsavia.blemidautumn.alarm_clock;

import com.melsavia.blemidautumn.utils.ByteUtil;
import com.melsavia.blemidautumn.utils.JsonTool;
import com.melsavia.blemidautumn.utils.Util;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Payloads of alarms (id, on, hour, minute, repeat days mask, text length, text) and schedules
 * (operation 0 add, 1 clear all, 2 delete; date, hour, minute, text length, text).
 */
public class MelsaviaAlarmClockScheduleHandler {

    private static byte[] withText(byte[] head, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        return Util.concat(Util.concat(head, new byte[]{(byte) bytes.length}), bytes);
    }

    private static String text(byte[] data, int lengthAt) {
        // The length is clamped to the bytes actually present: with 12 bytes and a length byte of
        // 10 at offset 9, only 2 bytes are decoded.
        int length = Math.min(data[lengthAt] & 0xff, data.length - lengthAt - 1);
        return new String(data, lengthAt + 1, Math.max(length, 0), StandardCharsets.UTF_8);
    }

    public static byte[] writeAlarm(int id, int hour, int minute, int repeat, String text) {
        // The 1 after the id enables the alarm; parseAlarmClock reads it back at offset 5.
        return withText(new byte[]{(byte) id, 1, (byte) hour, (byte) minute, (byte) repeat}, text);
    }

    public static byte[] readAlarm(int id) {
        return new byte[]{(byte) id};
    }

    public static byte[] setSchedule(int year, int month, int day, int hour, int minute, String text) {
        // The leading 0 is the add operation. The year is sent as an offset from 2000, and month
        // and day are zero-based.
        return withText(new byte[]{0, ByteUtil.int2byte(year - 2000), ByteUtil.int2byte(month - 1),
                ByteUtil.int2byte(day - 1), ByteUtil.int2byte(hour), ByteUtil.int2byte(minute)}, text);
    }

    public static byte[] readScheduleInfo() {
        return new byte[]{0};
    }

    public static byte[] syncHeartRateHourData(int value) {
        // Only the low 8 bits of value are sent.
        return new byte[]{(byte) value};
    }

    public static byte[] syncHeartRateSegmentData(int value) {
        return new byte[]{(byte) value};
    }

    /**
     * 0x15: one alarm as writeAlarm writes it.
     */
    public static String parseAlarmClock(byte[] data) {
        Map<String, Object> alarm = new LinkedHashMap<>();
        // Layout from offset 4: id, the on flag, hour and minute read by ByteUtil.toTime at 6, the
        // repeat mask at 8, and the text length at 9.
        alarm.put("id", data[4] & 0xff);
        alarm.put("on", data[5] == 1);
        alarm.put("time", ByteUtil.toTime(data, 6));
        alarm.put("repeat", data[8] & 0xff);
        alarm.put("text", data.length > 9 ? text(data, 9) : "");
        return JsonTool.toJson(alarm);
    }

    /**
     * 0x1d: the operation and its result (0 = ok).
     */
    public static String parseSetScheduleResponse(byte[] data) {
        Map<String, Object> response = new LinkedHashMap<>();
        response.put("operation", data[4] & 0xff);
        // A result byte of 0 means success; any other value means failure.
        response.put("success", data[5] == 0);
        return JsonTool.toJson(response);
    }

    /**
     * 0x1e: one schedule as setSchedule writes it, without the operation.
     */
    public static String parseSchedule(byte[] data) {
        Map<String, Object> schedule = new LinkedHashMap<>();
        // The date sits at 4 to 6 and the time at 7, with the text length at 9, since the
        // operation byte is not echoed.
        schedule.put("date", ByteUtil.toDate(data, 4));
        schedule.put("time", ByteUtil.toTime(data, 7));
        schedule.put("text", data.length > 9 ? text(data, 9) : "");
        return JsonTool.toJson(schedule);
    }
}
