/*
 * Decodes the group HD image update reply into a DTUpdateGroupHdImageResponse, then forwards it to
 * TpClient.
 */
package app.restcall;

import me.elrania.app.im.datatype.DTUpdateGroupHdImageResponse;
import me.elrania.app.im.tp.TpClient;
import me.syvovik.app.im.log.TZLog;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateGroupHdImageDecoder extends RestCallDecoder {

    public UpdateGroupHdImageDecoder(String cmd, int command_tag) {
        super(cmd, command_tag);
        mRestCallResponse = new DTUpdateGroupHdImageResponse();
    }

    @Override
    public void decodeResponseData(JSONObject json) {
        // The whole reply body is written to the debug log.
        TZLog.d("UpdateGroupHdImageDecoder", "UpdateGroupHdImageDecoder, decodeResponseData:" + json.toString());
        DTUpdateGroupHdImageResponse response = (DTUpdateGroupHdImageResponse) mRestCallResponse;
        try {
            // On success, GroupId and HdVer are read with throwing getters, and Result is not
            // read. A missing GroupId also skips HdVer.
            if (response.getErrCode() == 0) {

                response.groupId = json.getLong("GroupId");
                response.hdVer = json.getInt("HdVer");
            } else {
                // On failure, the three status fields are reread from the body, overwriting the
                // response's values.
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
        TpClient.getInstance().onUpdateGroupHdImageResponse((DTUpdateGroupHdImageResponse) mRestCallResponse);
    }
}
