/*
 * A singleton over one private SharedPreferences file named after the package; getInstance returns
 * null until init has run.
 */
package com.jalteto.vue.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 存取，MyApplication 中初始化
 */
public class SpUtil {
    private static SpUtil instance;
    private final SharedPreferences sp;

    private SpUtil(Context context) {
        sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        // Keeps the application context rather than the caller's; calling init again replaces the
        // instance.
        instance = new SpUtil(context.getApplicationContext());
    }

    public static SpUtil getInstance() {
        return instance;
    }

    public String getStringValue(String key) {
        // A missing key reads as an empty string.
        return sp.getString(key, "");
    }

    public void setStringValue(String key, String value) {
        // apply saves the value to disk in the background; reads through the same preferences
        // object see the new value straight away.
        sp.edit().putString(key, value).apply();
    }
}
