/*
 * Wraps Firebase Analytics behind static methods that share one stored instance. init must run
 * once with a Context before anything is recorded; until then every logging method quietly does
 * nothing, because each one checks that instance for null. The event overloads put a single
 * string, int, float or long parameter, or a map of string parameters, into a Bundle, and pass
 * each key through getKey so that keys starting with a digit get a prefix.
 */
package com.cyrafen.util.firebase;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsUtil {

    private static FirebaseAnalytics mFirebaseAnalytics;

    /**
     * The flag is set before getInstance is called, so any later call to init only writes a log
     * line and keeps the first instance.
     */
    private static boolean initFinished = false;
    public static void init(Context context) {
        if (!initFinished) {
            initFinished = true;
            // Obtain the FirebaseAnalytics instance.
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        } else {
            Log.i("AnalyticsUtil","analytics init already!");
        }
    }

    /**
     * Records the event with no parameters by passing a null Bundle.
     */
    public static void logEvent(String eventName) {
        if (mFirebaseAnalytics != null) {
            mFirebaseAnalytics.logEvent(eventName, null);
        }
    }


    public static void logEvent(String eventName, String key, String value) {
        if (mFirebaseAnalytics != null) {
            Bundle bundle = new Bundle();
            bundle.putString(getKey(key), value);
            mFirebaseAnalytics.logEvent(eventName, bundle);
        }
    }

    public static void logEvent(String eventName, String key, int value) {
        if (mFirebaseAnalytics != null) {
            Bundle bundle = new Bundle();
            bundle.putInt(getKey(key), value);
            mFirebaseAnalytics.logEvent(eventName, bundle);
        }
    }

    public static void logEvent(String eventName, String key, float value) {
        if (mFirebaseAnalytics != null) {
            Bundle bundle = new Bundle();
            bundle.putFloat(getKey(key), value);
            mFirebaseAnalytics.logEvent(eventName, bundle);
        }
    }

    public static void logEvent(String eventName, String key, long value) {
        if (mFirebaseAnalytics != null) {
            Bundle bundle = new Bundle();
            bundle.putLong(getKey(key), value);
            mFirebaseAnalytics.logEvent(eventName, bundle);
        }
    }

    /**
     * A null map records nothing, while an empty map still records the event with an empty Bundle.
     */
    public static void logEvent(String eventName, HashMap<String,String> properties){
        if (mFirebaseAnalytics != null) {
            if (properties != null) {
                Bundle bundle = new Bundle();
                for(Map.Entry<String,String> entry : properties.entrySet()) {
                    bundle.putString(getKey(entry.getKey()), entry.getValue());
                }
                mFirebaseAnalytics.logEvent(eventName, bundle);
            }
        }
    }

    /**
     * Prefixes any key whose first character is a digit, so "7day" becomes "a_7day" while "day7"
     * stays unchanged; a null key throws NullPointerException from matches.
     */
    private static String getKey(String key) {
        if (key.matches("^\\d+?.*$")) {
            return "a_" + key;
        } else {
            return key;
        }
    }

    private static void setUserProperty(String key, String value){
        if (mFirebaseAnalytics != null) {
            mFirebaseAnalytics.setUserProperty(key, value);
        }
    }

    private static void setUserID(String value){
        if (mFirebaseAnalytics != null) {
            mFirebaseAnalytics.setUserId(value);
        }
    }
}
