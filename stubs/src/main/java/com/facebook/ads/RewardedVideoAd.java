// Stand-in for the Facebook Audience Network SDK, not the SDK: a rewarded video that loads and plays to the end on the main looper.
package com.facebook.ads;

import android.content.Context;
import android.util.Log;

public class RewardedVideoAd extends LoadableAd {
    private static final String TAG = "RewardedVideoAd";

    public RewardedVideoAd(Context context, String placementId) {
        super(context, placementId);
    }

    public void setAdListener(RewardedVideoAdExtendedListener listener) {
        this.listener = listener;
    }

    /** Impression, video completed, closed, its activity gone; the ad is no longer loaded. */
    public void show() {
        if (!loaded) {
            Log.w(TAG, "show: not loaded " + placementId);
            return;
        }
        loaded = false;
        post(() -> {
            RewardedVideoAdExtendedListener l = (RewardedVideoAdExtendedListener) listener;
            if (destroyed || l == null) {
                return;
            }
            l.onLoggingImpression(this);
            l.onRewardedVideoCompleted();
            l.onRewardedVideoClosed();
            l.onRewardedVideoActivityDestroyed();
        });
    }
}
