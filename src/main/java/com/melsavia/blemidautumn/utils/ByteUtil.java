package com.melsavia.blemidautumn.utils;

import java.util.Arrays;
import java.util.Locale;

public class ByteUtil {

    public static byte int2byte(int value) {
        return (byte) (value & 0xff);
    }

    /**
     * @return value as len bytes, low byte first
     */
    public static byte[] intToByte(int value, int len) {
        byte[] bytes = new byte[len];
        for (int i = 0; i < len; i++) {
            bytes[i] = (byte) (value >> (8 * i));
        }
        return bytes;
    }

    /**
     * @return the unsigned value of bytes, low byte first
     */
    public static int bytesToInt(byte[] bytes) {
        int value = 0;
        for (int i = bytes.length - 1; i >= 0; i--) {
            value = value << 8 | bytes[i] & 0xff;
        }
        return value;
    }

    /**
     * Unsigned little endian value of len bytes of data from offset.
     */
    public static int toInt(byte[] data, int offset, int len) {
        int value = 0;
        for (int i = offset + len - 1; i >= offset; i--) {
            value = value << 8 | data[i] & 0xff;
        }
        return value;
    }

    /**
     * The payload of a frame: the data[3] bytes after the 4 byte header.
     */
    public static byte[] payload(byte[] data) {
        return Arrays.copyOfRange(data, 4, Math.min(data.length, 4 + (data[3] & 0xff)));
    }

    /**
     * ZG frames carry the packet number in data[2], the high bit set on the last packet.
     */
    public static boolean isLastPacket(byte seq) {
        return (seq & 0x80) != 0;
    }

    /**
     * The band's date yy (from 2000), month 0~11, day 0~30 at offset, as yyyy-MM-dd.
     */
    public static String toDate(byte[] data, int offset) {
        return String.format(Locale.US, "%04d-%02d-%02d", 2000 + (data[offset] & 0xff), (data[offset + 1] & 0xff) + 1, (data[offset + 2] & 0xff) + 1);
    }

    public static String toTime(byte[] data, int offset) {
        return String.format(Locale.US, "%02d:%02d", data[offset] & 0xff, data[offset + 1] & 0xff);
    }

    public static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }

    public static String bytesToString1(byte[] bytes) {
        return Util.bytesToString(bytes, true);
    }
}
