// Stand-in for the Unity Ads SDK, not the SDK: initializes when online; then every placement is ready until shown.
package com.unity3d.ads;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class UnityAds {
    private static final String TAG = "UnityAds";

    private static boolean debugMode;
    private static boolean testMode;
    private static boolean initialized;
    private static IUnityAdsListener listener;
    private static final Set<String> shown = new HashSet<>();
    /** Placements the app asked about: the ones start-up reports ready, as the SDK does for its placements. */
    private static final Set<String> asked = new HashSet<>();

    public enum FinishState { ERROR, SKIPPED, COMPLETED }

    public enum UnityAdsError { NOT_INITIALIZED, INITIALIZE_FAILED }

    public enum PlacementState { READY, NOT_AVAILABLE, DISABLED, NO_FILL }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    /**
     * Answers on the main looper: initialized with a network, then onUnityAdsReady for each placement
     * asked about so far and not shown; else onUnityAdsError(INITIALIZE_FAILED).
     */
    public static void initialize(final Activity activity, final String gameId,
                                  final IUnityAdsListener unityListener, boolean test) {
        listener = unityListener;
        testMode = test;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ConnectivityManager cm =
                        (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = cm.getActiveNetworkInfo();
                if (info != null && info.isConnected()) {
                    Log.i(TAG, "initialized: " + gameId);
                    initialized = true;
                    for (String placementId : new HashSet<>(asked)) {
                        if (!shown.contains(placementId)) {
                            unityListener.onUnityAdsReady(placementId);
                        }
                    }
                } else {
                    Log.w(TAG, "initialize failed, no network: " + gameId);
                    unityListener.onUnityAdsError(UnityAdsError.INITIALIZE_FAILED, "no network");
                }
            }
        });
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static boolean isReady(String placementId) {
        asked.add(placementId);
        return initialized && !shown.contains(placementId);
    }

    public static PlacementState getPlacementState(String placementId) {
        return isReady(placementId) ? PlacementState.READY : PlacementState.NOT_AVAILABLE;
    }

    /** Shows a ready placement watched to the end: start, then finish COMPLETED, on the main looper. */
    public static void show(Activity activity, final String placementId) {
        if (!isReady(placementId)) {
            Log.w(TAG, "not ready: " + placementId);
            return;
        }
        shown.add(placementId);
        final IUnityAdsListener showListener = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "shown to the end: " + placementId);
                showListener.onUnityAdsStart(placementId);
                showListener.onUnityAdsFinish(placementId, FinishState.COMPLETED);
            }
        });
    }
}
