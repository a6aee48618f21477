// Stand-in for the Facebook Audience Network SDK, not the SDK: keeps the test devices and the debugger switch, without acting on them.
package com.facebook.ads;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class AdSettings {
    private static final String TAG = "AdSettings";
    private static final List<String> testDevices = new ArrayList<>();
    private static boolean sdkDebugger;

    private AdSettings() {
    }

    public static void addTestDevice(String deviceIdHash) {
        Log.i(TAG, "addTestDevice " + deviceIdHash);
        testDevices.add(deviceIdHash);
    }

    public static void turnOnSDKDebugger(Context context) {
        Log.i(TAG, "turnOnSDKDebugger");
        sdkDebugger = true;
    }
}
