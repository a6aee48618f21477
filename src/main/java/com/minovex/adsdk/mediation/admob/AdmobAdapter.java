/*
 * Connects the Google Mobile Ads SDK to this SDK's Adapter contract for rewarded, banner,
 * interstitial and native ads. Each load call first passes canLoad, remembers the activity weakly,
 * puts a fresh Ad entry for the unit in adMap and starts an SDK request. That request's callback
 * either stores the loaded object in the entry and reports success, or routes the error code
 * through onLoadFail, which reports it and destroys the unit. Show calls pass canShow, take the
 * entry out of adMap and attach show-time listeners; shown banners move to showedBannerMap and
 * shown native ads to keptNativeMap. Native loaders are cached per unit in nativeAdMap together
 * with the show listener that the loader's callbacks report to, and reset and destroy clear these
 * maps.
 */
package com.minovex.adsdk.mediation.admob;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.gms.ads.mediation.MediationExtrasReceiver;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.minovex.adsdk.common.AdType;
import com.minovex.adsdk.common.Adapter;
import com.minovex.adsdk.common.BannerSize;
import com.minovex.adsdk.common.BaseMinovexAd;
import com.minovex.adsdk.common.IInitListener;
import com.minovex.adsdk.common.Platform;
import com.minovex.adsdk.common.util.AdError;
import com.minovex.adsdk.common.util.LogUtil;

import java.lang.ref.WeakReference;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * State is kept per ad unit id, and a unit has at most one entry in adMap at a time, so each load
 * that canLoad lets through replaces the previous entry for that unit.
 */
public class AdmobAdapter extends Adapter implements MediationExtrasReceiver {
    private static String TAG = "ADSDK_AdmobAdapter";

    /**
     * Cap on shown native ads kept per unit; addToKeptAds trims each list to keptAdCount - 1
     * before adding, so a list holds at most this many.
     */
    private static int keptAdCount = 5;


    /**
     * Maps the caller's size class to an AdMob size: HEIGHT_LARGE gives MEDIUM_RECTANGLE,
     * HEIGHT_MEDIUM gives LEADERBOARD, HEIGHT_SMALL gives BANNER, and any other value keeps the
     * SMART_BANNER default.
     */
    private static AdSize getAdSize(BannerSize bannerSize) {
        AdSize adSize = AdSize.SMART_BANNER;
        switch (bannerSize) {
            case HEIGHT_LARGE:
                adSize = AdSize.MEDIUM_RECTANGLE;
                break;
            case HEIGHT_MEDIUM:
                adSize = AdSize.LEADERBOARD;
                break;
            case HEIGHT_SMALL:
                adSize = AdSize.BANNER;
                break;
        }
        return adSize;
    }


    /**
     * Filled by init from the hashed ANDROID_ID and read only by getAdRequest, which adds it as a
     * test device when BaseMinovexAd.isOnline() is false.
     */
    private String testDeviceId = "";

    /**
     * Activity used to show rewarded ads and to inflate native layouts; a weak reference lets the
     * activity be collected, so every use checks get() for null.
     */
    private WeakReference<Activity> weakRefActivity;

    /**
     * Holds one entry per unit from the start of a load until show, failure or destroy; whether an
     * entry exists and its isLoading/isValid state decide the results of canLoad, canShow and
     * isValid.
     */
    private Map<String, Ad> adMap = new HashMap<>();

    /**
     * Created on the first native load; pairs each unit's reused AdLoader with the show listener
     * that its click, impression and close callbacks forward to, which stays null until
     * showNativeAd supplies one.
     */
    private Map<String, Pair<AdLoader, IAdShowListener>> nativeAdMap;

    /**
     * Created on the first native show; keeps shown native ads per unit so they can be destroyed
     * later, either when pushed out by the cap or by destroy and reset.
     */
    private Map<String, List<Ad>> keptNativeMap;

    /**
     * The banner currently on screen for each unit; showing a new banner for the same unit
     * destroys the one stored here first.
     */
    private Map<String, Ad> showedBannerMap = new HashMap<>();


