/*
 * Provides one shared parser with two entry points for the same command, and the caller picks
 * which one to call. parseWelcome decodes the payload as UTF-8 text, while parseBlood turns bytes
 * 4 to 6 into a JSON object.
 */
package com.melsavia.blemidautumn.bluetooth.model;

import com.melsavia.blemidautumn.utils.ByteUtil;
import com.melsavia.blemidautumn.utils.JsonTool;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 0x8d packet 1: the band's welcome text; else a blood pressure measurement: systolic, diastolic, heart rate.
 */
public class WelcomeBloodParse {
    private static WelcomeBloodParse instance;

    public static synchronized WelcomeBloodParse getInstance() {
        if (instance == null) {
            instance = new WelcomeBloodParse();
        }
        return instance;
    }

    public String parseWelcome(byte[] data) {
        // trim also strips NUL padding, since it removes every char up to U+0020 from both ends.
        return new String(ByteUtil.payload(data), StandardCharsets.UTF_8).trim();
    }

    public String parseBlood(byte[] data) {
        // A LinkedHashMap keeps systolic, diastolic and heartRate in insertion order for
        // serialization.
        Map<String, Object> blood = new LinkedHashMap<>();
        blood.put("systolic", data[4] & 0xff);
        blood.put("diastolic", data[5] & 0xff);
        blood.put("heartRate", data[6] & 0xff);
        return JsonTool.toJson(blood);
    }
}
