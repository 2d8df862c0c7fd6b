/*
 * Collects the payloads of a blood pressure history that arrives over several packets into one
 * shared buffer, then turns them into a JSON list of records. The caller passes each frame to
 * addToArrays and asks isDataOver with the frame's sequence byte. Once the last packet has
 * arrived, the caller calls parseBPData, which also empties the buffer for the next transfer.
 */
package com.melsavia.blemidautumn.bluetooth.model;

import com.melsavia.blemidautumn.utils.ByteUtil;
import com.melsavia.blemidautumn.utils.JsonTool;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 0x8b blood pressure history over several packets: records of date, hour, minute, systolic, diastolic, heart rate.
 */
public class ZgBPDetailParse {
    private static ZgBPDetailParse instance;
    /**
     * Holds every payload appended since the last parse and belongs to the one shared instance, so
     * only one transfer can be in progress at a time.
     */
    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    public static synchronized ZgBPDetailParse getInstance() {
        if (instance == null) {
            instance = new ZgBPDetailParse();
        }
        return instance;
    }

    public boolean isDataOver(byte seq) {
        // True when the high bit of seq is set: 0x83 is the last packet, 0x03 is not.
        return ByteUtil.isLastPacket(seq);
    }

    public void addToArrays(byte[] data) {
        byte[] payload = ByteUtil.payload(data);
        buffer.write(payload, 0, payload.length);
    }

    public String parseBPData() {
        byte[] bytes = buffer.toByteArray();
        // The buffer is emptied before decoding, so the next transfer starts clean.
        buffer.reset();
        List<Map<String, Object>> records = new ArrayList<>();
        // Records are a fixed 8 bytes, so 20 buffered bytes give 2 records and the trailing 4
        // bytes are dropped.
        for (int i = 0; i + 8 <= bytes.length; i += 8) {
            Map<String, Object> record = new LinkedHashMap<>();
            record.put("date", ByteUtil.toDate(bytes, i));
            record.put("time", ByteUtil.toTime(bytes, i + 3));
            record.put("systolic", bytes[i + 5] & 0xff);
            record.put("diastolic", bytes[i + 6] & 0xff);
            record.put("heartRate", bytes[i + 7] & 0xff);
            records.add(record);
        }
        return JsonTool.toJson(records);
    }
}
