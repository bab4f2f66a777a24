package com.welroria.factorymode;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * The stored test results, keyed by item name with "1" for pass and "0" for fail. They outlive the
 * process, so the menu can colour its buttons after a restart.
 */
public class SharedPreferencesUtils {
    private static final String PREF_NAME = "factorymode_results";
    private static SharedPreferences sPrefs;

    public static void init(Context context) {
        sPrefs = context.getApplicationContext().getSharedPreferences(PREF_NAME,
                Context.MODE_PRIVATE);
    }

    public static Map<String, ?> getAll(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getAll();
    }

    public static void putStringPrefValues(String key, String value) {
        sPrefs.edit().putString(key, value).apply();
    }

    public static void deletePrefAllValues() {
        sPrefs.edit().clear().apply();
    }
}
