/*
 * Keeps a running total of ad revenue (LTV) in a local JSON file and sends one analytics event
 * when that total passes a threshold taken from the online config. computeLTV turns a statistics
 * JSON into a revenue increment and hands it to appendLTV2File. That method adds the increment to
 * the stored total and merges the config thresholds into the stored limit_report array. It then
 * sorts the array and lets findLastOverTotalLTVUpload choose and mark one threshold, which
 * uploadLTV reports under a name built from getInstallDays. The stored fields persist between
 * calls, so each call reads, changes and rewrites the whole object. The ad price save and load at
 * the end runs on ExecutorUtils and is separate from the LTV logic.
 */
package com.minovex.adsdk;

import android.os.Bundle;
import android.text.TextUtils;

import com.minovex.adsdk.common.AdType;
import com.minovex.adsdk.common.Platform;
import com.minovex.adsdk.common.util.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static, so no instance state exists. Between calls the state lives in the LTV
 * file and in values held by AdHelper.
 */
public class LTVManager {

    /**
     * The existence check uses a File built from StatisticManager's storage directory, but reads
     * and writes pass only this name to FileUtils.
     */
    static final String ADSDK_STATISTIC_LTV_FILE_NAME = "adsdk_statistic_ltv";
    static final String TAG = LTVManager.class.getSimpleName();

    /**
     * Key of the JSON array in the LTV file. Each entry holds a LIMIT number and an UPLOAD flag.
     */
    static final String LIMIT_REPORT = "limit_report";
    //  本次限制 上传的 总ltv阈值,将从放云端的数据整理好后，存放到一个单独的键值， limit
    //使用者需要先从 配置json中获取所有的 limit 集合

    static final String LIMIT = "limit";

    //upload :   true 标识 已经上报过 ltv 回传，如果有新增ltv ,则根据走势 来进行上报，
    //如果上报了，就在 limit_report 中 修改这一段 limit 对应的 的 upload = true； 下次迭代后，会遍历这个limit 后，
    //判断已经存储的ltv 在哪两个之间，然后对其中一个 进行 上报操作。它的 value 是一个boolean 值，标识是否 上报过，如果值为true,说明已经上报过。

    static final String UPLOAD = "upload";

//    upload_latest_threshold : 已上报的阈值，上报时设置
//    我们当前已经发送过的最新阈值， 和 limit 并行，根据它的值 来比较
//    默认值 是 -1  ；默认值意味着 这个用户没有任何上报过，所以只要 totalLtv 值 >= limit 他的值 就走上报。

    static final String UPLOAD_LATEST_THRESHOLD = "upload_latest_threshold";


    /**
     * 安装天数
     */
    static final int USE_TIME_3 = 3;
    /**
     * These day counts are the upper bounds of the install-age buckets that getInstallDays returns
     * and that go into the event name.
     */
    static final int USE_TIME_7 = 7;
    static final int USE_TIME_14 = 14;
    static final int USE_TIME_30 = 30;
    static final int USE_TIME_60 = 60;
    static final int USE_TIME_90 = 90;
    static final int USE_TIME_120 = 120;
    static final int USE_TIME_180 = 180;
    /**
     * Returned when no install-time source gives a value. The matching threshold is then marked as
     * reported without sending an event.
     */
    static final int USE_TIME_NO_VALIDE = -1;



