/*
 * Splash ad unit that loads with an AdSize looked up per placement and shows into the given parent
 * view. It is not subject to the Platform.MOPUB load cap.
 */
package com.minovex.adsdk;

import android.app.Activity;
import android.view.ViewGroup;

import com.minovex.adsdk.common.AdSize;
import com.minovex.adsdk.common.AdType;
import com.minovex.adsdk.common.Adapter;
import com.minovex.adsdk.common.Platform;
import com.minovex.adsdk.common.util.AdError;
import com.minovex.adsdk.common.util.LogUtil;

import java.io.Serializable;

class AdUnitSplash extends AdUnit implements Serializable {
    static final String TAG = AdUnitSplash.class.getSimpleName();

    public AdUnitSplash() {
    }

    public AdUnitSplash(String placementId, String adUnitId, Platform platform, int priority, AdConfig adConfig) {
        super(placementId, adUnitId, platform, AdType.SPLASH, priority, adConfig);
    }


    /**
     * Runs the base pre-checks, then has the adapter load with the placement's size. An adapter
     * exception reaches a non-null listener as AdLoadFail.
     */
    @Override
    public void load(Activity activity, Adapter.IAdLoadListener listener, StatisticManager.IStatisticLoadListener statisticListener) {
        super.load(activity, listener, statisticListener);
        try {
            if (getAdapter() != null) {
                getAdapter().loadSplashAd(getAdUnitId(), activity, getAdSize(), listener);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, "AdUnitSplash load() exception = " + e.getMessage());
            if (listener != null) {
                listener.onError(getAdUnitId(), AdError.AdLoadFail.extra(e.getMessage()));
            }
        }
    }

    /**
     * parentView goes to the adapter without a null check. Show exceptions are logged and
     * swallowed.
     */
    @Override
    public void show(ViewGroup parentView, Adapter.IAdShowListener listener) {
        super.show(parentView, listener);
        try {
            if (getAdapter() != null) {
                getAdapter().showSplashAd(getAdUnitId(), parentView, listener);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, "AdUnitSplash show() exception = " + e.getMessage());
        }

    }


    /**
     * The size comes from AdHelper keyed by placement, so every splash unit on one placement loads
     * with the same size.
     */
    private AdSize getAdSize() {
        return AdHelper.getInstance().getAdSize(getPlacementId());
    }

}
