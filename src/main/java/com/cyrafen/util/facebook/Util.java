/*
 * Logs app events through one lazily created AppEventsLogger shared by every overload. The map
 * overloads copy the string pairs into a Bundle, and fall back to the plain overloads when the map
 * is null or empty.
 */
package com.cyrafen.util.facebook;

import android.content.Context;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;

import java.util.HashMap;
import java.util.Map;

public class Util {
    private static AppEventsLogger logger;

    /**
     * The logger is built from the first context passed in; contexts in later calls are ignored.
     */
    private static void initLogger(Context context) {
        if (logger == null)
            logger = AppEventsLogger.newLogger(context);
    }

    public static void logEvent(Context context, String eventName) {
        initLogger(context);
        // Skips logging if the logger could not be created.
        if (logger == null) return;
        logger.logEvent(eventName);
    }

    public static void logEvent(Context context, String eventName, double valueToSum) {
        initLogger(context);
        if (logger == null) return;
        logger.logEvent(eventName, valueToSum);
    }

    public static void logEvent(Context context, String eventName, HashMap<String, String> map) {
        initLogger(context);
        if (logger == null) return;
        // For example, {level=3} becomes a Bundle with level set to "3"; a null or empty map logs
        // the bare event instead.
        if (map != null && map.size() > 0) {
            Bundle b = new Bundle();
            for (Map.Entry<String, String> entry : map.entrySet())
                b.putString(entry.getKey(), entry.getValue());
            logger.logEvent(eventName, b);
        } else
            logEvent(context, eventName);
    }

    public static void logEvent(Context context, String eventName, double valueToSum, HashMap<String, String> map) {
        initLogger(context);
        if (logger == null) return;
        // Same fallback as above, keeping valueToSum.
        if (map != null && map.size() > 0) {
            Bundle b = new Bundle();
            for (Map.Entry<String, String> entry : map.entrySet())
                b.putString(entry.getKey(), entry.getValue());
            // valueToSum is sent together with the parameter Bundle.
            logger.logEvent(eventName, valueToSum, b);
        } else
            logEvent(context, eventName, valueToSum);
    }
}