    /**
     * Returns the summed revenue of the given units without storing it; an empty list gives 0.0.
     * It uses the same per-unit formula as computeLTV.
     */
    public static double getAdUnitListProduceLtv(List<AdUnit> adUnits) {

        double addReportldtv = 0.0d;

        for (AdUnit adUnit : adUnits) {
            // Non-rewarded AdMob units earn click_statistic * cpc, for example 3 clicks at cpc
            // 0.02 give 0.06. Every other unit earns true_show_statistic * ecpm / 1000, for
            // example 1200 shows at ecpm 2.5 give 3.0.
            double currentLtv;
            // admob 非激励广告 产生的价值是 点击 * cpc
            if (adUnit.getPlatform() == Platform.ADMOB&&adUnit.getAdType()!= AdType.REWARDED) {
                currentLtv = adUnit.click_statistic * adUnit.cpc;
            } else {
                /* 其他情况按照 展示 进行计算 */
                currentLtv = adUnit.true_show_statistic * adUnit.ecpm / 1000;
            }

            // Units with a non-zero value get the detailed log; zero-value units only log their id
            // and prices.
            if(currentLtv != 0){
                LogUtil.i(TAG,"\n");
                LogUtil.i(TAG," 产生ltv价值的 广告 true_show_statistic = "+adUnit.true_show_statistic + "   click_statistic = "+ adUnit.click_statistic+"   ecpm = "+adUnit.ecpm+"   cpc = "+adUnit.cpc);
                LogUtil.i(TAG,"  产生的价值 =  "+currentLtv+"   广告ID = "+adUnit.getAdUnitId()+"  广告平台 = "+adUnit.getPlatform()+"   广告类型 = "+adUnit.getAdType());
                LogUtil.i(TAG,"\n");

            }
            else {
                LogUtil.i(TAG,"   adunitid = " + adUnit.getAdUnitId() + "  ecpm = " + adUnit.ecpm + "   cpc = " + adUnit.cpc);
            }
            addReportldtv += currentLtv;
        }
        return addReportldtv;

    }

