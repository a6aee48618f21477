/*
 * Checks whether the device has a connected active network. It returns true whenever it cannot
 * actually perform that check.
 */
package com.minovex.adsdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.minovex.adsdk.common.util.LogUtil;

public class NetworkUtil {
    // Reports connected when the state permission is missing or the check fails.
    public static boolean isNetWorkConnected(Context ctx) {
        // Starting at true is what makes the skipped-permission branch and the exception path both
        // report connected.
        boolean connected = true;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) (ctx.getSystemService(Context.CONNECTIVITY_SERVICE));
            // The network info query runs only when the ACCESS_NETWORK_STATE permission is
            // granted. Otherwise the result stays at its default of true.
            if (ctx.getPackageManager().checkPermission("android.permission.ACCESS_NETWORK_STATE", ctx.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                if (networkInfo != null && networkInfo.isConnected()) {
                    connected = true;
                } else {
                    connected = false;
                }
            }
        } catch (Exception e) {
            // A null context also ends up here through a NullPointerException, so the method still
            // returns true.
            LogUtil.e("NetworkUtil", "get network state error");
        }
        return connected;
    }
}
