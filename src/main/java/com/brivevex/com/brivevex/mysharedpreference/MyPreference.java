/*
 * Wraps one private SharedPreferences file, "brivevex", behind static typed getters and setters.
 * init must run before any other method, because sp is null until then, and MyApplication.onCreate
 * makes that call. The setters use apply, which updates memory at once and writes to disk in the
 * background, so a get right after a set already sees the new value.
 */
package com.brivevex.com.brivevex.mysharedpreference;

import android.content.Context;
import android.content.SharedPreferences;

public class MyPreference {

    private static SharedPreferences sp;

    public static void init(Context context) {
        sp = context.getSharedPreferences("brivevex", Context.MODE_PRIVATE);
    }

    public static String getStringValue(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public static void setStringValue(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public static boolean getBooleanValue(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    public static void setBooleanValue(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    public static int getIntValue(String key, int defValue) {
        return sp.getInt(key, defValue);
    }

    public static void setIntValue(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }
}
