/*
 * Interstitial ad unit that loads and shows through the adapter's interstitial calls without
 * needing a parent view. Like banners, it is held back by the shared Platform.MOPUB load cap.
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

class AdUnitInterstitial extends AdUnit implements Serializable {
    static final String TAG = AdUnitInterstitial.class.getSimpleName();

    public AdUnitInterstitial() {
    }

    public AdUnitInterstitial(String placementId, String adUnitId, Platform platform, int priority, AdConfig adConfig) {
        super(placementId, adUnitId, platform, AdType.INTERSTITIAL, priority, adConfig);
    }


    /**
     * After the base pre-checks, a capped unit returns without loading once the shared count has
     * reached the server limit; otherwise it loads and counts the load. Adapter exceptions reach a
     * non-null listener as AdLoadFail.
     */
    @Override
    public void load(Activity activity, Adapter.IAdLoadListener listener, StatisticManager.IStatisticLoadListener statisticListener) {
        super.load(activity, listener, statisticListener);
        try {
            if (mopubControlLoadCounts()) {//mopub
                if (AdHelper.mopubHaveLoadedTimes >= AdHelper.mopubServerLoadTimes) {
                    return;
                }
            }

            if (getAdapter() != null) {
                getAdapter().loadInterstitialAd(getAdUnitId(), activity, listener);
                mopubLoadStatistic();
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, "AdUnitInterstitial load() exception = " + e.getMessage());
            if (listener != null) {
                listener.onError(getAdUnitId(), AdError.AdLoadFail.extra(e.getMessage()));
            }
        }
    }

    /**
     * parentView is not passed to the adapter. An adapter exception is logged and swallowed, so
     * the listener hears nothing on this path.
     */
    @Override
    public void show(ViewGroup parentView, Adapter.IAdShowListener listener) {
        super.show(parentView, listener);
        try {
            if (getAdapter() != null) {
                getAdapter().showInterstitialAd(getAdUnitId(), listener);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, "AdUnitInterstitial show() exception = " + e.getMessage());
        }

    }

}
