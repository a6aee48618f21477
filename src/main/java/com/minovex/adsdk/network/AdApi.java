/*
 * Builds a Retrofit client that fetches remote config as plain strings, then issues one of two
 * config calls on it. Builder.build fills each unset value from the app or device, puts a logging
 * interceptor and an AdBaseParamInterceptor into one OkHttp client, and uses isDebug to pick the
 * test or release base URL. On each request AdApi reports the resolved user values through an
 * optional listener, then calls the V3 or V2 endpoint. The Builder it keeps is the same object
 * that built it, so that Builder's public fields hold the resolved values.
 */
package com.minovex.adsdk.network;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.minovex.adsdk.ConfigLog;
import com.minovex.adsdk.ConfigUtils;
import com.minovex.adsdk.config.ISendConfigEventListener;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class AdApi {

    private Retrofit retrofit;

    private boolean useCmsTest;

    private String country;

    private String mediaSource;

    private int liveDay;

    private int platformVersion;

    /**
     * The Builder that produced this instance. build writes its fallbacks into that Builder's own
     * fields, so the resolved package name, version, country and so on can be read here.
     */
    public Builder builder;
    private boolean isUseV3 = false;

    private AdApi(Retrofit retrofit, boolean useCmsTest, String country,
                   String mediaSource, int liveDay, int platformVersion, Builder builder, boolean isUseV3) {
        this.retrofit = retrofit;
        this.useCmsTest = useCmsTest;
        this.country = country;
        this.mediaSource = mediaSource;
        this.liveDay = liveDay;
        this.platformVersion = platformVersion;
        this.builder = builder;
        this.isUseV3 = isUseV3;
    }

    /**
     * Creates a new service proxy from the shared Retrofit instance on every call, so all calls
     * share one OkHttpClient, base URL and interceptor chain. The user_info event is sent
     * synchronously, before the Observable is returned, so it fires even if nothing subscribes.
     * Ints are sent as strings, e.g. liveDay 3 becomes "3".
     */
    public Observable<String> request(String configVersion, String configName, ISendConfigEventListener listener) {
        IADService adService = retrofit.create(IADService.class);
        if (null != listener) {
            Bundle bundle = new Bundle();
            bundle.putString("user_nation", country);
            bundle.putString("user_live_days", liveDay + "");
            bundle.putString("user_channel", mediaSource);
            bundle.putString("user_sys_version", platformVersion + "");
            listener.sendEvent("user_info", bundle);
        }
        ConfigLog.log("configName = " + configName + "  configVersion = " + configVersion);
        // Only the endpoint differs. Both calls take the same version and name and emit the raw
        // response body as a String through the scalars converter.
        if (isUseV3) {
            return adService.getConfigV3(configVersion, configName);
        }
        return adService.getConfigV2(configVersion, configName);
    }

    /**
     * Collects optional settings. Anything left unset is filled in by build, and setters return
     * the same Builder so they can be chained in any order.
     */
    public static class Builder {

        private Context context;
        public String packageName;
        public String versionName;
        public String versionCode;
        public String country;
        public String language;
        public String groupId;
        public boolean isDebug;
        public long timeOut;
        public String baseUrl;
        /**
         * Starts as an empty string rather than null because the interceptor always sends it as a
         * header value.
         */
        public String productionid = "";
        public String baseDebugUrl;
        private boolean useCmsTest;
        public String mediaSource;
        public int platformVersion;
        public int liveDay;
        private boolean isUseV3;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setBaseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        public Builder setBaseDebugUrl(String baseDebugUrl) {
            this.baseDebugUrl = baseDebugUrl;
            return this;
        }

        public Builder setPackageName(String packageName) {
            this.packageName = packageName;
            return this;
        }

        public Builder setVersionName(String versionName) {
            this.versionName = versionName;
            return this;
        }

        /**
         * 是否使用v3版本，默认是v2版本
         */
        public Builder isUseV3(boolean v3) {
            this.isUseV3 = v3;
            return this;
        }

        public Builder setVersionCode(String versionCode) {
            this.versionCode = versionCode;
            return this;
        }

        public Builder setCuntry(String country) {
            this.country = country;
            return this;
        }

        public Builder setProductionid(String productionid) {
            this.productionid = productionid;
            return this;
        }

        public Builder setLanguage(String language) {
            this.language = language;
            return this;
        }

        // 设置超时时间（秒）
        public Builder setTimeOut(long timeOut) {
            this.timeOut = timeOut;
            return this;
        }

        public Builder isDebug(boolean isDebug) {
            this.isDebug = isDebug;
            return this;
        }

        public Builder setGroupId(String groupId) {
            this.groupId = groupId;
            return this;
        }

        public Builder setUseCmsTest(boolean useCmsTest) {
            this.useCmsTest = useCmsTest;
            return this;
        }

        public Builder setMediaSource(String mediaSource) {
            this.mediaSource = mediaSource;
            return this;
        }

        public Builder setPlatformVersion(int platformVersion) {
            this.platformVersion = platformVersion;
            return this;
        }

        public Builder setLiveDay(int liveDay) {
            this.liveDay = liveDay;
            return this;
        }

        /**
         * Fallbacks must be resolved before the interceptor is created, because it copies the
         * values when it is constructed. Changing Builder fields after build does not affect the
         * returned client. A second build reuses the written-back values instead of reading the
         * device again.
         */
        public AdApi build() {

            // ConfigLog.isDebug is a static flag, so each build overwrites it for all ConfigLog
            // users, and the most recent build decides its value.
            ConfigLog.isDebug = isDebug;

            if (TextUtils.isEmpty(packageName)) {
                packageName = NetworkUtils.getAppPackageName(context);
            }
            if (TextUtils.isEmpty(versionName)) {
                versionName = NetworkUtils.getAppVersionName(context);
            }
            if (TextUtils.isEmpty(versionCode)) {
                versionCode = NetworkUtils.getAppVersionCode(context);
            }
            if (TextUtils.isEmpty(country)) {
                country = NetworkUtils.getSimCountry(context);
            }
            if (TextUtils.isEmpty(language)) {
                language = NetworkUtils.getLanguage();
            }

            if (TextUtils.isEmpty(baseUrl)) {
                baseUrl = "https://config.example/";
            }

            if (TextUtils.isEmpty(baseDebugUrl)) {
                baseDebugUrl = "https://config-test.example/";
            }

            // Only exactly 0 counts as unset and gives 10 seconds each for connect, read and
            // write. A negative value is passed to OkHttp as it is.
            if (timeOut == 0) {
                timeOut = 10;
            }

            // Zero or negative counts as unset and is replaced by the running device's API level,
            // e.g. 33 on Android 13.
            if (platformVersion <= 0) {
                platformVersion = Build.VERSION.SDK_INT;
            }

            // Runs on every build, and before the liveDay fallback that also goes through
            // ConfigUtils.
            ConfigUtils.initInstallTime(context);

            if (liveDay <= 0) {
                liveDay = ConfigUtils.getLiveDay(context);
            }

            // Falls back in two steps: first to ConfigUtils.getAFMediaSource, then to the literal
            // "unknown". mediaSource is therefore never empty after build, so the interceptor
            // always adds media_source to GET requests.
            if (TextUtils.isEmpty(mediaSource)) {
                mediaSource = ConfigUtils.getAFMediaSource(context);
                if (TextUtils.isEmpty(mediaSource)) {
                    mediaSource = "unknown";
                }
            }

            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> {
            });
            if (isDebug) {
                loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            } else {
                loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
            }

            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            AdBaseParamInterceptor baseParamInterceptor = new AdBaseParamInterceptor(context,
                    packageName,
                    versionName, versionCode, country, language, groupId,
                    mediaSource, liveDay, platformVersion);
            baseParamInterceptor.setProductionid(productionid);
            // Application interceptors run in the order added. The logging interceptor therefore
            // sees each request before AdBaseParamInterceptor adds its headers and query
            // parameters.
            builder.retryOnConnectionFailure(true)
                    .connectTimeout(timeOut, TimeUnit.SECONDS)
                    .readTimeout(timeOut, TimeUnit.SECONDS)
                    .writeTimeout(timeOut, TimeUnit.SECONDS)
                    .addInterceptor(loggingInterceptor)
                    .addInterceptor(baseParamInterceptor);


            // Calls from the generated service are subscribed on the RxJava io scheduler, and
            // bodies arrive as Strings.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(isDebug ? baseDebugUrl : baseUrl)
                    .client(builder.build())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .build();

            return new AdApi(retrofit, useCmsTest, country, mediaSource, liveDay, platformVersion, this, isUseV3);
        }

    }

}
