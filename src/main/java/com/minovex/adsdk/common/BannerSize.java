/*
 * Lists the three banner height choices, with HEIGHT_SMALL as the default.
 */
package com.minovex.adsdk.common;

public enum BannerSize {
    HEIGHT_SMALL,
    HEIGHT_MEDIUM,
    HEIGHT_LARGE,

    ;

    public static BannerSize getDefault() {
        return HEIGHT_SMALL;
    }
}
