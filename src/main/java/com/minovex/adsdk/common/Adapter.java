/*
 * Defines the contract each network adapter fills: init, a canLoad gate, a load and a show per
 * format, per-unit validity and teardown, and its platform and version names. Results come back
 * through IAdLoadListener and IAdShowListener, keyed by the ad unit id.
 */
package com.minovex.adsdk.common;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.ViewGroup;

import com.minovex.adsdk.common.util.AdError;
import com.minovex.adsdk.common.util.LogUtil;

import java.util.Map;

/**
 * Base of the mediation adapters. The load and show calls here only log; each adapter calls them
 * through super and then does its own work. Splash is served by no adapter, so its calls answer
 * AdTypeNotSupport.
 */
public abstract class Adapter {
    private static String TAG = "ADSDK_Adapter";

    /**
     * In the base class only loadSplashAd calls this, and only with onError; the other load
     * methods only log.
     */
    public interface IAdLoadListener {
        void onSuccess(String adUnitId);

        void onError(String adUnitId, AdError error);
    }

    /**
     * An abstract class with empty bodies rather than an interface, so a caller overrides only the
     * events it needs.
     */
    public static abstract class IAdShowListener {
        public void onADShow(String adUnitId) {
        }

        public void onADClick(String adUnitId) {
        }

        public void onADClose(String adUnitId) {
        }

        public void onRewardedVideoCompleted(String adUnitId) {
        }

        public void onADTimeOut(String adUnitId) {
        }

        public void onError(String adUnitId, AdError error) {
        }
    }

    public void init(Application app, String appId, IInitListener listener, Map<String, Object> extras) {
        LogUtil.i(TAG, "init " + getPlatform() + ": " + appId);
    }

    /**
     * The base returns true for any unit id and never touches the listener; an override can return
     * false.
     */
    public boolean canLoad(String adUnitId, IAdLoadListener loadListener) {
        return true;
    }

    public void loadBannerAd(String adUnitId, Activity activity, BannerSize bannerSize, IAdLoadListener loadListener) {
        LogUtil.i(TAG, "loadBannerAd " + getPlatform() + ": " + adUnitId);
    }

    public void loadInterstitialAd(String adUnitId, Activity activity, IAdLoadListener loadListener) {
        LogUtil.i(TAG, "loadInterstitialAd " + getPlatform() + ": " + adUnitId);
    }

    public void loadRewardedVideoAd(String adUnitId, Activity activity, IAdLoadListener loadListener) {
        LogUtil.i(TAG, "loadRewardedVideoAd " + getPlatform() + ": " + adUnitId);
    }

    public void loadNativeAd(String adUnitId, Activity activity, IAdLoadListener loadListener) {
        LogUtil.i(TAG, "loadNativeAd " + getPlatform() + ": " + adUnitId);
    }

    /**
     * Reports AdTypeNotSupport at once on the caller's thread. With a null listener the failure is
     * only logged.
     */
    public void loadSplashAd(String adUnitId, Activity activity, AdSize adSize, IAdLoadListener loadListener) {
        LogUtil.e(TAG, "not support splash ad: " + getPlatform());
        if (loadListener != null) {
            // The shared enum constant is passed as is, so its getMsg includes whatever detail was
            // last set on it through extra.
            loadListener.onError(adUnitId, AdError.AdTypeNotSupport);
        }
    }

    public void showBannerAd(String adUnitId, ViewGroup container, IAdShowListener showListener) {
        LogUtil.i(TAG, "showBannerAd " + getPlatform() + ": " + adUnitId);
    }

    public void showInterstitialAd(String adUnitId, IAdShowListener showListener) {
        LogUtil.i(TAG, "showInterstitialAd " + getPlatform() + ": " + adUnitId);
    }

    public void showRewardedVideoAd(String adUnitId, IAdShowListener showListener) {
        LogUtil.i(TAG, "showRewardedVideoAd " + getPlatform() + ": " + adUnitId);
    }

    public void showNativeAd(String adUnitId, ViewGroup container, int layoutId, IAdShowListener showListener) {
        LogUtil.i(TAG, "showNativeAd " + getPlatform() + ": " + adUnitId);
    }

    public void showSplashAd(String adUnitId, ViewGroup container, IAdShowListener showListener) {
        LogUtil.e(TAG, "not support splash ad: " + getPlatform());
        if (showListener != null) {
            showListener.onError(adUnitId, AdError.AdTypeNotSupport);
        }
    }

    /**
     * The base keeps no ad state, so each subclass has to answer this for a unit id itself.
     */
    public abstract boolean isValid(String adUnitId);

    /**
     * These three are empty here, so an adapter with nothing to release need not override them.
     */
    public void destroyShowedBanner(String adUnitId) {
    }

    public void destroy(String adUnitId) {
    }

    public void reset() {
    }

    public abstract String getPlatform();

    public abstract String getSDKVersion();

    public abstract String getPlatformVersion();

    /**
     * True only on the thread that owns the main Looper. A thread with no Looper gets null from
     * myLooper, so this returns false.
     */
    protected boolean mainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
