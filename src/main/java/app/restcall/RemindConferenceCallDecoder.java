/*
 * Decodes the reply to a conference reminder into a DTConferenceCallRemindResponse and passes it
 * to TpClient.
 */
package app.restcall;

import me.elrania.app.im.datatype.DTConferenceCallRemindResponse;
import me.elrania.app.im.tp.TpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class RemindConferenceCallDecoder extends RestCallDecoder {

    public RemindConferenceCallDecoder(String cmd, int command_tag) {
        super(cmd, command_tag);
        mRestCallResponse = new DTConferenceCallRemindResponse();
    }

    @Override
    public void decodeResponseData(JSONObject json) {

        DTConferenceCallRemindResponse response = (DTConferenceCallRemindResponse) mRestCallResponse;
        try {
            // On error code 0 only Result is read from the body. Otherwise Result, ErrCode and
            // Reason are all replaced, and a missing key ends decoding at that point.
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
        TpClient.getInstance().onRemindConferenceCallUsers((DTConferenceCallRemindResponse) mRestCallResponse);
    }
}
