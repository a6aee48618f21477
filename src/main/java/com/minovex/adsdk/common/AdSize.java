package com.minovex.adsdk.common;

public enum AdSize {
    FULL_SCREEN,

    ;

    /**
     * Splash units fill the screen unless the app sets another size.
     */
    public static AdSize getDefaultAdSize() {
        return FULL_SCREEN;
    }
}
