/*
 * Connects the SDK's common Adapter calls to AppLovin for rewarded, interstitial and banner ads,
 * and answers native requests with AdTypeNotSupport. Each load passes canLoad, puts a fresh entry
 * in adMap under the ad unit id, then stores the received ad in that entry or maps the error code
 * and destroys the entry. Each show passes canShow and then takes the entry out of adMap, so the
 * unit can be loaded again while the ad is on screen. Shown banners move to showedBannerMap, and
 * each rewarded unit keeps one AppLovinIncentivizedInterstitial in rewardedLoaderMap that both
 * preloads and shows. init must run before any load because every load goes through appLovinSdk.
 */
package com.minovex.adsdk.mediation.applovin;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;

import com.applovin.adview.AppLovinAdView;
import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinErrorCodes;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkSettings;
import com.minovex.adsdk.common.AdType;
import com.minovex.adsdk.common.Adapter;
import com.minovex.adsdk.common.BannerSize;
import com.minovex.adsdk.common.BaseMinovexAd;
import com.minovex.adsdk.common.IInitListener;
import com.minovex.adsdk.common.Platform;
import com.minovex.adsdk.common.util.AdError;
import com.minovex.adsdk.common.util.LogUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class ApplovinAdapter extends Adapter{
    private static String TAG = "ADSDK_ApplovinAdapter";

    /**
     * Holds at most one entry per ad unit id, for ads that are loading or loaded and not yet
     * shown. A new load for the same id replaces the entry, and the show methods remove it.
     */
    private Map<String, Ad> adMap = new HashMap<>();
    /**
     * Holds banners already placed in a container, so that destroyShowedBanner, a later show of
     * the same id, or reset can destroy them.
     */
    private Map<String, Ad> showedBannerMap = new HashMap<>();

    private AppLovinSdk appLovinSdk;
    /**
     * Holds the Activity that interstitial and rewarded shows take their context from. It is weak
     * so the adapter does not keep the Activity reachable.
     */
    private WeakReference<Activity> weakRefActivity;
    /**
     * Created lazily on the first rewarded load. It keeps one loader per ad unit id, reused across
     * loads until destroy or reset removes it.
     */
    private Map<String, AppLovinIncentivizedInterstitial> rewardedLoaderMap;

    @Override
    public void init(final Application application, String appKey, final IInitListener initListener, Map<String, Object> extras) {
        super.init(application, appKey, initListener, extras);
        AppLovinSdkSettings settings = new AppLovinSdkSettings();
        // Test ads are on whenever isOnline() is false, and verbose logging is on whenever
        // isRelease() is false.
        settings.setTestAdsEnabled(!BaseMinovexAd.isOnline());
        // Enabling verbose logging
        settings.setVerboseLogging(!BaseMinovexAd.isRelease());
        appLovinSdk = AppLovinSdk.getInstance(appKey, settings, application);
        appLovinSdk.initializeSdk(new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
                LogUtil.i(TAG, "applovin init success");
                // Consent is set before initListener hears success, so any load started from
                // onSuccess runs with consent set. Only this success callback ever calls
                // initListener.
                AppLovinPrivacySettings.setHasUserConsent(true, application);
                if(initListener != null) {
                    initListener.onSuccess();
                }
            }
        });
    }

    @Override
    public boolean canLoad(String adUnitId, IAdLoadListener loadListener) {
        if(adMap.containsKey(adUnitId)) {
            if(isValid(adUnitId)) {
                if(loadListener != null) {
                    loadListener.onSuccess(adUnitId);
                }
                return false;
            }else {
                Ad ad = adMap.get(adUnitId);
                if(ad != null && ad.isLoading()) {
                    LogUtil.i(TAG, "ad is loading");
                    if(loadListener != null) {
                        loadListener.onError(adUnitId, AdError.AdIsLoading);
                    }
                    return false;
                }
            }
        }
        return true;
    }


    /**
     * Keeps the stored Activity while it is reachable and not finishing, and otherwise takes the
     * given one. So after loads from two live Activities, the first Activity is still used.
     */
    private void checkAndInitWeakRefActivity(Activity activity) {
        if(weakRefActivity == null || weakRefActivity.get() == null || weakRefActivity.get().isFinishing()) {
            weakRefActivity = new WeakReference<>(activity);
        }
    }

    /**
     * The unit's loader is reused when one exists, so preload runs on the same object that
     * showRewardedVideoAd later calls show on.
     */
    @Override
    public void loadRewardedVideoAd(final String adUnitId, Activity activity, final IAdLoadListener loadListener) {
        super.loadRewardedVideoAd(adUnitId, activity, loadListener);
        if(!canLoad(adUnitId, loadListener)){
            return;
        }

        checkAndInitWeakRefActivity(activity);

        if(rewardedLoaderMap == null) {
            rewardedLoaderMap = new HashMap<>();
        }
        if(!rewardedLoaderMap.containsKey(adUnitId)) {
            AppLovinIncentivizedInterstitial interstitial = AppLovinIncentivizedInterstitial.create(adUnitId, appLovinSdk);
            rewardedLoaderMap.put(adUnitId, interstitial);
        }
        // The entry is put before preload starts, so a repeat request for this unit finds it in
        // canLoad while the preload is still running.
        adMap.put(adUnitId, new Ad(AdType.REWARDED));
        rewardedLoaderMap.get(adUnitId).preload(new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd ad) {
                LogUtil.i(TAG, "adReceived: " + adUnitId);
                // containsKey skips the store when destroy or reset removed the entry first, but
                // the listener still hears onSuccess.
                if(adMap.containsKey(adUnitId)) {
                    adMap.get(adUnitId).setAd(ad);
                }
                if(loadListener != null) {
                    loadListener.onSuccess(adUnitId);
                }
            }

            @Override
            public void failedToReceiveAd(int errorCode) {
                LogUtil.w(TAG, "failedToReceiveAd: " + adUnitId + ": " + errorCode);
                onLoadFail(adUnitId, loadListener, errorCode);
                // destroy also drops the unit's loader, so the next rewarded load creates a new
                // one.
                destroy(adUnitId);
            }
        });
    }


    @Override
    public void loadBannerAd(final String adUnitId, Activity activity, BannerSize bannerSize, final IAdLoadListener loadListener) {
        super.loadBannerAd(adUnitId, activity, bannerSize, loadListener);
        if(!canLoad(adUnitId, loadListener)){
            return;
        }

        final AppLovinAdView adView = new AppLovinAdView(
                appLovinSdk,
                getAdSize(bannerSize),
                adUnitId,
                activity.getApplicationContext());
        final Ad bannerAd = new Ad(AdType.BANNER);
        adMap.put(adUnitId, bannerAd);
        // The view refreshes itself after it is shown, when adMap may hold a newer load's entry:
        // its callbacks touch only the entry made for this view.
        adView.setAdLoadListener(new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd ad) {
                LogUtil.i(TAG, "adReceived: " + adUnitId);
                if(adMap.get(adUnitId) == bannerAd) {
                    adMap.get(adUnitId).setAd(adView);
                }
                // This runs on every received ad, including refreshes after the banner is shown,
                // so loadListener can hear onSuccess more than once.
                if(loadListener != null) {
                    loadListener.onSuccess(adUnitId);
                }
            }

            @Override
            public void failedToReceiveAd(int errorCode) {
                LogUtil.w(TAG, "failedToReceiveAd:" + adUnitId + ": " + errorCode);
                // A failed refresh of a shown banner still reaches loadListener through
                // onLoadFail. Only the destroy is limited to this view's own entry.
                onLoadFail(adUnitId, loadListener, errorCode);
                if(adMap.get(adUnitId) == bannerAd) {
                    destroy(adUnitId);
                }
            }
        });
        // This starts the request only. The view is not attached to a container until
        // showBannerAd.
        adView.loadNextAd();
    }

    /**
     * Native is not offered for AppLovin. The call only reports AdTypeNotSupport and leaves adMap
     * and weakRefActivity untouched.
     */
    @Override
    public void loadNativeAd(String adUnitId, Activity activity, IAdLoadListener loadListener) {
        super.loadNativeAd(adUnitId, activity, loadListener);
        LogUtil.w(TAG, "not support native ad");
        if(loadListener != null) {
            loadListener.onError(adUnitId, AdError.AdTypeNotSupport);
        }
    }



    /**
     * Unlike rewarded ads, interstitials are fetched through the SDK ad service. The received
     * AppLovinAd itself is stored in the entry, and showInterstitialAd renders it in a new dialog.
     */
    @Override
    public void loadInterstitialAd(final String adUnitId, Activity activity, final IAdLoadListener loadListener) {
        super.loadInterstitialAd(adUnitId, activity, loadListener);
        if(!canLoad(adUnitId, loadListener)){
            return;
        }

        checkAndInitWeakRefActivity(activity);

        adMap.put(adUnitId, new Ad(AdType.INTERSTITIAL));

        appLovinSdk.getAdService().loadNextAdForZoneId(adUnitId, new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd ad) {
                LogUtil.i(TAG, "adReceived: " + adUnitId);
                if(adMap.containsKey(adUnitId)) {
                    adMap.get(adUnitId).setAd(ad);
                }
                if(loadListener != null) {
                    loadListener.onSuccess(adUnitId);
                }
            }

            @Override
            public void failedToReceiveAd(int errorCode) {
                LogUtil.w(TAG, "failedToReceiveAd: " + adUnitId + ": " + errorCode);
                onLoadFail(adUnitId, loadListener, errorCode);
                destroy(adUnitId);
            }
        });
    }


    /**
     * Maps the code to an AdError. 204 becomes NoFill, -22 becomes AdNotAvailable, and -102 or
     * -103 become NetwrokError. Any other code, -7 and -100 included, becomes AdLoadFail. Example:
     * -103 reaches onError as NetwrokError with extra "applovin:errorCode=-103". Nothing is
     * reported when loadListener is null.
     */
    private void onLoadFail(String adUnitId, IAdLoadListener loadListener, int errorCode) {
        LogUtil.w(TAG, "onLoadFail: " + adUnitId + ": " + errorCode);
        if(loadListener != null) {
            if(errorCode == 204) {
                loadListener.onError(adUnitId, AdError.NoFill);
            }else if(errorCode == -22) {
                loadListener.onError(adUnitId, AdError.AdNotAvailable);
            }else if(errorCode == -7 || errorCode == -100) {
                loadListener.onError(adUnitId, AdError.AdLoadFail.extra("applovin:errorCode=" + errorCode));
            }
            else if(errorCode == -103 || errorCode == -102){
                loadListener.onError(adUnitId, AdError.NetwrokError.extra("applovin:errorCode=" + errorCode));
            }else {
                loadListener.onError(adUnitId, AdError.AdLoadFail.extra("applovin:errorCode=" + errorCode));
            }
        }
    }

    /**
     * Has a side effect. When the entry is not valid but isExpired() and mainThread() both return
     * true, the entry and any rewarded loader are destroyed, so a later canLoad finds no entry.
     * Off the main thread an expired entry stays in place.
     */
    @Override
    public boolean isValid(String adUnitId) {
        if (adMap.containsKey(adUnitId)) {
            if(adMap.get(adUnitId).isValid()) {
                return true;
            }else if(adMap.get(adUnitId).isExpired() && mainThread()){
                destroy(adUnitId);
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * Acts only on banners that showBannerAd has already moved. A loaded but unshown banner stays
     * in adMap.
     */
    @Override
    public void destroyShowedBanner(String adUnitId) {
        if(showedBannerMap.containsKey(adUnitId)) {
            showedBannerMap.get(adUnitId).destroy();
            showedBannerMap.remove(adUnitId);
        }
    }

    /**
     * Clears the unit from adMap and rewardedLoaderMap but not from showedBannerMap, so a banner
     * already on screen survives this call.
     */
    @Override
    public void destroy(String adUnitId) {
        if(adMap.containsKey(adUnitId)) {
            adMap.get(adUnitId).destroy();
            adMap.remove(adUnitId);
        }

        if(rewardedLoaderMap != null) {
            rewardedLoaderMap.remove(adUnitId);
        }
    }

    /**
     * Every show method passes through here. A missing or invalid entry yields InvalidAd, and an
     * entry of another type yields AdTypeMismatch, for example a banner-loaded unit passed to
     * showInterstitialAd. isValid runs first, so the adMap.get below finds an entry.
     */
    private boolean canShow(final String adUnitId, final IAdShowListener showListener, AdType adType) {
        if (!isValid(adUnitId)) {
            LogUtil.w(TAG, "try to show an invalid ad: " + adUnitId);
            if (showListener != null) {
                showListener.onError(adUnitId, AdError.InvalidAd);
            }
            return false;
        }
        boolean adTypeMatch = adMap.get(adUnitId).getAdType() == adType;
        if(!adTypeMatch){
            LogUtil.i(TAG, "ad type not match");
            if (showListener != null) {
                showListener.onError(adUnitId, AdError.AdTypeMismatch);
            }
            return false;
        }
        return true;
    }

    @Override
    public void showRewardedVideoAd(final String adUnitId, final IAdShowListener showListener) {
        super.showRewardedVideoAd(adUnitId, showListener);
        if(!canShow(adUnitId, showListener, AdType.REWARDED)) {
            return;
        }
        // Needs an Activity stored by an earlier interstitial or rewarded load that is still
        // reachable. The loader shows with that Activity's application context.
        if(weakRefActivity != null && weakRefActivity.get() != null) {
            final AppLovinAd ad = (AppLovinAd) adMap.get(adUnitId).getAd();
            // The entry is removed before showing, but the loader stays in rewardedLoaderMap
            // because it is the object that shows.
            adMap.remove(adUnitId);
            if(rewardedLoaderMap != null && rewardedLoaderMap.containsKey(adUnitId)) {
                rewardedLoaderMap.get(adUnitId).show(
                        weakRefActivity.get().getApplicationContext(),
                        new AppLovinAdRewardListener() {
                            // Verification only logs. Completion is reported from
                            // videoPlaybackEnded instead.
                            @Override
                            public void userRewardVerified(final AppLovinAd appLovinAd, final Map<String, String> map) {
                                LogUtil.i(TAG, "userRewardVerified: " + adUnitId);
                            }

                            // Over-quota, rejected reward, declined view and a closed-video
                            // validation failure all report onADClose, as adHidden does.
                            @Override
                            public void userOverQuota(final AppLovinAd appLovinAd, final Map<String, String> map) {
                                LogUtil.i(TAG, "userOverQuota: " + adUnitId);
                                if (showListener != null) {
                                    showListener.onADClose(adUnitId);
                                }
                            }

                            @Override
                            public void userRewardRejected(final AppLovinAd appLovinAd, final Map<String, String> map) {
                                LogUtil.i(TAG, "userRewardRejected: " + adUnitId);
                                if (showListener != null) {
                                    showListener.onADClose(adUnitId);
                                }
                            }

                            @Override
                            public void validationRequestFailed(final AppLovinAd appLovinAd, int errorCode) {
                                if (errorCode == AppLovinErrorCodes.INCENTIVIZED_USER_CLOSED_VIDEO) {
                                    LogUtil.w(TAG, "validationRequestFailed: INCENTIVIZED_USER_CLOSED_VIDEO");
                                    if (showListener != null) {
                                        showListener.onADClose(adUnitId);
                                    }
                                } else if (errorCode == AppLovinErrorCodes.INCENTIVIZED_SERVER_TIMEOUT
                                        || errorCode == AppLovinErrorCodes.INCENTIVIZED_UNKNOWN_SERVER_ERROR) {
                                    LogUtil.w(TAG, "validationRequestFailed: SERVER ERROR");
                                    // These codes drop the unit's loader so the next load creates
                                    // a fresh one, unless a load started since the show holds
                                    // an entry in adMap. The show listener is not called here.
                                    if (!adMap.containsKey(adUnitId)) {
                                        destroy(adUnitId);
                                    }
                                } else if (errorCode == AppLovinErrorCodes.INCENTIVIZED_NO_AD_PRELOADED) {
                                    LogUtil.w(TAG, "validationRequestFailed: SERVER INCENTIVIZED_NO_AD_PRELOADED");
                                    if (!adMap.containsKey(adUnitId)) {
                                        destroy(adUnitId);
                                    }
                                }
                            }

                            @Override
                            public void userDeclinedToViewAd(final AppLovinAd appLovinAd) {
                                LogUtil.i(TAG, "userDeclinedToViewAd: " + adUnitId);
                                if (showListener != null) {
                                    showListener.onADClose(adUnitId);
                                }
                            }
                        },
                        new AppLovinAdVideoPlaybackListener() {
                            @Override
                            public void videoPlaybackBegan(AppLovinAd ad) {

                            }

                            // percentViewed is ignored, so a partly watched video gives no
                            // completion callback.
                            @Override
                            public void videoPlaybackEnded(AppLovinAd ad, double percentViewed, boolean fullyWatched) {
                                LogUtil.i(TAG, "videoPlaybackEnded() " + fullyWatched);
                                if(fullyWatched && showListener != null) {
                                    showListener.onRewardedVideoCompleted(adUnitId);
                                }
                            }
                        },
                        new AppLovinAdDisplayListener() {
                            @Override
                            public void adDisplayed(final AppLovinAd ad) {
                                LogUtil.i(TAG, "adDisplayed: " + adUnitId);
                                if (showListener != null) {
                                    showListener.onADShow(adUnitId);
                                }
                            }

                            @Override
                            public void adHidden(final AppLovinAd ad) {
                                LogUtil.i(TAG, "adHidden: " + adUnitId);
                                if (showListener != null) {
                                    showListener.onADClose(adUnitId);
                                }
                            }


                        },
                        new AppLovinAdClickListener() {
                            @Override
                            public void adClicked(final AppLovinAd ad) {
                                LogUtil.i(TAG, "adClicked: " + adUnitId);
                                if (showListener != null) {
                                    showListener.onADClick(adUnitId);
                                }
                            }
                        }
                );
            }else {
                // The entry was already removed above, so this failure also discards the loaded
                // ad.
                LogUtil.w(TAG, "rewarded loader not found: " + adUnitId);
                if(showListener != null) {
                    showListener.onError(adUnitId, AdError.AdShowFail.extra("rewarded loader not found"));
                }
            }
        }else {
            // Unlike the branch above, the entry stays in adMap when no Activity is available.
            LogUtil.w(TAG, "weakRefActivity null");
            if(showListener != null) {
                showListener.onError(adUnitId, AdError.WeakRefActivityNull);
            }
        }
    }

    /**
     * Moves the entry from adMap to showedBannerMap. Any banner already shown for the same unit is
     * destroyed first, so this map holds one shown banner per unit. Example: two load-and-show
     * rounds for unit X leave only the second view's entry.
     */
    @Override
    public void showBannerAd(final String adUnitId, ViewGroup adContainer, final IAdShowListener showListener) {
        super.showBannerAd(adUnitId, adContainer, showListener);
        if(!canShow(adUnitId, showListener, AdType.BANNER)) {
            return;
        }

        Ad ad = adMap.get(adUnitId);
        final AppLovinAdView adView = (AppLovinAdView) ad.getAd();

        if(showedBannerMap.containsKey(adUnitId)) {
            showedBannerMap.get(adUnitId).destroy();
        }
        showedBannerMap.put(adUnitId, ad);
        adMap.remove(adUnitId);

        adView.setAdDisplayListener(new AppLovinAdDisplayListener() {
            @Override
            public void adDisplayed(final AppLovinAd ad) {
                LogUtil.i(TAG, "adDisplayed: " + adUnitId);
                if (showListener != null) {
                    showListener.onADShow(adUnitId);
                }
            }

            // Hiding is only logged, so banners never report onADClose.
            @Override
            public void adHidden(final AppLovinAd ad) {
                LogUtil.i(TAG, "adHidden: " + adUnitId);
            }
        });
        adView.setAdClickListener(new AppLovinAdClickListener() {
            @Override
            public void adClicked(final AppLovinAd ad) {
                LogUtil.i(TAG, "adClicked: " + adUnitId);
                if (showListener != null) {
                    showListener.onADClick(adUnitId);
                }
            }
        });
        // removeAllViews discards whatever the container held before this view is added.
        adContainer.setVisibility(View.VISIBLE);
        adContainer.removeAllViews();
        adContainer.addView(adView);
    }

    @Override
    public void showNativeAd(String adUnitId, ViewGroup adContainer, int adChoiceGravity, IAdShowListener listener) {
        super.showNativeAd(adUnitId, adContainer, adChoiceGravity, listener);
        LogUtil.w(TAG, "not support native ad");
        if(listener != null) {
            listener.onError(adUnitId, AdError.AdTypeNotSupport);
        }
    }

    /**
     * A new dialog is created for each show. The entry is removed just before showAndRender, so
     * the unit can be loaded again at once.
     */
    @Override
    public void showInterstitialAd(final String adUnitId, final IAdShowListener showListener) {
        super.showInterstitialAd(adUnitId, showListener);
        if(!canShow(adUnitId, showListener, AdType.INTERSTITIAL)) {
            return;
        }
        if(weakRefActivity != null && weakRefActivity.get() != null) {
            final AppLovinInterstitialAdDialog interstitialAd = AppLovinInterstitialAd.create(appLovinSdk, weakRefActivity.get().getApplicationContext());

            interstitialAd.setAdDisplayListener(new AppLovinAdDisplayListener() {
                @Override
                public void adDisplayed(final AppLovinAd ad) {
                    LogUtil.i(TAG, "adDisplayed: " + adUnitId);
                    if (showListener != null) {
                        showListener.onADShow(adUnitId);
                    }
                }

                @Override
                public void adHidden(final AppLovinAd ad) {
                    LogUtil.i(TAG, "adHidden: " + adUnitId);
                    if (showListener != null) {
                        showListener.onADClose(adUnitId);
                    }
                }
            });
            interstitialAd.setAdClickListener(new AppLovinAdClickListener() {
                @Override
                public void adClicked(final AppLovinAd ad) {
                    LogUtil.i(TAG, "adClicked: " + adUnitId);
                    if (showListener != null) {
                        showListener.onADClick(adUnitId);
                    }
                }
            });

            Ad ad = adMap.get(adUnitId);
            AppLovinAd appLovinAd = (AppLovinAd) ad.getAd();
            adMap.remove(adUnitId);
            interstitialAd.showAndRender(appLovinAd);
        }else {
            LogUtil.w(TAG, "weakRefActivity null");
            if(showListener != null) {
                showListener.onError(adUnitId, AdError.WeakRefActivityNull);
            }
        }
    }


    /**
     * Destroys every loaded and shown ad and clears all three maps. appLovinSdk and
     * weakRefActivity are kept, so loads can continue without another init.
     */
    @Override
    public void reset() {
        super.reset();
        for(Ad ad : adMap.values()) {
            ad.destroy();
        }
        adMap.clear();
        if(rewardedLoaderMap != null) {
            rewardedLoaderMap.clear();
        }

        for(Ad ad : showedBannerMap.values()) {
            ad.destroy();
        }
        showedBannerMap.clear();


    }
    @Override
    public String getPlatform() {
        return Platform.APPLOVIN.getName();
    }

    /**
     * Returns the version from BaseMinovexAd, not one read from the AppLovin SDK.
     */
    @Override
    public String getSDKVersion() {
        return BaseMinovexAd.getVersion();
    }

    /**
     * HEIGHT_SMALL maps to BANNER, HEIGHT_MEDIUM to LEADER and HEIGHT_LARGE to MREC. null or any
     * other size falls back to BANNER.
     */
    private static AppLovinAdSize getAdSize(BannerSize bannerSize) {
        AppLovinAdSize adSize = AppLovinAdSize.BANNER;
        if (bannerSize == BannerSize.HEIGHT_SMALL) {
            adSize = AppLovinAdSize.BANNER;
        } else if (bannerSize == BannerSize.HEIGHT_MEDIUM) {
            adSize = AppLovinAdSize.LEADER;
        } else if (bannerSize == BannerSize.HEIGHT_LARGE) {
            adSize = AppLovinAdSize.MREC;
        }
        return adSize;
    }

    /**
     * Returns a fixed string rather than querying the AppLovin SDK at runtime.
     */
    @Override
    public String getPlatformVersion() {
        return "9.8.0.15";
    }
}
