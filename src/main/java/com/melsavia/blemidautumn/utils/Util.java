package com.melsavia.blemidautumn.utils;

import java.nio.charset.StandardCharsets;

public class Util {

    public static byte[] concat(byte[] a, byte[] b) {
        byte[] result = new byte[a.length + b.length];
        System.arraycopy(a, 0, result, 0, a.length);
        System.arraycopy(b, 0, result, a.length, b.length);
        return result;
    }

    /**
     * @return the bytes in hex, separated by spaces when space is true
     */
    public static String bytesToString(byte[] bytes, boolean space) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            if (space && sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }

    /**
     * @return the local name (AD type 0x09, or 0x08 shortened) of an advertisement, "" if it has none
     */
    public static String isDevNameNULl(byte[] scanRecord) {
        for (int i = 0; i + 1 < scanRecord.length && scanRecord[i] != 0; i += (scanRecord[i] & 0xff) + 1) {
            int len = scanRecord[i] & 0xff;
            int type = scanRecord[i + 1] & 0xff;
            if ((type == 0x09 || type == 0x08) && i + 1 + len <= scanRecord.length) {
                return new String(scanRecord, i + 2, len - 1, StandardCharsets.UTF_8);
            }
        }
        return "";
    }
}
