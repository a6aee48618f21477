// Stand-in for the Google Mobile Ads SDK, not the SDK: a full-screen ad that loads and shows on the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd {
    private static final String TAG = "InterstitialAd";

    private final Context context;
    private String adUnitId;
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        // The SDK throws when no unit id is set and then fetches an ad. This stub checks only that
        // a network is connected.
        new Handler(Looper.getMainLooper()).post(() -> {
            NetworkInfo net = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                    .getActiveNetworkInfo();
            loaded = net != null && net.isConnected();
            if (listener == null) {
                return;
            }
            if (loaded) {
                listener.onAdLoaded();
            } else {
                listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR);
            }
        });
    }

    /** Plays the ad to the end: opened, impression, closed. */
    public void show() {
        if (!loaded) {
            Log.w(TAG, "show: not loaded " + adUnitId);
            return;
        }
        loaded = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onAdOpened();
            }
            if (listener != null) {
                listener.onAdImpression();
            }
            if (listener != null) {
                listener.onAdClosed();
            }
        });
    }
}
