/*
 * Native ad unit that loads through the adapter with no load cap. It shows into a parent view
 * using a layout resource that AdHelper picks for the placement and platform name.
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

class AdUnitNative extends AdUnit implements Serializable {
    static final String TAG = AdUnitNative.class.getSimpleName();

    public AdUnitNative() {
    }

    public AdUnitNative(String placementId, String adUnitId, Platform platform, int priority, AdConfig adConfig) {
        super(placementId, adUnitId, platform, AdType.NATIVE, priority, adConfig);
    }


    /**
     * Runs the base pre-checks, then asks the adapter to load. An adapter exception is reported to
     * a non-null listener as AdLoadFail.
     */
    @Override
    public void load(Activity activity, Adapter.IAdLoadListener listener, StatisticManager.IStatisticLoadListener statisticListener) {
        super.load(activity, listener, statisticListener);
        try {
            if (getAdapter() != null) {
                getAdapter().loadNativeAd(getAdUnitId(), activity, listener);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, "AdUnitNative load() exception = " + e.getMessage());
            if (listener != null) {
                listener.onError(getAdUnitId(), AdError.AdLoadFail.extra(e.getMessage()));
            }
        }
    }

    /**
     * A null parent throws IllegalArgumentException to the caller; adapter exceptions in show are
     * only logged.
     */
    @Override
    public void show(ViewGroup parentView, Adapter.IAdShowListener listener) {
        super.show(parentView, listener);
        if (parentView == null) {
            throw new IllegalArgumentException("need parent viewgroup when show banner ad");
        }

        try {
            if (getAdapter() != null) {
                getAdapter().showNativeAd(getAdUnitId(), parentView, getLayoutResId(), listener);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, "AdUnitNative show() exception = " + e.getMessage());
        }

    }


    /**
     * The layout is keyed by placement and by platform name, so one placement can use a different
     * layout for each network.
     */
    private int getLayoutResId() {

        return AdHelper.getInstance().getLayoutResId(getPlacementId(), getPlatform().getName());
    }


}