    //计算LTV,并累加到本地文件
    static void computeLTV(String json) {
        // Sums the revenue of every ad unit under every placement key in the JSON, then adds that
        // sum to the file in a single appendLTV2File call.
        LogUtil.i(TAG,"开始计算 LTV ");
        try {
            JSONObject jo = new JSONObject(json);
            Map<String, String> placementKeyMap = StatisticManager.getAllPlacementKeys(jo);
            double addReportldtv = 0.0d;

            for (Map.Entry<String, String> entry : placementKeyMap.entrySet()) {

                // Each map value is the JSON list of ad units for one placement; empty values are
                // skipped.
                String needStatistic = entry.getValue();
                if (TextUtils.isEmpty(needStatistic)) {
                    continue;
                }
                List<AdUnit> adUnits = JsonUtils.json2AdUnits(needStatistic);
                //在一个 placemntkey 下的
                double currentLtv;
                for (AdUnit adUnit : adUnits) {
                    // admob 非激励广告 产生的价值是 点击 * cpc
                    if (adUnit.getPlatform() == Platform.ADMOB&&adUnit.getAdType()!= AdType.REWARDED) {
                        currentLtv = adUnit.click_statistic * adUnit.cpc;
                    } else {
                        /* 其他情况按照 展示 进行计算 */
                        currentLtv = adUnit.true_show_statistic * adUnit.ecpm / 1000;
                    }
                    // The total spans all placements, so several placements feed one increment.
                    addReportldtv += currentLtv;
                    if(currentLtv != 0){
                        LogUtil.i(TAG,"\n");
                        LogUtil.i(TAG," 产生ltv价值的 广告 -------- true_show_statistic = "+adUnit.true_show_statistic + "   click_statistic = "+ adUnit.click_statistic);
                        LogUtil.i(TAG,"\n");

                    }
                    LogUtil.i(TAG," adunitid = " + adUnit.getAdUnitId()
                            + "  平台 = " + adUnit.getPlatform().getName() + "  ecpm = " + adUnit.ecpm
                            + "  cpc = " + adUnit.cpc + "  一个广告单元 ltv = " + currentLtv);
                    LogUtil.i(TAG,"\n");
                }
            }

            // Reached even when the sum is 0, so the threshold sync and scan still run. A parse
            // error before this line aborts the whole call, and nothing is added.
            appendLTV2File(addReportldtv);

        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, "computeLTV() 异常 = " + e.getMessage() + "  cause = " + e.getCause());
        }
    }

    /**
     * 计算出得LTV 的值 存入到本地文件中
     * <p>
     * 1. 当初次计算的时候，先从云端服务 拿到 全部存放到本地文件
     *
     * @param addReportldtv 新增回传的LTV
     */
    public static void appendLTV2File(double addReportldtv) {
        // Without a storage directory the increment is dropped, and nothing is recorded.
        File fileDir = StatisticManager.getStorageFileParentPath();
        if (fileDir == null) {
            return;
        }
        File localLTVFile = new File(fileDir, ADSDK_STATISTIC_LTV_FILE_NAME);
        try {
            //本地文件不存在
            if (!localLTVFile.exists()) {
                // On the first call the increment becomes the initial total and the thresholds are
                // copied in. No threshold scan runs in this round.
                localLTVFile.createNewFile();
                JSONObject localJsonObj = new JSONObject();

                /*ltv 累加*/
                localJsonObj.put("ltv", addReportldtv);
                //将服务端 上报的 limit 放到 limit_report 的文件下
                putReportLimitArrray(localJsonObj);
                LogUtil.i(TAG, " 保存到文件中的 值 = " + localJsonObj.toString());
                FileUtils.write(localJsonObj.toString(), ADSDK_STATISTIC_LTV_FILE_NAME);
            } else {
                //已经存在文件的情况，有两种情况：1 . 服务端的 limit 有新增项 需要放到文件中； 2. 要回传 ltv 值
                Object fileObj = FileUtils.read(ADSDK_STATISTIC_LTV_FILE_NAME);
                if (fileObj instanceof String) {
                    //读取文件内容，以json形式返回
                    String localJson = (String) fileObj;
                    LogUtil.i(TAG, " 从本地文件 读取内容   = " + localJson);
                    JSONObject localJsonObj = new JSONObject(localJson);

                    //取出上次已经计算的ltv
                    double computedTotalLtv = localJsonObj.optDouble("ltv", 0);
                    //清空
                    localJsonObj.remove("ltv");
                    // The stored total grows by the increment, for example 0.12 stored plus 0.03
                    // new gives 0.15.
                    computedTotalLtv += addReportldtv;
                    localJsonObj.put("ltv", computedTotalLtv);
                    //获取 limit 的 json 数组
                    JSONArray localLimitArray = localJsonObj.optJSONArray(LIMIT_REPORT);
                    //如果为空 ，说明 本地文件 中没有 limit_report 字段,新建，放入到文件中，
                    if (localLimitArray == null) {
                        // If the config list is still null, limit_report stays absent and the next
                        // call tries again. Either way no event is sent this round.
                        putReportLimitArrray(localJsonObj);
                    } else {
                        //根据limit 上报ltv
                        //上报之前保持自己 limit 的集合 和在线配置是同步的。
                        List<Double> localRealList = getListFromArrayLocal(localLimitArray);
                        // Config thresholds missing from the file are appended to the local list,
                        // so thresholds are only ever added, never removed.
                        List<Double> serverRealList = putServer2Local(localRealList);

                        // Only limits absent from the JSON array become new entries; existing
                        // entries keep their UPLOAD flags.
                        localLimitArray = putNewLocalList2JsonArray(localJsonObj, localLimitArray, serverRealList);
                        // The scan below only looks ahead one entry, so it depends on the array
                        // being ordered by LIMIT.
                        localLimitArray = JsonUtils.jsonArraySort(localLimitArray, LIMIT, false);
                        //根据最后的整理好的 limit_report 数组，来进行上报 LTV
                        findLastOverTotalLTVUpload(computedTotalLtv, localLimitArray, localJsonObj);
                    }

                    LogUtil.i(TAG, "\n 保存到文件中的 值 = " + localJsonObj.toString());
                    // The whole object is written back, including any UPLOAD flag and latest
                    // threshold the scan changed.
                    FileUtils.write(localJsonObj.toString(), ADSDK_STATISTIC_LTV_FILE_NAME);
                } else {
                    LogUtil.i(TAG, " 从本地文件中读取内容 不是字符串类型  = " + fileObj.toString());
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, "appendLTV2File() 异常  message = " + e.getMessage() + "  cause = " + e.getCause());
        }
    }

    /**
     * 上次计算的 总的ltv 大于某一个限额后，就要开始上报
     */
    private static void findLastOverTotalLTVUpload(double totalLtv, JSONArray jsonArray, JSONObject jsonObject) throws JSONException {

        // Picks the last of a run of consecutive unreported limits that the total has reached. For
        // limits 0.01, 0.05 and 0.1 with a total of 0.07, index 0 is skipped because 0.05 is also
        // reached, and 0.05 is reported. Index 0 stays unreported. On a later call with a total of
        // 0.08 it is skipped again, because the next limit 0.05 is still reached.
        int jsonArrayLength = jsonArray.length();
        JSONObject currentJsonObj;
        boolean upload;
        double currentLimit;

        for (int i = 0; i < jsonArrayLength; i++) {

            currentJsonObj = jsonArray.getJSONObject(i);
            /*是否上报过，*/
            upload = currentJsonObj.optBoolean(UPLOAD, false);
            currentLimit = currentJsonObj.optDouble(LIMIT, 0);
            //如果是没有上报过 且 当前的计算出来的总收益 >= 当前的阈值
            if (!upload && totalLtv >= currentLimit) {
                //下一个阈值也已经达到，继续找下一个
                if (((i + 1)< jsonArrayLength) && (totalLtv >= jsonArray.getJSONObject(i + 1).optDouble(LIMIT, 0))) {
                    // The look-ahead ignores whether the next entry was already reported. It only
                    // compares that entry's limit.
                    continue;
                }
                //将这个进行上报
                //上报后，将这个值 标识为已经上报
                currentJsonObj.put(UPLOAD, true);
                LogUtil.i(TAG, "上报 阈值 totalLTV = "+totalLtv+" limit = "+currentLimit);
                // The flag is already set, so with an unknown install age this threshold is used
                // up without any event.
                int useTime = getInstallDays();
                if(useTime!= USE_TIME_NO_VALIDE) {
                    updateUploadedThreshold(jsonObject, currentLimit);
                    uploadLTV(totalLtv, currentLimit);
                }
                else {
                    LogUtil.i(TAG," insall days = -1  老用户不做上报 ");
                }
                // At most one threshold is handled per call, even if the total jumped past several
                // runs.
                break;
            }
        }
    }

    /**
     * Formats "grt_al_<days>_<n>", where n is limit * 10000 + 2 cut to an int. For example, 7 days
     * and limit 0.05 give "grt_al_7_502".
     */
    private static String get_ltv_upload_event_name(int installDays,double limit){

        return String.format("grt_al_%d_%s",installDays,(int)(limit*10000 + 2)+"");
    }
    /**
     * 本次上报，就需要记录上一次上报的阈值
     * 主要起到的是一个 上报之前 额外的校验
     * @param jsonObject
     * @param currentLimit
     * @throws JSONException
     */
    private static void updateUploadedThreshold(JSONObject jsonObject, double currentLimit) throws JSONException {
        // Overwrites the previous value, so only the most recently reported limit is kept.
        // putNewLocalList2JsonArray later reads this value.
        jsonObject.remove(UPLOAD_LATEST_THRESHOLD);
        jsonObject.put(UPLOAD_LATEST_THRESHOLD, currentLimit);
    }

    /**
     * Returns the limits in array order; a null array gives null.
     */
    private static List<Double> getListFromArrayLocal(JSONArray jsonArray) throws JSONException {

        if (null == jsonArray) {
            return null;
        }
        List<Double> limitList = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            // getDouble throws when an entry lacks LIMIT, which aborts appendLTV2File before the
            // write.
            limitList.add(jsonArray.getJSONObject(i).getDouble(LIMIT));
        }
        return limitList;
    }

    /**
     * Adds each config limit that is not yet in the list and returns that same list. With a null
     * or empty config, or a null local list, the input comes back unchanged.
     */
    private static List<Double> putServer2Local(List<Double> localList) {

        List<Double> serverEcpm = AdHelper.getInstance().getLTVReportLimit();

        if(serverEcpm == null || serverEcpm.size()== 0|| localList == null){
            return  localList;
        }

        int serverLimitSize = serverEcpm.size();

        for(int i = 0;i<serverLimitSize;i++){

            double serverLimit = serverEcpm.get(i);
            // contains compares Double values exactly, so 0.05 and 0.050000001 count as different
            // limits.
            if(localList.contains(serverLimit)){
                //说明已经有了， 直接continue 下一个
               continue;
            }
            else {
                //如果没有，说明需要增加一些新的项，就需要添加进去
                localList.add(serverLimit);
            }
        }
        return localList;
    }

    //判断当前最新的 limit 是否与本地的有不同的变化
    private static  boolean changeLimit(List<Double> local){
        // Reports a change when the sizes differ or a local limit is missing from the config. A
        // null on either side counts as no change.
        List<Double> server = AdHelper.getInstance().getLTVReportLimit();
        if(local == null || server == null)
        {
            return false;
        }
        if(local.size() != server.size())
        {
            return true;
        }
        int localSize = local.size();
        for(int i =0;i<localSize;i++)
        {
            if(!server.contains(local.get(i)))
            {
                return true;
            }
        }
        return  false;
    }

    private static JSONArray putNewLocalList2JsonArray(JSONObject localJsonObj, JSONArray localLimitArray, List<Double> newList) throws JSONException {

        // A value of -1.0 means no threshold has been reported yet.
        double latestThreshold = localJsonObj.optDouble(UPLOAD_LATEST_THRESHOLD,-1.0);

        int jsonArrayLength = newList.size();
        for (int i = 0; i < jsonArrayLength; i++) {
            double currentNewLimit = newList.get(i);
            // newList also holds the limits already in the array, so haveKey is what keeps them
            // from being added twice.
            if (!haveKey(localLimitArray, currentNewLimit)) {
                //不存在这个 限制，就需要添加到 本地 文件中
                JSONObject currentLimitObject = new JSONObject();
                currentLimitObject.put(LIMIT, currentNewLimit);
                // A new limit at or below the last reported one starts out as reported. For
                // example, with a latest value of 0.05, an added 0.03 gets true, while 0.08 gets
                // false and can be reported later.
                if(latestThreshold != -1.0 && currentNewLimit <= latestThreshold){
                    currentLimitObject.put(UPLOAD, true);
                    LogUtil.i(TAG," 新增加的 "+ currentNewLimit + "   自动设置为「已经上报」的状态  latest_threshold = "+latestThreshold);
                }else {
                    currentLimitObject.put(UPLOAD, false);
                    LogUtil.i(TAG," 新增加的 "+ currentNewLimit + "  latest_threshold = "+latestThreshold);
                }
                LogUtil.i(TAG," 新增加的 server 配置到本地，limit = "+currentNewLimit);
                // Entries are appended at the end, so the caller re-sorts the array.
                localLimitArray.put(currentLimitObject);
            }
        }
        return localLimitArray;
    }



    /**
     * A limit read back from text may come out as Integer rather than Double, so both are
     * converted before comparing. Any other type is compared as -1.0.
     */
    private static boolean haveKey(JSONArray ja, double key) throws JSONException {
        if (ja == null) {
            return false;
        }
        int size = ja.length();
        double current;
        JSONObject jo;
        for (int i = 0; i < size; i++) {
            jo = ja.getJSONObject(i);
            Object object = jo.get(LIMIT);
            if (object instanceof Integer) {
                current = (int)object;
            } else if (object instanceof Double) {
                current = (double)object;
            } else {
                /* 正常不可能到这里，尽可能保证安全原则 */
                current = -1.0;
            }
            if (current == key) {
                return true;
            }
        }
        return false;
    }


    /**
     * 将云端的 ltv_report_limit 放入本地 json 的 limit_report 中
     *
     * @param localJsonObj 本地json 对象
     */
    private static void putReportLimitArrray(JSONObject localJsonObj) throws JSONException {

        // When the config list is null, LIMIT_REPORT is not written at all.
        List<Double> ltvReportLimit = AdHelper.getInstance().getLTVReportLimit();
        if (ltvReportLimit != null) {

            /* 将 limit 放入到 一个 jsonarray 中*/
            JSONArray ltvReportLimitArray = new JSONArray();
            JSONObject ltvReportLimitJsonObject;

            int limitSize = ltvReportLimit.size();
            for (int i = 0; i < limitSize; i++) {
                ltvReportLimitJsonObject = new JSONObject();
                ltvReportLimitJsonObject.put(LIMIT, ltvReportLimit.get(i));
                // Every copied limit starts unreported. This runs only when the file has no
                // LIMIT_REPORT array yet.
                ltvReportLimitJsonObject.put(UPLOAD, false);
                ltvReportLimitArray.put(ltvReportLimitJsonObject);
            }
            LogUtil.i(TAG, " 放云端的 ltv_report_limit 到本地 文件中");
            ltvReportLimitArray = JsonUtils.jsonArraySort(ltvReportLimitArray, LIMIT, false);
            // put replaces any existing LIMIT_REPORT array.
            localJsonObj.put(LIMIT_REPORT, ltvReportLimitArray);
        }
    }


    /**
     * 上报 达到当前限额的 ltv值，事件名由安装天数和限额组成
     *
     * @param addReportldtv 总的 ltv 值
     * @param currentLimit  上报的 上限值
     */
    private static void uploadLTV(double addReportldtv, double currentLimit) {

        // The bundle carries the cumulative total, not the increment, and the threshold appears
        // only in the event name.
        Bundle bundle = new Bundle();
        // Computed again here. It uses the same buckets as the check in
        // findLastOverTotalLTVUpload.
        int installDays = getInstallDays();
        bundle.putString("ad_ltv", addReportldtv + "");
        LogUtil.i(TAG, "真实最终上报，========= 开始  =========== ");
        LogUtil.i(TAG, " ad_ltv =  " + addReportldtv);
        LogUtil.i(TAG, " 阈值 =  " + currentLimit);
        LogUtil.i(TAG, " 安装天数 =  " + installDays);
        LogUtil.i(TAG, "事件名字 =  " + get_ltv_upload_event_name(installDays,currentLimit));
        LogUtil.i(TAG, "真实最终上报，========= 结束  =========== ");
        AdHelper.getInstance().sendEvent(true, get_ltv_upload_event_name(installDays,currentLimit), bundle, true);
    }




    /**
     * Takes the install time from AdHelper.install_time, then from ConfigUtils.getLiveDay, then
     * from AdHelper.getInstallTime. The first source that is not -1 wins, and its value is turned
     * into a bucket.
     */
    private static int getInstallDays() {

        int useTime;
        long install_time = AdHelper.install_time;
        if (install_time != -1) {
            // Whole days since install, cut down: 36 hours gives 1 day.
            useTime = (int) ((System.currentTimeMillis() - install_time) / (24 * 3600 * 1000));
        } else {
            useTime = ConfigUtils.getLiveDay(AdHelper.getApplication());
            if (useTime == -1) {
                long installTime = AdHelper.getInstance().getInstallTime();
                if(installTime == -1){
                    useTime =-1;
                }else {
                    long fromTime = System.currentTimeMillis() - installTime;
                    useTime = (int) (fromTime / (24 * 3600 * 1000));
                }
            }
        }

        // Rounds up to the next bucket bound. For example, 0 days gives 3, 10 days gives 14 and
        // 179 days gives 180. From 180 days on the exact day count is returned, so 200 gives 200.
        if(useTime == -1)
        {
            return  USE_TIME_NO_VALIDE; /*老用户*/
        }
        else if (useTime < USE_TIME_3) {
            return USE_TIME_3;
        } else if (useTime < USE_TIME_7) {
            return USE_TIME_7;
        } else if (useTime < USE_TIME_14) {
            return USE_TIME_14;
        } else if (useTime < USE_TIME_30) {
            return USE_TIME_30;
        } else if (useTime < USE_TIME_60) {
            return USE_TIME_60;
        } else if (useTime < USE_TIME_90) {
            return USE_TIME_90;
        } else if (useTime < USE_TIME_120) {
            return USE_TIME_120;
        } else if (useTime < USE_TIME_180) {
            return USE_TIME_180;
        } else {
            return useTime;
        }
    }

    /*****************************************************
     *   本地使用时价格的 存储逻辑，与LTV 的逻辑本质上是不相关
     *****************************************************/


    //保存价格到本地文件中,覆盖写入

    public static void savePrice2File(List<AdPrice> needToSavePrice) {
        // Returns at once; the serialization and write happen on the executor. Failures are only
        // logged.
        ExecutorUtils.runExecutorService(()->{
            try {
                String priceJson = JsonUtils.adPrice2Json(needToSavePrice);
                // An empty serialization leaves the existing price file untouched.
                if(TextUtils.isEmpty(priceJson)){
                    LogUtil.i(TAG,"savePrice2File() 不写入本地文件，因为 价格为 空 = ");
                }else {
                    //直接写入到 本地文件中
                    if(FileUtils.write(priceJson,getPriceName())){
                        LogUtil.i(TAG,"savePrice2File() 保存价格到本地文件 成功  = "+priceJson);
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
                LogUtil.e(TAG,"savePrice2File() 保存价格到本地文件 异常  = "+e.getMessage());
            }
        });
    }



    public static void getPriceFromFile(ILocalAdPrice listener){
        // The listener runs on the executor thread. It is called only when the file yields a
        // non-empty list and is never told about failures or a missing file.
        ExecutorUtils.runExecutorService(()->{
            try {
                //直接从 本地文件中获取
                Object objPrice= FileUtils.read(getPriceName());
                if(objPrice != null){
                    LogUtil.i(TAG,"getPriceFromFile()  从本地文件获取价格  = "+objPrice.toString());

                    List<AdPrice> priceList = JsonUtils.json2AdPrice(objPrice.toString());
                    if(listener!= null){
                        if(priceList != null && priceList.size()>0) {
                            LogUtil.i(TAG,"getPriceFromFile()  从本地文件获取价格 个数  = "+priceList.size());
                            listener.getLocalAdPriceSucess(priceList);
                        }
                    }
                }
                else {
                    LogUtil.i(TAG,"getPriceFromFile()  本地文件  没有广告价格  = ");
                }
            }catch (Exception e){
                e.printStackTrace();
                LogUtil.e(TAG,"getPriceFromFile()  获取本地广告价格 异常  = "+e.getMessage());
            }
        });
    }
    /**
     * Callback for getPriceFromFile; it only ever gets a non-empty list.
     */
    interface ILocalAdPrice{
        public void getLocalAdPriceSucess(List<AdPrice> adPriceList);
    }

    /**
     * Uses the same file name constant as StatisticManager, so both read and write the same price
     * file.
     */
    private static String getPriceName(){
        return StatisticManager.ADSDK_STATISTIC_AD_PRICE_FILE_NAME;
    }
}
