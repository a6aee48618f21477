/*
 * Central singleton of the ad SDK that turns a configuration string into per-placement ad unit
 * groups and routes every load, show, validity check, close and destroy call to the matching group
 * by placement id. init must succeed before most calls do anything; until then they log and return
 * early or give a default. Network adapters are created lazily through reflection, one per
 * platform, and cached in a shared map. Analytics events go to a background handler thread,
 * statistics are saved a short time after pause, and revenue prices are parsed from JSON, or read
 * back from a local file, and copied onto matching ad units.
 */
package com.minovex.adsdk;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.Toast;

import com.minovex.adsdk.common.AdSize;
import com.minovex.adsdk.common.AdType;
import com.minovex.adsdk.common.Adapter;
import com.minovex.adsdk.common.BannerSize;
import com.minovex.adsdk.common.BaseMinovexAd;
import com.minovex.adsdk.common.CtxActivity;
import com.minovex.adsdk.common.IADListener;
import com.minovex.adsdk.common.IEventListener;
import com.minovex.adsdk.common.IInitListener;
import com.minovex.adsdk.common.Platform;
import com.minovex.adsdk.common.util.AdError;
import com.minovex.adsdk.common.util.LogUtil;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Also acts as the callback target for prices read from the local file, through
 * getLocalAdPriceSucess.
 */
public class AdHelper implements LTVManager.ILocalAdPrice{

    /**
     * Static listener notified on successful init in addition to the listener passed to init; it
     * is not told about init failures.
     */
    public static IInitListener initListener;

    private static String TAG = "ADSDK_AdHelper";
    private static AdHelper instance;
    /**
     * initing blocks a second init while one is running; inited gates every placement operation
     * below.
     */
    private boolean initing = false;
    private boolean inited = false;
    private IEventListener eventListener;
    private AdAutoLoader adAutoLoader;
    private static Application application;
    /**
     * Cache of adapters keyed by platform; a value may be null when the adapter could not be
     * created, and that null is cached too.
     */
    private Map<Platform, Adapter> platformAdapterMap;

    //record the original config
    private AdConfig adConfig;
    /**
     * Built once by initPlacementAdUnits during init and holds only placements that ended up with
     * at least one usable ad unit.
     */
    private Map<String, PlacementAdUnits> placementAdUnitsMap;
    /**
     * Static fallback context returned by getActivity when no live host activity is known; created
     * once from the Application in init.
     */
    private static Activity emptyActivity;
    /**
     * Held weakly so the SDK does not keep a finished host activity alive.
     */
    private WeakReference<Activity> weakRefActivity;
    private HandlerThread eventThread;
    private Handler eventHandler;
    /**
     * Created at class load on the main looper; runOnMT and the delayed save in pause post through
     * it.
     */
    private static Handler handlerMT = new Handler(Looper.getMainLooper());  //main thread handler
    // 初始为-1，init时由配置中的mopubLoadCounts赋值
    public static int mopubServerLoadTimes = -1;
    public static int mopubHaveLoadedTimes = 0;
    private AdTimerStatistic adTimerStatistic;
    /**
     * The three per-placement maps below are filled by their setters and read by the getters,
     * which fall back to defaults when nothing was registered.
     */
    private Map<String, BannerSize> placementBannerSizeMap = new HashMap<>();
    private Map<String, AdSize> placementAdSizeMap = new HashMap<>();
    /**
     * Keys come from getLayoutResKey, so one placement can hold a separate layout id for each
     * platform.
     */
    private Map<String, Integer> placementLayoutResIdMap = new HashMap<>();//记录每个placement下，每个adunitplatform注册的layoutid。
    public static void runOnMT(Runnable runnable){
        handlerMT.post(runnable);
    }

    private String mAdConfigPrice = "";//广告收益数据

