/*
 * Maps a config's network name to a constant by exact, case-sensitive match. A null or unknown
 * name gives INVALID, for which valid() returns false.
 */
package com.minovex.adsdk.common;

/**
 * Ad networks as the config's "adUnitPlatform" names them. Any other name maps to INVALID.
 */
public enum Platform {
    ADMOB("admob"),
    MOPUB("mopub"),
    FACEBOOK("facebook"),
    UNITY("unity"),
    APPLOVIN("applovin"),
    IRONSOURCE("ironsource"),
    BUAD("buad"),
    TIKTOK("tiktok"),
    GDTAD("gdtad"),
    VUNGLE("vungle"),
    SMAATO("smaato"),
    CRITEO("criteo"),
    CHARTBOOST("chartboost"),
    FYBER("fyber"),
    INMOBI("inmobi"),
    INVALID("invalid"),

    ;

    public final String name;

    Platform(String name) {
        this.name = name;
    }

    /**
     * A linear scan that skips INVALID, so "invalid" reaches INVALID only through the fallback.
     * For example, "admob" gives ADMOB, but "Admob" gives INVALID.
     */
    public static Platform fromStr(String name) {
        for (Platform platform : values()) {
            if (platform != INVALID && platform.name.equals(name)) {
                return platform;
            }
        }
        return INVALID;
    }

    public boolean valid() {
        return this != INVALID;
    }

    public String getName() {
        return name;
    }
}
