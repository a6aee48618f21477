/*
 * Builds an immutable-by-convention tree of ad settings from one JSON string via fromString, which
 * delegates each placement to PlacementInfo.fromJson, each ad unit to AdItem.fromJson and each
 * platform entry to PlatformConfig.fromJson. Required keys are read with get* and abort the whole
 * parse with JSONException when missing; optional keys use opt* with fixed defaults. The platform
 * lookup methods scan platformConfigs linearly and return the first entry whose platform string
 * matches, falling back to a default when none does.
 */
package com.minovex.adsdk;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class AdConfig {
    private static String TAG = "ADSDK_AdConfig";

    public String configName;
    public int configVersion;
    public int bannerRefreshSeconds;
    public int autoLoadSeconds;
    public List<PlacementInfo> placementInfos;
    public List<PlatformConfig> platformConfigs;
    public String summary_report = "";
    public int mopubLoadCounts = -1;
    static final String NEXT_INIT = "next_init";

    public List<Double> ltv_report_limit;

    /**
     * Returns the appId of the first matching platform entry; an unknown platform, or a config
     * whose platformConfigs is null, yields "".
     */
    public String getplatformAppId(String platform) {
        if (platformConfigs != null) {
            for (PlatformConfig config : platformConfigs) {
                if (TextUtils.equals(config.platform, platform)) {
                    return config.appId;
                }
            }
        }
        return "";
    }

    public String getPlatformAppSign(String platform) {
        if (platformConfigs != null) {
            for (PlatformConfig config : platformConfigs) {
                if (TextUtils.equals(config.platform, platform)) {
                    return config.appSign;
                }
            }
        }
        return "";
    }

    /**
     * 获取平台的失败次数
     */
    public int getFailCountByPlatform(String platform) {
        if (platformConfigs != null) {
            for (PlatformConfig config : platformConfigs) {
                if (TextUtils.equals(config.platform, platform)) {
                    return config.failCount;
                }
            }
        }
        // The same -1 is what PlatformConfig.fromJson stores when failCounts is absent, so callers
        // cannot tell an unknown platform from one with no limit set.
        return PlatformConfig.INVALID_FAIL_COUNT;
    }

    /**
     * 获取平台失败后的等待周期
     */
    public long getFailWaitPeriodByPlatform(String platform) {
        if (platformConfigs != null) {
            for (PlatformConfig config : platformConfigs) {
                if (TextUtils.equals(config.platform, platform)) {
                    return config.failWaitPeriod;
                }
            }
        }
        // Same fallback as a missing failWaitPeriod key, so an unknown platform gets 300.
        return PlatformConfig.DEFAULT_FAIL_WAIT_PERIOD;
    }

    /**
     * A null or empty string throws IllegalArgumentException rather than JSONException, so callers
     * catching only JSONException will not catch it.
     */
    public static AdConfig fromString(String jsonString) throws JSONException {
        if (TextUtils.isEmpty(jsonString)) {
            throw new IllegalArgumentException("empty json");
        }
        AdConfig config = new AdConfig();
        JSONObject jsonObject = new JSONObject(jsonString);
        config.configName = jsonObject.optString("configName", "");
        config.configVersion = jsonObject.optInt("configVersion", 0);
        // A missing summary_report becomes NEXT_INIT, not the field's "" initializer.
        config.summary_report = jsonObject.optString("summary_report", NEXT_INIT);
        config.mopubLoadCounts = jsonObject.optInt("mopubLoadCounts", -1);
        // Leaves ltv_report_limit null when the key is absent, since that list has no initializer.
        parse_ltv_report_limit(config, jsonObject);
        config.bannerRefreshSeconds = jsonObject.optInt("bannerRefreshSeconds", 25);
        config.autoLoadSeconds = jsonObject.optInt("autoLoadSeconds", 60);
        config.placementInfos = new ArrayList<>();
        // placements is required, whereas platformCfg below is optional and leaves an empty list
        // when absent.
        JSONArray placements = jsonObject.getJSONArray("placements");
        for (int i = 0; i < placements.length(); i++) {
            JSONObject placement = placements.getJSONObject(i);
            config.placementInfos.add(PlacementInfo.fromJson(placement));
        }
        config.platformConfigs = new ArrayList<>();
        JSONArray platformConfigs = jsonObject.optJSONArray("platformCfg");
        if (platformConfigs != null) {
            for (int i = 0; i < platformConfigs.length(); i++) {
                JSONObject platformCfg = platformConfigs.getJSONObject(i);
                config.platformConfigs.add(PlatformConfig.fromJson(platformCfg));
            }
        }
        return config;
    }

    /**
     * Appends each array element as a double; getDouble accepts numbers and numeric strings, so
     * [0.5, "2"] gives [0.5, 2.0]. The first non-numeric element throws, is caught and printed,
     * and the values read before it are kept, so [0.5, "x", 2] gives [0.5].
     */
    private static void parse_ltv_report_limit(AdConfig cfg, JSONObject parent) {
        JSONArray limit = parent.optJSONArray("ltv_report_limit");
        if(limit == null) {
            return;
        }
        if(cfg.ltv_report_limit == null) {
            cfg.ltv_report_limit = new ArrayList<>();
        }
        try {
            for(int i=0; i < limit.length(); ++i) {
                double tmp = limit.getDouble(i);
                cfg.ltv_report_limit.add(tmp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One ad unit within a placement; adUnitId and adUnitPlatform are required, the rest default
     * to the values of the field initializers.
     */
    public static class AdItem {
        public String adUnitPlatform;
        public String adUnitId;
        public int adUnitPriority = 0;
        public int retryCount = 1;
        public int requestTimeout = 120;
        public int adVliadPeriod = 3600;
        public boolean stopRetryWhenNoFill = true;
        public int weight = 0;
        public double price = 0;
        public String customGroupName = "";
        public List<PlacementGroup> groups;

        public static AdItem fromJson(JSONObject jsonObject) throws JSONException {
            AdItem adItem = new AdItem();
            adItem.adUnitId = jsonObject.getString("adUnitId");
            adItem.adUnitPlatform = jsonObject.getString("adUnitPlatform");
            adItem.adUnitPriority = jsonObject.optInt("adUnitPriority", 0);
            // JSON keys differ from field names here: retry, timeout, expire and stopWhenNoFill.
            adItem.retryCount = jsonObject.optInt("retry", 1);
            adItem.requestTimeout = jsonObject.optInt("timeout", 120);
            adItem.adVliadPeriod = jsonObject.optInt("expire", 3600);
            // Only the integer 1 means true; 0, 2 or any other value turns the flag off, while a
            // missing key keeps it on.
            adItem.stopRetryWhenNoFill = jsonObject.optInt("stopWhenNoFill", 1) == 1;
            adItem.weight = jsonObject.optInt("weight", 0);
            adItem.price = jsonObject.optDouble("price",0);
            adItem.customGroupName = jsonObject.optString("groupname","");
            adItem.groups = new ArrayList<>();
            JSONArray jsonGroups = jsonObject.optJSONArray("groups");
            if (jsonGroups != null) {
                for (int i = 0; i < jsonGroups.length(); i++) {
                    JSONObject group = jsonGroups.getJSONObject(i);
                    adItem.groups.add(PlacementGroup.fromJson(group));
                }
            }
            return adItem;
        }
    }

    public static class PlacementGroup{
        public String id;
        public List<String> adUnitIds;

        /**
         * Both keys are optional: a missing id gives "" and missing tasks give an empty adUnitIds
         * list; each task entry is read as a string.
         */
        public static PlacementGroup fromJson(JSONObject jsonObject) {
            PlacementGroup placementGroup = new PlacementGroup();
            placementGroup.id = jsonObject.optString("id");
            placementGroup.adUnitIds = new ArrayList<>();
            JSONArray tasks = jsonObject.optJSONArray("tasks");
            if(tasks != null) {
                for (int i = 0; i < tasks.length(); i++) {
                    String adUnits = tasks.optString(i);
                    placementGroup.adUnitIds.add(adUnits);
                }
            }
            return placementGroup;
        }
    }

    public static class PlacementInfo {
        public String adType;
        public boolean autoRefresh;
        public boolean autoRequestWhenConsume;
        public boolean parallel = true;
        public boolean customGroup =  false;
        public String placementId;
        public int sampleSize;
        public List<AdItem> optionAdUnits;
        public int loadUntilTopN;

        public static PlacementInfo fromJson(JSONObject jsonObject) throws JSONException {
            PlacementInfo placementInfo = new PlacementInfo();
            placementInfo.adType = jsonObject.getString("adType");
            placementInfo.placementId = jsonObject.getString("placementId");
            // Integer flags where only 1 means true, unlike parallel and customGroup below, which
            // are real JSON booleans.
            placementInfo.autoRefresh = jsonObject.optInt("autoRefresh", 1) == 1;
            placementInfo.autoRequestWhenConsume = jsonObject.optInt("autoRequestWhenConsume", 1) == 1;
            placementInfo.parallel = jsonObject.optBoolean("parallel", true);
            placementInfo.customGroup = jsonObject.optBoolean("customGroup", false);
            placementInfo.sampleSize = jsonObject.optInt("sample_size", 10000);
            placementInfo.optionAdUnits = new ArrayList<>();

            // optionAdUnits is required, and one bad entry fails the whole placement and therefore
            // the whole config.
            JSONArray adItems = jsonObject.getJSONArray("optionAdUnits");
            for (int i = 0; i < adItems.length(); i++) {
                JSONObject item = adItems.getJSONObject(i);
                placementInfo.optionAdUnits.add(AdItem.fromJson(item));
            }

            // Must follow the loop because its default is the number of parsed ad units, e.g.
            // three units and no loadUntilTopN key give 3.
            placementInfo.loadUntilTopN = jsonObject.optInt("loadUntilTopN", placementInfo.optionAdUnits.size());

            return placementInfo;
        }

        static final String SERIAL = "serial";
    }

    public static class PlatformConfig {
        public String platform;
        public String appId;
        public String appSign;
        public boolean mediationAdMob = false;
        public boolean mediationFacebook = false;
        public boolean mediationUnity = false;
        public boolean mediationAppLovin = false;
        public boolean mediationIronSource = false;
        public boolean mediationVungle = false;
        public int failCount;
        public long failWaitPeriod;
        static final int INVALID_FAIL_COUNT = -1;
        static final int DEFAULT_FAIL_WAIT_PERIOD= 300;

        public static PlatformConfig fromJson(JSONObject jsonObject) throws JSONException {
            PlatformConfig platformConfig = new PlatformConfig();
            // platform is the only required key; it is the string the AdConfig lookup methods
            // match against.
            platformConfig.platform = jsonObject.getString("platform");
            // Read from the key appID, with a capital ID, unlike the field name.
            platformConfig.appId = jsonObject.optString("appID", "");
            platformConfig.appSign = jsonObject.optString("appSign", "");
            platformConfig.mediationAdMob = jsonObject.optBoolean("mediationAdMob", false);
            platformConfig.mediationFacebook = jsonObject.optBoolean("mediationFacebook", false);
            platformConfig.mediationUnity = jsonObject.optBoolean("mediationUnity", false);
            platformConfig.mediationAppLovin = jsonObject.optBoolean("mediationAppLovin", false);
            platformConfig.mediationIronSource = jsonObject.optBoolean("mediationIronSource", false);
            platformConfig.mediationVungle = jsonObject.optBoolean("mediationVungle", false);
            // Read from the plural key failCounts; when absent it holds INVALID_FAIL_COUNT (-1).
            platformConfig.failCount = jsonObject.optInt("failCounts", INVALID_FAIL_COUNT);
            platformConfig.failWaitPeriod = jsonObject.optLong("failWaitPeriod", DEFAULT_FAIL_WAIT_PERIOD);
            return platformConfig;
        }
    }
}
