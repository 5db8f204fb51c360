/*
 * Parses a JSON reply into mode, waiting-days and banner integers plus a list of FreeSMSInfo
 * entries. It also copies the daily limit and over rate from the entry whose type is 11 into
 * top-level fields. Those fields hold parsed values only after fromJson has run.
 */
package me.elrania.app.im.datatype;

import java.util.ArrayList;

import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.log.TZLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DTFreeSMSInfoResponse extends DTRestCallBase {

    public int freeLimitPerDay;
    public String overRate;
    
    public int canShowAd;
    public int changeToFreeModeLeftTime;

    public int currentMode;
    public int supportFreeMode;

    public ArrayList<FreeSMSInfo> freeSmsInfos;

    /**
     * Each getInt or getJSONArray call throws JSONException when its key is missing, so a partial
     * object stops parsing midway and freeSmsInfos may keep its earlier value.
     */
    public void fromJson(JSONObject obj) throws JSONException {
        canShowAd = obj.getInt("showBanner");
        TZLog.d("Telos", "FreeSMSInfo showBanner: "+canShowAd);
        changeToFreeModeLeftTime = obj.getInt("waitingDays");
        currentMode = obj.getInt("mode");
        supportFreeMode = obj.getInt("supportFreeMode");
        JSONArray array = obj.getJSONArray("freeMode");
        FreeSMSInfo info;
        freeSmsInfos = new ArrayList<FreeSMSInfo>();
        for (int i = 0; i < array.length(); ++i) {
            JSONObject itemObj = array.getJSONObject(i);
            info = new FreeSMSInfo();
            info.fromJson(itemObj);

            // If several entries have type 11, the last one wins; if none do, freeLimitPerDay and
            // overRate keep their prior values (0 and null on a new object), and every entry is
            // still added to the list.
            if (info.type == 11) {
                freeLimitPerDay = info.limitSmsCount;
                overRate = info.overRate;
            }

            freeSmsInfos.add(info);
        }
    }
}
