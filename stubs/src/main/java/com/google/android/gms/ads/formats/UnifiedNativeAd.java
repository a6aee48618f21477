// Stand-in for the Google Mobile Ads SDK, not the SDK: a loaded native ad with fixed texts and a placeholder icon.
package com.google.android.gms.ads.formats;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdListener;

public class UnifiedNativeAd {
    private final AdListener listener;
    private boolean destroyed;
    private boolean impressed;

    /** Made by AdLoader; impression and clicks go to the loader's listener. */
    public UnifiedNativeAd(AdListener listener) {
        this.listener = listener;
    }

    public String getHeadline() {
        return "Stand-in headline";
    }

    public String getBody() {
        return "Stand-in body";
    }

    public String getCallToAction() {
        return "Install";
    }

    public Image getIcon() {
        return new Image();
    }

    public void destroy() {
        destroyed = true;
    }

    /** Called by UnifiedNativeAdView once it is attached; reported once, on the main looper. */
    void reportImpression() {
        if (destroyed || impressed) {
            return;
        }
        impressed = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!destroyed) {
                listener.onAdImpression();
            }
        });
    }

    void reportClick() {
        if (!destroyed) {
            listener.onAdClicked();
        }
    }

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd);
    }

    public static final class Image {
        public Drawable getDrawable() {
            return new ColorDrawable(Color.GRAY);
        }
    }
}
