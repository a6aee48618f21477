/*
 * Public static entry point of the ad SDK. Each method forwards its arguments to the shared
 * AdHelper instance and returns the helper's result unchanged. init is the only method that checks
 * its input. It also sets the release and online flags inherited from BaseMinovexAd before handing
 * the config to the helper. reset and setInstallTime call static AdHelper methods instead of going
 * through getInstance.
 */
package com.minovex.adsdk;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.minovex.adsdk.common.AdSize;
import com.minovex.adsdk.common.BannerSize;
import com.minovex.adsdk.common.BaseMinovexAd;
import com.minovex.adsdk.common.IADListener;
import com.minovex.adsdk.common.IEventListener;
import com.minovex.adsdk.common.IInitListener;
import com.minovex.adsdk.common.util.LogUtil;

public class MinovexAd extends BaseMinovexAd {

    /**
     * 初始化SDK
     *
     * @param context   context
     * @param rawConfig 配置文件内容
     * @param initListener 初始化完成的回调
     * @param eventListener 事件回调
     */
    public static void init(Application context, String rawConfig, boolean isDebug, boolean isOnline, IInitListener initListener, IEventListener eventListener , boolean isOnlineConfig,String loadStrategy) {
        // Both checks throw before anything is logged or configured, so a rejected call leaves the
        // SDK flags and helper state untouched.
        if (context == null) {
            throw new RuntimeException("application cannot be null");
        }
        // TextUtils.isEmpty is true for both null and an empty string, so either one is rejected
        // here.
        if (TextUtils.isEmpty(rawConfig)) {
            throw new RuntimeException("config cannot be empty");
        }
        LogUtil.i(LTVManager.TAG , " 进入到 ADSDK  初始化的 配置文件内容 = " +rawConfig);
        // The release flag is the inverse of isDebug: passing isDebug true stores release false.
        // Both flags are set before the helper is initialised.
        setIsRelease(!isDebug);
        setIsOnline(isOnline);
        // isOnline and isDebug stay in the base class flags. Every other argument, including the
        // raw config and both listeners, passes to the helper as given.
        AdHelper.getInstance().init(context, rawConfig, initListener, eventListener,isOnlineConfig,loadStrategy);

    }

    /**
     * 设置广告监听器
     * @param adId          广告Id
     * @param listener      广告监听器
     */
    public static void setADListener(String adId, IADListener listener) {
        AdHelper.getInstance().registerADListener(adId, listener);
    }

    /**
     * 设置主Activity
     */
    public static void setMainActivity(Activity activity) {
        AdHelper.getInstance().setMainActivity(activity);
    }

    /**
     * 广告加载
     *
     * @param adId          广告Id
     */
    public static void load(String adId) {
        AdHelper.getInstance().load(adId);
    }

    /**
     * 判断广告是否可用
     *
     * @param adId          广告Id
     */
    public static boolean isValid(String adId,boolean isUserTrigger,String sceneName) {
       // Availability is decided entirely by the helper. isUserTrigger and sceneName are passed
       // through without any checks here.
       return AdHelper.getInstance().isValid(adId,isUserTrigger,sceneName);
    }

    /**
     * 广告展示
     *
     * @param adId          广告Id
     */
    public static void show(String adId) {
        AdHelper.getInstance().show(adId);
    }

    /**
     * 广告展示（指定展示容器）
     *
     * @param adId          广告Id
     * @param container     展示容器
     */
    public static void show(String adId, ViewGroup container) {
        // Same as show(adId), but the caller supplies the ViewGroup the helper should render into.
        AdHelper.getInstance().show(adId, container);
    }

    /**
     * 设置原生模板Id
     * @param adId          广告Id
     * @param adUnitPlatform 广告平台名称
     * @param layoutResId   模板识别码
     */
    public static void setLayoutResId(String adId, String adUnitPlatform, int layoutResId) {
        AdHelper.getInstance().setLayoutResId(adId, adUnitPlatform, layoutResId);
    }

    /**
     * 设置Banner尺寸
     * @param adId          广告Id
     * @param size       广告尺寸
     */
    public static void setBannerSize(String adId, BannerSize size) {
        AdHelper.getInstance().setBannerSize(adId, size);
    }

    /**
     * 设置广告尺寸
     * @param adId          广告Id
     * @param size       广告尺寸
     */
    public static void setAdSize(String adId, AdSize size) {
        AdHelper.getInstance().setAdSize(adId, size);
    }

    /**
     * 重置SDK
     */
    public static void reset() {
        // This calls the static AdHelper.reset rather than an instance method, so it does not go
        // through getInstance first.
        AdHelper.reset();
    }

    /**
     * 关闭广告
     * @param adId       广告Id
     */
    public static void close(String adId) {
        AdHelper.getInstance().close(adId);
    }

    /**
     * 暂停广告
     */
    public static void pause() {
        AdHelper.getInstance().pause();
    }

    /**
     * 继续广告
     */
    public static void resume() {
        AdHelper.getInstance().resume();
    }

    /**
     * 销毁广告
     * @param adId       广告Id
     */
    public static void destroy(String adId) {
        AdHelper.getInstance().destroy(adId);
    }

    /**
     * 销毁已展示的Banner
     * @param adId       广告Id
     */
    public static void destroyShowedBanner(String adId) {
        AdHelper.getInstance().destroyShowedBanner(adId);
    }

    /**
     * 获取广告位配置的版本号
     */
    public static String getConfigVersion() {
        // String.valueOf turns the helper's value into text. If the helper returned a null object
        // reference, this would give the string "null" rather than a null result.
        return String.valueOf(AdHelper.getInstance().getConfigVersion());
    }

    /**
     * 获取广告位配置的名称
     */
    public static String getConfigName() {
        return AdHelper.getInstance().getConfigName();
    }

    /**
     * 有开屏的配置
     */
    public static boolean haveSplash(String adId) {
       return AdHelper.getInstance().haveSplash(adId);
    }

    /**
     * 设置价格敏感的 渠道范围
     */
    public static void setAdConfigPrice(String price) {
         AdHelper.getInstance().setAdConfigPrice(price);
    }

    /**
     * 设置安装时间
     */
    public static void setInstallTime(long installTime) {
         // Install time is stored through a static AdHelper method, so it can be set whether or
         // not init has run.
         AdHelper.setInstallTime(installTime);
    }

    /**
     * 设置间隔时间
     */
    public static void setShowInterval(long milliSeconds) {
          AdHelper.getInstance().setShowInterval(milliSeconds);
    }

    /**
     * ADSDK 版本号
     */
    public static String getVersion(){
       // This is a fixed literal compiled into the class. It is not read from the ad
       // configuration.
       return "3.2.0.6";
    }
}
