// Stand-in for the AppLovin SDK, not the SDK: shows an interstitial watched to the end (displayed, then hidden).
package com.applovin.adview;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;

public class AppLovinInterstitialAdDialog {
    private static final String TAG = "AppLovinInterstitial";

    private AppLovinAdDisplayListener displayListener;
    private AppLovinAdClickListener clickListener;

    public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
        displayListener = listener;
    }

    public void setAdClickListener(AppLovinAdClickListener listener) {
        clickListener = listener;
    }

    /**
     * Unlike the SDK, nothing is shown; displayed and hidden follow at once and clicks never come.
     */
    public void showAndRender(final AppLovinAd ad) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "shown to the end");
                displayListener.adDisplayed(ad);
                displayListener.adHidden(ad);
            }
        });
    }
}
