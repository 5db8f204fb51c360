/*
 * Request with a localCallInfo string, plus a static helper that builds a JSON string from call
 * details and the current account ID.
 */
package me.elrania.app.im.datatype;

import app.core.AppInfo;

import lib.util.ExceptionUtil;

import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.log.TZLog;

import org.json.JSONException;
import org.json.JSONObject;

public class DTPrepareLocalCallInfoCmd extends DTRestCallBase {
	
	public static final String tag = "DTPrepareLocalCallInfoCmd";
	
    public String localCallInfo;
    
    public DTPrepareLocalCallInfoCmd(){
    	super();
    }
    

    /**
     * Adds fields one by one; if a put throws, the error is logged and the object is still
     * returned with the fields added so far, so a caller can receive partial JSON.
     */
    public static String makeJsonRep(int numId, String targetNumber, int countryCode, int destCode,  int selfCountryCode, String selfCallerId) {
    	JSONObject obj = new JSONObject();
		try {
			obj.put("elraniaId", AppInfo.getInstance().getAccountId());
			obj.put("numId", numId);
			obj.put("targetNumber", targetNumber);
			obj.put("countryCode", countryCode);
			obj.put("destCode", destCode);
			obj.put("selfCountryCode", selfCountryCode);
			obj.put("selfCallerId", selfCallerId);
		} catch (JSONException e) {
			TZLog.e(tag, "makeJsonRep e = " + ExceptionUtil.getStackTraceString(e));
		}

		return obj.toString();
	}
}
