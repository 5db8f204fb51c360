/*
 * Splits the PSTN info bus reply into sub-responses held by one DTGetPstnInfoBusResponse, which
 * onRestCallResponse hands to TpClient. On error code 0, each section (UserSMSMode, GrpServices,
 * SupportNewBicsCC, userSettingVerId) is decoded only if present. On any other code, Result,
 * ErrCode and Reason are reread from the body instead.
 */
package app.restcall;

import me.elrania.app.im.datatype.DTFreeSMSInfoResponse;
import me.elrania.app.im.datatype.DTGetPstnInfoBusResponse;
import me.elrania.app.im.tp.TpClient;
import me.syvovik.app.im.datatype.DTGetGroupServiceResponse;
import me.syvovik.app.im.log.TZLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetPstnInfoBusDecoder extends RestCallDecoder {

    public GetPstnInfoBusDecoder(String cmd, int command_tag) {
        super(cmd, command_tag);
        mRestCallResponse = new DTGetPstnInfoBusResponse();
    }

    @Override
    public void decodeResponseData(JSONObject json) {
        TZLog.i("GetPstnInfoBusDecoder", "GetPstnInfoBusDecoder, decodeResponseData:" + json.toString());
        DTGetPstnInfoBusResponse response = (DTGetPstnInfoBusResponse) mRestCallResponse;
        try {
            if (response.getErrCode() == 0) {
                JSONObject sMSInfoObject = json.optJSONObject("UserSMSMode");
                if (sMSInfoObject != null) {
                    // The sub-response copies the outer response's result, error code and reason
                    // before parsing, so its consumer sees the same status.
                    response.freeSMSInfoResponse = new DTFreeSMSInfoResponse();
                    response.freeSMSInfoResponse.setErrorCode(response.getErrCode());
                    response.freeSMSInfoResponse.setResult(response.getResult());
                    response.freeSMSInfoResponse.setReason(response.getReason());

                    response.freeSMSInfoResponse.fromJson(sMSInfoObject);
                }

                JSONObject grpServerObject = json.optJSONObject("GrpServices");
                if (grpServerObject != null) {
                    TZLog.i("GetPstnInfoBusDecoder", "json is " + grpServerObject.toString());
                    // The group services section follows the same pattern as the SMS section, with
                    // its own sub-response object.
                    response.getGroupServiceResponse = new DTGetGroupServiceResponse();
                    response.getGroupServiceResponse.setErrorCode(response.getErrCode());
                    response.getGroupServiceResponse.setResult(response.getResult());
                    response.getGroupServiceResponse.setReason(response.getReason());

                    response.getGroupServiceResponse.fromJson(grpServerObject);
                }

                JSONArray supportNewBicsCCArray = json.optJSONArray("SupportNewBicsCC");
                if (supportNewBicsCCArray != null) {
                    // The array goes to the outer response's own fromJson, not to a sub-response.
                    response.fromJson(supportNewBicsCCArray);
                }

                // optInt falls back to 0 when the key is absent.
                response.userSettingVersionId = json.optInt("userSettingVerId", 0);
            } else {
                // getInt and getString throw when a key is missing. Any fields already set before
                // the throw stay set.
                response.setResult(json.getInt("Result"));
                response.setErrorCode(json.getInt("ErrCode"));
                response.setReason(json.getString("Reason"));
            }
        } catch (JSONException e) {
            // Only JSONException is caught. It stops every section after the one that threw, so
            // later sections keep their prior values.
            e.printStackTrace();
        }
    }

    @Override
    public void onRestCallResponse() {
        TpClient.getInstance().onGetPstnInfoResponse((DTGetPstnInfoBusResponse) mRestCallResponse);
    }
}
