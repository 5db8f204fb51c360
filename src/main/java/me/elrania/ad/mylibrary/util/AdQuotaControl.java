/*
 * Parses a JSON array of per-ad-type quota entries into AdQuotaItem objects and turns the matching
 * entry into a minimum interval between shows for an ad type. Each AdQuotaItem carries a type, an
 * enable flag and an AdQuota holding a count and a length in days. The interval is dayLength days
 * divided by quota, with one day as the fallback. toString serializes the whole object with Gson.
 */
package me.elrania.ad.mylibrary.util;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdQuotaControl implements Serializable {
    public static final String TAG = "AdQuotaControl";
    public final long DAT_HOUR = 24;
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, computed as long.
     */
    public final long DAY_MILLISECOND = DAT_HOUR * 60 * 60 * 1000;

    public List<AdQuotaItem> adQuotaItemArray = new ArrayList<>();

    public AdQuotaControl() {

    }

    public static class AdQuotaItem implements Serializable {
        public static final String KEY_AD_TYPE = "adType";
        public static final String KEY_AD_QUOTA = "adQuota";
        public static final String KEY_AD_QUOTA_ENABLE = "adQuotaEnable";
        /**
         * 广告类型
         */
        public int adType = 0;
        /**
         * 广告额度是否开启，1为开启
         */
        public int adQuotaEnable = 1;

        /**
         * 用户额度控制
         */
        public AdQuota adQuota;

        /**
         * A null object leaves the defaults: type 0, enabled 1 and adQuota null. With a non-null
         * object, optInt returns 0 for missing keys, so a missing adQuotaEnable turns the item
         * off. A missing adQuota object still produces an AdQuota with its own defaults.
         */
        public AdQuotaItem(JSONObject adQuotaItemJson) {
            if (adQuotaItemJson != null) {
                adType = adQuotaItemJson.optInt(AdQuotaItem.KEY_AD_TYPE);

                JSONObject adQuataJson = adQuotaItemJson.optJSONObject(AdQuotaItem.KEY_AD_QUOTA);
                adQuota = new AdQuota(adQuataJson);

                adQuotaEnable = adQuotaItemJson.optInt(AdQuotaItem.KEY_AD_QUOTA_ENABLE);
            }
        }
    }

    public static class AdQuota implements Serializable {
        public static final String KEY_QUOTA = "quota";
        public static final String KEY_DAY_LENGTH = "dayLength";
        /**
         * 额度
         */
        public int quota = 1;
        /**
         * 天的个数，num=1是代表一天，num=2是代表两天，时长的长短除以额度，是展示间隔时长
         */
        public long dayLength = 1;

        /**
         * A null object keeps quota 1 and dayLength 1, but a present object with missing keys
         * yields 0 for both.
         */
        public AdQuota(JSONObject adQuataJson) {
            if (adQuataJson != null) {
                quota = adQuataJson.optInt(KEY_QUOTA);
                dayLength = adQuataJson.optInt(KEY_DAY_LENGTH);
            }
        }
    }

    /**
     * Only the first item whose type matches is used. If it is enabled and its quota is nonzero,
     * the result is dayLength days divided by quota; e.g. dayLength 2 and quota 4 give 172,800,000
     * / 4 = 43,200,000 ms, or 12 hours. If that item fails the check, or no item matches, the
     * result is one day.
     */
    public long getTimeDistanceMilliSecondWithAdType(int adType) {
        long distanceTime;
        for (AdQuotaItem adQuotaItem : adQuotaItemArray) {
            if (adQuotaItem.adType != adType) {
                continue;
            }
            if (adQuotaItem.adQuotaEnable == 1 && adQuotaItem.adQuota.quota != 0) {
                distanceTime = (adQuotaItem.adQuota.dayLength * DAY_MILLISECOND) / adQuotaItem.adQuota.quota;
                return distanceTime;
            }

            break;
        }

        distanceTime = 60 * 1000 * 60 * 24;
        return distanceTime;
    }


    @Override
    public String toString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    public AdQuotaControl(JSONArray adQuotaItemJArray) {
        if (adQuotaItemJArray != null) {
            // Entries that are not JSON objects are skipped, and a null array leaves the list
            // empty.
            for (int i = 0; i < adQuotaItemJArray.length(); i++) {
                JSONObject adQuotaItemJson = adQuotaItemJArray.optJSONObject(i);
                if (adQuotaItemJson != null) {
                    AdQuotaItem adQuotaItem = new AdQuotaItem(adQuotaItemJson);
                    adQuotaItemArray.add(adQuotaItem);
                }
            }
        }
    }
}
