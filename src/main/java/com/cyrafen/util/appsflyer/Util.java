/*
 * Wraps AppsFlyer setup, event tracking and purchase validation, and forwards SDK callbacks to a
 * single static listener. init stores the listener and applies the debug, customer-id and
 * device-id settings. It then initializes the SDK with the conversion listener, registers the
 * validator listener, starts tracking and records a launch. The listener and the cached uid are
 * shared statics, so a later init replaces the listener that all forwarders read.
 */
package com.cyrafen.util.appsflyer;

import android.app.Application;
import android.content.Context;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerInAppPurchaseValidatorListener;
import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Util {

    public static void init(Context context, final String devKey, AppsflyerCallbackListener listener, boolean isDebug, boolean enableCustomerUserId, boolean enableImeiIds) {
        Util.listener = listener;
        // Everything below uses the application context; startTracking casts it to Application.
        Context applicationContext = context.getApplicationContext();
        AppsFlyerLib.getInstance().setDebugLog(isDebug);
        if (enableCustomerUserId)
            AppsFlyerLib.getInstance().setCustomerUserId(getUID(applicationContext));
        AppsFlyerLib.getInstance().setCollectIMEI(enableImeiIds);
        AppsFlyerLib.getInstance().setCollectAndroidID(enableImeiIds);
        AppsFlyerLib.getInstance().init(devKey, getConversionListener(), applicationContext);
        setInAppPurchaseValidatorListener(applicationContext);
        AppsFlyerLib.getInstance().startTracking((Application) applicationContext);
        AppsFlyerLib.getInstance().trackAppLaunch(applicationContext, devKey);

    }

    private static AppsFlyerConversionListener getConversionListener() {
        return new AppsFlyerConversionListener() {
            /* Forwards the attribution data as JSON */
            @Override
            public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
                // With no listener, conversion data is dropped.
                if (Util.listener != null) {
                    // The map becomes a JSON object string, e.g. {status=ok} becomes
                    // {"status":"ok"}.
                    JSONObject json = new JSONObject(conversionData);
                    Util.listener.onInstallConversionDataLoaded(json.toString());
                }
            }

            // A failure message is forwarded unchanged when a listener is set.
            public void onInstallConversionFailure(String errorMessage) {
                if (Util.listener != null)
                    Util.listener.onInstallConversionFailure(errorMessage);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> conversionData) {
                // App-open attribution data is converted to a JSON string the same way as install
                // data.
                if (Util.listener != null) {
                    JSONObject json = new JSONObject(conversionData);
                    Util.listener.onAppOpenAttribution(json.toString());
                }
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                // An attribution failure message is passed straight through when a listener is
                // set.
                if (Util.listener != null)
                    Util.listener.onAttributionFailure(errorMessage);
            }
        };
    }

    private static void setInAppPurchaseValidatorListener(Context applicationContext) {
        // Results of validateAndTrackIAP arrive here and are forwarded as success or failure.
        AppsFlyerLib.getInstance().registerValidatorListener(applicationContext, new AppsFlyerInAppPurchaseValidatorListener() {
            public void onValidateInApp() {
                if (Util.listener != null)
                    Util.listener.onValidateInApp();
            }

            public void onValidateInAppFailure(String error) {
                if (Util.listener != null)
                    Util.listener.onValidateInAppFailure(error);
            }
        });
    }

    public static void logEvent(Context applicationContext, String eventName, HashMap<String, Object> eventValues) {
        AppsFlyerLib.getInstance().trackEvent(applicationContext, eventName, eventValues);
    }

    public static String getUID(Context applicationContext) {
        // The value is cached after the first non-empty answer; while the SDK returns null or
        // empty, each call asks again.
        if (uid == null || uid.isEmpty())
            uid = AppsFlyerLib.getInstance().getAppsFlyerUID(applicationContext);
        return uid;
    }

    /**
     * Returns nothing; the outcome comes back through the validator listener registered in init.
     */
    public static void validateAndTrackIAP(Context context, String base64EncodedPublicKey, String signature, String purchaseDate, String value, String productId, HashMap<String, String> additionalParams) {
        AppsFlyerLib.getInstance().validateAndTrackInAppPurchase(context, base64EncodedPublicKey, signature, purchaseDate, value, productId, additionalParams);
    }

    /**
     * Starts empty so that the first getUID call queries the SDK.
     */
    private static String uid = "";
    private static AppsflyerCallbackListener listener;
}
