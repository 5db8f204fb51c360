/*
 * Turns an item's voicemail and auto-SMS-reply fields into a JSONObject, and parses voicemail JSON
 * text back into a JSONObject.
 */
package app.galderia;

import me.elrania.app.im.datatype.GaldeRiaItemOfMine;
import me.syvovik.app.im.log.TZLog;

import org.json.JSONException;
import org.json.JSONObject;

public class VoicemailJson {

	/**
	 * A null item gives null. If a JSONException occurs partway through, it is logged and the
	 * partly filled object is still returned, so some keys may be missing.
	 */
	public static JSONObject toJson(GaldeRiaItemOfMine item) {
		if (item == null) {
			return null;
		}
		JSONObject array = new JSONObject();
		try {
			array.put("defaultGreetings", item.defaultGreetings);
			array.put("voicemailStatus", item.getVoicemailStatus());
			array.put("voicemailExpireTime", item.voicemailExpireTime);
			array.put("useVoicemail", item.getUseVoicemail());
			array.put("voicemailId", item.getVoicemailId());
			array.put("autoSMSReply", item.autoSMSReply);
			array.put("autoSMSContent", item.autoSMSContent);
		} catch (JSONException e) {
			TZLog.e("VoicemailJsonAction", "toJsonObject excepton = " + org.apache.commons.lang.exception.ExceptionUtils.getFullStackTrace(e));
			e.printStackTrace();
		}
		return array;
	}

	/**
	 * Null or empty input gives null. Malformed text throws JSONException to the caller.
	 */
	public static JSONObject parseJson(String strVoicemail) throws JSONException {
		if (strVoicemail == null || strVoicemail.isEmpty()) {
			return null;
		}
		return new JSONObject(strVoicemail);
	}
}
