// Stand-in for the Facebook Audience Network SDK, not the SDK: a native ad with fixed texts; registered views report the impression once attached and clicks.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class NativeAd extends LoadableAd {
    private final List<View> registered = new ArrayList<>();
    private boolean impressed;
    private final View.OnClickListener click = v -> {
        if (!destroyed && listener != null) {
            listener.onAdClicked(this);
        }
    };
    private final View.OnAttachStateChangeListener attach = new View.OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View v) {
            if (impressed || destroyed) {
                return;
            }
            impressed = true;
            post(() -> {
                if (!destroyed && listener != null) {
                    listener.onLoggingImpression(NativeAd.this);
                }
            });
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
        }
    };

    public NativeAd(Context context, String placementId) {
        super(context, placementId);
    }

    /**
     * onMediaDownloaded is never called by this stub, though the real SDK calls it once the ad's
     * media is fetched.
     */
    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    public String getAdvertiserName() {
        return "Stand-in advertiser";
    }

    public String getAdBodyText() {
        return "Stand-in body";
    }

    public String getAdCallToAction() {
        return "Install";
    }

    public boolean hasCallToAction() {
        return getAdCallToAction() != null;
    }

    public String getSponsoredTranslation() {
        return "Sponsored";
    }

    public void registerViewForInteraction(View view, MediaView mediaView, AdIconView iconView,
                                           List<View> clickableViews) {
        iconView.setImageDrawable(new ColorDrawable(Color.GRAY));
        registerViewForInteraction(view, mediaView, clickableViews);
    }

    /** The view and the clickable views report clicks; the view reports the impression when attached. */
    public void registerViewForInteraction(View view, MediaView mediaView, List<View> clickableViews) {
        view.addOnAttachStateChangeListener(attach);
        registered.add(view);
        registered.addAll(clickableViews);
        for (View v : registered) {
            v.setOnClickListener(click);
        }
    }

    public void unregisterView() {
        for (View v : registered) {
            v.setOnClickListener(null);
            v.removeOnAttachStateChangeListener(attach);
        }
        registered.clear();
    }
}
