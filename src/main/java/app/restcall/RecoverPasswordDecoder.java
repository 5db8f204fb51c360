/*
 * Decodes the password recovery reply into a DTRecoverPasswordResponse and hands it to TpClient.
 */
package app.restcall;

import me.elrania.app.im.datatype.DTRecoverPasswordResponse;
import me.elrania.app.im.tp.TpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class RecoverPasswordDecoder extends RestCallDecoder {

    public RecoverPasswordDecoder(String cmd, int command_tag) {
        super(cmd, command_tag);
        mRestCallResponse = new DTRecoverPasswordResponse();
    }

    @Override
    public void decodeResponseData(JSONObject json) {

        DTRecoverPasswordResponse response = (DTRecoverPasswordResponse) mRestCallResponse;
        try {
            // On success only Result is read. On failure, Result, ErrCode and Reason are reread
            // from the body. A missing key throws a JSONException that is printed, and fields set
            // before it remain.
            if (response.getErrCode() == 0) {
                response.setResult(json.getInt("Result"));
            } else {
                response.setResult(json.getInt("Result"));
                response.setErrorCode(json.getInt("ErrCode"));
                response.setReason(json.getString("Reason"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRestCallResponse() {
        TpClient.getInstance().onRecoverPassword((DTRecoverPasswordResponse) mRestCallResponse);
    }
}
