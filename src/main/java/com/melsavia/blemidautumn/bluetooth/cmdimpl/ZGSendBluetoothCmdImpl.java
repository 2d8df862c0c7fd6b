package com.melsavia.blemidautumn.bluetooth.cmdimpl;

import com.melsavia.blemidautumn.bluetooth.model.ZGConnectionMode;
import com.melsavia.blemidautumn.utils.Util;

/**
 * Commands of ZG bands: command, key, packet number (high bit on the last), length, payload.
 * The band answers with the command's high bit set.
 */
public class ZGSendBluetoothCmdImpl {
    private static ZGSendBluetoothCmdImpl instance;

    public static synchronized ZGSendBluetoothCmdImpl getInstance() {
        if (instance == null) {
            instance = new ZGSendBluetoothCmdImpl();
        }
        return instance;
    }

    private static byte[] frame(int cmd, int key, byte... payload) {
        return Util.concat(new byte[]{(byte) cmd, (byte) key, (byte) 0x81, (byte) payload.length}, payload);
    }

    /**
     * Answered by 0x86 (ZGHardwareInfo).
     */
    public byte[] getFirmwareInformation() {
        return frame(0x06, 0);
    }

    /**
     * Answered by 0x81 with the connection mode.
     */
    public byte[] queryConnectMode() {
        return frame(0x01, 1);
    }

    /**
     * Pairs the band in Android mode, answered by 0x81.
     */
    public byte[] setConnectMode() {
        return frame(0x01, 2, (byte) ZGConnectionMode.Android.ordinal());
    }
}
