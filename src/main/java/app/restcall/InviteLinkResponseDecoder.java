/*
 * Decodes an invite-link reply into a new GetInviteLinkResponse and attaches it to the
 * DTGetInviteLinkResponse that onRestCallResponse passes to TpClient. Only a reply with a zero
 * error code is decoded; otherwise the nested response stays as it was.
 */
package app.restcall;

import java.util.ArrayList;

import me.elrania.app.im.tp.TpClient;
import me.syvovik.app.im.datatype.DTGetInviteLinkResponse;
import me.syvovik.app.im.datatype.GetInviteLinkResponse;
import me.syvovik.app.im.log.TZLog;

import org.json.JSONArray;
import org.json.JSONObject;

public class InviteLinkResponseDecoder extends RestCallDecoder {

    public InviteLinkResponseDecoder(String apiName, int commandTag) {
        super(apiName, commandTag);
        mRestCallResponse = new DTGetInviteLinkResponse();
    }

    @Override
    public void decodeResponseData(JSONObject jsonObject) {
        GetInviteLinkResponse inviteResponse = new GetInviteLinkResponse();

        if (mRestCallResponse.getErrCode() == 0) {
            try {
                // InviteUrl and InviteKey are required. InviteUrl_qq is optional and becomes an
                // empty string when missing.
                String inviteUrl = jsonObject.getString("InviteUrl");
                String inviteKey = jsonObject.getString("InviteKey");
                String inviteUrlQq = jsonObject.optString("InviteUrl_qq");
                inviteResponse.inviteUrl = inviteUrl;
                inviteResponse.inviteKey = inviteKey;
                inviteResponse.inviteUrl_QQ = inviteUrlQq;

                JSONArray array = jsonObject.optJSONArray("InviteUrleEx");
                ArrayList<String> stringList = new ArrayList<String>();
                // InviteUrleEx is optional; when it is absent, the URL list is empty rather than
                // null.
                if (array != null) {
                    for (int index = 0; index < array.length(); index++) {
                        String url = array.getString(index);
                        stringList.add(url);
                    }
                }

                inviteResponse.vectorInviteUrlList = stringList;
                ((DTGetInviteLinkResponse) mRestCallResponse).aGetInviteLinkResponse = inviteResponse;
            } catch (Exception e) {
                // Any exception, such as a missing required key, is logged. The new object is then
                // never attached, because the assignment is the last step.
                TZLog.e("GetInviteLinkDecoder", "decodeResponseData exception e" + org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(e));
            }
        }
    }

    @Override
    public void onRestCallResponse() {
        TpClient.getInstance().onGetInviteLinkResponse((DTGetInviteLinkResponse) mRestCallResponse);
    }
}
