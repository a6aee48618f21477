package com.minovex.adsdk;

import android.view.ViewGroup;

import com.minovex.adsdk.common.util.AdError;
import com.minovex.adsdk.common.util.LogUtil;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * A native unit needs the container that the app's layout is inflated into, so it is kept weakly,
 * as the banner and splash placements do.
 */
class PlacementAdUnitsNative extends PlacementAdUnits {
    private static String TAG = "ADSDK_PlacementAdUnitsNative";
    private WeakReference<ViewGroup> weakRefParent;

    public PlacementAdUnitsNative(AdConfig.PlacementInfo pi, List<AdUnit> adUnits) {
        super(pi, adUnits);
    }

    @Override
    protected ViewGroup getParent() {
        if (weakRefParent != null && weakRefParent.get() != null) {
            return weakRefParent.get();
        }
        return null;
    }

    @Override
    public void show(final ViewGroup parent) {
        if (adUnits == null || adUnits.isEmpty() || parent == null) {
            LogUtil.e(TAG, "try to show empty adGroups");
            if (placementListener != null) {
                placementListener.onError("", AdError.EmptyAdgoups);
            }
            return;
        }
        if (getParent() != parent)
            weakRefParent = new WeakReference<>(parent);
        innerShow();
    }
}
