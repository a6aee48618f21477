/*
 * Banner ad unit. It loads through the adapter with a banner size looked up per placement, shows
 * into a required parent view, and can remove a banner that is already on screen. Loads count
 * against the shared Platform.MOPUB cap.
 */
package com.minovex.adsdk;

import android.app.Activity;
import android.view.ViewGroup;

import com.minovex.adsdk.common.AdType;
import com.minovex.adsdk.common.Adapter;
import com.minovex.adsdk.common.BannerSize;
import com.minovex.adsdk.common.Platform;
import com.minovex.adsdk.common.util.AdError;
import com.minovex.adsdk.common.util.LogUtil;

import java.io.Serializable;

class AdUnitBanner extends AdUnit implements Serializable {
    static final String TAG = AdUnitBanner.class.getSimpleName();

    public AdUnitBanner() {
    }

    public AdUnitBanner(String placementId, String adUnitId, Platform platform, int priority, AdConfig adConfig) {
        super(placementId, adUnitId, platform, AdType.BANNER, priority, adConfig);

    }

    /**
     * Runs the base pre-checks, then stops when the cap applies and the shared count has reached
     * the limit, for example 3 loaded against a limit of 3. Otherwise it asks the adapter to load
     * and counts the load. An adapter exception is logged and passed to a non-null listener as
     * AdLoadFail with its message.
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
                getAdapter().loadBannerAd(getAdUnitId(), activity, getBannerSize(), listener);
                mopubLoadStatistic();
            }
        } catch (Exception e) {
            // Adapter exceptions are logged and reported to the listener as a load failure.
            e.printStackTrace();
            LogUtil.e(TAG, "AdUnitBanner load() exception = " + e.getMessage());
            if (listener != null) {
                listener.onError(getAdUnitId(), AdError.AdLoadFail.extra(e.getMessage()));
            }
        }
    }

    /**
     * A null parent throws IllegalArgumentException before the try block, so the caller receives
     * it. Adapter exceptions during show are only logged, and the listener is not called.
     */
    @Override
    public void show(ViewGroup parentView, Adapter.IAdShowListener listener) {
        super.show(parentView, listener);
        if (parentView == null) {
            throw new IllegalArgumentException("need parent viewgroup when show banner ad");
        }
        try {
            if (getAdapter() != null) {
                getAdapter().showBannerAd(getAdUnitId(), parentView, listener);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, "AdUnitBanner show() exception = " + e.getMessage());
        }
    }

    public void destroyShowedBanner() {
        if (getAdapter() != null) {
            getAdapter().destroyShowedBanner(getAdUnitId());
        }
    }

    private BannerSize getBannerSize() {
        return AdHelper.getInstance().getBannerSize(getPlacementId());
    }


}
