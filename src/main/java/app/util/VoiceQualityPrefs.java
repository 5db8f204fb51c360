/*
 * Reads and writes voice-quality state in the private voice_quality_info preferences: two boolean
 * flags and three wall-clock timestamps for start, reboot and the last bad-quality alert. Each
 * method opens the preferences through DTApplication's instance and does not use its Context
 * argument. The save methods store System.currentTimeMillis(), and each setter commits
 * synchronously.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import me.elrania.app.im.manager.DTApplication;

public class VoiceQualityPrefs {
	/**
	 * Readers and writers share these keys; renaming one loses values already stored on devices.
	 */
	private static String microphoneOpenedKey = "open_microphone_succeed";
	private static String magicJackKey = "has_magicjack";
	private static String startTimeKey = "start_time";
	private static String rebootTimeKey = "reboot_time";
	private static String badQualityAlertTimeKey = "bad_quality_alert_time";

	/**
	 * Returns 0 until saveBadQualityAlertTime has run, so the current time minus this value is the
	 * full epoch offset before any alert.
	 */
	public static long getBadQualityAlertTime(Context context) {
		SharedPreferences pref = DTApplication.getInstance().getSharedPreferences("voice_quality_info", Context.MODE_PRIVATE);
		
		return pref.getLong(badQualityAlertTimeKey, 0);
	}
	
	public static boolean hasMagicJack(Context context) {
		SharedPreferences pref = DTApplication.getInstance().getSharedPreferences("voice_quality_info", Context.MODE_PRIVATE);
		
		return pref.getBoolean(magicJackKey, false);
	}

	/**
	 * Defaults to true: a device that never recorded a result counts as having opened the
	 * microphone.
	 */
	public static boolean isMicrophoneOpened(Context context) {
		SharedPreferences pref = DTApplication.getInstance().getSharedPreferences("voice_quality_info", Context.MODE_PRIVATE);
		
		return pref.getBoolean(microphoneOpenedKey, true);
	}

	/**
	 * 0 means no reboot time has been saved yet.
	 */
	public static long getRebootTime(Context context) {
		SharedPreferences pref = DTApplication.getInstance().getSharedPreferences("voice_quality_info", Context.MODE_PRIVATE);
		
		return pref.getLong(rebootTimeKey, 0);
	}
	
	/**
	 * 0 means no start time has been saved yet.
	 */
	public static long getStartTime(Context context) {
		SharedPreferences pref = DTApplication.getInstance().getSharedPreferences("voice_quality_info", Context.MODE_PRIVATE);
		
		return pref.getLong(startTimeKey, 0);
	}

	/**
	 * Stores milliseconds since the epoch, not an interval, so a change to the device clock shifts
	 * later comparisons.
	 */
	public static void saveBadQualityAlertTime(Context context) {
		SharedPreferences pref = DTApplication.getInstance().getSharedPreferences("voice_quality_info", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putLong(badQualityAlertTimeKey, System.currentTimeMillis());

		editor.commit();
	}
	
	/**
	 * The matching getter defaults to false, so storing false and never storing read the same.
	 */
	public static void setHasMagicJack(Context context, boolean opened) {
		SharedPreferences pref = DTApplication.getInstance().getSharedPreferences("voice_quality_info", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(magicJackKey, opened);

		editor.commit();
	}

	public static void setMicrophoneOpened(Context context, boolean opened) {
		SharedPreferences pref = DTApplication.getInstance().getSharedPreferences("voice_quality_info", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(microphoneOpenedKey, opened);

		editor.commit();
	}

	/**
	 * Overwrites any earlier reboot time; only the latest one is kept.
	 */
	public static void saveRebootTime(Context context) {
		SharedPreferences pref = DTApplication.getInstance().getSharedPreferences("voice_quality_info", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putLong(rebootTimeKey, System.currentTimeMillis());

		editor.commit();
	}

	public static void saveStartTime(Context context) {
		SharedPreferences pref = DTApplication.getInstance().getSharedPreferences("voice_quality_info", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putLong(startTimeKey, System.currentTimeMillis());

		editor.commit();
	}


}
