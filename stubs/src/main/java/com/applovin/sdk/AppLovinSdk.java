// Stand-in for the AppLovin SDK, not the SDK: starts up and loads ads, answering on the main looper.
package com.applovin.sdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class AppLovinSdk {
    private static final String TAG = "AppLovinSdk";
    /** AppLovin's code for a load without network. */
    private static final int NO_NETWORK = -103;

    private final String sdkKey;
    private final AppLovinSdkSettings settings;
    private final Context context;
    private final AdService adService = new AdService();

    private AppLovinSdk(String sdkKey, AppLovinSdkSettings settings, Context context) {
        this.sdkKey = sdkKey;
        this.settings = settings;
        this.context = context;
    }

    public static AppLovinSdk getInstance(String sdkKey, AppLovinSdkSettings settings, Context context) {
        return new AppLovinSdk(sdkKey, settings, context);
    }

    /** Start-up always succeeds; the listener hears it on the main looper. */
    public void initializeSdk(final SdkInitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "initialized: " + sdkKey);
                listener.onSdkInitialized(new AppLovinSdkConfiguration());
            }
        });
    }

    public AdService getAdService() {
        return adService;
    }

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    /** Loads every format: fills when a network is present, else fails with -103. */
    public class AdService {
        public void loadNextAdForZoneId(final String zoneId, final AppLovinAdLoadListener listener) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    ConnectivityManager cm =
                            (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo info = cm.getActiveNetworkInfo();
                    if (info != null && info.isConnected()) {
                        Log.i(TAG, "ad received: " + zoneId);
                        listener.adReceived(new AppLovinAd() { });
                    } else {
                        Log.w(TAG, "no network: " + zoneId);
                        listener.failedToReceiveAd(NO_NETWORK);
                    }
                }
            });
        }
    }
}
