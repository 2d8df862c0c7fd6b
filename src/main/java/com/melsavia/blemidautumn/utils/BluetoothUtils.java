/*
 * Two checks: whether the system runs API 21 (Lollipop) or newer, and whether Bluetooth is
 * switched on.
 */
package com.melsavia.blemidautumn.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Build;

public class BluetoothUtils {

    public static boolean hasLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isEnabledBluetooth(Context context) {
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // A device with no Bluetooth adapter gives false instead of throwing.
        return adapter != null && adapter.isEnabled();
    }
}
