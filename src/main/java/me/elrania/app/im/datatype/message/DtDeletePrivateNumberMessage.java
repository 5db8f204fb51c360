package me.elrania.app.im.datatype.message;

import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.log.TZLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tells the user's other devices that a private number was deleted (type 1030). The number travels
 * in the content as {"privateNumber": ...}, so a receiver can read it from any DTMessage.
 */
public class DtDeletePrivateNumberMessage extends DTMessage {

    private static final long serialVersionUID = 1L;
    private static final String KEY_PRIVATE_NUMBER = "privateNumber";

    public DtDeletePrivateNumberMessage() {
        setMsgType(1030);
    }

    public void setPrivateNumber(String privateNumber) {
        JSONObject json = new JSONObject();
        try {
            json.put(KEY_PRIVATE_NUMBER, privateNumber);
        } catch (JSONException e) {
            TZLog.e("DtDeletePrivateNumberMessage", "setPrivateNumber " + e);
        }
        setContent(json.toString());
    }

    /**
     * The deleted number carried by message, or "" when its content holds none.
     */
    public static String getGaldeRiaNumber(DTMessage message) {
        if (message == null || message.getContent() == null) {
            return "";
        }
        try {
            return new JSONObject(message.getContent()).optString(KEY_PRIVATE_NUMBER);
        } catch (JSONException e) {
            TZLog.e("DtDeletePrivateNumberMessage", "getGaldeRiaNumber " + e);
        }
        return "";
    }
}
