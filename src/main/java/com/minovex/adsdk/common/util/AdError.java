package com.minovex.adsdk.common.util;

/**
 * Errors reported to load and show listeners. Callers compare them with ==, so extra() keeps its
 * detail on the constant itself and returns that same constant; the last detail set wins.
 */
public enum AdError {
    AdsdkInitFail(1, "adsdk init fail"),
    PlatformInitFail(2, "platform init fail"),
    EmptyAdgoups(3, "empty adgroups"),
    EmptyAdunits(4, "empty adunits"),
    NoValidAdunit(5, "no valid adunit"),
    AdgroupAllFail(6, "adgroup all fail"),
    AdIsLoading(7, "ad is loading"),
    Timeout(8, "timeout"),
    NoFill(9, "no fill"),
    NetwrokError(10, "network error"),
    AdLoadFail(11, "ad load fail"),
    AdShowFail(12, "ad show fail"),
    AdNotAvailable(13, "ad not available"),
    AdTypeMismatch(14, "ad type mismatch"),
    AdTypeNotSupport(15, "ad type not support"),
    InvalidAd(16, "invalid ad"),
    WeakRefActivityNull(17, "activity null"),
    JustError(18, "error"),
    Wtf(19, "wtf"),

    ;

    private final int code;
    private final String msg;
    private String extra;

    AdError(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public AdError extra(String extra) {
        this.extra = extra;
        return this;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return extra == null ? msg : msg + ": " + extra;
    }
}
