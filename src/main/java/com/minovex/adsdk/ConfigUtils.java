/*
 * Keeps the config version, config name and install time in the minovex_adconfig preferences and
 * derives the user's age in days from them. The version key also marks the user as new or not. So
 * initInstallTime stamps the current time only if it runs before setConfigVersion first stores a
 * version. After that, the user is treated as existing and the first-open time from the
 * measurement library's preference file is used instead. Attribution source and network state are
 * only read, never written.
 */
package com.minovex.adsdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import org.json.JSONObject;

/**
 * Reads and writes the SDK's own "minovex_adconfig" preferences, and reads the preference files of
 * Firebase and AppsFlyer.
 */
public class ConfigUtils {

    private static SharedPreferences getPreferences(Context context){
        return getPreferences(context, "minovex_adconfig");
    }

    private static SharedPreferences getPreferences(Context context, String name){
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static void setConfigVersion(Context context, String version){
        getPreferences(context).edit().putString("minovex_adconfig_version", version).apply();

    }
    /**
     * Defaults to "0" when no version has been stored.
     */
    public static String getConfigVersion(Context context){
        return getPreferences(context).getString("minovex_adconfig_version", "0");
    }


    public static void setConfigName(Context context, String name) {
        getPreferences(context).edit().putString("minovex_adconfig_name", name).apply();
    }

    public static String getConfigName(Context context) {
        return getPreferences(context).getString("minovex_adconfig_name", "");
    }

    /**
     * A user counts as new until any config version has been saved, whatever its value.
     */
    public static boolean isNewUser(Context context){
        return !getPreferences(context).contains("minovex_adconfig_version");
    }

    /**
     * 初始化安装时间记录
     */
    public static void initInstallTime(Context context) {
        if (getPreferences(context).contains("minovex_install_time_ms")) {//已经记录了安装时间
            return;
        }
        // 是新用户，新用户安装时记录安装时间
        if (isNewUser(context)) {
            getPreferences(context).edit().putLong("minovex_install_time_ms", System.currentTimeMillis()).apply();

        } else {
            // 老用户，本地没有保存过安装时间
            // 取firebase记录的第一次开启app的时间作为安装时间
            long firebaseFirstTime = getFirebaseFirstOpenTime(context);
            // When no first-open time can be read, nothing is stored and the next call tries
            // again.
            if (firebaseFirstTime > 0) {//取到了firebase记录的时间才保存
                getPreferences(context).edit().putLong("minovex_install_time_ms", firebaseFirstTime).apply();
            }

        }

    }

    /**
     * 获取新用户存活天数，1代表当天安装，以此类推
     */
    public static int getLiveDay(Context context) {
        // Returns -1 when there is no install time yet, or when the clock reads earlier than the
        // stored time.
        SharedPreferences sp = getPreferences(context);
        if (!sp.contains("minovex_install_time_ms")) {
            return -1;//没有记录安装时间，无法统计天数
        }
        long installTime = sp.getLong("minovex_install_time_ms", 0);
        long current = System.currentTimeMillis();

        long elapse = current - installTime;

        if(elapse < 0){
            return -1;
        }


        // Whole days since install, plus one. For example, 36 hours after install gives
        // 129,600,000 ms / 86,400,000 = 1, which becomes day 2.
        return (int) (elapse / (1000 * 60 * 60 * 24) + 1);//+1 是表示安装当天为1
    }

    /**
     * Returns -1 when the file has no first_open_time key.
     */
    private static long getFirebaseFirstOpenTime(Context context){
        SharedPreferences sp = getPreferences(context,"com.google.android.gms.measurement.prefs");
        if(sp==null){
            return -1;
        }

        if(!sp.contains("first_open_time")){
            return -1;
        }

        return sp.getLong("first_open_time",-1);
    }

    /**
     * 读取appsflyer的 data数据，拿取广告渠道id
     */
    public static String getAFMediaSource(Context context) {
        // Returns the media_source field of the stored attributionId JSON. It returns null when
        // the key is missing or empty, when the value is not valid JSON, or when media_source is
        // absent or empty.
        SharedPreferences sp = getPreferences(context,"appsflyer-data");
        if(sp==null){
            return null;
        }
        if(!sp.contains("attributionId")){
            return null;
        }

        String attributionId =  sp.getString("attributionId","");
        if(TextUtils.isEmpty(attributionId)){
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(attributionId);
            String mediaSource = jsonObject.optString("media_source");
            if(TextUtils.isEmpty(mediaSource)){
                return null;
            }
            return mediaSource;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 网络是否可用
     */
    public static boolean isNetworkAvailable(Context context) {
        // Uses the application context. Returns true only when an active network exists and
        // reports itself available.
        ConnectivityManager connManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connManager == null) {
            return false;
        }
        NetworkInfo info = connManager.getActiveNetworkInfo();
        return info != null && info.isAvailable();
    }
}
