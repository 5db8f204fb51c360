package me.elrania.app.im.datatype;

import org.json.JSONException;
import org.json.JSONObject;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTSendLoveCmd extends DTRestCallBase {
    /** the day, as yyyyMMdd digits */
    public long mDate;
    public int mType;

    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("date", mDate);
            json.put("type", mType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
