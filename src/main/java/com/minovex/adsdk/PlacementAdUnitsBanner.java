/*
 * Manages one banner ad placement: show() remembers the container through a weak reference, calls
 * the inherited innerShow() and starts a repeating refresh on a main-thread handler. Each refresh
 * shows again, reschedules itself and reloads, for as long as shouldRefresh is true and the
 * container is still alive. onSuccess() fills an empty container with a newly loaded ad, and a
 * click empties the container so the next load can fill it. close() stops the refresh, hides the
 * container without removing its views and destroys MoPub banner units, and a later show() on the
 * same container restores it.
 */
package com.minovex.adsdk;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.minovex.adsdk.common.AdType;
import com.minovex.adsdk.common.Platform;
import com.minovex.adsdk.common.util.AdError;
import com.minovex.adsdk.common.util.LogUtil;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 管理一个banner广告位的广告。<br><br>
 * <p>
 * 支持auto refresh
 */
class PlacementAdUnitsBanner extends PlacementAdUnits {
    private static String TAG = "ADSDK_PlacementAdUnitsBanner";
    private AdUnitBanner showingBanner;
    /**
     * Static, so every banner placement posts to one handler, but removeCallbacks takes this
     * instance's runnable and so only cancels this placement's pending refresh.
     */
    private static Handler refreshHandler = new Handler(Looper.getMainLooper());

    /**
     * Held weakly so that a destroyed activity's container can be collected; getParent() then
     * returns null and refreshing stops.
     */
    private WeakReference<ViewGroup> weakRefParent;

    // 为 false 时停止 auto refresh
    private boolean shouldRefresh = true;
    /**
     * With a network it shows, reschedules and then loads from the current activity. Without one
     * it only reschedules, so it tries again after the next interval. Nothing is loaded when the
     * SDK has no activity.
     */
    private Runnable refreshRunable = new Runnable() {
        @Override
        public void run() {
            // banner 可能已被 close，或广告位类型不对，这些情况下不刷新
            if (adType != AdType.BANNER) {
                return;
            }
            // close() sets this flag to false, so a refresh that was already posted ends here.
            if (!shouldRefresh) {
                return;
            }
            // 没有父 view 时不自动刷新
            if (getParent() == null) {
                return;
            }
            LogUtil.i(TAG, "auto refresh:" + placementId);
            // 有网的话，刷新并重新 load。没网的话，等下次再刷新
            if (AdHelper.isNetWorkConnected()) {
                innerShow();
                refreshBanner();
                if (AdHelper.getInstance().getActivity() != null) {
                    load(AdHelper.getInstance().getActivity());
                }
            } else {
                refreshBanner();
            }
        }
    };

    public PlacementAdUnitsBanner(AdConfig.PlacementInfo pi, List<AdUnit> adUnits) {
        super(pi, adUnits);
    }


    private void refreshBanner() {
        // Setting the flag first also turns refreshing back on after close().
        shouldRefresh = true;
        refreshHandler.removeCallbacks(refreshRunable);
        // The interval is configured in seconds and converted to milliseconds, for example 30
        // becomes 30000. Removing the pending post first keeps exactly one refresh queued per
        // placement.
        refreshHandler.postDelayed(refreshRunable, AdHelper.getInstance().getBannerRefreshSeconds() * 1000);
    }


    @Override
    protected ViewGroup getParent() {
        if (weakRefParent != null && weakRefParent.get() != null) {
            return weakRefParent.get();
        }
        return null;
    }

    @Override
    protected void willShow(AdUnit adUnit) {
        super.willShow(adUnit);
        // 如果有老的在展示，destroy
        destroyShowedBanner();
        showingBanner = (AdUnitBanner) adUnit;
    }