    @Override
    public String getPlatform() {
        return Platform.ADMOB.getName();
    }

    /**
     * Calls MobileAds.initialize and then reports success right away, without waiting for any
     * initialization result. The test device id is computed here, so requests built before init
     * carry an empty id.
     */
    @Override
    public void init(Application app, String appId, IInitListener listener, Map<String, Object> extras) {
        super.init(app, appId, listener, extras);
        MobileAds.initialize(app, appId);
        testDeviceId = getAdMobTestDeviceID(app);
        if (listener != null) {
            listener.onSuccess();
        }
    }

    /**
     * Replaces the held activity only when there is none, it was collected, or it is finishing;
     * otherwise the earlier live activity is kept even if a different one is passed in.
     */
    private void checkAndInitWeakRefActivity(Activity activity) {
        if (weakRefActivity == null ||weakRefActivity.get() == null || weakRefActivity.get().isFinishing()) {
            weakRefActivity = new WeakReference<>(activity);
        }
    }

    /**
     * Returns true when a new request should start. No entry gives true. A valid entry gives false
     * and calls onSuccess immediately, so the caller treats the unit as loaded. An entry still
     * loading gives false with AdIsLoading. An entry that is neither gives true; isValid may
     * already have destroyed it on the main thread.
     */
    @Override
    public boolean canLoad(String adUnitId, IAdLoadListener loadListener) {
        boolean isOk = true;
        if (adMap.containsKey(adUnitId)) {
            if (isValid(adUnitId)) {
                isOk = false;
                LogUtil.i(TAG, "ad is available");
                if (loadListener != null) {
                    loadListener.onSuccess(adUnitId);
                }
            } else {
                Ad ad = adMap.get(adUnitId);
                if (ad != null && ad.isLoading()) {
                    isOk = false;
                    LogUtil.i(TAG, "ad is loading");
                    if (loadListener != null) {
                        loadListener.onError(adUnitId, AdError.AdIsLoading);
                    }

                }
            }
        }

        return isOk;
    }

    /**
     * Translates the SDK error code, then calls destroy so the next load for the unit starts from
     * nothing; for native units this also drops the cached loader and kept ads. Example: code 3
     * (ERROR_CODE_NO_FILL) yields NoFill, while code 0, which the native path passes, is neither
     * no-fill nor network error and yields AdLoadFail with extra "Admob: errorCode=0".
     */
    private void onLoadFail(String adUnitId, IAdLoadListener loadListener, int errorCode) {
        if (errorCode == AdRequest.ERROR_CODE_NO_FILL) {
            LogUtil.w(TAG, "no fill: " + adUnitId);
            if (loadListener != null) {
                loadListener.onError(adUnitId, AdError.NoFill);
            }
        } else if (errorCode == AdRequest.ERROR_CODE_NETWORK_ERROR) {
            LogUtil.w(TAG, "network error: " + adUnitId);
            if (loadListener != null) {
                loadListener.onError(adUnitId, AdError.NetwrokError);
            }
        } else {
            LogUtil.w(TAG, String.format("load fail: %s: errorcode=%d", adUnitId, errorCode));
            if (loadListener != null) {
                loadListener.onError(adUnitId, AdError.AdLoadFail.extra("Admob: errorCode=" + errorCode));
            }
        }

        destroy(adUnitId);
    }

