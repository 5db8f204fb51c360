/*
 * Decodes the feature-list reply into a DTGetAppFeatureListResponse and passes it to TpClient.
 * When the error code is zero, it reads the list version and turns each FeatureList entry into an
 * AppFeatureInfo holding version, OS type, flag and app type. A non-zero code skips parsing
 * entirely, so the version and list fields are not set here.
 */
package app.restcall;

import java.util.ArrayList;

import me.elrania.app.im.tp.TpClient;
import me.elrania.app.im.appfeature.AppFeatureInfo;
import me.syvovik.app.im.datatype.DTGetAppFeatureListResponse;
import me.syvovik.app.im.log.TZLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.DebugLogger;
import app.util.NumberParser;

public class FeatureListResponse extends RestCallDecoder {
    public FeatureListResponse(String name, int tag) {
        super(name, tag);
        mRestCallResponse = new DTGetAppFeatureListResponse();
    }

    @Override
    public void decodeResponseData(JSONObject jsonObject) {
        TZLog.d("GetFeatureListV2Decoder", "GetFeatureListV2Decoder, decodeResponseData:" + jsonObject.toString());
        if (mRestCallResponse.getErrCode() == 0) {
            DTGetAppFeatureListResponse res = (DTGetAppFeatureListResponse) mRestCallResponse;
            try {
                res.featureListVersionCode = jsonObject.getInt("FeatureListVersionCode");
                // The list is created before the loop. If a JSON error occurs partway through the
                // array, the entries already parsed stay in the list and the later ones are lost;
                // the version code is assigned even earlier.
                res.appFeatureInfoList = new ArrayList<>();

                JSONArray list = jsonObject.getJSONArray("FeatureList");
                for (int i = 0; i < list.length(); i++) {
                    JSONObject featureInfoJsonObject = list.getJSONObject(i);
                    AppFeatureInfo appFeatureInfo = new AppFeatureInfo();
                    String version = featureInfoJsonObject.getString("AppVersion");
                    appFeatureInfo.setAppVersion(version);
                    appFeatureInfo.setOsType(featureInfoJsonObject.getInt("OSType"));
                    // FeatureFlag is read as a string and converted with
                    // NumberParser.parseIntSafely rather than read with getInt like the other
                    // numeric keys.
                    appFeatureInfo.setFeatureFlag(NumberParser.parseIntSafely(featureInfoJsonObject.getString("FeatureFlag")));
                    appFeatureInfo.setAppType(featureInfoJsonObject.getInt("appType"));
                    appFeatureInfo.setAppVersion(version);
                    TZLog.i("GetFeatureListV2Decoder", "GetFeatureListV2Decoder feature info " + appFeatureInfo.toString());
                    res.appFeatureInfoList.add(appFeatureInfo);
                }
            } catch (JSONException e) {
                // A missing key or a wrong type ends decoding at that entry. The full stack trace
                // is logged and a flag is recorded through DebugLogger.
                TZLog.e("GetFeatureListV2Decoder", "GetFeatureListV2Decoder parse json failed " + org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(e));
                DebugLogger.logFlag("GetFeatureListV2Decoder parse jason failed ", false);
            }
        }
    }

    @Override
    public void onRestCallResponse() {
        TpClient.getInstance().onGetAppFeatureListResponse((DTGetAppFeatureListResponse)mRestCallResponse);
    }
}
