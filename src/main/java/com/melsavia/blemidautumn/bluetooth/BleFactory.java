/*
 * Keeps the chosen protocol family and the firmware information string in one private
 * SharedPreferences file, so both survive app restarts.
 */
package com.melsavia.blemidautumn.bluetooth;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The protocol family of the band in use: 1 Melsavia, 2 MTK, 3 ZG, 4 protobuf.
 */
public class BleFactory {
    private static final String PREFS = "melsavia_sdk";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static int readSdkType(Context context) {
        // Returns 1 when nothing has been saved yet, so a fresh install starts in the first
        // family.
        return prefs(context).getInt("sdk_type", 1);
    }

    public static void saveSdkType(Context context, int sdkType) {
        // apply() writes to disk asynchronously but updates the in-memory preferences at once, so
        // an immediate readSdkType sees the new value.
        prefs(context).edit().putInt("sdk_type", sdkType).apply();
    }

    public static void saveFirmwareInformation(Context context, String firmwareInformation) {
        prefs(context).edit().putString("firmware_information", firmwareInformation).apply();
    }
}
