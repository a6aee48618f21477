/*
 * Groups one placement's ad units into load groups, keeps a priority-ordered list used to pick
 * what to show, and relays load, show, click, close and reward callbacks to the placement listener
 * while updating per-unit counters and sending analytics events. The constructor picks one
 * grouping mode: custom group names, one group per platform in parallel mode, or a single serial
 * group. load() asks every group to load, passing this object as both load and show listener. Each
 * onSuccess and onError result then runs checkFinish, which fires onADLoaded at most once until
 * load() clears the flag. show() displays the first valid unit by priority through hooks that
 * subclasses override, and closing an ad starts a fresh load.
 */
package com.minovex.adsdk;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.minovex.adsdk.common.AdType;
import com.minovex.adsdk.common.Adapter;
import com.minovex.adsdk.common.IADListener;
import com.minovex.adsdk.common.Platform;
import com.minovex.adsdk.common.util.AdError;
import com.minovex.adsdk.common.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 一个广告位的 广告分组
 */
class PlacementAdUnits extends Adapter.IAdShowListener implements Adapter.IAdLoadListener , StatisticManager.IStatisticLoadListener{
    private static String TAG = "ADSDK_PlacementAdUnits";

    /**
     * Set once onADLoaded has been delivered, so checkFinish stays silent until load() clears it.
     */
    protected boolean onAdLoadedReturned = false;
    protected String placementId = "";
    /**
     * Sorted by descending priority through addAdUnitWithPriority; the show, validity and
     * checkFinish scans all walk units in this order.
     */
    protected List<AdUnit> adUnits;
    /**
     * A later unit with the same id replaces the earlier map entry, while adUnits keeps both.
     */
    protected Map<String, AdUnit> adUnitMap;

    protected List<AdGroup> adGroups;
    protected IADListener placementListener;
    protected AdType adType;
    /**
     * Wall-clock time of the last dispatched show, or -1 before any; innerShow uses it to drop
     * repeat shows inside the configured window.
     */
    long beforeShowTimeMills = -1;
    protected boolean mParallel;
    protected boolean mCustomGroup;
    /**
     * Passed with every analytics event; true when this instance's random sample number is at most
     * the placement's sampleSize.
     */
    protected boolean mSampleChoosed = false;
    /**
     * Only innerLoad(true) reads this: it checks this many top-priority units for a valid one
     * before loading. It defaults to the unit count.
     */
    protected int loadUntilTopN;

    /**
     * Any ad type other than banner, native or splash gets this base class.
     */
    public static PlacementAdUnits create(AdConfig.PlacementInfo pi, List<AdUnit> units){
        AdType at = AdType.fromStr(pi.adType);
        if(at == AdType.BANNER) {
            return new PlacementAdUnitsBanner(pi, units);
        }else if(at == AdType.NATIVE){
            return new PlacementAdUnitsNative(pi, units);
        }else if(at == AdType.SPLASH){
            return new PlacementAdUnitsSplash(pi, units);
        }else{
            return new PlacementAdUnits(pi, units);
        }
    }

    /**
     * Rejects a null or empty unit list. The grouping modes are checked in this order: custom
     * groups first, then parallel, and serial only when neither flag is set.
     */
    public PlacementAdUnits(AdConfig.PlacementInfo pi, List<AdUnit> units) {
        if (units == null || units.isEmpty()) {
            throw new IllegalArgumentException("units should not be empty");
        }
        placementId = pi.placementId;
        adType = AdType.fromStr(pi.adType);
        mParallel = pi.parallel;
        mCustomGroup = pi.customGroup;
        mSampleChoosed = AdHelper.getInstance().getRandomNumberForSample() <= pi.sampleSize;
        adUnits = new ArrayList<>();
        adUnitMap = new HashMap<>();

        if(adGroups == null){
            this.adGroups = new ArrayList<>();
        }
        if(mCustomGroup){
            customParallelGroup(units);
        }else if (mParallel) {
            platformParallelGroup(units);
        } else {
            serialGroup(units);
        }

        loadUntilTopN = units.size();
    }



