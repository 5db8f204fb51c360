/*
 * Reads and writes the user's server-side settings through TpClient. A fetched response is saved
 * into VariousStatusPrefs: the version id, the multi-rates button state and the in-app purchase
 * ban. A change is sent as a JSON string built from the requested enable flag, the current
 * multi-rates areas and the stored ban value. Only a successful set posts a
 * UserSettingUpdatedEvent.
 */
package app.core;

import app.analytics.AnalyticsLogger;
import app.data.setting.UserSettingUpdatedEvent;
import app.util.CountryCodes;
import app.util.VariousStatusPrefs;

import java.util.ArrayList;

import me.elrania.app.im.datatype.GetUserSettingCmd;
import me.elrania.app.im.datatype.GetUserSettingResponse;
import me.elrania.app.im.datatype.MultiRatesAreaItem;
import me.elrania.app.im.datatype.SetUserSettingCmd;
import me.elrania.app.im.tp.TpClient;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.log.TZLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserSettingManager {

    public static class InstanceHolder {
        public static UserSettingManager instance = new UserSettingManager();

        public static UserSettingManager getInstance() {
            return instance;
        }
    }

    public static UserSettingManager getInstance() {
        return InstanceHolder.getInstance();
    }

    public UserSettingManager() {

    }

    public void requestUserSetting() {
        GetUserSettingCmd cmd = new GetUserSettingCmd();
        // The command field is spelled clinetUserId, unlike clientUserId in SetUserSettingCmd.
        cmd.clinetUserId = AppInfo.getInstance().getUserNumber();
        TpClient.getInstance().getUserSetting(cmd);
    }

    public void onGetUserSettingResponse(DTRestCallBase event) {
        if (event.getErrCode() == 0) {
            GetUserSettingResponse getUserSettingResponse = (GetUserSettingResponse) event;
            VariousStatusPrefs.setUserSettingVersion(getUserSettingResponse.userSettingVerId);
            ArrayList<GetUserSettingResponse.MultiRatesEnableItem> multiRatesEnableList =
                    getUserSettingResponse.multiRatesEnableList;
            // Only the first multi-rates entry is read. An empty list leaves the stored button
            // status unchanged, but the ban flag is still saved.
            if (!multiRatesEnableList.isEmpty()) {
                boolean enable = multiRatesEnableList.get(0).enable;
                VariousStatusPrefs.setStandardCallQualityButtonStatus(enable);
                TZLog.d("UserSettingManager", "onGetUserSettingResponse versionId:" + getUserSettingResponse.userSettingVerId
                        + " Enable : " + enable + getUserSettingResponse.banInAppPurchase);
            }
            VariousStatusPrefs.setBanInAppPurchase(getUserSettingResponse.banInAppPurchase);
        } else {
            TZLog.d("UserSettingManager", "errCode is --->" + event.getErrCode());
        }
    }

    public void onSetUserSettingResponse(DTRestCallBase event) {
        // A failed set is neither logged nor reported.
        if (event.getErrCode() == 0) {
            TZLog.d("UserSettingManager", "onSetUserSettingResponse success");
            org.greenrobot.eventbus.EventBus.getDefault().post(new UserSettingUpdatedEvent());
        }
    }

    public void updateUserSetting(boolean enable) {
        boolean isOpen = VariousStatusPrefs.isStandardCallQualityButtonStatus();
        // The analytics event fires only when the button goes from off to on. The request is sent
        // whether or not the value changed.
        if (enable != isOpen) {
            if (enable) { // close to open
                AnalyticsLogger.getInstance().logEventWithDetails("multi_rate", "response_dialog_open", null, 0L);
            }
        }

        SetUserSettingCmd cmd = new SetUserSettingCmd();
        cmd.clientUserId = AppInfo.getInstance().getUserNumber();
        cmd.userSettingContent = buildUserSettingContent(enable);
        TZLog.i("UserSettingManager", "userSetting cmd is --> " + cmd.userSettingContent);
        TpClient.getInstance().setUserSetting(cmd);
    }

    /**
     * Builds an object with key multiRates holding an array of one object. That object carries
     * levelId 1001, the enable flag and content, the ISO codes of all areas joined by commas.
     * banInAppPurchase is included only when the stored value is 1. On a JSONException the partly
     * built object is returned.
     */
    public final String buildUserSettingContent(boolean enable) {
        JSONObject multiRateObject = new JSONObject();
        JSONObject object = new JSONObject();
        try {
            multiRateObject.put("levelId", 1001);
            multiRateObject.put("enable", enable);
            ArrayList<MultiRatesAreaItem> areaList = MultiRatesRateLevelAreaManager.getInstance().getAreaList();
            StringBuilder areaStrBuffer = new StringBuilder();
            if (null != areaList && areaList.size() > 0) {
                for (MultiRatesAreaItem item : areaList) {
                    String iso = CountryCodes.getIsoForCode("" + item.countryCode) + ",";
                    areaStrBuffer.append(iso);
                }
            }
            String areaStr = areaStrBuffer.toString();
            // Each code is followed by a comma, so the last character is dropped. With no areas
            // the content stays an empty string.
            if (!areaStr.isEmpty()) {
                areaStr = areaStr.substring(0, areaStr.length() - 1);
            }
            multiRateObject.put("content", areaStr);
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(multiRateObject);
            object.put("multiRates", jsonArray);
            int banInAppPurchase = VariousStatusPrefs.getBanInAppPurchase();
            if (banInAppPurchase == 1) {
                object.put("banInAppPurchase", banInAppPurchase);
            }
        } catch (JSONException e) {
            TZLog.d("UserSettingManager", "generateUserSettingContent error" + e.toString());
        }
        return object.toString();
    }
}
