package me.syvovik.app.im.datatype;

import java.io.Serializable;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Credits of one kind (bonus, purchase, ...) the user holds, and when they expire (seconds since
 * 1970, -1 for never).
 */
public class DTCreditBonus implements Serializable {

    private static final long serialVersionUID = 1L;

    public int theType;
    public float originalCredits;
    public float remainCredits;
    public long expiredTime;

    public void fromJson(JSONObject json) {
        theType = json.optInt("type");
        originalCredits = (float) json.optDouble("originalCredits", 0);
        remainCredits = (float) json.optDouble("remainCredits", 0);
        expiredTime = json.optLong("expiredTime", -1);
    }

    /** The JSON text fromJson reads. */
    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("type", theType);
            json.put("originalCredits", originalCredits);
            json.put("remainCredits", remainCredits);
            json.put("expiredTime", expiredTime);
        } catch (JSONException e) {
            return null;
        }
        return json.toString();
    }

    @Override
    public String toString() {
        return "DTCreditBonus{" + "theType=" + theType + ", originalCredits=" + originalCredits
                + ", remainCredits=" + remainCredits + ", expiredTime=" + expiredTime + "}";
    }
}
