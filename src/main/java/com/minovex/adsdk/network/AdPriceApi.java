/*
 * Builds a Retrofit client for price requests the same way the config client is built. Its Builder
 * fills unset values from the app and device, attaches a logging interceptor and an
 * AdBaseParamInterceptor, and picks the test or release base URL from isDebug. Unlike the config
 * client, its Builder fields are private, it sends no user event and it has a single endpoint.
 * request creates a service from the shared Retrofit instance and returns the raw response body as
 * a String Observable.
 */
package com.minovex.adsdk.network;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.minovex.adsdk.ConfigLog;
import com.minovex.adsdk.ConfigUtils;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class AdPriceApi {
    private Retrofit retrofit;

    private String country;

    private String mediaSource;

    private int liveDay;

    private int platformVersion;


    private AdPriceApi(Retrofit retrofit, String country, String mediaSource,
                       int liveDay, int platformVersion) {
        this.retrofit = retrofit;
        this.country = country;
        this.mediaSource = mediaSource;
        this.liveDay = liveDay;
        this.platformVersion = platformVersion;
    }

    /**
     * A proxy is created per call.
     */
    public Observable<String> request(String configVersion, String configName) {
        IADPriceService priceService = retrofit.create(IADPriceService.class);
        return priceService.getPrice(configVersion, configName);
    }

    /**
     * Same fallbacks as the config builder. build writes the resolved values back into these
     * private fields, so a second build on the same Builder reuses them.
     */
    public static class Builder {

        private Context context;
        private String packageName;
        private String versionName;
        private String versionCode;
        private String country;
        private String language;
        private String groupId;
        private boolean isDebug;
        private long timeOut;
        private String baseUrl;
        /**
         * Starts as an empty string because the interceptor always sends it as a header value, and
         * OkHttp rejects null there.
         */
        private String productionid = "";
        private String baseDebugUrl;
        private String mediaSource;
        private int platformVersion;
        private int liveDay;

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

        public Builder setProductionid(String productionid) {
            this.productionid = productionid;
            return this;
        }

        /**
         * setDebug and isDebug set the same flag, and whichever is called last wins.
         */
        public Builder setDebug(boolean isDebug) {
            this.isDebug = isDebug;
            return this;
        }

        /**
         * The name is URL-encoded as UTF-8 when set. com.a.b stays com.a.b because letters, digits
         * and dots are kept, while a space would become +. The argument must be non-null since
         * getBytes is called on it. Only names passed here are encoded; the fallback in build is
         * used as returned.
         */
        public Builder setPackageName(String packageName) {
            this.packageName = packageName;
            try {
                // getBytes uses the platform charset, which is UTF-8 on Android, so decoding as
                // utf-8 gives back the same string before it is encoded.
                this.packageName = URLEncoder.encode(new String(packageName.getBytes(), "utf-8"), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return this;
        }

        public Builder setVersionName(String versionName) {
            this.versionName = versionName;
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

        public AdPriceApi build() {

            // A static flag, so each build overwrites it for all ConfigLog users.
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
            // write.
            if (timeOut == 0) {
                timeOut = 10;
            }

            if (platformVersion <= 0) {
                platformVersion = Build.VERSION.SDK_INT;
            }

            // Runs on every build, and before the liveDay fallback that also goes through
            // ConfigUtils.
            ConfigUtils.initInstallTime(context);

            if (liveDay <= 0) {
                liveDay = ConfigUtils.getLiveDay(context);
            }

            // After these two fallbacks mediaSource is never empty, so the interceptor always adds
            // media_source to GET requests.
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
            // The logging interceptor is added first, so it sees each request before the common
            // headers and query parameters are added.
            builder.retryOnConnectionFailure(true)
                    .connectTimeout(timeOut, TimeUnit.SECONDS)
                    .readTimeout(timeOut, TimeUnit.SECONDS)
                    .writeTimeout(timeOut, TimeUnit.SECONDS)
                    .addInterceptor(loggingInterceptor)
                    .addInterceptor(baseParamInterceptor);


            // The test base URL is used when isDebug is set. Calls are subscribed on the io
            // scheduler, and bodies arrive as Strings.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(isDebug ? baseDebugUrl : baseUrl)
                    .client(builder.build())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .build();

            return new AdPriceApi(retrofit, country, mediaSource, liveDay, platformVersion);
        }

    }

}
