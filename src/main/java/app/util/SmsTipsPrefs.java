/*
 * Keeps counters and a last-use time for SMS tips in one private preferences file, reopening it
 * through the application context on every call.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import me.elrania.app.im.manager.DTApplication;

/**
 * All values live in the "elrania_sms_tips" prefs and read as 0 when absent. Each setter commits
 * synchronously, which blocks the caller until the write is done.
 */
public class SmsTipsPrefs {
	
	public static int getFirstUseCount() {
		Context cxt = DTApplication.getInstance();
		SharedPreferences sp = cxt.getSharedPreferences("elrania_sms_tips", Context.MODE_PRIVATE);
		return sp.getInt("first_use_count", 0);
	}
	
	public static long getLastUseTime() {
		Context cxt = DTApplication.getInstance();
		SharedPreferences sp = cxt.getSharedPreferences("elrania_sms_tips", Context.MODE_PRIVATE);
		// The unit is whatever the caller passed to setLastUseTime.
		return sp.getLong("last_use_time", 0);
	}
	
	public static int getNotInputCountryCodeCount() {
		Context cxt = DTApplication.getInstance();
		SharedPreferences sp = cxt.getSharedPreferences("elrania_sms_tips", Context.MODE_PRIVATE);
		return sp.getInt("not_input_countrycode_count", 0);
	}
	
	/**
	 * Stores the count as given, so any increment is left to the caller.
	 */
	public static void setFirstUseCount(int count) {
		Context cxt = DTApplication.getInstance();
		SharedPreferences sp = cxt.getSharedPreferences("elrania_sms_tips", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("first_use_count", count);
		editor.commit();
	}
	
	/**
	 * The boxed Long is unboxed by putLong, so passing null throws NullPointerException.
	 */
	public static void setLastUseTime(Long time) {
		Context cxt = DTApplication.getInstance();
		SharedPreferences sp = cxt.getSharedPreferences("elrania_sms_tips", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putLong("last_use_time", time);
		editor.commit();
	}
	
	/**
	 * Overwrites the previous value; a negative count is stored as it is.
	 */
	public static void setNotInputCountryCodeCount(int count) {
		Context cxt = DTApplication.getInstance();
		SharedPreferences sp = cxt.getSharedPreferences("elrania_sms_tips", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("not_input_countrycode_count", count);
		editor.commit();
	}
	
	/**
	 * Removes only this file's keys, after which every getter returns its default again.
	 */
	public static void clearPrefs() {
		Context cxt = DTApplication.getInstance();
		SharedPreferences sp = cxt.getSharedPreferences("elrania_sms_tips", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.clear();
		editor.commit();
	}
}
