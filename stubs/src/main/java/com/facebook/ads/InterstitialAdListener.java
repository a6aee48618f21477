// Stand-in for the Facebook Audience Network SDK, not the SDK: the interstitial's extra callbacks.
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
