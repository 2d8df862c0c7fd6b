/*
 * Thin wrappers over Android's Log with a fixed tag, plus file, which also appends a timestamped
 * line to a text file.
 */
package com.melsavia.blemidautumn.library;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class KLog {
    private static final String TAG = "KLog";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(byte[] msg) {
        // The bytes are decoded as text in the platform default charset, not shown as hex.
        Log.e(TAG, new String(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    /**
     * Logs and appends the message to klog.txt in the app's temporary (cache) directory.
     */
    public static void file(String msg) {
        Log.i(TAG, msg);
        // Append mode keeps earlier lines, and nothing here trims the file; try-with-resources
        // closes the writer after each call.
        try (FileWriter writer = new FileWriter(new File(System.getProperty("java.io.tmpdir"), "klog.txt"), true)) {
            writer.write(System.currentTimeMillis() + " " + msg + "\n");
        } catch (IOException e) {
            // A write failure is only logged, so callers never see the exception.
            Log.e(TAG, "log file", e);
        }
    }
}