    /**
     * Builds one AdGroup per platform, named by the platform name. HashMap key order decides the
     * order of groups in adGroups, so it is not tied to the config order.
     */
    private void platformParallelGroup(List<AdUnit> units){
        Map<Platform, List<AdUnit>> tempGroups = new HashMap<>();

        for (AdUnit au : units) {
            adUnitMap.put(au.getAdUnitId(), au);
            addAdUnitWithPriority(au);

            List<AdUnit> groupAdUnits = tempGroups.get(au.getPlatform());
            if (groupAdUnits == null) {
                groupAdUnits = new ArrayList<>();
                groupAdUnits.add(au);
                tempGroups.put(au.getPlatform(), groupAdUnits);
            } else {
                groupAdUnits.add(au);
            }
        }
        Set<Platform> pl = tempGroups.keySet();
        for(Platform p : pl){
            AdGroup ag = new AdGroup(p.getName(), tempGroups.get(p));
            ag.setPlacementId(placementId);
            adGroups.add(ag);
        }
    }

    /**
     * Same as the platform grouping but keyed by each unit's custom group name. Units that return
     * the same name, null included since HashMap accepts a null key, share one group.
     */
    private void customParallelGroup(List<AdUnit> units){
        Map<String, List<AdUnit>> tempGroups = new HashMap<>();
        for (AdUnit au : units) {
            String group_name = au.getCustomGroupName();
            adUnitMap.put(au.getAdUnitId(), au);
            addAdUnitWithPriority(au);

            List<AdUnit> groupAdUnits = tempGroups.get(group_name);
            if (groupAdUnits == null) {
                groupAdUnits = new ArrayList<>();
                groupAdUnits.add(au);
                tempGroups.put(group_name, groupAdUnits);
            } else {
                groupAdUnits.add(au);
            }
        }
        Set<String> groupNames = tempGroups.keySet();
        for(String groupName : groupNames){
            AdGroup ag = new AdGroup(groupName, tempGroups.get(groupName));
            ag.setPlacementId(placementId);
            adGroups.add(ag);
        }
    }



    /**
     * The single group receives the list as passed in, in config order, not the priority-sorted
     * adUnits.
     */
    private void serialGroup(List<AdUnit> units){
        for (AdUnit au : units) {
            adUnitMap.put(au.getAdUnitId(), au);
            addAdUnitWithPriority(au);
        }
        AdGroup ag = new AdGroup(AdGroup.SERIAL_GROUP_NAME, units);
        ag.setPlacementId(placementId);
        adGroups.add(ag);
    }





    /**
     * Inserts before the first unit with strictly lower priority, so units with equal priority
     * keep their arrival order. Example: the list holds priorities [5,3]; adding 4 gives [5,4,3],
     * and adding another 3 puts it after the existing 3.
     */
    private void addAdUnitWithPriority(AdUnit adUnit) {
        if (adUnit == null) {
            LogUtil.e(TAG, "adUnit null !!!");
            return;
        }

        for (int i = 0; i < adUnits.size(); i++) {
            if (adUnit.getPriority() > adUnits.get(i).getPriority()) {
                adUnits.add(i, adUnit);
                return;
            }
        }
        adUnits.add(adUnit);
    }

