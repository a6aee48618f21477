/*
 * Wraps an ad object, cast to T when read, together with its ad type; the wrapper counts as
 * loading until setAd stores a non-null object.
 */
package com.minovex.adsdk.common;

public abstract class BaseAd<T> {

    AdType adType;

    Object ad;

    long createTime;

    /**
     * 60 minutes
     */
    static long adTimeoutMs = 60 * 60 * 1000;

    public BaseAd(AdType adType) {
        this.adType = adType;
        createTime = System.currentTimeMillis();
    }

    public boolean isLoading() {
        return ad == null;
    }

    public boolean isValid() {
        return ad != null && !isExpired();
    }

    /**
     * Age is counted from construction, not from setAd, so an ad that loads late gets less valid
     * time before the 3,600,000 ms limit.
     */
    public boolean isExpired() {
        return System.currentTimeMillis() - createTime > adTimeoutMs;
    }

    public void setAd(Object ad) {
        this.ad = ad;
    }

    public abstract void destroy();

    public T getAd() {
        return (T)ad;
    }

    public AdType getAdType() {
        return adType;
    }
}
