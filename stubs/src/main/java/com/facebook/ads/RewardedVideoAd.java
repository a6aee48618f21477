// Stand-in for the Facebook Audience Network SDK, not the SDK: a rewarded video that loads and plays to the end on the main looper.
package com.facebook.ads;

import android.content.Context;

public class RewardedVideoAd extends LoadableAd {
    public RewardedVideoAd(Context context, String placementId) {
        super(context, placementId);
    }

    public void setAdListener(RewardedVideoAdExtendedListener listener) {
        this.listener = listener;
    }

    /** Impression, video completed, closed, its activity gone; the ad is no longer loaded. */
    public void show() {
        play(() -> {
            RewardedVideoAdExtendedListener l = (RewardedVideoAdExtendedListener) listener;
            l.onLoggingImpression(this);
            l.onRewardedVideoCompleted();
            l.onRewardedVideoClosed();
            l.onRewardedVideoActivityDestroyed();
        });
    }
}
