package app.restcall;

import me.elrania.app.im.datatype.DTVerifyAccessCodeResponse;
import me.elrania.app.im.tp.TpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyAccessCodeDecoder extends RestCallDecoder {

    public VerifyAccessCodeDecoder(String strCmdName, int serviceId) {
        super(strCmdName, serviceId);
        mRestCallResponse = new DTVerifyAccessCodeResponse();
    }

    @Override
    public void decodeResponseData(JSONObject jsonObj) {
        DTVerifyAccessCodeResponse res = ((DTVerifyAccessCodeResponse) mRestCallResponse);
        try {
            // Error code 0 requires both Result and password; if password is missing, Result is
            // already set and password stays unchanged.
            if (res.getErrCode() == 0) {
                res.setResult(jsonObj.getInt("Result"));
                res.password = jsonObj.getString("password");
            } else {
                res.setResult(jsonObj.getInt("Result"));
                // A nonzero error code is overwritten by the server's ErrCode, and Reason is
                // required with it.
                res.setErrorCode(jsonObj.getInt("ErrCode"));
                res.setReason(jsonObj.getString("Reason"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onRestCallResponse() {
        TpClient.getInstance().onVerifyAccessCode((DTVerifyAccessCodeResponse) mRestCallResponse);
    }

}
