/*
 * Rewarded video unit that hands loads and shows for its adUnitId to the adapter's
 * loadRewardedVideoAd and showRewardedVideoAd, without needing a parent view.
 */
package com.minovex.adsdk;

import android.app.Activity;
import android.view.ViewGroup;

import com.minovex.adsdk.common.AdType;
import com.minovex.adsdk.common.Adapter;
import com.minovex.adsdk.common.Platform;
import com.minovex.adsdk.common.util.AdError;
import com.minovex.adsdk.common.util.LogUtil;

import java.io.Serializable;

/**
 * Rewarded video unit, not subject to the MoPub load cap. An adapter exception in load is reported
 * to the listener as AdLoadFail; one in show is logged and swallowed.
 */
class AdUnitRewared extends AdUnit implements Serializable {
    static final String TAG = AdUnitRewared.class.getSimpleName();

    public AdUnitRewared() {
    }

    /**
     * The type is fixed to REWARDED. The base constructor throws IllegalArgumentException for an
     * empty adUnitId or a null or invalid platform.
     */
    public AdUnitRewared(String placementId, String adUnitId, Platform platform, int priority, AdConfig adConfig) {
        super(placementId, adUnitId, platform, AdType.REWARDED, priority, adConfig);
    }


    /**
     * The base pre-checks run first, including the statistic hook. Nothing is requested here
     * unless an adapter resolves for the platform.
     */
    @Override
    public void load(Activity activity, Adapter.IAdLoadListener listener, StatisticManager.IStatisticLoadListener statisticListener) {
        super.load(activity, listener, statisticListener);
        try {
            if (getAdapter() != null) {
                getAdapter().loadRewardedVideoAd(getAdUnitId(), activity, listener);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, "AdUnitRewared load() exception = " + e.getMessage());
            if (listener != null) {
                listener.onError(getAdUnitId(), AdError.AdLoadFail.extra(e.getMessage()));
            }
        }
    }

    /**
     * parentView goes only to the base show; the adapter show call takes just the id and the
     * listener.
     */
    @Override
    public void show(ViewGroup parentView, Adapter.IAdShowListener listener) {
        super.show(parentView, listener);
        try {
            if (getAdapter() != null) {
                getAdapter().showRewardedVideoAd(getAdUnitId(), listener);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, "AdUnitRewared show() exception = " + e.getMessage());
        }

    }

}
