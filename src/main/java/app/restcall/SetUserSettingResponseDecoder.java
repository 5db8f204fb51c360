/*
 * Decodes the user-setting reply into the SetUserSettingResponse made in the constructor;
 * onRestCallResponse passes it to TpClient uncast, as the base response type. A JSONException is
 * only printed.
 */
package app.restcall;

import me.elrania.app.im.datatype.SetUserSettingResponse;
import me.elrania.app.im.tp.TpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class SetUserSettingResponseDecoder extends RestCallDecoder {

    public SetUserSettingResponseDecoder(String apiName, int commandTag) {
        super(apiName, commandTag);
        mRestCallResponse = new SetUserSettingResponse();
    }

    @Override
    public void decodeResponseData(JSONObject jsonObject) {
        SetUserSettingResponse setUserSettingResponse = (SetUserSettingResponse)mRestCallResponse;
        try {
            // A zero error code reads only Result. Otherwise Result, ErrCode and Reason are all
            // read before any setter runs, so one missing key leaves all three unset.
            if (setUserSettingResponse.getErrCode() == 0) {
                int result = jsonObject.getInt("Result");
                setUserSettingResponse.setResult(result);
            } else {
                int result = jsonObject.getInt("Result");
                int errorCode = jsonObject.getInt("ErrCode");
                String reason = jsonObject.getString("Reason");
                setUserSettingResponse.setResult(result);
                setUserSettingResponse.setErrorCode(errorCode);
                setUserSettingResponse.setReason(reason);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRestCallResponse() {
        TpClient.getInstance().onSetUserSettingResponse(mRestCallResponse);
    }
}
