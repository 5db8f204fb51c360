/*
 * Static helpers that store long values in the app's private "SMSConfig" shared preferences,
 * fetching the preferences from the DTApplication instance on every call.
 */
package i.a.a.a.sms;

import android.content.Context;
import android.content.SharedPreferences;

import me.elrania.app.im.manager.DTApplication;

public class SmsConfig {
	/*
	 * READ data
	 */

	public static long readLong(final String key) {
		SharedPreferences preferences = DTApplication.getInstance()
				.getSharedPreferences("SMSConfig", Context.MODE_PRIVATE);
		// A key that was never written reads back as 0, so it cannot be told apart from a stored
		// 0.
		return preferences.getLong(key, 0);
	}

	/*
	 * WRITE data
	 */
	public static void writeLong(final String key, final long value) {
		SharedPreferences preferences = DTApplication
				.getInstance().getSharedPreferences("SMSConfig",
						Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong(key, value);
		editor.commit();
	}
}
