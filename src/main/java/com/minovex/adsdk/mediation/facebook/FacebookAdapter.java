/*
 * Connects the Audience Network SDK to the common Adapter contract. init starts the SDK once. Each
 * load method creates a platform ad for an ad unit id, parks it in adMap and reports the result
 * through IAdLoadListener. Each show method takes that ad back, swaps its load listener for one
 * that reports to IAdShowListener, and displays it. Banner and native ads leave adMap when shown
 * and move to showedBannerMap or keptNativeMap, while rewarded and interstitial ads stay and
 * reload themselves after closing. destroy and reset release what the maps hold, and showNativeAd
 * depends on an activity that only loadNativeAd records.
 */
package com.minovex.adsdk.mediation.facebook;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdExtendedListener;
import com.minovex.adsdk.common.AdType;
import com.minovex.adsdk.common.Adapter;
import com.minovex.adsdk.common.BannerSize;
import com.minovex.adsdk.common.BaseMinovexAd;
import com.minovex.adsdk.common.IInitListener;
import com.minovex.adsdk.common.Platform;
import com.minovex.adsdk.common.util.AdError;
import com.minovex.adsdk.common.util.LogUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class FacebookAdapter extends Adapter {

    static final String TAG = "ADSDK_FacebookAdapter";
    /**
     * Written only through checkAndInitWeakRefActivity, which only loadNativeAd calls, and read by
     * showNativeAd to inflate the layout and build NativeAdLayout and AdOptionsView; the weak
     * reference does not keep a finished activity alive.
     */
    private WeakReference<Activity> weakRefActivity;

    /**
     * Holds ads created by a load call, keyed by ad unit id. An entry exists both while its load
     * is pending and after it completes; canLoad and isValid tell the two apart by asking the ad.
     * Banner and native entries are removed when shown, while rewarded and interstitial entries
     * stay so they can reload in place.
     */
    private Map<String, Ad> adMap = new HashMap<>();
    //store bannerAd which is showed. key is adUnitId, value is the shown AdView
    private Map<String, Ad> showedBannerMap = new HashMap<>();

    @Override
    public void init(Application application, final String appId, final IInitListener initListener,
                     Map<String, Object> environment) {
        // Runs before the already-initialized check, so it happens on every call, including the
        // early return below.
        super.init(application, appId, initListener, environment);
        // When the SDK is already up, the listener gets success synchronously, and the
        // test-device, debugger and init-settings steps are not repeated.
        if (AudienceNetworkAds.isInitialized(application)) {
            LogUtil.i(TAG, "facebook already init");
            if (initListener != null) {
                initListener.onSuccess();
            }
            return;
        }
        // This device is registered as a test device only when BaseMinovexAd.isOnline() is false.
        if (!BaseMinovexAd.isOnline()) {
            // getTestId returns a random id persisted in shared preferences, so the same value is
            // registered on each launch.
            AdSettings.addTestDevice(getTestId(application));
        }
        if (!BaseMinovexAd.isRelease()) {
            AdSettings.turnOnSDKDebugger(application);
        }
        // Initialization is asynchronous, and the result arrives later in onInitialized; on
        // failure the SDK message is attached to PlatformInitFail.
        AudienceNetworkAds
                .buildInitSettings(application)
                .withInitListener(new AudienceNetworkAds.InitListener() {
                    @Override
                    public void onInitialized(AudienceNetworkAds.InitResult result) {
                        if (result.isSuccess()) {
                            LogUtil.i(TAG, "init success");
                            if (initListener != null) {
                                initListener.onSuccess();
                            }
                        } else {
                            LogUtil.w(TAG, "init fail: " + result.getMessage());
                            if (initListener != null) {
                                initListener.onError(AdError.PlatformInitFail.extra(result.getMessage()));
                            }
                        }
                    }
                })
                .initialize();
    }

    /**
     * check before load ad
     */
    @Override
    public boolean canLoad(String adUnitId, IAdLoadListener loadListener) {
        // With no entry for the id the method returns true and a new load may start. An entry that
        // isValid accepts is reported as success at once and reused, so the result is false.
        if (adMap.containsKey(adUnitId)) {
            if (isValid(adUnitId)) {
                LogUtil.i(TAG, "ad is available");
                if (loadListener != null) {
                    loadListener.onSuccess(adUnitId);
                }
                return false;
            } else if (adMap.containsKey(adUnitId)) {
                LogUtil.i(TAG, "ad is loading");
                if (loadListener != null) {
                    loadListener.onError(adUnitId, AdError.AdIsLoading);
                }
                return false;
            }
        }
        return true;
    }

    @Override
    public void loadRewardedVideoAd(final String adUnitId, final Activity activity,
                                    final IAdLoadListener loadListener) {
        // Runs before the canLoad gate, so it happens even for requests that canLoad then rejects.
        super.loadRewardedVideoAd(adUnitId, activity, loadListener);
        if (!canLoad(adUnitId, loadListener)) {
            return;
        }
        // Create an ad.
        RewardedVideoAd rewardedVideoAd = new RewardedVideoAd(activity.getApplicationContext(), adUnitId);
        // Stored before loadAd so that a second request for the same id during the load is
        // answered by canLoad with AdIsLoading instead of creating a second ad.
        adMap.put(adUnitId, rewardedVideoAd);
        // This listener only forwards the load outcome. Its display callbacks merely log, because
        // showRewardedVideoAd installs its own listener before showing.
        rewardedVideoAd.setAdListener(new RewardedVideoAdExtendedListener() {
            @Override
            public void onRewardedVideoActivityDestroyed() {
                LogUtil.w(TAG, "onRewardedVideoActivityDestroyed called when load");
            }

            @Override
            public void onRewardedVideoCompleted() {
                LogUtil.w(TAG, "onRewardedVideoCompleted called when load");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                LogUtil.w(TAG, "onLoggingImpression called when load");
            }

            @Override
            public void onRewardedVideoClosed() {
                LogUtil.w(TAG, "onRewardedVideoClosed called when load");
            }

            @Override
            public void onError(Ad ad, com.facebook.ads.AdError error) {
                LogUtil.w(TAG, "rewardedVideoAd load Fail: "
                        + adUnitId + ":" + error.getErrorCode() + ":" + error.getErrorMessage());
                if (loadListener != null) {
                    onLoadError(adUnitId, error, loadListener);
                }
                // Removing the failed entry lets the next canLoad for this id return true, so a
                // retry can start; destroy also releases any kept native ads under the same id.
                destroy(adUnitId);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                LogUtil.i(TAG, "rewardedVideoAd loaded: " + adUnitId);
                if (loadListener != null) {
                    loadListener.onSuccess(adUnitId);
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                LogUtil.w(TAG, "onAdClicked called when load");
            }
        });
        // Starts the asynchronous request, and the outcome comes back through the listener set
        // above.
        rewardedVideoAd.loadAd();
    }

    @Override
    public void loadBannerAd(final String adUnitId, Activity activity,
                             final BannerSize size, final IAdLoadListener loadListener) {
        super.loadBannerAd(adUnitId, activity, size, loadListener);
        if (!canLoad(adUnitId, loadListener)) {
            return;
        }
        // The ad is built on the application context, and BannerSize is mapped through getAdSize,
        // for example HEIGHT_MEDIUM to BANNER_HEIGHT_90.
        AdView bannerAd = new AdView(activity.getApplicationContext(), adUnitId, getAdSize(size));
        adMap.put(adUnitId, bannerAd);
        // With auto refresh off, the SDK does not fetch new creatives into this view by itself;
        // another banner has to come through loadBannerAd.
        bannerAd.disableAutoRefresh();
        bannerAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, com.facebook.ads.AdError error) {
                LogUtil.w(TAG, "bannerAd load Fail: "
                        + adUnitId + ":" + error.getErrorCode() + ":" + error.getErrorMessage());
                if (loadListener != null) {
                    onLoadError(adUnitId, error, loadListener);
                }
                destroy(adUnitId);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                LogUtil.i(TAG, "bannerAd loaded: " + adUnitId);
                if (loadListener != null) {
                    loadListener.onSuccess(adUnitId);
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                LogUtil.w(TAG, "onAdClicked called when load");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                LogUtil.w(TAG, "onLoggingImpression called when load");
            }
        });
        bannerAd.loadAd();
    }

    @Override
    public void loadInterstitialAd(final String adUnitId, Activity activity,
                                   final IAdLoadListener loadListener) {
        super.loadInterstitialAd(adUnitId, activity, loadListener);
        if (!canLoad(adUnitId, loadListener)) {
            return;
        }
        InterstitialAd interstitialAd = new InterstitialAd(activity.getApplicationContext(), adUnitId);
        // Stored before loadAd for the same reason as in loadRewardedVideoAd: a concurrent request
        // for this id gets AdIsLoading.
        adMap.put(adUnitId, interstitialAd);
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                LogUtil.w(TAG, "onInterstitialDisplayed called when load");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                LogUtil.w(TAG, "onInterstitialDismissed called when load");
            }

            @Override
            public void onError(Ad ad, com.facebook.ads.AdError error) {
                LogUtil.w(TAG, "interstitialAd load Fail: "
                        + adUnitId + ":" + error.getErrorCode() + ":" + error.getErrorMessage());
                if (loadListener != null) {
                    onLoadError(adUnitId, error, loadListener);
                }
                // Clearing the entry lets canLoad accept a retry for this id.
                destroy(adUnitId);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                LogUtil.i(TAG, "interstitialAd loaded: " + adUnitId);
                if (loadListener != null) {
                    loadListener.onSuccess(adUnitId);
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                LogUtil.w(TAG, "onAdClicked called when load");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                LogUtil.w(TAG, "onLoggingImpression called when load");
            }
        });
        interstitialAd.loadAd();
    }

    /**
     * Replaces the stored activity only when there is none, it has been collected, or it is
     * finishing. Otherwise the first live activity is kept: if activity A is still running and a
     * load passes activity B, showNativeAd still inflates with A.
     */
    private void checkAndInitWeakRefActivity(Activity activity) {
        if (weakRefActivity == null || weakRefActivity.get() == null || weakRefActivity.get().isFinishing()) {
            weakRefActivity = new WeakReference<>(activity);
        }
    }

    /**
     * nativeAd
     */
    @Override
    public void loadNativeAd(final String adUnitId, Activity activity, final IAdLoadListener loadListener) {
        super.loadNativeAd(adUnitId, activity, loadListener);
        if (!canLoad(adUnitId, loadListener)) {
            return;
        }
        // The ad itself uses the application context, but showNativeAd later needs an activity for
        // inflation and for the options view, so one is recorded here.
        checkAndInitWeakRefActivity(activity);
        final NativeAd nativeAd = new NativeAd(activity.getApplicationContext(), adUnitId);
        adMap.put(adUnitId, nativeAd);
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
                LogUtil.i(TAG, "nativeAd media downloaded");
            }

            @Override
            public void onError(Ad ad, com.facebook.ads.AdError error) {
                LogUtil.w(TAG, "nativeAd load Fail: "
                        + adUnitId + ":" + error.getErrorCode() + ":" + error.getErrorMessage());
                if (loadListener != null) {
                    onLoadError(adUnitId, error, loadListener);
                }
                destroy(adUnitId);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                LogUtil.i(TAG, "nativeAd loaded: " + adUnitId);
                if (loadListener != null) {
                    loadListener.onSuccess(adUnitId);
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                LogUtil.w(TAG, "onAdClicked called when load");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                LogUtil.w(TAG, "onLoggingImpression called when load");
            }
        });
        nativeAd.loadAd();
    }

    /**
     * Checks validity first and the ad's class second. For example, an id loaded through
     * loadInterstitialAd and passed to showBannerAd passes isValid but fails the AdView test, so
     * the listener gets AdTypeMismatch and the ad stays in adMap. An AdType value with no case
     * below also ends as a mismatch.
     */
    private boolean canShow(String adUnitId, IAdShowListener showListener, AdType type) {
        if (!isValid(adUnitId)) {
            LogUtil.w(TAG, "try to show an invalid ad: " + adUnitId);
            if (showListener != null) {
                showListener.onError(adUnitId, AdError.InvalidAd);
            }
            return false;
        }
        //check ad type
        boolean isTypeMatch = false;
        Ad ad = adMap.get(adUnitId);
        switch (type) {
            case BANNER:
                if (ad instanceof AdView) {
                    isTypeMatch = true;
                }
                break;
            case REWARDED:
                if (ad instanceof RewardedVideoAd) {
                    isTypeMatch = true;
                }
                break;
            case INTERSTITIAL:
                if (ad instanceof InterstitialAd) {
                    isTypeMatch = true;
                }
                break;
            case NATIVE:
                if (ad instanceof NativeAd) {
                    isTypeMatch = true;
                }
                break;

        }
        if (!isTypeMatch) {
            LogUtil.i(TAG, "ad type not match");
            if (showListener != null) {
                showListener.onError(adUnitId, AdError.AdTypeMismatch);
            }
            return false;
        }
        return true;
    }

    /**
     * banner
     */
    @Override
    public void showBannerAd(final String adUnitId, ViewGroup container,
                             final IAdShowListener showListener) {
        // Runs before canShow, so it happens for rejected shows too.
        super.showBannerAd(adUnitId, container, showListener);
        if (!canShow(adUnitId, showListener, AdType.BANNER)) {
            return;
        }
        // The cast relies on canShow having confirmed the entry is an AdView.
        AdView adView = (AdView) adMap.get(adUnitId);
        // A banner already on screen for this id is destroyed before it is replaced, so
        // showedBannerMap keeps at most one shown banner per id.
        if (showedBannerMap.containsKey(adUnitId)) {
            showedBannerMap.get(adUnitId).destroy();
        }
        showedBannerMap.put(adUnitId, adView);
        // Taking the view out of adMap makes the next canLoad for this id return true, so a new
        // banner can load while this one is displayed.
        adMap.remove(adUnitId);

        //add listener for show
        adView.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, com.facebook.ads.AdError error) {
                LogUtil.w(TAG, "banner ad show error: " + error.getErrorMessage());
                if (showListener != null) {
                    showListener.onError(adUnitId, AdError.AdShowFail.extra(
                            "facebook:errorCode=" + error.getErrorCode() + ":msg=" + error.getErrorMessage()));
                }
                destroy(adUnitId);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                LogUtil.w(TAG, "onAdLoaded when show");
            }

            @Override
            public void onAdClicked(Ad ad) {
                LogUtil.i(TAG, "banner ad clicked: " + adUnitId);
                if (showListener != null) {
                    showListener.onADClick(adUnitId);
                }
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                LogUtil.i(TAG, "banner ad display: " + adUnitId);
                if (showListener != null) {
                    showListener.onADShow(adUnitId);
                }
            }
        });
        // The container is made visible and emptied first, so the new banner ends up as its only
        // child.
        container.setVisibility(View.VISIBLE);
        container.removeAllViews();
        container.addView(adView);
    }

    /**
     * RewardedVideoAd
     */
    @Override
    public void showRewardedVideoAd(final String adUnitId,
                                    final IAdShowListener showListener) {
        super.showRewardedVideoAd(adUnitId, showListener);

        if (!canShow(adUnitId, showListener, AdType.REWARDED)) {
            return;
        }

        // Unlike banners, the rewarded ad stays in adMap after the show and keeps this show
        // listener.
        final RewardedVideoAd rewardedVideoAd = (RewardedVideoAd) adMap.get(adUnitId);

        RewardedVideoAdExtendedListener adListener = new RewardedVideoAdExtendedListener() {
            @Override
            public void onRewardedVideoActivityDestroyed() {
                LogUtil.w(TAG, "onRewardedVideoActivityDestroyed: " + adUnitId);
                if (showListener != null) {
                    showListener.onADClose(adUnitId);
                }
                // Reloads the same object after its activity is destroyed, so the id can become
                // valid again without another loadRewardedVideoAd. The listener is still this show
                // listener, so completion of that reload only reaches the logging onAdLoaded
                // below, not any load listener.
                rewardedVideoAd.loadAd();
            }

            @Override
            public void onRewardedVideoCompleted() {
                LogUtil.i(TAG, "rewarded ad complete: " + adUnitId);
                if (showListener != null) {
                    showListener.onRewardedVideoCompleted(adUnitId);
                }
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                LogUtil.i(TAG, "rewarded ad show: " + adUnitId);
                if (showListener != null) {
                    showListener.onADShow(adUnitId);
                }
            }

            @Override
            public void onRewardedVideoClosed() {
                LogUtil.i(TAG, "rewarded ad closed: " + adUnitId);
                if (showListener != null) {
                    showListener.onADClose(adUnitId);
                }
            }

            @Override
            public void onError(Ad ad, com.facebook.ads.AdError error) {
                LogUtil.w(TAG, "rewarded ad show error: " + error.getErrorMessage());
                if (showListener != null) {
                    showListener.onError(adUnitId, AdError.AdShowFail.extra(
                            "facebook:errorCode=" + error.getErrorCode() + ":msg=" + error.getErrorMessage()));
                }
                destroy(adUnitId);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                LogUtil.w(TAG, "onAdLoaded call when ad show");
            }

            @Override
            public void onAdClicked(Ad ad) {
                LogUtil.i(TAG, "rewarded ad clicked: " + adUnitId);
                if (showListener != null) {
                    showListener.onADClick(adUnitId);
                }
            }
        };

        // Set before show so that impressions, rewards, clicks and closes during this show reach
        // the caller's listener.
        rewardedVideoAd.setAdListener(adListener);
        rewardedVideoAd.show();
    }

    /**
     * shown native ads are kept per ad unit; once a list holds keptAdCount instances,
     * one of them is destroyed before the new one is added
     */
    private static int keptAdCount = 5;
    /**
     * Created lazily by addToKeptAds, which is why destroy and reset check it for null.
     */
    private Map<String, List<Ad>> keptNativeMap;

    /**
     * Keeps a reference to each shown native ad after it leaves adMap, so that destroy and reset
     * can still release it.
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
        // With keptAdCount 5, a list of 5 entries loses the one at index 0, the one shown first,
        // before the new ad goes in, so the size returns to 5.
        while (nativeAdList.size() > keptAdCount - 1) {
            nativeAdList.remove(0).destroy();
        }
        nativeAdList.add(nativeAd);
        // Stores a newly created list; for an existing list it re-stores the same object.
        keptNativeMap.put(adUnitId, nativeAdList);
    }

    /**
     * ad show
     */
    @Override
    public void showNativeAd(final String adUnitId, ViewGroup container,
                             int layoutId, final IAdShowListener showListener) {
        // Runs before canShow, so it happens for rejected shows as well.
        super.showNativeAd(adUnitId, container, layoutId, showListener);
        if (!canShow(adUnitId, showListener, AdType.NATIVE)) {
            return;
        }
        final NativeAd nativeAd = (NativeAd) adMap.get(adUnitId);
        // The ad moves from adMap to the kept list before the activity check below. Even when that
        // check fails, a new load for this id is accepted, and the ad is released later with the
        // kept list.
        addToKeptAds(adUnitId, nativeAd);
        adMap.remove(adUnitId);

        // The activity from the last accepted native load is needed to inflate and wrap the
        // layout. When it has been collected, the caller gets WeakRefActivityNull and nothing is
        // drawn.
        if (weakRefActivity.get() == null) {
            LogUtil.w(TAG, "activity weak ref is null");
            if (showListener != null) {
                showListener.onError(adUnitId, AdError.WeakRefActivityNull);
            }
            return;
        }

        //add listener for show
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
                LogUtil.i(TAG, "onMediaDownloaded");
            }

            @Override
            public void onError(Ad ad, com.facebook.ads.AdError error) {
                LogUtil.w(TAG, "native ad show error: " + error.getErrorMessage());
                if (showListener != null) {
                    showListener.onError(adUnitId, AdError.AdShowFail.extra(
                            "facebook:errorCode=" + error.getErrorCode() + ":msg=" + error.getErrorMessage()));
                }
                destroy(adUnitId);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                LogUtil.w(TAG, "onAdLoaded when show");
            }

            @Override
            public void onAdClicked(Ad ad) {
                LogUtil.i(TAG, "native ad clicked: " + adUnitId);
                if (showListener != null) {
                    showListener.onADClick(adUnitId);
                }
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                LogUtil.i(TAG, "native ad display: " + adUnitId);
                if (showListener != null) {
                    showListener.onADShow(adUnitId);
                }
            }
        });
        // Drops any earlier view registration of this ad before it is registered again with the
        // new layout.
        nativeAd.unregisterView();
        LayoutInflater inflater = LayoutInflater.from(weakRefActivity.get());
        // Inflated against the container so the root gets layout parameters, but not attached; it
        // is added to the container at the end.
        View adView = inflater.inflate(layoutId, container, false);
        // AdOptionsView needs a NativeAdLayout, and the cast in its constructor call below depends
        // on the root being one, so any other root is wrapped in a new NativeAdLayout.
        if (!(adView instanceof NativeAdLayout)) {
            NativeAdLayout wrapNativeAdLayout = new NativeAdLayout(weakRefActivity.get());
            wrapNativeAdLayout.addView(adView);
            adView = wrapNativeAdLayout;
        }
        // Views are found by fixed ids, and every one except adChoicesContainer is null-checked
        // and optional. adChoicesContainer is used without a check, so the layout has to provide
        // it.
        TextView adTitleTv = adView.findViewById(R.id.adTitleTv);
        TextView adDescTv = adView.findViewById(R.id.adDescTv);
        MediaView adMediaView = adView.findViewById(R.id.adMediaView);
        Button adBtn = adView.findViewById(R.id.adBtn);
        AdIconView adIconView = adView.findViewById(R.id.adIconImg);
        TextView adChoicesTv = adView.findViewById(R.id.adChoicesTv);
        ViewGroup adChoicesContainer = adView.findViewById(R.id.adChoicesContainer);
        AdOptionsView adChoices = new AdOptionsView(weakRefActivity.get(), nativeAd, (NativeAdLayout)adView);
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adChoices, 0);
        if (adChoicesTv != null) {
            adChoicesTv.setText(nativeAd.getSponsoredTranslation());
        }
        // The button is shown with the ad's call-to-action text only when the ad has one;
        // otherwise it is hidden.
        if (nativeAd.hasCallToAction() && adBtn != null) {
            adBtn.setVisibility(View.VISIBLE);
            adBtn.setText(nativeAd.getAdCallToAction());
        } else if (adBtn != null) {
            adBtn.setVisibility(View.GONE);
        }
        if (adTitleTv != null) {
            adTitleTv.setText(nativeAd.getAdvertiserName());
        }
        if (adDescTv != null) {
            adDescTv.setText(nativeAd.getAdBodyText());
        }
        // The ad is registered for interaction only when the layout has a MediaView. The clickable
        // list holds just the button, if present, and the overload that takes an icon view is used
        // only when one was found.
        if (adMediaView != null) {
            List<View> clickableViews = new ArrayList<>();
            if (adBtn != null) {
                clickableViews.add(adBtn);
            }
            if (adIconView != null) {
                nativeAd.registerViewForInteraction(adView, adMediaView, adIconView, clickableViews);
            } else {
                nativeAd.registerViewForInteraction(adView, adMediaView, clickableViews);
            }
        }
        // Earlier content is cleared so that the wrapped ad layout is the container's only child.
        container.removeAllViews();
        container.addView(adView);
    }
    /**
     * ad show
     */
    @Override
    public void showInterstitialAd(final String adUnitId, final IAdShowListener showListener) {
        super.showInterstitialAd(adUnitId, showListener);
        if (!canShow(adUnitId, showListener, AdType.INTERSTITIAL)) {
            return;
        }
        // Like the rewarded ad, the interstitial stays in adMap after the show and keeps this show
        // listener.
        final InterstitialAd interstitialAd = (InterstitialAd) adMap.get(adUnitId);

        InterstitialAdListener adListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                LogUtil.i(TAG, "interstitialAd ad displayed: " + adUnitId);
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                LogUtil.i(TAG, "interstitialAd ad close: " + adUnitId);
                if (showListener != null) {
                    showListener.onADClose(adUnitId);
                }
                // Reloads the same object once dismissed, so the id can become valid again without
                // another loadInterstitialAd. Completion of that reload only reaches the logging
                // onAdLoaded below.
                interstitialAd.loadAd();
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                LogUtil.i(TAG, "interstitialAd ad show: " + adUnitId);
                if (showListener != null) {
                    showListener.onADShow(adUnitId);
                }
            }

            @Override
            public void onError(Ad ad, com.facebook.ads.AdError e) {
                LogUtil.w(TAG, "interstitialAd ad show error: " + e.getErrorMessage());
                if (showListener != null) {
                    showListener.onError(adUnitId, AdError.AdShowFail.extra(
                            "facebook:errorCode=" + e.getErrorCode() + ":msg=" + e.getErrorMessage()));
                }
                destroy(adUnitId);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                LogUtil.w(TAG, "onAdLoaded call when ad show");
            }

            @Override
            public void onAdClicked(Ad ad) {
                LogUtil.i(TAG, "interstitialAd ad clicked: " + adUnitId);
                if (showListener != null) {
                    showListener.onADClick(adUnitId);
                }
            }
        };

        // Set before show so that display, impression, click and dismiss callbacks for this show
        // go to the caller.
        interstitialAd.setAdListener(adListener);
        interstitialAd.show();
    }

    /**
     * Returns true only for an entry that is loaded and not invalidated. Rewarded, interstitial
     * and native ads report their own loaded state, while an AdView counts as loaded as soon as it
     * is in adMap, whether or not its load has finished.
     */
    @Override
    public boolean isValid(String adUnitId) {
        if (adMap.containsKey(adUnitId)) {
            Ad ad = adMap.get(adUnitId);
            boolean isAdLoaded = false;
            if (ad instanceof RewardedVideoAd) {
                isAdLoaded = ((RewardedVideoAd) ad).isAdLoaded();
            } else if (ad instanceof InterstitialAd) {
                isAdLoaded = ((InterstitialAd) ad).isAdLoaded();
            } else if (ad instanceof NativeAd) {
                isAdLoaded = ((NativeAd) ad).isAdLoaded();
            } else if (ad instanceof AdView) {
                isAdLoaded = true;
            }
            // Invalidated loaded ads are destroyed only on the main thread. For example, an
            // expired interstitial checked from a background thread returns false and stays in
            // adMap, while the same check on the main thread also removes it.
            if (isAdLoaded && ad.isAdInvalidated() && mainThread()) {
                destroy(adUnitId);
            }
            return isAdLoaded && !ad.isAdInvalidated();
        }
        return false;
    }

    /**
     * Destroys every ad in all three maps and empties them. weakRefActivity is left as it is.
     */
    @Override
    public void reset() {
        super.reset();
        if (adMap != null) {
            for (Ad ad : adMap.values()) {
                ad.destroy();
            }
            adMap.clear();
        }
        for (Ad ad : showedBannerMap.values()) {
            ad.destroy();
        }
        showedBannerMap.clear();
        if (keptNativeMap != null) {
            for (List<Ad> adList : keptNativeMap.values()) {
                for (Ad ad : adList) {
                    ad.destroy();
                }
            }
            keptNativeMap.clear();
        }
    }

    @Override
    public String getPlatform() {
        return Platform.FACEBOOK.getName();
    }

    @Override
    public String getSDKVersion() {
        return BaseMinovexAd.getVersion();
    }

    /**
     * Apart from reset, this is the only place a displayed banner is released; destroy does not
     * look at showedBannerMap.
     */
    @Override
    public void destroyShowedBanner(String adUnitId) {
        if (showedBannerMap.containsKey(adUnitId)) {
            Ad bannerAd = showedBannerMap.get(adUnitId);
            bannerAd.destroy();
            showedBannerMap.remove(adUnitId);
        }
    }

    /**
     * Releases the pending ad for the id, unregistering a native ad's views first, and then every
     * kept native ad under the same id. Banners already shown stay in showedBannerMap.
     */
    @Override
    public void destroy(String adUnitId) {
        if (adMap != null && adMap.containsKey(adUnitId)) {
            Ad ad = adMap.get(adUnitId);
            if (ad instanceof NativeAd) {
                ((NativeAd) ad).unregisterView();
            }
            ad.destroy();
            adMap.remove(adUnitId);
        }
        if (keptNativeMap != null && keptNativeMap.containsKey(adUnitId)) {
            for (Ad ad : keptNativeMap.get(adUnitId)) {
                ad.destroy();
            }
            keptNativeMap.remove(adUnitId);
        }
    }

    /**
     * Any other code is reported as AdLoadFail, with the SDK code and message in the extra text.
     */
    private static void onLoadError(String adsid, com.facebook.ads.AdError fbError, IAdLoadListener loadListener){
        // 1001: no fill, 1000: network error
        if (fbError.getErrorCode() == 1001) {
            loadListener.onError(adsid, AdError.NoFill);
        }else if (fbError.getErrorCode() == 1000) {
            loadListener.onError(adsid, AdError.NetwrokError.extra(fbError.getErrorMessage()));
        }else {
            loadListener.onError(adsid, AdError.AdLoadFail.extra(
                    "facebook:errorCode=" + fbError.getErrorCode() + ":msg=" + fbError.getErrorMessage()));
        }
    }

    /**
     * Starts from BANNER_HEIGHT_50, so a BannerSize with no case below falls back to the small
     * banner; HEIGHT_LARGE maps to RECTANGLE_HEIGHT_250.
     */
    private static com.facebook.ads.AdSize getAdSize(BannerSize bannerSize) {
        com.facebook.ads.AdSize adSize = com.facebook.ads.AdSize.BANNER_HEIGHT_50;
        switch (bannerSize) {
            case HEIGHT_SMALL:
                adSize = com.facebook.ads.AdSize.BANNER_HEIGHT_50;
                break;
            case HEIGHT_MEDIUM:
                adSize = com.facebook.ads.AdSize.BANNER_HEIGHT_90;
                break;
            case HEIGHT_LARGE:
                adSize = com.facebook.ads.AdSize.RECTANGLE_HEIGHT_250;
                break;
        }
        return adSize;
    }

    /**
     * On the first call a random UUID is generated and stored in private preferences, and later
     * calls return that stored value. A missing or empty stored string is treated alike and
     * replaced with a new id.
     */
    public static String getTestId(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(
                "FBAdPrefs", Context.MODE_PRIVATE);
        String deviceIdHash = preferences.getString("deviceIdHash", null);
        if (TextUtils.isEmpty(deviceIdHash)) {
            deviceIdHash = UUID.randomUUID().toString();
            preferences.edit().putString("deviceIdHash", deviceIdHash).apply();
        }
        return deviceIdHash;
    }

    /**
     * A fixed string, separate from getSDKVersion, which reports BaseMinovexAd.getVersion.
     */
    @Override
    public String getPlatformVersion() {
        return "5.6.0.4";
    }
}
