/*
 * Converts ad-unit statistics and ad prices between in-memory lists and JSON array strings, and
 * sorts JSON arrays by a numeric key. adUnits2Json and json2AdUnits are a pair that write and read
 * the same field keys, and adPrice2Json and json2AdPrice share the key constants below; entries
 * the writers skip never reach the readers. The readers fill any absent key with a default, so
 * partial strings still parse. currentDate supplies the UTC timestamp written as each unit's
 * summary date, and jsonArraySort returns a new array rather than reordering its input.
 */
package com.minovex.adsdk;

import android.text.TextUtils;

import com.minovex.adsdk.common.AdType;
import com.minovex.adsdk.common.Platform;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {


    /**
     * Field keys shared by adPrice2Json and json2AdPrice, so a price written by one is read back
     * under the same names.
     */
    static final String ID = "id";
    static final String PLATFROM = "platform";
    static final String ECPM = "ecpm";
    static final String CPC = "cpc";


    /**
     * Builds one JSON object per usable unit and returns the array as a string; a null list yields
     * an empty string, which json2AdUnits reads as an empty list, while an empty list yields "[]".
     */
    public static String adUnits2Json(List<AdUnit> adUnits) throws JSONException {
        if (adUnits == null) {
            return "";
        }

        JSONArray array = new JSONArray();
        for (int i = 0; i < adUnits.size(); i++) {
            AdUnit adUnit = adUnits.get(i);

            // Units with a null or empty id or a null ad type are left out of the output entirely.
            if (adUnit.getAdUnitId() == null || adUnit.getAdUnitId().equals("") || adUnit.getAdType() == null) {
                continue;
            }


            JSONObject object = new JSONObject();
            object.put("request_statistic", adUnit.request_statistic);
            object.put("ad_type", adUnit.getAdType().name);
            object.put("ad_id", adUnit.getAdUnitIdMd5());
            object.put("adUnitId", adUnit.getAdUnitId());
            object.put("fill", adUnit.fill_statistic);
            object.put("no_fill", adUnit.no_fill_statistic);
            object.put("show", adUnit.show_statistic);
            object.put("true_show", adUnit.true_show_statistic);
            object.put("click", adUnit.click_statistic);
            object.put("placement", adUnit.getPlacementId());
            object.put("platform", adUnit.getPlatform().name);
            object.put("unit_priority", adUnit.getPriority());
            // The summary date is the time of this call, not the unit's stored
            // summary_date_statistic, so a unit written and read back carries the time it was
            // serialized.
            object.put("summary_date", currentDate());
            object.put("cost_seconds", adUnit.cost_seconds_statistic);

            object.put("load_success_counts_statistic", adUnit.load_success_counts_statistic);
            object.put("max_cost_seconds_statistic", adUnit.max_cost_seconds_statistic);
            object.put("min_cost_seconds_statistic", adUnit.min_cost_seconds_statistic);
            object.put("total_cost_seconds_statistic", adUnit.total_cost_seconds_statistic);

            object.put("ecpm", adUnit.ecpm);
            object.put("cpc", adUnit.cpc);

            array.put(object);
        }
        return array.toString();
    }


    /**
     * Parses a string from adUnits2Json back into typed units; data must not be null, and a
     * malformed string or a non-object element makes the array constructor or getJSONObject throw
     * JSONException.
     */
    public static List<AdUnit> json2AdUnits(String data) throws JSONException {
        List<AdUnit> list = new ArrayList<>();
        if (data.equals("")) {
            return list;
        }
        JSONArray array = new JSONArray(data);

        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            long request_statistic = object.optLong("request_statistic", 0);
            String ad_type = object.optString("ad_type", "");
            String ad_id = object.optString("ad_id", "");
            String adUnitId = object.optString("adUnitId", "");
            long fill = object.optLong("fill", 0);
            long no_fill = object.optLong("no_fill", 0);
            long show = object.optLong("show", 0);
            long true_show = object.optLong("true_show", 0);
            long click = object.optLong("click", 0);
            String placement = object.optString("placement", "");
            String platform = object.optString("platform", "");
            // Missing keys take defaults: counts and cost seconds 0, priority 1, and the summary
            // date the current time.
            int unit_priority = object.optInt("unit_priority", 1);
            String summary_date = object.optString("summary_date", currentDate());
            long cost_seconds = object.optLong("cost_seconds", 0L);

            // These load-time statistics default to 1 rather than 0 when their keys are absent.
            long load_success_counts_statistic = object.optLong("load_success_counts_statistic", 1L);
            long max_cost_seconds_statistic = object.optLong("max_cost_seconds_statistic", 1L);
            long min_cost_seconds_statistic = object.optLong("min_cost_seconds_statistic", 1L);
            long total_cost_seconds_statistic = object.optLong("total_cost_seconds_statistic", 1L);

            double ecpm = object.optDouble("ecpm", 0);
            double cpc = object.optDouble("cpc", 0);

            AdUnit adUnit = null;

            // The ad_type string picks the concrete subclass; a string matching none of the five
            // names leaves adUnit null, and that entry is dropped.
            if (ad_type.equals(AdType.BANNER.name)) {
                adUnit = new AdUnitBanner();
                adUnit.setAdType(AdType.BANNER);
            } else if (ad_type.equals(AdType.INTERSTITIAL.name)) {
                adUnit = new AdUnitInterstitial();
                adUnit.setAdType(AdType.INTERSTITIAL);
            } else if (ad_type.equals(AdType.NATIVE.name)) {
                adUnit = new AdUnitNative();
                adUnit.setAdType(AdType.NATIVE);
            } else if (ad_type.equals(AdType.REWARDED.name)) {
                adUnit = new AdUnitRewared();
                adUnit.setAdType(AdType.REWARDED);
            } else if (ad_type.equals(AdType.SPLASH.name)) {
                adUnit = new AdUnitSplash();
                adUnit.setAdType(AdType.SPLASH);
            }

            if (adUnit != null) {
                adUnit.request_statistic = request_statistic;
                adUnit.setAdUnitId(adUnitId);
                adUnit.setAdUnitIdMd5(ad_id);
                adUnit.fill_statistic = fill;
                adUnit.no_fill_statistic = no_fill;
                adUnit.show_statistic = show;
                adUnit.true_show_statistic = true_show;
                adUnit.click_statistic = click;
                adUnit.setPlacementId(placement);
                adUnit.setPlatform(Platform.fromStr(platform));
                adUnit.setPriority(unit_priority);
                adUnit.summary_date_statistic = summary_date;
                adUnit.cost_seconds_statistic = cost_seconds;

                adUnit.load_success_counts_statistic = load_success_counts_statistic;
                adUnit.max_cost_seconds_statistic = max_cost_seconds_statistic;
                adUnit.min_cost_seconds_statistic = min_cost_seconds_statistic;
                adUnit.total_cost_seconds_statistic = total_cost_seconds_statistic;

                adUnit.ecpm = ecpm;
                adUnit.cpc = cpc;
                list.add(adUnit);
            }
        }

        return list;

    }

    /**
     * Formats the current instant as "yyyy-MM-dd HH:mm:ss" in UTC, so a moment at 14:05:09 UTC
     * ends in "14:05:09" whatever the device time zone.
     */
    private static String currentDate() {
        Date currentTime = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        String dateString = formatter.format(currentTime);
        if (!TextUtils.isEmpty(dateString)) {
            // Each digit in the Unicode range U+0660 to U+0669 is replaced with the ASCII digit of
            // the same value, so the returned string holds only ASCII digits whatever digits the
            // formatter produced.
            dateString = dateString.replaceAll("\u0660", "0");
            dateString = dateString.replaceAll("\u0661", "1");
            dateString = dateString.replaceAll("\u0662", "2");
            dateString = dateString.replaceAll("\u0663", "3");
            dateString = dateString.replaceAll("\u0664", "4");
            dateString = dateString.replaceAll("\u0665", "5");
            dateString = dateString.replaceAll("\u0666", "6");
            dateString = dateString.replaceAll("\u0667", "7");
            dateString = dateString.replaceAll("\u0668", "8");
            dateString = dateString.replaceAll("\u0669", "9");
        }
        return dateString;

    }


    /**
     * Copies the objects into a list, sorts it by the numeric value under sortKey, and puts the
     * result into a new array, leaving jsonArr unchanged; every element must be a JSON object or
     * getJSONObject throws. Collections.sort is stable, so entries with equal values keep their
     * input order.
     */
    public static JSONArray jsonArraySort(JSONArray jsonArr, String sortKey, final boolean is_desc) throws JSONException {
        JSONArray sortedJsonArray = new JSONArray();
        List<JSONObject> jsonValues = new ArrayList<JSONObject>();
        for (int i = 0; i < jsonArr.length(); i++) {
            jsonValues.add(jsonArr.getJSONObject(i));
        }
        Collections.sort(jsonValues, new Comparator<JSONObject>() {
            private final String KEY_NAME = sortKey;

            @Override
            public int compare(JSONObject a, JSONObject b) {
                double valA = 0;
                double valB = 0;
                // A missing or non-numeric value counts as 0 on either side.
                try {
                    valA = a.optDouble(KEY_NAME, 0);
                    // Unlike optDouble above, getDouble throws when the key is absent or not
                    // numeric; the catch then leaves valB at 0.
                    valB = b.getDouble(KEY_NAME);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Example: with is_desc true, a = 2.5 and b = 4 give 4 - 2.5 = 1.5, so
                // returnResult yields 1 and b sorts before a.
                if (is_desc) {
                    return returnResult(valB - valA);
                } else {
                    return returnResult(valA - valB);
                }
            }

            // Reduces the difference to its sign instead of casting it to int, so a difference
            // such as 0.4 is not truncated to 0 and treated as equal.
            private int returnResult(double result) {
                if (result > 0) {
                    return 1;
                } else if (result < 0) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });

        // The sorted list has as many elements as jsonArr, so this copies every object across in
        // sorted order.
        for (int i = 0; i < jsonArr.length(); i++) {
            sortedJsonArray.put(jsonValues.get(i));
        }
        return sortedJsonArray;

    }

    /**
     * Serializes prices under the shared key constants; a null list yields an empty string, which
     * json2AdPrice reads as an empty list.
     */
    public static String adPrice2Json(List<AdPrice> adPrices) throws JSONException {
        if (adPrices == null) {
            return "";
        }

        JSONArray array = new JSONArray();
        for (int i = 0; i < adPrices.size(); i++) {
            AdPrice adPrice = adPrices.get(i);

            // Prices with a null or empty id or a null platform are not written.
            if (adPrice.id == null || adPrice.id.equals("") || adPrice.platform == null) {
                continue;
            }

            JSONObject object = new JSONObject();
            object.put(ID, adPrice.id);
            object.put(PLATFROM, adPrice.platform);
            object.put(ECPM, adPrice.ecpm);
            object.put(CPC, adPrice.cpc);

            array.put(object);
        }
        return array.toString();
    }

    /**
     * Reads every element back into an AdPrice, with an empty string as the default for id and
     * platform and 0 for ecpm and cpc. Unlike json2AdUnits, it drops no entry. data must not be
     * null.
     */
    public static List<AdPrice> json2AdPrice(String data) throws JSONException {
        List<AdPrice> list = new ArrayList<>();
        if (data.equals("")) {
            return list;
        }
        JSONArray array = new JSONArray(data);

        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            String id = object.optString(ID, "");
            String platform = object.optString(PLATFROM, "");
            double ecpm = object.optDouble(ECPM, 0);
            double cpc = object.optDouble(CPC, 0);

            AdPrice adPrice = new AdPrice();
            adPrice.id = id;
            adPrice.platform = platform;
            adPrice.ecpm = ecpm;
            adPrice.cpc = cpc;
            list.add(adPrice);
        }

        return list;

    }
}
