package com.melsavia.blemidautumn.bluetooth.model;

import com.melsavia.blemidautumn.utils.JsonTool;

/**
 * A ZG frame: command (answers have the high bit set), key, and for answers the result code (0 = ok) in data[4].
 */
public class Result {
    private int cmd;
    private int key;
    private int result_code;

    public void initDataInfo(int from, byte[] data) {
        cmd = data[0] & 0x7f;
        key = data[1] & 0xff;
        result_code = data.length > 4 ? data[4] & 0xff : 0;
    }

    public int getResult_code() {
        return result_code;
    }

    @Override
    public String toString() {
        return JsonTool.toJson(this);
    }
}
