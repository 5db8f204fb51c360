/*
 * Helpers for voicemail settings: formatting a greeting's length for display and deciding whether
 * edited settings differ from the saved ones.
 */
package app.galderia;

import app.util.TimeUtils;

import me.elrania.app.im.datatype.GaldeRiaItemOfMine;

public class VoicemailUtils {

	public static boolean hasDuration(int duration){
		return duration > 0;
	}
	
	/**
	 * Zero maps to 00:00 and anything above maxSeconds is shown as 00:30, which equals the initial
	 * 30-second limit; other values are formatted by TimeUtils.
	 */
	public static String formatDuration(int second) {
		if(second == 0){
			return "00:00";
		}
		if (second > VoicemailRecorderPlayerMgr.maxSeconds) {
			return "00:30";
		}
		return TimeUtils.formatDurationSeconds(second);
	}
	
	
	/**
	 * Returns false when either side is null. Otherwise it compares status, use flag, default
	 * greetings, voicemail id and the SMS auto-reply flag and text; for the id and text, both null
	 * counts as unchanged, and equals runs only once both are non-null.
	 */
	public static boolean hasVoicemailChanged(GaldeRiaItemOfMine currentSetting,
			GaldeRiaItemOfMine editingSetting) {

		if(currentSetting == null || editingSetting == null){
			return false;
		}
		
		if(currentSetting.getVoicemailStatus() != editingSetting.getVoicemailStatus()){
			return true;
		}
		
		if(currentSetting.getUseVoicemail() != editingSetting.getUseVoicemail()){
			return true;
		}
		
		if(currentSetting.defaultGreetings != editingSetting.defaultGreetings){
			return true;
		}
		
		if(currentSetting.getVoicemailId() == null && editingSetting.getVoicemailId() != null
				|| currentSetting.getVoicemailId() != null && 
				editingSetting.getVoicemailId() == null){
			return true;
		}
		
		
		if(currentSetting.getVoicemailId() != null && !currentSetting.getVoicemailId().equals(editingSetting.getVoicemailId())){
			return true;
		}
		
		if(currentSetting.autoSMSReply != editingSetting.autoSMSReply){
			return true;
		}
		
		if(currentSetting.autoSMSContent == null && editingSetting.autoSMSContent != null
				|| currentSetting.autoSMSContent != null && editingSetting.autoSMSContent == null){
			return true;
		}
		
		if(currentSetting.autoSMSContent != null && !currentSetting.autoSMSContent.equals(editingSetting.autoSMSContent)){
			return true;
		}
		return false;
	}
}