    /**
     * Returns true if any unit reports valid. With needEvent it also sends adsdk_is_ready carrying
     * per-unit fill or error status, and the position is the scene name, or the placement id when
     * the scene name is empty.
     */
    protected boolean isValid(boolean needEvent, boolean isUserTrigger, String sceneName) {
        if (adUnits == null || adUnits.isEmpty()) {
            LogUtil.e(TAG, "adUnits null or empty in PlacementAdUnits");
            return false;
        }
        boolean isValid = false;
        for (AdUnit au : adUnits) {
            if (au.isValid()) {
                isValid = true;
                break;
            }
        }

        if (needEvent) {
            Bundle bundle = new Bundle();
            bundle.putString("placement", this.placementId);
            bundle.putString("ready_status", isValid ? "ready" : "not_ready");
            allAdsStatusToBundle(bundle);

            bundle.putString("user_trigger", String.valueOf(isUserTrigger));
            if (TextUtils.isEmpty(sceneName)) {
                bundle.putString("position", this.placementId);
            } else {
                bundle.putString("position", sceneName);
            }
            bundle.putString("configName", AdHelper.getInstance().getConfigName());
            bundle.putString("config_version", String.valueOf(AdHelper.getInstance().getConfigVersion()));
            AdHelper.getInstance().sendEvent(false, "adsdk_is_ready", bundle, mSampleChoosed);
        }
        return isValid;
    }

    /**
     *
     * @param checkBefore 加载前校验是否有有效的 adUnit, 有则不加载。
     */
    public void innerLoad(boolean checkBefore) {

        // Only the first loadUntilTopN units by priority are checked. Example: with
        // loadUntilTopN=2, positions 1 and 2 are checked, and at the third the test 2 < 3 breaks
        // out and loading goes ahead; a valid unit among the first two returns without loading.
        if(checkBefore) {
            for (int i = 0; i < adUnits.size(); i++) {
                if (loadUntilTopN < i + 1) {
                    LogUtil.i(TAG, String.format("%s: need auto load (loadUntilTopN=%d)", this.placementId, loadUntilTopN));
                    break;
                }

                AdUnit au = adUnits.get(i);
                if (au.isValid()) {
                    LogUtil.i(TAG, String.format("%s: adUnit valid at %d (loadUntilTopN=%d)", this.placementId, i + 1, loadUntilTopN));
                    return;
                }
            }
        }

        // Without an activity from AdHelper nothing loads and no error is reported.
        if (AdHelper.getInstance().getActivity() != null) {
            for (AdGroup ag : adGroups) {
                ag.load(AdHelper.getInstance().getActivity(), this, this);
            }
        }
    }

    /**
     * The activity argument is not read; innerLoad takes the activity from AdHelper. Clearing
     * onAdLoadedReturned lets this cycle's results fire onADLoaded again, and checkBefore=false
     * reloads every group even if valid units exist.
     */
    public void load(Activity activity) {
        if (adGroups == null || adGroups.isEmpty()) {
            LogUtil.e(TAG, "try to load empty adGroups");
            if (placementListener != null) {
                placementListener.onError("", AdError.EmptyAdgoups);
            }
            return;
        }
        onAdLoadedReturned = false;
        innerLoad(false);
    }

    @Deprecated
    private void adsdk_try_to_load() {
        // Sends adsdk_try_to_load with the placement and config name and version.
        Bundle bundle = new Bundle();
        bundle.putString("placement", this.placementId);
        bundle.putString("configName", AdHelper.getInstance().getConfigName());
        bundle.putString("config_version", String.valueOf(AdHelper.getInstance().getConfigVersion()));
        AdHelper.getInstance().sendEvent(false, "adsdk_try_to_load", bundle, mSampleChoosed);
    }



