// Stand-in for the Facebook Audience Network SDK, not the SDK: the rewarded video's extra callbacks.
package com.facebook.ads;

public interface RewardedVideoAdExtendedListener extends AdListener {
    void onRewardedVideoCompleted();

    void onRewardedVideoClosed();

    void onRewardedVideoActivityDestroyed();
}