    /**
     * The entry is put in adMap before loadAd, so a second load for this unit arriving before the
     * callback is turned away by canLoad as still loading.
     */
    @Override
    public void loadRewardedVideoAd(final String adUnitId, Activity activity, final IAdLoadListener loadListener) {
        super.loadRewardedVideoAd(adUnitId, activity, loadListener);
        if (!canLoad(adUnitId, loadListener)) {
            return;
        }
        checkAndInitWeakRefActivity(activity);

        // Unlike the other formats, the rewarded ad is built with the activity itself rather than
        // the application context.
        final RewardedAd rewardedAd = new RewardedAd(activity, adUnitId);
        Ad ad = new Ad<>(AdType.REWARDED);
        adMap.put(adUnitId, ad);
        rewardedAd.loadAd(getAdRequest(), new RewardedAdLoadCallback() {

            @Override
            public void onRewardedAdFailedToLoad(int errorCode) {
                super.onRewardedAdFailedToLoad(errorCode);
                onLoadFail(adUnitId, loadListener, errorCode);
            }

            @Override
            public void onRewardedAdLoaded() {
                super.onRewardedAdLoaded();
                LogUtil.i(TAG, "rewarded video loaded");
                // If the unit was destroyed or reset while loading, the entry is gone and the
                // loaded ad is not stored, yet onSuccess below still fires.
                if (adMap.containsKey(adUnitId)) {
                    adMap.get(adUnitId).setAd(rewardedAd);
                }
               if (loadListener != null) {
                   loadListener.onSuccess(adUnitId);
               }
            }
        });
    }

