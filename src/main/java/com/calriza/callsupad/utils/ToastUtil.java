package com.calriza.callsupad.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.calriza.callsupad.App;

public class ToastUtil {
    /**
     * Toast.makeText throws on a thread without a Looper. The fallback shows the toast from the
     * main looper, so the calling thread goes on at once.
     */
    public static void show(String text) {
        try {
            Toast.makeText(App.getInstance(), text, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(App.getInstance(), text, Toast.LENGTH_SHORT).show());
        }
    }

    public static void show(int textId) {
        show(App.getInstance().getResources().getString(textId));
    }

    /**
     * There is no fallback here, so this must run on a thread with a Looper.
     */
    public static void showLong(String text) {
        Toast.makeText(App.getInstance(), text, Toast.LENGTH_LONG).show();
    }
}
