// Stand-in for the Facebook Audience Network SDK, not the SDK: the load and state shared by the interstitial, rewarded video and native ads.
package com.facebook.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

abstract class LoadableAd implements Ad {
    final Context context;
    final String placementId;
    AdListener listener;
    boolean loaded;
    boolean destroyed;

    LoadableAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    /** Fills when a network is connected, else fails with error 1000; answered on the main looper. */
    public void loadAd() {
        post(() -> {
            if (destroyed) {
                return;
            }
            NetworkInfo net = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                    .getActiveNetworkInfo();
            loaded = net != null && net.isConnected();
            if (listener == null) {
                return;
            }
            if (loaded) {
                listener.onAdLoaded(this);
            } else {
                listener.onError(this, new AdError(AdError.NETWORK_ERROR_CODE, "Network Error"));
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    @Override
    public boolean isAdInvalidated() {
        return destroyed;
    }

    @Override
    public void destroy() {
        destroyed = true;
        loaded = false;
    }

    /** Plays the loaded ad once: it is no longer loaded, and the viewer's run is posted. */
    void play(Runnable run) {
        if (!loaded) {
            Log.w("LoadableAd", "show: not loaded " + placementId);
            return;
        }
        loaded = false;
        post(() -> {
            if (!destroyed && listener != null) {
                run.run();
            }
        });
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
