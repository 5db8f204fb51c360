/*
 * Wraps one private SharedPreferences file as a process-wide store that must be set up with init
 * before getInstance is used.
 */
package app.client.core.main.galderia.config;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

public class PreferenceStore {
	
	public SharedPreferences preferences;
	public static PreferenceStore instance;
	public static boolean initialized;
	
	public PreferenceStore(Context context, String preferenceFile) {
		preferences = context.getSharedPreferences(preferenceFile, Context.MODE_PRIVATE);
	}
	
	/**
	 * Throws a RuntimeException until init has run.
	 */
	public static PreferenceStore getInstance() {
		if (!initialized) {
			throw new RuntimeException("You should init context first");
		}
		return instance;
	}
	
	/**
	 * Each call replaces the instance with a new wrapper over the same file.
	 */
	public static void init(Context context) {
		instance = new PreferenceStore(context, "Telos_Preference");
		initialized = true;
	}
	
	/**
	 * A missing key reads as 0, the same as a stored 0.
	 */
	public Integer getInt(String key) {
		return Integer.valueOf(preferences.getInt(key, 0));
	}
	
	/**
	 * A missing key reads as null.
	 */
	public String getString(String key) {
		return preferences.getString(key, null);
	}
	
	@TargetApi(11)
	public void putValue(String key, Object value) {
		SharedPreferences.Editor edit = preferences.edit();
		if (value == null) {
			value = "";
		}
		if (value instanceof String) {
			edit.putString(key, (String)value);
		} else if (value instanceof Boolean) {
			edit.putBoolean(key, (Boolean)value);
		} else if (value instanceof Integer) {
			edit.putInt(key, (Integer)value);
		} else if (value instanceof Float) {
			edit.putFloat(key, (Float)value);
		} else if (value instanceof Long) {
			edit.putLong(key, (Long)value);
		} else if (value instanceof Set) {
			edit.putStringSet(key, (Set<String>)value);
		} else {
			throw new RuntimeException("Not support type");
		}
		edit.apply();
	}

}
