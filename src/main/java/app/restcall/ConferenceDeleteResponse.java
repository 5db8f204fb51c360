/*
 * Decodes the server reply to a conference-call deletion into a DTConferenceCallDeleteResponse and
 * hands it to the TpClient singleton's delete callback.
 */
package app.restcall;

import me.elrania.app.im.datatype.DTConferenceCallDeleteResponse;
import me.elrania.app.im.tp.TpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class ConferenceDeleteResponse extends RestCallDecoder {
    public ConferenceDeleteResponse(String name, int tag) {
        super(name, tag);
        mRestCallResponse = new DTConferenceCallDeleteResponse();
    }

    @Override
    public void decodeResponseData(JSONObject jsonObject) {
        DTConferenceCallDeleteResponse response = (DTConferenceCallDeleteResponse) mRestCallResponse;
        try {
            // The error code is read from the response before this method sets any field. On
            // success only Result is copied; otherwise ErrCode and Reason are copied as well. A
            // missing key throws JSONException, which is printed, and values assigned before it
            // stay set.
            if (mRestCallResponse.getErrCode() == 0) {
                response.setResult(jsonObject.getInt("Result"));
            } else {
                response.setResult(jsonObject.getInt("Result"));
                response.setErrorCode(jsonObject.getInt("ErrCode"));
                response.setReason(jsonObject.getString("Reason"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRestCallResponse() {
        TpClient.getInstance().onDeleteConferenceCall((DTConferenceCallDeleteResponse) mRestCallResponse);
    }
}