    /**
     * Shows the highest-priority valid unit only. willShow runs before the throttle check, so a
     * throttled call still triggers that hook.
     */
    protected void innerShow(){
        for (AdUnit au : adUnits) {
            if (au.isValid()) {
                try {
                    willShow(au);
                } catch (Throwable e) {
                    LogUtil.e(TAG, "onShowError", e);
                }

                long current = System.currentTimeMillis();
                // Throttle example: with a 1000 ms window and a previous show at time t, a call at
                // t+500 returns silently with no error. A call in the same millisecond (difference
                // 0) or after t+1000 is not throttled.
                if (beforeShowTimeMills != -1 && (current - beforeShowTimeMills) > 0 && (current - beforeShowTimeMills) <= AdHelper.getInstance().getmShowMilliSeconds()) {
                    LogUtil.i(TAG, " 距离上次 show() 间隔 小于 " + AdHelper.getInstance().getmShowMilliSeconds() + " 毫秒，被 return 掉");
                    return;
                }
                au.show(getParent(), this);
                // The timestamp is taken after au.show returns, so the window starts from the end
                // of dispatch.
                beforeShowTimeMills = System.currentTimeMillis();
                onADShow_callback(au);
                trueshowStatisticForSpecialPlatfrom(au);
                showStatistic(au);
                return;
            }
        }
        LogUtil.e(TAG, "no valid ad to show");
        // Splash placements get no error callback here. The adsdk_no_show event and the reload
        // below still happen for every ad type.
        if(placementListener != null && getAdType() != AdType.SPLASH) {
            placementListener.onError("", AdError.NoValidAdunit);
        }
        Bundle bundle = new Bundle();
        bundle.putString("placement", this.placementId);
        bundle.putString("configName", AdHelper.getInstance().getConfigName());
        bundle.putString("config_version", String.valueOf(AdHelper.getInstance().getConfigVersion()));
        addAdUnitStatusToBundle(bundle);
        AdHelper.getInstance().sendEvent(false, "adsdk_no_show", bundle, mSampleChoosed);
        innerLoad(false);
    }

    /**
     * Subclass hook run right after a unit is shown; the base class does nothing.
     */
    protected void onADShow_callback(AdUnit au) {
    }

    protected void willShow(AdUnit au){
    }

    /**
     * Container passed to au.show; the base class returns null.
     */
    protected ViewGroup getParent(){
        return null;
    }

    protected void trueshowStatisticForSpecialPlatfrom(AdUnit au){
        return;
    }

    /**
     * show_statistic counts dispatches from this class. The separate true_show_statistic counts
     * onADShow callbacks from the ad itself.
     */
    protected void showStatistic(AdUnit au){
        AdUnit adUnit = getAdUnitById(au.getAdUnitId());
        if(adUnit !=null){
            adUnit.show_statistic += 1;
        }
    }

    /**
     * adContainer is not read here; subclasses supply a container through getParent instead.
     */
    public void show(ViewGroup adContainer) {
        if (adUnits == null || adUnits.isEmpty()) {
            LogUtil.e(TAG, "try to show empty adGroups");
            if (placementListener != null) {
                placementListener.onError("", AdError.EmptyAdgoups);
            }
            return;
        }
        innerShow();
    }

    /**
     * If two groups report the same unit id, the group iterated later wins.
     */
    private Map<String, AdError> getAdErrorMap() {
        Map<String, AdError> errorMap = new HashMap<>();
        if (adGroups == null) {
            return errorMap;
        }

        for (AdGroup ag : adGroups) {
            if (ag.getAdErrorMap() != null) {
                errorMap.putAll(ag.getAdErrorMap());
            }
        }
        return errorMap;
    }

    private Map<String, String> getAdSuccessMap() {
        Map<String, String> successMap = new HashMap<>();
        if (adGroups == null) {
            return successMap;
        }
        for (AdGroup ag : adGroups) {
            if (ag.getAdSuccessMap() != null) {
                successMap.putAll(ag.getAdSuccessMap());
            }
        }
        return successMap;
    }

