/*
 * Groups ad units of one ad type, kept in descending priority order, and loads them one at a time
 * for a placement. load starts at the highest-priority unit that is not held back by its failure
 * count, and reports success right away when a unit already holds a valid ad. Otherwise it starts
 * a single request, guarded by isRequesting and a main-thread timeout. Results come back through
 * onSuccess and onError, and onError moves the chain down to the next allowed unit. Failure
 * counters on each unit decide which units are skipped, and statistic callbacks are passed on to
 * the listener stored by the last load that started a request.
 */
package com.minovex.adsdk;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.minovex.adsdk.common.AdType;
import com.minovex.adsdk.common.Adapter;
import com.minovex.adsdk.common.Platform;
import com.minovex.adsdk.common.util.AdError;
import com.minovex.adsdk.common.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class AdGroup implements Adapter.IAdLoadListener, StatisticManager.IStatisticLoadListener {
    /**
     * Static, so one main-thread handler is shared by all groups; removing timeoutCheck still
     * affects only this group because each instance has its own Runnable.
     */
    private static Handler handlerMT = new Handler(Looper.getMainLooper());
    private List<AdUnit> adUnits;
    /**
     * Request timeout in milliseconds (60 s), static and shared by every group.
     */
    private static int timeout = 60000;
    /**
     * Last error per unit id; AdIsLoading marks a unit whose request is in flight.
     */
    private Map<String, AdError> adErrorMap = new HashMap<>();
    /**
     * Success marks keyed by unit id with the value id + "_success"; an entry is dropped when that
     * unit starts a new request or fails.
     */
    private Map<String, String> adSuccessMap = new HashMap<String, String>();
    /**
     * True from the moment loadAdUnit starts a request until resetStatus runs in a callback or in
     * the timeout; it keeps a second request from starting at the same time.
     */
    private boolean isRequesting = false;
    private String placementId;
    private static String TAG = "ADSDK_AdGroup";
    private static String TAG_SERIAL_PARALLEL = "ADSDK_AdGroup_serial_parallel";
    private AdUnit requestingAdUnit;
    private AdType adType;
    /**
     * Receives the outcome of the whole serial chain; it is set by load only when a real request
     * is about to start.
     */
    private Adapter.IAdLoadListener nowlistener;
    private StatisticManager.IStatisticLoadListener mStatisticLoadListener;
    /**
     * Start time in milliseconds per unit id, used to work out the load cost in onSuccess.
     */
    private Map<String, Long> loadTimeMap = new HashMap<>();
    static final String SERIAL_GROUP_NAME = "ADSDK_serial_group";

    /**
     * The name is only logged. Units go through addAdUnitWithPriority, so null units and units of
     * a different ad type are dropped, and the list can still end up empty.
     */
    public AdGroup(String name, List<AdUnit> adUnits) throws IllegalArgumentException {
        if (adUnits == null || adUnits.isEmpty()) {
            throw new IllegalArgumentException("adUnits should not empty");
        }
        LogUtil.i(TAG, " constructor method  groupname = " + name);
        this.adUnits = new ArrayList<>();
        for (AdUnit adUnit : adUnits) {
            addAdUnitWithPriority(adUnit);
        }
    }

    //验证本group是否有效
    public boolean isValid() {
        // The group is valid if any unit holds a valid ad, whatever its priority.
        for (AdUnit adUnit : adUnits) {
            if (adUnit.isValid()) {
                return true;
            }

        }
        return false;
    }

    /**
     * Insertion sort by priority, high first, and the first unit accepted fixes adType. Example:
     * with priorities [5, 3], inserting 4 stops at index 1 and gives [5, 4, 3]. Because the test
     * is strict, a unit of equal priority goes after the existing ones.
     */
    private void addAdUnitWithPriority(AdUnit adUnit) {
        if (adUnit == null) {
            LogUtil.e(TAG, "adUnit should not be null");
            return;
        }

        if (adType == null) {
            adType = adUnit.getAdType();
        } else if (adType != adUnit.getAdType()) {
            LogUtil.e(TAG, "adType not match: " + adType.getName() + ":" + adUnit.getAdType().getName());
            return;
        }

        //高优先级在前
        for (int i = 0; i < adUnits.size(); i++) {
            if (adUnit.getPriority() > adUnits.get(i).getPriority()) {
                adUnits.add(i, adUnit);
                return;
            }
        }

        //优先级最小或者数组为空
        adUnits.add(adUnit);
    }

    /**
     * 加载异步回调
     */
    public void load(Activity context, final Adapter.IAdLoadListener listener,
                     StatisticManager.IStatisticLoadListener mStatisticLoadListener) {
        // An empty group is reported with an empty unit id.
        if (adUnits == null || adUnits.isEmpty()) {
            LogUtil.e(TAG, "no adUnits to load!!!");
            if (listener != null) {
                listener.onError("", AdError.EmptyAdunits);
            }
            return;
        }

        //从高优先级开始，寻找第一个可以请求的adUnit
        final AdUnit adUnit = reverseFindNextOne(0);
        // Null means every unit from index 0 on is held back by its failure count; the error
        // carries the lowest-priority unit's id.
        if (adUnit == null) {
            AdError errorCode = AdError.AdgroupAllFail.extra(TAG);
            if (listener != null) {
                listener.onError(adUnits.get(adUnits.size() - 1).getAdUnitId(), errorCode);
            }
            return;
        }

        // When the top allowed unit is Facebook, any valid unit in the group, even one of lower
        // priority, satisfies the request.
        if (adUnit.getPlatform() == Platform.FACEBOOK) {
            //先判断所有facebook的广告位有效就直接回调
            for (final AdUnit tempAdUnit : adUnits) {
                if (tempAdUnit.isValid()) {
                    LogUtil.i(TAG, "there is valid facebook adUnit, just return");
                    AdHelper.runOnMT(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(tempAdUnit.getAdUnitId());
                        }
                    });

                    return;
                }
            }
        }

        // Only the top allowed unit is checked here; valid lower units are found later by the scan
        // in onError.
        if (adUnit.isValid()) {
            //有了有效的高优先级adUnit就直接使用
            LogUtil.i(TAG, "top priority adUnit valid");
            if (listener != null) {
                AdHelper.runOnMT(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSuccess(adUnit.getAdUnitId());
                    }
                });

            }
        } else {
            // The listeners are replaced only when a request is really made; the immediate-success
            // paths above leave them untouched.
            nowlistener = listener;
            this.mStatisticLoadListener = mStatisticLoadListener;
            loadAdUnit(adUnit, context);
        }
    }

    //当前跟load互斥，请求拿到结果后下一个才会开始
    private void loadAdUnit(AdUnit adUnit, Activity context) {
        //正在请求
        if (isRequesting) {
            // load assigns nowlistener before calling here, so the new caller receives this
            // AdIsLoading error, and the result of the request in flight also goes to that new
            // caller.
            LogUtil.i(TAG, "loadAdUnit()  isLoading()..... enter_adUnit = " + adUnit.getAdUnitId() + "  isLoading_adUnit = " + requestingAdUnit.getAdUnitId());
            if (nowlistener != null) {
                nowlistener.onError(adUnit.getAdUnitId(), AdError.AdIsLoading);
            }
            return;
        }

        //计数初始化
        resetStatus();

        /*有效检查*/
        if (adUnit.isValid()) {
            // A unit that is already valid succeeds synchronously and needs no request.
            if (nowlistener != null) {
                nowlistener.onSuccess(adUnit.getAdUnitId());
            }
        } else {//处理需要下一个请求的情况
            //记录状态
            adErrorMap.put(adUnit.getAdUnitId(), AdError.AdIsLoading);
            // Clear a stale success mark, so the maps show the unit as loading.
            if (adSuccessMap != null && adSuccessMap.containsKey(adUnit.getAdUnitId())) {
                adSuccessMap.remove(adUnit.getAdUnitId());
            }

            requestingAdUnit = adUnit;
            loadTimeMap.put(adUnit.getAdUnitId(), System.currentTimeMillis());
            isRequesting = true;
            // The timeout is posted before adUnit.load. If load calls back synchronously,
            // resetStatus then cancels it; posting it afterwards would leave a stray timeout
            // behind.
            handlerMT.postDelayed(timeoutCheck, timeout); //请求超时检测
            // This group acts as both the load listener and the statistic listener, so the results
            // return to onSuccess/onError here.
            adUnit.load(context, this, this);
            LogUtil.i(TAG_SERIAL_PARALLEL, "loadAdUnit() adUnit = " + adUnit.getAdUnitId() + "  platform = " + adUnit.getPlatform());
        }
    }

    /**
     * Runs 60 s after a request starts unless resetStatus has removed it. It destroys the unit and
     * routes through onError with Timeout, which moves to the next unit without raising the fail
     * count.
     */
    private Runnable timeoutCheck = new Runnable() {
        @Override
        public void run() {
            if (isRequesting) {
                String adUnitId = "";
                if (requestingAdUnit != null) {
                    adUnitId = requestingAdUnit.getAdUnitId();
                    requestingAdUnit.destroy();
                }

                LogUtil.e(TAG, "timeout!!!: " + adUnitId);
                onError(adUnitId, AdError.Timeout);
            }
        }
    };


    /**
     * Clears the in-flight flag and cancels any pending timeout; it runs before each request and
     * at the start of every callback.
     */
    private void resetStatus() {
        isRequesting = false;
        handlerMT.removeCallbacks(timeoutCheck);
    }

    @Override
    public void onSuccess(String adUnitId) {
        LogUtil.i(TAG, "onSuccess: " + adUnitId);
        resetStatus();

        if (adErrorMap != null && adErrorMap.containsKey(adUnitId)) {
            adErrorMap.remove(adUnitId); //之前错误标记清除
        }

        adSuccessMap.put(adUnitId, adUnitId + "_success"); //成功标记
        if (nowlistener != null) {
            nowlistener.onSuccess(adUnitId);
        }
        // Cost in milliseconds, measured from the start time recorded in loadAdUnit.
        long cost = System.currentTimeMillis() - loadTimeMap.get(adUnitId);
        loadSuccessCostTime(adUnitId, (int) cost);
        // A success clears the unit's fail count and last fail time, so it will not be held back
        // later.
        resetFailCountNumber(adUnitId);
    }

    @Deprecated
    private void adsdk_fill_success(String adUnitId) {
        Bundle bundle = new Bundle();
        bundle.putString("placement", placementId);
        bundle.putString("configName", AdHelper.getInstance().getConfigName());
        bundle.putString("config_version", String.valueOf(AdHelper.getInstance().getConfigVersion()));
        AdUnit adUnit = getAdUnitById(adUnitId);

        if (adUnit != null) {

            if (loadTimeMap.containsKey(adUnitId)) {
                long cost = System.currentTimeMillis() - loadTimeMap.get(adUnitId);
                bundle.putString("cost_seconds", String.valueOf((int) (cost / 1000)));
            } else {
                LogUtil.e(TAG, "not in loadTimeMap:" + adUnitId);
            }

            bundle.putString("platform", adUnit.getPlatform().getName());
            bundle.putString("unit_priority", String.valueOf(adUnit.getPriority()));
            bundle.putString("fill_status", "success");
            bundle.putString("retry", "no");
        } else {
            LogUtil.e(TAG, "adUnit null when onLoaded");
        }
        AdHelper.getInstance().sendEvent(false, "adsdk_fill", bundle, true);
    }

    /**
     * Linear search by id; TextUtils.equals tolerates a null id, and the method returns null when
     * no unit matches.
     */
    private AdUnit getAdUnitById(String adUnitId) {
        if (adUnits != null) {
            for (AdUnit adUnit : adUnits) {
                if (TextUtils.equals(adUnitId, adUnit.getAdUnitId())) {
                    return adUnit;
                }
            }
        }
        return null;

    }

    @Override
    public void onError(final String adUnitId, AdError errorCode) {
        resetStatus();

        // Guards against an empty list before the positional scan below.
        if (adUnits == null || adUnits.isEmpty()) {
            //crash here
            LogUtil.e(TAG, "should crash here, just protect");
            if (nowlistener != null) {
                nowlistener.onError(adUnitId, AdError.Wtf);
            }
            return;
        }


        //记录错误信息
        if (adErrorMap == null) {
            adErrorMap = new HashMap<>();
        }

        adErrorMap.put(adUnitId, errorCode);
        if (adSuccessMap != null && adSuccessMap.containsKey(adUnitId)) {
            adSuccessMap.remove(adUnitId);
        }
        // Transient errors leave the fail count alone (see needRaiseFailCount).
        if (needRaiseFailCount(errorCode)) {
            setFailCountNumberUp(adUnitId);
        }

        // Passes the unit id as the placement to the statistic listener.
        onLoadErrorStatistic(adUnitId, errorCode);

        // Scans from the highest priority down. Any valid unit found before reaching the failed
        // one wins; when the scan reaches the failed unit, control moves on to the next allowed
        // lower unit.
        for (int i = 0; i < adUnits.size(); i++) {
            AdUnit adUnit = adUnits.get(i);
            if (adUnit.isValid()) { //先检测是否有可用的缓存
                if (nowlistener != null) {
                    nowlistener.onSuccess(adUnit.getAdUnitId());
                }
                LogUtil.i(TAG, "higher priority adUnit valid");
                return;

            }
            if (TextUtils.equals(adUnitId, adUnit.getAdUnitId())) {
                // The failed unit was the lowest priority, so the whole group has failed.
                if (i == adUnits.size() - 1) {
                    LogUtil.i(TAG, "onError()  last one  adUnit = " + adUnitId);
                    if (nowlistener != null) {
                        nowlistener.onError(adUnitId, AdError.AdgroupAllFail.extra(TAG));
                    }
                    return;
                }

                // Skips units held back by their fail count; null means none of the rest may load.
                final AdUnit nextAdUnit = reverseFindNextOne(i + 1);
                if (nextAdUnit == null) {
                    AdError errorCode1 = AdError.AdgroupAllFail.extra(TAG);
                    if (nowlistener != null) {
                        nowlistener.onError(adUnits.get(adUnits.size() - 1).getAdUnitId(), errorCode1);
                    }
                    return;
                }

                // Posted rather than called directly, so the next request starts after this
                // callback returns. If AdHelper has no activity, nothing is loaded and nowlistener
                // gets no further callback from here.
                handlerMT.post(new Runnable() {
                    @Override
                    public void run() {
                        //加载下一级
                        if (AdHelper.getInstance().getActivity() != null) {
                            LogUtil.i(TAG, "onError()  load next one  adUnit = " + nextAdUnit.getAdUnitId());
                            loadAdUnit(nextAdUnit, AdHelper.getInstance().getActivity());
                        }
                    }
                });
                // Only the first unit with a matching id is handled.
                break;
            }
        }
    }

    @Deprecated
    private void adsdk_fill_error(String adUnitId, AdError errorCode) {
        Bundle bundle = new Bundle();
        bundle.putString("placement", placementId);
        bundle.putString("configName", AdHelper.getInstance().getConfigName());
        bundle.putString("config_version", String.valueOf(AdHelper.getInstance().getConfigVersion()));
        AdUnit adUnit = getAdUnitById(adUnitId);
        if (adUnit != null) {

            bundle.putString("platform", adUnit.getPlatform().getName());
            bundle.putString("unit_priority", String.valueOf(adUnit.getPriority()));
            if (errorCode == AdError.Timeout) {
                bundle.putString("fill_status", "timeout");
            } else if (errorCode == AdError.NoFill) {
                bundle.putString("fill_status", "no_fill");
            } else if (errorCode == AdError.NetwrokError) {
                bundle.putString("fill_status", "network_error");
            } else {
                bundle.putString("fill_status", String.format("error_%d_%s", errorCode.getCode(), errorCode.getMsg()));
            }

            bundle.putString("retry", "no");
            bundle.putString("price", String.valueOf(adUnit.getPrice()));
        } else {
            LogUtil.e(TAG, "adUnit null when onLoaded");
        }
        AdHelper.getInstance().sendEvent(false, "adsdk_fill", bundle, true);
    }


    /**
     * These four errors are treated as transient and do not count toward holding a unit back.
     */
    private boolean needRaiseFailCount(AdError errorCode) {//这部error 不需要加入 fail 行列
        return !(AdError.Timeout == errorCode ||
                AdError.NetwrokError == errorCode ||
                AdError.AdIsLoading == errorCode ||
                AdError.WeakRefActivityNull == errorCode);
    }

    // 验证 本次 是否需要load   单位 （ s ）
    private boolean notLoadBecauseFailCount(AdUnit adUnit) {
        // A unit is skipped when haveFailCount >= failCount (a failCount of -1 turns this off) and
        // fewer than failWaitPeriod seconds have passed since lastFailTime. Example: with
        // failCount 3, three failures and a 300 s wait, a failure 120 s ago means skip; after 400
        // s the counter is reset to 0 and the load goes ahead.
        boolean moreThanCount = false;
        boolean inLimitWaitTime = false;
        boolean notLoad = false;

        if (adUnit.getHaveFailCount() >= adUnit.getFailCount() && adUnit.getFailCount() != -1) {
            moreThanCount = true;
        }
        // Integer division truncates the elapsed time to whole seconds.
        if ((System.currentTimeMillis() - adUnit.getLastFailTime()) / 1000 < adUnit.getFailWaitPeriod()) {
            inLimitWaitTime = true;
        }
        if (moreThanCount && !inLimitWaitTime) {
            adUnit.setHaveFailCount(0);
        }

        notLoad = moreThanCount && inLimitWaitTime;
        LogUtil.i(TAG, "notLoadForFailCount  overCount = " + moreThanCount + "   limitTime = " + inLimitWaitTime);
        return notLoad;
    }

    // 从 position 开始按优先级从高到低，返回第一个未因失败次数被限制的 adUnit
    // 若都被限制，返回 null
    private AdUnit reverseFindNextOne(int position) {
        // Recursive, at most one level per unit. Callers must pass a position below the list size:
        // load passes 0 after its empty check, and onError passes i + 1 only after checking that i
        // is not the last index.
        int nowPosition = position;
        AdUnit adUnit = adUnits.get(nowPosition);
        if (notLoadBecauseFailCount(adUnit)) {
            int tempPosition = position + 1;

            if (tempPosition < adUnits.size()) {
                AdUnit nextAdUnit = reverseFindNextOne(tempPosition);
                LogUtil.i(TAG, "reverseFindNextOne  load nextOne ,  position = " + tempPosition);
                return nextAdUnit;
            } else {

                LogUtil.i(TAG, "reverseFindNextOne error return ");
                return null;
            }
        }
        return adUnits.get(nowPosition);

    }

    /**
     * Raises the count of the first unit with a matching id. lastFailTime is stamped on the third
     * and every later failure, so the wait period counts from the latest one.
     */
    private void setFailCountNumberUp(String adUnitId) {
        for (int i = 0; i < adUnits.size(); i++) {

            AdUnit adUnit = adUnits.get(i);
            if (TextUtils.equals(adUnitId, adUnit.getAdUnitId())) {
                adUnit.setHaveFailCount(adUnit.getHaveFailCount() + 1);
                if (adUnit.getHaveFailCount() >= 3) {
                    adUnit.setLastFailTime(System.currentTimeMillis());
                }
                break;
            }
        }
    }

    /**
     * Unlike the increment, this resets every unit with a matching id, not just the first.
     */
    private void resetFailCountNumber(String adUnitId) {
        for (int i = 0; i < adUnits.size(); i++) {

            AdUnit adUnit = adUnits.get(i);
            if (TextUtils.equals(adUnitId, adUnit.getAdUnitId())) {
                adUnit.setHaveFailCount(0);
                adUnit.setLastFailTime(0);
            }
        }

    }

    /**
     * Returns the live map, so callers see later updates.
     */
    public Map<String, AdError> getAdErrorMap() {
        return adErrorMap;
    }

    public Map<String, String> getAdSuccessMap() {
        return adSuccessMap;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    /**
     * Statistic callbacks are passed to the listener stored by the last load that started a
     * request, and dropped while it is null.
     */
    @Override
    public void onRealLoadStatistic(String placement) {
        if (mStatisticLoadListener != null) {
            mStatisticLoadListener.onRealLoadStatistic(placement);
        }
    }

    @Override
    public void onLoadErrorStatistic(String placement, AdError error) {
        if (mStatisticLoadListener != null) {
            mStatisticLoadListener.onLoadErrorStatistic(placement, error);
        }
    }

    @Override
    public void loadSuccessCostTime(String placement, long time) {
        if (mStatisticLoadListener != null) {
            mStatisticLoadListener.loadSuccessCostTime(placement, time);
        }
    }

}
