/*
 * Manages a splash ad placement: show() remembers the container weakly and displays an ad through
 * the inherited innerShow(), and onSuccess() shows a newly loaded ad into that container. Unlike
 * banners, there is no refresh.
 */
package com.minovex.adsdk;

import android.view.ViewGroup;

import com.minovex.adsdk.common.util.AdError;
import com.minovex.adsdk.common.util.LogUtil;

import java.lang.ref.WeakReference;
import java.util.List;

class PlacementAdUnitsSplash extends PlacementAdUnits {
    private static String TAG = "ADSDK_PlacementAdUnitsSplash";
    private WeakReference<ViewGroup> weakRefParent;

    public PlacementAdUnitsSplash(AdConfig.PlacementInfo pi, List<AdUnit> adUnits) {
        super(pi, adUnits);
    }

    @Override
    protected ViewGroup getParent() {
        LogUtil.e(TAG,"getParent()");
        if (weakRefParent != null && weakRefParent.get() != null) {
            return weakRefParent.get();
        }
        return null;
    }

    @Override
    public void onSuccess(String adUnitId) {
        super.onSuccess(adUnitId);
        // An ad is only shown into an empty container. For example, a container already holding
        // one splash view is left as it is.
        if (getParent() != null && getParent().getChildCount() == 0) {
            show(getParent());
        }
    }

    @Override
    public void show(final ViewGroup parent) {
        LogUtil.e(TAG, "show() parent = " + parent);
        // A null parent is not an error here. The previously remembered container stays in use.
        if (adUnits == null || adUnits.isEmpty()) {
            LogUtil.e(TAG, "try to show empty adGroups");
            if (placementListener != null) {
                placementListener.onError("", AdError.EmptyAdgoups);
            }
            return;
        }
        // The container is only replaced when a different non-null one is passed.
        if(parent != null && getParent() != parent)
            weakRefParent = new WeakReference<>(parent);
        innerShow();
    }
}
