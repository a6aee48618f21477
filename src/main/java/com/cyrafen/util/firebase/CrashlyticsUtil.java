/*
 * Forwards crash-report data to the FirebaseCrashlytics singleton. The typed setCustomKey
 * overloads turn each value into a string with the wrapper type's toString, so 1.5f is stored as
 * "1.5" and true as "true". Those overloads need a CrashlyticsUtil object, while the String
 * overload, recordException, log and setUserId are static. testNativeCrash throws an unchecked
 * exception on the calling thread to produce a crash for reporting.
 */
package com.cyrafen.util.firebase;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class CrashlyticsUtil {

    public static void testNativeCrash() {
        throw new RuntimeException("this is a test, java native crash");
    }

    public void setCustomKey(String key, boolean value) {
        FirebaseCrashlytics.getInstance().setCustomKey(key, Boolean.toString(value));
    }

    public void setCustomKey(String key, double value) {
        FirebaseCrashlytics.getInstance().setCustomKey(key, Double.toString(value));
    }

    public void setCustomKey(String key, float value) {
        FirebaseCrashlytics.getInstance().setCustomKey(key, Float.toString(value));
    }

    public void setCustomKey(String key, int value) {
        FirebaseCrashlytics.getInstance().setCustomKey(key, Integer.toString(value));
    }

    public void setCustomKey(String key, long value) {
        FirebaseCrashlytics.getInstance().setCustomKey(key, Long.toString(value));
    }

    public static void setCustomKey(String key, String value) {
        FirebaseCrashlytics.getInstance().setCustomKey(key, value);
    }

    public static void recordException(Exception e) {
        FirebaseCrashlytics.getInstance().recordException(e);
    }

    public static void log(String value) {
        FirebaseCrashlytics.getInstance().log(value);
    }

    public static void setUserId(String value) {
        FirebaseCrashlytics.getInstance().setUserId(value);
    }
}