    /**
     * Reports status keyed by getAdUnitIdMd5. An error entry overrides success, and units with
     * neither entry are left out. Example: NoFill gives "no_fill", AdIsLoading gives "requesting",
     * and another error with code 3 and message "x" gives "error_3_x".
     */
    private void allAdsStatusToBundle(Bundle bundle) {
        if (adUnitMap == null) return;

        Map<String, AdError> errorMap = getAdErrorMap();
        Map<String, String> successMap = getAdSuccessMap();

        for (String adId : adUnitMap.keySet()) {
            AdUnit au = adUnitMap.get(adId);
            if (au == null) continue;
            String adId_key = au.getAdUnitIdMd5();

            if (errorMap != null && errorMap.containsKey(adId)) {
                AdError errorInfo = errorMap.get(adId);
                if (errorInfo == AdError.NoFill) {
                    bundle.putString(adId_key, "no_fill");
                } else if (errorInfo == AdError.AdIsLoading) {
                    bundle.putString(adId_key, "requesting");
                } else {
                    bundle.putString(adId_key, String.format("error_%d_%s", errorInfo.getCode(), errorInfo.getMsg()));
                }
                continue;
            }

            if (successMap != null && successMap.containsKey(adId)) {
                bundle.putString(adId_key, "fill");
            }
        }
    }


    /**
     * Reports error entries only; ids missing from adUnitMap are logged and skipped.
     */
    private void addAdUnitStatusToBundle(Bundle bundle) {

        Map<String, AdError> errorMap = getAdErrorMap();
        for (String adId : errorMap.keySet()) {

            if (adUnitMap == null || !adUnitMap.containsKey(adId)) {
                LogUtil.e(TAG, "not found adUnit in adUnitMap: " + adId);
                continue;
            }

            String adId_key = adUnitMap.get(adId).getAdUnitIdMd5();
            AdError errorInfo = errorMap.get(adId);
            if (errorInfo == AdError.NoFill) {
                bundle.putString(adId_key, "no_fill");
            } else if (errorInfo == AdError.AdIsLoading) {
                bundle.putString(adId_key, "requesting");
            } else {
                bundle.putString(adId_key, String.format("error_%d_%s", errorInfo.getCode(), errorInfo.getMsg()));
            }
        }

    }

    /**
     * Listener callbacks receive this platform name, or "unknown" for an id not in adUnitMap.
     */
    protected String getPlatformNameByAdUnitId(String adUnitId) {
        if (adUnitMap.get(adUnitId) != null) {
            return adUnitMap.get(adUnitId).getPlatform().getName();
        }
        return "unknown";
    }

    public AdType getAdType() {
        return adType;
    }

    @Override
    public void onADClick(String adUnitId) {
        super.onADClick(adUnitId);
        LogUtil.i(TAG, String.format("onADClick: %s: %s", this.placementId, adUnitId));
        if (placementListener != null) {
            placementListener.onADClick(getPlatformNameByAdUnitId(adUnitId));
        }
        clickStatistic(adUnitId);
    }

    private void clickStatistic(String adUnitId){
        AdUnit adUnit = getAdUnitById(adUnitId);
        if(adUnit !=null){
            adUnit.click_statistic += 1;
        }
        AdHelper.getInstance().saveStatistic();
    }

    private void adsdk_click(String adUnitId) {
        // Builds the adsdk_click event, the one event here sent with true as its first argument;
        // platform and priority are added only for a known id.
        Bundle bundle = new Bundle();
        bundle.putString("placement", this.placementId);
        bundle.putString("configName", AdHelper.getInstance().getConfigName());
        bundle.putString("config_version", String.valueOf(AdHelper.getInstance().getConfigVersion()));
        AdUnit unit = adUnitMap.get(adUnitId);
        if (unit == null) {
            LogUtil.e(TAG, "adUnit null when onLoaded");
        } else {
            bundle.putString("platform", unit.getPlatform().getName());
            bundle.putString("unit_priority", String.valueOf(unit.getPriority()));
        }
        AdHelper.getInstance().sendEvent(true, "adsdk_click", bundle, mSampleChoosed);
    }

    @Override
    public void onADShow(String adUnitId) {
        super.onADShow(adUnitId);
        LogUtil.i(TAG, String.format("onADShow: %s: %s", this.placementId, adUnitId));
        LogUtil.i(LTVManager.TAG, String.format("onADShow: %s: %s", this.placementId, adUnitId));
        if (placementListener != null) {
            placementListener.onADShow(getPlatformNameByAdUnitId(adUnitId));
        }
        trueShowStatistic(adUnitId);
    }

