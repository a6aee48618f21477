/*
 * Writes debug-level messages through android.util.Log; the one-argument form uses the AdConfig
 * tag.
 */
package com.minovex.adsdk;

import android.util.Log;

public class ConfigLog {
    public static boolean isDebug;

    public static void log(String tag, String msg){
        Log.d(tag, msg);
    }

    public static void log(String msg){
        log("AdConfig", msg);
    }
}
