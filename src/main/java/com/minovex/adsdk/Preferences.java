/*
 * Static helpers over the context's default SharedPreferences. Writes go through a fresh editor
 * and commit() synchronously, and the boolean result is not returned to callers.
 */
package com.minovex.adsdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class Preferences {

    public static int getInt(Context context, String key, int defValue) {
        return getSharedPreferences(context).getInt(key, defValue);
    }

    public static void setInt(Context context, String key, int value) {
        getEditor(context).putInt(key, value).commit();
    }

    public static String getString(Context context, String key, String defValue) {
        return getSharedPreferences(context).getString(key, defValue);
    }

    public static void setString(Context context, String key, String value) {
        getEditor(context).putString(key, value).commit();
    }

    public static Object get(Context context, String key) {
        // Returns null when the key is absent. The value keeps whatever type it was stored with.
        return getSharedPreferences(context).getAll().get(key);
    }

    public static Map<String, ?> getAll(Context context) {
        return getSharedPreferences(context).getAll();
    }

    public static Set<String> getAllKeys(Context context) {
        // The keys are copied into a new set, so callers can change it without touching the map
        // that getAll() returns.
        return new HashSet<>(getAll(context).keySet());
    }

    public static boolean contains(Context context, String key) {
        return getSharedPreferences(context).contains(key);
    }

    public static void remove(Context context, String key) {
        getEditor(context).remove(key).commit();
    }

    private static SharedPreferences getSharedPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
    private static SharedPreferences.Editor getEditor(Context context) {
        return getSharedPreferences(context).edit();
    }
}
