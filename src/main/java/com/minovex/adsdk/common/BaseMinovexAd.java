/*
 * Keeps process-wide release and online flags that callers set and read statically; the release
 * flag makes LogUtil drop its info, warning and two-argument error logs.
 */
package com.minovex.adsdk.common;

public class BaseMinovexAd {

    private static boolean isRelease;

    private static boolean isOnline;

    public static void setIsOnline(boolean isOnline) {
        BaseMinovexAd.isOnline = isOnline;
    }

    public static void setIsRelease(boolean isRelease) {
        BaseMinovexAd.isRelease = isRelease;
    }

    public static boolean isRelease() {

        return isRelease;
    }

    public static boolean isOnline() {
        return isOnline;
    }

    public static String getVersion() {
        return "3.0.15";
    }
}
