package com.minovex.adsdk.common;

/**
 * Ad formats as the config's "adType" names them. Any other name maps to INVALID.
 */
public enum AdType {
    SPLASH("splash"),
    BANNER("banner"),
    INTERSTITIAL("interstitial"),
    NATIVE("native"),
    REWARDED("rewarded"),
    INVALID("invalid"),

    ;

    public final String name;

    AdType(String name) {
        this.name = name;
    }

    public static AdType fromStr(String name) {
        for (AdType adType : values()) {
            if (adType != INVALID && adType.name.equals(name)) {
                return adType;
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