    protected void trueShowStatistic(String adUnitId){
        AdUnit adUnit = getAdUnitById(adUnitId);
        if(adUnit !=null){
            adUnit.true_show_statistic += 1;
        }
    }

    @Override
    public void onRewardedVideoCompleted(String adUnitId) {
        super.onRewardedVideoCompleted(adUnitId);
        LogUtil.i(TAG, String.format("onRewardedVideoCompleted: %s: %s", this.placementId, adUnitId));

        //回调之前
        StatisticManager.rewardCompletedUpload(adUnitMap.get(adUnitId),"adsdk_rc_received", mSampleChoosed);

        if (placementListener != null) {
            placementListener.onRewardedVideoCompleted(getPlatformNameByAdUnitId(adUnitId));

            //回调之后
            StatisticManager.rewardCompletedUpload(adUnitMap.get(adUnitId),"adsdk_rc_called", mSampleChoosed);
        }
    }


    @Override
    public void onADClose(String adUnitId) {
        super.onADClose(adUnitId);
        LogUtil.i(TAG, String.format("onADClose: %s: %s", this.placementId, adUnitId));
        if (placementListener != null) {
            placementListener.onADClose(getPlatformNameByAdUnitId(adUnitId));
        }

        LogUtil.i(TAG, "AD closed，auto load next");

        if (AdHelper.getInstance().getActivity() != null) {
            load(AdHelper.getInstance().getActivity());
        }
    }

    /**
     * Subclass hook for teardown, called by destroy; the base class does nothing.
     */
    public void close(){

    }

    @Override
    public void onADTimeOut(String adUnitId) {
        super.onADTimeOut(adUnitId);
        if (placementListener != null) {
            placementListener.onADTimeOut(getPlatformNameByAdUnitId(adUnitId));
        }
    }

    /**
     * Walks units by priority up to the first valid one. allError stays true only if each unit
     * before it has a non-loading error in some group. Rewarded and splash report as soon as any
     * unit is valid; other types wait until every higher-priority unit has failed. Example: A
     * (priority 5) still loading and B (priority 3) filled gives no callback for an interstitial.
     * Once A fails with NoFill, onError reruns this and reports B's platform.
     */
    private void checkFinish() {
        if (adGroups == null || adUnits == null) {
            LogUtil.e(TAG, "adGroups null or adUnits null");
            return;
        }
        if (onAdLoadedReturned) return;

        AdUnit adUnit = null;
        boolean allError = true;
        for (AdUnit au : adUnits) {
            if (au.isValid()) {
                adUnit = au;
                break;
            }
            boolean hasError = false;
            for (AdGroup ag : adGroups) {
                if (ag.getAdErrorMap().containsKey(au.getAdUnitId()) &&
                        ag.getAdErrorMap().get(au.getAdUnitId()) != AdError.AdIsLoading) {
                    hasError = true;
                    break;
                }
            }
            if (!hasError) {
                allError = false;
            }
        }
        if (adUnit != null && (adType == AdType.REWARDED || adType == AdType.SPLASH || allError)) {
            LogUtil.i(TAG, "onADLoaded: " + placementId + ":" + adUnit.getPlatform().getName());
            if (placementListener != null) {
                // The flag is set only when a listener exists, so a listener attached later can
                // still receive onADLoaded.
                onAdLoadedReturned = true;
                placementListener.onADLoaded(adUnit.getPlatform().getName());
            }
        }
    }

    @Override
    public void onSuccess(String adUnitId) {
        LogUtil.i(TAG, String.format("onSuccess: %s: %s", this.placementId, adUnitId));
        AdUnit au = getAdUnitById(adUnitId);
        if(au !=null){
            au.fill_statistic += 1;
        }

        if (placementListener != null) {
            placementListener.onADGroupLoaded(getPlatformNameByAdUnitId(adUnitId));
        }
        checkFinish();
    }

