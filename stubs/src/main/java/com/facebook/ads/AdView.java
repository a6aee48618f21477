// Stand-in for the Facebook Audience Network SDK, not the SDK: a banner view that loads on the main looper, reports its impression once attached and clicks on performClick.
package com.facebook.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.FrameLayout;

public class AdView extends FrameLayout implements Ad {
    private AdListener listener;
    private boolean autoRefresh = true;
    private boolean loaded;
    private boolean destroyed;
    private boolean impressed;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        setOnClickListener(v -> {
            if (loaded && listener != null) {
                listener.onAdClicked(this);
            }
        });
    }

    public void disableAutoRefresh() {
        autoRefresh = false;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** Fills when a network is connected, else fails with error 1000; answered on the main looper. */
    public void loadAd() {
        LoadableAd.post(() -> {
            if (destroyed) {
                return;
            }
            NetworkInfo net = ((ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE))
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

    @Override
    public boolean isAdInvalidated() {
        return destroyed;
    }

    @Override
    public void destroy() {
        destroyed = true;
        loaded = false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (loaded && !impressed) {
            impressed = true;
            LoadableAd.post(() -> {
                if (!destroyed && listener != null) {
                    listener.onLoggingImpression(this);
                }
            });
        }
    }
}
