// Stand-in for the Google Mobile Ads SDK, not the SDK: the reward handed to onUserEarnedReward.
package com.google.android.gms.ads.rewarded;

public class RewardItem {
}
