package com.minovex.adsdk.common;

import com.minovex.adsdk.common.util.AdError;

/**
 * The app's listener for one placement. Each call names the platform of the ad unit concerned.
 */
public interface IADListener {
    void onError(String platform, AdError error);

    void onADLoaded(String platform);

    void onADGroupLoaded(String platform);

    void onADShow(String platform);

    void onADClick(String platform);

    void onADClose(String platform);

    void onRewardedVideoCompleted(String platform);

    default void onADTimeOut(String platform) {
    }
}
