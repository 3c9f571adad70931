package com.calriza.callsupad.utils;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.calriza.callsupad.App;

import java.util.Locale;
import java.util.UUID;

public class DeviceUtils {
    private static final String KEY_DEVICE_ID = "key_device_id";

    /**
     * ANDROID_ID, or a random id kept in SPUtils when the system gives none.
     */
    public static String getDeviceId() {
        String id = Settings.Secure.getString(App.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(id)) return id;
        id = SPUtils.getString(KEY_DEVICE_ID);
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString().replace("-", "");
            SPUtils.putString(KEY_DEVICE_ID, id);
        }
        return id;
    }

    /**
     * Upper-case ISO country of the SIM, else of the network, else of the default locale.
     */
    public static String getCountryIso(Context context) {
        String iso = null;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            iso = tm.getSimCountryIso();
            if (TextUtils.isEmpty(iso)) iso = tm.getNetworkCountryIso();
        }
        if (TextUtils.isEmpty(iso)) iso = Locale.getDefault().getCountry();
        return iso == null ? "" : iso.toUpperCase(Locale.US);
    }
}
