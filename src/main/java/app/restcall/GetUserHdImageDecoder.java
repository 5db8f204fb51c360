/*
 * Decodes the reply to a user HD image request into the DTGetUserHdImageResponse created in the
 * constructor, and onRestCallResponse hands it to the TpClient singleton. When the response
 * already holds error code 0, it copies the user id, the HD version and both image strings.
 * Otherwise it copies Result, ErrCode and Reason.
 */
package app.restcall;

import me.elrania.app.im.datatype.DTGetUserHdImageResponse;
import me.elrania.app.im.tp.TpClient;
import me.syvovik.app.im.log.TZLog;

import org.json.JSONException;
import org.json.JSONObject;

public class GetUserHdImageDecoder extends RestCallDecoder {
    public GetUserHdImageDecoder(String baseURL, int port) {
        super(baseURL, port);
        mRestCallResponse = new DTGetUserHdImageResponse();
    }

    @Override
    public void decodeResponseData(JSONObject returnObj) {
        TZLog.d("GetUserHdImageDecoder", "GetUserHdImageDecoder, decodeResponseData:" + returnObj.toString());
        DTGetUserHdImageResponse rep = (DTGetUserHdImageResponse)mRestCallResponse;

        try {
            if (rep.getErrCode() == 0) {
                // UserId and HdVer use capitalised keys, while the image keys use lower camel
                // case. Each get call throws JSONException on a missing key, and the catch only
                // prints it, so fields after that key stay unchanged.
                rep.userId = returnObj.getLong("UserId");
                rep.hdVer = returnObj.getInt("HdVer");
                rep.smallImage = returnObj.getString("smallImage");
                rep.bigImage = returnObj.getString("bigImage");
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
        TpClient.getInstance().onGetUserHdImageResponse((DTGetUserHdImageResponse)mRestCallResponse);
    }

}
