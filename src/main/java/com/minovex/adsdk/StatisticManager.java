/*
 * Collects per-ad-unit statistics and turns them into analytics events sent through
 * AdHelper.sendEvent. Single events (reward, try-to-show, show, true-show) go out immediately.
 * Counters kept on each AdUnit are merged by saveStatistic into a JSON file under the app's files
 * directory and uploaded later as one summary event per unit. The summary-report setting from
 * AdHelper picks the mode: NEXT_INIT keeps a file that uploadNextInitStatistic sends and deletes
 * at the next init, while any other value is read as a minute count, and the x-minutes file is
 * flushed once its timestamp is that old. In-memory counters are reset only after a file write
 * succeeds, so a failed write keeps them for the next merge.
 */
package com.minovex.adsdk;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.minovex.adsdk.common.util.AdError;
import com.minovex.adsdk.common.util.LogUtil;

import java.io.File;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class StatisticManager {

    /**
     * Names of the stored files; getFileName chooses between the first two by summary-report mode.
     */
    static final String ADSDK_STATISTIC_X_MINUTES_FILE_NAME = "adsdk_statistic_x_minutes";
    static final String ADSDK_STATISTIC_NEXT_INIT_FILE_NAME = "adsdk_statistic_next_init";
    static final String ADSDK_STATISTIC_AD_PRICE_FILE_NAME = "adsdk_statistic_ad_price";

    private static StatisticManager instance;
    public static final String TAG = StatisticManager.class.getSimpleName();

    static final String ADSDK_RC_CALLED = "adsdk_rc_called";
    static final String ADSDK_RC_RECEIVED = "adsdk_rc_received";
    static final String ADSDK_SUMMARY = "adsdk_summary";
    static final String ADSDK_TRY_TO_SHOW = "adsdk_try_to_show";
    static final String ADSDK_SHOW = "adsdk_show";
    static final String ADSDK_TRUE_SHOW = "adsdk_true_show";
    public static final String ADSDK_PLACEMENT = "adsdk_placement";

    /**
     * Keys of the stored JSON. PLACEMENTS holds an array of one-key objects, each mapping a
     * placement key to its serialized unit list. TIMESTAMP holds the start of the current
     * x-minutes window in milliseconds and is written only by the x-minutes path.
     */
    static final String PLACEMENTS = "placements";
    static final String TIMESTAMP = "timestamp";

    /**
     * Shared formatter, created lazily by initDF before the first summary upload uses it.
     */
    static DecimalFormat df;

    private StatisticManager() {
    }

    /**
     * Creates the single instance lazily with double-checked locking on the AdHelper class object.
     */
    static StatisticManager getInstance() {
        if (instance == null) {
            synchronized (AdHelper.class) {
                if (instance == null) {
                    instance = new StatisticManager();
                }
            }
        }
        return instance;
    }

    /**
     * @param adUnit
     * @param eventName
     * @param isForeground
     */
    static void rewardCompletedUpload(AdUnit adUnit, String eventName, boolean isForeground) {

        // Sends eventName right away for one unit; a null unit sends nothing. The ad id sent here
        // is the id without platform, whereas the deprecated show events send the MD5 form.
        if (adUnit == null) {
            return;
        }
        LogUtil.i(TAG, "rewardCompletedUpload: " + eventName + " " + adUnit.toString());

        Bundle bundle = new Bundle();
        bundle.putString("placement", adUnit.getPlacementId());
        bundle.putString("platform", adUnit.getPlatform().getName());
        bundle.putString("unit_priority", String.valueOf(adUnit.getPriority()));
        bundle.putString("configName", AdHelper.getInstance().getConfigName());
        bundle.putString("config_version", String.valueOf(AdHelper.getInstance().getConfigVersion()));
        bundle.putString("ad_id", adUnit.getAdUnitIdNoPlatform());
        AdHelper.getInstance().sendEvent(true, eventName, bundle, isForeground);
    }

    /**
     * statistic ad true show
     *
     * @param adUnit
     * @param placement
     */
    @Deprecated
    static void adsdk_true_show(AdUnit adUnit, String placement) {
        // Placement and config fields are always filled and unit fields only when adUnit is
        // non-null, so a null unit still sends the event, just without platform, priority, price
        // and ad id.
        Bundle bundle = new Bundle();

        bundle.putString("placement", placement);
        bundle.putString("configName", AdHelper.getInstance().getConfigName());
        bundle.putString("config_version", String.valueOf(AdHelper.getInstance().getConfigVersion()));

        if (adUnit == null) {
            LogUtil.e(TAG, "adUnit null when onLoaded");
        } else {
            Log.d(TAG, "try_to_show: " + adUnit.toString());
            bundle.putString("platform", adUnit.getPlatform().getName());
            bundle.putString("unit_priority", String.valueOf(adUnit.getPriority()));
            bundle.putString("price", String.valueOf(adUnit.getPrice()));
            bundle.putString("ad_id", adUnit.getAdUnitIdMd5());
        }
        AdHelper.getInstance().sendEvent(false, ADSDK_TRUE_SHOW, bundle, true);
    }

    /**
     * 条件可以渲染时显示了 ，不过具体不知道是否展示了
     *
     * @param adUnit
     * @param placement
     */
    @Deprecated
    static void adsdk_show(AdUnit adUnit, String placement) {
        // Unlike adsdk_true_show, a null unit sends no event at all.
        if (adUnit == null) {
            return;
        }
        LogUtil.i(TAG, "adsdk_show  " + adUnit.toString());
        Bundle bundle = new Bundle();
        bundle.putString("placement", placement);
        bundle.putString("configName", AdHelper.getInstance().getConfigName());
        bundle.putString("config_version", String.valueOf(AdHelper.getInstance().getConfigVersion()));
        bundle.putString("platform", adUnit.getPlatform().getName());
        bundle.putString("unit_priority", String.valueOf(adUnit.getPriority()));
        bundle.putString("price", String.valueOf(adUnit.getPrice()));
        bundle.putString("ad_id", adUnit.getAdUnitIdMd5());
        AdHelper.getInstance().sendEvent(false, ADSDK_SHOW, bundle, true);
    }


    @Deprecated
    static void adsdk_try_to_show(String placementId) {
        // Carries only placement and config fields, since no unit is passed in.
        Bundle bundle = new Bundle();
        bundle.putString("placement", placementId);
        bundle.putString("configName", AdHelper.getInstance().getConfigName());
        bundle.putString("config_version", String.valueOf(AdHelper.getInstance().getConfigVersion()));
        AdHelper.getInstance().sendEvent(false, ADSDK_TRY_TO_SHOW, bundle, true);
    }


    /**
     * Returns the adsdk directory under the app's files directory, creating it and any parents
     * when missing. The result of mkdirs is not checked, so the returned File may still not exist
     * on disk.
     */
    public static File getStorageFileParentPath() {
        String path = AdHelper.getApplication().getFilesDir().getPath();
        if (path != null) {
            // Adds a separator only when the path lacks a trailing slash, so the name never gets a
            // doubled slash.
            if (path.endsWith("/")) {
                path = path + "adsdk";
            } else {
                path = path + "/" + "adsdk";
            }
        }

        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        return dir;

    }


    /**
     * Separator between config name and version in generateKeyByConfigNameVersion; the two getters
     * at the end split on it again.
     */
    static final String CONFIG_SPLIT = "_=====_";

    /**
     * Sends one ADSDK_SUMMARY event per unit that has counts. placementId is the key the units
     * were stored under, and it is split on CONFIG_SPLIT to fill configName and config_version,
     * with the current AdHelper values as fallback.
     */
    static void uploadAllAdUnits(List<AdUnit> adUnits, String placementId) {
        if (adUnits == null) return;
        int count = adUnits.size();
        for (int i = 0; i < count; i++) {
            AdUnit adUnit = adUnits.get(i);


            // zeroStatistic also returns true for a null entry, so every unit that gets past this
            // check is non-null and can be dereferenced below.
            if (zeroStatistic(adUnit)) {
                LogUtil.i(TAG, "uploadAllAdUnits()  没有计数，不做上报 unitid =" +
                        (adUnit != null ? adUnit.getAdUnitId() : ""));
                continue;
            }


            Bundle bundle = new Bundle();
            bundle.putString("ad_id", adUnit.getAdUnitIdNoPlatform());
            bundle.putString("placement", adUnit.getPlacementId());
            bundle.putString("configName", getConfigNameBygenerateKey(placementId));
            bundle.putString("config_version", getConfigVersionBygenerateKey(placementId));
            bundle.putString("summary_date", adUnit.summary_date_statistic);
            // df starts out null, so initDF must run before the first df.format call.
            initDF();
            double middleCostSeconds = getMiddle(adUnit);
            // cost_seconds is "typical,max,min", each stored value divided by 1000 and printed
            // with at most two decimals. For example, a middle of 1234, a max of 2500 and a min of
            // 800 give "1.23,2.5,0.8".
            bundle.putString("cost_seconds", df.format(middleCostSeconds / 1000) + "," +
                    df.format(adUnit.max_cost_seconds_statistic / 1000f) + "," +
                    df.format(adUnit.min_cost_seconds_statistic / 1000f));
            bundle.putString("ad_type", adUnit.getAdType().name);
            bundle.putString("platform", adUnit.getPlatform().name);
            bundle.putString("unit_priority", adUnit.getPriority() + "");
            // May report more than request_statistic; see getRequestStatistic.
            bundle.putString("request", getRequestStatistic(adUnit));
            bundle.putString("fill", adUnit.fill_statistic + "");
            bundle.putString("no_fill", adUnit.no_fill_statistic + "");
            bundle.putString("show", adUnit.show_statistic + "");
            bundle.putString("true_show", adUnit.true_show_statistic + "");
            bundle.putString("click", adUnit.click_statistic + "");
            AdHelper.getInstance().sendEvent(true, ADSDK_SUMMARY, bundle, true);
            LogUtil.i(TAG, "cost_seconds = " + bundle.getString("cost_seconds"));


        }
    }

    /**
     * fill_statistic + no_fill_statistic 不能大于请求数
     *
     * @param adUnit
     * @return String
     */
    private static String getRequestStatistic(AdUnit adUnit) {
        if (adUnit == null) {
            return String.valueOf(0);
        }
        // Reports the larger of request_statistic and fill plus no_fill, so the sent request count
        // never falls below the outcomes counted. For example, request 3, fill 2 and no_fill 2
        // send "4". A null unit sends "0".
        long request_statistic = adUnit.request_statistic;
        long fill_request_statistic = adUnit.fill_statistic + adUnit.no_fill_statistic;
        if (request_statistic < fill_request_statistic) {
            LogUtil.i(TAG, "getRequestStatistic()  adid =" + adUnit.getAdUnitId() +
                    "  request = " +  request_statistic + "    fill = "  +
                    adUnit.fill_statistic + "    not_fill = " + adUnit.no_fill_statistic);
            return String.valueOf(fill_request_statistic);
        } else {
            return String.valueOf(adUnit.request_statistic);
        }
    }


    /**
     * 数据上报时，判断是否有计数，没有就不上报
     *
     * @param adUnit
     * @return
     */
    private static boolean zeroStatistic(AdUnit adUnit) {
        if (adUnit == null) {
            return true;
        }
        // Only request, fill, no_fill and show are checked. A unit whose only nonzero counts are
        // true_show or click counts as empty and is not uploaded. A null unit also counts as
        // empty.
        //  结果为 true 不做上报
        return adUnit.request_statistic == 0l &&
                adUnit.fill_statistic == 0l &&
                adUnit.no_fill_statistic == 0l &&
                adUnit.show_statistic == 0l  ;


    }

    /**
     * "#.##" keeps up to two fraction digits and drops trailing zeros, so 3.0 prints "3" and 2.50
     * prints "2.5".
     */
    private static void initDF() {
        if (df == null) {
            df = new DecimalFormat("#.##");
        }
    }

    /**
     * 取平均时间和中间值最接近的平均值
     *
     * @param adUnit
     * @return
     */
    private static double getMiddle(AdUnit adUnit) {
        // Takes total divided by load_success_counts as the average, or the max when no load
        // succeeded. If that average falls outside [min, max], the midpoint is used instead. For
        // example, a total of 3000 over 2 loads gives 1500, which is above a max of 800 with a min
        // of 200, so 500 is returned.
        long load_success_counts = adUnit.load_success_counts_statistic;
        double average_cost_seconds = load_success_counts == 0 ? adUnit.max_cost_seconds_statistic :
                adUnit.total_cost_seconds_statistic / adUnit.load_success_counts_statistic;
        if (average_cost_seconds < adUnit.min_cost_seconds_statistic ||
                average_cost_seconds > adUnit.max_cost_seconds_statistic) {
            average_cost_seconds = (adUnit.min_cost_seconds_statistic + adUnit.max_cost_seconds_statistic) / 2;
        }
        return average_cost_seconds;
    }


    /**
     * Callback contract for reporting, per placement, a successful load with its cost time, a load
     * error, and a real load.
     */
    public interface IStatisticLoadListener {
        void loadSuccessCostTime(String placementId, long costTime);

        void onLoadErrorStatistic(String placementId, AdError error);

        void onRealLoadStatistic(String placementId);
    }


    /**
     * Merges the memory counters of adUnitList into the stored file for placementId. The work runs
     * on the executor so callers never wait on file IO. Modes other than NEXT_INIT go to
     * saveXminutes, which does its own reset. NEXT_INIT reads the next-init file, merges and
     * writes it, with no timestamp and no upload.
     */
    static void saveStatistic(String placementId, List<AdUnit> adUnitList) {
        LogUtil.i(TAG, "saveStatistic()  placementid =  " + placementId);

        ExecutorUtils.runExecutorService(() -> {
            boolean flag = false;
            String fileName = getFileName();
            if (!AdConfig.NEXT_INIT.equals(AdHelper.getInstance().getSummaryReport())) {
                //  判断 精度初始化超过指定时间，自动计数清零
                saveXminutes(placementId, adUnitList);
                return;
            }
            // A null read means no stored data yet, so a fresh document holding only this
            // placement is built.
            Object strObject = FileUtils.read(fileName);
            if (strObject == null) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    JSONArray json = new JSONArray();
                    JSONObject object = new JSONObject();
                    object.put(placementId, JsonUtils.adUnits2Json(adUnitList));
                    json.put(object);
                    jsonObject.put(PLACEMENTS, json);
                    LogUtil.i(TAG, "saveStatistic()  文件内没有内容，第一次存储数据 = " + jsonObject.toString());

                    //  写入 LTV
                    double ltvTmp = LTVManager.getAdUnitListProduceLtv(adUnitList);
                    // The LTV from the memory list is appended before the summary file is written
                    // and whether or not that write succeeds.
                    LTVManager.appendLTV2File(ltvTmp);

                    flag = FileUtils.write(jsonObject.toString(), fileName);
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.e(TAG, "saveStatistic() 第一次写入数据 发生异常 =  " + e.getMessage() + "  cause = " + e.getCause());
                }

            } else {
                try {
                    LogUtil.i(TAG, "saveStatistic() 获取已经存储的文件内数据  = " + strObject.toString());
                    JSONObject jsonObject = new JSONObject((String) strObject);
                    HashMap<String, String> allPlacementKeys = getAllPlacementKeys(jsonObject);
                    // A placement not yet in the file passes an empty string to json2AdUnits.
                    String value = allPlacementKeys.containsKey(placementId) ? allPlacementKeys.get(placementId) : "";
                    List<AdUnit> fileAdUnitList = JsonUtils.json2AdUnits(value);
                    //  写入 LTV
                    double ltvTmp = LTVManager.getAdUnitListProduceLtv(adUnitList);
                    appendStatistic(adUnitList, fileAdUnitList);
                    JSONObject object = new JSONObject();
                    object.put(placementId, JsonUtils.adUnits2Json(fileAdUnitList));
                    // The old entry is removed and the merged one appended, so each placement
                    // keeps one entry, and it moves to the end of the array.
                    removeJsonByPlacement(placementId, jsonObject);
                    JSONArray placements = jsonObject.getJSONArray(PLACEMENTS);
                    placements.put(object);

                    //  写入 LTV
                    LTVManager.appendLTV2File(ltvTmp);

                    LogUtil.i(TAG, "saveStatistic() 再次 写入 数据 = " + jsonObject.toString());
                    flag = FileUtils.write(jsonObject.toString(), fileName);
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.e(TAG, "saveStatistic()  再次写入数据发生异常  exception =  " + e.getMessage() + "  cause = " + e.getCause());
                }
            }
            // flag is true only when FileUtils.write succeeded. On any failure the counters stay
            // in memory and are merged again on the next call.
            resetMemoryData(flag, adUnitList);
        });

    }

    /**
     * 将内存内数据和本地缓存的数据 累加
     *
     * @param adUnitList
     * @param fileAdUnitList
     */
    private static void appendStatistic(List<AdUnit> adUnitList, List<AdUnit> fileAdUnitList) {
        // Folds each memory unit into the stored list, matching by ad unit id. Units missing from
        // the list are added as the same objects. Known units get their counters and total cost
        // summed, keep the larger max, and take the memory unit's ad type.
        for (AdUnit adUnitTmp : adUnitList) {

            AdUnit adUnitINfile = fileListContainAdUnit(fileAdUnitList, adUnitTmp);
            if (adUnitINfile != null) {
                LogUtil.i(TAG, "saveStatistic() 从本地文件列表中 找到这个广告 true_show_statistic = " + adUnitINfile.true_show_statistic);
            } else {
                LogUtil.i(TAG, "saveStatistic() 从本地文件列表中 没有这个广告，直接放入本地列表集合");
            }
            //  文件内列表 没有这个广告 将内存内广告添加到文件列表
            if (adUnitINfile == null) {
                fileAdUnitList.add(adUnitTmp);
                LogUtil.i(TAG, "本地列表集合没有这个 广告 ，直接添加 ");
            } else {
                //  找到了 这个广告
                LogUtil.i(TAG, "本地列表集合 含有 这个广告 ，做加操作  fileUnit.true_show_statistic = " + adUnitINfile.true_show_statistic +
                "    adUnit.true_show_statistic =" + adUnitTmp.true_show_statistic);
                adUnitINfile.request_statistic += adUnitTmp.request_statistic;
                adUnitINfile.fill_statistic += adUnitTmp.fill_statistic;
                adUnitINfile.no_fill_statistic += adUnitTmp.no_fill_statistic;
                adUnitINfile.show_statistic += adUnitTmp.show_statistic;
                adUnitINfile.true_show_statistic += adUnitTmp.true_show_statistic;
                adUnitINfile.click_statistic += adUnitTmp.click_statistic;
                adUnitINfile.load_success_counts_statistic += adUnitTmp.load_success_counts_statistic;
                adUnitINfile.setAdType(adUnitTmp.getAdType());
                adUnitINfile.total_cost_seconds_statistic += adUnitTmp.total_cost_seconds_statistic;
                // Max only ever grows, so a period with no timed load (max 0) leaves the stored
                // max unchanged.
                adUnitINfile.max_cost_seconds_statistic = Math.max(adUnitINfile.max_cost_seconds_statistic,
                        adUnitTmp.max_cost_seconds_statistic);
                long tmpMin = adUnitTmp.min_cost_seconds_statistic;
                // A zero min means no timed load in that period, so neither the memory one nor the
                // stored one may pull the min down to zero.
                if (tmpMin != 0) {
                    long fileMin = adUnitINfile.min_cost_seconds_statistic;
                    adUnitINfile.min_cost_seconds_statistic = fileMin == 0 ? tmpMin : Math.min(fileMin, tmpMin);
                }
            }


            if (adUnitINfile != null) {
                LogUtil.i(TAG, "saveStatistic() 从本地文件列表中 找到这个广告 ,再次计数 后 request_statistic = " + adUnitINfile.request_statistic);
            }

        }
    }


    /**
     * Uploads every stored placement and empties the placements when the window has elapsed or
     * when downloadNextInit forces it, then resets the timestamp to now so a new window starts. It
     * only changes jsonObject; callers write it back. A missing timestamp reads as -1 and is never
     * treated as elapsed on its own.
     */
    public static void uploadForXminutes(JSONObject jsonObject, boolean downloadNextInit) throws JSONException {
        if (overXminutes(jsonObject.optLong(TIMESTAMP, -1)) || downloadNextInit) {
            String value = "";
            HashMap<String, String> allPlacementKeys = getAllPlacementKeys(jsonObject);
            for (Map.Entry<String, String> entry : allPlacementKeys.entrySet()) {
                String placement = entry.getKey();
                value = entry.getValue();
                // Placements whose stored value is empty are skipped without an event.
                if (!TextUtils.isEmpty(value)) {
                    List<AdUnit> fileAdUnitList = JsonUtils.json2AdUnits(value);
                    LogUtil.i(TAG, " x_minutest_mode 上报 =    广告个数 = " +
                            fileAdUnitList.size() + "  placement = " + placement + "  内容 = " + value);
                    StatisticManager.uploadAllAdUnits(fileAdUnitList, placement);
                }

            }

            // The timestamp and placements are cleared only after every upload call has returned.
            StatisticManager.resetTimeStamp(jsonObject);
            removeJsonAllPlacement(jsonObject);
        }
    }

    /**
     * Replaces the window start with the current time in milliseconds.
     */
    private static void resetTimeStamp(JSONObject json) throws JSONException {
        long stamp = System.currentTimeMillis();
        json.remove(TIMESTAMP);
        json.put(TIMESTAMP, stamp);
        LogUtil.i(TAG, "重置时间戳 = " + stamp);
    }

    /**
     * Compares the whole minutes elapsed since timeStamp with the summary-report value read as a
     * minute count; an empty setting returns false. A negative diff, meaning the stored time is
     * ahead of the clock, counts as elapsed, so such a window is flushed rather than waiting. For
     * example, with a setting of "30" and a stored time 45 minutes ago, diff 45 >= 30 gives true.
     */
    private static boolean overXminutes(long timeStamp) {
        long times = System.currentTimeMillis();
        // Integer division truncates, so 89 seconds counts as 1 minute.
        long diff = (times - timeStamp) / (1000 * 60);
        String minutes = AdHelper.getInstance().getSummaryReport();
        if (TextUtils.isEmpty(minutes)) {
            return false;
        }
        long xminutes = Long.valueOf(minutes);

        LogUtil.i(TAG, "overXminutes() = " + (diff >= xminutes) +
                "    已经经过的时间 = " + diff +
                "   后端控制时间 = " + xminutes);

        return (diff < 0) ||
                (timeStamp != -1 && diff >= xminutes);
    }

    /**
     * NEXT_INIT mode uses the next-init file; every other setting, including empty, uses the
     * x-minutes file.
     */
    private static String getFileName() {
        String fileName = ADSDK_STATISTIC_X_MINUTES_FILE_NAME;
        if (AdConfig.NEXT_INIT.equals(AdHelper.getInstance().getSummaryReport())) {
            fileName = ADSDK_STATISTIC_NEXT_INIT_FILE_NAME;
        }
        return fileName;
    }

    /**
     * 删除当前指定广告分组，其它不管
     *
     * @param placement
     * @param jsonObject
     */
    private static void removeJsonByPlacement(String placement, JSONObject jsonObject) {
        // Removes only the first array element that holds the placement key, returning at once so
        // the shifted indexes are never used. JSONArray.remove exists only from API 19, so older
        // devices keep the element but drop the key from it, leaving an empty object in the array.
        // Errors are only printed.
        try {
            JSONArray json = jsonObject.getJSONArray(PLACEMENTS);
            int length = json.length();
            for (int i = 0; i < length; i++) {
                JSONObject obj = (JSONObject) json.get(i);
                Iterator keys = obj.keys();
                while (keys.hasNext()) {
                    Object key = keys.next();
                    if (!TextUtils.isEmpty((CharSequence) key)) {
                        if (key.equals(placement)) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                json.remove(i);
                            }
                            obj.remove(placement);
                            return;
                        }
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the placements with an empty array rather than just removing them, so later
     * getJSONArray(PLACEMENTS) calls still find an array.
     */
    private static void removeJsonAllPlacement(JSONObject jsonObject) {
        LogUtil.i(TAG, "清除所有广告单元集合");
        try {
            jsonObject.remove(PLACEMENTS);
            jsonObject.put(PLACEMENTS, new JSONArray());
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, "removeJsonAllPlacement() exception = " + e.getMessage());
        }
    }

    /**
     * data upload, save String to file result, then reset this memory
     *
     * @param flag
     * @param adUnits
     */
    private static void resetMemoryData(boolean flag, List<AdUnit> adUnits) {
        // Counters are reset only after a successful write and only on non-null units; a null list
        // does nothing.
        if (flag) {
            if (adUnits == null) return;
            int count = adUnits.size();
            for (int i = 0; i < count; i++) {
                AdUnit adUnit = adUnits.get(i);
                if (adUnit != null) {
                    if (adUnit.true_show_statistic != 0){
                        LogUtil.i(TAG, "resetMemoryData() 充值数据前  true_show_statistic 有值的 广告 adunitid = " +
                                adUnit.getAdUnitId() + "   true_show_statistic = " + adUnit.true_show_statistic +
                                "   ecpm = " + adUnit.ecpm);
                    }
                    adUnit.resetStatistic();
                }
            }

            LogUtil.i(TAG, "resetMemoryData()  操作成功，重置内存中数据");
        }
    }

    /**
     * Flattens the placements array into a map from placement key to its value as a JSON string. A
     * key seen twice keeps the later value. A missing array gives an empty map, and an exception
     * stops the loop and returns what was collected so far.
     */
    public static HashMap<String, String> getAllPlacementKeys(JSONObject quickJson) {
        HashMap<String, String> allMap = new HashMap<>();
        try {
            JSONArray json = quickJson.optJSONArray(PLACEMENTS);
            if (null == json) return allMap;
            int length = json.length();
            for (int i = 0; i < length; i++) {
                JSONObject obj = (JSONObject) json.get(i);
                Iterator keys = obj.keys();
                while (keys.hasNext()) {
                    Object key = keys.next();
                    if (!TextUtils.isEmpty((CharSequence) key)) {
                        allMap.put((String) key, obj.get((String) key).toString());
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return allMap;

    }

    /**
     * Returns the first stored unit whose getAdUnitId equals that of adUnit, or null when none
     * matches. Null entries and a null adUnit never match.
     */
    private static AdUnit fileListContainAdUnit(List<AdUnit> adUnitList, AdUnit adUnit) {
        int count = adUnitList.size();
        for (int i = 0; i < count; i++) {
            AdUnit adUnitTmp = adUnitList.get(i);
            if (adUnitTmp != null && adUnit != null) {
                if (adUnit.getAdUnitId().equals(adUnitTmp.getAdUnitId())) {
                    return adUnitTmp;
                }
            }

        }

        return null;
    }

    public static void uploadXminutesFileForInit(boolean downloadNextInit) {

        // Runs on the executor: reads the x-minutes file and, unless the mode is NEXT_INIT, lets
        // uploadForXminutes flush it, forced when downloadNextInit is true. The object is then
        // written back whether or not anything was uploaded.
        ExecutorUtils.runExecutorService(() -> {
            File dir = getStorageFileParentPath();
            if ( dir == null){
                return;
            }

            String fileName = ADSDK_STATISTIC_X_MINUTES_FILE_NAME;
            File file = new File(dir, fileName);
            if (file.exists()) {
                try {
                    Object strObject = FileUtils.read(fileName);
                    if (strObject != null) {
                        JSONObject jsonObject = new JSONObject((String) strObject);
                        if (!AdConfig.NEXT_INIT.equals(AdHelper.getInstance().getSummaryReport())) {
                            //  判断 精度初始化超过指定时间，自动计数清零
                            uploadForXminutes(jsonObject, downloadNextInit);
                            LogUtil.i(TAG, "uploadXminutesFileForInit() saveXminutes() 再次 写入 数据 = " + jsonObject.toString());
                            FileUtils.write(jsonObject.toString(), fileName);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.e(TAG, "uploadXminutesFileForInit 异常 = " + e.getMessage());
                }
            }
        });
    }


    /**
     * 每次初始化时先上报 下次上报的数据
     */
    public static void uploadNextInitStatistic() {
        // Existence is checked on the calling thread, which also creates the adsdk directory.
        // Reading, uploading every placement and deleting run on the executor. The file is deleted
        // only when parsing and all uploads finish without an exception, so a failure leaves it
        // for the next init.
        File dir = getStorageFileParentPath();
        if ( dir == null){
            return;
        }
        LogUtil.i(TAG, "getStorageFileParentPath dir = " + dir.getPath());
        String fileName = ADSDK_STATISTIC_NEXT_INIT_FILE_NAME;
        File file = new File(dir, fileName);
        if (file.exists()) {
            ExecutorUtils.runExecutorService(() -> {
                Object strObject = null;
                try {
                    strObject = FileUtils.read(fileName);
                    JSONObject jsonObject = new JSONObject((String) strObject);
                    HashMap<String, String> allPlacementKeys = getAllPlacementKeys(jsonObject);
                    for (Map.Entry<String, String> entry : allPlacementKeys.entrySet()) {
                        String placement = entry.getKey();
                        String value = entry.getValue();
                        if (!TextUtils.isEmpty(value)) {
                            List<AdUnit> fileAdUnitList = JsonUtils.json2AdUnits(value);
                            LogUtil.i(TAG, " NEXT_INIT 开始上报  广告个数 = " +
                                    fileAdUnitList.size() + "  placement = " + placement + "  内容 = " + value);
                            StatisticManager.uploadAllAdUnits(fileAdUnitList, placement);
                        }

                    }
                    if (file.delete()) {
                        LogUtil.i(TAG, " NEXT_INIT 开始上报后删除本地 缓存文件");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.e(TAG, " NEXT_INIT 开始上报 出错 " + e.getMessage() + "   cause = " + e.getCause());
                }
            });
        }
    }


    /**
     * Uses the same merge as the NEXT_INIT branch of saveStatistic, but on the file getFileName
     * picks and with a TIMESTAMP. It is called from the executor task in saveStatistic.
     */
    private static void saveXminutes(String placementId, List<AdUnit> adUnitList) {
        boolean flag = false;
        String fileName = getFileName();
        Object strObject = FileUtils.read(fileName);
        if (strObject == null) {
            try {
                JSONObject jsonObject = new JSONObject();
                JSONArray json = new JSONArray();
                JSONObject object = new JSONObject();
                object.put(placementId, JsonUtils.adUnits2Json(adUnitList));
                json.put(object);
                jsonObject.put(PLACEMENTS, json);
                // The first write starts the upload window at now and uploads nothing.
                jsonObject.put(TIMESTAMP, System.currentTimeMillis());
                LogUtil.i(TAG, "saveXminutes()  文件内没有内容，第一次存储数据 = " + jsonObject.toString());
                //  写入 LTV
                double ltvTmp = LTVManager.getAdUnitListProduceLtv(adUnitList);
                LTVManager.appendLTV2File(ltvTmp);
                flag = FileUtils.write(jsonObject.toString(), fileName);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e(TAG, "saveXminutes() 第一次写入数据 发生异常 =  " + e.getMessage() + "  cause = " + e.getCause());
            }

        } else {
            try {
                LogUtil.i(TAG, "saveXminutes() 获取已经存储的文件内数据  = " + strObject.toString());

                JSONObject jsonObject = new JSONObject((String) strObject);
                HashMap<String, String> allPlacementKeys = getAllPlacementKeys(jsonObject);
                String value = allPlacementKeys.containsKey(placementId) ? allPlacementKeys.get(placementId) : "";
                List<AdUnit> fileAdUnitList = JsonUtils.json2AdUnits(value);

                //  写入 LTV
                double ltvTmp = LTVManager.getAdUnitListProduceLtv(adUnitList);

                appendStatistic(adUnitList, fileAdUnitList);
                JSONObject object = new JSONObject();
                object.put(placementId, JsonUtils.adUnits2Json(fileAdUnitList));
                removeJsonByPlacement(placementId, jsonObject);
                JSONArray placements = jsonObject.getJSONArray(PLACEMENTS);
                placements.put(object);
                //  写入 LTV
                LTVManager.appendLTV2File(ltvTmp);
                // timeout for uploading
                uploadForXminutes(jsonObject, false);

                // uploadForXminutes may have emptied the placements here, including the counts
                // just merged; the written file then holds a fresh timestamp and an empty array.
                LogUtil.i(TAG, "saveXminutes() 再次 写入 数据 = " + jsonObject.toString());
                flag = FileUtils.write(jsonObject.toString(), fileName);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e(TAG, "saveXminutes()  再次写入数据发生异常  exception =  " + e.getMessage() + "  cause = " + e.getCause());
            }
        }
        // As in saveStatistic, counters are reset only if the write above succeeded.
        resetMemoryData(flag, adUnitList);
    }

    /**
     * generateKey configName _=====_ configVersion
     *
     * @return
     */
    public static String generateKeyByConfigNameVersion() {
        // For config name "main" and version 7, the key is "main_=====_7".
        return AdHelper.getInstance().getConfigName() + CONFIG_SPLIT +
                AdHelper.getInstance().getConfigVersion();
    }

    /**
     * Returns the part before the first separator, so a key without one yields the whole key. An
     * empty key falls back to the current config name, and so does a key that is only the
     * separator, since split then returns an empty array.
     */
    public static String getConfigNameBygenerateKey(String key) {
        String configName = AdHelper.getInstance().getConfigName();
        if (TextUtils.isEmpty(key)) {
            return configName;
        }
        String[] strings = key.split(CONFIG_SPLIT);
        if (strings.length >= 1) {
            return strings[0];
        }
        return configName;
    }

    /**
     * Returns the part after the first separator, so "main_=====_7" gives "7". Anything after a
     * second separator is ignored. With no separator, or an empty key, the current AdHelper config
     * version is used.
     */
    public static String getConfigVersionBygenerateKey(String key) {
        String configVersion = AdHelper.getInstance().getConfigVersion() + "";
        if (TextUtils.isEmpty(key)) {
            return configVersion;
        }
        String[] strings = key.split(CONFIG_SPLIT);
        if (strings.length >= 2) {
            return strings[1];
        }

        return configVersion;
    }


}
