// Stand-in for the Google Mobile Ads SDK, not the SDK: the native ad's root view; reports the impression once attached and clicks on it or its asset views.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class UnifiedNativeAdView extends FrameLayout {
    private UnifiedNativeAd nativeAd;
    private final OnClickListener click = v -> {
        if (nativeAd != null) {
            nativeAd.reportClick();
        }
    };

    public UnifiedNativeAdView(Context context) {
        super(context);
        setOnClickListener(click);
    }

    public UnifiedNativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(click);
    }

    public void setNativeAd(UnifiedNativeAd nativeAd) {
        // This only stores the ad, and the stub reports impressions only from onAttachedToWindow,
        // so an ad set on an already attached view gets none. The SDK tracks the visibility of the
        // registered view instead.
        this.nativeAd = nativeAd;
    }

    public void setMediaView(MediaView view) {
        clickable(view);
    }

    public void setHeadlineView(View view) {
        clickable(view);
    }

    public void setBodyView(View view) {
        clickable(view);
    }

    public void setCallToActionView(View view) {
        clickable(view);
    }

    public void setIconView(View view) {
        clickable(view);
    }

    private void clickable(View view) {
        if (view != null) {
            view.setOnClickListener(click);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (nativeAd != null) {
            nativeAd.reportImpression();
        }
    }
}
