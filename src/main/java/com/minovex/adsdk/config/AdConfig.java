/*
 * Loads an ad configuration as JSON text and hands it, on the Android main thread, to every
 * registered IConfigChangeListener, flagged as local or remote. Local text comes from the cached
 * copy of the last accepted remote config in the app's files directory, or else from the bundled
 * asset. Remote text comes from AdApi through RxJava; accepted data is written to that cache, and
 * its configVersion and configName are stored through ConfigUtils and sent with the next request.
 * The strategy bit mask chosen in Builder sets the order: with remote priority, the network is
 * tried first and local is used after a no-update reply or an error; otherwise local is loaded and
 * then remote. After request(), an onSuccess call starts a separate price request whose result
 * goes to setAdConfigPrice.
 */
package com.minovex.adsdk.config;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;

import com.minovex.adsdk.AdHelper;
import com.minovex.adsdk.ConfigLog;
import com.minovex.adsdk.ConfigUtils;
import com.minovex.adsdk.MinovexAd;
import com.minovex.adsdk.common.IInitListener;
import com.minovex.adsdk.common.util.AdError;
import com.minovex.adsdk.network.AdApi;
import com.minovex.adsdk.network.AdPriceApi;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.net.SocketTimeoutException;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeoutException;

import org.json.JSONObject;

import retrofit2.HttpException;

/**
 * Instances come only from Builder, because the constructor is private; one instance holds the
 * strategy, the force-local switch and the listener set for all loads.
 */
public class AdConfig implements IInitListener {

    private AdApi adApi;
    private AdPriceApi adPriceApi;
    private Context context;
    //remote config存储地址：getFilesDir() 下的 minovex_ad_config.json
    //asset 中地址 ：config.json
    private String localConfigPath;
    /**
     * A HashSet, so a listener added twice is registered once, and the order in which listeners
     * are notified does not follow the order they were added.
     */
    private Set<IConfigChangeListener> configChangeListeners = new HashSet<>();
    /**
     * Bit mask of Builder.FLAG_* values; Builder.build() puts FLAG_UPDATE_PRIORITY (2) here when
     * no strategy was chosen.
     */
    private int loadStrategy ;
    private ISendConfigEventListener sendConfigEventListener;
    /**
     * When true, requestRemoteConfig returns at once and local loads read only the asset, skipping
     * the cache file.
     */
    private boolean forceLocal = false;

    private AdConfig(Context context, AdApi adApi,AdPriceApi adPriceApi, String localConfigPath, int loadStrategy,ISendConfigEventListener sendConfigEventListener) {
        this.adApi = adApi;
        this.adPriceApi = adPriceApi;
        this.localConfigPath = localConfigPath;
        this.context = context;
        this.loadStrategy = loadStrategy;
        this.sendConfigEventListener = sendConfigEventListener;
    }

    public void addConfigChangeListener(IConfigChangeListener listener){
        if(listener == null) return;
        configChangeListeners.add(listener);
    }

    public void removeConfigChangeListener(IConfigChangeListener listener){
        if(listener == null) return;
        configChangeListeners.remove(listener);
    }

    /**
     * With remote priority and a network, only the remote request runs, unless the local config is
     * forced; remoteResult or remoteThrowable load the local config when needed. Without remote
     * priority, local listeners are notified first and may be notified again with the remote config.
     */
    public void request(){
        if(isRemotePriority()){
            if(ConfigUtils.isNetworkAvailable(context) && !forceLocal){
                requestRemoteConfig();
            }else{
                requestLocalConfig();
            }
        }else {
            //首先加载本地配置,触发通知并告知为本地配置
            requestLocalConfig();
            //联网请求
            requestRemoteConfig();
        }
        // Set on every call; it lets onSuccess start requestPrice, so the price request runs only
        // after init has reported success.
        AdHelper.initListener = this;
    }

