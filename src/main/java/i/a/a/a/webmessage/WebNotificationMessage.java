/*
 * Holds a web message's metadata string and parses it as JSON into an error code and a phone
 * number. parseType and parseExtra are empty hooks called during the parse.
 */
package i.a.a.a.webmessage;

import me.syvovik.app.im.log.TZLog;

import org.json.JSONObject;

public class WebNotificationMessage {
    public int errorCode;
    public String regPhone;
    public String metaData;


    /**
     * msgId and msgContent are accepted but not kept; only metaData is stored for parse to read.
     */
    public WebNotificationMessage(long msgId, String msgContent, String metaData) {
        this.metaData = metaData;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getRegPhone() {
        return regPhone;
    }

    public void setRegPhone(String regPhone) {
        this.regPhone = regPhone;
    }

    public void parse()
    {
        parseMetaData();
    }

    /**
     * Keys are read in order, and the first missing or mistyped key throws, so later setters and
     * hooks never run. The exception is only logged, leaving errorCode at 0 and regPhone null if
     * they were never set.
     */
    public void parseMetaData() {
        try {
            JSONObject jsonObject = new JSONObject(metaData);
            setErrorCode(jsonObject.getInt("errorcode"));
            parseType(jsonObject.getInt("type"));
            setRegPhone(jsonObject.getString("regphone"));
            parseExtra(jsonObject);
        } catch (Exception e) {
            TZLog.e("WebNotificationMessage", "parseMetaData exception e =" + org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(e));
        }
    }

    public void parseType(int type) {

    }

    public void parseExtra(JSONObject jsonObject) {

    }
}
