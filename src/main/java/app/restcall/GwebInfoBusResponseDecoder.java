/*
 * Decodes the info-bus reply, which bundles several answers, into one DTGetGwebInfoBusResponse
 * that onRestCallResponse then passes to TpClient. On success it builds the nested config-version
 * and app-upgrade responses only when their objects are present, copying the outer error code,
 * reason and result into each. It then reads the flags and the blocked ad types. On error only
 * Result, ErrCode and Reason are copied.
 */
package app.restcall;

import java.util.Arrays;

import me.elrania.app.im.datatype.DTGetGwebInfoBusResponse;
import me.elrania.app.im.tp.TpClient;
import me.syvovik.app.im.datatype.DTGetAppUpgradeInfoResponse;
import me.syvovik.app.im.datatype.DTGetConfigVersionCodeListResponse;
import me.syvovik.app.im.log.TZLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GwebInfoBusResponseDecoder extends RestCallDecoder {

    public GwebInfoBusResponseDecoder(String apiName, int commandTag) {
        super(apiName, commandTag);
        mRestCallResponse = new DTGetGwebInfoBusResponse();
    }

    @Override
    public void decodeResponseData(JSONObject jsonObject) {
        TZLog.i("GetGwebInfoBusDecoder", "GetGwebInfoBusDecoder, decodeResponseData:"+jsonObject.toString());
        DTGetGwebInfoBusResponse getGwebInfoBusResponse = (DTGetGwebInfoBusResponse)mRestCallResponse;
        try {
            if (getGwebInfoBusResponse.getErrCode() == 0) {

                // When the VerionCodes object is absent, getConfigVersionCodeListResponse is left
                // untouched. When it is present, each missing version code reads as 0.
                JSONObject verCodes = jsonObject.optJSONObject("VerionCodes");
                if (verCodes != null) {
                    getGwebInfoBusResponse.getConfigVersionCodeListResponse = new DTGetConfigVersionCodeListResponse();
                    // The nested response takes the outer error code, reason and result as they
                    // stand at this moment. The success branch never reads Result from the body,
                    // so the result is whatever the outer object already held.
                    getGwebInfoBusResponse.getConfigVersionCodeListResponse.setErrorCode(mRestCallResponse.getErrCode());
                    getGwebInfoBusResponse.getConfigVersionCodeListResponse.setReason(mRestCallResponse.getReason());
                    getGwebInfoBusResponse.getConfigVersionCodeListResponse.setResult(mRestCallResponse.getResult());

                    getGwebInfoBusResponse.getConfigVersionCodeListResponse.adAppIdVerCode = verCodes.optInt("VersionCode.ADAppId");
                    getGwebInfoBusResponse.getConfigVersionCodeListResponse.adVerCode = verCodes.optInt("VersionCode.ADApi");
                    getGwebInfoBusResponse.getConfigVersionCodeListResponse.autoLaunchOfferListVerCode = verCodes.optInt("VersionCode.AutoLaunchOffer");
                    getGwebInfoBusResponse.getConfigVersionCodeListResponse.configVerCode = verCodes.optInt("VersionCode.Config");
                    getGwebInfoBusResponse.getConfigVersionCodeListResponse.deviceConfigVerCode = verCodes.optInt("VersionCode.DeviceCF");
                }

                // AppUpgradeInfo is handled the same way: if it is absent, no nested response is
                // created, and missing fields inside it become 0 or an empty string.
                JSONObject appUpgradeObject =  jsonObject.optJSONObject("AppUpgradeInfo");
                if(appUpgradeObject != null) {
                    getGwebInfoBusResponse.getAppUpgradeInfoResponse = new DTGetAppUpgradeInfoResponse();
                    getGwebInfoBusResponse.getAppUpgradeInfoResponse.setErrorCode(mRestCallResponse.getErrCode());
                    getGwebInfoBusResponse.getAppUpgradeInfoResponse.setReason(mRestCallResponse.getReason());
                    getGwebInfoBusResponse.getAppUpgradeInfoResponse.setResult(mRestCallResponse.getResult());

                    getGwebInfoBusResponse.getAppUpgradeInfoResponse.actionType = appUpgradeObject.optInt("actionType");
                    getGwebInfoBusResponse.getAppUpgradeInfoResponse.downloadUrl = appUpgradeObject.optString("downloadUrl");
                    getGwebInfoBusResponse.getAppUpgradeInfoResponse.webUrl = appUpgradeObject.optString("webUrl");
                }

                getGwebInfoBusResponse.OWEnabled = jsonObject.optInt("OWEnabled");
                // blockVersionCode is required. A missing key throws, the exception is printed in
                // the catch, and the BlackADTypes step is skipped, while the version and upgrade
                // parts built above remain.
                getGwebInfoBusResponse.blockVersionCode = jsonObject.getLong("blockVersionCode");

                // blackAdTypes is replaced only when the array has entries, so an empty or absent
                // array keeps the previous value. optInt turns non-numeric entries into 0, e.g.
                // [3,"x"] gives {3,0}.
                JSONArray blacks = jsonObject.optJSONArray("BlackADTypes");
                if (blacks != null && blacks.length() > 0) {
                    getGwebInfoBusResponse.blackAdTypes = new int[blacks.length()];
                    for (int i = 0; i < blacks.length(); i++) {
                        int type = blacks.optInt(i);
                        getGwebInfoBusResponse.blackAdTypes[i] = type;
                    }
                    TZLog.i("GetGwebInfoBusDecoder", "black ad types: " + Arrays.toString(getGwebInfoBusResponse.blackAdTypes));
                }

            } else {
                // All three keys are read before any setter runs, so one missing key leaves the
                // response's error fields unchanged.
                int result = jsonObject.getInt("Result");
                int errorCode = jsonObject.getInt("ErrCode");
                String reason = jsonObject.getString("Reason");
                getGwebInfoBusResponse.setResult(result);
                getGwebInfoBusResponse.setErrorCode(errorCode);
                getGwebInfoBusResponse.setReason(reason);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRestCallResponse() {
        TpClient.getInstance().onGetGwebInfoBusResponse((DTGetGwebInfoBusResponse) mRestCallResponse);
    }
}
