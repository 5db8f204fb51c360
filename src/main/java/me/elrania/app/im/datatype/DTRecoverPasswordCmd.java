/*
 * Holds a password recovery request, with static helpers that turn a key, a value and a country
 * code into a JSON string.
 */
package me.elrania.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

import org.json.JSONObject;

public class DTRecoverPasswordCmd extends DTRestCallBase{

    public long userId;
    public String json;
    public int type;
    public int noCode;

    /**
     * Writes countryCode, then uses data.type itself as the key for data.data, so type "k", data
     * "v" and countryCode 1 give countryCode 1 plus "k":"v". If a put throws, the exception is
     * swallowed.
     */
    public static String toJsonRep(RecoverData data) {
        JSONObject ob = new JSONObject();
        try {
            ob.put("countryCode",  data.countryCode);
            ob.put(data.type, data.data);
        } catch (Exception e) {
        }
        return ob.toString();
    }

    /**
     * Wraps the three values in a RecoverData and delegates, so both overloads give the same
     * string.
     */
    public static String toJsonRep(String type, String data, int countryCode) {
        RecoverData recoverData = new RecoverData();
        recoverData.type = type;
        recoverData.data = data;
        recoverData.countryCode = countryCode;
        return toJsonRep(recoverData);
    }
    
    public static class RecoverData {
        public String type;
        public String data;
        public int countryCode;
    }
}
