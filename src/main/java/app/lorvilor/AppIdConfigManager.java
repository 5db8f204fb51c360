/*
 * Keeps the list of per-ad-type app id configurations, decides whether it must be fetched again,
 * and serialises it to JSON. setAppIdConfigList replaces the list under lock, and
 * getAppIdConfigByAdType looks entries up under the same lock. needRequestAppIdConfigList combines
 * those lookups with updateVersion. toJsonString copies the list under lock before writing it out.
 * updateVersion is read and written without the lock.
 */
package app.lorvilor;

import java.util.ArrayList;

import me.syvovik.app.im.datatype.AppIDConfig;
import me.syvovik.app.im.log.TZLog;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppIdConfigManager {

    /**
     * Guards the reads and writes of appIdConfigs in this class, except the size checks in
     * toJsonString.
     */
    public Object lock = new Object();
    public ArrayList<AppIDConfig> appIdConfigs = new ArrayList<>();
    public int updateVersion;

    static {
        // lists created at class load but never kept
        new ArrayList<>();
        new ArrayList<>();
        new ArrayList<>();
    }


    /**
     * 更新App ID Config
     */
    public void setAppIdConfigList(ArrayList<AppIDConfig> appIdConfigList) {
        // A null list is logged and ignored, leaving the previous configs in place. Otherwise the
        // contents are replaced, not merged. The elements are copied into this class's own list,
        // so later adds or removes on the caller's list do not show here.
        synchronized (lock) {
            if (appIdConfigList == null) {
                TZLog.e("AppIDConfigManager", "addAppIDConfigList appIdConfigList is null");
                return;
            }
            TZLog.d("AppIDConfigManager", "handleGotAppIDConfigList list = " + appIdConfigList.toString());
            appIdConfigs.clear();
            appIdConfigs.addAll(appIdConfigList);
        }
    }


    /**
     * Returns the first config whose adType matches, or null when none does. If two entries share
     * a type, the later one is never returned.
     */
    public AppIDConfig getAppIdConfigByAdType(int adType) {
        TZLog.d("AppIDConfigManager", "getAppIdConfigByAdType adType = " + adType);
        synchronized (lock) {
            for (AppIDConfig appIDConfig : appIdConfigs) {
                if (appIDConfig.adType == adType) {
                    TZLog.d("AppIDConfigManager", "found the appId config");
                    return appIDConfig;
                }
            }
        }
        return null;
    }

    public int getUpdateVersion() {
        return updateVersion;
    }

    /**
     * The config list has to be requested again when there is an update version
     * or no config for ad type 5, 8 or 2.
     */
    public boolean needRequestAppIdConfigList() {

        TZLog.i("AppIDConfigManager", "needRequestAppIDConfigList update version = " + updateVersion);
        // Any positive version forces a request whatever configs are stored. Zero or a negative
        // value falls through to the per-type checks.
        if (updateVersion > 0) {
            return true;
        }

        if (getAppIdConfigByAdType(5) == null) {
            return true;
        }

        if (getAppIdConfigByAdType(8) == null) {
            return true;
        }

        if (getAppIdConfigByAdType(2) == null) {
            return true;
        }

        return false;
    }

    public void setUpdateVersion(int mUpdateVersion) {
        this.updateVersion = mUpdateVersion;
    }


    /**
     * With an empty list it returns {"upgrade":1} if OfferConfig says app ids were never
     * requested, and an empty string otherwise. With entries it writes {"AppIds":[...]}. Each item
     * carries identity, appId and adType, plus appKey only when that is non-empty.
     */
    public String toJsonString() {

        TZLog.i("AppIDConfigManager", "toJsonRep appidConfigList size = " + appIdConfigs.size() + " everRequestAppId = "
                + OfferConfig.getInstance().isEverRequestAppId());

        if (appIdConfigs.size() == 0) {
            if (!OfferConfig.getInstance().isEverRequestAppId()) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("upgrade", 1);
                    TZLog.d("AppIDConfigManager", "toJsonRep " + jsonObject.toString());
                    return jsonObject.toString();

                } catch (Exception e) {
                    return "";
                }
            } else {
                return "";
            }
        }

        JSONObject jsonOuter = new JSONObject();
        try {
            JSONArray jsonArrayAppId = new JSONArray();
            ArrayList<AppIDConfig> configs;
            synchronized (lock) {
                // The copy lets the JSON be built outside the lock, so setAppIdConfigList is not
                // blocked while entries are written.
                configs = new ArrayList<>(appIdConfigs);
            }
            for (AppIDConfig proxy : configs) {
                JSONObject jsonObjectAppId = new JSONObject();
                jsonObjectAppId.put("identity", proxy.identityKey);
                jsonObjectAppId.put("appId", proxy.appId);
                jsonObjectAppId.put("adType", proxy.adType);
                if (proxy.appKey != null && !("".equals(proxy.appKey))) {
                    jsonObjectAppId.put("appKey", proxy.appKey);
                }
                jsonArrayAppId.put(jsonObjectAppId);
            }
            jsonOuter.put("AppIds", jsonArrayAppId);
        } catch (Exception e) {
            TZLog.e("AppIDConfigManager", "toJsonRep exception e = " + e.getMessage());
        }

        String strOffers = jsonOuter.toString();
        TZLog.d("AppIDConfigManager", "toJsonRep " + strOffers);
        return strOffers;

    }
}
