/*
 * Base class for one ad unit on one ad network. It holds the unit's identity, priority, price and
 * retry settings, resolves the matching Adapter lazily through AdHelper, and leaves the actual
 * load and show calls to one subclass per AdType. getAdUnit validates its input, picks the
 * subclass and copies the platform's fail settings from AdHelper. Subclasses call load and show
 * here first: load runs the shared pre-checks and the statistic hook, and show does nothing. The
 * Platform.MOPUB load cap counters are static on AdHelper and shared by all units.
 */
package com.minovex.adsdk;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.minovex.adsdk.common.AdType;
import com.minovex.adsdk.common.Adapter;
import com.minovex.adsdk.common.Platform;
import com.minovex.adsdk.common.util.AdError;
import com.minovex.adsdk.common.util.LogUtil;

import java.io.Serializable;

abstract class AdUnit extends AdUnitStatistic implements Serializable {
    private static String TAG = "ADSDK_AdUnit";
    private String placementId; //广告所在placement代码
    private String adUnitId; //广告id
    private Adapter adapter; //不同平台，适配器不同
    private Platform platform; //平台
    private AdType adType; //广告类型
    private int priority; //广告优先级
    private double price;
    /**
     * Cached results of getAdUnitIdMd5 and getAdUnitIdNoPlatform; an empty value means the id has
     * not been computed yet.
     */
    private String adUnitIdMd5;
    private String adUnitIdNomd5Platform;
    /**
     * Set by getAdUnit from AdHelper per platform; this class only stores these values and never
     * updates them itself.
     */
    private int failCount;
    private long failWaitPeriod;
    private int haveFailCount;
    private long lastFailTime;
    private String customGroupName = "";
    private AdConfig mAdConfig;

    public double cpc;
    public double ecpm;

    public AdUnit() {
    }

    /**
     * Throws IllegalArgumentException for an empty adUnitId, a null type or platform, or a
     * platform whose valid() is false. adConfig may be null, in which case the Unity-specific id
     * forms fall back to the plain ones.
     */
    public AdUnit(String placementId, String adUnitId, Platform platform, AdType adType, int priority, AdConfig adConfig) throws IllegalArgumentException {
        if (TextUtils.isEmpty(adUnitId) || adType == null || platform == null) {
            throw new IllegalArgumentException("check params");
        }
        if (!platform.valid()) {
            throw new IllegalArgumentException("platform not valid");
        }
        this.placementId = placementId;
        this.adUnitId = adUnitId;
        this.platform = platform;
        this.adType = adType;
        this.priority = priority;
        this.mAdConfig = adConfig;
    }

    /**
     * Returns false when no adapter exists for the platform; otherwise the adapter decides for
     * this adUnitId.
     */
    public boolean isValid() {
        if (getAdapter() == null) {
            return false;
        }
        return adapter.isValid(adUnitId);
    }