    /**
     * The AdView is built on the application context. The listener set here handles only load
     * results and logs every other event; showBannerAd replaces it with one that reports to the
     * show listener.
     */
    @Override
    public void loadBannerAd(final String adUnitId, Activity activity, BannerSize bannerSize, final IAdLoadListener loadListener) {
        super.loadBannerAd(adUnitId, activity, bannerSize, loadListener);
        if (!canLoad(adUnitId, loadListener)) {
            return;
        }
        checkAndInitWeakRefActivity(activity);

        final AdView adView = new AdView(activity.getApplicationContext());
        Ad ad = new Ad<>(AdType.BANNER);
        adMap.put(adUnitId, ad);
        adView.setAdSize(getAdSize(bannerSize));
        adView.setAdUnitId(adUnitId);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                LogUtil.w(TAG, "onAdClosed when load");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // A failed load reports through onLoadFail, which also removes this unit's entry
                // from adMap.
                onLoadFail(adUnitId, loadListener, errorCode);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                LogUtil.w(TAG, "onAdLeftApplication when load");
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                LogUtil.w(TAG, "onAdOpened when load");
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                LogUtil.i(TAG, "banner ad loaded");
                if (adMap.containsKey(adUnitId)) {
                    // Stores the AdView itself as the loaded ad; showBannerAd later casts getAd()
                    // back to AdView and adds it to the container.
                    adMap.get(adUnitId).setAd(adView);
                }
                if (loadListener != null) {
                    loadListener.onSuccess(adUnitId);
                }
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                LogUtil.w(TAG, "onAdClicked when load");
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                LogUtil.w(TAG, "onAdImpression when load");
            }
        });
        adView.loadAd(getAdRequest());
    }



    /**
     * The AdLoader is built once per unit and reused. Its callbacks capture the loadListener of
     * the call that built it, so later loads for the same unit report to that first listener. The
     * loader's show-time callbacks read the listener from nativeAdMap at event time.
     */
    @Override
    public void loadNativeAd(final String adUnitId, Activity activity, final IAdLoadListener loadListener) {
        super.loadNativeAd(adUnitId, activity, loadListener);
        if (!canLoad(adUnitId, loadListener)) {
            return;
        }
        if (nativeAdMap == null) {
            nativeAdMap = new HashMap<>();
        }
        checkAndInitWeakRefActivity(activity);

        if (!nativeAdMap.containsKey(adUnitId)) {
            AdLoader adLoader = new AdLoader.Builder(activity.getApplicationContext(), adUnitId)
                    .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                        @Override
                        public void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd) {
                            LogUtil.i(TAG, "onUnifiedNativeAdLoaded:" + adUnitId);
                            // A missing entry means the unit was destroyed or reset while loading;
                            // that case is reported as a failure with code 0, which also clears
                            // the unit's native state.
                            if (adMap.containsKey(adUnitId)) {
                                adMap.get(adUnitId).setAd(nativeAd);
                                if (loadListener != null) {
                                    loadListener.onSuccess(adUnitId);
                                }
                            } else {
                                LogUtil.w(TAG, "onUnifiedNativeAdLoaded not found adUnitId in adMap:" + adUnitId);
                                onLoadFail(adUnitId, loadListener, 0);
                            }


                        }
                    })
                    .withAdListener(new AdListener() {

                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            LogUtil.i(TAG, "onAdClosed:" + adUnitId);
                            // Forwards the close only when showNativeAd has stored a show listener
                            // for this unit in the pair.
                            if (nativeAdMap != null && nativeAdMap.containsKey(adUnitId)) {
                                Pair<AdLoader, IAdShowListener> pair = nativeAdMap.get(adUnitId);
                                if (pair.second != null) {
                                    pair.second.onADClose(adUnitId);
                                }
                            }

                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            super.onAdFailedToLoad(errorCode);
                            onLoadFail(adUnitId, loadListener, errorCode);
                        }

                        @Override
                        public void onAdLeftApplication() {
                            super.onAdLeftApplication();
                            LogUtil.i(TAG, "onAdLeftApplication:" + adUnitId);
                        }

                        @Override
                        public void onAdOpened() {
                            super.onAdOpened();
                            LogUtil.i(TAG, "onAdOpened:" + adUnitId);
                        }

                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            LogUtil.i(TAG, "onAdLoaded:" + adUnitId);
                        }

                        @Override
                        public void onAdClicked() {
                            super.onAdClicked();
                            LogUtil.i(TAG, "onAdClicked:" + adUnitId);
                            if (nativeAdMap != null && nativeAdMap.containsKey(adUnitId)) {
                                Pair<AdLoader, IAdShowListener> pair = nativeAdMap.get(adUnitId);
                                if (pair.second != null) {
                                    pair.second.onADClick(adUnitId);
                                }
                            }
                            LogUtil.w(TAG, "onAdClicked when load");
                        }

                        @Override
                        public void onAdImpression() {
                            super.onAdImpression();
                            LogUtil.i(TAG, "onAdImpression:" + adUnitId);
                            if (nativeAdMap != null && nativeAdMap.containsKey(adUnitId)) {
                                Pair<AdLoader, IAdShowListener> pair = nativeAdMap.get(adUnitId);
                                if (pair.second != null) {
                                    pair.second.onADShow(adUnitId);
                                }
                            }
                        }
                    }).build();
            // The show listener starts as null and is filled in by showNativeAd.
            nativeAdMap.put(adUnitId, new Pair<AdLoader, IAdShowListener>(adLoader, null));
        }

        // The new entry is placed after the loader exists and before loadAd, replacing any earlier
        // entry for this unit, so the loaded callback finds it.
        Ad ad = new Ad(AdType.NATIVE);
        adMap.put(adUnitId, ad);
        nativeAdMap.get(adUnitId).first.loadAd(getAdRequest());
    }

    /**
     * The adMap entry is put after the listener is set but before loadAd, so it exists before any
     * load callback can fire.
     */
    @Override
    public void loadInterstitialAd(final String adUnitId, Activity activity, final IAdLoadListener loadListener) {
        super.loadInterstitialAd(adUnitId, activity, loadListener);
        if (!canLoad(adUnitId, loadListener)) {
            return;
        }
        checkAndInitWeakRefActivity(activity);
        final InterstitialAd interstitialAd = new InterstitialAd(activity.getApplicationContext());
        interstitialAd.setAdUnitId(adUnitId);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                LogUtil.w(TAG, "onAdClosed when load");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                onLoadFail(adUnitId, loadListener, errorCode);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                LogUtil.w(TAG, "onAdLeftApplication when load");
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                LogUtil.w(TAG, "onAdOpened when load");
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                LogUtil.i(TAG, "interstitial ad loaded");
                if (adMap.containsKey(adUnitId)) {
                    adMap.get(adUnitId).setAd(interstitialAd);
                }
                if (loadListener != null) {
                    loadListener.onSuccess(adUnitId);
                }
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                LogUtil.w(TAG, "onAdClicked when load");
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                LogUtil.w(TAG, "onAdImpression when load");
            }
        });
        Ad ad = new Ad(AdType.INTERSTITIAL);
        adMap.put(adUnitId, ad);

        interstitialAd.loadAd(getAdRequest());
    }

    /**
     * Builds a fresh request each call; the test device is added only when
     * BaseMinovexAd.isOnline() returns false.
     */
    private AdRequest getAdRequest() {
        AdRequest.Builder b = new AdRequest.Builder();
        if (!BaseMinovexAd.isOnline()) {
            b.addTestDevice(testDeviceId);
        }
        return b.build();
    }

    /**
     * isValid may destroy a stale entry, and a failure here reports InvalidAd. When it passes, the
     * entry exists, so the get below is non-null. Example: a unit loaded as a banner and passed to
     * showInterstitialAd gets AdTypeMismatch and stays in adMap.
     */
    private boolean canShow(String adUnitId, IAdShowListener showListener, AdType adType) {
        if (!isValid(adUnitId)) {
            LogUtil.w(TAG, "try to show an invalid ad: " + adUnitId);
            if (showListener != null) {
                showListener.onError(adUnitId, AdError.InvalidAd);
            }
            return false;
        }
        Ad ad = adMap.get(adUnitId);
        boolean adTypeMatched = ad.getAdType() == adType;
        if (!adTypeMatched) {
            LogUtil.i(TAG, "ad type not match");
            if (showListener != null) {
                showListener.onError(adUnitId, AdError.AdTypeMismatch);
            }
        }
        return adTypeMatched;
    }

    /**
     * Needs a held activity, because RewardedAd.show takes one. The entry leaves adMap before
     * show, so the same ad cannot be shown twice and canLoad lets the next load through.
     */
    @Override
    public void showRewardedVideoAd(final String adUnitId, final IAdShowListener showListener) {
        super.showRewardedVideoAd(adUnitId, showListener);
        if (!canShow(adUnitId, showListener, AdType.REWARDED)) {
            return;
        }

        // This check comes after canShow, so on failure the loaded entry stays in adMap and can be
        // shown later once an activity is held.
        if (weakRefActivity == null || weakRefActivity.get() == null) {
            LogUtil.w(TAG, "weakRefActivity null");
            if (showListener != null) {
                showListener.onError(adUnitId, AdError.WeakRefActivityNull);
            }
            return;
        }

        Ad ad = adMap.get(adUnitId);
        adMap.remove(adUnitId);

        // The cast follows from canShow having matched AdType.REWARDED for this entry.
        RewardedAd rewardedAd = (RewardedAd) ad.getAd();

        rewardedAd.show(weakRefActivity.get(), new RewardedAdCallback() {
            @Override
            public void onRewardedAdOpened() {
                super.onRewardedAdOpened();
                LogUtil.i(TAG, "onRewardedAdOpened: " + adUnitId);
                if (showListener!= null) {
                    showListener.onADShow(adUnitId);
                }
            }

            @Override
            public void onRewardedAdClosed() {
                super.onRewardedAdClosed();
                LogUtil.i(TAG, "onRewardedAdClosed: " + adUnitId);
                if (showListener != null) {
                    showListener.onADClose(adUnitId);
                }
            }

            @Override
            public void onUserEarnedReward(RewardItem rewardItem) {
                LogUtil.i(TAG, "onUserEarnedReward: " + adUnitId);
                if (showListener != null) {
                    // Reward completion is reported separately from close; the two callbacks can
                    // arrive in either order.
                    showListener.onRewardedVideoCompleted(adUnitId);
                }
            }

            @Override
            public void onRewardedAdFailedToShow(int errorCode) {
                super.onRewardedAdFailedToShow(errorCode);
                LogUtil.i(TAG, "onRewardedAdFailedToShow: " + adUnitId);
                if (showListener != null) {
                    showListener.onError(adUnitId, AdError.AdShowFail.extra("Admob:" + "errorCode=" + errorCode));
                }
            }
        });



    }

    /**
     * Moves the entry from adMap to showedBannerMap and swaps the load-time listener for one that
     * reports to showListener. Both onAdOpened and onAdClicked report onADClick, and
     * onAdImpression reports onADShow.
     */
    @Override
    public void showBannerAd(final String adUnitId, ViewGroup container, final IAdShowListener showListener) {
        super.showBannerAd(adUnitId, container, showListener);
        if (!canShow(adUnitId, showListener, AdType.BANNER)) {
            return;
        }
        Ad ad = adMap.get(adUnitId);
        adMap.remove(adUnitId);
        // Destroys the banner previously shown for this unit before it is overwritten in the map,
        // so the replaced AdView is released.
        if (showedBannerMap.containsKey(adUnitId)) {
            showedBannerMap.get(adUnitId).destroy();
        }
        showedBannerMap.put(adUnitId, ad);

        AdView adView = (AdView)ad.getAd();
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                LogUtil.i(TAG, "onAdClosed:" + adUnitId);
                if (showListener != null) {
                    showListener.onADClose(adUnitId);
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                LogUtil.w(TAG, "onAdFailedToLoad when show");
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                LogUtil.i(TAG, "onAdLeftApplication:" + adUnitId);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                LogUtil.i(TAG, "onAdOpened:" + adUnitId);
                if (showListener != null) {
                    showListener.onADClick(adUnitId);
                }
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                LogUtil.w(TAG, "onAdLoaded when show:" + adUnitId);
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                LogUtil.i(TAG, "onAdClicked:" + adUnitId);
                if (showListener != null) {
                    showListener.onADClick(adUnitId);
                }
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                LogUtil.i(TAG, "onAdImpression:" + adUnitId);
                if (showListener != null) {
                    showListener.onADShow(adUnitId);
                }
            }
        });

        // The container is made visible and emptied before the AdView is added, so only this
        // banner is shown in it.
        container.setVisibility(View.VISIBLE);
        container.removeAllViews();
        container.addView(adView);
    }

    /**
     * Returns nothing; the new ad always ends up as the last item of the unit's list.
     */
    private void addToKeptAds(String adUnitId, Ad nativeAd) {
        if (keptNativeMap == null) {
            keptNativeMap = new HashMap<>();
        }
        List<Ad> nativeAdList;
        if (!keptNativeMap.containsKey(adUnitId)) {
            nativeAdList = new ArrayList<>();
        } else {
            nativeAdList = keptNativeMap.get(adUnitId);
        }
        // drop the oldest kept ad until there is room for the new one
        while (nativeAdList.size() > keptAdCount - 1) {
            // With keptAdCount 5 this removes index 0 while the list holds more than 4, so the ad
            // shown first gets destroyed. Example: [a,b,c,d,e] plus f becomes [b,c,d,e,f]. The list
            // never exceeds 5.
            nativeAdList.remove(0).destroy();
        }
        nativeAdList.add(nativeAd);
        // Needed for a newly created list, which is not in the map until this put; for an existing
        // list it stores the same reference again.
        keptNativeMap.put(adUnitId, nativeAdList);
    }

    /**
     * The entry leaves adMap and enters the kept list before inflation, so if the layout root
     * check throws, the ad is already out of adMap. Layout views are found by fixed ids and bound
     * only when present. A non-null showListener is then stored in nativeAdMap, so the loader's
     * click, impression and close callbacks reach it.
     */
    @Override
    public void showNativeAd(final String adUnitId, ViewGroup container, int layoutId, IAdShowListener showListener) {
        super.showNativeAd(adUnitId, container, layoutId, showListener);
        if (!canShow(adUnitId, showListener, AdType.NATIVE)) {
            return;
        }

        Ad ad = adMap.get(adUnitId);
        adMap.remove(adUnitId);
        addToKeptAds(adUnitId, ad);

        UnifiedNativeAd nativeAdTemp = (UnifiedNativeAd)ad.getAd();
        // Falls back to the container's context when no live activity is held.
        Context context = container.getContext();
        if (weakRefActivity != null && weakRefActivity.get() != null) {
            context = weakRefActivity.get();
        }
        // attachToRoot is false so the container supplies layout params only; the view is added
        // explicitly after binding.
        View layout = LayoutInflater.from(context).inflate(layoutId, container, false);

        if (!(layout instanceof UnifiedNativeAdView)) {
            throw new RuntimeException("error, adMob native layout root must is UnifiedNativeAdView");
        }

        UnifiedNativeAdView nativeAdView = (UnifiedNativeAdView)layout;

        MediaView mediaView = nativeAdView.findViewById(R.id.adMediaView);
        TextView descView = nativeAdView.findViewById(R.id.adDescTv);
        TextView titleView = nativeAdView.findViewById(R.id.adTitleTv);
        ImageView iconImageView = nativeAdView.findViewById(R.id.adIconImg);
        Button adBtn = nativeAdView.findViewById(R.id.adBtn);

        nativeAdView.setMediaView(mediaView);
        // The media view is set even when the id is absent and findViewById returned null.
        nativeAdView.setNativeAd(nativeAdTemp);

        // The icon is bound only when the layout has the view and the ad has an icon, since
        // getIcon() can be null.
        if (iconImageView != null && nativeAdTemp.getIcon() != null) {
            nativeAdView.setIconView(iconImageView);
            iconImageView.setImageDrawable(nativeAdTemp.getIcon().getDrawable());
        }
        if (titleView != null ) {
            nativeAdView.setHeadlineView(titleView);
            titleView.setText(nativeAdTemp.getHeadline());
        }
        if (descView != null ) {
            nativeAdView.setBodyView(descView);
            descView.setText(nativeAdTemp.getBody());
        }
        if (adBtn != null) {
            nativeAdView.setCallToActionView(adBtn);
            adBtn.setText(nativeAdTemp.getCallToAction());
        }

        container.removeAllViews();
        container.addView(layout);

        // A null showListener leaves the listener stored by an earlier show in place, and a unit
        // absent from nativeAdMap stores nothing.
        if (showListener != null) {
            if (nativeAdMap != null && nativeAdMap.containsKey(adUnitId)) {
                nativeAdMap.put(adUnitId, new Pair<AdLoader, IAdShowListener>(nativeAdMap.get(adUnitId).first, showListener));
            }
        }
    }


    /**
     * Removes the entry and replaces the load listener. Here onADShow fires on onAdOpened rather
     * than on impression, and the listener clears itself after forwarding the close.
     */
    @Override
    public void showInterstitialAd(final String adUnitId, final IAdShowListener showListener) {
        super.showInterstitialAd(adUnitId, showListener);
        if (!canShow(adUnitId, showListener, AdType.INTERSTITIAL)) {
            return;
        }

        Ad ad = adMap.get(adUnitId);
        adMap.remove(adUnitId);

        final InterstitialAd interstitialAd = (InterstitialAd)ad.getAd();

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                LogUtil.i(TAG, "onAdClosed:" + adUnitId);
                if (showListener != null) {
                    showListener.onADClose(adUnitId);
                }

                // Clearing the listener after close drops this callback's references to
                // showListener and the unit id.
                interstitialAd.setAdListener(null);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                LogUtil.w(TAG, "onAdFailedToLoad when show");

                // This ad's entry was already removed from adMap, so destroy acts on whatever
                // adMap, nativeAdMap and keptNativeMap hold for the unit at that moment.
                destroy(adUnitId);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                LogUtil.i(TAG, "onAdLeftApplication:" + adUnitId);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                LogUtil.i(TAG, "onAdOpened:" + adUnitId);
                if (showListener != null) {
                    showListener.onADShow(adUnitId);
                }
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                LogUtil.w(TAG, "onAdLoaded when show:" + adUnitId);
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                LogUtil.i(TAG, "onAdClicked:" + adUnitId);
                if (showListener != null) {
                    showListener.onADClick(adUnitId);
                }
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                LogUtil.i(TAG, "onAdImpression:" + adUnitId);
            }
        });
        interstitialAd.show();
    }

    /**
     * Returns a fixed string rather than querying the Mobile Ads SDK.
     */
    @Override
    public String getPlatformVersion() {
        return "18.1.1.11";
    }

    /**
     * Returns this SDK's own version from BaseMinovexAd, not the AdMob version.
     */
    @Override
    public String getSDKVersion() {
        return BaseMinovexAd.getVersion();
    }

    /**
     * Has a side effect: when an entry is present but neither valid nor loading, it is destroyed,
     * though only when mainThread() is true; off the main thread the stale entry stays and false
     * is returned. canLoad and canShow both rely on this cleanup.
     */
    @Override
    public boolean isValid(String adUnitId) {
        if (adMap.containsKey(adUnitId)) {
            if (adMap.get(adUnitId).isValid()) {
                return true;
            } else if (!adMap.get(adUnitId).isLoading()) {
               if (mainThread()) {
                   destroy(adUnitId);
               }

            }
        }
        return false;
    }

    /**
     * Destroys every loaded entry, every kept native ad and every shown banner. Cached loaders are
     * only dropped, so the next native load builds a new AdLoader; the maps stay allocated and are
     * only emptied.
     */
    @Override
    public void reset() {
        super.reset();
        for (Ad ad: adMap.values()) {
            ad.destroy();
        }
        adMap.clear();

        if (nativeAdMap != null) {
            nativeAdMap.clear();
        }

        if (keptNativeMap != null) {
            for (List<Ad> nativeAdList : keptNativeMap.values()) {
                for (Ad nativeAd: nativeAdList) {
                    nativeAd.destroy();
                }
            }
            keptNativeMap.clear();
        }

        for (Ad ad: showedBannerMap.values()) {
            ad.destroy();
        }
        showedBannerMap.clear();

    }

    /**
     * Affects only banners already shown; a loaded but unshown banner stays in adMap.
     */
    @Override
    public void destroyShowedBanner(String adUnitId) {
        if (showedBannerMap.containsKey(adUnitId)) {
            showedBannerMap.get(adUnitId).destroy();
            showedBannerMap.remove(adUnitId);
        }
    }

    /**
     * Destroys and removes the unit's loaded entry, drops its cached native loader and show
     * listener, and destroys its kept native ads. Shown banners are left to destroyShowedBanner. A
     * unit absent from every map is a no-op.
     */
    @Override
    public void destroy(String adUnitId) {
        if (adMap.containsKey(adUnitId)) {
            adMap.get(adUnitId).destroy();
            adMap.remove(adUnitId);
        }
        if ( nativeAdMap != null && nativeAdMap.containsKey(adUnitId)) {
            nativeAdMap.remove(adUnitId);
        }
        if (keptNativeMap != null && keptNativeMap.containsKey(adUnitId)) {
            List<Ad> nativeAdList =  keptNativeMap.get(adUnitId);
            for (Ad ad: nativeAdList) {
                ad.destroy();
            }
            keptNativeMap.remove(adUnitId);
        }
    }

    /**
     * Hashes the ANDROID_ID string, taken as bytes in the platform default charset, with MD5 and
     * returns the digest as 32 uppercase hex digits. It returns an empty string when the id is
     * empty or MD5 is unavailable.
     */
    public static  String getAdMobTestDeviceID(Context context) {

        String deviceId = Settings.Secure.getString(
                context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(deviceId)) {
            return "";
        }

        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(deviceId.getBytes());
            byte[] digest = md.digest();
            // Signum 1 reads the 16 digest bytes as an unsigned magnitude, so the number is never
            // negative even when the first byte is 0x80 or above.
            BigInteger bi = new BigInteger(1, digest);

            // Zero padding keeps the length at 32: a digest whose first byte is 0x0A would
            // otherwise print as 31 digits, because BigInteger drops the leading zero.
            return String.format(Locale.US, "%032X", bi);

        } catch (NoSuchAlgorithmException | ArithmeticException n) {
            return "";
        }
    }
}
