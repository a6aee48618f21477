// Stand-in for the Facebook Audience Network SDK, not the SDK: a full-screen ad that loads and plays to the end on the main looper.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd extends LoadableAd {
    public InterstitialAd(Context context, String placementId) {
        super(context, placementId);
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    /** Displayed, impression, dismissed; the ad is no longer loaded. */
    public void show() {
        play(() -> {
            InterstitialAdListener l = (InterstitialAdListener) listener;
            l.onInterstitialDisplayed(this);
            l.onLoggingImpression(this);
            l.onInterstitialDismissed(this);
        });
    }
}
