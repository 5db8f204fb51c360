/*
 * Pairs a user id with a read time and converts it to and from a JSONObject under the keys userId
 * and readTime. fromJson throws JSONException if either key is missing or not a number.
 */
package me.elrania.app.im.datatype.message;

import org.json.JSONException;
import org.json.JSONObject;

public class DTBroadcastReadUserInfo {
	public long userId;
	public long readTime;
	
	public JSONObject toJson() throws JSONException {
		JSONObject object = new JSONObject();
		object.put("userId", userId);
		object.put("readTime", readTime);
		return object;
	}
	
	
	public static DTBroadcastReadUserInfo fromJson(JSONObject object) throws JSONException {
		DTBroadcastReadUserInfo info = new DTBroadcastReadUserInfo();
		info.userId = object.getLong("userId");
		info.readTime = object.getLong("readTime");
		return info;
	}
}
