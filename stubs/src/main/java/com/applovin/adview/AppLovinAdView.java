// Stand-in for the AppLovin SDK, not the SDK: a banner View that loads, reports its display once attached, and its clicks.
package com.applovin.adview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;

public class AppLovinAdView extends View {
    private static final String TAG = "AppLovinAdView";

    private final AppLovinSdk sdk;
    private final AppLovinAdSize size;
    private final String zoneId;
    private AppLovinAdLoadListener loadListener;
    private AppLovinAdDisplayListener displayListener;
    private AppLovinAdClickListener clickListener;
    private AppLovinAd ad;
    private boolean displayed;

    public AppLovinAdView(AppLovinSdk sdk, AppLovinAdSize size, String zoneId, Context context) {
        super(context);
        this.sdk = sdk;
        this.size = size;
        this.zoneId = zoneId;
    }

    public void setAdLoadListener(AppLovinAdLoadListener listener) {
        loadListener = listener;
    }

    public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
        displayListener = listener;
    }

    public void setAdClickListener(AppLovinAdClickListener listener) {
        clickListener = listener;
    }

    public void loadNextAd() {
        sdk.getAdService().loadNextAdForZoneId(zoneId, new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd received) {
                ad = received;
                loadListener.adReceived(received);
            }

            @Override
            public void failedToReceiveAd(int errorCode) {
                loadListener.failedToReceiveAd(errorCode);
            }
        });
    }

    /** The loaded ad is shown once the view is on a window: its display is posted once. */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (ad == null || displayed) {
            return;
        }
        displayed = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (ad != null && displayListener != null) {
                    Log.i(TAG, "displayed: " + zoneId);
                    displayListener.adDisplayed(ad);
                }
            }
        });
    }

    /** A click on a loaded ad goes to the click listener set last. */
    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if (ad == null || clickListener == null) {
            return handled;
        }
        Log.i(TAG, "clicked: " + zoneId);
        clickListener.adClicked(ad);
        return true;
    }

    /** The ad is dropped: no display or click is reported after this. */
    public void destroy() {
        Log.i(TAG, "destroyed: " + zoneId);
        ad = null;
    }
}
