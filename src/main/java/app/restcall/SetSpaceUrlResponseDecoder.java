/*
 * Decodes the set-space-URL reply into the DTSetSpaceUrlResponse made in the constructor;
 * onRestCallResponse then hands that same object to TpClient. A JSONException is only printed, and
 * the object is still delivered.
 */
package app.restcall;

import me.elrania.app.im.datatype.DTSetSpaceUrlResponse;
import me.elrania.app.im.tp.TpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class SetSpaceUrlResponseDecoder extends RestCallDecoder {

    public SetSpaceUrlResponseDecoder(String apiName, int commandTag) {
        super(apiName, commandTag);
        mRestCallResponse = new DTSetSpaceUrlResponse();
    }

    @Override
    public void decodeResponseData(JSONObject jsonObject) {
        DTSetSpaceUrlResponse DTSetSpaceUrlResponse = (DTSetSpaceUrlResponse)mRestCallResponse;
        try {
            // The error code already on the response picks the branch. Error replies need Result,
            // ErrCode and Reason, and all three are read before any setter, so one missing key
            // sets none of them.
            if (DTSetSpaceUrlResponse.getErrCode() == 0) {
                int result = jsonObject.getInt("Result");
                DTSetSpaceUrlResponse.setResult(result);
            } else {
                int result = jsonObject.getInt("Result");
                int errorCode = jsonObject.getInt("ErrCode");
                String reason = jsonObject.getString("Reason");
                DTSetSpaceUrlResponse.setResult(result);
                DTSetSpaceUrlResponse.setErrorCode(errorCode);
                DTSetSpaceUrlResponse.setReason(reason);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRestCallResponse() {
        TpClient.getInstance().onSetSpaceUrl((DTSetSpaceUrlResponse) mRestCallResponse);
    }
}
