/*
 * Reads and writes booleans and integers in the private "local_ffmpeg_info" preferences file, with
 * a dedicated key for a stored version code.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import me.elrania.app.im.manager.DTApplication;

public class FfmpegInfoStore {
	
	private static final String FFMPEG_VERSION_CODE_KEY = "ffmpeg_version_code";
	
	public static int getFfmpegVersionCode() {
		return getLocalInt(FFMPEG_VERSION_CODE_KEY);
	}
	
	public static boolean getLocalFlag(String type) {
		SharedPreferences sp = DTApplication.getInstance().getSharedPreferences("local_ffmpeg_info", Context.MODE_PRIVATE);
		// A missing key reads as false.
		return sp.getBoolean(type, false);
	}
	
	public static int getLocalInt(String type) {
		SharedPreferences sp = DTApplication.getInstance().getSharedPreferences("local_ffmpeg_info", Context.MODE_PRIVATE);
		// A missing key reads as 0, so an unset version code is 0.
		return sp.getInt(type, 0);
	}
	
	public static void setFfmpegVersionCode(int version) {
		putLocalInt(FFMPEG_VERSION_CODE_KEY, version);
	}
	
	public static void putLocalFlag(String type, boolean flag) {
		SharedPreferences sp = DTApplication.getInstance().getSharedPreferences("local_ffmpeg_info", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(type, flag);
		// apply updates the in-memory values at once and writes to disk in the background, so a
		// read right after sees the new value.
		editor.apply();
	}
	
	public static void putLocalInt(String type, int value) {
		SharedPreferences sp = DTApplication.getInstance().getSharedPreferences("local_ffmpeg_info", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(type, value);
		editor.apply();
	}

}
