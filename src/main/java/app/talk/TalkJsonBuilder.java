/*
 * Builds the JSON strings for talk commands: a talk id with cookie and group flag, the same plus a
 * Result code, a message payload carrying the account id from AppInfo, and kick notices keyed by
 * talkSID and userKicked. Each method returns the compact toString form and lets JSONException
 * propagate.
 */
package app.talk;

import app.core.AppInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class TalkJsonBuilder
{
	public static String buildTalkJson(String strTalk,boolean isGroup,int cookie) throws JSONException
	{
		JSONObject object = new JSONObject();
		object.put("Talk", strTalk);
		object.put("cookie", cookie);
		object.put("isGroup", isGroup);
		return object.toString();
	}
    public static String buildMessageJson(String strTalk, String attach, String prevTalk,String name) throws JSONException
    {
        JSONObject object = new JSONObject();
        object.put("DtId", AppInfo.getInstance().getAccountId());
        object.put("Talk", strTalk);
        object.put("Attach", attach);
        object.put("name",name);
        // PrevTalk is added only when non-null and non-empty; a null Talk, Attach or name makes
        // JSONObject.put remove that key instead of writing a null.
        if(prevTalk != null && !prevTalk.isEmpty())
        {
            object.put("PrevTalk", prevTalk);
        }
        return object.toString();
    }
	public static String buildResultJson(String strTalk,int result,int cookie,boolean isGroup) throws JSONException
	{
		JSONObject object = new JSONObject();
		
		object.put("Talk", strTalk);
		object.put("cookie", cookie);
		object.put("isGroup", isGroup);
		object.put("Result", result);
		
		return object.toString();
	}
	public static String buildUserKickedJson(String sTalk,String userIdOld,boolean isGroup)throws JSONException
	{
		JSONObject object = new JSONObject();
		
		object.put("isGroup", isGroup);
		object.put("talkSID", sTalk);
		object.put("userKicked", userIdOld);
		
		return object.toString();
	}
	public static String buildKickedJson(String sTalk,boolean isGroup)throws JSONException
	{
		JSONObject object = new JSONObject();

		object.put("isGroup", isGroup);
		object.put("talkSID", sTalk);
		// Unlike buildUserKickedJson, the kicked user here is the local user number from AppInfo.
		object.put("userKicked", AppInfo.getInstance().getUserNumber());

		return object.toString();
	}
}
