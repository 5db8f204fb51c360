package me.elrania.app.im.datatype;

import org.json.JSONException;
import org.json.JSONObject;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTVerifyAccessCodeCmd extends DTRestCallBase {
    /** JSON made by toJsonRep */
    public String json;
    /** 1 email, 2 phone number */
    public int type;
    public int accessCode;
    public long userId;

    /**
     * The address the code was sent to: key is "email" or "phoneNumber".
     */
    public static String toJsonRep(String key, String value, int countryCode) {
        JSONObject json = new JSONObject();
        try {
            json.put(key, value);
            json.put("countryCode", countryCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
