// Stand-in for the Google Mobile Ads SDK, not the SDK: start-up, which only logs and always succeeds.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public final class MobileAds {
    private static final String TAG = "MobileAds";

    private MobileAds() {
    }

    public static void initialize(Context context, String appId) {
        Log.i(TAG, "initialize " + appId);
    }
}
