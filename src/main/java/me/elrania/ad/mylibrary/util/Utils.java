/*
 * Static helpers for a reward ad library. They keep the ad config string, per-ad-type quota
 * timestamps and the last offer, stored as JSON, in SharedPreferences, and they send the reward
 * GET request. Quota checks work in pairs: an update method stores the current time under a
 * per-type key, and the matching check compares that stamp plus a window against now. The quota
 * and offer helpers get the Application from the AdRewardManager singleton, so it must be set up
 * first. Only the offer helpers check for a missing Application, returning early or null.
 */
package me.elrania.ad.mylibrary.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.util.TypedValue;

import com.elrania.adlibrary.adConfig.DTAdConfigManager;
import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.net.URLEncoder;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import me.elrania.ad.mylibrary.AdRewardManager;
import me.elrania.ad.mylibrary.DTConstant;
import me.elrania.ad.mylibrary.OfferInfo;

import okhttp3.Call;

public class Utils {

    public static final String TAG = "AdConfigLogForReward";

    /**
     * Blank strings such as " " count as non-empty, since only null and length 0 are checked.
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static String getAdConfig(Context context) {
        SharedPreferences sp = context.getSharedPreferences("AdConfig", Context.MODE_PRIVATE);
        // Returns "" when no config has been saved yet.
        return sp.getString("AdRewardConfigString", "");
    }

    public static void saveAdConfig(Context activity, String config) {
        SharedPreferences sp = activity.getSharedPreferences("AdConfig", Context.MODE_PRIVATE);
        sp.edit().putString("AdRewardConfigString", config).apply();
    }

    /**
     * Sends the request asynchronously and drops the response body. A failure is only logged, with
     * no retry, so the caller never learns the outcome.
     */
    public static void reward(int adType, double amount) {
        OkHttpUtils
                .get()
                .url(getRewardUrl(amount, adType))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.e(TAG, "reward request failed, adType=" + adType + ", amount=" + amount, e);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                    }
                });
    }

    /**
     * The amount is appended with Double's string form, so 1.5 becomes "1.5" and 2 becomes "2.0".
     * Only the time zone is URL-encoded.
     */
    public static String getRewardUrl(double amount, int adType) {
        StringBuilder sb = new StringBuilder();
        sb.append("https://api.example:9230/websvr/proxy/103/adReward?");
        sb.append("amount=").append(amount);

        // This is the standard-time short name in US locale, such as "PST" or "GMT+08:00", so '+'
        // and ':' need encoding.
        String tz = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT, Locale.US);
        tz = URLEncoder.encode(tz);
        sb.append("&tz=").append(tz);

        sb.append("&adflag=").append(0);
        sb.append("&actualIP=").append(DTConstant.IP);
        sb.append("&userId=").append(DTConstant.USER_ID);
        sb.append("&countryCode=").append(DTConstant.COUNTRY_CODE_ID);
        sb.append("&adtype=").append(adType);

        // orderId is a UUID built from the userId and the current time
        long currentTIme = System.currentTimeMillis();
        sb.append("&TrackCode=").append(currentTIme);
        // The user id fills the UUID's high 64 bits and the current time fills the low bits.
        // parseLong throws NumberFormatException if USER_ID is not a decimal long, which aborts
        // the URL build. TrackCode and orderid read the clock separately, so they can differ by a
        // millisecond.
        UUID orderId = new UUID(Long.parseLong(DTConstant.USER_ID), System.currentTimeMillis());
        sb.append("&orderid=").append(orderId);
        sb.append("&deviceId=").append(DTConstant.DEVICE_ID);
        sb.append("&token=").append(DTConstant.TOKEN);

        return sb.toString();
    }

    /**
     * The input is treated as dp and pixels are returned, truncated by the int cast; at density
     * 2.0, 10 gives 20.
     */
    public static int toDp(Context context, int pxValue) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pxValue,
                context.getResources().getDisplayMetrics()));
    }

    /**
     * Returns true while the last recorded click is still inside the window. When no quota control
     * is configured, the window is one day (86,400,000 ms).
     */
    public static boolean isOfferClickQuotaFullWithAdType(int adType) {
        AdQuotaControl adClickQuotaControl = DTAdConfigManager.Companion.getINSTANCE().getAdClickQuotaControl();
        long timeDistance;
        if (adClickQuotaControl != null) {
            timeDistance = adClickQuotaControl.getTimeDistanceMilliSecondWithAdType(adType);
        } else {
            timeDistance = 24 * 60 * 60 * 1000; //毫秒
        }

        SharedPreferences sp = AdRewardManager.getInstance().getApplication().getSharedPreferences("AdConfig", Context.MODE_PRIVATE);
        // The key joins the type and a suffix, so type 3 reads "3adClickTime". A missing key gives
        // 0, so a type never clicked reports false.
        long LastClickTimeStamp = sp.getLong(adType + "adClickTime", 0);
        // For example, with a click stamped at T and a one-day window, the result is true up to
        // and including T+86,400,000 and false after that.
        return (LastClickTimeStamp + timeDistance >= System.currentTimeMillis());
    }

    /**
     * Same rule as the click check, but it uses the install quota control and the "adInstallTime"
     * stamp.
     */
    public static boolean isOfferQuotaFullWithAdType(int adType) {
        AdQuotaControl adQuotaControl = DTAdConfigManager.Companion.getINSTANCE().getAdQuotaControl();
        long timeDistance;
        if (adQuotaControl != null) {
            timeDistance = adQuotaControl.getTimeDistanceMilliSecondWithAdType(adType);
        } else {
            timeDistance = 24 * 60 * 60 * 1000; //毫秒
        }

        SharedPreferences sp = AdRewardManager.getInstance().getApplication().getSharedPreferences("AdConfig", Context.MODE_PRIVATE);
        long LastInstallTimeStamp = sp.getLong(adType + "adInstallTime", 0);
        return (LastInstallTimeStamp + timeDistance >= System.currentTimeMillis());
    }

    public static void updateOfferClickQuotaFullWithAdType(int adType) {
        // apply() makes the new stamp visible to the check methods at once, while the disk write
        // happens in the background.
        AdRewardManager.getInstance().getApplication().getSharedPreferences("AdConfig", Context.MODE_PRIVATE)
                .edit().putLong(adType + "adClickTime", System.currentTimeMillis()).apply();
    }

    public static void updateOfferQuotaFullWithAdType(int adType) {
        AdRewardManager.getInstance().getApplication().getSharedPreferences("AdConfig", Context.MODE_PRIVATE)
                .edit().putLong(adType + "adInstallTime", System.currentTimeMillis()).apply();
    }

    public static void saveOfferInfo(OfferInfo offerInfo) {
        if (AdRewardManager.getInstance().getApplication() == null) {
            return;
        }
        SharedPreferences sp = AdRewardManager.getInstance().getApplication().getSharedPreferences("AdRewardManager", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String infoString = gson.toJson(offerInfo);
        sp.edit().putString("offerInfo", infoString).apply();
    }

    /**
     * The string is stored without validation, so malformed JSON makes getOfferInfo's fromJson
     * throw.
     */
    public static void saveOfferInfo(String offerInfoString) {
        if (AdRewardManager.getInstance().getApplication() == null) {
            return;
        }
        SharedPreferences sp = AdRewardManager.getInstance().getApplication().getSharedPreferences("AdRewardManager", Context.MODE_PRIVATE);
        sp.edit().putString("offerInfo", offerInfoString).apply();
    }

    public static OfferInfo getOfferInfo() {
        if (AdRewardManager.getInstance().getApplication() == null) {
            return null;
        }
        SharedPreferences sp = AdRewardManager.getInstance().getApplication().getSharedPreferences("AdRewardManager", Context.MODE_PRIVATE);
        String infoString = sp.getString("offerInfo", "");
        // An empty or missing stored value means no offer, so null is returned instead of parsing.
        if (infoString == null || "".equalsIgnoreCase(infoString)) {
            return null;
        }
        Gson gson = new Gson();
        return gson.fromJson(infoString, OfferInfo.class);
    }

}