    @Override
    public void onError(String adUnitId, AdError err) {
        LogUtil.e(TAG, String.format("onError: %s:%s:%s", this.placementId, adUnitId, err));
        if (placementListener != null) {
            if(isSplashError(err)) return;
            placementListener.onError(getPlatformNameByAdUnitId(adUnitId), err);
        }
        checkFinish();
    }

    private boolean isSplashError(AdError err){
        return getAdType() == AdType.SPLASH && err != AdError.AdLoadFail;
    }

    /**
     * Linear search in priority order, returning the first unit with a matching id;
     * TextUtils.equals also matches two null ids.
     */
    private AdUnit getAdUnitById(String adUnitId){
        if(adUnits != null){
            for (AdUnit au : adUnits) {
                if(TextUtils.equals(adUnitId, au.getAdUnitId())){
                    return au;
                }
            }
        }
        return null;
    }


    public String getPlacementId() {
        return placementId;
    }

    public void setPlacementListener(IADListener placementListener) {
        this.placementListener = placementListener;
    }


    /**
     * The listener is cleared first so callbacks raised while units are destroyed do not reach it.
     */
    public void destroy() {
        this.placementListener = null;
        close();
        if (this.adUnits != null) {
            for (AdUnit au : this.adUnits) {
                au.destroy();
            }
        }
    }

    /**
     * Affects only innerLoad(true); load() passes false and ignores it.
     */
    public void setLoadUntilTopN(int loadUntilTopN) {
        this.loadUntilTopN = loadUntilTopN;
    }

    /**
     *  发生真正的网络请求才统计。
     */
    @Override
    public void onRealLoadStatistic(String adUnitId) {
        AdUnit adUnit = getAdUnitById(adUnitId);
        if(adUnit !=null){
            adUnit.request_statistic += 1;
        }
    }

    @Override
    public void onLoadErrorStatistic(String adUnitId, AdError error) {
        AdUnit adUnit = getAdUnitById(adUnitId);
        if(adUnit !=null){
            adUnit.no_fill_statistic += 1;
        }

        adsdk_fill_error(adUnitId, error);
    }


    @Override
    public void loadSuccessCostTime(String adUnitId, long millSeconds) {
        AdUnit adUnit = getAdUnitById(adUnitId);
        if(adUnit !=null){
            adUnit.cost_seconds_statistic = millSeconds;
            adUnit.max_cost_seconds_statistic = Math.max(adUnit.max_cost_seconds_statistic , millSeconds);
            if(adUnit.min_cost_seconds_statistic == 0){
                adUnit.min_cost_seconds_statistic = millSeconds;
            }else{
                adUnit.min_cost_seconds_statistic = Math.min(adUnit.min_cost_seconds_statistic, millSeconds);
            }
            adUnit.total_cost_seconds_statistic += millSeconds;
            adUnit.load_success_counts_statistic += 1;
        }
    }

    /**
     * error_message is formatted as code_message; the platform, priority and ad_id fields appear
     * only when the id matches a unit.
     */
    private void adsdk_fill_error(String adUnitId,  AdError error) {
        AdUnit adUnit = getAdUnitById(adUnitId);
        Bundle bundle = new Bundle();
        bundle.putString("placement", this.placementId);
        if (adUnit != null) {
            bundle.putString("platform", adUnit.getPlatform().getName());
            bundle.putString("unit_priority", String.valueOf(adUnit.getPriority()));
            bundle.putString("ad_id", adUnit.getAdUnitIdNoPlatform());
        }
        bundle.putString("error_message", String.format("%d_%s", error.getCode(), error.getMsg()));
        bundle.putString("configName", AdHelper.getInstance().getConfigName());
        bundle.putString("config_version", String.valueOf(AdHelper.getInstance().getConfigVersion()));
        AdHelper.getInstance().sendEvent(false, "adsdk_fill_error", bundle, mSampleChoosed);
    }

}
