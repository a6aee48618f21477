// Stand-in for the AppsFlyer SDK, not the SDK: keeps its settings and listeners, reports every install as organic, and logs events.
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyerLib";
    /** The preferences where the install's attribution is kept as JSON under "attributionId", and the UID under "uid". */
    private static final String PREFS = "appsflyer-data";
    private static AppsFlyerLib instance;

    private boolean debugLog;
    private String customerUserId;
    private boolean collectIMEI;
    private boolean collectAndroidID;
    private AppsFlyerConversionListener conversionListener;
    private AppsFlyerInAppPurchaseValidatorListener validatorListener;

    public static synchronized AppsFlyerLib getInstance() {
        if (instance == null)
            instance = new AppsFlyerLib();
        return instance;
    }

    public void setDebugLog(boolean debugLog) {
        this.debugLog = debugLog;
    }

    public void setCustomerUserId(String customerUserId) {
        this.customerUserId = customerUserId;
    }

    public void setCollectIMEI(boolean collectIMEI) {
        this.collectIMEI = collectIMEI;
    }

    public void setCollectAndroidID(boolean collectAndroidID) {
        this.collectAndroidID = collectAndroidID;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener conversionListener, Context context) {
        // Nothing is sent anywhere, unlike the real SDK; the listener is only kept for the
        // conversion reports of startTracking and trackAppLaunch.
        this.conversionListener = conversionListener;
        Log.i(TAG, "init " + devKey + " debugLog=" + debugLog + " customerUserId=" + customerUserId
                + " collectIMEI=" + collectIMEI + " collectAndroidID=" + collectAndroidID);
        return this;
    }

    public void registerValidatorListener(Context context, AppsFlyerInAppPurchaseValidatorListener validatorListener) {
        this.validatorListener = validatorListener;
    }

    public void startTracking(Application application) {
        reportConversion(application);
    }

    public void trackAppLaunch(Context context, String devKey) {
        reportConversion(context);
    }

    /**
     * Only logs the event, while the real SDK sends it to AppsFlyer's servers.
     */
    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.i(TAG, "trackEvent " + eventName + " " + eventValues);
    }

    public String getAppsFlyerUID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String uid = prefs.getString("uid", null);
        if (uid == null) {
            uid = UUID.randomUUID().toString();
            prefs.edit().putString("uid", uid).apply();
        }
        return uid;
    }

    /** No validation server here: the validator is told on the main looper that the purchase was not validated. */
    public void validateAndTrackInAppPurchase(Context context, String publicKey, String signature, String purchaseDate,
                                              String value, String productId, Map<String, String> additionalParams) {
        Log.i(TAG, "validateAndTrackInAppPurchase " + productId + " " + value + " " + additionalParams);
        final AppsFlyerInAppPurchaseValidatorListener listener = validatorListener;
        if (listener == null)
            return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onValidateInAppFailure("no validation server: purchase of " + productId + " not validated");
            }
        });
    }

    /** Every install is organic; the first launch is the one that finds no stored attribution, which it then stores. */
    private void reportConversion(Context context) {
        // The real SDK takes this data from AppsFlyer's servers and may report non-organic
        // installs; here it is built locally.
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        boolean firstLaunch = !prefs.contains("attributionId");
        final Map<String, String> data = new HashMap<String, String>();
        data.put("af_status", "Organic");
        if (firstLaunch)
            prefs.edit().putString("attributionId", new JSONObject(data).toString()).apply();
        data.put("is_first_launch", String.valueOf(firstLaunch));
        final AppsFlyerConversionListener listener = conversionListener;
        if (listener == null)
            return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInstallConversionDataLoaded(data);
            }
        });
    }
}
