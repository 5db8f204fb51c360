package me.elrania.app.im.datatype;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One free SMS mode: how many messages a day it allows and the rate beyond that.
 */
public class FreeSMSInfo {
    public int type;
    public int limitSmsCount;
    public String overRate;

    /**
     * Throws JSONException when a key is absent or mistyped.
     */
    public void fromJson(JSONObject obj) throws JSONException {
        type = obj.getInt("type");
        limitSmsCount = obj.getInt("limitSmsCount");
        overRate = obj.getString("overRate");
    }

    @Override
    public String toString() {
        return "type=" + type + " limitSmsCount=" + limitSmsCount + " overRate=" + overRate;
    }
}
