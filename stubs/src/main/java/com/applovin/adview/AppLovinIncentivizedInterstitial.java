// Stand-in for the AppLovin SDK, not the SDK: preloads one rewarded ad and shows it watched to the end.
package com.applovin.adview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinErrorCodes;
import com.applovin.sdk.AppLovinSdk;

import java.util.HashMap;

public class AppLovinIncentivizedInterstitial {
    private static final String TAG = "AppLovinIncentivized";

    private final String zoneId;
    private final AppLovinSdk sdk;
    private AppLovinAd preloaded;

    private AppLovinIncentivizedInterstitial(String zoneId, AppLovinSdk sdk) {
        this.zoneId = zoneId;
        this.sdk = sdk;
    }

    public static AppLovinIncentivizedInterstitial create(String zoneId, AppLovinSdk sdk) {
        return new AppLovinIncentivizedInterstitial(zoneId, sdk);
    }

    public void preload(final AppLovinAdLoadListener listener) {
        sdk.getAdService().loadNextAdForZoneId(zoneId, new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd ad) {
                preloaded = ad;
                listener.adReceived(ad);
            }

            @Override
            public void failedToReceiveAd(int errorCode) {
                listener.failedToReceiveAd(errorCode);
            }
        });
    }

    /** Uses up the preloaded ad; without one the reward listener hears INCENTIVIZED_NO_AD_PRELOADED. */
    public void show(Context context, final AppLovinAdRewardListener rewardListener,
                     final AppLovinAdVideoPlaybackListener playbackListener,
                     final AppLovinAdDisplayListener displayListener,
                     AppLovinAdClickListener clickListener) {
        final AppLovinAd ad = preloaded;
        preloaded = null;
        // The AppLovin SDK plays a full-screen ad and reports as the user watches. This stub
        // instead reports, on the next main-looper turn, a whole watch and a verified reward with
        // an empty map, and it never calls clickListener or uses context.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (ad == null) {
                    Log.w(TAG, "no ad preloaded: " + zoneId);
                    rewardListener.validationRequestFailed(null, AppLovinErrorCodes.INCENTIVIZED_NO_AD_PRELOADED);
                    return;
                }
                Log.i(TAG, "shown to the end: " + zoneId);
                displayListener.adDisplayed(ad);
                playbackListener.videoPlaybackBegan(ad);
                rewardListener.userRewardVerified(ad, new HashMap<String, String>());
                playbackListener.videoPlaybackEnded(ad, 100, true);
                displayListener.adHidden(ad);
            }
        });
    }
}
