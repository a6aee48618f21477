// Stand-in for the AppsFlyer SDK, not the SDK: told whether a purchase was validated.
package com.appsflyer;

public interface AppsFlyerInAppPurchaseValidatorListener {
    void onValidateInApp();

    void onValidateInAppFailure(String error);
}
