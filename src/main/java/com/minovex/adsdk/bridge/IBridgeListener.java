package com.minovex.adsdk.bridge;

import com.minovex.adsdk.common.util.AdError;

/**
 * What an engine caller hears about a placement through AdBridge.setADListener.
 */
public interface IBridgeListener {
    void onError(String placementId, AdError error);

    void onADLoaded(String placementId);

    void onADGroupLoaded(String placementId);

    void onADShow(String placementId);

    void onADClick(String placementId);

    void onADClose(String placementId);

    void onRewardedVideoCompleted(String placementId);
}
