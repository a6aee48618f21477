/*
 * Adds a fixed set of app and device values to every outgoing request as headers, and to GET
 * requests also as query parameters. The API builders pass these values in at construction, and
 * afterwards only productionid can change, through setProductionid. intercept builds a modified
 * copy of the request and passes that copy down the chain, so the original Request is left as it
 * was.
 */
package com.minovex.adsdk.network;

import android.content.Context;
import android.text.TextUtils;

import com.minovex.adsdk.ConfigLog;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.Version;

/**
 * @Description: 给请求添加公共参数的拦截器
 */
public class AdBaseParamInterceptor implements Interceptor {

    private String packageName;
    private String versionName;
    private String versionCode;
    private String country;
    private String language;
    private String abTestGroupId;
    private static final String METHOD_GET = "GET";
    private static final String APP_ALIAS = "app-alias";
    // 包名
    private static final String PARAMS_KEY_PACKAGE = "package";
    // APP
    private static final String PARAMS_KEY_APP = "app";
    // 版本名
    private static final String PARAMS_KEY_VERSION_NAME = "version";
    // 版本号
    private static final String PARAMS_KEY_VERSION_NUM = "versionNum";
    // 国家
    private static final String PARAMS_KEY_COUNTRY = "country";
    // 系统语言
    private static final String PARAMS_KEY_LANGUAGE = "language";
    // UA
    private static final String PARAMS_KEY_USER_AGENT = "User-Agent";
    // adsdk api版本
    private static final String PARAMS_KEY_API_VERSION = "apiVersion";
    private static final String PARAMS_KEY_PLATFORM = "platform";
    private static final String API_VERSION = "1";
    private static final String PARAMS_KEY_PRODUCTIONID = "productionId";
    /**
     * Defaults to empty rather than null because it is always sent as a header, and OkHttp's
     * addHeader rejects a null value.
     */
    private String productionid = "";
    private String mediaSource;
    private int liveDay;
    private int platformVersion;
    private Context mConText;

    private static final String PARAMS_KEY_APP_VERSOIN = "appVersion";
    private static final String PARAMS_KEY_AB_TEST_GROUP = "abTestGroupId";

    public AdBaseParamInterceptor(Context conText, String packageName, String versionName, String versionCode,
                                  String country, String language, String groupId,
                                  String mediaSource, int liveDay, int platformVersion) {
        this.mConText = conText;
        this.packageName = packageName;
        this.versionName = versionName;
        this.versionCode = versionCode;
        this.country = country;
        this.language = language;
        this.abTestGroupId = groupId;
        this.mediaSource = mediaSource;
        this.liveDay = liveDay;
        this.platformVersion = platformVersion;
    }

    public void setProductionid(String productionid) {
        this.productionid = productionid;
    }

    /**
     * Prefers the given Context's package name over the one passed in. The "package" value can
     * therefore differ from the "app" value when a builder was given a custom package name.
     */
    private String getPackage() {
        if (mConText != null) {
            return mConText.getPackageName();
        }
        return packageName;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder requestBuilder = request.newBuilder();

        // addHeader appends rather than replaces, so a header the request already carries, such as
        // User-Agent, is sent twice. Every value here must be non-null. The User-Agent is OkHttp's
        // own agent string followed by app and version, e.g. package com.a.b and version 1.2 give
        // "<OkHttp agent> com.a.b/1.2".
        requestBuilder.addHeader(PARAMS_KEY_USER_AGENT, Version.userAgent() + " " + packageName + "/" + versionName)
                .addHeader(PARAMS_KEY_APP, packageName)
                .addHeader(PARAMS_KEY_PACKAGE, getPackage())
                .addHeader(PARAMS_KEY_VERSION_NAME, versionName)
                .addHeader(PARAMS_KEY_VERSION_NUM, versionCode)
                .addHeader(PARAMS_KEY_COUNTRY, country)
                .addHeader(PARAMS_KEY_LANGUAGE, language)
                .addHeader(PARAMS_KEY_API_VERSION, API_VERSION)
                .addHeader(PARAMS_KEY_PRODUCTIONID, productionid)
                .addHeader(PARAMS_KEY_PLATFORM, "Android");
        // Only GET requests get query parameters; other methods keep their URL and carry these
        // values in headers only. appVersion repeats versionName, and a null groupId adds
        // abTestGroupId with no value.
        if (METHOD_GET.equals(request.method())) {
            // 获取当前的HttpUrl
            HttpUrl httpUrl = request.url();
            // 创建urlBuilder
            HttpUrl.Builder urlBuilder = httpUrl.newBuilder();
            // 在指定的url拼接参数
            urlBuilder.addQueryParameter(PARAMS_KEY_APP, packageName)
                    .addQueryParameter(PARAMS_KEY_PACKAGE, getPackage())
                    .addQueryParameter(PARAMS_KEY_VERSION_NAME, versionName)
                    .addQueryParameter(PARAMS_KEY_VERSION_NUM, versionCode)
                    .addQueryParameter(PARAMS_KEY_API_VERSION, API_VERSION)
                    .addQueryParameter(PARAMS_KEY_COUNTRY, country)
                    .addQueryParameter(PARAMS_KEY_LANGUAGE, language)
                    .addQueryParameter(PARAMS_KEY_PRODUCTIONID, productionid)
                    .addQueryParameter(PARAMS_KEY_APP_VERSOIN, versionName)
                    .addQueryParameter(PARAMS_KEY_AB_TEST_GROUP, abTestGroupId)
                    .addQueryParameter(PARAMS_KEY_PLATFORM, "Android");
            // The last three parameters are added only when set. liveDay 7 adds interval=7, while
            // 0 or less adds nothing, and platform_version follows the same rule.
            if (!TextUtils.isEmpty(mediaSource)) {
                urlBuilder.addQueryParameter("media_source", mediaSource);
            }
            if (liveDay > 0) {
                urlBuilder.addQueryParameter("interval", liveDay + "");
            }
            if (platformVersion > 0) {
                urlBuilder.addQueryParameter("platform_version", platformVersion + "");
            }

            //新建的请求
            requestBuilder.url(urlBuilder.build());

            // Builds the URL a second time only for the log line; it equals the URL set on the
            // request above.
            ConfigLog.log("requesting url = " + urlBuilder.build().toString());
        }

        return chain.proceed(requestBuilder.build());
    }

}
