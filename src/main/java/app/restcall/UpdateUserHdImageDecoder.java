/*
 * Decodes the reply to an HD image update into the DTUpdateUserHdImageResponse created in the
 * constructor, and onRestCallResponse passes it to the TpClient singleton. When the response
 * already holds error code 0, it copies the user id and the HD version. Otherwise it copies
 * Result, ErrCode and Reason from the body.
 */
package app.restcall;

import me.elrania.app.im.datatype.DTUpdateUserHdImageResponse;
import me.elrania.app.im.tp.TpClient;
import me.syvovik.app.im.log.TZLog;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateUserHdImageDecoder extends RestCallDecoder {
    public UpdateUserHdImageDecoder(String baseURL, int port) {
        super(baseURL, port);
        mRestCallResponse = new DTUpdateUserHdImageResponse();
    }

    @Override
    public void decodeResponseData(JSONObject returnObj) {
        TZLog.d("UpdateUserHdImageDecoder", "UpdateUserHdImageDecoder, decodeResponseData:" + returnObj.toString());
        DTUpdateUserHdImageResponse rep = (DTUpdateUserHdImageResponse)mRestCallResponse;

        try {
            if (rep.getErrCode() == 0) {
                // getLong and getInt throw JSONException on a missing key, and the catch only
                // prints it. So a reply without HdVer leaves the new userId set and hdVer
                // unchanged.
                rep.userId = returnObj.getLong("UserId");
                rep.hdVer = returnObj.getInt("HdVer");
            } else {
                rep.setResult(returnObj.getInt("Result"));
                rep.setErrorCode(returnObj.getInt("ErrCode"));
                rep.setReason(returnObj.getString("Reason"));
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

    }

    @Override
    public void onRestCallResponse() {
        TpClient.getInstance().onUpdateUserHdImageResponse((DTUpdateUserHdImageResponse)mRestCallResponse);
    }

}
