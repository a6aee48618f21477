/*
 * Forwards log calls to android.util.Log, but drops them when BaseMinovexAd reports a release
 * build.
 */
package com.minovex.adsdk.common.util;

import android.util.Log;

import com.minovex.adsdk.common.BaseMinovexAd;

public class LogUtil {

    public static void i(String tag, String msg) {
        if (BaseMinovexAd.isRelease()) {
            return;
        }
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        if (BaseMinovexAd.isRelease()) {
            return;
        }
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        if (BaseMinovexAd.isRelease()) {
            return;
        }
        Log.e(tag, msg);
    }

    /**
     * Unlike the other methods, this one skips the release check and always logs, together with
     * the throwable.
     */
    public static void e(String tag, String msg, Throwable e) {
        Log.e(tag, msg, e);
    }
}
