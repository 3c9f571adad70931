/*
 * Stores the chosen locale as a language tag in SPUtils and applies it to the given context's
 * resources. Later reads parse that tag back, falling back to the JVM default locale when nothing
 * is stored.
 */
package com.calriza.callsupad.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import java.util.Locale;

/**
 * The app's language: the one chosen last, else the system's.
 */
public class LanguageUtils {
    private static final String KEY_APP_LANGUAGE = "key_app_language";

    public static void changeAppLanguage(Context context, Locale locale) {
        if (locale == null) return;
        // The tag is saved first, so getCurrentLocale reflects the choice even in contexts whose
        // resources were not updated here.
        SPUtils.putString(KEY_APP_LANGUAGE, locale.toLanguageTag());
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    public static Locale getCurrentLocale() {
        String tag = SPUtils.getString(KEY_APP_LANGUAGE);
        return TextUtils.isEmpty(tag) ? Locale.getDefault() : Locale.forLanguageTag(tag);
    }

    /**
     * For example "en" or "zh_CN".
     */
    public static String getCurrentLocaleStr() {
        Locale locale = getCurrentLocale();
        String country = locale.getCountry();
        // The country is appended with an underscore only when present, so Locale.CHINA gives
        // zh_CN and Locale.ENGLISH gives en.
        return TextUtils.isEmpty(country) ? locale.getLanguage() : locale.getLanguage() + "_" + country;
    }
}
