/*
 * Turns objects into JSON through one shared Gson instance.
 */
package com.melsavia.blemidautumn.utils;

import com.google.gson.Gson;

public class JsonTool {
    private static final Gson GSON = new Gson();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }
}
