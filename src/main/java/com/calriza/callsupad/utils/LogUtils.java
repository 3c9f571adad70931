/*
 * Thin wrapper over android.util.Log that substitutes a fixed app tag for a null or empty tag and
 * logs a null message as the text null.
 */
package com.calriza.callsupad.utils;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "callsupad";

    public static void d(String tag, String msg) {
        Log.d(tag == null || tag.isEmpty() ? TAG : tag, String.valueOf(msg));
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag == null || tag.isEmpty() ? TAG : tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        e(TAG, msg);
    }
}
