/*
 * Connects the mediation layer's load and show calls to the Unity Ads SDK for interstitial and
 * rewarded placements, and answers banner and native requests at once with a not-supported error.
 * Init only stores the app id and config and reports success; the Unity SDK itself starts lazily
 * on the first load through ensureInitialized, which also keeps the activity that both show
 * methods later use. Load and show listeners are kept per placement id in two maps, and the Unity
 * callbacks (ready, start, finish, error) look them up by that id to report results. A show
 * therefore needs an earlier load on this adapter, or it fails for lack of an activity.
 */
package com.minovex.adsdk.mediation.unity;

import android.app.Activity;
import android.app.Application;
import android.view.ViewGroup;

import com.minovex.adsdk.common.AdType;
import com.minovex.adsdk.common.Adapter;
import com.minovex.adsdk.common.BannerSize;
import com.minovex.adsdk.common.BaseMinovexAd;
import com.minovex.adsdk.common.IInitListener;
import com.minovex.adsdk.common.Platform;
import com.minovex.adsdk.common.util.AdError;
import com.minovex.adsdk.common.util.LogUtil;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.metadata.MetaData;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class UnityAdapter extends Adapter implements IUnityAdsListener {

    private static String TAG = "ADSDK_UnityAdapter";
    /**
     * Held weakly so the adapter does not keep a closed screen alive; set only in
     * ensureInitialized and read by both show methods.
     */
    private WeakReference<Activity> weakRefActivity;
    private String appId;
    /**
     * Pending load listeners by placement id; an entry leaves once success, no-fill or unavailable
     * is reported, or through destroy or reset.
     */
    private Map<String, IAdLoadListener> loadListenerMap = new HashMap<>();
    /**
     * Show listeners by placement id; they stay through the start and finish callbacks and leave
     * only through destroy or reset.
     */
    private Map<String, IAdShowListener> showListenerMap = new HashMap<>();
    /**
     * Placement id to ad type, taken from config; the finish callback reads it to decide on a
     * reward, and an id missing here gets null and so no reward.
     */
    private Map<String, AdType> adUnitIdTypeMap = new HashMap<>();
    private int retryCount = 0;

    @Override
    public String getPlatformVersion() {
        return "3.4.0.1";
    }

    @Override
    public void init(Application app, String appId, IInitListener listener,
                     Map<String, Object> config) {
        super.init(app, appId, listener, config);
        // The whole map is taken from config by an unchecked cast, replacing the empty default.
        if (config != null && config.containsKey("adUnitIdTypes")) {
            adUnitIdTypeMap = (Map<String, AdType>) config.get("adUnitIdTypes");
        }
        UnityAds.setDebugMode(!BaseMinovexAd.isRelease());
        // Success here means only that settings were stored; the Unity SDK is not started until
        // the first load calls ensureInitialized.
        if (listener != null) {
            listener.onSuccess();
        }
        this.appId = appId;
    }

    private boolean ensureInitialized(Activity activity) {
        // A new activity is stored only when none is held, or the held one is collected or
        // finishing, so a later call with another live activity keeps the first.
        if (weakRefActivity == null || weakRefActivity.get() == null || weakRefActivity
                .get().isFinishing()) {
            weakRefActivity = new WeakReference<>(activity);
        }
        // Consent metadata is written before initialize so the SDK has it at start; initialize
        // registers this adapter as the listener for every callback below.
        if (!UnityAds.isInitialized()) {
            LogUtil.e(TAG, "unity not initialized or initialize failed, try to re-init");
            setGDPRConsent(activity);
            setCCPAConsent(activity);
            // Test mode is on when the app is not online
            UnityAds.initialize(activity, appId, this, !BaseMinovexAd.isOnline());
        }
        // If initialization has not finished by this check, callers return without answering and
        // rely on onUnityAdsReady or onUnityAdsError to reach the stored listener.
        return UnityAds.isInitialized();
    }

    private void setCCPAConsent(Activity activity) {
        MetaData metaData = new MetaData(activity);
        // Set to true on every re-initialization attempt, with no input from the caller.
        metaData.set("privacy.consent", true);
        metaData.commit();
    }

    private void setGDPRConsent(Activity activity) {
        MetaData metaData = new MetaData(activity);
        metaData.set("gdpr.consent", true);
        metaData.commit();
    }

    @Override
    public void loadRewardedVideoAd(String adUnitId, Activity activity,
                                    IAdLoadListener loadListener) {
        super.loadRewardedVideoAd(adUnitId, activity, loadListener);
        // Stored before the init check so a later ready or error callback can still answer it when
        // initialization is not yet done.
        if (loadListener != null) {
            loadListenerMap.put(adUnitId, loadListener);
        }
        if (!ensureInitialized(activity)) {
            return;
        }
        // A ready placement is answered at once, and its stored entry removed so a later
        // onUnityAdsReady for this id finds nothing and does not answer twice.
        if (UnityAds.isReady(adUnitId)) {
            if (loadListener != null) {
                loadListener.onSuccess(adUnitId);
            }
            loadListenerMap.remove(adUnitId);
        }
    }

    @Override
    public void loadBannerAd(String requestId, Activity activity, BannerSize size,
                             IAdLoadListener listener) {
        super.loadBannerAd(requestId, activity, size, listener);
        LogUtil.e(TAG, "not support banner ad");
        if (listener != null) {
            listener.onError(requestId, AdError.AdTypeNotSupport);
        }
    }

    @Override
    public void loadNativeAd(String requestId, Activity activity,
                             IAdLoadListener loadListener) {
        super.loadNativeAd(requestId, activity, loadListener);
        LogUtil.e(TAG, "not support native ad");
        if (loadListener != null) {
            loadListener.onError(requestId, AdError.AdTypeNotSupport);
        }
    }

    @Override
    public void loadInterstitialAd(String adUnitId, Activity activity,
                                   IAdLoadListener loadListener) {
        // Same flow as the rewarded load: store the listener, ensure initialization, then answer
        // at once if the placement is ready.
        super.loadInterstitialAd(adUnitId, activity, loadListener);
        if (loadListener != null) {
            loadListenerMap.put(adUnitId, loadListener);
        }
        if (!ensureInitialized(activity)) {
            return;
        }

        if (UnityAds.isReady(adUnitId)) {
            if (loadListener != null) {
                loadListener.onSuccess(adUnitId);
            }
            loadListenerMap.remove(adUnitId);
        }
    }

    @Override
    public boolean isValid(String requestId) {
        // Validity is just the SDK's readiness for this id, so it needs no stored listener or
        // activity.
        return UnityAds.isReady(requestId);
    }

    @Override
    public void showRewardedVideoAd(String requestId,
                                    IAdShowListener listener) {
        super.showRewardedVideoAd(requestId, listener);
        // Stored before the readiness check, so a rejected show still leaves its listener in the
        // map until destroy or reset.
        if (listener != null) {
            showListenerMap.put(requestId, listener);
        }
        // A placement that is not ready is reported as still loading here, while the interstitial
        // path reports it as an invalid ad.
        if (!UnityAds.isReady(requestId)) {
            if (listener != null) {
                listener.onError(requestId, AdError.AdIsLoading);
            }
            return;
        }
        // The activity comes only from ensureInitialized, so a show with no earlier load on this
        // adapter ends in the WeakRefActivityNull error.
        if (weakRefActivity != null && weakRefActivity.get() != null) {
            UnityAds.show(weakRefActivity.get(), requestId);
        } else {
            LogUtil.e(TAG, "weakRefActivity null");
            if (listener != null) {
                listener.onError(requestId, AdError.WeakRefActivityNull);
            }
        }
    }

    @Override
    public void showBannerAd(String requestId, ViewGroup adViewParent, IAdShowListener listener) {
        super.showBannerAd(requestId, adViewParent, listener);
        LogUtil.e(TAG, "not support banner ad");
        if (listener != null) {
            listener.onError(requestId, AdError.AdTypeNotSupport);
        }
    }

    @Override
    public void showNativeAd(String requestId, ViewGroup adViewParent, int layoutResId,
                             IAdShowListener listener) {
        super.showNativeAd(requestId, adViewParent, layoutResId, listener);
        LogUtil.e(TAG, "not support native ad");
        if (listener != null) {
            listener.onError(requestId, AdError.AdTypeNotSupport);
        }
    }

    @Override
    public void showInterstitialAd(String requestId, IAdShowListener listener) {
        super.showInterstitialAd(requestId, listener);
        if (listener != null) {
            showListenerMap.put(requestId, listener);
        }
        if (!UnityAds.isReady(requestId)) {
            if (listener != null) {
                listener.onError(requestId, AdError.InvalidAd);
            }
            return;
        }
        if (weakRefActivity != null && weakRefActivity.get() != null) {
            UnityAds.show(weakRefActivity.get(), requestId);
        } else {
            LogUtil.e(TAG, "weakRefActivity null");
            if (listener != null) {
                listener.onError(requestId, AdError.WeakRefActivityNull);
            }
        }
    }

    @Override
    public void reset() {
        super.reset();
        // Only the listener maps are cleared; the held activity, app id and type map stay.
        loadListenerMap.clear();
        showListenerMap.clear();
    }

    @Override
    public String getPlatform() {
        return Platform.UNITY.getName();
    }

    @Override
    public String getSDKVersion() {
        return BaseMinovexAd.getVersion();
    }

    @Override
    public void destroy(String requestId) {
        // Drops both listeners for the id; the error callback also uses this to retire placements
        // it has failed.
        loadListenerMap.remove(requestId);
        showListenerMap.remove(requestId);
    }

    ///////////////////////////////////////////////////////////////////////////
    // unity listener
    ///////////////////////////////////////////////////////////////////////////
    @Override
    public void onUnityAdsReady(String s) {
        LogUtil.i(TAG, "onUnityAdsReady: " + s);
        // The listener is removed as it is answered, so a later ready for this placement, with no
        // new load behind it, reaches nobody.
        if (loadListenerMap.containsKey(s)) {
            loadListenerMap.remove(s).onSuccess(s);
        }
    }

    @Override
    public void onUnityAdsStart(String s) {
        LogUtil.i(TAG, "onUnityAdsStart: " + s);
        // Start goes to the show listener, which stays stored so the finish callback can still
        // reach it.
        if (showListenerMap.containsKey(s)) {
            showListenerMap.get(s).onADShow(s);
        }
    }

    @Override
    public void onUnityAdsFinish(String s, UnityAds.FinishState finishState) {
        // The finish state picks the callback: ERROR gives onError, SKIPPED gives a close with no
        // reward, and any other state counts as completed.
        if (finishState == UnityAds.FinishState.ERROR) {
            LogUtil.e(TAG, "onUnityAdsFinishError: " + s);

            if (showListenerMap.containsKey(s)) {
                showListenerMap.get(s).onError(s,
                        AdError.JustError.extra("unity:"));
            }
        } else if (finishState == UnityAds.FinishState.SKIPPED) {
            LogUtil.i(TAG, "onUnityAdsFinishSkipped: " + s);
            if (showListenerMap.containsKey(s)) {
                showListenerMap.get(s).onADClose(s);
            }
        } else {
            LogUtil.i(TAG, "onUnityAdsFinish: " + s);
            if (showListenerMap.containsKey(s)) {
                // A reward is sent only for ids configured as REWARDED, before the close; for
                // example a rewarded placement gets onRewardedVideoCompleted then onADClose, an
                // interstitial only onADClose.
                if (adUnitIdTypeMap.get(s) == AdType.REWARDED) {
                    showListenerMap.get(s).onRewardedVideoCompleted(s);
                }
                showListenerMap.get(s).onADClose(s);
            }
        }
    }

    @Override
    public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {
        LogUtil.e(TAG, "onUnityAdsError: " + unityAdsError + ": " + s);
        // Initialization errors leave pending load listeners untouched, so they can still be
        // answered after a later successful initialize.
        if (unityAdsError != UnityAds.UnityAdsError.NOT_INITIALIZED
                && unityAdsError != UnityAds.UnityAdsError.INITIALIZE_FAILED) {
            // The keys are copied because destroy removes entries during the loop, which would
            // break iteration over the live key set.
            Set<String> adUnitIds = new HashSet<>(loadListenerMap.keySet());
            for (String adUnitId : adUnitIds) {
                // Each pending placement is checked by its current state; those in any state other
                // than the three below keep their listener and stay pending.
                UnityAds.PlacementState placementState =
                        UnityAds.getPlacementState(adUnitId);
                if (placementState == UnityAds.PlacementState.NO_FILL) {
                    if (loadListenerMap.containsKey(adUnitId)) {
                        loadListenerMap.get(adUnitId).onError(adUnitId, AdError.NoFill);
                    }
                    // Removing both listeners ends the request, so a later ready callback for this
                    // id reaches no one.
                    destroy(adUnitId);
                } else if (placementState == UnityAds.PlacementState.DISABLED
                        || placementState == UnityAds.PlacementState.NOT_AVAILABLE) {
                    if (loadListenerMap.containsKey(adUnitId)) {
                        loadListenerMap.get(adUnitId).onError(adUnitId,
                                AdError.AdNotAvailable.extra("unity:" + unityAdsError + ":msg="
                                        + s));
                    }
                    // Disabled and not-available placements are retired the same way, with the
                    // Unity error and message added to the reported error.
                    destroy(adUnitId);
                }
            }
        }
    }
}
