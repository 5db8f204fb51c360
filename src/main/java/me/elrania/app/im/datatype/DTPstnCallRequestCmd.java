/*
 * Builds a request for a call to a phone-network number from public caller, target and routing
 * fields, with version defaulting to 3 and rate level and client user type to 0. The constructor
 * fills clientInfo at once, so that JSON reflects app state when the object is created, not later.
 * toString starts from the superclass text and appends the fields for logging.
 */
package me.elrania.app.im.datatype;

import app.core.AppInfo;

import me.elrania.app.im.util.DtUtil;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.datatype.PstnPhoneNumber;

import org.json.JSONObject;

public class DTPstnCallRequestCmd extends DTRestCallBase {
    public long callerId;
    public int callerESCloudId;
    public int callerESId;
    public int callType;
    public String callerPublicId;
    public String networkId;
    public int preferredPid; 
    public int preferredPGId; 
    public int version = 3;
    public PstnPhoneNumber targetPhoneNumber;
    public PstnPhoneNumber callerPhoneNumber;
    public int fromCountryCode;
    public int pgId;
    public int clientUserType = 0;
    public String clientInfo;
    public int rateLevelId = 0;

    public DTPstnCallRequestCmd() {
        clientInfo = makeClientInfo();
    }
    
    /**
     * Puts os 2, the app version name, the online status as a string under loginCC and the status
     * text under loginISOCC into a JSON object. An exception from any step is swallowed, and
     * whatever keys were added before it are still returned.
     */
    private String makeClientInfo() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("os", 2);
            obj.put("ver", DtUtil.getAppVersionName());
            obj.put("loginCC", "" + AppInfo.getInstance().getOnlineStatus());
            obj.put("loginISOCC", AppInfo.getInstance().getStatusText());
        } catch (Exception e) {
        }
        return obj.toString();
    }

    @Override
    public String toString() {
        String str = super.toString();
        str += " callerId=" + callerId;
        str += " callType=" + callType;
        str += " callerESCloudId=" + callerESCloudId;
        str += " callerESId=" + callerESId;
        str += " networkId=" + networkId;
        str += " preferredPid=" + preferredPid;
        // targetPhoneNumber is dereferenced with no null check, so it must be set before toString
        // runs; callerPhoneNumber is skipped when null.
        str += " targetPhoneNumber=(" + targetPhoneNumber.toString() + ")";
        if (callerPhoneNumber != null) {
            str += " callerPhoneNumber=(" + callerPhoneNumber.toString() + ")";
        }
        str += " from=" + fromCountryCode;
        str += " pgId=" + pgId;
        str += " clientInfo = " + clientInfo;
        str += " rateLevelId = " + rateLevelId;
        str += " clientUserType = " + clientUserType;
        return str;
    }
}