    private void requestLocalConfig(){
        // Because of subscribeOn(Schedulers.io()), choosing and opening the file happen off the
        // main thread; one stream is emitted and the chain completes.
        Observable.create((ObservableOnSubscribe<InputStream>) emitter -> {
            File localCache = getRemoteCacheFile();
            emitter.onNext(getInputStream(localCache));
            emitter.onComplete();
        }).map(inputStream -> {
            // Reads in 1024-byte chunks until read returns -1 at end of stream; the finally block
            // closes the stream even when a read fails.
            byte[] bytes = new byte[1024];
            int readLength;
            // The bytes are decoded once at the end, so a character split across two chunks stays
            // whole.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                while ((readLength = inputStream.read(bytes)) > 0) {
                    out.write(bytes, 0, readLength);
                }
            } finally {
                inputStream.close();
            }
            // The bytes are decoded with the platform default charset.
            String config = out.toString();
            // Parsing here means a file that is not valid JSON throws, so the error handler prints
            // the trace and no listener is notified.
            JSONObject jsonObject = new JSONObject(config);
            // The version and name are stored from the file actually loaded, so the next remote
            // request reports what the device holds; for example a file with configVersion 7 and
            // configName "a" stores "7" and "a", and a file with neither field stores "0" and "".
            int configVersion = jsonObject.optInt("configVersion",0);
            ConfigUtils.setConfigVersion(context, configVersion + "");
            String configName = jsonObject.optString("configName","");
            ConfigUtils.setConfigName(context,configName + "");

            return config;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        .subscribe(config -> {
                    if(TextUtils.isEmpty(config)){
                        ConfigLog.log("error, config is null");
                    }else {
                        // true marks the text as local, so listeners can tell it apart from the
                        // remote text that may follow.
                        notifyListener(true, config);
                    }
                },
                Throwable::printStackTrace);


    }

    /**
     * Picks the source in this order: the asset when forceLocal is set, else the cache file if it
     * exists, else the asset at localConfigPath ("config.json" unless the builder set another
     * path).
     */
    private InputStream getInputStream(File localCache) throws IOException {
        if(forceLocal){
            return context.getResources().getAssets().open(localConfigPath);
        }
        if(localCache.exists()){
            return  new BufferedInputStream(new FileInputStream(localCache));
        }else {
            return context.getResources().getAssets().open(localConfigPath);
        }
    }

    /**
     * The same file that requestRemoteConfig overwrites with each accepted remote config.
     */
    private File getRemoteCacheFile() {
        return new File(context.getFilesDir() + "/minovex_ad_config.json");
    }