    /**
     * A found adapter is cached. A null lookup is not cached, so each later call looks it up and
     * logs again.
     */
    public Adapter getAdapter() {
        if (adapter == null) {
            adapter = AdHelper.getInstance().getAdapterByPlatform(platform);
            if (adapter == null) {
                LogUtil.e(TAG, "adapter null");
            }
        }
        return adapter;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdType(AdType adType) {
        this.adType = adType;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public int getPriority() {
        return priority;
    }

    public Platform getPlatform() {
        return platform;
    }

    public int getFailCount() {
        return failCount;
    }

    public void setFailCount(int failCount) {
        this.failCount = failCount;
    }

    public long getFailWaitPeriod() {
        return failWaitPeriod;
    }

    public void setFailWaitPeriod(long failWaitPeriod) {
        this.failWaitPeriod = failWaitPeriod;
    }

    public int getHaveFailCount() {
        return haveFailCount;
    }

    public void setHaveFailCount(int haveFailCount) {
        this.haveFailCount = haveFailCount;
    }

    public long getLastFailTime() {
        return lastFailTime;
    }

    public void setLastFailTime(long lastFailTime) {
        this.lastFailTime = lastFailTime;
    }

    public String getCustomGroupName() {
        return customGroupName;
    }

    public void setCustomGroupName(String customGroupName) {
        this.customGroupName = customGroupName;
    }

    /**
     * Does nothing here; subclasses call it and then ask the adapter to show.
     */
    public void show(ViewGroup parentView, Adapter.IAdShowListener listener) {

    }

    /**
     * Reports PlatformInitFail with the platform name when no adapter exists. When the adapter's
     * canLoad refuses, it only logs. Otherwise it tells the optional statistic listener that a
     * real load is going out. It loads nothing itself.
     */
    public void load(Activity activity, Adapter.IAdLoadListener listener, StatisticManager.IStatisticLoadListener statisticListener) {
        if (getAdapter() == null) {
            //回调失败
            listener.onError(adUnitId, AdError.PlatformInitFail.extra(platform.getName()));
            return;
        }
        //先判断能否请求，如果正在请求或者已有的广告没被播放过，则不再请求

        if (!getAdapter().canLoad(adUnitId, null)) {
            LogUtil.i(TAG, "can't load, maybe is loading or is valid already, skip");
            return;
        }
        if (statisticListener != null) {
            statisticListener.onRealLoadStatistic(adUnitId);
        }
    }

    /**
     * Sends an adsdk_req event through AdHelper with this unit's placement, platform name and
     * priority, AdHelper's config name and version, and retry set to no.
     */
    @Deprecated
    private void adsdk_req() {
        Bundle parmas = new Bundle();
        parmas.putString("placement", placementId);
        parmas.putString("platform", platform.getName());
        parmas.putString("unit_priority", String.valueOf(priority));
        parmas.putString("configName", AdHelper.getInstance().getConfigName());
        parmas.putString("config_version", String.valueOf(AdHelper.getInstance().getConfigVersion()));
        parmas.putString("retry", "no");
        AdHelper.getInstance().sendEvent(false, "adsdk_req", parmas, true);
    }

    public AdType getAdType() {
        return adType;
    }

    /**
     * Logs and returns null for a null or invalid platform, an invalid type, or an empty
     * placementId or adUnitId, so the constructors' exceptions are not reached this way. Each of
     * the five types in the switch maps to one subclass; any other type leaves unit null.
     */
    static AdUnit getAdUnit(AdType type, String placementId, String adUnitId, Platform platform, int priority, AdConfig adConfig) {
        AdUnit unit = null;
        if (platform == null || !platform.valid() || !type.valid() || TextUtils.isEmpty(placementId) || TextUtils.isEmpty(adUnitId)) {
            LogUtil.e(TAG, "check params");
            return null;
        }
        switch (type) {
            case SPLASH:
                unit = new AdUnitSplash(placementId, adUnitId, platform, priority, adConfig);
                break;
            case BANNER:
                unit = new AdUnitBanner(placementId, adUnitId, platform, priority, adConfig);
                break;
            case REWARDED:
                unit = new AdUnitRewared(placementId, adUnitId, platform, priority, adConfig);
                break;
            case NATIVE:
                unit = new AdUnitNative(placementId, adUnitId, platform, priority, adConfig);
                break;
            case INTERSTITIAL:
                unit = new AdUnitInterstitial(placementId, adUnitId, platform, priority, adConfig);
                break;
        }

        //设置该平台的请求尝试次数和失败等待时间
        if (unit != null) {
            unit.setFailCount(AdHelper.getInstance().getFailCount(platform.getName()));
            unit.setFailWaitPeriod(AdHelper.getInstance().getFailWaitPeriodByPlatform(platform.getName()));
        }
        return unit;
    }

    public String getPlacementId() {
        return placementId;
    }

    /**
     * Only releases an adapter that was already resolved; it does not trigger a lookup.
     */
    public void destroy() {
        if (adapter != null) {
            adapter.destroy(adUnitId);
        }
    }

    /**
     * Built once and cached as the first seven characters at most of the platform name, an
     * underscore, and Md5Util.encode of the adUnitId. For Platform.UNITY with a config, the Unity
     * app id is appended before encoding. A nine-character platform name keeps only seven
     * characters; a five-character name is kept whole.
     */
    public String getAdUnitIdMd5() {
        if (TextUtils.isEmpty(adUnitIdMd5)) //平台名前缀加广告id的md5，Unity平台拼上appId
        {
            if (Platform.UNITY == platform && mAdConfig != null) {
                String unity_appid = mAdConfig.getplatformAppId(Platform.UNITY.getName());
                adUnitIdMd5 = String.format("%s_%s", platform.getName().substring(0, Math.min(7, platform.getName().length())), Md5Util.encode(adUnitId + unity_appid));
                LogUtil.i(TAG, "getAdUnitIdMd5() Unity platform  unity_appid = " + unity_appid + ",  adUnitIdMd5 = " + adUnitIdMd5);
            } else {
                adUnitIdMd5 = String.format("%s_%s", platform.getName().substring(0, Math.min(7, platform.getName().length())), Md5Util.encode(adUnitId));
                LogUtil.i(TAG, "getAdUnitIdMd5()   platform = " + platform + ",  adUnitIdMd5 = " + adUnitIdMd5);
            }
        }
        return adUnitIdMd5;
    }

    /**
     * For Platform.UNITY with a config the value is the app id, an underscore and the adUnitId;
     * otherwise it is the adUnitId alone. It is reused while non-empty.
     */
    public String getAdUnitIdNoPlatform() {
        if (TextUtils.isEmpty(adUnitIdNomd5Platform)) {
            if (Platform.UNITY == platform && mAdConfig != null) {
                String unity_appid = mAdConfig.getplatformAppId(Platform.UNITY.getName());
                adUnitIdNomd5Platform = String.format("%s", unity_appid + "_" + adUnitId);
                LogUtil.i(TAG, "getAdUnitIdMd5() Unity platform  unity_appid = " + unity_appid + ",  adUnitId = " + adUnitId);
            } else {
                adUnitIdNomd5Platform = String.format("%s", adUnitId);
                LogUtil.i(TAG, "getAdUnitIdMd5()   platform = " + platform + ",  adUnitId = " + adUnitId);
            }
        }
        return adUnitIdNomd5Platform;
    }

    public void setAdUnitIdMd5(String adUnitIdMd5) {
        this.adUnitIdMd5 = adUnitIdMd5;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public void setPlatform(Platform platform) {
        this.platform = platform;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }


    /**
     * Zeroes the counters and the summed cost; max and min cost, the summary date and the position
     * text keep their values.
     */
    public void resetStatistic() {
        request_statistic = 0;
        fill_statistic = 0;
        no_fill_statistic = 0;
        cost_seconds_statistic = 0;
        show_statistic = 0;
        true_show_statistic = 0;
        click_statistic = 0;
        total_cost_seconds_statistic = 0;
        load_success_counts_statistic = 0;
    }

    @Override
    public String toString() {
        return "AdUnit{" +
                "placementId='" + placementId + '\'' +
                ", adUnitId='" + adUnitId + '\'' +
                ", adapter=" + adapter +
                ", platform=" + platform +
                ", adType=" + adType +
                ", priority=" + priority +
                ", price=" + price +
                ", adUnitIdMd5='" + adUnitIdMd5 + '\'' +
                '}';
    }

    /**
     * Increments the shared AdHelper.mopubHaveLoadedTimes only when the cap applies and the
     * adapter's canLoad still returns true at this point.
     */
    protected void mopubLoadStatistic() {
        if (mopubControlLoadCounts()) {
            if (getAdapter().canLoad(getAdUnitId(), null)) {
                AdHelper.mopubHaveLoadedTimes++;
            }
        }
    }

    /**
     * True only for Platform.MOPUB units while the server limit is not -1; -1 turns the cap off.
     */
    protected boolean mopubControlLoadCounts() {
        return getPlatform() == Platform.MOPUB && AdHelper.mopubServerLoadTimes != -1;
    }

}