    /**
     * 如果有老的在展示，销毁它
     */
    public void destroyShowedBanner() {
        if (showingBanner != null) {
            showingBanner.destroyShowedBanner();
        }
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
        View singleBanner = parent.getChildAt(0);
        printChildLog(singleBanner);

        // Containers are compared by identity. This branch only handles a repeat show() into the
        // container already in use.
        if (adType == AdType.BANNER && parent == getParent()) {
            // Refresh is running, so the pending refresh will show the next ad anyway.
            if (shouldRefresh) {
                LogUtil.i(TAG, "banner is showing and will auto refresh, skip show");
                return;
            }
            // Refresh is off, which happens after close(). The hidden old view is made visible
            // again instead of showing a new ad.
            if (singleBanner != null) {
                LogUtil.i(TAG, "there is banner view, just visiable and wait refresh");
                parent.setVisibility(View.VISIBLE);
                if (showingBanner != null) {
                    // MoPub banners report their own show event. Other platforms get the callback
                    // here, and only if the child view is visible.
                    if (!mopubBanner(showingBanner)) {
                        if (singleBanner.getVisibility() == View.VISIBLE) {
                            // mopub 的 banner 不在这里回调 show
                            onADShow_callback(showingBanner);
                            LogUtil.i(TAG, "show() 子视图可见，手动回调show 给APP");
                        }
                    }
                }
                refreshBanner();
                return;
            }
        }
        // A null parent has already returned above. A new container replaces the remembered one.
        if(parent != null && getParent() != parent)
            weakRefParent = new WeakReference<>(parent);
        innerShow();
        refreshBanner();
    }

    private void printChildLog(View v) {
        if (v == null) {
            LogUtil.i(TAG, "show() 子视图 == null");
        }
        if (v != null) {
            if (v.getVisibility() == View.VISIBLE) {
                LogUtil.i(TAG, "show() 子视图 可见");
            } else {
                LogUtil.i(TAG, "show() 子视图   不可见");
            }
        }
    }

    @Override
    public void onADClick(String adUnitId) {
        super.onADClick(adUnitId);
        // click后移除自己
        if (isValid(false, false, placementId)) {
            LogUtil.i(TAG, "banner ad clicked, remove this banner and show next");
            if (getParent() != null)
                getParent().removeAllViews();
        }
    }

    @Override
    public void onADShow(String adUnitId) {
        // Only the statistic is recorded. The app listener is notified through
        // onADShow_callback().
        trueShowStatistic(adUnitId);
    }

    @Override
    protected void onADShow_callback(AdUnit adUnit) {
        if (adUnit == null) return;
        if (placementListener != null) {
            placementListener.onADShow(getPlatformNameByAdUnitId(adUnit.getAdUnitId()));
        }
    }

    @Override
    protected void trueshowStatisticForSpecialPlatfrom(AdUnit unit) {
        // Only AdMob and MoPub units are counted here.
        if (Platform.ADMOB == unit.getPlatform() || Platform.MOPUB == unit.getPlatform())
            trueShowStatistic(unit.getAdUnitId());
    }


    @Override
    public void onSuccess(String adUnitId) {
        super.onSuccess(adUnitId);
        if (adType == AdType.BANNER && shouldRefresh && getParent() != null) {
            // 如果之前已经在展示了，就不管了
            if (getParent().getChildAt(0) == null) {// 是否已经有banner在展示
                LogUtil.i(TAG, "ad loaded, auto show banner");
                innerShow();
            }
        }
    }

    @Override
    public void close() {
        super.close();

        shouldRefresh = false;
        // 让banner消失
        if (weakRefParent != null && weakRefParent.get() != null && adType == AdType.BANNER) {
            // The container is hidden but its views are kept, so show() can make it visible again.
            weakRefParent.get().setVisibility(View.INVISIBLE);
        }

        // 销毁 mopub banner，避免被隐藏之后仍旧有状态回调
        destroyMopubBanner();
    }

    /**
     * 销毁所有的mopub banner
     */
    private void destroyMopubBanner() {
        if (adUnits == null || adUnits.size() == 0) {
            return;
        }
        int adUnitsSize = adUnits.size();
        for (int i = 0; i < adUnitsSize; i++) {
            AdUnit adUnit = adUnits.get(i);
            if (mopubBanner(adUnit)) {
                adUnit.destroy();
            }
        }
    }

    /**
     * Returns false for a null unit.
     */
    private boolean mopubBanner(AdUnit adUnit) {
        return adUnit != null && adUnit.getPlatform() == Platform.MOPUB && adUnit.getAdType() == AdType.BANNER;
    }


}
