/*
 * Small static helpers: density conversions, drawable lookup by name, package and version queries
 * for the fixed package name "com.calriza.callsupad", an app-settings intent, a cache directory
 * choice, a click throttle and angle conversion. lastClickTime is the only shared state, and only
 * isFastDoubleClick reads or writes it.
 */
package com.calriza.callsupad.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.util.List;

public class Util {

    /**
     * Adding 0.5 before the int cast rounds to the nearest pixel. For example, 10dp at density
     * 2.75 gives 27.5 + 0.5 = 28.
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public static int sp2px(Context context, float spValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

    /**
     * "DO" is renamed "DODO" before the lowercase drawable lookup, so "DO" resolves to dodo. An
     * empty name, or a name with no matching drawable, gives 0.
     */
    public static int getResIdByName(String name, Context context) {
        if (!TextUtils.isEmpty(name)) {
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            if ("DO".equals(name))
                name = "DODO";
            return context.getResources().getIdentifier(name.toLowerCase(), "drawable", applicationInfo.packageName);
        }
        return 0;
    }

    public static boolean listIsEmpty(List<?> list) {
        if (list == null) {
            return true;
        }
        if (list.isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * Epoch seconds followed by a 6-digit random suffix from 100000 to 999999; random = 0.5 gives
     * 150000.
     */
    public static String getId() {
        double random = 9.0D * Math.random();
        String suffix = "" + (int) ((random + 1.0D) * 100000.0D);
        return System.currentTimeMillis() / 1000L + suffix;
    }

    /**
     * Opens the system app-details page for the fixed package. The package part is empty when
     * context is null.
     */
    public static void getAppDetailSettingIntent(Context context) {

        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", context != null ?
                    "com.calriza.callsupad" : "", null));
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", context != null ?
                    "com.calriza.callsupad" : "");
        }
        context.startActivity(intent);
    }

    public static String getVersionName(Context context) {
        PackageManager manager = context.getPackageManager();
        String name = null;
        try {
            PackageInfo info = manager.getPackageInfo("com.calriza.callsupad", 0);
            name = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return name;
    }


    /**
     * From Android P on, the long version code is read. Older releases use the int versionCode. A
     * lookup failure returns 0.
     */
    public static long getAppVersionCode(Context context) {
        long appVersionCode = 0;
        try {
            PackageInfo packageInfo = context.getApplicationContext()
                    .getPackageManager()
                    .getPackageInfo("com.calriza.callsupad", 0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
                appVersionCode = packageInfo.getLongVersionCode();
            }else{
                appVersionCode = packageInfo.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("", e.getMessage());
        }
        return appVersionCode;
    }

    public static synchronized String getPackageName(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo("com.calriza.callsupad", 0);
            return packageInfo.packageName;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getCountryZipCode(Context context) {
        return context.getResources().getConfiguration().locale.getCountry();
    }

    /**
     * Uses the external cache dir when storage is mounted or not removable, and the internal cache
     * dir otherwise. Any exception, such as a null external cache dir, returns "".
     */
    public static String getDiskCachePath(Context context){
        String sdDir = null;
        try{
            if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                    || !Environment.isExternalStorageRemovable()){
                sdDir = context.getExternalCacheDir().getPath();
            }else{
                sdDir = context.getCacheDir().getPath();
            }
        }catch (Exception  e){
            e.printStackTrace();
            LogUtils.d("", "获取路径失败");
            return "";
        }

        return sdDir;
    }

    public static int dp2px(Context context,float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    private static long lastClickTime;
    /**
     * A click within 1000 ms of the last accepted click returns true and leaves lastClickTime
     * unchanged. For clicks at 0, 600 and 1100 ms, the first is accepted, the second is rejected
     * and the third is accepted.
     */
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (0 < timeD && timeD < 1000) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    // 角度转弧度
    public static double changeRadian(double angle) {
        return angle*Math.PI/180.0;
    }

    // 弧度转角度
    public static double changeAngle(double arc) {
        return arc*180.0/Math.PI;
    }
}
