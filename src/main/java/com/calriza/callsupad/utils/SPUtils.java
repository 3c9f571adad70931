/*
 * Reads and writes string, int and boolean values in one private preferences file, fetching it
 * through the application on each call. Writes use apply, so a read made right afterwards already
 * sees the new value while the disk write happens in the background.
 */
package com.calriza.callsupad.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.calriza.callsupad.App;

/**
 * The app's one SharedPreferences file.
 */
public class SPUtils {
    private static final String FILE_NAME = "callsupad_sp";

    private static SharedPreferences sp() {
        return App.getInstance().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void putString(String key, String value) {
        sp().edit().putString(key, value).apply();
    }

    public static String getString(String key) {
        // A missing key reads as an empty string here, not null.
        return getString(key, "");
    }

    public static String getString(String key, String def) {
        return sp().getString(key, def);
    }

    public static void putInt(String key, int value) {
        sp().edit().putInt(key, value).apply();
    }

    public static int getInt(String key, int def) {
        return sp().getInt(key, def);
    }

    public static void putBoolean(String key, boolean value) {
        sp().edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean def) {
        return sp().getBoolean(key, def);
    }

    public static boolean getBoolean(String key) {
        // A missing boolean reads as false.
        return getBoolean(key, false);
    }
}
