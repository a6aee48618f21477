package com.cyrafen.util.appsflyer;

/**
 * What the app hears from AppsFlyer through Util. Attribution data arrives as JSON text.
 */
public interface AppsflyerCallbackListener {
    void onInstallConversionDataLoaded(String conversionData);

    void onInstallConversionFailure(String errorMessage);

    void onAppOpenAttribution(String attributionData);

    void onAttributionFailure(String errorMessage);

    void onValidateInApp();

    void onValidateInAppFailure(String error);
}
