package com.melsavia.blemidautumn.bluetooth.model;

import com.melsavia.blemidautumn.utils.JsonTool;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Answers of the ZG AGPS transfer (0x0e start/write, 0x8e check): result code in data[4],
 * the packet number in data[1] for writes, the state in data[5] for checks.
 */
public class ZgAgpsParse {
    private static ZgAgpsParse instance;

    public static synchronized ZgAgpsParse getInstance() {
        if (instance == null) {
            instance = new ZgAgpsParse();
        }
        return instance;
    }

    private static String result(String step, int packet, byte[] data, boolean withState) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("step", step);
        if (packet >= 0) {
            result.put("packet", packet);
        }
        result.put("code", data[4] & 0xff);
        if (withState && data.length > 5) {
            result.put("state", data[5] & 0xff);
        }
        return JsonTool.toJson(result);
    }

    public String parseStart(byte[] data) {
        return result("start", -1, data, false);
    }

    public String parseWrite(byte[] data) {
        return result("write", data[1] & 0xff, data, false);
    }

    public String parseCheck(byte[] data) {
        return result("check", -1, data, true);
    }

    public String parseCheckStatue(byte[] data) {
        return result("checkStatus", -1, data, true);
    }
}
