/*
 * Decodes the reply to a group HD-image request into a DTGetGroupHdImageResponse and delivers it
 * to TpClient's group HD-image callback.
 */
package app.restcall;

import me.elrania.app.im.datatype.DTGetGroupHdImageResponse;
import me.elrania.app.im.tp.TpClient;
import me.syvovik.app.im.log.TZLog;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupHdImageResponse extends RestCallDecoder {
    public GroupHdImageResponse(String name, int tag) {
        super(name, tag);
        mRestCallResponse = new DTGetGroupHdImageResponse();
    }
    @Override
    public void decodeResponseData(JSONObject jsonObject) {
        TZLog.d("GetGroupHdImageDecoder", "GetGroupHdImageDecoder, decodeResponseData:" + jsonObject.toString());
        DTGetGroupHdImageResponse response = (DTGetGroupHdImageResponse) mRestCallResponse;
        try {
            // On success it copies the group id, HD version and both image strings; any other
            // error code copies Result, ErrCode and Reason instead. Key case matters ("GroupId"
            // but "smallImage"). getLong, getInt and getString throw on a missing key, and the
            // exception is printed with earlier assignments left in place.
            if (mRestCallResponse.getErrCode() == 0) {
                response.groupId = jsonObject.getLong("GroupId");
                response.hdVer = jsonObject.getInt("HdVer");
                response.smallImage = jsonObject.getString("smallImage");
                response.bigImage = jsonObject.getString("bigImage");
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
        TpClient.getInstance().onGetGroupHdImageResponse((DTGetGroupHdImageResponse) mRestCallResponse);
    }
}
