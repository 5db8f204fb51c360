/*
 * Builds one ad-configuration snapshot from a JSON string handed to the constructor, copying each
 * recognised key into a public field that other ad code then reads directly. Most keys are copied
 * only when present, so the field initialisers act as defaults, and a nested "videoStrategy"
 * object supplies the video limits. Two keys hold their own small formats: "interstitialAdListNew"
 * is a comma list of type-count pairs parsed by AdTypeCount, and "nativeAdClickToAdmob" is an
 * array that parseNativeAdClickToAdmob turns into per-type placement ratios. Whatever happens
 * during parsing, the constructor ends with a non-empty blacklist.
 */
package app.ads;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.settings.AppConstants;
import me.elrania.app.im.ad.AdConfig;
import me.elrania.app.im.datatype.BOOL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdCommonConfig {

    /**
     * ENABLED and DISABLED mirror BOOL.TRUE and BOOL.FALSE; the two DEMO constants are plain
     * aliases of ENABLED, so all three flurryNativeVideo flags below start enabled.
     */
    public static final int ENABLED = BOOL.TRUE;
    public static final int DEMO_ENABLED = ENABLED;
    public static final int DEMO_NO_BLACK_ENABLED = DEMO_ENABLED;
    public static final int DISABLED = BOOL.FALSE;

    /**
     * Replaced by the parsed "blackNativeAdList"; if that list is empty, or no JSON is given at
     * all, the constructor fills it with ids 22, 39 and 34.
     */
    public List<Integer> blackAdList = new ArrayList<Integer>();

    public int fbNativeIdControl = 0;
    /**
     * Read with optString and this value as the fallback, so an absent key leaves "1" in place.
     */
    public String appOWEnable = "1";
    public int interstitialConfigIndex = 1;
    /**
     * Read with optInt and no has() guard, like fbNativeIdControl, so an absent or non-numeric key
     * sets it to 0.
     */
    public int enableEnterAppShowAd;
    /**
     * Built from "interstitialAdListNew"; for example "3-2,5-1" gives two entries, {adType 3,
     * adCount 2} and {adType 5, adCount 1}, in the order written.
     */
    public List<AdTypeCount> interstitialAdConfigs = new ArrayList<AdCommonConfig.AdTypeCount>();
    public int minVideoLimitCount = 10;
    public String vpnVideoLimit = "";
    public int grayRefreshTime = -1;
    public int appWallInstallCount = 1;
    public int bannerCloseAdCount = 3;
    public int bannerRemoveAdCount = 3;
    /**
     * Keyed by native ad type, each value holding that type's placement/ratio pairs in the order
     * they appear in the JSON; filled only by parseNativeAdClickToAdmob.
     */
    public Map<Integer, List<PlacementRatio>> adPlacementRatios = new HashMap<Integer, List<AdCommonConfig.PlacementRatio>>();

    public int videoAfterInterstitialCount = 1;
    public int videoAfterVideoCount = 1;

    public int videoAfterVideoWaitingTime = 3;
    public int flurryNativeVideoAfterVideoWaitingTime = 5;
    public int loadingViewWaitingTime = 1;
    public int loadingViewAdMaskEnable = 0;

    public int checkinLoadingLeastShowTime = 5;
    //每日签到结束后广告延时展示时间
    public int checkinEndAdDelayShowTime = 3;

    public int flurryNativeVideoEnable = ENABLED;
    public int flurryNativeVideoDemoEnable = DEMO_ENABLED;
    public int flurryNativeVideoDemoNoBlackEnable = DEMO_NO_BLACK_ENABLED;
    public float flurryNativeVideoSendingCredits = 0.5f;
    public int flurryNativeVideoRewardWaitingTime = 3;

    public double videoOfferCRate = 0.20;

    /**
     * Both totals start at Integer.MAX_VALUE, so neither caps anything until "videoStrategy"
     * supplies a number.
     */
    public int totalLimitVPN = Integer.MAX_VALUE;
    public int totalLimit = Integer.MAX_VALUE;
    public boolean isVideoPreferCC = false;
    public int videoEndPlayInterstitialDisable = DISABLED;
    public String interstitialAdList;
    public String videoAdList;
    public String interstitialAdPlacement;
    public String videoAdPlacement;
    public String interstitialAdLimit;
    public String videoAdLimit;
    public String adPositionList;
    public String nativeAdLibConfig;

    /**
     * Parses one "type-count" piece. Only a string that splits on "-" into exactly two parts sets
     * the fields; "3-2-1" or "-3-2" (three parts) leave both at 0 and still produce an object. A
     * non-numeric part throws NumberFormatException, which the constructor catches so the piece is
     * dropped. Being an inner class, it can only be created through an AdCommonConfig instance.
     */
    public class AdTypeCount {
        public int adType;
        public int adCount;

        public AdTypeCount(String str) {
            if (str != null) {
                String[] strs = str.split("-");
                if (strs.length == 2) {
                    adType = Integer.parseInt(strs[0]);
                    adCount = Integer.parseInt(strs[1]);
                }
            }
        }

        @Override
        public String toString() {
            return " { adType = " + adType + " , adCount = " + adCount + " }";
        }
    }

    /**
     * Plain holder that parseNativeAdClickToAdmob fills field by field after parsing each number.
     */
    public static class PlacementRatio {
        public int adPlacement;
        public int Ratio;

        @Override
        public String toString() {
            return " { adPlacement = " + adPlacement + " , Ratio = " + Ratio + " }";
        }
    }

    /**
     * A null or empty string skips parsing and only installs the default blacklist.
     */
    public AdCommonConfig(String commonConfigString) {
        String opaqueBlobV  = AppConstants.opaqueBlobV;

        String str = " commonConfigString = " + commonConfigString;

        if (commonConfigString != null && commonConfigString.length() != 0) {
            try {
                // Text that is not a JSON object throws here and goes straight to the catch,
                // leaving every field at its default.
                JSONObject commonConfig = new JSONObject(commonConfigString);
                // optString yields an empty string for a missing key, which is what parseIntList
                // receives in that case.
                blackAdList = AdConfig.parseIntList(commonConfig.optString("blackNativeAdList"));
                fbNativeIdControl = commonConfig.optInt("fbNativeIdControl");
                appOWEnable = commonConfig.optString("appOWEnable", appOWEnable);
                enableEnterAppShowAd = commonConfig.optInt("enableEnterAppShowAd");

                // The has() guard matters because optInt returns 0 for a missing key; without it,
                // absent keys would overwrite defaults such as 1 or 10. The same guard repeats for
                // most keys below.
                if (commonConfig.has("interstitialConfigIndex")) {
                    interstitialConfigIndex = commonConfig.optInt("interstitialConfigIndex");
                }

                String AdTypeCounts = commonConfig.optString("interstitialAdListNew");
                // A missing key gives an empty string, whose split yields a single empty piece
                // that the length check below skips.
                if (AdTypeCounts != null) {
                    String[] addTypeArr = AdTypeCounts.split(",");
                    for (String str1 : addTypeArr) {
                        if (str1 != null && str1.length() > 0) {
                            try {
                                AdTypeCount ac = new AdTypeCount(str1);
                                interstitialAdConfigs.add(ac);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                if (commonConfig.has("minVideoLimitCount")) {
                    minVideoLimitCount = commonConfig.optInt("minVideoLimitCount");
                }
                if (blackAdList != null) {
                    str += " blackNativeAdList = " + Arrays.toString(blackAdList.toArray());
                }

                str += " fbNativeIdControl = " + fbNativeIdControl;
                str += " appOWEnable = " + appOWEnable;
                str += " interstitialConfigIndex = " + interstitialConfigIndex;
                str += "enableEnterAppShowAd = " + enableEnterAppShowAd;

                if (interstitialAdConfigs != null) {
                    str += " interstitialAdListNew = " + Arrays.toString(interstitialAdConfigs.toArray());
                }
                str += " minVideoLimitCount = " + minVideoLimitCount;

                if (commonConfig.has("grayRefreshTime")) {
                    grayRefreshTime = commonConfig.optInt("grayRefreshTime");
                }
                str += " grayRefreshTime = " + grayRefreshTime;

                if (commonConfig.has("appWallInstallCount")) {
                    appWallInstallCount = commonConfig.optInt("appWallInstallCount");
                }
                str += "appWallInstallCount = " + appWallInstallCount;

                if (commonConfig.has("bannerCloseAdCount")) {
                    bannerCloseAdCount = commonConfig.optInt("bannerCloseAdCount");
                }
                str += "bannerCloseAdCount = " + bannerCloseAdCount;

                if (commonConfig.has("bannerRemoveAdCount")) {
                    bannerRemoveAdCount = commonConfig.optInt("bannerRemoveAdCount");
                }
                str += "bannerRemoveAdCount = " + bannerRemoveAdCount;


                // optJSONArray is non-null only when the value really is an array; optString then
                // gives that array's JSON text, which parseNativeAdClickToAdmob parses again.
                if (commonConfig.optJSONArray("nativeAdClickToAdmob") != null) {
                    String nativeAdClickToAdmobString = commonConfig.optString("nativeAdClickToAdmob");
                    parseNativeAdClickToAdmob(nativeAdClickToAdmobString);
                }


                // The JSON key is read exactly as spelled here, "videoAfterIntesitialCount", while
                // the field uses the full word.
                if (commonConfig.has("videoAfterIntesitialCount")) {
                    videoAfterInterstitialCount = commonConfig.optInt("videoAfterIntesitialCount");
                }
                if (commonConfig.has("videoAfterVideoCount")) {
                    videoAfterVideoCount = commonConfig.optInt("videoAfterVideoCount");
                }
                str += "CommonConfig videoAfterIntesitialCount = " + videoAfterInterstitialCount +
                        " videoAfterVideoCount = " + videoAfterVideoCount;

                if (commonConfig.has("videoAfterVideoWaitingTime")) {
                    videoAfterVideoWaitingTime = commonConfig.optInt("videoAfterVideoWaitingTime");
                }
                str += "CommonConfig videoAfterVideoWaitingTime = " + videoAfterVideoWaitingTime;


                if (commonConfig.has("loadingViewWaitingTime")) {
                    loadingViewWaitingTime = commonConfig.optInt("loadingViewWaitingTime");
                }
                str += "CommonConfig loadingViewWaitingTime = " + loadingViewWaitingTime;

                if (commonConfig.has("loadingViewAdMaskEnable")) {
                    loadingViewAdMaskEnable = commonConfig.optInt("loadingViewAdMaskEnable");
                }
                str += "CommonConfig loadingViewAdMaskEnable = " + loadingViewAdMaskEnable;

                if (commonConfig.has("checkinLoadingLeastShowTime")) {
                    checkinLoadingLeastShowTime = commonConfig.optInt("checkinLoadingLeastShowTime");
                }
                str += "CommonConfig checkinLoadingLeastShowTime = " + checkinLoadingLeastShowTime;

                if (commonConfig.has("flurryNativeVideoAfterVideoWaitingTime")) {
                    flurryNativeVideoAfterVideoWaitingTime = commonConfig.optInt("flurryNativeVideoAfterVideoWaitingTime");
                }
                str += "CommonConfig flurryNativeVideoAfterVideoWaitingTime = " + flurryNativeVideoAfterVideoWaitingTime;

                if (commonConfig.has("flurryNativeVideoSendingCredits")) {
                    // optDouble's double result is narrowed to float to fit the field.
                    flurryNativeVideoSendingCredits = (float) commonConfig.optDouble("flurryNativeVideoSendingCredits");
                }
                str += "CommonConfig flurryNativeVideoSendingCredits = " + flurryNativeVideoSendingCredits;

                if (commonConfig.has("flurryNativeVideoRewardWaitingTime")) {
                    flurryNativeVideoRewardWaitingTime = commonConfig.optInt("flurryNativeVideoRewardWaitingTime");
                }
                str += "CommonConfig flurryNativeVideoRewardWaitingTime = " + flurryNativeVideoRewardWaitingTime;


                String areaClickControlString = null;
                if (commonConfig.has("areaClickControl")) {
                    areaClickControlString = commonConfig.optString("areaClickControl");
                }
                str += "CommonConfig areaClickControlString = " + areaClickControlString;

                if (commonConfig.has("checkinEndAdDelayShowTime")) {
                    checkinEndAdDelayShowTime = commonConfig.optInt("checkinEndAdDelayShowTime");
                }
                str += "CommonConfig checkinEndAdDelayShowTime = " + checkinEndAdDelayShowTime;

                if (commonConfig.has("videoOfferCRate")) {
                    videoOfferCRate = commonConfig.optDouble("videoOfferCRate");
                }
                str += "videoOfferCRate = " + videoOfferCRate;

                if (commonConfig.has("flurryNativeVideoEnable")) {
                    flurryNativeVideoEnable = commonConfig.optInt("flurryNativeVideoEnable");
                }
                str += "CommonConfig flurryNativeVideoEnable = " + flurryNativeVideoEnable;

                if (commonConfig.has("flurryNativeVideoDemoEnable")) {
                    flurryNativeVideoDemoEnable = commonConfig.optInt("flurryNativeVideoDemoEnable");
                }
                str += "CommonConfig flurryNativeVideoDemoEnable = " + flurryNativeVideoDemoEnable;

                if (commonConfig.has("flurryNativeVideoDemoNoBlackEnable")) {
                    flurryNativeVideoDemoNoBlackEnable = commonConfig.optInt("flurryNativeVideoDemoNoBlackEnable");
                }
                str += "CommonConfig flurryNativeVideoDemoNoBlackEnable = " + flurryNativeVideoDemoNoBlackEnable;

                if (commonConfig.has("interstitialAdList")) {
                    interstitialAdList = commonConfig.optString("interstitialAdList");
                }
                str += "CommonConfig interstitialAdList = " + interstitialAdList;

                if (commonConfig.has("videoAdList")) {
                    videoAdList = commonConfig.optString("videoAdList");
                }
                str += "CommonConfig videoAdList = " + videoAdList;

                if (commonConfig.has("interstitialAdPlacement")) {
                    interstitialAdPlacement = commonConfig.optString("interstitialAdPlacement");
                }
                str += "CommonConfig interstitialAdPlacement = " + interstitialAdPlacement;

                if (commonConfig.has("videoAdPlacement")) {
                    videoAdPlacement = commonConfig.optString("videoAdPlacement");
                }
                str += "CommonConfig videoAdPlacement = " + videoAdPlacement;

                if (commonConfig.has("interstitialAdLimit")) {
                    interstitialAdLimit = commonConfig.optString("interstitialAdLimit");
                }
                str += "CommonConfig interstitialAdLimit = " + interstitialAdLimit;

                if (commonConfig.has("videoAdLimit")) {
                    videoAdLimit = commonConfig.optString("videoAdLimit");
                }
                str += "CommonConfig videoAdLimit = " + videoAdLimit;

                if (commonConfig.has("adPositionList")) {
                    adPositionList = commonConfig.optString("adPositionList");
                }
                str += "CommonConfig adPositionList = " + adPositionList;

                if (commonConfig.has("videoStrategy")) {
                    String videoStrategyString = commonConfig.optString("videoStrategy");
                    // The nested value is taken as text and re-parsed; if it is not an object, the
                    // JSONException skips every key after this point, including
                    // "nativeAdLibConfig" and "videoEndPlayInterstitialDisable".
                    JSONObject object = new JSONObject(videoStrategyString);
                    if (object.has("videoLimitVPN")) {
                        vpnVideoLimit = object.optString("videoLimitVPN");
                    }
                    if (object.has("totalLimitVPN")) {
                        totalLimitVPN = object.optInt("totalLimitVPN");
                    }
                    if (object.has("totalLimit")) {
                        totalLimit = object.optInt("totalLimit");
                    }
                    if (object.has("isVideoPreferCC")) {
                        // Any non-zero number counts as true; a present but non-numeric value
                        // reads as 0 and so sets false.
                        if (object.optInt("isVideoPreferCC") != 0) {
                            isVideoPreferCC = true;
                        } else {
                            isVideoPreferCC = false;
                        }
                    }
                }
                str += "CommonConfig VPNVideoLimitCountString = " + vpnVideoLimit;
                str += "CommonConfig VPNVideoTotalLimit = " + totalLimitVPN;
                str += "CommonConfig totalLimit = " + totalLimit;
                str += "CommonConfig isVideoPreferCC = " + isVideoPreferCC;

                if (commonConfig.has("nativeAdLibConfig")) {
                    nativeAdLibConfig = commonConfig.optString("nativeAdLibConfig");
                }
                str += "nativeAdLibConfig: " + nativeAdLibConfig;

                if (commonConfig.has("videoEndPlayInterstitialDisable")) {
                    videoEndPlayInterstitialDisable = commonConfig.optInt("videoEndPlayInterstitialDisable");
                }
                str += "videoEndPlayInterstitialDisable = " + videoEndPlayInterstitialDisable;


            } catch (JSONException e) {
                // Fields assigned before the failing key keep their parsed values and the rest
                // keep defaults; execution continues to the blacklist check.
                e.printStackTrace();
            }
            // 黑名单为空时使用默认黑名单
            if (blackAdList.size() == 0) {
                blackAdList.add(22);
                blackAdList.add(39);
                blackAdList.add(34);
            }
            // Returning here keeps the no-JSON defaults below from being appended a second time.
            return;
        }

        // Reached only for a null or empty input string.
        blackAdList.add(22);
        blackAdList.add(39);
        blackAdList.add(34);
    }

    /**
     * Returns the raw string of the "nativeAdLibConfig" key, or null when the key was absent or
     * parsing stopped before it.
     */
    public String getNativeAdLibConfig() {
        return nativeAdLibConfig;
    }

    /**
     * Expects an array of objects such as
     * [{"nativeAdType":"3","AdPlacementRatio":[{"adPlacement":"7","Ratio":"50"}]}], which adds 3
     * -> [{7, 50}] to adPlacementRatios. The map is not cleared first, so repeated calls merge,
     * and a null argument does nothing.
     */
    public final void parseNativeAdClickToAdmob(String nativeAdClickToAdmobString) {

        String str = "nativeAdClickToAdmobString = " + nativeAdClickToAdmobString;
        if (nativeAdClickToAdmobString != null) {
            JSONArray placemenRatioJsonArray = null;
            JSONObject PlacementRatioJsonObject = null;
            try {
                placemenRatioJsonArray = new JSONArray(nativeAdClickToAdmobString);
                for (int i = 0; i < placemenRatioJsonArray.length(); i++) {
                    // getJSONObject throws when an element is not an object, ending the whole
                    // loop; types already stored stay in the map.
                    PlacementRatioJsonObject = placemenRatioJsonArray.getJSONObject(i);
                    String adType = PlacementRatioJsonObject.optString("nativeAdType");
                    if (adType != null) {
                        int AdTypeInt;
                        try {
                            // A missing "nativeAdType" reads as an empty string and fails here
                            // too, so that entry is skipped with continue.
                            AdTypeInt = Integer.parseInt(adType);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            continue;
                        }
                        // Without an "AdPlacementRatio" array the type gets no map entry; an empty
                        // array stores an empty list.
                        JSONArray AdPlacementRatioJsonArray = PlacementRatioJsonObject.optJSONArray("AdPlacementRatio");
                        if (AdPlacementRatioJsonArray != null) {
                            List<PlacementRatio> prs = new ArrayList<PlacementRatio>();
                            for (int j = 0; j < AdPlacementRatioJsonArray.length(); j++) {
                                JSONObject AdPlacementRatioJsonObject = AdPlacementRatioJsonArray.optJSONObject(j);

                                if (AdPlacementRatioJsonObject != null) {
                                    try {
                                        PlacementRatio pr = new PlacementRatio();
                                        // Values are read through optString before parseInt, so
                                        // both JSON numbers and numeric strings work; a pair with
                                        // either value missing or non-numeric is dropped alone.
                                        pr.adPlacement = Integer.parseInt(AdPlacementRatioJsonObject.optString("adPlacement"));
                                        pr.Ratio = Integer.parseInt(AdPlacementRatioJsonObject.optString("Ratio"));
                                        prs.add(pr);
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            // A repeated nativeAdType replaces the list stored for the earlier
                            // occurrence.
                            adPlacementRatios.put(AdTypeInt, prs);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