    /**
     * Lazily creates the single instance under a class lock; reset sets it back to null so the
     * next call builds a fresh one.
     */
    public static AdHelper getInstance() {
        if (instance == null) {
            synchronized (AdHelper.class) {
                if (instance == null) {
                    instance = new AdHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Only non-null after init has stored the Application; calling earlier throws instead of
     * returning null.
     */
    static Application getApplication() {
        if (application == null)
            throw new RuntimeException("init first");
        return application;
    }

    private AdHelper() {
    }

    /**
     * Falls back to emptyActivity when no activity was set, the reference was cleared, or the
     * activity is destroyed; isDestroyed exists from API 17, hence the version check.
     */
    public Activity getActivity() {
        if (weakRefActivity == null || weakRefActivity.get() == null) {
            return emptyActivity;
        }
        if (Build.VERSION.SDK_INT >= 17 && weakRefActivity.get().isDestroyed())
            return emptyActivity;
        return weakRefActivity.get();
    }

    /**
     * In non-release builds every event is logged key by key, so b must be non-null there. The
     * event is forwarded only when sure or sampled is true, and only if an event listener was
     * given to init.
     */
    public void sendEvent(boolean sure, final String eventName, final Bundle b, boolean sampled) {
        if (!BaseMinovexAd.isRelease()) {
            StringBuilder builder = new StringBuilder();
            builder.append(sure ? "FORCE: " : "SAMPLED:");
            builder.append(eventName);
            builder.append(":\n");
            for (String key : b.keySet()) {
                builder.append(key);
                builder.append("=");
                builder.append(b.get(key));
                builder.append("\n");
            }
            LogUtil.i("ADEVENT_", builder.toString());
        }

        if (sure || sampled) {
            if (eventListener != null) {
                // The thread and handler are created on demand, so this also works if the event
                // thread was not yet started.
                initEventThread();
                initHandler();
                // Posting keeps listener work off the caller's thread; events are delivered in
                // posting order on the single event thread.
                eventHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        eventListener.sendEvent(eventName, b);
                    }
                });
            }
        }
    }

    /**
     * Unregistered placements get BannerSize.getDefault() rather than null.
     */
    BannerSize getBannerSize(String placementId) {
        if (!placementBannerSizeMap.containsKey(placementId))
            return BannerSize.getDefault();
        return placementBannerSizeMap.get(placementId);
    }

    AdSize getAdSize(String placementId) {
        if (!placementAdSizeMap.containsKey(placementId))
            return AdSize.getDefaultAdSize();
        return placementAdSizeMap.get(placementId);
    }

    /**
     * Example: placement "p1" with platform "x" gives the key "p1_x".
     */
    private String getLayoutResKey(String placementId , String adUnitPlatform){
        return String.format("%s_%s" , placementId , adUnitPlatform);
    }

    /**
     * Returns 0 when nothing was registered, which callers such as getExtrasForMopub treat as "no
     * layout".
     */
    int getLayoutResId(String placementId,  String adUnitPlatform) {
        String platformkey = getLayoutResKey(placementId , adUnitPlatform);
        if(!placementLayoutResIdMap.containsKey(platformkey)){
            return 0;
        }
        return placementLayoutResIdMap.get(platformkey);
    }

    void setLayoutResId(String placementId, String adUnitPlatform, int layoutResId){
        String platformkey = getLayoutResKey(placementId , adUnitPlatform);
        placementLayoutResIdMap.put(platformkey, layoutResId);
    }

    void setBannerSize(String placementId, BannerSize bannerSize) {
        placementBannerSizeMap.put(placementId, bannerSize);
    }

    void setAdSize(String placementId, AdSize adSize) {
        placementAdSizeMap.put(placementId, adSize);
    }

    /**
     * Runs once: a second call while initing or after success only logs. If parsing the config
     * fails, the passed listener gets onError and the method returns with inited still false.
     */
    void init(Application app, String adConfigStr, IInitListener initListener, IEventListener eventListener,  boolean isOnlineConfig, String loadStrategy) {
        if (inited || initing) {
            LogUtil.e(TAG, inited ? "inited" : "initing");
            return;
        }
        initing = true;
        application = app;
        // CtxActivity wraps the Application so code that asks for an Activity has a context even
        // when no screen was set.
        if (emptyActivity == null) {
            //just set a activity context for service application
            emptyActivity = new CtxActivity(app);
        }
        // The crash handler is installed only when the current default handler is not already one
        // of ours, so repeated setup does not wrap it twice.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof AdsdkCrashHandler))
            AdsdkCrashHandler.getInstance().init(app);
        this.eventListener = eventListener;
        initEventThread();
        initHandler();
        adAutoLoader = new AdAutoLoader();
        adTimerStatistic = new AdTimerStatistic();
        // Statistic uploads are wrapped separately so a failure there cannot stop configuration
        // parsing.
        try {
            StatisticManager.uploadNextInitStatistic();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            adConfig = AdConfig.fromString(adConfigStr);
            // Copies the configured load count into the static field that replaces its initial -1.
            mopubServerLoadTimes = adConfig.mopubLoadCounts;//给静态赋值
            placementAdUnitsMap = initPlacementAdUnits(adConfig);
        } catch (Throwable e) {
            LogUtil.e(TAG, "init fail", e);
            if (initListener != null) {
                initListener.onError(AdError.AdsdkInitFail.extra(e.getMessage()));
            }
            return;
        }

        try {
            StatisticManager.uploadXminutesFileForInit(false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The init event is sent with sure set to true, so it bypasses sampling and reaches the
        // event listener whenever one is set.
        Bundle b = new Bundle();
        b.putString("configName", adConfig.configName);
        b.putString("config_version", String.valueOf(adConfig.configVersion));
        b.putString("sdk_version", MinovexAd.getVersion());
        b.putString("config_online", isOnlineConfig ? "yes" : "no");
        b.putString("LoadStrategy", loadStrategy);
        sendEvent(true, "adsdk_init", b, true);
        // inited is set before the listeners run, so callbacks may already call load or show.
        inited = true;
        initing = false;
        if (initListener != null)
            initListener.onSuccess();
        if (AdHelper.initListener != null)
            AdHelper.initListener.onSuccess();
    }

    /**
     * Priority 0 is passed as the thread priority of the new HandlerThread.
     */
    private void initEventThread() {
        if (eventThread == null) {
            eventThread = new HandlerThread("eventThread", 0);
            eventThread.start();
        }
    }

    /**
     * Must run after initEventThread, since the handler is bound to that thread's looper.
     */
    private void initHandler() {
        if (eventHandler == null) {
            eventHandler = new Handler(eventThread.getLooper());
        }
    }


    /**
     * Throws if the config has no placements; that exception is caught in init and reported as an
     * init failure. Bad placements are skipped one by one instead of failing the whole config.
     */
    private Map<String, PlacementAdUnits> initPlacementAdUnits(AdConfig adConfig) {
        if (adConfig.placementInfos == null || adConfig.placementInfos.isEmpty())
            throw new IllegalArgumentException("placementInfos null or empty");


        // Shared across all placements so each platform and id pair maps to one AdUnit object for
        // the whole config.
        Map<String, AdUnit> allAdUnits = new HashMap<>();

        Map<String, PlacementAdUnits> ret = new HashMap<>();
        for (AdConfig.PlacementInfo placementInfo : adConfig.placementInfos) {
            if (placementInfo.optionAdUnits == null || placementInfo.optionAdUnits.isEmpty()) {
                LogUtil.e(TAG, "placement adunits null or empty: " + placementInfo.placementId);
                continue;
            }

            // Placements whose adType string does not map to a valid AdType are logged and
            // dropped.
            AdType nowAdType = AdType.fromStr(placementInfo.adType);
            if (!nowAdType.valid()) {
                LogUtil.e(TAG, "unknown adtype: " + placementInfo.adType);
                continue;
            }

            String placementIdNow = placementInfo.placementId;
            List<AdUnit> optionAdUnitsNow = new ArrayList<>();


                for (AdConfig.AdItem adItem : placementInfo.optionAdUnits) {
                    Platform platform = Platform.fromStr(adItem.adUnitPlatform);
                    if (!platform.valid()) {
                        LogUtil.e(TAG, "unknown platform: " + adItem.adUnitPlatform);
                        continue;
                    }

                    // Example: platform name "x" and unit id "123" give the key "x:123"; a second
                    // appearance of that key anywhere in the config is a duplicate.
                    String adUnitKey = platform.getName() + ":" + adItem.adUnitId;
                    AdUnit adUnit = allAdUnits.get(adUnitKey);
                    if (adUnit == null) {
                        adUnit = AdUnit.getAdUnit(nowAdType, placementIdNow, adItem.adUnitId, platform, adItem.adUnitPriority, adConfig);
                        if (adUnit != null) {
                            allAdUnits.put(adUnitKey, adUnit);
                        }
                    } else {
                        LogUtil.e(TAG, "found duplicate adUnit:" + adUnitKey);
                        if (!MinovexAd.isRelease()) {
                            Toast.makeText(getActivity(), "duplicate adUnit:" + adUnitKey, Toast.LENGTH_LONG).show();
                            throw new RuntimeException("duplicate adUnit:" + adUnitKey);
                        }
                    }
                    if (adUnit == null) {
                        LogUtil.e(TAG, "adUnit null");
                        continue;
                    }
                    // A reused unit built for another ad type is rejected here, so one placement
                    // never mixes types.
                    if (adUnit.getAdType() != nowAdType) {
                        LogUtil.e(TAG, "adUnit not match adtype = " + nowAdType);
                        continue;
                    }

                    adUnit.setPrice(adItem.price);

                    adUnit.setCustomGroupName(adItem.customGroupName);
                    // Skips a unit already added to this placement, for example when the same item
                    // is listed twice in release builds.
                    if (!optionAdUnitsNow.contains(adUnit))
                        optionAdUnitsNow.add(adUnit);
                }

                // A placement left with no units is not stored, so later calls for it log "not
                // found".
                if (optionAdUnitsNow.isEmpty()) {
                    LogUtil.e(TAG, "adUnits is empty: " + placementIdNow);
                    continue;
                }

            PlacementAdUnits newInstance = PlacementAdUnits.create(placementInfo, optionAdUnitsNow);
            // loadUntilTopN is copied from the placement config onto the group.
            newInstance.setLoadUntilTopN(placementInfo.loadUntilTopN);
            ret.put(placementIdNow, newInstance);
        }
        return ret;
    }

    /**
     * Only one listener is set per placement; the group itself decides whether a new one replaces
     * the old.
     */
    void registerADListener(String placementId, IADListener adListener) {
        if (!inited) {
            LogUtil.e(TAG, "registerADListener() init first");
            return;
        }
        PlacementAdUnits placementAdUnits = placementAdUnitsMap.get(placementId);
        if (placementAdUnits == null) {
            LogUtil.e(TAG, "setADListener fail, not found: " + placementId);
            return;
        }
        placementAdUnits.setPlacementListener(adListener);
    }

    /**
     * Replaces any earlier activity; getActivity reads it back through the weak reference.
     */
    void setMainActivity(Activity activity) {
        weakRefActivity = new WeakReference<Activity>(activity);
    }

    /**
     * Uses the current host activity, or the fallback context when none is alive.
     */
    void load(String placementId) {
        load(placementId, getActivity());
    }

    void load(String placementId, Activity activity) {
        if (!inited) {
            LogUtil.e(TAG, "init first");
            return;
        }

        // The containsKey check and the null check after get give different log messages for a
        // missing placement and a null group.
        if (!placementAdUnitsMap.containsKey(placementId)) {
            LogUtil.e(TAG, "placement not found:" + placementId);
            return;
        }


        PlacementAdUnits placementAdUnits = placementAdUnitsMap.get(placementId);
        if (placementAdUnits == null) {
            LogUtil.e(TAG, "loadInterstitialAD fail, not found: " + placementId);
            return;
        }

        placementAdUnits.load(activity);

        // Splash placements are loaded only on request; every other type is also handed to the
        // auto loader and the timer statistic after each load.
        if (placementAdUnits.getAdType() != AdType.SPLASH) {
            adAutoLoader.register(placementAdUnits);
            adTimerStatistic.register(placementAdUnits);
        }

    }


    /**
     * Returns false before init or for an unknown placement; otherwise the group decides, with a
     * fixed true as its first argument.
     */
    boolean isValid(String placementId, boolean isUserTrigger, String sceneName) {
        if (!inited) {
            LogUtil.e(TAG, "init first");
            return false;
        }

        PlacementAdUnits placementAdUnits = placementAdUnitsMap.get(placementId);
        if (placementAdUnits == null) {
            LogUtil.e(TAG, "call isValid fail, not found: " + placementId);
            return false;
        }

        return placementAdUnits.isValid(true, isUserTrigger, sceneName);
    }

    /**
     * Passes a null container, leaving the choice of where to show to the group.
     */
    void show(String placementId) {
        show(placementId, null);
    }

    void show(String placementId, ViewGroup showPoint) {
        if (!inited) {
            LogUtil.e(TAG, "init first");
            return;
        }

        if (!placementAdUnitsMap.containsKey(placementId)) {
            LogUtil.e(TAG, "placement not found:" + placementId);
            return;
        }

        PlacementAdUnits placementAdUnits = placementAdUnitsMap.get(placementId);
        if (placementAdUnits == null) {
            LogUtil.e(TAG, "show AD fail, not found: " + placementId);
            return;
        }

        placementAdUnits.show(showPoint);

    }

    /**
     *
     * @param milliSeconds 设置两次show的间隔，默认3000毫秒
     * Set the interval between two shows
     */
    void setShowInterval(long milliSeconds) {
        mShowMilliSeconds = milliSeconds;
    }

    /**
     * 获取两次show的间隔，默认3000毫秒
     * @return milliseconds
     */
    public long getmShowMilliSeconds() {
        return mShowMilliSeconds;
    }

    /**
     * Defaults to 3000 milliseconds until setShowInterval changes it.
     */
    long mShowMilliSeconds = 3000;


    /**
     * Destroys the group and removes it from the auto loader and timer statistic, but leaves it in
     * placementAdUnitsMap, so a later load can register it again.
     */
    void destroy(String placementId) {
        if (!inited) {
            LogUtil.e(TAG, "init first");
            return;
        }

        if (placementAdUnitsMap != null && placementAdUnitsMap.containsKey(placementId)) {
            placementAdUnitsMap.get(placementId).destroy();
            adAutoLoader.unregister(placementAdUnitsMap.get(placementId));
            adTimerStatistic.unregister(placementAdUnitsMap.get(placementId));
        }
    }

    //destroy the showed banners
    void destroyShowedBanner(String placementId) {
        if (!inited) {
            LogUtil.e(TAG, "init first");
            return;
        }

        if (placementAdUnitsMap != null && placementAdUnitsMap.containsKey(placementId)) {
            PlacementAdUnits placementAdUnits = placementAdUnitsMap.get(placementId);
            // Banner placements are cast to PlacementAdUnitsBanner; the type check keeps other
            // kinds of group away from the cast.
            if (placementAdUnits != null && placementAdUnits.getAdType() == AdType.BANNER) {
                ((PlacementAdUnitsBanner) placementAdUnits).destroyShowedBanner();
            }
        }
    }

    void close(String placementId) {
        if (!inited) {
            LogUtil.e(TAG, "init first");
            return;
        }

        if (placementAdUnitsMap != null && placementAdUnitsMap.containsKey(placementId)) {
            placementAdUnitsMap.get(placementId).close();
        }
    }

    /**
     * Stops auto loading and timer counting, then saves statistics 800 ms later on the main
     * thread.
     */
    void pause() {
        if (adAutoLoader != null)
            adAutoLoader.pause();
        if (adTimerStatistic != null)
            adTimerStatistic.pause();
        // save statistic data after a short delay
        handlerMT.postDelayed(() -> saveStatistic(), 800);
    }

    /**
     * Collects ad units from every placement into one list and saves them under a key built from
     * the current config name and version; a unit shared by two placements is added once per
     * placement.
     */
    public void saveStatistic() {
        if (placementAdUnitsMap == null)
            return;
        List<AdUnit> adUnitList = new ArrayList<>();
        Iterator<PlacementAdUnits> it = placementAdUnitsMap.values().iterator();
        while (it.hasNext()) {
            PlacementAdUnits placementAdUnits = it.next();
            adUnitList.addAll(placementAdUnits.adUnits);
        }
        StatisticManager.saveStatistic(StatisticManager.generateKeyByConfigNameVersion(), adUnitList);
    }

    /**
     * Counterpart of pause, restarting auto loading and timer counting if init created them.
     */
    void resume() {
        if (adAutoLoader != null)
            adAutoLoader.resume();
        if (adTimerStatistic != null)
            adTimerStatistic.resume();
    }

    //准备重新初始化
    static void reset() {
        if (getInstance().eventThread != null)
            getInstance().eventThread.quit();

        if (getInstance().adAutoLoader != null)
            getInstance().adAutoLoader.pause();

        if (getInstance().adTimerStatistic != null)
            getInstance().adTimerStatistic.pause();

        if (getInstance().platformAdapterMap != null) {
            Iterator<Adapter> iterator = getInstance().platformAdapterMap.values().iterator();
            while (iterator.hasNext()) {
                Adapter adapter = iterator.next();
                if (adapter != null)
                    adapter.reset();
            }
            getInstance().platformAdapterMap.clear();
        }

        if (getInstance().placementAdUnitsMap != null) {
            Iterator<PlacementAdUnits> iterator = getInstance().placementAdUnitsMap.values().iterator();
            while (iterator.hasNext()) {
                PlacementAdUnits next = iterator.next();
                next.close();
            }
        }

        // After this, getInstance builds a new object with inited false and no cached config.
        instance = null;
    }

    /**
     * Returns the cached adapter when one exists; otherwise creates it by class name, runs its
     * init with the platform app id, and caches the result.
     */
    Adapter getAdapterByPlatform(Platform platform) {
        if (!inited) {
            LogUtil.e(TAG, "init first");
            return null;
        }

        // A cached null means an earlier attempt failed, for example because the adapter class is
        // not in the build; it is returned as null without retrying.
        if (platformAdapterMap != null && platformAdapterMap.containsKey(platform)) {
            if (platformAdapterMap.get(platform) != null)
                LogUtil.i(TAG, "Adapter already inited:" + platform);
            else
                LogUtil.e(TAG, "Adapter null  " + platform + "  maybe note integrated");
            return platformAdapterMap.get(platform);
        }

        Adapter adapter = null;
        try {
            String appId = adConfig.getplatformAppId(platform.getName());
            switch (platform) {
                case ADMOB:
                    // Adapters are loaded by class name, so a platform whose module is not linked
                    // fails with an exception here instead of at compile time.
                    adapter = (Adapter) Class.forName("com.minovex.adsdk.mediation.admob.AdmobAdapter").newInstance();
                    adapter.init(application, appId, null, null);
                    break;
                case MOPUB:
                    adapter = (Adapter) Class.forName("com.minovex.adsdk.mediation.mopub.MopubAdapter").newInstance();
                    {
                        // Three platforms get extra init data built from the config; the rest get
                        // null extras.
                        Map<String, Object> adExtras = getExtrasForMopub(adConfig);
                        adapter.init(application, appId, null, adExtras);
                    }
                    break;
                case FACEBOOK:
                    adapter = (Adapter) Class.forName("com.minovex.adsdk.mediation.facebook.FacebookAdapter").newInstance();
                    adapter.init(application, appId, null, null);
                    break;
                case UNITY:
                    adapter = (Adapter) Class.forName("com.minovex.adsdk.mediation.unity.UnityAdapter").newInstance();
                    {
                        Map<String, Object> adExtras = getExtrasForUnity(adConfig);
                        adapter.init(application, appId, null, adExtras);
                    }
                    break;
                case APPLOVIN:
                    adapter = (Adapter) Class.forName("com.minovex.adsdk.mediation.applovin.ApplovinAdapter").newInstance();
                    adapter.init(application, appId, null, null);
                    break;
                case IRONSOURCE:
                    adapter = (Adapter) Class.forName("com.minovex.adsdk.mediation.ironsource.IronsourceAdapter").newInstance();
                    adapter.init(application, appId, null, null);
                    break;
                case BUAD:
                    adapter = (Adapter) Class.forName("com.minovex.adsdk.mediation.buad.BuadAdapter").newInstance();
                    adapter.init(application, appId, null, null);
                    break;
                case TIKTOK:
                    adapter = (Adapter) Class.forName("com.minovex.adsdk.mediation.tiktok.TikTokAdapter").newInstance();
                    adapter.init(application, appId, null, null);
                    break;
                case GDTAD:
                    adapter = (Adapter) Class.forName("com.minovex.adsdk.mediation.gdtad.GdtadAdapter").newInstance();
                    adapter.init(application, appId, null, null);
                    break;
                case VUNGLE:
                    adapter = (Adapter) Class.forName("com.minovex.adsdk.mediation.vungle.VungleAdapter").newInstance();
                    adapter.init(application, appId, null, null);
                    break;
                case SMAATO:
                    adapter = (Adapter) Class.forName("com.minovex.adsdk.mediation.smaato.SmaatoAdapter").newInstance();
                    adapter.init(application, appId, null, null);
                    break;
                case CRITEO:
                    adapter = (Adapter) Class.forName("com.minovex.adsdk.mediation.criteo.CriteoAdapter").newInstance();
                    adapter.init(application, appId, null, null);
                    break;
                case CHARTBOOST:
                    adapter = (Adapter) Class.forName("com.minovex.adsdk.mediation.chartboost.ChartboostAdapter").newInstance();
                    {
                        Map<String, Object> adExtras = getExtrasForChartboost(adConfig);
                        adapter.init(application, appId, null, adExtras);
                    }
                    break;
                case FYBER:
                    adapter = (Adapter) Class.forName("com.minovex.adsdk.mediation.fyber.FyberAdapter").newInstance();
                    adapter.init(application, appId, null, null);
                    break;
                case INMOBI:
                    adapter = (Adapter) Class.forName("com.minovex.adsdk.mediation.inmobi.InmobiAdapter").newInstance();
                    adapter.init(application, appId, null, null);
                    break;
                // Any platform not listed leaves adapter null, which is then cached like a
                // failure.
                default:
                    break;
            }
        } catch (Throwable e) {
            LogUtil.e(TAG, platform.name, e);
        }
        if (platformAdapterMap == null)
            platformAdapterMap = new HashMap<>();
        platformAdapterMap.put(platform, adapter);
        return adapter;
    }

    /**
     * Maps every unit id of this platform in the config to the AdType of its placement; if the
     * same id appears in two placements, the later one wins. Returned under the key
     * "adUnitIdTypes".
     */
    private Map<String, Object> getExtrasForUnity(AdConfig adConfig) {
        if (adConfig == null || adConfig.placementInfos == null)
            return null;
        Map<String, Object> retMap = new HashMap<>();
        Map<String, AdType> adUnitIdTypes = new HashMap<>();
        for (AdConfig.PlacementInfo placementInfo : adConfig.placementInfos) {
            if (placementInfo.optionAdUnits == null)
                continue;
            for (AdConfig.AdItem adItem : placementInfo.optionAdUnits) {
                if (TextUtils.equals(Platform.UNITY.getName(), adItem.adUnitPlatform)) {
                    adUnitIdTypes.put(adItem.adUnitId, AdType.fromStr(placementInfo.adType));
                }
            }
        }
        retMap.put("adUnitIdTypes", adUnitIdTypes);
        return retMap;
    }

    /**
     * Adds only the configured app signature, under the key "appSign".
     */
    private Map<String, Object> getExtrasForChartboost(AdConfig adConfig) {
        if (adConfig == null || adConfig.placementInfos == null)
            return null;
        Map<String, Object> retMap = new HashMap<>();
        retMap.put("appSign", adConfig.getPlatformAppSign(Platform.CHARTBOOST.getName()));
        return retMap;
    }

    /**
     * Builds "nativeLayouts" from native placements of this platform whose layout id was
     * registered with setLayoutResId, and "mediations" mapping each enabled partner platform name
     * to its configured app id.
     */
    private Map<String, Object> getExtrasForMopub(AdConfig adConfig) {
        if (adConfig == null || adConfig.placementInfos == null)
            return null;
        Platform platform = Platform.MOPUB;
        Map<String, Object> retMap = new HashMap<>();
        Map<String, Integer> adUnitIdLayoutRes = new HashMap<>();
        for (AdConfig.PlacementInfo placementInfo : adConfig.placementInfos) {
            if (AdType.fromStr(placementInfo.adType) == AdType.NATIVE) {
                if (placementInfo.optionAdUnits == null)
                    continue;

                for (AdConfig.AdItem adItem : placementInfo.optionAdUnits) {
                    if (TextUtils.equals(platform.getName(), adItem.adUnitPlatform)) {
                        // The layout must be registered before this adapter is first created,
                        // because the adapter and its extras are cached afterwards.
                        int layoutResId = getLayoutResId(placementInfo.placementId, platform.getName());
                        if (layoutResId != 0)
                            adUnitIdLayoutRes.put(adItem.adUnitId, layoutResId);
                    }
                }
            }
        }
        retMap.put("nativeLayouts", adUnitIdLayoutRes);

        // The "mediations" entry is present only when the config lists platform configs, even if
        // none of them enables a partner.
        if (adConfig.platformConfigs != null) {
            Map<String, String> mediations = new HashMap<>();
            for (AdConfig.PlatformConfig platformConfig : adConfig.platformConfigs) {
                if (Platform.fromStr(platformConfig.platform) != Platform.MOPUB)
                    continue;
                if (platformConfig.mediationAdMob) {
                    String admobPlatformName = Platform.ADMOB.getName();
                    String appId = adConfig.getplatformAppId(admobPlatformName);
                    mediations.put(admobPlatformName, appId);
                }

                if (platformConfig.mediationAppLovin) {
                    String applovinPlatformName = Platform.APPLOVIN.getName();
                    String appId = adConfig.getplatformAppId(applovinPlatformName);
                    mediations.put(applovinPlatformName, appId);
                }

                if (platformConfig.mediationFacebook) {
                    String fbPlatformName = Platform.FACEBOOK.getName();
                    String appId = adConfig.getplatformAppId(fbPlatformName);
                    mediations.put(fbPlatformName, appId);
                }

                if (platformConfig.mediationIronSource) {
                    String ironSourcePlatformName = Platform.IRONSOURCE.getName();
                    String appId = adConfig.getplatformAppId(ironSourcePlatformName);
                    mediations.put(ironSourcePlatformName, appId);
                }

                if (platformConfig.mediationUnity) {
                    String unityPlatformName = Platform.UNITY.getName();
                    String appId = adConfig.getplatformAppId(unityPlatformName);
                    mediations.put(unityPlatformName, appId);
                }

                if (platformConfig.mediationVungle) {
                    String vunglePlatformName = Platform.VUNGLE.getName();
                    String appId = adConfig.getplatformAppId(vunglePlatformName);
                    mediations.put(vunglePlatformName, appId);
                }
            }
            retMap.put("mediations", mediations);
        }

        return retMap;
    }

    /**
     * Before init returns an empty string; with init done but no config, non-release builds throw
     * and release builds return an empty string.
     */
    public String getConfigName() {
        if (!inited) {
            LogUtil.e(TAG, "init first");
            return "";
        }
        if (adConfig == null) {
            LogUtil.e(TAG, "adConfig null");
            if (!MinovexAd.isRelease()) {
                throw new RuntimeException("adConfig null");
            }
            return "";
        }

        return adConfig.configName;
    }

    public int getConfigVersion() {
        if (!inited) {
            LogUtil.e(TAG, "init first");
            return 0;
        }
        if (adConfig == null) {
            LogUtil.e(TAG, "adConfig null");
            if (!MinovexAd.isRelease())
                throw new RuntimeException("adConfig null");
            return 0;
        }
        return adConfig.configVersion;
    }

    /**
     * Unlike the getters above this does not check inited; it reads the per-platform fail count
     * from the config and falls back to -1 in release builds when no config is loaded.
     */
    public int getFailCount(String platformName) {
        if (adConfig == null) {
            LogUtil.e(TAG, "adConfig null");
            if (!MinovexAd.isRelease())
                throw new RuntimeException("adConfig null");
            return -1;
        }
        return adConfig.getFailCountByPlatform(platformName);
    }


    /**
     * Falls back to AdConfig.PlatformConfig.DEFAULT_FAIL_WAIT_PERIOD in release builds when no
     * config is loaded.
     */
    public long getFailWaitPeriodByPlatform(String platformName) {
        if (adConfig == null) {
            LogUtil.e(TAG, "adConfig null");
            if (!MinovexAd.isRelease())
                throw new RuntimeException("adConfig null");

            return AdConfig.PlatformConfig.DEFAULT_FAIL_WAIT_PERIOD;
        }

        return adConfig.getFailWaitPeriodByPlatform(platformName);
    }


    /**
     * 60 seconds is used until a config is loaded.
     */
    public int getAdAutoLoadSeconds() {
        if (adConfig != null)
            return adConfig.autoLoadSeconds;
        return 60;
    }

    /**
     * 25 seconds is used until a config is loaded.
     */
    public int getBannerRefreshSeconds() {
        if (adConfig != null)
            return adConfig.bannerRefreshSeconds;
        return 25;
    }

    /**
     * Uses AdConfig.NEXT_INIT when the config is missing or its summary_report is empty.
     */
    public String getSummaryReport() {
        if (adConfig != null && !TextUtils.isEmpty(adConfig.summary_report)) {
            return adConfig.summary_report;
        }
        return AdConfig.NEXT_INIT;
    }

    /**
     * Key is "sample_" plus the current UTC date as eight digits in yyyyMMdd form, so it changes
     * once per UTC day.
     */
    private static String getRandomNumberForSampleKey() {
        Date date = new Date();
        SimpleDateFormat gmtFormat = new SimpleDateFormat("yyyyMMdd");
        gmtFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return "sample_" + gmtFormat.format(date);
    }

    /**
     * Gives one sample number per UTC day in the range 0 to 9999. The first call of a day stores a
     * fresh random value; later calls that day read the stored one, since the random number is
     * only the default for a missing key. Returns 0 before init.
     */
    public int getRandomNumberForSample() {
        if (application == null){
            LogUtil.e(TAG, "application null");
            return 0;
        }
        String key = getRandomNumberForSampleKey();
        int sampleNumber = Preferences.getInt(application, key, new Random().nextInt(10000));
        Preferences.setInt(application, key, sampleNumber);
        return sampleNumber;
    }

    /**
     * getApplication throws before init, so this must only be called afterwards.
     */
    static boolean isNetWorkConnected() {
        if (getApplication() == null)
            return true;
        return NetworkUtil.isNetWorkConnected(getApplication());
    }

    /**
     * True only for a configured splash placement that has at least one ad unit.
     */
    public boolean haveSplash(String placementId) {
        if (placementAdUnitsMap != null && placementAdUnitsMap.containsKey(placementId)) {
            if (placementAdUnitsMap.get(placementId).getAdType() != AdType.SPLASH)
                return false;
            return placementAdUnitsMap.get(placementId).adUnits.size() != 0;
        }
        return false;
    }


    /**
     * Stores the raw price JSON, parses it or falls back to the local file, then copies prices
     * onto matching units; any exception is logged so callers never see it.
     */
    void setAdConfigPrice(String price) {
        try {
            mAdConfigPrice = price;
            parsePrice(mAdConfigPrice);
            setPriceToPlacementAdUnits();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, "setAdConfigPrice() exception = " + e.getMessage());
        }
    }

    public String getmAdConfigPrice() {
        return mAdConfigPrice;
    }

    List<AdPrice> adPriceList;//广告价格数据

    /**
     * An empty string means the server sent no prices, so the last saved list is requested from
     * the file and arrives through getLocalAdPriceSucess.
     */
    private void parsePrice(String price) {
        LogUtil.i(LTVManager.TAG, "parsePrice() mAdConfigPrice = " +
                price);
        if (TextUtils.isEmpty(price)){//当前接口没有收益数据，则从本地文件中读取
            LTVManager.getPriceFromFile(this);
            return;
        }

        try {
            // The list is replaced before parsing, so if parsing stops part way it holds only the
            // entries read so far and is not saved.
            adPriceList = new ArrayList<>();

            JSONArray jsonArray = new JSONArray(price);
            for (int i = 0; i < jsonArray.length(); i++){
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // Missing fields fall back to an empty string or 0.
                String id = jsonObject.optString("id","");
                String platform = jsonObject.optString("platform","");
                double ecpm = jsonObject.optDouble("ecpm",0);
                double cpc = jsonObject.optDouble("cpc",0);

                AdPrice adPrice = new AdPrice();
                adPrice.id = id;
                adPrice.platform = platform;
                // Prices arrive in cents: an ecpm of 250 becomes 2.5 and a cpc of 12 becomes 0.12.
                adPrice.ecpm = ecpm / 100;//广告价格是以分为单位，需要除以100
                adPrice.cpc = cpc / 100;
                adPriceList.add(adPrice);
            }

            //广告收益数据保存本地，供下次读取数据
            LTVManager.savePrice2File(adPriceList);

        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.i(LTVManager.TAG, "parsePrice() 异常 = " +
                    e.getMessage() + "  cause = " + e.getCause());

        }

    }

    /**
     * Compares every unit of every placement with every price entry; a unit matches when both its
     * unit id and its platform name equal the entry's. When several entries match, the last one in
     * the list wins. Does nothing when there are no placements or no prices.
     */
    private void setPriceToPlacementAdUnits(){
        if (placementAdUnitsMap != null && adPriceList != null && adPriceList.size() != 0) {
            //遍历所有广告位的广告数据,更新所有广告id的收益
            for (Map.Entry<String, PlacementAdUnits> entry : placementAdUnitsMap.entrySet()) {
                PlacementAdUnits placementAdUnits = entry.getValue();
                if (placementAdUnits.adUnits == null || placementAdUnits.adUnits.size() == 0){
                    continue;
                }
                for (int i = 0, size1 = placementAdUnits.adUnits.size(); i < size1; i++) {//遍历该广告位的广告id列表
                    AdUnit adUnit = placementAdUnits.adUnits.get(i);
                    if (adUnit == null){
                        continue;
                    }
                    for (int j = 0, size2 = adPriceList.size(); j < size2; j++) {//遍历广告数据列表
                        AdPrice adPrice = adPriceList.get(j);
                        if (adPrice == null){
                            continue;
                        }
                        boolean isMacth =  adUnit.getAdUnitId().equals(adPrice.id) && adUnit.getPlatform().getName().equals(adPrice.platform);
                        if (isMacth) {//广告id 、广告平台名称都一样，更新广告价格
                            adUnit.ecpm = adPrice.ecpm;//获取广告展示收益
                            adUnit.cpc = adPrice.cpc;//获取点击广告收益
                            LogUtil.i(LTVManager.TAG, "更新 PlacementAdUnits 中的 广告价格" +
                                    "  adid = " + adUnit.getAdUnitId() + "  ecpm = " + adPrice.ecpm + "  cpc = " + adPrice.cpc);
                        }
                    }
                }
            }
        }
    }


    /**
     * Returns null before a config is loaded.
     */
    public List<Double> getLTVReportLimit() {
        if (adConfig != null)
            return adConfig.ltv_report_limit;
        return null;
    }

    /**
     * -1 means not known yet; getInstallTime fills it on first use unless setInstallTime set it
     * earlier.
     */
    static long install_time = -1;

    public static void setInstallTime(long time) {
        AdHelper.install_time = time;
    }

    /**
     * Called with prices read back from the local file; replaces the in-memory list and applies it
     * to the units.
     */
    @Override
    public void getLocalAdPriceSucess(List<AdPrice> list) {
        adPriceList = list;
        setPriceToPlacementAdUnits();
    }

    /**
     * Uses the package's first install time truncated to local midnight and caches it. Requires
     * init to have set application. On failure returns -1 without caching, so the next call tries
     * again.
     */
    public long getInstallTime() {
        if (AdHelper.install_time != -1) {
            return AdHelper.install_time;
        } else {
            PackageManager packageManager = application.getPackageManager();
            PackageInfo packageInfo;
            try {
                packageInfo = packageManager.getPackageInfo(application.getPackageName(), 0);
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(packageInfo.firstInstallTime);
                resetCalendar(calendar);
                AdHelper.install_time = calendar.getTimeInMillis();
                return AdHelper.install_time;
            } catch (Exception e) {
                e.printStackTrace();
                return -1;
            }
        }
    }

    /**
     * Clears hour, minute, second and millisecond, so any time on a day becomes local midnight of
     * that day.
     */
    private void resetCalendar(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

}