    private void requestRemoteConfig(){
        // No request, listener call or event happens here, so under forced local only the local
        // load in request() supplies a config.
        if(forceLocal){
            return;
        }

        // Sends the version and name last stored by either load path.
        String configVersion = ConfigUtils.getConfigVersion(context);
        String configName = ConfigUtils.getConfigName(context);
        ConfigLog.log("request configVersion:" + configVersion + " configName:" + configName);
        adApi.request(configVersion, configName, sendConfigEventListener)
                .map(
                        response->{
                                JSONObject responseObject = new JSONObject(response);
                                // Expects a body like
                                // {"status":{"code":0,"message":...},"data":{...}}; a non-zero
                                // code throws with the server message, and any exception thrown in
                                // map reaches remoteThrowable.
                                if(responseObject.has("status")){
                                    JSONObject statusObject = responseObject.optJSONObject("status");
                                    int code = statusObject.optInt("code",-1);
                                    if(code != 0){
                                        throw new RuntimeException(statusObject.optString("message"));
                                    }else {
                                        String config = responseObject.optString("data");
                                        ConfigLog.log("requestRemoteConfig() data = " + config);
                                        // optString gives "" for a missing key and "null" for a
                                        // JSON null; both become the "-1" marker, which
                                        // remoteResult treats as "no update".
                                        if (TextUtils.isEmpty(config) || "null".equals(config)) {
                                            ConfigLog.log("data is null, not need update config");
                                            return "-1";
                                        }else {
                                            // A data object with configVersion 0 or none at all is
                                            // also treated as no update, so the cache and stored
                                            // version stay as they were.
                                            int configVersionNew = responseObject.optJSONObject("data").optInt("configVersion",0);
                                            if(configVersionNew == 0){
                                                ConfigLog.log("version is 0, not need update config");
                                                return "-1";
                                            }
                                            File localCache = getRemoteCacheFile();
                                            // The cache is overwritten with the whole data object
                                            // text; the new version and name are stored only after
                                            // the write finishes, so a failed write leaves the old
                                            // ones and goes to remoteThrowable.
                                            BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(localCache));
                                            try {
                                                outputStream.write(config.getBytes());
                                                outputStream.flush();
                                            } finally {
                                                outputStream.close();
                                            }
                                            ConfigUtils.setConfigVersion(context, configVersionNew + "");

                                            String configNameNew = responseObject.optJSONObject("data").optString("configName","");
                                            ConfigUtils.setConfigName(context,configNameNew + "");
                                            return config;
                                        }
                                    }
                                }else{
                                    ConfigLog.log("error status is null");
                                    throw new RuntimeException("error status is null");
                                }
                        }
                )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        this::remoteResult,
                        this::remoteThrowable
                );
    }


    /**
     * Same status handling as requestRemoteConfig, but the data is neither cached nor
     * version-checked; "-1" again marks an empty reply.
     */
    private void requestPrice(){
        String configVersion = ConfigUtils.getConfigVersion(context);
        String configName = ConfigUtils.getConfigName(context);
        adPriceApi.request(configVersion, configName)
                .map(
                        response->{
                            // Logs whether map runs on the main thread; only the subscriber is
                            // moved there by observeOn.
                            ConfigLog.log("requestPrice map_operator main_thread = " + (Looper.getMainLooper() == Looper.myLooper()));
                            JSONObject responseObject = new JSONObject(response);
                            if(responseObject.has("status")){
                                JSONObject statusObject = responseObject.optJSONObject("status");
                                int code = statusObject.optInt("code",-1);
                                if(code != 0){
                                    throw new RuntimeException(statusObject.optString("message"));
                                }else {
                                    String config = responseObject.optString("data");
                                    ConfigLog.log("requestPrice() data = " + config);
                                    if (TextUtils.isEmpty(config) || "null".equals(config)) {
                                        ConfigLog.log("data is null, not need update config");
                                        return "-1";
                                    }else {
                                        return config;
                                    }
                                }
                            }else{
                                ConfigLog.log("error status is null");
                                throw new RuntimeException("error status is null");
                            }
                        }
                )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        this::priceResult,
                        this::priceThrowable
                );
    }

    /**
     * Both a "-1" reply here and any failure in priceThrowable pass an empty string, so
     * setAdConfigPrice never sees the marker itself.
     */
    private void priceResult(String price) {
        if("-1".equals(price)){
            ConfigLog.log("priceResult()  price  is null");
            MinovexAd.setAdConfigPrice("");
        }else {
            ConfigLog.log("priceResult() price = " + price);
            MinovexAd.setAdConfigPrice(price);
        }
    }

    private void priceThrowable(Throwable throwable) {
        throwable.printStackTrace();
        ConfigLog.log("priceThrowable() exception  = " + throwable.getMessage() + "  cause = " + throwable.getCause());
        MinovexAd.setAdConfigPrice("");
    }


    /**
     * Runs on the main thread; the map step returns either "-1" or non-empty data.
     */
    private void remoteResult(String remoteConfig) {
        if(TextUtils.isEmpty(remoteConfig)){
            ConfigLog.log("config is null");
        }else {
            if("-1".equals(remoteConfig)){
                //联网成功，但配置没有更新，则配置为空
                if(sendConfigEventListener != null){
                    Bundle bundle = new Bundle();
                    bundle.putString("no_update", "");
                    sendConfigEventListener.sendEvent("config_update_status", bundle);
                }
                // Under remote priority nothing has been loaded yet, so the local copy is loaded
                // now; otherwise request() already loaded it.
                if(isRemotePriority()){
                    requestLocalConfig();
                }

            }else {
                if(sendConfigEventListener != null){
                    Bundle bundle = new Bundle();
                    bundle.putString("success", "");
                    sendConfigEventListener.sendEvent("config_update_status", bundle);
                }
                // false marks the text as remote; listeners that first got local text get a second
                // call here.
                notifyListener(false, remoteConfig);
            }
        }
    }

    /**
     * The local fallback runs before the event check, so listeners still get a config when no
     * event listener is present.
     */
    private void remoteThrowable(Throwable throwable) {
        throwable.printStackTrace();
        if(isRemotePriority()){
            requestLocalConfig();
        }
        if(sendConfigEventListener == null) return;

        Bundle bundle = new Bundle();
        // TimeoutException and SocketTimeoutException are separate types, so each gets its own
        // reason string.
        if(throwable instanceof TimeoutException){
            bundle.putString("fail", "time_out");
        }else if(throwable instanceof SocketTimeoutException) {
            bundle.putString("fail", "socket_time_out");
        }else if(throwable instanceof HttpException) {
            //httpCode为400且message为no app时，表示bundleid没有配置产品
            if(((HttpException) throwable).response().code() == 400){
                // Reading errorBody() consumes the body. A body like
                // {"status":{"code":400,"message":"invalid data: no app"}} gives
                // "bundle_not_found", any other status gives its JSON text, and an unparsable body
                // or missing status falls to the catch and uses the exception message.
                try {
                    String errorStr =  ((HttpException) throwable).response().errorBody().string();
                    JSONObject errorObject = new JSONObject(errorStr);
                    JSONObject status =   errorObject.optJSONObject("status");
                    int errorCode = status.optInt("code");
                    String errorMsg =  status.optString("message");
                    if(errorCode == 400 && "invalid data: no app".equals(errorMsg)){
                        bundle.putString("fail", "bundle_not_found");
                    }else {
                        bundle.putString("fail", status.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    bundle.putString("fail", throwable.getMessage());
                }
            }else {
                bundle.putString("fail", throwable.getMessage());
            }
        }else {
            bundle.putString("fail", throwable.getMessage());
        }
        sendConfigEventListener.sendEvent("config_update_status", bundle);

    }

    /**
     * Called only on the main thread, from the local load subscriber and from remoteResult.
     */
    private void notifyListener(boolean isLocal, String config){
        for (IConfigChangeListener configChangeListener : configChangeListeners) {
            configChangeListener.change(isLocal, config);
        }
    }



    /**
     * Bit test; for example a strategy of 3 (remote plus update) counts as remote priority.
     */
    private boolean isRemotePriority(){
        return (loadStrategy & Builder.FLAG_REMOTE_PRIORITY) == Builder.FLAG_REMOTE_PRIORITY;
    }

    /**
     * Remote priority wins over the update flag: 3 gives false, 2 and 6 give true, 4 gives false.
     */
    public boolean isUpdatePriority(){
        if((loadStrategy & Builder.FLAG_REMOTE_PRIORITY) == Builder.FLAG_REMOTE_PRIORITY)return false;

        return (loadStrategy & Builder.FLAG_UPDATE_PRIORITY) == Builder.FLAG_UPDATE_PRIORITY;
    }

    public int getLoadStrategy(){
        return loadStrategy;
    }

    /**
     * 1, 3, 5 and 7 give "remote_first", 2 and 6 give "update_first", and 4 or 0 give
     * "load_first"; request() itself only separates remote priority from the rest.
     */
    public String getLoadStrategyDescribe(){
        if(isRemotePriority())return "remote_first";
        if((loadStrategy & Builder.FLAG_UPDATE_PRIORITY) == Builder.FLAG_UPDATE_PRIORITY)return "update_first";
        return "load_first";
    }

    @Override
    public void onSuccess() {
        // The price request needs the version and name stored by an earlier config load, because
        // it reads them from ConfigUtils.
        requestPrice();
    }

    @Override
    public void onError(AdError error) {
    }

    /**
     * Read when each request starts, so a change applies from the next request() call.
     */
    public void setForceLocal(boolean forceLocal) {
        this.forceLocal = forceLocal;
    }

    private void testCodes(JSONObject statusObject) {
    }

    /**
     * loadFlag starts at -1 to mean "not chosen"; build() then puts the default in its place.
     */
    public static class Builder{
        private String localConfigPath;
        private AdApi adApi;
        private AdPriceApi adPriceApi;
        /**
         * Each flag is a distinct bit, so the flags can be OR-ed together in setLoadStrategy.
         */
        public static final int FLAG_REMOTE_PRIORITY = 0x1;
        public static final int FLAG_UPDATE_PRIORITY = 0x2;
        public static final int FLAG_LOAD_PRIORITY = 0x4;
        private boolean isUpdatePriority = true;
        private boolean forceLocal = false;
        private Context context;
        private int loadFlag;


        private ISendConfigEventListener sendConfigEventListener;

        public Builder(Context context) {
            this.context = context;
            loadFlag = -1 ;
        }

        public Builder setLocalConfigPath(String localConfigPath) {
            this.localConfigPath = localConfigPath;
            return this;
        }

        /**
         * adPriceApi is built only here, from the fields of adApi.builder, so adApi must be
         * non-null and this call is what gives the config a price API.
         */
        public Builder setAdApi(AdApi adApi) {
            this.adApi = adApi;
            generatePriceApi(adApi);
            return this;
        }

        private void generatePriceApi(AdApi adApi) {
            adPriceApi =   new AdPriceApi.Builder(context)
                    .setBaseUrl(adApi.builder.baseUrl)
                    .setBaseDebugUrl(adApi.builder.baseDebugUrl)
                    .setCuntry(adApi.builder.country)
                    .setGroupId(adApi.builder.groupId)
                    .setLiveDay(adApi.builder.liveDay)
                    .setPackageName(adApi.builder.packageName)
                    .setLanguage(adApi.builder.language)
                    .setPlatformVersion(adApi.builder.platformVersion)
                    .setVersionName(adApi.builder.versionName)
                    .setVersionCode(adApi.builder.versionCode)
                    .setMediaSource(adApi.builder.mediaSource)
                    .setProductionid(adApi.builder.productionid)
                    .setDebug(adApi.builder.isDebug)
                    .setTimeOut(adApi.builder.timeOut)
                    .build();
        }

        @Deprecated
        public Builder isUpdatePriority(boolean updatePriority) {
            if (!updatePriority) {
                loadFlag = FLAG_LOAD_PRIORITY;
            }
            return this;
        }

        /**
         * Source retention only, so values passed to setLoadStrategy are not checked when the code
         * runs.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface Flag {}

        public Builder setLoadStrategy(@Flag int flag){
            this.loadFlag = flag;
            return this;
        }


        public Builder forceLocalAdConfig(){
            this.forceLocal = true;
            return this;
        }

        public Builder setSendConfigEventListener(ISendConfigEventListener configEventListener){
            this.sendConfigEventListener = configEventListener;
            return this;
        }

        /**
         * Defaults the path to "config.json" and the strategy to FLAG_UPDATE_PRIORITY, throws
         * NullPointerException when no event listener was set, and passes forceLocal through the
         * setter.
         */
        public AdConfig build(){
            if(TextUtils.isEmpty(localConfigPath)){
                localConfigPath = "config.json";
            }
            if(loadFlag == -1){
                loadFlag = FLAG_UPDATE_PRIORITY;
            }
            if(sendConfigEventListener == null){
                throw new NullPointerException("sendConfigEventListener must set, use setSendConfigEventListener(ISendConfigEventListener sendConfigEventListener)");
            }
            AdConfig adConfig = new AdConfig(context,adApi, adPriceApi, localConfigPath, loadFlag, sendConfigEventListener);
            adConfig.setForceLocal(forceLocal);

            return adConfig;
        }
    }
}
