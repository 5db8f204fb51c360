/*
 * Decodes the space URL reply into a DTGetSpaceUrlResponse, then forwards it to TpClient.
 */
package app.restcall;

import me.elrania.app.im.datatype.DTGetSpaceUrlResponse;
import me.elrania.app.im.tp.TpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class GetSpaceUrlDecoder extends RestCallDecoder {
    public GetSpaceUrlDecoder(String cmd, int command_tag) {
        super(cmd, command_tag);
        mRestCallResponse = new DTGetSpaceUrlResponse();
    }

    @Override
    public void decodeResponseData(JSONObject json) {
        DTGetSpaceUrlResponse response = (DTGetSpaceUrlResponse) mRestCallResponse;
        try {
            // On success, every field is read with a throwing getter, in order. For example, a
            // reply without secureCookie keeps Result and spaceUrl but leaves secureCookie, lat
            // and lng unread.
            if (response.getErrCode() == 0) {
                response.setResult(json.getInt("Result"));
                response.spaceUrl = json.getString("spaceUrl");
                response.secureCookie = json.getString("secureCookie");
                response.lat = json.getDouble("lat");
                response.lng = json.getDouble("lng");
            } else {
                // On failure, the three status fields are reread from the body, overwriting what
                // the response held.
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
        TpClient.getInstance().onGetSpaceUrl((DTGetSpaceUrlResponse) mRestCallResponse);
    }
}
