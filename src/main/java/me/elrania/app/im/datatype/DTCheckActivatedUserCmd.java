package me.elrania.app.im.datatype;

import org.json.JSONException;
import org.json.JSONObject;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTCheckActivatedUserCmd extends DTRestCallBase {
    public String jsonCondition;
    public int countryCode;

    /**
     * The search condition: which kind of id (type) and the phone number, email or public id.
     */
    public static String toJsonRep(int type, String phoneNumber, String email, String publicId) {
        JSONObject json = new JSONObject();
        try {
            json.put("type", type);
            json.put("phoneNumber", phoneNumber);
            json.put("email", email);
            json.put("publicId", publicId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
