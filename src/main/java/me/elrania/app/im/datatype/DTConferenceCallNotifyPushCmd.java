package me.elrania.app.im.datatype;

import org.json.JSONException;
import org.json.JSONObject;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTConferenceCallNotifyPushCmd extends DTRestCallBase {
    /** JSON made from the constructor's arguments */
    public String json;

    /**
     * Tells the conference's creator (toUserId) that this user looked at the conference; content
     * may be null.
     */
    public DTConferenceCallNotifyPushCmd(String toUserId, String conferenceId, String content) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("toUserId", toUserId);
            obj.put("conferenceId", conferenceId);
            if (content != null) {
                obj.put("content", content);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        json = obj.toString();
    }
}
