/*
 * Reads app and device details that the API builders use as defaults. Package name and version
 * come from PackageManager, language from the default Locale, and country from the SIM with a
 * Locale fallback. Package info is looked up once and cached in a static field shared by both
 * version getters.
 */
package com.minovex.adsdk.network;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

public class NetworkUtils {

    private static PackageInfo sPackageInfo;

    /**
     * If the lookup fails, the cache stays null and the next call tries again.
     */
    private static void initPackageInfo(Context context) {
        if (sPackageInfo == null) {
            try {
                sPackageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                sPackageInfo = null;
            }
        }
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * An empty SIM country, or any exception or error from the telephony service, falls through to
     * the default Locale's country.
     */
    public static String getSimCountry(Context context) {
        try {
            final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                String simCountry = tm.getSimCountryIso();
                if (!TextUtils.isEmpty(simCountry)) {
                    return simCountry;
                }
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
        }

        return Locale.getDefault().getCountry();
    }

    public static String getAppVersionCode(Context context) {
        initPackageInfo(context);
        // From Android P on, the long version code is used, which includes the major part; earlier
        // releases use the int versionCode. Either is returned as a decimal string.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return "" + sPackageInfo.getLongVersionCode();
        } else {
            return "" + sPackageInfo.versionCode;
        }
    }

    public static String getAppVersionName(Context context) {
        initPackageInfo(context);
        return sPackageInfo.versionName;
    }

    public static String getAppPackageName(Context context) {
        return context.getPackageName();
    }

}
