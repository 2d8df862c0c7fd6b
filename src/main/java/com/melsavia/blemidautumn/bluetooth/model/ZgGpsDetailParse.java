package com.melsavia.blemidautumn.bluetooth.model;

import com.melsavia.blemidautumn.utils.ByteUtil;
import com.melsavia.blemidautumn.utils.JsonTool;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 0x8c key = workout: its track over several packets, 10 bytes a point: latitude and longitude
 * (signed, 1e-6 degree, 4 bytes each), seconds from the start (2 bytes).
 */
public class ZgGpsDetailParse {
    private static ZgGpsDetailParse instance;
    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    public static synchronized ZgGpsDetailParse getInstance() {
        if (instance == null) {
            instance = new ZgGpsDetailParse();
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

    public String parse(byte[] data) {
        addList(data);
        return parseOver();
    }

    /**
     * The track received so far (the band ends with an empty packet when it has no more).
     */
    public String parseOver() {
        byte[] bytes = buffer.toByteArray();
        buffer.reset();
        List<Map<String, Object>> points = new ArrayList<>();
        for (int i = 0; i + 10 <= bytes.length; i += 10) {
            Map<String, Object> point = new LinkedHashMap<>();
            point.put("latitude", ByteUtil.toInt(bytes, i, 4) / 1e6);
            point.put("longitude", ByteUtil.toInt(bytes, i + 4, 4) / 1e6);
            point.put("second", ByteUtil.toInt(bytes, i + 8, 2));
            points.add(point);
        }
        return JsonTool.toJson(points);
    }
}
