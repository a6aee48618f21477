// Stand-in for the Facebook Audience Network SDK, not the SDK: a full-screen ad that loads and plays to the end on the main looper.
package com.facebook.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd extends LoadableAd {
    private static final String TAG = "InterstitialAd";

    public InterstitialAd(Context context, String placementId) {
        super(context, placementId);
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    /** Displayed, impression, dismissed; the ad is no longer loaded. */
    public void show() {
        if (!loaded) {
            Log.w(TAG, "show: not loaded " + placementId);
            return;
        }
        loaded = false;
        post(() -> {
            InterstitialAdListener l = (InterstitialAdListener) listener;
            if (destroyed || l == null) {
                return;
            }
            l.onInterstitialDisplayed(this);
            l.onLoggingImpression(this);
            l.onInterstitialDismissed(this);
        });
    }
}
